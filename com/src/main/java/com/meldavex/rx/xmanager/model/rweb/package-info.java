/**
 * The XML messages exchanged with RWeb. The classes bind their fields, so getters that are not
 * fields (e.g. RWebProxyPort.getCiphersAsString) are not mapped.
 */
@XmlAccessorType( XmlAccessType.FIELD )
package com.meldavex.rx.xmanager.model.rweb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
