/*
 * Holds the manager's user preferences as one observable bean: window and dialog bounds, a few
 * flags, two enum choices, and a set of nested preference objects created once and exposed only
 * through getters. Each mutable value has a Property constant and a setter that fires a change
 * event only when the value really differs, carrying the old and new values. load and save hand
 * the whole bean to a PreferencesSupport built around a caller-supplied Preferences node. load
 * also sets the JVM-wide default Locale from the help language and applies platform fonts, so it
 * reaches beyond this object.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bindext.PreferencesSupport;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.grouppolicy.GroupPolicySettings;
import com.meldavex.rx.xserver.ddx.javami.presentation.PreferenceAwareRootFrameFactory;
import com.meldavex.rx.xserver.ddx.javami.presentation.SingleModeRootFrameFactory;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Locale;
import java.util.UUID;
import java.util.prefs.Preferences;

/**
 * Listeners registered through AbstractBean hear only of changes made through the setters below;
 * the nested preference objects are never swapped, so their own changes must be observed on those
 * objects.
 */
public class BasicPreferences extends AbstractBean
{
	/**
	 * Each constant ties a value type and a name string to this class, and each setter passes its
	 * matching constant to firePropertyChange.
	 */
	public static final Property<BasicPreferences,UUID> LAST_SELECTED_OBJECT = Property.get(BasicPreferences.class,UUID.class,"lastSelectedObject");
	public static final Property<BasicPreferences,Rectangle> MAIN_FRAME_RECTANGLE = Property.get(BasicPreferences.class,Rectangle.class,"mainFrameRectangle");
	/**
	 * The name string ends in 2, matching the field mainFrameSplitterLocation2 and its getter and
	 * setter, even though the constant has no suffix; keep these in step when renaming.
	 */
	public static final Property<BasicPreferences,Integer> MAIN_FRAME_SPLITTER_LOCATION = Property.get(BasicPreferences.class,Integer.class,"mainFrameSplitterLocation2");
	public static final Property<BasicPreferences,Rectangle> PREFERENCES_DIALOG_RECTANGLE = Property.get(BasicPreferences.class,Rectangle.class,"preferencesDialogRectangle");
	public static final Property<BasicPreferences,Rectangle> DOMAIN_PROPERTIES_DIALOG_RECTANGLE = Property.get(BasicPreferences.class,Rectangle.class,"domainPropertiesDialogRectangle");
	public static final Property<BasicPreferences,Dimension> DOMAIN_LOGON_DIALOG_SIZE = Property.get(BasicPreferences.class,Dimension.class,"domainLogonDialogSize");
	public static final Property<BasicPreferences,Dimension> DOMAIN_PASSWORD_CHANGE_DIALOG_SIZE = Property.get(BasicPreferences.class,Dimension.class,"domainPasswordChangeDialogSize");
	public static final Property<BasicPreferences,Rectangle> TRASHCAN_DIALOG_RECTANGLE = Property.get(BasicPreferences.class,Rectangle.class,"trashcanDialogRectangle");
	public static final Property<BasicPreferences,Boolean> AUTO_EMPTY_TRASH = Property.get(BasicPreferences.class,Boolean.class,"autoEmptyTrash");
	public static final Property<BasicPreferences,Boolean> AUTO_HIDE_TASKS = Property.get(BasicPreferences.class,Boolean.class,"autoHideTasks");
	public static final Property<BasicPreferences,Integer> AUTO_HIDE_DELAY = Property.get(BasicPreferences.class,Integer.class,"autoHideDelay");
	public static final Property<BasicPreferences,Boolean> SHOW_TOOL_TIPS = Property.get(BasicPreferences.class,Boolean.class,"showToolTips");
	public static final Property<BasicPreferences,OnExitingRXManagerType> ON_EXITING_RX_MANAGER = Property.get(BasicPreferences.class,OnExitingRXManagerType.class,"onExitingRXManager");
	public static final Property<BasicPreferences,OnClosingSessionWindowType> ON_CLOSING_SESSION_WINDOW = Property.get(BasicPreferences.class,OnClosingSessionWindowType.class,"onClosingSessionWindow");
	/**
	 * The constants from here to BUILD_FONTS_DIR_PREFERENCES describe nested preference objects
	 * whose fields are final and have getters but no setters, so these properties keep the same
	 * instance for the bean's whole life.
	 */
	public static final Property<BasicPreferences,HelpPreferences> HELP_PREFERENCES = Property.get(BasicPreferences.class,HelpPreferences.class,"helpPreferences");
	public static final Property<BasicPreferences,LogonPreferences> LOGON_PREFERENCES = Property.get(BasicPreferences.class,LogonPreferences.class,"logonPreferences");
	public static final Property<BasicPreferences,NavPanePreferences> NAV_PANE_PREFERENCES = Property.get(BasicPreferences.class,NavPanePreferences.class,"navPanePreferences");
	public static final Property<BasicPreferences,ServerPanePreferences> SERVER_PANE_PREFERENCES = Property.get(BasicPreferences.class,ServerPanePreferences.class,"serverPanePreferences");
	public static final Property<BasicPreferences,ClientPanePreferences> CLIENT_PANE_PREFERENCES = Property.get(BasicPreferences.class,ClientPanePreferences.class,"clientPanePreferences");
	public static final Property<BasicPreferences,SessionPanePreferences> SESSION_PANE_PREFERENCES = Property.get(BasicPreferences.class,SessionPanePreferences.class,"sessionPanePreferences");
	public static final Property<BasicPreferences,HostKeyPreferences> HOST_KEY_PREFERENCES = Property.get(BasicPreferences.class,HostKeyPreferences.class,"hostKeyPreferences");
	public static final Property<BasicPreferences,FontPreferences> FONT_PREFERENCES = Property.get(BasicPreferences.class,FontPreferences.class,"fontPreferences");
	public static final Property<BasicPreferences,ColorPreferences> COLOR_PREFERENCES = Property.get(BasicPreferences.class,ColorPreferences.class,"colorPreferences");
	public static final Property<BasicPreferences,KeyboardMapsPreferences> KEYBOARD_MAP_PREFERENCES = Property.get(BasicPreferences.class,KeyboardMapsPreferences.class,"keyboardMapPreferences");
	public static final Property<BasicPreferences,SessionStatusPreferences> SESSION_STATUS_PREFERENCES = Property.get(BasicPreferences.class,SessionStatusPreferences.class,"sessionStatusPreferences");
	public static final Property<BasicPreferences,SessionWindowPreferences> SESSION_WINDOW_PREFERENCES = Property.get(BasicPreferences.class,SessionWindowPreferences.class,"sessionWindowPreferences");
	public static final Property<BasicPreferences,LaunchGroupPanePreferences> LAUNCH_GROUP_PANE_PREFERENCES = Property.get(BasicPreferences.class,LaunchGroupPanePreferences.class,"launchGroupPanePreferences");
	public static final Property<BasicPreferences,UserKeyPreferences> USER_KEY_PREFERENCES = Property.get(BasicPreferences.class,UserKeyPreferences.class,"userKeyPreferences");
	public static final Property<BasicPreferences,PasswordPreferences> PASSWORD_PREFERENCES = Property.get(BasicPreferences.class,PasswordPreferences.class,"passwordPreferences");
	public static final Property<BasicPreferences,UserNamePreferences> USERNAME_PREFERENCES = Property.get(BasicPreferences.class ,UserNamePreferences.class,"userNamePreferences");
	public static final Property<BasicPreferences,SocksProxyPreferences> SOCKS_PROXY_PREFERENCES = Property.get(BasicPreferences.class ,SocksProxyPreferences.class,"socksProxyPreferences");
	public static final Property<BasicPreferences,BuildFontsDirPreferences> BUILD_FONTS_DIR_PREFERENCES = Property.get(BasicPreferences.class ,BuildFontsDirPreferences.class,"buildFontsDirPreferences");
	public static final Property<BasicPreferences,Boolean> ENABLE_FIPS_MODE = Property.get(BasicPreferences.class,Boolean.class,"enableFIPSMode");
	public static final Property<BasicPreferences,Boolean> TOKEN_DISCONNECT = Property.get(BasicPreferences.class,Boolean.class,"tokenDisconnect");

	private final LogonPreferences logonPreferences;
	/**
	 * Supplied by the constructor's caller; every other nested preference object is created by the
	 * constructor itself.
	 */
	private final NavPanePreferences navPanePreferences;
	/**
	 * Plain values that each have a setter firing a change event.
	 */
	private UUID lastSelectedObject;
	private Rectangle mainFrameRectangle;
	private int mainFrameSplitterLocation2;
	private Rectangle preferencesDialogRectangle;
	private Rectangle trashcanDialogRectangle;
	private Rectangle domainPropertiesDialogRectangle;
	private Dimension domainLogonDialogSize;
	private Dimension domainPasswordChangeDialogSize;
	private boolean autoEmptyTrash;
	private boolean autoHideTasks;
	private int autoHideDelay;
	private boolean showToolTips;
    private boolean enableFIPSMode;
    private boolean tokenDisconnect;
	private OnExitingRXManagerType onExitingRXManager;
	private OnClosingSessionWindowType onClosingSessionWindow;
	private final ServerPanePreferences serverPanePreferences;
	private final ClientPanePreferences clientPanePreferences;
	private final SessionPanePreferences sessionPanePreferences;
	private final LaunchGroupPanePreferences launchGroupPanePreferences;
	private final HostKeyPreferences hostKeyPreferences;
	private final FontPreferences fontPreferences;
	private final ColorPreferences colorPreferences;
	private final KeyboardMapsPreferences keyboardMapPreferences;
	private final SessionStatusPreferences sessionStatusPreferences;
	private final SessionWindowPreferences sessionWindowPreferences;
	/**
	 * Built from sessionWindowPreferences in the constructor; it has no Property constant, so it
	 * is not one of the declared bean properties.
	 */
	private final SingleModeRootFrameFactory rootFrameFactory;
	private final UserKeyPreferences userKeyPreferences;
	private final PasswordPreferences passwordPreferences;
	private final UserNamePreferences userNamePreferences;
	private final SocksProxyPreferences socksProxyPreferences;
	private final BuildFontsDirPreferences buildFontsDirPreferences;
    private final HelpPreferences helpPreferences;

	/**
	 * Only the navigation-pane preferences and the main frame rectangle come from the caller, and
	 * both are stored as given with no null check, so a null mainframe makes getMainFrameRectangle
	 * return null until setMainFrameRectangle is called.
	 */
	public BasicPreferences (final NavPanePreferences navProps, final Rectangle mainframe){
		navPanePreferences = navProps;
		logonPreferences = new LogonPreferences();
		// Fields start non-null so getters return usable objects before load runs; the dialog
		// rectangles and sizes start with zero width and height.
		lastSelectedObject = new UUID (0, 0);
		mainFrameRectangle = mainframe;
		mainFrameSplitterLocation2 = 0;
		preferencesDialogRectangle = new Rectangle (0,0,0,0);
		trashcanDialogRectangle = new Rectangle (0,0,0,0);
		domainPropertiesDialogRectangle = new Rectangle (0,0,0,0);
		domainLogonDialogSize = new Dimension (0,0);
		domainPasswordChangeDialogSize = new Dimension (0,0);
		// Flag and enum defaults; enableFIPSMode is assigned directly here, so the group policy
		// check in setEnableFIPSMode does not apply to this starting value.
		autoEmptyTrash = true;
		autoHideTasks = true;
		autoHideDelay = 10;
		showToolTips = true;
        enableFIPSMode = false;
        tokenDisconnect = true;
		onExitingRXManager = OnExitingRXManagerType.Prompt;
		onClosingSessionWindow = OnClosingSessionWindowType.Prompt;
		serverPanePreferences = new ServerPanePreferences();
		clientPanePreferences = new ClientPanePreferences();
		sessionPanePreferences = new SessionPanePreferences();
		launchGroupPanePreferences = new LaunchGroupPanePreferences();
		hostKeyPreferences = new HostKeyPreferences();
		fontPreferences = new FontPreferences();
		colorPreferences = new ColorPreferences();
		keyboardMapPreferences = new KeyboardMapsPreferences();
		sessionStatusPreferences = new SessionStatusPreferences();
		sessionWindowPreferences = new SessionWindowPreferences();
		// Must follow the sessionWindowPreferences assignment because the factory is handed that
		// exact instance; changes made through getSessionWindowPreferences reach the same object
		// the factory holds.
		rootFrameFactory = new PreferenceAwareRootFrameFactory (sessionWindowPreferences);
		userKeyPreferences = new UserKeyPreferences();
		passwordPreferences = new PasswordPreferences();
		userNamePreferences = new UserNamePreferences();
		socksProxyPreferences = new SocksProxyPreferences();
		buildFontsDirPreferences = new BuildFontsDirPreferences();
		helpPreferences = new HelpPreferences();
	}

	/**
	 * The locale step runs after all properties are read, so it uses the stored help language
	 * rather than the constructor default.
	 */
	public void load(Preferences basePrefs)
	{
		PreferencesSupport ps = new PreferencesSupport (basePrefs);
		ps.readAllProperties (this);

		// Starts from the preferred language's locale; on Windows both the language and this
		// locale go to WindowsBasicPreferences.getReflectionWorkspaceLanguage, whose result
		// replaces it.
		Locale desiredLocale = helpPreferences.getPreferredLanguage().getLocale();
		if (Platform.isWindows())
		{
			//
			// On windows, the language to actually use in reflection may not be
			// what the user explicitly selected, so we map manually here.
			desiredLocale = WindowsBasicPreferences.getReflectionWorkspaceLanguage (helpPreferences.getPreferredLanguage(), desiredLocale);
		}

		// Locale.setDefault changes the default for the whole JVM, so every later locale-sensitive
		// call uses the loaded language; fonts are applied only after this switch.
		Locale.setDefault (desiredLocale);
		Platform.applyFonts();
	}

	/**
	 * Writes through a fresh PreferencesSupport around basePrefs; unlike load, it leaves Locale
	 * and fonts untouched.
	 */
	public void save(Preferences basePrefs)
	{
		PreferencesSupport ps = new PreferencesSupport (basePrefs);
		ps.writeAllProperties (this);
	}
	
	public final NavPanePreferences getNavPanePreferences (){
		return navPanePreferences;
	}
	public final LogonPreferences getLogonPreferences (){
		return logonPreferences;
	}
	public final UUID getLastSelectedObject (){
		return lastSelectedObject;
	}
	/**
	 * Object-valued setters compare with AbstractBean.equals and return quietly when the values
	 * match, so setting the current value again fires nothing; on a change, temp keeps the old
	 * value so the event reports both old and new.
	 */
	public final void setLastSelectedObject (final UUID lastSelectedObject){
		if (!AbstractBean.equals (this.lastSelectedObject, lastSelectedObject)){
			UUID temp = this.lastSelectedObject;
			this.lastSelectedObject = lastSelectedObject;
			firePropertyChange (LAST_SELECTED_OBJECT, temp, this.lastSelectedObject);
		}
	}
	/**
	 * Returns the stored Rectangle itself; changing it in place alters this bean without firing
	 * MAIN_FRAME_RECTANGLE, so listeners learn only of values passed to the setter. The same holds
	 * for the other Rectangle and Dimension getters.
	 */
	public final Rectangle getMainFrameRectangle (){
		return mainFrameRectangle;
	}
	public final void setMainFrameRectangle (final Rectangle mainFrameRectangle){
		if (!AbstractBean.equals (this.mainFrameRectangle, mainFrameRectangle)){
			Rectangle temp = this.mainFrameRectangle;
			this.mainFrameRectangle = mainFrameRectangle;
			firePropertyChange (MAIN_FRAME_RECTANGLE, temp, this.mainFrameRectangle);
		}
	}
	public final int getMainFrameSplitterLocation2 (){
		return mainFrameSplitterLocation2;
	}
	/**
	 * Primitive setters compare with != directly; for example, moving from 0 to 250 fires
	 * MAIN_FRAME_SPLITTER_LOCATION with 0 as old and 250 as new, while a second call with 250 does
	 * nothing.
	 */
	public final void setMainFrameSplitterLocation2 (final int mainFrameSplitterLocation2){
		if (this.mainFrameSplitterLocation2 != mainFrameSplitterLocation2){
			int temp = this.mainFrameSplitterLocation2;
			this.mainFrameSplitterLocation2 = mainFrameSplitterLocation2;
			firePropertyChange (MAIN_FRAME_SPLITTER_LOCATION, temp, this.mainFrameSplitterLocation2);
		}
	}
	public final Rectangle getPreferencesDialogRectangle (){
		return preferencesDialogRectangle;
	}
	public final void setPreferencesDialogRectangle (final Rectangle preferencesDialogRectangle){
		if (!AbstractBean.equals (this.preferencesDialogRectangle, preferencesDialogRectangle)){
			Rectangle temp = this.preferencesDialogRectangle;
			this.preferencesDialogRectangle = preferencesDialogRectangle;
			firePropertyChange (PREFERENCES_DIALOG_RECTANGLE, temp, this.preferencesDialogRectangle);
		}
	}
	public final Rectangle getTrashcanDialogRectangle (){
		return trashcanDialogRectangle;
	}
	public final void setTrashcanDialogRectangle (final Rectangle trashcanDialogRectangle){
		if (!AbstractBean.equals (this.trashcanDialogRectangle, trashcanDialogRectangle)){
			Rectangle temp = this.trashcanDialogRectangle;
			this.trashcanDialogRectangle = trashcanDialogRectangle;
			firePropertyChange (TRASHCAN_DIALOG_RECTANGLE, temp, this.trashcanDialogRectangle);
		}
	}
	public final Rectangle getDomainPropertiesDialogRectangle (){
		return domainPropertiesDialogRectangle;
	}
	public final void setDomainPropertiesDialogRectangle (final Rectangle domainPropertiesDialogRectangle){
		if (!AbstractBean.equals (this.domainPropertiesDialogRectangle, domainPropertiesDialogRectangle)){
			Rectangle temp = this.domainPropertiesDialogRectangle;
			this.domainPropertiesDialogRectangle = domainPropertiesDialogRectangle;
			firePropertyChange (DOMAIN_PROPERTIES_DIALOG_RECTANGLE, temp, this.domainPropertiesDialogRectangle);
		}
	}
	public final Dimension getDomainLogonDialogSize (){
		return domainLogonDialogSize;
	}
	public final void setDomainLogonDialogSize(final Dimension domainLogonDialogSize){
		if (!AbstractBean.equals (this.domainLogonDialogSize, domainLogonDialogSize)){
			Dimension temp = this.domainLogonDialogSize;
			this.domainLogonDialogSize = domainLogonDialogSize;
			firePropertyChange (DOMAIN_LOGON_DIALOG_SIZE, temp, this.domainLogonDialogSize);
		}
	}
	public final Dimension getDomainPasswordChangeDialogSize (){
		return domainPasswordChangeDialogSize;
	}
	public final void setDomainPasswordChangeDialogSize(final Dimension domainPasswordChangeDialogSize){
		if (!AbstractBean.equals (this.domainPasswordChangeDialogSize, domainPasswordChangeDialogSize)){
			Dimension temp = this.domainPasswordChangeDialogSize;
			this.domainPasswordChangeDialogSize = domainPasswordChangeDialogSize;
			firePropertyChange (DOMAIN_PASSWORD_CHANGE_DIALOG_SIZE, temp, this.domainPasswordChangeDialogSize);
		}
	}
	public final boolean isAutoEmptyTrash (){
		return autoEmptyTrash;
	}
	public final void setAutoEmptyTrash (final boolean autoEmptyTrash){
		if (this.autoEmptyTrash != autoEmptyTrash){
			boolean temp = this.autoEmptyTrash;
			this.autoEmptyTrash = autoEmptyTrash;
			firePropertyChange (AUTO_EMPTY_TRASH, temp, this.autoEmptyTrash);
		}
	}
	public final int getAutoHideDelay (){
		return autoHideDelay;
	}
	/**
	 * No range check: any int, negatives included, is stored and announced.
	 */
	public final void setAutoHideDelay (final int autoHideDelay){
		if (this.autoHideDelay != autoHideDelay){
			int temp = this.autoHideDelay;
			this.autoHideDelay = autoHideDelay;
			firePropertyChange (AUTO_HIDE_DELAY, temp, this.autoHideDelay);
		}
	}
	public final boolean isAutoHideTasks (){
		return autoHideTasks;
	}
	public final void setAutoHideTasks (final boolean autoHideTasks){
		if (this.autoHideTasks != autoHideTasks){
			boolean temp = this.autoHideTasks;
			this.autoHideTasks = autoHideTasks;
			firePropertyChange (AUTO_HIDE_TASKS, temp, this.autoHideTasks);
		}
	}

	public final boolean isShowToolTips (){
		return showToolTips;
	}
	public final void setShowToolTips (final boolean showToolTips){
		if (this.showToolTips != showToolTips){
			boolean temp = this.showToolTips;
			this.showToolTips = showToolTips;
			firePropertyChange (SHOW_TOOL_TIPS, temp, this.showToolTips);
		}
	}

	public final boolean isEnableFIPSMode() {
		return enableFIPSMode;
	}

	public final boolean isTokenDisconnect() {
		return tokenDisconnect;
	}

	/**
	 * With the policy on and the field false, a call with false is turned into true and fires
	 * false to true; with the field already true, the same call fires nothing, so FIPS mode cannot
	 * be switched off while the policy holds.
	 */
	public final void setEnableFIPSMode (boolean enableFIPSMode){
		// FIPS enabled by Group Policy cannot be removed in the user session
		if(GroupPolicySettings.instance.isFipsEnabled())
		{
			enableFIPSMode = true;
		}
		if (this.enableFIPSMode != enableFIPSMode) {
			boolean temp = this.enableFIPSMode;
			this.enableFIPSMode = enableFIPSMode;
			firePropertyChange (ENABLE_FIPS_MODE, temp, this.enableFIPSMode);
		}
	}

	public final void setTokenDisconnect (final boolean tokenDisconnect){
		if (this.tokenDisconnect != tokenDisconnect){
			boolean temp = this.tokenDisconnect;
			this.tokenDisconnect = tokenDisconnect;
			firePropertyChange (TOKEN_DISCONNECT, temp, this.tokenDisconnect);
		}
	}


	public final OnExitingRXManagerType getOnExitingRXManager (){
		return onExitingRXManager;
	}
	/**
	 * Enum setters compare with != because each enum constant is a single instance; null is
	 * accepted and stored.
	 */
	public final void setOnExitingRXManager (final OnExitingRXManagerType onExitingRXManager){
		if (this.onExitingRXManager != onExitingRXManager){
			OnExitingRXManagerType temp = this.onExitingRXManager;
			this.onExitingRXManager = onExitingRXManager;
			firePropertyChange (ON_EXITING_RX_MANAGER, temp, this.onExitingRXManager);
		}
	}
	public final OnClosingSessionWindowType getOnClosingSessionWindow (){
		return onClosingSessionWindow;
	}
	public final void setOnClosingSessionWindow (final OnClosingSessionWindowType onClosingSessionWindow){
		if (this.onClosingSessionWindow != onClosingSessionWindow){
			OnClosingSessionWindowType temp = this.onClosingSessionWindow;
			this.onClosingSessionWindow = onClosingSessionWindow;
			firePropertyChange (ON_CLOSING_SESSION_WINDOW, temp, this.onClosingSessionWindow);
		}
	}

	/**
	 * These getters return the single nested instance created in the constructor; settings change
	 * by mutating that instance, never by replacing it.
	 */
	public final ServerPanePreferences getServerPanePreferences (){
		return serverPanePreferences;
	}
	public final ClientPanePreferences getClientPanePreferences (){
		return clientPanePreferences;
	}
	public final SessionPanePreferences getSessionPanePreferences (){
		return sessionPanePreferences;
	}
	public final LaunchGroupPanePreferences getLaunchGroupPanePreferences (){
		return launchGroupPanePreferences;
	}
	public final HostKeyPreferences getHostKeyPreferences (){
		return hostKeyPreferences;
	}
	public final FontPreferences getFontPreferences (){
		return fontPreferences;
	}
	public final ColorPreferences getColorPreferences (){
		return colorPreferences;
	}
	public final KeyboardMapsPreferences getKeyboardMapPreferences (){
		return keyboardMapPreferences;
	}
	public final SessionStatusPreferences getSessionStatusPreferences (){
		return sessionStatusPreferences;
	}
	public final SessionWindowPreferences getSessionWindowPreferences (){
		return sessionWindowPreferences;
	}
	/**
	 * Returns the factory wired to the same SessionWindowPreferences instance that
	 * getSessionWindowPreferences returns.
	 */
	public final SingleModeRootFrameFactory getRootFrameFactory (){
		return rootFrameFactory;
	}
	public final UserKeyPreferences getUserKeyPreferences (){
		return userKeyPreferences;
	}
	public final PasswordPreferences getPasswordPreferences (){
		return passwordPreferences;
	}
	public final UserNamePreferences getUserNamePreferences (){
		return userNamePreferences;
	}
	public final SocksProxyPreferences getSocksProxyPreferences (){
		return socksProxyPreferences;
	}
	public final BuildFontsDirPreferences getBuildFontsDirPreferences (){
		return buildFontsDirPreferences;
	}
    public final HelpPreferences getHelpPreferences(){
        return helpPreferences;
    }
}
