package unnamed;

import controller.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene {

    public static int[] scriptTurn = null;
    public static Image[] img = null;
    public static String[] commandLabels = {"\u672f", "\u653b", "\u5fa1", "\u7269", "\u7edd"};
    public static int[] menuHomeX = {GameConfig.halfWidth, GameConfig.halfWidth - 40, GameConfig.halfWidth - 20,
            GameConfig.halfWidth + 20, GameConfig.halfWidth + 40};
    public static int[] menuHomeY = {GameConfig.halfHeight - 30, GameConfig.halfHeight, GameConfig.halfHeight + 30,
            GameConfig.halfHeight + 30, GameConfig.halfHeight};
    public static int[] menuX = {GameConfig.halfWidth, GameConfig.halfWidth, GameConfig.halfWidth,
            GameConfig.halfWidth, GameConfig.halfWidth};
    public static int[] menuY = {GameConfig.halfHeight, GameConfig.halfHeight, GameConfig.halfHeight,
            GameConfig.halfHeight, GameConfig.halfHeight};
    public static int targetMode = 0;
    public static int regenTick = 0;
    public static int[][] numberOffsets = {{0, -1, -2, -3, -4, -5, -6, -7},
            {-50, -70, -80, -85, -88, -90, -91, -92, -93},
            {0, 1, 2, 3, 4, 5, 6, 7}, {-50, -70, -80, -85, -88, -90, -91, -92, -93}};
    public static int effectIndex = 0;
    public static int activeHero = 0;
    public static int activeEnemy = 0;
    public static int savedActiveHero = 0;
    public static int defeated = 0;
    public static int textScroll = 0;
    public static int statusRow = 0;
    public static int skillLevel = 0;
    public static Hero[] heroUnits = null;
    public static TrailEffect[] enemyUnits = null;
    public static Sprite effectSprite = null;
    public static Sprite pointerSprite = null;
    public static Sprite statUpSprite = null;
    public static Unit[] allUnits = null;
    public static int returnAction = 0;
    public static int statIndex = 0;
    public static int resultHero = 0;
    public static byte effectFlags = 0;
    public static int turnCount = 0;
    public static int actionTimer = 0;
    public static int listCursor = 0;
    public static int listTop = 0;
    public static String message = "";
    public static int selectedItemId = 0;
    public static int itemFlags = 0;
    public static int[] listEntries = null;
    public static int idle = 0;
    public static int targetHero = 0;
    public static int savedCommandIndex = 0;
    public static Vector textLines = new Vector();
    public static byte critMultiplier = 1;
    public static boolean itemAnimating = false;
    public static boolean enemyPhase = false;
    public static boolean pickDead = false;
    public static int cameraY = 0;
    public static int cameraX = 0;
    public static byte[] healNumberRise = {8, 16, 24, 32, 28, 30, 27};
    public static boolean[] leveledUp = null;
    public static boolean skillAttack = false;
    public static TreeNode actionTree = null;
    public static int resultStep = 0;
    public static boolean randomBattle = true;
    public static boolean escapeAllowed = false;
    public static boolean hurtChecked = false;
    public static boolean deathChecked = false;
    public static byte[] enemySpawns = null;
    public static int[][] shownStats = null;
    public static FightEffects fightEffects = new FightEffects();
    public static int[][][] enemyPlaces = new int[5][][];
    public static int expReward;
    public static short goldReward;
    public static short[] drops;
    public static int runStartX;
    public static int runStartY;
    public static int commandIndex;
    public static int panelHeight;
    public static int[] fadeBuffer;

    static {
        for (int i = 0; i < enemyPlaces.length; i++) {
            enemyPlaces[i] = new int[i + 1][2];
        }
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
        drops = null;
        byte[] steps = {1, 2, 3, 4};
        runStartX = 0;
        runStartY = 0;
        commandIndex = 0;
        short[] rects = {60, 72, 155, 72, 133, 32, 80, 32, 83, 113, 137, 113};
        panelHeight = 0;
        fadeBuffer = null;
    }

    public BattleScene() {
        new BattleLogic(this);
    }

    public static void loadBattle() {
        statIndex = 0;
        resultHero = 0;
        commandIndex = 0;
        defeated = 0;
        img = new Image[34];
        img[0] = Draw.loadImage("/animationFile/fight/fight1.png");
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
        heroUnits = new Hero[GameScreen.heroes.length];
        int dropCount = 0;
        for (int i = 0; i < GameScreen.heroes.length; i++) {
            heroUnits[i] = new Hero(new StringBuffer().append("/animationFile/hero10").append(GameScreen.heroes[i].layer).toString(), 0);
            heroUnits[i].setAnimation(0);
            heroUnits[i].layer = i;
        }

        if (GameConfig.screenWidth == 240) {
            switch (heroUnits.length) {
                case 1:
                    heroUnits[0].posX = 202;
                    heroUnits[0].posY = 217;
                    break;
                case 2:
                    heroUnits[0].posX = 205;
                    heroUnits[0].posY = 245;
                    heroUnits[1].posX = 205;
                    heroUnits[1].posY = 205;
                    break;
                case 3:
                    heroUnits[1].posX = 215;
                    heroUnits[1].posY = 195;
                    heroUnits[0].posX = 190;
                    heroUnits[0].posY = 222;
                    heroUnits[2].posX = 215;
                    heroUnits[2].posY = 250;
                    break;
                default:
                    break;
            }
        } else if (GameConfig.screenWidth == 176 || GameConfig.screenWidth == 208) {
            switch (heroUnits.length) {
                case 1:
                    heroUnits[0].posX = GameConfig.screenWidth - 38;
                    heroUnits[0].posY = 117;
                    break;
                case 2:
                    heroUnits[0].posX = GameConfig.screenWidth - 35;
                    heroUnits[0].posY = 145;
                    heroUnits[1].posX = GameConfig.screenWidth - 35;
                    heroUnits[1].posY = 105;
                    break;
                case 3:
                    heroUnits[1].posX = GameConfig.screenWidth - 25;
                    heroUnits[1].posY = 95;
                    heroUnits[0].posX = GameConfig.screenWidth - 50;
                    heroUnits[0].posY = 122;
                    heroUnits[2].posX = GameConfig.screenWidth - 25;
                    heroUnits[2].posY = 150;
                    break;
                default:
                    break;
            }
        }

        int spawnLength;
        if (randomBattle) {
            Draw.randomInt(100);
            int groups = ScriptEngine.cellData.length / 3;
            spawnLength = 10;
            enemySpawns = new byte[10];
            // each spawn entry is an (enemy id, stat row) pair picked from the encounter table
            for (int i = 0; i < 10; i += 2) {
                int pick = Draw.randomInt(groups);
                enemySpawns[i] = ScriptEngine.cellData[pick * 3];
                enemySpawns[i + 1] = ScriptEngine.cellData[pick * 3 + 1];
                if (Draw.randomInt(100) < ScriptEngine.cellData[pick * 3 + 2]) {
                    dropCount++;
                }
            }
            rollDrops(dropCount);
            enemyUnits = new TrailEffect[5];
        } else {
            spawnLength = enemySpawns.length;
        }

        expReward = 0;
        goldReward = 0;
        int entry = 0;
        int enemy = 0;
        while (entry < spawnLength) {
            byte enemyId = enemySpawns[entry];
            enemyUnits[enemy] = new TrailEffect(new StringBuffer().append("/animationFile/bugbear").append(enemyId).toString(), 0, enemyId);
            enemyUnits[enemy].setAnimation(0);
            byte statRow = enemySpawns[entry + 1];
            expReward += GameScreen.bugbearData[statRow][9];
            goldReward += GameScreen.bugbearData[statRow][10];
            System.arraycopy(GameScreen.bugbearData[statRow], 0, enemyUnits[enemy].stats, 0, 9);
            enemyUnits[enemy].stats[10] = GameScreen.bugbearData[statRow][0];
            enemyUnits[enemy].stats[9] = GameScreen.bugbearData[statRow][11];
            enemyUnits[enemy].skills = GameScreen.bugbearPaths[statRow];
            entry += 2;
            enemy++;
        }

        goldReward /= heroUnits.length;

        for (int i = 0; i < spawnLength / 2; i++) {
            enemyUnits[i].posX = enemyPlaces[spawnLength / 2 - 1][i][0];
            enemyUnits[i].posY = enemyPlaces[spawnLength / 2 - 1][i][1];
            enemyUnits[i].homeX = enemyPlaces[spawnLength / 2 - 1][i][0];
            enemyUnits[i].homeY = enemyPlaces[spawnLength / 2 - 1][i][1];
        }

        GameConfig.settings.resourceName = "6.mid";
        ScriptEngine.musicType = 0;
        if (GameConfig.loaded) {
            GameConfig.settings.stop();
            GameConfig.settings.loadSound(-1);
            GameConfig.settings.play();
        }

        for (int i = 0; i < heroUnits.length; i++) {
            heroUnits[i].healAmount = 0;
            heroUnits[i].heal();
        }
        pointerSprite = new Sprite("/animationFile/point", 0);
        activeHero = 0;
        targetMode = 0;
        turnCount = 1;
        leveledUp = new boolean[heroUnits.length];
        shownStats = new int[heroUnits.length][6];

        for (int i = 0; i < heroUnits.length; i++) {
            shownStats[i][0] = GameScreen.heroes[heroUnits[i].layer].physicalAttack;
            shownStats[i][1] = GameScreen.heroes[heroUnits[i].layer].physicalDefense;
            shownStats[i][2] = GameScreen.heroes[heroUnits[i].layer].getDodgePercent();
            shownStats[i][3] = GameScreen.heroes[heroUnits[i].layer].magicAttack;
            shownStats[i][4] = GameScreen.heroes[heroUnits[i].layer].magicDefense;
            shownStats[i][5] = GameScreen.heroes[heroUnits[i].layer].getCritPercent();
        }

        for (int i = 0; i < heroUnits.length; i++) {
            leveledUp[i] = false;
        }

        allUnits = new Unit[heroUnits.length + enemyUnits.length];

        for (int i = 0; i < heroUnits.length; i++) {
            allUnits[i] = heroUnits[i];
        }

        for (int i = 0; i < enemyUnits.length; i++) {
            allUnits[i + heroUnits.length] = enemyUnits[i];
        }

        actionTree = new TreeNode(5);
    }

    private static void rollDrops(int count) {
        drops = new short[count];
        for (int i = 0; i < count; i++) {
            drops[i] = (short) ScriptEngine.indexData[Draw.randomInt(ScriptEngine.indexData.length)];
        }
    }

    public static final void resetBattle() {
        activeHero = 0;
        activeEnemy = 0;
        returnAction = 0;
        turnCount = 0;
        actionTimer = 0;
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
        drops = null;
        for (int i = 0; img != null && i < img.length; i++) {
            img[i] = null;
        }
        img = null;
        for (int i = 0; i < allUnits.length; i++) {
            allUnits[i] = null;
        }
        for (int i = 0; heroUnits != null && i < heroUnits.length; i++) {
            if (heroUnits[i] != null && !heroUnits[i].collidable) {
                heroUnits[i].healAmount = 1;
                heroUnits[i].heal();
            }
        }
        for (int i = 0; heroUnits != null && i < heroUnits.length; i++) {
            heroUnits[i].release();
            heroUnits[i] = null;
        }
        heroUnits = null;
        for (int i = 0; enemyUnits != null && i < enemyUnits.length; i++) {
            enemyUnits[i].release();
            enemyUnits[i] = null;
        }
        enemyUnits = null;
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
        GameConfig.settings.stop();
        if (BattleLogic.turnState != null) {
            BattleLogic.turnState.release();
            BattleLogic.turnState = null;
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

    public static final void handleKey(int keyCode) {
        int key = KeyState.normalizeKey(keyCode);
        if (enemyPhase) {
            return;
        }
        for (int slot = 0; slot < actionTree.actions.length; slot++) {
            if (!actionTree.actionDone[slot]) {
                switch (actionTree.actions[slot]) {
                    case 1: {
                        int nextAction;
                        switch (key) {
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
                                Draw.wrapText(textLines, GameScreen.expressionNames[selectedItemId][1], 151, 0);
                                listCursor = 0;
                                listTop = 0;
                                nextAction = 6;
                                break;
                            }
                            case -5: {
                                if (commandIndex == 1) {
                                    int i = enemyUnits.length - 1;
                                    while (!enemyUnits[i].collidable) {
                                        i--;
                                    }
                                    activeEnemy = i;
                                    returnAction = actionTree.actions[slot];
                                    skillAttack = false;
                                    if (autoTargetLoneEnemy(slot)) {
                                        continue;
                                    }
                                    nextAction = 2;
                                    break;
                                }
                                if (commandIndex == 2) {
                                    heroUnits[activeHero].acted = true;
                                    heroUnits[activeHero].setAnimation(8);
                                    heroUnits[activeHero].defending = true;
                                    heroUnits[activeHero].idleAnimation = 8;
                                    nextHeroTurn(slot);
                                    continue;
                                }
                                if (commandIndex != 0 && commandIndex != 3 && commandIndex != 4) {
                                    continue;
                                }
                                switch (commandIndex) {
                                    case 0:
                                        listEntries = GameScreen.heroes[heroUnits[activeHero].layer].skillIds;
                                        textLines.removeAllElements();
                                        Draw.wrapText(textLines, Disciple.skillNames[GameScreen.heroes[heroUnits[activeHero].layer].skillIds[0]][1], 151, 0);
                                        break;
                                    case 3:
                                        InventoryMenu.reserveCount = 0;
                                        for (int i = 0; i < InventoryMenu.itemCount; i++) {
                                            if ((GameScreen.expressionData[InventoryMenu.itemList[i][0]][0] >> 8 & 8) != 0) {
                                                InventoryMenu.reserveCount++;
                                            }
                                        }
                                        if (InventoryMenu.reserveCount != 0) {
                                            listEntries = null;
                                            listEntries = new int[InventoryMenu.reserveCount];
                                            int found = 0;
                                            for (int i = 0; i < InventoryMenu.itemCount; i++) {
                                                if ((GameScreen.expressionData[InventoryMenu.itemList[i][0]][0] >> 8 & 8) != 0) {
                                                    listEntries[found] = i;
                                                    found++;
                                                }
                                            }
                                            selectedItemId = InventoryMenu.itemList[listEntries[0]][0];
                                            textLines.removeAllElements();
                                            Draw.wrapText(textLines, GameScreen.expressionNames[selectedItemId][1], 151, 0);
                                            break;
                                        }
                                        message = "\u65e0\u4efb\u4f55\u836f\u54c1";
                                        returnAction = actionTree.actions[slot];
                                        prependAction(4, actionTree);
                                        finishAction(slot);
                                        return;
                                    case 4:
                                        listEntries = GameScreen.heroes[heroUnits[activeHero].layer].ultimateIds;
                                        textLines.removeAllElements();
                                        Draw.wrapText(textLines, Disciple.skillNames[GameScreen.heroes[heroUnits[activeHero].layer].ultimateIds[0]][1], 151, 0);
                                        break;
                                    default:
                                        break;
                                }
                                listCursor = 0;
                                listTop = 0;
                                nextAction = 6;
                                break;
                            }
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
                        prependAction(nextAction, actionTree);
                        finishAction(slot);
                        break;
                    }
                    case 2:
                        switch (key) {
                            case -7:
                                prependAction(returnAction, actionTree);
                                break;
                            case -5:
                                heroUnits[activeHero].acted = true;
                                if (skillAttack) {
                                    prependAction(21, actionTree);
                                    heroUnits[activeHero].setAnimation(4);
                                    BattleLogic.targetX = -1000;
                                    BattleLogic.targetY = -1000;
                                    if (commandIndex != 0) {
                                        GameScreen.heroes[heroUnits[activeHero].layer].fury -= Disciple.skillTable[BattleLogic.skillIndex][2];
                                    } else {
                                        GameScreen.heroes[heroUnits[activeHero].layer].mana -= Disciple.skillStatTable[BattleLogic.skillIndex][3 + skillLevel];
                                        if (GameScreen.heroes[heroUnits[activeHero].layer].mana < 0) {
                                            GameScreen.heroes[heroUnits[activeHero].layer].mana = 0;
                                        }
                                        GameScreen.heroes[heroUnits[activeHero].layer].fury += 10;
                                        if (GameScreen.heroes[heroUnits[activeHero].layer].fury >= 400) {
                                            GameScreen.heroes[heroUnits[activeHero].layer].fury = 400;
                                        }
                                    }
                                } else {
                                    heroUnits[activeHero].setAnimation(2);
                                    prependAction(20, actionTree);
                                    GameScreen.heroes[heroUnits[activeHero].layer].fury += 10;
                                    if (GameScreen.heroes[heroUnits[activeHero].layer].fury >= 400) {
                                        GameScreen.heroes[heroUnits[activeHero].layer].fury = 400;
                                    }
                                }
                                runStartX = heroUnits[activeHero].posX;
                                runStartY = heroUnits[activeHero].posY;
                                actionTimer = 0;
                                effectSprite = new Sprite("/animationFile/skill01", 0);
                                break;
                            case -4:
                            case -1:
                                do {
                                    activeEnemy--;
                                    activeEnemy = activeEnemy < 0 ? enemyUnits.length - 1 : activeEnemy;
                                } while (!enemyUnits[activeEnemy].collidable);
                                continue;
                            case -3:
                            case -2:
                                do {
                                    activeEnemy++;
                                    activeEnemy = activeEnemy < enemyUnits.length ? activeEnemy : 0;
                                } while (!enemyUnits[activeEnemy].collidable);
                                continue;
                            default:
                                continue;
                        }
                        finishAction(slot);
                        break;
                    case 4:
                        prependAction(returnAction, actionTree);
                        finishAction(slot);
                        break;
                    case 5:
                        for (int i = 0; i < 5; i++) {
                            menuX[i] = menuHomeX[i];
                            menuY[i] = menuHomeY[i];
                        }
                        prependAction(1, actionTree);
                        finishAction(slot);
                        break;
                    case 6:
                        if (key == -7) {
                            textScroll = 0;
                            prependAction(1, actionTree);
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
                                    if (commandIndex == 0 ? GameScreen.heroes[heroUnits[activeHero].layer].mana >= Disciple.skillStatTable[listEntries[listTop + listCursor]][GameScreen.heroes[heroUnits[activeHero].layer].getSkillLevel(listEntries[listTop + listCursor]) + 3]
                                            : GameScreen.heroes[heroUnits[activeHero].layer].fury >= Disciple.skillTable[listEntries[listTop + listCursor]][2]) {
                                        int i = enemyUnits.length - 1;
                                        while (!enemyUnits[i].collidable) {
                                            i--;
                                        }
                                        activeEnemy = i;
                                        returnAction = 6;
                                        returnAction = actionTree.actions[slot];
                                        skillAttack = true;
                                        if (commandIndex == 0) {
                                            BattleLogic.skillIndex = GameScreen.heroes[heroUnits[activeHero].layer].skillIds[listTop + listCursor];
                                            skillLevel = GameScreen.heroes[heroUnits[activeHero].layer].getSkillLevel(BattleLogic.skillIndex);
                                        } else {
                                            BattleLogic.skillIndex = GameScreen.heroes[heroUnits[activeHero].layer].ultimateIds[listTop + listCursor];
                                        }
                                        loadSkillEffect(BattleLogic.skillIndex);
                                        if (BattleLogic.turnState != null) {
                                            BattleLogic.turnState.setAnimation(0);
                                        }
                                        if (Disciple.skillTable[listEntries[listTop + listCursor]][4] == 3) {
                                            boolean anyDown = false;
                                            for (int h = 0; h < heroUnits.length; h++) {
                                                if (!heroUnits[h].collidable) {
                                                    anyDown = true;
                                                }
                                            }
                                            if (!anyDown) {
                                                return;
                                            }
                                            pickDead = true;
                                            targetHero = activeHero;
                                            targetHero = nextTargetHero(targetHero);
                                            prependAction(42, actionTree);
                                            finishAction(slot);
                                        } else if (Disciple.skillTable[listEntries[listTop + listCursor]][4] == 2) {
                                            targetHero = activeHero;
                                            prependAction(42, actionTree);
                                            finishAction(slot);
                                            handleKey(-5);
                                        } else if (Disciple.skillTable[listEntries[listTop + listCursor]][4] == 1) {
                                            pickDead = false;
                                            if (Disciple.skillTable[listEntries[listTop + listCursor]][1] == 1) {
                                                targetHero = activeHero;
                                                prependAction(42, actionTree);
                                                finishAction(slot);
                                                idle = 2;
                                            } else {
                                                runStartX = heroUnits[activeHero].posX;
                                                runStartY = heroUnits[activeHero].posY;
                                                heroUnits[activeHero].acted = true;
                                                prependAction(21, actionTree);
                                                finishAction(slot);
                                                heroUnits[activeHero].setAnimation(4);
                                                if (commandIndex == 0) {
                                                    GameScreen.heroes[heroUnits[activeHero].layer].mana -= Disciple.skillStatTable[BattleLogic.skillIndex][3 + skillLevel];
                                                    if (GameScreen.heroes[heroUnits[activeHero].layer].mana < 0) {
                                                        GameScreen.heroes[heroUnits[activeHero].layer].mana = 0;
                                                    }
                                                    GameScreen.heroes[heroUnits[activeHero].layer].fury += 10;
                                                    if (GameScreen.heroes[heroUnits[activeHero].layer].fury >= 400) {
                                                        GameScreen.heroes[heroUnits[activeHero].layer].fury = 400;
                                                    }
                                                } else {
                                                    GameScreen.heroes[heroUnits[activeHero].layer].fury -= Disciple.skillTable[BattleLogic.skillIndex][2];
                                                }
                                            }
                                        } else if (Disciple.skillTable[listEntries[listTop + listCursor]][1] == 1) {
                                            if (!autoTargetLoneEnemy(slot)) {
                                                prependAction(2, actionTree);
                                                finishAction(slot);
                                            }
                                        } else {
                                            heroUnits[activeHero].acted = true;
                                            prependAction(21, actionTree);
                                            finishAction(slot);
                                            heroUnits[activeHero].setAnimation(4);
                                            BattleLogic.targetX = -1000;
                                            BattleLogic.targetY = -1000;
                                            runStartX = heroUnits[activeHero].posX;
                                            runStartY = heroUnits[activeHero].posY;
                                            actionTimer = 0;
                                            effectSprite = new Sprite("/animationFile/skill01", 0);
                                            if (commandIndex == 0) {
                                                GameScreen.heroes[heroUnits[activeHero].layer].mana -= Disciple.skillStatTable[BattleLogic.skillIndex][3 + skillLevel];
                                                if (GameScreen.heroes[heroUnits[activeHero].layer].mana < 0) {
                                                    GameScreen.heroes[heroUnits[activeHero].layer].mana = 0;
                                                }
                                                GameScreen.heroes[heroUnits[activeHero].layer].fury += 10;
                                                if (GameScreen.heroes[heroUnits[activeHero].layer].fury >= 400) {
                                                    GameScreen.heroes[heroUnits[activeHero].layer].fury = 400;
                                                }
                                            } else {
                                                GameScreen.heroes[heroUnits[activeHero].layer].fury -= Disciple.skillTable[BattleLogic.skillIndex][2];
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
                                textLines.removeAllElements();
                                if (commandIndex == 4) {
                                    Draw.wrapText(textLines, Disciple.skillNames[GameScreen.heroes[heroUnits[activeHero].layer].ultimateIds[listTop + listCursor]][1], 151, 0);
                                } else {
                                    Draw.wrapText(textLines, Disciple.skillNames[GameScreen.heroes[heroUnits[activeHero].layer].skillIds[listTop + listCursor]][1], 151, 0);
                                }
                                break;
                            case 3:
                                if (key == -5) {
                                    textScroll = 0;
                                    savedActiveHero = activeHero;
                                    itemFlags = GameScreen.expressionData[selectedItemId][0] >> 8;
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
                                                for (int h = 0; h < heroUnits.length; h++) {
                                                    if (heroUnits[h] != null && ((itemFlags & 7) == 1 && heroUnits[h].speed > 0
                                                            || (itemFlags & 7) == 2 && heroUnits[h].speed == 1
                                                            || (itemFlags & 7) == 4 && heroUnits[h].speed == 2)) {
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
                                            returnAction = actionTree.actions[slot];
                                            prependAction(4, actionTree);
                                            finishAction(slot);
                                            return;
                                        }
                                        targetHero = activeHero;
                                        prependAction(7, actionTree);
                                        finishAction(slot);
                                        return;
                                    }
                                    if ((itemFlags & 0x20) != 0) {
                                        for (int h = 0; h < heroUnits.length; h++) {
                                            if (heroUnits[h] != null && !heroUnits[h].collidable) {
                                                targetMode = 0;
                                                targetHero = h;
                                                activeHero = h;
                                                pickDead = true;
                                                prependAction(7, actionTree);
                                                finishAction(slot);
                                                return;
                                            }
                                        }
                                        message = "\u65e0\u6cd5\u4f7f\u7528";
                                        returnAction = actionTree.actions[slot];
                                        prependAction(4, actionTree);
                                        finishAction(slot);
                                        return;
                                    }
                                    targetMode = (itemFlags & 0x40) != 0 ? 1 : 2;
                                    targetHero = activeHero;
                                    prependAction(7, actionTree);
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
                                selectedItemId = InventoryMenu.itemList[listEntries[listTop + listCursor]][0];
                                Draw.wrapText(textLines, GameScreen.expressionNames[selectedItemId][1], 151, 0);
                                break;
                            case 5:
                                if (key == -5) {
                                    if (GameScreen.expressionData[selectedItemId][1] <= InventoryMenu.gold) {
                                        message = "\u8d2d\u4e70\u6210\u529f";
                                        InventoryMenu.addItem(selectedItemId, 1);
                                        InventoryMenu.gold -= GameScreen.expressionData[selectedItemId][1];
                                    } else {
                                        message = "\u91d1\u94b1\u4e0d\u8db3";
                                    }
                                    returnAction = actionTree.actions[slot];
                                    prependAction(4, actionTree);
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
                                selectedItemId = listEntries[listTop + listCursor];
                                Draw.wrapText(textLines, GameScreen.expressionNames[selectedItemId][1], 151, 0);
                                break;
                            default:
                                continue;
                        }
                        break;
                    case 7:
                        if (key == -7) {
                            prependAction(6, actionTree);
                            finishAction(slot);
                            break;
                        }
                        if (key == -5) {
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
                            activeHero = savedActiveHero;
                            if ((itemFlags & 0x40) != 0) {
                                for (int h = 0; h < heroUnits.length; h++) {
                                    heroUnits[h].healAmount = 0;
                                    heroUnits[h].manaGain = 0;
                                    if (heroUnits[h].collidable) {
                                        int kind = GameScreen.expressionData[selectedItemId][0] >> 8 & 7;
                                        if (kind == 0) {
                                            heroUnits[h].healAmount = GameScreen.heroes[h].maxHp * GameScreen.expressionData[selectedItemId][2] / 100 + GameScreen.expressionData[selectedItemId][3];
                                            heroUnits[h].heal();
                                        } else if (kind == 1) {
                                            heroUnits[h].manaGain = GameScreen.heroes[h].maxMana * GameScreen.expressionData[selectedItemId][2] / 100 + GameScreen.expressionData[selectedItemId][3];
                                            heroUnits[h].gainMana();
                                        } else if (kind == 2) {
                                            heroUnits[h].healAmount = GameScreen.heroes[h].maxHp * GameScreen.expressionData[selectedItemId][2] / 100;
                                            heroUnits[h].manaGain = GameScreen.heroes[h].maxMana * GameScreen.expressionData[selectedItemId][2] / 100;
                                            heroUnits[h].heal();
                                            heroUnits[h].gainMana();
                                        }
                                    }
                                }
                            } else {
                                heroUnits[targetHero].healAmount = 0;
                                heroUnits[targetHero].manaGain = 0;
                                int kind = GameScreen.expressionData[selectedItemId][0] >> 8 & 7;
                                if (kind == 0) {
                                    heroUnits[targetHero].healAmount = GameScreen.heroes[targetHero].maxHp * GameScreen.expressionData[selectedItemId][2] / 100 + GameScreen.expressionData[selectedItemId][3];
                                    heroUnits[targetHero].heal();
                                } else if (kind == 1) {
                                    heroUnits[targetHero].manaGain = GameScreen.heroes[targetHero].maxMana * GameScreen.expressionData[selectedItemId][2] / 100 + GameScreen.expressionData[selectedItemId][3];
                                    heroUnits[targetHero].gainMana();
                                }
                            }
                            InventoryMenu.removeItem(listEntries[listTop + listCursor]);
                            heroUnits[activeHero].acted = true;
                            effectFlags |= 2;
                            heroUnits[activeHero].setAnimation(5);
                            actionTimer = 0;
                            idle = 0;
                            prependAction(8, actionTree);
                            finishAction(slot);
                            break;
                        }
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
                    case 14:
                        if (resultStep == 4) {
                            if (key == -5) {
                                if (GameScreen.heroes[heroUnits[resultHero].layer].unlockSkillLevel()) {
                                    resultStep = 6;
                                } else {
                                    resultStep = 7;
                                    statIndex = 0;
                                }
                            }
                        } else if (resultStep == 6) {
                            if (!GameScreen.heroes[heroUnits[resultHero].layer].unlockSkillLevel()) {
                                resultStep = 7;
                                statIndex = 0;
                            }
                        }
                        break;
                    case 16:
                        if (key == -5) {
                            GameMIDlet.gameView.changeScene(3);
                        }
                        break;
                    case 27:
                        ScriptEngine.onEvent(key);
                        break;
                    case 42:
                        switch (key) {
                            case -7:
                                prependAction(6, actionTree);
                                finishAction(slot);
                                break;
                            case -6:
                            case -5:
                                heroUnits[activeHero].acted = true;
                                prependAction(21, actionTree);
                                finishAction(slot);
                                if (commandIndex == 0) {
                                    heroUnits[activeHero].setAnimation(4);
                                } else {
                                    heroUnits[activeHero].setAnimation(5);
                                }
                                BattleLogic.targetX = -1000;
                                BattleLogic.targetY = -1000;
                                runStartX = heroUnits[activeHero].posX;
                                runStartY = heroUnits[activeHero].posY;
                                actionTimer = 0;
                                effectSprite = new Sprite("/animationFile/skill01", 0);
                                if (commandIndex == 0) {
                                    GameScreen.heroes[heroUnits[activeHero].layer].mana -= Disciple.skillStatTable[BattleLogic.skillIndex][3 + skillLevel];
                                    if (GameScreen.heroes[heroUnits[activeHero].layer].mana < 0) {
                                        GameScreen.heroes[heroUnits[activeHero].layer].mana = 0;
                                    }
                                    GameScreen.heroes[heroUnits[activeHero].layer].fury += 10;
                                    if (GameScreen.heroes[heroUnits[activeHero].layer].fury >= 400) {
                                        GameScreen.heroes[heroUnits[activeHero].layer].fury = 400;
                                    }
                                } else {
                                    GameScreen.heroes[heroUnits[activeHero].layer].fury -= Disciple.skillTable[BattleLogic.skillIndex][2];
                                }
                                break;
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

    public static final void drawBattle(Graphics graphics) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.translate(cameraX, cameraY);
        graphics.drawImage(img[0], 0, 0, 0);
        pointerSprite.nextFrame();

        for (int i = 0; i < actionTree.actions.length; i++) {
            if (!actionTree.actionDone[i]) {
                switch (actionTree.actions[i]) {
                    case 1:
                    case 5:
                    case 18:
                        pointerSprite.drawFrame(graphics, heroUnits[activeHero].posX, heroUnits[activeHero].posY);
                        break;
                    case 7:
                    case 42:
                        if (targetMode != 1 && targetMode != 100) {
                            pointerSprite.drawFrame(graphics, heroUnits[targetHero].posX, heroUnits[targetHero].posY);
                            break;
                        }
                        for (int h = 0; h < heroUnits.length; h++) {
                            if (heroUnits[h].collidable) {
                                pointerSprite.drawFrame(graphics, heroUnits[h].posX, heroUnits[h].posY);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        for (int i = 0; i < allUnits.length; i++) {
            if (!allUnits[i].hidden) {
                allUnits[i].draw(graphics);
                allUnits[i].drawStatusIcons(graphics);
            }
        }

        // shared index: its last value is also read by the fade step below
        int idx;
        boolean choosingTarget = false;
        for (idx = 0; idx < actionTree.actions.length; idx++) {
            if (actionTree.actions[idx] == 2 && !enemyPhase) {
                choosingTarget = true;
                break;
            }
        }

        if (!choosingTarget) {
            for (idx = 0; idx < enemyUnits.length; idx++) {
                if (!enemyUnits[idx].hidden) {
                    if (enemyUnits[idx].stats[0] < 0) {
                        enemyUnits[idx].stats[0] = 0;
                    }
                    int barWidth = (enemyUnits[idx].stats[0] << 10) / enemyUnits[idx].stats[10] * 32 >> 10;
                    Draw.drawSpriteUp(graphics, img[11], 1, enemyUnits[idx].posX - 17, enemyUnits[idx].posY - enemyUnits[idx].stats[9], 32, 6);
                    Draw.drawSpriteUp(graphics, img[11], 0, enemyUnits[idx].posX - 17, enemyUnits[idx].posY - enemyUnits[idx].stats[9], barWidth, 6);
                    FightEffects.drawEnemyEffects(enemyUnits[idx], graphics);
                    graphics.setClip(enemyUnits[idx].posX - 3, enemyUnits[idx].posY - enemyUnits[idx].stats[9] - 8, 5, 7);
                    graphics.drawImage(img[30], enemyUnits[idx].posX - 53, enemyUnits[idx].posY - enemyUnits[idx].stats[9] - 8, 0);
                    Draw.drawImageRowMirrored(graphics, img[30], enemyUnits[idx].posX - 3, enemyUnits[idx].posY - enemyUnits[idx].stats[9] - 8, 5, 7, Draw.digitCount(enemyUnits[idx].stats[0]), enemyUnits[idx].stats[0], 4);
                    Draw.drawImageRowSpaced(graphics, img[30], enemyUnits[idx].posX + 2, enemyUnits[idx].posY - enemyUnits[idx].stats[9] - 8, 5, 7, Draw.digitCount(enemyUnits[idx].stats[10]), enemyUnits[idx].stats[10], 4);
                }
            }
        }

        drawHeroPanels(graphics);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(img[32], GameConfig.screenWidth, GameConfig.screenHeight, 40);

        for (int i = 0; i < actionTree.actions.length; i++) {
            if (!actionTree.actionDone[i]) {
                switch (actionTree.actions[i]) {
                    case 1:
                    case 5:
                    case 18:
                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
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
                        graphics.fillRect(menuX[(commandIndex + idx) % 5] - 13, menuY[(commandIndex + idx) % 5] - 24, 26, 28);
                        graphics.setColor(15844484);
                        graphics.drawRect(menuX[(commandIndex + idx) % 5] - 12, menuY[(commandIndex + idx) % 5] - 23, 24, 25);
                        graphics.setColor(12386304);
                        graphics.fillRect(menuX[(commandIndex + idx) % 5] - 10, menuY[(commandIndex + idx) % 5] - 20, 21, 21);
                        graphics.setColor(16770359);
                        graphics.drawString(commandLabels[commandIndex], menuX[commandIndex], menuY[commandIndex], 33);
                        break;
                    case 2:
                    case 12: {
                        int barWidth = (enemyUnits[activeEnemy].stats[0] << 10) / enemyUnits[activeEnemy].stats[10] * 32 >> 10;
                        Draw.drawSpriteUp(graphics, img[11], 1, enemyUnits[activeEnemy].posX - 17, enemyUnits[activeEnemy].posY - enemyUnits[activeEnemy].stats[9], 32, 6);
                        Draw.drawSpriteUp(graphics, img[11], 0, enemyUnits[activeEnemy].posX - 17, enemyUnits[activeEnemy].posY - enemyUnits[activeEnemy].stats[9], barWidth, 6);
                        FightEffects.drawEnemyEffects(enemyUnits[activeEnemy], graphics);
                        graphics.setClip(enemyUnits[activeEnemy].posX - 3, enemyUnits[activeEnemy].posY - enemyUnits[activeEnemy].stats[9] - 8, 5, 7);
                        graphics.drawImage(img[30], enemyUnits[activeEnemy].posX - 53, enemyUnits[activeEnemy].posY - enemyUnits[activeEnemy].stats[9] - 8, 0);
                        Draw.drawImageRowMirrored(graphics, img[30], enemyUnits[activeEnemy].posX - 3, enemyUnits[activeEnemy].posY - enemyUnits[activeEnemy].stats[9] - 8, 5, 7, Draw.digitCount(enemyUnits[activeEnemy].stats[0]), enemyUnits[activeEnemy].stats[0], 4);
                        Draw.drawImageRowSpaced(graphics, img[30], enemyUnits[activeEnemy].posX + 2, enemyUnits[activeEnemy].posY - enemyUnits[activeEnemy].stats[9] - 8, 5, 7, Draw.digitCount(enemyUnits[activeEnemy].stats[10]), enemyUnits[activeEnemy].stats[10], 4);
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
                    case 8:
                        if (idle == 0) {
                            if (effectFlags == 0) {
                                if (effectSprite != null) {
                                    effectSprite.nextFrame();
                                }
                                if (targetMode != 1 && targetMode != 100) {
                                    if (effectSprite != null) {
                                        effectSprite.drawFrame(graphics, heroUnits[targetHero].posX, heroUnits[targetHero].posY);
                                    }
                                } else {
                                    for (idx = 0; idx < heroUnits.length; idx++) {
                                        if (heroUnits[idx].collidable && effectSprite != null) {
                                            effectSprite.drawFrame(graphics, heroUnits[idx].posX, heroUnits[idx].posY);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 14: {
                        idx = heroUnits.length - 1;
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
                                        Draw.drawImageRowSpaced(graphics, img[30], 50 + idx * columnWidth, 173, 5, 7, Draw.digitCount(GameScreen.heroes[idx].exp), GameScreen.heroes[idx].exp, 4);
                                        Draw.drawImageRowSpaced(graphics, img[30], 50 + idx * columnWidth, 188, 5, 7, Draw.digitCount(GameScreen.heroes[idx].nextLevelExp), GameScreen.heroes[idx].nextLevelExp, 4);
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
                                for (idx = heroUnits.length - 1; idx >= 0; idx--) {
                                    if (idx == resultHero) {
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        drawHeroCard(idx, graphics);
                                        drawHeroStats(idx, graphics);
                                        Draw.drawImageRowSpaced(graphics, img[30], 50 + idx * columnWidth, 173, 5, 7, Draw.digitCount(GameScreen.heroes[idx].exp), GameScreen.heroes[idx].exp, 4);
                                        Draw.drawImageRowSpaced(graphics, img[30], 50 + idx * columnWidth, 188, 5, 7, Draw.digitCount(GameScreen.heroes[idx].nextLevelExp), GameScreen.heroes[idx].nextLevelExp, 4);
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
                                        Draw.drawImageRowSpaced(graphics, img[30], 50 + idx * columnWidth, 173, 5, 7, Draw.digitCount(GameScreen.heroes[idx].exp), GameScreen.heroes[idx].exp, 4);
                                        Draw.drawImageRowSpaced(graphics, img[30], 50 + idx * columnWidth, 188, 5, 7, Draw.digitCount(GameScreen.heroes[idx].nextLevelExp), GameScreen.heroes[idx].nextLevelExp, 4);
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
                                for (idx = heroUnits.length - 1; idx >= 0; idx--) {
                                    if (idx == resultHero) {
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        drawHeroCard(idx, graphics);
                                        drawHeroStats(idx, graphics);
                                        Draw.drawImageRowSpaced(graphics, img[30], 50 + idx * columnWidth, 173, 5, 7, Draw.digitCount(GameScreen.heroes[idx].exp), GameScreen.heroes[idx].exp, 4);
                                        Draw.drawImageRowSpaced(graphics, img[30], 50 + idx * columnWidth, 188, 5, 7, Draw.digitCount(GameScreen.heroes[idx].nextLevelExp), GameScreen.heroes[idx].nextLevelExp, 4);
                                    }
                                }
                                if (resultStep == 4 || resultStep == 6) {
                                    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                    Draw.drawPanelFrame(graphics, GameConfig.halfWidth - 75, GameConfig.halfHeight - 14, 150, 28, 16747520);
                                    graphics.setColor(16766312);
                                    graphics.fillRect(GameConfig.halfWidth - 74, GameConfig.halfHeight - 13, 148, 26);
                                    graphics.setColor(16577962);
                                    graphics.fillRect(GameConfig.halfWidth - 72, GameConfig.halfHeight - 11, 144, 22);
                                    graphics.setColor(6629920);
                                    graphics.drawString(message, GameConfig.halfWidth, GameConfig.halfHeight - 10, 17);
                                }
                                break;
                            case 7:
                                for (; idx >= 0; idx--) {
                                    if (idx != resultHero) {
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        drawHeroCard(idx, graphics);
                                        for (int k = 0; k < 6; k++) {
                                            if (k != statIndex || !leveledUp[idx]) {
                                                Draw.drawImageRowSpaced(graphics, img[30], k / 3 * 30 + idx * columnWidth + 25, 117 + k % 3 * 15, 5, 7, Draw.digitCount(shownStats[idx][k]), shownStats[idx][k], 4);
                                            }
                                        }
                                        Draw.drawImageRowSpaced(graphics, img[30], 50 + idx * columnWidth, 173, 5, 7, Draw.digitCount(GameScreen.heroes[idx].exp), GameScreen.heroes[idx].exp, 4);
                                        Draw.drawImageRowSpaced(graphics, img[30], 50 + idx * columnWidth, 188, 5, 7, Draw.digitCount(GameScreen.heroes[idx].nextLevelExp), GameScreen.heroes[idx].nextLevelExp, 4);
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
                                for (idx = heroUnits.length - 1; idx >= 0; idx--) {
                                    if (idx == resultHero) {
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        drawHeroCard(idx, graphics);
                                        for (int k = 0; k < 6; k++) {
                                            if (k != statIndex || !leveledUp[idx]) {
                                                Draw.drawImageRowSpaced(graphics, img[30], k / 3 * 30 + idx * columnWidth + 25, 117 + k % 3 * 15, 5, 7, Draw.digitCount(shownStats[idx][k]), shownStats[idx][k], 4);
                                            }
                                        }
                                        statUpSprite.drawFrame(graphics, statIndex / 3 * 30 + idx * columnWidth + 25, 115 + statIndex % 3 * 15);
                                        Draw.drawImageRowSpaced(graphics, img[30], 50 + idx * columnWidth, 173, 5, 7, Draw.digitCount(GameScreen.heroes[idx].exp), GameScreen.heroes[idx].exp, 4);
                                        Draw.drawImageRowSpaced(graphics, img[30], 50 + idx * columnWidth, 188, 5, 7, Draw.digitCount(GameScreen.heroes[idx].nextLevelExp), GameScreen.heroes[idx].nextLevelExp, 4);
                                    }
                                }
                                break;
                            case 8: {
                                for (; idx >= 0; idx--) {
                                    if (idx != resultHero) {
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        drawHeroCard(idx, graphics);
                                        drawHeroStats(idx, graphics);
                                        Draw.drawImageRowSpaced(graphics, img[30], 50 + idx * columnWidth, 173, 5, 7, Draw.digitCount(GameScreen.heroes[idx].exp), GameScreen.heroes[idx].exp, 4);
                                        Draw.drawImageRowSpaced(graphics, img[30], 50 + idx * columnWidth, 188, 5, 7, Draw.digitCount(GameScreen.heroes[idx].nextLevelExp), GameScreen.heroes[idx].nextLevelExp, 4);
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
                                for (idx = heroUnits.length - 1; idx >= 0; idx--) {
                                    if (idx != resultHero) {
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        drawHeroCard(idx, graphics);
                                        drawHeroStats(idx, graphics);
                                        Draw.drawImageRowSpaced(graphics, img[30], 50 + idx * columnWidth, 173, 5, 7, Draw.digitCount(GameScreen.heroes[idx].exp), GameScreen.heroes[idx].exp, 4);
                                        Draw.drawImageRowSpaced(graphics, img[30], 50 + idx * columnWidth, 188, 5, 7, Draw.digitCount(GameScreen.heroes[idx].nextLevelExp), GameScreen.heroes[idx].nextLevelExp, 4);
                                    }
                                }
                                int height = panelHeight;
                                Draw.fillBevelBox(graphics, GameConfig.halfWidth - 78, GameConfig.halfHeight - height + 2, 156, height - 2 << 1, 10975288, 16767884);
                                break;
                            }
                            case 9: {
                                for (; idx >= 0; idx--) {
                                    if (idx != resultHero) {
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        drawHeroCard(idx, graphics);
                                        drawHeroStats(idx, graphics);
                                        Draw.drawImageRowSpaced(graphics, img[30], 50 + idx * columnWidth, 173, 5, 7, Draw.digitCount(GameScreen.heroes[idx].exp), GameScreen.heroes[idx].exp, 4);
                                        Draw.drawImageRowSpaced(graphics, img[30], 50 + idx * columnWidth, 188, 5, 7, Draw.digitCount(GameScreen.heroes[idx].nextLevelExp), GameScreen.heroes[idx].nextLevelExp, 4);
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
                                for (int h = heroUnits.length - 1; h >= 0; h--) {
                                    if (h == resultHero) {
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        drawHeroCard(h, graphics);
                                        drawHeroStats(h, graphics);
                                        Draw.drawImageRowSpaced(graphics, img[30], 50 + h * columnWidth, 173, 5, 7, Draw.digitCount(GameScreen.heroes[h].exp), GameScreen.heroes[h].exp, 4);
                                        Draw.drawImageRowSpaced(graphics, img[30], 50 + h * columnWidth, 188, 5, 7, Draw.digitCount(GameScreen.heroes[h].nextLevelExp), GameScreen.heroes[h].nextLevelExp, 4);
                                    }
                                }
                                int height = 10 + drops.length * 10;
                                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                Draw.fillBevelBox(graphics, GameConfig.halfWidth - 78, GameConfig.halfHeight - height + 2, 156, height - 2 << 1, 10975288, 16767884);
                                int lineY = -height + 5;
                                idx = 0;
                                while (idx < drops.length) {
                                    graphics.setColor(6629920);
                                    graphics.drawString(new StringBuffer().append("\u83b7\u5f97")
                                            .append(GameScreen.expressionNames[drops[idx] & 0xff][0]).toString(), GameConfig.halfWidth, GameConfig.halfHeight + lineY, 17);
                                    idx++;
                                    lineY += 20;
                                }
                                break;
                            }
                            case 12:
                                for (; idx >= 0; idx--) {
                                    if (idx != resultHero) {
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        drawHeroCard(idx, graphics);
                                        drawHeroStats(idx, graphics);
                                        Draw.drawImageRowSpaced(graphics, img[30], 50 + idx * columnWidth, 173, 5, 7, Draw.digitCount(GameScreen.heroes[idx].exp), GameScreen.heroes[idx].exp, 4);
                                        Draw.drawImageRowSpaced(graphics, img[30], 50 + idx * columnWidth, 188, 5, 7, Draw.digitCount(GameScreen.heroes[idx].nextLevelExp), GameScreen.heroes[idx].nextLevelExp, 4);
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
                                for (idx = heroUnits.length - 1; idx >= 0; idx--) {
                                    if (idx == resultHero) {
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        drawHeroCard(idx, graphics);
                                        drawHeroStats(idx, graphics);
                                        Draw.drawImageRowSpaced(graphics, img[30], 50 + idx * columnWidth, 173, 5, 7, Draw.digitCount(GameScreen.heroes[idx].exp), GameScreen.heroes[idx].exp, 4);
                                        Draw.drawImageRowSpaced(graphics, img[30], 50 + idx * columnWidth, 188, 5, 7, Draw.digitCount(GameScreen.heroes[idx].nextLevelExp), GameScreen.heroes[idx].nextLevelExp, 4);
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
                    case 16:
                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        if ((fadeBuffer[idx] >> 24 & 0xff) < 130) {
                            for (int k = 0; k < fadeBuffer.length; k++) {
                                fadeBuffer[k] += 134217728;
                            }
                        }
                        for (idx = 0; idx < (GameConfig.screenHeight >> 4) + 1; idx++) {
                            graphics.drawRGB(fadeBuffer, 0, GameConfig.screenWidth, 0, idx << 4, GameConfig.screenWidth, 16, true);
                        }
                        break;
                    case 21: {
                        boolean struck = false;
                        for (idx = 0; idx < enemyUnits.length; idx++) {
                            if (enemyUnits[idx].collidable && enemyUnits[idx].animIndex == 2) {
                                struck = true;
                                effectSprite.drawFrame(graphics, enemyUnits[idx].posX, enemyUnits[idx].posY - 40);
                            }
                        }
                        if (struck) {
                            effectSprite.nextFrame();
                        }
                        BattleLogic.paint(graphics);
                        break;
                    }
                    case 24:
                    case 25:
                        BattleLogic.paintUnits(graphics);
                        break;
                    case 30:
                        for (int k = 0; k < enemyUnits.length; k++) {
                            if (enemyUnits[k].hpGain != 0 && enemyUnits[k].collidable) {
                                Draw.drawImageRowSpaced(graphics, img[30], enemyUnits[k].posX - Draw.digitCount(enemyUnits[k].hpGain) * 4 / 2, enemyUnits[k].posY + numberOffsets[1][regenTick], 5,
                                        7, Draw.digitCount(enemyUnits[k].hpGain), enemyUnits[k].hpGain, 4);
                            }
                        }
                        for (idx = 0; idx < heroUnits.length; idx++) {
                            if (heroUnits[idx].hpGain != 0 && heroUnits[idx].collidable) {
                                Draw.drawImageRowSpaced(graphics, img[30], heroUnits[idx].posX - Draw.digitCount(heroUnits[idx].hpGain) * 4 / 2, heroUnits[idx].posY + numberOffsets[1][regenTick], 5,
                                        6, Draw.digitCount(heroUnits[idx].hpGain), heroUnits[idx].hpGain, 4);
                            }
                        }
                        break;
                    case 33:
                        FightEffects.drawEffects(graphics);
                        break;
                    case 41:
                        FightEffects.drawCurrentAction(graphics);
                        break;
                    default:
                        break;
                }
            }
        }

        for (int h = 0; h < heroUnits.length; h++) {
            for (int k = 0; k < heroUnits[h].damageNumberShown.length; k++) {
                if (heroUnits[h].damageNumberShown[k]) {
                    if (heroUnits[h].damageNumbers[k][0] == 0) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(-1);
                        graphics.drawString("\u95ea\u907f",
                                heroUnits[h].posX + numberOffsets[heroUnits[h].damageNumbers[k][1] << 1][heroUnits[h].damageNumbers[k][2]],
                                heroUnits[h].posY + numberOffsets[(heroUnits[h].damageNumbers[k][1] << 1) + 1][heroUnits[h].damageNumbers[k][2]], 33);
                    } else if (heroUnits[h].damageNumbers[k][0] < 0) {
                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        graphics.setColor(-1);
                        graphics.drawString("\u514d\u75ab", heroUnits[h].posX,
                                heroUnits[h].posY + numberOffsets[(heroUnits[h].damageNumbers[k][1] << 1) + 1][heroUnits[h].damageNumbers[k][2]], 17);
                    } else {
                        Draw.drawImageRowSpaced(graphics, img[30],
                                heroUnits[h].posX - Draw.digitCount(heroUnits[h].damageNumbers[k][0]) * 4 / 2
                                        + numberOffsets[heroUnits[h].damageNumbers[k][1] << 1][heroUnits[h].damageNumbers[k][2]],
                                heroUnits[h].posY + numberOffsets[(heroUnits[h].damageNumbers[k][1] << 1) + 1][heroUnits[h].damageNumbers[k][2]], 5, 7,
                                Draw.digitCount(heroUnits[h].damageNumbers[k][0]), heroUnits[h].damageNumbers[k][0], 4);
                    }
                }
            }
        }

        for (int e = 0; e < enemyUnits.length; e++) {
            if (!enemyUnits[e].hidden) {
                for (int k = 0; k < enemyUnits[e].damageNumberShown.length; k++) {
                    if (enemyUnits[e].damageNumberShown[k]) {
                        if (enemyUnits[e].damageNumbers[k][0] == 0) {
                            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            graphics.setColor(-1);
                            graphics.drawString("\u95ea\u907f",
                                    enemyUnits[e].posX + numberOffsets[enemyUnits[e].damageNumbers[k][1] << 1][enemyUnits[e].damageNumbers[k][2]],
                                    enemyUnits[e].posY + numberOffsets[(enemyUnits[e].damageNumbers[k][1] << 1) + 1][enemyUnits[e].damageNumbers[k][2]], 17);
                        } else {
                            if (enemyUnits[e].damageNumbers[k][0] < 0) {
                                enemyUnits[e].damageNumbers[k][0] = -enemyUnits[e].damageNumbers[k][0];
                            }
                            Draw.drawImageRowSpaced(graphics, img[30],
                                    enemyUnits[e].posX - Draw.digitCount(enemyUnits[e].damageNumbers[k][0]) * 4 / 2
                                            + numberOffsets[enemyUnits[e].damageNumbers[k][1] << 1][enemyUnits[e].damageNumbers[k][2]],
                                    enemyUnits[e].posY + numberOffsets[(enemyUnits[e].damageNumbers[k][1] << 1) + 1][enemyUnits[e].damageNumbers[k][2]], 5, 7,
                                    Draw.digitCount(enemyUnits[e].damageNumbers[k][0]), enemyUnits[e].damageNumbers[k][0], 4);
                        }
                    }
                }
            }
        }

        int frame;
        if ((frame = actionTimer) < healNumberRise.length) {
            for (int h = 0; h < heroUnits.length; h++) {
                if (heroUnits[h].collidable) {
                    if (frame == healNumberRise.length - 1) {
                        heroUnits[h].healAmount = 0;
                        heroUnits[h].manaGain = 0;
                    }
                    if (frame >= healNumberRise.length - 3) {
                        if (heroUnits[h].healAmount != 0) {
                            Draw.drawNumberCentered(graphics, img[30], heroUnits[h].healAmount, heroUnits[h].posX, heroUnits[h].posY - 46 - healNumberRise[frame], 4, 7, false);
                        }
                        if (heroUnits[h].manaGain == 0) {
                            continue;
                        }
                        Draw.drawNumberCentered(graphics, img[30], heroUnits[h].manaGain, heroUnits[h].posX, heroUnits[h].posY - 30 - healNumberRise[frame], 4, 7, false);
                    } else {
                        if (heroUnits[h].healAmount != 0) {
                            Draw.drawNumberCentered(graphics, img[30], heroUnits[h].healAmount, heroUnits[h].posX, heroUnits[h].posY - 46 - healNumberRise[frame], 5, 7, false);
                        }
                        if (heroUnits[h].manaGain == 0) {
                            continue;
                        }
                        Draw.drawNumberCentered(graphics, img[30], heroUnits[h].manaGain, heroUnits[h].posX, heroUnits[h].posY - 30 - healNumberRise[frame], 5, 7, false);
                    }
                }
            }
        }

        graphics.translate(-cameraX, -cameraY);
        ScriptEngine.render(graphics);
    }

    private static boolean allDown(int side) {
        if (side == 0) {
            for (int i = 0; i < enemyUnits.length; i++) {
                if (enemyUnits[i].collidable) {
                    return false;
                }
            }
        } else {
            for (int i = 0; i < heroUnits.length; i++) {
                if (heroUnits[i].collidable) {
                    return false;
                }
            }
        }
        return true;
    }

    public static final void updateBattle() {
        hurtChecked = false;
        deathChecked = false;
        if (scriptTurn != null && (turnCount & 0xffff) == scriptTurn[0] && turnCount >> 16 == scriptTurn[1]) {
            scriptTurn = null;
            GameScreen.state = 1;
            return;
        }
        for (int i = 0; i < heroUnits.length; i++) {
            if (heroUnits[i].animIndex == 0 || heroUnits[i].animIndex == 8 || heroUnits[i].animIndex == 11) {
                heroUnits[i].nextFrame();
            }
        }
        for (int i = 0; i < enemyUnits.length; i++) {
            if (enemyUnits[i].animIndex == 0 || enemyUnits[i].animIndex == 2) {
                enemyUnits[i].nextFrame();
            }
        }
        TreeNode.queueAdvanced = false;
        for (int slot = 0; slot < actionTree.actions.length; slot++) {
            if (!actionTree.actionDone[slot]) {
                if (TreeNode.queueAdvanced) {
                    break;
                }
                switch (actionTree.actions[slot]) {
                    case 0:
                    case 2:
                        if (enemyPhase && ++actionTimer > 5) {
                            if (actionTree.actions[slot] == 0) {
                                int nextAction;
                                if (targetMode == -1) {
                                    runStartX = enemyUnits[activeEnemy].posX;
                                    runStartY = enemyUnits[activeEnemy].posY;
                                    // the enemy may cast one of its skills, each with its own chance
                                    for (int k = 0; k < enemyUnits[activeEnemy].skills.length; k += 2) {
                                        if (Draw.randomInt(100) < enemyUnits[activeEnemy].skills[k + 1]) {
                                            BattleLogic.skillIndex = enemyUnits[activeEnemy].skills[k];
                                            if (BattleLogic.skillIndex >= 0) {
                                                loadSkillEffect(BattleLogic.skillIndex);
                                            }
                                            prependAction(24, actionTree);
                                            finishAction(slot);
                                            return;
                                        }
                                    }
                                    if (Draw.randomInt(100) < GameScreen.heroes[heroUnits[activeHero].layer].getDodgePercent()) {
                                        heroUnits[activeHero].dodged = true;
                                    }
                                    nextAction = 24;
                                } else {
                                    idle = 2;
                                    nextAction = 8;
                                }
                                prependAction(nextAction, actionTree);
                                finishAction(slot);
                                continue;
                            }
                            actionTimer = -1;
                            critMultiplier = 1;
                            targetMode = -1;
                            if (Draw.randomInt(100) < enemyUnits[activeEnemy].stats[3]) {
                                critMultiplier = 2;
                            }
                            activeHero = Draw.randomInt(heroUnits.length);
                            while (!heroUnits[activeHero].collidable) {
                                activeHero++;
                                if (activeHero >= heroUnits.length) {
                                    activeHero = 0;
                                }
                            }
                            prependAction(0, actionTree);
                            finishAction(slot);
                        }
                        continue;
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
                            prependAction(1, actionTree);
                            finishAction(slot);
                        }
                        continue;
                    }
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
                    case 8:
                        if (itemAnimating) {
                            switch (idle) {
                                case 0:
                                    if (effectSprite != null && effectSprite.atFrameStart()) {
                                        itemAnimating = false;
                                        if (itemFlags < 0) {
                                            prependAction(5, actionTree);
                                            finishAction(slot);
                                            continue;
                                        }
                                        break;
                                    }
                                    continue;
                                case 2:
                                    actionTimer = -1;
                                    prependAction(23, actionTree);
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
                            nextHeroTurn(slot);
                            continue;
                        }
                        switch (idle) {
                            case 0:
                                if (heroUnits[activeHero].nextFrame()) {
                                    actionTimer = 0;
                                    itemAnimating = true;
                                    heroUnits[activeHero].setAnimation(heroUnits[activeHero].idleAnimation);
                                    effectFlags = 0;
                                    if (effectSprite != null) {
                                        effectSprite.release();
                                    }
                                    effectSprite = null;
                                    effectSprite = new Sprite("/animationFile/useDurg", 0);
                                    if (targetMode != 100) {
                                        if ((itemFlags & 0x10) != 0) {
                                            if ((itemFlags & 7) == 0) {
                                                prependAction(15, actionTree);
                                                finishAction(slot);
                                                return;
                                            }
                                            continue;
                                        }
                                        int kind = GameScreen.expressionData[selectedItemId][0] >> 8 & 7;
                                        switch (targetMode) {
                                            case 0:
                                                heroUnits[targetHero].heal();
                                                break;
                                            case 1:
                                                for (int h = 0; h < heroUnits.length; h++) {
                                                    if (heroUnits[h].collidable) {
                                                        if (kind == 0) {
                                                            heroUnits[h].heal();
                                                        } else if (kind == 1) {
                                                            heroUnits[h].gainMana();
                                                        } else if (kind == 2) {
                                                            heroUnits[h].heal();
                                                            heroUnits[h].gainMana();
                                                        }
                                                    }
                                                }
                                                break;
                                            case 2:
                                                if (kind == 0) {
                                                    heroUnits[targetHero].heal();
                                                    break;
                                                }
                                                heroUnits[targetHero].gainMana();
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
                                    heroUnits[activeHero].setAnimation(0);
                                    itemAnimating = true;
                                }
                                continue;
                            default:
                                continue;
                        }
                    case 10:
                        if (actionTimer > 11) {
                            if (targetMode == 8) {
                                boolean killed = false;
                                for (int k = 0; k < enemyUnits.length; k++) {
                                    if (enemyUnits[k].collidable && enemyUnits[k].stats[0] <= 0) {
                                        killed = true;
                                        enemyUnits[k].collidable = false;
                                    }
                                }
                                if (killed) {
                                    if (effectSprite != null) {
                                        effectSprite.release();
                                        effectSprite = null;
                                    }
                                    effectSprite = new Sprite("/animationFile/shunyi", 0);
                                    effectSprite.setAnimation(0);
                                    prependAction(13, actionTree);
                                    appendAction(0, actionTree);
                                    finishAction(slot);
                                    return;
                                }
                            } else if (enemyUnits[activeEnemy].stats[0] <= 0) {
                                if (effectSprite != null) {
                                    effectSprite.release();
                                    effectSprite = null;
                                }
                                enemyUnits[activeEnemy].collidable = false;
                                effectSprite = new Sprite("/animationFile/shunyi", 0);
                                effectSprite.setAnimation(0);
                                prependAction(13, actionTree);
                                appendAction(0, actionTree);
                                finishAction(slot);
                                return;
                            }
                            nextHeroTurn(slot);
                        }
                        continue;
                    case 13: {
                        boolean finished = true;
                        for (int k = 0; k < enemyUnits.length; k++) {
                            if (!enemyUnits[k].collidable && !enemyUnits[k].hidden && !enemyUnits[k].nextFrame()) {
                                finished = false;
                            }
                        }
                        if (finished) {
                            for (int k = 0; k < enemyUnits.length; k++) {
                                if (!enemyUnits[k].collidable) {
                                    enemyUnits[k].hidden = true;
                                }
                            }
                            if (!allDown(0)) {
                                nextHeroTurn(slot);
                                continue;
                            }
                            for (int k = 0; k < drops.length; k++) {
                                InventoryMenu.addItem(drops[k], 1);
                            }
                            actionTimer = 0;
                            resultStep = 0;
                            clearHeroEffects();
                            prependAction(14, actionTree);
                            finishAction(slot);
                        }
                        continue;
                    }
                    case 14:
                        switch (resultStep) {
                            case 0:
                                statUpSprite = new Sprite("/animationFile/shuxingzengjia", 0);
                                resultStep = 1;
                                InventoryMenu.gold += goldReward;
                                continue;
                            case 1:
                                if (actionTimer == 10) {
                                    heroUnits[resultHero].addXp(expReward);
                                    actionTimer = 0;
                                    resultStep = 2;
                                }
                                continue;
                            case 2:
                                if (actionTimer == 10) {
                                    actionTimer = 0;
                                    while (heroUnits[resultHero].levelUp()) {
                                        actionTimer = 0;
                                        statUpSprite.setAnimation(0);
                                        leveledUp[resultHero] = true;
                                    }
                                    if (leveledUp[resultHero]) {
                                        resultStep = 4;
                                        actionTimer = 0;
                                        continue;
                                    }
                                    resultHero++;
                                    if (resultHero == heroUnits.length) {
                                        if (drops.length == 0) {
                                            resultStep = 11;
                                            actionTimer = 0;
                                            continue;
                                        }
                                        resultStep = 8;
                                        panelHeight = 10;
                                        actionTimer = 0;
                                        continue;
                                    }
                                    actionTimer = 0;
                                    resultStep = 1;
                                }
                                continue;
                            case 7:
                                statUpSprite.nextFrame();
                                if (statUpSprite.atFrameStart()) {
                                    statUpSprite.setAnimation(0);
                                    switch (statIndex) {
                                        case 1:
                                            shownStats[resultHero][statIndex] = GameScreen.heroes[heroUnits[resultHero].layer].physicalDefense;
                                            break;
                                        case 2:
                                            shownStats[resultHero][statIndex] = GameScreen.heroes[heroUnits[resultHero].layer].getDodgePercent();
                                            break;
                                        case 3:
                                            shownStats[resultHero][statIndex] = GameScreen.heroes[heroUnits[resultHero].layer].magicAttack;
                                            break;
                                        case 4:
                                            shownStats[resultHero][statIndex] = GameScreen.heroes[heroUnits[resultHero].layer].magicDefense;
                                            break;
                                        case 5:
                                            shownStats[resultHero][statIndex] = GameScreen.heroes[heroUnits[resultHero].layer].getCritPercent();
                                            break;
                                        default:
                                            break;
                                    }
                                    statIndex++;
                                    if (statIndex == 6) {
                                        leveledUp[resultHero] = false;
                                        statIndex = 0;
                                        resultStep = 2;
                                        actionTimer = 0;
                                    }
                                }
                                continue;
                            case 8:
                                panelHeight += 10 + drops.length * 10 - panelHeight >> 1;
                                if (panelHeight < 10 + drops.length * 10 && 10 + drops.length * 10 - panelHeight != 1) {
                                    continue;
                                }
                                panelHeight = 10 + drops.length * 10;
                                resultStep = 9;
                                actionTimer = 0;
                                continue;
                            case 9:
                            case 11:
                                if (actionTimer == 15) {
                                    resultStep = 12;
                                    actionTimer = 0;
                                }
                                continue;
                            case 12:
                                if (actionTimer == 15) {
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
                    case 20:
                        switch (actionTimer) {
                            case 0:
                                heroUnits[activeHero].posX -= heroUnits[activeHero].posX - (enemyUnits[activeEnemy].posX + 30) >> 1;
                                heroUnits[activeHero].posY -= (heroUnits[activeHero].posY - enemyUnits[activeEnemy].posY) / 2;
                                heroUnits[activeHero].setAnimation(2);
                                continue;
                            case 1:
                                heroUnits[activeHero].posX = enemyUnits[activeEnemy].posX + 30;
                                heroUnits[activeHero].posY = enemyUnits[activeEnemy].posY + 1;
                                continue;
                            case 2:
                                effectFlags |= 1;
                                prependAction(21, actionTree);
                                finishAction(slot);
                                continue;
                            default:
                                continue;
                        }
                    case 21:
                        BattleLogic.runAction(slot);
                        continue;
                    case 22: {
                        heroUnits[activeHero].setAnimation(heroUnits[activeHero].idleAnimation);
                        actionTimer = -1;
                        boolean killed = false;
                        for (int k = 0; k < enemyUnits.length; k++) {
                            if (enemyUnits[k].stats[0] <= 0 && enemyUnits[k].collidable) {
                                enemyUnits[k].collidable = false;
                                enemyUnits[k].setAnimation(3);
                                killed = true;
                            }
                        }
                        if (killed) {
                            if (effectSprite != null) {
                                effectSprite.release();
                                effectSprite = null;
                            }
                            prependAction(13, actionTree);
                            appendAction(5, actionTree);
                            finishAction(slot);
                            return;
                        }
                        nextHeroTurn(slot);
                        continue;
                    }
                    case 23:
                        actionTimer = -1;
                        for (int k = 0; k < heroUnits.length; k++) {
                            heroUnits[k].targeted = false;
                        }
                        for (int k = 0; k < enemyUnits.length; k++) {
                            enemyUnits[k].targeted = false;
                        }
                        if (enemyPhase) {
                            enemyUnits[activeEnemy].setAnimation(0);
                            prependAction(26, actionTree);
                            finishAction(slot);
                            continue;
                        }
                        if (heroUnits[activeHero].posX != runStartX) {
                            heroUnits[activeHero].posX += enemyUnits[activeEnemy].posX + 30 - runStartX >> 1;
                            heroUnits[activeHero].posY += (enemyUnits[activeEnemy].posY - -runStartY) / 2;
                            if (heroUnits[activeHero].posX <= runStartX) {
                                heroUnits[activeHero].posX = runStartX;
                                heroUnits[activeHero].posY = runStartY;
                            }
                            continue;
                        }
                        heroUnits[activeHero].setAnimation(heroUnits[activeHero].idleAnimation);
                        prependAction(22, actionTree);
                        finishAction(slot);
                        continue;
                    case 24:
                    case 25:
                        BattleLogic.stepUnit(slot);
                        continue;
                    case 26:
                        if (idle == 2) {
                            if (actionTimer > 10) {
                                actionTimer = -1;
                                idle = -1;
                                enemyUnits[activeEnemy].posX -= 20;
                                enemyUnits[activeEnemy].posY -= 20;
                                if (targetMode == 1) {
                                    for (int k = 0; k < heroUnits.length; k++) {
                                        if (heroUnits[k].collidable) {
                                            heroUnits[k].setAnimation(heroUnits[k].idleAnimation);
                                        }
                                    }
                                } else if (heroUnits[activeHero].defending) {
                                    heroUnits[activeHero].setAnimation(heroUnits[activeHero].idleAnimation);
                                }
                                if (!allDown(1)) {
                                    nextEnemyTurn(slot);
                                    continue;
                                }
                                defeated = 1;
                                if (!randomBattle && scriptTurn[0] != 999) {
                                    actionTimer = 0;
                                    randomBattle = true;
                                    prependAction(-1, actionTree);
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
                                prependAction(16, actionTree);
                                finishAction(slot);
                            }
                            continue;
                        }
                        enemyUnits[activeEnemy].posX = enemyUnits[activeEnemy].homeX;
                        enemyUnits[activeEnemy].posY = enemyUnits[activeEnemy].homeY;
                        if (enemyUnits[activeEnemy].posX <= enemyUnits[activeEnemy].homeX) {
                            idle = -1;
                            enemyUnits[activeEnemy].posX = enemyUnits[activeEnemy].homeX;
                            enemyUnits[activeEnemy].posY = enemyUnits[activeEnemy].homeY;
                            actionTimer = -1;
                            if (!allDown(1)) {
                                nextEnemyTurn(slot);
                                continue;
                            }
                            defeated = 1;
                            if (!randomBattle && scriptTurn[0] != 999) {
                                actionTimer = 0;
                                randomBattle = true;
                                prependAction(-1, actionTree);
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
                            prependAction(16, actionTree);
                            finishAction(slot);
                        }
                        continue;
                    case 27:
                        ScriptEngine.update2();
                        if (ScriptEngine.scriptFinished) {
                            switch (ScriptEngine.currentSceneId) {
                                case 1:
                                    ScriptEngine.currentSceneId = 2;
                                    ScriptEngine.startScript(0);
                                    break;
                                case 2:
                                    prependAction(2, actionTree);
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
                                    prependAction(returnAction, actionTree);
                                    finishAction(slot);
                                    break;
                                case 8:
                                    prependAction(2, actionTree);
                                    finishAction(slot);
                                    handleKey(-5);
                                    break;
                                case 14:
                                    GameConfig.difficulty = 98;
                                    GameConfig.mode = 0;
                                    GameMIDlet.gameView.changeScene(4);
                                    GameScreen.heroes[0].hp = GameScreen.heroes[0].maxHp;
                                    break;
                                default:
                                    break;
                            }
                        }
                        continue;
                    case 28:
                        FightEffects.updateStage(slot);
                        continue;
                    case 29:
                        FightEffects.updateStageEnd(slot);
                        continue;
                    case 30:
                        regenTick++;
                        if (regenTick == 9) {
                            regenTick = 0;
                            for (int k = 0; k < enemyUnits.length; k++) {
                                if (enemyUnits[k].collidable) {
                                    enemyUnits[k].stats[0] += enemyUnits[k].hpGain;
                                    if (enemyUnits[k].stats[0] > enemyUnits[k].stats[10]) {
                                        enemyUnits[k].stats[0] = enemyUnits[k].stats[10];
                                    }
                                }
                            }
                            for (int k = 0; k < heroUnits.length; k++) {
                                if (heroUnits[k].collidable) {
                                    GameScreen.heroes[k].hp += heroUnits[k].hpGain;
                                    if (GameScreen.heroes[k].hp > GameScreen.heroes[k].maxHp) {
                                        GameScreen.heroes[k].hp = GameScreen.heroes[k].maxHp;
                                        heroUnits[k].takeDamage(0);
                                        heroUnits[k].setAnimation(heroUnits[k].idleAnimation);
                                    }
                                }
                            }
                            finishAction(slot);
                        }
                        continue;
                    case 31:
                        if (enemyUnits[activeEnemy].nextFrame()) {
                            enemyUnits[activeEnemy].hidden = true;
                            if (!allDown(0)) {
                                finishAction(slot);
                                continue;
                            }
                            for (int k = 0; k < drops.length; k++) {
                                InventoryMenu.addItem(drops[k], 1);
                            }
                            actionTimer = 0;
                            resultStep = 0;
                            clearHeroEffects();
                            prependAction(14, actionTree);
                            finishAction(slot);
                        }
                        continue;
                    case 32: {
                        boolean dying = false;
                        if (!deathChecked) {
                            for (int k = 0; k < heroUnits.length; k++) {
                                if (heroUnits[k].animIndex == 12 && heroUnits[k].nextFrame()) {
                                    heroUnits[k].setAnimation(13);
                                }
                            }
                        }
                        for (int k = 0; k < heroUnits.length; k++) {
                            if (heroUnits[k].animIndex == 12) {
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
                        FightEffects.updateEffects(slot);
                        continue;
                    case 34:
                        FightEffects.updateEnemies(enemyUnits, slot);
                        continue;
                    case 35:
                        FightEffects.updateHeroes(heroUnits, slot);
                        continue;
                    case 36:
                        finishAction(slot);
                        continue;
                    case 37:
                        fightEffects.applyTurnEffects(enemyUnits, heroUnits);
                        nextHeroTurn(slot);
                        continue;
                    case 38:
                    case 39:
                    case 40: {
                        if (!hurtChecked) {
                            for (int k = 0; k < heroUnits.length; k++) {
                                if ((heroUnits[k].animIndex == 7 || heroUnits[k].animIndex == 9 || heroUnits[k].animIndex == 10) && heroUnits[k].nextFrame()) {
                                    if (GameScreen.heroes[heroUnits[k].layer].hp <= 0) {
                                        heroUnits[k].setAnimation(12);
                                        addParallelAction(32, actionTree);
                                    } else {
                                        heroUnits[k].setAnimation(heroUnits[k].idleAnimation);
                                    }
                                }
                            }
                        }
                        boolean hurting = false;
                        for (int k = 0; k < heroUnits.length; k++) {
                            if (heroUnits[k].animIndex == 7 || heroUnits[k].animIndex == 9 || heroUnits[k].animIndex == 10) {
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
                        FightEffects.updateCurrentAction(slot);
                        continue;
                    default:
                        continue;
                }
            }
        }

        for (int e = 0; e < enemyUnits.length; e++) {
            if (!enemyUnits[e].hidden) {
                for (int k = 0; k < enemyUnits[e].damageNumberShown.length; k++) {
                    if (enemyUnits[e].damageNumberShown[k]) {
                        enemyUnits[e].damageNumbers[k][2]++;
                        if (enemyUnits[e].damageNumbers[k][2] == numberOffsets[enemyUnits[e].damageNumbers[k][1] << 1].length) {
                            enemyUnits[e].damageNumberShown[k] = false;
                        }
                    }
                }
            }
        }

        for (int h = 0; h < heroUnits.length; h++) {
            for (int k = 0; k < heroUnits[h].damageNumberShown.length; k++) {
                if (heroUnits[h].damageNumberShown[k]) {
                    heroUnits[h].damageNumbers[k][2]++;
                    if (heroUnits[h].damageNumbers[k][2] == numberOffsets[heroUnits[h].damageNumbers[k][1] << 1].length) {
                        heroUnits[h].damageNumberShown[k] = false;
                    }
                }
            }
        }

        if (++actionTimer > 100000) {
            actionTimer = 0;
        }
        sortSprites();
    }

    private static void clearHeroEffects() {
        for (int i = 0; i < heroUnits.length; i++) {
            if (heroUnits[i].effects != null) {
                int length = heroUnits[i].effects.length;
                for (int k = 0; k < length; k++) {
                    fightEffects.removeUnitEffect(heroUnits[i], 0);
                }
            }
        }
    }

    private static void nextEnemyTurn(int slot) {
        for (int i = heroUnits.length - 1; i >= 0; i--) {
            if (heroUnits[i].collidable) {
                heroUnits[i].dodged = false;
            }
        }

        for (int i = 0; i < enemyUnits.length; i++) {
            activeEnemy = i;
            if (enemyUnits[activeEnemy] != null && enemyUnits[activeEnemy].collidable && !enemyUnits[activeEnemy].acted && !FightEffects.hasEnemyTypeOneEffect(enemyUnits[i])) {
                enemyUnits[activeEnemy].acted = true;
                actionTimer = -1;
                prependAction(2, actionTree);
                finishAction(slot);
                return;
            }
        }

        for (int i = 0; i < enemyUnits.length; i++) {
            if (enemyUnits[i] != null && enemyUnits[i].collidable) {
                enemyUnits[i].acted = false;
            }
        }

        for (int i = 0; i < heroUnits.length; i++) {
            if (heroUnits[i].collidable) {
                heroUnits[i].defending = false;
                heroUnits[i].takeDamage(0);
                heroUnits[i].setAnimation(heroUnits[i].idleAnimation);
            }
        }

        activeHero = 0;
        turnCount++;
        turnCount &= 0xffff;
        actionTimer = 0;
        enemyPhase = false;
        effectIndex = 0;
        activeHero = 0;
        activeEnemy = 0;
        appendAction(34, actionTree);
        appendAction(35, actionTree);
        appendAction(36, actionTree);
        appendAction(37, actionTree);
        regenTick = 0;
        finishAction(slot);
    }

    private static void nextHeroTurn(int slot) {
        for (int i = 0; i < heroUnits.length; i++) {
            heroUnits[i].targeted = false;
        }

        for (int i = 0; i < enemyUnits.length; i++) {
            enemyUnits[i].targeted = false;
        }

        pickDead = false;
        BattleLogic.skillIndex = -1;

        for (int i = 0; i < heroUnits.length; i++) {
            if (heroUnits[activeHero] != null && heroUnits[activeHero].collidable && !heroUnits[activeHero].acted && !FightEffects.hasTypeOneEffect(heroUnits[activeHero])) {
                commandIndex = 0;
                finishAction(slot);
                return;
            }
            activeHero = (activeHero + 1) % heroUnits.length;
        }

        for (int i = 0; i < heroUnits.length; i++) {
            if (heroUnits[i].collidable) {
                heroUnits[i].acted = false;
            }
        }

        actionTimer = 0;
        turnCount |= 0x10000;
        enemyPhase = true;
        nextEnemyTurn(slot);
    }

    private static void drawHeroPanels(Graphics graphics) {
        boolean picking = false;
        for (int i = 0; i < actionTree.actions.length; i++) {
            if (!actionTree.actionDone[i]) {
                switch (actionTree.actions[i]) {
                    case 7:
                    case 42:
                        picking = true;
                        break;
                    default:
                        break;
                }
            }
        }

        for (int i = heroUnits.length - 1; i >= 0; i--) {
            if (!picking ? i != activeHero : i != targetHero) {
                drawHeroPanel(graphics, i, true);
            }
        }

        for (int i = heroUnits.length - 1; i >= 0; i--) {
            if (!picking ? i == activeHero : i == targetHero) {
                drawHeroPanel(graphics, i, false);
            }
        }
    }

    private static void drawHeroPanel(Graphics graphics, int slot, boolean dimmed) {
        int columnWidth = (GameConfig.screenWidth - 80) / 2;
        Draw.fillBevelBox(graphics, slot * columnWidth + 5, GameConfig.screenHeight - 51, 30, 36, 0, 13784162);
        graphics.drawImage(img[4 + GameScreen.heroes[slot].layer], slot * columnWidth + 8, GameConfig.screenHeight - 48, 0);
        Draw.fillBevelBox(graphics, slot * columnWidth + 3, GameConfig.screenHeight - 18, 34, 19, 0, 16238600);
        graphics.drawImage(img[10], slot * columnWidth + 20, GameConfig.screenHeight - 15, 0);
        Draw.drawImageRowMirrored(graphics, img[18], slot * columnWidth + 20, GameConfig.screenHeight - 12, 7, 10, Draw.digitCount(GameScreen.heroes[slot].level), GameScreen.heroes[slot].level, 6);
        Draw.fillBevelBox(graphics, slot * columnWidth + 30, GameConfig.screenHeight - 56, 51, 12, 0, 16316568);
        Draw.fillBevelBox(graphics, slot * columnWidth + 30, GameConfig.screenHeight - 41, 51, 10, 0, 16316568);
        Draw.fillBevelBox(graphics, slot * columnWidth + 30, GameConfig.screenHeight - 26, 51, 10, 0, 16316568);
        graphics.setClip(slot * columnWidth + 30 + 3, GameConfig.screenHeight - 56 + 3, Draw.scaleFixed(45, GameScreen.heroes[slot].hp, GameScreen.heroes[slot].maxHp), 6);
        graphics.drawImage(img[7], slot * columnWidth + 30 + 3, GameConfig.screenHeight - 56 + 3, 0);
        graphics.setClip(slot * columnWidth + 30 + 3, GameConfig.screenHeight - 41 + 3, Draw.scaleFixed(45, GameScreen.heroes[slot].mana, GameScreen.heroes[slot].maxMana), 4);
        graphics.drawImage(img[8], slot * columnWidth + 30 + 3, GameConfig.screenHeight - 41 + 3, 0);
        graphics.setClip(slot * columnWidth + 30 + 3, GameConfig.screenHeight - 26 + 3, Draw.scaleFixed(45, GameScreen.heroes[slot].fury, GameScreen.heroes[slot].maxFury), 4);
        graphics.drawImage(img[9], slot * columnWidth + 30 + 3, GameConfig.screenHeight - 26 + 3, 0);
        Draw.drawImageRowMirrored(graphics, img[30], 50 + slot * columnWidth, GameConfig.screenHeight - 58, 5, 8, Draw.digitCount(GameScreen.heroes[slot].hp), GameScreen.heroes[slot].hp, 4);
        graphics.setClip(50 + slot * columnWidth, GameConfig.screenHeight - 58, 5, 8);
        graphics.drawImage(img[30], 50 + slot * columnWidth - 50, GameConfig.screenHeight - 58, 0);
        Draw.drawImageRowSpaced(graphics, img[30], 55 + slot * columnWidth, GameConfig.screenHeight - 58, 5, 8, Draw.digitCount(GameScreen.heroes[slot].maxHp), GameScreen.heroes[slot].maxHp, 4);
        Draw.drawImageRowMirrored(graphics, img[30], 50 + slot * columnWidth, GameConfig.screenHeight - 43, 5, 8, Draw.digitCount(GameScreen.heroes[slot].mana), GameScreen.heroes[slot].mana, 4);
        graphics.setClip(50 + slot * columnWidth, GameConfig.screenHeight - 43, 5, 8);
        graphics.drawImage(img[30], 50 + slot * columnWidth - 50, GameConfig.screenHeight - 43, 0);
        Draw.drawImageRowSpaced(graphics, img[30], 55 + slot * columnWidth, GameConfig.screenHeight - 43, 5, 8, Draw.digitCount(GameScreen.heroes[slot].maxMana), GameScreen.heroes[slot].maxMana, 4);
        Draw.drawImageRowMirrored(graphics, img[30], 50 + slot * columnWidth, GameConfig.screenHeight - 28, 5, 8, Draw.digitCount(GameScreen.heroes[slot].fury), GameScreen.heroes[slot].fury, 4);
        graphics.setClip(50 + slot * columnWidth, GameConfig.screenHeight - 28, 5, 8);
        graphics.drawImage(img[30], 50 + slot * columnWidth - 50, GameConfig.screenHeight - 28, 0);
        Draw.drawImageRowSpaced(graphics, img[30], 55 + slot * columnWidth, GameConfig.screenHeight - 28, 5, 8, Draw.digitCount(GameScreen.heroes[slot].maxFury), GameScreen.heroes[slot].maxFury, 4);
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

    private static void drawListBox(Graphics graphics, int x, int y, int width, int height) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(4995119);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(10975288);
        graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
        graphics.setColor(16767884);
        graphics.fillRect(x + 2, y + 2, width - 5, height - 5);
    }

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
                Draw.drawOutlineBox(graphics, 150, 40, listEntries.length, 75, listTop, 3);
                graphics.setColor(0);
                for (int i = 0; i < 5; i++) {
                    graphics.drawLine(20, 29 + i * 24, 130, 29 + i * 24);
                }
                for (int i = 0; i < 4 && i < length; i++) {
                    // entries the hero cannot afford are greyed out
                    if (commandIndex == 0 ? GameScreen.heroes[heroUnits[activeHero].layer].mana < Disciple.skillStatTable[listEntries[listTop + i]][GameScreen.heroes[heroUnits[activeHero].layer].getSkillLevel(listEntries[listTop + i]) + 3]
                            : GameScreen.heroes[heroUnits[activeHero].layer].fury < Disciple.skillTable[listEntries[listTop + i]][2]) {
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
                Draw.drawOutlineBox(graphics, 150, 40, listEntries.length, 75, listTop, 3);
                graphics.setColor(0);
                for (int i = 0; i < 5; i++) {
                    graphics.drawLine(20, 29 + i * 24, 130, 29 + i * 24);
                }
                for (int i = 0; i < 4 && i < length; i++) {
                    if (commandIndex == 5) {
                        graphics.drawString(GameScreen.expressionNames[listEntries[listTop + i]][0], 25, 30 + i * 24, 0);
                        graphics.drawString(new StringBuffer().append("").append(GameScreen.expressionData[listEntries[listTop + i]][1]).toString(), 120, 30 + i * 24, 17);
                    } else {
                        graphics.drawString(GameScreen.expressionNames[InventoryMenu.itemList[listEntries[listTop + i]][0]][0], 25, 30 + i * 24, 0);
                        graphics.drawString(Integer.toString(InventoryMenu.itemList[listEntries[listTop + i]][1]), 120, 30 + i * 24, 17);
                    }
                }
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

    public static void applyEnemyMagicDamage(int divisor, int slot) {
        if (!heroUnits[slot].collidable) {
            return;
        }

        if (heroUnits[slot].animIndex == 8) {
            addParallelAction(38, actionTree);
            heroUnits[slot].setAnimation(9);
        } else {
            addParallelAction(40, actionTree);
            heroUnits[slot].setAnimation(7);
        }

        int damage = (enemyUnits[activeEnemy].stats[5] - GameScreen.heroes[heroUnits[slot].layer].magicDefense) / divisor;
        if (damage < 0) {
            damage = 0;
        }
        damage *= critMultiplier;
        if (heroUnits[slot].defending) {
            damage >>= 1;
        }

        if (damage < 10) {
            heroUnits[slot].takeDamage(Draw.randomInt(10) + 10);
        } else {
            heroUnits[slot].takeDamage(damage);
        }
    }

    public static void applyEnemyAttackDamage(int divisor, int slot) {
        if (heroUnits[slot].dodged) {
            addParallelAction(39, actionTree);
            heroUnits[slot].setAnimation(10);
        } else if (heroUnits[slot].animIndex == 8) {
            addParallelAction(38, actionTree);
            heroUnits[slot].setAnimation(9);
        } else {
            addParallelAction(40, actionTree);
            heroUnits[slot].setAnimation(7);
        }

        if (!heroUnits[slot].dodged) {
            int damage = (enemyUnits[activeEnemy].stats[1] - GameScreen.heroes[heroUnits[slot].layer].physicalDefense) / divisor;
            if (damage < 0) {
                damage = 0;
            }
            damage *= critMultiplier;
            if (heroUnits[slot].defending) {
                damage >>= 1;
            }
            if (damage < 10) {
                heroUnits[slot].takeDamage(Draw.randomInt(10) + 10);
            } else {
                heroUnits[slot].takeDamage(damage);
            }
        } else {
            heroUnits[slot].takeDamage(0);
        }
    }

    public static int calcHeroAttackDamage(int divisor, int enemy) {
        critMultiplier = 1;
        if (Draw.randomInt(100) < enemyUnits[enemy].stats[4]) {
            return 0;
        }
        int damage = (GameScreen.heroes[heroUnits[activeHero].layer].physicalAttack - enemyUnits[enemy].stats[2]) / divisor
                + Draw.random.nextInt() % (GameScreen.heroes[heroUnits[activeHero].layer].physicalAttack / 10);
        if (damage <= 0) {
            damage = 1;
        }
        if (Draw.randomInt(100) < GameScreen.heroes[heroUnits[activeHero].layer].getCritPercent()) {
            damage *= 2;
        }
        return damage;
    }

    public static int calcHeroSkillDamage(int percent, int enemy) {
        critMultiplier = 1;
        int damage = GameScreen.heroes[heroUnits[activeHero].layer].magicAttack - enemyUnits[enemy].stats[6];
        if (damage <= 0) {
            damage = 1;
        }
        if (Draw.randomInt(100) < GameScreen.heroes[heroUnits[activeHero].layer].getCritPercent()) {
            damage *= 2;
        }
        return damage * percent / 100;
    }

    private static void drawHeroCard(int slot, Graphics graphics) {
        int columnWidth = (GameConfig.screenWidth - 80) / 2;
        Draw.fillBevelBox(graphics, slot * columnWidth, 0, 80, 204, 10975288, 16767884);
        Draw.drawWindowFrame(graphics, slot * columnWidth + 5, 5, 70, 25, img[20]);
        graphics.drawImage(img[23 + GameScreen.heroes[slot].layer], slot * columnWidth + 40, 13, 17);
        Draw.drawRoundedPanel(graphics, slot * columnWidth + 5, 35, 70, 165, 10975283);
        graphics.setColor(15974755);
        graphics.fillRect(slot * columnWidth + 6, 37, 68, 15);
        Draw.drawSpriteUp(graphics, img[21], 6, slot * columnWidth + 20, 37, img[21].getWidth(), 13);
        Draw.drawImageRow(graphics, img[30], 45 + slot * columnWidth, 40, 5, 8, Draw.digitCount(GameScreen.heroes[slot].level), GameScreen.heroes[slot].level);
        Draw.drawRoundedPanel(graphics, slot * columnWidth + 10, 50, 60, 55, 13784162);
        graphics.setColor(13784162);
        graphics.fillRect(slot * columnWidth + 11, 51, 58, 53);
        int savedAnimation = heroUnits[slot].animIndex;
        int savedFrame = heroUnits[slot].frameIndex;
        heroUnits[slot].setAnimation(0);
        heroUnits[slot].drawFrame(graphics, slot * columnWidth + 40, 105);
        heroUnits[slot].setAnimation(savedAnimation);
        heroUnits[slot].setFrame(savedFrame);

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

    private static boolean autoTargetLoneEnemy(int slot) {
        int visible = 0;

        for (int i = 0; i < enemyUnits.length; i++) {
            if (!enemyUnits[i].hidden) {
                visible++;
                activeEnemy = i;
                if (visible == 2) {
                    return false;
                }
            }
        }

        prependAction(2, actionTree);
        finishAction(slot);
        handleKey(-5);
        return true;
    }

    private static void drawHeroStats(int slot, Graphics graphics) {
        int columnWidth = (GameConfig.screenWidth - 80) / 2;

        for (int i = 0; i < 6; i++) {
            Draw.drawImageRowSpaced(graphics, img[30], i / 3 * 30 + slot * columnWidth + 25, 117 + i % 3 * 15, 5, 7, Draw.digitCount(shownStats[slot][i]), shownStats[slot][i],
                    4);
        }
    }

    public static void appendAction(int action, TreeNode root) {
        TreeNode node = root;
        while (node.right != null) {
            node = node.right;
        }

        node.right = new TreeNode(action);
        node.right.parent = node;
    }

    public static void prependAction(int action, TreeNode root) {
        TreeNode node = root;
        while (node.left != null) {
            node = node.left;
        }

        node.left = new TreeNode(action);
        node.left.sibling = node;
    }

    private static void addParallelAction(int action, TreeNode node) {
        int[] actions = new int[node.actions.length + 1];
        int[] counts = new int[node.counts.length + 1];
        boolean[] actionDone = new boolean[node.actionDone.length + 1];
        System.arraycopy(node.actions, 0, actions, 0, actionTree.actions.length);
        System.arraycopy(node.counts, 0, counts, 0, actionTree.actions.length);
        System.arraycopy(node.actionDone, 0, actionDone, 0, actionTree.actions.length);
        actions[actions.length - 1] = action;
        counts[counts.length - 1] = 0;
        actionDone[actionDone.length - 1] = false;
        node.actions = actions;
        node.counts = counts;
        node.actionDone = actionDone;
    }

    public static void finishAction(int slot) {
        actionTree.actionDone[slot] = true;

        for (int i = 0; i < actionTree.actionDone.length; i++) {
            if (!actionTree.actionDone[i]) {
                return;
            }
        }

        TreeNode.queueAdvanced = true;
        TreeNode marked = actionTree;
        boolean done = true;

        // walk the action tree on to the first node that still has work, pruning finished branches
        restart:
        while (true) {
            marked.done = done;
            while (actionTree != null) {
                while (actionTree != null) {
                    if (!actionTree.done) {
                        return;
                    }
                    if (actionTree.left != null) {
                        actionTree = actionTree.left;
                        continue;
                    }
                    if (actionTree.right == null) {
                        break;
                    }
                    actionTree = actionTree.right;
                }

                if (actionTree.right != null && actionTree.right.done) {
                    actionTree = actionTree.right;
                    return;
                }

                if (actionTree.sibling == null) {
                    if (actionTree.parent != null) {
                        actionTree = actionTree.parent;
                        actionTree.right.parent = null;
                        actionTree.right = null;
                        continue;
                    }

                    actionTree.actions = null;
                    actionTree.counts = null;
                    actionTree.actionDone = null;
                    actionTree.actions = new int[1];
                    actionTree.actions[0] = 5;
                    actionTree.counts = new int[1];
                    actionTree.counts[0] = 0;
                    actionTree.actionDone = new boolean[1];
                    actionTree.actionDone[0] = false;
                    marked = actionTree;
                    done = false;
                    continue restart;
                }

                actionTree = actionTree.sibling;
                actionTree.left.sibling = null;
                actionTree.left = null;
            }
            return;
        }
    }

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

    private static int nextTargetHero(int slot) {
        do {
            slot++;
            slot %= heroUnits.length;
        } while (heroUnits[slot].collidable == pickDead);

        return slot;
    }

    private static int prevTargetHero(int slot) {
        do {
            if (--slot < 0) {
                slot = heroUnits.length - 1;
            }
        } while (heroUnits[slot].collidable == pickDead);

        return slot;
    }

    public static void loadSkillEffect(int skillId) {
        if (skillId == 5) {
            return;
        }
        if (BattleLogic.turnState != null) {
            BattleLogic.turnState.release();
        }
        BattleLogic.turnState = new Sprite(new StringBuffer().append("/animationFile/skill_").append(skillId).toString(), 0);
    }
}
