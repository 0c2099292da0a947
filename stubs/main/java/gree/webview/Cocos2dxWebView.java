/*
 * Stand-in for GREE's web view plugin for cocos2d-x: only the member the project calls.
 */
package gree.webview;

import android.content.Context;

public class Cocos2dxWebView {
	private static Context sContext;

	public static void setContext(Context context) {
		sContext = context;
	}
}
