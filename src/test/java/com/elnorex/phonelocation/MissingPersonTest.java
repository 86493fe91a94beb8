package com.elnorex.phonelocation;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.shxjwl.xlddw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MissingPersonTest {
    private static final int[] FIELDS = {R.id.etName, R.id.etAge, R.id.etSex, R.id.etNativePlace, R.id.etMissingTime,
            R.id.etMissingAddress, R.id.etMissingCause, R.id.etInfo, R.id.etContactPhone, R.id.etContactName};
    private MainActivity main;
    private Dialog form;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.loggedInMember();
        main = HomeMapTest.openHome(true, HomeMapTest.fix(22.5431, 114.0579, "深圳市福田区", "深圳市")).get();
        View home = HomeMapTest.homeView(main);
        home.findViewById(R.id.menu_missing_person).performClick();
        home.findViewById(R.id.tvReleaseMissingPerson).performClick();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.tvCommit) != null) {
                form = d;
            }
        }
        for (int id : FIELDS) {
            ((EditText) form.findViewById(id)).setText("张三");
        }
    }

    private String commit() {
        form.findViewById(R.id.tvCommit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the photo and picks camera (0) or album (1) in the choice dialog. */
    private Intent.FilterComparison pickPhoto(int choice) {
        form.findViewById(R.id.tvPhoto).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
        Intent started = shadowOf(main).peekNextStartedActivity();
        return started == null ? null : new Intent.FilterComparison(started);
    }

    @Test
    public void emptyFieldIsRefusedAndCompleteFormIsAccepted() throws Exception {
        ((EditText) form.findViewById(R.id.etContactName)).setText("");
        assertEquals("请输入联系姓名", commit());
        ((EditText) form.findViewById(R.id.etContactName)).setText("李四");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(Intent.ACTION_PICK, pickPhoto(1).getIntent().getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(View.GONE, form.findViewById(R.id.tvPhoto).getVisibility());
        form.findViewById(R.id.tvCommit).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("提交成功"));
        assertFalse(form.isShowing());
    }

    @Test
    public void fieldsAreCheckedInOrderThenThePhoto() {
        ((EditText) form.findViewById(R.id.etAge)).setText(" ");
        ((EditText) form.findViewById(R.id.etInfo)).setText("");
        assertEquals("请输入年龄", commit());
        ((EditText) form.findViewById(R.id.etAge)).setText("12");
        assertEquals("请输入综合信息描述", commit());
        ((EditText) form.findViewById(R.id.etInfo)).setText("穿蓝色上衣");
        assertEquals("请上传相关相片", commit());
    }

    @Test
    public void photoNeedsPermissionAndAReadableImage() {
        assertNull(pickPhoto(1));
        assertEquals("请打开读取文件权限", ShadowToast.getTextOfLatestToast());
        assertNull(pickPhoto(0));
        assertEquals("请打开拍照权限", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent pick = pickPhoto(1).getIntent();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/404")));
        assertEquals("获取照片失败，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, form.findViewById(R.id.tvPhoto).getVisibility());
    }
}
