/*
 * Builds MainActivityT through Robolectric's full lifecycle with its server address read from the
 * zes.server.url property, here a MockWebServer. It checks tabs, pager, back handling and
 * fullscreen video through shadows of each tab's WebView. Each test gets a fresh server and
 * activity, torn down after it.
 */
package com.talmevan.zes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.talmevan.zes.R;
import com.talmevan.zes.ZzesApplication;
import com.talmevan.zes.configs.XXConstant;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** Start, tabs, back and fullscreen video: the app started as Android starts it, its portal server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTTest {
    private final MockWebServer server = new MockWebServer();
    private ActivityController<MainActivityT> controller;
    private MainActivityT activity;
    private TabLayout tabs;
    private ViewPager pager;

    @Before
    public void start() throws Exception {
        // The single queued 404 gives the activity's startup version request an error reply rather
        // than a version.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start();
        // Set before the activity is built so its startup request reaches this server.
        System.setProperty("zes.server.url", server.url("/").toString());
        // setup() runs create, start, postCreate, resume and visible, as Android would on launch.
        controller = Robolectric.buildActivity(MainActivityT.class).setup();
        activity = controller.get();
        tabs = activity.findViewById(R.id.tablayout);
        pager = activity.findViewById(R.id.viewpager);
    }

    @After
    public void stop() throws Exception {
        // Tear-down follows Android's order before the server shuts down and frees its port.
        controller.pause().stop().destroy();
        server.shutdown();
    }

    private ShadowWebView page(int index) {
        // Relies on getItem returning the live fragment rather than a new one, and on that
        // fragment's view being the WebView that TabWebFragment.onCreateView returns.
        return shadowOf((WebView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView());
    }

    private boolean pressBack() {
        // Back is delivered as a key-down event to onKeyDown; its result says whether the press
        // was consumed.
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void startShowsFiveTabsThenDropsTheSplashCover() {
        assertTrue(activity.getApplication() instanceof ZzesApplication);
        int[] titles = {R.string.tab_home, R.string.tab_history, R.string.tab_report, R.string.tab_store, R.string.tab_mine};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            TextView title = tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_tab);
            assertEquals(activity.getString(titles[i]), title.getText().toString());
        }
        View cover = activity.findViewById(R.id.im_dm);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // Two seconds of fake time on the main looper let the delayed task run that hides the
        // splash cover.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, cover.getVisibility());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // getVersion gives the bare versionName; UpdateCheckTest shows the startup request sends
        // it with a v prefix.
        assertEquals("1.0.0", activity.getVersion());
    }

    @Test
    public void tabsAndPagerMoveTogetherOverThePortalPages() {
        String[] urls = {XXConstant.HOME_URL, XXConstant.HOME_HISTORY_URL, XXConstant.HOME_REPORT_URL,
                XXConstant.HOME_STORE_URL, XXConstant.HOME_MINE_URL};
        for (int i = 0; i < urls.length; i++) {
            assertEquals(urls[i], page(i).getLastLoadedUrl());
        }
        ((View) tabs.getTabAt(3).getCustomView().getParent()).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(page(3).wasOnResumeCalled());
        assertTrue(page(0).wasOnPauseCalled());

        pager.setCurrentItem(1);
        assertEquals(1, tabs.getSelectedTabPosition());

        activity.setCurrentTab(2);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, tabs.getSelectedTabPosition());
        // Out-of-range positions are ignored, leaving the pager on tab 2.
        activity.setCurrentTab(5);
        activity.setCurrentTab(-1);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void backGoesBackInTheShownPageThenAsksBeforeLeaving() {
        // setCanGoBack fakes page history, so back steps within the page instead of leaving.
        page(0).setCanGoBack(true);
        assertTrue(pressBack());
        assertEquals(1, page(0).getGoBackInvocations());

        // After a switch, back reaches only the shown tab's WebView, since onShow made that
        // fragment the activity's back handler; page 0 stays at 1.
        activity.setCurrentTab(2);
        page(2).setCanGoBack(true);
        pressBack();
        assertEquals(1, page(2).getGoBackInvocations());
        assertEquals(1, page(0).getGoBackInvocations());

        page(2).setCanGoBack(false);
        pressBack();
        // Without history, the first back only shows the press-again toast and the activity keeps
        // running.
        assertEquals("再按一次退出青柠竞技", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fullscreenVideoCoversTheWindowUntilThePageEndsIt() {
        View video = new View(activity);
        boolean[] hidden = {false};
        WebChromeClient chrome = page(0).getWebChromeClient();
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric recreates the activity on a configuration change unless it handles that
        // change itself; assertSame shows that it does.
        controller.configurationChange(landscape);
        assertSame(activity, controller.get());

        // The video sits in a container added straight to the decor view with COVER_SCREEN_PARAMS,
        // so it covers the whole window.
        View container = (View) video.getParent();
        assertSame(activity.getWindow().getDecorView(), container.getParent());
        assertSame(MainActivityT.COVER_SCREEN_PARAMS, container.getLayoutParams());
        page(0).setCanGoBack(true);
        // While the video shows, back is consumed and page history is left alone.
        assertTrue(pressBack());
        assertEquals(0, page(0).getGoBackInvocations());

        // Hiding detaches the container, calls the page's callback and lets back reach page
        // history again.
        chrome.onHideCustomView();
        assertNull(container.getParent());
        assertTrue(hidden[0]);
        pressBack();
        assertEquals(1, page(0).getGoBackInvocations());
    }
}
