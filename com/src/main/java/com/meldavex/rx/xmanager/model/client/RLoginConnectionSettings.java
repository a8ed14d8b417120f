/*
 * Shell connection settings for rlogin, adding no state beyond their base.
 */
package com.meldavex.rx.xmanager.model.client;

/**
 * Connection setting for rlogin.
 */
public class RLoginConnectionSettings extends ShellConnectionSettings {
    public RLoginConnectionSettings(ClientDefinition definition) {
        super(definition);
    }
}
