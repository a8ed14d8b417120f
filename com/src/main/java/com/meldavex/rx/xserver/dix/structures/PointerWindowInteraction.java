package com.meldavex.rx.xserver.dix.structures;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Sprite;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.device.PointerDevice;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.awt.Point;

@SuppressWarnings({"UtilityClassWithoutPrivateConstructor", "WeakerAccess"})
public class PointerWindowInteraction {

    private PointerWindowInteraction(){
    }

    /**
     * If (@param value <= @param min)
     *      this method return @param min
     * If (@param value >= @param max)
     *      this method return @param max - 1,
     * Otherwise it returns @param value.
     *
     * For example
     * valueMinUpToMax(10, 0, 20) -> 10   -- In range
     * valueMinUpToMax(-5, 0, 20) -> 0    -- Leftover
     * valueMinUpToMax(25, 0, 20) -> 19   -- Overflow
     * */
    public static int valueMinUpToMax(int value, int min, int max) {
        // The upper bound is exclusive: with max 1024 the result lies in 0..1023. If max <= min,
        // the result is max - 1, which is below min.
        return Math.min(Math.max(value, min), max - 1);
    }

    /**
     * Warps (moves) the pointer within (or between) windows
     * by some offset.
     *
     * @param theClient - client who request this
     * @param src -  Source window to warp from, if not null.
     * @param dst - Destination window to warp to, or null to do offset.
     * @param destX - The X offset to warp to should be added to dest window X coordinate.
     * @param destY - The Y offset to warp to should be added to dest window Y coordinate.
     * @param srcBox - Source Box to warp from, if not null.
     */
    public static void warpPointer(Client theClient, Window src, Window dst,
                            int destX, int destY, Box srcBox) {

        Sprite sprite = theClient.getXserver().getSprite();

        // Starts from the physical hotspot; offsets apply to it unless a destination window is
        // given.
        int x = sprite.getHotPhys().getX();
        int y = sprite.getHotPhys().getY();

        // if not null, src window must contain the current pointer position within @srcBox
        if (src != null && srcBox != null) {
            // If the pointer is not visibly inside srcBox of src, the request is silently ignored.
            if (src.getScreen() != sprite.getHotPhys().getScreen() ||
                !srcBox.isPointInBox(x, y) ||
                !src.isPointVisibleInWindow(x, y)) {
                return;
            }
        }

        IScreen newScreen;

        if (dst != null) {
            newScreen = dst.getScreen();
            // With a destination, offsets are relative to that window's origin instead of the
            // current position.
            x = dst.getX();
            y = dst.getY();
        } else {
            newScreen = sprite.getHotPhys().getScreen();
        }

        // Clamps to the target screen first, before any confinement on the current screen.
        x = valueMinUpToMax(x + destX, 0, newScreen.getWidth());
        y = valueMinUpToMax(y + destY, 0, newScreen.getHeight());

        if (newScreen == sprite.getHotPhys().getScreen()) {
            // Confining inside a window doesn't stop us from moving.
            // Confining to a different window or to a region does.

            if (sprite.getPhysLimits() != null) {
                // X2 and Y2 are exclusive, like the screen bounds above.
                x = valueMinUpToMax(x, sprite.getPhysLimits().getX1(), sprite.getPhysLimits().getX2());
                y = valueMinUpToMax(y, sprite.getPhysLimits().getY1(), sprite.getPhysLimits().getY2());
            }

            Region hotShape = sprite.getHotShape();
            if (hotShape != null) {
                // Moves the point onto the confining shape if it lies outside.
                Point p = Sprite.confineToShape(hotShape, x, y);
                x = (int) p.getX();
                y = (int) p.getY();
            }

            newScreen.setCursorPosition(x, y, true, theClient.getXserver());
        } else {
            // A pointer confined to a window never moves to another screen.
            if (!sprite.isConfinedToWindow()) {
                sprite.newCurrentScreen(newScreen, x, y);
            }
        }
    }

    /**
     * returns pointer data
     *
     * @param theClient - current client info
     * @param win - collects pointer info relative to window
     */
    public static PointerLocationData getPointerLocationData(Client theClient, Window win){
        InputInfo input = theClient.getXserver().getGlobals().getInputInfo();
        PointerDevice pointer = input.getPointer();
        HotSpot logicalPointer = win.getServer().getSprite().getHotLogical();
        // Called before taking the snapshot, so this query also stops motion hinting for the
        // client.
        pointer.maybeStopHinting(theClient);
        PointerLocationData data = new PointerLocationData(logicalPointer.getScreen().getRootWindow());
        // Must come before setEventWindow, which derives event coordinates from the root location.
        data.setRootLocationFromSpot(logicalPointer);
        data.setEventWindow(win);
        data.setState(input.getPointer().getButton().getCompositeState(input.getKeyboard().getKey().getState()));
        return data;
    }
}
