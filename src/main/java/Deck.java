/**
 * Represents a deck section where cards are dealt from.
 *
 * <h3>Pile Modes</h3>
 * <p>{@link #pileMode} selects how {@link #deal} deals: mode 1 refills the deck
 * when it is empty, mode 4 flips cards, and the other modes move cards
 * to another section.</p>
 *
 * <h3>Deal Limits</h3>
 * <p>The {@link #limit} field controls how often the deck can be refilled:</p>
 * <ul>
 *   <li>0: no further deals</li>
 *   <li>-1: no limit</li>
 *   <li>other values: number of refills allowed</li>
 * </ul>
 *
 * <h3>Visual Display</h3>
 * <p>While deals remain, the deck draws an empty slot. Once the limit is
 * reached it draws a slot frame and a card frame.</p>
 *
 * <h3>Parsing</h3>
 * <p>{@link #parse} reads the Deck section format:</p>
 * <pre>
 * { HEADER BODY CARDS MAXMOVE MODE LIMIT [PICKRULE ...] }
 * </pre>
 */
class Deck extends Section {

    /** Number of cards dealt to the stock pile at the start; scales the stack display */
    int cardCount;
    /** Pile behavior mode */
    int pileMode;
    /**
     * Deal limit (-1=unlimited, 0=no deals)
     */
    int limit;
    /** Number of times dealing has already occurred */
    int dealt;

    // =========================================================================
    // CONSTRUCTOR
    // =========================================================================
    Deck() {
        // Type index 2 is passed on to Section; its meaning is set there.
        super(new SdkString("Deck"), 2);
    }
    
    void parse(ThemeLoader parser) {
        parser.expect(new SdkString("{"), true);
        parseHeader(parser);
        parseBody(parser);
        
        cardCount = parser.readInt();
        // Sets cardsPerRound on the whole board, not just the deck, and deal later caps each deal
        // size with it.
        board.cardsPerRound = parser.readInt();
        pileMode = CardGame.measureText(parser.readText(), 0);
        limit = parser.readInt();
        
        if (parser.accept(new SdkString("PICKRULE"))) {
            pickRule = new PickRule();
            pickRule.parse(parser);
        }

        parser.expect(new SdkString("}"), true);
        // The deck always has exactly one slot, so slots[0] is always present.
        slotCount = 1;
        slots = new Slot[slotCount];
        for (int i = 0; i < slotCount; i++) {
            slots[i] = new Slot();
        }
        setSize(28, 43);
    }

    /**
     * Resets the deck to its initial state.
     *
     * <p>Places the deck through the board layout and resets the deal counter.</p>
     */
    void reset() {
        board.place(index, 0, cardCount);
        layout();
        dealt = 0;
        if (board.gameType == 1) {
            slots[0].spread(cardCount);
        }
    }

    /**
     * Layout all cards in the deck slot.
     */
    void layout() {
        int x = this.x;
        int y = this.y;
        Slot slot = slots[0];
        slot.x = this.x;
        slot.y = this.y;
        for (int i = 0; i < slot.size; i++) {
            Peg peg = slot.pegs[i];
            if (peg.state == 2) {
                 // State 2 pegs are placed 1 px right and 2 px up to sit offset on the pile.
                 peg.setDestination(this.x + 1, this.y - 2);
            } else {
                peg.setDestination(this.x, this.y);
            }
        }
    }

    /**
     * Draws the deck's frame.
     *
     * <p>Nothing is drawn while the top peg rests on the deck. Otherwise:</p>
     * <ul>
     *   <li>Deals remaining: draw empty slot outline</li>
     *   <li>Deal limit reached: draw slot frame and card frame</li>
     * </ul>
     */
    void drawHighlight() {
        // Nothing is drawn while the top peg sits unsnapped at rest on the deck; deck x is in
        // pixels, the peg's in sub-pixels, hence the shift.
        if (slots[0].size != 0) {
            Peg peg = slots[0].top();
            if (!peg.snapped
                && peg.x == x << 8 
                && peg.y == y << 8
                && (peg.state == 1 || peg.state == 0)) {
                return;  // Peg rests on us
            }
        }
        if (limit != -1 && dealt >= limit) {
            if (board.gameType == 1
                && slots[0].size != 0 
                && !slots[0].top().snapped 
                && slots[0].top().x != x << 8
                && slots[0].top().y != y << 8) {
                CardGame.drawEmptySlot(x, y);
            } else {
                CardGame.drawEmptySlot(x, y);
                CardGame.drawSlot(x, y);
            }
        } else {
            CardGame.drawEmptySlot(x, y);
        }
    }

    // =========================================================================
    // DEALING LOGIC
    // =========================================================================

    /**
     * Deals from the deck: the deck's turn, reached by action 2 and by fire on the deck.
     *
     * <p>When empty in mode 1, the deck is refilled and the deal counter
     * advances. Otherwise mode 4 flips cards, game type 1 deals single cards,
     * and other modes move cards to another section.</p>
     */
    void deal() {
        Slot slot = slots[0];
        if (blocked()) {
            return;
        }
        // An empty deck only refills in mode 1, and the deal ends there even when it does not
        // refill.
        if (slot.size == 0) {
            if (pileMode == 1) {
                refill();
                if (limit != -1) {
                    dealt++;
                    if (dealt >= limit) {
                        // Keeps dealt from going past limit, so dealt >= limit stays true once it
                        // is reached.
                        dealt = limit;
                    }
                }
            }
            return;
        }
        // Deals the smaller of cardsPerRound and the cards left, for example 3 from a stack of 2
        // gives 2.
        final int dealSize = board.cardsPerRound < slot.size ? board.cardsPerRound : slot.size;
        if (pileMode == 4) {
            flip(dealSize);
        } else if (board.gameType == 1) {
            dealCards();
        } else {
            moveCards(dealSize, pileMode, 0);
        }
        // Once the deck is empty and cannot deal again, its section is moved on; in mode 1 a
        // successful moveTo(1, 0) skips the other moves.
        if (slot.size == 0 && !canDeal()) {
            if (pileMode == 1) {
                if (moveTo(1, 0)) {
                    return;
                }
            }
            if (board.columns[4] != null) {
                moveTo(4, 0);
            }
            if (board.columns[5] != null) {
                moveTo(5, 0);
            }
        }
    }

    /**
     * Fire on the deck deals.
     */
    void selectCard() {
        deal();
    }

    /**
     * In Pyramid, fire on the deck with a card held deals too, so dealCards pairs the dealt card
     * with the held one; an empty deck, and the deck of any other game, refuse a held card.
     */
    boolean tryMove(boolean undoing, boolean forced) {
        if (board.gameType != 1 || slots[0].size == 0) {
            return super.tryMove(undoing, forced);
        }
        deal();
        return true;
    }

    /**
     * Checks if more cards can be dealt from this deck.
     *
     * @return true if dealing is possible
     */
    boolean canDeal() {
        // A limit of 0 is checked first, so it blocks dealing even in mode 1.
        if (limit == 0) {
            return false;
        }
        if (pileMode == 1) {
            // In mode 1 the refill source is section 1, so dealing needs that section to have
            // cards.
            if (board.columns[1].slots[0].size == 0) {
                return false;
            }
        }
        if (limit == -1) {
            return true;
        }
        return dealt < limit;
    }

    /**
     * Spider deals only while every pile of the tableau holds a card.
     */
    boolean blocked() {
        if (board.gameType != 8) {
            return false;
        }
        Section tableau = board.columns[4];
        for (int i = 0; i < tableau.slotCount; i++) {
            if (tableau.slots[i].size == 0) {
                return true;
            }
        }
        return false;
    }

    void dealCards() {
        // The top peg is popped before any checks; a peg that is not removed is carried to the
        // waste in the hand.
        Peg peg = slots[0].size != 0 ? slots[0].pop() : null;
        boolean moved = false;
        if (peg != null) {
            if (peg.column == 12) {
                board.dropCards(true);
                moved = true;
            }
            if (moved || board.heldCards.size != 0) {
                moved = tryPlace(peg);
            }
        }
        // release is called again even if column 12 already released it.
        board.dropCards(true);
        if (!moved) {
            board.pickUp(peg);
            board.queueAction(7, 18);
            board.queueTempAction(0, 1, 0);
            board.queueTempAction(5, 0, 1);
            if (slots[0].size > 1 || canDeal()) {
                board.queueTempAction(0, 2, 0);
            }
            board.queueAction(7, 64);
        }
    }

    /**
     * Handles drawing for deck interactions.
     *
     * <p>For type 0: in game type 1 the slot handles it; otherwise the stack
     * level is drawn and, when the deck has no deals, the card count.</p>
     *
     * @param animType Animation type (0 = stack / count display)
     */
    void animate(int animType) {
        Slot slot = slots[0];
        if (animType == 0) {
            if (board.gameType == 1) {
                slot.animate(animType);
                return;
            }
            int count = slot.size;
            if (count == 0) {
                return;
            }
            int level = 2;
            // The stack picture has three levels by thirds of cardCount: with cardCount 30, counts
            // below 10 give level 0, below 20 level 1, and the rest level 2.
            if (count < cardCount / 3) {
                level = 0;
            } else if (count < 2 * cardCount / 3) {
                level = 1;
            }
            CardGame.drawStackSlot(level, x, y);
            // The count is shown only when the deck has no deals and the board is not busy.
            if (limit == 0 && !board.hasMessages()) {
                SdkString str = new SdkString(Integer.toString(count));
                if (style == 32) {
                    CardGame.drawText(str, x - 5, y + 13, 32);
                } else {
                    CardGame.drawText(str, x + 6, y + 1, 256);
                }
            }
            return;
        }
        super.animate(animType);
    }
}
