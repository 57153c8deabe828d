package com.telbetra.android.kittylock;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid cells of the installed themes: the theme's app_name under its ic_preview, the active one
 * framed with bg_border.
 */
public class ThemeAdapter extends ArrayAdapter<ThemeInfo> {

	public ThemeAdapter(Context context, int resource, ArrayList<ThemeInfo> items) {
		super(context, resource, R.id.txtImage, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ArrayAdapter inflates the cell, or reuses convertView.
		View cell = super.getView(position, convertView, parent);
		ThemeInfo theme = getItem(position);
		TextView txtImage = (TextView) cell.findViewById(R.id.txtImage);
		txtImage.setText(theme.getAppName());
		txtImage.setCompoundDrawablesWithIntrinsicBounds(null, theme.getImage(), null, null);
		txtImage.setBackgroundResource(theme.isActive() ? R.drawable.bg_border : 0);
		return cell;
	}
}
