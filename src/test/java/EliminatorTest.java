/*
 * Tests game type 9 with the helpers of OneDeck. The game has no stock column, and its six tableau
 * piles are dealt with cards 0 to 7 face up. Only the top card of a pile may move. An empty
 * foundation takes any card, and after that a foundation takes a card one rank higher or lower,
 * with king and ace next to each other. Undo, hint, a position with no move and the last card that
 * wins are tested as well.
 */
import static org.junit.Assert.*;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EliminatorTest extends OneDeck
{
  @Test
  public void a_anyCardStartsAFoundationThenOneHigherOrLowerAndUndo() throws Exception
  {
    start(9);
    // Column 2, the stock in the other games, does not exist here.
    assertNull(g().columns[2]);
    for (int i = 0; i < 6; i++)
      for (int j = 0; j < 8; j++) assertTrue(PickRule.isFaceUp(pile(4, i).pegs[j]));
    assertEquals(0, size(0));
    swap(4, 0, "5S");
    swap(4, 1, "9C");
    swap(4, 2, "4H");
    swap(4, 3, "KS");
    swap(4, 4, "AC");
    settle();
    at(4, 0, 6);
    key(Emu.FIRE);
    // Firing on index 6, below the top card, holds no cards.
    assertEquals("only the top card", 0, g().heldCards.size);
    move(4, 0, -1, 0, 0);
    assertEquals("any card starts a foundation", "5S", top(0, 0));
    // 9 is four ranks from 5, so the card stays on its pile.
    move(4, 1, -1, 0, 0);
    assertEquals("9 on 5 refused", "9C", top(4, 1));
    // 4H is one rank below 5S, so the move is accepted.
    move(4, 2, -1, 0, 0);
    assertEquals("4H", top(0, 0));
    key(Emu.UNDO);
    assertEquals("4H", top(4, 2));
    move(4, 3, -1, 0, 1);
    move(4, 4, -1, 0, 1);
    // The king starts foundation 1, and the ace goes on it because the ranks wrap.
    assertEquals("A on K", "AC", top(0, 1));
    key(Emu.HINT);
    assertEquals("the suggested move", 4, size(0));
  }

  @Test
  public void b_noCardFitsAndTheRoundIsLost()
  {
    swap(4, 5, "9C");
    clear(4, 0, 3, "9C");
    for (int i = 0; i < 4; i++)
    {
      if (i < 3) put(0, i, name(pile(0, 3).pegs[0]));
      swap(0, i, "2" + "SHCD".charAt(i));
    }
    lost();
  }

  @Test
  public void c_theLastCardEmptiesThePiles()
  {
    swap(4, 5, "6H");
    clear(4, 0, 1, "6H");
    key(Emu.HINT);
    // After the hint the game must reach the win screen, state 6.
    Emu.state(6);
  }
}
