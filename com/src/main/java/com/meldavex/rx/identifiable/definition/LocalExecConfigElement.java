/*
 * JAXB-mapped local-exec-config element with no fields beyond ExecConfigElement; create only calls
 * the no-arg constructor.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

@XmlType(name = "local-exec-config")
public class LocalExecConfigElement extends ExecConfigElement {
    @NotNull
    public static LocalExecConfigElement create() {
        return new LocalExecConfigElement();
    }
}
