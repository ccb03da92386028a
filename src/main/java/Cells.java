/**
 * Represents the cells section for FreeCell-style games.
 *
 * <p>The cells section provides four storage positions laid out in a
 * horizontal row.</p>
 *
 * <h3>Parsing</h3>
 * <p>{@link #parse} reads the Cells section format:</p>
 * <pre>
 * { HEADER BODY [PICKRULE ...] [PLACERULE ...] }
 * </pre>
 */
class Cells extends Section {

    // =========================================================================
    // CONSTRUCTOR
    // =========================================================================

    Cells() {
        super(new SdkString("Cells"), 6);
        // Cells are marked revealed from the start.
        revealed = true;
    }

    void parse(ThemeLoader parser) {
        parser.expect(new SdkString("{"), true);
        parseHeader(parser);
        parseBody(parser);
        if (parser.accept(new SdkString("PICKRULE"))) {
            pickRule = new PickRule();
            pickRule.parse(parser);
        }
        if (parser.accept(new SdkString("PLACERULE"))) {
            placeRule = new PickRule();
            placeRule.parse(parser);
        }

        parser.expect(new SdkString("}"), true);
        slotCount = 4;
        slots = new Slot[slotCount];
        for (int index = 0; index < slotCount; index++) {
            slots[index] = new Slot();
        }
        int width = 0;
        for (int index = 0; index < slotCount; index++) {
            // Each of the 4 cells takes 28 + cardWidth pixels, the same step that layout and draw
            // use.
            width += 28 + CardGame.cardWidth;
        }
        setSize(width, 43);
    }

    /**
     * Draws a slot frame for each cell.
     */
    void draw() {
        int x = this.x;
        for (int i = 0; i < slotCount; i++) {
            CardGame.drawEmptySlot(x, y);
            x += 28 + CardGame.cardWidth;
        }
    }

    // =========================================================================
    // PICK RULES
    // =========================================================================

    /**
     * Chooses the occupied cell nearest to the given index.
     *
     * <p>Keeps the given index when no cell is occupied.</p>
     *
     * @param n Cell index to start from, or -1
     * @return the chosen cell, or -1 for -1
     */
    int findTarget(int n) {
        // chosen keeps n when no cell is occupied, and -1 returns at once.
        this.chosen = n;
        if (n == -1) {
            return chosen;
        }
        // Searches outward from n, checking left before right at each distance, so on a tie the
        // lower index wins.
        for (int i = 0; i < slotCount; i++) {
            int left = n - i;
            if (left >= 0 && !slots[left].isEmpty()) {
                this.chosen = left;
                break;
            }
            int right = n + i;
            if (right < slotCount && !slots[right].isEmpty()) {
                this.chosen = right;
                break;
            }
        }
        return chosen;
    }

    // =========================================================================
    // CELL-SPECIFIC LAYOUT
    // =========================================================================

    /**
     * Layout the cells in a horizontal row.
     *
     * <p>Cells are positioned with spacing between them. Each slot positions
     * its cards at the cell location.</p>
     */
    void layout() {
        int x = this.x;
        for (int i = 0; i < slotCount; i++) {
            Slot slot = slots[i];
            slot.x = x;
            slot.y = this.y;
            for (int j = 0; j < slot.size; j++) {
                slot.pegs[j].setDestination(x, this.y);
            }
            x += 28 + CardGame.cardWidth;
        }
    }

    /**
     * Runs each tick during gameplay; deselects any selected card.
     */
    void tick() {
        // No selection is kept in the cells from one tick to the next.
        deselect();
    }
}
