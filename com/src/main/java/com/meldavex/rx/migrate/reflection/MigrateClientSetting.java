package com.meldavex.rx.migrate.reflection;

import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.identifiable.definition.SocksProxyConfigElement;
import com.meldavex.rx.identifiable.definition.XClientElement;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.migrate.rules.ValidationException;
import com.meldavex.rx.migrate.util.FileToMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Processes the .rxc files into client and XDMCP elements.
 */
public class MigrateClientSetting
{
    /** Logger used for debug statements */
    public static final Logger logger = LogManager.getLogger("MigrationLogger");
    /** Command handler class */
    private final MigrationCommandLineHandler handler;
    /** The class that can get settings from registry*/
    private final RXRegistryHandler registryHandler;
    /** List of rxc files we need to translate*/
    @NotNull
    private final List<File> rxcFileList;
    /** The client client (not xdmcp!) files we found to process */
    private final List<File> clientList;
    /** The xdmcp rxc files we found to process */
    private final List<File> xdmcpList;
    /**The XClientElement list that contains successfully migrated client*/
    private final List<XClientElement> xClientElementList;
    /**The XDMCPConfigElement list that contains successfully migrated xdmcp*/
    private final List<XDMCPConfigElement> xdmcpConfigElementList;

    /**
     * Its id and name become the default session reference for every migrated client.
     */
    @NotNull
    private final XSessionElement templateSession;

    private final SocksProxyConfigElement defaultProxyElement;

    /**
     * Constructor for the MigrateClientSetting class, initializes lists for rxc files and client/xdmcp @see MigrateClientSetting.separateRXC
     */
    public MigrateClientSetting(MigrationCommandLineHandler handler, RXRegistryHandler registryHandler, XSessionElement templateSession, SocksProxyConfigElement defaultProxyElement)
    {
        this.handler = handler;
        this.registryHandler = registryHandler;
        rxcFileList = new ArrayList<File>();
        clientList = new ArrayList<File>();
        xdmcpList = new ArrayList<File>();
        xClientElementList = new ArrayList<XClientElement>();
        xdmcpConfigElementList = new ArrayList<XDMCPConfigElement>();
        this.templateSession = templateSession;
        this.defaultProxyElement = defaultProxyElement;
    }

    public List<XClientElement> getXClientElementList()
    {
        return xClientElementList;
    }

    public List<XDMCPConfigElement> getXdmcpConfigElementList()
    {
        return xdmcpConfigElementList;
    }

    /**
     * The main method for migrating client settings. Converts the client and xdmcp rxc files
     * found by setRxcFileList() into elements and collects the successfully migrated ones.
     */
    public void migrateSettings()
    {
        // This one reference object is shared by all clients, and by XDMCP configs in
        // single-window mode.
        DefinitionRefElement defaultSessionRef = new DefinitionRefElement(templateSession.getId(), templateSession.getName());

        for (File propertyFile : clientList)
        {
            // Each file is parsed again here; separateRXC already read it once to get its Type.
            ClientProperties cp = new ClientProperties(new FileToMap(propertyFile).getMap(), registryHandler, defaultProxyElement);
     	    // Only ValidationException is caught. A failing file is skipped and logged only in
     	    // debug mode, so the loop goes on with the next file.
     	    try
    	    {
                cp.execute();

                // The reference is set only after execute succeeds, so only fully migrated clients
                // are collected.
                cp.getCommonXClientElement().clientElement.setDefaultSessionRef(defaultSessionRef);

                xClientElementList.add(cp.getCommonXClientElement().clientElement);
                logger.info(propertyFile.getName() + ": client migrated successfully");
            }
            catch(ValidationException ve)
            {
                if (handler.isDebug())
                {
                    logger.info("MigrateClientSetting.migrateClientSettings(): " + propertyFile.getName() + ": failed validation: " + ve);
                }
            }
        }

        for (File propertyFile : xdmcpList)
        {
            XDMCPConnectionProperties xcp = new XDMCPConnectionProperties(new FileToMap(propertyFile).getMap());
            try
            {
      		    xcp.execute();

                final XDMCPConfigElement xdmcpConfigElement = xcp.getXdmcpConfigElement();

                // if single-window, used session ref created above, otherwise set ref to the default session
                if( templateSession.isSingleWindowMode() )
                {
                    xdmcpConfigElement.setDefaultSessionRef(defaultSessionRef);
                }
                else
                {
                    // Outside single-window mode, the reference uses a fixed id named "Default"
                    // instead of the template session's id.
                    xdmcpConfigElement.setDefaultSessionRef(
                        new DefinitionRefElement(
                            UUID.fromString("cce6591b-82be-4cad-9b0b-301636e31bd2"),
                            "Default"
                        ));
                }

                xdmcpConfigElementList.add( xdmcpConfigElement );
                logger.info(propertyFile.getName() + ": client migrated successfully");
            }
            catch(ValidationException ve)
            {
                if (handler.isDebug())
                {
                    logger.info("MigrateClientSetting.migrateClientSettings(): " + propertyFile.getName() + ": failed validation: " + ve);
                }
            }
        }
    }

    /**
     * Method to add described list of files to this.rxcFileList.
     * This reads in file path from Windows registry or from command line.
     * Then based on Option flag, this method populates this.rxcFileList as necessary.
     */
    public void setRxcFileList()
    {
        // Anything other than option A is handled as option C; no separate check for C is made
        // here.
        if(handler.isOptionA())
        {
            setListForOptionA();
        }
        else  // command line option C has been set
        {
            setListForOptionC();
        }
        if (handler.isDebug())
        {
            logger.info("MigrateClientSetting.setRxcFileList() obtained these client files:" + rxcFileList.toString());
        }

        // Must run after the list is filled. The lists are never cleared, so a second call appends
        // every file again as a duplicate. migrateSettings() sees nothing until this has run.
        separateRXC();
    }

    /**
     * Invoked from setRxcFileList(): gets list from file path of registry
     * Adds all of these files to this.rxcFileList.
     */
    private void setListForOptionA()
    {
        String rxcFilePath = registryHandler.getRXCDirectory();
	    if (handler.isDebug())
	    {
	        logger.info("MigrateSessionSetting.setListForOptionA: client (.rxc) file path=" + rxcFilePath);
	    }        

        // Only files matching the ".rxc" suffix in that directory are collected.
        rxcFileList.addAll(handler.wildCardDirectory(rxcFilePath, ".rxc"));
    }

    /**
     * Invoked from setRxcFileList(): gets list using -C option.
     * Adds all of these files to this.rxcFileList.
     */
    private void setListForOptionC()
    {
        rxcFileList.addAll(handler.getCOptionList(".rxc"));
    }

    /**
     * Called internally (from setRxcFileList()) to separate the rxcFileList into client and xdmcp types.
     */
    private void separateRXC()
    {
	    for (File temp : rxcFileList)
	    {
            Map<String,String> tempMap = new FileToMap(temp).getMap();
            // Type "1" means client and "2" means XDMCP. A missing Type is logged, and any other
            // value is dropped silently.
            String rxcType = tempMap.get("Type");
            if (rxcType == null)
            {
                logger.info("XDMCP Type not specified for client " + temp.getAbsolutePath());
            }
            else
            {
                if (tempMap.get("Type").equals("1"))
                {
                    clientList.add(temp);
                }
                if (tempMap.get("Type").equals("2"))
                {
                    xdmcpList.add(temp);
                }
            }
	    }
        
    }
    
}
