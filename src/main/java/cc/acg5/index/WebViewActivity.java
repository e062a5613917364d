/*
 * Shows a page in a WebView, taking the title and start URL from the intent extras. Links using
 * the listed app schemes are handed to other apps through ACTION_VIEW. Every other link is
 * reloaded through loadPage, which decides per navigation whether the page gets the "contact"
 * JavaScript bridge. The bridge lets page script store a token or report a top-up result, and both
 * can close the activity. getToken closes it through a UI_FINISH message, which pause and destroy
 * remove while still pending.
 */
package cc.acg5.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltalin.utils.MyApplication;

public class WebViewActivity extends Activity {

	private Context context = this;

	private ImageView web_back;
	private TextView web_title;
	private WebView web_view;
	private LinearLayout web_loading;

	/**
	 * The only message code the handler acts on. getToken posts it; onPause and onDestroy remove
	 * it.
	 */
	private final int UI_FINISH = 500;

	@SuppressWarnings({ "deprecation", "unused" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		web_back = (ImageView) findViewById(R.id.web_back);
		web_title = (TextView) findViewById(R.id.web_title);
		web_view = (WebView) findViewById(R.id.webview);
		web_loading = (LinearLayout) findViewById(R.id.web_loading);

		web_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Both extras are expected. url reaches loadPage, which calls startsWith on it, so it must
		// not be null.
		final String title = bundle.getString("title");
		final String url = bundle.getString("url");
		web_title.setText(title);
		initWebView(url);
	}

	public void initWebView(String purl) {

		WebSettings ws = web_view.getSettings();
		ws.setPluginState(WebSettings.PluginState.ON);
		ws.setBuiltInZoomControls(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		// JavaScript must be enabled for page script to call the Contact methods.
		ws.setJavaScriptEnabled(true);
		ws.setDomStorageEnabled(true);
		web_view.setWebChromeClient(new WebChromeClient());
		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView wv, String url) {
				// Returning false lets the WebView handle a null URL itself.
				if (url == null)
					return false;
				try {
					// These schemes open the matching app instead of loading in the page.
					// Returning true stops the WebView from trying to load them.
					if (url.startsWith("weixin://") // 微信客户端拦截
							|| url.startsWith("alipays://") // 支付宝拦截
							|| url.startsWith("alipayqr://") // 支付宝拦截
							|| url.startsWith("mailto:") // 邮件
							|| url.startsWith("tel:")// 电话
							|| url.startsWith("mqqapi://"))// qq
					{
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(intent);
						return true;
					}
				} catch (Exception e) {
					// If starting the external activity throws, for example when no app handles
					// the scheme, the link is silently dropped.
					return true;
				}
				// Loading through loadPage redoes the bridge check for every in-page navigation.
				// The method then returns true because that load has already been started.
				loadPage(wv, url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hides the loading overlay after every finished page; nothing here shows it
				// again.
				web_loading.setVisibility(View.GONE);
			}
		};
		web_view.setWebViewClient(webViewClient);
		loadPage(web_view, purl);
	}

	/** Loads the page; only a page of the app's own site gets the contact bridge. */
	private void loadPage(WebView wv, String url) {
		// A plain prefix match on the URL string against MyApplication.getHostName().
		if (url.startsWith(MyApplication.getHostName())) {
			wv.addJavascriptInterface(new Contact(), "contact");
		} else {
			wv.removeJavascriptInterface("contact");
		}
		wv.loadUrl(url);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Zero resource ids turn off the transition animation.
		overridePendingTransition(0, 0);
		// Removes a pending UI_FINISH so a queued finish does not fire after the activity has left
		// the screen.
		UIhandler.removeMessages(UI_FINISH);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		overridePendingTransition(0, 0);
		UIhandler.removeMessages(UI_FINISH);
		finish();
	}

	/*
	 * cy登录类
	 */
	public class Contact {

		/**
		 * Called from page script, not on the main thread. It stores the token and its expiry
		 * through CommonHelper, then posts UI_FINISH after 1 ms so finish runs on the main thread
		 * through UIhandler.
		 */
		@JavascriptInterface
		public void getToken(String token, int expires_in) {
			Toast.makeText(context, "恭喜您，评论登录成功", Toast.LENGTH_LONG).show();
			CommonHelper.setSpString(context, "cy_token", token);
			CommonHelper.setSpInt(context, "cy_expires_in", expires_in);
			/** 结束UI */
			UIhandler.sendEmptyMessageDelayed(UI_FINISH, 1);
		}

		/**
		 * Only the exact string "ok" counts as success and closes the page. Anything else,
		 * including null, shows the failure toast and keeps the page open.
		 */
		@JavascriptInterface
		public void getcode(String str) {
			if ("ok".equals(str)) {
				Toast.makeText(context, "恭喜您，充值完成", Toast.LENGTH_LONG)
						.show();
				finish();
			} else {
				Toast.makeText(context, "抱歉，充值失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * UI线程用
	 */
	private Handler UIhandler = new Handler() {
		// Ignores every message code except UI_FINISH.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == UI_FINISH) {
				finish();
			}
		}
	};

}
