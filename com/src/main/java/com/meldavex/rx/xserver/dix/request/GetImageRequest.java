/*
 * Serves a client's request to read pixels back from a drawable. runRequest checks the format,
 * refusing XYBitmap, validates the drawable, then requires the requested rectangle to fit. Windows
 * go through validateWindowDimensions, which compares the rectangle with the visible area, while
 * other drawables are checked against their width and height. Pixels are fetched with raw.pm,
 * construct wraps them with depth and visual, debug fields on the server context are updated, and
 * the reply is written with this request's opcode.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.reply.RawGetImageReply;
import com.meldavex.rx.xserver.clientconnector.request.RawGetImageRequest;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.DrawableType;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.datatypes.DRAWABLE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import org.jetbrains.annotations.NotNull;

public final class GetImageRequest extends Request<RawGetImageRequest> {

    @NotNull
    public static final String INVALID_IMAGE_FORMAT = "Invalid image format";
    @NotNull
    public static final String FORMAT_XYBITMAP_INVALID = "Image format may not be XYBitmap";
    @NotNull
    private static final String NOT_CONTAINED_IN = "The given rectangle must be wholly contained within the ";

    private final int formatValue; // CARD32 // use xImageFormat or ZBitmap
    @NotNull
    private final DRAWABLE drawableID; // CARD32

    public GetImageRequest(final Client client, @NotNull final RawGetImageRequest r) {
        super(client, r);

        // Masked with Mask.BYTE_MASK once here; the masked value is both checked against Imaging
        // and stored in the debug context.
        formatValue = r.formatValue & Mask.BYTE_MASK;
        drawableID = new DRAWABLE(this, r.drawableID);
    }

    /*
     * Makes sure the requested rectangle lies entirely within the
     * viewable area of the window.
     *
     * X, Y, w, h are relative to window origin
     */
    public static void validateWindowDimensions(@NotNull Window pWin, int x, int y, int w, int h)
                    throws ErrorException {
        // The request turns position and size into corners, then shifts them by the window's x and
        // y; e.g. x=10, w=20 on a window at x=100 gives 110 to 130.
        final BoxWriter requestBox = new BoxWriter(x, y, x + w, y + h);
        requestBox.translate(pWin.getX(), pWin.getY());

        // The visible area starts as the window's default border and is cut to the root window's
        // default clip, then to the request box.
        final BoxWriter visibleArea = new BoxWriter(pWin.getDefaultBorder());

        visibleArea.intersect(pWin.getScreen().getRootWindow().getDefaultClip());

        visibleArea.intersect(requestBox);

        // If any part of the request fell outside, the intersection is smaller than the request
        // box and differs from it; an unviewable window fails regardless.
        if ((!pWin.isViewable()) || (!visibleArea.equals(requestBox))) { throw new ErrorException(NOT_CONTAINED_IN
                        + "visible window area", ErrorCode.BadMatch); }
    }

    @Override
    public void runRequest() throws ErrorException {
        // verifyEnum maps the masked value to an Imaging constant, with INVALID_IMAGE_FORMAT as
        // its message for values that match none.
        final Imaging format = Request.verifyEnum(Imaging.class, formatValue, INVALID_IMAGE_FORMAT);

        if (format == Imaging.XYBitmap) {
            throw new ErrorException(FORMAT_XYBITMAP_INVALID, ErrorCode.BadValue, formatValue);
        }

        final Drawable pDraw = drawableID.validate();

        final int w = pDraw.getWidth();
        final int h = pDraw.getHeight();

        // Ensure the source region is completely contained within the drawable.
        if (pDraw.getDrawableType() == DrawableType.DRAWABLE_WINDOW) {
            final Window pWin = (Window) pDraw;

            validateWindowDimensions(pWin, raw.x, raw.y, raw.width, raw.height);

        } else {
            // For non-window drawables the rectangle must start at or after 0 and end at or before
            // the size; e.g. with width 100, x=90 with width 10 passes but width 11 fails.
            if ( (raw.x < 0) ||
                 (raw.x + raw.width) > (w) ||
                 (raw.y < 0) ||
                 (raw.y + raw.height) > (h)) {
                throw new ErrorException("The given rectangle must be wholly contained within the pixmap",
                                ErrorCode.BadMatch);
            }
        }

        // Reached only after both checks, so getImage is asked only for rectangles inside the
        // drawable.
        final ImageBuffer buffer = pDraw.getImage(raw.x, raw.y, raw.width, raw.height, format, raw.pm);

        final RawGetImageReply reply = construct(pDraw, buffer);

        // update debug info
        final ProtocolDebugContext context = pDraw.getServer().getContext();
        // The debug context records the masked format and the requested size, not the size of the
        // returned data.
        context.getImageFormat = formatValue;
        context.getImageWidth = raw.width;
        context.getImageHeight = raw.height;

        // The reply goes straight through client.writeReply with this request's opcode instead of
        // sendReply.
        client.writeReply(reply, getOpcode());
    }

    @NotNull
    public RawGetImageReply construct(@NotNull Drawable pDraw, @NotNull ImageBuffer buffer) {
        final int depth;
        final int visual;
        {
            depth = pDraw.getDepth();
            // Only windows carry a visual; every other drawable reports 0.
            if (pDraw.getDrawableType() == DrawableType.DRAWABLE_WINDOW) {
                final Window pWin = (Window) pDraw;
                visual = pWin.getVisual().getXID().value();
            } else {
                visual = 0;
            }
        }

        final byte[] buf = buffer.getData();

        final RawGetImageReply reply = new RawGetImageReply(getClientIndex(), getSequenceNumber(), depth, visual, buf);
        return reply;
    }

}
