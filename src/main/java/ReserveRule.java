class ReserveRule extends Section
{
    int rowCount;

    ReserveRule()
    {
        super(new SdkString("Reserve"), 3);
    }

    void parse(Tokenizer tokenizer)
    {
        tokenizer.expect(new SdkString("{"), true);
        
        parseLayout(tokenizer);
        parseSpacing(tokenizer);
        
        // rowCount is taken from the tokenizer position after layout and spacing, before the
        // optional PICKRULE block, so the pick rule's tokens never change it.
        rowCount = tokenizer.position();

        if (tokenizer.accept(new SdkString("PICKRULE")))
        {
            pickRule = new PickRule();
            pickRule.parse(tokenizer);
        }
        
        tokenizer.expect(new SdkString("}"), true);

        // This section always owns exactly one slot, so reset and placeRows can index slots[0]
        // directly.
        slotCount = 1;
        slots = new Slot[slotCount];

        for (int j = 0; j < slotCount; j++)
        {
            slots[j] = new Slot();
        }

        setGeometry(28, 0);
    }

    void reset()
    {
        // The slot count is set only after the layer holds rowCount entries from startIndex.
        owner.layer.place(startIndex, 0, rowCount);

        slots[0].count(rowCount);
        placeRows();
    }

    void placeRows()
    {
        // A local copy lets the loop advance top without moving the section's own top.
        int top = this.top;
        Slot slot = slots[0];
        slot.column = column;
        slot.top = top;

        // Stack the slot's sprites in one column, 10 units apart.
        for (int i = 0; i < slot.count; i++)
        {                       
            slot.sprites[i].placeAt(column, top);
            top += 10;
        }
    }

    void update()
    {
        layoutAll();
    }

    void refresh()
    {
        layoutAll();
    }
}
