/*
 * Element of the products reply: id is the value CreateOrderDto's productId takes, and price and
 * oldPrice are BigDecimal, so amounts parse without rounding.
 */
package com.elnorex.phonelocation.net.net.common.vo;

import java.math.BigDecimal;
import java.util.List;

/**
 * A membership product; checked is the pay screen's selection and never travels.
 */
public class ProductVO {
    private long id;
    private BigDecimal price;
    private BigDecimal oldPrice;
    private List<ProductFeatureVO> productFeatures;
    /**
     * Transient, so Gson skips it and every parsed product starts unchecked.
     */
    private transient boolean checked;

    public long getId() {
        return id;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getOldPrice() {
        return oldPrice;
    }

    public List<ProductFeatureVO> getProductFeatures() {
        return productFeatures;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
