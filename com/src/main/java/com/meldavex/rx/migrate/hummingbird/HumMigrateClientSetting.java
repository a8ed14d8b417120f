/*
 * Turns client settings files into client elements in three steps that the caller must run in
 * order: setClientFileList gathers the files, migrateClientSettings reads each file into a
 * key-value map and converts it, and getXClientElementList hands back the results. Conversion runs
 * a chain of rules over the map, and any rule that throws ValidationException drops that file
 * alone. Each converted client is then bound to the session reference given at construction.
 */
package com.meldavex.rx.migrate.hummingbird;

import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.identifiable.definition.ShellLoginElement;
import com.meldavex.rx.identifiable.definition.XClientElement;
import com.meldavex.rx.migrate.hummingbird.rules.HumPasswordPromptRule;
import com.meldavex.rx.migrate.hummingbird.rules.HumShellPromptRule;
import com.meldavex.rx.migrate.hummingbird.rules.HumUserIdPromptRule;
import com.meldavex.rx.migrate.hummingbird.rules.MigratedFromExceedFileNameRule;
import com.meldavex.rx.migrate.reflection.MigrationCommandLineHandler;
import com.meldavex.rx.migrate.rules.EmptyStringRule;
import com.meldavex.rx.migrate.rules.RequiredStringRule;
import com.meldavex.rx.migrate.rules.RuleFactory;
import com.meldavex.rx.migrate.rules.ValidationException;
import com.meldavex.rx.migrate.util.FileToMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Migrates the Exceed Xstart (.xs) files into clients. Every client starts out bound to the
 * default session; HumSessionClientAssociator later rebinds those a session names.
 */
public class HumMigrateClientSetting
{
    public static final String CLIENT_SUFFIX = ".xs";

    private static final Logger logger = LogManager.getLogger("MigrationLogger");

    /**
     * Supplies the command-line choices: option A, the -c file list and the debug flag.
     */
    private final MigrationCommandLineHandler handler;
    private final HumRegistryHandler registryHandler;
    @NotNull
    private final DefinitionRefElement defaultSessionRef;
    /**
     * Filled only by setClientFileList and never cleared, so a second call appends the same files
     * again.
     */
    @NotNull
    private final List<File> clientFileList = new ArrayList<>();
    /**
     * Holds only clients whose conversion succeeded, in file-list order; callers get this same
     * list back.
     */
    @NotNull
    private final List<CommonXClientElement> xClientElementList = new ArrayList<>();

    public HumMigrateClientSetting(MigrationCommandLineHandler handler, HumRegistryHandler registryHandler,
                                   @NotNull DefinitionRefElement defaultSessionRef)
    {
        this.handler = handler;
        this.registryHandler = registryHandler;
        this.defaultSessionRef = defaultSessionRef;
    }

    /**
     * With option A the files of the user directory are taken, otherwise those given by -c.
     */
    public void setClientFileList()
    {
        if (handler.isOptionA())
        {
            // Takes every .xs file in the registry's user directory, as found by the handler's
            // wildcard lookup.
            clientFileList.addAll(handler.wildCardDirectory(registryHandler.getUserDirectory(), CLIENT_SUFFIX));
        }
        else
        {
            clientFileList.addAll(handler.getCOptionList(CLIENT_SUFFIX));
        }
        if (handler.isDebug())
        {
            logger.info("HumMigrateClientSetting.setClientFileList() obtained these client files:" + clientFileList);
        }
    }

    /**
     * Files with an [Xsession] section are sessions, not clients, and are left to
     * HumMigrateSessionSetting.
     */
    public void migrateClientSettings()
    {
        for (File file : clientFileList)
        {
            // Reads the file into a key-value map that the section check and every rule below draw
            // on.
            final Map<String, String> map = new FileToMap(file).getMap();
            if (map.containsKey("[Xsession]"))
            {
                continue;
            }
            try
            {
                final CommonXClientElement element = convert(map);
                // Bound only after every rule has passed; all clients share the same reference
                // object.
                element.clientElement.setDefaultSessionRef(defaultSessionRef);
                xClientElementList.add(element);
                logger.info(file.getName() + ": client migrated successfully");
            }
            catch (ValidationException ve)
            {
                // A failing file is skipped without notice unless debug is on, and the loop goes
                // on with the next file.
                if (handler.isDebug())
                {
                    logger.info("HumMigrateClientSetting.migrateClientSettings(): " + file.getName() + ": failed validation: " + ve);
                }
            }
        }
    }

    @NotNull
    public List<CommonXClientElement> getXClientElementList()
    {
        // The live list, not a copy: callers see later additions and can change it.
        return xClientElementList;
    }

    @NotNull
    private CommonXClientElement convert(Map<String, String> map) throws ValidationException
    {
        final CommonXClientElement commonXClientElement = new CommonXClientElement();
        final XClientElement xClientElement = commonXClientElement.clientElement;
        // Rules from this factory work on this map and this client element.
        final RuleFactory factory = new RuleFactory(map, xClientElement);

        // FileName is written into the wrapper through its setFileName method, not into the client
        // element.
        RequiredStringRule.execute(map, "FileName", commonXClientElement, "setFileName");
        MigratedFromExceedFileNameRule.execute(map, xClientElement);
        factory.executeValidFilePathRule("FilePath");
        factory.executeRequiredStringRule("Host", "setHost");
        new EmptyStringRule<>(map, "UserId", xClientElement, "setUser").execute();

        // The connection type read from "Connect Method" decides which protocol settings the
        // switch below fills in.
        final ConnectionType connectionType =
                factory.getHumMethodMapRule("Connect Method", "setConnectionType").execute().getConnectionType();
        // Commands are migrated for every connection type, before the switch.
        factory.getHumCommandRule("Command", "setCommands", registryHandler).execute();

        switch (connectionType)
        {
            case SSH:
                // The SSH profile rule yields a file, which may be null.
                final File sshProfile = factory.getHumSSHProfileRule(null, registryHandler, registryHandler).execute()
                        .getSshProfile();
                // Without a profile the SSH settings keep their defaults.
                if (sshProfile != null && sshProfile.isFile())
                {
                    new HumSSHProperties(new FileToMap(sshProfile).getMap(), xClientElement.getSshConfig()).execute();
                }
                break;

            case TELNET:
                // A new login element is attached to the Telnet config first, then filled by the
                // shared prompt rules.
                final ShellLoginElement telnetLogin = new ShellLoginElement();
                xClientElement.getTelnetConfig().setShellLogin(telnetLogin);
                migrateShellLogin(map, telnetLogin);
                break;

            case RLOGIN:
                final ShellLoginElement rloginLogin = new ShellLoginElement();
                xClientElement.getRloginConfig().setShellLogin(rloginLogin);
                migrateShellLogin(map, rloginLogin);
                break;

            // Any other connection type gets no protocol-specific settings.
            default:
                break;
        }
        return commonXClientElement;
    }

    /**
     * Runs the user-id, password and shell-prompt rules in that order; the first
     * ValidationException stops the rest and fails the whole client.
     */
    private static void migrateShellLogin(Map<String, String> map, ShellLoginElement shellLogin) throws ValidationException
    {
        new HumUserIdPromptRule<>(map, shellLogin).execute();
        new HumPasswordPromptRule<>(map, shellLogin).execute();
        new HumShellPromptRule<>(map, "Shell Prompt", shellLogin, "setCommandPrompt").execute();
    }
}
