/*
 * Builds a cursor from two bitmap pixmaps and registers it under a client-chosen ID. runRequest
 * checks things in a fixed order: the new ID, then the source pixmap, then the mask, then the
 * hotspot. It then reads the source and mask as images, lets CursorUtil allocate the cursor, and
 * adds it as a client resource. The edit methods either return a usable pixmap or throw BadMatch.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawCreateCursorRequest;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBufferXYPixmap;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.ICursor;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.cursor.CursorResource;
import com.meldavex.rx.xserver.dix.cursor.CursorUtil;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.datatypes.CURSOR;
import com.meldavex.rx.xserver.protocol.datatypes.PIXMAP;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateCursorRequest extends Request<RawCreateCursorRequest> {
    @NotNull
    private final CURSOR cid;
    @NotNull
    private final PIXMAP sourcePixmap;
    @NotNull
    private final PIXMAP maskPixmap;

    public CreateCursorRequest(Client client, @NotNull RawCreateCursorRequest r) {
        super(client, r);
        cid = new CURSOR(this, r.cid);
        sourcePixmap = new PIXMAP(this, r.sourcePixmap);
        maskPixmap = new PIXMAP(this, r.maskPixmap);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The cursor ID is checked first, so an unusable ID fails before any pixmap is looked up.
        assertLegalNewResource(cid.getValue());
        Pixmap src = editSourcePixmap();
        Pixmap mask = editMaskPixmap(src);
        // The hotspot is checked against the source size, which the mask has already been made to
        // match.
        editCoordinate(raw.x, src.getWidth(), 'X');
        editCoordinate(raw.y, src.getHeight(), 'Y');
        // The whole source is read, from 0,0 at the pixmap's own width and height, in XYPixmap
        // format; the mask image is then built against this buffer.
        ImageBuffer srcBuffer = src.getImage(0, 0, src.getWidth(), src.getHeight(), Imaging.XYPixmap, 1);
        ImageBuffer maskBuffer = getMaskImage(mask, srcBuffer);
        // The resource is registered only after every check and the allocation succeed, so any
        // BadMatch above leaves the client's resources unchanged.
        ICursor cursor = CursorUtil.allocCursor(client, raw, srcBuffer, maskBuffer, client.getXserver().getNextCursorSerial());
        ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();
        client.addResource(new Resource(client, cid.getCursorID(), rtm.rtCursor, new CursorResource(cursor)));
    }

    @NotNull
    private ImageBuffer getMaskImage(@Nullable Pixmap mask, @NotNull ImageBuffer srcBuffer) {
        ImageBuffer result;
        if (mask == null) {
            // no mask given: every pixel of the source is shown
            result = new ImageBufferXYPixmap(ServerImageFormats.instance, srcBuffer.getWidth(), srcBuffer.getHeight(), 1);
            for(int i = 0; i < result.getData().length; i++) {
                result.getData()[i] = (byte)0xff;
            }
        } else {
            result = mask.getImage(0, 0, mask.getWidth(), mask.getHeight(), Imaging.XYPixmap, 1);
        }
        @SuppressWarnings({"ConstantConditions"}) @NotNull ImageBuffer buffer = result;
        return buffer;
    }

    /**
     * Both bounds are inclusive: with max 16, the values 0 and 16 pass, while -1 or 17 throw
     * BadMatch naming the axis, e.g. "Hotspot X coordinate 17 is out of range".
     */
    public static void editCoordinate(int coord, int max, char name) throws ErrorException {
        if (coord < 0 || coord > max)
            throw new ErrorException("Hotspot " + name + " coordinate " + coord + " is out of range", ErrorCode.BadMatch);
    }

    @Nullable
    private Pixmap editMaskPixmap(@NotNull Pixmap src) throws ErrorException {
        Pixmap mask = null;
        // A mask ID of zero means no mask and yields null; any other ID must resolve to a
        // depth-one pixmap exactly as large as the source.
        if (maskPixmap.getValue() != 0) {
            mask = maskPixmap.validate();
            if (mask == null || mask.getDepth() != 1)
                throw new ErrorException("The mask pixmap is not depth one", ErrorCode.BadMatch);
            if (src.getWidth() != mask.getWidth() || src.getHeight() != mask.getHeight())
                throw new ErrorException("The source and mask pixmaps are not the same size", ErrorCode.BadMatch);
        }
        return mask;
    }

    @NotNull
    private Pixmap editSourcePixmap() throws ErrorException {
        Pixmap src;
        src = sourcePixmap.validate();
        // A source that does not resolve and one of the wrong depth both report BadMatch rather
        // than a lookup error.
        if (src == null || src.getDepth() != 1)
            throw new ErrorException("The source pixmap is not depth one", ErrorCode.BadMatch);
        @SuppressWarnings({"ConstantConditions"}) @NotNull Pixmap temp = src;
        return temp;
    }
}
