/*
 * Converts X server settings from a flat property map into a new HumXSessionElement, chiefly its
 * inner XSessionElement, plus a list of font collections gathered along the way. The constructor
 * creates the element and binds a shared RuleFactory to its sessionElement. execute() then applies
 * rules in a fixed order: file name and path, backing store, input, fonts, selection, mouse,
 * window mode, one ScreenElement per configured screen, extensions, display number, and last the
 * XDMCP settings on both the server element and its XDMCP config element. Callers read the results
 * through the two getters after execute() returns.
 */
package com.meldavex.rx.migrate.hummingbird;

import com.meldavex.rx.identifiable.definition.BackingStoreType;
import com.meldavex.rx.identifiable.definition.FontCollectionElement;
import com.meldavex.rx.identifiable.definition.ScreenElement;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.migrate.hummingbird.rules.HumFontPathRule;
import com.meldavex.rx.migrate.hummingbird.rules.HumServerVisualMapRule;
import com.meldavex.rx.migrate.hummingbird.rules.HumXDMCPStartTypeMapRule;
import com.meldavex.rx.migrate.hummingbird.rules.HumXSelectionTypeMapRule;
import com.meldavex.rx.migrate.hummingbird.rules.MigratedFromExceedFileNameRule;
import com.meldavex.rx.migrate.rules.AssignmentException;
import com.meldavex.rx.migrate.rules.DefaultStringRule;
import com.meldavex.rx.migrate.rules.EmptyStringRule;
import com.meldavex.rx.migrate.rules.OptionalBooleanRule;
import com.meldavex.rx.migrate.rules.OptionalIntegerRule;
import com.meldavex.rx.migrate.rules.RuleConverter;
import com.meldavex.rx.migrate.rules.RuleFactory;
import com.meldavex.rx.migrate.rules.ValidationException;
import com.meldavex.rx.migrate.util.IConvertStringToFile;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class HumServerProperties extends RuleConverter
{
    @NotNull
    private final Map<String, String> propertyMap;

    /**
     * Bound in the constructor to xSessionElement; screens and extensions use their own
     * short-lived factories because their targets are different objects.
     */
    @NotNull
    private RuleFactory factory;
    @NotNull
    private final IConvertStringToFile filePathConverter;
    @NotNull
    private final IAppDBLocator appDBLocator;
    @NotNull
    private final HumXSessionElement xServerElement;
    @NotNull
    private final XSessionElement xSessionElement;
    /**
     * Starts empty and is filled by the font path rule in execute(); the getter hands out this
     * same list, so callers should read it after execute().
     */
    @NotNull
    private final List<FontCollectionElement> fontCollectionElements;

    public HumServerProperties(Map<String, String> propertyMap, IConvertStringToFile filePathConverter, IAppDBLocator appDBLocator)
    {
        this.propertyMap = propertyMap;
        this.filePathConverter = filePathConverter;
        this.appDBLocator = appDBLocator;
        // xServerElement must exist before its sessionElement is read below. The factory then
        // binds to that same object.
        xServerElement = new HumXSessionElement();
        fontCollectionElements = new LinkedList<>();

        xSessionElement = xServerElement.sessionElement; //Leave this as is below so we know for sure the order of operations is correct
        factory = new RuleFactory(propertyMap, xSessionElement);
    }

    @NotNull
    public List<FontCollectionElement> getFontCollectionElements()
    {
        return fontCollectionElements;
    }

    @NotNull
    public HumXSessionElement getXServerElement()
    {
        return xServerElement;
    }

    @Override
    public void execute() throws ValidationException, AssignmentException
    {
        MigratedFromExceedFileNameRule.execute(propertyMap, xSessionElement);
        factory.executeValidFilePathRule("FilePath");
        // A null setter name is passed and the result is read back through getValue(), so the two
        // performance values only feed the ordinal calculation below. Both default to 1.
        int backingStore = ((OptionalIntegerRule<?>)
                factory.getOptionalIntegerRule("Performance/MaxBackStore", null, 1).execute()).getValue();
        int saveUnders = ((OptionalIntegerRule<?>)
        factory.getOptionalIntegerRule("Performance/SaveUnders", null, 1).execute()).getValue();

        // Maps the two values onto BackingStoreType by index: MaxBackStore 0 gives base 1,
        // anything else gives base 3, and a nonzero SaveUnders adds 1. With both defaults of 1 the
        // index is 3 + 1 = 4, and with 0 and 0 it is 1. Index 0 is never chosen, and the enum
        // needs at least five constants in this order.
        int backingStoreOrdinal = (backingStore==0? 1 : 3) + (saveUnders==0? 0 : 1);
        xSessionElement.setBackingStore(BackingStoreType.values()[backingStoreOrdinal]);

        factory.executeOptionalBooleanRule("KeyboardInput/AllowKbdMod", "setPermitKeyboardRemapping", false, "1");

        // Besides setting the session's font path, this rule receives fontCollectionElements and
        // is the only code here that adds to that list.
        new HumFontPathRule<>(propertyMap, "Fonts/LFP_CFGFile", xSessionElement, filePathConverter, appDBLocator, fontCollectionElements)
                .execute();

        factory.executeOptionalBooleanRule("Fonts/AutoFontSubstitution", "setFontSubstitutionEnabled", true, "0");

        HumXSelectionTypeMapRule.create(propertyMap, "XSelection/XSel", xSessionElement, "setBoundClipboardSelection").execute();

        factory.executeOptionalBooleanRule("MouseInput/MidBtnEmulation", "setEnableMiddleButtonEmulation", false, "1");
        factory.executeOptionalIntegerRule("MouseInput/ClickInterval", "setMiddleButtonDetectionSpeed", 30);
        factory.executeOptionalIntegerRule("MouseInput/MovementThreshold", "setMiddleButtonMovementLimit", 3);


        factory.executeOptionalBooleanRule("Screen0/CurrentWindowMode", "setSingleWindowMode", true, "0");
        // This must run after the rule above, because the WMS_ or WMM_ prefix picks which virtual-root
        // keys are read for every screen.
        String windowModePrefix = xSessionElement.isSingleWindowMode() ? "/WMS_" : "/WMM_";
        // NumberOfLastScreen is the highest screen index, not a count. The default 0 builds only
        // Screen0, and 2 builds Screen0 to Screen2. A negative value leaves the screen list empty
        // after the clear below.
        int lastScreen = ((OptionalIntegerRule<?>)
                factory.getOptionalIntegerRule("Screen0/NumberOfLastScreen", null, 0).execute()).getValue();
        /*
        Replace any existing screens with the migrated ones
         */
        xSessionElement.getScreens().clear();
        for (int i=0; i <= lastScreen; i++)
        {
            // Each screen is added to the session before its rules run, so the list already holds
            // it while its keys are applied.
            ScreenElement screenElement = ScreenElement.create();
            xSessionElement.getScreens().add(screenElement);


            RuleFactory screenFactory = new RuleFactory(propertyMap, screenElement);
            screenFactory.executeOptionalIntegerRule("Screen" + i + "/MonitorToUseForScreen", "setDeviceNumber", 1);
                HumServerVisualMapRule.create(propertyMap, "Screen" + i + "/ServerVisual", screenElement, "setDefaultVisualType").execute();
            // The width and height keys use the mode prefix chosen above, so a single-window
            // session reads Screen0/WMS_VirtRootWidth and a multi-window one reads
            // Screen0/WMM_VirtRootWidth.
            screenFactory.executeOptionalIntegerRule("Screen" + i + windowModePrefix + "VirtRootWidth", "setPixelVirtualWidth", 0);
            screenFactory.executeOptionalIntegerRule("Screen" + i + windowModePrefix + "VirtRootHeight", "setPixelVirtualHeight", 0);

            // Unlike the virtual-root keys, the full-screen flag is always read from the WMS_ key,
            // whatever the window mode.
            screenFactory.executeOptionalBooleanRule("Screen" + i + "/WMS_FullScreen", "setHideTitleBar", false, "!0");
        }

        configureExtensions();

        // Only a present value other than the text '0' is migrated. In that case the display
        // number is set and also marked as required; otherwise both are left as they were.
        if (propertyMap.get("Communications/StartUp_DspNumber") != null
                                        && !propertyMap.get("Communications/StartUp_DspNumber").equals("0"))
        {
            new OptionalIntegerRule<>(propertyMap, "Communications/StartUp_DspNumber", xSessionElement,
                    "setDisplayNumber", 0).execute();

            xSessionElement.setRequireDisplayNumberEnabled(true);
        }

        configureXDMCPSettings();
    }

    private void configureExtensions() throws ValidationException
    {
        // GLX has two settings on the same extension object, so it gets a factory. The other
        // extensions each need one rule, so OptionalBooleanRule.create is called directly against
        // each one's own element.
        RuleFactory glxFactory = new RuleFactory(propertyMap, xSessionElement.getGLXExtension());
        glxFactory.executeOptionalBooleanRule("XServerExtensions/Extensions/GLX", "setEnabled", false, "1");
        glxFactory.executeOptionalBooleanRule("XServerExtensions/GLXSettings/DirectRender", "setDirectRenderingForced",
                false, "1");

        OptionalBooleanRule.create(propertyMap, "XServerExtensions/Extensions/XTestR6",
                xSessionElement.getXTestExtension(), "setEnabled", false, "1").execute();
        OptionalBooleanRule.create(propertyMap, "XServerExtensions/Extensions/BigRequests", xSessionElement.getBigRequestsExtension(), "setEnabled", false, "1").execute();
        OptionalBooleanRule.create(propertyMap, "XServerExtensions/Extensions/MitShm", xSessionElement.getMITSharedMemoryExtension(), "setEnabled", false, "1").execute();
        OptionalBooleanRule.create(propertyMap, "XServerExtensions/Extensions/Render", xSessionElement.getRenderExtension(), "setEnabled", false, "1").execute();
        OptionalBooleanRule.create(propertyMap, "XServerExtensions/Extensions/Shape", xSessionElement.getShapeExtension(), "setEnabled", false, "1").execute();
        OptionalBooleanRule.create(propertyMap, "XServerExtensions/Extensions/XFixes", xSessionElement.getXFixesExtension(), "setEnabled", false, "1").execute();
        OptionalBooleanRule.create(propertyMap, "XServerExtensions/Extensions/Composite", xSessionElement.getCompositeExtension(), "setEnabled", false, "1").execute();
        OptionalBooleanRule.create(propertyMap, "XServerExtensions/Extensions/Damage", xSessionElement.getDamageExtension(), "setEnabled", false, "1").execute();
        OptionalBooleanRule.create(propertyMap, "XServerExtensions/Extensions/XInput", xSessionElement.getXInputExtension(), "setEnabled", false, "1").execute();
        OptionalBooleanRule.create(propertyMap, "XServerExtensions/Extensions/Sync", xSessionElement.getSyncExtension(), "setEnabled", false, "1").execute();
    }

    /**
     * Writes to xServerElement and its XDMCP config element rather than to xSessionElement, which
     * is why the shared factory is not used here.
     */
    private void configureXDMCPSettings() throws ValidationException
    {
        /*
        Migrate the xdmcp config file
         */
        MigratedFromExceedFileNameRule.execute(propertyMap, xServerElement.getXdmcpConfigElement());

        /*
        Duplicate 'QueryType' support because we'll need that data in both the session and the xdmcp properties
         */
        HumXDMCPStartTypeMapRule.create(propertyMap, "Communications/Startup_Mode", xServerElement, "setXdmcpType").execute();

        /*
        Set up the xdmcp properties
         */
        XDMCPConfigElement xdmcpConfigElement = xServerElement.getXdmcpConfigElement();
        // Same key and mapping as the call above, applied to the XDMCP config element so that both
        // objects carry the start type.
        HumXDMCPStartTypeMapRule.create(propertyMap,
                                        "Communications/Startup_Mode",
                                        xdmcpConfigElement,
                                        "setXdmcpType").execute();

        new EmptyStringRule<>(propertyMap, "Communications/XDMCP/ConnectHost",
                xdmcpConfigElement, "setXdmcpHost").execute();

        // The broadcast address rule runs only when UseBroadcastAddr is exactly '1'. Any other
        // value or a missing key leaves the broadcast address untouched.
        if (propertyMap.get("Communications/XDMCP/UseBroadcastAddr") != null
                                        && propertyMap.get("Communications/XDMCP/UseBroadcastAddr").equals("1"))
        {
            //Default to the limited broadcast address when none is given.
            new DefaultStringRule<>(propertyMap, "Communications/XDMCP/TCPBroadcastAddr", xdmcpConfigElement,
                    "setXdmcpBroadcastAddress", "255.255.255.255").execute();
        }

        // Runs whatever the start mode and broadcast setting, with 15 as the default argument.
        new OptionalIntegerRule<>(propertyMap, "Communications/XDMCP/ConnectTimeout", xdmcpConfigElement,
                                  "setXdmcpTimeout", 15).execute();

    }

}
