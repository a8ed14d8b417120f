/*
 * Holds one decoded XInput device-class entry: a class id, a length and a source device id,
 * followed by at most one sub-structure, the one whose @IF expression matches classId. The
 * constructor stores all parts as given. equals and hashCode cover every field, null ones
 * included. debugString prints the header and then hands off to whichever sub-structure the class
 * id selects.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.PARAMS;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.xinput.protocol.CLASSID;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawXI_DEVICE_CLASS implements Serializable {
    @ENUM(value = CLASSID.class, rawType = WireTypeEnum.CARD16)
    public final int classId;
    @CARD16
    public final int length;

    @CARD16
    public final int        sourceId;
    @IF("that.classId == 0")
    @Nullable
    public final RawKEYCLASS keyClass;
    @IF("that.classId == 1")
    @PARAMS("that.length")
    @Nullable
    public final RawBUTTONCLASS buttonClass;
    @IF("that.classId == 2")
    @Nullable
    public final RawVALUATORCLASS valuatorClass;
    @IF("that.classId == 3")
    @Nullable
    public final RawSCROLL_CLASS scrollClass;
    @IF("that.classId == 8")
    @Nullable
    public final RawTOUCH_CLASS touchClass;

    /**
     * Sub-structures are stored without checking that they agree with classId, yet debugString
     * relies on the one matching classId being non-null.
     */
    public RawXI_DEVICE_CLASS(int classId, int length, int sourceId, @Nullable RawKEYCLASS keyClass, @Nullable RawBUTTONCLASS buttonClass, @Nullable RawVALUATORCLASS valuatorClass, @Nullable RawSCROLL_CLASS scrollClass, @Nullable RawTOUCH_CLASS touchClass) {
        this.classId = classId;
        // length and sourceId are stored as returned by RawUtil.isCARD16, while classId is stored
        // directly.
        this.length = RawUtil.isCARD16(length);
        this.sourceId = RawUtil.isCARD16(sourceId);
        this.keyClass = keyClass;
        this.buttonClass = buttonClass;
        this.valuatorClass = valuatorClass;
        this.scrollClass = scrollClass;
        this.touchClass = touchClass;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawXI_DEVICE_CLASS that = (RawXI_DEVICE_CLASS) o;

        if (classId != that.classId) return false;
        if (length != that.length) return false;
        if (sourceId != that.sourceId) return false;
        // A nullable sub-structure matches when both sides are null, or when equals holds on the
        // non-null one. The order of these checks does not change the result.
        if (buttonClass != null ? !buttonClass.equals(that.buttonClass) : that.buttonClass != null) return false;
        if (keyClass != null ? !keyClass.equals(that.keyClass) : that.keyClass != null) return false;
        if (scrollClass != null ? !scrollClass.equals(that.scrollClass) : that.scrollClass != null) return false;
        if (touchClass != null ? !touchClass.equals(that.touchClass) : that.touchClass != null) return false;
        if (valuatorClass != null ? !valuatorClass.equals(that.valuatorClass) : that.valuatorClass != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the usual multiply-by-31 mixing and counts null sub-structures as 0. For classId 1,
        // length 2 and sourceId 3, the first steps give 1, then 31 * 1 + 2 = 33, then 31 * 33 + 3
        // = 1026.
        int result = classId;
        result = 31 * result + length;
        result = 31 * result + sourceId;
        result = 31 * result + (keyClass != null ? keyClass.hashCode() : 0);
        result = 31 * result + (buttonClass != null ? buttonClass.hashCode() : 0);
        result = 31 * result + (valuatorClass != null ? valuatorClass.hashCode() : 0);
        result = 31 * result + (scrollClass != null ? scrollClass.hashCode() : 0);
        result = 31 * result + (touchClass != null ? touchClass.hashCode() : 0);
        return result;
    }

    public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.enumeration("class", classId, CLASSID.class);
        protocolDebugBuilder.decimal("source device ID", sourceId);
        // Only the sub-structure for the current class id is printed. An id outside 0, 1, 2, 3 and
        // 8 prints just the header and the end label.
        switch (classId) {
            case 0:
                // With assertions disabled, a null sub-structure here shows up instead as a
                // NullPointerException on the next line.
                assert keyClass != null;
                keyClass.debugString(protocolDebugBuilder);
                break;
            case 1:
                assert buttonClass != null;
                buttonClass.debugString(protocolDebugBuilder);
                break;
            case 2:
                assert valuatorClass != null;
                valuatorClass.debugString(protocolDebugBuilder);
                break;
            case 3:
                assert scrollClass != null;
                scrollClass.debugString(protocolDebugBuilder);
                break;
            case 8:
                assert touchClass != null;
                touchClass.debugString(protocolDebugBuilder);
                break;
        }
        protocolDebugBuilder.label("--- end device class ---");
    }

}
