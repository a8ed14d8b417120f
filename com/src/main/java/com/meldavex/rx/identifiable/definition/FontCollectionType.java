/*
 * XML-mapped kinds of font collection; each kind matches one of the element's three config
 * objects.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "font-collection-type")
@XmlEnum
public enum FontCollectionType {
    @XmlEnumValue("directory") DIRECTORY,
    @XmlEnumValue("database") DATABASE,
    @XmlEnumValue("server") SERVER;
}
