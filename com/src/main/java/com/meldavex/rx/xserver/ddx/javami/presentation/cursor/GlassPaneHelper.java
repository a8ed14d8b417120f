/*
 * Draws the X cursor as a Swing component on a root pane's glass pane and hides the native AWT
 * cursor while the pointer is inside. setup makes the glass pane visible, places the component at
 * the current pointer location, adds it, applies the source's entered state and only then
 * registers for callbacks. After that, cursorMoved keeps the component under the pointer and
 * cursorEntry switches between the drawn cursor and the default native one. teardown unregisters
 * the helper and removes the component from the glass pane.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation.cursor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.awt.IllegalComponentStateException;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JRootPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helps out a glass pane, responsible for managing the Java component for cursor.
 */
public class GlassPaneHelper implements IGlassPaneHelper, ICursorPositionListener {
    public static @Nullable Cursor EMPTY_CURSOR;

    static {
        if (GraphicsEnvironment.isHeadless()) {
            EMPTY_CURSOR = null;
        } else {
            final Toolkit toolkit = Toolkit.getDefaultToolkit();
            // This cursor is applied to the window while the drawn component is showing, so only
            // the component's image appears as the pointer.
            EMPTY_CURSOR = toolkit.createCustomCursor(toolkit.createImage(""), new Point(0, 0), "X Server Cursor");
        }
    }

    static void setAWTCursor(@Nullable Component component, Cursor cursor) {
        if (component == null) {
            return;
        }
        // Walks up the parents to the enclosing Window, or to the topmost parent if there is none,
        // so the cursor is set on the top-level component.
        Component topmost = component;
        while (!(topmost instanceof Window) && topmost.getParent() != null) {
            topmost = topmost.getParent();
        }
        topmost.setCursor(cursor);
    }

    private final JRootPane rootPane;
    private final Point hotspot;
    private final @NotNull JComponent glassComponent;

    private final @NotNull ICursorPositionSource cursorSource;

    public GlassPaneHelper(JRootPane rootPane, Point hotspot, JComponent cursor, ICursorPositionSource cursorSource) {
        this.rootPane = rootPane;
        this.hotspot = hotspot;
        this.glassComponent = cursor;
        this.cursorSource = cursorSource;
    }

    @Override
    public void setup() {
        final Component glassPane = rootPane.getGlassPane();
        if (!glassPane.isVisible()) {
            glassPane.setVisible(true);
        }

        final PointerInfo pointerInfo = MouseInfo.getPointerInfo();
        if ( pointerInfo != null ) {
            final Point location = pointerInfo.getLocation();
            cursorMoved(location.x, location.y);
        }
        ((Container)glassPane).add(glassComponent);
        // The helper is not yet a listener here, so it asks the source for its current entered
        // state.
        cursorEntry(cursorSource.isLastEntered());

        if (glassComponent.isVisible()) {
            glassComponent.repaint();
        }

        // Registering last means callbacks only arrive once the component is in the glass pane and
        // correctly placed.
        cursorSource.addListener(this);
    }

    @Override
    public void teardown() {
        cursorSource.removeListener(this);
        setInvisible(true);
        ( (Container) rootPane.getGlassPane() ).remove(glassComponent);
    }

    private void setVisible() {
        glassComponent.setVisible(true);
        setAWTCursor(rootPane, EMPTY_CURSOR);
    }

    /**
     * During teardown the native cursor is left as it is rather than reset to the default.
     */
    private void setInvisible(boolean isForTeardown) {
        glassComponent.setVisible(false);
        if (!isForTeardown) {
            setAWTCursor(rootPane, Cursor.getDefaultCursor());
        }
    }

    @Override
    public void cursorMoved(int absX, int absY) {
        try {
            // Converts screen coordinates to root-pane coordinates and subtracts the hotspot, e.g.
            // pointer (500,300), root pane at (100,50) and hotspot (4,4) give (396,246).
            final Point absOrigin = rootPane.getLocationOnScreen();
            glassComponent.setLocation(
                    absX - absOrigin.x - hotspot.x,
                    absY - absOrigin.y - hotspot.y
            );
        } catch (IllegalComponentStateException ignored) {
            // not showing on screen yet; location can't be computed
        }
    }

    @Override
    public void cursorEntry(boolean isLastEntered) {
        if (isLastEntered) {
            setVisible();
        } else {
            setInvisible(false);
        }
    }
}
