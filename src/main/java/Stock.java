/**
 * The foundations (column 0). A card dealt here (DEAL, Canfield) goes to the pile of its suit and
 * sets the rank that an empty pile takes: the base rank of every foundation.
 */
class Stock extends Section
{
    Stock()
    {
        super(new SdkString("Foundation"), 0);
    }

    void reset()
    {
        super.reset();
        Slot first = slots[0];
        // Without dealCounts, or when nothing was dealt onto pile 0, the foundations stay as
        // super.reset() left them.
        if (dealCounts == null || first.size == 0) return;
        // The dealt card sits on pile 0; it moves to the pile of its suit (its row), and fromRow
        // is kept equal to the pile that now holds it.
        Peg peg = first.pop();
        slots[peg.row].push(peg);
        peg.fromRow = peg.row;
        // Its rank becomes the rank an empty foundation accepts.
        placeRule.empty = peg.column;
        layout();
    }

    /**
     * True when every card of the game lies on the foundations.
     */
    boolean holdsAllCards()
    {
        int cards = 0;
        for (int i = 0; i < slotCount; i++) cards += slots[i].size;
        return cards == board.deck.size;
    }

    /**
     * Spider and Wasp: a full run of one suit, king to ace, on top of a tableau pile goes onto an
     * empty pile here.
     */
    void takeRuns()
    {
        Section tableau = board.columns[4];
        for (int row = 0; row < tableau.slotCount; row++)
        {
            Slot pile = tableau.slots[row];
            // The candidate run is the top 13 cards; a pile of fewer than 13 gives a negative
            // start and no run.
            int at = pile.size - 13;
            boolean run = at >= 0 && PickRule.isFaceUp(pile.pegs[at]);
            // The card at at + k must have the suit of the card at at and rank 12 - k, so the run
            // starts with a king (column 12) and ends with an ace.
            for (int i = at; run && i < pile.size; i++) run = pile.pegs[i].row == pile.pegs[at].row && pile.pegs[i].column == 12 + at - i;
            if (!run) continue;
            int to = 0;
            while (slots[to].size > 0) to++;
            for (int i = at; i < pile.size; i++)
            {
                Peg peg = pile.pegs[i];
                peg.fromCol = 0;
                peg.fromRow = to;
                slots[to].push(peg);
                pile.pegs[i] = null;
            }
            pile.size = at;
            board.pushUndo(2, 13, 4, row, 0, to);
            if (at > 0 && !PickRule.isFaceUp(pile.top()))
            {
                // When the run uncovers a face-down card, an action is queued for that pile and
                // bit 65536 is set on the undo entry just pushed.
                board.queueTempAction(16, 4, row);
                board.peekUndo().arg2 |= 65536;
            }
        }
    }
}
