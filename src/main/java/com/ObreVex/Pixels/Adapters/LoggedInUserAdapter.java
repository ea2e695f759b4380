/*
 * Lists the account menu choices in a popup, one left-aligned text row per string, reusing each
 * row's TextView through a ViewHolder kept in the view tag. On phones it also reads the display
 * size and the current orientation.
 */
package com.ObreVex.Pixels.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.BaseActivity;

import java.util.ArrayList;

public class LoggedInUserAdapter extends BaseAdapter {
	
	/**
	 * Static and shared by all instances; each constructor call replaces it.
	 */
	private static LayoutInflater inflater = null; 
	private ArrayList<String> loginchoice_;
	private Activity act;
	/**
	 * One holder field for the whole adapter, reassigned on every getView call, so it only ever
	 * refers to the row being bound.
	 */
	private ViewHolder holder;

	public LoggedInUserAdapter(Activity activity, ArrayList<String> loginchoice)
	{
		this.act = activity;
		this.loginchoice_ = loginchoice;
		inflater = (LayoutInflater) this.act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		if(loginchoice_ != null)
		{
			return loginchoice_.size();
		}
		else
		{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every row, and getItemId returns 0, so the chosen string has to be read
		// from the list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	class ViewHolder
	{
		TextView option;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
        if(convertView==null)
        {
        	holder = new ViewHolder();
            vi = inflater.inflate(R.layout.a_popup_option_user, parent, false);
            holder.option = (TextView) vi.findViewById(R.id.text_show);
            vi.setTag(holder);
        }
        else
        {
        	holder = (ViewHolder) vi.getTag();
        }
        
        int orientation;
        int width = 0;
        
        // Align the options to the left
    	holder.option.setGravity(Gravity.LEFT);
    	
    	
    	// Gravity and text are both set on every bind, not only at inflation, so recycled rows are
    	// left-aligned and relabelled too.
    	holder.option.setText(loginchoice_.get(position));
        
        // BaseActivity.getIsTablet decides this branch; on tablets the display is never queried.
        if(!BaseActivity.getIsTablet())
        {

	        	Display display = act.getWindowManager().getDefaultDisplay();
				Point outsize = new Point();  
				display.getSize(outsize);
				
				orientation = act.getResources().getConfiguration().orientation;
				
				// Portrait takes the display height and every other orientation takes the width.
				if(orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					width = outsize.y;
				}
				else
				{
					width = outsize.x;
				}
				
	        	int num = loginchoice_.size();
		}
    	
    	
		return vi;
	}
	
}
