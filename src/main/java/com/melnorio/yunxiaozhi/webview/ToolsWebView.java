package com.melnorio.yunxiaozhi.webview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnorio.yunxiaozhi.BaseActivity;
import com.melnorio.yunxiaozhi.R;

/**
 * Shows the web page of the intent's data URI under a toolbar titled by the extra "tools_title".
 * With the extras "post_name" and "post" the page is posted "name=value" instead of loaded.
 */
public class ToolsWebView extends BaseActivity {
    public static final String TAG_TOOLS = "tools_title";
    public static final String TAG_POST = "post";
    public static final String TAG_POST_NAME = "post_name";

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools_web_view);
        Intent intent = getIntent();
        Toolbar mToolbar = findViewById(R.id.my_toolbar);
        mToolbar.setTitle(intent.getStringExtra(TAG_TOOLS));
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        webView = findViewById(R.id.tools_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this WebView rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        String url = intent.getDataString();
        String postName = intent.getStringExtra(TAG_POST_NAME);
        String post = intent.getStringExtra(TAG_POST);
        if (postName != null && post != null) {
            webView.postUrl(url, (postName + "=" + post).getBytes());
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
