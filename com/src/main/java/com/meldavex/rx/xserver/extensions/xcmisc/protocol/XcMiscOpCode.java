/*
 * Request kinds of XcMisc: version query, XID range and XID list.
 */
package com.meldavex.rx.xserver.extensions.xcmisc.protocol;

public enum XcMiscOpCode
{
	XcMiscGetVersion,
	XcMiscGetXidRange,
	XcMiscGetXidList;
}
