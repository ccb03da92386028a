/**
 * The waste (column 1): the cards dealt from the stock pile. With three cards a deal, the top
 * three are fanned to the right.
 */
class Tableau extends Section
{
    Tableau()
    {
        super(new SdkString("Waste"), 1);
    }

    void refreshSlots()
    {
        layout();
    }

    void layout()
    {
        super.layout();
        Slot slot = slots[0];
        // Draw 1 or 2 shows one card; from 3 up, the top three fan out 10 pixels apart.
        int fanned = board.cardsPerRound < 3 ? 1 : 3;
        // With fewer cards than the fan, all of them fan from index 0. Size 5, fan 3: cards 2, 3,
        // 4 at x + 0, + 10, + 20.
        int first = slot.size - fanned < 0 ? 0 : slot.size - fanned;
        for (int j = first; j < slot.size; j++) slot.pegs[j].setDestination(slot.x + (j - first) * 10, slot.y);
    }

    /**
     * The hand points at the top card, at the end of the fan.
     */
    void moveTo(int row, int index, int curX, int curY)
    {
        // Index -1 always means the top card, whatever index was asked for.
        super.moveTo(row, -1, curX, curY);
    }
}
