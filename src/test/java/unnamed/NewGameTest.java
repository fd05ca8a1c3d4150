/*
 * Starts a new game from the title and checks what it built, first while the entry script runs
 * (GameScreen state 1), then after finishScript pages it off. It checks the three heroes and their
 * levels in MenuScreen, that only the first is in the party, the scene number and name, that the
 * map loaded, and finally the mission byte the script set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A new game makes the three characters and loads scene 0, which runs its entry script. */
public class NewGameTest extends GameSession {
    @Test
    public void newGameLoadsSceneZeroWithTheParty() throws Exception {
        game.mainMenu();
        game.press(GameHost.OK);
        assertTrue(game.waitForScreen("GameScreen", 20000));
        assertTrue("entry script runs", game.waitFor(5000, new GameHost.Check() {
            public boolean holds() throws Exception {
                return game.getInt("GameScreen", "state") == 1;
            }
        }));
        Object[] made = (Object[]) game.get("MenuScreen", "allHeroes");
        assertEquals(3, made.length);
        assertEquals(1, game.getInt(made[0], "level"));
        assertEquals("the second and third characters start levelled", 17, game.getInt(made[1], "level"));
        assertEquals(30, game.getInt(made[2], "level"));
        Object[] party = (Object[]) game.get("GameScreen", "heroes");
        assertEquals(1, party.length);
        // Identity, not equality: the party holds the same object as the first made hero.
        assertTrue(party[0] == made[0]);
        assertEquals(0, game.getInt("GameConfig", "sceneNumber"));
        assertEquals("\u4ed9\u7f18\u9547", game.get("ScriptEngine", "sceneName"));
        assertNotNull(game.get("SoundPlayer", "tileMap"));
        assertTrue(game.finishScript(60000));
        assertEquals("the entry script set its mission", 1, ((byte[]) game.get("GameScreen", "missionData"))[0]);
    }
}
