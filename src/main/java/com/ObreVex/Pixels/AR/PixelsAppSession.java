package com.ObreVex.Pixels.AR;

import android.app.Activity;
import android.os.AsyncTask;

import com.qualcomm.vuforia.CameraDevice;

/**
 * Runs the AR life cycle of one screen: initialises and loads the trackers, starts, pauses,
 * resumes and stops them, and reports each step back to the screen's PixelsAppControl.
 */
public class PixelsAppSession
{
    private final PixelsAppControl mSessionControl;
    private Activity mActivity;
    private boolean mStarted = false;
    private int mCamera = CameraDevice.CAMERA.CAMERA_DEFAULT;

    public PixelsAppSession(PixelsAppControl sessionControl)
    {
        mSessionControl = sessionControl;
    }

    /**
     * Sets the screen's orientation, then initialises and loads the trackers on a background
     * thread, and reports the outcome back on the UI thread.
     */
    public void initAR(Activity activity, int screenOrientation)
    {
        mActivity = activity;
        mActivity.setRequestedOrientation(screenOrientation);
        new AsyncTask<Void, Void, PixelsAppException>()
        {
            @Override
            protected PixelsAppException doInBackground(Void... params)
            {
                if (!mSessionControl.doInitTrackers())
                    return new PixelsAppException("Failed to initialize the trackers.");
                if (!mSessionControl.doLoadTrackersData())
                    return new PixelsAppException("Failed to load the tracker data.");
                return null;
            }

            @Override
            protected void onPostExecute(PixelsAppException exception)
            {
                mSessionControl.onInitARDone(exception);
            }
        }.execute();
    }

    public void startAR(int camera) throws PixelsAppException
    {
        mCamera = camera;
        if (!mSessionControl.doStartTrackers())
            throw new PixelsAppException("Unable to start the trackers.");
        mStarted = true;
    }

    public void resumeAR() throws PixelsAppException
    {
        if (mStarted)
            startAR(mCamera);
    }

    public void pauseAR() throws PixelsAppException
    {
        if (mStarted && !mSessionControl.doStopTrackers())
            throw new PixelsAppException("Unable to stop the trackers.");
    }

    public void stopAR() throws PixelsAppException
    {
        pauseAR();
        mStarted = false;
        if (!mSessionControl.doUnloadTrackersData() || !mSessionControl.doDeinitTrackers())
            throw new PixelsAppException("Failed to release the trackers.");
    }

    /** Nothing to redo: the renderer takes the new surface size in onSurfaceChanged. */
    public void onConfigurationChanged()
    {
    }
}
