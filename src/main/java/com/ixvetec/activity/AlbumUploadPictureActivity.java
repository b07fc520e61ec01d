/*
 * onCreate starts the upload straight away, taking the API method and the POST fields from two
 * protected hooks that a subclass can override, as ProfileUploadPictureActivity does for the
 * avatar. The picture file comes from the INTENT_EXTRA_PICTURE_DATA extra. Only success sets a
 * result. After an error the dialog shows and the screen stays open; a cancel only hides the bar.
 */
package com.ixvetec.activity;

import android.os.Bundle;

import com.ixvetec.R;
import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.error.AppError;
import com.ixvetec.server.requests.IServerRequest;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.apimethods.UploadPictureServerRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the picture file named by the intent into an album, then returns RESULT_OK; an error
 * shows its dialog.
 */
public class AlbumUploadPictureActivity extends BaseActivity implements IServerRequest.ServerRequestListener<Boolean> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_picture);
        showInderterminateProgressBar();
        ServerRequest<Boolean> request = new UploadPictureServerRequest(getApiMethod());
        request.setServerRequestParams(UploadPictureServerRequest.createRequestParams(
                getIntent().getStringExtra(AlbumActivity.INTENT_EXTRA_PICTURE_DATA), getPostParams()));
        request.setServerRequestListener(this);
        request.asyncExecute();
    }

    protected String getApiMethod() {
        return UploadPictureServerRequest.ALBUM_API_METHOD;
    }

    protected List<BasicNameValuePair> getPostParams() {
        List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
        // albumid is always sent, as "0" when the extra is missing. posthash and poststarttime go
        // as a pair, added only when the posthash extra is present.
        postParams.add(new BasicNameValuePair("albumid", String.valueOf(getIntent().getIntExtra(AlbumActivity.INTENT_EXTRA_ALBUM_ID, 0))));
        if (getIntent().hasExtra(AlbumActivity.INTENT_EXTRA_POSTHASH)) {
            postParams.add(new BasicNameValuePair("posthash", getIntent().getStringExtra(AlbumActivity.INTENT_EXTRA_POSTHASH)));
            postParams.add(new BasicNameValuePair("poststarttime", getIntent().getStringExtra(AlbumActivity.INTENT_EXTRA_POSTSTARTTIME)));
        }
        return postParams;
    }

    @Override
    public void onServerRequestSuccess(Boolean response) {
        hideInderterminateProgressBar();
        // The caller sees RESULT_OK only here; leaving with back gives the platform's default
        // RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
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
