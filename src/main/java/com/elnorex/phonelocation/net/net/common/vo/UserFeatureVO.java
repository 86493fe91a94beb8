package com.elnorex.phonelocation.net.net.common.vo;

import com.elnorex.phonelocation.net.net.constants.FeatureEnum;

import java.sql.Timestamp;

/**
 * A paid feature the user holds: usable while uses remain and it has not expired.
 */
public class UserFeatureVO {
    private FeatureEnum feature;
    private boolean limitAmount;
    private int remainAmount;
    private boolean limitExpireTime;
    private Timestamp expireTime;

    public boolean canUse(FeatureEnum wanted) {
        return feature == wanted
                && (!limitAmount || remainAmount > 0)
                && (!limitExpireTime || (expireTime != null && expireTime.getTime() > System.currentTimeMillis()));
    }
}
