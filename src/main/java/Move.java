/**
 * One entry of a .def file's MOVES block: a kind of move that the game suggests, and plays on
 * the suggestion key and when it finishes a game by itself.
 *
 * <h3>Format</h3>
 * <pre>
 * MOVE from to [REVEAL]   a card or run from a pile of section from onto a pile of section to
 *                         (section names of TextMeasurer table 0); onto the foundations only
 *                         top cards move; the longest run that may move is tried first; a
 *                         whole pile never moves onto an empty pile of its own section; REVEAL
 *                         moves a run only when a face-down card lies under it, or when it
 *                         empties its pile onto another card
 * DEAL [ALWAYS]           deal from the stock pile, while it can deal and a card of the stock
 *                         pile or the waste could be played; a deal across the tableau always
 *                         may be played; with ALWAYS, whenever it can deal
 * </pre>
 */
class Move
{
    static final int MOVE = 0;
    static final int DEAL = 1;

    SolitaireGame game;
    int kind;
    int from;
    int to;
    boolean reveal;
    boolean always;

    void parse(SolitaireGame game, ThemeLoader loader)
    {
        this.game = game;
        if (loader.accept(new SdkString("DEAL")))
        {
            kind = DEAL;
            always = loader.accept(new SdkString("ALWAYS"));
            return;
        }
        loader.expect(new SdkString("MOVE"), true);
        kind = MOVE;
        // Section names map to column numbers through text table 0.
        from = CardGame.measureText(loader.readText(), 0);
        to = CardGame.measureText(loader.readText(), 0);
        reveal = loader.accept(new SdkString("REVEAL"));
    }

    /**
     * Finds the first move of this kind that the rules allow and queues it on the suggestion
     * list; false, with nothing queued, when there is none.
     */
    boolean play()
    {
        if (kind == DEAL) return playDeal();
        Section source = game.columns[from];
        Section target = game.columns[to];
        // A section that is not built, or lacks the rule needed, gives no move.
        if (source == null || target == null || source.pickRule == null || target.placeRule == null) return false;
        Slot held = new Slot();
        for (int row = 0; row < source.slotCount; row++)
        {
            Slot slot = source.slots[row];
            int at = slot.size - 1;
            // Except onto the foundations (column 0), back up to the deepest card that can still
            // be picked, so the longest run is tried first.
            if (to != 0)
            {
                while (at > 0 && source.pickRule.canPick(slot, at - 1)) at--;
            }
            for (; at < slot.size; at++)
            {
                if (!source.pickRule.canPick(slot, at)) continue;
                // With REVEAL a run must rest on a face-down card or be the whole pile.
                if (reveal && at > 0 && PickRule.isFaceUp(slot.pegs[at - 1])) continue;
                // held is refilled for each start; the cards stay in the pile.
                held.size = 0;
                for (int i = at; i < slot.size; i++) held.push(slot.pegs[i]);
                for (int dest = 0; dest < target.slotCount; dest++)
                {
                    // Never back onto its own pile.
                    if (from == to && dest == row) continue;
                    // A whole pile is not moved onto an empty pile with REVEAL or within one
                    // section, as that only shifts the pile.
                    if ((reveal || from == to) && at == 0 && target.slots[dest].size == 0) continue;
                    if (!target.placeRule.accepts(held, target.slots[dest])) continue;
                    queueMove(game, from, row, at, to, dest);
                    // The first legal move wins: piles in row order, longest run first, targets in
                    // row order.
                    return true;
                }
            }
        }
        return false;
    }

    boolean playDeal()
    {
        Deck deck = (Deck)game.columns[2];
        // No deal from an empty stock that cannot deal again, or while the deck is blocked.
        if (deck == null || (deck.slots[0].size == 0 && !deck.canDeal()) || deck.blocked()) return false;
        // Unless ALWAYS or pile mode 4, deal only when a card of the stock pile or the waste
        // (column 1) could be played.
        if (!always && deck.pileMode != 4 && !anyPlayable(deck.slots[0]) && (game.columns[1] == null || !anyPlayable(game.columns[1].slots[0]))) return false;
        queueDeal(game);
        return true;
    }

    /**
     * Queues on the game's suggestion list: the hand to the card at index of pile row of section
     * from, fire, the hand to pile dest of section to, and the drop.
     */
    static void queueMove(SolitaireGame game, int from, int row, int index, int to, int dest)
    {
        game.queueTempAction(7, 18);
        // The index of the first card picked up.
        game.queueTempAction(0, from, row, index);
        game.queueTempAction(15);
        // -1 points the hand at the top of the target pile.
        game.queueTempAction(0, to, dest, -1);
        game.queueTempAction(5, 0, 0, -1);
        game.queueTempAction(7, 64);
    }

    /**
     * Queues on the game's suggestion list: the hand to the stock pile, and a deal.
     */
    static void queueDeal(SolitaireGame game)
    {
        game.queueTempAction(7, 18);
        game.queueTempAction(0, 2, 0, -1);
        game.queueTempAction(2, 1);
        game.queueTempAction(7, 64);
    }

    /**
     * True when some card of the pile could go onto a pile of any section but the waste (1) and
     * the stock pile (2).
     */
    boolean anyPlayable(Slot slot)
    {
        Slot held = new Slot();
        for (int i = 0; i < slot.size; i++)
        {
            held.size = 0;
            // Each card is tested alone, whatever lies on it, so a buried card counts too.
            held.push(slot.pegs[i]);
            for (int col = 0; col < 8; col++)
            {
                Section section = game.columns[col];
                // The waste and the stock pile are not targets: a card counts only if it could
                // leave them.
                if (section == null || col == 1 || col == 2 || section.placeRule == null) continue;
                for (int row = 0; row < section.slotCount; row++)
                {
                    if (section.placeRule.accepts(held, section.slots[row])) return true;
                }
            }
        }
        return false;
    }
}
