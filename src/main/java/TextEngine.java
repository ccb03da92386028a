import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap fonts, languages and the text banks.
 *
 * <h3>Fonts</h3>
 * <p>A font is a PNG holding the glyphs side by side in one row, plus a metrics file (.rff) that
 * the fonts of one size share:</p>
 * <pre>
 *   byte  line height in pixels (the glyph height)
 *   byte  code of the first glyph
 *   byte  number of glyphs n
 *   n bytes  advance width of each glyph in pixels
 * </pre>
 * <p>Glyph i is the image region starting at the sum of the widths before it, as wide as its
 * width and as high as the line. A character outside the range is drawn as '?'.</p>
 *
 * <h3>Languages</h3>
 * <p>hdr is Latin-1 text, one language a line: its code and its own name ("en English"). The
 * text banks of language code c are the resources c + bank + ".txt" ("en1.txt", "en2.txt"):
 * Latin-1 lines "id text", where "\n" in the text stands for a line break and lines starting
 * with '#' are comments.</p>
 */
class TextEngine
{
  /**
   * Empty until loadHeader, so before it no language exists and loadTextBank loads nothing.
   */
  private static String[] codes = new String[0];
  private static SdkString[] names = new SdkString[0];
  private static int language;
  private static Hashtable texts = new Hashtable();
  private static Image fontImage;
  private static byte[] metrics;
  private static int[] offsets;
  private static int effect;

  static void init(CMIDlet owner)
  {
  }

  /**
   * Reads hdr and returns the number of languages.
   */
  static int loadHeader(byte[] data)
  {
    String[] lines = lines(data);
    int count = 0;
    for (int i = 0; i < lines.length; i++)
    {
      // Counted first so the arrays have exactly one entry a language.
      if (lines[i].length() > 0 && lines[i].charAt(0) != '#') count++;
    }
    codes = new String[count];
    names = new SdkString[count];
    count = 0;
    for (int i = 0; i < lines.length; i++)
    {
      String line = lines[i];
      if (line.length() == 0 || line.charAt(0) == '#') continue;
      int space = line.indexOf(' ');
      // A line without a space serves as both code and name.
      codes[count] = space < 0 ? line : line.substring(0, space);
      names[count++] = new SdkString(space < 0 ? line : line.substring(space + 1));
    }
    return count;
  }

  /** The non-blank lines of Latin-1 text, trimmed */
  private static String[] lines(byte[] data)
  {
    Vector found = new Vector();
    StringBuffer line = new StringBuffer();
    // i also takes the value data.length, which acts as a final '\n' so the last line is kept
    // without a trailing newline. Null data gives no lines.
    for (int i = 0; data != null && i <= data.length; i++)
    {
      // Masked so bytes 128..255 become the Latin-1 characters 128..255 instead of negative
      // values.
      char c = i < data.length ? (char)(data[i] & 0xFF) : '\n';
      if (c == '\n')
      {
        String text = line.toString().trim();
        if (text.length() > 0) found.addElement(text);
        line.setLength(0);
      }
      else if (c != '\r')
      {
        line.append(c);
      }
    }
    String[] result = new String[found.size()];
    found.copyInto(result);
    return result;
  }

  /**
   * A saved language that exists is kept. Otherwise the result is -1 - k, where k is the language
   * to preselect in the menu: the one whose code starts the phone's locale, or else the first.
   */
  static int resolveLanguage(int saved)
  {
    // An index outside the list (such as -1) falls through to the locale.
    if (saved >= 0 && saved < codes.length) return saved;
    String locale = System.getProperty("microedition.locale");
    for (int i = 0; locale != null && i < codes.length; i++)
    {
      // Prefix match, so a locale "en-US" picks code "en"; the first match in hdr order wins.
      if (locale.startsWith(codes[i])) return -1 - i;
    }
    // -1 is -1 - 0: the first language.
    return -1;
  }

  static void setLanguage(int index)
  {
    language = index;
  }

  static int getLanguage()
  {
    return language;
  }

  static SdkString getLanguageName(int lang, int textIdx, SdkString dflt)
  {
    return lang >= 0 && lang < names.length ? names[lang] : dflt;
  }

  /**
   * Loads one bank of the current language over the texts already loaded.
   */
  static void loadTextBank(int bank)
  {
    if (language >= codes.length) return;
    String[] lines = lines(GameUtil.loadBytes(new SdkString(codes[language] + bank + ".txt")));
    for (int i = 0; i < lines.length; i++)
    {
      String line = lines[i];
      int space = line.indexOf(' ');
      // charAt(0) never fails here: lines returns only non-empty lines.
      if (line.charAt(0) == '#' || space < 0) continue;
      StringBuffer text = new StringBuffer();
      for (int j = space + 1; j < line.length(); j++)
      {
        char c = line.charAt(j);
        // Only the pair "\n" is decoded; any other backslash stays as it is.
        if (c == '\\' && j + 1 < line.length() && line.charAt(j + 1) == 'n')
        {
          c = '\n';
          j++;
        }
        text.append(c);
      }
      try
      {
        // A later bank or a later line overwrites an earlier text with the same id. A non-numeric
        // id skips the line.
        texts.put(new Integer(Integer.parseInt(line.substring(0, space))), new SdkString(text.toString()));
      }
      catch (NumberFormatException e)
      {
      }
    }
  }

  /**
   * The text with this id; a missing id gives dflt, or "#id" when dflt is null.
   */
  static SdkString getText(int id, SdkString dflt)
  {
    SdkString text = (SdkString)texts.get(new Integer(id));
    if (text != null) return text;
    return dflt != null ? dflt : new SdkString("#" + id);
  }

  static Object createFont(Image glyphs, byte[] data)
  {
    // starts holds the x of each glyph, a running sum of the widths: widths 3, 5, 4 give 0, 3, 8.
    int count = data[2] & 0xFF;
    int[] starts = new int[count];
    int x = 0;
    for (int i = 0; i < count; i++)
    {
      starts[i] = x;
      x += data[3 + i] & 0xFF;
    }
    return new Object[] {glyphs, data, starts};
  }

  static void setFont(Object font)
  {
    // A null font leaves the current font in place.
    if (font == null) return;
    Object[] parts = (Object[])font;
    fontImage = (Image)parts[0];
    metrics = (byte[])parts[1];
    offsets = (int[])parts[2];
  }

  static int getFontHeight()
  {
    return metrics == null ? 0 : metrics[0] & 0xFF;
  }

  /** The glyph index of the character */
  private static int glyph(char c)
  {
    int index = c - (metrics[1] & 0xFF);
    // A character outside the range is drawn as '?', so '?' must lie inside the range.
    if (index < 0 || index >= offsets.length) index = '?' - (metrics[1] & 0xFF);
    return index;
  }

  private static int charWidth(char c)
  {
    // Characters below space, '\n' among them, take no width.
    if (c < ' ') return 0;
    return metrics[3 + glyph(c)] & 0xFF;
  }

  static int getTextWidth(SdkString text)
  {
    return getSubstringWidth(text, 0, text.getLength());
  }

  /**
   * The width of len characters from start; spaces and breaks that end the run do not count.
   */
  static int getSubstringWidth(SdkString text, int start, int len)
  {
    if (metrics == null) return 0;
    while (len > 0 && text.charAt(start + len - 1) <= ' ') len--;
    int width = 0;
    for (int i = 0; i < len; i++) width += charWidth(text.charAt(start + i));
    return width;
  }

  /**
   * Breaks the text into lines no wider than width: at spaces, at breakChar, and inside a word
   * that is wider than a line. Result [0] is the line count n, [1..n] the start of each line and
   * [n + 1] the end of the text.
   */
  static short[] wrapText(SdkString text, short[] reuse, int width, short breakChar)
  {
    int length = text.getLength();
    // Every line holds at least one character, so there are never more than length lines.
    short[] starts = new short[length + 2];
    int count = 0;
    int start = 0;
    while (start < length)
    {
      starts[count++] = (short)start;
      int end = start;
      int lineWidth = 0;
      int lastSpace = -1;
      while (end < length)
      {
        char c = text.charAt(end);
        if (c == breakChar)
        {
          end++;
          // -2 marks a forced break, so the rule below does not move this line's end back.
          lastSpace = -2;
          break;
        }
        int w = charWidth(c);
        // A space never breaks the line and may hang past the width. end > start keeps at least
        // one character a line, so a glyph wider than the line still moves on.
        if (lineWidth + w > width && c != ' ' && end > start)
        {
          break;
        }
        if (c == ' ') lastSpace = end;
        lineWidth += w;
        end++;
      }
      // A line cut by width ends after its last space, so the word moves whole to the next line.
      // "ab cd" with room for "ab c" gives {2, 0, 3, 5}.
      if (end < length && lastSpace >= 0)
      {
        end = lastSpace + 1;
      }
      start = end;
    }
    // reuse is returned only when it has room for count + 2 entries; otherwise a new array is
    // made.
    short[] result = reuse != null && reuse.length >= count + 2 ? reuse : new short[count + 2];
    result[0] = (short)count;
    System.arraycopy(starts, 0, result, 1, count);
    result[count + 1] = (short)length;
    return result;
  }

  static void setTextEffect(int style)
  {
    effect = style;
  }

  static void drawText(SdkString text, int x, int y, int anchor)
  {
    drawSubstring(text, 0, text.getLength(), x, y, anchor);
  }

  /**
   * Draws with the top-left corner at (x, y) into CardGame.graphics. Effect 3 (highlight) draws
   * each glyph twice, one pixel apart.
   */
  static void drawSubstring(SdkString text, int start, int len, int x, int y, int anchor)
  {
    Graphics g = CardGame.graphics;
    if (g == null || fontImage == null) return;
    int height = getFontHeight();
    for (int i = start; i < start + len; i++)
    {
      char c = text.charAt(i);
      int w = charWidth(c);
      // A space is not drawn, but its width still moves x.
      if (w > 0 && c != ' ')
      {
        int sx = offsets[glyph(c)];
        g.drawRegion(fontImage, sx, 0, w, height, 0, x, y, Graphics.TOP | Graphics.LEFT);
        // The second copy is one pixel to the right.
        if (effect == 3) g.drawRegion(fontImage, sx, 0, w, height, 0, x + 1, y, Graphics.TOP | Graphics.LEFT);
      }
      x += w;
    }
  }
}
