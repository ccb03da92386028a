/**
 * Canfield's reserve (column 3): one pile, its cards 10 pixels apart, only the top one face up.
 *
 * <h3>Format</h3>
 * <pre>
 * GROUP Reserve { HEADER BODY cards [PICKRULE rule] }
 *   cards   the number of cards dealt to the pile
 * </pre>
 */
class ReserveRule extends Section
{
    int rowCount;

    ReserveRule()
    {
        super(new SdkString("Reserve"), 3);
    }

    void parse(ThemeLoader tokenizer)
    {
        tokenizer.expect(new SdkString("{"), true);
        
        parseHeader(tokenizer);
        parseBody(tokenizer);
        
        // rowCount is read after layout and spacing, before the
        // optional PICKRULE block, so the pick rule's tokens never change it.
        rowCount = tokenizer.readInt();

        if (tokenizer.accept(new SdkString("PICKRULE")))
        {
            pickRule = new PickRule();
            pickRule.parse(tokenizer);
        }
        
        tokenizer.expect(new SdkString("}"), true);

        // This section always owns exactly one slot, so reset and layout can index slots[0]
        // directly.
        slotCount = 1;
        slots = new Slot[slotCount];

        for (int j = 0; j < slotCount; j++)
        {
            slots[j] = new Slot();
        }

        setSize(28, 0);
    }

    void reset()
    {
        // The slot count is set only after the board has dealt rowCount cards onto this section.
        board.place(index, 0, rowCount);

        slots[0].count(rowCount);
        layout();
    }

    void layout()
    {
        // A local copy lets the loop advance top without moving the section's own y.
        int top = this.y;
        Slot slot = slots[0];
        slot.x = x;
        slot.y = top;

        // Stack the slot's cards in one column, 10 pixels apart; only the top card lies face up.
        for (int i = 0; i < slot.size; i++)
        {
            Peg peg = slot.pegs[i];
            if (i < slot.size - 1)
            {
                peg.state = 0;
            }
            else if (peg.state == 0)
            {
                peg.state = 1;
            }
            peg.setDestination(x, top);
            top += 10;
        }
    }

    void update()
    {
        layout();
    }

    void refresh()
    {
        layout();
    }
}
