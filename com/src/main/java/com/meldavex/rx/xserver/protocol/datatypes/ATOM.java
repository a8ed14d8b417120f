/*
 * Wraps a raw atom number from a request and resolves it to a defined Atom. validate applies the
 * optional-zero rule, and validateNotOptional reaches the server's atom factory through the
 * request's client. The static validate does the 29-bit check and then the lookup.
 */
package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.IAtomFactory;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ATOM extends Base29BitData {

  private final boolean optionValued;

  public ATOM(Request r, @NotNull RawATOM rr, Optional optional) {
    super(r, rr.value);
    // Zero means "no atom" only when the field is declared optional. A zero in a required field
    // still goes through lookup and can fail.
    optionValued = (optional==Optional.ISOPTIONAL && value==0);
  }

  public @Nullable Atom validate() throws ErrorException {
    return optionValued ? null : validateNotOptional();
  }

  public @NotNull Atom validateNotOptional() throws ErrorException {
    return validate(value, request.getClient().getXserver().getGlobals().getAtomFactory());
  }


  /**
   * The bit check comes first, so 0x20000001 fails with BadAtom before the factory is asked. An
   * undefined number also gives BadAtom carrying the value.
   */
  public static @NotNull Atom validate(int value, @NotNull IAtomFactory atomFactory) throws ErrorException {
    validate29BitValue(value, "Top three bits of atom value must be zero", ErrorCode.BadAtom);
    Atom atom = atomFactory.getAtom(value);
    if (atom==null) {
      throw new ErrorException("Atom is not defined", ErrorCode.BadAtom, value);
    }
    return atom;
  }

  @Override
  public @NotNull String toString() {
    return "ATOM " + value;
  }
}
