// Stand-in for the station framework (javax.baja.io): a growable byte buffer.
package javax.baja.io;

import java.io.ByteArrayOutputStream;

import javax.baja.util.ByteArrayUtil;

public class ByteBuffer
  extends ByteArrayOutputStream
{
  public ByteBuffer() {}
  public ByteBuffer(int size) { super(size); }

  public synchronized boolean endsWith(byte[] b)
  {
    if (count < b.length) return false;
    for (int i = 0; i < b.length; i++) if (buf[count - b.length + i] != b[i]) return false;
    return true;
  }

  /** Prints the bytes in hex on standard error. */
  public synchronized void dump() { System.err.println(ByteArrayUtil.toHexString(buf, 0, count)); }
}
