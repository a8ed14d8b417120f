/*
 * Binds one SSH MAC choice to XML. The algorithm is held here as a MacType field, and the enabled
 * flag goes to the SshAlgorithmElement base. The no-argument constructor serves the XML binding,
 * and the two-argument one unwraps the AlgorithmType.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An SSH MAC algorithm and whether it is enabled.
 */
@XmlType(name = "mac")
public class MacElement extends SshAlgorithmElement<MacType> {

    @XmlElement(name = "algorithm", required = true)
    private MacType algorithm;

    public MacElement() {
    }

    /**
     * The parameter is declared as the AlgorithmType interface, because the migration rules look
     * this constructor up by (AlgorithmType, boolean).
     */
    public MacElement(final AlgorithmType<MacType> algorithm, final boolean enabled) {
        super(enabled);
        // Only the enum value is kept; the wrapper passed in is not stored.
        this.algorithm = algorithm.getEnumValue();
    }

    @Override
    public MacType getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(final MacType algorithm) {
        this.algorithm = algorithm;
    }
}
