/*
 * Hosts the three bottom tabs (home, advertise, me), each backed by a fragment created the first
 * time it is needed in one shared container. switchTab does each change in one transaction: it
 * resets all three tab icons and colors, hides every fragment that exists, then shows or adds the
 * chosen one and highlights it. The launching intent's indexPage extra picks the first tab, and
 * its extras become the advertise fragment's arguments. On creation the activity also requests
 * manifest permissions, taking no action on the result. It asks detectionUpdate.do for an update
 * and may show a dialog that either opens the download URL or closes the activity.
 */
package com.norronor.redpay.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.IRequestCallback;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.redpay.R;
import com.norronor.redpay.base.BaseActivity;
import com.norronor.redpay.crash.ExitApplication;
import com.norronor.redpay.fragment.AdvertiseFragment;
import com.norronor.redpay.fragment.HomeFragment;
import com.norronor.redpay.fragment.MeFragment;
import com.norronor.redpay.utils.Utils;
import com.norronor.redpay.utils.permission.PermissionsManager;
import com.norronor.redpay.utils.permission.PermissionsResultAction;
import com.norronor.redpay.widget.UpdateDialog;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Keys used only between switchTab and showFragment to choose a tab.
     */
    private static final String TAB_HOME = "tab_home";
    private static final String TAB_ADVERTISE = "tab_advertise";
    private static final String TAB_ME = "tab_me";

    private RelativeLayout mTabHome;
    private ImageView mTabHomeImage;
    private TextView mTabHomeText;
    private HomeFragment mTabHomeFragment;

    private RelativeLayout mTabAdvertise;
    private ImageView mTabAdvertiseImage;
    private TextView mTabAdvertiseText;
    private AdvertiseFragment mTabAdvertiseFragment;

    private RelativeLayout mTabMe;
    private ImageView mTabMeImage;
    private TextView mTabMeText;
    private MeFragment mTabMeFragment;

    /**
     * Time of the last back press that showed the exit reminder. Starting at 0 means the first
     * press always shows the reminder, since the current time minus 0 is far above 2000.
     */
    private long mExitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mTabHome = (RelativeLayout) findViewById(R.id.tab_home);
        mTabHomeImage = (ImageView) findViewById(R.id.tab_home_image);
        mTabHomeText = (TextView) findViewById(R.id.tab_home_text);

        mTabAdvertise = (RelativeLayout) findViewById(R.id.tab_advertise);
        mTabAdvertiseImage = (ImageView) findViewById(R.id.tab_advertise_image);
        mTabAdvertiseText = (TextView) findViewById(R.id.tab_advertise_text);

        mTabMe = (RelativeLayout) findViewById(R.id.tab_me);
        mTabMeImage = (ImageView) findViewById(R.id.tab_me_image);
        mTabMeText = (TextView) findViewById(R.id.tab_me_text);

        mTabHome.setOnClickListener(this);
        mTabAdvertise.setOnClickListener(this);
        mTabMe.setOnClickListener(this);

        requestPermission();

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // indexPage 1 and 2 both open the advertise tab and 3 opens the me tab. A missing extra
        // (default 0) or any other value opens home; for example, indexPage 2 leads to
        // switchTab(TAB_ADVERTISE).
        int indexPage = 0;
        if (getIntent() != null) {
            indexPage = getIntent().getIntExtra("indexPage", 0);
        }

        switch (indexPage) {
            case 1:
            case 2:
                switchTab(TAB_ADVERTISE);
                break;
            case 3:
                switchTab(TAB_ME);
                break;
            default:
                switchTab(TAB_HOME);
                break;
        }

        checkForUpdate();
    }

    private void requestPermission() {
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction() {
            @Override
            public void onGranted() {
            }

            // Denial is ignored here, so the app keeps running without the permission; the login
            // screen closes instead.
            @Override
            public void onDenied(String permission) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tabs are matched by view identity against the stored layouts; clicks on any other view
        // do nothing here.
        if (v == mTabHome) {
            switchTab(TAB_HOME);
        } else if (v == mTabAdvertise) {
            switchTab(TAB_ADVERTISE);
        } else if (v == mTabMe) {
            switchTab(TAB_ME);
        }
    }

    private void switchTab(String tabName) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Every tab is first reset to its unselected icon and color, and showFragment then
        // highlights only the chosen one. This order keeps exactly one tab highlighted.
        mTabHomeImage.setImageResource(R.drawable.icon_home);
        mTabHomeText.setTextColor(getResources().getColor(R.color.text_c6));
        mTabAdvertiseImage.setImageResource(R.drawable.icon_advertise_add);
        mTabAdvertiseText.setTextColor(getResources().getColor(R.color.text_c6));
        mTabMeImage.setImageResource(R.drawable.icon_me);
        mTabMeText.setTextColor(getResources().getColor(R.color.text_c6));
        hiddenFragment(fragmentTransaction);
        showFragment(fragmentTransaction, tabName);
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, for example when goHome is called late. The cost is that this change may be
        // lost if the state is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showFragment(FragmentTransaction fragmentTransaction, String tabName) {
        switch (tabName) {
            case TAB_HOME:
                if (mTabHomeFragment == null) {
                    mTabHomeFragment = new HomeFragment();
                    // A freshly added fragment is visible by default, and hiddenFragment only
                    // hides fragments that already existed, so no show call is needed in this
                    // branch.
                    fragmentTransaction.add(R.id.frame_container, mTabHomeFragment);
                } else {
                    fragmentTransaction.show(mTabHomeFragment);
                }
                mTabHomeImage.setImageResource(R.drawable.icon_home_press);
                mTabHomeText.setTextColor(getResources().getColor(R.color.text_c1));
                break;
            case TAB_ADVERTISE:
                if (mTabAdvertiseFragment == null) {
                    mTabAdvertiseFragment = new AdvertiseFragment();
                    // The launching intent's extras, including indexPage, become the fragment's
                    // arguments. If the intent has no extras, getExtras returns null and the
                    // fragment gets no arguments.
                    Bundle bundle = getIntent() != null ? getIntent().getExtras() : new Bundle();
                    mTabAdvertiseFragment.setArguments(bundle);
                    fragmentTransaction.add(R.id.frame_container, mTabAdvertiseFragment);
                } else {
                    fragmentTransaction.show(mTabAdvertiseFragment);
                }
                // The advertise tab uses the same icon when selected as when reset, so only the
                // text color marks it as selected.
                mTabAdvertiseImage.setImageResource(R.drawable.icon_advertise_add);
                mTabAdvertiseText.setTextColor(getResources().getColor(R.color.text_c1));
                break;
            case TAB_ME:
                if (mTabMeFragment == null) {
                    mTabMeFragment = new MeFragment();
                    fragmentTransaction.add(R.id.frame_container, mTabMeFragment);
                } else {
                    fragmentTransaction.show(mTabMeFragment);
                }
                mTabMeImage.setImageResource(R.drawable.icon_me_press);
                mTabMeText.setTextColor(getResources().getColor(R.color.text_c1));
                break;
        }
    }

    private void hiddenFragment(FragmentTransaction fragmentTransaction) {
        if (mTabHomeFragment != null) {
            fragmentTransaction.hide(mTabHomeFragment);
        }

        if (mTabAdvertiseFragment != null) {
            fragmentTransaction.hide(mTabAdvertiseFragment);
        }

        if (mTabMeFragment != null) {
            fragmentTransaction.hide(mTabMeFragment);
        }
    }

    /**
     * Public so other components can send the user back to the home tab.
     */
    public void goHome() {
        switchTab(TAB_HOME);
    }

    /**
     * The first back press shows a reminder and returns true to consume the key. A second press
     * within 2000 ms calls exitApp(0), and afterwards the event still falls through to
     * super.onKeyDown. Keys other than back go straight to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Utils.showToast(R.string.exit_remind);
                mExitTime = System.currentTimeMillis();
                return true;
            } else {
                ExitApplication.exitApp(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void checkForUpdate() {
        RequestParams params = new RequestParams("detectionUpdate.do");
        // Request code 0 goes with its own anonymous callback, so the activity's callback method
        // is not involved. A failed request is silently ignored.
        HttpRequestManager.sendRequestTask(this, params, 0, new IRequestCallback() {
            @Override
            public void callback(ResponseData data, int what) {
                if (!data.isErrorCaught()) {
                    JSONObject json = data.getJsonResult();
                    boolean updateState = json.optBoolean("updateState");
                    final String downloadUrl = json.optString("downloadUrl");
                    String updateContent = json.optString("updateContent");
                    // downloadUrl is also compared with the text "null" because org.json optString
                    // returns that literal text when the server sends a JSON null.
                    if (updateState && !TextUtils.isEmpty(downloadUrl) &&
                            !"null".equalsIgnoreCase(downloadUrl)) {
                        showUpdateDialog(downloadUrl, updateContent);
                    }
                }
            }
        });
    }

    private void showUpdateDialog(final String downloadUrl, String updateContent) {
        UpdateDialog dialog = new UpdateDialog(this);

        dialog.setMessage(updateContent);
        dialog.setNegativeButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning down the update closes this activity.
                finish();
            }
        });
        dialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the download URL to whatever app handles ACTION_VIEW for that URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                startActivity(intent);
            }
        });
        dialog.show();
    }
}
