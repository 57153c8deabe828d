/*
 * Builds the list of installed theme activities on a background thread and feeds it to a
 * ThemeAdapter. Before execute, the caller sets activity and contentAdapter, plus
 * activePackageName if one theme should be flagged as active. getListTheme queries the
 * PackageManager and sorts the results by display label. For each matching package it loads the
 * ic_preview drawable and app_name string from that package's own resources. onPostExecute appends
 * the entries to the adapter in that order and dismisses the dialog. A theme lacking either
 * resource is skipped without failing the whole list.
 */
package com.telbetra.android.kittylock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the installed lock screen themes. These are activities that answer ACTION_MAIN with
 * category "com.telbetra.android.LOCKSCREEN" in packages whose name starts with QUERY_PACKAGE_NAME.
 */
public class ThemeLoader extends AsyncTask<String, String, String> {
    private static final boolean LOG_DEBUG = false;
    private static final String LOG_TAG = "ThemeLoader";
    private static final String QUERY_PACKAGE_NAME = "com.telbetra.android.kittylock";

    public Activity activity;
    /**
     * Left null if getListTheme fails before creating it. Otherwise it holds one entry per theme
     * whose preview and name both resolved.
     */
    public ArrayList<ThemeInfo> contentList;
    public ThemeAdapter contentAdapter;
    /**
     * Package name of the theme in use; the entry with the same package gets its active flag set.
     * When null, no entry is flagged.
     */
    public String activePackageName;
    private ProgressDialog m_ProgressDialog;

    public ThemeLoader() {

    }

    @Override
    protected String doInBackground(String... params) {
        getListTheme();

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        m_ProgressDialog = ProgressDialog.show(activity, null, "Loading, Please wait...", true);

    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (contentList != null) {
            if (contentList.size() > 0) {
                contentAdapter.notifyDataSetChanged();

                // Entries are appended in the label order from getListTheme, with no random first
                // item.
                for (int i = 0; i < contentList.size(); i++) {
                    contentAdapter.add(contentList.get(i));
                }
            }
        }

        // This call runs even when contentList is null or empty, so contentAdapter must be set in
        // every case.
        contentAdapter.notifyDataSetChanged();

        //Dismiss
        try {
            // The dialog is dismissed only after the adapter has been filled.
            m_ProgressDialog.dismiss();
            m_ProgressDialog = null;
        } catch (Exception e) {}

    }
    
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    private void getListTheme() {
 
        // Any other failure stops the scan. Entries added so far stay in contentList, and
        // contentList stays null if the query failed before it was created.
        try {
            PackageManager packageManager = activity.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory("com.telbetra.android.LOCKSCREEN");
            
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(mainIntent, 0);
            // Sorted by the label shown for each activity, not by package name.
            Collections.sort(resolveInfos,new ResolveInfo.DisplayNameComparator(packageManager));
            
            contentList = new ArrayList<ThemeInfo>();
            for (ResolveInfo info : resolveInfos) {
                String packageName = info.activityInfo.packageName;
                String className = info.activityInfo.name;
                
                // This is a plain prefix test, so any package name beginning with these characters
                // passes, not only subpackages separated by a dot.
                if (packageName.startsWith(QUERY_PACKAGE_NAME)) {
                    try {
                        ComponentName componentName   = new ComponentName(packageName, className);
                        ActivityInfo activityInfo     = packageManager.getActivityInfo(componentName, 0);
                        Resources resources           = packageManager.getResourcesForApplication(activityInfo.applicationInfo);
                        // getIdentifier returns 0 for a missing name, so getDrawable or getString
                        // then throws Resources.NotFoundException. The catch below skips that
                        // theme.
                        int resId     = resources.getIdentifier("ic_preview", "drawable", packageName);
                        Drawable image = resources.getDrawable(resId);
                        resId         = resources.getIdentifier("app_name", "string", packageName);
                        String appName= resources.getString(resId);

                        ThemeInfo themeInfo = new ThemeInfo();
                        // Stored relative to the package. For example,
                        // "com.telbetra.android.kittylock.cat.Main" in package
                        // "com.telbetra.android.kittylock.cat" becomes "Main".
                        themeInfo.setClassName(className.replace(packageName + ".", ""));
                        themeInfo.setPackageName(packageName);
                        themeInfo.setImage(image);
                        themeInfo.setAppName(appName);
                        
                        if ((activePackageName != null) && activePackageName.equals(packageName)) {
                            themeInfo.setActive(true);
                        }
                        
                        contentList.add(themeInfo);
                    } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {}
                }
            }
        } catch (Exception e) {}
    }
}
