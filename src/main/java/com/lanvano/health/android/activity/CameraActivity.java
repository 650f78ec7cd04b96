/*
 * Opens the phone's camera app with an image capture intent when the take button is pressed. On a
 * successful result it shows the bitmap the camera returns. The request code ties the result to
 * this request. A missing camera app only shows a toast. A cancelled or empty result leaves the
 * picture already shown.
 */
package com.lanvano.health.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.morellato.m02.R;

/**
 * Takes a photo with the phone's camera app and shows the picture it returns.
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Matched in onActivityResult, so results of other requests are ignored.
     */
    private final int REQUEST_TAKE_PHOTO = 0x01;
    private ImageView ivPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        initTitleBar(R.string.setting_camera);
        ivPhoto = findViewById(R.id.camera_photo_iv);
        findViewById(R.id.camera_take_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.camera_take_btn) {
            try {
                // startActivityForResult throws ActivityNotFoundException when no app handles
                // ACTION_IMAGE_CAPTURE.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO);
            } catch (ActivityNotFoundException e) {
                // Catching the exception keeps the activity open and tells the user instead.
                ToastUtils.showShort(this, R.string.home_no_camera);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without an output file the camera app returns the picture as the "data" extra.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            // The extras can lack the bitmap. In that case the view keeps what it showed.
            if (photo != null) {
                ivPhoto.setImageBitmap(photo);
            }
        }
    }
}
