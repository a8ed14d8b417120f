package com.meldavex.rx.xmanager.model;

import com.meldavex.rx.bind.model.bean.ObservableBean;

import java.util.UUID;

/**
 * Represents a model element that has an ID
 * which is generally a UUID. UUIDs are unique and
 * can reference other model elements.
 */
public interface IdentifiableBean extends ObservableBean {

    /**
     * @return id which is a UUID
     */
    UUID getId();
}
