/*
 * Bottom sheet for entering a friend's phone number and name, reporting add and close to a
 * FriendListener. It fills almost the whole screen height and slides in with its own window
 * animation. Unlike the attention dialog it does not check the name: any name, even an empty one,
 * is passed on once checkPhoneNumber accepts the number. setCallback must be called before add or
 * close is tapped, since both call the listener directly.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.util.PhoneUtils;
import com.elnorex.phonelocation.util.ScreenUtils;

public class AddFriendDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private View notInstallView;
    private AppCompatEditText nameEdit, phoneEdit;
    private FriendListener callback;
    public AddFriendDialog(@NonNull Context context) {
        super(context, R.style.BottomDialog);
        this.context = context;
        this.setupViews();
    }

    private void setupViews() {

        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_add_friend);

        WindowManager.LayoutParams lp = null;
        Window window = this.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            lp = window.getAttributes();
        }
        if (lp != null) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Height is the screen height minus 80dp and the status bar, which leaves a gap at the
            // top; with a 1920px screen, density 3 and a 72px status bar, that is 1920 - 240 - 72
            // = 1608px.
            lp.height = ScreenUtils.getScreenHeight(context) - ScreenUtils.dp2px(context, 80) - ScreenUtils.getStatusHeight(context);
            window.setAttributes(lp);
        }
        // The slide animation comes from a style resource and applies to every show of this
        // dialog.
        window.setWindowAnimations(R.style.BottomDialog_Animation);

        nameEdit = findViewById(R.id.etName);
        phoneEdit = findViewById(R.id.etPhone);
        notInstallView = findViewById(R.id.NotInstall);

        findViewById(R.id.tv_add).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
    }

    public AddFriendDialog setCallback(FriendListener listener) {
        this.callback = listener;
        return this;
    }

    public void setNotInstallVisible(boolean visible) {
        if (notInstallView != null) {
            notInstallView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                // The dialog is dismissed first, so onClose runs while it is already hidden.
                dismiss();
                callback.onClose();
                break;
            case R.id.tv_add:
                // Any earlier not-installed notice is hidden before the new number is checked.
                setNotInstallVisible(false);
                String phone = phoneEdit.getText().toString();
                if (PhoneUtils.checkPhoneNumber(context, phone)) {
                    callback.onAdd(phone, nameEdit.getText().toString());
                }
                break;
        }
    }

    /**
     * onAdd gets the number that passed checkPhoneNumber and the raw name text, which may be
     * empty.
     */
    public interface FriendListener  {

        void onAdd(String phone,String name);

        void onClose();
    }
}
