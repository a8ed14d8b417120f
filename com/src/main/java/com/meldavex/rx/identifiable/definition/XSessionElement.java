/*
 * Holds one X server session definition as a JAXB-mapped bean: each setting is a private field
 * carrying its XML element name and a default, read and written through plain getter and setter
 * pairs. The create factories fill a new instance with a random id, a localized title, a built-in
 * font path, default color scheme and keyboard map references, one screen and an element for every
 * protocol extension. getEnabledExtensionOpCodes turns those extension elements, two system
 * properties and the replay settings into the opcode list for a server. fixUpReferences, mungeUUID
 * and deTokenizeName walk the color scheme and font path references, while equals and hashCode
 * compare settings field by field.
 */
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

@SuppressWarnings("UnusedDeclaration")
@XmlType(name = "x-session")
public class XSessionElement extends DefinitionElement implements IHasFontScalingEnabled {

    public static final String LOCAL_NAME = "x-session";
    /**
     * Starting value of middleButtonMovementLimit for every new instance, whether made by create
     * or by the constructor; create does not change it.
     */
    public static final int DEFAULT_MOVEMENT_LIMIT = 3;
    /**
     * Starting value of middleButtonDetectionSpeed for every new instance; the setter later
     * accepts any int in its place.
     */
    public static final int DEFAULT_DETECTION_SPEED = 30;
    /**
     * Starting value of consolidateMouseClicksInterval, the gap between clicks used for
     * consolidation, while consolidation itself starts disabled.
     */
    public static final int DEFAULT_CONSOLIDATE_MOUSE_CLICKS_INTERVAL = 1000;

    /**
     * Shorthand for create(true). GLX comes out enabled and, through the step after its creation,
     * with direct rendering forced.
     */
    public static XSessionElement create() {
        return create(true);
    }

    /**
     * Each call yields a separate definition with a new random UUID, so two calls do not share an
     * id in practice. Each also gets its own font path and screen lists. Among the steps below,
     * order matters for the font path, whose list keeps the order of the add calls. It also
     * matters for the GLX step, because the direct-rendering call reads the element just assigned.
     */
    public static XSessionElement create(final boolean enableGLX) {
        XSessionElement result = new XSessionElement();
        result.setId(UUID.randomUUID());
        // The title comes from the resource string for the key shown, so it follows the resources
        // available when the call runs; createBuiltIn overwrites it afterwards.
        result.setName(getResourceString( "MySessionsP_GeneralP_VALUE_NewSessionTitle"));

        // The font path gets eight built-in references in the order written here. An optional
        // ninth is appended after them.
        result.getFontPathElements().add(BuiltInFontEnum.F75DPI.createFontRef());
        result.getFontPathElements().add(BuiltInFontEnum.F100DPI.createFontRef());
        result.getFontPathElements().add(BuiltInFontEnum.MISC.createFontRef());
        result.getFontPathElements().add(BuiltInFontEnum.SUN.createFontRef());
        result.getFontPathElements().add(BuiltInFontEnum.IBM.createFontRef());
        result.getFontPathElements().add(BuiltInFontEnum.HP.createFontRef());
        result.getFontPathElements().add(BuiltInFontEnum.DEC.createFontRef());
        result.getFontPathElements().add(BuiltInFontEnum.UTFMISC.createFontRef());
        // Checked once, at creation. A session made while the language is Japanese gets a ninth
        // font path entry at the end, and a later language change neither adds nor removes it.
        if (LocaleUtil.isJapaneseLanguage()) {
            result.getFontPathElements().add(BuiltInFontEnum.JPNXCOM.createFontRef());
        }
        // Both references point at the default definitions. Unlike the color scheme reference, the
        // keyboard map reference is not visited by fixUpReferences, mungeUUID or deTokenizeName.
        result.setColorSchemeRef(ColorSchemeElement.createDefaultRef());
        result.setKeyboardMapRef(KeyboardMapElement.createDefaultRef());
        // A new session starts with exactly one screen. More can be added through the live list
        // that getScreens returns.
        result.getScreens().add(ScreenElement.create());
        // The same flag that enables GLX also forces direct rendering in the next statement.
        // create(false) therefore yields GLX disabled with direct rendering not forced, and
        // create(true) yields both on.
        result.setGLXExtension(GLXExtensionElement.create(enableGLX));
        // Direct rendering is forced whenever GLX is enabled.
        result.getGLXExtension().setDirectRenderingForced(enableGLX);
        
        // Every extension field is assigned in this block, so getEnabledExtensionOpCodes, equals
        // and hashCode find no null after create. The flag passed to each
        // XProtocolExtensionElement.create is its starting enabled state. It is true for all of
        // them except the two shared memory extensions set with false.
        result.setXTestExtension(XProtocolExtensionElement.create(true));
        result.setBigRequestsExtension(XProtocolExtensionElement.create(true));
        result.setMITSharedMemoryExtension(XProtocolExtensionElement.create(false));
        result.setMITSundryExtension(XProtocolExtensionElement.create(true));
        result.setRandRExtension(XProtocolExtensionElement.create(true));
        // Render has its own element type. Its starting enabled state is chosen inside
        // RenderExtensionElement.create rather than by a flag here.
        result.setRenderExtension(RenderExtensionElement.create());
        result.setShapeExtension(XProtocolExtensionElement.create(true));
        result.setXFixesExtension(XProtocolExtensionElement.create(true));
        result.setCompositeExtension(XProtocolExtensionElement.create(true));
        result.setXKeyboardExtension(XProtocolExtensionElement.create(true));
        result.setDamageExtension(XProtocolExtensionElement.create(true));
        result.setGPMITSharedMemoryExtension(XProtocolExtensionElement.create(false));
        result.setXDirectAccessExtension(XProtocolExtensionElement.create(true));
        result.setXInputExtension(XProtocolExtensionElement.create(true));
        result.setSyncExtension(XProtocolExtensionElement.create(true));
        result.setBigFontExtension(XProtocolExtensionElement.create(true));
        result.setXGenericEventExtension(XProtocolExtensionElement.create(true));
        return result;
    }

    /**
     * Same settings as create(), so GLX is on with direct rendering forced; only the title is
     * swapped for the first-time session label.
     */
    public static XSessionElement createBuiltIn() {
        XSessionElement result = XSessionElement.create();
        result.setName(getResourceString( "LABEL_FirstTimeSessionTitle"));
        return result;
    }

    @Override
    public void addEntry(final SettingsFile settingsFile, final long version) {
        // Wraps this definition and the given version in a new XSessionEntry and appends it to the
        // settings file's session list. Nothing here checks whether an entry for the same id is
        // already present.
        settingsFile.getXSessions().add(XSessionEntry.create(this, version));
    }

    /**
     * Starts at NONE. Like the other settings below, its getter and setter read and write the
     * field directly, with no range or null check in this class.
     */
    @XmlElement(name="session-persistence", required=true)
    private @NotNull SessionPersistenceType sessionPersistence = SessionPersistenceType.NONE;

    /**
     * Starts at ALWAYS. equals compares it with ==, as it does every other enum-typed setting.
     */
    @XmlElement(name = "compress-server-protocol", required=true)
    private @NotNull CompressionType compressXServerProtocol = CompressionType.ALWAYS;

    @XmlElement(name="perform-ip-keep-alives", required=true)
    private boolean keepAlivesEnabled = false;

    /**
     * Starts true, while the host based and user based auth flags that follow both start false.
     */
    @XmlElement(name="allow-remote-connections", required=true)
    private boolean remoteIPAllowed = true;

    @XmlElement(name="host-based-auth-enabled", required=true)
    private boolean hostBasedAuthEnabled = false;

    /**
     * Starts empty and is kept as one string. equals uses String.equals, so entries that differ
     * only in spacing or order make two definitions unequal.
     */
    @XmlElement(name="authorized-hosts", required=true)
    private @NotNull String authorizedHosts = "";

    @XmlElement(name="log-session-activity", required=true)
    private boolean logSessionActivity = false;

    @XmlElement(name="log-network-activity", required=true)
    private boolean logNetworkActivity = false;

    @XmlElement(name="log-font-activity", required=true)
    private boolean logFontActivity = false;

    @XmlElement(name="log-keyboard-activity", required=true)
    private boolean logKeyboardActivity = false;

    @XmlElement(name="log-protocol-errors", required=true)
    private boolean logProtocolErrors = false;

    /**
     * Starts at 0. The schema type named display marks its XML form, and the setter stores any int
     * it is given.
     */
    @XmlElement(name="display-number", required=true)
    @XmlSchemaType(name="display", namespace="urn:com:meldavex:rx-types-4.0.0")
    private int displayNumber = 0;

    @XmlElement(name="require-display-number", required=true)
    private boolean requireDisplayNumberEnabled = false;

    @XmlElement(name="user-based-auth-enabled", required=true)
    private boolean userBasedAuthEnabled = false;

    /**
     * Starts at 300 and is tagged with the seconds schema type, so the default is 300 seconds, or
     * five minutes.
     */
    @XmlElement(name="user-based-auth-timeout", required=true)
    @XmlSchemaType(name="seconds", namespace="urn:com:meldavex:rx-types-4.0.0")
    private int userAuthTimeout = 300;

    /**
     * Starts false, as do the override and logging flags for XIM declared below.
     */
    @XmlElement(name="launch-xim", required = true)
    private boolean launchXim = false;

    @XmlElement(name="override-xim-choice", required = true)
    private boolean overrideXimChoice = false;

    @XmlElement(name="log-xim-activity", required = true)
    private boolean logXimActivity = false;

    /**
     * Default is the charset name ISO8859-1. The setter stores any string without checking it
     * against known names.
     */
    @XmlElement(name="remote-window-manager-locale", required = true)
    private @NotNull String remoteWindowManagerLocale = "ISO8859-1";

    /**
     * Location and the user name below both start as empty strings. equals compares them, and
     * hashCode hashes them without a null guard.
     */
    @XmlElement(name="location", required=true)
    private @NotNull String location = "";

    @XmlElement(name="user-name", required=true)
    private @NotNull String userName = "";

    /**
     * Default suite is TLS_AES_128_GCM_SHA256, and like the other enum settings it is compared by
     * identity in equals.
     */
    @XmlElement(name="tls-cipher-suite", required=true)
    private @NotNull CipherSuiteType cipherSuite = CipherSuiteType.TLS_AES_128_GCM_SHA256;

    /**
     * The enable flag starts false and is kept apart from the timeout value below. Setting the
     * timeout alone leaves this flag unchanged.
     */
    @XmlElement(name = "suspended-timeout-enabled", required = true)
    private boolean suspendedTimeoutEnabled = false;

    /**
     * Tagged with the minutes schema type, so the default here is 30 minutes.
     */
    @XmlElement(name = "suspended-timeout", required = true)
    @XmlSchemaType(name = "minutes", namespace = "urn:com:meldavex:rx-types-4.0.0")
    private int suspendedTimeout = 30;

    /**
     * Starts empty. It takes part in equals and hashCode like the other string settings.
     */
    @XmlElement(name="password", required=true)
    private @NotNull String password = "";

    @XmlElement(name = "trace-session", required=true)
    private boolean traceSession = false;

    /**
     * Starts at ResetSession. The delay that follows is tagged as seconds and starts at 2.
     */
    @XmlElement(name = "last-client-action", required=true)
    private @NotNull LastClientActionType lastClientAction = LastClientActionType.ResetSession;

    @XmlElement(name = "last-client-action-delay", required=true)
    @XmlSchemaType(name="seconds", namespace="urn:com:meldavex:rx-types-4.0.0")
    private int lastClientActionDelay = 2;

    /**
     * Default is ByRequestWithUnders, and backspaceSends below defaults to Backspace.
     */
    @XmlElement(name="backing-store", required=true)
    private @NotNull BackingStoreType backingStore = BackingStoreType.ByRequestWithUnders;

    @XmlElement(name="backspace-sends", required=true)
    private @NotNull BackspaceSendsType backspaceSends = BackspaceSendsType.Backspace;

    @XmlElement(name="x11r3-bugs-enabled", required=true)
    private boolean permitX11R3BugsEnabled = false;

    /**
     * Starts true. Font scaling, permitting the font path to be set, discarding invalid font paths
     * and sending an error on them also start true. Use of the client font server and treating a
     * font server as an invalid entry start false.
     */
    @XmlElement(name="font-substitution-enabled", required=true)
    private boolean fontSubstitutionEnabled = true;

    /**
     * Final list owned by this instance and returned as-is by getFontPathElements, so create and
     * callers add entries through the getter. Order matters to equals and hashCode, because
     * List.equals and List.hashCode both depend on element positions.
     */
    @XmlElementWrapper(name = "font-path")
    @XmlElement(name = "font-path-element")
    private final @NotNull List<DefinitionRefElement> fontPathElements = new ArrayList<DefinitionRefElement>();

    /**
     * No initializer, so it is null until create or setColorSchemeRef assigns it. mungeUUID,
     * deTokenizeName, fixUpReferences, equals and hashCode all read it without a null check.
     */
    @XmlElement(name="color-scheme-ref", required=true)
    private @NotNull DefinitionRefElement colorSchemeRef;

    /**
     * Get the session persistence elementType.
     * @return SessionPersistenceType
     */
    public @NotNull SessionPersistenceType getSessionPersistence() {
        SessionPersistenceType result = sessionPersistence;
        return result;
    }

    /**
     * Set the persistent elementType.
     * @param sessionPersistence the persistent elementType.
     * @see SessionPersistenceType
     */
    public void setSessionPersistence(final @NotNull SessionPersistenceType sessionPersistence) {
        this.sessionPersistence = sessionPersistence;
    }

    /**
     * Gets the compress x server protocol state elementType.
     * @return CompressionType
     */
    public @NotNull CompressionType getCompressXServerProtocol() {
        CompressionType result = compressXServerProtocol;
        return result;
    }

    /**
     * Sets the compress x server protocol elementType.
     * @param compressXServerProtocol the compress x server protocol elementType
     */
    public void setCompressXServerProtocol(final @NotNull CompressionType compressXServerProtocol) {
        this.compressXServerProtocol = compressXServerProtocol;
    }

    /**
     * Starts at 1. Its setter stores any int without a range check.
     */
    @XmlElement(name="compress-image-quality", required = true)
    private int compressImageQuality = 1;
    public int getCompressImageQuality() {
        return compressImageQuality;
    }

    public void setCompressImageQuality(int compressImageQuality) {
        this.compressImageQuality = compressImageQuality;
    }

    /**
     * Gets the enable keep alives elementType.
     * @return boolean
     */
    public boolean isKeepAlivesEnabled() {
        return keepAlivesEnabled;
    }

    /**
     * Sets the enable keep alives elementType.
     * @param keepAlivesEnabled the enable keep alives elementType.
     */
    public void setKeepAlivesEnabled(boolean keepAlivesEnabled) {
        this.keepAlivesEnabled = keepAlivesEnabled;
    }

    /**
     * Gets the allow remote IP connections elementType.
     * @return boolean
     */
    public boolean isRemoteIPAllowed() {
        return remoteIPAllowed;
    }

    /**
     * Sets the allow remote IP connections elementType.
     * @param remoteIPAllowed the allow remote IP connection elementType.
     */
    public void setRemoteIPAllowed(boolean remoteIPAllowed) {
        this.remoteIPAllowed = remoteIPAllowed;
    }

    /**
     * Gets the host based authentication elementType.
     * @return boolean
     */
    public boolean isHostBasedAuthEnabled() {
        return hostBasedAuthEnabled;
    }

    /**
     * Sets the host based authentication elementType.
     * @param hostBasedAuthEnabled the host based authentication elementType.
     */
    public void setHostBasedAuthEnabled(boolean hostBasedAuthEnabled) {
        this.hostBasedAuthEnabled = hostBasedAuthEnabled;
    }

    /**
     * Gets the authorized hosts elementType.
     * @return String
     */
    public @NotNull String getAuthorizedHosts() {
        String result = authorizedHosts;
        return result;
    }

    /**
     * Sets the authorized hosts elementType.
     * @param authorizedHosts the authorized hosts elementType
     */
    public void setAuthorizedHosts(final @NotNull String authorizedHosts) {
        this.authorizedHosts = authorizedHosts;
    }

    /**
     * Gets the launch XIM client elementType.
     * @return boolean
     */
    public boolean isLaunchXim() {
        return launchXim;
    }

    /**
     * Sets the launch XIM client elementType.
     * @param launchXim the launch XIM client elementType
     */
    public void setLaunchXim(boolean launchXim) {
        this.launchXim = launchXim;
    }

    //<comp name = "Override XIM Choice">
    public boolean isOverrideXimChoice() {
        return overrideXimChoice;
    }

    public void setOverrideXimChoice(final boolean overrideXimChoice) {
        this.overrideXimChoice = overrideXimChoice;
    }

    @XmlElement(name="remove-spot-location", required = true)
    private boolean removeSpotLocation = false;
    public boolean isRemoveSpotLocation() {
        return removeSpotLocation;
    }

    public void setRemoveSpotLocation(final boolean removeSpotLocation) {
        this.removeSpotLocation = removeSpotLocation;
    }

    @XmlElement(name="image-byte-order", required = true)
    private ImageByteOrderType imageByteOrder = ImageByteOrderType.LSB;
    public ImageByteOrderType getImageByteOrder() {
        return imageByteOrder;
    }

    public void setImageByteOrder(final ImageByteOrderType imageByteOrder) {
        this.imageByteOrder = imageByteOrder;
    }

    /**
     * Gets the log session activity elementType.
     * @return boolean
     */
    public boolean isLogSessionActivity() {
        return logSessionActivity;
    }

    /**
     * Sets the log session activity elementType.
     * @param logSessionActivity the log session activity elementType.
     */
    public void setLogSessionActivity(boolean logSessionActivity) {
        this.logSessionActivity = logSessionActivity;
    }

    /**
     * Gets the log network activity elementType.
     * @return boolean
     */
    public boolean isLogNetworkActivity() {
        return logNetworkActivity;
    }

    /**
     * Sets the log network activity elementType.
     * @param logNetworkActivity the log network activity elementType.
     */
    public void setLogNetworkActivity(boolean logNetworkActivity) {
        this.logNetworkActivity = logNetworkActivity;
    }

    /**
     * Gets the log font activity elementType.
     * @return boolean
     */
    public boolean isLogFontActivity() {
        return logFontActivity;
    }

    /**
     * Sets the log font activity elementType.
     * @param logFontActivity the log font activity elementType.
     */
    public void setLogFontActivity(boolean logFontActivity) {
        this.logFontActivity = logFontActivity;
    }

    /**
     * Gets the log keyboard activity elementType.
     * @return boolean
     */
    public boolean isLogKeyboardActivity() {
        return logKeyboardActivity;
    }

    /**
     * Sets the log keyboard activity elementType.
     * @param logKeyboardActivity the log keyboard activity elementType
     */
    public void setLogKeyboardActivity(boolean logKeyboardActivity) {
        this.logKeyboardActivity = logKeyboardActivity;
    }

    /**
     * Gets the log protocol activity elementType.
     * @return boolean
     */
    public boolean isLogProtocolErrors() {
        return logProtocolErrors;
    }

    /**
     * Sets the log protocol activity elementType.
     * @param logProtocolErrors the log protocol activity elementType.
     */
    public void setLogProtocolErrors(boolean logProtocolErrors) {
        this.logProtocolErrors = logProtocolErrors;
    }

    //<comp name = "Log XIM Activity">
    public boolean isLogXimActivity() {
        return logXimActivity;
    }

    public void setLogXimActivity(final boolean logXimActivity) {
        this.logXimActivity = logXimActivity;
    }

    //<comp name = "Log SSH Debug Output">
    @XmlElement(name="log-ssh-debug-output", required = true)
    private boolean logSshDebugOutput = false;

    public boolean isLogSshDebugOutput() {
        return logSshDebugOutput;
    }

    public void setLogSshDebugOutput(final boolean logSshDebugOutput) {
        this.logSshDebugOutput = logSshDebugOutput;
    }

    /**
     * Gets the display number elementType.
     * @return int
     */
    public int getDisplayNumber() {
        // Returns the stored number as is. The setter below performs no range check, so negative
        // values are kept.
        return displayNumber;
    }

    /**
     * Sets the display number elementType.
     * @param displayNumber the display number elementType.
     */
    public void setDisplayNumber(int displayNumber) {
        this.displayNumber = displayNumber;
    }
    /**
     * Gets the require display number elementType.
     * @return boolean
     */
    public boolean isRequireDisplayNumberEnabled() {
        return requireDisplayNumberEnabled;
    }

    /**
     * Sets the require display number elementType.
     * @param requireDisplayNumberEnabled the require display number elementType
     */
    public void setRequireDisplayNumberEnabled(boolean requireDisplayNumberEnabled) {
        this.requireDisplayNumberEnabled = requireDisplayNumberEnabled;
    }
    /**
     * Gets the user based authorization elementType.
     * @return boolean
     */
    public boolean isUserBasedAuthEnabled() {
        return userBasedAuthEnabled;
    }

    /**
     * Sets the user based authorization elementType.
     * @param userBasedAuthEnabled the user based authorization elementType.
     */
    public void setUserBasedAuthEnabled(boolean userBasedAuthEnabled) {
        this.userBasedAuthEnabled = userBasedAuthEnabled;
    }
    /**
     * Gets the user authorization timeout elementType.
     * @return int
     */
    public int getUserAuthTimeout() {
        return userAuthTimeout;
    }

    /**
     * Sets the user authorization timeout elementType.
     * @param userAuthTimeout the user authorization timeout elementType.
     */
    public void setUserAuthTimeout(int userAuthTimeout) {
        // Stored exactly as given, so zero and negative values are not rejected here.
        this.userAuthTimeout = userAuthTimeout;
    }

    /**
     * Gets the locale being used for text strings for the remote window manager.
     * @return The remote window manager locale
     */
    public @NotNull String getRemoteWindowManagerLocale() {
        String result = remoteWindowManagerLocale;
        return result;
    }

    /**
     * Sets the locale being used for text strings for the remote window manager.
     * @param rWMLocaleName The remote window manager locale
     */
    public void setRemoteWindowManagerLocale(final @NotNull String rWMLocaleName) {
        this.remoteWindowManagerLocale = rWMLocaleName;
    }

    /**
     * Gets the location elementType.
     * @return String
     */
    public @NotNull String getLocation() {
        String result = location;
        return result;
    }

    /**
     * Sets the location elementType.
     *
     * @param location the location string.
     */
    public void setLocation(final @NotNull String location) {
        this.location = location;
    }

    /**
     * Gets the user name elementType.
     * @return String
     */
    public @NotNull String getUserName() {
        String result = userName;
        return result;
    }

    /**
     * Sets the user name elementType.
     * @param userName the user name elementType
     */
    public void setUserName(final @NotNull String userName) {
        this.userName = userName;
    }

    /**
     * Gets the password elementType.
     * @return String
     */
    public @NotNull String getPassword() {
        String result = password;
        return result;
    }

    /**
     * Sets the password elementType.
     *
     * @param password the password.
     */
    public void setPassword(final @NotNull String password) {
        this.password = password;
    }

    /**
     * Gets the Cipher Suite elementType.
     * @return CipherSuiteType
     */
    public @NotNull CipherSuiteType getCipherSuite() {
        CipherSuiteType result = cipherSuite;
        return result;
    }

    /**
     * Sets the Cipher Suite elementType.
     * @param cipherSuite the Cipher Suite elementType
     */
    public void setCipherSuite(final @NotNull CipherSuiteType cipherSuite) {
        this.cipherSuite = cipherSuite;
    }

    /**
     * Get the suspended timeout interval elementType, in minutes.
     *
     * @return int
     */
    public int getSuspendedTimeout() {
        return suspendedTimeout;
    }

    /**
     * Sets the suspended timeout interval elementType.
     *
     * @param suspendedTimeout the value in minutes.
     */
    public void setSuspendedTimeout(final int suspendedTimeout) {
        // Any int is stored, including zero. The enable flag is a separate field.
        this.suspendedTimeout = suspendedTimeout;
    }

    /**
     * Gets whether the suspended timeout is enabled.
     * @return boolean
     */
    public boolean isSuspendedTimeoutEnabled() {
        return suspendedTimeoutEnabled;
    }

    /**
     * Sets whether the suspended timeout is enabled.
     * @param suspendedTimeoutEnabled the suspended timeout enabled state.
     */
    public void setSuspendedTimeoutEnabled(final boolean suspendedTimeoutEnabled) {
        this.suspendedTimeoutEnabled = suspendedTimeoutEnabled;
    }

    /**
     * Gets the trace session elementType.
     * @return boolean
     */
    public boolean isTraceSession() {
        return traceSession;
    }

    /**
     * Sets the trace session elementType.
     * @param traceSession the trace session elementType.
     */
    public void setTraceSession(boolean traceSession) {
        this.traceSession = traceSession;
    }

    /**
     * Gets whether this session is configured for replay.
     * @return boolean
     */
    public boolean isConfigureForReplay() {
        // Reads configureForReplay, a field declared further down beside the instance-limit
        // settings. isReplayServer returns the same value.
        return configureForReplay;
    }

    /**
     * Sets whether this session is configured for replay.
     * @param configureForXASXReplay the configure for replay state.
     */
    public void setConfigureForReplay(final boolean configureForXASXReplay) {
        this.configureForReplay = configureForXASXReplay;
    }

    /**
     * Gets the last client action elementType.
     * @return LastClientActionType
     */
    public @NotNull LastClientActionType getLastClientAction() {
        LastClientActionType result = lastClientAction;
        return result;
    }

    /**
     * Sets the last client action elementType.
     *
     * @param lastClientAction the last client action type.
     */
    public void setLastClientAction(final @NotNull LastClientActionType lastClientAction) {
        this.lastClientAction = lastClientAction;
    }

    /**
     * Gets the last client action delay elementType.
     * @return int
     */
    public int getLastClientActionDelay() {
        return lastClientActionDelay;
    }

    /**
     * Sets the last client action delay interval elementType.
     * @param lastClientActionDelay the last client action interval elementType.
     */
    public void setLastClientActionDelay(int lastClientActionDelay) {
        // Stores the value unchanged. Like the timeout setters, it applies no lower or upper
        // bound.
        this.lastClientActionDelay = lastClientActionDelay;
    }

    /**
     * Identifies whether or not the replay server is enabled; this follows the
     * configure-for-replay setting.
     * @return boolean
     */
    public boolean isReplayServer() {
        // A second name for the same flag. There is no separate replay-server setting, so toggling
        // configureForReplay changes both results together.
        return isConfigureForReplay();
    }

    /**
     * Identifies whether the Replay Window Manager server is enabled, i.e. the replay server
     * is enabled and single window mode is not active.
     *
     * @return boolean
     */
    public boolean isRWMReplayServer() {
        // Worked case: configureForReplay true with singleWindowMode at its default of true gives
        // false. Setting singleWindowMode to false then gives true. With configureForReplay false
        // the result is false either way.
        return isReplayServer() && !isSingleWindowMode();
    }

    /**
     * Gets the backing store elementType.
     * @return BackingStoreType
     */
    public @NotNull BackingStoreType getBackingStore() {
        BackingStoreType result = backingStore;
        return result;
    }

    /**
     * Sets the backing store elementType.
     * @param backingStore the backing store elementType.
     * @see BackingStoreType
     */
    public void setBackingStore(final @NotNull BackingStoreType backingStore) {
        this.backingStore = backingStore;
    }

    /**
     * Gets the backspace sends elementType.
     * @return BackspaceSendsType
     */
    public @NotNull BackspaceSendsType getBackspaceSends() {
        BackspaceSendsType result = backspaceSends;
        return result;
    }

    /**
     * Sets the backspace sends elementType.
     *
     * @param backspaceSends the backspace sends elementType
     *
     * @see BackspaceSendsType
     */
    public void setBackspaceSends(final @NotNull BackspaceSendsType backspaceSends) {
        this.backspaceSends = backspaceSends;
    }

    //<comp name = "Permit Keyboard Remapping">
    @XmlElement(name="keyboard-remapping-enabled", required = true)
    private  boolean permitKeyboardRemapping = false;

    public  boolean isPermitKeyboardRemapping() {
        return permitKeyboardRemapping;
    }

    public void setPermitKeyboardRemapping(final  boolean permitKeyboardRemapping) {
        this.permitKeyboardRemapping = permitKeyboardRemapping;
    }

    /**
     * Gets the emulate X11r3 bugs elementType.
     * @return boolean
     */
    public boolean isPermitX11R3BugsEnabled() {
        return permitX11R3BugsEnabled;
    }

    /**
     * Sets the emulate X11r3 bugs elementType.
     *
     * @param permitX11R3BugsEnabled the emulate X11r3 bugs enabled state.
     */
    public void setPermitX11R3BugsEnabled(final boolean permitX11R3BugsEnabled) {
        this.permitX11R3BugsEnabled = permitX11R3BugsEnabled;
    }

    //<comp name = "CTEXT UTF-8 Encoding Disabled">
    @XmlElement(name="ctext-utf8-encoding-disabled", required = true)
    private  boolean ctextUTF8EncodingDisabled = false;

    public boolean isCTextUTF8EncodingDisabled() {
        return ctextUTF8EncodingDisabled;
    }

    public void setCTextUTF8EncodingDisabled(final boolean ctextUTF8EncodingDisabled) {
        this.ctextUTF8EncodingDisabled = ctextUTF8EncodingDisabled;
    }

    //<comp name = "Clipboard Selection Binding">
    @XmlElement(name="bound-clipboard-selection", required = true)
    private @NotNull XSelectionType boundClipboardSelection = XSelectionType.PRIMARY;

    public @NotNull XSelectionType getBoundClipboardSelection() {
        XSelectionType result = boundClipboardSelection;
        return result;
    }

    public void setBoundClipboardSelection(final @NotNull XSelectionType boundClipboardSelection) {
        this.boundClipboardSelection = boundClipboardSelection;
    }

    /**
     * Gets the font substitution enabled flag.
     *
     * @return boolean
     */
    public boolean isFontSubstitutionEnabled() {
        return fontSubstitutionEnabled;
    }

    public void setFontSubstitutionEnabled(final boolean fontSubstitutionEnabled) {
        this.fontSubstitutionEnabled = fontSubstitutionEnabled;
    }

    //<comp name = "Use Client Font Server">
    @XmlElement(name="use-client-font-server", required = true)
    private boolean useClientFontServer = false;

    public boolean isUseClientFontServer() {
        return useClientFontServer;
    }

    public void setUseClientFontServer(boolean useClientFontServer) {
        this.useClientFontServer = useClientFontServer;
    }

    //<comp name = "Font Scaling Enabled">
    @XmlElement(name="font-scaling-enabled", required = true)
    private boolean fontScalingEnabled = true;

    @Override
    public boolean isFontScalingEnabled() {
        return fontScalingEnabled;
    }

    public void setFontScalingEnabled(boolean fontScalingEnabled) {
        this.fontScalingEnabled = fontScalingEnabled;
    }

    /**
     * Gets the font paths for this session
     * @return the font path references
     */
    public @NotNull List<DefinitionRefElement> getFontPathElements() {
        // Returns the live list, not a copy. Entries added or removed through it change this
        // definition, its equals result and its hash code.
        List<DefinitionRefElement> result = fontPathElements;
        return result;
    }

    /**
     * Gets the color scheme reference elementType.
     * @return ColorSchemeRef
     */
    public @NotNull DefinitionRefElement getColorSchemeRef() {
        DefinitionRefElement result = colorSchemeRef;
        return result;
    }

    /**
     * Sets the color scheme reference elementType.
     *
     * @param colorSchemeRef the color scheme value object reference.
     */
    public void setColorSchemeRef(final @NotNull DefinitionRefElement colorSchemeRef) {
        this.colorSchemeRef = colorSchemeRef;
    }

    // <comp name="set-max-colormaps-to-one">
    @XmlElement(name="set-max-colormaps-to-one", required = true)
    private boolean setMaxColormapsToOne;

    public boolean isSetMaxColormapsToOne() {
        return setMaxColormapsToOne;
    }

    public void setSetMaxColormapsToOne(boolean value) {
        setMaxColormapsToOne = value;
    }
    
    // <comp name="enable-middle-button-emulation">
    @XmlElement(name="enable-middle-button-emulation", required = true)
    private boolean enableMiddleButtonEmulation = false;

    public boolean isEnableMiddleButtonEmulation() {
        return enableMiddleButtonEmulation;
    }

    public void setEnableMiddleButtonEmulation(boolean value) {
        this.enableMiddleButtonEmulation = value;
    }

    // <comp name="middle-button-detection-speed">
    @XmlElement(name="middle-button-detection-speed", required = true)
    private int middleButtonDetectionSpeed = DEFAULT_DETECTION_SPEED;

    public int getMiddleButtonDetectionSpeed() {
        return middleButtonDetectionSpeed;
    }

    public void setMiddleButtonDetectionSpeed(int value) {
        this.middleButtonDetectionSpeed = value;
    }

    // <comp name="middle-button-movement-limit">
    @XmlElement(name="middle-button-movement-limit", required = true)
    private int middleButtonMovementLimit = DEFAULT_MOVEMENT_LIMIT;

    public int getMiddleButtonMovementLimit() {
        return middleButtonMovementLimit;
    }

    public void setMiddleButtonMovementLimit(int value) {
        this.middleButtonMovementLimit = value;
    }

    /**
     * Starts true. For a new session this makes isRWMReplayServer false even after
     * configureForReplay is switched on, and it makes isRWMApplicable false.
     */
    @XmlElement(name="single-window-mode", required=true)
    private boolean singleWindowMode = true;

    public boolean isSingleWindowMode() {
        return singleWindowMode;
    }

    public void setSingleWindowMode(boolean singleWindowMode) {
        this.singleWindowMode = singleWindowMode;
    }

    @XmlElement(name="show-root-window", required=true)
    private boolean showRootWindow = false;

    public boolean isShowRootWindow() {
        return showRootWindow;
    }

    public void setShowRootWindow(boolean showRootWindow) {
        this.showRootWindow = showRootWindow;
    }

    /**
     * The screen elements.
     */
    @XmlElementWrapper(name="screens")
    @XmlElement(name="screen")
    private final @NotNull List<ScreenElement> screens = new ArrayList<ScreenElement>();

    /**
     * Returns the live final list. create puts one ScreenElement in it, and equals compares the
     * lists element by element in order.
     */
    @NotNull
    public List<ScreenElement> getScreens() {
        List<ScreenElement> result = screens;
        return result;
    }

    /**
     * Assigned by create with the enable flag given there. getEnabledExtensionOpCodes reads its
     * enabled state directly, so it must be set before that call.
     */
    @XmlElement(name = "glx-extension", required=true)
    private @NotNull GLXExtensionElement glxExtension;

    public GLXExtensionElement getGLXExtension() {
        return glxExtension;
    }

    public void setGLXExtension(final GLXExtensionElement glxExtension) {
        this.glxExtension = glxExtension;
    }

    @XmlElement(name = "xtest-extension", required = true)
    private @NotNull XProtocolExtensionElement xtestExtension;

    public XProtocolExtensionElement getXTestExtension() {
        return xtestExtension;
    }

    public void setXTestExtension(final XProtocolExtensionElement xtestExtension) {
        this.xtestExtension = xtestExtension;
    }

    @XmlElement(name = "big-requests-extension", required = true)
    private @NotNull XProtocolExtensionElement bigRequestsExtension;

    public @NotNull XProtocolExtensionElement getBigRequestsExtension() {
        XProtocolExtensionElement result = bigRequestsExtension;
        return result;
    }

    public void setBigRequestsExtension(final @NotNull XProtocolExtensionElement bigRequestsExtension) {
        this.bigRequestsExtension = bigRequestsExtension;
    }

    @XmlElement(name = "mit-sundry-extension", required = true)
    private @NotNull XProtocolExtensionElement mitSundryExtension;

    public XProtocolExtensionElement getMITSundryExtension() {
        return mitSundryExtension;
    }

    public void setMITSundryExtension(final XProtocolExtensionElement mitAuxExtension) {
        this.mitSundryExtension = mitAuxExtension;
    }

    @XmlElement(name = "mit-shm-extension", required = true)
    private @NotNull XProtocolExtensionElement mitShmExtension;

    public XProtocolExtensionElement getMITSharedMemoryExtension() {
        return mitShmExtension;
    }

    public void setMITSharedMemoryExtension(final XProtocolExtensionElement mitShmExtension) {
        this.mitShmExtension = mitShmExtension;
    }

    @XmlElement(name = "r-and-r-extension", required = true)
    private @NotNull XProtocolExtensionElement randRExtension;

    public @NotNull XProtocolExtensionElement getRandRExtension() {
        XProtocolExtensionElement result = randRExtension;
        return result;
    }

    public void setRandRExtension(final @NotNull XProtocolExtensionElement randRExtension) {
        this.randRExtension = randRExtension;
    }

    @XmlElement(name = "render-extension", required = true)
    private @NotNull RenderExtensionElement renderExtension;

    public @NotNull RenderExtensionElement getRenderExtension() {
        RenderExtensionElement result = renderExtension;
        return result;
    }

    public void setRenderExtension(final @NotNull RenderExtensionElement renderExtension) {
        this.renderExtension = renderExtension;
    }

    @XmlElement(name = "shape-extension", required = true)
    private @NotNull XProtocolExtensionElement shapeExtension;

   public @NotNull XProtocolExtensionElement getShapeExtension() {
        XProtocolExtensionElement result = shapeExtension;
        return result;
    }

    public void setShapeExtension(final @NotNull XProtocolExtensionElement shapeExtension) {
        this.shapeExtension = shapeExtension;
    }

    @XmlElement(name = "fixes-extension", required = true)
    private @NotNull XProtocolExtensionElement fixesExtension;

    public XProtocolExtensionElement getXFixesExtension() {
        return fixesExtension;
    }

    public void setXFixesExtension(final XProtocolExtensionElement fixesExtension) {
        this.fixesExtension = fixesExtension;
    }

    @XmlElement(name = "x-keyboard-extension", required = true)
    private @NotNull XProtocolExtensionElement xkeyboardExtension;

    public void setXKeyboardExtension(final XProtocolExtensionElement keyboardExtension) {
        this.xkeyboardExtension = keyboardExtension;
    }

    public XProtocolExtensionElement getXKeyboardExtension() {
        return xkeyboardExtension;
    }

    @XmlElement(name = "composite-extension", required = true)
    private @NotNull XProtocolExtensionElement compositeExtension;

    public @NotNull XProtocolExtensionElement getCompositeExtension() {
        XProtocolExtensionElement result = compositeExtension;
        return result;
    }

    public void setCompositeExtension(final @NotNull XProtocolExtensionElement compositeExtension) {
        this.compositeExtension = compositeExtension;
    }

    /**
     * These accessors come before the field they use. The damageExtension field is declared just
     * after them, which Java permits.
     */
    public @NotNull XProtocolExtensionElement getDamageExtension() {
        XProtocolExtensionElement result = damageExtension;
        return result;
    }

    public void setDamageExtension(final @NotNull XProtocolExtensionElement damageExtension) {
        this.damageExtension = damageExtension;
    }

    @XmlElement(name = "damage-extension", required = true)
    private @NotNull XProtocolExtensionElement damageExtension;

    @XmlElement(name = "gp-mit-shm-extension", required = true)
    private @NotNull XProtocolExtensionElement gpMitShmExtension;

    public XProtocolExtensionElement getGPMITSharedMemoryExtension() {
        return gpMitShmExtension;
    }

    public void setGPMITSharedMemoryExtension(final XProtocolExtensionElement gpMitShmExtension) {
        this.gpMitShmExtension = gpMitShmExtension;
    }

    @XmlElement(name = "x-direct-access-extension", required = true)
    private @NotNull XProtocolExtensionElement xDirectAccessExtension;

    public XProtocolExtensionElement getXDirectAccessExtension() {
        return xDirectAccessExtension;
    }

    public void setXDirectAccessExtension(final XProtocolExtensionElement xDirectAccessExtension) {
        this.xDirectAccessExtension = xDirectAccessExtension;
    }

    @XmlElement(name = "xinput-extension", required = true)
    private @NotNull XProtocolExtensionElement xinputExtension;

    public XProtocolExtensionElement getXInputExtension() {
        return xinputExtension;
    }

    public void setXInputExtension(final XProtocolExtensionElement xinputExtension) {
        this.xinputExtension = xinputExtension;
    }

    @XmlElement(name = "sync-extension", required = true)
    private @NotNull XProtocolExtensionElement syncExtension;

    public @NotNull XProtocolExtensionElement getSyncExtension() {
        XProtocolExtensionElement result = syncExtension;
        return result;
    }

    public void setSyncExtension(final @NotNull XProtocolExtensionElement syncExtension) {
        this.syncExtension = syncExtension;
    }

    /**
     * Starts true. This flag and the three invalid-font-path flags below are independent booleans,
     * with no rule in this class linking their values.
     */
    @XmlElement(name = "permit-set-font-path", required = true)
    private boolean permitSetFontPath = true;

    public boolean isPermitSetFontPath() {
        return permitSetFontPath;
    }

    public void setPermitSetFontPath(boolean val) {
        permitSetFontPath = val;
    }

    @XmlElement(name = "treat-font-server-as-invalid-fpe", required = true)
    private boolean treatFontServerAsInvalidFPE = false;

    public boolean isTreatFontServerAsInvalidFPE() {
        return treatFontServerAsInvalidFPE;
    }

    public void setTreatFontServerAsInvalidFPE(boolean val) {
        treatFontServerAsInvalidFPE = val;
    }

    @XmlElement(name = "discard-invalid-font-path", required = true)
    private boolean discardInvalidFontPath = true;

    public boolean isDiscardInvalidFontPath() {
        return discardInvalidFontPath;
    }

    public void setDiscardInvalidFontPath(boolean val) {
        discardInvalidFontPath = val;
    }
    
    @XmlElement(name = "send-error-on-invalid-font-path", required = true)
    private boolean sendErrorOnInvalidFontPath = true;

    public boolean isSendErrorOnInvalidFontPath() {
        return sendErrorOnInvalidFontPath;
    }

    public void setSendErrorOnInvalidFontPath(boolean val) {
        sendErrorOnInvalidFontPath = val;
    }

    @XmlElement(name = "big-font-extension", required = true)
    private @NotNull
    XProtocolExtensionElement bigFontExtension;

    public @NotNull XProtocolExtensionElement getBigFontExtension() {
        XProtocolExtensionElement result = bigFontExtension;
        return result;
    }

    public void setBigFontExtension(final @NotNull XProtocolExtensionElement bigFontExtension) {
        this.bigFontExtension = bigFontExtension;
    }

    @XmlElement(name="keyboard-map-ref", required=true)
    private @NotNull DefinitionRefElement keyboardMapRef;

    /**
     * Gets the keyboard map reference elementType.
     * @return KeyboardMapRef
     */
    public @NotNull DefinitionRefElement getKeyboardMapRef() {
        DefinitionRefElement result = keyboardMapRef;
        return result;
    }

    /**
     * Sets the keyboard map reference elementType.
     *
     * @param keyboardMapRef the keyboard map reference
     */
    public void setKeyboardMapRef(final @NotNull DefinitionRefElement keyboardMapRef) {
        this.keyboardMapRef = keyboardMapRef;
    }

    //<comp name = "Auto-start">
    @XmlElement(name="auto-start", required=true)
    private boolean autoStart;

    public boolean isAutoStart() {
        return autoStart;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    //<comp name = "Disable Sharing">
    @XmlElement(name="disable-sharing", required=true)
    private boolean disableSharing = false;

    public boolean isDisableSharing() {
        return disableSharing;
    }

    public void setDisableSharing(boolean disableSharing) {
        this.disableSharing = disableSharing;
    }

    //<comp name = "Instance Limit">
    @XmlElement(name="instance-limit-enabled", required=true)
    private boolean instanceLimitEnabled = false;

    public boolean isInstanceLimitEnabled() {
        return instanceLimitEnabled;
    }

    public void setInstanceLimitEnabled(boolean instanceLimitEnabled) {
        this.instanceLimitEnabled = instanceLimitEnabled;
    }

    /**
     * Starts at 1 and is kept separately from instanceLimitEnabled, so the stored limit survives
     * toggling the flag. The setter accepts zero or negative values unchanged.
     */
    @XmlElement(name="instance-limit", required=true)
    private int instanceLimit = 1;

    public int getInstanceLimit() {
        return instanceLimit;
    }

    public void setInstanceLimit(int instanceLimit) {
        this.instanceLimit = instanceLimit;
    }

    //<comp name = "Configure for Replay">
    @XmlElement(name="configure-for-replay", required=true)
    private boolean configureForReplay = false;

    /**
     * The configureForReplay field declared just above backs isConfigureForReplay, isReplayServer
     * and isRWMReplayServer. The mouse wheel setting below starts at the enum constant shown.
     */
    @XmlElement(name="mouse-wheel", required=true)
    private @NotNull MouseWheelEnum mouseWheel = MouseWheelEnum.MAP_SCROLL_UP_TO_BUTTON4__SCROLL_DOWN_TO_BUTTON5;

    /**
     * Gets the enumeration defining what is to be done with
     * mouse wheel button press/release events.
     * @return the enum value defining treatment
     */
    public @NotNull MouseWheelEnum getMouseWheel()  {
        MouseWheelEnum result = mouseWheel;
        return result;
    }

    /**
     * Sets the enumeration defining what is to be done with
     * mouse wheel button press/release events.
     * @param value the enum value defining treatment
     */
    public void setMouseWheel(final @NotNull MouseWheelEnum value) {
        this.mouseWheel = value;
    }

    /**
     * Indicates whether or not consolidation of mouse buttons is enabled
     */
    @XmlElement(name="enable-consolidate-mouse-clicks", required=true)
    private boolean consolidateMouseClicksEnabled = false;

    /**
     * Gets whether or not consolidation of mouse buttons is enabled
     */
    public boolean isEnableConsolidateMouseClicks() {
        return consolidateMouseClicksEnabled;
    }

    /**
     * Contains the timing between mouse clicks required to consolidate.
     */
    @XmlElement(name="enable-consolidate-mouse-clicks-interval", required=true)
    private int consolidateMouseClicksInterval = DEFAULT_CONSOLIDATE_MOUSE_CLICKS_INTERVAL;

    /**
     * Gets timing between mouse clicks required to consolidate.
     */
    public int getConsolidateMouseClicksInterval() {
        return consolidateMouseClicksInterval;
    }

    /**
     * Sets whether or not consolidation of mouse buttons is enabled
     */
    public void setEnableConsolidateMouseClicks(boolean enabled) {
        this.consolidateMouseClicksEnabled = enabled;
    }

    /**
     * Sets timing between mouse clicks required to consolidate.
     */
    public void setConsolidateMouseClicksInterval(int interval) {
        this.consolidateMouseClicksInterval = interval;
    }

    /**
     * Assigned enabled by create, like most extensions. It is the last extension element checked
     * in getEnabledExtensionOpCodes.
     */
    @XmlElement(name="x-generic-event-extension", required=true)
    private @NotNull XProtocolExtensionElement xGenericEventExtension;

    @NotNull
    public XProtocolExtensionElement getXGenericEventExtension() {
        XProtocolExtensionElement result = xGenericEventExtension;
        return result;
    }

    public void setXGenericEventExtension(final @NotNull XProtocolExtensionElement xGenericEventExtension) {
        this.xGenericEventExtension = xGenericEventExtension;
    }

    @Override
    public void fixUpReferences(final UUID oldUUID, final UUID newUUID, final String newName) {
        // The color scheme reference and every font path reference go to fixReference with the old
        // id and the new id and name. The keyboard map reference and the screens are not passed to
        // it here.
        fixReference(colorSchemeRef, oldUUID, newUUID, newName);
        for (DefinitionRefElement ref : fontPathElements) {
            fixReference(ref, oldUUID, newUUID, newName);
        }
    }

    @Override
    public void mungeUUID(final UUID principalUUID) {
        // The inherited step runs before any reference here is re-keyed.
        super.mungeUUID(principalUUID);

        // A color scheme id recognized as built-in is left as it is. Any other id is replaced by
        // SettingsFile.mungeUUID of that id and principalUUID, so the reference is re-keyed with
        // the same principal as its owner.
        if (!ColorSchemeElement.isBuiltInObject(colorSchemeRef.getId()))
            colorSchemeRef.setId(SettingsFile.mungeUUID(colorSchemeRef.getId(), principalUUID));

        for (DefinitionRefElement ref : fontPathElements) {
            // Font path entries follow the same rule, using BuiltInFontFactory to spot built-in
            // ids. The keyboard map reference is not re-keyed in this method.
            if (!BuiltInFontFactory.isBuiltInObject(ref.getId()))
                ref.setId(SettingsFile.mungeUUID(ref.getId(), principalUUID));
        }
    }

    /**
     * deTokenizes the name of the definition element and of its color scheme and font path references.
     */
    @Override
    public void deTokenizeName() {
        // The inherited name translation runs first. Then the color scheme reference and each font
        // path reference, in list order, get their names replaced by
        // TemplateGenerator.translateName of themselves.
        super.deTokenizeName();
        colorSchemeRef.setName(TemplateGenerator.translateName(colorSchemeRef.getName()));
        for (DefinitionRefElement ref : fontPathElements) {
            ref.setName(TemplateGenerator.translateName(ref.getName()));
        }
    }

    /**
     * Get the list of enabled extension opcodes
     */
    public OpCode[] getEnabledExtensionOpCodes(final XSessionElement session) {
        // Extension switches are read from this instance, while the window manager opcode depends
        // on the session argument, which must not be null. Each opcode is added at most once. The
        // array therefore holds between 2 and 23 entries: up to 18 from extension elements, up to
        // 2 from system properties, plus the X_RESOURCE, optional window manager and input method
        // entries.
        final List<OpCode> extensions = new ArrayList<OpCode>();
        // The checks run in a fixed sequence and the list keeps it, so an opcode's index depends
        // on which earlier extensions are enabled. With only composite and damage enabled, they
        // sit at index 0 and 1.
        if (compositeExtension.isEnabled()) {
            extensions.add(OpCode.COMPOSITE);
        }
        if (damageExtension.isEnabled()) {
            extensions.add(OpCode.DAMAGE);
        }
        if (gpMitShmExtension.isEnabled()) {
            extensions.add(OpCode.GP_MIT_SHM);
        }
        // Only the element's enabled flag decides whether GLX is listed. The forced direct
        // rendering setting has no effect on this list.
        if (glxExtension.isEnabled()) {
            extensions.add(OpCode.GLX);
        }
        if (mitShmExtension.isEnabled()) {
            extensions.add(OpCode.MIT_SHM);
        }
        if (mitSundryExtension.isEnabled()) {
            extensions.add(OpCode.MIT_SUNDRY_NONSTANDARD);
        }
        if (randRExtension.isEnabled()) {
            extensions.add(OpCode.RANDR);
        }
        if (renderExtension.isEnabled()) {
            extensions.add(OpCode.RENDER);
        }
        if (shapeExtension.isEnabled()) {
            extensions.add(OpCode.SHAPE);
        }
        if (bigRequestsExtension.isEnabled()) {
            extensions.add(OpCode.BIG_REQUESTS);
        }
        if (xDirectAccessExtension.isEnabled()) {
            extensions.add(OpCode.XDIRECTACCESS);
        }
        if (fixesExtension.isEnabled()) {
            extensions.add(OpCode.XFIXES);
        }
        if (xkeyboardExtension.isEnabled()) {
            extensions.add(OpCode.X_KEYBOARD);
        }
        if (xinputExtension.isEnabled()) {
            extensions.add(OpCode.XINPUT);
        }
        if (xtestExtension.isEnabled()) {
            extensions.add(OpCode.XTEST);
        }
        if (syncExtension.isEnabled()) {
            extensions.add(OpCode.SYNC);
        }
        if (bigFontExtension.isEnabled()) {
            extensions.add(OpCode.BIG_FONT);
        }
        if (xGenericEventExtension.isEnabled()) {
            extensions.add(OpCode.GENERIC_EVENT);
        }
        // These two come from system properties, not from fields of this definition. Two sessions
        // with identical settings therefore get the same answer for them within one call sequence.
        if (SystemProperties.XineramaExtensionEnabled.isTrue()) {
            extensions.add(OpCode.XINERAMA);
        }
        if (SystemProperties.XcMiscExtensionEnabled.isTrue()) {
            extensions.add(OpCode.XC_MISC);
        }
        // X-Resource has no settings switch: the server sets it up whenever it is listed.
        extensions.add(OpCode.X_RESOURCE);
        // Uses the argument, not this instance. Passing this same session gives true only when it
        // is configured for replay and not in single window mode.
        if (session.isRWMReplayServer()) {
            extensions.add(OpCode.REFLECTION_WINDOW_MANAGER);
        }

        // "RX Reflection Input Method" extension is always present
        extensions.add(OpCode.REFLECTION_INPUT_METHOD);

        // The array keeps insertion order. First come the enabled session extensions, in the fixed
        // order of the checks above. Then come the two property-driven opcodes, X-Resource, then the
        // window manager opcode if present, and always last the input method opcode. With every
        // extension disabled and both properties false, the result has X_RESOURCE and
        // REFLECTION_INPUT_METHOD.
        return extensions.toArray(new OpCode[extensions.size()]);
    }

    /**
     * Reads singleWindowMode from this instance and the replay check from the argument. When the
     * argument is this instance, the result reduces to not single window mode and not configured
     * for replay. For example, singleWindowMode false and configureForReplay false give true, and
     * turning replay on then gives false.
     */
    public boolean isRWMApplicable(final XSessionElement session) {
        return !isSingleWindowMode() && !session.isRWMReplayServer();
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(@Nullable Object o) {
        // The getClass comparison means an instance of a subclass never equals a plain
        // XSessionElement, even with identical settings.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The inherited comparison runs first, so fields held in DefinitionElement are checked
        // before any setting here.
        if (!super.equals(o)) return false;

        XSessionElement that = (XSessionElement) o;

        // Primitives and enum constants compare with ==. For enums this is exact, because each
        // constant is a single instance.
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

        // Strings and nested elements call equals on this side's value directly, relying on each
        // being non-null. Lists compare element by element in order, so the same fonts in another
        // order make two definitions unequal.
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
        if (!fontPathElements.equals(that.fontPathElements)) return false;
        if (!glxExtension.equals(that.glxExtension)) return false;
        if (!mitShmExtension.equals(that.mitShmExtension)) return false;
        if (!mitSundryExtension.equals(that.mitSundryExtension)) return false;
        if (!randRExtension.equals(that.randRExtension)) return false;
        if (!renderExtension.equals(that.renderExtension)) return false;
        if (!screens.equals(that.screens)) return false;
        if (!shapeExtension.equals(that.shapeExtension)) return false;
        if (!xinputExtension.equals(that.xinputExtension)) return false;
        if (!xtestExtension.equals(that.xtestExtension)) return false;
        if (!syncExtension.equals(that.syncExtension)) return false;
        if (!bigFontExtension.equals(that.bigFontExtension)) return false;
        if (!gpMitShmExtension.equals(that.gpMitShmExtension)) return false;
        if (!xDirectAccessExtension.equals(that.xDirectAccessExtension)) return false;
        if (!xGenericEventExtension.equals(that.xGenericEventExtension)) return false;
        if (!keyboardMapRef.equals(that.keyboardMapRef)) return false;
        // equals on an enum behaves like ==. It is called on this side's value, so a non-null
        // value is expected here.
        if (!imageByteOrder.equals(that.imageByteOrder)) return false;

        return true;

    }

    @Override
    public int hashCode() {
        // Starts from the inherited hash and folds in each field as result = 31 * result + h, with
        // int overflow wrapping around. Worked start: if the inherited hash is 7 and
        // sessionPersistence hashes to 100, the first step gives 31 * 7 + 100 = 317.
        int result = super.hashCode();
        // Null-guarded although the field is annotated @NotNull. A null here contributes 0.
        result = 31 * result + (sessionPersistence != null ? sessionPersistence.hashCode() : 0);
        result = 31 * result + (compressXServerProtocol != null ? compressXServerProtocol.hashCode() : 0);
        // Booleans contribute 1 or 0, and int settings contribute their own value. With a running
        // value of 317 and keepAlivesEnabled true, this step gives 31 * 317 + 1 = 9828.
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
        // These strings are hashed without a null guard, relying on their non-null defaults and on
        // setters being given non-null values.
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
        // List hash codes depend on element order, which matches the ordered list comparison in
        // equals.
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
        // A null imageByteOrder contributes 0 instead of throwing.
        result = 31 * result + (imageByteOrder == null ? 0 : imageByteOrder.hashCode());
        // Any field that decides equality should stay in this chain so that equal definitions keep
        // equal hash codes. The order of the steps changes the number produced but not that rule.
        return result;
    }

}
