/*
 * Describes one resource entry: a 16-bit client index, a resource type name with its explicit
 * length, and a drawable. The constructor stores all four values and then asserts that the length
 * matches the string. equals and hashCode cover every field, and debugString prints the three
 * scalar fields before handing the builder to the drawable.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawGLX_Resource implements Serializable {
  @CARD16
  public final int clientIndex;
  @CARD16
  public final int resourceTypeNameLength;
  /**
   * The STRING8 annotation names resourceTypeNameLength as the length source for this string.
   */
  @STRING8(value="that.resourceTypeNameLength")
  @NotNull
  public final String resourceTypeName;
  @NotNull
  public final RawDRAWABLE xid;

  public RawGLX_Resource(int clientIndex, int resourceTypeNameLength, @NotNull String resourceTypeName, @NotNull RawDRAWABLE xid) {
    this.clientIndex = clientIndex;
    this.xid = xid;
    this.resourceTypeNameLength = resourceTypeNameLength;
    this.resourceTypeName = resourceTypeName;
    // This check runs only when assertions are enabled and counts UTF-16 chars; with assertions
    // off, a mismatched length is stored as given. Example: length 3 with "abcd" fails the
    // assertion.
    assert(resourceTypeNameLength == resourceTypeName.length());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    RawGLX_Resource that = (RawGLX_Resource) o;

    return clientIndex == that.clientIndex &&
      resourceTypeNameLength == that.resourceTypeNameLength &&
      resourceTypeName.equals(that.resourceTypeName) &&
      xid.equals(that.xid);
  }

  @Override
  public int hashCode() {
    int result = clientIndex;
    result = 31 * result + resourceTypeNameLength;
    result = 31 * result + resourceTypeName.hashCode();
    result = 31 * result + xid.hashCode();
    return result;
  }

  public void debugString( @NotNull ProtocolDebugBuilder t){
    t.decimal("client ",clientIndex);
    t.decimal("ResourceType name length",resourceTypeNameLength);
    t.string("ResourceType name",resourceTypeName);
    xid.debugString(t);
  }
}
