package com.meldavex.rx.service.config;

import com.meldavex.rx.identifiable.definition.DomainControllersFile;
import com.meldavex.rx.identifiable.xml.DomainsFileReader;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.InvalidServiceConfigFileError;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Creates a DomainControllersFile from one file, or the defaults when that file is absent.
 */
public class DomainsFileFactory {
    private static final Logger logger = LogManager.getLogger();

    private final File file;

    /**
     * Gets an instance of DomainsFileFactory that will generate DomainControllersFile instances based on a file
     * specified by the argument.
     * @param file the file to be read
     * @return an instance of DomainsFileFactory.
     */
    public static @NotNull DomainsFileFactory getInstance(File file) {
        return new DomainsFileFactory(file);
    }

    private DomainsFileFactory(File file) {
        this.file = file;
    }

    public File getLocation() {
        return file;
    }

    /**
     * Creates the DomainControllersFile instance, or the default configuration if the file does not exist.
     */
    public DomainControllersFile create() throws RXException {
        if (file.exists()) {
            try {
                DomainsFileReader reader = new DomainsFileReader();
                return reader.readFromFile(file);
            }
            catch (RXException e) {
                // Rewraps the reader's error with the file name so the failing configuration file
                // is identified; the original exception stays as the cause.
                throw new RXException(new InvalidServiceConfigFileError(file.getName(), e.getError()), e);
            }
        }
        else {
            // An absent file is normal and is logged only at debug level.
            logger.debug( "{} not found. Returning the default configuration.", file );
            return DomainControllersFile.createDefault();
        }
    }
}
