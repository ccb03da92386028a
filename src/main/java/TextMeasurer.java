/**
 * Keyword lookup: the index of a word in one of the keyword tables of the .def and .tutorial
 * files.
 *
 * <pre>
 *   0  section groups, in loadLayout's order (the index is the section's column)
 *   6  ranks, ace to king
 *   7  suits; odd suits are red
 * </pre>
 */
class TextMeasurer
{
    /**
     * Rows 1 to 5 are null: measure takes only table 0, 6 or 7.
     */
    static final String[][] TABLES = {
        { "Foundation", "Waste", "Deck", "Reserve", "Tableau", "Board", "Cells", "Bank" },
        null,
        null,
        null,
        null,
        null,
        { "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K" },
        { "S", "H", "C", "D" },
    };

    /**
     * Returns the index of the word in the table, or -1 when it is not there.
     */
    int measure(SdkString word, int table)
    {
        String[] words = TABLES[table];
        String text = word.toString();
        for (int i = 0; i < words.length; i++)
        {
            // Exact, case-sensitive match; ten is "10" here.
            if (words[i].equals(text)) return i;
        }
        return -1;
    }
}
