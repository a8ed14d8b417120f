/*
 * Lists the two SOCKS protocol versions, written in XML as socks-v4 and socks-v5.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "socks-proxy-type")
@XmlEnum
public enum SocksProxyType {
    @XmlEnumValue("socks-v4")
    SOCKS4,
    @XmlEnumValue("socks-v5")
    SOCKS5
}
