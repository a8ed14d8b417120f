package com.meldavex.rx.service.config;

import com.meldavex.rx.identifiable.definition.DomainControllerElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.domain.address.DomainListeningAddress;
import com.meldavex.rx.util.path.PathResolver;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Builds DomainConfig instances. Key files are resolved against the configuration resolver, and
 * the database directory against the data resolver.
 */
public class DomainConfigFactory {

    private static final Logger logger = LogManager.getLogger();

    private final PathResolver confPathResolver;
    private final PathResolver dataPathResolver;

    public static @NotNull DomainConfigFactory getInstance(PathResolver confFileResolver, PathResolver dataFileResolver) {
        return new DomainConfigFactory(confFileResolver, dataFileResolver);

    }

    private DomainConfigFactory(PathResolver confPathResolver, PathResolver dataPathResolver) {
        this.confPathResolver = confPathResolver;
        this.dataPathResolver = dataPathResolver;
    }


    /**
     * Creates a set of DomainConfig instances from a list of DomainControllerElement. DomainConfig instances that
     * can't be created from their respective DomainControllerElement are omitted but are written to the log.
     * @param elements a list of DomainControllerElement
     * @return the set of all successfully created DomainConfig instances.
     */
    public Set<DomainConfig> create(List<DomainControllerElement> elements) {
        // Elements that produce equal configs collapse into one entry. An empty list gives an
        // empty set.
        HashSet<DomainConfig> configs = new HashSet<>();

        for (DomainControllerElement element : elements) {
            try {
                DomainConfig config = create(element);
                configs.add(config);
            }
            catch (RXException e) {
                logger.warn("Configuration for domain " + element.getAddress() + " is invalid: " + e.getMessage());
            }
        }

        return configs;
    }


    public DomainConfig create(DomainControllerElement element) throws RXException {
        // Parse the address
        DomainListeningAddress address = DomainListeningAddress.getInstance(element.getAddress());

        // Convert the private key path to an absolute path relative to the configuration directory.
        // Do not try to make it canonical because it might not exist.
        File domainIdentityFile = new File(element.getDomainPrivateKeyFile());
        domainIdentityFile = confPathResolver.getAbsolutePath(domainIdentityFile);

        // Convert the root private key path to an absolute path relative to the configuration directory.
        // Do not try to make it canonical because it might not exist.
        File rootIdentityFile = new File(element.getRootPrivateKeyFile());
        rootIdentityFile = confPathResolver.getAbsolutePath(rootIdentityFile);

        // Convert the database directory path to an absolute path relative to the data directory.
        // Do not try to make it canonical because it might not exist.
        File databaseDirectory = new File(element.getDatabaseDirectory());
        databaseDirectory = dataPathResolver.getAbsolutePath(databaseDirectory);
        // The recovery file always sits inside the resolved database directory. For example,
        // /data/db gives /data/db/recovery.bin, so it is absolute whenever that directory is.
        File recoveryFile = new File(databaseDirectory, "recovery.bin");

        // The constructor rejects any path the resolvers left relative.
        return new DomainConfig(address, rootIdentityFile, domainIdentityFile, databaseDirectory, recoveryFile);
    }
}
