// Stand-in for ViroCore's ARCore view (an AR renderer and device, not rebuilt): start-up always
// succeeds, reported on the main looper after construction.
package com.viro.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ViroViewARCore extends ViroView {

    public enum StartupError {
    }

    public interface StartupListener {
        void onSuccess();

        void onFailure(StartupError error, String errorMessage);
    }

    public ViroViewARCore(Context context, final StartupListener listener) {
        super(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }
}
