/*
 * Checks Golf, dealt by start(3): 16 cards in the stock, one on the waste and seven face-up piles
 * of five. A card goes onto the waste one rank up or down, with no wrap and nothing on a king. The
 * tests also cover the stock turning, undo and the suggested move, then OneDeck's shared loss and
 * win positions on pile (4, 6).
 */
import static org.junit.Assert.*;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GolfTest extends OneDeck
{
  @Test
  public void a_oneHigherOrLowerNoWrapNothingOnAKingAndUndo() throws Exception
  {
    start(3);
    assertEquals(16, pile(2, 0).size);
    assertEquals(1, pile(1, 0).size);
    for (int i = 0; i < 7; i++)
      for (int j = 0; j < 5; j++) assertTrue(PickRule.isFaceUp(pile(4, i).pegs[j]));
    swap(1, 0, "5S");
    swap(4, 0, "6H");
    swap(4, 1, "9C");
    swap(4, 2, "AC");
    swap(4, 3, "QC");
    swap(4, 4, "KD");
    settle();
    // Index 2 lies under the top card of five, so FIRE there picks nothing.
    at(4, 0, 2);
    key(Emu.FIRE);
    assertEquals("only the top card", 0, g().heldCards.size);
    move(4, 1, -1, 1, 0);
    assertEquals("9 on 5 refused", "9C", top(4, 1));
    move(4, 0, -1, 1, 0);
    assertEquals("6H", top(1, 0));
    key(Emu.UNDO);
    assertEquals("6H", top(4, 0));
    swap(1, 0, "KS");
    move(4, 2, -1, 1, 0);
    move(4, 3, -1, 1, 0);
    assertEquals("no ace and no queen on a king", "ACQC", top(4, 2) + top(4, 3));
    swap(1, 0, "QS");
    move(4, 4, -1, 1, 0);
    assertEquals("a king on a queen", "KD", top(1, 0));
    at(2, 0, -1);
    key(Emu.FIRE);
    assertEquals("the stock turns a card", 15, pile(2, 0).size);
    key(Emu.UNDO);
    assertEquals(16, pile(2, 0).size);
    swap(1, 0, "5D");
    key(Emu.HINT);
    // With 5D on the waste, the 6H on pile 0 is the card that fits.
    assertEquals("the suggested move", "6H", top(1, 0));
  }

  @Test
  public void b_theStockRunsOutAndNoCardFits()
  {
    stockRunsOut(4, 6);
  }

  @Test
  public void c_theLastCardEmptiesThePiles()
  {
    lastCardWins(4, 6);
  }
}
