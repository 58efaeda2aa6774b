/*
 * Shows a draggable floating button inside the host activity's window, adds a popup panel of
 * function buttons, snaps the button to the nearest side edge when idle, and shows an animated
 * bubble. Most state is static and shared by a single instance in smallView: the window params,
 * the window manager, the panel popup, and flags such as is_start_time, ishide and isClick.
 * showFloatWindow builds the view, whose constructor runs floatInit to create the window params,
 * and then adds it. onTouchEvent drives dragging through updateViewPosition, taps through
 * togglePanel, and dropping onto a hide target through the prompt window. A 500 ms self-posting
 * timer in startTime starts the stopFloat edge docking once idle time reaches 2000 ms. The host
 * must call onPause, onResume and onDestroy from its own lifecycle.
 */
package com.solbedor.sdk.union.ui.floatwidget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.solbedor.sdk.union.ui.WebActivityContainer;
import com.solbedor.sdk.union.ui.res.UIManager;
import com.solbedor.sdk.union.util.DLOG;
import com.solbedor.sdk.union.util.RomUtils;
import com.solbedor.sdk.union.util.SPUtil;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Static methods act on the one smallView; in onPause and onResume a null instance throws inside a
 * try and the exception is swallowed.
 */
@SuppressLint("ViewConstructor")
public class FloatWindowSmallView extends LinearLayout {
    /**
     * Tag passed to DLOG for the panel and window position traces.
     */
    public static final String LogTag = "位置测试";
    public String TAG = FloatWindowSmallView.class.getSimpleName();
    /**
     * The visible button image. Its declared width, float_widget_width, drives the edge-scroll,
     * hit-test and panel-offset math.
     */
    private RedImageView float_widget;
    /**
     * Layout params of float_widget, read once in floatInit and reused by initFloatSetting to
     * restore the button width.
     */
    private FrameLayout.LayoutParams linearParams;
    private int float_widget_width;
    private int float_widget_height;
    /**
     * Inner small_window_layout. Its layout size becomes the window size, and its scrollX shifts
     * content past a screen edge.
     */
    private static View view;
    private static FloatWindowSmallView smallView;
    /**
     * Shared window params. With LEFT|TOP gravity, x and y are the window's top-left in pixels,
     * and every move writes here before updateViewLayout.
     */
    private static WindowManager.LayoutParams smallWindowParams;
    private static WindowManager windowManager;
    /**
     * Raw touch position at ACTION_DOWN, with y reduced by the status bar height. Each later move
     * is measured against it to tell a tap from a drag.
     */
    private float xDownInScreen;
    private float yDownInScreen;
    /**
     * Latest finger position, in the same coordinates as the down position.
     */
    private float xInScreen;
    private float yInScreen;
    /**
     * Finger offset inside the view at ACTION_DOWN. It is subtracted so the window does not jump
     * to put its corner under the finger.
     */
    private float xInView;
    private float yInView;
    /**
     * Reset to the plain status bar height on every touch event. Only floatInit adds 20 and uses
     * it as the initial window x.
     */
    private int statusBarHeight;
    /**
     * Idle milliseconds counted by startTime in 500 ms steps, with docking at 2000. Starting from
     * 0 that takes four ticks, 2000 ms; preset to 1300 it goes 1800, then 2300, so docking comes
     * after 1000 ms; preset to 2000 it docks on the first call.
     */
    private int time = 0;
    private static Activity mActivity;
    private static ShakeListener shake;
    private static PopupWindow hideWindow;
    private static FloatWindowHidePrompt hidePrompt;
    private static PopupWindow popupWindow;
    /**
     * Gate for the idle timer. A pending tick that finds it false stops its chain.
     */
    private static Boolean is_start_time = true;
    private static Context mContext;
    /**
     * True while the button may be dragged or tapped. Docking sets it false, and startAnimation
     * sets it back true 800 ms later.
     */
    private boolean is_float_mobile = true;
    private boolean animStart = false;// 是否执行复位动画
    private SensorManager mSensorManager = null;
    private Sensor mSensor = null;
    private Vibrator vibrator;//震动
    private boolean floatViewIsLeft = true;//判断悬浮按钮是否在左侧
    private final FloatButtonView floatWindowBtn;
    private static List<FloatButtonView.BtnData> floatWindowBtnDatas;
    /**
     * Guards panel toggling on tap; see the comment in onTouchEvent.
     */
    private static boolean isClick = false;
    /**
     * True while the function panel is not shown. It drives the red point and the open-or-close
     * choice in togglePanel.
     */
    private static boolean ishide = true;
    private static boolean isMobileFloat = false; //判断悬浮按钮是否在拖动
    /**
     * Reused buffer filled by getLocationOnScreen in togglePanel.
     */
    private int[] location;
    private static boolean isPause = false;
    /*当小悬浮窗拖动到最近的边缘时候，出现隐藏悬浮窗的提示*/
    private static boolean isPrompt = true;
    /**
     * True when the last drag put the window at or past a side edge, so the inner view was
     * scrolled.
     */
    private static boolean isScroll = false;

    /**
     * The Right-named bubble is shown when the button sits on the left, and the Left-named one
     * when it sits on the right.
     */
    private ImageView ywFloatSayHiImgLeft;
    private ImageView ywFloatSayHiImgRight;
    private FrameLayout ywFloatFlSayHiIcoLeft;
    private FrameLayout ywFloatFlSayHiIcoRight;

    /**
     * Statics are set before anything reads them: checkFloatWindowPermission uses mContext, and
     * floatInit uses mActivity.
     */
    public FloatWindowSmallView(Context context, Activity ac) throws Exception {
        super(context);
        mActivity = ac;
        mContext = context;
        if (!checkFloatWindowPermission()) {
        }

        windowManager = ac.getWindowManager();
        floatWindowBtn = new FloatButtonView(context);
        // Button data cached by an updateFunctions call made before any instance existed is
        // applied here.
        if (floatWindowBtnDatas != null) {
            floatWindowBtn.getAdapter().updateDatas(floatWindowBtnDatas);
        }
        location = new int[2];

        // Lets children draw outside this layout's bounds, for example the button when translated
        // toward an edge.
        setClipChildren(false);
        floatInit();
        // Runs after floatInit because float_widget is assigned there.
        setIsHideRedPoint();
    }

    /**
     * Returns null before showFloatWindow and after onDestroy.
     */
    public static FloatWindowSmallView getInstance() {
        return smallView;
    }

    /**
     * Chooses the check by API level: Settings.canDrawOverlays from M, the reflective checkOps
     * from KitKat, and true below that.
     */
    public static boolean checkFloatWindowPermission() {
        //判断是否有权限，如果没有则返回false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //此处仅判断许可
            return Settings.canDrawOverlays(mContext);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return checkOps();
        } else {
            //Android 4.4 以下默认true
            return true;
        }
    }

    /**
     * Calls AppOpsManager.checkOp(int, int, String) by reflection with the listed op code, the
     * calling uid and the package name. Any exception leaves the result false. It returns true
     * when the mode is MODE_ALLOWED or when RomUtils does not report a special ROM.
     */
    private static boolean checkOps() {
        boolean result = false;
        try {
            Object appOps = mContext.getSystemService(Context.APP_OPS_SERVICE);
            if (appOps != null) {
                Class appOpsClass = appOps.getClass();
                Class[] parameterTypes = new Class[3];
                parameterTypes[0] = Integer.TYPE;
                parameterTypes[1] = Integer.TYPE;
                parameterTypes[2] = String.class;
                Method method = appOpsClass.getMethod("checkOp", parameterTypes);
                if (method != null) {
                    Object[] args = new Object[3];
                    args[0] = 24;
                    args[1] = Binder.getCallingUid();
                    args[2] = mContext.getPackageName();
                    // checkOp returns an int, which arrives boxed from invoke and is unboxed here.
                    int mode = (Integer) method.invoke(appOps, args);
                    // MODE_ALLOWED:0, 非特殊ROM直接返回true
                    result = (mode == AppOpsManager.MODE_ALLOWED) || !RomUtils.isDomesticSpecialRom();
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    // 关闭弹窗
    public static void onClosePopupWindow() {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
                is_start_time = true;
                ishide = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 暂停
    public static void onPause() {
        // Hides the view and drops the accelerometer listener so a shake cannot reveal it while
        // paused.
        try {
            isPause = true;
            smallView.setVisibility(GONE);
            smallView.mSensorManager.unregisterListener(shake);
            shake = null;
        } catch (Exception ignored) {

        }
    }

    // 恢复
    public static void onResume() {
        // Re-opens the timer gate and continues from the current time value. ShakeCallBack
        // registers a new listener.
        try {
            isPause = false;
            is_start_time = true;
            smallView.setVisibility(VISIBLE);
            smallView.startTime();
            smallView.ShakeCallBack();
        } catch (Exception ignored) {

        }
    }

    // 销毁浮窗
    public static void onDestroy() {
        // Clearing is_start_time ends pending timer ticks. The view is then removed from the
        // window and smallView is nulled, so showFloatWindow can build a new one.
        try {
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
                ishide = true;
            }
            if (smallView != null) {
                is_start_time = false;
                smallView.mSensorManager.unregisterListener(shake);
                windowManager.removeView(smallView);
                smallView = null;
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Does nothing if an instance exists. The constructor must run before addView because
     * floatInit creates smallWindowParams. Any exception from either step shows the permission
     * toast.
     */
    public static void showFloatWindow(Activity ac) throws Exception {
        Log.i("FloatWindowSmallView", "显示悬浮窗接口1");
        if (smallView == null) {
            try {
                Log.i("FloatWindowSmallView", "显示悬浮窗接口2");
                smallView = new FloatWindowSmallView(ac, ac);
                // A non-null listener is required: onTouchEvent toggles the panel on tap only when
                // listener is set.
                smallView.setOnBubbleClickListener(new OnClickListener() {
                    @Override
                    public void click() {

                    }
                });
                windowManager.addView(smallView, smallWindowParams);
            } catch (Exception e) {
                Toast.makeText(ac, "悬浮窗打开失败，请在设置或手机管家中打开游戏的悬浮窗权限", Toast.LENGTH_LONG).show();
                Log.e("悬浮窗打开失败: ", e.getMessage());
            }
        }
    }

    /**
     * Only stores the flag in isClick. True lets the next tap call togglePanel.
     */
    public static void hideFloatButton(Boolean isFloatWidgetEnable) {
        isClick = isFloatWidgetEnable;
    }

    /**
     * The data is cached statically for views created later. When a view exists, the update is
     * posted to the main looper, so callers may be on any thread.
     */
    public static void updateFunctions(final List<FloatButtonView.BtnData> data) {
        floatWindowBtnDatas = data;
        FloatWindowSmallView view = getInstance();
        if (view != null) {
            final FloatButtonView.Adapter adapter = view.floatWindowBtn.getAdapter();
            if (adapter != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.updateDatas(data);
                    }
                });
            }
        }
    }

    /**
     * Does nothing when no view exists.
     */
    public static void showBubble() {
        FloatWindowSmallView instance = getInstance();
        if (instance == null) return;
        instance.showBubble(true);
    }

    /**
     * The red point is hidden while the panel is open, or when FloatButtonView reports no red
     * icon.
     */
    private void setIsHideRedPoint() {
        float_widget.setHideRedPoint(!ishide || !FloatButtonView.isHasRedIcon(mContext));
    }

    /**
     * Registers the shake listener, inflates the layout, reads the button size, builds the window
     * params and starts the idle timer. The bubble is hidden first, then shown again if a stored
     * bubble event has not been clicked.
     */
    private void floatInit() {
        ShakeCallBack();
        vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        LayoutInflater.from(mContext).inflate(UIManager.getLayout(mActivity, "yd_float_window"), this);
        view = findViewById(UIManager.getID(mActivity, "small_window_layout"));
        float_widget = findViewById(UIManager.getID(mActivity, "float_widget"));

        //显示隐藏骨骼动画获取点
        ywFloatFlSayHiIcoRight = findViewById(UIManager.getID(mActivity, "ywFloatFlSayHiIco"));
        ywFloatSayHiImgRight = findViewById(UIManager.getID(mActivity, "ywFloatSayHiImg"));

        ywFloatFlSayHiIcoLeft = findViewById(UIManager.getID(mActivity, "ywFloatFlSayHiIcoLeft"));
        ywFloatSayHiImgLeft = findViewById(UIManager.getID(mActivity, "ywFloatSayHiImgLeft"));
        // 显示隐藏动效点击事件
        ywFloatFlSayHiIcoRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bubbleClick(v);
            }
        });
        ywFloatFlSayHiIcoLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bubbleClick(v);
            }
        });

        // The cast requires float_widget's parent in the layout to be a FrameLayout.
        linearParams = (FrameLayout.LayoutParams) float_widget.getLayoutParams();

        float_widget_width = linearParams.width;
        float_widget_height = linearParams.height;
        FloatButtonView.setFloat_widget_width(float_widget_width);
        smallWindowParams = new WindowManager.LayoutParams();
        // An application-type window attached through the activity's window manager, not a system
        // overlay.
        smallWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        smallWindowParams.format = PixelFormat.RGBA_8888;
        // With these flags, keys go to the activity and touches outside this window pass through
        // to the windows behind it.
        smallWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
        smallWindowParams.width = view.getLayoutParams().width;
        smallWindowParams.height = view.getLayoutParams().height;
        Log.i("smallWindowParams>>>", smallWindowParams.width + " * " + smallWindowParams.height);
        // With a 60 px status bar the initial window x is 80, so the button starts slightly in
        // from the left edge.
        statusBarHeight = ScreenUtils.getStatusBarHeight(mContext) + 20;
        Log.i("状态栏高度>>>", "：" + statusBarHeight);
        smallWindowParams.x = statusBarHeight;
        // The window starts one third of the way down, for example y 640 on a 1920 px screen.
        smallWindowParams.y = ScreenUtils.getScreenHeight(mContext) / 3;
        Log.i("屏幕高度Y总值>>>", "：" + ScreenUtils.getScreenHeight(mContext));
        is_start_time = true;
        // Seeds yInScreen so that a stopFloat before any touch keeps this y, since yInView is
        // still 0.
        yInScreen = smallWindowParams.y;
        startTime();

        // 自动显示动画检查
        showBubble(false);
        SPUtil.BubbleEvent be = SPUtil.selectBubbleEvent(getContext());
        if (be != null
                && !be.isClick()) {
            // 动画显示事件
            showBubble(true);
        }
    }

    // 气泡点击：打开气泡链接并记录已点击
    private void bubbleClick(View view) {
        Context ctx = getContext();
        SPUtil.BubbleEvent be = SPUtil.selectBubbleEvent(ctx);
        if (be != null) {
            String bubbleUrl = be.getUrl();
            if (bubbleUrl == null || be.getUrl().isEmpty()) {
                Log.e("气泡", "bubbleEvent: 气泡链接为空");
            } else {
                WebActivityContainer.payVipServer(ctx, bubbleUrl);
                be.setClick(true);
                SPUtil.saveBubbleEvent(ctx, be);
            }
        }

        showBubble(false);
    }

    @SuppressLint("NewApi")
    public boolean onTouchEvent(MotionEvent event) {
        statusBarHeight = ScreenUtils.getStatusBarHeight(mContext);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //按下的时候
                initFloatSetting();
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                if (statusBarHeight < 0) {
                    yDownInScreen = event.getRawY();
                } else {
                    yDownInScreen = event.getRawY() - statusBarHeight;
                }
                // A tap with no move is measured from where it went down.
                xInScreen = xDownInScreen;
                yInScreen = yDownInScreen;
                // Each gesture starts outside the hide target.
                isPrompt = true;
                break;
            case MotionEvent.ACTION_MOVE:
                initFloatSetting();
                //移动的时候
                xInScreen = event.getRawX();
                if (statusBarHeight < 0) {
                    yInScreen = event.getRawY();
                } else {
                    yInScreen = event.getRawY() - statusBarHeight;
                }
                float maxx = Math.max(xDownInScreen, xInScreen);
                float minx = Math.min(xDownInScreen, xInScreen);
                float xDistance = maxx - minx;
                float maxy = Math.max(yDownInScreen, yInScreen);
                float miny = Math.min(yDownInScreen, yInScreen);
                float yDistance = maxy - miny;
                if (!isMobileFloat) {
                    // Movement must reach 20 px on one axis to start a drag. For a down at
                    // (100,500), a move to (112,515) stays a tap, while (125,500) starts dragging.
                    if (xDistance >= 20 || yDistance >= 20) {
                        isMobileFloat = true;
                        updateViewPosition();
                    }
                    break;

                } else {
                    updateViewPosition();
                    // The prompt window is created only once per drag and removed on ACTION_UP.
                    showPromptWindow();
                    if (hidePrompt != null && hidePrompt.isShown()) {
                        float x = hidePrompt.getViewX();
                        float y = hidePrompt.getViewY();
                        int width = hidePrompt.getViewWidth();
                        int height = hidePrompt.getViewHeight();

                        // Hit box around the prompt, widened by half the button width. With x 300,
                        // width 400 and a 100 px button, xInScreen must be between 250 and 750,
                        // and with y 1700 and height 200, yInScreen must exceed 1450.
                        if ((xInScreen > (x - float_widget_width / 2)) && (xInScreen < (width + x + float_widget_width / 2)) && (yInScreen > (y - height - float_widget_width / 2))) {
                            hidePrompt.updateView(true);
                            //震动
                            if (isPrompt) {
                                vibrator.vibrate(60);
                                isPrompt = false;
                            }
                        } else {
                            hidePrompt.updateView(false);
                            //震动
                            if (!isPrompt) {
                                vibrator.vibrate(60);
                                isPrompt = true;
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                //抬起的时候
                hidePromptWindow();
                float maxxx = Math.max(xDownInScreen, xInScreen);
                float minxx = Math.min(xDownInScreen, xInScreen);
                float xUpDistance = maxxx - minxx;
                float maxyy = Math.max(yDownInScreen, yInScreen);
                float minyy = Math.min(yDownInScreen, yInScreen);
                float yUpDistance = maxyy - minyy;

                // Because isMobileFloat must be false, this is a tap whenever the gesture never
                // crossed the 20 px threshold; with no movement both distances are 0.
                if (((xUpDistance <= 20 && xUpDistance >= 0) || yUpDistance <= 20) && !isMobileFloat) {
                    // 点击事件
                    if (listener != null && is_float_mobile) {
                        listener.click();
                        // isClick starts false, so the panel opens only after
                        // hideFloatButton(true) or a previous togglePanel. Clearing it here, and
                        // restoring it 300 ms later in togglePanel, stops quick repeat taps from
                        // toggling the panel twice.
                        if (isClick) {
                            isClick = false;
                            // When the press started within 30 px of the right screen edge, the
                            // toggle runs 200 ms later.
                            if (xDownInScreen > ScreenUtils.getScreenWidth(mContext) - 30) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        togglePanel();
                                    }
                                }, 200);
                            } else {
                                togglePanel();
                            }
                        }
                        if (!FloatButtonView.getIsFloatWidgetEnable()) {
                            is_start_time = true;
                        }
                    }
                } else {
                    // A drag restarts the timer. Ending within 250 px of either side docks after
                    // about 1000 ms, and ending scrolled past an edge docks at once.
                    is_start_time = true;
                    // 拖动事件
                    if (smallWindowParams.x < 250 || smallWindowParams.x > ScreenUtils.getScreenWidth(mContext) - 250) {
                        time = 1300;
                    }

                    //侧边滑动后，复位滚动并立即执行隐藏动画
                    if (isScroll) {
                        view.setScrollX(0);
                        time = 2000;
                    }
                    startTime();
                }
                isMobileFloat = false;
                break;
        }

        return true;
    }

    @SuppressLint("NewApi")
    private void updateViewPosition() {
        //更新浮动窗口位置参数
        if (is_float_mobile) {
            //恢复按钮平移位置
            floatWidgetTranslation(0);
            smallWindowParams.x = (int) (xInScreen - xInView);
            smallWindowParams.y = (int) (yInScreen - yInView);
            //手指移动的时候更新小悬浮窗的位置
            windowManager.updateViewLayout(this, smallWindowParams);

            try {
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) { //判断弹出窗口是否已经存在
                        popupWindow.dismiss();     //使窗口消失
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //贴边时修改视图滚动X距离，使小悬浮窗部分移出屏幕
            if (smallWindowParams.x <= 0) {
                isScroll = true;
                // This reduces to x itself, so x -30 gives scrollX 30 and shifts the content left
                // by 30 px.
                int width = float_widget_width - (float_widget_width - smallWindowParams.x);
                view.setScrollX(-width);
            } else if (smallWindowParams.x >= ScreenUtils.getScreenWidth(mContext) - float_widget_width) {
                isScroll = true;
                // This reduces to screenWidth minus button width minus x. With screen 1080, button
                // 100 and x 1000, it gives -20, so scrollX -20 shifts the content right.
                int width = float_widget_width - (float_widget_width - (ScreenUtils.getScreenWidth(mContext) - float_widget_width - smallWindowParams.x));
                view.setScrollX(width);
            } else {
                isScroll = false;
                view.setScrollX(0);
            }
        }
    }

    /**
     * Moves the window 30 px toward the nearer side and repeats every 10 ms until it reaches that
     * side. From x 95 on a 1080 px screen it goes to 65, 35, 5, then -25, which is clamped to 0
     * before the slide animation starts.
     */
    private void stopFloat() {
        int width = ScreenUtils.getScreenWidth(mContext);
        smallWindowParams.y = (int) (yInScreen - yInView);
        if (smallWindowParams.x <= width / 2) {
            smallWindowParams.x = smallWindowParams.x - 30;
            floatViewIsLeft = true;
            if (smallWindowParams.x < 1) {
                smallWindowParams.x = 0;
                // Setting animStart ends the 10 ms loop below and arms startAnimation.
                animStart = true;
                startAnimation();
                floatWidgetTranslation(-20);
            }
            //浮窗处于悬浮按钮封闭状态
            try {
                Log.d("浮窗", "stopFloat: 移动位置：" + smallWindowParams.x);
                windowManager.updateViewLayout(this, smallWindowParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (smallWindowParams.x > width / 2) {
            smallWindowParams.x = smallWindowParams.x + 30;
            floatViewIsLeft = false;
            // Past the right edge x is set to exactly the screen width, which startAnimation
            // checks for.
            if (smallWindowParams.x > width - 1) {
                smallWindowParams.x = width;
                animStart = true;
                startAnimation();
                floatWidgetTranslation(20);
            }
            //浮窗处于悬浮按钮封闭状态
            try {
                windowManager.updateViewLayout(this, smallWindowParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Each loop also closes the panel. Its startTime call does nothing then, because time is
        // at least 2000 and is_float_mobile is false.
        if (!animStart) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopFloat();
                    closePopupWindow();
                }
            }, 10);
        }
    }

    private OnClickListener listener;

    @SuppressLint("NewApi")
    public void initFloatSetting() {
        is_start_time = false;
        time = 0;
        float_widget.setImageDrawable(mContext.getResources().getDrawable(UIManager.getDrawable(mActivity, "yd_title_floatwindow")));
        linearParams.width = float_widget_width;
        float_widget.setLayoutParams(linearParams);
        float_widget.setAlpha(1.0f);
    }

    /**
     * Each call that finds the gate open adds its own chain of 500 ms posts. No handle is kept, so
     * a chain stops only at a tick where the gate is closed or time has reached 2000.
     */
    public void startTime() {
        if (time >= 2000) {
            //2秒后执行左右悬停动画
            if (is_start_time && is_float_mobile) {
                is_float_mobile = false;
                stopFloat();
                closePopupWindow();
            }
        } else {
            if (is_start_time) {
                time = time + 500;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startTime();
                    }
                }, 500);
            }

        }
    }

    @SuppressLint("NewApi")
    public void startAnimation() {
        if (animStart) {
            TranslateAnimation animation = null;

            if (smallWindowParams.x == ScreenUtils.getScreenWidth(mContext)) {
                animation = new TranslateAnimation(float_widget.getX(), float_widget.getX() + float_widget_width, float_widget.getY(), float_widget.getY());
            } else if (smallWindowParams.x == 0) {
                animation = new TranslateAnimation(float_widget.getX(), float_widget.getX() - float_widget_width, float_widget.getY(), float_widget.getY());
            }
            if (animation != null) {
                animation.setDuration(300);
                float_widget.startAnimation(animation);
            }

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    mContext.getResources();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            is_float_mobile = true;
                            animStart = false;
                        }
                    }, 500);
                }
            }, 300);
        }
    }

    @SuppressLint("NewApi")
    public void togglePanel() {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(floatWindowBtn, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        Log.d(TAG, "togglePanel 显示功能按钮区");
        // 设置透明的背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.update();
        // 设置软键盘状态
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        //设置弹出时可触摸，但是需要注意如果不设置背景的话将无法触发dismiss()
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        int width = floatWindowBtn.getViewWidth();
        int height = floatWindowBtn.getViewHeight();
        int measuredWidth = float_widget.getMeasuredWidth();
        int measuredHeight = float_widget.getMeasuredHeight();
        // Uses 50 dp as the button height when it has not been measured yet.
        if (measuredHeight == 0) {
            measuredHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        }

        int xOffset = measuredWidth / 2;
        int yOffset = measuredHeight / 2;


        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;


        // With a 1080 px screen and a 600 px panel, x 400 leaves 680 px, so the panel opens to the
        // right; x 600 leaves 480 px, so it opens to the left.
        if (screenWidth - smallWindowParams.x >= width)   //判断空间够不够显示 宽
        {
            if (popupWindow != null && !popupWindow.isShowing() && ishide)    //判断是否显示
            {
                ishide = false;
                floatWindowBtn.updateUI(1);
                getLocationOnScreen(location);
                DLOG.d(LogTag, "测量的浮窗位置 location : x:" + location[0] + " y:" + location[1]);
                //获取视图view的X坐标
                floatWindowBtn.startAnimation(new ScaleAnimation(float_widget.getX() + floatWindowBtn.getViewWidth(), float_widget.getX(), 0f, 0f));
                // 右方展示
                int x = location[0];
                int y = location[1];
                // When less than the panel height plus half the button fits below the window, the
                // panel is shown above the button instead.
                int spaceBelow = screenHeight - smallWindowParams.y;
                int showX = x + xOffset;
                // Keeps the panel at least half a button width in from the left edge.
                if (showX < xOffset) {
                    showX = xOffset;
                }
                if (spaceBelow < (height + yOffset)) {
                    popupWindow.showAtLocation(floatWindowBtn, Gravity.NO_GRAVITY, showX, y - height + yOffset);
                } else {
                    popupWindow.showAtLocation(floatWindowBtn, Gravity.NO_GRAVITY, showX, y + yOffset);
                }


                DLOG.d(LogTag, "popupWindow位置 location : x:" + x + " y:" + y);
                // Orientation 1 means a right-side panel, which matches orientation 1 in
                // updateParams.
                FloatButtonView.updateLocation(1, x, y);
                floatWidgetTranslation(0f);
                popupWindow.setFocusable(true);
            } else {
                closePopupWindow();
            }

        } else   // 空间不足就向左
        {
            if (popupWindow != null && !popupWindow.isShowing() && ishide)    //判断是否显示
            {
                ishide = false;
                floatWindowBtn.updateUI(2);
                getLocationOnScreen(location);
                DLOG.d(LogTag, "测量的浮窗位置 location : x:" + location[0] + " y:" + location[1]);
                // 左方展示，超出屏幕宽度就偏移
                int x = location[0] - width + float_widget_width;
                int y = location[1];

                int spaceBelow = screenHeight - smallWindowParams.y;
                int showX = x - xOffset;
                if (showX > screenWidth - xOffset - width) {
                    showX = screenWidth - xOffset - width;
                }
                if (spaceBelow < (height + yOffset)) {
                    popupWindow.showAtLocation(floatWindowBtn, Gravity.NO_GRAVITY, showX, y - height + yOffset);
                } else {
                    popupWindow.showAtLocation(floatWindowBtn, Gravity.NO_GRAVITY, showX, y + yOffset);
                }

                DLOG.d(LogTag, "popupWindow位置 location : x:" + x + " y:" + y);
                FloatButtonView.updateLocation(2, x, y);
                floatWidgetTranslation(0f);
                popupWindow.setFocusable(true);

            } else {
                closePopupWindow();
            }

        }

        setIsHideRedPoint();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isClick = true;
            }
        }, 300);
    }

    /**
     * Unlike onClosePopupWindow, this resets the state even when nothing is showing and always
     * restarts the timer.
     */
    private void closePopupWindow() {
        try {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            popupWindow = null;
            is_start_time = true;
            ishide = true;
            startTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public void showPromptWindow() {
        if (hideWindow == null) {
            hidePrompt = new FloatWindowHidePrompt(mContext);
            hideWindow = new PopupWindow(hidePrompt, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            hideWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 设置透明的背景
            hideWindow.update();
            //设置软键盘状态
            hideWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

            //设置弹出时可触摸，但是需要注意如果不设置背景的话将无法触发dismiss()
            hideWindow.setTouchable(true);

            hideWindow.showAtLocation(((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Releasing inside the target, where isPrompt is false, hides the button and shows the
     * FloatWindowHideGif dialog.
     */
    public void hidePromptWindow() {
        try {
            if (hideWindow != null && hideWindow.isShowing()) {
                hideWindow.dismiss();
                hideWindow = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //如果超过提示窗口则完全隐藏悬浮按钮
        if (!isPrompt) {
            hideFloatWindow(true);

            FloatWindowHideGif hideGif = new FloatWindowHideGif(mActivity);
            hideGif.showDialog();
        }
    }


    public void setOnBubbleClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * 摇晃监听
     */
    @SuppressLint("NewApi")
    public void ShakeCallBack() {
        // Each call registers the shared listener and sets the static shake reference; onPause and
        // onDestroy unregister it.
        shake = ShakeListener.newInstance(mContext);
        mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(shake, mSensor, SensorManager.SENSOR_DELAY_GAME);
        shake.setOnShakeListener(new ShakeListener.OnShakeListener() {

            @Override
            public void onShake() {
                // Shakes are ignored while FloatWindowHideGif.isStart is set. Each handled shake
                // toggles visibility and vibrates for 100 ms.
                if (smallView != null && shake != null && !FloatWindowHideGif.isStart) {
                    if (smallView.getVisibility() == View.VISIBLE) {
                        smallView.setVisibility(View.GONE);
                        onClosePopupWindow();
                        is_start_time = false;
                    } else {
                        smallView.setVisibility(View.VISIBLE);
                        initFloatSetting();
                        is_start_time = true;
                        // After a reveal near a side, docking follows about 1000 ms later.
                        if (smallWindowParams.x < 250
                                || smallWindowParams.x > ScreenUtils.getScreenWidth(mContext) - 250) {
                            time = 1300;
                        }
                        startTime();
                    }
                    vibrator.vibrate(100);
                }
            }
        });
    }

    //隐藏悬浮窗，手指离开后不再出现
    public void hideFloatWindow(boolean isHide) {
        if (isHide) {
            smallView.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    is_start_time = false;
                }
            }, 200);
        } else {
            smallView.setVisibility(View.VISIBLE);
            is_start_time = true;

            if (smallWindowParams.x < 250
                    || smallWindowParams.x > ScreenUtils.getScreenWidth(mContext) - 250) {
                time = 1300;
            }
            startTime();
        }

    }

    /**
     * Separate from View.OnClickListener, which is why floatInit names the View variant
     * explicitly.
     */
    public interface OnClickListener {
        void click();
    }

    /**
     * Orientation 1 takes x as given. Otherwise it inverts the left-panel offset: panel 600, x 400
     * and button 100 give window x 900.
     */
    public void updateParams(int x, int orientation) {
        if (orientation == 1) {
            smallWindowParams.x = x;
        } else {
            smallWindowParams.x = floatWindowBtn.getViewWidth() + x - float_widget_width;//由于参数是按照左上角悬浮窗位置，所以需要减去浮窗的宽度
        }

        DLOG.d("位置测试", "更新浮窗的位置 location : smallWindowParams.x:" + smallWindowParams.x + "  orientation:" + orientation);
        windowManager.updateViewLayout(smallView, smallWindowParams);
    }

    /**
     * 显示/隐藏 悬浮控件的动画区
     *
     * @param show 显示 true 隐藏 false
     */
    private void showBubble(boolean show) {
        // Showing or hiding the bubble clears isMobileFloat, so the next gesture starts as a tap.
        isMobileFloat = false; // 拖动锁

        //显示动画时关闭功能弹框
        if (show) closePopupWindow();

        // 动画显示
        ywFloatFlSayHiIcoRight.setVisibility(show && floatViewIsLeft ? VISIBLE : GONE);
        ywFloatFlSayHiIcoLeft.setVisibility(show && !floatViewIsLeft ? VISIBLE : GONE);

        if (show) {
            AnimationDrawable animRight = (AnimationDrawable) ywFloatSayHiImgRight.getDrawable();
            if (animRight != null) {
                if (floatViewIsLeft) {
                    if (!animRight.isRunning()) animRight.start();
                } else {
                    if (animRight.isRunning()) animRight.stop();
                }
            }

            AnimationDrawable animLeft = (AnimationDrawable) ywFloatSayHiImgLeft.getDrawable();
            if (animLeft != null) {
                if (!floatViewIsLeft) {
                    if (!animLeft.isRunning()) animLeft.start();
                } else {
                    if (animLeft.isRunning()) animLeft.stop();
                }
            }

            // Within 2 px of a side, the button is pushed 40 dp past the edge while the bubble
            // shows and 20 dp while it is hidden.
            if (smallWindowParams != null) {
                if (smallWindowParams.x <= 2) {
                    floatWidgetTranslation(-40);
                } else if (smallWindowParams.x >= view.getResources().getDisplayMetrics().widthPixels - getMeasuredWidth() - 2) {
                    floatWidgetTranslation(40);
                }
            }
        } else {
            AnimationDrawable animRight = (AnimationDrawable) ywFloatSayHiImgRight.getDrawable();
            if (animRight != null && animRight.isRunning()) animRight.stop();

            AnimationDrawable animLeft = (AnimationDrawable) ywFloatSayHiImgLeft.getDrawable();
            if (animLeft != null && animLeft.isRunning()) animLeft.stop();

            if (smallWindowParams != null) {
                if (smallWindowParams.x <= 2) {
                    floatWidgetTranslation(-20);
                } else if (smallWindowParams.x >= getResources().getDisplayMetrics().widthPixels - getMeasuredWidth() - 2) {
                    floatWidgetTranslation(20);
                }
            }
        }

    }

    /**
     * Converts dp to pixels, so -20 dp on a display with density 3 becomes -60 px.
     */
    private void floatWidgetTranslation(float x) {
        float_widget.setTranslationX(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, x, getResources().getDisplayMetrics()));
    }
}
