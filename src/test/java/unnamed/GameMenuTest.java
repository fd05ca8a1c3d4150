/*
 * Drives the in-game menu of a fresh game through GameHost key presses and checks InventoryMenu,
 * GameScreen and hero fields after each step. Each test begins with newGame, and most add
 * takeEldersGift so a second hero and a quest exist. The test then opens the menu with the right
 * soft key and uses enterTab to reach a tab. The private helpers read the menu's state by field
 * name: menu for ints, message for the status line, text for the joined text pane, bag for the
 * item list, and equipment for a hero's slots. A value read right after a press is the state after
 * the game handled that key, because press waits frames before returning.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The in-game menu (InventoryMenu) on the right soft key, and the equip and item rules behind it. */
public class GameMenuTest extends GameSession {
    /**
     * Tab indices as InventoryMenu's tabIndex counts them from the left of the tab bar; enterTab
     * presses right until tabIndex equals one of these.
     */
    private static final int STATUS = 0, EQUIP = 1, ITEMS = 2, SKILLS = 3, MISSIONS = 4, SYSTEM = 5;

    /**
     * Goes through GameHost.getInt, which casts to Number, so a field that is null or not numeric
     * fails the test with an exception.
     */
    private int menu(String field) throws Exception {
        return game.getInt("InventoryMenu", field);
    }

    private String message() throws Exception {
        return (String) game.get("InventoryMenu", "message");
    }

    /** The text pane (item, skill or help text), lines joined. */
    private String text() throws Exception {
        // Lines are appended with no separator, so expected texts must be joined the same way, as
        // the help check does with gameHelpText.
        StringBuilder s = new StringBuilder();
        // listLines is a raw Vector, so each element is appended through its toString.
        for (Object line : (Vector) game.get("InventoryMenu", "listLines")) {
            s.append(line);
        }
        return s.toString();
    }

    /**
     * Index 0 is the weapon slot and index 1 the armour slot, as the equip test reads them (11 at
     * [0] after the weapon swap, 31 at [1] after the armour).
     */
    private short[] equipment(int i) throws Exception {
        return (short[]) game.get(game.hero(i), "equipSlots");
    }

    /** The bag as "id x count" pairs. */
    private String bag() throws Exception {
        // Each row holds an item id at [0] and its count at [1]; only the first itemCount rows
        // count, so stale rows past it never show.
        byte[][] list = (byte[][]) game.get("InventoryMenu", "itemList");
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < menu("itemCount"); i++) {
            // The space goes in only when something is already written, so an empty bag gives ""
            // and ids 80, 1, 10 with counts 3, 1, 1 give "80x3 1x1 10x1".
            s.append(s.length() == 0 ? "" : " ").append(list[i][0]).append('x').append(list[i][1]);
        }
        return s.toString();
    }

    /** Right soft key on the map: the menu opens on the tab bar at 人物. */
    private void openMenu() throws Exception {
        // GameScreen state 3 with menuOpen set is the open menu; browsing true means the cursor
        // sits on the tab bar rather than inside a tab.
        game.press(GameHost.RIGHT_SOFT);
        assertEquals(3, game.getInt("GameScreen", "state"));
        assertTrue((Boolean) game.get("GameScreen", "menuOpen"));
        assertEquals(0, menu("tabIndex"));
        assertTrue((Boolean) game.get("InventoryMenu", "browsing"));
    }

    /** From the tab bar, right to the tab and OK. */
    private void enterTab(int tab) throws Exception {
        // Only RIGHT is pressed, so a tab left of the current one is reached by the bar wrapping
        // from 系统 back to 人物.
        while (menu("tabIndex") != tab) {
            game.press(GameHost.RIGHT);
        }
        game.press(GameHost.OK);
    }

    @Test
    public void menuTabsOpenAndTheSystemTabGoesBackToTheGame() throws Exception {
        // Walks through every tab once, first with an empty bag and no quest, then after the
        // elder's gift when each tab has at least one entry.
        game.newGame();
        openMenu();
        enterTab(ITEMS);
        // With nothing in the bag, entering the items tab only shows the message and leaves the
        // cursor on the tab bar.
        assertEquals("a new game's bag is empty", "\u6ca1\u6709\u4efb\u4f55\u7269\u54c1", message());
        assertTrue((Boolean) game.get("InventoryMenu", "browsing"));
        // Two right soft presses are needed: the first only clears the message, the second closes
        // the menu, which takes frames, hence the wait.
        game.press(GameHost.RIGHT_SOFT);
        assertEquals("the next key only clears the message", "", message());
        game.press(GameHost.RIGHT_SOFT);
        assertTrue("right soft key on the tab bar closes the menu", game.waitFor(2000, new GameHost.Check() {
            public boolean holds() throws Exception {
                return game.onMap();
            }
        }));

        // The gift adds hero 1 and a quest, which the party and missions checks below need.
        game.takeEldersGift();
        assertTrue("the quest raised the new-mission mark", (Boolean) game.get("GameScreen", "showMissionHint"));
        openMenu();
        // left wraps over 系统 to 任务, 技能 unseen: down on the only quest keeps its text
        game.press(GameHost.LEFT);
        // Two LEFT presses from 人物 (0) land on 任务 (4) by way of 系统 (5), as the tabIndex assertion
        // confirms.
        game.press(GameHost.LEFT);
        game.press(GameHost.OK);
        assertEquals(MISSIONS, menu("tabIndex"));
        assertFalse("opening the missions clears the mark", (Boolean) game.get("GameScreen", "showMissionHint"));
        game.press(GameHost.DOWN);
        // After DOWN on the single quest, the pane must still show missionList entry 4, the
        // quest's text.
        String[] journal = (String[]) game.get("GameScreen", "missionList");
        assertEquals(journal[4], text());
        game.press(GameHost.RIGHT_SOFT);
        assertTrue((Boolean) game.get("InventoryMenu", "browsing"));
        // Inside 人物 browsing is false; RIGHT steps charIndex 0 to 1 and then back to 0, wrapping
        // over the two heroes.
        enterTab(STATUS);
        assertFalse((Boolean) game.get("InventoryMenu", "browsing"));
        game.press(GameHost.RIGHT);
        assertEquals(1, menu("charIndex"));
        game.press(GameHost.RIGHT);
        assertEquals("wraps over the party of two", 0, menu("charIndex"));
        game.press(GameHost.RIGHT_SOFT);
        assertTrue((Boolean) game.get("InventoryMenu", "browsing"));

        // itemTexts is indexed by item id, column 1 holding the text shown in the pane: row 0 for
        // the worn weapon, row 80 for the first bag item.
        String[][] names = (String[][]) game.get("GameScreen", "itemTexts");
        // Entering a tab that has entries sets subState 1 and shows the first entry's text at
        // once.
        enterTab(EQUIP);
        assertEquals(1, menu("subState"));
        assertEquals("the equipped 桃木剑's text", names[0][1], text());
        game.press(GameHost.RIGHT_SOFT);
        enterTab(ITEMS);
        assertEquals(1, menu("subState"));
        assertEquals("the first item, 回春丹", names[80][1], text());
        game.press(GameHost.RIGHT_SOFT);
        enterTab(SKILLS);
        assertEquals(1, menu("subState"));
        // skillNames is indexed by skill id and skillIds lists the hero's own skills, so own[0]
        // selects the first owned skill's text.
        String[][] skills = (String[][]) game.get("Disciple", "skillNames");
        int[] own = (int[]) game.get(game.hero(0), "skillIds");
        assertEquals("the first skill's text", skills[own[0]][1], text());
        game.press(GameHost.RIGHT_SOFT);
        enterTab(MISSIONS);
        assertEquals(1, menu("subState"));
        game.press(GameHost.RIGHT_SOFT);

        enterTab(SYSTEM);
        assertEquals(1, menu("subState"));
        // Three DOWNs from cursor 0 reach entry 3, the help entry, which opens subState 4 with
        // MenuScreen's help lines joined.
        for (int i = 0; i < 3; i++) {
            game.press(GameHost.DOWN);
        }
        game.press(GameHost.OK);
        assertEquals("游戏帮助", 4, menu("subState"));
        StringBuilder help = new StringBuilder();
        for (String s : (String[]) game.get("MenuScreen", "gameHelpText")) {
            help.append(s);
        }
        assertEquals(help.toString(), text());
        // Backing out of help returns to subState 1 with the cursor still on 3, so three UPs bring
        // it back to entry 0, the return-to-game entry.
        game.press(GameHost.RIGHT_SOFT);
        assertEquals(1, menu("subState"));
        assertEquals(3, menu("cursor"));
        for (int i = 0; i < 3; i++) {
            game.press(GameHost.UP);
        }
        game.press(GameHost.OK);
        assertTrue("返回关卡 closes the menu", game.waitFor(2000, new GameHost.Check() {
            public boolean holds() throws Exception {
                return game.onMap() && !(Boolean) game.get("GameScreen", "menuOpen");
            }
        }));
    }

    @Test
    public void equippingChecksTheLevelAndTheOwner() throws Exception {
        game.newGame();
        game.takeEldersGift();
        Object manrou = game.hero(1);
        // Read before equipping, so the later check is relative: the swap must add exactly 14 to
        // physicalAttack.
        int power = game.getInt(manrou, "physicalAttack");
        openMenu();
        enterTab(EQUIP);
        // OK on the equip tab's first entry, hero 0's weapon slot, opens subState 2, the list of
        // weapons for that slot.
        game.press(GameHost.OK);
        assertEquals("瑾瑜's weapon slot offers 青锋剑", 2, menu("subState"));
        game.press(GameHost.OK);
        assertEquals("青锋剑 needs level 5", "\u7b49\u7ea7\u4e0d\u591f", message());
        // A refused equip leaves hero 0's weapon slot at 0.
        assertEquals(0, equipment(0)[0]);
        // OK clears the message, the right soft key leaves the list, and RIGHT moves charIndex to
        // hero 1.
        game.press(GameHost.OK);
        game.press(GameHost.RIGHT_SOFT);
        game.press(GameHost.RIGHT);
        assertEquals(1, menu("charIndex"));
        game.press(GameHost.OK);
        game.press(GameHost.OK);
        assertEquals("柳叶刀 fits 曼柔 at level 17", "\u88c5\u5907\u6210\u529f", message());
        // Slot 0 now holds weapon 11 and the replaced weapon reappears in the bag as a row of its
        // own.
        assertEquals(11, equipment(1)[0]);
        assertEquals("attack 30 instead of 16", power + 14, game.getInt(manrou, "physicalAttack"));
        assertEquals("短刀 goes back to the bag", "80x3 1x1 10x1", bag());
        game.press(GameHost.OK);
        game.press(GameHost.RIGHT_SOFT);
        enterTab(ITEMS);
        // In the items tab DOWN moves to the second bag row, and RIGHT picks hero 1 as the target;
        // the refusal must change neither the slot nor the bag.
        game.press(GameHost.DOWN);
        game.press(GameHost.RIGHT);
        assertEquals(1, menu("charIndex"));
        game.press(GameHost.OK);
        assertEquals("青锋剑 is 瑾瑜's own weapon", "\u4e13\u5c5e\u6b66\u5668", message());
        assertEquals(11, equipment(1)[0]);
        assertEquals("80x3 1x1 10x1", bag());

        // armour from the item list goes to its slot, and the stats change by its difference from the worn one
        game.call("InventoryMenu", "addItem", 31, 1); // 皮甲, as a script's give-item does
        // Read after the armour arrives but before it is worn, so the expected rises are the
        // differences from the worn armour: 6 physical, 5 magic.
        int defence = game.getInt(manrou, "physicalDefense"), magic = game.getInt(manrou, "magicDefense");
        // OK clears the message; the cursor was left on row 1 by the earlier DOWN, so two DOWNs
        // reach row 3, the newly added id 31.
        game.press(GameHost.OK);
        game.press(GameHost.DOWN);
        game.press(GameHost.DOWN);
        game.press(GameHost.OK);
        assertEquals("\u88c5\u5907\u6210\u529f", message());
        assertEquals(31, equipment(1)[1]);
        // The taken-off armour 30 is appended as a new last row.
        assertEquals("布衣 goes back to the bag", "80x3 1x1 10x1 30x1", bag());
        assertEquals("皮甲 10 over 布衣 4", defence + 6, game.getInt(manrou, "physicalDefense"));
        assertEquals(magic + 5, game.getInt(manrou, "magicDefense"));
    }

    @Test
    public void usingAnItemHealsTheChosenHeroUpToTheMaximum() throws Exception {
        game.newGame();
        game.takeEldersGift();
        // Hit points are lost in battle (the battle tests cover that); set here to skip a fight.
        game.set(game.hero(0), "hp", 50);
        game.set(game.hero(1), "hp", 500);
        int max0 = game.getInt(game.hero(0), "maxHp");
        int max1 = game.getInt(game.hero(1), "maxHp");
        openMenu();
        enterTab(ITEMS);
        game.press(GameHost.OK);
        assertEquals("\u4f7f\u7528\u6210\u529f", message());
        // Shift, divide, multiply and shift back, truncating at each step: with maxHp 200, 204800
        // / 100 = 2048, times 30 = 61440, shifted right by 10 gives 60.
        int heal = ((max0 << 10) / 100 * 30) >> 10; // 30% of the maximum, in 10-bit fixed point
        assertEquals("回春丹 restores 30% of 瑾瑜's HP", 50 + heal, game.getInt(game.hero(0), "hp"));
        assertEquals(500, game.getInt(game.hero(1), "hp"));
        // Using one item 80 lowers its count from 3 to 2; the other rows stay as they were.
        assertEquals("80x2 1x1 11x1", bag());
        // OK clears the message, RIGHT targets hero 1, OK uses a second item 80.
        game.press(GameHost.OK);
        game.press(GameHost.RIGHT);
        game.press(GameHost.OK);
        assertEquals("曼柔's HP stops at the maximum", max1, game.getInt(game.hero(1), "hp"));
        // The first OK clears the message and the second uses the last item 80, whose row then
        // leaves the bag instead of staying at count 0.
        game.press(GameHost.OK);
        game.press(GameHost.OK);
        assertEquals("the last one leaves the bag", "1x1 11x1", bag());
    }
}
