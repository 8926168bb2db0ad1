/*
 * Hosts a FeedbackView in a dialog, forwards D-pad, confirm and menu keys to it, and receives its
 * callbacks as the FeedbackListener. A chosen option is mapped to a feedback code and submitted
 * with the video's id through TvApi. The dialog then closes at once, and feedbackCallback later
 * reports the outcome in a toast.
 */
package com.sysato.tv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sysato.db.VideoDb.HistoryRecord;
import com.sysato.tv.api.TvApi;
import com.sysato.tv.models.api.FeedbackResult;
import com.sysato.tv.view.FeedbackListener;
import com.sysato.tv.view.FeedbackView;
import com.sysato.tvboy.R;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

public class FeedbackDialog extends Dialog implements FeedbackListener {
     FeedbackView feedbackView;
     private Context context;
    /**
     * Supplies the videoId sent with the feedback.
     */
    private HistoryRecord videoInfo;
     public FeedbackDialog(Context context, HistoryRecord videoInfo) {
         super(context, R.style.dialog);
         this.context = context;
         this.videoInfo = videoInfo;
         feedbackView = new FeedbackView(context);
         feedbackView.setListener(this);
         this.setContentView(feedbackView);
     }

    @Override
    public void onClose() {
         dismiss();
    }

    @Override
    public void onOptionSelected(int option) {
        // Map the view's option flags to the feedback type codes of the API
        switch (option){
            case 1:
             option=1;
             break;
            case 2:
                option=2;
                break;
            case 4:
                option=3;
                break;
            case 8:
                option=100;
                break;
        }
        TvApi.submitFeedback(option, videoInfo.videoId, this.feedbackCallback);
        // Dismisses without waiting for the response. The callback uses the stored context for its
        // toasts.
        dismiss();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handled keys return true to consume the event. Other keys and non-down actions return
        // false.
        if (event.getAction()== KeyEvent.ACTION_DOWN){
            switch (keyCode){
                case KeyEvent.KEYCODE_BACK:
                    dismiss();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    feedbackView.KeyRight();
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    feedbackView.KeyLeft();
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    feedbackView.KeyTop();
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    feedbackView.KeyBottom();
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    feedbackView.onConfirm();
                    break;
                case KeyEvent.KEYCODE_MENU:
                    feedbackView.onMenu();
                    break;
                default:
                    return false;
            }
            return true;
        }
        return false;
    }

    private ResponseCallback feedbackCallback = new ResponseCallback() {
        public void onResponse(ApiResponse response) {
            // Null or non-FeedbackResult responses are ignored with no message. Otherwise only the
            // status "success" shows the success toast, and any other status shows the failure
            // toast.
            if(response!= null && response.data!=null && response.data instanceof FeedbackResult) {
                FeedbackResult entry = (FeedbackResult) response.data;
                if(entry.status.equals("success")){
                    Toast.makeText(context, "反馈成功", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(context, "反馈失败", Toast.LENGTH_SHORT).show();
                }
            }


        }
    };
}
