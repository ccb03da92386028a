/*
 * Checks text layout with a fixed-width font built in place, and keyword lookup per table.
 */
import static org.junit.Assert.*;
import org.junit.Test;

/** The rules under the menus' texts: wrapping and paging, and keywords. */
public class TextRulesTest
{
  /** A font of 10-px lines whose glyphs (from ' ') are all 6 px wide */
  static void font()
  {
    // Three header bytes (line height, first character code and glyph count) come before one width
    // per glyph.
    byte[] metrics = new byte[3 + 96];
    metrics[0] = 10;
    metrics[1] = 32;
    metrics[2] = 96;
    for (int i = 3; i < metrics.length; i++) metrics[i] = 6;
    TextEngine.setFont(TextEngine.createFont(null, metrics));
    CardGame.fontLineHeight = 10;
  }

  @Test
  public void wrapsAtSpacesBreaksAndLongWordsAndPagesByLines()
  {
    font();
    SdkString text = new SdkString("aa bb cc\ndd abcdefgh");
    short[] lines = TextEngine.wrapText(text, null, 30, (short)10);
    // At 6 px a 30-px line holds five characters: aa bb, then cc, then dd after the newline, then
    // abcdefgh split into abcde and fgh; the array holds the line count 5, the five start offsets
    // and the end 20.
    assertArrayEquals(new short[] {5, 0, 6, 9, 12, 17, 20}, lines);
    assertEquals(2, CardGame.drawTextPage(text, 1, lines, 1, 0, 0, 30, 25, 0));
    assertEquals(1, CardGame.drawTextPage(text, 1, lines, 4, 0, 0, 30, 25, 0));
  }

  @Test
  public void keywordsAreLookedUpPerTable()
  {
    TextMeasurer words = new TextMeasurer();
    assertEquals(6, words.measure(new SdkString("Cells"), 0));
    assertEquals(12, words.measure(new SdkString("K"), 6));
    assertEquals(3, words.measure(new SdkString("D"), 7));
    assertEquals(-1, words.measure(new SdkString("K"), 7));
  }
}
