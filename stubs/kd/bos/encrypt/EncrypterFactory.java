// Stand-in for the platform (kd.bos): gives the AES encrypter (javax.crypto; Base64 output).
package kd.bos.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncrypterFactory {

    /** The key is derived from system property "standin.aes.key" (a stand-in default when unset). */
    public static Encrypter getAesEncrypter() {
        return text -> {
            if (text == null) {
                return null;
            }
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key());
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("AES encryption failed", e);
            }
        };
    }

    private static SecretKeySpec key() throws GeneralSecurityException {
        String secret = System.getProperty("standin.aes.key", "standin-aes-key");
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
