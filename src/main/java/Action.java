/**
 * One step of the action queues and one entry of the undo stack: a type code and its arguments.
 */
class Action
{
    /**
     * Type code; how arg1 to arg5 are read depends on it.
     */
    int type;
    int arg1;
    int arg2;
    int arg3;
    int arg4;
    int arg5;
    /** Time spent at the head of the queue */
    int elapsed;
}
