package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.identifiable.definition.AuthSystemType;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.nio.HostAndPort;
import com.meldavex.rx.service.node.address.DomainNodeListeningAddress;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.UUID;

/**
 * Admin view of the domain, returned by loginAsAdmin(). It adds authentication testing and node
 * membership management to the user operations.
 */
public interface DomainControllerForAdmin extends DomainControllerForUser {

  /**
   * Returns the list of authentication type that are supported when connecting
   * to this domain.
   *
   * @return The list of supported authentication types.
   */
  public List<AuthSystemType> getSupportedAuthTypes() throws InvocationException;

  /**
   * Checks that credentials are valid for the domain's authentication system, but does
   * not modify anything.
   */
  public void testAuthentication(String user, SensitiveCharSequence password) throws RXException, InvocationException;

  /**
   * Adds a node to the domain.
   *
   * @param nodePublicKey The public key of the node being added.
   * @param listeningAddress The DomainNodeListeningAddress that the node will listen on.
   * @param alternateNodeAddresses The alternate addresses by which the node can be reached.
   * @return Returns the certificate for the added node signed by the domain.
   */
  public X509Certificate addNode(PublicKey nodePublicKey, DomainNodeListeningAddress listeningAddress, HostAndPort[] alternateNodeAddresses) throws RXException, InvocationException;

  /**
   * Removes a node from the domain.
   *
   * @param nodeId The ID of the node being removed.
   */
  public void removeNode(UUID nodeId) throws InvocationException, RXException;

}
