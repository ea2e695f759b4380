// Stand-in for ViroCore's scene node (part of an AR renderer, not rebuilt): it holds what the
// app sets on it. touchDown, touchUp and touchDrag are the engine's part, for tests: they call
// the app's listeners as a touch on the rendered node would.
package com.viro.core;

import java.util.ArrayList;
import java.util.List;

public class Node {

    public enum DragType {
        FIXED_TO_PLANE
    }

    private Vector mPosition = new Vector();
    private Vector mRotation = new Vector();
    private float mOpacity = 1f;
    private boolean mVisible = true;
    private Geometry mGeometry;
    private boolean mHighAccuracyEvents;
    private boolean mIgnoreEventHandling;
    private DragType mDragType;
    private float mDragMaxDistance;
    private Vector mDragPlanePoint;
    private Vector mDragPlaneNormal;
    private ClickListener mClickListener;
    private DragListener mDragListener;
    private final List<Light> mLights = new ArrayList<Light>();
    private final List<Node> mChildren = new ArrayList<Node>();
    private Node mParent;

    public void setGeometry(Geometry geometry) {
        mGeometry = geometry;
    }

    public Geometry getGeometry() {
        return mGeometry;
    }

    public void setPosition(Vector position) {
        mPosition = position.copy();
    }

    public Vector getPositionRealtime() {
        return mPosition.copy();
    }

    /** Euler angles in radians. */
    public void setRotation(Vector rotation) {
        mRotation = rotation.copy();
    }

    public Vector getRotationEulerRealtime() {
        return mRotation.copy();
    }

    public Quaternion getRotationQuaternionRealtime() {
        return new Quaternion(mRotation);
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void setOpacity(float opacity) {
        mOpacity = opacity;
    }

    public void setHighAccuracyEvents(boolean highAccuracyEvents) {
        mHighAccuracyEvents = highAccuracyEvents;
    }

    public void setIgnoreEventHandling(boolean ignoreEventHandling) {
        mIgnoreEventHandling = ignoreEventHandling;
    }

    public void setClickListener(ClickListener listener) {
        mClickListener = listener;
    }

    public void setDragListener(DragListener listener) {
        mDragListener = listener;
    }

    public void setDragType(DragType dragType) {
        mDragType = dragType;
    }

    public void setDragMaxDistance(float maxDistance) {
        mDragMaxDistance = maxDistance;
    }

    public void setDragPlanePoint(Vector point) {
        mDragPlanePoint = point.copy();
    }

    public void setDragPlaneNormal(Vector normal) {
        mDragPlaneNormal = normal.copy();
    }

    public void addLight(Light light) {
        mLights.add(light);
    }

    public void addChildNode(Node child) {
        child.removeFromParent();
        mChildren.add(child);
        child.mParent = this;
    }

    public void removeAllChildNodes() {
        for (Node child : mChildren) {
            child.mParent = null;
        }
        mChildren.clear();
    }

    public List<Node> getChildNodes() {
        return new ArrayList<Node>(mChildren);
    }

    void removeFromParent() {
        if (mParent != null) {
            mParent.mChildren.remove(this);
            mParent = null;
        }
    }

    /** Engine: a finger went down on this node at location (world coordinates). */
    public void touchDown(Vector location) {
        if (!mIgnoreEventHandling && mClickListener != null) {
            mClickListener.onClickState(0, this, ClickState.CLICK_DOWN, location);
        }
    }

    /** Engine: the finger lifted on this node, which ends a click. */
    public void touchUp(Vector location) {
        if (!mIgnoreEventHandling && mClickListener != null) {
            mClickListener.onClickState(0, this, ClickState.CLICK_UP, location);
            mClickListener.onClick(0, this, location);
        }
    }

    /**
     * Engine: the finger dragged this node towards location. With FIXED_TO_PLANE the point is
     * first projected onto the drag plane; the node moves there and the drag listener is told.
     */
    public void touchDrag(Vector location) {
        if (mIgnoreEventHandling || mDragListener == null) {
            return;
        }
        Vector target = location.copy();
        if (mDragType == DragType.FIXED_TO_PLANE && mDragPlanePoint != null && mDragPlaneNormal != null) {
            float length = (float) Math.sqrt(mDragPlaneNormal.dot(mDragPlaneNormal));
            Vector n = new Vector(mDragPlaneNormal.x / length, mDragPlaneNormal.y / length, mDragPlaneNormal.z / length);
            float distance = n.dot(new Vector(target.x - mDragPlanePoint.x, target.y - mDragPlanePoint.y, target.z - mDragPlanePoint.z));
            target = new Vector(target.x - distance * n.x, target.y - distance * n.y, target.z - distance * n.z);
        }
        mPosition = target.copy();
        mDragListener.onDrag(0, this, target, target.copy());
    }
}
