/*
 * Holds one decoded XInput device record: ids, use, attachment, an enabled flag, a name sized by
 * the @STRING8 expression on nameLength, and an array of RawXI_DEVICE_CLASS entries counted by
 * nClasses. debugString prints the scalar fields and then walks the array, letting each entry
 * print itself. equals and hashCode fold in the array contents element by element.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XI2DeviceUse;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawXI_DEVICE_INFO implements Serializable {
    @CARD16
    public final int id;
    @ENUM(value = XI2DeviceUse.class, rawType = WireTypeEnum.CARD16)
    public final int use;
    @CARD16
    public final int attachmentId;
    @CARD16
    public final int nClasses;
    @CARD16
    public final int nameLength;
    @ENUM(XBoolean.class)
    public final int enabled;
    /**
     * Static, so it belongs to no instance and plays no part in equals or hashCode. Only its
     * annotation sits at this point among the fields.
     */
    @PAD8
    private static final int pad1=0;
    @STRING8("that.nameLength")
    @NotNull
    public final String name;
    @OBJECT_ARRAY(value = "that.nClasses")
    public final RawXI_DEVICE_CLASS[] deviceClasses;

    /**
     * Counts are stored as given, with no check against name or deviceClasses. Callers must keep
     * nameLength and nClasses consistent with them.
     */
    public RawXI_DEVICE_INFO(int id, int use, int attachmentId, int nClasses, int nameLength, int enabled, @NotNull String name, @NotNull RawXI_DEVICE_CLASS[] deviceClasses) {
        this.id = id;
        this.use = use;
        this.attachmentId = attachmentId;
        this.enabled = enabled;
        this.nClasses = nClasses;
        this.nameLength = nameLength;
        this.name = name;
        this.deviceClasses = deviceClasses;
    }

    /**
     * nClasses and nameLength are not printed; the name and the iterated array already show them.
     */
    public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("device ID", this.id);
        protocolDebugBuilder.enumeration("use", this.use, XI2DeviceUse.class);
        protocolDebugBuilder.decimal("attachment ID", this.attachmentId);
        protocolDebugBuilder.enumeration("device enabled", this.enabled, XBoolean.class);
        protocolDebugBuilder.string("device name", this.name);
        // The callback receives elements as Object, so each is cast back to RawXI_DEVICE_CLASS.
        // Any other element type would throw ClassCastException.
        protocolDebugBuilder.iteration("device classes", this.deviceClasses, new IArrayElementDebug() {
            @Override
            public void debugElement(int i, Object o) {
                RawXI_DEVICE_CLASS rawDeviceClass = (RawXI_DEVICE_CLASS) o;
                rawDeviceClass.debugString(protocolDebugBuilder);
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawXI_DEVICE_INFO that = (RawXI_DEVICE_INFO) o;

        if (attachmentId != that.attachmentId) return false;
        if (enabled != that.enabled) return false;
        if (id != that.id) return false;
        if (nClasses != that.nClasses) return false;
        if (nameLength != that.nameLength) return false;
        if (use != that.use) return false;
        // name is non-null by contract, so it is compared directly. Arrays.equals then compares
        // class entries pairwise with their own equals and treats two null arrays as equal.
        if (!name.equals(that.name)) return false;
        if (!Arrays.equals(deviceClasses, that.deviceClasses)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + use;
        result = 31 * result + attachmentId;
        result = 31 * result + nClasses;
        result = 31 * result + nameLength;
        result = 31 * result + enabled;
        result = 31 * result + name.hashCode();
        result = 31 * result + Arrays.hashCode(deviceClasses);
        return result;
    }

}
