package com.telbetra.android.kittylock;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid cells of the cached store themes: the name under the stored image, or under
 * f_pre_loading where no image was stored.
 */
public class ThemeDBAdapter extends ArrayAdapter<ThemeDBInfo> {

	public ThemeDBAdapter(Context context, int resource, ArrayList<ThemeDBInfo> items, GridView gridView) {
		super(context, resource, R.id.txtImage, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ArrayAdapter inflates the cell, or reuses convertView.
		View cell = super.getView(position, convertView, parent);
		ThemeDBInfo theme = getItem(position);
		TextView txtImage = (TextView) cell.findViewById(R.id.txtImage);
		txtImage.setText(theme.getName());
		ThemePageAdapter.setImage(txtImage, theme.getImage());
		return cell;
	}
}
