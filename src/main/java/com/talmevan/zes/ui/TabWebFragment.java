/*
 * Shows one portal page in a JavaScript-enabled WebView built in onCreateView from the URL set by
 * setPageInfo, so setPageInfo must be called first. Fullscreen video and exit requests go to the
 * host activity, which the casts require to be MainActivityT. onShow makes this fragment the
 * activity's back handler and resumes the WebView; onHide pauses it, and both need the view built.
 */
package com.talmevan.zes.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talmevan.zes.beans.PageInfo;
import com.talmevan.zes.interfaces.WebviewBackI;

public class TabWebFragment extends Fragment implements WebviewBackI {
    private PageInfo pageInfo;
    private WebView webView;

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient set, links open inside this WebView and are not handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                ((MainActivityT) getActivity()).showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                ((MainActivityT) getActivity()).hideCustomView();
            }
        });
        webView.loadUrl(pageInfo.getUrl());
        return webView;
    }

    @Override
    public boolean onBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            ((MainActivityT) getActivity()).exit();
        }
        // Always true: the press is consumed, whether by page history or by the activity's exit
        // handling.
        return true;
    }

    public void onShow() {
        ((MainActivityT) getActivity()).setWebviewBack(this);
        webView.onResume();
    }

    public void onHide() {
        webView.onPause();
    }
}
