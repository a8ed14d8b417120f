/*
 * Binds one SSH key exchange choice to XML. The algorithm is held here as a KexType field, and the
 * enabled flag goes to the SshAlgorithmElement base. The no-argument constructor serves the XML
 * binding, and the two-argument one unwraps the AlgorithmType.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An SSH key exchange algorithm and whether it is enabled.
 */
@XmlType(name = "kex")
public class KexElement extends SshAlgorithmElement<KexType> {

    @XmlElement(name = "algorithm", required = true)
    private KexType algorithm;

    public KexElement() {
    }

    /**
     * The parameter is declared as the AlgorithmType interface, because the migration rules look
     * this constructor up by (AlgorithmType, boolean).
     */
    public KexElement(final AlgorithmType<KexType> algorithm, final boolean enabled) {
        super(enabled);
        // Only the enum value is kept; the wrapper passed in is not stored.
        this.algorithm = algorithm.getEnumValue();
    }

    @Override
    public KexType getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(final KexType algorithm) {
        this.algorithm = algorithm;
    }
}
