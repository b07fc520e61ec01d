/*
 * onCreate picks whose albums to show, attaches an empty adapter and calls load, which sends an
 * AlbumListServerRequest with this activity as its listener. Each load shows the progress bar
 * once, and each of the three callbacks hides it once, so the reference count stays balanced.
 * onResume starts another load only when the shared preference flag is set, then clears the flag.
 * A tap hands the album's id to AlbumActivity.
 */
package com.ixvetec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetec.R;
import com.ixvetec.error.AppError;
import com.ixvetec.model.beans.Album;
import com.ixvetec.server.requests.IServerRequest;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.apimethods.AlbumListServerRequest;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.util.SharedPreferencesHelper;

import java.util.List;

/**
 * A member's albums: the profile's photos tab embeds it for that member, on its own it shows the
 * logged-in member's. A tap opens the album; it reloads when an upload marked the list dirty.
 */
public class AlbumListActivity extends BaseListActivity implements IServerRequest.ServerRequestListener<List<Album>> {

    public static final String INTENT_ACTION_EMBEDDED = "INTENT_ACTION_EMBEDDED";
    public static final String INTENT_EXTRA_USERID = "INTENT_EXTRA_USERID";
    private static final String ALBUM_LIST_DIRTY = "albumListDirty";

    private String userId;
    private ArrayAdapter<Album> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_list);

        TextView title = (TextView) findViewById(R.id.title_text);
        // When embedded, the user id comes from an int extra turned into text, so a missing extra
        // gives "0"; the title text is hidden.
        if (INTENT_ACTION_EMBEDDED.equals(getIntent().getAction())) {
            userId = String.valueOf(getIntent().getIntExtra(INTENT_EXTRA_USERID, 0));
            title.setVisibility(View.GONE);
        } else {
            userId = ServicesManager.getAuthenticator().getUserId();
            title.setText(R.string.album_list_title);
        }
        adapter = new ArrayAdapter<Album>(this, R.layout.album_list_cell);
        setListAdapter(adapter);
        load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so a flag that is set at that point starts a
        // second load beside the one from onCreate. The flag is cleared after the load starts, so
        // later resumes do not load again.
        if (SharedPreferencesHelper.getBooleanPreference(getApplicationContext(), ALBUM_LIST_DIRTY, false)) {
            load();
            SharedPreferencesHelper.setPreference(getApplicationContext(), ALBUM_LIST_DIRTY, false);
        }
    }

    private void load() {
        showInderterminateProgressBar();
        ServerRequest<List<Album>> request = new AlbumListServerRequest();
        request.setServerRequestParams(AlbumListServerRequest.createRequestParams(userId));
        request.setServerRequestListener(this);
        request.asyncExecute();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(this, AlbumActivity.class);
        // The position indexes the albums of the last successful load.
        intent.putExtra(AlbumActivity.INTENT_EXTRA_ALBUM_ID, adapter.getItem(position).getAlbumId());
        startActivity(intent);
    }

    @Override
    public void onServerRequestSuccess(List<Album> albums) {
        hideInderterminateProgressBar();
        // Clearing first makes a reload replace the rows instead of appending a second copy.
        adapter.clear();
        adapter.addAll(albums);
    }

    @Override
    public void onServerRequestError(AppError error) {
        hideInderterminateProgressBar();
        showDialog(error);
    }

    @Override
    public void onServerRequestCanceled() {
        hideInderterminateProgressBar();
    }
}
