/*
 * Kinds of user key source, each marshaled to XML as the lowercase name in its XmlEnumValue.
 * UserKeySourceElement.create() defaults to REFLECTION.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlEnum()
@XmlType(name = "user-key-source-type")
public enum UserKeySourceType {
    @XmlEnumValue("reflection")
    REFLECTION,

    @XmlEnumValue("windows")
    WINDOWS,

    @XmlEnumValue("pkcs11")
    PKCS11,

    @XmlEnumValue("directory")
    DIRECTORY
}
