/*
 * Cuts a requested window out of a Property for a get-property reply. create runs the constructor
 * and then init. init clamps a byte offset and a length in 4-byte units to the property's size,
 * then fills in the format, actual type, bytes-after count, units sent and a copied slice of the
 * data. The slice is built only when the requested type is null or is the same atom object as the
 * property's type. Otherwise only the format, the actual type and the full size as bytes after are
 * filled in.
 */
package com.meldavex.rx.xserver.dix.structures;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.dix.Atom;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PropertyReplyFormatter
{

    public static PropertyReplyFormatter create(@NotNull final Property property,
                                                @Nullable final Atom requestedType,
                                                final long offset,
                                                final long requestedLength)
    {
        PropertyReplyFormatter readyProperty = new PropertyReplyFormatter(property, requestedType, offset, requestedLength);
        readyProperty.init();
        return readyProperty;
    }

    private PropertyReplyFormatter(final Property property,
                                   final Atom requestedType,
                                   final long offset,
                                   final long requestedLength)
    {
        this.property        = property;
        this.requestedType   = requestedType;
        this.offset          = offset;
        this.requestedLength = requestedLength;
    }

    private void init()
    {
        if (this.property != null)
        {
            this.protoFormat = this.property.getFormat().getSize();
            this.actualType  = new RawATOM(Atom.atomKey(this.property.getType()));
            this.bytesAfter  = this.property.getSizeInBytes(); // update post matching type for actual offset

            if (requestedType == null || requestedType == this.property.getType())
            {
                final long propertySizeInBytes = this.property.getSizeInBytes();
                // A negative offset or one past the end leaves nothing to send. Example: a 10-byte
                // property with offset 4 and requestedLength 1 gives remaining 6, bytesSent min(6,
                // 4) = 4 and bytesAfter 2; with a 16-bit format, unitsSent is 4 / 2 = 2.
                long remaining = (offset >= 0 && offset <= propertySizeInBytes) ? (propertySizeInBytes - offset) : 0;
                // requestedLength counts 4-byte units, so shifting left by 2 turns it into bytes
                // before clamping.
                this.bytesSent =  Math.max(0, Math.min(remaining, (this.requestedLength << 2)));
                this.bytesAfter = remaining - this.bytesSent;
                this.unitsSent = (this.bytesSent == 0) ? 0 : ((int) this.bytesSent) / (this.protoFormat >> 3);
                this.data = this.generateOutputData();
            }
        }
    }

    public int getFormat() { return protoFormat; }

    public RawATOM getActualType() { return actualType; }

    public int getBytesAfter() { return (int) bytesAfter; }

    public int getUnitsSent() { return unitsSent; }

    public Serializable getData() { return data; }

    /**
     * Reads offset and bytesSent as set by init, so the slice is only the intended one when called
     * from init. Byte offsets become element indexes by shifting right by 1 for 16-bit data and 2
     * for 32-bit data; with bytesSent 0 the result is an empty array. If the data's array type
     * does not match the format, the cast throws ClassCastException.
     */
    public Serializable generateOutputData()
    {
        if (property.getData() == null) {
            return null;
        }
        Serializable finalData = null;
        final long dataOffset = (bytesSent > 0) ? offset : 0;
        switch (property.getFormat())
        {
            case Format8 :
                byte[] bdata = (byte[]) property.getData();
                int startingDataOffset = (int)dataOffset;
                int endingDataOffset = (int)dataOffset + (int)bytesSent;
                byte[] newbData = new byte[endingDataOffset - startingDataOffset];
                System.arraycopy(bdata, startingDataOffset, newbData, 0, endingDataOffset - startingDataOffset);
                finalData = newbData;
                break;
            case Format16 :
                short[] sdata = (short[]) property.getData();
                startingDataOffset = ((int)dataOffset) >> 1;
                endingDataOffset  = ((int)dataOffset + (int)bytesSent) >> 1;
                short[] newsData = new short[endingDataOffset - startingDataOffset];
                System.arraycopy(sdata, startingDataOffset, newsData, 0, endingDataOffset - startingDataOffset);
                finalData = newsData;
                break;
            case Format32 :
                int[] idata = (int[]) property.getData();
                startingDataOffset = ((int)dataOffset) >> 2;
                endingDataOffset = ((int)dataOffset + (int)bytesSent) >> 2;
                int[] newiData = new int[endingDataOffset - startingDataOffset];
                System.arraycopy(idata, startingDataOffset, newiData, 0, endingDataOffset - startingDataOffset);
                finalData = newiData;
                break;
            default:
                throw new IllegalStateException("GetPropertyReply cannot handle " +
                                                "this property format: " + property.getFormat());
        }
        return finalData;
    }


    private final long offset;
    private final long requestedLength;
    private int protoFormat = 0;
    private RawATOM actualType = new RawATOM(0);
    private long bytesAfter = 0;
    private int unitsSent = 0;
    private long bytesSent = 0;
    private final Property property;
    private final Atom requestedType;
    private Serializable data = null;

}
