/*
 * Keeps an in-memory list of HostKey entries read from a known-hosts text file, answers whether a
 * presented public key matches a stored one for a host, and writes the list back out. open parses
 * each nonblank line into a host list, a key type name and a Base64 key, then decodes the key into
 * a HostKey. check, add and remove all work on that one shared Vector, and save and dump write it
 * out through each HostKey's own dump. Host fields may be comma-separated lists that isIncluded
 * matches ignoring case, and a key's numeric type comes from getType reading the algorithm name
 * inside the encoded key bytes.
 */
package com.meldavex.ssh.client.hostauth;

import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.openssh.SshEncodedPublicKeySpec;
import com.meldavex.security.util.Base64;
import com.meldavex.ssh.message.Message;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KnownHostsFile implements HostKeyRepository
{
    /**
     * Open a known host file, parse it, and return a new KnownHostFile representing it. 
     * @param filename The filename.
     * @return The KnownHostFile.
     * @throws IOException If an I/O error occurs.
     * @throws InvalidKnownHostsFileException If the file format is invalid.
     */
    public static KnownHostsFile open( String filename ) throws IOException, InvalidKnownHostsFileException
    {
        // Stays null until the stream is opened, so the finally block closes only a stream that
        // was actually created.
        FileInputStream fis = null;

        try
        {
            fis = new FileInputStream( filename );

            return open( fis );
        }
        finally
        {
            if( fis != null )
            {
                // Close failures are swallowed so they cannot replace a read or format exception
                // thrown by open( fis ).
                try { fis.close(); } catch( IOException e ) {}
            }
        }
    }
    
    
    /**
     * Open a known host file from an <code>InputStream</code>, parse it, and return a new KnownHostFile representing it. 
     * @param in The <code>InputStream</code> to read from.
     * @return The KnownHostFile.
     * @throws IOException If an I/O error occurs.
     * @throws InvalidKnownHostsFileException If the file format is invalid.
     */
    public static KnownHostsFile open( InputStream in ) throws IOException, InvalidKnownHostsFileException
    {
        Vector hostKeys = new Vector();
        
        // The reader decodes bytes with the platform default charset.
        BufferedReader reader = new BufferedReader( new InputStreamReader( in ) );
        
        // Group 1 is greedy and backtracks, so the host part runs up to the last space before a
        // recognised algorithm name that is still followed by a key. Group 3 is the key, ending at
        // the next space, and the optional group 4 is never used. Example: "a,b ssh-rsa AAAA user"
        // gives host "a,b", type "ssh-rsa" and key "AAAA".
        final Pattern pattern = Pattern.compile( "(.*) (ssh-rsa-sha2-256@meldavex.com|rsa-sha2-512|rsa-sha2-256|ssh-rsa|ssh-dss|ecdsa-sha2-nistp256|ecdsa-sha2-nistp384|ecdsa-sha2-nistp521) ([^ ]*)( .*)?$" );
        
        for( String line = reader.readLine(); line != null; line = reader.readLine() )
        {
            // Empty and whitespace-only lines are skipped, but any other line that fails the
            // pattern aborts the whole load with no partial result.
            if( line.trim().length() > 0 )
            {
                Matcher matcher = pattern.matcher( line );
                
                if( matcher.matches() == false )
                {
                    throw new InvalidKnownHostsFileException();
                }
                
                String host = matcher.group( 1 );
                String type = matcher.group( 2 );
                String encodedKey = matcher.group( 3 );
                
                // The pattern already limits group 2 to names getKeyType accepts, so this call
                // only maps the name to its number.
                int keyType = getKeyType( type );
                
                // It's already base 64; convert it to a byte array, then decode from Base64 and store in the host key
                byte[] decodedKey = Base64.fromBase64( Message.convertToBytes( encodedKey ) );
                
                // The decoded binary blob is stored, and check and add compare it byte for byte
                // with keySpec.encode() output.
                HostKey hostKey = new HostKey( host, keyType, decodedKey );
                
                hostKeys.add( hostKey );
            }
        }
        
        // Input with no usable lines still yields a repository, just an empty one.
        return new KnownHostsFile( hostKeys );
    }

    
    /**
     * Map a key type name to an identifier.
     * @param type The key type name.
     * @return The identifier (0 = DSA, 1 = RSA, 2/3/4 = ECDSA P-256/P-384/P-521).
     * @throws InvalidKnownHostsFileException If the type name is not valid.
     */
    private static int getKeyType( String type ) throws InvalidKnownHostsFileException
    {
        // All four RSA names map to 1, so RSA entries with different signature names count as the
        // same type in check and add.
        if( type.equals( "ssh-dss" ) )
        {
            return 0;
        }
        else if( ( type.equals( "ssh-rsa" ) ) ||
                 ( type.equals("ssh-rsa-sha2-256@meldavex.com" ) ) ||
                 ( type.equals("rsa-sha2-512" ) ) ||
                 ( type.equals("rsa-sha2-256" ) ) )
        {
            return 1;
        }
        else if( type.equals( "ecdsa-sha2-nistp256" ) )
        {
            return 2;
        }
        else if( type.equals( "ecdsa-sha2-nistp384" ) )
        {
            return 3;
        }
        else if( type.equals( "ecdsa-sha2-nistp521" ) )
        {
            return 4;
        }
        else
        {
            throw new InvalidKnownHostsFileException();
        }
    }
    
    /**
     * Create a new KnownHostsFile given an initial list of host keys.
     * @param hostKeys A vector of HostKeys.
     */
    public KnownHostsFile( Vector hostKeys )
    {
        // The caller's Vector is kept as the live store, so changes made through either reference
        // are seen by both.
        this.hostKeys = hostKeys;
    }
    
    /**
     * Add a list of HostKeys.
     * @param hosts List of HostKeys.
     * @throws InvalidKeyEncodingException If a key could not be encoded correctly.
     */
    public final void addHosts( Vector hosts ) throws InvalidKeyEncodingException
    {
        // Each entry is re-encoded and merged through add, so an incoming key replaces a stored
        // key of the same host and type instead of being duplicated.
        int count = hosts.size();
        
        for (int i = 0; i < count; i++)
        {
            // Get each HostKey from the Vector
            HostKey hk = (HostKey) hosts.elementAt( i );
            
            // Retrieve the hostname
            String host = hk.getHost();
            
            // Retrieve the public key
            SshEncodedPublicKeySpec keySpec = SshEncodedPublicKeySpec.create( hk.getKey() );
            
            // Add the HostKey
            add( host, keySpec );
        }
    }
    
    /**
     *
     * Return a list of all HostKeys.
     * @return List of HostKeys.
     */
    public final Vector getHosts()
    {
        // Returns the internal Vector itself, so changes made to it alter this repository.
        return hostKeys;
    }
    
    /**
     * Check whether the specified key exists for the specified host.
     * @param host The name of the host.
     * @param key The public key.
     * @return <code>0</code> if the key matches, <code>1</code> if a key exists for the host but does not match
     * or <code>2</code> if no key exists for the host.  
     */
    public int check( String host, PublicKey key )
    {
        if( host == null )
        {
            throw new IllegalArgumentException( "Invalid host: host name is null" );
        }
        else if( host.length() == 0 )
        {
            throw new IllegalArgumentException( "Invalid host: host name is zero length" );
        }
        
        if( key == null )
        {
            throw new IllegalArgumentException( "Invalid public key: key is null" );
        }
       
        // Encoding the presented key into the stored form lets the loop below compare raw bytes.
        SshEncodedPublicKeySpec keySpec = SshEncodedPublicKeySpec.create( key );
        
        byte[] encodedKey = keySpec.encode();
        
        int type = getType( encodedKey );
        
        int i;
        
        // The first entry that shares a name with host and has the same type decides the result.
        // Entries of other types are passed over, so a host stored only with a DSA key gives 2,
        // not 1, for an RSA key.
        for (i = 0; i < hostKeys.size(); i++)
        {
            HostKey hk = (HostKey) hostKeys.elementAt( i );
            
            if ( isIncluded( hk.getHost(), host ) )
            {
                if( hk.getType() == type )
                {
                    if( Arrays.equals( hk.getKey(), encodedKey ) )
                    {
                        return 0;
                    }
                    else
                    {
                        return 1;
                    }
                }
            }
        }
        
        return 2;
    }
    
    /**
     * Adds a host key to the known hosts, replacing the stored key if the host name and key type already exist.
     * @param host The name of the host.
     * @param key The public key.
     * @throws IllegalArgumentException If there is any problem with the key.
     */
    public final void add( String host, PublicKey key ) throws IllegalArgumentException
    {
        if( host == null )
        {
            throw new IllegalArgumentException( "Invalid host: host name is null" );
        }
        else if( host.length() == 0 )
        {
            throw new IllegalArgumentException( "Invalid host: host name is zero length" );
        }
        
        if( key == null )
        {
            throw new IllegalArgumentException( "Invalid public key: key is null" );
        }
        
        SshEncodedPublicKeySpec keySpec = SshEncodedPublicKeySpec.create( key );
        
        add( host, keySpec );
    }
    
    /**
     *
     * Add an encoded public key to the known hosts, replacing the stored key if the host name and key type already exist.
     * @param host The name of the host.
     * @param keySpec The encoded public key.
     */
    private void add( String host, SshEncodedPublicKeySpec keySpec )
    {
        byte[] encodedKey = keySpec.encode();
        
        int type = getType( encodedKey );
        int i;
        
        for (i = 0; i < hostKeys.size(); i++)
        {
            HostKey hk = (HostKey) hostKeys.elementAt( i );
            
            // A case-insensitive match of the whole host string always counts, while overlap
            // through isIncluded counts only when the new host is a single name. Example: stored
            // "a,c" and add("a") of the same type replaces the key, and the stored host string
            // stays "a,c". Adding "a,b" instead appends a new entry.
            if ( host.equalsIgnoreCase( hk.getHost() ) || ( host.indexOf( ',' ) < 0 && isIncluded( hk.getHost(), host ) ) )
            {
                if (hk.getType() == type)
                {
                    // The host name is already stored with this key type, so simply
                    // replace the current hostkey with the new one
                    hk.setKey( encodedKey );
                    
                    return;
                }
            }
        }
        
        // We have not found a key that matches the host name supplied
        // so create a new HostKey and add it to the vector
        HostKey hk = new HostKey( host, type, encodedKey );
        
        // No entry has this host and type, so the key is appended and will be written after the
        // loaded entries.
        hostKeys.addElement( hk );
    }
    
    /**
     * Remove a host key.
     * @param key The decoded key data.
     */
    public final void remove( byte[] key )
    {
        // A null or empty key array is rejected before the search.
        if( key == null || key.length == 0 )
        {
            throw new IllegalArgumentException( "Invalid key: key contents are null" );
        }
        else if( key.length == 0 )
        {
            throw new IllegalArgumentException( "Invalid key: key length is too short" );
        }
        
        // Now delete the HostKey from the known host vector
        int i;
        for (i = 0; i < hostKeys.size(); i++)
        {
            HostKey hk = (HostKey) hostKeys.elementAt( i );
            
            // Matching uses the key bytes alone, whatever the host or type.
            if ( Arrays.equals( hk.getKey(), key ) )
            {
                hostKeys.removeElement( hk );
            }
        }
    }

    
    /**
     * Tests whether or not this repository is empty (contains no host keys);
     * @return <code>true</code> if this repository is empty, <code>false</code> otherwise.
     */
    public final boolean isEmpty()
    {
        return( hostKeys.size() == 0 );
    }
    
    /**
     * Methods for writing out a known hosts file -- used to save changes.
     * @param filename Full path and name of known hosts file.
     * @throws IOException If there is a problem writing the file.
     */
    public final void save( String filename ) throws IOException
    {
        FileOutputStream fos = null;
        
        try
        {
            // FileOutputStream truncates an existing file, so the file is rewritten entirely from
            // the in-memory list.
            fos = new FileOutputStream( filename );
            
            dump( fos );
        }
        finally
        {
            if( fos != null )
            {
                // As in open, close errors are ignored so they cannot hide an exception from dump.
                try { fos.close(); } catch( IOException e ) {}
            }
        }
    }
    
    /**
     * Methods for writing out a known hosts file -- used to save changes.
     * @param out The <code>OutputStream</code> to write to.
     * @throws IOException If there is a problem writing the file.
     */
    public final void dump( OutputStream out ) throws IOException
    {
        int i;
        
        // Entries are written in Vector order: loaded entries first, then entries appended by add.
        for( i = 0; i < hostKeys.size(); i++ )
        {
            HostKey hk = (HostKey) hostKeys.elementAt( i );
            
            hk.dump( out );
        }
    }

    
    /**
     * Returns the type of the encoded key.
     * @return An integer constant indicating the key type (0 = DSA, 1 = RSA, 2/3/4 = ECDSA P-256/P-384/P-521).
     */
    static int getType( byte[] key )
    {
        // Arrays too short to hold a length prefix are treated as RSA.
        if( key == null || key.length < 4 )
        {
            return 1;
        }
        
        // Read the length of the key type string
        int length = key[ 3 ];
        // Only the low byte of the four-byte length prefix is read, and the name starts at index
        // 4. Example: 00 00 00 07 followed by "ssh-rsa" gives length 7.
        byte[] keytypeBytes = new byte[ length ]; 
        
        // Clipping keeps arraycopy inside key when the prefix claims more bytes than remain, and
        // the uncopied tail of keytypeBytes stays zero.
        int tocopy = Math.min( length, key.length - 4 );
        
        System.arraycopy( key, 4, keytypeBytes, 0, tocopy );
        
        String keytype = new String( keytypeBytes );
        
        // DSA and RSA are matched by prefix, while the ECDSA names must match in full, ignoring
        // case.
        if( keytype.startsWith( "ssh-dss" ) ) 
        {
            return 0;
        }
        else if( keytype.startsWith( "ssh-rsa" ) ) 
        {
            return 1;
        }
        else if( keytype.equalsIgnoreCase( "ecdsa-sha2-nistp256" ) )
        {
            return 2;
        }
        else if( keytype.equalsIgnoreCase( "ecdsa-sha2-nistp384" ) )
        {
            return 3;
        }
        else if( keytype.equalsIgnoreCase( "ecdsa-sha2-nistp521" ) )
        {
            return 4;
        }
        else
        {
            // This doesn't look like a key type, so it is probably the original OpenSSH format without the key algorithm
            if( ( key.length > 8 ) && ( key[ 8 ] == 'd' ) )
            {
                // With no recognised name, byte 8 equal to 'd' selects DSA and anything else
                // selects RSA.
                return 0;
            }
            else
            {
                return 1;
            }
        }
    }
    
    
    /**
     * Return true if host is contained in hosts.
     * @param hosts   List of hosts to check, separated by commas
     * @param host    Current host
     * @return Whether host is contained in hosts
     */
    private static boolean isIncluded( String hosts, String host )
    {
        Vector host1 = new Vector();
        Vector host2 = new Vector();
        
        StringTokenizer st = new StringTokenizer( hosts, "," );
        
        while ( st.hasMoreTokens() )
        {
            host1.addElement( st.nextToken() );
        }
        
        st = new StringTokenizer( host, "," );
        
        while ( st.hasMoreTokens() )
        {
            host2.addElement( st.nextToken() );
        }

        int size1 = host1.size();
        int size2 = host2.size();
        
        for ( int index1 = 0; index1 < size1; index1++ )
        {
            for ( int index2 = 0; index2 < size2; index2++ )
            {
                if ( host1.elementAt( index1 ).toString().equalsIgnoreCase( host2.elementAt( index2 ).toString() ) )
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The single list of HostKey entries that parsing, lookup, update, removal and output all
     * share.
     */
    private final Vector hostKeys;
}
