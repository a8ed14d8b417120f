/*
 * Checks that presentations bound to a definition disable their editing controls when the editable
 * value they get is false. For a read-only client, not(READONLY) is false, so the rexec, rlogin
 * and telnet summaries must each disable their password field. A SOCKS proxy detail given
 * Expression.FALSE must disable its type combo.
 */
package com.meldavex.rx.xmanager;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.client.ClientDefinition;
import com.meldavex.rx.xmanager.model.proxies.SocksProxyDefinition;
import com.meldavex.rx.xmanager.present.client.RExecSummaryPresentation;
import com.meldavex.rx.xmanager.present.client.RLoginSummaryPresentation;
import com.meldavex.rx.xmanager.present.client.TelnetSummaryPresentation;
import com.meldavex.rx.xmanager.present.proxies.SocksProxyPresentation;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * X Manager's definitions as its panes edit them: a read-only or disabled definition offers no field that writes
 * into it.
 */
class XManagerDefinitionsTest {

    @Test
    void readOnlyClientSummaryOffersNoPasswordEditing() {
        ClientDefinition definition = new ClientDefinition(UUID.randomUUID());
        definition.setReadOnly(true);
        BeanHolder<ClientDefinition> bean = BeanHolder.create(definition);
        // editable follows the bean's READONLY property, so after setReadOnly(true) it evaluates
        // to false; each summary gets this same value along with its own settings sub-bean.
        Value<Boolean> editable = Expression.not(bean.getProperty(ClientDefinition.READONLY));
        assertFalse(new RExecSummaryPresentation(bean.getBeanProperty(ClientDefinition.REXEC_SETTINGS), editable, null).getPassword().isEnabled());
        assertFalse(new RLoginSummaryPresentation(bean.getBeanProperty(ClientDefinition.RLOGIN_SETTINGS), editable, null).getPassword().isEnabled());
        assertFalse(new TelnetSummaryPresentation(bean.getBeanProperty(ClientDefinition.TELNET_SETTINGS), editable, null).getPassword().isEnabled());
    }

    @Test
    void disabledSocksProxyDetailOffersNoTypeEditing() {
        SocksProxyDefinition proxy = new SocksProxyDefinition(UUID.randomUUID());
        // The proxy keeps its default settings; Expression.FALSE as the editable value alone must
        // disable the combo.
        assertFalse(new SocksProxyPresentation(BeanHolder.create(proxy), Expression.FALSE).getProxyTypeCombo().isEnabled());
    }
}
