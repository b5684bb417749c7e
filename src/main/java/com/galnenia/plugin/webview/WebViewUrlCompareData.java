/*
 * Holds one URL pattern and a match mode (exact, prefix, suffix or whole-string regex) that the
 * WebView plugin uses to decide which navigations to intercept. Compare returns false for a null
 * URL or an unknown mode, and Equal finds an entry by pattern text and mode so it can be removed.
 */
package com.galnenia.plugin.webview;

@SuppressWarnings("unused")
class WebViewUrlCompareData
{
	// 比較URL
	private String m_compareURL;

	// 比較タイプ
	private int m_compareType ;

	// enum
	public static final int STRING_EQUALS = 1 ;
	public static final int STRING_START = 2 ;
	public static final int STRING_END = 3 ;
	public static final int STRING_MATCH = 4 ;

	// コンストラクタ
	public WebViewUrlCompareData(String compareURL, int compareType)
	{
		m_compareURL = compareURL ;
		m_compareType = compareType ;
	}

	// 比較
	public boolean Compare(String url)
	{
		boolean isHit = false ;
		if(url != null) {
			switch(m_compareType) {
			case STRING_EQUALS:
				if(url.equals(m_compareURL)) {
					isHit = true ;
				}
				break ;
			case STRING_START:
				if(url.startsWith(m_compareURL)) {
					isHit = true ;
				}
				break ;
			case STRING_END:
				if(url.endsWith(m_compareURL)) {
					isHit = true ;
				}
				break ;
			case STRING_MATCH:
				if(url.matches(m_compareURL)) {
					isHit = true ;
				}
				break ;
			}
		}
		return isHit ;
	}
	
	// イコールチェック
	public boolean Equal(String compareURL, int compareType)
	{
		boolean sameURL = (m_compareURL == null) ? (compareURL == null) : m_compareURL.equals(compareURL) ;
		return sameURL && (m_compareType == compareType) ;
	}
}
