import static org.junit.Assert.*;

/** Test helper for Pyramid, Peaks, Golf and Eliminator: positions arranged from the dealt cards. */
class OneDeck extends Cards
{
  /**
   * Rank from column, suit from row, as the tests write cards.
   */
  static String name(Peg p) { return "" + "A23456789TJQK".charAt(p.column) + "SHCD".charAt(p.row); }

  /** The card "5D"... and the top card of the pile change places (and faces); a card left out of the deal comes in */
  static void swap(int col, int row, String card)
  {
    Slot a = pile(col, row), b = g().deck;
    int at = b.size;
    // Only the undealt part of the deck, from next on, is searched; a card not found leaves at =
    // b.size.
    for (int i = b.next; i < b.size; i++) if (name(b.pegs[i]).equals(card)) at = i;
    // A card found on a pile wins over the deck; an empty section is null.
    for (Section s : g().columns)
      for (int r = 0; s != null && r < s.slotCount; r++)
        for (int i = 0; i < s.slots[r].size; i++) if (name(s.slots[r].pegs[i]).equals(card)) { b = s.slots[r]; at = i; }
    Peg p = b.pegs[at], q = a.top();
    // The card is already on top.
    if (p == q) return;
    b.pegs[at] = q;
    a.pegs[a.size - 1] = p;
    // Faces swap too, so each place keeps the face it had; fromCol and fromRow follow the cards.
    int state = p.state; p.state = q.state; q.state = state;
    q.fromCol = p.fromCol; q.fromRow = p.fromRow; p.fromCol = col; p.fromRow = row;
    g().markDirty();
  }

  /** Every card of section col but those kept goes under the cards of pile (toCol, toRow) */
  static void clear(int col, int toCol, int toRow, String... keep)
  {
    Slot t = pile(toCol, toRow);
    for (Slot s : g().columns[col].slots)
      for (int i = s.size - 1; i >= 0; i--)
      {
        Peg p = s.pegs[i];
        if (java.util.Arrays.asList(keep).contains(name(p))) continue;
        s.remove(p);
        // Onto the stock face down, onto any other pile face up.
        p.state = toCol == 2 ? 0 : 1;
        p.fromCol = toCol;
        p.fromRow = toRow;
        // Shifts the pile up one to insert at the bottom; the pile's array must have room for it.
        System.arraycopy(t.pegs, 0, t.pegs, 1, t.size);
        t.pegs[0] = p;
        t.size++;
      }
    g().markDirty();
    settle();
  }

  static int size(int col)
  {
    int n = 0;
    for (Slot s : g().columns[col].slots) n += s.size;
    return n;
  }

  /** Golf and Peaks: one card left on pile (col, row) and one in the stock, neither fitting: the stock turns its last card, then the round is lost */
  static void stockRunsOut(int col, int row)
  {
    swap(col, row, "9C");
    put(2, 0, "-2H");
    // Everything but 9C goes under the waste, and the stock is left holding only 2H.
    clear(col, 1, 0, "9C");
    clear(2, 1, 0, "2H");
    swap(1, 0, "5S");
    // Nothing fits 5S, so the hint turns the stock's last card.
    key(Emu.HINT);
    assertEquals("2H", top(1, 0));
    lost();
  }

  /** Golf and Peaks: the last card left, on pile (col, row), fits the waste, and the suggested move wins */
  static void lastCardWins(int col, int row)
  {
    swap(col, row, "6H");
    swap(1, 0, "5S");
    // 6H is the only card left on the piles, and it is one above the 5S on the waste.
    clear(col, 1, 0, "6H");
    key(Emu.HINT);
    Emu.state(6);
  }
}
