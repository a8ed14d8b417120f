/*
 * Presents the X root window on screen through a Swing frame. At realize time it builds either a
 * single-window-mode frame from the server's factory or a multi-mode frame that can be hidden, or
 * shown stacked beneath a client frame. realize creates the screen robot, then the panel, then the
 * frame. The robot and the frame come from nested SwingGetter helpers whose getOnSwing does the
 * work, and their result is read through get(). unrealize tears the frame down synchronously on
 * the Swing thread and clears all three fields. Cursor warps convert root coordinates to screen
 * coordinates through getAbsContentOrigin and are posted to Swing as robot moves.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.guiutils.SwingGetter;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.ThreadUtil;
import com.meldavex.rx.xmanager.XManager;
import com.meldavex.rx.xserver.ddx.javami.PointerMotionSynchronizer;
import com.meldavex.rx.xserver.ddx.javami.presentation.panel.WindowJPanel;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.screen.XRobot;

import java.awt.AWTException;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.WindowListener;
import java.util.UUID;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RootWindowJ2D extends TopLevelWindow
{
    /**
     * Null until realize and again after unrealize; it is also null when the robot could not be
     * created, and then setCursorPosition does nothing.
     */
    @OmitFromEqualsAndHashCode
    @Nullable
    private XRobot robot = null;
    /**
     * Set by realize and cleared by unrealize; hideRoot and displayRootBelow cast it to
     * MultiModeRootFrame, so they apply only outside single window mode.
     */
    @OmitFromEqualsAndHashCode
    @Nullable
    private XRootFrame frame = null;

    private final boolean swm;
    private final boolean showRootWeave;

    public RootWindowJ2D(@NotNull Window window) throws HeadlessException
    {
        super(window);
        swm = server.getSettings().isSingleWindowMode();
        // The weave flag can be true only outside single window mode: with swm on it is false
        // whatever the show-root setting says.
        showRootWeave = !swm && server.getSettings().isShowRootWindow();
    }

    /**
     * Adds the two settings flags to the superclass comparison; robot and frame take no part in
     * equality or the hash.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        if (!super.equals(o))
        {
            return false;
        }
        RootWindowJ2D that = (RootWindowJ2D) o;
        return showRootWeave == that.showRootWeave && swm == that.swm;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (swm ? 1 : 0);
        result = 31 * result + (showRootWeave ? 1 : 0);
        return result;
    }

    @Override
    public void setCursorPosition(int x, int y, @Nullable PointerMotionSynchronizer pms) {
        if (robot != null) {
            // Turns root-relative coordinates into screen coordinates, e.g. a content origin of
            // (100, 50) with x=10, y=20 gives (110, 70).
            Point contentLocation = getAbsContentOrigin();
            int absX = contentLocation.x + x;
            int absY = contentLocation.y + y;
            // The synchronizer records the target point before the move is queued, because the
            // move itself runs later on the Swing thread.
            if (pms != null) {
                pms.addMotion(absX, absY);
            }
            SwingUtilities.invokeLater(new RobotMouseMove(robot, absX, absY));
        }
    }

    @Override
    public void realize(boolean isPresentationChange)
    {
        // Robot and panel are created first because the frame builder takes both; the superclass
        // realize runs only once the frame exists.
        robot = new CreateRobot(window.getScreen().getDeviceIndex()).get();

        panel = new CreatePanel(this).get();
        // The title bar is shown unless the screen settings hide it.
        frame = new CreateFrame(rootBounds, robot, swm, window, !window.getScreen().getSettings().isHideTitleBar(),
                window.getServer().getSingleModeRootFrameFactory(), panel, getTitle(),
                window.getServer().getSettings().getId(), showRootWeave, windowListener).get();

        super.realize(isPresentationChange);
    }

    @Override
    public void unrealize()
    {
        // Nothing is cleared when no frame exists, as when realize never ran.
        super.unrealize();
        if (frame != null)
        {
            // Waits for the Swing-side teardown before dropping the references.
            Platform.swingInvokeAndWait(new UnrealizeFrame(this, panel, frame, windowListener));
            frame = null;
            panel = null;
            robot = null;
        }
    }

    @Override
    public Point getAbsContentOrigin()
    {
        // Negates the view origin, then adds the panel's location, or the frame bounds when that
        // is null; a view origin of (30, 40) with the panel at (200, 100) gives (170, 60).
        Point result = getPanelModel().getViewOrigin();
        result.x *= -1;
        result.y *= -1;

        Point swingResult = getPanelLocation();
        if (swingResult != null)
        {
            result.translate(swingResult.x, swingResult.y);
        }
        else
        {
            Rectangle bounds = getFrameBounds();
            if (bounds != null)
            {
                result.translate(bounds.x, bounds.y);
            }
        }

        return result;
    }

    @Nullable
    protected Rectangle getFrameBounds()
    {
        // The bounds come from a GetComponentBounds runnable handed to Platform.syncWithSwing; the
        // result may be null.
        GetComponentBounds runnable = new GetComponentBounds(frame);
        Platform.syncWithSwing(runnable, runnable);
        return runnable.getResult();
    }

    @Override
    public boolean isVisible()
    {
        return new GetVisible(frame).get();
    }

    public void hideRoot()
    {
        // Needs a realized multi-mode frame, else the cast fails; the one-argument ShowRootFrame
        // only hides the frame.
        MultiModeRootFrame frame = (MultiModeRootFrame) this.frame;
        Platform.swingInvokeAndWait(new ShowRootFrame(frame));
    }

    public void displayRootBelow(@NotNull Window win)
    {
        // Finds the XFrame that holds the given window's top container; ShowRootFrame sets the
        // root's z-order against that frame.
        XFrame frameWindow = (XFrame) SwingUtilities.windowForComponent(win.getDDXWindow().getPresentation().
                getTopContainer().container);
        MultiModeRootFrame frame = (MultiModeRootFrame) this.frame;
        // Shows the root frame; when the weave is off, a snapshot is taken first.
        Platform.swingInvokeAndWait(new ShowRootFrame(frame, showRootWeave, frameWindow));
    }

    public void refreshFrame()
    {
        // Queues the repaint and returns without waiting for it.
        SwingUtilities.invokeLater(new RepaintComponent(frame));
    }

    /**
     * Holds every input the frame needs so that getOnSwing can build it; each field is set once in
     * the constructor.
     */
    private static class CreateFrame extends SwingGetter<XRootFrame>
    {

        private final Rectangle rootBounds;

        private final Robot robot;

        private final boolean swm;

        private final Window window;

        private final boolean decorated;

        private final SingleModeRootFrameFactory factory;

        private final WindowJPanel panel;

        private final String title;

        private final UUID sessionID;

        private final boolean showRootWeave;

        private final WindowListener windowListener;

        private CreateFrame(Rectangle rootBounds, Robot robot, boolean swm, Window window, boolean decorated,
                SingleModeRootFrameFactory factory, WindowJPanel panel, String title, UUID sessionID,
                boolean showRootWeave, WindowListener windowListener)
        {
            this.rootBounds = rootBounds;
            this.robot = robot;
            this.swm = swm;
            this.window = window;
            this.decorated = decorated;
            this.factory = factory;
            this.panel = panel;
            this.title = title;
            this.sessionID = sessionID;
            this.showRootWeave = showRootWeave;
            this.windowListener = windowListener;
        }

        @Override
        protected XRootFrame getOnSwing()
        {
            XRootFrame rootFrame;
            // The copy goes in as the screen rectangle, while the factory also receives the
            // original rootBounds.
            Rectangle screenRect = new Rectangle(rootBounds);
            if (swm)
            {
                rootFrame = factory.create(window, screenRect, panel, title, decorated, sessionID, rootBounds);
            }
            else
            {
                // Multi mode receives the robot, which is null if its creation failed.
                MultiModeRootFrame mmFrame = new MultiModeRootFrame(window, screenRect, panel, title, robot);
                mmFrame.setShowRootWeave(showRootWeave);
                rootFrame = mmFrame;
            }
            // The frame is packed and given the window listener before it becomes visible; the
            // panel is told it is realized last.
            rootFrame.pack();
            rootFrame.getAwtWindow().addWindowListener(windowListener);
            rootFrame.setVisible(true);
            panel.onRealize();

            return rootFrame;
        }
    }

    private static class CreateRobot extends SwingGetter<XRobot>
    {
        private final int deviceIndex;

        private CreateRobot(int deviceIndex)
        {
            this.deviceIndex = deviceIndex;
        }

        @Override
        protected XRobot getOnSwing()
        {
            GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
            // An index beyond the device array throws ArrayIndexOutOfBoundsException.
            GraphicsDevice dev = devices[deviceIndex];
            XRobot result;
            try
            {
                result = new XRobot(dev);
            }
            catch (AWTException e)
            {
                // A robot that cannot be created yields null instead of an exception, which turns
                // later cursor warps into no-ops.
                result = null;
            }
            return result;
        }
    }

    /**
     * Run synchronously by unrealize, which passes the RootWindowJ2D itself as the key event
     * dispatcher.
     */
    private static class UnrealizeFrame implements Runnable
    {
        private final KeyEventDispatcher keyEventDispatcher;

        private final WindowJPanel panel;

        private final XRootFrame frame;

        private final WindowListener windowListener;

        protected UnrealizeFrame(KeyEventDispatcher keyEventDispatcher, WindowJPanel panel, XRootFrame frame,
                WindowListener windowListener)
        {
            this.keyEventDispatcher = keyEventDispatcher;
            this.panel = panel;
            this.frame = frame;
            this.windowListener = windowListener;
        }

        @Override
        public void run()
        {
            // The panel is notified and the dispatcher removed before the frame is hidden,
            // stripped of its root pane UI and child components, and disposed.
            panel.onUnrealize();
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyEventDispatcher);
            frame.setVisible(false);
            frame.getRootPane().setUI(null);
            UnrealizePanel.removeChildComponents(panel);
            frame.dispose();
            // The listener that CreateFrame registered is removed and the content pane emptied
            // after dispose.
            frame.getAwtWindow().removeWindowListener(windowListener);
            frame.getContentPane().removeAll();
        }
    }

    private String getTitle()
    {
        // Joins the root window title, any annotations, then " - " and XManager.PRODUCT_NAME; with
        // no annotations a title of Root becomes "Root - " followed by the product name.
        StringBuilder builder = new StringBuilder();
        builder.append(server.getGlobals().getRootWindowTitle());

        appendAnnotations(builder);

        builder.append(" - ").append(XManager.PRODUCT_NAME);
        return builder.toString();
    }

    @Nullable
    @Override
    protected JRootPane getRootPane()
    {
        // Must be called on the AWT thread; returns null while no frame exists.
        ThreadUtil.verifyAWT();
        return frame == null ? null : frame.getRootPane();
    }
}
