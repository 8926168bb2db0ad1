/*
 * Player screen for this source, built on AbstractPlayerActivity with CibnPlayerController as its
 * presenter. It starts in scale mode 1 and defines two dialogs that cannot be cancelled: 114, for
 * a video URL error, offers only exit, and 118, for a decode error, offers exit or opening the
 * menu. Other dialog ids are left to the base class.
 */
package com.sysato.tv.player.cibn;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sysato.tv.player.base.AbstractPlayerActivity;
import com.sysato.tv.player.base.PlaybackPresenter;
import com.sysato.tvboy.R;

public class CibnPlayerActivity extends AbstractPlayerActivity<CibnPlayerController> {

    @Override
    protected PlaybackPresenter<CibnPlayerActivity> createPresenter() {
        return new CibnPlayerController(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScaleMode(1);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        AlertDialog.Builder builder;
        switch(id) {
            case 114: {
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.cibn_video_url_error);
                // Not cancellable, so the exit button is the only way to close it.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.try_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        ((CibnPlayerController)player).exit();
                    }
                });
                dialog = builder.create();
                break;
            }
            // The controller's decodeErrorRunnable shows this dialog after the retries with a
            // resolved URL are used up.
            case 118: {
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.cibn_decode_error);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.try_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        ((CibnPlayerController)player).exit();
                    }
                });
                builder.setNeutralButton(R.string.try_decode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        // Dismisses the dialog and opens the menu, where the user can change the
                        // playback options.
                        showMenu();
                    }
                });
                dialog = builder.create();
                break;
            }
            default: {
                dialog = super.onCreateDialog(id, args);
            }
        }

        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onAdStateChanged(boolean started) {
        super.onAdStateChanged(started);
    }
}
