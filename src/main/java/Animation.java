/**
 * One animation of an AnimSet: frames of 110 ms, each partSet << 24 | (dx & 0xFF) << 8 |
 * (dy & 0xFF).
 */
class Animation
{
  /**
   * Equals frames.length; read as a signed byte, so at most 127.
   */
  int frameCount;
  int[] frames;
  boolean loops;
}
