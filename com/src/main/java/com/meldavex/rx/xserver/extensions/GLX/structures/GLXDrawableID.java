/*
 * Gives GLX drawable identifiers an XID type labelled "GLX DRW".
 */
package com.meldavex.rx.xserver.extensions.GLX.structures;

import com.meldavex.rx.xserver.dix.structures.XID;

import org.jetbrains.annotations.NotNull;

public class GLXDrawableID extends XID
{
	public GLXDrawableID (int id) { super (id); }

	@NotNull
	public String toStringName () { return "GLX DRW"; }
}
