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

/**
 * Shows one text row per product type in the a_popup_option layout. Each row's tag is its product
 * type string, which the click handlers read back to switch product.
 */
public class ProductsAdapter extends BaseAdapter {

	private static LayoutInflater inflater = null;
	private ArrayList<String> products;
	private Activity activity;

	public ProductsAdapter(Activity activity, ArrayList<String> products)
	{
		this.activity = activity;
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.products = products;
	}

	@Override
	public int getCount() {
		if(products != null)
		{
			return products.size();
		}
		else
		{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The row's tag is taken by the product type, so the text view is looked up on every call
	 * instead of being kept in a holder.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if(convertView == null)
		{
			vi = inflater.inflate(R.layout.a_popup_option, parent, false);
		}
		TextView option = (TextView) vi.findViewById(R.id.text_show);

		String productType = products.get(position);
		option.setText(getProductName(productType));
		vi.setTag(productType);

		return vi;
	}

	/**
	 * The names the option buttons show; an unknown type is shown as it is.
	 */
	private static String getProductName(String productType)
	{
		if (productType.equalsIgnoreCase("canvasprint"))
			return "Canvas Print";
		else if (productType.equalsIgnoreCase("framedprint"))
			return "Framed Print";
		else if (productType.equalsIgnoreCase("artprint"))
			return "Art Print";
		else if (productType.equalsIgnoreCase("acrylicprint"))
			return "Acrylic Print";
		else if (productType.equalsIgnoreCase("greetingcard"))
			return "Greeting Card";
		return productType;
	}
}
