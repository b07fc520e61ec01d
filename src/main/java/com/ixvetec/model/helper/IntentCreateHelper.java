package com.ixvetec.model.helper;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Intents for the host's camera and picture picker.
 */
public class IntentCreateHelper {

    /**
     * The camera writes the photo to this file; its callers read it from there.
     */
    public static final String CAMERA_TEMP_FILE = "/sdcard/temppicture.jpg";

    public static Intent createImageCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CAMERA_TEMP_FILE)));
        return intent;
    }

    public static Intent createGetContent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }
}
