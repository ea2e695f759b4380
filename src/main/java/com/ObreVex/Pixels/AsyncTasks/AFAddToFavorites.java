package com.ObreVex.Pixels.AsyncTasks;

import android.app.Activity;

/**
 * Sends a favorite or unfavorite for the image of one activity row, as AFAddToLikes does a like.
 */
public class AFAddToFavorites extends AFAddToLikes {

	public AFAddToFavorites(Activity contextA, int PositionA, String TargetImageIdA) {
		super(contextA, PositionA, TargetImageIdA, false);
	}
}
