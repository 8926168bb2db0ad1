package com.sysato.tv.fragment;

/**
 * The screen that started a login, told when the login screen has finished and the profile is
 * being fetched.
 */
public interface FragmentCallback {
    void onLoginFinished();
}
