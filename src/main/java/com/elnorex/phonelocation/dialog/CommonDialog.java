/*
 * Builds and shows an AlertDialog with a title, a message and one or two text buttons from a
 * shared layout. The Builder inflates the content view as soon as it is created and collects the
 * optional settings. Its show method binds the button texts, creates and shows the dialog, and
 * wraps the state in a CommonDialog whose fields are all final. Button clicks go to the Builder,
 * which calls the optional Callback and dismisses the dialog. When overlayPermissionRequired is
 * set, show also switches the window to an overlay type or sends the user to the overlay
 * permission screen.
 */
package com.elnorex.phonelocation.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.util.AppUtils;

@SuppressWarnings({"WeakerAccess", "unused"})
public class CommonDialog {

    // These fields copy the Builder's values at show time; they are final, but the views and the
    // dialog they point to stay live and shared with the Builder.
    private final String title, message, primaryText, secondaryText;
    private final int titleColor, messageColor, buttonColor;
    private final TextView primaryButton, secondaryButton;
    private final boolean dismissOnClick;
    private final Callback callback;

    private final AlertDialog dialog;
    private final AlertDialog.Builder builder;
    private final View contentView;

    // Meant to run only from show, after the AlertDialog exists. Before that, builder.dialog is
    // null.
    public CommonDialog(Builder builder) {
        this.title = builder.title;
        this.message = builder.message;
        this.titleColor = builder.titleColor;
        this.messageColor = builder.messageColor;
        this.buttonColor = builder.buttonColor;
        this.primaryText = builder.primaryText;
        this.secondaryText = builder.secondaryText;
        this.primaryButton = builder.primaryButton;
        this.secondaryButton = builder.secondaryButton;
        this.dismissOnClick = builder.dismissOnClick;
        this.callback = builder.callback;
        this.builder = builder.builder;
        this.dialog = builder.dialog;
        this.contentView = builder.contentView;
    }

    // The content view is inflated in the constructor, so title and message are bound at once,
    // while button texts wait for show. The Builder also handles clicks on both buttons.
    public static class Builder implements View.OnClickListener {
        /**
         * Title, message and primary text are final because they are bound at construction; only
         * the secondary text and the callback can be set later.
         */
        private final String title, message, primaryText;

        private String secondaryText;
        private int titleColor, messageColor, buttonColor;

        private TextView titleView, messageView, primaryButton, secondaryButton;
        private boolean dismissOnClick = true;
        private boolean overlayPermissionRequired = false;
        private Callback callback;

        private AlertDialog dialog;
        private AlertDialog.Builder builder;
        private View contentView;

        private final Context context;

        public Builder(Context context, String title, String message, String primary) {
            this.context = context;
            this.title = title;
            this.message = message;
            this.primaryText = primary;

            // Because the view is inflated here, the title and message must be passed to this
            // constructor; nothing later changes them.
            inflateView(-100);
        }

        public CommonDialog show(boolean cancelable) {
            bindTexts();
            // The dialog is assigned only here. onClick dismisses through this field, which works
            // because the buttons cannot be tapped before the dialog is shown.
            this.dialog = builder.create();
            // Only false changes anything; true leaves the dialog's default outside-touch
            // behaviour as it is.
            if (!cancelable) {
                this.dialog.setCanceledOnTouchOutside(cancelable);
            }
            if (overlayPermissionRequired) {
                // From API 23 overlay access is a per-app setting. When it is missing, a toast
                // names the app and the app's own overlay settings page opens, yet the dialog
                // still shows with its normal window type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(context)) {
                        Toast.makeText(context, "请打开" + AppUtils.getAppName() + "悬浮窗权限", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + context.getPackageName()));
                        context.startActivity(intent);
                    } else {
                        setOverlayWindowType();
                    }
                } else {
                    setOverlayWindowType();
                }

            }
            dialog.show();
            return new CommonDialog(this);
        }

        /**
         * The secondary button is hidden when no text was set, so setSecondaryText must be called
         * before show.
         */
        private void bindTexts() {
            primaryButton.setText(primaryText);
            if (secondaryText != null) {
                secondaryButton.setText(secondaryText);
            }
            secondaryButton.setVisibility(secondaryText == null ? View.GONE : View.VISIBLE);
        }

        private void setOverlayWindowType() {
            int currentApiVersion = Build.VERSION.SDK_INT;
            // API 26 and up require TYPE_APPLICATION_OVERLAY for overlay windows, so
            // TYPE_SYSTEM_ALERT is used only below that. From API 19 to 25 the permission is
            // requested when it is absent, but the type is set either way.
            if (currentApiVersion >= Build.VERSION_CODES.O) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
                if (!AppUtils.hasOverlayPermission(context)) {
                    AppUtils.requestOverlayPermission(context);
                    Toast.makeText(context, "请打开" + AppUtils.getAppName() + "悬浮窗权限", Toast.LENGTH_LONG).show();
                }
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }

        // -100 selects the default text layout
        @SuppressLint("InflateParams")
        private void inflateView(int layout) {
            if (layout == -100) {
                contentView = LayoutInflater.from(context).inflate(R.layout.dialog_base_textview, null);
            } else {
                contentView = LayoutInflater.from(context).inflate(layout, null);
            }
            // Any layout passed here must contain tv_title, tv_content, tv_primary and
            // tv_secondary, or the lookups that follow find nothing.
            this.titleView = contentView.findViewById(R.id.tv_title);
            this.titleView.setText(title);

            messageView = contentView.findViewById(R.id.tv_content);
            messageView.setText(message);

            primaryButton = contentView.findViewById(R.id.tv_primary);
            secondaryButton = contentView.findViewById(R.id.tv_secondary);

            primaryButton.setOnClickListener(this);
            secondaryButton.setOnClickListener(this);

            // setNotCancelable changes this AlertDialog.Builder, so it only has effect when called
            // before show creates the dialog.
            this.builder = new AlertDialog.Builder(context).setView(contentView);
        }

        @Override
        public void onClick(View v) {

            // Without a callback, either button only dismisses. With a callback, it runs first and
            // the dismiss follows only when dismissOnClick is true, so the callback still sees the
            // dialog showing.
            switch (v.getId()) {
                case R.id.tv_primary:
                    if (callback == null) {
                        dialog.dismiss();
                    } else if (!dismissOnClick) {
                        callback.onPrimary();
                    } else {
                        callback.onPrimary();
                        dialog.dismiss();
                    }
                    break;
                case R.id.tv_secondary:
                    if (callback == null) {
                        dialog.dismiss();
                    } else if (!dismissOnClick) {
                        callback.onSecondary();
                    } else {
                        callback.onSecondary();
                        dialog.dismiss();
                    }
                    break;
            }
        }

        /**
         * This blocks both the back key and outside taps, whatever value is later passed to show.
         */
        public Builder setNotCancelable() {
            builder.setCancelable(false);
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Passing null hides the secondary button again at show.
         */
        public Builder setSecondaryText(String secondaryText) {
            this.secondaryText = secondaryText;
            return this;
        }
    }


    // A no-op callback. Since it is non-null, clicks take the callback branch and still dismiss
    // while dismissOnClick is true.
    public static class EmptyCallback implements Callback {
        @Override
        public void onPrimary() {
        }

        @Override
        public void onSecondary() {
        }
    }

    public interface Callback {

        void onPrimary();

        void onSecondary();
    }
}
