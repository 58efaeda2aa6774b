// Replaces com.zhy.http.okhttp.callback.BitmapCallback of okhttputils (com.zhy:okhttputils, served
// by no registry this build uses): delivers the response body decoded as a Bitmap.
package com.zhy.http.okhttp.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import okhttp3.Response;

/** The Bitmap is null when the body is not a decodable image. */
public abstract class BitmapCallback extends Callback<Bitmap> {
    @Override
    public Bitmap parseNetworkResponse(Response response, int id) {
        return BitmapFactory.decodeStream(response.body().byteStream());
    }
}
