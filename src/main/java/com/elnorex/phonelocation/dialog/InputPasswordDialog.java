/*
 * Centered dialog with one text field; a tap on the query view hands the field's content to a
 * PasswordListener. The dialog stays open after a query, so the listener decides whether to
 * dismiss it. Close dismisses without notifying. setCallback must be called before query is
 * tapped, since onClick calls the listener directly.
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

public class InputPasswordDialog extends Dialog implements View.OnClickListener {

    private PasswordListener callback;
    private AppCompatEditText passwordEdit;

    public InputPasswordDialog(@NonNull Context context) {
        super(context, R.style.BottomDialog);
        this.setupViews();
    }

    private void setupViews() {
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_input_password);

        WindowManager.LayoutParams lp = null;
        Window window = this.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            lp = window.getAttributes();
        }
        if (lp != null) {
            // Both dimensions wrap content, so the layout alone sets the dialog's size.
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        // The password text is read from the etPhone view of dialog_input_password.
        passwordEdit = findViewById(R.id.etPhone);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.tv_query).setOnClickListener(this);
    }

    public InputPasswordDialog setCallback(PasswordListener listener) {
        this.callback = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.tv_query:
                // The text is passed exactly as typed, including empty or whitespace-only input;
                // nothing checks it here.
                String password = passwordEdit.getText().toString();
                callback.onQuery(password);
                break;
        }
    }


    public interface PasswordListener {
        void onQuery(String password);
    }
}
