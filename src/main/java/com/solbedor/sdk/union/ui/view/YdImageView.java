package com.solbedor.sdk.union.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solbedor.sdk.union.common.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ImageView that loads its picture (QR codes, avatars) from a URL.
 */
public class YdImageView extends ImageView {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public YdImageView(Context context) {
        super(context);
    }

    public YdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YdImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Downloads url on a background thread and shows it on the UI thread. The view is tagged with
     * the URL it last asked for, so an older download that finishes later is dropped. An empty
     * URL, or one that does not load or decode, leaves the current picture.
     */
    public void setImageURL(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        setTag(url);
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(getTag())) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }.start();
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e("YdImageView: " + url + " " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
