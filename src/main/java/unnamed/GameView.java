/*
 * Runs the game on a full-screen canvas with its own loop thread. Each 80 ms frame, unless the
 * game is paused or a paint is in progress, the loop hands the latched key to the current scene,
 * ticks the scene and repaints synchronously, then sleeps for what is left of the frame. Scenes
 * live in static fields: changeScene makes the loading scene current and builds the target scene,
 * which LoadingScene later swaps in. After the canvas is hidden, the next key press only restarts
 * the music and removes the key-prompt overlay.
 */
package unnamed;

import controller.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameView extends Canvas implements Runnable {
    // ── Scene Management ───────────────────────────────────────────────────
    public static BaseScreen currentScene  = null;
    /**
     * Built by changeScene and made current by LoadingScene.paint once its reset() has returned
     * true.
     */
    public static BaseScreen nextScene      = null;
    /**
     * Kept until the loading scene's third tick calls its onLeave and clears this field.
     */
    public static BaseScreen previousScene  = null;
    public BaseScreen loadingScene          = null;

    // ── Core State ─────────────────────────────────────────────────────────
    private Thread      gameThread   = null;
    private GameMIDlet midlet        = null;
    /**
     * Cleared while paint runs. The loop skips input, tick and repaint for any frame that starts
     * while it is false.
     */
    private boolean     canPaint     = true;

    /** True when a new key event is pending processing */
    public static volatile boolean keyPending = true;

    /** Most recently pressed key code */
    public static int lastKey = 0;

    /** True while the game is paused (hideNotify) */
    private boolean paused = false;

    /** False after the canvas was hidden, until the user presses a key */
    private boolean ready = true;

    /** Target frame delay in milliseconds */
    private int     frameDelay = 80;

    /** Main loop running flag */
    private volatile boolean running = false;

    /** Time taken for the last full frame (update + render) */
    public long frameTime = 0L;

    /**
     * The scenes are set up before the thread starts, because run() immediately ticks and paints
     * currentScene.
     */
    public GameView(GameMIDlet m) {
        setFullScreenMode(true);
        midlet = m;
        loadingScene = new LoadingScene(this);
        currentScene = new SplashScreen(this);
        currentScene.reset();
        gameThread = new Thread(this);
        gameThread.start();
    }

    // ── Scene Rendering ────────────────────────────────────────────────────

    private static void drawScene(Graphics g) {
        g.setFont(Draw.font);
        currentScene.paint(g);
    }

    private static void updateScene() {
        currentScene.tick();
    }

    // ── Input ──────────────────────────────────────────────────────────────

    public final void keyPressed(int keyCode) {
        // The first press after hideNotify is consumed here. It reloads and restarts the music if
        // music is on, and it is not passed to the scene.
        if (!ready) {
            ready = true;
            if (GameConfig.musicOn) {
                GameConfig.musicPlayer.loadSound(-1);
                GameConfig.musicPlayer.play();
            }
            return;
        }
        // Only one press is latched per frame. A press that arrives before the loop has delivered
        // and cleared keyPending is dropped, including its KeyState record.
        if (!keyPending) {
            KeyState.press(keyCode);
            lastKey = keyCode;
            keyPending = true;
        }
    }

    public final void keyReleased(int keyCode) {
        // Releases go straight to KeyState and the scene on the event thread, unlike presses,
        // which wait for the loop.
        if (!paused) {
            KeyState.release(keyCode);
            currentScene.onKeyReleased(keyCode);
        }
    }

    // ── Scene Transition ───────────────────────────────────────────────────

    public final void changeScene(int sceneId) {
        // The target scene is constructed here, but its reset() is left to LoadingScene.tick, so
        // the loading bar shows while it loads.
        loadingScene.reset();
        previousScene = currentScene;
        currentScene  = loadingScene;
        nextScene     = createScene(sceneId);
    }

    /**
     * Factory: creates the next scene based on its type.
     * Scene type to class mapping:
     *   1: SplashScreen, 3/9: MenuScreen, 4: GameScreen.
     */
    private BaseScreen createScene(int type) {
        // Ids 3 and 9 both give a MenuScreen. Any unlisted id, such as 2, returns the shared
        // loading scene instance.
        switch (type) {
            case 1:
                return new SplashScreen(this);

            case 3:
            case 9:
                return new MenuScreen(this);

            case 4:
                return new GameScreen(this);

            default:
                return loadingScene;
        }
    }

    // ── Lifecycle ──────────────────────────────────────────────────────────

    public final void showNotify() {
        paused = false;
    }

    public final void hideNotify() {
        if (paused) return;
        paused = true;
        ready  = false; // force user to press key to resume audio
        if (GameConfig.musicOn) {
            GameConfig.musicPlayer.stop();
        }
    }

    // ── Main Game Loop ─────────────────────────────────────────────────────

    public final void run() {
        running = true;
        while (running) {
            long frameStart = System.currentTimeMillis();
            if (!paused) {
                if (canPaint) {
                    if (keyPending) {
                        currentScene.onKeyPressed(KeyState.normalizeKey(lastKey));
                        keyPending = false;
                    }
                    updateScene();
                    repaintScreen();
                }
                frameTime = System.currentTimeMillis() - frameStart;
            }
            // Sleeps for the rest of the frame: a 30 ms frame sleeps 50 ms, and a frame of 80 ms
            // or more does not sleep. While paused, frameTime keeps its last value.
            if (frameDelay - frameTime > 0L) {
                try {
                    Thread.sleep(frameDelay - frameTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after stop() clears running, so the MIDlet is destroyed from the loop
        // thread.
        midlet.notifyDestroyed();
    }

    public final void stop() {
        running = false;
    }

    // ── Rendering ──────────────────────────────────────────────────────────

    private void repaintScreen() {
        repaint(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // serviceRepaints blocks until paint returns, which keeps update and render in step on the
        // loop thread.
        serviceRepaints();
    }

    public final void paint(Graphics g) {
        canPaint = false;
        // The background clear always covers a fixed 240x320 area, whatever size GameConfig gives
        // the screen.
        g.setClip(0, 0, 240, 320);
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        drawScene(g);

        if (!ready) {
            // "Press any key to continue" overlay
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(0x000000);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // The box is 160x30 and centred: its left edge is at halfWidth - 80 and its top at
            // halfHeight - 15.
            Draw.drawBevelBox(g,
                    0x372015, 0x6E3612, 0xFFF685, 0x994E35,
                    GameConfig.halfWidth - 80, GameConfig.halfHeight - 15,
                    160, 30);
            g.setFont(Draw.font);
            g.setColor(0xFFF685);
            g.drawString("请按任意键",
                    GameConfig.halfWidth, GameConfig.halfHeight - 10,
                    Graphics.HCENTER | Graphics.TOP);
        }

        g.setColor(0x00FF00);
        canPaint = true;
    }

    // ── Touch ──────────────────────────────────────────────────────────────

    public final void pointerPressed(int x, int y) {
        // Taps in the bottom 60 px that fall within 50 px of the left or right edge become key
        // codes -7 and -6. They are routed through keyPressed, so the resume and latch rules apply
        // to them.
        if (x < 50 && y > GameConfig.screenHeight - 60) {
            keyPressed(-7);
        } else if (x > GameConfig.screenWidth - 50 && y > GameConfig.screenHeight - 60) {
            keyPressed(-6);
        }
    }

    // ── External ───────────────────────────────────────────────────────────

    private void openUrl(String url) {
        try {
            midlet.platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void openLink() {
        openUrl("http://go.portal.example/gcomm1/portal/spchannel.do?url="
                + "http://games.portal.example/wap/s.do?j=3channel");
    }
}
