/**
 * One animation of an AnimSet: frames of 110 ms, each partSet << 24 | (byte)dx << 8 | (byte)dy.
 */
class Animation
{
  int frameCount;
  int[] frames;
  boolean loops;
}
