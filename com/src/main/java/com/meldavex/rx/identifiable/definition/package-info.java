/**
 * Puts this package's JAXB types in one namespace with qualified elements, binds the rxd prefix to
 * the types namespace, and maps only annotated members.
 */
@XmlSchema(namespace = "urn:com:meldavex:rx-5.3.0", xmlns = @XmlNs(prefix = "rxd", namespaceURI = "urn:com:meldavex:rx-types-4.0.0"), elementFormDefault = XmlNsForm.QUALIFIED)
@XmlAccessorType(XmlAccessType.NONE)
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
