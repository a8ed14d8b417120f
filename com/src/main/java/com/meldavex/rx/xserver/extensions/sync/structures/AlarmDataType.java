/*
 * Resource data type named RDT_ALARM. When a resource of this type is deleted, its stored value is
 * cast to Alarm and destroyed, which sends the final notify events and releases the trigger.
 */
package com.meldavex.rx.xserver.extensions.sync.structures;

import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceDataType;
import com.meldavex.rx.xserver.dix.structures.XID;

import org.jetbrains.annotations.NotNull;

public class AlarmDataType extends ResourceDataType {
    public AlarmDataType() {
        super("RDT_ALARM");
    }

    @Override
    public void delete(@NotNull Resource resource, XID xid) {
        @SuppressWarnings("CastToConcreteClass") Alarm alarm = (Alarm) resource.getValue();
        alarm.destroy();
    }
}
