// Stand-in for ViroCore's AR scene (an AR renderer and device, not rebuilt): it holds the node
// tree and the app's listener. updateTracking and findAnchor are the device's part, for tests:
// they call the listener as the device would when tracking changes or a plane is found.
package com.viro.core;

public class ARScene {

    public enum TrackingState {
        NORMAL
    }

    public enum TrackingStateReason {
        NONE
    }

    public interface Listener {
        void onTrackingInitialized();

        void onTrackingUpdated(TrackingState state, TrackingStateReason reason);

        void onAmbientLightUpdate(float lightIntensity, Vector colorCorrection);

        void onAnchorFound(ARAnchor anchor, ARNode node);

        void onAnchorUpdated(ARAnchor anchor, ARNode node);

        void onAnchorRemoved(ARAnchor anchor, ARNode node);
    }

    private final Node mRootNode = new Node();
    private Listener mListener;
    private boolean mPointCloudShown;
    private boolean mTrackingInitialized;

    public Node getRootNode() {
        return mRootNode;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void displayPointCloud(boolean display) {
        mPointCloudShown = display;
    }

    /** Device: tracking changed; the first NORMAL state also reports tracking initialized. */
    public void updateTracking(TrackingState state, TrackingStateReason reason) {
        if (mListener == null) {
            return;
        }
        if (state == TrackingState.NORMAL && !mTrackingInitialized) {
            mTrackingInitialized = true;
            mListener.onTrackingInitialized();
        }
        mListener.onTrackingUpdated(state, reason);
    }

    /** Device: a plane was found at position; its anchor node joins the root before the listener hears of it. */
    public ARAnchor findAnchor(Vector position) {
        ARAnchor anchor = new ARAnchor(position);
        ARNode node = new ARNode();
        node.setPosition(position);
        mRootNode.addChildNode(node);
        if (mListener != null) {
            mListener.onAnchorFound(anchor, node);
        }
        return anchor;
    }
}
