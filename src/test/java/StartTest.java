import static org.junit.Assert.*;
import org.junit.Test;

public class StartTest
{
  @Test
  public void firstStartAsksLanguageThenSoundThenSplashThenMenu() throws Exception
  {
    Emu.start();
    Emu.state(12);
    Emu.press(Emu.SOFT_LEFT);
    Emu.state(1);
    Emu.press(Emu.SOFT_RIGHT);
    Emu.state(2);
    assertEquals(0, CardGame.gameMode);
    Emu.press(Emu.FIRE);
    Emu.state(3);
    assertEquals(0, MenuScreen.screenId);
  }
}
