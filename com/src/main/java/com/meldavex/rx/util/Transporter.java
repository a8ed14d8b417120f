/*
 * Converts a Serializable object to gzip-compressed Java serialization bytes and back, and logs at
 * debug level how many bytes were produced or read and how long it took. The two methods are
 * inverses: rematerialize expects bytes in exactly the layout dematerialize writes, an object
 * stream inside a gzip stream.
 */
package com.meldavex.rx.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * This class provides serializing and deserializing of objects, gzipping the serialized form.
 */
public class Transporter {
    private static final Logger logger = LogManager.getLogger();

    /**
     * This class is a utility class that is not instantiable.
     */
    private Transporter() {
    }

    /**
     * Given a Serializable object, this method returns a byte array that contains the gzipped Serialized
     * form of the supplied object.
     *
     * @param aObject -
     *            a {@link Serializable} object
     * @return - A byte array containing the gzipped, serialized form of aObject
     * @throws IOException -
     *             will be thrown if an error is encountered during serialization/zipping
     */
    public static byte[] dematerialize(Serializable aObject) throws IOException {
        ObjectOutputStream oos = null;
        byte[] energyPattern = null;

        long start = Time.milliTime();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final GZIPOutputStream gzos = new GZIPOutputStream(baos);

            // Writes pass from the object stream to the buffer, then to gzip, then to the
            // in-memory array, so each layer must be emptied into the next before the bytes are
            // read.
            oos = new ObjectOutputStream(new BufferedOutputStream(gzos));
            oos.writeObject(aObject);
            // Flushing moves buffered serialized bytes into the gzip stream; without it, part of
            // the object could still sit in the buffer.
            oos.flush();
            // finish writes the remaining compressed data and the gzip trailer, so the array taken
            // next is a complete gzip stream even though the streams are not yet closed.
            gzos.finish();
            energyPattern = baos.toByteArray();
        } finally {
            if (null != oos) {
                // Closing the outermost stream also closes the buffer, gzip and array streams
                // beneath it.
                oos.close();
            }
        }
        long end = Time.milliTime();

        if (logger.isDebugEnabled()) {
            long diff = (end - start);

            logger.debug("Dematerialize into {} bytes took {} ms", energyPattern.length, diff);
        }

        return energyPattern;
    }

    /**
     * This method accepts a byte array which is declared to contain the Serializable form of some object, and returns the
     * reconstructed object. Note: the object is un-compressed before deserialization.
     *
     * @param aEnergyPattern -
     *            bytes containing the serialized and compressed form of an object
     * @return - The deserialized copy of aEnergyPattern
     * @throws IOException -
     *             will be thrown if an error occurs deserializing the returned object
     * @throws ClassNotFoundException -
     *             will be thrown if the class for the bytes that are being rematerialized are not available in the classpath
     */
    @Nullable
    public static Object rematerialize(byte[] aEnergyPattern) throws IOException, ClassNotFoundException {
        ObjectInputStream ois = null;
        Object o = null;

        long start = Time.milliTime();
        try {
            final ByteArrayInputStream byteStream = new ByteArrayInputStream(aEnergyPattern);
            // The gzip header is read here, so input that is not gzip data fails with an
            // IOException before any deserialization.
            final GZIPInputStream zipStream = new GZIPInputStream(byteStream);

            ois = new ObjectInputStream(new BufferedInputStream(zipStream));
            // Returns null only when the serialized object itself was null; the size logged below
            // is the compressed input length.
            o = ois.readObject();
        } finally {
            if (null != ois) {
                ois.close();
            }
        }

        if (logger.isDebugEnabled()) {
            long duration = Time.milliTime() - start;

            logger.debug("Rematerialize of {} bytes took {} ms", aEnergyPattern.length, duration);
        }
        return o;
    }
}
