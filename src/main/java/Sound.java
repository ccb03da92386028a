import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music and sound effects through MMAPI players. Sound id n is the resource "/snd" + n + ".wav".
 * Every failure of the player is swallowed; the game then plays silently.
 */
class Sound
{
  private static boolean enabled = true;
  /** The looping track: its id (-1 none) and whether it is meant to be playing now */
  static int music = -1;
  static boolean playing;
  private static Player musicPlayer;
  private static Player effectPlayer;

  /**
   * A looping track is remembered while sound is off and starts when it is turned on.
   */
  static void play(int id, boolean loop)
  {
    // Effects are dropped while sound is off; a new one closes the last, so only one plays at a
    // time.
    if (!loop)
    {
      if (!enabled) return;
      close(effectPlayer);
      effectPlayer = start(id, 1);
      return;
    }
    // A new track ends the old one and any effect.
    stop();
    music = id;
    if (enabled) startMusic();
  }

  private static void startMusic()
  {
    playing = true;
    musicPlayer = start(music, -1);
  }

  private static Player start(int id, int loops)
  {
    try
    {
      Player player = Manager.createPlayer(Sound.class.getResourceAsStream("/snd" + id + ".wav"), "audio/x-wav");
      player.realize();
      // -1 loops until stopped.
      player.setLoopCount(loops);
      player.start();
      return player;
    }
    catch (Throwable e)
    {
      // A failed player leaves null, which the other calls check.
      return null;
    }
  }

  private static void close(Player player)
  {
    try
    {
      if (player != null) player.close();
    }
    catch (Throwable e)
    {
    }
  }

  /** Pauses the music; resume() goes on with it. */
  static void pause()
  {
    playing = false;
    try
    {
      if (musicPlayer != null) musicPlayer.stop();
    }
    catch (Throwable e)
    {
    }
  }

  static void resume()
  {
    // Does nothing while sound is off or no track is set.
    if (!enabled || music < 0) return;
    playing = true;
    try
    {
      if (musicPlayer != null) musicPlayer.start();
    }
    catch (Throwable e)
    {
    }
  }

  /** Drops the music and any effect. */
  static void stop()
  {
    close(musicPlayer);
    close(effectPlayer);
    musicPlayer = null;
    effectPlayer = null;
    music = -1;
    playing = false;
  }

  static void setEnabled(boolean on)
  {
    enabled = on;
    if (!on)
    {
      // The track survives stop(), so turning sound back on can restart it.
      int track = music;
      stop();
      music = track;
    }
    else if (!playing && musicPlayer == null && music >= 0)
    {
      startMusic();
    }
  }
}
