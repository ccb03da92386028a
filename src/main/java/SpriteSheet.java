import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image-backed sheet of sprites, drawn into CardGame.graphics.
 */
class SpriteSheet
{
  String name;
  int width;
  int height;
  Image image;

  /**
   * Draws the region (srcX, srcY, w, h) with its top-left corner at (dstX, dstY). The transform is
   * a MIDP Sprite transform (1 flips vertically, 2 mirrors).
   */
  void drawRegion(int srcX, int srcY, int w, int h, int dstX, int dstY, int transform)
  {
    // Without an image or a graphics context, nothing is drawn.
    if (image == null || CardGame.graphics == null) return;
    CardGame.graphics.drawRegion(image, srcX, srcY, w, h, transform, dstX, dstY, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Draws the whole sheet at (0, 0).
   */
  void draw()
  {
    // width and height must fit the image, or drawRegion throws IllegalArgumentException.
    drawRegion(0, 0, width, height, 0, 0, 0);
  }
}
