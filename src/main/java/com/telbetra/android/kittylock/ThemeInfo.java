/*
 * Holds one installed theme as a plain bean: its component's class and package names, a preview
 * drawable, a display name and whether it is the active theme. ThemeAdapter reads the name, image
 * and active flag to draw one grid cell.
 */
package com.telbetra.android.kittylock;

import android.graphics.drawable.Drawable;

/**
 * One installed theme, as ThemeLoader finds it: className is relative to packageName.
 */
public class ThemeInfo {
	private String className;
	private String packageName;
	private Drawable image;
	private String appName;
	/**
	 * True for the theme in use; ThemeAdapter frames that cell with bg_border.
	 */
	private boolean active;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public Drawable getImage() {
		return image;
	}

	public void setImage(Drawable image) {
		this.image = image;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
