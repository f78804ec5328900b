// Packer for DCF files (the format DcfInputStream reads), for the host stand-ins and tests; not part of the app.
package com.galratix.stub.drm;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class DcfPacker {
    private DcfPacker() {
    }

    /**
     * Version 1, type and URI lengths (a byte each), type, URI, varint header length, varint content length,
     * headers ("Name: value" lines), a random IV, then AES-CBC-PKCS#7 of the content under key.
     */
    public static byte[] pack(byte[] content, byte[] key, String type, String contentUri, String headers) {
        byte[] t = type.getBytes(StandardCharsets.UTF_8), u = contentUri.getBytes(StandardCharsets.UTF_8);
        byte[] h = headers.getBytes(StandardCharsets.UTF_8), iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        out.write(t.length);
        out.write(u.length);
        out.writeBytes(t);
        out.writeBytes(u);
        varint(out, h.length);
        varint(out, content.length);
        out.writeBytes(h);
        out.writeBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            out.writeBytes(cipher.doFinal(content));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Big-endian base 128; every byte but the last has its high bit set. */
    private static void varint(ByteArrayOutputStream out, long value) {
        int shift = 0;
        while (shift < 63 && (value >>> (shift + 7)) != 0) {
            shift += 7;
        }
        for (; shift > 0; shift -= 7) {
            out.write((int) (0x80 | (value >>> shift) & 0x7f));
        }
        out.write((int) (value & 0x7f));
    }
}
