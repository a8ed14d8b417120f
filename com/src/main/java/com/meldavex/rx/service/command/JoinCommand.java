/*
 * Joins this machine's service to a domain as a new node: executeImpl validates the parsed
 * arguments and local files, connects to the domain, registers a node and persists the result.
 * Each validation or I/O step that fails logs, reports an error message and returns its own
 * nonzero exit code, while success, a restart signal or a declined prompt return 0. join asks
 * addNodeToDomain to generate a key pair matching the domain root certificate and have the domain
 * sign its public key, then writes the node identity and root certificate files. The connection
 * opened in executeImpl is handed to disconnectFromDomain in its finally block.
 */
package com.meldavex.rx.service.command;

import com.meldavex.rx.identifiable.definition.DomainNodeElement;
import com.meldavex.rx.identifiable.definition.DomainNodesFile;
import com.meldavex.rx.identifiable.definition.RxDomainPrincipal;
import com.meldavex.rx.identifiable.xml.DomainNodesFileWriter;
import com.meldavex.rx.ipc.ProcessAddress;
import com.meldavex.rx.jni.rxnative.SensitiveFileFactoryForService;
import com.meldavex.rx.launcher.DomainVersionListener;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.commandline.CreateAnotherNodePrompt;
import com.meldavex.rx.messages.commandline.CreatedDomainNodeMsg;
import com.meldavex.rx.messages.commandline.NodePortAlreadyInUseError;
import com.meldavex.rx.messages.commandline.PerformingJoinMsg;
import com.meldavex.rx.messages.commandline.ReadAccessRequiredError;
import com.meldavex.rx.messages.commandline.ServiceReloadFailedError;
import com.meldavex.rx.messages.commandline.WriteAccessRequiredError;
import com.meldavex.rx.messages.general.DirectoryCreateError;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.messages.service.InvalidNodeListeningAddressError;
import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.nio.channel.exception.UnknownHostException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.InvalidArgumentsException;
import com.meldavex.rx.service.ServicePathManager;
import com.meldavex.rx.service.config.DomainNodesFileFactory;
import com.meldavex.rx.service.domain.address.DomainAddress;
import com.meldavex.rx.service.domain.authentication.DomainControllerForAdmin;
import com.meldavex.rx.service.nio.HostAndPort;
import com.meldavex.rx.service.node.address.DomainNodeListeningAddress;
import com.meldavex.rx.service.security.CertificateFileWriter;
import com.meldavex.rx.service.security.CertificateIdentityFileWriter;
import com.meldavex.rx.service.security.NodeIdentity;
import com.meldavex.rx.service.security.RootCertificate;
import com.meldavex.rx.service.security.ServerCertConstraintsFactory;
import com.meldavex.rx.service.security.TrustManagerFactory;
import com.meldavex.security.SecurityFactory;
import com.meldavex.security.util.KeyLength;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.security.auth.callback.CallbackHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Used to cause the current machine to join a domain.
 */
class JoinCommand extends ServiceCommand {
  public static final String COMMAND = "join";

  private static final Logger logger = LogManager.getLogger();

  /**
   * Parsed arguments; the user and password are read again from here when connecting to the
   * domain.
   */
  private final JoinArgs args;

  /**
   * Parses the raw arguments and delegates to the overload below, so argument errors surface
   * before any handler wrapping.
   */
  public static JoinCommand create(CallbackHandler callbackHandler, ServicePathManager servicePathManager, DomainVersionListener domainVersionListener, String[] args) throws InvalidArgumentsException {
    JoinArgs parsedArgs = JoinArgs.parse(args);
    return create(callbackHandler, servicePathManager, domainVersionListener, parsedArgs);
  }

  public static JoinCommand create(CallbackHandler callbackHandler, ServicePathManager servicePathManager, DomainVersionListener domainVersionListener, JoinArgs args) {
    // Handlers are layered: a ConfirmationCallbackHandler built with true is added only under -f,
    // and DomainCredentials, carrying the command-line user and password (either may be null), is
    // outermost.
    if (args.isForce()) {
      callbackHandler = new ConfirmationCallbackHandler(true, callbackHandler);
    }
    callbackHandler = new DomainCredentials(args.getUser(), args.getPassword(), callbackHandler);
    return new JoinCommand(callbackHandler, servicePathManager, domainVersionListener, args);
  }

  private JoinCommand(CallbackHandler callbackHandler, ServicePathManager servicePathManager, DomainVersionListener domainVersionListener, JoinArgs args) {
    super(callbackHandler, servicePathManager, domainVersionListener, true);
    this.args = args;
  }

  @Override
  protected int executeImpl() {
    // Stays null until connectToDomain succeeds, so the finally block may pass null to
    // disconnectFromDomain when an earlier step returns.
    DomainControllerForAdmin domain = null;
    try {
      info(new PerformingJoinMsg());

      // Validate the domain address before connecting, otherwise we may cause an unnecessary connection.
      DomainAddress domainAddress;
      try {
        String domainAddressArg = args.getDomainAddress();
        domainAddress = DomainAddress.getInstance(domainAddressArg);
      }
      catch (RXException e) {
        logger.error("Invalid domain address: " + args.getDomainAddress(), e);
        error(e.getError());
        return 3;
      }

      // Read before anything is written, so a missing read permission on the service address file
      // stops the command with code 21; the address itself is used only at the end to reload the
      // service.
      ProcessAddress serviceAddress;
      try {
        serviceAddress = getServiceAddress();
      }
      catch (RXException e) {
        File serviceAddressFile = servicePathManager.getServiceAddressFile();
        logger.error("This command requires read access to: " + serviceAddressFile, e);
        error(new ReadAccessRequiredError(serviceAddressFile.getAbsolutePath()));
        return 21;
      }

      File file = servicePathManager.getDomainNodesFile();
      DomainNodesFileFactory domainNodesFileFactory = DomainNodesFileFactory.getInstance(file);

      // Checked before the file is parsed, so no connection or key generation happens when the
      // result could not be saved.
      if (!domainNodesFileFactory.isWritable()) {
        logger.error("This command requires write access to: " + file);
        error(new WriteAccessRequiredError(file.getAbsolutePath()));
        return 20;
      }

      DomainNodesFile nodesFile;
      try {
        nodesFile = domainNodesFileFactory.create();
      }
      catch (RXException e) {
        logger.error("Unable to read domain-nodes.xml file: " + servicePathManager.getDomainNodesFile(), e);
        error(e.getError());
        return 8;
      }

      DomainNodeListeningAddress nodeAddress;
      try {
        if (args.getNodeAddress() != null) {
          // The first unused port from the nodes file is passed along with the requested address,
          // and the resulting port is then rejected if an existing node already uses it.
          nodeAddress = DomainNodeListeningAddress.getInstance(args.getNodeAddress(), nodesFile.getFirstUnusedPort());
          int port = nodeAddress.getPort();
          if (nodesFile.getNodeByPort(port) != null) {
            throw new RXException(new NodePortAlreadyInUseError(nodeAddress.getAbbreviatedAddress(), port));
          }
        }
        else {
          nodeAddress = DomainNodeListeningAddress.getInstance(nodesFile.getFirstUnusedPort());
        }

        // Validate that the address is assigned to a local interface.
        if (!nodeAddress.isAnyLocalAddress()) {
          try {
            InetSocketAddress address = nodeAddress.getServiceAddress().getTransportAddress().getInetSocketAddress();
            if (NetworkInterface.getByInetAddress(address.getAddress()) == null) {
              throw new RXException(new InvalidNodeListeningAddressError(address.getAddress().getHostAddress()));
            }
          }
          catch (UnknownHostException e) {
            throw RXException.create(e);
          }
          catch (SocketException e) {
            // Thrown when an IO error occurred communicating with the operating system.
            // Since we don't know what the error is we mark it as an internal error.
            throw new RXException(new RXInternalError(), e);
          }
        }
      }
      catch (RXException e) {
        logger.error("Invalid node listening address: " + args.getNodeAddress(), e);
        error(e.getError());
        return 5;
      }

      // Stays null when -a was not given; otherwise the comma-separated list is parsed with the
      // node's own port passed in as well.
      HostAndPort[] alternateNodeAddresses = null;
      try {
        if (args.getAlternateAddresses() != null) {
          alternateNodeAddresses = HostAndPort.parseList(args.getAlternateAddresses(), nodeAddress.getTransportAddress().getPort());
        }
      }
      catch (RXException e) {
        logger.error("Invalid alternate node address list: " + args.getAlternateAddresses(), e);
        error(e.getError());
        return 18;
      }

      // Create the directory for the domain-nodes.xml file if it doesn't already exist.
      File confDir = servicePathManager.getDomainNodesFile().getParentFile();
      if (!confDir.exists()) {
        boolean success = confDir.mkdirs();
        if (!success) {
          logger.error("Unable to create conf directory: " + servicePathManager.getDomainNodesFile());
          error(new DirectoryCreateError(confDir.getAbsolutePath()));
          return 9;
        }
      }

      // We compute the name of the root cert file from the host and port because we want
      // domains with the same name and different ports to use different root cert files,
      // so that they do not overwrite each other's files.
      NioAddress domainTransportAddress = domainAddress.getServiceAddress().getTransportAddress();
      String domainHost;
      try {
        // Use the formal name of the domain if possible.
        InetSocketAddress domainSocketAddress = domainTransportAddress.getInetSocketAddress();
        domainHost = domainSocketAddress.getAddress().getCanonicalHostName();
      }
      catch (UnknownHostException e) {
        domainHost = domainTransportAddress.getHost();
      }
      // For node port 5000 the identity file is "node-5000", and for domain host ctl on port 7000
      // the root certificate file is "root-ctl-7000.cer", both resolved under the conf directory.
      int nodePort = nodeAddress.getTransportAddress().getPort();
      File nodeIdentityFileName = new File("node-" + Integer.toString(nodePort));
      File nodeIdentityFilePath = servicePathManager.getConfDirectoryResolver().getAbsolutePath(nodeIdentityFileName);
      int domainPort = domainTransportAddress.getPort();
      File rootCertFileName = new File("root-" + domainHost + "-" + domainPort + ".cer");
      File rootCertFilePath = servicePathManager.getConfDirectoryResolver().getAbsolutePath(rootCertFileName);
      try {
        TrustManager trustManager;
        // A root certificate left by an earlier join to the same host and port pins the connection
        // to certificates issued for an RxDomainPrincipal under that root; on a first join the
        // default trust manager from create() is used.
        if (rootCertFilePath.exists()) {
          // Construct the server certificate constraints to require that the domain certificate
          // was issued by this root.
          X509CertSelector constraints = ServerCertConstraintsFactory.getInstance().create(RxDomainPrincipal.class);
          trustManager = TrustManagerFactory.getInstance().create(rootCertFilePath, constraints);
        }
        else {
          trustManager = TrustManagerFactory.getInstance().create();
        }

        domain = connectToDomain(domainAddress, trustManager, args.getUser(), args.getPassword());
      }
      catch (RXException e) {
        // An error that shouldRestart accepts ends the command with 0 instead of the connection
        // failure code 22.
        if (shouldRestart(e.getError())) {
          return 0;
        }
        logger.error("Failed to connect to domain: " + args.getDomainAddress(), e);
        error(e.getError());
        return 22;
      }

      // Existing nodes for this domain address trigger a confirmation; declining returns 0 before
      // anything is registered or written.
      List<DomainNodeElement> matchingElements = nodesFile.getNodesByAddress(domainAddress, null);
      boolean prompt = !matchingElements.isEmpty();
      if (prompt) {
        boolean confirmed = confirm(new CreateAnotherNodePrompt(args.getDomainAddress()));
        if (!confirmed) {
          // User elected to not create another node
          return 0;
        }
      }

      DomainNodeElement element;
      try {
        element = join(domain, domainAddress, rootCertFilePath, nodeAddress, nodeIdentityFilePath, alternateNodeAddresses);
        // The element is added only to the in-memory nodes file; it reaches disk in the write step
        // below, after join has already written the identity and root certificate files.
        nodesFile.getNodes().add(element);
        info(new CreatedDomainNodeMsg(nodeAddress.getAbbreviatedAddress(), args.getDomainAddress()));
      }
      catch (RXException e) {
        logger.error("Unable to join domain: " + domainAddress, e);
        error(e.getError());
        return 16;
      }

      try {
        DomainNodesFileWriter writer = new DomainNodesFileWriter();
        writer.writeToFile(nodesFile, servicePathManager.getDomainNodesFile());
      }
      catch (RXException e) {
        logger.error("Unable to save domain-nodes.xml file: " + servicePathManager.getDomainNodesFile(), e);
        error(e.getError());
        return 9;
      }

      try {
        // A reload failure only warns; the join is already saved, so the command still returns 0.
        reloadService(serviceAddress);
      }
      catch (RXException e) {
        warn(new ServiceReloadFailedError());
        logger.warn("Failed to reload RX service configuration", e);
      }

      return 0;
    }
    finally {
      disconnectFromDomain(domain);
    }
  }

  /**
   * Registers the node first, then writes the identity through a writer built on
   * SensitiveFileFactoryForService, writes the root certificate the domain returned to the root
   * certificate path, and builds the element pointing at both files.
   */
  private DomainNodeElement join(DomainControllerForAdmin domain, DomainAddress domainAddress, File domainRootCertFilePath, DomainNodeListeningAddress nodeAddress, File nodeIdentityFilePath, HostAndPort[] alternateNodeAddresses) throws RXException {
    NodeRegistration registration = addNodeToDomain(domain, domainAddress, nodeAddress, alternateNodeAddresses);
    CertificateIdentityFileWriter writer = CertificateIdentityFileWriter.getInstance(SensitiveFileFactoryForService.getInstance());
    writer.write(registration.getNodeIdentity(), nodeIdentityFilePath);
    CertificateFileWriter.getInstance().write(registration.getRootCertificate().getCertificate(), domainRootCertFilePath);
    return DomainNodeElement.create(registration.getNodeAddress(), nodeIdentityFilePath, registration.getDomainAddress(), domainRootCertFilePath);
  }

  /**
   * Only the public key is sent to domain.addNode, which returns the node certificate; the private
   * key stays local and is paired with that certificate into the NodeIdentity. A remote
   * InvocationException is converted with the domain attached.
   */
  private NodeRegistration addNodeToDomain(DomainControllerForAdmin domain, DomainAddress domainAddress, DomainNodeListeningAddress nodeAddress, HostAndPort[] alternateNodeAddresses) throws RXException {

    try {
      // Retrieve the root certificate of the domain.
      RootCertificate rootCertificate = domain.getRootCertificate();

      // Generate a keypair of the same algorithm using the same key strength as the root certificate.
      KeyPair nodeKeyPair = generateNodeKeyPair(rootCertificate);

      // Allow the domain to register the node and generate a new identity
      X509Certificate nodeCertificate = domain.addNode(nodeKeyPair.getPublic(), nodeAddress, alternateNodeAddresses);
      NodeIdentity nodeIdentity = NodeIdentity.getInstance(nodeCertificate, nodeKeyPair.getPrivate());

      return new NodeRegistration(nodeAddress, nodeIdentity, domainAddress, rootCertificate);
    }
    catch (InvocationException e) {
      throw RXException.create(e, domain);
    }
  }

  /**
   * Mirrors the root key: an RSA root key of 2048 bits gives an RSA generator initialized to 2048.
   * An algorithm the security factory cannot supply becomes an internal error.
   */
  private KeyPair generateNodeKeyPair(RootCertificate rootCertificate) throws RXException {
    try {
      PublicKey rootPublicKey = rootCertificate.getCertificate().getPublicKey();
      String algorithm = rootPublicKey.getAlgorithm();

      KeyPairGenerator generator = SecurityFactory.getInstance().getKeyPairGenerator(algorithm);
      int size = KeyLength.getLength(rootPublicKey);
      generator.initialize(size);

      return generator.generateKeyPair();
    }
    catch (NoSuchAlgorithmException e) {
      throw new RXException(new RXInternalError(), e);
    }
  }
}
