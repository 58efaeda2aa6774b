/*
 * Shows a series of operation images read from assets, one at a time, and closes the activity
 * after the last one. onAttach loads splash/operationcreen_0.png, _1 and so on until an open
 * fails, and it records the first image's height-to-width ratio. onCreateView shows the first
 * image, and each cleanOne call shows the next. When none remain, back reports to callback and
 * finishes the activity. setHAndW must be called before the view is created.
 */
package com.solbedor.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solbedor.sdk.union.common.Log;
import com.solbedor.sdk.union.ui.res.UIManager;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

public class ActivityOperateFragment extends BaseFragment {
    private static Activity mActivity;
    private int height,width;
    /**
     * count starts as the number of loaded images and drops by one each time an image is shown;
     * index is the position of the next image to show.
     */
    private int count = 0;
    private int index = 0;
    private ArrayList<Drawable>operateImages;
    private static View view;
    private ImageView imageView;
    /**
     * This default ratio is kept when no image loads.
     */
    public double opreat_one_rate = 0.527638;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        ActivityContainer.setLoginUIStatus(true);
        count = 0;
        operateImages = new ArrayList<Drawable>();
        BigDecimal iwidth = null;
        BigDecimal iheight = null;
        
        // 依次加载 assets 中的运营图片，直到找不到下一张为止
        while (true) {
            try {
                InputStream in = mActivity.getAssets()
                                .open(String.format("splash/operationcreen_%d.png", count));
                Drawable image = Drawable.createFromStream(in, null);
                in.close();
                operateImages.add(image);
                // Only the first image sets the ratio.
                if (iwidth == null){
                    iwidth = new BigDecimal(image.getIntrinsicWidth());
                    iheight = new BigDecimal(image.getIntrinsicHeight());
                }
                count++;
            } catch (IOException e) {
                if(iwidth != null) {
                    opreat_one_rate = iheight.divide(iwidth, 6, BigDecimal.ROUND_HALF_UP).doubleValue();
                }
                break;
            }
        }

    }

    public double getOpreat_one_rate(){
        return opreat_one_rate;
    }

    public int getCount() {
        return count;
    }

    public static void setmActivity(Activity activity){
        mActivity = activity;
    }

    @SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(getResources().getIdentifier("iyd_fragment_operate", "layout", activity.getPackageName()), container, false);
        imageView = (ImageView) view.findViewById(UIManager.getID(mActivity, "yd_operation_image"));
        showOne();

        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) view.getLayoutParams(); //取控件当前的布局参数
        linearParams.width = width;// 控件的宽强制设成
        linearParams.height = height;// 控件的高强制设成
        view.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
        return view;
    }
    public void setHAndW(int h,int w){
        height = h;
        width = w;

    }

    public void back()
    {
        // Reports code 0 with no data, clears the shown flag and finishes the static activity.
        if(callback != null) callback.onFinished(0,null);
        ActivityContainer.isOperateShow=false;
        Log.i("ActivityContainer.isOperateShow = false");
        mActivity.finish();
    }

    public void showOne(){
        // With no images loaded, the first call from onCreateView goes straight to back, which
        // closes the activity before the view is returned.
        if(count == 0){
           back();
        }else {
            Drawable drawable = operateImages.get(index);
        	imageView.setImageDrawable(drawable);
            index++;
        	count--;
        }
    }
    /**
     * Example with three images: onCreateView shows index 0 and leaves count at 2, two cleanOne
     * calls show indexes 1 and 2 and bring count to 0, and the next cleanOne calls back.
     */
    public void cleanOne()
    {
    	if(count == 0){
    	    back();
    	}else{
            showOne();
        }
    }
}
