/*
 * Entry point: builds one GameView on first start and shows it whenever the platform starts or
 * resumes the MIDlet.
 */
package controller;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameView;

public class GameMIDlet extends MIDlet {
    public static GameView gameView = null;

    protected void startApp() {
        // A later startApp call reuses the existing view instead of building another.
        if (gameView == null) {
            gameView = new GameView(this);
        }
        Display.getDisplay(this).setCurrent(gameView);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
