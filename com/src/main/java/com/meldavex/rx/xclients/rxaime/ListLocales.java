/*
 * Prints every locale the Java runtime reports as available, in three passes over the same array:
 * raw locale codes, then display names in the default locale, then display names in French.
 */
package com.meldavex.rx.xclients.rxaime;

import java.util.Locale;

public class ListLocales
{
    private ListLocales()
    {
    }
    
    public static void main(String[] args)
    {
        Locale[] list = Locale.getAvailableLocales();
        
        for( Locale aList : list )
        {
            System.out.println(aList.toString());
        }
        
        for( Locale aList : list )
        {
            System.out.println(aList.getDisplayName());
        }
        
        for( Locale aList : list )
        {
            System.out.println(aList.getDisplayName(Locale.FRANCE));
        }
    }
}
