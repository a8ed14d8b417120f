/*
 * Lists the three ways to treat a host that is not trusted, written to XML as allow, prompt-user
 * and reject.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * @exclude
 */
@XmlEnum
@XmlType(name = "untrusted-host-action")
public enum UntrustedHostAction
{
    @XmlEnumValue("allow")
    ALLOW,

    @XmlEnumValue("prompt-user")
    PROMPT_USER,

    @XmlEnumValue("reject")
    REJECT
}
