/*
 * Server-side model of an X window: where it sits in the window tree, its geometry, its clip and
 * backing-store regions, per-client event selections, passive grabs, properties and transient-for
 * links. Tree links go to WindowTreeNode and geometry to WindowExtents, while map, unmap,
 * configure, circulate and shape requests are wrapped in configurator objects run by
 * WindowConfiguratorRunner. Events go through deliverEventsToWindow, which tries the owning client
 * and then every other registered client; device events first climb the ancestor chain in
 * didDeliverDeviceEvent. Changes to clip, visibility, size, realization and children go to the
 * presentation side through stateForwarder. On serialization the tree links are written as window
 * IDs, and readObject keeps them in windowTreeNodeIDs for DeserializationTaskManager to reconnect
 * and later clear.
 */
package com.meldavex.rx.xserver.dix;

import com.meldavex.rx.awtboot.DoNotCountReferencesInEqualsHashCode;
import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.util.IdentityArrayList;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.ddx.javami.presentation.IPanelModel;
import com.meldavex.rx.xserver.ddx.javami.presentation.IPanelModelAccessor;
import com.meldavex.rx.xserver.ddx.javami.presentation.PanelModelImpl;
import com.meldavex.rx.xserver.ddx.sharedsurface.WindowShared;
import com.meldavex.rx.xserver.dix.clipboard.StringUnicodeConverter;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.cursor.CursorResource;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.KeyboardDevice;
import com.meldavex.rx.xserver.dix.device.PointerDevice;
import com.meldavex.rx.xserver.dix.device.deviceclass.FocusClass;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyCode;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.gc.SubwindowMode;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.dix.grab.keybutton.EnterFocusCode;
import com.meldavex.rx.xserver.dix.grab.keybutton.IKeyButtonCodes;
import com.meldavex.rx.xserver.dix.grab.keybutton.SingleButton;
import com.meldavex.rx.xserver.dix.grab.keybutton.SingleKey;
import com.meldavex.rx.xserver.dix.grab.modifiers.IModifiers;
import com.meldavex.rx.xserver.dix.grab.modifiers.SingleModifierCombination;
import com.meldavex.rx.xserver.dix.grab.passive.IPassiveGrab;
import com.meldavex.rx.xserver.dix.grab.passive.IPassiveGrabManager;
import com.meldavex.rx.xserver.dix.grab.passive.PassiveGrabManager;
import com.meldavex.rx.xserver.dix.grab.passive.PassiveTrigger;
import com.meldavex.rx.xserver.dix.pixmap.BackgroundPixUnion;
import com.meldavex.rx.xserver.dix.pixmap.PixUnion;
import com.meldavex.rx.xserver.dix.region.IntersectionResult;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionUtil;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.screen.InstalledColormapType;
import com.meldavex.rx.xserver.dix.structures.AfterValidate;
import com.meldavex.rx.xserver.dix.structures.BeforeValidate;
import com.meldavex.rx.xserver.dix.structures.DataFormat;
import com.meldavex.rx.xserver.dix.structures.FocusSpec;
import com.meldavex.rx.xserver.dix.structures.Grab;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.InputClient;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.PixmapID;
import com.meldavex.rx.xserver.dix.structures.Property;
import com.meldavex.rx.xserver.dix.structures.ScreenSaverState;
import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;
import com.meldavex.rx.xserver.dix.structures.VisualClass;
import com.meldavex.rx.xserver.dix.structures.WindowID;
import com.meldavex.rx.xserver.dix.structures.WindowMappedState;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.window.BackgroundPixUnionUpdater;
import com.meldavex.rx.xserver.dix.window.BackgroundState;
import com.meldavex.rx.xserver.dix.window.BackingStoreHint;
import com.meldavex.rx.xserver.dix.window.BorderState;
import com.meldavex.rx.xserver.dix.window.ColormapState;
import com.meldavex.rx.xserver.dix.window.CursorState;
import com.meldavex.rx.xserver.dix.window.ForcedBackingStore;
import com.meldavex.rx.xserver.dix.window.Gravity;
import com.meldavex.rx.xserver.dix.window.IDDXWindow;
import com.meldavex.rx.xserver.dix.window.IVisitWindow;
import com.meldavex.rx.xserver.dix.window.IWindowExtents;
import com.meldavex.rx.xserver.dix.window.IWindowExtentsAccessor;
import com.meldavex.rx.xserver.dix.window.IWindowTreeNode;
import com.meldavex.rx.xserver.dix.window.PropertyList;
import com.meldavex.rx.xserver.dix.window.PropertyMode;
import com.meldavex.rx.xserver.dix.window.Visibility;
import com.meldavex.rx.xserver.dix.window.WalkTree;
import com.meldavex.rx.xserver.dix.window.WindowChangeAttributes;
import com.meldavex.rx.xserver.dix.window.WindowClass;
import com.meldavex.rx.xserver.dix.window.WindowExtents;
import com.meldavex.rx.xserver.dix.window.WindowTreeNode;
import com.meldavex.rx.xserver.dix.window.XDCCC_RGB_Correction;
import com.meldavex.rx.xserver.dix.window.events.IWindowEventRegistrations;
import com.meldavex.rx.xserver.dix.window.events.IWindowEventRegistrationsWriter;
import com.meldavex.rx.xserver.dix.window.events.WindowEventRegistrations;
import com.meldavex.rx.xserver.dix.window.shape.IShapeableRegion;
import com.meldavex.rx.xserver.dix.windowconfig.CirculateConfigurator;
import com.meldavex.rx.xserver.dix.windowconfig.CirculateDirection;
import com.meldavex.rx.xserver.dix.windowconfig.ConfigureWindowConfigurator;
import com.meldavex.rx.xserver.dix.windowconfig.ConfigureWindowData;
import com.meldavex.rx.xserver.dix.windowconfig.DeiconifyWindowConfigurator;
import com.meldavex.rx.xserver.dix.windowconfig.IconifyWindowConfigurator;
import com.meldavex.rx.xserver.dix.windowconfig.MapSubwindowsConfigurator;
import com.meldavex.rx.xserver.dix.windowconfig.MapWindowConfigurator;
import com.meldavex.rx.xserver.dix.windowconfig.SetShape;
import com.meldavex.rx.xserver.dix.windowconfig.TopLevelWindowManager;
import com.meldavex.rx.xserver.dix.windowconfig.UnmapSubwindowsConfigurator;
import com.meldavex.rx.xserver.dix.windowconfig.UnmapWindowConfigurator;
import com.meldavex.rx.xserver.dix.windowconfig.WindowConfiguratorRunner;
import com.meldavex.rx.xserver.dix.xevent.ButtonPressEvent;
import com.meldavex.rx.xserver.dix.xevent.ColormapInstalledState;
import com.meldavex.rx.xserver.dix.xevent.ColormapNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.DestroyNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.EnterLeaveEvent;
import com.meldavex.rx.xserver.dix.xevent.ExposeEvent;
import com.meldavex.rx.xserver.dix.xevent.FocusEvent;
import com.meldavex.rx.xserver.dix.xevent.GravityNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.KeyButtonPointerEvent;
import com.meldavex.rx.xserver.dix.xevent.KeyPressEvent;
import com.meldavex.rx.xserver.dix.xevent.MapNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.NotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.ReparentNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.RequestEvent;
import com.meldavex.rx.xserver.dix.xevent.UnmapNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.VisibilityNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.composite.CompositeExtension;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;
import com.meldavex.rx.xserver.extensions.xinput.CoreDeviceEventHandler;
import com.meldavex.rx.xserver.extensions.xinput.EventDeliveryData;
import com.meldavex.rx.xserver.extensions.xinput.IInputEventHandler;
import com.meldavex.rx.xserver.managers.DeserializationTaskManager;
import com.meldavex.rx.xserver.managers.TransientWindowIDs;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.Event;
import com.meldavex.rx.xserver.protocol.Order;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW_ATTRIBUTES;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every IWindowExtents call is forwarded to the windowExtents object. Several of them also
 * recompute regions held here, such as obscuredByAliens and backingClip, so geometry changes
 * should go through these overrides rather than straight to WindowExtents.
 */
public class Window extends Drawable
    implements IWindowTreeNode, IWindowExtents, IWindowExtentsAccessor {

    /**
     * Shared by all windows. The event delivery path checks isDebugEnabled before building its
     * message strings, so that work is skipped when debug logging is off.
     */
    public static final Logger logger = LogManager.getLogger();

    /* WINDOW TREE */
    @NotNull
    protected final WindowTreeNode windowTreeNode;
    /**
     * Set only by readObject and read or cleared only through synchronized methods, all guarded by
     * this window's monitor. It stays non-null from deserialization until clearWindowTreeNodeIDs
     * is called after the tree has been reconnected.
     */
    @OmitFromEqualsAndHashCode
    private transient @Nullable TransientWindowIDs windowTreeNodeIDs;

    /* WINDOW EXTENTS */
    protected @Nullable WindowExtents windowExtents;

    /* MAP AND VISIBILITY */
    private boolean mapped;
    /**
     * Written only through rawSetRealized, which also recomputes backingClip, because the backing
     * clip depends on the realized flag.
     */
    private boolean realized;
    /**
     * Starts as NotViewable. setVisibility changes it, tells the presentation side, and may send a
     * VisibilityNotify.
     */
    private @NotNull Visibility visibility;

    /* CLIP AND CLIPPING */
    @NotNull
    private final RegionWriter borderClip; // for clipping child window to border
    /**
     * Not final because computeObscuredByAliens assigns it the result of RegionUtil.subtract each
     * time. Any code holding the region returned by an earlier getObscuredByAliens call may
     * therefore be holding an outdated object.
     */
    @NotNull
    private RegionWriter obscuredByAliens; // areas obscured by other non-tree window
                                               // just (borderSize - borderClip)
    @NotNull
    private final RegionWriter clipList;  // visibility clip list
    /**
     * Together with afterValidate this forms a two-step mark. Both null means unmarked, markBefore
     * sets only beforeValidate, markAfter swaps it for afterValidate, and clearMark resets both.
     */
    private @Nullable BeforeValidate beforeValidate;
    private @Nullable AfterValidate afterValidate;
    /**
     * computeBackingClip either empties or copies into this region in place, or replaces the whole
     * field with a subtraction result, so the object identity can change on any recomputation.
     */
    @NotNull
    private RegionWriter backingClip; // ancillary clip if backing store

    /* BACKING STORE */
    @NotNull
    private final Set<ForcedBackingStore> forcedBackingStore;
    /**
     * Null means the client never set the attribute. getBackingStore then reports NotUseful, while
     * getEffectiveBackingStore falls back to the server default or to one of the special cases.
     */
    private @Nullable BackingStoreHint backingStore;
    /**
     * Starts at -1, with every bit set. Only the bits inside allPlanes matter, because
     * getEffectiveBackingPlanes masks it with allPlanes.
     */
    private int backingPlanes; // what inferiors backed up
    /**
     * Fixed at construction from the depth by Mask.nBits. It masks backingPlanes and backingPixel
     * in the accessors below.
     */
    private final int allPlanes; // full plane mask
    /**
     * Combined with the planes that are not backed up in getMaskedBackingPixel.
     */
    private int backingPixel; // fill these planes with this

    /* SAVE UNDERS */
    private boolean dixSaveUnder;
    /**
     * While the window is viewable on a screen that supports save-unders, every change to this
     * flag is matched by an increment or decrement of the screen's delta save-under count, in
     * changeSaveUnder, unrealizeTree and destroyThisWindow.
     */
    private boolean saveUnder; // should we save bits under when unmapping

    /* PIXMAP OVERRIDES */
    @NotNull
    private final BackgroundPixUnionUpdater background;
    @NotNull
    private final PixUnion border;
    @DoNotCountReferencesInEqualsHashCode
    private volatile @Nullable Colormap colormap;
    @NotNull
    private final Visual visual;
    /**
     * Null means the window inherits its cursor. getCursor walks up the ancestors to find the
     * first one that has a cursor set.
     */
    private @Nullable CursorResource cursor;
    @OmitFromEqualsAndHashCode
    private @Nullable Pixmap defaultRootTile;

    /* GRAVITY */
    @NotNull
    protected final WindowClass windowClass;
    /**
     * Defaults to NorthWestGravity. resizeChildrenWinSize uses it to decide how a child moves when
     * its parent is resized.
     */
    @NotNull
    private Gravity winGravity;
    @NotNull
    private Gravity bitGravity;

    /* DEVICE EVENTS */
    @NotNull
    protected final IInputEventHandler inputEventHandler;

    /* EVENTS */
    protected boolean overrideRedirect;
    /**
     * Derived data, never set directly. calcDeliverableEvents rebuilds it from eventMask,
     * otherEventMasks and the propagatable part of the parent's deliverable events.
     */
    @NotNull
    private final IWindowEventRegistrationsWriter deliverableEvents;
    /**
     * Holds only the window owner's selections. Other clients keep theirs in their InputClient
     * entries in otherClients.
     */
    @NotNull
    private final IWindowEventRegistrationsWriter eventMask;
    @NotNull
    private final IWindowEventRegistrationsWriter dontPropagateMask;
    /**
     * The union of every other client's mask, rebuilt from otherClients by calcOtherEventMasks
     * each time recalculateDeliverableEvents runs.
     */
    @NotNull
    private final IWindowEventRegistrationsWriter otherEventMasks;
    /**
     * One InputClient per non-owner client that selected events here. changeEventMask adds
     * entries, and otherClientGone removes them, throwing if the resource is not found.
     */
    @OmitFromEqualsAndHashCode
    @NotNull
    private final List<InputClient> otherClients;
    /**
     * When the window is destroyed, freeWindowResources removes this window from each listed
     * client's shape-window collection.
     */
    @OmitFromEqualsAndHashCode
    @NotNull
    private final List<Client> shapeClients;
    /**
     * Holds passive grabs that have this window as their grab window. deleteWindowFromAnyEvents
     * clears it when resources are freed.
     */
    @NotNull
    private final IPassiveGrabManager grabManager;

    /* PROPERTIES */
    @NotNull
    private final PropertyList userProps;

    /* TRANSIENT FOR */
    @OmitFromEqualsAndHashCode
    private @Nullable Window transientForWindow;
    /**
     * Holds the windows whose transient-for target is this window. It is maintained only through
     * setTransientForWindow on those windows.
     */
    @OmitFromEqualsAndHashCode
    @NotNull
    private final List<Window> transientWindows;

    /* MANAGED */
    private boolean managedLocation;

    /**
     * Assigned by initSharedSurface in both public constructors. getVisibleSurface returns it
     * whenever the window is composite-redirected.
     */
    @NotNull
    private IDDXWindow sharedSurface;
    /**
     * Transient, so it is rebuilt by buildPanelModel both in readObject and every time
     * setDDXDrawable installs a new surface.
     */
    @OmitFromEqualsAndHashCode
    private transient IPanelModel panelModel;

    /* NAMEWINDOWPIXMAP */
    @OmitFromEqualsAndHashCode
    private transient Pixmap nameWindowPixmap = null;

    /**
     * Writes the default fields first, then six ints: this window's XID, then parent, first child,
     * last child, next sibling and previous sibling. readObject must read them back in exactly
     * this order. Tree neighbours are written as IDs, so the stream does not pull the linked
     * windows in through these links.
     */
    private void writeObject(@NotNull final ObjectOutputStream out)
        throws IOException {
        out.defaultWriteObject();
        putWindowID(out, this);
        putWindowID(out, windowTreeNode.getParent());
        putWindowID(out, windowTreeNode.getFirstChild());
        putWindowID(out, windowTreeNode.getLastChild());
        putWindowID(out, windowTreeNode.getNextSib());
        putWindowID(out, windowTreeNode.getPrevSib());
    }

    private void putWindowID(@NotNull final ObjectOutputStream out, @Nullable final Window window) throws IOException {
        // Null writes 0 in place of an ID. For example, a root window writes 0 for its parent.
        out.writeInt(window == null ? 0 : window.getXID().value());
    }

    private void readObject(@NotNull final ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        // The six ints must be read after defaultReadObject and in the order writeObject wrote
        // them. Only the last five become TransientWindowIDs, whose constructor takes them in a
        // different argument order from the stream order.
        in.defaultReadObject();
        final int window = in.readInt();
        final int parent = in.readInt();
        final int firstChild = in.readInt();
        final int lastChild = in.readInt();
        final int nextSib = in.readInt();
        final int prevSib = in.readInt();
        // Synchronized on this window, like getWindowTreeNodeIDs and clearWindowTreeNodeIDs, so
        // another thread reconnecting the tree sees the value fully set.
        synchronized (this) {
            windowTreeNodeIDs = new TransientWindowIDs(parent,
                    prevSib,
                    nextSib,
                    firstChild,
                    lastChild);
        }
        // panelModel is transient and comes back null, so it must be rebuilt here before anything
        // calls getPanelModel.
        buildPanelModel();
        // Registers the window under the XID read from the stream, so the tree links stored above
        // can be reconnected once all windows have been read.
        DeserializationTaskManager.addWindow(this, window);
    }

    /**
     * Compares value fields and sub-objects. Fields marked OmitFromEqualsAndHashCode are left out:
     * the transient tree IDs, the other and shape client lists, the transient-for links, the
     * default root tile, the panel model and the name pixmap. Nullable fields are compared with a
     * null-aware ternary.
     */
    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        final Window that = (Window) obj;

        final Colormap myColormap = colormap;
        return allPlanes == that.allPlanes && backingPixel == that.backingPixel
            && backingPlanes == that.backingPlanes
            && dixSaveUnder == that.dixSaveUnder
            && mapped == that.mapped && overrideRedirect == that.overrideRedirect
            && realized == that.realized && saveUnder == that.saveUnder
            && managedLocation == that.managedLocation
            && backingStore == that.backingStore && bitGravity == that.bitGravity
            && visibility == that.visibility && winGravity == that.winGravity
            && windowClass == that.windowClass && background.equals(that.background)
            && backingClip.equals(that.backingClip) && border.equals(that.border)
            && borderClip.equals(that.borderClip) && clipList.equals(that.clipList)
            && deliverableEvents.equals(that.deliverableEvents)
            && dontPropagateMask.equals(that.dontPropagateMask)
            && eventMask.equals(that.eventMask)
            && forcedBackingStore.equals(that.forcedBackingStore)
            && grabManager.equals(that.grabManager)
            && inputEventHandler.equals(that.inputEventHandler)
            && obscuredByAliens.equals(that.obscuredByAliens)
            && otherEventMasks.equals(that.otherEventMasks)
            && userProps.equals(that.userProps) && visual.equals(that.visual)
            && windowTreeNode.equals(that.windowTreeNode)
            && sharedSurface.equals(that.sharedSurface)
            && (afterValidate != null
                    ? afterValidate.equals(that.afterValidate)
                    : that.afterValidate == null)
            && (beforeValidate != null
                    ? beforeValidate.equals(that.beforeValidate)
                    : that.beforeValidate == null)
            && (myColormap != null ? myColormap.equals(that.colormap)
                    : that.colormap == null)
            && (cursor != null ? cursor.equals(that.cursor) : that.cursor == null)
            && (windowExtents != null ? windowExtents.equals(that.windowExtents)
                    : that.windowExtents == null);
    }

    /**
     * Uses the same fields that equals compares, combined with the usual multiply-by-31 scheme, so
     * equal windows hash equally. The volatile colormap is read once, as in equals.
     */
    @Override
    public int hashCode() {
        final Colormap myColormap = colormap;
        int result = super.hashCode();
        result = 31 * result + windowTreeNode.hashCode();
        result = 31 * result + (windowExtents != null ? windowExtents.hashCode() : 0);
        result = 31 * result + (mapped ? 1 : 0);
        result = 31 * result + (realized ? 1 : 0);
        result = 31 * result + (managedLocation ? 1 : 0);
        result = 31 * result + visibility.hashCode();
        result = 31 * result + borderClip.hashCode();
        result = 31 * result + obscuredByAliens.hashCode();
        result = 31 * result + clipList.hashCode();
        result = 31 * result + (beforeValidate != null ? beforeValidate.hashCode() : 0);
        result = 31 * result + (afterValidate != null ? afterValidate.hashCode() : 0);
        result = 31 * result + backingClip.hashCode();
        result = 31 * result + forcedBackingStore.hashCode();
        result = 31 * result + (backingStore != null ? backingStore.hashCode() : 0);
        result = 31 * result + backingPlanes;
        result = 31 * result + allPlanes;
        result = 31 * result + backingPixel;
        result = 31 * result + (dixSaveUnder ? 1 : 0);
        result = 31 * result + (saveUnder ? 1 : 0);
        result = 31 * result + background.hashCode();
        result = 31 * result + border.hashCode();
        result = 31 * result + (myColormap != null ? myColormap.hashCode() : 0);
        result = 31 * result + visual.hashCode();
        result = 31 * result + (cursor != null ? cursor.hashCode() : 0);
        result = 31 * result + windowClass.hashCode();
        result = 31 * result + winGravity.hashCode();
        result = 31 * result + bitGravity.hashCode();
        result = 31 * result + inputEventHandler.hashCode();
        result = 31 * result + (overrideRedirect ? 1 : 0);
        result = 31 * result + deliverableEvents.hashCode();
        result = 31 * result + eventMask.hashCode();
        result = 31 * result + dontPropagateMask.hashCode();
        result = 31 * result + otherEventMasks.hashCode();
        result = 31 * result + grabManager.hashCode();
        result = 31 * result + userProps.hashCode();
        result = 31 * result + sharedSurface.hashCode();
        return result;
    }

    /* constructors */
    private Window(@NotNull final DrawableType type, @NotNull final WindowID windowID, @NotNull final IScreen pScreen, final Client pClient, @NotNull final Visual pVisual,
        @NotNull final WindowClass pWindowClass, final int pDepth) {
        // Defaults shared by root and child windows. windowExtents and sharedSurface are left
        // unset here, so every public constructor must assign both before any geometry or surface
        // accessor is called.
        super(type, windowID, pScreen, pClient, pDepth);

        this.windowTreeNode = new WindowTreeNode(this);
        // stateForwarder is used here, so it must already have been set by the Drawable
        // constructor called just above.
        this.background = new BackgroundPixUnionUpdater(stateForwarder);
        this.border = new PixUnion();
        this.userProps = new PropertyList(this);
        this.clipList = RegionFactory.getInstance().createRegionWriter();
        this.borderClip = RegionFactory.getInstance().createRegionWriter();
        this.obscuredByAliens = RegionFactory.getInstance().createRegionWriter();
        this.backingClip = RegionFactory.getInstance().createRegionWriter();
        this.windowClass = pWindowClass;
        this.inputEventHandler = new CoreDeviceEventHandler(this);
        this.deliverableEvents = new WindowEventRegistrations();
        this.eventMask = new WindowEventRegistrations();
        this.dontPropagateMask = new WindowEventRegistrations();
        this.otherEventMasks = new WindowEventRegistrations();
        this.colormap = null;
        this.mapped = false;
        this.realized = false;
        this.visibility = Visibility.NotViewable;
        // Leaves both validation markers null, so a new window starts unmarked.
        this.clearMark();
        this.backingStore = null;
        this.forcedBackingStore = EnumSet.noneOf(ForcedBackingStore.class);
        this.dixSaveUnder = false;
        this.overrideRedirect = false;
        this.saveUnder = false;
        this.bitGravity = Gravity.ForgetGravity;
        this.winGravity = Gravity.NorthWestGravity;
        this.visual = pVisual;
        this.cursor = null;
        this.otherClients = new LinkedList<>();
        this.shapeClients = new IdentityArrayList<>();
        // -1 means all planes, so getEffectiveBackingPlanes initially equals allPlanes.
        this.backingPlanes = -1;
        this.allPlanes = Mask.nBits(pDepth);
        this.backingPixel = 0;
        this.grabManager = new PassiveGrabManager();
        this.windowTreeNodeIDs = null;
        this.defaultRootTile = null;
        this.transientForWindow = null;
        this.transientWindows = new IdentityArrayList<>();
        this.managedLocation = false;
    }

    // manufactures a root window
    public Window(@NotNull final IScreen screen, @NotNull final Client client) {
        // Root window: its ID comes from the client's fake-ID allocator, and it uses the screen's
        // root visual and depth with class InputOutput. It has no parent, so it is never linked
        // into a tree.
        this(DrawableType.DRAWABLE_WINDOW, new WindowID(client.fakeClientID().value()), screen, client, screen.getRootVisual(), WindowClass.InputOutput, screen.getRootDepth());
        // The root's extents cover the full screen size taken from the screen settings.
        this.windowExtents = new WindowExtents(this, screen.getSettings().getWidth(), screen.getSettings().getHeight());

        // Must follow the windowExtents assignment, since installing the surface also builds the
        // panel model for this window.
        initSharedSurface();
    }

    /**
     * Creates a child window. It is linked into the parent's child list, given geometry, and takes
     * the colormap, background and border defaults before the parent is told it has a new child.
     */
    public Window(final Client requestClient, @NotNull final WindowID windowID, @NotNull final Window parent, final short outerX, final short outerY, final int width,
        final int height, final int borderWidth, @NotNull final WindowClass windowClass, final int depth, @NotNull final Visual visual) {
        // InputOnly windows become UNDRAWABLE_WINDOW drawables. Every other class inherits the
        // parent's drawable type.
        this(windowClass == WindowClass.InputOnly ? DrawableType.UNDRAWABLE_WINDOW : parent.drawableType, windowID, parent.getScreen(), requestClient, visual, windowClass, depth);

        // Links the window into the tree before its extents are created, so the parent and sibling
        // links already exist when WindowExtents is built.
        addWindowToTree(parent);
        this.windowExtents = new WindowExtents(this, borderWidth, outerX, outerY, width, height);

        // Inherits the parent's colormap only when both use the same Visual object and this is an
        // InputOutput window. Otherwise the colormap stays null.
        if (parent.getVisual() == getVisual() && isIOWindow()) {
            this.colormap = parent.getColormap();
        }

        this.background.setState(BackgroundState.NONE);
        // The parent's border is copied only at equal depth. A pixel or pixmap meant for another
        // depth is never inherited.
        if (parent.getDepth() == getDepth()) {
            this.border.copy(parent.border);
        }

        // borderClip is still empty at this point, so the obscured region computed here covers the
        // whole border size.
        computeObscuredByAliens();

        initSharedSurface();

        // Sent last, so the parent's listeners see a window that is fully initialized, surface
        // included.
        parent.stateForwarder.notifyChildWindowAdded(this);
    }

    private void initSharedSurface() {
        // setDDXDrawable below asserts that the drawable is an IDDXWindow and rebuilds the panel
        // model from the visible surface.
        sharedSurface = new WindowShared(this);
        setDDXDrawable(sharedSurface);
    }

    @NotNull
    public IDDXWindow getDDXWindow() {
        // The cast relies on setDDXDrawable accepting only IDDXWindow instances.
        final IDDXWindow ddxDrawable = (IDDXWindow) getDDXDrawable();
        assert ddxDrawable != null;
        return ddxDrawable;
    }

    /**
     * Children of the root go below the composite overlay window when the composite extension is
     * enabled and an overlay exists that is not this window. Failing that, they go below the
     * active screen-saver window, and otherwise on top of the stack. Every root child is also
     * registered with the screen's top-level window manager by its XID.
     */
    protected final void addWindowToTree(@NotNull final Window parent) {
        if (parent.isRoot()) {
            boolean isDefaultBehavior = true;

            if (getServer().getSettings().getCompositeExtension().isEnabled()) {
                final CompositeExtension compositeExtension =
                    getServer().getExtensionManager().getCompositeExtension();
                final Window overlayWindow =
                    compositeExtension.getOverlayWindow(parent.getScreen().getMyNum());
                if (overlayWindow != null && overlayWindow != this) {
                    assert overlayWindow.getParent() == parent;
                    addBelowSibling(overlayWindow);
                    isDefaultBehavior = false;
                }
            }

            if (isDefaultBehavior) {
                final Window screenSaverWindow = parent.getScreenSaverWindow();
                if (screenSaverWindow != null) {
                    addBelowSibling(screenSaverWindow);
                    isDefaultBehavior = false;
                }
            }

            if (isDefaultBehavior) {
                addTopChild(parent);
            }

            getScreen().getTopLevelWindowManager().addWindow(getXID());
        } else {
            addTopChild(parent);
        }
    }

    protected final void removeWindowFromTree() {
        // Mirrors addWindowToTree: only direct children of the root are removed from the top-level
        // window manager before being unlinked.
        if (!isRoot() && getParentForNonRoot().isRoot()) {
            final TopLevelWindowManager topLevelWindowManager =
                getScreen().getTopLevelWindowManager();
            topLevelWindowManager.removeWindow(getXID());
        }
        remove();
    }

    public void recalculateDeliverableEvents() {
        // Visits this window and its whole subtree. Each child reads its parent's
        // deliverableEvents, so a child's result is current only if its parent was recomputed
        // before it.
        final IVisitWindow calcMasksOnThisAndChildren = new IVisitWindow() {
            @Override
            @NotNull
            public WalkTree visit(@NotNull final Window child, final Object data) {
                child.calcOtherEventMasks();
                child.calcDeliverableEvents();
                return WalkTree.WalkChildren;
            }
        };
        walkTree(calcMasksOnThisAndChildren, null);
    }

    private void calcDeliverableEvents() {
        // Example: owner selects KeyPress, another client selects ButtonPress, and the parent can
        // deliver propagatable PointerMotion and also Exposure. This window gets KeyPress,
        // ButtonPress and PointerMotion, but not Exposure, because Exposure is dropped by
        // retainAll(PROPAGATE_REGISTRATIONS).
        deliverableEvents.clear();
        deliverableEvents.addAll(eventMask);

        // OR all native requestClient otherEventMasks into deliverableEvents
        deliverableEvents.addAll(otherEventMasks);

        // now deal with any non-native inherited masks
        if (!isRoot()) {
            // Copies the parent's set, so the removeAll and retainAll below never change the
            // parent's own deliverableEvents.
            final IWindowEventRegistrationsWriter parentDeliverableEvents = new WindowEventRegistrations(getParentForNonRoot().getDeliverableEvents());

            // Subtract all DontPropagate events from parentDeliverableEvents
            parentDeliverableEvents.removeAll(dontPropagateMask);

            // Keep any Propagate events in parentDeliverableEvents
            parentDeliverableEvents.retainAll(WindowEventRegistrations.PROPAGATE_REGISTRATIONS);

            // Add any remaining parentDeliverableEvents events
            deliverableEvents.addAll(parentDeliverableEvents);
        }
    }

    private void calcOtherEventMasks() {
        // Cleared first, so masks of clients that left or emptied their selection no longer count.
        otherEventMasks.clear();
        for (final InputClient inputClient : getOtherClients()) {
            otherEventMasks.addAll(inputClient.getMask());
        }
    }

    public void changeWindowAttributes(@NotNull final Client requestClient, @NotNull final WINDOW_ATTRIBUTES attributes) {
        // Recorded before the attributes are applied, so a change from a relative background to a
        // non-relative one can still trigger a border repaint.
        final boolean bgWasRelative = background.isRelative(); // see below where we may update background

        // Event attributes are applied before the others, and each group runs in the attribute
        // set's iteration order.
        updateEventAttributes(requestClient, attributes);
        updateNonEventAttributes(attributes);

        // apply any background, border attributes
        if (isViewable() && hasBorder() && (attributes.getAttrSet()
            .contains(WindowChangeAttributes.CWBorderPixel) || attributes.getAttrSet()
            .contains(WindowChangeAttributes.CWBorderPixmap) || bgWasRelative || background
            .isRelative())) {
            final RegionWriter exposed = getBorderOnlySpace();
            screen.paintWindowBorder(this, exposed);
        }
    }

    private void updateNonEventAttributes(@NotNull final WINDOW_ATTRIBUTES attributes) {
        for (final WindowChangeAttributes attribute : attributes.getAttrSet()) {
            switch (attribute) {
            case CWBackPixmap:
                changeBackPixmap(attributes.getBackgroundPixmap());
                break;
            case CWBackPixel:
                changeBackPixel(attributes.rawAttributes.backgroundPixel);
                break;
            case CWBorderPixmap:
                // The border attribute holds either a BorderState, which copies the parent's
                // border, or a Pixmap. Any other type would fail the cast.
                if (attributes.getBorderPixmap() instanceof BorderState) {
                    changeBorderState((BorderState) attributes.getBorderPixmap());
                } else {
                    changeBorderPixmap((Pixmap) attributes.getBorderPixmap());
                }
                break;
            case CWBorderPixel:
                changeBorderPixel(attributes.rawAttributes.borderPixel);
                break;
            case CWBitGravity:
                changeBitGravity(attributes.getBitGravity());
                break;
            case CWWinGravity:
                changeWinGravity(attributes.getWinGravity());
                break;
            case CWBackingStore:
            {
                // The old effective value must be taken before the field changes, because
                // changeBackingStore compares it with the new effective value to decide on
                // exposures, unmap notice or discard.
                final BackingStoreHint oldEffectiveValue = getEffectiveBackingStore();
                backingStore = attributes.getBackingStore();
                changeBackingStore(oldEffectiveValue);
            }
            break;
            case CWBackingPlanes:
            {
                // The DDX layer is told only when the effective planes change. For example, if
                // allPlanes has its low eight bits set, going from -1 to 0xFF leaves the effective
                // value at 0xFF and sends no notice.
                final int oldBackingPlanes = getEffectiveBackingPlanes();
                backingPlanes = attributes.rawAttributes.backingPlanes;
                if (oldBackingPlanes != getEffectiveBackingPlanes()) {
                    getDDXWindow().ddxNotifyBackingPlanes(oldBackingPlanes);
                }
                break;
            }
            case CWBackingPixel:
                changeBackingPixel(attributes.rawAttributes.backingPixel);
                break;
            case CWSaveUnder:
                changeSaveUnder(attributes.isSaveUnder());
                break;
            case CWColormap:
                // A ColormapState takes the parent's colormap, and a Colormap object is installed
                // directly. A null colormap fails the instanceof test and reaches changeColormap
                // as null.
                if (attributes.getColormap() instanceof ColormapState) {
                    changeColormapState((ColormapState) attributes.getColormap());
                } else {
                    changeColormap((Colormap) attributes.getColormap());
                }
                break;
            case CWCursor:
                // A CursorState must be NONE, as asserted in changeCursorToState. Any other value
                // is treated as a CursorResource.
                if (attributes.getCursor() instanceof CursorState) {
                    changeCursorToState((CursorState) attributes.getCursor());
                } else {
                    changeCursor((CursorResource) attributes.getCursor());
                }
                break;
            default:
                break;
            }
        }
    }

    private void updateEventAttributes(@NotNull final Client requestClient,
        @NotNull final WINDOW_ATTRIBUTES attributes) {
        for (final WindowChangeAttributes attribute : attributes.getAttrSet()) {
            switch (attribute) {
            case CWOverrideRedirect:
                changeOverrideRedirect(attributes.isOverrideRedirect());
                break;
            case CWEventMask:
            {
                // Starts from the requesting client's current selection, whether it is the owner's
                // mask, an InputClient mask or the empty set, and applies the attribute update to
                // that copy, so the live mask is changed only inside changeEventMask.
                final IWindowEventRegistrationsWriter temp = new WindowEventRegistrations();
                temp.copy(eventMaskForClient(requestClient));
                temp.update(attributes.getEventMask());
                changeEventMask(requestClient, temp);
                break;
            }
            case CWDontPropagate:
            {
                // Copies the current do-not-propagate mask before applying the update, then hands
                // the result to changeDoNotPropagateMask, which also recalculates deliverable
                // events.
                final IWindowEventRegistrationsWriter temp = new WindowEventRegistrations(dontPropagateMask);
                temp.update(attributes.getDoNotPropagateMask());
                changeDoNotPropagateMask(temp);
                break;
            }
            default:
                break;
            }
        }
    }

    public boolean isBackgroundNone() {
        return background.isNone();
    }

    public boolean isBackgroundRelative() {
        return background.isRelative();
    }

    /**
     * Accepts a BackgroundState or a Pixmap. Non-pixmap states go through setNonPixmapBackground,
     * which gives the root the default tile.
     */
    public void changeBackPixmap(@NotNull final Object backgroundPixmap) {
        if (backgroundPixmap instanceof BackgroundState) {
            setNonPixmapBackground((BackgroundState) backgroundPixmap);
        } else {
            background.setPixmap((Pixmap) backgroundPixmap);
        }
    }

    private void changeBackPixel(final int backgroundPixel) {
        background.setPixel(backgroundPixel);
    }

    private void changeBorderState(@NotNull final BorderState state) {
        // Copies the parent's border whatever state is passed, so it requires a window that has a
        // parent.
        border.copy(getParentForNonRoot().border);
    }

    private void changeBorderPixmap(@NotNull final Pixmap pixmap) {
        border.setPixmap(pixmap);
    }

    private void changeBorderPixel(final int pixel) {
        border.setPixel(pixel);
    }

    private void changeBitGravity(@NotNull final Gravity gravity) {
        this.bitGravity = gravity;
    }

    private void changeWinGravity(@NotNull final Gravity gravity) {
        this.winGravity = gravity;
    }

    private void changeBackingPixel(final int pixel) {
        backingPixel = pixel;
    }

    public void changeOverrideRedirect(final boolean newOverrideRedirect) {
        overrideRedirect = newOverrideRedirect;
    }

    /**
     * Nothing besides the flag changes for the root, when the value is unchanged, when the window
     * is not viewable, or when the screen lacks save-under support. In the remaining cases the
     * delta count moves by one and save-unders are re-evaluated from the next sibling down.
     */
    private void changeSaveUnder(final boolean newSaveUnder) {
        if (isRoot() || saveUnder == newSaveUnder || !isViewable()
            || !screen.isSaveUnderSupport()) {
            saveUnder = newSaveUnder;
            return;
        }

        if (saveUnder) {
            screen.decrementDeltaSaveUnders();
        } else {
            screen.incrementDeltaSaveUnders();
        }

        saveUnder = newSaveUnder;

        // With children, the re-evaluation starts from the parent of the screen's layer window for
        // this window, not from this window's own parent.
        if (hasChildren()) {
            final Window pLayerWin = screen.getLayerWindow(this);
            if (pLayerWin.getParentForNonRoot().isChangeSaveUnder(getNextSib())) {
                pLayerWin.getParentForNonRoot().postChangeSaveUnder(getNextSib());
            }
        } else if (isChangeSaveUnder(getNextSib())) {
            postChangeSaveUnder(getNextSib());
        }
    }

    private void changeColormapState(@NotNull final ColormapState state) {
        // Takes the parent's current colormap, so it needs a parent. The state value itself is not
        // examined.
        changeColormap(getParentForNonRoot().getColormap());
    }

    public void changeColormap(@Nullable final Colormap newColormap) {
        // Identity check. Setting the same colormap again sends no ColormapNotify.
        if (newColormap == colormap) {
            return;
        }

        colormap = newColormap;
        // The notify event carries the new colormap's XID, or null when None is set, plus the
        // current installed state looked up from the screen's colormap manager.
        final ColormapNotifyEvent xevent = new ColormapNotifyEvent(getXID(), newColormap == null ? null : newColormap.getXID(), true, getColormapInstalled());
        deliverEvent(xevent);
    }

    private void changeCursorToState(@NotNull final CursorState state) {
        assert state == CursorState.NONE;
        // Setting the cursor to None gives the root the global root cursor. Any other window gets
        // null and inherits from its ancestors.
        final CursorResource newCursor =
            isRoot() ? screen.getServer().getGlobals().getRootCursor() : null;
        changeCursor(newCursor);
    }

    private void changeCursor(final CursorResource newCursor) {
        cursor = newCursor;
        // A new cursor is posted only when the window is mapped and realized. Otherwise the stored
        // value waits until it takes effect.
        if (isMappedAndRealized()) {
            getServer().getGlobals().getInputInfo().postNewCursor();
        }
    }

    /**
     * Nothing happens unless the effective hint changed. Then the old clip is recomputed and one
     * action chosen: exposures over the new backingClip, an unmap notice when leaving Always while
     * unmapped, or a discard of the old clip. For example, NotUseful to Always exposes the backing
     * clip unless a save-under is active, and WhenMapped to NotUseful discards the old region.
     */
    public void changeBackingStore(@NotNull final BackingStoreHint oldEffectiveValue) {
        final BackingStoreHint newEffectiveValue = getEffectiveBackingStore();
        if (newEffectiveValue != oldEffectiveValue) {
            // Saved before computeBackingClip, because that call may empty or replace backingClip
            // and discardBackingStore needs the previous area.
            final Region oldBackingClip = RegionFactory.getInstance().createRegion(backingClip);
            computeBackingClip();
            if (isBackingNeedsExposures(oldEffectiveValue, newEffectiveValue)) {
                if (!isDixSaveUnder()) {
                    screen.windowExposures(this, null, backingClip);
                }

            } else if (oldEffectiveValue == BackingStoreHint.Always && !isMapped()) {
                getDDXWindow().ddxNotifyUnmap();
            } else if (isBackingDiscarding(oldEffectiveValue, newEffectiveValue)) {
                getDDXWindow().discardBackingStore(oldBackingClip);
            }
        }
    }

    @Nullable
    public final BackingStoreHint getBackingStore() {
        if (isBackingStoreSpecified()) {
            return backingStore;
        } else {
            return BackingStoreHint.NotUseful;
        }
    }

    public final boolean isBackingStoreSpecified() {
        return backingStore != null;
    }

    @NotNull
    public final BackingStoreHint getEffectiveBackingStore() {
        BackingStoreHint result;
        if (forcedBackingStore.isEmpty()) {
            if (isBackingStoreSpecified()) {
                result = backingStore;
            } else if (isPartOfSaveUnder() || isKDEHelpCenter()) {
                result = BackingStoreHint.NotUseful;
            } else {
                result = getServer().getBackingStoreDefault();
            }
        } else {
            // A forced OFF condition beats every forced ON entry, so the window then has no
            // backing store whatever else is forced.
            if (Enumerations.containsAny(forcedBackingStore,
                ForcedBackingStore.OFF_CONDITIONS)) {
                result = BackingStoreHint.NotUseful;
            } else {
                result = BackingStoreHint.WhenMapped;
            }
        }

        assert result != null;
        if (result.ordinal() > screen.getBackingStoreSupport().ordinal()) {
            result = screen.getBackingStoreSupport();
        }

        logger.trace("{}, getEffectiveBackingStore = {}", getXID(), result);
        return result;
    }

    private boolean isPartOfSaveUnder() {
        // Checks this window and each ancestor, stopping before the root, so the root's own
        // saveUnder flag is never consulted.
        Window win = this;
        for (; ! win.isRoot(); win = win.getParentForNonRoot()) {
            if (win.isSaveUnder()) {
                return true;
            }
        }
        return false;
    }

    private boolean isKDEHelpCenter() {
        // Matches a window with no background whose size is exactly 4000 by 4000. Such a window
        // gets NotUseful when no backing store was set.
        return isBackgroundNone() && getWidth() == 4000 && getHeight() == 4000;
    }

    private boolean isBackingNeedsExposures(@NotNull final BackingStoreHint oldValue, @NotNull final BackingStoreHint newValue) {
        // Decides whether the change needs exposures. Leaving Always never does, WhenMapped to
        // Always does only while unmapped, and from NotUseful Always always does while WhenMapped
        // does only if mapped.
        boolean result;
        switch (oldValue) {
        case Always:
            result = false;
            break;
        case WhenMapped:
            result = (newValue == BackingStoreHint.Always && !isMapped());
            break;
        default:
            switch (newValue) {
            case Always:
                result = true;
                break;
            case WhenMapped:
                result = isMapped();
                break;
            default:
                result = false;
                break;
            }
        }
        return result;
    }

    private boolean isBackingDiscarding(@NotNull final BackingStoreHint oldValue, @NotNull final BackingStoreHint newValue) {
        // Decides whether to discard. Going from Always or WhenMapped to NotUseful always
        // discards, and to WhenMapped it discards only while unmapped. Every change starting from
        // NotUseful keeps nothing to discard.
        boolean result;
        switch (oldValue) {
        case Always:
        case WhenMapped:
            switch (newValue) {
            case WhenMapped:
                result = !isMapped();
                break;
            case NotUseful:
                result = true;
                break;
            default:
                result = false;
                break;
            }
            break;
        default:
            result = false;
            break;
        }
        return result;
    }

    public void setRootCursor(final CursorResource cursor) {
        changeCursor(cursor);
    }

    private void setNonPixmapBackground(@NotNull final BackgroundState newState) {
        // The root never takes a non-pixmap background state. It is given the default tile in its
        // place.
        if (isRoot()) {
            background.setPixmap(makeRootTile());
        } else {
            background.setState(newState);
        }
    }

    /**
     * Two row patterns for the default root tile, selected by the server's bitmap bit order in
     * makeRootTile.
     */
    private static final byte[] LSB = {(byte) 136, 34, 68, 17, (byte) 136, 34, 68, 17};
    private static final byte[] MSB = {17, 68, 34, (byte) 136, 17, 68, 34, (byte) 136};

    @NotNull
    private Pixmap makeRootTile() {
        if (defaultRootTile == null) {
            final int pixmapSize = 8;
            // Bytes per bitmap row for an 8-pixel-wide bitmap, as given by the server image
            // format.
            final int len = ServerImageFormats.instance.bitmapStride(8);

            final ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();
            final PixmapID pixmapID = new PixmapID(client.fakeClientID().value());
            defaultRootTile = screen.createPixmap(pixmapID, pixmapSize, pixmapSize, screen.getRootDepth(), client);
            client.addResource(new Resource(client, pixmapID, rtm.rtPixmap, defaultRootTile));

            final GC pGC = screen.getScratchGC(screen.getRootDepth());

            try {
                pGC.changeForeground(screen.getWhitePixel());
                pGC.changeBackground(screen.getBlackPixel());

                assert defaultRootTile != null;
                pGC.validateGC(defaultRootTile);

                // Picks the pattern table matching the bitmap bit order, so the tile looks the
                // same on LSBFirst and MSBFirst servers.
                final byte[] from = getServer().getScreenInfo().getBitmapBitOrder() == Order.LSBFirst.ordinal() ? LSB : MSB;
                // All zero to start. When the black-root option is set it stays that way, so every
                // pixel takes the GC background, which is the black pixel.
                final byte[] back = new byte[128];

                if (!getServer().getGlobals().isBlackRoot()) {
                    int fromIndex = 0;
                    int toIndex = 0;
                    // Row i repeats pattern byte i len times. For example, with len 4 bytes 0 to 3
                    // hold from[0] and bytes 4 to 7 hold from[1], filling 32 of the 128 bytes. 128
                    // covers a stride of up to 16 bytes for the 8 rows.
                    for (int i = pixmapSize; i > 0; --i) {
                        for (int j = len; j > 0; --j) {
                            back[toIndex++] = from[fromIndex];
                        }
                        ++fromIndex;
                    }
                }

                // XYBitmap data is drawn with the GC foreground for set bits and the background
                // for clear bits, so the white and black pixels chosen above give the tile its
                // colours.
                pGC.putImage(defaultRootTile, 0, 0, pixmapSize, pixmapSize, 0, Imaging.XYBitmap, back);
            } finally {
                // Runs even if drawing throws, so the scratch GC is always handed back.
                pGC.freeScratchGC();
            }

            client.freeResource(pixmapID);
        }
        assert defaultRootTile != null;
        return defaultRootTile;
    }

    /**
     * The owner's selection replaces eventMask. Another client's entry is updated, or freed when
     * the new set is empty, and a new entry is created only for a non-empty set. Then motion
     * hinting is stopped if needed, deliverable masks are recomputed, and a root
     * SubstructureRedirect selection records the requester as the window-manager client.
     */
    public void changeEventMask(@NotNull final Client requestClient, @NotNull final IWindowEventRegistrations newEvents) {
        final Set<Event> previousCoreEvents = EnumSet.noneOf(Event.class);
        if (getClient() == requestClient) {
            previousCoreEvents.addAll(eventMask.getCore());
            eventMask.copy(newEvents);
        } else {
            InputClient otherClient = findClientInOtherRegistrations(requestClient);

            if (otherClient != null) {
                final IWindowEventRegistrationsWriter otherRegistrations = otherClient.getMask();
                previousCoreEvents.addAll(otherRegistrations.getCore());
                if (newEvents.isEmpty()) {
                    // Freeing the resource is how an empty selection removes the entry. Nothing is
                    // removed from otherClients here, which is left to resource cleanup.
                    otherClient.getClient().freeResource(otherClient.getResource().getXID());
                } else {
                    otherRegistrations.copy(newEvents);
                }
            } else if (!newEvents.isEmpty()) {
                final ResourceTypeManager rtm = requestClient.getXserver().getGlobals().getResourceTypeManager();
                // The InputClient gets its own fake resource ID of type rtOtherClient, with this
                // window as the value, so freeing that ID later finds the entry.
                final Resource resource = new Resource(requestClient, requestClient.fakeClientID(), rtm.rtOtherClient, this);
                otherClient = new InputClient(resource, newEvents, requestClient);
                otherClients.add(otherClient);
                otherClient.getResourceManager().addResource(otherClient.getResource());

            }
        }

        final PointerDevice corePointer = requestClient.getXserver().getGlobals().getInputInfo().getPointer();
        // Hinting stops only when this is the current motion-hint window and the client has just
        // added PointerMotionHint. An active pointer grab prevents the reset.
        if (corePointer.getValuator().getMotionHintWindow() == this && newEvents
            .contains(Event.PointerMotionHint) && !previousCoreEvents
            .contains(Event.PointerMotionHint)) {
            if (corePointer.getGrab() == null) {
                corePointer.stopHinting();
            }
        }

        recalculateDeliverableEvents();

        // Only a root selection that includes SubstructureRedirect records the window manager.
        // Clearing it does not reset the recorded client.
        if (isRoot() && newEvents.contains(Event.SubstructureRedirect)) {
            screen.setWmClient(requestClient.getClientIndex());
        }
    }

    @Nullable
    private InputClient findClientInOtherRegistrations(final Client requestClient) {
        InputClient result = null;

        for (final InputClient inputClient : getOtherClients()) {
            if (requestClient.isSameClient(inputClient)) {
                result = inputClient;
                break;
            }
        }

        return result;
    }

    @NotNull
    public List<InputClient> getOtherClients() {
        return otherClients;
    }

    @NotNull
    public List<Client> getShapeClients() {
        return shapeClients;
    }

    private void changeDoNotPropagateMask(@NotNull final IWindowEventRegistrations mask) {
        // Copies rather than keeping the caller's set, then recomputes the whole subtree, because
        // children inherit through this mask.
        dontPropagateMask.copy(mask);
        recalculateDeliverableEvents();
    }

    @Nullable
    public final CursorResource getCursor() {
        CursorResource result = cursor;
        Window windowWithCursor = this;

        while (result == null && !windowWithCursor.isRoot()) {
            windowWithCursor = windowWithCursor.getParentForNonRoot();
            result = windowWithCursor.cursor;
        }

        return result;
    }

    public final boolean isSetToCursor(final CursorResource other) {
        // Compares only this window's own field, so an inherited cursor never matches.
        return cursor == other;
    }

    public boolean addPassiveGrabToList(final IPassiveGrab grab) {
        return grabManager.addGrab(grab);
    }

    public void unGrab(final IPassiveGrab grab) {
        grabManager.ungrab(grab);
    }

    public boolean isAnyoneListeningForThis(final Event event) {
        // Checks the owner's and other clients' raw selections, not deliverableEvents, so
        // propagation from children is not counted.
        return eventMask.contains(event) || otherEventMasks.contains(event);
    }

    public boolean isAnyoneListeningForThese(@NotNull final IWindowEventRegistrations eventSet, final int deviceID, final boolean isMasterDevice) {
        return eventMask.containsAny(eventSet, deviceID, isMasterDevice)
            || otherEventMasks.containsAny(eventSet, deviceID, isMasterDevice);
    }

    public boolean hasSubStructureListeners() {
        return isAnyoneListeningForThis(Event.SubstructureNotify);
    }

    /**
     * Focus None drops the event, and PointerRoot delivers from this window with normal
     * propagation. Otherwise, if this is the focus window or the focus window is this window's
     * parent, propagation up to the focus window is tried first. If that fails, the event is
     * retargeted and delivered straight to the focus window.
     */
    public void deliverFocusedEvent(@NotNull final DeviceInt device, @NotNull final KeyButtonPointerEvent event) {
        final FocusSpec focus = device.getFocus().getFocusSpec();
        if (!focus.isNone()) {
            final EventDeliveryData deliveryData = new EventDeliveryData(event, device, EventDeliveryData.FilterControl.Default);
            if (focus.isPointerRoot()) {
                didDeliverDeviceEvent(deliveryData, null, null);
            } else {
                final Window focusWin = focus.getWindow();
                if ((focusWin == this || focusWin.isParentOf(this)) && didDeliverDeviceEvent(deliveryData, null, focusWin)) {
                    return;
                }
                event.setForEventWindow(focusWin, null, false);
                focusWin.deliverEventsToWindow(deliveryData, null);
            }
        }
    }

    /*
     * Walks from this window up towards the root, delivering the event to the first
     * window that has listeners, unless propagation is stopped or stopAt is reached.
     */
    public boolean didDeliverDeviceEvent(@NotNull final EventDeliveryData deliveryData, @Nullable final Grab grab, @Nullable final Window stopAt) {
        // True only when some window's delivery count is positive. A window whose clients all
        // reject the event still ends the walk, but the result stays false.
        boolean result = false;

        // Only single-event deliveries are handled. The first event is cast to
        // KeyButtonPointerEvent, and any other event type would fail here.
        assert deliveryData.events.length == 1;
        final KeyButtonPointerEvent inputEvent = (KeyButtonPointerEvent) deliveryData.events[0];

        // Built only when debug logging is enabled, so the string work is skipped otherwise.
        String debugPrefix = null;
        if (logger.isDebugEnabled()) {
            final StringBuilder builder = new StringBuilder();
            builder.append("server="); builder.append(getServer().getServerIndex());
            builder.append(' ');
            builder.append(getXID());
            builder.append(' ');
            builder.append(ProtocolDebugBuilder.className(inputEvent));
            debugPrefix = builder.toString();
        }

        // A quick handler check that can skip the whole ancestor walk when the event can't be
        // delivered anywhere.
        if (getInputEventHandler().isPossiblyDeliverable(deliveryData)) {
            Window child = null;
            for (Window pWin = this; pWin != null; pWin = pWin.getParent()) {
                if (logger.isDebugEnabled()) {
                    final StringBuilder builder = new StringBuilder();
                    builder.append(debugPrefix); builder.append(" checking "); builder.append(pWin.getXID());
                    logger.debug(builder);
                }

                if (pWin.getInputEventHandler().isAnyClientListening(deliveryData)) {
                    // The event is rewritten for each window that gets a delivery attempt, with
                    // the previously visited window as its child field, or null on the first
                    // window.
                    inputEvent.setForEventWindow(pWin, child, false);
                    final int deliveries = pWin.deliverEventsToWindow(deliveryData, grab);
                    if (deliveries != 0) {
                        result = deliveries > 0;
                        break;
                    }
                }

                // Checked after the delivery attempt, so the window named by stopAt, or one that
                // blocks propagation, still gets its own attempt before the walk ends.
                if (pWin.getInputEventHandler().doNotPropagate(deliveryData) || pWin == stopAt) {
                    break;
                }

                child = pWin;
            }
        }

        if (logger.isDebugEnabled()) {
            final StringBuilder builder = new StringBuilder();
            builder.append(debugPrefix); builder.append(" grab="); builder.append(grab == null ? "no" : "yes");
            builder.append(" stopWin="); builder.append(Integer.toHexString(stopAt == null ? 0 : stopAt.getXID().value()));
            builder.append(" ["); if (!result) {
                builder.append("Not ");
            }
            builder.append("Delivered]");
            logger.debug(builder);
        }

        return result;
    }

    @NotNull
    public final IInputEventHandler getInputEventHandler() {
        return inputEventHandler;
    }

    public final IWindowEventRegistrations getDeliverableEvents() {
        return deliverableEvents;
    }

    public final int deliverExposeEvents(@NotNull final ExposeEvent[] events) {
        // An empty array returns 0 without building delivery data or checking listeners.
        if (events.length == 0) {
            return 0;
        }
        final EventDeliveryData deliveryData = new EventDeliveryData(events);
        return deliverEventsToWindow(deliveryData, null);
    }

    /**
     * Sets the event window to this window. If the filter is the combined structure and
     * substructure set, delivery is split: StructureNotify listeners here, then SubstructureNotify
     * listeners on the parent with the event window switched to the parent. The returned count
     * adds both results, which may include negative counts of rejections.
     */
    public final int deliverStructureEvent(@NotNull final NotifyEvent event) {
        event.setEventWindow(getXID());
        final EventDeliveryData deliveryData = new EventDeliveryData(event);

        if (!deliveryData.filter.equals(WindowEventRegistrations.STRUCTURE_AND_SUB_REGISTRATIONS)) {
            return deliverEventsToWindow(deliveryData, null);
        } else {
            deliveryData.filter = WindowEventRegistrations.STRUCTURE_NOTIFY_REGISTRATIONS;
            int deliveries = deliverEventsToWindow(deliveryData, null);
            if (!isRoot()) {
                final Window parent = getParentForNonRoot();
                event.setEventWindow(parent.getXID());
                deliveryData.filter = WindowEventRegistrations.SUBSTRUCTURE_NOTIFY_REGISTRATIONS;
                deliveries += parent.deliverEventsToWindow(deliveryData, null);
            }
            return deliveries;
        }
    }

    /**
     * Uses deliverStructureEvent for this window and the old parent, then also delivers to
     * SubstructureNotify listeners on the new parent, so both parents learn of the move.
     */
    public final int deliverReparentEvent(@NotNull final ReparentNotifyEvent xE, @NotNull final Window newParent) {
        final int deliveries = deliverStructureEvent(xE);

        // Now just deliver to the SubStructureNotify listeners on newParent,
        // reusing all other information already set in xE
        xE.setEventWindow(newParent.getXID());
        final EventDeliveryData deliveryData = new EventDeliveryData(xE);
        deliveryData.filter = WindowEventRegistrations.SUBSTRUCTURE_NOTIFY_REGISTRATIONS;
        return deliveries + newParent.deliverEventsToWindow(deliveryData, null);
    }

    public final int deliverEvent(final XEvent xE) {
        // Expose and NotifyEvent types are kept off this path because it never sets the event
        // window. Those go through deliverExposeEvents or deliverStructureEvent.
        assert !(xE instanceof ExposeEvent);  // Don't use this for Expose
        assert !(xE instanceof NotifyEvent);  // Nor events that set eventwindow
        final EventDeliveryData deliveryData = new EventDeliveryData(xE);
        return deliverEventsToWindow(deliveryData, null);
    }

    /**
     * Tries the owner and then every matching other client. Returns the number of clients that
     * took the event, or, if none did, minus the number that rejected it, or 0. A delivered core
     * ButtonPress with no grab and no XI2 selection starts an implicit pointer grab, and a
     * delivered MotionNotify makes this the motion-hint window.
     */
    public int deliverEventsToWindow(@NotNull final EventDeliveryData deliveryData, @Nullable final Grab grab) {
        int deliveries = 0;
        int nondeliveries = 0;
        Client deliveredClient = null;
        IWindowEventRegistrations deliveryMask = null;

        // An empty filter means the event can only go to the window owner. The listener pre-check
        // and the other-client loop are then skipped.
        final boolean onlyForWindowOwner = deliveryData.filter.isEmpty();

        if (!deliveryData.isXInputEvent) {
            if (!onlyForWindowOwner && !isAnyoneListeningForThese(
                deliveryData.filter, deliveryData.deviceIndex, deliveryData.isMasterDevice)) {
                return 0;
            }

            // Positive results from tryClientEvents count as deliveries and negative ones as
            // rejections. A zero result changes neither count.
            final int attempt = getClient().tryClientEvents(deliveryData, getEventMask(), grab);
            if (attempt > 0) {
                deliveries++;
                deliveredClient = getClient();
                deliveryMask = getEventMask();
            } else if (attempt < 0) {
                nondeliveries--;
            }
        }

        if (!onlyForWindowOwner) {
            final List<InputClient> others = getInputEventHandler().getOtherClientsByDevice(deliveryData);
            for (final InputClient other : others) {
                final IWindowEventRegistrations otherReg = other.getMask(
                    deliveryData.deviceIndex, deliveryData.isMasterDevice);
                final int attempt = other.getClient().tryClientEvents(deliveryData, otherReg, grab);
                if (attempt > 0) {
                    deliveries++;
                    deliveredClient = other.getClient();
                    deliveryMask = otherReg;
                } else if (attempt < 0) {
                    nondeliveries--;
                }
            }
        }

        if (deliveries != 0) {
            // a delivered core button press starts an implicit pointer grab
            if (!deliveryData.isSendEvent) {
                if (deliveryData.type == EventCode.ButtonPress && grab == null && ! deliveryMask
                    .containsAnyXI2(deliveryData.filter, deliveryData.deviceIndex, deliveryData.isMasterDevice)) {
                    // If several clients got the event, the grab goes to the last one that
                    // accepted it, using that client's mask. OwnerGrabButton in that mask decides
                    // owner-events for the grab.
                    final Grab tempGrab =
                        new Grab(new XID(deliveredClient.getClientAsMask()), this, deliveryMask
                            .contains(Event.OwnerGrabButton), GrabMode.Async, GrabMode.Async, null,
                            null, deliveryMask, false);
                    final DeviceInt pointer = screen.getServer().getGlobals().getInputInfo().getPointer();
                    pointer.activateGrab(tempGrab, screen.getServer().getGlobals().getCurrentTime(), true);
                } else if (deliveryData.type == EventCode.MotionNotify) {
                    screen.getServer().getGlobals().getInputInfo().getPointer()
                        .getValuator().setMotionHintWindow(this);
                }
            }
        }

        // A positive count hides any rejections. For example, one delivery and two rejections
        // returns 1.
        return deliveries != 0 ? deliveries : nondeliveries;
    }

    public void setDeviceCursor(final CursorResource cursor) {
        changeCursor(cursor);
    }

    /* attribute accessors */

    @NotNull
    public final BackgroundPixUnion getBackground() {
        return background;
    }

    @NotNull
    public final BackgroundState getBackgroundState() {
        // Asserts the union currently holds a state rather than being left without one.
        final BackgroundState state = background.getState();
        assert state != null;
        return state;
    }

    @NotNull
    public final Gravity getBitGravity() {
        assert bitGravity != null;
        return bitGravity;
    }

    @NotNull
    public final PixUnion getBorder() {
        assert border != null;
        return border;
    }

    @NotNull
    public final Region getBorderClip() {
        assert borderClip != null;
        return borderClip;
    }

    /**
     * The transient WindowTreeNode data used to reconnect the WindowTreeNode to window
     * resources after deserialization.
     * @return Not null unless reconnection has already occurred
     */
    @Nullable
    public synchronized TransientWindowIDs getWindowTreeNodeIDs() {
        return windowTreeNodeIDs;
    }

    /**
     * Clears the transient WindowTreeNode data once it has been reconnected after deserialization.
     */
    public synchronized void clearWindowTreeNodeIDs() {
        windowTreeNodeIDs = null;
    }

    /**
     * <p> Overlapping windows and inferiors partially obscured by the window
     * borders of viewable windows subtract from the borderClip. </p>
     */
    public final void setBorderClip(@NotNull final Region region) {
        // Copied into the existing region, then obscuredByAliens is recomputed from it. That must
        // happen after the copy, since it reads borderClip.
        logger.debug("Set {} border clip = {}", getXID(), region);
        borderClip.copy(region);
        computeObscuredByAliens();
        stateForwarder.notifyBorderClipChanged(borderClip);
    }

    public final RegionWriter getBorderOnlySpace() {
        // The visible border ring alone: the border clip minus the window interior.
        return RegionUtil.subtract(getBorderClip(), getWinSize());
    }

    public final RegionWriter getBorderPlusClipSpace() {
        // getBorderOnlySpace hands back a region that this method then grows with union, so its
        // result must not be a shared region.
        final RegionWriter temp = getBorderOnlySpace();
        temp.union(getClipList());
        return temp;
    }

    public final void computeObscuredByAliens() {
        // Replaces the field instead of copying into it, as noted at the field.
        obscuredByAliens = RegionUtil.subtract(getBorderSize(), getBorderClip());
    }

    @NotNull
    public final Region getObscuredByAliens() {
        assert obscuredByAliens != null;
        return obscuredByAliens;
    }

    @NotNull
    public final Region getBackingClip() {
        assert backingClip != null;
        return backingClip;
    }

    @NotNull
    public final Region getClipList() {
        assert clipList != null;
        return clipList;
    }

    public final void setClipList(@NotNull final Region clipList) {
        // Recomputes the backing clip because, for a mapped and realized window, it is the DDX
        // backing clip minus this clip list.
        this.clipList.copy(clipList);
        computeBackingClip();
        stateForwarder.notifyClipChanged();
    }

    @NotNull
    public final IWindowEventRegistrations getEventMask() {
        assert eventMask != null;
        return eventMask;
    }

    @NotNull
    public final IWindowEventRegistrations getAllEventsMask() {
        // A new set each call, so callers can change it without touching this window's masks.
        final IWindowEventRegistrationsWriter allEvents = new WindowEventRegistrations(eventMask);
        allEvents.addAll(getOtherEventMask());
        assert allEvents != null;
        return allEvents;
    }

    public final boolean isMarked() {
        // Marked in either phase.
        return beforeValidate != null || afterValidate != null;
    }

    public final void clearMark() {
        beforeValidate = null;
        afterValidate = null;
    }

    @NotNull
    public final BeforeValidate getBeforeValidate() {
        assert beforeValidate != null;
        return beforeValidate;
    }

    @NotNull
    public final AfterValidate getAfterValidate() {
        assert afterValidate != null;
        return afterValidate;
    }

    /**
     * Records the position only on the first call before validation. A second call keeps the
     * original X and Y. The window must not already be in the after phase.
     */
    public final void markBefore() {
        assert afterValidate == null;
        if (beforeValidate == null) {
            beforeValidate = new BeforeValidate(getX(), getY());
        }
    }

    /**
     * Moves from before to after. It requires a prior markBefore and drops the recorded position.
     */
    public final void markAfter() {
        assert beforeValidate != null;
        assert afterValidate == null;
        beforeValidate = null;
        afterValidate = new AfterValidate();
    }

    @NotNull
    public Visibility getVisibility() {
        assert visibility != null;
        return visibility;
    }

    /**
     * Nothing happens if the value is unchanged. Any change is forwarded, but a VisibilityNotify
     * goes out only when someone selected VisibilityChange and the new state is not NotViewable.
     */
    public void setVisibility(@NotNull final Visibility newVis) {
        if (visibility != newVis) {
            visibility = newVis;
            stateForwarder.notifyVisibilityChanged(visibility);
            if (isAnyoneListeningForThis(Event.VisibilityChange) && newVis != Visibility.NotViewable) {
                sendVisibilityNotify();
            }
        }
    }

    @NotNull
    public final Gravity getWinGravity() {
        assert winGravity != null;
        return winGravity;
    }

    @NotNull
    public WindowClass getWindowClass() {
        assert windowClass != null;
        return windowClass;
    }

    public final boolean isBorderIsPixel() {
        return border.isPixel();
    }

    public boolean isMapped() {
        return mapped;
    }

    public final boolean isOverrideRedirect() {
        return overrideRedirect;
    }

    public boolean isRealized() {
        return realized;
    }

    public boolean isRealizedIO() {
        // InputOnly windows never count, even while realized.
        return realized && isIOWindow();
    }

    public boolean isMappedAndRealized() {
        return realized && mapped;
    }

    public final boolean isSaveUnder() {
        return saveUnder;
    }

    public boolean isViewable() {
        // Needs mapped, realized and InputOutput together.
        return isMappedAndRealized() && isIOWindow();
    }

    public boolean isRWMManaged() {
        // True when a property exists under the atom the factory returns for key 137. The
        // property's contents are not examined.
        final Atom rwmManagedAtom = screen.getServer().getGlobals().getAtomFactory()
            .getAtom(137);
        return findProperty(rwmManagedAtom) != null;
    }

    public boolean isManagedLocation() {
        return managedLocation;
    }

    public void setManagedLocation(final boolean managedLocation) {
        this.managedLocation = managedLocation;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("WID ");
        builder.append(id);
        builder.append(" in border[");
        builder.append(getBorderWidth());
        builder.append(']');
        builder.append(" at (");
        builder.append(getX());
        builder.append(',');
        builder.append(getY());
        builder.append(") for [");
        builder.append(getWidth());
        builder.append(',');
        builder.append(getHeight());
        builder.append("], ");

        builder.append("mapped=");
        builder.append(isMapped());

        builder.append(", realized=");
        builder.append(isRealized());

        builder.append(", viewable=");
        builder.append(isViewable());

        return builder.toString();
    }

    @Override
    @Nullable
    public final Window getParent() {
        return windowTreeNode.getParent();
    }

    public final @Nullable Window getFirstChild() {
        return windowTreeNode.getFirstChild();
    }

    public final @Nullable Window getLastChild() {
        return windowTreeNode.getLastChild();
    }

    public final @Nullable Window getNextSib() {
        return windowTreeNode.getNextSib();
    }

    public final @Nullable Window getPrevSib() {
        return windowTreeNode.getPrevSib();
    }

    public final boolean isRoot() {
        return windowTreeNode.isRoot();
    }

    public final boolean isOnlyChild() {
        return windowTreeNode.isOnlyChild();
    }

    public final boolean hasChildren() {
        return windowTreeNode.hasChildren();
    }

    public final boolean isParentOf(final Window win) {
        return windowTreeNode.isParentOf(win);
    }

    public final boolean isChildOf(final Window win) {
        return windowTreeNode.isChildOf(win);
    }

    public final boolean isSiblingAboveMe(final Window sibling) {
        return windowTreeNode.isSiblingAboveMe(sibling);
    }

    public final void setParent(final Window win) {
        windowTreeNode.setParent(win);
    }

    public final void setPrevSib(final Window win) {
        windowTreeNode.setPrevSib(win);
    }

    public final void setNextSib(@Nullable final Window win) {
        windowTreeNode.setNextSib(win);
    }

    public final void setFirstChild(final Window win) {
        windowTreeNode.setFirstChild(win);
    }

    public final void setLastChild(final Window win) {
        windowTreeNode.setLastChild(win);
    }

    public final void addBelowSibling(@NotNull final Window sibling) {
        windowTreeNode.addBelowSibling(sibling);
    }

    public final void remove() {
        windowTreeNode.remove();
    }

    public final void crushTree() {
        windowTreeNode.crushTree();
    }

    @Override
    @NotNull
    public final WalkTree walkTree(@NotNull final IVisitWindow func, @Nullable final Object data) {
        return windowTreeNode.walkTree(func, data);
    }

    @Override
    @NotNull
    public final WalkTree walkTree(@NotNull final IVisitWindow func, @Nullable final Object data, final Window last) {
        return windowTreeNode.walkTree(func, data, last);
    }

    @Override
    @NotNull
    public final WalkTree walkTreeBackwards(@NotNull final IVisitWindow func, @Nullable final Object data) {
        return windowTreeNode.walkTreeBackwards(func, data);
    }

    @Override
    @NotNull
    public final Iterable<Window> childrenLastToFirst() {
        return windowTreeNode.childrenLastToFirst();
    }

    @Override
    @NotNull
    public final Iterable<Window> childrenSpecifiedToFirst(final Window last) {
        return windowTreeNode.childrenSpecifiedToFirst(last);
    }

    @Override
    @NotNull
    public final Iterable<Window> childrenLastToSpecified(final Window first) {
        return windowTreeNode.childrenLastToSpecified(first);
    }

    @Override
    @NotNull
    public final Iterable<Window> childrenLastToFirstSpecified(final Window last, final Window first) {
        return windowTreeNode.childrenLastToFirstSpecified(last, first);
    }

    @Override
    @NotNull
    public final Iterable<Window> childrenFirstToLast() {
        return windowTreeNode.childrenFirstToLast();
    }

    @Override
    @NotNull
    public final Iterable<Window> childrenSpecifiedToLast(final Window first) {
        return windowTreeNode.childrenSpecifiedToLast(first);
    }

    @Override
    @NotNull
    public final Iterable<Window> childrenFirstToSpecified(final Window last) {
        return windowTreeNode.childrenFirstToSpecified(last);
    }

    @Override
    @NotNull
    public final Iterable<Window> childrenFirstToLastSpecified(final Window first, final Window last) {
        return windowTreeNode.childrenFirstToLastSpecified(first, last);
    }

    @Override
    public final Window moveAbove(@Nullable final Window newNextSibling) {
        if (isCompositeOverlayWindow(newNextSibling)) {
            return this;
        } else {
            return windowTreeNode.moveAbove(newNextSibling);
        }
    }

    @Override
    public final void addTopChild(@NotNull final Window pParent) {
        if (isCompositeOverlayWindow(pParent.getFirstChild())) {
            windowTreeNode.addBelowSibling(pParent.getFirstChild());
        } else {
            windowTreeNode.addTopChild(pParent);
        }
    }

    @Override
    public final boolean hasBorder() {
        return getWindowExtents().hasBorder();
    }

    @Override
    public final int getBorderWidth() {
        return getWindowExtents().getBorderWidth();
    }

    @Override
    public final void setBorderWidth(final int pBorderWidth) {
        getWindowExtents().setBorderWidth(pBorderWidth);
    }

    @Override
    @NotNull
    public final Point getOrigin() {
        final Point origin = getWindowExtents().getOrigin();

        assert origin != null;
        return origin;
    }

    @Override
    public final void setOrigin(final int insideX, final int insideY) {
        getWindowExtents().setOrigin(insideX, insideY);
    }

    @Override
    public final void setOriginOutsideBorder(final int outsideX, final int outsideY) {
        getWindowExtents().setOriginOutsideBorder(outsideX, outsideY);
    }

    @Override
    public final void setOriginInsideBorder(final int insideX, final int insideY) {
        getWindowExtents().setOriginInsideBorder(insideX, insideY);
    }

    @Override
    @NotNull
    public final Point getBorderOrigin() {
        final Point borderOrigin = getWindowExtents().getBorderOrigin();
        assert borderOrigin != null;
        return borderOrigin;
    }

    @Override
    public final short getX() {
        return getWindowExtents().getX();
    }

    @Override
    public final short getY() {
        return getWindowExtents().getY();
    }

    @Override
    public final void calcXY() {
        getWindowExtents().calcXY();
    }

    @Override
    public final int getWidth() {
        return getWindowExtents().getWidth();
    }

    @Override
    public final int getHeight() {
        return getWindowExtents().getHeight();
    }

    @Override
    public IShapeableRegion getRegion(@NotNull final ShapeKind kind) {
        return getWindowExtents().getRegion(kind);
    }

    @Override
    public final Box getDefaultBorder() {
        return getWindowExtents().getDefaultBorder();
    }

    @Override
    public final Region getEffectiveBorder() {
        return getWindowExtents().getEffectiveBorder();
    }

    @Override
    public final Box getDefaultClip() {
        return getWindowExtents().getDefaultClip();
    }

    @Override
    public final Region getEffectiveClip() {
        return getWindowExtents().getEffectiveClip();
    }

    @Override
    public final Region getEffectiveInput() {
        return getWindowExtents().getEffectiveInput();
    }

    @Override
    public final Region getBorderSize() {
        return getWindowExtents().getBorderSize();
    }

    @Override
    public final Region getWinSize() {
        return getWindowExtents().getWinSize();
    }

    @Override
    public final void updateExtents() {
        getWindowExtents().updateExtents();
        computeObscuredByAliens();
        computeBackingClip();
    }

    @Override
    public Region getParentWinSize() {
        return getParentForNonRoot().getWinSize();
    }

    @Override
    public short getParentX() {
        return getParentForNonRoot().getX();
    }

    @Override
    public short getParentY() {
        return getParentForNonRoot().getY();
    }

    @Override
    public final boolean isShapeEnabled() {
        return getServer().getSettings().getShapeExtension().isEnabled();
    }

    @Override
    public void notifyLocationChanged(final int x, final int y, final int bw) {
        stateForwarder.notifyLocationChanged(x, y, bw);
    }

    @Override
    public void notifyShapedChanged(final ShapeKind kind, final boolean isShaped) {
        stateForwarder.notifyShapedChanged(kind, isShaped);
    }

    @Override
    public final Box getDrawableExtents() {
        return getDefaultClip();
    }

    @NotNull
    private WindowExtents getWindowExtents() {
        // Asserts that a public constructor has already set the extents.
        final WindowExtents result = windowExtents;
        assert result != null;
        return result;
    }

    @NotNull
    public Window getParentForNonRoot() {
        final Window parent = getParent();
        assert parent != null;
        return parent;
    }

    protected final boolean isRootWithScreenSaver() {
        // True only for the root while the screen saver is on and the screen has a saver window.
        return isRoot() && screen.getServer().getScreenSaver().getState() == ScreenSaverState.On
            && screen.hasSaverWindow();
    }

    @Nullable
    public Window getScreenSaverWindow() {
        // Returns the root's first child as the saver window while the saver is active, so that
        // window must be kept first in the root's child list.
        return isRootWithScreenSaver() ? getFirstChild() : null;
    }

    public final void changeWindowProperty(@NotNull final Atom property, @NotNull final Atom type, @NotNull final DataFormat format, @NotNull final PropertyMode mode,
        final Object data, final boolean sendEvent) {
        userProps.changeProperty(property, type, format, mode, data, sendEvent);
    }

    /* CONFIGURE */
    public boolean redirectConfigurations() {
        // A configuration is redirected when the window is not override-redirect and some client
        // on the parent selected SubstructureRedirect.
        return (!overrideRedirect && getParentForNonRoot()
            .isAnyoneListeningForThis(Event.SubstructureRedirect));
    }

    public boolean wasRedirectSent(final RequestEvent event, @NotNull final Client requestClient) {
        // Only a delivery result of exactly 1 counts as sent. Prohibited (0), not delivered (2)
        // and rejected results all let the request go ahead.
        final EventDeliveryData deliveryData = new EventDeliveryData(event);
        // When deciding if redirect was sent to wm, all non-wm requestClient events
        // thrown on Parent will inhibit the redirection.
        return (getParentForNonRoot().maybeDeliverEventsToClient(deliveryData,
            requestClient) == 1);
    }

    /**
     * Checks the owner's mask first, and if it matches, other clients are never considered.
     * Otherwise only the first other client whose mask matches is tried. The requesting client
     * itself is never sent its own redirect and gets 0.
     */
    public int maybeDeliverEventsToClient(@NotNull final EventDeliveryData deliveryData, @NotNull final Client requestClient) {
        int result = 2; // event not wanted or not delivered

        if (eventMask.containsAny(deliveryData.filter, deliveryData.deviceIndex, deliveryData.isMasterDevice)) {
            if (client == requestClient) {
                result = 0; // event delivery prohibited
            } else {
                result = client.tryClientEvents(deliveryData, getEventMask(), null);
            }
        } else {
            for (final InputClient other : getOtherClients()) {
                if (other.getMask().containsAny(deliveryData.filter, deliveryData.deviceIndex, deliveryData.isMasterDevice)) {
                    if (requestClient.isSameClient(other)) {
                        result = 0; // event delivery prohibited
                    } else {
                        result =
                            other.getClient().tryClientEvents(deliveryData, other.getMask(), null);
                    }

                    break;
                }
            }
        }

        return result;
    }

    public boolean hasStructureChangeListeners() {
        // Counts StructureNotify listeners here and SubstructureNotify listeners on the parent.
        // The root has no parent to check.
        return isAnyoneListeningForThis(Event.StructureNotify) || (! isRoot() && getParentForNonRoot().hasSubStructureListeners());
    }

    /* destroyers */
    public final void deleteRootWindow() {
        // Unmaps children, clears the tree and unrealizes before flushing unrealizes in the DDX
        // layer, then frees the root's resource entry and destroys it.
        unmapSubwindows();
        crushTree();
        setRealizedFalse();
        getDDXWindow().ddxFlushUnrealizes();
        crushWindow();
    }

    /**
     * The overlay window is unmapped only with the overlay flag set. Without the flag, a composite
     * overlay window is neither unmapped nor destroyed and stays intact.
     */
    public final void deleteWindow(@NotNull final XID xid, final boolean deletingOverlayWindow) {
        assert xid.equals(id);
        if (deletingOverlayWindow) {
            unmapOverlayWindow();
        } else {
            unmapWindow();
        }
        if (deletingOverlayWindow || ! isCompositeOverlayWindow()) {
            // Unrealizes the whole subtree before crushTree, so each window's realized state and
            // save-under count are cleared while the links still exist.
            unrealizeTree(false);
            crushTree();
            destroyThisWindow(!isRoot());
        }
    }

    public final void deleteWindow(@NotNull final XID xid) {
        deleteWindow(xid, false);
    }

    public void crushWindow() {
        // Removes the resource table entry without running its delete callback, then destroys the
        // window directly. No DestroyNotify is sent for the root.
        final ResourceTypeManager rtm = getClient().getXserver().getGlobals().getResourceTypeManager();
        getClient().freeResourceSkipDelete(getXID(), rtm.rtWindow);
        destroyThisWindow(!isRoot());
    }

    private void destroyThisWindow(final boolean allowEvent) {
        // The parent is told first, while this window is still linked under it.
        if (!isRoot()) {
            getParentForNonRoot().stateForwarder.notifyChildWindowRemoved(this);
        }

        // The DestroyNotify goes out before the drawable is destroyed and the window unlinked, so
        // the parent can still be found for substructure delivery.
        if (allowEvent && hasStructureChangeListeners()) {
            final DestroyNotifyEvent event = new DestroyNotifyEvent(getXID());
            deliverStructureEvent(event);
        }

        destroyDrawable();

        // If the window is still a viewable save-under, its share of the screen save-under count
        // is removed here.
        if (saveUnder && isViewable()) {
            screen.decrementDeltaSaveUnders();
        }

        // Unlinks this window from its transient-for owner's list.
        setTransientForWindow(null);

        freeWindowResources();
        removeWindowFromTree();
    }

    private void freeWindowResources() {
        // Removes every other reference to the window: save sets, selections, grabs, focus, other
        // clients, properties and shape-client lists.
        screen.getServer().getClientManager().deleteWindowFromAnySaveSet(this);
        screen.getServer().getGlobals().getSelectionManager().deleteWindowFromAnySelections(this);

        deleteWindowFromAnyEvents(true);

        userProps.deleteAllProperties();

        for (final Client shapeClient : shapeClients) {
            shapeClient.getShapeWindows().remove(this);
        }
    }

    @Nullable
    public final Property findProperty(@Nullable final Atom atom) {
        return userProps.find(atom);
    }

    @NotNull
    public final List<Atom> listProperties() {
        final List<Atom> result = new ArrayList<>();
        for (final Property prop : userProps) {
            result.add(prop.getPropertyName());
        }
        return result;
    }

    public final void deleteWindowProperty(final Atom property) {
        userProps.deleteProperty(property);
    }

    public final void destroySubwindows() {
        // Unmaps all children first. Then the last child is freed repeatedly until the last
        // remaining child is the screen-saver window, or until none remain. Freeing each resource
        // must unlink the child, which the inner assertion checks.
        unmapSubwindows();

        final Window stopWindow = getScreenSaverWindow();

        for (Window child = getLastChild(); child != stopWindow; child = getLastChild()) {
            assert child != null;
            child.getClient().freeResource(child.getXID());

            assert child != getLastChild();
        }
    }

    public void unmapWindowPerGravity() {
        // Skips the root and windows that are not mapped.
        if (isUnmapInvalid()) {
            return;
        }

        final boolean wasViewable = isViewable();

        // Order matters: the mapped flag and UnmapNotify come first, then unrealize with clip
        // clearing of the top window, and finally the save-unders below are re-evaluated if the
        // window had been viewable.
        unmap(true);
        unrealize(true);
        unmapClearClips();

        if (wasViewable && screen.isSaveUnderSupport() && isChangeSaveUnder(getNextSib())) {
            postChangeSaveUnder(getNextSib());
        }
    }

    public boolean isUnmapInvalid() {
        return !isMapped() || isRoot();
    }

    public void unmap(final boolean dueToUnmapGravity) {
        setMappedFalse(dueToUnmapGravity);
    }

    public void unrealize(final boolean dueToUnmapGravity) {
        unrealizeTree(dueToUnmapGravity);
    }

    private void unrealizeTree(final boolean dueToUnmapGravity) {
        // Walks only realized windows and prunes unrealized subtrees. InputOutput windows have
        // their save-under count removed, lose dixSaveUnder, and either save their doomed areas or
        // reset their backing store. The top window's clips are cleared here only when the unmap
        // is due to gravity.
        final IVisitWindow unrealizeWindows = new IVisitWindow() {
            @Override
            @NotNull
            public WalkTree visit(@NotNull final Window child, final Object data) {
                if (child.isRealized()) {
                    if (child.isIOWindow()) {
                        if (child.saveUnder) {
                            screen.decrementDeltaSaveUnders();
                        }

                        child.dixSaveUnder = false;
                        child.setRealizedFalse();
                        if (child.hasBackingStore()) {
                            // With backing store the visible area is saved. Otherwise the backing
                            // store is translated over an empty region and the configuration is
                            // marked complete.
                            child.getDDXWindow().saveDoomedAreas(child.getClipList(), new Point(0, 0));
                        } else {
                            child.getDDXWindow().translateBackingStore(new Point(), RegionFactory
                                .getInstance().getEmptyRegion(), 0, 0, 0);
                            child.getDDXWindow().ddxConfigureComplete(false);
                        }

                        // unmap clear clips (except for the top of subtree which is set elsewhere)
                        if (child != Window.this || dueToUnmapGravity) {
                            child.unmapClearClips();
                        }
                    } else {
                        child.setRealizedFalse();
                    }

                    return WalkTree.WalkChildren;
                }
                return WalkTree.DoNotWalkChildren;
            }
        };
        if (isRealized()) {
            walkTree(unrealizeWindows, null);
        }
    }

    /**
     * Just in case this code needs to be debugged, make sure that all reading and writing to
     * {@link #realized} occurs here.
     */
    private void rawSetRealized(final boolean value) {
        realized = value;
        // The backing clip depends on realization, so it is recomputed on every change.
        computeBackingClip();
    }

    public void setRealizedTrue() {
        // Marks the window realized first. For InputOutput windows it then installs the colormap
        // implicitly, unless it is None, realizes the visible surface and, when redirected, the
        // DDX surface too, and finally notifies the presentation side.
        rawSetRealized(true);

        if (isIOWindow()) {
            if (!isColormapNONE()) {
                screen.installColormap(getColormap(), InstalledColormapType.Implicit);
            }

            getVisibleSurface().ddxRealizeWindow(false);

            if (isCompositeRedirected()) {
                getDDXWindow().ddxRealizeWindow(false);
            }

            stateForwarder.notifyRealized();
        }
    }

    private void setRealizedFalse() {
        // After clearing the flag it drops grabs, focus and hinting tied to the window without
        // freeing resources, unrealizes the visible surface of InputOutput windows, and sets the
        // visibility to NotViewable.
        rawSetRealized(false);

        deleteWindowFromAnyEvents(false);

        if (isIOWindow()) {
            stateForwarder.notifyUnrealizing();

            getVisibleSurface().ddxUnrealizeWindow();
        }

        setVisibility(Visibility.NotViewable);
    }

    public void unmapClearClips() {
        // Both clips become empty. setBorderClip also recomputes obscuredByAliens, and the serial
        // number is bumped after the change.
        clipList.empty();
        setBorderClip(RegionFactory.getInstance().getEmptyRegion());
        incrementSerialNumber();
    }

    /**
     * Just in case this code needs to be debugged, make sure that all reading and writing to
     * {@link #mapped} occurs here.
     */
    private void rawSetMapped(final boolean value) {
        // Kept separate so every write of mapped goes through this one place.
        mapped = value;
    }

    private void setMappedFalse(final boolean dueToUnmapGravity) {
        // The DDX layer is told before UnmapNotify is delivered.
        rawSetMapped(false);

        getDDXWindow().ddxNotifyUnmap();

        if (hasStructureChangeListeners()) {
            final NotifyEvent event = new UnmapNotifyEvent(getXID(), dueToUnmapGravity);
            deliverStructureEvent(event);
        }
    }

    public void setMappedTrue() {
        // MapNotify carries the override-redirect flag.
        rawSetMapped(true);

        if (hasStructureChangeListeners()) {
            final NotifyEvent event = new MapNotifyEvent(getXID(), overrideRedirect);
            deliverStructureEvent(event);
        }
    }

    public final void initRootWindow() {
        // Resets the root to its defaults in a fixed order: clips, background tile, border,
        // gravities, backing attributes, save-under, event masks, colormap, cursor, then
        // properties. It ends with exposure of the whole clip list.
        setBorderClip(getBorderSize());
        clipList.copy(getWinSize());

        changeBackPixmap(makeRootTile());

        changeBorderPixel(screen.getBlackPixel());
        changeBitGravity(Gravity.ForgetGravity);
        changeWinGravity(Gravity.NorthWestGravity);

        // Uses the same capture-then-compare step as the CWBackingStore attribute path.
        final BackingStoreHint oldEffectiveValue = getEffectiveBackingStore();
        backingStore = BackingStoreHint.NotUseful;
        changeBackingStore(oldEffectiveValue);

        final int oldBackingPlanes = getEffectiveBackingPlanes();
        backingPlanes = -1;
        if (oldBackingPlanes != getEffectiveBackingPlanes()) {
            getDDXWindow().ddxNotifyBackingPlanes(oldBackingPlanes);
        }

        changeSaveUnder(false);
        // Passing the root's own client sends the empty set through the owner branch of
        // changeEventMask.
        changeEventMask(client, WindowEventRegistrations.NO_REGISTRATIONS);
        changeDoNotPropagateMask(WindowEventRegistrations.NO_REGISTRATIONS);
        changeOverrideRedirect(false);

        changeColormap(screen.getDefColormap());

        changeCursorToState(CursorState.NONE);

        userProps.deleteAllProperties();

        if (getScreen().isLinearVisuals()) {
            advertiseColorSpaceCorrection();
        }

        screen.windowExposures(this, getClipList(), null);
    }

    private void advertiseColorSpaceCorrection() {
        // Builds one 19-short block for each TrueColor visual of depth 24. For example, two
        // matching visuals give 38 shorts. The blocks are stored as one Format16 property that
        // replaces any old value, with no event sent.
        final List<XDCCC_RGB_Correction> corrections = new ArrayList<>();
        for (final Visual vis : getScreen().getVisuals()) {
            if (vis.getVisualClass() == VisualClass.TrueColor && vis.getDepth() == 24) {
                corrections.add(new XDCCC_RGB_Correction(vis.getXID()));
            }
        }
        if (!corrections.isEmpty()) {
            final short[] data = new short[corrections.size() * 19];
            int index = 0;
            for (final XDCCC_RGB_Correction correction : corrections) {
                System.arraycopy(correction.getData(), 0, data, index, 19);
                index += 19;
            }

            changeWindowProperty(getServer().getGlobals().getAtomFactory()
                .getDefinedAtom(136),
                getServer().getGlobals().getAtomFactory().getDefinedAtom(19),
                DataFormat.Format16, PropertyMode.Replace, data, false);
        }
    }

    public void mapRootWindow() {
        // Mapped first, then exposed over the clip list, then realized.
        setMappedTrue();
        screen.windowExposures(this, getClipList(), null);
        setRealizedTrue();
    }

    @NotNull
    public final RegionWriter notClippedByChildren() {
        final RegionWriter writer;
        if (!isRootWithScreenSaver()) {
            writer = RegionUtil.intersect(getBorderClip(), getWinSize());
        } else {
            writer = RegionFactory.getInstance().createRegionWriter();
        }
        assert writer != null;
        return writer;
    }

    public final boolean isPointVisibleInWindow(final int xValue, final int yValue) {
        // Requires the window to be mapped and realized, and the point to lie inside both the
        // input region and the visible border area.
        return isMappedAndRealized() && getEffectiveInput()
            .containsPoint(xValue, yValue) && visibleBorderArea()
            .containsPoint(xValue, yValue);
    }

    @NotNull
    private Region visibleBorderArea() {
        // InputOutput windows use their border clip and InputOnly windows their full border size.
        final Region region = isIOWindow() ? getBorderClip() : getBorderSize();
        assert region != null;
        return region;
    }

    /**
     * Does nothing for the composite overlay window. Otherwise: tell the old parent, unmap if
     * mapped, send ReparentNotify, move the window in the tree, reset origin and extents,
     * recompute the subtree's extents, remap if it had been mapped, recompute deliverable events
     * and tell the new parent.
     */
    public void doReparentWindow(@NotNull final Window parent, final int newX, final int newY, final Client requestClient) {
        if (isCompositeOverlayWindow()) {
            return;
        }

        final boolean wasMapped = isMapped();

        getParentForNonRoot().stateForwarder.notifyChildWindowRemoved(this);

        if (isMapped()) {
            unmapWindow();
        }

        final ReparentNotifyEvent event = new ReparentNotifyEvent(getXID(), parent.getXID(),
            (short) newX, (short) newY, overrideRedirect);
        deliverReparentEvent(event, parent);

        removeWindowFromTree();

        addWindowToTree(parent);

        // The new position is given outside the border and relative to the new parent.
        setOriginOutsideBorder((short) newX, (short) newY);

        updateExtents();

        // All zeros means no resize, so no gravity moves happen. Only descendant extents are
        // recalculated for the new position.
        resizeChildrenWinSize(0, 0, 0, 0);

        if (wasMapped) {
            mapWindow(requestClient);
        }

        recalculateDeliverableEvents();

        parent.stateForwarder.notifyChildWindowAdded(this);
    }

    // this procedure goes with resizeChildrenWinSize
    @NotNull
    private static final IVisitWindow calcChildExtentsProc = new IVisitWindow() {
        // Recalculates position and extents for every visited window. The DDX layer moves an
        // InputOutput child when it is mapped and realized, or when its surface is not a single
        // surface.
        @Override
        @NotNull
        public WalkTree visit(@NotNull final Window child, final Object data) {
            final int oldX = child.getX();
            final int oldY = child.getY();

            child.calcXY();
            child.updateExtents();

            if (child.isIOWindow() && (child.isMappedAndRealized() || !child.getDDXWindow().isDDXSingleSurface())) {
                child.getDDXWindow().ddxMoveChildWindow(oldX, oldY);
            }

            return WalkTree.WalkChildren;
        }
    };

    /**
     * Only when the size changed is each immediate child repositioned by its win gravity, with a
     * GravityNotify sent before the new origin is stored. Its reported coordinates are the new
     * inside origin minus the border width, so they are outside-border values. Every child's
     * subtree then has its extents recalculated.
     */
    public final void resizeChildrenWinSize(final int dx, final int dy, final int dw, final int dh) {
        final boolean resized = (dw != 0) || (dh != 0);

        for (final Window myChild : childrenFirstToLast()) {
            // immediate child is moved per its win gravity and is notified
            // of the move
            if (resized) {
                final int translatedX = myChild.winGravity.translateX(myChild.getOrigin().x,
                    myChild.getOrigin().x - dx, dw);
                final int translatedY = myChild.winGravity.translateY(myChild.getOrigin().y,
                    myChild.getOrigin().y - dy, dh);
                if ((translatedX != myChild.getOrigin().x) || (translatedY != myChild.getOrigin().y)) {
                    final GravityNotifyEvent event = new GravityNotifyEvent(myChild.getXID(),
                        (short) (translatedX - myChild.getBorderWidth()),
                        (short) (translatedY - myChild.getBorderWidth()));
                    myChild.deliverStructureEvent(event);
                    myChild.setOrigin(translatedX, translatedY);
                }
            }

            // and all descendants have their extents recalculated
            myChild.walkTree(calcChildExtentsProc, null);
        }
    }

    public final void sendVisibilityNotify() {
        // Reports the window's current visibility state.
        final XEvent event = new VisibilityNotifyEvent(getXID(), getVisibility());
        deliverEvent(event);
    }

    @NotNull
    public final IWindowEventRegistrations eventMaskForClient(@NotNull final Client requestClient) {
        final IWindowEventRegistrations result;
        if (requestClient == getClient()) {
            result = eventMask;
        } else {
            final InputClient otherClient = findClientInOtherRegistrations(requestClient);
            if (otherClient == null) {
                result = WindowEventRegistrations.NO_REGISTRATIONS;
            } else {
                result = otherClient.getMask();
            }
        }

        assert result != null;
        return result;
    }

    public IWindowEventRegistrations getEventMask(@Nullable final Grab grab) {
        // With a grab, the grab's mask counts only when this window is the grab window, plus the
        // grabbing client's own selection when owner-events is set. Without a grab, owner and
        // other masks are combined.
        final IWindowEventRegistrationsWriter result = new WindowEventRegistrations();

        if (grab != null) {
            if (grab.getWindow() == this) {
                result.addAll(grab.getEventMask());
            }

            if (grab.isOwnerEvents()) {
                result.addAll(eventMaskForClient(grab.getClient()));
            }
        } else {
            result.addAll(getEventMask());
            result.addAll(getOtherEventMask());
        }

        return result;
    }

    public final int getBackingPlanes() {
        return backingPlanes;
    }

    public final int getEffectiveBackingPlanes() {
        // Example: with allPlanes 0xFF and the default backingPlanes of -1, the result is 0xFF.
        return backingPlanes & allPlanes;
    }

    public final boolean isBackingOnAllPlanes() {
        return getEffectiveBackingPlanes() == allPlanes;
    }

    public final int getBackingPixel() {
        return backingPixel;
    }

    public final int getMaskedBackingPixel() {
        // Keeps only the pixel bits for planes that are not backed up. Example: backingPixel
        // 0x1234, effective planes 0x0F and allPlanes 0xFF give 0x1230 masked to 0x30.
        return backingPixel & ~getEffectiveBackingPlanes() & allPlanes;
    }

    @Nullable
    public final Colormap getColormap() {
        return colormap;
    }

    public final IWindowEventRegistrations getOtherEventMask() {
        return otherEventMasks;
    }

    @NotNull
    public final Visual getVisual() {
        assert visual != null;
        return visual;
    }

    public final boolean hasParentRelativeBorder() {
        return border.isPixmap() && hasBorder() && background.isRelative();
    }

    @NotNull
    public final ColormapInstalledState getColormapInstalled() {
        // A window with colormap None always reports Uninstalled.
        final ColormapInstalledState state = colormap == null ? ColormapInstalledState.Uninstalled : screen.getColormapManager().getColormapInstalledState(colormap);
        assert state != null;
        return state;
    }

    @NotNull
    public final WindowMappedState getMappedState() {
        final WindowMappedState result;
        if (!isMapped()) {
            result = WindowMappedState.IsUnmapped;
        } else if (!isRealized()) {
            result = WindowMappedState.IsUnviewable;
        } else {
            result = WindowMappedState.IsViewable;
        }
        assert result != null;
        return result;
    }

    public final IWindowEventRegistrations getDontPropagateMask() {
        return dontPropagateMask;
    }

    public boolean isColormapNONE() {
        return colormap == null;
    }

    public void otherClientGone(final Resource resource) {
        // Removes only the first entry whose resource is this same object, then recalculates
        // deliverable events. A resource that is not listed ends in a RuntimeException.
        final ListIterator<InputClient> iterator = getOtherClients().listIterator();
        while (iterator.hasNext()) {
            final InputClient otherClient = iterator.next();
            if (otherClient.getResource() == resource) {
                iterator.remove();
                recalculateDeliverableEvents();
                return;
            }
        }

        throw new RuntimeException("otherClientGone(): client not on event list");
    }

    public Window getBackgroundWindow() {
        // Walks up while the background is parent-relative, so it needs a non-relative ancestor
        // before the root is passed.
        Window result = this;

        while (result.isBackgroundRelative()) {
            result = result.getParentForNonRoot();
        }
        return result;
    }

    @NotNull
    public RegionWriter getClipForSubWindowMode(final SubwindowMode mode) {
        final RegionWriter result;
        if (mode == SubwindowMode.IncludeInferiors) {
            result = notClippedByChildren();
        } else {
            result = RegionFactory.getInstance().createRegionWriter(getClipList());
        }
        assert result != null;
        return result;
    }

    protected final void computeBackingClip() {
        // InputOnly windows leave their backing clip untouched. An InputOutput window with
        // NotUseful gets an empty clip, and when mapped and realized it gets the DDX backing clip
        // minus the visible clip list. An unmapped one with Always gets the whole DDX backing
        // clip, and any other case gets an empty clip.
        if (isIOWindow()) {
            if (getEffectiveBackingStore() == BackingStoreHint.NotUseful) {
                backingClip.empty();
            } else if (isMappedAndRealized()) {
                backingClip = RegionUtil.subtract(getDDXWindow().ddxGetBackingClip(), getClipList());
            } else if (getEffectiveBackingStore() == BackingStoreHint.Always) {
                backingClip.copy(getDDXWindow().ddxGetBackingClip());
            } else {
                backingClip.empty();
            }
        }
    }

    public final boolean isIOWindow() {
        return getWindowClass() == WindowClass.InputOutput;
    }

    public boolean hasBackingStore() {
        // WhenMapped counts as having backing store only while the window is viewable.
        boolean result;
        switch (getEffectiveBackingStore()) {
        case Always:
            result = true;
            break;
        case WhenMapped:
            result = isViewable();
            break;
        case NotUseful:
        default:
            result = false;
        }
        return result;
    }

    @NotNull
    private Region makeBoundingRegion(@NotNull final Window win, final Box box) {
        final RegionWriter rgn = RegionFactory.getInstance().createRegionWriter(box);
        final Region shape = getRegion(ShapeKind.BOUNDING).getShape();

        if (shape != null) {
            final int xoff = (int) win.getOrigin().getX();
            final int yoff = (int) win.getOrigin().getY();

            rgn.translate(-xoff, -yoff);
            rgn.intersect(shape);
            rgn.translate(xoff, yoff);
        }
        assert rgn != null;
        return rgn;
    }

    private boolean shapeOverlap(@NotNull final Window win, final Box borderBox) {
        // No bounding shape on this window means the border box alone decides, so the answer is
        // true.
        boolean result = true;

        final Region bound = getRegion(ShapeKind.BOUNDING).getShape();

        if (bound != null) {
            final Region rgn = makeBoundingRegion(win, borderBox);

            result = rgn.rectIn(borderBox) != IntersectionResult.OUTSIDE;
        }

        return result;
    }

    public final boolean anyOverlap(@NotNull final Window other, final Box myPendingBorderBox, final boolean applyPermitOldBugs) {
        // Grouped as (both mapped, or the caller's old-bug flag with the server permitting X11R3
        // bugs) AND the other window's border meets the pending box AND the shapes overlap.
        return (isMapped() && other.isMapped() || (applyPermitOldBugs
            && getServer().isPermitX11R3Bugs())) && other
            .getBorderSize().rectIn(myPendingBorderBox) != IntersectionResult.OUTSIDE
            && shapeOverlap(other, myPendingBorderBox);
    }

    protected final boolean anyOverlaps(@NotNull final Iterable<Window> windows, final Box myPendingBorderBox) {
        boolean result = false;
        for (final Window other : windows) {
            if (anyOverlap(other, myPendingBorderBox, false)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public final boolean anySiblingOverlapsMe(final Window pHead, final Box myPendingBorderBox) {
        // algorithm is asymmetric. If anything above me overlaps me, and I am programatically
        // below it, then return true.
        return anyOverlaps(
            getParentForNonRoot().childrenLastToFirstSpecified(getPrevSib(), pHead),
            myPendingBorderBox);
    }

    public final boolean iOverlapAnySibling(final Box myPendingBorderBox) {
        // algorithm is asymmetric. If anything below me overlaps me, and I am programatically
        // above it, then return true.
        return anyOverlaps(getParentForNonRoot().childrenSpecifiedToLast(getNextSib()),
            myPendingBorderBox);
    }

    public final void mapWindow(final Client requestClient) {
        // Each request is wrapped in its own configurator object and run through
        // WindowConfiguratorRunner.
        WindowConfiguratorRunner.run(new MapWindowConfigurator(this, requestClient));
    }

    public void deiconifyWindow(final Client requestClient, final boolean updatePresentation) {
        WindowConfiguratorRunner.run(new DeiconifyWindowConfigurator(this, requestClient, updatePresentation));
    }

    public final void mapSubwindows(final Client requestClient) {
        WindowConfiguratorRunner.run(new MapSubwindowsConfigurator(this, requestClient));
    }

    public final void circulateWindow(final CirculateDirection direction, @NotNull final Client requestClient) {
        WindowConfiguratorRunner.run(new CirculateConfigurator(this, direction, requestClient));
    }

    public final void configureWindow(final ConfigureWindowData newConfig, final int maskBits, final Client requestClient, final boolean updatePresentation, final Boolean managedXY) {
        // Configure requests on the composite overlay window are ignored.
        if (!isCompositeOverlayWindow()) {
            WindowConfiguratorRunner.run(new ConfigureWindowConfigurator(this, newConfig, maskBits, requestClient, updatePresentation, managedXY));
        }
    }

    public boolean isCompositeOverlayWindow() {
        return isCompositeOverlayWindow(this);
    }

    private boolean isCompositeOverlayWindow(final Window window) {
        // Always false for null or when the composite extension is disabled, without asking the
        // extension.
        if (window != null) {
            if (getServer().getSettings().getCompositeExtension().isEnabled()) {
                final CompositeExtension compositeExtension =
                    getServer().getExtensionManager().getCompositeExtension();
                return compositeExtension.isCompositeOverlayWindow(window);
            }
        }
        return false;
    }

    @Override
    public boolean isCompositeUniqueSurfaceOwner() {
        if (getServer().getSettings().getCompositeExtension().isEnabled()) {
            final CompositeExtension compositeExtension =
                getServer().getExtensionManager().getCompositeExtension();
            return compositeExtension.isSurfaceOwner(this);
        }
        return false;
    }

    public void unmapOverlayWindow() {
        // The two unmap methods complement each other: this one unmaps only the overlay window,
        // and unmapWindow unmaps every window except the overlay.
        if (isCompositeOverlayWindow()) {
            WindowConfiguratorRunner.run(new UnmapWindowConfigurator(this));
        }
    }

    public void unmapWindow() {
        if (! isCompositeOverlayWindow()) {
            WindowConfiguratorRunner.run(new UnmapWindowConfigurator(this));
        }
    }

    public void iconifyWindow(final boolean updatePresentation) {
        WindowConfiguratorRunner.run(new IconifyWindowConfigurator(this, updatePresentation));
    }

    public void unmapSubwindows() {
        WindowConfiguratorRunner.run(new UnmapSubwindowsConfigurator(this));
    }

    public void deleteWindowFromAnyEvents(final boolean freeResources) {
        // Grabs are dropped before the focus is reverted, since dropping a grab may itself move
        // the focus. Motion hinting on this window is stopped next. When resources are to be
        // freed, other-client entries and passive grabs go last.
        final PointerDevice mouse =
            screen.getServer().getGlobals().getInputInfo().getPointer();
        final KeyboardDevice keybd =
            screen.getServer().getGlobals().getInputInfo().getKeyboard();

        /* Deactivate any grabs performed on this window, before making
           any input focus changes. */
        final Grab mouseGrab = mouse.getGrab();
        if (mouseGrab != null && (mouseGrab.getWindow() == this || mouseGrab
            .getConfineTo() == this)) {
            mouse.deactivateGrab();
        }
        final Grab keyboardGrab = keybd.getGrab();
        if (keyboardGrab != null && keyboardGrab.getWindow() == this) {
            keybd.deactivateGrab();
        }

        /* Deactivating a grab can result in focus being changed. */
        final FocusClass focus = keybd.getFocus();
        if (focus.isOnThisWindow(this)) {
            focus.revertFocus();
        }

        if (mouse.getValuator().getMotionHintWindow() == this) {
            mouse.stopHinting();
        }

        if (freeResources) {
            // Frees the first entry each time and expects freeing the resource to remove it from
            // otherClients. An entry that stays would keep the loop running forever.
            while (!getOtherClients().isEmpty()) {
                final InputClient oc = getOtherClients().get(0);
                oc.getResource().getClient().freeResource(oc.getResource().getXID());
            }
            grabManager.deleteAllGrabs();
        }
    }

    @NotNull
    public IPassiveGrabManager getGrabManager() {
        assert grabManager != null;
        return grabManager;
    }

    public boolean findAndActivatePassiveGrab(final DeviceInt device, @NotNull final KeyButtonPointerEvent event) {
        // Finds a matching grab, then activates it only if the device is free and the grab still
        // qualifies.
        final IPassiveGrab grabToActivate = findPassiveGrab(device, event);
        return activatePassiveGrab(grabToActivate, device, event);
    }

    public boolean activatePassiveGrab(final IPassiveGrab grabToActivate, final DeviceInt device, final KeyButtonPointerEvent event) {
        // Activates only when a grab was found, the device is not already grabbed, the confine-to
        // window is viewable, and the device is compatible.
        if (grabToActivate != null && !(device.isGrabbed()) && grabToActivate
            .isConfineToWindowViewable() && grabToActivate.isCompatibleDevice(device)) {
            grabToActivate.activate(this, event);
            return true;
        }
        return false;
    }

    /**
     * <p>
     * Notes:</p>
     *<ul><li>
     * For enter and focus events, the search for a grab starts with the ancestors of this
     * window. As an optimization, we do not search for a grab if the device is actively grabbed.
     * </li>
     * <li> For (key,button) down events, a passive grab is found only if this window holds it.
     * </li></ul>
     *
     * @return null or the matching grab
     */
    public IPassiveGrab findPassiveGrab(final DeviceInt device, final XEvent event) {
        final PointerDevice pointer =
            getServer().getGlobals().getInputInfo().getPointer();
        final KeyboardDevice keyboard =
            getServer().getGlobals().getInputInfo().getKeyboard();
        boolean searchAncestors = false;

        IKeyButtonCodes codes;
        IModifiers modifiers;
        if (event instanceof ButtonPressEvent) {
            if (device != pointer) {
                return null;
            }
            codes = new SingleButton(event.getDetail());
            // Button and enter triggers use the keyboard's current modifier state, while key and
            // focus triggers use getPrevState.
            modifiers = new SingleModifierCombination(keyboard.getKey().getState());
        } else if (event instanceof KeyPressEvent) {
            if (device != keyboard) {
                return null;
            }
            codes = new SingleKey(new KeyCode(event.getDetail()));
            modifiers = new SingleModifierCombination(keyboard.getKey().getPrevState());
        } else {
            if (event instanceof EnterLeaveEvent) {
                // Read as: wrong device, or the pointer is grabbed by something other than a
                // passive grab. Either one ends the search with null.
                if (device != pointer || pointer.isGrabbed() && !pointer
                    .isFromPassiveGrab()) {
                    return null;
                }
                searchAncestors = true;
                codes = new EnterFocusCode(0);
                modifiers = new SingleModifierCombination(keyboard.getKey().getState());
            } else if (event instanceof FocusEvent) {
                if (device != keyboard || keyboard.isGrabbed() && !keyboard
                    .isFromPassiveGrab()) {
                    return null;
                }
                searchAncestors = true;
                codes = new EnterFocusCode(0);
                modifiers = new SingleModifierCombination(keyboard.getKey().getPrevState());
            } else {
                throw new IllegalStateException(
                    "findAndActivatePassiveGrab() was passed an event other than a key, enter or button press event");
            }
        }

        IPassiveGrab passiveGrab = null;

        if (searchAncestors) {
            // Enter and focus triggers search this window and its ancestors. Key and button
            // triggers consult only this window's grab manager.
            passiveGrab = findGrabViaAncestors(device, modifiers, codes);
        } else {
            passiveGrab = getGrabManager().findGrab(new PassiveTrigger(modifiers, codes));
        }

        if (passiveGrab != null && passiveGrab
            .isConfineToWindowViewable() && passiveGrab.isCompatibleDevice(device)) {
            return passiveGrab;
        } else {
            return null;
        }
    }

    private IPassiveGrab findGrabViaAncestors(final DeviceInt device, final IModifiers modifiers, final IKeyButtonCodes codes) {
        // Keeps the last match on the way up, so the outermost ancestor holding a matching grab
        // wins over nearer ones.
        IPassiveGrab passiveGrab = null;
        Window window = this;
        while (window != null) {
            final IPassiveGrab grab = window.getGrabManager().findGrab(new PassiveTrigger(modifiers, codes));
            if (grab != null && grab.isConfineToWindowViewable() && grab.isCompatibleDevice(device)) {
                passiveGrab = grab; // don't break; last one found must be retrieved
            }
            window = window.getParent();
        }
        return passiveGrab;
    }

    public boolean isDixSaveUnder() {
        return dixSaveUnder;
    }

    public void setDixSaveUnder(final boolean dixSaveUnder) {
        this.dixSaveUnder = dixSaveUnder;
    }

    public boolean isRemovingSaveUnderBacking() {
        // The save-under backing should be removed when it is still forced on for save-unders but
        // the window no longer has a save-under.
        return forcedBackingStore.contains(ForcedBackingStore.ON_FOR_SAVE_UNDERS) && !dixSaveUnder;
    }

    public void addForcedBackingStore(final ForcedBackingStore value) {
        // The old effective value is captured before the forced set changes, then compared by
        // changeBackingStore. The serial number is bumped afterwards.
        final BackingStoreHint oldEffectiveValue = getEffectiveBackingStore();
        forcedBackingStore.add(value);
        changeBackingStore(oldEffectiveValue);
        incrementSerialNumber();
    }

    public void removeForcedBackingStore(final ForcedBackingStore value) {
        final BackingStoreHint oldEffectiveValue = getEffectiveBackingStore();
        forcedBackingStore.remove(value);
        changeBackingStore(oldEffectiveValue);
        incrementSerialNumber();
    }

    public final void setShape(final Region rgn, final ShapeKind kind) {
        WindowConfiguratorRunner.run(new SetShape(this, rgn, kind));
    }

    public boolean isMotionHintingForClient(@NotNull final Client pClient) {
        return eventMaskForClient(pClient).contains(Event.PointerMotionHint);
    }

    /*
     * Paints the given background images into the window, one image per box of the region.
     */
    public void pasteBackground(@NotNull final Region region, final ImageBuffer[] boxImages) {
        // Paints the boxes of the region in its iteration order, so boxImages must hold one image
        // per box in that order. Box coordinates are made window-relative by subtracting the
        // window's X and Y, and the scratch GC is always released.
        final GC scratchGC = getScreen().getScratchGC(getDepth());
        try {
            // Yes, that clip is just the windowSize
            scratchGC.setTemporaryWindowClip(getWinSize());
            scratchGC.validateGC(this);

            int i = 0;
            for (final Box box : region) {
                scratchGC.putImage(this, box.left() - getX(), box.top() - getY(), box.getWidth(), box.getHeight(), 0, Imaging.ZPixmap, boxImages[i].getData());
                i++;
            }

        } finally {
            scratchGC.freeScratchGC();
        }
    }

    /**
     * Builds obscuredRegion from viewable save-under siblings and recurses into viewable children.
     * A viewable parent with Exposure listeners whose border touches that region gets forced
     * save-under backing. A parent that no longer needs it loses dixSaveUnder and returns true, so
     * its forced backing can later be removed.
     */
    protected static boolean isCheckSubSaveUnder(@NotNull final Window parent, final Window firstSibling, @NotNull final RegionWriter obscuredRegion) {
        RegionWriter subRegion = null;
        boolean result = false;

        if (parent.hasChildren()) {
            // walk through all the children of pParent
            // If the child is viewable and a save-under, add to the obscured region
            for (final Window pChild : parent.childrenFirstToSpecified(firstSibling)) {
                if (pChild.isViewable() && pChild.isSaveUnder()) {
                    obscuredRegion.union(pChild.getBorderSize());
                }
            }

            for (final Window pChild : parent.childrenSpecifiedToLast(firstSibling)) {
                // if the child is viewable, first check to see if any of its children should
                // change their save-unders and then, if that child is a save-under, then
                // add it to the obscured region
                if (pChild.isViewable()) {
                    if (pChild.hasChildren()) {

                        if (subRegion == null) {
                            subRegion = RegionFactory.getInstance().createRegionWriter();
                        }
                        // A child with children gets a copy of the region, so regions gathered
                        // inside its subtree don't spill over to later siblings.
                        subRegion.copy(obscuredRegion);
                        result |= isCheckSubSaveUnder(pChild, pChild.getFirstChild(), subRegion);
                    } else {
                        result |= isCheckSubSaveUnder(pChild, pChild.getFirstChild(), obscuredRegion);
                    }

                    if (pChild.isSaveUnder()) {
                        final Region wholeWindow = pChild.getBorderSize();
                        obscuredRegion.union(wholeWindow);
                    }
                }
            }
        }

        if (parent.isViewable() && parent.isAnyoneListeningForThis(Event.Exposure) && parent
            .getBorderSize().isNotEmpty() && obscuredRegion.rectIn(parent
                .getBorderSize().getExtents()) != IntersectionResult.OUTSIDE) {
            if (!parent.isDixSaveUnder()) {
                parent.setDixSaveUnder(true);
                parent.addForcedBackingStore(ForcedBackingStore.ON_FOR_SAVE_UNDERS);
            }
        } else if (parent.isDixSaveUnder()) {
            result = true;
            parent.setDixSaveUnder(false);
        }
        return result;
    }

    /**
     * @param firstSibling the first sibling to inspect (usually this.getNextSib())
     * @return true if at least one window was scheduled for {@link #postChangeSaveUnder(Window)}
     */
    public boolean isChangeSaveUnder(final Window firstSibling) {
        final boolean result;
        // Skips the walk entirely when the screen has no save-unders and no pending deltas.
        if (!(screen.isAnyDeltaSaveUnders() || screen.isAnySaveUnders())) {
            result = false;
        } else {
            // Pending deltas are applied before the walk, so the screen counts reflect recent
            // changes.
            screen.applyDeltaSaveUnders();
            final RegionWriter rgn = RegionFactory.getInstance().createRegionWriter();
            result = isCheckSubSaveUnder(getParentForNonRoot(), firstSibling, rgn);
        }
        return result;
    }

    /**
     *  Process {@link #isChangeSaveUnder(Window)} window changes
     * @param firstSibling The window at which to begin the clean up
     */
    public void postChangeSaveUnder(@Nullable final Window firstSibling) {
        // remove the forced backing store no longer needed for save unders

        Window pWin = this;
        final IVisitWindow resetBackingProc = new IVisitWindow() {
            @Override
            @NotNull
            public WalkTree visit(@NotNull final Window child, final Object data) {
                if (child.isRemovingSaveUnderBacking()) {
                    child.removeForcedBackingStore(ForcedBackingStore.ON_FOR_SAVE_UNDERS);
                }
                return WalkTree.WalkChildren;
            }
        };

        // The root has no parent to clean up, so it returns at once.
        if (pWin.isRoot()) {
            return;
        }

        final Window pParent = pWin.getParent();

        resetBackingProc.visit(pParent, null);

        if (firstSibling == null) {
            return;
        }

        // Walks from firstSibling through the parent's subtree, with the parent as the last
        // window, removing forced save-under backing wherever it is no longer needed.
        firstSibling.walkTree(resetBackingProc, null, pParent);
    }

    @Nullable
    public Window getNextRealizedSiblingBelow() {
        // Skips siblings that are not viewable. Returns null when no sibling below is viewable.
        Window result = getNextSib();
        while (result != null && !result.isViewable()) {
            result = result.getNextSib();
        }

        return result;
    }

    @Nullable
    public Window getNextRealizedSiblingAbove() {
        Window result = getPrevSib();
        while (result != null && !result.isViewable()) {
            result = result.getPrevSib();
        }
        return result;
    }

    @Override
    public final boolean hasDamageListeners() {
        // Checks this window and its ancestors but never the root's own listeners.
        for (Window win = this; !win.isRoot(); win = win.getParentForNonRoot()) {
            if (win.stateForwarder.hasDamageListeners()) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public Window getTransientForWindow() {
        return transientForWindow;
    }

    /**
     * Resolves the ID to a window resource, or uses null for a null ID. Setting the current target
     * again does nothing, and otherwise the window leaves the old target's list and joins the new
     * one's.
     */
    public void setTransientForWindow(@Nullable final WindowID transientForWindowID) {
        final Window window;
        if (transientForWindowID != null) {
            final XServer server = screen.getServer();
            final ResourceTypeManager rtm = server.getGlobals().getResourceTypeManager();
            window = (Window) ResourceUtil.lookupIDByType(server, transientForWindowID, rtm.rtWindow);
        } else {
            window = null;
        }
        if (window == transientForWindow) {
            return;
        }

        if (transientForWindow != null) {
            transientForWindow.removeTransientWindow(this);
        }
        transientForWindow = window;
        if (transientForWindow != null) {
            transientForWindow.addTransientWindow(this);
        }
    }

    private void addTransientWindow(final Window window) {
        transientWindows.add(window);
    }

    private void removeTransientWindow(final Window window) {
        transientWindows.remove(window);
    }

    @NotNull
    public List<Window> getTransientWindows() {
        // Returns a copy, so callers can't change the internal list.
        final List<Window> result = new ArrayList<>(transientWindows);

        // never report this window as transient for itself
        result.remove(this);
        assert result != null;
        return result;
    }

    @NotNull
    public Window getTopWindow() {
        Window top = this;
        while (true) {
            final Window parent = top.getParent();

            if (parent == null) {
                throw new RuntimeException("getTopWindow called with root window");
            } else if (parent.isRoot()) {
                return top;
            }
            top = parent;
        }
    }

    @NotNull
    public Window getRootWindow() {
        Window top = this;
        while (!top.isRoot()) {
            top = top.getParent();
            if (top == null) {
                throw new RuntimeException("getRootWindow -- no root at top of chain");
            }
        }
        return top;
    }

    /**
     * Walk from child to parent, till we find the top level window that's just below the
     * window manager. In the event a shallow window hierarchy is not in place, we should be
     * able to find up to this window.
     *
     * @return the top client window
     *
     * note The topClientWindow is the first child window of the window manager.
     */
    @Nullable
    public Window getTopClientWindow() {
        final int windowManagerClientIndex = getScreen().getWmClient();

        // If this is the wm itself, descend through the wm's own first children.
        if (getClient().getClientIndex() == windowManagerClientIndex) {
            // When this window belongs to the window manager, the result is the first descendant
            // along the first-child chain owned by another client. It is null if that chain never
            // leaves the manager's windows.
            Window window = getFirstChild();
            while (window != null) {
                // stop at the first child that does not belong to the wm
                if (window.getClient().getClientIndex() != windowManagerClientIndex) {
                    break;
                }
                window = window.getFirstChild();
            }
            return window;
        } else {
            // Otherwise climbs while the parent belongs to the same client and is not the root.
            // For example, an app window nested under two more of its own windows, under a frame
            // owned by another client, returns the outermost of the three.
            Window window = this;
            final int clientIndex = getClient().getClientIndex();
            while (true) {
                final Window parent = window.getParentForNonRoot();

                if (parent.isRoot() || parent.getClient().getClientIndex() != clientIndex) {
                    return window;
                }
                window = parent;
            }
        }
    }

    public boolean isTransientForParent(final Window parent) {
        // Follows transient-for links to the end of the chain and compares the last window with
        // parent. For example, if A is transient for B and B for C, then A.isTransientForParent(C)
        // is true and A.isTransientForParent(B) is false. A window with no transient-for target
        // matches only a null parent.
        Window parentOfTransient = getTransientForWindow();
        while (true) {
            if ((parentOfTransient == null) || parentOfTransient
                .getTransientForWindow() == null) {
                break;
            }
            parentOfTransient = parentOfTransient.getTransientForWindow();
        }
        return parentOfTransient == parent;
    }

    // this window is top client window, if
    // - this is not the wm's window (itself)
    // and
    // - if its parent is the wm (direct child of the wm) or the root window.
    public boolean isTopClientWindow() {
        final int windowManagerClientIndex = getScreen().getWmClient();

        // If the window itself is the wm
        if (getClient().getClientIndex() == windowManagerClientIndex) {
            return false;
        }

        final Window parent = getParent();

        if (parent == null) {
            return false;
        }

        // If this window is just under the root window, then this is
        // the top client window
        // OR
        // If the parent's client is the window manager, then this window
        // is the top window directly under the window manager.
        if (parent.isRoot() || parent.getClient()
            .getClientIndex() == windowManagerClientIndex) {
            return true;
        }

        return false;
    }

    /**
     * Check if this window and all its ancestors, in the chain from "this" to the root,
     * are unshaped.
     * @return Returns false if it finds a shaped window. Otherwise, return true.
     */
    public boolean isWindowAndParentsUnshaped() {
        // Checks bounding and clip shapes on every window up to and including the root. The first
        // shaped window found makes the result false.
        boolean result = true;
        Window win = this;

        while (win != null) {
            final IShapeableRegion boundingShape = win.getRegion(ShapeKind.BOUNDING);
            final IShapeableRegion clipShape = win.getRegion(ShapeKind.CLIP);

            if (!(!boundingShape.isShaped() && !clipShape.isShaped())) {
                result = false;
                break;
            }
            win = win.getParent();
        }
        return result;
    }

    public boolean isMWMOffsetSent() {
        // Only the presence of the property counts, not its contents.
        final IAtomTable factory = getServer().getGlobals().getAtomFactory();
        final Atom mwmOffsetAtom = factory.getDefinedAtom(167);

        return findProperty(mwmOffsetAtom) != null;
    }

    public void setMWMOffsetSent() {
        final IAtomTable factory = getServer().getGlobals().getAtomFactory();
        final Atom mwmOffsetAtom = factory.getDefinedAtom(167);
        // Although we have not sent any data to client, we merely
        // want to set the property that decides the absolute gravity
        // to be set.
        final Atom atomAtom = factory.getDefinedAtom(4);
        // Stores a one-element marker value whose presence is what isMWMOffsetSent checks.
        changeWindowProperty(mwmOffsetAtom, atomAtom, DataFormat.Format32, PropertyMode.Replace, new byte[] {1}, false);
    }

    public final boolean isRegisteredForMWMOffsetMessage() {
        boolean result = false;

        // Check in _MOTIF_WM_MESSAGES property
        // If _MOTIF_WM_OFFSET is part of _MOTIF_WM_MESSAGES
        // then return true.
        //
        if (isValueInAtomListProperty(96, 92) && // _MOTIF_WM_MESSAGES
            (isValueInAtomListProperty(92, 167))) {  // _MOTIF_WM_OFFSET
            result = true;
        }

        return result;
    }

    public final boolean isValueInAtomListProperty(final int listAtom, final int searchAtom) {
        // Looks up the list property by atom key and accepts only int[] data. searchAtom is
        // compared directly with the stored ints, so a missing property or other data types give
        // false.
        boolean result = false;

        final Property prop = findProperty(getServer().getGlobals().getAtomFactory().getAtom(listAtom));
        if (prop != null) {
            if (prop.getData() instanceof int[]) {
                final int[] values = (int[]) (prop).getData();
                for (final int value : values) {
                    if (value == searchAtom) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns strings only when the property exists with type key 31 and Format8. Every other case
     * returns an empty array.
     */
    public String[] getStringsProperty(final int atomKey) {
        final List<String> result = new ArrayList<>();

        final IAtomTable factory = getServer().getGlobals().getAtomFactory();
        final Atom propertyAtom = factory.getDefinedAtom(atomKey);

        final Property property = findProperty(propertyAtom);
        if (property != null && property.getType().getKey() == 31) {
            if (property.getFormat() == DataFormat.Format8) {
                getStringsFromByteData(result, (byte[]) property.getData());
            }
        }

        return result.toArray(new String[result.size()]);
    }

    /**
     * Splits on zero bytes. For example, 'a','b',0,0,'c' gives "ab", "", "c": the second zero adds
     * an empty string, and the unterminated "c" is added after the loop. Empty data adds nothing.
     */
    protected static void getStringsFromByteData(final List<String> result, final byte[] data) {
        int start = -1;
        int end = -1;

        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0) {
                if (start == -1) {
                    result.add("");
                } else {
                    result.add(getString(data, start, end));
                    start = -1;
                    end = -1;
                }
            } else {
                if (start == -1) {
                    start = i;
                }
                end = i;
            }
        }
        /*
         * If start != -1 the data did not end with a zero and the last string must
         * still be added to the collection.
         */
        if (start != -1) {
            result.add(getString(data, start, end));
        }
    }

    private static String getString(final byte[] bytes, final int start, final int end) {
        // end is inclusive, so the copied length is end - start + 1. For example, start 0 and end
        // 1 copy two bytes.
        final byte[] myBytes = new byte[end - start + 1];

        System.arraycopy(bytes, start, myBytes, 0, myBytes.length);

        return new StringUnicodeConverter().convertToUnicode(myBytes);
    }

    @Override
    public void setSize(final int width, final int height) {
        // Does nothing, and sends no resize notice, when both dimensions are unchanged.
        if (width != getWidth() || height != getHeight()) {
            getWindowExtents().setSize(width, height);
            stateForwarder.notifyResized();
        }
    }

    @Override
    public void setDDXDrawable(@NotNull final IDDXDrawable ddxDrawable) {
        // Only window surfaces are accepted. Every surface change rebuilds the panel model, so it
        // tracks the surface that is now visible.
        assert ddxDrawable instanceof IDDXWindow;
        super.setDDXDrawable(ddxDrawable);
        logger.debug("{}, now drawing to {} {}",
                getXID(), ddxDrawable == sharedSurface ? "the shared surface" : "a Unique surface", isCompositeRedirected() ? "(redirected)" : "(normal)");
        buildPanelModel();
    }

    private void buildPanelModel() {
        // The visible surface must also implement IPanelModelAccessor, or the cast fails.
        final IDDXWindow surface = getVisibleSurface();
        this.panelModel =
                new PanelModelImpl(getXID(), (IPanelModelAccessor)surface);
        logger.debug("{}, building panel for surface {}", getXID(), surface);
    }

    @NotNull
    public IPanelModel getPanelModel() {
        assert panelModel != null;
        return panelModel;
    }

    public void setNameWindowPixmap(@Nullable final Pixmap nameWindowPixmap) {
        this.nameWindowPixmap = nameWindowPixmap;
    }

    public Pixmap getNameWindowPixmap() {
        return nameWindowPixmap;
    }

    @NotNull
    public IDDXWindow getSharedSurface() {
        assert sharedSurface != null;
        return sharedSurface;
    }

    @Override
    @NotNull
    public IDDXWindow getVisibleSurface() {
        // A composite-redirected window shows through the shared surface, and any other window
        // through its current DDX drawable.
        final IDDXWindow result = isCompositeRedirected() ? sharedSurface : getDDXWindow();
        logger.debug("{}, visible surface = {}", getXID(), result);
        assert result != null;
        return result;
    }

    @Override
    public boolean isCompositeRedirected() {
        // Redirection is recorded only as the ON_FOR_COMPOSITE entry in the forced backing-store
        // set.
        return forcedBackingStore.contains(ForcedBackingStore.ON_FOR_COMPOSITE);
    }

    public boolean isCompositeSubWindowRedirected() {
        // Asks the composite extension only when this window is itself redirected. Otherwise it
        // answers false.
        if (isCompositeRedirected()) {
            final CompositeExtension composite = getServer().getExtensionManager().getCompositeExtension();
            return composite.hasSubWindowRedirect(this);
        } else {
            return false;
        }
    }

    public boolean isTreatAsTransparent() {
        // True only for a redirected window that the composite extension also reports as manually
        // redirected.
        return isCompositeRedirected() && getServer().getExtensionManager().getCompositeExtension().hasManualWindowRedirect(this);
    }
}
