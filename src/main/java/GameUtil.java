import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Resource loading, the pause request and the shared random numbers.
 */
class GameUtil
{
  /** Keys pressed since the last frame (BaseCanvas keeps a quick tap until a frame has seen it) */
  static int pendingKey;
  /** The canvas whose loadImage reads the sheets */
  static BaseCanvas canvas;
  private static boolean pauseRequest;
  private static Random randomizer = new Random();

  /**
   * The whole resource "/" + name, or null when it is missing.
   */
  static byte[] loadBytes(SdkString name)
  {
    try
    {
      // A missing resource leaves in null; the exception that follows makes this return null.
      InputStream in = GameUtil.class.getResourceAsStream("/" + name.toString());
      byte[] buffer = new byte[4096];
      int length = 0;
      int n;
      // Reads into the free tail of the buffer; read gives -1 at the end, which stops the loop.
      while ((n = in.read(buffer, length, buffer.length - length)) > 0)
      {
        length += n;
        // Doubles when full, so the next read always has room; e.g. a 5000-byte file grows 4096 to
        // 8192 and 5000 bytes are copied out.
        if (length == buffer.length)
        {
          byte[] bigger = new byte[length * 2];
          System.arraycopy(buffer, 0, bigger, 0, length);
          buffer = bigger;
        }
      }
      in.close();
      byte[] data = new byte[length];
      System.arraycopy(buffer, 0, data, 0, length);
      return data;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * The sheet "/mgi" + name + ".png" through the canvas, or else the raw PixelSheet file
   * "/mgi" + name + ".pxs". A sheet that is missing both ways has no image and draws nothing.
   */
  static SpriteSheet loadSpriteSheet(String name)
  {
    SpriteSheet sheet = new SpriteSheet();
    Image image = null;
    try
    {
      // Any exception counts as no image, so the .pxs file is tried.
      image = canvas.loadImage(name);
    }
    catch (Exception e)
    {
    }
    if (image == null)
    {
      // Only this name is lower-cased; loadImage gets the name as given.
      String raw = "/mgi" + name.toLowerCase() + ".pxs";
      // Opened only to see whether the file exists; PixelSheet.load reads it itself.
      InputStream probe = GameUtil.class.getResourceAsStream(raw);
      if (probe != null)
      {
        try
        {
          probe.close();
        }
        catch (Exception e)
        {
        }
        PixelSheet pixels = new PixelSheet();
        pixels.load(raw);
        return pixels;
      }
    }
    sheet.name = name;
    sheet.image = image;
    // The size is set only when there is an image.
    if (image != null)
    {
      sheet.width = image.getWidth();
      sheet.height = image.getHeight();
    }
    return sheet;
  }

  /**
   * Reads the animation sets into CardGame.animSets.
   *
   * <h3>Format of anims.bin (big-endian)</h3>
   * <pre>
   *   byte  number of sets
   *   then per set:
   *     byte   set id (its index in CardGame.animSets)
   *     byte   sheet (index in CardGame.spriteSheets)
   *     byte   number of rectangles, then 4 shorts each: x, y, w, h
   *     byte   number of part sets, then per part set:
   *              byte number of parts, then an int each: rect &lt;&lt; 24 | flags &lt;&lt; 16 | dx &lt;&lt; 8 | dy
   *     byte   number of animations, then per animation:
   *              byte frame count, byte 1 if it loops, then an int per frame:
   *              partSet &lt;&lt; 24 | dx &lt;&lt; 8 | dy
   * </pre>
   * dx and dy are signed bytes; a frame lasts 110 ms.
   */
  static void loadAnimations(String file)
  {
    // Room for set ids 0 to 15; the file must use no other id.
    CardGame.animSets = new AnimSet[16];
    DataStream.open(file);
    // Counts are signed bytes, so each must be 0 to 127; a missing file reads 0 sets and leaves
    // all 16 entries null.
    int sets = DataStream.readByte();
    for (int s = 0; s < sets; s++)
    {
      AnimSet set = new AnimSet();
      // Stored by id, not by file order; a repeated id replaces the earlier set.
      CardGame.animSets[DataStream.readByte()] = set;
      set.sheet = DataStream.readByte();
      set.rects = new short[DataStream.readByte() * 4];
      for (int i = 0; i < set.rects.length; i++) set.rects[i] = DataStream.readShort();
      set.parts = new int[DataStream.readByte()][];
      for (int i = 0; i < set.parts.length; i++)
      {
        set.parts[i] = new int[DataStream.readByte()];
        for (int j = 0; j < set.parts[i].length; j++) set.parts[i][j] = DataStream.readInt();
      }
      set.animations = new Animation[DataStream.readByte()];
      for (int i = 0; i < set.animations.length; i++)
      {
        Animation anim = new Animation();
        anim.frameCount = DataStream.readByte();
        // Any byte but 1 means the animation does not loop.
        anim.loops = DataStream.readByte() == 1;
        anim.frames = new int[anim.frameCount];
        for (int j = 0; j < anim.frameCount; j++) anim.frames[j] = DataStream.readInt();
        set.animations[i] = anim;
      }
    }
    DataStream.close();
  }

  static void finishLoading()
  {
    // Closes any stream left open, then asks the VM to collect.
    DataStream.close();
    System.gc();
  }

  /** Asks the game to open its pause menu on its next frame (the canvas was hidden). */
  static void requestPause()
  {
    pauseRequest = true;
  }

  /**
   * True once after requestPause.
   */
  static boolean pauseRequested()
  {
    boolean requested = pauseRequest;
    pauseRequest = false;
    return requested;
  }

  /**
   * A random number from min to max, both included.
   */
  static int random(int min, int max)
  {
    // max must not be below min, or nextInt throws; e.g. random(1, 6) is 1 + nextInt(6), 1 to 6.
    return min + randomizer.nextInt(max - min + 1);
  }
}
