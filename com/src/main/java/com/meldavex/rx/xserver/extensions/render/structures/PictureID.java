/*
 * An XID subclass for pictures, whose toStringName returns the fixed label PICTURE.
 */
package com.meldavex.rx.xserver.extensions.render.structures;

import com.meldavex.rx.xserver.dix.structures.XID;

import org.jetbrains.annotations.NotNull;

public class PictureID extends XID {
	public PictureID(int i) {
		super(i);
	}

	@NotNull
	@Override
	protected String toStringName() {
		return "PICTURE";
	}
}
