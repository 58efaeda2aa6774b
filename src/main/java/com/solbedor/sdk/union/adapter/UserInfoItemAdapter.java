/*
 * Shows stored account rows as a list of at most three entries, each with the name, a second time
 * field and a delete button. The rows live in a static list shared by every adapter instance, and
 * both the constructor and updateData replace it. Pressing delete removes the account through
 * UserManager, reloads every row from PersonService, refreshes the list and hides the parent view
 * once nothing is left.
 */
package com.solbedor.sdk.union.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solbedor.sdk.union.account.UserManager;
import com.solbedor.sdk.union.database.PersonService;
import com.solbedor.sdk.union.ui.NoDoubleClickListener;
import com.solbedor.sdk.union.ui.res.UIManager;

import java.util.List;
import java.util.Map;

public class UserInfoItemAdapter extends BaseAdapter {
    private Context mContext;
	private Activity mActivity;
    /**
     * Static, so a new adapter or an updateData call changes the data that every instance reads.
     */
    static List<Map<String, Object>> user_list;
    public UserInfoItemAdapter(Activity activity,List<Map<String, Object>> user_list) {
        super();
        mContext = activity;
        mActivity = activity;
        UserInfoItemAdapter.user_list = user_list;
    }

    @Override
    public int getCount() {
        // Caps the shown rows at three: with five stored accounts, only positions 0 to 2 appear.
        return Math.min(3, user_list.size());
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row map.
        return position;
    }

    @Override
    public long getItemId(int position) {//row（行）
        return position;
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder = null;

        // Inflates and looks up child views only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            rowView = inflater.inflate(UIManager.getLayout(mActivity, "yd_lv_login_unfold"), parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView)rowView.findViewById(UIManager.getID(mActivity, "yd_login_unfold_user_name"));
            viewHolder.time = (TextView)rowView.findViewById(UIManager.getID(mActivity, "yd_login_unfold_time"));
            viewHolder.delete = (Button)rowView.findViewById(UIManager.getID(mActivity, "yd_login_unfold_clear"));
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)rowView.getTag();
        }

        // Each row map must hold non-null name and time_2 values, because toString is called on
        // both.
        viewHolder.name.setText(user_list.get(position).get("name").toString());
        viewHolder.time.setText(user_list.get(position).get("time_2").toString());

        // The listener is set again on every bind, so the button of a recycled row acts on its
        // current position.
        viewHolder.delete.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                UserManager.getInstance().deleteUserInfo(mActivity,user_list.get(position).get("name").toString());
                updateData(new PersonService(mActivity).checkUserInfo("user", null, null));
                notifyDataSetChanged();
                // Uses the count after the reload, so the list container is hidden once the last
                // account has been deleted.
                parent.setVisibility(getCount() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        return rowView;
    }

    private class ViewHolder {
        public TextView name;
        public TextView time;
        public Button delete;
    }
    
    public static void updateData(List<Map<String, Object>> list) {
		user_list = list;
	}
}
