/**
 * A request passed to Section.tryPlace; mode 4 asks a section to refill an emptied slot.
 */
class Query
{
    /**
     * The base Section.tryPlace ignores the query and always answers false.
     */
    int mode;
}
