/*
 * Shows the SDK's web pages (login, payment, account pages, anti-indulgence and plain URLs) inside
 * one Activity that is sized as a centred floating window. Static launchers store the caller's
 * callback in static fields, then start the Activity with a type code plus an optional URL, Bundle
 * or uniqueId. onCreate sizes the window from the screen metrics and maps the type code to a
 * fragment code for onFragmentChange. onFragmentChange builds a WebLoginFragment, hands it size,
 * extras and callback, and swaps it into the main frame. Callbacks, the current Activity, the
 * fragment references and the login-shown flag are static, so every instance shares them and the
 * latest writer wins. Back presses, lifecycle calls, new intents and activity results are passed
 * to the fragments, ThirdPartySDKImpl and the WebView file-chooser callbacks.
 */
package com.solbedor.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.solbedor.sdk.union.SDKManager;
import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.account.UserManager;
import com.solbedor.sdk.union.common.Log;
import com.solbedor.sdk.union.common.SdkInfo;
import com.solbedor.sdk.union.pay.PayManager;
import com.solbedor.sdk.union.ui.iapi.IBackPress;
import com.solbedor.sdk.union.ui.iapi.IFragmentChange;
import com.solbedor.sdk.union.ui.iapi.IShowFloatWidget;
import com.solbedor.sdk.union.ui.iapi.IimageChosser;
import com.solbedor.sdk.union.ui.res.UIManager;
import com.solbedor.sdk.union.ui.webview.AndroidBug5497Workaround;
import com.solbedor.sdk.union.ui.webview.WebViewBase;
import com.solbedor.sdk.union.util.FuncUtils;
import com.talsaro.initsdk.sdk.ThirdPartySDKImpl;
import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.talsaro.sdkpubliclib.isdk.ICallback;

/**
 * Implementing these interfaces lets the hosted fragments switch pages, request a back action,
 * show the float widget and park their file-chooser callbacks on this Activity.
 */
public class WebActivityContainer extends Activity implements IFragmentChange, IBackPress, IShowFloatWidget, IimageChosser {
    /**
     * Used both as an Intent extra key and as a key inside the login fragment's extra Bundle, so
     * the two must stay the same string.
     */
    public static final String LOGIN_UNIQUEID = "uniqueId";
    /**
     * DIY_URL carries the page URL that onFragmentChange reads for most fragment codes;
     * ACTION_PARAMS carries the Bundle from the Bundle overload of invokeAction.
     */
    private static final String DIY_URL = "DIY_URL";
    private static final String ACTION_PARAMS = "ACTION_PARAMS";


    /**
     * Written by invokeAction for types 33 and 65, and by showTrigAntiIndulgence and
     * thirdNoContainerLogin; a later launch overwrites an earlier caller's callback before that
     * caller is answered.
     */
    private static ICallback loginCallback;
    /**
     * Set true once onCreate has opened the login page, and set false on back and in onDestroy;
     * while it is true, a type-33 launch is dropped.
     */
    private static boolean isLoginUIShowed = false;
    /**
     * Launch type read from the Intent; it defaults to 48, which reaches the default branch and
     * opens fragment code 64.
     */
    private int type;
    /**
     * Aspect ratio for the non-fullscreen window: in portrait, height is width times 0.6; in
     * landscape, width is height divided by 0.6.
     */
    public static final double rate = 0.6;
    /**
     * Holds the last instance that got past the extras check in onCreate; finshActivity acts on
     * it.
     */
    private static Activity mActivity;
    private static ICallback antiCallback;
    private static ICallback payICallback;
    /**
     * Set to the current instance in onCreate, so web code can store its upload callbacks here
     * through getIimageChosser.
     */
    private static IimageChosser iimageChosser;
    /**
     * Window size computed in onCreate and passed to each new fragment through setHAndW.
     */
    private int width;
    private int height;
    private static boolean isFirstTimeShowed = true;
    /**
     * The fragment references are static and are not cleared in the code shown, so onBackPressed
     * may test a fragment created by an earlier instance.
     */
    private static AutoLoginFragment autoLoginFragment;
    private static WebLoginFragment useCenFragment;
    private static WebLoginFragment cusCenFragment;
    private static WebLoginFragment loginFragment;
    private static WebLoginFragment giftFragment;
    private static WebLoginFragment newGameFragment;
    private static WebLoginFragment payFragment;
    private static WebLoginFragment viewUrlFragment;
    private static QuitFragment quitFragment;
    private static BindPhoneFragment bindPhoneFragment;
    /**
     * Both are reassigned at the start of every onFragmentChange call.
     */
    private static FragmentManager fragmentManager;
    private static FragmentTransaction fragmentTransaction;
    private static ActivityLoginFragment acloginFragment;
    private static SignUpPromptFragment signUpPromptFragment;
    private static StartSwitchFragment startSwitchFragment;
    private static ForgetPwdFragment forgetFragment;
    private static WebLoginFragment antiFragment;
    private static BulletinFragment bulletinFragment;  //公告窗口

    public static void setPayCallback(ICallback payCallback) {
        payICallback = payCallback;
    }

    public static IimageChosser getIimageChosser() {
        return iimageChosser;
    }

    /**
     * Does nothing until some instance has run onCreate with extras; otherwise it finishes the
     * most recently recorded one.
     */
    public static void finshActivity() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * For type 33, the callback is stored and the Activity started only when no login UI is
     * showing; otherwise the call returns and this callback is never stored or called. Type 37
     * stores the pay callback and 65 the login callback; any other type ignores the callback.
     */
    public static void invokeAction(Context context, int type, Bundle params, ICallback callback) {
        switch (type) {
            case 33:
                if (!isLoginUIShowed) {
                    loginCallback = callback;
                } else {
                    return;
                }
                break;
            case 37: {
                payICallback = callback;
                break;
            }
            case 65:
                loginCallback = callback;
                break;
            default:
                break;
        }
        Intent intent = new Intent();
        intent.setClass(context, WebActivityContainer.class);
        intent.putExtra("TYPE", type);
        intent.putExtra(ACTION_PARAMS, params);
        context.startActivity(intent);
    }

    /**
     * Same callback rules as the Bundle overload, but the URL goes under DIY_URL, where
     * onFragmentChange picks it up as the page to load.
     */
    public static void invokeAction(Context context, int type, String url, ICallback callback) {
        switch (type) {
            case 33:
                if (!isLoginUIShowed) {
                    loginCallback = callback;
                } else {
                    return;
                }
                break;
            case 37: {
                payICallback = callback;
                break;
            }
            case 65:
                loginCallback = callback;
                break;
            default:
                break;
        }
        Intent intent = new Intent();
        intent.setClass(context, WebActivityContainer.class);
        intent.putExtra("TYPE", type);
        intent.putExtra(DIY_URL, url);
        context.startActivity(intent);
    }


    /**
     * 加载URL链接
     */
    public static void invokeAction(Context context, int type, String url) {
        // The callback is null, so for type 33 (when no login is showing) or 65 this clears any
        // stored login callback.
        invokeAction(context, type, url, null);
    }


    /**
     * Type 72 maps to fragment code 37, which loads this URL; no callback is stored.
     */
    public static void payVipServer(Context context, String url) {
        Intent intent = new Intent();
        intent.setClass(context, WebActivityContainer.class);
        intent.putExtra("TYPE", 72);
        intent.putExtra(DIY_URL, url);
        context.startActivity(intent);
    }

    /**
     * 触发防沉迷界面
     */
    public static void showTrigAntiIndulgence(Context context, String url, ICallback callback) {
        // Type 73 opens fragment code 38. The callback is stored as the login callback, and that
        // case passes it to WebLoginFragment.
        loginCallback = callback;
        Intent intent = new Intent();
        intent.setClass(context, WebActivityContainer.class);
        intent.putExtra("TYPE", 73);
        intent.putExtra(DIY_URL, url);
        context.startActivity(intent);
    }

    /**
     * 第三方登录，不走url
     */
    public static void thirdNoContainerLogin(Context context, String uniqueId, ICallback callback) {
        // Type 80 opens fragment code 39, which reads this uniqueId and then loads the normal
        // login page.
        loginCallback = callback;
        Intent intent = new Intent();
        intent.setClass(context, WebActivityContainer.class);
        intent.putExtra("TYPE", 80);
        intent.putExtra(LOGIN_UNIQUEID, uniqueId);
        context.startActivity(intent);
    }


    public static ICallback getLoginCallback() {
        return loginCallback;
    }

    public static boolean isLoginUIShowed() {
        return isLoginUIShowed;
    }

    public static void setLoginUIStatus(boolean isShowed) {
        isLoginUIShowed = isShowed;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // requestFeature must run before setContentView, or the platform throws once content has
        // been added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // The layout is looked up by resource name at runtime, not through a generated R field.
        setContentView(getResources().getIdentifier("iyd_activity_web_container", "layout", getPackageName()));
        // The forced orientation is applied only below API 26; a failure is printed and otherwise
        // ignored.
        if (Build.VERSION.SDK_INT < 26){
            int orientation = getRequestedOrientation();
            if (orientation != SdkInfo.getInstance().getOrientation()) {
                try {
                    setRequestedOrientation(SdkInfo.getInstance().getOrientation());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        AndroidBug5497Workaround.assistActivity(this);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // An Intent without extras ends setup here. The window keeps its default size, no fragment
        // is shown, mActivity and iimageChosser are not updated, and ThirdPartySDKImpl is not told
        // about this creation.
        if (bundle == null) {
            return;
        }
        type = bundle.getInt("TYPE", 48);
        mActivity = this;
        iimageChosser = this;
        // Zero decor padding keeps the content the size set in the window attributes below.
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Example on a 1080x1920 portrait screen: width 1080*0.9 = 972, height 972*0.6 = 583 (from
        // 583.2). this.width must be set before the height line, which reads it.
        if (SdkInfo.getInstance().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {//竖屏
            if (type == 70) {   //全屏显示
                params.height = height;
                this.height = height;
                params.width = width;
                this.width = width;
            } else {
                params.width = (int) ((float) width * .9f);        //宽为屏幕宽度0.9倍，高为宽的rate倍
                this.width = (int) ((float) width * .9f);
                params.height = (int) ((float) this.width * rate);
                this.height = (int) ((float) this.width * rate);
            }

        } else { //横屏
            // Example on a 1920x1080 landscape screen: height 1080*0.8 = 864, width 864/0.6 =
            // 1440. Type 70 uses the full screen in both orientations.
            if (type == 70) {   //全屏显示
                params.height = height;
                this.height = height;
                params.width = width;
                this.width = width;
            } else {
                params.height = (int) ((float) height * .8f);        //高为屏幕高度0.8倍，宽为高除以rate
                this.height = (int) ((float) height * .8f);
                params.width = (int) ((float) this.height / rate);
                this.width = (int) ((float) this.height / rate);
            }
        }
        window.setAttributes(params);


        // Turns the launch type into a fragment code. The Intent's type is still stored in the
        // field and is added to the extras as "type".
        switch (type) {
            case 33:
                if (isFirstTimeShowed){
                    isFirstTimeShowed = false;
                }
                // The stored user info becomes the extra Bundle; onFragmentChange adds the login
                // URL and type to it, or creates a new Bundle if this is null.
                onFragmentChange(16, getLoginExtra());
                // Set only after the transaction is committed, so a type-33 launch made before
                // this point is not yet blocked.
                isLoginUIShowed = true;
                break;
            case 37:
                onFragmentChange(34, null);  //支付页面
                break;
            case 65:
                onFragmentChange(32, null);
                break;
            case 69:
                onFragmentChange(35, null);
                break;
            case 70:
                onFragmentChange(33, null);
                break;
            case 71:
                onFragmentChange(36, null);
                break;
            case 72:
                onFragmentChange(37, null);
                break;
            case 73:
                onFragmentChange(38, null);  //触发防沉迷
                break;
            case 80:
                onFragmentChange(39, null);  //第三方登录,不走url
                break;
            default:
                onFragmentChange(64, null);  //显示url
                break;
        }
        // ThirdPartySDKImpl is set up first and then given the launch Intent; later Intents reach
        // it through onNewIntent.
        ThirdPartySDKImpl.getInstance().onCreate(this);
        ThirdPartySDKImpl.getInstance().handleIntent(getIntent());
    }

    private Bundle getLoginExtra() {
        return UserManager.getInstance().getStoredUSerInfo(this);
    }

    /**
     * The platform calls this overload only for activities declared persistable; it only calls
     * super, so all setup stays in the one-argument onCreate.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @SuppressLint("NewApi")
    @Override
    public void onFragmentChange(int toFragment, Bundle extra) {
        // Each call begins a new transaction that replaces the main frame and adds a back-stack
        // entry, so repeated switches stack up entries.
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // This is null when the Activity was started through the Bundle overload or without a URL,
        // and then PARAM_URL is stored as null.
        String diyUrl = this.getIntent().getStringExtra(DIY_URL);
        String login_uniqueid = null;
        // Extras and callbacks go through WebLoginFragment's static setters, not fragment
        // arguments. They are set before commit, and each switch overwrites what the previous one
        // set.
        switch (toFragment) {
            case 39:  //第三方登录，先取出uniqueId再进入登录页
                // This case has no break and falls into the login case, carrying the uniqueId.
                // getExtras is non-null here because onCreate returns early when it is null.
                login_uniqueid = getIntent().getExtras().getString(LOGIN_UNIQUEID);
            case 16:  //登录页
                Log.d("WebActivityContainer ：", "change to LoginFragment");
                loginFragment = new WebLoginFragment();
                loginFragment.setHAndW(this.height, this.width);
                WebLoginFragment.setCallback(loginCallback);
                if (extra == null) {
                    extra = new Bundle();
                }
                // The fixed login URL is always written, replacing any PARAM_URL already in the
                // stored user info.
                extra.putString("PARAM_URL", COMMON_URL.URL_LOGIN);
                // "type" is the Activity's launch type, such as 80 for the third-party path, not
                // the fragment code being handled.
                extra.putInt("type", type);
                if (login_uniqueid != null) {
                    extra.putString(LOGIN_UNIQUEID, login_uniqueid);//用于第三方平台流程
                }
                WebLoginFragment.setExtra(extra);
                fragmentTransaction.replace(UIManager.getID(this, "yd_container_layout_main_frame"), loginFragment);
                fragmentTransaction.addToBackStack(null);           //该语句保存Fragment事务
                fragmentTransaction.commit();
                break;
            case 32: {
                useCenFragment = new WebLoginFragment();
                useCenFragment.setHAndW(this.height, this.width);
                if (extra == null) {
                    extra = new Bundle();
                }
                extra.putString("PARAM_URL", diyUrl);
                extra.putInt("type", type);
                // Only codes 16, 32, 38 and 39 call setCallback; the other cases leave it as it
                // is.
                WebLoginFragment.setCallback(loginCallback);
                WebLoginFragment.setExtra(extra);
                fragmentTransaction.replace(UIManager.getID(this, "yd_container_layout_main_frame"), useCenFragment);
                fragmentTransaction.addToBackStack(null);           //该语句保存Fragment事务
                fragmentTransaction.commit();
                break;
            }
            case 33: {
                cusCenFragment = new WebLoginFragment();
                cusCenFragment.setHAndW(this.height, this.width);
                if (extra == null) {
                    extra = new Bundle();
                }
                extra.putString("PARAM_URL", diyUrl);
                extra.putInt("type", type);
                WebLoginFragment.setExtra(extra);
                fragmentTransaction.replace(UIManager.getID(this, "yd_container_layout_main_frame"), cusCenFragment);
                fragmentTransaction.addToBackStack(null);           //该语句保存Fragment事务
                fragmentTransaction.commit();
                break;
            }
            case 34: {  //支付
                payFragment = new WebLoginFragment();
                payFragment.setHAndW(this.height, this.width);
                if (extra == null) {
                    extra = new Bundle();
                }
                // On TV the TV-specific payment URL is loaded; otherwise the standard payment URL
                // is used.
                if (SDKManager.getInstance().isRunInTV()) {
                    extra.putString("PARAM_URL", COMMON_URL.URL_PAY_ONTV);
                } else {
                    extra.putString("PARAM_URL", COMMON_URL.URL_PAY);
                }
                extra.putInt("type", type);
                WebLoginFragment.setExtra(extra);
                fragmentTransaction.replace(UIManager.getID(this, "yd_container_layout_main_frame"), payFragment);
                fragmentTransaction.addToBackStack(null);           //该语句保存Fragment事务
                fragmentTransaction.commit();
                break;
            }
            case 35:
                giftFragment = new WebLoginFragment();
                giftFragment.setHAndW(this.height, this.width);
                if (extra == null) {
                    extra = new Bundle();
                }
                extra.putString("PARAM_URL", diyUrl);
                extra.putInt("type", type);
                WebLoginFragment.setExtra(extra);
                fragmentTransaction.replace(UIManager.getID(this, "yd_container_layout_main_frame"), giftFragment);
                fragmentTransaction.addToBackStack(null);           //该语句保存Fragment事务
                fragmentTransaction.commit();
                break;
            // Codes 36 and 37 build the same kind of page and share one fragment reference, so
            // onBackPressed treats them alike.
            case 36:
            case 37:
                newGameFragment = new WebLoginFragment();
                newGameFragment .setHAndW(this.height, this.width);
                if (extra == null) {
                    extra = new Bundle();
                }
                extra.putString("PARAM_URL", diyUrl);
                extra.putInt("type", type);
                WebLoginFragment.setExtra(extra);
                fragmentTransaction.replace(UIManager.getID(this, "yd_container_layout_main_frame"), newGameFragment);
                fragmentTransaction.addToBackStack(null);           //该语句保存Fragment事务
                fragmentTransaction.commit();
                break;
            case 38:  //防沉迷模块
                antiFragment = new WebLoginFragment();
                antiFragment.setHAndW(this.height, this.width);
                if (extra == null) {
                    extra = new Bundle();
                }
                extra.putString("PARAM_URL", this.getIntent().getStringExtra(DIY_URL));
                extra.putInt("type", type);
                WebLoginFragment.setExtra(extra);
                WebLoginFragment.setCallback(loginCallback);
                fragmentTransaction.replace(UIManager.getID(this, "yd_container_layout_main_frame"), antiFragment);
                fragmentTransaction.addToBackStack(null);           //该语句保存Fragment事务
                fragmentTransaction.commit();
                break;
            case 64:  //显示url
                viewUrlFragment = new WebLoginFragment();
                viewUrlFragment.setHAndW(this.height, this.width);
                if (extra == null) {
                    extra = new Bundle();
                }
                extra.putString("PARAM_URL", this.getIntent().getStringExtra(DIY_URL));
                extra.putInt("type", type);
                WebLoginFragment.setExtra(extra);
                fragmentTransaction.replace(UIManager.getID(this, "yd_container_layout_main_frame"), viewUrlFragment);
                fragmentTransaction.addToBackStack(null);           //该语句保存Fragment事务
                fragmentTransaction.commit();
                break;
            // Unknown codes commit an empty transaction and leave the frame as it was.
            default:
                break;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /* 点击窗口外部时消费事件 */
        int width = getWindow().getDecorView().getWidth();
        int height = getWindow().getDecorView().getHeight();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Coordinates are relative to the window, so anything at or beyond its edges counts as
        // outside. Returning true skips Activity.onTouchEvent, which is where the platform closes
        // a floating Activity on an outside touch.
        if (x <= 0 || y <= 0 || x >= width || y >= height) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    @SuppressLint("NewApi")
    public void onBackPressed() {
        Log.e("WebActivityContainer onBackPressed.......................");
        // Cleared before any branch, so even the anti-indulgence branch, which keeps the window
        // open, allows a new login launch.
        isLoginUIShowed = false;
        Log.e("loginFragment != null && loginFragment.isVisible() = " + (loginFragment != null && loginFragment.isVisible()));
        Log.e("quitFragment != null && quitFragment.isVisible() = " + (quitFragment != null && quitFragment.isVisible()));
        Log.e("bindPhoneFragment != null && bindPhoneFragment.isVisible() = " + (bindPhoneFragment != null && bindPhoneFragment.isVisible()));
        // The order of checks matters. The fragment fields are static, so each test sees the last
        // fragment of that kind created by any instance, not just the one on screen; the
        // anti-indulgence check also asks that its page be in this window.
        if (loginFragment != null && loginFragment.isVisible()) {
            Log.e("loginCallback != null = " + (loginCallback != null && loginFragment.isVisible()));
            // The Activity is finished before the callback runs; result code 2 with null data
            // reports that login was cancelled.
            this.finish();
            if (loginCallback != null && loginFragment.isVisible()) {
                Toast.makeText(this, "登录取消", Toast.LENGTH_SHORT).show();
                loginCallback.onFinished(2, null);
            }
        }else if ((useCenFragment != null && useCenFragment.isVisible()) ||
                (cusCenFragment != null && cusCenFragment.isVisible()) ||
                (giftFragment != null && giftFragment.isVisible()) ||
                (newGameFragment != null && newGameFragment.isVisible())) {
            this.finish();
        }else if (payFragment != null && payFragment.isAdded()) {
            if (PayManager.getInstance().getPayCallback() != null) {
                PayManager.getInstance().getPayCallback().onFinished(34, FuncUtils.jsonData("取消支付"));
            }
            this.finish();
        } else if (antiFragment != null && antiFragment.isVisible() && antiFragment.getActivity() == this) {
            // Back is refused on the anti-indulgence page: the user gets a toast and the Activity
            // stays open.
            Toast.makeText(this, "请选择其他操作", Toast.LENGTH_SHORT).show();
        } else if (viewUrlFragment != null){
            this.finish();
        }  else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPress() {
        isLoginUIShowed = false;
        onBackPressed();
    }

    @Override
    public void onShowFloatWidget() {
        UnionSDK.getInstance().onShowFloatWidget(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag here lets the next type-33 launch open a login page even if this
        // window closed without going through back.
        isLoginUIShowed = false;
        ThirdPartySDKImpl.getInstance().onDestroy(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pause and resume calls are forwarded to WebLoginFragment and ThirdPartySDKImpl.
        WebLoginFragment.onGamePause();
        ThirdPartySDKImpl.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebLoginFragment.onGameResume();
        ThirdPartySDKImpl.getInstance().onResume(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ThirdPartySDKImpl.getInstance().handleIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ThirdPartySDKImpl.getInstance().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ThirdPartySDKImpl.getInstance().onRestart(this);
    }


    /**
     * Android upload file image
     */

    private ValueCallback<Uri> uploadMessage;// 表单的数据信息
    /**
     * uploadMessage is the single-Uri callback; uploadMessageAboveL is the Uri[] form that
     * WebChromeClient.onShowFileChooser uses. At most one is expected to be pending, and each is
     * cleared after it is answered.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;// 表单的数据信息


    @Override
    public ValueCallback<Uri> getUploadMessage() {
        return uploadMessage;
    }

    @Override
    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        this.uploadMessage = uploadMessage;
    }

    @Override
    public ValueCallback<Uri[]> getUploadMessageAboveL() {
        return uploadMessageAboveL;
    }

    @Override
    public void setUploadMessageAboveL(ValueCallback<Uri[]> uploadMessageAboveL) {
        this.uploadMessageAboveL = uploadMessageAboveL;
    }


    /**
     * 返回多个Uri的文件选择结果
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Only the file-chooser request with a pending array callback is handled; everything else
        // returns without touching the callbacks.
        if (requestCode != WebViewBase.FILE_CHOOSER_REQUEST || uploadMessageAboveL == null)
            return;

        // Stays null on cancel or when no Intent comes back; null is still delivered so the
        // pending request is answered.
        Uri[] results = null;

        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = null;
                // Intent.getClipData exists only from API 16, so older devices rely on the data
                // string alone.
                if (Build.VERSION.SDK_INT >= 16) {
                    clipData = intent.getClipData();
                }

                if (clipData != null) {

                    // Multi-select picks arrive as ClipData, for example three images give a
                    // three-element array in pick order.
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // When a data string is present, it replaces the ClipData array with a
                // single-element array.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        // Cleared so a later result can't answer the same request twice.
        uploadMessageAboveL = null;
    }


    /**
     * H5控件选择文件后的onActivityResult回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ThirdPartySDKImpl gets every result first, whatever the request code.
        ThirdPartySDKImpl.getInstance().onActivityResult(requestCode, resultCode, data);
        if (requestCode == WebViewBase.FILE_CHOOSER_REQUEST) {
            // A chooser result with no pending callback is ignored.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // For the single-Uri callback, any non-OK result or missing Intent becomes null.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            // When both callbacks are set, the array callback is answered and the single one is
            // left pending.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                // Cleared after delivery so the next chooser starts with no pending callback.
                uploadMessage = null;
            }
        }
    }


}
