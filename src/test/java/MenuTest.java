/*
 * Walks the main menu and the screens it opens inside one running MIDlet, checking
 * MenuScreen.screenId and the selected item's id after the keys. Tests run in name order and each
 * starts where the last one stopped. They cover cycling the main menu, the Play screen and game
 * list, Help's pages and version text, statistics, pausing with the music, options changed with
 * LEFT and RIGHT, and the exit confirmation that ends the MIDlet.
 */
import static org.junit.Assert.*;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu and every screen it opens, in one MIDlet, from the main menu on Play each time. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
  static MenuScreen m()
  {
    return CardGame.cardTable;
  }

  /** Presses each key and waits until the menu's animation is over */
  static void key(int... keys)
  {
    for (int k : keys)
    {
      Emu.press(k);
      Emu.waitFor("the menu to settle", () -> m().phase == 0);
    }
  }

  static void at(int screen, int item)
  {
    assertEquals(screen, MenuScreen.screenId);
    // items holds ids and selection indexes into it, so the second check compares the id of the
    // highlighted item.
    assertEquals(item, m().items[m().selection]);
  }

  @BeforeClass
  public static void start() throws Exception
  {
    // StartTest's first-start test launches the MIDlet and ends on the main menu where the first
    // test begins.
    new StartTest().a_firstStartAsksLanguageThenSoundThenSplashThenMenu();
  }

  @Test
  public void a_leftAndRightCycleTheMainMenu()
  {
    at(0, 110);
    // Three LEFTs from 110 reach 115, two RIGHTs reach 117, and one more RIGHT wraps back to 110.
    key(Emu.LEFT, Emu.LEFT, Emu.LEFT);
    at(0, 115);
    key(Emu.RIGHT, Emu.RIGHT);
    at(0, 117);
    key(Emu.RIGHT);
    at(0, 110);
  }

  @Test
  public void b_playOffersNewGameAndTheTwelveGames()
  {
    key(Emu.FIRE);
    at(1, 111);
    // DOWN picks the Play screen's second item, which opens the list of twelve games on screen 2.
    key(Emu.DOWN, Emu.FIRE);
    at(2, 5);
    assertEquals(12, m().items.length);
    key(Emu.SOFT_RIGHT);
    at(1, 112);
    key(Emu.SOFT_RIGHT);
    at(0, 110);
  }

  @Test
  public void c_helpShowsTutorialsRulesPerGameAndTheVersion()
  {
    key(Emu.LEFT, Emu.FIRE);
    at(4, 120);
    key(Emu.FIRE);
    at(15, 5);
    assertEquals(12, m().items.length);
    // Back to the help list; DOWN and FIRE open the paged text, starting at textId 168, which
    // RIGHT and LEFT page through.
    key(Emu.SOFT_RIGHT, Emu.DOWN, Emu.FIRE);
    assertEquals(168, m().textId);
    key(Emu.RIGHT);
    assertEquals(169, m().textId);
    key(Emu.RIGHT, Emu.RIGHT);
    assertEquals(170, m().textId);
    key(Emu.LEFT, Emu.LEFT, Emu.LEFT, Emu.LEFT);
    assertEquals(171, m().textId);
    key(Emu.SOFT_RIGHT, Emu.DOWN, Emu.FIRE);
    at(14, 118);
    // The version line must appear past the first character of that text.
    assertTrue(CardGame.getText(m().textId).toString().indexOf("Version 1.0.0\n") > 0);
    key(Emu.SOFT_RIGHT, Emu.SOFT_RIGHT);
    at(0, 117);
    key(Emu.RIGHT);
  }

  @Test
  public void d_statisticsPageThroughTheGames()
  {
    key(Emu.RIGHT, Emu.FIRE);
    at(16, 5);
    key(Emu.RIGHT);
    assertEquals(1, m().selection);
    key(Emu.SOFT_RIGHT, Emu.LEFT);
    at(0, 110);
  }

  @Test
  public void e_pauseKeepsTheScreenAndStopsTheMusic()
  {
    key(Emu.LEFT);
    CMIDlet.instance.pauseApp();
    assertFalse(Sound.playing);
    CMIDlet.instance.startApp();
    assertTrue(Sound.playing);
    at(0, 117);
    key(Emu.RIGHT);
  }

  @Test
  public void f_optionsChangeWithLeftAndRight()
  {
    key(Emu.RIGHT, Emu.RIGHT, Emu.FIRE);
    at(3, 8060950);
    key(Emu.RIGHT);
    // The first options row is sound; this RIGHT sets soundMode 0, and the music is checked off at
    // the end.
    assertEquals(0, CardGame.soundMode);
    assertEquals(CardGame.themeCount, CardGame.themeIndex);
    key(Emu.DOWN, Emu.RIGHT, Emu.RIGHT);
    assertEquals(1, CardGame.themeIndex);
    key(Emu.DOWN, Emu.LEFT);
    assertEquals(11, CardGame.defaultGameType);
    key(Emu.DOWN, Emu.LEFT);
    assertEquals(2, CardGame.savedStockMode);
    key(Emu.DOWN, Emu.RIGHT);
    assertEquals(1, CardGame.savedStockMode2);
    key(Emu.DOWN, Emu.RIGHT);
    assertEquals(1, CardGame.savedGameOption);
    key(Emu.DOWN, Emu.FIRE);
    at(23, 151);
    key(Emu.SOFT_RIGHT, Emu.DOWN, Emu.FIRE);
    at(13, 144);
    // FIRE on confirm screen 13 goes back to the options at item 29, and bestScores[1] is then 0.
    key(Emu.FIRE);
    at(3, 29);
    assertEquals(0, CardGame.bestScores[1]);
    key(Emu.SOFT_RIGHT);
    at(0, 115);
    assertEquals(1, CardGame.currentThemeIndex);
    assertFalse(Sound.playing);
  }

  @Test
  public void g_exitAsksThenEndsTheMidlet()
  {
    key(Emu.RIGHT, Emu.FIRE);
    at(7, 144);
    key(Emu.SOFT_RIGHT);
    at(0, 119);
    key(Emu.FIRE);
    assertNotNull(org.microemu.MIDletBridge.getMIDletContext(CMIDlet.instance));
    // The confirm is pressed raw rather than with Emu.press, so the test waits on state 100 and
    // the MIDlet context going null, not on frames after the press.
    CMIDlet.instance.canvas.keyPressed(Emu.code(Emu.FIRE));
    Emu.state(100);
    Emu.waitFor("the MIDlet to end", () -> org.microemu.MIDletBridge.getMIDletContext(CMIDlet.instance) == null);
  }
}
