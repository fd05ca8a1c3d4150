package unnamed;

import controller.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene {

    public static int[] unlock = null;
    public static Image[] img = null;
    public static String[] menu = {"\u672f", "\u653b", "\u5fa1", "\u7269", "\u7edd"};
    public static int[] x0 = {GameConfig.halfWidth, GameConfig.halfWidth - 40, GameConfig.halfWidth - 20,
            GameConfig.halfWidth + 20, GameConfig.halfWidth + 40};
    public static int[] y0 = {GameConfig.halfHeight - 30, GameConfig.halfHeight, GameConfig.halfHeight + 30,
            GameConfig.halfHeight + 30, GameConfig.halfHeight};
    public static int[] menuX = {GameConfig.halfWidth, GameConfig.halfWidth, GameConfig.halfWidth,
            GameConfig.halfWidth, GameConfig.halfWidth};
    public static int[] menuY = {GameConfig.halfHeight, GameConfig.halfHeight, GameConfig.halfHeight,
            GameConfig.halfHeight, GameConfig.halfHeight};
    public static int targetMode = 0;
    public static int regenTick = 0;
    public static int[][] offsets = {{0, -1, -2, -3, -4, -5, -6, -7},
            {-50, -70, -80, -85, -88, -90, -91, -92, -93},
            {0, 1, 2, 3, 4, 5, 6, 7}, {-50, -70, -80, -85, -88, -90, -91, -92, -93}};
    public static int actionCount = 0;
    public static int team = 0;
    public static int wave = 0;
    public static int savedTeam = 0;
    public static int defeated = 0;
    public static int textScroll = 0;
    public static int roundCounter = 0;
    public static int skillLevel = 0;
    public static Hero[] fly = null;
    public static TrailEffect[] die = null;
    public static Sprite butt = null;
    public static Sprite next = null;
    public static Sprite powerup = null;
    public static Unit[] pet = null;
    public static int stand = 0;
    public static int statIndex = 0;
    public static int resultHero = 0;
    public static byte effectFlags = 0;
    public static int turnCount = 0;
    public static int star = 0;
    public static int ant = 0;
    public static int ssj = 0;
    public static String message = "";
    public static int rest = 0;
    public static int sea = 0;
    public static int[] hooks = null;
    public static int idle = 0;
    public static int targetHero = 0;
    public static int savedMenu = 0;
    public static Vector textLines = new Vector();
    public static byte through = 1;
    public static boolean itemAnimating = false;
    public static boolean teem = false;
    public static boolean pickDead = false;
    public static int cameraY = 0;
    public static int cameraX = 0;
    public static byte[] sub = {8, 16, 24, 32, 28, 30, 27};
    public static boolean[] sure = null;
    public static boolean skillAttack = false;
    public static TreeNode posC = null;
    public static int er = 0;
    public static boolean randomBattle = true;
    public static boolean reviveAllowed = false;
    public static boolean hurtChecked = false;
    public static boolean deathChecked = false;
    public static byte[] enemySpawns = null;
    public static int[][] edit = null;
    public static FightEffects net = new FightEffects();
    public static int[][][] hehe = new int[5][][];
    public static int expReward;
    public static short beam;
    public static short[] inv;
    public static int startX;
    public static int startY;
    public static int flag;
    public static int panelHeight;
    public static int[] fadeBuffer;

    static {
        for (int i = 0; i < hehe.length; i++) {
            hehe[i] = new int[i + 1][2];
        }
        if (GameConfig.screenWidth == 240) {
            hehe[0][0][0] = 57;
            hehe[0][0][1] = 217;
            hehe[1][0][0] = 57;
            hehe[1][0][1] = 190;
            hehe[1][1][0] = 67;
            hehe[1][1][1] = 245;
            hehe[2][0][0] = 57;
            hehe[2][0][1] = 180;
            hehe[2][1][0] = 67;
            hehe[2][1][1] = 222;
            hehe[2][2][0] = 57;
            hehe[2][2][1] = 260;
            hehe[3][0][0] = 35;
            hehe[3][0][1] = 190;
            hehe[3][1][0] = 72;
            hehe[3][1][1] = 210;
            hehe[3][2][0] = 40;
            hehe[3][2][1] = 230;
            hehe[3][3][0] = 77;
            hehe[3][3][1] = 250;
            hehe[4][0][0] = 35;
            hehe[4][0][1] = 190;
            hehe[4][1][0] = 72;
            hehe[4][1][1] = 205;
            hehe[4][2][0] = 40;
            hehe[4][2][1] = 220;
            hehe[4][3][0] = 77;
            hehe[4][3][1] = 235;
            hehe[4][4][0] = 45;
            hehe[4][4][1] = 250;
        } else if (GameConfig.screenWidth == 176 || GameConfig.screenWidth == 208) {
            hehe[0][0][0] = 47;
            hehe[0][0][1] = 117;
            hehe[1][0][0] = 47;
            hehe[1][0][1] = 90;
            hehe[1][1][0] = 57;
            hehe[1][1][1] = 145;
            hehe[2][0][0] = 47;
            hehe[2][0][1] = 80;
            hehe[2][1][0] = 57;
            hehe[2][1][1] = 122;
            hehe[2][2][0] = 47;
            hehe[2][2][1] = 160;
            hehe[3][0][0] = 25;
            hehe[3][0][1] = 80;
            hehe[3][1][0] = 72;
            hehe[3][1][1] = 100;
            hehe[3][2][0] = 30;
            hehe[3][2][1] = 120;
            hehe[3][3][0] = 67;
            hehe[3][3][1] = 140;
            hehe[4][0][0] = 25;
            hehe[4][0][1] = 80;
            hehe[4][1][0] = 62;
            hehe[4][1][1] = 95;
            hehe[4][2][0] = 30;
            hehe[4][2][1] = 115;
            hehe[4][3][0] = 67;
            hehe[4][3][1] = 130;
            hehe[4][4][0] = 35;
            hehe[4][4][1] = 145;
        }
        expReward = 0;
        beam = 0;
        inv = null;
        byte[] steps = {1, 2, 3, 4};
        startX = 0;
        startY = 0;
        flag = 0;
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
        flag = 0;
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
        fly = new Hero[GameScreen.heroes.length];
        int dropCount = 0;
        for (int i = 0; i < GameScreen.heroes.length; i++) {
            fly[i] = new Hero(new StringBuffer().append("/animationFile/hero10").append(GameScreen.heroes[i].layer).toString(), 0);
            fly[i].setAnimation(0);
            fly[i].layer = i;
        }

        if (GameConfig.screenWidth == 240) {
            switch (fly.length) {
                case 1:
                    fly[0].posX = 202;
                    fly[0].posY = 217;
                    break;
                case 2:
                    fly[0].posX = 205;
                    fly[0].posY = 245;
                    fly[1].posX = 205;
                    fly[1].posY = 205;
                    break;
                case 3:
                    fly[1].posX = 215;
                    fly[1].posY = 195;
                    fly[0].posX = 190;
                    fly[0].posY = 222;
                    fly[2].posX = 215;
                    fly[2].posY = 250;
                    break;
                default:
                    break;
            }
        } else if (GameConfig.screenWidth == 176 || GameConfig.screenWidth == 208) {
            switch (fly.length) {
                case 1:
                    fly[0].posX = GameConfig.screenWidth - 38;
                    fly[0].posY = 117;
                    break;
                case 2:
                    fly[0].posX = GameConfig.screenWidth - 35;
                    fly[0].posY = 145;
                    fly[1].posX = GameConfig.screenWidth - 35;
                    fly[1].posY = 105;
                    break;
                case 3:
                    fly[1].posX = GameConfig.screenWidth - 25;
                    fly[1].posY = 95;
                    fly[0].posX = GameConfig.screenWidth - 50;
                    fly[0].posY = 122;
                    fly[2].posX = GameConfig.screenWidth - 25;
                    fly[2].posY = 150;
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
            die = new TrailEffect[5];
        } else {
            spawnLength = enemySpawns.length;
        }

        expReward = 0;
        beam = 0;
        int entry = 0;
        int enemy = 0;
        while (entry < spawnLength) {
            byte enemyId = enemySpawns[entry];
            die[enemy] = new TrailEffect(new StringBuffer().append("/animationFile/bugbear").append(enemyId).toString(), 0, enemyId);
            die[enemy].setAnimation(0);
            byte statRow = enemySpawns[entry + 1];
            expReward += GameScreen.bugbearData[statRow][9];
            beam += GameScreen.bugbearData[statRow][10];
            System.arraycopy(GameScreen.bugbearData[statRow], 0, die[enemy].stats, 0, 9);
            die[enemy].stats[10] = GameScreen.bugbearData[statRow][0];
            die[enemy].stats[9] = GameScreen.bugbearData[statRow][11];
            die[enemy].skills = GameScreen.bugbearPaths[statRow];
            entry += 2;
            enemy++;
        }

        beam /= fly.length;

        for (int i = 0; i < spawnLength / 2; i++) {
            die[i].posX = hehe[spawnLength / 2 - 1][i][0];
            die[i].posY = hehe[spawnLength / 2 - 1][i][1];
            die[i].homeX = hehe[spawnLength / 2 - 1][i][0];
            die[i].homeY = hehe[spawnLength / 2 - 1][i][1];
        }

        GameConfig.settings.resourceName = "6.mid";
        ScriptEngine.musicType = 0;
        if (GameConfig.loaded) {
            GameConfig.settings.stop();
            GameConfig.settings.loadSound(-1);
            GameConfig.settings.play();
        }

        for (int i = 0; i < fly.length; i++) {
            fly[i].healAmount = 0;
            fly[i].heal();
        }
        next = new Sprite("/animationFile/point", 0);
        team = 0;
        targetMode = 0;
        turnCount = 1;
        sure = new boolean[fly.length];
        edit = new int[fly.length][6];

        for (int i = 0; i < fly.length; i++) {
            edit[i][0] = GameScreen.heroes[fly[i].layer].physicalAttack;
            edit[i][1] = GameScreen.heroes[fly[i].layer].physicalDefense;
            edit[i][2] = GameScreen.heroes[fly[i].layer].getDodgePercent();
            edit[i][3] = GameScreen.heroes[fly[i].layer].magicAttack;
            edit[i][4] = GameScreen.heroes[fly[i].layer].magicDefense;
            edit[i][5] = GameScreen.heroes[fly[i].layer].getCritPercent();
        }

        for (int i = 0; i < fly.length; i++) {
            sure[i] = false;
        }

        pet = new Unit[fly.length + die.length];

        for (int i = 0; i < fly.length; i++) {
            pet[i] = fly[i];
        }

        for (int i = 0; i < die.length; i++) {
            pet[i + fly.length] = die[i];
        }

        posC = new TreeNode(5);
    }

    private static void rollDrops(int count) {
        inv = new short[count];
        for (int i = 0; i < count; i++) {
            inv[i] = (short) ScriptEngine.indexData[Draw.randomInt(ScriptEngine.indexData.length)];
        }
    }

    public static final void resetBattle() {
        team = 0;
        wave = 0;
        stand = 0;
        turnCount = 0;
        star = 0;
        ant = 0;
        ssj = 0;
        message = "";
        rest = 0;
        sea = 0;
        hooks = null;
        idle = 0;
        targetHero = 0;
        through = 1;
        itemAnimating = false;
        teem = false;
        expReward = 0;
        beam = 0;
        inv = null;
        for (int i = 0; img != null && i < img.length; i++) {
            img[i] = null;
        }
        img = null;
        for (int i = 0; i < pet.length; i++) {
            pet[i] = null;
        }
        for (int i = 0; fly != null && i < fly.length; i++) {
            if (fly[i] != null && !fly[i].collidable) {
                fly[i].healAmount = 1;
                fly[i].heal();
            }
        }
        for (int i = 0; fly != null && i < fly.length; i++) {
            fly[i].release();
            fly[i] = null;
        }
        fly = null;
        for (int i = 0; die != null && i < die.length; i++) {
            die[i].release();
            die[i] = null;
        }
        die = null;
        if (butt != null) {
            butt.release();
            butt = null;
        }
        if (next != null) {
            next.release();
            next = null;
        }
        textLines.removeAllElements();
        fadeBuffer = null;
        if (powerup != null) {
            powerup.release();
        }
        GameConfig.settings.stop();
        if (BattleLogic.turnState != null) {
            BattleLogic.turnState.release();
            BattleLogic.turnState = null;
        }
        if (butt != null) {
            butt.release();
            butt = null;
        }
        if (next != null) {
            next.release();
            next = null;
        }
        if (powerup != null) {
            powerup.release();
            powerup = null;
        }
    }

    public static final void processActions(int keyCode) {
        int key = KeyState.normalizeKey(keyCode);
        if (teem) {
            return;
        }
        for (int slot = 0; slot < posC.actions.length; slot++) {
            if (!posC.actionDone[slot]) {
                switch (posC.actions[slot]) {
                    case 1: {
                        int nextAction;
                        switch (key) {
                            case -7: {
                                savedMenu = flag;
                                flag = 5;
                                hooks = null;
                                hooks = new int[13];
                                rest = 80;
                                int itemId = 80;
                                int i = 0;
                                while (i < 13) {
                                    hooks[i] = itemId;
                                    i++;
                                    itemId++;
                                }
                                rest = hooks[0];
                                textLines.removeAllElements();
                                Draw.wrapText(textLines, GameScreen.expressionNames[rest][1], 151, 0);
                                ant = 0;
                                ssj = 0;
                                nextAction = 6;
                                break;
                            }
                            case -5: {
                                if (flag == 1) {
                                    int i = die.length - 1;
                                    while (!die[i].collidable) {
                                        i--;
                                    }
                                    wave = i;
                                    stand = posC.actions[slot];
                                    skillAttack = false;
                                    if (checkBattleEnd(slot)) {
                                        continue;
                                    }
                                    nextAction = 2;
                                    break;
                                }
                                if (flag == 2) {
                                    fly[team].acted = true;
                                    fly[team].setAnimation(8);
                                    fly[team].defending = true;
                                    fly[team].idleAnimation = 8;
                                    nextHeroTurn(slot);
                                    continue;
                                }
                                if (flag != 0 && flag != 3 && flag != 4) {
                                    continue;
                                }
                                switch (flag) {
                                    case 0:
                                        hooks = GameScreen.heroes[fly[team].layer].skillIds;
                                        textLines.removeAllElements();
                                        Draw.wrapText(textLines, Disciple.skillNames[GameScreen.heroes[fly[team].layer].skillIds[0]][1], 151, 0);
                                        break;
                                    case 3:
                                        InventoryMenu.reserveCount = 0;
                                        for (int i = 0; i < InventoryMenu.itemCount; i++) {
                                            if ((GameScreen.expressionData[InventoryMenu.itemList[i][0]][0] >> 8 & 8) != 0) {
                                                InventoryMenu.reserveCount++;
                                            }
                                        }
                                        if (InventoryMenu.reserveCount != 0) {
                                            hooks = null;
                                            hooks = new int[InventoryMenu.reserveCount];
                                            int found = 0;
                                            for (int i = 0; i < InventoryMenu.itemCount; i++) {
                                                if ((GameScreen.expressionData[InventoryMenu.itemList[i][0]][0] >> 8 & 8) != 0) {
                                                    hooks[found] = i;
                                                    found++;
                                                }
                                            }
                                            rest = InventoryMenu.itemList[hooks[0]][0];
                                            textLines.removeAllElements();
                                            Draw.wrapText(textLines, GameScreen.expressionNames[rest][1], 151, 0);
                                            break;
                                        }
                                        message = "\u65e0\u4efb\u4f55\u836f\u54c1";
                                        stand = posC.actions[slot];
                                        prependAction(4, posC);
                                        finishAction(slot);
                                        return;
                                    case 4:
                                        hooks = GameScreen.heroes[fly[team].layer].ultimateIds;
                                        textLines.removeAllElements();
                                        Draw.wrapText(textLines, Disciple.skillNames[GameScreen.heroes[fly[team].layer].ultimateIds[0]][1], 151, 0);
                                        break;
                                    default:
                                        break;
                                }
                                ant = 0;
                                ssj = 0;
                                nextAction = 6;
                                break;
                            }
                            case -4:
                            case -2:
                                flag = (flag + 1) % 5;
                                nextAction = 18;
                                break;
                            case -3:
                            case -1:
                                flag--;
                                if (flag < 0) {
                                    flag = 4;
                                }
                                nextAction = 18;
                                break;
                            default:
                                continue;
                        }
                        prependAction(nextAction, posC);
                        finishAction(slot);
                        break;
                    }
                    case 2:
                        switch (key) {
                            case -7:
                                prependAction(stand, posC);
                                break;
                            case -5:
                                fly[team].acted = true;
                                if (skillAttack) {
                                    prependAction(21, posC);
                                    fly[team].setAnimation(4);
                                    BattleLogic.targetX = -1000;
                                    BattleLogic.targetY = -1000;
                                    if (flag != 0) {
                                        GameScreen.heroes[fly[team].layer].fury -= Disciple.skillTable[BattleLogic.skillIndex][2];
                                    } else {
                                        GameScreen.heroes[fly[team].layer].mana -= Disciple.skillStatTable[BattleLogic.skillIndex][3 + skillLevel];
                                        if (GameScreen.heroes[fly[team].layer].mana < 0) {
                                            GameScreen.heroes[fly[team].layer].mana = 0;
                                        }
                                        GameScreen.heroes[fly[team].layer].fury += 10;
                                        if (GameScreen.heroes[fly[team].layer].fury >= 400) {
                                            GameScreen.heroes[fly[team].layer].fury = 400;
                                        }
                                    }
                                } else {
                                    fly[team].setAnimation(2);
                                    prependAction(20, posC);
                                    GameScreen.heroes[fly[team].layer].fury += 10;
                                    if (GameScreen.heroes[fly[team].layer].fury >= 400) {
                                        GameScreen.heroes[fly[team].layer].fury = 400;
                                    }
                                }
                                startX = fly[team].posX;
                                startY = fly[team].posY;
                                star = 0;
                                butt = new Sprite("/animationFile/skill01", 0);
                                break;
                            case -4:
                            case -1:
                                do {
                                    wave--;
                                    wave = wave < 0 ? die.length - 1 : wave;
                                } while (!die[wave].collidable);
                                continue;
                            case -3:
                            case -2:
                                do {
                                    wave++;
                                    wave = wave < die.length ? wave : 0;
                                } while (!die[wave].collidable);
                                continue;
                            default:
                                continue;
                        }
                        finishAction(slot);
                        break;
                    case 4:
                        prependAction(stand, posC);
                        finishAction(slot);
                        break;
                    case 5:
                        for (int i = 0; i < 5; i++) {
                            menuX[i] = x0[i];
                            menuY[i] = y0[i];
                        }
                        prependAction(1, posC);
                        finishAction(slot);
                        break;
                    case 6:
                        if (key == -7) {
                            textScroll = 0;
                            prependAction(1, posC);
                            finishAction(slot);
                            if (flag == 5) {
                                flag = savedMenu;
                            }
                            return;
                        }
                        switch (flag) {
                            case 0:
                            case 4:
                                if (key == -5) {
                                    if (flag == 0 ? GameScreen.heroes[fly[team].layer].mana >= Disciple.skillStatTable[hooks[ssj + ant]][GameScreen.heroes[fly[team].layer].getSkillLevel(hooks[ssj + ant]) + 3]
                                            : GameScreen.heroes[fly[team].layer].fury >= Disciple.skillTable[hooks[ssj + ant]][2]) {
                                        int i = die.length - 1;
                                        while (!die[i].collidable) {
                                            i--;
                                        }
                                        wave = i;
                                        stand = 6;
                                        stand = posC.actions[slot];
                                        skillAttack = true;
                                        if (flag == 0) {
                                            BattleLogic.skillIndex = GameScreen.heroes[fly[team].layer].skillIds[ssj + ant];
                                            skillLevel = GameScreen.heroes[fly[team].layer].getSkillLevel(BattleLogic.skillIndex);
                                        } else {
                                            BattleLogic.skillIndex = GameScreen.heroes[fly[team].layer].ultimateIds[ssj + ant];
                                        }
                                        loadSkillEffect(BattleLogic.skillIndex);
                                        if (BattleLogic.turnState != null) {
                                            BattleLogic.turnState.setAnimation(0);
                                        }
                                        if (Disciple.skillTable[hooks[ssj + ant]][4] == 3) {
                                            boolean anyDown = false;
                                            for (int h = 0; h < fly.length; h++) {
                                                if (!fly[h].collidable) {
                                                    anyDown = true;
                                                }
                                            }
                                            if (!anyDown) {
                                                return;
                                            }
                                            pickDead = true;
                                            targetHero = team;
                                            targetHero = nextAliveHero(targetHero);
                                            prependAction(42, posC);
                                            finishAction(slot);
                                        } else if (Disciple.skillTable[hooks[ssj + ant]][4] == 2) {
                                            targetHero = team;
                                            prependAction(42, posC);
                                            finishAction(slot);
                                            processActions(-5);
                                        } else if (Disciple.skillTable[hooks[ssj + ant]][4] == 1) {
                                            pickDead = false;
                                            if (Disciple.skillTable[hooks[ssj + ant]][1] == 1) {
                                                targetHero = team;
                                                prependAction(42, posC);
                                                finishAction(slot);
                                                idle = 2;
                                            } else {
                                                startX = fly[team].posX;
                                                startY = fly[team].posY;
                                                fly[team].acted = true;
                                                prependAction(21, posC);
                                                finishAction(slot);
                                                fly[team].setAnimation(4);
                                                if (flag == 0) {
                                                    GameScreen.heroes[fly[team].layer].mana -= Disciple.skillStatTable[BattleLogic.skillIndex][3 + skillLevel];
                                                    if (GameScreen.heroes[fly[team].layer].mana < 0) {
                                                        GameScreen.heroes[fly[team].layer].mana = 0;
                                                    }
                                                    GameScreen.heroes[fly[team].layer].fury += 10;
                                                    if (GameScreen.heroes[fly[team].layer].fury >= 400) {
                                                        GameScreen.heroes[fly[team].layer].fury = 400;
                                                    }
                                                } else {
                                                    GameScreen.heroes[fly[team].layer].fury -= Disciple.skillTable[BattleLogic.skillIndex][2];
                                                }
                                            }
                                        } else if (Disciple.skillTable[hooks[ssj + ant]][1] == 1) {
                                            if (!checkBattleEnd(slot)) {
                                                prependAction(2, posC);
                                                finishAction(slot);
                                            }
                                        } else {
                                            fly[team].acted = true;
                                            prependAction(21, posC);
                                            finishAction(slot);
                                            fly[team].setAnimation(4);
                                            BattleLogic.targetX = -1000;
                                            BattleLogic.targetY = -1000;
                                            startX = fly[team].posX;
                                            startY = fly[team].posY;
                                            star = 0;
                                            butt = new Sprite("/animationFile/skill01", 0);
                                            if (flag == 0) {
                                                GameScreen.heroes[fly[team].layer].mana -= Disciple.skillStatTable[BattleLogic.skillIndex][3 + skillLevel];
                                                if (GameScreen.heroes[fly[team].layer].mana < 0) {
                                                    GameScreen.heroes[fly[team].layer].mana = 0;
                                                }
                                                GameScreen.heroes[fly[team].layer].fury += 10;
                                                if (GameScreen.heroes[fly[team].layer].fury >= 400) {
                                                    GameScreen.heroes[fly[team].layer].fury = 400;
                                                }
                                            } else {
                                                GameScreen.heroes[fly[team].layer].fury -= Disciple.skillTable[BattleLogic.skillIndex][2];
                                            }
                                        }
                                        textScroll = 0;
                                    }
                                } else if (key == -1) {
                                    ant--;
                                    if (ant < 0) {
                                        ant = 0;
                                        if (ssj > 0) {
                                            ssj--;
                                        }
                                    }
                                    textScroll = 0;
                                } else if (key == -2) {
                                    ant += ant + 1 >= hooks.length ? 0 : 1;
                                    if (ant > 3) {
                                        ant = 3;
                                        if (ssj + 4 < hooks.length) {
                                            ssj++;
                                        }
                                    }
                                    textScroll = 0;
                                }
                                textLines.removeAllElements();
                                if (flag == 4) {
                                    Draw.wrapText(textLines, Disciple.skillNames[GameScreen.heroes[fly[team].layer].ultimateIds[ssj + ant]][1], 151, 0);
                                } else {
                                    Draw.wrapText(textLines, Disciple.skillNames[GameScreen.heroes[fly[team].layer].skillIds[ssj + ant]][1], 151, 0);
                                }
                                break;
                            case 3:
                                if (key == -5) {
                                    textScroll = 0;
                                    savedTeam = team;
                                    sea = GameScreen.expressionData[rest][0] >> 8;
                                    if ((sea & 0x10) != 0) {
                                        targetMode = -1;
                                        switch (sea & 7) {
                                            case 0:
                                                if (reviveAllowed) {
                                                    targetMode = 100;
                                                }
                                                break;
                                            case 1:
                                            case 2:
                                            case 3:
                                            case 4: {
                                                targetMode = 1;
                                                boolean usable = false;
                                                for (int h = 0; h < fly.length; h++) {
                                                    if (fly[h] != null && ((sea & 7) == 1 && fly[h].speed > 0
                                                            || (sea & 7) == 2 && fly[h].speed == 1
                                                            || (sea & 7) == 4 && fly[h].speed == 2)) {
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
                                            stand = posC.actions[slot];
                                            prependAction(4, posC);
                                            finishAction(slot);
                                            return;
                                        }
                                        targetHero = team;
                                        prependAction(7, posC);
                                        finishAction(slot);
                                        return;
                                    }
                                    if ((sea & 0x20) != 0) {
                                        for (int h = 0; h < fly.length; h++) {
                                            if (fly[h] != null && !fly[h].collidable) {
                                                targetMode = 0;
                                                targetHero = h;
                                                team = h;
                                                pickDead = true;
                                                prependAction(7, posC);
                                                finishAction(slot);
                                                return;
                                            }
                                        }
                                        message = "\u65e0\u6cd5\u4f7f\u7528";
                                        stand = posC.actions[slot];
                                        prependAction(4, posC);
                                        finishAction(slot);
                                        return;
                                    }
                                    targetMode = (sea & 0x40) != 0 ? 1 : 2;
                                    targetHero = team;
                                    prependAction(7, posC);
                                    finishAction(slot);
                                    return;
                                }
                                if (key == -1) {
                                    ant--;
                                    if (ant < 0) {
                                        ant = 0;
                                        if (ssj > 0) {
                                            ssj--;
                                        }
                                    }
                                    textScroll = 0;
                                } else if (key == -2) {
                                    ant += ant + 1 >= hooks.length ? 0 : 1;
                                    if (ant > 3) {
                                        ant = 3;
                                        if (ssj + 4 < hooks.length) {
                                            ssj++;
                                        }
                                    }
                                    textScroll = 0;
                                }
                                textLines.removeAllElements();
                                rest = InventoryMenu.itemList[hooks[ssj + ant]][0];
                                Draw.wrapText(textLines, GameScreen.expressionNames[rest][1], 151, 0);
                                break;
                            case 5:
                                if (key == -5) {
                                    if (GameScreen.expressionData[rest][1] <= InventoryMenu.gold) {
                                        message = "\u8d2d\u4e70\u6210\u529f";
                                        InventoryMenu.addItem(rest, 1);
                                        InventoryMenu.gold -= GameScreen.expressionData[rest][1];
                                    } else {
                                        message = "\u91d1\u94b1\u4e0d\u8db3";
                                    }
                                    stand = posC.actions[slot];
                                    prependAction(4, posC);
                                    finishAction(slot);
                                    return;
                                }
                                if (key == -1) {
                                    ant--;
                                    if (ant < 0) {
                                        ant = 0;
                                        if (ssj > 0) {
                                            ssj--;
                                        }
                                    }
                                    textScroll = 0;
                                } else if (key == -2) {
                                    ant += ant + 1 >= hooks.length ? 0 : 1;
                                    if (ant > 3) {
                                        ant = 3;
                                        if (ssj + 4 < hooks.length) {
                                            ssj++;
                                        }
                                    }
                                    textScroll = 0;
                                }
                                textLines.removeAllElements();
                                rest = hooks[ssj + ant];
                                Draw.wrapText(textLines, GameScreen.expressionNames[rest][1], 151, 0);
                                break;
                            default:
                                continue;
                        }
                        break;
                    case 7:
                        if (key == -7) {
                            prependAction(6, posC);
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
                                InventoryMenu.removeItem(hooks[ssj + ant]);
                                GameScreen.transitioning = true;
                                return;
                            }
                            team = savedTeam;
                            if ((sea & 0x40) != 0) {
                                for (int h = 0; h < fly.length; h++) {
                                    fly[h].healAmount = 0;
                                    fly[h].manaGain = 0;
                                    if (fly[h].collidable) {
                                        int kind = GameScreen.expressionData[rest][0] >> 8 & 7;
                                        if (kind == 0) {
                                            fly[h].healAmount = GameScreen.heroes[h].maxHp * GameScreen.expressionData[rest][2] / 100 + GameScreen.expressionData[rest][3];
                                            fly[h].heal();
                                        } else if (kind == 1) {
                                            fly[h].manaGain = GameScreen.heroes[h].maxMana * GameScreen.expressionData[rest][2] / 100 + GameScreen.expressionData[rest][3];
                                            fly[h].gainMana();
                                        } else if (kind == 2) {
                                            fly[h].healAmount = GameScreen.heroes[h].maxHp * GameScreen.expressionData[rest][2] / 100;
                                            fly[h].manaGain = GameScreen.heroes[h].maxMana * GameScreen.expressionData[rest][2] / 100;
                                            fly[h].heal();
                                            fly[h].gainMana();
                                        }
                                    }
                                }
                            } else {
                                fly[targetHero].healAmount = 0;
                                fly[targetHero].manaGain = 0;
                                int kind = GameScreen.expressionData[rest][0] >> 8 & 7;
                                if (kind == 0) {
                                    fly[targetHero].healAmount = GameScreen.heroes[targetHero].maxHp * GameScreen.expressionData[rest][2] / 100 + GameScreen.expressionData[rest][3];
                                    fly[targetHero].heal();
                                } else if (kind == 1) {
                                    fly[targetHero].manaGain = GameScreen.heroes[targetHero].maxMana * GameScreen.expressionData[rest][2] / 100 + GameScreen.expressionData[rest][3];
                                    fly[targetHero].gainMana();
                                }
                            }
                            InventoryMenu.removeItem(hooks[ssj + ant]);
                            fly[team].acted = true;
                            effectFlags |= 2;
                            fly[team].setAnimation(5);
                            star = 0;
                            idle = 0;
                            prependAction(8, posC);
                            finishAction(slot);
                            break;
                        }
                        switch (key) {
                            case -4:
                            case -1:
                                targetHero = prevAliveHero(targetHero);
                                break;
                            case -3:
                            case -2:
                                targetHero = nextAliveHero(targetHero);
                                break;
                            default:
                                continue;
                        }
                        break;
                    case 14:
                        if (er == 4) {
                            if (key == -5) {
                                if (GameScreen.heroes[fly[resultHero].layer].unlockSkillLevel()) {
                                    er = 6;
                                } else {
                                    er = 7;
                                    statIndex = 0;
                                }
                            }
                        } else if (er == 6) {
                            if (!GameScreen.heroes[fly[resultHero].layer].unlockSkillLevel()) {
                                er = 7;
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
                                prependAction(6, posC);
                                finishAction(slot);
                                break;
                            case -6:
                            case -5:
                                fly[team].acted = true;
                                prependAction(21, posC);
                                finishAction(slot);
                                if (flag == 0) {
                                    fly[team].setAnimation(4);
                                } else {
                                    fly[team].setAnimation(5);
                                }
                                BattleLogic.targetX = -1000;
                                BattleLogic.targetY = -1000;
                                startX = fly[team].posX;
                                startY = fly[team].posY;
                                star = 0;
                                butt = new Sprite("/animationFile/skill01", 0);
                                if (flag == 0) {
                                    GameScreen.heroes[fly[team].layer].mana -= Disciple.skillStatTable[BattleLogic.skillIndex][3 + skillLevel];
                                    if (GameScreen.heroes[fly[team].layer].mana < 0) {
                                        GameScreen.heroes[fly[team].layer].mana = 0;
                                    }
                                    GameScreen.heroes[fly[team].layer].fury += 10;
                                    if (GameScreen.heroes[fly[team].layer].fury >= 400) {
                                        GameScreen.heroes[fly[team].layer].fury = 400;
                                    }
                                } else {
                                    GameScreen.heroes[fly[team].layer].fury -= Disciple.skillTable[BattleLogic.skillIndex][2];
                                }
                                break;
                            case -4:
                            case -2:
                                targetHero = nextAliveHero(targetHero);
                                break;
                            case -3:
                            case -1:
                                targetHero = prevAliveHero(targetHero);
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
        next.nextFrame();

        for (int i = 0; i < posC.actions.length; i++) {
            if (!posC.actionDone[i]) {
                switch (posC.actions[i]) {
                    case 1:
                    case 5:
                    case 18:
                        next.drawFrame(graphics, fly[team].posX, fly[team].posY);
                        break;
                    case 7:
                    case 42:
                        if (targetMode != 1 && targetMode != 100) {
                            next.drawFrame(graphics, fly[targetHero].posX, fly[targetHero].posY);
                            break;
                        }
                        for (int h = 0; h < fly.length; h++) {
                            if (fly[h].collidable) {
                                next.drawFrame(graphics, fly[h].posX, fly[h].posY);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        for (int i = 0; i < pet.length; i++) {
            if (!pet[i].hidden) {
                pet[i].draw(graphics);
                pet[i].drawStatusIcons(graphics);
            }
        }

        // shared index: its last value is also read by the fade step below
        int idx;
        boolean choosingTarget = false;
        for (idx = 0; idx < posC.actions.length; idx++) {
            if (posC.actions[idx] == 2 && !teem) {
                choosingTarget = true;
                break;
            }
        }

        if (!choosingTarget) {
            for (idx = 0; idx < die.length; idx++) {
                if (!die[idx].hidden) {
                    if (die[idx].stats[0] < 0) {
                        die[idx].stats[0] = 0;
                    }
                    int barWidth = (die[idx].stats[0] << 10) / die[idx].stats[10] * 32 >> 10;
                    Draw.drawSpriteUp(graphics, img[11], 1, die[idx].posX - 17, die[idx].posY - die[idx].stats[9], 32, 6);
                    Draw.drawSpriteUp(graphics, img[11], 0, die[idx].posX - 17, die[idx].posY - die[idx].stats[9], barWidth, 6);
                    FightEffects.drawEnemyEffects(die[idx], graphics);
                    graphics.setClip(die[idx].posX - 3, die[idx].posY - die[idx].stats[9] - 8, 5, 7);
                    graphics.drawImage(img[30], die[idx].posX - 53, die[idx].posY - die[idx].stats[9] - 8, 0);
                    Draw.drawImageRowMirrored(graphics, img[30], die[idx].posX - 3, die[idx].posY - die[idx].stats[9] - 8, 5, 7, Draw.digitCount(die[idx].stats[0]), die[idx].stats[0], 4);
                    Draw.drawImageRowSpaced(graphics, img[30], die[idx].posX + 2, die[idx].posY - die[idx].stats[9] - 8, 5, 7, Draw.digitCount(die[idx].stats[10]), die[idx].stats[10], 4);
                }
            }
        }

        drawHeroPanels(graphics);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(img[32], GameConfig.screenWidth, GameConfig.screenHeight, 40);

        for (int i = 0; i < posC.actions.length; i++) {
            if (!posC.actionDone[i]) {
                switch (posC.actions[i]) {
                    case 1:
                    case 5:
                    case 18:
                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        for (idx = 0; idx < 5; idx++) {
                            graphics.setColor(3670016);
                            graphics.fillRect(menuX[(flag + idx) % 5] - 13, menuY[(flag + idx) % 5] - 24, 26, 28);
                            graphics.setColor(15844484);
                            graphics.drawRect(menuX[(flag + idx) % 5] - 12, menuY[(flag + idx) % 5] - 23, 24, 25);
                            graphics.setColor(8534843);
                            graphics.fillRect(menuX[(flag + idx) % 5] - 10, menuY[(flag + idx) % 5] - 20, 21, 21);
                            graphics.setColor(15118235);
                            graphics.drawString(menu[(flag + idx) % 5], menuX[(flag + idx) % 5], menuY[(flag + idx) % 5], 33);
                        }
                        // redraw the selected entry on top
                        graphics.setColor(3670016);
                        graphics.fillRect(menuX[(flag + idx) % 5] - 13, menuY[(flag + idx) % 5] - 24, 26, 28);
                        graphics.setColor(15844484);
                        graphics.drawRect(menuX[(flag + idx) % 5] - 12, menuY[(flag + idx) % 5] - 23, 24, 25);
                        graphics.setColor(12386304);
                        graphics.fillRect(menuX[(flag + idx) % 5] - 10, menuY[(flag + idx) % 5] - 20, 21, 21);
                        graphics.setColor(16770359);
                        graphics.drawString(menu[flag], menuX[flag], menuY[flag], 33);
                        break;
                    case 2:
                    case 12: {
                        int barWidth = (die[wave].stats[0] << 10) / die[wave].stats[10] * 32 >> 10;
                        Draw.drawSpriteUp(graphics, img[11], 1, die[wave].posX - 17, die[wave].posY - die[wave].stats[9], 32, 6);
                        Draw.drawSpriteUp(graphics, img[11], 0, die[wave].posX - 17, die[wave].posY - die[wave].stats[9], barWidth, 6);
                        FightEffects.drawEnemyEffects(die[wave], graphics);
                        graphics.setClip(die[wave].posX - 3, die[wave].posY - die[wave].stats[9] - 8, 5, 7);
                        graphics.drawImage(img[30], die[wave].posX - 53, die[wave].posY - die[wave].stats[9] - 8, 0);
                        Draw.drawImageRowMirrored(graphics, img[30], die[wave].posX - 3, die[wave].posY - die[wave].stats[9] - 8, 5, 7, Draw.digitCount(die[wave].stats[0]), die[wave].stats[0], 4);
                        Draw.drawImageRowSpaced(graphics, img[30], die[wave].posX + 2, die[wave].posY - die[wave].stats[9] - 8, 5, 7, Draw.digitCount(die[wave].stats[10]), die[wave].stats[10], 4);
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
                                if (butt != null) {
                                    butt.nextFrame();
                                }
                                if (targetMode != 1 && targetMode != 100) {
                                    if (butt != null) {
                                        butt.drawFrame(graphics, fly[targetHero].posX, fly[targetHero].posY);
                                    }
                                } else {
                                    for (idx = 0; idx < fly.length; idx++) {
                                        if (fly[idx].collidable && butt != null) {
                                            butt.drawFrame(graphics, fly[idx].posX, fly[idx].posY);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 14: {
                        idx = fly.length - 1;
                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        int columnWidth = (GameConfig.screenWidth - 80) / 2;
                        switch (er) {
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
                                for (idx = fly.length - 1; idx >= 0; idx--) {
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
                                for (idx = fly.length - 1; idx >= 0; idx--) {
                                    if (idx == resultHero) {
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        drawHeroCard(idx, graphics);
                                        drawHeroStats(idx, graphics);
                                        Draw.drawImageRowSpaced(graphics, img[30], 50 + idx * columnWidth, 173, 5, 7, Draw.digitCount(GameScreen.heroes[idx].exp), GameScreen.heroes[idx].exp, 4);
                                        Draw.drawImageRowSpaced(graphics, img[30], 50 + idx * columnWidth, 188, 5, 7, Draw.digitCount(GameScreen.heroes[idx].nextLevelExp), GameScreen.heroes[idx].nextLevelExp, 4);
                                    }
                                }
                                if (er == 4 || er == 6) {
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
                                            if (k != statIndex || !sure[idx]) {
                                                Draw.drawImageRowSpaced(graphics, img[30], k / 3 * 30 + idx * columnWidth + 25, 117 + k % 3 * 15, 5, 7, Draw.digitCount(edit[idx][k]), edit[idx][k], 4);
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
                                for (idx = fly.length - 1; idx >= 0; idx--) {
                                    if (idx == resultHero) {
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        drawHeroCard(idx, graphics);
                                        for (int k = 0; k < 6; k++) {
                                            if (k != statIndex || !sure[idx]) {
                                                Draw.drawImageRowSpaced(graphics, img[30], k / 3 * 30 + idx * columnWidth + 25, 117 + k % 3 * 15, 5, 7, Draw.digitCount(edit[idx][k]), edit[idx][k], 4);
                                            }
                                        }
                                        powerup.drawFrame(graphics, statIndex / 3 * 30 + idx * columnWidth + 25, 115 + statIndex % 3 * 15);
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
                                for (idx = fly.length - 1; idx >= 0; idx--) {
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
                                for (int h = fly.length - 1; h >= 0; h--) {
                                    if (h == resultHero) {
                                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        drawHeroCard(h, graphics);
                                        drawHeroStats(h, graphics);
                                        Draw.drawImageRowSpaced(graphics, img[30], 50 + h * columnWidth, 173, 5, 7, Draw.digitCount(GameScreen.heroes[h].exp), GameScreen.heroes[h].exp, 4);
                                        Draw.drawImageRowSpaced(graphics, img[30], 50 + h * columnWidth, 188, 5, 7, Draw.digitCount(GameScreen.heroes[h].nextLevelExp), GameScreen.heroes[h].nextLevelExp, 4);
                                    }
                                }
                                int height = 10 + inv.length * 10;
                                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                Draw.fillBevelBox(graphics, GameConfig.halfWidth - 78, GameConfig.halfHeight - height + 2, 156, height - 2 << 1, 10975288, 16767884);
                                int lineY = -height + 5;
                                idx = 0;
                                while (idx < inv.length) {
                                    graphics.setColor(6629920);
                                    graphics.drawString(new StringBuffer().append("\u83b7\u5f97")
                                            .append(GameScreen.expressionNames[inv[idx] & 0xff][0]).toString(), GameConfig.halfWidth, GameConfig.halfHeight + lineY, 17);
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
                                for (idx = fly.length - 1; idx >= 0; idx--) {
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
                                graphics.drawString(new StringBuffer().append("\u83b7\u5f97\u91d1\u94b1").append(beam).toString(), GameConfig.halfWidth, GameConfig.halfHeight - 8, 17);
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
                        for (idx = 0; idx < die.length; idx++) {
                            if (die[idx].collidable && die[idx].animIndex == 2) {
                                struck = true;
                                butt.drawFrame(graphics, die[idx].posX, die[idx].posY - 40);
                            }
                        }
                        if (struck) {
                            butt.nextFrame();
                        }
                        BattleLogic.paint(graphics);
                        break;
                    }
                    case 24:
                    case 25:
                        BattleLogic.paintUnits(graphics);
                        break;
                    case 30:
                        for (int k = 0; k < die.length; k++) {
                            if (die[k].hpGain != 0 && die[k].collidable) {
                                Draw.drawImageRowSpaced(graphics, img[30], die[k].posX - Draw.digitCount(die[k].hpGain) * 4 / 2, die[k].posY + offsets[1][regenTick], 5,
                                        7, Draw.digitCount(die[k].hpGain), die[k].hpGain, 4);
                            }
                        }
                        for (idx = 0; idx < fly.length; idx++) {
                            if (fly[idx].hpGain != 0 && fly[idx].collidable) {
                                Draw.drawImageRowSpaced(graphics, img[30], fly[idx].posX - Draw.digitCount(fly[idx].hpGain) * 4 / 2, fly[idx].posY + offsets[1][regenTick], 5,
                                        6, Draw.digitCount(fly[idx].hpGain), fly[idx].hpGain, 4);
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

        for (int h = 0; h < fly.length; h++) {
            for (int k = 0; k < fly[h].damageNumberShown.length; k++) {
                if (fly[h].damageNumberShown[k]) {
                    if (fly[h].damageNumbers[k][0] == 0) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(-1);
                        graphics.drawString("\u95ea\u907f",
                                fly[h].posX + offsets[fly[h].damageNumbers[k][1] << 1][fly[h].damageNumbers[k][2]],
                                fly[h].posY + offsets[(fly[h].damageNumbers[k][1] << 1) + 1][fly[h].damageNumbers[k][2]], 33);
                    } else if (fly[h].damageNumbers[k][0] < 0) {
                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        graphics.setColor(-1);
                        graphics.drawString("\u514d\u75ab", fly[h].posX,
                                fly[h].posY + offsets[(fly[h].damageNumbers[k][1] << 1) + 1][fly[h].damageNumbers[k][2]], 17);
                    } else {
                        Draw.drawImageRowSpaced(graphics, img[30],
                                fly[h].posX - Draw.digitCount(fly[h].damageNumbers[k][0]) * 4 / 2
                                        + offsets[fly[h].damageNumbers[k][1] << 1][fly[h].damageNumbers[k][2]],
                                fly[h].posY + offsets[(fly[h].damageNumbers[k][1] << 1) + 1][fly[h].damageNumbers[k][2]], 5, 7,
                                Draw.digitCount(fly[h].damageNumbers[k][0]), fly[h].damageNumbers[k][0], 4);
                    }
                }
            }
        }

        for (int e = 0; e < die.length; e++) {
            if (!die[e].hidden) {
                for (int k = 0; k < die[e].damageNumberShown.length; k++) {
                    if (die[e].damageNumberShown[k]) {
                        if (die[e].damageNumbers[k][0] == 0) {
                            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            graphics.setColor(-1);
                            graphics.drawString("\u95ea\u907f",
                                    die[e].posX + offsets[die[e].damageNumbers[k][1] << 1][die[e].damageNumbers[k][2]],
                                    die[e].posY + offsets[(die[e].damageNumbers[k][1] << 1) + 1][die[e].damageNumbers[k][2]], 17);
                        } else {
                            if (die[e].damageNumbers[k][0] < 0) {
                                die[e].damageNumbers[k][0] = -die[e].damageNumbers[k][0];
                            }
                            Draw.drawImageRowSpaced(graphics, img[30],
                                    die[e].posX - Draw.digitCount(die[e].damageNumbers[k][0]) * 4 / 2
                                            + offsets[die[e].damageNumbers[k][1] << 1][die[e].damageNumbers[k][2]],
                                    die[e].posY + offsets[(die[e].damageNumbers[k][1] << 1) + 1][die[e].damageNumbers[k][2]], 5, 7,
                                    Draw.digitCount(die[e].damageNumbers[k][0]), die[e].damageNumbers[k][0], 4);
                        }
                    }
                }
            }
        }

        int frame;
        if ((frame = star) < sub.length) {
            for (int h = 0; h < fly.length; h++) {
                if (fly[h].collidable) {
                    if (frame == sub.length - 1) {
                        fly[h].healAmount = 0;
                        fly[h].manaGain = 0;
                    }
                    if (frame >= sub.length - 3) {
                        if (fly[h].healAmount != 0) {
                            Draw.drawNumberCentered(graphics, img[30], fly[h].healAmount, fly[h].posX, fly[h].posY - 46 - sub[frame], 4, 7, false);
                        }
                        if (fly[h].manaGain == 0) {
                            continue;
                        }
                        Draw.drawNumberCentered(graphics, img[30], fly[h].manaGain, fly[h].posX, fly[h].posY - 30 - sub[frame], 4, 7, false);
                    } else {
                        if (fly[h].healAmount != 0) {
                            Draw.drawNumberCentered(graphics, img[30], fly[h].healAmount, fly[h].posX, fly[h].posY - 46 - sub[frame], 5, 7, false);
                        }
                        if (fly[h].manaGain == 0) {
                            continue;
                        }
                        Draw.drawNumberCentered(graphics, img[30], fly[h].manaGain, fly[h].posX, fly[h].posY - 30 - sub[frame], 5, 7, false);
                    }
                }
            }
        }

        graphics.translate(-cameraX, -cameraY);
        ScriptEngine.render(graphics);
    }

    private static boolean allDown(int side) {
        if (side == 0) {
            for (int i = 0; i < die.length; i++) {
                if (die[i].collidable) {
                    return false;
                }
            }
        } else {
            for (int i = 0; i < fly.length; i++) {
                if (fly[i].collidable) {
                    return false;
                }
            }
        }
        return true;
    }

    public static final void updateBattle() {
        hurtChecked = false;
        deathChecked = false;
        if (unlock != null && (turnCount & 0xffff) == unlock[0] && turnCount >> 16 == unlock[1]) {
            unlock = null;
            GameScreen.state = 1;
            return;
        }
        for (int i = 0; i < fly.length; i++) {
            if (fly[i].animIndex == 0 || fly[i].animIndex == 8 || fly[i].animIndex == 11) {
                fly[i].nextFrame();
            }
        }
        for (int i = 0; i < die.length; i++) {
            if (die[i].animIndex == 0 || die[i].animIndex == 2) {
                die[i].nextFrame();
            }
        }
        TreeNode.queueAdvanced = false;
        for (int slot = 0; slot < posC.actions.length; slot++) {
            if (!posC.actionDone[slot]) {
                if (TreeNode.queueAdvanced) {
                    break;
                }
                switch (posC.actions[slot]) {
                    case 0:
                    case 2:
                        if (teem && ++star > 5) {
                            if (posC.actions[slot] == 0) {
                                int nextAction;
                                if (targetMode == -1) {
                                    startX = die[wave].posX;
                                    startY = die[wave].posY;
                                    // the enemy may cast one of its skills, each with its own chance
                                    for (int k = 0; k < die[wave].skills.length; k += 2) {
                                        if (Draw.randomInt(100) < die[wave].skills[k + 1]) {
                                            BattleLogic.skillIndex = die[wave].skills[k];
                                            if (BattleLogic.skillIndex >= 0) {
                                                loadSkillEffect(BattleLogic.skillIndex);
                                            }
                                            prependAction(24, posC);
                                            finishAction(slot);
                                            return;
                                        }
                                    }
                                    if (Draw.randomInt(100) < GameScreen.heroes[fly[team].layer].getDodgePercent()) {
                                        fly[team].dodged = true;
                                    }
                                    nextAction = 24;
                                } else {
                                    idle = 2;
                                    nextAction = 8;
                                }
                                prependAction(nextAction, posC);
                                finishAction(slot);
                                continue;
                            }
                            star = -1;
                            through = 1;
                            targetMode = -1;
                            if (Draw.randomInt(100) < die[wave].stats[3]) {
                                through = 2;
                            }
                            team = Draw.randomInt(fly.length);
                            while (!fly[team].collidable) {
                                team++;
                                if (team >= fly.length) {
                                    team = 0;
                                }
                            }
                            prependAction(0, posC);
                            finishAction(slot);
                        }
                        continue;
                    case 5:
                    case 18: {
                        for (int k = 0; k < 5; k++) {
                            if (Math.abs(y0[k] - menuY[(flag + k) % 5]) <= 1 && Math.abs(x0[k] - menuX[(flag + k) % 5]) <= 1) {
                                menuX[(flag + k) % 5] = x0[k];
                                menuY[(flag + k) % 5] = y0[k];
                            } else {
                                menuX[(flag + k) % 5] += x0[k] - menuX[(flag + k) % 5] >> 1;
                                menuY[(flag + k) % 5] = menuY[(flag + k) % 5] + (y0[k] - menuY[(flag + k) % 5] >> 1);
                            }
                        }
                        boolean settled = true;
                        for (int k = 0; k < 5; k++) {
                            if (menuX[(flag + k) % 5] != x0[k] || menuY[(flag + k) % 5] != y0[k]) {
                                settled = false;
                            }
                        }
                        if (settled) {
                            prependAction(1, posC);
                            finishAction(slot);
                        }
                        continue;
                    }
                    case 6:
                        switch (flag) {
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
                                    if (butt != null && butt.atFrameStart()) {
                                        itemAnimating = false;
                                        if (sea < 0) {
                                            prependAction(5, posC);
                                            finishAction(slot);
                                            continue;
                                        }
                                        break;
                                    }
                                    continue;
                                case 2:
                                    star = -1;
                                    prependAction(23, posC);
                                    finishAction(slot);
                                    itemAnimating = false;
                                    continue;
                                case 3:
                                    butt.nextFrame();
                                    if (butt.atFrameStart()) {
                                        itemAnimating = false;
                                        butt.release();
                                        butt = null;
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
                                if (fly[team].nextFrame()) {
                                    star = 0;
                                    itemAnimating = true;
                                    fly[team].setAnimation(fly[team].idleAnimation);
                                    effectFlags = 0;
                                    if (butt != null) {
                                        butt.release();
                                    }
                                    butt = null;
                                    butt = new Sprite("/animationFile/useDurg", 0);
                                    if (targetMode != 100) {
                                        if ((sea & 0x10) != 0) {
                                            if ((sea & 7) == 0) {
                                                prependAction(15, posC);
                                                finishAction(slot);
                                                return;
                                            }
                                            continue;
                                        }
                                        int kind = GameScreen.expressionData[rest][0] >> 8 & 7;
                                        switch (targetMode) {
                                            case 0:
                                                fly[targetHero].heal();
                                                break;
                                            case 1:
                                                for (int h = 0; h < fly.length; h++) {
                                                    if (fly[h].collidable) {
                                                        if (kind == 0) {
                                                            fly[h].heal();
                                                        } else if (kind == 1) {
                                                            fly[h].gainMana();
                                                        } else if (kind == 2) {
                                                            fly[h].heal();
                                                            fly[h].gainMana();
                                                        }
                                                    }
                                                }
                                                break;
                                            case 2:
                                                if (kind == 0) {
                                                    fly[targetHero].heal();
                                                    break;
                                                }
                                                fly[targetHero].gainMana();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                                continue;
                            case 3:
                                butt.nextFrame();
                                if (butt.atFrameStart()) {
                                    butt.release();
                                    butt = null;
                                    butt = new Sprite("/animationFile/useDurg", 0);
                                    fly[team].setAnimation(0);
                                    itemAnimating = true;
                                }
                                continue;
                            default:
                                continue;
                        }
                    case 10:
                        if (star > 11) {
                            if (targetMode == 8) {
                                boolean killed = false;
                                for (int k = 0; k < die.length; k++) {
                                    if (die[k].collidable && die[k].stats[0] <= 0) {
                                        killed = true;
                                        die[k].collidable = false;
                                    }
                                }
                                if (killed) {
                                    if (butt != null) {
                                        butt.release();
                                        butt = null;
                                    }
                                    butt = new Sprite("/animationFile/shunyi", 0);
                                    butt.setAnimation(0);
                                    prependAction(13, posC);
                                    appendAction(0, posC);
                                    finishAction(slot);
                                    return;
                                }
                            } else if (die[wave].stats[0] <= 0) {
                                if (butt != null) {
                                    butt.release();
                                    butt = null;
                                }
                                die[wave].collidable = false;
                                butt = new Sprite("/animationFile/shunyi", 0);
                                butt.setAnimation(0);
                                prependAction(13, posC);
                                appendAction(0, posC);
                                finishAction(slot);
                                return;
                            }
                            nextHeroTurn(slot);
                        }
                        continue;
                    case 13: {
                        boolean finished = true;
                        for (int k = 0; k < die.length; k++) {
                            if (!die[k].collidable && !die[k].hidden && !die[k].nextFrame()) {
                                finished = false;
                            }
                        }
                        if (finished) {
                            for (int k = 0; k < die.length; k++) {
                                if (!die[k].collidable) {
                                    die[k].hidden = true;
                                }
                            }
                            if (!allDown(0)) {
                                nextHeroTurn(slot);
                                continue;
                            }
                            for (int k = 0; k < inv.length; k++) {
                                InventoryMenu.addItem(inv[k], 1);
                            }
                            star = 0;
                            er = 0;
                            clearHeroEffects();
                            prependAction(14, posC);
                            finishAction(slot);
                        }
                        continue;
                    }
                    case 14:
                        switch (er) {
                            case 0:
                                powerup = new Sprite("/animationFile/shuxingzengjia", 0);
                                er = 1;
                                InventoryMenu.gold += beam;
                                continue;
                            case 1:
                                if (star == 10) {
                                    fly[resultHero].addXp(expReward);
                                    star = 0;
                                    er = 2;
                                }
                                continue;
                            case 2:
                                if (star == 10) {
                                    star = 0;
                                    while (fly[resultHero].levelUp()) {
                                        star = 0;
                                        powerup.setAnimation(0);
                                        sure[resultHero] = true;
                                    }
                                    if (sure[resultHero]) {
                                        er = 4;
                                        star = 0;
                                        continue;
                                    }
                                    resultHero++;
                                    if (resultHero == fly.length) {
                                        if (inv.length == 0) {
                                            er = 11;
                                            star = 0;
                                            continue;
                                        }
                                        er = 8;
                                        panelHeight = 10;
                                        star = 0;
                                        continue;
                                    }
                                    star = 0;
                                    er = 1;
                                }
                                continue;
                            case 7:
                                powerup.nextFrame();
                                if (powerup.atFrameStart()) {
                                    powerup.setAnimation(0);
                                    switch (statIndex) {
                                        case 1:
                                            edit[resultHero][statIndex] = GameScreen.heroes[fly[resultHero].layer].physicalDefense;
                                            break;
                                        case 2:
                                            edit[resultHero][statIndex] = GameScreen.heroes[fly[resultHero].layer].getDodgePercent();
                                            break;
                                        case 3:
                                            edit[resultHero][statIndex] = GameScreen.heroes[fly[resultHero].layer].magicAttack;
                                            break;
                                        case 4:
                                            edit[resultHero][statIndex] = GameScreen.heroes[fly[resultHero].layer].magicDefense;
                                            break;
                                        case 5:
                                            edit[resultHero][statIndex] = GameScreen.heroes[fly[resultHero].layer].getCritPercent();
                                            break;
                                        default:
                                            break;
                                    }
                                    statIndex++;
                                    if (statIndex == 6) {
                                        sure[resultHero] = false;
                                        statIndex = 0;
                                        er = 2;
                                        star = 0;
                                    }
                                }
                                continue;
                            case 8:
                                panelHeight += 10 + inv.length * 10 - panelHeight >> 1;
                                if (panelHeight < 10 + inv.length * 10 && 10 + inv.length * 10 - panelHeight != 1) {
                                    continue;
                                }
                                panelHeight = 10 + inv.length * 10;
                                er = 9;
                                star = 0;
                                continue;
                            case 9:
                            case 11:
                                if (star == 15) {
                                    er = 12;
                                    star = 0;
                                }
                                continue;
                            case 12:
                                if (star == 15) {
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
                        switch (star) {
                            case 0:
                                fly[team].posX -= fly[team].posX - (die[wave].posX + 30) >> 1;
                                fly[team].posY -= (fly[team].posY - die[wave].posY) / 2;
                                fly[team].setAnimation(2);
                                continue;
                            case 1:
                                fly[team].posX = die[wave].posX + 30;
                                fly[team].posY = die[wave].posY + 1;
                                continue;
                            case 2:
                                effectFlags |= 1;
                                prependAction(21, posC);
                                finishAction(slot);
                                continue;
                            default:
                                continue;
                        }
                    case 21:
                        BattleLogic.runAction(slot);
                        continue;
                    case 22: {
                        fly[team].setAnimation(fly[team].idleAnimation);
                        star = -1;
                        boolean killed = false;
                        for (int k = 0; k < die.length; k++) {
                            if (die[k].stats[0] <= 0 && die[k].collidable) {
                                die[k].collidable = false;
                                die[k].setAnimation(3);
                                killed = true;
                            }
                        }
                        if (killed) {
                            if (butt != null) {
                                butt.release();
                                butt = null;
                            }
                            prependAction(13, posC);
                            appendAction(5, posC);
                            finishAction(slot);
                            return;
                        }
                        nextHeroTurn(slot);
                        continue;
                    }
                    case 23:
                        star = -1;
                        for (int k = 0; k < fly.length; k++) {
                            fly[k].targeted = false;
                        }
                        for (int k = 0; k < die.length; k++) {
                            die[k].targeted = false;
                        }
                        if (teem) {
                            die[wave].setAnimation(0);
                            prependAction(26, posC);
                            finishAction(slot);
                            continue;
                        }
                        if (fly[team].posX != startX) {
                            fly[team].posX += die[wave].posX + 30 - startX >> 1;
                            fly[team].posY += (die[wave].posY - -startY) / 2;
                            if (fly[team].posX <= startX) {
                                fly[team].posX = startX;
                                fly[team].posY = startY;
                            }
                            continue;
                        }
                        fly[team].setAnimation(fly[team].idleAnimation);
                        prependAction(22, posC);
                        finishAction(slot);
                        continue;
                    case 24:
                    case 25:
                        BattleLogic.stepUnit(slot);
                        continue;
                    case 26:
                        if (idle == 2) {
                            if (star > 10) {
                                star = -1;
                                idle = -1;
                                die[wave].posX -= 20;
                                die[wave].posY -= 20;
                                if (targetMode == 1) {
                                    for (int k = 0; k < fly.length; k++) {
                                        if (fly[k].collidable) {
                                            fly[k].setAnimation(fly[k].idleAnimation);
                                        }
                                    }
                                } else if (fly[team].defending) {
                                    fly[team].setAnimation(fly[team].idleAnimation);
                                }
                                if (!allDown(1)) {
                                    endTurn(slot);
                                    continue;
                                }
                                defeated = 1;
                                if (!randomBattle && unlock[0] != 999) {
                                    star = 0;
                                    randomBattle = true;
                                    prependAction(-1, posC);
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
                                teem = false;
                                prependAction(16, posC);
                                finishAction(slot);
                            }
                            continue;
                        }
                        die[wave].posX = die[wave].homeX;
                        die[wave].posY = die[wave].homeY;
                        if (die[wave].posX <= die[wave].homeX) {
                            idle = -1;
                            die[wave].posX = die[wave].homeX;
                            die[wave].posY = die[wave].homeY;
                            star = -1;
                            if (!allDown(1)) {
                                endTurn(slot);
                                continue;
                            }
                            defeated = 1;
                            if (!randomBattle && unlock[0] != 999) {
                                star = 0;
                                randomBattle = true;
                                prependAction(-1, posC);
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
                            teem = false;
                            prependAction(16, posC);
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
                                    prependAction(2, posC);
                                    finishAction(slot);
                                    processActions(-5);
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
                                    prependAction(stand, posC);
                                    finishAction(slot);
                                    break;
                                case 8:
                                    prependAction(2, posC);
                                    finishAction(slot);
                                    processActions(-5);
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
                            for (int k = 0; k < die.length; k++) {
                                if (die[k].collidable) {
                                    die[k].stats[0] += die[k].hpGain;
                                    if (die[k].stats[0] > die[k].stats[10]) {
                                        die[k].stats[0] = die[k].stats[10];
                                    }
                                }
                            }
                            for (int k = 0; k < fly.length; k++) {
                                if (fly[k].collidable) {
                                    GameScreen.heroes[k].hp += fly[k].hpGain;
                                    if (GameScreen.heroes[k].hp > GameScreen.heroes[k].maxHp) {
                                        GameScreen.heroes[k].hp = GameScreen.heroes[k].maxHp;
                                        fly[k].takeDamage(0);
                                        fly[k].setAnimation(fly[k].idleAnimation);
                                    }
                                }
                            }
                            finishAction(slot);
                        }
                        continue;
                    case 31:
                        if (die[wave].nextFrame()) {
                            die[wave].hidden = true;
                            if (!allDown(0)) {
                                finishAction(slot);
                                continue;
                            }
                            for (int k = 0; k < inv.length; k++) {
                                InventoryMenu.addItem(inv[k], 1);
                            }
                            star = 0;
                            er = 0;
                            clearHeroEffects();
                            prependAction(14, posC);
                            finishAction(slot);
                        }
                        continue;
                    case 32: {
                        boolean dying = false;
                        if (!deathChecked) {
                            for (int k = 0; k < fly.length; k++) {
                                if (fly[k].animIndex == 12 && fly[k].nextFrame()) {
                                    fly[k].setAnimation(13);
                                }
                            }
                        }
                        for (int k = 0; k < fly.length; k++) {
                            if (fly[k].animIndex == 12) {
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
                        FightEffects.updateEnemies(die, slot);
                        continue;
                    case 35:
                        FightEffects.updateHeroes(fly, slot);
                        continue;
                    case 36:
                        finishAction(slot);
                        continue;
                    case 37:
                        net.applyTurnEffects(die, fly);
                        nextHeroTurn(slot);
                        continue;
                    case 38:
                    case 39:
                    case 40: {
                        if (!hurtChecked) {
                            for (int k = 0; k < fly.length; k++) {
                                if ((fly[k].animIndex == 7 || fly[k].animIndex == 9 || fly[k].animIndex == 10) && fly[k].nextFrame()) {
                                    if (GameScreen.heroes[fly[k].layer].hp <= 0) {
                                        fly[k].setAnimation(12);
                                        growActionQueue(32, posC);
                                    } else {
                                        fly[k].setAnimation(fly[k].idleAnimation);
                                    }
                                }
                            }
                        }
                        boolean hurting = false;
                        for (int k = 0; k < fly.length; k++) {
                            if (fly[k].animIndex == 7 || fly[k].animIndex == 9 || fly[k].animIndex == 10) {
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

        for (int e = 0; e < die.length; e++) {
            if (!die[e].hidden) {
                for (int k = 0; k < die[e].damageNumberShown.length; k++) {
                    if (die[e].damageNumberShown[k]) {
                        die[e].damageNumbers[k][2]++;
                        if (die[e].damageNumbers[k][2] == offsets[die[e].damageNumbers[k][1] << 1].length) {
                            die[e].damageNumberShown[k] = false;
                        }
                    }
                }
            }
        }

        for (int h = 0; h < fly.length; h++) {
            for (int k = 0; k < fly[h].damageNumberShown.length; k++) {
                if (fly[h].damageNumberShown[k]) {
                    fly[h].damageNumbers[k][2]++;
                    if (fly[h].damageNumbers[k][2] == offsets[fly[h].damageNumbers[k][1] << 1].length) {
                        fly[h].damageNumberShown[k] = false;
                    }
                }
            }
        }

        if (++star > 100000) {
            star = 0;
        }
        sortSprites();
    }

    private static void clearHeroEffects() {
        for (int i = 0; i < fly.length; i++) {
            if (fly[i].effects != null) {
                int length = fly[i].effects.length;
                for (int k = 0; k < length; k++) {
                    net.removeUnitEffect(fly[i], 0);
                }
            }
        }
    }

    private static void endTurn(int slot) {
        for (int i = fly.length - 1; i >= 0; i--) {
            if (fly[i].collidable) {
                fly[i].dodged = false;
            }
        }

        for (int i = 0; i < die.length; i++) {
            wave = i;
            if (die[wave] != null && die[wave].collidable && !die[wave].acted && !FightEffects.hasEnemyTypeOneEffect(die[i])) {
                die[wave].acted = true;
                star = -1;
                prependAction(2, posC);
                finishAction(slot);
                return;
            }
        }

        for (int i = 0; i < die.length; i++) {
            if (die[i] != null && die[i].collidable) {
                die[i].acted = false;
            }
        }

        for (int i = 0; i < fly.length; i++) {
            if (fly[i].collidable) {
                fly[i].defending = false;
                fly[i].takeDamage(0);
                fly[i].setAnimation(fly[i].idleAnimation);
            }
        }

        team = 0;
        turnCount++;
        turnCount &= 0xffff;
        star = 0;
        teem = false;
        actionCount = 0;
        team = 0;
        wave = 0;
        appendAction(34, posC);
        appendAction(35, posC);
        appendAction(36, posC);
        appendAction(37, posC);
        regenTick = 0;
        finishAction(slot);
    }

    private static void nextHeroTurn(int slot) {
        for (int i = 0; i < fly.length; i++) {
            fly[i].targeted = false;
        }

        for (int i = 0; i < die.length; i++) {
            die[i].targeted = false;
        }

        pickDead = false;
        BattleLogic.skillIndex = -1;

        for (int i = 0; i < fly.length; i++) {
            if (fly[team] != null && fly[team].collidable && !fly[team].acted && !FightEffects.hasTypeOneEffect(fly[team])) {
                flag = 0;
                finishAction(slot);
                return;
            }
            team = (team + 1) % fly.length;
        }

        for (int i = 0; i < fly.length; i++) {
            if (fly[i].collidable) {
                fly[i].acted = false;
            }
        }

        star = 0;
        turnCount |= 0x10000;
        teem = true;
        endTurn(slot);
    }

    private static void drawHeroPanels(Graphics graphics) {
        boolean picking = false;
        for (int i = 0; i < posC.actions.length; i++) {
            if (!posC.actionDone[i]) {
                switch (posC.actions[i]) {
                    case 7:
                    case 42:
                        picking = true;
                        break;
                    default:
                        break;
                }
            }
        }

        for (int i = fly.length - 1; i >= 0; i--) {
            if (!picking ? i != team : i != targetHero) {
                drawHeroPanel(graphics, i, true);
            }
        }

        for (int i = fly.length - 1; i >= 0; i--) {
            if (!picking ? i == team : i == targetHero) {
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

    private static void drawFrame(Graphics graphics, int x, int y, int width, int height) {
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
        switch (flag) {
            case 0:
            case 4: {
                int length = hooks.length;
                drawFrame(graphics, 10, 0, 155, 145);
                graphics.setColor(10975283);
                graphics.drawRect(15, 7, 145, 130);
                graphics.setColor(7484421);
                graphics.drawString("\u540d\u79f0", 25, 8, 0);
                Draw.drawOutlineBox(graphics, 150, 40, hooks.length, 75, ssj, 3);
                graphics.setColor(0);
                for (int i = 0; i < 5; i++) {
                    graphics.drawLine(20, 29 + i * 24, 130, 29 + i * 24);
                }
                for (int i = 0; i < 4 && i < length; i++) {
                    // entries the hero cannot afford are greyed out
                    if (flag == 0 ? GameScreen.heroes[fly[team].layer].mana < Disciple.skillStatTable[hooks[ssj + i]][GameScreen.heroes[fly[team].layer].getSkillLevel(hooks[ssj + i]) + 3]
                            : GameScreen.heroes[fly[team].layer].fury < Disciple.skillTable[hooks[ssj + i]][2]) {
                        graphics.setColor(11842740);
                    } else {
                        graphics.setColor(0);
                    }
                    graphics.drawString(Disciple.skillNames[hooks[ssj + i]][0], 25, 30 + i * 24, 0);
                }
                drawFrame(graphics, 10, 145, 155, 57);
                graphics.setColor(0);
                graphics.setClip(12, 147, 151, 53);
                int size = textLines.size();
                for (int i = 0; i < size; i++) {
                    graphics.drawString((String) textLines.elementAt(i), 12, 147 + i * 20 + textScroll, 20);
                }
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.drawImage(img[19], 15, 35 + ant * 24, 0);
                break;
            }
            case 3:
            case 5: {
                int length = hooks.length;
                drawFrame(graphics, 10, 0, 155, 145);
                graphics.setColor(10975283);
                graphics.drawRect(15, 7, 145, 130);
                graphics.setColor(7484421);
                graphics.drawString("\u540d\u79f0", 25, 8, 0);
                if (flag == 3) {
                    graphics.drawString("\u6570\u91cf", 110, 8, 0);
                } else {
                    graphics.drawString("\u4ef7\u94b1", 110, 8, 0);
                }
                Draw.drawOutlineBox(graphics, 150, 40, hooks.length, 75, ssj, 3);
                graphics.setColor(0);
                for (int i = 0; i < 5; i++) {
                    graphics.drawLine(20, 29 + i * 24, 130, 29 + i * 24);
                }
                for (int i = 0; i < 4 && i < length; i++) {
                    if (flag == 5) {
                        graphics.drawString(GameScreen.expressionNames[hooks[ssj + i]][0], 25, 30 + i * 24, 0);
                        graphics.drawString(new StringBuffer().append("").append(GameScreen.expressionData[hooks[ssj + i]][1]).toString(), 120, 30 + i * 24, 17);
                    } else {
                        graphics.drawString(GameScreen.expressionNames[InventoryMenu.itemList[hooks[ssj + i]][0]][0], 25, 30 + i * 24, 0);
                        graphics.drawString(Integer.toString(InventoryMenu.itemList[hooks[ssj + i]][1]), 120, 30 + i * 24, 17);
                    }
                }
                graphics.drawImage(img[33], 60, 125, 0);
                Draw.drawNumberFromLeft(graphics, img[30], InventoryMenu.gold, 80, 128, 5, 7, 4, true);
                drawFrame(graphics, 10, 145, 155, 57);
                graphics.setColor(0);
                graphics.setClip(12, 147, 151, 53);
                int size = textLines.size();
                for (int i = 0; i < size; i++) {
                    graphics.drawString((String) textLines.elementAt(i), 12, 147 + i * 20 + textScroll, 20);
                }
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.drawImage(img[19], 15, 35 + ant * 24, 0);
                break;
            }
            default:
                break;
        }
        graphics.translate(-(GameConfig.screenWidth - 176) / 2, -(GameConfig.screenHeight - 204) / 2);
    }

    public static void applyHeroDamage(int divisor, int slot) {
        if (!fly[slot].collidable) {
            return;
        }

        if (fly[slot].animIndex == 8) {
            growActionQueue(38, posC);
            fly[slot].setAnimation(9);
        } else {
            growActionQueue(40, posC);
            fly[slot].setAnimation(7);
        }

        int damage = (die[wave].stats[5] - GameScreen.heroes[fly[slot].layer].magicDefense) / divisor;
        if (damage < 0) {
            damage = 0;
        }
        damage *= through;
        if (fly[slot].defending) {
            damage >>= 1;
        }

        if (damage < 10) {
            fly[slot].takeDamage(Draw.randomInt(10) + 10);
        } else {
            fly[slot].takeDamage(damage);
        }
    }

    public static void applyEnemyDamage(int divisor, int slot) {
        if (fly[slot].dodged) {
            growActionQueue(39, posC);
            fly[slot].setAnimation(10);
        } else if (fly[slot].animIndex == 8) {
            growActionQueue(38, posC);
            fly[slot].setAnimation(9);
        } else {
            growActionQueue(40, posC);
            fly[slot].setAnimation(7);
        }

        if (!fly[slot].dodged) {
            int damage = (die[wave].stats[1] - GameScreen.heroes[fly[slot].layer].physicalDefense) / divisor;
            if (damage < 0) {
                damage = 0;
            }
            damage *= through;
            if (fly[slot].defending) {
                damage >>= 1;
            }
            if (damage < 10) {
                fly[slot].takeDamage(Draw.randomInt(10) + 10);
            } else {
                fly[slot].takeDamage(damage);
            }
        } else {
            fly[slot].takeDamage(0);
        }
    }

    public static int calcEnemyAttack(int divisor, int enemy) {
        through = 1;
        if (Draw.randomInt(100) < die[enemy].stats[4]) {
            return 0;
        }
        int damage = (GameScreen.heroes[fly[team].layer].physicalAttack - die[enemy].stats[2]) / divisor
                + Draw.random.nextInt() % (GameScreen.heroes[fly[team].layer].physicalAttack / 10);
        if (damage <= 0) {
            damage = 1;
        }
        if (Draw.randomInt(100) < GameScreen.heroes[fly[team].layer].getCritPercent()) {
            damage *= 2;
        }
        return damage;
    }

    public static int calcHeroSkillDamage(int percent, int enemy) {
        through = 1;
        int damage = GameScreen.heroes[fly[team].layer].magicAttack - die[enemy].stats[6];
        if (damage <= 0) {
            damage = 1;
        }
        if (Draw.randomInt(100) < GameScreen.heroes[fly[team].layer].getCritPercent()) {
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
        int savedAnimation = fly[slot].animIndex;
        int savedFrame = fly[slot].frameIndex;
        fly[slot].setAnimation(0);
        fly[slot].drawFrame(graphics, slot * columnWidth + 40, 105);
        fly[slot].setAnimation(savedAnimation);
        fly[slot].setFrame(savedFrame);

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

    private static boolean checkBattleEnd(int slot) {
        int visible = 0;

        for (int i = 0; i < die.length; i++) {
            if (!die[i].hidden) {
                visible++;
                wave = i;
                if (visible == 2) {
                    return false;
                }
            }
        }

        prependAction(2, posC);
        finishAction(slot);
        processActions(-5);
        return true;
    }

    private static void drawHeroStats(int slot, Graphics graphics) {
        int columnWidth = (GameConfig.screenWidth - 80) / 2;

        for (int i = 0; i < 6; i++) {
            Draw.drawImageRowSpaced(graphics, img[30], i / 3 * 30 + slot * columnWidth + 25, 117 + i % 3 * 15, 5, 7, Draw.digitCount(edit[slot][i]), edit[slot][i],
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

    private static void growActionQueue(int action, TreeNode node) {
        int[] actions = new int[node.actions.length + 1];
        int[] counts = new int[node.counts.length + 1];
        boolean[] actionDone = new boolean[node.actionDone.length + 1];
        System.arraycopy(node.actions, 0, actions, 0, posC.actions.length);
        System.arraycopy(node.counts, 0, counts, 0, posC.actions.length);
        System.arraycopy(node.actionDone, 0, actionDone, 0, posC.actions.length);
        actions[actions.length - 1] = action;
        counts[counts.length - 1] = 0;
        actionDone[actionDone.length - 1] = false;
        node.actions = actions;
        node.counts = counts;
        node.actionDone = actionDone;
    }

    public static void finishAction(int slot) {
        posC.actionDone[slot] = true;

        for (int i = 0; i < posC.actionDone.length; i++) {
            if (!posC.actionDone[i]) {
                return;
            }
        }

        TreeNode.queueAdvanced = true;
        TreeNode marked = posC;
        boolean done = true;

        // walk the action tree to the next node that still has work, pruning finished branches
        restart:
        while (true) {
            marked.done = done;
            while (posC != null) {
                while (posC != null) {
                    if (!posC.done) {
                        return;
                    }
                    if (posC.left != null) {
                        posC = posC.left;
                        continue;
                    }
                    if (posC.right == null) {
                        break;
                    }
                    posC = posC.right;
                }

                if (posC.right != null && posC.right.done) {
                    posC = posC.right;
                    return;
                }

                if (posC.sibling == null) {
                    if (posC.parent != null) {
                        posC = posC.parent;
                        posC.right.parent = null;
                        posC.right = null;
                        continue;
                    }

                    posC.actions = null;
                    posC.counts = null;
                    posC.actionDone = null;
                    posC.actions = new int[1];
                    posC.actions[0] = 5;
                    posC.counts = new int[1];
                    posC.counts[0] = 0;
                    posC.actionDone = new boolean[1];
                    posC.actionDone[0] = false;
                    marked = posC;
                    done = false;
                    continue restart;
                }

                posC = posC.sibling;
                posC.left.sibling = null;
                posC.left = null;
            }
            return;
        }
    }

    private static void sortSprites() {
        for (int i = 1; i < pet.length; i++) {
            int current = i;
            int previous = i - 1;
            while (pet[current].posY < pet[previous].posY || pet[current].posY == pet[previous].posY && pet[current].layer > pet[previous].layer) {
                Unit swap = pet[current];
                pet[current] = pet[previous];
                pet[previous] = swap;
                if (--previous < 0 || --current < 0) {
                    break;
                }
            }
        }
    }

    private static int nextAliveHero(int slot) {
        do {
            slot++;
            slot %= fly.length;
        } while (fly[slot].collidable == pickDead);

        return slot;
    }

    private static int prevAliveHero(int slot) {
        do {
            if (--slot < 0) {
                slot = fly.length - 1;
            }
        } while (fly[slot].collidable == pickDead);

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
