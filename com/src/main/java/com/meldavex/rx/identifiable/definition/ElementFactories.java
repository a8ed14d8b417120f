/*
 * Holds one ElementFactory for XClientElement and one for SshConfigElement, so both can be passed
 * around as a single object. The two references are fixed at construction and the getters return
 * them unchanged.
 */
package com.meldavex.rx.identifiable.definition;

public class ElementFactories {
    private final ElementFactory<XClientElement> xClientElementFactory;
    private final ElementFactory<SshConfigElement> sshConfigElementFactory;

    public ElementFactories(ElementFactory<XClientElement> xClientElementFactory,
        ElementFactory<SshConfigElement> sshConfigElementFactory) {
        this.xClientElementFactory = xClientElementFactory;
        this.sshConfigElementFactory = sshConfigElementFactory;
    }

    public ElementFactory<SshConfigElement> getSshConfigElementFactory() {
        return sshConfigElementFactory;
    }

    public ElementFactory<XClientElement> getXClientElementFactory() {
        return xClientElementFactory;
    }
}
