/*
 * Rsh settings bound to the XML type rsh-config; the class adds nothing to ExecConfigElement, so
 * create just returns a new instance.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

@XmlType(name = "rsh-config")
public class RshConfigElement extends ExecConfigElement {

    public RshConfigElement() {

    }

    @NotNull
    public static RshConfigElement create() {
        return new RshConfigElement();
    }
}
