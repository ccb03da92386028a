/*
 * Tests game type 10. The stock deals one card onto each of the seven tableau piles, and undo
 * takes the deal back. Runs move as one, an empty pile takes any run, the uncovered card turns
 * face up, and the hint moves an ace. A jam that loses and a kings-only position that wins follow.
 */
import static org.junit.Assert.*;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EasthavenTest extends Cards
{
  @Test
  public void a_dealTheStockOntoEveryPileAndRunsMove() throws Exception
  {
    start(10);
    // 52 - 31 = 21 cards lie on the tableau, three on each of seven piles, and only the top card
    // of each is face up.
    assertEquals(31, pile(2, 0).size);
    for (int i = 0; i < 7; i++)
      for (int j = 0; j < 3; j++) assertEquals(j == 2, PickRule.isFaceUp(pile(4, i).pegs[j]));
    at(2, 0, -1);
    key(Emu.FIRE);
    // One fire on the stock deals seven cards, one per pile: 31 drops to 24.
    assertEquals(24, pile(2, 0).size);
    for (int i = 0; i < 7; i++) assertEquals(4, pile(4, i).size);
    assertTrue(PickRule.isFaceUp(pile(4, 6).top()));
    key(Emu.UNDO);
    assertEquals(31, pile(2, 0).size);
    assertEquals(3, pile(4, 6).size);
    lay(4, 0, 6, "-4C", "8S", "7H", "6C");
    lay(4, 1, 6, "9D");
    lay(4, 2, 6, "9H", "5S");
    lay(4, 3, 6);
    at(4, 2, 0);
    // 5S on 9H is not a run, so nothing is picked up.
    key(Emu.FIRE);
    assertFalse("not a run", g().hasSelection());
    // Index 1 takes 8S, 7H and 6C onto 9D, and the 4C left behind turns face up.
    move(4, 0, 1, 4, 1);
    assertEquals("6C", top(4, 1));
    assertTrue(PickRule.isFaceUp(pile(4, 0).top()));
    key(Emu.UNDO);
    assertFalse(PickRule.isFaceUp(pile(4, 0).pegs[0]));
    // The run goes onto the empty pile (4, 3), all three cards.
    move(4, 0, 1, 4, 3);
    assertEquals("an empty pile takes any run", 3, pile(4, 3).size);
    lay(4, 0, 6, "AD");
    key(Emu.HINT);
    assertEquals("the suggested move", "AD", top(0, 3));
  }

  @Test
  public void b_noMoveLeftLoses()
  {
    // Seven face-up tops go on piles 0 to 6, and every other card lies face down under 4C.
    jam("4C", "2S", "4S", "6S", "8S", "TS", "QS");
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
