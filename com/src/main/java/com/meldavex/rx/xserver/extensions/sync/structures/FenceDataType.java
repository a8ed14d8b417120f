/*
 * Resource type tagged RDT_FENCE whose delete hook takes the resource's stored value as a Fence
 * and calls destroy on it when the resource is freed.
 */
package com.meldavex.rx.xserver.extensions.sync.structures;

import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceDataType;
import com.meldavex.rx.xserver.dix.structures.XID;

import org.jetbrains.annotations.NotNull;

public class FenceDataType extends ResourceDataType
{
    public FenceDataType()
    {
        super("RDT_FENCE");
    }

    @Override
    public void delete(@NotNull Resource resource, XID xid)
    {
        Fence fence = (Fence)resource.getValue();
        fence.destroy();
    }
}
