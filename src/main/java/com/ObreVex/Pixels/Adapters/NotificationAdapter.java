/*
 * Binds a list of notifications to rows showing the message and its age in words, such as "5
 * minutes ago". A null entry in the list marks a placeholder, and a newly inflated placeholder row
 * uses the empty_notification_item layout with no text bound. Timestamps are strings of seconds
 * since the Unix epoch, compared against the device clock on each bind.
 */
package com.ObreVex.Pixels.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.model.aNotification;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {

	/**
	 * Static, so it is shared by all instances and replaced by each constructor.
	 */
	private static LayoutInflater inflater = null;
	Activity aContext;
	ArrayList<aNotification> notificationList;

	
	private ViewHolder holder;
	
	public NotificationAdapter (Activity aContext, ArrayList<aNotification> notificationList)
	{
		this.aContext = aContext;
		this.notificationList = notificationList;
		inflater = (LayoutInflater)aContext.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}
	
	@Override
	public int getCount() {
		if (notificationList!=null)
			return notificationList.size();
		else return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		boolean isPlaceholder = false;
		// A null entry, not a flag on the model, is what marks a placeholder row.
		if (notificationList.get(position) == null)
		{
			isPlaceholder = true;
		}
		else 
		{
			isPlaceholder = false;
		}

		// The layout is chosen only when a new row is inflated; for a placeholder the holder's
		// text views stay null because the empty layout is never searched.
		if (convertView == null) {
			holder = new ViewHolder();
			if (!isPlaceholder)
			{
				convertView = inflater.inflate(R.layout.a_notification, parent, false);
				holder.content = (TextView)convertView.findViewById(R.id.notification_content);
				holder.timestamp = (TextView)convertView.findViewById(R.id.notification_time);
			}
			else
			{
				convertView = inflater.inflate(R.layout.empty_notification_item, parent, false);
			}
			convertView.setTag(holder);

		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (!isPlaceholder)
		{
			// Integer.parseInt throws NumberFormatException if the timestamp is not numeric.
			// Multiplying milliseconds by 0.001 gives seconds, and the int cast truncates them.
			int notificationSeconds = Integer.parseInt(notificationList.get(position).timestamp);
			int currentSeconds = (int) (System.currentTimeMillis() * 0.001);
			int differenceSeconds = currentSeconds - notificationSeconds;

			// Each bucket floors the difference: 59 gives "a moment ago", 125 gives "2 minutes
			// ago", 7200 gives "2 hours ago", 90000 gives "1 days ago". A timestamp in the future
			// gives a negative difference and falls into the first bucket.
			if(differenceSeconds < 60)
			{
				holder.timestamp.setText("a moment ago");
			}
			else if(differenceSeconds < 3600)
			{
				int flooredMinutes = differenceSeconds / 60;
				holder.timestamp.setText(flooredMinutes + " minutes ago");
			}
			else if(differenceSeconds < 86400)
			{
				int flooredHours = differenceSeconds / 3600;
				holder.timestamp.setText(flooredHours + " hours ago");
			}
			else 
			{
				int flooredDays = differenceSeconds / 86400;
				holder.timestamp.setText(flooredDays + " days ago");
			}
			holder.content.setText(notificationList.get(position).message);
		}

		
		return convertView;
	}
	
	
	
	/**
	 * Holds the two text views of an a_notification row.
	 */
	class ViewHolder
	{
		TextView content;
		TextView timestamp;
	}
}
