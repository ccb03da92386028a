import static org.junit.Assert.*;
import org.junit.Test;

/** The saved game (Overlay record 2) and Continue; the tests share one MIDlet and its memory RMS. */
public class SaveTest
{
  static String cards(SolitaireGame g)
  {
    StringBuffer b = new StringBuffer();
    for (int c = 0; c < g.columns.length; c++)
      for (int r = 0; g.columns[c] != null && r < g.columns[c].slotCount; r++)
      {
        Slot slot = g.columns[c].slots[r];
        b.append('|');
        for (int i = 0; i < slot.size; i++)
          b.append(slot.pegs[i].column).append((PickRule.isFaceUp(slot.pegs[i]) ? "SHCD" : "shcd").charAt(slot.pegs[i].row));
      }
    return b.toString();
  }

  /** Presses the key once the menu on show, if any, stands still */
  static void key(int bit, int times)
  {
    for (int i = 0; i < times; i++) key(bit);
  }

  static void key(int bit)
  {
    Emu.waitFor("the menu to settle", new Emu.Check() { public boolean ok() { return MenuScreen.screenId == -1 || CardGame.cardTable.phase == 0; } });
    Emu.press(bit);
  }

  /** From the main menu: Play > Select game > Klondike, no tutorial, one suggested move played */
  static SolitaireGame playKlondike() throws Exception
  {
    Emu.start();
    if (CardGame.state == 12)
    {
      key(Emu.SOFT_LEFT);
      key(Emu.SOFT_RIGHT);
      key(Emu.FIRE);
    }
    Emu.state(3);
    key(Emu.FIRE);
    key(Emu.DOWN, MenuScreen.screenId == 1 && CardGame.cardTable.items.length == 3 ? 2 : 1);
    key(Emu.FIRE);
    key(Emu.FIRE);
    if (MenuScreen.screenId == 9) key(Emu.FIRE); // Yes, leave the game in progress
    if (!CardGame.introShown[0]) { Emu.state(9); key(Emu.SOFT_RIGHT); }
    Emu.state(4);
    Emu.frames(10);
    key(Emu.HINT);
    Emu.frames(60);
    return CardGame.currentScreen;
  }

  /** Pause menu > Main menu > Yes, then Play > Continue */
  static void mainMenuAndContinue()
  {
    key(Emu.SOFT_RIGHT);
    key(Emu.DOWN, 4);
    key(Emu.FIRE);
    key(Emu.FIRE);
    Emu.state(3);
    key(Emu.FIRE);
    assertEquals(131, CardGame.cardTable.items[0]);
    key(Emu.FIRE);
    Emu.state(4);
    Emu.frames(5);
  }

  /** What a new start of the MIDlet reads: the saved game's type in pendingScreenId, or -1 */
  static int restart()
  {
    CardGame.pendingScreenId = -1;
    new Overlay().init();
    return CardGame.pendingScreenId;
  }

  @Test
  public void continueAfterMainMenuAndAfterRestart() throws Exception
  {
    SolitaireGame g = playKlondike();
    String before = cards(g);
    mainMenuAndContinue();
    assertSame(g, CardGame.currentScreen);
    assertEquals(before, cards(g));
    key(Emu.SOFT_RIGHT);
    key(Emu.DOWN, 4);
    key(Emu.FIRE);
    key(Emu.FIRE);
    Emu.state(3);
    int time = g.score;
    CardGame.currentScreen = null;
    assertEquals(0, restart());
    key(Emu.FIRE);
    assertEquals(131, CardGame.cardTable.items[0]);
    key(Emu.FIRE);
    Emu.state(4);
    assertNotSame(g, CardGame.currentScreen);
    assertEquals(before, cards(CardGame.currentScreen));
    assertTrue(CardGame.currentScreen.score >= time);
    assertEquals(g.cursorCol, CardGame.currentScreen.cursorCol);
  }

  @Test
  public void interruptSavesAndAWonGameIsNotOffered() throws Exception
  {
    SolitaireGame g = playKlondike();
    CMIDlet.instance.pauseApp();
    assertEquals(0, restart());
    // every card goes to its foundation between two frames
    synchronized (CMIDlet.instance.canvas)
    {
      for (int c = 0; c < 8; c++)
        for (int r = 0; g.columns[c] != null && r < g.columns[c].slotCount; r++) g.columns[c].slots[r].size = 0;
      for (int i = 0; i < 52; i++) g.columns[0].slots[g.deck.pegs[i].row].push(g.deck.pegs[i]);
    }
    Emu.state(6);
    assertEquals(-1, restart());
  }

  @Test
  public void recordRoundTripKeepsEveryCardAndFace() throws Exception
  {
    Emu.start();
    SolitaireGame g = new SolitaireGame(0);
    g.stockMode = 1;
    g.startGame(false);
    g.score = 12345;
    g.columns[2].deal();
    SolitaireGame h = new SolitaireGame(0);
    Overlay.restore(h, Overlay.save(g));
    assertTrue(cards(g).indexOf('s') + cards(g).indexOf('h') > 0);
    assertEquals(cards(g), cards(h));
    assertEquals(52, h.deck.size);
    assertEquals(1, h.stockMode);
    assertEquals(12345, h.score);
  }
}
