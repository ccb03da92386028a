/**
 * Groups a byte kind, an enabled flag and an int array of values.
 */
class MenuEntry {
    byte kind;
    boolean enabled;
    int[] values;
}
