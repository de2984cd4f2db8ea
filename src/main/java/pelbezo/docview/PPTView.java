/*
 * Shows slide pages in two stacked WebViews used as a front and back buffer, so a new slide loads
 * in the hidden one while the old one stays on screen. gotoSlide flips the current WebView and
 * loads the URL into it; each page-finished event starts a 500 ms poll of the page's VPPlayCount()
 * until it reports a positive count, which marks navigation done and swaps visibility. gotoAnim
 * then steps the page to an animation index through VPCurrentStatus, VPNext, VPPrev or
 * VPGotoSlide, retrying every 500 ms until navigation is done or a step succeeds, and rechecking
 * after 2 s. initWebView must run before any navigation, and after clearMemory the navigation and
 * animation calls return without effect.
 */
package pelbezo.docview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.iMeetingApp;

public class PPTView extends FrameLayout {
    private Context m_Context = null;
    private WebView m_WebView = null;
    private WebView m_WebView2 = null;
    private boolean m_bWebView2 = false;

    public PPTView(Context context) {
        super(context);
        m_Context = context;
    }

    public PPTView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_Context = context;
    }

    public PPTView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_Context = context;
    }

    private WebView newWebView() {
        WebView webView = new WebView(m_Context);
        // Returning false from shouldOverrideKeyEvent lets the WebView handle keys itself; a
        // finished load in either WebView restarts the play-count poll on the current one.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
                return false;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                pageFinishCheckPost();
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        // With no cache each slide URL is fetched fresh, and file access allows local file URLs to
        // load.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        return webView;
    }

    // Two WebViews are used alternately; bReverse switches to the other one.
    private WebView getWebView(boolean bReverse) {
        if (bReverse) {
            m_bWebView2 ^= true;
        }
        return m_bWebView2 ? m_WebView2: m_WebView;
    }

    /**
     * Creates both WebViews with m_WebView2 visible and current, so the first gotoSlide loads into
     * m_WebView behind it. Layer types are captured before checkDocCompModeChange runs, so its
     * restore branch returns to the real defaults rather than to software mode. Without a context
     * no WebViews exist and navigation calls return early.
     */
    public void initWebView() {
        if (m_Context != null) {
            m_WebView = newWebView();
            m_WebView2 = newWebView();
            addView(m_WebView);
            addView(m_WebView2);
            m_WebView.setVisibility(View.INVISIBLE);
            m_WebView2.setVisibility(View.VISIBLE);
            m_bWebView2 = true;
        }
        m_initLayerType = getLayerType();
        if (m_WebView != null) {
            m_initLayerTypeWeb = m_WebView.getLayerType();
        }
        checkDocCompModeChange();
    }

    /**
     * Nulling the fields after destruction makes later gotoSlide and gotoAnim calls return early.
     */
    public void clearMemory() {
        if (m_WebView != null) {
            destroyWebView(m_WebView);

            m_WebView = null;
        }
        if (m_WebView2 != null) {
            destroyWebView(m_WebView2);
            m_WebView2 = null;
        }
    }

    private void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        // Any exception is printed and swallowed so clearMemory still goes on to the second
        // WebView.
        try {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recorded in initWebView; m_initLayerTypeWeb is read from m_WebView only and applied to both
     * WebViews.
     */
    private int m_initLayerType = 0;
    private int m_initLayerTypeWeb = 0;

    /**
     * Restores the recorded layer types unless the device needs hardware acceleration off or the
     * stored useDocCompMode preference is 1, in which case the container and both WebViews render
     * in software.
     */
    public void checkDocCompModeChange() {
        int nCompMode = iMeetingApp.getInstance().getpreint("useDocCompMode", 0);
        if(!VPUtils.needDisableHardwareAcceleration() && nCompMode != 1) {
            VPLog.logI("B needDisableHardwareAcceleration()=%b useDocCompMode=%d", VPUtils.needDisableHardwareAcceleration(), nCompMode);
            setLayerType(m_initLayerType, null);
            if (m_WebView != null) {
                m_WebView.setLayerType(m_initLayerTypeWeb, null);
            }
            if (m_WebView2 != null) {
                m_WebView2.setLayerType(m_initLayerTypeWeb, null);
            }
        }
        else{
            VPLog.logI("A needDisableHardwareAcceleration()=%b useDocCompMode=%d", VPUtils.needDisableHardwareAcceleration(), nCompMode);
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            if (m_WebView != null) {
                m_WebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            if (m_WebView2 != null) {
                m_WebView2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

        }
    }
    /**
     * Set once the current page reports a positive play count or about:blank is loaded; gotoAnim2
     * waits on it.
     */
    private boolean m_bFinishNavigation = false;
    public boolean isOK() {
        return m_bFinishNavigation;
    }

    private String m_strURL = "";
    /**
     * Static, so shared by every PPTView instance; holds the animation index being driven to and
     * is read again by the delayed recheck.
     */
    public static Integer m_NeedGotoAnim = 0;
    /**
     * A repeated URL is ignored unless bForce. The load goes to the flipped WebView and is shown
     * at once only for about:blank, which has no VPPlayCount and so is marked finished here, or
     * when bForce; otherwise it stays hidden until pageFinishCheckResult. Since && binds before
     * ||, bForce alone is enough.
     */
    public void gotoSlide(String strURL, boolean bForce) {
        if (getWebView(false) == null) {
            return;
        }
        if (m_WebView != null) {
            if (m_strURL != null && m_strURL.equals(strURL) && !bForce) {
                return;
            }
            // Clears the target so an animation index from the previous slide is not reapplied.
            m_NeedGotoAnim = 0;
            m_bFinishNavigation = false;
            m_strURL = strURL;
            getWebView(true).loadUrl(m_strURL);
            if (m_strURL != null && m_strURL.equals("about:blank") || bForce) {
                if (m_strURL != null && m_strURL.equals("about:blank")) {
                    m_bFinishNavigation = true;
                }
                bringWebViewToFront();
            }

            VPLog.log("gotoSlide url=%s", m_strURL);
        }
    }

    /**
     * Shows the current WebView and hides the other, e.g. m_bWebView2 false shows m_WebView.
     */
    private void bringWebViewToFront() {
        VPLog.log("bringWebViewToFront url=%s", m_strURL);
        if (m_WebView != null) {
            m_WebView2.setVisibility(m_bWebView2 ? VISIBLE : INVISIBLE);
            m_WebView.setVisibility(m_bWebView2 ? INVISIBLE : VISIBLE);
        }
    }

    /**
     * evaluateJavascript returns JSON text, so quotes are stripped: "\"2\"" parses to 2 and
     * finishes navigation. A null, empty or "null" result keeps the default 1 and also finishes,
     * while 0 or unparsable text polls again in 500 ms.
     */
    private void pageFinishCheckResult(String value) {
        int nPlayCount = 1;
        if (value != null && !value.isEmpty() && !value.equals("null")) {
            value = value.replace("\"", "");
            nPlayCount = 0;
            try {
                nPlayCount = Integer.valueOf(value);
            }
            catch(Exception e) {

            }
        }
        VPLog.log("pageFinishCheckResult url=%s nPlayCount=%d", m_strURL, nPlayCount);
        if (nPlayCount > 0) {
            m_bFinishNavigation = true;
            bringWebViewToFront();
        } else {
            pageFinishCheckPost();
        }
    }

    /**
     * Created on the constructing thread, so polls and JavaScript calls run on that thread's
     * looper.
     */
    Handler m_pageFinishCheckHandler = new Handler();
    Runnable m_pageFinishCheckRunnable = new Runnable() {
        @Override
        public void run() {
            pageFinishCheck();
        }
    };

    /**
     * Removing first keeps at most one poll pending, so several page-finished events within 500 ms
     * collapse into one check.
     */
    public void pageFinishCheckPost() {
        m_pageFinishCheckHandler.removeCallbacks(m_pageFinishCheckRunnable);
        m_pageFinishCheckHandler.postDelayed(m_pageFinishCheckRunnable, 500);
    }

    private void pageFinishCheck() {
        if (getWebView(false) == null) {
            return;
        }
        getWebView(false).evaluateJavascript("javascript:VPPlayCount()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                pageFinishCheckResult(value);
            }
        });
    }

    /**
     * Sentinel telling gotoAnimDelayPost to post the 2 s recheck instead of a retry; a real
     * animation index of -9999 would be taken for the recheck.
     */
    private static int PPT_CHECK_ANIM = -9999;

    Handler m_gotoAnimHandler = new Handler();
    Runnable m_gotoAnimRunnable = null;
    /**
     * Cancels both the pending recheck and any pending retry before posting, so only one is queued
     * at a time. PPT_CHECK_ANIM posts the recheck after 2000 ms; any other value retries
     * gotoAnim(nAnim) after 500 ms. Nothing is scheduled while no URL is set.
     */
    private void gotoAnimDelayPost(int nAnim) {
        if (m_strURL == null || m_strURL.isEmpty()) {
            return;
        }
        m_gotoAnimHandler.removeCallbacks(m_gotoAnimCheckDelayRunnable);
        if (m_gotoAnimRunnable != null) {
            m_gotoAnimHandler.removeCallbacks(m_gotoAnimRunnable);
            m_gotoAnimRunnable = null;
        }
        if (nAnim == PPT_CHECK_ANIM) {
            m_gotoAnimHandler.postDelayed(m_gotoAnimCheckDelayRunnable, 2000);
        } else {
            m_gotoAnimRunnable = new Runnable() {
                @Override
                public void run() {
                    // Clears its own field first so the gotoAnim call can queue a fresh retry.
                    m_gotoAnimRunnable = null;
                    gotoAnim(nAnim);
                }
            };
            m_gotoAnimHandler.postDelayed(m_gotoAnimRunnable, 500);
        }
    }

    /**
     * about:blank has no animations, so requests for it are dropped; requests through here ask for
     * the follow-up recheck.
     */
    public void gotoAnim(int nAnim) {
        if (m_strURL != null && m_strURL.equals("about:blank")) {
            return;
        }
        gotoAnim2(nAnim, true);
    }

    private void gotoAnim2(int nAnim, boolean bNeedCheck) {
        if (getWebView(false) == null) {
            return;
        }
        // Before navigation finishes the request is retried every 500 ms rather than dropped.
        if (m_bFinishNavigation) {
            VPLog.log("gotoAnim2 url=%s anim=%d checkDelay=%b", m_strURL, nAnim, bNeedCheck);

            m_NeedGotoAnim = nAnim;
            // The second comma-separated field of VPCurrentStatus is the current animation index;
            // a null result or fewer than two fields ends the attempt with no retry.
            getWebView(false).evaluateJavascript("javascript:VPCurrentStatus()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (value == null || value.isEmpty() || value.equals("null")) {
                        return;
                    }
                    value = value.replace("\"", "");
                    String[] values = value.split(",");
                    if (values.length < 2) {
                        return;
                    }
                    int nAnimCurrent = 0;
                    try {
                        nAnimCurrent = Integer.valueOf(values[1]);
                    }
                    catch(Exception e) {

                    }
                    // Already at the target: only a pass with bNeedCheck schedules the 2 s
                    // recheck, so the recheck does not reschedule itself.
                    if (nAnimCurrent == m_NeedGotoAnim) {
                        if (bNeedCheck) {
                            gotoAnimDelayPost(PPT_CHECK_ANIM);
                        }
                        return;
                    }
                    // Example: current 3, target 4 sends VPNext(), target 2 sends VPPrev(), target
                    // 7 sends VPGotoSlide(1,7). m_NeedGotoAnim is read inside the callback, so a
                    // newer request's target is used.
                    String strCmd = "javascript:VPGotoSlide(1,"+m_NeedGotoAnim.toString()+")";
                    if (m_NeedGotoAnim == nAnimCurrent + 1) {
                        strCmd = "javascript:VPNext()";
                    } else if (m_NeedGotoAnim == nAnimCurrent - 1) {
                        strCmd = "javascript:VPPrev()";
                    }
                    getWebView(false).evaluateJavascript(strCmd, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value2) {
                            if (value2 == null || value2.isEmpty() || value2.equals("null")) {
                                return;
                            }
                            value2 = value2.replace("\"", "");
                            int nSuccess = 0;
                            try {
                                nSuccess = Integer.valueOf(value2);
                            }
                            catch(Exception e) {

                            }
                            // A zero or unparsable result retries nAnim after 500 ms; a null
                            // result above ends without retry.
                            if (nSuccess != 0) {
                                if (bNeedCheck) {
                                    gotoAnimDelayPost(PPT_CHECK_ANIM);
                                }
                            }
                            else {
                                gotoAnimDelayPost(nAnim);
                            }
                        }
                    });

                }
            });
        } else {
            gotoAnimDelayPost(nAnim);
        }
    }

    /**
     * Re-reads the status after 2 s with bNeedCheck false, so a match ends the cycle and a
     * mismatch is corrected again.
     */
    Runnable m_gotoAnimCheckDelayRunnable = new Runnable() {
        @Override
        public void run() {
            gotoAnim2(m_NeedGotoAnim, false);
        }
    };

}
