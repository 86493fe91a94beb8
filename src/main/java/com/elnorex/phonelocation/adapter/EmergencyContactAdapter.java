/*
 * Shows emergency contacts as rows with the phone number and the friend remark in full-width
 * parentheses. When a row's delete text is tapped, that row's contact goes to the
 * OnDeleteListener. The list is kept by reference from the constructor and never replaced, so the
 * caller must change it and notify the adapter itself. A null list shows no rows.
 */
package com.elnorex.phonelocation.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import java.util.List;

/**
 * 紧急联系人适配器
 */
public class EmergencyContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<UserVO> users;
    private Context context;
    private OnDeleteListener listener;

    public EmergencyContactAdapter(Context context, List<UserVO> users, OnDeleteListener listener) {
        this.context = context;
        this.users = users;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ViewHolder holder = (ViewHolder) viewHolder;
        UserVO vo = users.get(i);
        holder.phoneView.setText(vo.getUserName());
        holder.nameView.setText("（" + vo.getFriendRemark() + "）");
        // The bound index is kept on the holder so the delete click can look up the contact. It
        // stays as set here until the holder is rebound, so the list and the adapter's
        // notifications must stay in step.
        holder.position = i;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_emergency_contact, viewGroup, false);
        return new ViewHolder(itemView);
    }

    public interface OnDeleteListener {
        void onDelete(UserVO vo);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int position;
        private TextView deleteView;
        private TextView nameView;
        private TextView phoneView;

        public ViewHolder(View itemView) {
            super(itemView);
            deleteView = itemView.findViewById(R.id.tvDelete);
            nameView = itemView.findViewById(R.id.tvName);
            phoneView = itemView.findViewById(R.id.tvPhone);
            deleteView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tvDelete:
                    // Passes the UserVO at the stored position rather than the row's text, so the
                    // listener gets the full contact record.
                    listener.onDelete(users.get(position));
                    break;
            }
        }
    }
}
