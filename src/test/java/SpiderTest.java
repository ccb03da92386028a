/*
 * Checks Spider, dealt by start(8), in tests run in name order on one game. The checks cover the
 * 54-card deal, the suit option, and one-suit runs moving onto any suit. The stock's deal to all
 * ten piles is refused while a pile is empty and can be undone. A full run leaves for the
 * foundation, and positions made by build() give a loss and a win by the suggested move.
 */
import static org.junit.Assert.*;
import java.util.HashSet;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Spider from the menu: the deal, the suit option, one-suit runs, the deal across the piles, runs leaving, loss and win. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SpiderTest extends Cards
{
  static int[] suits()
  {
    int[] n = new int[4];
    for (int i = 0; i < g().deck.size; i++) n[g().deck.pegs[i].row]++;
    return n;
  }

  @Test
  public void a_dealAndTheSuitOption() throws Exception
  {
    start(8);
    for (int i = 0; i < 10; i++)
    {
      assertEquals(i < 4 ? 6 : 5, pile(4, i).size);
      for (int j = 0; j < pile(4, i).size; j++) assertEquals(j == pile(4, i).size - 1, PickRule.isFaceUp(pile(4, i).pegs[j]));
    }
    // 4 piles of 6 and 6 of 5 make 54; 104 - 54 = 50 stay in the stock.
    assertEquals(50, pile(2, 0).size);
    assertArrayEquals(new int[] {104, 0, 0, 0}, suits());
    CanfieldTest.option(5, 1);
    assertArrayEquals(new int[] {52, 52, 0, 0}, suits());
    CanfieldTest.option(5, 2);
    assertArrayEquals(new int[] {26, 26, 26, 26}, suits());
  }

  @Test
  public void b_onlyOneSuitRunsMoveOntoAnySuit()
  {
    lay(4, 0, 9, "-5C", "9H", "8S");
    lay(4, 1, 9, "TD");
    lay(4, 2, 9, "-4C", "9C", "8C");
    // Index 1 is 9H, and its run 9H 8S mixes suits, so FIRE holds nothing.
    at(4, 0, 1);
    key(Emu.FIRE);
    assertEquals("a run of two suits stays", 0, g().heldCards.size);
    move(4, 2, 1, 4, 1);
    assertEquals("a run of one suit goes onto another suit", 3, pile(4, 1).size);
    assertTrue("the uncovered card turns up", PickRule.isFaceUp(pile(4, 2).top()));
    move(4, 0, -1, 4, 1);
    assertEquals("8S", top(4, 0));
  }

  @Test
  public void c_theDealIsRefusedWhileAPileIsEmptyAndUndone()
  {
    lay(4, 3, 9);
    int stock = pile(2, 0).size, sizes[] = new int[10];
    at(2, 0, -1);
    key(Emu.FIRE);
    assertEquals(stock, pile(2, 0).size);
    lay(4, 3, 9, "KH");
    stock = pile(2, 0).size;
    for (int i = 0; i < 10; i++) sizes[i] = pile(4, i).size;
    at(2, 0, -1);
    key(Emu.FIRE);
    assertEquals(stock - 10, pile(2, 0).size);
    // One FIRE deals a stock card to each of the ten piles, 10 in all.
    for (int i = 0; i < 10; i++) assertEquals(sizes[i] + 1, pile(4, i).size);
    key(Emu.UNDO);
    assertEquals(stock, pile(2, 0).size);
    for (int i = 0; i < 10; i++) assertEquals(sizes[i], pile(4, i).size);
  }

  @Test
  public void d_aCompletedRunLeaves()
  {
    lay(4, 4, 9, "-3D", "KS", "QS", "JS", "TS", "9S", "8S", "7S", "6S", "5S", "4S", "3S", "2S");
    lay(4, 5, 9, "AS");
    move(4, 5, -1, 4, 4);
    assertEquals(1, pile(4, 4).size);
    assertEquals(13, pile(0, 0).size);
    assertTrue(PickRule.isFaceUp(pile(4, 4).top()));
    key(Emu.UNDO);
    // Undo plays out over frames, so the test waits for all 14 cards back.
    Emu.waitFor("the run back", () -> pile(4, 4).size == 14);
    assertEquals(0, pile(0, 0).size);
  }

  static HashSet<Peg> used = new HashSet<Peg>();

  /** While paused: full runs on the first foundation piles, and on tableau pile i the ranks of piles[i], those before a dot face down */
  static void build(int runs, String... piles)
  {
    Emu.press(Emu.SOFT_RIGHT);
    Emu.frames(10);
    for (Section s : g().columns) for (int r = 0; s != null && r < s.slotCount; r++) s.slots[r].size = 0;
    used.clear();
    // Each run takes one card of each rank, K first, so foundation row i gets K down to A.
    for (int i = 0; i < runs; i++) for (int r = 12; r >= 0; r--) take(0, i, r, true);
    for (int i = 0; i < piles.length; i++)
    {
      boolean up = piles[i].indexOf('.') < 0;
      for (char c : piles[i].toCharArray())
        if (c == '.') up = true;
        else take(4, i, "A23456789TJQK".indexOf(c), up);
    }
    // Up to 8 of each rank are asked for, but take pushes nothing once a rank is used up, so only
    // the leftover cards land face down on the stock.
    for (int r = 0; r < 13; r++) for (int k = 0; k < 8; k++) take(2, 0, r, false);
    Emu.press(Emu.FIRE);
  }

  static void take(int col, int row, int rank, boolean up)
  {
    for (int i = 0; i < g().deck.size; i++)
    {
      Peg p = g().deck.pegs[i];
      // used.add is false for a card already placed, so each card is laid once.
      if (p.column != rank || !used.add(p)) continue;
      p.state = up ? 1 : 0;
      p.fromCol = col;
      p.fromRow = row;
      pile(col, row).push(p);
      return;
    }
  }

  @Test
  public void e_noMoveLosesThenTheSuggestedMoveWins()
  {
    CanfieldTest.option(5, 0);
    // 6 runs use 78 cards and nine piles of two use 18, leaving 8 for the stock and pile 9 empty.
    build(6, "92", "92", "K4", "K4", "J6", "J6", "Q8", "Q8", "3T");
    Emu.frames(30);
    assertEquals("a run may fill the empty pile", 4, CardGame.state);
    // 78 plus 26 on the ten piles use all 104, so the stock is empty and no move is left.
    build(6, "A2.K", "A2.K", "34.J", "34.J", "6.9", "6.9", "8.7", "8.7", "TQ.5", "TQ.5");
    lost();
    // 7 runs use 91 cards and the piles the other 13; the hint puts A under 2 on pile 0,
    // completing the eighth run.
    build(7, "KQJT98765432", "A");
    key(Emu.HINT);
    Emu.state(6);
  }
}
