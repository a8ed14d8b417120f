/*
 * Binds one SSH host authentication choice to XML. The algorithm is held here as a HostAuthType
 * field, and the enabled flag goes to the SshAlgorithmElement base. The no-argument constructor
 * serves the XML binding, and the two-argument one unwraps the AlgorithmType.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An SSH host authentication method and whether it is enabled.
 */
@XmlType(name = "host-auth")
public class HostAuthElement extends SshAlgorithmElement<HostAuthType> {

    @XmlElement(name = "algorithm", required = true)
    private HostAuthType algorithm;

    public HostAuthElement() {
    }

    /**
     * The parameter is declared as the AlgorithmType interface, because the migration rules look
     * this constructor up by (AlgorithmType, boolean).
     */
    public HostAuthElement(final AlgorithmType<HostAuthType> algorithm, final boolean enabled) {
        super(enabled);
        // Only the enum value is kept; the wrapper passed in is not stored.
        this.algorithm = algorithm.getEnumValue();
    }

    @Override
    public HostAuthType getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(final HostAuthType algorithm) {
        this.algorithm = algorithm;
    }
}
