/*
 * Tests game type 7, Canfield, driven through the pause and options menus. Each foundation starts
 * at the base rank set by the dealt card, and ranks wrap from king to ace. The reserve refills
 * emptied tableau piles, and undo must put the refilled card back. Draw 3 is switched by an option
 * row. The last test builds positions around the base rank with build, so every card name is
 * relative to it.
 */
import static org.junit.Assert.*;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Canfield from the menu: the deal, the base rank, wrapping, the reserve refill, Draw 3, win and loss. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CanfieldTest extends Cards
{
  /**
   * Adding 13 before the modulo lets ranks wrap both ways: base 11 plus 5 gives (16 + 13) % 13 =
   * 3, which is "4", and -1 gives "K".
   */
  static String card(int rank, int suit) { return "" + "A23456789TJQK".charAt((rank + 13) % 13) + "SHCD".charAt(suit); }

  /** The pause menu's item (0 Continue, 1 Options, 3 Restart) is chosen */
  static void pause(int item)
  {
    Emu.press(Emu.SOFT_RIGHT);
    Emu.frames(10);
    // The menu cursor is moved item times down from the top before FIRE.
    Emu.press(Emu.DOWN, item);
    Emu.press(Emu.FIRE);
    Emu.frames(15);
  }

  /** Options row (4 Canfield, 5 Spider) set to the value, then Restart, Yes */
  static void option(int row, int value)
  {
    pause(1);
    Emu.press(Emu.DOWN, row);
    while ((row == 4 ? CardGame.savedStockMode2 : CardGame.savedGameOption) != value) Emu.press(Emu.RIGHT);
    Emu.press(Emu.SOFT_RIGHT);
    Emu.frames(10);
    Emu.press(Emu.DOWN, 2);
    Emu.press(Emu.FIRE);
    Emu.frames(15);
    Emu.press(Emu.FIRE);
    // The restart has to reach state 4, the running game, before the board is checked.
    Emu.state(4);
    settle();
  }

  @Test
  public void a_dealBaseRankAndWrapping() throws Exception
  {
    start(7);
    assertEquals(13, pile(3, 0).size);
    // Only the top card of the 13-card reserve is face up. With 4 tableau cards, 34 in the stock
    // and 1 on the foundations, all 52 cards are accounted for.
    for (int j = 0; j < 13; j++) assertEquals(j == 12, PickRule.isFaceUp(pile(3, 0).pegs[j]));
    for (int i = 0; i < 4; i++) assertEquals(1, pile(4, i).size);
    assertEquals(34, pile(2, 0).size);
    int bs = 0;
    while (pile(0, bs).size == 0) bs++;
    // bs is the suit of the foundation that got the dealt card, and b is that card's rank, the
    // base. Suits alternate colour in "SHCD", so w has bs's colour and s and x have the other one.
    int b = pile(0, bs).top().column, s = (bs + 1) % 4, w = (bs + 2) % 4, x = (bs + 3) % 4, cards = 0;
    for (int i = 0; i < 4; i++) cards += pile(0, i).size;
    assertEquals("one card on the foundations", 1, cards);
    // A base-suit card at the bottom of each pile keeps the pile from emptying, which would draw a
    // card from the reserve.
    lay(4, 1, 3, card(b + 5, bs), card(0, x));
    lay(4, 2, 3, card(b + 6, bs), card(12, w), card(12, s));
    // The king of s onto the ace of x is refused because s and x have the same colour.
    move(4, 2, -1, 4, 1);
    assertEquals("same colour refused", card(12, s), top(4, 2));
    lay(4, 2, 3, card(b + 6, bs), card(12, w));
    move(4, 2, -1, 4, 1);
    assertEquals("ace to king on the tableau", card(12, w), top(4, 1));
    lay(4, 0, 3, card(b + 7, bs), card(b + 1, s));
    // b + 1 cannot start an empty foundation; only the base rank can.
    move(4, 0, -1, 0, s);
    assertEquals("a foundation starts at the base rank", 0, pile(0, s).size);
    lay(4, 0, 3, card(b + 7, bs), card(b, s));
    move(4, 0, -1, 0, s);
    assertEquals(card(b, s), top(0, s));
    // The king of w is put on foundation w so that the ace can follow it.
    put(0, w, card(12, w));
    lay(4, 0, 3, card(b + 7, bs), card(0, w));
    move(4, 0, -1, 0, w);
    assertEquals("king to ace on the foundation", card(0, w), top(0, w));
  }

  @Test
  public void b_reserveRefillAndItsUndo()
  {
    lay(4, 0, 3, "5H");
    lay(4, 1, 3, "6S");
    lay(4, 2, 3, "7D");
    Peg reserveTop = pile(3, 0).top();
    // Moving 5H onto 6S empties pile (4, 0), which takes the reserve's top, and the reserve's new
    // top turns face up.
    move(4, 0, -1, 4, 1);
    assertSame("an emptied pile takes the reserve's top", reserveTop, pile(4, 0).top());
    assertTrue(PickRule.isFaceUp(pile(3, 0).top()));
    key(Emu.UNDO);
    assertEquals("5H", top(4, 0));
    assertSame(reserveTop, pile(3, 0).top());
    move(4, 0, -1, 4, 1);
    // Index 0 moves 6S with 5H onto 7D. Pile (4, 1) then refills from the reserve to one card, and
    // undoing the move returns that card, so the reserve grows by one.
    move(4, 1, 0, 4, 2);
    assertEquals("5H", top(4, 2));
    assertEquals(1, pile(4, 1).size);
    int n = pile(3, 0).size;
    key(Emu.UNDO);
    Emu.waitFor("the run back", () -> "5H".equals(top(4, 1)));
    assertEquals(n + 1, pile(3, 0).size);
  }

  @Test
  public void c_drawThreeAndDrawOne()
  {
    // Row 4 at 1 deals three cards to the waste per fire on the stock; at 0 it deals one.
    option(4, 1);
    at(2, 0, -1);
    key(Emu.FIRE);
    assertEquals(3, pile(1, 0).size);
    option(4, 0);
    at(2, 0, -1);
    key(Emu.FIRE);
    assertEquals(1, pile(1, 0).size);
  }

  /**
   * While paused, each suit goes up from the base rank to rank up (relative); the other cards go where
   * the {col, row, rank, suit} entries say, or, without any, on tableau pile (suit)
   */
  static void build(int up, int[]... at)
  {
    Emu.press(Emu.SOFT_RIGHT);
    Emu.frames(10);
    int b = g().columns[0].placeRule.empty;
    // With entries, the four foundations get ranks b to b + up - 1 and the at entries place the
    // remaining cards. Without entries, every rank from up on goes onto the tableau pile of its
    // suit, the higher card on top.
    for (int s = 0; s < 4; s++) for (int k = 0; k < 13; k++) if (k < up || at.length == 0) put(k < up ? 0 : 4, s, card(b + k, s));
    // Column 2 is the stock, and cards put there go face down.
    for (int[] a : at) put(a[0], a[1], (a[0] == 2 ? "-" : "") + card(b + a[2], a[3]));
    Emu.press(Emu.FIRE);
  }

  @Test
  public void d_noMoveLosesThenTheSuggestedMovesWin()
  {
    // Nine ranks of each suit are on the foundations, and the sixteen entries place the 4 × 4
    // cards that are left.
    build(9, new int[][] {{3, 0, 9, 0}, {3, 0, 9, 1}, {3, 0, 9, 2}, {3, 0, 9, 3}, {3, 0, 10, 0}, {3, 0, 12, 0}, {4, 0, 11, 1},
        {4, 0, 10, 3}, {4, 1, 10, 1}, {4, 1, 11, 0}, {4, 2, 12, 1}, {4, 2, 11, 2}, {4, 3, 11, 3}, {4, 3, 12, 2}, {1, 0, 10, 2}, {2, 0, 12, 3}});
    Emu.frames(30);
    // The game must still run in state 4 and not end as lost.
    assertEquals("a top card may leave a card for another", 4, CardGame.state);
    build(11);
    lost();
    build(12);
    // Only the top rank of each suit is left, and four hints carry the four cards up to the win
    // screen, state 6.
    for (int i = 0; i < 4; i++) key(Emu.HINT);
    Emu.state(6);
  }
}
