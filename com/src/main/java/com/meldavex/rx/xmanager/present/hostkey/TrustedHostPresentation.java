/*
 * Exposes one TrustedHost entry as read-only display components: four text labels for the host,
 * key type and the two fingerprints, plus a boolean label for the PUBLIC flag. Each label is bound
 * to the matching bean property, and all of them share the caller's enabled value. The class holds
 * no commands or state of its own, so changes to the bean show through the bound properties.
 */
package com.meldavex.rx.xmanager.present.hostkey;

import com.meldavex.rx.bind.presentation.component.BooleanLabel;
import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.hostkey.TrustedHost;

public class TrustedHostPresentation {
    private final TextLabel host;
    private final TextLabel keyType;
    private final TextLabel keyMD5Fingerprint;
    private final TextLabel keySHA1Fingerprint;
    private final BooleanLabel isPublic;

    public TrustedHostPresentation(Bean<TrustedHost> bean, Value<Boolean> enabled) {
        this.host = TextLabel.create(bean.getProperty(TrustedHost.HOST), enabled);
        this.keyType = TextLabel.create(bean.getProperty(TrustedHost.TYPE), enabled);
        this.keyMD5Fingerprint = TextLabel.create(bean.getProperty(TrustedHost.MD5_FINGERPRINT), enabled);
        this.keySHA1Fingerprint = TextLabel.create(bean.getProperty(TrustedHost.SHA1_FINGERPRINT), enabled);
        // The PUBLIC property is shown with a BooleanLabel rather than a TextLabel.
        this.isPublic = BooleanLabel.create(bean.getProperty(TrustedHost.PUBLIC), enabled);
    }

    public TextLabel getHost() {
        return host;
    }

    public TextLabel getKeyType() {
        return keyType;
    }

    public TextLabel getKeyMD5Fingerprint() {
        return keyMD5Fingerprint;
    }

    public TextLabel getKeySHA1Fingerprint() {
        return keySHA1Fingerprint;
    }

    public BooleanLabel getPublic() {
        return isPublic;
    }
}
