/*
 * Enumerates four actions, each mapped by JAXB to the hyphenated XML string beside it. The
 * trailing comma after the last constant is legal Java.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlEnum
@XmlType(name = "last-client-action-type")
public enum LastClientActionType {
  @XmlEnumValue(value = "reset-session") ResetSession,
  @XmlEnumValue(value = "exit-session") ExitSession,
  @XmlEnumValue(value = "stop-session-and-exit") StopSessionAndExit,
  @XmlEnumValue(value = "do-nothing") DoNothing,
}
