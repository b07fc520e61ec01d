/*
 * Shows a member's "about" list from a paginated member response passed in the starting intent,
 * and lets the user pick a new picture from the camera or the gallery, upload it, then reload the
 * member data. The new-photo dialog's buttons set openType and ask for permission. A grant
 * launches the camera or the content picker. onActivityResult turns the result into a file path
 * and starts the upload activity, and a successful upload triggers refreshData, which replaces the
 * stored response and the adapter's rows. Facebook auth and logout listeners are registered in
 * onResume and removed in onPause; they link or unlink the account on the server behind a modal
 * progress dialog.
 */
package com.ixvetec.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.gun0912.tedpermission.PermissionListener;
import com.ixvetec.R;
import com.ixvetec.cache.DownloadImageListener;
import com.ixvetec.cache.ImageViewDownloadImageListener;
import com.ixvetec.error.AppError;
import com.ixvetec.error.ErrorCodes;
import com.ixvetec.facebook.BaseRequestListener;
import com.ixvetec.facebook.SessionEvents;
import com.ixvetec.model.beans.MemberResponse;
import com.ixvetec.model.helper.IntentCreateHelper;
import com.ixvetec.model.helper.PermissionCheckHelper;
import com.ixvetec.server.requests.IServerRequest;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.util.DialogHelper;
import com.ixvetec.util.FacebookUtils;
import com.ixvetec.util.FileUtils;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.view.AboutListAdapter;

import java.io.File;
import java.util.ArrayList;

public class ProfileAboutList extends BaseListActivity {

    private static final String TAG = ProfileAboutList.class.getSimpleName();
    private static final Class<? extends Activity> MAIN_MENU_ENTRY_CLASS = ProfileTab.class;
    /**
     * The key is the simple class name followed by the suffix. Callers must store a serializable
     * PaginableServerResponse<MemberResponse> under it.
     */
    public static final String INTENT_EXTRA_MEMBER_RESPONSE = ProfileAboutList.class.getSimpleName() + "INTENT_EXTRA_MEMBER_RESPONSE";
    /**
     * These request codes tell results apart in onActivityResult, so they must stay distinct. Code
     * 0 is also forwarded to the Facebook authorize callback.
     */
    public static final int AUTHORIZE_ACTIVITY_REQUEST_CODE = 0;
    public static final int GET_PHOTO_FROM_ALBUM_REQUEST_CODE = 1;
    public static final int GET_PHOTO_FROM_CAMERA_REQUEST_CODE = 2;
    public static final int UPLOAD_ACTIVITY_REQUEST_CODE = 3;
    /**
     * onActivityResult looks for the camera result at this path and uploads it only if the file
     * exists.
     */
    public static final String CAMERA_TEMP_FILE = "/sdcard/temppicture.jpg";
    /**
     * Key under which doUpload hands the picture's file path to ProfileUploadPictureActivity.
     */
    public static final String INTENT_EXTRA_PICTURE_DATA = "PICTURE_DATA";
    private ListView aboutList;
    private AboutListAdapter aboutListAdapter;
    /**
     * Holds the current member data. Its member user id drives refreshData, and a successful
     * refresh replaces it.
     */
    private PaginableServerResponse<MemberResponse> response;
    private DownloadImageListener downloadImageListener;
    /**
     * The new-photo dialog, kept in a field so the permission callback can dismiss it after
     * launching a picker.
     */
    private Dialog dialog;
    /**
     * 0 means camera and 1 means library. checkPermission reads it after the grant to choose which
     * activity to start.
     */
    private int openType = 0;
    /**
     * Read by the upload progress dialog to size its bar. fileSize records the length found there.
     */
    private String filePath = null;
    private long fileSize = 0l;
    private FacebookUtils facebookUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate() called");

        setContentView(R.layout.profile_about_list);

        // The cast is unchecked. When the extra is absent this is null, and the adapter setup
        // below is skipped.
        response = (PaginableServerResponse<MemberResponse>) getIntent().getSerializableExtra(INTENT_EXTRA_MEMBER_RESPONSE);

        downloadImageListener = new ImageViewDownloadImageListener(
            R.drawable.default_logged_user_avatar, R.drawable.loading);
        facebookUtils = FacebookUtils.getInstance();

        if (response != null) {
            aboutList = (ListView) getLayoutInflater().inflate(R.layout.profile_tab_content_basic_list, null, false);

            aboutListAdapter = new AboutListAdapter(this, downloadImageListener);
            aboutList.setAdapter(aboutListAdapter);
            // The adapter is filled with the response content before the footer is added and
            // before it is attached to the activity's list.
            aboutListAdapter.onDataChanged(response.getResponseContent());
            addFooterWhirlAds();
            getListView().setAdapter(aboutListAdapter);
        }

        findViewById(R.id.title_bar).setVisibility(View.GONE);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case R.string.album_dialog_new_photo:
                // Stored in the field as well as returned, so that checkPermission can dismiss it.
                this.dialog = new Dialog(this);
                this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                this.dialog.setContentView(R.layout.album_new_photo_dialog);
                Button camera = (Button) this.dialog.findViewById(R.id.from_camera_button);
                camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doPhotoFromCamera();
                    }
                });

                Button image = (Button) this.dialog.findViewById(R.id.from_library_button);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doPhotoFromLibrary();
                    }
                });
                dialog = this.dialog;
                break;
            case R.string.album_upload_progress_dialog:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                // The bar's maximum is the file length in bytes, cast to int. For example, a
                // 2,500,000 byte file gives a maximum of 2500000.
                File file = new File(filePath);
                fileSize = file.length();

                progressDialog.setMax((int) fileSize);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage(getString(R.string.album_upload_progress_dialog));
                break;
            default:
                dialog = DialogHelper.onCreateDialog(this, id);
        }
        return dialog;
    }

    public void doPhotoFromLibrary() {
        openType = 1;
        checkPermission();
    }

    protected void doPhotoFromCamera() {
        openType = 0;
        checkPermission();
    }

    /**
     * Permission is requested on every button press. After a grant, openType 0 starts the camera
     * and 1 starts the content picker, and each dismisses the dialog; other values start nothing.
     * A denial shows the denied permission list.
     */
    private void checkPermission() {
        PermissionCheckHelper.externalCameraPermission(this, new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                if (openType == 0) {
                    startActivityForResult(IntentCreateHelper.createImageCapture(),
                        GET_PHOTO_FROM_CAMERA_REQUEST_CODE);
                    dialog.dismiss();
                } else if (openType == 1) {
                    startActivityForResult(IntentCreateHelper.createGetContent(),
                        GET_PHOTO_FROM_ALBUM_REQUEST_CODE);
                    dialog.dismiss();
                }
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                showPermissionDenied(deniedPermissions);
            }
        });
    }

    /**
     * A null path, for example from a gallery URI that cannot be resolved, shows a toast instead
     * of starting the upload.
     */
    private void doUpload(String filePath) {
        if (filePath != null) {
            Intent intent = new Intent();
            intent.setClass(this, ProfileUploadPictureActivity.class);
            intent.putExtra(INTENT_EXTRA_PICTURE_DATA, filePath);
            startActivityForResult(intent, UPLOAD_ACTIVITY_REQUEST_CODE);
        } else {
            showToast("Unable to get picture data.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The authorize result goes to Facebook whatever its result code. Code 0 then matches none
        // of the branches below.
        switch (requestCode) {
            case AUTHORIZE_ACTIVITY_REQUEST_CODE:
                facebookUtils.get().authorizeCallback(requestCode, resultCode, data);
                break;
        }
        // Any result other than RESULT_OK, such as a cancelled camera, is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == GET_PHOTO_FROM_CAMERA_REQUEST_CODE) {
                File file = new File(CAMERA_TEMP_FILE);
                if (file.exists()) {
                    doUpload(file.getAbsolutePath());
                } else {
                    showToast("Unable to find camera temporary file.");
                }
            } else if (requestCode == GET_PHOTO_FROM_ALBUM_REQUEST_CODE) {
                // The picker returns a content URI, and FileUtils turns it into a file path for
                // doUpload.
                Uri selectedImageUri = data.getData();

                doUpload(FileUtils.getRealPathFromURI_API19(this, selectedImageUri));
            } else if (requestCode == UPLOAD_ACTIVITY_REQUEST_CODE) {
                // A finished upload changes the member's data, so it is fetched again.
                refreshData();
            }
        }
    }

    private void refreshData() {
        // The spinner stays up until one of the three listener callbacks hides it. The request
        // uses the stored member's user id with the argument "friends".
        showInderterminateProgressBar();
        ServicesManager.getServerRequestBuilder()
            .buildMemberServerRequest(createMemberServerRequestListener(),
                response.getResponseContent().getMemberInfo().getUserid(), "friends").asyncExecute();
    }

    @Override
    public Class<? extends Activity> getMenuEntryClass() {
        return MAIN_MENU_ENTRY_CLASS;
    }

    /**
     * A successful Facebook login first fetches the user's details, then links the account on the
     * server once that call completes. Failure is ignored.
     */
    private SessionEvents.AuthListener authListener = new SessionEvents.AuthListener() {
        @Override
        public void onAuthSucceed(Bundle values) {
            facebookUtils.getFbUserDetails(new BaseRequestListener() {
                @Override
                public void onComplete(String response, Object state) {
                    doLinkFacebookAccount();
                }
            });
        }

        @Override
        public void onAuthFail(String error) {

        }
    };
    /**
     * Starting a logout shows the modal dialog and unlinks the account on the server. Finishing it
     * hides the dialog.
     */
    private SessionEvents.LogoutListener logoutListener = new SessionEvents.LogoutListener() {
        @Override
        public void onLogoutBegin() {
            showModalProgressDialog();
            doUnlinkFacebookAccount();
        }

        @Override
        public void onLogoutFinish() {
            hideModalProgressDialog();
        }
    };

    @Override
    protected void onResume() {

        super.onResume();
        // Listeners are active only while the activity is resumed. onPause removes the same
        // instances, so the callbacks never reach a paused activity.
        SessionEvents.addAuthListener(authListener);
        SessionEvents.addLogoutListener(logoutListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SessionEvents.removeAuthListener(authListener);
        SessionEvents.removeLogoutListener(logoutListener);
    }

    /**
     * Relies on facebookUtils already holding the user id, name and signed request, which is why
     * authListener calls this only after the details request completes.
     */
    private void doLinkFacebookAccount() {
        showModalProgressDialog();
        String signedRequest = facebookUtils.getSignedRequest();
        ServerRequest<Boolean> serverRequest = ServicesManager.getServerRequestBuilder()
            .buildLinkFacebookServerRequest(facebookUtils.getUserid(), facebookUtils.getName(), signedRequest,
                new IServerRequest.ServerRequestListener<Boolean>() {
                    @Override
                    public void onServerRequestSuccess(Boolean response) {
                        hideModalProgressDialog();
                        showFacebookLinkSuccessDialog();
                    }

                    @Override
                    public void onServerRequestError(AppError error) {
                        hideModalProgressDialog();
                        // A substring match is used, so an error whose code contains the
                        // already-registered code gets its own message. Every other error gets the
                        // generic link-failure dialog.
                        if (error.getCode().contains(ErrorCodes.FACEBOOK_ALREADY_REGISTERED_ERROR_CODE)) {
                            showDialog(R.string.facebook_already_linked_withanother);
                        } else {
                            showDialog(R.string.unable_to_link_facebook_account);
                        }

                    }

                    @Override
                    public void onServerRequestCanceled() {
                        hideModalProgressDialog();
                    }
                }
            );
        serverRequest.asyncExecute();
    }

    private void doUnlinkFacebookAccount() {
        showModalProgressDialog();
        ServerRequest<Boolean> serverRequest = ServicesManager.getServerRequestBuilder()
            .buildUnlinkFacebookServerRequest(new IServerRequest.ServerRequestListener<Boolean>() {
                @Override
                public void onServerRequestSuccess(Boolean response) {
                    hideModalProgressDialog();
                }

                @Override
                public void onServerRequestError(AppError error) {
                    hideModalProgressDialog();
                    // Unlike the link flow, the unlink flow shows the server error itself.
                    showDialog(error);
                }

                @Override
                public void onServerRequestCanceled() {
                    hideModalProgressDialog();
                }
            }
            );

        serverRequest.asyncExecute();
    }

    private void showFacebookLinkSuccessDialog() {
        // The message is formatted with the app name. The OK button has no listener and simply
        // closes the dialog.
        Dialog dialog = new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setMessage(getString(R.string.register_dialog_facebook_linked,
                getString(R.string.app_name)))
            .setPositiveButton(R.string.dialog_ok_button_text, null)
            .create();
        dialog.show();
    }

    /**
     * On success the new response replaces the field, so later refreshes use its member id, and
     * the adapter is refreshed with its content. The spinner is hidden on success, error and
     * cancel alike.
     */
    private IServerRequest.ServerRequestListener<PaginableServerResponse<MemberResponse>> createMemberServerRequestListener() {
        return new IServerRequest.ServerRequestListener<PaginableServerResponse<MemberResponse>>() {
            @Override
            public void onServerRequestSuccess(
                PaginableServerResponse<MemberResponse> response) {
                ProfileAboutList.this.response = response;
                aboutListAdapter.onDataChanged(response.getResponseContent());

                hideInderterminateProgressBar();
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
        };
    }

}
