package com.meldavex.rx.xserver.extensions.render.datatypes;

import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.render.structures.Repeat;
import com.meldavex.rx.xserver.protocol.datatypes.BaseDataForRequest;

import org.jetbrains.annotations.Nullable;

/**
 *
 * Extension request data type REPEAT.
 *
 * The REPEAT data type defines how a picture will be repeated to create a pattern.
 */
public class REPEAT extends BaseDataForRequest
{
   private final short raw;

   /*******************************************
    *
    * Store the raw data for later validation.
    *
    * @param r    The request that owns this type.
    * @param raw  The raw type to validate.
    */

   public REPEAT(Request r, short raw)
   {
      super(r);
      this.raw = raw;
   }

   /*******************************************
    *
    * Validate the raw data.
    *
    * @return the validated repeat.
    *
    * @throws ErrorException
    */

   public @Nullable Repeat validate() throws ErrorException
   {
      // The raw byte is first range-checked against Repeat. The value is then checked again,
      // because a value Repeat knows may still be disallowed for the Render version the client
      // registered.
      Repeat result = Request.verifyEnum(Repeat.class, raw, "Invalid repeat type");
      if(result.isInvalidForVersion(request.getClient().getRegistered(ExtensionDefinition.Render.name)))
         throw new ErrorException("Repeat type is invalid for the client's negotiated extension version",
               ErrorCode.BadValue, raw);
      return result;
   }
}
