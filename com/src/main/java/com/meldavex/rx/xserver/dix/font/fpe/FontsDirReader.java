/*
 * Parses a fonts.dir stream into a FontsDir. The first line declares how many entries follow, and
 * each later non-empty line pairs a file name with a font name. Lines that name the same file are
 * merged into one entry whose font names keep their file order, and entries keep the order in
 * which their file first appeared.
 */
package com.meldavex.rx.xserver.dix.font.fpe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class FontsDirReader {
	
	private FontsDirReader() {
		// nothing to do
	}
	
	//
	// Read font.dir info
	//
	public @NotNull static FontsDir read( InputStream rawFileIn ) throws IOException {
		
		List<FontsDir.Entry> entries = new ArrayList<FontsDir.Entry>();
		Map<String,FontsDir.Entry> entriesByFile = new HashMap<String,FontsDir.Entry>();
		
		BufferedReader fileIn = new BufferedReader( new InputStreamReader( rawFileIn ) );
		
		int countLeft;
        
        try {
            String countVal = fileIn.readLine();
            if( countVal == null ) {
            	throw new IOException( "missing first line of font.dir" );
            }
            countLeft = Integer.parseInt(countVal.trim());
            
        } catch( IOException ex ) {
        	throw new IOException( "missing first line of font.dir", ex );
        } catch( NumberFormatException ex ) {
            throw new IOException( "malformed integer, first line of font.dir", ex );
        }

        for( String line = fileIn.readLine(); line != null; line = fileIn.readLine() ) {
        	// Splitting into at most two parts keeps the font name whole, spaces included: "f.pcf
        	// my font" gives "f.pcf" and "my font".
        	String[] filepathAndXLFD = line.split( "\\s+", 2 );
        	
        	if( line.length() != 0 ) {
        		// With a count of 2 and three entry lines, the third fails because countLeft is
        		// already 0. Fewer lines than declared are accepted.
        		if( filepathAndXLFD.length != 2 || countLeft-- <= 0 ) {
        			throw new IOException( "bad syntax; expected <filename> <fontname>, saw:"+line );
        		} else {
        			String filename = filepathAndXLFD[0];
        			String fontName = filepathAndXLFD[1].intern();
        			
        			// The map finds the entry already made for a repeated file name, while the
        			// list holds the output order.
        			FontsDir.Entry entry = entriesByFile.get( filename );
            		if( entry == null ) {
        				entry = new FontsDir.Entry( filename, new ArrayList<String>() );
        				entries.add( entry );
        				entriesByFile.put( filename, entry );
        			}
        			entry.getXlfds().add( fontName );
        		}
        	}
        }
		
		return new FontsDir( entries );
	}

}
