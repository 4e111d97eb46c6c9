package com.tridium.sms.gprs;

import com.tridium.sms.util.SmsToolkit;

import java.io.InputStream;

import javax.baja.io.ByteBuffer;

/**
 * The GprsCommReceiver handles parsing incoming data from the serial port
 * on its own thread. If an active GprsCommTransaction has been setup with
 * an expected value, this object is responsible for notifying the transaction
 * when an expected response has been received.
 *
 */
// |begin GprsCommReceiver class|
final class GprsCommReceiver implements Runnable
{
////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  /**
   * The stream for data received from the serial port.
   */
  private InputStream in;

  private boolean cancelled;

  private GprsCommTransaction commTransaction;
  private Object cancelMutex;
  private static final byte[] linetermbytes = new byte[] {13,10};
  
  private ByteBuffer rcvBuffer;


////////////////////////////////////////////////////////////////
// Entry
////////////////////////////////////////////////////////////////

  /**
   * Run the commReceiver thread.
   */
  public void run()
  {
    if (SmsToolkit.log.isTraceOn()) { SmsToolkit.log.trace("GprsCommReceiver thread started"); }
    while (!isCancelled())
    {
      try
      {
        String input = receive();

        // if the input is not empty signal the comm trans
        synchronized (this)
        {
          if ((input != null) && (commTransaction != null))
          {
            commTransaction.check(input);
          }
        }
      }
      catch (Exception ex)
      {
        SmsToolkit.log.error("Cancelling Sms CommReceiver", ex);
        break;
      }
    }
    if (SmsToolkit.log.isTraceOn()) { SmsToolkit.log.trace("SmsCommReceiver thread shutdown"); }
  }



  /**
   * Receive data from the incoming stream on the serial port.
   */
  final String receive()
    throws Exception
  {
    // Read until it's null or until prompt/terminator is received
    rcvBuffer.reset();

    boolean breakOut = false;
    // Reads one byte at a time.
    try
    {
      while (!breakOut)
      {
        InputStream curIn = getInputStream();
        if (curIn != null)
        {
          int b = curIn.read();
          if (b < 0)
          {
            try
            {
              Thread.sleep(100);
            }
            catch (InterruptedException ex) { ex.printStackTrace(); breakOut = true; } 
          }
          else
          {
            rcvBuffer.write(b);

            if (rcvBuffer.endsWith(linetermbytes))
            {
              // found it
              if (SmsToolkit.log.isTraceOn())
                rcvBuffer.dump();
              breakOut = true;
            }
          }
        }
        else
          // the port closed
          breakOut = true;

        if (isCancelled())
          // the port closed
          breakOut = true;
      }
    }
    catch(Exception ex)
    {
      if (SmsToolkit.log.isTraceOn()) { SmsToolkit.log.trace("Error in receive method for CommReceiver", ex); }
      throw(ex);
    }

    // return message/response
    return(new String(rcvBuffer.toByteArray()));
  }


////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////

  final synchronized InputStream getInputStream() { return in; }
  final synchronized void setInputStream(InputStream in) { this.in = in; }

  final boolean isCancelled() { synchronized (cancelMutex) { return cancelled; } }
  final void setCancelled(boolean cancelled)
  {
    synchronized (cancelMutex)
    {
      this.cancelled = cancelled;
    }
  }

  final synchronized void setTransaction(GprsCommTransaction trans)
  {
    commTransaction = trans;
  }

  private final void initFields()
  {
    in = null;
    cancelled = false;

    commTransaction = null;

    cancelMutex = new Object();
    rcvBuffer = new ByteBuffer();
  }

  GprsCommReceiver()
  {
    initFields();
  }
}
// |end GprsCommReceiver class|
