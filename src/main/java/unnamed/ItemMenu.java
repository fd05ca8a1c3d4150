/*
 * Runs a shop list of items. filterEntries gathers the items of one category into entryIndexes.
 * handleKey moves a four-row cursor over that list, buys the highlighted item or leaves. paint
 * draws the list, the gold and a scrolling description of the selected item. All state is static
 * and shared, so filterEntries must run before handleKey or paint read entryIndexes, and reset
 * clears it again. Each selection change rewraps the description and sets scrollOffset back to
 * -20. A purchase takes the price in column 1 of the item's itemData row from InventoryMenu.gold
 * and adds one unit.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemMenu {
    /**
     * Row index into GameScreen.itemData and GameScreen.itemTexts of the highlighted item, not a
     * position in the list.
     */
    public static int selectedItemId = 0;

    /**
     * Pixel offset of the description text; paint treats negatives as 0, so starting at -20 holds
     * the text still for 20 paints before it moves.
     */
    public static int scrollOffset = 0;

    /**
     * Wrapped lines of the selected item's description, rebuilt whenever the selection changes.
     */
    public static Vector descriptionLines = new Vector();

    /**
     * Position in entryIndexes of the first of the four visible rows.
     */
    public static int pageStart = 0;

    /**
     * Highlighted visible row, 0 to 3; the selected list position is pageStart + cursorRow.
     */
    public static int cursorRow = 0;

    /**
     * Number of valid slots in entryIndexes; the array may be longer.
     */
    public static int entryCount = 0;

    public static byte[] entryIndexes = null;

    /**
     * While true, the next key only dismisses message instead of acting.
     */
    public static boolean messagePending = false;

    public static String message = "";

    // Collects the indexes of all entries whose type code belongs to the given category.
    public static void filterEntries(int kind) {
        // Capacity starts at 10 and grows by 10 whenever it fills, e.g. the 11th match copies the
        // first 10 indexes into a 20-slot array.
        entryCount = 0;
        entryIndexes = null;
        entryIndexes = new byte[10];

        System.out.println("expreDatas = " + GameScreen.itemData.length);
        for (int i = 0; i < GameScreen.itemData.length; i++) {
            boolean accept = false;
            int type = GameScreen.itemData[i][0];
            switch (kind) {
                // Kind 0 takes any type with bits set above the low eight, e.g. 260 (260 >> 8 = 1)
                // but not 8; kinds 1 to 3 take the ranges 0-3, 4-6 and 7-8, and any other kind
                // matches nothing.
                case 0:
                    if (type >> 8 != 0) {
                        accept = true;
                    }
                    break;
                case 1:
                    if (type >= 0 && type <= 3) {
                        accept = true;
                    }
                    break;
                case 2:
                    if (type == 4 || type == 5 || type == 6) {
                        accept = true;
                    }
                    break;
                case 3:
                    if (type == 7 || type == 8) {
                        accept = true;
                    }
                    break;
            }
            if (accept) {
                if (entryCount >= entryIndexes.length) {
                    byte[] grown = new byte[entryCount + 10];
                    System.arraycopy(entryIndexes, 0, grown, 0, entryCount);
                    entryIndexes = grown;
                }
                entryIndexes[entryCount] = (byte) i;
                entryCount++;
            }
        }
        // The first match becomes the selection; with no match, slot 0 of the fresh array is still
        // 0, so item 0 is shown.
        selectedItemId = entryIndexes[0];
        scrollOffset = -20;
        descriptionLines.removeAllElements();
        Draw.wrapText(descriptionLines, GameScreen.itemTexts[selectedItemId][1], 160, 0);
    }
    /**
     * Clears cursor, paging, message and list, so the next visit needs filterEntries again; paint
     * skips the list rows while entryIndexes is null.
     */
    public static void reset() {
        cursorRow = 0;
        pageStart = 0;
        messagePending = false;
        message = "";
        entryIndexes = null;
        descriptionLines.removeAllElements();
    }
    public static void handleKey(int key) {
        // A pending message swallows whatever key comes next, so the result is seen before any
        // other action.
        if (messagePending) {
            messagePending = false;
            return;
        }
        if (key == -7) {
            reset();
            GameScreen.state = 0;
            return;
        }
        if (key == -5) {
            // Gold equal to the price is enough; either way the message stays up until the next
            // key.
            if (InventoryMenu.gold >= GameScreen.itemData[selectedItemId][1]) {
                InventoryMenu.gold -= GameScreen.itemData[selectedItemId][1];
                InventoryMenu.addItem(selectedItemId, 1);
                message = "\u591f\u4e70\u6210\u529f!";
            } else {
                message = "\u91d1\u94b1\u4e0d\u8db3!";
            }
            messagePending = true;
            return;
        }
        if (key == -1) {
            // Moving above row 0 scrolls the page up by one instead, stopping at the first entry.
            cursorRow--;
            if (cursorRow < 0) {
                cursorRow = 0;
                if (pageStart > 0) {
                    pageStart--;
                }
            }
        } else if (key == -2) {
            // Moving past row 3 scrolls the page down while entries remain below; e.g. with 6
            // entries, pageStart 2 and cursorRow 3, 2 + 4 is not below 6, so nothing moves.
            cursorRow++;
            if (cursorRow > 3) {
                cursorRow = 3;
                if (pageStart + 4 < entryCount) {
                    pageStart++;
                }
            }
            // Keeps the cursor on a real entry when fewer than four remain, e.g. 2 entries and
            // cursorRow 2 give cursorRow 1.
            if (pageStart + cursorRow >= entryCount) {
                cursorRow = entryCount - 1 - pageStart;
            }
        }

        // Any other key also reaches this point and simply rewraps the current description.
        scrollOffset = -20;
        descriptionLines.removeAllElements();
        selectedItemId = entryIndexes[pageStart + cursorRow];
        Draw.wrapText(descriptionLines, GameScreen.itemTexts[selectedItemId][1], 160, 0);
    }
    public static void paint(Graphics g) {

        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0);
        g.fillRect(2, 2, 187, 218);
        g.setColor(16759406);
        g.drawRect(3, 3, 182, 214);
        g.drawRect(4, 4, 180, 212);
        g.setColor(3745332);
        g.fillRect(7, 7, 176, 208);
        g.setColor(12433828);
        g.drawLine(8, 116, 177, 116);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        if (entryIndexes != null) {
            // Column 0 of itemTexts is the list label, column 1 the wrapped description.
            for (int row = 0; row < 4 && row < entryCount; row++) {
                g.setColor(16777215);
                g.drawString(GameScreen.itemTexts[entryIndexes[pageStart + row]][0], 15, 10 + row * 20, 0);
            }
        }
        Draw.drawBevelBox(g, 7222802, 16246106, 10047029, 10, 8 + cursorRow * 20, 140, 24);
        Draw.drawScrollBar(g, 160, 20, entryCount, 60, pageStart, 4);
        g.setColor(16246106);
        // The label is anchored at its top right and the amount at its top left, so the two meet
        // at x 88.
        g.drawString("\u91d1\u94b1:", 88, 10 + 85, 24);
        g.drawString(Integer.toString(InventoryMenu.gold), 88, 10 + 85, 20);
        g.setColor(12433828);
        int lineCount = descriptionLines.size();
        // The description area starts at y 123 and is 80 pixels high, room for four 20-pixel
        // lines.
        g.setClip(0, 3 + 10 + 80 + 30, 188, 80);
        for (int i = 0; i < lineCount; i++) {
            g.drawString((String) descriptionLines.elementAt(i), 15, 3 + 10 + 80 + 30 + i * 20 - (scrollOffset < 0 ? 0 : scrollOffset), 20);
        }
        // Description text scrolls only when it does not fit the clip area.
        if (lineCount * 20 > 80) {
            // E.g. six lines are 120 pixels, so the offset climbs to 121 and then restarts at -20,
            // pausing again at the top.
            scrollOffset++;
            if (scrollOffset > lineCount * 20) {
                scrollOffset = -20;
            }
        }
        // Drawn last so the message box lies over the list and description.
        if (messagePending) {
            Draw.fillBevelBox(g, 9264158, 0, 16246106, 6, 95, 176, 30);
            g.setColor(16246106);
            g.drawString(message, 94, 100, 17);
        }
    }
}
