package unnamed;

import controller.GameMIDlet;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ScriptEngine 负责，场景管理，剧情动画，等
 * 对话
 * 场景动画
 */
public final class ScriptEngine {

    public static String sceneName = "";
    public static byte sceneType = 0;
    public static byte musicId = 0;
    public static byte musicType = 0;
    public static byte[] cellData = null;
    public static byte[] indexData = null;
    public static int spawnX = 0;
    public static int spawnY = 0;
    public static byte[][] actionTable = (byte[][])null;
    public static Hashtable scriptCache = new Hashtable();
    public static byte[][] currentScript = (byte[][])null;
    public static int currentSceneId = 0;
    public static int hudX = 0;
    public static int hudY = 0;
    public static int revealCount = 0;
    public static Image pressImage = null;
    public static boolean scriptFinished = false;
    public static int[] fadeParams = new int[4];
    public static Vector pendingList = new Vector();
    public static int bgColor = -1;
    public static boolean refreshFlag = false;
    public static char[] textChars = null;
    public static int[] colorRanges = null;
    public static int textOffset = 0;
    public static String dialogText = "";
    public static int charsPerLine = 0;
    public static boolean textDone = false;
    public static Sprite overlayAnim = null;
    public static Sprite bubbleAnim = new Sprite("/animationFile/paopao2", 0);
    public static Sprite buttonAnim = null;
    public static int actorIndex = 0;
    public static StringBuffer textBuffer = new StringBuffer();
    public static boolean waitingForMarker = false;
    public static int selectedIndex = 0;
    private static Effect[] effectSlots = new Effect[5];
    private static int letterboxHeight = 0;
    public static int letterboxState = 0;
    public static int opcode = 0;
    public static int scriptIndex = 0;
    public static int frameCounter = 0;
    public static String loadStage = "";

    static {
        hudX = 0;
        hudY = GameConfig.screenHeight - 51;
        scriptCache = new Hashtable();
    }

    private static Effect allocEffect() {
        // 查找可复用的空闲槽
        for (int i = 0; i < effectSlots.length; i++) {
            if (effectSlots[i] == null) {
                effectSlots[i] = new Effect();
                return effectSlots[i];
            }
            if (effectSlots[i].finished) {
                effectSlots[i].finished = false;
                return effectSlots[i];
            }
        }
        // 全部占满，扩容
        Effect[] bigger = new Effect[effectSlots.length + 10];
        System.arraycopy(effectSlots, 0, bigger, 0, effectSlots.length);
        effectSlots = null;
        effectSlots = bigger;
        int slot = 0;
        for (; slot < effectSlots.length; ++slot) {
            if (effectSlots[slot] == null) break;
        }
        effectSlots[slot] = new Effect();
        return effectSlots[slot];
    }

    public static final void render(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (bgColor != -1) {
            g.setColor(bgColor);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }

        g.setColor(0);
        g.fillRect(0, 0, GameConfig.screenWidth, letterboxHeight);
        g.fillRect(0, GameConfig.screenHeight - letterboxHeight, GameConfig.screenWidth, letterboxHeight);

        if (letterboxState == 1) {
            if (letterboxHeight < 24) {
                letterboxHeight += 4;
                return;
            }
            letterboxState = 0;
        } else if (letterboxState == 2) {
            if (letterboxHeight > 0) {
                letterboxHeight -= 4;
                return;
            }
            letterboxState = 0;
        }

        g.setFont(Draw.font);

        for (int slot = 0; slot < effectSlots.length; ++slot) {
            if (effectSlots[slot] != null && !effectSlots[slot].finished) {
                switch (effectSlots[slot].type) {
                    case 0: {
                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        if (bubbleAnim != null && GameScreen.subState != 4) {
                            bubbleAnim.drawFrame(g, GameScreen.spriteBuffer[actorIndex].posX, GameScreen.spriteBuffer[actorIndex].posY - 48);
                            bubbleAnim.nextFrame();
                        }

                        g.setClip(hudX, hudY, GameConfig.screenWidth, 50);
                        g.setColor(16759406);
                        g.fillRect(hudX, hudY, GameConfig.screenWidth, 50);
                        g.setColor(3745332);
                        g.fillRect(hudX + 4, hudY + 4, GameConfig.screenWidth - 8, 42);
                        g.setColor(0);
                        g.drawRect(hudX, hudY, GameConfig.screenWidth - 1, 49);
                        g.drawRect(hudX + 3, hudY + 3, GameConfig.screenWidth - 1 - 6, 43);

                        // 第一行
                        int i = 0;
                        int charPos = textOffset;
                        for (; i < charsPerLine && charPos < textChars.length && i < revealCount; ++i, ++charPos) {
                            int fade = revealCount - i >= 5 ? 5 : revealCount - i;
                            g.setColor(51 * fade, 47 * fade, 37 * fade);
                            if (colorRanges != null) {
                                for (int colorIdx = 0; colorIdx < colorRanges.length; colorIdx += 3) {
                                    if (charPos >= colorRanges[colorIdx] && charPos <= colorRanges[colorIdx + 1]) {
                                        g.setColor((colorRanges[colorIdx + 2] >> 16 & 0xff) / 5 * fade,
                                                (colorRanges[colorIdx + 2] >> 8 & 0xff) / 5 * fade,
                                                (colorRanges[colorIdx + 2] & 0xff) / 5 * fade);
                                        break;
                                    }
                                }
                            }

                            g.drawChar(textChars[charPos], hudX + 12 + i * Draw.cjkCharWidth, hudY + 4, 20);
                        }

                        // 第二行
                        if (i >= charsPerLine) {
                            charPos = textOffset + charsPerLine;
                            for (int lineIdx = 0; lineIdx < charsPerLine && charPos < textChars.length
                                    && lineIdx < revealCount - charsPerLine; ++lineIdx, ++charPos) {
                                int fade = revealCount - charsPerLine - lineIdx >= 5 ? 5 : revealCount - charsPerLine - lineIdx;
                                g.setColor(51 * fade, 47 * fade, 37 * fade);
                                if (colorRanges != null) {
                                    for (int colorIdx = 0; colorIdx < colorRanges.length; colorIdx += 3) {
                                        if (charPos >= colorRanges[colorIdx] && charPos <= colorRanges[colorIdx + 1]) {
                                            g.setColor((colorRanges[colorIdx + 2] >> 16 & 0xff) / 5 * fade,
                                                    (colorRanges[colorIdx + 2] >> 8 & 0xff) / 5 * fade,
                                                    (colorRanges[colorIdx + 2] & 0xff) / 5 * fade);
                                            break;
                                        }
                                    }
                                }

                                g.drawChar(textChars[charPos], hudX + 12 + lineIdx * Draw.cjkCharWidth, hudY + 24, 20);
                            }
                        }

                        if (revealCount < (charsPerLine << 1) + 6) {
                            ++revealCount;
                        }

                        textDone = false;
                        if (revealCount == (charsPerLine << 1) + 6 || charPos >= textChars.length) {
                            textDone = true;
                        }

                        if (textDone) {
                            Draw.drawSpriteLeft(g, pressImage, frameCounter % 4, GameConfig.screenWidth - 16, GameConfig.screenHeight - 18, 12, 13);
                        }

                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        g.setColor(16759406);
                        g.fillRect(GameConfig.screenWidth - 80, hudY - 26, 80, 30);
                        g.setColor(3745332);
                        g.fillRect(GameConfig.screenWidth - 80 + 4, hudY - 26 + 4, 80 - 8, 30 - 8);
                        g.setColor(0);
                        g.drawRect(GameConfig.screenWidth - 80, hudY - 26, 80 - 1, 30 - 1);
                        g.drawRect(GameConfig.screenWidth - 80 + 3, hudY - 26 + 3, 80 - 7, 30 - 7);
                        g.setColor(16774789);
                        g.drawString(dialogText, GameConfig.screenWidth - 40, hudY - 22, 17);
                        break;
                    }

                    case 6: {
                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        g.setColor(effectSlots[slot].params[0]);
                        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        g.setColor(effectSlots[slot].params[1]);

                        g.setFont(Draw.font);
                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

                        int i;
                        for (i = 0; i < textChars.length && i < revealCount; ++i) {
                            int colorAlpha = revealCount - i >= 5 ? 5 : revealCount - i;
                            g.setColor(3355443 * colorAlpha);
                            if (colorRanges != null) {
                                for (int rangeIdx = 0; rangeIdx < colorRanges.length; rangeIdx += 3) {
                                    if (i >= colorRanges[rangeIdx] && i <= colorRanges[rangeIdx + 1]) {
                                        g.setColor((colorRanges[rangeIdx + 2] >> 16 & 0xff) / 5 * colorAlpha,
                                                (colorRanges[rangeIdx + 2] >> 8 & 0xff) / 5 * colorAlpha,
                                                (colorRanges[rangeIdx + 2] & 0xff) / 5 * colorAlpha);
                                        break;
                                    }
                                }
                            }

                            g.drawChar(
                                    textChars[i],
                                    10 + i % charsPerLine * Draw.cjkCharWidth,
                                    effectSlots[slot].params[2] + i / charsPerLine * 24,
                                    20
                            );
                        }

                        ++revealCount;
                        if (revealCount > i + 20) {
                            effectSlots[slot].finished = true;
                        }
                        break;
                    }

                    case 7: {
                        Draw.drawBevelBox(
                                g,
                                3612693,
                                7222802,
                                16774789,
                                10047029,
                                GameConfig.halfWidth - 85,
                                GameConfig.halfHeight - 16,
                                170,
                                32
                        );
                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

                        int startX = GameConfig.halfWidth - (textChars.length * Draw.cjkCharWidth >> 1);
                        for (int i = 0; i < textChars.length; ++i) {
                            g.setColor(16777215);
                            if (colorRanges != null) {
                                for (int k = 0; k < colorRanges.length; k += 3) {
                                    if (i >= colorRanges[k] && i <= colorRanges[k + 1]) {
                                        g.setColor(colorRanges[k + 2]);
                                        break;
                                    }
                                }
                            }

                            g.drawChar(textChars[i], startX + i * Draw.cjkCharWidth, GameConfig.halfHeight - 9, 20);
                        }
                        break;
                    }

                    case 18:
                        bubbleAnim.setAnimation(effectSlots[slot].params[1]);
                        bubbleAnim.setFrame(effectSlots[slot].params[2]++);
                        bubbleAnim.drawFrame(g, GameScreen.spriteBuffer[effectSlots[slot].params[0]].posX, GameScreen.spriteBuffer[effectSlots[slot].params[0]].posY
                                - 48);
                        break;

                    case 39: {
                        Draw.fillBevelBox(
                                g,
                                9264158,
                                0,
                                14203481,
                                effectSlots[slot].params[0],
                                effectSlots[slot].params[1],
                                effectSlots[slot].params[2],
                                effectSlots[slot].params[3]
                        );
                        int row = 6;
                        int line = 0;
                        for (int option = 0; option < effectSlots[slot].params[4]; ++option) {
                            int column = 0;
                            int firstLine = line;
                            int remaining = effectSlots[slot].params[row++] + 1;
                            g.setColor(16777215);
                            while (--remaining != 0) {
                                g.drawChar(
                                        (char) effectSlots[slot].params[row++],
                                        effectSlots[slot].params[0] + 8 + column * Draw.cjkCharWidth,
                                        effectSlots[slot].params[1] + 8 + line * Draw.fontHeight,
                                        0
                                );
                                ++column;
                                if (column == charsPerLine) {
                                    column = 0;
                                    ++line;
                                }
                            }
                            ++line;
                            if (effectSlots[slot].params[5] == option) {
                                g.setColor(16774789);
                                g.drawRect(
                                        effectSlots[slot].params[0] + 4,
                                        effectSlots[slot].params[1] + 6 + firstLine * Draw.fontHeight,
                                        effectSlots[slot].params[2] - 9,
                                        (line - firstLine) * Draw.fontHeight
                                );
                            }
                        }
                        break;
                    }

                    case 41: {
                        for (int i = 0; i < (GameConfig.screenHeight >> 4) + 1; ++i) {
                            g.drawRGB(effectSlots[slot].params, 3, GameConfig.screenWidth, 0, i << 4, GameConfig.screenWidth, 16, true);
                        }
                        break;
                    }

                    case 47: {
                        buttonAnim.nextFrame();
                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        switch (effectSlots[slot].params[1]) {
                            case -4:
                                buttonAnim.drawFrame(g, GameScreen.spriteBuffer[effectSlots[slot].params[0]].posX + 30, GameScreen.spriteBuffer[effectSlots[slot].params[0]].posY - 20);
                                break;
                            case -3:
                                buttonAnim.drawFrame(g, GameScreen.spriteBuffer[effectSlots[slot].params[0]].posX - 30, GameScreen.spriteBuffer[effectSlots[slot].params[0]].posY - 20);
                                break;
                            case -2:
                                buttonAnim.drawFrame(g, GameScreen.spriteBuffer[effectSlots[slot].params[0]].posX, GameScreen.spriteBuffer[effectSlots[slot].params[0]].posY + 5);
                                break;
                            case -1:
                                buttonAnim.drawFrame(g, GameScreen.spriteBuffer[effectSlots[slot].params[0]].posX, GameScreen.spriteBuffer[effectSlots[slot].params[0]].posY - 64);
                                break;
                            default:
                                break;
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        }
    }

    public static final boolean handleInput(int keyMask) {
        if (keyMask > 1) {
            startScript(0);
            return true;
        } else {
            return false;
        }
    }

    private static void runScript() {
        String context = "";

        try {
            boolean revisit = false;

            if (scriptIndex < currentScript.length) {
                revealCount = 0;
                byte[] script = currentScript[scriptIndex++];
                int count = 0;

                while (count < script.length) {
                    opcode = script[count++];
                    if (opcode >= 0) {
                        // 对话：说话角色、气泡动画、着色区间、名字（以 -230 结尾）、正文
                        count++;
                        actorIndex = script[count++];
                        byte animId = script[count++];
                        bubbleAnim.setAnimation(animId);
                        textOffset = 0;
                        colorRanges = null;
                        byte colorCount = script[count++];
                        if (colorCount > 0) {
                            colorRanges = new int[colorCount * 3];

                            int range = 0;
                            for (int j = 0; j < colorRanges.length; j += 3) {
                                colorRanges[range++] = script[count++];
                                colorRanges[range++] = script[count++];
                                colorRanges[range] = Draw.packInt(
                                        script[count++],
                                        script[count++],
                                        script[count++],
                                        script[count++]
                                );
                                ++range;
                            }
                        }

                        short result;
                        while ((result = Draw.packShort(script[count++], script[count++])) != -230) {
                            textBuffer.append((char) result);
                        }

                        dialogText = "";
                        dialogText = textBuffer.toString();
                        textBuffer.delete(0, textBuffer.length());
                        textChars = null;
                        textChars = new char[script.length - count >> 1];
                        int j = 0;

                        while (count < script.length) {
                            result = Draw.packShort(script[count++], script[count++]);
                            textChars[j] = (char) result;
                            ++j;
                        }

                        charsPerLine = (GameConfig.screenWidth - 8) / Draw.font.charWidth('我') - 1;
                        Effect d;
                        (d = allocEffect()).type = 0;
                        continue;
                    }

                    opcode = -opcode;

                    switch (opcode) {
                        case 2: {
                            int itemId;
                            if ((itemId = script[count++] & 255) > 200) {
                                int delta = itemId - 256;
                                byte index = script[count++];
                                short value = Draw.packShort(script[count++], script[count++]);
                                GameScreen.heroes[index].applyChange(delta, value);
                                break;
                            }
                            InventoryMenu.addItem(itemId, script[count++]);
                            break;
                        }

                        case 3: {
                            Effect a;
                            (a = allocEffect()).type = 3;
                            a.params = new int[] { script[count++] };
                            break;
                        }

                        case 4:
                            bgColor = Draw.packInt(script[count++], script[count++], script[count++], script[count++]);
                            break;

                        case 5: {
                            Effect g;
                            (g = allocEffect()).type = 5;
                            g.params = new int[4];
                            int dx = script[count++] - SoundPlayer.getListenerX();
                            int dy = script[count++] - SoundPlayer.getListenerY();
                            SoundPlayer.activeRange = script[count++];
                            g.params[0] = Math.abs(dx) * 24 / SoundPlayer.activeRange;
                            g.params[1] = dx == 0 ? 0 : (dx > 0 ? 3 : 2);
                            g.params[2] = Math.abs(dy) * 24 / SoundPlayer.activeRange;
                            g.params[3] = dy == 0 ? 0 : (dy > 0 ? 1 : 0);
                            break;
                        }

                        case 6: {
                            Effect g;
                            (g = allocEffect()).type = 6;
                            g.params = new int[3];
                            g.params[0] = Draw.packInt(script[count++], script[count++], script[count++], script[count++]);
                            g.params[1] = Draw.packInt(script[count++], script[count++], script[count++], script[count++]);
                            colorRanges = null;
                            byte colorCount = script[count++];
                            if (colorCount > 0) {
                                colorRanges = new int[colorCount * 3];

                                int range = 0;
                                for (int j = 0; j < colorRanges.length; j += 3) {
                                    colorRanges[range++] = script[count++];
                                    colorRanges[range++] = script[count++];
                                    colorRanges[range] = Draw.packInt(
                                            script[count++],
                                            script[count++],
                                            script[count++],
                                            script[count++]
                                    );
                                    ++range;
                                }
                            }

                            textChars = null;
                            textChars = new char[script.length - count >> 1];
                            int j = 0;

                            while (count < script.length) {
                                short result = Draw.packShort(script[count++], script[count++]);
                                textChars[j] = (char) result;
                                ++j;
                            }

                            charsPerLine = (GameConfig.screenWidth - 20) / Draw.cjkCharWidth;
                            g.params[2] = (GameConfig.screenHeight - textChars.length / charsPerLine * 24 - 24) >> 1;
                            break;
                        }

                        case 7: {
                            Effect m;
                            (m = allocEffect()).type = 7;
                            colorRanges = null;
                            byte colorCount = script[count++];
                            if (colorCount > 0) {
                                colorRanges = new int[colorCount * 3];

                                int range = 0;
                                for (int j = 0; j < colorRanges.length; j += 3) {
                                    colorRanges[range++] = script[count++];
                                    colorRanges[range++] = script[count++];
                                    colorRanges[range] = Draw.packInt(
                                            script[count++],
                                            script[count++],
                                            script[count++],
                                            script[count++]
                                    );
                                    ++range;
                                }
                            }

                            textChars = null;
                            textChars = new char[script.length - count >> 1];
                            int j = 0;

                            while (count < script.length) {
                                short result = Draw.packShort(script[count++], script[count++]);
                                textChars[j] = (char) result;
                                ++j;
                            }
                            break;
                        }

                        case 8: {
                            byte index = script[count++];
                            byte d2 = script[count++];
                            GameScreen.spriteBuffer[index].setAnimation(d2);
                            byte d3 = script[count++];
                            GameScreen.spriteBuffer[index].setFrame(d3);
                            break;
                        }

                        case 9: {
                            Effect targetSprite;
                            (targetSprite = allocEffect()).type = 9;
                            byte index = script[count++];
                            byte d2 = script[count++];
                            byte d3 = script[count++];
                            GameScreen.spriteBuffer[index].setAnimation(d3);
                            targetSprite.params = new int[]{index, d2, script[count++], script[count++]};
                            break;
                        }

                        case 10: {
                            byte index = script[count++];
                            int x = script[count++] * 24 + 12;
                            int y = script[count++] * 24 + 24;
                            GameScreen.spriteBuffer[index].setPosition(x, y);
                            GameScreen.spriteBuffer[index].update();
                            GameScreen.spriteBuffer[index].setAnimation(script[count++]);
                            ((Sprite) GameScreen.spriteBuffer[index]).present = true;
                            GameScreen.updateSprites();
                            break;
                        }

                        case 11: {
                            byte index = script[count++];
                            GameScreen.spriteBuffer[index].objectMapX = Draw.packShort(script[count++], script[count++]);
                            GameScreen.spriteBuffer[index].objectMapY = Draw.packShort(script[count++], script[count++]);
                            GameScreen.spriteBuffer[index].update();
                            GameScreen.spriteBuffer[index].setAnimation(script[count++]);
                            ((Sprite) GameScreen.spriteBuffer[index]).present = true;
                            GameScreen.updateSprites();
                            break;
                        }

                        case 12: {
                            byte index = script[count++];
                            ((Sprite) GameScreen.spriteBuffer[index]).present = false;
                            break;
                        }

                        case 13: {
                            byte index = script[count++];
                            byte d2 = script[count++];
                            GameScreen.spriteBuffer[index].setAnimation(d2);
                            break;
                        }

                        case 14: {
                            byte index = script[count++];
                            byte d2 = script[count++];
                            if (d2 == -1) {
                                break;
                            }

                            Effect a;
                            (a = allocEffect()).type = 14;
                            a.params = new int[]{index, d2};
                            break;
                        }

                        case 15:
                            count++; // skip 1 byte
                            break;

                        case 16: {
                            byte index = script[count++];
                            GameScreen.spriteBuffer[index].cameraFollows = true;
                            break;
                        }

                        case 17: {
                            byte index = script[count++];
                            GameScreen.spriteBuffer[index].cameraFollows = false;
                            break;
                        }

                        case 18: {
                            Effect b;
                            (b = allocEffect()).type = 18;
                            b.params = new int[]{script[count++], script[count++], 0};
                            break;
                        }

                        case 19: {
                            byte index = script[count++];

                            for (int j = 0; j < effectSlots.length; ++j) {
                                if (effectSlots[j] != null
                                        && effectSlots[j].type == 18
                                        && effectSlots[j].params[0] == index) {
                                    effectSlots[j].finished = true;
                                    break;
                                }
                            }
                            break;
                        }

                        case 20:
                            GameConfig.difficulty = script[count++];
                            GameConfig.mode = script[count++];
                            GameMIDlet.gameView.changeScene(4);
                            break;

                        case 21: {
                            int j = script[count++];
                            byte index = script[count++];
                            if (j < 0) {
                                j = 256 + j;
                            }

                            GameScreen.missionData[j] = (byte) index;
                            GameScreen.updateEnemyStates();
                            break;
                        }

                        case 22:
                            fadeParams[0] = script[count++];
                            fadeParams[1] = script[count++];
                            fadeParams[2] = script[count++];
                            fadeParams[3] = 0;
                            refreshFlag = true;
                            break;

                        case 23: {
                            byte enemyCount = script[count++];
                            BattleScene.enemies = new TrailEffect[enemyCount];
                            BattleScene.enemySpawns = new byte[enemyCount * 2];

                            for (int k = 0; k < enemyCount * 2; k += 2) {
                                BattleScene.enemySpawns[k] = script[count++];
                                BattleScene.enemySpawns[k + 1] = script[count++];
                            }

                            byte dropCount = script[count++];
                            BattleScene.drops = null;
                            BattleScene.drops = new short[dropCount];

                            for (int j = 0; j < dropCount; ++j) {
                                BattleScene.drops[j] = (short) script[count++];
                            }

                            byte revive = script[count++];
                            BattleScene.escapeAllowed = revive != 0;
                            BattleScene.randomBattle = false;
                            GameScreen.transitioning = true;
                            break;
                        }

                        case 24:
                            GameScreen.transitioning = true;
                            return;

                        case 25:
                            BattleScene.scriptTurn = new int[]{Draw.packShort(script[count++], script[count++]), script[count++]};
                            GameScreen.state = GameScreen.subState;
                            break;

                        case 26:
                            ItemMenu.filterEntries(script[count]);
                            GameScreen.state = 7;
                            return;

                        case 27: {
                            byte index = script[count++];
                            boolean inParty = false;

                            for (int j = 0; j < GameScreen.heroes.length; ++j) {
                                if (GameScreen.heroes[j].layer == index) {
                                    inParty = true;
                                    break;
                                }
                            }

                            if (!inParty) {
                                Disciple[] e = new Disciple[GameScreen.heroes.length + 1];

                                for (int j = 0; j < GameScreen.heroes.length; ++j) {
                                    e[j] = GameScreen.heroes[j];
                                }

                                e[e.length - 1] = MenuScreen.heroes[index];
                                GameScreen.heroes = e;
                            }

                            for (int j = 0; j < GameScreen.heroes.length; ++j) {
                                GameScreen.heroes[j].historyFull = false;
                                GameScreen.heroes[j].historyIndex = 0;
                            }
                            break;
                        }

                        case 28: {
                            byte index = script[count++];

                            for (int j = 0; j < GameScreen.heroes.length; ++j) {
                                GameScreen.heroes[j].historyFull = false;
                                GameScreen.heroes[j].historyIndex = 0;
                                GameScreen.heroes[j].setPosition(GameScreen.heroes[0].mapX, GameScreen.heroes[0].mapY);
                                GameScreen.heroes[j].setAnimation(GameScreen.heroes[0].animIndex);
                                GameScreen.heroes[j].setFrame(GameScreen.heroes[0].frameIndex);
                            }

                            Disciple[] e = new Disciple[GameScreen.heroes.length - 1];

                            int k = 0;
                            for (int j = 0; j < GameScreen.heroes.length; ++j) {
                                if (GameScreen.heroes[j].layer != index) {
                                    e[k++] = GameScreen.heroes[j];
                                }
                            }

                            GameScreen.heroes = e;
                            textChars = null;
                            textChars = (GameScreen.titleStrings[index] + "出队").toCharArray();
                            Effect f;
                            (f = allocEffect()).type = 7;
                            break;
                        }

                        case 29:
                            GameScreen.clearWeather(GameScreen.weatherType);
                            GameScreen.startWeather(script[count++]);
                            break;

                        case 30:
                            musicId = script[count++];
                            musicType = script[count++];
                            GameConfig.settings.resourceName = musicId + (musicType == 0
                                    ? ".mid"
                                    : ".mp3");
                            GameConfig.settings.stop();
                            if (GameConfig.loaded) {
                                GameConfig.settings.loadSound(-1);
                                GameConfig.settings.play();
                            }
                            break;

                        case 31: {
                            byte index = script[count++];
                            InventoryMenu.learnSkill(index);
                            break;
                        }

                        case 32: {
                            byte index = script[count++];
                            InventoryMenu.forgetSkill(index);
                            break;
                        }

                        case 34:
                        case 35:
                        case 36:
                            // 条件分支：不满足时跳到下一个分支，满足时执行到 37 为止
                            if (!waitingForMarker) {
                                branchSearch:
                                while (true) {
                                    count = 2;
                                    byte condType;
                                    if ((condType = script[1]) == 2) {
                                        int selected = selectedIndex;
                                        count++;
                                        if (selected == script[2]) {
                                            waitingForMarker = true;
                                            break;
                                        }
                                    }

                                    if (condType == 3 && BattleScene.defeated == script[count++]) {
                                        waitingForMarker = true;
                                        break;
                                    }

                                    do {
                                        opcode = -(script = currentScript[scriptIndex++])[0];
                                        if (opcode == 37) {
                                            waitingForMarker = false;
                                            break branchSearch;
                                        }
                                        if (opcode == 36) {
                                            waitingForMarker = true;
                                            break branchSearch;
                                        }
                                    } while (opcode != 35);
                                }
                            } else {
                                do {
                                    opcode = -(script = currentScript[scriptIndex++])[0];
                                } while (opcode != 37);

                                waitingForMarker = false;
                            }

                            revisit = true;
                            break;

                        case 37:
                            waitingForMarker = false;
                            break;

                        case 38:
                            GameMIDlet.gameView.changeScene(3);
                            return;

                        case 39: {
                            int lines = 0;
                            charsPerLine = 160 / Draw.cjkCharWidth;
                            Effect optionEffect;
                            (optionEffect = allocEffect()).type = 39;
                            byte optionCount = script[count++];
                            int totalChars = script[count++] & 255;
                            optionEffect.params = null;
                            optionEffect.params = new int[6 + optionCount + totalChars];
                            optionEffect.params[4] = optionCount;
                            optionEffect.params[5] = 0;
                            int paramIndex = 6;

                            for (int j = 0; j < optionCount; ++j) {
                                int k = script[count++] & 255;
                                optionEffect.params[paramIndex++] = k;

                                for (int c = 0; c < k; ++c) {
                                    optionEffect.params[paramIndex++] = Draw.packShort(script[count++], script[count++]);
                                }

                                lines += k / charsPerLine + (k % charsPerLine == 0 ? 0 : 1);
                            }

                            optionEffect.params[0] = (GameConfig.screenWidth - 176) >> 1;
                            optionEffect.params[1] = (GameConfig.screenHeight - lines * Draw.fontHeight - 16) >> 1;
                            optionEffect.params[2] = 176;
                            optionEffect.params[3] = lines * Draw.fontHeight + 16;
                            break;
                        }

                        case 41: {
                            int color = Draw.packInt(script[count++], script[count++], script[count++], script[count++]);
                            int alpha = script[count++] == 0 ? 0 : 255;
                            Effect y;
                            (y = allocEffect()).type = 41;
                            y.params = new int[GameConfig.screenWidth * 16 + 3];
                            y.params[0] = alpha == 0 ? 1 : -1;
                            y.params[1] = alpha;

                            for (int p = 3; p < y.params.length; ++p) {
                                y.params[p] = alpha << 24 | color & 16777215;
                            }
                            break;
                        }

                        case 42:
                            currentSceneId = script[count++];
                            startScript(script[count]);
                            return;

                        case 43:
                            letterboxState = 1;
                            break;

                        case 44:
                            letterboxState = 2;
                            break;

                        case 45: {
                            Effect keyPrompt;
                            (keyPrompt = allocEffect()).type = 45;
                            buttonAnim = new Sprite("/animationFile/anniu", 0);
                            break;
                        }

                        case 46:
                            for (int j = 0; j < effectSlots.length; ++j) {
                                if (effectSlots[j] != null
                                        && effectSlots[j].type == 45) {
                                    effectSlots[j].finished = true;
                                }
                            }

                            if (buttonAnim != null) {
                                buttonAnim.release();
                                buttonAnim = null;
                            }
                            break;

                        case 47: {
                            Effect keyButton;
                            (keyButton = allocEffect()).type = 47;
                            keyButton.params = new int[]{script[count++], 0};
                            switch (script[count++]) {
                                case 0:
                                    keyButton.params[1] = -1;
                                    buttonAnim.setAnimation(2);
                                    break;

                                case 1:
                                    keyButton.params[1] = -2;
                                    buttonAnim.setAnimation(8);
                                    break;

                                case 2:
                                    keyButton.params[1] = -3;
                                    buttonAnim.setAnimation(4);
                                    break;

                                case 3:
                                    keyButton.params[1] = -4;
                                    buttonAnim.setAnimation(6);
                                    break;

                                default:
                                    break;
                            }
                            break;
                        }

                        case 48:
                            count++; // skip 1 byte
                            break;

                        case 49: {
                            byte index = script[count++];
                            byte key = script[count++];
                            if (key < 30) {
                                switch (key) {
                                    case 1:
                                        key = -1;
                                        break;

                                    case 2:
                                        key = -2;
                                        break;

                                    case 3:
                                        key = -3;
                                        break;

                                    case 4:
                                        key = -4;
                                        break;

                                    case 5:
                                        key = -5;
                                        break;

                                    case 6:
                                        key = -6;
                                        break;

                                    case 7:
                                        key = -7;
                                        break;

                                    default:
                                        break;
                                }
                            }

                            GameScreen.state = index;
                            GameScreen.instance.onKeyPressed(key);
                            GameScreen.state = 1;
                            break;
                        }

                        default:
                            break;
                    }
                }
            } else {
                scriptFinished = true;
                GameScreen.state = GameScreen.subState;
            }

            if (revisit) {
                runScript();
            }
        } catch (Exception ex) {
            System.out.println(
                    "ScriptSystem have a Error at: update()->SS_NATRAL:"
                            + context
                            + "-------------->>Error"
            );
            ex.printStackTrace();
        }
    }

    private static void clearEffects() {
        for (int i = 0; i < effectSlots.length; ++i) {
            if (effectSlots[i] != null) {
                effectSlots[i].finished = true;
            }
        }
    }

    public static final void onEvent(int keyMask) {
        for (int i = 0; i < effectSlots.length; ++i) {
            if (effectSlots[i] != null && !effectSlots[i].finished) {

                switch (effectSlots[i].type) {
                    case 0:
                        if (textDone) {
                            if (textOffset + (charsPerLine << 1) < textChars.length) {
                                revealCount = 0;
                                textOffset += charsPerLine << 1;
                            } else {
                                effectSlots[i].finished = true;
                            }
                        } else {
                            revealCount = (charsPerLine << 1) + 6;
                        }
                        break;

                    case 6:
                        if (revealCount < textChars.length) {
                            revealCount = textChars.length;
                        } else if (revealCount > textChars.length + 10) {
                            effectSlots[i].finished = true;
                        }
                        break;

                    case 7:
                        if (revealCount > 7) {
                            effectSlots[i].finished = true;
                        }
                        break;

                    case 39:
                        switch (keyMask) {
                            case -5:
                                selectedIndex = effectSlots[i].params[5];
                                effectSlots[i].finished = true;
                                break;
                            case -2:
                                ++effectSlots[i].params[5];
                                effectSlots[i].params[5] = effectSlots[i].params[5] >= effectSlots[i].params[4] ? 0
                                        : effectSlots[i].params[5];
                                break;

                            case -1:
                                --effectSlots[i].params[5];
                                effectSlots[i].params[5] = effectSlots[i].params[5] < 0 ? effectSlots[i].params[4]
                                        - 1 : effectSlots[i].params[5];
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

    public static final void onButton(int keyMask) {
        for (int i = 0; i < effectSlots.length; ++i) {
            if (effectSlots[i] != null && !effectSlots[i].finished) {

                switch (effectSlots[i].type) {
                    case 47:
                        if (KeyState.normalizeKey(keyMask) == effectSlots[i].params[1]) {
                            effectSlots[i].finished = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public static final void update2() {
        if (letterboxState != 0) {
            return;
        }

        // 仍在进行的效果会阻止脚本继续执行
        boolean stand1 = true;

        for (int i = 0; i < effectSlots.length; ++i) {
            if (effectSlots[i] != null && !effectSlots[i].finished) {

                switch (effectSlots[i].type) {
                    case 0:
                        ++frameCounter;
                        if (frameCounter > 100000) {
                            frameCounter = 0;
                        }
                        stand1 = false;
                        break;

                    case 3:
                        --effectSlots[i].params[0];
                        if (effectSlots[i].params[0] <= 0) {
                            effectSlots[i].finished = true;
                        }
                        stand1 = false;
                        break;

                    case 5:
                        if (effectSlots[i].params[0] > 0) {
                            --effectSlots[i].params[0];
                            SoundPlayer.scrollBy(effectSlots[i].params[1]);
                        }

                        if (effectSlots[i].params[2] > 0) {
                            --effectSlots[i].params[2];
                            SoundPlayer.scrollBy(effectSlots[i].params[3]);
                        }

                        if (effectSlots[i].params[0] <= 0
                                && effectSlots[i].params[2] <= 0) {
                            SoundPlayer.activeRange = SoundPlayer.moveStep;
                            effectSlots[i].finished = true;
                        }
                        stand1 = false;
                        break;

                    case 6:
                        stand1 = false;
                        break;

                    case 7:
                        ++revealCount;
                        if (revealCount > 20) {
                            effectSlots[i].finished = true;
                        }
                        stand1 = false;
                        break;

                    case 9:
                        GameScreen.spriteBuffer[effectSlots[i].params[0]]
                                .move(effectSlots[i].params[1], effectSlots[i].params[2]);
                        GameScreen.spriteBuffer[effectSlots[i].params[0]].nextFrame();
                        GameScreen.spriteBuffer[effectSlots[i].params[0]].update();
                        ((Sprite) GameScreen.spriteBuffer[effectSlots[i].params[0]]).present = true;
                        if (GameScreen.spriteBuffer[effectSlots[i].params[0]].cameraFollows) {
                            SoundPlayer.activeRange = effectSlots[i].params[2];
                            SoundPlayer.scrollBy(effectSlots[i].params[1]);
                        }

                        --effectSlots[i].params[3];
                        if (effectSlots[i].params[3] <= 0) {
                            SoundPlayer.activeRange = SoundPlayer.moveStep;
                            effectSlots[i].finished = true;
                        }
                        stand1 = false;
                        break;

                    case 14:
                        GameScreen.spriteBuffer[effectSlots[i].params[0]].nextFrame();
                        --effectSlots[i].params[1];
                        if (effectSlots[i].params[1] <= 0) {
                            effectSlots[i].finished = true;
                        }
                        stand1 = false;
                        break;

                    case 39:
                        stand1 = false;
                        break;

                    case 41:
                        effectSlots[i].params[1] += effectSlots[i].params[0] * 25;

                        for (int j = 3; j < effectSlots[i].params.length; ++j) {
                            effectSlots[i].params[j] = effectSlots[i].params[1] << 24 | effectSlots[i].params[j] & 16777215;
                        }

                        ++effectSlots[i].params[2];
                        if (effectSlots[i].params[2] == 10) {
                            effectSlots[i].finished = true;
                            if (effectSlots[i].params[0] == 1) {
                                bgColor = effectSlots[i].params[3] & 16777215;
                            }
                        } else {
                            stand1 = false;
                        }

                        if (effectSlots[i].params[0] == -1 && bgColor != -1) {
                            bgColor = -1;
                        }
                        break;

                    case 45:
                        GameScreen.moveHero(KeyState.pressedMask, true);
                        GameScreen.updateSprites();
                        break;

                    case 47:
                        stand1 = false;
                        break;

                    default:
                        break;
                }
            }
        }

        GameScreen.updateSprites();
        if (stand1) {
            runScript();
        }
    }

    public static final void reset() {
        sceneName = "";
        sceneType = 0;
        musicId = 0;
        spawnX = 0;
        spawnY = 0;
        actionTable = (byte[][])null;
        if (scriptCache != null) {
            scriptCache.clear();
        }

        currentSceneId = 0;
        revealCount = 0;
        pressImage = null;
        pendingList.removeAllElements();
        bgColor = -1;
        refreshFlag = false;
        textChars = null;
        colorRanges = null;
        textOffset = 0;
        dialogText = "";
        charsPerLine = 0;
        textDone = false;
        if (overlayAnim != null) {
            overlayAnim.release();
            overlayAnim = null;
        }

        opcode = 0;
        scriptIndex = 0;
        frameCounter = 0;
        waitingForMarker = false;
        selectedIndex = -1;
        letterboxState = 0;
    }

    public static final void startScript(int startIndex) {
        if (bubbleAnim == null) {
            bubbleAnim = new Sprite("/animationFile/paopao2", 0);
        }

        scriptFinished = false;
        loadPressImage();
        clearEffects();
        waitingForMarker = false;
        scriptIndex = startIndex;
        currentScript = (byte[][])scriptCache.get(Integer.toString(currentSceneId));
    }

    private static void loadPressImage() {
        if (pressImage == null) {
            pressImage = Draw.loadImage("/scene/press.png");
        }
    }

    public static final void loadSceneFile() {
        int startFlag = 0;
        DataInputStream scriptIn =
                new DataInputStream(
                        " ".getClass()
                                .getResourceAsStream(
                                        "/scene/scene" + GameConfig.difficulty + ".bin"
                                )
                );

        try {
            musicId = scriptIn.readByte();
            sceneType = scriptIn.readByte();
            GameScreen.enemies = null;
            byte enemyCount;
            if ((enemyCount = scriptIn.readByte()) != 0) {
                GameScreen.enemies = new Chaser[enemyCount];
            }

            // 格式："数量,值,值,..."，每项三个值
            String raw = scriptIn.readUTF();
            int start = raw.indexOf(",");
            cellData = new byte[Integer.parseInt(raw.substring(0, start)) * 3];
            for (int entryIndex = 0; entryIndex < cellData.length; entryIndex += 3) {
                int from = start + 1;
                int end = raw.indexOf(",", from);
                cellData[entryIndex] = (byte)Integer.parseInt(raw.substring(from, end));
                from = end + 1;
                end = raw.indexOf(",", from);
                cellData[entryIndex + 1] = (byte)Integer.parseInt(raw.substring(from, end));
                from = end + 1;
                start = raw.indexOf(",", from);
                cellData[entryIndex + 2] = (byte)Integer.parseInt(raw.substring(from, start));
                cellData[entryIndex + 1] = cellData[entryIndex + 1];
            }

            String indexRaw = scriptIn.readUTF();
            int indexEnd = indexRaw.indexOf(",");
            indexData = new byte[Integer.parseInt(indexRaw.substring(0, indexEnd))];
            for (int entryIndex = 0; entryIndex < indexData.length; ++entryIndex) {
                int from = indexEnd + 1;
                indexEnd = indexRaw.indexOf(",", from);
                indexData[entryIndex] = (byte)Integer.parseInt(indexRaw.substring(from, indexEnd));
            }

            scriptIn.readByte();
            sceneName = scriptIn.readUTF();
            byte checkCount = scriptIn.readByte();

            for (int i = 0; i < checkCount; ++i) {
                if (i == GameConfig.mode) {
                    spawnX = scriptIn.readByte();
                    spawnY = scriptIn.readByte();
                    int startPosX = scriptIn.readByte() * 24 + 12;
                    int startPosY = scriptIn.readByte() * 24 + 24;
                    MenuScreen.heroes[0].setPosition(startPosX, startPosY);
                    MenuScreen.heroes[0].setAnimation(scriptIn.readByte());
                    byte entryCount = scriptIn.readByte();
                    startFlag = 0;

                    // 按任务进度选择起始脚本
                    for (int entryIndex = 0; entryIndex < entryCount; ++entryIndex) {
                        int missionId = scriptIn.readUnsignedByte();
                        byte missionValue = scriptIn.readByte();
                        byte triggerIndex = scriptIn.readByte();
                        if (startFlag == 0 && GameScreen.missionData[missionId] == missionValue) {
                            currentSceneId = triggerIndex;
                            startFlag = 1;
                        }
                    }
                } else {
                    scriptIn.readByte();
                    scriptIn.readByte();
                    scriptIn.readByte();
                    scriptIn.readByte();
                    scriptIn.readByte();
                    scriptIn.skip(scriptIn.readByte() * 3);
                }
            }

            byte triggerCount2;
            actionTable = new byte[triggerCount2 = scriptIn.readByte()][];

            for (int entryIndex = 0; entryIndex < triggerCount2; ++entryIndex) {
                byte first = scriptIn.readByte();
                byte second = scriptIn.readByte();
                byte characterCount = scriptIn.readByte();
                actionTable[entryIndex] = new byte[characterCount * 3 + 2];
                actionTable[entryIndex][0] = first;
                actionTable[entryIndex][1] = second;

                for (int j = 0; j < characterCount; ++j) {
                    actionTable[entryIndex][j * 3 + 2] = scriptIn.readByte();
                    actionTable[entryIndex][j * 3 + 3] = scriptIn.readByte();
                    actionTable[entryIndex][j * 3 + 4] = scriptIn.readByte();
                }
            }

            if (scriptIn.readShort() == 1003) {
                byte objectCount = scriptIn.readByte();
                GameScreen.monsters = null;
                GameScreen.monsters = new Trigger[objectCount - 3];
                scriptIn.readUTF();
                scriptIn.readByte();
                scriptIn.readByte();
                scriptIn.readByte();
                scriptIn.readByte();
                byte skipCount = scriptIn.readByte();

                for (int k = 0; k < skipCount; ++k) {
                    scriptIn.readByte();
                    scriptIn.readByte();
                    scriptIn.readByte();
                }

                for (int heroIdx = 1; heroIdx < 3; ++heroIdx) {
                    scriptIn.readUTF();
                    MenuScreen.heroes[heroIdx].setAnimation(scriptIn.readByte());
                    int posX = scriptIn.readByte() * 24 + 12;
                    int posY = scriptIn.readByte() * 24 + 24;
                    MenuScreen.heroes[heroIdx].setPosition(posX, posY);
                    ((Disciple)MenuScreen.heroes[heroIdx]).present = scriptIn.readByte() != 0;
                    byte extraCount = scriptIn.readByte();

                    for (int k = 0; k < extraCount; ++k) {
                        scriptIn.readByte();
                        scriptIn.readByte();
                        scriptIn.readByte();
                    }
                }

                for (int m = 0; m < GameScreen.monsters.length; ++m) {
                    GameScreen.monsters[m] = new Trigger("/animationFile/" + scriptIn.readUTF(), 0);
                    GameScreen.monsters[m].startAnimation = scriptIn.readByte();
                    GameScreen.monsters[m].setAnimation(GameScreen.monsters[m].startAnimation);
                    int posX = scriptIn.readByte() * 24 + 12;
                    int posY = scriptIn.readByte() * 24 + 24;
                    GameScreen.monsters[m].setPosition(posX, posY);
                    GameScreen.monsters[m].layer = 50 + m;
                    GameScreen.monsters[m].collidable = true;
                    GameScreen.monsters[m].objectKind = scriptIn.readByte();
                    if (GameScreen.monsters[m].objectKind != 0) {
                        if (GameScreen.monsters[m].objectKind == 1) {
                            GameScreen.monsters[m].hasShadow = false;
                        } else if (GameScreen.monsters[m].objectKind == 2) {
                            GameScreen.monsters[m].hasShadow = false;
                            ((Trigger)GameScreen.monsters[m]).touchable = false;
                        }
                    }

                    if (GameScreen.monsters[m].filePath.indexOf("hudie") == -1 && GameScreen.monsters[m].filePath.indexOf("hua") == -1 && GameScreen.monsters[m].filePath.indexOf("lianhua") == -1) {
                        if (GameScreen.monsters[m].filePath.indexOf("null") != -1) {
                            GameScreen.monsters[m].hasShadow = false;
                            ((Trigger)GameScreen.monsters[m]).touchable = true;
                        }
                    } else {
                        GameScreen.monsters[m].hasShadow = false;
                        ((Trigger)GameScreen.monsters[m]).touchable = false;
                    }

                    GameScreen.monsters[m].velocityY = 1;
                    byte triggerCount = scriptIn.readByte();
                    GameScreen.monsters[m].triggerData = new int[triggerCount * 3];

                    for (int triggerIndex = 0; triggerIndex < triggerCount; ++triggerIndex) {
                        GameScreen.monsters[m].triggerData[triggerIndex * 3] = scriptIn.readByte();
                        if (GameScreen.monsters[m].triggerData[triggerIndex * 3] < 0) {
                            GameScreen.monsters[m].triggerData[triggerIndex * 3] = 256 - Math.abs(GameScreen.monsters[m].triggerData[triggerIndex * 3]);
                        }

                        GameScreen.monsters[m].triggerData[triggerIndex * 3 + 1] = scriptIn.readByte();
                        GameScreen.monsters[m].triggerData[triggerIndex * 3 + 2] = scriptIn.readByte();
                    }
                }
            }

            while (scriptIn.readShort() == 1004) {
                byte sceneId = scriptIn.readByte();
                short lineCount;
                byte[][] lines = new byte[lineCount = scriptIn.readShort()][];

                for (int j = 0; j < lineCount; ++j) {
                    lines[j] = new byte[scriptIn.readShort()];
                    scriptIn.readFully(lines[j]);
                }

                scriptCache.put(Integer.toString(sceneId), lines);
            }

            loadStage = "初始化脚本动画";
            if (startFlag != 0) {
                startScript(0);
                GameScreen.state = 1;
            }

            loadStage = "初始化图片";
            System.out.println("-------------------------Script load over!!!------------------------------------>>>OK");
        } catch (Exception ex) {
            System.out.println(
                    "------------------------------ScriptSystem have a Error at : "
                            + loadStage
                            + "------------------------------------>>>Error"
            );
            ex.printStackTrace();
        } finally {
            try {
                scriptIn.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }
}
