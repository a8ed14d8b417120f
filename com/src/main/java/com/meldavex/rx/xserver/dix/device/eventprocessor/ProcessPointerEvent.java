package com.meldavex.rx.xserver.dix.device.eventprocessor;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.clientconnector.datatypes.pseudo.PointerMotionType;
import com.meldavex.rx.xserver.dix.Sprite;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.device.KeyboardDevice;
import com.meldavex.rx.xserver.dix.device.PointerDevice;
import com.meldavex.rx.xserver.dix.device.deviceclass.ButtonClass;
import com.meldavex.rx.xserver.dix.inputevent.handling.EnterLeaveNotifier;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.HotSpot;
import com.meldavex.rx.xserver.dix.structures.NotifyMode;
import com.meldavex.rx.xserver.dix.structures.PointerWindowInteraction;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.dix.xevent.ButtonPressEvent;
import com.meldavex.rx.xserver.dix.xevent.ButtonReleaseEvent;
import com.meldavex.rx.xserver.dix.xevent.KeyButtonPointerEvent;
import com.meldavex.rx.xserver.dix.xevent.MotionNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;
import com.meldavex.rx.xserver.extensions.xinput.EventDeliveryData;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;

import java.awt.Point;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pointer input processor.
 */
public class ProcessPointerEvent extends BaseEventProcessor {
    @NotNull
    private final Sprite sprite;
    @OmitFromEqualsAndHashCode
    @NotNull
    private final InputInfo inputInfo;

    /**
     * Set the window under the new mouse position (or the root window, if none), set the appropriate cursor window,
     * and generate EnterNotify and LeaveNotify events as needed.
     *
     * @param serverSprite   the current sprite (must be set before this can be called)
     * @param currentTime    current server time.
     * @param prevSpriteWin  if the caller HAS NOT ALREADY overwritten {@code serverSprite.getWin} with the window
     *                       that contains the new mouse position, should be set to the value in {@code serverSprite.getWin}
     *                       before it changes.  Use {@code null} if the caller has already overwritten {@code serverSprite.getWin}.
     * @return {@code true} if the new window under the mouse is the same as the window that was previously under the
     * mouse.
     */
    public static boolean checkMotion(@NotNull Sprite serverSprite, TimeStamp currentTime,
                                      @Nullable Window prevSpriteWin) {
        // A null argument makes the current sprite window the previous one and marks this as a
        // call from outside event handling.
        boolean notHandlingEvent = prevSpriteWin == null;
        if (notHandlingEvent)
            prevSpriteWin = serverSprite.getWin();
        // The window is looked up from the root of the logical hotspot's screen, so it follows the
        // logical position, not the physical one.
        serverSprite.setWin(serverSprite.xyToWindow(serverSprite.getHotLogical().getScreen().getRootWindow(),
                serverSprite.getHotLogical().getX(), serverSprite.getHotLogical().getY()));

        // This is a reference comparison: staying in the same window produces no crossing events
        // and no cursor change.
        boolean result = serverSprite.getWin() == prevSpriteWin;
        if (!result) {
            // With no previous window there is nothing to leave, so only the cursor is re-posted.
            if (prevSpriteWin != null) {
                // Only outside event handling is the time refreshed from the server's last request
                // time before crossing events are stamped.
                if (notHandlingEvent)
                    currentTime.update(serverSprite.getWin().getServer().getLastRequestTime());
                new EnterLeaveNotifier(prevSpriteWin, serverSprite.getWin(), NotifyMode.Normal).generateEvents();
            }
            // The cursor is re-posted on every window change, even when no crossing events were
            // generated.
            serverSprite.getWin().getServer().getGlobals().getInputInfo().postNewCursor();
        }
        return result;
    }

    public ProcessPointerEvent(DeviceInt device) {
        super(device);
        this.sprite = device.getServerSprite();
        this.inputInfo = device.getInputInfo();
    }

    /**
     * Most basic - Do input event sanity checking for motion, button press and button release.
     *
     * @param event The event object to process.
     */
    @Override
    public void validateAndProcessEvent(XEvent event) {
        // Only motion, press and release are accepted; any other event type throws before the idle
        // timer is reset.
        if (event instanceof MotionNotifyEvent) {
            processMotionEvent((MotionNotifyEvent) event);
        } else if ((event instanceof ButtonPressEvent) || (event instanceof ButtonReleaseEvent)) {
            processButtonEvent((KeyButtonPointerEvent) event);
            // Only button events are flushed through XKB, after delivery.
            device.flushXkbForEvent(event.getDetail(), event.getType());
        } else {
            throw new IllegalStateException("An unknown XEvent object was handed to ProcessPointerEvent");
        }
        resetPointerIdleTimer();

    }

    /**
     * Resets the idle time of this pointer device.
     */
    private void resetPointerIdleTimer() {
        device.resetIdleTime(getServer());
    }

    /*
     *  handle pointer motion event - adjust sprite and generate a motion event
     */
    protected void processMotionEvent(MotionNotifyEvent event) {
        // The window is captured before the sprite moves; passing it non-null tells checkMotion
        // this call is event handling.
        final Window prevSpriteWin = sprite.getWin();
        updateLogicalAndPhysicalPointer(event);
        deliverRawEvent(event, device.getCurrentTime().getTimestamp());
        final boolean motionInSameWindow = checkMotion(sprite, device.getCurrentTime(), prevSpriteWin);
        // A window change yields crossing events instead of a motion event, never both.
        if (motionInSameWindow)
            generateMotionEvent(sprite.getWin(), event);
    }


    /*
     *  update Sprite and Physical Pointer when handling MotionNotify Event
     */
    protected void updateLogicalAndPhysicalPointer(@Nullable MotionNotifyEvent event) {
        // While events are being replayed the sprite is left untouched.
        if (event == null || inputInfo.isPlayingEvents())
            return;
        if ((sprite.getScreen() == null) || (sprite.getPhysLimits() == null))
            throw new IllegalStateException("Sprite not initialized.");

        final IScreen newScreen = event.getRoot().getScreen();
        final int eventX = event.getAbsoluteRootX();
        final int eventY = event.getAbsoluteRootY();
        final HotSpot requestedLoc = new HotSpot(newScreen, eventX, eventY);
        final HotSpot currentLoc = sprite.getHotPhys();

        // On the same screen, barriers apply unless the motion is absolute, then the point is kept
        // within the physical limits.
        if (newScreen == currentLoc.getScreen()) {
            final EnumSet<PointerMotionType> pointerFlags = event.getPointerFlags();
            final HotSpot constrainedLoc = pointerFlags.contains(PointerMotionType.PointerAbsolute)
                    ? requestedLoc
                    : newScreen.getScreenBarriers().constrainPoint(currentLoc, requestedLoc);
            final HotSpot logicalPointer = new HotSpot(sprite.getHotPhys().getScreen(),
                    PointerWindowInteraction.valueMinUpToMax(constrainedLoc.getX(), sprite.getPhysLimits().getX1(), sprite.getPhysLimits().getX2()),
                    PointerWindowInteraction.valueMinUpToMax(constrainedLoc.getY(), sprite.getPhysLimits().getY1(), sprite.getPhysLimits().getY2()));
            updateSprite(logicalPointer);
        } else if (!sprite.isConfinedToWindow()) {
            final int screenX = newScreen.getRootWindow().getX();
            final int screenY = newScreen.getRootWindow().getY();
            final HotSpot logicalPointer = new HotSpot(newScreen,
                    PointerWindowInteraction.valueMinUpToMax(eventX, screenX, screenX + newScreen.getWidth()),
                    PointerWindowInteraction.valueMinUpToMax(eventY, screenY, screenY + newScreen.getHeight()));
            updateSprite(logicalPointer);
            // After a screen switch the cursor is confined to the new root window.
            sprite.confineCursorToWindow(newScreen.getRootWindow(), false, false);
        }

        if (!sprite.getHotPhys().equals(requestedLoc)) {
            // the pointer was constrained: move the physical cursor to the constrained position
            sprite.getHotPhys().getScreen().setCursorPosition(
                    sprite.getHotPhys().getX(), sprite.getHotPhys().getY(),
                    false, sprite.getScreen().getServer());
            // The event carries the position actually used, so later consumers see the constrained
            // coordinates.
            event.setRootXY(sprite.getHotPhys());
        }
    }

    /**
     * Updates the logical hotspot and the valuator axes with the same point; the given HotSpot is
     * modified in place when a hot shape is set.
     */
    private void updateSprite(HotSpot logicalPointer) {
        final Region hotShape = sprite.getHotShape();
        if (hotShape != null) {
            // A set hot shape further restricts the point after the screen limits were applied.
            final Point p = Sprite.confineToShape(hotShape, logicalPointer.getX(), logicalPointer.getY());
            logicalPointer.setX(p.x);
            logicalPointer.setY(p.y);
        }
        sprite.setHotLogical(logicalPointer);
        device.getValuator().updateAxisVal(logicalPointer.getX(), logicalPointer.getY());
    }

    /*
     * generate a motion event
     */
    protected void generateMotionEvent(Window eventWin, MotionNotifyEvent event) {
        final PointerDevice mouse = (PointerDevice) device;
        final KeyboardDevice keybd = inputInfo.getKeyboard();

        final int time = device.getCurrentTime().getTimestamp();
        final Set<ModifierKeyOrButton> state = mouse.getButton().getCompositeState(keybd.getKey().getState());

        final Window rootWindow = sprite.getHotLogical().getScreen().getRootWindow();
        // Detail is 0 for a plain motion event; the root is taken from the logical hotspot's
        // screen.
        final MotionNotifyEvent realEvent = new MotionNotifyEvent((short) 0, rootWindow);
        realEvent.setTime(time);
        realEvent.setRootXY(sprite.getHotLogical());
        realEvent.setForEventWindow(eventWin, null, false);
        realEvent.setState(state);
        realEvent.setSourceDeviceID(event.getSourceDeviceID());
        // Motion history records the physical position, while the event carries the logical one.
        mouse.getValuator().saveMotion(device.getCurrentTime(), sprite.getHotPhys().getX(), sprite.getHotPhys().getY());
        // A grabbed pointer sends motion to the grab; otherwise it goes to the window under the
        // sprite.
        if (mouse.isGrabbed()) mouse.deliverGrabbedEvent(realEvent, false);
        else {
            EventDeliveryData deliveryData = new EventDeliveryData(realEvent, mouse, EventDeliveryData.FilterControl.Default);
            eventWin.didDeliverDeviceEvent(deliveryData, null, null);
        }
    }

    /*
     * handle pointer button event
     */
    protected void processButtonEvent(KeyButtonPointerEvent event) {
        final PointerDevice mouse = (PointerDevice) device;
        final KeyboardDevice keybd = inputInfo.getKeyboard();
        boolean deactivateGrab = false;

        final ButtonClass butc = mouse.getButton();

        final int time = device.getCurrentTime().getTimestamp();
        final Set<ModifierKeyOrButton> state = butc.getCompositeState(keybd.getKey().getState());

        // Hinting is stopped before any button handling, including presses or releases rejected
        // below.
        mouse.stopHinting();

        //on a button up, get corresponding button from previous press so that a
        //  an up must follow a down
        final short logicalButton;
        if (event instanceof ButtonPressEvent) logicalButton = (short) butc.setButtonDown(event.getDetail());
        else logicalButton = (short) butc.setButtonUp(event.getDetail());

        // Is a DOWN event/button valid?
        if (logicalButton == 0) {
            // A rejected button produces no grab activation, no event and no grab deactivation.
            return;
        }
        deliverRawEvent(event, time);

        final KeyButtonPointerEvent realEvent;
        if (event instanceof ButtonPressEvent) {
            event.setState(state);
            // A passive grab triggered by this press takes over delivery, so no further event is
            // built here.
            if (!mouse.isGrabbed() && mouse.checkDeviceGrabs(event, 0)) {
                return;
            } else {
                realEvent = new ButtonPressEvent(logicalButton, event.getRoot());
            }
        } else {
            // nature of event could change before event is delivered, so determination of passive should be made now.
            deactivateGrab = mouse.isGrabbed() && mouse.isFromPassiveGrab() && butc.isNoLogicalButtonDown();
            realEvent = new ButtonReleaseEvent(logicalButton, event.getRoot());
        }
        realEvent.setRootXY(sprite.getHotLogical());
        // Button events are first targeted at the root window; the delivery path decides the final
        // window.
        realEvent.setForEventWindow(realEvent.getRoot(), null, false);
        realEvent.setState(state);
        realEvent.setTime(time);
        realEvent.setSourceDeviceID(event.getSourceDeviceID());

        // Deliver to the grab, or else to the window under the sprite.
        if (mouse.isGrabbed()) {
            mouse.deliverGrabbedEvent(realEvent, deactivateGrab);
        } else {
            EventDeliveryData deliveryData = new EventDeliveryData(realEvent, mouse, EventDeliveryData.FilterControl.Default);
            sprite.getWin().didDeliverDeviceEvent(deliveryData, null, null);
        }
        // The grab ends only after the release went through it, so the grabbing client still
        // receives it.
        if (deactivateGrab) mouse.deactivateGrab();
    }

    /**
     * Equality uses the superclass state and the sprite; inputInfo is deliberately left out,
     * matching hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        ProcessPointerEvent that = (ProcessPointerEvent) obj;

        return sprite.equals(that.sprite);
    }
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + sprite.hashCode();
        return result;
    }


    /**
     * @return always {@code true} as this event processor will never queue events.
     */
    @Override
    public boolean isNotQueuingProcessor() {
        return true;
    }
}
