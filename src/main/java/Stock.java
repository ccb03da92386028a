/**
 * The foundations (column 0).
 */
class Stock extends Section
{
    Stock()
    {
        super(new SdkString("Foundation"), 0);
    }

    /**
     * True when every card of the game lies on the foundations.
     */
    boolean hasMoreCards()
    {
        int cards = 0;
        for (int i = 0; i < slotCount; i++) cards += slots[i].size;
        return cards == board.deck.size;
    }
}
