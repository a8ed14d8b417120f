package com.meldavex.rx.util;

import com.meldavex.rx.jni.awt.JNILoader;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * JNI that provides access to Windows native APIs.
 */
public class RxWin
{
    private static final Logger logger = LogManager.getLogger();

    private static final String WINDOWS_DLL_NAME = "rxwin";
    private static final boolean loaded;

    /**
     * Runs once at class initialization, so the load result is fixed for the life of the class.
     * Every wrapper below checks it and skips the native call entirely when loading failed.
     */
    static
    {
        logger.debug("Loading {}", WINDOWS_DLL_NAME);
        loaded = JNILoader.isLoadLibrary(WINDOWS_DLL_NAME, logger);
    }

    private static native boolean logonJNI(String domain, String userName, char[] password);
    private static native boolean createShortcutJNI(String name, String safeName, String description, String target, String arguments, String workingDir, int iconOrdinal, boolean showFolder);
    private static native boolean appendDirectoryToPathJNI(String directory);

    private static native String getInstalledProductNameJNI(String wixmsiPath, String componentGUID);
    private static native String getInstalledProductVersionJNI(String wixmsiPath, String componentGUID);

    /**
     * @return true if the JNI was successfully loaded
     */
    public static boolean isLoaded()
    {
        return loaded;
    }

    /**
     * Logon a user given credentials
     *
     * @param domain user's domain name
     * @param userName user's login name
     * @param password user's login password
     *
     * @return true if the logon succeeded, false otherwise.
     */
    public static boolean logon(String domain, String userName, char[] password) {
        boolean retVal = false;

        if (loaded) {
            // Throwable also covers linkage errors such as UnsatisfiedLinkError from a missing
            // native entry point, as well as bad arguments. Nothing propagates: failure is logged
            // and reported as false.
            try
            {
                retVal = logonJNI(domain, userName, password);
            }
            catch (Throwable t)
            {
                logger.error("Problem calling native logon method", t);
            }
        }
        return retVal;
    }

    /**
     * Create and/or update a shortcut. If file of same name already exists
     * it will be updated with the provided values.
     *
     * @param name Name of link to be updated, e.g. Excel
     * @param safeName name without spaces, etc. Often used as name of folder for shortcut
     * @param description Description of shortcut, e.g. Start Excel
     * @param target Application target of link, e.g. a start.cmd script
     * @param arguments Any arguments associated with the shortcut
     * @param workingDir The directory that will be the startup directory
     * @param iconOrdinal Ordinal within the target to find the icon. Negative values are the resource ID. Positive values are the ordinal value.
     * @param showFolder If true then after creation the .lnk will selected in a window showing its containing folder
     *
     * @return true if the shortcut was successfully created, false otherwise.
     */
    @SuppressWarnings("OverlyLongMethod")
    public static boolean createShortcut(String name, String safeName, String description,
                                         File target, String arguments, File workingDir,
                                         int iconOrdinal, boolean showFolder)
    {
        boolean retVal = false;

        if (loaded)
        {
            try
            {
                // A null target or workingDir throws a NullPointerException here. The catch below
                // logs it, and the method returns false.
                retVal = createShortcutJNI(name, safeName, description,
                        target.getAbsolutePath(), arguments,
                        workingDir.getAbsolutePath(), iconOrdinal, showFolder);
            }
            catch (Throwable t)
            {
                logger.error("Problem calling native createShortcut method", t);
            }
        }
        return retVal;
    }

    /**
     * Append given directory to the user's path.
     *
     * @param directory directory to be appended
     * @return true if successful, false otherwise
     */
    public static boolean appendDirectoryToPath(String directory)
    {
        boolean retVal = false;

        if (loaded)
        {
            try
            {
                retVal = appendDirectoryToPathJNI(directory);
            }
            catch (Throwable t)
            {
                logger.error("Problem calling native appendDirectoryToPath method", t);
            }
        }
        return retVal;
    }

    /**
     * Appends File.separatorChar unless the path already ends with it. For example, on Windows
     * "C:\wix" becomes "C:\wix\", and "C:\wix\" stays unchanged. An empty or null path throws;
     * both callers run this inside their try block, so that ends up as a null result.
     */
    private static String endsInSeparator(String path) {
        if (path.charAt(path.length() - 1) != File.separatorChar) {
            path = path + File.separatorChar;
        }
        return path;
    }

    /**
     * Get the name of the installed product that matches the supplied package GUID
     *
     * @param wixmsiPath path to the wix.dll exposed in msi
     * @param componentGUID GUID for a valid component within the specified msi
     * @return valid product name or null
     */
    @Nullable
    public static String getInstalledProductName(String wixmsiPath, String componentGUID) {
        // Stays null when the library is not loaded, when the native call fails, or when the
        // native call itself returns null.
        String retVal = null;

        if (loaded) {
            try
            {
                retVal = getInstalledProductNameJNI(endsInSeparator(wixmsiPath), componentGUID);
            }
            catch (Throwable t)
            {
                // Failures of this lookup are logged only at debug level, unlike the error level
                // used by logon, createShortcut and appendDirectoryToPath.
                logger.debug("Problem calling native getInstalledProductName method", t);
            }
        }
        return retVal;
    }

    /**
     * Get the version of the installed product that matches the supplied package GUID
     *
     * @param wixmsiPath path to the wix.dll exposed in msi
     * @param componentGUID GUID for a valid component within the specified msi
     * @return valid product version or null
     */
    @Nullable
    public static String getInstalledProductVersion(String wixmsiPath, String componentGUID) {
        String retVal = null;

        if (loaded) {
            try
            {
                retVal = getInstalledProductVersionJNI(endsInSeparator(wixmsiPath), componentGUID);
            }
            catch (Throwable t)
            {
                logger.debug("Problem calling native getInstalledProductVersion method", t);
            }
        }
        return retVal;
    }

    private RxWin()
    {
    }
}
