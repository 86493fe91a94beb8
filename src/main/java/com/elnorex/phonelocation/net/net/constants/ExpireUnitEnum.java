/*
 * Units in which a membership's length is counted, each with the Chinese suffix shown after the
 * number.
 */
package com.elnorex.phonelocation.net.net.constants;

/**
 * Unit of a membership's length.
 */
public enum ExpireUnitEnum {
    DAY("天"),
    MONTH("个月"),
    YEAR("年");

    private final String desc;

    ExpireUnitEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
