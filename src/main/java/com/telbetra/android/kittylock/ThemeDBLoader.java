/*
 * Shows the theme list cached in the local "themes" table, read on a background thread without any
 * network access. Before execute, the caller sets the public activity and contentAdapter fields.
 * onPreExecute uses activity to show the progress dialog, and doInBackground reads every row into
 * contentList through getListThemes. onPostExecute then runs on the UI thread, dismisses the
 * dialog and copies contentList into the adapter with one randomly chosen item placed first.
 * ThemePageLoader fills this table with ids 1..n in feed order, so the "id DESC" sort here returns
 * the feed reversed.
 */
package com.telbetra.android.kittylock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.telbetra.android.kittylock.db.FeedThemesDbHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ThemeDBLoader extends AsyncTask<String, String, String> {
    private static final boolean LOG_DEBUG = false;
    private static final String LOG_TAG = "ThemeDBLoader";

    /**
     * Must be set before execute: it is the dialog's context and supplies the application context
     * for the database helper.
     */
    public Activity activity;
    /**
     * Written on the worker thread and read in onPostExecute. It is null when the query failed and
     * empty when the table has no rows.
     */
    public ArrayList<ThemeDBInfo> contentList;
    public ThemeDBAdapter contentAdapter;
    private ProgressDialog m_ProgressDialog;

    public ThemeDBLoader() {

    }

    @Override
    protected String doInBackground(String... params) {
        contentList = getListThemes();

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Runs on the UI thread before doInBackground, so activity has to be set by then.
        m_ProgressDialog = ProgressDialog.show(activity, null, "Loading, Please wait...", true);

    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        //Dismiss
        try {
            // Any exception from dismiss is swallowed, so the list below is still filled.
            m_ProgressDialog.dismiss();
            m_ProgressDialog = null;
        } catch (Exception e) {}

        if (contentList != null) {
            if (contentList.size() > 0) {
                contentAdapter.notifyDataSetChanged();

                int min = 0;
                int max = 0;
                int idx = 0;
                int size = contentList.size();
                // Each item is added exactly once, with the one at idx first. For example, with
                // size 4 and idx 2 the adapter receives items 2, 0, 1, 3.
                for (int i = 0; i < size; i++) {
                    if (i == 0) {
                        min = 0;
                        max = size - 1;
                        Random r = new Random();
                        // nextInt(max - min + 1) + min yields 0..size-1 inclusive. With size 1
                        // this is nextInt(1), which is always 0.
                        idx = r.nextInt(max - min + 1) + min;
                        contentAdapter.add(contentList.get(idx));
                    }

                    if (idx != i) {
                        contentAdapter.add(contentList.get(i));
                    }
                }
            }

            contentAdapter.notifyDataSetChanged();
        }

    }
    
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Reads every row of "themes" into new ThemeDBInfo objects, setting name, image and url but no
     * id. The result is an empty list for an empty table and null on any failure.
     */
    private ArrayList<ThemeDBInfo> getListThemes() {
        ArrayList<ThemeDBInfo> itemList = null;
        
        FeedThemesDbHelper mDbHelper = null;
        SQLiteDatabase dbMgr = null;
        
        Cursor cursor = null;
        
        try {
            mDbHelper = new FeedThemesDbHelper(activity.getApplicationContext());
            dbMgr = mDbHelper.getReadableDatabase();
            
            //Query
            String[] projection = {
                    "id", "name", "image", "url"
            };
            String sortOrder = "id DESC";
            // No selection or grouping, so every row is returned, highest id first.
            cursor = dbMgr.query("themes", projection,   // The columns to return
                    null,                                // The columns for the WHERE clause
                    null,                                // The values for the WHERE clause
                    null,                                // don't group the rows
                    null,                                // don't filter by row groups
                    sortOrder                            // The sort order
            );
            
            if (cursor != null) {
                itemList = new ArrayList<ThemeDBInfo>();
                
                while (cursor.moveToNext()) {
                    ThemeDBInfo item = new ThemeDBInfo();
                    
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    byte[] imgByte = cursor.getBlob(cursor.getColumnIndexOrThrow("image"));
                    Bitmap image = null;
                    // A row stored without an image has a null blob, which leaves the Bitmap null.
                    if (imgByte != null) {
                        image = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
                    }
                    String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                    
                    item.setName(name);
                    item.setImage(image);
                    item.setUrl(url);
                    
                    itemList.add(item);
                }
            }
        }
        catch (Exception e) {
            // Any failure, including a missing column reported by getColumnIndexOrThrow, discards
            // the rows read so far. The finally block still runs.
            return null;
        }
        finally {
            // Resources are closed in reverse order of opening: cursor, then database, then
            // helper.
            if (cursor != null) {
                cursor.close();
            }
            
            if (dbMgr != null) {
                dbMgr.close();
            }
            
            if (mDbHelper != null) {
                mDbHelper.close();
            }
        }
        
        return itemList;
    }
    
    /**
     * Returns the raw response body stream, or null on any failure, including bad URI syntax. The
     * caller owns the returned stream.
     */
    public InputStream getUrlData(String url) {
        InputStream inpt = null;
        try {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpGet method = new HttpGet(new URI(url));
            HttpResponse res = client.execute(method);
            inpt = res.getEntity().getContent();
        } catch (Exception e) {}

        return inpt;
    }

    /**
     * Buffers the whole response in memory before decoding. Only IOException is caught here, so
     * other exceptions, such as one thrown by HttpGet for a malformed url, reach the caller.
     */
    public Bitmap loadImageFromUrl(String url) {
        Bitmap image = null;
        try {
            HttpGet httpRequest = new HttpGet(url);
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httpRequest);
            HttpEntity entity = response.getEntity();
            BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
            image = BitmapFactory.decodeStream(bufferedHttpEntity.getContent());
        } catch (IOException e) {}

        return image;
    }

    /**
     * PNG is lossless, so the quality argument 0 has no effect on the output. The bitmap must be
     * non-null.
     */
    public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
        return outputStream.toByteArray();
    }
}
