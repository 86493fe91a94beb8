/*
 * Lists friends with their remark and phone number and reports taps on a row's location control to
 * an OnContactClickListener. The user list is set or replaced through setUsers, which redraws
 * every row; before that, or with a null list, nothing is shown. Of the two constructors, only the
 * one taking a listener makes location taps do anything.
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
import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import java.util.List;

public class FriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<UserVO> users;
    private Context context;
    private OnContactClickListener listener;

    public FriendAdapter(Context context) {
        this.context = context;
    }

    public List<UserVO> getUsers() {
        return users;
    }

    public FriendAdapter setUsers(List<UserVO> users) {
        this.users = users;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ViewHolder holder = (ViewHolder) viewHolder;
        UserVO vo = users.get(i);
        // A null or empty remark shows the placeholder text in dark gray; a set remark uses the
        // other color, so unnamed friends stand out.
        holder.nameView.setText(TextUtils.isEmpty(vo.getFriendRemark()) ? "还未命名" : vo.getFriendRemark());
        int color = TextUtils.isEmpty(vo.getFriendRemark()) ? context.getResources().getColor(R.color.dark_gray) : context.getResources().getColor(R.color.ad_prefix_black);
        holder.nameView.setTextColor(color);
        holder.phoneView.setText(vo.getUserName());
        holder.position = i;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_friend, viewGroup, false);
        return new ViewHolder(itemView);
    }

    public interface OnContactClickListener {
        void onLocationClick(String phone);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int position;

        private TextView nameView;
        private TextView phoneView;
        private TextView locationView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            phoneView = itemView.findViewById(R.id.tvPhone);
            locationView = itemView.findViewById(R.id.location);
            locationView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The phone is read from the row's displayed text and trimmed rather than looked
                // up in the list, so the stored position is not needed here.
                listener.onLocationClick(phoneView.getText().toString().trim());
            }
        }
    }

    /**
     * Without this constructor, listener stays null and onClick ignores taps.
     */
    public FriendAdapter(Context context, OnContactClickListener listener) {
        this.context = context;
        this.listener = listener;
    }
}
