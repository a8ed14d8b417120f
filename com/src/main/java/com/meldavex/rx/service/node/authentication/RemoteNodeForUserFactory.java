/*
 * Opens a TLS connection to a remote node and logs in there as a user. getInstance wraps this
 * factory in MultipleRemoteNodeForUserFactory, and the constructor is private, so callers get that
 * wrapper. connect accepts only RemoteNodeLocation. It builds a channel factory whose TLS checks
 * the server certificate against the root certificate and the location's expected principal. It
 * then creates an invocation client, fetches the node's NodeAuthenticator service and calls
 * loginAsUser. The resulting NodeForUserClient keeps both the remote delegate and the client.
 */
package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.identifiable.definition.RxPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.NodeConnectionError;
import com.meldavex.rx.messages.service.NotADomainNodeError;
import com.meldavex.rx.nio.channel.NioChannelFactory;
import com.meldavex.rx.nio.channel.ssl.SecureChannelDecoratorFactory;
import com.meldavex.rx.rmi2.ContextData;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.NoSuchServiceException;
import com.meldavex.rx.service.SecureChannelUtil;
import com.meldavex.rx.service.nio.InvocationClientFactory;
import com.meldavex.rx.service.nio.NodeClientSideClientFactory;
import com.meldavex.rx.service.node.address.NodeAddress;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.node.location.RemoteNodeLocation;
import com.meldavex.rx.service.security.RootCertificate;
import com.meldavex.rx.service.security.SSLContextFactory;
import com.meldavex.rx.service.security.ServerCertConstraintsFactory;
import com.meldavex.rx.service.security.TrustManagerFactory;

import java.security.cert.X509CertSelector;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.NotNull;

public class RemoteNodeForUserFactory implements NodeForUserFactory {
  private final X509KeyManager keyManager;
  private final RootCertificate rootCertificate;

  @NotNull
  public static NodeForUserFactory getInstance(X509KeyManager keyManager,
                                               RootCertificate rootCertificate) {
    return new MultipleRemoteNodeForUserFactory(new RemoteNodeForUserFactory(keyManager, rootCertificate));
  }

  private RemoteNodeForUserFactory(X509KeyManager keyManager, RootCertificate rootCertificate) {
    this.keyManager = keyManager;
    this.rootCertificate = rootCertificate;
  }

  public final NodeForUser connect(NodeLocation nodeLocation) throws RXException {
    // Any other location type is rejected with InvalidNodeAddressException, which a factory list
    // treats as a signal to try its next factory.
    if (nodeLocation instanceof RemoteNodeLocation) {
      return connect((RemoteNodeLocation) nodeLocation);
    }
    throw new InvalidNodeAddressException(nodeLocation);
  }

  private NodeForUser connect(RemoteNodeLocation nodeLocation) throws RXException {
    // Declared outside the try so the final catch can close whatever client exists at the moment
    // of failure. It is still null if the failure comes before the client is created.
    InvocationClient client = null;
    try {
      ContextData context = new ContextData();
      // The full address is recorded in the context data that is passed both to client creation
      // and to the service lookup.
      context.setProperty("RemoteNodeForUserFactory.connect.nodeLocation", nodeLocation.getFullAddress());
      NodeAddress nodeAddress = nodeLocation.getAddress();

      NioChannelFactory channelFactory = createNioChannelFactory(nodeLocation.getPrincipal());
      InvocationClientFactory factory = InvocationClientFactory.getInstance(channelFactory,
                                                                            new NodeClientSideClientFactory(nodeAddress));

      try {
        client = factory.create(nodeAddress.getTransportAddress(), context);
      } catch (RXException e) {
        // A failure while creating the client is reported as a connection error that names the
        // abbreviated node address.
        throw new RXException(new NodeConnectionError(nodeAddress.getAbbreviatedAddress()), e);
      }

      NodeAuthenticator authenticator;

      try {
        authenticator = client.getRemoteService(NodeAuthenticator.class,
                                                                    nodeAddress.getServiceId(),
                                                                    context);
      } catch (InvocationException e) {
        // Invocation failures are converted with the client attached.
        throw RXException.create(e, client);
      } catch (NoSuchServiceException e) {
        // If the service is missing, the host is not a domain node, and the error names that host.
        throw new RXException(new NotADomainNodeError(nodeAddress.getHost()), e);
      }

      try {
        NodeForUser delegate = authenticator.loginAsUser();
        // On success the client is not closed; NodeForUserClient takes it along with the delegate.
        return new NodeForUserClient(delegate, client);
      } catch (InvocationException e) {
        throw RXException.create(e, client);
      }
    } catch (RXException | RuntimeException | Error e) {
      InvocationCloser.close(client);
      throw e;
    }
  }

  private NioChannelFactory createNioChannelFactory(RxPrincipal serverPrincipal) throws RXException {
    // The selector restricts which server certificate is accepted, based on the principal the
    // location expects. The trust manager combines it with the root certificate, and the key
    // manager supplies this side's own certificate for the SSLContext.
    X509CertSelector certSelector = ServerCertConstraintsFactory.getInstance().create(serverPrincipal);
    X509TrustManager trustManager = TrustManagerFactory.getInstance().create(rootCertificate, certSelector);
    SSLContext sslContext = SSLContextFactory.getInstance().create(keyManager, trustManager);
    SecureChannelDecoratorFactory channelDecoratorFactory = SecureChannelUtil.createDecoratorFactory(sslContext);
    return NioChannelFactory.getInstance(channelDecoratorFactory);
  }
}
