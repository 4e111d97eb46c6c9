package com.tridium.sms.util;

import java.util.HashMap;

import javax.baja.io.ByteBuffer;
import javax.baja.log.Log;
import javax.baja.util.ByteArrayUtil;
import javax.baja.util.Lexicon;
import javax.baja.util.TextUtil;

/**
 * SmsToolkit represents the SMS utilities for all of the sms module.
 * 
 */
public final class SmsToolkit
{    
  /**
   * Returns true if the passed in phone number, with space characters removed,
   * is not empty and consists only of digits with an optional leading '+'.
   */
  public static final boolean isValidPhoneNumber(String phoneNumber)
  {
    // Spaces, dashes, periods, parentheses and commas are ignored, so "+1 (234) 567-8900" is
    // checked as "+12345678900" and passes.
    char[] numChars = removeSpaceCharacters(phoneNumber).toCharArray();

    if(numChars.length == 0)
      return false;
    
    for(int i = 0; i < numChars.length; i++)
    {
      char c = numChars[i];
      
      // '+' is allowed only in the first position, so a lone "+" passes.
      if(i == 0)
      {
        if(c =='+')
          continue;
      }
      
      // Only ASCII '0' to '9' pass; letters and non-ASCII digits fail.
      if(c !='0' && c!='1' && c!='2' && c!='3' && c!='4' && c!='5' && c!='6' && c!='7' && c!='8' && c!='9')
      {
        return false;
      }
    }
    
    return true;
  }
  
  /**
   * Returns the passed in String with space character such as space, dash,
   * period, parentheses, and comma removed.
   */
  public static final String removeSpaceCharacters(String s)
  {  
    // Other whitespace such as tabs is kept, so isValidPhoneNumber rejects it.
    s = TextUtil.replace(s," ","");
    s = TextUtil.replace(s,"-","");
    s = TextUtil.replace(s,".","");
    s = TextUtil.replace(s,"(","");
    s = TextUtil.replace(s,")","");
    s = TextUtil.replace(s,",","");
    return s;
  }  

  /**
   * Replace characters that have an SMS escape code in order to correctly send 
   * an SMS message.
   * 
   * @param   message The message that should be filtered.
   * @return  The filtered message bytes, with each character that has an
   *          escape code replaced by that code.
   */
  public static final byte[] filterForEscapeCharacters( String message )
  {
    // The trace dump encodes with the platform default charset, so it can differ from the bytes
    // actually written.
    if (log.isTraceOn() ) log.trace("Filtering this escape bytes: " + ByteArrayUtil.toHexString(message.getBytes(),0, message.getBytes().length));
    // One output byte is written per input character, so the result length always equals
    // message.length().
    ByteBuffer buffer = new ByteBuffer( message.length());
    Integer escapeCode = null;
    
    for(int i = 0; i < message.length(); i++)
    {
      // Keys are one-character strings. A character not in the table is written as its low 8 bits:
      // 'A' (0x41) stays 0x41, and U+20AC becomes 0xAC.
      escapeCode = (Integer)SmsToolkit.escapeCharHashTable.get(String.valueOf(message.charAt(i)));
      
      if ( escapeCode != null )
      {
        // Codes range from 0 to 127, so the mask leaves them unchanged; '@' is written as byte 0.
        buffer.write( (byte)(escapeCode.intValue() &  0xFF) );
      }
      else
        buffer.write((byte)(message.charAt(i) & 0XFF));
    }

    byte[] b = buffer.toByteArray();
    if (log.isTraceOn() ) log.trace("Filtered this escape bytes: " + ByteArrayUtil.toHexString(b,0, b.length) + " with length: " + b.length);
    return b;
  }
  
////////////////////////////////////////////////////////////////
// Lexicon
////////////////////////////////////////////////////////////////
  
  public static final String getText(String key)
  {
    // Returns the text for key from the lexicon of this class's module.
    return lex.getText(key);
  }  
  
////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  public static final Log log = Log.getLog("sms");
  private static final Lexicon lex = Lexicon.make(SmsToolkit.class);
 
  /**
   * Maps a one-character string to the code byte that filterForEscapeCharacters writes in its
   * place. It is filled once by the static block, and codes 10, 13 and 27 have no entry.
   */
  public static final HashMap escapeCharHashTable;
  
  static {
    Integer code = null;
    
    escapeCharHashTable = new HashMap();
    
    // Escape code 0
    code = new Integer(0);
    escapeCharHashTable.put("\u0040", code); // @
    
    // Escape code 1
    code = new Integer(1);
    escapeCharHashTable.put("\u00A3", code); // £
    
    // Escape code 2
    code = new Integer(2);
    escapeCharHashTable.put("\u0024", code); // $
    
    // Escape code 3
    code = new Integer(3);
    escapeCharHashTable.put("\u00A5", code); // "¥"
    
    // Escape code 4
    code = new Integer(4);
    escapeCharHashTable.put("\u00E8", code); // "è"
    
    // Escape code 5
    code = new Integer(5);
    escapeCharHashTable.put("\u00E9", code); // "é"
    
    // Escape code 6
    code = new Integer(6);
    escapeCharHashTable.put("\u00F9", code); // "ù"
    
    // Escape code 7
    code = new Integer(7);
    escapeCharHashTable.put("\u00EC", code); // "ì"
    
    // Escape code 8
    code = new Integer(8);
    escapeCharHashTable.put("\u00F2", code); // "ò"
    
    // Escape code 9
    code = new Integer(9);
    escapeCharHashTable.put("\u00C7", code); // "Ç"
    
    // Escape code 11
    code = new Integer(11);
    escapeCharHashTable.put("\u00D8", code); // "Ø"
    
    // Escape code 12
    code = new Integer(12);
    escapeCharHashTable.put("\u00F8", code); // "ø"
    
    // Escape code 14
    code = new Integer(14);
    escapeCharHashTable.put("\u00C5", code); // "Å"
    
    // Escape code 15
    code = new Integer(15);
    escapeCharHashTable.put("\u00E5", code); // "å"
    
    // Escape code 16
    code = new Integer(16);
    escapeCharHashTable.put("\u2206", code); // "∆"
    
    // Escape code 17
    code = new Integer(17);
    escapeCharHashTable.put("\u005F", code); // "_"
    
    // Escape code 18
    code = new Integer(18);
    escapeCharHashTable.put("\u0424", code); // "Ф"
    
    // Escape code 19
    code = new Integer(19);
    escapeCharHashTable.put("\u0393", code); // "Γ"
    
    // Escape code 20
    code = new Integer(20);
    escapeCharHashTable.put("\u039B", code); // "Λ"
    
    // Escape code 21
    code = new Integer(21);
    escapeCharHashTable.put("\u03A9", code); // "Ω"
    
    // Escape code 22
    code = new Integer(22);
    escapeCharHashTable.put("\u03C0", code); // "π"
    
    // Escape code 23
    code = new Integer(23);
    escapeCharHashTable.put("\u03A8", code); // "Ψ"
    
    // Escape code 24
    code = new Integer(24);
    escapeCharHashTable.put("\u03A3", code); // "Σ"
    
    // Escape code 25
    code = new Integer(25);
    escapeCharHashTable.put("\u0398", code); // "Θ"
    
    // Escape code 26
    code = new Integer(26);
    escapeCharHashTable.put("\u039E", code); // "Ξ"
    
    // Escape code 28
    code = new Integer(28);
    escapeCharHashTable.put("\u00C6", code); // "Æ"
    
    // Escape code 29
    code = new Integer(29);
    escapeCharHashTable.put("\u00E6", code); // "æ"
    
    // Escape code 30
    code = new Integer(30);
    escapeCharHashTable.put("\u00DF", code); // "ß"
    
    // Escape code 31
    code = new Integer(31);
    escapeCharHashTable.put("\u00C8", code); // "È"
    
    // Escape code 91
    code = new Integer(91);
    escapeCharHashTable.put("\u00C4", code); // "Ä"
    
    // Escape code 92
    code = new Integer(92);
    escapeCharHashTable.put("\u00D6", code); // "Ö"
    
    // Escape code 93
    code = new Integer(93);
    escapeCharHashTable.put("\u00D1", code); // "Ñ"
    
    // Escape code 94
    code = new Integer(94);
    escapeCharHashTable.put("\u00DC", code); // "Ü"
    
    // Escape code 95
    code = new Integer(95);
    escapeCharHashTable.put("\u00A7", code); // "§"
    
    // Escape code 96
    code = new Integer(96);
    escapeCharHashTable.put("\u00BF", code); // "¿"
    
    // Escape code 123
    code = new Integer(123);
    escapeCharHashTable.put("\u00E4", code); // "ä"
    
    // Escape code 124
    code = new Integer(124);
    escapeCharHashTable.put("\u00F6", code); // "ö"
    
    // Escape code 125
    code = new Integer(125);
    escapeCharHashTable.put("\u00F1", code); // "ñ"
    
    // Escape code 126
    code = new Integer(126);
    escapeCharHashTable.put("\u00FC", code); // "ü"
    
    // Escape code 127
    code = new Integer(127);
    escapeCharHashTable.put("\u00E0", code); // "à"
  }
}
