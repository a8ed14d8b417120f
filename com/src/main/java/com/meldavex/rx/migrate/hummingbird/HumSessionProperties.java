/*
 * Builds one HumXSessionElement from a session's property map, optionally starting from a server
 * configuration that was converted earlier. execute() resolves the configuration file name, then
 * either copies the matching entry from serverSettings via createDerivedSession() or falls back to
 * a multi-window default. It then applies the file name, config file, path, client list and window
 * mode rules to the chosen element, plus the XDMCP rules when a startup mode is set. The getter
 * returns the element as it stands, so it should be read after execute().
 */
package com.meldavex.rx.migrate.hummingbird;

import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.migrate.hummingbird.rules.HumClientPathsRule;
import com.meldavex.rx.migrate.hummingbird.rules.HumXDMCPStartTypeMapRule;
import com.meldavex.rx.migrate.hummingbird.rules.MigratedFromExceedFileNameRule;
import com.meldavex.rx.migrate.rules.AssignmentException;
import com.meldavex.rx.migrate.rules.EmptyStringRule;
import com.meldavex.rx.migrate.rules.RuleConverter;
import com.meldavex.rx.migrate.rules.RuleFactory;
import com.meldavex.rx.migrate.rules.ValidationException;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class HumSessionProperties extends RuleConverter
{
    public static final String DEFAULT_CONFIG_FILE_NAME = "Exceed.xcfg";

    /**
     * Not final because execute() may replace it with a session derived from a server setting.
     */
    @NotNull
    private HumXSessionElement humXSessionElement;
    @NotNull
    private final Map<String, String> propertyMap;
    @NotNull
    private final String serverLocation;
    @NotNull
    private final String clientLocation;
    /**
     * Keyed by configuration file name; execute() only reads it.
     */
    @NotNull
    private final Map<String, HumXSessionElement> serverSettings;

    public HumSessionProperties(Map<String, String> propertyMap, Map<String, HumXSessionElement> serverSettings,
                                String serverLocation, String clientLocation)
    {
        this.propertyMap = propertyMap;
        this.serverLocation = serverLocation;
        this.clientLocation = clientLocation;
        humXSessionElement = new HumXSessionElement();
        this.serverSettings = serverSettings;
    }

    @NotNull
    public HumXSessionElement getHumXSessionElement()
    {
        return humXSessionElement;
    }

    @Override
    public void execute() throws ValidationException, AssignmentException
    {

        String configFileName = propertyMap.get("Configuration File");

        // Null and empty both fall back to Exceed.xcfg, so a session with no config key still
        // looks for a server entry under that name.
        if (configFileName == null || configFileName.length() == 0)
        {
            configFileName = DEFAULT_CONFIG_FILE_NAME;
        }

        // The lookup uses the bare name as given. The setConfigFileName rule below instead stores
        // serverLocation plus the default name when the key is absent.
        if (serverSettings.containsKey(configFileName))
        {
            HumXSessionElement baseSessionElement = serverSettings.get(configFileName);
            humXSessionElement = baseSessionElement.createDerivedSession();
        }
        else
        {
            // With no matching server entry, the fresh element is set to multi-window mode, which
            // the Window key may still override below.
            humXSessionElement.sessionElement.setSingleWindowMode(false);
        }

        // This must come after the replacement above, or the rules would write into the
        // discarded element.
        RuleFactory humFactory = new RuleFactory(propertyMap, humXSessionElement);
        // The factory targets the wrapper, so these setters and the required-key check act on
        // humXSessionElement, while window mode and the XDMCP rules below go to its sessionElement
        // or XDMCP config.
        humFactory.executeRequiredStringRule("FileName","setFileName");
        humFactory.executeDefaultStringRule("Configuration File", "setConfigFileName", serverLocation + DEFAULT_CONFIG_FILE_NAME);

        XSessionElement xSessionElement = humXSessionElement.sessionElement; //Leave this here so we know we're ordered right
        MigratedFromExceedFileNameRule.execute(propertyMap, xSessionElement);
        MigratedFromExceedFileNameRule.execute(propertyMap, humXSessionElement.getLaunchGroupConfigElement());

        humFactory.executeValidFilePathRule("FilePath");
        humFactory.executeRequiredKeyRule("[Xsession]");

        // Fills associatedClients using clientLocation. HumSessionClientAssociator later matches
        // each entry, after its last backslash, against client file names.
        new HumClientPathsRule<>(propertyMap, humXSessionElement.associatedClients, clientLocation).execute();

        String windowMode = propertyMap.get("Window");
        // '1' turns single-window mode on, and any other nonzero value such as '2' turns it off. A
        // missing key or '0' keeps the mode inherited from the server entry or set above.
        if (windowMode != null && ! windowMode.equals("0"))
        {
            xSessionElement.setSingleWindowMode(windowMode.equals("1"));
        }
        //else we keep the window mode set above

        //Communications are handled below
        if (propertyMap.get("Startup") != null
                                && !propertyMap.get("Startup").equals("0"))
        {
            // Only reached when Startup is present and not '0'; otherwise the XDMCP settings stay
            // as they came from the base session or the fresh element. As in the server converter,
            // the start type is written to both the session and its XDMCP config.
            MigratedFromExceedFileNameRule.execute(propertyMap, humXSessionElement.getXdmcpConfigElement());
            HumXDMCPStartTypeMapRule.create(propertyMap, "Startup", humXSessionElement, "setXdmcpType").execute();

            HumXDMCPStartTypeMapRule.create(propertyMap,
                                            "Startup",
                                            humXSessionElement.getXdmcpConfigElement(),
                                            "setXdmcpType").execute();

            new EmptyStringRule<>(propertyMap, "Host", humXSessionElement.getXdmcpConfigElement(), "setXdmcpHost").execute();
        }
    }

}
