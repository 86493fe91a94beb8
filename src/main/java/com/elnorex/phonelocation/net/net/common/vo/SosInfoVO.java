package com.elnorex.phonelocation.net.net.common.vo;

import com.elnorex.phonelocation.net.net.constants.SosStatusEnum;

import java.sql.Timestamp;

/**
 * An SOS alert received from userName; safeTime is set once the sender reported being safe.
 */
public class SosInfoVO {
    private String userName;
    private SosStatusEnum status;
    private Timestamp helpTime;
    private Timestamp safeTime;

    public String getUserName() {
        return userName;
    }

    public SosStatusEnum getStatus() {
        return status;
    }

    public Timestamp getHelpTime() {
        return helpTime;
    }

    public Timestamp getSafeTime() {
        return safeTime;
    }
}
