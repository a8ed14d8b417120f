/*
 * Turns four command line arguments into a running domain node. After the security module is
 * initialised and the argument count checked, it parses the listening address, loads the node
 * identity, parses the domain address and loads the root certificate, in that order, then hands
 * them to NodeFactory. Each step turns an RXException into a FatalApplicationException with its
 * own exit code and the offending argument, so the first bad argument ends the start.
 */
package com.meldavex.rx.service.node;

import com.meldavex.rx.jni.rxnative.FileFactory;
import com.meldavex.rx.jni.rxnative.SensitiveFileFactoryForService;
import com.meldavex.rx.launcher.DomainVersionListener;
import com.meldavex.rx.launcher.FatalApplicationException;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.service.ServiceApp;
import com.meldavex.rx.service.domain.address.DomainAddress;
import com.meldavex.rx.service.node.address.DomainNodeListeningAddress;
import com.meldavex.rx.service.security.NodeIdentity;
import com.meldavex.rx.service.security.NodeIdentityFactory;
import com.meldavex.rx.service.security.RootCertificate;
import com.meldavex.rx.service.security.RootCertificateFactory;
import com.meldavex.rx.service.state.ObservableStateful;
import com.meldavex.rx.util.threadpool.ThreadPoolExecutorUtil;

import java.io.File;

import org.apache.logging.log4j.LogManager;

/**
 * Main app interface to allow a <code>DomainNode</code> to be started from the app launcher.
 */
public class DomainNodeApp extends ServiceApp
{
	/**
	 * Positions in the args array.
	 */
	private static final int NODE_LISTENING_ADDRESS_ARG = 0;
	private static final int NODE_IDENTITY_FILE_ARG = 1;
	private static final int DOMAIN_ADDRESS_ARG = 2;
	private static final int ROOT_CERTIFICATE_FILE_ARG = 3;

    /**
     * Exit codes for the fatal exceptions; codes 1 and 2, for security and argument count
     * failures, are written inline below.
     */
    private static final int INVALID_NODE_LISTENING_ADDRESS = 3;
	private static final int INVALID_NODE_IDENTITY_FILE = 4;
	private static final int INVALID_DOMAIN_ADDRESS = 5;
	private static final int INVALID_ROOT_CERTIFICATE_FILE = 6;
	private static final int NODE_STARTUP_FAILED = 7;

	/**
	 * Gets a new a DomainNodeApp instance.
	 */
	public static DomainNodeApp getInstance()
	{
		// Returns a new instance on every call rather than a shared one.
		return new DomainNodeApp();
	}

	private DomainNodeApp()
	{
		super(LogManager.getLogger());
	}

	/**
	 * Starts the domain node service.
	 * 
	 * @param args the command line arguments
	 * @param domainVersionListener a listener to receive notification of the relationship of the domain version level
	 *                              to the node
	 * @return an <code>ObservableStateful</code> instance to allow monitoring of the node
	 * @throws FatalApplicationException if the node can not be started for some reason
	 */
	@Override
	protected ObservableStateful start(String[] args, DomainVersionListener domainVersionListener)
	    throws FatalApplicationException
	{
		// Runs before the arguments are checked, so a security failure gives exit code 1 even when
		// the arguments are also wrong.
		initSecurityModule();
		// Must come before any indexing into args; with three arguments, for example, it fails
		// with code 2 and the message "Incorrect number of arguments: 3".
		validateArgs(args);

		// Each later step runs only if the one before it succeeded.
		final DomainNodeListeningAddress nodeAddress = parseNodeListeningAddress(args);

		final NodeIdentity nodeIdentity = loadNodeIdentity(args);

		final DomainAddress domainAddress = parseDomainServiceAddress(args);

		final RootCertificate rootCertificate = loadRootCertificate(args);
		return startDomainNode(nodeAddress, nodeIdentity, domainAddress, rootCertificate, domainVersionListener);
	}

	private void initSecurityModule() throws FatalApplicationException
	{
		try
        {
        	RXSecurity.init();
        }
        catch (RXException e)
        {
        	throw new FatalApplicationException(1, "Security module failed to initialize", e);
        }
	}

	private void validateArgs(String[] args) throws FatalApplicationException
	{
		// Exactly four arguments are accepted; extra ones are rejected too, not ignored.
		if (args.length != 4)
        {
            throw new FatalApplicationException(2, "Incorrect number of arguments: "+args.length);
        }
	}

    private DomainNodeListeningAddress parseNodeListeningAddress(String[] args) throws FatalApplicationException
    {
        try
        {
            return DomainNodeListeningAddress.getInstance(args[NODE_LISTENING_ADDRESS_ARG]);
        }
        catch (RXException e)
        {
            throw new FatalApplicationException(INVALID_NODE_LISTENING_ADDRESS, "Domain node failed to " +
                    "start due to a malformed node address: "+args[NODE_LISTENING_ADDRESS_ARG], e);
        }
    }

    private NodeIdentity loadNodeIdentity(String[] args) throws FatalApplicationException
    {
        try
        {
	        final File file = new File(args[NODE_IDENTITY_FILE_ARG]);
	        // The identity file is read through the factory from SensitiveFileFactoryForService,
	        // which is handed to NodeIdentityFactory.
	        final FileFactory fileFactory = SensitiveFileFactoryForService.getInstance();
	        final NodeIdentityFactory nodeIdentityFactory = NodeIdentityFactory.getInstance(fileFactory);
			return nodeIdentityFactory.create(file);
		}
        catch (RXException e)
        {
            throw new FatalApplicationException(INVALID_NODE_IDENTITY_FILE, "Domain node failed to start due to " +
                    "an invalid key file: "+args[NODE_IDENTITY_FILE_ARG], e);
        }
    }

    private DomainAddress parseDomainServiceAddress(String[] args) throws FatalApplicationException
    {
        try
        {
            return DomainAddress.getInstance(args[DOMAIN_ADDRESS_ARG]);
        }
        catch (RXException e)
        {
            throw new FatalApplicationException(INVALID_DOMAIN_ADDRESS, "Domain node failed to " +
                    "start due to a malformed domain address: "+args[DOMAIN_ADDRESS_ARG], e);
        }
    }

    private RootCertificate loadRootCertificate(String[] args) throws FatalApplicationException
    {
    	try
    	{
    		final File file = new File(args[ROOT_CERTIFICATE_FILE_ARG]);
			// Only an RXException gets the certificate exit code; anything else passes through
			// unchanged.
			return RootCertificateFactory.getInstance().create(file);
		}
		catch (RXException e)
		{
	        throw new FatalApplicationException(INVALID_ROOT_CERTIFICATE_FILE, "Domain node failed to start due to " +
	                                            "an invalid root certificate file: "+args[ROOT_CERTIFICATE_FILE_ARG],
	                                            e);
		}
    }

    private Node startDomainNode(DomainNodeListeningAddress nodeAddress, NodeIdentity nodeIdentity,
	                             DomainAddress domainAddress, RootCertificate rootCertificate,
                                 DomainVersionListener domainVersionListener) throws FatalApplicationException
    {
    	try
        {
            // Sets the thread pool dump file for this service process from the label "node" and
            // the listening port before the node starts.
            ThreadPoolExecutorUtil.setDumpFileForServiceProcess("node", nodeAddress.getPort());
            // The returned Node is passed back from start as its ObservableStateful result.
            return NodeFactory.startDomainNode(nodeAddress, nodeIdentity, domainAddress, rootCertificate,
                                               domainVersionListener);
        }
        catch (RXException e)
        {
            // The message names the node by its listening address.
            throw new FatalApplicationException(NODE_STARTUP_FAILED, "Domain node "+nodeAddress+
                                                                     " failed to start", e);
        }
    }
}
