import java.io.DataInputStream;

/**
 * The one open big-endian binary resource. A failed read gives 0 and the stream ends at the
 * first failure, like the code's other I/O.
 */
class DataStream
{
  private static DataInputStream in;

  /**
   * Closes any open stream first: only one is open at a time.
   */
  static void open(String name)
  {
    close();
    // A missing resource makes every read return 0.
    try
    {
      in = new DataInputStream(DataStream.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name));
    }
    catch (Exception e)
    {
      in = null;
    }
  }

  static byte readByte()
  {
    try
    {
      // At the end of the data this also returns 0, so a short file reads as zeros.
      return in.readByte();
    }
    catch (Exception e)
    {
      return 0;
    }
  }

  static short readShort()
  {
    try
    {
      return in.readShort();
    }
    catch (Exception e)
    {
      return 0;
    }
  }

  static int readInt()
  {
    try
    {
      return in.readInt();
    }
    catch (Exception e)
    {
      return 0;
    }
  }

  static void close()
  {
    try
    {
      if (in != null) in.close();
    }
    catch (Exception e)
    {
    }
    in = null;
  }
}
