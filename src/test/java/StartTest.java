/*
 * Runs two starts of the emulated program in name order, so the second relies on what the first
 * stored: the first answers each prompt from state 12, the second rebuilds CardGame and must begin
 * at state 1 with options and best results unchanged.
 */
import static org.junit.Assert.*;
import javax.microedition.rms.RecordStore;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The first start, then a second one as the program runs it after a restart (a new CardGame, same RMS). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest
{
  @Test
  public void a_firstStartAsksLanguageThenSoundThenSplashThenMenu() throws Exception
  {
    Emu.start();
    Emu.state(12);
    Emu.press(Emu.SOFT_LEFT);
    Emu.state(1);
    // The left soft key at state 12 stores 0 as the first byte of record 1 in the sol_lang store.
    assertEquals(0, RecordStore.openRecordStore("sol_lang", false).getRecord(1)[0]);
    Emu.press(Emu.SOFT_LEFT);
    Emu.state(2);
    assertEquals(1, CardGame.soundMode);
    // Timing from state 2 to state 3 requires the splash to last more than 3500 ms.
    long start = System.currentTimeMillis();
    Emu.state(3);
    assertTrue(System.currentTimeMillis() - start > 3500);
    assertEquals(0, MenuScreen.screenId);
    assertTrue(Sound.playing);
  }

  @Test
  public void b_secondStartSkipsLanguageAndKeepsOptionsAndStatistics() throws Exception
  {
    CardGame.bestTimes[3] = 61000;
    CardGame.bestScores[3] = 4;
    MenuTest.key(Emu.RIGHT, Emu.RIGHT, Emu.FIRE, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.RIGHT, Emu.SOFT_RIGHT);
    assertEquals(1, CardGame.savedStockMode);
    // A restart is played by clearing the private static initialized flag and building a new
    // CardGame, both under the canvas lock.
    java.lang.reflect.Field loaded = CardGame.class.getDeclaredField("initialized");
    loaded.setAccessible(true);
    synchronized (CMIDlet.instance.canvas)
    {
      loaded.set(null, false);
      new CardGame();
    }
    Emu.state(1);
    assertEquals(1, CardGame.savedStockMode);
    assertEquals(61000, CardGame.bestTimes[3]);
    assertEquals(4, CardGame.bestScores[3]);
    Emu.press(Emu.SOFT_RIGHT);
    Emu.state(2);
    assertEquals(0, CardGame.soundMode);
    Emu.press(Emu.FIRE);
    Emu.state(3);
    assertFalse(Sound.playing);
  }
}
