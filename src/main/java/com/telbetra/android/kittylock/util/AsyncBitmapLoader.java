package com.telbetra.android.kittylock.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Decodes a drawable of the given resources off the UI thread, sampled to the requested size, and
 * sets it on an ImageView when done.
 */
public class AsyncBitmapLoader {
	private final Resources resources;
	private final int reqWidth;
	private final int reqHeight;

	public AsyncBitmapLoader(Context context, Resources resources, int reqWidth, int reqHeight) {
		this.resources = resources;
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
	}

	public void loadBitmap(final int resId, final ImageView imageView) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return BitmapUtil.decodeSampledBitmapFromResource(resources, resId, reqWidth, reqHeight);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.execute();
	}
}
