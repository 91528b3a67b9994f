/*
 * Runs with no layout: on first creation it starts the system picker, copies the chosen image into
 * the cache directory and finishes, handing back the copy's path. Every outcome ends in finish,
 * and only a completed copy sets RESULT_OK.
 */
package com.sydelix.lcm.customerserviceprovider.photopicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sydelix.lcm.customerserviceprovider.CSLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick an image with the system's picker and returns it to the chat as a file
 * path in the "imagePath" extra.
 */
public class PhotoPickerActivity extends Activity {
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped after recreation, such as a rotation, so the picker is not opened a second time
        // while the first request's answer is still due.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The picked image is copied, since a content URI may not outlive this answer.
            File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis());
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                // Copies until read returns -1, writing only the n bytes that each read filled.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
                setResult(RESULT_OK, new Intent().putExtra("imagePath", file.getPath()));
            } catch (IOException e) {
                // No result is set on this path, so the caller gets RESULT_CANCELED with no data.
                CSLog.e("PhotoPickerActivity", "cannot read " + data.getData() + ": " + e);
            }
        }
        finish();
    }
}
