/*
 * Records the running service's process id in a lock file so that a second service cannot claim it
 * while one holds it, and lets others read that id back. setPid locks the file with the id as its
 * content, clearPid unlocks it, and getPid reads the stored content and parses it as a decimal
 * int.
 */
package com.meldavex.rx.service;

import com.meldavex.rx.ipc.LockFile;
import com.meldavex.rx.jni.rxnative.DefaultFileFactory;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.FileReadError;
import com.meldavex.rx.messages.service.ServiceAlreadyRunningError;
import com.meldavex.rx.messages.service.ServiceNotRunningError;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class RXServicePidFile extends LockFile {

    @NotNull
    public static RXServicePidFile getInstance(File file) {
        return new RXServicePidFile(file);
    }


    private RXServicePidFile(File file) {
        super(file, DefaultFileFactory.getInstance());
    }


    public File getLocation() {
        return file;
    }

    public void setPid(int pid) throws RXException {
        String value = Integer.toString(pid);
        String result = lock(value);
        // A non-null result from lock is treated as the file already being held, so the id is not
        // recorded and ServiceAlreadyRunningError is raised.
        if (result != null) {
            throw new RXException(new ServiceAlreadyRunningError());
        }
    }

    public void clearPid() {
        unlock();
    }

    public int getPid() throws RXException {
        String content = readContent();
        // Null content is read as no service running, while text that is not a decimal int, such
        // as "12a", becomes a FileReadError naming the file's absolute path.
        if (content == null) {
            throw new RXException(new ServiceNotRunningError());
        } else {
            try {
                return Integer.parseInt(content);
            } catch (NumberFormatException e) {
                throw new RXException(new FileReadError(file.getAbsolutePath(), e.getMessage()), e);
            }
        }
    }
}
