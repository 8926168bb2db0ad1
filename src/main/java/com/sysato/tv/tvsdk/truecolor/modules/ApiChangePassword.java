/*
 * Answer of the change-password call: a status and a server message.
 */
package com.sysato.tv.tvsdk.truecolor.modules;

public class ApiChangePassword {
    public String status;
    public String message;
}
