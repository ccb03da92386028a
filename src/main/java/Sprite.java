/**
 * Base class for animated game objects with sub-pixel positioning.
 *
 * <p>This class provides frame-based animation, position management,
 * and movement capabilities for game objects like pegs (cards).</p>
 *
 * <h3>Sub-Pixel Positioning</h3>
 * <p>Positions are fixed-point values with 8 fraction bits.
 * This enables smooth animation at low resolutions:</p>
 * <pre>
 * Actual screen position = x >> 8 (divide by 256)
 * 3.5 pixels is stored as 3.5 * 256 = 896
 * </pre>
 *
 * <h3>Animation System</h3>
 * <p>Each Sprite has an animation ID, frame index, and frame timer:</p>
 * <ul>
 *   <li>{@link #animId} - Current animation from the AnimSet</li>
 *   <li>{@link #frameIndex} - Current frame within the animation</li>
 *   <li>{@link #frameTicks} - Time accumulated toward next frame</li>
 * </ul>
 *
 * <h3>Movement</h3>
 * <p>Sprites move toward a target at a configurable speed:</p>
 * <pre>
 * setTarget(100, 50);    // Set destination
 * moveTowardTarget(1);   // Update position (called each frame)
 * </pre>
 *
 * <h3>Animation Sets</h3>
 * <p>Each Sprite uses an {@link AnimSet} that contains:</p>
 * <ul>
 *   <li>Texture sheet index</li>
 *   <li>Animation definitions (sequences of frames)</li>
 *   <li>Frame part definitions (draw operations)</li>
 * </ul>
 */
class Sprite {

    // =========================================================================
    // POSITION AND MOVEMENT (FIXED-POINT FORMAT)
    // =========================================================================
    // Positions stored with the lower 8 bits as fraction
    // Actual pixel = x >> 8, e.g., x=256 -> 1px, x=384 -> 1.5px, x=640 -> 2.5px

    /** Current X position in fixed-point format */
    int x;
    /** Current Y position in fixed-point format */
    int y;

    /** Movement speed */
    int speed;

    /** Target X position (sub-pixel format) */
    int targetX;
    /** Target Y position (sub-pixel format) */
    int targetY;

    // =========================================================================
    // ANIMATION STATE
    // =========================================================================
    /** Current animation ID from the AnimSet */
    int animId;
    /** Current frame index within the animation */
    int frameIndex;
    /** Time accumulated for current frame (in ticks) */
    short frameTicks;
    int timer;
    /** Reference to the animation set used by this sprite */
    AnimSet animSet;

    Sprite(int animSetId) {
        animSet = CardGame.animSets[animSetId];
        timer = 0;
        setAnimation(0);
    }

    void setAnimation(int animId) {
        this.animId = animId;
        frameIndex = 0;
        frameTicks = 0;
    }

    boolean advanceFrame(int newAnimId, int ticks) {
        // Initialize with new animation if different
        if (animId != newAnimId) {
            setAnimation(newAnimId);
            // Switching animation only resets to frame 0, and the ticks given in this call are
            // dropped.
            return true;
        }

        // Accumulate time toward next frame
        frameTicks += ticks;

        // Not time to advance yet
        if (frameTicks < 110) {
            return false;
        }

        Animation anim = animSet.animations[animId];

        // Advance to next frame
        frameIndex++;
        frameTicks = 0;

        if (frameIndex < animSet.animations[animId].frameCount) {
            return true;  // Frame advanced, animation continues
        }

        // Reached end of animation
        if (anim.loops) {
            // Loop back to start
            frameIndex = 0;
            return true;  // Animation loops, frame advanced
        } else {
            // Stay at last frame
            frameIndex = animSet.animations[animId].frameCount - 1;
            // Staying at 110 marks the animation as finished for isAtLastFrame, and every later
            // call runs this branch again.
            frameTicks = 110;  // Cap at threshold
            return false;  // Animation finished
        }
    }

    boolean isAtLastFrame() {
        return frameIndex == animSet.animations[animId].frameCount - 1 
               && frameTicks == 110;
    }

    /**
     * Unlike snapTo, this takes values already in sub-pixels.
     */
    void setPosition(int px, int py) {
        x = px;
        targetX = px;
        y = py;
        targetY = py;
    }

    void snapTo(int px, int py) {
        targetX = x = px << 8;
        targetY = y = py << 8;
    }

    void setTarget(int px, int py) {
        targetX = px << 8;
        targetY = py << 8;
    }

    boolean moveTowardTarget(int frameTime) {
        // Calculate delta to target
        int dx = targetX - x;
        int dy = targetY - y;

        // No movement needed
        if (dx == 0 && dy == 0) {
            return false;
        }

        // Normalize so the larger axis becomes 256
        int dxAbs = dx >= 0 ? dx : -dx;
        int dyAbs = dy >= 0 ? dy : -dy;
        int max = dxAbs > dyAbs ? dxAbs : dyAbs;

        // The larger axis scales to 256, for example dx=512, dy=256 gives 256 and 128.
        int normalizedDx = (dx << 8) / max;
        int normalizedDy = (dy << 8) / max;

        // Calculate movement this frame
        int moveSpeed = speed * frameTime;
        // Step per frame in sub-pixels is normalized * speed * frameTime / 64, so speed 18 and
        // frameTime 1 moves 72 sub-pixels on the main axis.
        int moveX = (normalizedDx * moveSpeed) >> 6;
        int moveY = (normalizedDy * moveSpeed) >> 6;

        // Apply movement and clamp to target
        if (x < targetX) {
            x += moveX;
            // Clamping stops an overshoot, so each axis lands exactly on its target.
            if (x > targetX) x = targetX;
        } else if (x > targetX) {
            x += moveX;  // moveX is negative
            if (x < targetX) x = targetX;
        }

        if (y < targetY) {
            y += moveY;
            if (y > targetY) y = targetY;
        } else if (y > targetY) {
            y += moveY;  // moveY is negative
            if (y < targetY) y = targetY;
        }

        return true;
    }

    void placeAndDraw(int px, int py, boolean mirrored) {
        x = px << 8;
        y = py << 8;
        drawFrame(mirrored);
    }

    void draw() {
        drawFrame(false);
    }

    /**
     * Draws the first frame of an animation at a pixel position.
     */
    void drawFrame(int anim, int px, int py) {
        setAnimation(anim);
        placeAndDraw(px, py, false);
    }

    void drawFrame(boolean mirrored) {
        // Skip invalid animation
        if (animId == -1) {
            return;
        }

        // Convert sub-pixel positions to screen pixels
        int px = x >> 8;
        int py = y >> 8;

        // Get current frame data
        int frameData = animSet.animations[animId].frames[frameIndex];
        // Frame word: the top byte picks the part set, and the low two bytes are signed x and y
        // offsets.
        int partSetIdx = (frameData >> 24) & 0xFF;  // Which set of parts to use
        int centerX = px + (byte) (frameData >> 8);  // Center X offset from position
        int centerY = py + (byte) frameData;         // Center Y offset from position

        // Get the array of draw operations for this frame
        int[] partSet = animSet.parts[partSetIdx];
        short[] parts = animSet.rects;

        // Draw parts in reverse order
        for (int i = partSet.length - 1; i >= 0; i--) {
            int partData = partSet[i];

            // Extract part properties
            int rectIdx = (partData >> 24) & 0xFF;  // Source rectangle index
            int flags = (partData >> 16) & 0xFF;   // Draw flags
            int drawX = centerX + (byte) (partData >> 8);  // X offset
            int drawY = centerY + (byte) partData;         // Y offset
            int rectOffset = rectIdx << 2;  // Multiply by 4 for array index

            // Horizontal flip if requested
            if (mirrored) {
                // Mirrors the x offset around the center and toggles the mirror transform (2).
                drawX = centerX - (byte) (partData >> 8);
                flags ^= 2;  // Toggle horizontal flip
            }

            // Get source rectangle and draw
            CardGame.spriteSheets[animSet.sheet].drawRegion(
                parts[rectOffset],      // X
                parts[rectOffset + 1],  // Y
                parts[rectOffset + 2],  // Width
                parts[rectOffset + 3],  // Height
                drawX, drawY, flags);
        }
    }

    void drawRange(int startPart, int endPart, boolean mirrored) {
        // Skip invalid animation
        if (animId == -1) {
            return;
        }

        // Convert sub-pixel positions to screen pixels
        int px = x >> 8;
        int py = y >> 8;

        // Get current frame data
        int frameData = animSet.animations[animId].frames[frameIndex];
        int partSetIdx = (frameData >> 24) & 0xFF;
        int centerX = px + (byte) (frameData >> 8);
        int centerY = py + (byte) frameData;

        // Get the array of draw operations
        int[] partSet = animSet.parts[partSetIdx];
        short[] parts = animSet.rects;

        // Clamp to valid range
        if (startPart >= partSet.length) {
            // Only the top end is clamped; a negative start is not.
            startPart = partSet.length - 1;
        }
        if (endPart >= partSet.length) {
            endPart = partSet.length - 1;
        }

        // Draw parts in REVERSE order within range
        for (int i = endPart; i >= startPart; i--) {
            int partData = partSet[i];

            // Extract part properties
            int rectIdx = (partData >> 24) & 0xFF;
            int flags = (partData >> 16) & 0xFF;
            int drawX = centerX + (byte) (partData >> 8);
            int drawY = centerY + (byte) partData;
            int rectOffset = rectIdx << 2;

            // Horizontal flip if requested
            if (mirrored) {
                drawX = centerX - (byte) (partData >> 8);
                flags ^= 2;
            }

            // Get source rectangle and draw
            CardGame.spriteSheets[animSet.sheet].drawRegion(
                parts[rectOffset],
                parts[rectOffset + 1],
                parts[rectOffset + 2],
                parts[rectOffset + 3],
                drawX, drawY, flags);
        }
    }
}
