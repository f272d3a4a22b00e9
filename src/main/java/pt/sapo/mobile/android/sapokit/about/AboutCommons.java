package pt.sapo.mobile.android.sapokit.about;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import pt.sapo.mobile.android.sapokit.about.interfaces.AboutInterface;

/**
 * Loads the about page (the setting sapokit_about_url) into the web view sapokit_about_webview of
 * the activity, which is an AboutInterface told while the page loads. Both are looked up by name,
 * so the application supplies them.
 */
public class AboutCommons {

	private final AboutInterface aboutInterface;

	private final WebView webView;

	/**
	 * The activity must implement AboutInterface and have set its content view containing
	 * sapokit_about_webview before this runs. Otherwise the cast or the web view lookup fails.
	 */
	public AboutCommons(Activity activity) {
		aboutInterface = (AboutInterface) activity;
		Resources res = activity.getResources();
		String packageName = activity.getPackageName();
		webView = (WebView) activity.findViewById(res.getIdentifier("sapokit_about_webview", "id", packageName));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				aboutInterface.startLoading();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				aboutInterface.stopLoading();
			}
		});
		webView.loadUrl(res.getString(res.getIdentifier("sapokit_about_url", "string", packageName)));
	}

	/**
	 * Stops the page, and the loading indicator with it, and clears the web view.
	 */
	@SuppressWarnings("deprecation")
	public void clearWebView() {
		webView.stopLoading();
		webView.clearView();
		// The interface is told directly, so the indicator stops whether or not the client reports
		// a finish for the stopped page.
		aboutInterface.stopLoading();
	}
}
