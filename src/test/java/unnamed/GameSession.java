package unnamed;

import org.junit.After;
import org.junit.Before;

/** Base of the tests: each test plays in a fresh MicroEmulator (see GameHost), ended afterwards. */
public abstract class GameSession {
    protected GameHost game;

    @Before
    public void start() throws Exception {
        // A fresh host per test, so no emulator state or record store carries over between tests.
        game = new GameHost();
    }

    @After
    public void stop() throws Exception {
        game.stop();
    }
}
