/*
 * Binds a server socket to a port drawn at random from a configured inclusive range. bind()
 * validates the range and the attempt count, then tries up to aTryMax distinct ports from
 * generateSequence in turn. It stops at the first successful bind and raises RXException with
 * NoPortError if none succeeds. Both ports must be set to positive values before bind is called.
 */
package com.meldavex.rx.session.nio;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.session.NoPortError;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.util.Random;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SocketBinder {

   public static final Logger logger = LogManager.getLogger();

   private int start = 0;
   private int end = 0;

   public SocketBinder() {
   }

   public void setStartPort(int aStartPort) {
      start = aStartPort;
   }

   public void setEndPort(int aEndPort) {
      end = aEndPort;
   }

   public void bind(ServerSocket aSocket, InetAddress aBindAddress, Integer aTryMax) throws RXException {
      if (end < start) {
         throw new IllegalArgumentException("End is less than start!");
      }

      if ((end > 0) && (start > 0)) {

         // Each attempt uses a different port, so the attempt count cannot exceed the number of
         // ports in the range; for example, 5000..5002 allows at most 3.
         if (aTryMax > (end - start + 1)) {
            throw new IllegalArgumentException("Attempt argument is greater than range!");
         }
         int[] ports = generateSequence(aTryMax);
         int x = 0;
         for (; x < aTryMax; x++) {
            int port = ports[x];
            try {
               SocketAddress socketAddress = new InetSocketAddress(aBindAddress, port);
               aSocket.bind(socketAddress);
            } catch (IOException e) {
               logger.debug("Couldn't listen on port " + port + ", trying again.", e);
               //Ok, eat the exception, we'll try for another port
               continue;
            }
            break;  //We successfully bound to a port
         }

         // This point is reached either after a successful break or after every attempt has
         // failed, and only the socket's bound state tells which.
         if (!aSocket.isBound()) {
            throw new RXException(new NoPortError());
         }
      }
      else {
         throw new IllegalArgumentException("Port values must be greater than zero!");
      }
   }

   /**
    * Partial Fisher-Yates shuffle that picks aSequenceCount distinct ports from the range, with no
    * repeats.
    */
   int[] generateSequence(int aSequenceCount) {
      int count = end - start + 1;
      int[] numbers = new int[count];
      int x = 0;
      for (int i = start; i <= end; i++) {
         numbers[x++] = i;
      }

      int[] rndSeq = new int[aSequenceCount];
      Random rnd = new Random();
      int n = count;
      for (int i = 0; i < aSequenceCount; i++) {
         x = rnd.nextInt(n);
         rndSeq[i] = numbers[x];
         // The chosen slot is overwritten with the last unused value and the pool shrinks by one,
         // so no port is picked twice. For example, from pool [7,8,9], picking index 0 yields 7
         // and leaves the pool as [9,8].
         numbers[x] = numbers[--n];
      }

      return rndSeq;
   }
}
