/*
 * Wraps one SOCKS proxy definition with a last-modified time so it can be stored in a settings
 * file under the PROXY_CONFIGS entry type. create stamps the time and attaches the element. The
 * overridden hooks either build a new SocksProxyConfigSettings for a given owner or copy this
 * entry's element onto an existing setting.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@XmlType(name = "socks-proxy-entry")
@XmlRootElement(name = "socks-proxy-entry")
public class SocksProxyConfigEntry extends SettingsFileEntryNamed<SocksProxyConfigSettings, SocksProxyConfigElement> {

    public static final String LOCAL_NAME = "socks-proxy-entry";

    public static SocksProxyConfigEntry create(SocksProxyConfigElement proxyConfig, long modTime) {
        SocksProxyConfigEntry socksProxyConfigEntry = new SocksProxyConfigEntry();
        socksProxyConfigEntry.setLastModified(modTime);
        socksProxyConfigEntry.setElement(proxyConfig);
        return socksProxyConfigEntry;
    }

    /**
     * Required in XML and set by create; equals and hashCode dereference it, so an entry needs an
     * element before it is compared or hashed.
     */
    @XmlElement(name = "socks-proxy", required = true)
    private @NotNull SocksProxyConfigElement proxyConfigElement;

    @Override
    public SocksProxyConfigElement getElement() {
        return proxyConfigElement;
    }

    @Override
    public void setElement(@NotNull SocksProxyConfigElement element) {
        this.proxyConfigElement = element;
    }

    @Override
    public SettingsFileEntryType getEntryType() {
        return SettingsFileEntryType.PROXY_CONFIGS;
    }

    @Override
    public void addEntry(SettingsFile file) {
        // Appends this entry as it is, whereas the element's addEntry builds a fresh entry first.
        file.getSocksProxyConfs().add(this);
    }

    @Override
    protected SocksProxyConfigSettings createSettingFromEntryElement(RxPrincipal owner) {
        // The new setting gets an ACL built from the owner and shares this entry's element object
        // rather than a copy.
        return SocksProxyConfigSettings.create(RxAclElement.create(owner), getElement());
    }

    @Override
    protected void updateSettingFromEntryElement(SocksProxyConfigSettings setting) {
        // Replaces the setting's element reference instead of copying field values into the
        // existing element.
        setting.setElement(getElement());
    }

    @Override
    protected Class<SocksProxyConfigSettings> getSettingsTypeClass() {
        return SocksProxyConfigSettings.class;
    }


    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SocksProxyConfigEntry that = (SocksProxyConfigEntry) o;

        return proxyConfigElement.equals(that.proxyConfigElement);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + proxyConfigElement.hashCode();
        return result;
    }
}
