package com.solbedor.sdk.union.ui.iapi;

import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * Holds the web page's pending file-chooser callback until the picker answers.
 */
public interface IimageChosser {

    ValueCallback<Uri> getUploadMessage();

    void setUploadMessage(ValueCallback<Uri> uploadMessage);

    ValueCallback<Uri[]> getUploadMessageAboveL();

    void setUploadMessageAboveL(ValueCallback<Uri[]> uploadMessageAboveL);
}
