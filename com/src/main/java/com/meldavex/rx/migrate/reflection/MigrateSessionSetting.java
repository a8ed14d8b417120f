package com.meldavex.rx.migrate.reflection;

import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.launcher.RXWinLauncher;
import com.meldavex.rx.migrate.rules.ValidationException;
import com.meldavex.rx.migrate.util.FileToMap;
import com.meldavex.rx.migrate.util.Migrator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Migrates the session information from the registry or a session file.
 */
public class MigrateSessionSetting
{
    /**
     * File.separator also joins the registry key paths, so those paths depend on the platform
     * separator.
     */
    private static final String SEP = File.separator;
    @NotNull
    private final static String regPath =
        "Software" + SEP +
        "WRQReflection" + SEP +
        "Rx";
    private static final Logger logger = LogManager.getLogger("MigrationLogger");
    /**
     * Candidate rx.ini locations, used when no server sessions are found in the registry.
     */
    private static final List<String> defaultLocations;
	private final MigrationCommandLineHandler handler;

    private final RXRegistryHandler registryHandler;
    private final List<XSessionElement> xSessionElementList;

    /**
     * Constructor taking in both the commandline options and the registry handler.
     * @param handler the commandline option handler.
     * @param registryHandler provides the windows registry information.
     */
    public MigrateSessionSetting(
        MigrationCommandLineHandler handler,
        RXRegistryHandler registryHandler)
    {
        this.handler = handler;
        this.registryHandler = registryHandler;
        xSessionElementList = new ArrayList<>();
    }

    /**
     * Returns a list of sessions that have been migrated.
     * @return the list of migrated session properties.
     */
    public List<XSessionElement> getXSessionElementList()
    {
        return xSessionElementList;
    }

    /**
     * Creates all of the XSessionElements and stores them in a list.
     * If Option A, the server sessions are migrated from the Windows registry; if none are found,
     * a default session is generated.
     * Otherwise, the sessions are migrated from command line given paths.
     */
    public void generateServerSessionElementList()
    {
        if(handler.isOptionA())
        {
            List<String> serverNames = getServerNames();

            // With no server keys, one fallback session is attempted instead. It can still fail
            // validation and leave the list empty.
            if (serverNames.size() == 0)
            {
                generateDefault();
            }
            else
            {
                for (String server : serverNames)
                {
                    // For example, server "alpha" reads the key regPath + SEP + "alpha", which on
                    // Windows is Software\WRQReflection\Rx\alpha.
                    Map<String, String> rxMap = new RXPropertiesFromRegistry(registryHandler).getRXServerInfo(regPath + SEP + server);
                    createSession(server, rxMap);
                }
            }
        }
        else  // command line option S has been set
        {
            List<File> rxsFileList = handler.getSOptionList(".rxs");

            for(File file : rxsFileList)
            {
                Map<String,String> rxsMap = new FileToMap(file).getMap();
                // The session is named after the file name, extension included.
                createSession(file.getName(), rxsMap);
            }
        }
    }

    /**
     * This method will save the XSessionElement on the successfully migrated list, otherwise print failure message
     * @param sessionName the name used in log messages
     * @param props the session properties
     */
    private void createSession(String sessionName, Map<String, String> props)
    {
        try
        {
            // The same handler fills both finder arguments.
            SessionProperties sp = new SessionProperties(props, registryHandler, registryHandler);
            sp.execute();
            XSessionElement session = sp.getXSessionElement();
            addElement(session);
            logger.info(sessionName + ": session migrated successfully");
        }
        catch(ValidationException ve)
        {
            // Failures are always logged here, unlike client migration, which logs them only in
            // debug mode.
            logger.info(sessionName + ": session failed validation: " + ve);
        }
    }

    /**
     * This method is used only by option A.  This will find and generate server connections.
     * @return the name of the servers found.
     */
    private List<String> getServerNames()
    {
        List<String> serverList = new ArrayList<String>();
        List<String> tempList = registryHandler.getSubKeys(regPath);
        // These two subkeys are excluded by name. Any other subkey counts as a server only if it
        // has a "Server" subkey.
        tempList.remove("SECURESHELL_only");
        tempList.remove("XDMCP_Broadcast");

        for(String server : tempList)
        {
            if(registryHandler.pathExists(regPath + SEP + server + SEP + "Server"))
            {
                serverList.add(server);
            }
        }

        return serverList;
    }

    /**
     * Attempts to see if one of the rx.ini locations exists, if so it will read it, set the Filename to "config" and
     * then call createSession.  If no such file exists, it will create a new session named after "config".
     */
    private void generateDefault()
    {
        // The first existing file wins, and later locations are not checked.
        for(String name: defaultLocations)
        {
            File rxIniFile = handler.convertStringToFile(name);
            if(rxIniFile.exists())
            {
                Map<String, String> props = new FileToMap(rxIniFile).getMap();
                // FileName is forced to "config" whatever the file itself contains.
                props.put("FileName" ,"config");
                createSession(rxIniFile.getName(), props);
                return;
            }
        }
        // With no rx.ini found, a bare session is created and added without running any validation
        // rules.
        XSessionElement session = XSessionElement.create();
        session.setName(Migrator.generateSessionName("config"));
        addElement(session);
    }

    /**
     * Adds the successfully migrated XSessionElement to the list
     * @param xSessionElement successfully migrated
     */
    private void addElement(XSessionElement xSessionElement)
    {
        xSessionElementList.add(xSessionElement);
    }

    /**
     * Attempts to find the location given, if the GUID does not exist on the machine, then ignores the location.
     * @param _id the known folder id to search
     * @param _folderName the name to debug out.
     * @return the path found, null otherwise
     */
    private static String getSafeKnownFolder(RXWinLauncher.GUID _id, String _folderName)
    {
        try
        {
            return RXWinLauncher.getKnownFolderPath(_id);
        }
        // intercept any Throwable so an unreadable folder is simply skipped
        catch(Throwable e)
        {
            logger.warn("Could not read folder to look for rx.ini, skipping folder: " + _folderName);
            logger.debug("Folder not found", e);
            return null;
        }
    }

    static {
        // Each lookup is guarded so that a missing folder only drops its entry. An exception
        // escaping a static initializer would stop the class from loading.
        List<String> defaultLocationsEntry = new ArrayList<>();
        String temp = null;
        temp = getSafeKnownFolder(RXWinLauncher.WindowsKnownFolderIDs.getCommonTemplates(), "CommonTemplates");
        if(temp != null)
        {
            // For example, a folder path "D:\T" gives the candidate "D:\T\rx.ini".
            defaultLocationsEntry.add(temp + SEP + "rx.ini");
        }
        temp = getSafeKnownFolder(RXWinLauncher.WindowsKnownFolderIDs.getTemplates(), "Templates");
        if(temp != null)
        {
            defaultLocationsEntry.add(temp + SEP + "rx.ini");
        }
        temp = getSafeKnownFolder(RXWinLauncher.WindowsKnownFolderIDs.getProgramData(), "ProgramData");
        if(temp != null)
        {
            defaultLocationsEntry.add(temp + SEP + "Meldavex" + SEP + "Reflection" + SEP + "X" + SEP + "rx.ini");
        }
        temp = getSafeKnownFolder(RXWinLauncher.WindowsKnownFolderIDs.getRoamingAppData(), "RoamingAppData");
        if(temp != null)
        {
            defaultLocationsEntry.add(temp + SEP + "Meldavex" + SEP + "Reflection" + SEP + "X" + SEP + "rx.ini");
        }
        temp = getSafeKnownFolder(RXWinLauncher.WindowsKnownFolderIDs.getProgramFiles(), "ProgramFiles");
        if(temp != null)
        {
            defaultLocationsEntry.add(temp + SEP + "Meldavex" + SEP + "Reflection" + SEP + "rx.ini");
        }
        // Read-only, so the search order fixed here cannot change later.
        defaultLocations = Collections.unmodifiableList(defaultLocationsEntry);
    }
}
