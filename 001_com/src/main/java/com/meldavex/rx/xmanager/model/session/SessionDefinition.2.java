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
     * Each constant binds this class to a property by the string name, and that string follows the
     * field name, not the constant name. For example, CTEXT_UTF_ENCODING_DISABLED names
     * "ctextUTF8EncodingDisabled" and FONT_SUBSTITUTION_ENABLED names "allowFontSubstitution". A
     * field rename has to carry over into the string.
     */
    public static final Property<SessionDefinition, SessionPersistenceType> SESSION_PERSISTENCE = Property.get(SessionDefinition.class, SessionPersistenceType.class, "sessionPersistence");
    public static final Property<SessionDefinition, CompressionType> COMPRESSION_X_SERVER_PROTOCOL = Property.get(SessionDefinition.class, CompressionType.class, "compressionXServerProtocol");
    public static final Property<SessionDefinition, Integer> COMPRESSION_IMAGE_QUALITY = Property.get(SessionDefinition.class, Integer.class, "compressionImageQuality");
    public static final Property<SessionDefinition, Integer> DISPLAY_NUMBER = Property.get(SessionDefinition.class, Integer.class, "displayNumber");
    public static final Property<SessionDefinition, Boolean> FIXED_DISPLAY_NUMBER_ENABLED = Property.get(SessionDefinition.class, Boolean.class, "fixedDisplayNumberEnabled");
    public static final Property<SessionDefinition, LastClientActionType> LAST_CLIENT_ACTION = Property.get(SessionDefinition.class, LastClientActionType.class, "lastClientAction");
    public static final Property<SessionDefinition, Integer> LAST_CLIENT_ACTION_DELAY = Property.get(SessionDefinition.class, Integer.class, "lastClientActionDelay");
    public static final Property<SessionDefinition, LogSettings> LOG_SETTINGS = Property.get(SessionDefinition.class, LogSettings.class, "logSettings");
    public static final Property<SessionDefinition, NetworkSecuritySettings> NETWORK_SECURITY_SETTINGS = Property.get(SessionDefinition.class, NetworkSecuritySettings.class, "networkSecuritySettings");
    public static final Property<SessionDefinition, XimSettings> XIM_SETTINGS = Property.get(SessionDefinition.class, XimSettings.class, "ximSettings");
    public static final Property<SessionDefinition, String> REMOTE_WINDOW_MANAGER_LOCALE = Property.get(SessionDefinition.class, String.class, "remoteWindowManagerLocale");
    /**
     * The constant name drops the 8, but the property string keeps it to match the field
     * "ctextUTF8EncodingDisabled".
     */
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
     * The class literal is the raw MutableList, so the element type is not checked here. The
     * declared generic type of the constant is the only record that the list holds
     * FontPathElement.
     */
    public static final Property<SessionDefinition, MutableList<FontPathElement>> FONT_PATH_ELEMENTS = Property.get(SessionDefinition.class, MutableList.class, "fontPathElements");
    /**
     * The constant says ENABLED, but the property it names is the field "allowFontSubstitution".
     */
    public static final Property<SessionDefinition, Boolean> FONT_SUBSTITUTION_ENABLED = Property.get(SessionDefinition.class, Boolean.class, "allowFontSubstitution");
    public static final Property<SessionDefinition, Boolean> USE_CLIENT_FONT_SERVER = Property.get(SessionDefinition.class, Boolean.class, "useClientFontServer");
    public static final Property<SessionDefinition, Boolean> ALLOW_FONT_SCALING = Property.get(SessionDefinition.class, Boolean.class, "allowFontScaling");
    /**
     * The property string is "permitClientSetFontPath", the field name, not a form of the
     * constant's name.
     */
    public static final Property<SessionDefinition, Boolean> PERMIT_SET_FONT_PATH = Property.get(SessionDefinition.class, Boolean.class, "permitClientSetFontPath");
    public static final Property<SessionDefinition, Boolean> TREAT_FONT_SERVER_AS_INVALID_FPE = Property.get(SessionDefinition.class, Boolean.class, "treatFontServerAsInvalidFPE");
    public static final Property<SessionDefinition, Boolean> DISCARD_INVALID_FONT_PATH = Property.get(SessionDefinition.class, Boolean.class, "discardInvalidFontPath");
    public static final Property<SessionDefinition, Boolean> SEND_ERROR_ON_INVALID_FONT_PATH = Property.get(SessionDefinition.class, Boolean.class, "sendErrorOnInvalidFontPath");
    public static final Property<SessionDefinition, SessionSettings> SESSION_SETTINGS = Property.get(SessionDefinition.class, SessionSettings.class, "sessionSettings");
    /**
     * The class literal is the raw ModelReference, so the ColorScheme type argument exists only in
     * the declared type of the constant.
     */
    public static final Property<SessionDefinition, ModelReference<ColorScheme>> COLOR_DATABASE = Property.get(SessionDefinition.class, ModelReference.class, "colorDatabase");
    public static final Property<SessionDefinition, Boolean> SET_MAX_COLORMAPS_TO_ONE = Property.get(SessionDefinition.class, Boolean.class, "setMaxColormapsToOne");
    public static final Property<SessionDefinition, KeyboardSettings> KEYBOARD_SETTINGS = Property.get(SessionDefinition.class, KeyboardSettings.class, "keyboardSettings");
    public static final Property<SessionDefinition, MouseSettings> MOUSE_SETTINGS = Property.get(SessionDefinition.class, MouseSettings.class, "mouseSettings");
    public static final Property<SessionDefinition, XExtensionSettings> EXTENSION_SETTINGS = Property.get(SessionDefinition.class, XExtensionSettings.class, "extensionSettings");
    public static final Property<SessionDefinition, String> ROOT_WINDOW_TITLE = Property.get(SessionDefinition.class, String.class, "rootWindowTitle");
    /**
     * The class literal is the raw MutableList; only the declared type says the elements are
     * ScreenSettings.
     */
    public static final Property<SessionDefinition, MutableList<ScreenSettings>> SCREEN_SETTINGS = Property.get(SessionDefinition.class, MutableList.class, "screenSettings");
    public static final Property<SessionDefinition, Boolean> SINGLE_WINDOW_MODE = Property.get(SessionDefinition.class, Boolean.class, "singleWindowMode");
    public static final Property<SessionDefinition, Boolean> SHOW_ROOT_WINDOW = Property.get(SessionDefinition.class, Boolean.class, "showRootWindow");
    public static final Property<SessionDefinition, XSelectionType> SELECTION_BOUND_TO_CLIPBOARD = Property.get(SessionDefinition.class, XSelectionType.class, "selectionBoundToClipboard");


    public static final Property<SessionDefinition, Boolean> AUTO_START = Property.get(SessionDefinition.class, Boolean.class, "autoStart");
    public static final Property<SessionDefinition, Boolean> DISABLE_SHARING = Property.get(SessionDefinition.class, Boolean.class, "disableSharing");
    public static final Property<SessionDefinition, Boolean> INSTANCE_LIMIT_ENABLED = Property.get(SessionDefinition.class, Boolean.class, "instanceLimitEnabled");
    public static final Property<SessionDefinition, Integer> INSTANCE_LIMIT = Property.get(SessionDefinition.class, Integer.class, "instanceLimit");

    @NotNull
    private SessionPersistenceType sessionPersistence;
    @NotNull
    private CompressionType compressionXServerProtocol;
    private int compressionImageQuality;
    private boolean fixedDisplayNumberEnabled;
    private int displayNumber;
    @NotNull
    private LastClientActionType lastClientAction;
    private int lastClientActionDelay;
    @NotNull
    private final LogSettings logSettings;
    @NotNull
    private final NetworkSecuritySettings networkSecuritySettings;
    @NotNull
    private final XimSettings ximSettings;
    @NotNull
    private String remoteWindowManagerLocale;
    /**
     * This flag has a reversed sense: false, the default, leaves UTF-8 handling for compound text
     * on.
     */
    private boolean ctextUTF8EncodingDisabled = false;
    @NotNull
    private String location;


    @NotNull
    private String userName;
    @NotNull
    private String password;
    @NotNull
    private CipherSuiteType cipherSuite;
    @NotNull
    private ImageByteOrderType imageByteOrder;
    private boolean suspendedTimeoutEnabled;
    private int suspendedTimeout;
    private boolean traceSession;
    private boolean configureForReplay;
    /**
     * windowManagerSettings, sessionSettings, keyboardSettings, mouseSettings and
     * extensionSettings each start as a fresh instance per definition. They can later be replaced
     * through their setters.
     */
    @NotNull
    private WindowManagerSettings windowManagerSettings = new WindowManagerSettings();
    @NotNull
    private SessionSettings sessionSettings = new SessionSettings();
    /**
     * Marked to be left out of equals and hashCode, and the methods below leave it out. Two
     * definitions that differ only in the color database therefore compare equal.
     */
    @OmitFromEqualsAndHashCode
    @NotNull
    private ModelReference<ColorScheme> colorDatabase;
    private boolean setMaxColormapsToOne = false;
    @NotNull
    private KeyboardSettings keyboardSettings = new KeyboardSettings();
    @NotNull
    private MouseSettings mouseSettings = new MouseSettings();

    // font path and font server settings
    private boolean allowFontSubstitution;
    private boolean useClientFontServer;
    private boolean allowFontScaling;
    /**
     * permitClientSetFontPath, discardInvalidFontPath and sendErrorOnInvalidFontPath start true;
     * treatFontServerAsInvalidFPE starts false. The remaining font flags above keep Java's false
     * default.
     */
    private boolean permitClientSetFontPath = true;
    private boolean treatFontServerAsInvalidFPE = false;
    private boolean discardInvalidFontPath = true;
    private boolean sendErrorOnInvalidFontPath = true;
    @NotNull
    private MutableList<FontPathElement> fontPathElements = new MutableIdentityArrayList<>("SessionDefinition.fontPathElements");

    @NotNull
    private XExtensionSettings extensionSettings = new XExtensionSettings();
    /**
     * The default root window title is a fixed literal, not the localized bundle text used for the
     * session name.
     */
    @NotNull
    private String rootWindowTitle = "Reflection X Server";
    /**
     * Single-window mode is on and the root window is hidden for a new definition.
     */
    private boolean singleWindowMode = true;

    @NotNull
    private MutableList<ScreenSettings> screenSettings = new MutableIdentityArrayList<>("SessionDefinition.screenSettings");
    private boolean showRootWindow = false;
    @NotNull
    private XSelectionType selectionBoundToClipboard;
    /**
     * autoStart, disableSharing and instanceLimitEnabled start false. instanceLimit starts at 1
     * whether or not the limit is enabled, and both values take part in equals and hashCode.
     */
    private boolean autoStart = false;
    private boolean disableSharing = false;
    private boolean instanceLimitEnabled = false;
    private int instanceLimit = 1;

    /**
     * Passes an empty name, so the definition is always given the localized default title.
     */
    public SessionDefinition(UUID id) {
        this(id, "");
    }

    /**
     * An empty name is replaced by the localized new-session title from the XManager resource
     * bundle, so a definition never starts with an empty name. If the bundle or the key is
     * missing, MissingResourceException is thrown. A null name fails at isEmpty with a
     * NullPointerException. The choice is made inline because the super call must come first in a
     * Java constructor.
     */
    public SessionDefinition(UUID id, String name) {
        super(id,
                name.isEmpty()
                ? ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager")
                .getString("MySessionsP_GeneralP_VALUE_NewSessionTitle") : name);

        // These defaults apply to every new definition: no persistence, compression NEVER, image
        // quality 1, last-client action DoNothing with delay 2, and LSB image byte order.
        // Primitive fields not set here or at their declaration keep Java's zero defaults. For
        // example, displayNumber and suspendedTimeout start at 0, and fixedDisplayNumberEnabled
        // and suspendedTimeoutEnabled start at false.
        sessionPersistence = SessionPersistenceType.NONE;
        compressionXServerProtocol = CompressionType.NEVER;
        compressionImageQuality = 1;
        lastClientAction = LastClientActionType.DoNothing;
        lastClientActionDelay = 2;
        logSettings = new LogSettings();
        networkSecuritySettings = new NetworkSecuritySettings();
        ximSettings = new XimSettings();

        // Default encoding
        remoteWindowManagerLocale = "ISO8859-1";
        location = "";
        userName = "";
        password = "";
        colorDatabase = new NamedReference<>();
        imageByteOrder = ImageByteOrderType.LSB;
    }

    @NotNull
    public final SessionPersistenceType getSessionPersistence() {
        return sessionPersistence;
    }

    /**
     * Every setter in this class follows the same pattern. It fires only when the value actually
     * changes, so setting the current value again is silent. It captures the old value before
     * assigning, so listeners receive the real old/new pair. If the assignment moved above the
     * capture, the event would report the new value as both old and new.
     */
    public final void setSessionPersistence(@NotNull SessionPersistenceType sessionPersistence) {
        if (this.sessionPersistence != sessionPersistence) {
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
        if (this.compressionXServerProtocol != compressionXServerProtocol) {
            CompressionType temp = this.compressionXServerProtocol;
            this.compressionXServerProtocol = compressionXServerProtocol;
            firePropertyChange(COMPRESSION_X_SERVER_PROTOCOL, temp, this.compressionXServerProtocol);
        }
    }

    public final int getCompressionImageQuality() {
        return compressionImageQuality;
    }

    /**
     * No bounds are applied. The constructor default is 1, and any int passed in is stored
     * unchanged.
     */
    public final void setCompressionImageQuality(int compressionImageQuality) {
        if (this.compressionImageQuality != compressionImageQuality) {
            int temp = this.compressionImageQuality;
            this.compressionImageQuality = compressionImageQuality;
            firePropertyChange(COMPRESSION_IMAGE_QUALITY, temp, this.compressionImageQuality);
        }
    }

    public final int getDisplayNumber() {
        return displayNumber;
    }

    /**
     * Stored whether or not fixedDisplayNumberEnabled is set. Both values take part in equals and
     * hashCode independently.
     */
    public final void setDisplayNumber(int displayNumber) {
        if (this.displayNumber != displayNumber) {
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
        if (this.lastClientAction != lastClientAction) {
            LastClientActionType temp = this.lastClientAction;
            this.lastClientAction = lastClientAction;
            firePropertyChange(LAST_CLIENT_ACTION, temp, this.lastClientAction);
        }
    }

    public final int getLastClientActionDelay() {
        return lastClientActionDelay;
    }

    /**
     * No range check. The constructor default is 2.
     */
    public final void setLastClientActionDelay(int lastClientActionDelay) {
        if (this.lastClientActionDelay != lastClientActionDelay) {
            int temp = this.lastClientActionDelay;
            this.lastClientActionDelay = lastClientActionDelay;
            firePropertyChange(LAST_CLIENT_ACTION_DELAY, temp, this.lastClientActionDelay);
        }
    }

    public final boolean isFixedDisplayNumberEnabled() {
        return fixedDisplayNumberEnabled;
    }

    public final void setFixedDisplayNumberEnabled(boolean fixedDisplayNumberEnabled) {
        if (this.fixedDisplayNumberEnabled != fixedDisplayNumberEnabled) {
            boolean temp = this.fixedDisplayNumberEnabled;
            this.fixedDisplayNumberEnabled = fixedDisplayNumberEnabled;
            firePropertyChange(FIXED_DISPLAY_NUMBER_ENABLED, temp, this.fixedDisplayNumberEnabled);
        }
    }

    /**
     * logSettings, networkSecuritySettings and ximSettings are final with no setters. They are
     * changed only through the objects these getters return, and this class fires no property
     * event for such edits. Their contents still take part in equals and hashCode.
     */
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
        // Strings and settings objects are compared with the inherited equals helper rather than
        // with ==. When that helper reports the values equal, the existing instance stays in the
        // field and no event fires, even if the argument is a different object.
        if (!equals(this.remoteWindowManagerLocale, remoteWindowManagerLocale)) {
            String temp = this.remoteWindowManagerLocale;
            this.remoteWindowManagerLocale = remoteWindowManagerLocale;
            firePropertyChange(REMOTE_WINDOW_MANAGER_LOCALE, temp, this.remoteWindowManagerLocale);
        }
    }

    public final boolean isCtextUTF8EncodingDisabled() {
        return ctextUTF8EncodingDisabled;
    }

    public final void setCtextUTF8EncodingDisabled(boolean ctextUTF8EncodingDisabled) {
        if (this.ctextUTF8EncodingDisabled != ctextUTF8EncodingDisabled) {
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
        if (!equals(this.location, location)) {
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
        if (!equals(this.userName, userName)) {
            String temp = this.userName;
            this.userName = userName;
            firePropertyChange(USER_NAME, temp, this.userName);
        }
    }

    @NotNull
    public final String getPassword() {
        return password;
    }

    /**
     * The password is held as a plain String and takes part in equals and hashCode. Two
     * definitions that differ only in password are therefore not equal and usually hash
     * differently.
     */
    public final void setPassword(@NotNull String password) {
        if (!equals(this.password, password)) {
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
        if (this.cipherSuite != cipherSuite) {
            CipherSuiteType temp = this.cipherSuite;
            this.cipherSuite = cipherSuite;
            firePropertyChange(CIPHER_SUITE, temp, this.cipherSuite);
        }
    }

    /**
     * Unlike most accessors in this class, the getter and setter for image byte order are not
     * final, so a subclass may override them.
     */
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
        if (this.suspendedTimeoutEnabled != suspendedTimeoutEnabled) {
            boolean temp = this.suspendedTimeoutEnabled;
            this.suspendedTimeoutEnabled = suspendedTimeoutEnabled;
            firePropertyChange(SUSPENDED_TIMEOUT_ENABLED, temp, this.suspendedTimeoutEnabled);
        }
    }

    public final int getSuspendedTimeout() {
        return suspendedTimeout;
    }

    /**
     * Kept separately from suspendedTimeoutEnabled, with no cross-check. The default is 0.
     */
    public final void setSuspendedTimeout(int suspendedTimeout) {
        if (this.suspendedTimeout != suspendedTimeout) {
            int temp = this.suspendedTimeout;
            this.suspendedTimeout = suspendedTimeout;
            firePropertyChange(SUSPENDED_TIMEOUT, temp, this.suspendedTimeout);
        }
    }

    public final boolean isTraceSession() {
        return traceSession;
    }

    public final void setTraceSession(boolean traceSession) {
        if (this.traceSession != traceSession) {
            boolean temp = this.traceSession;
            this.traceSession = traceSession;
            firePropertyChange(TRACE_SESSION, temp, this.traceSession);
        }
    }

    public final boolean isConfigureForReplay() {
        return configureForReplay;
    }

    public final void setConfigureForReplay(boolean configureForReplay) {
        if (this.configureForReplay != configureForReplay) {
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
     * Replaces the whole settings object when it is not equal to the current one. The old object
     * is handed to listeners as the old value, and the new one becomes the field as passed, not a
     * copy.
     */
    public final void setWindowManagerSettings(@NotNull WindowManagerSettings windowManagerSettings) {
        if (!equals(this.windowManagerSettings, windowManagerSettings)) {
            Object temp = this.windowManagerSettings;
            this.windowManagerSettings = windowManagerSettings;
            firePropertyChange(WINDOW_MANAGER_SETTINGS, temp, this.windowManagerSettings);
        }
    }

    @NotNull
    public final MutableList<FontPathElement> getFontPathElements() {
        return fontPathElements;
    }

    /**
     * The field takes the caller's list itself, not a copy. Later edits through the caller's
     * reference change this definition's list and its hash, without any property event from this
     * class. Listeners receive the previous list instance as the old value.
     */
    public final void setFontPathElements(@NotNull MutableList<FontPathElement> newFontPathElements) {
        if (!equals(fontPathElements, newFontPathElements)) {
            MutableList<FontPathElement> temp = this.fontPathElements;

            this.fontPathElements = newFontPathElements;

            firePropertyChange(FONT_PATH_ELEMENTS, temp, this.fontPathElements);

        }
    }

    public final boolean isAllowFontSubstitution() {
        return allowFontSubstitution;
    }

    public final void setAllowFontSubstitution(boolean allowFontSubstitution) {
        if (this.allowFontSubstitution != allowFontSubstitution) {
            boolean temp = this.allowFontSubstitution;
            this.allowFontSubstitution = allowFontSubstitution;
            firePropertyChange(FONT_SUBSTITUTION_ENABLED, temp, this.allowFontSubstitution);
        }
    }

    public final boolean isUseClientFontServer() {
        return useClientFontServer;
    }

    public final void setUseClientFontServer(boolean useClientFontServer) {
        if (this.useClientFontServer != useClientFontServer) {
            boolean temp = this.useClientFontServer;
            this.useClientFontServer = useClientFontServer;
            firePropertyChange(USE_CLIENT_FONT_SERVER, temp, this.useClientFontServer);
        }
    }

    public final boolean isAllowFontScaling() {
        return allowFontScaling;
    }

    public final void setAllowFontScaling(boolean allowFontScaling) {
        if (this.allowFontScaling != allowFontScaling) {
            boolean temp = this.allowFontScaling;
            this.allowFontScaling = allowFontScaling;
            firePropertyChange(ALLOW_FONT_SCALING, temp, this.allowFontScaling);
        }
    }

    public final boolean isPermitClientSetFontPath() {
        return permitClientSetFontPath;
    }

    public final void setPermitClientSetFontPath(boolean permitClientSetFontPath) {
        if (this.permitClientSetFontPath != permitClientSetFontPath) {
            boolean temp = this.permitClientSetFontPath;
            this.permitClientSetFontPath = permitClientSetFontPath;
            firePropertyChange(PERMIT_SET_FONT_PATH, temp, this.permitClientSetFontPath);
        }
    }

    public final boolean isTreatFontServerAsInvalidFPE() {
        return treatFontServerAsInvalidFPE;
    }

    public final void setTreatFontServerAsInvalidFPE(boolean treatFontServerAsInvalidFPE) {
        if (this.treatFontServerAsInvalidFPE != treatFontServerAsInvalidFPE) {
            boolean temp = this.treatFontServerAsInvalidFPE;
            this.treatFontServerAsInvalidFPE = treatFontServerAsInvalidFPE;
            firePropertyChange(TREAT_FONT_SERVER_AS_INVALID_FPE, temp, this.treatFontServerAsInvalidFPE);
        }
    }

    public final boolean isDiscardInvalidFontPath() {
        return discardInvalidFontPath;
    }

    public final void setDiscardInvalidFontPath(boolean discardInvalidFontPath) {
        if (this.discardInvalidFontPath != discardInvalidFontPath) {
            boolean temp = this.discardInvalidFontPath;
            this.discardInvalidFontPath = discardInvalidFontPath;
            firePropertyChange(DISCARD_INVALID_FONT_PATH, temp, this.discardInvalidFontPath);
        }
    }

    public final boolean isSendErrorOnInvalidFontPath() {
        return sendErrorOnInvalidFontPath;
    }

    public final void setSendErrorOnInvalidFontPath(boolean sendErrorOnInvalidFontPath) {
        if (this.sendErrorOnInvalidFontPath != sendErrorOnInvalidFontPath) {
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
     * Replacing the reference fires an event. Because colorDatabase is left out of equals and
     * hashCode, this change never alters equality or the hash.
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

    public final void setSessionSettings(@NotNull SessionSettings sessionSettings) {
        if (!equals(this.sessionSettings, sessionSettings)) {
            SessionSettings old = this.sessionSettings;
            this.sessionSettings = sessionSettings;
            firePropertyChange(SESSION_SETTINGS, old, this.sessionSettings);
        }
    }

    @NotNull
    public final String getRootWindowTitle() {
        return rootWindowTitle;
    }

    public final void setRootWindowTitle(@NotNull String rootWindowTitle) {
        if (!equals(this.rootWindowTitle, rootWindowTitle)) {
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
     * There is no setter, so the screen list object stays the one created at construction and is
     * only changed in place. Its contents count toward equals and hashCode, so editing the list
     * changes this definition's equality and hash.
     */
    @NotNull
    public final MutableList<ScreenSettings> getScreenSettings() {
        return screenSettings;
    }

    @NotNull
    public final KeyboardSettings getKeyboardSettings() {
        return keyboardSettings;
    }

    public final void setKeyboardSettings(@NotNull KeyboardSettings keyboardSettings) {
        if (!equals(this.keyboardSettings, keyboardSettings)) {
            KeyboardSettings old = this.keyboardSettings;
            this.keyboardSettings = keyboardSettings;
            firePropertyChange(KEYBOARD_SETTINGS, old, this.keyboardSettings);
        }
    }

    @NotNull
    public final MouseSettings getMouseSettings() {
        return mouseSettings;
    }

    public final void setMouseSettings(@NotNull MouseSettings mouseSettings) {
        if (!equals(this.mouseSettings, mouseSettings)) {
            MouseSettings old = this.mouseSettings;
            this.mouseSettings = mouseSettings;
            firePropertyChange(MOUSE_SETTINGS, old, this.mouseSettings);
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
     * No range is enforced. Zero or negative values are stored and fire an event like any other
     * change.
     */
    public final void setInstanceLimit(int instanceLimit) {
        if (this.instanceLimit != instanceLimit) {
            int temp = this.instanceLimit;
            this.instanceLimit = instanceLimit;
            firePropertyChange(INSTANCE_LIMIT, temp, this.instanceLimit);
        }
    }

    /**
     * Returns only the display name, so two different definitions with the same name print the
     * same.
     */
    @Override
    public final String toString() {
        return getName();
    }


    /**
     * Compares every field except colorDatabase, which is marked to be left out. The getClass test
     * below means a subclass instance never equals a plain SessionDefinition, even with identical
     * settings. Any field added to this class has to be added here and to hashCode in the same
     * change, or two equal objects could hash differently.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass rather than instanceof keeps equality symmetric across subclasses. It also
        // means the cast below cannot throw ClassCastException.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Fields held by the superclass, passed in through the constructor, are compared before
        // the fields of this class.
        if (!super.equals(obj)) {
            return false;
        }

        SessionDefinition that = (SessionDefinition) obj;

        // Enum fields are compared with ==. Object fields call equals on this side, so they rely
        // on being non-null here.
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

    /**
     * Starts from the superclass hash and folds in each field with the usual multiply-by-31 step;
     * int overflow simply wraps. Almost every setter changes a field that feeds this value, so an
     * instance used as a hash map key or held in a hash set must be taken out before it is changed
     * and put back afterwards, or it can no longer be found. colorDatabase is left out here to
     * match equals.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The same field set as in equals must appear here; the order only affects the resulting
        // number, not correctness.
        result = 31 * result + sessionPersistence.hashCode();
        result = 31 * result + compressionXServerProtocol.hashCode();
        result = 31 * result + compressionImageQuality;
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
        result = 31 * result + cipherSuite.hashCode();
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
        result = 31 * result + selectionBoundToClipboard.hashCode();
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
        result = 31 * result + instanceLimit;
        result = 31 * result + (traceSession ? 1 : 0);
        result = 31 * result + (configureForReplay ? 1 : 0);
        return result;
    }
}
