/*
 * Tests the feedback screen, the keep-history switch and the member card in the settings screen.
 * openSettings builds a fresh settings screen and idles the looper, so posted start-up work has
 * run. The switch test reads the stored preference directly, and the member test compares a
 * non-member's start of PayActivity with a member, who starts nothing.
 */
package com.elnorex.phonelocation;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elnorex.phonelocation.activity.FeedbackActivity;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.activity.SettingActivity;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.shxjwl.xlddw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    private SettingActivity openSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TestSupport.idle();
        return settings;
    }

    @Test
    public void feedbackRefusesBlankTextAndSaveHistoryIsStored() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = feedback.findViewById(R.id.etContent);
        // A blank check must treat whitespace-only text as empty.
        content.setText("  ");
        feedback.findViewById(R.id.tvConfirm).performClick();
        assertEquals("请输入你的意见反馈", ShadowToast.getTextOfLatestToast());
        content.setText("希望增加轨迹导出");
        feedback.findViewById(R.id.tvConfirm).performClick();
        // The success toast and the cleared field appear only after the looper clock moves on by a
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", content.getText().toString());

        SettingActivity settings = openSettings();
        settings.findViewById(R.id.radioButton).performClick();
        // The default false means a missing key fails, and not only a stored false.
        assertEquals(true, SharePreferenceUtils.get("is_save_history", false));
        // Opened again, the box shows the stored choice.
        settings = openSettings();
        assertTrue(((CheckBox) settings.findViewById(R.id.radioButton)).isChecked());
        settings.findViewById(R.id.radioButton).performClick();
        // The default is true here for the same reason: only a stored false passes.
        assertEquals(false, SharePreferenceUtils.get("is_save_history", true));
    }

    @Test
    public void memberCardOpensPayOnlyForNonMember() {
        TestSupport.login(TestSupport.newAccount());
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.cvMember).performClick();
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), started.intent.getComponent().getClassName());
        // The mask keeps the low 16 bits. A start made through a fragment carries the fragment's
        // index above them, e.g. (1 << 16) + 2002 masked gives 2002.
        assertEquals(2002, started.requestCode & 0xffff);

        // Makes a new member account and logs in as it.
        TestSupport.loggedInMember();
        SettingActivity memberSettings = openSettings();
        memberSettings.findViewById(R.id.cvMember).performClick();
        // For a member the card starts no activity.
        assertNull(shadowOf(memberSettings).getNextStartedActivityForResult());
    }
}
