// Stand-in of the platform's servers: the wire encodings, the server's side of the app's Utils
// encoders (../../../../../../shared/PLAN.md "Wire formats"). JDK only.
package com.obmerel.standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Wire {
    /** The private half of the key whose public half the app's Rsa holds. */
    static final String RSA_PRIVATE = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAMCiLCzXgF4KUWsJLnX7xzQTOGGWeI6jtvY2mA5h+auYLcVuYS2L+jgdjRnRx0d/igIBmaPTCWAfBvQOQPaAfUUPu08M3LS/z7PJqF0R5IYnVRMSMbY/voE8MZdS30REZLWKgPR/pQFR7y6vu8VQ6SpuZM413VqT6EBgb7Wl6DdvAgMBAAECgYEAtR4FsOeyHzlOUfghAfeH1ZOYuFCU63BMj3THRQaji84agv4ESqHI0sgeKb+Owc/Nv5MnlNvQfdrOW9unAt3OaOLPV6Fh/fd1i1Y9nkXzYUgmIGXyJVZAyy/38/wxtIiDEaX6Ofl7+1H/a1r/NCzzCngA6m254wowRAjsrujY9TkCQQD7clDbdIUPTDALJ/cnEeAIU8mDpCxyn76pBx5rllBX98+OKgkqjh/eYjEBtT9T+qaJA0RZwA+Q5aDcY6VoGofzAkEAxB80W2+kbCtG1tKSvy48O0iPjGgolCPJBhONP2vQnO3yXbkWbtoc2Wezx+XUlmmt/We+Xu6WoO6lpJuLzeFNlQJAdzzAhzD8IEL6zW+ITmi1mn1RJDHoOfryyOjtTgub0ftb24injByVlDlwD+VJQKOt8W8xLHZda1LZM2m1eGaMbQJAC9OV5K2mzJ8PdoTcNIslNq35eg4N5GEEDkm/isOFoPD4XI58u9KLStDmFnfVifx1cYKACFl629mIQ5TdqVycwQJALi08CZBbz8gTS/XNB5SpOEUPBN5j3dqTYI2t/0i82Y0pxeUNuGhC2QAE4MDNLAAKNDEA/kkfa3D/uPyDs9rZew==";

    private Wire() {}

    /** A key or IV string as 16 bytes: its UTF-8 bytes, cut or zero-padded to 16. */
    static byte[] key16(String k) {
        return Arrays.copyOf(k.getBytes(StandardCharsets.UTF_8), 16);
    }

    /** AES-128/CBC, zero padding, Base64: the app's Utils.encStrToStr. */
    public static String aesEnc(String plain, String key, String iv) {
        try {
            byte[] p = plain.getBytes(StandardCharsets.UTF_8);
            byte[] padded = Arrays.copyOf(p, (p.length / 16 + (p.length % 16 == 0 ? 0 : 1)) * 16);
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key16(key), "AES"), new IvParameterSpec(key16(iv)));
            return Base64.getEncoder().encodeToString(c.doFinal(padded));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The reverse of aesEnc, trailing zero bytes dropped: the app's Utils.decStrToStrNopad. "" on a failure. */
    public static String aesDec(String text, String key, String iv) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key16(key), "AES"), new IvParameterSpec(key16(iv)));
            byte[] p = c.doFinal(Base64.getDecoder().decode(text.trim()));
            int n = p.length;
            while (n > 0 && p[n - 1] == 0) n--;
            return new String(p, 0, n, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The fields of Utils.entry_ver_getstr / entry_res_getstr: the app joins them with '\n' and
     * sends aesEnc(joined, key, key). Returns them in the order the app passed them.
     */
    public static String[] fields(String text, String key) {
        return aesDec(text, key, key).split("\n", -1);
    }

    /** The fields of Utils.getParamsStr (no key is passed): Base64 of the fields joined with '\n'. */
    public static String[] plainFields(String text) {
        return new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8).split("\n", -1);
    }

    /** Utils.base64Encode read back. */
    public static String unbase64(String text) {
        return new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
    }

    /** Utils.TonStrToStr read back (the token is URL-encoded by the app; a form parser may already have decoded it). */
    public static String untoken(String t) {
        return URLDecoder.decode(t, StandardCharsets.UTF_8);
    }

    /** Utils.encUUUToStr read back: URL-safe Base64 without padding. */
    public static String unuuu(String t) {
        return new String(Base64.getUrlDecoder().decode(t), StandardCharsets.UTF_8);
    }

    /** RSA with the private key, PKCS#1 padding, in blocks of 117 bytes, all Base64: read by the app's Rsa.decryptByPublic. */
    public static String rsaEncPrivate(String plain) {
        try {
            PrivateKey k = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(RSA_PRIVATE)));
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            byte[] p = plain.getBytes(StandardCharsets.UTF_8);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            for (int i = 0; i < p.length; i += 117) {
                c.init(Cipher.ENCRYPT_MODE, k);
                out.write(c.doFinal(p, i, Math.min(117, p.length - i)));
            }
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
