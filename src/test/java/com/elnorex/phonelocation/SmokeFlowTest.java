package com.elnorex.phonelocation;

import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.PhoneUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SmokeFlowTest {
    @Test
    public void memberLogsIn() {
        TestSupport.backend();
        String phone = TestSupport.loggedInMember();
        assertTrue(CacheUtils.getLoginData().getToken().length() > 0);
        assertTrue(PhoneUtils.isVip());
    }
}
