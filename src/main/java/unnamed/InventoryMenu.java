/*
 * Runs the in-game pause menu and owns the party inventory, mission list and gold, which other
 * code changes through the public static fields and through addItem, removeItem, addMission and
 * removeMission. onKey is a state machine over browsing, tabIndex and subState. It moves cursors,
 * rebuilds the wrapped text in listLines and fills statDelta before an item is equipped. tick
 * scrolls that text, and paint redraws one centred 176×204 panel from the same static state.
 * resetAll must load the icons before the first paint, and tabIndex 10 makes the next paint free
 * them and close the menu.
 */
package unnamed;

import controller.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so the menu keeps one shared state across openings. resetAll clears only
 * part of it, and fields such as itemList, charIndex, row and listTop carry over from one menu
 * session to the next.
 */
public final class InventoryMenu {
    /**
     * The confirm keys in onKey set this false to enter the current tab, and each tab's -7 handler
     * sets it back to true.
     */
    private static boolean browsing = true; //浏览角色状态 不进入任何界面
    private static int tabIndex = 0; //标签索引 0-5 人物 装备 物品 技能 任务 系统 10为离开
    /**
     * Its meaning depends on tabIndex. 0 is the unfocused tab and 1 is the tab's main list. Tab 1
     * uses 2 for choosing a replacement item. Tab 5 uses 2 to 7 for the save and load slot lists,
     * the help text, the quit prompt and the two confirmation prompts.
     */
    public static int subState = 0; //当前标签内的状态
    private static int charIndex = 0; //被选中的角色的索引 0-2
    /**
     * Shared across tabs: the visible slot row (0 or 1) in equipment, the system menu entry 0 to
     * 4, and the save slot 0 to 2. The value -1 tells equipItem to choose the slot from the item
     * type.
     */
    private static int cursor = 0; //光标
    /**
     * Visible row, 0 or 1, of the two-row lists in the items, skills and missions tabs and in the
     * equipment replacement list. The selected entry is row plus listTop, or row plus pageOffset
     * for the replacement list.
     */
    private static int row = 0; //行
    private static int listTop = 0; //列表最上一项的索引
    private static int pageOffset = 0; //装备选择列表最上一项在matchIndices中的索引
    /**
     * Reset and saved together with the items, but not otherwise changed in this class.
     */
    public static int medicineCount = 0;
    /**
     * Number of used rows in itemList; rows at or beyond this count are ignored by every loop
     * here.
     */
    public static int itemCount = 0;
    public static byte[][] itemList = null; //0:物品id 1:数量
    public static byte missionCount = 0;
    /**
     * addMission and removeMission each replace this with a new array holding exactly missionCount
     * entries.
     */
    public static byte[] missionIds = new byte[0];
    private static int[] matchIndices = null; //筛选得到的匹配物品在itemList中的索引
    private static int[] statDelta = new int[8]; //考虑上装备属性效果变化 0=physicalAttack 1=physicalDefense 2=dodgeRate 3=magicAttack 4=magicDefense 5=critRate 6=maxHp 7=maxMana
    /**
     * Rebuilt by paint while tab 3 is shown: skill ids come first and ultimate ids are written
     * from index 4. The tab 3 key handlers read it, so it is only filled after tab 3 has been
     * painted at least once.
     */
    private static int[] skillList;
    public static int frameTick = 0; //帧刻
    /**
     * Scratch result of the per-item type test in filterItems; it is reset for every item.
     */
    private static boolean matchFlag = false;
    private static String message = ""; //提示信息
    private static Image[] icons = null; //UI图标
    /**
     * Reused to build the date and time labels in saveGame; it is emptied after each label and by
     * clearInventory.
     */
    private static StringBuffer textBuffer = new StringBuffer();
    private static boolean showList = false; //显示文本列表标志
    private static int scrollOffset = 0; //滚动像素偏移
    private static int scrollDir = 1; //滚动方向 1下 -1上
    private static int listHeight = 0; //文本列表显示区域高度
    private static int scrollPhase = 0; //滚动停顿计数 为10时滚动
    private static Vector listLines = new Vector(); //文本列表容器
    /**
     * Shown in the bottom bar of the panel and written into saves as an int.
     */
    public static int gold = 0;
    /**
     * Wraps column 1 of itemTexts for the given item id into listLines and restarts the scroll.
     * Column 0 of the same row is the name drawn in the lists.
     */
    private static void showItemText(int itemId, int maxWidth) {
        buildTextList(GameScreen.itemTexts[itemId][1], maxWidth);
    }
    /**
     * Puts the scroll back at the top, in its pause phase and moving down, so a new text never
     * starts part-way through a scroll. It then refills listLines through Draw.wrapTextByChar.
     * Callers pass 162 as maxWidth, matching the 162-pixel text clip in paint.
     */
    private static void buildTextList(String text, int maxWidth) {
        scrollPhase = 0;
        scrollDir = 1;
        scrollOffset = 0;
        listLines.removeAllElements();
        Draw.wrapTextByChar(listLines, text, maxWidth);
    }
    /**
     * Starts an empty inventory for a new game: a fresh 10-row item table, zero item, medicine and
     * mission counts, and zero gold.
     */
    public static void clearInventory() {
        itemCount = 0;
        itemList = new byte[10][2];
        medicineCount = 0;
        gold = 0;
        missionCount = 0;
        listLines.removeAllElements();
        textBuffer.delete(0, textBuffer.length());
    }
    /**
     * Prepares the menu for opening. It loads every icon and returns to browsing on tab 0 with the
     * cursor and subState cleared. charIndex, row, listTop and pageOffset keep their earlier
     * values.
     */
    public static void resetAll() {
        frameTick = 0;
        cursor = 0;
        subState = 0;
        loadIcons();
        browsing = true;
        tabIndex = 0;
    }
    /**
     * Loads the 20 images /gamemenu/0.png to /gamemenu/19.png into icons by index. paint and all
     * the draw helpers index this array directly, so it has to run before any paint. It returns
     * false in every case.
     */
    private static boolean loadIcons() {
        icons = new Image[20];
        for (int i = 0, length = icons.length; i < length; i++) {
            icons[i] = Draw.loadImage("/gamemenu/" + i + ".png");
        }
        return false;
    }
    /**
     * Runs once per frame: advances the text auto-scroll and the frame counter. Scrolling only
     * happens when the wrapped text is taller than listHeight. scrollPhase counts while the text
     * rests at an end, and only at phase 10 does the text move, by 2 pixels per tick in scrollDir.
     * Reaching 25 at the bottom or 0 at the top flips the direction.
     */
    public static void tick() {
        if (showList && listLines.size() * Draw.lineHeight > listHeight) {
            if (scrollPhase == 10) {
                scrollOffset += scrollDir * 2;
            }
            // The bottom stop is the text height minus the window plus 10 pixels of slack.
            // Example: 100 pixels of text in a 65-pixel window gives a stop of 45, so the offset
            // climbs 0, 2, … 46. It then rests about 30 ticks while the phase runs 10 up to 25 and
            // back, against about 20 ticks at the top, where it runs 10 down to 0 and back.
            if (scrollOffset >= listLines.size() * Draw.lineHeight - listHeight + 10 || scrollOffset <= 0) {
                scrollPhase += scrollDir;
            }
            if (scrollPhase >= 25 || scrollPhase <= 0) {
                scrollDir *= -1;
            }
        }
        // Wraps the counter to 0 after 10,000,000 so it cannot overflow; useItem also resets it to
        // 0.
        if (++frameTick > 10000000) {
            frameTick = 0;
        }
    }
    /**
     * Handles one key code. While browsing, -4 and -3 step through the tabs with wrap-around, -7
     * asks to leave through tabIndex 10, and -6, -5 or -2 enter the current tab. Inside a tab the
     * handler is chosen by tabIndex and then subState. -7 steps back out, -2 and -1 move down and
     * up a list, and -4 and -3 cycle the selected hero in the tabs that use one.
     */
    public static void onKey(int key) {
        // While a message is shown, any key only dismisses it and is not handled further.
        if (!message.equals("")) {
            message = "";
            return;
        }
        if (browsing) {
            switch (key) {
            case -7:
                // Leaving is deferred: the next paint sees tabIndex 10, frees the icons and clears
                // GameScreen.menuOpen.
                tabIndex = 10;
                break;
            case -6:
            case -5:
            case -2:
                switch (tabIndex) {
                case 0:
                    charIndex = 0;
                    break;
                // Entering equipment always starts on hero 0 and slot 0. listHeight is 40 here,
                // inside the 45-pixel description window drawn at y 81, while the list tabs use 65
                // for their 69-pixel window.
                case 1:
                    charIndex = 0;
                    listTop = 0;
                    cursor = 0;
                    if (GameScreen.heroes[charIndex].equipSlots[0] != -1) {
                        showItemText(GameScreen.heroes[charIndex].equipSlots[0], 162);
                    }
                    showList = true;
                    listHeight = 40;
                    subState = 1;
                    break;
                // Entry is refused with no items, so the lines below can read itemList[0].
                // statDelta is filled for the first item against hero charIndex, so the stat
                // comparison is ready before the first move.
                case 2:
                    if (itemCount == 0) {
                        message = "没有任何物品";
                        return;
                    }
                    listTop = 0;
                    row = 0;
                    cursor = 0;
                    computeItemDelta(itemList[row + listTop][0]);
                    showItemText(itemList[row + listTop][0], 162);
                    showList = true;
                    listHeight = 65;
                    subState = 1;
                    break;
                // Shows the description of the hero's first skill; the list that the keys page
                // through is built by paint.
                case 3:
                    row = 0;
                    buildTextList(Disciple.skillNames[GameScreen.heroes[charIndex].skillIds[0]][1], 162);
                    showList = true;
                    listHeight = 65;
                    subState = 1;
                    break;
                // With no missions the tab is not entered. Entering clears the new-mission hint
                // that addMission raises.
                case 4:
                    if (missionCount == 0) {
                        message = "暂时无任务";
                        return;
                    }
                    cursor = 0;
                    row = 0;
                    showList = true;
                    listHeight = 65;
                    subState = 1;
                    GameScreen.showMissionHint = false;
                    break;
                case 5:
                    cursor = 0;
                    subState = 1;
                    break;
                }
                browsing = false;
                return;
            case -4:
                subState = 0;
                cursor = 0;
                // Tabs wrap from 5 to 0 going with -4 and from 0 to 5 going with -3. subState and
                // cursor are reset so the new tab starts unfocused.
                tabIndex = ++tabIndex > 5 ? 0 : tabIndex;
                return;
            case -3:
                subState = 0;
                cursor = 0;
                tabIndex = --tabIndex < 0 ? 5 : tabIndex;
                return;
            }
            return;
        } else {
            switch (tabIndex) {
            case 0:
                switch (key) {
                case -7:
                    charIndex = 0;
                    browsing = true;
                    return;
                case -4:
                    // Wraps over GameScreen.heroes: with three heroes, index 2 goes to 0 here, and
                    // 0 goes to 2 on -3.
                    charIndex = charIndex == GameScreen.heroes.length - 1 ? 0 : charIndex + 1;
                    return;
                case -3:
                    charIndex = (charIndex == 0 ? GameScreen.heroes.length : charIndex) - 1;
                    return;
                }
                return;
            case 1:
                switch (subState) {
                case 1:
                    switch (key) {
                    case -7:
                        cursor = 0;
                        listTop = 0;
                        charIndex = 0;
                        subState = 0;
                        // Leaving clears the text and its scroll so the next tab does not show
                        // this tab's description.
                        scrollOffset = 0;
                        showList = false;
                        listLines.removeAllElements();
                        browsing = true;
                        return;
                    case -6:
                    case -5:
                        // Collects the inventory rows that fit slot listTop + cursor, shows the
                        // first one and fills statDelta for it. With no match, matchIndices stays
                        // null, listLines stays empty and computeEquipDelta(-1, 0) zeroes
                        // statDelta, but subState still becomes 2.
                        pageOffset = 0;
                        row = 0;
                        filterItems(listTop + cursor);
                        listLines.removeAllElements();
                        int c = -1;
                        byte id = 0;
                        if (matchIndices != null) {
                            showItemText(itemList[matchIndices[row + pageOffset]][0], 162);
                            c = listTop + cursor;
                            id = itemList[matchIndices[0]][0];
                        }
                        computeEquipDelta(c, id);
                        subState = 2;
                        return;
                    // The slot position stays where it was; only the description follows the newly
                    // selected hero.
                    case -4:
                        charIndex = charIndex == GameScreen.heroes.length - 1 ? 0 : charIndex + 1;
                        if (GameScreen.heroes[charIndex].equipSlots[listTop + cursor] != -1) {
                            showItemText(GameScreen.heroes[charIndex].equipSlots[listTop + cursor], 162);
                        }
                        return;
                    case -3:
                        charIndex = (charIndex == 0 ? GameScreen.heroes.length : charIndex) - 1;
                        if (GameScreen.heroes[charIndex].equipSlots[listTop + cursor] != -1) {
                            showItemText(GameScreen.heroes[charIndex].equipSlots[listTop + cursor], 162);
                        }
                        return;
                    case -2:
                        // The six slots 0 to 5 are shown two at a time: cursor is the visible row
                        // (0 or 1) and listTop is the first visible slot. Example: cursor 1 with
                        // listTop 3 selects slot 4. The next -2 makes listTop 4 for slot 5, after
                        // which cursor + listTop is 5 and further presses do nothing.
                        if (cursor + listTop < 5) {
                            if(cursor == 1) {
                                ++listTop;
                            } else {
                                ++cursor;
                            }
                            if (GameScreen.heroes[charIndex].equipSlots[listTop + cursor] != -1) {
                                showItemText(GameScreen.heroes[charIndex].equipSlots[listTop + cursor], 162);
                            }
                        }
                        return;
                    case -1:
                        // Mirror of the downward move: once cursor is on the top row, listTop
                        // scrolls back, stopping at slot 0.
                        if (cursor + listTop > 0) {
                            if (cursor == 0) {
                                --listTop;
                            } else {
                                --cursor;
                            }
                            if (GameScreen.heroes[charIndex].equipSlots[listTop + cursor] != -1) {
                                showItemText(GameScreen.heroes[charIndex].equipSlots[listTop + cursor], 162);
                            }
                        }
                        return;
                    }
                    return;
                case 2:
                    switch (key) {
                    // Closes the replacement list, shows the equipped item's text again and zeroes
                    // statDelta.
                    case -7:
                        if (GameScreen.heroes[charIndex].equipSlots[cursor + listTop] != -1) {
                            showItemText(GameScreen.heroes[charIndex].equipSlots[cursor + listTop], 162);
                        }
                        computeEquipDelta(-1, 0);
                        subState = 1;
                        return;
                    case -6:
                    case -5:
                        System.out.println("===1");
                        if (matchIndices != null) {
                            // useItem reaches equipItem with cursor still holding the visible slot
                            // row, so the slot written is cursor + listTop. statDelta already
                            // holds the change for the highlighted candidate, computed when it was
                            // highlighted. If useItem refuses, only its message appears and the
                            // list stays open.
                            if (useItem(matchIndices[row + pageOffset], charIndex)) {
                                if (GameScreen.heroes[charIndex].equipSlots[cursor + listTop] != -1) {
                                    showItemText(GameScreen.heroes[charIndex].equipSlots[cursor + listTop], 162);
                                }
                                computeEquipDelta(-1, 0);
                                subState = 1;
                                pageOffset = 0;
                                row = 0;
                                return;
                            }
                        }
                        return;
                    case -2:
                        if (matchIndices != null) {
                            // Candidates page two at a time with pageOffset as the first one
                            // shown, so row never stays at 2. At the last candidate nothing moves,
                            // but the text and statDelta are still refreshed.
                            if (row + pageOffset + 1 < matchIndices.length) {
                                ++row;
                                if (row == 2) {
                                    --row;
                                    ++pageOffset;
                                }
                            }
                            showItemText(itemList[matchIndices[row + pageOffset]][0], 162);
                            computeEquipDelta(cursor + listTop, itemList[matchIndices[row + pageOffset]][0]);
                        }
                        return;
                    case -1:
                        if (matchIndices != null) {
                            // Moving up past row 0 scrolls pageOffset back, clamped at 0.
                            --row;
                            if (row < 0) {
                                ++row;
                                --pageOffset;
                                if (pageOffset < 0) {
                                    pageOffset = 0;
                                }
                            }
                            showItemText(itemList[matchIndices[row + pageOffset]][0], 162);
                            computeEquipDelta(cursor + listTop, itemList[matchIndices[row + pageOffset]][0]);
                        }
                        return;
                    }
                    return;
                }
                return;
            case 2:
                if (subState == 1) {
                    switch (key) {
                    case -7:
                        row = 0;
                        listTop = 0;
                        subState = 0;
                        showList = false;
                        listLines.removeAllElements();
                        browsing = true;
                        return;
                    case -6:
                    case -5:
                        // cursor -1 tells equipItem to choose the slot from the item type. cursor
                        // and listTop are saved first because equipItem sets cursor and zeroes
                        // listTop. cursor is restored in every case, and listTop after a
                        // successful use.
                        int c = cursor;
                        int s = listTop;
                        cursor = -1; //由equipItem按物品类型选择装备槽
                        if (itemCount != 0 && useItem(row + listTop, charIndex)) {
                            listTop = s; //equipItem按装备槽清零了列表偏移
                            // Using up a stack can leave the selection past the end. Example:
                            // itemCount drops from 3 to 2 with row 1 and listTop 1; 1 + 1 >= 2, so
                            // row becomes 0 and the selection moves to the new last row.
                            if (row + listTop >= itemCount) {
                                --row;
                                if (row < 0) {
                                    row = 0;
                                } else {
                                    showItemText(itemList[row + listTop][0], 162);
                                }
                            }
                            // Recomputes statDelta for whatever item is now selected; this is
                            // skipped when the inventory has emptied.
                            if (itemCount != 0) {
                                computeItemDelta(itemList[row + listTop][0]);
                            }
                        }
                        cursor = c;
                        return;
                    // Changing the hero recomputes the comparison against the new hero's equipped
                    // item.
                    case -4:
                        charIndex = charIndex == GameScreen.heroes.length - 1 ? 0 : charIndex + 1;
                        computeItemDelta(itemList[row + listTop][0]);
                        return;
                    case -3:
                        charIndex = (charIndex == 0 ? GameScreen.heroes.length : charIndex) - 1;
                        computeItemDelta(itemList[row + listTop][0]);
                        return;
                    case -2:
                        // The same two-row paging as the replacement list, over itemCount rows.
                        // statDelta is recomputed only when the selection actually moved.
                        if (itemCount != 0) {
                            if (row + listTop + 1 < itemCount) {
                                ++row;
                                if (row == 2) {
                                    --row;
                                    ++listTop;
                                }
                                computeItemDelta(itemList[row + listTop][0]);
                            }
                            showItemText(itemList[row + listTop][0], 162);
                        }
                        return;
                    case -1:
                        if (itemCount != 0) {
                            --row;
                            if (row < 0) {
                                ++row;
                                --listTop;
                                if (listTop < 0) {
                                    listTop = 0;
                                }
                                computeItemDelta(itemList[row + listTop][0]);
                            }
                            showItemText(itemList[row + listTop][0], 162);
                        }
                        return;
                    }
                    return;
                }
                break;
            case 3:
                // Pages skillList two rows at a time and shows each skill's description from
                // column 1 of Disciple.skillNames. Changing hero jumps back to that hero's first
                // skill.
                if (subState == 1) {
                    switch (key) {
                    case -7:
                        charIndex = 0;
                        row = 0;
                        listTop = 0;
                        subState = 0;
                        showList = false;
                        listLines.removeAllElements();
                        browsing = true;
                        return;
                    case -6:
                    case -5:
                        return;
                    case -4:
                        charIndex = charIndex == GameScreen.heroes.length - 1 ? 0 : charIndex + 1;
                        row = 0;
                        listTop = 0;
                        buildTextList(Disciple.skillNames[skillList[row + listTop]][1], 162);
                        return;
                    case -3:
                        charIndex = (charIndex == 0 ? GameScreen.heroes.length : charIndex) - 1;
                        row = 0;
                        listTop = 0;
                        buildTextList(Disciple.skillNames[skillList[row + listTop]][1], 162);
                        return;
                    case -2:
                        if (row + listTop + 1 < skillList.length) {
                            ++row;
                            if (row == 2) {
                                --row;
                                ++listTop;
                            }
                        }
                        buildTextList(Disciple.skillNames[skillList[row + listTop]][1], 162);
                        return;
                    case -1:
                        --row;
                        if (row < 0) {
                            ++row;
                            --listTop;
                            if (listTop < 0) {
                                listTop = 0;
                            }
                        }
                        buildTextList(Disciple.skillNames[skillList[row + listTop]][1], 162);
                        return;
                    }
                    return;
                }
                break;
            case 4:
                if (subState == 1) {
                    switch (key) {
                    case -7:
                        subState = 0;
                        showList = false;
                        listLines.removeAllElements();
                        browsing = true;
                        return;
                    case -6:
                    case -5:
                        return;
                    case -2:
                        // Moving down rebuilds the text here. paint also re-wraps the selected
                        // mission's text every frame while subState is 1, so the shown text
                        // follows row in both directions.
                        if (row + listTop + 1 < missionCount) {
                            ++row;
                            if (row == 2) {
                                --row;
                                ++listTop;
                            }
                        }
                        buildTextList(GameScreen.missionList[missionIds[row + listTop] * 6 + 4], 162);
                        return;
                    case -1:
                        --row;
                        if (row < 0) {
                            ++row;
                            --listTop;
                            if (listTop < 0) {
                                listTop = 0;
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                break;
            case 5:
                switch (subState) {
                case 1:
                    switch (key) {
                    case -7:
                        subState = 0;
                        browsing = true;
                        return;
                    case -6:
                    case -5:
                        // Entries 0 to 4 in order: return to the level, save, load, help, quit.
                        // Save and load open the three-slot list in subState 2 or 3. Help wraps
                        // every paragraph of MenuScreen.gameHelpText into one list 155 pixels
                        // high, and quit asks for confirmation in subState 5.
                        switch (cursor) {
                        case 0: //返回关卡
                            // Uses the same deferred exit as -7 while browsing.
                            tabIndex = 10;
                            return;
                        case 1: //保存记录
                            cursor = 0;
                            subState = 2;
                            return;
                        case 2: //读取记录
                            cursor = 0;
                            subState = 3;
                            return;
                        case 3: //游戏帮助
                            scrollPhase = 0;
                            scrollOffset = 0; //滚动偏移
                            showList = true;
                            listHeight = 155;
                            listLines.removeAllElements();
                            for (int i = 0; i < MenuScreen.gameHelpText.length; i++) {
                                Draw.wrapTextByChar(listLines, MenuScreen.gameHelpText[i], 162);
                            }
                            cursor = 0;
                            subState = 4;
                            return;
                        case 4: //退出游戏
                            subState = 5;
                            return;
                        default:
                            return;
                        }
                    case -4:
                    case -3:
                        return;
                    case -2:
                        // The menu cursor wraps from 4 to 0 and from 0 to 4.
                        cursor = ++cursor > 4 ? 0 : cursor;
                        return;
                    case -1:
                        cursor = --cursor < 0 ? 4 : cursor;
                        return;
                    }
                    return;
                case 2:
                case 3:
                    switch (key) {
                    case -7:
                        // Going back puts the cursor on the entry that opened the slot list:
                        // subState 2 gives 1 (save) and 3 gives 2 (load).
                        cursor = subState - 1;
                        subState = 1;
                        return;
                    case -2:
                        cursor = ++cursor > 2 ? 0 : cursor;
                        return;
                    case -1:
                        cursor = --cursor < 0 ? 2 : cursor;
                        return;
                    case -6:
                    case -5:
                        // Adding 4 turns a slot list into its confirmation prompt: 2 becomes 6 for
                        // save and 3 becomes 7 for load. Any slot can be saved into, but loading
                        // needs a slot whose first label differs from the empty-slot marker.
                        if (subState == 2) {
                            subState += 4;
                            return;
                        }
                        if (GameConfig.saveSlotLabels[cursor][0].equals("无记录")) {
                            return;
                        }
                        subState += 4;
                        return;
                    default:
                        return;
                    }
                case 4:
                    switch (key) {
                    case -7:
                        showList = false;
                        // Restores cursor 3 so the help entry stays highlighted after leaving the
                        // help text.
                        cursor = 3;
                        subState = 1;
                        listLines.removeAllElements();
                        return;
                    }
                    return;
                case 5:
                    switch (key) {
                    case -7:
                        subState = 1;
                        return;
                    // Only -6 confirms quitting; -5 does nothing here, unlike in the other
                    // prompts.
                    case -6:
                        subState = 0;
                        GameMIDlet.gameView.changeScene(3);
                        return;
                    }
                    return;
                case 6:
                case 7:
                    switch (key) {
                    case -7:
                        subState -= 4;
                        return;
                    case -6:
                    case -5:
                        // Saving returns to the slot list (6 becomes 2) so the new labels show.
                        // Loading resets the menu position, and the state itself is not read here:
                        // loadGame only starts a scene change.
                        if (subState == 6) {
                            saveGame(cursor);
                        } else {
                            loadGame(cursor);
                            tabIndex = 0;
                            subState = 0;
                            charIndex = 0;
                            cursor = 0;
                            row = 0;
                            listTop = 0;
                            medicineCount = 0;
                            return;
                        }
                        subState -= 4;
                        return;
                    }
                    return;
                }
                break;
            }
            return;
        }
    }
    /**
     * Maps the type to a slot: 0–3 to 0, 4 to 1, 5 to 2, 6 to 3, 7–8 to 4, anything else to -1.
     * Example: type 5 gives 5 − 3 = 2. Type 100 gives -1, which matches no case in
     * computeEquipDelta and leaves statDelta all zero.
     */
    private static void computeItemDelta(int item) { //按物品类型对应的装备槽(同equipItem)计算,非装备无变化
        int type = GameScreen.itemData[item][0] & 0x00FF;
        computeEquipDelta(type <= 3 ? 0 : type <= 6 ? type - 3 : type <= 8 ? 4 : -1, item);
    }
    /**
     * Fills statDelta with the change from swapping the item in slot of hero charIndex for itemId:
     * new values minus old, or just the new values when the slot is empty. Slot 0 maps itemData
     * columns 2, 3 and 4 to physical attack, magic attack and crit. Slots 1 to 3 map them to
     * physical defense, magic defense and dodge. Any other slot, such as -1, leaves all eight
     * entries zero.
     */
    private static void computeEquipDelta(int slot, int itemId) {
        statDelta[0] = 0;
        statDelta[1] = 0;
        statDelta[2] = 0;
        statDelta[3] = 0;
        statDelta[4] = 0;
        statDelta[5] = 0;
        statDelta[6] = 0;
        statDelta[7] = 0;
        switch (slot) {
        case 0:
            if (GameScreen.heroes[charIndex].equipSlots[slot] != -1) {
                // Example: if the new weapon's column 2 is 30 and the equipped one's is 20,
                // statDelta[0] becomes +10.
                statDelta[0] = GameScreen.itemData[itemId][2] - GameScreen.itemData[GameScreen.heroes[charIndex].equipSlots[slot]][2];
                statDelta[3] = GameScreen.itemData[itemId][3] - GameScreen.itemData[GameScreen.heroes[charIndex].equipSlots[slot]][3];
                statDelta[5] = GameScreen.itemData[itemId][4] - GameScreen.itemData[GameScreen.heroes[charIndex].equipSlots[slot]][4];
            } else {
                statDelta[0] = GameScreen.itemData[itemId][2];
                statDelta[3] = GameScreen.itemData[itemId][3];
                statDelta[5] = GameScreen.itemData[itemId][4];
            }
            return;
        case 1:
            if (GameScreen.heroes[charIndex].equipSlots[slot] != -1) {
                statDelta[1] = GameScreen.itemData[itemId][2] - GameScreen.itemData[GameScreen.heroes[charIndex].equipSlots[slot]][2];
                statDelta[2] = GameScreen.itemData[itemId][4] - GameScreen.itemData[GameScreen.heroes[charIndex].equipSlots[slot]][4];
                statDelta[4] = GameScreen.itemData[itemId][3] - GameScreen.itemData[GameScreen.heroes[charIndex].equipSlots[slot]][3];
            } else {
                statDelta[1] = GameScreen.itemData[itemId][2];
                statDelta[2] = GameScreen.itemData[itemId][4];
                statDelta[4] = GameScreen.itemData[itemId][3];
            }
            return;
        case 2:
            if (GameScreen.heroes[charIndex].equipSlots[slot] != -1) {
                statDelta[1] = GameScreen.itemData[itemId][2] - GameScreen.itemData[GameScreen.heroes[charIndex].equipSlots[slot]][2];
                statDelta[2] = GameScreen.itemData[itemId][4] - GameScreen.itemData[GameScreen.heroes[charIndex].equipSlots[slot]][4];
                statDelta[4] = GameScreen.itemData[itemId][3] - GameScreen.itemData[GameScreen.heroes[charIndex].equipSlots[slot]][3];
            } else {
                statDelta[1] = GameScreen.itemData[itemId][2];
                statDelta[2] = GameScreen.itemData[itemId][4];
                statDelta[4] = GameScreen.itemData[itemId][3];
            }
            return;
        case 3:
            if (GameScreen.heroes[charIndex].equipSlots[slot] != -1) {
                statDelta[1] = GameScreen.itemData[itemId][2] - GameScreen.itemData[GameScreen.heroes[charIndex].equipSlots[slot]][2];
                statDelta[2] = GameScreen.itemData[itemId][4] - GameScreen.itemData[GameScreen.heroes[charIndex].equipSlots[slot]][4];
                statDelta[4] = GameScreen.itemData[itemId][3] - GameScreen.itemData[GameScreen.heroes[charIndex].equipSlots[slot]][3];
            } else {
                statDelta[1] = GameScreen.itemData[itemId][2];
                statDelta[2] = GameScreen.itemData[itemId][4];
                statDelta[4] = GameScreen.itemData[itemId][3];
            }
            return;
        case 4:
        case 5:
            // In slots 4 and 5 the two items may differ in type, so the new item is added and the
            // old one subtracted on its own terms. A type 7 item gives columns 2, 3 and 4 as
            // physical attack, dodge and crit; any other type gives max HP and max mana. Example:
            // swapping a 50 max-HP item for a type 7 item with attack 5 gives attack +5 and maxHp
            // −50.
            if ((GameScreen.itemData[itemId][0] & 0x00FF) == 7) {
                statDelta[0] = GameScreen.itemData[itemId][2];
                statDelta[2] = GameScreen.itemData[itemId][3];
                statDelta[5] = GameScreen.itemData[itemId][4];
            } else {
                statDelta[6] = GameScreen.itemData[itemId][2];
                statDelta[7] = GameScreen.itemData[itemId][3];
            }
            if (GameScreen.heroes[charIndex].equipSlots[slot] != -1) {
                if ((GameScreen.itemData[GameScreen.heroes[charIndex].equipSlots[slot]][0] & 0x00FF) == 7) {
                    statDelta[0] -= GameScreen.itemData[GameScreen.heroes[charIndex].equipSlots[slot]][2];
                    statDelta[2] -= GameScreen.itemData[GameScreen.heroes[charIndex].equipSlots[slot]][3];
                    statDelta[5] -= GameScreen.itemData[GameScreen.heroes[charIndex].equipSlots[slot]][4];
                } else {
                    statDelta[6] -= GameScreen.itemData[GameScreen.heroes[charIndex].equipSlots[slot]][2];
                    statDelta[7] -= GameScreen.itemData[GameScreen.heroes[charIndex].equipSlots[slot]][3];
                }
            }
            return;
        }
    }
    /**
     * Draws the whole menu for the current state in panel coordinates. The origin is shifted so
     * the 176×204 panel is centred, and the shift is undone at the end. Order matters: frame and
     * tabs, the three status blocks, the gold bar, then the tab body, and the message box last so
     * it covers the rest.
     */
    public static void paint(Graphics g) {
        // Example: on a 240×320 screen the panel's top-left corner is at (32, 58).
        g.translate((GameConfig.screenWidth - 176) / 2, (GameConfig.screenHeight - 204) / 2);
        g.setColor(0x004D3A31);
        g.setClip(0, 0, 176, 204);
        g.fillRect(0, 0, 176, 204);
        g.setColor(0x00FFDD88);
        g.fillRect(3, 3, 170, 20);
        g.setColor(0x00AA7733);
        g.drawLine(0, 3, 176, 3);
        g.drawLine(0, 23, 176, 23);
        drawFrame(g, 0, 0, 176, 204);
        // Six tab sprites 26 pixels apart; the highlight sprite is drawn over the active tab.
        for (int i = 0; i < 6; i++) { //标签
            Draw.drawSpriteUp(g, icons[12], i, i * 26 + 10, 5, 36, 13);
            if (tabIndex == i) {
                Draw.drawSpriteUp(g, icons[2], i, i * 26 + 10, 5, 36, 13);
            }
        }
        // Inside a tab the other heroes are drawn first and dimmed, then the selected one last and
        // undimmed. Blocks are 48 pixels apart but their overlays are 74 wide, so drawing the
        // selected block last keeps it uncovered.
        if (!browsing) {
            for (int i = GameScreen.heroes.length - 1; i >= 0; i--) {
                if (i != charIndex) {
                    drawStatCard(g, i, true);
                }
            }
            for (int i = GameScreen.heroes.length - 1; i >= 0; i--) {
                if (i == charIndex) {
                    drawStatCard(g, i, false);
                }
            }
        } else {
            for (int i = GameScreen.heroes.length - 1; i >= 0; i--) {
                drawStatCard(g, i, true);
            }
        }
        g.setClip(22, 185, 132, 16); //帧画面金钱
        g.setColor(0x00FFDD87);
        g.fillRect(22, 185, 132, 16);
        g.setColor(0x00A77838);
        g.drawRect(22, 185, 133, 15);
        g.drawImage(icons[8], 83, 187, 0);
        // Gold is drawn with the same number strip and digit size used for every stat in this
        // panel.
        Draw.drawNumberFromLeft(g, icons[3], gold, 103, 190, 5, 7, 4, true);
        Draw.drawSpriteLeft(g, icons[1], 0, 0, 184, 21, 20);
        Draw.drawSpriteLeft(g, icons[1], 1, 155, 184, 21, 20);
        switch (tabIndex) {
        case 0: //人物
            if (!browsing) {
                for (int i = GameScreen.heroes.length - 1; i >= 0; i--) { //非当前角色
                    if (i != charIndex) {
                        drawCharCard(g, i, true);
                    }
                }
                for (int i = GameScreen.heroes.length - 1; i >= 0; i--) { //当前角色
                    if (i == charIndex) {
                        drawCharCard(g, i, false);
                    }
                }
            } else {
                for (int i = GameScreen.heroes.length - 1; i >= 0; i--) {
                    drawCharCard(g, i, true);
                }
            }
            break;
        case 1: //装备
            drawWindowFrame(g, 4, 25, 168, 55, 0x004D3A31);
            drawWindowFrame(g, 4, 127, 168, 28, 0x004D3A31);
            // Stat grid: six icons in three columns 52 pixels apart and two rows 12 apart, where
            // index i sits in column i % 3 and row i / 3. The deltas below use the same layout.
            for (int i = 0; i < 6; i++) {
                Draw.drawSpriteCell(g, icons[15], 0, i, 10 + i % 3 * 52, 129 + 12 * (i / 3), 11, 11);
            }
            Draw.drawNumberFromLeft(g, icons[3], GameScreen.heroes[charIndex].physicalAttack, 23, 132, 5, 7, 4, true);
            Draw.drawNumberFromLeft(g, icons[3], GameScreen.heroes[charIndex].physicalDefense, 75, 132, 5, 7, 4, true);
            Draw.drawNumberFromLeft(g, icons[3], GameScreen.heroes[charIndex].getDodgePercent(), 127, 132, 5, 7, 4, true);
            Draw.drawNumberFromLeft(g, icons[3], GameScreen.heroes[charIndex].magicAttack, 23, 144, 5, 7, 4, true);
            Draw.drawNumberFromLeft(g, icons[3], GameScreen.heroes[charIndex].magicDefense, 75, 144, 5, 7, 4, true);
            Draw.drawNumberFromLeft(g, icons[3], GameScreen.heroes[charIndex].getCritPercent(), 127, 144, 5, 7, 4, true);
            switch (subState) {
            case 0:
            case 1:
                // Shows two of the six slots, starting at listTop. Slot 5 reuses icon frame 4,
                // matching filterItems, which treats slots 4 and 5 alike.
                for (int i = listTop; i < listTop + 2; i++) {
                    String label = "";
                    if (GameScreen.heroes[charIndex].equipSlots[i] != -1) {
                        label = GameScreen.itemTexts[GameScreen.heroes[charIndex].equipSlots[i]][0];
                    }
                    drawItemRow(g, label, i == 5 ? 4 : i, 10, 30 + (i - listTop) * 23, 140, 22);
                }
                if (subState == 1) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    Draw.drawRegionAt(g, icons[0], 0, 0, 12, 10, 4, 35 + cursor * 23, 0);
                }
                // Scroll bar for six slots with two visible.
                drawListScrollBar(g, 160, 30, 45, 6, 2, listTop); //滚动条
                break;
            case 2:
                // Replacement list: the two candidates starting at pageOffset, each drawn with the
                // icon of the slot being changed. A missing candidate draws an empty row.
                for (int i = 0; i < 2; i++) {
                    String label = "";
                    if (matchIndices != null) {
                        if (pageOffset + i < matchIndices.length) {
                            label = GameScreen.itemTexts[itemList[matchIndices[pageOffset + i]][0]][0];
                        }
                    }
                    System.out.println(listTop + cursor);
                    drawItemRow(g, label, listTop + cursor == 5 ? 4 : listTop + cursor, 10, 30 + i * 23, 140, 22);
                }
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                Draw.drawRegionAt(g, icons[0], 0, 0, 12, 10, 4, 35 + row * 23, 0);
                // Only the first six deltas are drawn, so the max HP and max mana changes are not
                // shown, and zero deltas are skipped. Dodge (2) and crit (5) are divided by 100
                // for display, so 250 shows as 2.
                for (int i = 0; i < 6; i++) { //属性变化
                    if (statDelta[i] != 0) {
                        if (statDelta[i] > 0) { //+
                            Draw.drawSpriteLeft(g, icons[4], 0, 35 + i % 3 * 52, 132 + i / 3 * 12, 7, 7);
                            if (i == 2 || i == 5) {
                                Draw.drawNumberInRow(g, icons[5], 0, statDelta[i] / 100, 42 + i % 3 * 52, 132 + i / 3 * 12, 5, 7, 4, false);
                            } else {
                                Draw.drawNumberInRow(g, icons[5], 0, statDelta[i], 42 + i % 3 * 52, 132 + i / 3 * 12, 5, 7, 4, false);
                            }
                        } else { //-
                            Draw.drawSpriteLeft(g, icons[4], 1, 35 + i % 3 * 52, 132 + i / 3 * 12, 7, 7);
                            if (i == 2 || i == 5) {
                                Draw.drawNumberInRow(g, icons[5], 1, (Math.abs(statDelta[i])) / 100, 42 + i % 3 * 52, 132 + i / 3 * 12, 5, 7, 4, false);
                            } else {
                                Draw.drawNumberInRow(g, icons[5], 1, Math.abs(statDelta[i]), 42 + i % 3 * 52, 132 + i / 3 * 12, 5, 7, 4, false);
                            }
                        }
                    }
                }
                break;
            }
            drawWindowFrame(g, 4, 81, 168, 45, 0x004D3A31);
            // The text is clipped to listHeight and each line is drawn shifted up by scrollOffset,
            // which tick advances.
            g.setClip(7, 83, 162, listHeight);
            g.setColor(0x005C2700);
            for (int i = 0; i < listLines.size(); i++) { //文本列表
                g.drawString((String) listLines.elementAt(i), 7, 83 + i * Draw.lineHeight - scrollOffset, 20);
            }
            break;
        case 2: //物品
            drawWindowFrame(g, 4, 25, 168, 60, 0x004D3A31);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            for (int i = 0; i < 2; i++) {
                // Rows beyond itemCount get only their divider line. Names and counts use anchor
                // 36, bottom and left in MIDP Graphics terms.
                if (i + listTop < itemCount) {
                    g.setColor(0x00000000);
                    g.drawString(GameScreen.itemTexts[itemList[i + listTop][0]][0], 23, 51 + i * 25, 36);
                    g.drawString("" + itemList[i + listTop][1], 120, 51 + i * 25, 36);
                }
                g.setColor(0x00A77838);
                g.drawLine(17, 52 + i * 25, 147, 52 + i * 25);
            }
            drawListScrollBar(g, 160, 30, 45, itemCount, 2, listTop);
            if (subState == 1) {
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                Draw.drawRegionAt(g, icons[0], 0, 0, 12, 10, 4, 40 + row * 25, 0);
            }
            drawWindowFrame(g, 4, 86, 168, 69, 0x004D3A31);
            g.setClip(7, 88, 162, listHeight);
            for (int i = 0; i < listLines.size(); i++) { //文本列表
                g.drawString((String) listLines.elementAt(i), 7, 88 + i * Draw.lineHeight - scrollOffset, 20);
            }
            break;
        case 3: //技能
            // Built anew every frame from the selected hero: skill ids fill from index 0 and
            // ultimate ids are written from index 4. The tab 3 key handlers page over this same
            // array.
            skillList = null;
            skillList = new int[GameScreen.heroes[charIndex].skillIds.length + GameScreen.heroes[charIndex].ultimateIds.length];
            for (int i = 0; i < GameScreen.heroes[charIndex].skillIds.length; i++) {
                skillList[i] = GameScreen.heroes[charIndex].skillIds[i];
            }
            for (int i = 0; i < GameScreen.heroes[charIndex].ultimateIds.length; i++) {
                skillList[i + 4] = GameScreen.heroes[charIndex].ultimateIds[i];
            }
            drawWindowFrame(g, 4, 25, 168, 60, 0x004D3A31);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            for (int i = 0; i < 2; i++) {
                if (i + listTop < skillList.length) {
                    g.setColor(0x00000000);
                    g.drawString(Disciple.skillNames[skillList[i + listTop]][0], 23, 51 + i * 25, 36);
                    // The number beside each skill name is column 2 of Disciple.skillTable for
                    // that skill.
                    g.drawString("" + Disciple.skillTable[skillList[i + listTop]][2], 120, 51 + i * 25, 36);
                }
                g.setColor(0x00A77838);
                g.drawLine(17, 52 + i * 25, 147, 52 + i * 25);
            }
            drawListScrollBar(g, 160, 30, 45, skillList.length, 2, listTop);
            if (subState == 1) {
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                Draw.drawRegionAt(g, icons[0], 0, 0, 12, 10, 4, 40 + row * 25, 0);
            }
            drawWindowFrame(g, 4, 86, 168, 69, 0x004D3A31);
            g.setClip(7, 88, 162, listHeight);
            for (int i = 0; i < listLines.size(); i++) { //文本列表
                g.drawString((String) listLines.elementAt(i), 7, 88 + i * Draw.lineHeight - scrollOffset, 20);
            }
            break;
        case 4: //任务
            drawWindowFrame(g, 4, 25, 168, 60, 0x004D3A31);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            for (int i = 0; i < 2; i++) {
                if (i + listTop < missionCount) {
                    g.setColor(0x00000000);
                    g.drawString(GameScreen.missionList[missionIds[listTop + i] * 6], 23, 51 + i * 25, 36);
                }
                g.setColor(0x00A77838);
                g.drawLine(17, 52 + i * 25, 147, 52 + i * 25);
            }
            Draw.drawScrollBar(g, 160, 30, missionCount, 45, listTop, 2);
            if (subState == 1) {
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                Draw.drawRegionAt(g, icons[0], 0, 0, 12, 10, 4, 40 + row * 25, 0);
            }
            drawWindowFrame(g, 4, 86, 168, 69, 0x004D3A31);
            g.setClip(7, 88, 162, listHeight);
            // The selected mission's text (field 4 of its six-entry record in missionList) is
            // wrapped again on every frame. The list label above uses field 0.
            if (subState == 1) {
                listLines.removeAllElements();
                Draw.wrapTextByChar(listLines, GameScreen.missionList[missionIds[row + listTop] * 6 + 4], 162);
                for (int i = 0; i < listLines.size(); i++) { //文本列表
                    g.drawString((String) listLines.elementAt(i), 7, 88 + i * Draw.lineHeight - scrollOffset, 20);
                }
            }
            break;
        case 5: //系统
            switch (subState) {
            case 0:
            case 1:
                drawWindowFrame(g, 4, 25, 168, 159, 0x004D3A31);
                // Five menu entry sprites 20 pixels apart; the pointer sits at 61 + cursor × 20 to
                // line up with them.
                for (int i = 0; i < 5; i++) {
                    Draw.drawSpriteUp(g, icons[11], i, 66, 60 + i * 20, 47, 11);
                }
                if (subState == 1) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    Draw.drawRegionAt(g, icons[0], 0, 0, 12, 10, 44, 61 + cursor * 20, 0);
                }
                break;
            case 2:
            case 3:
            case 6:
            case 7:
                drawWindowFrame(g, 4, 25, 168, 159, 0x004D3A31);
                // Three save slots 51 pixels apart, showing labels 0 and 2 as saveGame fills them
                // (scene name and time). The selected slot gets a white outline and black text.
                for (int i = 0; i < 3; i++) { //记录状态
                    drawWindowFrame(g, 7, 28 + i * 51, 162, 50, 0x00FFDB8C);
                    drawOutline(g, 9, 30 + i * 51, 158, 46, cursor == i ? 0x00FFFFFF : 0x00A77838);
                    g.setColor(cursor == i ? 0x00000000 : 0x00A77838);
                    g.drawString(GameConfig.saveSlotLabels[i][0], 88, 32 + i * 51, 17);
                    g.drawString(GameConfig.saveSlotLabels[i][2], 88, 52 + i * 51, 17);
                }
                String label = null;
                // The save prompt differs for an empty slot and an occupied one. No prompt is
                // drawn in subStates 2 and 3.
                if (subState == 6) {
                    label = GameConfig.saveSlotLabels[cursor][0].equals("无记录") ? "是否存储记录" : "是否替换记录";
                } else if (subState == 7) {
                    label = "是否读取记录";
                }
                if (label != null) {
                    g.setColor(0x00F3C163);
                    g.setClip(10, 80, 156, 30);
                    g.fillRect(10, 80, 156, 30);
                    drawFrame(g, 10, 80, 156, 30);
                    g.setClip(10, 80, 156, 30);
                    g.setColor(0x005C2700);
                    g.drawString(label, 88, 85, 17);
                }
                break;
            case 4:
                drawWindowFrame(g, 4, 25, 168, 159, 0x004D3A31);
                g.setClip(4, 27, 168, listHeight);
                g.setColor(0x00000000);
                for (int i = 0; i < listLines.size(); i++) { //文本列表
                    g.drawString((String) listLines.elementAt(i), 7, 27 + i * Draw.lineHeight - scrollOffset, 20);
                }
                break;
            case 5:
                drawWindowFrame(g, 4, 25, 168, 159, 0x004D3A31);
                g.drawString("是否退出游戏", 88, 100, 17);
                break;
            }
            break;
        // Reached after a request to leave: frees the icon images and returns control with
        // GameScreen.menuOpen false and GameScreen.state 0.
        case 10:
            releaseIcons();
            GameScreen.menuOpen = false;
            GameScreen.state = 0;
            break;
        }
        // The message box is drawn last so it covers any tab, and onKey dismisses it on the next
        // key.
        if (!message.equals("")) {
            g.setColor(0x00F3C163);
            g.setClip(10, 84, 156, 30);
            g.fillRect(10, 84, 156, 30);
            drawFrame(g, 10, 84, 156, 30);
            g.setClip(10, 84, 156, 30);
            g.setColor(0x005C2700);
            g.drawString(message, 88, 89, 17);
        }
        g.translate(-(GameConfig.screenWidth - 176) / 2, -(GameConfig.screenHeight - 204) / 2);
    }
    /**
     * Draws a 5-pixel bar. pages = total − pageSize + 1 counts the possible first rows, and the
     * thumb height is height / pages. The ×10000 scaling keeps the fraction before it is
     * multiplied by top.
     */
    private static void drawListScrollBar(Graphics g, int x, int y, int height, int total, int pageSize, int top) {
        g.setClip(x, y, 5, height);
        g.setColor(0x00A77833);
        g.drawRect(x + 1, y, 2, height - 1);
        int pages = total - pageSize + 1;
        if (pages < 1) { //元素不足一屏
            pages = 1;
        }
        // Example: height 45, total 6 and pageSize 2 give 5 pages and a 9-pixel thumb, and top 2
        // puts it 18 pixels down. With total ≤ pageSize there is one page and the thumb fills the
        // track.
        int h = height / pages;
        int y2 = height * 10000 / pages;
        y2 = y2 * top / 10000;
        g.setColor(0x00FFE4AC);
        g.fillRect(x, y + y2, 5, h);
        g.setColor(0x0086602D);
        g.drawRect(x, y + y2, 4, h - 1);
    }
    /**
     * Draws one equipment row: a filled box with slot icon frame slotIcon at its left and the
     * label 28 pixels in, all clipped to the row.
     */
    private static void drawItemRow(Graphics g, String label, int slotIcon, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
        g.setColor(0x00F3C163);
        g.fillRect(x, y, width - 1, height);
        g.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 2);
        Draw.drawSpriteLeft(g, icons[10], slotIcon, x, y, 22, 22);
        g.setClip(x, y, width, height);
        g.setColor(0x00000000);
        g.drawString(label, x + 28, y + 2, 0);
    }
    /**
     * Draws hero index's 76×128 card, 47 pixels further right per index, so neighbouring cards
     * overlap. It holds a header with a hero-specific sprite (icons 6, 18 and 19 for indices 0 to
     * 2), the level, six combat stats, and current and next-level experience.
     */
    private static void drawCharCard(Graphics g, int index, boolean dimmed) {
        drawWindowFrame(g, index * 47 + 4, 27, 76, 128, 0x004D3A31);
        g.setColor(0x004D3A31);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.fillRect(index * 47 + 4 + 4, 32, 68, 20);
        drawFrame(g, index * 47 + 4 + 4, 32, 68, 20);
        drawOutline(g, index * 47 + 4 + 4, 55, 68, 95, 0x00A77838);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.drawLine(index * 47 + 4 + 8, 120, index * 47 + 4 + 67, 120);
        g.setClip(index * 47 + 4, 27, 76, 221);
        g.setColor(0x00F3C163);
        g.fillRect(index * 47 + 4 + 5, 56, 66, 13);
        Draw.drawSpriteUp(g, icons[12], 6, index * 47 + 4 + 18, 56, 36, 13);
        Draw.drawSpriteCell(g, icons[15], 0, 0, index * 47 + 4 + 10, 74, 11, 11);
        Draw.drawSpriteCell(g, icons[15], 0, 1, index * 47 + 4 + 10, 87, 11, 11);
        Draw.drawSpriteCell(g, icons[15], 0, 2, index * 47 + 4 + 10, 101, 11, 11);
        Draw.drawSpriteCell(g, icons[15], 0, 3, index * 47 + 4 + 39, 74, 11, 11);
        Draw.drawSpriteCell(g, icons[15], 0, 4, index * 47 + 4 + 39, 87, 11, 11);
        Draw.drawSpriteCell(g, icons[15], 0, 5, index * 47 + 4 + 39, 101, 11, 11);
        Draw.drawSpriteUp(g, icons[12], 7, index * 47 + 4 + 7, 122, 35, 13);
        Draw.drawSpriteUp(g, icons[12], 8, index * 47 + 4 + 7, 136, 35, 13);
        switch (index) {
        case 0:
            Draw.drawSpriteUp(g, icons[6], 0, index * 47 + 4 + 7 + 20, 37, 40, 11);
            break;
        case 1:
            Draw.drawSpriteUp(g, icons[18], 0, index * 47 + 4 + 7 + 20, 37, 40, 11);
            break;
        case 2:
            Draw.drawSpriteUp(g, icons[19], 0, index * 47 + 4 + 7 + 20, 37, 40, 11);
            break;
        }
        Draw.drawNumberFromLeft(g, icons[3], GameScreen.heroes[index].level, index * 47 + 4 + 45, 59, 5, 7, 4, true);
        Draw.drawNumberFromLeft(g, icons[3], GameScreen.heroes[index].physicalAttack, index * 47 + 4 + 24, 77, 5, 7, 4, true);
        Draw.drawNumberFromLeft(g, icons[3], GameScreen.heroes[index].physicalDefense, index * 47 + 4 + 24, 91, 5, 7, 4, true);
        Draw.drawNumberFromLeft(g, icons[3], GameScreen.heroes[index].getDodgePercent(), index * 47 + 4 + 24, 105, 5, 7, 4, true);
        Draw.drawNumberFromLeft(g, icons[3], GameScreen.heroes[index].magicAttack, index * 47 + 4 + 53, 77, 5, 7, 4, true);
        Draw.drawNumberFromLeft(g, icons[3], GameScreen.heroes[index].magicDefense, index * 47 + 4 + 53, 91, 5, 7, 4, true);
        Draw.drawNumberFromLeft(g, icons[3], GameScreen.heroes[index].getCritPercent(), index * 47 + 4 + 53, 105, 5, 7, 4, true);
        Draw.drawNumberFromLeft(g, icons[3], GameScreen.heroes[index].exp, index * 47 + 4 + 70, 127, 5, 7, 4, false);
        Draw.drawNumberFromLeft(g, icons[3], GameScreen.heroes[index].nextLevelExp, index * 47 + 4 + 70, 141, 5, 7, 4, false);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // The panel translation is taken off and added back into the coordinates, so the overlay
        // lands on the card's own area. The translation is then restored for later drawing.
        final int mx = g.getTranslateX();
        final int my = g.getTranslateY();
        g.translate(-mx, -my);
        if (dimmed) {
            // Dimming allocates a new 76×128 array of half-transparent black ARGB pixels on each
            // call and draws it with alpha processing on.
            int[] rgb = new int[76 * 128];
            for (int i = 0; i < rgb.length; i++) {
                rgb[i] = 0x88000000;
            }
            g.drawRGB(rgb, 0, 76, index * 47 + 4 + mx, 27 + my, 76, 128, true);
        }
        g.translate(mx, my);
    }
    /**
     * Fills a box with a 2-pixel border colour and a light interior, then paints two pixels along
     * each edge at all four corners in color. Callers pass the panel background colour there,
     * which cuts the corners.
     */
    private static void drawWindowFrame(Graphics g, int x, int y, int width, int height, int color) {
        g.setClip(x, y, width, height);
        g.setColor(0x00A77838);
        g.fillRect(x, y, width, height);
        g.setColor(0x00FFDB8C);
        g.fillRect(x + 2, y + 2, width - 4, height - 4);
        g.setColor(color);
        g.fillRect(x, y, 2, 1);
        g.fillRect(x, y + height - 1, 2, 1);
        g.fillRect(x, y, 1, 2);
        g.fillRect(x, y + height - 2, 1, 2);
        g.fillRect(x + width - 2, y, 2, 1);
        g.fillRect(x + width - 2, y + height - 1, 2, 1);
        g.fillRect(x + width - 1, y, 1, 2);
        g.fillRect(x + width - 1, y + height - 2, 1, 2);
    }
    /**
     * One-pixel rectangle outline with its four corner pixels left out.
     */
    private static void drawOutline(Graphics g, int x, int y, int width, int height, int color) {
        g.setClip(x, y, width, height);
        g.setColor(color);
        g.drawLine(x + 1, y, x + width - 2, y);
        g.drawLine(x + 1, y + height - 1, x + width - 2, y + height - 1);
        g.drawLine(x, y + 1, x, y + height - 2);
        g.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 2);
    }
    /**
     * Decorative frame: dark outer and inner rectangles around a lighter middle one, plus an 11×14
     * ornament from icons[9] at each corner. The last argument is 0, 2, 1 or 3 depending on the
     * corner.
     */
    private static void drawFrame(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
        g.setColor(0x00000100);
        g.drawRect(x, y, width - 1, height - 1);
        g.drawRect(x + 2, y + 2, width - 5, height - 5);
        g.setColor(0x00FF9987);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
        Draw.drawRegionAt(g, icons[9], 0, 0, 11, 14, x, y, 0);
        Draw.drawRegionAt(g, icons[9], 0, 0, 11, 14, x + width - 11, y, 2);
        Draw.drawRegionAt(g, icons[9], 0, 0, 11, 14, x, y + height - 14, 1);
        Draw.drawRegionAt(g, icons[9], 0, 0, 11, 14, x + width - 11, y + height - 14, 3);
    }
    /**
     * Appends missionId (stored as a byte) to a copy one entry longer. It then starts the
     * new-mission animation and raises the hint that entering the mission tab clears.
     */
    public static void addMission(int missionId) {
        missionCount++;
        byte[] temp = new byte[missionCount];
        for (int i = 0; i < missionIds.length; i++) {
            temp[i] = missionIds[i];
        }
        temp[missionIds.length] = (byte) missionId;
        missionIds = temp;
        GameScreen.newMissionAnim.setAnimation(0);
        GameScreen.showMissionHint = true;
    }
    /**
     * Copies every id except missionId into an array one entry shorter. The id must be present
     * exactly once, because the new array has room for exactly one fewer entry.
     */
    public static void removeMission(int missionId) {
        missionCount--;
        byte[] temp = new byte[missionCount];
        for (int i = 0, j = 0; i < missionIds.length; i++) {
            if (missionIds[i] != missionId) {
                temp[j] = missionIds[i];
                j++;
                GameScreen.showMissionHint = false;
            }
        }
        missionIds = temp;
    }
    /**
     * Collects into matchIndices the itemList rows whose type fits slot for hero charIndex. Slot 0
     * takes type 3 or the type equal to the hero's layer, slots 1, 2 and 3 take types 4, 5 and 6,
     * and slots 4 and 5 take 7 or 8.
     */
    private static void filterItems(int slot) {
        matchIndices = null;
        for (int i = 0; i < itemCount; i++) {
            matchFlag = false;
            switch (slot) {
            case 0:
                if ((GameScreen.itemData[itemList[i][0]][0] & 0x00FF) == GameScreen.heroes[charIndex].layer
                                || (GameScreen.itemData[itemList[i][0]][0] & 0x00FF) == 3) {
                    matchFlag = true;
                }
                break;
            case 1:
                if ((GameScreen.itemData[itemList[i][0]][0] & 0x00FF) == 4) {
                    matchFlag = true;
                }
                break;
            case 2:
                if ((GameScreen.itemData[itemList[i][0]][0] & 0x00FF) == 5) {
                    matchFlag = true;
                }
                break;
            case 3:
                if ((GameScreen.itemData[itemList[i][0]][0] & 0x00FF) == 6) {
                    matchFlag = true;
                }
                break;
            case 4:
            case 5:
                if ((GameScreen.itemData[itemList[i][0]][0] & 0x00FF) == 7
                                || (GameScreen.itemData[itemList[i][0]][0] & 0x00FF) == 8) {
                    matchFlag = true;
                }
                break;
            }
            // The array grows by one element per match and stays null when nothing matches; both
            // callers check for null.
            if (matchFlag) {
                if (matchIndices == null) {
                    matchIndices = new int[1];
                    matchIndices[0] = i;
                } else {
                    int[] newArray = new int[matchIndices.length + 1];
                    System.arraycopy(matchIndices, 0, newArray, 0, matchIndices.length);
                    newArray[newArray.length - 1] = i;
                    matchIndices = null;
                    matchIndices = newArray;
                }
            }
        }
    }
    /**
     * Takes one unit from row listIndex. A stack of 1 is removed by shifting every later row up
     * one and reducing itemCount; a larger stack just loses one. Nothing happens on an empty
     * inventory. Example: rows A×1 and B×3 with listIndex 0 leave B×3 in row 0 and itemCount 1.
     */
    public static void removeItem(int listIndex) {
        if (itemCount > 0) {
            if (itemList[listIndex][1] == 1) {
                for (; listIndex < itemCount - 1; listIndex++) {
                    itemList[listIndex][0] = itemList[listIndex + 1][0];
                    itemList[listIndex][1] = itemList[listIndex + 1][1];
                }
                itemCount--;
            } else {
                itemList[listIndex][1]--;
            }
        }
    }
    /**
     * Adds count units of itemId, merging into the first stack of that id that would stay below
     * 99, otherwise starting a new row. Example: 98 plus 1 makes 99, which fails the < 99 test, so
     * a second row is started. Ids and counts are stored as bytes.
     */
    public static void addItem(int itemId, int count) {
        // When full, the table grows by 10 rows before the search, even if the item then merges.
        // The existing row arrays are moved into the larger table by System.arraycopy.
        if (itemCount >= itemList.length) {
            byte[][] temp = new byte[itemCount + 10][2];
            System.arraycopy(itemList, 0, temp, 0, itemCount);
            itemList = temp;
        }
        for (int i = 0; i < itemCount; i++) {
            if (itemList[i][0] == itemId && itemList[i][1] + count < 99) {
                itemList[i][1] += count;
                return;
            }
        }
        itemList[itemCount][0] = (byte) itemId;
        itemList[itemCount][1] = (byte) count;
        itemCount++;
    }
    /**
     * Only records which store record to load (slot 0 becomes record 2) and switches scene; no
     * state is read here.
     */
    private static void loadGame(int slot) {
        GameConfig.recordToLoad = slot + 2;
        GameMIDlet.gameView.changeScene(4);
    }
    /**
     * Writes the slot's labels, then one binary record of the game state, which goes to
     * SaveStore.writeRecord under slot. Label 0 is the scene name, 1 the date as year/month/day
     * and 2 the time as hour:minute:second, without zero padding, as in 9:5:30.
     */
    private static void saveGame(int slot) {
        byte[] data = null;
        GameConfig.saveSlotLabels[slot][0] = ScriptEngine.sceneName;
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1 two lines below.
        textBuffer.append(calendar.get(Calendar.YEAR));
        textBuffer.append("/");
        textBuffer.append(calendar.get(Calendar.MONTH) + 1);
        textBuffer.append("/");
        textBuffer.append(calendar.get(Calendar.DAY_OF_MONTH));
        GameConfig.saveSlotLabels[slot][1] = textBuffer.toString();
        textBuffer.delete(0, textBuffer.length());
        textBuffer.append(calendar.get(Calendar.HOUR_OF_DAY));
        textBuffer.append(":");
        textBuffer.append(calendar.get(Calendar.MINUTE));
        textBuffer.append(":");
        textBuffer.append(calendar.get(Calendar.SECOND));
        GameConfig.saveSlotLabels[slot][2] = textBuffer.toString();
        textBuffer.delete(0, textBuffer.length());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(baos);
        // Field order, which any reader must follow exactly: scene number, the two scroll ints,
        // weather, music, party size and each member's layer, every hero in MenuScreen.allHeroes,
        // and five ints per scene object. Then come the item and medicine counts as shorts, the
        // id/count byte pairs, gold, the mission data after a short length, and missionCount
        // followed by the active mission ids.
        try {
            os.writeInt(GameConfig.sceneNumber);
            os.writeInt(SoundPlayer.getScrollCol());
            os.writeInt(SoundPlayer.getScrollRow());
            os.writeByte(GameScreen.weatherType);
            os.writeByte(ScriptEngine.musicId);
            os.writeByte(GameScreen.heroes.length);
            for (int i = 0; i < GameScreen.heroes.length; i++) {
                os.writeByte(GameScreen.heroes[i].layer);
            }
            for (int i = 0; i < MenuScreen.allHeroes.length; i++) {
                MenuScreen.allHeroes[i].save(os);
            }
            for (int i = 0; i < GameScreen.sceneObjects.length; i++) {
                os.writeInt(GameScreen.sceneObjects[i].posX);
                os.writeInt(GameScreen.sceneObjects[i].posY);
                os.writeInt(GameScreen.sceneObjects[i].objectMapX);
                os.writeInt(GameScreen.sceneObjects[i].objectMapY);
                os.writeInt(GameScreen.sceneObjects[i].animIndex);
            }
            os.writeShort(itemCount);
            os.writeShort(medicineCount);
            for (int i = 0; i < itemCount; i++) {
                for (int j = 0; j < 2; j++) {
                    os.writeByte(itemList[i][j]);
                }
            }
            os.writeInt(gold);
            os.writeShort(GameScreen.missionData.length);
            for (int i = 0; i < GameScreen.missionData.length; i++) {
                os.writeByte(GameScreen.missionData[i]);
            }
            os.writeByte(missionCount);
            for (int i = 0; i < missionCount; i++) {
                os.writeByte(missionIds[i]);
            }
            // The bytes are taken before close. If any write throws, data stays null and
            // writeRecord receives null.
            data = baos.toByteArray();
            os.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SaveStore.writeRecord(slot, data);
    }
    /**
     * Applies the item in row listIndex to hero heroIndex and sets a result message, returning
     * whether it was used. Types 0–2 work only when the type equals heroIndex; types 3–8 work for
     * anyone. Both need itemData column 5 at or below the hero's level and go through equipItem,
     * which uses statDelta as already computed. Type 100 is a consumable; any other type returns
     * true without doing anything.
     */
    private static boolean useItem(int listIndex, int heroIndex) {
        frameTick = 0;
        byte itemId = itemList[listIndex][0];
        switch (GameScreen.itemData[itemId][0] & 0x00FF) {
        case 0:
        case 1:
        case 2:
            if ((GameScreen.itemData[itemId][0] & 0x00FF) == heroIndex) {
                if (GameScreen.itemData[itemId][5] <= GameScreen.heroes[charIndex].level) {
                    equipItem(heroIndex, itemId, listIndex);
                    message = "装备成功";
                    return true;
                } else {
                    message = "等级不够";
                    return false;
                }
            } else {
                message = "专属武器";
                return false;
            }
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
            if (GameScreen.itemData[itemId][5] <= GameScreen.heroes[charIndex].level) {
                equipItem(heroIndex, itemId, listIndex);
                message = "装备成功";
                return true;
            } else {
                message = "等级不够";
                return false;
            }
        case 100:
            // For consumables, bits 12–13 of the type word must be zero. Bit 14 set means the
            // whole party is affected, and bits 8–9 choose HP (0), mana (1) or both (2).
            if (((GameScreen.itemData[itemId][0] >> 12) & 3) == 0) {
                if (((GameScreen.itemData[itemId][0] >> 12) & 4) != 0) {
                    switch ((GameScreen.itemData[itemId][0] >> 8) & 3) {
                    case 0:
                        for (int j = 0; j < GameScreen.heroes.length; j++) {
                            // 10-bit fixed point: column 2 is a percentage of the maximum and
                            // column 3 is added before the shift, because + binds tighter than >>.
                            // Example: maxHp 500, column 2 = 20 and column 3 = 0 give (512000 /
                            // 100) × 20 = 102400, and >> 10 gives 100 HP. The result is then
                            // clamped to the maximum.
                            GameScreen.heroes[j].hp += ((GameScreen.heroes[j].maxHp << 10) / 100) * GameScreen.itemData[itemId][2] + GameScreen.itemData[itemId][3] >> 10;
                            if (GameScreen.heroes[j].hp > GameScreen.heroes[j].maxHp) {
                                GameScreen.heroes[j].hp = GameScreen.heroes[j].maxHp;
                            }
                        }
                        break;
                    case 1:
                        for (int j = 0; j < GameScreen.heroes.length; j++) {
                            GameScreen.heroes[j].mana += ((GameScreen.heroes[j].maxMana << 10) / 100) * GameScreen.itemData[itemId][2] + GameScreen.itemData[itemId][3] >> 10;
                            if (GameScreen.heroes[j].mana > GameScreen.heroes[j].maxMana) {
                                GameScreen.heroes[j].mana = GameScreen.heroes[j].maxMana;

                            }
                        }
                        break;
                    case 2:
                        for (int j = 0; j < GameScreen.heroes.length; j++) {
                            GameScreen.heroes[j].hp += ((GameScreen.heroes[j].maxHp << 10) / 100) * GameScreen.itemData[itemId][2] + GameScreen.itemData[itemId][3] >> 10;
                            if (GameScreen.heroes[j].hp > GameScreen.heroes[j].maxHp) {
                                GameScreen.heroes[j].hp = GameScreen.heroes[j].maxHp;
                            }

                            GameScreen.heroes[j].mana += ((GameScreen.heroes[j].maxMana << 10) / 100) * GameScreen.itemData[itemId][2] + GameScreen.itemData[itemId][3] >> 10;
                            if (GameScreen.heroes[j].mana > GameScreen.heroes[j].maxMana) {
                                GameScreen.heroes[j].mana = GameScreen.heroes[j].maxMana;
                            }
                        }
                        break;
                    }
                } else {
                    switch ((GameScreen.itemData[itemId][0] >> 8) & 3) {
                    case 0:
                        GameScreen.heroes[heroIndex].hp += ((GameScreen.heroes[heroIndex].maxHp << 10) / 100) * GameScreen.itemData[itemId][2] + GameScreen.itemData[itemId][3] >> 10;
                        if (GameScreen.heroes[heroIndex].hp > GameScreen.heroes[heroIndex].maxHp) {
                            GameScreen.heroes[heroIndex].hp = GameScreen.heroes[heroIndex].maxHp;
                        }
                        break;
                    case 1:
                        GameScreen.heroes[heroIndex].mana += ((GameScreen.heroes[heroIndex].maxMana << 10) / 100) * GameScreen.itemData[itemId][2] + GameScreen.itemData[itemId][3] >> 10;
                        if (GameScreen.heroes[heroIndex].mana > GameScreen.heroes[heroIndex].maxMana) {
                            GameScreen.heroes[heroIndex].mana = GameScreen.heroes[heroIndex].maxMana;

                        }
                        break;
                    case 2:
                        GameScreen.heroes[heroIndex].hp += ((GameScreen.heroes[heroIndex].maxHp << 10) / 100) * GameScreen.itemData[itemId][2] + GameScreen.itemData[itemId][3] >> 10;
                        if (GameScreen.heroes[heroIndex].hp > GameScreen.heroes[heroIndex].maxHp) {
                            GameScreen.heroes[heroIndex].hp = GameScreen.heroes[heroIndex].maxHp;
                        }

                        GameScreen.heroes[heroIndex].mana += ((GameScreen.heroes[heroIndex].maxMana << 10) / 100) * GameScreen.itemData[itemId][2] + GameScreen.itemData[itemId][3] >> 10;
                        if (GameScreen.heroes[heroIndex].mana > GameScreen.heroes[heroIndex].maxMana) {
                            GameScreen.heroes[heroIndex].mana = GameScreen.heroes[heroIndex].maxMana;
                        }
                        break;
                    }
                }
                // A consumable loses one unit on every successful use; equipment leaves the
                // inventory inside equipItem instead.
                removeItem(listIndex);
                message = "使用成功";
                return true;
            } else {
                message = "此药品无法使用";
                return false;
            }
        default:
            return true;
        }
    }
    /**
     * Adds statDelta to hero heroIndex, then clamps HP and mana to their possibly lower new
     * maximums. When cursor is -1, the slot comes from the item type (0–3 to 0, 4 to 1, 5 to 2, 6
     * to 3, 7–8 to 4) with listTop 0. Otherwise cursor + listTop is the slot chosen in the
     * equipment tab.
     */
    private static void equipItem(int heroIndex, int itemId, int listIndex) {
        GameScreen.heroes[heroIndex].physicalAttack += statDelta[0];
        GameScreen.heroes[heroIndex].physicalDefense += statDelta[1];
        GameScreen.heroes[heroIndex].dodgeRate += statDelta[2];
        GameScreen.heroes[heroIndex].magicAttack += statDelta[3];
        GameScreen.heroes[heroIndex].magicDefense += statDelta[4];
        GameScreen.heroes[heroIndex].critRate += statDelta[5];
        GameScreen.heroes[heroIndex].maxHp += statDelta[6];
        GameScreen.heroes[heroIndex].maxMana += statDelta[7];
        // Example: if maxHp drops from 400 to 350 while hp is 380, hp becomes 350.
        if (GameScreen.heroes[heroIndex].maxHp < GameScreen.heroes[heroIndex].hp) {
            GameScreen.heroes[heroIndex].hp = GameScreen.heroes[heroIndex].maxHp;
        }
        if (GameScreen.heroes[heroIndex].maxMana < GameScreen.heroes[heroIndex].mana) {
            GameScreen.heroes[heroIndex].mana = GameScreen.heroes[heroIndex].maxMana;
        }
        if (cursor == -1) { //物品界面调用时按物品类型选择装备槽
            listTop = 0;
            switch (GameScreen.itemData[itemId][0] & 0x00FF) {
            case 0:
            case 1:
            case 2:
            case 3:
                cursor = 0;
                break;
            case 4:
                cursor = 1;
                break;
            case 5:
                cursor = 2;
                break;
            case 6:
                cursor = 3;
                break;
            case 7:
            case 8:
                cursor = 4;
                break;
            }
        }
        // The previously equipped item returns to the inventory before the new item's row is
        // removed. addItem only appends a row or adds to a stack, so listIndex still points at the
        // item being equipped.
        if (GameScreen.heroes[charIndex].equipSlots[cursor + listTop] != -1) {
            addItem(GameScreen.heroes[charIndex].equipSlots[cursor + listTop], 1);
        }
        GameScreen.heroes[charIndex].equipSlots[cursor + listTop] = (short) itemId;
        removeItem(listIndex);
    }
    /**
     * Draws hero index's status block under the panel, 48 pixels further right per index. It holds
     * a sprite frame chosen by the hero's layer, three 47-pixel bars for HP, mana and fury, and
     * current/maximum numbers.
     */
    private static void drawStatCard(Graphics g, int index, boolean dimmed) {
        Draw.drawSpriteLeft(g, icons[16], GameScreen.heroes[index].layer, 3 + index * 48, 158, 27, 27);
        Draw.drawSpriteUp(g, icons[7], 0, index * 48 + 30, 158, 47, 9);
        Draw.drawSpriteUp(g, icons[7], 0, index * 48 + 30, 167, 47, 9);
        Draw.drawSpriteUp(g, icons[7], 0, index * 48 + 30, 176, 47, 9);
        // Each bar draws the full image through a clip whose width is Draw.scaleFixed(47, current,
        // maximum), so only that part of the image shows.
        g.setClip(index * 48 + 30, 158, Draw.scaleFixed(47, GameScreen.heroes[index].hp, GameScreen.heroes[index].maxHp), 9);
        g.drawImage(icons[7], index * 48 + 30, 150, 0);
        g.setClip(index * 48 + 30, 167, Draw.scaleFixed(47, GameScreen.heroes[index].mana, GameScreen.heroes[index].maxMana), 9);
        g.drawImage(icons[7], index * 48 + 30, 151, 0);
        g.setClip(index * 48 + 30, 176, Draw.scaleFixed(47, GameScreen.heroes[index].fury, GameScreen.heroes[index].maxFury), 9);
        g.drawImage(icons[7], index * 48 + 30, 152, 0);
        Draw.drawNumberFromLeft(g, icons[3], GameScreen.heroes[index].hp, 54 + index * 48, 155, 5, 7, 4, false);
        Draw.drawSpriteLeft(g, icons[3], 10, 54 + index * 48, 155, 5, 7);
        Draw.drawNumberFromLeft(g, icons[3], GameScreen.heroes[index].maxHp, 59 + index * 48, 155, 5, 7, 4 , true);
        Draw.drawNumberFromLeft(g, icons[3], GameScreen.heroes[index].mana, 54 + index * 48, 164, 5, 7, 4, false);
        Draw.drawSpriteLeft(g, icons[3], 10, 54 + index * 48, 164, 5, 7);
        Draw.drawNumberFromLeft(g, icons[3], GameScreen.heroes[index].maxMana, 59 + index * 48, 164, 5, 7, 4, true);
        Draw.drawNumberFromLeft(g, icons[3], GameScreen.heroes[index].fury, 54 + index * 48, 173, 5, 7, 4, false);
        Draw.drawSpriteLeft(g, icons[3], 10, 54 + index * 48, 173, 5, 7);
        Draw.drawNumberFromLeft(g, icons[3], GameScreen.heroes[index].maxFury, 59 + index * 48, 173, 5, 7, 4, true);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        final int mx = g.getTranslateX();
        final int my = g.getTranslateY();
        g.translate(-mx, -my);
        // The overlay is 74×30 pixels of half-transparent black, wider than the 48-pixel spacing,
        // which is why paint draws the selected block last.
        if (dimmed) {
            int[] rgb = new int[37 * 2 * 30];
            for (int i = 0; i < rgb.length; i++) {
                rgb[i] = 0x88000000;
            }
            g.drawRGB(rgb, 0, 37 * 2, index * 48 + 3 + mx, 155 + my, 37 * 2, 30, true);
        }
        g.translate(mx, my);
    }
    /**
     * Drops every icon reference. It does nothing when the icons are already released, and
     * resetAll loads them again.
     */
    public static void releaseIcons() {
        if (icons != null) {
            for (int i = 0; i < icons.length; i++) {
                icons[i] = null;
            }
            icons = null;
        }
    }
}
