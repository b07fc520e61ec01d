/*
 * onCreate shows the messages of the response handed in. Each later onResume calls refreshData,
 * which requests the same member's "visitor_messaging" data and replaces response before
 * redrawing. response is the source both of the rows and of the user id that the refresh asks for.
 */
package com.ixvetec.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.ixvetec.R;
import com.ixvetec.error.AppError;
import com.ixvetec.model.beans.MemberResponse;
import com.ixvetec.server.requests.IServerRequest;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.util.ServicesManager;

/**
 * The profile's messages tab: the visitor messages of the response handed in. Each return to the
 * tab (for example after writing a message) loads them again.
 */
public class ProfileVisitorMessagesList extends BaseListActivity {

    public static final String INTENT_EXTRA_MEMBER_RESPONSE = ProfileVisitorMessagesList.class.getSimpleName() + "INTENT_EXTRA_MEMBER_RESPONSE";
    public static final String INTENT_EXTRA_USERID = "INTENT_EXTRA_USERID";
    private PaginableServerResponse<MemberResponse> response;
    private ArrayAdapter<String> messagesAdapter;
    /**
     * Skips the first onResume, which follows onCreate right away and would repeat the data just
     * shown. Create then resume loads nothing; returning from writing a message resumes again and
     * loads.
     */
    private boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_about_list);
        findViewById(R.id.title_bar).setVisibility(View.GONE);
        messagesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        setListAdapter(messagesAdapter);
        // The extra is read without a null check, so the screen needs it; showMessages and
        // refreshData both read it.
        response = (PaginableServerResponse<MemberResponse>) getIntent().getSerializableExtra(INTENT_EXTRA_MEMBER_RESPONSE);
        showMessages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumed) {
            refreshData();
        }
        resumed = true;
    }

    private void showMessages() {
        messagesAdapter.clear();
        for (MemberResponse.VisitorMessage message : response.getResponseContent().getVisitorMessages()) {
            // Each row is the author's name, a line break and the message text.
            messagesAdapter.add(message.getUsername() + "\n" + message.getMessage());
        }
    }

    private void refreshData() {
        showInderterminateProgressBar();
        // The user id comes from the member in the current response, so a refresh always asks for
        // the member first shown.
        ServicesManager.getServerRequestBuilder().buildMemberServerRequest(
                new IServerRequest.ServerRequestListener<PaginableServerResponse<MemberResponse>>() {
                    @Override
                    public void onServerRequestSuccess(PaginableServerResponse<MemberResponse> response) {
                        hideInderterminateProgressBar();
                        // The parameter shadows the field, so the outer instance is named to store
                        // the new answer.
                        ProfileVisitorMessagesList.this.response = response;
                        showMessages();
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
                }, response.getResponseContent().getMemberInfo().getUserid(), "visitor_messaging").asyncExecute();
    }
}
