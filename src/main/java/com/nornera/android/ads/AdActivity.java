/*
 * Opens a full-screen WebView for an ad. It shows either a given URL or, for a notification ad, a
 * built HTML page with the ad's icon above an iframe of its content. Each static starter puts its
 * URL or serializable ad into the intent. onCreate looks for the ad first and falls back to the
 * URL.
 */
package com.nornera.android.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornera.android.ads.private_.NotificationAd;

/**
 * Shows the content of an ad in a WebView: a page (the mini browser), or a notification ad's icon
 * above its content page.
 */
public class AdActivity extends Activity
{
    private static final String EXTRA_URL = "com.nornera.android.ads.URL";

    private static final String EXTRA_NOTIFICATION_AD = "com.nornera.android.ads.NOTIFICATION_AD";

    public static void startActivityToShowNotificationAd(Context context, NotificationAd ad)
    {
        start(context, new Intent(context, AdActivity.class).putExtra(EXTRA_NOTIFICATION_AD, ad));
    }

    public static void startActivityToShowAdContentInMiniBrowser(Context context, String url)
    {
        start(context, new Intent(context, AdActivity.class).putExtra(EXTRA_URL, url));
    }

    private static void start(Context context, Intent intent)
    {
        // Starting an activity from a context that is not an activity, such as the application
        // context, requires a new task, or startActivity throws.
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Links open inside the mini browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        NotificationAd ad = (NotificationAd) getIntent().getSerializableExtra(EXTRA_NOTIFICATION_AD);
        if (ad != null)
        {
            // Both URLs are HTML-escaped, so quotes or angle brackets in them cannot break out of
            // the src attribute. String.valueOf turns a missing content URL into the text "null".
            String page = "<html><body><img src=\"" + TextUtils.htmlEncode(ad.getIconUrl()) + "\" width=\"64\" height=\"64\"><br>"
                    + "<iframe src=\"" + TextUtils.htmlEncode(String.valueOf(ad.getContentUrl())) + "\" width=\"100%\" height=\"90%\" frameborder=\"0\"></iframe></body></html>";
            // The page is loaded as a string with no base URL, so only the absolute addresses in
            // it load.
            webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
        }
        else
        {
            // Reached for intents built by startActivityToShowAdContentInMiniBrowser, which carry
            // the URL extra and no ad.
            webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
        }
    }
}
