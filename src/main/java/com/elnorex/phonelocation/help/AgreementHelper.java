package com.elnorex.phonelocation.help;

import com.elnorex.phonelocation.util.SharePreferenceUtils;

/** Answers from the stored flags: the user's acceptance of the protocol and the server's isCityFree answer. */
public class AgreementHelper {

    /** The user accepted the user agreement and privacy policy ("is_read_protocol"). */
    public static boolean isAgreed() {
        return (Boolean) SharePreferenceUtils.get("is_read_protocol", false);
    }

    /** The membership entry shows unless the server said the user's city is free ("cityFree"). */
    public static boolean shouldShowMember() {
        return !(Boolean) SharePreferenceUtils.get("cityFree", false);
    }
}
