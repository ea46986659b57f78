/*
 * Hosts a five-tab screen in which each tab is a TabWebFragment loading one site URL, with an
 * overlay image that is hidden two seconds after start. On creation it builds the tabs and pages,
 * asks for storage permission and requests version info from RequestController. The result comes
 * back through onResult and may lead to an update dialog. Back presses go to the registered
 * WebviewBackI, or else to a press-twice exit. Web pages can show fullscreen content through
 * showCustomView and hideCustomView, which also switch the orientation and make back presses be
 * consumed while the content is shown.
 */
package com.talmevan.zes.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.maiml.updatelibrary.common.CommonCons;
import com.maiml.updatelibrary.utils.UpdateAppManager;
import com.talmevan.zes.R;
import com.talmevan.zes.adapter.XXViewPagerAdapter;
import com.talmevan.zes.beans.BaseBean;
import com.talmevan.zes.beans.PageInfo;
import com.talmevan.zes.beans.VersionBean;
import com.talmevan.zes.configs.XXConstant;
import com.talmevan.zes.interfaces.WebviewBackI;
import com.talmevan.zes.net.NetResult;
import com.talmevan.zes.net.RequestController;
import com.talmevan.zes.updates.Version;
import com.talmevan.zes.utils.ApkUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainActivityT extends FragmentActivity implements NetResult {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private XXViewPagerAdapter mAdapter;
    private RelativeLayout imgDm;
    /**
     * Request code passed with the permission request; onRequestPermissionsResult does not check
     * it.
     */
    private final int SDK_PERMISSION_REQUEST = 127;
    private String permissionInfo;
    /**
     * Tab labels and icons are matched by index with each other and with the page order in
     * getPageList, so reordering one of them means reordering the others too.
     */
    private final int[] TAB_TITLES = {
            R.string.tab_home,
            R.string.tab_history,
            R.string.tab_report,
            R.string.tab_store,
            R.string.tab_mine
    };

    private final int[] TAB_IMGS = {
            R.drawable.tab_home_selector,
            R.drawable.tab_history_selector,
            R.drawable.tab_report_selector,
            R.drawable.tab_store_selector,
            R.drawable.tab_mine_selector
    };

    /**
     * Upper bound for setCurrentTab; it equals the number of pages that getPageList builds.
     */
    private final int COUNT = 5;

    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


    /**
     * Fullscreen state set by showCustomView and cleared by hideCustomView; while customView is
     * non-null, onKeyDown consumes back presses.
     */
    private FrameLayout fullscreenContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Target for back presses; initView sets it to the first page, and setWebviewBack can replace
     * it.
     */
    private WebviewBackI webviewBackI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before the delayed message is handled, because the handler animates
        // imgDm, which initView looks up.
        initView();
        // After 2000 ms the handler slides the imgDm overlay away.
        handler.sendEmptyMessageDelayed(0, 2000);
        getPermissions();
        // The version result comes back through onResult on this activity.
        RequestController.getInstance().getVersionRequest(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("XXGameMainActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        // Keeps landscape, which showCustomView requests for fullscreen content, and forces
        // portrait in every other case.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


    }

    private void initView() {
        // Window features must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_maint);
        imgDm = findViewById(R.id.im_dm);
        mTabLayout = findViewById(R.id.tablayout);
        setTabs(mTabLayout, this.getLayoutInflater(), TAB_TITLES, TAB_IMGS);
        mAdapter = new XXViewPagerAdapter(getSupportFragmentManager(), getPageList());
        mViewPager = findViewById(R.id.viewpager);
        mViewPager.setAdapter(mAdapter);

        if (mAdapter.getCount() > 0) {
            // Keeps every page alive off screen: with five pages the limit is 4, so switching tabs
            // does not destroy and reload the pages.
            mViewPager.setOffscreenPageLimit(mAdapter.getCount() - 1);
        }
        // Swiping the pager updates the selected tab; the listener below does the reverse.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
                // Pages get onShow and onHide as tabs change, so a page can react when it becomes
                // visible or hidden.
                if (mAdapter.getItem(tab.getPosition()) instanceof TabWebFragment) {
                    ((TabWebFragment) mAdapter.getItem(tab.getPosition())).onShow();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (mAdapter.getItem(tab.getPosition()) instanceof TabWebFragment) {
                    ((TabWebFragment) mAdapter.getItem(tab.getPosition())).onHide();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Back presses are first handled by the first page; the cast holds because getPageList
        // returns only TabWebFragment instances.
        setWebviewBack((TabWebFragment) mAdapter.getItem(0));
    }

    private void setTabs(TabLayout tabLayout, LayoutInflater inflater, int[] tabTitles, int[] tabImgs) {
        // Loops over the icon array and indexes the title array with the same i, so tabTitles must
        // be at least as long as tabImgs.
        for (int i = 0; i < tabImgs.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            // Each tab gets its own inflated tab_custom view, which holds its label and icon.
            View view = inflater.inflate(R.layout.tab_custom, null);
            tab.setCustomView(view);
            TextView title = view.findViewById(R.id.tv_tab);
            title.setText(tabTitles[i]);
            ImageView imgTab = view.findViewById(R.id.img_tab);
            imgTab.setImageResource(tabImgs[i]);
            tabLayout.addTab(tab);
        }
    }

    public void setCurrentTab(int index) {
        // Indexes outside 0 to COUNT-1 are ignored; for example, 5 or -1 leaves the current page
        // unchanged.
        if (index >= COUNT) {
            return;
        }
        if (index < 0) {
            return;
        }
        // mViewPager is null until initView has run.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(index);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("XXGameMainActivity"); //统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the version call and drops the shared controller, so a later activity gets a new
        // one.
        RequestController.getInstance().clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Only the first back event is handled here; repeats from a held key fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // While a fullscreen custom view is shown, back is consumed and nothing else happens.
            if (customView == null) {
                if (webviewBackI != null) {
                    // The handler's return value decides whether the press counts as consumed.
                    return webviewBackI.onBack();
                } else {
                    exit();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;

    public void exit() {
        // Exits only on a second press within 2000 ms: presses at t and t+1500 finish the activity
        // and end the process, while presses at t and t+2500 show the toast again and restart the
        // window.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            Toast.makeText(this, "再按一次退出青柠竞技", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            this.finish();
            System.exit(0);
        }
    }

    @Override
    public void onResult(BaseBean bean) {
        // Only a successful VersionBean that has data leads to an update check; failures are
        // dropped silently.
        if (bean instanceof VersionBean) {
            VersionBean versionBean = (VersionBean) bean;
            VersionBean.DataBean dataBean = versionBean.getData();
            if (versionBean.isSuccess() && dataBean != null) {
                checkUpdate(dataBean.getVersion(), dataBean.getContent(), dataBean.isForce_update(), dataBean.getVersion_path());
            }
        }
    }

    /**
     * Created on the main thread with the activity, so its messages and posted runnables run
     * there. Any message it receives hides the overlay: imgDm slides up by its own height over
     * 1200 ms and is then set to GONE.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TranslateAnimation mHiddenAction = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f);
            mHiddenAction.setDuration(1200);
            imgDm.startAnimation(mHiddenAction);
            imgDm.setVisibility(View.GONE);
        }
    };

    private void checkUpdate(final String v, final String msg, final boolean force, final String url) {
        // A posted Runnable runs instead of handleMessage, so this post does not start the overlay
        // animation.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An update is offered only when ApkUtil.checkUpdate returns true for the server's
                // version string v.
                if (ApkUtil.checkUpdate(MainActivityT.this, v)) {
                    Version version = new Version();
                    version.setUri(url);
                    download(version, msg, force);

                }
            }
        });


    }

    /**
     * Shows the update prompt. Accepting deletes the previously downloaded file and starts a
     * download from the version's URI. Declining closes this activity when the update is forced,
     * and otherwise closes only the dialog.
     */
    private void download(@NonNull final Version version, String msg, final boolean isForce) {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        UpdateAppManager.delFile(CommonCons.APP_FILE_NAME);
                        UpdateAppManager.downloadApk(MainActivityT.this, version.getUri(), "版本升级", getString(R.string.app_name));
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (isForce) {
                            MainActivityT.this.finish();
                        } else {
                            dialogInterface.dismiss();
                        }

                    }
                }).show();
        // For a forced update, neither back nor a tap outside can dismiss the dialog, so only its
        // two buttons remain.
        if (isForce) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        } else {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }

    }


    /**
     * Returns this package's versionName, or 1.0.0 if the lookup throws.
     */
    public String getVersion() {
        String version = "1.0.0";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }


    @TargetApi(Build.VERSION_CODES.M)
    private void getPermissions() {
        // Runtime permission requests exist only from API 23 (M); older devices grant permissions
        // at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<String>();
            // 读写权限
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
            }

            // Requests only when addPermission has put something in the list.
            if ( permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            }
        }
    }

    /**
     * Returns true without adding when the permission is already granted or a rationale should be
     * shown. When the permission is missing and no rationale is needed, it adds the permission and
     * returns false, so the list holds only the permissions to request now.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(@NonNull ArrayList<String> permissionsList, @NonNull String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            } else {
                permissionsList.add(permission);
                return false;
            }

        } else {
            return true;
        }
    }


    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


    }

    /**
     * Builds the five pages in the same order as TAB_TITLES and TAB_IMGS, each with a title and
     * the site URL it loads.
     */
    private ArrayList<TabWebFragment> getPageList() {
        ArrayList<TabWebFragment> list = new ArrayList<>();
        TabWebFragment fragment = new TabWebFragment();
        PageInfo info = new PageInfo();
        info.setTitle(getString(R.string.tab_home));
        info.setUrl(XXConstant.HOME_URL);
        fragment.setPageInfo(info);
        list.add(fragment);

        TabWebFragment fragment1 = new TabWebFragment();
        PageInfo info1 = new PageInfo();
        info1.setTitle(getString(R.string.tab_history));
        info1.setUrl(XXConstant.HOME_HISTORY_URL);
        fragment1.setPageInfo(info1);
        list.add(fragment1);

        TabWebFragment fragment2 = new TabWebFragment();
        PageInfo info2 = new PageInfo();
        info2.setTitle(getString(R.string.tab_report));
        info2.setUrl(XXConstant.HOME_REPORT_URL);
        fragment2.setPageInfo(info2);
        list.add(fragment2);

        TabWebFragment fragment3 = new TabWebFragment();
        PageInfo info3 = new PageInfo();
        info3.setTitle(getString(R.string.tab_store));
        info3.setUrl(XXConstant.HOME_STORE_URL);
        fragment3.setPageInfo(info3);
        list.add(fragment3);

        TabWebFragment fragment4 = new TabWebFragment();
        PageInfo info4 = new PageInfo();
        info4.setTitle(getString(R.string.tab_mine));
        info4.setUrl(XXConstant.HOME_MINE_URL);
        fragment4.setPageInfo(info4);
        list.add(fragment4);

        return list;
    }

    public void setWebviewBack(WebviewBackI webviewBack){
        this.webviewBackI = webviewBack;
    }

    /**
     * Covers the whole window by adding a container holding the view to the decor view, keeps the
     * callback for hideCustomView, and switches to landscape.
     */
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        fullscreenContainer = new FrameLayout(this);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        ((FrameLayout) getWindow().getDecorView()).addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        customViewCallback = callback;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void hideCustomView() {
        // Returns early when nothing is shown, so a second call does nothing.
        if (customView == null) {
            return;
        }
        ((FrameLayout) getWindow().getDecorView()).removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        // The callback is told the view is hidden only after the view has been removed; portrait
        // is restored last.
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
