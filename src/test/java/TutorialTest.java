import static org.junit.Assert.*;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** In name order: the last test ends in a game, the others start from the main menu */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialTest
{
  /** Starts the MIDlet if needed and waits for the main menu */
  static void menu()
  {
    try { Emu.start(); } catch (Exception e) { throw new AssertionError(e); }
    if (CardGame.state == 12) { Emu.press(Emu.SOFT_LEFT); Emu.state(1); Emu.press(Emu.SOFT_RIGHT); Emu.state(2); Emu.press(Emu.FIRE); }
    Emu.state(3);
  }

  /** Waits out a whole tutorial, longer than Emu.state allows */
  static void until(int state)
  {
    for (int i = 0; i < 8 && CardGame.state != state; i++)
    {
      try { Emu.state(state); } catch (AssertionError e) { if (BaseCanvas.error != null) throw e; }
    }
    assertEquals(state, CardGame.state);
  }

  @Test
  public void helpTutorialRunsKlondikeToTheEndAndBackToTheMenu()
  {
    menu();
    Emu.press(Emu.LEFT);
    Emu.frames(20);
    Emu.press(Emu.FIRE);
    Emu.frames(20);
    Emu.press(Emu.FIRE);
    Emu.frames(20);
    assertEquals(15, MenuScreen.screenId);
    Emu.press(Emu.FIRE);
    Emu.state(4);
    SolitaireGame g = CardGame.currentScreen;
    assertEquals(0, g.gameType);
    assertTrue(g.hasMessages());
    until(7);
    assertEquals(g.messageCount, g.messageIndex);
    assertEquals(12, g.columns[4].slots[0].top().column);
    assertEquals(3, g.columns[0].slots[0].size);
    Emu.press(Emu.FIRE);
    Emu.state(3);
    assertEquals(0, MenuScreen.screenId);
  }

  @Test
  public void offerOnAFirstKlondikeYesPlaysTheTutorialThenARealDeal()
  {
    menu();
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
    until(7);
    Emu.press(Emu.SOFT_RIGHT);
    Emu.state(4);
    assertFalse(CardGame.currentScreen.hasMessages());
    assertTrue(CardGame.introShown[0]);
  }

  @Test
  public void everyTutorialParsesAndItsMovesAreLegalOnItsDeal()
  {
    menu();
    for (int type = 0; type < 12; type++)
    {
      String name = new SolitaireGame(0).getGameName(type) + ".tutorial";
      if (getClass().getResourceAsStream("/" + name) == null) continue;
      SolitaireGame g = new SolitaireGame(type);
      g.startGame(true);
      assertTrue(name, g.messageCount > 1);
      for (int m = 0; m < g.messageCount; m++)
      {
        Message msg = g.messages[m];
        int moves = g.stackCount;
        for (int i = 0; i < msg.stepCount; i++)
        {
          if (msg.steps[i] == 2) moves++;
          i += msg.steps[i] == 2 ? 5 : msg.steps[i] == 3 ? 3 : 0;
        }
        msg.advance(0);
        while (g.pendingHead < g.pendingTail) g.applyAction(g.pendingActions[g.pendingHead++], 0);
        g.pendingHead = g.pendingTail = 0;
        String at = name + " MSG " + msg.textId;
        assertTrue(at, g.stackCount >= moves);
        assertEquals(at, 0, g.heldCards.size);
        assertFalse(at, TextEngine.getText(msg.textId, null).toString().startsWith("#"));
      }
    }
  }

  @Test(expected = RuntimeException.class)
  public void anUnknownStepStopsTheMessage()
  {
    ThemeLoader loader = new ThemeLoader();
    loader.data = "33 100 { MOVE 4 0 -1 0 0 JUMP }".getBytes();
    new Message().parse(null, loader);
  }
}
