/*
 * Empty interface: implementing it only tags a type and adds no members.
 */
package com.sysato.download.services;

public abstract interface DownloadMarker {
}
