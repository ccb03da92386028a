/**
 * One step of a scripted tutorial (a MSG block of a .tutorial file).
 */
class Message
{
    SolitaireGame game;
    int duration;
    int timer;

    void parse(SolitaireGame game, ThemeLoader loader)
    {
        this.game = game;
    }

    boolean advance(int delta)
    {
        timer += delta;
        return timer >= duration;
    }

    void drawBefore()
    {
    }

    void drawAfter()
    {
    }
}
