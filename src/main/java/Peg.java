/**
 * Represents an individual card or peg on the board.
 *
 * <p>Extends {@link Sprite} to add solitaire-specific state management,
 * including flip and walk animations and frozen drawing.</p>
 *
 * <h3>Peg States</h3>
 * <pre>
 *   0 - face down, drawn as a card back
 *   1 - drawn with its face, or its back when flipped is set
 *   2 - raised (selected), drawn highlighted
 *   3 - plays the current animation, then goes to state 1
 *   4 - plays the current animation, then goes to state 0
 *   5 - walks to its target, frame follows progress, then state 1
 *   6 - walks to its target, frame follows progress in reverse, then state 0
 *   7 - frozen (not updated)
 * </pre>
 *
 * <h3>Movement and Animation</h3>
 * <p>Pegs handle their own movement animations. The {@link #speed2}
 * and {@link #boosted} fields control movement velocity.</p>
 */
class Peg extends Sprite {

    // =========================================================================
    // CARD IDENTITY
    // =========================================================================
    /** Rank, 0 the ace to 12 the King (the row of its face in the card sheet) */
    int column;
    /** Suit 0 to 3 (the column of its face in the card sheet) */
    int row;
    /** Which deck the card comes from (0, or 1 for Spider's second deck) */
    int side;

    // =========================================================================
    // CURRENT STATE
    // =========================================================================
    /** Current peg state (see the state list above) */
    int state;

    // =========================================================================
    // ORIGINAL POSITION
    // =========================================================================
    int fromCol;
    int fromRow;
    int fromSide;
    /** If true, the target is not taken from the destination on update */
    boolean snapped;

    // =========================================================================
    // MOVEMENT TARGET
    // =========================================================================
    /** Destination x in pixels */
    int destX;
    /** Destination y in pixels */
    int destY;
    int steps;
    /** Starting X position for walk animations */
    int startX;
    /** Starting Y position for walk animations */
    int startY;

    // =========================================================================
    // VISUAL FLAGS
    // =========================================================================
    /** If true, state 1 draws the card back */
    boolean flipped;
    boolean dirty;
    /** If true, peg has speed boost applied for current move */
    boolean boosted;

    // =========================================================================
    // MOVEMENT SPEED
    // =========================================================================
    /** Base movement speed for this peg */
    int speed2;

    // =========================================================================
    // CONSTRUCTOR
    // =========================================================================

    /**
     * Creates a new peg.
     *
     * @param col Column of the peg's image
     * @param r   Row of the peg's image
     * @param s   Value stored in side
     */
    Peg(int col, int r, int s) {
        super(0);  // Uses animation set 0
        column = col;
        row = r;
        side = s;
        snapped = false;
        fromCol = -1;
        fromRow = -1;
        fromSide = -1;

        // Base speed for animations
        speed2 = 18;

        // Start at screen center
        snapTo(CardGame.screenWidth >> 1, CardGame.screenHeight >> 1);

        boosted = false;
    }

    // =========================================================================
    // STATE QUERIES
    // =========================================================================

    /**
     * Returns true if the peg is currently animating or moving.
     *
     * @return true if peg is in motion or not at its target position
     */
    boolean isAnimating() {
        // Animating while the state is a transition state, or while either axis of the position
        // still differs from the target; a peg in state 7 that was frozen off its target still
        // counts as animating.
        return state == 3
            || state == 4
            || state == 5
            || state == 6
            || x != targetX
            || y != targetY;
    }

    // =========================================================================
    // MOVEMENT
    // =========================================================================

    /**
     * Sets the peg's destination for movement.
     *
     * @param px Target x in pixels (turned into sub-pixels on update)
     * @param py Target y in pixels (turned into sub-pixels on update)
     */
    void setDestination(int px, int py) {
        // Stored in pixels and only turned into a target on the next update, and not at all while
        // snapped is set.
        destX = px;
        destY = py;
    }

    /**
     * Freezes this peg - it will not update or move.
     */
    void freeze() {
        state = 7;
    }

    /**
     * Resumes a frozen peg, placing it at its current destination.
     */
    void resume() {
        // Only a frozen peg is resumed; in any other state this call does nothing.
        if (state != 7) {
            return;
        }
        state = 1;
        // Lands at the destination at once, with no walk, because no target was followed while
        // frozen.
        snapTo(destX, destY);
    }

    /**
     * Updates peg position and animation each frame.
     *
     * <p>In states 5 and 6, when the current game type is 8, 5, 10 or 6,
     * the reduced walking speed is doubled.</p>
     *
     * @param frameTime Time since last frame
     */
    void update(int frameTime) {
        // Skip frozen pegs
        if (state == 7) {
            // Returning before setTarget keeps a frozen peg from picking up new destinations until
            // resume.
            return;
        }

        // Follow the destination if not locked in place
        if (!snapped) {
            setTarget(destX, destY);
        }

        // Speed is reset from speed2 every frame, so the walk reduction and the doubling never
        // pile up across frames.
        speed = speed2;
        boolean hasExtras = false;
        if (CardGame.currentScreen != null) {
            hasExtras = (CardGame.currentScreen.gameType == 8 || CardGame.currentScreen.gameType == 5 
                         || CardGame.currentScreen.gameType == 10 || CardGame.currentScreen.gameType == 6);
        }

        // States 3 to 6 return early, so they never clear boosted; only the default branch does.
        switch (state) {
            case 3:
                // Play the current animation at triple rate, then rest in state 1
                advanceFrame(animId, frameTime * 3);
                // isAtLastFrame needs frameTicks to sit at 110, which advanceFrame sets only for a
                // non-looping animation, so a looping one never leaves this state.
                if (isAtLastFrame()) {
                    state = 1;
                    setAnimation(0);
                }
                return;
            case 4:
                // Play the current animation at triple rate, then rest in state 0
                advanceFrame(animId, frameTime * 3);
                if (isAtLastFrame()) {
                    state = 0;
                    setAnimation(0);
                }
                return;
            case 5:
            case 6:
                // Walking animations
                speed = speed2 * 3 / 4;  // Slightly reduced speed for walking
                if (hasExtras) {
                    speed <<= 1;       // Double speed for certain game modes
                }
                moveTowardTarget(frameTime);
                // Only x is checked, so a walk that differs from its target in y alone finishes on
                // the first frame it runs.
                if (x != targetX) {
                    // Still walking -> update frame based on progress
                    if (state == 5) {
                        // Progress along x scales to a frame: with 4 frames, halfway from startX
                        // gives frame 2. This divides by zero if the target equals startX while x
                        // still differs from it.
                        frameIndex = ((x - startX) * animSet.animations[animId].frameCount) / (targetX - startX);
                    } else {
                        // The same progress mapped backwards, so the last frame shows at the start
                        // and frame 0 at the end.
                        frameIndex = animSet.animations[animId].frameCount - 1 - ((x - startX) * animSet.animations[animId].frameCount) / (targetX - startX);
                    }
                    // Clearing frameTicks keeps timed frame advances from fighting the
                    // progress-driven frame.
                    frameTicks = 0;
                } else {
                    // Reached target
                    if (state == 5) {
                        state = 1;
                        setAnimation(0);
                    } else {
                        setAnimation(0);
                        state = 0;
                    }
                }
                return;
            default:
                if (boosted) {
                    speed <<= 1;
                }
                // boosted is kept only while the peg is still moving, so it applies to one move.
                if (!moveTowardTarget(frameTime)) {
                    boosted = false;
                }
        }
    }

    // =========================================================================
    // ANIMATION TRANSITIONS
    // =========================================================================

    void startReveal() {
        setAnimation(0);
        state = 3;
    }

    void startHide() {
        setAnimation(1);
        state = 4;
    }

    /**
     * startX is recorded so the walk frame can be worked out from the distance covered.
     */
    void startWalkForward() {
        setAnimation(0);
        state = 5;
        startX = x;
        startY = y;
    }

    void startWalkBack() {
        setAnimation(0);
        state = 6;
        startX = x;
        startY = y;
    }

    // =========================================================================
    // RENDERING
    // =========================================================================

    void draw() {
        // x is 8-bit fixed point; 896 >> 8 gives pixel 3.
        int px = x >> 8;  // Convert sub-pixels back to pixels
        int py = y >> 8;
        switch (state) {
            case 0:
                // Face down: draw the card back
                CardGame.drawBlankSlot(px, py);
                break;
            case 1:
                if (!flipped) {
                    // Draw the peg's face
                    CardGame.drawCardFace(column, row, px, py);
                } else {
                    // Draw the card back
                    CardGame.drawCardSlot(px, py);
                }
                break;
            case 2:
                CardGame.drawHighlightedCard(column, row, px, py);
                break;
            case 7:
                // Draw frozen (won't be updated anymore)
                CardGame.drawCardFace(column, row, px, py);
                break;
            default:
                // Transitional states use sprite animation
                super.draw();
                break;
        }
    }

    /**
     * Draws the peg's face at a specific position.
     *
     * @param px X position in sub-pixels
     * @param py Y position in sub-pixels
     */
    void drawAt(int px, int py) {
        // The arguments are in sub-pixels, unlike the pixel values passed to CardGame.drawCardFace.
        CardGame.drawCardFace(column, row, px >> 8, py >> 8);
    }

}
