package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.buffer.BasicByteBuffer;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * The no-op message.
 */
class NoOp extends Message
{
   /**
    * The no-op message has no body, so both reading and writing expect exactly zero bytes.
    */
   private static final int BODY_LENGTH = 0;

   /**
    * Reads a no-op message, which has no body.
    *
    * @param bodyLength should be 0
    * @return the no-op instance
    * @throws IOException if the message is not valid (if bodyLength is not 0)
    */
   @NotNull
   public static NoOp read(int bodyLength) throws IOException
   {
      // A nonzero length is rejected rather than skipped, so the caller sees the bad stream as an
      // IOException.
      if (bodyLength != BODY_LENGTH)
         throw new IOException("Invalid length for NoOp message: " + bodyLength);
      return new NoOp();
   }

   NoOp()
   {
      super(MessageType.NoOp);
   }

   @Override
   public int getBodyLength()
   {
      return BODY_LENGTH;
   }

   @Override
   public void write(BasicByteBuffer buffer)
   {
      // no body to write
   }

   @Override
   public String toString()
   {
      return getClass().getSimpleName();
   }
}
