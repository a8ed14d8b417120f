/*
 * Lists the four kinds of authentication system and binds each to the lowercase name used in the
 * XML, such as "ldap" for LDAP.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Type of authentication system.
 */
@XmlEnum
@XmlType(name = "auth-system-type")
public enum AuthSystemType {
    @XmlEnumValue("internal") Internal,
    @XmlEnumValue("windows") Windows,
    @XmlEnumValue("ldap") LDAP,
    @XmlEnumValue("pam") PAM
}
