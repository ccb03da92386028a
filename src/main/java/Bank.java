/**
 * A second block of tableau piles (column 7), as in Baker's Dozen.
 */
class Bank extends Section
{
    Bank()
    {
        super(new SdkString("Bank"), 7);
    }

    void refreshBank()
    {
        layout();
    }
}
