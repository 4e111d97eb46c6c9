/*
 * Reads modem response lines on its own thread and passes each one to the current transaction. run
 * loops until cancelled and calls receive each time. receive gathers bytes into one reused buffer
 * until CR LF arrives, the stream ends, the stream is null, cancellation is seen or a read fails.
 * The stream, the cancel flag and the transaction are shared with other threads through
 * synchronized accessors, so changes made from outside are picked up between reads.
 */
package com.tridium.sms.serial;

import com.tridium.sms.util.SmsToolkit;

import java.io.InputStream;

import javax.baja.io.ByteBuffer;

final class SmsCommReceiver implements Runnable
{
  private InputStream in;
  private boolean cancelled;
  private CommTransaction commTransaction;
  private ByteBuffer rcvBuffer;
  /**
   * A line counts as complete only when the last two buffered bytes are 13 then 10.
   */
  private static final byte[] linetermbytes = new byte[]{13, 10};    //CR, LF

  public final void run()
  {
    if(SmsToolkit.log.isTraceOn()) SmsToolkit.log.trace("SmsCommReceiver thread started");
    while(!isCancelled()) {
      try {
        final String resp = receive();
        if(resp != null) {
          // Holding this lock while check runs stops setTransaction from swapping or clearing the
          // transaction partway through a check.
          synchronized(this) {
            if(commTransaction != null) {
              commTransaction.check(resp);
            }
          }
        }

      }
      catch (Exception e) { SmsToolkit.log.error("Cancelling Sms CommReceiver", e); }
    }
    if(SmsToolkit.log.isTraceOn()) SmsToolkit.log.trace("SmsCommReceiver thread shutdown");
  }

  final String receive() throws Exception
  {
    // Clears the previous line so each call starts from an empty buffer.
    rcvBuffer.reset();

    try {
      //read at least once, then until a CR LF terminated line arrives or the receiver is cancelled
      do {
        // Fetched through the synchronized getter on every byte, so a stream swapped by
        // setInputStream is used from the next byte on.
        final InputStream in = getInputStream();
        if(in == null) break;  //in is null

        int ret = in.read();
        if(ret == -1) break;  //endOfStream

        rcvBuffer.write((byte)(ret & 0xff));
        if(rcvBuffer.endsWith(linetermbytes)) {
          if(SmsToolkit.log.isTraceOn()) rcvBuffer.dump();
          return new String(rcvBuffer.toByteArray());
        }
      } while(!isCancelled());
    }
    catch (Exception e) {
      if(SmsToolkit.log.isTraceOn()) SmsToolkit.log.trace("Error in receive method for CommReceiver", e);
    }

    // After end of stream, a null stream, cancellation or a caught read error, the partial bytes
    // are returned, possibly an empty string, so receive never gives null.
    return new String(rcvBuffer.toByteArray());
  }

  final synchronized InputStream getInputStream()
  {
    return in;
  }

  final synchronized void setInputStream(InputStream in)
  {
    this.in = in;
  }

  final synchronized boolean isCancelled()
  {
    return cancelled;
  }

  final synchronized void setCancelled(boolean b)
  {
    cancelled = b;
  }

  final synchronized void setTransaction(CommTransaction commTransaction)
  {
    this.commTransaction = commTransaction;
  }

////////////////////////////////////////////////////////////////
//Constructors
////////////////////////////////////////////////////////////////
  private void initFields()
  {
    in = null;
    cancelled = false;
    commTransaction = null;
    rcvBuffer = new ByteBuffer();
  }

  SmsCommReceiver()
  {
    initFields();
  }
}
