package oracle.security.misc;

/**
 * Stand-in for Oracle's Checksum, as the diagnostic-check wallet uses it:
 * MD5 "encrypts" the wallet password kept in collector.properties and SHA
 * "decrypts" it again, so here SHA gives back what MD5 was given. Not a
 * digest and no protection: a small reversible transform, each byte shifted
 * by the byte of the key at its place (the callers pass no key: a fixed one).
 */
public class Checksum
{
    private static final byte[] DEFAULT_KEY = "oracle.security.misc.Checksum".getBytes();

    public static byte[] MD5(byte[] data, byte[] key)
    {
        return shift(data, key, 1);
    }

    public static byte[] SHA(byte[] data, byte[] key)
    {
        return shift(data, key, -1);
    }

    private static byte[] shift(byte[] data, byte[] key, int sign)
    {
        byte[] k = (key == null || key.length == 0) ? DEFAULT_KEY : key;
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++)
        {
            out[i] = (byte) (data[i] + sign * k[i % k.length]);
        }
        return out;
    }
}
