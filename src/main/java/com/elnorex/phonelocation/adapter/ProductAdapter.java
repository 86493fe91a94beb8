/*
 * Shows purchasable products as selectable cards in a RecyclerView and tracks which one the user
 * picked. Each card shows the struck-through old price, the current price and a feature summary
 * built from the product's feature list. A card gets the checked background and white feature text
 * when its product's checked flag is set. A tap clears every product's flag, checks the tapped
 * product, stores it as selectedProduct and redraws all rows, whereas setSelectedProduct only
 * stores the value and changes no flag and redraws nothing.
 */
package com.elnorex.phonelocation.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.net.net.Linq;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ProductVO> productList;
    /**
     * Null until a card is tapped or setSelectedProduct is called; callers read it through
     * getSelectedProduct.
     */
    private ProductVO selectedProduct;

    public ProductAdapter(Context context) {
        this.context = context;
    }

    /**
     * Unchecks every product in the list; onBindViewHolder draws from these flags, so this must
     * run before the tapped product is checked.
     */
    private void clearSelection() {
        if (productList != null) {
            for (ProductVO product : productList) {
                product.setChecked(false);
            }
        }
    }

    /**
     * Builds one line per feature and joins the lines with "\n". An amount limit adds the amount
     * description plus a fixed count suffix, an expiry limit adds the length, the unit's
     * description and a fixed suffix, and a feature with neither limit gets one fixed text. A
     * feature with both limits puts both parts on one line with no space between them.
     */
    private String buildFeatureText(ProductVO product) {
        return Linq.of(product.getProductFeatures())
                .map(productFeature -> {
                    StringBuilder sb = new StringBuilder();
                    if (productFeature.isLimitAmount()) {
                        sb.append(productFeature.getAmountDesc() + "次");
                    }
                    if (productFeature.isLimitExpireTime()) {
                        sb.append(productFeature.getExpireLength() + productFeature.getExpireUnit().getDesc() + "会员");
                    }
                    if (!productFeature.isLimitAmount() && !productFeature.isLimitExpireTime()) {
                        sb.append("永久会员");
                    }
                    return sb.toString();
                }).join("\n");
    }

    /**
     * Decides from the text already set, so it must run after setText; whitespace-only text counts
     * as empty, and GONE lets the view take no space.
     */
    private void hideIfEmpty(TextView textView) {
        if (textView.getText().toString().trim().length() == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }
    }

    public ProductVO getSelectedProduct() {
        return selectedProduct;
    }

    @Override
    public int getItemCount() {
        return productList == null ? 0 : productList.size();
    }

    public ProductAdapter setSelectedProduct(ProductVO selectedProduct) {
        this.selectedProduct = selectedProduct;
        return this;
    }

    public ProductAdapter setProductList(List<ProductVO> productList) {
        this.productList = productList;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        ProductVO product = productList.get(position);
        viewHolder.oldPriceView.setText(String.valueOf(product.getOldPrice()));
        // OR-ing the strike-through flag keeps any other paint flags, and repeating it on a
        // recycled view leaves the flags unchanged.
        viewHolder.oldPriceView.setPaintFlags(viewHolder.oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.oldUnitView.setPaintFlags(viewHolder.oldUnitView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.currentPriceView.setText(String.valueOf(product.getPrice()));
        viewHolder.featureView.setText(buildFeatureText(product));
        hideIfEmpty(viewHolder.featureView);
        hideIfEmpty(viewHolder.oldPriceView);
        // Background and feature text color both follow the checked flag, so a redraw after a tap
        // moves the highlight to the new card.
        viewHolder.wrapperLayout.setBackground(product.isChecked() ?
                ContextCompat.getDrawable(context, R.drawable.bg_common_product_item_checked) :
                ContextCompat.getDrawable(context, R.drawable.bg_common_product_item));
        viewHolder.featureView.setTextColor(product.isChecked() ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.text_color));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_product, viewGroup, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout wrapperLayout;
        private TextView featureView;
        private TextView oldPriceView;
        private TextView oldUnitView;
        private TextView currentPriceView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            wrapperLayout = itemView.findViewById(R.id.ll_product_wrapper);
            featureView = itemView.findViewById(R.id.tv_product_features);
            oldPriceView = itemView.findViewById(R.id.tv_old_price);
            oldUnitView = itemView.findViewById(R.id.tv_old_unit);
            currentPriceView = itemView.findViewById(R.id.tv_current_price);

            // Leaves any click listener already on the inflated item view in place; otherwise the
            // whole card becomes the tap target.
            if (!itemView.hasOnClickListeners()) {
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            clearSelection();
            // getAdapterPosition reads the holder's current position at tap time rather than a
            // stored index.
            selectedProduct = productList.get(getAdapterPosition());
            selectedProduct.setChecked(true);
            // A full refresh redraws both the previously checked card and the newly checked one.
            notifyDataSetChanged();
        }
    }
}
