/*
 * Lets Unity drive one Android WebView placed in a full-screen FrameLayout over the activity
 * content, and reports page events back to a named Unity GameObject through UnitySendMessage.
 * Initialize must be called before the view operations. It and every view operation post their
 * work to the UI thread. Navigation can be intercepted by registering URL patterns. A match sends
 * OnUrlLoading to Unity, cancels the load, and opens a one-second window in which further loads
 * are also cancelled. An explicit load, post, back, forward or reload closes that window.
 */
package com.galnenia.plugin.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Simple plugin for managing a WebView.
public class WebViewPlugin implements IWebViewPlugin {
    // native変数
    protected WebView m_webView ;

    /**
     * Created on the first Initialize and kept afterwards; Uninitialize removes only the WebView,
     * so a later Initialize adds a new WebView to the same layout.
     */
    protected FrameLayout m_layout = null ;
    protected String m_gameObjectName ;

    // 独自変数
	long URLSCHEMEINTERVAL = 1000 ;			// カスタムURLスキームの一度呼び出しのタイムアウト時間(ミリ秒)
	/**
	 * Zero means no blocking window is open; OnUrlLoading sets it to the current time, and the
	 * navigation calls set it back to zero.
	 */
	long m_UrlSchemeTimer = 0L ;			// カスタムURLスキーム多重呼び出し回避用時間計測

	/**
	 * Copy-on-write, so OnUrlLoading can iterate on the UI thread while Unity-side calls add or
	 * remove entries without a ConcurrentModificationException.
	 */
	protected List<WebViewUrlCompareData> m_onLoadingCallbackURLs = new CopyOnWriteArrayList<WebViewUrlCompareData>();

    // 初期化
    public void Initialize(final String gameObjectName) {
        m_gameObjectName = gameObjectName ;

        // GetTargetActivity returns UnityPlayer.currentActivity, and view work goes through its
        // runOnUiThread because Android views may only be touched from that thread.
        final Activity a = GetTargetActivity() ;
        a.runOnUiThread(new Runnable() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void run() {
                m_webView = new WebView(a);
                m_webView.setVisibility(View.GONE);
                m_webView.setFocusable(true);
                m_webView.setFocusableInTouchMode(true);
                if (m_layout == null) {
                    m_layout = new FrameLayout(a);
                    a.addContentView(m_layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT));
                    m_layout.setFocusable(true);
                    m_layout.setFocusableInTouchMode(true);
                }

                // Fills the layout by default; SetMargins or SetRect later replace these layout
                // params.
                m_layout.addView(m_webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
                // The client is installed before any URL is loaded, so even the first navigation
                // goes through the pattern checks.
                InitWebViewClient() ;

                WebSettings webSettings = m_webView.getSettings();
                webSettings.setSupportZoom(false);
                webSettings.setJavaScriptEnabled(true);
            }
        });
    }

    // 終了処理
    public void Uninitialize() {
        Activity a = GetTargetActivity() ;
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_webView != null) {
                    m_layout.removeView(m_webView);
                    m_webView.destroy();
                    m_webView = null;
                }
            }
        });
    }

    // ステータス
    public boolean IsReady() {
        // Reads the field from the calling thread, so this stays false until the queued Initialize
        // runnable has run and becomes false again once Uninitialize's runnable runs.
        return m_webView != null ;
    }

    // ロードURL
    public void LoadURL(final String url) {
        Activity a = GetTargetActivity();
        // Resetting the timer closes any open blocking window, so navigation after this explicit
        // load is not cancelled by an earlier match.
        m_UrlSchemeTimer = 0L ;
		a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_webView.loadUrl(url);
            }
        });
    }

    // PostURL
    public void PostURL(final String url, final byte[] postData) {
        Activity a = GetTargetActivity() ;
        m_UrlSchemeTimer = 0L ;
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_webView.postUrl(url, postData);
            }
        });
    }

    // 表示可否
    public void SetVisibility(final boolean visibility) {
        final Activity a = GetTargetActivity() ;
        a.runOnUiThread(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                if(visibility) {
                    m_webView.setVisibility(View.VISIBLE);
                    m_webView.requestFocus();
                } else {
                    // setSystemUiVisibility replaces the whole flag set, so this leaves only
                    // HIDE_NAVIGATION in place of the activity's immersive and fullscreen flags.
                    m_webView.setVisibility(View.GONE);

                    // ナビゲーションバーを隠す
                    a.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    );
                }
            }
        }
       );
    }

    // 余白
    public void SetMargins(int left, int top, int right, int bottom)
    {
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
        // The view fills the layout minus these margins, given in pixels.
        params.setMargins(left, top, right, bottom);
        final Activity a = GetTargetActivity();
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_webView.setLayoutParams(params);
            }
        });

    }

    // サイズ指定
    public void SetRect(int left, int top, int width, int height)
    {
        // Fixed size at left/top offsets: SetRect(10, 20, 300, 400) gives a 300x400-pixel view
        // whose top-left corner sits 10 px right and 20 px down in the layout.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,  height, Gravity.NO_GRAVITY);
        params.leftMargin = left ;
        params.topMargin = top ;
        final Activity a = GetTargetActivity();
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_webView.setLayoutParams(params);
            }
        });
    }

    // 戻る
    public void GoBackPage()
    {
        Activity a = GetTargetActivity();
        m_UrlSchemeTimer = 0L ;
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_webView != null && m_webView.canGoBack()) {
                    m_webView.goBack();
                }
            }
        });
    }

    // 進む
    public void GoForwardPage()
    {
        Activity a = GetTargetActivity() ;
        m_UrlSchemeTimer = 0L ;
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_webView != null && m_webView.canGoForward()) {
                    m_webView.goForward();
                }
            }
        });
    }

    // リロード
    public void ReloadPage()
    {
        Activity a = GetTargetActivity();
        m_UrlSchemeTimer = 0L ;
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_webView != null) {
                    m_webView.reload();
                }
            }
        });
    }

    // ★URL比較コールバック追加
    public void AddOnUrlLoadingCallbackURL(String compareURL, int compareType)
    {
	    // Duplicates are allowed, and each one needs its own remove.
	    m_onLoadingCallbackURLs.add(new WebViewUrlCompareData(compareURL, compareType)) ;
    }
    
    // ★URL比較コールバック削除
    public void RemoveOnUrlLoadingCallbackURL(String compareURL, int compareType)
    {
	    // Removes only the first entry equal in both URL and type; break stops the loop right
	    // after removal, before the shifted indices are visited.
	    for(int i=0 ; i < m_onLoadingCallbackURLs.size() ; i++) {
		    WebViewUrlCompareData urlCompareData = m_onLoadingCallbackURLs.get(i);
		    if(urlCompareData.Equal(compareURL, compareType)) {
			    m_onLoadingCallbackURLs.remove(i) ;
			    break ;
		    }
	    }
    }

    // JSの実行
    public void EvaluateJS(final String js)
    {
        Activity a = GetTargetActivity();
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs the script by loading it as a javascript: URL in the current page.
                m_webView.loadUrl("javascript:" + js);
            }
        });
    }

    protected boolean OnUrlLoading(String url)
    {
	    // Entries are tried in insertion order and the first match wins, so at most one message is
	    // sent per URL.
	    for(WebViewUrlCompareData urlCompareData : m_onLoadingCallbackURLs) {
		    if( urlCompareData.Compare(url)) {
                UnityPlayer.UnitySendMessage(m_gameObjectName, "OnUrlLoading", url);

                // カスタムURLスキーム検証
				m_UrlSchemeTimer = System.currentTimeMillis() ;
                // Returning true cancels this load, and the time stored just above also blocks
                // other loads for the next URLSCHEMEINTERVAL milliseconds.
                return true ;
		    }
	    }
        return false ;
    }

    protected void OnPageStarted(String url)
    {
        UnityPlayer.UnitySendMessage(m_gameObjectName, "OnPageStarted", url);
    }

    protected void OnPageFinished(String url)
    {
        UnityPlayer.UnitySendMessage(m_gameObjectName, "OnPageFinished", url);
    }

    protected void OnReceivedError(String url)
    {
        UnityPlayer.UnitySendMessage(m_gameObjectName, "OnReceivedError", url);
    }

    protected void InitWebViewClient()
    {
        m_webView.setWebViewClient(new WebViewClient() {
	        // URL読み込み直前に呼ばれる
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 直前のURLスキーム処理から一定時間内は読み込みを止める
                if(System.currentTimeMillis() - m_UrlSchemeTimer < URLSCHEMEINTERVAL) {
                    // With a match at t=5000 ms, a load at 5600 ms is cancelled (600 < 1000),
                    // while one at 6200 ms goes on to the pattern checks; with the timer at 0 the
                    // difference is the whole clock value, so nothing is cancelled.
                    return true ;
                }

                if (OnUrlLoading(url)) {
                    return true ;
                }

                return false ;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                OnPageStarted(url);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                OnPageFinished(url);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only the failing URL reaches Unity; errorCode and description are dropped.
                OnReceivedError(failingUrl);
            }
       });
    }

    // service access
    protected Activity GetTargetActivity() {
       return UnityPlayer.currentActivity;
    }
}
