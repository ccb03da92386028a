/**
 * A second block of tableau piles (column 7), as in Baker's Dozen: it lies above the tableau
 * (column 4), and its piles squeeze to end above it.
 */
class Bank extends Section
{
    Bank()
    {
        super(new SdkString("Bank"), 7);
    }

    void adjust(int maxY)
    {
        // maxY is ignored: the limit is always 22 px below the tableau's top.
        super.adjust(board.columns[4].y + 22);
    }

    void refreshBank()
    {
        layout();
    }
}
