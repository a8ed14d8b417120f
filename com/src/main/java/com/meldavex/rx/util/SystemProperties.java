package com.meldavex.rx.util;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * All system properties used by the host process. Rather than have them spread all over the code, located in the logic vs utility code.
 * If possible, and if they are used by multiple objects, we can group them together.
 */
public enum SystemProperties
{
    /**
     * Adds the ability to specify a socket port for forwarder object instead of using a hard-coded port.
     * See forwarder.properties for more information.
     */
    ServerSockets("server.sockets", Boolean.class, "false"),
    /**
     * Adds the ability to specify forwarder flush delay in milliseconds.
     */
    ForwarderFlushDelay("forwarder.flush.delay", Integer.class, "10"),
    /**
     * Adds the ability to specify forwarder flush bytes. The forwarder will write buffered data after this or ForwarderFlushDelay passes.
     */
    ForwarderFlushBytes("forwarder.flush.bytes", Integer.class, "10000"),
    /**
     * Sets the OS-level network buffers for the socket that the forwarder sends requests on.
     * Part 2 of 2 - See NetworkChannel for Part 1, field SO_SNDBUF
     */
    ForwarderSendBuffer("forwarder.send.buffer", Integer.class, "100000"),
    /**
     * Sets the OS-level network buffers for the socket that the forwarder receives requests on.
     * Part 2 of 2 - See NetworkChannel for Part 1, field SO_RCVBUF
     */
    ForwarderReceiveBuffer("forwarder.receive.buffer", Integer.class, "100000"),
    /**
     * Sets the OS-level network buffers for the socket that the ServerSocket channel for the xclient class sends requests on.
     */
    XClientSendBuffer("xclient.send.buffer", Integer.class, "50000"),
    /**
     * Sets the OS-level network buffers for the socket that the ServerSocket channel for the xclient class receives requests on.
     */
    XClientReceiveBuffer("xclient.receive.buffer", Integer.class, "100000"),
    /**
     * Used by our test server to have font controller operate in a synchronous way.
     */
    FontControllerSynchronous("fontcontroller.synchronous", Boolean.class, "false"),

    /**
     * Disables wait for the console metrics UI window.
     * Used if a test server does not have our JavaFX dependencies.
     */
    DisableForwarderMetrics("DisableForwarderMetrics", Boolean.class, "false"),

    /**
     * Logical limit on the possible number of sessions per node.
     */
    DisplayNumberMax("display.number.max", Integer.class, "32768"),

    /**
     * Logical limit on the number of connection attempts per session.
     */
    DisplayAttemptMax("display.attempt.max", Integer.class, "100"),

    /**
     * Checks that the versions of the forwarder, NS node and other components are compatible.
     */
    CheckVersions("node.checkVersions", Boolean.class, "true"),

    /**
     * Used to run a domain (s) in this JVM
     */
    DomainInProcess("domain.inprocess", Boolean.class, "false"),

    /**
     * used to run a s node in this JVM. Allows the forwarder and s node to be in the same JVM.
     * NOTE: This configuration is not supported
     */
    NodeInProcess("node.inprocess", Boolean.class, "false"),

    /**
     * If it is allowed to use the multi process support in the JVM.
     * NOTE: This configuration is not supported
     */
    MultiProcessor("multi.processor", Boolean.class, null),

    /**
     * Expected delay for mouse move updates
     */
    PointerMotionDelay("PointerMotionDelay", Integer.class, "25"),

    /**
     * Property specified by the devenv.sh to avoid memory-map of data files, and relax certain quieries (match by name, set location) to avoid
     * requests to the OID server when running locally.
     * This property is also set by our local RXMgr server as an option
     */
    ServiceContext("service.context", Boolean.class, null),

    /**
     * Has no default, so get() returns null unless "rx.service.address" is set.
     */
    ServiceAddress("service.address", String.class, null),

    /**
     * The directory that contains the database (see rx.infodirectory.file in forwarder.properties)
     */
    RXMgrDatabaseHome("rxmgr.db.home", String.class, null),

    /*
     * Used by devenv.sh in DevenvServer
     */
    Development("development", Boolean.class, "false"),

    /**
     * The development runtime directory
     */
    DevelopmentRuntimeDir("development.runtime.dir", String.class, null),

    /**
     * The directory that contains the fonts files (see rx.fontfiles.directory in forwarder.properties)
     */
    DevelopmentFontDirectory("development.font.dir", String.class, null),

    /**
     * Set by user to "on" or another string to enable XIM protocol, set the initial message to send and to scope the locales to the defined set.
     * Actually just enabled. its real value is ignored.
     */
    XIMStyles("ximstyles", String.class, "on;root"),

    /**
     * Set by user to the set of locales we try to configure.
     */
    XIMLocales("rxaim.locales", String.class, "ja_JP.UTF-8,ja_JP.EUC-JP,ja_JP.SJIS,ja_JP,C,en_US.UTF-8,ko_KR.UTF-8,ko_KR"),

    /**
     * using multiple displays will cause issues. Whenever the RMI server calls showSession in the forwarder, this property is updated.
     */
    Display("Display", String.class, null),

    /**
     * Used when the reset command is sent to reset the node. This is the delay between reset and the initialization.
     */
    ResetDelay("ResetDelay", Integer.class, "2000"),

    /**
     * Mark repaint areas visible for one instance (paint flash)
     */
    VisibleStepDelay("VisibleStepDelay", Integer.class, "0"),

    /**
     * Disables upgrade/migration processing for a NS database
     */
    NoUpgrade("noupgrade", Boolean.class, "false"),
    NoMigrate("nomigrate", Boolean.class, "false"),

    /**
     * Disable the npr double buffer from being installed/used
     */
    DisableDoubleBuffer("DisableDoubleBuffer", Boolean.class, "false"),

    /**
     * Specify custom dirty area manager to use
     * Current possible values:
     * "" to use the dirty area manager wmts itself uses (CornerBlockDamageFactory), which is the current default
     * "o.a.c.j.x.core.x.d.CornerBlockDamageFactory" Specifies to use the CornerBlockDamageFactory
     * "o.a.c.j.x.core.x.d.GrowBlockDamageFactory" Specifies to use the GrowBlockDamageFactory with default block size of 30
     * "o.a.c.j.x.core.x.d.GrowBlockDamageFactory([size])," where [size] is a positive integer. Specifies to use the
     * GrowBlockDamageFactory with the specified block size.
     * "o.a.c.j.x.core.x.d.PriorityBlockDamageFactory" Specifies to use the PriorityBlockDamageFactory with default max block size (30)
     * and min window size (500).
     * "o.a.c.j.x.core.x.d.PriorityBlockDamageFactory([maxsize]|[minsize]," where [size] is a positive integer.
     * Specifies to use the PriorityBlockDamageFactory with specified max block size and min window size.
     * "o.a.c.j.x.core.x.d.PriorityBlockDamageFactory([maxsize]|[minsize]|[specialSQLW]|[ruleCB])," where [size] is a positive integer,
     * [specialSQLW] is comma-separated pairs of specialized width rules for SQLW,
     * [ruleCB] is comma-separated pairs of specialized width rules for previously terminal windows.
     * Specifies to use the PriorityBlockDamageFactory with specified max block size and min window size.
     */
    DirtyAreaManager("DirtyAreaManager", String.class, ""),

    /**
     * Used to use a different X11Driver (DDX) factory than the default OpenDDX factory.
     */
    DDXLayer("DDXLayer", String.class, null),

    /**
     * Disables the Motif cursor handling in CursorRenderer.
     */
    ForceCoreCursors("ForceCoreCursors", Boolean.class, "false"),

    /**
     * Disables java SSL support using PEM files that we created with the openssl x509 command.
     */
    ForwarderDisableSSL("forwarder.disableSSL", Boolean.class, "false"),

    /**
     * The RMI interface requires SSL by default, setting this property to true disables SSL for RMI communications
     */
    RMIDisableSSL("rmi.disableSSL", Boolean.class, "false"),

    /**
     * This allows domain name resolution to use the domain node for UNIX user names. This is ideally not required.
     * Customers using this configuration should switch to using a profile set based DB.
     */
    CCCanUseDomainNode("domain.cc.canUseDomainNode", Boolean.class, "false"),

    /**
     * Number of matching request/reply bytes to keep, useful for debugging and double-checking that a test is
     * generating an exact byte & exact order.
     */
    ReplyHistory("reply.history", Integer.class, "10"),

    /**
     * Specifies a minimum arrival duration before 'echo' logic kicks in and adjusts time-based behavior.
     * The difference is measured N packets ago so in fast network, processing speed-up is seen almost immediately.
     * In slow networks, processing never speeds up.
     */
    MinInputSkew("min.input.skew", Integer.class, "1000"),
    /**
     * If MinInputSkew is seen, and skew persists for over this timeframe, processing unconditionally slows down for ALL
     * messaging, even if the skew subsequently disappears.
     */
    MaxSlowSkew("max.slow.skew", Integer.class, "10000"),
    /**
     * Maximum number of bottlenecked requests before stall logic kicks in.
     */
    MaxOutstandingRequests("max.outstanding.requests", Integer.class, "50"),
    /**
     * Maximum number of bottlenecked request bytes before stall logic kicks in.
     */
    MaxOutstandingBytes("max.outstanding.bytes", Integer.class, "500000"),
    /**
     * The default size of the Stream Writer's buffer.
     */
    StreamWriterBufferSize("streamwriter.buffer.size", Integer.class, "256"),

    /**
     * This property controls how long the requesting thread will wait for XEvents to be received after animation has finished
     */
    ReplaySyncTimeout("replay.sync.timeout", Integer.class, "20"),

    /**
     * Keycodes that are reserved for replay script recording
     */
    ReservedKeycodes("reserved.keycodes", String.class, "101,111,115,116"),

    /**
     * Maximum number of concurrently invoked XRequests in Dispatcher thread
     */
    MaxConcurrentInvocations("max.concurrent.invocations", Integer.class, "2000"),

    /**
     * Type of Region we want from the Model
     */
    RegionType("regionType", String.class, "rect"),

    /**
     * The Emergency amount of memory that we will allow the forwarder to run on (in MB)
     */
    EmergencyMB("emergencyMB", Integer.class, "-1"),

    /**
     * If set to true, will log IO Statistics using Statistics class
     */
    IOStatistics("IOStatistics", Boolean.class, "true"),

    /**
     * If set to true, will read incoming command packets in a loop until they are all consumed (via ASLoopedReader class)
     */
    LoopedRead("LoopedRead", Boolean.class, "false"),

    /**
     * Has no default; the key read is "rx.localhost".
     */
    LocalHost("localhost", String.class, null),

    /**
     * Ignores all udp packets sent a non-sender.  (Will still evaluate if the same listener is sent from a different sender).
     */
    IgnoreUDPSource("ignore.UDP.source", Boolean.class, "false"),

    /**
     * Property used to indicate if packets should be stored to files for analysis.
     */
    StorePackets("storePackets", Boolean.class, "false"),

    /**
     * Property used to turn OpenGL DEBUG options on or off.
     */
    DebugGL("DebugGL", Boolean.class, "false"),

    /**
     * Property used to specify which template folder to choose. Usually is just /templates but may be suffixed to reference
     * an alternate folder for a specific customer.
     */
    TemplateDirectory("templateDirectory", String.class, "templates"),

    /**
     * Property used to override the host name used for help-on-the-web.
     */
    HelpOnTheWebHostName("helpOnTheWebHostName", String.class, "help.vendor.example"),

    /**
     * Property used to limit the number of bytes the forwarder processes at a time when transferring data to the clipboard via INCR
     */
    ClipboardTransferSize("clipboard.transfer.size", Integer.class, "256"),

    /**
     * Property used to limit the max size of the cutbuffer.
     */
    CutBufferLimit("cut.buffer.limit", Integer.class, "256"),

    /**
     * Property to indicate that Insecure GLX feature is enabled
     */
    GLXInsecureBehavior("GLXInsecureBehavior", Boolean.class, "false"),

    /**
     * Control the waiting time (seconds) of the rmi support object before sending a timeout to the caller
     */
    RMITimeout("rmi.timeout", Integer.class, "30"),

    /**
     * Control the approximate time (milliseconds) before each rmi action occurring over a single session times out (0 = no timeout)
     */
    RMISessionActionTimeout("rmi.session.action.timeout", Integer.class, "10000"),

    /**
     * Control the garbage collector monitor sample interval (seconds)
     */
    GCMonitorInterval("gc.monitor.interval", Integer.class, "30"),

    /**
     * Socket throttle monitor timeout.  The maximum number of seconds a session can exceed the throttle limit before exiting the session.
     */
    SocketThrottleTimeout("socket.throttle.timeout", Integer.class, "600"),

    /**
     * Socket throttle monitor delay.  The number of milliseconds to delay before processing the next batch of XRequests.
     */
    SocketThrottleDelay("socket.throttle.delay", Integer.class, "5000"),

    /**
     * Controls whether XTest supports latching keys. Default is false.
     */
    XTestSupportLatchingKeys("xtest.support.latching.keys", Boolean.class, "false"),

    /**
     * Controls whether the Xinerama extension is enabled or disabled
     * Xinerama is disabled by default.
     */
    XineramaExtensionEnabled("xinerama.extension.enabled", Boolean.class, "false"),

    /**
     * Sessions for which glx sgicompatibility is set. separated by commas
     */
    GlxSgiCompatibleSessions("glx.sgicompatible.sessions", String.class, ""),

    /**
     * Controls whether the XC-MISC extension is enabled or disabled
     * XC-Misc is enabled by default.
     */
    XcMiscExtensionEnabled("xcmisc.extension.enabled", Boolean.class, "true"),

    /**
     * Toggles SharedPixmapManager. By default, the SharedPixmapManager is disabled.
     */
    SharedPixmapManagerStart("shared.pixmap.manager.start", Boolean.class, "false"),

    /**
     * Use Sun JCE instead of SunPKCS11-NSS
     */
    NonFipsSUNCrypto("crypto.sun", Boolean.class, "true"),
    /**
     * whether the XFCursor building should be ignored
     */
    IgnoreXFCursor("ignore.xf.cursor", Boolean.class, "false");

    public static final String PREFIX = "rx.";
    public final String key;
    /**
     * Only Integer and Boolean are enforced, by validateInteger and validateBoolean. String-valued
     * properties are read through get() with no type check.
     */
    protected final Class valueClass;
    /**
     * Stored as a string and parsed on demand. A null default means get() returns null when the
     * property is unset.
     */
    private final String defaultValue;

    private SystemProperties(String key, Class valueClass, String defaultValue)
    {
        // Every key is namespaced, so ForwarderFlushDelay reads the JVM property
        // "rx.forwarder.flush.delay". Callers setting it on the command line must include the
        // prefix.
        this.key = PREFIX + key;
        this.valueClass = valueClass;
        this.defaultValue = defaultValue;
    }

    public String get()
    {
        // Falls back to the default only when the property is absent. A property set to an empty
        // string returns "", not the default.
        return System.getProperty(key, defaultValue);
    }

    public void set(String value)
    {
        // A null value removes the property, so later reads fall back to the default.
        if (value == null)
        {
            System.clearProperty(key);
        }
        else
        {
            System.setProperty(key, value);
        }
    }

    public void reset()
    {
        // With no default, the property is removed. Otherwise the default is written explicitly,
        // so isDefined() becomes true after a reset.
        if (defaultValue == null)
        {
            System.clearProperty(key);
        }
        else
        {
            set(defaultValue);
        }
    }

    public String getKey()
    {
        return key;
    }

    public boolean isDefined()
    {
        return System.getProperty(key) != null;
    }

    public boolean isDefault()
    {
        // The comparison is textual. For ForwarderFlushDelay, a value of "010" is defined and not
        // default even though it parses to the same 10.
        return !isDefined() || System.getProperty(key).equals(defaultValue);
    }

    public int getInteger()
    {
        // Throws IllegalStateException for any property not declared Integer.class, before any
        // parsing happens.
        validateInteger();
        try
        {
            return Integer.valueOf(get());
        }
        catch (NumberFormatException e)
        {
            // An unparsable value, such as "abc" for ForwarderFlushBytes, is logged and replaced
            // by the parsed default, here 10000. The caller always gets an int back.
            Logger logger = LogManager.getLogger();
            logger.error("The value specified for " + key + " is not a valid integer", e);
            return Integer.valueOf(defaultValue);
        }
    }

    public int getIntegerInRange(int low, int high)
    {
        int temp = getInteger();
        // Bounds are inclusive. For example, getIntegerInRange(1, 50) on DisplayAttemptMax set to
        // 60 logs the value and returns the default of 100. The default itself is not checked
        // against the range.
        if (temp < low || temp > high)
        {
            Logger logger = LogManager.getLogger();
            logger.error("The {} value is out of range ({}); using the default value", key, temp);
            temp = getIntegerDefault();
        }
        return temp;
    }

    /**
     * Returns the integer default value.
     */
    public int getIntegerDefault()
    {
        validateInteger();
        // Parses the declared default string, for example "2000" for ResetDelay becomes 2000.
        return Integer.valueOf(defaultValue);
    }

    private void validateInteger()
    {
        if (valueClass != Integer.class)
        {
            throw new IllegalStateException("getInteger() called on non-Integer valued property: " + key);
        }
    }

    public boolean isTrue()
    {
        validateBoolean();
        // Boolean.valueOf yields true only for "true", ignoring case. Any other text, or an unset
        // property with a null default such as MultiProcessor, reads as false.
        return Boolean.valueOf(get());
    }

    public boolean isFalse()
    {
        // Carries the same type check as isTrue, so a non-Boolean property throws here as well.
        return !isTrue();
    }

    public void setTrue()
    {
        validateBoolean();
        // Writes the string "true", so isDefined() is true afterwards even when true is already
        // the default.
        System.setProperty(key, "true");
    }

    public void set(boolean value)
    {
        validateBoolean();
        // The property is stored as "true" or "false", and isTrue() reads it back through get().
        System.setProperty(key, Boolean.toString(value));
    }

    private void validateBoolean()
    {
        if (valueClass != Boolean.class)
        {
            throw new IllegalStateException("isTrue() called on non-Boolean valued property: " + key);
        }
    }
}
