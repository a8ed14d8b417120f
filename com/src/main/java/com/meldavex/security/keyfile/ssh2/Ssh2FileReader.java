/*
 * Parses an SSH2 key file from text in three passes over one BufferedReader: the begin-marker
 * line, then header lines, then body lines up to the matching end marker. The body lines are
 * joined and Base64-decoded, and the begin marker decides the result: a public key file, or an
 * ASN.1 sequence that becomes an encrypted or plain private key file depending on its element
 * count. Every line goes through readLine, which enforces the 72-character limit and turns end of
 * input into InvalidKeyFileException.
 */
package com.meldavex.security.keyfile.ssh2;

import com.meldavex.security.keyfile.FileHeader;
import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.InvalidKeyFileException;
import com.meldavex.security.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;

final class Ssh2FileReader {

    public static Ssh2File read(InputStream input) throws IOException, InvalidKeyFileException,
            InvalidKeyEncodingException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        String firstLine = readLine(reader);

        String lastLine;
        // The first line must match a begin marker exactly, with no surrounding whitespace; it
        // also fixes the end marker that readBody waits for.
        if (firstLine.equals("---- BEGIN SSH2 PUBLIC KEY ----")) {
            lastLine = "---- END SSH2 PUBLIC KEY ----";
        } else if (firstLine.equals(Ssh2EncryptedPrivateKeyFile.BEGIN_SSH2_PRIVATE_KEY)) {
            lastLine = Ssh2EncryptedPrivateKeyFile.END_SSH2_PRIVATE_KEY;
        } else {
            throw new InvalidKeyFileException("Invalid SSH2 key file: Invalid begin marker.");
        }

        FileHeader header = readHeader(reader);

        String body = readBody(reader, lastLine);
        byte[] base64 = body.getBytes("UTF-8");
        byte[] content;
        try {
            content = Base64.fromBase64(base64);
        } catch (IndexOutOfBoundsException e) {
            // Malformed base64 content.
            throw new InvalidKeyFileException("Invalid SSH2 key file", e);
        }

        if (firstLine.equals("---- BEGIN SSH2 PUBLIC KEY ----")) {
           return Ssh2PublicKeyFile.create(header, content);
        } else if (firstLine.equals(Ssh2EncryptedPrivateKeyFile.BEGIN_SSH2_PRIVATE_KEY)) {
            ASN1InputStream asn1InputStream = new ASN1InputStream(new ByteArrayInputStream(content));
            // The decoded body is read as a single ASN.1 object and used as a sequence; two
            // elements mark encrypted key info, any other count a plain private key.
            ASN1Sequence sequence = (ASN1Sequence) asn1InputStream.readObject();

            // Encrypted private keys have two sequence components; unencrypted
            // private keys are treated as anything else.
            if (sequence.size() == 2) {
                return Ssh2EncryptedPrivateKeyFile.create(header, sequence);
            } else {
                return Ssh2PrivateKeyFile.create(header, sequence);
            }
        } else {
            throw new InvalidKeyFileException("Invalid SSH2 key file: Invalid begin marker.");
        }
    }

    private static FileHeader readHeader(BufferedReader reader) throws IOException,
            InvalidKeyFileException {
        List<FileHeader.Entry> fields = new ArrayList<FileHeader.Entry>();

        String line;
        while (true) {
            // Marking before each line lets the first non-header line be pushed back for readBody;
            // the 100-char limit covers a line of up to 72 chars plus its terminator, and longer
            // lines are rejected by readLine before reset is reached.
            reader.mark(100);
            line = readLine(reader);

            // A header line is recognised by a colon followed by a space; Base64 body lines
            // contain neither, so the first body line ends the header.
            int index = line.indexOf(": ");
            if (index != -1) {
                String headerTag = line.substring(0, index);
                if (headerTag.length() > 64) {
                    throw new InvalidKeyFileException("Invalid SSH2 key file: Header-tag too long.");
                }

                StringBuffer headerValue = new StringBuffer(line.substring(index + 2));
                // A trailing backslash continues the value on the next line.
                while (headerValue.length() > 0 && headerValue.charAt(headerValue.length() - 1) == '\\') {
                    headerValue.deleteCharAt(headerValue.length() - 1);
                    line = readLine(reader);
                    headerValue.append(line);
                    // The 1024 limit is checked only after a continuation line is appended, since
                    // a single-line value is already bounded by the line length. Example: value
                    // abc\ followed by line def gives abcdef.
                    if (headerValue.length() > 1024) {
                        throw new InvalidKeyFileException("Invalid SSH2 key file: " +
                                "Header-value too long.");
                    }
                }

                // Quotes are stripped only when both ends have one and the value has at least two
                // characters, so a lone quote stays; for example "my key" becomes my key.
                if (headerValue.length() >= 2 && headerValue.charAt(0) == '"' &&
                        headerValue.charAt(headerValue.length() - 1) == '"') {
                    headerValue.deleteCharAt(headerValue.length() - 1);
                    headerValue.deleteCharAt(0);
                }

                fields.add(new FileHeader.Entry(headerTag, headerValue.toString()));
            } else if (line.length() == 0) {
                // Skip blank lines.
            } else {
                // The line is not consumed here: reset returns it to the reader so readBody sees
                // it as the first body line.
                reader.reset();
                break;
            }
        }

        return new FileHeader(fields);
    }

    private static String readBody(BufferedReader reader, String lastLine) throws IOException,
            InvalidKeyFileException {
        StringBuffer buffer = new StringBuffer();
        String line = readLine(reader);
        // Lines are concatenated without separators until a line equals the end marker exactly; a
        // missing marker ends in readLine's No end marker exception.
        while (!line.equals(lastLine)) {
            buffer.append(line);
            line = readLine(reader);
        }

        return buffer.toString();
    }

    private static String readLine(BufferedReader reader) throws IOException,
            InvalidKeyFileException {
        String line = reader.readLine();
        if (line == null) {
            throw new InvalidKeyFileException("Invalid SSH2 key file: No end marker.");
        }

        if (line.length() > Ssh2File.MAX_LINE_LENGTH) {
            throw new InvalidKeyFileException("Invalid SSH2 key file: Line too long.");
        }

        return line;
    }
}
