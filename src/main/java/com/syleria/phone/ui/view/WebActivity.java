/*
 * Shows a page in a WebView, loaded either from a bundled asset or from a URL passed as intent
 * extras. onCreate applies a default screen config, initData reads the path, title and URL extras,
 * and initContent either toasts when both sources are empty or finds the WebView, sets the title
 * and loads the page.
 */
package com.syleria.phone.ui.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.syleria.phone.R;
import com.syleria.phone.core.ActivityWrapper;
import com.syleria.phone.model.ActivityConfig;
import com.syleria.phone.utility.AppUtils;

public class WebActivity extends ActivityWrapper {
    /**
     * 控件
     */
    private WebView webView;

    /**
     * 数据
     */
    private String assetPath;
    private String title;
    private String url;

    private void initData() {
        Intent intent = getIntent();
        if (intent.hasExtra("WebActivity.EXTRA_PATH")) {
            assetPath = intent.getStringExtra("WebActivity.EXTRA_PATH");
        }
        if (intent.hasExtra("WebActivity.EXTRA_TITLE")) {
            title = intent.getStringExtra("WebActivity.EXTRA_TITLE");
        }
        if (intent.hasExtra("WebActivity.EXTRA_URL")) {
            url = intent.getStringExtra("WebActivity.EXTRA_URL");
        }
    }

    private void initContent() {
        // With neither source the WebView is never looked up or configured; only the toast
        // appears.
        if (TextUtils.isEmpty(assetPath) && TextUtils.isEmpty(url)) {
            AppUtils.showToast("加载路径为空");
        } else {
            initViews();
            loadPage();
        }
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.webview);
        if (!TextUtils.isEmpty(title)) {
            // Runs after applyConfig in onCreate, so a title extra replaces the default configured
            // title.
            setTitleText(title);
        }
    }

    private void loadPage() {
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setSupportZoom(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setBuiltInZoomControls(true);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's own long-press handling
                // does not run.
                return true;
            }
        });
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (!TextUtils.isEmpty(assetPath)) {
            webView.loadUrl(String.format("file:///android_asset/%s", assetPath));
        } else if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        applyConfig(new ActivityConfig().setTitle("用车知识").setBackgroundRes(R.id.webview).setSearchVisible(false)
                .setSettingVisible(true));
        initData();
        initContent();
    }
}
