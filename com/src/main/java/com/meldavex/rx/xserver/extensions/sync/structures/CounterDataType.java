/*
 * Resource data type named RDT_COUNTER. On deletion, the stored value is cast to Counter and
 * destroyed, which marks it destroyed, notifies each registered trigger and empties its trigger
 * list.
 */
package com.meldavex.rx.xserver.extensions.sync.structures;

import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceDataType;
import com.meldavex.rx.xserver.dix.structures.XID;

import org.jetbrains.annotations.NotNull;

public class CounterDataType extends ResourceDataType {
    public CounterDataType() {
        super("RDT_COUNTER");
    }

    @Override
    public void delete(@NotNull Resource resource, XID xid) {
        @SuppressWarnings("CastToConcreteClass") Counter counter = (Counter) resource.getValue();
        counter.destroy();
    }
}
