/*
 * Holds an immutable major/minor version pair and negotiates a version that a requester can use.
 * Pairs are equal and hash alike when both numbers match. isBefore orders versions by major number
 * first and then by minor.
 */
package com.meldavex.rx.xserver.dix.structures;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MajorMinor implements Serializable {
   public final int major;
   public final int minor;


   public MajorMinor(final int pMajor, final int pMinor) {
      major = pMajor;
      minor = pMinor;
   }

   @Override
   public boolean equals(@Nullable Object o) {
      if (this == o)
         return true;
      if (o == null || getClass() != o.getClass())
         return false;

      MajorMinor pair = (MajorMinor) o;

      if (major != pair.major)
         return false;
      return minor == pair.minor;

   }

   @Override
   public int hashCode() {
      int result = major;
      result = 31 * result + minor;
      return result;
   }

   @NotNull
   public MajorMinor negotiate(int requestedMajor, int requestedMinor, final int[] minorForPastMajors) {
      // a negative value asks for the largest value. pick the smaller of either what we support or what was requested.
      if (requestedMajor < 0) {
         requestedMajor = 0x7FFFFFFF;
      }
      if (requestedMinor < 0) {
         requestedMinor = 0x7FFFFFFF;
      }
      final MajorMinor result;
      // A major above ours caps at our full version. For example, with ours 2.3, a request for 3.0
      // gives 2.3, and a request for 2.5 gives 2.3 through the next branch.
      if (requestedMajor > major) {
         result = new MajorMinor(major, minor);
      } else if (requestedMajor == major) {
         int ourMinor = Math.min(minor, requestedMinor);
         result = new MajorMinor(major, ourMinor);
      } else {
         // For a lower major the requested major is kept and its minor is capped by the table. For
         // example, with a table entry of 7 for major 1, a request for 1.(-1) gives 1.7.
         int ourMinor = Math.min(minorForPastMajors[requestedMajor], requestedMinor);
         result = new MajorMinor(requestedMajor, ourMinor);
      }
      return result;
   }

   public boolean isBefore(final int pMajor, final int pMinor) {
      // Examples: 2.3 isBefore(2,4) and isBefore(3,0) are true, and isBefore(2,3) is false.
      return (major < pMajor || (major == pMajor && minor < pMinor));
   }

}
