/*
 * Each call is one action on a single WebView: setup, page loads, layout, history, JavaScript and
 * URL filters.
 */
package com.galnenia.plugin.webview;

// The calls that the game's C# scripts make by name on the WebView plug-in.
public interface IWebViewPlugin {
    void Initialize(String gameObjectName);

    void Uninitialize();

    boolean IsReady();

    void LoadURL(String url);

    void PostURL(String url, byte[] postData);

    void SetVisibility(boolean visibility);

    void SetMargins(int left, int top, int right, int bottom);

    void SetRect(int left, int top, int width, int height);

    void GoBackPage();

    void GoForwardPage();

    void ReloadPage();

    /**
     * compareType selects equals, prefix, suffix or regex matching; removal needs the same URL and
     * the same type.
     */
    void AddOnUrlLoadingCallbackURL(String compareURL, int compareType);

    void RemoveOnUrlLoadingCallbackURL(String compareURL, int compareType);

    void EvaluateJS(String js);
}
