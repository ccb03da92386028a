/*
 * Loads PNG images from the class path and draws each frame: the base canvas renders first, then
 * sprite sheet 5 draws through the shared Graphics.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameCanvas extends BaseCanvas  {

  GameCanvas(int postTick, int periodTick){
    super(postTick,periodTick);
  }

  public Image loadImage(String name) {
    InputStream in = null;
    try {
      System.out.println("getImage:"+name);
      in = this.getClass().getResourceAsStream("/mgi" + name.toLowerCase() + ".png");
      return Image.createImage(in);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        in.close();
      } catch (Exception e) {
      }
    }
    return null;
  }  
  
  protected void render(Graphics g)  {
    super.render(g);
    // Set before drawing, because sheets such as PixelSheet draw through CardGame.graphics.
    CardGame.graphics = g;
    CardGame.spriteSheets[5].draw();
  }

}
