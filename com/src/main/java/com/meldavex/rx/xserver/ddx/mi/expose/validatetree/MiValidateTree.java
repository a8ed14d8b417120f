package com.meldavex.rx.xserver.ddx.mi.expose.validatetree;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionUtil;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.BeforeValidate;
import com.meldavex.rx.xserver.dix.structures.VTKind;
import com.meldavex.rx.xserver.dix.window.IVisitWindow;
import com.meldavex.rx.xserver.dix.window.Visibility;
import com.meldavex.rx.xserver.dix.window.WalkTree;

import java.awt.Point;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This implements the routines for recomputing window clip lists after changes to the display hierarchy.
 */
public class MiValidateTree implements IMiValidateTree {

    /**
     * The parent must have at least one child. Returns true when topChildAffected's y is smaller
     * than the last child's, or equal with a smaller x. For example, y=10 against y=20 gives true.
     */
    public static boolean isDownAndRightToLastChild(@NotNull Window parent, Window topChildAffected) {
        Window lastChild = parent.getLastChild();
        assert lastChild != null;
        return
                topChildAffected.getY() < lastChild.getY() ||
                topChildAffected.getY() == lastChild.getY() && topChildAffected.getX() < lastChild.getX();
    }

    /**
     * Marks the given window and all its viewable descendants as fully obscured.
     *
     * @param pParent the root of the subtree to mark
     */
    protected static void miTreeObscured(Window pParent) {
        // Non-viewable subtrees are not walked, and their visibility is left as is.
        class MakeInvisible implements IVisitWindow {
            @Override
            public WalkTree visit(Window pChild, Object unusedData) {
                if (pChild.isViewable()) {
                    pChild.setVisibility(Visibility.FullyObscured);
                    return WalkTree.WalkChildren;
                }
                else
                {
                    return WalkTree.DoNotWalkChildren;
                }
            }
        }

        pParent.walkTree(new MakeInvisible(), null);
    }

    /**
     * Returns the children of {@code parent} relative to {@code firstChild}, either forward from it or backward
     * from the last child. This normalizes forward and backward iteration in the same iterable returned
     * so that client code can use one 'foreach' loop.
     *
     * @param forward whether to iterate forward from {@code firstChild}
     * @param parent the window whose children are iterated
     * @param firstChild the child relative to which the iteration is done
     *
     * @return the children in scope
     */
    @NotNull
    public static Iterable<Window> getChildIterator(boolean forward, Window parent, Window firstChild) {
        Iterable<Window> result = forward ? parent.childrenSpecifiedToLast(firstChild) :
                parent.childrenLastToSpecified(firstChild.getPrevSib());
        return result;
    }


    /**
     * See comments in interface definition
     */
    @Override
    public void miValidateTree(Window parent, @Nullable Window firstChild, VTKind kind) {
        // A null firstChild means starting from the parent's first child.
        Window topChildAffected = (firstChild == null) ? parent.getFirstChild() : firstChild;

        ChildInfoForTopLevel childInfo = new ChildInfoForTopLevel(parent, topChildAffected, kind);
        // computeTotalArea counts the marked viewable children that analyzeChildOverlap relies on,
        // so the order matters.
        childInfo.computeTotalArea();
        childInfo.analyzeChildOverlap();

        // For each child from the top child affected to the last one..
        for (Window child: parent.childrenSpecifiedToLast(topChildAffected)) {

            if (child.isViewable()) {
                if (child.isMarked()) {
                    RegionWriter newChildBorderClip = RegionUtil.intersect(childInfo.getTotalArea(), child.getBorderSize());
                    // This recursively updates the clipping of all the windows lower down, and also
                    // marks them as updated and generates EXPOSURES for portions newly visible.
                    miComputeClips(child, newChildBorderClip, kind);
                    // Done after the child's clip is computed, so later children in the loop only
                    // get what is left.
                    childInfo.updateTotalAreaByChild(child);
                } else if (child.getVisibility() == Visibility.NotViewable) {
                    // A viewable but unmarked child still flagged NotViewable gets its whole
                    // viewable subtree marked fully obscured.
                    miTreeObscured(child);
                }
            } else if (child.isMarked()) {
                // A marked child that is no longer viewable loses its clips and its mark.
                child.unmapClearClips();
                child.clearMark();
            }
        }

        childInfo.updateTotalAreaOptimized();

        Region newClipList = childInfo.getTotalArea();

        // markAfter comes before getAfterValidate is used below.
        parent.markAfter();

        // Stack leaves the parent's clip list and serial unchanged. Map replaces them without
        // recording exposure. Other kinds record new-minus-old exposure before the clip list is
        // overwritten.
        switch (kind) {
            case Stack:
                break;

            case Map:
                updateBSClipListAndSerial(parent, newClipList);
                break;

            default:
                // The newly exposed area is what is in the new clip list but not in the old one.
                parent.getAfterValidate().getExposed().subtract(newClipList, parent.getClipList());
                updateBSClipListAndSerial(parent, newClipList);
        }
    }

    /**
     * Computes the new border clip and clip list of the window and its descendants, updates their
     * visibility and records the newly exposed areas.
     */
    private void miComputeClips(Window window, Region givenBorderClip, VTKind kind) {
        BeforeValidate beforeInfo = window.getBeforeValidate();

        // Offset since the before-validate position. For example, an old x of 50 and a new x of 70
        // give dx=20.
        int dx = window.getX() - beforeInfo.getOldX();
        int dy = window.getY() - beforeInfo.getOldY();

        Region newBorderClip = setRedirectedBorderClip(window, givenBorderClip);

        Visibility oldVis = window.getVisibility();
        Visibility newVis = getNewVisibility(window, newBorderClip);
        window.setVisibility(newVis);

        /* We can shortcut all the clip work for a whole tree of windows if we're
         * simply moving windows around and their visibility stays fully obscured
         * or unobscured; the clips are then only translated.
         */
        if (isMovingAndClipsWontChange(kind, oldVis, newVis))
            translateClipsInTree(window, dx, dy);
        else
        {
            /* Move the edges to the new position */
            translateClipRegions(window, dx, dy);

            /* Mark the window the after-validate stage. */
            window.markAfter();

            // Must run before setBorderClip, because it can fall back to the current border clip
            // as the old visible border.
            computeBorderExposed(window, newBorderClip, beforeInfo, dx, dy);

            /* Everything's set up... compute the new visible area and be done */
            window.setBorderClip(newBorderClip);
            Region newClipList = calculateNewClipList(window, newBorderClip, kind);
            // Both steps read the old clip list, so they must precede setClipList.
            computeNewlyExposedRegion(window, newClipList, oldVis, newVis);
            moveObscuringToBackingStore(window, beforeInfo, newClipList, dx, dy);
            window.setClipList(newClipList);
            window.incrementSerialNumber();
        }
    }

    private Region setRedirectedBorderClip(Window window, Region givenBorderClip) {
        Region newBorderClip;
        /* A redirected window gets its border clip handed to the composite extension, with an
         * empty clip when it is treated as transparent */
        if (!window.isCompositeRedirected())
            newBorderClip = givenBorderClip;
        else {
            Region compositeBorderClip;
            if (window.isTreatAsTransparent()) {
                RegionWriter clipAfterTransparent = RegionFactory.getInstance().createRegionWriter(givenBorderClip.getExtents());
                // The writer is emptied right after creation, so a transparent window hands the
                // composite extension an empty clip.
                clipAfterTransparent.empty();
                compositeBorderClip = clipAfterTransparent;
            } else
                compositeBorderClip = givenBorderClip;

            window.getServer().getExtensionManager().getCompositeExtension().setRedirectBorderClip(window, compositeBorderClip);
            // A redirected window keeps its full border size as its own border clip.
            newBorderClip = window.getBorderSize();
        }

        return newBorderClip;
    }

    @NotNull
    private Visibility getNewVisibility(Window win, Region universe) {
        Visibility result;
        // Fully inside the new border clip gives Unobscured, partly inside gives
        // PartiallyObscured, and outside gives FullyObscured.
        switch (RegionUtil.regionAInB(win.getEffectiveBorder(), universe)) {
            case INSIDE:
                result = Visibility.Unobscured;
                break;
            case PART:
                result = Visibility.PartiallyObscured;
                break;
            case OUTSIDE:
                result = Visibility.FullyObscured;
                break;
            default:
                throw new IllegalStateException("An unexpected IntersectionResult value was encountered");
        }

        return result;
    }

    private boolean isMovingAndClipsWontChange(VTKind kind, Visibility oldVis, Visibility newVis) {
        return kind == VTKind.Move && oldVis == newVis &&
                (oldVis == Visibility.FullyObscured || oldVis == Visibility.Unobscured);
    }

    private void translateClipsInTree(Window window, final int dx, final int dy) {
        IVisitWindow func = new IVisitWindow() {
            @Override
            public WalkTree visit(Window child, Object data) {
                if (child.isViewable()) {
                    // Fully obscured children keep their clips and serial number.
                    if (child.getVisibility() != Visibility.FullyObscured) {
                        translateClipRegions(child, dx, dy);
                        child.incrementSerialNumber();
                    }
                    if (child.isMarked()) {
                        child.markAfter();
                        if (child.hasParentRelativeBorder())
                            child.getAfterValidate().getBorderExposed().copy(child.getBorderOnlySpace());
                    }
                    return WalkTree.WalkChildren;
                }
                else
                {
                    return WalkTree.DoNotWalkChildren;
                }
            }
        };

        window.walkTree(func, null);
    }

    private void translateClipRegions(Window window, int dx, int dy) {
        // A zero move leaves both regions untouched.
        if (dx == 0 && dy == 0)
            return;

        RegionWriter temp = RegionFactory.getInstance().createRegionWriter(window.getBorderClip());
        temp.translate(dx, dy);
        window.setBorderClip(temp);
        temp.copy(window.getClipList());
        temp.translate(dx, dy);
        window.setClipList(temp);
    }

    private void computeBorderExposed(Window window, Region newBorderClip, BeforeValidate beforeInfo, int dx, int dy) {
        if (window.hasBorder()) {
            Region exposedBorderClip;

            /* A moved parent-relative border is exposed entirely; otherwise only
             * the part that was not visible before.
             */
            if (!window.hasParentRelativeBorder() || (dx == 0 && dy == 0))
                exposedBorderClip = RegionUtil.subtract(newBorderClip,
                        (beforeInfo.getBorderVisible() != null) ? beforeInfo.getBorderVisible() : window.getBorderClip());
            else
                exposedBorderClip = newBorderClip;

            /* Trim off the window - we've already determined what has changed
             * relative to the border clip
             */
            window.getAfterValidate().getBorderExposed().subtract(exposedBorderClip, window.getWinSize());
        }
    }

    private Region calculateNewClipList(Window pParent, Region newBorderClip, VTKind kind) {
        /* New clip list doesn't include any children */
        /* We skip our children if we are going to forget them */
        Region startingClipList;
        if (pParent.hasBorder())
            startingClipList = RegionUtil.intersect(newBorderClip, pParent.getWinSize());
        else
            startingClipList = newBorderClip;

        Region result;
        // An unmapped or childless window keeps the whole starting clip list.
        if (!pParent.isMapped() || !pParent.hasChildren()) {
            result = startingClipList;
        } else {
            ChildInfoForNestedLevel childInfo = new ChildInfoForNestedLevel(pParent, pParent.getFirstChild(), startingClipList);
            childInfo.analyzeChildOverlap();
            for (Window pChild : pParent.childrenFirstToLast()) {
                if (pChild.isViewable()) {
                    if (pChild.isMarked()) {
                        RegionWriter newChildBorderClip = RegionUtil.intersect(childInfo.getTotalArea(), pChild.getBorderSize());
                        miComputeClips(pChild, newChildBorderClip, kind);
                    }
                    // Unlike the top level, every viewable child is subtracted here, marked or
                    // not.
                    childInfo.updateTotalAreaByChild(pChild);
                }
            }
            childInfo.updateTotalAreaOptimized();
            result = childInfo.getTotalArea();
        }
        return result;
    }

    private void computeNewlyExposedRegion(Window window, Region newClipList, Visibility oldVis, Visibility
            newVis) {
        /*
         * If the window previously was invisible, then
         * everything in the new visible area is newly exposed.
         */
        if (Visibility.isInvisible(oldVis)) {
            // With a save-under, the exposure is just the new clip list. Otherwise the backing
            // clip is unioned in.
            if (!window.isDixSaveUnder()) {
                window.getAfterValidate().getExposed().union(newClipList, window.getBackingClip());
            } else {
                window.getAfterValidate().getExposed().copy(newClipList);
            }
        } else if (Visibility.isVisible(newVis))  {
            // A window that stays visible exposes only the new clip list minus the old one.
            window.getAfterValidate().getExposed().subtract(newClipList, window.getClipList());
        }
    }


    private void moveObscuringToBackingStore(Window window, BeforeValidate beforeInfo,
                                             Region newClipList, int dx, int dy) {
        /*
         * Unless the window was resized, save the area about to be hidden
         * to the backing store.
         */
        if (!beforeInfo.isResized())
            copyDoomedArea(window, newClipList, dx, dy);
    }

    private void copyDoomedArea(Window window, Region newClipList, int dx, int dy) {
        // The area leaving the clip list is shifted back by the move to its old position. For
        // example, dx=20 shifts it 20 to the left.
        RegionWriter areaHiding = RegionUtil.subtract(window.getClipList(), newClipList);
        areaHiding.translate(-dx, -dy);
        window.getDDXWindow().saveDoomedAreas(areaHiding, new Point(dx, dy));
    }

    /* updateBSClipListAndSerial -
     *      Does the work needed at the end of validatetree.
     */
    private void updateBSClipListAndSerial(Window window, Region newClipList)
    {
        // Zero offsets are passed because the parent itself did not move.
        copyDoomedArea(window, newClipList, 0, 0);
        window.setClipList(newClipList);
        window.incrementSerialNumber();
    }
}
