/*
 * Builds DirectoryKeyPairSource instances from a key source element's "directory" property,
 * checking the path before handing it over together with the password callback given to create.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.identifiable.definition.PropertyElement;
import com.meldavex.rx.identifiable.definition.UserKeySourceElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.DirectoryDoesNotExistError;
import com.meldavex.rx.messages.keys.NoDirectoryForSourceError;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class DirectoryKeyPairSourceFactory implements KeyPairSourceFactory {

    private final KeyPairPasswordCallback callback;

    @NotNull
    public static DirectoryKeyPairSourceFactory create(KeyPairPasswordCallback cb) {
        return new DirectoryKeyPairSourceFactory(cb);
    }

    private DirectoryKeyPairSourceFactory(KeyPairPasswordCallback cb) {
        callback = cb;
    }

    @NotNull
    public DirectoryKeyPairSource createKeyPairSource(UserKeySourceElement source)
            throws RXException {

        // Ensure we have a valid directory
        PropertyElement prop = source.getProperty("directory");
        // A missing property, a null value or an empty string gives NoDirectoryForSourceError. A
        // path that does not exist or names a regular file gives DirectoryDoesNotExistError
        // carrying the absolute path; a relative value resolves against the process's working
        // directory.
        if (prop != null && prop.getValue() != null && !prop.getValue().equals("")) {
            File directory = new File(prop.getValue());
            if (directory.exists() && directory.isDirectory()) {

                // Create a new key pair source
                return new DirectoryKeyPairSource(directory, callback);
            } else {
                throw new RXException(new DirectoryDoesNotExistError(directory.getAbsolutePath()));
            }
        } else {
            throw new RXException(new NoDirectoryForSourceError());
        }
    }
}
