package com.meldavex.security.keyfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.junit.jupiter.api.Test;

/** Key files written by OpenSSL and ssh-keygen, read back through KeyFileReader. */
class KeyFileReaderTest {

    private static KeyFile read(String name) throws Exception {
        try (InputStream in = new BufferedInputStream(KeyFileReaderTest.class.getResourceAsStream(name))) {
            return KeyFileReader.read(in);
        }
    }

    @Test
    void pemPrivateKeyMatchesItsOpenSshPublicKey() throws Exception {
        RSAPrivateKey privateKey = (RSAPrivateKey) ((PrivateKeyFile) read("rsa.pem")).getPrivateKey();
        RSAPublicKey publicKey = (RSAPublicKey) ((PublicKeyFile) read("rsa.pub")).getPublicKey();

        assertEquals(publicKey.getModulus(), privateKey.getModulus());
    }

    @Test
    void encryptedPemKeyOpensOnlyWithItsPassword() throws Exception {
        EncryptedPrivateKeyFile file = (EncryptedPrivateKeyFile) read("rsa_des3.pem");
        RSAPrivateKey plain = (RSAPrivateKey) ((PrivateKeyFile) read("rsa.pem")).getPrivateKey();

        assertEquals(plain.getPrivateExponent(),
                ((RSAPrivateKey) file.getPrivateKey("secret".toCharArray())).getPrivateExponent());
        assertThrows(InvalidPasswordException.class, () -> file.getPrivateKey("wrong".toCharArray()));
    }

    @Test
    void shortOrUnknownInputIsNoKeyFile() {
        assertThrows(InvalidKeyFileException.class,
                () -> KeyFileReader.read(new ByteArrayInputStream("ssh-rsa AAAA".getBytes())));
        assertThrows(InvalidKeyFileException.class,
                () -> KeyFileReader.read(new ByteArrayInputStream(new byte[200])));
    }

    @Test
    void lengthWithItsHighBitSetIsAnInvalidEncoding() {
        byte[] body = new byte[80];
        body[3] = 7;
        System.arraycopy("ssh-rsa".getBytes(), 0, body, 4, 7);
        body[11] = (byte) 0x80;
        byte[] line = ("ssh-rsa " + java.util.Base64.getEncoder().encodeToString(body) + "\n").getBytes();
        assertThrows(InvalidKeyEncodingException.class, () -> KeyFileReader.read(new ByteArrayInputStream(line)));
    }
}
