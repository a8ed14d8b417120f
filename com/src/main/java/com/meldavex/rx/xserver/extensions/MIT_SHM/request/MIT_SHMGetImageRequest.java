/*
 * Serves the MIT-SHM GetImage request by reading a rectangle of a window or pixmap and writing its
 * pixels into a client's shared-memory segment at the requested offset. runRequest first validates
 * the drawable, segment and format, then checks the rectangle against the drawable and works out
 * the bytes needed so that verifySHMSize can check the segment. Only after all of these checks
 * does it copy, then it replies with the drawable's depth, a visual (zero for pixmaps) and the
 * byte count.
 */
package com.meldavex.rx.xserver.extensions.MIT_SHM.request;

import com.meldavex.rx.jni.rxnative.RxNative;
import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.reply.MIT_SHM.RawMIT_SHMGetImageReply;
import com.meldavex.rx.xserver.clientconnector.request.MIT_SHM.RawMIT_SHMGetImageRequest;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.DrawableType;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.request.GetImageRequest;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.MIT_SHM.MIT_SHMExtension;
import com.meldavex.rx.xserver.extensions.MIT_SHM.protocol.MITSharedMemoryOpCode;
import com.meldavex.rx.xserver.extensions.MIT_SHM.structures.ShmDesc;
import com.meldavex.rx.xserver.protocol.datatypes.DRAWABLE;

import org.jetbrains.annotations.NotNull;

public class MIT_SHMGetImageRequest extends ExtensionRequest<MITSharedMemoryOpCode, RawMIT_SHMGetImageRequest>
{
    /**
     * Kept as the raw byte so that verifyEnum can reject unknown format values when the request
     * runs rather than when it is built.
     */
    private final byte formatValue;
    @NotNull
    private final DRAWABLE did;

    public MIT_SHMGetImageRequest(Client client, @NotNull final RawMIT_SHMGetImageRequest r)
    {
        super(client, r);
        formatValue = r.format;
        did = new DRAWABLE(this, r.did);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        final Drawable draw = did.validate();
        final ShmDesc shmDesc = MIT_SHMExtension.verifySHMPtr(client, new XID(raw.shmSeg.xid), raw.offset, false);
        final Imaging format = Request.verifyEnum(Imaging.class, formatValue, "Invalid image format");

        // XYBitmap is refused with BadValue, and the error carries the offending format byte.
        if (format == Imaging.XYBitmap)
            throw new ErrorException("Image format may not be XYBitmap", ErrorCode.BadValue, formatValue);

        int visualID;
        int lenPer = 0;
        int size;
        long required;

        assert draw != null;

        if (draw.getDrawableType() == DrawableType.DRAWABLE_WINDOW)
        {
            final Window pWin = (Window)draw;
            GetImageRequest.validateWindowDimensions(pWin, raw.x, raw.y, raw.w, raw.h);
            visualID = pWin.getVisual().getXID().value();
        }
        else
        {
            final int w = draw.getWidth();
            final int h = draw.getHeight();
            // A pixmap rectangle must lie wholly inside the pixmap. For example, on a pixmap 100
            // wide, x 90 with w 20 reaches 110, which exceeds 100 and gives BadMatch.
            if (raw.x < 0 || raw.x + raw.w > w || raw.y < 0 || raw.y + raw.h > h)
                throw new ErrorException("", ErrorCode.BadMatch);
            visualID = 0;
        }

        // Java masks shift counts to five bits, so 1 << 32 is 1 and the mask would become 0;
        // depths of 32 or more keep the full mask. For depth 24, the mask 0xFFFFFFFF becomes
        // 0x00FFFFFF.
        final int planeMask = draw.getDepth() >= 32 ? raw.planeMask : raw.planeMask & ((1 << draw.getDepth()) - 1);
        if (format != Imaging.ZPixmap)
        {
            final Mask mask = new Mask(planeMask);
            // XYPixmap data is one bitmap of lenPer bytes per selected plane. The required size is
            // computed in long so that many planes cannot overflow the product.
            lenPer = ServerImageFormats.instance.bitmapStride(raw.w) * raw.h;
            size = lenPer * mask.ones();
            required = (long)lenPer * Integer.bitCount(planeMask);
        }
        else
        {
            // ZPixmap data is a single block of h rows, each the padded stride for the drawable's
            // depth.
            size = ServerImageFormats.instance.stride(raw.w, draw.getDepth()) * raw.h;
            required = (long)ServerImageFormats.instance.stride(raw.w, draw.getDepth()) * raw.h;
        }

        assert shmDesc != null;
        MIT_SHMExtension.verifySHMSize(shmDesc, raw.offset, required);

        if (format == Imaging.ZPixmap)
        {
            final ImageBuffer buf = draw.getImage(raw.x, raw.y, raw.w, raw.h, format, raw.planeMask);
            RxNative.shmPutBuf(buf.getData(), raw.x, raw.y, raw.w, raw.h, draw.getDepth(), shmDesc.getAddr(), raw.offset);
        }
        else
        {
            int length = raw.offset;
            // Walks the selected planes from the highest bit down, and each one is written lenPer
            // bytes after the last. With mask 0b101, lenPer 40 and offset 100, plane 4 goes to 100
            // and plane 1 to 140. The unsigned shift lets bit 31 reach zero, and a zero mask
            // writes nothing.
            for (int i = Integer.highestOneBit(planeMask); i != 0; i >>>= 1)
            {
                if ((planeMask & i) != 0)
                {
                    final ImageBuffer buf = draw.getImage(raw.x, raw.y, raw.w, raw.h, format, i);
                    RxNative.shmPutBuf(buf.getData(), raw.x, raw.y, raw.w, raw.h, draw.getDepth(), shmDesc.getAddr(), length);
                    length += lenPer;
                }
            }
        }

        // size is the byte count computed above, not the offset reached by the copy loop.
        final IRawReply reply = new RawMIT_SHMGetImageReply(client.getClientIndex(), sequenceNumber, draw.getDepth(), visualID, size);
        sendReply(reply);
    }
}
