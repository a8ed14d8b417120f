/*
 * Stores every setting of one session definition as an observable model object. Each field has a
 * typed Property handle built from a field name and a getter, and all fields but the three final
 * settings objects and the screen list have a setter. Each setter fires a change through the
 * inherited firePropertyChange only when the value actually changes. Nested settings objects and
 * two mutable lists hold grouped values, and their getters return the live instances held in the
 * fields. Defaults come partly from field initializers and partly from the constructor, which also
 * puts a localized title in place of an empty name. equals and hashCode read the same set of
 * fields, which is every field except the color database reference, on top of whatever the parent
 * class compares.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.identifiable.definition.CipherSuiteType;
import com.meldavex.rx.identifiable.definition.CompressionType;
import com.meldavex.rx.identifiable.definition.ImageByteOrderType;
import com.meldavex.rx.identifiable.definition.LastClientActionType;
import com.meldavex.rx.identifiable.definition.SessionPersistenceType;
import com.meldavex.rx.identifiable.definition.XSelectionType;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.color.ColorScheme;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.reference.NamedReference;
import com.meldavex.rx.xmanager.model.server.FontPathElement;
import com.meldavex.rx.xmanager.model.server.KeyboardSettings;
import com.meldavex.rx.xmanager.model.server.LogSettings;
import com.meldavex.rx.xmanager.model.server.MouseSettings;
import com.meldavex.rx.xmanager.model.server.NetworkSecuritySettings;
import com.meldavex.rx.xmanager.model.server.ScreenSettings;
import com.meldavex.rx.xmanager.model.server.SessionSettings;
import com.meldavex.rx.xmanager.model.server.WindowManagerSettings;
import com.meldavex.rx.xmanager.model.server.XExtensionSettings;
import com.meldavex.rx.xmanager.model.server.XimSettings;

import java.util.ResourceBundle;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SessionDefinition extends AbstractIdentifiableModel {
	/**
	 * Each handle pairs this class with a value type and a name string. The strings follow the
	 * field names, not the constant names: CTEXT_UTF_ENCODING_DISABLED uses
	 * "ctextUTF8EncodingDisabled", FONT_SUBSTITUTION_ENABLED uses "allowFontSubstitution" and
	 * PERMIT_SET_FONT_PATH uses "permitClientSetFontPath".
	 */
	public static final Property<SessionDefinition, SessionPersistenceType> SESSION_PERSISTENCE = Property.get(SessionDefinition.class, SessionPersistenceType.class, "sessionPersistence");
	public static final Property<SessionDefinition, CompressionType> COMPRESSION_X_SERVER_PROTOCOL = Property.get(SessionDefinition.class, CompressionType.class, "compressionXServerProtocol");
	public static final Property<SessionDefinition, Integer> COMPRESSION_IMAGE_QUALITY = Property.get(SessionDefinition.class, Integer.class, "compressionImageQuality");
	public static final Property<SessionDefinition, Integer> DISPLAY_NUMBER = Property.get(SessionDefinition.class, Integer.class, "displayNumber");
	public static final Property<SessionDefinition, Boolean> FIXED_DISPLAY_NUMBER_ENABLED = Property.get(SessionDefinition.class, Boolean.class, "fixedDisplayNumberEnabled");
	public static final Property<SessionDefinition, LastClientActionType> LAST_CLIENT_ACTION = Property.get(SessionDefinition.class, LastClientActionType.class, "lastClientAction");
	public static final Property<SessionDefinition, Integer> LAST_CLIENT_ACTION_DELAY = Property.get(SessionDefinition.class, Integer.class, "lastClientActionDelay");

	/**
	 * These three handles name fields that are final and have no setters, so none of them is ever
	 * passed to firePropertyChange in this class.
	 */
	public static final Property<SessionDefinition, LogSettings> LOG_SETTINGS = Property.get(SessionDefinition.class, LogSettings.class, "logSettings");
	public static final Property<SessionDefinition, NetworkSecuritySettings> NETWORK_SECURITY_SETTINGS = Property.get(SessionDefinition.class, NetworkSecuritySettings.class, "networkSecuritySettings");
	public static final Property<SessionDefinition, XimSettings> XIM_SETTINGS = Property.get(SessionDefinition.class, XimSettings.class, "ximSettings");
	public static final Property<SessionDefinition, String> REMOTE_WINDOW_MANAGER_LOCALE = Property.get(SessionDefinition.class, String.class, "remoteWindowManagerLocale");
	public static final Property<SessionDefinition, Boolean> CTEXT_UTF_ENCODING_DISABLED = Property.get(SessionDefinition.class, Boolean.class, "ctextUTF8EncodingDisabled");

	public static final Property<SessionDefinition, String> LOCATION = Property.get(SessionDefinition.class, String.class, "location");
	public static final Property<SessionDefinition, String> USER_NAME = Property.get(SessionDefinition.class, String.class, "userName");
	public static final Property<SessionDefinition, String> PASSWORD = Property.get(SessionDefinition.class, String.class, "password");
	public static final Property<SessionDefinition, CipherSuiteType> CIPHER_SUITE = Property.get(SessionDefinition.class, CipherSuiteType.class, "cipherSuite");
	public static final Property<SessionDefinition, ImageByteOrderType> IMAGE_BYTE_ORDER = Property.get(SessionDefinition.class, ImageByteOrderType.class, "imageByteOrder");
	public static final Property<SessionDefinition, Boolean> SUSPENDED_TIMEOUT_ENABLED = Property.get(SessionDefinition.class, Boolean.class, "suspendedTimeoutEnabled");
	public static final Property<SessionDefinition, Integer> SUSPENDED_TIMEOUT = Property.get(SessionDefinition.class, Integer.class, "suspendedTimeout");

	public static final Property<SessionDefinition, Boolean> TRACE_SESSION = Property.get(SessionDefinition.class, Boolean.class, "traceSession");
	public static final Property<SessionDefinition, Boolean> CONFIGURE_FOR_REPLAY = Property.get(SessionDefinition.class, Boolean.class, "configureForReplay");

	public static final Property<SessionDefinition, WindowManagerSettings> WINDOW_MANAGER_SETTINGS = Property.get(SessionDefinition.class, WindowManagerSettings.class, "windowManagerSettings");
	/**
	 * Java has no class literal for a parameterized type, so the raw MutableList.class is passed
	 * and the declared constant type carries the element type. COLOR_DATABASE below does the same
	 * with ModelReference.class.
	 */
	public static final Property<SessionDefinition, MutableList<FontPathElement>> FONT_PATH_ELEMENTS = Property.get(SessionDefinition.class, MutableList.class, "fontPathElements");
	public static final Property<SessionDefinition, Boolean> FONT_SUBSTITUTION_ENABLED = Property.get(SessionDefinition.class, Boolean.class, "allowFontSubstitution");
	public static final Property<SessionDefinition, Boolean> USE_CLIENT_FONT_SERVER = Property.get(SessionDefinition.class, Boolean.class, "useClientFontServer");
	public static final Property<SessionDefinition, Boolean> ALLOW_FONT_SCALING = Property.get(SessionDefinition.class, Boolean.class, "allowFontScaling");
	public static final Property<SessionDefinition, Boolean> PERMIT_SET_FONT_PATH = Property.get(SessionDefinition.class, Boolean.class, "permitClientSetFontPath");
	public static final Property<SessionDefinition, Boolean> TREAT_FONT_SERVER_AS_INVALID_FPE = Property.get(SessionDefinition.class, Boolean.class, "treatFontServerAsInvalidFPE");
	public static final Property<SessionDefinition, Boolean> DISCARD_INVALID_FONT_PATH = Property.get(SessionDefinition.class, Boolean.class, "discardInvalidFontPath");
	public static final Property<SessionDefinition, Boolean> SEND_ERROR_ON_INVALID_FONT_PATH = Property.get(SessionDefinition.class, Boolean.class, "sendErrorOnInvalidFontPath");

	public static final Property<SessionDefinition, SessionSettings> SESSION_SETTINGS = Property.get(SessionDefinition.class, SessionSettings.class, "sessionSettings");

	public static final Property<SessionDefinition, ModelReference<ColorScheme>> COLOR_DATABASE = Property.get(SessionDefinition.class, ModelReference.class, "colorDatabase");

	public static final Property<SessionDefinition, Boolean> SET_MAX_COLORMAPS_TO_ONE = Property.get(SessionDefinition.class, Boolean.class, "setMaxColormapsToOne");

	public static final Property<SessionDefinition, KeyboardSettings> KEYBOARD_SETTINGS = Property.get(SessionDefinition.class, KeyboardSettings.class, "keyboardSettings");
	public static final Property<SessionDefinition, MouseSettings> MOUSE_SETTINGS = Property.get(SessionDefinition.class, MouseSettings.class, "mouseSettings");

	public static final Property<SessionDefinition, XExtensionSettings> EXTENSION_SETTINGS = Property.get(SessionDefinition.class, XExtensionSettings.class, "extensionSettings");
	public static final Property<SessionDefinition, String> ROOT_WINDOW_TITLE = Property.get(SessionDefinition.class, String.class, "rootWindowTitle");
	/**
	 * No setter exists for screenSettings, so SCREEN_SETTINGS is never fired from this class;
	 * outside code reaches the list only through getScreenSettings.
	 */
	public static final Property<SessionDefinition, MutableList<ScreenSettings>> SCREEN_SETTINGS = Property.get(SessionDefinition.class, MutableList.class, "screenSettings");
	public static final Property<SessionDefinition, Boolean> SINGLE_WINDOW_MODE = Property.get(SessionDefinition.class, Boolean.class, "singleWindowMode");
	public static final Property<SessionDefinition, Boolean> SHOW_ROOT_WINDOW = Property.get(SessionDefinition.class, Boolean.class, "showRootWindow");
	public static final Property<SessionDefinition, XSelectionType> SELECTION_BOUND_TO_CLIPBOARD = Property.get(SessionDefinition.class, XSelectionType.class, "selectionBoundToClipboard");

	public static final Property<SessionDefinition, Boolean> AUTO_START = Property.get(SessionDefinition.class, Boolean.class, "autoStart");
	public static final Property<SessionDefinition, Boolean> DISABLE_SHARING = Property.get(SessionDefinition.class, Boolean.class, "disableSharing");
	public static final Property<SessionDefinition, Boolean> INSTANCE_LIMIT_ENABLED = Property.get(SessionDefinition.class, Boolean.class, "instanceLimitEnabled");
	public static final Property<SessionDefinition, Integer> INSTANCE_LIMIT = Property.get(SessionDefinition.class, Integer.class, "instanceLimit");

	/**
	 * Every enum, String and object field marked NotNull gets a value from an initializer or from
	 * the constructor body before construction ends. hashCode calls hashCode on most of them
	 * without a null check, so a null stored here would throw there.
	 */
	@NotNull private SessionPersistenceType sessionPersistence;
	@NotNull private CompressionType compressionXServerProtocol;
	/**
	 * Set to 1 by the constructor. The setter stores any int, 0 and negatives included, so callers
	 * must keep the value in range.
	 */
	private int compressionImageQuality;
	/**
	 * fixedDisplayNumberEnabled and displayNumber start at false and 0 by Java defaults. Their
	 * setters are independent, and neither one reads or changes the other field.
	 */
	private boolean fixedDisplayNumberEnabled;
	private int displayNumber;
	@NotNull private LastClientActionType lastClientAction;
	private int lastClientActionDelay;
	/**
	 * Final and created in the constructor, so this definition owns one instance for its whole
	 * life. Edits go through the object that getLogSettings returns, not through any setter here;
	 * networkSecuritySettings and ximSettings below follow the same rule.
	 */
	@NotNull
	private final LogSettings logSettings;
	@NotNull
	private final NetworkSecuritySettings networkSecuritySettings;
	@NotNull
	private final XimSettings ximSettings;
	@NotNull private String remoteWindowManagerLocale;
	private boolean ctextUTF8EncodingDisabled = false;

	/**
	 * location, userName and password start as empty strings from the constructor, not null. They
	 * take part in equals and hashCode like the other strings.
	 */
	@NotNull private String location;
	@NotNull private String userName;
	@NotNull private String password;
	@NotNull private CipherSuiteType cipherSuite;
	@NotNull private ImageByteOrderType imageByteOrder;
	/**
	 * The flag and the timeout value are stored independently. The defaults are false and 0, and
	 * setting one never touches the other.
	 */
	private boolean suspendedTimeoutEnabled;
	private int suspendedTimeout;
	private boolean traceSession;
	private boolean configureForReplay;

	/**
	 * Each replaceable nested object starts as a fresh instance. Its setter swaps the reference,
	 * so a caller still holding the old instance after a swap edits an object this definition no
	 * longer uses.
	 */
	@NotNull private WindowManagerSettings windowManagerSettings = new WindowManagerSettings();
	@NotNull private SessionSettings sessionSettings = new SessionSettings();
	/**
	 * Marked to be left out of equality, and the handwritten equals and hashCode below also skip
	 * it. Two definitions that differ only in this reference therefore compare equal. The
	 * constructor sets it to a NamedReference built with no arguments.
	 */
	@OmitFromEqualsAndHashCode @NotNull private ModelReference<ColorScheme> colorDatabase;
	private boolean setMaxColormapsToOne = false;

	@NotNull private KeyboardSettings keyboardSettings = new KeyboardSettings();
	@NotNull private MouseSettings mouseSettings = new MouseSettings();
	private boolean allowFontSubstitution;
	private boolean useClientFontServer;
	private boolean allowFontScaling;
	/**
	 * The font defaults differ by field. permitClientSetFontPath, discardInvalidFontPath and
	 * sendErrorOnInvalidFontPath start true, and treatFontServerAsInvalidFPE starts false.
	 * allowFontSubstitution, useClientFontServer and allowFontScaling fall back to the Java
	 * default of false.
	 */
	private boolean permitClientSetFontPath = true;
	private boolean treatFontServerAsInvalidFPE = false;
	private boolean discardInvalidFontPath = true;
	private boolean sendErrorOnInvalidFontPath = true;

	/**
	 * Starts as a new list. The label string is handed to the list's constructor and is not used
	 * anywhere else in this class.
	 */
	@NotNull private MutableList<FontPathElement> fontPathElements = new MutableIdentityArrayList<FontPathElement>("SessionDefinition.fontPathElements");

	@NotNull private XExtensionSettings extensionSettings = new XExtensionSettings();
	@NotNull private String rootWindowTitle = "Reflection X Server";
	/**
	 * singleWindowMode starts true and showRootWindow starts false. The two are stored and
	 * compared independently.
	 */
	private boolean singleWindowMode = true;
	@NotNull private MutableList<ScreenSettings> screenSettings = new MutableIdentityArrayList<ScreenSettings>("SessionDefinition.screenSettings");
	private boolean showRootWindow = false;
	/**
	 * The constructor sets this to PRIMARY.
	 */
	@NotNull private XSelectionType selectionBoundToClipboard;

	private boolean autoStart = false;
	private boolean disableSharing = false;
	private boolean instanceLimitEnabled = false;
	/**
	 * instanceLimit defaults to 1 and instanceLimitEnabled to false. Both take part in equals and
	 * hashCode whether or not the limit is enabled.
	 */
	private int instanceLimit = 1;

	/**
	 * Passes an empty name, which the two-argument constructor replaces with the localized default
	 * title.
	 */
	public SessionDefinition(UUID id) {
		this(id, "");
	}

	/**
	 * The parent constructor runs first, then the field initializers, then this body. The final
	 * fields logSettings, networkSecuritySettings and ximSettings have no initializer, so Java
	 * requires them to be assigned here.
	 */
	public SessionDefinition(UUID id, String name) {
		// A null name throws NullPointerException at isEmpty before the parent is built. An empty
		// name is replaced by the string under the given key in the named resource bundle for the
		// default locale, and getBundle or getString throws MissingResourceException if the bundle
		// or the key is missing. A name made only of spaces is not empty and is kept as given.
		super(id, name.isEmpty() ? ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager").getString("MySessionsP_GeneralP_VALUE_NewSessionTitle") : name);

		// These are plain field assignments, not setter calls, so construction fires no property
		// change events.
		sessionPersistence = SessionPersistenceType.NONE;
		compressionXServerProtocol = CompressionType.NEVER;
		compressionImageQuality = 1;
		lastClientAction = LastClientActionType.DoNothing;
		lastClientActionDelay = 2;
		logSettings = new LogSettings();
		networkSecuritySettings = new NetworkSecuritySettings();
		ximSettings = new XimSettings();
		remoteWindowManagerLocale = "ISO8859-1";
		location = "";
		userName = "";
		password = "";
		colorDatabase = new NamedReference<>();
		imageByteOrder = ImageByteOrderType.LSB;
		cipherSuite = CipherSuiteType.TLS_AES_128_GCM_SHA256;
		selectionBoundToClipboard = XSelectionType.PRIMARY;
	}

	@NotNull
	public final SessionPersistenceType getSessionPersistence() {
		return sessionPersistence;
	}

	public final void setSessionPersistence(@NotNull SessionPersistenceType sessionPersistence) {
		// Every setter follows one pattern: skip if the value is unchanged, keep the old value,
		// store the new one, then fire with the old and new values. Storing before firing means a
		// listener that calls the getter already sees the new value, and setting the value it
		// already holds fires nothing. Enums, ints and booleans compare with !=, which is identity
		// for enum constants.
		if(this.sessionPersistence != sessionPersistence) {
			SessionPersistenceType temp = this.sessionPersistence;
			this.sessionPersistence = sessionPersistence;
			firePropertyChange(SESSION_PERSISTENCE, temp, this.sessionPersistence);
		}
	}

	@NotNull
	public final CompressionType getCompressionXServerProtocol() {
		return compressionXServerProtocol;
	}

	public final void setCompressionXServerProtocol(@NotNull CompressionType compressionXServerProtocol) {
		if(this.compressionXServerProtocol != compressionXServerProtocol) {
			CompressionType temp = this.compressionXServerProtocol;
			this.compressionXServerProtocol = compressionXServerProtocol;
			firePropertyChange(COMPRESSION_X_SERVER_PROTOCOL, temp, this.compressionXServerProtocol);
		}
	}

	public final int getCompressionImageQuality() {
		return compressionImageQuality;
	}

	public final void setCompressionImageQuality(int compressionImageQuality) {
		if(this.compressionImageQuality != compressionImageQuality) {
			int temp = this.compressionImageQuality;
			this.compressionImageQuality = compressionImageQuality;
			firePropertyChange(COMPRESSION_IMAGE_QUALITY, temp, this.compressionImageQuality);
		}
	}

	public final int getDisplayNumber() {
		return displayNumber;
	}

	public final void setDisplayNumber(int displayNumber) {
		if(this.displayNumber != displayNumber) {
			int temp = this.displayNumber;
			this.displayNumber = displayNumber;
			firePropertyChange(DISPLAY_NUMBER, temp, this.displayNumber);
		}
	}

	@NotNull
	public final LastClientActionType getLastClientAction() {
		return lastClientAction;
	}

	public final void setLastClientAction(@NotNull LastClientActionType lastClientAction) {
		if(this.lastClientAction != lastClientAction) {
			LastClientActionType temp = this.lastClientAction;
			this.lastClientAction = lastClientAction;
			firePropertyChange(LAST_CLIENT_ACTION, temp, this.lastClientAction);
		}
	}

	public final int getLastClientActionDelay() {
		return lastClientActionDelay;
	}

	public final void setLastClientActionDelay(int lastClientActionDelay) {
		if(this.lastClientActionDelay != lastClientActionDelay) {
			int temp = this.lastClientActionDelay;
			this.lastClientActionDelay = lastClientActionDelay;
			firePropertyChange(LAST_CLIENT_ACTION_DELAY, temp, this.lastClientActionDelay);
		}
	}

	public final boolean isFixedDisplayNumberEnabled() {
		return fixedDisplayNumberEnabled;
	}

	/**
	 * Only flips the flag; displayNumber keeps its value either way.
	 */
	public final void setFixedDisplayNumberEnabled(boolean fixedDisplayNumberEnabled) {
		if(this.fixedDisplayNumberEnabled != fixedDisplayNumberEnabled) {
			boolean temp = this.fixedDisplayNumberEnabled;
			this.fixedDisplayNumberEnabled = fixedDisplayNumberEnabled;
			firePropertyChange(FIXED_DISPLAY_NUMBER_ENABLED, temp, this.fixedDisplayNumberEnabled);
		}
	}

	@NotNull
	public final LogSettings getLogSettings() {
		return logSettings;
	}

	@NotNull
	public final NetworkSecuritySettings getNetworkSecuritySettings() {
		return networkSecuritySettings;
	}

	@NotNull
	public final XimSettings getXimSettings() {
		return ximSettings;
	}

	@NotNull
	public final String getRemoteWindowManagerLocale() {
		return remoteWindowManagerLocale;
	}

	public final void setRemoteWindowManagerLocale(@NotNull String remoteWindowManagerLocale) {
		// Strings and objects are compared with the inherited two-argument equals helper instead
		// of !=. When the helper reports a match, the argument is dropped and the current instance
		// stays in place.
		if(!equals(this.remoteWindowManagerLocale, remoteWindowManagerLocale)) {
			String temp = this.remoteWindowManagerLocale;
			this.remoteWindowManagerLocale = remoteWindowManagerLocale;
			firePropertyChange(REMOTE_WINDOW_MANAGER_LOCALE, temp, this.remoteWindowManagerLocale);
		}
	}

	public final boolean isCtextUTF8EncodingDisabled() {
		return ctextUTF8EncodingDisabled;
	}

	public final void setCtextUTF8EncodingDisabled(boolean ctextUTF8EncodingDisabled) {
		if(this.ctextUTF8EncodingDisabled != ctextUTF8EncodingDisabled) {
			boolean temp = this.ctextUTF8EncodingDisabled;
			this.ctextUTF8EncodingDisabled = ctextUTF8EncodingDisabled;
			firePropertyChange(CTEXT_UTF_ENCODING_DISABLED, temp, this.ctextUTF8EncodingDisabled);
		}
	}

	@NotNull
	public final String getLocation() {
		return location;
	}

	public final void setLocation(@NotNull String location) {
		if(!equals(this.location, location)) {
			String temp = this.location;
			this.location = location;
			firePropertyChange(LOCATION, temp, this.location);
		}
	}

	@NotNull
	public final String getUserName() {
		return userName;
	}

	public final void setUserName(@NotNull String userName) {
		if(!equals(this.userName, userName)) {
			String temp = this.userName;
			this.userName = userName;
			firePropertyChange(USER_NAME, temp, this.userName);
		}
	}

	@NotNull
	public final String getPassword() {
		return password;
	}

	public final void setPassword(@NotNull String password) {
		if(!equals(this.password, password)) {
			String temp = this.password;
			this.password = password;
			firePropertyChange(PASSWORD, temp, this.password);
		}
	}

	@NotNull
	public final CipherSuiteType getCipherSuite() {
		return cipherSuite;
	}

	public final void setCipherSuite(@NotNull CipherSuiteType cipherSuite) {
		if(this.cipherSuite != cipherSuite) {
			CipherSuiteType temp = this.cipherSuite;
			this.cipherSuite = cipherSuite;
			firePropertyChange(CIPHER_SUITE, temp, this.cipherSuite);
		}
	}

	@NotNull
	public ImageByteOrderType getImageByteOrder() {
		return imageByteOrder;
	}

	public void setImageByteOrder(@NotNull ImageByteOrderType imageByteOrder) {
		if (this.imageByteOrder != imageByteOrder) {
			ImageByteOrderType temp = this.imageByteOrder;
			this.imageByteOrder = imageByteOrder;
			firePropertyChange(IMAGE_BYTE_ORDER, temp, this.imageByteOrder);
		}
	}

	public final boolean isSuspendedTimeoutEnabled() {
		return suspendedTimeoutEnabled;
	}

	public final void setSuspendedTimeoutEnabled(boolean suspendedTimeoutEnabled) {
		if(this.suspendedTimeoutEnabled != suspendedTimeoutEnabled) {
			boolean temp = this.suspendedTimeoutEnabled;
			this.suspendedTimeoutEnabled = suspendedTimeoutEnabled;
			firePropertyChange(SUSPENDED_TIMEOUT_ENABLED, temp, this.suspendedTimeoutEnabled);
		}
	}

	public final int getSuspendedTimeout() {
		return suspendedTimeout;
	}

	public final void setSuspendedTimeout(int suspendedTimeout) {
		if(this.suspendedTimeout != suspendedTimeout) {
			int temp = this.suspendedTimeout;
			this.suspendedTimeout = suspendedTimeout;
			firePropertyChange(SUSPENDED_TIMEOUT, temp, this.suspendedTimeout);
		}
	}

	public final boolean isTraceSession() {
		return traceSession;
	}

	public final void setTraceSession(boolean traceSession) {
		if(this.traceSession != traceSession) {
			boolean temp = this.traceSession;
			this.traceSession = traceSession;
			firePropertyChange(TRACE_SESSION, temp, this.traceSession);
		}
	}

	public final boolean isConfigureForReplay() {
		return configureForReplay;
	}

	public final void setConfigureForReplay(boolean configureForReplay) {
		if(this.configureForReplay != configureForReplay) {
			boolean temp = this.configureForReplay;
			this.configureForReplay = configureForReplay;
			firePropertyChange(CONFIGURE_FOR_REPLAY, temp, this.configureForReplay);
		}
	}

	@NotNull
	public final WindowManagerSettings getWindowManagerSettings() {
		return windowManagerSettings;
	}

	/**
	 * Replaces the whole object, not its contents. If the helper reports the new object equal to
	 * the current one, nothing is stored, so later edits to the caller's object do not reach this
	 * definition.
	 */
	public final void setWindowManagerSettings(@NotNull WindowManagerSettings _windowManagerSettings) {
		if (!equals(windowManagerSettings, _windowManagerSettings)) {
			Object temp = windowManagerSettings;
			this.windowManagerSettings = _windowManagerSettings;
			firePropertyChange(WINDOW_MANAGER_SETTINGS, temp, this.windowManagerSettings);
		}
	}

	@NotNull
	public final MutableList<FontPathElement> getFontPathElements() {
		return fontPathElements;
	}

	/**
	 * Swaps in another list instance. In-place edits to the list returned by getFontPathElements
	 * never pass through here, so they fire no FONT_PATH_ELEMENTS change from this class.
	 */
	public final void setFontPathElements(@NotNull MutableList<FontPathElement> newFontPathElements) {
		if(!equals(fontPathElements, newFontPathElements)) {
			MutableList temp = fontPathElements;
			fontPathElements = newFontPathElements;
			firePropertyChange(FONT_PATH_ELEMENTS, temp, fontPathElements);
		}
	}

	public final boolean isAllowFontSubstitution() {
		return allowFontSubstitution;
	}

	public final void setAllowFontSubstitution(boolean allowFontSubstitution) {
		if(this.allowFontSubstitution != allowFontSubstitution) {
			boolean temp = this.allowFontSubstitution;
			this.allowFontSubstitution = allowFontSubstitution;
			firePropertyChange(FONT_SUBSTITUTION_ENABLED, temp, this.allowFontSubstitution);
		}
	}

	public final boolean isUseClientFontServer() {
		return useClientFontServer;
	}

	public final void setUseClientFontServer(boolean useClientFontServer) {
		if(this.useClientFontServer != useClientFontServer) {
			boolean temp = this.useClientFontServer;
			this.useClientFontServer = useClientFontServer;
			firePropertyChange(USE_CLIENT_FONT_SERVER, temp, this.useClientFontServer);
		}
	}

	public final boolean isAllowFontScaling() {
		return allowFontScaling;
	}

	public final void setAllowFontScaling(boolean allowFontScaling) {
		if(this.allowFontScaling != allowFontScaling) {
			boolean temp = this.allowFontScaling;
			this.allowFontScaling = allowFontScaling;
			firePropertyChange(ALLOW_FONT_SCALING, temp, this.allowFontScaling);
		}
	}

	public final boolean isPermitClientSetFontPath() {
		return permitClientSetFontPath;
	}

	public final void setPermitClientSetFontPath(boolean permitClientSetFontPath) {
		if(this.permitClientSetFontPath != permitClientSetFontPath) {
			boolean temp = this.permitClientSetFontPath;
			this.permitClientSetFontPath = permitClientSetFontPath;
			firePropertyChange(PERMIT_SET_FONT_PATH, temp, this.permitClientSetFontPath);
		}
	}

	public final boolean isTreatFontServerAsInvalidFPE() {
		return treatFontServerAsInvalidFPE;
	}

	public final void setTreatFontServerAsInvalidFPE(boolean treatFontServerAsInvalidFPE) {
		if(this.treatFontServerAsInvalidFPE != treatFontServerAsInvalidFPE) {
			boolean temp = this.treatFontServerAsInvalidFPE;
			this.treatFontServerAsInvalidFPE = treatFontServerAsInvalidFPE;
			firePropertyChange(TREAT_FONT_SERVER_AS_INVALID_FPE, temp, this.treatFontServerAsInvalidFPE);
		}
	}

	public final boolean isDiscardInvalidFontPath() {
		return discardInvalidFontPath;
	}

	public final void setDiscardInvalidFontPath(boolean discardInvalidFontPath) {
		if(this.discardInvalidFontPath != discardInvalidFontPath) {
			boolean temp = this.discardInvalidFontPath;
			this.discardInvalidFontPath = discardInvalidFontPath;
			firePropertyChange(DISCARD_INVALID_FONT_PATH, temp, this.discardInvalidFontPath);
		}
	}

	public final boolean isSendErrorOnInvalidFontPath() {
		return sendErrorOnInvalidFontPath;
	}

	public final void setSendErrorOnInvalidFontPath(boolean sendErrorOnInvalidFontPath) {
		if(this.sendErrorOnInvalidFontPath != sendErrorOnInvalidFontPath) {
			boolean temp = this.sendErrorOnInvalidFontPath;
			this.sendErrorOnInvalidFontPath = sendErrorOnInvalidFontPath;
			firePropertyChange(SEND_ERROR_ON_INVALID_FONT_PATH, temp, this.sendErrorOnInvalidFontPath);
		}
	}

	@NotNull
	public final ModelReference<ColorScheme> getColorDatabase() {
		return colorDatabase;
	}

	/**
	 * Fires COLOR_DATABASE like the other setters even though the field is left out of equals and
	 * hashCode. A change here is visible to listeners but never alters equality or the hash.
	 */
	public final void setColorDatabase(@NotNull ModelReference<ColorScheme> colorDatabase) {
		if (!equals(this.colorDatabase, colorDatabase)) {
			ModelReference<ColorScheme> temp = this.colorDatabase;
			this.colorDatabase = colorDatabase;
			firePropertyChange(COLOR_DATABASE, temp, this.colorDatabase);
		}
	}

	public final boolean isSetMaxColormapsToOne() {
		return setMaxColormapsToOne;
	}

	public final void setSetMaxColormapsToOne(boolean setMaxColormapsToOne) {
		if (this.setMaxColormapsToOne != setMaxColormapsToOne) {
			boolean temp = this.setMaxColormapsToOne;
			this.setMaxColormapsToOne = setMaxColormapsToOne;
			firePropertyChange(SET_MAX_COLORMAPS_TO_ONE, temp, this.setMaxColormapsToOne);
		}
	}

	@NotNull
	public final SessionSettings getSessionSettings() {
		return sessionSettings;
	}

	/**
	 * Same rule as setWindowManagerSettings: an argument the helper finds equal is not adopted.
	 * setExtensionSettings, setKeyboardSettings and setMouseSettings behave the same way.
	 */
	public final void setSessionSettings(@NotNull SessionSettings _sessionSettings) {
		if (!equals(sessionSettings, _sessionSettings)) {
			SessionSettings old = sessionSettings;
			sessionSettings = _sessionSettings;
			firePropertyChange(SESSION_SETTINGS, old, sessionSettings);
		}
	}

	@NotNull
	public final String getRootWindowTitle() {
		return rootWindowTitle;
	}

	public final void setRootWindowTitle(@NotNull String rootWindowTitle) {
		if(!equals(this.rootWindowTitle, rootWindowTitle)) {
			String temp = this.rootWindowTitle;
			this.rootWindowTitle = rootWindowTitle;
			firePropertyChange(ROOT_WINDOW_TITLE, temp, this.rootWindowTitle);
		}
	}

	public final boolean isSingleWindowMode() {
		return singleWindowMode;
	}

	public final void setSingleWindowMode(boolean singleWindowMode) {
		if (this.singleWindowMode != singleWindowMode) {
			boolean temp = this.singleWindowMode;
			this.singleWindowMode = singleWindowMode;
			firePropertyChange(SINGLE_WINDOW_MODE, temp, this.singleWindowMode);
		}
	}

	@NotNull
	public final XExtensionSettings getExtensionSettings() {
		return extensionSettings;
	}

	public final void setExtensionSettings(@NotNull XExtensionSettings xExtensionSettings) {
		if (!equals(extensionSettings, xExtensionSettings)) {
			XExtensionSettings old = extensionSettings;
			extensionSettings = xExtensionSettings;
			firePropertyChange(EXTENSION_SETTINGS, old, extensionSettings);
		}
	}

	/**
	 * No setter exists, and this class never reassigns the list after construction. Screen entries
	 * are added or removed on the returned list itself.
	 */
	@NotNull
	public final MutableList<ScreenSettings> getScreenSettings() {
		return screenSettings;
	}

	@NotNull
	public final KeyboardSettings getKeyboardSettings() {
		return keyboardSettings;
	}

	public final void setKeyboardSettings(@NotNull KeyboardSettings _keyboardSettings) {
		if (!equals(keyboardSettings, _keyboardSettings)) {
			KeyboardSettings old = keyboardSettings;
			keyboardSettings = _keyboardSettings;
			firePropertyChange(KEYBOARD_SETTINGS, old, keyboardSettings);
		}
	}

	@NotNull
	public final MouseSettings getMouseSettings() {
		return mouseSettings;
	}

	public final void setMouseSettings(@NotNull MouseSettings _mouseSettings) {
		if (!equals(mouseSettings, _mouseSettings)) {
			MouseSettings old = mouseSettings;
			mouseSettings = _mouseSettings;
			firePropertyChange(MOUSE_SETTINGS, old, mouseSettings);
		}
	}

	public final boolean isShowRootWindow() {
		return showRootWindow;
	}

	public final void setShowRootWindow(boolean showRootWindow) {
		if (this.showRootWindow != showRootWindow) {
			boolean temp = this.showRootWindow;
			this.showRootWindow = showRootWindow;
			firePropertyChange(SHOW_ROOT_WINDOW, temp, this.showRootWindow);
		}
	}

	@NotNull
	public final XSelectionType getSelectionBoundToClipboard() {
		return selectionBoundToClipboard;
	}

	public final void setSelectionBoundToClipboard(@NotNull XSelectionType selectionBoundToClipboard) {
		if (this.selectionBoundToClipboard != selectionBoundToClipboard) {
			XSelectionType temp = this.selectionBoundToClipboard;
			this.selectionBoundToClipboard = selectionBoundToClipboard;
			firePropertyChange(SELECTION_BOUND_TO_CLIPBOARD, temp, this.selectionBoundToClipboard);
		}
	}

	public final boolean isAutoStart() {
		return autoStart;
	}

	public final void setAutoStart(boolean autoStart) {
		if (this.autoStart != autoStart) {
			boolean temp = this.autoStart;
			this.autoStart = autoStart;
			firePropertyChange(AUTO_START, temp, this.autoStart);
		}
	}

	public final boolean isDisableSharing() {
		return disableSharing;
	}

	public final void setDisableSharing(boolean disableSharing) {
		if (this.disableSharing != disableSharing) {
			boolean temp = this.disableSharing;
			this.disableSharing = disableSharing;
			firePropertyChange(DISABLE_SHARING, temp, this.disableSharing);
		}
	}

	public final boolean isInstanceLimitEnabled() {
		return instanceLimitEnabled;
	}

	public final void setInstanceLimitEnabled(boolean instanceLimitEnabled) {
		if (this.instanceLimitEnabled != instanceLimitEnabled) {
			boolean temp = this.instanceLimitEnabled;
			this.instanceLimitEnabled = instanceLimitEnabled;
			firePropertyChange(INSTANCE_LIMIT_ENABLED, temp, this.instanceLimitEnabled);
		}
	}

	public final int getInstanceLimit() {
		return instanceLimit;
	}

	/**
	 * Stores the limit even while instanceLimitEnabled is false; the flag is not checked here.
	 */
	public final void setInstanceLimit(int instanceLimit) {
		if (this.instanceLimit != instanceLimit) {
			int temp = this.instanceLimit;
			this.instanceLimit = instanceLimit;
			firePropertyChange(INSTANCE_LIMIT, temp, this.instanceLimit);
		}
	}

	@Override
	public final String toString() {
		return getName();
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) return true;
		// Uses getClass() equality instead of instanceof, so a subclass instance never equals a
		// plain SessionDefinition and the relation stays symmetric.
		if (obj == null || getClass() != obj.getClass()) return false;
		// Whatever the parent compares is checked first. A mismatch there returns false before any
		// field of this class is read.
		if (!super.equals(obj)) return false;

		final SessionDefinition that = (SessionDefinition) obj;
		// Primitives and enums compare with ==, while Strings, nested settings and lists use their
		// own equals. colorDatabase is the only field left out. The && chain short-circuits, so
		// the first differing field ends the comparison.
		return compressionXServerProtocol == that.compressionXServerProtocol &&
				compressionImageQuality == that.compressionImageQuality &&
				displayNumber == that.displayNumber &&
				fixedDisplayNumberEnabled == that.fixedDisplayNumberEnabled &&
				lastClientActionDelay == that.lastClientActionDelay &&
				lastClientAction == that.lastClientAction &&
				logSettings.equals(that.logSettings) &&
				networkSecuritySettings.equals(that.networkSecuritySettings) &&
				ximSettings.equals(that.ximSettings) &&
				sessionPersistence == that.sessionPersistence &&
				ctextUTF8EncodingDisabled == that.ctextUTF8EncodingDisabled &&
				remoteWindowManagerLocale.equals(that.remoteWindowManagerLocale) &&
				location.equals(that.location) &&
				userName.equals(that.userName) &&
				password.equals(that.password) &&
				cipherSuite == that.cipherSuite &&
				imageByteOrder == that.imageByteOrder &&
				suspendedTimeoutEnabled == that.suspendedTimeoutEnabled &&
				suspendedTimeout == that.suspendedTimeout &&
				allowFontSubstitution == that.allowFontSubstitution &&
				singleWindowMode == that.singleWindowMode &&
				showRootWindow == that.showRootWindow &&
				selectionBoundToClipboard == that.selectionBoundToClipboard &&
				useClientFontServer == that.useClientFontServer &&
				allowFontScaling == that.allowFontScaling &&
				discardInvalidFontPath == that.discardInvalidFontPath &&
				treatFontServerAsInvalidFPE == that.treatFontServerAsInvalidFPE &&
				permitClientSetFontPath == that.permitClientSetFontPath &&
				sendErrorOnInvalidFontPath == that.sendErrorOnInvalidFontPath &&
				setMaxColormapsToOne == that.setMaxColormapsToOne &&
				fontPathElements.equals(that.fontPathElements) &&
				keyboardSettings.equals(that.keyboardSettings) &&
				mouseSettings.equals(that.mouseSettings) &&
				rootWindowTitle.equals(that.rootWindowTitle) &&
				screenSettings.equals(that.screenSettings) &&
				sessionSettings.equals(that.sessionSettings) &&
				windowManagerSettings.equals(that.windowManagerSettings) &&
				extensionSettings.equals(that.extensionSettings) &&
				autoStart == that.autoStart &&
				disableSharing == that.disableSharing &&
				instanceLimitEnabled == that.instanceLimitEnabled &&
				instanceLimit == that.instanceLimit &&
				traceSession == that.traceSession &&
				configureForReplay == that.configureForReplay;
	}

	@Override
	public int hashCode() {
		// Folds the parent hash and each field into the running total with the multiply-by-31
		// step. Ints add their own value, and int overflow wraps around without error. The fields
		// read here are the same set equals compares, so equal definitions get equal hashes,
		// provided the parent's hashCode agrees with its equals.
		int result = super.hashCode();
		// Worked case: with a parent hash of 2 and a sessionPersistence hash of 7, result becomes
		// 31*2+7 = 69 after this line. Each later line repeats the step on the running total.
		result = 31 * result + sessionPersistence.hashCode();
		// Enum hashCode is the identity hash inherited from Object, so this total can differ
		// between runs of the program. It fits in-memory hash tables but should not be stored.
		result = 31 * result + compressionXServerProtocol.hashCode();
		result = 31 * result + compressionImageQuality;
		// Booleans add 1 for true and 0 for false. If result were 100 before this line, a true
		// flag makes it 3101 and a false one 3100.
		result = 31 * result + (fixedDisplayNumberEnabled ? 1 : 0);
		result = 31 * result + displayNumber;
		result = 31 * result + lastClientAction.hashCode();
		result = 31 * result + lastClientActionDelay;
		result = 31 * result + logSettings.hashCode();
		result = 31 * result + networkSecuritySettings.hashCode();
		result = 31 * result + ximSettings.hashCode();
		result = 31 * result + remoteWindowManagerLocale.hashCode();
		result = 31 * result + (ctextUTF8EncodingDisabled ? 1 : 0);
		result = 31 * result + location.hashCode();
		result = 31 * result + userName.hashCode();
		result = 31 * result + password.hashCode();
		// The null guard adds 0 for a null cipherSuite; selectionBoundToClipboard below uses the
		// same form.
		result = 31 * result + (cipherSuite != null ? cipherSuite.hashCode() : 0);
		result = 31 * result + imageByteOrder.hashCode();
		result = 31 * result + (suspendedTimeoutEnabled ? 1 : 0);
		result = 31 * result + suspendedTimeout;
		result = 31 * result + windowManagerSettings.hashCode();
		result = 31 * result + sessionSettings.hashCode();
		result = 31 * result + keyboardSettings.hashCode();
		result = 31 * result + mouseSettings.hashCode();
		result = 31 * result + fontPathElements.hashCode();
		result = 31 * result + extensionSettings.hashCode();
		result = 31 * result + rootWindowTitle.hashCode();
		result = 31 * result + (selectionBoundToClipboard != null ? selectionBoundToClipboard.hashCode() : 0);
		result = 31 * result + (allowFontSubstitution ? 1 : 0);
		result = 31 * result + (allowFontScaling ? 1 : 0);
		result = 31 * result + (discardInvalidFontPath ? 1 : 0);
		result = 31 * result + (treatFontServerAsInvalidFPE ? 1 : 0);
		result = 31 * result + (permitClientSetFontPath ? 1 : 0);
		result = 31 * result + (sendErrorOnInvalidFontPath ? 1 : 0);
		result = 31 * result + screenSettings.hashCode();
		result = 31 * result + (singleWindowMode ? 1 : 0);
		result = 31 * result + (showRootWindow ? 1 : 0);
		result = 31 * result + (useClientFontServer ? 1 : 0);
		result = 31 * result + (setMaxColormapsToOne ? 1 : 0);
		result = 31 * result + (autoStart ? 1 : 0);
		result = 31 * result + (disableSharing ? 1 : 0);
		result = 31 * result + (instanceLimitEnabled ? 1 : 0);
		// Every setter except setColorDatabase changes a field read here, so the hash shifts
		// whenever a setting changes. A definition used as a HashMap key or HashSet element should
		// not be edited while it is stored there.
		result = 31 * result + instanceLimit;
		result = 31 * result + (traceSession ? 1 : 0);
		result = 31 * result + (configureForReplay ? 1 : 0);
		return result;
	}
}
