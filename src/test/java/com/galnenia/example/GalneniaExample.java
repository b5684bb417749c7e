/*
 * Runs one session end to end and prints what each side gets back: the launch URI and listener
 * calls, the script-facing helpers, the WebView plug-in's setup and a simulated page visit, then
 * shutdown. Log lines are streamed to standard output, so the messages sent to Unity and the
 * XIGNCODE client appear between the printed results, in call order.
 */
package com.galnenia.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnenia.GalneniaActivity.GalneniaActivityListener;
import com.galnenia.GalneniaActivity.GalneniaListenerManager;
import com.galnenia.GalneniaActivity.GalneniaUnityPlayerNativeActivity;
import com.galnenia.GalneniaActivity.GalneniaUnityPlayerNativeActivityTest;
import com.galnenia.plugin.webview.WebViewPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the device's and Unity's part around the activity and the WebView plug-in, and
 * prints what comes back. Run it with: mvn -q test -Dtest=GalneniaExample
 */
@RunWith(RobolectricTestRunner.class)
public class GalneniaExample {
    @Test
    public void run() throws InterruptedException {
        // Every Log line shows, UnitySendMessage's among them.
        ShadowLog.stream = System.out;

        // As the device: Play services' advertising-ID service.
        GalneniaUnityPlayerNativeActivityTest.registerAdvertisingIdService("5f3c2a10-0b7e-4d8e-9c41-example0001");

        // As Android's launcher, with a listener that the game's other plug-ins would hand in.
        GalneniaListenerManager.getInstance().setActivityListener(new GalneniaActivityListener() {
            public void onRestart() { System.out.println("listener: onRestart"); }
            public void onStart() { System.out.println("listener: onStart"); }
            public void onResume() { System.out.println("listener: onResume"); }
            public void onPause() { System.out.println("listener: onPause"); }
            public void onStop() { System.out.println("listener: onStop"); }
            public void onDestroy() { System.out.println("listener: onDestroy"); }
            public void onActivityResult(int requestCode, int resultCode, Intent data) { System.out.println("listener: onActivityResult " + requestCode); }
        });
        // The first getIntentData below prints this URI, the second prints null.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("galnenia://event?id=2026"));
        ActivityController<GalneniaUnityPlayerNativeActivity> controller =
                Robolectric.buildActivity(GalneniaUnityPlayerNativeActivity.class, launch).setup();

        // As the game's C# scripts.
        System.out.println("getIntentData: " + GalneniaUnityPlayerNativeActivity.getIntentData());
        System.out.println("getIntentData: " + GalneniaUnityPlayerNativeActivity.getIntentData());
        // Up to 500 passes of 10 ms, about five seconds, each letting the main looper deliver the
        // service connection.
        for (int i = 0; i < 500 && GalneniaUnityPlayerNativeActivity.getAdvertisingId() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("getAdvertisingId: " + GalneniaUnityPlayerNativeActivity.getAdvertisingId());
        GalneniaUnityPlayerNativeActivity.Xigncode_SetUserInfo("player-1");
        // The quotes mark where the cookie starts and ends even if it has no characters.
        System.out.println("Xigncode_GetCookieCode2: \"" + GalneniaUnityPlayerNativeActivity.Xigncode_GetCookieCode2("seed-1") + "\"");

        WebViewPlugin plugin = new WebViewPlugin();
        // The name given here is the GameObject every message to Unity addresses, as in
        // WebViewObject.OnPageStarted(url).
        plugin.Initialize("WebViewObject");
        System.out.println("IsReady: " + plugin.IsReady());
        plugin.AddOnUrlLoadingCallbackURL("galnenia://close", 1);
        plugin.LoadURL("https://example.com/notice");
        // Left and top become margins, width and height fixed sizes: a 720 by 1000 view 100 pixels
        // from the top.
        plugin.SetRect(0, 100, 720, 1000);
        plugin.SetVisibility(true);
        // Loaded as the URL javascript:document.title.
        plugin.EvaluateJS("document.title");

        // As the WebView: the page loads, its link asks for the callback URL, the page ends.
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The plug-in's layout is found as the content view's last child and the WebView as its
        // first, which holds only while Initialize added the last view.
        ViewGroup layout = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        WebView webView = (WebView) layout.getChildAt(0);
        // The plug-in's own client is called directly, because nothing really loads under
        // Robolectric.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, "https://example.com/notice", null);
        // Prints true: the navigation to the registered URL is cancelled and sent to Unity as
        // OnUrlLoading.
        System.out.println("navigation cancelled: " + client.shouldOverrideUrlLoading(webView, "galnenia://close"));
        client.onPageFinished(webView, "https://example.com/notice");

        // As Android: the game goes away.
        controller.pause().stop().destroy();
    }
}
