/*
 * Base for admin handles that wrap another DomainControllerForAdmin. Each of the four admin-only
 * calls is passed unchanged to the wrapped object, and the user-level calls come from
 * DomainControllerForUserDecorator, which receives the same object. Subclasses override only what
 * they change, as DomainControllerForAdminClient does with release.
 */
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

public abstract class DomainControllerForAdminDecorator extends DomainControllerForUserDecorator implements DomainControllerForAdmin {

  /**
   * This is the same object passed to the superclass constructor; it is kept with the admin type
   * so the admin-only calls can be forwarded.
   */
  private final DomainControllerForAdmin domain;

  protected DomainControllerForAdminDecorator(DomainControllerForAdmin domain) {
    super(domain);
    this.domain = domain;
  }

  @Override
  public List<AuthSystemType> getSupportedAuthTypes() throws InvocationException {
    return domain.getSupportedAuthTypes();
  }

  @Override
  public void testAuthentication(String user, SensitiveCharSequence password) throws RXException, InvocationException {
    domain.testAuthentication(user, password);
  }

  @Override
  public X509Certificate addNode(PublicKey nodePublicKey, DomainNodeListeningAddress listeningAddress, HostAndPort[] alternateNodeAddresses) throws RXException, InvocationException {
    return domain.addNode(nodePublicKey, listeningAddress, alternateNodeAddresses);
  }

  @Override
  public void removeNode(UUID nodeId) throws InvocationException, RXException {
    domain.removeNode(nodeId);
  }
}
