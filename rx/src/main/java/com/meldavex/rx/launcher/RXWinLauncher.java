/*
 * Loads the native library rxwinlauncher once, at class initialization, and exposes
 * getKnownFolderPath, which passes a GUID's eleven fields to a native method and returns its
 * String. WindowsKnownFolderIDs builds the GUIDs for a fixed set of folders. Callers can check
 * isLoaded first, because a load failure only prints to stderr and leaves loaded false.
 */
package com.meldavex.rx.launcher;

public class RXWinLauncher {
    private static final String DLL_NAME = "rxwinlauncher";

    /**
     * Set once during class initialization; a failed load is recorded as false rather than thrown,
     * so the class can still be initialized.
     */
    private static final boolean loaded = loadMyLibrary();

    /**
     * System.loadLibrary maps the name to a platform file, such as rxwinlauncher.dll on Windows,
     * and searches java.library.path; only UnsatisfiedLinkError is caught and turned into false.
     */
    private static boolean loadMyLibrary() {
        try {
            System.loadLibrary(DLL_NAME);
            return true;
        } catch (UnsatisfiedLinkError ex) {
            System.err.println("Failed to load " + DLL_NAME);
            System.err.println(ex.getMessage());
            return false;
        }
    }
    
    /**
     * Result of the single load attempt; when false, calls into NativeMethods throw
     * UnsatisfiedLinkError.
     */
    public static boolean isLoaded() {
        return loaded;
    }
    
    /**
     * Unpacks the GUID into primitives in declaration order, data1 first and the eight data4 bytes
     * last, since the native method takes no object; the String comes straight from native code.
     */
    public static String getKnownFolderPath(GUID uuid) {
        return NativeMethods.getKnownFolderPath(uuid.data1, uuid.data2,
                           uuid.data3, uuid.data4Part1, uuid.data4Part2,
                           uuid.data4Part3, uuid.data4Part4, uuid.data4Part5,
                           uuid.data4Part6, uuid.data4Part7, uuid.data4Part8);
    }
    
    /**
     * This is a List of the Windows Known Folder GUIDs that we can use
     */
    public static final class WindowsKnownFolderIDs {
        // Note: The guids below are the Windows KNOWNFOLDERID values.
        
        public static GUID getLocalAppData() {
            // Each getter builds a new GUID from literals laid out as one int, two shorts and
            // eight bytes; the (short) and (byte) casts keep only the low bits, so literals above
            // the signed range become negative Java values with the same bit pattern.
            return new GUID(0xF1B32785, (short)0x6FBA, (short)0x4FCF,
                             (byte)0x9D, (byte)0x55, 
                             (byte)0x7B, (byte)0x8E, (byte)0x7F,
                             (byte)0x15, (byte)0x70, (byte)0x91);
        }

        public static GUID getDesktop() {
            return new GUID(0xB4BFCC3A, (short)0xDB2C, (short)0x424C,
                             (byte)0xB0, (byte)0x29,
                             (byte)0x7F, (byte)0xE9, (byte)0x9A,
                             (byte)0x87, (byte)0xC6, (byte)0x41);
        }

        public static GUID getDocuments() {
            return new GUID(0xFDD39AD0, (short)0x238F, (short)0x46AF,
                               (byte)0xAD, (byte)0xB4, 
                               (byte)0x6C, (byte)0x85,
                               (byte)0x48, (byte)0x03, 
                               (byte)0x69, (byte)0xC7);
        }            
        
        public static GUID getTemplates() {
            return new GUID(0xA63293E8, (short)0x664E, (short)0x48DB,
                               (byte)0xA0, (byte)0x79,
                               (byte)0xDF, (byte)0x75, (byte)0x9E,
                               (byte)0x05, (byte)0x09, (byte)0xF7);            
        }
        
        public static GUID getCommonTemplates() {
            return new GUID(0xB94237E7, (short)0x57AC, (short)0x4347,
                               (byte)0x91, (byte)0x51,
                               (byte)0xB0, (byte)0x8C, (byte)0x6C,
                               (byte)0x32,
                               (byte)0xD1, (byte)0xF7);            
        }

        public static GUID getProgramData() {
            return new GUID(0x62AB5D82, (short)0xFDC1, (short)0x4DC3,
                               (byte)0xA9, (byte)0xDD, 
                               (byte)0x07, (byte)0x0D, (byte)0x1D,
                               (byte)0x49, (byte)0x5D, (byte)0x97);            
        }
        
        public static GUID getRoamingAppData() {
            return new GUID(0x3EB685DB, (short)0x65F9, (short)0x4CF6,
                               (byte)0xA0, (byte)0x3A, 
                               (byte)0xE3, (byte)0xEF, (byte)0x65,
                               (byte)0x72, (byte)0x9F, (byte)0x3D);            
        }

        public static GUID getProgramFiles() {
            return new GUID(0x905e63b6, (short)0xc1bf, (short)0x494e,
                               (byte)0xb2, (byte)0x9c,
                               (byte)0x65, (byte)0xb7, (byte)0x32,
                               (byte)0xd3,
                               (byte)0xd2, (byte)0x1a);            
        }        

        /**
         * Private, so only code inside RXWinLauncher can create an instance.
         */
        private WindowsKnownFolderIDs() {
        }
    }

    // This is a Java-representation of a Global Id (GUID)
    public static final class GUID {
        /**
         * Public final fields in GUID layout: data1 is 32 bits, data2 and data3 are 16 bits, and
         * data4Part1 to data4Part8 are the eight trailing bytes.
         */
        public final int data1;
        public final short data2;
        public final short data3;
        public final byte data4Part1;
        public final byte data4Part2;
        public final byte data4Part3;
        public final byte data4Part4;
        public final byte data4Part5;
        public final byte data4Part6;
        public final byte data4Part7;
        public final byte data4Part8;

        /**
         * Private, so GUIDs come only from code inside RXWinLauncher, such as the
         * WindowsKnownFolderIDs getters; values are stored as given, unchecked.
         */
        private GUID(int data1, short data2, short data3, 
                      byte data4Part1, byte data4Part2, 
                      byte data4Part3, byte data4Part4, 
                      byte data4Part5, byte data4Part6,
                      byte data4Part7, byte data4Part8) {
            this.data1 = data1;
            this.data2 = data2;
            this.data3 = data3;
            this.data4Part1 = data4Part1;
            this.data4Part2 = data4Part2;
            this.data4Part3 = data4Part3;
            this.data4Part4 = data4Part4;
            this.data4Part5 = data4Part5;
            this.data4Part6 = data4Part6;
            this.data4Part7 = data4Part7;
            this.data4Part8 = data4Part8;
        }
    }
    
    // This class is a static class.  So make sure we can't instantiate it.
    private RXWinLauncher() {
    }
    
    // This static class is used to declare the "native" methods in this DLL.
    private static class NativeMethods {
        /**
         * Native entry point whose parameters mirror the GUID fields in order; it works only after
         * loadMyLibrary has succeeded.
         */
        public static native String getKnownFolderPath(int data1, short data2, 
                           short data3, byte data4Part1, byte data4Part2,
                           byte data4Part3, byte data4Part4, byte data4Part5,
                           byte data4Part6, byte data4Part7, byte data4Part8);
    }
}
