/*
 * Runs a background thread that exchanges JAXB-marshalled objects with a peer over a pair of byte
 * streams. On each pass the thread writes every object queued by send, then reads any available
 * bytes, finds at most one complete message using the supplied tag definitions, unmarshals it and
 * appends it to the receive queue that receive waits on. Bytes outside recognized messages go to
 * the ILogger. Both queues are shared between callers and the pump thread under their own
 * monitors, and the thread's first exception is kept and rethrown by isStopped.
 */
package com.meldavex.rx.xmanager.model.messages;

import com.meldavex.rx.util.Condition;
import com.meldavex.rx.util.PipeMessageDefinitions;
import com.meldavex.rx.util.Time;
import com.meldavex.rx.xmanager.model.rweb.RWebRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.jetbrains.annotations.Nullable;

public class ModelMessagePump implements IModelMessagePump {

    /**
     * Gets raw bytes that belong to no recognized message, plus the text of each message written
     * or parsed.
     */
    public interface ILogger {
        void unidentifiedInput(byte[] buffer, int offset, int length);
        void messageSent(String message);
        void messageReceived(String message);
    }

    public static final String XML_PREFIX = "<?xml ";
    public static final String THREAD_NAME = "ModelMessagePump";

    private static final long THREAD_JOIN_TIMEOUT = 5000;
    private static final String JAXB_PACKAGE = RWebRequest.class.getPackage().getName();

    private final InputStream input;
    private final OutputStream output;
    private final ILogger logger;
    private final PipeMessageDefinitions appMessageDefinitions;
    private final Thread pumpThread;
    private final List<Object> sendMessages;
    /**
     * Parsed incoming objects in arrival order; its monitor guards the list and is also the one
     * receive waits on.
     */
    private final List<Object> receiveMessages;
    private volatile boolean stopListener;
    /**
     * First exception from the pump thread or from stop's join; setException drops any later ones.
     */
    @Nullable private volatile Throwable threadException;

    public ModelMessagePump(
            InputStream input,
            OutputStream output,
            ILogger logger,
            PipeMessageDefinitions appMessageDefinitions) {
        this.input = input;
        this.output = output;
        this.logger = logger;
        this.appMessageDefinitions = appMessageDefinitions;
        pumpThread = new PumpThread();
        sendMessages = new ArrayList<Object>();
        receiveMessages = new ArrayList<Object>();
        stopListener = false;
        threadException = null;
    }

    @Override
    public void start() {
        // The same Thread object is reused, so calling start again, even after stop, throws
        // IllegalThreadStateException.
        stopListener = false;
        pumpThread.start();
    }

    @Override
    public void stop() {
        stopListener = true;
        try {
            // The loop exits after its current pass, which can include 100 ms of sleep; if the
            // thread outlives the timeout this returns anyway and isStopped reports false.
            pumpThread.join(THREAD_JOIN_TIMEOUT);
        } catch (InterruptedException e) {
            setException(e);
        }
    }

    @Override
    public boolean isStopped() throws Throwable {
        // A recorded failure wins over the alive check, even once the thread has ended.
        if (threadException != null) {
            throw threadException;
        }

        return !pumpThread.isAlive();
    }

    @Override
    public void send(Object jaxbModel) {
        synchronized (sendMessages) {
            sendMessages.add(jaxbModel);
        }
    }

    @Override
    public boolean isMessage() {
        synchronized(receiveMessages) {
            return !receiveMessages.isEmpty();
        }
    }

    @Override
    @Nullable
    public Object receive(long timeout, TimeUnit units) {
        try {
            // receiveMessages is the monitor waited on, matched by the pump thread's notifyAll
            // after each add; timing out yields null.
            Time.awaitUninterruptibly(
                    new Condition() {
                        @Override 
                        public boolean isSatisfied() {
                            synchronized (receiveMessages) {
                                return !receiveMessages.isEmpty();
                            }
                        }},
                    timeout,
                    units,
                    receiveMessages);
            
            synchronized (receiveMessages) {
                return receiveMessages.remove(0);
            }
        } catch (TimeoutException e) {
            return null;
        }
    }

    private void setException(Throwable t) {
        if (threadException == null) {
            threadException = t;
        }
    }        

    private class PumpThread extends Thread {
        /**
         * Holds bytes read from the peer until a whole message is present; it stays in write mode
         * between calls and is replaced when grown.
         */
        private ByteBuffer buffer;

        private PumpThread() {
            super();

            buffer = ByteBuffer.allocate(1024);
            setName(THREAD_NAME);
        }

        public void run() {
            try {
                while (!stopListener) {
                    sendToPeer();

                    if (!receiveFromPeer()) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ignore) {}
                    }
                }

                // Final pass after stop: write anything queued since the last loop, then parse one
                // more message if one is already complete.
                sendToPeer();
                output.flush();
                receiveFromPeer();
            } catch (IOException | JAXBException e) {
                setException(e);
            }


            // Finished with the pump, send any data still in the buffer to the unidentified methods
            if (buffer.position() > 0) {
                buffer.flip();
                unidentifiedResponse(buffer.array(), 0, buffer.limit());
            }
        }

        private boolean receiveFromPeer() throws IOException, JAXBException {
            boolean result = false;

            // available avoids a blocking read, so the loop keeps checking stopListener and
            // servicing sends while the peer is silent.
            int avail = input.available();
            if (avail > 0) {
                byte[] bytes = new byte[avail];
                int readResult = input.read(bytes, 0, avail);

                if (readResult != avail) {
                    throw new IOException(String.format("Failed to read the available %d bytes from the input pipe, readResult = %d", avail, readResult));
                }

                // Ensure we have the capacity to process these bytes
                while (buffer.remaining() < avail) {
                    // Create a larger buffer and fill it with the current data from buffer
                    ByteBuffer old = buffer;
                    // Doubles until the new bytes fit; for example, holding 1000 bytes in 1024 (24
                    // remaining) with 3000 new bytes grows to 2048 (1048 remaining), then 4096
                    // (3096 remaining). flip sets limit to the held count so only held bytes are
                    // copied.
                    buffer = ByteBuffer.allocate(2 * old.capacity());
                    old.flip();
                    buffer.put(old.array(), 0, old.limit());
                }

                buffer.put(bytes);
            }

            // Read mode over all held bytes; the search runs even with no new input, so messages
            // left from earlier reads are still processed.
            buffer.flip();
            PipeMessageDefinitions.FoundStartTag findResult = appMessageDefinitions.findStartTag(buffer);
            if (findResult != null) {
                // Bytes before the tag are consumed this pass; the message itself is parsed on a
                // later pass once the tag sits at offset 0.
                if (findResult.offset > 0) {
                    // Process any unidentified data until we find the start tag
                    unidentifiedResponse(buffer.array(), 0, findResult.offset);
                    buffer.position(findResult.offset);
                } else {
                    int endOffset = appMessageDefinitions.findEndTag(buffer, findResult);
                    // An end offset of 0 counts as incomplete: nothing is consumed and the bytes
                    // wait for more input.
                    if (endOffset != 0) {
                        logger.messageReceived(
                                new String(buffer.array(), 0, endOffset, appMessageDefinitions.getPipeCharset()));

                        // Process the received message
                        ClassLoader classLoader = ModelMessagePump.class.getClassLoader();
                        JAXBContext context = JAXBContext.newInstance(JAXB_PACKAGE, classLoader);
                        Unmarshaller unmarshaller = context.createUnmarshaller();
                        Object message = unmarshaller.unmarshal(new ByteArrayInputStream(buffer.array(), 0, endOffset));
                        synchronized (receiveMessages) {
                            receiveMessages.add(message);
                            receiveMessages.notifyAll();
                        }

                        buffer.position(endOffset);

                        result = true;
                    }
                }
            } else {
                // Leave the bytes starting with the longest start tag - 1 in case the start tag
                // is completed after the next receive
                int forwardCount = buffer.limit() - Math.max(0, appMessageDefinitions.getLongestStartTag() - 1);
                if (forwardCount > 0) {
                    unidentifiedResponse(buffer.array(), 0, forwardCount);
                    buffer.position(forwardCount);
                }
            }

            buffer.compact();

            return result;
        }

        private void unidentifiedResponse(byte[] data, int startIndex, int length) {
            logger.unidentifiedInput(data, startIndex, length);
        }

        private void sendToPeer() throws IOException, JAXBException {
            synchronized (sendMessages) {
                if (!sendMessages.isEmpty()) {
                    // Queued messages are written back to back, each from a fresh JAXB context,
                    // with one newline after the batch.
                    for (Object message : sendMessages) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream(1024);
                        ClassLoader classLoader = ModelMessagePump.class.getClassLoader();
                        JAXBContext context = JAXBContext.newInstance(JAXB_PACKAGE, classLoader);
                        Marshaller marshaller = context.createMarshaller();
                        marshaller.marshal(message, stream);
                        logger.messageSent(stream.toString(appMessageDefinitions.getPipeCharset().name()));
                        stream.writeTo(output);
                    }

                    output.write('\n');
                    output.flush();

                    // Reached only when every write succeeded; if marshalling or writing throws,
                    // the messages stay queued and the exception ends the pump thread.
                    sendMessages.clear();
                }
            }
        }
    }
}
