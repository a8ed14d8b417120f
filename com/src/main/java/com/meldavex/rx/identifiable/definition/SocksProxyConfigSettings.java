/*
 * Stores a SOCKS proxy definition as a versioned setting with an access-control list, a
 * modification time and a deleted flag. The setting keeps no id of its own: getId and setId read
 * and write the id of the wrapped element, so the element must be set before either is called.
 * create builds an undeleted setting at version 0, stamped with the current time.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

@XmlType(name = "socks-proxy-settings")
@XmlRootElement(name = "socks-proxy-settings")
public class SocksProxyConfigSettings extends Settings {

    public static final String LOCAL_NAME = "socks-proxy-settings";

    public static SocksProxyConfigSettings create(RxAclElement acl) {
        // The default element brings its own random id, so each setting made this way gets a
        // distinct id.
        return create(acl, SocksProxyConfigElement.create());
    }

    public static SocksProxyConfigSettings create(RxAclElement acl, SocksProxyConfigElement proxyConfig) {
        SocksProxyConfigSettings socksProxyConfigSetting = new SocksProxyConfigSettings();

        socksProxyConfigSetting.setAcl(acl);
        socksProxyConfigSetting.setVersion(0);
        // Stamped with the wall-clock time at creation, not with a modification time passed in by
        // the caller.
        socksProxyConfigSetting.setLastModified(System.currentTimeMillis());
        socksProxyConfigSetting.setDeleted(false);
        socksProxyConfigSetting.setElement(proxyConfig);
        return socksProxyConfigSetting;
    }

    @XmlElement(name = "socks-proxy")
    private SocksProxyConfigElement proxyConfigElement;

    @Override
    public UUID getId() {
        // Throws NullPointerException if no element has been set yet.
        return proxyConfigElement.getId();
    }

    @Override
    public void setId(UUID id) {
        proxyConfigElement.setId(id);
    }

    @Override
    public SocksProxyConfigElement getElement() {
        return proxyConfigElement;
    }

    public void setElement(SocksProxyConfigElement proxyConfigElement) {
        this.proxyConfigElement = proxyConfigElement;
    }


    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SocksProxyConfigSettings that = (SocksProxyConfigSettings) o;

        // Null-safe: two settings without an element are equal when their base fields match.
        return proxyConfigElement != null ? proxyConfigElement.equals(that.proxyConfigElement) : that.proxyConfigElement == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (proxyConfigElement != null ? proxyConfigElement.hashCode() : 0);
        return result;
    }

}
