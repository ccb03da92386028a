/**
 * The Pyramid and Peaks board (column 5): its piles are the rows of the board.
 */
class Reserve extends Section
{
    boolean active;

    Reserve()
    {
        super(new SdkString("Board"), 5);
    }

    void restart()
    {
        refreshRows();
    }

    void refreshRows()
    {
    }

    void refreshCells()
    {
    }
}
