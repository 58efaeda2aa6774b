package com.solbedor.sdk.union.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.solbedor.sdk.union.jsbrdige.BridgeWebView;
import com.solbedor.sdk.union.jsbrdige.JsWebviewBaseClient;
import com.solbedor.sdk.union.ui.iapi.IPageLoader;
import com.solbedor.sdk.union.ui.iapi.IimageChosser;

/**
 * The SDK's bridged WebView: JavaScript and DOM storage on, links open in the view through a
 * JsWebviewBaseClient. initClient adds progress reports and the file chooser.
 */
public class WebViewBase extends BridgeWebView {
    /** Request code of the file picker; WebActivityContainer answers it. */
    public static final int FILE_CHOOSER_REQUEST = 10000;

    private final JsWebviewBaseClient client;
    private IPageLoader pageLoader;
    private OnScrollChangeListener onScrollChangeListener;
    private int clipWidth, clipHeight, radius;
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();

    public interface OnScrollChangeListener {
        void onPageEnd(int l, int t, int oldl, int oldt);

        void onPageTop(int l, int t, int oldl, int oldt);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public WebViewBase(Context context) {
        this(context, null);
    }

    public WebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setDomStorageEnabled(true);
        client = new JsWebviewBaseClient(this);
        setWebViewClient(client);
    }

    /**
     * Reports loading progress to the page loader and lets the page pick files: the pending
     * callback goes to {@code chooser} and a picker starts on {@code activity} with request code
     * 10000. Without a chooser or activity the page gets no picker.
     */
    public void initClient(final IimageChosser chooser, final Activity activity) {
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (pageLoader != null) {
                    pageLoader.onProgressChanged(newProgress);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (chooser == null || activity == null) {
                    return false;
                }
                chooser.setUploadMessageAboveL(filePathCallback);
                openImageChooser(activity);
                return true;
            }

            /** Android 4.1-4.4 (not public API there, hence no @Override). */
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                if (chooser == null || activity == null) {
                    uploadMsg.onReceiveValue(null);
                    return;
                }
                chooser.setUploadMessage(uploadMsg);
                openImageChooser(activity);
            }
        });
    }

    private static void openImageChooser(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), FILE_CHOOSER_REQUEST);
    }

    /**
     * Clips the view to a rounded rectangle of {@code width} x {@code height} px (the view's size
     * when 0) with corner {@code radius} px.
     */
    public void setRadius(int width, int height, int radius) {
        this.clipWidth = width;
        this.clipHeight = height;
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius > 0) {
            // The canvas scrolls with the content, so the clip follows the scroll position.
            int x = getScrollX();
            int y = getScrollY();
            clipRect.set(x, y, x + (clipWidth > 0 ? clipWidth : getWidth()), y + (clipHeight > 0 ? clipHeight : getHeight()));
            clipPath.reset();
            clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }

    public void setPageLoader(IPageLoader loader) {
        pageLoader = loader;
        client.setPageLoader(loader);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        onScrollChangeListener = listener;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangeListener == null) {
            return;
        }
        float contentHeight = getContentHeight() * getScale();
        if (contentHeight - (getHeight() + t) <= 1) {
            onScrollChangeListener.onPageEnd(l, t, oldl, oldt);
        } else if (t == 0) {
            onScrollChangeListener.onPageTop(l, t, oldl, oldt);
        } else {
            onScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
