/*
 * One action that selects a name field's text and focuses it.
 */
package com.meldavex.rx.xmanager.present.command;

public interface SelectAndFocusNameStrategy {
    public void selectAndFocusName();
}
