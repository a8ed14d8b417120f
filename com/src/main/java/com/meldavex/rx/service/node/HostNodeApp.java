/*
 * Starts a host node service process from exactly five command line arguments: listening address,
 * root identity file, node identity file, PAM service name and FIPS flag. start checks the
 * argument count and initializes the security module before anything else is parsed. It then
 * parses the address, loads both identity files through the sensitive file factory, and hands
 * everything to NodeFactory. Each failure becomes a FatalApplicationException with its own status
 * code.
 */
package com.meldavex.rx.service.node;

import com.meldavex.rx.jni.rxnative.FileFactory;
import com.meldavex.rx.jni.rxnative.SensitiveFileFactoryForService;
import com.meldavex.rx.launcher.DomainVersionListener;
import com.meldavex.rx.launcher.FatalApplicationException;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.security.LibraryFipsMode;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.service.ServiceApp;
import com.meldavex.rx.service.node.address.HostNodeListeningAddress;
import com.meldavex.rx.service.node.authentication.NodeAuthenticationManager;
import com.meldavex.rx.service.security.NodeIdentity;
import com.meldavex.rx.service.security.NodeIdentityFactory;
import com.meldavex.rx.service.security.RootIdentity;
import com.meldavex.rx.service.security.RootIdentityFactory;
import com.meldavex.rx.service.state.ObservableStateful;
import com.meldavex.rx.util.threadpool.ThreadPoolExecutorUtil;

import java.io.File;

import org.apache.logging.log4j.LogManager;

/**
 * Service application that starts a host node from its command line arguments.
 */
public class HostNodeApp extends ServiceApp {

    /**
     * Positions in args; validateArgs ensures indexes 0 through 4 exist before any of these are
     * read.
     */
    private static final int NODE_LISTENING_ADDRESS_ARG = 0;
    private static final int ROOT_IDENTITY_FILE_ARG = 1;
    private static final int NODE_IDENTITY_FILE_ARG = 2;
    private static final int PAM_SERVICE_NAME_ARG = 3;
    private static final int FIPS_MODE_ARG = 4;

    /**
     * Status codes for FatalApplicationException; the security init and argument count failures
     * use the literal values 1 and 2 instead.
     */
    private static final int INVALID_NODE_LISTENING_ADDRESS = 3;
    private static final int INVALID_ROOT_IDENTITY_FILE = 4;
    private static final int INVALID_NODE_IDENTITY_FILE = 5;
    private static final int NODE_STARTUP_FAILED = 7;


    public static HostNodeApp getInstance() {
        return new HostNodeApp();
    }

    private HostNodeApp() {
        super(LogManager.getLogger());
    }


    @Override
    protected ObservableStateful start(String[] args, DomainVersionListener domainVersionListener) throws FatalApplicationException {
        // The count is checked first so that the fixed-index reads below cannot go out of bounds.
        validateArgs(args);

        boolean fips = parseFipsMode(args);

        // Security is initialized before any address parsing or key loading, so the FIPS setting
        // in RXSecurity is already in place when later code consults it, such as the forwarder
        // cipher suite selection.
        initSecurityModule(fips);

        HostNodeListeningAddress nodeAddress = parseNodeListeningAddress(args);
        RootIdentity rootIdentity = loadRootIdentity(args);
        NodeIdentity nodeIdentity = loadNodeIdentity(args);
        String pamServiceName = parsePamServiceName(args);

        return startHostNode(nodeAddress, rootIdentity, nodeIdentity, pamServiceName);
    }

    private void initSecurityModule(boolean fips) throws FatalApplicationException {
        try {
            // true selects FIPS_Required; false selects FIPS_Not_Requested.
            RXSecurity.init(fips ? LibraryFipsMode.FIPS_Required : LibraryFipsMode.FIPS_Not_Requested);
        } catch (RXException e) {
            throw new FatalApplicationException(1, "Security module failed to initialize", e);
        }
    }

    private void validateArgs(String[] args) throws FatalApplicationException {
        if (args.length != 5) {
            throw new FatalApplicationException(2, "Incorrect number of arguments: " + args.length);
        }
    }

    private HostNodeListeningAddress parseNodeListeningAddress(String[] args) throws FatalApplicationException {
        try {
            return HostNodeListeningAddress.getInstance(args[NODE_LISTENING_ADDRESS_ARG]);
        } catch (RXException e) {
            throw new FatalApplicationException(INVALID_NODE_LISTENING_ADDRESS, "Host node failed to start due to a malformed node address: " + args[NODE_LISTENING_ADDRESS_ARG], e);
        }
    }

    private RootIdentity loadRootIdentity(String[] args) throws FatalApplicationException {
        try {
            File file = new File(args[ROOT_IDENTITY_FILE_ARG]);
            // Identity files are read through the sensitive file factory for service processes,
            // not through plain file access.
            FileFactory fileFactory = SensitiveFileFactoryForService.getInstance();
            RootIdentityFactory rootIdentityFactory = RootIdentityFactory.getInstance(fileFactory);
            return rootIdentityFactory.create(file);
        } catch (RXException e) {
            throw new FatalApplicationException(INVALID_ROOT_IDENTITY_FILE, "Host node failed to start due to an invalid key file: " + args[ROOT_IDENTITY_FILE_ARG], e);
        }
    }

    private NodeIdentity loadNodeIdentity(String[] args) throws FatalApplicationException {
        try {
            File file = new File(args[NODE_IDENTITY_FILE_ARG]);
            FileFactory fileFactory = SensitiveFileFactoryForService.getInstance();
            NodeIdentityFactory nodeIdentityFactory = NodeIdentityFactory.getInstance(fileFactory);
            return nodeIdentityFactory.create(file);
        } catch (RXException e) {
            throw new FatalApplicationException(INVALID_NODE_IDENTITY_FILE, "Host node failed to start due to an invalid key file: " + args[NODE_IDENTITY_FILE_ARG], e);
        }
    }

    private String parsePamServiceName(String[] args) throws FatalApplicationException {
        // The literal "<null>" stands for no PAM service and becomes a null name; any other value
        // is used as given.
        if (args[PAM_SERVICE_NAME_ARG].equals("<null>")) {
            return null;
        } else {
            return args[PAM_SERVICE_NAME_ARG];
        }
    }

    private boolean parseFipsMode(String[] args) {
        // Boolean.valueOf gives true only for "true" in any letter case, so any other text,
        // including a misspelling, means FIPS is not requested.
        return Boolean.valueOf(args[FIPS_MODE_ARG]);
    }

    private HostNodeFactory startHostNode(HostNodeListeningAddress nodeAddress, RootIdentity rootIdentity, NodeIdentity nodeIdentity, String pamServiceName) throws FatalApplicationException {
        try {
            // The thread pool dump file for this process is set from "host" and the listening port
            // before the node starts.
            ThreadPoolExecutorUtil.setDumpFileForServiceProcess("host", nodeAddress.getPort());

            NodeAuthenticationManager authenticationManager = NodeAuthenticationManager.create(pamServiceName);
            // The authentication manager receives the PAM name, which may be null; any RXException
            // during startup becomes NODE_STARTUP_FAILED with the address in the message.
            return NodeFactory.startHostNode(nodeAddress, rootIdentity, nodeIdentity, authenticationManager);
        } catch (RXException e) {
            throw new FatalApplicationException(NODE_STARTUP_FAILED, "Host node " + nodeAddress + " failed to start", e);
        }
    }
}
