// Stand-in for ViroCore's media recorder (an AR renderer, not rebuilt): a screenshot draws the
// view into a bitmap and saves it as <name>.png, in the public Pictures folder when asked to
// save to the gallery, else in the app's cache. The listener hears of it on the main looper.
package com.viro.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ViroMediaRecorder {

    public enum Error {
        WRITE_FAILED
    }

    public interface ScreenshotFinishListener {
        void onSuccess(Bitmap bitmap, String path);

        void onError(Error error);
    }

    private final View mView;

    ViroMediaRecorder(View view) {
        mView = view;
    }

    public void takeScreenShotAsync(String fileName, boolean saveToCameraRoll, final ScreenshotFinishListener listener) {
        Bitmap shot = null;
        File file = null;
        if (mView.getWidth() > 0 && mView.getHeight() > 0) {
            shot = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
            mView.draw(new Canvas(shot));
            File folder = saveToCameraRoll
                    ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    : mView.getContext().getCacheDir();
            file = new File(folder, fileName + ".png");
            try {
                folder.mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    shot.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                file = null;
            }
        }
        final Bitmap bitmap = shot;
        final String path = file != null ? file.getAbsolutePath() : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (path != null) {
                    listener.onSuccess(bitmap, path);
                } else {
                    listener.onError(Error.WRITE_FAILED);
                }
            }
        });
    }
}
