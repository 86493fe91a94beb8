/*
 * Shared base for the fragments. It keeps the host activity as a Context, builds an alert with
 * optional confirm and cancel buttons, and manages one lazily created progress dialog that
 * showProgress and hideProgress toggle.
 */
package com.elnorex.phonelocation.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Assigned in onCreate, so it is null in any code that runs before that.
     */
    public Context activity;
    private ProgressDialog progressDialog;

    public BaseFragment() {
    }

    /**
     * Empty default, so subclasses can call super.onClick without side effects.
     */
    @Override public void onClick(View v) {
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void showAlertDialog(String title, String message, DialogInterface.OnClickListener
        positive, DialogInterface.OnClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        // Each button is added only when its listener is non-null; passing null for both gives a
        // dialog with no buttons.
        if (positive != null) {
            builder.setPositiveButton("确定", positive);
        }
        if (negative != null) {
            builder.setNegativeButton("取消", negative);
        }
        builder.create().show();
    }

    public void showProgress() {
        showProgressDialog(true);
    }

    /**
     * The dialog is built on the first call only, so the cancelable flag of that call sticks and
     * later values are ignored. A call while the dialog is already showing does nothing.
     */
    public void showProgressDialog(boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(cancelable);
            progressDialog.setMessage("请稍候...");
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
}
