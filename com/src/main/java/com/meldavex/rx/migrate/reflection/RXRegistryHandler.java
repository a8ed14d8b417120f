/*
 * Reads Reflection X settings from the Windows registry and the user's Documents folder so a
 * migration can find its install directory, version, RXC directory, SSH scheme file and authorized
 * hosts file. The constructor resolves the install and RXC directories once and keeps them in
 * final fields; everything else is looked up again on each call. The RXC lookup and the authorized
 * hosts path both branch on getVersion() from the base class, whose value comes from
 * determineVersion here. Because the RXC directory is resolved inside the constructor, the version
 * must already be resolvable when the object is built.
 */
package com.meldavex.rx.migrate.reflection;

import com.meldavex.rx.launcher.RXWinLauncher;
import com.meldavex.rx.migrate.util.ProductRegistryHandler;
import com.norberen.windowsregistry.RegistryRoot;
import com.norberen.windowsregistry.WindowsRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RXRegistryHandler extends ProductRegistryHandler implements ISchemeFileFinder, IInstallDirectoryFinder, IAuthorizedHostsFileFinder
{
    private static final String SEP = File.separator;

    /**
     * Key prefix shared by the Reflection X lookups; File.separator is a backslash on Windows,
     * which matches registry key syntax.
     */
    private static final @NotNull String PATH = "Software" + SEP + "WRQReflection" + SEP + "Rx" + SEP;
    /**
     * Same prefix under WOW6432Node, the registry view where 32-bit programs on 64-bit Windows
     * keep HKLM\Software keys.
     */
    private static final @NotNull String PATH32 = "Software" + SEP + "WOW6432Node" + SEP + "WRQReflection" + SEP + "Rx" + SEP;

    private final @Nullable String installDirectory;
    private final @NotNull String rxcDirectory;

    public RXRegistryHandler()
    {
        super("Reflection X");
        installDirectory = determineInstallDirectory();
        rxcDirectory = determineRXCDirectory();
    }

    private @Nullable String determineInstallDirectory() {
        String valueName = "InstallDir";
        // PATH32 is tried before PATH, so when both views hold InstallDir the 32-bit value wins;
        // null is returned only when neither has it.
        String[] paths = new String[]{PATH32, PATH};
        for(String pathStart:  paths) {
            String key = pathStart + "config" + SEP + "Server";
            Optional<String> maybeInstallDir = WindowsRegistry.getStringValue(RegistryRoot.HKEY_LOCAL_MACHINE, key, valueName, true);
            if(maybeInstallDir.isPresent()) {
                return maybeInstallDir.get();
            }
        }
        return null;
    }

    /**
     * Returns a new handler on every call, so each call repeats the registry and file-system
     * lookups done in the constructor.
     */
    public static RXRegistryHandler getInstance() {
        return new RXRegistryHandler();
    }


    private String determineRXCDirectory()
    {
        // getRegStringValue returns "" for a missing value, so the length check covers both a
        // missing and an empty entry.
        String dirVersion = getRegStringValue(PATH + "Shared Settings" + SEP + "User Interface", "RXCDirectory");
        if(dirVersion.length() > 0)
        {
            logger.debug("determineRXCDirectory: obtained directory={} from registry", dirVersion);
            return dirVersion;
        }
        // If the version starts with neither "13" nor "14", defaultPath stays "", and new
        // File("").exists() is false, so the method falls through and returns "".
        String defaultPath = "";
        if(getVersion().startsWith("13")) {
            defaultPath = getRX13DocumentsDirectory();
        }
        if(getVersion().startsWith("14")) {
            defaultPath = getRX14DocumentsDirectory();
        }
        File rxcPath = new File(defaultPath);
        if (rxcPath.exists()) {
            logger.debug("determineRXCDirectory: Use default path: {}", defaultPath);
            return defaultPath;
        }
        logger.debug("determineRXCDirectory: File path {} not found (neither in Registry nor Default path)", defaultPath);
        return "";
    }

    @Override
    public @Nullable String getInstallDirectory()
    {
        return installDirectory;
    }

    public @NotNull String getRXCDirectory() { return rxcDirectory; }


    @Override
    protected String determineVersion() {
        // Order of evidence: the registry value first, then the version 14 folder, then the
        // version 13 folder; if both folders exist, "14" is returned.
        String v = getRegStringValue(PATH + "Shared Settings" + SEP + "User Interface", "RXVersion");
        if (v.length() > 0) {
            logger.debug("determineRXVersion: found version={} in registry", v);
            return v;
        }
        if (new File(getRX14DocumentsDirectory()).exists()) {
            logger.debug("determineRXVersion: inferred version 14 from presence of directory {}", getRX14DocumentsDirectory());
            return "14";
        }
        if (new File(getRX13DocumentsDirectory()).exists()) {
            logger.debug("determineRXVersion: inferred version 13 from presence of directory {}", getRX13DocumentsDirectory());
            return "13";
        }
        logger.debug("determineRXVersion: no registry entry for RXVersion, no telltale directories, cannot determine version");
        return "";
    }


    public String getRegStringValue(String regPath, String regKey) {
        // Reads only HKEY_CURRENT_USER and yields "" when the key or value is absent, which
        // callers treat as "not set".
        return WindowsRegistry.getStringValue(RegistryRoot.HKEY_CURRENT_USER, regPath, regKey, "");
    }

    private String getRX14DocumentsDirectory() {
        return getWindowsDocumentsDirectory() + SEP + "Meldavex" + SEP + "Reflection";
    }

    public String getWindowsDocumentsDirectory() {
        // The Shell Folders "Personal" value holds the user's Documents path; if it is missing
        // this returns "", and derived paths then begin with the separator, e.g. "\Reflection".
        return getRegStringValue("Software" + SEP + "Microsoft" + SEP + "Windows" + SEP + "CurrentVersion" + SEP + "Explorer" + SEP + "Shell Folders", "Personal");
    }

    public @NotNull String getPathToScheme() {
        return getWindowsDocumentsDirectory() + SEP + "Meldavex" + SEP + "Reflection" + SEP + ".ssh" + SEP + "config";
    }

    @Override
    public File getSchemeFile() {
        return new File(getPathToScheme());
    }

    private String getRX13DocumentsDirectory() {
        return getWindowsDocumentsDirectory() + SEP + "Reflection";
    }

    public @NotNull List<String> getValueNames(String regPath) {
        Optional<List<String>> valueNames = WindowsRegistry.getValueNames(RegistryRoot.HKEY_CURRENT_USER, regPath);
        // A missing key yields a fresh empty list rather than null, so callers can iterate without
        // checking.
        return valueNames.isEmpty() ? new ArrayList() : valueNames.get();
    }

    // Returns the DWORD as unsigned, or -1 if the value is missing
    public long getRegDWordValueAsLong(String subKey, String valueName) {
        OptionalInt maybeValue = WindowsRegistry.getDWordValue(RegistryRoot.HKEY_CURRENT_USER, subKey, valueName);
        if (maybeValue.isEmpty()) {
            return -1;
        } else {
            // Masks to the low 32 bits so a stored DWORD above Integer.MAX_VALUE stays positive:
            // an int read of -1 (0xFFFFFFFF) becomes 4294967295, keeping -1 free to mean
            // "missing".
            return (long) maybeValue.getAsInt() & 4294967295L;
        }
    }

    public int getRegValueType(String regPath, String regKey) {
        return WindowsRegistry.getValueType(RegistryRoot.HKEY_CURRENT_USER, regPath, regKey);
    }

    public @NotNull List<String> getSubKeys(String regPath) {
        Optional<List<String>> subKeyNames = WindowsRegistry.getSubKeyNames(RegistryRoot.HKEY_CURRENT_USER, regPath);
        if (subKeyNames.isEmpty()) {
            // A missing path is logged and reported as an empty list, not as an error.
            logger.info("Registry path does not exist: " + regPath);
            return new ArrayList();
        } else {
            return subKeyNames.get();
        }
    }

    public boolean pathExists(String registryPath) {
        return WindowsRegistry.canRead(RegistryRoot.HKEY_CURRENT_USER, registryPath);
    }


    @Override
    public boolean shouldMigrate() {
        // Migration needs both a known version and an existing RXC directory; either being ""
        // disables it.
        return !getVersion().equals("") && !getRXCDirectory().equals("");
    }

    private File getAuthorizedHostsFile() {
        String path="";
        // The folder path ends with a separator and the tail also begins with one, so the joined
        // path holds a doubled separator before the vendor folder.
        String folderPath = RXWinLauncher.getKnownFolderPath(RXWinLauncher.WindowsKnownFolderIDs.getCommonTemplates()) + SEP;
        String commonPathTail = SEP + "Reflection" + SEP + "X" +  SEP + "xhosts.txt";
        // With a version starting with neither "13" nor "14", path stays "", and opening the
        // resulting File fails in getAuthorizedHostsReader, which then returns null.
        if(getVersion().startsWith("13")) {
            path = folderPath + "WRQ" + commonPathTail;
        }
        if(getVersion().startsWith("14")) {
            path = folderPath + "Meldavex" + commonPathTail;
        }
        return new File(path);
    }

    @Override
    public BufferedReader getAuthorizedHostsReader() {
        try {
            return new BufferedReader(new FileReader(getAuthorizedHostsFile()));
        } catch (FileNotFoundException e) {
            // A missing hosts file is reported as null rather than an exception, so callers must
            // check the result.
            return null;
        }
    }


    @Override
    public void debug() {
        super.debug();
        logger.info("installDirectory=" + installDirectory);
        logger.info("rxc file directory=" + rxcDirectory);
        logger.info("Windows documents directory=" + getWindowsDocumentsDirectory());
        logger.info("RX14 documents directory=" + getRX14DocumentsDirectory());
        // Uses isFile, so a directory at that path is reported as not existing.
        logger.info("SSH scheme file=" + getPathToScheme() + "; exists?=" + getSchemeFile().isFile());
        logger.info("authorized hosts file=" + getAuthorizedHostsFile().getAbsolutePath() + "; exists?=" + getAuthorizedHostsFile().isFile());
    }
}
