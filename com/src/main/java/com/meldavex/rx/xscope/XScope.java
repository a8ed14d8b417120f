package com.meldavex.rx.xscope;

import com.meldavex.rx.nio.NioCloser;
import com.meldavex.rx.nio.channel.NioServerChannel;
import com.meldavex.rx.nio.channel.ServerSocketConfigurator;
import com.meldavex.rx.nio.channel.tcp.TcpServerChannelFactory;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.session.nio.XClientSocketConfiguratorFactory;
import com.meldavex.rx.xserver.dix.Atom;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.channels.ServerSocketChannel;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class that starts the listening socket, launches the XScopeServer and can be stopped
 */
public class XScope {
    private static final Logger logger = LogManager.getLogger();

    // Input and output ports as well as the host used for output.
    private final int inputPort;

    private final int outputPort;

    private final String host;

    // The raw file we use for tracing/debugging.
    private final File rawFile;

    // Grab atoms from the X server
    private final PredefinedAtomGrabber atomGrabber;

    // Raw file writer
    private RawFileWriter rawFileWriter;

    // Client server.
    private XClientConnectionHandler clientServer;

    // Scheduler used to flush the raw file.
    private ScheduledExecutorService scheduler;

    /// Some interesting metrics to keep track of
    // How many clients are currently connected
    private int nClientsConnected;

    // How many clients were connected over the lifetime of this program.
    private int totalClientsConnected;

    // How many bytes of data were processed.
    private int bytesProcessed;

    // Details from connecting to the X Server
    private String vendor;

    private int release;

    /**
     * Main program - parse the command line and run.
     *
     * @param args
     *            the command line arguments.
     */
    public static void main(String[] args) {
        // Each option is its flag followed directly by the value, with no space: -o6010 sets the
        // output port to 6010, and -rfoo.raw sets the raw file. A bare -i or -o hands parseInt an
        // empty string and lands in the NumberFormatException branch.
        int inputPort = 6001;
        int outputPort = 6000;
        String host = "localhost";
        String rawFileName = "trace.raw";

        try {
            for (String arg : args) {
                if (arg.startsWith("-i")) {
                    inputPort = Integer.parseInt(arg.substring(2));
                } else if (arg.startsWith("-o")) {
                    outputPort = Integer.parseInt(arg.substring(2));
                } else if (arg.startsWith("-h")) {
                    host = arg.substring(2);
                } else if (arg.startsWith("-r")) {
                    rawFileName = arg.substring(2);
                } else {
                    // For display side effect only
                    throw new RuntimeException("unknown command line parameter: " + arg);
                }
            }
        } catch (NumberFormatException e) {
            // Parsing stops at the bad argument. Usage is printed and the program carries on with
            // the values parsed so far and the defaults for the rest.
            usage();
        } catch (RuntimeException e) {
            System.out.println(e.getMessage());
            usage();
        }

        File rawFile = new File(rawFileName);
        final XScope scope = new XScope(inputPort, outputPort, host, rawFile);

        // The hook runs shutdown when the JVM exits, including on Ctrl-C. shutdown checks each
        // part for null, so it copes with a start() that never completed.
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                scope.shutdown();
            }
        }));

        try {
            scope.start();
        } catch (RuntimeException e) {
            // A failed start is only logged; the shutdown hook still closes whatever start() had
            // created.
            logger.warn(e);
        }
    }

    /**
     * Output a usage statement.
     */
    private static void usage() {
        System.out.println("usage: xScope -i<input-port> -o<output-port> -h<host> -r<raw file name>");
    }

    /**
     * Constructor
     *
     * @param inputPort
     *            the port that we are to listen on for client connections.
     * @param outputPort
     *            the port on xserver to which requests from the client are forwarded.
     * @param host
     *            the host on which the server is listening.
     * @param rawFile
     *            the raw file where data is dumped for debugging purposes.
     */
    public XScope(int inputPort, int outputPort, String host, File rawFile) {
        this.inputPort = inputPort;
        this.outputPort = outputPort;
        this.host = host;
        this.rawFile = rawFile;
        atomGrabber = new PredefinedAtomGrabber(host, outputPort);
    }

    /**
     * Get the vendor string.
     *
     * @return the vendor string.
     */
    public synchronized String getVendor() {
        return vendor;
    }

    /**
     * Get the release number.
     *
     * @return the release number.
     */
    public synchronized int getRelease() {
        return release;
    }

    /**
     * Start the xScope server.
     */
    public synchronized void start() {
        NioExecutor nioExecutor = NioExecutor.start("XScopeExecutor");

        ServerSocketConfigurator socketConfigurator = XClientSocketConfiguratorFactory.getInstance().create();
        ServerSocketChannel serverSocketChannel = getServerSocketChannel(socketConfigurator);
        NioServerChannel proxyServerChannel = TcpServerChannelFactory.getInstance().create(nioExecutor, serverSocketChannel, socketConfigurator);

        scheduler = new ScheduledThreadPoolExecutor(1);
        // The writer and its file header must exist before grabPredefinedAtoms runs. All atom
        // records are written before the connection handler exists, so no client block can land
        // before EndOfAtomDefinitions.
        rawFileWriter = new RawFileWriter(rawFile);

        // Grab the list of predefined atoms and write them out to the raw file.
        grabPredefinedAtoms();

        // Start the client server and start to accept clients.
        clientServer =
                new XClientConnectionHandler(nioExecutor, proxyServerChannel, logger, null, outputPort, host, rawFileWriter, this);

        // Schedule a job to flush the raw file every second.
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // Takes the XScope lock, the same one shutdown holds while detaching
                // rawFileWriter. The first flush comes after 1 s, and each later one 1 s after the
                // previous one finishes.
                synchronized (XScope.this) {
                    rawFileWriter.flush();
                }
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Grab the predefined atoms, write them to the raw file and save the information needed for writing the trace file.
     */
    private synchronized void grabPredefinedAtoms() {
        atomGrabber.grabPredefinedAtoms();

        // Grab the vendor and release information
        vendor = atomGrabber.getVendorString();
        release = atomGrabber.getReleaseNumber();
        rawFileWriter.writeVendorAndRelease(vendor, release);

        // Atoms are looked up from 1 upward, and the first number with no atom ends the list. A
        // gap in the numbering would therefore drop every atom after it.
        int atomNumber = 1;

        // Write out the atom definitions.
        for (;;) {
            Atom atom = atomGrabber.getAtomFactory().getAtom(atomNumber);
            if (atom == null) {
                break;
            }

            rawFileWriter.writeAtomDefinition(atom);
            ++atomNumber;
        }

        // Written even when no atom was found, so the end marker is always present.
        rawFileWriter.writeEndOfAtomDefinitions();
    }

    ///////////////////////////// Metrics functions /////////////////////////////////

    /**
     * Get the number of currently connected clients.
     *
     * @return the number of current connected clients.
     */
    public synchronized int getNClientsConnected() {
        return nClientsConnected;
    }

    /**
     * Bump the number of connected clients.
     *
     * @param bias
     *            usually +1 for new client connections and -1 for clients disconnecting.
     */
    public synchronized void bumpNClientsConnected(int bias) {
        // bias is +1 on accept and -1 when a client's input shuts down.
        nClientsConnected += bias;
    }

    /**
     * Get the total number of clients that have connected over the lifetime of this program.
     *
     * @return the total number of client that have connected.
     */
    public synchronized int getTotalClientsConnected() {
        return totalClientsConnected;
    }

    /**
     * Increment the total number of clients that have connected.
     *
     * @param bias
     *            akin to increment but can be positive or negative
     */
    public synchronized void bumpTotalClientsConnected(int bias) {
        totalClientsConnected += bias;
    }

    /**
     * Gets the number of bytes processed by this program.
     *
     * @return the number of bytes processed by the program.
     */
    public synchronized int getBytesProcessed() {
        return bytesProcessed;
    }

    /**
     * Increment the total number of bytes processed by this program.
     *
     * @param increment
     *            the number of bytes that were processed.
     */
    public synchronized void bumpBytesProcessed(int increment) {
        bytesProcessed += increment;
    }

    /**
     * Shutdown the server.
     */
    public void shutdown() {
        XClientConnectionHandler tempClientServer;
        ScheduledExecutorService tempScheduler;
        RawFileWriter tempRawFileWriter;

        // Fields are moved to locals and nulled under the lock, so a second shutdown call finds
        // nothing to close. The closing itself runs outside the lock, because client handlers take
        // the same lock through the bump methods while they shut down.
        synchronized (this) {
            atomGrabber.closeDownClient();
            tempClientServer = clientServer;
            clientServer = null;
            tempScheduler = scheduler;
            scheduler = null;
            tempRawFileWriter = rawFileWriter;
            rawFileWriter = null;
        }

        // Close down the client server.
        if (tempClientServer != null) {
            // Clients are closed first, then the flush scheduler, and the raw file last, so the
            // file closes after the sources of its writes.
            tempClientServer.shutdown();
        }

        // Close down this scheduler.
        if (tempScheduler != null) {
            tempScheduler.shutdown();
        }

        // Close the raw file writer
        if (tempRawFileWriter != null) {
            tempRawFileWriter.close();
        }
    }

    /**
     * Get a ServerSocketChannel to be used for incoming client connections.
     *
     * @param socketConfigurator
     *            configurator
     *
     * @return a new ServerSocketChannel.
     */
    private ServerSocketChannel getServerSocketChannel(ServerSocketConfigurator socketConfigurator) {
        ServerSocketChannel serverSocketChannel = null;

        try {
            try {
                serverSocketChannel = ServerSocketChannel.open();
                serverSocketChannel.configureBlocking(false);
                socketConfigurator.configure(serverSocketChannel.socket());
            } catch (SocketException e) {
                throw new RuntimeException("Unable to configure socket.", e);
            } catch (IOException e) {
                throw new RuntimeException("Unable to open server socket.", e);
            }

            try {
                // A null address binds the wildcard address, so clients can connect on any local
                // interface.
                serverSocketChannel.socket().bind(new InetSocketAddress((InetAddress) null, inputPort));
            } catch (IOException e) {
                throw new RuntimeException("Input port " + inputPort + " is in use", e);
            }
        } catch (RuntimeException e) {
            // Any failure after open closes the channel before rethrowing, so a failed configure
            // or bind does not leave the socket open.
            NioCloser.close(serverSocketChannel);
            throw e;
        }

        return serverSocketChannel;
    }
}
