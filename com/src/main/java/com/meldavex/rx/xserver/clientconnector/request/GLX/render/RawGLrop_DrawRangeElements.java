/*
 * Holds one decoded glDrawRangeElements render command: the draw mode, the index range, the count
 * and index type, a list of array descriptors, a block of vertex data, and the index list. The
 * annotations tie the sizes together: narrays sets the descriptor count, count and type set the
 * size of the index list, and the data block takes whatever length remains. Only one of the three
 * index arrays matches the type value. createRealCmd builds a GLDrawRangeElementsRenderCmd from
 * this object, trace prints the header values, the descriptors and whichever index array is
 * present, and equals and hashCode compare every field by value.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawMultiDrawARRAY_INFO;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLDrawRangeElementsRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_DrawRangeElements extends RawGLRenderCmd {
    /**
     * Static, so it marks padding in the wire layout without taking part in instance state, equals
     * or hashCode.
     */
    @PAD32(2) private static final int pad0 = 0;

    @CARD32             public final int       mode;
    @CARD32             public final int       start;
    @CARD32             public final int       end;
    @INT32              public final int       count;
    @CARD32             public final int       type;

    /**
     * Sets the length of ainfoList through the "that.narrays" expression below.
     */
    @CARD32             public final int       narrays;

    @OBJECT_ARRAY("that.narrays")
    public final RawMultiDrawARRAY_INFO[] ainfoList;

    /**
     * Whatever is left after the fixed part, the descriptors and the index list. For example, with
     * length 100, narrays 1, count 4 and a typeSize of 2, this gives 100 - 36 - 20 - 8 = 36 data
     * bytes.
     */
    @BYTE_ARRAY("(that.length - 36 - (that.narrays * 20)) - (count * GLXRenderOpcode.typeSize(type))")
    public final byte[]    data;

    // Only the index array matching the GL index type is present on the wire
    @IF("that.type==0x1401") @OBJECT_ARRAY(value = "count", rawType = WireTypeEnum.CARD8)  public final byte[]  bindices;
    @IF("that.type==0x1403") @OBJECT_ARRAY(value = "count", rawType = WireTypeEnum.CARD16) public final short[] sindices;
    /**
     * Each IF tests a different type value, so at most one holds: 0x1401 selects CARD8 elements,
     * 0x1403 selects CARD16 elements and 0x1405 selects CARD32 elements, and count gives the
     * element count in each case.
     */
    @IF("that.type==0x1405") @OBJECT_ARRAY(value = "count", rawType = WireTypeEnum.CARD32) public final int[]   indices;

    /**
     * Stores all arrays exactly as given; any of the three index arrays may be null.
     */
    public RawGLrop_DrawRangeElements(GLXRenderOpcode code, int length, int mode, int start, int end, int count, int type, int narrays, RawMultiDrawARRAY_INFO[] ainfoList, byte[] data, byte[] bindices, short[] sindices, int[] indices) {
        super(code, length);
        this.mode     = mode;
        this.start    = start;
        this.end      = end;
        this.count    = count;
        this.type     = type;
        this.narrays  = narrays;
        this.ainfoList = ainfoList;

        this.data     = data;
        this.bindices = bindices;
        this.sindices = sindices;
        this.indices  = indices;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLDrawRangeElementsRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glDrawRangeElements");
        t.hexInt("mode", mode);
        t.decimal("start", start);
        t.decimal("end", end);
        t.decimal("count", count);
        t.decimal("type", type);

        // Each descriptor writes itself in list order.
        for(RawMultiDrawARRAY_INFO ainfo : ainfoList) {
            ainfo.debugString(t);
        }

        // Checks the byte, short and int arrays in that order and prints only the first one that
        // is non-null. If all three are null, no indices are printed.
        if ( bindices != null ) {
            t.array("indecies", bindices);
        } else if ( sindices != null ) {
            t.array("indecies", sindices);
        } else if ( indices != null ) {
            t.array("indecies", indices);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_DrawRangeElements that = (RawGLrop_DrawRangeElements) obj;

        // Arrays.equals treats two null arrays as equal, so the unused index arrays do not make
        // otherwise matching commands unequal.
        return count == that.count &&
                end == that.end &&
                mode == that.mode &&
                narrays == that.narrays &&
                start == that.start &&
                type == that.type &&
                Arrays.equals(ainfoList, that.ainfoList) &&
                Arrays.equals(bindices, that.bindices) &&
                Arrays.equals(data, that.data) &&
                Arrays.equals(indices, that.indices) &&
                Arrays.equals(sindices, that.sindices);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + mode;
        result = 31 * result + start;
        result = 31 * result + end;
        result = 31 * result + count;
        result = 31 * result + type;
        result = 31 * result + narrays;
        result = 31 * result + Arrays.hashCode(ainfoList);
        result = 31 * result + Arrays.hashCode(data);
        // A null array adds 0, which matches how equals treats nulls, so equal commands still hash
        // alike.
        result = 31 * result + (bindices != null ? Arrays.hashCode(bindices) : 0);
        result = 31 * result + (sindices != null ? Arrays.hashCode(sindices) : 0);
        result = 31 * result + (indices != null ? Arrays.hashCode(indices) : 0);
        return result;
    }
}
