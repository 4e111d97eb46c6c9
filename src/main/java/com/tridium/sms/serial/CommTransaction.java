package com.tridium.sms.serial;

import com.tridium.sms.util.SmsToolkit;

/**
 * The <code>CommTransaction</code> does the parsing of the responses from the
 * modem that are asynchronous.
 *
 */
class CommTransaction
{
  /**
   * Keep looking for a response until we get
   * our string or the response timeout expires.
   */
  synchronized boolean check(final String str)
  {
    boolean finished = false;
    if (str != null)
    {
      // Received text accumulates for the life of the transaction, so a match may span chunks and
      // getRecStr returns everything, including text after the match.
      recStr = recStr + str;
      if (!completed)
      {
        // Case-insensitive substring test. An empty rspExpected completes on the first non-null
        // chunk.
        if (recStr.toLowerCase().indexOf(rspExpected.toLowerCase()) > -1)
        {
          completed = true;
          // Wakes write before its 200 ms wait runs out.
          notify();
          finished = true;
        }
      }
    }

    return finished;
  }

  synchronized String getRecStr()
  {
    return recStr;
  }

  synchronized boolean isCompleted()
  {
    return completed;
  }

  synchronized int waitForTransaction()
  {
    try
    {
      wait(WAIT_PERIOD);
    }
    catch (InterruptedException ex)
    {
      SmsToolkit.log.error("Waiting for CommTransaction to complete", ex);
    }
    // Counts a full period even when woken early or interrupted.
    return WAIT_PERIOD;
  }

  CommTransaction(final String rspExpected)
  {
    initFields();

    this.rspExpected = rspExpected;
  }

  private String rspExpected;
  private String recStr;

  private boolean completed;

  private final static int WAIT_PERIOD = 200;

  private final void initFields()
  {
    rspExpected = "";
    recStr = "";
    completed = false;
  }
}
