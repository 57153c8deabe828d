package com.telbetra.android.kittylock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid cells of the store feed: the name under the image fetched from image_url off the UI
 * thread, f_pre_loading until it arrives. Each image is fetched once; a cell is found in the grid
 * by its image_url tag when the image comes.
 */
public class ThemePageAdapter extends ArrayAdapter<ThemePageInfo> {
	private final GridView gridView;
	private final HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();

	public ThemePageAdapter(Context context, int resource, ArrayList<ThemePageInfo> items, GridView gridView) {
		super(context, resource, R.id.txtImage, items);
		this.gridView = gridView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ArrayAdapter inflates the cell, or reuses convertView.
		View cell = super.getView(position, convertView, parent);
		final String url = getItem(position).getImage_url();
		TextView txtImage = (TextView) cell.findViewById(R.id.txtImage);
		txtImage.setText(getItem(position).getName());
		txtImage.setTag(url);
		setImage(txtImage, images.get(url));

		if (!images.containsKey(url)) {
			images.put(url, null);
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... params) {
					return new ThemePageLoader().loadImageFromUrl(url);
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					images.put(url, bitmap);
					TextView shown = (TextView) gridView.findViewWithTag(url);
					if (shown != null) {
						setImage(shown, bitmap);
					}
				}
			}.execute();
		}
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
