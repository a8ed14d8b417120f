/*
 * Resource data type for damage objects: deleting the resource makes the stored Damage stop
 * listening to its drawable.
 */
package com.meldavex.rx.xserver.extensions.damage.structures;

import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceDataType;
import com.meldavex.rx.xserver.dix.structures.XID;

import org.jetbrains.annotations.NotNull;

public class DamageResourceDataType extends ResourceDataType {
    public DamageResourceDataType() {
        super("RDT_DAMAGE");
    }

    @Override
    public void delete(@NotNull Resource resource, XID xid) {
        // The resource's value must be a Damage, or the cast fails.
        Damage damage = (Damage)resource.getValue();
        damage.deregisterDrawable();
    }
}
