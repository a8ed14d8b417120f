package com.meldavex.rx.service.config;

import com.meldavex.rx.identifiable.definition.DomainNodesFile;
import com.meldavex.rx.identifiable.xml.DomainNodesFileReader;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.InvalidServiceConfigFileError;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Creates instances of DomainNodesFile
 *
 */
public class DomainNodesFileFactory {
    private static final Logger logger = LogManager.getLogger();

    private final File file;

    /**
     * Gets an instance of DomainNodesFileFactory that will generate DomainNodesFile instances based on a file
     * specified by the argument.
     * @param file the file to be read
     * @return an instance of DomainNodesFileFactory.
     */
    public static @NotNull DomainNodesFileFactory getInstance(File file) {
        return new DomainNodesFileFactory(file);
    }

    public DomainNodesFileFactory(File file) {
        this.file = file;
    }

    public File getLocation() {
        return file;
    }


    /**
     * An existing path must be a writable regular file. Otherwise the nearest existing ancestor
     * must be a writable directory; missing intermediate directories are not checked.
     */
    public boolean isWritable() {
        if (file.exists()) {
            return file.isFile() && file.canWrite();
        }
        else {
            // Walks up from the parent to the first ancestor that exists. For /a/b/f with only /a
            // present, /a decides the result.
            for (File directory = file.getParentFile(); directory != null; directory = directory.getParentFile()) {
                if (directory.exists()) {
                    return directory.isDirectory() && directory.canWrite();
                }
            }
            // No ancestor exists, as with a bare relative name whose parent is null, so the file
            // counts as not writable.
            return false;
        }
    }

    /**
     * Creates the DomainNodesFile instance, or the default configuration if the file does not exist.
     */
    public DomainNodesFile create() throws RXException {
        if (file.exists()) {
            try {
                DomainNodesFileReader reader = new DomainNodesFileReader();
                return reader.readFromFile(file);
            }
            catch (RXException e) {
                // Rewraps the failure so the error names the file; the original exception is kept
                // as the cause.
                throw new RXException(new InvalidServiceConfigFileError(file.getName(), e.getError()), e);
            }
        }
        else {
            // A missing file is not an error; the defaults are used and this is logged only at
            // debug level.
            logger.debug( "{} not found. Returning the default configuration.", file );
            return DomainNodesFile.createDefault();
        }
    }
}
