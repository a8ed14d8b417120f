/*
 * Implements the RandR extension's monitor and ID bookkeeping. init reads the server's monitor
 * list, root rectangle and window mode, works out which side of the primary monitor holds the task
 * bar and how far the monitors reach, then builds per-screen data holding generated CRTC, output
 * and mode IDs. getMonitors turns each monitor into a root-relative rectangle, picking full or
 * usable bounds through fullScreenRequired, which reads the flags filled during init and sets more
 * direction flags itself. CRTC and output lookups scan the per-screen data through a small
 * strategy interface, and per-output properties live in lazily created lists keyed by output ID.
 * init, or the test constructor, must run before getMonitors, and only init fills the data the
 * lookups need.
 */
package com.meldavex.rx.xserver.extensions.randr;

import com.meldavex.rx.xserver.ddx.javami.MonitorTraits;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.DataFormat;
import com.meldavex.rx.xserver.dix.structures.Property;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.window.PropertyMode;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.Extension;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of Randr extension class
 */
@SuppressWarnings({"WeakerAccess", "DuplicateStringLiteralInspection", "unused", "CyclicClassDependency"})
public class RandRExtension extends Extension {

    // Prefix for output names; init appends the indexes 0 to 9, giving default_0 to default_9.
    private static final String OUTPUT_NAME = "default_";

    /** Keyed by the screen number */
    @NotNull
    private final Map<Integer, RandRScreenData> screenMap = new HashMap<>();

    /** Key is the XID of the output */
    @NotNull
    private final Map<Integer, RandRPropertyList> outputPropertyMap = new HashMap<>();
    // Ten names filled by init; the same array is handed to every screen's RandRScreenData.
    private String[] outputNames;
    // Monitors in 0-based list order; every index used by the bounds checks refers to this list.
    private List<MonitorTraits> serverMonitors;
    // Its x and y are the offsets subtracted from monitor coordinates in getMonitors.
    private Rectangle rootRectangle;

    // True when the server is not in single-window mode; then fullScreenRequired always returns
    // false and init adds a leading screen-sized mode.
    private boolean multiWindowMode;
    // Set when any non-primary monitor's full area differs from its usable area.
    private boolean taskBarDuplicated;
    // The four extended flags are cleared in initializeBoundsCheckProperties and afterwards only
    // ever set to true by the determineExtendedDirections methods.
    private boolean extendedRight;
    private boolean extendedLeft;
    private boolean extendedBelow;
    private boolean extendedAbove;
    // Each isPrimary flag is set only when the primary's own index is the one that replaces the
    // matching extreme rectangle during the extents scans.
    private boolean isPrimaryLeftMost;
    private boolean isPrimaryRightMost;
    private boolean isPrimaryTopMost;
    private boolean isPrimaryBottomMost;
    // Full bounds of the primary; leftMost to bottomMost start as the primary's full bounds and
    // are replaced by monitors found further out.
    private Rectangle primary;
    private Rectangle leftMost;
    private Rectangle rightMost;
    private Rectangle topMost;
    private Rectangle bottomMost;
    // Task bar side of the primary, derived by comparing its usable bounds with its full bounds.
    private boolean taskBarTop;
    private boolean taskBarBottom;
    private boolean taskBarLeft;
    private boolean taskBarRight;
    private int primaryIndex;

    /**
     * Construct a RandR extension
     * @param secure true if you want to run as a secure extension
     * @param extMap The extension map to store the extension into.
     */
    public RandRExtension(final boolean secure, @NotNull final IExtensionMap extMap) {
        // Takes the opcode from ExtensionDefinition.RandR; monitor and screen fields stay unset
        // until init runs.
        super(ExtensionDefinition.RandR.getOpCode(), extMap, secure);
    }

    /**
     * Test use constructor
     */
    public RandRExtension(@NotNull final IExtensionMap extMap,
                          final int primaryIndex,
                          final boolean multiWindowMode,
                          final Rectangle rootRectangle,
                          final List<MonitorTraits> serverMonitors) {
        // Never secure; initForTest fills the monitor state but not screenMap, so screen and ID
        // lookups find nothing.
        super(ExtensionDefinition.RandR.getOpCode(), extMap, false);
        initForTest(primaryIndex, multiWindowMode, rootRectangle, serverMonitors);
    }

    // Returns the same fixed value on every call; nothing in this class changes it.
    public int getConfigTimestamp() {
        return 1610;
    }

    /**
     * Get the screen data by the number of the screen
     * @param myNum The myNum identifying the screen
     * @return the screen data on that screen
     */
    @NotNull
    public RandRScreenData getScreenData(final int myNum) {
        // screenMap is keyed by the screen's myNum and filled in init; a missing screen yields
        // null, caught by the assert only when assertions are enabled.
        final RandRScreenData result = this.screenMap.get(myNum);
        assert result != null;
        return result;
    }
    
    public RandRScreenData getScreenDataByCrtcID(final int xid) throws ErrorException {
    	// Throws an ErrorException with BadCrtc when no screen holds the ID.
    	return searchScreenDataForXID(xid, CrtcSearch.INSTANCE);
    }

    @NotNull
    public RandRScreenData getScreenDataByOutputID(final int xid) throws ErrorException {
        // Throws an ErrorException with BadOutput when no screen holds the ID.
        return searchScreenDataForXID(xid, OutputSearch.INSTANCE);
    }

    public Rectangle[] getMonitors(final IScreen screen) {
        // The screen's device number decides between every monitor and a single monitor.
        return getMonitors(screen.getDeviceNum().isAllMonitors(), screen.getDeviceNum().getXDevice());
    }

    public Rectangle[] getMonitors(final boolean isAllMonitors, final int xDevice) {
        final Rectangle[] monitors;
        if (isAllMonitors) {
            // Need to bias all monitor coordinates by -1 times the root rectangle offset.

            final int baseX = rootRectangle.x;
            final int baseY =  rootRectangle.y;

            // One rectangle per monitor, in the same order as serverMonitors.
            monitors = new Rectangle[serverMonitors.size()];
            for (int i=0; i < serverMonitors.size(); i++) {
                // Copies either the full bounds or the usable bounds, so the adjustments below
                // change only the copy.
                if (fullScreenRequired(i)) {
                    monitors[i] = new Rectangle(serverMonitors.get(i).getMonitorMetrics().getFullBounds());
                } else {//  Normal case, use the window bounds (which won't include a task bar if present)
                    monitors[i] = new Rectangle(serverMonitors.get(i).getMonitorMetrics().getUsableBounds());
                }

                // Adjust to take into account the root will not starts at zero.
                if (monitors[i].x >= baseX) {
                    // A coordinate is shifted only when it is at or past the root origin; with
                    // root x = -1920 a monitor at x = -1920 becomes 0 and one at x = 0 becomes
                    // 1920, while a smaller x is kept as is.
                    monitors[i].x = monitors[i].x - baseX;
                }
                if (monitors[i].y >= baseY) {
                    monitors[i].y = monitors[i].y - baseY;
                }
           }
        }
        else {//  We have a single monitor
            // xDevice counts from 1, so xDevice 2 selects list index 1; only usable bounds are
            // used here.
            monitors = new Rectangle[]{serverMonitors.get(xDevice - 1).getMonitorMetrics().getUsableBounds()};
            // Origin forced to 0,0 so the single monitor maps onto the root's origin.
            monitors[0].x = 0;
            monitors[0].y = 0;
        }
        return monitors;
    }

    private boolean fullScreenRequired(final int monitorIndex) {

        //  In multi-window mode the full monitor bounds are never used.
        if (multiWindowMode) {
            // Multi-window mode never uses full bounds, so no direction flags are updated on this
            // path.
            return false;
        }

        //  Otherwise the full bounds are used depending on where the task bar lies relative to the
        // directions in which the monitors extend from the primary monitor.

        determineExtendedDirections(monitorIndex);
        // determineExtendedDirections, called just above, adds to the direction flags before this
        // check reads them; nothing here clears them, so flags set for earlier indexes stay set
        // for later ones.
        return checkFullBoundsRequired(monitorIndex);
    }

    // Resets the duplicated, extended and isPrimary flags, then derives the primary's task bar
    // side; init and initForTest call it before determineExtents.
    private void initializeBoundsCheckProperties() {
        // Determine if the task bar is duplicated and the directions that the monitors extend from the primary
        this.taskBarDuplicated = false;
        this.extendedRight = false;
        this.extendedLeft = false;
        this.extendedBelow = false;
        this.extendedAbove = false;
        this.isPrimaryLeftMost = false;
        this.isPrimaryRightMost = false;
        this.isPrimaryTopMost = false;
        this.isPrimaryBottomMost = false;

        // Reads the primary index from OriginatingDefaults and uses it for every bounds lookup
        // below.
        this.primaryIndex = OriginatingDefaults.getPrimaryDisplayIndex();
        this.primary = serverMonitors.get(primaryIndex).getMonitorMetrics().getFullBounds();
        final Rectangle primaryUsable = serverMonitors.get(primaryIndex).getMonitorMetrics().getUsableBounds();
        // Starting all four extremes at the primary means the scans only replace them with
        // monitors strictly further out.
        this.leftMost = serverMonitors.get(primaryIndex).getMonitorMetrics().getFullBounds();
        this.rightMost = serverMonitors.get(primaryIndex).getMonitorMetrics().getFullBounds();
        this.topMost = serverMonitors.get(primaryIndex).getMonitorMetrics().getFullBounds();
        this.bottomMost = serverMonitors.get(primaryIndex).getMonitorMetrics().getFullBounds();

        // Example: full (0,0,1920,1080) with usable (0,40,1920,1040) gives taskBarTop; usable
        // (0,0,1920,1040) gives taskBarBottom instead.
        this.taskBarTop = primaryUsable.y > primary.y;
        this.taskBarBottom = primaryUsable.y == primary.y  && primaryUsable.height < primary.height;
        this.taskBarLeft = primaryUsable.x > primary.x;
        // Example: full (0,0,1920,1080) with usable (0,0,1880,1080) gives taskBarRight; usable
        // (40,0,1880,1080) gives taskBarLeft.
        this.taskBarRight = primaryUsable.x == primary.x && primaryUsable.width < primary.width;
    }

    // The extents and duplicated task bar checks read only the monitor list and primary state, not
    // each other's results.
    private void determineExtents() {
        determineExtentsLeftRight();
        determineExtentsUpDown();
        determineTaskBarDuplicated();
    }

    // Uses strict comparisons, so ties keep the earlier rectangle; with monitors at x = -1920, 0
    // and 1920 and the primary at 0, leftMost ends at -1920 and rightMost at 1920.
    private void determineExtentsLeftRight() {
        for (int i = 0; i < serverMonitors.size(); ++i) {
            if (serverMonitors.get(i).getMonitorMetrics().getFullBounds().x < leftMost.x) {
                leftMost = serverMonitors.get(i).getMonitorMetrics().getFullBounds();
                if (i == this.primaryIndex) {
                    this.isPrimaryLeftMost = true;
                }
            }
            if (serverMonitors.get(i).getMonitorMetrics().getFullBounds().x > rightMost.x) {
                rightMost = serverMonitors.get(i).getMonitorMetrics().getFullBounds();
                if (i == this.primaryIndex) {
                    this.isPrimaryRightMost = true;
                }
            }
        }
    }

    // Same scan as the left-right one, on y: smaller y gives topMost, larger y gives bottomMost.
    private void determineExtentsUpDown() {
        for (int i = 0; i < serverMonitors.size(); ++i) {
            if (serverMonitors.get(i).getMonitorMetrics().getFullBounds().y < topMost.y) {
                topMost = serverMonitors.get(i).getMonitorMetrics().getFullBounds();
                if (i == primaryIndex) {
                    isPrimaryTopMost = true;
                }
            }
            if (serverMonitors.get(i).getMonitorMetrics().getFullBounds().y > bottomMost.y) {
                bottomMost = serverMonitors.get(i).getMonitorMetrics().getFullBounds();
                if (i == primaryIndex) {
                    isPrimaryBottomMost = true;
                }
            }
        }
    }

    // Compares areas only; a 1920x1080 monitor with usable 1920x1040 differs, so the flag is set,
    // while the primary is skipped.
    private void determineTaskBarDuplicated() {
        for (int i = 0; i < serverMonitors.size(); ++i) {
            if (i != primaryIndex) {
                if (serverMonitors.get(i).getMonitorMetrics().getFullBounds().width * serverMonitors.get(i).getMonitorMetrics().getFullBounds().height !=
                        serverMonitors.get(i).getMonitorMetrics().getUsableBounds().width * serverMonitors.get(i).getMonitorMetrics().getUsableBounds().height) {
                    taskBarDuplicated = true;
                }
            }
        }
    }

    // The primary looks at every other monitor, while any other monitor is compared only with the
    // primary.
    private void determineExtendedDirections(final int monitorIndex) {

        if (monitorIndex == primaryIndex) {
            determineExtendedDirectionsPrimaryMonitor();
        }
        else {
            determineExtendedDirectionsAuxMonitor(monitorIndex);
        }
    }

    // A monitor at the primary's x or y sets no flag on that axis.
    private void determineExtendedDirectionsPrimaryMonitor() {
        for (int i = 0; i < serverMonitors.size(); ++i) {
            if (i != primaryIndex && serverMonitors.get(i).getMonitorMetrics().getFullBounds().x > primary.x) {
                extendedRight = true;
            }
            if (i != primaryIndex && serverMonitors.get(i).getMonitorMetrics().getFullBounds().x < primary.x) {
                extendedLeft = true;
            }
            if (i != primaryIndex && serverMonitors.get(i).getMonitorMetrics().getFullBounds().y > primary.y) {
                extendedBelow = true;
            }
            if (i != primaryIndex && serverMonitors.get(i).getMonitorMetrics().getFullBounds().y < primary.y) {
                extendedAbove = true;
            }
        }
    }

    // Example: primary at (0,0) and this monitor at (1920,0) sets only extendedRight.
    private void determineExtendedDirectionsAuxMonitor(final int monitorIndex) {
        if (serverMonitors.get(monitorIndex).getMonitorMetrics().getFullBounds().x > primary.x) {
            extendedRight = true;
        }
        if (serverMonitors.get(monitorIndex).getMonitorMetrics().getFullBounds().x < primary.x) {
            extendedLeft = true;
        }
        if (serverMonitors.get(monitorIndex).getMonitorMetrics().getFullBounds().y > primary.y) {
            extendedBelow = true;
        }
        if (serverMonitors.get(monitorIndex).getMonitorMetrics().getFullBounds().y < primary.y) {
            extendedAbove = true;
        }
    }

    // With no duplicated task bar, only the primary can need full bounds; every other index
    // returns false.
    private boolean checkFullBoundsRequired(final int monitorIndex) {

        boolean fullBoundsRequired = false;
        if (taskBarDuplicated) {
            fullBoundsRequired = checkFullBoundsRequiredDuplicatedTaskBar(monitorIndex);
        }
        else {
            if (monitorIndex == this.primaryIndex) {
                fullBoundsRequired = checkFullBoundsRequiredPrimary();
            }
        }

        return fullBoundsRequired;
    }

    /**
     * Check if the request is for a full screen case with a duplicate task bar.
     *
     * @param monitorIndex The index of the monitor to check for full screen required.
     * @return true is full screen required.
     */
    private boolean  checkFullBoundsRequiredDuplicatedTaskBar(final int monitorIndex) {

        // Full bounds are needed if either the horizontal or the vertical check asks for them.
        return checkFullBoundsRequiredDuplicateTaskBarRightLeft(monitorIndex)
                || checkFullBoundsRequiredDuplicateTaskBarUpDown(monitorIndex);
    }

    // The primary qualifies when the monitors extend toward the task bar side and the primary is
    // not the outermost monitor on that side.
    private boolean checkFullBoundsRequiredDuplicateTaskBarRightLeft(final int monitorIndex) {
        if (monitorIndex == primaryIndex) {
            //  Right or left task bar on an extended right or left monitor earning a full bounds root window usage.
            return  ((extendedRight && taskBarRight && !isPrimaryRightMost)
                    || (extendedLeft && taskBarLeft && !isPrimaryLeftMost));
        }
        else {
            // For other monitors, && binds tighter than ||: a right task bar with this monitor not
            // rightmost, or a left task bar with it not leftmost.
            return (taskBarRight && !isRightMost(monitorIndex) || taskBarLeft && !isLeftMost(monitorIndex));
        }
    }

    // Same as the right-left check, using the top and bottom task bar flags and the above and
    // below extents.
    private boolean checkFullBoundsRequiredDuplicateTaskBarUpDown(final int monitorIndex) {
        if (monitorIndex == primaryIndex) {
            //  Top or bottom task bar on an extended top or bottom monitor earning a full bounds root window usage.
            return ((extendedBelow && taskBarBottom && !isPrimaryBottomMost)
                    || extendedAbove && taskBarTop && !isPrimaryTopMost);
        }
        else {
            // Same grouping as the right-left case: a top task bar with the monitor not topmost,
            // or a bottom task bar with it not bottommost.
            return (taskBarTop && !isTopMost(monitorIndex) || taskBarBottom && !isBottomMost(monitorIndex));
        }
    }

    // True when no other monitor has a strictly smaller y; ties count as topmost, and a
    // one-monitor list gives true.
    private boolean isTopMost(final int monitorIndex) {
        final int monitorY = serverMonitors.get(monitorIndex).getMonitorMetrics().getFullBounds().y;
        for (int i = 0; i < serverMonitors.size(); ++i) {
            if (i != monitorIndex && serverMonitors.get(i).getMonitorMetrics().getFullBounds().y < monitorY) {
                return false;
            }
        }
        return true;
    }

    // True when no other monitor has a strictly larger y.
    private boolean isBottomMost(final int monitorIndex) {
        final int monitorY = serverMonitors.get(monitorIndex).getMonitorMetrics().getFullBounds().y;
        for (int i = 0; i < serverMonitors.size(); ++i) {
            if (i != monitorIndex && serverMonitors.get(i).getMonitorMetrics().getFullBounds().y > monitorY) {
                return false;
            }
        }
        return true;
    }

    // True when no other monitor has a strictly smaller x.
    private boolean isLeftMost(final int monitorIndex) {
        final int monitorX = serverMonitors.get(monitorIndex).getMonitorMetrics().getFullBounds().x;
        for (int i = 0; i < serverMonitors.size(); ++i) {
            if (i != monitorIndex && serverMonitors.get(i).getMonitorMetrics().getFullBounds().x < monitorX) {
                return false;
            }
        }
        return true;
    }

    // True when no other monitor has a strictly larger x.
    private boolean isRightMost(final int monitorIndex) {
        final int monitorX = serverMonitors.get(monitorIndex).getMonitorMetrics().getFullBounds().x;
        for (int i = 0; i < serverMonitors.size(); ++i) {
            if (i != monitorIndex && serverMonitors.get(i).getMonitorMetrics().getFullBounds().x > monitorX) {
                return false;
            }
        }
        return true;
    }


    // Each extended direction is checked on its own and any match sets the result; example:
    // primary (0,0,1920,1080) with usable (0,0,1920,1040) and a monitor at (0,1080) gives
    // extendedBelow and taskBarBottom, so full bounds are used.
    private boolean checkFullBoundsRequiredPrimary() {
        boolean fullBoundsRequired = false;
        //  If extended above
        if (extendedAbove) {
            //  Top task bar, or a left or right task bar while the primary is not the left most or
            //  right most monitor respectively.
            if (taskBarTop ||
                    (taskBarLeft  && !primary.equals(leftMost)) ||
                    (taskBarRight && !primary.equals(rightMost))) {
                fullBoundsRequired = true;
            }
        }

        //  If extended below, consider the cumulative effect of the task bar
        if (extendedBelow) {
            //  Bottom task bar, or a left or right task bar while the primary is not the left most or
            //  right most monitor respectively.
            if (taskBarBottom ||
                    (taskBarLeft  && !primary.equals(leftMost)) ||
                    (taskBarRight && !primary.equals(rightMost))) {
                fullBoundsRequired = true;
            }
        }

        //  If extended right
        if (extendedRight) {
            //  Right task bar, or a bottom or top task bar while the primary is not the bottom most or
            //  top most monitor respectively.
            if (taskBarRight ||
                    (taskBarBottom && !primary.equals(bottomMost)) ||
                    (taskBarTop && !primary.equals(topMost))) {
                fullBoundsRequired = true;
            }
        }

        if (extendedLeft) {
            //  Left task bar, or a bottom or top task bar while the primary is not the bottom most or
            //  top most monitor respectively.
            if (taskBarLeft ||
                    (taskBarBottom && !primary.equals(bottomMost)) ||
                    (taskBarTop && !primary.equals(topMost))) {
                fullBoundsRequired = true;
            }
        }

        return fullBoundsRequired;
    }

    // Fills the monitor state, bounds flags and extents, then creates one RandRScreenData per
    // screen; getMonitors is called inside the screen loop, so the state must be set first.
    public void init(final XServer server) {
        final Client serverClient = server.getClientManager().getServerClient();

        this.multiWindowMode = !server.getSettings().isSingleWindowMode();
        this.outputNames = new String[10];
        for (int i = 0; i < outputNames.length; i++) {
            outputNames[i] = OUTPUT_NAME + i;
        }

        // Monitors come from the server's OriginatingDefaults instance, while the root rectangle
        // and primary index come from static methods.
        this.serverMonitors = server.getOriginatingDefaults().getMonitors();
        this.rootRectangle = OriginatingDefaults.getRootRectangle();

        this.primaryIndex = OriginatingDefaults.getPrimaryDisplayIndex();
        // Must come before determineExtents, which starts from the extreme rectangles this sets to
        // the primary's bounds.
        initializeBoundsCheckProperties();
        determineExtents();

//  Establish the list of crtcIDs which appear on each screen, as well as the outputID which can map to those crtcid.
        for (final IScreen screen : server.getGlobals().getScreenManager().getScreens()) {
            // Ten CRTC and ten output IDs per screen, one for each output name, whatever the
            // number of monitors.
            final XID[] outputIds = new XID[outputNames.length];
            final XID crtcIdsScreen[] = new XID[outputNames.length];
            final Rectangle monitors[] = getMonitors(screen);
            // One mode per monitor, plus a leading screen-sized mode in multi-window mode.
            final XID modeIds[] = new XID[monitors.length + (multiWindowMode ? 1 : 0)];
            final String modeNames[] = new String[monitors.length + (multiWindowMode ? 1 : 0)];
            int i = 0;

            if (multiWindowMode) {
                modeIds[i] = serverClient.fakeClientID();
                // Example: a 3840x1080 screen gives the mode name 3840x1080.
                modeNames[i++] = screen.getWidth() + "x" + screen.getHeight();
            }
            for (final Rectangle monitor : monitors) {
                modeIds[i] = serverClient.fakeClientID();
                // Each dimension is clamped to the screen: a 1920x1080 monitor on a 1600x900
                // screen gives 1600x900, while on a 3840x1080 screen it gives 1920x1080.
                modeNames[i++] = (screen.getWidth() > monitor.width ? monitor.width : screen.getWidth())
                        + "x" + (screen.getHeight() > monitor.height ? monitor.height : screen.getHeight());
            }
            for (i = 0; i < outputNames.length; i++) {
                // Each ID comes from a fresh fakeClientID call on the server client.
                crtcIdsScreen[i] = serverClient.fakeClientID();
                outputIds[i] = serverClient.fakeClientID();
            }
            // Keyed by myNum, so a second screen with the same number replaces the first.
            screenMap.put(screen.getMyNum(),
                    new RandRScreenData(screen.getMyNum(), screen, crtcIdsScreen, outputIds, outputNames, modeIds, modeNames));
        }
    }

    // Sets the state init would read from the server, then runs the same bounds and extents setup;
    // no screen data is built.
    private void initForTest(final int primaryIndex,
                             final boolean multiWindowMode,
                             final Rectangle rootRectangle,
                             final List<MonitorTraits> serverMonitors) {
        this.multiWindowMode = multiWindowMode;
        this.serverMonitors = serverMonitors;
        this.rootRectangle = rootRectangle;
        this.primaryIndex = primaryIndex;
        initializeBoundsCheckProperties();
        determineExtents();
    }

    public Property findProperty(final int outputID,
                                 final Atom aProp) {

        final RandRPropertyList propertyList = outputPropertyMap.get(outputID);

        // Returns null when nothing has been stored for this output yet.
        return  (propertyList == null) ?
                null :
                propertyList.find(aProp);

    }

    public void changeProperty(final int outputID,
                              final Atom aProp,
                              final Atom aType,
                              final DataFormat format,
                              final PropertyMode mode,
                              final Serializable data) {

        //  Find our property list
        RandRPropertyList propertyList = outputPropertyMap.get(outputID);
        // The list for an output is created on its first change and kept afterwards.
        if (propertyList == null) {
            propertyList = new RandRPropertyList();
            outputPropertyMap.put(outputID, propertyList);
        }

        propertyList.changeProperty(
                aProp,
                aType,
                format,
                mode,
                data,
                false);
    }

    public void deleteProperty(final int outputID,
                               final Atom aProp) {
        final RandRPropertyList propertyList = outputPropertyMap.get(outputID);
        // Works on the list that changeProperty created for this output.
        propertyList.deleteProperty(aProp);
    }

    private RandRScreenData searchScreenDataForXID(int xid, final ISearchStrategy strategy) throws ErrorException {
        RandRScreenData result = null;
        // Keeps only the low 24 bits, so 0x1A00005 is matched as 0xA00005; the error also carries
        // the masked value.
        xid &= 0xFFFFFF;
        for (final RandRScreenData data : this.screenMap.values()) {
            for (int i = 0; i < strategy.getXIDs(data).length; i++) {
                if (strategy.getXIDs(data)[i].value() == xid) {
                    result = data;
                    // The break leaves only this screen's ID loop; the scan continues over the
                    // remaining screens.
                    break;
                }
            }
        }
        if (result == null) {
            throw new ErrorException("The given "+strategy.getIDName()+" is not valid",
                        strategy.getIDError(),
                        xid);
        }
        return result;
    }

    // Compares the superclass state, output names by content, monitors, screen data and property
    // lists; the bounds flags and rectangles take no part.
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        final RandRExtension that = (RandRExtension) o;
        return Arrays.equals(this.outputNames, that.outputNames) &&
                this.serverMonitors.equals(that.serverMonitors) &&
                this.screenMap.equals(that.screenMap) &&
                this.outputPropertyMap.equals(that.outputPropertyMap);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal extensions hash alike.
        int result = Objects.hash(super.hashCode(), this.serverMonitors, this.screenMap, this.outputPropertyMap);
        result = 31 * result + Arrays.hashCode(this.outputNames);
        return result;
    }

    // Supplies the ID array to scan, the name used in the error message and the error code for a
    // miss.
    private interface ISearchStrategy {
        XID[] getXIDs(RandRScreenData data);
        String getIDName();
        ErrorCode getIDError();
    }

    // Searches CRTC IDs and reports BadCrtc; one shared instance is used.
    private static class CrtcSearch implements ISearchStrategy {
        private static final ISearchStrategy INSTANCE = new CrtcSearch();

        @Override
        public XID[] getXIDs(final RandRScreenData data) {
            // Reads the screen data's crtcIDs array directly.
            return data.crtcIDs;
        }

        @Override
        public String getIDName() {
            return "CrtcID";
        }

        @Override
        public ErrorCode getIDError() {
            return ErrorCode.BadCrtc;
        }
    }

    // Searches output IDs and reports BadOutput; one shared instance is used.
    private static class OutputSearch implements ISearchStrategy {
        private static final ISearchStrategy INSTANCE = new OutputSearch();

        @Override
        public XID[] getXIDs(final RandRScreenData data) {
            // Reads the screen data's outputIDs array directly.
            return data.outputIDs;
        }

        @Override
        public String getIDName() {
            return "OutputID";
        }

        @Override
        public ErrorCode getIDError() {
            return ErrorCode.BadOutput;
        }
    }
}
