// Stand-in for the station framework (javax.baja.util): byte array helpers.
package javax.baja.util;

public final class ByteArrayUtil
{
  public static String toHexString(byte[] b, int off, int len)
  {
    StringBuilder s = new StringBuilder();
    for (int i = off; i < off + len; i++) s.append(String.format("%02X", b[i] & 0xFF));
    return s.toString();
  }
}
