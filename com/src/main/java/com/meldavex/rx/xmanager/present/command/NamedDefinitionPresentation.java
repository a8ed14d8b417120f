/*
 * Supplies the strategy that selects and focuses a definition's name field.
 */
package com.meldavex.rx.xmanager.present.command;

public interface NamedDefinitionPresentation {
    public SelectAndFocusNameStrategy getFocusNameStrategy();
}
