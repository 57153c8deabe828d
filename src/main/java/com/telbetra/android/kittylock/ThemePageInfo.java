/*
 * Holds one store feed entry as a plain bean. The name and content_url pass to the grid and the
 * market, and image is the decoded picture once one is set.
 */
package com.telbetra.android.kittylock;

import android.graphics.Bitmap;

/**
 * One <theme> entry of the store feed; content_url is the theme's store package id.
 */
public class ThemePageInfo {
	private String name;
	private String image_url;
	private String content_url;
	/**
	 * Null until an image is set; ThemePageAdapter.setImage shows f_pre_loading for null.
	 */
	private Bitmap image;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getContent_url() {
		return content_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
}
