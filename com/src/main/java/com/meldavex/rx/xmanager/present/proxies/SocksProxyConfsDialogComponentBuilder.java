/*
 * Collects the arguments for a `SocksProxyConfsDialogComponent`, with the initially selected proxy
 * as the one optional setting. The executors, model, preferences and enabled flag are fixed in the
 * constructor. `setSelectedProxy` can be chained before `build()`, and each `build()` call creates
 * a new component from the current field values.
 */
package com.meldavex.rx.xmanager.present.proxies;

import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.prefs.SocksProxyPreferences;
import com.meldavex.rx.xmanager.model.proxies.SocksProxyConfsModel;
import com.meldavex.rx.xmanager.model.proxies.SocksProxyDefinition;
import com.meldavex.rx.xmanager.model.reference.ModelReference;

public class SocksProxyConfsDialogComponentBuilder {
    private final TaskExecutors executors;
    private final Bean<SocksProxyConfsModel> socksProxyConfsModel;
    private final Bean<SocksProxyPreferences> preferences;
    private final Value<Boolean> enabled;
    /**
     * Stays null unless `setSelectedProxy` is called, and null is passed through to the component
     * as "no initial selection".
     */
    private Value<ModelReference<SocksProxyDefinition>> selectedProxy;

    public SocksProxyConfsDialogComponentBuilder(TaskExecutors executors, Bean<SocksProxyConfsModel> socksProxyConfsModel, Bean<SocksProxyPreferences> preferences, Value<Boolean> enabled){

        this.executors = executors;
        this.socksProxyConfsModel = socksProxyConfsModel;
        this.preferences = preferences;
        this.enabled = enabled;
    }

    /**
     * Returns this builder so the call can be chained straight into `build()`.
     */
    public SocksProxyConfsDialogComponentBuilder setSelectedProxy(Value<ModelReference<SocksProxyDefinition>> selectedProxyIn) {
        selectedProxy = selectedProxyIn;
        return this;
    }

    /**
     * Each call creates a separate component; all of them share the same model, preferences and
     * enabled value.
     */
    public SocksProxyConfsDialogComponent build(){
        return new SocksProxyConfsDialogComponent(executors, socksProxyConfsModel, preferences, selectedProxy, enabled);
    }
}
