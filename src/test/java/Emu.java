import javax.microedition.lcdui.Canvas;

/**
 * Test helper: starts the real CMIDlet once per JVM in MicroEmulator's Headless mode
 * (memory RMS, 240 x 320) and presses its keys through the canvas, frame by frame.
 */
class Emu
{
  /**
   * Bit values for the keys the tests press; code() turns each into the key code the canvas
   * receives.
   */
  static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, FIRE = 16, SOFT_LEFT = 32, SOFT_RIGHT = 64,
      HINT = 128, UNDO = 131072;

  /**
   * Runs once per JVM: later calls return at once, and synchronized keeps two callers from
   * starting two emulators.
   */
  static synchronized void start() throws Exception
  {
    if (CMIDlet.instance != null) return;
    final String jad = new java.io.File("src/test/resources/test.jad").getAbsolutePath();
    final String[] args = {"--appclassloader", "system", "--rms", "memory", "--resizableDevice", "240", "320",
        "--propertiesjad", jad, "CMIDlet"};
    // Headless.main does not return while the emulator runs, so it gets its own thread; as a
    // daemon, that thread does not keep the JVM alive after the tests.
    Thread t = new Thread(new Runnable() { public void run() { org.microemu.app.Headless.main(args); } });
    t.setDaemon(true);
    t.start();
    // More than 3 frames drawn means the canvas exists and is painting before any key is sent.
    waitFor("the first frames", new Check() { public boolean ok() { return BaseCanvas.frames > 3; } });
  }

  interface Check { boolean ok(); }

  /** Waits until the check holds between two frames (a frame holds the canvas's lock), so all that frame wrote is there */
  static void waitFor(String what, Check check)
  {
    long end = System.currentTimeMillis() + 15000;
    while (true)
    {
      CMIDlet m = CMIDlet.instance;
      // Until the MIDlet and its canvas exist there is no frame lock to take, so Emu.class stands
      // in.
      synchronized (m != null && m.canvas != null ? m.canvas : (Object)Emu.class)
      {
        if (check.ok()) return;
      }
      // A failed frame stops the wait at once rather than running into the 15-second limit.
      if (BaseCanvas.error != null) throw new AssertionError("frame failed: " + BaseCanvas.error, BaseCanvas.error);
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
      sleep(5);
    }
  }

  static void frames(int n)
  {
    // Counted from the current frame, so frames(0) returns at once.
    final int target = BaseCanvas.frames + n;
    waitFor(n + " frames", new Check() { public boolean ok() { return BaseCanvas.frames >= target; } });
  }

  /** Waits until the state is reached, pressing nothing */
  static void state(final int s)
  {
    waitFor("state " + s, new Check() { public boolean ok() { return CardGame.state == s; } });
  }

  /**
   * Arrow and fire keys go through the canvas's game-action codes; any other bit throws.
   */
  static int code(int bit)
  {
    Canvas c = CMIDlet.instance.canvas;
    switch (bit)
    {
      case UP: return c.getKeyCode(Canvas.UP);
      case DOWN: return c.getKeyCode(Canvas.DOWN);
      case LEFT: return c.getKeyCode(Canvas.LEFT);
      case RIGHT: return c.getKeyCode(Canvas.RIGHT);
      case FIRE: return c.getKeyCode(Canvas.FIRE);
      case SOFT_LEFT: return BaseCanvas.KEY_SOFT_LEFT;
      case SOFT_RIGHT: return BaseCanvas.KEY_SOFT_RIGHT;
      case HINT: return Canvas.KEY_NUM0;
      case UNDO: return Canvas.KEY_STAR;
    }
    throw new IllegalArgumentException("key " + bit);
  }

  /** Presses and releases the key, each for a few frames */
  static void press(int bit)
  {
    hold(bit, 2);
  }

  /**
   * After the release it waits 2 more frames, so the next press is not taken as part of this one.
   */
  static void hold(int bit, int frames)
  {
    int code = code(bit);
    CMIDlet.instance.canvas.keyPressed(code);
    frames(frames);
    CMIDlet.instance.canvas.keyReleased(code);
    frames(2);
  }

  static void press(int bit, int times)
  {
    for (int i = 0; i < times; i++) press(bit);
  }

  static void sleep(long ms)
  {
    // An interrupt is ignored; waitFor's loop keeps going until its check or its time limit.
    try { Thread.sleep(ms); } catch (InterruptedException e) { }
  }
}
