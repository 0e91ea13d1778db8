/*
 * Hosts a WebView page: it reads a page config and source URL from arguments or saved state,
 * builds the toolbar and WebView, and loads the page only once a user is logged in. The page talks
 * to native code through two JavaScript interfaces, QFQ (the JsBridge) and QFQ2019 (the JsEvent).
 * Native code answers by injecting "javascript:" URLs for lifecycle, dialog, video-ad, refresh and
 * callback events. Broadcast receivers and notification listeners are registered while the view is
 * created and removed in onDestroyView. File-chooser requests from the page are kept as pending
 * callbacks until onActivityResult answers them.
 */
package com.evtaza.sdk.tool.inner.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.evtaza.sdk.tool.LoginListeners;
import com.evtaza.sdk.tool.UserManager;
import com.evtaza.sdk.tool.activity.base.WebModuleCallback;
import com.evtaza.sdk.tool.activity.dialog.QfqVideoDialog1Activity;
import com.evtaza.sdk.tool.activity.dialog.QfqVideoDialog2Activity;
import com.evtaza.sdk.tool.app.AppStateHolder;
import com.evtaza.sdk.tool.common.NotificationCenter;
import com.evtaza.sdk.tool.common.UiHandler;
import com.evtaza.sdk.tool.common.VideoAdCallbacks;
import com.evtaza.sdk.tool.host.WebPageHost;
import com.evtaza.sdk.tool.inner.BrowserLauncher;
import com.evtaza.sdk.tool.js.JsBridge;
import com.evtaza.sdk.tool.js.JsEvent;
import com.evtaza.sdk.tool.model.QfqPageConfig;
import com.evtaza.sdk.tool.model.QfqUserInfo;
import com.evtaza.sdk.tool.model.deliver.QfqPullVideoDialog2Model;
import com.evtaza.sdk.tool.model.deliver.QfqPullVideoDialogModel;
import com.evtaza.sdk.tool.model.deliver.RunningInfo;
import com.evtaza.sdk.tool.util.NotificationNames;
import com.evtaza.sdk.tool.util.RunningAppChecker;
import com.evtaza.sdk.tool.util.StringUtils;
import com.evtaza.sdk.tool.util.ToastUtils;
import com.evtaza.sdk.tool.util.UrlConstants;
import com.evtaza.sdk.tool.view.QfqBaseWebView;
import com.evtaza.sdk.tool.web.receiver.BroadcastReceivers;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

import vip.qfq.sdk.R;

/**
 * 一个加载网页的页面
 */
@SensorsDataFragmentTitle(title = "QfqWebViewFragment")
public class QfqWebViewFragment extends Fragment implements WebModuleCallback, WebPageHost {

    /**
     * Request code that ties onActivityResult back to the image chooser started by
     * openImageChooserActivity.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * Host activity, captured in onAttach; used for finishing the host, package lookups, toasts
     * and posting to the UI thread.
     */
    private Activity context;
    private JsEvent event;
    private JsBridge jsBridge;
    private QfqBaseWebView webView;
    /**
     * Counts webOnShow calls, so onQfqReady can replay one onShow if the page was shown before it
     * was ready.
     */
    private int onShowCount = 0;
    /**
     * Set once by onQfqReady; until then webOnShow injects nothing.
     */
    private boolean pageReady = false;

    private ImageView backIv;
    private ImageView closeIv;
    private TextView titleTv;
    private ImageView refreshIv;
    private ImageView loadingIv;
    private GifDrawable animationDrawable;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout toolbarRl;
    private UiHandler handler;
    /**
     * Pending callback from the legacy openFileChooser overloads; set while a chooser is open and
     * cleared after it is answered.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser; it takes precedence over uploadMessage in
     * onActivityResult and is cleared after delivery.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private BroadcastReceivers.WxShareResultReceiver wxShareResultReceiver;
    private BroadcastReceivers.DownloadReceiver downloadReceiver;
    private BroadcastReceivers.WallpaperReceiver wallpaperReceiver;
    /**
     * Page config parsed from JSON; null when none was supplied, which makes loadPage use the
     * default URL.
     */
    private QfqPageConfig model;
    // 是否已加载过页面
    private boolean hasLoadPage;
    /**
     * Notification name derived from fromUrl; stays null when fromUrl is empty, so onDestroyView
     * then skips unregistering.
     */
    private String mNotificationName;
    private String fromUrl;

    /**
     * Last RunningInfo passed to checkIsAppRunning, kept so the check can run again when request
     * code 17 returns.
     */
    private RunningInfo runningInfo;

    /**
     * Most recent Referer header seen by shouldInterceptRequest; shouldOverrideUrlLoading forwards
     * it on http navigations.
     */
    private String mReffer;

    public WebView getWebView() {
        return webView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity; any other Context throws ClassCastException here.
        this.context = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so model and fromUrl are ready when the layout and listeners
        // are built.
        initModel(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != model) {
            // Keys match those read in initModel, so a recreated fragment restores the same config
            // and URL.
            outState.putString("ext_webView_pageconfig", new Gson().toJson(model));
        }
        outState.putString("ext_webView_from_url", fromUrl);
    }

    private void initModel(Bundle savedInstanceState) {
        String jsonStr;
        Bundle bundle = getArguments();
        // Saved state wins over arguments; on a fresh creation getArguments must be non-null, or
        // the getString call throws.
        if (null != savedInstanceState) {
            jsonStr = savedInstanceState.getString("ext_webView_pageconfig");
            fromUrl = savedInstanceState.getString("ext_webView_from_url");
        } else {
            jsonStr = bundle.getString("ext_webView_pageconfig");
            fromUrl = bundle.getString("ext_webView_from_url");
        }
        // An empty or missing JSON string leaves model null instead of failing.
        if (!StringUtils.isEmpty(jsonStr)) {
            model = new Gson().fromJson(jsonStr, QfqPageConfig.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bridge objects are created before initLayout because initJsEvent, called from it,
        // registers them on the WebView.
        event = new JsEvent(this);
        jsBridge = new JsBridge(this);
        jsBridge.setCallback(this);
        // The handler must exist before loadUrl, since page-start callbacks reach
        // setLoadingDisplay, which posts to it.
        handler = new UiHandler();
        View contentView = initContentView(inflater);
        initLayout(contentView);
        // Applied after initLayout because it changes the toolbar, refresh icon and swipe layout
        // found there.
        updatePageState(model);
        // On recreation with no tracked top activity, the host activity is finished instead of
        // showing a restored page.
        if (null != savedInstanceState) {
            if (null == AppStateHolder.getInstance().getTopActivity()) {
                context.finish();
            }
        }
        initReceiver();
        registerMessageListener();
        // Last step: the receivers and listeners are in place before any page can load.
        loadUrl();
        return contentView;
    }

    /**
     * 通知网页 onShow
     */
    protected void webOnShow() {
        // The count is raised before the check, so a show that arrives before the page is ready is
        // still recorded for onQfqReady to replay.
        onShowCount += 1;
        if (null != webView && pageReady && onShowCount > 0) {
            webView.loadUrl("javascript:onShow()");
            SensorsDataAutoTrackHelper.loadUrl2(webView,"javascript:onShow()");
        }
    }

    /**
     * 通知网页 onHide
     */
    protected void webOnHide() {
        if (null != webView) {
            webView.loadUrl("javascript:QFQ.onHide()");
            SensorsDataAutoTrackHelper.loadUrl2(webView,"javascript:QFQ.onHide()");
        }
    }

    private View initContentView(LayoutInflater inflater) {
        // Inflated with a null parent; the fragment manager attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.qfq_fragment_broswer, null);
    }

    private void initLayout(View contentView) {

        toolbarRl = contentView.findViewById(R.id.toolbar_rl);
        webView = contentView.findViewById(R.id.tbsWebview);
        backIv = contentView.findViewById(R.id.back_iv);
        closeIv = contentView.findViewById(R.id.close_iv);
        titleTv = contentView.findViewById(R.id.title_tv);
        refreshIv = contentView.findViewById(R.id.refresh_iv);
        loadingIv = contentView.findViewById(R.id.loadingIv);
        swipeRefreshLayout = contentView.findViewById(R.id.swiperefreshlayout);
        // Pull-to-refresh starts disabled; updatePageState turns it on only when the config asks
        // for it.
        webView.setSwipeRefreshLayout(swipeRefreshLayout, false);
        webView.netErrorView = contentView.findViewById(R.id.netErrorView);
        webView.netErrorView.reloadBtn = contentView.findViewById(R.id.reloadPageBtn);

        backIv.setOnClickListener(backBtnAction());
        closeIv.setOnClickListener(closeBtnAction());
        refreshIv.setOnClickListener(rightBtnAction());
        // The error view's reload button reloads the current WebView URL.
        webView.netErrorView.reloadBtn.setOnClickListener(netErrorReloadAction());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL beginning with "http" stays in this WebView, with the last recorded
                // Referer added when there is one; every other scheme is handed to an external
                // app.
                if (url.startsWith("http") || url.startsWith("https")) {
                    HashMap<String, String> extraHeaders = new HashMap<>();
                    if (!TextUtils.isEmpty(mReffer)) {
                        extraHeaders.put("referer", mReffer);
                        view.loadUrl(url, extraHeaders);
                        SensorsDataAutoTrackHelper.loadUrl2(view,url, extraHeaders);
                    } else {
                        view.loadUrl(url, extraHeaders);
                        SensorsDataAutoTrackHelper.loadUrl2(view,url, extraHeaders);
                    }
                    // 返回true表示webview自身处理，false表示给系统默认处理。
                    return true;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // If no activity can handle the scheme, a toast is shown instead of letting
                // startActivity throw.
                if (intent.resolveActivity(context.getPackageManager()) == null) {
                    ToastUtils.show(context, "应用未安装");
                } else {
                    // NEW_TASK starts the external app in its own task instead of stacking it
                    // above this one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Map<String, String> extraHeaders = request.getRequestHeaders();
                // The lookup is case-sensitive, so only a header keyed exactly "Referer" is
                // recorded; the request itself is not changed.
                if (extraHeaders.containsKey("Referer")) {
                    mReffer = extraHeaders.get("Referer");
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the spinner and stops the pull-to-refresh indicator started by the swipe
                // gesture.
                setLoadingDisplay(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setLoadingDisplay(View.VISIBLE);
                // Clears any earlier error view, so a reload that starts again shows the page
                // area.
                webView.netErrorView.setVisibility(View.GONE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The version checks make exactly one of the two onReceivedError overloads show
                // the error view: this one on M and later, the older one below M.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    webView.showNetError(context, error.getErrorCode());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    webView.showNetError(context, errorCode);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every certificate error cancels the load; the page never proceeds past a failed
                // TLS check.
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            // The openFileChooser overloads are not overrides, so no @Override; all three store
            // the legacy callback and open the same image chooser.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback uploadMsgs, String acceptType) {
                uploadMessage = uploadMsgs;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true promises WebView that filePathCallback will be answered, which
                // onActivityResultAboveL always does, with null on cancel.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });
        initJsEvent();
    }

    public void updatePageState(QfqPageConfig currentPage) {
        // A null config leaves the default layout unchanged.
        if (null == currentPage) return;
        try {
            setCusStatusBar();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbarRl.getLayoutParams();
            // Pushes the toolbar below the notch or status bar, using the notch height when
            // BrowserLauncher detects one.
            params.topMargin = BrowserLauncher.isNotchScreen(context) ? BrowserLauncher.getNotchHeight(context) : BrowserLauncher.getStatusBarHeight(context);
            toolbarRl.setLayoutParams(params);
            if (null != currentPage.getRefreshConfig()) {
                if (currentPage.getRefreshConfig().isHasRefresh()) {
                    refreshIv.setVisibility(View.VISIBLE);
                } else {
                    refreshIv.setVisibility(View.GONE);
                }
                // Returns before the pull-to-refresh setup when there is no swipe layout; the
                // refresh icon has already been set.
                if (null == swipeRefreshLayout) return;
                if (currentPage.getRefreshConfig().hasPullToRefresh()) {
                    webView.setSwipeRefreshLayout(swipeRefreshLayout, true);
                    // A pull gesture does not reload natively; it asks the page to refresh through
                    // QFQ.pullToRefreshWeb, and onPageFinished stops the indicator.
                    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // 下拉刷新
                            // 下拉刷新被激活
                            webView.loadUrl("javascript:QFQ.pullToRefreshWeb()");
                            SensorsDataAutoTrackHelper.loadUrl2(webView,"javascript:QFQ.pullToRefreshWeb()");
                        }
                    });
                } else {
                    webView.setSwipeRefreshLayout(swipeRefreshLayout, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updatePageToolbarState() {

    }

    private void initReceiver() {
        // All three receivers are inner classes of one BroadcastReceivers instance bound to this
        // WebView and JsEvent, so they act on this page.
        BroadcastReceivers receivers = new BroadcastReceivers(webView, event);

        downloadReceiver = receivers.new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("qufenqian.sdk.ad:action_download_broad_cast");
        // Local broadcasts only reach receivers inside this app process; each registration is
        // undone in onDestroyView.
        LocalBroadcastManager.getInstance(context).registerReceiver(downloadReceiver, filter);

        wxShareResultReceiver = receivers.new WxShareResultReceiver();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("THIRD_APP_TO_QFQ_SDK_WXSHARE_BROASTRECEIVE");
        LocalBroadcastManager.getInstance(context).registerReceiver(wxShareResultReceiver, filter1);

        wallpaperReceiver = receivers.new WallpaperReceiver();
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("WALLPAPER_OPEN_SUCCESS");
        LocalBroadcastManager.getInstance(context).registerReceiver(wallpaperReceiver, filter2);
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receivers from initReceiver, so they do not outlive the WebView they act
        // on.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(wxShareResultReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(wallpaperReceiver);
        // Removes both listeners added by registerMessageListener under the same derived name.
        if (null != mNotificationName) {
            NotificationCenter.getInstance().unregister(mNotificationName);
            NotificationCenter.getInstance().unregister("NOTIFICATION_QFQ_IN_BACKGROUND" + mNotificationName);
        }
        super.onDestroyView();
    }

    private void registerMessageListener() {
        if (!StringUtils.isEmpty(fromUrl)) {
            // Both listeners hang off the same name derived from fromUrl; the background listener
            // uses a fixed prefix joined to it.
            mNotificationName = NotificationNames.getNotificationName(fromUrl);
            // 注册通知
            NotificationCenter.getInstance().register(mNotificationName, new NotificationCenter.NotificationListener() {
                @Override
                public void onNotify(String type) {
                    // For example, type "ok" and fromUrl "u" give
                    // javascript:QFQ.onDialogButtonClick('ok','u').
                    String script = String.format("javascript:QFQ.onDialogButtonClick('%s','%s')", type, fromUrl);
                    webView.loadUrl(script);
                    SensorsDataAutoTrackHelper.loadUrl2(webView, script);
                }
            });
            NotificationCenter.getInstance().register("NOTIFICATION_QFQ_IN_BACKGROUND" + mNotificationName, new NotificationCenter.NotificationListener() {
                @Override
                public void onNotify(String type) {
                    webView.loadUrl("javascript:QFQ2019.onQFQInBackground()");
                    SensorsDataAutoTrackHelper.loadUrl2(webView, "javascript:QFQ2019.onQFQInBackground()");
                }
            });
        }
    }

    private void loadPage() {
        // Guard so that a login callback and a direct call cannot both load the page; only the
        // first call loads.
        if (hasLoadPage) return;
        // Without a config the default or alternative URL is used; with one, fromUrl is loaded as
        // given.
        if (null == model) { // 如果参数中没有 Activity 的内容，则先加载默认的主页面地，否则加载 Activity 参数指定的内容
            String defaultUrl = getDefaultUrl();
            webView.loadUrl(defaultUrl);
            SensorsDataAutoTrackHelper.loadUrl2(webView,defaultUrl);
        } else {
            webView.loadUrl(fromUrl);
            SensorsDataAutoTrackHelper.loadUrl2(webView,fromUrl);
        }
        hasLoadPage = true;
    }

    private void loadUrl() {
        // Without user info, loading waits for a successful login; a failed login leaves the
        // WebView empty.
        if (null == UserManager.getInstance().getUserInfo()) {
            // userinfo 为空时，开始监听，登陆回调
            UserManager.getInstance().addLoginCallback(new LoginListeners.LoginCallback() {
                @Override
                public void loginSucceed(QfqUserInfo userInfo, String token) {
                    loadPage();
                }

                @Override
                public void loginFailed(String errorMsg) {

                }
            });
        } else {
            loadPage();
        }
    }

    private String getDefaultUrl() {
        String defaultUrl = UrlConstants.DEFAULT_URL;
        // ALT_URL is chosen only when the app config exists and is enabled; otherwise DEFAULT_URL
        // is used.
        if (null != AppStateHolder.getInstance().config && AppStateHolder.getInstance().config.isEnabled()) {
            defaultUrl = UrlConstants.ALT_URL;
        }
        return defaultUrl;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Forwards visibility changes to the analytics helper for page tracking.
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this,isVisibleToUser);
    }

    protected void initJsEvent() {
        // Scripts injected by this class call QFQ.* and QFQ2019.*, so these names must match those
        // calls.
        webView.addJavascriptInterface(jsBridge, "QFQ");
        webView.addJavascriptInterface(event, "QFQ2019");
    }

    protected void setCusStatusBar() {
        if (null != model && null != model.getStatusBarConfig()) {
            // Only configs with a status bar section change it, choosing dark or light status bar
            // content.
            StringUtils.setStatusBar(this.getActivity(), true, null, model.getStatusBarConfig().isDark());
        }
    }

    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // Restricted to openable image content; the single result comes back to onActivityResult
        // under FILE_CHOOSER_RESULT_CODE.
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    public Activity getCurrentActivity() {
        return null;
    }

    @Override
    public Fragment getCurrentFragment() {
        return null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reports show and hide changes to the analytics helper.
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this,hidden);
    }

    // 设置 loading 显示或隐藏
    private void setLoadingDisplay(int flag) {
        try {
            // Visibility is set first and then read back, so the branch follows the requested
            // flag.
            loadingIv.setVisibility(flag);
            if (loadingIv.getVisibility() == View.VISIBLE) {
                if (animationDrawable == null) {
                    // The GIF is decoded once and reused for later page starts.
                    animationDrawable = new GifDrawable(getResources(), R.drawable.qfq_loading);
                }
                loadingIv.setImageDrawable(animationDrawable);
                animationDrawable.start();
                // Each show schedules a hide 5000 ms later, so the spinner goes away even if
                // onPageFinished never fires.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setLoadingDisplay(View.GONE);
                            }
                        });
                    }
                }, 5000);
            } else {
                animationDrawable.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener backBtnAction() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
    }

    private View.OnClickListener closeBtnAction() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the whole host activity, not only this fragment.
                context.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
    }

    private View.OnClickListener rightBtnAction() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spins the refresh icon as feedback while the current URL reloads.
                Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.qfq_360_anim_rotate);
                v.startAnimation(rotateAnimation);
                webView.reload();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
    }

    private View.OnClickListener netErrorReloadAction() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
    }

    @Override
    public Activity getWebViewModuleActivity() {
        return context;
    }

    @Override
    public void rewardVideoCloseCallback() {
        // The video-ad callbacks pass this WebView to VideoAdCallbacks, which reports the event to
        // the page.
        VideoAdCallbacks.onRewardClose(webView);
    }

    @Override
    public void onVideoAdClose() {
        VideoAdCallbacks.onAdClose(webView);
    }

    @Override
    public void onVideoAdError() {
        VideoAdCallbacks.onAdError(webView);
    }

    @Override
    public void pullVideoWithDialog(int dialogType, String extString) {
        // Types 1 and 2 use the same steps with different model and dialog classes; other types do
        // nothing.
        if (dialogType == 1) {
            if (!StringUtils.isEmpty(extString)) {
                try {
                    JSONObject object = new JSONObject(extString);
                    final QfqPullVideoDialogModel dialogModel = new QfqPullVideoDialogModel();
                    // The model is filled from the parsed JSON; malformed JSON or a missing
                    // adConfig throws, and the empty catch then skips both the dialog and the ad.
                    dialogModel.jsonToObject(object);
                    if (!StringUtils.isEmpty(extString)) {
                        Intent intent = new Intent();
                        intent.putExtra("ext_pull_video_dialog_model", dialogModel);
                        intent.setClass(getActivity(), QfqVideoDialog1Activity.class);
                        startActivity(intent);
                    }
                    // The ad starts adConfig.time seconds after the dialog opens; time 3 gives a
                    // 3000 ms delay.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            jsBridge.showVideoAdWithType(dialogModel.adConfig.adType, dialogModel.adConfig.adCode, null);
                        }
                    }, dialogModel.adConfig.time * 1000);
                } catch (Exception e) {
                }
            }
        } else if (dialogType == 2) {
            if (!StringUtils.isEmpty(extString)) {
                try {
                    JSONObject object = new JSONObject(extString);
                    final QfqPullVideoDialog2Model dialogModel = new QfqPullVideoDialog2Model();
                    dialogModel.jsonToObject(object);
                    if (!StringUtils.isEmpty(extString)) {
                        Intent intent = new Intent();
                        intent.putExtra("ext_pull_video_dialog_2_model", dialogModel);
                        intent.setClass(getActivity(), QfqVideoDialog2Activity.class);
                        startActivity(intent);
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            jsBridge.showVideoAdWithType(dialogModel.adConfig.adType, dialogModel.adConfig.adCode, null);
                        }
                    }, dialogModel.adConfig.time * 1000);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onQfqReady() {
        // Only the first ready signal counts; repeats are ignored.
        if (pageReady) {
            return;
        }

        pageReady = true;

        // 页面就绪前已显示过时，补发 onShow
        if (onShowCount > 0) {
            // Posted to the UI thread because WebView.loadUrl must run there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:onShow()");
                    SensorsDataAutoTrackHelper.loadUrl2(webView,"javascript:onShow()");
                }
            });
        }
    }

    @Override
    public void callbackAction(String method, final int status) {
        // Builds a call with the status as a quoted string; method "onPay" and status 1 give
        // javascript:onPay('1').
        final String script = "javascript:" + method + "('" + status + "')";
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = getWebView();
                webView.loadUrl(script);
                SensorsDataAutoTrackHelper.loadUrl2(webView,script);
            }
        });
    }

    @Override
    public void updatePageState(String tag) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // A result with no pending callback is dropped.
            if (uploadMessage == null && uploadMessageAboveL == null) {
                return;
            }
            // A cancelled pick or one with no data becomes a null Uri, which still answers the
            // page's request.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            // The newer callback is answered first; only when it is absent does the legacy
            // callback get the single Uri.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                // Cleared after delivery so the next chooser request starts fresh.
                uploadMessage = null;
            }
        } else if (requestCode == 17) {
            // Request code 17 runs the check again with the RunningInfo stored by the last
            // checkIsAppRunning call.
            checkIsAppRunning(runningInfo);
        }
    }

    public void checkIsAppRunning(RunningInfo runningInfo) {
        // Stored before the check so a later result with request code 17 can run it again.
        this.runningInfo = runningInfo;
        RunningAppChecker.check(runningInfo, this);
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // Multiple picks fill the array from ClipData; three chosen images give an array
                // of three Uris.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When a data string is present it replaces the ClipData array with a single Uri.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // Always answered, with null on cancel or error, and then cleared so the next request
        // starts fresh.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports resume to the analytics helper.
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets the analytics helper see the created view.
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this,view,savedInstanceState);
    }
}
