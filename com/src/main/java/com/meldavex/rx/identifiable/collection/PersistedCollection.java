/*
 * Fills a volatile collection at construction with a serialized copy of each given object, keyed
 * by its id. Because copies are stored, later changes to the passed-in objects do not reach the
 * collection. A null list leaves the collection empty.
 */
package com.meldavex.rx.identifiable.collection;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.SerializedIdentifiable;

import java.util.List;

/**
 * A volatile collection pre-filled with the given objects.
 */
public class PersistedCollection<Type extends Identifiable> extends VolatileCollection<Type> {
  public PersistedCollection(Class<Type> category, List<Type> objects) {
    super(category);
    if (objects != null) {
      for (Type object : objects) {
        SerializedIdentifiable<Type> serializedObject = SerializedIdentifiable.create(object);
        objectsById.put(object.getId(), serializedObject);
        objectAdded(object);
      }
    }
  }
}
