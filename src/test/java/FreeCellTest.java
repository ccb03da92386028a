/*
 * Checks FreeCell, dealt by start(4), in tests that run in name order on one game. The checks
 * cover the deal of 7 and 6 face-up cards, cells holding one card, how far a run may move given
 * free cells and empty piles, undo and the suggested move. A jammed position with every cell full
 * must lose, and kings left to place must finish to a win.
 */
import static org.junit.Assert.*;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FreeCellTest extends Cards
{
  @Test
  public void a_dealThenCellsHoldOneCardAndRunsAreLimitedByFreeCellsAndEmptyPiles() throws Exception
  {
    start(4);
    for (int i = 0; i < 8; i++)
    {
      assertEquals(i < 4 ? 7 : 6, pile(4, i).size);
      for (int j = 0; j < pile(4, i).size; j++) assertTrue(PickRule.isFaceUp(pile(4, i).pegs[j]));
    }
    lay(4, 0, 7, "9S", "8H", "7S", "6H");
    lay(4, 1, 7, "TD");
    lay(4, 2, 7, "KD", "5C");
    move(4, 2, -1, 6, 0);
    assertEquals("5C", top(6, 0));
    move(4, 1, -1, 6, 0);
    assertEquals("a cell holds one card", "TD", top(4, 1));
    put(6, 1, "AS");
    // Picking at index 0 lifts all four cards, 9S to 6H, onto TD; with cells 0 and 1 of column 6
    // filled, the messages count 3 cards for 2 free cells and 6 once pile 3 is emptied.
    move(4, 0, 0, 4, 1);
    assertEquals("2 free cells carry 3 cards, not 4", "TD", top(4, 1));
    lay(4, 3, 7);
    move(4, 0, 0, 4, 1);
    assertEquals("with an empty pile, 6", 5, pile(4, 1).size);
    key(Emu.UNDO);
    assertEquals(4, pile(4, 0).size);
    move(4, 1, -1, 4, 3);
    assertEquals("an empty pile takes any card", "TD", top(4, 3));
    lay(4, 0, 7, "AH");
    key(Emu.HINT);
    assertEquals("the suggested move", "AH", top(0, 1));
    key(Emu.UNDO);
    assertEquals("AH", top(4, 0));
  }

  @Test
  public void b_fullCellsAndNoMoveLose()
  {
    jam("4C", "2S", "4S", "6S", "8S", "TS", "QS", "2C");
    for (int s = 0; s < 4; s++) put(6, s, card(12, s));
    g().markDirty();
    lost();
  }

  @Test
  public void c_kingsLeftFinishToTheWin()
  {
    found(11);
    for (int s = 0; s < 4; s++) put(s == 0 ? 6 : 4, s, card(12, s));
    finish();
  }
}
