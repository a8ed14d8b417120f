package com.meldavex.rx.xserver.dix.clipboard;

import java.nio.charset.Charset;
import java.util.SortedMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** This class lists all available charsets. */
public class CharsetLister
{
    private static final Logger logger = LogManager.getLogger();
    
    /**
     * Not instantiable; the class is only run through main.
     */
    private CharsetLister()
    {
        
    }

    /**
     *  Contains the main method.
     * 
     * @param args the arguments
     */
    public static void main(String[] args)
    {
        // Keys are canonical charset names in sorted order, logged one per line.
        SortedMap<String, Charset> map = Charset.availableCharsets();
        logger.info("JVM contains the following charsets:");
        for (String s : map.keySet())
        {
            logger.info(s);
        }

    }

}
