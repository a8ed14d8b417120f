package com.meldavex.rx.xserver.ddx.javami.presentation.cursor;

import java.awt.Cursor;

import javax.swing.JRootPane;

/**
 * A null implementation used when the JVM/UI isn't suitable for managing the default Java glasspane cursor.
 */
public class NullGlassPaneHelper implements IGlassPaneHelper {
    private final JRootPane rootPane;
    private final Cursor javaCursor;

    public NullGlassPaneHelper(JRootPane rootPane, Cursor javaCursor) {
        this.rootPane = rootPane;
        this.javaCursor = javaCursor;
    }

    @Override
    public void setup() {
        // This only sets the given cursor on the top-level window; teardown leaves it in place.
        GlassPaneHelper.setAWTCursor(rootPane, javaCursor);
    }

    @Override
    public void teardown() {
    }
}
