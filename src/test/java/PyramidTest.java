/*
 * Checks Pyramid, dealt by start(1): 24 in the stock and 28 pyramid piles, the first 21 covered.
 * Pairs totalling 13 go to foundation (0, 0) and kings go alone, including pairs with the waste's
 * or the stock's top card. Undo and the suggested move are checked, then a loss when the stock
 * runs out and a win with all 52 up.
 */
import static org.junit.Assert.*;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PyramidTest extends OneDeck
{
  @Test
  public void a_pairsToThirteenKingsAloneCoveredCardsAndUndo() throws Exception
  {
    start(1);
    assertEquals(24, pile(2, 0).size);
    for (int i = 0; i < 28; i++) assertEquals(i < 21, pile(5, i).covered);
    swap(5, 20, "7C");
    swap(5, 21, "6H");
    swap(5, 22, "7S");
    swap(5, 23, "KD");
    swap(5, 24, "QD");
    swap(5, 25, "QC");
    settle();
    at(5, 20, -1);
    key(Emu.FIRE);
    assertEquals("a covered card is not picked", 0, g().heldCards.size);
    move(5, 21, -1, 5, 20);
    move(5, 21, -1, 5, 24);
    // 6H on the covered 7C and 6H with QD (6 + 12) are both refused, so the three cards stay.
    assertEquals("a covered card and 6 + Q refused", "7C6HQD", top(5, 20) + top(5, 21) + top(5, 24));
    move(5, 24, -1, 0, 0);
    assertEquals("a queen alone refused", 0, pile(0, 0).size);
    // 6 + 7 = 13 sends both up, so foundation 0 holds 2 and pile 15 above them is uncovered.
    move(5, 21, -1, 5, 22);
    assertEquals("6 + 7", 2, pile(0, 0).size);
    assertFalse(pile(5, 15).covered);
    key(Emu.UNDO);
    assertEquals("6H", top(5, 21));
    assertEquals("7S", top(5, 22));
    assertTrue(pile(5, 15).covered);
    move(5, 23, -1, 0, 0);
    assertEquals("a king alone", "KD", top(0, 0));
    swap(2, 0, "2D");
    at(2, 0, -1);
    key(Emu.FIRE);
    assertEquals("the stock deals", "2D", top(1, 0));
    swap(1, 0, "AS");
    move(1, 0, -1, 5, 25);
    assertEquals("A + Q with the waste's top", "QC", top(0, 0));
    key(Emu.UNDO);
    assertEquals("AS", top(1, 0));
    assertEquals("QC", top(5, 25));
    key(Emu.UNDO);
    // These two undos take back the deal of 2D and the king's removal, restoring 24 in the stock.
    key(Emu.UNDO);
    assertEquals("KD", top(5, 23));
    assertEquals(24, pile(2, 0).size);
    key(Emu.HINT);
    assertEquals("the suggested move removes a king", 12, pile(0, 0).top().column);
    swap(2, 0, "4S");
    at(2, 0, -1);
    key(Emu.FIRE);
    swap(2, 0, "9S");
    // 4 + 9 = 13: the waste card held and dropped on the stock pairs with its top card.
    move(1, 0, -1, 2, 0);
    assertEquals("a held card pairs with the stock's top card", "9S", top(0, 0));
    key(Emu.UNDO);
    assertEquals("4S9S", top(1, 0) + top(2, 0));
    swap(2, 0, "2D");
    move(1, 0, -1, 2, 0);
    assertEquals("no pair: the held card stays, the stock deals", "2D4S", top(1, 0) + name(pile(1, 0).pegs[pile(1, 0).size - 2]));
    assertEquals(0, g().heldCards.size);
  }

  @Test
  public void b_theStockRunsOutAndNoPairIsLeft()
  {
    swap(5, 27, "5H");
    put(2, 0, "2C");
    put(2, 0, "KS");
    clear(5, 0, 0, "5H");
    clear(2, 1, 0, "2C", "KS");
    swap(1, 0, "9D");
    at(2, 0, -1);
    key(Emu.FIRE);
    assertEquals("a king dealt goes alone", "KS", top(0, 0));
    // The second FIRE deals 2C onto the waste over 9D and empties the stock.
    key(Emu.FIRE);
    assertEquals("2C", top(1, 0));
    assertEquals(0, pile(2, 0).size);
    lost();
  }

  @Test
  public void c_theLastPairOfStockAndWasteWinsWithTheCardsOnTheFoundation()
  {
    swap(2, 0, "4S");
    put(1, 0, "9S");
    clear(5, 0, 0);
    clear(2, 0, 0, "4S");
    assertEquals("an empty pyramid does not win", 4, CardGame.state);
    // 4S on the stock and 9S on the waste make the last pair, bringing foundation 0 to 52.
    key(Emu.HINT);
    assertEquals(52, pile(0, 0).size);
    Emu.state(6);
  }
}
