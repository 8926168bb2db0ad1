/*
 * Player screen whose presenter is a QxPlayerPresenter bound to this activity; everything else
 * comes from AbstractPlayerActivity.
 */
package com.sysato.tv.player.qx;

import com.sysato.tv.player.base.AbstractPlayerActivity;
import com.sysato.tv.player.base.PlaybackPresenter;

public class QxPlayerActivity extends AbstractPlayerActivity<PlaybackPresenter> {

    @Override
    protected PlaybackPresenter createPresenter() {
        return new QxPlayerPresenter(this);
    }
}
