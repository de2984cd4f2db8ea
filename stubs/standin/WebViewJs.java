// Stand-in for the system WebView's page engine (Chromium, which Robolectric doesn't have): a
// Robolectric shadow of android.webkit.WebView named in src/test/resources/robolectric.properties,
// on top of Robolectric's own ShadowWebView. loadUrl reads a file: page and runs its <script>
// parts with Rhino (no DOM), then tells the WebViewClient the page finished; evaluateJavascript
// runs the script in that page and hands the result to the callback as WebView does (JSON: strings
// quoted, "null" for nothing), both on the main looper.
package standin;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(WebView.class)
public class WebViewJs extends ShadowWebView {
    private static final Pattern SCRIPT = Pattern.compile("<script[^>]*>(.*?)</script>", Pattern.DOTALL);

    @RealObject
    private WebView m_View;
    private Scriptable m_Page;
    private final Handler m_Main = new Handler(Looper.getMainLooper());

    @Implementation
    @Override
    protected void loadUrl(final String url) {
        super.loadUrl(url);
        String html = "";
        try {
            if (url.startsWith("file:")) {
                html = new String(Files.readAllBytes(new File(java.net.URI.create(url).getPath()).toPath()), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            System.out.println("WebViewJs: " + url + ": " + e);
        }
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            m_Page = cx.initStandardObjects();
            for (Matcher m = SCRIPT.matcher(html); m.find(); ) {
                cx.evaluateString(m_Page, m.group(1), url, 1, null);
            }
        } finally {
            Context.exit();
        }
        m_Main.post(new Runnable() {
            public void run() {
                if (getWebViewClient() != null) {
                    getWebViewClient().onPageFinished(m_View, url);
                }
            }
        });
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, final ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        String value = "null";
        if (m_Page != null) {
            Context cx = Context.enter();
            try {
                cx.setOptimizationLevel(-1);
                Object result = cx.evaluateString(m_Page, script.replaceFirst("^javascript:", ""), "eval", 1, null);
                if (result instanceof CharSequence) {
                    value = "\"" + result + "\"";
                } else if (result instanceof Number) {
                    double d = ((Number) result).doubleValue();
                    value = d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
                } else if (result != null && !(result instanceof Undefined)) {
                    value = Context.toString(result);
                }
            } catch (Exception e) {
                System.out.println("WebViewJs: " + script + ": " + e);
            } finally {
                Context.exit();
            }
        }
        final String v = value;
        if (callback != null) {
            m_Main.post(new Runnable() {
                public void run() {
                    callback.onReceiveValue(v);
                }
            });
        }
    }
}
