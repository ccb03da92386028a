/*
 * Tests game type 11 with the key-driven helpers of Cards. The tests run in name order, and only
 * the first one starts the game, so each later test plays on the board the one before it left.
 * They cover the deal, moves onto piles of columns 4 and 7, undo, hint, a jammed position that
 * loses, and a position where only kings are left, which ends on the win screen.
 */
import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.FixMethodOrder;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BakerTest extends Cards
{
  @Test
  public void a_dealKingsAtTheBottomAnySuitDownEmptyStaysEmpty() throws Exception
  {
    start(11);
    // c takes only 4 and 7. Cards 1 to 3 of each pile must be face up, and no king may lie above a
    // non-king, so kings are dealt to the bottom.
    for (int c = 4; c <= 7; c += 3)
      for (int i = 0; i < g().columns[c].slotCount; i++)
        for (int j = 1; j < 4; j++)
        {
          assertTrue(PickRule.isFaceUp(pile(c, i).pegs[j]));
          assertFalse("kings at the bottom", pile(c, i).pegs[j].column == 12 && pile(c, i).pegs[j - 1].column != 12);
        }
    lay(7, 0, 6, "TD");
    lay(4, 0, 5, "9D", "8H");
    lay(7, 1, 6);
    // 8H is two ranks below TD, so the move is refused.
    move(4, 0, -1, 7, 0);
    assertEquals("one rank lower only", "8H", top(4, 0));
    // Index 0 picks up 9D with 8H on it; only a top card may move.
    move(4, 0, 0, 7, 0);
    assertEquals("the top card only", "TD", top(7, 0));
    move(4, 0, -1, 7, 1);
    assertEquals("an empty pile stays empty", 0, pile(7, 1).size);
    lay(4, 0, 5, "9H");
    move(4, 0, -1, 7, 0);
    assertEquals("any suit", "9H", top(7, 0));
    key(Emu.UNDO);
    assertEquals("9H", top(4, 0));
    // The hint should move the ace of clubs (suit 2 in "SHCD") onto foundation pile 2.
    lay(4, 0, 5, "AC");
    key(Emu.HINT);
    assertEquals("the suggested move", "AC", top(0, 2));
  }

  @Test
  public void b_noMoveLeftLoses()
  {
    // Every card but 2S lies face down on pile (4, 0), with 2S face up on top.
    jam("2S");
    lost();
  }

  @Test
  public void c_kingsLeftFinishToTheWin()
  {
    found(11);
    // Ace to queen of each suit are on the foundations; the kings go to piles (7, 0), (7, 1), (4,
    // 2) and (4, 3).
    for (int s = 0; s < 4; s++) put(s < 2 ? 7 : 4, s, card(12, s));
    finish();
  }
}
