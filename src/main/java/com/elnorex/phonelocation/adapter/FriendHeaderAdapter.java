/*
 * Shows friends' remarks in a list whose first position is drawn as a header row, and opens
 * LocationActivity for result when a friend row is tapped. View type 1 at position 0 selects the
 * header layout and 0 selects the friend layout. onCreateViewHolder records the header view so the
 * shared ViewHolder constructor can tell the two apart by identity. Header taps go to the
 * OnHeaderClickListener if set, and setUsers swaps the list and redraws every row.
 */
package com.elnorex.phonelocation.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.activity.LocationActivity;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import java.util.List;

public class FriendHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private View headerView;
    private List<UserVO> users;
    private Activity context;
    private OnHeaderClickListener listener;

    private void notifyHeaderClick() {
        if (listener != null) {
            listener.onHeaderClick();
        }
    }

    public List<UserVO> getUsers() {
        return users;
    }

    public FriendHeaderAdapter setUsers(List<UserVO> users) {
        this.users = users;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public int getItemCount() {
        // The count is the list size alone, with no extra slot for the header. Three users give
        // three rows: the header at 0, then users 1 and 2, so the user at index 0 is never drawn.
        // An empty or null list shows no header.
        return users == null ? 0 : users.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (getItemViewType(i) == 0) {
            ViewHolder holder = (ViewHolder) viewHolder;
            UserVO vo = users.get(i);
            // A null or empty remark shows as empty text rather than a placeholder.
            holder.nameView.setText(TextUtils.isEmpty(vo.getFriendRemark()) ? "" : vo.getFriendRemark());
            holder.position = i;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView;
        if (i == 1) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_friend_header, viewGroup, false);
            // Recorded before the ViewHolder is constructed, since the constructor checks itemView
            // against headerView to choose the header or friend wiring.
            headerView = itemView;
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_header_friend_data, viewGroup, false);
        }
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    public interface OnHeaderClickListener {
        void onHeaderClick();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int position;
        private LinearLayout headerRoot;
        private TextView nameView;
        private LinearLayout itemRoot;

        public ViewHolder(View itemView) {
            super(itemView);
            if (headerView == itemView) {
                headerRoot = itemView.findViewById(R.id.itemHeaderRoot);
                headerRoot.setOnClickListener(this);
            } else {
                nameView = itemView.findViewById(R.id.tvName);
                itemRoot = itemView.findViewById(R.id.clItemRoot);
                itemRoot.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.clItemRoot:
                    UserVO vo = users.get(position);
                    // The user name fills both the second and fourth arguments, with the remark
                    // and friendship id between and after. The context field is typed Activity
                    // because startForResult receives it here.
                    LocationActivity.startForResult(context, vo.getUserName(), vo.getFriendRemark(), vo.getUserName(),vo.getFriendshipId());
                    break;
                case R.id.itemHeaderRoot:
                    notifyHeaderClick();
                    break;
            }
        }
    }

    public FriendHeaderAdapter(Activity context, OnHeaderClickListener listener) {
        this.context = context;
        this.listener = listener;
    }
}
