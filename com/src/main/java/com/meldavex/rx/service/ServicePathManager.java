/*
 * Resolves the service's fixed file names to absolute locations under a configuration directory,
 * and holds a second resolver for a data directory. The no-argument getInstance takes both
 * directories from the path policy's defaults, while the two-argument form takes them from the
 * caller. Every file getter here resolves against the configuration directory, including the pid
 * and address files.
 */
package com.meldavex.rx.service;

import com.meldavex.rx.util.path.PathPolicy;
import com.meldavex.rx.util.path.PathResolver;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * This class is responsible for managing the paths used by the RX service to store files like configuration and
 * data files.
 */
public class ServicePathManager {

    @NotNull
    public static final String DOMAINS_XML_FILE_NAME = "domains.xml";

    @NotNull
    public static final String DOMAIN_NODES_XML_FILE_NAME = "domain-nodes.xml";

    @NotNull
    public static final String HOST_NODES_XML_FILE_NAME = "host-nodes.xml";

    /**
     * Unlike the XML names, these are not public; callers reach them only through getPidFile and
     * getServiceAddressFile.
     */
    private static final String SERVICE_PID_FILE = "service.pid";
    private static final String SERVICE_ADDRESS_FILE = "service.address";

    private final PathResolver confDirectoryResolver;
    private final PathResolver dataDirectoryResolver;


    public static ServicePathManager getInstance() {
        PathPolicy pathPolicy = PathPolicy.getInstance();
        File confDirectory = pathPolicy.getDefaultConfDirectory();
        File dataDirectory = pathPolicy.getDefaultDataDirectory();
        return new ServicePathManager(confDirectory, dataDirectory);
    }

    public static ServicePathManager getInstance(File confDirectory, File dataDirectory) {
        return new ServicePathManager(confDirectory, dataDirectory);
    }

    private ServicePathManager(File confDirectory, File dataDirectory) {
        confDirectoryResolver = new PathResolver(confDirectory);
        dataDirectoryResolver = new PathResolver(dataDirectory);

    }

    public PathResolver getConfDirectoryResolver() {
        return confDirectoryResolver;
    }

    public PathResolver getDataDirectoryResolver() {
        return dataDirectoryResolver;
    }

    //<editor-fold desc="-- Conf Directory Locations">

    public File getDomainsFile() {
        // Each call builds a relative File from the name and lets the conf resolver make it
        // absolute, so domains.xml becomes a file of that name within the configuration directory.
        return confDirectoryResolver.getAbsolutePath(new File(DOMAINS_XML_FILE_NAME));
    }

    public File getDomainNodesFile() {
        return confDirectoryResolver.getAbsolutePath(new File(DOMAIN_NODES_XML_FILE_NAME));
    }

    public File getHostNodesFile() {
        return confDirectoryResolver.getAbsolutePath(new File(HOST_NODES_XML_FILE_NAME));
    }

    public File getPidFile() {
        return confDirectoryResolver.getAbsolutePath(new File(SERVICE_PID_FILE));
    }

    public File getServiceAddressFile() {
        return confDirectoryResolver.getAbsolutePath(new File(SERVICE_ADDRESS_FILE));
    }

    //</editor-fold>
}
