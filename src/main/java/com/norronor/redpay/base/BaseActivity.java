/*
 * Base for every screen. onCreate registers the activity with ExitApplication, turns on the action
 * bar's up arrow and, when a subclass asks for it, dark status-bar text; onDestroy undoes the
 * registration. The class also supplies a shared progress dialog and default hooks: onClick,
 * netWorkRequest, and a callback that hides the dialog. Subclasses show the dialog before a
 * request and call super.callback when the answer comes. Permission results are forwarded to
 * PermissionsManager.
 */
package com.norronor.redpay.base;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.dravefen.http.IRequestCallback;
import com.dravefen.http.ResponseData;
import com.norronor.redpay.crash.ExitApplication;
import com.norronor.redpay.utils.permission.PermissionsManager;
import com.norronor.redpay.widget.CustomProgressDialog;

/**
 * 所有界面的基类
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener, IRequestCallback {

    protected Dialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.addActivity(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), so older devices keep the
        // default status-bar text.
        if (isLightStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destruction keeps the dialog from outliving the window it belongs to.
        stopProgressDialog();
        ExitApplication.removeActivity(this);
        super.onDestroy();
    }

    /**
     * 状态栏是否用深色文字
     */
    protected boolean isLightStatusBar() {
        return false;
    }

    public void hiddenActionbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    public void showActionbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and just closes this
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 网络请求
     */
    protected void netWorkRequest() {
    }

    @Override
    public void callback(ResponseData data, int tag) {
        // A finishing activity skips the dismissal here; onDestroy dismisses the dialog later.
        if (!isFinishing()) {
            stopProgressDialog();
        }
    }

    public void startProgressDialog() {
        // Showing a dialog on a finishing activity can fail, so the request is dropped.
        if (isFinishing()) {
            return;
        }
        // The dialog is created once and reused. The isShowing check means back-to-back requests
        // show one dialog, not several.
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgressDialog.createDialog(this);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void stopProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
