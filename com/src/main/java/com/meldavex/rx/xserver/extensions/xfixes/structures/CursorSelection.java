/*
 * Records one client's request for cursor-change events on one window, together with a set of
 * event types. It listens to both the client and the window, so the record is removed from the
 * XFixes extension when either one goes away. The window ID and client index are copied at
 * construction and, with the mask, make up the identity used by equals and hashCode. The Window
 * and Client objects are excluded from that identity and serve to reach the server.
 */
package com.meldavex.rx.xserver.extensions.xfixes.structures;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.client.IClientStateListener;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.window.NullWindowStateListener;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.CursorEventType;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class CursorSelection extends NullWindowStateListener implements IClientStateListener {
    @NotNull
    public final XID windowID;
    public final int clientIndex;
    @NotNull
    @OmitFromEqualsAndHashCode
    public final Window window;
    @OmitFromEqualsAndHashCode
    @NotNull
    public final Client client;
    @NotNull
    public Set<CursorEventType> eventMask;

    public  CursorSelection(@NotNull Window window, @NotNull Client client, @NotNull Set<CursorEventType> eventMask) {      
        this.windowID = window.getXID();
        this.clientIndex = client.getClientIndex();
        this.window = window;
        this.client = client;
        this.eventMask = eventMask;
    }

    /**
     * Replaces the mask in place. Because equals and hashCode include the mask, the record's hash
     * changes with it.
     */
    public void setEventMask(@NotNull Set<CursorEventType> eventMask) {
        this.eventMask = eventMask;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Equality also depends on the superclass's own equals.
        if (!super.equals(o)) return false;

        CursorSelection that = (CursorSelection) o;

        return (clientIndex == that.clientIndex &&
                eventMask.equals(that.eventMask) &&
                windowID.equals(that.windowID));
    }

    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + windowID.hashCode();
        result = 31 * result + clientIndex;
        result = 31 * result + eventMask.hashCode();
        return result;
    }

    public void clientGone() {
        client.getXserver().getExtensionManager().getXFixesExtension().deleteCursorSelection(this);
    }

    public void clientDestroyed() {
    }

    /**
     * Performs the same removal as clientGone, triggered by the window's destruction instead.
     */
    @Override
    public void windowDestroyed() {
        client.getXserver().getExtensionManager().getXFixesExtension().deleteCursorSelection(this);
    }
}
