/**
 * Debug log and the one-byte code page of the text resources.
 *
 * <p>The text files are Latin-1, so a byte 128..255 is the Unicode character of the same number
 * and both directions are the identity.</p>
 */
class Trace
{
  static void print(String message, int level)
  {
    System.out.println(message);
  }

  static short decodeChar(short c)
  {
    // Keeps the low byte, so a sign-extended byte becomes 128..255.
    return (short)(c & 0xFF);
  }

  static short encodeChar(short c)
  {
    // A character above 255 has no byte and is written as '?'.
    return c > 255 ? (short)'?' : c;
  }
}
