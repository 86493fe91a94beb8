/*
 * Near-full-height bottom sheet where the user fills in ten text fields about a missing person and
 * attaches a photo. Picking the photo is left to the owner: taps on the label or the image call
 * onPhotoClick, and the owner passes the chosen bitmap back through setPhoto. On commit,
 * validateInput checks the fields in form order and stops at the first gap. If everything passes,
 * submitInfo shows a non-cancelable progress dialog. After 1.5 seconds, onSubmitSuccess hides it,
 * shows a long toast and closes this dialog.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.util.ScreenUtils;
import com.elnorex.phonelocation.util.ToastUtils;

public class AddMissingPersonDialog extends Dialog implements View.OnClickListener {

    /**
     * Created lazily on the first submit and reused after that.
     */
    private ProgressDialog progressDialog;

    private Context context;
    private EditText nameEdit, ageEdit, sexEdit, nativePlaceEdit, missingTimeEdit, missingAddressEdit,
            missingCauseEdit, infoEdit, contactPhoneEdit, contactNameEdit;
    private ImageView photoView;
    private TextView photoLabel;
    private MissingPersonListener callback;

    public AddMissingPersonDialog(@NonNull Context context) {
        super(context, R.style.BottomDialog);
        this.context = context;
        this.setupViews();
    }

    private void setupViews() {
        // Outside taps are ignored, so a half-filled form is not lost by a stray tap.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_add_missing_person);

        WindowManager.LayoutParams lp = null;
        Window window = this.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            lp = window.getAttributes();
        }
        if (lp != null) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Height is the screen height minus 80dp and the status bar; at density 3 with a 72px
            // status bar on a 1920px screen, that is 1608px.
            lp.height = ScreenUtils.getScreenHeight(context) - ScreenUtils.dp2px(context, 80) - ScreenUtils.getStatusHeight(context);
            window.setAttributes(lp);
        }
        window.setWindowAnimations(R.style.BottomDialog_Animation);

        nameEdit = findViewById(R.id.etName);
        ageEdit = findViewById(R.id.etAge);
        sexEdit = findViewById(R.id.etSex);
        nativePlaceEdit = findViewById(R.id.etNativePlace);
        missingTimeEdit = findViewById(R.id.etMissingTime);
        missingAddressEdit = findViewById(R.id.etMissingAddress);
        missingCauseEdit = findViewById(R.id.etMissingCause);
        infoEdit = findViewById(R.id.etInfo);
        contactPhoneEdit = findViewById(R.id.etContactPhone);
        contactNameEdit = findViewById(R.id.etContactName);
        photoLabel = findViewById(R.id.tvPhoto);
        photoView = findViewById(R.id.ivPhoto);

        // The label and the image share one click action, so the user can tap either one before or
        // after a photo is set.
        photoLabel.setOnClickListener(this);
        photoView.setOnClickListener(this);
        findViewById(R.id.tvCommit).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
    }

    public AddMissingPersonDialog setCallback(MissingPersonListener listener) {
        this.callback = listener;
        return this;
    }

    /**
     * The label is hidden and the bitmap is shown, which gives photoView the drawable that
     * validateInput checks for.
     */
    public void setPhoto(Bitmap bitmap) {
        photoLabel.setVisibility(View.GONE);
        photoView.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.tvCommit:
                if (validateInput()) {
                    submitInfo();
                }
                break;
            case R.id.tvPhoto:
            case R.id.ivPhoto:
                // The listener must be set before this tap, because it is called directly.
                callback.onPhotoClick();
                break;
        }
    }

    private void submitInfo() {
        showProgress();
        // The Handler is created on the calling UI thread, so onSubmitSuccess runs there 1500 ms
        // later.
        new Handler().postDelayed(this::onSubmitSuccess, 1500);
    }

    /**
     * Progress is hidden before the toast and before dismiss, so both dialogs close together.
     */
    private void onSubmitSuccess() {
        dismissProgress();
        ToastUtils.showLong(context, "提交成功，我们将根据规定进行信息审核，无误后将择期发布，请耐心等待");
        dismiss();
    }

    /**
     * Returns true only when every text field has non-blank content and a photo is set. Only the
     * first gap is reported: if the name is filled but the age is blank, one toast about the age
     * appears and no later field is checked.
     */
    private boolean validateInput(){
        if (isEmpty(nameEdit)) {
            showToast("请输入姓名");
        } else if (isEmpty(ageEdit)) {
            showToast("请输入年龄");
        } else if (isEmpty(sexEdit)) {
            showToast("请输入性别");
        } else if (isEmpty(nativePlaceEdit)) {
            showToast("请输入籍贯");
        } else if (isEmpty(missingTimeEdit)) {
            showToast("请输入失踪时间");
        } else if (isEmpty(missingAddressEdit)) {
            showToast("请输入失踪地址");
        } else if (isEmpty(missingCauseEdit)) {
            showToast("请输入失踪原因");
        } else if (isEmpty(infoEdit)) {
            showToast("请输入综合信息描述");
        } else if (isEmpty(contactPhoneEdit)) {
            showToast("请输入联系电话");
        } else if (isEmpty(contactNameEdit)) {
            showToast("请输入联系姓名");
        } else if (photoView.getDrawable() == null) {
            showToast("请上传相关相片");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Text is trimmed before the comparison, so input made only of spaces counts as empty.
     */
    private boolean isEmpty(EditText editText){
        return editText.getText().toString().trim().equals("");
    }

    private void showToast(String content){
        ToastUtils.show(context, content);
    }

    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("提交中...");
        }

        // The isShowing guard means a repeated call does not show the same progress dialog twice.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        // Does nothing when no progress dialog was ever created or when it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Only photo taps are reported to the owner; commit and close are handled inside the dialog.
     */
    public interface MissingPersonListener {
        void onPhotoClick();
    }
}
