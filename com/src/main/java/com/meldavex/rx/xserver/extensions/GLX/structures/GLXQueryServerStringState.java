/*
 * Names the GLX server strings a query can ask for, with an invalid marker first.
 */
package com.meldavex.rx.xserver.extensions.GLX.structures;

public enum GLXQueryServerStringState
{
	GLX_INVALID,
	GLX_VENDOR,
	GLX_VERSION,
	GLX_EXTENSIONS
}
