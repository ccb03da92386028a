/*
 * Checks Peaks, dealt by start(6): 23 in the stock, a face-up waste and 28 peak piles, the first
 * 18 covered or face down. Moves go one rank up or down, with A and K wrapping. Uncovering, undo,
 * the stock turning and the suggested move are checked, then OneDeck's loss and win on pile (5,
 * 27).
 */
import static org.junit.Assert.*;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PeaksTest extends OneDeck
{
  @Test
  public void a_oneHigherOrLowerWithWrapUncoversAndUndoes() throws Exception
  {
    start(6);
    // 23 = 52 - 28 - 1; the 10 open cards are piles 18 to 27.
    assertEquals(23, pile(2, 0).size);
    assertTrue(PickRule.isFaceUp(pile(1, 0).top()));
    for (int i = 0; i < 28; i++) assertEquals(i < 18, pile(5, i).covered || !PickRule.isFaceUp(pile(5, i).top()));
    swap(1, 0, "5S");
    swap(5, 12, "QH");
    swap(5, 18, "6H");
    swap(5, 19, "7D");
    swap(5, 20, "9C");
    swap(5, 21, "AC");
    swap(5, 22, "KC");
    settle();
    at(5, 9, -1);
    key(Emu.FIRE);
    assertEquals("a covered card is not picked", 0, g().heldCards.size);
    move(5, 20, -1, 1, 0);
    assertEquals("9 on 5 refused", "9C", top(5, 20));
    move(5, 18, -1, 1, 0);
    // Taking 6H and 7D from piles 18 and 19 uncovers pile 9, which turns face up; undo covers it
    // and turns it down again.
    move(5, 19, -1, 1, 0);
    assertEquals("7D", top(1, 0));
    assertTrue("uncovered, face up", PickRule.isFaceUp(pile(5, 9).top()) && !pile(5, 9).covered);
    key(Emu.UNDO);
    assertEquals("7D", top(5, 19));
    assertFalse(PickRule.isFaceUp(pile(5, 9).top()));
    swap(1, 0, "KS");
    move(5, 21, -1, 1, 0);
    move(5, 22, -1, 1, 0);
    assertEquals("A on K, K on A", "KC", top(1, 0));
    at(2, 0, -1);
    key(Emu.FIRE);
    assertEquals("the stock turns a card", 22, pile(2, 0).size);
    key(Emu.UNDO);
    assertEquals(23, pile(2, 0).size);
    assertEquals("KC", top(1, 0));
    swap(1, 0, "6D");
    key(Emu.HINT);
    assertEquals("the suggested move", "7D", top(1, 0));
  }

  @Test
  public void b_theStockRunsOutAndNoCardFits()
  {
    stockRunsOut(5, 27);
  }

  @Test
  public void c_theLastCardClearsThePeaks()
  {
    lastCardWins(5, 27);
  }
}
