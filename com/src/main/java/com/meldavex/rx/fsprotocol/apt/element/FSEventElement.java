/*
 * Models a type annotated with @FontServerEvent for the annotation processor, keeping the event
 * code from that annotation alongside what ProtocolElement holds. Instances come only from create,
 * which rejects unannotated types, and the header size is fixed at 8.
 */
package com.meldavex.rx.fsprotocol.apt.element;

import com.meldavex.rx.fsprotocol.annotations.FontServerEvent;
import com.meldavex.rx.fsprotocol.raw.event.FSEventCode;
import com.meldavex.rx.xprotocol.apt.element.ProtocolElement;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.TypeElement;

import org.jetbrains.annotations.NotNull;

public final class FSEventElement extends ProtocolElement {
    private final FSEventCode eventCode;

    public @NotNull static FSEventElement create(ProcessingEnvironment environment, TypeElement event) {
        if (event.getAnnotation(FontServerEvent.class) != null) {
            final FontServerEvent annotation = event.getAnnotation(FontServerEvent.class);
            return new FSEventElement(environment, event, annotation.eventCode());
        }
        else {
            throw new IllegalArgumentException("Type not annotated with FontServerEvent");
        }
    }

    private FSEventElement(ProcessingEnvironment environment, TypeElement element, FSEventCode eventCode) {
        super(environment, element);
        this.eventCode = eventCode;
    }

    public FSEventCode getEventCode() {
        return eventCode;
    }

    @Override
    public int getHeaderSize() {
        return 8;
    }
}
