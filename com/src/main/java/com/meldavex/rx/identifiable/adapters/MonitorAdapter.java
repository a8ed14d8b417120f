/*
 * Converts monitor numbers for JAXB, writing -1 as the word "all" and every other value as its
 * decimal string.
 */
package com.meldavex.rx.identifiable.adapters;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.jetbrains.annotations.NotNull;

/**
 * Maps a monitor number to XML, with "all" standing for -1.
 */
public class MonitorAdapter extends XmlAdapter<String, Integer> {
  @Override
  public Integer unmarshal(@NotNull String v) {
    if (v.equals("all")) {
      return -1;
    }

    // Any text other than "all" must parse as an int, or NumberFormatException is thrown.
    return Integer.parseInt(v);
  }

  @Override
  public String marshal(Integer v) {
    if (v == -1) {
      return "all";
    }

    return Integer.toString(v);
  }
}
