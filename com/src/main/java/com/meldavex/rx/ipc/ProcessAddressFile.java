/*
 * Keeps a process's full address, cookie included, in a lock file so that other instances can find
 * it and authenticate to it. lock hands the full address text to the base lock, and getAddress
 * reads the current content. In both, any returned text is parsed with ProcessAddress.getInstance,
 * so malformed content raises RXException and absent content yields null.
 */
package com.meldavex.rx.ipc;

import com.meldavex.rx.jni.rxnative.FileFactory;
import com.meldavex.rx.messages.RXException;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lock file holding the address of a process that peers can authenticate against.
 *
 * @see LockFile for more details on locking files
 */
public class ProcessAddressFile extends LockFile {
    @NotNull
    public static ProcessAddressFile getInstance(final File file, final FileFactory nativeFactory) {
        return new ProcessAddressFile(file, nativeFactory);
    }

    private ProcessAddressFile(final File file, final FileFactory nativeFactory) {
        super(file, nativeFactory);
    }

    @Nullable
    public ProcessAddress lock(final ProcessAddress address) throws RXException {
        final String content = lock(address.getFullAddress());
        if (content != null) {
            return ProcessAddress.getInstance(content);
        }
        return null;
    }

    @Override
    public synchronized void unlock() {
        super.unlock();
    }

    @Nullable
    public ProcessAddress getAddress() throws RXException {
        final String content = readContent();
        return content != null ? ProcessAddress.getInstance(content) : null;
    }
}
