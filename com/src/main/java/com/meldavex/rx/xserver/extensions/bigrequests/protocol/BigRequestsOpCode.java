/*
 * Enumerates the big-requests extension's request kinds; BigRequestEnable is the only one.
 */
package com.meldavex.rx.xserver.extensions.bigrequests.protocol;

public enum BigRequestsOpCode {
	BigRequestEnable
}
