/*
 * Checks the title menu of a fresh emulator: the start sequence, cursor movement over menuIndex,
 * the help and about pages, the more-games entry and the quit question. Each test first waits in
 * mainMenu until MenuScreen reports screenState 8, then presses keys and reads MenuScreen fields.
 * ended polls the game view's running flag, and game.requests shows whether the game called
 * platformRequest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The start and the main menu. */
public class MainMenuTest extends GameSession {
    private String label(Object menu) throws Exception {
        // menuLabels is a static table of MenuScreen, indexed by the given instance's menuIndex.
        return ((String[]) game.get("MenuScreen", "menuLabels"))[game.getInt(menu, "menuIndex")];
    }

    /** Moves the cursor with right until the item shows. */
    private void select(Object menu, int index) throws Exception {
        // Capped at 7 presses, more than one lap of the six reachable entries, so a target that is
        // never reached ends the loop and fails the assertion.
        for (int i = 0; i < 7 && game.getInt(menu, "menuIndex") != index; i++) {
            game.press(GameHost.RIGHT);
        }
        assertEquals(index, game.getInt(menu, "menuIndex"));
    }

    private boolean ended() throws Exception {
        // The view is fetched once, before waiting, and the check polls that same object's running
        // flag for up to 3000 ms.
        final Object view = game.get("controller.GameMIDlet", "gameView");
        return game.waitFor(3000, new GameHost.Check() {
            public boolean holds() throws Exception {
                return !((Boolean) game.get(view, "running"));
            }
        });
    }

    @Test
    public void startShowsSplashLoadingThenMenu() throws Exception {
        assertEquals("SplashScreen", game.screenName());
        assertTrue("loading screen", game.waitForScreen("LoadingScene", 15000));
        Object menu = game.mainMenu();
        assertEquals("<\u521d\u767b\u4ed9\u65c5>", label(menu));
    }

    @Test
    public void navigationCyclesAndSkipsSettings() throws Exception {
        Object menu = game.mainMenu();
        // RIGHT steps 0, 1, 2, 4, 5, 6 and back to 0: index 3 is never reached, the settings entry
        // the test name says is skipped.
        int[] right = {1, 2, 4, 5, 6, 0};
        for (int i = 0; i < right.length; i++) {
            game.press(GameHost.RIGHT);
            assertEquals(right[i], game.getInt(menu, "menuIndex"));
        }
        int[] up = {6, 5, 4, 2, 1};
        for (int i = 0; i < up.length; i++) {
            // UP and LEFT alternate and both move backwards: from 0 they give 6, 5, 4, 2, 1, again
            // passing over 3.
            game.press(i % 2 == 0 ? GameHost.UP : GameHost.LEFT);
            assertEquals(up[i], game.getInt(menu, "menuIndex"));
        }
        // DOWN moves forward, from 1 to 2, whose label the assertion checks.
        game.press(GameHost.DOWN);
        assertEquals("<\u66f4\u591a\u6e38\u620f>", label(menu));
    }

    @Test
    public void helpPagesByEightLines() throws Exception {
        Object menu = game.mainMenu();
        select(menu, 4);
        game.press(GameHost.OK);
        assertEquals(4, game.getInt(menu, "screenState"));
        int lines = ((Vector) game.get(menu, "pageLines")).size();
        int pages = game.getInt(menu, "pageCount");
        assertTrue("help has several pages", pages > 1);
        // Eight lines a page, rounded up: 20 lines give (20 + 7) / 8 = 3 pages.
        assertEquals((lines + 7) / 8, pages);
        assertEquals(1, game.getInt(menu, "pageNumber"));
        game.press(GameHost.RIGHT);
        assertEquals(2, game.getInt(menu, "pageNumber"));
        // pages + 1 further presses run past the end, so the page number must stop at pageCount
        // rather than wrap.
        for (int i = 0; i < pages + 1; i++) {
            game.press(GameHost.RIGHT);
        }
        assertEquals("stops at the last page", pages, game.getInt(menu, "pageNumber"));
        game.press(GameHost.LEFT);
        assertEquals(pages - 1, game.getInt(menu, "pageNumber"));
        // The right soft key leaves the page view for the ready menu, screenState 8.
        game.press(GameHost.RIGHT_SOFT);
        assertEquals(8, game.getInt(menu, "screenState"));
    }

    @Test
    public void aboutShowsItsTextAndGoesBack() throws Exception {
        Object menu = game.mainMenu();
        select(menu, 5);
        game.press(GameHost.OK);
        assertEquals(5, game.getInt(menu, "screenState"));
        assertTrue(((Vector) game.get(menu, "pageLines")).size() > 0);
        assertEquals(1, game.getInt(menu, "pageNumber"));
        game.press(GameHost.RIGHT_SOFT);
        assertEquals(8, game.getInt(menu, "screenState"));
    }

    @Test
    public void moreGamesOpensThePortalAndEnds() throws Exception {
        Object menu = game.mainMenu();
        select(menu, 2);
        game.press(GameHost.OK);
        assertTrue("the MIDlet ends", ended());
        // Exactly one platformRequest is expected before the MIDlet ends.
        assertEquals(1, game.requests.size());
        assertTrue(game.requests.get(0).startsWith("http://go.portal.example/"));
    }

    @Test
    public void exitAsksThenBacksOrEnds() throws Exception {
        Object menu = game.mainMenu();
        select(menu, 6);
        game.press(GameHost.OK);
        assertEquals("quit?", 6, game.getInt(menu, "screenState"));
        game.press(GameHost.RIGHT_SOFT);
        assertEquals("no: back to the menu", 8, game.getInt(menu, "screenState"));
        // OK reopens the question; the left soft key answers yes and leads to screenState 999,
        // where the right soft key ends the MIDlet without a platformRequest.
        game.press(GameHost.OK);
        game.press(GameHost.LEFT_SOFT);
        assertEquals("yes: the more-games page", 999, game.getInt(menu, "screenState"));
        game.press(GameHost.RIGHT_SOFT);
        assertTrue("quit ends the MIDlet", ended());
        assertTrue("without opening the link", game.requests.isEmpty());
    }
}
