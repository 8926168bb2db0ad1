/*
 * Playback presenter whose only change is the site update step, which picks between a pay-info
 * reload and the base flow. The videoInfo null check runs before episodesCount is read.
 */
package com.sysato.tv.player.qx;

import com.sysato.tv.player.base.PlaybackPresenter;

public class QxPlayerPresenter extends PlaybackPresenter<QxPlayerActivity> {

    public QxPlayerPresenter(QxPlayerActivity activity){
        super(activity);
    }


    /**
     * 非离线、有视频信息且无需付费时重新调度加载，否则走父类流程
     */
    @Override
    protected void updateVideoSite() {
        if(isLocalPlayback || videoInfo == null || videoInfo.episodesCount <= 0 || payRequired){
            super.updateVideoSite();
        } else {
            reloadPayInfo();
        }
    }
}
