/*
 * Robolectric tests of WebViewPlugin in a freshly launched host activity, with the plug-in
 * initialised for the GameObject "WebViewObject". The tests reach the WebView, its layout and its
 * client through package-visible fields, simulate navigation by calling the client's callbacks,
 * and read what reached Unity from the lines UnitySendMessage logs. They pin the view tree, load
 * calls, layout, history guards, URL matching, filter removal and the one-second cancel window
 * after a match.
 */
package com.galnenia.plugin.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.galnenia.GalneniaActivity.GalneniaUnityPlayerNativeActivity;
import com.galnenia.GalneniaActivity.GalneniaUnityPlayerNativeActivityTest;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewPluginTest {
    GalneniaUnityPlayerNativeActivity m_activity;
    WebViewPlugin m_plugin;

    @Before
    public void launch() {
        // Registered before setup() because building the activity starts the advertising-ID
        // lookup.
        GalneniaUnityPlayerNativeActivityTest.registerAdvertisingIdService("id");
        m_activity = Robolectric.buildActivity(GalneniaUnityPlayerNativeActivity.class).setup().get();
        m_plugin = new WebViewPlugin();
        m_plugin.Initialize("WebViewObject");
    }

    WebViewClient client() {
        return shadowOf(m_plugin.m_webView).getWebViewClient();
    }

    boolean navigate(String url) {
        // true means the plug-in cancelled the navigation.
        return client().shouldOverrideUrlLoading(m_plugin.m_webView, url);
    }

    @Test
    public void initializeAddsHiddenFullSizeWebViewOverActivity() {
        WebView webView = m_plugin.m_webView;
        assertTrue(m_plugin.IsReady());
        // Starts as GONE, not INVISIBLE, and fills its own layout, which hangs on the activity's
        // content view.
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().height);
        assertSame(m_plugin.m_layout, webView.getParent());
        assertSame(m_activity.findViewById(android.R.id.content), m_plugin.m_layout.getParent());

        // Uninitialize removes the WebView from the layout and IsReady turns false.
        m_plugin.Uninitialize();
        assertFalse(m_plugin.IsReady());
        assertEquals(0, m_plugin.m_layout.getChildCount());
    }

    @Test
    public void loadCallsReachTheWebView() {
        m_plugin.LoadURL("https://example.com/news");
        assertEquals("https://example.com/news", shadowOf(m_plugin.m_webView).getLastLoadedUrl());
        m_plugin.EvaluateJS("showPage(2)");
        // EvaluateJS goes through loadUrl with a javascript: prefix, so showPage(2) is loaded as
        // javascript:showPage(2).
        assertEquals("javascript:showPage(2)", shadowOf(m_plugin.m_webView).getLastLoadedUrl());
    }

    @Test
    public void visibilityAndSize() {
        WebView webView = m_plugin.m_webView;
        m_plugin.SetVisibility(true);
        assertEquals(View.VISIBLE, webView.getVisibility());

        m_plugin.SetVisibility(false);
        assertEquals(View.GONE, webView.getVisibility());
        // After a show and a hide the decor view keeps only HIDE_NAVIGATION, not the immersive and
        // fullscreen flags set at launch.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, m_activity.getWindow().getDecorView().getSystemUiVisibility());

        m_plugin.SetMargins(10, 0, 10, 5);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
        // SetMargins keeps both sizes MATCH_PARENT and takes margins in left, top, right, bottom
        // order.
        assertEquals(Arrays.asList(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 10, 0, 10, 5),
                Arrays.asList(params.width, params.height, params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));

        m_plugin.SetRect(10, 20, 300, 200);
        params = (FrameLayout.LayoutParams) webView.getLayoutParams();
        // SetRect turns left and top into margins and width and height into fixed sizes: (10, 20,
        // 300, 200) gives 300 by 200 at 10, 20.
        assertEquals(Arrays.asList(300, 200, 10, 20), Arrays.asList(params.width, params.height, params.leftMargin, params.topMargin));
    }

    @Test
    public void historyMovesOnlyWhenPossible() {
        WebView webView = m_plugin.m_webView;
        m_plugin.GoBackPage();
        m_plugin.GoForwardPage();
        // With no history, back and forward are not passed to the WebView at all.
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        assertEquals(0, shadowOf(webView).getGoForwardInvocations());

        shadowOf(webView).pushEntryToHistory("https://example.com/1");
        shadowOf(webView).pushEntryToHistory("https://example.com/2");
        m_plugin.GoBackPage();
        m_plugin.GoForwardPage();
        m_plugin.ReloadPage();
        // Two entries let back, and then forward, each run once; reload runs regardless of
        // history.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void matchingNavigationIsCancelledAndSent() {
        m_plugin.AddOnUrlLoadingCallbackURL("galnenia://close", WebViewUrlCompareData.STRING_EQUALS);
        // A non-matching URL goes through unreported, as the single log line shows.
        assertFalse(navigate("https://example.com/"));
        assertTrue(navigate("galnenia://close"));
        assertEquals(Arrays.asList("WebViewObject.OnUrlLoading(galnenia://close)"), GalneniaUnityPlayerNativeActivityTest.logged(UnityPlayer.TAG));
    }

    @Test
    public void pageEventsAreSent() {
        client().onPageStarted(m_plugin.m_webView, "https://example.com/a", null);
        client().onPageFinished(m_plugin.m_webView, "https://example.com/a");
        client().onReceivedError(m_plugin.m_webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://example.com/b");
        // Each event is sent under the callback's name with the URL as message; the error sends
        // the failing URL, not its code or description.
        assertEquals(Arrays.asList("WebViewObject.OnPageStarted(https://example.com/a)",
                "WebViewObject.OnPageFinished(https://example.com/a)",
                "WebViewObject.OnReceivedError(https://example.com/b)"), GalneniaUnityPlayerNativeActivityTest.logged(UnityPlayer.TAG));
    }

    @Test
    public void compareTypes() {
        String url = "https://example.com/shop/item?id=5";
        assertTrue(new WebViewUrlCompareData(url, WebViewUrlCompareData.STRING_EQUALS).Compare(url));
        assertFalse(new WebViewUrlCompareData("https://example.com/shop", WebViewUrlCompareData.STRING_EQUALS).Compare(url));
        // Start and end test prefix and suffix only: "shop" is inside the URL but not at its
        // start.
        assertTrue(new WebViewUrlCompareData("https://example.com/", WebViewUrlCompareData.STRING_START).Compare(url));
        assertFalse(new WebViewUrlCompareData("shop", WebViewUrlCompareData.STRING_START).Compare(url));
        assertTrue(new WebViewUrlCompareData("id=5", WebViewUrlCompareData.STRING_END).Compare(url));
        assertFalse(new WebViewUrlCompareData("id=6", WebViewUrlCompareData.STRING_END).Compare(url));
        assertTrue(new WebViewUrlCompareData("https://.*/item\\?id=\\d+", WebViewUrlCompareData.STRING_MATCH).Compare(url));
        // Matching needs the regex to cover the whole URL, so "item" fails though it occurs
        // inside.
        assertFalse(new WebViewUrlCompareData("item", WebViewUrlCompareData.STRING_MATCH).Compare(url));
        // Type 5 matches nothing here, and a null URL gives false rather than an exception.
        assertFalse(new WebViewUrlCompareData(url, 5).Compare(url));
        assertFalse(new WebViewUrlCompareData(url, WebViewUrlCompareData.STRING_EQUALS).Compare(null));
    }

    @Test
    public void removeTakesOutTheFirstMatchOnly() {
        for (int i = 0; i < 3; i++) {
            m_plugin.AddOnUrlLoadingCallbackURL("galnenia://", WebViewUrlCompareData.STRING_START);
        }
        // Removal needs the same type too, so this STRING_END call takes nothing out.
        m_plugin.RemoveOnUrlLoadingCallbackURL("galnenia://", WebViewUrlCompareData.STRING_END);
        m_plugin.RemoveOnUrlLoadingCallbackURL("galnenia://", WebViewUrlCompareData.STRING_START);
        m_plugin.RemoveOnUrlLoadingCallbackURL("galnenia://", WebViewUrlCompareData.STRING_START);
        // Each STRING_START removal takes out one of the three, so after two, one filter still
        // cancels.
        assertTrue(navigate("galnenia://close"));

        m_plugin.RemoveOnUrlLoadingCallbackURL("galnenia://", WebViewUrlCompareData.STRING_START);
        // ReloadPage closes the one-second window the match above opened; without it this
        // navigation would still be cancelled even with no filter left.
        m_plugin.ReloadPage();
        assertFalse(navigate("galnenia://close"));
    }

    @Test
    public void windowAfterMatchCancelsForOneSecondUnlessReset() throws InterruptedException {
        m_plugin.AddOnUrlLoadingCallbackURL("galnenia://close", WebViewUrlCompareData.STRING_EQUALS);
        assertTrue(navigate("galnenia://close"));
        // A match opens a window in which every navigation is cancelled, and those are not sent to
        // Unity.
        assertTrue(navigate("https://example.com/"));
        Thread.sleep(1000);
        // 1000 ms later the window has closed.
        assertFalse(navigate("https://example.com/"));
        assertEquals(Arrays.asList("WebViewObject.OnUrlLoading(galnenia://close)"), GalneniaUnityPlayerNativeActivityTest.logged(UnityPlayer.TAG));

        List<Runnable> resets = Arrays.<Runnable>asList(
                () -> m_plugin.LoadURL("https://example.com/"),
                () -> m_plugin.PostURL("https://example.com/", new byte[0]),
                () -> m_plugin.GoBackPage(),
                () -> m_plugin.GoForwardPage(),
                () -> m_plugin.ReloadPage());
        // Each of the five page calls closes the window at once, right after a match has reopened
        // it.
        for (Runnable reset : resets) {
            assertTrue(navigate("galnenia://close"));
            reset.run();
            assertFalse(navigate("https://example.com/"));
        }
    }
}
