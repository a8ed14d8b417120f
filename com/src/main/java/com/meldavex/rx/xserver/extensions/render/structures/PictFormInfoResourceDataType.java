/*
 * Resource type RDT_PICTFORMINFO, whose delete hook passes removal on to the picture format object
 * held as the resource's value.
 */
package com.meldavex.rx.xserver.extensions.render.structures;

import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceDataType;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;

import org.jetbrains.annotations.NotNull;

public class PictFormInfoResourceDataType extends ResourceDataType {
	public PictFormInfoResourceDataType() { super("RDT_PICTFORMINFO"); }

	@Override
	public void delete(@NotNull Resource resource, XID id) {
		// The cast expects the resource value to be an IPictFormInfo; any other value throws
		// ClassCastException before delete is reached.
		IPictFormInfo info = (IPictFormInfo) resource.getValue();
		info.delete();
	}
}
