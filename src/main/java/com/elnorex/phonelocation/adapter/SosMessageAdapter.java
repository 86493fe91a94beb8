/*
 * Lists SOS help records in a RecyclerView and words and colors each row by whether its status is
 * PENDING. Taps on pending rows are passed to an OnSosClickListener. The list arrives through
 * setSosList, which redraws the view, and getItemCount reports zero until then. onBindViewHolder
 * records each row's index in its holder, and the click handler uses that index to look the record
 * up again in sosList.
 */
package com.elnorex.phonelocation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.net.net.common.vo.SosInfoVO;
import com.elnorex.phonelocation.net.net.constants.SosStatusEnum;
import com.elnorex.phonelocation.util.DateFormatUtil;

import java.util.List;

public class SosMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<SosInfoVO> sosList;
    private OnSosClickListener listener;

    public SosMessageAdapter(Context context, OnSosClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public List<SosInfoVO> getSosList() {
        return sosList;
    }

    /**
     * Stores the given list reference, redraws every row, and returns this for chaining.
     */
    public SosMessageAdapter setSosList(List<SosInfoVO> sosList) {
        this.sosList = sosList;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public int getItemCount() {
        return sosList == null ? 0 : sosList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ViewHolder holder = (ViewHolder) viewHolder;
        SosInfoVO sos = sosList.get(i);
        SosStatusEnum status = sos.getStatus();
        // Pending rows get one fixed suffix in red and every other status gets another suffix in
        // green, with the colors parsed from hex strings on each bind.
        holder.contentView.setText(sos.getUserName() + (status == SosStatusEnum.PENDING ? " 正在向你求助" : "  已安全"));
        holder.contentView.setTextColor(Color.parseColor(status == SosStatusEnum.PENDING ? "#980000" : "#009933"));
        // getHelpTime() is read for every row, so each record needs a help time.
        holder.helpTimeView.setText(DateFormatUtil.formatDate(sos.getHelpTime().getTime(), "yyyy-MM-dd HH:mm"));
        holder.safeTimeView.setVisibility(status == SosStatusEnum.PENDING ? View.GONE : View.VISIBLE);
        // Only non-pending rows read getSafeTime(), so a pending record can lack a safe time; the
        // leading dash shows it as the end of a range after the help time.
        holder.safeTimeView.setText(status == SosStatusEnum.PENDING ? "" : " — " + DateFormatUtil.formatDate(sos.getSafeTime().getTime(), "yyyy-MM-dd HH:mm"));
        holder.statusView.setText(status == SosStatusEnum.PENDING ? "查看位置" : "");
        // INVISIBLE rather than GONE keeps the row layout unchanged when the indicator is hidden.
        holder.clickView.setVisibility(status == SosStatusEnum.PENDING ? View.VISIBLE : View.INVISIBLE);
        // Read by onClick to find this row's record; rebinding a recycled holder overwrites it.
        holder.position = i;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_message_sos, viewGroup, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RelativeLayout rootLayout;
        private TextView contentView;
        private TextView helpTimeView;
        private TextView safeTimeView;
        private TextView statusView;
        private View clickView;
        public int position;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.tvContent);
            helpTimeView = itemView.findViewById(R.id.tvSosDate);
            safeTimeView = itemView.findViewById(R.id.tvSafeDate);
            statusView = itemView.findViewById(R.id.tvStatus);
            rootLayout = itemView.findViewById(R.id.itemRoot);
            clickView = itemView.findViewById(R.id.ivClick);
            rootLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.itemRoot:
                    SosInfoVO sos = sosList.get(position);
                    // Only pending records reach the listener, which is called directly, so one
                    // must be given to the constructor.
                    if (sos.getStatus() == SosStatusEnum.PENDING) {
                        listener.onSosClick(sos);
                    }
                    break;
            }
        }
    }

    public interface OnSosClickListener {
        void onSosClick(SosInfoVO sos);
    }
}
