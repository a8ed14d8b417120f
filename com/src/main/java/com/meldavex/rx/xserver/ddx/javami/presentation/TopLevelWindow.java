/*
 * Presents an X window as a top-level AWT/Swing window that owns the Swing panel, key routing,
 * clipboard sync, cursor and title annotation. A listener sets activeWindow and registers the
 * instance as a KeyEventDispatcher when the window activates, then unregisters it on deactivation,
 * so key events only reach the X server while a window is active. dispatchKeyEvent passes each AWT
 * key event to the shared keyboard handler, and the RawKeyEventGeneratorImpl, built with this
 * instance as owner, flushes the resulting raw events back through handleResultingEvents to the
 * server. Cursor changes are captured on the calling thread and applied on the Swing thread by
 * replacing glassPaneHelper.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.guiutils.SwingGetter;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.jni.awt.RxAWT;
import com.meldavex.rx.launcher.ResourceUtils;
import com.meldavex.rx.util.Time;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSetLatchingKeysEvent;
import com.meldavex.rx.xserver.ddx.javami.IHasSurface;
import com.meldavex.rx.xserver.ddx.javami.IRawKeyboardEventHandler;
import com.meldavex.rx.xserver.ddx.javami.IRawKeyboardEventHandlerOwner;
import com.meldavex.rx.xserver.ddx.javami.PointerMotionListener;
import com.meldavex.rx.xserver.ddx.javami.RawKeyEventGenerator;
import com.meldavex.rx.xserver.ddx.javami.presentation.cursor.GlassCursorComponent;
import com.meldavex.rx.xserver.ddx.javami.presentation.cursor.GlassPaneHelper;
import com.meldavex.rx.xserver.ddx.javami.presentation.cursor.IGlassPaneHelper;
import com.meldavex.rx.xserver.ddx.javami.presentation.cursor.NullGlassPaneHelper;
import com.meldavex.rx.xserver.ddx.javami.presentation.panel.IContainer;
import com.meldavex.rx.xserver.ddx.javami.presentation.panel.IContainerPanel;
import com.meldavex.rx.xserver.ddx.javami.presentation.panel.WindowJPanel;
import com.meldavex.rx.xserver.ddx.javami.presentation.panel.WindowPanelFactory;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.cursor.CursorAnimatorSingle;
import com.meldavex.rx.xserver.dix.device.eventprocessor.NativeKeyHandling;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TopLevelWindow extends BaseWindowPresentation implements KeyEventDispatcher, IRawKeyboardEventHandlerOwner {
    private static final Logger logger = LogManager.getLogger();
    /**
     * Read once at class load, so setShape returns false without building the box array whenever
     * the native call is unavailable.
     */
    private static final boolean isSetShapeImplemented = RxAWT.isSetShapeImplemented();

    /**
     * Flattens the region into x1,y1,x2,y2 shorts, four per box in iteration order, and returns
     * the native call's result. An empty region is sent as one zero-size box at the top-left of
     * its extents, e.g. extents (10,20)-(30,40) become (10,20,10,20).
     */
    static public boolean setShape(Object heavyweight, @NotNull Region clip, boolean redraw){
        if(!isSetShapeImplemented)
            return false;
        // Four shorts per rectangle and never fewer than four, so the empty case still has room
        // for its single degenerate box; three rectangles give twelve shorts.
        short[] boxCoords = new short[4*(Math.max(1,clip.getNumRects()))];
        int index = 0;
        if(clip.isEmpty()){
            Box extents = clip.getExtents();
            index = addBoxToShorts(boxCoords, index, new Box(extents.getX1(), extents.getY1(), extents.getX1(), extents.getY1()));
        }
        else {
            for (Box box : clip) {
                index = addBoxToShorts(boxCoords, index, box);
            }
        }
        return RxAWT.setShape(heavyweight,boxCoords, redraw);
    }

    /**
     * Writes the four corners starting at index and returns index + 4, the slot where the next box
     * begins.
     */
    private static int addBoxToShorts(short[] into, int index, Box box) {
        into[index++] = box.getX1();
        into[index++] = box.getY1();
        into[index++] = box.getX2();
        into[index++] = box.getY2();
        return index;
    }

    @OmitFromEqualsAndHashCode
    protected final XServer server;

    @OmitFromEqualsAndHashCode
    @Nullable
    protected WindowJPanel panel;

    @OmitFromEqualsAndHashCode
    private final IRawKeyboardEventHandler keyboardEventHandler;

    @OmitFromEqualsAndHashCode
    @NotNull
    protected final WindowListener windowListener;

    /**
     * Null until the first windowActivated call. It is the window passed to the caps-lock query in
     * updateLockingKeyStates.
     */
    @OmitFromEqualsAndHashCode
    @Nullable
    private Window activeWindow;        // used for key translation

    @OmitFromEqualsAndHashCode
    @NotNull
    private final RawWINDOW rawRootWindow;

    @OmitFromEqualsAndHashCode
    @NotNull
    private IGlassPaneHelper glassPaneHelper;

    @OmitFromEqualsAndHashCode
    @NotNull
    private final RawKeyEventGenerator keyEventGenerator;

    /**
     * Unlike the annotated fields, rootBounds and monitors take part in equals and hashCode.
     */
    @NotNull
    protected final Rectangle rootBounds;

    @NotNull
    protected final Rectangle[] monitors;

    public TopLevelWindow(@NotNull com.meldavex.rx.xserver.dix.Window window) throws HeadlessException {

        super(window);
        server = window.getServer();
        activeWindow = null;
        // Raw id of the screen's root window. It is the target of the latching-key pseudo events
        // and of the key event generator.
        rawRootWindow = new RawWINDOW(this.getXWindow().getScreen().getRootWindow().getIDvalue());
        windowListener = new TopLevelStateListener();
        this.panel = null;
        // Starts with an empty-cursor null helper, so the first SetCursorRunnable can call
        // teardown on it before installing its own helper.
        glassPaneHelper = new NullGlassPaneHelper(null, GlassPaneHelper.EMPTY_CURSOR);
        rootBounds = window.getScreen().getRootWindowBounds();
        monitors = window.getScreen().getMonitors();
        keyboardEventHandler = server.getGlobals().getKeyboardEventHandler();
        keyEventGenerator = new RawKeyEventGeneratorImpl(this, rawRootWindow);
    }

    private class TopLevelStateListener extends WindowAdapter {

        private final KeyboardFocusManager focusManager;
        private long lastDeactivateTime;

        public TopLevelStateListener() {
            focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        }

        @Override
        public void windowActivated(@NotNull WindowEvent e) {
            assert null != e;
            activeWindow = ((Window) e.getSource());
            if(TopLevelWindow.this.window.isRoot()){
                final XSessionElement settings = TopLevelWindow.this.window.getServer().getSettings();
                // In multi-window mode with the root window shown, the root is pushed behind the
                // other windows each time it activates.
                if(!settings.isSingleWindowMode() && settings.isShowRootWindow() && activeWindow != null)
                    activeWindow.toBack();
            }

            // register as active
            focusManager.addKeyEventDispatcher(TopLevelWindow.this);

            // Resynchronises the caps-lock latch state with the key-release flag set, because the
            // lock key may have changed while another application had focus.
            updateLockingKeyStates(true);

            if(isNotSwitchingWithinOurServer(e)) {
                // A reactivation 100 ms or less after the last deactivation skips the clipboard
                // copy, e.g. deactivated at 5000 and activated at 5060 gives 60. A negative delta
                // from a clock jump is treated as a genuine activation. lastDeactivateTime starts
                // at 0, so the first activation always copies.
                long deltaTime = Time.milliTime() - lastDeactivateTime;
                if (deltaTime <= 100 && deltaTime >= 0) {
                    // too soon to have reactivated (and of course, system time might have had a jump)
                    logger.debug("Ignoring windowActivated message -- appears to be spurious");
                }
                else {
                    logger.debug("Copying the clipboard to the X selection for server {}", server);
                    server.getClipboardManager().clipboardToXSelection();
                }
            }
        }

        @Override
        public void windowDeactivated(@NotNull WindowEvent e) {
            assert null != e;
            // Keyboard reset and selection export happen only when focus leaves for something
            // other than another window of this same server.
            if(isNotSwitchingWithinOurServer(e)) {
                keyboardEventHandler.reset(e, keyEventGenerator);

                logger.debug("Copying the X selection to the clipboard for server {}", server);
                server.getClipboardManager().copyXSelectionToClipboardOnDeactivate(e.getWindow().getName());
            }
            // unregister as active
            focusManager.removeKeyEventDispatcher(TopLevelWindow.this);
            lastDeactivateTime = Time.milliTime();
        }

        /**
         * True when there is no opposite window, when it is not an IAwtWindow, or when its X
         * window belongs to a different server.
         */
        private boolean isNotSwitchingWithinOurServer(@NotNull WindowEvent e){
            assert null != e;
            return e.getOppositeWindow() == null || !(e.getOppositeWindow() instanceof IAwtWindow) ||
                    ((IAwtWindow) e.getOppositeWindow()).getDixWindow().getServer() != server;
        }

        @Override
        public void windowClosing(WindowEvent e) {
            // Only closing the root window is reported to the server. Closing other top-level
            // windows does nothing here.
            if (window.isRoot()) {
                server.fireRootClosing();
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }

        final TopLevelWindow that = (TopLevelWindow) obj;

        return rootBounds.equals(that.rootBounds) && Arrays.equals(monitors, that.monitors);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes the same two fields that equals compares into the superclass hash with the usual
        // factor of 31, so equal objects hash alike.
        result = 31 * result + rootBounds.hashCode();
        result = 31 * result + Arrays.hashCode(monitors);
        return result;
    }

    @Override
    public Component getComponent() {
        // May return null until a panel is assigned, since the constructor leaves panel null. The
        // same holds for getPaintable and getContainer.
        return panel;
    }

    @Override
    public IContainerPanel getPaintable() {
        return panel;
    }

    @Override
    public ContainerInfo getTopContainer() {
        // The panel is its own top container, at offset (0,0).
        return new ContainerInfo(panel, new Point());
    }

    @Override
    public IContainer getContainer() {
        return panel;
    }

    /**
     * ThirdPartyCall:
     * @see KeyEventDispatcher#dispatchKeyEvent(KeyEvent)
     * */
    @Override
    public synchronized boolean dispatchKeyEvent(@NotNull KeyEvent keyEvent) {
        assert null != keyEvent;
        // The handler turns the AWT event into raw events through the generator.
        // handleResultingEvents must then run to forward them to the server.
        keyboardEventHandler.handleKeyEvent(keyEvent, keyEventGenerator);
        keyEventGenerator.handleResultingEvents();

        if (keyEvent.getID() == KeyEvent.KEY_PRESSED) {
            // After a Caps Lock press, the latch state is queried again, this time without the
            // release flag.
            if (keyEvent.getKeyCode() == KeyEvent.VK_CAPS_LOCK) {
                updateLockingKeyStates(false);
            }
        }

        // Alt+F4 returns false even though it was already passed to the handler, so AWT continues
        // normal dispatch of the shortcut.
        if ((keyEvent.getKeyCode() == KeyEvent.VK_F4)
        && (keyEvent.getModifiersEx() & KeyEvent.ALT_DOWN_MASK) != 0)
        {
            // don't eat Alt+F4 key
            return false;
        }

        // Returning true consumes the event so AWT stops dispatching it. Every other key event
        // returns false and also reaches the focused component.
        if (
                keyEvent.isActionKey()                                      // F1 - F12, arrows, Insert, Delete, Home, End, PageUp, PageDown.
                || keyEvent.getKeyCode() == KeyEvent.VK_ALT                 // VK_ALT is listed as an non-ActionKey
                || keyEvent.getID() == KeyEvent.KEY_TYPED                   // prevent the side effects from keyTyped event listeners
        ) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized void onMouseEvent() {
        // we pay attention to mouse events so that we can flush
        // multi-key synthesized modifiers to prevent unwanted
        // multiple keys being down.
        keyboardEventHandler.flushForMouseEvent(keyEventGenerator);
        // Forwards whatever the flush produced, through handleResultingEvents.
        keyEventGenerator.handleResultingEvents();
    }

    @Override
    public synchronized void handleResultingEvents(List<RawEvent> resultingEvents) {
        // Forwards the events one by one in list order. Synchronized, like the key and mouse entry
        // points, so batches from different threads do not interleave.
        for(RawEvent event : resultingEvents) {
            server.forwardSwingEvent(event);
        }
    }

    private void updateLockingKeyStates(boolean dispatchKeyReleases) {
        // Encodes the current caps-lock state of activeWindow and the release request as 1/0 in a
        // pseudo event aimed at the root window.
        boolean pseudoPressedState = NativeKeyHandling.instance.isCapsLockSet(activeWindow);
        final PseudoRawSetLatchingKeysEvent pseudoUpdate = new PseudoRawSetLatchingKeysEvent(rawRootWindow, pseudoPressedState ? 1 : 0, (dispatchKeyReleases ? 1 : 0));
        server.forwardSwingEvent(pseudoUpdate);
    }

    @Override
    public void dirtyAll() {
        super.dirtyAll();
        // The base class marks everything dirty first. The panel repaint is then posted to the
        // Swing thread.
        SwingUtilities.invokeLater(new RepaintComponent(panel));
    }



    /**
     * Builds the top-level panel on the Swing thread through SwingGetter. multWM is true when the
     * server is not in single-window mode and is read when the getter is constructed.
     */
    static protected class CreatePanel extends SwingGetter<WindowJPanel> {
        private final TopLevelWindow topLevelWindow;
        private final boolean multWM;

        protected CreatePanel(TopLevelWindow topLevelWindow) {
            this.topLevelWindow = topLevelWindow;
            multWM = !topLevelWindow.getXWindow().getServer().getSettings().isSingleWindowMode();
        }

        @Override
        protected WindowJPanel getOnSwing() {
            return WindowPanelFactory.buildTopLevelPanel(topLevelWindow, multWM);
        }
    }

    @Nullable
    protected Point getPanelLocation() {
        return new GetLocationOnScreen(panel).get();
    }

    @Nullable
    protected abstract JRootPane getRootPane();

    @Override
    public void unrealize() {
        // the custom cursor is reset as well
        super.unrealize();
        // Passing null installs the empty cursor and tears down any glass-pane cursor.
        setCustomCursor(null);
    }

    @Override
    public void setCustomCursor(@Nullable CursorAnimatorSingle cursor) {
        // The cursor's data is captured now, on the calling thread. The helper swap happens later
        // on the Swing thread.
        SwingUtilities.invokeLater(new SetCursorRunnable(cursor));
    }

    private class SetCursorRunnable implements Runnable {

        private final boolean isGlassPaneType;
        @NotNull private final Cursor javaCursor;
        @Nullable private final Point glassHotspot;
        @Nullable private final Picture glassPicture;

        protected SetCursorRunnable(@Nullable CursorAnimatorSingle cursor) {
            final Cursor emptyCursor = GlassPaneHelper.EMPTY_CURSOR;
            assert emptyCursor != null;

            // Null gives the empty cursor. A glass-pane cursor hides the Java cursor and keeps the
            // hotspot and picture for drawing. Any other cursor uses its own Java cursor.
            if(cursor == null) {
                isGlassPaneType = false;
                javaCursor = emptyCursor;
                glassHotspot = null;
                glassPicture = null;
            }
            else {
                isGlassPaneType = cursor.isGlassPaneType();
                if(isGlassPaneType) {
                    javaCursor = emptyCursor;
                    glassHotspot = cursor.getXHotspot();
                    glassPicture = cursor.getPicture();
                }
                else {
                    javaCursor = cursor.getJavaCursor();
                    glassHotspot = null;
                    glassPicture = null;
                }
            }
        }

        @Override
        public void run() {
            // The old helper is torn down before the new one is set up. glassPaneHelper is only
            // replaced here, on the Swing thread, after construction.
            glassPaneHelper.teardown();
            glassPaneHelper = buildNewHelper();
            glassPaneHelper.setup();
        }

        @NotNull
        private IGlassPaneHelper buildNewHelper() {
            final JRootPane rootPane = getRootPane();
            final IGlassPaneHelper result;
            // Without a root pane, even a glass-pane cursor falls back to a null helper, which
            // here holds the empty cursor.
            if(rootPane != null && isGlassPaneType) {
                assert glassPicture != null;
                result = new GlassPaneHelper(rootPane, glassHotspot, new GlassCursorComponent(getXID(), getPictureImage()), PointerMotionListener.staticAdapter);
            }
            else {
                result = new NullGlassPaneHelper(rootPane, javaCursor);
            }
            assert null != result;
            return result;
        }

        /**
         * Copies the cursor picture into a separate image while its drawing surface is held. The
         * surface is released in the finally block even if the copy fails.
         */
        private BufferedImage getPictureImage() {
            assert glassPicture != null;
            final IHasSurface surface = glassPicture.getDrawable().getDDXDrawable();
            try {
                surface.acquireDrawingSurface();
                final ColorModel colorModel = glassPicture.getPictFormat().getColorModel(false);

                final BufferedImage current = surface.getBufferedImage(colorModel);
                assert current != null;
                // The raster has the same size and layout as the surface image, so the copy stays
                // valid after the surface is released.
                final BufferedImage copy = new BufferedImage(colorModel, current.getRaster().createCompatibleWritableRaster(),
                                                                    current.isAlphaPremultiplied(), null);
                Graphics2D g2d = copy.createGraphics();
                try {
                    // Src replaces destination pixels, alpha included, instead of blending them,
                    // giving an exact copy.
                    g2d.setComposite(AlphaComposite.Src);
                    g2d.drawImage(current, null, null);
                }
                finally {
                    g2d.dispose();
                }
                return copy;
            }
            finally {
                surface.releaseDrawingSurface();
            }
        }
    }

    @Override
    public void setOpaque(boolean isOpaque) {
        // The opacity change is applied to the panel on the Swing thread.
        SwingUtilities.invokeLater(new SetOpaqueRunnable(panel, isOpaque));
    }

    //////////////////////////////////////////////////////////////////////////
    // Annotation
    //////////////////////////////////////////////////////////////////////////

    protected void appendAnnotations(@NotNull StringBuilder builder) {
        // Appends " [server - screen]" when both apply, or just one part, e.g. server index 2 on a
        // two-screen server yields both bundle texts joined by " - ". If neither applies, nothing
        // is appended.
        assert null != builder;
        if (isAnnotateServer() || isAnnotateScreen()) {
            final ResourceBundle mgrBundle = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

            builder.append(" [");

            if (isAnnotateServer()) {
                final int serverIndex = server.getServerIndex();
                final String text = MessageFormat.format(
                    ResourceUtils.forMessageFormat(mgrBundle.getString("MSG_ServerNumber")), serverIndex);
                builder.append(text);
                if (isAnnotateScreen()) {
                    builder.append(" - ");
                }
            }

            if (isAnnotateScreen()) {
                final int screenNumber = this.getXWindow().getScreen().getSettings().getMyNum();
                final String text = MessageFormat.format(
                    ResourceUtils.forMessageFormat(mgrBundle.getString("MSG_ScreenNumber")), screenNumber);
                builder.append(text);
            }

            builder.append(']');
        }
    }

    private boolean isAnnotateServer() {
        // Server index 0 gets no server annotation. Screen annotation needs more than one screen.
        return server.getServerIndex() > 0;
    }

    private boolean isAnnotateScreen() {
        return server.getScreenInfo().getScreens().size() > 1;
    }
}
