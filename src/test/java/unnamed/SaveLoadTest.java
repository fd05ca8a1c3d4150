/*
 * Plays save and load paths through the in-game 系统 tab and the title, comparing game state through
 * a text snapshot. snapshot puts scene, leader position, party layers, every hero's stats and
 * gear, bag, gold and missions into one string, so equal strings mean a load restored all of them.
 * savedPlace reads a slot's record from SaveStore directly, to check what was written apart from
 * the live game. The key-press helpers chain: openSystemTab reaches the tab, saveTo and loadFrom
 * work the slot lists, and backToTheGame and quitToTitle leave them. Each helper expects the map
 * showing with no script running when it starts.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;

/**
 * Saving from the in-game menu's 系统 tab, continuing from the title (再寻仙踪) or from 读取记录 in the
 * game, and quitting to the title. The record store is in memory per emulator, so each test saves and loads in one run.
 */
public class SaveLoadTest extends GameSession {
    /**
     * Shown as the first label line of a slot that holds no save; compared with
     * saveSlotLabels[slot][0].
     */
    private static final String NO_RECORD = "\u65e0\u8bb0\u5f55";
    /**
     * Read by name from every hero; the array order fixes the order in the snapshot string.
     */
    private static final String[] STATS = {"hp", "mana", "level", "exp", "maxHp", "maxMana",
        "physicalAttack", "physicalDefense", "dodgeRate", "critRate", "magicAttack", "magicDefense", "fury"};

    private int menu(String field) throws Exception {
        return game.getInt("InventoryMenu", field);
    }

    private String[] slotLabel(int slot) throws Exception {
        return ((String[][]) game.get("GameConfig", "saveSlotLabels"))[slot];
    }

    /** Everything a save keeps: scene, leader's position, party, the three heroes' stats and gear, bag, gold, missions. */
    private String snapshot() throws Exception {
        StringBuilder s = new StringBuilder();
        s.append("scene ").append(game.getInt("GameConfig", "sceneNumber")).append(' ').append(game.get("ScriptEngine", "sceneName"));
        s.append("\nat ").append(game.getInt(game.hero(0), "mapX")).append(',').append(game.getInt(game.hero(0), "mapY"));
        s.append("\nparty");
        for (Object h : (Object[]) game.get("GameScreen", "heroes")) {
            // One layer value per party member, e.g. "party 0 1" once hero 1 has joined.
            s.append(' ').append(game.getInt(h, "layer"));
        }
        for (Object h : (Object[]) game.get("MenuScreen", "allHeroes")) {
            s.append("\nhero");
            for (String stat : STATS) {
                s.append(' ').append(stat).append('=').append(game.getInt(h, stat));
            }
            s.append(" gear=").append(Arrays.toString((short[]) game.get(h, "equipSlots")));
        }
        s.append("\nbag");
        byte[][] list = (byte[][]) game.get("InventoryMenu", "itemList");
        for (int i = 0; i < menu("itemCount"); i++) {
            s.append(' ').append(list[i][0]).append('x').append(list[i][1]);
        }
        s.append("\ngold ").append(menu("gold"));
        s.append("\nmissions ").append(Arrays.toString((byte[]) game.get("GameScreen", "missionData")));
        byte[] quests = (byte[]) game.get("InventoryMenu", "missionIds");
        // Only the first missionCount ids are kept, so bytes past the count cannot make two equal
        // states compare unequal.
        s.append("\nquests ").append(Arrays.toString(Arrays.copyOf(quests, menu("missionCount"))));
        return s.toString();
    }

    /** Scene and leader position as written in the slot's record. */
    private int[] savedPlace(int slot) throws Exception {
        // Slot s lives in record s + 2, record 1 holding the labels. The record is read as an int
        // scene, 4 + 4 + 1 + 1 bytes skipped, a byte n and n party bytes, then the leader's x and
        // y ints.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream((byte[]) game.call("SaveStore", "readRecord", slot + 2)));
        int scene = in.readInt();
        in.skipBytes(4 + 4 + 1 + 1);
        // The count is read as a signed byte, so a party of two skips its two member bytes before
        // the position.
        in.skipBytes(in.readByte()); // party size, then its members
        return new int[] {scene, in.readInt(), in.readInt()};
    }

    private void waitForMap() throws Exception {
        assertTrue("back on the map", game.waitFor(20000, new GameHost.Check() {
            public boolean holds() throws Exception {
                return game.onMap();
            }
        }));
    }

    /** Right soft key on the map, left to 系统 (the tab bar wraps), OK: the five entries, cursor on 返回关卡. */
    private void openSystemTab() throws Exception {
        // A single LEFT from 人物 (0) wraps to 系统 (5).
        game.press(GameHost.RIGHT_SOFT);
        game.press(GameHost.LEFT);
        game.press(GameHost.OK);
        assertEquals(5, menu("tabIndex"));
        assertEquals(1, menu("subState"));
        assertEquals(0, menu("cursor"));
    }

    /** 系统 → 保存记录, the slot, OK (the question), OK; then 返回关卡. */
    private void saveTo(int slot) throws Exception {
        openSystemTab();
        // DOWN moves to entry 1, saving, and OK opens the slot list, where each DOWN moves down
        // one slot.
        game.press(GameHost.DOWN);
        game.press(GameHost.OK);
        for (int i = 0; i < slot; i++) {
            game.press(GameHost.DOWN);
        }
        game.press(GameHost.OK);
        assertEquals("asks first", 6, menu("subState"));
        // The question comes up even for an empty slot, and OK answers yes.
        game.press(GameHost.OK);
        assertEquals("saved, back at the slots", 2, menu("subState"));
        backToTheGame();
    }

    /** From the slot list: right soft key to the entries, up to 返回关卡, OK. */
    private void backToTheGame() throws Exception {
        // The right soft key returns to the entries; since the cursor there may be on 1, UP is
        // repeated until it reads 0.
        game.press(GameHost.RIGHT_SOFT);
        while (menu("cursor") != 0) {
            game.press(GameHost.UP);
        }
        game.press(GameHost.OK);
        waitForMap();
    }

    /** 系统 → 退出游戏, left soft key: the title menu. */
    private void quitToTitle() throws Exception {
        openSystemTab();
        // UP from entry 0 wraps to entry 4, quitting, as the last test asserts.
        game.press(GameHost.UP);
        game.press(GameHost.OK);
        assertEquals("是否退出游戏", 5, menu("subState"));
        // The left soft key answers yes; mainMenu then waits until the title accepts keys.
        game.press(GameHost.LEFT_SOFT);
        game.mainMenu();
    }

    @Test
    public void saveShowsSceneAndTimeAndAsksBeforeReplacing() throws Exception {
        game.newGame();
        // the first start stored the three empty slots' labels (record 1) and a record for each slot (2-4)
        DataInputStream labels = new DataInputStream(new ByteArrayInputStream((byte[]) game.call("SaveStore", "readRecord", 1)));
        for (int i = 0; i < 9; i++) {
            assertEquals(slotLabel(i / 3)[i % 3], labels.readUTF());
        }
        for (int record = 2; record <= 4; record++) {
            assertNotNull(game.call("SaveStore", "readRecord", record));
        }
        game.walk(GameHost.DOWN, 1);
        assertEquals(NO_RECORD, slotLabel(0)[0]);
        saveTo(0);
        Calendar now = Calendar.getInstance();
        assertEquals("\u4ed9\u7f18\u9547", slotLabel(0)[0]);
        // Calendar.MONTH counts from 0, hence the + 1; the expected date has no zero padding.
        assertEquals(now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH), slotLabel(0)[1]);
        String[] hms = slotLabel(0)[2].split(":");
        // h:m:s turned into seconds of the day, e.g. 13:05:09 gives 46800 + 300 + 9 = 47109; the
        // save must lie 0 to 29 seconds before now.
        int saved = Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
        int seconds = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        assertTrue("saved at " + slotLabel(0)[2], seconds - saved >= 0 && seconds - saved < 30);
        assertEquals(NO_RECORD, slotLabel(1)[0]);
        int[] first = {0, game.getInt(game.hero(0), "mapX"), game.getInt(game.hero(0), "mapY")};
        assertArrayEquals("record 2: scene 0, the leader's position", first, savedPlace(0));

        // One cell to the right, so the replacing record must differ from the first by one cell in
        // x.
        game.walk(GameHost.RIGHT, 1);
        openSystemTab();
        game.press(GameHost.DOWN);
        game.press(GameHost.OK);
        // The second OK picks slot 0, now taken, and brings up the replace question; the right
        // soft key declines and the record stays as it was.
        game.press(GameHost.OK);
        assertEquals("the slot is taken: 是否替换记录", 6, menu("subState"));
        assertNotEquals(NO_RECORD, slotLabel(0)[0]);
        game.press(GameHost.RIGHT_SOFT);
        assertEquals("right soft key keeps the old record", 2, menu("subState"));
        assertArrayEquals(first, savedPlace(0));
        // OK on slot 0 again and OK on the question replace the record with the current position.
        game.press(GameHost.OK);
        game.press(GameHost.OK);
        assertArrayEquals("replaced", new int[] {0, game.getInt(game.hero(0), "mapX"), game.getInt(game.hero(0), "mapY")}, savedPlace(0));
        // One cell is 24 px, so the saved x grows by exactly 24.
        assertEquals(first[1] + 24, savedPlace(0)[1]);
    }

    @Test
    public void continueFromTheTitleRestoresTheSavedGame() throws Exception {
        game.newGame();
        game.takeEldersGift();
        game.walk(GameHost.RIGHT, 4);
        game.walk(GameHost.DOWN, 15);
        // Changing scene takes frames, so the test waits for scene 1 and the map together.
        assertTrue("the exit at (7,19) leads to scene 1", game.waitFor(20000, new GameHost.Check() {
            public boolean holds() throws Exception {
                return game.getInt("GameConfig", "sceneNumber") == 1 && game.onMap();
            }
        }));
        game.walk(GameHost.DOWN, 1);
        saveTo(0);
        String saved = snapshot();
        // The saved state must start in scene 1 at pixel 180,96 with party layers 0 and 1.
        assertTrue(saved, saved.startsWith("scene 1 \u9547\u5916\u8352\u91ce\nat 180,96\nparty 0 1"));
        // play on so that what is live differs from the record: walk, and drink a 回春丹 (物品, OK)
        game.walk(GameHost.RIGHT, 2);
        // Right soft key opens the menu, two RIGHTs reach the items tab (2), OK enters, OK uses
        // the first item on hero 0, OK clears the message, and two right soft presses leave the
        // tab and close the menu.
        game.press(GameHost.RIGHT_SOFT);
        game.press(GameHost.RIGHT);
        game.press(GameHost.RIGHT);
        game.press(GameHost.OK);
        game.press(GameHost.OK);
        game.press(GameHost.OK);
        game.press(GameHost.RIGHT_SOFT);
        game.press(GameHost.RIGHT_SOFT);
        waitForMap();
        assertNotEquals(saved, snapshot());
        quitToTitle();

        Object title = game.screen();
        // RIGHT moves the title cursor from 0 to 1, the continue entry, whose OK opens the slot
        // list, screenState 7.
        game.press(GameHost.RIGHT);
        game.press(GameHost.OK);
        assertEquals("再寻仙踪: the slots", 7, game.getInt(title, "screenState"));
        // Slot 1 is empty, so OK leaves confirmMode 0; UP back to slot 0 and OK asks the load
        // question, confirmMode 2.
        game.press(GameHost.DOWN);
        game.press(GameHost.OK);
        assertEquals("an empty slot does nothing", 0, game.getInt(title, "confirmMode"));
        game.press(GameHost.UP);
        game.press(GameHost.OK);
        assertEquals("是否读取记录", 2, game.getInt(title, "confirmMode"));
        game.press(GameHost.OK);
        assertTrue(game.waitForScreen("GameScreen", 20000));
        waitForMap();
        // A full snapshot match: everything changed after the save was undone by loading it.
        assertEquals(saved, snapshot());
    }

    @Test
    public void loadingInTheGameRestoresEachSlot() throws Exception {
        game.newGame();
        // Slot 0 is written before the gift and slot 1 after it, giving two states that must
        // differ.
        game.walk(GameHost.DOWN, 1);
        saveTo(0);
        String beforeGift = snapshot();
        game.walk(GameHost.UP, 1);
        game.takeEldersGift();
        saveTo(1);
        String afterGift = snapshot();
        assertNotEquals(beforeGift, afterGift);

        // Slot 2 is empty, so the list stays at subState 3; two UPs move to slot 0.
        loadFrom(2);
        assertEquals("an empty slot does nothing", 3, menu("subState"));
        game.press(GameHost.UP);
        game.press(GameHost.UP);
        game.press(GameHost.OK);
        assertEquals("是否读取记录", 7, menu("subState"));
        // A load replaces the GameScreen object, so waitForNewScreen compares identity with the
        // one held here.
        Object screen = game.screen();
        game.press(GameHost.OK);
        waitForNewScreen(screen);
        assertEquals("the gift is undone", beforeGift, snapshot());

        loadFrom(1);
        assertEquals(7, menu("subState"));
        screen = game.screen();
        game.press(GameHost.OK);
        waitForNewScreen(screen);
        assertEquals(afterGift, snapshot());
    }

    /** 系统 → 读取记录, down to the slot, OK. */
    private void loadFrom(int slot) throws Exception {
        openSystemTab();
        // Two DOWNs from entry 0 reach entry 2, loading.
        game.press(GameHost.DOWN);
        game.press(GameHost.DOWN);
        game.press(GameHost.OK);
        assertEquals(3, menu("subState"));
        for (int i = 0; i < slot; i++) {
            game.press(GameHost.DOWN);
        }
        game.press(GameHost.OK);
    }

    private void waitForNewScreen(final Object old) throws Exception {
        assertTrue("a new game screen loads the record", game.waitFor(20000, new GameHost.Check() {
            public boolean holds() throws Exception {
                // All three must hold: a different screen object, the map walkable, and the menu
                // closed.
                return game.screen() != old && game.onMap() && !(Boolean) game.get("GameScreen", "menuOpen");
            }
        }));
    }

    @Test
    public void quitAsksThenGoesBackToTheTitle() throws Exception {
        game.newGame();
        openSystemTab();
        game.press(GameHost.UP);
        // UP from entry 0 wraps to entry 4, the last of the five.
        assertEquals("the cursor wraps to 退出游戏", 4, menu("cursor"));
        game.press(GameHost.OK);
        assertEquals("是否退出游戏", 5, menu("subState"));
        game.press(GameHost.RIGHT_SOFT);
        assertEquals("right soft key cancels", 1, menu("subState"));
        assertEquals("GameScreen", game.screenName());
        // OK reopens the question and the left soft key confirms; the title then shows with its
        // cursor back on entry 0.
        game.press(GameHost.OK);
        game.press(GameHost.LEFT_SOFT);
        Object title = game.mainMenu();
        assertEquals(0, game.getInt(title, "menuIndex"));
    }
}
