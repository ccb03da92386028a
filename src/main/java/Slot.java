/**
 * A pile of cards. Slots hold the piles of every section, the cards in hand, and the whole deck
 * of a game, in which the cards lie in the order they are dealt.
 */
class Slot
{
    /** Number of cards */
    int size;
    /** Cards, bottom to top */
    Peg[] pegs = new Peg[104];
    /** Position in pixels */
    int x;
    int y;
    /** Position of this slot in its section */
    int index;
    /** In the whole deck, the next card to deal */
    int next;
    /** A card of the board's next row lies on this pile's card (Reserve) */
    boolean covered;

    void push(Peg peg)
    {
        // Past 104 cards this throws ArrayIndexOutOfBoundsException.
        pegs[size++] = peg;
    }

    Peg pop()
    {
        // Throws on an empty pile.
        Peg peg = pegs[--size];
        // The freed place is cleared so the array keeps no stale reference.
        pegs[size] = null;
        return peg;
    }

    Peg top()
    {
        return size == 0 ? null : pegs[size - 1];
    }

    /**
     * The held cards all share one origin, so the top one tells where they came from.
     */
    Peg peek()
    {
        return top();
    }

    void remove(Peg peg)
    {
        // By identity; only the first match goes, and a card not found leaves the pile unchanged.
        for (int i = 0; i < size; i++)
        {
            if (pegs[i] == peg)
            {
                // Cards above slide down one, keeping their order.
                System.arraycopy(pegs, i + 1, pegs, i, size - i - 1);
                pegs[--size] = null;
                return;
            }
        }
    }

    /**
     * Puts raised cards (state 2) back to the given state.
     */
    void clear(int state)
    {
        for (int i = 0; i < size; i++)
        {
            if (pegs[i].state == 2) pegs[i].state = state;
        }
    }

    boolean isValid()
    {
        return size > 0;
    }

    boolean isEmpty()
    {
        return size == 0;
    }

    /**
     * Lets go of the held cards at the hand's position (sub-pixels): they leave the hand there and
     * fly to their slots, and this list empties.
     */
    void dropAt(int px, int py)
    {
        for (int i = 0; i < size; i++)
        {
            Peg peg = pegs[i];
            peg.snapped = false;
            // Each card leaves the hand 6 pixels right and 10 down, 12 more per card: the third
            // card starts at py + (34 << 8).
            peg.x = px + (6 << 8);
            peg.y = py + ((10 + 12 * i) << 8);
            pegs[i] = null;
        }
        size = 0;
    }

    /**
     * True when the pile has cards and its top card's face-up state equals face.
     */
    boolean isOpen(boolean face)
    {
        return size > 0 && PickRule.isFaceUp(top()) == face;
    }

    /**
     * True when every card of the pile is face up and each lies on a higher rank, so the pile
     * can go to the foundations from the top.
     */
    boolean isLocked()
    {
        for (int i = 0; i < size; i++)
        {
            // Ranks must fall from bottom to top, as King, Queen, Jack. An empty pile counts as
            // locked.
            if (!PickRule.isFaceUp(pegs[i]) || (i > 0 && pegs[i].column >= pegs[i - 1].column)) return false;
        }
        return true;
    }

    /**
     * Sets the number of cards after a section was dealt its cards.
     */
    void count(int n)
    {
        // Only the count is set; the caller has already filled pegs.
        size = n;
    }

    /**
     * Builds the cards of a game, one deck or Spider's two (of 1, 2 or 4 suits), and shuffles
     * them. The rank is the peg's column, the suit its row, the deck number its side.
     */
    void shuffle(int gameType)
    {
        size = 0;
        next = 0;
        int decks = gameType == 8 ? 2 : 1;
        // Spider's option 0, 1, 2 plays with 1, 2 or 4 suits
        int suits = gameType == 8 ? 1 << CardGame.currentScreen.gameOption : 4;
        for (int side = 0; side < decks; side++)
        {
            for (int suit = 0; suit < 4; suit++)
            {
                for (int rank = 0; rank < 13; rank++)
                {
                    push(new Peg(rank, suit % suits, side));
                }
            }
        }
        // Fisher-Yates: each step swaps position i with a random position from 0 to i.
        for (int i = size - 1; i > 0; i--)
        {
            int j = GameUtil.random(0, i);
            Peg peg = pegs[i];
            pegs[i] = pegs[j];
            pegs[j] = peg;
        }
    }

    /**
     * Position in the deck of the first card of that rank and suit, or -1.
     */
    int slotIndex(int rank, int suit)
    {
        return findCard(rank, suit, false);
    }

    /**
     * Position of a card of that rank and suit; with skipLinked, cards already placed by a
     * tutorial are passed over, which tells the two copies of Spider's double deck apart.
     */
    int findCard(int rank, int suit, boolean skipLinked)
    {
        for (int i = 0; i < size; i++)
        {
            Peg peg = pegs[i];
            // dirty marks cards already placed by a tutorial.
            if (peg.column == rank && peg.row == suit && !(skipLinked && peg.dirty)) return i;
        }
        return -1;
    }

    /**
     * Swaps the card at pos into deck position index.
     */
    void swap(int pos, int index)
    {
        Peg peg = pegs[pos];
        pegs[pos] = pegs[index];
        pegs[index] = peg;
    }

    /**
     * Draws this pile's cards of one layer (the pegs' steps value).
     */
    void animate(int layer)
    {
        for (int i = 0; i < size; i++)
        {
            if (pegs[i].steps == layer) pegs[i].draw();
        }
    }

    /**
     * Turns the top n cards face up: Pyramid's stock pile shows its top card, and its cards reach
     * the waste face up.
     */
    void spread(int n)
    {
        // n greater than size turns the whole pile.
        for (int i = size - n < 0 ? 0 : size - n; i < size; i++) pegs[i].state = 1;
    }

    void reserve(int n)
    {
    }
}
