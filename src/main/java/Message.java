/**
 * One step of a scripted tutorial: a MSG block of a .tutorial file. Its moves are queued through
 * the game's own actions and play first; its text stays on screen until duration has passed.
 *
 * <h3>Format</h3>
 * <pre>
 * MSG textId duration { step ... }
 *   DEAL                      a deal from the stock pile
 *   MOVE col row index col row  the card at index of a pile (-1: the top) and the cards on it,
 *                             onto another pile
 * </pre>
 */
class Message
{
    SolitaireGame game;
    int textId;
    /** Milliseconds the text stays once the moves have played */
    int duration;
    /** Time shown so far; 0 until the message starts */
    int timer;
    /**
     * A DEAL takes 1 int and a MOVE 6, so ten MOVEs fill the 60.
     */
    int[] steps = new int[60];
    int stepCount;

    void parse(SolitaireGame game, ThemeLoader loader)
    {
        this.game = game;
        textId = loader.readInt();
        duration = loader.readInt();
        loader.expect(new SdkString("{"), true);
        while (!loader.accept(new SdkString("}")))
        {
            // Unknown words are skipped and add no step.
            String word = loader.readText().toString();
            if (word.equals("DEAL")) steps[stepCount++] = 1;
            else if (word.equals("MOVE"))
            {
                steps[stepCount++] = 2;
                // Source column, row and index, then target column and row, in queueMove's order.
                for (int i = 0; i < 5; i++) steps[stepCount++] = loader.readInt();
            }
        }
    }

    /**
     * On the first call queues the moves, as the suggested moves are queued; later calls, made
     * once they have played, count the time. True when the message is over.
     */
    boolean advance(int delta)
    {
        // timer 0 means not started; setting it to 1 makes the moves queue only once.
        if (timer == 0)
        {
            timer = 1;
            game.actionCount = 0;
            for (int i = 0; i < stepCount; i++)
            {
                if (steps[i] == 1)
                {
                    Move.queueDeal(game);
                    continue;
                }
                Move.queueMove(game, steps[i + 1], steps[i + 2], steps[i + 3], steps[i + 4], steps[i + 5]);
                // Skips the five arguments just used.
                i += 5;
            }
            // The moves play through the action queue; the duration counts only from the next
            // call.
            game.commitTempActions();
            return false;
        }
        timer += delta;
        // As timer starts at 1, duration 3000 ends once the deltas add up to 2999 ms.
        return timer >= duration;
    }

    /**
     * Nothing is drawn between the resting and the moving cards.
     */
    void drawBefore()
    {
    }

    /**
     * The text, in a panel at the foot of the screen.
     */
    void drawAfter()
    {
        CardGame.drawPanelDefault(textId, -1, 0, 3, 0);
    }
}
