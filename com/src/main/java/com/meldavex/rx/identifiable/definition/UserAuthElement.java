/*
 * Binds the algorithm of SshAlgorithmElement to the UserAuthType enum and stores it as a required
 * XML element.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An SSH user authentication method and whether it is enabled.
 */
@XmlType(name = "user-auth")
public class UserAuthElement extends SshAlgorithmElement<UserAuthType> {

    @XmlElement(name = "algorithm", required = true)
    private UserAuthType algorithm;

    public UserAuthElement() {
    }

    /**
     * The parameter is declared as the AlgorithmType interface, because the migration rules look
     * this constructor up by (AlgorithmType, boolean).
     */
    public UserAuthElement(final AlgorithmType<UserAuthType> algorithm, final boolean enabled) {
        super(enabled);
        // Only the enum value is kept, so the stored field is a plain UserAuthType whatever
        // AlgorithmType object is passed in.
        this.algorithm = algorithm.getEnumValue();
    }

    @Override
    public UserAuthType getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(final UserAuthType algorithm) {
        this.algorithm = algorithm;
    }
}
