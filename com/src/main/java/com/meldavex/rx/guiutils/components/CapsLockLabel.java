/*
 * Shows its text in red only while caps lock is on: a 200 ms Swing timer polls the native caps
 * lock state for the enclosing window and caches it. The timer runs only between addNotify and
 * removeNotify, so polling happens only while the label is in a displayed hierarchy.
 */
package com.meldavex.rx.guiutils.components;

import com.meldavex.rx.xserver.dix.device.eventprocessor.NativeKeyHandling;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A simple component that paints the given foreground only when CapsLock is locked.
 */
public class CapsLockLabel extends JLabel {
    private boolean capsLock;
    private final Timer timer = new Timer(200, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            updateCapsLock();
        }
    });

    public CapsLockLabel() {
        capsLock = false;
        setForeground(Color.RED);
    }


    private void updateCapsLock() {
        // Repaints only when the polled state differs from the cached flag, so unchanged ticks
        // cost nothing.
        if (capsLock!=isCapsLock()) {
            capsLock = !capsLock;
            repaint();
        }
    }

    private boolean isCapsLock() {
        return NativeKeyHandling.instance.isCapsLockSet(SwingUtilities.getWindowAncestor(this));
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Skipping super leaves the label blank while caps lock is off.
        if (capsLock) {
            super.paintComponent(g);
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        timer.start();
    }

    @Override
    public void removeNotify() {
        timer.stop();
        super.removeNotify();
    }
}
