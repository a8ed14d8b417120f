/*
 * Generates the X enter and leave notifications for a pointer move from one window to another.
 * generateEvents works out how the two windows sit in the window tree. It then emits LeaveNotify
 * events walking up from the old window and EnterNotify events walking down to the new one, each
 * through generateEnterOrLeaveEvent. That method checks the event window's selections, builds the
 * event, may activate a passive grab, and delivers to the active grab's client or to the window.
 * The notify mode is shared state: activating a passive grab changes it, and passive grabs are
 * only looked up while the mode is Normal.
 */
package com.meldavex.rx.xserver.dix.inputevent.handling;

import com.meldavex.rx.xserver.dix.Sprite;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.device.KeyboardDevice;
import com.meldavex.rx.xserver.dix.device.PointerDevice;
import com.meldavex.rx.xserver.dix.grab.passive.IPassiveGrab;
import com.meldavex.rx.xserver.dix.structures.FocusSpec;
import com.meldavex.rx.xserver.dix.structures.Grab;
import com.meldavex.rx.xserver.dix.structures.HotSpot;
import com.meldavex.rx.xserver.dix.structures.NotifyMode;
import com.meldavex.rx.xserver.dix.window.WindowTreeNode;
import com.meldavex.rx.xserver.dix.window.events.IWindowEventRegistrations;
import com.meldavex.rx.xserver.dix.window.events.IWindowEventRegistrationsWriter;
import com.meldavex.rx.xserver.dix.window.events.WindowEventRegistrations;
import com.meldavex.rx.xserver.dix.xevent.EnterLeaveDetail;
import com.meldavex.rx.xserver.dix.xevent.EnterLeaveEvent;
import com.meldavex.rx.xserver.dix.xevent.EnterNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.KeymapNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.LeaveNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.xinput.EventDeliveryData;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;
import com.meldavex.rx.xserver.protocol.Event;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// PERFORMANCE:  Decide whether or not to permanently allocate some objects (like those derived
// from Event) in the XServer for re-use.  If not, whittle down the number of new's done in order
// to limit garbage collections.
public class EnterLeaveNotifier {
    /**
     * Window the pointer leaves; null means there is no leave side, which generateEvents routes to
     * generateForUnrelatedWindows.
     */
    private final Window fromWin;
    private final Window toWin;
    /**
     * Not final because activating a passive grab overwrites it, and every event this instance
     * builds afterwards carries the new mode.
     */
    private NotifyMode mode;

    public EnterLeaveNotifier(Window leaveWindow, Window enterWindow, NotifyMode mode) {
        fromWin = leaveWindow;
        toWin = enterWindow;
        this.mode = mode;
    }

    /**
     * Nothing is emitted when both windows are the same, including both null. Leaves go innermost
     * first and enters outermost first, so the last EnterNotify, when there is one, targets toWin.
     */
    public void generateEvents() {
        if(fromWin != toWin) {
            if(fromWin != null && toWin != null) {
                // Pointer moves outward: fromWin gets Ancestor detail, windows strictly between
                // get Virtual leaves, and toWin gets Inferior.
                if(fromWin.isChildOf(toWin)) {
                    generateEnterOrLeaveEvent(EventCode.LeaveNotify, EnterLeaveDetail.Ancestor, fromWin, null);
                    leaveNotifies(fromWin, toWin, EnterLeaveDetail.Virtual);
                    generateEnterOrLeaveEvent(EventCode.EnterNotify, EnterLeaveDetail.Inferior, toWin, null);
                } else if(fromWin.isParentOf(toWin)) {
                    generateEnterOrLeaveEvent(EventCode.LeaveNotify, EnterLeaveDetail.Inferior, fromWin, null);
                    enterNotifies(fromWin, toWin, EnterLeaveDetail.Virtual);
                    generateEnterOrLeaveEvent(EventCode.EnterNotify, EnterLeaveDetail.Ancestor, toWin, null);
                } else {
                    // Neither window isChildOf or isParentOf the other, so leaves stop below the
                    // common ancestor and enters restart below it, and the common ancestor gets no
                    // event. E.g. with R > A > B and R > C > D, moving from B to D sends Leave(B,
                    // Nonlinear), Leave(A, NonlinearVirtual), Enter(C, NonlinearVirtual), Enter(D,
                    // Nonlinear).
                    Window common = WindowTreeNode.commonAncestor(fromWin, toWin);
                    if(common != null) {
                        generateEnterOrLeaveEvent(EventCode.LeaveNotify, EnterLeaveDetail.Nonlinear, fromWin, null);
                        leaveNotifies(fromWin, common, EnterLeaveDetail.NonlinearVirtual);
                        enterNotifies(common, toWin, EnterLeaveDetail.NonlinearVirtual);
                        generateEnterOrLeaveEvent(EventCode.EnterNotify, EnterLeaveDetail.Nonlinear, toWin, null);
                    } else {
                        // No common ancestor was found, so each side walks all the way to its own
                        // root.
                        generateForUnrelatedWindows();
                    }
                }
            }
            else {  // Window(s) unrelated
                generateForUnrelatedWindows();
            }
        }
    }

    /**
     * Unlike the common-ancestor case, roots are included: leaveNotifiesToRoot ends with a
     * LeaveNotify on the root and enterNotifiesFromRoot starts with an EnterNotify on it. The
     * isRoot checks matter because enterNotifiesFromRoot emits on the parent of its argument.
     */
    protected void generateForUnrelatedWindows() {
        if (fromWin != null) {
            generateEnterOrLeaveEvent(EventCode.LeaveNotify, EnterLeaveDetail.Nonlinear, fromWin, null);
            if (!fromWin.isRoot()) {
                leaveNotifiesToRoot(fromWin);
            }
        }
        if (toWin != null) {
            if (!toWin.isRoot()) {
                enterNotifiesFromRoot(toWin);
            }
            generateEnterOrLeaveEvent(EventCode.EnterNotify, EnterLeaveDetail.Nonlinear, toWin, null);
        }
    }

    protected void generateEnterOrLeaveEvent(@NotNull EventCode type, EnterLeaveDetail detail, Window eventWin, @Nullable Window child) {
        // This method sends core and (if the registration subscribe mask specifies it) XI2 EnterNotify and LeaveNotify events.
        assert type == EventCode.EnterNotify || type == EventCode.LeaveNotify;
        // Server and devices are reached through the event window's client.
        final XServer server = eventWin.getClient().getXserver();
        final InputInfo inputInfo = server.getGlobals().getInputInfo();
        final KeyboardDevice keybd = inputInfo.getKeyboard();
        final PointerDevice mouse = inputInfo.getPointer();
        final Sprite sprite = server.getSprite();
        final Grab grab = mouse.getGrab();
        // The pointer's active grab, null when there is none, is passed to getEventMask and later
        // decides where delivery goes.
        final IWindowEventRegistrations mask = eventWin.getEventMask(grab);
        // The filter joins the core event bit for type with the matching XI2 type for this
        // pointer's device ID, so the check below passes if the window selects either form.
        final IWindowEventRegistrationsWriter filter = new WindowEventRegistrations(type.getFilter());
        final XInput2EventCode xi2Type = XInput2EventCode.getXI2Type(type);
        assert xi2Type != null;
        filter.xi2Update(mouse.getIntegerID(), EnumSet.of(xi2Type));
        // Motion hinting stops when the hint window gets any enter or leave except one with
        // Inferior detail.
        if (eventWin == mouse.getValuator().getMotionHintWindow() && detail != EnterLeaveDetail.Inferior) {
            mouse.stopHinting();
        }

        // Only build and deliver the event if the window's registrations select it (core or XI2).
        if (mask.containsAny(filter, mouse.getIntegerID(), mouse.isXI2Master())) {
            final int time = server.getGlobals().getCurrentTime().getTimestamp();
            // The state merges the pointer button state with the keyboard modifier state.
            final Set<ModifierKeyOrButton> state = mouse.getButton().getCompositeState(keybd.getKey().getState());
            final FocusSpec focusSpec = keybd.getFocus().getFocusSpec();
            // && binds tighter than ||, so PointerRoot focus makes every window count as focused.
            // Otherwise eventWin must be the focus window or isChildOf it.
            final boolean isFocusWin = focusSpec.isPointerRoot() || focusSpec.isAWindow() &&
                    (eventWin == focusSpec.getWindow() || eventWin.isChildOf(focusSpec.getWindow()));
            // The root comes from the sprite's current screen, not from eventWin.
            final Window rootWindow = sprite.getHotLogical().getScreen().getRootWindow();
            EnterLeaveEvent event;
            switch(type) {
                case EnterNotify:
                    event = new EnterNotifyEvent(detail, rootWindow, mode, isFocusWin);
                    break;
                case LeaveNotify:
                    event = new LeaveNotifyEvent(detail, rootWindow, mode, isFocusWin);
                    break;
                default:
                    throw new IllegalStateException("Invalid EventCode passed to generateEnterOrLeaveEvent()");
            }
            updateEventTimeAndCoordinates(eventWin, child, sprite.getHotLogical(), time, state, event);
            // After a grab activates, mode is no longer Normal, so this instance's later events
            // skip this step.
            if (mode == NotifyMode.Normal) {
                EnterLeaveEvent xi2event = handlePassiveGrabs(type, mouse, event, detail, rootWindow, isFocusWin);
                // See performance notes in class header if there is significant load from the following:
                if (xi2event != event) {
                    event = xi2event;
                    updateEventTimeAndCoordinates(eventWin, child, sprite.getHotLogical(), time, state, event);
                }
            }
            // The same event goes out in two passes, one limited to core delivery and one to XI2
            // delivery.
            deliverToGrabElseWindow(eventWin, grab, mask, new EventDeliveryData(event, mouse, EventDeliveryData.FilterControl.CoreOnly));
            deliverToGrabElseWindow(eventWin, grab, mask, new EventDeliveryData(event, mouse, EventDeliveryData.FilterControl.XI2Only));
        }
        // KeymapNotify follows an EnterNotify whenever the window has a KeymapState listener, even
        // when the enter itself was not selected and not sent.
        if (type == EventCode.EnterNotify && eventWin.isAnyoneListeningForThis(Event.KeymapState)) {
            KeymapNotifyEvent keymapEvent = new KeymapNotifyEvent(keybd.getKey().getDownBits());
            deliverToGrabElseWindow(eventWin, grab, mask, new EventDeliveryData(keymapEvent));
        }
    }

    /**
     * Used for the first event and for any replacement from handlePassiveGrabs. child is null for
     * the outermost leave and the innermost enter.
     */
    private void updateEventTimeAndCoordinates(Window eventWin, @Nullable Window child, HotSpot hotSpot, int time,
                                               Set<ModifierKeyOrButton> state, EnterLeaveEvent event) {
        event.setTime(time);
        event.setRootXY(hotSpot);
        event.setForEventWindow(eventWin, child);
        event.setState(state);
    }

    /**
     * The grab lookup is made on toWin for enters and on fromWin for leaves, whatever eventWin is.
     * When a grab is found, the caller gets a new event: an enter with Grab mode or a leave with
     * Normal mode. Otherwise the original object comes back, and the caller detects that by
     * identity.
     */
    private EnterLeaveEvent handlePassiveGrabs(EventCode type, PointerDevice pointerDevice, EnterLeaveEvent event, EnterLeaveDetail detail, Window rootWindow, boolean isFocusWin) {
        if (type == EventCode.EnterNotify && toWin != null) {
            IPassiveGrab passiveGrab = toWin.findPassiveGrab(pointerDevice, event);
            if (passiveGrab != null) {
                activateEnterPassiveGrab(pointerDevice, detail, rootWindow, isFocusWin, passiveGrab);
                return new EnterNotifyEvent(detail, rootWindow, NotifyMode.Grab, isFocusWin);
            }
        }
        if (type == EventCode.LeaveNotify && fromWin != null) {
            IPassiveGrab passiveGrab = fromWin.findPassiveGrab(pointerDevice, event);
            if (passiveGrab != null) {
                activateLeavePassiveGrab(pointerDevice, detail, rootWindow, isFocusWin, passiveGrab);
                return new LeaveNotifyEvent(detail, rootWindow, NotifyMode.Normal, isFocusWin);
            }
        }
        return event;
    }

    private void activateLeavePassiveGrab(PointerDevice pointerDevice, EnterLeaveDetail detail, Window rootWindow, boolean isFocusWin, IPassiveGrab passiveGrab) {
        // Setting the field first stamps PassiveUngrab on the event handed to the grab and also
        // changes the mode of every event this instance sends afterwards.
        mode = NotifyMode.PassiveUngrab;
        LeaveNotifyEvent xi2PassiveLeaveEvent = new LeaveNotifyEvent(detail, rootWindow, mode, isFocusWin);
        fromWin.activatePassiveGrab(passiveGrab, pointerDevice, xi2PassiveLeaveEvent);
    }

    private void activateEnterPassiveGrab(PointerDevice pointerDevice, EnterLeaveDetail detail, Window rootWindow, boolean isFocusWin, IPassiveGrab passiveGrab) {
        // As with the leave case, the mode field is changed here for all later events, not just
        // this one.
        mode = NotifyMode.PassiveGrab;
        EnterNotifyEvent xi2PassiveEnterEvent = new EnterNotifyEvent(detail, rootWindow, mode, isFocusWin);
        toWin.activatePassiveGrab(passiveGrab, pointerDevice, xi2PassiveEnterEvent);
    }

    /**
     * With an active grab, only the grabbing client is tried, filtered by the window's mask.
     * Without one, the window's own selectors receive it.
     */
    private void deliverToGrabElseWindow(Window eventWin, Grab grab, IWindowEventRegistrations mask, EventDeliveryData deliveryData) {
        if (grab != null) {
            grab.getClient().tryClientEvents(deliveryData, mask, grab);
        } else {
            eventWin.deliverEventsToWindow(deliveryData, null);
        }
    }

    /**
     * Recurses up to just below ancestor before emitting, so events go outermost first and neither
     * ancestor nor child gets one. E.g. for A > B > C > D, enterNotifies(A, D) sends EnterNotify
     * to B (child C), then to C (child D). ancestor is expected to be a proper ancestor of child.
     */
    protected void enterNotifies(Window ancestor, Window child, EnterLeaveDetail detail) {
        // This function is always called with (ancestor != child).
        Window parent = child.getParent();
        if(ancestor != parent) {
            enterNotifies(ancestor, parent, detail);
            generateEnterOrLeaveEvent(EventCode.EnterNotify, detail, parent, child);
        }
    }
    /**
     * Walks upward from child's parent, innermost first, excluding both child and ancestor. With a
     * null ancestor the walk runs until getParent returns null, so the topmost window also gets a
     * LeaveNotify.
     */
    protected void leaveNotifies(Window child, @Nullable Window ancestor, EnterLeaveDetail detail) {
        Window myChild = child;
        Window myParent = child.getParent();
        while(myParent != null && myParent != ancestor) {
            generateEnterOrLeaveEvent(EventCode.LeaveNotify, detail, myParent, myChild);
            myChild = myParent;
            myParent = myParent.getParent();
        }
    }

    /**
     * Recursion stops at the window whose parent is its screen's root, and that call emits on the
     * root itself. Events therefore run from the root down to child's parent, all with
     * NonlinearVirtual detail; child must not be the root.
     */
    protected void enterNotifiesFromRoot(Window child) {
        Window parent = child.getParent();
        if(child.getScreen().getRootWindow() != parent) {
            enterNotifiesFromRoot(parent);
        }
        generateEnterOrLeaveEvent(EventCode.EnterNotify, EnterLeaveDetail.NonlinearVirtual, parent, child);
    }

    /**
     * A null ancestor makes leaveNotifies carry on through the root.
     */
    protected void leaveNotifiesToRoot(@NotNull Window child) {
        leaveNotifies(child, null, EnterLeaveDetail.NonlinearVirtual);
    }
}
