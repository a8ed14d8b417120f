/*
 * Dialog component for the list of SOCKS proxy configurations. It stores the executors, model,
 * preferences, initial selection and enabled flag, then passes them unchanged to a new
 * `SocksProxyConfsPresentation` each time a presentation is requested. The same `enabled` value
 * both gates the component itself and is handed on to the presentation's table and commands.
 */
package com.meldavex.rx.xmanager.present.proxies;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.prefs.SocksProxyPreferences;
import com.meldavex.rx.xmanager.model.proxies.SocksProxyConfsModel;
import com.meldavex.rx.xmanager.model.proxies.SocksProxyDefinition;
import com.meldavex.rx.xmanager.model.reference.ModelReference;

public class SocksProxyConfsDialogComponent extends AbstractDialogComponent<SocksProxyConfsPresentation> {

    private final TaskExecutors executors;
    private final Bean<SocksProxyConfsModel> socksProxyConfsModel;
    private final Bean<SocksProxyPreferences> preferences;
    private final Value<ModelReference<SocksProxyDefinition>> selectedProxy;
    private final Value<Boolean> enabled;

    public SocksProxyConfsDialogComponent(TaskExecutors executors, Bean<SocksProxyConfsModel> socksProxyConfsModel, Bean<SocksProxyPreferences> preferences, Value<ModelReference<SocksProxyDefinition>> selectedProxy, Value<Boolean> enabled) {
        // Unlike the edit dialog, this one is gated only on `enabled`; a null model is not checked
        // here.
        super(enabled);
        this.executors = executors;
        this.socksProxyConfsModel = socksProxyConfsModel;
        this.preferences = preferences;
        this.selectedProxy = selectedProxy;
        this.enabled = enabled;
    }

    /**
     * `selectedProxy` may be null; the presentation turns that into an initial selection index of
     * -1.
     */
    protected SocksProxyConfsPresentation createPresentation() {
        return new SocksProxyConfsPresentation(executors, getCloseCommand(), socksProxyConfsModel, preferences, selectedProxy, enabled);

    }
}
