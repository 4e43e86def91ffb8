/*
 * The browser screen. It builds the layout and picks one page engine from the settings: the X5
 * view wrapped by a WebViewConfigurator, or the system view wrapped by a BrowserView. It then
 * loads the configured site and subscribes to scan results on the message bus. Later navigation
 * goes through loadUrl and open, which branch on whether x5Page was set. Helpers handle the file
 * chooser round trip, fullscreen, the loading bar, and handing links to other apps.
 */
package app.startup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import webshell.res.R;

import app.config.AppSettings;
import app.ui.BrowserClient;
import app.ui.ClickListener;
import app.ui.DownloadHandler;
import app.ui.EnterKeyListener;
import app.ui.WebClientHandler;
import app.util.ColorHelper;
import app.web.BrowserView;
import app.web.WebViewConfigurator;
import app.webview.ScreenSize;
import bus.MessageBus;
import common.ResultEvent;
import gnht.lgo4.dnk6.webview.GestureWebView;
import gnht.lgo4.dnk6.webview.TouchWebView;

/**
 * The browser screen: shows the app's site (a setting) in the page engine the settings choose,
 * the X5 view ({@link #webView}) or the system view ({@link #browserView}).
 */
public final class BrowserActivity extends Activity {
    /**
     * Request code that onActivityResult matches, to answer the pending fileCallback.
     */
    public static final int FILE_CHOOSER = 1;

    public Context context;
    public Handler handler;
    public ProgressBar progressBar;
    public EditText urlField;
    public Button startButton;
    public Button stopButton;
    public PopupWindow popupWindow;
    public ValueCallback fileCallback;
    public String browser;
    public GestureWebView webView;
    public TouchWebView browserView;
    public WebViewConfigurator x5Page;
    public BrowserView systemPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        context = this;
        // Message 0 ends the loading state on the main thread; every message is reported as
        // handled.
        handler = new Handler(Looper.getMainLooper(), message -> {
            if (message.what == 0) {
                finishLoading();
            }
            return true;
        });
        progressBar = findViewById(R.id.progressBar);
        urlField = findViewById(R.id.urlField);
        startButton = findViewById(R.id.startButton);
        stopButton = findViewById(R.id.stopButton);
        webView = findViewById(R.id.webView);
        browserView = findViewById(R.id.browserView);
        // The popup starts with an empty placeholder view and wrap-content size.
        popupWindow = new PopupWindow(new View(this), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        browser = AppSettings.browser;
        // Screen width in pixels, stored for other code to read.
        ScreenSize.width = getResources().getDisplayMetrics().widthPixels;
        // An empty colour leaves the system bars alone; otherwise the value must be one
        // Color.parseColor accepts, such as "#RRGGBB", or it throws.
        if (!"".equals(AppSettings.themeColor)) {
            ColorHelper.applyColor(this, Color.parseColor(AppSettings.themeColor));
        }
        urlField.setOnKeyListener(new EnterKeyListener(this));
        progressBar.setOnClickListener(new ClickListener(this, false, 0));
        DownloadHandler downloads = new DownloadHandler(this);
        // Only one of x5Page and systemPage is set, and a non-null x5Page is what marks the X5
        // path everywhere below.
        if (AppSettings.x5Engine) {
            x5Page = new WebViewConfigurator(this, webView, progressBar, this);
            webView.setWebViewClient(new BrowserClient(0, this));
            webView.setDownloadListener(downloads::onDownloadStart);
            webView.setDrawingCacheEnabled(true);
            webView.setVisibility(View.VISIBLE);
        } else {
            systemPage = new BrowserView(this, browserView, progressBar);
            // Replaces the kind-1 client that the BrowserView constructor installed, so the app's
            // own site starts with a kind-0 client.
            browserView.setWebViewClient(new WebClientHandler(0, this));
            browserView.setDownloadListener(downloads);
            browserView.setVisibility(View.VISIBLE);
        }
        loadUrl(AppSettings.site);
        // Pairs with the unregister in onDestroy, so no events reach a destroyed screen.
        MessageBus.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        MessageBus.getInstance().unregister(this);
        super.onDestroy();
    }

    /** Loads an address in the view that the screen shows. */
    public void loadUrl(String url) {
        // Picks the view by engine, because only the view that was made visible is configured.
        if (x5Page != null) {
            webView.loadUrl(url);
        } else {
            browserView.loadUrl(url);
        }
    }

    /** Shows a page that is not the app's site: its client follows the page's own links. */
    public void open(String url) {
        if (x5Page != null) {
            // The client is swapped to kind 1 before loading, so the new client already handles
            // the first navigation of the opened page.
            webView.setWebViewClient(new BrowserClient(1, x5Page));
        } else {
            browserView.setWebViewClient(new WebClientHandler(1, systemPage));
        }
        loadUrl(url);
    }

    /** A scanned code's text is opened as a page. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResultEvent(ResultEvent event) {
        open(event.resultText);
    }

    public void onPageLoaded() {
        progressBar.setProgress(100);
    }

    /** Ends the loading state: the loading bar goes. */
    public void finishLoading() {
        // Drops any pending message 0, so a delayed finish does not run again after the bar is
        // already gone.
        handler.removeMessages(0);
        progressBar.setVisibility(View.GONE);
    }

    public void updateTitle(String title) {
        setTitle(title);
    }

    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        // The result comes back in onActivityResult under FILE_CHOOSER; fileCallback must be set
        // before this call for the pick to be delivered.
        startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER && fileCallback != null) {
            // Cancel, a failed pick or a result without data gives null; a pick gives a
            // one-element array.
            Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
            fileCallback.onReceiveValue(uri != null ? new Uri[]{uri} : null);
            // Cleared so each callback is answered once and a later unrelated result cannot reach
            // it.
            fileCallback = null;
        }
    }

    /** Files can be saved while the shared storage is mounted. */
    public boolean canDownload() {
        // True only in the MEDIA_MOUNTED state; read-only or removed storage gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Hands the URL to the app named by browser (empty: any app that views it); false when none takes it. */
    public boolean tryOpen(String browser, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // TextUtils.isEmpty also treats null as empty, so both null and "" leave the choice to the
        // system.
        if (!TextUtils.isEmpty(browser)) {
            intent.setPackage(browser);
        }
        return start(this, intent);
    }

    /** A web link: http or https. Other links go to another app. */
    public static boolean isHandledUrl(BrowserActivity activity, String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /** Opens the URL in the app that views it. */
    public static void openExternal(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static boolean start(Context context, Intent intent) {
        try {
            // NEW_TASK is needed because openExternal may pass a non-activity Context; false means
            // no app can take the intent.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
