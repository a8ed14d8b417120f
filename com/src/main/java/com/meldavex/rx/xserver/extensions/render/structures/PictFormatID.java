/*
 * An XID subclass for picture formats, whose toStringName returns the fixed label PICTFORMAT.
 */
package com.meldavex.rx.xserver.extensions.render.structures;

import com.meldavex.rx.xserver.dix.structures.XID;

import org.jetbrains.annotations.NotNull;

public class PictFormatID extends XID {
	public PictFormatID(int i) {
		super(i);
	}

	@NotNull
	@Override
	public String toStringName() {
		return "PICTFORMAT";
	}
}
