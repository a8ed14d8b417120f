/*
 * Builds the single-mode root frame and keeps its placement in session preferences. A saved origin
 * and size replace the caller's bounds only when the preferences hold an entry for this session
 * and screen that was recorded on the same X device. A listener on the new frame then stores the
 * frame's current location and size as a fresh entry after every move or resize.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xmanager.model.prefs.SessionWindowPreferences;
import com.meldavex.rx.xserver.ddx.javami.presentation.panel.WindowJPanel;
import com.meldavex.rx.xserver.dix.Window;

import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * This class is used to place and resize the root window using the existing prefs and update them when the root window
 * is moved or resized.
 */
public class PreferenceAwareRootFrameFactory implements SingleModeRootFrameFactory {

    private final SessionWindowPreferences preferences;

    public PreferenceAwareRootFrameFactory(SessionWindowPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    @NotNull
    public SingleModeRootFrame create(final Window rootWindow, @NotNull final Rectangle windowBounds,
                                      final WindowJPanel panel, String name,
                                      boolean hideOriginsW, final UUID sessionID,
                                      @NotNull final Rectangle allScreensBounds) {
        final int screenNum = rootWindow.getScreen().getSettings().getMyNum();
        final int deviceNum = rootWindow.getScreen().getSettings().getDeviceNum().getXDevice();
        final SessionWindowPreferences.Entry savedWindowSettings = preferences.find(sessionID, screenNum);

        // A saved entry applies only when its device number matches the current one. For example,
        // an entry stored for screen 0 on device 2 is ignored when screen 0 now maps to device 1,
        // and the caller's bounds are kept.
        if (savedWindowSettings != null && savedWindowSettings.getDeviceNum() == deviceNum) {
            // The caller's rectangle is changed in place, so the caller also sees the restored
            // bounds.
            windowBounds.setLocation(savedWindowSettings.getOrigin());
            windowBounds.setSize(savedWindowSettings.getDimension());
        }

        final SingleModeRootFrame rootFrame =
                new SingleModeRootFrame(rootWindow, windowBounds, panel, name, hideOriginsW, allScreensBounds);

        rootFrame.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(@NotNull final ComponentEvent e) {
                // Both handlers build the same entry from the event's component, so the stored
                // entry reflects the latest location and size whichever event fired.
                preferences.addItem(new SessionWindowPreferences.Entry(sessionID, screenNum, deviceNum,
                        e.getComponent().getLocation(), e.getComponent().getSize()));
            }

            @Override
            public void componentMoved(@NotNull final ComponentEvent e) {
                preferences.addItem(new SessionWindowPreferences.Entry(sessionID, screenNum, deviceNum,
                        e.getComponent().getLocation(), e.getComponent().getSize()));
            }
        });

        return rootFrame;
    }
}
