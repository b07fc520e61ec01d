package com.ixvetec.activity;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.server.requests.apimethods.UploadPictureServerRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the picture file named by the intent as the member's avatar, then returns RESULT_OK.
 */
public class ProfileUploadPictureActivity extends AlbumUploadPictureActivity {

    @Override
    protected String getApiMethod() {
        return UploadPictureServerRequest.AVATAR_API_METHOD;
    }

    @Override
    protected List<BasicNameValuePair> getPostParams() {
        return new ArrayList<BasicNameValuePair>();
    }
}
