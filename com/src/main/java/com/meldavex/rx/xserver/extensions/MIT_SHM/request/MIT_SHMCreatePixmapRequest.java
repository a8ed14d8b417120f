/*
 * Handles the MIT shared memory CreatePixmap request. It validates the new pixmap XID, the
 * reference drawable, the segment and offset, the dimensions and the depth. It then creates a
 * pixmap on the drawable's screen and registers it as a client pixmap resource. Because
 * getSharedPixmaps returns false, the request fails with BadImplementation before any of these
 * checks run.
 */
package com.meldavex.rx.xserver.extensions.MIT_SHM.request;

import com.meldavex.rx.xserver.clientconnector.request.MIT_SHM.RawMIT_SHMCreatePixmapRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.structures.PixmapID;
import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.MIT_SHM.MIT_SHMExtension;
import com.meldavex.rx.xserver.extensions.MIT_SHM.protocol.MITSharedMemoryOpCode;
import com.meldavex.rx.xserver.extensions.MIT_SHM.structures.ShmDesc;
import com.meldavex.rx.xserver.protocol.datatypes.DRAWABLE;
import com.meldavex.rx.xserver.protocol.datatypes.PIXMAP;

import org.jetbrains.annotations.NotNull;

/**
 * Creates a pixmap backed by a shared memory segment.
 */
public class MIT_SHMCreatePixmapRequest extends ExtensionRequest<MITSharedMemoryOpCode, RawMIT_SHMCreatePixmapRequest> {
    @NotNull
    private final PIXMAP pixmapID;
    @NotNull
    private final DRAWABLE drawableID;

    public MIT_SHMCreatePixmapRequest(Client client, @NotNull RawMIT_SHMCreatePixmapRequest r) {
        super(client, r);
        this.pixmapID = new PIXMAP(this, r.pixmapID);
        this.drawableID = new DRAWABLE(this, r.drawableID);
    }

    @Override
    public void runRequest() throws ErrorException {
        if (!MIT_SHMExtension.getSharedPixmaps())
            throw new ErrorException("no shared pixmap support", ErrorCode.BadImplementation);

        assertLegalNewResource(pixmapID.getValue());

        PixmapID pixmap = pixmapID.getPixmapID();
        Drawable drawable = drawableID.validateGeometrable();
        // The segment must be writable, and the offset must be a non-negative multiple of 4 no
        // larger than the segment size; for example, offset 6 fails with BadValue.
        ShmDesc shmDesc = MIT_SHMExtension.verifySHMPtr(client, new XID(raw.shmSeg.xid), raw.offset, true);
        Pixmap pPix;

        if (raw.width == 0)
            throw new ErrorException("width can't be 0", ErrorCode.BadValue);

        if (raw.height == 0)
            throw new ErrorException("height can't be 0", ErrorCode.BadValue);

        // Depth 1 is refused with BadAlloc before the screen's depth support is checked.
        if (raw.depth == 1)
            throw new ErrorException("shared memory pixmaps can't be depth 1", ErrorCode.BadAlloc, raw.depth);

        assert drawable != null;
        if (!drawable.getScreen().isDepthSupported(raw.depth))
            throw new ErrorException("unsupported depth", ErrorCode.BadValue, raw.depth);

        // The bytes needed are the row stride for this width and depth times the height; for
        // example, a stride of 400 and a height of 10 need 4000 bytes, so with offset 100 the
        // segment must hold at least 4100 bytes.
        int size = ServerImageFormats.instance.stride(raw.width, raw.depth) * raw.height;
        assert shmDesc != null;
        MIT_SHMExtension.verifySHMSize(shmDesc, raw.offset, size);

        pPix = drawable.getScreen().createPixmap(pixmap, raw.width, raw.height, raw.depth, client);
        if (pPix == null)
            throw new ErrorException("failed to allocate pixmap", ErrorCode.BadAlloc);

        ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();
        // The new pixmap is recorded under the requested XID with the pixmap resource type.
        client.addResource(new Resource(client, pixmap, rtm.rtPixmap, pPix));
    }
}
