/*
 * Stores data files in one directory, each named by the hex form of its SHA-1 hash. get reads a
 * file into memory under a size cap and returns it only if rehashing the content reproduces the
 * requested hash. It returns null on a miss or a read failure, and it deletes any file whose
 * content does not match. put writes the bytes of a ByteArrayData once and skips any hash already
 * on disk.
 */
package com.meldavex.rx.service.node.data;

import com.meldavex.rx.util.Closer;
import com.meldavex.security.SecurityFactory;
import com.meldavex.security.util.Hex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Cache of data files stored on the file system.
 */
class FileSystemDataCache implements DataCache {
    private static final Logger logger = LogManager.getLogger();

    // 32 megabytes
    private static final int MAX_DATA_FILE_SIZE = 32 * 1000 * 1000;

    // Directory where the file should be copied
    private final File directory;

    /**
     * Constructor
     * @param directory the data cache directory
     */
    FileSystemDataCache(File directory) {
        this.directory = directory;
    }

    @Override
    public boolean contains(byte[] hash) {
        File file = getFileForHash(hash);
        // Only the file's presence is checked, not its content, so this can return true while get
        // returns null for a corrupt file.
        return file.exists();
    }

    @Override
    public Data get(byte[] hash) {
        // Check if the file is already in the cache
        Data data = null;

        InputStream input = null;
        File file = getFileForHash(hash);
        ByteArrayOutputStream output = new ByteArrayOutputStream((int) file.length());
        try {

            // Read data to validate the file
            input = new FileInputStream(file);
            byte[] buffer = new byte[16384];
            MessageDigest sha1 = SecurityFactory.getInstance().getMessageDigest("SHA1");
            for (int bytesRead = input.read(buffer); bytesRead > 0; bytesRead = input.read(buffer)) {

                // Verify that the file size is reasonable
                if (output.size() > MAX_DATA_FILE_SIZE) {
                    // The size is checked before the current chunk is added, so a file up to 16384
                    // bytes past 32,000,000 can still load. The exception is caught below, and get
                    // then returns null.
                    throw new IOException("Data file too large: " + file.getAbsolutePath());
                }

                sha1.update(buffer, 0, bytesRead);
                output.write(buffer, 0, bytesRead);
            }
            input.close();

            // Validate the data file
            byte[] sha1Hash = sha1.digest();
            if (Arrays.equals(hash, sha1Hash)) {
                // File validated
                data = new ByteArrayData(output.toByteArray(), hash);
                logger.debug("Loaded data file: {}", file);
            } else {
                // If the file did not validate, the file should be deleted
                logger.warn("Data file name does not match the data file content: " + file.getAbsolutePath());
                // Removing the mismatching file makes later contains calls report a miss. A failed
                // delete is only logged.
                if (!file.delete()) {
                    logger.debug("Unable to delete invalid data file: {}", file.getAbsolutePath());
                }
            }

        } catch (FileNotFoundException exception) {
            // Not in the cache
            logger.debug("Data file not found in the cache: {}", file.getName());
        } catch (IOException error) {
            // Log the error
            logger.warn("Error reading data file: " + file.getAbsolutePath(), error);
        } catch (NoSuchAlgorithmException error) {
            logger.error("Unable to get SHA1 algorithm", error);
        } finally {
            Closer.close(input);
        }

        // Every failure path leaves data null, so DataManager treats errors the same as a cache
        // miss and fetches again.
        return data;
    }

    @Override
    public void put(Data data) {
        ByteArrayData byteArrayData = getByteArrayData(data);

        // Copy data to the file system
        File file = getFileForHash(byteArrayData.getHash());
        // An existing file is left as it is, even one that get would reject. Write errors are
        // logged, not thrown, so DataManager still returns the data it fetched.
        if (!file.exists()) {
            FileOutputStream output = null;
            try {
                output = new FileOutputStream(file);
                output.write(byteArrayData.getBits());
                output.close();

                logger.debug("Created data file: {}", file);
            } catch (IOException ioe) {
                logger.warn("Failed to create data file: " + file, ioe);
            } finally {
                Closer.close(output);
            }
        }
    }

    private @NotNull
    File getFileForHash(byte[] hash) {
        return new File(directory, Hex.toHex(hash));
    }

    private ByteArrayData getByteArrayData(Data file) {
        // Only ByteArrayData is accepted. Any other Data makes put throw, and that exception
        // propagates out of DataManager.get after a successful fetch.
        if (file instanceof ByteArrayData) {
            return (ByteArrayData) file;
        } else {
            throw new IllegalArgumentException("Conversion from Data to ByteArrayData not implemented");
        }
    }
}
