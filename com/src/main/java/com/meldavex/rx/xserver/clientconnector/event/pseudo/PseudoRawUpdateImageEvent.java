/*
 * Carries an image buffer for a drawable together with the target rectangle (x, y, width, height)
 * and a byte count. The constructor stores all values as given. The debug writer logs the drawable
 * and the geometry but not the bytes, and createRequest hands the same values, in the same order,
 * to UpdateImageRequestEnvelope.create.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xprotocol.envelope.request.pseudo.UpdateImageRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Event that transfers an image buffer for a drawable.
 */
@EventProtocol(value = EventCode.UpdateImage, hasClientIndex = false, hasSequenceNumber = false, hasSendEvent = false)
public class PseudoRawUpdateImageEvent extends RawEvent
{
    public final RawDRAWABLE drawable;
    @INT16 public final int x;
    @INT16 public final int y;
    @CARD16 public final int width;
    @CARD16 public final int height;
    /**
     * Declared byte count of img; the constructor does not compare it with img.length, and the
     * wire annotation below takes its element count from this field rather than from the array.
     */
    @INT32 public final int size;
    /**
     * Unlike the other fields, this one is not final, so the buffer reference can be replaced
     * after construction.
     */
    @OBJECT_ARRAY(value = "that.size", rawType = WireTypeEnum.CARD8, pad = true)
    @NotNull
    public byte[] img;

    public PseudoRawUpdateImageEvent(RawDRAWABLE drawable,
        int x, int y, int width, int height, int size, byte[] img)
    {
        super(0, EventCode.UpdateImage, false);
        this.drawable = drawable;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.size = size;
        this.img = img;
    }

    @Override
    protected void debugEventData(ProtocolDebugBuilder t)
    {
        t.label("UpdateImage");
        // drawable must be non-null here, since its own debugString is called directly.
        drawable.debugString(t);
        t.decimal("x", x);
        t.decimal("y", y);
        t.decimal("width", width);
        t.decimal("height", height);
        t.decimal("size", size);
    }

    /**
     * Create a request envelope from this event's image data.
     */
    public UpdateImageRequestEnvelope createRequest()
    {
        return UpdateImageRequestEnvelope.create(drawable, x, y, width, height, size, img);
    }
}
