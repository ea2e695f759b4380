package com.ObreVex.Pixels.Controller;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's Volley request queue. The queue is made on first use from the application
 * context that the start screen stores in BaseController.appContext, and is shared by every
 * controller.
 */
public class VolleyController extends BaseController {

	private static RequestQueue mRequestQueue;

	public VolleyController()
	{
		super();
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(appContext);
		}
		return mRequestQueue;
	}

	/**
	 * The tag lets a caller cancel its requests later through getRequestQueue().cancelAll(tag).
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(tag);
		getRequestQueue().add(req);
	}
}
