/*
 * Shows a full-screen exit confirmation with an optional promotional image and an ad banner,
 * operated entirely by D-pad keys. Constructing the dialog already requests exit-ad data, whose
 * callback stores it and preloads its image. onCreateView builds the view, adds the banner and the
 * clickable image frame, prepares the two button backgrounds and calls showAd. Selection is
 * tracked by hand: the key listener moves a selected state among the image frame, infoButton and
 * exitButton, and Enter clicks whichever view focusedView holds. infoButton finishes the host
 * activity, exitButton dismisses, and the image frame passes its link to the host's ExitCallback.
 */
package com.sysato.tv.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysato.tv.helper.AdExitRequest;
import com.sysato.tv.homepage.LauncherActivity;
import com.sysato.tv.models.api.AdExitAppModel;
import com.sysato.tv.util.ActivityFinisher;
import com.sysato.tv.view.ExitAppView;
import com.sysato.tv.view.item.FocusImageFrame;
import com.sysato.tvboy.R;
import com.bravovio.ad.AdBannerView;
import com.bravovio.ad.AdListener2;
import com.bravovio.image.ImageLoader;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

public class ExitAppDialog extends DialogFragment
{
    private View.OnClickListener adClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The link is forwarded only when both the ad data and the host callback are present;
            // the dialog is dismissed either way.
            if ((exitAppData != null) && (activityCallback != null))
                activityCallback.onAdClick(exitAppData.link);
            dismiss();
        }
    };

    private AdListener2 adListener = new AdListener2()
    {
        @Override
        public void onAdReceived(int adType)
        {
        }

        @Override
        public void onAdFailed(int adType, int errorCode)
        {
            // fall back to the small banner
            if (ExitAppDialog.this.getActivity() != null && errorCode == 1)
            {
                ExitAppDialog.this.adContainer.removeAllViews();
                AdBannerView bannerView = new AdBannerView(ExitAppDialog.this.getActivity());
                bannerView.setBigBanner(false);
                ExitAppDialog.this.adContainer.addView(bannerView);
            }
        }

        @Override
        public void onAdMessage(String message)
        {
        }

        @Override
        public void onAdShown(int adType)
        {
        }

        @Override
        public void onAdClicked(int adType)
        {
        }

        @Override
        public void onAdClosed(int adType)
        {
        }
    };

    private ResponseCallback adLoadCallback = new ResponseCallback()
    {
        @Override
        public void onResponse(ApiResponse response)
        {
            // May answer before or after onCreateView; showAd reads exitAppData only inside
            // onCreateView, so data arriving later is not drawn by an already created view. Any
            // reply that is not an AdExitAppModel clears the data.
            if ((response != null) && (response.data instanceof AdExitAppModel))
            {
                AdExitAppModel model = (AdExitAppModel)response.data;
                exitAppData = model.data;
                if (exitAppData != null)
                    ImageLoader.preload(exitAppData.imageUrl);
            }
            else
            {
                exitAppData = null;
            }
        }
    };

    private LinearLayout contentLayout;
    private FocusImageFrame adItem;
    private ImageView adImage;
    private GradientDrawable focusedBackground;
    private GradientDrawable normalBackground;
    private FrameLayout adContainer;
    private TextView titleView;
    private TextView infoButton;
    private TextView exitButton;
    private AdExitAppModel.ExitAppModelData exitAppData;
    private View.OnClickListener dismissListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ExitAppDialog.this.dismiss();
        }
    };

    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener()
    {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
            // Only key-down events act, but the listener returns true for every key and action,
            // including Back, so the dialog's default key handling never runs.
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                switch (keyCode)
                {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up moves the selection from either button to the image frame; both
                    // backgrounds are reset here because setFocusedView only marks the new view.
                    if ((exitButton.isSelected()) || (infoButton.isSelected()))
                    {
                        exitButton.setBackgroundDrawable(normalBackground);
                        infoButton.setBackgroundDrawable(normalBackground);
                        infoButton.setSelected(false);
                        exitButton.setSelected(false);
                        setFocusedView(adItem);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down from the image frame always lands on exitButton.
                    if (adItem.isSelected())
                    {
                        adItem.setSelected(false);
                        exitButton.setBackgroundDrawable(focusedBackground);
                        infoButton.setBackgroundDrawable(normalBackground);
                        infoButton.setSelected(false);
                        setFocusedView(exitButton);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left and Right only switch between the two buttons; Left on infoButton and
                    // Right on exitButton do nothing.
                    if (exitButton.isSelected())
                    {
                        exitButton.setBackgroundDrawable(normalBackground);
                        infoButton.setBackgroundDrawable(focusedBackground);
                        exitButton.setSelected(false);
                        setFocusedView(infoButton);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (infoButton.isSelected())
                    {
                        exitButton.setBackgroundDrawable(focusedBackground);
                        infoButton.setBackgroundDrawable(normalBackground);
                        infoButton.setSelected(false);
                        setFocusedView(exitButton);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Without ad data showAd selects nothing, so no arrow branch matches,
                    // focusedView stays null and Enter does nothing.
                    if (focusedView != null)
                        focusedView.performClick();
                    break;
                default:
                    break;
                }
            }
            return true;
        }
    };

    private int screenWidth;
    private ExitCallback activityCallback;
    private ExitAppView rootView;
    private View focusedView;
    private View.OnClickListener infoListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ActivityFinisher.finishActivity(ExitAppDialog.this.getActivity());
        }
    };

    public ExitAppDialog()
    {
        // The ad request starts as soon as the fragment object is built, before it is attached or
        // shown.
        AdExitRequest.requestAdExit(this.adLoadCallback);
    }

    private void setFocusedView(View v)
    {
        // Marks the view selected and remembers it for Enter; it does not clear the previous view,
        // so callers deselect that one first.
        this.focusedView = v;
        this.focusedView.setSelected(true);
    }

    private void bindView(ExitAppView exitAppView)
    {
        RecyclerView recyclerView = exitAppView.recommendList;
        this.contentLayout = exitAppView.dialogContainer;
        this.adContainer = exitAppView.adBannerContainer;
        this.titleView = exitAppView.messageTitle;
        this.titleView.setText(getResources().getString(R.string.confirm_exit));
        // infoButton is the layout's confirm button and exitButton its cancel button; the
        // recommendation list is hidden.
        this.infoButton = exitAppView.confirmButton;
        this.exitButton = exitAppView.cancelButton;
        recyclerView.setVisibility(View.GONE);
        this.infoButton.setOnClickListener(this.infoListener);
        this.exitButton.setOnClickListener(this.dismissListener);
    }

    private void showAd()
    {
        // With ad data, the image loads into the frame with a default placeholder, exitButton
        // becomes the starting selection and the frame becomes clickable.
        if (this.exitAppData != null)
        {
            ImageLoader.loadImage(this.exitAppData.imageUrl, this.adImage, R.drawable.default_item_image);
            this.exitButton.setBackgroundDrawable(this.focusedBackground);
            this.infoButton.setBackgroundDrawable(this.normalBackground);
            setFocusedView(this.exitButton);
            this.adItem.setOnClickListener(this.adClickListener);
        }
    }

    public boolean hasAd()
    {
        // Lets the host check whether exit-ad data has arrived.
        return this.exitAppData != null;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host activity must be a LauncherActivity; any other activity makes this cast throw.
        this.activityCallback = ((LauncherActivity)activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(2, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getDialog().requestWindowFeature(1);
        this.rootView = new ExitAppView(getActivity());
        bindView(this.rootView);
        getDialog().setOnKeyListener(this.keyListener);
        this.adItem = new FocusImageFrame(getActivity());
        RelativeLayout.LayoutParams adItemParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.adItem.setLayoutParams(adItemParams);
        this.adImage = this.adItem.imageView;
        AdBannerView bannerView = new AdBannerView(getActivity());
        bannerView.setListener(this.adListener);
        bannerView.setBigBanner(true);
        // The banner and its container are made unfocusable so system focus does not land on them
        // while the key listener moves the selection.
        bannerView.setFocusable(false);
        this.adContainer.setFocusable(false);
        this.adContainer.addView(bannerView);
        this.contentLayout.addView(this.adItem);
        this.screenWidth = getResources().getDisplayMetrics().widthPixels;
        this.focusedBackground = new GradientDrawable();
        this.focusedBackground.setColor(getResources().getColor(R.color.launcher_top_item_bg_color));
        // Scales a 50-pixel radius from a 1920-pixel-wide design; on a 1280-pixel screen 50 * 1280
        // / 1920 gives 33. Multiplying first keeps integer division from truncating to zero.
        this.focusedBackground.setCornerRadius(50 * this.screenWidth / 1920);
        this.focusedBackground.setStroke((int)getResources().getDimension(R.dimen.launcher_top_item_stroke), getResources().getColor(R.color.launcher_top_item_stroke_color));
        this.normalBackground = new GradientDrawable();
        this.normalBackground.setColor(getResources().getColor(R.color.exit_text_normal_color));
        this.normalBackground.setCornerRadius(50 * this.screenWidth / 1920);
        showAd();
        return this.rootView;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Fragment existingFragment = manager.findFragmentByTag(tag);
        // Skips showing when a fragment with the same tag is already added, so calling show twice
        // does not add a second copy.
        if (existingFragment == null || !existingFragment.isAdded())
            super.show(manager, tag);
    }

    public interface ExitCallback
    {
        void onAdClick(String link);
    }

}
