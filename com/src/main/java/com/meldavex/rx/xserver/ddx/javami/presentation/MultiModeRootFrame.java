/*
 * Stands in for the X root window as an undecorated, non-resizable, non-focusable frame pinned at
 * screenRect's location. With the root weave off, it paints a screen snapshot taken by
 * takeSnapshot instead of the panel, and setVisible keeps the frame hidden while still starting
 * pointer polling. A Swing timer polls the pointer and forwards moves inside the root rectangle to
 * the panel as MOUSE_MOVED events. Call setShowRootWeave before setVisible, since setVisible reads
 * the flag when it runs.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.ddx.javami.presentation.panel.WindowJPanel;
import com.meldavex.rx.xserver.dix.Window;

import java.awt.Graphics;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MultiModeRootFrame extends XRootFrame
{
    private static final int MOUSE_POLL_INTERVAL = 150;

    /**
     * When null, takeSnapshot clears the background image and drawBackground draws nothing.
     */
    @Nullable
    private final Robot robot;
    @NotNull
    private final Rectangle screenRect;

    @Nullable
    private BufferedImage backgroundImage;
    private boolean showRootWeave;
    @NotNull
    private final Timer mouseTimer;
    @Nullable
    private Point lastMousePosition;

    @NotNull
    private final Rectangle xRootRect;

    public MultiModeRootFrame(Window xWindow, @NotNull Rectangle screenRect, WindowJPanel panel, String title,
                              @Nullable Robot robot) {
        super(xWindow, screenRect.getLocation(), panel, title);
        this.robot = robot;
        this.screenRect = screenRect;

        // Uses the panel's preferred size read once here, so later size changes are not reflected;
        // at (100,50) with 800x600 the pointer (899,649) is inside and (900,649) is not.
        xRootRect = new Rectangle(screenRect.x, screenRect.y,
                                  panel.getPreferredSize().width,
                                  panel.getPreferredSize().height);

        backgroundImage = null;
        mouseTimer = new Timer(MOUSE_POLL_INTERVAL, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updatePointerPosition();
            }
        });
        // Starting at null makes the first poll always forward a motion event, since equals(null)
        // is false.
        lastMousePosition = null;

        setAlwaysOnTop(false);
        setUndecorated(true);
        setResizable(false);
        setFocusableWindowState(false);

        getContentPane().add(panel, "Center");
        // Snaps the frame back to screenRect's location whenever it is moved anywhere else.
        addComponentListener(new ComponentAdapter() {
            public void componentMoved(ComponentEvent e) {
                int x = MultiModeRootFrame.this.screenRect.x;
                int y = MultiModeRootFrame.this.screenRect.y;
                if (MultiModeRootFrame.this.getX() != x ||
                    MultiModeRootFrame.this.getY() != y) {
                    MultiModeRootFrame.this.setLocation(x, y);
                }
            }
        });
    }

    public void setShowRootWeave(boolean showRootWeave) {
        this.showRootWeave = showRootWeave;
    }

    public void paint(@NotNull Graphics g) {
        if (showRootWeave) {
            super.paint(g);
        } else {
            drawBackground(g);
        }
    }

    /**
     * Draws the snapshot at once through getGraphics instead of scheduling a repaint; getGraphics
     * returns null when the frame is not displayable, and then nothing is drawn.
     */
    public void repaint(long tm, int x, int y, int width, int height) {
        if (showRootWeave) {
            super.repaint(tm, x, y, width, height);
        } else {
            Graphics g = getGraphics();
            if (g != null) {
                drawBackground(g);
            }
        }
    }
    /**
     * Clearing lastMousePosition on hide makes the first poll after the next show forward the
     * pointer position.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            toBack();
            mouseTimer.start();
        } else {
            mouseTimer.stop();
            lastMousePosition = null;
        }
        // The frame is shown only with the weave on; the timer above runs either way.
        super.setVisible(showRootWeave && visible);
    }


    /**
     * On failure, such as a non-positive capture size or a denied permission, the background is
     * left null.
     */
    public void takeSnapshot() {
        try {
            if (robot != null) {
                backgroundImage = robot.createScreenCapture(screenRect);
            } else {
                backgroundImage = null;
            }
        } catch (IllegalArgumentException e) {
            backgroundImage = null;
            e.toString();
        } catch (SecurityException e) {
            backgroundImage = null;
            e.toString();
        }
    }

    public void update(@NotNull Graphics g) {
        if (showRootWeave) {
            super.update(g);
        } else {
            drawBackground(g);
        }
    }

    private void drawBackground(@NotNull Graphics g) {
        if (backgroundImage != null) {
            g.drawImage(backgroundImage, 0, 0, this);
        }
    }

    /**
     * Runs on the Swing thread via the timer; a null PointerInfo, as when no pointer device is
     * present, skips the poll.
     */
    private void updatePointerPosition() {
        PointerInfo pi = MouseInfo.getPointerInfo();

        if (pi != null) {
            Point p = pi.getLocation();
            if (!p.equals(lastMousePosition)) {
                lastMousePosition = p;
                if (xRootRect.contains(p)) {
                    // Component coordinates are relative to screenRect: at origin (100,50), a
                    // pointer at (130,70) yields x=30, y=20, and screen coordinates 130,70.
                    panel.onPointerMotion(new MouseEvent(
                        this,
                        MouseEvent.MOUSE_MOVED,
                        System.currentTimeMillis(),
                        0,
                        p.x - screenRect.x,
                        p.y - screenRect.y,
                        p.x, p.y,
                        0,
                        false,
                        MouseEvent.NOBUTTON));
                }
            }
        }
    }
}
