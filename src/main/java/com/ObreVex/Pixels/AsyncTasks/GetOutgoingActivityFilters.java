package com.ObreVex.Pixels.AsyncTasks;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.ViewProfileActivity;
import com.ObreVex.Pixels.model.aProfileListItem;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Fills the outgoing activity filter list of a profile, as GetIncomingActivityFilters does the
 * incoming one.
 */
public class GetOutgoingActivityFilters extends GetIncomingActivityFilters{

	public GetOutgoingActivityFilters(ArrayList<aProfileListItem> filterList, ViewProfileActivity context, CountDownLatch latch){
		super(filterList, context, latch);
	}

	@Override
	protected String getFilterUrl(){
		return URLHelper.getPixelsOutoingActivityFilterUrl();
	}
}
