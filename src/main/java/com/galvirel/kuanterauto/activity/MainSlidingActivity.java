/*
 * Hosts the app's main screen, a three-pane sliding menu whose left and center frames hold a menu
 * fragment and a home fragment. The activity listens to the menu. Each open refreshes the left
 * fragment and requests the user's info and wallet summary using the stored access token. Replies
 * arrive on main-thread Handlers, which parse the JSON and pass the data to the left fragment;
 * user info is also cached in shared preferences. The back key opens an exit confirmation dialog
 * instead of finishing the activity.
 */
package com.galvirel.kuanterauto.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.api.UserInfoApi;
import com.galvirel.kuanterauto.fragment.HomeFragment;
import com.galvirel.kuanterauto.fragment.LeftSlidingMenuFragment;
import com.galvirel.kuanterauto.model.AccessToken;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.model.UserInfo;
import com.galvirel.kuanterauto.model.WalletSumary;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.galvirel.kuanterauto.utils.DimensUtil;
import com.galvirel.kuanterauto.utils.SharePrefenceUtil;
import com.galvirel.kuanterauto.utils.StringUtils;
import com.galvirel.kuanterauto.view.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

/**
 * Implements both menu listener interfaces itself; initView registers this instance with the
 * SlidingMenu.
 */
public class MainSlidingActivity extends FragmentActivity implements SlidingMenu.OnMenuOpenedListenner, SlidingMenu.OnMenuStateChangeListenner {
    //Other
    private DataLoader dataLoader;
    //SlidingMenu
    private SlidingMenu mSlidingMenu;
    private View menuContentView;
    //Fragment
    private LeftSlidingMenuFragment mLefeSlidingMenuFragment;
    /**
     * onMenuOpened and onMenuClosed toggle this fragment's showLayout, so the field must be set
     * before any menu event can fire.
     */
    private HomeFragment mHomeFragmentV3;
    //Dialog
    public AlertDialog exitComfirmDialog = null;
    //User
    public UserInfo userInfo;
    //MeunView
    private View homeContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_slidingmenu_activity);
        initView();
        dataLoader = new DataLoader(this);

        // A translucent status bar is only requested on API 19 (KitKat) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        GalvirelAutoApplication.getInstance().addActivity(this);

        MobclickAgent.updateOnlineConfig(this); //在线参数配置
        UmengUpdateAgent.update(this);
    }

    @SuppressLint("InflateParams")
    private void initView() {
        mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
        // Inflated with a null parent, which is why the lint warning is suppressed; the left,
        // center and right views become the menu's three panes.
        menuContentView = this.getLayoutInflater().inflate(R.layout.main_left_frame, null);
        mSlidingMenu.setLeftView(menuContentView);

        homeContentView = this.getLayoutInflater().inflate(R.layout.main_center_frame, null);
        mSlidingMenu.setCenterView(homeContentView);

        View rightView = this.getLayoutInflater().inflate(R.layout.main_right_frame, null);
        mSlidingMenu.setRightView(rightView);

        FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
        mLefeSlidingMenuFragment = new LeftSlidingMenuFragment();
        mHomeFragmentV3 = new HomeFragment();

        // The frame ids come from the inflated pane layouts, so the panes must be given to the
        // menu before the fragments are placed.
        fragTrans.replace(R.id.main_left_frame, mLefeSlidingMenuFragment);
        fragTrans.replace(R.id.main_center_frame, mHomeFragmentV3);
        fragTrans.commit();
        // Listeners are added after both fragment fields are assigned, so the callbacks never see
        // null fragment references.
        mSlidingMenu.addOnMenuOpenedListenner(this);
        mSlidingMenu.addOnMenuStateChangeListenner(this);
    }

    public void switchLeft() {
        mSlidingMenu.showLeftView();
    }

    /**
     * Reports only the left menu; the right pane is not checked.
     */
    public boolean isMenuOpen() {
        return mSlidingMenu.isLeftMenuOpen();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back is consumed by returning true, so the default finish never happens and exit only
        // goes through the dialog; other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    public void exitApp() {
        // Window attributes are set once: no background dimming and a 300 by 150 dp size,
        // converted to pixels for the device.
        if (exitComfirmDialog == null) {
            exitComfirmDialog = new AlertDialog.Builder(this).create();
            Window window = exitComfirmDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = 1.0f;
            lp.dimAmount = 0.0f;
            lp.width = DimensUtil.dipTopx(this, 300.0f);
            lp.height = DimensUtil.dipTopx(this, 150.0f);
            window.setAttributes(lp);
        }
        // The guard stops a second back press from stacking another show while the dialog is
        // visible.
        if (!exitComfirmDialog.isShowing()) {
            exitComfirmDialog.show();
            // The custom layout is set after show(), because show() first installs the
            // AlertDialog's own layout, which this replaces; the buttons are therefore looked up
            // and wired again on every show.
            exitComfirmDialog.getWindow().setContentView(R.layout.app_exit_dialog);
            View btnSure = exitComfirmDialog.getWindow().findViewById(R.id.btnSure);
            View btnCancle = exitComfirmDialog.getWindow().findViewById(R.id.btnCancle);
            btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitComfirmDialog.dismiss();
                    // Dismisses first, then asks the application object to close its registered
                    // activities via appExit.
                    GalvirelAutoApplication.getInstance().appExit(MainSlidingActivity.this);
                }
            });
            btnCancle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    exitComfirmDialog.dismiss();
                }
            });

        }
    }

    //User Data
    @SuppressLint("HandlerLeak")
    Handler getUserInfoHandler = new Handler() {
        // Created as a field on the main thread, so replies run on the UI thread; only what == 1
        // carries a result string in obj.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    String result = (String) msg.obj;
                    // The network-error text means no server reply, so it is skipped and any saved
                    // login data is left untouched.
                    if (!result.equals("网络连接错误")) {
                        BaseResponse<UserInfo> loginResp = JSON.parseObject(result, new TypeReference<BaseResponse<UserInfo>>() {
                        });

                        // On success the user is stored, cached and shown; any other code clears
                        // the saved login data, treating the token as no longer valid.
                        if (loginResp.getCode() == ResponseCodeConstants.success) {
                            userInfo = loginResp.getData();
                            saveUserInfo();
                            mLefeSlidingMenuFragment.setUserInfo();
                        } else {
                            SharePrefenceUtil.clearLoginData(MainSlidingActivity.this);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    Handler userWalletSummaryHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    String result = (String) msg.obj;
                    // Unlike the user-info handler, this one also tolerates a null result;
                    // non-success codes are simply ignored.
                    if (result != null && !result.equals("网络连接错误")) {
                        BaseResponse<WalletSumary> userWalletSumaryResp = JSON.parseObject(result, new TypeReference<BaseResponse<WalletSumary>>() {
                        });
                        if (userWalletSumaryResp.getCode() == ResponseCodeConstants.success) {
                            WalletSumary mWalletSumary = userWalletSumaryResp.getData();
                            mLefeSlidingMenuFragment.setUserWalletSumary(mWalletSumary);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    Handler indexActiveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    //对左侧菜单信息数据的获取
    public void getUserInfo() {
        // The token comes from shared preferences; an empty token means no logged-in user, so no
        // request is sent.
        final AccessToken accessToken = SharePrefenceUtil.getAccessToken(MainSlidingActivity.this);
        String accessTokenStr = accessToken.getAccess_token();
        if (StringUtils.isNotEmpty(accessTokenStr)) {
            UserInfoApi.getUserInfo(accessTokenStr, dataLoader, getUserInfoHandler);
        }
    }

    //对用户账户信息数据的获取
    public void getUserWalletSummary() {
        final AccessToken accessToken = SharePrefenceUtil.getAccessToken(MainSlidingActivity.this);
        String accessTokenStr = accessToken.getAccess_token();
        if (StringUtils.isNotEmpty(accessTokenStr)) {
            UserInfoApi.userWalletSummary(accessTokenStr, dataLoader, userWalletSummaryHandler);
        }
    }

    //保存用户信息数据
    private void saveUserInfo() {
        // Written under the USERINFO preferences file; commit() writes synchronously on the
        // calling thread.
        SharedPreferences sp = getSharedPreferences(SharePrefenceUtil.USERINFO, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("name", userInfo.getName());
        editor.putString("mobile", userInfo.getMobile());
        editor.putInt("payMode", userInfo.getPayMode());
        // Gender codes 2, 1 and 0 map to female, male and undisclosed text; any other code leaves
        // the previously stored gender unchanged.
        if (userInfo.getGender() == 2) {
            editor.putString("gender", "女");
        } else if (userInfo.getGender() == 1) {
            editor.putString("gender", "男");
        } else if (userInfo.getGender() == 0) {
            editor.putString("gender", "保密");
        }
        editor.commit();
    }

    @Override
    public void onOpened() {
        // The fragment is updated first with whatever it already has, then both network requests
        // refresh it when their replies arrive.
        mLefeSlidingMenuFragment.setUserInfo();
        getUserInfo();
        getUserWalletSummary();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public Resources getResources() {
        // On every call a default Configuration is applied to the resources, so values such as the
        // user's font scale are replaced by defaults (font scale 1) across the app's UI.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        try {
            config.setToDefaults();
            res.updateConfiguration(config, res.getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public void onMenuOpened() {
        // VISIBLE while the menu is open; onMenuClosed uses GONE so the layout takes no space when
        // closed.
        mHomeFragmentV3.showLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onMenuClosed() {
        mHomeFragmentV3.showLayout.setVisibility(View.GONE);
    }
}
