/**
 * A group of piles on the board, one column of SolitaireGame.columns. Its index is its column:
 * 0 foundations (Stock), 1 waste (Tableau), 2 stock pile (Deck), 3 Canfield's reserve
 * (ReserveRule), 4 tableau (Waste), 5 Pyramid/Peaks board (Reserve), 6 free cells (Cells),
 * 7 second tableau block (Bank).
 *
 * <h3>Format</h3>
 * <pre>
 * GROUP name { HEADER BODY [DEAL n0 .. nk (UP u | DOWN d0 .. dk) [KINGS]] [PICKRULE rule] [PLACERULE rule] }
 *   HEADER  x y style              position in pixels and draw style
 *   BODY    slots stepX stepY fanDown fanUp
 *           number of piles, step between piles, and the offset of each face-down and
 *           face-up card in a pile
 *   DEAL    cards dealt to each pile, of which the top u are face up (-1: all), or the
 *           bottom d of each pile face down; KINGS puts the kings at the bottom of their pile
 * </pre>
 */
class Section
{
    SdkString name;
    /** The column of this section */
    int index;
    SolitaireGame board;
    /** Position in pixels */
    int x;
    int y;
    int width;
    int height;
    int style;
    int slotCount;
    Slot[] slots;
    int stepX;
    int stepY;
    int fanDown;
    int fanUp;
    int[] dealCounts;
    int faceUp = -1;
    int[] faceDown;
    boolean kingsDown;
    /** Cursor target of the last moveTo, in sub-pixels */
    int lastX;
    int lastY;
    PickRule pickRule;
    PickRule placeRule;
    /** Cards here lie face up from the start */
    boolean revealed;
    int chosen;

    Section(SdkString name, int index)
    {
        this.name = name;
        this.index = index;
    }

    void parse(ThemeLoader loader)
    {
        loader.expect(new SdkString("{"), true);
        parseHeader(loader);
        parseBody(loader);
        // Slots are made only after parseBody, because the board works out its own slotCount
        // there.
        slots = new Slot[slotCount];
        for (int i = 0; i < slotCount; i++)
        {
            slots[i] = new Slot();
            slots[i].index = i;
        }
        if (loader.accept(new SdkString("DEAL")))
        {
            // One count per pile, so the piles must be known first.
            dealCounts = new int[slotCount];
            for (int i = 0; i < slotCount; i++) dealCounts[i] = loader.readInt();
            if (loader.accept(new SdkString("DOWN")))
            {
                faceDown = new int[slotCount];
                for (int i = 0; i < slotCount; i++) faceDown[i] = loader.readInt();
            }
            else
            {
                loader.expect(new SdkString("UP"), true);
                // Without UP or DOWN this is a parse error; faceUp keeps -1 (all face up) only
                // when DEAL is absent.
                faceUp = loader.readInt();
            }
            kingsDown = loader.accept(new SdkString("KINGS"));
        }
        if (loader.accept(new SdkString("PICKRULE")))
        {
            pickRule = new PickRule();
            pickRule.parse(loader);
        }
        if (loader.accept(new SdkString("PLACERULE")))
        {
            placeRule = new PickRule();
            placeRule.parse(loader);
        }
        loader.expect(new SdkString("}"), true);
        // 28 by 43 is one card. Seven piles 32 apart in a row give 6 * 32 + 28 = 220 by 43.
        setSize(stepX * (slotCount - 1) + 28, stepY * (slotCount - 1) + 43);
    }

    void parseHeader(ThemeLoader loader)
    {
        x = loader.readInt();
        y = loader.readInt();
        style = loader.readInt();
    }

    void parseBody(ThemeLoader loader)
    {
        slotCount = loader.readInt();
        stepX = loader.readInt();
        stepY = loader.readInt();
        fanDown = loader.readInt();
        fanUp = loader.readInt();
    }

    void setSize(int w, int h)
    {
        width = w;
        height = h;
    }

    /**
     * Deals this section's cards from the deck and lays them out.
     */
    void reset()
    {
        for (int i = 0; i < slotCount; i++)
        {
            if (dealCounts != null) board.place(index, i, dealCounts[i]);
            Slot slot = slots[i];
            // A stable move to the bottom: each king found goes to place k and the cards between
            // slide up one, so [5, K, 3, K] becomes [K, K, 5, 3].
            for (int j = 0, k = 0; kingsDown && j < slot.size; j++)
            {
                Peg king = slot.pegs[j];
                if (king.column != 12) continue;
                System.arraycopy(slot.pegs, k, slot.pegs, k + 1, j - k);
                slot.pegs[k++] = king;
            }
            for (int j = 0; j < slot.size; j++)
            {
                // revealed wins. With DOWN, the bottom faceDown[i] cards lie down. With UP u, only
                // the top u lie up: 5 cards and UP 1 leave the bottom 4 face down.
                boolean up = revealed || (faceDown != null ? j >= faceDown[i] : faceUp < 0 || j >= slot.size - faceUp);
                slot.pegs[j].state = up ? 1 : 0;
            }
        }
        layout();
    }

    /**
     * Places the piles and sends every card towards its place in its pile.
     */
    void layout()
    {
        for (int i = 0; i < slotCount; i++)
        {
            Slot slot = slots[i];
            slot.x = x + i * stepX;
            slot.y = y + i * stepY;
            stack(slot, fanUp);
        }
    }

    /**
     * Sends each card of the pile towards its place: face-up cards fan out by up, face-down ones
     * by fanDown.
     */
    void stack(Slot slot, int up)
    {
        int cy = slot.y;
        for (int j = 0; j < slot.size; j++)
        {
            Peg peg = slot.pegs[j];
            peg.setDestination(slot.x, cy);
            // The gap after a card depends on that card's own face.
            cy += PickRule.isFaceUp(peg) ? up : fanDown;
        }
    }

    /**
     * Squeezes the face-up fan of each pile that would reach below maxY.
     */
    void adjust(int maxY)
    {
        for (int i = 0; i < slotCount; i++)
        {
            Slot slot = slots[i];
            // Piles of fewer than two cards, or whose top card ends 24 pixels or more above maxY,
            // keep their fan.
            if (slot.size < 2 || slot.top().destY + 43 <= maxY - 24) continue;
            int ups = 0;
            int downs = 0;
            // Only the cards below the top count; no gap follows the top card.
            for (int j = 0; j < slot.size - 1; j++)
            {
                if (PickRule.isFaceUp(slot.pegs[j])) ups++;
                else downs++;
            }
            // The new fan puts the top card's bottom edge at maxY - 24. With maxY 300, y 100, 2
            // face-down cards 4 apart and 10 face-up cards: (300 - 24 - 43 - 100 - 8) / 10 = 12.
            stack(slot, ups == 0 ? fanUp : (maxY - 24 - 43 - slot.y - downs * fanDown) / ups);
        }
    }

    /**
     * Works out where the hand goes for card index of pile row (the top card for -1) and keeps it
     * in lastX and lastY.
     */
    void moveTo(int row, int index, int curX, int curY)
    {
        // A row out of range falls back to pile 0.
        if (row < 0 || row >= slotCount) row = 0;
        Slot slot = slots[row];
        int px = slot.x;
        int py = slot.y;
        if (slot.size > 0)
        {
            Peg peg = slot.pegs[index < 0 || index >= slot.size ? slot.size - 1 : index];
            px = peg.destX;
            py = peg.destY;
        }
        // 8 and 12 pixels into the card, shifted into sub-pixels with 8 fraction bits: px 40 gives
        // 48 << 8 = 12288.
        lastX = (px + 8) << 8;
        lastY = (py + 12) << 8;
    }

    /**
     * Moves the cursor to pile row of section col when that pile holds cards.
     */
    boolean moveTo(int col, int row)
    {
        Section section = board.columns[col];
        // No section there, a row past its piles, or an empty pile: the cursor stays.
        if (section == null || row >= section.slotCount || section.slots[row].size == 0) return false;
        board.cursorCol = col;
        board.cursorRow = row;
        board.cursorIndex = -1;
        return true;
    }

    /**
     * Draws this section's cards of one layer.
     */
    void animate(int layer)
    {
        for (int i = 0; i < slotCount; i++) slots[i].animate(layer);
    }

    /**
     * Draws the empty piles into the board's background.
     */
    void draw()
    {
        for (int i = 0; i < slotCount; i++) CardGame.drawEmptySlot(slots[i].x, slots[i].y);
    }

    int cursorSlot()
    {
        int row = board.cursorRow;
        return row < 0 || row >= slotCount ? 0 : row;
    }

    /**
     * Fire with an empty hand: picks up the card at the cursor with the cards on it.
     */
    void selectCard()
    {
        Slot slot = slots[cursorSlot()];
        // A cursorIndex of -1, or one left past the top, means the top card.
        int at = board.cursorIndex < 0 || board.cursorIndex >= slot.size ? slot.size - 1 : board.cursorIndex;
        if (pickRule == null || !pickRule.canPick(slot, at)) return;
        // Bottom first, so the hand keeps the pile's order.
        for (int i = at; i < slot.size; i++)
        {
            Peg peg = slot.pegs[i];
            peg.fromCol = index;
            peg.fromRow = cursorSlot();
            board.pickUp(peg);
        }
    }

    /**
     * Lifts one more card of the cursor's pile into the hand, below the cards already held.
     */
    void deal()
    {
        Slot slot = slots[cursorSlot()];
        for (int i = slot.size - 1; i >= 0; i--)
        {
            Peg peg = slot.pegs[i];
            // Cards already in the hand are passed over, so each call lifts the next card down.
            if (peg.snapped) continue;
            peg.fromCol = index;
            peg.fromRow = cursorSlot();
            board.pickUp(peg);
            Slot held = board.heldCards;
            // pickUp left the new card last in the hand; the shift overwrites that entry and puts
            // the card first, below the others.
            System.arraycopy(held.pegs, 0, held.pegs, 1, held.size - 1);
            held.pegs[0] = peg;
            return;
        }
    }

    /**
     * Puts the held cards onto the cursor's pile. Undoing skips the rules and records nothing;
     * forced skips the rules only.
     */
    boolean tryMove(boolean undoing, boolean forced)
    {
        Slot held = board.heldCards;
        int row = cursorSlot();
        Slot target = slots[row];
        // Without a place rule, normal moves are refused.
        if (!undoing && !forced && (placeRule == null || !placeRule.accepts(held, target))) return false;
        // A pair rule takes both cards off the board instead of stacking them.
        if (!undoing && !forced && placeRule.pair) return tryPlace(target.top());
        if (held.size == 0) return false;
        int n = held.size;
        // All held cards share one origin, so the first tells where they came from.
        int srcCol = held.pegs[0].fromCol;
        int srcRow = held.pegs[0].fromRow;
        Slot src = board.columns[srcCol].slots[srcRow];
        for (int i = 0; i < n; i++)
        {
            Peg peg = held.pegs[i];
            src.remove(peg);
            target.push(peg);
            peg.fromCol = index;
            peg.fromRow = row;
        }
        held.dropAt(board.animator.x, board.animator.y);
        if (!undoing)
        {
            // A single move packs column and row into one value: column 4, row 2 gives 4 << 16 | 2
            // = 262146.
            if (n == 1) board.pushUndo(3, index << 16 | row, srcCol, srcRow);
            else board.pushUndo(2, n, srcCol, srcRow, index, row);
            // A face-down card left on top is turned by the queued action; bit 16 of arg2 flags
            // this in the undo record, so arg2 must stay below 65536.
            if (src.size > 0 && !PickRule.isFaceUp(src.top()))
            {
                board.queueTempAction(16, srcCol, srcRow);
                board.peekUndo().arg2 |= 65536;
            }
            // A run's undo (type 5) takes the reserve's refill card back before the run
            if (board.afterMove(srcCol, srcRow))
            {
                if (n == 1) board.peekUndo().arg2 |= 131072;
                else board.peekUndo().type = 5;
            }
        }
        board.cursorIndex = -1;
        board.markDirty();
        CardGame.onTableAction(0);
        return true;
    }

    /**
     * Moves n cards, one at a time, from pile srcRow of section srcCol onto the cursor's pile:
     * face down onto the stock pile, face up elsewhere. Unless undoing, records the move.
     */
    void placeCards(int n, int srcCol, int srcRow, boolean undoing)
    {
        int row = cursorSlot();
        Slot src = board.columns[srcCol].slots[srcRow];
        // Stops early when the source runs out.
        for (int i = 0; i < n && src.size > 0; i++)
        {
            // Popping one at a time reverses the order: waste A, B, C (C on top) becomes stock C,
            // B, A with A on top.
            Peg peg = src.pop();
            // Column 2 is the stock pile.
            peg.state = index == 2 ? 0 : 1;
            peg.fromCol = index;
            peg.fromRow = row;
            slots[row].push(peg);
        }
        if (!undoing) board.pushUndo(0, n, index, row, srcCol, srcRow);
        board.markDirty();
    }

    /**
     * Moves n cards from this section's first pile onto pile row of section col.
     */
    void moveCards(int n, int col, int row)
    {
        // placeCards targets the cursor's pile, so the row is borrowed and then restored.
        int cursor = board.cursorRow;
        board.cursorRow = row;
        board.columns[col].placeCards(n, index, 0, false);
        board.cursorRow = cursor;
    }

    /**
     * Takes the waste back onto this empty stock pile, face down, while the deal limit allows.
     */
    void refill()
    {
        // Only a Deck may call this; on any other section the cast throws ClassCastException.
        Deck deck = (Deck)this;
        if (!deck.canDeal()) return;
        int cursor = board.cursorRow;
        board.cursorRow = 0;
        // The whole waste, pile 0 of column 1.
        placeCards(board.columns[1].slots[0].size, 1, 0, false);
        board.cursorRow = cursor;
    }

    /**
     * Deals one card face up onto each of the first n piles of the tableau.
     */
    void flip(int n)
    {
        Section tableau = board.columns[4];
        Slot deck = slots[0];
        int dealt = 0;
        // Stops at n, at the tableau's last pile, or when the stock runs out; dealt is what the
        // undo records, so takeFrom returns exactly what was dealt.
        for (int i = 0; i < tableau.slotCount && deck.size > 0 && dealt < n; i++, dealt++)
        {
            Peg peg = deck.pop();
            peg.state = 1;
            peg.fromCol = 4;
            peg.fromRow = i;
            tableau.slots[i].push(peg);
        }
        board.pushUndo(4, dealt);
        board.afterMove(2, 0);
        board.markDirty();
    }

    /**
     * Reverses flip: the top card of each of the first n piles goes back onto the stock pile.
     */
    void takeFrom(int n)
    {
        Slot deck = board.columns[2].slots[0];
        // Last pile first, so pile 0's card goes back on top, where flip took it from.
        for (int i = n - 1; i >= 0; i--)
        {
            // Called on the tableau, whose piles these are.
            Peg peg = slots[i].pop();
            peg.state = 0;
            peg.fromCol = 2;
            peg.fromRow = 0;
            deck.push(peg);
        }
    }

    void finish()
    {
    }

    boolean tryPlace(Query query, boolean flag)
    {
        return false;
    }

    /**
     * Pyramid: takes peg to the foundation pile with the held card when their ranks add up to 13,
     * or alone when it is a king and nothing is held, and records the removal for undo.
     */
    boolean tryPlace(Peg peg)
    {
        Slot held = board.heldCards;
        Peg other = held.size == 1 ? held.pegs[0] : null;
        // Ranks count from 0, so a sum of 11 means 13: a 5 (4) and an 8 (7). A lone card must be a
        // king (12).
        if (other == null ? peg.column != 12 : peg.column + other.column != 11) return false;
        // Recorded before the cards move; -1 marks that no card was held.
        board.pushUndo(3, 0, peg.fromCol, peg.fromRow, other == null ? -1 : other.fromCol, other == null ? -1 : other.fromRow);
        Peg[] pair = { other, peg };
        for (int i = 0; i < 2; i++)
        {
            if (pair[i] == null) continue;
            // Each card leaves the pile it still lies in, found through fromCol and fromRow.
            board.columns[pair[i].fromCol].slots[pair[i].fromRow].remove(pair[i]);
            board.columns[0].slots[0].push(pair[i]);
            pair[i].fromCol = 0;
            pair[i].fromRow = 0;
        }
        held.dropAt(board.animator.x, board.animator.y);
        board.cursorIndex = -1;
        board.markDirty();
        CardGame.onTableAction(0);
        return true;
    }

    boolean canAccept(int srcCol, int row)
    {
        return false;
    }

    boolean canTake(int srcCol)
    {
        return false;
    }

    /**
     * The cursor's pile after a card left pile row: it stays there.
     */
    int findTarget(int row)
    {
        return row;
    }

    boolean isDone()
    {
        for (int i = 0; i < slotCount; i++)
        {
            if (slots[i].size > 0) return false;
        }
        return true;
    }

    void deselect()
    {
        // State 1 turns raised cards back face up.
        for (int i = 0; i < slotCount; i++) slots[i].clear(1);
    }

    /**
     * Holding down: every top card that a foundation takes goes there, one after another.
     */
    void autoMove()
    {
        Section foundations = board.columns[0];
        if (foundations == null || board.hasSelection()) return;
        boolean moved = true;
        // After every move the scan starts again from column 1, since a move may free another
        // card; it ends when a full pass moves nothing.
        while (moved)
        {
            moved = false;
            for (int col = 1; col < 8 && !moved; col++)
            {
                Section section = board.columns[col];
                // The stock pile is never taken from.
                if (section == null || col == 2 || section.pickRule == null) continue;
                for (int row = 0; row < section.slotCount && !moved; row++)
                {
                    Slot slot = section.slots[row];
                    if (!section.pickRule.canPick(slot, slot.size - 1)) continue;
                    // The top card is put in the hand only to test the rule; the hand is emptied
                    // after each pile.
                    board.heldCards.push(slot.top());
                    slot.top().fromCol = col;
                    slot.top().fromRow = row;
                    for (int i = 0; i < foundations.slotCount && !moved; i++)
                    {
                        if (foundations.placeRule.accepts(board.heldCards, foundations.slots[i]))
                        {
                            // tryMove places onto the cursor's pile.
                            board.cursorRow = i;
                            moved = foundations.tryMove(false, false);
                        }
                    }
                    board.heldCards.size = 0;
                }
            }
        }
        // The cursor always ends on the foundations, moved or not.
        board.cursorCol = 0;
        board.cursorIndex = -1;
    }

    /**
     * Cursor keys: up and down walk the face-up cards of a pile, then leave it; every key leaves
     * for the nearest pile in its direction (on the board, the nearest card).
     */
    void activate(int key)
    {
        Slot slot = slots[cursorSlot()];
        int at = board.cursorIndex < 0 || board.cursorIndex >= slot.size ? slot.size - 1 : board.cursorIndex;
        if (!board.hasSelection() && pickRule != null)
        {
            // Keys: 1 up, 2 down, 4 left, 8 right.
            if (key == 1 && pickRule.canPick(slot, at - 1))
            {
                board.cursorIndex = at - 1;
                return;
            }
            if (key == 2 && at < slot.size - 1)
            {
                board.cursorIndex = at + 1;
                return;
            }
        }
        int bestCol = -1;
        int bestRow = 0;
        int best = Integer.MAX_VALUE;
        for (int col = 0; col < board.columns.length; col++)
        {
            Section section = board.columns[col];
            if (section == null) continue;
            for (int row = 0; row < section.slotCount; row++)
            {
                // Empty places of the board are never targets; other empty piles are.
                if (col == 5 && section.slots[row].size == 0) continue;
                int dx = section.slots[row].x - slot.x;
                int dy = section.slots[row].y - slot.y;
                int along = key == 4 ? -dx : key == 8 ? dx : key == 1 ? -dy : dy;
                int across = key == 4 || key == 8 ? dy : dx;
                // Only piles strictly ahead count; the cursor's own pile has along 0.
                if (along <= 0) continue;
                // Sideways distance weighs four times: 30 ahead and 10 aside scores 70, beating 20
                // ahead and 20 aside at 100.
                int score = along + 4 * (across < 0 ? -across : across);
                if (score < best)
                {
                    best = score;
                    bestCol = col;
                    bestRow = row;
                }
            }
        }
        // Nothing in that direction: the cursor stays.
        if (bestCol == -1) return;
        board.cursorCol = bestCol;
        board.cursorRow = bestRow;
        board.cursorIndex = -1;
    }
}
