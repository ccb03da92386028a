/**
 * One step of a scripted tutorial: a MSG block of a .tutorial file. Its moves are queued through
 * the game's own actions and play first; its text stays on screen until duration has passed.
 *
 * <h3>Format</h3>
 * <pre>
 * MSG textId duration { step ... }
 *   PLAY                      the game's suggested move (alone in its message: it replaces
 *                             what was queued before it)
 *   DEAL                      a deal from the stock pile
 *   MOVE col row index col row  the card at index of a pile (-1: the top) and the cards on it,
 *                             onto another pile
 *   PICK col row index        picks up cards, as fire does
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
            String word = loader.readText().toString();
            int args = 0;
            if (word.equals("PLAY")) steps[stepCount++] = 0;
            else if (word.equals("DEAL")) steps[stepCount++] = 1;
            else if (word.equals("MOVE")) { steps[stepCount++] = 2; args = 5; }
            else if (word.equals("PICK")) { steps[stepCount++] = 3; args = 3; }
            else throw new RuntimeException("unknown step " + word);
            for (int i = 0; i < args; i++) steps[stepCount++] = loader.readInt();
        }
    }

    /**
     * On the first call queues the moves; later calls, made once they have played, count the
     * time. True when the message is over.
     */
    boolean advance(int delta)
    {
        if (timer == 0)
        {
            timer = 1;
            for (int i = 0; i < stepCount; i++)
            {
                switch (steps[i])
                {
                case 0:
                  game.replayMoves();
                  game.commitTempActions();
                  break;
                case 1:
                  game.queueAction(7, 18);
                  game.queueAction(0, 2, 0, -1);
                  game.queueAction(2, 1);
                  game.queueAction(7, 64);
                  break;
                case 2:
                  game.queueAction(7, 18);
                  game.queueAction(0, steps[i + 1], steps[i + 2], steps[i + 3]);
                  game.queueAction(15);
                  game.queueAction(0, steps[i + 4], steps[i + 5], -1);
                  game.queueAction(5, 0, 0, -1);
                  game.queueAction(7, 64);
                  i += 5;
                  break;
                case 3:
                  game.queueAction(7, 18);
                  game.queueAction(0, steps[i + 1], steps[i + 2], steps[i + 3]);
                  game.queueAction(15);
                  game.queueAction(7, 64);
                  i += 3;
                  break;
                }
            }
            return false;
        }
        timer += delta;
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
