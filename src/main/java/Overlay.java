import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * What is kept in RMS across starts: the settings and the statistics (record 1 of the store
 * "sol_data") and the game in progress (record 2).
 *
 * <h3>Record 1</h3>
 * <pre>
 *   byte soundMode, byte themeIndex, byte defaultGameType, byte savedStockMode,
 *   byte savedStockMode2, byte savedGameOption, then for each of the 12 game types:
 *   boolean introShown, int bestTimes, int bestScores
 * </pre>
 *
 * <h3>Record 2</h3>
 * Empty when no game is to be taken up again (none started, won, lost, or a tutorial). Else:
 * <pre>
 *   byte gameType, byte stockMode, byte stockMode2, byte gameOption, int elapsedTime,
 *   byte cursorCol, byte cursorRow, byte cursorIndex,
 *   then for each section of columns, in column order (those the .def builds):
 *     [byte dealt, for the stock pile (Deck) only,]
 *     [byte the rank an empty pile takes, for the foundations (column 0) with a place rule,]
 *     for each of its slots: byte size, then each card bottom to top:
 *       byte rank, byte suit, byte side (Spider's deck 0 or 1), boolean faceUp
 * </pre>
 * It is written only while CardGame.currentScreen is set, so a game saved at an earlier start
 * stays until another game is opened.
 */
class Overlay
{
  static final String STORE = "sol_data";

  /**
   * Loads the saved settings and statistics over the defaults; nothing saved keeps them.
   */
  void init()
  {
    // Only the game type, the first byte of record 2, is used now; restoreGame reads the rest.
    byte[] game = read(2);
    if (game != null && game.length > 0) CardGame.pendingScreenId = game[0];
    byte[] data = read(1);
    // No store or record keeps the defaults; a short record keeps the fields read before the
    // failure.
    if (data == null) return;
    try
    {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      CardGame.soundMode = in.readByte();
      CardGame.themeIndex = in.readByte();
      CardGame.defaultGameType = in.readByte();
      CardGame.savedStockMode = in.readByte();
      CardGame.savedStockMode2 = in.readByte();
      CardGame.savedGameOption = in.readByte();
      // 12 game types; the count must match save(), or every later field shifts.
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
   * Puts the saved game back into CardGame.currentScreen, new and not yet dealt.
   */
  void restoreGame()
  {
    restore(CardGame.currentScreen, read(2));
  }

  /** Record 2 for the game */
  static byte[] save(SolitaireGame game) throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // A finished game or a tutorial writes an empty record 2, so nothing is taken up again.
    if (game.completed || game.hasMessages()) return bytes.toByteArray();
    // Pyramid's deal takes the stock's card into the hand, off every pile, until it lands on the
    // waste; a save in between writes it on top of the pile it came from.
    Peg held = game.heldCards.top();
    Slot from = held == null ? null : game.columns[held.fromCol].slots[held.fromRow];
    boolean off = from != null;
    // The card is added only when it is no longer in its pile, so it is never written twice.
    for (int i = 0; off && i < from.size; i++) off = from.pegs[i] != held;
    if (off) from.push(held);
    out.writeByte(game.gameType);
    out.writeByte(game.stockMode);
    out.writeByte(game.stockMode2);
    out.writeByte(game.gameOption);
    out.writeInt(game.elapsedTime);
    out.writeByte(game.cursorCol);
    out.writeByte(game.cursorRow);
    out.writeByte(game.cursorIndex);
    // Columns in index order, skipping null ones; restore reads in the same order, so both must
    // meet the same sections.
    for (int c = 0; c < game.columns.length; c++)
    {
      Section section = game.columns[c];
      if (section == null) continue;
      // The dealt byte comes before the foundation byte, as restore reads them.
      if (section instanceof Deck) out.writeByte(((Deck)section).dealt);
      if (c == 0 && section.placeRule != null) out.writeByte(section.placeRule.empty);
      for (int r = 0; r < section.slotCount; r++)
      {
        Slot slot = section.slots[r];
        out.writeByte(slot.size);
        for (int i = 0; i < slot.size; i++)
        {
          Peg peg = slot.pegs[i];
          // column is the rank and row the suit, as in the record 2 format.
          out.writeByte(peg.column);
          out.writeByte(peg.row);
          out.writeByte(peg.side);
          // Only face up or down is kept; restore gives state 1 or 0.
          out.writeBoolean(PickRule.isFaceUp(peg));
        }
      }
    }
    // Takes the card back off, so the game's piles are as before the save.
    if (off) from.pop();
    return bytes.toByteArray();
  }

  /**
   * Deals the cards of record 2 into the game's piles, as they lay.
   */
  static void restore(SolitaireGame game, byte[] data)
  {
    // A missing or short record stops the restore where it fails; sections read so far keep their
    // cards.
    try
    {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      // The game type, already used by init to choose the game.
      in.readByte();
      game.stockMode = in.readByte();
      game.stockMode2 = in.readByte();
      game.gameOption = in.readByte();
      game.elapsedTime = in.readInt();
      game.cursorCol = in.readByte();
      game.cursorRow = in.readByte();
      game.cursorIndex = in.readByte();
      for (int c = 0; c < game.columns.length; c++)
      {
        Section section = game.columns[c];
        if (section == null) continue;
        if (section instanceof Deck) ((Deck)section).dealt = in.readByte();
        if (c == 0 && section.placeRule != null) section.placeRule.empty = in.readByte();
        for (int r = 0; r < section.slotCount; r++)
        {
          // Pile sizes are kept in one signed byte, so 0 to 127 cards.
          for (int n = in.readByte(); n > 0; n--)
          {
            // Read in the order written: rank, suit, side.
            Peg peg = new Peg(in.readByte(), in.readByte(), in.readByte());
            peg.state = in.readBoolean() ? 1 : 0;
            // The card's home pile is the one it lies in now.
            peg.fromCol = c;
            peg.fromRow = r;
            section.slots[r].push(peg);
            game.deck.push(peg);
          }
        }
        // Laid out once all of the section's cards are in.
        section.layout();
      }
    }
    catch (Exception e)
    {
    }
    // Runs after a failed read too; next then equals the number of cards placed so far.
    game.deck.next = game.deck.size;
  }

  void save()
  {
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeByte(CardGame.soundMode);
      out.writeByte(CardGame.themeIndex);
      out.writeByte(CardGame.defaultGameType);
      out.writeByte(CardGame.savedStockMode);
      out.writeByte(CardGame.savedStockMode2);
      out.writeByte(CardGame.savedGameOption);
      for (int i = 0; i < 12; i++)
      {
        out.writeBoolean(CardGame.introShown[i]);
        out.writeInt(CardGame.bestTimes[i]);
        out.writeInt(CardGame.bestScores[i]);
      }
      write(1, bytes.toByteArray());
      if (CardGame.currentScreen != null) write(2, save(CardGame.currentScreen));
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
      // false: a missing store throws and gives null rather than being created.
      RecordStore store = RecordStore.openRecordStore(STORE, false);
      try
      {
        // Under MIDP a record with no data comes back as null; init checks for both null and
        // empty.
        return store.getRecord(id);
      }
      finally
      {
        // Closed in finally: the store stays open until every open has its close.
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
