/*
 * Resource data type for framebuffer configs whose delete hook does no work, so deleting the
 * resource runs no cleanup here.
 */
package com.meldavex.rx.xserver.dix.resource;

import com.meldavex.rx.xserver.dix.structures.XID;

public class FBConfigDataType extends ResourceDataType {
    public FBConfigDataType() {
        super("RDT_FBCONFIG");
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void delete(Resource resource, XID id) {
        // Nothing to do
    }
}
