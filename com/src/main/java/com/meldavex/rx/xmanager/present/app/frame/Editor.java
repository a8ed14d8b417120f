/*
 * Names the editor kinds, one constant per kind of item, from client definitions to SOCKS proxies.
 */
package com.meldavex.rx.xmanager.present.app.frame;

public enum Editor {
  ClientDefinition,
  ClientInstance,
  SessionDefinition,
  SessionInstance,
  XDMCPDefinition,
  LaunchGroupDefinition,
  ColorScheme,
  KeyboardMap,
  FontCollection,
  TrustedHostKey,
  MySession,
  SharedSession,
  SocksProxy
}
