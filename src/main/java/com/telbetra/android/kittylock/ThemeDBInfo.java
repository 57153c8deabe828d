package com.telbetra.android.kittylock;

import android.graphics.Bitmap;

/**
 * One cached row of the "themes" table; url is the theme's store package id.
 */
public class ThemeDBInfo {
	private String name;
	private Bitmap image;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
