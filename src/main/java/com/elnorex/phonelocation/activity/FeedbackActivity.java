/*
 * Collects feedback text and refuses blank input. A valid submit shows the shared loading dialog,
 * and a fixed 700 ms delay on the main thread then hides it, clears the field and shows a success
 * toast; no response of any kind drives this step.
 */
package com.elnorex.phonelocation.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.util.ToastUtils;

public class FeedbackActivity extends BaseActivity {
    private EditText contentEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    private void onSubmit(View view) {
        String content = contentEdit.getText().toString();
        if (content.trim().equals("")) {
            ToastUtils.show(activity, "请输入你的意见反馈");
            return;
        }

        showLoading();
        // A Handler made here on the UI thread posts to the main looper, so onSubmitDone can touch
        // views; the delay is in milliseconds.
        new Handler().postDelayed(() -> onSubmitDone(), 700);
    }

    private void onSubmitDone() {
        dismissProgressDialog();
        // Clearing the field means that pressing submit again right away hits the blank-input
        // check.
        contentEdit.setText("");
        ToastUtils.show(activity, "提交成功");
    }

    @Override
    protected void initViews() {

        contentEdit = (EditText) findViewById(R.id.etContent);

        findViewById(R.id.tvConfirm).setOnClickListener(view -> {
            onSubmit(view);
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("投诉建议");

    }
}
