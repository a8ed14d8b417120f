/*
 * Tracks the pointer sprite: the displayed cursor, its logical and physical hot spots, the window
 * it is in, and the limits that confine it. confineCursorToWindow derives hotLimits and an
 * optional hotShape from a window's border, then checkPhysLimits asks the screen for physical
 * limits. It moves the physical hot spot inside those limits and the shape, and either lets the
 * screen generate events or feeds a synthetic MotionNotify through the pointer's input processor.
 * xyToWindow walks the window tree to find the deepest visible window under a point, and leaves
 * the root-to-leaf path in spriteTrace. changeToCursor re-checks the limits when a new cursor's
 * hot spot differs, then redisplays it.
 */
package com.meldavex.rx.xserver.dix;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.util.IdentityLinkedList;
import com.meldavex.rx.xserver.dix.cursor.CursorResource;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.HotSpot;
import com.meldavex.rx.xserver.dix.structures.NotifyMode;
import com.meldavex.rx.xserver.dix.structures.PointerWindowInteraction;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.xevent.KeyButtonPointerEvent;
import com.meldavex.rx.xserver.dix.xevent.MotionNotifyEvent;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;

import java.awt.Point;
import java.io.Serializable;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Sprite implements Serializable
{
    public static final Logger logger = LogManager.getLogger();
    // current cursor, can be NULL, which means no cursor is displayed.
    @Nullable
    private CursorResource current;
    // limits for hotspot in frame buffer coordinates
    @Nullable
    private Box hotLimits;
    private boolean confinedToWindow; // True if confined to this window or one of its descendants

    @Nullable
    private Region hotShape;                    // additional region in frame buffer coordinates

    /**
     * Set from screen.cursorLimits for the current cursor within hotLimits; the hot spot is
     * bounded by this box.
     */
    @Nullable
    private Box physLimits;   // limits for hotspot in frame buffer coordinates
    // window the sprite is currently in
    private Window win;
    // sprite hot spot in logical coordinates
    @NotNull
    private final HotSpot hotLogical;
    // sprite hot spot in physical coordinates
    @NotNull
    private final HotSpot hotPhys;
    // list of windows
    @OmitFromEqualsAndHashCode
    @NotNull
    private final List<Window> spriteTrace;

    /**
     * Time source for synthetic motion events when input is not being replayed.
     */
    @NotNull
    private final TimeStamp currentTime;


    /**
     * Starts in the screen's root window with no cursor and no shape, and with hotLimits covering
     * the root's geometry. physLimits refers to the same Box object until checkPhysLimits replaces
     * it, and the trace holds only the root.
     */
    public Sprite(@NotNull IScreen screen, @NotNull TimeStamp currentTime) {
        this.current = null;
        win = screen.getRootWindow();
        hotLimits = new Box(new XRectangle(win.getX(), win.getY(), win.getWidth(), win.getHeight()));
        confinedToWindow = false;
        this.hotLogical = new HotSpot(screen);
        this.hotPhys = new HotSpot(screen);
        this.currentTime = currentTime;
        physLimits = hotLimits;
        hotShape = null;
        spriteTrace = new IdentityLinkedList<Window>();
        spriteTrace.add(win);
    }

    @Nullable
    public CursorResource getCursor() {
        return current;
    }

    public void setCursor(CursorResource cursor) {
        this.current = cursor;
    }

    @Nullable
    public IScreen getScreen() {
        return win != null ? win.getScreen() : null;
    }

    @Nullable
    public Region getHotShape() {
        return hotShape;
    }

    @NotNull
    public HotSpot getHotLogical() {
        return hotLogical;
    }

    /**
     * A logical move updates both hot spots so the physical one follows. setHotPhys below changes
     * only the physical one.
     */
    public void setHotLogical(@NotNull HotSpot spot) {
        logger.debug("Pointer move, from {} to {}", hotLogical, spot);
        hotLogical.copy(spot);
        hotPhys.copy(spot);
    }

    @NotNull
    public HotSpot getHotPhys() {
        return hotPhys;
    }

    public void setHotPhys(@NotNull HotSpot spot) {
        logger.debug("Pointer warp, from {} to {}", hotPhys, spot);
        hotPhys.copy(spot);
    }

    /**
     * Reached through the current window's screen, so win must be set before any call that needs
     * input state.
     */
    @Nullable
    private InputInfo getInputInfo() {
        return win.getScreen().getServer().getGlobals().getInputInfo();
    }

    @Nullable
    public Box getPhysLimits() {
        return physLimits;
    }

    public boolean isConfinedToWindow() {
        return confinedToWindow;
    }

    public Window getWin() {
        return win;
    }

    public void setWin(Window w) {
        this.win = w;
    }

    /**
     * A null screen keeps the physical hot spot's screen. The current cursor must be non-null,
     * because its cursor image is passed to cursorLimits.
     */
    private void checkPhysLimits(
            @Nullable IScreen screen,
            boolean generateEvents,
            boolean pConfineToWindow)
    {
        // Works on a copy so the result can be compared with the unchanged hotPhys afterwards.
        HotSpot newHot = new HotSpot(hotPhys.getScreen(), hotPhys.getX(), hotPhys.getY());

        if (screen == null)
            screen = newHot.getScreen();
        else
            newHot.setScreen(screen);

        physLimits = screen.cursorLimits(current.getCursor(), hotLimits);
        confinedToWindow = pConfineToWindow;

        screen.constrainCursor(physLimits);

        // Each coordinate is passed through valueMinUpToMax with the physLimits bounds for its
        // axis before any shape adjustment.
        newHot.setX(PointerWindowInteraction.valueMinUpToMax(newHot.getX(),
                physLimits.getX1(), physLimits.getX2()));
        newHot.setY(PointerWindowInteraction.valueMinUpToMax(newHot.getY(),
                physLimits.getY1(), physLimits.getY2()));

        // A shaped window further moves the point onto the nearest row scan hit inside the shape;
        // see confineToShape.
        if (hotShape != null)
            newHot.setPoint(confineToShape(hotShape, newHot.getX(), newHot.getY()));

        // Screens are compared by reference.
        boolean newScreen = screen != hotPhys.getScreen();

        // Nothing is moved or sent when both the screen and the position are unchanged.
        if (newScreen || !newHot.equals(hotPhys))
        {
            // hotPhys is replaced here only when the screen changes.
            if (newScreen)
                setHotPhys(newHot);
            screen.setCursorPosition(newHot.getX(),
                    newHot.getY(),
                    generateEvents,
                    screen.getServer());
            // When the screen is told not to generate events, a synthetic MotionNotify at the new
            // point is delivered instead.
            if (!generateEvents)
                syntheticMotion(newHot);
        }
    }

    /**
     * The event targets the root window of the spot's screen. Its state is the pointer buttons
     * combined with the keyboard key state, and its time is the replay time while events are being
     * played back, otherwise currentTime.
     */
    private void syntheticMotion(@NotNull HotSpot spot) {
        InputInfo inputInfo = getInputInfo();
        Set<ModifierKeyOrButton> state = inputInfo.getPointer().getButton().
                getCompositeState(inputInfo.getKeyboard().getKey().getState());
        KeyButtonPointerEvent xE =
                new MotionNotifyEvent(
                        (short) NotifyMode.Normal.ordinal(),
                        spot.getScreen().getRootWindow()
                );
        xE.setTime(
                (inputInfo.isPlayingEvents() ?
                        inputInfo.getReplayTime() :
                        currentTime).getTimestamp()
        );
        xE.setRootXY(spot);
        xE.setState(state);
        inputInfo.getPointer().getInputProc().processEvent(xE);
    }

    /**
     * During event playback the limits are left alone and only a synthetic motion at the logical
     * hot spot is sent. Otherwise hotLimits becomes the extents of the window's border region, and
     * hotShape is that region only when the bounding shape is shaped.
     */
    public void confineCursorToWindow(
            @NotNull Window pWin,
            boolean generateEvents,
            boolean pConfineToWindow)
    {
        InputInfo inputInfo = getInputInfo();
        IScreen screen = pWin.getScreen();
        if (inputInfo.isPlayingEvents())
            syntheticMotion(hotLogical);
        else
        {
            hotLimits = pWin.getBorderSize().getExtents();
            hotShape = pWin.getRegion(ShapeKind.BOUNDING).isShaped() ? pWin.getBorderSize() : null;
            checkPhysLimits(screen, generateEvents, pConfineToWindow);
        }
    }

    /**
     * The coordinates are stored first, so the confinement check starts from them. On a screen
     * change the sprite is confined to the new root with events generated and confinedToWindow
     * cleared.
     */
    public void newCurrentScreen(@NotNull IScreen newScreen, int x, int y)
    {
        hotPhys.setX(x);
        hotPhys.setY(y);
        if (newScreen != hotPhys.getScreen())
            confineCursorToWindow(newScreen.getRootWindow(), true, false);
    }

    /**
     * If the point is outside the shape, rows of the extents are scanned: the starting row, then
     * rows below it to the bottom edge, then rows above it to the top. Each row is scanned
     * rightward from px, then leftward from px-1, and the first point inside is returned, or the
     * original point if none is. For example, with extents 0..10 and start (5,5), the scan checks
     * x 6..9 and 4..0 on row 5, then (5,6), 6..9, 4..0, and so on.
     */
    @NotNull
    public static Point confineToShape(@NotNull Region shape, int px, int py)
    {
        int x, y, incx, incy;
        Box box;
        incx = 1;
        incy = 1;
        x = px;
        y = py;

        if (shape.containsPoint(x, y))
            return new Point(px, py);
        box = shape.getExtents();
        // scan the shape's extents outward from (px, py) for a point inside the shape
        while (true)
        {
            x += incx;
            if (x >= box.getX2())
            {
                incx = -1;
                x = px-1;
            }
            else if (x < box.getX1())
            {
                incx = 1;
                x = px;
                y += incy;
                // Past the bottom edge, the scan restarts upward from the row above the starting
                // one. Past the top edge the search ends.
                if (y >= box.getY2())
                {
                    incy = -1;
                    y =  py-1;
                }
                else if (y < box.getY1())
                    break;
            }
            if (shape.containsPoint(x, y))
                return new Point(x, y);
        }
        return new Point(px, py);
    }

    /**
     * The trace is rebuilt on every call. If the point is not visible even in the root, the trace
     * becomes just the root and the root is returned.
     */
    @Nullable
    public Window xyToWindow(@NotNull Window root, int absX, int absY) {
        spriteTrace.clear();
        Window result = xyToWindowRecursive(root, absX, absY);
        if (result == null)
            spriteTrace.add(result = root);

        if (logger.isDebugEnabled()) {
            StringBuilder builder = new StringBuilder();
            builder.append("Pointer at (").append(absX).append(',').append(absY).append(") traced to WIN ");
            for (Window w : spriteTrace) {
                // The root is logged first, so every later XID gets a separator.
                if (!w.isRoot())
                    builder.append(", ");
                builder.append(Integer.toHexString(w.getXID().value()));
            }
            logger.debug(builder);
        }
        return result;
    }

    /**
     * Depth-first. Children are tried in childrenFirstToLast order, and the first that contains
     * the point wins. Each level prepends its window while unwinding, so root R, child A and
     * grandchild B leave the trace as [R, A, B].
     */
    @Nullable
    private Window xyToWindowRecursive(@NotNull Window window,
        int x,
        int y)
    {
        Window result = null;

        if (window.isPointVisibleInWindow(x, y)) {
            for (Window childWin : window.childrenFirstToLast()) {
                if ((result = xyToWindowRecursive(childWin, x, y)) != null)
                    break;
            }
            if (result == null)
                result = window;
        }

        if (result != null)
            spriteTrace.add(0, window);
        return result;
    }

    @NotNull
    public List<Window> getSpriteTrace() {
        return spriteTrace;
    }

    /**
     * The window is compared by XID, and spriteTrace is not compared.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        Sprite sprite = (Sprite) obj;

        if (confinedToWindow != sprite.confinedToWindow) return false;
        if (!currentTime.equals(sprite.currentTime)) return false;
        if (!hotLogical.equals(sprite.hotLogical)) return false;
        if (!hotPhys.equals(sprite.hotPhys)) return false;
        if (win != null ? !win.getXID().equals(sprite.win.getXID()) : sprite.win != null) return false;
        if (current != null ? !current.equals(sprite.current) : sprite.current != null) return false;
        if (hotLimits != null ? !hotLimits.equals(sprite.hotLimits) : sprite.hotLimits != null) return false;
        if (hotShape != null ? !hotShape.equals(sprite.hotShape) : sprite.hotShape != null) return false;
        return !(physLimits != null ? !physLimits.equals(sprite.physLimits) : sprite.physLimits != null);

    }

    /**
     * Uses the same fields as equals, hashing the window by its XID.
     */
    @Override
    public int hashCode() {
        int result = current != null ? current.hashCode() : 0;
        result = 31 * result + (hotLimits != null ? hotLimits.hashCode() : 0);
        result = 31 * result + (confinedToWindow ? 1 : 0);
        result = 31 * result + (hotShape != null ? hotShape.hashCode() : 0);
        result = 31 * result + (physLimits != null ? physLimits.hashCode() : 0);
        result = 31 * result + hotLogical.hashCode();
        result = 31 * result + hotPhys.hashCode();
        result = 31 * result + currentTime.hashCode();
        result = 31 * result + (win != null ? win.getXID().hashCode() : 0);
        return result;
    }

    /**
     * Limits are rechecked only when the cursor image changes and its x hot spot differs. The
     * recheck keeps the current screen and confinement, and sends synthetic motion instead of
     * screen events. The cursor is redisplayed in every case.
     */
    public void changeToCursor(@NotNull CursorResource cursor) {
        ICursor oCursor = current.getCursor();
        ICursor nCursor = cursor.getCursor();
        current = cursor;
        if (nCursor != oCursor && !oCursor.getXHotspot().equals(nCursor.getXHotspot()))
            checkPhysLimits(null, false, confinedToWindow);
        refreshCursor();
    }

    /**
     * Draws on the physical hot spot's screen. A null cursor leaves the display untouched.
     */
    public void refreshCursor() {
        if (current != null)
            hotPhys.getScreen().displayCursor(current.getCursor());
    }
}
