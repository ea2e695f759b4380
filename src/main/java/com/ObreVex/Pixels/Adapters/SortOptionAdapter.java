/*
 * Lists sort choices as single text rows that show each option's sortName, reusing recycled rows
 * through a ViewHolder kept in the view's tag.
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
import com.ObreVex.Pixels.model.aSortOption;

import java.util.ArrayList;

public class SortOptionAdapter extends BaseAdapter
{
	
	private Activity act;
	private static LayoutInflater inflater = null;
	private ArrayList<aSortOption> sort_;
	
	public SortOptionAdapter(Activity activity, ArrayList<aSortOption> sort)
	{
		act = activity;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sort_ = sort;
	}
	@Override
	public int getCount()
        {
		if(sort_ != null)
		{
			return sort_.size();
		}
		else
		{
			return 0;      
		}
	}

	@Override
	public Object getItem(int position)
        {
		// getItem and getItemId return no data, so a click handler must look the option up in its
		// own list by position.
		return null;
	}

	@Override
	public long getItemId(int position)
        {
		return 0;
	}
	
	class ViewHolder
	{
		public TextView option;
	}
	
	/**
	 * A single holder field is reassigned on every call and is valid only inside getView.
	 */
	private ViewHolder holder;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
        {
		if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.a_popup_option, parent, false);
            holder.option = (TextView) convertView.findViewById(R.id.text_show);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.option.setText(sort_.get(position).sortName);
        return convertView;
	}
}
