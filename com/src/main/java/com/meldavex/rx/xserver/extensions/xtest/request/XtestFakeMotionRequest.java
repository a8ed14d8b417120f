/*
 * Turns an Xtest fake motion request into a pseudo motion event and runs it at once as the server
 * client after the requested delay. The target window comes from the request or, when it names
 * none, the root of the sprite's screen. The low byte of subDetail selects relative or absolute
 * positioning.
 */
package com.meldavex.rx.xserver.extensions.xtest.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWindowNone;
import com.meldavex.rx.xserver.clientconnector.datatypes.pseudo.PointerMotionType;
import com.meldavex.rx.xserver.clientconnector.datatypes.pseudo.RawSETofPOINTER_MOTION;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.IPseudoRawInputEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawMotionNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.request.xtest.RawXtestFakeInputRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.HotSpot;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xtest.protocol.XTestOpCode;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOWEnum;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

/**
 * Handle a XTestFakeMotion request
 */
public class XtestFakeMotionRequest extends ExtensionRequest<XTestOpCode, RawXtestFakeInputRequest> {
    public XtestFakeMotionRequest(final Client client, final @NotNull RawXtestFakeInputRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        // The cast keeps only the low 8 bits of subDetail before the check.
        final boolean isXYRelativePointer = isValidBoolean((byte)raw.subDetail);

        final Object obj=  new WINDOWEnum<>(this, raw.rootMotionNotify, RawWindowNone.class).validate();

        final Window win;
        // validate yields a Window for a real window id; any other result is treated as the none
        // case.
        if( obj instanceof Window ) {
            win= (Window) obj;
        }
        else {
            final IScreen screen= client.getXserver().getSprite().getScreen();
            assert screen != null;
            win = screen.getRootWindow();
        }

        final IPseudoRawInputEvent theEvent;

        if (isXYRelativePointer)
        {
            // Relative moves add the request offset to the logical hot spot's relative position,
            // so 100 plus an xPosition of 5 gives 105.
            final HotSpot hs= client.getXserver().getSprite().getHotLogical();
            theEvent= new PseudoRawMotionNotifyEvent((byte) 0, new RawWINDOW(win.getIDvalue()), hs.getRelativeX()+raw.xPosition, hs.getRelativeY()+raw.yPosition, RawSETofPOINTER_MOTION.create(EnumSet.of(PointerMotionType.PointerRelative)));
        }
        else {
            // Absolute moves use the request coordinates unchanged.
            theEvent= new PseudoRawMotionNotifyEvent((byte) 0, new RawWINDOW(win.getIDvalue()), raw.xPosition, raw.yPosition, RawSETofPOINTER_MOTION.create(EnumSet.of(PointerMotionType.PointerAbsolute)));
        }

        // Run directly, so the event is processed on this request's thread.
        final FakeEventRunner runMe= new FakeEventRunner(theEvent, client.getXserver().getClientManager().getServerClient(), raw.delayTime.value);

        runMe.run();
    }
}
