/**
 * What may be picked up from a section (PICKRULE) or put onto one of its piles (PLACERULE).
 *
 * <h3>Format</h3>
 * <pre>
 * { keyword ... }
 *   TOP       only the top card may be picked
 *   RUN       a face-up run that follows the rule's sequence may be picked
 *   FACEUP    any face-up card may be picked with the cards on it
 *   NONE      nothing is accepted
 *   DOWN, UP, UPDOWN   a card goes one rank below, above, or either side of the pile's top
 *   WRAP      king and ace follow each other
 *   ALT, SUIT          alternate colours, or the same suit (any suit without either)
 *   EMPTY r   an empty pile takes only rank r (a rank name, ANY or NONE)
 *   ONE       one card at a time
 *   SINGLE    a pile holds one card at most (free cells)
 *   FREE      a run is no longer than the free cells (column 6) plus one, doubled for each
 *             empty tableau pile (column 4) other than the target
 *   SUITSLOT  pile i of the section takes suit i only
 *   PAIR      a card pairs with the pile's top when their ranks add up to 13 (ace 1, king 13)
 *   KING      only a king is put here
 *   NOKING    nothing goes onto a king
 * A covered pile (Pyramid, Peaks) gives and takes nothing.
 * </pre>
 */
class PickRule
{
    static final int TOP = 0;
    static final int RUN = 1;
    static final int FACEUP = 2;
    static final int ANY = -1;
    static final int NONE = -2;

    int pick = TOP;
    boolean none;
    /** Rank step from the pile's top to the card put on it: -1, 1, or 0 for either */
    int direction = -1;
    boolean anyRank;
    boolean wrap;
    boolean alternate;
    boolean sameSuit;
    int empty = ANY;
    int maxCards;
    boolean suitSlot;
    boolean pair;
    boolean king;
    boolean noKing;
    boolean single;
    boolean free;

    void parse(ThemeLoader loader)
    {
        // Any rank follows until DOWN, UP or UPDOWN is read; a rule without them checks only
        // colour and suit.
        anyRank = true;
        loader.expect(new SdkString("{"), true);
        while (!loader.accept(new SdkString("}")))
        {
            String word = loader.readText().toString();
            if (word.equals("TOP")) pick = TOP;
            else if (word.equals("RUN")) pick = RUN;
            else if (word.equals("FACEUP")) pick = FACEUP;
            else if (word.equals("NONE")) none = true;
            else if (word.equals("DOWN")) { direction = -1; anyRank = false; }
            else if (word.equals("UP")) { direction = 1; anyRank = false; }
            else if (word.equals("UPDOWN")) { direction = 0; anyRank = false; }
            else if (word.equals("WRAP")) wrap = true;
            else if (word.equals("ALT")) alternate = true;
            else if (word.equals("SUIT")) sameSuit = true;
            else if (word.equals("ONE")) maxCards = 1;
            else if (word.equals("SUITSLOT")) suitSlot = true;
            else if (word.equals("PAIR")) pair = true;
            else if (word.equals("KING")) king = true;
            else if (word.equals("NOKING")) noKing = true;
            else if (word.equals("SINGLE")) single = true;
            else if (word.equals("FREE")) free = true;
            else if (word.equals("EMPTY"))
            {
                String rank = loader.readText().toString();
                // A rank name maps to its number through text table 6.
                empty = rank.equals("ANY") ? ANY : rank.equals("NONE") ? NONE : CardGame.measureText(new SdkString(rank), 6);
            }
        }
    }

    static boolean isFaceUp(Peg peg)
    {
        // Only states 0, 4 and 6 are face down; every other state counts as face up.
        return peg.state != 0 && peg.state != 4 && peg.state != 6;
    }

    /**
     * True when card may lie on below: rank by the direction, suit by colour or suit.
     */
    boolean follows(Peg below, Peg card)
    {
        // Ranks run 0 (ace) to 12 (king), so a sum of 11 is the rule's 13; e.g. queen 11 and ace
        // 0. PAIR skips every other check.
        if (pair) return below.column + card.column == 11;
        if (noKing && below.column == 12) return false;
        if (!anyRank)
        {
            int up = card.column - below.column;
            int down = -up;
            if (wrap)
            {
                // With WRAP the step is taken mod 13: ace (0) above king (12) gives up = (0 - 12 +
                // 13) % 13 = 1.
                up = (up + 13) % 13;
                down = (down + 13) % 13;
            }
            if (direction == 1 && up != 1) return false;
            if (direction == -1 && down != 1) return false;
            if (direction == 0 && up != 1 && down != 1) return false;
        }
        // ALT needs suits of opposite parity: e.g. 0 on 1, but not 0 on 2.
        if (alternate && ((below.row ^ card.row) & 1) == 0) return false;
        if (sameSuit && below.row != card.row) return false;
        return true;
    }

    /**
     * True when the cards from index to the top of the slot may be picked up.
     */
    boolean canPick(Slot slot, int index)
    {
        // A covered pile, an index out of range or a face-down card gives false.
        if (none || slot.covered || index < 0 || index >= slot.size || !isFaceUp(slot.pegs[index])) return false;
        if (pick == TOP) return index == slot.size - 1;
        // RUN and FACEUP: every card above index must be face up; RUN also checks each
        // neighbouring pair with follows.
        for (int i = index + 1; i < slot.size; i++)
        {
            if (!isFaceUp(slot.pegs[i])) return false;
            if (pick == RUN && !follows(slot.pegs[i - 1], slot.pegs[i])) return false;
        }
        return true;
    }

    /**
     * True when the held cards may be put onto the target pile.
     */
    boolean accepts(Slot held, Slot target)
    {
        // Nothing held, or a covered target, is never accepted.
        if (none || held.size == 0 || target.covered) return false;
        if (maxCards > 0 && held.size > maxCards) return false;
        // SINGLE: the pile may end with one card at most, so a card goes only onto an empty pile.
        if (single && held.size + target.size > 1) return false;
        if (free && held.size > 1)
        {
            // Reads free cells 0 to 3 of column 6 and the tableau (column 4) of the open game;
            // e.g. 2 empty cells and 1 other empty tableau pile allow (1 + 2) * 2 = 6 cards.
            Section[] columns = CardGame.currentScreen.columns;
            int most = 1;
            for (int i = 0; i < 4; i++) if (columns[6].slots[i].size == 0) most++;
            for (int i = 0; i < columns[4].slotCount; i++) if (columns[4].slots[i].size == 0 && columns[4].slots[i] != target) most *= 2;
            if (held.size > most) return false;
        }
        // The bottom held card is the one that lands on the pile.
        Peg card = held.pegs[0];
        if (king && card.column != 12) return false;
        // SUITSLOT: the pile's index must equal the card's suit.
        if (suitSlot && card.row != target.index) return false;
        // An empty pile: ANY takes every rank, NONE (-2) matches no rank, else only rank empty.
        if (target.size == 0) return empty == ANY || empty == card.column;
        Peg below = target.top();
        // Nothing is put onto a face-down card.
        return isFaceUp(below) && follows(below, card);
    }
}
