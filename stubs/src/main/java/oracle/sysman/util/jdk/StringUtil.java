package oracle.sysman.util.jdk;

/**
 * Stand-in for Enterprise Manager's string helpers: bytes written as
 * hexadecimal digits, two a byte.
 */
public class StringUtil
{
  public static String byteArrayToAsciiString(byte[] bytes)
  {
    StringBuilder sb = new StringBuilder(bytes.length * 2);
    for (int i = 0; i < bytes.length; i++)
      sb.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16)).append(Character.forDigit(bytes[i] & 0xf, 16));
    return sb.toString();
  }
}
