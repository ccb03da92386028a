import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen canvas with the game loop and the key mapping.
 *
 * <p>Each frame the loop thread asks for a paint; paint draws render(g) and then runs
 * CardGame.instance.updateFrame with the milliseconds since the last frame.</p>
 *
 * <p>Keys set bits of CardGame.pressedKeys while they are held: 1 up, 2 down, 4 left, 8 right,
 * 16 fire, 32 left soft key, 64 right soft key, 128 ('0') play the suggested move, 131072 ('*')
 * undo. A key pressed and released between two frames stays down for one frame.</p>
 */
class BaseCanvas extends Canvas implements Runnable
{
  static final int KEY_SOFT_LEFT = -6;
  static final int KEY_SOFT_RIGHT = -7;

  /** Frames painted since the start; the error that ended the last frame, if any */
  static int frames;
  static Throwable error;

  private final int postTick;
  private final int periodTick;
  private volatile boolean running;
  private long lastFrame;
  private int delta;
  /** Keys released before a frame saw them */
  private int releasedEarly;
  /** Set by the loop: the next paint is a frame (other paints only draw) */
  private volatile boolean frameDue;

  BaseCanvas(int postTick, int periodTick)
  {
    this.postTick = postTick;
    this.periodTick = periodTick;
  }

  /** Overridden by GameCanvas: the sheet image "/mgi" + name + ".png" */
  public Image loadImage(String name)
  {
    return null;
  }

  protected void render(Graphics g)
  {
  }

  void start()
  {
    running = true;
    lastFrame = System.currentTimeMillis();
    new Thread(this).start();
  }

  void stop()
  {
    running = false;
  }

  public void run()
  {
    while (running)
    {
      long begin = System.currentTimeMillis();
      // Clamped to 1..250 ms, so a stall never moves the game more than 250 ms at once; e.g. a 900
      // ms gap gives 250.
      delta = (int)Math.min(Math.max(begin - lastFrame, 1), 250);
      lastFrame = begin;
      frameDue = true;
      repaint();
      // serviceRepaints returns only after paint has run, so the frame is over before the state
      // check and the sleep.
      serviceRepaints();
      // Checked after the frame, so the frame that set state 100 still runs.
      if (CardGame.state == 100)
      {
        running = false;
        CMIDlet.instance.exit();
        return;
      }
      long spent = System.currentTimeMillis() - begin;
      try
      {
        // Keeps the period: with periodTick 40 and 12 ms spent it sleeps 28; never less than
        // postTick, even on a slow frame.
        Thread.sleep(Math.max(postTick, periodTick - spent));
      }
      catch (InterruptedException e)
      {
      }
    }
  }

  /**
   * The first frame (state 0) loads the sheets, so it runs before anything is drawn.
   */
  protected void paint(Graphics g)
  {
    // Key events wait while a frame runs, so the key bits stay fixed for the whole frame.
    synchronized (this)
    {
      if (CardGame.instance == null) return;
      try
      {
        CardGame.graphics = g;
        if (CardGame.spriteSheets[5] != null) render(g);
        // Paints the system asks for only redraw and never advance the game.
        if (!frameDue) return;
        frameDue = false;
        CardGame.instance.updateFrame(delta);
        // The open pause menu uses up a pause request (hideNotify also runs on a resume).
        if (MenuScreen.screenId == 6) GameUtil.pauseRequested();
        frames++;
      }
      catch (Throwable e)
      {
        error = e;
        e.printStackTrace();
      }
      // Keys released early are cleared only after keyState is taken, so a tap is seen by exactly
      // one frame.
      CardGame.keyState = CardGame.pressedKeys;
      CardGame.pressedKeys &= ~releasedEarly;
      releasedEarly = 0;
      // Any press from here on counts as new for the next frame.
      GameUtil.pendingKey = 0;
    }
  }

  /** The bit of CardGame.pressedKeys for a key code, or 0 */
  int keyBit(int keyCode)
  {
    // Raw codes come first, so these keys never reach getGameAction.
    switch (keyCode)
    {
      case KEY_SOFT_LEFT: return 32;
      case KEY_SOFT_RIGHT: return 64;
      case KEY_NUM0: return 128;
      case KEY_STAR: return 131072;
    }
    int action = 0;
    // getGameAction throws for a code that is not a valid key code; such keys give 0.
    try
    {
      action = getGameAction(keyCode);
    }
    catch (IllegalArgumentException e)
    {
    }
    switch (action)
    {
      case UP: return 1;
      case DOWN: return 2;
      case LEFT: return 4;
      case RIGHT: return 8;
      case FIRE: return 16;
    }
    return 0;
  }

  protected void keyPressed(int keyCode)
  {
    synchronized (this)
    {
      int bit = keyBit(keyCode);
      CardGame.pressedKeys |= bit;
      GameUtil.pendingKey |= bit;
      // A new press cancels a pending early release, so the key stays held.
      releasedEarly &= ~bit;
    }
  }

  protected void keyRepeated(int keyCode)
  {
    keyPressed(keyCode);
  }

  protected void keyReleased(int keyCode)
  {
    synchronized (this)
    {
      int bit = keyBit(keyCode);
      // Pressed since the last frame: the release waits for the end of the next frame so the tap
      // is not lost.
      if ((GameUtil.pendingKey & bit) != 0)
      {
        releasedEarly |= bit;
      }
      else
      {
        CardGame.pressedKeys &= ~bit;
      }
    }
  }

  protected void hideNotify()
  {
    // Only state 4 asks for a pause; the menu opens on a later frame.
    if (CardGame.state == 4) GameUtil.requestPause();
  }
}
