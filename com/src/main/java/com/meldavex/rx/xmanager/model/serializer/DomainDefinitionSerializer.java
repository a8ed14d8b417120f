/*
 * Maps a DomainDefinition model to a DomainSettings element and back field by field, covering the
 * general domain options and four nested blocks for LDAP, Windows, PAM and PKI configuration.
 * Serialization builds fresh nested elements from the model's sub-settings objects.
 * Deserialization writes into the sub-settings objects the model already returns rather than
 * replacing them. The PKI public key is the only value converted on the way: it is a string in the
 * settings and a PublicKey in the model, with PublicKeyConverter handling both directions. Both
 * directions hand the shared identity fields to the base class before the domain-specific copy.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.identifiable.definition.DomainElement;
import com.meldavex.rx.identifiable.definition.DomainSettings;
import com.meldavex.rx.identifiable.definition.LdapConfigurationElement;
import com.meldavex.rx.identifiable.definition.PamConfigurationElement;
import com.meldavex.rx.identifiable.definition.PkiConfigurationElement;
import com.meldavex.rx.identifiable.definition.WindowsConfigurationElement;
import com.meldavex.rx.xadmin.model.DomainDefinition;
import com.meldavex.rx.xmanager.model.repository.ReferenceMap;

import java.security.PublicKey;

import javax.security.auth.Subject;

public class DomainDefinitionSerializer extends AbstractMutableModelSerializer<DomainDefinition, DomainSettings> {
    public DomainDefinitionSerializer(final ReferenceMap references, final Subject subject) {
        super(DomainDefinition.class, DomainSettings.class, references, subject);
    }

    public DomainSettings serialize(final DomainDefinition model) {
        DomainSettings settings = new DomainSettings();
        DomainElement element = new DomainElement();
        settings.setElement(element);
        updateSettings(model, settings);

        // The model's loading scheme is stored as the element's load-balancing strategy, and
        // deserialize maps it back the same way.
        element.setLoadBalancingStrategy(model.getLoadingScheme());
        element.setAuthenticationType(model.getAuthenticationType());
        element.setAutoPopulateUsers(model.isAutoPopulateUsers());
        element.setFips(model.isFips());
        
        // Each nested block is created through its factory and filled whatever the authentication
        // type, so a serialized element carries all four configurations.
        LdapConfigurationElement ldap = LdapConfigurationElement.create();
        ldap.setLdapHost(model.getLdapSettings().getLdapHost());
        ldap.setLdapPort(model.getLdapSettings().getLdapPort());
        ldap.setAnonymousSsl(model.getLdapSettings().isAnonymousSsl());
        ldap.setUserBaseDn(model.getLdapSettings().getUserBaseDn());
        // Names differ between the two forms: the user DN schema becomes the distinguished name
        // schema and the user id attribute becomes the uid schema. Deserialize must keep the same
        // pairing.
        ldap.setDistinguishedNameSchema(model.getLdapSettings().getUserDnSchema());
        ldap.setUidSchema(model.getLdapSettings().getUserIdAttribute());
        ldap.setAuthenticatedSearch(model.getLdapSettings().isAuthenticatedSearch());
        ldap.setAuthenticatedSearchUserDn(model.getLdapSettings().getAuthenticatedSearchUserDn());
        ldap.setAuthenticatedSearchUserPassword(model.getLdapSettings().getAuthenticatedSearchUserPassword());
        element.setLdapConfiguration(ldap);

        WindowsConfigurationElement windows = WindowsConfigurationElement.create();
        windows.setDomain(model.getWindowsSettings().getDomain());
        element.setWindowsConfiguration(windows);

        PamConfigurationElement pam = PamConfigurationElement.create();
        pam.setServiceName(model.getPamSettings().getServiceName());
        element.setPamConfiguration(pam);

        PkiConfigurationElement pki = PkiConfigurationElement.create();
        pki.setHost(model.getPkiSettings().getHost());
        // The key becomes a string through PublicKeyConverter. How a missing key is rendered is
        // decided by that converter.
        String publicKey = PublicKeyConverter.toString(model.getPkiSettings().getPublicKey());
        pki.setPublicKey(publicKey);
        element.setPkiConfiguration(pki);

        return settings;
    }
    
    public DomainDefinition deserialize(final DomainSettings identifiable) {
        DomainDefinition model = new DomainDefinition(identifiable.getId());
        deserialize(identifiable, model);
        return model;
    }

    /**
     * Expects the element to carry all four configuration blocks, as serialize produces. Each
     * block is read without a null check, so a missing block ends in a NullPointerException.
     */
    public void deserialize(final DomainSettings identifiable, final DomainDefinition model) {
        DomainElement element = identifiable.getElement();
        updateModel(identifiable, model);

        model.setLoadingScheme(element.getLoadBalancingStrategy());
        model.setAuthenticationType(element.getAuthenticationType());
        model.setAutoPopulateUsers(element.isAutoPopulateUsers());
        model.setFips(element.isFips());
        
        model.getLdapSettings().setLdapHost(element.getLdapConfiguration().getLdapHost());
        model.getLdapSettings().setLdapPort(element.getLdapConfiguration().getLdapPort());
        model.getLdapSettings().setAnonymousSsl(element.getLdapConfiguration().isAnonymousSsl());
        model.getLdapSettings().setUserBaseDn(element.getLdapConfiguration().getUserBaseDn());
        model.getLdapSettings().setUserDnSchema(element.getLdapConfiguration().getDistinguishedNameSchema());
        model.getLdapSettings().setUserIdAttribute(element.getLdapConfiguration().getUidSchema());
        model.getLdapSettings().setAuthenticatedSearch(element.getLdapConfiguration().isAuthenticatedSearch());
        model.getLdapSettings().setAuthenticatedSearchUserDn(element.getLdapConfiguration().getAuthenticatedSearchUserDn());
        model.getLdapSettings().setAuthenticatedSearchUserPassword(element.getLdapConfiguration().getAuthenticatedSearchUserPassword());

        model.getWindowsSettings().setDomain(element.getWindowsConfiguration().getDomain());

        model.getPamSettings().setServiceName(element.getPamConfiguration().getServiceName());

        model.getPkiSettings().setHost(element.getPkiConfiguration().getHost());
        // Reverses the string conversion done in serialize before storing the key in the model's
        // PKI settings.
        PublicKey publicKey = PublicKeyConverter.fromString(element.getPkiConfiguration().getPublicKey());
        model.getPkiSettings().setPublicKey(publicKey);
    }
}
