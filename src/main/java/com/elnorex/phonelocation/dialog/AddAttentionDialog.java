/*
 * Bottom-anchored dialog that collects a phone number and a remark, then reports the add and send
 * actions to an AttentionListener. The constructor inflates the layout and wires the add, close
 * and send views to onClick. setCallback must be called before add or send is tapped, because
 * onClick calls the listener directly. The owner can show a not-installed notice, and each add
 * attempt hides it again.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.util.DensityUtils;
import com.elnorex.phonelocation.util.PhoneUtils;
import com.elnorex.phonelocation.util.ScreenUtils;
import com.elnorex.phonelocation.util.ToastUtils;

public class AddAttentionDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private View sendView, notInstallView;
    private AppCompatEditText nameEdit, phoneEdit;
    private AttentionListener callback;

    public AddAttentionDialog(@NonNull Context context) {
        super(context, R.style.BottomDialog);
        this.context = context;
        this.setupViews();
    }

    private void setupViews() {
        // Outside taps do not close it, so only the close view or the back key dismisses it.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_add_attention);

        WindowManager.LayoutParams lp = null;
        Window window = this.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            lp = window.getAttributes();
        }
        if (lp != null) {
            // Width is the screen width minus 20dp; on a 1080px screen at density 3 that is 1080 -
            // 60 = 1020px.
            lp.width = ScreenUtils.getScreenWidth(context) - DensityUtils.dp2px(20);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        nameEdit = findViewById(R.id.etName);
        phoneEdit = findViewById(R.id.etPhone);
        notInstallView = findViewById(R.id.tvNotInstall);
        sendView = findViewById(R.id.tvSend);
        findViewById(R.id.tv_add).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        sendView.setOnClickListener(this);
    }

    public AddAttentionDialog setCallback(AttentionListener listener) {
        this.callback = listener;
        return this;
    }

    /**
     * INVISIBLE rather than GONE keeps the notice's space, so the other views do not shift when it
     * toggles.
     */
    public void setNotInstallVisible(boolean visible) {
        if (notInstallView != null) {
            notInstallView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.tv_add:
                // The notice is hidden before validation so that an earlier not-installed message
                // does not stay over a new attempt.
                setNotInstallVisible(false);
                String phone = phoneEdit.getText().toString();
                String name = nameEdit.getText().toString();
                // The remark is checked only after checkPhoneNumber accepts the number. A blank or
                // whitespace-only remark shows a toast and skips onAdd, but the untrimmed text is
                // what gets passed on.
                if (PhoneUtils.checkPhoneNumber(context, phone)) {
                    if (name.trim().equals("")) {
                        ToastUtils.show(context, "请输入备注");
                    }else {
                        callback.onAdd(phone, nameEdit.getText().toString());
                    }
                }
                break;
            case R.id.tvSend:
                // Send reads no input and leaves the dialog open; it only forwards the tap to the
                // listener.
                callback.onSend();
                break;
        }
    }


    /**
     * The owner implements this; onAdd receives the number as typed and the remark text exactly as
     * entered.
     */
    public interface AttentionListener {

        void onAdd(String phone, String name);

        void onSend();
    }
}
