package com.meldavex.rx.identifiable;

import com.meldavex.rx.identifiable.definition.RxAclElement;

/**
 * Implemented by types whose access is governed by an RxAclElement.
 */
public interface AccessControlled {
  /**
   *
   * @param acl The non-null ACL.
   */
  void setAcl(RxAclElement acl);

  RxAclElement getAcl();
}
