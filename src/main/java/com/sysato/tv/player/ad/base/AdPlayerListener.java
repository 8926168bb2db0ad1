/*
 * Handles ad events for an AdPlayerActivity, and acts only when an ad opens a URL. A URL that
 * parses to a DetailLink first finishes the activity; then the activity's adPlayer is stopped and
 * the URL is routed. All other ad events are ignored.
 */
package com.sysato.tv.player.ad.base;

import com.sysato.tv.link.DetailLink;
import com.sysato.tv.link.LinkParser;
import com.sysato.tv.util.ActionRouter;
import com.bravovio.AppContext;
import com.bravovio.ad.AdListener2;

class AdPlayerListener implements AdListener2 {
    final AdPlayerActivity activity;

    AdPlayerListener(AdPlayerActivity a) {
        activity = a;
    }

    @Override
    public void onOpenUrl(String url) {
        if(LinkParser.parseString(url) instanceof DetailLink) {
            this.activity.finish();
        }

        // adPlayer is used without a null check, so it must be set whenever this listener can
        // fire.
        this.activity.adPlayer.stop();
        ActionRouter.route(AppContext.getContext(), url, null);
    }

    @Override
    public void onAdShown(int vendor) {

    }

    @Override
    public void onAdClosed(int vendor) {
    }

    @Override
    public void onAdReceived(int vendor) {
    }

    @Override
    public void onAdFailed(int vendor, int errorCode) {
    }

}
