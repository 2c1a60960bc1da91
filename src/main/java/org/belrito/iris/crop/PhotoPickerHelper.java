package org.belrito.iris.crop;

import android.content.Intent;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

/**
 * Starts the gallery or camera picker for a fragment; the result comes back to the fragment's
 * onActivityResult under REQUEST_GALLERY or REQUEST_CAMERA.
 */
public final class PhotoPickerHelper {

    public static final int REQUEST_GALLERY = 2001;
    public static final int REQUEST_CAMERA = 2002;

    private PhotoPickerHelper() {
    }

    public static void openGallery(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public static void openCamera(Fragment fragment) {
        fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }
}
