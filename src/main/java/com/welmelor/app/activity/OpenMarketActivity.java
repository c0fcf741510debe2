/*
 * Shows a poster from the launching extras and, on a tap, swaps it for a web view of the campaign
 * page while reporting the click for redPacketId. The extras read in initBundle feed initData,
 * which loads the poster, and the tap handler, which loads url; the close control only finishes
 * the screen.
 */
package com.welmelor.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.brirolor.global.entity.ResultString;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.squareup.picasso.Picasso;
import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.http.OkHttpRequest;

import okhttp3.Call;
import okhttp3.Response;

import timber.log.Timber;

/**
 * The marketing poster shown after a door opens (the "open-door red packet"): a tap counts the
 * click (/api/app/marketing/updateClickCount) and opens the campaign page here; close leaves.
 */
public class OpenMarketActivity extends BaseActivity {

    /**
     * All three stay null when the screen starts without extras.
     */
    private String imageUrl, url, redPacketId;
    private ImageView iv_poster;
    private WebView wv_market;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_market;
    }

    @Override
    protected void initBundle(Bundle extras) {
        if (extras != null) {
            imageUrl = extras.getString("imageUrl");
            url = extras.getString("url");
            redPacketId = extras.getString("redPacketId");
        }
    }

    @Override
    protected void initView() {
        iv_poster = findViewById(R.id.iv_open_market);
        wv_market = findViewById(R.id.wv_open_market);
        // A plain WebViewClient makes link taps load inside this web view instead of being handed
        // to another app.
        wv_market.getSettings().setJavaScriptEnabled(true);
        wv_market.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        if (!TextUtils.isEmpty(imageUrl)) {
            // An empty or null imageUrl skips the load, leaving the poster view with whatever its
            // layout holds.
            Picasso.with(this).load(imageUrl).into(iv_poster);
        }
    }

    @Override
    protected void onXmlClick(View view) {
        switch (view.getId()) {
            case R.id.iv_open_market:
                // The count is sent without waiting: its answer is only logged, and the page below
                // opens at once whatever the server says.
                OkHttpRequest.updateClickCount(redPacketId, new JsonCallback<ResultString>() {
                    @Override
                    public void onSuccess(ResultString result, Call call, Response response) {
                        Timber.d("updateClickCount: " + result.getResultCode());
                    }
                });
                // The poster is hidden so the web view takes its place; once it is gone it can no
                // longer be tapped.
                iv_poster.setVisibility(View.GONE);
                wv_market.setVisibility(View.VISIBLE);
                wv_market.loadUrl(url);
                break;
            case R.id.iv_open_market_close:
                finish();
                break;
        }
    }
}
