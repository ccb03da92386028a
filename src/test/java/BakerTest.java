import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.FixMethodOrder;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BakerTest extends Cards
{
  @Test
  public void a_dealKingsAtTheBottomAnySuitDownEmptyStaysEmpty() throws Exception
  {
    start(11);
    for (int c = 4; c <= 7; c += 3)
      for (int i = 0; i < g().columns[c].slotCount; i++)
        for (int j = 1; j < 4; j++)
        {
          assertTrue(PickRule.isFaceUp(pile(c, i).pegs[j]));
          assertFalse("kings at the bottom", pile(c, i).pegs[j].column == 12 && pile(c, i).pegs[j - 1].column != 12);
        }
    lay(7, 0, 6, "TD");
    lay(4, 0, 5, "9D", "8H");
    move(4, 0, -1, 7, 0);
    assertEquals("8H", top(4, 0));
    move(4, 0, 0, 7, 0);
    assertEquals("the top card only", "TD", top(7, 0));
    lay(7, 1, 6);
    move(4, 0, -1, 7, 1);
    move(4, 0, -1, 7, 0);
    assertEquals("any suit", "9D", top(7, 0));
    assertEquals("an empty pile stays empty", 0, pile(7, 1).size);
  }

  @Test
  public void b_aPileInSequenceFinishesToTheWin()
  {
    for (int s = 0; s < 4; s++)
      for (int r = 12; r >= 0; r--) put(7, s, "A23456789TJQK".charAt(r) + "" + "SHCD".charAt(s));
    g().markDirty();
    Emu.state(10);
    Emu.press(Emu.SOFT_LEFT);
    Emu.state(6);
  }
}
