/*
 * Shows the friend list followed by one footer row, which is present even when the list is null or
 * empty. View type 1 marks the footer and 0 marks a friend row. onCreateViewHolder inflates the
 * matching layout and records the footer view so the shared ViewHolder can tell which kind it
 * wraps. Tapping a friend row opens LocationActivity for that friend, while a footer tap goes to
 * the OnFooterClickListener if one was given.
 */
package com.elnorex.phonelocation.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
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

public class FriendFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private View footerView;
    private List<UserVO> users;
    private Context context;
    private OnFooterClickListener listener;

    public FriendFooterAdapter(Context context, List<UserVO> users, OnFooterClickListener listener) {
        this.context = context;
        this.users = users;
        this.listener = listener;
    }

    private void notifyFooterClick() {
        if (listener != null) {
            listener.onFooterClick();
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot is added for the footer: three users give a count of 4, and a null list
        // gives 1, the footer alone.
        return users != null ? users.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always the last position: with three users, position 3 is type 1 and
        // positions 0 to 2 are type 0.
        if (position == getItemCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Footer rows have nothing to bind, and skipping them avoids users.get on the index one
        // past the end of the list.
        if (getItemViewType(i) == 0) {
            ViewHolder holder = (ViewHolder) viewHolder;
            UserVO vo = users.get(i);
            holder.nameView.setText(TextUtils.isEmpty(vo.getFriendRemark()) ? "还未命名" : vo.getFriendRemark());
            int color = TextUtils.isEmpty(vo.getFriendRemark()) ? context.getResources().getColor(R.color.dark_gray) : context.getResources().getColor(R.color.ad_prefix_black);
            holder.nameView.setTextColor(color);
            holder.phoneView.setText(vo.getUserName());
            holder.position = i;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView;
        if (i == 1) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_friend_footer, viewGroup, false);
            // Stored before the ViewHolder is built because its constructor compares itemView with
            // footerView by identity to decide which views to look up.
            footerView = itemView;
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_friend, viewGroup, false);
        }
        return new ViewHolder(itemView);
    }

    public interface OnFooterClickListener {
        void onFooterClick();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int position;

        private View footerItemView;

        private TextView nameView;
        private TextView phoneView;
        private ConstraintLayout itemRoot;

        public ViewHolder(View itemView) {
            super(itemView);
            if (footerView == itemView) {
                footerItemView = itemView.findViewById(R.id.footer_item);
                footerItemView.setOnClickListener(this);
            } else {
                nameView = itemView.findViewById(R.id.tvName);
                phoneView = itemView.findViewById(R.id.tvPhone);
                itemRoot = itemView.findViewById(R.id.clItemRoot);
                itemRoot.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.clItemRoot:
                    // Phone and name are read from the row's displayed text. For an unnamed
                    // friend, the name passed is the placeholder set in onBindViewHolder.
                    LocationActivity.start(context, phoneView.getText().toString().trim(),nameView.getText().toString());
                    break;
                case R.id.footer_item:
                    notifyFooterClick();
                    break;
            }
        }
    }

}
