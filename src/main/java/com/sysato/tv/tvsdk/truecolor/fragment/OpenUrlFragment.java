/*
 * Shows the page of an action URL in a WebView with JavaScript on. The URL and a listener id come
 * from the fragment arguments. A load error is sent to the MessageListener found under that id,
 * and the id is unregistered when the view is destroyed.
 */
package com.sysato.tv.tvsdk.truecolor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sysato.tv.tvsdk.truecolor.listener.MessageListener;

/**
 * Shows the page of an SDK action URL ("do_action_url") for the logged-in user. A page that fails
 * to load is reported to the MessageListener registered under listener_id.
 */
public class OpenUrlFragment extends BaseDialogFragment {
    /**
     * Kept from onAttach because onCreateView uses it both as the WebView's context and to finish
     * the host when there are no arguments.
     */
    private Activity activity;
    private int listenerId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Without arguments there is no URL to load, so the host activity is finished and no view
        // is returned.
        if (bundle == null) {
            activity.finish();
            return null;
        }
        // -1 when the arguments carry no listener id.
        listenerId = bundle.getInt("listener_id", -1);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The listener is looked up when the error happens, not when the view is created.
                MessageListener listener = (MessageListener) getItem(listenerId);
                if (listener != null) {
                    listener.onMessage(description);
                }
            }
        });
        webView.loadUrl(bundle.getString("do_action_url"));
        return webView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the lookup in onReceivedError, so the registration lasts only as long as the
        // view.
        unregister(listenerId);
        super.onDestroyView();
    }
}
