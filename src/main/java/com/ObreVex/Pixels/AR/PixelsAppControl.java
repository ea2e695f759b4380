package com.ObreVex.Pixels.AR;

import com.qualcomm.vuforia.State;

/**
 * The steps an AR screen runs for a PixelsAppSession: tracker set-up and tear-down, the end of the
 * AR initialisation, and the per-frame update.
 */
public interface PixelsAppControl
{
    boolean doInitTrackers();

    boolean doLoadTrackersData();

    boolean doStartTrackers();

    boolean doStopTrackers();

    boolean doUnloadTrackersData();

    boolean doDeinitTrackers();

    /** Called once the AR initialisation has ended; e is null when it succeeded. */
    void onInitARDone(PixelsAppException e);

    void onQCARUpdate(State state);
}
