/*
 * Unpacks a DER BIT STRING into a boolean array in which entry i is true when bit i is set,
 * counting from the most significant bit of the first byte.
 */
package com.meldavex.security.cert;

import org.bouncycastle.asn1.DERBitString;

/**
 * A class for manipulating BIT STRINGs
 */
class BitString {
    
    private BitString() {
    }

    /**
     * Converts a DERBitString to a boolean array
     */
    public static boolean[] getBits( DERBitString bitString ) {
        byte[] bytes = bitString.getBytes();
        
        // Two bytes with 3 pad bits give 16 - 3 = 13 entries.
        int numBits = (bytes.length << 3) - bitString.getPadBits();
        boolean[] bits = new boolean[ numBits ];
        for( int i=0;i <bytes.length;i++ ) {
            int shift = 7;
            byte thisByte = bytes[i];
            for( int j=0;j<8;j++ ) {
                if ( ((thisByte >> (shift - j)) & 0x01) == 1 ) {
                    int bit = (i << 3) + j;
                    // Stops the trailing pad bits from indexing past the array.
                    if ( bit < numBits ) {
                        bits[bit] = true;
                    }
                }
            }
        }
        
        return bits;
    }
}
