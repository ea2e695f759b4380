/*
 * Lists print sizes in a popup, one row per aImageSize, each showing width and height in inches to
 * one decimal place. Rows reuse their TextView through a ViewHolder kept in the view tag.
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
import com.ObreVex.Pixels.model.aImageSize;

import java.util.ArrayList;

public class ImageSizeAdapter extends BaseAdapter {
	
	/**
	 * Static, so every instance shares it, and the adapter constructed most recently sets it.
	 */
	private static LayoutInflater inflater = null; 
	private ArrayList<aImageSize> size;
	private ViewHolder holder;
	private Activity activity;

	public ImageSizeAdapter(Activity activity, ArrayList<aImageSize> size)
	{
		this.activity = activity;
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.size = size;
	}
	
	@Override
	public int getCount() {
		if(size != null)
		{
			return size.size();
		}
		else
		{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every row, so a chosen size has to be looked up in the list by
		// position.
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
            vi = inflater.inflate(R.layout.a_popup_option, parent, false);
            holder.option = (TextView) vi.findViewById(R.id.text_show);
            vi.setTag(holder);
        }
        else
        {
        	holder = (ViewHolder) vi.getTag();
        }
        
        
        // For width 8 and height 10 the label reads 8.0" x 10.0"; String.format uses the default
        // locale, so some devices show a comma as the decimal separator.
        String option = String.format("%.1f", size.get(position).width) + "\" x " + String.format("%.1f", size.get(position).height) + "\"";
        holder.option.setText(option);
        
		return vi;
	}
	

}
