/*
 * Pairs a newly created client element with the name of the file it was read from; both fields are
 * public, and the name stays null until it is set.
 */
package com.meldavex.rx.migrate.hummingbird;

import com.meldavex.rx.identifiable.definition.XClientElement;

import org.jetbrains.annotations.NotNull;

/**
 * A migrated X client together with the name of the file it came from, which sessions use to find
 * their clients.
 */
public class CommonXClientElement {

    public final @NotNull XClientElement clientElement;

    public String fileName;

    public CommonXClientElement() {
        clientElement = XClientElement.create();
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
