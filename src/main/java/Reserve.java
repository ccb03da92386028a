/**
 * The Pyramid and Peaks board (column 5). Each pile holds one card of the board; the piles run
 * row by row from the top, left to right. A card of the next row lies half over each of its two
 * neighbours above; a card with a card on it is covered (Slot.covered) and can neither be picked
 * nor take a card.
 *
 * <h3>Format</h3>
 * <pre>
 * GROUP Board { HEADER rows peaks stepX stepY up [PICKRULE rule] [PLACERULE rule] }
 *   rows         rows of each peak; row r of a peak holds r + 1 cards
 *   peaks        peaks side by side; neighbours share the corner card of their bottom row
 *                (7 1: Pyramid's 28 cards; 4 3: Tri Peaks' 3 + 6 + 9 + 10)
 *   stepX stepY  step between the cards of a row, and between rows
 *   up           1: every card lies face up; 0: a card lies face up while it is uncovered
 * </pre>
 */
class Reserve extends Section
{
    boolean active;
    /** Row of each pile, and its place along the rows in half steps */
    int[] rowOf;
    int[] half;
    boolean allUp;

    Reserve()
    {
        super(new SdkString("Board"), 5);
    }

    void parseBody(ThemeLoader loader)
    {
        int rows = loader.readInt();
        int peaks = loader.readInt();
        stepX = loader.readInt();
        stepY = loader.readInt();
        allUp = loader.readInt() == 1;
        // An upper bound: neighbouring peaks share bottom corners, so fewer piles may be filled.
        // With 4 rows and 3 peaks, 30 places are made and 28 used.
        rowOf = new int[rows * (rows + 1) / 2 * peaks];
        half = new int[rowOf.length];
        slotCount = 0;
        for (int r = 0; r < rows; r++)
        {
            for (int p = 0; p < peaks; p++)
            {
                for (int i = 0; i <= r; i++)
                {
                    // Place in half steps, so a card sits midway over the two above it. With 7
                    // rows and 1 peak, the top card gets 6 and the bottom row 0, 2, ..., 12.
                    int h = p * 2 * (rows - 1) + rows - 1 - r + 2 * i;
                    // Only the bottom row of two neighbouring peaks gives the same place twice,
                    // and those two come one after the other, so comparing with the previous pile
                    // skips the shared corner.
                    if (slotCount > 0 && rowOf[slotCount - 1] == r && half[slotCount - 1] == h) continue;
                    rowOf[slotCount] = r;
                    half[slotCount++] = h;
                }
            }
        }
    }

    /**
     * Deals one card onto each pile.
     */
    void reset()
    {
        // One card per pile.
        for (int i = 0; i < slotCount; i++) board.place(index, i, 1);
        active = true;
        layout();
    }

    void restart()
    {
        // Keeps the dealt cards; only the cover and the faces are worked out again.
        refreshRows();
    }

    /**
     * Places the cards, and moves the hand off an emptied pile.
     */
    void layout()
    {
        refreshRows();
        for (int i = 0; i < slotCount; i++)
        {
            Slot slot = slots[i];
            // Multiplied before halving, so an odd stepX loses at most one pixel.
            slot.x = x + half[i] * stepX / 2;
            slot.y = y + rowOf[i] * stepY;
            if (slot.size > 0) slot.top().setDestination(slot.x, slot.y);
        }
        // The hand is moved only while it is on this board.
        if (board.cursorCol == 5) refreshCells();
    }

    /**
     * Works out which cards are covered, and turns each card face up or down by its cover.
     */
    void refreshRows()
    {
        for (int i = 0; i < slotCount; i++)
        {
            Slot slot = slots[i];
            slot.covered = false;
            // A card that covers this one lies in the next row, and rows come later in pile order,
            // so only later piles are checked.
            for (int j = i + 1; j < slotCount; j++)
            {
                int d = half[j] - half[i];
                // A card half a step to either side in the next row covers it, but only while that
                // pile still holds its card.
                if (slots[j].size > 0 && rowOf[j] == rowOf[i] + 1 && (d == 1 || d == -1)) slot.covered = true;
            }
            boolean up = allUp || !slot.covered;
            // A board pile holds one card, so only the top card is turned.
            if (slot.size > 0 && up != PickRule.isFaceUp(slot.top())) slot.top().state = up ? 1 : 0;
        }
    }

    /**
     * On an emptied pile, the hand goes to the nearest card of the board.
     */
    void refreshCells()
    {
        Slot at = slots[cursorSlot()];
        if (at.size > 0) return;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < slotCount; i++)
        {
            int dx = slots[i].x - at.x;
            int dy = slots[i].y - at.y;
            if (slots[i].size > 0 && dx * dx + dy * dy < best)
            {
                best = dx * dx + dy * dy;
                // If no card is left, the row stays as it was.
                board.cursorRow = i;
            }
        }
        board.cursorIndex = -1;
    }

    /**
     * The board's places are not drawn: a cleared place shows the table.
     */
    void draw()
    {
    }
}
