/*
 * Shows one web page in a WebView, taking the URL and toolbar title from the intent extras "url"
 * and "title". JavaScript and pinch zoom are turned on with the on-screen zoom buttons hidden, and
 * the toolbar's navigation button closes the screen.
 */
package quadazo.live.misc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import quadazo.live.R;

public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        // getStringExtra returns null for a missing extra, so both values may be null.
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        ((TextView) findViewById(R.id.toolbar_text)).setText(title);

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Built-in zoom keeps pinch gestures working, and this call hides the overlay zoom
        // buttons.
        webView.getSettings().setDisplayZoomControls(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(url);

        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener((v) -> finish());
    }

}
