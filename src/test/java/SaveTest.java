/*
 * Checks that a game in progress outlives a trip to the main menu, an interrupt, and an exit
 * followed by a fresh start of the MIDlet. It compares a text form of every pile before and after,
 * and saves and restores through Overlay record 2. Tests run in name order on one MIDlet and its
 * memory RMS. A won game must not be offered as Continue, and keep() round-trips freshly dealt
 * Spider and Canfield games through Overlay.save and Overlay.restore.
 */
import static org.junit.Assert.*;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game in progress kept across starts (Overlay record 2) and Continue; one MIDlet and its memory RMS. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest extends Cards
{
  /** Every pile: rank, suit (capital when face up) and deck of each card */
  static String cards(SolitaireGame g)
  {
    StringBuffer b = new StringBuffer();
    for (Section s : g.columns)
      for (int r = 0; s != null && r < s.slotCount; r++)
      {
        b.append('|');
        for (int i = 0; i < s.slots[r].size; i++)
        {
          Peg p = s.slots[r].pegs[i];
          // A face-up 4 of hearts with side 0 appears as 3H0: rank index, suit letter from row 1,
          // then side.
          b.append(p.column).append((PickRule.isFaceUp(p) ? "SHCD" : "shcd").charAt(p.row)).append(p.side);
        }
      }
    return b.toString();
  }

  /** The right soft key, the pause menu's item (4 Main menu, 5 Exit), then Yes, which reaches the state */
  static void pauseMenu(int down, int state)
  {
    Emu.press(Emu.SOFT_RIGHT);
    KlondikeTest.menu(down);
    // FIRE is pressed raw and released only after the state is reached, so the wait is on the
    // state rather than on frames after the press.
    CMIDlet.instance.canvas.keyPressed(Emu.code(Emu.FIRE));
    Emu.state(state);
    CMIDlet.instance.canvas.keyReleased(Emu.code(Emu.FIRE));
  }

  /** Play in the main menu; Continue when it is offered */
  static boolean playContinue()
  {
    Emu.state(3);
    KlondikeTest.menu(0);
    if (CardGame.cardTable.items[0] != 131) return false;
    KlondikeTest.menu(0);
    Emu.state(4);
    settle();
    return true;
  }

  /** The MIDlet started again by the emulator, on the same RMS (a new JVM would also clear initialized) */
  static void startAgain() throws Exception
  {
    java.lang.reflect.Field f = CardGame.class.getDeclaredField("initialized");
    f.setAccessible(true);
    f.set(null, false);
    CMIDlet old = CMIDlet.instance;
    ((org.microemu.app.Common)org.microemu.MIDletBridge.getMicroEmulator()).initMIDlet(true);
    // initMIDlet(true) builds a new CMIDlet; comparing with the old instance tells when it has
    // started.
    Emu.waitFor("a new MIDlet", () -> CMIDlet.instance != old);
    Emu.state(1);
    // From state 1 these presses reach the main menu that playContinue waits for.
    Emu.press(Emu.SOFT_RIGHT);
    Emu.press(Emu.FIRE);
  }

  @Test
  public void a_exitThenStartAgainAndContinue() throws Exception
  {
    start(0);
    key(Emu.HINT);
    // Two suggested moves make the position differ from the deal before it is kept.
    key(Emu.HINT);
    String before = cards(g());
    pauseMenu(5, 100);
    int time = g().elapsedTime;
    Emu.waitFor("the MIDlet to end", () -> org.microemu.MIDletBridge.getMIDletContext(CMIDlet.instance) == null);
    startAgain();
    assertTrue(playContinue());
    assertEquals(before, cards(g()));
    // elapsedTime comes back no lower than at exit and at most 3000 higher.
    assertTrue(g().elapsedTime >= time && g().elapsedTime < time + 3000);
    key(Emu.HINT);
    assertNotEquals("play goes on", before, cards(g()));
  }

  @Test
  public void b_mainMenuAndInterruptKeepTheGame() throws Exception
  {
    SolitaireGame game = g();
    String before = cards(game);
    pauseMenu(4, 3);
    assertTrue(playContinue());
    assertSame(game, g());
    assertEquals(before, cards(game));
    CMIDlet.instance.pauseApp();
    SolitaireGame h = new SolitaireGame(0);
    // After pauseApp, record 2 restored into a fresh type-0 game gives the same piles.
    Overlay.restore(h, Overlay.read(2));
    assertEquals(before, cards(h));
  }

  @Test
  public void c_aWonGameIsNotOffered()
  {
    // The piles are rebuilt under the canvas lock, which a frame holds, so no frame sees them half
    // done.
    synchronized (CMIDlet.instance.canvas)
    {
      for (Section s : g().columns)
        for (int r = 0; s != null && r < s.slotCount; r++) s.slots[r].size = 0;
      // All 52 cards go to the foundation row of their suit.
      for (int i = 0; i < 52; i++) pile(0, g().deck.pegs[i].row).push(g().deck.pegs[i]);
    }
    Emu.state(6);
    new Overlay().init();
    assertEquals("not offered at the next start", -1, CardGame.pendingScreenId);
    Emu.press(Emu.FIRE);
    assertFalse(playContinue());
  }

  /** A game of that type and option dealt as the program deals it, kept and put back into a new one */
  static SolitaireGame[] keep(int type, int option)
  {
    SolitaireGame g = new SolitaireGame(type), h = new SolitaireGame(type);
    synchronized (CMIDlet.instance.canvas)
    {
      SolitaireGame playing = CardGame.currentScreen;
      // startGame runs while currentScreen is g, then the playing game is put back, all under the
      // lock, so frames never draw g.
      CardGame.currentScreen = g;
      g.gameOption = option;
      g.stockMode2 = 1;
      g.startGame(false);
      g.elapsedTime = 12345;
      CardGame.currentScreen = playing;
    }
    try
    {
      Overlay.restore(h, Overlay.save(g));
    }
    catch (Exception e)
    {
      throw new AssertionError(e);
    }
    assertEquals(cards(g), cards(h));
    assertEquals(option, h.gameOption);
    assertEquals(12345, h.elapsedTime);
    return new SolitaireGame[] {g, h};
  }

  @Test
  public void e_theRecordKeepsSpidersDoubleDeckAndCanfieldsReserve()
  {
    SolitaireGame h = keep(8, 2)[1];
    assertEquals(104, h.deck.size);
    int second = 0;
    // The sides add up to 52 across the 104 cards, so the record keeps which deck each card came
    // from.
    for (int i = 0; i < 104; i++) second += h.deck.pegs[i].side;
    assertEquals(52, second);
    SolitaireGame[] c = keep(7, 1);
    h = c[1];
    // Column 3 row 0 holds Canfield's 13-card reserve, top face up and bottom face down.
    assertEquals(13, h.columns[3].slots[0].size);
    assertTrue(PickRule.isFaceUp(h.columns[3].slots[0].top()));
    assertFalse(PickRule.isFaceUp(h.columns[3].slots[0].pegs[0]));
    assertEquals("the base rank", c[0].columns[0].placeRule.empty, h.columns[0].placeRule.empty);
    assertNotEquals(PickRule.ANY, h.columns[0].placeRule.empty);
    assertEquals(1, h.stockMode2);
  }

  @Test
  public void f_aPyramidCardOnItsWayToTheWasteIsKeptAtExit() throws Exception
  {
    // playContinue left the Play screen open, so menu(1) takes its second item, the game list, and
    // the next menu(1) picks game 1, Pyramid.
    KlondikeTest.menu(1);
    KlondikeTest.menu(1);
    Emu.state(9);
    Emu.press(Emu.SOFT_RIGHT);
    Emu.state(4);
    OneDeck.swap(2, 0, "2D");
    at(2, 0, -1);
    SolitaireGame game = g();
    Emu.press(Emu.FIRE);
    pauseMenu(5, 100);
    assertEquals("2D was still in the hand", "2D", OneDeck.name(game.heldCards.top()));
    SolitaireGame h = new SolitaireGame(1);
    Overlay.restore(h, Overlay.read(2));
    assertEquals(52, h.deck.size);
    assertEquals("back on the stock", "2D", OneDeck.name(h.columns[2].slots[0].top()));
  }
}
