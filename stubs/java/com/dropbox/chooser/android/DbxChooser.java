// Stand-in for the Dropbox Chooser (it hands off to another app, the Dropbox one, not at hand):
// the user picks a file through the system's ACTION_GET_CONTENT instead. As with FILE_CONTENT,
// the result's link is a file:// uri of a local copy, so its path opens as a file: a content://
// pick is copied into the app's cache first.
package com.dropbox.chooser.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DbxChooser {

    public enum ResultType {
        FILE_CONTENT
    }

    /** Where a picked file is copied to; set by launch. */
    private static Context sContext;

    public DbxChooser(String appKey) {
    }

    public DbxChooser forResultType(ResultType resultType) {
        return this;
    }

    public void launch(Activity activity, int requestCode) {
        sContext = activity.getApplicationContext();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("*/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(pick, requestCode);
    }

    public static class Result {
        private Uri mLink;
        private String mName;

        public Result(Intent intent) {
            Uri picked = intent.getData();
            mLink = picked;
            mName = picked.getLastPathSegment();
            if (!"file".equals(picked.getScheme()) && sContext != null) {
                Cursor cursor = sContext.getContentResolver().query(picked, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        mName = cursor.getString(0);
                    }
                    cursor.close();
                }
                mLink = copyToCache(picked, mName);
            }
        }

        public Uri getLink() {
            return mLink;
        }

        public String getName() {
            return mName;
        }

        private static Uri copyToCache(Uri picked, String name) {
            File copy = new File(new File(sContext.getCacheDir(), "dbx-chooser"), new File(name).getName());
            copy.getParentFile().mkdirs();
            try {
                InputStream in = sContext.getContentResolver().openInputStream(picked);
                OutputStream out = new FileOutputStream(copy);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                    out.close();
                }
                return Uri.fromFile(copy);
            } catch (IOException e) {
                return picked;
            }
        }
    }
}
