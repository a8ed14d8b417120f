/*
 * Presents the SOCKS proxy edit form as a dialog component. The boolean expression handed to the
 * base class is true only while `enabled` is true and `socksProxies` holds a model. Each
 * presentation it creates edits whatever definition `proxyBean` holds at that moment, and it
 * closes through this component's own close command.
 */
package com.meldavex.rx.xmanager.present.proxies;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.prefs.SocksProxyPreferences;
import com.meldavex.rx.xmanager.model.proxies.SocksProxyConfsModel;
import com.meldavex.rx.xmanager.model.proxies.SocksProxyDefinition;

public class EditSocksProxyDialogComponent extends AbstractDialogComponent<EditSocksProxyPresentation>
{

    private final TaskExecutors executors;
    private final Bean<SocksProxyPreferences> preferences;
    private final Bean<SocksProxyDefinition> proxyBean;

    protected EditSocksProxyDialogComponent(Bean<SocksProxyDefinition> proxyBean, TaskExecutors executors, Bean<SocksProxyConfsModel> socksProxies, Value<Boolean> enabled, Bean<SocksProxyPreferences> preferences)
    {
        // `socksProxies` is used only inside this expression and is not kept, so a null model
        // turns the dialog off without being read anywhere else.
        super(Expression.and(enabled, Expression.isNotNull(socksProxies)));
        this.executors = executors;
        this.preferences = preferences;
        this.proxyBean = proxyBean;
    }

    /**
     * A fresh presentation is built on each call, but every one binds to the same `proxyBean`, so
     * callers must put the definition to edit into that bean before opening.
     */
    protected EditSocksProxyPresentation createPresentation()
    {
        return new EditSocksProxyPresentation(proxyBean, executors, getCloseCommand(), preferences);
    }
}
