/*
 * Resource data type for fonts whose delete hook does no work, so deleting the resource runs no
 * cleanup here.
 */
package com.meldavex.rx.xserver.dix.resource;

import com.meldavex.rx.xserver.dix.structures.XID;

public class FontDataType extends ResourceDataType {
    public FontDataType() {
        super("RDT_FONT");
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void delete(Resource resource, XID id) {
        // Nothing to do here
    }
}
