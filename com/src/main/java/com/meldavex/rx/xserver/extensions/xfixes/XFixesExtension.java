/*
 * Maintains this extension's state for cursor hiding and for cursor-change notifications, and
 * wraps one XFixesDisplayCursor around each screen's display cursor chain. init creates the
 * wrappers, so it must run before getLastCursor, which throws for a screen without one. Hides are
 * counted per screen and client. Adding a screen's first entry for a client, or dropping one,
 * redisplays that screen's last cursor so the wrapper can switch between the real and the
 * invisible cursor. Cursor selections record which clients want notify events for a window, and
 * the wrappers read them when the cursor changes. reset undoes all of this.
 */
package com.meldavex.rx.xserver.extensions.xfixes;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.cursor.CursorAnimatorSingle;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.screen.wrapping.displaycursor.ADisplayCursor;
import com.meldavex.rx.xserver.extensions.Extension;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.xfixes.cursor.XFixesDisplayCursor;
import com.meldavex.rx.xserver.extensions.xfixes.structures.CursorHide;
import com.meldavex.rx.xserver.extensions.xfixes.structures.CursorSelection;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XFixesExtension extends Extension {
    /**
     * One wrapper per screen, in screen-manager order, filled by init and emptied by reset.
     */
    @NotNull
    private final List<XFixesDisplayCursor> displayCursorWrappers = new ArrayList<XFixesDisplayCursor>();

    /**
     * Public so the display cursor wrappers can scan it when sending notify events. Each window
     * and client pair appears at most once when entries are added through setCursorSelection.
     */
    @NotNull
    public final List<CursorSelection> cursorSelections;
    /**
     * At most one entry per screen and client pair, each holding its own count.
     */
    @NotNull
    private final List<CursorHide> cursorHides;

    public XFixesExtension(IExtensionMap extMap) {
        super(ExtensionDefinition.XFixes.getOpCode(), extMap, true);
        cursorSelections = new ArrayList<CursorSelection>();
        cursorHides = new ArrayList<CursorHide>();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Equality also covers the inherited state and all three lists, element by element.
        if (!super.equals(o)) return false;

        XFixesExtension that = (XFixesExtension) o;

        if (!cursorHides.equals(that.cursorHides)) return false;
        if (!cursorSelections.equals(that.cursorSelections)) return false;
        if (!displayCursorWrappers.equals(that.displayCursorWrappers)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + displayCursorWrappers.hashCode();
        result = 31 * result + cursorSelections.hashCode();
        result = 31 * result + cursorHides.hashCode();
        return result;
    }

    @Override
    public void reset() {
        // Unwrapping first takes each decorator out of its screen's chain before the list that
        // tracks it is dropped.
        for (ADisplayCursor wrapper : displayCursorWrappers) {
            wrapper.unwrap();
        }
        displayCursorWrappers.clear();
        cursorSelections.clear();
        cursorHides.clear();
    }

    /**
     * Returns false and changes nothing when this client holds no hide on the screen. Otherwise
     * the count drops by one, and when it reaches zero the entry is removed, which also redisplays
     * the screen's cursor.
     */
    public boolean decrementCursorHide(int scrnNbr, Client client) {
        for (CursorHide hide : cursorHides) {
            if (hide.screenNbr == scrnNbr  && hide.client == client) {
                if (hide.decrement() == 0) {
                    deleteCursorHide(hide);
                }
                return true;
            }
        }
        return false;
    }

    public void deleteCursorHide(CursorHide hide) {
        // Stops client-state callbacks for this entry before it leaves the list; the cursor is
        // then redrawn, so the invisible cursor goes away once no other hide remains on the
        // screen.
        hide.client.deregisterClientStateListener(hide);
        cursorHides.remove(hide);
        updateScreenCursor(hide.screenNbr);
    }

    /**
     * Matches on window and client rather than object identity, so a freshly built entry with the
     * same pair removes the stored one; at most one entry is removed.
     */
    public void deleteCursorSelection(CursorSelection entry) {
        Iterator<CursorSelection> iter = cursorSelections.iterator();
        while (iter.hasNext()) {
            CursorSelection existing = iter.next();
            if (existing.window == entry.window && existing.client == entry.client) {
                iter.remove();
                existing.window.deregisterWindowStateListener(entry);
                existing.client.deregisterClientStateListener(entry);
                break;
            }
        }
    }

    /**
     * May return null when the screen's wrapper has not yet been given a cursor to display.
     */
    @Nullable
    public CursorAnimatorSingle getLastCursor(IScreen forScreen) {
        for (XFixesDisplayCursor decorator : displayCursorWrappers) {
            if (decorator.getScreen() == forScreen) {
                return decorator.lastCursor;
            }
        }
        throw new IllegalStateException("XFixes is not supporting screen " + forScreen.getMyNum());
    }

    /**
     * A repeat call for the same screen and client only bumps the count, and no redisplay is
     * needed because the cursor is already hidden. A new entry is listened to for client-state
     * changes and triggers a redisplay so the invisible cursor takes effect.
     */
    public void incrementCursorHide(int screenNbr, Client client) {
        for (CursorHide hide : cursorHides) {
            if (hide.screenNbr == screenNbr && hide.client == client) {
                hide.increment();
                return;
            }
        }
        CursorHide hide = new CursorHide(screenNbr, client);
        cursorHides.add(hide);
        client.registerClientStateListener(hide);
        updateScreenCursor(screenNbr);
    }

    /**
     * Re-sends the wrapper's remembered real cursor through its displayCursor, which decides from
     * the current hide list whether to show it or the invisible cursor.
     */
    private void updateScreenCursor(int screenNbr) {
        for (XFixesDisplayCursor decorator : displayCursorWrappers) {
            if (decorator.getScreen().getMyNum() == screenNbr) {
                decorator.displayCursor(decorator.lastCursor);
                break;
            }
        }
    }

    public void init(XServer server) {
        // Each wrapper is put into its screen's chain straight away through wrap.
        for (IScreen screen : server.getScreenManager().getScreens()) {
            XFixesDisplayCursor wrapper = new XFixesDisplayCursor(screen.getDisplayCursorChain());
            wrapper.wrap();
            displayCursorWrappers.add(wrapper);
        }
    }

    /**
     * True if any client holds a hide on the screen; which client holds it does not matter.
     */
    public boolean isAnyHides(int screenNbr) {
        for (CursorHide hide : cursorHides) {
            if (hide.screenNbr == screenNbr) return true;
        }
        return false;
    }

    /**
     * For an existing window and client pair only the event mask is replaced, and no listeners are
     * added again. A new entry is stored and registered with both its window and its client.
     */
    public void setCursorSelection(@NotNull CursorSelection entry) {
        for (CursorSelection existing : cursorSelections) {
            if (existing.window == entry.window && existing.client == entry.client) {
                existing.setEventMask(entry.eventMask);
                return;
            }
        }
        cursorSelections.add(entry);
        entry.window.registerWindowStateListener(entry);
        entry.client.registerClientStateListener(entry);
    }
}
