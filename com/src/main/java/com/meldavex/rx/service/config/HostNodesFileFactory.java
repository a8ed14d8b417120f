/*
 * Loads the host nodes file from one fixed location and falls back to a default definition when
 * the file does not exist. Read failures are rewrapped so that the caller sees which file was
 * invalid.
 */
package com.meldavex.rx.service.config;

import com.meldavex.rx.identifiable.definition.HostNodesFile;
import com.meldavex.rx.identifiable.xml.HostNodesFileReader;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.InvalidServiceConfigFileError;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class HostNodesFileFactory {
    private final static Logger logger = LogManager.getLogger();
    
    @NotNull
    public static HostNodesFileFactory getInstance(File file) {
        return new HostNodesFileFactory(file);
    }
    
    private final File file;
    
    public HostNodesFileFactory(File file) {
        this.file = file;
    }
    
    public File getLocation() {
        return file;
    }
    
    /**
     * A missing file is not an error here. Only a file that exists but fails to read raises
     * RXException, wrapped in InvalidServiceConfigFileError, which names the file and carries the
     * reader's error and original cause.
     */
    public HostNodesFile create() throws RXException {
        if (file.exists()) {
            try {
                HostNodesFileReader reader = new HostNodesFileReader();
                return reader.readFromFile(file);
            }
            catch (RXException e) {
                throw new RXException(new InvalidServiceConfigFileError(file.getName(), e.getError()), e);
            }
        }
        else {
            logger.debug("{} not found. Returning the default configuration.", file);
            return HostNodesFile.createDefault();
        }
    }
}
