package com.meldavex.rx.migrate.reflection;

import com.meldavex.rx.identifiable.definition.SocksProxyConfigElement;
import com.meldavex.rx.migrate.rules.ValidationException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to read the proxy information from the registry.
 */
public class MigrateSocksProxySetting
{
    /** Logger used for debug statements */
    public static final Logger logger = LogManager.getLogger("MigrationLogger");
	private static final String SEP = File.separator;

    /** Command handler class */
	private final MigrationCommandLineHandler handler;

    /** Registry handler */
    private final RXRegistryHandler registryHandler;

    /** list to keep track of migrated socks elements */
    private final List<SocksProxyConfigElement> socksProxyElementList;

    /**
     * Constructor taking in the two settings.  The migrate socks proxy properties will
     * be read from the registry, so it requires a registry handler.
     */
	public MigrateSocksProxySetting(
	    MigrationCommandLineHandler handler,
        RXRegistryHandler registryHandler)
	{
		this.socksProxyElementList = new ArrayList<SocksProxyConfigElement>();
        this.handler = handler;
        this.registryHandler = registryHandler;
	}

    /**
     * Method to process registry and create SocksProxyConfigElements
     */
    public void migrateSettings()
    {
		// This is a different root from the session keys, and each subkey below it is one proxy
		// profile.
		String regPath = "Software" + SEP + "Reflection" + SEP + "Network Protocols" + SEP + "SOCKS";
        // Without this key the list stays empty and no error is raised.
        if(registryHandler.pathExists(regPath))
        {
            List<String> profileNames = registryHandler.getSubKeys(regPath);

            for (String profile : profileNames)
            {
				// A fresh map for each profile keeps one profile's values from leaking into the
				// next.
				Map<String, String> socksMap = new HashMap<String, String>();
                RXPropertiesFromRegistry.addRegPathSettings(socksMap, regPath + SEP + profile, "", registryHandler);

                RXSocksProxyProperties rxSocksProxyProperties = new RXSocksProxyProperties(socksMap);
                try
                {
                    rxSocksProxyProperties.execute();
                    final SocksProxyConfigElement proxyConfigElement = rxSocksProxyProperties.getProxyConfigElement();
                    socksProxyElementList.add( proxyConfigElement );
                }
                catch(ValidationException ve)
                {
                    // A profile that fails validation is dropped, and it is logged only in debug
                    // mode.
                    if (handler.isDebug())
                    {
                        logger.info("MigrateSocksProxySetting.migrateSettings(): " + profile + ": failed validation.", ve);
                    }
                }
            }
        }
    }

	/**
     * Returns the list of migrated proxies
     * @return the list of properties.
     */
	public List<SocksProxyConfigElement> getSocksProxyElementList()
	{
		return socksProxyElementList;
	}
}
