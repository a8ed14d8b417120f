package com.meldavex.rx.compressor.jdxpc;

import com.meldavex.rx.util.Closer;
import com.meldavex.rx.xserver.clientconnector.SerializedObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteStub;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.jetbrains.annotations.Nullable;

/**
 * Compression utility methods.
 */
public class CompressionUtility {
  private static final String EXCEPTION_SERIALIZING_FIELD = "exception serializing field";
  private static final String EXCEPTION_DESERIALIZING_FIELD = "exception deserializing field";

  private CompressionUtility() {
  }


  static public SerializedObject serialize(Serializable o, boolean gzipped) {
    return serialize((Object) o, gzipped);
  }

  static public SerializedObject serialize(Remote o, boolean gzipped) {
    return serialize((Object) o, gzipped);
  }

  /**
   * Serialize data structure to a byte array.
   *
   * @param obj   object to serialize
   * @param gzipped true => emit GZIP compressed byte array
   * @return serialized object; may be passed to deserialize to reconstitute original object
   */
  static private SerializedObject serialize(Object obj, boolean gzipped) {
    SerializedObject bos = new SerializedObject();
    OutputStream out = bos;
    ObjectOutputStream s = null;
    try {
      if (gzipped) {
        out = new GZIPOutputStream(out);
      }
      s = new MyObjectOutputStream(out);
      s.writeObject(obj);
    } catch (IOException ioe) {
      throw new RuntimeException(EXCEPTION_SERIALIZING_FIELD, ioe);
    } finally {
      Closer.close(s);
    }
    return bos;
  }

  /**
   * Deserialize object from a byte array.
   *
   * @param buf byte array to deserialize
   * @param gzipped true => assume byte array is GZIP compressed
   * @return reconstituted object
   */
  @Nullable
  static public Object deserialize(byte[] buf, boolean gzipped) {
    return deserialize(buf, gzipped, null);
  }

  /**
   * Deserialize object from a byte array, reading only the classes the filter admits.
   *
   * @param buf byte array to deserialize
   * @param gzipped true => assume byte array is GZIP compressed
   * @param filter admits the classes the byte array may hold; null admits any class
   * @return reconstituted object
   */
  @Nullable
  static public Object deserialize(byte[] buf, boolean gzipped, @Nullable ObjectInputFilter filter) {
    ObjectInputStream s = null;
    try {
      InputStream in = new ByteArrayInputStream(buf);
      if (gzipped) {
        in = new GZIPInputStream(in);
      }
      s = new ObjectInputStream(in);
      if (filter != null) {
        s.setObjectInputFilter(filter);
      }
      return s.readObject();
    } catch (IOException ioe) {
      throw new RuntimeException(EXCEPTION_DESERIALIZING_FIELD, ioe);
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(EXCEPTION_DESERIALIZING_FIELD, e);
    } finally {
      Closer.close(s);
    }
  }

  private static class MyObjectOutputStream extends ObjectOutputStream {
    private MyObjectOutputStream(OutputStream out) throws IOException {
      super(out);
      enableReplaceObject(true);
    }

    @Override
    protected Object replaceObject(Object obj) {
      if (obj instanceof Remote && !(obj instanceof RemoteStub)) {
        try {
          obj = RemoteObject.toStub((Remote) obj);
        } catch (NoSuchObjectException e) {
          // ok
        }
      }
      return obj;
    }
  }
}
