/*
 * Hosts a WebView that signs in with a session cookie and then loads a page chosen by a subclass.
 * onCreate binds the views, picks baseUrl and checks the network. navigateToLogin sets the cookie,
 * installs PageLoadWebViewClient and the optional JS bridge, and loads the start URL at most once.
 * The client tracks one page load at a time through currentUrl, with a 45-second timeout. A
 * successful finish hides the spinner and injects the subclass's script. Every finger lift on the
 * page rechecks connectivity, and the no-network dialog recreates the activity if no page has
 * loaded yet.
 */
package app.core;

import androidx.core.content.ContextCompat;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.elralix.xgps.client.app.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public abstract class WebViewActivity extends BaseActivity implements View.OnTouchListener {

	protected WebView webView;
	protected View loadingSpinner;
	/**
	 * Origin the session cookie is set for. It is assigned in onCreate, so setupCookies depends on
	 * onCreate having run.
	 */
	protected String baseUrl;
	/**
	 * Set only after a tracked load finishes without error. checkNetwork reads it to decide
	 * whether recovering from an outage needs recreate().
	 */
	protected boolean pageLoaded;
	protected Handler handler;
	private ConnectivityManager connectivityManager;
	/**
	 * Non-null exactly while the no-network dialog is showing, which stops a second dialog from
	 * stacking on top.
	 */
	protected AlertDialog errorDialog;
	/**
	 * Makes navigateToLogin one-shot, so the client, bridge and settings are installed only once.
	 */
	protected boolean urlLoaded = false;

	/**
	 * Tracks a single load in currentUrl, with trailing slashes stripped, where null means idle.
	 * Redirects are followed as new loads, and each tracked load ends in success, failure or
	 * timeout.
	 */
	class PageLoadWebViewClient extends WebViewClient
	{
		/**
		 * 45 seconds, which is 45000 ms.
		 */
		private final long loadTimeoutMillis = TimeUnit.SECONDS.toMillis(45);

		private String currentUrl;
		/**
		 * Holds a URL reported by onReceivedError while no healthy load was tracked. The next
		 * onPageStarted that matches it is finished at once as a failure.
		 */
		private String expectedUrl;
		/**
		 * Set true both on timeout and after a tracked load finishes. While it is true,
		 * onPageFinished returns early and shouldOverrideUrlLoading does not restart tracking.
		 */
		private boolean timedOut = false;
		private boolean loadFailed = false;
		private long loadStartTime = 0;

		/**
		 * Holds the view weakly, so a pending timeout does not keep a discarded WebView reachable.
		 */
		private WeakReference viewRef;
		private final Runnable timeoutRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				Logger.error("Web page loading timeout: " + currentUrl);
				// Clearing currentUrl lets the next onPageStarted begin fresh tracking.
				currentUrl = null;
				timedOut = true;
				if (viewRef != null)
				{
					WebView view = (WebView) viewRef.get();
					if (view != null)
					{
						view.stopLoading();
					}
				}
				Toast.makeText(WebViewActivity.this,
						getString(R.string.error_webpage_loading), Toast.LENGTH_SHORT).show();
			}
		};

		private String stripTrailingSlashes(String url) {
			String resultUrl = url;
			while (resultUrl.endsWith("/")) {
				resultUrl = resultUrl.substring(0, resultUrl.length() - 1);
			}
			return resultUrl;
		}

		private boolean hasPrefix(String s, String prefix) {
			// Either argument being null gives false, so with nothing tracked every URL counts as
			// foreign.
			return s != null && prefix != null && s.startsWith(prefix);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			Logger.debug("onPageFinished: " + url);
			if (!hasPrefix(stripTrailingSlashes(url), currentUrl) || timedOut)
			{
				// When nothing is tracked, for example after a timeout, the client swaps itself
				// for a fresh instance, which resets all of its state.
				if (currentUrl == null)
				{
					view.setWebViewClient(new PageLoadWebViewClient());
					timedOut = true;
				}

				return;
			}

			// Cancels the pending timeout so it cannot fire after the load has finished.
			view.removeCallbacks(timeoutRunnable);
			long loadTime = System.currentTimeMillis() - loadStartTime;
			// Marks the load as finished so that later callbacks for it are ignored.
			timedOut = true;

			if (!loadFailed)
			{
				Logger.debug("Web page loading success: " + loadTime + ":" + currentUrl);
				// inject our JS after the page is loaded
				String js = getPostLoadScript();
				// Injection is skipped when the subclass supplies no script or when the tracked
				// URL contains "javascript".
				if (currentUrl != null && !currentUrl.contains("javascript") && js != null)
				{
					webView.loadUrl(js);
				}
				loadingSpinner.setVisibility(View.GONE);
				pageLoaded = true;
			} else {
				Toast.makeText(WebViewActivity.this,
						getString(R.string.error_webpage_loading), Toast.LENGTH_SHORT).show();
			}
			// Resets to idle so the next onPageStarted starts new tracking.
			currentUrl = null;
			expectedUrl = null;
		}
		@Override
		public void onPageStarted(final WebView view, String url, Bitmap favicon)
		{
			url = stripTrailingSlashes(url);

			// A start matching expectedUrl goes through onPageFinished as a failure: timedOut is
			// set false so that it passes the guard, and it shows the error toast. That clears
			// currentUrl, so the block below then starts tracking the same URL afresh.
			if (hasPrefix(url, expectedUrl))
			{
				currentUrl = url;
				loadFailed = true;
				timedOut = false;
				onPageFinished(view, url);
			}

			// Only the first start of a load is tracked. Starts that arrive while a load is active
			// are ignored.
			if(this.currentUrl == null)
			{
				Logger.debug("onPageStarted: " + url);
				currentUrl = url;
				loadFailed = false;
				timedOut = false;
				loadStartTime = System.currentTimeMillis();
				// The timeout is removed before it is posted, so at most one is pending.
				view.removeCallbacks(timeoutRunnable);
				view.postDelayed(timeoutRunnable, loadTimeoutMillis);
				viewRef = new WeakReference<>(view);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// An error that arrives while nothing is tracked, or after a failure, is remembered
			// for the next matching start. Otherwise it marks the tracked load as failed, so its
			// finish shows the error toast instead of a success.
			if (currentUrl == null || loadFailed)
			{
				expectedUrl = stripTrailingSlashes(failingUrl);
			} else {
				Logger.error("onReceivedError: " + errorCode + ", " + description);
				loadFailed = true;
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			url = stripTrailingSlashes(url);
			// A navigation outside the tracked URL during an active load counts as a redirect.
			// Tracking is restarted on the new URL, with a new timeout. Returning false lets the
			// WebView load the URL itself.
			if (!hasPrefix(url, currentUrl) && !timedOut)
			{
				Logger.debug("shouldOverrideUrlLoading: " + url);
				Toast.makeText(WebViewActivity.this, "Redirect detected :" + url, Toast.LENGTH_SHORT).show();
				currentUrl = null;
				onPageStarted(view, url, null);
			}

			return false;
		}
	}

	/**
	 * Stores "session_key=<key>" for baseUrl, enables cookies and syncs, so that the first request
	 * carries the session.
	 */
	private CookieManager setupCookies()
	{
		CookieManager localCookieManager = CookieManager.getInstance();
		String key = "session_key=" + getApi().getSessionKey();
		localCookieManager.setCookie(baseUrl, key);
		localCookieManager.setAcceptCookie(true);
		CookieSyncManager.getInstance().sync();

		return localCookieManager;
	}
	protected abstract String getStartUrl();
	/**
	 * A null bridge means no JS interface is added.
	 */
	protected abstract Object createJsBridge();
	protected String getPostLoadScript()
	{
		// A null script means nothing is injected after load.
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById. connectivityManager is assigned before
		// checkNetwork, which uses it.
		setContentView(getLayoutResId());
		webView = findViewById(R.id.registerWebView);
		loadingSpinner = findViewById(R.id.loadingSpinner);
		handler = new Handler();

		CookieSyncManager.createInstance(this);
		webView.setHorizontalScrollBarEnabled(false);
		setupToolbar();
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		checkNetwork();
		webView.setOnTouchListener(this);
		// A single fixed API URL maps to a fixed web host. Any other API URL uses the scheme and
		// authority of that URL.
		if("http://saas.fleet.example/api-v2".equals(getPreferenceStorage().getApiUrl())) {
			String serverURL = "http://saas.fleet.example";
			if(TextUtils.isEmpty(serverURL))
			{
				serverURL = DisplayFormatter.ensureHttpPrefix(getApiHost());
			}
			baseUrl = serverURL;
		} else {
			baseUrl = DisplayFormatter.ensureHttpPrefix(getApiHost());
		}
	}

	protected abstract int getLayoutResId();

	/**
	 * The host the web pages are served from: the scheme, host and port of the API URL, e.g.
	 * "http://127.0.0.1:8080" for "http://127.0.0.1:8080/api-v2".
	 */
	private String getApiHost() {
		android.net.Uri apiUri = android.net.Uri.parse(getPreferenceStorage().getApiUrl());
		// Using the encoded authority keeps the port and any user info in their escaped form.
		return apiUri.getScheme() + "://" + apiUri.getEncodedAuthority();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(webView != null) {
			webView.destroy();
		}
	}

	protected void setupToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		if(toolbar != null) {
			setSupportActionBar(toolbar);
			// Large screens get a flat toolbar with a coloured separator and no up arrow. Other
			// screens show the up arrow, which onOptionsItemSelected maps to back.
			if(DeviceUtils.isLargeScreen(this)) {
				View shadow = findViewById(R.id.toolbarShadow);
				View separator = findViewById(R.id.topColoredSeparator);
				if(shadow != null) {
					shadow.setVisibility(View.GONE);
				}
				if(separator != null) {
					separator.setVisibility(View.VISIBLE);
				}
				toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.blue_primary));
				toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.window_background));
			} else {
				getSupportActionBar().setDisplayShowHomeEnabled(true);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
		}
	}

	/**
	 * When offline, it shows the dialog, which does nothing if the dialog is already up. When back
	 * online, it dismisses the dialog and, if no page has loaded yet, recreates the activity to
	 * rerun setup.
	 */
	private void checkNetwork() {
		if(!isNetworkAvailable()) {
			showNoNetworkDialog();
		} else {
			if(errorDialog != null) {
				errorDialog.dismiss();
				errorDialog = null;
				if(!pageLoaded) {
					recreate();
				}
			}
		}
	}

	private boolean isNetworkAvailable() {
		// getActiveNetworkInfo returns null when there is no active network.
		return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void showNoNetworkDialog() {
		if(errorDialog != null) { return; }
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the user must choose Retry or Cancel.
		builder.setMessage(getText(R.string.network_not_available))
		.setCancelable(false)
		.setPositiveButton(R.string.retry_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		errorDialog = builder.create();
		errorDialog.show();
		// Replacing the listener after show keeps the dialog open when Retry is pressed while
		// still offline, and checkNetwork dismisses it once online. getButton returns null before
		// show.
		errorDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkNetwork();
			}
		});
	}

	@Override
	protected void navigateToLogin() {
		if(urlLoaded) {
			return;
		}
		// The cookie is set before loadUrl so the very first request is authenticated.
		setupCookies();
		webView.setWebViewClient(new PageLoadWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		Object bridge = createJsBridge();
		if(bridge != null)
		{
			// Pages reach the bridge from JavaScript as window.androidCallback.
			webView.addJavascriptInterface(bridge, "androidCallback");
		}
		WebSettings webSettings = webView.getSettings();
		webSettings.setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSupportZoom(false);
		webSettings.setDatabaseEnabled(true);
		webSettings.setUseWideViewPort(true);
		// Renders text at 115% of its normal size.
		webSettings.setTextZoom(115);

		webView.loadUrl(getStartUrl());
		urlLoaded = true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Checks connectivity on each finger lift. Returning false leaves the touch for the
		// WebView to handle as usual.
		if(event.getAction() == MotionEvent.ACTION_UP) {
			checkNetwork();
		}
		return false;
	}

}
