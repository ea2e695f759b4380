/*
 * Lets the user pick an image with the Dropbox Chooser, copies it into the public Downloads folder
 * and hands the copy to UploadImageActivity. onCreate launches the chooser at once with the
 * FILE_CONTENT result type. onActivityResult accepts only .png, .jpg and .jpeg names and starts a
 * background copy. The copy task shows BaseActivity's loading dialog, writes under a name that
 * does not clash with existing files, and on success starts the upload screen. A plain cancel
 * simply finishes; other failures finish and show an error box on BaseActivity.mContext when it is
 * set.
 */
package com.ObreVex.Pixels;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.Ixrizo.R;
import com.dropbox.chooser.android.DbxChooser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class DropboxPickerActivity extends Activity {
    /**
     * Request code that onActivityResult matches to recognise the chooser's reply.
     */
    int DBX_CHOOSER_REQUEST = 0;
    private DbxChooser mChooser;
    private Activity mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!BaseActivity.getIsTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.upload_dropbox_view);

        mContext = this;
        String key = getResources().getString(R.string.dropbox_api_key);
        mChooser = new DbxChooser(key);

        // The returned link's path is later read directly as the local source file for the copy.
        final DbxChooser.ResultType type = DbxChooser.ResultType.FILE_CONTENT;

        if (mChooser != null) {
            mChooser.forResultType(type).launch(this, DBX_CHOOSER_REQUEST);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!BaseActivity.getIsTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DBX_CHOOSER_REQUEST) {
            if (resultCode == RESULT_OK) {
                DbxChooser.Result result = new DbxChooser.Result(data);
                Log.d("Dropbox-Picker", "Link to selected file: " + result.getLink());

                String name = result.getName();
                // Suffix matching is case-sensitive, so for example photo.JPG is rejected as
                // unsupported.
                if (name != null && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                    new CopyCacheFileToStorage(result.getLink().getPath(), name).execute();
                } else {
                    // The error box is shown on BaseActivity.mContext rather than on this
                    // activity, which is closing.
                    this.finish();
                    try {
                        if (BaseActivity.mContext != null) {
                            BaseActivity.showErrorBox(BaseActivity.mContext, "Unsupported file type. Please try again.");
                        }
                    } catch (Exception e) {
                    }
                }
            } else if(resultCode == RESULT_CANCELED){
                this.finish();
            } else {
                this.finish();
                try {
                    if (BaseActivity.mContext != null) {
                        BaseActivity.showErrorBox(BaseActivity.mContext, "Dropbox permission denied or cancelled. Please try again.");
                    }
                } catch (Exception e) {

                }
            }
        } else {
            // Any other request code goes to the superclass, and this activity still closes and
            // shows the permission message.
            super.onActivityResult(requestCode, resultCode, data);
            this.finish();
            try {
                if (BaseActivity.mContext != null) {
                    BaseActivity.showErrorBox(BaseActivity.mContext, "Dropbox permission denied or cancelled. Please try again.");
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Copies the chosen file into Downloads off the main thread. onPostExecute reads the
     * TargetPath and TargetUri fields; the String result is always null.
     */
    private class CopyCacheFileToStorage extends AsyncTask<Void, Void, String> {
        File Targetphoto;
        String SourcePath = null;
        String TargetPath = null;
        String FileName = null;
        Uri TargetUri = null;

        public CopyCacheFileToStorage(String source, String name) {
            super();
            this.SourcePath = source;
            this.FileName = name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            BaseActivity.ShowLoadingDialog(mContext);
        }

        @Override
        protected String doInBackground(Void... params) {
            //copy the picked file into the public Downloads directory
            try {
                File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                Targetphoto = new File(downloadsDir, FileName);
                // Rejects names that resolve outside Downloads, for example ones containing ../
                // segments. TargetPath then stays null, so onPostExecute reports an error.
                if (!Targetphoto.getCanonicalPath().startsWith(downloadsDir.getCanonicalPath() + File.separator)) {
                    Targetphoto = null;
                    return null;
                }
                // Keeps an existing file by giving the copy a numbered name instead.
                String baseName = FileName.substring(0, FileName.lastIndexOf('.'));
                String extension = FileName.substring(FileName.lastIndexOf('.'));
                // For example, with cat.png and cat(1).png already present, the loop settles on
                // cat(2).png. Every name reaching here has a dot, because only the three image
                // suffixes pass onActivityResult.
                for (int copyNo = 1; Targetphoto.exists(); copyNo++) {
                    FileName = baseName + "(" + copyNo + ")" + extension;
                    Targetphoto = new File(downloadsDir, FileName);
                }
                TargetPath = downloadsDir + "/" + FileName;

                // If the source cannot be opened, the outer catch takes over before any copy
                // starts, and TargetUri stays null.
                FileChannel src = new FileInputStream(SourcePath).getChannel();
                FileChannel dst = null;
                boolean copied = false;

                try {
                    dst = new FileOutputStream(TargetPath).getChannel();
                    src.transferTo(0, src.size(), dst);
                    copied = true;
                } finally {
                    if (src != null)
                        src.close();
                    if (dst != null)
                        dst.close();
                    // The URI is set only after a completed transfer, so a failed copy leaves
                    // TargetUri null even though TargetPath is already set.
                    if (copied && TargetPath != null && Targetphoto != null) {
                        TargetUri = Uri.fromFile(Targetphoto);
                    }
                }

            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            BaseActivity.HideLoadingDialog();
            Log.d("TES->>", TargetUri + "");
            // TargetUri stays null when the name was rejected or opening or copying the files failed.
            if (TargetPath == null || TargetUri == null) {
                //Error message to show
                mContext.finish();
                try {
                    if (BaseActivity.mContext != null) {
                        BaseActivity.showErrorBox(BaseActivity.mContext, "An error has occurred. Please try again.");
                    }
                } catch (Exception e) {

                }
            } else {
                Intent nxtActivity = new Intent(DropboxPickerActivity.this, UploadImageActivity.class);
                nxtActivity.putExtra("IS-IMAGE-PICKER", false);
                nxtActivity.putExtra("IS-DROPBOX-IMG", true);
                nxtActivity.putExtra("FILE-PATH", TargetPath);
                nxtActivity.putExtra("IMAGE-URI", TargetUri + "");
                nxtActivity.putExtra("IS-NEW-UPLOAD-IMAGE", true);
                nxtActivity.putExtra("TARGET-IMAGE-ID", "");
                DropboxPickerActivity.this.startActivity(nxtActivity);
                // The transition is set right after startActivity, and then the picker finishes,
                // so Back does not return to it.
                DropboxPickerActivity.this.mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                DropboxPickerActivity.this.mContext.finish();
            }
        }
    }
}
