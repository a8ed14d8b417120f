package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.identifiable.definition.UserKeySourcesFile;
import com.meldavex.rx.identifiable.xml.UserKeySourcesFileReader;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.keys.InvalidUserKeySourcesConfigError;
import com.meldavex.rx.util.path.PathPolicy;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Factory that creates the {@link UserKeySourcesFile} if it is present in the file system. Otherwise it returns the
 * default file configuration.
 */
public class KeyPairSourcesFileFactory {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Creates and returns the {@link UserKeySourcesFile} configuration file or returns the default configuration if the
     * file does not exist.
     *
     * @return The key sources file object read from the user key sources file or containing the default configuration.
     * @throws RXException If there is an error parsing the user key sources file.
     */
    public UserKeySourcesFile create() throws RXException {
        // read user key sources configuration file
        File file = PathPolicy.getInstance().getUserKeySourcesFile();
        // A missing file falls back to the defaults. A file that exists but fails to parse is an
        // error and does not fall back.
        if (file.exists()) {
            try {
                UserKeySourcesFileReader reader = new UserKeySourcesFileReader();
                return reader.readFromFile(file);
            } catch (RXException e) {
                // The reader's error is wrapped so the caller sees a configuration error, and the
                // original exception is kept as the cause.
                throw new RXException(new InvalidUserKeySourcesConfigError(e.getError()), e);
            }
        } else {
            logger.debug("{} not found. Returning the default configuration.", file);
            return UserKeySourcesFile.createDefault();
        }
    }
}
