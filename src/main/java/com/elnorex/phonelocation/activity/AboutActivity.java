/*
 * Shows the About screen: the app icon taken from AppUtils.getPackageInfo() and the installed
 * version name prefixed with "V". For example, version name 1.2 is shown as "V1.2".
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.util.AppUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initViews() {
        this.showReturnButton();
        setTitle("关于");
        TextView tvName = (TextView) findViewById(R.id.tvVersionName);
        ((ImageView) findViewById(R.id.ivImage)).setImageDrawable(AppUtils.getPackageInfo().applicationInfo.loadIcon(this.getPackageManager()));
        // If the package manager cannot find this package, getVersionName throws, the stack trace
        // is printed and the version text keeps whatever the layout gave it.
        try {
            String versionName = "V" + getVersionName(this, getPackageName());
            tvName.setText(versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    /**
     * Looks up this app's own package with flags 0, so only the basic PackageInfo fields such as
     * versionName are filled.
     */
    private String getVersionName(Context context, String packageName) throws Exception {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
        return packageInfo.versionName;
    }
}
