package com.meldavex.rx.identifiable.adapters;

import java.util.UUID;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.jetbrains.annotations.NotNull;

/**
 * A convenience class to facilitate serialization and deserialization of java.util.UUID using its standard
 * String representation as the non-proprietary unique identifier.
 */
public class UUIDAdapter extends XmlAdapter<String, UUID> {

  @Override
  public UUID unmarshal(String v) {
    // Throws IllegalArgumentException if v is not in UUID string form. Output from toString always
    // parses back.
    return UUID.fromString(v);
  }

  @Override
  public String marshal(@NotNull UUID v) {
    return v.toString();
  }
}
