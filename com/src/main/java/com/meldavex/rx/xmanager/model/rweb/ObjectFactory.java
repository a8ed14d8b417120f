/*
 * Gives JAXB its registry for this package, with one factory method each for RWebRequest,
 * RWebResponse and RWebProxyPort.
 */
package com.meldavex.rx.xmanager.model.rweb;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Lets a JAXBContext be built for this package by name, as ModelMessagePump does.
 */
@XmlRegistry
public class ObjectFactory
{
  public RWebRequest createRWebRequest() { return new RWebRequest(); }
  public RWebResponse createRWebResponse() { return new RWebResponse(); }
  public RWebProxyPort createRWebProxyPort() { return new RWebProxyPort(); }
}
