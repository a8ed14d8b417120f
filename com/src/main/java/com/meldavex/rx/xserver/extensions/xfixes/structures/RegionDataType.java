/*
 * Resource type registered under the name RDT_REGION. Its delete callback does nothing when a
 * region resource is freed.
 */
package com.meldavex.rx.xserver.extensions.xfixes.structures;

import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceDataType;
import com.meldavex.rx.xserver.dix.structures.XID;

public class RegionDataType extends ResourceDataType {
    public RegionDataType() {
        super("RDT_REGION");
    }

    public void delete(Resource resource, XID resourceXID) {
    }
}
