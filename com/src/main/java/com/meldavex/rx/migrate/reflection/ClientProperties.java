/*
 * Turns one client's property map into a filled CommonXClientElement. The map is read from one
 * client settings file. execute first checks and copies the general keys: file name, section key,
 * version, type, user, host and connection method. It then builds the host type and the
 * application commands from an RXCommandRule. Next it applies settings for the SSH, TELNET or
 * RLOGIN connection type. The base converter runs last. The RuleFactory is built over the same
 * property map and client element that the rest of the class writes into, so callers should read
 * the result only after execute returns without an exception.
 */
package com.meldavex.rx.migrate.reflection;

import com.meldavex.rx.identifiable.definition.AppCommandsElement;
import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.identifiable.definition.HostTypeElement;
import com.meldavex.rx.identifiable.definition.RloginConfigElement;
import com.meldavex.rx.identifiable.definition.ShellLoginElement;
import com.meldavex.rx.identifiable.definition.SocksProxyConfigElement;
import com.meldavex.rx.identifiable.definition.SshConfigElement;
import com.meldavex.rx.identifiable.definition.TelnetConfigElement;
import com.meldavex.rx.identifiable.definition.XClientElement;
import com.meldavex.rx.migrate.hummingbird.CommonXClientElement;
import com.meldavex.rx.migrate.reflection.rules.RXCommandRule;
import com.meldavex.rx.migrate.reflection.rules.RXMethodMapRule;
import com.meldavex.rx.migrate.rules.AssignmentException;
import com.meldavex.rx.migrate.rules.DefaultStringRule;
import com.meldavex.rx.migrate.rules.OptionalBooleanRule;
import com.meldavex.rx.migrate.rules.RequiredStringRule;
import com.meldavex.rx.migrate.rules.RuleConverter;
import com.meldavex.rx.migrate.rules.RuleFactory;
import com.meldavex.rx.migrate.rules.ValidationException;

import java.io.FileNotFoundException;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Class to parse the client property files and fill in the corresponding client element.
 */
public class ClientProperties extends RuleConverter
{
    private static final Logger logger = LogManager.getLogger("MigrationLogger");
    @NotNull
    private final CommonXClientElement commonXClientElement;
    @NotNull
    private final Map<String, String> propertyMap;
    @NotNull
    private final XClientElement xClientElement;
    @NotNull
    private final RuleFactory factory;

    /**
     * registryHandler: This object is used to find any scheme files.
     */
    @NotNull
    private final ISchemeFileFinder registryHandler;
    /**
     * Used only when an SSH scheme is found, where it is handed to RXSSHProperties.
     */
    @NotNull
    private final SocksProxyConfigElement defaultProxyElement;

    public ClientProperties(Map<String, String> propertyMap, ISchemeFileFinder registryHandler, SocksProxyConfigElement defaultProxyElement)
    {
        commonXClientElement = new CommonXClientElement();
        // xClientElement is the same object as commonXClientElement.clientElement, so every setter
        // called through it changes the element that callers get back.
        xClientElement = commonXClientElement.clientElement;
        this.propertyMap = propertyMap;
        this.registryHandler = registryHandler;

        // Must run after xClientElement is assigned, otherwise the factory would be given a null
        // element.
        factory = new RuleFactory(propertyMap, xClientElement);
        this.defaultProxyElement = defaultProxyElement;
    }

    /**
     * Before execute has run, this returns an element that has not yet been filled from the
     * property map.
     */
    @NotNull
    public CommonXClientElement getCommonXClientElement()
    {
        return commonXClientElement;
    }

    /**
     * Perform additional rules then call super class to run all rules
     */
    @Override
    public void execute()
        throws ValidationException, AssignmentException
    {
        RequiredStringRule fileNameRule = new RequiredStringRule(propertyMap, "FileName", commonXClientElement, "setFileName");
        // The file name is kept only so that the log messages below can name the source file.
        String sourceFile = ((RequiredStringRule) fileNameRule.execute()).getValue();

        factory.getMigratedFromRXFileNameRule().execute();

        factory.executeValidFilePathRule("FilePath");

        // These checks run before any connection-specific work, so a file with a different Version
        // or Type gets no further into this method than these calls.
        factory.executeRequiredKeyRule("[RX Connection]");
        factory.executeRequiredValueRule("Version", "3");
        factory.executeRequiredValueRule("Type", "1");
        factory.getRXUserNameRule("setUser").execute();
        factory.executeRequiredStringRule("Host", "setHost");

        // The Method key decides the connection type, and the switch below depends on it.
        RXMethodMapRule connectionRule = factory.getRXMethodMapRule("Method", "setConnectionType").execute();
        ConnectionType connectionType = connectionRule.getConnectionType();

        RXCommandRule commandRule = new RXCommandRule(propertyMap);
        commandRule.execute();

        // initialize host type according to whether it's Vax or not
        xClientElement.setHostTypeRef( commandRule.isVax() ? HostTypeElement.createVaxHostTypeRef() : HostTypeElement.createGenericRef() );

        // Two or more commands give false; for example, one command gives true and three give
        // false.
        AppCommandsElement appCommands = new AppCommandsElement();
        // true if there is only one command or no commands
        appCommands.setSingleCommand( commandRule.getCommands().size() <= 1 );
        appCommands.getCommands().addAll( commandRule.getCommands() );
        appCommands.setXauthCommand( commandRule.getXauthCommand() );
        xClientElement.setCommands( appCommands );

        // Asserts run only when assertions are enabled; a null value would otherwise raise a
        // NullPointerException at the switch below.
        assert connectionType != null;
        xClientElement.setConnectionType(connectionType);

        // deal with protocol specific settings
        switch(connectionType)
        {

            // Any connection type other than SSH, TELNET and RLOGIN gets no protocol-specific
            // settings and goes straight on to super.execute.
            case SSH:
                SshConfigElement sshConfigElement = xClientElement.getSshConfig();

                // The empty default means a missing Scheme key comes back as an empty string
                // rather than null.
                DefaultStringRule schemeFileNameRule = factory.getDefaultStringRule("Scheme", "").execute();

                String schemeName = schemeFileNameRule.getValue();
                // guaranteed non-null because it's called with a default value
                assert schemeName != null;

                // The break keeps the SSH config as created, so the client uses the default
                // scheme.
                if (schemeName.length() == 0)
                {
                    logger.info("Scheme not specified (using default Scheme) in " + sourceFile);
                    break;
                }
                SchemeReader schemeReader = new SchemeReader();
                try
                {
                    // The scheme is located through registryHandler. A null or empty map and a
                    // FileNotFoundException are all handled the same way: a log line and the
                    // default scheme.
                    Map<String, String> schemeMap = schemeReader.getSchemeContents(registryHandler, schemeName);
                    if (schemeMap == null || schemeMap.size() == 0)
                    {
                        logger.info("Scheme name " + schemeName + " not found (using default Scheme) in " + sourceFile);
                        break;
                    }
                    // If Scheme is found, establish properties with it.
                    RXSSHProperties sshProperties = new RXSSHProperties(schemeMap, sshConfigElement, defaultProxyElement);
                    // Writes the scheme's settings into this client's own SSH config element,
                    // using the default proxy as the fallback.
                    sshProperties.execute();
                }
                catch(FileNotFoundException e)
                {
                    logger.info("Config file (scheme info) not found (using default Scheme) for " + sourceFile);
                }
                break;

            case TELNET:
                TelnetConfigElement telnetConfigElement = xClientElement.getTelnetConfig();

                // Reads the optional NeverCloseConnection flag, with false as the default and "1"
                // passed as the value the rule checks for.
                OptionalBooleanRule neverCloseRule = new OptionalBooleanRule(propertyMap, "NeverCloseConnection",
                                                    telnetConfigElement, "setNeverCloseConnection",
                                                    false, "1");
                neverCloseRule.execute();

                ShellLoginElement shellLogin = new ShellLoginElement();
                // The login element is attached first and filled afterwards; the changes still
                // show up because the config keeps a reference to the same object.
                telnetConfigElement.setShellLogin(shellLogin);

                shellLogin.setCommandPrompt(commandRule.getCommandPrompt());
                shellLogin.getLoginPrompts().addAll(commandRule.getShellPromptElementList());

                // Uses 2 when ReceiveTimeout is absent.
                int receiveTimeout = factory.getOptionalIntegerRule("ReceiveTimeout",
                                                        null,  // new value to use
                                                        2)     // default value
                    .execute()
                    .getValue();

                // Uses 10 when ResponseTimeout is absent.
                int responseTimeout = factory.getOptionalIntegerRule("ResponseTimeout",
                                                        null, // new value to use
                                                        10)   // default value
                    .execute()
                    .getValue();

                // The prompt timeout is the sum of the two values; with neither key present it is
                // 2 + 10 = 12, and with 5 and 20 it is 25.
                shellLogin.setPromptTimeout(receiveTimeout + responseTimeout);
                break;

            case RLOGIN:
                // Uses the same steps and defaults as the TELNET case, but applies them to the
                // rlogin config.
                RloginConfigElement rloginConfigElement = xClientElement.getRloginConfig();

                ShellLoginElement rshellLogin = new ShellLoginElement();
                rloginConfigElement.setShellLogin(rshellLogin);

                OptionalBooleanRule rneverCloseRule = new OptionalBooleanRule(propertyMap, "NeverCloseConnection",
                        rloginConfigElement, "setNeverCloseConnection",
                        false, "1");

                rneverCloseRule.execute();
   
                rshellLogin.setCommandPrompt(commandRule.getCommandPrompt());
                rshellLogin.getLoginPrompts().addAll(commandRule.getShellPromptElementList());

                int rreceiveTimeout = factory.getOptionalIntegerRule("ReceiveTimeout",
                                                        null, // new value to use
                                                        2)    // default value
                    .execute()
                    .getValue();

                int rresponseTimeout = factory.getOptionalIntegerRule("ResponseTimeout",
                                                        null, // new value to use
                                                        10)   // default value
                    .execute()
                    .getValue();

                rshellLogin.setPromptTimeout( rreceiveTimeout + rresponseTimeout );

                break;
        }

        // Runs the base converter's rules only after the client element and its protocol config
        // are filled.
        super.execute();
    }

}
