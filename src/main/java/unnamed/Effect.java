package unnamed;

/**
 * One running script effect (dialogue, wait, camera pan, walk, choice, fade...),
 * kept by ScriptEngine in its effect slots.
 */
public final class Effect {
    /** Opcode that made it */
    public int type = 0;
    /** Its data, as the opcode lays it out */
    public int[] params = null;
    /** True when done: the slot may be reused */
    public boolean finished = false;
}
