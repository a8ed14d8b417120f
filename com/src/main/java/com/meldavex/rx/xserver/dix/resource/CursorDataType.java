/*
 * Resource data type for cursors whose delete hook does no work, so deleting the resource runs no
 * cleanup here.
 */
package com.meldavex.rx.xserver.dix.resource;

import com.meldavex.rx.xserver.dix.structures.XID;

public class CursorDataType extends ResourceDataType {
    public CursorDataType() {
        super("RDT_CURSOR");
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void delete(Resource resource, XID id) {
        // Nothing to do here
    }
}
