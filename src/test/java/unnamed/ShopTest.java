package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The shopkeeper's script opens the shop; buying with too little and with enough gold. */
public class ShopTest extends GameSession {
    private static final String NO_GOLD = "\u91d1\u94b1\u4e0d\u8db3!"; // 金钱不足!


    private int leader(String field) throws Exception {
        return game.getInt(((Object[]) game.get("GameScreen", "heroes"))[0], field);
    }

    private int state() throws Exception {
        return game.getInt("GameScreen", "state");
    }

    /** Walks up into the shopkeeper at (7,3): his line, paged by OK, then the shop. */
    private void openShop() throws Exception {
        game.walkUntil(GameHost.UP, () -> state() == 1);
        // The loop stops as soon as the line ends. The bound of 10 presses keeps a stuck script
        // from looping forever.
        for (int i = 0; i < 10 && state() == 1; i++) {
            game.press(GameHost.OK);
        }
        assertEquals("the shop is open", 7, state());
    }

    private int gold() throws Exception {
        return game.getInt("InventoryMenu", "gold");
    }

    @Test
    public void shopSellsOnlyWithEnoughGold() throws Exception {
        game.newGame();
        openShop();
        int count = game.getInt("ItemMenu", "entryCount");
        // Only the first entryCount slots of the array are live.
        byte[] wares = Arrays.copyOf((byte[]) game.get("ItemMenu", "entryIndexes"), count);
        assertArrayEquals("the consumables 80-92", new byte[] {80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92}, wares);
        assertEquals(80, game.getInt("ItemMenu", "selectedItemId"));

        // a fresh game has no gold
        game.press(GameHost.OK);
        assertEquals(NO_GOLD, game.get("ItemMenu", "message"));
        assertEquals(0, gold());
        assertEquals(0, game.getInt("InventoryMenu", "itemCount"));
        game.press(GameHost.OK);
        assertFalse("any key clears the message", (Boolean) game.get("ItemMenu", "messagePending"));
        game.press(GameHost.RIGHT_SOFT);
        assertEquals("right soft key closes the shop", 0, state());

        // the elder's gift (200 gold, 回春丹 x3), then back to the shop
        game.walkUntil(GameHost.LEFT, () -> leader("mapX") <= 3 * 24 + 12);
        game.walkUntil(GameHost.UP, () -> state() == 1);
        assertTrue(game.finishScript(30000));
        assertEquals(200, gold());
        // Below row 4 means mapY past 120. Column 7's centre is 7*24+12 = 180, in front of the
        // shopkeeper.
        game.walkUntil(GameHost.DOWN, () -> leader("mapY") > 4 * 24 + 24);
        game.walkUntil(GameHost.RIGHT, () -> leader("mapX") >= 7 * 24 + 12);
        openShop();

        game.press(GameHost.OK); // 回春丹, 20
        // 200 - 20 = 180. The bag already holds 80, so its stack grows from 3 to 4 instead of
        // adding a line.
        assertEquals(180, gold());
        byte[][] items = (byte[][]) game.get("InventoryMenu", "itemList");
        assertArrayEquals(new byte[] {80, 4}, items[0]);
        // This clears the purchase message before the cursor moves.
        game.press(GameHost.OK);
        game.press(GameHost.DOWN);
        assertEquals(81, game.getInt("ItemMenu", "selectedItemId"));
        game.press(GameHost.OK); // 聚灵丹, 20: a new line in the bag
        assertEquals(160, gold());
        assertEquals(4, game.getInt("InventoryMenu", "itemCount"));
        // An item not yet in the bag is appended after the three gift lines, at index 3.
        assertArrayEquals(new byte[] {81, 1}, ((byte[][]) game.get("InventoryMenu", "itemList"))[3]);
        game.press(GameHost.OK);

        // a shop of the three accessories (kind 3): down stops on the last of them
        game.press(GameHost.UP);
        // Three DOWN presses on three entries end on row 2: the cursor stops at the last entry and
        // does not wrap.
        game.call("ItemMenu", "filterEntries", 3);
        for (int i = 0; i < 3; i++) {
            game.press(GameHost.DOWN);
        }
        assertEquals(70, game.getInt("ItemMenu", "selectedItemId"));
        assertEquals(2, game.getInt("ItemMenu", "cursorRow"));
        game.press(GameHost.RIGHT_SOFT);
        assertEquals(0, state());
    }
}
