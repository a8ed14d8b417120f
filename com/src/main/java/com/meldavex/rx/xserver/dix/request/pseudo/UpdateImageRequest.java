/*
 * Writes an image carried in the raw request into a drawable, at the position and size the request
 * gives. It resolves the drawable id, borrows the screen's scratch GC for the drawable's depth,
 * validates that GC against the drawable, draws in ZPixmap format, and frees the GC afterwards.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawUpdateImageRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.datatypes.DRAWABLE;

import org.jetbrains.annotations.NotNull;

public class UpdateImageRequest extends ExtensionRequest<PseudoRequestsOpCode, RawUpdateImageRequest> {

    /**
     * Wraps the raw drawable id; it is resolved only when the request runs.
     */
    @NotNull private final DRAWABLE drawEditor;


    public UpdateImageRequest(final Client client, @NotNull final RawUpdateImageRequest rawRequest) {
	    super(client, rawRequest);

        drawEditor = new DRAWABLE(this, rawRequest.draw);
    }


    @Override
    public void runRequest() throws ErrorException {
        final Drawable pDraw = drawEditor.validate();
        final IScreen screen = pDraw.getScreen();
        // The scratch GC is looked up by the drawable's depth, so its depth matches the target.
        final GC gc = screen.getScratchGC(pDraw.getDepth());
        try {
            // validateGC runs before putImage so the GC's state is set up for this drawable.
            gc.validateGC(pDraw);
            gc.putImage(pDraw, raw.x, raw.y, raw.width, raw.height, 0, Imaging.ZPixmap, raw.img);
        } finally {
            // Freeing in finally releases the scratch GC even when validation or drawing throws.
            gc.freeScratchGC();
        }
    }




}
