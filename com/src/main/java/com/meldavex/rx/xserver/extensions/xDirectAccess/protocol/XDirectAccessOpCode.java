/*
 * Request kinds of XDirectAccess, with NoRequest declared ahead of QueryVersion.
 */
package com.meldavex.rx.xserver.extensions.xDirectAccess.protocol;

public enum XDirectAccessOpCode
{
	NoRequest,
	QueryVersion,
}
