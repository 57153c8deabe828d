package com.telbetra.android.kittylock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid cells of the store feed: the name under the image that ThemePageLoader fetched, or under
 * f_pre_loading where none could be fetched.
 */
public class ThemePageAdapter extends ArrayAdapter<ThemePageInfo> {

	public ThemePageAdapter(Context context, int resource, ArrayList<ThemePageInfo> items, GridView gridView) {
		super(context, resource, R.id.txtImage, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ArrayAdapter inflates the cell, or reuses convertView.
		View cell = super.getView(position, convertView, parent);
		ThemePageInfo theme = getItem(position);
		TextView txtImage = (TextView) cell.findViewById(R.id.txtImage);
		txtImage.setText(theme.getName());
		setImage(txtImage, theme.getImage());
		return cell;
	}

	/**
	 * Shows the image above the cell's name, or f_pre_loading while there is none.
	 */
	static void setImage(TextView txtImage, Bitmap image) {
		if (image != null) {
			txtImage.setCompoundDrawablesWithIntrinsicBounds(null,
					new BitmapDrawable(txtImage.getResources(), image), null, null);
		} else {
			txtImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.f_pre_loading, 0, 0);
		}
	}
}
