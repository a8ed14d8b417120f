package com.meldavex.rx.identifiable.adapters;

import com.meldavex.rx.identifiable.definition.RxPrincipal;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.jetbrains.annotations.NotNull;

/**
 * A convenience class to facilitate serialization and deserialization of Principals using their
 * identity string as the non-proprietary unique identifier.
 */
public class PrincipalAdapter extends XmlAdapter<String, RxPrincipal> {

  /**
   * Both directions use the identity string, so fromIdentityString must accept whatever
   * getIdentityString produces.
   */
  @Override
  public RxPrincipal unmarshal(String v) {
    return RxPrincipal.fromIdentityString(v);
  }

  @Override
  public String marshal(@NotNull RxPrincipal v) {
    return v.getIdentityString();
  }
}
