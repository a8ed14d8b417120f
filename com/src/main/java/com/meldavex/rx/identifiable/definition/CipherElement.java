/*
 * XML-bound element pairing a CipherType with the enabled flag held by SshAlgorithmElement. The
 * no-argument constructor serves unmarshalling. The two-argument one unwraps an AlgorithmType to
 * its enum value.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An SSH cipher and whether it is enabled.
 */
@XmlType(name = "cipher")
public class CipherElement extends SshAlgorithmElement<CipherType> {

    @XmlElement(name = "algorithm", required = true)
    private CipherType algorithm;

    public CipherElement() {
    }

    /**
     * The parameter is declared as the AlgorithmType interface, because the migration rules look
     * this constructor up by (AlgorithmType, boolean).
     */
    public CipherElement(final AlgorithmType<CipherType> algorithm, final boolean enabled) {
        super(enabled);
        // Only the enum value is kept, not the AlgorithmType passed in.
        this.algorithm = algorithm.getEnumValue();
    }

    @Override
    public CipherType getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(final CipherType algorithm) {
        this.algorithm = algorithm;
    }
}
