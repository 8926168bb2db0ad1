package com.sysato.tv.activity.base;

/**
 * View side of a screen's MVP contract: the presenter hands itself to its view when it is built.
 */
public interface BaseView<P> {
    void setPresenter(P presenter);
}
