package oracle.sysman.ccr.util.crypt;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encryption of the passwords kept in the collector's settings (the
 * HTTP proxy password): AES with a key derived from the seed kept beside the
 * password (ccr.proxypswd.seed, or ccr.proxypswd.seed.v2 when set), the
 * result written in Base64.
 */
public class OCMCrypt
{
    private static final String CIPHER = "AES/ECB/PKCS5Padding";

    private static SecretKeySpec key(String seed, String seedV2) throws GeneralSecurityException
    {
        String s = seedV2 != null ? seedV2 : seed;
        if (s == null)
        {
            throw new GeneralSecurityException("No password seed");
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(s.getBytes());
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public String encrypt(String clear, String seed, String seedV2) throws GeneralSecurityException
    {
        Cipher c = Cipher.getInstance(CIPHER);
        c.init(Cipher.ENCRYPT_MODE, key(seed, seedV2));
        return Base64.getEncoder().encodeToString(c.doFinal(clear.getBytes()));
    }

    public String decrypt(String encrypted, String seed, String seedV2) throws GeneralSecurityException
    {
        Cipher c = Cipher.getInstance(CIPHER);
        c.init(Cipher.DECRYPT_MODE, key(seed, seedV2));
        return new String(c.doFinal(Base64.getDecoder().decode(encrypted)));
    }
}
