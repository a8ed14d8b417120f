/*
 * Implements an inter-process lock backed by a file: the holder takes an exclusive OS lock on byte
 * 0 and writes its content as US-ASCII after a leading space, and other processes read that
 * content to learn about the holder. lock calls lockImpl, which leaves the file, channel and
 * FileLock open in fields until unlock truncates, releases, closes and deletes the file. Those
 * three fields are the shared state, and the non-static methods that touch them are synchronized
 * or called only from one that is. An empty content is read as a holder that has not finished
 * writing, so both lock and readContent retry before giving up.
 */
package com.meldavex.rx.ipc;

import com.meldavex.rx.jni.rxnative.DefaultDirectoryFactory;
import com.meldavex.rx.jni.rxnative.FileFactory;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.DirectoryCreateError;
import com.meldavex.rx.messages.general.FileLockError;
import com.meldavex.rx.messages.general.FileOpenError;
import com.meldavex.rx.messages.general.FileReadError;
import com.meldavex.rx.messages.general.FileSizeError;
import com.meldavex.rx.messages.general.FileWriteError;
import com.meldavex.rx.util.Closer;
import com.meldavex.rx.util.Time;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LockFile {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Files longer than this many bytes are rejected by readContent with FileSizeError.
     */
    private final static long MAX_FILE_LENGTH = 1024;

    protected final File file;
    private final FileFactory fileFactory;
    /**
     * Set by lockImpl to the tryLock result and cleared by unlock; lock refuses to run while it is
     * non-null.
     */
    @Nullable private FileLock fileLock;
    private RandomAccessFile randomAccessFile;
    private FileChannel randomAccessChannel;

    private static void writeContent(@NotNull File file, RandomAccessFile randomAccessFile, String content) throws RXException {
        try {
            // write content using US-ASCII, prefixed with an extra space;
            // note that content will actually be at position 1 (not position 0).
            String contentSpace = " " + content;
            // The space at position 0 sits in the locked byte, so readers seek to position 1 and
            // never need byte 0. Example: content abc is stored as four bytes, a space followed by
            // abc.
            byte[] contentBytes = contentSpace.getBytes("US-ASCII");
            // Truncating first drops any longer content left by an earlier holder.
            randomAccessFile.setLength(0);
            randomAccessFile.write(contentBytes);
        } catch (IOException e) {
            throw new RXException(new FileWriteError(file.getAbsolutePath(), e.getMessage()), e);
        }
    }

    private static String readContent(File file, RandomAccessFile randomAccessFile) throws RXException {
        try {
            // Skip writen space
            randomAccessFile.seek(1);

            long length = randomAccessFile.length();
            // Lengths 0 and 1 mean nothing beyond the leading space and yield an empty string,
            // which callers treat as not yet written. Otherwise length minus one bytes are read
            // from position 1, so a 4-byte file gives a 3-character string.
            if (length > MAX_FILE_LENGTH) {
                // probably not one of our lock files
                throw new RXException(new FileSizeError(file.getAbsolutePath()));
            } else if (length < 2) {
                // an empty content is ok
                return "";
            } else {
                // read content using US-ASCII
                byte[] contentBytesReadIn = new byte[(int) length - 1];
                randomAccessFile.read(contentBytesReadIn);
                return new String(contentBytesReadIn, "US-ASCII");
            }
        } catch (IOException e) {
            throw new RXException(new FileReadError(file.getAbsolutePath(), e.getMessage()), e);
        }
    }

    protected LockFile(File file, FileFactory fileFactory) {
        this.file = file;
        this.fileFactory = fileFactory;
    }

    /**
     * @return the existing content if unable to acquire a lock; otherwise, null.
     */
    @Nullable
    protected synchronized String lock(String content) throws RXException {
        if (fileLock != null) {    // pre-condition
            throw new IllegalStateException("Already locked");
        }

        // retry while the lock file exists but its content is still empty
        int attempts = 5;
        // Up to five attempts with a 500 ms pause between them, so four pauses or about two
        // seconds in total. A null result (lock taken) or non-empty content (another holder) ends
        // the loop. Only empty content, meaning the holder has not written yet, causes a retry,
        // and after the last attempt FileLockError is thrown.
        for (int i = 0; i < attempts; ++i) {
            String results = lockImpl(content);
            if (results == null || !results.isEmpty()) {
                return results;
            }

            if (i + 1 < attempts) {
                logger.debug("Waiting 500ms before attempting lock again");
                Time.sleepUninterruptibly(500, TimeUnit.MILLISECONDS);
            }
        }
        throw new RXException(new FileLockError(file.getAbsolutePath(), "Unable to read content"));
    }

    /**
     * Determines whether another process holds the lock, without using the
     * content of the lock file.
     */
    public synchronized boolean isLockedByOtherProcess() throws RXException {
        if (fileLock != null) {    // pre-condition
            return false;  // already holding a lock so cannot be locked by another process
        }

        File lockDirectory = file.getParentFile();
        if (!lockDirectory.exists()) {// pre-condition
            return false;
        }

        RandomAccessFile localRandomAccessFile = null;
        FileChannel localRandomAccessChannel = null;
        FileLock localFileLock = null;
        try {
            // A local handle, channel and lock are used so the probe never touches the instance
            // fields. tryLock on byte 0 returns null when another process holds an overlapping
            // lock, and the probe lock is released in the finally block.
            localRandomAccessFile = fileFactory.openForRandomAccess(file, "rws");
            localRandomAccessChannel = localRandomAccessFile.getChannel();
            localFileLock = localRandomAccessChannel.tryLock(0, 1, false);
            if (localFileLock == null) {
                return true;
            }
            return false;
        } catch (FileNotFoundException e) {
            // ignore
        } catch (IOException e) {
            throw new RXException(new FileLockError(file.getAbsolutePath(), e.getMessage()), e);
        } finally {
            Closer.close(localRandomAccessFile);
            Closer.close(localRandomAccessChannel);
            Closer.release(localFileLock);
        }
        // Reached when the file could not be opened, which is reported as not locked.
        return false;
    }

    /**
     * @return the existing content if unable to acquire a lock; otherwise, null.
     */
    @Nullable
    private String lockImpl(String content) throws RXException {
        File lockDirectory = file.getParentFile();
        try {
            // Creates the lock directory if needed, so taking the lock does not depend on the
            // directory already existing.
            DefaultDirectoryFactory.getInstance().ensureDirectoryExists(lockDirectory);
        } catch (IOException e) {
            throw new RXException(new DirectoryCreateError(lockDirectory.getAbsolutePath()), e);
        }

        try {
            randomAccessFile = fileFactory.openForRandomAccess(file, "rws");
        } catch (FileNotFoundException e) {
            throw new RXException(new FileOpenError(file.getAbsolutePath(), e.getMessage()), e);
        }

        try {
            randomAccessChannel = randomAccessFile.getChannel();
            fileLock = randomAccessChannel.tryLock(0, 1, false);       // lock the first byte;
        } catch (IOException e) {
            // If acquiring fails, both handles are closed before the error is wrapped and thrown.
            Closer.close(randomAccessFile);
            Closer.close(randomAccessChannel);
            throw new RXException(new FileLockError(file.getAbsolutePath(), e.getMessage()), e);
        }

        if (fileLock != null) {
            // Got a lock: write the content
            logger.debug("Obtained lock for file: {}", file.getAbsolutePath());
            try {
                // On success the file, channel and lock stay open in the fields, because closing
                // the file or channel would release the OS lock. If writing fails, all three are
                // released and closed before the error is rethrown.
                writeContent(file, randomAccessFile, content);
                // don't close randomAccessFile or fileLock !!!
                return null;
            } catch (RXException e) {
                Closer.release(fileLock);
                Closer.close(randomAccessFile);
                Closer.close(randomAccessChannel);
                throw e;
            }
        }

        // Did NOT get a lock: read the content and return
        logger.debug("Failed to obtain lock for file: {}", file.getAbsolutePath());
        String existingContent = null;
        try {
            // Another process holds byte 0, so its content is read from position 1 and both
            // handles are closed, leaving fileLock null.
            existingContent = readContent(file, randomAccessFile);
            logger.trace("Existing lock file content: {}", existingContent);
        } finally {
            Closer.close(randomAccessFile);
            Closer.close(randomAccessChannel);
        }
        return existingContent;
    }

    /**
     * If locked, call this to unlock.
     */
    protected synchronized void unlock() {
        // Does nothing unless this instance holds the lock. Truncating before release means a
        // process that opens the file between release and deletion reads empty content, which lock
        // and readContent treat as a reason to retry rather than as stale content.
        if (fileLock != null) {
            try {
                randomAccessChannel.truncate(0);    // clear file before deletion is attempted
            } catch (IOException e) {
                logger.warn("Failed to truncate lock file: " + file.getAbsolutePath(), e);    // don't care
            }
            Closer.release(fileLock);
            Closer.close(randomAccessChannel);
            Closer.close(randomAccessFile);
            fileLock = null;
            randomAccessChannel = null;
            randomAccessFile = null;
            logger.debug("Released lock for file: {}", file.getAbsolutePath());
            // A failed delete is only logged; the truncated file left behind reads as empty.
            if (file.exists() && !file.delete()) {
                logger.warn("Failed to delete lock file: " + file.getAbsolutePath());
            }
        }
    }

    @Nullable
    protected synchronized String readContent() throws RXException {
        // retry while the lock file exists but its content is still empty
        int attempts = 5;
        // Same retry policy as lock: five attempts, 500 ms apart. Null (no file) or non-empty
        // content is returned, and five empty reads throw FileLockError.
        for (int i = 0; i < attempts; ++i) {
            String results = readContentImpl();
            if (results == null || !results.isEmpty()) {
                return results;
            }

            if (i + 1 < attempts) {
                logger.debug("Waiting 500ms before attempting read again");
                Time.sleepUninterruptibly(500, TimeUnit.MILLISECONDS);
            }
        }
        throw new RXException(new FileLockError(file.getAbsolutePath(), "Unable to read content"));
    }

    /**
     * @return the content if the lock file exists; otherwise, null.
     */
    @Nullable
    protected synchronized String readContentImpl() throws RXException {
        if (file.exists()) {
            try {
                // The file is opened read-only and closed in the finally block. Nothing is opened
                // when the file does not exist, and null is returned.
                randomAccessFile = fileFactory.openForRandomAccess(file, "r");
                String content = readContent(file, randomAccessFile);
                logger.trace("Read lock file content: {}", content);
                return content;
            } catch (FileNotFoundException e) {
                throw new RXException(new FileOpenError(file.getAbsolutePath(), e.getMessage()), e);
            } finally {
                Closer.close(randomAccessFile);
            }
        }

        return null;
    }
}
