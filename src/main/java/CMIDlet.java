import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game canvas full screen, creates CardGame and runs the loop.
 */
public class CMIDlet extends MIDlet
{
  static CMIDlet instance;
  GameCanvas canvas;

  protected void startApp()
  {
    // A resume after pauseApp: the canvas and game already exist, so only show the canvas again
    // and redraw.
    if (canvas != null)
    {
      Display.getDisplay(this).setCurrent(canvas);
      CardGame.instance.updateScreen();
      return;
    }
    instance = this;
    // A frame every 40 ms, with at least 5 ms of sleep each.
    canvas = new GameCanvas(5, 40);
    canvas.setFullScreenMode(true);
    GameUtil.canvas = canvas;
    Display.getDisplay(this).setCurrent(canvas);
    // Read after setFullScreenMode and setCurrent, before the game is created.
    CardGame.screenWidth = canvas.getWidth();
    CardGame.screenHeight = canvas.getHeight();
    new CardGame();
    // The loop starts last; until the game exists paint returns early.
    canvas.start();
  }

  protected void pauseApp()
  {
    if (CardGame.instance != null) CardGame.instance.resetAfterInterrupt();
  }

  /**
   * Stops the loop and the sound and saves.
   */
  protected void destroyApp(boolean unconditional)
  {
    if (canvas != null) canvas.stop();
    Sound.stop();
    // Saves the settings and the game in progress.
    if (CardGame.overlay != null) CardGame.overlay.reset();
  }

  /** The end of the program: state 100 (Exit, Yes) after its frame */
  void exit()
  {
    Sound.stop();
    notifyDestroyed();
  }
}
