/*
 * Robolectric tests of the missing-person feature on the home map screen: the bottom sheet of
 * published reports and the report form dialog. setUp logs in a member, opens the home screen with
 * a Shenzhen location fix through HomeMapTest, and opens the sheet and then the form. It keeps the
 * shown dialog that has tvCommit as the form and fills every field, so each test only changes what
 * it exercises. Tests then check the field validation order, the permission and image checks of
 * the photo picker, a full submission, and the sheet's loading results.
 */
package com.elnorex.phonelocation;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MissingPersonTest {
    /**
     * The ten text inputs of the form; every one gets the same text in setUp.
     */
    private static final int[] FIELDS = {R.id.etName, R.id.etAge, R.id.etSex, R.id.etNativePlace, R.id.etMissingTime,
            R.id.etMissingAddress, R.id.etMissingCause, R.id.etInfo, R.id.etContactPhone, R.id.etContactName};
    private String me;
    private MainActivity main;
    private Dialog form;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        me = TestSupport.loggedInMember();
        main = HomeMapTest.openHome(true, HomeMapTest.fix(22.5431, 114.0579, "深圳市福田区", "深圳市")).get();
        View home = HomeMapTest.homeView(main);
        home.findViewById(R.id.menu_missing_person).performClick();
        home.findViewById(R.id.tvReleaseMissingPerson).performClick();
        // The last shown dialog that contains tvCommit becomes the form.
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
        // This returns whatever toast is latest, so a commit that shows no toast yields an earlier
        // text.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the photo and picks camera (0) or album (1) in the choice dialog. */
    private Intent.FilterComparison pickPhoto(int choice) {
        // Item 0 of the choice dialog is the camera and item 1 the album; the item is clicked
        // directly on its ListView.
        form.findViewById(R.id.tvPhoto).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
        // peek leaves the intent queued, so receiveResult can still take it later with
        // getNextStartedActivity. A null result means the picker was never started.
        Intent started = shadowOf(main).peekNextStartedActivity();
        return started == null ? null : new Intent.FilterComparison(started);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** Each tap on the release button while the sheet is empty loads it: no reports, a refused call, then two reports. */
    @Test
    public void sheetListsThePublishedReports() {
        View home = HomeMapTest.homeView(main);
        RecyclerView sheet = home.findViewById(R.id.recyclerMissingPerson);
        // Right after setUp the latest dialog is the loading spinner from setUp's release tap. The
        // test waits for it to close, and the sheet is empty because no reports exist yet.
        Dialog spinner = ShadowDialog.getLatestDialog();
        TestSupport.await(() -> !spinner.isShowing());
        assertEquals(0, sheet.getAdapter().getItemCount());

        // Deleting the account on the server makes the next load fail. The tap shows the spinner
        // at once, and it hides again after the login-expired toast.
        BackendStub.get().call(me, "deleteUserBySelf", "{\"password\":\"" + TestSupport.PASSWORD + "\"}");
        home.findViewById(R.id.tvReleaseMissingPerson).performClick();
        assertTrue(spinner.isShowing());
        TestSupport.await(() -> !spinner.isShowing());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());

        // The account is restored and logged in again so that the third load succeeds.
        BackendStub.get().addAccount(me, TestSupport.PASSWORD);
        TestSupport.login(me);
        // After the phone, photo URL and name come label and value pairs. A label is shown with
        // "：" appended, so 年龄 and 12 read as "年龄： 12" in row 0.
        BackendStub.get().addMissingPerson("13900000001", "http://127.0.0.1/a.jpg", "张三", "年龄", "12", "性别", "男");
        // A report without a photo.
        BackendStub.get().addMissingPerson("13900000002", null, "李四", "年龄", "8");
        home.findViewById(R.id.tvReleaseMissingPerson).performClick();
        TestSupport.await(() -> sheet.getAdapter().getItemCount() == 2);
        assertFalse(spinner.isShowing());
        sheet.measure(480 | View.MeasureSpec.EXACTLY, 5000 | View.MeasureSpec.EXACTLY);
        sheet.layout(0, 0, 480, 5000);
        View first = sheet.findViewHolderForAdapterPosition(0).itemView;
        // The row texts tv0 to tv4 and tv30 are joined with spaces, for example "张三 年龄： 12 性别： 男
        // 13900000001".
        assertEquals("张三 年龄： 12 性别： 男 13900000001", text(first, R.id.tv0) + " " + text(first, R.id.tv1) + " "
                + text(first, R.id.tv2) + " " + text(first, R.id.tv3) + " " + text(first, R.id.tv4) + " " + text(first, R.id.tv30));
        View second = sheet.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("李四 13900000002", text(second, R.id.tv0) + " " + text(second, R.id.tv30));
    }

    @Test
    public void emptyFieldIsRefusedAndCompleteFormIsAccepted() throws Exception {
        ((EditText) form.findViewById(R.id.etContactName)).setText("");
        // Only the contact name is blanked, so its message shows that the other filled fields
        // pass.
        assertEquals("请输入联系姓名", commit());
        ((EditText) form.findViewById(R.id.etContactName)).setText("李四");
        // With read permission granted, the album choice starts an ACTION_PICK intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(Intent.ACTION_PICK, pickPhoto(1).getIntent().getAction());
        // A real 8x8 PNG is written to the cache directory and its file URI is returned as the
        // picked image, after which tvPhoto is hidden.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(View.GONE, form.findViewById(R.id.tvPhoto).getVisibility());
        form.findViewById(R.id.tvCommit).performClick();
        // Submitting shows a dialog. Advancing the main looper two seconds lets the submission
        // finish with a success toast and close the form.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("提交成功"));
        assertFalse(form.isShowing());
    }

    @Test
    public void fieldsAreCheckedInOrderThenThePhoto() {
        ((EditText) form.findViewById(R.id.etAge)).setText(" ");
        ((EditText) form.findViewById(R.id.etInfo)).setText("");
        // Age holds one space and info is empty. Age is reported first, so a lone space counts as
        // empty and fields are checked in form order before the photo.
        assertEquals("请输入年龄", commit());
        ((EditText) form.findViewById(R.id.etAge)).setText("12");
        assertEquals("请输入综合信息描述", commit());
        ((EditText) form.findViewById(R.id.etInfo)).setText("穿蓝色上衣");
        assertEquals("请上传相关相片", commit());
    }

    @Test
    public void photoNeedsPermissionAndAReadableImage() {
        // Without permissions, neither choice starts an activity; the album choice asks for read
        // permission and the camera choice for camera permission.
        assertNull(pickPhoto(1));
        assertEquals("请打开读取文件权限", ShadowToast.getTextOfLatestToast());
        assertNull(pickPhoto(0));
        assertEquals("请打开拍照权限", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent pick = pickPhoto(1).getIntent();
        // A content URI with no matching image gives the failure toast, and tvPhoto stays visible
        // for another try.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/404")));
        assertEquals("获取照片失败，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, form.findViewById(R.id.tvPhoto).getVisibility());
    }
}
