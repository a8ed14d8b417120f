/*
 * Resource type RDT_PICTURE, whose delete hook casts the resource value to IPicture and calls its
 * delete method.
 */
package com.meldavex.rx.xserver.extensions.render.structures;

import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceDataType;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.extensions.render.structures.picture.IPicture;

import org.jetbrains.annotations.NotNull;

public class PictureResourceDataType extends ResourceDataType {
	public PictureResourceDataType() { super("RDT_PICTURE"); }

	@Override
	public void delete(@NotNull Resource resource, XID id) {
		// Any value that is not an IPicture throws ClassCastException here, before delete is
		// reached.
		IPicture picture = (IPicture)resource.getValue();
		picture.delete();
	}
}
