/*
 * Lists the user's friends in a RecyclerView, where an entry flagged isAddFriendItem is drawn as
 * an "add friend" header and every other entry as a friend row. getItemViewType picks type 1 or 0
 * from that flag, and onCreateViewHolder inflates the matching layout and records a header in
 * headerView. The ViewHolder constructor compares its itemView with headerView to decide which
 * child views to look up and wire. Tapping a friend row's location view opens LocationActivity
 * with that row's phone and name, and tapping the header's add view calls
 * OnAddFriendClickListener.
 */
package com.elnorex.phonelocation.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.activity.LocationActivity;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import java.util.List;

public class HomeFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<UserVO> userList;
    /**
     * Set in onCreateViewHolder just before the ViewHolder is built; the constructor relies on
     * that order to tell a header from a friend row.
     */
    private View headerView;
    private OnAddFriendClickListener listener;

    public HomeFriendAdapter(Context context, List<UserVO> userList, OnAddFriendClickListener listener) {
        this.context = context;
        // Kept by reference with no setter, so the rows follow whatever happens to this same list
        // object.
        this.userList = userList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return userList == null ? 0 : userList.size();
    }

    // 1 = "add friend" header item, 0 = regular friend item
    @Override
    public int getItemViewType(int position) {
        // getItemCount returns zero for a null list, so RecyclerView does not ask for a type in
        // that case.
        return userList.get(position).isAddFriendItem() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header rows (type 1) need no binding, because their only wired view is tvAdd, set up in
        // the ViewHolder.
        if (getItemViewType(position) == 0) {
            UserVO user = userList.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            // TextUtils.isEmpty treats null and "" alike, so a missing remark shows a fixed
            // placeholder in dark gray, and a set remark shows in the other color.
            viewHolder.nameView.setText(TextUtils.isEmpty(user.getFriendRemark()) ? "还未命名" : user.getFriendRemark());
            viewHolder.nameView.setTextColor(TextUtils.isEmpty(user.getFriendRemark()) ? context.getResources().getColor(R.color.dark_gray) : context.getResources().getColor(R.color.ad_prefix_black));
            viewHolder.phoneView.setText(user.getUserName());
        }
    }

    private void notifyAddFriendClick() {
        // With a null listener, taps on the add view do nothing.
        if (listener != null) {
            listener.onAddFriendClick();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView;
        if (i == 1) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_home_friend_header, viewGroup, false);
            // Must be assigned before the new ViewHolder below, because its constructor compares
            // itemView against this field.
            headerView = itemView;
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_home_friend, viewGroup, false);
        }
        return new ViewHolder(itemView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView locationView;
        private TextView phoneView;
        private TextView nameView;

        private TextView addView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            if (headerView == itemView) {
                addView = itemView.findViewById(R.id.tvAdd);
                addView.setOnClickListener(this);
            } else {
                locationView = itemView.findViewById(R.id.location);
                nameView = itemView.findViewById(R.id.tvName);
                phoneView = itemView.findViewById(R.id.tvPhone);
                // Friend rows respond only to taps on the location view, not on the whole row.
                locationView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.location:
                    // The phone is read back trimmed from the bound TextView and the name from
                    // nameView, so a friend with no remark passes the placeholder text as the
                    // name.
                    LocationActivity.start(context, phoneView.getText().toString().trim(), nameView.getText().toString());
                    break;
                case R.id.tvAdd:
                    notifyAddFriendClick();
                    break;
            }
        }
    }

    public interface OnAddFriendClickListener {
        void onAddFriendClick();
    }
}
