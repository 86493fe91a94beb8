/*
 * Shows missing-person records in a RecyclerView. Each row has an avatar loaded from a URL through
 * Fresco's SimpleDraweeView, twenty-nine text fields filled by index from the record's contents
 * list, and a phone number. Odd-indexed fields get the separator string given to the constructor
 * appended, and even-indexed fields are shown as they are. getContentAt turns a missing or
 * out-of-range entry into an empty string, and the bind step catches any further exception, so one
 * bad record does not stop the list from drawing.
 */
package com.elnorex.phonelocation.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.bean.MissingPersonInfo;

import java.util.List;

public class MissingPersonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<MissingPersonInfo> personList;
    /**
     * Appended to every odd-indexed field (1, 3, ... 27) in onBindViewHolder; string concatenation
     * would turn a null separator into the text "null".
     */
    private String separator;

    public MissingPersonAdapter(Context context, List<MissingPersonInfo> personList, String separator) {
        this.context = context;
        // Kept by reference with no setter; getItemCount treats null as zero rows.
        this.personList = personList;
        this.separator = separator;
    }

    /**
     * Returns the entry at index, or "" when getContents() is null, the index is past the end, or
     * any other exception is thrown. For example, a list of 10 entries yields "" for indexes 10
     * through 28, so fields 11, 13 and the later odd ones show only the separator.
     */
    private String getContentAt(MissingPersonInfo personInfo, int index) {
        String content = "";
        try {
            content = personInfo.getContents().get(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    @Override
    public int getItemCount() {
        return personList == null ? 0 : personList.size();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The try below covers every setter, so if one throws, the rest are skipped and those
        // views keep whatever text the recycled holder last showed.
        MissingPersonInfo info = personList.get(position);
        try {
            // A null head URL clears the image by passing a null Uri, instead of calling Uri.parse
            // on null.
            viewHolder.avatarView.setImageURI(info.getHeadUrl() == null ? null : Uri.parse(info.getHeadUrl()));
            viewHolder.infoView0.setText(getContentAt(info, 0));
            // For odd indexes the separator is appended, so content "Name" with separator ":"
            // shows "Name:"; even indexes such as 0 and 2 show the bare content.
            viewHolder.infoView1.setText(getContentAt(info, 1) + separator);
            viewHolder.infoView2.setText(getContentAt(info, 2));
            viewHolder.infoView3.setText(getContentAt(info, 3) + separator);
            viewHolder.infoView4.setText(getContentAt(info, 4));
            viewHolder.infoView5.setText(getContentAt(info, 5) + separator);
            viewHolder.infoView6.setText(getContentAt(info, 6));
            viewHolder.infoView7.setText(getContentAt(info, 7) + separator);
            viewHolder.infoView8.setText(getContentAt(info, 8));
            viewHolder.infoView9.setText(getContentAt(info, 9) + separator);
            viewHolder.infoView10.setText(getContentAt(info, 10));
            viewHolder.infoView11.setText(getContentAt(info, 11) + separator);
            viewHolder.infoView12.setText(getContentAt(info, 12));
            viewHolder.infoView13.setText(getContentAt(info, 13) + separator);
            viewHolder.infoView14.setText(getContentAt(info, 14));
            viewHolder.infoView15.setText(getContentAt(info, 15) + separator);
            viewHolder.infoView16.setText(getContentAt(info, 16));
            viewHolder.infoView17.setText(getContentAt(info, 17) + separator);
            viewHolder.infoView18.setText(getContentAt(info, 18));
            viewHolder.infoView19.setText(getContentAt(info, 19) + separator);
            viewHolder.infoView20.setText(getContentAt(info, 20));
            viewHolder.infoView21.setText(getContentAt(info, 21) + separator);
            viewHolder.infoView22.setText(getContentAt(info, 22));
            viewHolder.infoView23.setText(getContentAt(info, 23) + separator);
            viewHolder.infoView24.setText(getContentAt(info, 24));
            viewHolder.infoView25.setText(getContentAt(info, 25) + separator);
            viewHolder.infoView26.setText(getContentAt(info, 26));
            viewHolder.infoView27.setText(getContentAt(info, 27) + separator);
            viewHolder.infoView28.setText(getContentAt(info, 28));
            // The phone comes straight from the record, not from the contents list, and has no
            // separator.
            viewHolder.phoneView.setText(info.getPhone());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_missing_person, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Holds one reference per view in item_missing_person so binding does not repeat findViewById;
     * infoViewN is looked up by R.id.tvN for N from 0 to 28.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatarView;
        private TextView infoView0;
        private TextView infoView1;
        private TextView infoView2;
        private TextView infoView3;
        private TextView infoView4;
        private TextView infoView5;
        private TextView infoView6;
        private TextView infoView7;
        private TextView infoView8;
        private TextView infoView9;
        private TextView infoView10;
        private TextView infoView11;
        private TextView infoView12;
        private TextView infoView13;
        private TextView infoView14;
        private TextView infoView15;
        private TextView infoView16;
        private TextView infoView17;
        private TextView infoView18;
        private TextView infoView19;
        private TextView infoView20;
        private TextView infoView21;
        private TextView infoView22;
        private TextView infoView23;
        private TextView infoView24;
        private TextView infoView25;
        private TextView infoView26;
        private TextView infoView27;
        private TextView infoView28;
        private TextView phoneView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.ivHead);
            infoView0 = itemView.findViewById(R.id.tv0);
            infoView1 = itemView.findViewById(R.id.tv1);
            infoView2 = itemView.findViewById(R.id.tv2);
            infoView3 = itemView.findViewById(R.id.tv3);
            infoView4 = itemView.findViewById(R.id.tv4);
            infoView5 = itemView.findViewById(R.id.tv5);
            infoView6 = itemView.findViewById(R.id.tv6);
            infoView7 = itemView.findViewById(R.id.tv7);
            infoView8 = itemView.findViewById(R.id.tv8);
            infoView9 = itemView.findViewById(R.id.tv9);
            infoView10 = itemView.findViewById(R.id.tv10);
            infoView11 = itemView.findViewById(R.id.tv11);
            infoView12 = itemView.findViewById(R.id.tv12);
            infoView13 = itemView.findViewById(R.id.tv13);
            infoView14 = itemView.findViewById(R.id.tv14);
            infoView15 = itemView.findViewById(R.id.tv15);
            infoView16 = itemView.findViewById(R.id.tv16);
            infoView17 = itemView.findViewById(R.id.tv17);
            infoView18 = itemView.findViewById(R.id.tv18);
            infoView19 = itemView.findViewById(R.id.tv19);
            infoView20 = itemView.findViewById(R.id.tv20);
            infoView21 = itemView.findViewById(R.id.tv21);
            infoView22 = itemView.findViewById(R.id.tv22);
            infoView23 = itemView.findViewById(R.id.tv23);
            infoView24 = itemView.findViewById(R.id.tv24);
            infoView25 = itemView.findViewById(R.id.tv25);
            infoView26 = itemView.findViewById(R.id.tv26);
            infoView27 = itemView.findViewById(R.id.tv27);
            infoView28 = itemView.findViewById(R.id.tv28);
            // phoneView is looked up by R.id.tv30.
            phoneView = itemView.findViewById(R.id.tv30);
        }
    }
}
