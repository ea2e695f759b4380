/*
 * Drives an AR scene in which the user finds the floor, aims a thin horizontal bar along it, and
 * then places a box showing an image against the wall above that bar. setSceneOnViroView must run
 * first because it creates the scene. setInitialPositionForBaseline then fixes the floor height
 * and adds the bar, and updateBaselinePosition moves the bar by casting the camera's forward ray
 * onto that floor plane. createAndSetArtworkObject derives a wall plane from the bar's pose and
 * adds the artwork. updateArtworkPosition or dragging then moves the artwork on that plane, and
 * every move is clamped by keepArtworkAboveFloor.
 */
package com.ObreVex.Pixels.ViroCore;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.util.SizeF;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.model.aCustomImage;
import com.viro.core.ARAnchor;
import com.viro.core.ARNode;
import com.viro.core.ARScene;
import com.viro.core.AmbientLight;
import com.viro.core.Box;
import com.viro.core.ClickListener;
import com.viro.core.ClickState;
import com.viro.core.DragListener;
import com.viro.core.Material;
import com.viro.core.Node;
import com.viro.core.Object3D;
import com.viro.core.Texture;
import com.viro.core.Vector;
import com.viro.core.ViroView;

import java.util.Arrays;

public class ViroCoreSingleton {
	
	private static ViroCoreSingleton instance;
	private static String TAG = "ViroCoreSingleton";
	
	private ARScene mScene;
	private Object3D mBaselineObject;
	private Object3D mArtworkObject;
	
	private Vector mArtworkOriginalPosition;
	private Vector mWallVector;
	private Vector mInitialFloorPosition;
	
	private Handler mKeepAboveFloorHandler;
	private Runnable mKeepAboveFloorRunnable;

	/**
	 * Becomes true once the artwork exists, and setInitialPositionForBaseline clears it;
	 * createQuadAndAssignToPhotoObject checks it to decide whether a new quad is applied at once.
	 */
	private boolean mHasSetMarker = false;
	private float rotationFloat = 0.0F;
	
	// Quad to back up the image
	private Box mQuad;
	
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards, so
	 * scene state persists between callers.
	 */
	public static ViroCoreSingleton getInstance(){
		if(instance==null){
			instance = new ViroCoreSingleton();
		}
		
		return instance;
	}

	public void setSceneOnViroView(ViroView viroView, ARScene.Listener listener){
		// ARScene
		mScene = new ARScene();
		mScene.setListener(listener);
		// The point cloud is shown while the user searches for the floor and is turned off once a
		// floor position is chosen.
		mScene.displayPointCloud(true);
		
        // To Make it so we can add 3D model in AR
        final AmbientLight ambientLight = new AmbientLight(Color.WHITE, 1000);
        mScene.getRootNode().addLight(ambientLight);
        
        // Set scene on view.
        viroView.setScene(mScene);
	}
	
	public void setInitialPositionForBaseline(Vector theFloorPosition, ARNode floorAnchorNode, ARAnchor floorAnchor, ViroView viroView){
		mHasSetMarker = false;
		
		// The floor plane passes through this point, so this call must come before
		// updateBaselinePosition, which reads it and the bar it creates.
		mInitialFloorPosition = theFloorPosition;
		
		mScene.displayPointCloud(false);
		
		// Set baseline object at this position.
		createAndSetBaseLineObject(theFloorPosition);
	}
	
	private void createAndShowFloorAtPosition(Vector theFloorPosition){
        /*
         * Create a 1 x 0.3 x 1 box to render at the floor position.
         */
        com.viro.core.Box theBox = new com.viro.core.Box( 1, .3f, 1 );

        /* Create a material to be applied to the box.
         */
        Material boxMaterial = new Material();
		boxMaterial.setDiffuseColor(R.color.com_facebook_likeboxcountview_border_color);
        theBox.setMaterials( Arrays.asList(boxMaterial) );

        /*
         * Create an object from the box.
         */
        Object3D theBoxObject = new Object3D();
        theBoxObject.setGeometry( theBox );

        theBoxObject.setPosition(theFloorPosition);

        theBoxObject.setVisible( true );

        // This is the AR Scene on the ViroView with our camera
        mScene.getRootNode().addChildNode(theBoxObject);
	}
	
	private void createAndSetBaseLineObject(Vector theFloorPosition){
		
		// Set baseline object at this position.
		// Baseline object is a thin white bar
		mBaselineObject = new Object3D();
		// The bar is 25 m along x and 3 cm thick; its height also feeds the floor clearance in
		// keepArtworkAboveFloor.
		Box boundingBox = new Box(25f, .03f, .03f);
		Material boxMaterial = new Material();
        boxMaterial.setDiffuseColor( Color.WHITE );
        boxMaterial.setBlendMode(Material.BlendMode.NONE);
        boxMaterial.setLightingModel(Material.LightingModel.BLINN);
        boundingBox.setMaterials( Arrays.asList(boxMaterial) );
        mBaselineObject.setGeometry(boundingBox);
        mBaselineObject.setPosition( theFloorPosition );
        mBaselineObject.setVisible(true);
        mBaselineObject.setHighAccuracyEvents(true);
        // The bar itself then receives no click or drag events.
        mBaselineObject.setIgnoreEventHandling(true);
        mScene.getRootNode().addChildNode(mBaselineObject);
	}
	
	public void resetBaseline(ViroView viroView){
		// Clears every child of the root, including the artwork, and then builds a fresh bar at
		// the camera position and projects it onto the floor plane.
		mScene.getRootNode().removeAllChildNodes();
		
		// We always create a new baseline object
		createAndSetBaseLineObject(viroView.getLastCameraPositionRealtime());
		
		// Move the new baseline to where the camera is currently looking
		updateBaselinePosition(viroView.getLastCameraPositionRealtime(), viroView.getLastCameraRotationEulerRealtime(), viroView.getLastCameraForwardRealtime(), null);
	}
	
	public void createAndSetArtworkObject(ViroView viroView, aCustomImage aCustomIMG){
		mHasSetMarker = true;
		
		// Rotating local -Z by the bar's orientation gives the wall normal, which is used both for
		// ray casts and as the drag plane normal.
		mWallVector = mBaselineObject.getRotationQuaternionRealtime().multiply(new Vector(0, 0, -1));
		
		// This point anchors the wall plane and is also the reference height that
		// keepArtworkAboveFloor clamps against.
		mArtworkOriginalPosition = mBaselineObject.getPositionRealtime();

		createArtworkObject();
        
		// Keep the baseline object visible
		mBaselineObject.setVisible(true);
	}
	
	private void createArtworkObject(){
		mArtworkObject = new Object3D();
		mArtworkObject.setHighAccuracyEvents(true);
		
		// want to set transparency so it doesn't block out what is underneath our fake artwork
		mArtworkObject.setOpacity(0.5f);
		
		// Copies the bar's orientation so the artwork's thin z side lies along the wall normal.
		mArtworkObject.setRotation( mBaselineObject.getRotationEulerRealtime() );
		
		// Without a quad from createQuadAndAssignToPhotoObject, a 0.5 m square placeholder is
		// used; a later quad replaces it because mHasSetMarker is now true.
		if( mQuad == null ){
			Box boundingBox = new Box(.5f, .5f,  0.01f);
			mArtworkObject.setGeometry(boundingBox);
		}else{
			mArtworkObject.setGeometry(mQuad);
		}
		
		// The geometry must already be set, because keepArtworkAboveFloor reads the artwork box's
		// height.
		Vector newVec = keepArtworkAboveFloor(mArtworkOriginalPosition);
		mArtworkObject.setPosition(newVec);
        
        mArtworkObject.setVisible(true);
        mScene.getRootNode().addChildNode(mArtworkObject);
        
        // Set current baseline to green
        Material boxMaterial = ((Box) mBaselineObject.getGeometry()).getMaterials().get(0);
        // Changes the bar's existing first material in place, turning the bar green once the
        // artwork has been placed.
        boxMaterial.setDiffuseColor( Color.GREEN );
	}
	
	public void createQuadAndAssignToPhotoObject(SizeF imgSize, Bitmap srcBitmap){
		// Sizes arrive in inches, so 24 x 36 becomes 0.6096 m x 0.9144 m.
		float inMeters = .0254f; // 1 inch to meters
		float artWidth = imgSize.getWidth() * inMeters;
		float artHeight = imgSize.getHeight() * inMeters;
	
		
		Box quad = new Box(artWidth, artHeight,  0.01f);
		
		// Add image to our quad
		Texture diffuseTexture = new Texture(srcBitmap,
                Texture.Format.RGBA8, true, true);
		
		Material photoMaterial = new Material();
		photoMaterial.setDiffuseTexture(diffuseTexture);
		
		Material borderMaterial = new Material();
		borderMaterial.setBlendMode(Material.BlendMode.NONE);
		borderMaterial.setDiffuseColor(0xFFAAAAAA); // android.R.color.darker_gray

        // First face shows the image, the remaining faces use the border material
        quad.setMaterials( Arrays.asList(photoMaterial, borderMaterial, borderMaterial, borderMaterial, borderMaterial, borderMaterial) );
        
        // If the artwork already exists, the new quad is swapped in now; either way it is kept in
        // mQuad for the next createArtworkObject.
        if(mHasSetMarker){
        	mArtworkObject.setGeometry(quad);
        }
        
        mQuad = quad;
	}
	
	public void updateBaselinePosition(Vector theCamvec, Vector rotationVec, Vector forwardvec, TextView textView ){
		
		// creates normal vector pointing out of the floor
		Vector floorVec = new Vector(0, 1, 0);
		
		Vector intersection = new Vector();
		// Casts a ray from the camera along its forward vector against the horizontal plane
		// through the initial floor position. When the ray misses, for example while looking up,
		// hit is false and the bar is hidden.
		boolean hit = forwardvec.rayIntersectPlane(mInitialFloorPosition, floorVec, theCamvec, intersection);
		mBaselineObject.setVisible(hit);
		
		if( hit ){
			mBaselineObject.setPosition(intersection);
			
			Vector northVec = new Vector(0,0,-1);
			// These dot products reduce to -z, -x and x of the bar's position, so the branch below
			// depends on where the bar sits relative to the scene origin, not on the camera
			// heading.
			float facingNorth = (float) mBaselineObject.getPositionRealtime().dot(northVec);
		
			Vector westVec = new Vector(-1,0,0);
			float facingWest = (float) mBaselineObject.getPositionRealtime().dot(westVec);
		
			Vector eastVec = new Vector(1,0,0);
			float facingEast = (float) mBaselineObject.getPositionRealtime().dot(eastVec);
		
			float newYRotation = rotationVec.y;
		
			// At position (-1, 0, 2) with camera yaw 0.5, facingNorth is -2 and facingWest is 1,
			// so newYRotation becomes -0.5 + π ≈ 2.64. If x is above 0 instead, it becomes -0.5 -
			// π; otherwise the camera yaw is kept.
			if( facingNorth < 0 && facingWest > 0){
				// facing west 
				newYRotation = -rotationVec.y + (float) (Math.PI/2) + (float) (Math.PI/2);
			}else if( facingNorth < 0 && facingEast > 0){
				// facing east
				newYRotation = -rotationVec.y + -(float) (Math.PI/2) + -(float) (Math.PI/2);
			}
		
			// The readout is written only when a TextView is supplied; resetBaseline passes null.
			if(textView != null)
				textView.setText("CAMERA DEBUG: ROTATION: " + "\n"
								 + "X: " + rotationVec.x + "\n"
								 + "Y: " + rotationVec.y + "\n"
								 + "Z: " + rotationVec.z + "\n" 
								 + "NY: " + newYRotation + "\n"
								 + "Forward: " + "\n" 
								 + "X: " + forwardvec.x + "\n"
								 + "Y: " + forwardvec.y + "\n"
								 + "Z: " + forwardvec.z
			);
		
			// Only yaw is applied, which keeps the bar level on the floor.
			mBaselineObject.setRotation(new Vector( 0 ,newYRotation , 0));
		}
	}
	
	/**
	 * Returns the Euclidean length, so (3, 4, 0) gives 5.
	 */
	private float getLength(Vector target){
		float s = target.x*target.x + target.y*target.y+ target.z*target.z;
		s = (float) Math.sqrt(s);
		return s;
	}
	
	// Used for updating the position of our artwork with camera movement
	public void updateArtworkPosition(Vector theCamvec, Vector rotationVec, Vector forwardvec){
		// Casts the camera ray against the wall plane through the original artwork position; on a
		// miss the artwork is hidden but keeps its last position.
		Vector intersection = new Vector();
		boolean hit = forwardvec.rayIntersectPlane(mArtworkOriginalPosition, mWallVector, theCamvec, intersection);
		
		if(hit){
			Vector newVec = keepArtworkAboveFloor(intersection);
			mArtworkObject.setPosition(newVec);
		}
		mArtworkObject.setVisible(hit);
	}
	
	private Vector keepArtworkAboveFloor(Vector theVec){
		// Both casts rely on the artwork and bar geometries being Box instances, which holds for
		// each geometry this class assigns.
		Box theArtwork = (Box) mArtworkObject.getGeometry();
		Box theBaseLine = (Box) mBaselineObject.getGeometry();
		
		// The minimum y is the reference height plus half the artwork height and half the bar
		// height, which rests the artwork on top of a bar centered at that height. With a
		// reference y of -1.2, a 0.5 m box and a 0.03 m bar, the minimum is -0.935, so an input y
		// of -1.0 is lifted to -0.935 while x and z pass through.
		float addHeight = mArtworkOriginalPosition.y + (theArtwork.getHeight()/2) + (theBaseLine.getHeight()/2);
		if(theVec.y < addHeight){
			return new Vector(theVec.x, addHeight, theVec.z);
		}
		
		return theVec;
	}
	
	public void onPause(){
		// The handler and runnable exist only after setArtworkAsDraggable, hence the null checks;
		// removing the callbacks stops the 30 ms clamp loop.
		if(mKeepAboveFloorHandler != null && mKeepAboveFloorRunnable != null){
			Log.i("mArtworkObject", "removeCallback onPause" );
			mKeepAboveFloorHandler.removeCallbacks(mKeepAboveFloorRunnable);
		}
	}
	
	public void hideBaseline(){
		mBaselineObject.setVisible(false);
	}
	
	public void setArtworkAsDraggable(){
		
		// Full opacity replaces the 0.5 used while the artwork was being aimed.
		mArtworkObject.setOpacity(1f);
		
		mArtworkObject.setDragListener(new DragListener() {
			@Override
			public void onDrag(int source, Node node, Vector newPosition, Vector arg3) {
				
				// Every drag target is clamped, so the artwork cannot be pulled below the bar.
				Vector newVec = keepArtworkAboveFloor(newPosition);

				mArtworkObject.setPosition(newVec);
			}
		});
		
		// new Handler() binds to the calling thread's Looper, so this method must run on a thread
		// that has one, such as the UI thread.
		mKeepAboveFloorHandler = new Handler();
		mKeepAboveFloorRunnable = new Runnable() {
			@Override
			public void run() {
				Log.i("mArtworkObject", "running" );
				
				Vector currentVec = mArtworkObject.getPositionRealtime();
				
				// Keeps the artwork above the floor while it is held down; reposts itself until released
				Vector newVec = keepArtworkAboveFloor(currentVec);
				mArtworkObject.setPosition(newVec);
				
				// The runnable reposts itself every 30 ms until CLICK_UP or onPause removes it.
				mKeepAboveFloorHandler.postDelayed(this, 30);
			}
		};
		
		mArtworkObject.setClickListener( new ClickListener() {
			@Override
			public void onClick(int source, Node node, Vector vector) {
				Log.i("mArtworkObject", "onClick");
				Vector currentVec = mArtworkObject.getPositionRealtime();
				Vector newVec = keepArtworkAboveFloor(currentVec);
				mArtworkObject.setPosition(newVec);
				
			}

			@Override
			public void onClickState(int source, Node node, ClickState state, Vector location) {
				Log.i("mArtworkObject", "onClickState: " + state.name() );
				
				if( state == ClickState.CLICK_DOWN ){
					// Pressing starts the clamp loop after 30 ms, and releasing cancels any
					// pending run.
					mKeepAboveFloorHandler.postDelayed(mKeepAboveFloorRunnable, 30);
					
				}else if( state == ClickState.CLICK_UP ){
					Log.i("mArtworkObject", "removeCallback" );
					mKeepAboveFloorHandler.removeCallbacks(mKeepAboveFloorRunnable);
				}
				
			}
		});
		
		
		// Drags stay on the plane through the artwork's current position with the wall normal, so
		// createAndSetArtworkObject must have set mWallVector first.
		mArtworkObject.setDragType(Node.DragType.FIXED_TO_PLANE);
        mArtworkObject.setDragMaxDistance(25);
        mArtworkObject.setDragPlanePoint(mArtworkObject.getPositionRealtime());
        mArtworkObject.setDragPlaneNormal(mWallVector);
        
	}
	
}
