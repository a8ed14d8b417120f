/*
 * Handles an 8-bit PolyText request. The constructor wraps the raw drawable and graphics-context
 * ids, and runRequest resolves both and checks that they can be used together. It then passes the
 * raw text items and start coordinates to an ImmediatePolyTextTask, which it runs at once on the
 * calling thread.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawPolyText8Request;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.ImmediatePolyTextTask;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.DRAWABLE;
import com.meldavex.rx.xserver.protocol.datatypes.GCONTEXT;

import org.jetbrains.annotations.NotNull;

public class PolyText8Request extends Request<RawPolyText8Request> {

    @NotNull
    private final DRAWABLE drawable;
    
    @NotNull
    private final GCONTEXT gc;

    public PolyText8Request(Client client, @NotNull RawPolyText8Request r) {
        super(client, r);
        drawable = new DRAWABLE(this, r.drawable);
        gc = new GCONTEXT(this, r.gc);
    }

    /**
     * Draws multiple text (8-bits) strings in a drawable.
     */
    @Override
    public void runRequest() throws ErrorException {

        Drawable pDraw = drawable.validateGeometrable();
        GC pGC = gc.validateExisting();

        // This check runs after both lookups, so a bad id fails with its own error before the
        // pairing is checked, and drawing starts only after every check passes.
        validateDrawableAndGC(pDraw, pGC);

        (new ImmediatePolyTextTask(client, pDraw, pGC, raw.getTextItems(), 1, raw.x, raw.y)).run();
    }
}
