/*
 * Holds the replay tool's user-adjustable settings as an observable bean: window and dialog
 * bounds, splitter positions, playback switches, find and filter choices, table widths, export
 * choices and pane expansion flags. The constructor gives the fields their starting values. load()
 * and save() then hand the whole bean to a PreferencesSupport helper built over the Preferences
 * node supplied at construction. The setters change a field only when the new value differs, then
 * fire one property change carrying the old and new values, so repeating a value produces no
 * event. A null Preferences node is what isAutomatedTest() reports as true.
 */
package com.meldavex.rx.replay.aversion2.model;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bindext.PreferencesSupport;
import com.meldavex.rx.replay.aversion3.model.ExportFolderOption;
import com.meldavex.rx.replay.aversion3.model.ProgressUnit;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xmanager.model.file.FilePreferences;
import com.meldavex.rx.xmanager.model.prefs.HelpPreferences;

import java.awt.Rectangle;
import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.prefs.Preferences;

/**
 * Extends AbstractBean, which supplies the firePropertyChange overloads and the two-argument
 * equals helper that every setter below relies on.
 */
public class ReplayPreferences extends AbstractBean {

    /**
     * prefs may be null: isAutomatedTest() then returns true, and load() and save() still pass
     * that null into PreferencesSupport. mainframe is stored as the given reference, not copied.
     * The other rectangles start as fresh zero-sized objects, but a null mainframe leaves the main
     * frame bounds null until a setter or load() replaces them.
     */
    public ReplayPreferences(final Preferences prefs, final Rectangle mainframe) {
        this.basePrefs = prefs;
        this.mainFrameRectangle = mainframe;

        // Splitter locations start at 0; nothing here treats 0 specially, it is simply the value
        // kept until load() or a setter changes it.
        this.mainFrameSplitterLocation = 0;
        // Each dialog rectangle gets its own new Rectangle(0, 0, 0, 0), so no two fields share one
        // object and changing one in place cannot alter another.
        this.preferencesDialogRectangle = new Rectangle(0, 0, 0, 0);
        this.autoHideTasks = true;
        // Stored as a plain int; this class applies no unit and no range check to it.
        this.autoHideDelay = 10;
        // Host and port travel as one string; nothing in this class splits or validates it, so
        // setPlaybackServer stores whatever text it is given.
        this.playbackServer = "localhost:0";
        this.viaSSH = false;
        this.playbackOptionsDialogRectangle = new Rectangle(0, 0, 0, 0);
        // A stop packet of 0 is the default. setStopPacket stores any int, negatives included,
        // without checking it.
        this.stopPacket = 0;
        this.realTime = true;
        this.autoScroll = true;
        this.stopOnError = false;
        this.showPointerMotion = false;
        this.playbackMaxPacketDelay = 0;

        // This helper object has no setter in this class, so the instance created here is the one
        // getTraceFileChooserPreferences returns.
        this.traceFileChooserPreferences = new FilePreferences();
        this.browseFolder = "";
        // The six packet-table widths start at 40, except the description width, which starts at
        // 100.
        this.packetIndexWidth = 40;
        this.typeWidth = 40;
        this.clientInstanceWidth = 40;
        this.clientIndexWidth = 40;
        this.timestampWidth = 40;
        this.descriptionWidth = 100;

        this.findDialogRectangle = new Rectangle(0, 0, 0, 0);
        this.findText = "";
        this.searchDetails = false;

        this.filterDialogRectangle = new Rectangle(0, 0, 0, 0);
        this.hideHeaderPackets = false;
        this.hidePseudoPackets = false;
        // Both client filters start at 0 and are plain ints with no range rule here.
        this.filterClientIndex = 0;
        this.filterClientInstance = 0;

        this.statsDialogRectangle = new Rectangle(0, 0, 0, 0);
        // Fourteen statistics widths follow: five for requests, then three each for replies,
        // events and errors, each with its own getter, setter and property name.
        this.requestNameWidth = 50;
        this.requestCountWidth = 20;
        this.requestBytesWidth = 20;
        this.requestTimeWidth = 40;
        this.requestAvgTimeWidth = 40;
        this.replyNameWidth = 70;
        this.replyCountWidth = 50;
        this.replyBytesWidth = 50;
        this.eventNameWidth = 70;
        this.eventCountWidth = 50;
        this.eventBytesWidth = 50;
        this.errorNameWidth = 70;
        this.errorCountWidth = 50;
        this.errorBytesWidth = 50;

        this.viewDirectivesRectangle = new Rectangle(0, 0, 0, 0);
        this.viewDirectivesSplitterLocation = 0;
        this.viewSurfacesRectangle = new Rectangle(0, 0, 0, 0);
        this.viewSurfacesSplitterLocation = 0;

        this.settingsDialogRectangle = new Rectangle(0, 0, 0, 0);
        // Starts as the DEFAULT_SETTINGS_PATH text, which is bracketed wording rather than a
        // directory path. setSettingsFolder compares against it like any other string.
        this.settingsFolder = DEFAULT_SETTINGS_PATH;
        this.settingsDiffCommand = "";

        this.exportOption = ExportFolderOption.TRACE_FILE_FOLDER;
        // Computed from system properties when the bean is built. A later change to java.io.tmpdir
        // or user.dir does not move an existing bean's export folder.
        this.exportFolder = getDefaultExportDir();
        this.exportForPlayback = true;

        this.drawablesDialogRectangle = new Rectangle(0,0,0,0);

        this.clientsPaneExpanded = false;
        this.packetsPaneExpanded = true;
        this.detailsPaneExpanded = true;
        this.statisticsPaneExpanded = false;
        this.playbackPaneExpanded = true;

        // Progress is reported by packet index until setProgressUnit or load() changes it.
        this.progressUnit = ProgressUnit.PACKET_INDEX;

        // Created once; the field is final, so this is the only HelpPreferences this bean ever
        // holds.
        this.helpPreferences = new HelpPreferences();
    }

    public final FilePreferences getTraceFileChooserPreferences() {
        return this.traceFileChooserPreferences;
    }

    public final int getAutoHideDelay() {
        return this.autoHideDelay;
    }

    /**
     * Returns the stored Rectangle itself. Changing its x, y, width or height alters this bean's
     * state without any property change event, because only setMainFrameRectangle fires one.
     */
    public final Rectangle getMainFrameRectangle() {
        return this.mainFrameRectangle;
    }

    public final int getMainFrameSplitterLocation() {
        return this.mainFrameSplitterLocation;
    }

    /**
     * Returns the raw host-and-port string exactly as last set.
     */
    public final String getPlaybackServer() {
        return this.playbackServer;
    }
    
    public final ProgressUnit getProgressUnit() {
        return this.progressUnit;
    }

    /**
     * Unlike the neighbouring getters this one is not final, so a subclass may override it.
     */
    public boolean isViaSSH() {
        return viaSSH;
    }

    /**
     * Like every rectangle getter here, this hands out the stored instance, so in-place edits
     * bypass the setter and its event.
     */
    public final Rectangle getPreferencesDialogRectangle() {
        return this.preferencesDialogRectangle;
    }

    /**
     * 0 is the constructor's default.
     */
    public final int getStopPacket() {
        return this.stopPacket;
    }

    public final boolean isAutoHideTasks() {
        return this.autoHideTasks;
    }

    public final boolean isAutoScroll() {
        return this.autoScroll;
    }
    
    public final boolean isRealTime() {
        return this.realTime;
    }
    
    public final boolean isStopOnError() {
        return this.stopOnError;
    }

    public final boolean isShowPointerMotion() {
        return this.showPointerMotion;
    }

    /**
     * Returns the one AtomicBoolean created with the field, so every caller shares the same flag.
     * Callers read and change it through get, set or compareAndSet, whose updates are visible
     * across threads. Changing it fires no property change; there is no setter and no Property
     * constant for it.
     */
    public final AtomicBoolean getCheckTriggers() {
        return this.checkTriggers;
    }

    /**
     * 0 is the default; the value is stored and returned without interpretation.
     */
    public final int getPlaybackMaxPacketDelay() {
        return this.playbackMaxPacketDelay;
    }

    public final Rectangle getPlaybackOptionsDialogRectangle() {
        return this.playbackOptionsDialogRectangle;
    }

    public final Rectangle getFindDialogRectangle() {
        return this.findDialogRectangle;
    }

    /**
     * Defaults to an empty string rather than null.
     */
    public final String getFindText() {
        return this.findText;
    }

    public final boolean isSearchDetails() {
        return this.searchDetails;
    }

    public final Rectangle getFilterDialogRectangle() {
        return this.filterDialogRectangle;
    }

    public final boolean isHideHeaderPackets() {
        return this.hideHeaderPackets;
    }

    public final boolean isHidePseudoPackets() {
        return this.hidePseudoPackets;
    }

    /**
     * Returns the stored client index filter, 0 unless a setter or load() changed it.
     */
    public final int getFilterClientIndex() {
        return this.filterClientIndex;
    }

    public final int getFilterClientInstance() {
        return this.filterClientInstance;
    }

    /**
     * Same shared-instance rule as the other rectangle getters: the caller receives the live
     * object.
     */
    public final Rectangle getStatsDialogRectangle() {
        return this.statsDialogRectangle;
    }

    /**
     * The statistics width getters return stored ints only; nothing derives them from each other.
     */
    public final int getRequestNameWidth() {
        return this.requestNameWidth;
    }

    public final int getRequestCountWidth() {
        return this.requestCountWidth;
    }

    public final int getRequestBytesWidth() {
        return this.requestBytesWidth;
    }

    public final int getRequestTimeWidth() {
        return this.requestTimeWidth;
    }

    public final int getRequestAvgTimeWidth() {
        return this.requestAvgTimeWidth;
    }

    public final int getReplyNameWidth() {
        return this.replyNameWidth;
    }

    public final int getReplyCountWidth() {
        return this.replyCountWidth;
    }

    public final int getReplyBytesWidth() {
        return this.replyBytesWidth;
    }

    public final int getEventNameWidth() {
        return this.eventNameWidth;
    }

    public final int getEventCountWidth() {
        return this.eventCountWidth;
    }

    public final int getEventBytesWidth() {
        return this.eventBytesWidth;
    }

    public final int getErrorNameWidth() {
        return this.errorNameWidth;
    }

    public final int getErrorCountWidth() {
        return this.errorCountWidth;
    }

    public final int getErrorBytesWidth() {
        return this.errorBytesWidth;
    }

    public final Rectangle getViewDirectivesRectangle() {
        return this.viewDirectivesRectangle;
    }

    public final int getViewDirectivesSplitterLocation() {
        return this.viewDirectivesSplitterLocation;
    }

    public final Rectangle getViewSurfacesRectangle() {
        return this.viewSurfacesRectangle;
    }

    public final int getViewSurfacesSplitterLocation() {
        return this.viewSurfacesSplitterLocation;
    }

    public final Rectangle getDrawablesDialogRectangle() {
        return this.drawablesDialogRectangle;
    }

    public final Rectangle getSettingsDialogRectangle() {
        return this.settingsDialogRectangle;
    }

    /**
     * May return the DEFAULT_SETTINGS_PATH text when no folder has been chosen, since that is the
     * constructor's value.
     */
    public final String getSettingsFolder() {
        return this.settingsFolder;
    }

    public final String getSettingsDiffCommand() {
        return this.settingsDiffCommand;
    }

    /**
     * TRACE_FILE_FOLDER is the constructor's default.
     */
    public final ExportFolderOption getExportOption() {
        return this.exportOption;
    }

    /**
     * Holds getDefaultExportDir()'s result until changed, which can be an empty string when
     * neither system property gives a usable path.
     */
    public final String getExportFolder() {
        return this.exportFolder;
    }

    public final boolean isExportForPlayback() {
        return this.exportForPlayback;
    }

    /**
     * The five pane flags start false, true, true, false and true for clients, packets, details,
     * statistics and playback.
     */
    public final boolean isClientsPaneExpanded() {
        return this.clientsPaneExpanded;
    }

    public final boolean isPacketsPaneExpanded() {
        return this.packetsPaneExpanded;
    }

    public final boolean isDetailsPaneExpanded() {
        return this.detailsPaneExpanded;
    }

    public final boolean isStatisticsPaneExpanded() {
        return this.statisticsPaneExpanded;
    }

    public final boolean isPlaybackPaneExpanded() {
        return this.playbackPaneExpanded;
    }

    /**
     * Returns the same object as the public helpPreferences field, so both routes reach one
     * instance.
     */
    public final HelpPreferences getHelpPreferences() { return this.helpPreferences; };

    /**
     * Derived rather than stored: true only when the constructor received a null Preferences node.
     * AUTOMATED_TEST names this getter as a property even though there is no matching field or
     * setter.
     */
    public final boolean isAutomatedTest() {
        return (this.basePrefs == null);
    }

    /**
     * Builds a fresh PreferencesSupport over basePrefs on each call and passes this bean to
     * readAllProperties. Constructor defaults stay in the fields until this runs, so stored values
     * appear only after load() is called.
     */
    public final void load() {
        PreferencesSupport ps = new PreferencesSupport(this.basePrefs);
        ps.readAllProperties(this);
    }

    /**
     * Mirror of load(): a new helper over the same node, with writeAllProperties given the whole
     * bean. No helper state carries over between calls.
     */
    public final void save() {
        PreferencesSupport ps = new PreferencesSupport(this.basePrefs);
        ps.writeAllProperties(this);
    }

    /**
     * The old value is copied to temp before the field is overwritten, so the event carries both.
     * Example: with delay 10, calling with 15 fires (10, 15); calling with 15 again fires nothing.
     * Zero or negative values are stored as given.
     */
    public final void setAutoHideDelay(final int autoHideDelay) {
        if ( this.autoHideDelay != autoHideDelay ) {
            int temp = this.autoHideDelay;
            this.autoHideDelay = autoHideDelay;
            firePropertyChange(ReplayPreferences.AUTO_HIDE_DELAY, temp, this.autoHideDelay);
        }
    }

    /**
     * Boolean setters compare with !=, so only a real flip from true to false, or back, fires an
     * event.
     */
    public final void setAutoHideTasks(final boolean autoHideTasks) {
        if ( this.autoHideTasks != autoHideTasks ) {
            boolean temp = this.autoHideTasks;
            this.autoHideTasks = autoHideTasks;
            firePropertyChange(ReplayPreferences.AUTO_HIDE_TASKS, temp, this.autoHideTasks);
        }
    }

    /**
     * Fires under the AUTO_SCROLL Property constant, whose name is autoScroll.
     */
    public final void setAutoScroll(final boolean autoScroll) {
        if ( this.autoScroll != autoScroll ) {
            boolean temp = this.autoScroll;
            this.autoScroll = autoScroll;
            firePropertyChange(ReplayPreferences.AUTO_SCROLL, temp, this.autoScroll);
        }
    }

    /**
     * Each pane flag fires under its own Property constant, such as CLIENTS_PANE_EXPANDED here, so
     * a listener can follow one pane without filtering the others.
     */
    public final void setClientsPaneExpanded(boolean clientsPaneExpanded) {
        if ( this.clientsPaneExpanded != clientsPaneExpanded ) {
            boolean temp = this.clientsPaneExpanded;
            this.clientsPaneExpanded = clientsPaneExpanded;
            firePropertyChange(ReplayPreferences.CLIENTS_PANE_EXPANDED, temp, this.clientsPaneExpanded);
        }
    }

    /**
     * Starts true, so the first call with false fires (true, false).
     */
    public final void setPacketsPaneExpanded(boolean packetsPaneExpanded) {
        if ( this.packetsPaneExpanded != packetsPaneExpanded ) {
            boolean temp = this.packetsPaneExpanded;
            this.packetsPaneExpanded = packetsPaneExpanded;
            firePropertyChange(ReplayPreferences.PACKETS_PANE_EXPANDED, temp, this.packetsPaneExpanded);
        }
    }

    public final void setDetailsPaneExpanded(boolean detailsPaneExpanded) {
        if ( this.detailsPaneExpanded != detailsPaneExpanded ) {
            boolean temp = this.detailsPaneExpanded;
            this.detailsPaneExpanded = detailsPaneExpanded;
            firePropertyChange(ReplayPreferences.DETAILS_PANE_EXPANDED, temp, this.detailsPaneExpanded);
        }
    }

    /**
     * Starts false, so the first call with true fires (false, true), and a second call with true
     * fires nothing.
     */
    public final void setStatisticsPaneExpanded(boolean statisticsPaneExpanded) {
        if ( this.statisticsPaneExpanded != statisticsPaneExpanded ) {
            boolean temp = this.statisticsPaneExpanded;
            this.statisticsPaneExpanded = statisticsPaneExpanded;
            firePropertyChange(ReplayPreferences.STATISTICS_PANE_EXPANDED, temp, this.statisticsPaneExpanded);
        }
    }

    public final void setPlaybackPaneExpanded(boolean playbackPaneExpanded) {
        if ( this.playbackPaneExpanded != playbackPaneExpanded ) {
            boolean temp = this.playbackPaneExpanded;
            this.playbackPaneExpanded = playbackPaneExpanded;
            firePropertyChange(ReplayPreferences.PLAYBACK_PANE_EXPANDED, temp, this.playbackPaneExpanded);
        }
    }

    /**
     * Objects are compared through the inherited equals helper instead of !=, which for objects
     * would compare only references. The argument is stored as given, so the caller and this bean
     * then share that Rectangle.
     */
    public final void setMainFrameRectangle(final Rectangle mainFrameRectangle) {
        if ( !equals(this.mainFrameRectangle, mainFrameRectangle) ) {
            Rectangle temp = this.mainFrameRectangle;
            this.mainFrameRectangle = mainFrameRectangle;
            firePropertyChange(ReplayPreferences.MAINFRAME_RECTANGLE, temp, this.mainFrameRectangle);
        }
    }

    /**
     * Passes a plain string name to firePropertyChange, where neighbouring setters pass Property
     * constants. Listeners must key on mainFrameSplitterLocation to receive it.
     */
    public final void setMainFrameSplitterLocation(int mainFrameSplitterLocation) {
        if ( this.mainFrameSplitterLocation != mainFrameSplitterLocation ) {
            int temp = this.mainFrameSplitterLocation;
            this.mainFrameSplitterLocation = mainFrameSplitterLocation;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_MAINFRAME_SPLITTER_LOCATION, temp, this.mainFrameSplitterLocation);
        }
    }

    /**
     * Strings also go through the equals helper, so the comparison does not rely on object
     * identity. Assigning the current server again fires nothing.
     */
    public final void setPlaybackServer(final String playbackServer) {
        if ( !equals(this.playbackServer, playbackServer)) {
            String temp = this.playbackServer;
            this.playbackServer = playbackServer;
            firePropertyChange(ReplayPreferences.PLAYBACK_SERVER, temp, this.playbackServer);
        }
    }
    
    /**
     * Enum constants are single instances, so != tells two constants apart. Moving away from
     * PACKET_INDEX fires exactly one event with the old and new constants.
     */
    public final void setProgressUnit(final ProgressUnit progressUnit) {
        if ( this.progressUnit != progressUnit ) {
            ProgressUnit temp = this.progressUnit;
            this.progressUnit = progressUnit;
            firePropertyChange(ReplayPreferences.PROGRESS_UNIT, temp, this.progressUnit);
        }
    }

    /**
     * The event name comes from PROPERTYNAME_PLAYBACK_VIA_SSH and is viaSSH, matching the field
     * name rather than the constant's wording.
     */
    public final void setViaSSH(final boolean viaSSH) {
        if ( this.viaSSH != viaSSH ) {
            boolean temp = this.viaSSH;
            this.viaSSH = viaSSH;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_PLAYBACK_VIA_SSH, temp, this.viaSSH);
        }
    }

    /**
     * The stored rectangle becomes the caller's object, so later edits by the caller change this
     * bean's state silently.
     */
    public final void setPreferencesDialogRectangle(final Rectangle preferencesDialogRectangle) {
        if (!equals(this.preferencesDialogRectangle, preferencesDialogRectangle)) {
            Rectangle temp = this.preferencesDialogRectangle;
            this.preferencesDialogRectangle = preferencesDialogRectangle;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_PREFERENCES_DIALOG_RECTANGLE, temp, this.preferencesDialogRectangle);
        }
    }

    /**
     * realTime starts true, so the first meaningful call is with false.
     */
    public final void setRealTime(boolean realTime) {
        if (this.realTime != realTime) {
            boolean temp = this.realTime;
            this.realTime = realTime;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_REAL_TIME, temp, this.realTime);
        }
    }

    /**
     * Starts false; an event fires only when the flag actually changes.
     */
    public final void setStopOnError(boolean stopOnError) {
        if (this.stopOnError != stopOnError) {
            boolean temp = this.stopOnError;
            this.stopOnError = stopOnError;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_STOP_ON_ERROR, temp, this.stopOnError);
        }
    }

    public final void setShowPointerMotion(boolean showPointerMotion) {
        if (this.showPointerMotion != showPointerMotion) {
            boolean temp = this.showPointerMotion;
            this.showPointerMotion = showPointerMotion;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_SHOW_POINTER_MOTION, temp, this.showPointerMotion);
        }
    }

    /**
     * Any int is stored, including 0, which is also the default; no check against a packet count
     * happens here.
     */
    public final void setStopPacket(int stopPacket) {
        if (this.stopPacket != stopPacket) {
            int temp = this.stopPacket;
            this.stopPacket = stopPacket;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_STOP_PACKET, temp, this.stopPacket);
        }
    }

    /**
     * Same pattern as the other rectangle setters: compare with the equals helper, keep the old
     * rectangle in temp, store, fire.
     */
    public final void setPlaybackOptionsDialogRectangle(final Rectangle playbackOptionsDialogRectangle) {
        if (!equals(this.playbackOptionsDialogRectangle, playbackOptionsDialogRectangle)) {
            Rectangle temp = this.playbackOptionsDialogRectangle;
            this.playbackOptionsDialogRectangle = playbackOptionsDialogRectangle;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_PLAYBACK_OPTIONS_DIALOG_RECTANGLE, temp, this.playbackOptionsDialogRectangle);
        }
    }

    /**
     * Fires under the PLAYBACK_MAX_PACKET_DELAY Property constant rather than a plain string name.
     */
    public final void setPlaybackMaxPacketDelay(final int playbackMaxPacketDelay) {
        if( this.playbackMaxPacketDelay != playbackMaxPacketDelay ) {
            int temp = this.playbackMaxPacketDelay;
            this.playbackMaxPacketDelay = playbackMaxPacketDelay;
            firePropertyChange(ReplayPreferences.PLAYBACK_MAX_PACKET_DELAY, temp, this.playbackMaxPacketDelay);
        }
    }

    public final void setFindDialogRectangle(final Rectangle findDialogRectangle) {
        if (!equals(this.findDialogRectangle, findDialogRectangle)) {
            Rectangle temp = this.findDialogRectangle;
            this.findDialogRectangle = findDialogRectangle;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_FIND_DIALOG_RECTANGLE, temp, this.findDialogRectangle);
        }
    }

    /**
     * findText starts as an empty string. An event fires only when the new text differs by the
     * equals helper.
     */
    public final void setFindText(final String findText) {
        if (!equals(this.findText, findText)) {
            String temp = this.findText;
            this.findText = findText;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_FIND_TEXT, temp, this.findText);
        }
    }

    public final void setSearchDetails(boolean searchDetails) {
        if (this.searchDetails != searchDetails) {
            boolean temp = this.searchDetails;
            this.searchDetails = searchDetails;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_SEARCH_DETAILS, temp, this.searchDetails);
        }
    }

    /**
     * Same pattern as the other dialog rectangles; this one fires under
     * PROPERTYNAME_FILTER_DIALOG_RECTANGLE.
     */
    public final void setFilterDialogRectangle(final Rectangle filterDialogRectangle) {
        if (!equals(this.filterDialogRectangle, filterDialogRectangle)) {
            Rectangle temp = this.filterDialogRectangle;
            this.filterDialogRectangle = filterDialogRectangle;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_FILTER_DIALOG_RECTANGLE, temp, this.filterDialogRectangle);
        }
    }

    /**
     * The two hide flags are independent; setting one never touches the other.
     */
    public final void setHideHeaderPackets(boolean hideHeaderPackets) {
        if (this.hideHeaderPackets != hideHeaderPackets) {
            boolean temp = this.hideHeaderPackets;
            this.hideHeaderPackets = hideHeaderPackets;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_HIDE_HEADER_PACKETS, temp, this.hideHeaderPackets);
        }
    }

    public final void setHidePseudoPackets(boolean hidePseudoPackets) {
        if (this.hidePseudoPackets != hidePseudoPackets) {
            boolean temp = this.hidePseudoPackets;
            this.hidePseudoPackets = hidePseudoPackets;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_HIDE_PSEUDO_PACKETS, temp, this.hidePseudoPackets);
        }
    }

    /**
     * No range check: negative indices are stored and reported like any other int.
     */
    public final void setFilterClientIndex(int filterClientIndex) {
        if (this.filterClientIndex != filterClientIndex) {
            int temp = this.filterClientIndex;
            this.filterClientIndex = filterClientIndex;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_FILTER_CLIENT_INDEX, temp, this.filterClientIndex);
        }
    }

    public final void setFilterClientInstance(int filterClientInstance) {
        if (this.filterClientInstance != filterClientInstance) {
            int temp = this.filterClientInstance;
            this.filterClientInstance = filterClientInstance;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_FILTER_CLIENT_INSTANCE, temp, this.filterClientInstance);
        }
    }

    /**
     * Plain field read; browseFolder starts as an empty string.
     */
    public final String getBrowseFolder() {
        return browseFolder;
    }

    /**
     * Fires under the BROWSE_FOLDER Property constant, whose name is browseFolder.
     */
    public final void setBrowseFolder(String browseFolder) {
        if ( !equals(this.browseFolder, browseFolder)) {
            String temp = this.browseFolder;
            this.browseFolder = browseFolder;
            firePropertyChange(ReplayPreferences.BROWSE_FOLDER, temp, this.browseFolder);
        }
    }

    public final int getPacketIndexWidth() {
        return packetIndexWidth;
    }

    /**
     * The packet-table width setters all fire through Property constants, whose name strings match
     * the field names.
     */
    public final void setPacketIndexWidth(int packetIndexWidth) {
        if (this.packetIndexWidth != packetIndexWidth) {
            int temp = this.packetIndexWidth;
            this.packetIndexWidth = packetIndexWidth;
            firePropertyChange(ReplayPreferences.PACKET_INDEX_WIDTH, temp, this.packetIndexWidth);
        }
    }

    public final int getTypeWidth() {
        return typeWidth;
    }

    /**
     * The constant is named PACKET_TYPE_WIDTH but its property name is typeWidth, so a listener
     * must use the constant or that exact string.
     */
    public final void setTypeWidth(int typeWidth) {
        if (this.typeWidth != typeWidth) {
            int temp = this.typeWidth;
            this.typeWidth = typeWidth;
            firePropertyChange(ReplayPreferences.PACKET_TYPE_WIDTH, temp, this.typeWidth);
        }
    }

    public final int getClientInstanceWidth() {
        return clientInstanceWidth;
    }

    /**
     * Fires under PACKET_CLIENT_INSTANCE_WIDTH, whose property name is clientInstanceWidth.
     */
    public final void setClientInstanceWidth(int clientInstanceWidth) {
        if (this.clientInstanceWidth != clientInstanceWidth) {
            int temp = this.clientInstanceWidth;
            this.clientInstanceWidth = clientInstanceWidth;
            firePropertyChange(ReplayPreferences.PACKET_CLIENT_INSTANCE_WIDTH, temp, this.clientInstanceWidth);
        }
    }

    public final int getClientIndexWidth() {
        return clientIndexWidth;
    }

    public final void setClientIndexWidth(int clientIndexWidth) {
        if (this.clientIndexWidth != clientIndexWidth) {
            int temp = this.clientIndexWidth;
            this.clientIndexWidth = clientIndexWidth;
            firePropertyChange(ReplayPreferences.PACKET_CLIENT_INDEX_WIDTH, temp, this.clientIndexWidth);
        }
    }

    public final int getTimestampWidth() {
        return timestampWidth;
    }

    public final void setTimestampWidth(int timestampWidth) {
        if (this.timestampWidth != timestampWidth) {
            int temp = this.timestampWidth;
            this.timestampWidth = timestampWidth;
            firePropertyChange(ReplayPreferences.PACKET_TIMESTAMP_WIDTH, temp, this.timestampWidth);
        }
    }

    public final int getDescriptionWidth() {
        return descriptionWidth;
    }

    /**
     * descriptionWidth starts at 100, so a call with 100 fires nothing and a call with 120 fires
     * (100, 120).
     */
    public final void setDescriptionWidth(int descriptionWidth) {
        if (this.descriptionWidth != descriptionWidth) {
            int temp = this.descriptionWidth;
            this.descriptionWidth = descriptionWidth;
            firePropertyChange(ReplayPreferences.PACKET_DESCRIPTION_WIDTH, temp, this.descriptionWidth);
        }
    }

    /**
     * Fires under the string PROPERTYNAME_STATS_DIALOG_RECTANGLE, like the statistics width
     * setters that follow.
     */
    public final void setStatsDialogRectangle(final Rectangle statsDialogRectangle) {
        if (!equals(this.statsDialogRectangle, statsDialogRectangle)) {
            Rectangle temp = this.statsDialogRectangle;
            this.statsDialogRectangle = statsDialogRectangle;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_STATS_DIALOG_RECTANGLE, temp, this.statsDialogRectangle);
        }
    }

    /**
     * The fourteen statistics width setters use PROPERTYNAME_ strings, not Property constants, and
     * follow the same change-only-on-difference rule.
     */
    public final void setRequestNameWidth(int requestNameWidth) {
        if (this.requestNameWidth != requestNameWidth) {
            int temp = this.requestNameWidth;
            this.requestNameWidth = requestNameWidth;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_REQUEST_NAME_WIDTH, temp, this.requestNameWidth);
        }
    }

    public final void setRequestCountWidth(int requestCountWidth) {
        if (this.requestCountWidth != requestCountWidth) {
            int temp = this.requestCountWidth;
            this.requestCountWidth = requestCountWidth;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_REQUEST_COUNT_WIDTH, temp, this.requestCountWidth);
        }
    }

    public final void setRequestBytesWidth(int requestBytesWidth) {
        if (this.requestBytesWidth != requestBytesWidth) {
            int temp = this.requestBytesWidth;
            this.requestBytesWidth = requestBytesWidth;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_REQUEST_BYTES_WIDTH, temp, this.requestBytesWidth);
        }
    }

    public final void setRequestTimeWidth(int requestTimeWidth) {
        if (this.requestTimeWidth != requestTimeWidth) {
            int temp = this.requestTimeWidth;
            this.requestTimeWidth = requestTimeWidth;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_REQUEST_TIME_WIDTH, temp, this.requestTimeWidth);
        }
    }

    /**
     * The constant is PROPERTYNAME_REQUEST_AVGTIME_WIDTH, but the string it holds is
     * requestAvgTimeWidth, the field's own name.
     */
    public final void setRequestAvgTimeWidth(int requestAvgTimeWidth) {
        if (this.requestAvgTimeWidth != requestAvgTimeWidth) {
            int temp = this.requestAvgTimeWidth;
            this.requestAvgTimeWidth = requestAvgTimeWidth;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_REQUEST_AVGTIME_WIDTH, temp, this.requestAvgTimeWidth);
        }
    }

    public final void setReplyNameWidth(int replyNameWidth) {
        if (this.replyNameWidth != replyNameWidth) {
            int temp = this.replyNameWidth;
            this.replyNameWidth = replyNameWidth;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_REPLY_NAME_WIDTH, temp, this.replyNameWidth);
        }
    }

    public final void setReplyCountWidth(int replyCountWidth) {
        if (this.replyCountWidth != replyCountWidth) {
            int temp = this.replyCountWidth;
            this.replyCountWidth = replyCountWidth;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_REPLY_COUNT_WIDTH, temp, this.replyCountWidth);
        }
    }

    public final void setReplyBytesWidth(int replyBytesWidth) {
        if (this.replyBytesWidth != replyBytesWidth) {
            int temp = this.replyBytesWidth;
            this.replyBytesWidth = replyBytesWidth;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_REPLY_BYTES_WIDTH, temp, this.replyBytesWidth);
        }
    }

    public final void setEventNameWidth(int eventNameWidth) {
        if (this.eventNameWidth != eventNameWidth) {
            int temp = this.eventNameWidth;
            this.eventNameWidth = eventNameWidth;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_EVENT_NAME_WIDTH, temp, this.eventNameWidth);
        }
    }

    public final void setEventCountWidth(int eventCountWidth) {
        if (this.eventCountWidth != eventCountWidth) {
            int temp = this.eventCountWidth;
            this.eventCountWidth = eventCountWidth;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_EVENT_COUNT_WIDTH, temp, this.eventCountWidth);
        }
    }

    public final void setEventBytesWidth(int eventBytesWidth) {
        if (this.eventBytesWidth != eventBytesWidth) {
            int temp = this.eventBytesWidth;
            this.eventBytesWidth = eventBytesWidth;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_EVENT_BYTES_WIDTH, temp, this.eventBytesWidth);
        }
    }

    public final void setErrorNameWidth(int errorNameWidth) {
        if (this.errorNameWidth != errorNameWidth) {
            int temp = this.errorNameWidth;
            this.errorNameWidth = errorNameWidth;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_ERROR_NAME_WIDTH, temp, this.errorNameWidth);
        }
    }

    public final void setErrorCountWidth(int errorCountWidth) {
        if (this.errorCountWidth != errorCountWidth) {
            int temp = this.errorCountWidth;
            this.errorCountWidth = errorCountWidth;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_ERROR_COUNT_WIDTH, temp, this.errorCountWidth);
        }
    }

    public final void setErrorBytesWidth(int errorBytesWidth) {
        if (this.errorBytesWidth != errorBytesWidth) {
            int temp = this.errorBytesWidth;
            this.errorBytesWidth = errorBytesWidth;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_ERROR_BYTES_WIDTH, temp, this.errorBytesWidth);
        }
    }

    /**
     * Fires under the VIEW_DIRECTIVES_RECTANGLE Property constant. The
     * PROPERTYNAME_VIEW_DIRECTIVES_RECTANGLE string holds the same name.
     */
    public final void setViewDirectivesRectangle(final Rectangle viewDirectivesRectangle) {
        if (!equals(this.viewDirectivesRectangle, viewDirectivesRectangle)) {
            Rectangle temp = this.viewDirectivesRectangle;
            this.viewDirectivesRectangle = viewDirectivesRectangle;
            firePropertyChange(ReplayPreferences.VIEW_DIRECTIVES_RECTANGLE, temp, this.viewDirectivesRectangle);
        }
    }

    /**
     * Starts at 0 like the other splitter locations; any int is accepted.
     */
    public final void setViewDirectivesSplitterLocation(int viewDirectivesSplitterLocation) {
        if (this.viewDirectivesSplitterLocation != viewDirectivesSplitterLocation) {
            int temp = this.viewDirectivesSplitterLocation;
            this.viewDirectivesSplitterLocation = viewDirectivesSplitterLocation;
            firePropertyChange(ReplayPreferences.VIEW_DIRECTIVES_SPLITTER_LOCATION, temp, this.viewDirectivesSplitterLocation);
        }
    }

    public final void setViewSurfacesRectangle(final Rectangle viewSurfacesRectangle) {
        if (!equals(this.viewSurfacesRectangle, viewSurfacesRectangle)) {
            Rectangle temp = this.viewSurfacesRectangle;
            this.viewSurfacesRectangle = viewSurfacesRectangle;
            firePropertyChange(ReplayPreferences.VIEW_SURFACES_RECTANGLE, temp, this.viewSurfacesRectangle);
        }
    }

    public final void setViewSurfacesSplitterLocation(int viewSurfacesSplitterLocation) {
        if (this.viewSurfacesSplitterLocation != viewSurfacesSplitterLocation) {
            int temp = this.viewSurfacesSplitterLocation;
            this.viewSurfacesSplitterLocation = viewSurfacesSplitterLocation;
            firePropertyChange(ReplayPreferences.VIEW_SURFACES_SPLITTER_LOCATION, temp, this.viewSurfacesSplitterLocation);
        }
    }

    /**
     * Fires under a PROPERTYNAME_ string. The drawables rectangle has no Property constant in this
     * class.
     */
    public final void setDrawablesDialogRectangle(final Rectangle drawablesDialogRectangle) {
        if (!equals(this.drawablesDialogRectangle, drawablesDialogRectangle)) {
            Rectangle temp = this.drawablesDialogRectangle;
            this.drawablesDialogRectangle = drawablesDialogRectangle;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_DRAWABLES_DIALOG_RECTANGLE, temp, this.drawablesDialogRectangle);
        }
    }

    public final void setSettingsDialogRectangle(final Rectangle settingsDialogRectangle) {
        if (!equals(this.settingsDialogRectangle, settingsDialogRectangle)) {
            Rectangle temp = this.settingsDialogRectangle;
            this.settingsDialogRectangle = settingsDialogRectangle;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_SETTINGS_DIALOG_RECTANGLE, temp, this.settingsDialogRectangle);
        }
    }

    /**
     * Passing DEFAULT_SETTINGS_PATH back in, while the folder already holds it, fires nothing,
     * because the equals helper sees equal strings.
     */
    public final void setSettingsFolder(final String settingsFolder) {
        if (!equals(this.settingsFolder, settingsFolder)) {
            String temp = this.settingsFolder;
            this.settingsFolder = settingsFolder;
            firePropertyChange(ReplayPreferences.PROPERTYNAME_SETTINGS_FOLDER, temp, this.settingsFolder);
        }
    }

    /**
     * Starts as an empty string; fires under the SETTINGS_DIFF_COMMAND Property constant.
     */
    public final void setSettingsDiffCommand(final String settingsDiffCommand) {
        if (!equals(this.settingsDiffCommand, settingsDiffCommand)) {
            String temp = this.settingsDiffCommand;
            this.settingsDiffCommand = settingsDiffCommand;
            firePropertyChange(ReplayPreferences.SETTINGS_DIFF_COMMAND, temp, this.settingsDiffCommand);
        }
    }

    /**
     * Enum comparison by identity, as in setProgressUnit.
     */
    public final void setExportOption(final ExportFolderOption exportOption) {
        if ( this.exportOption != exportOption ) {
            ExportFolderOption temp = this.exportOption;
            this.exportOption = exportOption;
            firePropertyChange(ReplayPreferences.EXPORT_OPTION, temp, this.exportOption);
        }
    }

    /**
     * The default comes from getDefaultExportDir(), so the first change event carries that
     * computed path as its old value.
     */
    public final void setExportFolder(final String exportFolder) {
        if ( !equals(this.exportFolder, exportFolder) ) {
            String temp = this.exportFolder;
            this.exportFolder = exportFolder;
            firePropertyChange(ReplayPreferences.EXPORT_FOLDER, temp, this.exportFolder);
        }
    }

    /**
     * Starts true; fires under EXPORT_FOR_PLAYBACK.
     */
    public final void setExportForPlayback(final boolean exportForPlayback) {
        if ( this.exportForPlayback != exportForPlayback ) {
            boolean temp = this.exportForPlayback;
            this.exportForPlayback = exportForPlayback;
            firePropertyChange(ReplayPreferences.EXPORT_FOR_PLAYBACK, temp, this.exportForPlayback);
        }
    }

    /**
     * The node load() and save() hand to PreferencesSupport. It is final and may be null, and
     * isAutomatedTest() checks only whether it is null.
     */
    private final Preferences basePrefs;

    /**
     * Not final: setMainFrameRectangle replaces it, and in-place edits through the getter also
     * change it.
     */
    private Rectangle mainFrameRectangle;
    private int mainFrameSplitterLocation;
    private Rectangle preferencesDialogRectangle;
    private boolean autoHideTasks;
    private int autoHideDelay;
    private String playbackServer;
    private boolean viaSSH;
    private Rectangle playbackOptionsDialogRectangle;
    private int stopPacket;
    private boolean realTime;
    private boolean autoScroll;
    private boolean stopOnError;
    private boolean showPointerMotion;
    /**
     * Created here and never reassigned, so every caller of getCheckTriggers shares one flag that
     * starts false.
     */
    private final AtomicBoolean checkTriggers = new AtomicBoolean(false);
    private int playbackMaxPacketDelay;

    /**
     * No setter in this class, so this reference stays the instance built in the constructor.
     */
    private FilePreferences traceFileChooserPreferences;
    private String browseFolder;

    private int packetIndexWidth;
    private int typeWidth;
    private int clientInstanceWidth;
    private int clientIndexWidth;
    private int timestampWidth;
    private int descriptionWidth;

    private Rectangle findDialogRectangle;
    private String findText;
    private boolean searchDetails;

    private Rectangle filterDialogRectangle;
    private boolean hideHeaderPackets;
    private boolean hidePseudoPackets;
    private int filterClientIndex;
    private int filterClientInstance;

    private Rectangle statsDialogRectangle;
    private int requestNameWidth;
    private int requestCountWidth;
    private int requestBytesWidth;
    private int requestTimeWidth;
    private int requestAvgTimeWidth;
    private int replyNameWidth;
    private int replyCountWidth;
    private int replyBytesWidth;
    private int eventNameWidth;
    private int eventCountWidth;
    private int eventBytesWidth;
    private int errorNameWidth;
    private int errorCountWidth;
    private int errorBytesWidth;

    private Rectangle viewDirectivesRectangle;
    private int viewDirectivesSplitterLocation;
    private Rectangle viewSurfacesRectangle;
    private int viewSurfacesSplitterLocation;

    private Rectangle settingsDialogRectangle;
    private String settingsFolder;
    private String settingsDiffCommand;

    /**
     * Holds an enum constant; TRACE_FILE_FOLDER is the starting value.
     */
    private ExportFolderOption exportOption;
    private String exportFolder;
    private boolean exportForPlayback;

    private Rectangle drawablesDialogRectangle;

    private boolean clientsPaneExpanded;
    private boolean packetsPaneExpanded;
    private boolean detailsPaneExpanded;
    private boolean statisticsPaneExpanded;
    private boolean playbackPaneExpanded;
    
    private ProgressUnit progressUnit;

    /**
     * Public and final: code can read it directly or through getHelpPreferences and reaches the
     * same object either way. HELP_PREFERENCES names it as a property.
     */
    public final HelpPreferences helpPreferences;

    /**
     * Chooses a starting export folder from JVM system properties and always returns a string,
     * never null.
     */
    static public String getDefaultExportDir() {
        // java.io.tmpdir is tried first. Only a missing property (null) falls back to user.dir, so
        // an empty tmpdir skips the fallback and ends as an empty result.
        String res = System.getProperty("java.io.tmpdir");
        if (  res == null ) {
            res = System.getProperty("user.dir");
        }
        // Both null and empty collapse to an empty string, so callers need no null check.
        if ( res == null || res.isEmpty() ){
            res = "";
        } else {
            // File.getAbsolutePath resolves a relative value against the working directory.
            // Example: tmpdir "tmp" with working directory /work gives /work/tmp, while an already
            // absolute value keeps the same path.
            res = (new File(res)).getAbsolutePath();
        }
        return res;
    }

    /**
     * Each constant pairs this class, a value type and a property name; the names match the fields
     * or getters they describe, such as mainFrameRectangle.
     */
    static public final Property<ReplayPreferences, Rectangle> MAINFRAME_RECTANGLE = Property.get(ReplayPreferences.class, Rectangle.class, "mainFrameRectangle");
    static public final Property<ReplayPreferences, String> BROWSE_FOLDER = Property.get(ReplayPreferences.class, String.class, "browseFolder");
    /**
     * Names traceFileChooserPreferences, which has a getter but no setter in this class.
     */
    static public final Property<ReplayPreferences, FilePreferences> TRACE_FILE_CHOOSER_PREFERENCES = Property.get(ReplayPreferences.class, FilePreferences.class, "traceFileChooserPreferences");
    static public final Property<ReplayPreferences, Integer> PACKET_INDEX_WIDTH = Property.get(ReplayPreferences.class, Integer.class, "packetIndexWidth");
    /**
     * The constant is named PACKET_TYPE_WIDTH but points at typeWidth; the other packet width
     * constants follow their field names.
     */
    static public final Property<ReplayPreferences, Integer> PACKET_TYPE_WIDTH = Property.get(ReplayPreferences.class, Integer.class, "typeWidth");
    static public final Property<ReplayPreferences, Integer> PACKET_CLIENT_INDEX_WIDTH = Property.get(ReplayPreferences.class, Integer.class, "clientIndexWidth");
    static public final Property<ReplayPreferences, Integer> PACKET_CLIENT_INSTANCE_WIDTH = Property.get(ReplayPreferences.class, Integer.class, "clientInstanceWidth");
    static public final Property<ReplayPreferences, Integer> PACKET_TIMESTAMP_WIDTH = Property.get(ReplayPreferences.class, Integer.class, "timestampWidth");
    static public final Property<ReplayPreferences, Integer> PACKET_DESCRIPTION_WIDTH = Property.get(ReplayPreferences.class, Integer.class, "descriptionWidth");
    static public final Property<ReplayPreferences, Boolean> CLIENTS_PANE_EXPANDED = Property.get(ReplayPreferences.class, Boolean.class, "clientsPaneExpanded");
    static public final Property<ReplayPreferences, Boolean> PACKETS_PANE_EXPANDED = Property.get(ReplayPreferences.class, Boolean.class, "packetsPaneExpanded");
    static public final Property<ReplayPreferences, Boolean> DETAILS_PANE_EXPANDED = Property.get(ReplayPreferences.class, Boolean.class, "detailsPaneExpanded");
    static public final Property<ReplayPreferences, Boolean> STATISTICS_PANE_EXPANDED = Property.get(ReplayPreferences.class, Boolean.class, "statisticsPaneExpanded");
    static public final Property<ReplayPreferences, Boolean> PLAYBACK_PANE_EXPANDED = Property.get(ReplayPreferences.class, Boolean.class, "playbackPaneExpanded");
    static public final Property<ReplayPreferences, Boolean> AUTO_HIDE_TASKS = Property.get(ReplayPreferences.class, Boolean.class, "autoHideTasks");
    static public final Property<ReplayPreferences, Integer> AUTO_HIDE_DELAY = Property.get(ReplayPreferences.class, Integer.class, "autoHideDelay");
    static public final Property<ReplayPreferences, Boolean> AUTO_SCROLL = Property.get(ReplayPreferences.class, Boolean.class, "autoScroll");
    /**
     * Typed to ProgressUnit, so the enum constant travels unchanged in events fired through it.
     */
    static public final Property<ReplayPreferences, ProgressUnit> PROGRESS_UNIT = Property.get(ReplayPreferences.class, ProgressUnit.class, "progressUnit");
    static public final Property<ReplayPreferences, ExportFolderOption> EXPORT_OPTION = Property.get(ReplayPreferences.class, ExportFolderOption.class, "exportOption");
    static public final Property<ReplayPreferences, String> EXPORT_FOLDER = Property.get(ReplayPreferences.class, String.class, "exportFolder");
    static public final Property<ReplayPreferences, Boolean> EXPORT_FOR_PLAYBACK = Property.get(ReplayPreferences.class, Boolean.class, "exportForPlayback");
    static public final Property<ReplayPreferences, String> SETTINGS_DIFF_COMMAND = Property.get(ReplayPreferences.class, String.class, "settingsDiffCommand");
    static public final Property<ReplayPreferences, String> PLAYBACK_SERVER = Property.get(ReplayPreferences.class, String.class, "playbackServer");
    static public final Property<ReplayPreferences, Integer> PLAYBACK_MAX_PACKET_DELAY = Property.get(ReplayPreferences.class, Integer.class, "playbackMaxPacketDelay");
    /**
     * The flags match what exists: a getter, isAutomatedTest, but no automatedTest field and no
     * setter, so only the getter check is switched on.
     */
    @SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = false)
    static public final Property<ReplayPreferences, Boolean> AUTOMATED_TEST = Property.get(ReplayPreferences.class, Boolean.class, "automatedTest");
    static public final Property<ReplayPreferences, Rectangle> VIEW_DIRECTIVES_RECTANGLE  = Property.get(ReplayPreferences.class, Rectangle.class, "viewDirectivesRectangle");
    static public final Property<ReplayPreferences, Integer> VIEW_DIRECTIVES_SPLITTER_LOCATION = Property.get(ReplayPreferences.class, Integer.class, "viewDirectivesSplitterLocation");
    static public final Property<ReplayPreferences, Rectangle> VIEW_SURFACES_RECTANGLE  = Property.get(ReplayPreferences.class, Rectangle.class, "viewSurfacesRectangle");
    static public final Property<ReplayPreferences, Integer> VIEW_SURFACES_SPLITTER_LOCATION = Property.get(ReplayPreferences.class, Integer.class, "viewSurfacesSplitterLocation");
    /**
     * The type argument is HelpPreferences, the type of the public final field and its getter.
     */
    static public final Property<ReplayPreferences, HelpPreferences> HELP_PREFERENCES = Property.get(ReplayPreferences.class, HelpPreferences.class,"helpPreferences");

    /**
     * Plain-string names for setters that do not fire through a Property constant; each string
     * equals the field name it reports.
     */
    static public final String PROPERTYNAME_MAINFRAME_SPLITTER_LOCATION = "mainFrameSplitterLocation";

    static public final String PROPERTYNAME_PREFERENCES_DIALOG_RECTANGLE = "preferencesDialogRectangle";

    /**
     * The string is viaSSH, matching the field, while the constant's name says PLAYBACK_VIA_SSH.
     */
    static public final String PROPERTYNAME_PLAYBACK_VIA_SSH = "viaSSH";
    static public final String PROPERTYNAME_PLAYBACK_OPTIONS_DIALOG_RECTANGLE = "playbackOptionsDialogRectangle";

    static public final String PROPERTYNAME_STOP_PACKET = "stopPacket";
    static public final String PROPERTYNAME_REAL_TIME = "realTime";
    static public final String PROPERTYNAME_STOP_ON_ERROR = "stopOnError";
    static public final String PROPERTYNAME_SHOW_POINTER_MOTION = "showPointerMotion";

    static public final String PROPERTYNAME_FIND_DIALOG_RECTANGLE = "findDialogRectangle";
    static public final String PROPERTYNAME_FIND_TEXT = "findText";
    static public final String PROPERTYNAME_SEARCH_DETAILS = "searchDetails";

    static public final String PROPERTYNAME_FILTER_DIALOG_RECTANGLE = "filterDialogRectangle";
    static public final String PROPERTYNAME_HIDE_HEADER_PACKETS = "hideHeaderPackets";
    static public final String PROPERTYNAME_HIDE_PSEUDO_PACKETS = "hidePseudoPackets";
    static public final String PROPERTYNAME_FILTER_CLIENT_INDEX = "filterClientIndex";
    static public final String PROPERTYNAME_FILTER_CLIENT_INSTANCE = "filterClientInstance";

    /**
     * The statistics dialog and its fourteen width setters all fire under the strings in this
     * group.
     */
    static public final String PROPERTYNAME_STATS_DIALOG_RECTANGLE = "statsDialogRectangle";
    static public final String PROPERTYNAME_REQUEST_NAME_WIDTH = "requestNameWidth";
    static public final String PROPERTYNAME_REQUEST_COUNT_WIDTH = "requestCountWidth";
    static public final String PROPERTYNAME_REQUEST_BYTES_WIDTH = "requestBytesWidth";
    static public final String PROPERTYNAME_REQUEST_TIME_WIDTH = "requestTimeWidth";
    static public final String PROPERTYNAME_REQUEST_AVGTIME_WIDTH = "requestAvgTimeWidth";
    static public final String PROPERTYNAME_REPLY_NAME_WIDTH = "replyNameWidth";
    static public final String PROPERTYNAME_REPLY_COUNT_WIDTH = "replyCountWidth";
    static public final String PROPERTYNAME_REPLY_BYTES_WIDTH = "replyBytesWidth";
    static public final String PROPERTYNAME_EVENT_NAME_WIDTH = "eventNameWidth";
    static public final String PROPERTYNAME_EVENT_COUNT_WIDTH = "eventCountWidth";
    static public final String PROPERTYNAME_EVENT_BYTES_WIDTH = "eventBytesWidth";
    static public final String PROPERTYNAME_ERROR_NAME_WIDTH = "errorNameWidth";
    static public final String PROPERTYNAME_ERROR_COUNT_WIDTH = "errorCountWidth";
    static public final String PROPERTYNAME_ERROR_BYTES_WIDTH = "errorBytesWidth";

    static public final String PROPERTYNAME_VIEW_DIRECTIVES_RECTANGLE  = "viewDirectivesRectangle";

    static public final String PROPERTYNAME_SETTINGS_DIALOG_RECTANGLE = "settingsDialogRectangle";
    static public final String PROPERTYNAME_SETTINGS_FOLDER = "settingsFolder";
    /**
     * The constructor stores this literal as the initial settingsFolder. It is bracketed wording
     * rather than a directory name.
     */
    static public final String DEFAULT_SETTINGS_PATH = "<trace file folder>";

    /**
     * setDrawablesDialogRectangle fires under this name.
     */
    static public final String PROPERTYNAME_DRAWABLES_DIALOG_RECTANGLE = "drawablesDialogRectangle";
}
