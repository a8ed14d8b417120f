package com.meldavex.rx.migrate.hummingbird.rules;

import com.meldavex.rx.identifiable.definition.AppCommandsElement;
import com.meldavex.rx.identifiable.definition.ShellPromptElement;
import com.meldavex.rx.identifiable.definition.XClientElement;
import com.meldavex.rx.migrate.hummingbird.IAppDBLocator;
import com.meldavex.rx.migrate.rules.AssignmentException;
import com.meldavex.rx.migrate.rules.SimpleStringRule;
import com.meldavex.rx.migrate.rules.ValidationException;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class processes the command statement, and replaces an @(appName,method=name) reference with the
 * entry for "Host Type/appName" from the application database file name.txt.
 *
 * Examples:
 *
 *     WinSCPMount.bat @(appdata, method=winscp)sftp://@d
 *     @(appdata,method=putty)@(ssh://@a)
 *
 *  See {@link IAppDBLocator}
 */
public class HumCommandRule<E extends HumCommandRule> extends SimpleStringRule<E> {

    private static final String METHOD = "method=";
    private static final String[] EMPTY_STRINGS = {};

    public static final Logger logger = LogManager.getLogger();

    @Nullable
    private final IAppDBLocator appDBLocator;
    private String[] commands;
    private boolean converted;

    public HumCommandRule(@NotNull Map<String, String> map, @NotNull String key, @NotNull Object element, @Nullable String elementProperty,
                          @Nullable IAppDBLocator appDBLocator) {
        super(map,
              key,
              element,
              elementProperty);
        this.appDBLocator = appDBLocator;
        converted = false;
    }

    @NotNull
    public String[] getCommands() {
        return commands;
    }

    @Override
    public void convert() {
        // convert runs only once; later calls keep the first result.
        if (converted) {
            return;
        }
        converted = true;

        // Get raw string from super class
        super.convert();

        // Immediately escape if null
        if (value == null) {
            // An empty array makes validate reject the rule as missing commands.
            commands = EMPTY_STRINGS;
            return;
        }

        // Basic string operations, to setup replacement (via app db) or splitting into string array
        commands = value.replace("@d", "%IP#%")
                        .replace("@a", "%IP%")
                        .replace("&@", "")
                        .split(";");

        // command string has been setup, process variables
        for (int i = 0; i < commands.length; i++) {
            String command = commands[i];

            // Only the first "@(" in each command is considered for substitution.
            if (!(command.contains("@(") && command.contains(METHOD))) {
                continue;
            }

            // keep track of indexes that should not extend into variable
            int begin = command.indexOf("@(");
            int end = command.indexOf(')', begin);
            int comma = command.indexOf(',', begin);
            // If either the comma or the closing parenthesis is missing, the command is kept as it
            // is.
            if (comma < 0 || end < 0 || comma > end) {
                // a ')' occurred before ',' or one is missing, so no substitution is possible
                continue;
            }

            // Parse app name. Parse method
            String hostType = map.get("Host Type");
            String appName = command.substring(begin + 2, comma);
            String appDBName = command.substring(command.indexOf(METHOD) + METHOD.length(), end) + ".txt";

            // Without a locator, every @(...) reference stays in the command unchanged.
            if (appDBLocator != null) {
                BufferedReader appDBReader = appDBLocator.getAppDBLocation(appDBName);
                if (appDBReader == null) {
                    logger.info("attempting to convert command '"+ command +"' in file " + map.get("FilePath") +
                            ", could not locate application database: " + appDBName);
                    // A missing database is only logged; the command keeps its unreplaced
                    // reference.
                    continue;
                }

                // lookup appName in app db file
                lookupAppName(i, command, begin, end, hostType, appName, appDBReader);
            }
        }
    }

    @Override
    public void validate() throws ValidationException {
        super.validate();
        // convert must run first, or commands is null and this throws. An empty value still
        // passes, because "".split(";") gives one empty command.
        if (commands != null && commands.length >= 1) {
            // do nothing, success
        } else {
            throw new ValidationException("missing required commands: " + key);
        }
    }

    /**
     * Scans lines of the form "HostType/appName: text", skipping blank and # lines. The first
     * match wins, and the reader is closed after the scan.
     */
    private void lookupAppName(int commandIndex, String command, int begin, int end, String hostType, String appName, BufferedReader reader) {
        String searchString = hostType + '/' + appName;
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.length() == 0 || line.charAt(0) == '#') {
                    continue;
                }
                int index = line.indexOf(':');
                // The key is compared exactly and untrimmed; index > 0 rejects lines starting with
                // ':'.
                if (index > 0 && searchString.equals(line.substring(0, index))) {
                    // found it, substitute in the command statement, break
                    String substitute = line.substring(index + 1).trim();
                    // Replaces everything from "@(" through ")". For example, "X @(a,method=m)Y"
                    // with substitute "Z" becomes "X ZY".
                    commands[commandIndex] = command.substring(0, begin) + substitute + command.substring(end + 1);
                    break;
                }
            }
            reader.close();
        }
        catch (IOException e) {
            // However it fails, means the substitution will not occur. So disregard IOExceptions
        }
    }

    @Override
    public void setProperty() throws AssignmentException {
        // Create the app commands element from the commands and set it on the client element
        AppCommandsElement appCommands = new AppCommandsElement();
        // Zero or one command is marked as a single command; convert must have run so that
        // commands is non-null.
        appCommands.setSingleCommand(commands.length <= 1);
        for (String str : commands) {
            appCommands.getCommands().add(new ShellPromptElement("%prompt%", str, false));
        }
        assert element != null;

        ((XClientElement) element).setCommands(appCommands);
    }

}
