/*
 * Builds the grid panel of the float widget: a RecyclerView in four columns whose cells are round
 * icons that open SDK pages. Constructing a view stores the context and a fresh location array in
 * static fields and fills the adapter with one personal-center button. It then calls show, which
 * hides the float button through FloatWindowSmallView. Each cell's holder loads its icon with
 * Glide and picks a fallback drawable, a red-point state and a click route from the button type.
 * ClickState keeps per-user flags in SharedPreferences; once a button is clicked its flag is set,
 * and its red point stays hidden even after the app restarts.
 */
package com.solbedor.sdk.union.ui.floatwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.account.UserInfo;
import com.solbedor.sdk.union.account.UserManager;
import com.solbedor.sdk.union.ui.ActivityContainer;
import com.solbedor.sdk.union.ui.WebActivityContainer;
import com.solbedor.sdk.union.ui.res.UIManager;
import com.solbedor.sdk.union.util.DLOG;
import com.solbedor.sdk.union.util.GsonUtil;
import com.talsaro.sdkpubliclib.api.COMMON_URL;
import com.talsaro.sdkpubliclib.isdk.ICallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FloatButtonView extends RecyclerView {

    private static ICallback authenticationCallback;
    /**
     * Created only by the constructor; updateLocation writes into it, so a FloatButtonView must
     * exist before updateLocation's posted task runs, or location is null.
     */
    private static int[] location;
    private static int float_widget_width;
    public static final float HEIGHT_DP = 156.0F;
    /**
     * dpWidth and dpHeight are fallback sizes in pixels, used by getViewWidth and getViewHeight
     * before the first measure. For example, at density 2.0, dpHeight = (int)(156 * 2) = 312 px.
     */
    public final int dpWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 246.24216F, getResources().getDisplayMetrics());
    public final int dpHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEIGHT_DP, getResources().getDisplayMetrics());
    private static boolean isFloatWidgetEnable = false;
    /**
     * Static and overwritten by every new instance; holders load images and show toasts with
     * whichever context was set last.
     */
    private static Context mContext;


    private Adapter adapter;

    public FloatButtonView(Context context) {
        super(context);
        mContext = context;
        location = new int[2];
        initData();
        show();
    }

    public static void setFloat_widget_width(int float_widget_width) {
        FloatButtonView.float_widget_width = float_widget_width;
    }

    public static boolean getIsFloatWidgetEnable() {
        return isFloatWidgetEnable;
    }

    /**
     * 每次更新位置信息
     */
    public static void updateLocation(final int orientation, final int popX, final int popY) {
        // new Handler() binds to the calling thread's Looper, so the caller needs a thread with a
        // Looper, normally the main thread. The update runs later, on that thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                location[0] = popX;
                location[1] = popY;
                DLOG.d("位置测试","测量的功能栏位置 location : x:"+location[0]+" y:"+location[1] + " orientation:"+orientation);
                // Only x and the orientation reach updateParams; y is stored and logged.
                FloatWindowSmallView.getInstance().updateParams(location[0],orientation);
            }
        });
    }

    public static boolean isHasRedIcon(Context mContext) {
        return false;
    }


    public static void setAuthenCallback(ICallback callback) {
        authenticationCallback = callback;
    }

    public int getViewWidth() {
        // getMeasuredWidth is 0 until the first measure pass, so dpWidth stands in until then.
        int width = getMeasuredWidth();
        if (width == 0) {
            width = dpWidth;
        }
        return width;
    }

    public int getViewHeight() {
        int height = getMeasuredHeight();
        if (height == 0) {
            height = dpHeight;
        }
        return height;
    }

    /**
     * ORIENTATION_PORTRAIT gets background bg01; any other value, including undefined, gets bg02.
     */
    public void updateUI(int orientation) {
        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            setBackgroundDrawable(mContext.getResources().getDrawable(UIManager.getDrawable(mContext,"yd_floatwindow_bg01")));
        }else{
            setBackgroundDrawable(mContext.getResources().getDrawable(UIManager.getDrawable(mContext,"yd_floatwindow_bg02")));
        }
    }

    public void show() {
        FloatWindowSmallView.hideFloatButton(true);
    }

    private void initData() {

        // The padding is left 16dp, top 20dp, right 46/3 ≈ 15.33dp and bottom 18dp, each truncated
        // to whole pixels.
        setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics())
                , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics())
                , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46f / 3f, getResources().getDisplayMetrics())
                , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics()));

        setLayoutManager(new GridLayoutManager(mContext, 4, RecyclerView.VERTICAL, false));
        addItemDecoration(new ItemDecoration() {

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // The column is pos % 4. Cells not in the first column get a 6dp left gap, and
                // rows after the first get a 38/3 ≈ 12.67dp top gap. For example, position 5 is
                // row 2, column 2, so it gets both gaps.
                int pos = parent.getChildAdapterPosition(view);
                if (pos % 4 != 0) {
                    outRect.left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
                }
                if (pos >= 4) {

                    outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38f / 3f, getResources().getDisplayMetrics());
                }

            }
        });

        adapter = new Adapter();
        setAdapter(adapter);

        // The panel holds a single type 0 button whose url is the user-center address from
        // COMMON_URL. Its icon_url stays null, so Glide shows the fallback drawable.
        adapter.updateDatas(Arrays.asList(
                new BtnData(0, COMMON_URL.getUserCenter())
        ));
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    private class FloatViewHolder extends ViewHolder {

        private final RedImageView image;

        FloatViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(UIManager.getID(itemView.getContext(),"floatImageView"));
            // Starts with the red point hidden; setData later sets it by type.
            image.setHideRedPoint(true);
        }

        public void setData(BtnData btnData) {
            // A new listener is set on each bind, replacing the one from the item a recycled
            // holder showed before.
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = btnData.getUrl();
                    // A null or empty url only logs the BtnData as JSON. This also stops type 0,
                    // whose route does not use the url.
                    if (url == null || url.isEmpty()) {
                        Log.e("浮窗", "setData: url为空！：" + GsonUtil.gson().toJson(btnData));
                        return;
                    }
                    showWebView(btnData.type, url);
                }
            });


            int drawable = getDrawable(btnData.type);
            // The same type drawable serves as placeholder, error image and fallback for a null
            // icon_url. The result is cached on disk and in memory and cropped to a circle.
            Glide.with(mContext).load(btnData.icon_url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
                    .error(drawable)
                    .placeholder(drawable)
                    .fallback(drawable)
                    .transform(new CircleCrop(mContext))
                    .into(image);

            setRedPointHide(btnData.type);

        }

        /**
         * 设置气泡是否显示
         *
         * @param type 类型
         */
        private void setRedPointHide(int type) {
            Context context = itemView.getContext();
            // Only types 4, 2 and 5 can show a red point, and each one's red point is hidden once
            // its ClickState flag is true. Every other type keeps it hidden.
            switch (type) {

                case 4:
                    image.setHideRedPoint(ClickState.isVIPClick(context));
                    break;
                case 2:
                    image.setHideRedPoint(ClickState.isActionClick(context));
                    break;
                case 5:
                    image.setHideRedPoint(ClickState.isWeChatClick(context));
                    break;

                default:
                    image.setHideRedPoint(true);
                    break;
            }
        }

        private int getDrawable(int type) {
            // Any type outside 0 to 5 returns 0, meaning no drawable.
            int drawable = 0;
            switch (type) {
                case 1:
                    drawable = UIManager.getDrawable(itemView.getContext(),"yd_float_customer");
                    break;
                case 4:
                    drawable = UIManager.getDrawable(itemView.getContext(),"yd_float_vip");
                    break;
                case 3:
                    drawable = UIManager.getDrawable(itemView.getContext(),"yd_float_newgame");
                    break;
                case 5:
                    drawable = UIManager.getDrawable(itemView.getContext(),"yd_float_wecatno");
                    break;
                case 2:
                    drawable = UIManager.getDrawable(itemView.getContext(),"yd_float_action");
                    break;
                case 0:
                    drawable = UIManager.getDrawable(itemView.getContext(),"yd_float_personal");
                    break;
            }
            return drawable;
        }

        private void showWebView(int type, String url) {
            Context context = itemView.getContext();

            // Types 4 and 5 set their click flag and open payVipServer; types 1, 3 and 2 call
            // invokeAction with 70, 71 and 69, and type 2 also sets its flag. Type 0 opens
            // ActivityContainer action 65 with the SDK init context, but only when a user is
            // present. Any other type opens payVipServer.
            switch (type) {
                case 4:
                    ClickState.setIsVIPClick(context, true);
                    WebActivityContainer.payVipServer(context, url);
                    break;
                case 1:
                    WebActivityContainer.invokeAction(context, 70, url);
                    break;

                case 3:
                    WebActivityContainer.invokeAction(context, 71, url);
                    break;
                case 2:
                    ClickState.setIsActionClick(context, true);
                    WebActivityContainer.invokeAction(context, 69, url);
                    break;
                case 5:
                    ClickState.setIsWeChatClick(context, true);
                    WebActivityContainer.payVipServer(context, url);
                    break;
                case 0:
                    if (UserManager.getInstance().getUserInfo() == null) {
                        Toast.makeText(mContext, "无法获取用户信息，请重新登录", Toast.LENGTH_SHORT).show();
                        // Returning here skips setRedPointHide, which for type 0 would only keep
                        // the red point hidden.
                        return;
                    } else {
                        ActivityContainer.invokeAction(UnionSDK.getInstance().getInitContext(), 65, null, null);
                    }
                    break;

                 default:
                     WebActivityContainer.payVipServer(context, url);
                     break;

            }
            // apply updates the in-memory preferences at once, so re-reading the flag just set
            // hides the red point right after the click without a rebind.
            setRedPointHide(type);
        }


    }


    public static class ClickState {

        static final String SP_NAME = "FLOAT_BUTTON_SP_NAME";

        private static String SPKey_Customer_Service_isVIP = "SPKey_Customer_Service_isVIP";
        private static String SPKey_Customer_Service_isVIP_Click = "SPKey_Customer_Service_isVIP_Click";
        private static String SPKey_Action_Click = "SPKey_action_Click";
        private static String SPKey_WeChat_Click = "SPKey_WeChat_Click";

        /**
         * Using SP_NAME plus the uid as the file name gives each user separate flags. With no user
         * info, or if the lookup throws, the name is SP_NAME alone. A null uid makes Java append
         * the text "null".
         */
        private static SharedPreferences getSP(Context context) {
            String uid = "";
            try {
                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                if (userInfo != null) {
                    uid = userInfo.getUid();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return context.getSharedPreferences(SP_NAME + uid, Context.MODE_PRIVATE);

        }


        /**
         * 设置是否是VIP服务
         *
         * @param context 上下文对象
         * @param isVIP   是否是VIP
         */
        public static void setIsVIP(Context context, boolean isVIP) {
            // apply writes to disk in the background, but later reads through getSP see the new
            // value immediately.
            SharedPreferences.Editor edit = getSP(context).edit();
            edit.putBoolean(SPKey_Customer_Service_isVIP, isVIP);
            edit.apply();
        }

        /**
         * 返回状态
         *
         * @param context 上下文对象
         */
        public static boolean isVIP(Context context) {
            // Defaults to false, so before anything is stored, isVIP and every click flag read as
            // false and the red points of types 4, 2 and 5 show.
            return getSP(context).getBoolean(SPKey_Customer_Service_isVIP, false);
        }

        public static void setIsVIPClick(Context context, boolean isClick) {
            SharedPreferences.Editor edit = getSP(context).edit();
            edit.putBoolean(SPKey_Customer_Service_isVIP_Click, isClick);
            edit.apply();
        }

        public static boolean isVIPClick(Context context) {
            return getSP(context).getBoolean(SPKey_Customer_Service_isVIP_Click, false);
        }

        public static void setIsActionClick(Context context, boolean isClick) {
            SharedPreferences.Editor edit = getSP(context).edit();
            edit.putBoolean(SPKey_Action_Click, isClick);
            edit.apply();
        }

        public static boolean isActionClick(Context context) {
            return getSP(context).getBoolean(SPKey_Action_Click, false);
        }

        public static void setIsWeChatClick(Context context, boolean isClick) {
            SharedPreferences.Editor edit = getSP(context).edit();
            edit.putBoolean(SPKey_WeChat_Click, isClick);
            edit.apply();
        }

        public static boolean isWeChatClick(Context context) {
            return getSP(context).getBoolean(SPKey_WeChat_Click, false);
        }


    }


    public class Adapter extends RecyclerView.Adapter<FloatViewHolder> {
        private final List<BtnData> datas = new ArrayList<>();
        private AdapterView.OnItemClickListener onItemClickListener;

        private int lastIndex = 0;
        private BtnData listItemTemp = null;

        @NonNull
        @Override
        public FloatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with attachToRoot false leaves attaching the cell to the RecyclerView.
            return new FloatViewHolder(LayoutInflater.from(parent.getContext()).inflate(UIManager.getLayout(parent.getContext(),"yd_float_window_child_btn"), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final FloatViewHolder holder, final int position) {
            android.util.Log.i("FloatButtonView", "onBindViewHolder: " + position);
            holder.setData(datas.get(position));
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        /**
         * Replaces the whole list; null just clears it. The caller's items are copied into this
         * adapter's own list, and notifyDataSetChanged rebinds every cell.
         */
        public void updateDatas(List<BtnData> data) {
            this.datas.clear();
            if (data != null) {
                this.datas.addAll(data);
            }
            notifyDataSetChanged();
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

    }


    /**
     * type selects the icon, the red-point flag and the click route; url is the page to open;
     * icon_url is the remote icon loaded by Glide.
     */
    public static class BtnData {

        private String icon_url;
        private String url;
        private String name;
        private int type;
        private boolean select;


        public BtnData() {
        }

        public BtnData(String icon_url) {
            this.icon_url = icon_url;
        }

        public BtnData(int type) {
            this.type = type;
        }

        public BtnData(int type, String url) {
            this.url = url;
            this.type = type;
        }


        public String getIcon_url() {
            return icon_url;
        }

        public void setIcon_url(String icon_url) {
            this.icon_url = icon_url;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        /**
         * Boxes the primitive field, so the result is never null.
         */
        public Boolean getSelect() {
            return select;
        }
    }


}
