/*
 * Serves the MIT-SHM PutImage request by drawing a sub-rectangle of an image held in a client's
 * shared-memory segment onto a drawable through a GC, optionally followed by a completion event.
 * runRequest checks the depth against the format, the segment size and the source rectangle, then
 * maps the segment from the first needed row. When the rows can be used as they lie, the buffer
 * goes straight to GC.putImage. Otherwise doShmPutImage stages the data in a temporary pixmap,
 * filled by initPixData or by a scratch-GC putImage, and copies from that pixmap to the target.
 */
package com.meldavex.rx.xserver.extensions.MIT_SHM.request;

import com.meldavex.rx.jni.rxnative.RxNative;
import com.meldavex.rx.xserver.clientconnector.event.MIT_SHM.RawMIT_SHMCompletionEvent;
import com.meldavex.rx.xserver.clientconnector.request.MIT_SHM.RawMIT_SHMPutImageRequest;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.MIT_SHM.MIT_SHMExtension;
import com.meldavex.rx.xserver.extensions.MIT_SHM.protocol.MITSharedMemoryOpCode;
import com.meldavex.rx.xserver.extensions.MIT_SHM.structures.ShmDesc;
import com.meldavex.rx.xserver.protocol.datatypes.DRAWABLE;
import com.meldavex.rx.xserver.protocol.datatypes.GCONTEXT;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import org.jetbrains.annotations.NotNull;

public class MIT_SHMPutImageRequest extends ExtensionRequest<MITSharedMemoryOpCode, RawMIT_SHMPutImageRequest>
{
    /**
     * Kept as the raw byte until runRequest, where verifyEnum turns it into an Imaging value.
     */
    private final byte formatValue;
    @NotNull
    private final DRAWABLE did;
    @NotNull
    private final GCONTEXT gcid;

    public MIT_SHMPutImageRequest(Client client, @NotNull final RawMIT_SHMPutImageRequest r)
    {
        super(client, r);
        formatValue = r.format;
        did = new DRAWABLE(this, r.did);
        gcid = new GCONTEXT(this, r.gcid);
    }

    /**
     * Copies a w by h block from data into the pixmap's surface storage at (x, y). Source rows use
     * the same element stride as the destination storage, and source offsets are in bytes, while
     * destination offsets are in storage elements.
     */
    private void initPixData(Pixmap pix, int x, int y, int w, int h, ByteBuffer data)
    {
        // Force the drawable's Surface into existence.
        // This basically bypasses the encapsulation between
        // a drawable and its surface in order to initialize
        // an internal buffer that is otherwise inaccessible.
        final IDDXDrawable surf = pix.getDDXDrawable();
        // The surface is released in the finally block, so a copy that throws still releases it.
        surf.acquireDrawingSurface();

        try
        {
            int soff = 0;

            // Wrap the surface buffer's raw storage array and copy
            // the init data into it row by row.
            ISurfaceBuffer dstBuffer = surf.getBuffer();
            // doff is an element index into the raw storage array, not a byte offset.
            int doff = dstBuffer.getPixelIndexForPoint(x, y);
            int dstride = dstBuffer.getStorageStride();

            switch(dstBuffer.getStorageSize())
            {
            case BYTE:
                {
                    // With byte storage, elements and bytes coincide, so the source stride and
                    // start equal the destination ones.
                    final ByteBuffer bbuf = ByteBuffer.wrap((byte[])dstBuffer.getRawStorage());
                    final int sstride = dstride;
                    soff = x;

                    for (int height = 0; height < h; height++)
                    {
                        // Both buffers are repositioned for every row because the inner loop
                        // advances them only across w elements.
                        bbuf.position(doff);
                        data.position(soff);
                        for (int width = 0; width < w; width++)
                        {
                            bbuf.put(data.get());
                        }
                        doff += dstride;
                        soff += sstride;
                    }
                }
                break;

            case SHORT:
                {
                    final ShortBuffer sbuf = ShortBuffer.wrap((short[])dstBuffer.getRawStorage());
                    // Source offsets are element counts times two. For example, a stride of 64
                    // shorts gives 128 bytes per source row, and x 5 starts at byte 10.
                    final int sstride = dstride << 1;
                    soff = x << 1;

                    for (int height = 0; height < h; height++)
                    {
                        sbuf.position(doff);
                        data.position(soff);
                        for (int width = 0; width < w; width++)
                        {
                            short val = data.getShort();
                            sbuf.put(val);
                        }
                        doff += dstride;
                        soff += sstride;
                    }
                }
                break;

            case INTEGER:
                {
                    final IntBuffer ibuf = IntBuffer.wrap((int[])dstBuffer.getRawStorage());
                    // Source offsets are element counts times four. For example, a stride of 64
                    // ints gives 256 bytes per source row, and x 5 starts at byte 20.
                    final int sstride = dstride << 2;
                    soff = x << 2;

                    for (int height = 0; height < h; height++)
                    {
                        ibuf.position(doff);
                        data.position(soff);
                        for (int width = 0; width < w; width++)
                        {
                            int val = data.getInt();
                            ibuf.put(val);
                        }
                        doff += dstride;
                        soff += sstride;
                    }
                }
                break;
            }
        }
        finally
        {
            // Runs on every exit from the copy, paired with the acquire above.
            surf.releaseDrawingSurface();
        }
    }

    /**
     * Draws the (sx, sy, sw, sh) part of a w by h image onto dst at (dx, dy) by way of a temporary
     * pixmap, which is always destroyed after the copy.
     */
    private void doShmPutImage(Drawable dst, GC pGC, byte depth, Imaging format,
                               short w, short h,
                               short sx, short sy, short sw, short sh, short dx, short dy,
                               ByteBuffer data)
    {
        final IScreen screen = dst.getScreen();

        if (format == Imaging.ZPixmap || (format == Imaging.XYPixmap && depth == 1))
        {
            // The pixmap is full image size, so the data is written at its own (sx, sy) position
            // and copyArea takes the rectangle from there.
            final Pixmap pPix = screen.createPixmap(w, h, depth, true);
            initPixData(pPix, sx, sy, sw, sh, data);
            pGC.copyArea(pPix, dst, sx, sy, sw, sh, dx, dy);
            pPix.destroyDrawable();
        }
        else
        {
            final GC putGC = screen.getScratchGC(depth);
            // Without a scratch GC for this depth, the method returns without drawing and without
            // raising an error.
            if (putGC == null)
                return;

            final Pixmap pPix = screen.createPixmap(sw, sh, depth, true);
            if (pPix == null)
            {
                // The scratch GC is freed before giving up, just as it is on the normal path
                // below.
                putGC.freeScratchGC();
                return;
            }

            putGC.validateGC(pPix);
            // XYBitmap data already begins at row sy and XYPixmap data at row 0, so putting the image
            // at (-sx, 0) or (-sx, -sy) makes the wanted part land at the origin of the sw by sh pixmap.
            if (format == Imaging.XYPixmap)
                putGC.putImage(pPix, -sx, -sy, w, h, 0, Imaging.XYPixmap, data, data.limit());
            else
                putGC.putImage(pPix, -sx, 0, w, h - sy, 0, Imaging.ZPixmap, data, data.limit());
            putGC.freeScratchGC();

            if (format == Imaging.XYBitmap)
            {
                // Copies bit plane 1 through the caller's GC, so set bits and clear bits take that
                // GC's foreground and background.
                pGC.copyPlane(pPix, dst, 0, 0, sw, sh, dx, dy, 1);
            }
            else
            {
                pGC.copyArea(pPix, dst, 0, 0, sw, sh, dx, dy);
            }

            pPix.destroyDrawable();
        }
    }

    @Override
    public void runRequest() throws ErrorException
    {
        // Every lookup runs before any size check, so a bad drawable, GC, segment or format fails
        // first.
        final Drawable draw = did.validate();
        final GC gc = gcid.validateExisting();
        final ShmDesc shmDesc = MIT_SHMExtension.verifySHMPtr(client, new XID(raw.shmSeg.xid), raw.offset, false);

        final Imaging format = Request.verifyEnum(Imaging.class, formatValue, "Invalid image format");
        long length;

        if (format == Imaging.XYBitmap)
        {
            if (raw.depth != 1)
                throw new ErrorException("Depth must be one for Bitmap images", ErrorCode.BadMatch);
            // length is the bytes in one image row. For XYBitmap, that is a single padded bitmap
            // row of totalWidth bits.
            length = ServerImageFormats.instance.bitmapStride(raw.totalWidth);
        }
        else if (format == Imaging.XYPixmap)
        {
            if (draw.getDepth() != raw.depth)
                throw new ErrorException("Depth must match the drawable depth", ErrorCode.BadMatch);
            // For XYPixmap, a row counts one bitmap row per plane, so length times totalHeight
            // covers every plane. For example, a stride of 16 bytes at depth 8 gives a length of
            // 128.
            length = raw.depth * ServerImageFormats.instance.bitmapStride(raw.totalWidth);
        }
        else if (format == Imaging.ZPixmap)
        {
            if (draw.getDepth() != raw.depth)
                throw new ErrorException("Depth must match the drawable depth", ErrorCode.BadMatch);
            length = ServerImageFormats.instance.stride(raw.totalWidth, raw.depth);
        }
        else
        {
            length = 0;
        }

        assert shmDesc != null;
        // length is a long, so the product is formed in long arithmetic.
        MIT_SHMExtension.verifySHMSize(shmDesc, raw.offset, length * raw.totalHeight);

        // The division form checks the same bound without multiplying, and it is skipped at height
        // zero to avoid dividing by zero.
        if (raw.totalHeight != 0 && length > (shmDesc.getSize() - raw.offset) / raw.totalHeight)
            throw new ErrorException("shared memory is not big enough", ErrorCode.BadValue, raw.totalWidth);

        // The source rectangle must fit inside the total image. The sums are formed in int, so
        // they cannot wrap at short range.
        if (raw.srcx > raw.totalWidth)
            throw new ErrorException("starting x location greater than total width", ErrorCode.BadValue);

        if (raw.srcy > raw.totalHeight)
            throw new ErrorException("starting y location greater than total height", ErrorCode.BadValue);

        if (raw.srcx + raw.srcWidth > raw.totalWidth)
            throw new ErrorException("image width too large", ErrorCode.BadValue, raw.srcWidth);

        if (raw.srcy + raw.srcHeight > raw.totalHeight)
            throw new ErrorException("image height too large", ErrorCode.BadValue, raw.srcHeight);

        final long addr = shmDesc.getAddr();
        // With zero row length or a null segment address, nothing is drawn and no completion event
        // is sent.
        if (length != 0 && addr != 0)
        {
            // The buffer begins at row srcy of the image, not at row 0, except for XYPixmap deeper
            // than 1, whose planes each span all rows; its direct path has srcy 0 anyway.
            final ByteBuffer buf = RxNative.shmGetBuf(addr, shmDesc.getSize(), raw.offset + (format == Imaging.XYPixmap && raw.depth != 1 ? 0 : raw.srcy * length));
            if (buf != null)
            {
                // The GC is validated against the target drawable before either drawing path uses
                // it.
                gc.validateGC(draw);

                // The direct path needs rows that end at totalWidth and a start inside the first
                // unit. For ZPixmap that means srcx 0. For the other formats it means srcx below
                // the bitmap scanline pad, and XYPixmap must also span the full height.
                if ((((format == Imaging.ZPixmap) && (raw.srcx == 0)) ||
                     ((format != Imaging.ZPixmap) && (raw.srcx < ServerImageFormats.BITMAP_SCANLINE_PAD) &&
                      ((format == Imaging.XYBitmap) || ((raw.srcy == 0) && (raw.srcHeight == raw.totalHeight))))) &&
                    ((raw.srcx + raw.srcWidth) == raw.totalWidth))
                {

                    // srcx is passed as the left pad, so putImage skips those leading bits of each
                    // row.
                    gc.putImage(draw, raw.dstx, raw.dsty, raw.srcWidth, raw.srcHeight, raw.srcx, format, buf, buf.limit());
                }
                else
                {
                    // Every other shape is staged through a temporary pixmap.
                    doShmPutImage(draw, gc, raw.depth, format, raw.totalWidth, raw.totalHeight, raw.srcx, raw.srcy, raw.srcWidth, raw.srcHeight, raw.dstx, raw.dsty, buf);
                }
            }

            // The event is sent after drawing, and it is sent even when the buffer could not be
            // mapped. Its minor opcode is the enum position of MIT_SHMPutImage.
            if (raw.sendEvent != 0)
            {
                final RawMIT_SHMCompletionEvent event = new RawMIT_SHMCompletionEvent(client.getClientIndex(), false, client.getSequence(),
                                                                                      raw.did, (short)ExtensionDefinition.MITSharedMemory.getOpCode().asByte(),
                                                                                      (byte)MITSharedMemoryOpCode.MIT_SHMPutImage.ordinal(),
                                                                                      raw.shmSeg.xid, raw.offset);
                client.writeEvent(event);
            }
        }
    }
}
