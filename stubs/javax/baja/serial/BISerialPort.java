// Stand-in for the station framework (javax.baja.serial): an open serial port.
package javax.baja.serial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface BISerialPort
{
  /** A read with nothing to read returns -1 after this many milliseconds. */
  void enableReceiveTimeout(int millis);

  InputStream getInputStream();

  OutputStream getOutputStream();

  void close() throws IOException;
}
