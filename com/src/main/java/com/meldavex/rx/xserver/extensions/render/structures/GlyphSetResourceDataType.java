/*
 * Registers the resource type label RDT_GLYPHSET. Its delete hook does nothing, so removing a
 * glyph set resource releases no further state.
 */
package com.meldavex.rx.xserver.extensions.render.structures;

import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceDataType;
import com.meldavex.rx.xserver.dix.structures.XID;

public class GlyphSetResourceDataType extends ResourceDataType {
	public GlyphSetResourceDataType() { super("RDT_GLYPHSET"); }

	@Override
	public void delete(Resource resource, XID id) {
		// Nothing to release for a glyph set
	}
}
