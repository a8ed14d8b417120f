/*
 * Observable bean holding a single domain string. A DOMAIN property change fires only when the
 * value really changes, and equality and hash code depend on that string alone.
 */
package com.meldavex.rx.xadmin.model;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;

import org.jetbrains.annotations.Nullable;

public class WindowsConfiguration extends AbstractBean {
    public static final Property<WindowsConfiguration, String> DOMAIN =
                    Property.get(WindowsConfiguration.class, String.class, "domain");

    private String domain;

    public final String getDomain() {
        return domain;
    }

    public final void setDomain(String domain) {
        // Setting the current value again fires no event; for example, calling setDomain("X")
        // twice fires once.
        if (!equals(this.domain, domain))
        {
            String temp = this.domain;
            this.domain = domain;
            firePropertyChange(DOMAIN, temp, this.domain);
        }
    }

    /**
     * Both `equals` and `hashCode` follow the mutable `domain` field, so they change after each
     * `setDomain`.
     */
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WindowsConfiguration that = (WindowsConfiguration) o;
        return domain != null ? domain.equals(that.domain) : that.domain == null;
    }

    @Override
    public int hashCode() {
        return domain != null ? domain.hashCode() : 0;
    }
}
