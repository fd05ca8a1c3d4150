/*
 * Runs a turn-based battle screen. loadBattle builds the heroes, enemies, rewards and images;
 * updateBattle advances one frame of logic; handleKey turns key presses into menu and targeting
 * choices; drawBattle paints the scene; resetBattle tears it all down. All state sits in static
 * fields shared by these calls, so loadBattle must run first and resetBattle last. Control flows
 * through actionQueue, a tree of TreeNode steps whose int action codes are dispatched by matching
 * switches in the update, key and draw code. prependAction queues a step to run next, appendAction
 * queues a step to run after the current chain unwinds, and addParallelAction adds a slot that
 * runs alongside the current one. finishAction marks a slot done and moves the queue on, while
 * nextHeroTurn and nextEnemyTurn alternate the two sides and stateTimer counts frames for each
 * step.
 */
package unnamed;

import controller.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static battle controller: the constructor only creates a BattleLogic, and every method below
 * works on the static fields that follow.
 */
public final class BattleScene {

    /**
     * When set, a {round, phase} pair. updateBattle hands control back by setting GameScreen.state
     * to 1 as soon as the low 16 bits of turnCount equal element 0 and the high bits equal element
     * 1, then clears the field so the trigger fires once. On party defeat, an element 0 of 999
     * makes a scripted battle take the fade path instead of the transition.
     */
    public static int[] scriptTurn = null;
    /**
     * Battle images in fixed slots filled by loadBattle. Only slots 0, 4 to 11, 18 to 25, 30, 32
     * and 33 are loaded, so drawing code may only use those indexes.
     */
    public static Image[] img = null;
    /**
     * Labels of the five battle commands, indexed like commandIndex 0 to 4. handleKey gives 0 the
     * regular skill list, 1 a plain attack, 2 defend, 3 the item list and 4 the ultimate skill
     * list.
     */
    public static String[] commandLabels = {"\u672f", "\u653b", "\u5fa1", "\u7269", "\u7edd"};
    /**
     * Resting positions of the command ring: slot 0 sits 30 px above the centre, slots 1 and 4 at
     * the sides, and slots 2 and 3 below. Slot k is filled by command (commandIndex + k) % 5, so
     * the selected command always comes to rest in slot 0 at the top.
     */
    public static int[] menuHomeX = {GameConfig.halfWidth, GameConfig.halfWidth - 40, GameConfig.halfWidth - 20,
            GameConfig.halfWidth + 20, GameConfig.halfWidth + 40};
    /**
     * Vertical half of the same five slots: 30 above the centre, level with it, 30 below, 30
     * below, level.
     */
    public static int[] menuHomeY = {GameConfig.halfHeight - 30, GameConfig.halfHeight, GameConfig.halfHeight + 30,
            GameConfig.halfHeight + 30, GameConfig.halfHeight};
    /**
     * Current drawn position of each command, indexed by command rather than by slot. All start at
     * the screen centre, so the first slide animation fans them out to their slots.
     */
    public static int[] menuX = {GameConfig.halfWidth, GameConfig.halfWidth, GameConfig.halfWidth,
            GameConfig.halfWidth, GameConfig.halfWidth};
    public static int[] menuY = {GameConfig.halfHeight, GameConfig.halfHeight, GameConfig.halfHeight,
            GameConfig.halfHeight, GameConfig.halfHeight};
    /**
     * Whose health an item or enemy action affects. An enemy attack resets it to -1; items set 0
     * for one downed hero, 1 for every living hero, 2 for one chosen hero and 100 for the escape
     * item; action 10 tests for 8 to check every enemy for kills.
     */
    public static int targetMode = 0;
    /**
     * Frame counter of action 30 from 0 to 8. It indexes numberOffsets[1] to lift regeneration
     * numbers, and on reaching 9 the gains are applied and it wraps to 0.
     */
    public static int regenTick = 0;
    /**
     * Offsets for floating damage numbers in x/y row pairs: style s uses row 2s for horizontal
     * drift and row 2s + 1 for the rise, indexed by the number's frame. Style 0 drifts left and
     * style 1 right, both on the same rising curve; e.g. style 1 at frame 3 is drawn 3 px right
     * and 85 px up. A number lives 8 frames, the length of its x row, so the ninth y entry is
     * never reached.
     */
    public static int[][] numberOffsets = {{0, -1, -2, -3, -4, -5, -6, -7},
            {-50, -70, -80, -85, -88, -90, -91, -92, -93},
            {0, 1, 2, 3, 4, 5, 6, 7}, {-50, -70, -80, -85, -88, -90, -91, -92, -93}};
    public static int effectIndex = 0;
    /**
     * Index into heroes of the hero whose turn or action is running; during the enemy phase it is
     * the hero being attacked.
     */
    public static int activeHero = 0;
    /**
     * Index into enemies of the enemy a hero is aiming at or, during the enemy phase, the enemy
     * taking its turn.
     */
    public static int activeEnemy = 0;
    /**
     * Copy of activeHero taken when an item is confirmed, restored before the item applies,
     * because the revive path overwrites activeHero with its target.
     */
    public static int savedActiveHero = 0;
    /**
     * Set to 1 once every hero is down; loadBattle resets it to 0.
     */
    public static int defeated = 0;
    /**
     * Vertical pixel offset of the description text in the list box. Action 6 decrements it each
     * frame and wraps it to 80, and every cursor move resets it to 0.
     */
    public static int textScroll = 0;
    public static int statusRow = 0;
    /**
     * Level of the chosen regular skill, captured when it is picked. Mana is paid from column 3 +
     * skillLevel of Disciple.skillStatTable.
     */
    public static int skillLevel = 0;
    /**
     * Battle sprites for the party, one per GameScreen.heroes entry in the same order. Each
     * sprite's layer is overwritten with its own index, so GameScreen.heroes[heroes[i].layer]
     * reaches the matching party record.
     */
    public static Hero[] heroes = null;
    /**
     * Enemy sprites. Random battles allocate five, while scripted battles use the array already in
     * place. stats[0] is current HP, stats[10] its maximum and stats[9] the height of the HP bar
     * above the sprite.
     */
    public static TrailEffect[] enemies = null;
    /**
     * Shared one-shot effect animation (strike, item glow or death burst). Each step that replaces
     * it releases the old one first.
     */
    public static Sprite effectSprite = null;
    /**
     * Marker drawn over the acting or targeted hero; drawBattle advances it one frame per call.
     */
    public static Sprite pointerSprite = null;
    /**
     * Flash played over each stat on the result card while a leveled-up hero's stats count up.
     */
    public static Sprite statUpSprite = null;
    /**
     * Heroes followed by enemies. sortSprites reorders this array every update, so drawBattle
     * paints it back to front.
     */
    public static Unit[] allUnits = null;
    /**
     * Action code to resume after a message box (action 4) or a finished script (action 27)
     * closes, or when backing out of enemy targeting.
     */
    public static int returnAction = 0;
    /**
     * Which of the six result stats, 0 to 5, is animating in result step 7.
     */
    public static int statIndex = 0;
    /**
     * Hero whose experience and level-ups the result screen is processing. Step 2 advances it
     * until it equals heroes.length.
     */
    public static int resultHero = 0;
    /**
     * Bit flags: 1 is set when a hero reaches its target after a run, and 2 when an item is used.
     * drawBattle only plays the item effect while the byte is 0, and action 8 clears it once the
     * user's animation ends.
     */
    public static byte effectFlags = 0;
    /**
     * Round counter in the low 16 bits, with bit 16 set while enemies act. nextHeroTurn sets the
     * bit and nextEnemyTurn increments and masks with 0xffff, so round 3's enemy phase reads
     * 0x10003 and the next hero phase reads 4.
     */
    public static int turnCount = 0;
    /**
     * Frame counter incremented at the end of each updateBattle and reset by the steps that time
     * themselves. Steps that want the next frame to read 0 set it to -1, and it wraps to 0 past
     * 100000.
     */
    public static int stateTimer = 0;
    /**
     * Highlighted row among the four visible list rows, 0 to 3. The chosen entry is
     * listEntries[listTop + listCursor].
     */
    public static int listCursor = 0;
    /**
     * Index of the first list entry shown. It scrolls when the cursor is pushed above row 0 or
     * below row 3.
     */
    public static int listTop = 0;
    /**
     * Text for the message box (action 4) and for the level-up prompt in result steps 4 and 6.
     */
    public static String message = "";
    /**
     * Item id under the cursor in the item or shop list, used for its data, description and price.
     */
    public static int selectedItemId = 0;
    /**
     * High byte of the chosen item's first data word (itemData[id][0] >> 8). The low three bits
     * give the item kind, and 0x10, 0x20 and 0x40 choose the targeting path.
     */
    public static int itemFlags = 0;
    /**
     * Entries of the open list. For commands 0 and 4 these are skill ids, for items they are
     * positions in InventoryMenu.itemList, and for the shop they are item ids.
     */
    public static int[] listEntries = null;
    /**
     * Sub-state of the item and enemy-return steps. 0 waits for the use animation, 2 cuts the step
     * short (into action 23, or the timed return in action 26), 3 replays the effect sprite, and
     * -1 marks a finished enemy return.
     */
    public static int idle = 0;
    /**
     * Hero chosen as target of an item or support skill; nextTargetHero and prevTargetHero step
     * it.
     */
    public static int targetHero = 0;
    /**
     * Command selected before the shop list opened, restored when backing out of the shop.
     */
    public static int savedCommandIndex = 0;
    /**
     * Wrapped description lines of the highlighted list entry. Draw.wrapText refills it at width
     * 151 whenever the cursor moves.
     */
    public static Vector textLines = new Vector();
    /**
     * 1 or 2. It becomes 2 when an enemy's crit roll succeeds, and the enemy damage methods
     * multiply by it.
     */
    public static byte critMultiplier = 1;
    /**
     * True while the item effect sprite plays in action 8, which switches that step to its second
     * half.
     */
    public static boolean itemAnimating = false;
    /**
     * True while enemies take their turns. handleKey ignores every key then, and actions 0, 2 and
     * 23 branch on it.
     */
    public static boolean enemyPhase = false;
    /**
     * Selects which heroes the target cursor may land on: false for living heroes, true for downed
     * ones.
     */
    public static boolean pickDead = false;
    /**
     * Offset applied with translate around the battle drawing; script graphics are drawn after the
     * offset is undone.
     */
    public static int cameraY = 0;
    public static int cameraX = 0;
    /**
     * Pixels a heal or mana number rises on each of the first seven frames after an item is used.
     * The curve overshoots to 32 and settles back near 30.
     */
    public static byte[] healNumberRise = {8, 16, 24, 32, 28, 30, 27};
    /**
     * Per hero, true from a level-up in result step 2 until all six stats have animated in step 7.
     */
    public static boolean[] leveledUp = null;
    /**
     * True when enemy targeting was reached from a skill list rather than the plain attack. On
     * confirm it decides whether the hero casts in place (action 21) or runs in (action 20).
     */
    public static boolean skillAttack = false;
    /**
     * Current node of the action tree. Its actions, counts and actionDone arrays hold the slots
     * that run side by side, and every switch in this class dispatches on those codes.
     */
    public static TreeNode actionQueue = null;
    /**
     * Stage of the victory result screen (action 14), from 0 to 12.
     */
    public static int resultStep = 0;
    /**
     * True for random encounters, which roll their enemies from the encounter table. Scripted
     * battles clear it, and the code sets it back to true as they end.
     */
    public static boolean randomBattle = true;
    /**
     * Permits the escape item (kind 0 with flag 0x10); while false, that item is refused with a
     * message.
     */
    public static boolean escapeAllowed = false;
    public static boolean hurtChecked = false;
    public static boolean deathChecked = false;
    /**
     * Pairs of (enemy id, stat row) bytes, one pair per enemy, so its length is twice the enemy
     * count.
     */
    public static byte[] enemySpawns = null;
    /**
     * Per hero, the six stats shown on the result card: physical attack, physical defence, dodge
     * percent, magic attack, magic defence and crit percent.
     */
    public static int[][] shownStats = null;
    /**
     * Status effects ticked at the end of each round and stripped from the heroes on victory.
     */
    public static FightEffects battleEffects = new FightEffects();
    /**
     * enemyPlaces[n - 1] lists the n (x, y) stand positions for a battle with n enemies.
     */
    public static int[][][] enemyPlaces = new int[5][][];
    /**
     * Sum of the experience column over all enemies; each hero receives the full amount.
     */
    public static int expReward;
    /**
     * Sum of the enemies' gold values divided by the party size; result step 0 adds it once to
     * InventoryMenu.gold.
     */
    public static short goldReward;
    /**
     * Item ids won in a random battle, one per successful drop roll; the array may be empty.
     */
    public static short[] dropItems;
    /**
     * Where the acting unit stood before a run or cast, so it can be brought back there.
     */
    public static int runStartX;
    public static int runStartY;
    /**
     * Selected command 0 to 4, or 5 while the shop list is open.
     */
    public static int commandIndex;
    /**
     * Half-height of the drop panel in result step 8; it grows towards 10 plus 10 per dropped
     * item.
     */
    public static int panelHeight;
    /**
     * One 16-row strip of ARGB pixels, screenWidth wide, tiled down the screen by the defeat fade
     * (action 16).
     */
    public static int[] fadeBuffer;

    static {
        // Row i gets i + 1 (x, y) slots, so enemyPlaces[4] holds the five places of a full group.
        for (int i = 0; i < enemyPlaces.length; i++) {
            enemyPlaces[i] = new int[i + 1][2];
        }
        // Positions exist only for 240-pixel-wide screens and for 176 or 208. On any other width
        // every place stays at (0, 0).
        if (GameConfig.screenWidth == 240) {
            enemyPlaces[0][0][0] = 57;
            enemyPlaces[0][0][1] = 217;
            enemyPlaces[1][0][0] = 57;
            enemyPlaces[1][0][1] = 190;
            enemyPlaces[1][1][0] = 67;
            enemyPlaces[1][1][1] = 245;
            enemyPlaces[2][0][0] = 57;
            enemyPlaces[2][0][1] = 180;
            enemyPlaces[2][1][0] = 67;
            enemyPlaces[2][1][1] = 222;
            enemyPlaces[2][2][0] = 57;
            enemyPlaces[2][2][1] = 260;
            enemyPlaces[3][0][0] = 35;
            enemyPlaces[3][0][1] = 190;
            enemyPlaces[3][1][0] = 72;
            enemyPlaces[3][1][1] = 210;
            enemyPlaces[3][2][0] = 40;
            enemyPlaces[3][2][1] = 230;
            enemyPlaces[3][3][0] = 77;
            enemyPlaces[3][3][1] = 250;
            enemyPlaces[4][0][0] = 35;
            enemyPlaces[4][0][1] = 190;
            enemyPlaces[4][1][0] = 72;
            enemyPlaces[4][1][1] = 205;
            enemyPlaces[4][2][0] = 40;
            enemyPlaces[4][2][1] = 220;
            enemyPlaces[4][3][0] = 77;
            enemyPlaces[4][3][1] = 235;
            enemyPlaces[4][4][0] = 45;
            enemyPlaces[4][4][1] = 250;
        } else if (GameConfig.screenWidth == 176 || GameConfig.screenWidth == 208) {
            enemyPlaces[0][0][0] = 47;
            enemyPlaces[0][0][1] = 117;
            enemyPlaces[1][0][0] = 47;
            enemyPlaces[1][0][1] = 90;
            enemyPlaces[1][1][0] = 57;
            enemyPlaces[1][1][1] = 145;
            enemyPlaces[2][0][0] = 47;
            enemyPlaces[2][0][1] = 80;
            enemyPlaces[2][1][0] = 57;
            enemyPlaces[2][1][1] = 122;
            enemyPlaces[2][2][0] = 47;
            enemyPlaces[2][2][1] = 160;
            enemyPlaces[3][0][0] = 25;
            enemyPlaces[3][0][1] = 80;
            enemyPlaces[3][1][0] = 72;
            enemyPlaces[3][1][1] = 100;
            enemyPlaces[3][2][0] = 30;
            enemyPlaces[3][2][1] = 120;
            enemyPlaces[3][3][0] = 67;
            enemyPlaces[3][3][1] = 140;
            enemyPlaces[4][0][0] = 25;
            enemyPlaces[4][0][1] = 80;
            enemyPlaces[4][1][0] = 62;
            enemyPlaces[4][1][1] = 95;
            enemyPlaces[4][2][0] = 30;
            enemyPlaces[4][2][1] = 115;
            enemyPlaces[4][3][0] = 67;
            enemyPlaces[4][3][1] = 130;
            enemyPlaces[4][4][0] = 35;
            enemyPlaces[4][4][1] = 145;
        }
        expReward = 0;
        goldReward = 0;
        dropItems = null;
        runStartX = 0;
        runStartY = 0;
        commandIndex = 0;
        panelHeight = 0;
        fadeBuffer = null;
    }

    /**
     * Creates a BattleLogic bound to this instance. The new object is not stored here, and all
     * battle state stays in the static fields.
     */
    public BattleScene() {
        new BattleLogic(this);
    }

    /**
     * Builds a battle in a fixed order: images, one sprite per party hero placed by party size and
     * screen width, enemies rolled or read from enemySpawns, rewards, battle music, a snapshot of
     * the stats for the result screen, and finally the action queue. When randomBattle is false
     * this path allocates no enemies array and leaves dropItems unchanged, so both must already be
     * in place.
     */
    public static void loadBattle() {
        statIndex = 0;
        resultHero = 0;
        commandIndex = 0;
        defeated = 0;
        // 34 slots; only the indexes loaded below are filled.
        img = new Image[34];
        img[0] = Draw.loadImage("/animationFile/fight/fight1.png");
        // Slots 4 to 10 take menu images 1 to 7. drawHeroPanel uses 4 + layer in the portrait box,
        // 7, 8 and 9 as the HP, mana and fury bar fills, and 10 beside the level.
        for (int i = 0; i < 7; i++) {
            img[4 + i] = Draw.loadImage(new StringBuffer().append("/fightmenu/").append(i + 1).append(".png").toString());
        }
        img[11] = Draw.loadImage("/animationFile/fight/bloodLine.png");
        img[18] = Draw.loadImage("/fightmenu/8.png");
        img[19] = Draw.loadImage("/gamemenu/0.png");
        img[20] = Draw.loadImage("/gamemenu/9.png");
        img[21] = Draw.loadImage("/gamemenu/12.png");
        img[22] = Draw.loadImage("/gamemenu/15.png");
        img[23] = Draw.loadImage("/gamemenu/6.png");
        img[24] = Draw.loadImage("/gamemenu/18.png");
        img[25] = Draw.loadImage("/gamemenu/19.png");
        img[30] = Draw.loadImage("/fightmenu/15.png");
        img[32] = Draw.loadImage("/fightmenu/16.png");
        img[33] = Draw.loadImage("/gamemenu/8.png");
        heroes = new Hero[GameScreen.heroes.length];
        int dropCount = 0;
        for (int i = 0; i < GameScreen.heroes.length; i++) {
            // The animation file is chosen from the party record's layer, and then the battle
            // sprite's layer is overwritten with its party index.
            heroes[i] = new Hero(new StringBuffer().append("/animationFile/hero10").append(GameScreen.heroes[i].layer).toString(), 0);
            heroes[i].setAnimation(0);
            heroes[i].layer = i;
        }

        // Stand positions for one to three heroes. A larger party keeps the sprites' default
        // positions.
        if (GameConfig.screenWidth == 240) {
            switch (heroes.length) {
                case 1:
                    heroes[0].posX = 202;
                    heroes[0].posY = 217;
                    break;
                case 2:
                    heroes[0].posX = 205;
                    heroes[0].posY = 245;
                    heroes[1].posX = 205;
                    heroes[1].posY = 205;
                    break;
                case 3:
                    heroes[1].posX = 215;
                    heroes[1].posY = 195;
                    heroes[0].posX = 190;
                    heroes[0].posY = 222;
                    heroes[2].posX = 215;
                    heroes[2].posY = 250;
                    break;
                default:
                    break;
            }
        } else if (GameConfig.screenWidth == 176 || GameConfig.screenWidth == 208) {
            switch (heroes.length) {
                case 1:
                    heroes[0].posX = GameConfig.screenWidth - 38;
                    heroes[0].posY = 117;
                    break;
                case 2:
                    heroes[0].posX = GameConfig.screenWidth - 35;
                    heroes[0].posY = 145;
                    heroes[1].posX = GameConfig.screenWidth - 35;
                    heroes[1].posY = 105;
                    break;
                case 3:
                    heroes[1].posX = GameConfig.screenWidth - 25;
                    heroes[1].posY = 95;
                    heroes[0].posX = GameConfig.screenWidth - 50;
                    heroes[0].posY = 122;
                    heroes[2].posX = GameConfig.screenWidth - 25;
                    heroes[2].posY = 150;
                    break;
                default:
                    break;
            }
        }

        int spawnLength;
        if (randomBattle) {
            Draw.randomInt(100);
            // encounterTable holds triples of (enemy id, stat row, drop chance percent), so its
            // length / 3 is the number of choices.
            int groups = ScriptEngine.encounterTable.length / 3;
            // A random battle always fields five enemies: ten bytes, two per enemy.
            spawnLength = 10;
            enemySpawns = new byte[10];
            // each spawn entry is an (enemy id, stat row) pair picked from the encounter table
            for (int i = 0; i < 10; i += 2) {
                int pick = Draw.randomInt(groups);
                enemySpawns[i] = ScriptEngine.encounterTable[pick * 3];
                enemySpawns[i + 1] = ScriptEngine.encounterTable[pick * 3 + 1];
                // Each enemy rolls its triple's drop chance, and each success adds one drop to be
                // picked from dropTable.
                if (Draw.randomInt(100) < ScriptEngine.encounterTable[pick * 3 + 2]) {
                    dropCount++;
                }
            }
            rollDrops(dropCount);
            enemies = new TrailEffect[5];
        } else {
            // Scripted battle: the enemy count comes from the prepared enemySpawns.
            spawnLength = enemySpawns.length;
        }

        expReward = 0;
        goldReward = 0;
        int entry = 0;
        int enemy = 0;
        // Walks the pairs: enemy k comes from bytes 2k and 2k + 1.
        while (entry < spawnLength) {
            byte enemyId = enemySpawns[entry];
            enemies[enemy] = new TrailEffect(new StringBuffer().append("/animationFile/bugbear").append(enemyId).toString(), 0, enemyId);
            enemies[enemy].setAnimation(0);
            byte statRow = enemySpawns[entry + 1];
            // Column 9 of the stat row adds to the experience reward and column 10 to the gold;
            // column 11 below becomes the bar height.
            expReward += GameScreen.bugbearData[statRow][9];
            goldReward += GameScreen.bugbearData[statRow][10];
            // Columns 0 to 8 become stats 0 to 8, with stats[0] as current HP. Column 0 is also
            // copied to stats[10] as max HP, so every enemy starts at full health.
            System.arraycopy(GameScreen.bugbearData[statRow], 0, enemies[enemy].stats, 0, 9);
            enemies[enemy].stats[10] = GameScreen.bugbearData[statRow][0];
            enemies[enemy].stats[9] = GameScreen.bugbearData[statRow][11];
            enemies[enemy].skills = GameScreen.bugbearSkills[statRow];
            entry += 2;
            enemy++;
        }

        // Gold is split over the party. E.g. 90 gold with three heroes leaves 30, which result
        // step 0 adds once; integer division drops any remainder.
        goldReward /= heroes.length;

        // Enemy k of n stands at enemyPlaces[n - 1][k]. The same point is recorded as home so it
        // can return there after attacking.
        for (int i = 0; i < spawnLength / 2; i++) {
            enemies[i].posX = enemyPlaces[spawnLength / 2 - 1][i][0];
            enemies[i].posY = enemyPlaces[spawnLength / 2 - 1][i][1];
            enemies[i].homeX = enemyPlaces[spawnLength / 2 - 1][i][0];
            enemies[i].homeY = enemyPlaces[spawnLength / 2 - 1][i][1];
        }

        GameConfig.musicPlayer.resourceName = "6.mid";
        ScriptEngine.musicType = 0;
        if (GameConfig.musicOn) {
            GameConfig.musicPlayer.stop();
            GameConfig.musicPlayer.loadSound(-1);
            GameConfig.musicPlayer.play();
        }

        for (int i = 0; i < heroes.length; i++) {
            heroes[i].healAmount = 0;
            heroes[i].heal();
        }
        pointerSprite = new Sprite("/animationFile/point", 0);
        activeHero = 0;
        targetMode = 0;
        // Rounds count from 1; see turnCount for the phase bit.
        turnCount = 1;
        leveledUp = new boolean[heroes.length];
        // Six stats per hero. Result step 7 refreshes them one at a time after a level-up, so the
        // card shows the old values until each flash.
        shownStats = new int[heroes.length][6];

        for (int i = 0; i < heroes.length; i++) {
            shownStats[i][0] = GameScreen.heroes[heroes[i].layer].physicalAttack;
            shownStats[i][1] = GameScreen.heroes[heroes[i].layer].physicalDefense;
            shownStats[i][2] = GameScreen.heroes[heroes[i].layer].getDodgePercent();
            shownStats[i][3] = GameScreen.heroes[heroes[i].layer].magicAttack;
            shownStats[i][4] = GameScreen.heroes[heroes[i].layer].magicDefense;
            shownStats[i][5] = GameScreen.heroes[heroes[i].layer].getCritPercent();
        }

        for (int i = 0; i < heroes.length; i++) {
            leveledUp[i] = false;
        }

        // Holds every sprite, so one sorted pass can draw heroes and enemies with the right
        // overlap.
        allUnits = new Unit[heroes.length + enemies.length];

        for (int i = 0; i < heroes.length; i++) {
            allUnits[i] = heroes[i];
        }

        for (int i = 0; i < enemies.length; i++) {
            allUnits[i + heroes.length] = enemies[i];
        }

        // Starts the tree from a node made with action code 5, the code whose update slides the
        // command ring into place.
        actionQueue = new TreeNode(5);
    }

    /**
     * Fills dropItems with count picks from ScriptEngine.dropTable, each uniform with repeats
     * allowed. A count of 0 gives an empty array, which the result screen treats as no drops.
     */
    private static void rollDrops(int count) {
        dropItems = new short[count];
        for (int i = 0; i < count; i++) {
            dropItems[i] = ScriptEngine.dropTable[Draw.randomInt(ScriptEngine.dropTable.length)];
        }
    }

    /**
     * Tears the battle down: clears turn and list state, drops the images and unit references,
     * gives each downed hero a heal amount of 1, releases the hero, enemy and effect sprites, and
     * stops the music. It indexes allUnits without a null check, so it must follow loadBattle.
     */
    public static final void resetBattle() {
        activeHero = 0;
        activeEnemy = 0;
        returnAction = 0;
        turnCount = 0;
        stateTimer = 0;
        listCursor = 0;
        listTop = 0;
        message = "";
        selectedItemId = 0;
        itemFlags = 0;
        listEntries = null;
        idle = 0;
        targetHero = 0;
        critMultiplier = 1;
        itemAnimating = false;
        enemyPhase = false;
        expReward = 0;
        goldReward = 0;
        dropItems = null;
        for (int i = 0; img != null && i < img.length; i++) {
            img[i] = null;
        }
        img = null;
        for (int i = 0; i < allUnits.length; i++) {
            allUnits[i] = null;
        }
        for (int i = 0; heroes != null && i < heroes.length; i++) {
            // Downed heroes (not collidable) get a heal amount of 1 and a heal call here, before
            // their sprites are released.
            if (heroes[i] != null && !heroes[i].collidable) {
                heroes[i].healAmount = 1;
                heroes[i].heal();
            }
        }
        for (int i = 0; heroes != null && i < heroes.length; i++) {
            heroes[i].release();
            heroes[i] = null;
        }
        heroes = null;
        for (int i = 0; enemies != null && i < enemies.length; i++) {
            enemies[i].release();
            enemies[i] = null;
        }
        enemies = null;
        if (effectSprite != null) {
            effectSprite.release();
            effectSprite = null;
        }
        if (pointerSprite != null) {
            pointerSprite.release();
            pointerSprite = null;
        }
        textLines.removeAllElements();
        fadeBuffer = null;
        if (statUpSprite != null) {
            statUpSprite.release();
        }
        GameConfig.musicPlayer.stop();
        // The skill animation lives in BattleLogic but is loaded by loadSkillEffect in this class,
        // so it is freed here as well.
        if (BattleLogic.skillSprite != null) {
            BattleLogic.skillSprite.release();
            BattleLogic.skillSprite = null;
        }
        if (effectSprite != null) {
            effectSprite.release();
            effectSprite = null;
        }
        if (pointerSprite != null) {
            pointerSprite.release();
            pointerSprite = null;
        }
        if (statUpSprite != null) {
            statUpSprite.release();
            statUpSprite = null;
        }
    }

    /**
     * Routes one key press to every unfinished slot of the current action node according to its
     * action code. The codes cover the command ring, enemy targeting, message box, list menus,
     * item and skill targeting, result prompts, the defeat screen and scripts. The key is
     * normalized first; in this code -5 confirms, -7 backs out, and -1 to -4 move the cursor. Keys
     * are ignored during the enemy phase. A branch that changes step calls prependAction and then
     * finishAction, so the new code takes over from the next update.
     */
    public static final void handleKey(int keyCode) {
        int key = KeyState.normalizeKey(keyCode);
        if (enemyPhase) {
            return;
        }
        for (int slot = 0; slot < actionQueue.actions.length; slot++) {
            if (!actionQueue.actionDone[slot]) {
                switch (actionQueue.actions[slot]) {
                    // Action 1: the command ring waits for a choice.
                    case 1: {
                        int nextAction;
                        switch (key) {
                            // -7 opens the shop. Item ids 80 to 92 form a 13-entry list,
                            // commandIndex 5 marks shop mode, and the current command is saved for
                            // the way back.
                            case -7: {
                                savedCommandIndex = commandIndex;
                                commandIndex = 5;
                                listEntries = null;
                                listEntries = new int[13];
                                selectedItemId = 80;
                                int itemId = 80;
                                int i = 0;
                                while (i < 13) {
                                    listEntries[i] = itemId;
                                    i++;
                                    itemId++;
                                }
                                selectedItemId = listEntries[0];
                                textLines.removeAllElements();
                                Draw.wrapText(textLines, GameScreen.itemTexts[selectedItemId][1], 151, 0);
                                listCursor = 0;
                                listTop = 0;
                                nextAction = 6;
                                break;
                            }
                            // -5 confirms the highlighted command.
                            case -5: {
                                if (commandIndex == 1) {
                                    // The default target is the last enemy still standing, found
                                    // by stepping down from the end of the array.
                                    int i = enemies.length - 1;
                                    while (!enemies[i].collidable) {
                                        i--;
                                    }
                                    activeEnemy = i;
                                    returnAction = actionQueue.actions[slot];
                                    skillAttack = false;
                                    // With a single enemy left the target step is skipped:
                                    // autoTargetLoneEnemy queues it and confirms it at once.
                                    if (autoTargetLoneEnemy(slot)) {
                                        continue;
                                    }
                                    nextAction = 2;
                                    break;
                                }
                                // Defend: the hero takes pose 8 as its idle pose until the round
                                // ends, which also makes hits play the guarded reaction; then the
                                // turn passes to the next hero.
                                if (commandIndex == 2) {
                                    heroes[activeHero].acted = true;
                                    heroes[activeHero].setAnimation(8);
                                    heroes[activeHero].defending = true;
                                    heroes[activeHero].idleAnimation = 8;
                                    nextHeroTurn(slot);
                                    continue;
                                }
                                // Only commands 0, 3 and 4 open a list; any other index leaves the
                                // ring waiting.
                                if (commandIndex != 0 && commandIndex != 3 && commandIndex != 4) {
                                    continue;
                                }
                                switch (commandIndex) {
                                    case 0:
                                        listEntries = GameScreen.heroes[heroes[activeHero].layer].skillIds;
                                        textLines.removeAllElements();
                                        Draw.wrapText(textLines, Disciple.skillNames[GameScreen.heroes[heroes[activeHero].layer].skillIds[0]][1], 151, 0);
                                        break;
                                    case 3:
                                        // Counts inventory entries whose item data has the 8 bit
                                        // set in its high byte; only those appear in the battle
                                        // item list.
                                        InventoryMenu.medicineCount = 0;
                                        for (int i = 0; i < InventoryMenu.itemCount; i++) {
                                            if ((GameScreen.itemData[InventoryMenu.itemList[i][0]][0] >> 8 & 8) != 0) {
                                                InventoryMenu.medicineCount++;
                                            }
                                        }
                                        if (InventoryMenu.medicineCount != 0) {
                                            listEntries = null;
                                            listEntries = new int[InventoryMenu.medicineCount];
                                            int found = 0;
                                            for (int i = 0; i < InventoryMenu.itemCount; i++) {
                                                if ((GameScreen.itemData[InventoryMenu.itemList[i][0]][0] >> 8 & 8) != 0) {
                                                    // The list stores inventory positions, not item ids,
                                                    // so the count column and removeItem can find the
                                                    // slot.
                                                    listEntries[found] = i;
                                                    found++;
                                                }
                                            }
                                            selectedItemId = InventoryMenu.itemList[listEntries[0]][0];
                                            textLines.removeAllElements();
                                            Draw.wrapText(textLines, GameScreen.itemTexts[selectedItemId][1], 151, 0);
                                            break;
                                        }
                                        // No usable items: show the message box, then return to
                                        // the command ring through returnAction.
                                        message = "\u65e0\u4efb\u4f55\u836f\u54c1";
                                        returnAction = actionQueue.actions[slot];
                                        prependAction(4, actionQueue);
                                        finishAction(slot);
                                        return;
                                    case 4:
                                        listEntries = GameScreen.heroes[heroes[activeHero].layer].ultimateIds;
                                        textLines.removeAllElements();
                                        Draw.wrapText(textLines, Disciple.skillNames[GameScreen.heroes[heroes[activeHero].layer].ultimateIds[0]][1], 151, 0);
                                        break;
                                    default:
                                        break;
                                }
                                listCursor = 0;
                                listTop = 0;
                                nextAction = 6;
                                break;
                            }
                            // -4 and -2 rotate to the next command and -3 and -1 to the previous
                            // one, wrapping between 0 and 4. Action 18 then slides the ring into
                            // its new layout.
                            case -4:
                            case -2:
                                commandIndex = (commandIndex + 1) % 5;
                                nextAction = 18;
                                break;
                            case -3:
                            case -1:
                                commandIndex--;
                                if (commandIndex < 0) {
                                    commandIndex = 4;
                                }
                                nextAction = 18;
                                break;
                            default:
                                continue;
                        }
                        prependAction(nextAction, actionQueue);
                        finishAction(slot);
                        break;
                    }
                    // Action 2: choosing which enemy a plain attack or skill hits.
                    case 2:
                        switch (key) {
                            case -7:
                                // Back out to the step stored when targeting began.
                                prependAction(returnAction, actionQueue);
                                break;
                            case -5:
                                heroes[activeHero].acted = true;
                                // Skill on an enemy: the hero casts from where it stands (action
                                // 21) and pays the cost.
                                if (skillAttack) {
                                    prependAction(21, actionQueue);
                                    heroes[activeHero].setAnimation(4);
                                    BattleLogic.targetX = -1000;
                                    BattleLogic.targetY = -1000;
                                    // Ultimates (command 4) cost fury from skillTable column 2.
                                    // Regular skills cost mana from skillStatTable column 3 +
                                    // skillLevel, floored at 0, and add 10 fury capped at 400.
                                    if (commandIndex != 0) {
                                        GameScreen.heroes[heroes[activeHero].layer].fury -= Disciple.skillTable[BattleLogic.skillIndex][2];
                                    } else {
                                        GameScreen.heroes[heroes[activeHero].layer].mana -= Disciple.skillStatTable[BattleLogic.skillIndex][3 + skillLevel];
                                        if (GameScreen.heroes[heroes[activeHero].layer].mana < 0) {
                                            GameScreen.heroes[heroes[activeHero].layer].mana = 0;
                                        }
                                        GameScreen.heroes[heroes[activeHero].layer].fury += 10;
                                        if (GameScreen.heroes[heroes[activeHero].layer].fury >= 400) {
                                            GameScreen.heroes[heroes[activeHero].layer].fury = 400;
                                        }
                                    }
                                } else {
                                    heroes[activeHero].setAnimation(2);
                                    prependAction(20, actionQueue);
                                    GameScreen.heroes[heroes[activeHero].layer].fury += 10;
                                    if (GameScreen.heroes[heroes[activeHero].layer].fury >= 400) {
                                        GameScreen.heroes[heroes[activeHero].layer].fury = 400;
                                    }
                                }
                                // The start position is saved so action 23 can bring the hero
                                // back.
                                runStartX = heroes[activeHero].posX;
                                runStartY = heroes[activeHero].posY;
                                stateTimer = 0;
                                effectSprite = new Sprite("/animationFile/skill01", 0);
                                break;
                            // -4 and -1 step to the previous standing enemy and -3 and -2 to the
                            // next one, wrapping around and skipping fallen enemies.
                            case -4:
                            case -1:
                                do {
                                    activeEnemy--;
                                    activeEnemy = activeEnemy < 0 ? enemies.length - 1 : activeEnemy;
                                } while (!enemies[activeEnemy].collidable);
                                continue;
                            case -3:
                            case -2:
                                do {
                                    activeEnemy++;
                                    activeEnemy = activeEnemy < enemies.length ? activeEnemy : 0;
                                } while (!enemies[activeEnemy].collidable);
                                continue;
                            default:
                                continue;
                        }
                        finishAction(slot);
                        break;
                    // Action 4: any key closes the message box and resumes returnAction.
                    case 4:
                        prependAction(returnAction, actionQueue);
                        finishAction(slot);
                        break;
                    // Action 5: a key during the slide-in sets command i to slot i's resting
                    // position and opens the ring at once.
                    case 5:
                        for (int i = 0; i < 5; i++) {
                            menuX[i] = menuHomeX[i];
                            menuY[i] = menuHomeY[i];
                        }
                        prependAction(1, actionQueue);
                        finishAction(slot);
                        break;
                    // Action 6: a list menu is open (skills, ultimates, items or shop).
                    case 6:
                        // -7 closes the list and returns to the ring, restoring the command that
                        // was current before the shop opened.
                        if (key == -7) {
                            textScroll = 0;
                            prependAction(1, actionQueue);
                            finishAction(slot);
                            if (commandIndex == 5) {
                                commandIndex = savedCommandIndex;
                            }
                            return;
                        }
                        switch (commandIndex) {
                            case 0:
                            case 4:
                                if (key == -5) {
                                    // Affordability check. Regular skills need mana at least the
                                    // cost for the hero's level of that skill, and ultimates need
                                    // fury at least skillTable column 2; an unaffordable pick is
                                    // ignored.
                                    if (commandIndex == 0 ? GameScreen.heroes[heroes[activeHero].layer].mana >= Disciple.skillStatTable[listEntries[listTop + listCursor]][GameScreen.heroes[heroes[activeHero].layer].getSkillLevel(listEntries[listTop + listCursor]) + 3]
                                            : GameScreen.heroes[heroes[activeHero].layer].fury >= Disciple.skillTable[listEntries[listTop + listCursor]][2]) {
                                        int i = enemies.length - 1;
                                        while (!enemies[i].collidable) {
                                            i--;
                                        }
                                        activeEnemy = i;
                                        returnAction = 6;
                                        returnAction = actionQueue.actions[slot];
                                        // skillAttack true makes a later enemy-target confirm cast
                                        // instead of run.
                                        skillAttack = true;
                                        if (commandIndex == 0) {
                                            BattleLogic.skillIndex = GameScreen.heroes[heroes[activeHero].layer].skillIds[listTop + listCursor];
                                            skillLevel = GameScreen.heroes[heroes[activeHero].layer].getSkillLevel(BattleLogic.skillIndex);
                                        } else {
                                            BattleLogic.skillIndex = GameScreen.heroes[heroes[activeHero].layer].ultimateIds[listTop + listCursor];
                                        }
                                        // Preloads the skill's own animation for whichever branch
                                        // below runs it.
                                        loadSkillEffect(BattleLogic.skillIndex);
                                        if (BattleLogic.skillSprite != null) {
                                            BattleLogic.skillSprite.setAnimation(0);
                                        }
                                        // Column 4 of skillTable picks the targeting: 3 picks a
                                        // downed ally, 2 targets the caster, 1 targets living
                                        // allies, and any other value targets enemies.
                                        if (Disciple.skillTable[listEntries[listTop + listCursor]][4] == 3) {
                                            // With nobody down the key is ignored and the list
                                            // stays open.
                                            boolean anyDown = false;
                                            for (int h = 0; h < heroes.length; h++) {
                                                if (!heroes[h].collidable) {
                                                    anyDown = true;
                                                }
                                            }
                                            if (!anyDown) {
                                                return;
                                            }
                                            pickDead = true;
                                            // The cursor starts from the caster and moves to the
                                            // next downed hero.
                                            targetHero = activeHero;
                                            targetHero = nextTargetHero(targetHero);
                                            prependAction(42, actionQueue);
                                            finishAction(slot);
                                        } else if (Disciple.skillTable[listEntries[listTop + listCursor]][4] == 2) {
                                            // Self-targeted skills pass straight through the ally
                                            // target step by confirming it with a synthetic -5.
                                            targetHero = activeHero;
                                            prependAction(42, actionQueue);
                                            finishAction(slot);
                                            handleKey(-5);
                                        } else if (Disciple.skillTable[listEntries[listTop + listCursor]][4] == 1) {
                                            pickDead = false;
                                            // Column 1 equal to 1 means one ally is chosen through
                                            // action 42; otherwise no target is chosen and the
                                            // cast starts immediately.
                                            if (Disciple.skillTable[listEntries[listTop + listCursor]][1] == 1) {
                                                targetHero = activeHero;
                                                prependAction(42, actionQueue);
                                                finishAction(slot);
                                                idle = 2;
                                            } else {
                                                runStartX = heroes[activeHero].posX;
                                                runStartY = heroes[activeHero].posY;
                                                heroes[activeHero].acted = true;
                                                prependAction(21, actionQueue);
                                                finishAction(slot);
                                                heroes[activeHero].setAnimation(4);
                                                if (commandIndex == 0) {
                                                    GameScreen.heroes[heroes[activeHero].layer].mana -= Disciple.skillStatTable[BattleLogic.skillIndex][3 + skillLevel];
                                                    if (GameScreen.heroes[heroes[activeHero].layer].mana < 0) {
                                                        GameScreen.heroes[heroes[activeHero].layer].mana = 0;
                                                    }
                                                    GameScreen.heroes[heroes[activeHero].layer].fury += 10;
                                                    if (GameScreen.heroes[heroes[activeHero].layer].fury >= 400) {
                                                        GameScreen.heroes[heroes[activeHero].layer].fury = 400;
                                                    }
                                                } else {
                                                    GameScreen.heroes[heroes[activeHero].layer].fury -= Disciple.skillTable[BattleLogic.skillIndex][2];
                                                }
                                            }
                                        } else if (Disciple.skillTable[listEntries[listTop + listCursor]][1] == 1) {
                                            if (!autoTargetLoneEnemy(slot)) {
                                                prependAction(2, actionQueue);
                                                finishAction(slot);
                                            }
                                        } else {
                                            heroes[activeHero].acted = true;
                                            prependAction(21, actionQueue);
                                            finishAction(slot);
                                            heroes[activeHero].setAnimation(4);
                                            BattleLogic.targetX = -1000;
                                            BattleLogic.targetY = -1000;
                                            runStartX = heroes[activeHero].posX;
                                            runStartY = heroes[activeHero].posY;
                                            stateTimer = 0;
                                            effectSprite = new Sprite("/animationFile/skill01", 0);
                                            if (commandIndex == 0) {
                                                GameScreen.heroes[heroes[activeHero].layer].mana -= Disciple.skillStatTable[BattleLogic.skillIndex][3 + skillLevel];
                                                if (GameScreen.heroes[heroes[activeHero].layer].mana < 0) {
                                                    GameScreen.heroes[heroes[activeHero].layer].mana = 0;
                                                }
                                                GameScreen.heroes[heroes[activeHero].layer].fury += 10;
                                                if (GameScreen.heroes[heroes[activeHero].layer].fury >= 400) {
                                                    GameScreen.heroes[heroes[activeHero].layer].fury = 400;
                                                }
                                            } else {
                                                GameScreen.heroes[heroes[activeHero].layer].fury -= Disciple.skillTable[BattleLogic.skillIndex][2];
                                            }
                                        }
                                        textScroll = 0;
                                    }
                                } else if (key == -1) {
                                    listCursor--;
                                    if (listCursor < 0) {
                                        listCursor = 0;
                                        if (listTop > 0) {
                                            listTop--;
                                        }
                                    }
                                    textScroll = 0;
                                } else if (key == -2) {
                                    listCursor += listCursor + 1 >= listEntries.length ? 0 : 1;
                                    if (listCursor > 3) {
                                        listCursor = 3;
                                        if (listTop + 4 < listEntries.length) {
                                            listTop++;
                                        }
                                    }
                                    textScroll = 0;
                                }
                                // The description is rewrapped to width 151 after any key, the
                                // clip width of the text box in drawListMenu.
                                textLines.removeAllElements();
                                if (commandIndex == 4) {
                                    Draw.wrapText(textLines, Disciple.skillNames[GameScreen.heroes[heroes[activeHero].layer].ultimateIds[listTop + listCursor]][1], 151, 0);
                                } else {
                                    Draw.wrapText(textLines, Disciple.skillNames[GameScreen.heroes[heroes[activeHero].layer].skillIds[listTop + listCursor]][1], 151, 0);
                                }
                                break;
                            case 3:
                                if (key == -5) {
                                    textScroll = 0;
                                    savedActiveHero = activeHero;
                                    // The 0x10, 0x20 and 0x40 bits of itemFlags select the three
                                    // paths below.
                                    itemFlags = GameScreen.itemData[selectedItemId][0] >> 8;
                                    // Flag 0x10: kind 0 is an escape item, allowed only when
                                    // escapeAllowed. Kinds 1, 2 and 4 need some hero whose speed
                                    // field matches (above 0, exactly 1, exactly 2). Every other
                                    // kind, 3 included, is refused with a message.
                                    if ((itemFlags & 0x10) != 0) {
                                        targetMode = -1;
                                        switch (itemFlags & 7) {
                                            case 0:
                                                if (escapeAllowed) {
                                                    targetMode = 100;
                                                }
                                                break;
                                            case 1:
                                            case 2:
                                            case 3:
                                            case 4: {
                                                targetMode = 1;
                                                boolean usable = false;
                                                for (int h = 0; h < heroes.length; h++) {
                                                    if (heroes[h] != null && ((itemFlags & 7) == 1 && heroes[h].speed > 0
                                                            || (itemFlags & 7) == 2 && heroes[h].speed == 1
                                                            || (itemFlags & 7) == 4 && heroes[h].speed == 2)) {
                                                        usable = true;
                                                        break;
                                                    }
                                                }
                                                if (!usable) {
                                                    targetMode = -1;
                                                }
                                                break;
                                            }
                                            default:
                                                break;
                                        }
                                        if (targetMode == -1) {
                                            message = "\u65e0\u6cd5\u4f7f\u7528";
                                            returnAction = actionQueue.actions[slot];
                                            prependAction(4, actionQueue);
                                            finishAction(slot);
                                            return;
                                        }
                                        targetHero = activeHero;
                                        prependAction(7, actionQueue);
                                        finishAction(slot);
                                        return;
                                    }
                                    // Flag 0x20: revive item. It targets the first downed hero,
                                    // switching activeHero to it and turning pickDead on so the
                                    // cursor only visits downed heroes.
                                    if ((itemFlags & 0x20) != 0) {
                                        for (int h = 0; h < heroes.length; h++) {
                                            if (heroes[h] != null && !heroes[h].collidable) {
                                                targetMode = 0;
                                                targetHero = h;
                                                activeHero = h;
                                                pickDead = true;
                                                prependAction(7, actionQueue);
                                                finishAction(slot);
                                                return;
                                            }
                                        }
                                        message = "\u65e0\u6cd5\u4f7f\u7528";
                                        returnAction = actionQueue.actions[slot];
                                        prependAction(4, actionQueue);
                                        finishAction(slot);
                                        return;
                                    }
                                    // Otherwise, 0x40 makes the item reach every living hero
                                    // (targetMode 1), and without it one chosen hero (targetMode
                                    // 2).
                                    targetMode = (itemFlags & 0x40) != 0 ? 1 : 2;
                                    targetHero = activeHero;
                                    prependAction(7, actionQueue);
                                    finishAction(slot);
                                    return;
                                }
                                if (key == -1) {
                                    listCursor--;
                                    if (listCursor < 0) {
                                        listCursor = 0;
                                        if (listTop > 0) {
                                            listTop--;
                                        }
                                    }
                                    textScroll = 0;
                                } else if (key == -2) {
                                    listCursor += listCursor + 1 >= listEntries.length ? 0 : 1;
                                    if (listCursor > 3) {
                                        listCursor = 3;
                                        if (listTop + 4 < listEntries.length) {
                                            listTop++;
                                        }
                                    }
                                    textScroll = 0;
                                }
                                textLines.removeAllElements();
                                // selectedItemId is looked up through the inventory slot the list
                                // entry points at.
                                selectedItemId = InventoryMenu.itemList[listEntries[listTop + listCursor]][0];
                                Draw.wrapText(textLines, GameScreen.itemTexts[selectedItemId][1], 151, 0);
                                break;
                            // Shop list: confirming buys one of the item when its price (itemData
                            // column 1) fits in the gold, then shows the result message and
                            // returns to the list.
                            case 5:
                                if (key == -5) {
                                    if (GameScreen.itemData[selectedItemId][1] <= InventoryMenu.gold) {
                                        message = "\u8d2d\u4e70\u6210\u529f";
                                        InventoryMenu.addItem(selectedItemId, 1);
                                        InventoryMenu.gold -= GameScreen.itemData[selectedItemId][1];
                                    } else {
                                        message = "\u91d1\u94b1\u4e0d\u8db3";
                                    }
                                    returnAction = actionQueue.actions[slot];
                                    prependAction(4, actionQueue);
                                    finishAction(slot);
                                    return;
                                }
                                if (key == -1) {
                                    listCursor--;
                                    if (listCursor < 0) {
                                        listCursor = 0;
                                        if (listTop > 0) {
                                            listTop--;
                                        }
                                    }
                                    textScroll = 0;
                                } else if (key == -2) {
                                    listCursor += listCursor + 1 >= listEntries.length ? 0 : 1;
                                    if (listCursor > 3) {
                                        listCursor = 3;
                                        if (listTop + 4 < listEntries.length) {
                                            listTop++;
                                        }
                                    }
                                    textScroll = 0;
                                }
                                textLines.removeAllElements();
                                // Shop entries are item ids themselves.
                                selectedItemId = listEntries[listTop + listCursor];
                                Draw.wrapText(textLines, GameScreen.itemTexts[selectedItemId][1], 151, 0);
                                break;
                            default:
                                continue;
                        }
                        break;
                    // Action 7: choosing the hero an item is used on.
                    case 7:
                        // -7 returns to the item list.
                        if (key == -7) {
                            prependAction(6, actionQueue);
                            finishAction(slot);
                            break;
                        }
                        if (key == -5) {
                            // Escape item: leaves the battle through a screen transition, phase 7
                            // after a scripted battle and 0 otherwise, and consumes the item.
                            if (targetMode == 100) {
                                GameScreen.transitionPhase = 0;
                                if (!randomBattle) {
                                    randomBattle = true;
                                    GameScreen.transitionPhase = 7;
                                }
                                InventoryMenu.removeItem(listEntries[listTop + listCursor]);
                                GameScreen.transitioning = true;
                                return;
                            }
                            // Restores the user, which the revive path had replaced with its
                            // target.
                            activeHero = savedActiveHero;
                            // 0x40 items reach every living hero. Kind 0 heals maxHp * percent /
                            // 100 + flat, kind 1 restores mana the same way, and kind 2 restores
                            // both by the percent alone. E.g. maxHp 400 with column 2 = 25 and
                            // column 3 = 50 heals 150.
                            if ((itemFlags & 0x40) != 0) {
                                for (int h = 0; h < heroes.length; h++) {
                                    heroes[h].healAmount = 0;
                                    heroes[h].manaGain = 0;
                                    if (heroes[h].collidable) {
                                        int kind = GameScreen.itemData[selectedItemId][0] >> 8 & 7;
                                        if (kind == 0) {
                                            heroes[h].healAmount = GameScreen.heroes[h].maxHp * GameScreen.itemData[selectedItemId][2] / 100 + GameScreen.itemData[selectedItemId][3];
                                            heroes[h].heal();
                                        } else if (kind == 1) {
                                            heroes[h].manaGain = GameScreen.heroes[h].maxMana * GameScreen.itemData[selectedItemId][2] / 100 + GameScreen.itemData[selectedItemId][3];
                                            heroes[h].gainMana();
                                        } else if (kind == 2) {
                                            heroes[h].healAmount = GameScreen.heroes[h].maxHp * GameScreen.itemData[selectedItemId][2] / 100;
                                            heroes[h].manaGain = GameScreen.heroes[h].maxMana * GameScreen.itemData[selectedItemId][2] / 100;
                                            heroes[h].heal();
                                            heroes[h].gainMana();
                                        }
                                    }
                                }
                            } else {
                                // Single-target items use the same formula on targetHero: HP for
                                // kind 0, mana for kind 1.
                                heroes[targetHero].healAmount = 0;
                                heroes[targetHero].manaGain = 0;
                                int kind = GameScreen.itemData[selectedItemId][0] >> 8 & 7;
                                if (kind == 0) {
                                    heroes[targetHero].healAmount = GameScreen.heroes[targetHero].maxHp * GameScreen.itemData[selectedItemId][2] / 100 + GameScreen.itemData[selectedItemId][3];
                                    heroes[targetHero].heal();
                                } else if (kind == 1) {
                                    heroes[targetHero].manaGain = GameScreen.heroes[targetHero].maxMana * GameScreen.itemData[selectedItemId][2] / 100 + GameScreen.itemData[selectedItemId][3];
                                    heroes[targetHero].gainMana();
                                }
                            }
                            // The item leaves its inventory slot and the user plays use pose 5;
                            // action 8 waits for that pose, then plays the effect.
                            InventoryMenu.removeItem(listEntries[listTop + listCursor]);
                            heroes[activeHero].acted = true;
                            effectFlags |= 2;
                            heroes[activeHero].setAnimation(5);
                            stateTimer = 0;
                            idle = 0;
                            prependAction(8, actionQueue);
                            finishAction(slot);
                            break;
                        }
                        // -4 and -1 move to the previous valid hero, -3 and -2 to the next one.
                        switch (key) {
                            case -4:
                            case -1:
                                targetHero = prevTargetHero(targetHero);
                                break;
                            case -3:
                            case -2:
                                targetHero = nextTargetHero(targetHero);
                                break;
                            default:
                                continue;
                        }
                        break;
                    // Action 14: level-up prompts on the result screen. In step 4 a confirm tries
                    // unlockSkillLevel, and step 6 tries again on each key until it fails. Either
                    // failure moves on to the stat count-up (step 7), starting from stat 0.
                    case 14:
                        if (resultStep == 4) {
                            if (key == -5) {
                                if (GameScreen.heroes[heroes[resultHero].layer].unlockSkillLevel()) {
                                    resultStep = 6;
                                } else {
                                    resultStep = 7;
                                    statIndex = 0;
                                }
                            }
                        } else if (resultStep == 6) {
                            if (!GameScreen.heroes[heroes[resultHero].layer].unlockSkillLevel()) {
                                resultStep = 7;
                                statIndex = 0;
                            }
                        }
                        break;
                    // Action 16, the defeat fade: a confirm switches to scene 3.
                    case 16:
                        if (key == -5) {
                            GameMIDlet.gameView.changeScene(3);
                        }
                        break;
                    // Action 27: keys go to the running script.
                    case 27:
                        ScriptEngine.onKeyPressed(key);
                        break;
                    // Action 42: choosing an ally for a skill. -7 returns to the list, and -6 or
                    // -5 casts.
                    case 42:
                        switch (key) {
                            case -7:
                                prependAction(6, actionQueue);
                                finishAction(slot);
                                break;
                            case -6:
                            case -5:
                                // The cast pays mana or fury the same way as an enemy-target
                                // confirm, with pose 4 for regular skills and 5 for ultimates.
                                heroes[activeHero].acted = true;
                                prependAction(21, actionQueue);
                                finishAction(slot);
                                if (commandIndex == 0) {
                                    heroes[activeHero].setAnimation(4);
                                } else {
                                    heroes[activeHero].setAnimation(5);
                                }
                                BattleLogic.targetX = -1000;
                                BattleLogic.targetY = -1000;
                                runStartX = heroes[activeHero].posX;
                                runStartY = heroes[activeHero].posY;
                                stateTimer = 0;
                                effectSprite = new Sprite("/animationFile/skill01", 0);
                                if (commandIndex == 0) {
                                    GameScreen.heroes[heroes[activeHero].layer].mana -= Disciple.skillStatTable[BattleLogic.skillIndex][3 + skillLevel];
                                    if (GameScreen.heroes[heroes[activeHero].layer].mana < 0) {
                                        GameScreen.heroes[heroes[activeHero].layer].mana = 0;
                                    }
                                    GameScreen.heroes[heroes[activeHero].layer].fury += 10;
                                    if (GameScreen.heroes[heroes[activeHero].layer].fury >= 400) {
                                        GameScreen.heroes[heroes[activeHero].layer].fury = 400;
                                    }
                                } else {
                                    GameScreen.heroes[heroes[activeHero].layer].fury -= Disciple.skillTable[BattleLogic.skillIndex][2];
                                }
                                break;
                            // -4 and -2 move to the next valid hero and -3 and -1 to the previous
                            // one, the reverse of the pairing in action 7.
                            case -4:
                            case -2:
                                targetHero = nextTargetHero(targetHero);
                                break;
                            case -3:
                            case -1:
                                targetHero = prevTargetHero(targetHero);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Paints one frame in layers: background, target pointers, units in sorted order, enemy HP
     * bars, hero panels, the overlay for each unfinished action slot, floating damage and heal
     * numbers, and last the script graphics in screen space. Everything except the script layer is
     * offset by the camera. Besides drawing, it advances some sprite frames, clamps negative enemy
     * HP to 0, turns negative enemy damage values positive and raises the fade alpha, so each call
     * changes state.
     */
    public static final void drawBattle(Graphics graphics) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.translate(cameraX, cameraY);
        graphics.drawImage(img[0], 0, 0, 0);
        // Advanced once per draw, so the pointer animates at the draw rate.
        pointerSprite.nextFrame();

        // Pointers go over the acting hero while the command ring is up (actions 1, 5 and 18).
        // During hero targeting (7 and 42) they go over the targeted hero, or over every living
        // hero for group and escape items.
        for (int i = 0; i < actionQueue.actions.length; i++) {
            if (!actionQueue.actionDone[i]) {
                switch (actionQueue.actions[i]) {
                    case 1:
                    case 5:
                    case 18:
                        pointerSprite.drawFrame(graphics, heroes[activeHero].posX, heroes[activeHero].posY);
                        break;
                    case 7:
                    case 42:
                        if (targetMode != 1 && targetMode != 100) {
                            pointerSprite.drawFrame(graphics, heroes[targetHero].posX, heroes[targetHero].posY);
                            break;
                        }
                        for (int h = 0; h < heroes.length; h++) {
                            if (heroes[h].collidable) {
                                pointerSprite.drawFrame(graphics, heroes[h].posX, heroes[h].posY);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // allUnits is kept sorted by sortSprites, so later units overlap earlier ones.
        for (int i = 0; i < allUnits.length; i++) {
            if (!allUnits[i].hidden) {
                allUnits[i].draw(graphics);
                allUnits[i].drawStatusIcons(graphics);
            }
        }

        // shared index: its last value is also read by the fade step below
        int idx;
        boolean choosingTarget = false;
        // While a hero is picking an enemy (action 2 outside the enemy phase), the general HP bars
        // are skipped; case 2 below draws only the target's bar.
        for (idx = 0; idx < actionQueue.actions.length; idx++) {
            if (actionQueue.actions[idx] == 2 && !enemyPhase) {
                choosingTarget = true;
                break;
            }
        }

        if (!choosingTarget) {
            for (idx = 0; idx < enemies.length; idx++) {
                if (!enemies[idx].hidden) {
                    if (enemies[idx].stats[0] < 0) {
                        enemies[idx].stats[0] = 0;
                    }
                    // Bar width in 10-bit fixed point. E.g. 50 of 200 HP gives (51200 / 200) * 32
                    // >> 10 = 8 pixels of the 32-pixel bar.
                    int barWidth = (enemies[idx].stats[0] << 10) / enemies[idx].stats[10] * 32 >> 10;
                    // Bar frame 1 is drawn at the full 32 px as the background and frame 0 on top
                    // at the HP width; stats[9] lifts the bar above the sprite.
                    Draw.drawSpriteUp(graphics, img[11], 1, enemies[idx].posX - 17, enemies[idx].posY - enemies[idx].stats[9], 32, 6);
                    Draw.drawSpriteUp(graphics, img[11], 0, enemies[idx].posX - 17, enemies[idx].posY - enemies[idx].stats[9], barWidth, 6);
                    FightEffects.drawEnemyEffects(enemies[idx], graphics);
                    // This 5x7 clip shows the cell 50 pixels into img[30], drawn between the
                    // current and maximum HP figures.
                    graphics.setClip(enemies[idx].posX - 3, enemies[idx].posY - enemies[idx].stats[9] - 8, 5, 7);
                    graphics.drawImage(img[30], enemies[idx].posX - 53, enemies[idx].posY - enemies[idx].stats[9] - 8, 0);
                    Draw.drawDigitsEndingAt(graphics, img[30], enemies[idx].posX - 3, enemies[idx].posY - enemies[idx].stats[9] - 8, 5, 7, Draw.digitCount(enemies[idx].stats[0]), enemies[idx].stats[0], 4);
                    Draw.drawDigitsSpaced(graphics, img[30], enemies[idx].posX + 2, enemies[idx].posY - enemies[idx].stats[9] - 8, 5, 7, Draw.digitCount(enemies[idx].stats[10]), enemies[idx].stats[10], 4);
                }
            }
        }

        // Hero panels are drawn after the units so they overlap the field.
        drawHeroPanels(graphics);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(img[32], GameConfig.screenWidth, GameConfig.screenHeight, 40);

        for (int i = 0; i < actionQueue.actions.length; i++) {
            if (!actionQueue.actionDone[i]) {
                switch (actionQueue.actions[i]) {
                    case 1:
                    case 5:
                    case 18:
                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        // Draws all five command boxes at their current positions.
                        for (idx = 0; idx < 5; idx++) {
                            graphics.setColor(3670016);
                            graphics.fillRect(menuX[(commandIndex + idx) % 5] - 13, menuY[(commandIndex + idx) % 5] - 24, 26, 28);
                            graphics.setColor(15844484);
                            graphics.drawRect(menuX[(commandIndex + idx) % 5] - 12, menuY[(commandIndex + idx) % 5] - 23, 24, 25);
                            graphics.setColor(8534843);
                            graphics.fillRect(menuX[(commandIndex + idx) % 5] - 10, menuY[(commandIndex + idx) % 5] - 20, 21, 21);
                            graphics.setColor(15118235);
                            graphics.drawString(commandLabels[(commandIndex + idx) % 5], menuX[(commandIndex + idx) % 5], menuY[(commandIndex + idx) % 5], 33);
                        }
                        // redraw the selected entry on top
                        graphics.setColor(3670016);
                        // After the loop idx is 5, so (commandIndex + 5) % 5 equals commandIndex,
                        // and the highlighted box lands on the selected command.
                        graphics.fillRect(menuX[(commandIndex + idx) % 5] - 13, menuY[(commandIndex + idx) % 5] - 24, 26, 28);
                        graphics.setColor(15844484);
                        graphics.drawRect(menuX[(commandIndex + idx) % 5] - 12, menuY[(commandIndex + idx) % 5] - 23, 24, 25);
                        graphics.setColor(12386304);
                        graphics.fillRect(menuX[(commandIndex + idx) % 5] - 10, menuY[(commandIndex + idx) % 5] - 20, 21, 21);
                        graphics.setColor(16770359);
                        graphics.drawString(commandLabels[commandIndex], menuX[commandIndex], menuY[commandIndex], 33);
                        break;
                    // The target's HP bar during enemy targeting (action 2) and action 12, drawn
                    // again on top.
                    case 2:
                    case 12: {
                        int barWidth = (enemies[activeEnemy].stats[0] << 10) / enemies[activeEnemy].stats[10] * 32 >> 10;
                        Draw.drawSpriteUp(graphics, img[11], 1, enemies[activeEnemy].posX - 17, enemies[activeEnemy].posY - enemies[activeEnemy].stats[9], 32, 6);
                        Draw.drawSpriteUp(graphics, img[11], 0, enemies[activeEnemy].posX - 17, enemies[activeEnemy].posY - enemies[activeEnemy].stats[9], barWidth, 6);
                        FightEffects.drawEnemyEffects(enemies[activeEnemy], graphics);
                        graphics.setClip(enemies[activeEnemy].posX - 3, enemies[activeEnemy].posY - enemies[activeEnemy].stats[9] - 8, 5, 7);
                        graphics.drawImage(img[30], enemies[activeEnemy].posX - 53, enemies[activeEnemy].posY - enemies[activeEnemy].stats[9] - 8, 0);
                        Draw.drawDigitsEndingAt(graphics, img[30], enemies[activeEnemy].posX - 3, enemies[activeEnemy].posY - enemies[activeEnemy].stats[9] - 8, 5, 7, Draw.digitCount(enemies[activeEnemy].stats[0]), enemies[activeEnemy].stats[0], 4);
                        Draw.drawDigitsSpaced(graphics, img[30], enemies[activeEnemy].posX + 2, enemies[activeEnemy].posY - enemies[activeEnemy].stats[9] - 8, 5, 7, Draw.digitCount(enemies[activeEnemy].stats[10]), enemies[activeEnemy].stats[10], 4);
                        break;
                    }
                    case 4:
                        Draw.drawBevelBox(graphics, 3612693, 7222802, 16774789, 10047029, GameConfig.halfWidth - 70, GameConfig.halfHeight - 5, 140, 30);
                        graphics.setColor(16774789);
                        graphics.drawString(message, GameConfig.halfWidth, GameConfig.halfHeight, 17);
                        break;
                    case 6:
                        drawListMenu(graphics);
                        break;
                    // Item effect, drawn only while idle is 0 and the use pose has finished
                    // (effectFlags 0). It goes over the target, or over every living hero for
                    // group and escape items.
                    case 8:
                        if (idle == 0) {
                            if (effectFlags == 0) {
                                if (effectSprite != null) {
                                    effectSprite.nextFrame();
                                }
                                if (targetMode != 1 && targetMode != 100) {
                                    if (effectSprite != null) {
                                        effectSprite.drawFrame(graphics, heroes[targetHero].posX, heroes[targetHero].posY);
                                    }
                                } else {
                                    for (idx = 0; idx < heroes.length; idx++) {
                                        if (heroes[idx].collidable && effectSprite != null) {
                                            effectSprite.drawFrame(graphics, heroes[idx].posX, heroes[idx].posY);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    // Result screen: one 80-wide card per hero at x = index * (screenWidth - 80) /
                    // 2, so a 240 screen puts them at 0, 80 and 160. The other heroes are drawn
                    // first and shaded, then resultHero unshaded on top.
                    case 14: {
                        idx = heroes.length - 1;
                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        int columnWidth = (GameConfig.screenWidth - 80) / 2;
                        switch (resultStep) {
                            case 0:
                            case 1:
                            case 2:
                            case 11:
                                for (; idx >= 0; idx--) {
                                    if (idx != resultHero) {
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        drawHeroCard(idx, graphics);
                                        drawHeroStats(idx, graphics);
                                        Draw.drawDigitsSpaced(graphics, img[30], 50 + idx * columnWidth, 173, 5, 7, Draw.digitCount(GameScreen.heroes[idx].exp), GameScreen.heroes[idx].exp, 4);
                                        Draw.drawDigitsSpaced(graphics, img[30], 50 + idx * columnWidth, 188, 5, 7, Draw.digitCount(GameScreen.heroes[idx].nextLevelExp), GameScreen.heroes[idx].nextLevelExp, 4);
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        // 2080 = 80 * 26 pixels of one ARGB value; blended in
                                        // eight strips, it covers 208 rows, enough for the
                                        // 204-high card.
                                        int[] shade = new int[2080];
                                        for (int k = 0; k < shade.length; k++) {
                                            shade[k] = -2013265920;
                                        }
                                        for (int k = 0; k < 8; k++) {
                                            graphics.drawRGB(shade, 0, 80, idx * columnWidth, k * 26, 80, 26, true);
                                        }
                                    }
                                }
                                for (idx = heroes.length - 1; idx >= 0; idx--) {
                                    if (idx == resultHero) {
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        drawHeroCard(idx, graphics);
                                        drawHeroStats(idx, graphics);
                                        Draw.drawDigitsSpaced(graphics, img[30], 50 + idx * columnWidth, 173, 5, 7, Draw.digitCount(GameScreen.heroes[idx].exp), GameScreen.heroes[idx].exp, 4);
                                        Draw.drawDigitsSpaced(graphics, img[30], 50 + idx * columnWidth, 188, 5, 7, Draw.digitCount(GameScreen.heroes[idx].nextLevelExp), GameScreen.heroes[idx].nextLevelExp, 4);
                                    }
                                }
                                break;
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                for (; idx >= 0; idx--) {
                                    if (idx != resultHero) {
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        drawHeroCard(idx, graphics);
                                        drawHeroStats(idx, graphics);
                                        Draw.drawDigitsSpaced(graphics, img[30], 50 + idx * columnWidth, 173, 5, 7, Draw.digitCount(GameScreen.heroes[idx].exp), GameScreen.heroes[idx].exp, 4);
                                        Draw.drawDigitsSpaced(graphics, img[30], 50 + idx * columnWidth, 188, 5, 7, Draw.digitCount(GameScreen.heroes[idx].nextLevelExp), GameScreen.heroes[idx].nextLevelExp, 4);
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        int[] shade = new int[2080];
                                        for (int k = 0; k < shade.length; k++) {
                                            shade[k] = -2013265920;
                                        }
                                        for (int k = 0; k < 8; k++) {
                                            graphics.drawRGB(shade, 0, 80, idx * columnWidth, k * 26, 80, 26, true);
                                        }
                                    }
                                }
                                for (idx = heroes.length - 1; idx >= 0; idx--) {
                                    if (idx == resultHero) {
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        drawHeroCard(idx, graphics);
                                        drawHeroStats(idx, graphics);
                                        Draw.drawDigitsSpaced(graphics, img[30], 50 + idx * columnWidth, 173, 5, 7, Draw.digitCount(GameScreen.heroes[idx].exp), GameScreen.heroes[idx].exp, 4);
                                        Draw.drawDigitsSpaced(graphics, img[30], 50 + idx * columnWidth, 188, 5, 7, Draw.digitCount(GameScreen.heroes[idx].nextLevelExp), GameScreen.heroes[idx].nextLevelExp, 4);
                                    }
                                }
                                // Prompt box with message during the level-up prompts.
                                if (resultStep == 4 || resultStep == 6) {
                                    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                    Draw.fillRoundedRect(graphics, GameConfig.halfWidth - 75, GameConfig.halfHeight - 14, 150, 28, 16747520);
                                    graphics.setColor(16766312);
                                    graphics.fillRect(GameConfig.halfWidth - 74, GameConfig.halfHeight - 13, 148, 26);
                                    graphics.setColor(16577962);
                                    graphics.fillRect(GameConfig.halfWidth - 72, GameConfig.halfHeight - 11, 144, 22);
                                    graphics.setColor(6629920);
                                    graphics.drawString(message, GameConfig.halfWidth, GameConfig.halfHeight - 10, 17);
                                }
                                break;
                            // Step 7: stats are drawn from shownStats, except the one animating on
                            // a leveled-up hero, where statUpSprite plays instead. Stat k sits in
                            // column k / 3 (30 px apart) and row k % 3 (15 px apart); e.g. k = 4
                            // lands at x 55 plus the card offset, y 132.
                            case 7:
                                for (; idx >= 0; idx--) {
                                    if (idx != resultHero) {
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        drawHeroCard(idx, graphics);
                                        for (int k = 0; k < 6; k++) {
                                            if (k != statIndex || !leveledUp[idx]) {
                                                Draw.drawDigitsSpaced(graphics, img[30], k / 3 * 30 + idx * columnWidth + 25, 117 + k % 3 * 15, 5, 7, Draw.digitCount(shownStats[idx][k]), shownStats[idx][k], 4);
                                            }
                                        }
                                        Draw.drawDigitsSpaced(graphics, img[30], 50 + idx * columnWidth, 173, 5, 7, Draw.digitCount(GameScreen.heroes[idx].exp), GameScreen.heroes[idx].exp, 4);
                                        Draw.drawDigitsSpaced(graphics, img[30], 50 + idx * columnWidth, 188, 5, 7, Draw.digitCount(GameScreen.heroes[idx].nextLevelExp), GameScreen.heroes[idx].nextLevelExp, 4);
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        int[] shade = new int[2080];
                                        for (int k = 0; k < shade.length; k++) {
                                            shade[k] = -2013265920;
                                        }
                                        for (int k = 0; k < 8; k++) {
                                            graphics.drawRGB(shade, 0, 80, idx * columnWidth, k * 26, 80, 26, true);
                                        }
                                    }
                                }
                                for (idx = heroes.length - 1; idx >= 0; idx--) {
                                    if (idx == resultHero) {
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        drawHeroCard(idx, graphics);
                                        for (int k = 0; k < 6; k++) {
                                            if (k != statIndex || !leveledUp[idx]) {
                                                Draw.drawDigitsSpaced(graphics, img[30], k / 3 * 30 + idx * columnWidth + 25, 117 + k % 3 * 15, 5, 7, Draw.digitCount(shownStats[idx][k]), shownStats[idx][k], 4);
                                            }
                                        }
                                        statUpSprite.drawFrame(graphics, statIndex / 3 * 30 + idx * columnWidth + 25, 115 + statIndex % 3 * 15);
                                        Draw.drawDigitsSpaced(graphics, img[30], 50 + idx * columnWidth, 173, 5, 7, Draw.digitCount(GameScreen.heroes[idx].exp), GameScreen.heroes[idx].exp, 4);
                                        Draw.drawDigitsSpaced(graphics, img[30], 50 + idx * columnWidth, 188, 5, 7, Draw.digitCount(GameScreen.heroes[idx].nextLevelExp), GameScreen.heroes[idx].nextLevelExp, 4);
                                    }
                                }
                                break;
                            // Step 8: the drop panel grows, its full height twice panelHeight
                            // around the screen centre.
                            case 8: {
                                for (; idx >= 0; idx--) {
                                    if (idx != resultHero) {
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        drawHeroCard(idx, graphics);
                                        drawHeroStats(idx, graphics);
                                        Draw.drawDigitsSpaced(graphics, img[30], 50 + idx * columnWidth, 173, 5, 7, Draw.digitCount(GameScreen.heroes[idx].exp), GameScreen.heroes[idx].exp, 4);
                                        Draw.drawDigitsSpaced(graphics, img[30], 50 + idx * columnWidth, 188, 5, 7, Draw.digitCount(GameScreen.heroes[idx].nextLevelExp), GameScreen.heroes[idx].nextLevelExp, 4);
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        int[] shade = new int[2080];
                                        for (int k = 0; k < shade.length; k++) {
                                            shade[k] = -2013265920;
                                        }
                                        for (int k = 0; k < 8; k++) {
                                            graphics.drawRGB(shade, 0, 80, idx * columnWidth, k * 26, 80, 26, true);
                                        }
                                    }
                                }
                                for (idx = heroes.length - 1; idx >= 0; idx--) {
                                    if (idx != resultHero) {
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        drawHeroCard(idx, graphics);
                                        drawHeroStats(idx, graphics);
                                        Draw.drawDigitsSpaced(graphics, img[30], 50 + idx * columnWidth, 173, 5, 7, Draw.digitCount(GameScreen.heroes[idx].exp), GameScreen.heroes[idx].exp, 4);
                                        Draw.drawDigitsSpaced(graphics, img[30], 50 + idx * columnWidth, 188, 5, 7, Draw.digitCount(GameScreen.heroes[idx].nextLevelExp), GameScreen.heroes[idx].nextLevelExp, 4);
                                    }
                                }
                                int height = panelHeight;
                                // height - 2 << 1 is (height - 2) * 2, since shift binds looser
                                // than subtraction.
                                Draw.fillBevelBox(graphics, GameConfig.halfWidth - 78, GameConfig.halfHeight - height + 2, 156, height - 2 << 1, 10975288, 16767884);
                                break;
                            }
                            case 9: {
                                for (; idx >= 0; idx--) {
                                    if (idx != resultHero) {
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        drawHeroCard(idx, graphics);
                                        drawHeroStats(idx, graphics);
                                        Draw.drawDigitsSpaced(graphics, img[30], 50 + idx * columnWidth, 173, 5, 7, Draw.digitCount(GameScreen.heroes[idx].exp), GameScreen.heroes[idx].exp, 4);
                                        Draw.drawDigitsSpaced(graphics, img[30], 50 + idx * columnWidth, 188, 5, 7, Draw.digitCount(GameScreen.heroes[idx].nextLevelExp), GameScreen.heroes[idx].nextLevelExp, 4);
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        int[] shade = new int[2080];
                                        for (int k = 0; k < shade.length; k++) {
                                            shade[k] = -2013265920;
                                        }
                                        for (int k = 0; k < 8; k++) {
                                            graphics.drawRGB(shade, 0, 80, idx * columnWidth, k * 26, 80, 26, true);
                                        }
                                    }
                                }
                                for (int h = heroes.length - 1; h >= 0; h--) {
                                    if (h == resultHero) {
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        drawHeroCard(h, graphics);
                                        drawHeroStats(h, graphics);
                                        Draw.drawDigitsSpaced(graphics, img[30], 50 + h * columnWidth, 173, 5, 7, Draw.digitCount(GameScreen.heroes[h].exp), GameScreen.heroes[h].exp, 4);
                                        Draw.drawDigitsSpaced(graphics, img[30], 50 + h * columnWidth, 188, 5, 7, Draw.digitCount(GameScreen.heroes[h].nextLevelExp), GameScreen.heroes[h].nextLevelExp, 4);
                                    }
                                }
                                // Step 9: the full-size drop panel lists each drop 20 px apart,
                                // indexing the item text by the drop id's low byte.
                                int height = 10 + dropItems.length * 10;
                                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                Draw.fillBevelBox(graphics, GameConfig.halfWidth - 78, GameConfig.halfHeight - height + 2, 156, height - 2 << 1, 10975288, 16767884);
                                int lineY = -height + 5;
                                idx = 0;
                                while (idx < dropItems.length) {
                                    graphics.setColor(6629920);
                                    graphics.drawString(new StringBuffer().append("\u83b7\u5f97")
                                            .append(GameScreen.itemTexts[dropItems[idx] & 0xff][0]).toString(), GameConfig.halfWidth, GameConfig.halfHeight + lineY, 17);
                                    idx++;
                                    lineY += 20;
                                }
                                break;
                            }
                            // Step 12: the gold gained.
                            case 12:
                                for (; idx >= 0; idx--) {
                                    if (idx != resultHero) {
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        drawHeroCard(idx, graphics);
                                        drawHeroStats(idx, graphics);
                                        Draw.drawDigitsSpaced(graphics, img[30], 50 + idx * columnWidth, 173, 5, 7, Draw.digitCount(GameScreen.heroes[idx].exp), GameScreen.heroes[idx].exp, 4);
                                        Draw.drawDigitsSpaced(graphics, img[30], 50 + idx * columnWidth, 188, 5, 7, Draw.digitCount(GameScreen.heroes[idx].nextLevelExp), GameScreen.heroes[idx].nextLevelExp, 4);
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        int[] shade = new int[2080];
                                        for (int k = 0; k < shade.length; k++) {
                                            shade[k] = -2013265920;
                                        }
                                        for (int k = 0; k < 8; k++) {
                                            graphics.drawRGB(shade, 0, 80, idx * columnWidth, k * 26, 80, 26, true);
                                        }
                                    }
                                }
                                for (idx = heroes.length - 1; idx >= 0; idx--) {
                                    if (idx == resultHero) {
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        drawHeroCard(idx, graphics);
                                        drawHeroStats(idx, graphics);
                                        Draw.drawDigitsSpaced(graphics, img[30], 50 + idx * columnWidth, 173, 5, 7, Draw.digitCount(GameScreen.heroes[idx].exp), GameScreen.heroes[idx].exp, 4);
                                        Draw.drawDigitsSpaced(graphics, img[30], 50 + idx * columnWidth, 188, 5, 7, Draw.digitCount(GameScreen.heroes[idx].nextLevelExp), GameScreen.heroes[idx].nextLevelExp, 4);
                                    }
                                }
                                Draw.fillBevelBox(graphics, GameConfig.halfWidth - 78, GameConfig.halfHeight - 12, 156, 28, 10975288, 16767884);
                                graphics.setColor(6629920);
                                graphics.drawString(new StringBuffer().append("\u83b7\u5f97\u91d1\u94b1").append(goldReward).toString(), GameConfig.halfWidth, GameConfig.halfHeight - 8, 17);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    // Defeat fade: while the checked pixel's alpha byte is below 130, every
                    // pixel's alpha rises by 8 (134217728 = 8 << 24). From alpha 0 this takes 17
                    // frames and stops at 136.
                    case 16:
                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        if ((fadeBuffer[idx] >> 24 & 0xff) < 130) {
                            for (int k = 0; k < fadeBuffer.length; k++) {
                                fadeBuffer[k] += 134217728;
                            }
                        }
                        // The 16-row strip is tiled (screenHeight >> 4) + 1 times to cover the
                        // screen; e.g. a 320-high screen takes 21 strips.
                        for (idx = 0; idx < (GameConfig.screenHeight >> 4) + 1; idx++) {
                            graphics.drawRGB(fadeBuffer, 0, GameConfig.screenWidth, 0, idx << 4, GameConfig.screenWidth, 16, true);
                        }
                        break;
                    // Hero action overlay: the strike effect is drawn over each standing enemy in
                    // hit pose 2 and advances only while one is shown; then BattleLogic draws the
                    // skill.
                    case 21: {
                        boolean struck = false;
                        for (idx = 0; idx < enemies.length; idx++) {
                            if (enemies[idx].collidable && enemies[idx].animIndex == 2) {
                                struck = true;
                                effectSprite.drawFrame(graphics, enemies[idx].posX, enemies[idx].posY - 40);
                            }
                        }
                        if (struck) {
                            effectSprite.nextFrame();
                        }
                        BattleLogic.drawHeroSkill(graphics);
                        break;
                    }
                    case 24:
                    case 25:
                        BattleLogic.drawEnemySkill(graphics);
                        break;
                    // Regeneration numbers rise along numberOffsets[1] by regenTick, shifted left
                    // 2 px per digit to centre them.
                    case 30:
                        for (int k = 0; k < enemies.length; k++) {
                            if (enemies[k].hpGain != 0 && enemies[k].collidable) {
                                Draw.drawDigitsSpaced(graphics, img[30], enemies[k].posX - Draw.digitCount(enemies[k].hpGain) * 4 / 2, enemies[k].posY + numberOffsets[1][regenTick], 5,
                                        7, Draw.digitCount(enemies[k].hpGain), enemies[k].hpGain, 4);
                            }
                        }
                        for (idx = 0; idx < heroes.length; idx++) {
                            if (heroes[idx].hpGain != 0 && heroes[idx].collidable) {
                                Draw.drawDigitsSpaced(graphics, img[30], heroes[idx].posX - Draw.digitCount(heroes[idx].hpGain) * 4 / 2, heroes[idx].posY + numberOffsets[1][regenTick], 5,
                                        6, Draw.digitCount(heroes[idx].hpGain), heroes[idx].hpGain, 4);
                            }
                        }
                        break;
                    case 33:
                        FightEffects.drawStatusOnEnemies(graphics);
                        break;
                    case 41:
                        FightEffects.drawStatusOnHeroes(graphics);
                        break;
                    default:
                        break;
                }
            }
        }

        // Floating numbers on heroes: damageNumbers[k] holds value, style and frame. A value of 0
        // draws a fixed text label, a negative value a second label with no sideways drift, and a
        // positive value digits that drift and rise.
        for (int h = 0; h < heroes.length; h++) {
            for (int k = 0; k < heroes[h].damageNumberShown.length; k++) {
                if (heroes[h].damageNumberShown[k]) {
                    if (heroes[h].damageNumbers[k][0] == 0) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(-1);
                        graphics.drawString("\u95ea\u907f",
                                heroes[h].posX + numberOffsets[heroes[h].damageNumbers[k][1] << 1][heroes[h].damageNumbers[k][2]],
                                heroes[h].posY + numberOffsets[(heroes[h].damageNumbers[k][1] << 1) + 1][heroes[h].damageNumbers[k][2]], 33);
                    } else if (heroes[h].damageNumbers[k][0] < 0) {
                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        graphics.setColor(-1);
                        graphics.drawString("\u514d\u75ab", heroes[h].posX,
                                heroes[h].posY + numberOffsets[(heroes[h].damageNumbers[k][1] << 1) + 1][heroes[h].damageNumbers[k][2]], 17);
                    } else {
                        Draw.drawDigitsSpaced(graphics, img[30],
                                heroes[h].posX - Draw.digitCount(heroes[h].damageNumbers[k][0]) * 4 / 2
                                        + numberOffsets[heroes[h].damageNumbers[k][1] << 1][heroes[h].damageNumbers[k][2]],
                                heroes[h].posY + numberOffsets[(heroes[h].damageNumbers[k][1] << 1) + 1][heroes[h].damageNumbers[k][2]], 5, 7,
                                Draw.digitCount(heroes[h].damageNumbers[k][0]), heroes[h].damageNumbers[k][0], 4);
                    }
                }
            }
        }

        // Enemy numbers: 0 draws the text label, and a negative value is made positive in place
        // before drawing.
        for (int e = 0; e < enemies.length; e++) {
            if (!enemies[e].hidden) {
                for (int k = 0; k < enemies[e].damageNumberShown.length; k++) {
                    if (enemies[e].damageNumberShown[k]) {
                        if (enemies[e].damageNumbers[k][0] == 0) {
                            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            graphics.setColor(-1);
                            graphics.drawString("\u95ea\u907f",
                                    enemies[e].posX + numberOffsets[enemies[e].damageNumbers[k][1] << 1][enemies[e].damageNumbers[k][2]],
                                    enemies[e].posY + numberOffsets[(enemies[e].damageNumbers[k][1] << 1) + 1][enemies[e].damageNumbers[k][2]], 17);
                        } else {
                            if (enemies[e].damageNumbers[k][0] < 0) {
                                enemies[e].damageNumbers[k][0] = -enemies[e].damageNumbers[k][0];
                            }
                            Draw.drawDigitsSpaced(graphics, img[30],
                                    enemies[e].posX - Draw.digitCount(enemies[e].damageNumbers[k][0]) * 4 / 2
                                            + numberOffsets[enemies[e].damageNumbers[k][1] << 1][enemies[e].damageNumbers[k][2]],
                                    enemies[e].posY + numberOffsets[(enemies[e].damageNumbers[k][1] << 1) + 1][enemies[e].damageNumbers[k][2]], 5, 7,
                                    Draw.digitCount(enemies[e].damageNumbers[k][0]), enemies[e].damageNumbers[k][0], 4);
                        }
                    }
                }
            }
        }

        // Heal and mana numbers play during the first seven stateTimer frames after a use. The
        // last frame clears both amounts so they show once, and the last three frames pass 4
        // instead of 5 as the argument after y.
        int frame;
        if ((frame = stateTimer) < healNumberRise.length) {
            for (int h = 0; h < heroes.length; h++) {
                if (heroes[h].collidable) {
                    if (frame == healNumberRise.length - 1) {
                        heroes[h].healAmount = 0;
                        heroes[h].manaGain = 0;
                    }
                    if (frame >= healNumberRise.length - 3) {
                        if (heroes[h].healAmount != 0) {
                            // The heal number is drawn 46 px above the hero and the mana number 30
                            // px above, both lifted by healNumberRise[frame].
                            Draw.drawNumber(graphics, img[30], heroes[h].healAmount, heroes[h].posX, heroes[h].posY - 46 - healNumberRise[frame], 4, 7, false);
                        }
                        if (heroes[h].manaGain == 0) {
                            continue;
                        }
                        Draw.drawNumber(graphics, img[30], heroes[h].manaGain, heroes[h].posX, heroes[h].posY - 30 - healNumberRise[frame], 4, 7, false);
                    } else {
                        if (heroes[h].healAmount != 0) {
                            Draw.drawNumber(graphics, img[30], heroes[h].healAmount, heroes[h].posX, heroes[h].posY - 46 - healNumberRise[frame], 5, 7, false);
                        }
                        if (heroes[h].manaGain == 0) {
                            continue;
                        }
                        Draw.drawNumber(graphics, img[30], heroes[h].manaGain, heroes[h].posX, heroes[h].posY - 30 - healNumberRise[frame], 5, 7, false);
                    }
                }
            }
        }

        // Undo the camera offset so script output is drawn in screen coordinates.
        graphics.translate(-cameraX, -cameraY);
        ScriptEngine.render(graphics);
    }

    /**
     * Returns true when no unit of the side (0 for enemies, any other value for heroes) is still
     * collidable, i.e. standing. An empty side also counts as all down.
     */
    private static boolean allDown(int side) {
        if (side == 0) {
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i].collidable) {
                    return false;
                }
            }
        } else {
            for (int i = 0; i < heroes.length; i++) {
                if (heroes[i].collidable) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Advances the battle by one frame. It checks the script trigger, loops idle poses, and runs
     * the logic of each unfinished slot of the current node until one of them moves the queue on.
     * Then it ages floating numbers, bumps stateTimer and resorts units. Most steps time
     * themselves against stateTimer, which is why so many reset it before handing over.
     */
    public static final void updateBattle() {
        // Guards so the hurt and dying poses are stepped only once per frame, even when several
        // slots share those codes.
        hurtChecked = false;
        deathChecked = false;
        // Script trigger: e.g. {3, 1} fires as round 3's enemy phase starts, once.
        if (scriptTurn != null && (turnCount & 0xffff) == scriptTurn[0] && turnCount >> 16 == scriptTurn[1]) {
            scriptTurn = null;
            GameScreen.state = 1;
            return;
        }
        for (int i = 0; i < heroes.length; i++) {
            // Looping poses (idle 0, defend 8 and pose 11) advance here; one-shot poses are
            // advanced by their own steps.
            if (heroes[i].animIndex == 0 || heroes[i].animIndex == 8 || heroes[i].animIndex == 11) {
                heroes[i].nextFrame();
            }
        }
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].animIndex == 0 || enemies[i].animIndex == 2) {
                enemies[i].nextFrame();
            }
        }
        // finishAction raises queueAdvanced when the node changes, and checking it stops this loop
        // from applying later slot indexes to the new node's arrays.
        TreeNode.queueAdvanced = false;
        for (int slot = 0; slot < actionQueue.actions.length; slot++) {
            if (!actionQueue.actionDone[slot]) {
                if (TreeNode.queueAdvanced) {
                    break;
                }
                switch (actionQueue.actions[slot]) {
                    case 0:
                    case 2:
                        // Actions 0 and 2 in the enemy phase wait more than 5 frames. Action 2
                        // then picks a victim and queues 0, which picks the attack.
                        if (enemyPhase && ++stateTimer > 5) {
                            if (actionQueue.actions[slot] == 0) {
                                int nextAction;
                                if (targetMode == -1) {
                                    runStartX = enemies[activeEnemy].posX;
                                    runStartY = enemies[activeEnemy].posY;
                                    // the enemy may cast one of its skills, each with its own chance
                                    for (int k = 0; k < enemies[activeEnemy].skills.length; k += 2) {
                                        // Pairs are tried in order, so earlier skills get first
                                        // chance. A negative id skips loading an effect sprite but
                                        // still queues action 24.
                                        if (Draw.randomInt(100) < enemies[activeEnemy].skills[k + 1]) {
                                            BattleLogic.skillIndex = enemies[activeEnemy].skills[k];
                                            if (BattleLogic.skillIndex >= 0) {
                                                loadSkillEffect(BattleLogic.skillIndex);
                                            }
                                            prependAction(24, actionQueue);
                                            finishAction(slot);
                                            return;
                                        }
                                    }
                                    // No skill: a plain attack (action 24). The hero dodges when a
                                    // roll falls under its dodge percent, and
                                    // applyEnemyAttackDamage reads that flag.
                                    if (Draw.randomInt(100) < GameScreen.heroes[heroes[activeHero].layer].getDodgePercent()) {
                                        heroes[activeHero].dodged = true;
                                    }
                                    nextAction = 24;
                                } else {
                                    idle = 2;
                                    nextAction = 8;
                                }
                                prependAction(nextAction, actionQueue);
                                finishAction(slot);
                                continue;
                            }
                            // Victim choice: crit is rolled against the enemy's stats[3], then a
                            // random hero index is stepped forward to the first standing hero,
                            // wrapping to 0.
                            stateTimer = -1;
                            critMultiplier = 1;
                            targetMode = -1;
                            if (Draw.randomInt(100) < enemies[activeEnemy].stats[3]) {
                                critMultiplier = 2;
                            }
                            activeHero = Draw.randomInt(heroes.length);
                            while (!heroes[activeHero].collidable) {
                                activeHero++;
                                if (activeHero >= heroes.length) {
                                    activeHero = 0;
                                }
                            }
                            prependAction(0, actionQueue);
                            finishAction(slot);
                        }
                        continue;
                    // Command ring slide: each command moves half the remaining distance to its
                    // slot per frame and snaps once within 1 px on both axes. E.g. x 120 heading
                    // to 80 goes 100, 90, 85, 82, 81, then snaps to 80. Once every command is home
                    // the ring opens (action 1).
                    case 5:
                    case 18: {
                        for (int k = 0; k < 5; k++) {
                            if (Math.abs(menuHomeY[k] - menuY[(commandIndex + k) % 5]) <= 1 && Math.abs(menuHomeX[k] - menuX[(commandIndex + k) % 5]) <= 1) {
                                menuX[(commandIndex + k) % 5] = menuHomeX[k];
                                menuY[(commandIndex + k) % 5] = menuHomeY[k];
                            } else {
                                menuX[(commandIndex + k) % 5] += menuHomeX[k] - menuX[(commandIndex + k) % 5] >> 1;
                                menuY[(commandIndex + k) % 5] = menuY[(commandIndex + k) % 5] + (menuHomeY[k] - menuY[(commandIndex + k) % 5] >> 1);
                            }
                        }
                        boolean settled = true;
                        for (int k = 0; k < 5; k++) {
                            if (menuX[(commandIndex + k) % 5] != menuHomeX[k] || menuY[(commandIndex + k) % 5] != menuHomeY[k]) {
                                settled = false;
                            }
                        }
                        if (settled) {
                            prependAction(1, actionQueue);
                            finishAction(slot);
                        }
                        continue;
                    }
                    // With a list open, long descriptions scroll up one pixel per frame. E.g. 3
                    // lines (60 px, taller than the 53-px box) run textScroll down to -60, then
                    // restart it at 80 below the box.
                    case 6:
                        switch (commandIndex) {
                            case 0:
                            case 3:
                            case 4:
                            case 5:
                                if (textLines.size() * 20 > 53) {
                                    textScroll--;
                                    if (-textScroll == textLines.size() * 20) {
                                        textScroll = 80;
                                    }
                                }
                                continue;
                            default:
                                continue;
                        }
                    // Item use in two halves. While itemAnimating is false, idle 0 waits for the
                    // user's pose to end, then starts the effect sprite and applies the item. Once
                    // it is true, the step waits for the effect and ends the turn.
                    case 8:
                        if (itemAnimating) {
                            switch (idle) {
                                case 0:
                                    if (effectSprite != null && effectSprite.atFrameStart()) {
                                        itemAnimating = false;
                                        // A negative itemFlags returns to the ring slide (action
                                        // 5) instead of passing the turn.
                                        if (itemFlags < 0) {
                                            prependAction(5, actionQueue);
                                            finishAction(slot);
                                            continue;
                                        }
                                        break;
                                    }
                                    continue;
                                // idle 2 hands over to action 23 at once.
                                case 2:
                                    stateTimer = -1;
                                    prependAction(23, actionQueue);
                                    finishAction(slot);
                                    itemAnimating = false;
                                    continue;
                                case 3:
                                    effectSprite.nextFrame();
                                    if (effectSprite.atFrameStart()) {
                                        itemAnimating = false;
                                        effectSprite.release();
                                        effectSprite = null;
                                        break;
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                            // The effect has finished, so the next hero gets the turn.
                            nextHeroTurn(slot);
                            continue;
                        }
                        switch (idle) {
                            case 0:
                                if (heroes[activeHero].nextFrame()) {
                                    stateTimer = 0;
                                    itemAnimating = true;
                                    heroes[activeHero].setAnimation(heroes[activeHero].idleAnimation);
                                    effectFlags = 0;
                                    if (effectSprite != null) {
                                        effectSprite.release();
                                    }
                                    effectSprite = null;
                                    effectSprite = new Sprite("/animationFile/useDurg", 0);
                                    // Escape items (targetMode 100) apply nothing here. Flag 0x10
                                    // items of kind 0 queue action 15, and other 0x10 kinds go
                                    // straight on to waiting for the effect.
                                    if (targetMode != 100) {
                                        if ((itemFlags & 0x10) != 0) {
                                            if ((itemFlags & 7) == 0) {
                                                prependAction(15, actionQueue);
                                                finishAction(slot);
                                                return;
                                            }
                                            continue;
                                        }
                                        int kind = GameScreen.itemData[selectedItemId][0] >> 8 & 7;
                                        // Applies the amounts set when the item was confirmed:
                                        // heal only for targetMode 0, by kind for every living
                                        // hero for targetMode 1, and heal on kind 0 or mana
                                        // otherwise for targetMode 2.
                                        switch (targetMode) {
                                            case 0:
                                                heroes[targetHero].heal();
                                                break;
                                            case 1:
                                                for (int h = 0; h < heroes.length; h++) {
                                                    if (heroes[h].collidable) {
                                                        if (kind == 0) {
                                                            heroes[h].heal();
                                                        } else if (kind == 1) {
                                                            heroes[h].gainMana();
                                                        } else if (kind == 2) {
                                                            heroes[h].heal();
                                                            heroes[h].gainMana();
                                                        }
                                                    }
                                                }
                                                break;
                                            case 2:
                                                if (kind == 0) {
                                                    heroes[targetHero].heal();
                                                    break;
                                                }
                                                heroes[targetHero].gainMana();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                                continue;
                            case 3:
                                effectSprite.nextFrame();
                                if (effectSprite.atFrameStart()) {
                                    effectSprite.release();
                                    effectSprite = null;
                                    effectSprite = new Sprite("/animationFile/useDurg", 0);
                                    heroes[activeHero].setAnimation(0);
                                    itemAnimating = true;
                                }
                                continue;
                            default:
                                continue;
                        }
                    // Action 10 waits until stateTimer passes 11, then checks for kills: every
                    // enemy when targetMode is 8, otherwise only activeEnemy. A kill starts the
                    // death burst (action 13) with action 0 appended after it; no kill passes the
                    // turn.
                    case 10:
                        if (stateTimer > 11) {
                            if (targetMode == 8) {
                                boolean killed = false;
                                for (int k = 0; k < enemies.length; k++) {
                                    if (enemies[k].collidable && enemies[k].stats[0] <= 0) {
                                        killed = true;
                                        enemies[k].collidable = false;
                                    }
                                }
                                if (killed) {
                                    if (effectSprite != null) {
                                        effectSprite.release();
                                        effectSprite = null;
                                    }
                                    effectSprite = new Sprite("/animationFile/shunyi", 0);
                                    effectSprite.setAnimation(0);
                                    prependAction(13, actionQueue);
                                    appendAction(0, actionQueue);
                                    finishAction(slot);
                                    return;
                                }
                            } else if (enemies[activeEnemy].stats[0] <= 0) {
                                if (effectSprite != null) {
                                    effectSprite.release();
                                    effectSprite = null;
                                }
                                enemies[activeEnemy].collidable = false;
                                effectSprite = new Sprite("/animationFile/shunyi", 0);
                                effectSprite.setAnimation(0);
                                prependAction(13, actionQueue);
                                appendAction(0, actionQueue);
                                finishAction(slot);
                                return;
                            }
                            nextHeroTurn(slot);
                        }
                        continue;
                    // Death animations of fallen, still-visible enemies run until nextFrame
                    // returns true for each, and then those enemies are hidden. With enemies left
                    // the turn passes; otherwise drops go to the inventory and the result screen
                    // starts.
                    case 13: {
                        boolean finished = true;
                        for (int k = 0; k < enemies.length; k++) {
                            if (!enemies[k].collidable && !enemies[k].hidden && !enemies[k].nextFrame()) {
                                finished = false;
                            }
                        }
                        if (finished) {
                            for (int k = 0; k < enemies.length; k++) {
                                if (!enemies[k].collidable) {
                                    enemies[k].hidden = true;
                                }
                            }
                            if (!allDown(0)) {
                                nextHeroTurn(slot);
                                continue;
                            }
                            // Drops are added only here and in action 31, once the last enemy has
                            // fallen.
                            for (int k = 0; k < dropItems.length; k++) {
                                InventoryMenu.addItem(dropItems[k], 1);
                            }
                            stateTimer = 0;
                            resultStep = 0;
                            clearHeroEffects();
                            prependAction(14, actionQueue);
                            finishAction(slot);
                        }
                        continue;
                    }
                    // Result screen sequence timed by stateTimer. Step 0 pays gold, 1 grants
                    // experience after 10 frames and 2 resolves level-ups, while steps 4 and 6
                    // wait in handleKey. Step 7 counts stats up, 8 and 9 show drops or 11 skips
                    // them, and 12 shows gold and leaves.
                    case 14:
                        switch (resultStep) {
                            case 0:
                                statUpSprite = new Sprite("/animationFile/shuxingzengjia", 0);
                                resultStep = 1;
                                InventoryMenu.gold += goldReward;
                                continue;
                            case 1:
                                if (stateTimer == 10) {
                                    // Every hero receives the full expReward; unlike gold, it is
                                    // not split.
                                    heroes[resultHero].addXp(expReward);
                                    stateTimer = 0;
                                    resultStep = 2;
                                }
                                continue;
                            case 2:
                                if (stateTimer == 10) {
                                    stateTimer = 0;
                                    // levelUp is called until it returns false, so several levels
                                    // can come at once. The flag sends the hero through the prompt
                                    // and stat steps, after which step 2 runs again for the same
                                    // hero.
                                    while (heroes[resultHero].levelUp()) {
                                        stateTimer = 0;
                                        statUpSprite.setAnimation(0);
                                        leveledUp[resultHero] = true;
                                    }
                                    if (leveledUp[resultHero]) {
                                        resultStep = 4;
                                        stateTimer = 0;
                                        continue;
                                    }
                                    // No level-up: move on to the next hero. After the last one,
                                    // go to the drop panel (step 8), or to step 11 when nothing
                                    // dropped.
                                    resultHero++;
                                    if (resultHero == heroes.length) {
                                        if (dropItems.length == 0) {
                                            resultStep = 11;
                                            stateTimer = 0;
                                            continue;
                                        }
                                        resultStep = 8;
                                        panelHeight = 10;
                                        stateTimer = 0;
                                        continue;
                                    }
                                    stateTimer = 0;
                                    resultStep = 1;
                                }
                                continue;
                            // On each flash, the entry at statIndex is refreshed from the live
                            // hero record for indexes 1 to 5. After the sixth flash the flag
                            // clears and step 2 runs again.
                            case 7:
                                statUpSprite.nextFrame();
                                if (statUpSprite.atFrameStart()) {
                                    statUpSprite.setAnimation(0);
                                    switch (statIndex) {
                                        case 1:
                                            shownStats[resultHero][statIndex] = GameScreen.heroes[heroes[resultHero].layer].physicalDefense;
                                            break;
                                        case 2:
                                            shownStats[resultHero][statIndex] = GameScreen.heroes[heroes[resultHero].layer].getDodgePercent();
                                            break;
                                        case 3:
                                            shownStats[resultHero][statIndex] = GameScreen.heroes[heroes[resultHero].layer].magicAttack;
                                            break;
                                        case 4:
                                            shownStats[resultHero][statIndex] = GameScreen.heroes[heroes[resultHero].layer].magicDefense;
                                            break;
                                        case 5:
                                            shownStats[resultHero][statIndex] = GameScreen.heroes[heroes[resultHero].layer].getCritPercent();
                                            break;
                                        default:
                                            break;
                                    }
                                    statIndex++;
                                    if (statIndex == 6) {
                                        leveledUp[resultHero] = false;
                                        statIndex = 0;
                                        resultStep = 2;
                                        stateTimer = 0;
                                    }
                                }
                                continue;
                            case 8:
                                // Grows by half the gap to 10 plus 10 per drop and snaps once
                                // within 1; e.g. two drops go 10, 20, 25, 27, 28, 29, then 30.
                                panelHeight += 10 + dropItems.length * 10 - panelHeight >> 1;
                                if (panelHeight < 10 + dropItems.length * 10 && 10 + dropItems.length * 10 - panelHeight != 1) {
                                    continue;
                                }
                                panelHeight = 10 + dropItems.length * 10;
                                resultStep = 9;
                                stateTimer = 0;
                                continue;
                            case 9:
                            case 11:
                                // Steps 9 and 11 hold for 15 frames, and step 12 holds another 15
                                // before the screen transition starts: phase 7 after a scripted
                                // battle, 0 after a random one.
                                if (stateTimer == 15) {
                                    resultStep = 12;
                                    stateTimer = 0;
                                }
                                continue;
                            case 12:
                                if (stateTimer == 15) {
                                    GameScreen.transitionPhase = 0;
                                    if (!randomBattle) {
                                        randomBattle = true;
                                        GameScreen.transitionPhase = 7;
                                    }
                                    GameScreen.transitioning = true;
                                }
                                continue;
                            default:
                                continue;
                        }
                    // Run-in: frame 0 covers half the way to a point 30 px right of the target,
                    // frame 1 arrives, and frame 2 starts the attack (action 21). E.g. from x 202
                    // to an enemy at 57 the point is 87, and frame 0 gives 202 - 57 = 145.
                    case 20:
                        switch (stateTimer) {
                            case 0:
                                heroes[activeHero].posX -= heroes[activeHero].posX - (enemies[activeEnemy].posX + 30) >> 1;
                                heroes[activeHero].posY -= (heroes[activeHero].posY - enemies[activeEnemy].posY) / 2;
                                heroes[activeHero].setAnimation(2);
                                continue;
                            case 1:
                                heroes[activeHero].posX = enemies[activeEnemy].posX + 30;
                                heroes[activeHero].posY = enemies[activeEnemy].posY + 1;
                                continue;
                            case 2:
                                effectFlags |= 1;
                                prependAction(21, actionQueue);
                                finishAction(slot);
                                continue;
                            default:
                                continue;
                        }
                    // The hero's attack or skill itself runs in BattleLogic.
                    case 21:
                        BattleLogic.updateHeroAction(slot);
                        continue;
                    // Kills are resolved here with death pose 3, queueing the death step (13) with
                    // the ring slide (5) appended after it. Without kills the turn passes.
                    case 22: {
                        heroes[activeHero].setAnimation(heroes[activeHero].idleAnimation);
                        stateTimer = -1;
                        boolean killed = false;
                        for (int k = 0; k < enemies.length; k++) {
                            if (enemies[k].stats[0] <= 0 && enemies[k].collidable) {
                                enemies[k].collidable = false;
                                enemies[k].setAnimation(3);
                                killed = true;
                            }
                        }
                        if (killed) {
                            if (effectSprite != null) {
                                effectSprite.release();
                                effectSprite = null;
                            }
                            prependAction(13, actionQueue);
                            appendAction(5, actionQueue);
                            finishAction(slot);
                            return;
                        }
                        nextHeroTurn(slot);
                        continue;
                    }
                    // Clears every target mark. In the enemy phase this hands over to the enemy
                    // return (26); otherwise the hero is brought back, snapping to runStartX once
                    // at or past it, and then action 22 runs.
                    case 23:
                        stateTimer = -1;
                        for (int k = 0; k < heroes.length; k++) {
                            heroes[k].targeted = false;
                        }
                        for (int k = 0; k < enemies.length; k++) {
                            enemies[k].targeted = false;
                        }
                        if (enemyPhase) {
                            enemies[activeEnemy].setAnimation(0);
                            prependAction(26, actionQueue);
                            finishAction(slot);
                            continue;
                        }
                        if (heroes[activeHero].posX != runStartX) {
                            heroes[activeHero].posX += enemies[activeEnemy].posX + 30 - runStartX >> 1;
                            heroes[activeHero].posY += (enemies[activeEnemy].posY - -runStartY) / 2;
                            if (heroes[activeHero].posX <= runStartX) {
                                heroes[activeHero].posX = runStartX;
                                heroes[activeHero].posY = runStartY;
                            }
                            continue;
                        }
                        heroes[activeHero].setAnimation(heroes[activeHero].idleAnimation);
                        prependAction(22, actionQueue);
                        finishAction(slot);
                        continue;
                    case 24:
                    case 25:
                        BattleLogic.updateEnemyAction(slot);
                        continue;
                    // Enemy return. With idle 2 it waits 10 frames, shifts the enemy 20 px up and
                    // left, and restores the idle pose of the heroes that were hit. Otherwise the
                    // enemy is set straight back home. Either way the next enemy acts unless all
                    // heroes are down.
                    case 26:
                        if (idle == 2) {
                            if (stateTimer > 10) {
                                stateTimer = -1;
                                idle = -1;
                                enemies[activeEnemy].posX -= 20;
                                enemies[activeEnemy].posY -= 20;
                                if (targetMode == 1) {
                                    for (int k = 0; k < heroes.length; k++) {
                                        if (heroes[k].collidable) {
                                            heroes[k].setAnimation(heroes[k].idleAnimation);
                                        }
                                    }
                                } else if (heroes[activeHero].defending) {
                                    heroes[activeHero].setAnimation(heroes[activeHero].idleAnimation);
                                }
                                if (!allDown(1)) {
                                    nextEnemyTurn(slot);
                                    continue;
                                }
                                // Party defeat: a scripted battle whose scriptTurn[0] is not 999
                                // leaves through transition phase 6 with action -1 queued.
                                // Otherwise the defeat fade (action 16) starts from a strip whose
                                // alpha byte is 0.
                                defeated = 1;
                                if (!randomBattle && scriptTurn[0] != 999) {
                                    stateTimer = 0;
                                    randomBattle = true;
                                    prependAction(-1, actionQueue);
                                    finishAction(slot);
                                    GameScreen.transitionPhase = 6;
                                    GameScreen.transitioning = true;
                                    continue;
                                }
                                GameScreen.transitionPhase = 0;
                                fadeBuffer = new int[GameConfig.screenWidth << 4];
                                for (int k = 0; k < fadeBuffer.length; k++) {
                                    fadeBuffer[k] = 16711680;
                                }
                                enemyPhase = false;
                                prependAction(16, actionQueue);
                                finishAction(slot);
                            }
                            continue;
                        }
                        // The enemy is put back home, so the check below passes and the turn moves
                        // on; this path uses transition phase 7 on a scripted defeat.
                        enemies[activeEnemy].posX = enemies[activeEnemy].homeX;
                        enemies[activeEnemy].posY = enemies[activeEnemy].homeY;
                        if (enemies[activeEnemy].posX <= enemies[activeEnemy].homeX) {
                            idle = -1;
                            enemies[activeEnemy].posX = enemies[activeEnemy].homeX;
                            enemies[activeEnemy].posY = enemies[activeEnemy].homeY;
                            stateTimer = -1;
                            if (!allDown(1)) {
                                nextEnemyTurn(slot);
                                continue;
                            }
                            defeated = 1;
                            if (!randomBattle && scriptTurn[0] != 999) {
                                stateTimer = 0;
                                randomBattle = true;
                                prependAction(-1, actionQueue);
                                finishAction(slot);
                                GameScreen.transitionPhase = 7;
                                GameScreen.transitioning = true;
                                continue;
                            }
                            GameScreen.transitionPhase = 0;
                            fadeBuffer = new int[GameConfig.screenWidth << 4];
                            for (int k = 0; k < fadeBuffer.length; k++) {
                                fadeBuffer[k] = 16711680;
                            }
                            enemyPhase = false;
                            prependAction(16, actionQueue);
                            finishAction(slot);
                        }
                        continue;
                    // Script step. When the script finishes, its id decides what follows: 1 chains
                    // into script 2, 2 and 8 queue enemy targeting and confirm it, the other ids
                    // from 3 to 13 resume returnAction, and 14 leaves to scene 4 with the first
                    // hero's HP restored.
                    case 27:
                        ScriptEngine.update();
                        if (ScriptEngine.scriptFinished) {
                            switch (ScriptEngine.currentScriptId) {
                                case 1:
                                    ScriptEngine.currentScriptId = 2;
                                    ScriptEngine.startScript(0);
                                    break;
                                case 2:
                                    prependAction(2, actionQueue);
                                    finishAction(slot);
                                    handleKey(-5);
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                    prependAction(returnAction, actionQueue);
                                    finishAction(slot);
                                    break;
                                case 8:
                                    prependAction(2, actionQueue);
                                    finishAction(slot);
                                    handleKey(-5);
                                    break;
                                case 14:
                                    GameConfig.sceneNumber = 98;
                                    GameConfig.entryPoint = 0;
                                    GameMIDlet.gameView.changeScene(4);
                                    GameScreen.heroes[0].hp = GameScreen.heroes[0].maxHp;
                                    break;
                                default:
                                    break;
                            }
                        }
                        continue;
                    case 28:
                        FightEffects.applyEnemyRoundDamage(slot);
                        continue;
                    case 29:
                        FightEffects.applyHeroRoundDamage(slot);
                        continue;
                    // Regeneration: after 9 frames each standing unit gains its hpGain, capped at
                    // its maximum.
                    case 30:
                        regenTick++;
                        if (regenTick == 9) {
                            regenTick = 0;
                            for (int k = 0; k < enemies.length; k++) {
                                if (enemies[k].collidable) {
                                    enemies[k].stats[0] += enemies[k].hpGain;
                                    if (enemies[k].stats[0] > enemies[k].stats[10]) {
                                        enemies[k].stats[0] = enemies[k].stats[10];
                                    }
                                }
                            }
                            for (int k = 0; k < heroes.length; k++) {
                                if (heroes[k].collidable) {
                                    GameScreen.heroes[k].hp += heroes[k].hpGain;
                                    if (GameScreen.heroes[k].hp > GameScreen.heroes[k].maxHp) {
                                        GameScreen.heroes[k].hp = GameScreen.heroes[k].maxHp;
                                        heroes[k].takeDamage(0);
                                        heroes[k].setAnimation(heroes[k].idleAnimation);
                                    }
                                }
                            }
                            finishAction(slot);
                        }
                        continue;
                    // Single-enemy death: when its animation ends the enemy is hidden, and if it
                    // was the last one, drops and results follow as in action 13.
                    case 31:
                        if (enemies[activeEnemy].nextFrame()) {
                            enemies[activeEnemy].hidden = true;
                            if (!allDown(0)) {
                                finishAction(slot);
                                continue;
                            }
                            for (int k = 0; k < dropItems.length; k++) {
                                InventoryMenu.addItem(dropItems[k], 1);
                            }
                            stateTimer = 0;
                            resultStep = 0;
                            clearHeroEffects();
                            prependAction(14, actionQueue);
                            finishAction(slot);
                        }
                        continue;
                    // Heroes in dying pose 12 move to pose 13 when it ends; the step finishes once
                    // no hero is left in pose 12.
                    case 32: {
                        boolean dying = false;
                        if (!deathChecked) {
                            for (int k = 0; k < heroes.length; k++) {
                                if (heroes[k].animIndex == 12 && heroes[k].nextFrame()) {
                                    heroes[k].setAnimation(13);
                                }
                            }
                        }
                        for (int k = 0; k < heroes.length; k++) {
                            if (heroes[k].animIndex == 12) {
                                dying = true;
                            }
                        }
                        if (!dying) {
                            finishAction(slot);
                        }
                        deathChecked = true;
                        continue;
                    }
                    case 33:
                        FightEffects.updateStatusOnEnemies(slot);
                        continue;
                    case 34:
                        FightEffects.collectEnemyRoundDamage(enemies, slot);
                        continue;
                    case 35:
                        FightEffects.collectHeroRoundDamage(heroes, slot);
                        continue;
                    // Action 36 finishes at once.
                    case 36:
                        finishAction(slot);
                        continue;
                    // Round end: ticks status effects for both sides, then starts the next hero
                    // turn.
                    case 37:
                        battleEffects.tickEffects(enemies, heroes);
                        nextHeroTurn(slot);
                        continue;
                    // Hurt reactions (poses 7, 9 and 10) are each advanced to their end. A hero
                    // whose HP is 0 or below then enters dying pose 12 with a parallel action 32,
                    // and the others return to idle. The step finishes when no hero is still
                    // reacting.
                    case 38:
                    case 39:
                    case 40: {
                        if (!hurtChecked) {
                            for (int k = 0; k < heroes.length; k++) {
                                if ((heroes[k].animIndex == 7 || heroes[k].animIndex == 9 || heroes[k].animIndex == 10) && heroes[k].nextFrame()) {
                                    if (GameScreen.heroes[heroes[k].layer].hp <= 0) {
                                        heroes[k].setAnimation(12);
                                        addParallelAction(32, actionQueue);
                                    } else {
                                        heroes[k].setAnimation(heroes[k].idleAnimation);
                                    }
                                }
                            }
                        }
                        boolean hurting = false;
                        for (int k = 0; k < heroes.length; k++) {
                            if (heroes[k].animIndex == 7 || heroes[k].animIndex == 9 || heroes[k].animIndex == 10) {
                                hurting = true;
                                break;
                            }
                        }
                        if (!hurting) {
                            finishAction(slot);
                        }
                        hurtChecked = true;
                        continue;
                    }
                    case 41:
                        FightEffects.updateStatusOnHeroes(slot);
                        continue;
                    default:
                        continue;
                }
            }
        }

        // Ages floating numbers by one frame; a number disappears once its frame reaches the
        // length of its style's x row, 8 frames.
        for (int e = 0; e < enemies.length; e++) {
            if (!enemies[e].hidden) {
                for (int k = 0; k < enemies[e].damageNumberShown.length; k++) {
                    if (enemies[e].damageNumberShown[k]) {
                        enemies[e].damageNumbers[k][2]++;
                        if (enemies[e].damageNumbers[k][2] == numberOffsets[enemies[e].damageNumbers[k][1] << 1].length) {
                            enemies[e].damageNumberShown[k] = false;
                        }
                    }
                }
            }
        }

        for (int h = 0; h < heroes.length; h++) {
            for (int k = 0; k < heroes[h].damageNumberShown.length; k++) {
                if (heroes[h].damageNumberShown[k]) {
                    heroes[h].damageNumbers[k][2]++;
                    if (heroes[h].damageNumbers[k][2] == numberOffsets[heroes[h].damageNumbers[k][1] << 1].length) {
                        heroes[h].damageNumberShown[k] = false;
                    }
                }
            }
        }

        // Wraps far beyond any timer the steps wait for.
        if (++stateTimer > 100000) {
            stateTimer = 0;
        }
        // Resort after this frame's moves.
        sortSprites();
    }

    /**
     * Strips every status effect from every hero, removing index 0 once per entry of the hero's
     * effects array as it stood before removal began.
     */
    private static void clearHeroEffects() {
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].effects != null) {
                int length = heroes[i].effects.length;
                for (int k = 0; k < length; k++) {
                    battleEffects.removeHeroEffect(heroes[i], 0);
                }
            }
        }
    }

    /**
     * Starts the next enemy's turn or ends the round. Dodge flags are cleared first. The first
     * standing enemy that has not acted and is not frozen is marked and queued as action 2, the
     * victim choice.
     */
    private static void nextEnemyTurn(int slot) {
        for (int i = heroes.length - 1; i >= 0; i--) {
            if (heroes[i].collidable) {
                heroes[i].dodged = false;
            }
        }

        for (int i = 0; i < enemies.length; i++) {
            // activeEnemy follows the scan, so the chosen enemy is left in it.
            activeEnemy = i;
            if (enemies[activeEnemy] != null && enemies[activeEnemy].collidable && !enemies[activeEnemy].acted && !FightEffects.isEnemyFrozen(enemies[i])) {
                enemies[activeEnemy].acted = true;
                stateTimer = -1;
                prependAction(2, actionQueue);
                finishAction(slot);
                return;
            }
        }

        // No enemy left to act: the round ends, acted flags reset and heroes drop their guard.
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null && enemies[i].collidable) {
                enemies[i].acted = false;
            }
        }

        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].collidable) {
                heroes[i].defending = false;
                heroes[i].takeDamage(0);
                heroes[i].setAnimation(heroes[i].idleAnimation);
            }
        }

        activeHero = 0;
        // The round counter advances and the mask clears the enemy-phase bit.
        turnCount++;
        turnCount &= 0xffff;
        stateTimer = 0;
        enemyPhase = false;
        effectIndex = 0;
        activeHero = 0;
        activeEnemy = 0;
        // End-of-round steps are appended to run in order: enemy round damage, hero round damage,
        // a no-op and the status tick, which then starts the next hero turn.
        appendAction(34, actionQueue);
        appendAction(35, actionQueue);
        appendAction(36, actionQueue);
        appendAction(37, actionQueue);
        regenTick = 0;
        finishAction(slot);
    }

    /**
     * Finds the next hero who can act, scanning at most heroes.length positions from activeHero
     * and wrapping. The first one that stands, has not acted and is not frozen gets commandIndex
     * 0, and the current slot finishes so the queue moves on. If there is none, acted flags reset,
     * the phase bit of turnCount is set and the enemy phase begins.
     */
    private static void nextHeroTurn(int slot) {
        for (int i = 0; i < heroes.length; i++) {
            heroes[i].targeted = false;
        }

        for (int i = 0; i < enemies.length; i++) {
            enemies[i].targeted = false;
        }

        pickDead = false;
        BattleLogic.skillIndex = -1;

        for (int i = 0; i < heroes.length; i++) {
            // activeHero itself is tested and advanced, so the search resumes from the hero after
            // the one who just acted.
            if (heroes[activeHero] != null && heroes[activeHero].collidable && !heroes[activeHero].acted && !FightEffects.isFrozen(heroes[activeHero])) {
                commandIndex = 0;
                finishAction(slot);
                return;
            }
            activeHero = (activeHero + 1) % heroes.length;
        }

        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].collidable) {
                heroes[i].acted = false;
            }
        }

        stateTimer = 0;
        turnCount |= 0x10000;
        enemyPhase = true;
        nextEnemyTurn(slot);
    }

    /**
     * Draws every hero's status panel, dimming all but the focus, which is drawn last so it sits
     * on top. The focus is the targeted hero while an ally is picked (action 7 or 42) and the
     * active hero otherwise.
     */
    private static void drawHeroPanels(Graphics graphics) {
        boolean picking = false;
        for (int i = 0; i < actionQueue.actions.length; i++) {
            if (!actionQueue.actionDone[i]) {
                switch (actionQueue.actions[i]) {
                    case 7:
                    case 42:
                        picking = true;
                        break;
                    default:
                        break;
                }
            }
        }

        for (int i = heroes.length - 1; i >= 0; i--) {
            if (!picking ? i != activeHero : i != targetHero) {
                drawHeroPanel(graphics, i, true);
            }
        }

        for (int i = heroes.length - 1; i >= 0; i--) {
            if (!picking ? i == activeHero : i == targetHero) {
                drawHeroPanel(graphics, i, false);
            }
        }
    }

    /**
     * Draws one hero's panel in its column: portrait, level, and HP, mana and fury bars with
     * value/max figures. With dimmed set, three 80x20 strips of one ARGB value are blended over
     * it.
     */
    private static void drawHeroPanel(Graphics graphics, int slot, boolean dimmed) {
        int columnWidth = (GameConfig.screenWidth - 80) / 2;
        Draw.fillBevelBox(graphics, slot * columnWidth + 5, GameConfig.screenHeight - 51, 30, 36, 0, 13784162);
        graphics.drawImage(img[4 + GameScreen.heroes[slot].layer], slot * columnWidth + 8, GameConfig.screenHeight - 48, 0);
        Draw.fillBevelBox(graphics, slot * columnWidth + 3, GameConfig.screenHeight - 18, 34, 19, 0, 16238600);
        graphics.drawImage(img[10], slot * columnWidth + 20, GameConfig.screenHeight - 15, 0);
        Draw.drawDigitsEndingAt(graphics, img[18], slot * columnWidth + 20, GameConfig.screenHeight - 12, 7, 10, Draw.digitCount(GameScreen.heroes[slot].level), GameScreen.heroes[slot].level, 6);
        Draw.fillBevelBox(graphics, slot * columnWidth + 30, GameConfig.screenHeight - 56, 51, 12, 0, 16316568);
        Draw.fillBevelBox(graphics, slot * columnWidth + 30, GameConfig.screenHeight - 41, 51, 10, 0, 16316568);
        Draw.fillBevelBox(graphics, slot * columnWidth + 30, GameConfig.screenHeight - 26, 51, 10, 0, 16316568);
        // Each bar image is drawn whole, and the clip, Draw.scaleFixed(45, value, max) pixels
        // wide, shows the filled part of the 45-pixel bar.
        graphics.setClip(slot * columnWidth + 30 + 3, GameConfig.screenHeight - 56 + 3, Draw.scaleFixed(45, GameScreen.heroes[slot].hp, GameScreen.heroes[slot].maxHp), 6);
        graphics.drawImage(img[7], slot * columnWidth + 30 + 3, GameConfig.screenHeight - 56 + 3, 0);
        graphics.setClip(slot * columnWidth + 30 + 3, GameConfig.screenHeight - 41 + 3, Draw.scaleFixed(45, GameScreen.heroes[slot].mana, GameScreen.heroes[slot].maxMana), 4);
        graphics.drawImage(img[8], slot * columnWidth + 30 + 3, GameConfig.screenHeight - 41 + 3, 0);
        graphics.setClip(slot * columnWidth + 30 + 3, GameConfig.screenHeight - 26 + 3, Draw.scaleFixed(45, GameScreen.heroes[slot].fury, GameScreen.heroes[slot].maxFury), 4);
        graphics.drawImage(img[9], slot * columnWidth + 30 + 3, GameConfig.screenHeight - 26 + 3, 0);
        Draw.drawDigitsEndingAt(graphics, img[30], 50 + slot * columnWidth, GameConfig.screenHeight - 58, 5, 8, Draw.digitCount(GameScreen.heroes[slot].hp), GameScreen.heroes[slot].hp, 4);
        // This 5x8 clip shows the cell 50 px into img[30] between the value and its maximum.
        graphics.setClip(50 + slot * columnWidth, GameConfig.screenHeight - 58, 5, 8);
        graphics.drawImage(img[30], 50 + slot * columnWidth - 50, GameConfig.screenHeight - 58, 0);
        Draw.drawDigitsSpaced(graphics, img[30], 55 + slot * columnWidth, GameConfig.screenHeight - 58, 5, 8, Draw.digitCount(GameScreen.heroes[slot].maxHp), GameScreen.heroes[slot].maxHp, 4);
        Draw.drawDigitsEndingAt(graphics, img[30], 50 + slot * columnWidth, GameConfig.screenHeight - 43, 5, 8, Draw.digitCount(GameScreen.heroes[slot].mana), GameScreen.heroes[slot].mana, 4);
        graphics.setClip(50 + slot * columnWidth, GameConfig.screenHeight - 43, 5, 8);
        graphics.drawImage(img[30], 50 + slot * columnWidth - 50, GameConfig.screenHeight - 43, 0);
        Draw.drawDigitsSpaced(graphics, img[30], 55 + slot * columnWidth, GameConfig.screenHeight - 43, 5, 8, Draw.digitCount(GameScreen.heroes[slot].maxMana), GameScreen.heroes[slot].maxMana, 4);
        Draw.drawDigitsEndingAt(graphics, img[30], 50 + slot * columnWidth, GameConfig.screenHeight - 28, 5, 8, Draw.digitCount(GameScreen.heroes[slot].fury), GameScreen.heroes[slot].fury, 4);
        graphics.setClip(50 + slot * columnWidth, GameConfig.screenHeight - 28, 5, 8);
        graphics.drawImage(img[30], 50 + slot * columnWidth - 50, GameConfig.screenHeight - 28, 0);
        Draw.drawDigitsSpaced(graphics, img[30], 55 + slot * columnWidth, GameConfig.screenHeight - 28, 5, 8, Draw.digitCount(GameScreen.heroes[slot].maxFury), GameScreen.heroes[slot].maxFury, 4);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (dimmed) {
            int[] shade = new int[1600];
            for (int i = 0; i < shade.length; i++) {
                shade[i] = -2013265920;
            }
            graphics.drawRGB(shade, 0, 80, 3 + slot * columnWidth, GameConfig.screenHeight - 60, 80, 20, true);
            graphics.drawRGB(shade, 0, 80, 3 + slot * columnWidth, GameConfig.screenHeight - 40, 80, 20, true);
            graphics.drawRGB(shade, 0, 80, 3 + slot * columnWidth, GameConfig.screenHeight - 20, 80, 20, true);
        }
    }

    /**
     * Fills a box with three nested rectangles, each one pixel further in, after resetting the
     * clip.
     */
    private static void drawListBox(Graphics graphics, int x, int y, int width, int height) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(4995119);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(10975288);
        graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
        graphics.setColor(16767884);
        graphics.fillRect(x + 2, y + 2, width - 5, height - 5);
    }

    /**
     * Draws the open list inside a 176x204 area centred on screen; on 240x320 its origin is (32,
     * 58). It shows up to four rows 24 px apart from listTop, a scroll bar, the wrapped
     * description clipped to 151x53 and offset by textScroll, and the cursor at row listCursor.
     * Item and shop lists add counts or prices and the gold total.
     */
    private static void drawListMenu(Graphics graphics) {
        graphics.translate((GameConfig.screenWidth - 176) / 2, (GameConfig.screenHeight - 204) / 2);
        switch (commandIndex) {
            case 0:
            case 4: {
                int length = listEntries.length;
                drawListBox(graphics, 10, 0, 155, 145);
                graphics.setColor(10975283);
                graphics.drawRect(15, 7, 145, 130);
                graphics.setColor(7484421);
                graphics.drawString("\u540d\u79f0", 25, 8, 0);
                Draw.drawScrollBar(graphics, 150, 40, listEntries.length, 75, listTop, 3);
                graphics.setColor(0);
                for (int i = 0; i < 5; i++) {
                    graphics.drawLine(20, 29 + i * 24, 130, 29 + i * 24);
                }
                for (int i = 0; i < 4 && i < length; i++) {
                    // entries the hero cannot afford are greyed out
                    if (commandIndex == 0 ? GameScreen.heroes[heroes[activeHero].layer].mana < Disciple.skillStatTable[listEntries[listTop + i]][GameScreen.heroes[heroes[activeHero].layer].getSkillLevel(listEntries[listTop + i]) + 3]
                            : GameScreen.heroes[heroes[activeHero].layer].fury < Disciple.skillTable[listEntries[listTop + i]][2]) {
                        graphics.setColor(11842740);
                    } else {
                        graphics.setColor(0);
                    }
                    graphics.drawString(Disciple.skillNames[listEntries[listTop + i]][0], 25, 30 + i * 24, 0);
                }
                drawListBox(graphics, 10, 145, 155, 57);
                graphics.setColor(0);
                graphics.setClip(12, 147, 151, 53);
                int size = textLines.size();
                for (int i = 0; i < size; i++) {
                    graphics.drawString((String) textLines.elementAt(i), 12, 147 + i * 20 + textScroll, 20);
                }
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.drawImage(img[19], 15, 35 + listCursor * 24, 0);
                break;
            }
            case 3:
            case 5: {
                int length = listEntries.length;
                drawListBox(graphics, 10, 0, 155, 145);
                graphics.setColor(10975283);
                graphics.drawRect(15, 7, 145, 130);
                graphics.setColor(7484421);
                graphics.drawString("\u540d\u79f0", 25, 8, 0);
                if (commandIndex == 3) {
                    graphics.drawString("\u6570\u91cf", 110, 8, 0);
                } else {
                    graphics.drawString("\u4ef7\u94b1", 110, 8, 0);
                }
                Draw.drawScrollBar(graphics, 150, 40, listEntries.length, 75, listTop, 3);
                graphics.setColor(0);
                for (int i = 0; i < 5; i++) {
                    graphics.drawLine(20, 29 + i * 24, 130, 29 + i * 24);
                }
                for (int i = 0; i < 4 && i < length; i++) {
                    if (commandIndex == 5) {
                        graphics.drawString(GameScreen.itemTexts[listEntries[listTop + i]][0], 25, 30 + i * 24, 0);
                        graphics.drawString(new StringBuffer().append("").append(GameScreen.itemData[listEntries[listTop + i]][1]).toString(), 120, 30 + i * 24, 17);
                    } else {
                        graphics.drawString(GameScreen.itemTexts[InventoryMenu.itemList[listEntries[listTop + i]][0]][0], 25, 30 + i * 24, 0);
                        graphics.drawString(Integer.toString(InventoryMenu.itemList[listEntries[listTop + i]][1]), 120, 30 + i * 24, 17);
                    }
                }
                // Gold total for item and shop lists.
                graphics.drawImage(img[33], 60, 125, 0);
                Draw.drawNumberFromLeft(graphics, img[30], InventoryMenu.gold, 80, 128, 5, 7, 4, true);
                drawListBox(graphics, 10, 145, 155, 57);
                graphics.setColor(0);
                graphics.setClip(12, 147, 151, 53);
                int size = textLines.size();
                for (int i = 0; i < size; i++) {
                    graphics.drawString((String) textLines.elementAt(i), 12, 147 + i * 20 + textScroll, 20);
                }
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.drawImage(img[19], 15, 35 + listCursor * 24, 0);
                break;
            }
            default:
                break;
        }
        graphics.translate(-(GameConfig.screenWidth - 176) / 2, -(GameConfig.screenHeight - 204) / 2);
    }

    /**
     * Applies the active enemy's magic hit to one hero, skipping downed heroes. It queues a
     * parallel hurt reaction: action 38 with pose 9 when the hero is guarding in pose 8, or action
     * 40 with pose 7. Damage is (stats[5] - magicDefense) / divisor, floored at 0, times
     * critMultiplier and halved while defending, and any result under 10 becomes a random 10 to
     * 19. E.g. 50 against 30 with a crit gives 40, or 20 while defending.
     */
    public static void applyEnemyMagicDamage(int divisor, int slot) {
        if (!heroes[slot].collidable) {
            return;
        }

        if (heroes[slot].animIndex == 8) {
            addParallelAction(38, actionQueue);
            heroes[slot].setAnimation(9);
        } else {
            addParallelAction(40, actionQueue);
            heroes[slot].setAnimation(7);
        }

        int damage = (enemies[activeEnemy].stats[5] - GameScreen.heroes[heroes[slot].layer].magicDefense) / divisor;
        if (damage < 0) {
            damage = 0;
        }
        damage *= critMultiplier;
        if (heroes[slot].defending) {
            damage >>= 1;
        }

        if (damage < 10) {
            heroes[slot].takeDamage(Draw.randomInt(10) + 10);
        } else {
            heroes[slot].takeDamage(damage);
        }
    }

    /**
     * Physical counterpart. A dodging hero plays pose 10 with action 39 and takes 0; otherwise
     * damage is (stats[1] - physicalDefense) / divisor with the same floor, crit, guard halving
     * and 10-to-19 minimum.
     */
    public static void applyEnemyAttackDamage(int divisor, int slot) {
        if (heroes[slot].dodged) {
            addParallelAction(39, actionQueue);
            heroes[slot].setAnimation(10);
        } else if (heroes[slot].animIndex == 8) {
            addParallelAction(38, actionQueue);
            heroes[slot].setAnimation(9);
        } else {
            addParallelAction(40, actionQueue);
            heroes[slot].setAnimation(7);
        }

        if (!heroes[slot].dodged) {
            int damage = (enemies[activeEnemy].stats[1] - GameScreen.heroes[heroes[slot].layer].physicalDefense) / divisor;
            if (damage < 0) {
                damage = 0;
            }
            damage *= critMultiplier;
            if (heroes[slot].defending) {
                damage >>= 1;
            }
            if (damage < 10) {
                heroes[slot].takeDamage(Draw.randomInt(10) + 10);
            } else {
                heroes[slot].takeDamage(damage);
            }
        } else {
            heroes[slot].takeDamage(0);
        }
    }

    /**
     * Returns the active hero's physical damage to one enemy without applying it. The result is 0
     * when the enemy's dodge roll against stats[4] succeeds; otherwise it is (physicalAttack -
     * stats[2]) / divisor plus a random term from -(attack / 10 - 1) to attack / 10 - 1, raised to
     * at least 1 and doubled on a crit. E.g. attack 120, defence 40 and divisor 2 give 40 plus -11
     * to 11. critMultiplier is reset to 1 as a side effect.
     */
    public static int calcHeroAttackDamage(int divisor, int enemy) {
        critMultiplier = 1;
        if (Draw.randomInt(100) < enemies[enemy].stats[4]) {
            return 0;
        }
        int damage = (GameScreen.heroes[heroes[activeHero].layer].physicalAttack - enemies[enemy].stats[2]) / divisor
                + Draw.random.nextInt() % (GameScreen.heroes[heroes[activeHero].layer].physicalAttack / 10);
        if (damage <= 0) {
            damage = 1;
        }
        if (Draw.randomInt(100) < GameScreen.heroes[heroes[activeHero].layer].getCritPercent()) {
            damage *= 2;
        }
        return damage;
    }

    /**
     * Returns skill damage to one enemy: magicAttack minus the enemy's stats[6], at least 1,
     * doubled on a crit, then scaled by percent / 100. E.g. 90 against 30 at 150 percent gives 90,
     * or 180 on a crit. No dodge roll is made here.
     */
    public static int calcHeroSkillDamage(int percent, int enemy) {
        critMultiplier = 1;
        int damage = GameScreen.heroes[heroes[activeHero].layer].magicAttack - enemies[enemy].stats[6];
        if (damage <= 0) {
            damage = 1;
        }
        if (Draw.randomInt(100) < GameScreen.heroes[heroes[activeHero].layer].getCritPercent()) {
            damage *= 2;
        }
        return damage * percent / 100;
    }

    /**
     * Draws one hero's result card: frame, portrait image img[23 + layer], level, the hero's idle
     * pose, the six stat icons and the experience labels. The sprite's animation and frame are
     * saved and restored around the pose, so the battle animation resumes where it was.
     */
    private static void drawHeroCard(int slot, Graphics graphics) {
        int columnWidth = (GameConfig.screenWidth - 80) / 2;
        Draw.fillBevelBox(graphics, slot * columnWidth, 0, 80, 204, 10975288, 16767884);
        Draw.drawWindowFrame(graphics, slot * columnWidth + 5, 5, 70, 25, img[20]);
        graphics.drawImage(img[23 + GameScreen.heroes[slot].layer], slot * columnWidth + 40, 13, 17);
        Draw.drawRoundedRect(graphics, slot * columnWidth + 5, 35, 70, 165, 10975283);
        graphics.setColor(15974755);
        graphics.fillRect(slot * columnWidth + 6, 37, 68, 15);
        Draw.drawSpriteUp(graphics, img[21], 6, slot * columnWidth + 20, 37, img[21].getWidth(), 13);
        Draw.drawDigits(graphics, img[30], 45 + slot * columnWidth, 40, 5, 8, Draw.digitCount(GameScreen.heroes[slot].level), GameScreen.heroes[slot].level);
        Draw.drawRoundedRect(graphics, slot * columnWidth + 10, 50, 60, 55, 13784162);
        graphics.setColor(13784162);
        graphics.fillRect(slot * columnWidth + 11, 51, 58, 53);
        int savedAnimation = heroes[slot].animIndex;
        int savedFrame = heroes[slot].frameIndex;
        heroes[slot].setAnimation(0);
        heroes[slot].drawFrame(graphics, slot * columnWidth + 40, 105);
        heroes[slot].setAnimation(savedAnimation);
        heroes[slot].setFrame(savedFrame);

        for (int column = 0; column < 2; column++) {
            for (int row = 0; row < 3; row++) {
                Draw.drawSpriteLeft(graphics, img[22], column * 3 + row, slot * columnWidth + 10 + column * 30, 115 + row * 15, 11, 11);
            }
        }

        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(10975283);
        graphics.drawLine(slot * columnWidth + 10, 165, slot * columnWidth + 60, 165);
        Draw.drawSpriteUp(graphics, img[21], 7, slot * columnWidth + 10, 170, img[21].getWidth(), 13);
        Draw.drawSpriteUp(graphics, img[21], 8, slot * columnWidth + 10, 185, img[21].getWidth(), 13);
    }

    /**
     * Counts visible enemies and returns false on reaching a second one, leaving activeEnemy on
     * it. With at most one visible, enemy targeting is queued and confirmed at once through
     * handleKey(-5), and true tells the caller the turn has been taken.
     */
    private static boolean autoTargetLoneEnemy(int slot) {
        int visible = 0;

        for (int i = 0; i < enemies.length; i++) {
            if (!enemies[i].hidden) {
                visible++;
                activeEnemy = i;
                if (visible == 2) {
                    return false;
                }
            }
        }

        prependAction(2, actionQueue);
        finishAction(slot);
        handleKey(-5);
        return true;
    }

    /**
     * Draws a hero's six shownStats values in two columns of three, 30 px and 15 px apart.
     */
    private static void drawHeroStats(int slot, Graphics graphics) {
        int columnWidth = (GameConfig.screenWidth - 80) / 2;

        for (int i = 0; i < 6; i++) {
            Draw.drawDigitsSpaced(graphics, img[30], i / 3 * 30 + slot * columnWidth + 25, 117 + i % 3 * 15, 5, 7, Draw.digitCount(shownStats[slot][i]), shownStats[slot][i],
                    4);
        }
    }

    /**
     * Queues an action to run once the current node and everything prepended to it is done. It
     * walks the right chain to its end and hangs a new node there with a parent link, which
     * finishAction follows back afterwards.
     */
    public static void appendAction(int action, TreeNode root) {
        TreeNode node = root;
        while (node.right != null) {
            node = node.right;
        }

        node.right = new TreeNode(action);
        node.right.parent = node;
    }

    /**
     * Queues an action to run next. It walks to the end of the left chain and hangs a new node
     * there whose sibling points back; callers finish their own slot straight after, and
     * finishAction then descends into the new node.
     */
    public static void prependAction(int action, TreeNode root) {
        TreeNode node = root;
        while (node.left != null) {
            node = node.left;
        }

        node.left = new TreeNode(action);
        node.left.sibling = node;
    }

    /**
     * Adds a slot to node by growing its actions, counts and actionDone arrays by one, so the node
     * only finishes once this slot does too. The copy lengths come from actionQueue, and every
     * caller here passes actionQueue itself.
     */
    private static void addParallelAction(int action, TreeNode node) {
        int[] actions = new int[node.actions.length + 1];
        int[] counts = new int[node.counts.length + 1];
        boolean[] actionDone = new boolean[node.actionDone.length + 1];
        System.arraycopy(node.actions, 0, actions, 0, actionQueue.actions.length);
        System.arraycopy(node.counts, 0, counts, 0, actionQueue.actions.length);
        System.arraycopy(node.actionDone, 0, actionDone, 0, actionQueue.actions.length);
        actions[actions.length - 1] = action;
        counts[counts.length - 1] = 0;
        actionDone[actionDone.length - 1] = false;
        node.actions = actions;
        node.counts = counts;
        node.actionDone = actionDone;
    }

    /**
     * Marks one slot done. Once every slot of the node is done, it raises queueAdvanced and walks
     * the tree to the next node with unfinished work, trying a prepended left child first, then an
     * appended right child. When a branch is spent it climbs back through sibling or parent links
     * and detaches the finished nodes. If the whole tree is spent, the root is reused as a fresh
     * node holding action 5.
     */
    public static void finishAction(int slot) {
        actionQueue.actionDone[slot] = true;

        for (int i = 0; i < actionQueue.actionDone.length; i++) {
            if (!actionQueue.actionDone[i]) {
                return;
            }
        }

        TreeNode.queueAdvanced = true;
        TreeNode marked = actionQueue;
        boolean done = true;

        // walk the action tree on to the first node that still has work, pruning finished branches
        restart:
        while (true) {
            // The first pass marks the finished node done; after a rebuild it marks the new
            // action-5 node not done, so the walk stops on it.
            marked.done = done;
            while (actionQueue != null) {
                while (actionQueue != null) {
                    if (!actionQueue.done) {
                        return;
                    }
                    if (actionQueue.left != null) {
                        actionQueue = actionQueue.left;
                        continue;
                    }
                    if (actionQueue.right == null) {
                        break;
                    }
                    actionQueue = actionQueue.right;
                }

                if (actionQueue.right != null && actionQueue.right.done) {
                    actionQueue = actionQueue.right;
                    return;
                }

                // A node with no sibling is either an appended right child, which hands back to
                // its parent and is detached, or the root.
                if (actionQueue.sibling == null) {
                    if (actionQueue.parent != null) {
                        actionQueue = actionQueue.parent;
                        actionQueue.right.parent = null;
                        actionQueue.right = null;
                        continue;
                    }

                    // Root spent: rebuild it in place with a single unfinished action-5 slot.
                    actionQueue.actions = null;
                    actionQueue.counts = null;
                    actionQueue.actionDone = null;
                    actionQueue.actions = new int[1];
                    actionQueue.actions[0] = 5;
                    actionQueue.counts = new int[1];
                    actionQueue.counts[0] = 0;
                    actionQueue.actionDone = new boolean[1];
                    actionQueue.actionDone[0] = false;
                    marked = actionQueue;
                    done = false;
                    continue restart;
                }

                // A prepended node returns to the node it was prepended to and is detached from
                // it.
                actionQueue = actionQueue.sibling;
                actionQueue.left.sibling = null;
                actionQueue.left = null;
            }
            return;
        }
    }

    /**
     * Insertion sort of allUnits by ascending posY, so units lower on screen are drawn later and
     * overlap those above; on equal posY, the higher layer goes first.
     */
    private static void sortSprites() {
        for (int i = 1; i < allUnits.length; i++) {
            int current = i;
            int previous = i - 1;
            while (allUnits[current].posY < allUnits[previous].posY || allUnits[current].posY == allUnits[previous].posY && allUnits[current].layer > allUnits[previous].layer) {
                Unit swap = allUnits[current];
                allUnits[current] = allUnits[previous];
                allUnits[previous] = swap;
                if (--previous < 0 || --current < 0) {
                    break;
                }
            }
        }
    }

    /**
     * Steps forward from slot, wrapping, to the next hero whose collidable flag differs from
     * pickDead: a standing hero normally, a downed one when picking revive targets. After a full
     * lap it stops on slot itself if that is the only match.
     */
    private static int nextTargetHero(int slot) {
        do {
            slot++;
            slot %= heroes.length;
        } while (heroes[slot].collidable == pickDead);

        return slot;
    }

    /**
     * The same search, backwards.
     */
    private static int prevTargetHero(int slot) {
        do {
            if (--slot < 0) {
                slot = heroes.length - 1;
            }
        } while (heroes[slot].collidable == pickDead);

        return slot;
    }

    /**
     * Loads /animationFile/skill_<id> as BattleLogic's skill sprite, releasing the previous one.
     * Skill id 5 loads nothing and leaves the current sprite in place.
     */
    public static void loadSkillEffect(int skillId) {
        if (skillId == 5) {
            return;
        }
        if (BattleLogic.skillSprite != null) {
            BattleLogic.skillSprite.release();
        }
        BattleLogic.skillSprite = new Sprite(new StringBuffer().append("/animationFile/skill_").append(skillId).toString(), 0);
    }
}
