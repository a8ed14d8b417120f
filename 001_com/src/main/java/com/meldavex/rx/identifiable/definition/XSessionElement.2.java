package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.template.util.TemplateGenerator;
import com.meldavex.rx.util.LocaleUtil;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@XmlType(name = "x-session")
public class XSessionElement extends DefinitionElement implements IHasFontScalingEnabled {
    public static final String LOCAL_NAME = "x-session";  //NON-NLS
    /**
     * Starting values for middleButtonMovementLimit and middleButtonDetectionSpeed on every new
     * instance.
     */
    public static final int DEFAULT_MOVEMENT_LIMIT = 3;
    public static final int DEFAULT_DETECTION_SPEED = 30;
    /**
     * Starting value for consolidateMouseClicksInterval on every new instance.
     */
    public static final int DEFAULT_CONSOLIDATE_MOUSE_CLICKS_INTERVAL = 1000;

    /**
     * Same as create(true), so GLX is enabled and direct rendering is forced.
     */
    public static XSessionElement create() {
        return create(true);
    }

    public static XSessionElement create(boolean enableGLX) {
        XSessionElement xSession = new XSessionElement();
        xSession.setId(UUID.randomUUID());
        xSession.setName(getResourceString("MySessionsP_GeneralP_VALUE_NewSessionTitle"));
        // The eight built-in font references are appended in this fixed order, and the font path
        // keeps that order.
        xSession.getFontPathElements().add(BuiltInFontEnum.F75DPI.createFontRef());
        xSession.getFontPathElements().add(BuiltInFontEnum.F100DPI.createFontRef());
        xSession.getFontPathElements().add(BuiltInFontEnum.MISC.createFontRef());
        xSession.getFontPathElements().add(BuiltInFontEnum.SUN.createFontRef());
        xSession.getFontPathElements().add(BuiltInFontEnum.IBM.createFontRef());
        xSession.getFontPathElements().add(BuiltInFontEnum.HP.createFontRef());
        xSession.getFontPathElements().add(BuiltInFontEnum.DEC.createFontRef());
        xSession.getFontPathElements().add(BuiltInFontEnum.UTFMISC.createFontRef());
        // The Japanese font is appended last, and only when the UI language is Japanese. The
        // default font path therefore depends on the language at creation time.
        if (LocaleUtil.isJapaneseLanguage()) {
            xSession.getFontPathElements().add(BuiltInFontEnum.JPNXCOM.createFontRef());
        }
        // These two references have no field initializer, so they must be set here for the new
        // session to be complete.
        xSession.setColorSchemeRef(ColorSchemeElement.createDefaultRef());
        xSession.setKeyboardMapRef(KeyboardMapElement.createDefaultRef());
        // A new session starts with exactly one screen.
        final ScreenElement screen = ScreenElement.create();
        xSession.getScreens().add(screen);
        // Direct rendering follows the same flag as GLX. create(false) leaves GLX off and direct
        // rendering not forced, and create(true) turns both on.
        xSession.setGLXExtension(GLXExtensionElement.create(enableGLX));
        xSession.getGLXExtension().setDirectRenderingForced(enableGLX);
        // Every extension element is created here. MIT-SHM and the general-purpose MIT-SHM start
        // disabled and all others enabled. The render extension uses its own element type and
        // factory.
        xSession.setXTestExtension(XProtocolExtensionElement.create(true));
        xSession.setBigRequestsExtension(XProtocolExtensionElement.create(true));
        xSession.setMITSharedMemoryExtension(XProtocolExtensionElement.create(false));
        xSession.setMITSundryExtension(XProtocolExtensionElement.create(true));
        xSession.setRandRExtension(XProtocolExtensionElement.create(true));
        xSession.setRenderExtension(RenderExtensionElement.create());
        xSession.setShapeExtension(XProtocolExtensionElement.create(true));
        xSession.setXFixesExtension(XProtocolExtensionElement.create(true));
        xSession.setCompositeExtension(XProtocolExtensionElement.create(true));
        xSession.setXKeyboardExtension(XProtocolExtensionElement.create(true));
        xSession.setDamageExtension(XProtocolExtensionElement.create(true));
        xSession.setGPMITSharedMemoryExtension(XProtocolExtensionElement.create(false));
        xSession.setXDirectAccessExtension(XProtocolExtensionElement.create(true));
        xSession.setXInputExtension(XProtocolExtensionElement.create(true));
        xSession.setSyncExtension(XProtocolExtensionElement.create(true));
        xSession.setBigFontExtension(XProtocolExtensionElement.create(true));
        xSession.setXGenericEventExtension(XProtocolExtensionElement.create(true));
        return xSession;
    }

    /**
     * Same defaults as create(), including GLX on. Only the display name differs.
     */
    public static XSessionElement createBuiltIn() {
        XSessionElement defaultXSession = XSessionElement.create();
        defaultXSession.setName(getResourceString("LABEL_FirstTimeSessionTitle"));
        return defaultXSession;
    }

    /**
     * Wraps this session in a new entry stamped with fileDateTime and appends it to the settings
     * file's session list. Nothing checks whether an entry for this session is already there, so
     * calling twice adds two entries.
     */
    public void addEntry(SettingsFile settingsFile, long fileDateTime) {
        final XSessionEntry sessionEntry = XSessionEntry.create(this, fileDateTime);
        settingsFile.getXSessions().add(sessionEntry);
    }

    //*****************************General*******************************//
    @XmlElement(name = "session-persistence", required = true)
    @NotNull
    private SessionPersistenceType sessionPersistence = SessionPersistenceType.NONE;

    /**
     * XML element names below must stay exactly as written, or settings saved earlier will no
     * longer load into these fields.
     */
    @XmlElement(name = "compress-server-protocol", required = true)
    @NotNull
    private CompressionType compressXServerProtocol = CompressionType.ALWAYS;

    @XmlElement(name = "perform-ip-keep-alives", required = true)
    private boolean keepAlivesEnabled = false;

    @XmlElement(name = "allow-remote-connections", required = true)
    private boolean remoteIPAllowed = true;

    @XmlElement(name = "host-based-auth-enabled", required = true)
    private boolean hostBasedAuthEnabled = false;

    //Hosts that should be allowed to connect.
    //Defaults to be empty
    @XmlElement(name = "authorized-hosts", required = true)
    @NotNull
    private String authorizedHosts = "";
    //***********************LoggingPreferences**************************//

    @XmlElement(name = "log-session-activity", required = true)
    private boolean logSessionActivity = false;

    @XmlElement(name = "log-network-activity", required = true)
    private boolean logNetworkActivity = false;

    @XmlElement(name = "log-font-activity", required = true)
    private boolean logFontActivity = false;

    @XmlElement(name = "log-keyboard-activity", required = true)
    private boolean logKeyboardActivity = false;

    @XmlElement(name = "log-protocol-errors", required = true)
    private boolean logProtocolErrors = false;

    //***********************ServerPreferences**************************//

    @XmlElement(name = "display-number", required = true)
    @XmlSchemaType(name = "display", namespace = "urn:com:meldavex:rx-types-4.0.0")
    private int displayNumber = 0;

    @XmlElement(name = "require-display-number", required = true)
    private boolean requireDisplayNumberEnabled = false;

    @XmlElement(name = "user-based-auth-enabled", required = true)
    private boolean userBasedAuthEnabled = false;

    /**
     * The schema type is "seconds", so the default of 300 is five minutes.
     */
    @XmlElement(name = "user-based-auth-timeout", required = true)
    @XmlSchemaType(name = "seconds", namespace = "urn:com:meldavex:rx-types-4.0.0")
    private int userAuthTimeout = 300;

    @XmlElement(name = "launch-xim", required = true)
    private boolean launchXim = false;

    @XmlElement(name = "override-xim-choice", required = true)
    private boolean overrideXimChoice = false;

    @XmlElement(name = "log-xim-activity", required = true)
    private boolean logXimActivity = false;
    //************************ServerOptions******************************//

    @XmlElement(name = "remote-window-manager-locale", required = true)
    @NotNull
    private String remoteWindowManagerLocale = "ISO8859-1";

    //*****************************SSH/Telnet OPTIONS*******************************//
    @XmlElement(name = "location", required = true)
    @NotNull
    private String location = "";

    @XmlElement(name = "user-name", required = true)
    @NotNull
    private String userName = "";

    @XmlElement(name = "tls-cipher-suite", required = true)
    @NotNull
    private CipherSuiteType cipherSuite = CipherSuiteType.TLS_AES_128_GCM_SHA256;

    @XmlElement(name = "suspended-timeout-enabled", required = true)
    private boolean suspendedTimeoutEnabled = false;

    /**
     * The schema type is "minutes", so the default is thirty minutes. The value is kept even while
     * suspendedTimeoutEnabled is false.
     */
    @XmlElement(name = "suspended-timeout", required = true)
    @XmlSchemaType(name = "minutes", namespace = "urn:com:meldavex:rx-types-4.0.0")
    private int suspendedTimeout = 30;

    /**
     * Held as a plain string in this element. It takes part in equals and hashCode like any other
     * setting.
     */
    @XmlElement(name = "password", required = true)
    @NotNull
    private String password = "";

    @XmlElement(name = "trace-session", required = true)
    private boolean traceSession = false;

    @XmlElement(name = "last-client-action", required = true)
    @NotNull
    private LastClientActionType lastClientAction = LastClientActionType.ResetSession;

    /**
     * The schema type is "seconds", so the default delay is two seconds.
     */
    @XmlElement(name = "last-client-action-delay", required = true)
    @XmlSchemaType(name = "seconds", namespace = "urn:com:meldavex:rx-types-4.0.0")
    private int lastClientActionDelay = 2;

    //*****************************SERVER CONFIGURATION*******************************//
    @XmlElement(name = "backing-store", required = true)
    @NotNull
    private BackingStoreType backingStore = BackingStoreType.ByRequestWithUnders;

    @XmlElement(name = "backspace-sends", required = true)
    @NotNull
    private BackspaceSendsType backspaceSends = BackspaceSendsType.Backspace;

    @XmlElement(name = "x11r3-bugs-enabled", required = true)
    private boolean permitX11R3BugsEnabled = false;

    @XmlElement(name = "font-substitution-enabled", required = true)
    private boolean fontSubstitutionEnabled = true;

    //****************************Colors/Fonts*********************************//
    @XmlElementWrapper(name = "font-path")
    @XmlElement(name = "font-path-element")
    @NotNull
    private final List<DefinitionRefElement> fontPathElements = new ArrayList<>();

    /**
     * No initializer: null until create() or unmarshalling sets it.
     */
    @XmlElement(name = "color-scheme-ref", required = true)
    @NotNull
    private DefinitionRefElement colorSchemeRef;

    //******************************X Session*****************************//
    @XmlElement(name = "single-window-mode", required = true)
    private boolean singleWindowMode = true;

    @XmlElement(name = "show-root-window", required = true)
    private boolean showRootWindow = false;

    //**************************PROTOCOL OPTIONS********************************//
    @XmlElementWrapper(name = "screens")
    @XmlElement(name = "screen")
    @NotNull
    private final List<ScreenElement> screens = new ArrayList<>();

    /**
     * This and every extension field below have no initializer and stay null until create() or
     * unmarshalling assigns them.
     */
    @XmlElement(name = "glx-extension", required = true)
    @NotNull
    private GLXExtensionElement glxExtension;

    @XmlElement(name = "xtest-extension", required = true)
    @NotNull
    private XProtocolExtensionElement xtestExtension;

    @XmlElement(name = "big-requests-extension", required = true)
    @NotNull
    private XProtocolExtensionElement bigRequestsExtension;

    @XmlElement(name = "mit-shm-extension", required = true)
    @NotNull
    private XProtocolExtensionElement mitShmExtension;

    @XmlElement(name = "mit-sundry-extension", required = true)
    @NotNull
    private XProtocolExtensionElement mitSundryExtension;

    @XmlElement(name = "render-extension", required = true)
    @NotNull
    private RenderExtensionElement renderExtension;

    @XmlElement(name = "shape-extension", required = true)
    @NotNull
    private XProtocolExtensionElement shapeExtension;

    @XmlElement(name = "fixes-extension", required = true)
    @NotNull
    private XProtocolExtensionElement fixesExtension;

    @XmlElement(name = "composite-extension", required = true)
    @NotNull
    private XProtocolExtensionElement compositeExtension;

    //This correspond to the damage extension.
    @XmlElement(name = "damage-extension", required = true)
    @NotNull
    private XProtocolExtensionElement damageExtension;

    //This is the general purpose extension for SHM
    @XmlElement(name = "gp-mit-shm-extension", required = true)
    @NotNull
    private XProtocolExtensionElement gpMitShmExtension;

    //This is the general purpose extension for direct access
    @XmlElement(name = "x-direct-access-extension", required = true)
    @NotNull
    private XProtocolExtensionElement xDirectAccessExtension;

    @XmlElement(name = "keyboard-remapping-enabled", required = true)
    private boolean permitKeyboardRemapping = false;

    @XmlElement(name = "xinput-extension", required = true)
    @NotNull
    private XProtocolExtensionElement xinputExtension;

    //by default, the PRIMARY selection is bound to the clipboard
    @XmlElement(name = "bound-clipboard-selection", required = true)
    @NotNull
    private XSelectionType boundClipboardSelection = XSelectionType.PRIMARY;

    @XmlElement(name = "use-client-font-server", required = true)
    private boolean useClientFontServer = false;

    @XmlElement(name = "font-scaling-enabled", required = true)
    private boolean fontScalingEnabled = true;

    @XmlElement(name = "sync-extension", required = true)
    @NotNull
    private XProtocolExtensionElement syncExtension;

    //**********************COMPATIBILITY*******************************//
    @XmlElement(name = "permit-set-font-path", required = true)
    private boolean permitSetFontPath = true;

    @XmlElement(name = "treat-font-server-as-invalid-fpe", required = true)
    private boolean treatFontServerAsInvalidFPE = false;

    @XmlElement(name = "discard-invalid-font-path", required = true)
    private boolean discardInvalidFontPath = true;

    @XmlElement(name = "send-error-on-invalid-font-path", required = true)
    private boolean sendErrorOnInvalidFontPath = true;

    @XmlElement(name = "big-font-extension", required = true)
    @NotNull
    private XProtocolExtensionElement bigFontExtension;

    /**
     * No initializer, so it starts false.
     */
    @XmlElement(name = "set-max-colormaps-to-one", required = true)
    private boolean setMaxColormapsToOne;

    @XmlElement(name = "enable-middle-button-emulation", required = true)
    private boolean enableMiddleButtonEmulation = false;
    /**
     * Starts at DEFAULT_DETECTION_SPEED. The setter stores any int without a range check.
     */
    @XmlElement(name = "middle-button-detection-speed", required = true)
    private int middleButtonDetectionSpeed = DEFAULT_DETECTION_SPEED;
    /**
     * Starts at DEFAULT_MOVEMENT_LIMIT. The setter stores any int without a range check.
     */
    @XmlElement(name = "middle-button-movement-limit", required = true)
    private int middleButtonMovementLimit = DEFAULT_MOVEMENT_LIMIT;

    @XmlElement(name = "keyboard-map-ref", required = true)
    @NotNull
    private DefinitionRefElement keyboardMapRef;

    //***************ADVANCED********************************//
    @XmlElement(name = "auto-start", required = true)
    private boolean autoStart;
    @XmlElement(name = "disable-sharing", required = true)
    private boolean disableSharing = false;
    @XmlElement(name = "instance-limit-enabled", required = true)
    private boolean instanceLimitEnabled = false;
    /**
     * Starts at 1 and is kept even while instanceLimitEnabled is false.
     */
    @XmlElement(name = "instance-limit", required = true)
    private int instanceLimit = 1;

    @XmlElement(name = "configure-for-replay", required = true)
    private boolean configureForReplay = false;

    @XmlElement(name = "log-ssh-debug-output", required = true)
    private boolean logSshDebugOutput = false;

    //**************CROSS SECTION************************//
    @XmlElement(name = "mouse-wheel", required = true)
    @NotNull
    private MouseWheelEnum mouseWheel = MouseWheelEnum.MAP_SCROLL_UP_TO_BUTTON4__SCROLL_DOWN_TO_BUTTON5;

    @XmlElement(name = "x-generic-event-extension", required = true)
    @NotNull
    private XProtocolExtensionElement xGenericEventExtension;

    @XmlElement(name = "x-keyboard-extension", required = true)
    @NotNull
    private XProtocolExtensionElement xkeyboardExtension;

    @XmlElement(name = "enable-consolidate-mouse-clicks", required = true)
    private boolean consolidateMouseClicksEnabled = false;

    /**
     * The element name keeps the "enable-" prefix of the flag above, and must stay that way to
     * match saved files.
     */
    @XmlElement(name = "enable-consolidate-mouse-clicks-interval", required = true)
    private int consolidateMouseClicksInterval = DEFAULT_CONSOLIDATE_MOUSE_CLICKS_INTERVAL;

    @XmlElement(name = "r-and-r-extension", required = true)
    @NotNull
    private XProtocolExtensionElement randRExtension;

    //Disables UTF-8 encoding of CTEXT; UTF-8 encoding is allowed by default.
    @XmlElement(name = "ctext-utf8-encoding-disabled", required = true)
    private boolean ctextUTF8EncodingDisabled = false;

    /**
     * Defaults to 1. The setter applies no range check.
     */
    @XmlElement(name = "compress-image-quality", required = true)
    private int compressImageQuality = 1;

    // This option removes the text spot location
    @XmlElement(name = "remove-spot-location", required = true)
    private boolean removeSpotLocation = false;

    @XmlElement(name = "image-byte-order", required = true)
    private ImageByteOrderType imageByteOrder = ImageByteOrderType.LSB;

    @NotNull
    public SessionPersistenceType getSessionPersistence() {
        return sessionPersistence;
    }
    
    public void setSessionPersistence(@NotNull final SessionPersistenceType sessionPersistence) {
        this.sessionPersistence = sessionPersistence;
    }

    @NotNull
    public CompressionType getCompressXServerProtocol() {
        return compressXServerProtocol;
    }

    public void setCompressXServerProtocol(@NotNull final CompressionType compressionType) {
        this.compressXServerProtocol = compressionType;
    }

    public int getCompressImageQuality() {
        return compressImageQuality;
    }

    /**
     * Stored as given. Any limits on image quality are not applied here.
     */
    public void setCompressImageQuality(int imageQuality) {
        this.compressImageQuality = imageQuality;
    }

    public boolean isKeepAlivesEnabled() {
        return keepAlivesEnabled;
    }

    public void setKeepAlivesEnabled(final boolean keepAlivesEnabled) {
        this.keepAlivesEnabled = keepAlivesEnabled;
    }

    public boolean isRemoteIPAllowed() {
        return remoteIPAllowed;
    }

    public void setRemoteIPAllowed(final boolean remoteIPAllowed) {
        this.remoteIPAllowed = remoteIPAllowed;
    }

    public boolean isHostBasedAuthEnabled() {
        return hostBasedAuthEnabled;
    }

    public void setHostBasedAuthEnabled(final boolean hostBasedAuthEnabled) {
        this.hostBasedAuthEnabled = hostBasedAuthEnabled;
    }

    @NotNull
    public String getAuthorizedHosts() {
        return authorizedHosts;
    }

    public void setAuthorizedHosts(@NotNull final String authorizedHosts) {
        this.authorizedHosts = authorizedHosts;
    }

    public boolean isLaunchXim() {
        return launchXim;
    }

    public void setLaunchXim(boolean launchXIM) {
        this.launchXim = launchXIM;
    }

    public boolean isOverrideXimChoice() {
        return overrideXimChoice;
    }

    public void setOverrideXimChoice(boolean overrideXimChoice) {
        this.overrideXimChoice = overrideXimChoice;
    }

    public boolean isRemoveSpotLocation() {
        return removeSpotLocation;
    }

    public ImageByteOrderType getImageByteOrder() {
        return imageByteOrder;
    }

    public void setImageByteOrder(final ImageByteOrderType imageByteOrder) {
        this.imageByteOrder = imageByteOrder;
    }

    public void setRemoveSpotLocation(boolean removeSpotLocation) {
        this.removeSpotLocation = removeSpotLocation;
    }

    public boolean isLogSessionActivity() {
        return logSessionActivity;
    }

    public void setLogSessionActivity(final boolean logSessionActivity) {
        this.logSessionActivity = logSessionActivity;
    }

    public boolean isLogNetworkActivity() {
        return logNetworkActivity;
    }

    public void setLogNetworkActivity(final boolean logNetworkActivity) {
        this.logNetworkActivity = logNetworkActivity;
    }

    public boolean isLogFontActivity() {
        return logFontActivity;
    }

    public void setLogFontActivity(final boolean logFontActivity) {
        this.logFontActivity = logFontActivity;
    }

    public boolean isLogKeyboardActivity() {
        return logKeyboardActivity;
    }

    public void setLogKeyboardActivity(final boolean logKeyboardActivity) {
        this.logKeyboardActivity = logKeyboardActivity;
    }

    public boolean isLogProtocolErrors() {
        return logProtocolErrors;
    }

    public void setLogProtocolErrors(final boolean logProtocolErrors) {
        this.logProtocolErrors = logProtocolErrors;
    }

    public boolean isLogXimActivity() {
        return logXimActivity;
    }

    public void setLogXimActivity(boolean logXimActivity) {
        this.logXimActivity = logXimActivity;
    }

    public boolean isLogSshDebugOutput() {
        return logSshDebugOutput;
    }

    public void setLogSshDebugOutput(final boolean logSshDebugOutput) {
        this.logSshDebugOutput = logSshDebugOutput;
    }

    public int getDisplayNumber() {
        return displayNumber;
    }

    /**
     * Stored as given, with no check of the display number range.
     */
    public void setDisplayNumber(final int displayNumber) {
        this.displayNumber = displayNumber;
    }

    public boolean isRequireDisplayNumberEnabled() {
        return requireDisplayNumberEnabled;
    }

    public void setRequireDisplayNumberEnabled(final boolean requireDisplayNumberEnabled) {
        this.requireDisplayNumberEnabled = requireDisplayNumberEnabled;
    }

    public boolean isUserBasedAuthEnabled() {
        return userBasedAuthEnabled;
    }

    public void setUserBasedAuthEnabled(final boolean userBasedAuthEnabled) {
        this.userBasedAuthEnabled = userBasedAuthEnabled;
    }

    public int getUserAuthTimeout() {
        return userAuthTimeout;
    }

    /**
     * Interpreted as seconds, per the schema type on the field.
     */
    public void setUserAuthTimeout(final int userAuthTimeout) {
        this.userAuthTimeout = userAuthTimeout;
    }

    @NotNull
    public String getRemoteWindowManagerLocale() {
        return remoteWindowManagerLocale;
    }

    public void setRemoteWindowManagerLocale(@NotNull final String remoteWindowManagerLocale) {
        this.remoteWindowManagerLocale = remoteWindowManagerLocale;
    }

    @NotNull
    public String getLocation() {
        return location;
    }

    public void setLocation(@NotNull final String location) {
        this.location = location;
    }

    @NotNull
    public String getUserName() {
        return userName;
    }

    public void setUserName(@NotNull final String userName) {
        this.userName = userName;
    }

    @NotNull
    public String getPassword() {
        return password;
    }

    public void setPassword(@NotNull final String password) {
        this.password = password;
    }

    @NotNull
    public CipherSuiteType getCipherSuite() {
        return cipherSuite;
    }

    public void setCipherSuite(@NotNull final CipherSuiteType cipherSuite) {
        this.cipherSuite = cipherSuite;
    }

    public int getSuspendedTimeout() {
        return suspendedTimeout;
    }

    /**
     * Interpreted as minutes, per the schema type on the field.
     */
    public void setSuspendedTimeout(final int suspendedTimeout) {
        this.suspendedTimeout = suspendedTimeout;
    }

    public boolean isSuspendedTimeoutEnabled() {
        return suspendedTimeoutEnabled;
    }

    public void setSuspendedTimeoutEnabled(boolean timeoutEnabled) {
        this.suspendedTimeoutEnabled = timeoutEnabled;
    }

    public boolean isTraceSession() {
        return traceSession;
    }

    public void setTraceSession(final boolean traceSession) {
        this.traceSession = traceSession;
    }

    public boolean isConfigureForReplay() {
        return configureForReplay;
    }

    public void setConfigureForReplay(boolean configureForReplay) {
        this.configureForReplay = configureForReplay;
    }

    @NotNull
    public LastClientActionType getLastClientAction() {
        return lastClientAction;
    }

    public void setLastClientAction(@NotNull final LastClientActionType lastClientAction) {
        this.lastClientAction = lastClientAction;
    }

    public int getLastClientActionDelay() {
        return lastClientActionDelay;
    }

    /**
     * Interpreted as seconds, per the schema type on the field.
     */
    public void setLastClientActionDelay(final int lastClientActionDelay) {
        this.lastClientActionDelay = lastClientActionDelay;
    }

    /**
     * A replay server is exactly a session with configureForReplay set. Nothing else feeds this
     * result.
     */
    public boolean isReplayServer() {
        return isConfigureForReplay();
    }

    /**
     * True only for a replay server in multiple-window mode, so single-window mode always gives
     * false.
     */
    public boolean isRWMReplayServer() {
        return isReplayServer() && !isSingleWindowMode();
    }

    @NotNull
    public BackingStoreType getBackingStore() {
        return backingStore;
    }

    public void setBackingStore(@NotNull final BackingStoreType backingStore) {
        this.backingStore = backingStore;
    }

    @NotNull
    public BackspaceSendsType getBackspaceSends() {
        return backspaceSends;
    }

    public void setBackspaceSends(@NotNull final BackspaceSendsType backspaceSends) {
        this.backspaceSends = backspaceSends;
    }

    public boolean isPermitKeyboardRemapping() {
        return permitKeyboardRemapping;
    }

    public void setPermitKeyboardRemapping(final boolean permitKeyboardRemapping) {
        this.permitKeyboardRemapping = permitKeyboardRemapping;
    }

    public boolean isPermitX11R3BugsEnabled() {
        return permitX11R3BugsEnabled;
    }

    public void setPermitX11R3BugsEnabled(final boolean enabled) {
        permitX11R3BugsEnabled = enabled;
    }

    /**
     * Whether CTEXT UTF8 encoding disabled for CTEXT selection.
     *
     * @return true if CTEXT UTF8 encoding disabled.
     */
    public boolean isCTextUTF8EncodingDisabled() {
        return ctextUTF8EncodingDisabled;
    }

    public void setCTextUTF8EncodingDisabled(boolean disabled) {
        this.ctextUTF8EncodingDisabled = disabled;
    }

    @NotNull
    public XSelectionType getBoundClipboardSelection() {
        return boundClipboardSelection;
    }

    public void setBoundClipboardSelection(@NotNull final XSelectionType boundSelection) {
        this.boundClipboardSelection = boundSelection;
    }

    public boolean isFontSubstitutionEnabled() {
        return fontSubstitutionEnabled;
    }

    public void setFontSubstitutionEnabled(final boolean fontSubstitutionEnabled) {
        this.fontSubstitutionEnabled = fontSubstitutionEnabled;
    }

    public boolean isUseClientFontServer() {
        return useClientFontServer;
    }

    public void setUseClientFontServer(final boolean useClientFontServer) {
        this.useClientFontServer = useClientFontServer;
    }

    public boolean isFontScalingEnabled() {
        return fontScalingEnabled;
    }

    public void setFontScalingEnabled(final boolean fontScalingEnabled) {
        this.fontScalingEnabled = fontScalingEnabled;
    }

    /**
     * Returns the live list, not a copy. create() appends to it directly, and any change shows up
     * in equals, hashCode and the marshalled XML.
     */
    @NotNull
    public List<DefinitionRefElement> getFontPathElements() {
        return fontPathElements;
    }

    @NotNull
    public DefinitionRefElement getColorSchemeRef() {
        return colorSchemeRef;
    }

    public void setColorSchemeRef(@NotNull final DefinitionRefElement colorSchemeRef) {
        this.colorSchemeRef = colorSchemeRef;
    }

    public boolean isSetMaxColormapsToOne() {
        return setMaxColormapsToOne;
    }

    public void setSetMaxColormapsToOne(final boolean setMaxColormapsToOne) {
        this.setMaxColormapsToOne = setMaxColormapsToOne;
    }

    public boolean isEnableMiddleButtonEmulation() {
        return enableMiddleButtonEmulation;
    }

    public void setEnableMiddleButtonEmulation(final boolean enableMiddleButtonEmulation) {
        this.enableMiddleButtonEmulation = enableMiddleButtonEmulation;
    }

    public int getMiddleButtonDetectionSpeed() {
        return middleButtonDetectionSpeed;
    }

    public void setMiddleButtonDetectionSpeed(final int middleButtonDetectionSpeed) {
        this.middleButtonDetectionSpeed = middleButtonDetectionSpeed;
    }

    public int getMiddleButtonMovementLimit() {
        return middleButtonMovementLimit;
    }

    public void setMiddleButtonMovementLimit(final int middleButtonMovementLimit) {
        this.middleButtonMovementLimit = middleButtonMovementLimit;
    }

    public boolean isSingleWindowMode() {
        return singleWindowMode;
    }

    public void setSingleWindowMode(final boolean singleWindowMode) {
        this.singleWindowMode = singleWindowMode;
    }

    public boolean isShowRootWindow() {
        return showRootWindow;
    }

    public void setShowRootWindow(final boolean showRootWindow) {
        this.showRootWindow = showRootWindow;
    }

    /**
     * Returns the live list, not a copy. Changes made through it are part of this session's state.
     */
    @NotNull
    public List<ScreenElement> getScreens() {
        return screens;
    }

    public GLXExtensionElement getGLXExtension() {
        return glxExtension;
    }

    public void setGLXExtension(GLXExtensionElement glxExtension) {
        this.glxExtension = glxExtension;
    }

    public XProtocolExtensionElement getXTestExtension() {
        return xtestExtension;
    }

    public void setXTestExtension(XProtocolExtensionElement xtestExtension) {
        this.xtestExtension = xtestExtension;
    }

    @NotNull
    public XProtocolExtensionElement getBigRequestsExtension() {
        return bigRequestsExtension;
    }

    public void setBigRequestsExtension(@NotNull final XProtocolExtensionElement bigRequestsExtension) {
        this.bigRequestsExtension = bigRequestsExtension;
    }

    public XProtocolExtensionElement getMITSundryExtension() {
        return mitSundryExtension;
    }

    public void setMITSundryExtension(XProtocolExtensionElement mitSundryExtension) {
        this.mitSundryExtension = mitSundryExtension;
    }

    public XProtocolExtensionElement getMITSharedMemoryExtension() {
        return mitShmExtension;
    }

    public void setMITSharedMemoryExtension(XProtocolExtensionElement mitShmExtension) {
        this.mitShmExtension = mitShmExtension;
    }

    @NotNull
    public XProtocolExtensionElement getRandRExtension() {
        return randRExtension;
    }

    public void setRandRExtension(@NotNull final XProtocolExtensionElement randRExtension) {
        this.randRExtension = randRExtension;
    }

    @NotNull
    public RenderExtensionElement getRenderExtension() {
        return renderExtension;
    }

    public void setRenderExtension(@NotNull final RenderExtensionElement renderExtension) {
        this.renderExtension = renderExtension;
    }

    @NotNull
    public XProtocolExtensionElement getShapeExtension() {
        return shapeExtension;
    }

    public void setShapeExtension(@NotNull final XProtocolExtensionElement shapeExtension) {
        this.shapeExtension = shapeExtension;
    }

    public XProtocolExtensionElement getXFixesExtension() {
        return fixesExtension;
    }

    public void setXFixesExtension(XProtocolExtensionElement fixesExtension) {
        this.fixesExtension = fixesExtension;
    }

    public void setXKeyboardExtension(XProtocolExtensionElement xKeyboardExtension) {
        xkeyboardExtension = xKeyboardExtension;
    }

    public XProtocolExtensionElement getXKeyboardExtension() {
        return xkeyboardExtension;
    }

    @NotNull
    public XProtocolExtensionElement getCompositeExtension() {
        return compositeExtension;
    }

    public void setCompositeExtension(@NotNull final XProtocolExtensionElement compositeExtension) {
        this.compositeExtension = compositeExtension;
    }

    @NotNull
    public XProtocolExtensionElement getDamageExtension() {
        return damageExtension;
    }

    public void setDamageExtension(@NotNull final XProtocolExtensionElement damageExtension) {
        this.damageExtension = damageExtension;
    }

    public XProtocolExtensionElement getGPMITSharedMemoryExtension() {
        return gpMitShmExtension;
    }

    public void setGPMITSharedMemoryExtension(XProtocolExtensionElement gpMITShmExtension) {
        this.gpMitShmExtension = gpMITShmExtension;
    }

    public XProtocolExtensionElement getXDirectAccessExtension() {
        return xDirectAccessExtension;
    }

    public void setXDirectAccessExtension(XProtocolExtensionElement xDirectAccessExtension) {
        this.xDirectAccessExtension = xDirectAccessExtension;
    }

    public XProtocolExtensionElement getXInputExtension() {
        return xinputExtension;
    }

    public void setXInputExtension(XProtocolExtensionElement xinputExtension) {
        this.xinputExtension = xinputExtension;
    }

    @NotNull
    public XProtocolExtensionElement getSyncExtension() {
        return syncExtension;
    }

    public void setSyncExtension(@NotNull final XProtocolExtensionElement syncExtension) {
        this.syncExtension = syncExtension;
    }

    public boolean isPermitSetFontPath() {
        return permitSetFontPath;
    }

    public void setPermitSetFontPath(boolean permitSetFontPath) {
        this.permitSetFontPath = permitSetFontPath;
    }

    public boolean isTreatFontServerAsInvalidFPE() {
        return treatFontServerAsInvalidFPE;
    }

    public void setTreatFontServerAsInvalidFPE(final boolean treatFontServerAsInvalidFPE) {
        this.treatFontServerAsInvalidFPE = treatFontServerAsInvalidFPE;
    }

    public boolean isDiscardInvalidFontPath() {
        return discardInvalidFontPath;
    }

    public void setDiscardInvalidFontPath(final boolean discardInvalidFontPath) {
        this.discardInvalidFontPath = discardInvalidFontPath;
    }

    public boolean isSendErrorOnInvalidFontPath() {
        return sendErrorOnInvalidFontPath;
    }

    public void setSendErrorOnInvalidFontPath(final boolean sendErrorOnInvalidFontPath) {
        this.sendErrorOnInvalidFontPath = sendErrorOnInvalidFontPath;
    }

    @NotNull
    public XProtocolExtensionElement getBigFontExtension() {
        return bigFontExtension;
    }

    public void setBigFontExtension(@NotNull final XProtocolExtensionElement bigFontExtension) {
        this.bigFontExtension = bigFontExtension;
    }

    @NotNull
    public DefinitionRefElement getKeyboardMapRef() {
        return keyboardMapRef;
    }

    public void setKeyboardMapRef(@NotNull final DefinitionRefElement keyboardMapRef) {
        this.keyboardMapRef = keyboardMapRef;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public boolean isDisableSharing() {
        return disableSharing;
    }

    public void setDisableSharing(boolean disableSharing) {
        this.disableSharing = disableSharing;
    }

    public boolean isInstanceLimitEnabled() {
        return instanceLimitEnabled;
    }

    public void setInstanceLimitEnabled(boolean instanceLimitEnabled) {
        this.instanceLimitEnabled = instanceLimitEnabled;
    }

    public int getInstanceLimit() {
        return instanceLimit;
    }

    public void setInstanceLimit(int instanceLimit) {
        this.instanceLimit = instanceLimit;
    }

    @NotNull
    public MouseWheelEnum getMouseWheel() {
        return mouseWheel;
    }

    public void setMouseWheel(@NotNull final MouseWheelEnum mouseWheel) {
        this.mouseWheel = mouseWheel;
    }

    public boolean isEnableConsolidateMouseClicks() {
        return consolidateMouseClicksEnabled;
    }

    public int getConsolidateMouseClicksInterval() {
        return consolidateMouseClicksInterval;
    }

    public void setEnableConsolidateMouseClicks(boolean enable) {
        consolidateMouseClicksEnabled = enable;
    }

    public void setConsolidateMouseClicksInterval(int interval) {
        consolidateMouseClicksInterval = interval;
    }

    @NotNull
    public XProtocolExtensionElement getXGenericEventExtension() {
        return xGenericEventExtension;
    }

    public void setXGenericEventExtension(@NotNull final XProtocolExtensionElement xGenericEventExtension) {
        this.xGenericEventExtension = xGenericEventExtension;
    }

    /**
     * Runs fixReference on the color scheme reference first, then on each font path entry in list
     * order. colorSchemeRef must be non-null here.
     */
    public void fixUpReferences(final UUID origUUID, final UUID mungedUUID, final String metaTagId) {
        fixReference(colorSchemeRef, origUUID, mungedUUID, metaTagId);
        for (final DefinitionRefElement fontRef : fontPathElements) {
            fixReference(fontRef, origUUID, mungedUUID, metaTagId);
        }
    }

    /**
     * Runs the base class step first, then remaps referenced ids with the session id. Built-in
     * color schemes and fonts keep their ids; every other color scheme or font reference id goes
     * through SettingsFile.mungeUUID.
     */
    @Override
    public void mungeUUID(final UUID xSessionId) {
        super.mungeUUID(xSessionId);
        // The color scheme's built-in check uses ColorSchemeElement. The font check below uses
        // BuiltInFontFactory, so each kind is judged by its own registry.
        if (!ColorSchemeElement.isBuiltInObject(colorSchemeRef.getId())) {
            colorSchemeRef.setId(SettingsFile.mungeUUID(colorSchemeRef.getId(), xSessionId));
        }
        for (final DefinitionRefElement fontRef : fontPathElements) {
            if (!BuiltInFontFactory.isBuiltInObject(fontRef.getId())) {
                fontRef.setId(SettingsFile.mungeUUID(fontRef.getId(), xSessionId));
            }
        }
    }

    /**
     * After the base name is translated, the names on the color scheme reference and on every font
     * path reference are passed through TemplateGenerator.translateName as well.
     */
    @Override
    public void deTokenizeName() {
        super.deTokenizeName();
        colorSchemeRef.setName(TemplateGenerator.translateName(colorSchemeRef.getName()));
        for (DefinitionRefElement fontRef : fontPathElements) {
            fontRef.setName(TemplateGenerator.translateName(fontRef.getName()));
        }
    }

    /**
     * Collects opcodes for the extensions enabled on this instance, in the order of the checks
     * below. The xSession argument is consulted only for the RWM decision. Every extension field
     * must be non-null or this throws NullPointerException.
     */
    public OpCode[] getEnabledExtensionOpCodes(final XSessionElement xSession) {
        final List<OpCode> list = new ArrayList<>();
        if (compositeExtension.isEnabled()) {
            list.add(OpCode.COMPOSITE);
        }
        if (damageExtension.isEnabled()) {
            list.add(OpCode.DAMAGE);
        }
        if (gpMitShmExtension.isEnabled()) {
            list.add(OpCode.GP_MIT_SHM);
        }
        if (glxExtension.isEnabled()) {
            list.add(OpCode.GLX);
        }
        if (mitShmExtension.isEnabled()) {
            list.add(OpCode.MIT_SHM);
        }
        if (mitSundryExtension.isEnabled()) {
            list.add(OpCode.MIT_SUNDRY_NONSTANDARD);
        }
        if (randRExtension.isEnabled()) {
            list.add(OpCode.RANDR);
        }
        if (renderExtension.isEnabled()) {
            list.add(OpCode.RENDER);
        }
        if (shapeExtension.isEnabled()) {
            list.add(OpCode.SHAPE);
        }
        if (bigRequestsExtension.isEnabled()) {
            list.add(OpCode.BIG_REQUESTS);
        }
        if (xDirectAccessExtension.isEnabled()) {
            list.add(OpCode.XDIRECTACCESS);
        }
        if (fixesExtension.isEnabled()) {
            list.add(OpCode.XFIXES);
        }
        if (xkeyboardExtension.isEnabled()) {
            list.add(OpCode.X_KEYBOARD);
        }
        if (xinputExtension.isEnabled()) {
            list.add(OpCode.XINPUT);
        }
        if (xtestExtension.isEnabled()) {
            list.add(OpCode.XTEST);
        }
        if (syncExtension.isEnabled()) {
            list.add(OpCode.SYNC);
        }
        if (bigFontExtension.isEnabled()) {
            list.add(OpCode.BIG_FONT);
        }
        if (xGenericEventExtension.isEnabled()) {
            list.add(OpCode.GENERIC_EVENT);
        }
        // Xinerama and XC-MISC depend on system properties, not on session settings. They are
        // therefore the same for every session in the process.
        if (SystemProperties.XineramaExtensionEnabled.isTrue()) {
            list.add(OpCode.XINERAMA);
        }
        if (SystemProperties.XcMiscExtensionEnabled.isTrue()) {
            list.add(OpCode.XC_MISC);
        }

        // The RWM extension is only offered to a replay server in multiple-window mode.
        if (xSession.isRWMReplayServer()) {
            list.add(OpCode.REFLECTION_WINDOW_MANAGER);
        }

        // The reflection input method opcode is always added, whatever the settings, so the
        // returned array is never empty.
        list.add(OpCode.REFLECTION_INPUT_METHOD);

        // The array is sized to the list, so its length equals the number of opcodes added.
        return list.toArray(new OpCode[list.size()]);
    }

    /**
     * True only when this session is in multiple-window mode and the passed session is not an RWM
     * replay server.
     */
    public boolean isRWMApplicable(final XSessionElement xSession) {
        return !isSingleWindowMode() && !xSession.isRWMReplayServer();
    }

    /**
     * Equal only for the exact same runtime class with matching base fields and every setting
     * below, including password, list contents in order, and each extension element. Any field
     * added here must also be added to hashCode, and the reverse.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // getClass() is used instead of instanceof, so an instance of a subclass is never equal to
        // an instance of this class.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        XSessionElement that = (XSessionElement) o;

        // Enums and primitives are compared with != below. String and element fields are compared
        // with equals, which assumes they are non-null.
        if (compressXServerProtocol != that.compressXServerProtocol) return false;
        if (displayNumber != that.displayNumber) return false;
        if (hostBasedAuthEnabled != that.hostBasedAuthEnabled) return false;
        if (keepAlivesEnabled != that.keepAlivesEnabled) return false;
        if (logFontActivity != that.logFontActivity) return false;
        if (logNetworkActivity != that.logNetworkActivity) return false;
        if (logProtocolErrors != that.logProtocolErrors) return false;
        if (logSessionActivity != that.logSessionActivity) return false;
        if (logKeyboardActivity != that.logKeyboardActivity) return false;
        if (logXimActivity != that.logXimActivity) return false;
        if (logSshDebugOutput != that.logSshDebugOutput) return false;
        if (remoteIPAllowed != that.remoteIPAllowed) return false;
        if (requireDisplayNumberEnabled != that.requireDisplayNumberEnabled) return false;
        if (sessionPersistence != that.sessionPersistence) return false;
        if (userBasedAuthEnabled != that.userBasedAuthEnabled) return false;
        if (userAuthTimeout != that.userAuthTimeout) return false;
        if (launchXim != that.launchXim) return false;
        if (overrideXimChoice != that.overrideXimChoice) return false;
        if (removeSpotLocation != that.removeSpotLocation) return false;
        if (cipherSuite != that.cipherSuite) return false;
        if (suspendedTimeout != that.suspendedTimeout) return false;
        if (suspendedTimeoutEnabled != that.suspendedTimeoutEnabled) return false;
        if (traceSession != that.traceSession) return false;
        if (configureForReplay != that.configureForReplay) return false;
        if (lastClientAction != that.lastClientAction) return false;
        if (lastClientActionDelay != that.lastClientActionDelay) return false;
        if (autoStart != that.autoStart) return false;
        if (disableSharing != that.disableSharing) return false;
        if (instanceLimitEnabled != that.instanceLimitEnabled) return false;
        if (instanceLimit != that.instanceLimit) return false;
        if (fontSubstitutionEnabled != that.fontSubstitutionEnabled) return false;
        if (permitKeyboardRemapping != that.permitKeyboardRemapping) return false;
        if (permitX11R3BugsEnabled != that.permitX11R3BugsEnabled) return false;
        if (showRootWindow != that.showRootWindow) return false;
        if (singleWindowMode != that.singleWindowMode) return false;
        if (backingStore != that.backingStore) return false;
        if (backspaceSends != that.backspaceSends) return false;
        if (boundClipboardSelection != that.boundClipboardSelection) return false;
        if (useClientFontServer != that.useClientFontServer) return false;
        if (fontScalingEnabled != that.fontScalingEnabled) return false;
        if (discardInvalidFontPath != that.discardInvalidFontPath) return false;
        if (treatFontServerAsInvalidFPE != that.treatFontServerAsInvalidFPE) return false;
        if (permitSetFontPath != that.permitSetFontPath) return false;
        if (sendErrorOnInvalidFontPath != that.sendErrorOnInvalidFontPath) return false;
        if (setMaxColormapsToOne != that.setMaxColormapsToOne) return false;
        if (enableMiddleButtonEmulation != that.enableMiddleButtonEmulation) return false;
        if (middleButtonDetectionSpeed != that.middleButtonDetectionSpeed) return false;
        if (middleButtonMovementLimit != that.middleButtonMovementLimit) return false;
        if (mouseWheel != that.mouseWheel) return false;
        if (consolidateMouseClicksEnabled != that.consolidateMouseClicksEnabled) return false;
        if (consolidateMouseClicksInterval != that.consolidateMouseClicksInterval) return false;
        if (ctextUTF8EncodingDisabled != that.ctextUTF8EncodingDisabled) return false;
        if (!location.equals(that.location)) return false;
        if (!userName.equals(that.userName)) return false;
        if (!password.equals(that.password)) return false;
        if (!remoteWindowManagerLocale.equals(that.remoteWindowManagerLocale)) return false;
        if (!authorizedHosts.equals(that.authorizedHosts)) return false;
        if (!bigRequestsExtension.equals(that.bigRequestsExtension)) return false;
        if (!colorSchemeRef.equals(that.colorSchemeRef)) return false;
        if (!compositeExtension.equals(that.compositeExtension)) return false;
        if (!damageExtension.equals(that.damageExtension)) return false;
        if (!fixesExtension.equals(that.fixesExtension)) return false;
        if (!xkeyboardExtension.equals(that.xkeyboardExtension)) return false;
        // List equality is order-sensitive. The same fonts in a different order make two sessions
        // unequal.
        if (!fontPathElements.equals(that.fontPathElements)) return false;
        if (!glxExtension.equals(that.glxExtension)) return false;
        if (!mitShmExtension.equals(that.mitShmExtension)) return false;
        if (!mitSundryExtension.equals(that.mitSundryExtension)) return false;
        if (!randRExtension.equals(that.randRExtension)) return false;
        if (!renderExtension.equals(that.renderExtension)) return false;
        // Screens are compared element by element in order, so screen order matters as well.
        if (!screens.equals(that.screens)) return false;
        if (!shapeExtension.equals(that.shapeExtension)) return false;
        if (!xinputExtension.equals(that.xinputExtension)) return false;
        if (!xtestExtension.equals(that.xtestExtension)) return false;
        if (!syncExtension.equals(that.syncExtension)) return false;
        if (!bigFontExtension.equals(that.bigFontExtension)) return false;
        if (!gpMitShmExtension.equals(that.gpMitShmExtension)) return false;
        if (!xDirectAccessExtension.equals(that.xDirectAccessExtension)) return false;
        if (!xGenericEventExtension.equals(that.xGenericEventExtension)) return false;
        // Unlike the other enum fields, this one is compared with equals, so a null value here
        // throws NullPointerException.
        if(!imageByteOrder.equals(that.imageByteOrder)) return false;
        return keyboardMapRef.equals(that.keyboardMapRef);
    }

    /**
     * The usual multiply-by-31 fold over the same fields that equals compares. int overflow wraps
     * silently, which is harmless for a hash. For example, with result 7 and keepAlivesEnabled
     * true, that step yields 31 * 7 + 1 = 218.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Fields with a null check fold null as 0. The fields folded without a check throw
        // NullPointerException if null.
        result = 31 * result + (sessionPersistence != null ? sessionPersistence.hashCode() : 0);
        result = 31 * result + (compressXServerProtocol != null ? compressXServerProtocol.hashCode() : 0);
        // Each boolean folds in as 1 for true and 0 for false.
        result = 31 * result + (keepAlivesEnabled ? 1 : 0);
        result = 31 * result + (remoteIPAllowed ? 1 : 0);
        result = 31 * result + (hostBasedAuthEnabled ? 1 : 0);
        result = 31 * result + (authorizedHosts != null ? authorizedHosts.hashCode() : 0);
        result = 31 * result + (logSessionActivity ? 1 : 0);
        result = 31 * result + (logNetworkActivity ? 1 : 0);
        result = 31 * result + (logFontActivity ? 1 : 0);
        result = 31 * result + (logKeyboardActivity ? 1 : 0);
        result = 31 * result + (logProtocolErrors ? 1 : 0);
        result = 31 * result + (logXimActivity ? 1 : 0);
        result = 31 * result + (logSshDebugOutput ? 1 : 0);
        result = 31 * result + displayNumber;
        result = 31 * result + (requireDisplayNumberEnabled ? 1 : 0);
        result = 31 * result + (userBasedAuthEnabled ? 1 : 0);
        result = 31 * result + userAuthTimeout;
        result = 31 * result + (launchXim ? 1 : 0);
        result = 31 * result + (overrideXimChoice ? 1 : 0);
        result = 31 * result + (removeSpotLocation ? 1 : 0);
        result = 31 * result + (remoteWindowManagerLocale != null ? remoteWindowManagerLocale.hashCode() : 0);
        result = 31 * result + location.hashCode();
        result = 31 * result + userName.hashCode();
        result = 31 * result + password.hashCode();
        result = 31 * result + (cipherSuite != null ? cipherSuite.hashCode() : 0);
        result = 31 * result + suspendedTimeout;
        result = 31 * result + (suspendedTimeoutEnabled ? 1 : 0);
        result = 31 * result + (traceSession ? 1 : 0);
        result = 31 * result + (configureForReplay ? 1 : 0);
        result = 31 * result + lastClientAction.hashCode();
        result = 31 * result + lastClientActionDelay;
        result = 31 * result + backingStore.hashCode();
        result = 31 * result + backspaceSends.hashCode();
        result = 31 * result + (permitX11R3BugsEnabled ? 1 : 0);
        result = 31 * result + (fontSubstitutionEnabled ? 1 : 0);
        // List hash codes depend on element order, which matches the order-sensitive list
        // comparison in equals.
        result = 31 * result + fontPathElements.hashCode();
        result = 31 * result + colorSchemeRef.hashCode();
        result = 31 * result + (setMaxColormapsToOne ? 1 : 0);
        result = 31 * result + (enableMiddleButtonEmulation ? 1 : 0);
        result = 31 * result + middleButtonDetectionSpeed;
        result = 31 * result + middleButtonMovementLimit;
        result = 31 * result + (consolidateMouseClicksEnabled ? 1 : 0);
        result = 31 * result + consolidateMouseClicksInterval;
        result = 31 * result + (ctextUTF8EncodingDisabled ? 1 : 0);
        result = 31 * result + (singleWindowMode ? 1 : 0);
        result = 31 * result + (showRootWindow ? 1 : 0);
        result = 31 * result + screens.hashCode();
        result = 31 * result + glxExtension.hashCode();
        result = 31 * result + xtestExtension.hashCode();
        result = 31 * result + bigRequestsExtension.hashCode();
        result = 31 * result + mitShmExtension.hashCode();
        result = 31 * result + mitSundryExtension.hashCode();
        result = 31 * result + randRExtension.hashCode();
        result = 31 * result + renderExtension.hashCode();
        result = 31 * result + shapeExtension.hashCode();
        result = 31 * result + fixesExtension.hashCode();
        result = 31 * result + xkeyboardExtension.hashCode();
        result = 31 * result + compositeExtension.hashCode();
        result = 31 * result + damageExtension.hashCode();
        result = 31 * result + gpMitShmExtension.hashCode();
        result = 31 * result + xDirectAccessExtension.hashCode();
        result = 31 * result + (permitKeyboardRemapping ? 1 : 0);
        result = 31 * result + xinputExtension.hashCode();
        result = 31 * result + boundClipboardSelection.hashCode();
        result = 31 * result + (useClientFontServer ? 1 : 0);
        result = 31 * result + (fontScalingEnabled ? 1 : 0);
        result = 31 * result + syncExtension.hashCode();
        result = 31 * result + (discardInvalidFontPath ? 1 : 0);
        result = 31 * result + (treatFontServerAsInvalidFPE ? 1 : 0);
        result = 31 * result + (permitSetFontPath ? 1 : 0);
        result = 31 * result + (sendErrorOnInvalidFontPath ? 1 : 0);
        result = 31 * result + bigFontExtension.hashCode();
        result = 31 * result + xGenericEventExtension.hashCode();
        result = 31 * result + keyboardMapRef.hashCode();
        result = 31 * result + (autoStart ? 1 : 0);
        result = 31 * result + (disableSharing ? 1 : 0);
        result = 31 * result + (instanceLimitEnabled ? 1 : 0);
        result = 31 * result + instanceLimit;
        result = 31 * result + mouseWheel.hashCode();
        result = 31 * result + (imageByteOrder == null ? 0 : imageByteOrder.hashCode());

        return result;
    }
}
