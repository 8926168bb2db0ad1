package com.sysato.tv.activity.base;

/**
 * Presenter side of a screen's MVP contract: start() binds the presenter to its model.
 */
public interface BasePresenter {
    void start();
}
