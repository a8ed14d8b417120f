/*
 * Agrees on one algorithm per category from the client's and the server's KEXINIT payloads. The
 * constructor parses each payload, optionally logs both proposals, and runs pick for kex, host
 * key, cipher, MAC and compression in each direction. pick returns the first client preference the
 * server also offers, or throws. The version strings and payloads are kept as given, because the
 * exchange hash reads them back through the getters. Language fields are set to empty strings
 * rather than negotiated.
 */
package com.meldavex.ssh.client.kex;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.exception.NoMatchingAlgorithmException;
import com.meldavex.ssh.log.Logger;
import com.meldavex.ssh.message.kex.KexInitMessage;
import com.meldavex.ssh.util.LocalizedMsg;

public class SshNegotiatedAlgorithms
{
    /**
     * Version and payload bytes are kept exactly as passed in, for later use in the exchange hash.
     */
    byte[] serverVersion;
    byte[] clientVersion;

    byte[] serverPayload;
    byte[] clientPayload;

    private String kexAlgorithm;
    private String serverHostKeyAlgorithm;
    private String encryptionAlgorithmC2S;
    private String encryptionAlgorithmS2C;
    private String macAlgorithmC2S;
    private String macAlgorithmS2C;
    private String compressionAlgorithmC2S;
    private String compressionAlgorithmS2C;
    private String languageC2S;
    private String languageS2C;

    public SshNegotiatedAlgorithms(byte[] serverVersion, byte[] clientVersion, byte[] serverPayload, byte[] clientPayload,
      Logger logger) throws NoMatchingAlgorithmException
    {
        this.clientVersion = clientVersion;
        this.serverVersion = serverVersion;

        this.clientPayload = clientPayload;
        this.serverPayload = serverPayload;

        // The message type byte is skipped only for parsing; the stored payload keeps it, so the
        // hash covers the whole KEXINIT.
        SshBuffer buffer = new SshBuffer(clientPayload);
        // skip the message type byte
        buffer.getByte();
        KexInitMessage clientKexInit = KexInitMessage.read(buffer);
        // Logging is guarded so the proposal strings are not built when debug is off.
        if (logger.isDebugEnabled()) {
            logger.debug("============  Client Proposals ============");
            logInitParse(clientKexInit,logger);
        }

        buffer = new SshBuffer(serverPayload);
        // skip the message type byte
        buffer.getByte();
        KexInitMessage serverKexInit = KexInitMessage.read(buffer);
        if (logger.isDebugEnabled()) {
            logger.debug("============  Server Proposals ============");
            logInitParse(serverKexInit,logger);
        }

        // Each call passes the server list first and the client list second, matching pick's
        // parameter order; swapping them would let the server's preference win.
        kexAlgorithm = pick("kex_algorithms",serverKexInit.getKexAlgorithms(), clientKexInit.getKexAlgorithms());
        serverHostKeyAlgorithm = pick("server_host_key_algorithms", serverKexInit.getServerHostKeyAlgorithms(), clientKexInit.getServerHostKeyAlgorithms());
        encryptionAlgorithmC2S = pick("encryption_algorithms_client_to_server", serverKexInit.getEncryptionAlgorithmsC2S(), clientKexInit.getEncryptionAlgorithmsC2S());
        encryptionAlgorithmS2C = pick("encryption_algorithms_server_to_client", serverKexInit.getEncryptionAlgorithmsS2C(), clientKexInit.getEncryptionAlgorithmsS2C());
        macAlgorithmC2S = pick("mac_algorithms_client_to_server", serverKexInit.getMacAlgorithmsC2S(), clientKexInit.getMacAlgorithmsC2S());
        macAlgorithmS2C = pick("mac_algorithms_server_to_client", serverKexInit.getMacAlgorithmsS2C(), clientKexInit.getMacAlgorithmsS2C());
        compressionAlgorithmC2S = pick("compression_algorithms_client_to_server", serverKexInit.getCompressionAlgorithmsC2S(), clientKexInit.getCompressionAlgorithmsC2S());
        compressionAlgorithmS2C = pick("compression_algorithms_server_to_client", serverKexInit.getCompressionAlgorithmsS2C(), clientKexInit.getCompressionAlgorithmsS2C());

        // Languages are not negotiated; both directions are always empty.
        languageC2S = "";
        languageS2C = "";
    }

    /**
     * Walks the client list in order and, for each name, scans the whole server list, so the
     * client's preference decides. For example, client "aes256-ctr,aes128-ctr" against server
     * "aes128-ctr,aes256-ctr" gives aes256-ctr. Matching is exact and case-sensitive. Because
     * String.split on an empty string yields one empty entry, two empty lists match and return the
     * empty string. An empty client list against a server list with no empty entry fails.
     */
    private static String pick(String category, String server, String client) throws NoMatchingAlgorithmException
    {
        String s[] = server.split(",");
        String c[] = client.split(",");
        for (int cno = 0; cno < c.length; cno++) {
            String clientItem = c[cno];
            for (int sno = 0; sno < s.length; sno++) {
                String serverItem = s[sno];
                if (clientItem.equals(serverItem)) {
                    return clientItem;
                }
            }
        }

        // The exception carries the category and both raw lists, so the caller can report what
        // failed to match.
        throw new NoMatchingAlgorithmException(new LocalizedMsg("com.meldavex.ssh.util.Resources", "ao", new Object[]{category}),category,server,client);
    }

    private static void logInitParse(KexInitMessage init, Logger logger)
    {    
        // Every proposal list is logged with the same prefix, in KEXINIT field order, ending with
        // the first-kex-packet-follows flag written as 1 or 0.
        String kexParseInitMessage = "kex_parse_kexinit: ";
        logger.debug(kexParseInitMessage + init.getKexAlgorithms());
        logger.debug(kexParseInitMessage + init.getServerHostKeyAlgorithms());
        logger.debug(kexParseInitMessage + init.getEncryptionAlgorithmsC2S());
        logger.debug(kexParseInitMessage + init.getEncryptionAlgorithmsS2C());
        logger.debug(kexParseInitMessage + init.getMacAlgorithmsC2S());
        logger.debug(kexParseInitMessage + init.getMacAlgorithmsS2C());
        logger.debug(kexParseInitMessage + init.getCompressionAlgorithmsC2S());
        logger.debug(kexParseInitMessage + init.getCompressionAlgorithmsS2C());
        logger.debug(kexParseInitMessage + init.getLanguagesC2S());
        logger.debug(kexParseInitMessage + init.getLanguagesS2C());
        logger.debug(kexParseInitMessage + "first kex follows " + (init.isFirstKexPacketFollows() ?
          "1" : "0"));
    }

    public byte[] getClientPayload()
    {
        return clientPayload;
    }

    public byte[] getServerPayload()
    {
        return serverPayload;
    }

    public byte[] getClientVersion()
    {
        return clientVersion;
    }

    public byte[] getServerVersion()
    {
        return serverVersion;
    }

    public String getCompressionAlgorithmC2S()
    {
        return compressionAlgorithmC2S;
    }

    public String getCompressionAlgorithmS2C()
    {
        return compressionAlgorithmS2C;
    }

    public String getEncryptionAlgorithmC2S()
    {
        return encryptionAlgorithmC2S;
    }

    public String getEncryptionAlgorithmS2C()
    {
        return encryptionAlgorithmS2C;
    }

    public String getKexAlgorithm()
    {
        return kexAlgorithm;
    }

    public String getLanguageC2S()
    {
        return languageC2S;
    }

    public String getLanguageS2C()
    {
        return languageS2C;
    }

    public String getMacAlgorithmC2S()
    {
        return macAlgorithmC2S;
    }

    public String getMacAlgorithmS2C()
    {
        return macAlgorithmS2C;
    }

    public String getServerHostKeyAlgorithm()
    {
        return serverHostKeyAlgorithm;
    }

}
