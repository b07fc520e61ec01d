/*
 * Shows the pictures of one album in a grid and lets the user add a new one. onCreate reads the
 * album id from the launching intent, builds a paginable album request with a listener, and hands
 * both to the grid adapter, whose refresh starts loading. Each success response passes through
 * onDataChanged, which stores the posthash and poststarttime and toggles the empty view and the
 * add button. The add button opens a camera-or-library chooser, or goes straight to the library on
 * devices without a camera; both paths record openType, check permissions, then start a pick or
 * capture activity. onActivityResult turns the returned picture into a file path and starts the
 * upload screen, and the upload's result refreshes the grid.
 */
package com.ixvetec.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gun0912.tedpermission.PermissionListener;
import com.ixvetec.R;
import com.ixvetec.cache.DownloadImageListener;
import com.ixvetec.cache.ImageViewDownloadImageListener;
import com.ixvetec.error.AppError;
import com.ixvetec.model.beans.AlbumResponse;
import com.ixvetec.model.beans.Picture;
import com.ixvetec.model.helper.IntentCreateHelper;
import com.ixvetec.model.helper.PermissionCheckHelper;
import com.ixvetec.server.requests.IServerRequest;
import com.ixvetec.server.requests.PaginableServerRequest;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.util.DialogHelper;
import com.ixvetec.util.FileUtils;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.util.SharedPreferencesHelper;
import com.ixvetec.view.AlbumPictureListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends BaseActivity {
    /**
     * Intent key for the album id; onCreate treats a missing value (read as 0) or any value up to
     * 0 as invalid, and doUpload forwards the id to the upload screen under the same key.
     */
    public static final String INTENT_EXTRA_ALBUM_ID = "INTENT_EXTRA_ALBUM_ID";
    private static final String TAG = AlbumActivity.class.getName();

    private PaginableServerRequest<AlbumResponse> albumsRequest;

    /**
     * Pictures of the latest response; the whole list is replaced on each onDataChanged, not
     * appended to.
     */
    private List<Picture> pictures;
    private GridView gridView;
    private DownloadImageListener albumDownloadImageListener;
    private TextView noData;
    private int albumId;
    private AlbumPictureListAdapter albumListAdapter;

    public static final String INTENT_EXTRA_POSTHASH = "INTENT_EXTRA_POSTHASH";
    public static final String INTENT_EXTRA_POSTSTARTTIME = "INTENT_EXTRA_POSTSTARTTIME";
    public static final String INTENT_EXTRA_USER_ID = "INTENT_EXTRA_USER_ID";

	/**
	 * Location where a camera capture is expected: onActivityResult for request code 0 uploads
	 * this file only if it exists.
	 */
	public static final String CAMERA_TEMP_FILE = "/sdcard/temppicture.jpg";
	public static final String INTENT_EXTRA_PICTURE_DATA = "PICTURE_DATA";
    /**
     * Both come from the latest album response and are forwarded to the upload screen only when
     * posthash is non-null; they stay null until the first response arrives.
     */
    private String poststarttime;
    private String posthash;
    
    /**
     * Which source checkPermission opens once permission is granted; doPhotoFromLibrary or
     * doPhotoFromCamera sets it just before the check, and the default 0 means Gallery.
     */
    private int openType = 0;
    /**
     * Kept from onCreateDialog so the permission callback can dismiss the chooser; it is null when
     * the library was opened without the chooser.
     */
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.album);

        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.photos_title);
        noData = (TextView) findViewById(R.id.no_data_view);
        albumId = getIntent().getIntExtra(INTENT_EXTRA_ALBUM_ID, 0);

        // With no usable id, only an error dialog is shown and gridView, the adapter and the
        // request stay null; onResume tolerates this by checking the adapter.
        if (albumId <= 0) {
            showDialog(R.string.album_invalid_album_id_error_message);
        } else {

            ImageView topbutton = (ImageView) findViewById(R.id.topbar_button);
            topbutton.setImageResource(R.drawable.ic_add);
            // Hidden until a response says pictures can be added; onDataChanged makes that
            // decision.
            topbutton.setVisibility(View.GONE);

            gridView = (GridView) findViewById(R.id.grid_view);

            // Shows the shared progress bar for each image download and hides it again when the
            // image arrives, so the bar stays up while any download or the album request is
            // pending.
            albumDownloadImageListener = new ImageViewDownloadImageListener(R.drawable.blank) {

                @Override
                public void onPreDownload(String imageURL, Object target) {

                    super.onPreDownload(imageURL, target);
                    showInderterminateProgressBar();

                }

                @Override
                public void onImageAvailable(String imageURL, Object target, Bitmap image) {
                    super.onImageAvailable(imageURL, target, image);

                    hideInderterminateProgressBar();

                    // The target is the grid cell's ImageView; it is fixed to 120 by 120 pixels
                    // and fit-centered, then the grid is invalidated and laid out again so the new
                    // size shows. gridView is read from the field at call time, so after a
                    // configuration change this touches the new grid.
                    ImageView imageView = (ImageView)target;
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(120, 120));

                    gridView.postInvalidate();
                    gridView.forceLayout();

                }

            };

            // One listener instance is shared by the request and the adapter, so results reported
            // by either go through onDataChanged and the progress-bar hiding below.
            IServerRequest.ServerRequestListener<PaginableServerResponse<AlbumResponse>> listener = createAlbumServerRequestListener();
            albumsRequest = ServicesManager.getServerRequestBuilder().buildAlbumServerRequest(albumId, listener);

            albumListAdapter = new AlbumPictureListAdapter(this, albumDownloadImageListener, albumsRequest, listener);

            gridView.setAdapter(albumListAdapter);
            // The progress bar shown next is hidden by the listener on success, error or cancel,
            // which keeps show and hide calls paired.
            albumListAdapter.refresh();

            showInderterminateProgressBar();

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is inflated again for the new configuration, and the existing adapter is set
        // on the new grid instead of a new adapter being created.
        setContentView(R.layout.album);
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.photos_title);
        noData = (TextView) findViewById(R.id.no_data_view);
        ((ImageView) findViewById(R.id.topbar_button)).setImageResource(R.drawable.ic_add);

        gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setAdapter(albumListAdapter);
    }

    protected void onDataChanged(PaginableServerResponse<AlbumResponse> response) {

        // The add button is shown only when the album response allows adding pictures.
        if (response.getResponseContent().canAddPicture()) {
            findViewById(R.id.topbar_button).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.topbar_button).setVisibility(View.GONE);
        }

        posthash = response.getResponseContent().getPosthash();
        poststarttime = response.getResponseContent().getPoststarttime();

        pictures = response.getResponseContent().getPictures();

        // An empty list swaps the grid for the no-data view; any picture swaps it back.
        if (pictures.size() < 1) {
            gridView.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        }

    }

    /**
     * Devices with a camera get the chooser dialog; others skip it and go straight to the library.
     */
    public void onClickTopBarButton(View v) {
        if(getPackageManager( ).hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            showDialog(R.string.album_dialog_new_photo);
        } else {
        	doPhotoFromLibrary();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case R.string.album_dialog_new_photo:
                // Activity calls this once per id and reuses the returned dialog on later
                // showDialog calls, so the field keeps pointing at the same chooser.
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.album_new_photo_dialog);

                Button btnCamera = (Button) dialog.findViewById(R.id.from_camera_button);
                btnCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doPhotoFromCamera();
                    }
                });

                Button btnLibrary = (Button) dialog.findViewById(R.id.from_library_button);
                btnLibrary.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        doPhotoFromLibrary();
                    }
                });

                return dialog;
            default:
                // Any other id, such as the invalid-album message, falls back to the shared
                // helper.
                return DialogHelper.onCreateDialog(this, id);
        }
    }

    private void checkPermission(){
        PermissionCheckHelper.externalCameraPermission(this, new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                // Gallery uses request code 1 and camera uses request code 0; onActivityResult
                // checks these codes, not openType. The chooser is dismissed only after permission
                // is granted, so a denial leaves it open.
                if(openType == Gallery) {
                    startActivityForResult(IntentCreateHelper.createGetContent(), 1);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } else if(openType == Camera) {
                    startActivityForResult(IntentCreateHelper.createImageCapture(), 0);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                showPermissionDenied(deniedPermissions);
            }
        });
    }

    /**
     * openType values; Gallery is 0, matching the default of openType.
     */
    private final int Gallery = 0;
    private final int Camera = 1;

	protected void doPhotoFromLibrary() {
        openType = Gallery;
        checkPermission();
	}

	protected void doPhotoFromCamera() {
        openType = Camera;
        checkPermission();
	}

	/**
	 * A null path ends in a toast instead of the upload screen.
	 */
	private void doUpload(String picturePath) {
	    if(picturePath != null) {
			Intent intent = new Intent();
			intent.setClass(this, AlbumUploadPictureActivity.class);
			intent.putExtra(INTENT_EXTRA_PICTURE_DATA, picturePath);
			intent.putExtra(INTENT_EXTRA_ALBUM_ID, albumId);
			if(posthash != null) {
				intent.putExtra(INTENT_EXTRA_POSTSTARTTIME, poststarttime);
				intent.putExtra(INTENT_EXTRA_POSTHASH, posthash);
			}
			// Request code 2 marks the upload, so its result refreshes the grid.
			startActivityForResult(intent, 2);
	    } else {
	    	showToast("Unable to get picture data.");
	    }
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results of all three requests are ignored.
        if(resultCode == RESULT_OK) {
            // 0: camera capture, 1: gallery pick, 2: picture upload
            if(requestCode == 0) {
                File f = new File(CAMERA_TEMP_FILE);
                if (f.exists()) {
                    doUpload(f.getAbsolutePath());
                } else {
                    showToast("Unable to find camera temporary file.");
                }
            } else if (requestCode == 1) {
                // The picked content URI is converted to a file path before upload.
                Uri selectedImageUri = data.getData();
                doUpload(FileUtils.getRealPathFromURI_API19(this, selectedImageUri));
            } else if (requestCode == 2){
                // After a successful upload the grid is reloaded here, and the albumListDirty
                // preference is set to true.
                this.albumListAdapter.refresh();
                SharedPreferencesHelper.setPreference(getApplicationContext(), "albumListDirty", true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG,"onResume() called");
        // Reloads once when the albumGridViewDirty preference is set, then clears it so later
        // resumes do not reload again; the adapter check covers an invalid album id.
        boolean albumGridViewDirty = SharedPreferencesHelper.getBooleanPreference(getApplicationContext(), "albumGridViewDirty", false);
        if (albumGridViewDirty && albumListAdapter != null) {
            albumListAdapter.refresh();
            SharedPreferencesHelper.setPreference(getApplicationContext(), "albumGridViewDirty", false);
        }
    }

    /**
     * Each callback hides the progress bar once, balancing the show in onCreate; success first
     * updates the views, and an error also shows a dialog for it.
     */
    private IServerRequest.ServerRequestListener<PaginableServerResponse<AlbumResponse>> createAlbumServerRequestListener() {
        return new IServerRequest.ServerRequestListener<PaginableServerResponse<AlbumResponse>>() {

            @Override
            public void onServerRequestSuccess(PaginableServerResponse<AlbumResponse> response) {

                onDataChanged(response);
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
