package com.tridium.sms;

import com.tridium.sms.ping.BBasicPingMonitor;
import com.tridium.sms.ping.BIBasicPingMonitorParent;
import com.tridium.sms.ping.BIPingable;
import com.tridium.sms.serial.BSerialSmsTransport;
import com.tridium.sms.util.BSmsWorker;
import com.tridium.sms.util.SmsToolkit;

import javax.baja.license.Feature;
import javax.baja.nav.BINavNode;
import javax.baja.spy.SpyWriter;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BComplex;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.util.Array;
import javax.baja.util.BTypeSpec;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

/**
 * BSmsService is the baja SMS service which manages the major functionality of
 * sending SMS text messages and occasionally receiving replies from phones all
 * through a serial port modem or GSM cellular modem.
 */
public final class BSmsService extends BAbstractService
  implements BIPingable, BIBasicPingMonitorParent
{

   /**
    * Recount the queue from the persisted BSmsElement children, because added() only counts
    * elements while the service is running.
    */
   @Override
   public void serviceStarted() throws Exception {
      // Elements reloaded from the station file arrive before isRunning() is true, so this count
      // is the only one that includes them.
      setQueueSize(getChildren(BSmsElement.class).length);
   }

   @Override
   public void serviceStopped() throws Exception
   {
   }

   
   ////////////////////////////////////////////////////////////////
   //  Property "worker"
   ////////////////////////////////////////////////////////////////
   /**
    * Slot for the {@code worker} property.
    * @see #getWorker
    * @see #setWorker
    */
   public static final Property worker = newProperty(Flags.HIDDEN, new BSmsWorker(), null);

   /**
    * Get the {@code worker} property.
    * @see #worker
    */
   public final BSmsWorker getWorker() { return (BSmsWorker)get(worker); }

   /**
    * Set the {@code worker} property.
    * @see #worker
    */
   public final void setWorker(BSmsWorker v) { set(worker, v, null); }
   
   
   ////////////////////////////////////////////////////////////////
   //  Property "transportType"
   ////////////////////////////////////////////////////////////////
   /**
    * Slot for the {@code transportType} property.
    * Transport Type.
    * @see #getTransportType
    * @see #setTransportType
    */
   public static final Property transportType = newProperty(0, BTypeSpec.make("sms:SerialSmsTransport"), BFacets.make("targetType", BString.make("sms:AbstractSmsTransport")));

   /**
    * Get the {@code transportType} property.
    * Transport Type.
    * @see #transportType
    */
   public final BTypeSpec getTransportType() { return (BTypeSpec)get(transportType); }

   /**
    * Set the {@code transportType} property.
    * Transport Type.
    * @see #transportType
    */
   public final void setTransportType(BTypeSpec v) { set(transportType, v, null); }
   
   
   ////////////////////////////////////////////////////////////////
   //  Property "transport"
   ////////////////////////////////////////////////////////////////
   /**
    * Slot for the {@code transport} property.
    * @see #getTransport
    * @see #setTransport
    */
   public static final Property transport = newProperty(0, new BSerialSmsTransport(), null);

   /**
    * Get the {@code transport} property.
    * @see #transport
    */
   public final BAbstractSmsTransport getTransport() { return (BAbstractSmsTransport)get(transport); }

   /**
    * Set the {@code transport} property.
    * @see #transport
    */
   public final void setTransport(BAbstractSmsTransport v) { set(transport, v, null); }
   
   
   ////////////////////////////////////////////////////////////////
   //  Property "monitor"
   ////////////////////////////////////////////////////////////////
   /**
    * Slot for the {@code monitor} property.
    * Modem Monitor.
    * @see #getMonitor
    * @see #setMonitor
    */
   public static final Property monitor = newProperty(0, new BBasicPingMonitor(), null);

   /**
    * Get the {@code monitor} property.
    * Modem Monitor.
    * @see #monitor
    */
   public final BBasicPingMonitor getMonitor() { return (BBasicPingMonitor)get(monitor); }

   /**
    * Set the {@code monitor} property.
    * Modem Monitor.
    * @see #monitor
    */
   public final void setMonitor(BBasicPingMonitor v) { set(monitor, v, null); }
   
   
   ////////////////////////////////////////////////////////////////
   //  Property "signalStrength"
   ////////////////////////////////////////////////////////////////
   /**
    * Slot for the {@code signalStrength} property.
    * Signal Strength.
    * @see #getSignalStrength
    * @see #setSignalStrength
    */
   public static final Property signalStrength = newProperty(Flags.READONLY, new BStatusNumeric(), BFacets.make("fieldEditor", BString.make("sms:SignalStrengthFE")));

   /**
    * Get the {@code signalStrength} property.
    * Signal Strength.
    * @see #signalStrength
    */
   public final BStatusNumeric getSignalStrength() { return (BStatusNumeric)get(signalStrength); }

   /**
    * Set the {@code signalStrength} property.
    * Signal Strength.
    * @see #signalStrength
    */
   public final void setSignalStrength(BStatusNumeric v) { set(signalStrength, v, null); }
   
   
   ////////////////////////////////////////////////////////////////
   //  Property "maxQueueSize"
   ////////////////////////////////////////////////////////////////
   /**
    * Slot for the {@code maxQueueSize} property.
    * The Maximum size of the SMS message queue.  An SMS message is added to the queue
    * every time the 'Send SMS' action is invoked.  If the queue exceeds this size,
    * the first message added to the queue is taken off the queue and ignored so that
    * the only SMS messages left are the last messages added to the queue.
    * @see #getMaxQueueSize
    * @see #setMaxQueueSize
    */
   public static final Property maxQueueSize = newProperty(0, 100, BFacets.make("min", BInteger.make(1)));

   /**
    * Get the {@code maxQueueSize} property.
    * The Maximum size of the SMS message queue.  An SMS message is added to the queue
    * every time the 'Send SMS' action is invoked.  If the queue exceeds this size,
    * the first message added to the queue is taken off the queue and ignored so that
    * the only SMS messages left are the last messages added to the queue.
    * @see #maxQueueSize
    */
   public final int getMaxQueueSize() { return getInt(maxQueueSize); }

   /**
    * Set the {@code maxQueueSize} property.
    * The Maximum size of the SMS message queue.  An SMS message is added to the queue
    * every time the 'Send SMS' action is invoked.  If the queue exceeds this size,
    * the first message added to the queue is taken off the queue and ignored so that
    * the only SMS messages left are the last messages added to the queue.
    * @see #maxQueueSize
    */
   public final void setMaxQueueSize(int v) { setInt(maxQueueSize, v, null); }
   
   
   ////////////////////////////////////////////////////////////////
   //  Property "queueSize"
   ////////////////////////////////////////////////////////////////
   /**
    * Slot for the {@code queueSize} property.
    * The Size of the SMS message queue.
    * @see #getQueueSize
    * @see #setQueueSize
    */
   public static final Property queueSize = newProperty(Flags.TRANSIENT | Flags.READONLY, 0, null);

   /**
    * Get the {@code queueSize} property.
    * The Size of the SMS message queue.
    * @see #queueSize
    */
   public final int getQueueSize() { return getInt(queueSize); }

   /**
    * Set the {@code queueSize} property.
    * The Size of the SMS message queue.
    * @see #queueSize
    */
   public final void setQueueSize(int v) { setInt(queueSize, v, null); }
   
   
   ////////////////////////////////////////////////////////////////
   //  Property "processQueueInterval"
   ////////////////////////////////////////////////////////////////
   /**
    * Slot for the {@code processQueueInterval} property.
    * This is the time interval for processing the SMS message queue.  The SMS message queue
    * is a list of messages which the user sends using the 'Send SMS' action.
    * When the user sends a text message it is added to the list(queue).  On a specific interval
    * the sms service checks the queue for any messages and sends them.  If there are no messages
    * in the queue then the service does nothing.
    * @see #getProcessQueueInterval
    * @see #setProcessQueueInterval
    */
   public static final Property processQueueInterval = newProperty(0, BRelTime.make(90000L), BFacets.make("min", BRelTime.make(3000L)));

   /**
    * Get the {@code processQueueInterval} property.
    * This is the time interval for processing the SMS message queue.  The SMS message queue
    * is a list of messages which the user sends using the 'Send SMS' action.
    * When the user sends a text message it is added to the list(queue).  On a specific interval
    * the sms service checks the queue for any messages and sends them.  If there are no messages
    * in the queue then the service does nothing.
    * @see #processQueueInterval
    */
   public final BRelTime getProcessQueueInterval() { return (BRelTime)get(processQueueInterval); }

   /**
    * Set the {@code processQueueInterval} property.
    * This is the time interval for processing the SMS message queue.  The SMS message queue
    * is a list of messages which the user sends using the 'Send SMS' action.
    * When the user sends a text message it is added to the list(queue).  On a specific interval
    * the sms service checks the queue for any messages and sends them.  If there are no messages
    * in the queue then the service does nothing.
    * @see #processQueueInterval
    */
   public final void setProcessQueueInterval(BRelTime v) { set(processQueueInterval, v, null); }
   
   
   ////////////////////////////////////////////////////////////////
   //  Property "maxSendablePerDay"
   ////////////////////////////////////////////////////////////////
   /**
    * Slot for the {@code maxSendablePerDay} property.
    * The maximum number of SMS messages which this service can send in one day.
    * This is to prevent SMS messages from being sent all day by the system itself.
    * Once this number has been exceeded, the service will stop sending SMS messages
    * until the following day.
    * @see #getMaxSendablePerDay
    * @see #setMaxSendablePerDay
    */
   public static final Property maxSendablePerDay = newProperty(0, 100, BFacets.make("min", BInteger.make(1)));

   /**
    * Get the {@code maxSendablePerDay} property.
    * The maximum number of SMS messages which this service can send in one day.
    * This is to prevent SMS messages from being sent all day by the system itself.
    * Once this number has been exceeded, the service will stop sending SMS messages
    * until the following day.
    * @see #maxSendablePerDay
    */
   public final int getMaxSendablePerDay() { return getInt(maxSendablePerDay); }

   /**
    * Set the {@code maxSendablePerDay} property.
    * The maximum number of SMS messages which this service can send in one day.
    * This is to prevent SMS messages from being sent all day by the system itself.
    * Once this number has been exceeded, the service will stop sending SMS messages
    * until the following day.
    * @see #maxSendablePerDay
    */
   public final void setMaxSendablePerDay(int v) { setInt(maxSendablePerDay, v, null); }
   
   
   ////////////////////////////////////////////////////////////////
   //  Property "numberSentToday"
   ////////////////////////////////////////////////////////////////
   /**
    * Slot for the {@code numberSentToday} property.
    * Number Sent today.
    * @see #getNumberSentToday
    * @see #setNumberSentToday
    */
   public static final Property numberSentToday = newProperty(Flags.TRANSIENT | Flags.READONLY, 0, null);

   /**
    * Get the {@code numberSentToday} property.
    * Number Sent today.
    * @see #numberSentToday
    */
   public final int getNumberSentToday() { return getInt(numberSentToday); }

   /**
    * Set the {@code numberSentToday} property.
    * Number Sent today.
    * @see #numberSentToday
    */
   public final void setNumberSentToday(int v) { setInt(numberSentToday, v, null); }
   
   
   ////////////////////////////////////////////////////////////////
   //  Property "lastMessageSentTime"
   ////////////////////////////////////////////////////////////////
   /**
    * Slot for the {@code lastMessageSentTime} property.
    * @see #getLastMessageSentTime
    * @see #setLastMessageSentTime
    */
   public static final Property lastMessageSentTime = newProperty(Flags.READONLY, BAbsTime.NULL, null);

   /**
    * Get the {@code lastMessageSentTime} property.
    * @see #lastMessageSentTime
    */
   public final BAbsTime getLastMessageSentTime() { return (BAbsTime)get(lastMessageSentTime); }

   /**
    * Set the {@code lastMessageSentTime} property.
    * @see #lastMessageSentTime
    */
   public final void setLastMessageSentTime(BAbsTime v) { set(lastMessageSentTime, v, null); }
   
   
   ////////////////////////////////////////////////////////////////
   //  Property "useEscapeCharacters"
   ////////////////////////////////////////////////////////////////
   /**
    * Slot for the {@code useEscapeCharacters} property.
    * This is a setting that normally should be set to true.If this is set to true, when we find a ctrl+z, means cancel, on the message,
    * we change it to three characters. ctrl+z means cancel, ctrl+z+z means literal ctrl+z should be used, A ctrl+x will
    * get turned into a ctrl+z to cancel the message send operation, ctrl+x+x to send literal ctrl+x.  If this is set
    * to false then ctrl+z just gets incorporated as a literal character in the string
    * @see #getUseEscapeCharacters
    * @see #setUseEscapeCharacters
    */
   public static final Property useEscapeCharacters = newProperty(0, true, null);

   /**
    * Get the {@code useEscapeCharacters} property.
    * This is a setting that normally should be set to true.If this is set to true, when we find a ctrl+z, means cancel, on the message,
    * we change it to three characters. ctrl+z means cancel, ctrl+z+z means literal ctrl+z should be used, A ctrl+x will
    * get turned into a ctrl+z to cancel the message send operation, ctrl+x+x to send literal ctrl+x.  If this is set
    * to false then ctrl+z just gets incorporated as a literal character in the string
    * @see #useEscapeCharacters
    */
   public final boolean getUseEscapeCharacters() { return getBoolean(useEscapeCharacters); }

   /**
    * Set the {@code useEscapeCharacters} property.
    * This is a setting that normally should be set to true.If this is set to true, when we find a ctrl+z, means cancel, on the message,
    * we change it to three characters. ctrl+z means cancel, ctrl+z+z means literal ctrl+z should be used, A ctrl+x will
    * get turned into a ctrl+z to cancel the message send operation, ctrl+x+x to send literal ctrl+x.  If this is set
    * to false then ctrl+z just gets incorporated as a literal character in the string
    * @see #useEscapeCharacters
    */
   public final void setUseEscapeCharacters(boolean v) { setBoolean(useEscapeCharacters, v, null); }
   
   
   ////////////////////////////////////////////////////////////////
   //  Property "readMessagesInterval"
   ////////////////////////////////////////////////////////////////
   /**
    * Slot for the {@code readMessagesInterval} property.
    * This is the time interval for reading SMS message from the SIM card.
    * On this interval the sms service reads any incoming messages and fires
    * them on the received topic.
    * @see #getReadMessagesInterval
    * @see #setReadMessagesInterval
    */
   public static final Property readMessagesInterval = newProperty(0, BRelTime.make(75000L), BFacets.make("min", BRelTime.make(2000L)));

   /**
    * Get the {@code readMessagesInterval} property.
    * This is the time interval for reading SMS message from the SIM card.
    * On this interval the sms service reads any incoming messages and fires
    * them on the received topic.
    * @see #readMessagesInterval
    */
   public final BRelTime getReadMessagesInterval() { return (BRelTime)get(readMessagesInterval); }

   /**
    * Set the {@code readMessagesInterval} property.
    * This is the time interval for reading SMS message from the SIM card.
    * On this interval the sms service reads any incoming messages and fires
    * them on the received topic.
    * @see #readMessagesInterval
    */
   public final void setReadMessagesInterval(BRelTime v) { set(readMessagesInterval, v, null); }
   
   
   ////////////////////////////////////////////////////////////////
   //  Action "ping"
   ////////////////////////////////////////////////////////////////
   /**
    * Slot for the {@code ping} action.
    *
    * @see #ping()
    */
   public static final Action ping = newAction(Flags.ASYNC, null);

   /**
    * Invoke the {@code ping} action.
    * @see #ping
    */
   public final void ping() { invoke(ping, null, null); }
   
   
   ////////////////////////////////////////////////////////////////
   //  Action "send"
   ////////////////////////////////////////////////////////////////
   /**
    * Slot for the {@code send} action.
    * Send a SMS Message.
    * @see #send(BSmsMessage v)
    */
   public static final Action send = newAction(0, new BSmsMessage(), null);

   /**
    * Invoke the {@code send} action.
    * Send a SMS Message.
    * @see #send
    */
   public final void send(BSmsMessage v) { invoke(send, v, null); }
   
   
   ////////////////////////////////////////////////////////////////
   //  Action "clearQueue"
   ////////////////////////////////////////////////////////////////
   /**
    * Slot for the {@code clearQueue} action.
    * Clear the SMS message queue
    * @see #clearQueue()
    */
   public static final Action clearQueue = newAction(128, null);

   /**
    * Invoke the {@code clearQueue} action.
    * Clear the SMS message queue
    * @see #clearQueue
    */
   public final void clearQueue() { invoke(clearQueue, null, null); }
   
   
   ////////////////////////////////////////////////////////////////
   //  Action "processQueue"
   ////////////////////////////////////////////////////////////////
   /**
    * Slot for the {@code processQueue} action.
    * Process the SMS message queue
    * @see #processQueue()
    */
   public static final Action processQueue = newAction(Flags.ASYNC, null);

   /**
    * Invoke the {@code processQueue} action.
    * Process the SMS message queue
    * @see #processQueue
    */
   public final void processQueue() { invoke(processQueue, null, null); }
   
   
   ////////////////////////////////////////////////////////////////
   //  Action "resetNumberSentToday"
   ////////////////////////////////////////////////////////////////
   /**
    * Slot for the {@code resetNumberSentToday} action.
    * Reset the number of messages sent today.
    * @see #resetNumberSentToday()
    */
   public static final Action resetNumberSentToday = newAction(128, null);

   /**
    * Invoke the {@code resetNumberSentToday} action.
    * Reset the number of messages sent today.
    * @see #resetNumberSentToday
    */
   public final void resetNumberSentToday() { invoke(resetNumberSentToday, null, null); }
   
   
   ////////////////////////////////////////////////////////////////
   //  Action "readMessages"
   ////////////////////////////////////////////////////////////////
   /**
    * Slot for the {@code readMessages} action.
    * Read any incoming messages on the the SIM card.
    * @see #readMessages()
    */
   public static final Action readMessages = newAction(Flags.ASYNC, null);

   /**
    * Invoke the {@code readMessages} action.
    * Read any incoming messages on the the SIM card.
    * @see #readMessages
    */
   public final void readMessages() { invoke(readMessages, null, null); }
   
   
   ////////////////////////////////////////////////////////////////
   //  Topic "received"
   ////////////////////////////////////////////////////////////////
   /**
    * Slot for the {@code received} topic.
    * @see #fireReceived(BSmsMessage event)
    */
   public static final Topic received = newTopic(0, null);

   /**
    * Fire an event for the {@code received} topic.
    * @see #received
    */
   public final void fireReceived(BSmsMessage event) { fire(received, event, null); }
   

   public static final String DEFAULT = "default";
   
   ////////////////////////////////////////////////////////////////
   // Fields
   ////////////////////////////////////////////////////////////////
   private Clock.Ticket resetTicket;
   /**
    * One-shot ticket that is rescheduled at the end of every doProcessQueue run, so the interval
    * runs from the end of one pass to the start of the next.
    */
   private Clock.Ticket processQueueTicket;
   /**
    * Periodic ticket; unlike the queue timer, it fires on a fixed interval regardless of how long
    * each read takes.
    */
   private Clock.Ticket readMessagesTicket;
   
   
   ////////////////////////////////////////////////////////////////
   // Constructors
   ////////////////////////////////////////////////////////////////
   public BSmsService()
   {
      initFields();
   }
   
   
   ////////////////////////////////////////////////////////////////
   // Type
   ////////////////////////////////////////////////////////////////

   @Override
   public Type getType() { return TYPE; }
   public static final Type TYPE = Sys.loadType(BSmsService.class);
   
   /**
    * Registers this service under its own type only, so getService() finds it through TYPE.
    */
   private static Type[] serviceTypes = new Type[] { TYPE };
   
   
   ////////////////////////////////////////////////////////////////
   // Service callbacks
   ////////////////////////////////////////////////////////////////

   @Override
   public Type[] getServiceTypes() { return serviceTypes; }

   @Override
   public Feature getLicenseFeature() {
    return Sys.getLicenseManager().getFeature("tridium", "sms");
   }

   /*
   * Hide children if they are not going to be displayed correctly in wb
   */
   @Override
   public BINavNode[] getNavChildren() {
    // Frozen complex slots such as worker, transport and monitor are left out of the nav tree;
    // dynamic children such as queued BSmsElements and non-complex values stay visible.
    BINavNode[] nodes = super.getNavChildren();
    Array a = new Array(BINavNode.class);
    for (int i = 0; i < nodes.length; ++i) {
      //if its not a complex, add it
      //if its a complex and its not frozen, add it
      if (!nodes[i].asObject().isComplex() || !((BComplex) nodes[i]).getPropertyInParent().isFrozen()) {
        a.add(nodes[i]);
      }
    }
    // Only the nodes kept by the filter are returned, in their original order.
    return (BINavNode[]) a.trim();
   } 
   
   @Override
   public void started() throws Exception
   {
      // If the station is already up, stationStarted() will not be called again, so init() must
      // run here; otherwise stationStarted() runs it later, once.
      if (Sys.isStationStarted())
      {
         init();
      }
   }
   
   @Override
   public void stationStarted() throws Exception
   {
      init();
   }
   
   private void init()
   {
      if (SmsToolkit.log.isTraceOn())
         SmsToolkit.log.trace("*** Starting Sms Service ***");
      // Align the transport with transportType before anything pings or sends through it.
      checkTransportType();
      setQueueSize(getChildren(BSmsElement.class).length);
      // Registers with the monitor so periodic pings reach doPing(); stopped() removes it again.
      getMonitor().addPingable(this);
      // Only the midnight reset is scheduled here; the queue and read timers wait for
      // atSteadyState().
      restartResetTimer();
   }   
   
   @Override
   public void stopped() 
   { 
      // Cancel every ticket so no action fires after the service stops; each stop method tolerates
      // a ticket that was never scheduled.
      stopProcessQueueTimer();
      stopReadMessagesTimer();
      stopResetTimer();
      getMonitor().removePingable(this);
   }
   
   
   ////////////////////////////////////////////////////////////////
   // Component callbacks
   ////////////////////////////////////////////////////////////////

   @Override
   public void added(Property p, Context c) 
   { 
      // Elements added before the service runs are counted later by serviceStarted() and init(),
      // not here.
      if (isRunning())
      { 
         // Only slots whose type is exactly BSmsElement are counted here, while removed() uses
         // instanceof.
         if (p.getType().equals(BSmsElement.TYPE))
         {
            ((BSmsElement)get(p)).setAdded(BAbsTime.now());
            // Count first so checkQueueSize() sees the new element and can trim the oldest ones to
            // stay within maxQueueSize.
            incrementQueue();
            checkQueueSize();
                       
            // Force another thread to process the queue
            processQueue();
            // The element still stays queued; doProcessQueue() returns early while disabled, and
            // enabling the service triggers a queue pass.
            if(isDisabled())
               SmsToolkit.log.warning("SMS Message added to disabled SMS Service!");
         }
      }
   }
   
   @Override
   public void removed(Property p, BValue old, Context c) 
   { 
      // Each removal, including those made by sending, trimming and clearQueue, lowers queueSize
      // by one.
      if (isRunning())
         if (old instanceof BSmsElement)
            decrementQueue();
   }
   
   @Override
   public void changed(Property p, Context cx) 
   { 
      if (isRunning())
      {
         // A lower maxQueueSize takes effect at once by dropping the oldest queued messages.
         if (p.equals(maxQueueSize))
            checkQueueSize();
         else if (p.equals(transportType) || p.equals(transport))
            checkTransportType();
         else if (p.equals(enabled))
         {
            // Disabling needs no action here, because each action checks isDisabled() before it
            // touches the modem.
            if(getEnabled())
            {              
               //Ping the connection to check if its back up again
               ping();
               //Process the queue upon enabling because there could 
               //be messages that have been waiting for a long time
               processQueue();
            }          
         }  
         else if (p.equals(processQueueInterval))
            restartProcessQueueTimer();
         else if (p.equals(readMessagesInterval))
            restartReadMessagesTimer();
         else if (p.equals(monitor))
            ping();
      }
   }   
   
   /**
    * Make transportType match transport
    */
   private void checkTransportType()
   {
      // setTransport() below fires changed(transport), which calls this again; by then the types
      // match, so the replacement happens only once.
      if(!getTransportType().getResolvedType().equals(getTransport().getType()))
      {
         // A fresh instance replaces the old transport, so the settings of the previous transport
         // are not carried over.
         BAbstractSmsTransport newTransport = (BAbstractSmsTransport)getTransportType().getInstance();
         setTransport(newTransport);
      }
   }
   
   
   ////////////////////////////////////////////////////////////////
   // Overrides
   ////////////////////////////////////////////////////////////////

   @Override
   public BIcon getIcon() { return icon; }
   private static final BIcon icon = BIcon.make("module://sms/res/smsService.png");
   
   /**
    * The reset ticket targets an absolute time, so a clock change needs the next midnight
    * recomputed.
    */
   public void clockChanged(BRelTime dt)
   {
      restartResetTimer();
   }
   
   /**
    * Every action, including timer-fired ones, is queued on the worker instead of running on the
    * caller's thread.
    */
   public IFuture post(Action action, BValue value, Context cx) 
   {
      // Actions are run asynchronously on the service's worker.
      getWorker().post(new Invocation(this, action, value, cx));
      // Callers get no future, so they cannot wait for or read the result of an action.
      return null;
   }
   
   /**
    * Queue and read timers start only once the station is steady, not in init().
    */
   public void atSteadyState()
   {
      restartProcessQueueTimer();
      restartReadMessagesTimer();
   }
   
   
   ////////////////////////////////////////////////////////////////
   // Accessors
   ////////////////////////////////////////////////////////////////

   public static final BSmsService getService()
   {
      // Looks the service up by TYPE, the single entry in serviceTypes; null when the station has none.
      try { return (BSmsService)Sys.getService(TYPE); }
      catch (ServiceNotFoundException e) { return null; }
   }
   
   /**
    * Used to increment the queue
    */
   private synchronized void incrementQueue()
   {
      // Read and write happen under the instance lock so concurrent add and remove callbacks do
      // not lose a count.
      int queue = getQueueSize();
      setQueueSize(queue + 1);
   }
   
   /**
    * Used to decrement the queue
    */
   private synchronized void decrementQueue()
   {
      int queue = getQueueSize();
      setQueueSize(queue - 1);
   }
   
   
   ////////////////////////////////////////////////////////////////
   // Actions
   ////////////////////////////////////////////////////////////////   
   
   /**
    * send a message was called, we add this message to our list table by using the add() call.  The
    * actual sending is done by a background thread looking at the messages added to the table
   */
   public void doSend(BSmsMessage msg)
   {
      //we will make a copy, this will likely break our any link with the caller context. the caller may expect one value and we may change it
      BSmsMessage copy = (BSmsMessage) msg.newCopy();
      // The element wraps the copy, so later changes to the caller's message do not affect what
      // gets sent.
      BSmsElement el = new BSmsElement(copy);
      // The trailing '?' lets the framework give each element a unique name such as sms, sms1, and
      // so on; adding the element fires added(), which does the queuing.
      add("sms?", el, 2053);
   }
   
   private void checkQueueSize()
   {
      // With maxQueueSize 100 and queueSize 103, diff is 3 and the three oldest elements are
      // removed.
      if (getQueueSize() > getMaxQueueSize())
      {
         //we reduced the queue size
         int diff = getQueueSize() - getMaxQueueSize();
         //remove that number of elements.
         for (int x = 0; x < diff; x++)
            removeFirstElement();
      }
   }
   
   /**
    * Each remove() fires removed(), which decrements queueSize, so the loop in checkQueueSize()
    * ends with queueSize equal to maxQueueSize.
    */
   private void removeFirstElement()
   {

      // Children come back in slot order, so list[0] is the earliest queued element still present.
      BSmsElement[] list = (BSmsElement[])getChildren(BSmsElement.class);
      
      if ((list != null) && (list.length > 0))
      {
         // The logged details are read from list[0] after it has been removed, since the local
         // array still holds it.
         remove(list[0]);
         StringBuffer log = new StringBuffer();
         log.append("Max SMS Message Queue size exceeded! Removing message from queue: ");
         log.append(list[0].getMessage().getPhoneNumbers()).append(" - ");
         log.append(list[0].getMessage().getMessage());
         SmsToolkit.log.warning(log.toString());
      }
   }
   
   /**
    * clearQueue action method.  Will clear the whole message queue and free up any memory
    * utilized by the messages
    */
   public void doClearQueue()
   {
      // The array is fetched once, before removing; each remove() also lowers queueSize through
      // removed().
      BSmsElement[] list = (BSmsElement[])getChildren(BSmsElement.class);
      for (int x = 0; x < list.length; x++)
         remove(list[x]);
   }
   
   /**
    * resetNumberSentToday action method.  This is used to reset the number of messages
    * that have been sent for the day.  This is done by midnight on every day.
    */
   public void doResetNumberSentToday()
   {
      // Clearing the count before processing lets messages held back by the daily limit go out
      // now.
      setNumberSentToday(0);
      // Schedules the following midnight; each reset arms the next one.
      restartResetTimer();
      processQueue();
      if (SmsToolkit.log.isTraceOn())
         SmsToolkit.log.trace("Reset number of text messages sent today");
   }
   
   /**
    * processQueue action method for the timer.  This is used to process all
    * messages waiting in the queue to be sent.
    */
   public void doProcessQueue()
   {
      try
      {
      	// Timer or worker actions can still arrive after the service stops; the finally block
      	// then leaves the timer stopped.
      	if(!isRunning())
      		return;
      	
         // No send is attempted while the service is disabled, faulted or down, or while the
         // transport reports no comms; queued elements wait for the next pass.
         if(isDisabled() || isFatalFault() || isDown() || !getTransport().isCommsActive())
            return;
         
         if (SmsToolkit.log.isTraceOn())   
            SmsToolkit.log.trace("Processing sms queue");
   
         // Snapshot of the queue taken before sending; elements added meanwhile wait for the next
         // pass.
         BSmsElement[] list = (BSmsElement[]) this.getChildren(BSmsElement.class);
   
         // The daily limit is rechecked before each message, so the rest of the queue stays queued
         // once it is reached.
         for (int x = 0; (x < list.length) && (getNumberSentToday() < getMaxSendablePerDay()); x++)
         {
            try
            {
               // A false result leaves the element queued for the next pass, and its sendAttempts
               // is not increased.
               boolean success = list[x].getMessage().send();
      
               if (success)
               {
                  remove(list[x]);
               }
               //configOk if we can send it...even if False is returned
               configOk();
               
               // Logged after the send that reached the limit, so it appears once per pass that
               // hits the limit.
               if (getNumberSentToday() >= getMaxSendablePerDay())
                  SmsToolkit.log.warning("Cannot send anymore SMS text messages for today. Exceeded day limit!");
               
               // Stop early if the service was disabled, faulted or stopped while this pass was
               // running.
               if(isDisabled() || isFatalFault() || !isRunning())
                  break;                  
            }
            catch (Exception sme)
            {
               try
               {
                  // The failed element stays queued and is retried on the next pass; only its
                  // attempt count grows.
                  list[x].setSendAttempts(list[x].getSendAttempts() + 1);
                  SmsToolkit.log.error("Sending SMS message", sme);
                  configFail(sme.getMessage());
               
               }
               catch (Exception e)
               {
                  // Logs the original send exception, not the one thrown while recording the
                  // failure.
                  SmsToolkit.log.error("Fatal error sending SMS message", sme);
               }
            }
         }
      }
      finally
      {
         // Rescheduling here keeps the one-shot timer alive after every pass while running,
         // including early returns and exceptions.
         if(isRunning())
            restartProcessQueueTimer();
      }
   }
   
   /**
    * readMessages action method for the timer.  This is used to read all
    * messages in the SIM card.
    */
   public void doReadMessages()
   {
      // Unlike doProcessQueue, an early return here leaves the periodic timer running.
      if(isDisabled() || isFatalFault() || isDown() || !getTransport().isCommsActive())
         return;
      
      try
      {
         BSmsMessage[] messages = getTransport().readMessages();
         // A null result leaves the down status as it was; only a non-null read counts as a
         // successful contact.
         if (messages != null)
         {
            for(int i = 0; i < messages.length; i++)
               fireReceived(messages[i]);
         
            pingOk();
         }
      }
      catch(SmsException e)
      {
         // Only SmsException marks the service down; other exceptions propagate to the caller.
         pingFail(e.getMessage());
      }
            
   }
   
   /**
    * Action method that forces this object to go out and test its communication with the Modem,
    * and then updates the signal strength.
    *
    * @see #pingOk()
    * @see #pingFail(String)
    * @see #isDown()
    */
   public void doPing()
   {
      // When pinging is not possible, signal strength is reported as 0 without touching the down
      // status.
      if(isDisabled() || isFatalFault() || !getMonitor().getPingEnabled() || !getTransport().isCommsActive())
      {
         setSignalStrength(new BStatusNumeric(0));
         return;
      }

      try
      {
         getTransport().ping();
         pingOk();
      }
      catch (SmsException e)
      {
         pingFail(e.getMessage());
      }
         
      // The signal is read only when the ping above succeeded.
      if(!this.isDown())
      {
         // Stays 0 if reading the signal fails, so a failed read reports no signal.
         BStatusNumeric signal = new BStatusNumeric(0);
         try
         {
            signal = new BStatusNumeric(getTransport().getSignalStrength());
            // Warns only on the change from a positive reading to zero or below, not on every low
            // reading.
            if (signal.getValue() <= 0 && getSignalStrength().getValue() > 0)
               SmsToolkit.log.warning("Low signal strength detected!");
            
            // A failure here sets the service down even though the ping just succeeded.
            pingOk();
         }
         catch (SmsException e)
         {
            pingFail(e.getMessage());
         }
         setSignalStrength(signal);
      }
      else
      {
         setSignalStrength(new BStatusNumeric(0));
      }
   }
   

   /**
    * Clears the down status of this object.
    *
    * @see #pingFail(String)
    * @see #isDown()
    */
   public void pingOk()
  {
     // Only the down bit changes; other status bits such as fault or disabled are kept.
     setStatus(BStatus.makeDown(getStatus(),false));
  }

   /**
    * Sets the status of this object to down.
    *
    * @see #pingOk()
    * @see #isDown()
    */
  public void pingFail(String failReason)
  {
     // The reason is not stored; only the down bit is set.
     setStatus(BStatus.makeDown(getStatus(),true));
  }
  
  /**
   * @return returns true if this service is down because of communications failure
   *
   * @see #pingFail(String)
   * @see #pingOk()
   */
  public boolean isDown()
  {
     return getStatus().isDown();
  }
  
   
   /**
    * Read messages periodically at the read messages interval.
    */
   private void restartReadMessagesTimer()
   {
      // Cancel first so changing the interval never leaves two periodic tickets running.
      stopReadMessagesTimer();
      readMessagesTicket = Clock.schedulePeriodically(this, getReadMessagesInterval(), readMessages, null);
   }
   
   private void stopReadMessagesTimer()
   {
      if(readMessagesTicket != null)
      {
         readMessagesTicket.cancel();
         readMessagesTicket = null;    
      }
   }
   
   /**
    * Process the queue once the process queue interval has elapsed.
    */
   private void restartProcessQueueTimer()
   {
      stopProcessQueueTimer();
      // One-shot by design; doProcessQueue() calls this again when it finishes.
      processQueueTicket = Clock.schedule(this, getProcessQueueInterval(), processQueue, null);
   }
   
   private void stopProcessQueueTimer()
   {
      if(processQueueTicket != null)
      {
         processQueueTicket.cancel();
         processQueueTicket = null;    
      }
   }

   /**
    * this method is invoked to restart the ticket of the resetTicket.  We do this by
    * determining what the time is at the next midnight.  That is the time when we wish
    * to reset the numberSentToday property
    */
   private void restartResetTimer()
   {
      stopResetTimer();
      // Next local midnight: at 14:30 on the 5th this is 00:00:00.000 on the 6th.
      BAbsTime timeNext = BAbsTime.now().nextDay().timeOfDay(0, 0, 0, 0);
     
      // One-shot; doResetNumberSentToday() schedules the next midnight when it fires.
      resetTicket = Clock.schedule(this, timeNext, resetNumberSentToday, null);
   }
   
   private void stopResetTimer()
   {
      if(resetTicket != null)
      {
         resetTicket.cancel();
         resetTicket = null;    
      }
   }
   
 ////////////////////////////////////////////////////////////////
   // Spy
   ////////////////////////////////////////////////////////////////
   @Override
   public void spy(SpyWriter out) throws Exception 
   { 

      out.startTable(true);
      // The title spans the 5 columns written below; keep the count equal to the number of
      // headings.
      out.trTitle("SMS Outstanding Message Queue", 5);
         out.w("<tr>");
         out.th("Name");
         out.th("Added");
         out.th("Send Attempts");
         out.th("Phone Numbers");
         out.th("Message");
         out.w("</tr>");
 
      BSmsElement[] list = (BSmsElement[])getChildren(BSmsElement.class);
      for (int i = 0; i < list.length; i++)
      {
         out.w("<tr>");
         out.td(list[i].getName());
         out.td(list[i].getAdded());
         out.td(new Integer(list[i].getSendAttempts()));
         BSmsMessage msg = list[i].getMessage();
         out.td(msg.getPhoneNumbers());
         out.td(msg.getMessage());
         out.w("</tr>");
      }
      out.endTable();
      // The queue table comes before the standard component spy output.
      super.spy(out);
   }   

   /**
    * Tickets start empty; every stop method checks for null before cancelling.
    */
   private void initFields() {
      resetTicket = null;
      processQueueTicket = null;
      readMessagesTicket = null;
   }
}
