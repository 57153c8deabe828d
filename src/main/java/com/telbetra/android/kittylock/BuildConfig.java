package com.telbetra.android.kittylock;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean(null);
}
