/*
 * Resource type for barriers. Deleting the resource casts its value to Barrier and removes it from
 * its screen's barrier list, so constrainPoint no longer considers it.
 */
package com.meldavex.rx.xserver.extensions.xfixes.structures;

import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceDataType;
import com.meldavex.rx.xserver.dix.structures.XID;

public class BarrierDataType extends ResourceDataType {
    public BarrierDataType() {
        super("RT_BARRIER");
    }

    public void delete(Resource resource, XID resourceXID) {
        Barrier barrier = (Barrier)resource.getValue();
        barrier.getScreen().getScreenBarriers().removeBarrier(barrier);
    }
}
