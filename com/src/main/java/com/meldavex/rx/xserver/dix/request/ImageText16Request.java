/*
 * Draws a 16-bit image-text string. The constructor wraps the raw packet's drawable and GC
 * identifiers. Running the request resolves and validates them, checks them as a pair, and then
 * draws the string with an immediate image-text task.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawImageText16Request;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.ImmediateImageTextTask;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.DRAWABLE;
import com.meldavex.rx.xserver.protocol.datatypes.GCONTEXT;

import org.jetbrains.annotations.NotNull;

public class ImageText16Request extends Request<RawImageText16Request>
{
    @NotNull
    private final DRAWABLE drawable;
    @NotNull
    private final GCONTEXT gc;

    public ImageText16Request(Client aClient, @NotNull RawImageText16Request aPacket)
    {
        super(aClient, aPacket);
        drawable = new DRAWABLE(this, raw.drawable);
        gc = new GCONTEXT(this, raw.gc);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        // The drawable must resolve as a geometrable drawable and the GC as an existing one.
        // Either check can end the request with an ErrorException before anything is drawn.
        Drawable pDraw = drawable.validateGeometrable();
        GC pGC = gc.validateExisting();

        validateDrawableAndGC(pDraw, pGC);

        // The task runs synchronously, so drawing finishes before this method returns.
        new ImmediateImageTextTask(pDraw, pGC, raw.getString(), raw.x, raw.y).run();
    }
}
