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
    public void onOpenUrl(String arg3) {
        // A detail link finishes this activity before the link is opened. The ad player is stopped
        // for every link, so adPlayer must be non-null here.
        if(LinkParser.parseString(arg3) instanceof DetailLink) {
            this.activity.finish();
        }

        this.activity.adPlayer.stop();
        ActionRouter.route(AppContext.getContext(), arg3, null);
    }

    @Override
    public void onAdShown(int arg3) {

    }

    @Override
    public void onAdClosed(int arg1) {
    }

    @Override
    public void onAdReceived(int arg1) {
    }

    @Override
    public void onAdFailed(int arg1, int errorCode) {
    }

}
