/**
 * One animation set of anims.bin (see GameUtil.loadAnimations).
 */
class AnimSet
{
  /** Index into CardGame.spriteSheets */
  int sheet;
  /**
   * Rectangle r of a part starts at rects[r * 4].
   */
  Animation[] animations;
  /** Part sets; each part is rect << 24 | flags << 16 | (dx & 0xFF) << 8 | (dy & 0xFF) */
  int[][] parts;
  /** Source rectangles, four shorts each: x, y, w, h */
  short[] rects;
}
