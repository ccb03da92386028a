/**
 * The main tableau (column 4).
 */
class Waste extends Section
{
    Waste()
    {
        // Column 4 is the index of "Tableau" in the section-group keyword table.
        super(new SdkString("Tableau"), 4);
    }
}
