/**
 * Texture sheet storing pixel data in memory.
 *
 * <p>PixelSheet reads the pixel data during load and stores it in a short
 * array, converting it to 32-bit ARGB when drawing.</p>
 *
 * <h3>File Format</h3>
 * <pre>
 *   short  Width
 *   short  Height
 *   byte   Unused
 *   byte   Unused
 *   byte   Unused
 *   short  Unused
 *   short  Pixel data, width * height entries
 * </pre>
 *
 * <h3>Pixel Format</h3>
 * <p>Pixels are stored as 16-bit RGBA4444:</p>
 * <ul>
 *   <li>Bits 15-12: Red (4 bits)</li>
 *   <li>Bits 11-8: Green (4 bits)</li>
 *   <li>Bits 7-4: Blue (4 bits)</li>
 *   <li>Bits 3-0: Alpha (4 bits)</li>
 * </ul>
 */
class PixelSheet extends SpriteSheet {

    // =========================================================================
    // PIXEL DATA
    // =========================================================================
    /**
     * Pixel data in RGBA4444 format.
     * <p>Stored as a single array; pixel (x, y) is at index: y * width + x</p>
     */
    short[] pixels;

    // =========================================================================
    // METHODS
    // =========================================================================

    /**
     * Loads pixel data from the DataStream.
     *
     * <p>Reads the file header and all pixels into memory.
     * The header bytes after width and height are read but not used.</p>
     *
     * @param name Resource name of the texture file
     */
    void load(String name) {
        this.name = name;
        DataStream.open(name.toString());
        width = DataStream.readShort();
        height = DataStream.readShort();
        // These header fields are read only so that the stream moves past them.
        boolean flippedV = DataStream.readByte() == 1;   // Read but unused
        boolean flippedH = DataStream.readByte() == 1;  // Read but unused
        DataStream.readByte();                          // Read but unused
        DataStream.readShort(); // Read but unused
        int pixelCount = width * height;
        pixels = new short[pixelCount];
        for (int i = 0; i < pixelCount; i++) {
            pixels[i] = DataStream.readShort();
        }
        DataStream.close();
    }

    /**
     * Draws a block of pixels to the graphics context.
     *
     * <p>This is a software rendering method - it converts pixel data
     * to 32-bit ARGB and draws it via Graphics.drawRGB. The block is read
     * contiguously from the start of row srcY.</p>
     *
     * @param srcX Source X position (not used)
     * @param srcY Source Y position in the texture sheet
     * @param w    Width of the region to draw
     * @param h    Height of the region to draw
     * @param dstX Destination X position on screen
     * @param dstY Destination Y position on screen
     * @param f    Draw flags (not used)
     */
    void drawRegion(int srcX, int srcY, int w, int h, int dstX, int dstY, int f) {
        int pixelCount = w * h;
        int[] argbPixels = new int[pixelCount];

        // Calculate starting offset in source array (row-major order)
        int rowStart = srcY * width;

        // Convert each pixel from RGBA4444 to ARGB8888
        for (int i = 0; i < pixelCount; i++) {
            short pixel = pixels[rowStart + i];

            // Extract and expand 4-bit color components to 8-bit
            int r = (pixel >> 12 & 0xF) * 255 / 15;  // R: 4 bits -> 8 bits
            int g = (pixel >> 8 & 0xF) * 255 / 15;   // G: 4 bits -> 8 bits
            int b = (pixel >> 4 & 0xF) * 255 / 15;   // B: 4 bits -> 8 bits
            int a = (pixel & 0xF) * 255 / 15;       // A: 4 bits -> 8 bits

            // Pack into 32-bit ARGB format: AARRGGBB
            argbPixels[i] = a << 24 | r << 16 | g << 8 | b;
        }

        // The host's drawRGB does not clip (it throws), so only the part on the screen is drawn,
        // with transparency enabled
        int left = dstX < 0 ? -dstX : 0;
        int top = dstY < 0 ? -dstY : 0;
        int right = Math.min(w, CardGame.screenWidth - dstX);
        int bottom = Math.min(h, CardGame.screenHeight - dstY);
        if (right <= left || bottom <= top) return;
        CardGame.graphics.drawRGB(argbPixels, top * w + left, w, dstX + left, dstY + top, right - left, bottom - top, true);
    }
}
