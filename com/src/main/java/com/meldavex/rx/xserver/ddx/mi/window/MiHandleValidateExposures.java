/*
 * Walks a window's subtree after validation and, for each marked window, asks the screen to expose
 * the region recorded in its AfterValidate data and to paint any exposed border, then clears the
 * mark. An unmarked window returns DoNotWalkChildren, so the walk goes deeper only through marked
 * branches.
 */
package com.meldavex.rx.xserver.ddx.mi.window;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.AfterValidate;
import com.meldavex.rx.xserver.dix.window.IVisitWindow;
import com.meldavex.rx.xserver.dix.window.WalkTree;

import org.jetbrains.annotations.NotNull;

public final class MiHandleValidateExposures implements IMiHandleValidateExposures {

    @Override
    public void miHandleValidateExposures(@NotNull final Window pWin) {
        final IScreen screen = pWin.getScreen();
        final IVisitWindow func = new IVisitWindow() {
            @Override
            @NotNull
            public WalkTree visit(final Window child, Object data) {
                if (child.isMarked()){
                    final AfterValidate val = child.getAfterValidate();
                    // Null is passed as the third argument, so only the recorded exposed region is
                    // handed over.
                    screen.windowExposures(child, val.getExposed(), null);
                    if (val.getBorderExposed().isNotEmpty()) {
                        screen.paintWindowBorder(child, val.getBorderExposed());
                    }
                    // Clearing the mark after painting keeps a later walk from repainting this
                    // window.
                    child.clearMark();
                    return WalkTree.WalkChildren;
                } else {
                    return WalkTree.DoNotWalkChildren;
                }
            }
        };
        pWin.walkTree(func, null);
    }

    /**
     * Instances hold no state, so any two of this class are equal and all share hash code 0.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;

        return result;
    }
}
