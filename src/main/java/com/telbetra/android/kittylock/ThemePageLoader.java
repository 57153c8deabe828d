/*
 * Downloads a theme feed as XML, fetches each theme's preview image, shows the themes and replaces
 * the local "themes" cache with them. The caller sets activity and contentAdapter and passes the
 * feed URL as the first execute argument. On the worker thread, doInBackground parses the feed
 * with getFeedByXml, then downloads every image_url in turn. onPostExecute dismisses the dialog
 * and, inside one transaction, clears the table. It then adds items to the adapter with a random
 * one first, and inserts each item with id = feed position + 1 and its image as PNG bytes.
 * ThemeDBLoader reads those rows back later.
 */
package com.telbetra.android.kittylock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.telbetra.android.kittylock.db.FeedThemesDbHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ThemePageLoader extends AsyncTask<String, String, String> {
    private static final boolean LOG_DEBUG = false;
    private static final String LOG_TAG = "ThemePageLoader";

    public Activity activity;
    /**
     * Null when the feed could not be fetched or parsed; in that case onPostExecute leaves both
     * the adapter and the table untouched.
     */
    public ArrayList<ThemePageInfo> contentList;
    public ThemePageAdapter contentAdapter;
    private ProgressDialog m_ProgressDialog;

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the feed URL, so executing with no argument throws
        // ArrayIndexOutOfBoundsException here.
        contentList = getFeedByXml(params[0]);
        if (contentList != null) {
            for (ThemePageInfo item : contentList) {
                // Images are fetched one request at a time, so the worker's run time grows with
                // the number of feed items.
                item.setImage(loadImageFromUrl(item.getImage_url()));
            }
        }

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
        FeedThemesDbHelper mDbHelper = null;
        SQLiteDatabase dbMgr = null;
        
        super.onPostExecute(result);

        //Dismiss
        try {
            m_ProgressDialog.dismiss();
            m_ProgressDialog = null;
        } catch (Exception e) {}

        if (contentList != null) {
            try {
                //Insert
                mDbHelper = new FeedThemesDbHelper(activity.getApplicationContext());
                dbMgr = mDbHelper.getWritableDatabase();
                // The delete and all inserts commit together. If anything throws,
                // setTransactionSuccessful is skipped and endTransaction rolls back, keeping the
                // previous rows. Items already added to the adapter stay.
                dbMgr.beginTransaction();

                //Delete
                dbMgr.execSQL("delete from themes");

                // An empty feed still clears the table and commits, leaving it empty.
                if (contentList.size() > 0) {
                    contentAdapter.notifyDataSetChanged();

                    int min = 0;
                    int max = 0;
                    int idx = 0;
                    int size = contentList.size();
                    for (int i = 0; i < size; i++) {
                        ThemePageInfo item = contentList.get(i);
                        
                        //Choose the random item for the first position
                        if (i == 0) {
                            min = 0;
                            max = size - 1;
                            Random r = new Random();
                            // Picks a value in 0..size-1 inclusive. With size 3 and idx 2 the
                            // adapter receives items 2, 0, 1; with idx 0 the order is unchanged.
                            idx = r.nextInt(max - min + 1) + min;
                            contentAdapter.add(contentList.get(idx));
                        }
                        
                        if (idx != i) {
                            contentAdapter.add(contentList.get(i));
                        }
                        
                        // Images, fetched in doInBackground, are stored in feed order i,
                        // independent of the display order above.
                        Bitmap bitmap = item.getImage();
                        byte[] image = null;
                        if (bitmap != null) {
                            // Encoded as PNG, so the stored blob is lossless regardless of the
                            // quality argument.
                            image = getBitmapAsByteArray(bitmap);
                        }
                        
                        //Insert into DB
                        ContentValues values = new ContentValues();
                        // Ids follow feed position: the third item (i = 2) gets id 3.
                        // ThemeDBLoader's "id DESC" sort therefore reads the last feed item first.
                        values.put("id", i + 1);
                        values.put("name", item.getName());
                        // A null image is stored as SQL NULL, which ThemeDBLoader turns back into
                        // a null Bitmap.
                        values.put("image", image);
                        values.put("url", item.getContent_url());
                        
                        dbMgr.insert("themes", null, values);
                    }
                }
                
                contentAdapter.notifyDataSetChanged();
                dbMgr.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                if (dbMgr != null) {
                    dbMgr.endTransaction();
                    dbMgr.close();
                }
                
                if (mDbHelper != null) {
                    mDbHelper.close();
                }
            }
        }

    }
    
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Pull-parses the feed into ThemePageInfo items, one per theme element. name, image_url and
     * content_url are taken from text inside that element. The result is null on any failure.
     */
    private ArrayList<ThemePageInfo> getFeedByXml(String urlToRssFeed) {
        ThemePageInfo item = null;
        ArrayList<ThemePageInfo> itemList = null;

        boolean isItem = false;
        InputStreamReader reader = null;

        try {
            //Init parser
            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();
            // When getUrlData returns null, this constructor throws and the catch below returns
            // null. Bytes are decoded with the platform default charset.
            reader = new InputStreamReader(getUrlData(urlToRssFeed));
            parser.setInput(reader);

            // onProgressUpdate only calls super, so this message is not displayed.
            publishProgress("Parsing...");

            int parserEvent = parser.getEventType();
            // Holds the name of the most recent start or end tag, and each text event is
            // attributed to it.
            String tag = "";

            //Create ArrayList
            itemList = new ArrayList<ThemePageInfo>();

            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();

                        // Each theme start tag begins a new item. Field text is recorded only
                        // while isItem is true, so text outside a theme is ignored.
                        if (tag.compareTo("theme") == 0) {
                            item = new ThemePageInfo();
                            isItem = true;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        String text = parser.getText();

                        // Whitespace-only text between tags is skipped. Non-blank text is stored
                        // untrimmed.
                        if (text.trim().length() != 0) {
                            if (isItem) {
                                //Info name
                                if (tag.compareTo("name") == 0) {
                                    item.setName(text);
                                }

                                if (tag.compareTo("image_url") == 0) {
                                    item.setImage_url(text);
                                }
                                
                                if (tag.compareTo("content_url") == 0) {
                                    item.setContent_url(text);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag = parser.getName();

                        if (tag.compareTo("theme") == 0) {
                            // The item is added when its theme element closes; any field that
                            // never appeared stays null.
                            itemList.add(item);
                            isItem = false;
                        }
                        break;
                }

                parserEvent = parser.next();
            }
        } catch (Exception e) {
            // Any network or parse failure discards the items parsed so far.
            itemList = null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {}
        }

        return itemList;
    }

    /**
     * Returns the raw response body stream, or null on any failure, including bad URI syntax. The
     * caller owns the stream.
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
     * The result is null when the url is missing, the download fails or decoding fails.
     */
    public Bitmap loadImageFromUrl(String url) {
        Bitmap image = null;
        try {
            HttpGet httpRequest = new HttpGet(url);
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httpRequest);
            HttpEntity entity = response.getEntity();
            // Buffers the whole response in memory before decoding it.
            BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
            image = BitmapFactory.decodeStream(bufferedHttpEntity.getContent());
        } catch (Exception e) {}

        return image;
    }

    /**
     * PNG is lossless, so the quality argument 0 has no effect. The bitmap must be non-null.
     */
    public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
        return outputStream.toByteArray();
    }
}
