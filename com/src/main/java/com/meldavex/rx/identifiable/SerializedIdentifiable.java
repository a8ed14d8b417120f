package com.meldavex.rx.identifiable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * A serialized instance of an identifiable object.  It keeps the actual instance safely locked away
 * in a byte array, deserializing to get the object back when needed.
 * @param <Type> The identifiable type
 */
public class SerializedIdentifiable<Type extends Identifiable> {

  /**
   * Serializes immediately, so later changes to object do not affect the stored copy. Any
   * IOException, including one from a field that cannot be serialized, becomes a RuntimeException.
   */
  @NotNull
  public static <Type extends Identifiable> SerializedIdentifiable<Type> create(Type object) {

    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(bos);
      oos.writeObject(object);
      oos.close();
      return new SerializedIdentifiable<Type>(bos.toByteArray());
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private final byte[] bytes;

  private SerializedIdentifiable(byte[] bytes) {
    this.bytes = bytes;
  }

  /**
   * Every call deserializes a new instance, so callers may change it without touching the stored
   * bytes. The cast is unchecked.
   */
  @SuppressWarnings("unchecked")
  public Type getObject() {
    try {
      ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
      ObjectInputStream ois = new ObjectInputStream(bis);
      Type identifiable = (Type)ois.readObject();
      ois.close();
      return identifiable;
    }
    catch (IOException | ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
  }
}
