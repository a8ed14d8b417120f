/*
 * Holds the pending geometry and stacking of one window, seeded from the window's current values,
 * so a configure request can be applied to it and the result compared with another instance.
 * updateConfiguration copies only the attributes named in the value mask. When a stack mode is
 * among them and the window is not the root, it works out the new next sibling through
 * whereDoIGoInTheStack, using the window's pending border box. The is...Changed, isMoved,
 * isResized and isRestacked methods each compare one kind of value between this instance and
 * another.
 */
package com.meldavex.rx.xserver.dix.windowconfig;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.xevent.StackMode;

import java.awt.Point;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfigureWindowData {
    /**
     * The window being configured
     */
    @NotNull
    protected final Window window;
    /**
     * The origin of the window's border area. Offset from parent
     */
    @NotNull
    protected final Point borderOrigin;
    /**
     * The width of the window's inner area. No constraints checking is done
     */
    protected int width;
    /**
     * The height of the window's inner area. No constraints checking is done
     */
    protected int height;
    /**
     * The width of the window's border area. No constraints checking is done
     */
    protected int borderWidth;
    /**
     * The stacking mode of the window
     */
    @NotNull
    protected StackMode stackingMode;
    /**
     * The next sibling of the window after it was restacked. Null means the window
     * must be under all of its siblings if any.
     */
    @Nullable
    protected Window stackingSibling;
    /**
     * The sibling specified to change the stacking. May be null
     */
    @Nullable
    protected Window specifiedSibling;

    /**
     * Starts with nothing pending: geometry comes from the window, the stacking sibling is the
     * current next sibling, and the mode is Above with no specified sibling, so isRestacked stays
     * false until a stack mode is applied.
     */
    public ConfigureWindowData( @NotNull final Window window ) {
        this.window = window;
        borderOrigin = window.getBorderOrigin();
        this.width = window.getWidth();
        this.height = window.getHeight();
        this.borderWidth = window.getBorderWidth();
        stackingSibling = window.getNextSib();
        stackingMode = StackMode.Above;
        specifiedSibling = null;
    }

    @NotNull
    public Point getBorderOrigin() {
        return borderOrigin;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight( final int value ) {
        this.height = value;
    }

    @Nullable
    public Window getSpecifiedSibling() {
        return specifiedSibling;
    }

    @NotNull
    public StackMode getStackingMode() {
        return stackingMode;
    }

    @Nullable
    public Window getStackingSibling() {
        return stackingSibling;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth( final int value ) {
        this.width = value;
    }

    public void updateConfiguration(
        Set< ConfigureWindowAttributes > valueMask,
        int x, int y, int pWidth, int pHeight, int pBorderWidth, Window sibling, StackMode stackMode
    ) {
        // Only attributes present in the mask are overwritten, so the parameters for absent
        // attributes may hold any value and the seeded values survive.
        for( ConfigureWindowAttributes attrib : valueMask ) {
            switch( attrib ) {
                case CWX:
                    borderOrigin.x = x;
                    break;
                case CWY:
                    borderOrigin.y = y;
                    break;
                case CWWidth:
                    width = pWidth;
                    break;
                case CWHeight:
                    height = pHeight;
                    break;
                case CWBorderWidth:
                    borderWidth = pBorderWidth;
                    break;
                case CWSibling:
                    specifiedSibling = sibling;
                    break;
                case CWStackMode:
                    stackingMode = stackMode;
                    break;
            }
        }
        // The stack position is computed after the loop, so the overlap tests see the new
        // position, size and border. CWSibling without CWStackMode records the sibling but leaves
        // stackingSibling unchanged.
        if( valueMask.contains( ConfigureWindowAttributes.CWStackMode ) &&
            !window.isRoot() ) {
            Window parent = window.getParent();
            // The box spans the outer border edges: with the parent at (100,50), origin (10,20),
            // width 200, height 100 and border 2, it runs from (110,70) to (314,174), since
            // borderWidth << 1 doubles the border.
            stackingSibling = whereDoIGoInTheStack(
                specifiedSibling,
                new Box(
                    parent.getX() + borderOrigin.x, parent.getY() + borderOrigin.y,
                    parent.getX() + borderOrigin.x + width + ( borderWidth << 1 ),
                    parent.getY() + borderOrigin.y + height + ( borderWidth << 1 )
                ),
                stackingMode
            );
        }
    }

    /**
     * Returns the sibling the window should sit directly before, where null means the bottom. It
     * starts from the current next sibling, so any case that sets nothing leaves the stacking
     * unchanged.
     */
    @Nullable
    private Window whereDoIGoInTheStack(
        Window specifiedSib, Box myPendingBorderBox, StackMode stackMode
    ) {
        Window result = window.getNextSib();
        // When the parent has a screen saver window, the top position is the sibling after it, so
        // a raise places the window just below the saver.
        Window pHead = window.getParent().getScreenSaverWindow(), topSibling = pHead == null ?
            window.getParent().getFirstChild() : pHead.getNextSib();
        if( specifiedSib == null ) {
            switch( stackMode ) {
                case Above:
                    // A window already at the top keeps its current next sibling, so no restack is
                    // reported.
                    if( window != topSibling ) {
                        result = topSibling;
                    }
                    break;

                case Below:
                    result = null;
                    break;

                case TopIf:
                    // TopIf raises only when some sibling overlaps the pending box.
                    if( window.anySiblingOverlapsMe( pHead, myPendingBorderBox ) ) {
                        result = topSibling;
                    }
                    break;

                case BottomIf:
                    if( window.iOverlapAnySibling( myPendingBorderBox ) ) {
                        result = null;
                    }
                    break;

                case Opposite:
                    // Opposite tries the raise test first, so raising wins when both overlap tests
                    // would pass.
                    if( window.anySiblingOverlapsMe( pHead, myPendingBorderBox ) ) {
                        result = topSibling;
                    }
                    else if( window.iOverlapAnySibling( myPendingBorderBox ) ) {
                        result = null;
                    }
                    break;
            }
        }
        else {
            switch( stackMode ) {
                case Above:
                    result = specifiedSib;
                    break;

                case Below:
                    // If the window already sits directly after the sibling, the current next
                    // sibling is kept.
                    if( window != specifiedSib.getNextSib() ) {
                        result = specifiedSib.getNextSib();
                    }
                    break;

                case TopIf:
                    if( window.anyOverlap( specifiedSib, myPendingBorderBox, true ) ) {
                        // The window is raised to the top only when the overlapping sibling is
                        // above it; otherwise it stays where it is.
                        result = window.isSiblingAboveMe( specifiedSib ) ? topSibling : result;
                    }
                    break;

                case BottomIf:
                    if( window.anyOverlap( specifiedSib, myPendingBorderBox, true ) ) {
                        // BottomIf sends the window to the bottom only when the overlapping
                        // sibling is not above it.
                        result = window.isSiblingAboveMe( specifiedSib ) ? result : null;
                    }
                    break;

                case Opposite:
                    if( window.anyOverlap( specifiedSib, myPendingBorderBox, true ) ) {
                        // Overlap with a sibling above raises the window to the top; overlap with
                        // one that is not above sends it to the bottom.
                        result = window.isSiblingAboveMe( specifiedSib ) ? topSibling : null;
                    }
                    break;
            }
        }
        return result;
    }

    public boolean isBorderOriginChanged( final ConfigureWindowData other ) {
        return !other.getBorderOrigin().equals( getBorderOrigin() );
    }

    public boolean isBorderWidthChanged( final ConfigureWindowData other ) {
        return other.getBorderWidth() != getBorderWidth();
    }

    /**
     * Compares inner-area positions from getX and getY, which include the border width, so a
     * change to the border width alone also counts as a move.
     */
    public boolean isMoved( final ConfigureWindowData other ) {
        return ( other.getX() != getX() || other.getY() != getY() );
    }

    public boolean isResized( final ConfigureWindowData other ) {
        return ( other.getWidth() != getWidth() || other.getHeight() != getHeight() );
    }

    /**
     * Reference comparison: a restack counts only when the resulting next sibling is a different
     * window object.
     */
    public boolean isRestacked( final ConfigureWindowData other ) {
        return other.getStackingSibling() != getStackingSibling();
    }

    /**
     * For a non-root window this is the inner area's corner: parent X 100, origin x 10 and border
     * 2 give 112.
     */
    public int getX() {
        return window.isRoot() ? ( int )window.getX() : window.getParent().getX() + getBorderOrigin().x + getBorderWidth();
    }

    public int getY() {
        return window.isRoot() ? ( int )window.getY() : window.getParent().getY() + getBorderOrigin().y + getBorderWidth();
    }
}
