package com.sysato.tv.view;

/**
 * Receives the choice made in a FeedbackView: the chosen option's bit (1, 2, 4 or 8) on submit,
 * or a close request on cancel.
 */
public interface FeedbackListener {
    void onClose();

    void onOptionSelected(int option);
}
