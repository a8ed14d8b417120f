package com.meldavex.rx.xserver.extensions.xresource.protocol;

/* The XResource extension request op codes */

public enum XResourceOpCode
{
	/**
	 * QueryVersion is the only request op code defined for XResource.
	 */
	XResourceQueryVersion;
}
