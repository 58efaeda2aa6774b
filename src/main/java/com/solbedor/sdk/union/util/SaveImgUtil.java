/*
 * Downloads remote images and saves them under saveImage/ in the app's files directory. It also
 * reads the guide background back as a Drawable and computes its aspect ratio. getExitImage uses
 * an OkHttpUtils bitmap callback, and setGuideBgImage downloads on a new thread, picking an HTTPS
 * helper or HttpURLConnection by URL prefix. Both hand the bitmap to saveImg, which overwrites a
 * fixed file name. getGuideBgImage and getGuideBgImageW2HRate read back the file saved as
 * GuideBgImage.png.
 */
package com.solbedor.sdk.union.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Call;

public class SaveImgUtil {

    // 获取退出图片,并保存到本地
    public void getExitImage(String imageUrl, final Context context) {
        OkHttpUtils
                .get()
                .url(imageUrl)
                .build()
                .execute(new BitmapCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Bitmap bitmap, int id) {
                        // Replaces saveImage/exitImage.png.
                        saveImg(bitmap, context, "exitImage.png");
                    }
                });
    }

    public void setGuideBgImage(String imageUrl, final Context context) {
        new Thread() {
            @Override
            public void run() {
                // "https" is tested first because every https URL also starts with "http"; a null
                // URL or any other scheme does nothing.
                if (imageUrl != null && imageUrl.startsWith("https")) {
                    try {
                        InputStream inputStream = HttpsURLConnectionHelp.requesByGetToStream(imageUrl);
                        // A null stream from the helper saves nothing.
                        if (inputStream != null) {
                            // decodeStream returns null for undecodable data. saveImg then saves
                            // nothing and keeps the image saved before.
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                            saveImg(bitmap, context, "GuideBgImage.png");
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (imageUrl != null && imageUrl.startsWith("http")) {
                    try {
                        URL url = new URL(imageUrl);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setConnectTimeout(10000);
                        // Only a 200 response is decoded and saved.
                        if (connection.getResponseCode() == 200) {
                            InputStream inputStream = connection.getInputStream();
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                            saveImg(bitmap, context, "GuideBgImage.png");
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    public Drawable getGuideBgImage(Activity activity) {
        Drawable drawable = null;
        try {
            String filesDir = activity.getFilesDir().getAbsolutePath();
            // Same path that saveImg writes for "GuideBgImage.png".
            FileInputStream fis = new FileInputStream(filesDir + "/saveImage/GuideBgImage.png");
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            drawable = new BitmapDrawable(bitmap);
        } catch (Throwable e) {
        }
        return drawable;
    }

    public double getGuideBgImageW2HRate(Activity activity) {
        Drawable drawable = getGuideBgImage(activity);
        double drawableRate = 0;
        if (drawable != null) {
            BigDecimal bdDW = new BigDecimal(drawable.getIntrinsicWidth());
            BigDecimal bdDH = new BigDecimal(drawable.getIntrinsicHeight());
            // Height divided by width, rounded half-up to 6 places: 1080 by 1920 gives 0.5625;
            // with no saved image the result is 0.
            drawableRate = bdDH.divide(bdDW, 6, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        return drawableRate;
    }

    // 保存图片,并返回路径
    public String saveImg(Bitmap bit, Context context, String fileName) {
        String savedPath = null;
        try {
            String filesDir = context.getFilesDir().getAbsolutePath();
            String imageDir = filesDir + "/saveImage/";

            File file = new File(imageDir);
            if (!file.exists()) {
                file.mkdirs();// 创建文件夹
            }
            File mFile = new File(imageDir + fileName);
            FileOutputStream fOut = null;
            // An undecodable download gives null: the image saved before stays.
            if (bit == null) {
                return savedPath;
            }

            fOut = new FileOutputStream(mFile);
            // Written as JPEG at quality 100 whatever the file name; BitmapFactory detects the
            // format from the content, so reading it back still works.
            bit.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.close();
            savedPath = mFile.getAbsolutePath();
        } catch (Exception e) {
            // Any error leaves savedPath null.
            e.printStackTrace();

        }
        return savedPath;
    }
}
