/*
 * Shows friend-request push records in a RecyclerView, one row per JPushBean, and passes taps on
 * rows still in the PENDING state to an OnRequestClickListener. The list arrives after
 * construction through setRequestList, which also redraws the view; until then getItemCount
 * reports zero rows. onBindViewHolder stores each row's index in its holder, and the holder's
 * click handler uses that index to look the bean up again in the shared requestList.
 */
package com.elnorex.phonelocation.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.bean.FriendRequestStatusEnum;
import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.util.DateFormatUtil;

import java.util.List;

public class FriendRequestMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private OnRequestClickListener listener;
    /**
     * Null until setRequestList is called; getItemCount treats null as an empty list, so no row is
     * bound while it is null.
     */
    private List<JPushBean> requestList;

    public FriendRequestMessageAdapter(Context context, OnRequestClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public List<JPushBean> getRequestList() {
        return requestList;
    }

    /**
     * Stores the given list reference, redraws every row with notifyDataSetChanged, and returns
     * this so calls can be chained.
     */
    public FriendRequestMessageAdapter setRequestList(List<JPushBean> requestList) {
        this.requestList = requestList;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public int getItemCount() {
        return requestList == null ? 0 : requestList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ViewHolder holder = (ViewHolder) viewHolder;
        JPushBean bean = requestList.get(i);
        // Row text is the user name followed by a fixed Chinese suffix, and the date comes from
        // the bean's creation time through DateFormatUtil.
        holder.contentView.setText(bean.getUserName() + " 请求关注你");
        holder.dateView.setText(DateFormatUtil.formatDateTime(bean.getCreateTime()));
        holder.statusView.setText(bean.getRequestStatus().getDesc());
        // The ivClick view is shown only for PENDING requests; INVISIBLE rather than GONE keeps
        // the row layout the same for other statuses.
        holder.clickView.setVisibility(bean.getRequestStatus() == FriendRequestStatusEnum.PENDING ? View.VISIBLE : View.INVISIBLE);
        // Read by onClick to find this row's bean; rebinding a recycled holder overwrites it with
        // the new index.
        holder.position = i;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_message_firend_request, viewGroup, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RelativeLayout rootLayout;
        private TextView contentView;
        private TextView dateView;
        private TextView statusView;
        private View clickView;
        public int position;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.tvContent);
            dateView = itemView.findViewById(R.id.tvDate);
            statusView = itemView.findViewById(R.id.tvStatus);
            rootLayout = itemView.findViewById(R.id.itemRoot);
            clickView = itemView.findViewById(R.id.ivClick);
            // Only the root layout listens, so onClick only ever receives R.id.itemRoot.
            rootLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.itemRoot:
                    JPushBean bean = requestList.get(position);
                    // Requests in any other status are ignored, which matches the hidden ivClick
                    // view; the listener is called directly, so one must be given to the
                    // constructor.
                    if (bean.getRequestStatus() == FriendRequestStatusEnum.PENDING) {
                      listener.onRequestClick(bean);
                    }
                    break;
            }
        }
    }

    public interface OnRequestClickListener {
        void onRequestClick(JPushBean bean);
    }
}
