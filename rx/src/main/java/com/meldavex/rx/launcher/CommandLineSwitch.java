/*
 * Lists every known command-line switch with whether it is an action, whether it takes a value,
 * and its name, and gives static helpers to recognise and look up switches in raw arguments. An
 * argument counts as a switch when it starts with '-', or with '/' on Windows; its name is the
 * rest, trimmed and lowercased, and lookup compares that against each constant's lowercased first
 * name.
 */
package com.meldavex.rx.launcher;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * This class contains a list of every command line switch supported by any version of any
 * UI component that may be launched from this launcher.  Only a small number of switches
 * are used by this component.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public enum CommandLineSwitch {
    // New non-action switches
    NO_SPLASH       (false, false, "noSplash"),

    // New switches for things passed to child processes by the launcher
    USER            (false, true, "user"),
    DOMAIN          (false, true, "domain"),
    PASSWORD        (false, true, "password"),

    // Legacy action switches
    CLIENT          (true, true, "client"),
    @Deprecated
    CLIENT_OWNER    (true, true, "clientOwner"),
    SESSION         (true, true, "session"),
    @Deprecated
    SESSION_OWNER   (true, true, "sessionOwner"),
    XDMCP           (true, true, "xdmcp"),
    LAUNCH_GROUP    (true, true, "launchGroup"),

    // Modern action switches
    OWNER           (true, true, "owner"),

    // Legacy non-action switches
    MINIMIZE        (false, false, "minimize"),
    TRAY_ONLY       (false, false, "trayOnly"),
    NO_UI           (false, false, "noUI"),
    NO_MIGRATE      (false, false, "noMigrate"),
    EXECUTE_ONLY    (false, false, "execOnly");

//------------------------------------------------------------------------------

    public static boolean isFormattedAsSwitch(@Nullable String arg) {
        // Null or empty input is never a switch; "/user" is one only on Windows, while "-user" is
        // one everywhere.
        return (arg != null) && ! arg.isEmpty() && ((arg.charAt(0) == '-') || (Platform.isWindows() && (arg.charAt(0) == '/')));
    }

//------------------------------------------------------------------------------

    public static String getSwitchName(@Nullable String arg) {
        // Unlike get(), this rejects non-switch input with an IllegalArgumentException instead of
        // returning null.
        if (!isFormattedAsSwitch(arg)) {
            throw new IllegalArgumentException("Not a switch: " + arg);
        }
        assert arg != null;

        // Only one leading character is removed, so "-NoSplash " becomes "nosplash", but "--user"
        // becomes "-user" and matches no constant.
        return arg.substring(1).trim().toLowerCase(Locale.US);
    }

//------------------------------------------------------------------------------

    @Nullable
    public static CommandLineSwitch get(@Nullable String arg) {
        // Non-switch arguments, including null, return null rather than throwing.
        if (isFormattedAsSwitch(arg)) {
            String name = getSwitchName(arg);
            // Linear scan over all constants; for example "-NOSPLASH" normalises to "nosplash" and
            // matches NO_SPLASH.
            for (CommandLineSwitch cls : values()) {
                if (cls.getName().equals(name)) {
                    return cls;
                }
            }
        }

        // Reached both for non-switch input and for well-formed but unknown switches, so callers
        // cannot tell the two apart from the result.
        return null;
    }

//------------------------------------------------------------------------------

    private final boolean isAction;
    private final boolean hasValue;
    // Only the first entry is ever read, by getName().
    private final List<String> names;

    CommandLineSwitch(boolean isAction, boolean hasValue, String... names) {
        this.isAction = isAction;
        this.hasValue = hasValue;
        // Arrays.asList gives a fixed-size list, so the names cannot grow after construction.
        this.names = Arrays.asList(names);
    }

//------------------------------------------------------------------------------

    public boolean isAction() {
        return isAction;
    }

    public boolean hasValue() {
        return hasValue;
    }

//------------------------------------------------------------------------------

    public String getSwitch() {
        // Always lowercase with a leading '-', for example NO_SPLASH gives "-nosplash", which
        // get() maps back to NO_SPLASH.
        return "-" + getName();
    }

    public String getName() {
        // Lowercased with Locale.US so it compares equal to the output of getSwitchName()
        // regardless of the default locale.
        return names.get(0).toLowerCase(Locale.US);
    }
}
