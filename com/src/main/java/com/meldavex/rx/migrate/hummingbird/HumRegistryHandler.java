/*
 * Works out the Exceed version and the per-user directory once, in the constructor, and keeps them
 * fixed afterwards. The version is the highest subkey by a component-wise numeric comparison. The
 * directory depends on both the AppData folder and that version, and is empty when either is
 * missing. convertStringToFile resolves relative names against the directory, and getAppDBLocation
 * opens database files through it.
 */
package com.meldavex.rx.migrate.hummingbird;

import com.meldavex.rx.migrate.util.IConvertStringToFile;
import com.meldavex.rx.migrate.util.ProductRegistryHandler;
import com.norberen.windowsregistry.RegistryRoot;
import com.norberen.windowsregistry.WindowsRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the Exceed version from the current user's registry and the per-user Exceed directory
 * under the user's application data folder. That directory holds the server configurations, the
 * client and session files, the SSH profiles and the application databases; relative file names
 * are resolved against it.
 */
public class HumRegistryHandler extends ProductRegistryHandler implements IAppDBLocator, ISSHFileLocator, IConvertStringToFile
{
    private static final String SEP = File.separator;

    /**
     * Joined with File.separator, which on Windows is the backslash that registry key paths use.
     */
    private static final @NotNull String PATH = "Software" + SEP + "Hummingbird" + SEP + "Connectivity";

    /**
     * Empty when AppData or the version could not be found; shouldMigrate then returns false.
     */
    private final @NotNull String userDirectory;

    public HumRegistryHandler()
    {
        super("Exceed");
        userDirectory = determineUserDirectory();
    }

    /**
     * The version is the highest version key under the Connectivity key, e.g. "14.00"; "" when
     * there is none.
     */
    @Override
    protected String determineVersion()
    {
        Optional<List<String>> subKeyNames = WindowsRegistry.getSubKeyNames(RegistryRoot.HKEY_CURRENT_USER, PATH);
        // Copied into an ArrayList because the sort below needs a mutable list; an absent Optional
        // becomes an empty list.
        List<String> versions = subKeyNames.isEmpty() ? new ArrayList<String>() : new ArrayList<>(subKeyNames.get());
        if (versions.isEmpty())
        {
            logger.debug("determineVersion: no Exceed version found under {}", PATH);
            return "";
        }
        // Sorts ascending, so the last entry is the highest: "9.00" and "14.00" compare 9 against
        // 14, so "14.00" ends up last, where a plain string sort would put "9.00" last.
        Collections.sort(versions, HumRegistryHandler::compareVersions);
        return versions.get(versions.size() - 1);
    }

    /**
     * Compares dot-separated components left to right. When all shared components are equal, the
     * version with fewer components sorts first, so "14" is below "14.00", and "14.00" is below
     * "14.1" because 0 < 1.
     */
    private static int compareVersions(String a, String b)
    {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.min(pa.length, pb.length); i++)
        {
            int c;
            try
            {
                // Components are trimmed and compared as numbers, so "00" equals "0". If either
                // side is not a number, including an empty component, the untrimmed strings are
                // compared instead.
                c = Long.compare(Long.parseLong(pa[i].trim()), Long.parseLong(pb[i].trim()));
            }
            catch (NumberFormatException e)
            {
                c = pa[i].compareTo(pb[i]);
            }
            if (c != 0)
            {
                return c;
            }
        }
        return Integer.compare(pa.length, pb.length);
    }

    private @NotNull String determineUserDirectory()
    {
        String appData = WindowsRegistry.getStringValue(RegistryRoot.HKEY_CURRENT_USER,
                "Software" + SEP + "Microsoft" + SEP + "Windows" + SEP + "CurrentVersion" + SEP + "Explorer" + SEP + "Shell Folders",
                "AppData", "");
        // Without either part no usable path can be built, so the directory is left empty.
        if (appData.length() == 0 || getVersion().length() == 0)
        {
            return "";
        }
        // For version "14.00" this gives <AppData>\Hummingbird\Connectivity\14.00\Exceed.
        return appData + SEP + "Hummingbird" + SEP + "Connectivity" + SEP + getVersion() + SEP + "Exceed";
    }

    public @NotNull String getUserDirectory()
    {
        return userDirectory;
    }

    @Override
    public String getSSHLocation()
    {
        return userDirectory;
    }

    /**
     * @return a reader of the named application database in the user directory, or null when it
     * is not there
     */
    @Override
    public @Nullable BufferedReader getAppDBLocation(String appDBName)
    {
        try
        {
            // Relative names are opened inside the user directory. A missing file gives null
            // rather than an exception, and the caller owns and must close the returned reader.
            return new BufferedReader(new FileReader(convertStringToFile(appDBName)));
        }
        catch (FileNotFoundException e)
        {
            return null;
        }
    }

    @Override
    public File convertStringToFile(String s)
    {
        File file = new File(s);
        // Absolute names are returned unchanged; only relative ones get the user directory as
        // parent.
        if (!file.isAbsolute())
        {
            file = new File(userDirectory, s);
        }
        return file;
    }

    @Override
    public boolean shouldMigrate()
    {
        // Both checks are needed: a version with no directory on disk still means there is nothing
        // to migrate.
        return !getVersion().equals("") && new File(userDirectory).isDirectory();
    }

    @Override
    public void debug()
    {
        super.debug();
        logger.info("user directory=" + userDirectory);
    }
}
