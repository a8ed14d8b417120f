/*
 * Writes a binary trace file of request and response envelopes. The static factory opens the file,
 * builds a TraceWriter over one shared little-endian output buffer, writes the header and passes
 * it to the file channel. After that, each write hands an envelope to the TraceWriter, but the
 * buffer goes to the channel only at the flush points: pseudo envelopes, reset and close. The
 * stream, channel, buffer and writer are created once and used until close.
 */
package com.meldavex.rx.xserver.trace;

import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.session.nio.XOutputBuffer;
import com.meldavex.rx.util.Closer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xserver.dix.IAtomTable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * {@code TraceFileWriter} writes request/response envelopes into a binary trace file.
 **/
public class TraceFileWriter {
    public static final Logger logger = LogManager.getLogger();
    @NotNull
    private static final String UNEXPECTED_EXCEPTION = "Unexpected exception on trace file close";

    /**
     * Returns only after the header has been passed to the channel. The clients, timing supplier,
     * environment values and RXA flag go to the TraceWriter, and the atom table and settings texts
     * go to the header.
     */
    @NotNull
    public static TraceFileWriter create(final File file,
                                         @NotNull IAtomTable atomFactory,
                                         List<TraceClientState> clients,
                                         String settingsXML,
                                         String defaultSettings,
                                         @NotNull String monitorsDescription,
                                         @NotNull TraceWriterTimingSupplier timingSupplier,
                                         @NotNull List<TraceEnvironmentValue> environmentValues,
                                         boolean isRXA) throws IOException {
        FileOutputStream stream = null;
        FileChannel channel = null;
        OutputBuffer<XByteBuffer> outputBuffer = null;
        try {
            stream = new FileOutputStream(file);
            channel = stream.getChannel();
            outputBuffer = new XOutputBuffer();
            // Set before the TraceWriter is built, so its encoding starts out little-endian.
            outputBuffer.order(ByteOrder.LITTLE_ENDIAN);
            TraceWriter writer = new TraceWriter(outputBuffer, clients,
                                                 timingSupplier, environmentValues,
                                                 isRXA);
            writer.writeFileHeader(atomFactory, settingsXML, defaultSettings, monitorsDescription);
            outputBuffer.get(channel);
            return new TraceFileWriter(stream, channel, outputBuffer, writer);
        } catch (IOException e) {
            if (outputBuffer != null) {
                outputBuffer.clear();
            }
            Closer.close(channel);
            Closer.close(stream);
            throw e;
        }
    }

    @NotNull
    private final FileOutputStream stream;
    @NotNull
    private final FileChannel channel;
    @NotNull
    private final OutputBuffer<XByteBuffer> outputBuffer;
    @NotNull
    private final TraceWriter writer;

    private TraceFileWriter(@NotNull FileOutputStream stream, @NotNull FileChannel channel, @NotNull OutputBuffer<XByteBuffer> outputBuffer, @NotNull TraceWriter writer) {
        this.stream = stream;
        this.channel = channel;
        this.outputBuffer = outputBuffer;
        this.writer = writer;
    }

    /**
     * Writes one request into file.
     *
     * @param envelope request envelope to write.
     */
    public void write(@NotNull XRequestEnvelope envelope) throws IOException {
        writer.writeRequest(envelope);
        // Ordinary envelopes stay in the buffer; a pseudo envelope forces a flush, so everything
        // buffered so far, including this envelope, is passed to the channel.
        if (envelope.isPseudo()) {
            flush();
        }
    }

    /**
     * Writes one response into file.
     *
     * @param envelope response envelope to write.
     */
    public void write(@NotNull XResponseEnvelope envelope) throws IOException {
        writer.writeResponse(envelope);
        if (envelope.isPseudo()) {
            flush();
        }
    }

    /**
     * Flushes right after resetting the TraceWriter, so no buffered output is held across the
     * reset.
     */
    public void reset() throws IOException {
        writer.reset();
        flush();
    }

    /**
     * Each step has its own try, so a failure is logged and the later steps still run, and close
     * never throws IOException. The flush comes first so buffered data is passed on while the
     * channel is still open.
     */
    public void close(){
        try {
            flush();
        } catch (IOException ignore) {
            logger.error(UNEXPECTED_EXCEPTION, ignore);
        }
        try {
            stream.close();
        } catch (IOException ignore) {
            logger.error(UNEXPECTED_EXCEPTION, ignore);
        }
        try {
            channel.close();
        } catch (IOException ignore) {
            logger.error(UNEXPECTED_EXCEPTION, ignore);
        }
        outputBuffer.clear();
    }

    /**
     * After the header, this is the only path from the buffer to the channel; create makes the
     * same call after writing the header.
     */
    private void flush() throws IOException{
        outputBuffer.get(channel);
    }
}
