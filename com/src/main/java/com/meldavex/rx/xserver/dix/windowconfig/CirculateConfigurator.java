/*
 * Carries out a circulate request on a parent window's children. The constructor fixes the target
 * place and new next sibling from the direction, and shouldConfigure picks the child to move and
 * tries a substructure redirect. Then beforeConfiguration notifies listeners, windowConfiguration
 * restacks the child and syncs the top-level window manager, beforeValidate marks overlapped
 * windows, and afterValidateExposures handles exposures and save-unders. childToRestack is set
 * only in shouldConfigure, and every later step dereferences it with no null check, so
 * shouldConfigure must run first and must have returned true.
 */
package com.meldavex.rx.xserver.dix.windowconfig;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.VTKind;
import com.meldavex.rx.xserver.dix.xevent.CirculateNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.CirculateRequestEvent;
import com.meldavex.rx.xserver.dix.xevent.NotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.Place;
import com.meldavex.rx.xserver.protocol.Event;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CirculateConfigurator extends ConfiguratorBase {

    protected final CirculateDirection direction;
    @Nullable
    protected final Window screenSaverChild;
    @Nullable
    protected final Window firstRealChild;
    protected Window childToRestack; /* set in shouldConfigure(), used later as well */
    protected final Place childPlace; /* Top or Bottom, as appropriate */
    protected final Window newNextSibling;


    public CirculateConfigurator(Window parent, CirculateDirection dir, @NotNull Client requestClient) {
        super(parent, VTKind.Stack, requestClient);
        this.direction = dir;
        screenSaverChild = parentWin.getScreenSaverWindow();
        // Raising places the child above firstRealChild, so a screen saver child, when present, is
        // not passed over.
        firstRealChild = screenSaverChild == null ? parentWin.getFirstChild() : screenSaverChild.getNextSib();
        this.childToRestack = null;
        switch(direction) {
            case RaiseLowest:
                childPlace = Place.Top;
                newNextSibling = firstRealChild;
                break;
            // Any direction other than RaiseLowest falls through to lowering, and a null next
            // sibling puts the child at the bottom of the stack.
            default:
            case LowerHighest:
                childPlace = Place.Bottom;
                newNextSibling = null;  // move to bottom
                break;
        }
    }

    @Override
    public boolean shouldConfigure() {
        if(direction == CirculateDirection.RaiseLowest) {
            childToRestack = getLowestMappedOccludedChild();
        }
        else {
            childToRestack = getHighestMappedOccludingChild();
        }

        return ((childToRestack != null) && !didSubstructureRedirect());
    }

    @Override
    public void beforeConfiguration() {
        super.beforeConfiguration();
        // The notify goes out after the base GLX flush and before windowConfiguration changes the
        // stacking order.
        sendCirculateNotify();
    }

    @Override
    public void windowConfiguration() {
        // The moveAbove result becomes topSiblingAffected, which the base class later uses for
        // validation and save-under handling.
        topSiblingAffected = childToRestack.moveAbove(newNextSibling);
        if (childToRestack.isViewable()) {
            childToRestack.getDDXWindow().ddxStackWindow(true);
        }

        Window childToReStackParent = childToRestack.getParent();
        assert childToReStackParent != null;
        // For a top-level child, the window manager is told its new next sibling's XID, or
        // STACK_AT_BOTTOM_XID when no sibling follows it after the move.
        if (childToReStackParent.isRoot()) {

            TopLevelWindowManager topLevelWindowManager = childToRestack.getScreen().getTopLevelWindowManager();

            Window sibling = childToRestack.getNextSib();
            topLevelWindowManager.restackWindow(childToRestack.getXID(),
                                                (sibling != null) ? sibling.getXID() : TopLevelWindowManager.STACK_AT_BOTTOM_XID);
        }
    }

    @Override
    public void beforeValidate() {
        if (parentWin.isViewable()) {
            // The marking result is ORed into anyMarked, so validate and afterValidateExposures
            // only do work when something was actually marked.
            orAnyMarked(screen.markOverlappedWindows(childToRestack, topSiblingAffected, pLayerWin));
            checkSaveUnders();
        }
    }

    @Override
    public void afterValidatePreExposures() {
        // Nothing to do.
    }

    @Override
    public void afterValidateExposures() {
        if (isAnyMarked()) {
            screen.handleExposures(getLayerWindow().getParent());
            postUpdateSaveUnders();
        }
    }

    @Override
    public void updatePointer() {
        // Post a motion event so that the pointer event delivery list gets updated after restacking
        if (parentWin.isMappedAndRealized())
        {
            windowsRestructured();
        }
    }

    private boolean didSubstructureRedirect() {
        assert requestClient != null;

        // A redirect is only tried when someone selects SubstructureRedirect on the parent. The
        // request event carries the parent XID, child XID and target place, and the requesting
        // client is passed along.
        return parentWin.isAnyoneListeningForThis(Event.SubstructureRedirect) &&
                childToRestack.wasRedirectSent(new CirculateRequestEvent(parentWin.getXID(),
                                                                         childToRestack.getXID(), childPlace),
                                                                         requestClient);
    }

    @Nullable
    private Window getHighestMappedOccludingChild() {
        Window result = null;
        // Walks from firstRealChild to the last child, skipping the screen saver child. The first
        // child whose border extents overlap any sibling is taken.
        for(Window child : parentWin.childrenSpecifiedToLast(firstRealChild)) {
            if(child.iOverlapAnySibling(child.getBorderSize().getExtents())) {
                result = child;
                break;
            }
        }

        return result;
    }

    @Nullable
    private Window getLowestMappedOccludedChild() {
        Window result = null;
        // Walks backwards from the last child toward screenSaverChild and takes the first child
        // some sibling overlaps, checked against its border extents.
        for(Window child : parentWin.childrenLastToSpecified(screenSaverChild)) {
            if(child.anySiblingOverlapsMe(screenSaverChild,
                                          child.getBorderSize().getExtents())) {
                result = child;
                break;
            }
        }

        return result;
    }

    private void sendCirculateNotify() {
        // The event is only built and delivered when the child has structure-change listeners.
        if (childToRestack.hasStructureChangeListeners()) {
            NotifyEvent event = new CirculateNotifyEvent(childToRestack.getXID(), childPlace);
            childToRestack.deliverStructureEvent(event);
        }
    }
}
