/*
 * Adds a required password, bound to the password element, to the exec configuration it extends,
 * and includes it in equality and hashing after the inherited fields.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

@XmlType(name = "rexec-config")
public class RexecConfigElement extends ExecConfigElement {

    /**
     * Factory method.
     * @return newly created instance
     */
    public static RexecConfigElement create() {
        return new RexecConfigElement();
    }

    /**
     * Defaults to the empty string, so a new instance, which create leaves otherwise unset, can be
     * compared and hashed without a null check.
     */
    @XmlElement(name = "password", required = true)
    @NotNull
    private String password = "";

    /**
     * Retrieves password property.
     * @return password
     */
    @NotNull
    public String getPassword() {
        return password;
    }

    /**
     * Sets user password.
     * @param password new password
     */
    public void setPassword(@NotNull final String password) {
        this.password = password;
    }


    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;
        final RexecConfigElement that = (RexecConfigElement) obj;
        // The two passwords must match exactly, case included, on top of every inherited field
        // checked by super.equals.
        return password.equals(that.password);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + password.hashCode();
        return result;
    }
}
