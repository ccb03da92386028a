/*
 * Plays Yukon through the Cards helpers: the deal, moving any face-up card with those above it, a
 * lost position and a finish from kings.
 */
import static org.junit.Assert.*;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class YukonTest extends Cards
{
  @Test
  public void a_dealThenAnyFaceUpCardMovesWithTheCardsOnIt() throws Exception
  {
    start(2);
    for (int i = 0; i < 7; i++)
    {
      // Pile i holds 1 card for i = 0 and i + 5 otherwise, with its first i cards face down; pile
      // 3 has three hidden cards under five.
      assertEquals(i == 0 ? 1 : i + 5, pile(4, i).size);
      for (int j = 0; j < pile(4, i).size; j++) assertEquals(j >= i, PickRule.isFaceUp(pile(4, i).pegs[j]));
    }
    lay(4, 0, 6, "9S", "5H", "2D");
    // The minus sign lays 3C face down, so moving TH and its cards off later turns it up and undo
    // hides it again.
    lay(4, 1, 6, "-3C", "TH");
    lay(4, 2, 6, "6H");
    lay(4, 3, 6, "JC");
    move(4, 0, 0, 4, 1);
    assertEquals("a non-run moves", 5, pile(4, 1).size);
    move(4, 1, 3, 4, 2);
    assertEquals("red on red refused", "6H", top(4, 2));
    move(4, 1, 1, 4, 0);
    assertEquals("only a king fills an empty pile", 0, pile(4, 0).size);
    move(4, 1, 1, 4, 3);
    assertEquals(5, pile(4, 3).size);
    assertTrue("the card below turns up", PickRule.isFaceUp(pile(4, 1).top()));
    key(Emu.UNDO);
    assertEquals(1, pile(4, 3).size);
    assertFalse(PickRule.isFaceUp(pile(4, 1).pegs[0]));
    key(Emu.UNDO);
    assertEquals(3, pile(4, 0).size);
    lay(4, 0, 6, "AS");
    key(Emu.HINT);
    assertEquals("the suggested move", "AS", top(0, 0));
    key(Emu.UNDO);
    assertEquals("AS", top(4, 0));
  }

  @Test
  public void b_noMoveLeftLoses()
  {
    jam("2S");
    lost();
  }

  @Test
  public void c_kingsLeftFinishToTheWin()
  {
    found(11);
    for (int s = 0; s < 4; s++) put(4, s, card(12, s));
    finish();
  }
}
