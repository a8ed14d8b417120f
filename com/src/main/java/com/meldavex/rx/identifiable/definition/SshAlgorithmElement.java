/*
 * Shares the enabled flag and the equality rules of the SSH algorithm elements. Each subclass
 * stores its own algorithm field and exposes it through getAlgorithm, which equals and hashCode
 * both call.
 */
package com.meldavex.rx.identifiable.definition;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

import org.jetbrains.annotations.Nullable;

/**
 * An SSH algorithm or method together with its enabled flag. Each subclass binds the algorithm
 * field with its own enum type; the enabled flag is common to all of them.
 *
 * @param <EnumType> the enum of the algorithms
 */
@XmlTransient
public abstract class SshAlgorithmElement<EnumType extends Enum> implements Serializable {

    @XmlElement(name = "enabled", required = true)
    private boolean enabled;

    /**
     * Called by the no-argument constructors of subclasses, which JAXB needs; enabled then starts
     * false.
     */
    protected SshAlgorithmElement() {
    }

    protected SshAlgorithmElement(final boolean enabled) {
        this.enabled = enabled;
    }

    public abstract AlgorithmType<EnumType> getAlgorithm();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Equal when the class, the algorithm and the enabled flag match.
     */
    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final SshAlgorithmElement that = (SshAlgorithmElement) o;

        if (enabled != that.enabled) return false;
        return getAlgorithm() != null ? getAlgorithm().equals(that.getAlgorithm()) : that.getAlgorithm() == null;
    }

    @Override
    public int hashCode() {
        // Reads the algorithm through the subclass getter, so it works whatever field a subclass
        // uses. An enabled element hashes one higher than a disabled one with the same algorithm.
        int result = getAlgorithm() != null ? getAlgorithm().hashCode() : 0;
        result = 31 * result + (enabled ? 1 : 0);
        return result;
    }
}
