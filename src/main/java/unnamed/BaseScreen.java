package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that GameView shows: splash, loading, main menu, game.
 */
public abstract class BaseScreen {
    public GameView view = null;

    /** Loading step that reset() has reached */
    public int step = 0;

    /** Does one loading step; true when the screen is ready. */
    public abstract boolean reset();

    public abstract void paint(Graphics g);

    /** One frame of logic. */
    public abstract void tick();

    /** Key already passed through KeyState.normalizeKey. */
    public abstract void onKeyPressed(int key);

    /** Raw key code. */
    public abstract void onKeyReleased(int key);

    /** Frees the screen's resources once it has been left. */
    public abstract void onLeave();
}
