package com.elnorex.phonelocation.net.net.common.vo;

import com.elnorex.phonelocation.net.net.constants.ExpireUnitEnum;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;

/**
 * A feature a product grants: limited to a number of uses and/or to a length of time, or forever.
 */
public class ProductFeatureVO {
    private FeatureEnum feature;
    private boolean limitAmount;
    private int amount;
    private boolean limitExpireTime;
    private int expireLength;
    private ExpireUnitEnum expireUnit;

    public boolean isLimitAmount() {
        return limitAmount;
    }

    public String getAmountDesc() {
        return String.valueOf(amount);
    }

    public boolean isLimitExpireTime() {
        return limitExpireTime;
    }

    public int getExpireLength() {
        return expireLength;
    }

    public ExpireUnitEnum getExpireUnit() {
        return expireUnit;
    }
}
