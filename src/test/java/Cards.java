import static org.junit.Assert.*;

/** Test helper: a game started from the menu, its piles, and moves made with the keys. */
class Cards
{
  /**
   * The tests read and change the live game directly.
   */
  static SolitaireGame g() { return CardGame.currentScreen; }

  static Slot pile(int col, int row) { return g().columns[col].slots[row]; }

  /** Starts the MIDlet, then Play > Select game > the game, without its tutorial */
  static SolitaireGame start(int type) throws Exception
  {
    Emu.start();
    Emu.state(12);
    Emu.press(Emu.SOFT_LEFT);
    Emu.press(Emu.SOFT_RIGHT);
    Emu.press(Emu.FIRE);
    Emu.state(3);
    // Three menu levels: Down 0, 1, then type times, each followed by Fire.
    for (int down : new int[] {0, 1, type})
    {
      Emu.frames(15);
      Emu.press(Emu.DOWN, down);
      Emu.press(Emu.FIRE);
    }
    Emu.state(9);
    // Soft right skips the tutorial.
    Emu.press(Emu.SOFT_RIGHT);
    Emu.state(4);
    settle();
    assertEquals(type, g().gameType);
    return g();
  }

  static void settle()
  {
    Emu.frames(3);
    Emu.waitFor("the board at rest", () -> g().isIdle());
    Emu.frames(2);
  }

  /** Takes card "5D", "TH"... off its pile onto this one, face up, or face down for "-5D" */
  static void put(int col, int row, String card)
  {
    boolean down = card.startsWith("-");
    // Ten is 'T'. An unknown letter gives -1, no card matches and nothing moves.
    int rank = "A23456789TJQK".indexOf(card.charAt(down ? 1 : 0)), suit = "SHCD".indexOf(card.charAt(down ? 2 : 1));
    // A game may have no section in a column, hence the null check.
    for (Section s : g().columns)
      for (int r = 0; s != null && r < s.slotCount; r++)
        for (int i = 0; i < s.slots[r].size; i++)
        {
          Peg p = s.slots[r].pegs[i];
          if (p.column != rank || p.row != suit) continue;
          s.slots[r].remove(p);
          p.state = down ? 0 : 1;
          p.fromCol = col;
          p.fromRow = row;
          pile(col, row).push(p);
          g().markDirty();
          // Only the first matching card moves: the deck holds each card once.
          return;
        }
  }

  /** Lays the cards, bottom first, on a pile that is emptied first (its cards go to pile (col, empty)) */
  static void lay(int col, int row, int empty, String... cards)
  {
    Slot s = pile(col, row);
    // fromRow is set to the pile the card goes to, as put also does.
    while (s.size > 0) { Peg p = s.pop(); p.fromRow = empty; pile(col, empty).push(p); }
    for (String c : cards) put(col, row, c);
    g().markDirty();
    settle();
  }

  static String top(int col, int row)
  {
    Peg p = pile(col, row).top();
    return p == null ? "" : "" + "A23456789TJQK".charAt(p.column) + "SHCD".charAt(p.row);
  }

  /** Fire on card index (-1 the top) of a pile, then fire on another pile */
  static void move(int col, int row, int index, int toCol, int toRow)
  {
    at(col, row, index);
    Emu.press(Emu.FIRE);
    at(toCol, toRow, -1);
    Emu.press(Emu.FIRE);
    settle();
  }

  /** Puts the cursor there and waits until the hand is there: keys count only at rest */
  static void at(int col, int row, int index)
  {
    // The cursor is set directly instead of stepped with keys.
    g().cursorCol = col;
    g().cursorRow = row;
    g().cursorIndex = index;
    settle();
  }

  static void key(int key)
  {
    settle();
    Emu.press(key);
    settle();
  }
  static String card(int rank, int suit) { return "A23456789TJQK".charAt(rank) + "" + "SHCD".charAt(suit); }

  /** Every card up to the rank (0 the ace) of each suit goes onto its foundation */
  static void found(int rank)
  {
    for (int s = 0; s < 4; s++)
      for (int r = 0; r <= rank; r++) put(0, s, card(r, s));
  }

  /** A position with no move: every card face down on pile (4, 0) but tops[i], face up on pile (4, i) */
  static void jam(String... tops)
  {
    // i % 13 is the rank and i / 13 the suit, so 0..51 covers every card once.
    for (int i = 0; i < 52; i++)
      if (!java.util.Arrays.asList(tops).contains(card(i % 13, i / 13))) put(4, 0, "-" + card(i % 13, i / 13));
    // Backwards, so tops[0] goes on (4, 0) last, over the face-down cards.
    for (int i = tops.length - 1; i >= 0; i--) put(4, i, tops[i]);
    g().markDirty();
  }

  /** The no-move panel, then fire and a new deal */
  static void lost()
  {
    Emu.state(5);
    Emu.press(Emu.FIRE);
    Emu.state(11);
    Emu.frames(15);
    Emu.press(Emu.FIRE);
    Emu.state(4);
    settle();
  }

  /** The offer to finish by itself, Yes, and the win screen */
  static void finish()
  {
    g().markDirty();
    Emu.state(10);
    Emu.press(Emu.SOFT_LEFT);
    Emu.state(6);
  }
}
