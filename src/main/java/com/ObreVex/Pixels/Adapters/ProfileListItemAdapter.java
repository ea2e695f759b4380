/*
 * Shows profile menu entries as rows of a name and an arrow; the arrow and a bold name mark the
 * entry whose isChecked is set.
 */
package com.ObreVex.Pixels.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.model.aProfileListItem;

import java.util.ArrayList;

public class ProfileListItemAdapter extends BaseAdapter{
	
	private Activity act;
	private static LayoutInflater inflater = null;
	private ArrayList<aProfileListItem> ProfileListItems;
	
	public ProfileListItemAdapter(Activity activity, ArrayList<aProfileListItem> list)
	{
		act = activity;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ProfileListItems = list;
	}
	@Override
	public int getCount()
        {
		if(ProfileListItems != null)
		{
			return ProfileListItems.size();
		}
		else
		{
			return 0;      
		}
	}

	@Override
	public Object getItem(int position)
        {
		// getItem and getItemId carry no data; callers use getListItem to reach the model at a
		// position.
		return null;
	}

	@Override
	public long getItemId(int position)
        {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
        {
		// Inflated fresh each time, so an unchecked row starts with the layout's default typeface
		// and needs no reset.
		View vi = inflater.inflate(R.layout.profile_listitem, parent, false);
        TextView name = (TextView) vi.findViewById(R.id.item_name);
        name.setText(ProfileListItems.get(position).itemName);
        ImageView arrow = (ImageView) vi.findViewById(R.id.item_arrow);
        if(ProfileListItems.get(position).isChecked)
        {
        	arrow.setVisibility(View.VISIBLE);
        	name.setTypeface(Typeface.DEFAULT_BOLD);
        }
        else
        {
        	arrow.setVisibility(View.INVISIBLE);
        }
        return vi;
	}
	public aProfileListItem getListItem(int pos)
	{
		return ProfileListItems.get(pos);
	}
}
