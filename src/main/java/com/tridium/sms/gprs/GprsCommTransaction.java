/*
 * Collects received text and marks itself complete once the needle appears in it, ignoring case.
 * check appends each chunk and, on the first match, calls notify. waitForTransaction blocks in 200
 * ms slices, so a caller can loop until isCompleted is true or its own timeout is reached. All
 * state is guarded by this object's monitor.
 */
package com.tridium.sms.gprs;

import com.tridium.sms.util.SmsToolkit;

class GprsCommTransaction
{
  /**
   * Keep looking for a response until we get
   * our needle or the response timeout expires.
   */
  synchronized boolean check(final String str)
  {
    boolean finished = false;
    if (str != null)
    {
      // Text is appended even after completion, so getRecStr returns everything received so far,
      // including anything that arrived after the needle.
      haystack = haystack + str;
      if (!completed)
      {
        // The whole accumulated text is searched, so a needle split across two chunks still
        // matches. An empty needle matches on the first non-null chunk.
        if (haystack.toLowerCase().indexOf(needle.toLowerCase()) > -1)
        {
          completed = true;
          notify();
          finished = true;
        }
      }
    }

    return finished;
  }

  synchronized String getRecStr()
  {
    return haystack;
  }

  synchronized boolean isCompleted()
  {
    return completed;
  }

  synchronized int waitForTransaction()
  {
    try
    {
      // Returns early when check calls notify. Otherwise it returns after 200 ms.
      wait(WAIT_PERIOD);
    }
    catch (InterruptedException ex)
    {
      SmsToolkit.log.error("Waiting for CommTransaction to complete", ex);
    }
    // The nominal 200 ms is returned even when notify woke the wait early, so callers that add
    // these up are counting slices, not elapsed time.
    return WAIT_PERIOD;
  }

  GprsCommTransaction(final String needle)
  {
    initFields();
    this.needle = needle;
  }

  private String needle;
  private String haystack;
  private boolean completed;

  private final static int WAIT_PERIOD = 200;

  private final void initFields()
  {
    needle = "";
    haystack = "";
    completed = false;
  }
}
