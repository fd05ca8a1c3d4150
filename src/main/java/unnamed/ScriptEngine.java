/*
 * Runs a scene's event scripts and draws their cutscene effects. loadSceneFile reads
 * /scene/scene<n>.bin into static tables (music, encounter and drop lists, entry points, exits,
 * scene objects), caches each script as byte lines keyed by id, and starts the entry script chosen
 * by mission progress. Each tick, update advances live effects and lets runScript execute the next
 * line only when none of them blocks; commands move sprites, change game state or take effects
 * from a reusable slot pool. render draws those effects, and the key handlers page dialogue, pick
 * menu options and release key prompts, sharing static fields such as revealCount and textChars.
 */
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
    /**
     * Music number and format flag: opcode 30 builds the resource name from musicId plus .mid when
     * musicType is 0, otherwise .mp3; loadSceneFile sets only musicId.
     */
    public static byte musicId = 0;
    public static byte musicType = 0;
    /**
     * Flat list of byte triples parsed from the scene file's first comma list, three bytes per
     * entry; "2,1,5,9,3,6,8," gives six bytes.
     */
    public static byte[] encounterTable = null;
    /**
     * One byte per entry, parsed from the scene file's second comma list, whose leading count sets
     * the length.
     */
    public static byte[] dropTable = null;
    /**
     * Scroll tile column and row of the chosen entry point, read from the scene file.
     */
    public static int startScrollCol = 0;
    public static int startScrollRow = 0;
    /**
     * One row per exit: target scene, target entry, then three condition bytes per condition, so a
     * row with two conditions holds 8 bytes.
     */
    public static byte[][] exitTable = null;
    /**
     * Scripts of the loaded scene, keyed by the decimal string of the script id; each value is a
     * byte[][] with one byte array per script line. reset empties it, while loadSceneFile only
     * adds or replaces entries.
     */
    public static Hashtable scriptCache = new Hashtable();
    /**
     * Lines of the running script, fetched from scriptCache by startScript; runScript consumes
     * them in order through lineIndex.
     */
    public static byte[][] currentScript = null;
    /**
     * Id that startScript looks up; it must be set before startScript is called, either by the
     * entry conditions in loadSceneFile or by opcode 42.
     */
    public static int currentScriptId = 0;
    /**
     * Top-left corner of the dialogue box; dialogY is fixed in the static block below.
     */
    public static int dialogX = 0;
    public static int dialogY = 0;
    /**
     * Counter shared by the text effects: characters revealed so far for dialogue and full-screen
     * text, ticks elapsed for the centred notice. runScript zeroes it at the start of every line,
     * so effects created by a line count from 0.
     */
    public static int revealCount = 0;
    /**
     * Animated prompt strip drawn once a dialogue page is fully shown; loaded only once by
     * loadPressImage.
     */
    public static Image pressImage = null;
    /**
     * Set when runScript runs past the last line of the script; startScript clears it.
     */
    public static boolean scriptFinished = false;
    /**
     * Shake settings from opcode 22: three script bytes followed by a counter that starts at 0.
     */
    public static int[] shakeParams = new int[4];
    public static Vector pendingList = new Vector();
    /**
     * Solid colour drawn behind everything in render; -1 disables the fill. Set by opcode 4 and by
     * a completed fade-in.
     */
    public static int bgColor = -1;
    public static boolean shaking = false;
    /**
     * Characters of the current text effect (dialogue body, full-screen text or notice), each read
     * from two script bytes.
     */
    public static char[] textChars = null;
    /**
     * Highlight ranges as triples of first index, last index and RGB; a character whose index
     * falls inside a range, both ends included, takes that colour instead of the default. null
     * means no highlights.
     */
    public static int[] colorRanges = null;
    /**
     * Index in textChars of the first character of the dialogue page on screen; each page turn
     * advances it by two rows.
     */
    public static int textOffset = 0;
    public static String speakerName = "";
    /**
     * Characters per row, recomputed by each command that lays out text, because dialogue,
     * full-screen text and the option menu use different widths.
     */
    public static int charsPerLine = 0;
    /**
     * True once the current dialogue page is fully revealed; render decides it each frame and
     * onKeyPressed reads it.
     */
    public static boolean textDone = false;
    public static Sprite overlayAnim = null;
    /**
     * Emote and speech-bubble sprite drawn above the speaking sprite; startScript recreates it if
     * it is null.
     */
    public static Sprite bubbleAnim = new Sprite("/animationFile/paopao2", 0);
    /**
     * Key prompt sprite created by opcode 45 and released by opcode 46; opcode 47 and the type-47
     * drawing call into it, so 45 must run before 47.
     */
    public static Sprite buttonAnim = null;
    /**
     * Index in GameScreen.spriteBuffer of the sprite that speaks the current dialogue.
     */
    public static int actorIndex = 0;
    /**
     * Reused buffer that collects the speaker name; it is emptied right after each use.
     */
    public static StringBuffer textBuffer = new StringBuffer();
    /**
     * True while the body of a matched branch runs; when a 34, 35 or 36 line is met in this state,
     * the rest of the block up to 37 is skipped.
     */
    public static boolean waitingForMarker = false;
    /**
     * Option confirmed in the last option menu, compared by branch condition type 2. reset sets
     * -1, which differs from every option index.
     */
    public static int selectedIndex = 0;
    /**
     * Effect pool: a finished effect stays in its slot for reuse, and the array grows by 10 when
     * every slot is live.
     */
    private static Effect[] effectSlots = new Effect[5];
    /**
     * Height in pixels of each black letterbox bar, moved between 0 and 24 in steps of 4 by
     * render.
     */
    private static int letterboxHeight = 0;
    /**
     * Letterbox animation: 0 idle, 1 bars growing (opcode 43), 2 bars shrinking (opcode 44). While
     * non-zero, update does not advance effects or the script, and render draws no effects.
     */
    public static int letterboxState = 0;
    /**
     * Last command decoded; commands are stored negated in the script and this holds the positive
     * value.
     */
    public static int opcode = 0;
    /**
     * Index of the next line runScript will execute.
     */
    public static int lineIndex = 0;
    /**
     * Ticks counted while dialogue is live, used to animate the press prompt; wrapped back to 0
     * past 100000.
     */
    public static int frameCounter = 0;
    /**
     * Step name printed by the error message in loadSceneFile to show where loading stopped.
     */
    public static String loadStage = "";

    static {
        dialogX = 0;
        // The dialogue box is 50 pixels high, so screenHeight - 51 leaves a 1-pixel gap below it.
        dialogY = GameConfig.screenHeight - 51;
        scriptCache = new Hashtable();
    }

    /**
     * Returns the first slot that is either empty (filled with a new Effect) or finished (its flag
     * cleared), whichever comes first in the array. A reused effect keeps its previous type and
     * params until the caller overwrites them.
     */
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

    /**
     * Draws one frame: optional background fill, letterbox bars, then each live effect in slot
     * order. Several effects also advance their own counters here, so reveal speed follows the
     * frame rate rather than update.
     */
    public static final void render(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (bgColor != -1) {
            g.setColor(bgColor);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }

        // The bars are drawn before the animation step, so a height change made below shows on the
        // next frame.
        g.setColor(0);
        g.fillRect(0, 0, GameConfig.screenWidth, letterboxHeight);
        g.fillRect(0, GameConfig.screenHeight - letterboxHeight, GameConfig.screenWidth, letterboxHeight);

        // Bars move 4 pixels per frame: opening from 0 reaches 24 after 6 frames, and the
        // following frame resets the state to 0. Returning early skips every effect while the bars
        // move.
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
                    // Dialogue: a bubble over the speaker, a two-row box revealing one character
                    // per frame, a press prompt once the page is complete, and the speaker's name
                    // tag.
                    case 0: {
                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        // The bubble is skipped while GameScreen.subState is 4; nextFrame advances
                        // it once per drawn frame.
                        if (bubbleAnim != null && GameScreen.subState != 4) {
                            bubbleAnim.drawFrame(g, GameScreen.spriteBuffer[actorIndex].posX, GameScreen.spriteBuffer[actorIndex].posY - 48);
                            bubbleAnim.nextFrame();
                        }

                        // Outer frame 50 high with a 42-high inner panel inset by 4 pixels; the
                        // clip keeps the text inside the box.
                        g.setClip(dialogX, dialogY, GameConfig.screenWidth, 50);
                        g.setColor(16759406);
                        g.fillRect(dialogX, dialogY, GameConfig.screenWidth, 50);
                        g.setColor(3745332);
                        g.fillRect(dialogX + 4, dialogY + 4, GameConfig.screenWidth - 8, 42);
                        g.setColor(0);
                        g.drawRect(dialogX, dialogY, GameConfig.screenWidth - 1, 49);
                        g.drawRect(dialogX + 3, dialogY + 3, GameConfig.screenWidth - 1 - 6, 43);

                        // 第一行
                        int i = 0;
                        // charPos is an absolute index into textChars starting at the current
                        // page, and i is the column; the loop stops at the row width, the end of
                        // the text or the number of characters revealed so far.
                        int charPos = textOffset;
                        for (; i < charsPerLine && charPos < textChars.length && i < revealCount; ++i, ++charPos) {
                            // Brightness step 1 to 5: the newest character gets 1 and each older
                            // one one more, so with revealCount 7 columns 0 to 2 are at 5 and
                            // columns 3 to 6 at 4, 3, 2 and 1.
                            int fade = revealCount - i >= 5 ? 5 : revealCount - i;
                            // At step 5 this gives (255, 235, 185); lower steps give
                            // proportionally darker shades.
                            g.setColor(51 * fade, 47 * fade, 37 * fade);
                            if (colorRanges != null) {
                                // Ranges are tested in order and the first one containing charPos
                                // wins.
                                for (int colorIdx = 0; colorIdx < colorRanges.length; colorIdx += 3) {
                                    if (charPos >= colorRanges[colorIdx] && charPos <= colorRanges[colorIdx + 1]) {
                                        // Each channel is divided by 5 and scaled by the step, so
                                        // at step 5 a channel of 200 stays 200 while 203 becomes
                                        // 200.
                                        g.setColor((colorRanges[colorIdx + 2] >> 16 & 0xff) / 5 * fade,
                                                (colorRanges[colorIdx + 2] >> 8 & 0xff) / 5 * fade,
                                                (colorRanges[colorIdx + 2] & 0xff) / 5 * fade);
                                        break;
                                    }
                                }
                            }

                            // Anchor 20 is TOP|LEFT; the first row sits 4 pixels below the box
                            // top.
                            g.drawChar(textChars[charPos], dialogX + 12 + i * Draw.cjkCharWidth, dialogY + 4, 20);
                        }

                        // 第二行
                        if (i >= charsPerLine) {
                            // The second row is drawn only after the first is full, continuing at
                            // textOffset + charsPerLine and sitting 20 pixels lower.
                            charPos = textOffset + charsPerLine;
                            for (int lineIdx = 0; lineIdx < charsPerLine && charPos < textChars.length
                                    && lineIdx < revealCount - charsPerLine; ++lineIdx, ++charPos) {
                                // Same fade ramp, counted from the first character of this row.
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

                                g.drawChar(textChars[charPos], dialogX + 12 + lineIdx * Draw.cjkCharWidth, dialogY + 24, 20);
                            }
                        }

                        // The cap is two full rows plus 6, enough frames for the last character of
                        // a full page to reach step 5; onKeyPressed jumps straight to this cap to
                        // skip the reveal.
                        if (revealCount < (charsPerLine << 1) + 6) {
                            ++revealCount;
                        }

                        textDone = false;
                        // The page counts as done when the cap is reached or the last drawn
                        // position reached the end of the text; charPos comes from whichever row
                        // loop ran last, so a short final page is done as soon as its last
                        // character is drawn.
                        if (revealCount == (charsPerLine << 1) + 6 || charPos >= textChars.length) {
                            textDone = true;
                        }

                        if (textDone) {
                            // frameCounter % 4 picks one of four frames of the prompt strip;
                            // update advances the counter while dialogue is live.
                            Draw.drawSpriteLeft(g, pressImage, frameCounter % 4, GameConfig.screenWidth - 16, GameConfig.screenHeight - 18, 12, 13);
                        }

                        // Name tag: an 80x30 box at the right edge overlapping the top of the
                        // dialogue box by 4 pixels, with the name centred (anchor 17, HCENTER|TOP)
                        // at its middle.
                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        g.setColor(16759406);
                        g.fillRect(GameConfig.screenWidth - 80, dialogY - 26, 80, 30);
                        g.setColor(3745332);
                        g.fillRect(GameConfig.screenWidth - 80 + 4, dialogY - 26 + 4, 80 - 8, 30 - 8);
                        g.setColor(0);
                        g.drawRect(GameConfig.screenWidth - 80, dialogY - 26, 80 - 1, 30 - 1);
                        g.drawRect(GameConfig.screenWidth - 80 + 3, dialogY - 26 + 3, 80 - 7, 30 - 7);
                        g.setColor(16774789);
                        g.drawString(speakerName, GameConfig.screenWidth - 40, dialogY - 22, 17);
                        break;
                    }

                    // Full-screen text: fills the screen with params[0] and lays textChars out in
                    // a grid from the top row params[2], revealing one character per frame.
                    case 6: {
                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        g.setColor(effectSlots[slot].params[0]);
                        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        g.setColor(effectSlots[slot].params[1]);

                        g.setFont(Draw.font);
                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

                        int i;
                        // Index i serves both as position in textChars and in the colour ranges,
                        // since this text is not paged.
                        for (i = 0; i < textChars.length && i < revealCount; ++i) {
                            int colorAlpha = revealCount - i >= 5 ? 5 : revealCount - i;
                            // 3355443 times the step 1 to 5 gives an equal-channel grey; step 5
                            // gives 16777215, white.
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

                            // Column i % charsPerLine and row i / charsPerLine, rows 24 pixels
                            // apart, starting 10 pixels from the left.
                            g.drawChar(
                                    textChars[i],
                                    10 + i % charsPerLine * Draw.cjkCharWidth,
                                    effectSlots[slot].params[2] + i / charsPerLine * 24,
                                    20
                            );
                        }

                        // The counter keeps climbing after all text is shown; i ends at
                        // textChars.length once everything is drawn, so the effect ends by itself
                        // about 20 frames later unless a key ends it sooner.
                        ++revealCount;
                        if (revealCount > i + 20) {
                            effectSlots[slot].finished = true;
                        }
                        break;
                    }

                    // Centred notice: a 170x32 bevel box in the middle of the screen with one row
                    // of white text; update ends it after 21 ticks.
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

                        // Half the text width is taken off the screen centre, so 6 characters 12
                        // pixels wide start 36 pixels left of centre.
                        int startX = GameConfig.halfWidth - (textChars.length * Draw.cjkCharWidth >> 1);
                        for (int i = 0; i < textChars.length; ++i) {
                            g.setColor(16777215);
                            if (colorRanges != null) {
                                for (int k = 0; k < colorRanges.length; k += 3) {
                                    if (i >= colorRanges[k] && i <= colorRanges[k + 1]) {
                                        // Unlike the fading texts, a highlight colour is used
                                        // unscaled here.
                                        g.setColor(colorRanges[k + 2]);
                                        break;
                                    }
                                }
                            }

                            g.drawChar(textChars[i], startX + i * Draw.cjkCharWidth, GameConfig.halfHeight - 9, 20);
                        }
                        break;
                    }

                    // Emote bubble on sprite params[0] using animation params[1]; params[2] is the
                    // frame, advanced once per drawn frame until opcode 19 ends the effect.
                    case 18:
                        bubbleAnim.setAnimation(effectSlots[slot].params[1]);
                        bubbleAnim.setFrame(effectSlots[slot].params[2]++);
                        bubbleAnim.drawFrame(g, GameScreen.spriteBuffer[effectSlots[slot].params[0]].posX, GameScreen.spriteBuffer[effectSlots[slot].params[0]].posY
                                - 48);
                        break;

                    // Option menu; params holds x, y, width, height, option count and selected
                    // option, followed per option by its length and its characters.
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
                        // p walks through the option records, and line counts rows used so far
                        // across all options.
                        int p = 6;
                        int line = 0;
                        for (int option = 0; option < effectSlots[slot].params[4]; ++option) {
                            int column = 0;
                            int firstLine = line;
                            // Pre-decrement loop: starting at length + 1, the body runs exactly
                            // length times, and not at all for an empty option.
                            int remaining = effectSlots[slot].params[p++] + 1;
                            g.setColor(16777215);
                            while (--remaining != 0) {
                                g.drawChar(
                                        (char) effectSlots[slot].params[p++],
                                        effectSlots[slot].params[0] + 8 + column * Draw.cjkCharWidth,
                                        effectSlots[slot].params[1] + 8 + line * Draw.lineHeight,
                                        0
                                );
                                ++column;
                                // Wraps after charsPerLine characters; each option then starts on
                                // a fresh row.
                                if (column == charsPerLine) {
                                    column = 0;
                                    ++line;
                                }
                            }
                            ++line;
                            // The selected option gets a frame spanning every row it used, from
                            // firstLine up to line.
                            if (effectSlots[slot].params[5] == option) {
                                g.setColor(16774789);
                                g.drawRect(
                                        effectSlots[slot].params[0] + 4,
                                        effectSlots[slot].params[1] + 6 + firstLine * Draw.lineHeight,
                                        effectSlots[slot].params[2] - 9,
                                        (line - firstLine) * Draw.lineHeight
                                );
                            }
                        }
                        break;
                    }

                    // Fade overlay: params from index 3 is a screenWidth x 16 ARGB strip whose
                    // alpha update changes each tick; it is stamped down the screen in 16-pixel
                    // bands, one more than screenHeight / 16 so a height that is not a multiple of
                    // 16 is still covered.
                    case 41: {
                        for (int i = 0; i < (GameConfig.screenHeight >> 4) + 1; ++i) {
                            // Offset 3 skips the three control values, and processAlpha true
                            // blends the strip over what is already drawn.
                            g.drawRGB(effectSlots[slot].params, 3, GameConfig.screenWidth, 0, i << 4, GameConfig.screenWidth, 16, true);
                        }
                        break;
                    }

                    // Key prompt next to sprite params[0]; params[1] is the key the player must
                    // release, and it also picks the side.
                    case 47: {
                        buttonAnim.nextFrame();
                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        // -1 draws 64 pixels above the sprite, -2 5 pixels below it, -3 30 pixels
                        // left and -4 30 pixels right, the side ones 20 pixels up.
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

    /**
     * Restarts the script with id currentScriptId from its first line when code is greater than 1,
     * reporting whether it did so.
     */
    public static final boolean startTriggeredScript(int code) {
        if (code > 1) {
            startScript(0);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Executes one script line, which holds one or more commands decoded left to right with count
     * as the read cursor. Opcodes 24, 26, 38 and 42 drop the rest of the line. Past the last line
     * it marks the script finished and restores GameScreen.state. Any exception ends the line and
     * is only printed, with lineIndex already past it.
     */
    private static void runScript() {
        try {
            boolean revisit = false;

            if (lineIndex < currentScript.length) {
                revealCount = 0;
                byte[] script = currentScript[lineIndex++];
                int count = 0;

                while (count < script.length) {
                    opcode = script[count++];
                    // A non-negative first byte is dialogue, which uses up the rest of the line;
                    // negative bytes are commands stored negated.
                    if (opcode >= 0) {
                        // 对话：说话角色、气泡动画、着色区间、名字（以 -230 结尾）、正文
                        count++;
                        actorIndex = script[count++];
                        byte animId = script[count++];
                        bubbleAnim.setAnimation(animId);
                        textOffset = 0;
                        colorRanges = null;
                        // Each highlight takes 6 bytes: first and last character index, then 4
                        // bytes combined into a colour by Draw.packInt.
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
                        // The name is read as 16-bit characters until the value -230, which ends
                        // it and is not kept.
                        while ((result = Draw.packShort(script[count++], script[count++])) != -230) {
                            textBuffer.append((char) result);
                        }

                        speakerName = "";
                        speakerName = textBuffer.toString();
                        textBuffer.delete(0, textBuffer.length());
                        textChars = null;
                        // Everything after the name is body text at two bytes per character, so 20
                        // remaining bytes give 10 characters.
                        textChars = new char[script.length - count >> 1];
                        int j = 0;

                        while (count < script.length) {
                            result = Draw.packShort(script[count++], script[count++]);
                            textChars[j] = (char) result;
                            ++j;
                        }

                        // Row width is the screen less 8 pixels, in characters, minus one; a
                        // 240-pixel screen with 12-pixel characters gives 232 / 12 - 1 = 18.
                        charsPerLine = (GameConfig.screenWidth - 8) / Draw.cjkCharWidth - 1;
                        allocEffect().type = 0;
                        // The text consumed the line, so the loop ends here.
                        continue;
                    }

                    opcode = -opcode;

                    switch (opcode) {
                        case 2: {
                            int itemId;
                            // Read unsigned: values above 200 are a change to a hero, any other
                            // value is an item id followed by a count.
                            if ((itemId = script[count++] & 255) > 200) {
                                // The delta is the byte's signed value, so 254 becomes -2;
                                // applyChange receives it with a 16-bit amount for the hero at
                                // that party index.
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
                            Effect wait;
                            (wait = allocEffect()).type = 3;
                            // Wait for this many ticks; update counts it down and blocks the
                            // script meanwhile.
                            wait.params = new int[] { script[count++] };
                            break;
                        }

                        case 4:
                            bgColor = Draw.packInt(script[count++], script[count++], script[count++], script[count++]);
                            break;

                        case 5: {
                            Effect pan;
                            (pan = allocEffect()).type = 5;
                            pan.params = new int[4];
                            // Pan: target scroll column and row minus the current scroll position,
                            // then the pixel step per tick.
                            int dx = script[count++] - SoundPlayer.getScrollCol();
                            int dy = script[count++] - SoundPlayer.getScrollRow();
                            SoundPlayer.scrollStep = script[count++];
                            // Ticks per axis are tiles times 24 pixels divided by the step, so 2
                            // columns at step 4 take 12 ticks.
                            pan.params[0] = Math.abs(dx) * 24 / SoundPlayer.scrollStep;
                            // Horizontal code is 3 for a positive move, 2 for a negative one and 0
                            // for none; the vertical code below is 1 for a positive move and 0
                            // otherwise.
                            pan.params[1] = dx == 0 ? 0 : (dx > 0 ? 3 : 2);
                            pan.params[2] = Math.abs(dy) * 24 / SoundPlayer.scrollStep;
                            pan.params[3] = dy == 0 ? 0 : (dy > 0 ? 1 : 0);
                            break;
                        }

                        case 6: {
                            Effect textScreen;
                            (textScreen = allocEffect()).type = 6;
                            textScreen.params = new int[3];
                            // Full-screen text: background colour, text colour, highlights, then
                            // characters up to the end of the line.
                            textScreen.params[0] = Draw.packInt(script[count++], script[count++], script[count++], script[count++]);
                            textScreen.params[1] = Draw.packInt(script[count++], script[count++], script[count++], script[count++]);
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

                            // Rows span the screen less 20 pixels, matching the 10-pixel left
                            // offset used when drawing.
                            charsPerLine = (GameConfig.screenWidth - 20) / Draw.cjkCharWidth;
                            // Centres the block vertically by whole rows: 30 characters at 18 per
                            // row count as 1 row, so on a 320-pixel screen the top is (320 - 24 -
                            // 24) / 2 = 136.
                            textScreen.params[2] = (GameConfig.screenHeight - textChars.length / charsPerLine * 24 - 24) >> 1;
                            break;
                        }

                        case 7: {
                            // Centred notice: highlights and characters follow, with no colour
                            // bytes of its own.
                            allocEffect().type = 7;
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
                            // Sets a sprite's animation and frame directly, with no effect
                            // allocated.
                            byte index = script[count++];
                            byte anim = script[count++];
                            GameScreen.spriteBuffer[index].setAnimation(anim);
                            byte frame = script[count++];
                            GameScreen.spriteBuffer[index].setFrame(frame);
                            break;
                        }

                        case 9: {
                            Effect walk;
                            (walk = allocEffect()).type = 9;
                            byte index = script[count++];
                            byte dir = script[count++];
                            byte anim = script[count++];
                            GameScreen.spriteBuffer[index].setAnimation(anim);
                            // Walk: sprite index, direction, animation, then the per-tick step and
                            // the tick count; update moves the sprite for that many ticks.
                            walk.params = new int[]{index, dir, script[count++], script[count++]};
                            break;
                        }

                        case 10: {
                            byte index = script[count++];
                            // Tile to pixel: x is the tile centre and y its bottom edge, so tile
                            // (3, 2) becomes (84, 72).
                            int x = script[count++] * 24 + 12;
                            int y = script[count++] * 24 + 24;
                            GameScreen.spriteBuffer[index].setPosition(x, y);
                            GameScreen.spriteBuffer[index].update();
                            GameScreen.spriteBuffer[index].setAnimation(script[count++]);
                            GameScreen.spriteBuffer[index].present = true;
                            GameScreen.updateSprites();
                            break;
                        }

                        case 11: {
                            byte index = script[count++];
                            // Map coordinates here are full 16-bit values rather than tile
                            // numbers.
                            GameScreen.spriteBuffer[index].objectMapX = Draw.packShort(script[count++], script[count++]);
                            GameScreen.spriteBuffer[index].objectMapY = Draw.packShort(script[count++], script[count++]);
                            GameScreen.spriteBuffer[index].update();
                            GameScreen.spriteBuffer[index].setAnimation(script[count++]);
                            GameScreen.spriteBuffer[index].present = true;
                            GameScreen.updateSprites();
                            break;
                        }

                        case 12: {
                            byte index = script[count++];
                            GameScreen.spriteBuffer[index].present = false;
                            break;
                        }

                        case 13: {
                            byte index = script[count++];
                            byte anim = script[count++];
                            GameScreen.spriteBuffer[index].setAnimation(anim);
                            break;
                        }

                        case 14: {
                            byte index = script[count++];
                            byte frames = script[count++];
                            // A frame count of -1 means no animation run, and nothing is
                            // allocated.
                            if (frames == -1) {
                                break;
                            }

                            Effect anim;
                            (anim = allocEffect()).type = 14;
                            anim.params = new int[]{index, frames};
                            break;
                        }

                        case 15:
                            // The operand is read past without being used.
                            count++; // skip 1 byte
                            break;

                        case 16: {
                            byte index = script[count++];
                            // While set, a walk by this sprite also scrolls the view in the same
                            // direction.
                            GameScreen.spriteBuffer[index].cameraFollows = true;
                            break;
                        }

                        case 17: {
                            byte index = script[count++];
                            GameScreen.spriteBuffer[index].cameraFollows = false;
                            break;
                        }

                        case 18: {
                            Effect bubble;
                            (bubble = allocEffect()).type = 18;
                            bubble.params = new int[]{script[count++], script[count++], 0};
                            break;
                        }

                        case 19: {
                            byte index = script[count++];

                            // Ends only the first bubble found on that sprite.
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
                            // Scene number and entry point are stored before changeScene(4) is
                            // called; the rest of the line still runs.
                            GameConfig.sceneNumber = script[count++];
                            GameConfig.entryPoint = script[count++];
                            GameMIDlet.gameView.changeScene(4);
                            break;

                        case 21: {
                            int missionId = script[count++];
                            byte value = script[count++];
                            // Mission ids are unsigned, so byte -1 addresses entry 255.
                            if (missionId < 0) {
                                missionId = 256 + missionId;
                            }

                            GameScreen.missionData[missionId] = value;
                            GameScreen.updateObjectStates();
                            break;
                        }

                        case 22:
                            // Three shake bytes, then the counter is zeroed and shaking starts.
                            shakeParams[0] = script[count++];
                            shakeParams[1] = script[count++];
                            shakeParams[2] = script[count++];
                            shakeParams[3] = 0;
                            shaking = true;
                            break;

                        case 23: {
                            byte enemyCount = script[count++];
                            // Scripted battle: enemy count, one spawn pair per enemy, drop item
                            // ids, then the escape flag; the battle is marked as not random and
                            // GameScreen.transitioning is set.
                            BattleScene.enemies = new TrailEffect[enemyCount];
                            BattleScene.enemySpawns = new byte[enemyCount * 2];

                            for (int k = 0; k < enemyCount * 2; k += 2) {
                                BattleScene.enemySpawns[k] = script[count++];
                                BattleScene.enemySpawns[k + 1] = script[count++];
                            }

                            byte dropCount = script[count++];
                            BattleScene.dropItems = null;
                            BattleScene.dropItems = new short[dropCount];

                            for (int j = 0; j < dropCount; ++j) {
                                BattleScene.dropItems[j] = script[count++];
                            }

                            BattleScene.escapeAllowed = script[count++] != 0;
                            BattleScene.randomBattle = false;
                            GameScreen.transitioning = true;
                            break;
                        }

                        case 24:
                            // Sets the transition flag and drops the rest of the line.
                            GameScreen.transitioning = true;
                            return;

                        case 25:
                            // A 16-bit value and one byte, then GameScreen.state returns to
                            // subState.
                            BattleScene.scriptTurn = new int[]{Draw.packShort(script[count++], script[count++]), script[count++]};
                            GameScreen.state = GameScreen.subState;
                            break;

                        case 26:
                            // The filter byte is read at count without advancing, then state 7 is
                            // set and the rest of the line is dropped.
                            ItemMenu.filterEntries(script[count]);
                            GameScreen.state = 7;
                            return;

                        case 27: {
                            byte index = script[count++];
                            // Adds the hero from MenuScreen.allHeroes only when no current party
                            // member has that index as its layer, so a repeat join changes
                            // nothing.
                            boolean inParty = false;

                            for (int j = 0; j < GameScreen.heroes.length; ++j) {
                                if (GameScreen.heroes[j].layer == index) {
                                    inParty = true;
                                    break;
                                }
                            }

                            if (!inParty) {
                                Disciple[] party = new Disciple[GameScreen.heroes.length + 1];

                                for (int j = 0; j < GameScreen.heroes.length; ++j) {
                                    party[j] = GameScreen.heroes[j];
                                }

                                party[party.length - 1] = MenuScreen.allHeroes[index];
                                GameScreen.heroes = party;
                            }

                            // Follower history is cleared for every member whether or not someone
                            // joined.
                            for (int j = 0; j < GameScreen.heroes.length; ++j) {
                                GameScreen.heroes[j].historyFull = false;
                                GameScreen.heroes[j].historyIndex = 0;
                            }
                            break;
                        }

                        case 28: {
                            byte index = script[count++];

                            // Every member is first stacked on the leader's position, animation
                            // and frame, with its history cleared.
                            for (int j = 0; j < GameScreen.heroes.length; ++j) {
                                GameScreen.heroes[j].historyFull = false;
                                GameScreen.heroes[j].historyIndex = 0;
                                GameScreen.heroes[j].setPosition(GameScreen.heroes[0].mapX, GameScreen.heroes[0].mapY);
                                GameScreen.heroes[j].setAnimation(GameScreen.heroes[0].animIndex);
                                GameScreen.heroes[j].setFrame(GameScreen.heroes[0].frameIndex);
                            }

                            // The new party is one shorter, so exactly one member must carry that
                            // layer for the copy to fit.
                            Disciple[] party = new Disciple[GameScreen.heroes.length - 1];

                            int k = 0;
                            for (int j = 0; j < GameScreen.heroes.length; ++j) {
                                if (GameScreen.heroes[j].layer != index) {
                                    party[k++] = GameScreen.heroes[j];
                                }
                            }

                            GameScreen.heroes = party;
                            textChars = null;
                            // Announces the departure with a centred notice built from the hero's
                            // name plus a fixed suffix.
                            textChars = (GameScreen.heroNames[index] + "出队").toCharArray();
                            allocEffect().type = 7;
                            break;
                        }

                        case 29:
                            // The current weather is cleared before the given one starts.
                            GameScreen.clearWeather(GameScreen.weatherType);
                            GameScreen.startWeather(script[count++]);
                            break;

                        case 30:
                            musicId = script[count++];
                            musicType = script[count++];
                            // musicType 0 selects .mid and anything else .mp3; playback restarts
                            // only when music is enabled.
                            GameConfig.musicPlayer.resourceName = musicId + (musicType == 0
                                    ? ".mid"
                                    : ".mp3");
                            GameConfig.musicPlayer.stop();
                            if (GameConfig.musicOn) {
                                GameConfig.musicPlayer.loadSound(-1);
                                GameConfig.musicPlayer.play();
                            }
                            break;

                        case 31: {
                            byte index = script[count++];
                            InventoryMenu.addMission(index);
                            break;
                        }

                        case 32: {
                            byte index = script[count++];
                            InventoryMenu.removeMission(index);
                            break;
                        }

                        case 34:
                        case 35:
                        case 36:
                            // 条件分支：不满足时跳到下一个分支，满足时执行到 37 为止
                            if (!waitingForMarker) {
                                // Branch block: 34 opens it, 35 adds another condition, 36 is the
                                // fallback and 37 closes it. Byte 1 of a 34 or 35 line is the
                                // condition type and byte 2 its value; type 2 compares
                                // selectedIndex from the option menu, type 3 compares
                                // BattleScene.defeated, and any other type never matches.
                                branchSearch:
                                while (true) {
                                    // The condition is read from whichever line script now holds,
                                    // which changes when the skip loop below stops on a 35 line.
                                    count = 2;
                                    byte condType;
                                    // Type 2 moves count to 3, so any bytes after the value are
                                    // read as further commands.
                                    if ((condType = script[1]) == 2) {
                                        count++;
                                        if (selectedIndex == script[2]) {
                                            waitingForMarker = true;
                                            break;
                                        }
                                    }

                                    // For type 3 count++ runs only because of the && order,
                                    // leaving count at 3 as well.
                                    if (condType == 3 && BattleScene.defeated == script[count++]) {
                                        waitingForMarker = true;
                                        break;
                                    }

                                    // No match: skip lines until a marker. 37 ends the block with
                                    // nothing run, 36 starts the fallback body, and 35 loops back
                                    // to test its own condition. Markers are matched by scanning
                                    // forward, with no nesting count.
                                    do {
                                        opcode = -(script = currentScript[lineIndex++])[0];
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
                                // Reaching 35 or 36 after a matched body: skip everything up to
                                // and including the 37 line.
                                do {
                                    opcode = -(script = currentScript[lineIndex++])[0];
                                } while (opcode != 37);

                                waitingForMarker = false;
                            }

                            // The chosen body, or the line after the block, runs at once through
                            // the recursive call below, in the same tick.
                            revisit = true;
                            break;

                        case 37:
                            // A 37 reached at the end of a matched body closes the block.
                            waitingForMarker = false;
                            break;

                        case 38:
                            // changeScene(3) is called and the rest of the line is dropped.
                            GameMIDlet.gameView.changeScene(3);
                            return;

                        case 39: {
                            int lines = 0;
                            // Menu text wraps at 160 pixels' worth of characters inside a
                            // 176-pixel box.
                            charsPerLine = 160 / Draw.cjkCharWidth;
                            Effect optionEffect;
                            (optionEffect = allocEffect()).type = 39;
                            byte optionCount = script[count++];
                            // Total character count across all options, read unsigned, sizes
                            // params: 6 header values, one length per option and one value per
                            // character.
                            int totalChars = script[count++] & 255;
                            optionEffect.params = null;
                            optionEffect.params = new int[6 + optionCount + totalChars];
                            optionEffect.params[4] = optionCount;
                            optionEffect.params[5] = 0;
                            int paramIndex = 6;

                            for (int j = 0; j < optionCount; ++j) {
                                int optionLength = script[count++] & 255;
                                optionEffect.params[paramIndex++] = optionLength;

                                for (int c = 0; c < optionLength; ++c) {
                                    optionEffect.params[paramIndex++] = Draw.packShort(script[count++], script[count++]);
                                }

                                // Rows per option round up: 12 characters at 10 per row take 2
                                // rows.
                                lines += optionLength / charsPerLine + (optionLength % charsPerLine == 0 ? 0 : 1);
                            }

                            // Box 176 wide with 8-pixel padding, centred on screen; its height is
                            // rows times lineHeight plus 16.
                            optionEffect.params[0] = (GameConfig.screenWidth - 176) >> 1;
                            optionEffect.params[1] = (GameConfig.screenHeight - lines * Draw.lineHeight - 16) >> 1;
                            optionEffect.params[2] = 176;
                            optionEffect.params[3] = lines * Draw.lineHeight + 16;
                            break;
                        }

                        case 41: {
                            int color = Draw.packInt(script[count++], script[count++], script[count++], script[count++]);
                            // Fade: 4 colour bytes, then a flag; flag 0 starts transparent and
                            // fades in, any other value starts opaque and fades out.
                            int alpha = script[count++] == 0 ? 0 : 255;
                            Effect fade;
                            (fade = allocEffect()).type = 41;
                            fade.params = new int[GameConfig.screenWidth * 16 + 3];
                            // params[0] is the alpha direction (+1 or -1, times 25 per tick),
                            // params[1] the current alpha and params[2] the tick count, left at 0.
                            fade.params[0] = alpha == 0 ? 1 : -1;
                            fade.params[1] = alpha;

                            for (int p = 3; p < fade.params.length; ++p) {
                                // Each pixel carries the starting alpha above the colour's low 24
                                // bits.
                                fade.params[p] = alpha << 24 | color & 16777215;
                            }
                            break;
                        }

                        case 42:
                            // Jump: switches to the given script id and starts it at the given
                            // line index, ending this line.
                            currentScriptId = script[count++];
                            startScript(script[count]);
                            return;

                        case 43:
                            // Letterbox open and close only set the state; render animates the
                            // bars and update pauses until they settle.
                            letterboxState = 1;
                            break;

                        case 44:
                            letterboxState = 2;
                            break;

                        case 45: {
                            // Free movement: while this effect lives, update moves the hero from
                            // the pressed keys, and it does not block the script.
                            allocEffect().type = 45;
                            buttonAnim = new Sprite("/animationFile/anniu", 0);
                            break;
                        }

                        case 46:
                            // Ends every free-movement effect and releases the prompt sprite.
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
                            // Key prompt: sprite index, then direction 0 to 3, mapped to required
                            // keys -1 to -4 and prompt animations 2, 8, 4 and 6. Any other
                            // direction leaves the key at 0 and the animation unchanged; the
                            // effect blocks the script until the matching key is released.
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
                            // The operand is read past without being used.
                            count++; // skip 1 byte
                            break;

                        case 49: {
                            byte state = script[count++];
                            byte key = script[count++];
                            // Key values 1 to 7 become -1 to -7; every other value passes through
                            // unchanged.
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

                            // Injects a key press into GameScreen under a temporary state, then
                            // sets the state to 1 whatever it was before.
                            GameScreen.state = state;
                            GameScreen.instance.onKeyPressed(key);
                            GameScreen.state = 1;
                            break;
                        }

                        default:
                            break;
                    }
                }
            } else {
                // End of script: flag it and return GameScreen to subState.
                scriptFinished = true;
                GameScreen.state = GameScreen.subState;
            }

            // Set only by the branch commands.
            if (revisit) {
                runScript();
            }
        } catch (Exception ex) {
            // The message text is fixed; the stack trace shows where the line failed.
            System.out.println(
                    "ScriptSystem have a Error at: update()->SS_NATRAL:"
                            + "-------------->>Error"
            );
            ex.printStackTrace();
        }
    }

    /**
     * Ends every effect but keeps the objects for allocEffect to reuse.
     */
    private static void clearEffects() {
        for (int i = 0; i < effectSlots.length; ++i) {
            if (effectSlots[i] != null) {
                effectSlots[i].finished = true;
            }
        }
    }

    /**
     * The press goes to every live effect in slot order and each type reacts on its own, so one
     * press can act on several effects.
     */
    public static final void onKeyPressed(int key) {
        for (int i = 0; i < effectSlots.length; ++i) {
            if (effectSlots[i] != null && !effectSlots[i].finished) {

                switch (effectSlots[i].type) {
                    case 0:
                        // A complete page either turns to the next two rows or, when none remain,
                        // ends the dialogue. With 18 per row and 50 characters, pages start at 0
                        // and 36; from 36, 36 + 36 is not below 50, so the next press ends it.
                        if (textDone) {
                            if (textOffset + (charsPerLine << 1) < textChars.length) {
                                revealCount = 0;
                                textOffset += charsPerLine << 1;
                            } else {
                                effectSlots[i].finished = true;
                            }
                        } else {
                            // Setting the reveal cap shows every character of the page at full
                            // brightness on the next frame.
                            revealCount = (charsPerLine << 1) + 6;
                        }
                        break;

                    case 6:
                        // The first press shows the whole text; a press ends it only once more
                        // than 10 frames have passed after the full reveal.
                        if (revealCount < textChars.length) {
                            revealCount = textChars.length;
                        } else if (revealCount > textChars.length + 10) {
                            effectSlots[i].finished = true;
                        }
                        break;

                    case 7:
                        // A press ends the notice only after more than 7 ticks.
                        if (revealCount > 7) {
                            effectSlots[i].finished = true;
                        }
                        break;

                    case 39:
                        // -5 confirms into selectedIndex; -2 and -1 move the highlight down and up
                        // with wrap-around, so going up from 0 in a 3-option menu selects 2.
                        switch (key) {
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

    /**
     * Ends a key prompt when the released key, normalized by KeyState, equals its required key.
     */
    public static final void onKeyReleased(int keyCode) {
        for (int i = 0; i < effectSlots.length; ++i) {
            if (effectSlots[i] != null && !effectSlots[i].finished) {

                switch (effectSlots[i].type) {
                    case 47:
                        if (KeyState.normalizeKey(keyCode) == effectSlots[i].params[1]) {
                            effectSlots[i].finished = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Per-tick driver: advances each live effect, refreshes sprites, and runs the next script line
     * only when no blocking effect remains. Types 18 and 45 and any unlisted type never block, and
     * the fade stops blocking on its last tick. Nothing advances while the letterbox moves.
     */
    public static final void update() {
        if (letterboxState != 0) {
            return;
        }

        // 仍在进行的效果会阻止脚本继续执行
        boolean scriptMayRun = true;

        for (int i = 0; i < effectSlots.length; ++i) {
            if (effectSlots[i] != null && !effectSlots[i].finished) {

                switch (effectSlots[i].type) {
                    case 0:
                        // Drives the press prompt animation; dialogue blocks until a key ends it.
                        ++frameCounter;
                        if (frameCounter > 100000) {
                            frameCounter = 0;
                        }
                        scriptMayRun = false;
                        break;

                    case 3:
                        // Countdown: a wait of 3 ends on the third tick, and because that tick
                        // still blocks, the next line runs on the fourth.
                        --effectSlots[i].params[0];
                        if (effectSlots[i].params[0] <= 0) {
                            effectSlots[i].finished = true;
                        }
                        scriptMayRun = false;
                        break;

                    case 5:
                        // Both axes scroll in the same tick while each has steps left; once both
                        // are spent the default step is restored.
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
                            SoundPlayer.scrollStep = SoundPlayer.MOVE_STEP;
                            effectSlots[i].finished = true;
                        }
                        scriptMayRun = false;
                        break;

                    case 6:
                        scriptMayRun = false;
                        break;

                    case 7:
                        // The notice lasts until revealCount passes 20, ending on the 21st tick
                        // after its line reset the counter to 0.
                        ++revealCount;
                        if (revealCount > 20) {
                            effectSlots[i].finished = true;
                        }
                        scriptMayRun = false;
                        break;

                    case 9:
                        // Walk: move by direction and step, advance the animation, keep the sprite
                        // visible, and scroll the same way when the camera follows it; the default
                        // scroll step is restored when the tick count runs out.
                        GameScreen.spriteBuffer[effectSlots[i].params[0]]
                                .move(effectSlots[i].params[1], effectSlots[i].params[2]);
                        GameScreen.spriteBuffer[effectSlots[i].params[0]].nextFrame();
                        GameScreen.spriteBuffer[effectSlots[i].params[0]].update();
                        GameScreen.spriteBuffer[effectSlots[i].params[0]].present = true;
                        if (GameScreen.spriteBuffer[effectSlots[i].params[0]].cameraFollows) {
                            SoundPlayer.scrollStep = effectSlots[i].params[2];
                            SoundPlayer.scrollBy(effectSlots[i].params[1]);
                        }

                        --effectSlots[i].params[3];
                        if (effectSlots[i].params[3] <= 0) {
                            SoundPlayer.scrollStep = SoundPlayer.MOVE_STEP;
                            effectSlots[i].finished = true;
                        }
                        scriptMayRun = false;
                        break;

                    case 14:
                        // Plays a fixed number of animation frames, blocking until they are done.
                        GameScreen.spriteBuffer[effectSlots[i].params[0]].nextFrame();
                        --effectSlots[i].params[1];
                        if (effectSlots[i].params[1] <= 0) {
                            effectSlots[i].finished = true;
                        }
                        scriptMayRun = false;
                        break;

                    case 39:
                        scriptMayRun = false;
                        break;

                    case 41:
                        // Alpha moves 25 per tick for 10 ticks, so 0 rises to 250 and 255 falls to
                        // 5, and every pixel of the strip is rewritten with it.
                        effectSlots[i].params[1] += effectSlots[i].params[0] * 25;

                        for (int j = 3; j < effectSlots[i].params.length; ++j) {
                            effectSlots[i].params[j] = effectSlots[i].params[1] << 24 | effectSlots[i].params[j] & 16777215;
                        }

                        ++effectSlots[i].params[2];
                        // On the tenth tick the fade ends without blocking, so the next line may
                        // run in the same tick. A completed fade-in leaves its colour in bgColor
                        // so the screen stays covered.
                        if (effectSlots[i].params[2] == 10) {
                            effectSlots[i].finished = true;
                            if (effectSlots[i].params[0] == 1) {
                                bgColor = effectSlots[i].params[3] & 16777215;
                            }
                        } else {
                            scriptMayRun = false;
                        }

                        // A fade-out drops the background fill on its first tick, leaving the
                        // fading overlay to cover the scene.
                        if (effectSlots[i].params[0] == -1 && bgColor != -1) {
                            bgColor = -1;
                        }
                        break;

                    case 45:
                        // Free movement: the hero follows the pressed-key mask while the script
                        // keeps running.
                        GameScreen.moveHero(KeyState.pressedMask, true);
                        GameScreen.updateSprites();
                        break;

                    case 47:
                        scriptMayRun = false;
                        break;

                    default:
                        break;
                }
            }
        }

        // Sprites are refreshed every tick, before the script may run.
        GameScreen.updateSprites();
        if (scriptMayRun) {
            runScript();
        }
    }

    /**
     * Clears scene and script state before a new scene loads; effect slots and bubbleAnim are left
     * in place, and startScript ends the effects.
     */
    public static final void reset() {
        sceneName = "";
        sceneType = 0;
        musicId = 0;
        startScrollCol = 0;
        startScrollRow = 0;
        exitTable = null;
        if (scriptCache != null) {
            scriptCache.clear();
        }

        currentScriptId = 0;
        revealCount = 0;
        pressImage = null;
        pendingList.removeAllElements();
        bgColor = -1;
        shaking = false;
        textChars = null;
        colorRanges = null;
        textOffset = 0;
        speakerName = "";
        charsPerLine = 0;
        textDone = false;
        if (overlayAnim != null) {
            overlayAnim.release();
            overlayAnim = null;
        }

        opcode = 0;
        lineIndex = 0;
        frameCounter = 0;
        waitingForMarker = false;
        // -1 so no earlier menu choice can match a type-2 branch.
        selectedIndex = -1;
        letterboxState = 0;
    }

    /**
     * Prepares a fresh run of script currentScriptId from line startIndex; the first line executes
     * when update next finds nothing blocking. The id must be set first and the script must
     * already be in scriptCache.
     */
    public static final void startScript(int startIndex) {
        if (bubbleAnim == null) {
            bubbleAnim = new Sprite("/animationFile/paopao2", 0);
        }

        scriptFinished = false;
        loadPressImage();
        // Ending all effects here keeps leftover dialogue or waits from the previous script from
        // blocking the new one.
        clearEffects();
        waitingForMarker = false;
        lineIndex = startIndex;
        // Keys are decimal strings, matching how loadSceneFile stores them.
        currentScript = (byte[][])scriptCache.get(Integer.toString(currentScriptId));
    }

    /**
     * Loads the prompt image only once and keeps it until reset clears the reference.
     */
    private static void loadPressImage() {
        if (pressImage == null) {
            pressImage = Draw.loadImage("/scene/press.png");
        }
    }

    /**
     * Reads /scene/scene<sceneNumber>.bin field by field; the order of reads is the file format,
     * so any change must match the data. GameConfig.entryPoint decides the hero's start and,
     * through mission conditions, which script starts. Errors are printed with loadStage and the
     * stream is closed in every case.
     */
    public static final void loadSceneFile() {
        int entryScriptFound = 0;
        // The resource is looked up through String's class with an absolute path.
        DataInputStream scriptIn =
                new DataInputStream(
                        " ".getClass()
                                .getResourceAsStream(
                                        "/scene/scene" + GameConfig.sceneNumber + ".bin"
                                )
                );

        try {
            // Header: music, scene type, then an enemy count, where 0 leaves GameScreen.enemies
            // null.
            musicId = scriptIn.readByte();
            sceneType = scriptIn.readByte();
            GameScreen.enemies = null;
            byte enemyCount;
            if ((enemyCount = scriptIn.readByte()) != 0) {
                GameScreen.enemies = new Chaser[enemyCount];
            }

            // 格式："数量,值,值,..."，每项三个值
            String raw = scriptIn.readUTF();
            // Comma list of the form count,value,value,... in which every value, the last one
            // included, is followed by a comma; start always sits on the comma before the next
            // triple.
            int start = raw.indexOf(",");
            encounterTable = new byte[Integer.parseInt(raw.substring(0, start)) * 3];
            for (int entryIndex = 0; entryIndex < encounterTable.length; entryIndex += 3) {
                int from = start + 1;
                int end = raw.indexOf(",", from);
                encounterTable[entryIndex] = (byte)Integer.parseInt(raw.substring(from, end));
                from = end + 1;
                end = raw.indexOf(",", from);
                encounterTable[entryIndex + 1] = (byte)Integer.parseInt(raw.substring(from, end));
                from = end + 1;
                start = raw.indexOf(",", from);
                encounterTable[entryIndex + 2] = (byte)Integer.parseInt(raw.substring(from, start));
            }

            // Same comma format, one byte per entry.
            String indexRaw = scriptIn.readUTF();
            int indexEnd = indexRaw.indexOf(",");
            dropTable = new byte[Integer.parseInt(indexRaw.substring(0, indexEnd))];
            for (int entryIndex = 0; entryIndex < dropTable.length; ++entryIndex) {
                int from = indexEnd + 1;
                indexEnd = indexRaw.indexOf(",", from);
                dropTable[entryIndex] = (byte)Integer.parseInt(indexRaw.substring(from, indexEnd));
            }

            // One byte here is read and discarded.
            scriptIn.readByte();
            sceneName = scriptIn.readUTF();
            byte entryPointCount = scriptIn.readByte();

            for (int i = 0; i < entryPointCount; ++i) {
                // Only the entry point matching GameConfig.entryPoint is applied; every other
                // record is stepped over using the same layout of 5 bytes plus count times 3
                // condition bytes.
                if (i == GameConfig.entryPoint) {
                    startScrollCol = scriptIn.readByte();
                    startScrollRow = scriptIn.readByte();
                    // Tile to pixel as in opcode 10: tile centre in x, tile bottom in y.
                    int startPosX = scriptIn.readByte() * 24 + 12;
                    int startPosY = scriptIn.readByte() * 24 + 24;
                    MenuScreen.allHeroes[0].setPosition(startPosX, startPosY);
                    MenuScreen.allHeroes[0].setAnimation(scriptIn.readByte());
                    byte conditionCount = scriptIn.readByte();
                    entryScriptFound = 0;

                    // 按任务进度选择起始脚本
                    for (int entryIndex = 0; entryIndex < conditionCount; ++entryIndex) {
                        int missionId = scriptIn.readUnsignedByte();
                        byte missionValue = scriptIn.readByte();
                        byte scriptId = scriptIn.readByte();
                        // Conditions are unsigned mission id, required value and script id; the
                        // first match picks the script, and the rest are still read so the stream
                        // stays aligned. With no match, no script starts below.
                        if (entryScriptFound == 0 && GameScreen.missionData[missionId] == missionValue) {
                            currentScriptId = scriptId;
                            entryScriptFound = 1;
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

            byte exitCount;
            // Each exit row is 2 + 3 x conditions bytes, laid out as described at exitTable.
            exitTable = new byte[exitCount = scriptIn.readByte()][];

            for (int entryIndex = 0; entryIndex < exitCount; ++entryIndex) {
                byte targetScene = scriptIn.readByte();
                byte targetEntry = scriptIn.readByte();
                byte conditionCount = scriptIn.readByte();
                exitTable[entryIndex] = new byte[conditionCount * 3 + 2];
                exitTable[entryIndex][0] = targetScene;
                exitTable[entryIndex][1] = targetEntry;

                for (int j = 0; j < conditionCount; ++j) {
                    exitTable[entryIndex][j * 3 + 2] = scriptIn.readByte();
                    exitTable[entryIndex][j * 3 + 3] = scriptIn.readByte();
                    exitTable[entryIndex][j * 3 + 4] = scriptIn.readByte();
                }
            }

            // The marker short is consumed whether or not it is 1003; only 1003 brings the object
            // section.
            if (scriptIn.readShort() == 1003) {
                byte objectCount = scriptIn.readByte();
                GameScreen.sceneObjects = null;
                // The first three object records are not scene objects: the first is read and
                // discarded and the next two set up heroes 1 and 2, so objectCount must be at
                // least 3.
                GameScreen.sceneObjects = new Trigger[objectCount - 3];
                scriptIn.readUTF();
                scriptIn.readByte();
                scriptIn.readByte();
                scriptIn.readByte();
                scriptIn.readByte();
                byte conditionCount = scriptIn.readByte();

                for (int k = 0; k < conditionCount; ++k) {
                    scriptIn.readByte();
                    scriptIn.readByte();
                    scriptIn.readByte();
                }

                // Heroes 1 and 2 get animation, tile position and visibility; their extra triples
                // are skipped.
                for (int heroIdx = 1; heroIdx < 3; ++heroIdx) {
                    scriptIn.readUTF();
                    MenuScreen.allHeroes[heroIdx].setAnimation(scriptIn.readByte());
                    int posX = scriptIn.readByte() * 24 + 12;
                    int posY = scriptIn.readByte() * 24 + 24;
                    MenuScreen.allHeroes[heroIdx].setPosition(posX, posY);
                    MenuScreen.allHeroes[heroIdx].present = scriptIn.readByte() != 0;
                    byte extraCount = scriptIn.readByte();

                    for (int k = 0; k < extraCount; ++k) {
                        scriptIn.readByte();
                        scriptIn.readByte();
                        scriptIn.readByte();
                    }
                }

                for (int m = 0; m < GameScreen.sceneObjects.length; ++m) {
                    GameScreen.sceneObjects[m] = new Trigger("/animationFile/" + scriptIn.readUTF(), 0);
                    GameScreen.sceneObjects[m].startAnimation = scriptIn.readByte();
                    GameScreen.sceneObjects[m].setAnimation(GameScreen.sceneObjects[m].startAnimation);
                    int posX = scriptIn.readByte() * 24 + 12;
                    int posY = scriptIn.readByte() * 24 + 24;
                    GameScreen.sceneObjects[m].setPosition(posX, posY);
                    GameScreen.sceneObjects[m].layer = 50 + m;
                    GameScreen.sceneObjects[m].collidable = true;
                    GameScreen.sceneObjects[m].objectKind = scriptIn.readByte();
                    // Kind 1 loses its shadow; kind 2 also becomes untouchable.
                    if (GameScreen.sceneObjects[m].objectKind != 0) {
                        if (GameScreen.sceneObjects[m].objectKind == 1) {
                            GameScreen.sceneObjects[m].hasShadow = false;
                        } else if (GameScreen.sceneObjects[m].objectKind == 2) {
                            GameScreen.sceneObjects[m].hasShadow = false;
                            GameScreen.sceneObjects[m].touchable = false;
                        }
                    }

                    // Paths containing any of these three names lose shadow and touchability
                    // whatever their kind; otherwise a path containing "null" loses its shadow but
                    // is made touchable.
                    if (GameScreen.sceneObjects[m].filePath.indexOf("hudie") == -1 && GameScreen.sceneObjects[m].filePath.indexOf("hua") == -1 && GameScreen.sceneObjects[m].filePath.indexOf("lianhua") == -1) {
                        if (GameScreen.sceneObjects[m].filePath.indexOf("null") != -1) {
                            GameScreen.sceneObjects[m].hasShadow = false;
                            GameScreen.sceneObjects[m].touchable = true;
                        }
                    } else {
                        GameScreen.sceneObjects[m].hasShadow = false;
                        GameScreen.sceneObjects[m].touchable = false;
                    }

                    GameScreen.sceneObjects[m].velocityY = 1;
                    // Triggers are triples whose first byte is made unsigned, so -2 becomes 254.
                    byte triggerCount = scriptIn.readByte();
                    GameScreen.sceneObjects[m].triggerData = new int[triggerCount * 3];

                    for (int triggerIndex = 0; triggerIndex < triggerCount; ++triggerIndex) {
                        GameScreen.sceneObjects[m].triggerData[triggerIndex * 3] = scriptIn.readByte();
                        if (GameScreen.sceneObjects[m].triggerData[triggerIndex * 3] < 0) {
                            GameScreen.sceneObjects[m].triggerData[triggerIndex * 3] = 256 - Math.abs(GameScreen.sceneObjects[m].triggerData[triggerIndex * 3]);
                        }

                        GameScreen.sceneObjects[m].triggerData[triggerIndex * 3 + 1] = scriptIn.readByte();
                        GameScreen.sceneObjects[m].triggerData[triggerIndex * 3 + 2] = scriptIn.readByte();
                    }
                }
            }

            // Script blocks: each 1004 marker is followed by the script id, a line count and, per
            // line, a length-prefixed byte array. The loop stops at the first other short;
            // reaching end of stream here throws and skips the entry start below.
            while (scriptIn.readShort() == 1004) {
                byte scriptId = scriptIn.readByte();
                short lineCount;
                byte[][] lines = new byte[lineCount = scriptIn.readShort()][];

                for (int j = 0; j < lineCount; ++j) {
                    lines[j] = new byte[scriptIn.readShort()];
                    scriptIn.readFully(lines[j]);
                }

                // Stored under the id's decimal string; an existing script with the same id is
                // replaced.
                scriptCache.put(Integer.toString(scriptId), lines);
            }

            loadStage = "初始化脚本动画";
            if (entryScriptFound != 0) {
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
                // Closed in finally so a failed load still releases the stream.
                scriptIn.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }
}
