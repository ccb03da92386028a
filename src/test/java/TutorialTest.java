import static org.junit.Assert.*;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** In name order; each test starts from the main menu */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialTest
{
  /** Starts the MIDlet if needed; from a game, goes back through Pause > Main menu > Yes */
  static void menu()
  {
    try { Emu.start(); } catch (Exception e) { throw new AssertionError(e); }
    // A first start: language, sound off, then past state 2 to the menu.
    if (CardGame.state == 12) { Emu.press(Emu.SOFT_LEFT); Emu.state(1); Emu.press(Emu.SOFT_RIGHT); Emu.state(2); Emu.press(Emu.FIRE); }
    // Pause, four steps down to Main menu, then Fire again to answer Yes.
    if (CardGame.state == 4) { Emu.press(Emu.SOFT_RIGHT); Emu.frames(10); Emu.press(Emu.DOWN, 4); Emu.press(Emu.FIRE); Emu.frames(10); Emu.press(Emu.FIRE); }
    Emu.state(3);
  }

  /** Waits out a whole tutorial, longer than Emu.state allows */
  static void until(int state)
  {
    // At most 8 waits; a timeout is retried, but not once BaseCanvas.error is set.
    for (int i = 0; i < 8 && CardGame.state != state; i++)
    {
      try { Emu.state(state); } catch (AssertionError e) { if (BaseCanvas.error != null) throw e; }
    }
    assertEquals(state, CardGame.state);
  }

  /** The name given to the .tutorial file of a game made by game() */
  static String file;

  /** A game of that type dealt with the tutorial file name + ".tutorial" of the test resources */
  static SolitaireGame game(int type, String name)
  {
    SolitaireGame g = new SolitaireGame(type)
    {
      // While file is set, the game takes that name, so startGame reads the test's .tutorial file;
      // it is cleared right after.
      SdkString getGameName(int t) { return file == null ? super.getGameName(t) : new SdkString(file); }
    };
    synchronized (CMIDlet.instance.canvas)
    {
      // The running screen is put back after the deal, so the game under test is left unchanged.
      SolitaireGame playing = CardGame.currentScreen;
      CardGame.currentScreen = g;
      g.gameOption = 1;
      file = name;
      g.startGame(true);
      file = null;
      CardGame.currentScreen = playing;
    }
    return g;
  }

  static void card(int rank, int suit, Peg p)
  {
    // The rank is held in column and the suit in row.
    assertEquals(rank, p.column);
    assertEquals(suit, p.row);
  }

  @Test
  public void a_cardsStackBySlotOrBySearchAndAnUnknownCardStopsTheFileNotTheGame()
  {
    menu();
    // Spider's two decks: by slot takes the first king of spades, by search another one
    SolitaireGame g = game(8, "stack");
    Slot pile = g.columns[4].slots[0];
    card(12, 0, pile.pegs[0]);
    card(12, 0, pile.pegs[1]);
    assertNotSame(pile.pegs[0], pile.pegs[1]);
    card(11, 1, pile.pegs[2]);
    assertEquals(1, g.messageCount);
    // Klondike: the ace before the unknown card is stacked, the rest of the file is not read
    g = game(0, "broken");
    assertFalse(g.hasMessages());
    card(0, 0, g.columns[4].slots[2].top());
    // The game is still dealt in full: 24 cards here, 7 in the last pile.
    assertEquals(24, g.columns[2].slots[0].size);
    assertEquals(7, g.columns[4].slots[6].size);
  }

  @Test
  public void b_aMessagePlaysItsMovesThenHoldsItsTextForItsDuration()
  {
    menu();
    SolitaireGame g = new SolitaireGame(0);
    ThemeLoader loader = new ThemeLoader();
    loader.data = "33 500 { DEAL }".getBytes();
    Message msg = new Message();
    msg.parse(g, loader);
    assertFalse(msg.advance(40));
    // The first advance has queued the DEAL moves, up to pendingTail 4.
    assertEquals(4, g.pendingTail);
    // 40 + 200 + 298 = 538 ms still holds the text; the next millisecond ends it.
    assertFalse(msg.advance(200));
    assertFalse(msg.advance(298));
    assertTrue(msg.advance(1));
  }

  /** Help > Tutorial > Klondike, then the others as that list starts them, their waits cut short */
  @Test
  public void c_everyTutorialReachesItsEndPanelAndIsNotOfferedAgain()
  {
    for (int type = 0; type < 12; type++)
    {
      menu();
      // Only Klondike goes through the menus; the others are started as the tutorial list starts
      // them.
      if (type == 0)
      {
        Emu.press(Emu.LEFT);
        Emu.frames(20);
        Emu.press(Emu.FIRE);
        Emu.frames(20);
        Emu.press(Emu.FIRE);
        Emu.frames(20);
        assertEquals(15, MenuScreen.screenId);
        Emu.press(Emu.FIRE);
      }
      else synchronized (CMIDlet.instance.canvas) { CardGame.cardTable.selectOption(type, true); }
      Emu.state(4);
      SolitaireGame g = CardGame.currentScreen;
      String name = g.getGameName(type).toString();
      assertEquals(type, g.gameType);
      assertTrue(name, g.messageCount > 1);
      int moves = 0;
      for (int m = 0; m < g.messageCount; m++)
      {
        Message msg = g.messages[m];
        for (int i = 0; i < msg.stepCount; i++)
        {
          moves++;
          // A step of kind 2 fills six entries and counts as one move.
          i += msg.steps[i] == 2 ? 5 : 0;
        }
        assertFalse(name, TextEngine.getText(msg.textId, null).toString().startsWith("#"));
        // Cuts each message's wait so the whole tutorial ends within until().
        msg.duration = 1;
      }
      until(7);
      assertEquals(name, g.messageCount, g.messageIndex);
      // Every counted move must have been stacked.
      assertTrue(name, g.stackCount >= moves);
      assertEquals(name, 0, g.heldCards.size);
      // The flag that keeps the tutorial from being offered again.
      assertTrue(name, CardGame.introShown[type]);
      Emu.press(Emu.FIRE);
      Emu.state(3);
    }
    // Play > Select game > Pyramid: no offer, the deal is played
    Emu.frames(20);
    Emu.press(Emu.FIRE);
    Emu.frames(20);
    // Down to the last entry of the game list, which is Pyramid.
    Emu.press(Emu.DOWN, CardGame.cardTable.items.length - 1);
    Emu.press(Emu.FIRE);
    Emu.frames(20);
    Emu.press(Emu.DOWN);
    Emu.press(Emu.FIRE);
    Emu.state(4);
    Emu.frames(30);
    assertEquals(4, CardGame.state);
    assertEquals(1, CardGame.currentScreen.gameType);
    // The loop above showed Pyramid's tutorial, so a plain deal is played.
    assertFalse(CardGame.currentScreen.hasMessages());
  }

  @Test
  public void d_offerOnAFirstKlondikeYesPlaysTheTutorialThenARealDeal()
  {
    menu();
    // Cleared so a first Klondike brings up the offer, state 9.
    CardGame.introShown[0] = false;
    Emu.press(Emu.FIRE);
    Emu.frames(20);
    Emu.press(Emu.DOWN);
    Emu.press(Emu.FIRE);
    Emu.frames(20);
    Emu.press(Emu.FIRE);
    Emu.state(9);
    Emu.press(Emu.SOFT_LEFT);
    Emu.state(4);
    assertTrue(CardGame.currentScreen.hasMessages());
    for (int m = 0; m < CardGame.currentScreen.messageCount; m++) CardGame.currentScreen.messages[m].duration = 1;
    until(7);
    // At the end panel, the right soft key deals a real game.
    Emu.press(Emu.SOFT_RIGHT);
    Emu.state(4);
    assertFalse(CardGame.currentScreen.hasMessages());
    assertTrue(CardGame.introShown[0]);
  }
}
