package oracle.sysman.ccr.util.crypt;

/**
 * Turns byte arrays into ASCII strings (two hex digits a byte) that can be
 * kept in a properties file, and back.
 */
public class Crypt
{
    private static final String HEX = "0123456789ABCDEF";

    public static String byteArrayToAsciiString(byte[] bytes)
    {
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++)
        {
            sb.append(HEX.charAt((bytes[i] >> 4) & 0xF)).append(HEX.charAt(bytes[i] & 0xF));
        }
        return sb.toString();
    }

    public static byte[] asciiStringToByteArray(String str)
    {
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] = (byte) Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
