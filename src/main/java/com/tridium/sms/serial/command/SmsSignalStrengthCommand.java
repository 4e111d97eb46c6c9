/*
 * Measures signal strength as a percentage of the modem's maximum reading. When comms is a
 * BGprsSmsTransport, an AT^MONI response is checked first: "searching" or "limited service" after
 * "serving cell" sets strength 0 with success. Otherwise AT+CSQ is sent, its first number is
 * pulled out with a regex, and that number is scaled against 31. getSignalStrength reads the
 * stored result after doRun.
 */
package com.tridium.sms.serial.command;

import com.tridium.sms.gprs.BGprsSmsTransport;
import com.tridium.sms.util.SmsToolkit;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * SmsSignalStrengthCommand
 *
 */
public final class SmsSignalStrengthCommand extends SmsCommand
{
  public final boolean doRun()
  {
    boolean success = false;
    try {
      //the internal modem board can report no coverage or limited coverage through AT^MONI
      if(comms instanceof BGprsSmsTransport) {
        if(SmsToolkit.log.isTraceOn()) SmsToolkit.log.trace("Running on an internal GRPS Modem board");

        // Lowercasing lets the following searches match regardless of the modem's case.
        final String rslt = comms.write("AT^MONI\r", OK).toLowerCase();
        // If "serving cell" is absent the offset is -1, which String.indexOf treats as 0, so the
        // whole response is searched.
        final int offset = rslt.indexOf("serving cell");
        final int searchingIdx = rslt.indexOf("searching", offset);
        if(searchingIdx != -1) {
          if(SmsToolkit.log.isTraceOn()) SmsToolkit.log.trace("MONI Response shows modem as searching for a network, setting signal stren to 0");
          signalStrength = 0;
          success = true;
        }
        else {
          final int limitedServiceIdx = rslt.indexOf("limited service", offset);
          if(limitedServiceIdx != -1) {
            if(SmsToolkit.log.isTraceOn()) SmsToolkit.log.trace("MONI Response shows modem as having limited service, setting signal stren to 0");
            signalStrength = 0;
            success = true;
          }
        }
      }

      // Runs for any other comms type, or when MONI showed neither state. If the MONI write threw,
      // control has already jumped to the catch and no CSQ is sent.
      if(!success) {
        if(SmsToolkit.log.isTraceOn()) SmsToolkit.log.trace("Reading normal signal strength");

        //need to read strength using normal command
        final String rslt = comms.write("AT+CSQ\r", OK);
        // False here means the response held no "+CSQ:" number, and signalStrength keeps its
        // earlier value.
        success = parseSignalStrengthFromCsq(rslt);
      }
    }
    catch (Exception e) {
      if(SmsToolkit.log.isTraceOn()) SmsToolkit.log.trace("SMSSignalStrengthCommand.execute(CommsManager): Failed to send message through SMS manager");
    }

    return success;
  }

  /**
   * Parses a raw +CSQ response into signalStrength. It returns false, leaving the stored value
   * unchanged, when no match is found.
   */
  public final boolean parseSignalStrengthFromCsq(String rslt)
  {
    boolean success = false;
    PatternCompiler compiler = new Perl5Compiler();
    PatternMatcher matcher = new Perl5Matcher();

    //extract the signal quality value from the +CSQ response
    try {
      // Matches "+CSQ:" in any letter case, then optional spaces, and captures the digits, so
      // "+CSQ: 18,99" captures 18.
      if(matcher.contains(rslt, compiler.compile("\\+[Cc][Ss][Qq]\\: *([0-9]+)"))) {
        final String sqData = matcher.getMatch().group(1);
        if(SmsToolkit.log.isTraceOn()) SmsToolkit.log.trace("AT+CSQ reports signal strength of " + sqData);
        // The example reading 18 becomes 18 / 31 * 100 = 58.06, which rounds to 58.
        signalStrength = getSignalStrengthAsPercentage(Double.parseDouble(sqData));
        success = true;
      }
    }
    catch (MalformedPatternException e) {
      SmsToolkit.log.error("Can't compile Signal Strength RegEx Pattern", e);
    }

    return success;
  }


  /**
   * Readings above 31, such as 99, map to 0. Math.round returns a long, which is widened back to
   * double here.
   */
  private static final double getSignalStrengthAsPercentage(double csqReading)
  {
    double perc = 0;

    //The number i create is  a percent of the signal strength.
    if(csqReading > SMS_CSQ_MAX) perc = 0;    //0 == no detectable signal
    else {
      //get percent of csqReading with in the max range
      perc = (csqReading / SMS_CSQ_MAX) * 100d;
    }
    return Math.round(perc);
  }

  /**
   * 0 until a run succeeds; after a failed run the earlier value stays.
   */
  public final double getSignalStrength()
  {
    return signalStrength;
  }

  public final String toString()
  {
    return SmsToolkit.getText("smsCommand.signal");
  }

////////////////////////////////////////////////////////////////
///Constructors                                                                     //
////////////////////////////////////////////////////////////////
  public SmsSignalStrengthCommand(ICommsImplementer comms)
  {
    super(comms);
    initFields();
  }

  private void initFields()
  {
    this.signalStrength = 0;
  }


////////////////////////////////////////////////////////////////
///Atrributes                                                                       //
////////////////////////////////////////////////////////////////
  private double signalStrength;


////////////////////////////////////////////////////////////////
///Constants                                                                        //
////////////////////////////////////////////////////////////////
  private final static int SMS_CSQ_MAX = 31;  //this is the max number returned from AT+CSQ [0 <= x <=31]
}
