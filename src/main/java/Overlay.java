import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * What is kept in RMS across starts: the settings and the statistics (record 1 of the store
 * "sol_data").
 *
 * <h3>Record 1</h3>
 * <pre>
 *   byte gameMode, byte themeIndex, byte savedOffsetX, byte savedOffsetY, byte savedOffsetZ,
 *   byte savedFlag, then for each of the 12 game types:
 *   boolean introShown, int bestTimes, int bestScores
 * </pre>
 */
class Overlay
{
  static final String STORE = "sol_data";

  /**
   * Loads the saved settings and statistics over the defaults; nothing saved keeps them.
   */
  void init()
  {
    byte[] data = read(1);
    if (data == null) return;
    try
    {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      CardGame.gameMode = in.readByte();
      CardGame.themeIndex = in.readByte();
      CardGame.savedOffsetX = in.readByte();
      CardGame.savedOffsetY = in.readByte();
      CardGame.savedOffsetZ = in.readByte();
      CardGame.savedFlag = in.readByte();
      for (int i = 0; i < 12; i++)
      {
        CardGame.introShown[i] = in.readBoolean();
        CardGame.bestTimes[i] = in.readInt();
        CardGame.bestScores[i] = in.readInt();
      }
    }
    catch (Exception e)
    {
    }
  }

  /** Saves; called on a win or loss, on exit and on an interrupt. */
  void reset()
  {
    save();
  }

  /** Saves; called on leaving the options and on going to the main menu from a game. */
  void close()
  {
    save();
  }

  /** Saves; called after the sound prompt. */
  void dismiss()
  {
    save();
  }

  /**
   * Puts the saved game back into CardGame.currentScreen. No game is saved yet, so the new game
   * stays as it is.
   */
  void clear()
  {
  }

  void save()
  {
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeByte(CardGame.gameMode);
      out.writeByte(CardGame.themeIndex);
      out.writeByte(CardGame.savedOffsetX);
      out.writeByte(CardGame.savedOffsetY);
      out.writeByte(CardGame.savedOffsetZ);
      out.writeByte(CardGame.savedFlag);
      for (int i = 0; i < 12; i++)
      {
        out.writeBoolean(CardGame.introShown[i]);
        out.writeInt(CardGame.bestTimes[i]);
        out.writeInt(CardGame.bestScores[i]);
      }
      write(1, bytes.toByteArray());
    }
    catch (Exception e)
    {
    }
  }

  /** Record id of the store, or null when it is missing */
  static byte[] read(int id)
  {
    try
    {
      RecordStore store = RecordStore.openRecordStore(STORE, false);
      try
      {
        return store.getRecord(id);
      }
      finally
      {
        store.closeRecordStore();
      }
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /** Writes record id, adding empty records before it as needed */
  static void write(int id, byte[] data)
  {
    try
    {
      RecordStore store = RecordStore.openRecordStore(STORE, true);
      try
      {
        while (store.getNextRecordID() <= id) store.addRecord(new byte[0], 0, 0);
        store.setRecord(id, data, 0, data.length);
      }
      finally
      {
        store.closeRecordStore();
      }
    }
    catch (Exception e)
    {
    }
  }
}
