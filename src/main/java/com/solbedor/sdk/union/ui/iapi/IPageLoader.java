/*
 * Two callbacks: load progress as an int, and the end of loading.
 */
package com.solbedor.sdk.union.ui.iapi;

public interface IPageLoader {

    void onProgressChanged(int progress);

    void onPageFinished();
}
