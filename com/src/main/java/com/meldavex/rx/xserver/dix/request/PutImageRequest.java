/*
 * Validates a PutImage request and passes its pixel data to the graphics context. runRequest
 * resolves the drawable and GC, then parses the image format. The edit helpers apply that format's
 * depth and left-pad rules, and each throws a BadMatch ErrorException when its rule fails. The
 * method then works out the bytes per row and requires the buffer length to equal height times
 * that row size. Only then does it check the drawable and GC together and draw. closeResources
 * releases the raw request's buffer.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawPutImageRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.datatypes.DRAWABLE;
import com.meldavex.rx.xserver.protocol.datatypes.GCONTEXT;

import org.jetbrains.annotations.NotNull;

/**
 * Transfer a rectangle of image data from the client to a destination
 * drawable in the X server.
 */
public final class PutImageRequest extends Request<RawPutImageRequest> {

    @NotNull
    public static final String DEPTH_ONE_FOR_BITMAPS = "Depth must be one for Bitmap images";

    private final byte formatValue;

    @NotNull
    public static final String DEPTH_MISMATCHES_DRAWABLE = "Depth must match the drawable depth";

    @NotNull
    private final DRAWABLE did;

    @NotNull
    private final GCONTEXT gcid;

    public PutImageRequest(Client client, @NotNull RawPutImageRequest r) {
        super(client, r);
        formatValue = r.formatValue;
        did = new DRAWABLE(this, r.did);
        gcid = new GCONTEXT(this, r.gcid);
    }

    @Override
    public void closeResources() {
        raw.releaseBuffer();
    }

    @Override
    public void runRequest() throws ErrorException {

        Drawable pDraw = did.validate();
        GC pGC = gcid.validateExisting();

        Imaging format = verifyEnum(Imaging.class, formatValue, "Invalid image format");
        // Bytes per scanline of the client data, set by every switch branch; the length check
        // after the switch depends on it.
        int stride;
        switch (format) {
        case XYBitmap:
            /* depth must be one or it doesn't make sense. */
            editDepthOne();
            /* check for bad bitmap format */
            editLeftPadMatchesScreen();
            // XYBitmap rows cover the left pad as well as the width, so the row size is taken for
            // lPad + w.
            stride = ServerImageFormats.instance.bitmapStride(raw.lPad + raw.w);
            break;
        case XYPixmap:
            editDepthMatchesDrawable(pDraw);
            /* check for bad bitmap format */
            editLeftPadMatchesScreen();
            // XYPixmap data holds one bitmap plane per bit of depth, so the per-plane row size is
            // multiplied by depth; e.g. depth 8 with a per-plane row of 4 bytes gives a stride of
            // 32.
            stride = raw.depth * ServerImageFormats.instance.bitmapStride(raw.lPad + raw.w);
            break;
        // Every other format is held to the ZPixmap rules: no left pad is allowed, and rows are
        // sized from width and depth.
        default:
            editDepthMatchesDrawable(pDraw);
            editLeftPadZero();
            stride = ServerImageFormats.instance.stride(raw.w, raw.depth);
            break;
        }

        // For example, h = 10 with a stride of 32 needs exactly 320 bytes; any other length,
        // shorter or longer, fails with BadLength.
        if(raw.bufLength() != raw.h * stride) {
            throw new ErrorException("The length of data (" + raw.bufLength()+ ") mismatches the given dimensions with applicable server padding",
                    ErrorCode.BadLength);
        }

        validateDrawableAndGC(pDraw, pGC);

        final RawPutImageRequest pr = raw;
        // A direct buffer is passed as a slice with an explicit length; otherwise the backing byte
        // array is passed.
        if(pr.isDirectByteBuffer()) {
            pGC.putImage(pDraw, pr.x, pr.y, pr.w, pr.h, pr.lPad, format, pr.getSlice(), pr.bufLength());
        }
        else {
            pGC.putImage(pDraw, pr.x, pr.y, pr.w, pr.h, pr.lPad, format, pr.getBuf());
        }
    }
    void editLeftPadZero() throws ErrorException {
        if(raw.lPad != 0) {
            throw new ErrorException("The left-pad must be zero for ZPixmap images",
                    ErrorCode.BadMatch);
        }
    }

    void editDepthOne() throws ErrorException {
        if(raw.depth != 1) {
            throw new ErrorException(DEPTH_ONE_FOR_BITMAPS, ErrorCode.BadMatch);
        }
    }

    void editDepthMatchesDrawable(@NotNull Drawable pDraw) throws ErrorException {
        if(pDraw.getDepth() != raw.depth) {
            throw new ErrorException(DEPTH_MISMATCHES_DRAWABLE, ErrorCode.BadMatch);
        }
    }
    /**
     * The pad must be strictly below the screen's bitmap scanline pad; with a pad of 32, lPad 31
     * passes and 32 fails.
     */
    void editLeftPadMatchesScreen() throws ErrorException {
        if(raw.lPad >= client.getXserver().getScreenInfo().getBitmapScanlinePad()) {
            throw new ErrorException("The left-pad must be less than screen's bitmap-scanline-pad",
                    ErrorCode.BadMatch);
        }
    }
}
