package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Scripted events - the entry script of scene 0 and the elder's script. */
public class ScriptTest extends GameSession {
    /** The running script effect of the opcode type (0 dialogue, 39 choice, 41 fade), or null. */
    private Object effect(int type) throws Exception {
        // A finished effect can stay in its slot, so it is skipped, and the first unfinished match
        // wins.
        for (Object e : (Object[]) game.get("ScriptEngine", "effectSlots")) {
            if (e != null && game.getInt(e, "type") == type && !(Boolean) game.get(e, "finished")) {
                return e;
            }
        }
        return null;
    }

    private int leader(String field) throws Exception {
        // Slot 0 of the party array is the leader, the hero walked on the map.
        return game.getInt(((Object[]) game.get("GameScreen", "heroes"))[0], field);
    }

    private boolean inScript() throws Exception {
        // State 1 is a running script; the shop's state is 7 and free walking is 0.
        return game.getInt("GameScreen", "state") == 1;
    }

    /** Bumps into the elder at (3,3) from the cell below him; his script starts. */
    private void talkToElder() throws Exception {
        game.walkUntil(GameHost.UP, () -> inScript());
        assertEquals("\u9547\u957f", game.get("ScriptEngine", "speakerName")); // 镇长
    }

    /** Pages the current dialogue box: the first key shows all the text, the second closes the box. */
    private void page() throws Exception {
        assertTrue(game.waitFor(2000, () -> effect(0) != null));
        game.press(GameHost.OK);
        assertTrue("text shown in full", (Boolean) game.get("ScriptEngine", "textDone"));
        game.press(GameHost.OK);
    }

    @Test
    public void entryScriptThenElderGivesGiftAndJoins() throws Exception {
        // the entry script of a new game: fade in, camera pan right and back, clouds
        game.mainMenu();
        game.press(GameHost.OK);
        assertTrue(game.waitForScreen("GameScreen", 20000));
        assertTrue("fade in", game.waitFor(5000, () -> effect(41) != null));
        int furthest = 0;
        // Only the open dialogue boxes are paged. Otherwise time advances a frame at a time, so
        // the fade and pan play out on their own.
        while (!game.onMap()) {
            // The pan comes back to column 0 before the map is reached, so the furthest column is
            // kept as it goes.
            furthest = Math.max(furthest, game.getInt("SoundPlayer", "scrollCol"));
            if (inScript() && effect(0) != null) {
                game.press(GameHost.OK);
            } else {
                game.frames(1);
            }
        }
        assertEquals("camera panned to column 6", 6, furthest);
        assertEquals("and back", 0, game.getInt("SoundPlayer", "scrollCol"));
        assertEquals("clouds", 2, game.getInt("GameScreen", "weatherType"));

        // to the cell below the elder: (7,6) -> (7,4) -> (3,4)
        game.walkUntil(GameHost.UP, () -> leader("mapY") <= 4 * 24 + 24);
        game.walkUntil(GameHost.LEFT, () -> leader("mapX") <= 3 * 24 + 12);
        // The same hero object is read again after each script, so its exp can be compared with
        // this value.
        Object hero = ((Object[]) game.get("GameScreen", "heroes"))[0];
        int exp = game.getInt(hero, "exp");

        // 再想想 (the second choice) gives nothing, and the elder asks again next time
        talkToElder();
        page();
        assertTrue("choice box", game.waitFor(2000, () -> effect(39) != null));
        Object choice = effect(39);
        // Two choices are offered. params[5] is the highlighted one, moved to 1 by DOWN.
        assertEquals(2, ((int[]) game.get(choice, "params"))[4]);
        game.press(GameHost.DOWN);
        assertEquals(1, ((int[]) game.get(choice, "params"))[5]);
        game.press(GameHost.OK);
        assertEquals(1, game.getInt("ScriptEngine", "selectedIndex"));
        assertTrue(game.finishScript(20000));
        // The array is read once here and checked again after the second script, so the script
        // must change it in place rather than replace it.
        byte[] missions = (byte[]) game.get("GameScreen", "missionData");
        // Declining sets the elder's mission entry to 1; accepting sets it to 2.
        assertEquals(1, missions[1]);
        assertEquals(0, game.getInt("InventoryMenu", "itemCount"));
        assertEquals(0, game.getInt("InventoryMenu", "gold"));
        assertEquals(exp, game.getInt(hero, "exp"));
        assertEquals(1, ((Object[]) game.get("GameScreen", "heroes")).length);
        assertEquals(0, game.getInt("InventoryMenu", "missionCount"));

        // 愿意 (the first choice): items, gold, exp, mission, journal quest, hero 1 joins
        talkToElder();
        page();
        assertTrue(game.waitFor(2000, () -> effect(39) != null));
        game.press(GameHost.OK);
        assertEquals(0, game.getInt("ScriptEngine", "selectedIndex"));
        assertNull("choice closed", effect(39));
        assertTrue(game.finishScript(30000));
        assertEquals(2, missions[1]);
        byte[][] items = (byte[][]) game.get("InventoryMenu", "itemList");
        assertEquals(3, game.getInt("InventoryMenu", "itemCount"));
        assertArrayEquals(new byte[] {80, 3}, items[0]);
        assertArrayEquals(new byte[] {1, 1}, items[1]);
        assertArrayEquals(new byte[] {11, 1}, items[2]);
        assertEquals(200, game.getInt("InventoryMenu", "gold"));
        assertEquals(exp + 20, game.getInt(hero, "exp"));
        Object[] party = (Object[]) game.get("GameScreen", "heroes");
        assertEquals(2, party.length);
        // The party member must be the very object in the full hero roster, not a copy.
        assertTrue(party[1] == ((Object[]) game.get("MenuScreen", "allHeroes"))[1]);
        assertEquals(1, game.getInt("InventoryMenu", "missionCount"));
        assertEquals(0, ((byte[]) game.get("InventoryMenu", "missionIds"))[0]);
        assertTrue("new-mission mark", (Boolean) game.get("GameScreen", "showMissionHint"));

        // afterwards the elder only has a short line: no second gift
        talkToElder();
        assertTrue(game.finishScript(10000));
        assertEquals(200, game.getInt("InventoryMenu", "gold"));
    }
}
