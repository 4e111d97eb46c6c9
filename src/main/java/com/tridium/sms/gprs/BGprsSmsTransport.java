package com.tridium.sms.gprs;

import com.tridium.sms.BAbstractSmsTransport;
import com.tridium.sms.BSmsMessage;
import com.tridium.sms.BSmsService;
import com.tridium.sms.SmsException;
import com.tridium.sms.gprs.command.GprsSmsSendMsgCommand;
import com.tridium.sms.serial.command.SmsCommand;
import com.tridium.sms.serial.command.SmsDeleteMessageCommand;
import com.tridium.sms.serial.command.SmsPingCommand;
import com.tridium.sms.serial.command.SmsReadMessagesCommand;
import com.tridium.sms.serial.command.SmsSignalStrengthCommand;
import com.tridium.sms.serial.command.SmsStartupCheckCommand;
import com.tridium.sms.util.SmsToolkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.baja.serial.BISerialHelperParent;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

/*
 Send/receive sms messages through a gprs modem serial device.
 */
// |begin BGprsSmsTransport class|
public final class BGprsSmsTransport
        extends BAbstractSmsTransport
        implements BISerialHelperParent,
        SmsCommand.ICommsImplementer
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "responseTimeout"

  /**
   * Slot for the {@code responseTimeout} property.
   * @see #getResponseTimeout
   * @see #setResponseTimeout
   */
  public static final Property responseTimeout = newProperty(0, BRelTime.makeSeconds(8),
      BFacets.make("showMilliseconds", BBoolean.FALSE));
  
  /**
   * Get the {@code responseTimeout} property.
   * @see #responseTimeout
   */
  public BRelTime getResponseTimeout() { return (BRelTime)get(responseTimeout); }
  
  /**
   * Set the {@code responseTimeout} property.
   * @see #responseTimeout
   */
  public void setResponseTimeout(BRelTime v) { set(responseTimeout, v, null); }

  //endregion Property "responseTimeout"

  //region Property "smsWriteResponseTimeout"

  /**
   * Slot for the {@code smsWriteResponseTimeout} property.
   * @see #getSmsWriteResponseTimeout
   * @see #setSmsWriteResponseTimeout
   */
  public static final Property smsWriteResponseTimeout = newProperty(0, BRelTime.makeSeconds(10),
      BFacets.make("showMilliseconds", BBoolean.FALSE));
  
  /**
   * Get the {@code smsWriteResponseTimeout} property.
   * @see #smsWriteResponseTimeout
   */
  public BRelTime getSmsWriteResponseTimeout() { return (BRelTime)get(smsWriteResponseTimeout); }
  
  /**
   * Set the {@code smsWriteResponseTimeout} property.
   * @see #smsWriteResponseTimeout
   */
  public void setSmsWriteResponseTimeout(BRelTime v) { set(smsWriteResponseTimeout, v, null); }

  //endregion Property "smsWriteResponseTimeout"

  //region Property "interMessageDelay"

  /**
   * Slot for the {@code interMessageDelay} property.
   * @see #getInterMessageDelay
   * @see #setInterMessageDelay
   */
  public static final Property interMessageDelay = newProperty(0, BRelTime.make(1000L),
      BFacets.make("showMilliseconds", BBoolean.TRUE, "min", BRelTime.make(0L), "max", BRelTime.makeSeconds(30)));
  
  /**
   * Get the {@code interMessageDelay} property.
   * @see #interMessageDelay
   */
  public BRelTime getInterMessageDelay() { return (BRelTime)get(interMessageDelay); }
  
  /**
   * Set the {@code interMessageDelay} property.
   * @see #interMessageDelay
   */
  public void setInterMessageDelay(BRelTime v) { set(interMessageDelay, v, null); }

  //endregion Property "interMessageDelay"

  //region Property "deleteReadMessages"

  /**
   * Slot for the {@code deleteReadMessages} property.
   * Flag indicating if the received messages should be deleted after they are read.
   * @see #getDeleteReadMessages
   * @see #setDeleteReadMessages
   */
  public static final Property deleteReadMessages = newProperty(0, true, null);
  
  /**
   * Get the {@code deleteReadMessages} property.
   * Flag indicating if the received messages should be deleted after they are read.
   * @see #deleteReadMessages
   */
  public boolean getDeleteReadMessages() { return getBoolean(deleteReadMessages); }
  
  /**
   * Set the {@code deleteReadMessages} property.
   * Flag indicating if the received messages should be deleted after they are read.
   * @see #deleteReadMessages
   */
  public void setDeleteReadMessages(boolean v) { setBoolean(deleteReadMessages, v, null); }

  //endregion Property "deleteReadMessages"

  //region Action "runStartupCommands"

  /**
   * Slot for the {@code runStartupCommands} action.
   * @see #runStartupCommands()
   */
  public static final Action runStartupCommands = newAction(20, null);
  
  /**
   * Invoke the {@code runStartupCommands} action.
   * @see #runStartupCommands
   */
  public void runStartupCommands() { invoke(runStartupCommands, null, null); }

  //endregion Action "runStartupCommands"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BGprsSmsTransport.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  private static final String CHAR_ENCODING = "ISO-8859-1";

  ///////////////////////////////////////////////////////////////////////////
  // Components & Fields
  ///////////////////////////////////////////////////////////////////////////

  private InputStream in;
  private OutputStream out;
  private Thread rxThread;
  private boolean active;
  private String gprsPort;

  /**
   * This is the object that receives data from the serial port and
   * wakes up any waiting transactions to complete..
   */
  private GprsCommReceiver commReceiver;


  ///////////////////////////////////////////////////////////////////////////
  // BAbstractSmsTransport
  ///////////////////////////////////////////////////////////////////////////

  public void send(String number, String message) throws SmsException
  {
    SmsCommand cmd = new GprsSmsSendMsgCommand(this, number, message);
    if (!cmd.run())
      throw new SmsException(SmsToolkit.getText("gprsSmsTransport.commandFailed") + ": " + cmd);
  }

  public void ping() throws SmsException
  {
    // run the ping command
    SmsCommand cmd = new SmsPingCommand(this);
    if (!cmd.run())
    {
      // reopen the port and retry once
      reopenPort();
      SmsCommand cmd2 = new SmsPingCommand(this);
      if (!cmd2.run())
        throw new SmsException(SmsToolkit.getText("service.pingFailed"));
    }
  }

  public double getSignalStrength()
    throws SmsException
  {
    double signal = -1;
    // get the signal strength
    SmsSignalStrengthCommand cmd = new SmsSignalStrengthCommand(this);
    if (cmd.run())
      signal = cmd.getSignalStrength();
    else
      throw new SmsException(SmsToolkit.getText("serialSmsTransport.commandFailed") + ": " + cmd);
    return(signal);
  }


  ///////////////////////////////////////////////////////////////////////////
  // Object interface
  ///////////////////////////////////////////////////////////////////////////

  private BSmsService getService()
  {
    return((BSmsService)getParent());
  }

  public void started()
    throws Exception
  {
    if (Sys.isStationStarted())
      init();
  }

  public void stationStarted()
    throws Exception
  {
    init();
  }

  private void init()
  {
    reopenPort();
    if (SmsToolkit.log.isTraceOn()) { SmsToolkit.log.trace("Sms async thread started"); }
  }

  public final void stopped()
  {
    stopComm();
    if (SmsToolkit.log.isTraceOn()) { SmsToolkit.log.trace("Sms async thread stopped"); }
  }

  /////////////////////////////////////////////////////
  // BComponent
  /////////////////////////////////////////////////////

  public IFuture post(Action action, BValue arg, Context cx)
  {
    // every action runs on the service's worker thread
    getService().getWorker().post(new Invocation(this, action, arg, cx));
    return null;
  }


  /**
   * Completely stops the comm and restarts, Handles all the port errors and
   * reopens the comm threads.
   */
  public synchronized void reopenPort()
  {
    if (!getService().isFatalFault())
    {
      if (SmsToolkit.log.isTraceOn()) { SmsToolkit.log.trace(getName() + " *** Restarting gprs comm ***"); }
      stopComm();
      startComm();
    }
  }

  /**
   * Start up the comm threads and make the port open.
   */
  private synchronized void startComm()
  {
    try
    {
      // open the gprs device
      File gprsDevice = new File(gprsPort);
      in = new FileInputStream(gprsDevice); 
      Thread.sleep(2000);
      
      out = new FileOutputStream(gprsDevice);
      Thread.sleep(2000);

      // Set up the receiver
      commReceiver.setInputStream(in);
      commReceiver.setCancelled(false);

      // Start receive thread
      rxThread = new Thread(commReceiver, "GprsRcv:" + getService().getName());
      rxThread.start();
      active = true;

      // send initialization commands
      runStartupCommands();

      if (SmsToolkit.log.isTraceOn()) { SmsToolkit.log.trace("Started comms and read thread"); }
    }
    catch (FileNotFoundException ex)
    {
      SmsToolkit.log.error("Unable to find /dev/gprs/sms device", ex);
      getService().pingFail("Unable to find /dev/gprs/sms device");
    }
    catch (Exception ex)
    {
      active = false;
      // blind shut down of any open port
      try
      {
        if (in != null)
        {
          try
          {
            in.close();
            in = null;
          }
          catch (Exception ex2)
          {
            SmsToolkit.log.error("Unable to close gprs input stream.", ex2);
          }
        }

        if (out != null)
        {
          try
          {
            out.close();
            out = null;
          }
          catch (Exception ex3)
          {
            SmsToolkit.log.error("Unable to close gprs output stream.", ex3);
          }
        }
      }
      catch (Exception ex1)
      {
        SmsToolkit.log.error("Fatal error shutting down gprs sms object on start up!", ex1);
      }

      SmsToolkit.log.error("Error starting the gprs transport", ex);
      getService().pingFail(SmsToolkit.getText("transport.couldNotOpenPort"));
    }
  }

  /**
   * Stop the comm and read threads
   */
  private synchronized void stopComm()
  {
    // set the rxThread to be cancelled
    active = false;

    // blind shut down of any open port
    try
    {
      // close the receive thread
      if (rxThread != null)
      {
        commReceiver.setCancelled(true);
        rxThread.join();
        rxThread = null;        
      }

      // close the comm pipe
      if (in != null)
      {
        try
        {
          in.close();
          in = null;
        }
        catch (Exception ex)
        {
          SmsToolkit.log.error("Unable to close gprs input stream.", ex);
        }
      }

      if (out != null)
      {
        try
        {
          out.close();
          out = null;
        }
        catch (Exception ex)
        {
          SmsToolkit.log.error("Unable to close gprs output stream.", ex);
        }
      }
    }
    catch (Exception ex)
    {
      SmsToolkit.log.error("Error stopping the gprs port", ex);
      getService().pingFail(SmsToolkit.getText("transport.couldNotOpenPort"));
    }
  }

  public synchronized boolean isCommsActive()
  {
    return(active);
  }

  /**
   * Run initialization sms commands to make sure
   * text mode is on and we can communicate.
   */
  public void doRunStartupCommands()
  {
    if (getService().isDisabled() || getService().isFatalFault())
      return;

    // check the startup commands, set to text mode etc
    SmsStartupCheckCommand startCmd = new SmsStartupCheckCommand(this);

    if (startCmd.run())
      getService().pingOk();
    else
      getService().pingFail(SmsToolkit.getText("gprsSmsTransport.commandFailed") + ": " + startCmd);
  }

  public String write(String command, String expectedResponseTail)
    throws IOException
  {
    return(write(command, expectedResponseTail, getResponseTimeout()));
  }

  public synchronized String write(String command, String expectedResponseTail, BRelTime waitBeforeGiveUp)
    throws IOException
  {
    // make sure we are not already in the process of shutting down
    if ((out == null) || (rxThread == null) || (!isRunning()))
      throw new IOException("Sms serial not open!");

    String recValue = null;
    int waited = 0;

    if (SmsToolkit.log.isTraceOn())
      SmsToolkit.log.trace("*** Writing: " + removeNewLines(command) + " looking for response: " + removeNewLines(expectedResponseTail) + " ***");

    // set up the transaction
    GprsCommTransaction trans = new GprsCommTransaction(expectedResponseTail);
    commReceiver.setTransaction(trans);

    // write the command
    out.write(command.getBytes(CHAR_ENCODING));
    out.flush();

    // wait till transaction complete or waitBeforeGiveUpMillis has been reached.
    while (!trans.isCompleted())
    {
      waited += trans.waitForTransaction();
      if (waited >= waitBeforeGiveUp.getMillis())
        break;
    }

    // wait a small period of time before executing another transaction
    long interMessageDelayMillis = getInterMessageDelay().getMillis();
    if (interMessageDelayMillis > 0)
    {
      try
      {
        Thread.sleep(interMessageDelayMillis);
      }
      catch (InterruptedException e)
      {
        if (SmsToolkit.log.isTraceOn())
          SmsToolkit.log.trace("Interrupt exception thrown for write");
      }
    }

    // Do we have the ok response back
    if (trans.isCompleted())
    {
      SmsToolkit.log.trace("*** Read complete: " + removeNewLines(trans.getRecStr()) + " ***");
      recValue = trans.getRecStr();
    }
    else
    {
      SmsToolkit.log.trace("*** Read failed: " + removeNewLines(trans.getRecStr()) + " ***");
      throw new IOException("Sms command error! Did not get message!");
    }

    return(recValue);
  }

  private String removeNewLines(String s)
  {
    return (s.replace('\n',' ').replace('\r',' ').replace('\t',' ').trim());
  }

  public BSmsMessage[] readMessages() throws SmsException
  {
    BSmsMessage[] messages = new BSmsMessage[0];
    if (getService().isDisabled() || getService().isFatalFault() || getService().isDown())
      return(messages);

    // init the read list command
    SmsReadMessagesCommand msgCmd = new SmsReadMessagesCommand(this);

    // try to read the sms messages
    if (msgCmd.run())
    {
      // get all of the messages
      messages = msgCmd.getMessages();
      // delete right away if needed
      if (getDeleteReadMessages())
      {
        for (int i=0; i<messages.length; i++)
        {
          try { deleteMessage(messages[i].getId()); }
          catch (SmsException e) { SmsToolkit.log.error("Deleting SMS message", e); }
        }
      }
    }
    else
      throw new SmsException(SmsToolkit.getText("serialSmsTransport.commandFailed") + ": " + msgCmd);

    return(messages);
  }

  private void deleteMessage(int msgIndex) throws SmsException
  {
    // init the delete message command
    SmsDeleteMessageCommand deleteCmd = new SmsDeleteMessageCommand(this, msgIndex);

    if (!deleteCmd.run())
      throw new SmsException(SmsToolkit.getText("serialSmsTransport.commandFailed") + ": " + deleteCmd);
  }

  private final void initFields()
  {
    in = null;
    out = null;
    rxThread = null;
    active = false;
    gprsPort = "/dev/gprs/sms";

    // we handle received data in this object
    commReceiver = new GprsCommReceiver();
  }

  public BGprsSmsTransport()
  {
    initFields();
  }
}
// |end BGprsSmsTransport class|
