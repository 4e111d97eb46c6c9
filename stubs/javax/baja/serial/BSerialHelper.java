// Stand-in for the station framework (javax.baja.serial): a serial port configuration. The port is the
// device file that portName names ("none" by default), opened for reading and writing.
package javax.baja.serial;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;

public class BSerialHelper
  extends BStruct
{
  public static final Property portName = newProperty(0, "none", null);

  public String getPortName() { return getString(portName); }
  public void setPortName(String v) { setString(portName, v, null); }

  public void setSerialHelperParent(BISerialHelperParent parent) { this.helperParent = parent; }

  public BISerialPort open(String owner) throws IOException
  {
    return new Port(new FileInputStream(getPortName()), new FileOutputStream(getPortName()));
  }

  private static final class Port
    extends InputStream
    implements BISerialPort
  {
    Port(FileInputStream in, FileOutputStream out) { this.in = in; this.out = out; }

    public void enableReceiveTimeout(int millis) { timeout = millis; }
    public InputStream getInputStream() { return this; }
    public OutputStream getOutputStream() { return out; }

    /** Waits up to the receive timeout for a byte; -1 when none came (a hung-up line has none). */
    public int read() throws IOException
    {
      long end = System.currentTimeMillis() + timeout;
      while (available() <= 0)
      {
        if (System.currentTimeMillis() >= end) return -1;
        try { Thread.sleep(5); }
        catch (InterruptedException e) { return -1; }
      }
      return in.read();
    }

    public int available()
    {
      try { return in.available(); }
      catch (IOException e) { return 0; }
    }

    public void close() throws IOException
    {
      in.close();
      out.close();
    }

    private final FileInputStream in;
    private final FileOutputStream out;
    private volatile int timeout;
  }

  private BISerialHelperParent helperParent;
}
