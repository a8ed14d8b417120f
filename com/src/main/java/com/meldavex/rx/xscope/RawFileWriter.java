package com.meldavex.rx.xscope;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.dix.Atom;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Write raw data to a file - for debugging only.
 */
public class RawFileWriter {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Written as the first int of every file, ahead of the creation time pair; a reader has only
     * this value to tell which block layout follows.
     */
    public static final int FILE_VERSION = 3;

    /**
     * Blocks are tagged with ordinal(), not the name, so reordering or inserting constants changes
     * the numbers already stored in existing files; new constants belong at the end.
     */
    public enum BlockType {
        AtomDefinition,
        EndOfAtomDefinitions,
        NewClient,
        ClientData,
        ServerData,
        ClientGone,
        FlushOutput
    }

    private DataOutputStream outputStream = null;

    /**
     * Constructor - open the file.
     *
     * @param rawFile
     *            the raw file to write to.
     */
    public RawFileWriter(File rawFile) {
        try {
            // The file header is 20 bytes: int version, long wall-clock millis, long nanoTime.
            // Block headers stamp System.nanoTime() too, and nanoTime has no fixed origin, so only
            // differences from this starting value are meaningful.
            outputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(rawFile)));

            // Write the file version
            outputStream.writeInt(FILE_VERSION);

            // Write the time the file was created in milliseconds since the epoch.
            outputStream.writeLong(System.currentTimeMillis());

            // Write the current system time in nanoseconds.
            outputStream.writeLong(System.nanoTime());
        } catch (FileNotFoundException e) {
            logger.warn("Exception occurred trying to create the raw file", e);
        } catch (IOException e) {
            logger.warn("Exception occurred trying to write to the raw file", e);
        }
    }

    /**
     * Register a new client.
     *
     * @param connectionIndex
     *            the connection index for the client.
     */
    public synchronized void registerNewClient(int connectionIndex) {
        writeHeader(BlockType.NewClient, 0, connectionIndex);
    }

    /**
     * Dump the raw data read from one of the file descriptors.
     *
     * @param connectionIndex
     *            the connection index.
     * @param clientData
     *            true if the data came from the client, false if it came from the server.
     * @param writeLength
     *            how many bytes to write.
     * @param data
     *            the bytes that were read.
     */
    public synchronized void dumpRawData(int connectionIndex, boolean clientData, int writeLength, byte[] data) {
        // Write the data header
        writeHeader(clientData ? BlockType.ClientData : BlockType.ServerData, writeLength, connectionIndex);

        // Write the data, padding the buffer as necessary.
        try {
            // The length field holds writeLength only. The zero padding after the data is not
            // counted, so a reader must work out the same pad from the length to find the next
            // block.
            outputStream.write(data, 0, writeLength);
            int pad = XByteBuffer.pad(writeLength);
            while (pad-- > 0) {
                outputStream.writeByte(0);
            }
        } catch (IOException e) {
            logger.warn("Exception while writing to raw file", e);
        }

        // Write a flush output block, only after client data.
        if (clientData) {
            // Only client-to-server data is followed by a FlushOutput marker; server replies are
            // not. The header, data and marker stay together because this method holds the writer
            // lock throughout.
            writeHeader(BlockType.FlushOutput, 0, connectionIndex);
        }
    }

    /**
     * Unregister a client.
     *
     * @param connectionIndex
     *            the client connection index.
     */
    public synchronized void unregisterClient(int connectionIndex) {
        writeHeader(BlockType.ClientGone, 0, connectionIndex);
    }

    /**
     * Write out the vendor and release.
     *
     * @param vendor
     *            the vendor string.
     * @param release
     *            the release number.
     */
    public synchronized void writeVendorAndRelease(String vendor, int release) {
        // This record has no tag; it is recognised only by its position right after the file
        // header.
        try {
            // Write the vendor string as a byte array
            outputStream.writeInt(vendor.length());
            // writeBytes emits one byte per char (the low eight bits), so the count written from
            // length() matches the bytes that follow.
            outputStream.writeBytes(vendor);

            // Pad the string
            int pad = XByteBuffer.pad(vendor.length());
            while (pad-- > 0) {
                outputStream.writeByte(0);
            }

            // Write the release number
            outputStream.writeInt(release);
        } catch (IOException e) {
            throw new RuntimeException("Exception while writing to raw file", e);
        }
    }

    /**
     * Write an atom definition.
     *
     * @param atom
     *            the Atom to write.
     */
    public synchronized void writeAtomDefinition(Atom atom) {
        try {
            // Atom records carry no timestamp or connection index: int tag, int key, int length,
            // the name bytes, then padding.
            outputStream.writeInt(BlockType.AtomDefinition.ordinal());
            outputStream.writeInt(atom.getKey());
            outputStream.writeInt(atom.getValue().length());
            outputStream.write(atom.getValue().getBytes());
            int pad = XByteBuffer.pad(atom.getValue().length());
            while (pad-- > 0) {
                outputStream.writeByte(0);
            }
        } catch (IOException e) {
            throw new RuntimeException("Exception while writing to raw file", e);
        }
    }

    /**
     * Write the end of the atom definitions.
     */
    public synchronized void writeEndOfAtomDefinitions() {
        try {
            // A bare tag with nothing after it; it ends the run of atom records.
            outputStream.writeInt(BlockType.EndOfAtomDefinitions.ordinal());
        } catch (IOException e) {
            throw new RuntimeException("Exception while writing to raw file", e);
        }
    }

    /**
     * Write the header for a data block.
     *
     * @param type
     *            the type of the block.
     * @param length
     *            the length of the data that is following.
     * @param connectionIndex
     *            the connection index.
     */
    private synchronized void writeHeader(BlockType type, int length, int connectionIndex) {
        try {
            // Every header is 20 bytes: int tag, int length, long nanoTime, int connection index.
            // Being synchronized keeps a header from interleaving with writes from other
            // connection threads.
            outputStream.writeInt(type.ordinal());
            outputStream.writeInt(length);
            outputStream.writeLong(System.nanoTime());
            outputStream.writeInt(connectionIndex);
        } catch (IOException e) {
            throw new RuntimeException("Exception while writing to raw file", e);
        }
    }

    /**
     * Flush the buffered data. This is typically done every one second to bound the loss
     * of data.
     */
    public synchronized void flush() {
        try {
            outputStream.flush();
        } catch (IOException e) {
            logger.warn("Exception while flushing raw file", e);
        }
    }

    /**
     * Close the file.
     */
    public synchronized void close() {
        try {
            outputStream.close();
        } catch (IOException e) {
            logger.warn("Exception occurred closing the raw file", e);
        }
    }

}
