package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Loading / transition screen shown between scenes.
 * Displays a progress bar and animated dots while the next scene loads.
 */
public final class LoadingScene extends BaseScreen {

    /** True once the leave-phase has been completed */
    private boolean previousReleased = false;

    /** True once the enter-phase for the next scene is complete */
    private boolean ready = false;

    /** Animation progress counter */
    private int progress = 0;

    public LoadingScene(GameView view) {
        this.view = view;
    }

    public final void onLeave() {
        // no-op
    }

    public final boolean reset() {
        // All state is cleared because one instance serves every transition.
        progress = 0;
        ready    = false;
        previousReleased = false;
        return true;
    }

    public final void onKeyPressed(int key) {
        // no-op
    }

    public final void onKeyReleased(int key) {
        // no-op
    }

    /**
     * Renders the loading bar and animated ellipsis at the bottom of the screen.
     */
    public final void paint(Graphics g) {
        g.setColor(0xFF0000);
        // The bar grows screenWidth/20 px per tick: on a 240 px screen that is 12 px, reaching
        // full width after 20 ticks, with no cap.
        g.drawLine(0, GameConfig.screenHeight - 35,
                progress * (GameConfig.screenWidth / 20),
                GameConfig.screenHeight - 35);
        g.setColor(0xFFFFFF);
        String dots = "读取中";
        for (int i = 0; i < progress % 3; i++) dots = dots + ".";
        g.drawString(dots, 0, GameConfig.screenHeight - 37,
                Graphics.BOTTOM | Graphics.LEFT);

        // The swap happens in paint after this frame's bar is drawn, so the new scene first ticks
        // in the next frame.
        if (ready) {
            ready = false;
            previousReleased = false;
            GameView.currentScene = GameView.nextScene;
            GameView.nextScene    = null;
        }
    }

    public final void tick() {
        ++progress;
        // On the third tick the old scene gets onLeave, held keys are cleared so they do not carry
        // into the next scene, and the old scene is dropped before gc.
        if (progress == 3 && !previousReleased) {
            previousReleased = true;
            KeyState.pressedMask = 0;
            if (GameView.previousScene != null) {
                GameView.previousScene.onLeave();
                GameView.previousScene = null;
                System.gc();
            }
        } else if (previousReleased
                && GameView.nextScene != null
                && GameView.nextScene.reset()) {
            // nextScene.reset() is polled every tick after release until it returns true, first on
            // the fourth tick.
            ready = true;
        }
    }
}
