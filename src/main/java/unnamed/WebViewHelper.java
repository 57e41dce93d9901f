package unnamed;

import android.webkit.WebView;

/** Loads a notice's HTML into a WebView. */
public final class WebViewHelper {
  public static void loadHtml(WebView webView, String html) {
    webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
  }
}
