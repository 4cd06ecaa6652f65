/*
 * Keeps secrets as secret-key entries of a password-protected KeyStore: setSecret stores the chars
 * as UTF-8 bytes labelled AES, and getSecret decodes them back, giving null for an absent alias.
 */
package oracle.security.pki;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the secret store of Oracle's PKI wallet: alias to secret,
 * kept as secret entries of the wallet's PKCS12 KeyStore (aliases are not
 * case sensitive there).
 */
public class OracleSecretStore
{
    private KeyStore m_keyStore;
    private KeyStore.PasswordProtection m_protection;

    OracleSecretStore(KeyStore keyStore, char[] password)
    {
        m_keyStore = keyStore;
        m_protection = new KeyStore.PasswordProtection(password);
    }

    KeyStore getKeyStore()
    {
        return m_keyStore;
    }

    public boolean containsAlias(String alias) throws GeneralSecurityException
    {
        return m_keyStore.containsAlias(alias);
    }

    public char[] getSecret(String alias) throws GeneralSecurityException
    {
        KeyStore.SecretKeyEntry entry =
            (KeyStore.SecretKeyEntry) m_keyStore.getEntry(alias, m_protection);
        if (entry == null)
            return null;
        byte[] bytes = entry.getSecretKey().getEncoded();
        CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(bytes));
        Arrays.fill(bytes, (byte) 0);
        return Arrays.copyOf(chars.array(), chars.limit());
    }

    public void setSecret(String alias, char[] secret) throws GeneralSecurityException
    {
        ByteBuffer buf = StandardCharsets.UTF_8.encode(CharBuffer.wrap(secret));
        byte[] bytes = Arrays.copyOf(buf.array(), buf.limit());
        m_keyStore.setEntry(alias,
            new KeyStore.SecretKeyEntry(new SecretKeySpec(bytes, "AES")), m_protection);
        Arrays.fill(bytes, (byte) 0);
    }
}
