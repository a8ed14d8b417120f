/*
 * Identifiable map that can also be changed, combining `IdentifiableMap` with a `MutableMap` keyed
 * by `UUID`.
 */
package com.meldavex.rx.xmanager.model.repository;

import com.meldavex.rx.bind.model.map.MutableMap;

import java.util.UUID;

public interface MutableIdentifiableMap<ValueType>
		extends IdentifiableMap<ValueType>, MutableMap<UUID,ValueType>
{
}
