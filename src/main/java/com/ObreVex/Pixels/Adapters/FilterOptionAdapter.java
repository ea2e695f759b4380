/*
 * Supplies tag-type filter options to a list-style widget, showing each option's tagName in the
 * a_popup_option layout. Rows are recycled through a view holder kept in each row's tag, and the
 * row count follows the list given to the constructor.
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
import com.ObreVex.Pixels.model.aTagType;

import java.util.ArrayList;

public class FilterOptionAdapter extends BaseAdapter { 

	/**
	 * Held per instance; the constructor sets it to an inflater from this adapter's own
	 * activity.
	 */
	private LayoutInflater inflater = null;
	private ArrayList<aTagType> tagtype_;
	private Activity act;
	
	class ViewHolder {

	  	TextView option;
	}
	
	/**
	 * Scratch reference that is reassigned on every getView call, so it carries nothing from one
	 * row to the next.
	 */
	private ViewHolder holder;
	
	public FilterOptionAdapter(Activity a, ArrayList<aTagType> tagtype) {
        
		act = a;
        inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tagtype_ = tagtype;
    }
	
	
	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is then never asked for a position.
		if(tagtype_  != null){
			return tagtype_.size();
		}
		return 0;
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
		
		View vi=convertView;
		
        if(convertView==null){

        	holder = new ViewHolder();
        	
        	
            vi = inflater.inflate(R.layout.a_popup_option, parent, false);
  
            holder.option = (TextView)vi.findViewById(R.id.text_show);
            vi.setTag(holder);

        }
        
        else {
            // A recycled row already holds its holder in its tag, so the text view is not looked
            // up by id again.
            holder = (ViewHolder)vi.getTag();
        }
        
        // Reads the tag type at this position directly from the list, so the list must not change
        // size while the widget is showing it.
        holder.option.setText(tagtype_.get(position).tagName);

        
        return vi;
	}
	
}
