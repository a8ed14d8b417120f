/*
 * Converts a session file's string property map into settings on an XSessionElement, using a fixed
 * sequence of rules that execute runs in order. Each rule reads a key and passes the result to a
 * setter named by string. Most rules go through one RuleFactory bound to the map and the session
 * element. A few rule classes are built directly because they need extra inputs, such as the two
 * finder objects. Screens and extensions come last: addScreens and configureExtensions bind new
 * factories to each screen element or extension element they fill, so those setters act on that
 * element rather than on the session.
 */
package com.meldavex.rx.migrate.reflection;

import com.meldavex.rx.identifiable.definition.GLXExtensionElement;
import com.meldavex.rx.identifiable.definition.LaunchGroupConfigElement;
import com.meldavex.rx.identifiable.definition.ScreenElement;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.migrate.reflection.rules.LastClientActionMapRule;
import com.meldavex.rx.migrate.reflection.rules.RXAuthorizedHostsRule;
import com.meldavex.rx.migrate.reflection.rules.RXBackingStoreMapRule;
import com.meldavex.rx.migrate.reflection.rules.RXBackspaceSendsMapRule;
import com.meldavex.rx.migrate.reflection.rules.RXBlackAndWhitePixelTypeMapRule;
import com.meldavex.rx.migrate.reflection.rules.RXCutBufferMapRule;
import com.meldavex.rx.migrate.reflection.rules.RXFontPathRule;
import com.meldavex.rx.migrate.reflection.rules.RXVisualTypeMapRule;
import com.meldavex.rx.migrate.rules.AssignmentException;
import com.meldavex.rx.migrate.rules.OptionalBooleanRule;
import com.meldavex.rx.migrate.rules.RuleConverter;
import com.meldavex.rx.migrate.rules.RuleFactory;
import com.meldavex.rx.migrate.rules.ValidationException;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * This session is responsible for processing the XSession (and related) tags in a Reflection session file.
 */
public class SessionProperties extends RuleConverter
{
    // Session file to be parsed/manipulated.
    @NotNull private final Map<String, String> propertyMap;
    /**
     * Field initializers run before the constructor body, so this instance already exists when the
     * factory is built there, and the factory writes into this same object.
     */
    @NotNull private final XSessionElement xSessionElement = XSessionElement.create();
    @NotNull private final XDMCPConfigElement xdmcpConfigElement = XDMCPConfigElement.create();
    @NotNull private final LaunchGroupConfigElement launchGroupConfigElement = LaunchGroupConfigElement.create();

    /**
     * Shared by every factory-driven rule in execute, all of which target xSessionElement;
     * per-screen and GLX settings use separate factories instead.
     */
    @NotNull private final RuleFactory factory;

    /**
     * Used only by the authorized-hosts rule in execute, alongside the XHostsPath key.
     */
    @NotNull private final IAuthorizedHostsFileFinder authorizedHostsFileFinder;
    /**
     * Used only by the font-path rule in execute.
     */
    @NotNull private final IInstallDirectoryFinder installDirectoryFinder;

    public SessionProperties(@NotNull Map<String, String> propertyMap,
                             @NotNull IAuthorizedHostsFileFinder authorizedHostsFileFinder,
                             @NotNull IInstallDirectoryFinder installDirectoryFinder)
    {
        this.propertyMap = propertyMap;
        this.authorizedHostsFileFinder = authorizedHostsFileFinder;
        this.installDirectoryFinder = installDirectoryFinder;
        // Created here rather than at the field so it can take the constructor's map; because it
        // shares xSessionElement, every setter it invokes changes the element that
        // getXSessionElement returns.
        this.factory = new RuleFactory(propertyMap, xSessionElement);
    }

    @NotNull
    public XSessionElement getXSessionElement()
    {
        return xSessionElement;
    }

    @NotNull
    public XDMCPConfigElement getXdmcpConfigElement()
    {
        return xdmcpConfigElement;
    }

    @NotNull
    public LaunchGroupConfigElement getLaunchGroupConfigElement()
    {
        return launchGroupConfigElement;
    }
    
    @Override
    public void execute() throws ValidationException, AssignmentException
    {
        // Runs first; any ValidationException or AssignmentException from this or a later rule
        // ends execute, leaving settings from earlier rules already applied to xSessionElement.
        factory.getSessionMigratedFromRXFileNameRule().execute();

        new LastClientActionMapRule<>(propertyMap, xSessionElement).execute();
        // Passes true and "!0" where most neighbouring boolean rules pass false and "1"; the
        // factory receives these arguments exactly as written.
        factory.executeOptionalBooleanRule("LocalTCPOnly", "setRemoteIPAllowed", true, "!0");
        factory.executeOptionalBooleanRule("UseKeepAlives", "setKeepAlivesEnabled", false, "1");

        // EnableAccessControl is read twice: here with "1" into setHostBasedAuthEnabled, and again
        // after the authorized-hosts rule with "2" into setUserBasedAuthEnabled.
        factory.executeOptionalBooleanRule("EnableAccessControl", "setHostBasedAuthEnabled", false, "1");

        new RXAuthorizedHostsRule<>(propertyMap, "XHostsPath", xSessionElement,
                "setAuthorizedHosts", authorizedHostsFileFinder).execute();

        factory.executeOptionalBooleanRule("EnableAccessControl", "setUserBasedAuthEnabled", false, "2");
        // The third argument is the timeout the element already holds from
        // XSessionElement.create(), not a fixed number as in the ThreeButton rules further down.
        factory.executeOptionalIntegerRule("AuthorizationTimeout", "setUserAuthTimeout",
                                            xSessionElement.getUserAuthTimeout());
        factory.executeOptionalBooleanRule("LogNetworkActivity", "setLogNetworkActivity", false, "1");
        factory.executeOptionalBooleanRule("LogFontActivity", "setLogFontActivity", false, "1");

        factory.executeOptionalBooleanRule("LogProtocolErrors", "setLogProtocolErrors", false, "1");
        // Like the timeout rule, this passes the element's current display number as the third
        // argument.
        factory.executeOptionalIntegerRule("DisplayNumber", "setDisplayNumber",
                                xSessionElement.getDisplayNumber());

        // Runs only when the key is present; with the key absent, setRequireDisplayNumberEnabled
        // is not called here at all.
        if (propertyMap.containsKey("DisplayNumber"))
        {
            final String DEFAULT_DISPLAY_VALUE = "0";
            final String DISPLAY_NUMBER = "DisplayNumber"; 
            boolean shouldEnableEasyFind = true;
            
            // Can be null when the map stores the key with a null value, which the check below
            // treats the same as "0".
            String displayNumber = propertyMap.get(DISPLAY_NUMBER);

            // Reflection uses DisplayNumber 0 to mean "not specified". This means there should be no
            // X_DISPLAY properties created on connect, so disable Easy Find.
            if (displayNumber == null || displayNumber.equals(DEFAULT_DISPLAY_VALUE))
            {
                shouldEnableEasyFind = false;
            }
            
            // Example: "5" sets the flag to true; "0" or null skips the setter and leaves the flag
            // as create() made it.
            if (shouldEnableEasyFind)
            {
                // If any of the display numbers are non-zero in the original session then enable Easy Find.
                xSessionElement.setRequireDisplayNumberEnabled(true);
            }
        }

        RXBackingStoreMapRule.create(propertyMap, xSessionElement, "setBackingStore").execute();
        factory.executeOptionalBooleanRule("R3Bugs", "setPermitX11R3BugsEnabled", false, "1");

        factory.executeOptionalBooleanRule("AllowClientMapping", "setPermitKeyboardRemapping", false, "1");
        // All four bit-field rules read the same SetFontPath value, each with its own pair of
        // numeric arguments (8,0), (2,2), (128,0) and (1,0), and each passes its result to a
        // different setter.
        factory.executeOptionalBitFieldBooleanRule("SetFontPath", "setPermitSetFontPath", true, 8, 0);
        factory.executeOptionalBitFieldBooleanRule("SetFontPath", "setTreatFontServerAsInvalidFPE", false, 2, 2);
        factory.executeOptionalBitFieldBooleanRule("SetFontPath", "setDiscardInvalidFontPath", true, 128, 0);
        factory.executeOptionalBitFieldBooleanRule("SetFontPath", "setSendErrorOnInvalidFontPath", true, 1, 0);

        RXBackspaceSendsMapRule.create(propertyMap, "BackspaceIsDelete", xSessionElement,
                                       "setBackspaceSends").execute();
        
        // Receives the install-directory finder along with the map and element; it takes no key
        // name or setter argument here.
        new RXFontPathRule<>(propertyMap, xSessionElement,
                installDirectoryFinder).execute();

        factory.executeOptionalBitFieldBooleanRule("AllowFontSubstitution", "setFontSubstitutionEnabled",
                true, 0x1, 1);

        // Not sure about the default value for this property.
        factory.executeOptionalBooleanRule("TryFontServerOnClientHost", "setUseClientFontServer",
                false, "1");

        factory.executeOptionalBooleanRule("ThreeButton", "setEnableMiddleButtonEmulation",
                false, "1");

        // These two integer rules pass fixed values, 30 and 3, rather than reading the element's
        // current values.
        factory.executeOptionalIntegerRule("ThreeButtonTime", "setMiddleButtonDetectionSpeed", 30);
        factory.executeOptionalIntegerRule("ThreeButtonMoveThreshold", "setMiddleButtonMovementLimit", 3);

        factory.executeOptionalBitFieldBooleanRule("WindowMode", "setSingleWindowMode", false, 1, 1);
        factory.executeOptionalBitFieldBooleanRule("WriteToRoot", "setShowRootWindow", false, 1, 1);

        RXCutBufferMapRule.create(propertyMap, "SelectionAtom", xSessionElement,
                                  "setBoundClipboardSelection").execute();

        // Screens and extensions are configured after all session-level rules, so any exception
        // above prevents both.
        addScreens();
        configureExtensions();
    }

    private void addScreens() throws ValidationException, AssignmentException
    {
        // Passes null where other calls pass a setter name, and the screen count comes from the
        // value the executed rule returns.
        int numberOfXScreens = factory.getOptionalIntegerRule("NumberofXScreens", null, 1)
                .execute().getValue();
        // Reflection allows the number of screens to be 0, which isn't supported here, so always create at least one.
        if (numberOfXScreens < 1)
        {
            // Example: a count of 0 or any negative number becomes 1, while 3 stays 3 and produces
            // screens indexed 0, 1 and 2.
            numberOfXScreens = 1;
        }

        // Replace any existing screen elements with the ones configured below.
        xSessionElement.getScreens().clear();

        // The loop index goes into the per-screen key names, so screen 0 reads "Screen0:VirtualX",
        // screen 1 reads "Screen1:VirtualX", and so on.
        for(int i=0; i<numberOfXScreens; i++)
        {
            ScreenElement element = new ScreenElement();
            // A factory bound to this screen element, so its setters change the screen and not
            // xSessionElement.
            RuleFactory sf = new RuleFactory(propertyMap, element);

            element.setDeviceNumber(1);

            // DisplayClass, BWPixel, ResSystemPrivateColors, LinearVisuals and DisableMultidepth
            // have no screen index in their keys, so every screen gets the same values for them;
            // only the "Screen<i>:" keys differ per screen.
            RXVisualTypeMapRule.create(propertyMap, "DisplayClass", element,
                                       "setDefaultVisualType").execute();

            sf.executeOptionalIntegerRule("Screen" + i + ":VirtualX", "setPixelVirtualWidth", 0);
            sf.executeOptionalIntegerRule("Screen" + i + ":VirtualY", "setPixelVirtualHeight", 0);
            sf.executeOptionalIntegerRule("Screen" + i + ":mmWidth", "setMmWidth", 0);
            sf.executeOptionalIntegerRule("Screen" + i + ":mmHeight", "setMmHeight", 0);

            RXBlackAndWhitePixelTypeMapRule.create(propertyMap, "BWPixel", element,
                                                   "setBlackAndWhitePixels").execute();

            sf.executeOptionalBooleanRule("ResSystemPrivateColors", "setAllocateBWInClientMap", false, "!0");
            sf.executeOptionalBooleanRule("LinearVisuals", "setAdvertiseLinearVisuals", false, "1");
            sf.executeOptionalBooleanRule("DisableMultidepth", "setAdvertiseSingleDepthVisuals", false, "1");

            sf.executeOptionalBooleanRule("Screen" + i + ":FullScreen", "setHideTitleBar", false, "1");

            // Added in index order to the list cleared above, so the list ends up with exactly
            // numberOfXScreens entries.
            xSessionElement.getScreens().add(element);
        }
    }

    private void configureExtensions() throws ValidationException, AssignmentException
    {
        // The GLX element comes from the session element, and gf writes into that object, so the
        // session sees the changes without a separate setter call.
        GLXExtensionElement glx = xSessionElement.getGLXExtension();
        RuleFactory gf = new RuleFactory(propertyMap, glx);

        // GLXExtensionWanted passes "!1", while the other extensions below pass "0" for their
        // enablement keys.
        gf.executeOptionalBooleanRule("GLXExtensionWanted", "setEnabled", true, "!1");
        gf.executeOptionalBooleanRule("IgnoreStereo", "setStereoCapabilitiesEnabled", true, "!0");
        gf.executeOptionalBooleanRule("FakeDirectRenderer", "setDirectRenderingForced", false, "1");
        gf.executeOptionalBooleanRule("AdvertiseGLX1_1", "setDowngradeToGLX11Enabled", false, "1");

        // The remaining extensions use the static OptionalBooleanRule.execute directly on each
        // extension element; every call uses setEnabled, true and "0" and differs only in the key
        // and the target element.
        OptionalBooleanRule.execute(propertyMap, "XtestExtensionWanted", xSessionElement.getXTestExtension(),
                                    "setEnabled", true, "0");
        OptionalBooleanRule.execute(propertyMap, "BigRequestExtensionWanted", xSessionElement.getBigRequestsExtension(),
                                    "setEnabled", true, "0");
        OptionalBooleanRule.execute(propertyMap, "GP_MIT_SHMExtensionWanted",
                                    xSessionElement.getGPMITSharedMemoryExtension(),
                                    "setEnabled", true, "0");
        OptionalBooleanRule.execute(propertyMap, "MIT_SHMExtensionWanted",
                                    xSessionElement.getMITSharedMemoryExtension(),
                                    "setEnabled", true, "0");
        OptionalBooleanRule.execute(propertyMap, "MITSundryExtensionWanted", xSessionElement.getMITSundryExtension(),
                                    "setEnabled", true, "0");
        OptionalBooleanRule.execute(propertyMap, "XInputExtensionWanted", xSessionElement.getXInputExtension(),
                                    "setEnabled", true, "0");
        OptionalBooleanRule.execute(propertyMap, "RenderExtensionWanted", xSessionElement.getRenderExtension(),
                                    "setEnabled", true, "0");
        OptionalBooleanRule.execute(propertyMap, "ShapeExtensionWanted", xSessionElement.getShapeExtension(),
                                    "setEnabled", true, "0");
        OptionalBooleanRule.execute(propertyMap, "XFixesExtensionWanted", xSessionElement.getXFixesExtension(),
                                    "setEnabled", true, "0");
        OptionalBooleanRule.execute(propertyMap, "DamageExtensionWanted", xSessionElement.getDamageExtension(),
                                    "setEnabled", true, "0");
        OptionalBooleanRule.execute(propertyMap, "xDirectAccessExtensionWanted",
                                    xSessionElement.getXDirectAccessExtension(), "setEnabled", true, "0");
        OptionalBooleanRule.execute(propertyMap, "SyncExtensionWanted", xSessionElement.getSyncExtension(),
                                    "setEnabled", true, "0");
        OptionalBooleanRule.execute(propertyMap, "XF86BigfontWanted", xSessionElement.getBigFontExtension(),
                                    "setEnabled", true, "0");
    }
}
