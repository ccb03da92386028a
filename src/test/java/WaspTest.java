/*
 * Plays Wasp through the Cards helpers in name order: the deal and stock, suit building, a blocked
 * position that loses, and a finish by whole suit runs.
 */
import static org.junit.Assert.*;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WaspTest extends Cards
{
  @Test
  public void a_dealSuitBuildingEmptyPilesAndTheStock() throws Exception
  {
    start(5);
    assertEquals(3, pile(2, 0).size);
    for (int i = 0; i < 7; i++)
      for (int j = 0; j < 7; j++) assertTrue(PickRule.isFaceUp(pile(4, i).pegs[j]));
    // One fire on the stock deals its three cards out: pile 2 grows to 8 while pile 3 keeps 7.
    at(2, 0, -1);
    key(Emu.FIRE);
    assertEquals(0, pile(2, 0).size);
    assertEquals(8, pile(4, 2).size);
    assertEquals(7, pile(4, 3).size);
    key(Emu.UNDO);
    assertEquals(3, pile(2, 0).size);
    assertEquals(7, pile(4, 0).size);
    // Each lay replaces a pile with the listed cards, so pile 5 holds only 9H and moving 8H with
    // 2C onto it leaves it at 3.
    lay(4, 4, 6, "8H", "2C");
    lay(4, 5, 6, "9H");
    lay(4, 3, 6, "9D");
    move(4, 4, 0, 4, 5);
    assertEquals("by suit, with the cards on it", 3, pile(4, 5).size);
    move(4, 5, 1, 4, 3);
    assertEquals("another suit refused", "9D", top(4, 3));
    lay(4, 2, 6);
    move(4, 5, 2, 4, 2);
    assertEquals("an empty pile takes any card", "2C", top(4, 2));
    key(Emu.UNDO);
    assertEquals("2C", top(4, 5));
  }

  @Test
  public void b_noMoveLeftLoses()
  {
    jam("4C", "2S", "4S", "6S", "8S", "TS", "QS");
    lost();
  }

  @Test
  public void c_aFullSuitRunLeavesForTheFoundationsAndWins()
  {
    for (int i = 0; i < 26; i++) put(0, i / 13, card(12 - i % 13, i / 13));
    for (int i = 4; i < 8; i += 2)
    {
      // For i = 4, suit 2 runs from king down to 2 on pile 0 with its ace alone on pile 1; i = 6
      // does the same for suit 3 on piles 2 and 3.
      for (int r = 12; r > 0; r--) put(4, i - 4, card(r, i / 2));
      put(4, i - 3, card(0, i / 2));
    }
    at(4, 1, -1);
    Emu.press(Emu.FIRE);
    Emu.press(Emu.FIRE);
    settle();
    assertEquals("a double fire completes the clubs", 13, pile(0, 2).size);
    key(Emu.HINT);
    assertEquals(0, pile(4, 2).size);
    Emu.state(6);
  }
}
