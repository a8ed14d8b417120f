/*
 * Acts as a decorator in a screen's display cursor chain. It hides the cursor by passing a
 * one-pixel invisible cursor down the chain while the extension reports any hide on its screen,
 * yet remembers the real cursor it was given. Whenever that real cursor changes it sends a
 * DisplayCursorNotify event to each client whose cursor selection asks for one. It places itself
 * just after the render extension's decorator in the chain, or at the front when that decorator is
 * absent.
 */
package com.meldavex.rx.xserver.extensions.xfixes.cursor;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.xfixes.RawXFixesCursorNotifyEvent;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.ICursor;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.cursor.CoreCursorImage;
import com.meldavex.rx.xserver.dix.cursor.CursorAnimatorSingle;
import com.meldavex.rx.xserver.dix.screen.wrapping.DecoratorChain;
import com.meldavex.rx.xserver.dix.screen.wrapping.displaycursor.ADisplayCursor;
import com.meldavex.rx.xserver.dix.screen.wrapping.displaycursor.IDisplayCursor;
import com.meldavex.rx.xserver.dix.structures.CursorBits;
import com.meldavex.rx.xserver.dix.structures.MajorMinor;
import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.render.cursor.RenderDisplayCursor;
import com.meldavex.rx.xserver.extensions.xfixes.XFixesExtension;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.CursorEventType;
import com.meldavex.rx.xserver.extensions.xfixes.structures.CursorSelection;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XFixesDisplayCursor extends ADisplayCursor {
    @OmitFromEqualsAndHashCode
    @NotNull
    private final XServer server;
    /**
     * Built once per screen and sent down the chain instead of the real cursor while the screen
     * has hides.
     */
    @NotNull
    private final ICursor invisibleCursor;
    /**
     * Always the real cursor last requested, never the invisible one, so the screen can be
     * restored once hides are cleared.
     */
    @Nullable
    public CursorAnimatorSingle lastCursor;

    public XFixesDisplayCursor(DecoratorChain<IDisplayCursor> chain) {
        super(chain);
        server = chain.getScreen().getServer();
        // Server and image formats both come from the chain's screen, so the invisible cursor
        // matches that screen's server.
        IImageFormats imageFormats = ServerImageFormats.getImageFormat(chain.getScreen().getServer());
        // Takes a fresh serial from the server, like any other cursor.
        invisibleCursor = new CursorAnimatorSingle(
                new CoreCursorImage(server.getOriginatingDefaults().getBestCursorSize(),
                        0, 0,
                        0,0, 0,0,
                        new CursorBits(new byte[4], new byte[4], 1, 1, 0, 0), //all-zero mask makes the pixel transparent
                        imageFormats
                ),
                server.getNextCursorSerial()
        );
        lastCursor = null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        XFixesDisplayCursor that = (XFixesDisplayCursor) o;

        if (!invisibleCursor.equals(that.invisibleCursor)) return false;
        if (lastCursor != null ? !lastCursor.equals(that.lastCursor) : that.lastCursor != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + invisibleCursor.hashCode();
        result = 31 * result + (lastCursor != null ? lastCursor.hashCode() : 0);
        return result;
    }

    @Override
    public void displayCursor(ICursor cursor) {
        XFixesExtension extension = server.getExtensionManager().getXFixesExtension();
        // The hide check runs on every call, so a redisplay of the same cursor can still switch
        // between hidden and shown.
        next().displayCursor(extension.isAnyHides(getScreen().getMyNum()) ? invisibleCursor : cursor);
        // Compares by reference: redisplaying the same cursor object sends no events. The cast
        // requires every cursor passed in to be a CursorAnimatorSingle.
        if (lastCursor != cursor) {
            lastCursor = (CursorAnimatorSingle) cursor;
            for (CursorSelection entry : extension.cursorSelections) {
                // Only selections whose mask includes DisplayCursorNotify get an event; other
                // selections are skipped.
                if (entry.eventMask.contains(CursorEventType.DisplayCursorNotify)) {
                    Client client = entry.client;
                    MajorMinor negotiatedVersion = client.getRegistered(ExtensionDefinition.XFixes.name);
                    // The name atom is sent only to clients that negotiated major version 2 or
                    // higher; for example a client on version 1 receives atom 0.
                    IRawEvent event = new RawXFixesCursorNotifyEvent(client.getClientIndex(),
                            false,
                            client.getSequence(),
                            CursorEventType.DisplayCursorNotify.ordinal(),
                            new RawWINDOW(entry.window.getXID().value()),
                            cursor.getSerial(),
                            new RawTIMESTAMP(server.getGlobals().getCurrentTime().getTimestamp()),
                            new RawATOM(negotiatedVersion.major >= 2 ? cursor.getNameAtom() : 0));
                    client.writeEvent(event);
                }
            }
        }
    }

    @Override
    public void timerEvent(int eventSerialNumber) {
        // Timer ticks are passed on unchanged.
        next().timerEvent(eventSerialNumber);
    }

    @Override
    protected int getChainIndex() {
        // Returns the position just after the first RenderDisplayCursor in the chain. For a chain
        // [A, RenderDisplayCursor, B] the match is at i = 1, so the result is 2. With no such
        // decorator the result stays 0, the front of the chain.
        int result = 0;
        int i = 0;
        for (IDisplayCursor wrapper : chain.getList()) {
            if (wrapper instanceof RenderDisplayCursor) {
                result = i + 1;
                break;
            }
            i++;
        }
        return result;
    }
}
