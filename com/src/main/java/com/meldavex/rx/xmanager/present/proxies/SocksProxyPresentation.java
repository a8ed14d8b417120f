/*
 * Builds field components for whatever SOCKS proxy definition a bean holds. This is used as the
 * live view of the selected row in the proxy list. Host, port, user and type are bound directly to
 * the bean's mutable properties and gated by one `enabled` value. The `NAME` property is only
 * exposed for reading.
 */
package com.meldavex.rx.xmanager.present.proxies;

import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.component.NumericField;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.identifiable.definition.SocksProxyType;
import com.meldavex.rx.xmanager.model.proxies.SocksProxyDefinition;

import java.util.Arrays;

public class SocksProxyPresentation {

    private final TextField socksHostField;
    private final NumericField socksPortField;
    private final TextField socksUserField;
    private final MutableValue<String> name;
    private final ComboComponent<SocksProxyType> proxyTypeCombo;

    /**
     * Every component is gated by the same `enabled` value, so they are enabled or disabled
     * together with the list dialog.
     */
    public SocksProxyPresentation(Bean<SocksProxyDefinition> proxyDefinition, Value<Boolean> enabled) {
        this.socksHostField = TextField.create(proxyDefinition.getMutableProperty(SocksProxyDefinition.SOCKS_HOST), enabled);
        // As in the edit form, the port is capped at 65535.
        this.socksPortField = NumericField.create(proxyDefinition.getMutableProperty(SocksProxyDefinition.SOCKS_PORT), 65535, enabled);
        this.socksUserField = TextField.create(proxyDefinition.getMutableProperty(SocksProxyDefinition.SOCKS_USER), enabled);
        MutableList<SocksProxyType> proxyTypes = new MutableArrayList<>();
        proxyTypes.addAll(Arrays.asList(SocksProxyType.values()));
        // The type combo lists every `SocksProxyType` constant and, unlike the edit form's combo,
        // is given the enabled flag.
        this.proxyTypeCombo = ComboComponent.create(proxyDefinition.getMutableProperty(SocksProxyDefinition.SOCKS_TYPE), proxyTypes, enabled);
        // The name is bound to the bean's property without a field component, and the getter
        // exposes it only as a read-only `Value`.
        name = proxyDefinition.getMutableProperty(SocksProxyDefinition.NAME);

    }

    public ComboComponent<SocksProxyType> getProxyTypeCombo(){
        return proxyTypeCombo;
    }

    public TextField getSocksHostField() {
        return socksHostField;
    }

    public NumericField getSocksPortField() {
        return socksPortField;
    }

    public TextField getSocksUserField() {
        return socksUserField;
    }

    public Value<String> getName() {
        return name;
    }

}
