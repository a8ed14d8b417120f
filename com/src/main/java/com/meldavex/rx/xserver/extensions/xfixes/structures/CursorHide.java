/*
 * Tracks how many times one client has hidden the cursor on one screen, starting at one on
 * creation. increment and decrement adjust the count, and when the client goes away, clientGone
 * asks the XFixes extension to delete this record.
 */
package com.meldavex.rx.xserver.extensions.xfixes.structures;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.client.IClientStateListener;

import org.jetbrains.annotations.NotNull;

public class CursorHide implements IClientStateListener {
    public final int screenNbr;
    @NotNull
    public final Client client;
    private int hideCount;

    public CursorHide(int screenNbr, @NotNull Client client) {
        this.screenNbr = screenNbr;
        this.client = client;
        hideCount = 1;
    }

    /**
     * Equality uses the client index rather than the Client object and includes the current count,
     * so two records stop being equal once their counts diverge.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CursorHide that = (CursorHide) o;
        return (hideCount == that.hideCount &&
                screenNbr == that.screenNbr &&
                client.getClientIndex() == that.client.getClientIndex());
    }

    public int hashCode() {
        int result = screenNbr;
        result = 31 * result + client.getClientIndex();
        result = 31 * result + hideCount;
        return result;
    }

    public void clientDestroyed() {
    }

    public void clientGone() {
        client.getXserver().getExtensionManager().getXFixesExtension().deleteCursorHide(this);
    }

    /**
     * Returns the count after the decrement, for example 1 after one increment from the initial 1.
     */
    public int decrement() {
        this.hideCount = hideCount - 1;
        return hideCount;
    }

    public void increment() {
        hideCount = hideCount + 1;
    }
}
