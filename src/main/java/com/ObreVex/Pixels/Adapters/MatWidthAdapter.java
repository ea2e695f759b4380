/*
 * Lists mat widths in a popup, one row per Double, labelled in inches to one decimal place. Rows
 * reuse their TextView through a ViewHolder kept in the view tag.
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

import java.util.ArrayList;

public class MatWidthAdapter extends BaseAdapter {
	
	/**
	 * Static, so all instances share it, and the last constructor call sets it.
	 */
	private static LayoutInflater inflater = null; 
	private ArrayList<Double> matWidth;
	private ViewHolder holder;
	private Activity activity;

	public MatWidthAdapter(Activity activity, ArrayList<Double> matWidth)
	{
		this.activity = activity;
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.matWidth = matWidth;
	}
	
	@Override
	public int getCount() {
		if(matWidth != null)
		{
			return matWidth.size();
		}
		else
		{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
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
        
        
        // A width of 2 becomes 2.0" and 1.75 becomes 1.8", since the formatter rounds half up; the
        // decimal separator follows the default locale.
        String option = String.format("%.1f", matWidth.get(position)) + "\"";
        holder.option.setText(option);
        
		return vi;
	}
	

}
