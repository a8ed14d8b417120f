/*
 * Builds SAX pipelines in which events fed to the returned handler pass through an RxTransform and
 * the transformed events go on to a downstream ContentHandler.
 */
package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.identifiable.transform.RxTransform;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.TransformerHandler;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.ContentHandler;

public class TransformerHandlerFactory {
    @NotNull
    public static TransformerHandlerFactory getInstance() {
        // Each call returns a new instance; the factory keeps no state.
        return new TransformerHandlerFactory();
    }

    private TransformerHandlerFactory(){}

    public ContentHandler create(RxTransform transform, ContentHandler contentHandler) throws TransformerConfigurationException {
        TransformerHandler transformerHandler = transform.newTransformerHandler();
        // The downstream handler becomes the transform's result, so it receives the transformed
        // output as events arrive.
        transformerHandler.setResult(new SAXResult(contentHandler));
        return transformerHandler;
    }
}
