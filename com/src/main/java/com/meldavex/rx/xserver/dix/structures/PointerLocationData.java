package com.meldavex.rx.xserver.dix.structures;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPOINTERLOCATION;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.resource.ResourceClass;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.managers.DeserializationPriority;
import com.meldavex.rx.xserver.managers.DeserializationTaskManager;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;

import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pointer state relative to a root window and an event window, convertible to the wire form by
 * getRawPOINTERLOCATION.
 */
public final class PointerLocationData implements Serializable {

    /**
     * Root specifies the root window the pointer is in.
     */
    protected final XID rootID;
    /**
     * RootX and RootY give the pointer coordinates at the time of the event relative to the top-left corner of the root window.
     */
    protected final Point rootLocation;
    /**
     * Event specifies the event window. If NULL, it is None.
     */
    protected @Nullable XID eventID;
    /**
     * SameScreen tells whether the pointer is on the specified screen.
     */
    protected boolean sameScreen;
    /**
     * EventX and EventY give the pointer coordinates at the time of the event relative to the top-left corner of the event
     * window
     */
    protected Point eventLocation;
    /**
     * Child is set to the child window that the pointer is located in, if any
     */
    protected @Nullable XID childID;
    /**
     * State tells the logical state of the pointer buttons and modifier keys just prior to the event
     */
    protected Mask state;
    /**
     * Wrapped root window from rootID value.
     * Might be null in case we received invalid ID from client.
     */
    @OmitFromEqualsAndHashCode
    protected transient @Nullable Window rootWindow;
    /**
     * Screen number of the root window, or -1 when the root ID did not resolve; setEventWindow
     * compares the event window's screen against it.
     */
    private final int rootScreen;

    public PointerLocationData(@NotNull Window pRoot) {
        // Init a current pointer's location data with pRoot
        rootWindow = pRoot;
        rootScreen = pRoot.getScreen().getMyNum();
        rootID = pRoot.getXID();
        rootLocation = new Point();
        eventID = null;
        sameScreen = false;
        eventLocation = new Point();
        childID = null;
        state = new Mask(0);
    }

    /**
     * Points and the mask are fresh copies, while IDs and the root window are shared. The source
     * must have a root window, or reading its screen below throws when assertions are off.
     */
    public PointerLocationData(PointerLocationData data) {
        rootID = data.getRootID(); //Root is always the same
        rootLocation = new Point(data.getRootX(), data.getRootY());
        eventID = data.getEventID();
        sameScreen = data.isSameScreen();
        eventLocation = new Point(data.getEventX(), data.getEventY());
        childID = data.getChildID();
        state = new Mask(data.getState().get());
        rootWindow = data.getRootWindow();
        assert rootWindow != null;
        rootScreen = rootWindow.getScreen().getMyNum();
    }

    public PointerLocationData(XServer server, XID pRootID, Point pRootLocation, @Nullable XID pEventID,
                               boolean pSameScreen, Point pEventLocation, @Nullable XID pChildID, int pState) {
        rootID = pRootID;
        rootLocation = pRootLocation;
        eventID = pEventID;
        sameScreen = pSameScreen;
        eventLocation = pEventLocation;
        childID = pChildID;
        state = new Mask(pState); // TODO pState to elements of ModifierKeyOrButton
        // The root ID may come from a client and fail to resolve; then rootWindow is null and
        // rootScreen is -1.
        rootWindow = findRootWindow(server, pRootID);
        rootScreen = (rootWindow != null) ? rootWindow.getScreen().getMyNum() : -1;
    }

    protected static @Nullable Window findRootWindow(XServer server, XID xid) {
        Object rootObj = ResourceUtil.lookupIDByClass(server, xid, ResourceClass.rcDrawable);

        // Only a root window is accepted; any other drawable with this ID yields null.
        if (rootObj instanceof Window && ((Window) rootObj).isRoot()) {
            return (Window) rootObj;
        }

        return null;
    }

    public @Nullable XID getChildID() {
        return childID;
    }

    public void setChildID(@Nullable XID childID) {
        this.childID = childID;
    }

    public @Nullable XID getEventID() {
        return eventID;
    }

    public XID getRootID() {
        return rootID;
    }

    public Point getRootLocation() {
        return rootLocation;
    }

    public void setRootLocation(Point rootLocation) {
        // Copies the values into the existing point; the caller's Point is not kept.
        this.rootLocation.setLocation(rootLocation);
    }

    public @Nullable Window getRootWindow() {
        return rootWindow;
    }

    public Mask getState() {
        return state;
    }

    public boolean isSameScreen() {
        return sameScreen;
    }

    /**
     * Coordinates are cut to 16 bits, so 40000 reads back as -25536.
     */
    public short getEventX() {
        return (short) eventLocation.x;
    }

    public short getEventY() {
        return (short) eventLocation.y;
    }

    public short getRootX() {
        return (short) rootLocation.x;
    }

    public short getRootY() {
        return (short) rootLocation.y;
    }

    /**
     * Set event window for a PointerLocationData
     */
    public void setEventWindow(Window event) {
        setEventWindow(event, calcChildWindow(event));
    }

    /**
     * Find child window of event from main spriteTrace
     */
    @Nullable
    private Window calcChildWindow(Window eventWindow) {
        Window pChild = null;
        List<Window> spriteTrace = eventWindow.getServer().getSprite().getSpriteTrace();
        // Climbs from the deepest window under the sprite toward the event window. The child is
        // the ancestor directly below it, or null if the pointer is not inside. The sprite trace
        // must not be empty.
        for (Window w = spriteTrace.get(spriteTrace.size()-1); w != null && w != eventWindow; w = w.getParent()) {
            if (w.getParent() == eventWindow) {
                pChild = w;
                break;
            }
        }
        return pChild;
    }

    /**
     * Set event window for a PointerLocationData, 'event' and 'child' must be calculated first
     */
    public void setEventWindow(Window event, Window child) {
        eventID = XID.xidFor(event);
        // A null event window, or one on another screen, gets zero event coordinates and no child.
        sameScreen = (event != null) && (event.getScreen().getMyNum() == rootScreen);
        if (sameScreen) {
            // Derived from rootLocation, which must already hold the new position. Root (100,50)
            // with the window at (30,20) gives (70,30).
            eventLocation = new Point(
                    rootLocation.x - event.getX(),
                    rootLocation.y - event.getY()
            );
            childID = XID.xidFor(child);
        } else {
            eventLocation = new Point();
            childID = null;
        }
    }

    public void setState(Set<ModifierKeyOrButton> state) {
        // Each set member becomes the bit at its ordinal.
        this.state = new Mask(state);
    }

    public void setRootLocationFromSpot(HotSpot spot) {
        rootLocation.setLocation(
                spot.getRelativeX(),
                spot.getRelativeY()
        );
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();

        // rootWindow is transient, so only a flag is written; the reader uses it to decide whether
        // to relink the window.
        out.writeBoolean(rootWindow != null);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        boolean isRootWindowPresent = in.readBoolean();
        rootWindow = null;
        if (isRootWindowPresent) {
            // Deferred so windows are restored first. Until the task runs, rootWindow stays null;
            // rootScreen is serialized and needs no relinking.
            DeserializationTaskManager.addTask(new Runnable() {
                @Override
                public void run() {
                    rootWindow = DeserializationTaskManager.getWindow(rootID.value());
                }
            }, DeserializationPriority.LOW_DEPENDENCY);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        @SuppressWarnings("InstantiatingObjectToGetClassObject")
        PointerLocationData that = (PointerLocationData) obj;

        //noinspection RedundantIfStatement
        if (rootScreen != that.rootScreen) return false;
        //noinspection RedundantIfStatement
        if (sameScreen != that.sameScreen) return false;
        //noinspection RedundantIfStatement
        if (childID != null ? !childID.equals(that.childID) : that.childID != null) return false;
        //noinspection RedundantIfStatement
        if (eventID != null ? !eventID.equals(that.eventID) : that.eventID != null) return false;
        //noinspection RedundantIfStatement
        if (eventLocation != null ? !eventLocation.equals(that.eventLocation) : that.eventLocation != null) return false;
        //noinspection RedundantIfStatement
        if (rootID != null ? !rootID.equals(that.rootID) : that.rootID != null) return false;
        //noinspection RedundantIfStatement
        if (rootLocation != null ? !rootLocation.equals(that.rootLocation) : that.rootLocation != null) return false;
        //noinspection RedundantIfStatement
        if (state != null ? !state.equals(that.state) : that.state != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = rootID != null ? rootID.hashCode() : 0;
        result = 31 * result + (rootLocation != null ? rootLocation.hashCode() : 0);
        result = 31 * result + (eventID != null ? eventID.hashCode() : 0);
        result = 31 * result + (sameScreen ? 1 : 0);
        result = 31 * result + (eventLocation != null ? eventLocation.hashCode() : 0);
        result = 31 * result + (childID != null ? childID.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + rootScreen;
        return result;
    }

    public RawPOINTERLOCATION getRawPOINTERLOCATION(){
        /*
         *   Root window of this location, the child window under the pointer (or None), the pointer position
         *   relative to the root window, the pointer position relative to the event window, and the
         *   modifier/button state mask.
         */
        return new RawPOINTERLOCATION(new RawWINDOW(rootID.value()), new RawWINDOW(childID == null ? 0: childID.value()),
                rootLocation.x, rootLocation.y, eventLocation.x, eventLocation.y, state.get());
    }

}
