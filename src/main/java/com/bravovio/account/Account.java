package com.bravovio.account;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * One QX account as the apps on this device have stored it. Each app that holds it adds its
 * token, its name and its icon.
 */
public class Account {
    public String accountId;
    public String nickname;
    public String imageUrl;
    public final List<String> tokens = new ArrayList<>();
    public final List<String> appNames = new ArrayList<>();
    public final List<Drawable> icons = new ArrayList<>();
}
