/*
 * Lists the available print mediums in a popup, one row per aMediumOption showing its mediumName.
 * Rows reuse their TextView through a ViewHolder kept in the view tag.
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
import com.ObreVex.Pixels.model.aMediumOption;

import java.util.ArrayList;

public class MediumOptionAdapter extends BaseAdapter {
	
	/**
	 * Static, so every instance shares it, and each construction replaces it.
	 */
	private static LayoutInflater inflater = null; 
	private ArrayList<aMediumOption> medium_;
	private Activity act;
	/**
	 * A single holder per adapter, reassigned on each getView, so it only ever points at the row
	 * just bound.
	 */
	private ViewHolder holder;

	public MediumOptionAdapter(Activity activity, ArrayList<aMediumOption> medium)
	{
		this.act = activity;
		inflater = (LayoutInflater) this.act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.medium_ = medium;
	}
	
	@Override
	public int getCount() {
		if(medium_ != null)
		{
			return medium_.size();
		}
		else
		{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every row, and getItemId returns 0, so a selection is read from the
		// medium list by position.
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
        
        holder.option.setText(medium_.get(position).mediumName);
        
		return vi;
	}
}
