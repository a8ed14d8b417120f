package com.meldavex.rx.xserver.dix.clipboard;

import org.jetbrains.annotations.NotNull;

/** This class converts between java unicode String and byte array using only 8-bit character encoding. */
public class CStringUnicodeConverter implements IUnicodeConverter
{
    /** {@inheritDoc} */
    @Override
    public String convertToUnicode(@NotNull byte[] array)
    {
        
			StringBuilder sb = new StringBuilder(array.length);	
			for (int c : array) {
				sb.append((char)(c & 0xFF));
			} 
			return sb.toString();
		
    }
    
    /** {@inheritDoc} */
    @Override
    @NotNull
    public byte[] convertToByteArray (@NotNull String s)
    {
        byte array[] = new byte[s.length()];
        
        int i = 0;
        for (char c : s.toCharArray())
        {
             // Keeps only the low 8 bits of each char, so the result has exactly one byte per
             // char; 0x0141 becomes 0x41.
             array[i++] = (byte)(c);
        }
        
        return array;
    }

}
