/**
 * Puts the elements of these JAXB classes in one namespace with qualified names, and binds only
 * members annotated explicitly, since the access type is NONE.
 */
@XmlSchema(namespace = "urn:com:meldavex:rx:replay-directives", elementFormDefault = XmlNsForm.QUALIFIED)
@XmlAccessorType(XmlAccessType.NONE)
package com.meldavex.rx.replay.aversion3.persistence.directives.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
