package com.tridium.sms.serial;

import com.tridium.sms.BAbstractSmsTransport;
import com.tridium.sms.BSmsMessage;
import com.tridium.sms.BSmsService;
import com.tridium.sms.SmsException;
import com.tridium.sms.serial.command.SmsCommand;
import com.tridium.sms.serial.command.SmsDeleteMessageCommand;
import com.tridium.sms.serial.command.SmsPingCommand;
import com.tridium.sms.serial.command.SmsReadMessagesCommand;
import com.tridium.sms.serial.command.SmsSendMsgCommand;
import com.tridium.sms.serial.command.SmsSignalStrengthCommand;
import com.tridium.sms.serial.command.SmsStartupCheckCommand;
import com.tridium.sms.util.SmsToolkit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.baja.serial.BISerialHelperParent;
import javax.baja.serial.BISerialPort;
import javax.baja.serial.BISerialService;
import javax.baja.serial.BSerialHelper;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

/**
 * Class to communicate with the serial port.
 *
 */
public final class BSerialSmsTransport
  extends BAbstractSmsTransport
  implements BISerialHelperParent, SmsCommand.ICommsImplementer
{

////////////////////////////////////////////////////////////////
// Property
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>serialPortConfig</code> property.
   * Serial port configuration.
   *
   * @see #getSerialPortConfig
   * @see #setSerialPortConfig
   *
   */
  public final static Property serialPortConfig = newProperty(0, new BSerialHelper(), null);

  /**
   * Get the <code>serialPortConfig</code> property.
   * Serial port configuration.
   *
   * @see #serialPortConfig
   * @see #setSerialPortConfig
   *
   */
  public final BSerialHelper getSerialPortConfig() { return (BSerialHelper)get(serialPortConfig); }

  /**
   * Set the <code>serialPortConfig</code> property.
   * Serial port configuration.
   *
   * @see #serialPortConfig
   * @see #getSerialPortConfig
   *
   */
  public final void setSerialPortConfig(BSerialHelper v) { set(serialPortConfig, v, null); }

  ///////////////////////////////////////////////////////////////
  // Property
  ///////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>responseTimeout</code> property.
   * Modem's response timeout.
   * @see #getResponseTimeout
   * @see #setResponseTimeout
   *
   */
  public final static Property responseTimeout = newProperty(Flags.HIDDEN, BRelTime.make(1000L), BFacets.make("showMilliseconds", BBoolean.TRUE));

  /**
   * Get the <code>responseTimeout</code> property.
   * Modem's response timeout.
   * @see #responseTimeout
   * @see #setResponseTimeout
   *
   */
  public final BRelTime getResponseTimeout() { return (BRelTime)get(responseTimeout); }

  /**
   * Set the <code>responseTimeout</code> property.
   * Modem's response timeout.
   * @see #responseTimeout
   * @see #getResponseTimeout
   *
   */
  public final void setResponseTimeout(BRelTime v) { set(responseTimeout, v, null); }

  ///////////////////////////////////////////////////////////////
  // Property
  ///////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>interMessageDelay</code> property.
   * End of message to beginning of the next message interval.
   * @see #getInterMessageDelay
   * @see #setInterMessageDelay
   *
   */
  public final static Property interMessageDelay = newProperty(0, BRelTime.make(10L), BFacets.make("showMilliseconds", BBoolean.TRUE, "min", BRelTime.make(0L), "max", BRelTime.makeSeconds(1)));

  /**
   * Get the <code>interMessageDelay</code> property.
   * End of message to beginning of the next message interval.
   * @see #interMessageDelay
   * @see #setInterMessageDelay
   *
   */
  public final BRelTime getInterMessageDelay() { return (BRelTime)get(interMessageDelay); }

  /**
   * Set the <code>interMessageDelay</code> property.
   * End of message to beginning of the next message interval.
   * @see #interMessageDelay
   * @see #getInterMessageDelay
   *
   */
  public final void setInterMessageDelay(BRelTime v) { set(interMessageDelay, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>deleteReadMessages</code> property.
   *
   */
  public final static Property deleteReadMessages = newProperty(0, true, null);

  /**
   * Get the <code>deleteReadMessages</code> property.
   * If enabled, then read messages are deleted from the message list when read from Transport.
   * @see #deleteReadMessages
   * @see #setDeleteReadMessages
   *
   */
  public final boolean getDeleteReadMessages() { return getBoolean(deleteReadMessages); }

  /**
   * Set the <code>deleteReadMessages</code> property.
   * If enabled, then read messages are deleted from the message list when read from Transport.
   * @see #deleteReadMessages
   * @see #getDeleteReadMessages
   *
   */
  public final void setDeleteReadMessages(boolean v) { setBoolean(deleteReadMessages, v, null); }

  ///////////////////////////////////////////////////////////////
  // Action
  ///////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>runStartupCommands</code> action.
   * Run commands to initialize modem settings.
   * @see #runStartupCommands
   *
   */
  public final static Action runStartupCommands = newAction(20, null);

  /**
   * Invoke the <code>runStartupCommands</code> action.
   * Run commands to initialize modem settings.
   * @see #runStartupCommands
   *
   */
  public final void runStartupCommands() { invoke(runStartupCommands, null, null); }

////////////////////////////////////////////////////////////////
// BComponent
////////////////////////////////////////////////////////////////

  public final Type getType() { return TYPE; }

////////////////////////////////////////////////////////////////
// SmsTransport
////////////////////////////////////////////////////////////////

  /**
   * Send message.
   */
  public final void send( final String telephoneNum, final String message )
    throws SmsException
  {
    SmsSendMsgCommand command = new SmsSendMsgCommand( this, telephoneNum, message );

    if ( !command.run() )
    {
      throw new SmsException( SmsToolkit.getText( "serialSmsTransport.commandFailed" ) + ": " + command.toString() );
    }
  }

  /**
   * Ping the modem, reopening the port and retrying once on failure.
   */
  public final void ping()
    throws SmsException
  {
    // On failure the port is reopened and a fresh ping is tried once; only the second failure
    // throws.
    SmsPingCommand command = new SmsPingCommand( this );
    if ( !command.run() )
    {
      reopenPort();
      command = new SmsPingCommand( this );
      if ( !command.run() )
      {
        throw new SmsException( SmsToolkit.getText( "service.pingFailed" ) );
      }
    }
  }

  /**
   * Read the modem's signal strength.
   */
  public final double getSignalStrength()
    throws SmsException
  {
    double signalStrength = -1;
    SmsSignalStrengthCommand command = new SmsSignalStrengthCommand( this );
    if ( command.run() )
    {
      signalStrength = command.getSignalStrength();
    }
    else
    {
      throw new SmsException( SmsToolkit.getText( "serialSmsTransport.commandFailed" ) + ": " + command.toString() );
    }
    return signalStrength;
  }

////////////////////////////////////////////////////////////////
// BComponent overrides
////////////////////////////////////////////////////////////////

  private final BSmsService getService() { return (BSmsService)getParent(); }

  public final void started() throws Exception
  {
    // Before the station has started, opening the port waits for stationStarted, so init runs once
    // on either path.
    if ( Sys.isStationStarted() ) init();
  }

  public final void stationStarted() throws Exception
  {
    init();
  }

  private final void init()
  {
    reopenPort();

    if ( SmsToolkit.log.isTraceOn() )
    {
      SmsToolkit.log.trace( "Sms async thread started" );
    }
  }

  public final void stopped()
  {
    stopComm();

    if ( SmsToolkit.log.isTraceOn() )
    {
      SmsToolkit.log.trace( "Sms async thread stopped" );
    }
  }

////////////////////////////////////////////////////////////////
// Action
////////////////////////////////////////////////////////////////

  /**
   * Post an action invocation to the service's worker.
   */
  public final IFuture post( final Action action, final BValue value, final Context context )
  {
    // Actions run on the service's worker thread instead of the caller's; the caller gets no
    // future back.
    getService().getWorker().post( new Invocation( this, action, value, context ) );
    return null;
  }

////////////////////////////////////////////////////////////////
// Modem
////////////////////////////////////////////////////////////////

  /**
   * Close and reopen the serial port, unless the service is in fatal fault.
   */
  public final synchronized void reopenPort()
  {
    // The port is not touched while the service is in fatal fault.
    if (getService().isFatalFault()) return;
    if (SmsToolkit.log.isTraceOn()) SmsToolkit.log.trace( getName() + " *** Restarting serial comm ***" );

    // "none" means no port is selected: report a ping failure and leave comms closed.
    if (getSerialPortConfig().getPortName().equals("none"))
    {
      getService().pingFail(SmsToolkit.getText("transport.noPortSelected"));
      stopComm();
    }
    else
    {
      stopComm();
      startComm();
    }
  }

  /**
   * Open serial port and start receiver.
   */
  private final synchronized void startComm()
  {
    try
    {
      BISerialService serial = (BISerialService)Sys.getService(BISerialService.TYPE);

      serialPort = getSerialPortConfig().open(getService().getName());
      // Reads give up after the serial service's minimum timeout instead of blocking indefinitely.
      serialPort.enableReceiveTimeout(serial.getMinTimeout());

      in = serialPort.getInputStream();
      out = serialPort.getOutputStream();

      // The receiver is reused across restarts, so it gets the new stream and its cancel flag is
      // cleared before a new thread runs it.
      commReceiver.setInputStream(in);
      commReceiver.setCancelled(false);

      rxThread = new Thread(commReceiver, "SerialRcv:" + getService().getName());
      rxThread.start();

      active = true;

      // Runs only after the output stream and receiver thread exist, because write refuses to send
      // without them.
      runStartupCommands(); // set up modem

      if (SmsToolkit.log.isTraceOn()) SmsToolkit.log.trace("Started comms and read thread");
    }
    catch ( Exception ex )
    {
      active = false;

      // Close whatever was opened before the failure and null each field, so a later stopComm does
      // not close it again.
      try
      {
        if (in != null)
        {
          try { in.close(); in = null; }
          catch ( Exception e )
          {
            SmsToolkit.log.error( "Unable to close serial input stream.", e );
          }
        }
        if (out != null)
        {
          try { out.close(); out = null; }
          catch ( Exception e )
          {
            SmsToolkit.log.error( "Unable to close serial output stream.", e );
          }
        }
        if (serialPort != null) { serialPort.close(); serialPort = null; }
      }
      catch ( Exception e )
      {
        SmsToolkit.log.error( "Fatal error shutting down serial port objects on start up!", e );
      }

      SmsToolkit.log.error( "Error starting the serial port", ex);
      getService().pingFail(SmsToolkit.getText("transport.couldNotOpenPort"));
    }
  }

  /**
   * Stop receiver and close serial port.
   */
  private final synchronized void stopComm()
  {
    // Cleared before anything else so it stays false even if a close below fails.
    active = false;

    try
    {
      if (rxThread != null)
      {
        // The receiver is stopped and joined before its input stream is closed. join has no
        // timeout, so this blocks, holding this object's lock, until the thread ends.
        commReceiver.setCancelled(true);
        rxThread.join();
        rxThread = null;
      }

      if (in != null)
      {
        try { in.close(); in = null; }
        catch ( Exception e )
        {
          SmsToolkit.log.error( "Unable to close serial input stream.", e );
        }
      }
      if (out != null)
      {
        try { out.close(); out = null; }
        catch ( Exception e )
        {
          SmsToolkit.log.error( "Unable to close serial output stream.", e );
        }
      }
      if (serialPort != null) { serialPort.close(); serialPort = null; }
    }
    catch ( Exception ex )
    {
      SmsToolkit.log.error( "Error stopping the serial port", ex);
      getService().pingFail(SmsToolkit.getText("transport.couldNotOpenPort"));
    }
  }

  public final synchronized boolean isCommsActive()
  {
    return active;
  }

////////////////////////////////////////////////////////////////
// SmsTransaction
////////////////////////////////////////////////////////////////

  /**
   * Execute the startupCommands.
   */
  public final void doRunStartupCommands()
  {
    if ( getService().isDisabled() )
    {
      return;
    }

    if ( getService().isFatalFault() ) return;

    // The result sets the service's ping state: pingOk on success, pingFail naming the command on
    // failure.
    SmsStartupCheckCommand command = new SmsStartupCheckCommand( this );
    if ( !command.run() )
    {
      getService().pingFail( SmsToolkit.getText( "serialSmsTransport.commandFailed" )
                                   + ": " + command.toString() );
    }
    else
    {
      getService().pingOk();
    }
  }

  /**
   * Write command string and return response using default timeout.
   */
  public final String write(final String txStr, final String rspExpected)
    throws IOException
  {
    // Uses responseTimeout, 1 s by default.
    return write(txStr, rspExpected, getResponseTimeout());
  }

  /**
   * Write command string and return response using given timeout.
   */
  public final synchronized String write(final String txStr, final String rspExpected, final BRelTime timeout)
    throws IOException
  {
    String response;

    // Needs an open output stream, a live receiver thread and a running component; otherwise
    // IOException is thrown before anything is written.
    if ((out != null) && (rxThread != null) && (isRunning()))
    {
      if (SmsToolkit.log.isTraceOn()) SmsToolkit.log.trace("*** Writing: " + removeNewLines(txStr) + " attempting read: " + removeNewLines(rspExpected) + " ***");

      CommTransaction trans = new CommTransaction(rspExpected);
      // The transaction is handed to the receiver before the bytes go out, so a fast reply always
      // has something to be matched against.
      commReceiver.setTransaction(trans);
      // ISO-8859-1 gives one byte per character; characters outside it become '?'.
      out.write(txStr.getBytes(CHAR_ENCODING));
      out.flush();
      int waitedTime = 0;
      // Elapsed time is counted in 200 ms steps from waitForTransaction, so the 1 s default allows
      // at most five waits.
      while(!trans.isCompleted())
      {
        waitedTime = waitedTime + trans.waitForTransaction();
        if (waitedTime >= timeout.getMillis())
        {
          break;
        }
      }

      {
        // wait a bit between sending commands
        long delay = getInterMessageDelay().getMillis();
        if (delay > 0)
        {
          // sleep keeps this object's lock for the delay, so the next command waits for it. The
          // delay applies whether or not a reply came.
          try { Thread.sleep(delay); }
          catch (InterruptedException e)
          {
            if (SmsToolkit.log.isTraceOn()) SmsToolkit.log.trace("Interrupt exception thrown for write");
          }
        }
      }

      if (trans.isCompleted())
      {
        // The whole received text, not only the expected part.
        response = trans.getRecStr();
      }
      else
      {
        // Thrown only after the inter-message delay has also passed.
        throw new IOException("Sms command error! Did not get message!");
      }
    }
    else
    {
      throw new IOException("Sms serial not open!");
    }

    return response;
  }

////////////////////////////////////////////////////////////////
// Messages
////////////////////////////////////////////////////////////////

  public final BSmsMessage[] readMessages()
    throws SmsException
  {
    // An empty array, never null, when the service is disabled, faulted or down.
    BSmsMessage[] messages = new BSmsMessage[0];
    if ( getService().isDisabled() )
    {
      return messages;
    }

    if ( getService().isFatalFault() || getService().isDown() )
    {
      return messages;
    }

    SmsReadMessagesCommand command = new SmsReadMessagesCommand( this );
    if ( command.run() )
    {
      messages = command.getMessages();
      if ( getDeleteReadMessages() )
      {
        for ( int i = 0; i < messages.length; i++ )
        {
          // Deleted one at a time by modem id. A failed delete is logged and the messages read are
          // still returned, since the earlier ones are already gone from the modem.
          try { deleteMessage( messages[i].getId() ); }
          catch ( SmsException e ) { SmsToolkit.log.error( "Deleting SMS message", e ); }
        }
      }
    }
    else
    {
      throw new SmsException( SmsToolkit.getText( "serialSmsTransport.commandFailed" ) + ": "
                                    + command.toString() );
    }

    return messages;
  }

  /**
   * Delete the message with the given id from the modem.
   */
  private final void deleteMessage( final int messageNum )
    throws SmsException
  {
    SmsDeleteMessageCommand command = new SmsDeleteMessageCommand( this, messageNum );
    if ( !command.run() )
    {
      throw new SmsException( SmsToolkit.getText( "serialSmsTransport.commandFailed" ) + ": " + command.toString() );
    }
  }

////////////////////////////////////////////////////////////////
// Private methods.
////////////////////////////////////////////////////////////////

  /**
   * Remove returns, tabs and line feeds.
   */
  private final String removeNewLines(String source)
  {
    // Used only for trace output; the bytes actually written are unchanged.
    source = source.replace('\n', ' ');
    source = source.replace('\r', ' ');
    source = source.replace('\t', ' ');
    source = source.trim();

    return source;
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private BISerialPort serialPort;
  private InputStream in;
  private OutputStream out;
  private Thread rxThread;
  private boolean active;

  private SmsCommReceiver commReceiver;

////////////////////////////////////////////////////////////////
// Constants
////////////////////////////////////////////////////////////////

  private final static String CHAR_ENCODING = "ISO-8859-1";

////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////

  public BSerialSmsTransport() { initFields(); getSerialPortConfig().setSerialHelperParent(this); }

  private final void initFields()
  {
    serialPort = null;
    in = null;
    out = null;
    rxThread = null;
    active = false;

    // One receiver per transport, reused by every startComm.
    commReceiver = new SmsCommReceiver();
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BSerialSmsTransport.class);

}
