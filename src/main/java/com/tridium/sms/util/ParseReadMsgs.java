/*
 * Turns a modem's message list reply into BSmsMessage objects by scanning its characters one at a
 * time. advance() keeps the last eight characters in c7 to c0, with c0 the newest. isMessage() and
 * foundOk() test that window for the "\r\n+CMGL:" header and the "\r\nOK\r\n" end mark. process()
 * scans to the first header, and processMessage() reads one entry and calls itself for the next
 * until OK is seen. Running out of input or a missing line feed after a header line raises
 * SmsException.
 */
package com.tridium.sms.util;

import com.tridium.sms.BSmsMessage;
import com.tridium.sms.SmsException;

import javax.baja.util.Array;

/**
 * ParseReadMsgs parses a modem's +CMGL message list response, terminated
 * by OK, into BSmsMessages.
 */
public final class ParseReadMsgs {

    private boolean checkAdvance() throws SmsException
    {
        boolean ok = advance();
        if(!ok) error("Error reading message. Message incomplete");
        return ok;
    }

    /**
     * A mismatch throws through error(), so any returned value is true.
     */
    private boolean verify(char A, char B) throws SmsException
    {
        if( A != B )
        {
          StringBuffer out = new StringBuffer();
          out.append("Error reading message. Verification error. ");
          out.append(" Char A: ");
          out.append(A);
          out.append(" Does not match Char B: ");
          out.append(B);
          error(out.toString());
        }
        return true;
    }
    
    private void error(String msg) throws SmsException
    {
      StringBuffer s = new StringBuffer();
      
      s.append(msg);
      s.append("\n");
      s.append(" Index: ");
      s.append(index);
      s.append("\n");
      s.append(" Read so far: ");
      
      // Appends the text from the current index onward, or all of it once the index has run past
      // the end.
      if( index < data.length)      
        s.append( new String(data).substring(index));
      else
        s.append( new String(data));
        
      s.append("\n");
      throw new SmsException(s.toString());
    }
    
    private boolean advance()
    {
        index++;
        // Running off the end leaves the window untouched and reports false, which callers turn
        // into an error.
        if(index >= data.length) return false;
        c7 = c6;
        c6 = c5;
        c5 = c4;
        c4 = c3;
        c3 = c2;
        c2 = c1;
        c1 = c0;
        c0 = data[index];
        return true;
    }


    private void process() throws SmsException
    {
      boolean ok = true;
      while( ok)
      {
        ok = advance();
        if(! ok )
        {
          error("Invalid Message. No OK!");
          return;
        }
        if(isMessage() ) processMessage();
        if(foundOk() ) return;
      }
    }
    private void processMessage() throws SmsException
    {
      StringBuffer s = new StringBuffer();
      // Reads the index after "+CMGL:" up to the first comma, dropping spaces; a non-numeric index
      // makes parseInt throw NumberFormatException.
      while(checkAdvance() && (c0 != ','))
      {
        if(c0 != ' ' ) s.append(c0);
      }

      BSmsMessage msg = new BSmsMessage();
      msg.setId(Integer.parseInt(s.toString()));

      // Skip the status field
      while(checkAdvance() && (c0 != ','));

      s = new StringBuffer();
      //Read Phone Number
      while(checkAdvance() && (c0 != ','))
      {
        // Quotes are dropped, so "+123" in quotes becomes +123.
        if(c0 != '\"' ) s.append(c0);
      }
      msg.setPhoneNumbers(s.toString());
      
      //Read to new line
      while(checkAdvance() && (c0 != '\r'));
      // The header line must end in \r\n, so the character after the '\r' is checked to be '\n'.
      checkAdvance();
      verify(c0,'\n');
      s = new StringBuffer();

      while(checkAdvance())
      {
        // drop the already appended "\r\nOK\r" or "\r\n+CMGL" terminator
        if( foundOk() )
        {
          // On the closing '\n' of OK, the five characters \r\nOK\r are already in the body and
          // are removed. For a body "Hi", the buffer holds "Hi\r\nOK\r" and trims back to "Hi".
          s.delete(s.length()-5, s.length());
          break;
        }
        if ( isMessage() )
        {
          // At ':' the seven characters \r\n+CMGL of the next header have been appended and are
          // cut off.
          s.delete(s.length()-7, s.length());
          break;
        }

        //Now read the message
        s.append(c0);
      }
      msg.setMessage(s.toString());
      readMsgs.add(msg);
      
      // foundOk stays true once set, so recursion stops at the OK mark; otherwise the scan sits
      // just after the next header's colon.
      if( ! foundOk() ) processMessage();
    }

    private boolean isMessage()
    {
      if ( c7 == '\r' &&
              c6 == '\n' &&
              c5 == '+' &&
              ( c4 == 'C' || c4 == 'c') &&
              ( c3 == 'M' || c3 == 'm') &&
              ( c2 == 'G' || c2 == 'g') &&
              ( c1 == 'L' || c1 == 'l') &&
              c0 == ':')
        return true;
      return false;
    }

    private boolean foundOk()
    {
      // The result latches: once OK has been seen, every later call returns true without
      // rechecking the window.
      if(foundOk) return foundOk;
      foundOk = false;
      if ( c5 == '\r' &&
        c4 == '\n' &&
        ( c3 == 'O' || c3 == 'o') &&
        ( c2 == 'K' || c2 == 'k') &&
         c1 == '\r' &&
         c0 == '\n')
      foundOk = true;
      return foundOk;
    }

    public static final BSmsMessage[] parse(String data) throws SmsException
    {
      ParseReadMsgs p = new ParseReadMsgs(data);
      p.process();
      return (BSmsMessage [])p.readMsgs.trim();
    }
    
    private ParseReadMsgs(String data)
    {
      initFields();
      this.data = data.toCharArray();
      // Starting at -1 makes the first advance() load data[0].
      index = -1;
    }

    private final void initFields()
    {
      foundOk = false;
      
      readMsgs = new Array( BSmsMessage.class );
    }

    private boolean foundOk;
    private Array   readMsgs;
    private char    c0, c1, c2, c3, c4, c5, c6, c7;
    private char [] data;
    private int     index;
}
