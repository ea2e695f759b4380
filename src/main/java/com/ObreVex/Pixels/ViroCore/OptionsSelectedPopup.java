package com.ObreVex.Pixels.ViroCore;

import Utils.CustomBubblePopupWindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.Ixrizo.R;

/**
 * A bubble popup that lists items from a supplied adapter. A tap dismisses the popup and then
 * forwards the click to the caller's listener.
 */
public class OptionsSelectedPopup extends CustomBubblePopupWindow {
	
	private ListView currentLV;
	private View rootView;
	
	public OptionsSelectedPopup(View anchor,BaseAdapter adp,final AdapterView.OnItemClickListener onItemClickListener) {
		super(anchor,false,0,false,0,false);
		// setAdapter relies on rootView, which onCreate inflates, so onCreate must already have
		// run when this line is reached.
		setAdapter(adp,onItemClickListener);
	}

	
	@SuppressLint("InflateParams") protected void onCreate() {
		LayoutInflater inflater = (LayoutInflater)anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	       
		rootView = inflater.inflate(com.Ixrizo.R.layout.size_popup_layout, null);
        
		setContentView(rootView);
	}

	private void setAdapter(BaseAdapter adp , final AdapterView.OnItemClickListener onItemClickListener) {
		currentLV = (ListView) rootView.findViewById(com.Ixrizo.R.id.size_listview);
		
		currentLV.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			
			public void onItemClick(AdapterView<?> parentView, View childView,int position, long id) {
                // Dismisses before forwarding, so the caller's handler runs with the popup already
                // closed.
                dismiss();
				onItemClickListener.onItemClick(parentView,childView,position,id);
			}
		});
		
		currentLV.setAdapter(adp); 
	}
	
	
	public ListView getCurrentLV() {
		return currentLV;
	}

	
}
