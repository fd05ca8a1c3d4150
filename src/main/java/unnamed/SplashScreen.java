/*
 * Shows the opening sequence: a logo, an optional prompt asking whether to turn sound on, then a
 * frame-timed logo animation, after which the view switches to scene 3. The integer state picks
 * the phase: -100 for the logo, -50 for the prompt and -30 for the animation. tick moves between
 * phases by counting frames, and onKeyPressed answers the prompt. reset must run at step 0 before
 * paint, since it loads the twelve images and the centring offsets that paint uses. paint only
 * reads state and frame, which tick and onKeyPressed change; onLeave drops the images.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseScreen {

    /**
     * Counts ticks within the current phase; it goes back to 0 at each phase change and drives the
     * -30 animation.
     */
    private int frame = 0;

    /**
     * Loaded by reset and cleared by onLeave.
     */
    private Image[] images = null;

    /**
     * Current phase: -100, -50 or -30.
     */
    public int state = 0;

    /**
     * Advanced by 4 per tick in the prompt phase together with scrollEnd, each wrapping over a
     * span of 208 pixels.
     */
    private int scrollY = 0;

    private int scrollEnd = 0;

    private int baseY = 0;

    /**
     * Left edge of a 176-pixel-wide area centred on the screen.
     */
    private int baseX = 0;
    /**
     * Starts in the logo phase.
     */
    public SplashScreen(GameView view) {
        this.view = view;
        this.state = -100;
    }
    /**
     * At step 0 it sets up sound, layout and images and returns true without changing step; any
     * other step value is advanced by one and false is returned.
     */
    public final boolean reset() {
        switch (step) {
            case 0:
                if (!GameConfig.skipSoundPrompt) {
                    GameConfig.musicPlayer.resourceName = "sound1.mid";
                    GameConfig.musicPlayer.loadSound(-1);
                }
                // Subtraction binds tighter than the shift, so this is half the spare width, e.g.
                // a 240-pixel screen gives 32.
                baseX = GameConfig.screenWidth - 176 >> 1;
                baseY = GameConfig.screenWidth - 208 >> 1;
                scrollEnd = baseY - 208;
                images = new Image[12];
                images[0] = Draw.loadImage("/logo/gameLogo.png");
                images[1] = Draw.loadImage("/logo/11.png");
                images[2] = Draw.loadImage("/logo/bg.png");
                images[3] = Draw.loadImage("/logo/logo2.png");
                images[4] = Draw.loadImage("/logo/logo0.png");
                images[5] = Draw.loadImage("/logo/logo1.png");
                images[6] = Draw.loadImage("/logo/xian.png");
                images[7] = Draw.loadImage("/logo/logo51.png");
                images[8] = Draw.loadImage("/logo/logo5.png");
                images[9] = Draw.loadImage("/logo/logo52.png");
                images[10] = Draw.loadImage("/logo/logo3.png");
                images[11] = Draw.loadImage("/logo/logo4.png");
                // scrollY starts at baseY and scrollEnd 208 above it, so both reach their wrap
                // points on the same tick.
                scrollY = baseY;
                break;

            default:
                step++;
                return false;
        }
        return true;
    }
    public final void paint(Graphics g) {

        g.setColor(0);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        // Fixed horizontal slots inside the centred area for the animation images.
        int logoX = baseX + 12;
        int textX = baseX + 10;
        int textX2 = baseX + 114;

        switch (state) {
        case -100:
            // Anchor 3 centres the logo on the screen.
            g.drawImage(images[0], GameConfig.halfWidth, GameConfig.halfHeight, 3);
            break;

        case -50:
            g.drawImage(images[0], GameConfig.halfWidth, GameConfig.halfHeight, 3);
            g.setColor(16777215);
            g.drawString("\u662f\u5426\u5f00\u542f\u97f3\u6548", GameConfig.halfWidth, GameConfig.screenHeight - 44, 33);
            // Tiles images[6] every 8 pixels; screenWidth / 8 + 1 copies reach the right edge,
            // e.g. 31 copies for 240 pixels.
            for (int i = 0; i < GameConfig.screenWidth / 8 + 1; i++) {
                g.drawImage(images[6], i * 8, GameConfig.screenHeight - 34, 20);
            }
            g.setClip(0, 0, 240, 320);
            if (!GameConfig.skipSoundPrompt) {
                // Each corner clip is 21 by 22; the right copy is drawn 42 pixels from the edge,
                // so its clip shows the image's columns 21 to 41 while the left shows columns 0 to
                // 20.
                g.setClip(0, GameConfig.screenHeight - 22, 21, 22);
                g.drawImage(images[1], 0, GameConfig.screenHeight, 36);
                g.setClip(GameConfig.screenWidth - 21, GameConfig.screenHeight - 22, 21, 22);
                g.drawImage(images[1], GameConfig.screenWidth - 42, GameConfig.screenHeight, 36);
            }
            break;

        case -30:
            g.drawImage(images[2], GameConfig.halfWidth, GameConfig.halfHeight, 3);
            // The animation images are limited to a 156 by 83 box beside baseX; frames 7 and 9
            // match no branch, so those frames show only the background.
            g.setClip(baseX + 10, GameConfig.halfHeight - 48, 156, 83);
            // frame counts ticks since entering this phase, so each branch lasts one or a few
            // ticks, and from frame 21 the final arrangement stays until tick leaves at frame 40.
            if (frame < 6) {
                g.drawImage(images[3], logoX, GameConfig.halfHeight - 23, 20);
                g.drawImage(images[4], logoX + 52, GameConfig.halfHeight - 15, 20);
                g.drawImage(images[5], logoX + 52 + 51, GameConfig.halfHeight - 15, 20);
            } else if (frame == 6) {
                g.drawImage(images[3], logoX, GameConfig.halfHeight - 23 + 15, 20);
                g.drawImage(images[4], logoX + 52, GameConfig.halfHeight, 20);
                g.drawImage(images[5], logoX + 52 + 51, GameConfig.halfHeight, 20);
            } else if (frame == 8) {
                g.drawImage(images[8], textX + 52, GameConfig.halfHeight - 42, 20);
            } else if (frame == 10) {
                g.drawImage(images[8], textX + 52, GameConfig.halfHeight - 42, 20);
                g.drawImage(images[7], textX2, GameConfig.halfHeight - 32, 20);
            } else if (frame == 11 || frame == 13) {
                g.drawImage(images[7], textX, GameConfig.halfHeight - 32, 20);
                g.drawImage(images[9], textX2, GameConfig.halfHeight - 32, 20);
            } else if (frame == 12) {
                g.drawImage(images[9], textX, GameConfig.halfHeight - 32, 20);
                g.drawImage(images[8], textX + 52, GameConfig.halfHeight - 42, 20);
                g.drawImage(images[7], textX2, GameConfig.halfHeight - 32, 20);
            } else if (frame == 14) {
                g.drawImage(images[3], textX + 52 + 2, GameConfig.halfHeight - 10, 20);
                g.drawImage(images[8], textX2, GameConfig.halfHeight - 42, 20);
            } else if (frame == 15) {
                g.drawImage(images[8], textX, GameConfig.halfHeight - 42, 20);
                g.drawImage(images[3], textX + 52 + 2, GameConfig.halfHeight - 10 - 6, 20);
            } else if (frame == 16) {
                g.drawImage(images[3], textX + 52 + 2, GameConfig.halfHeight - 16 - 6, 20);
                g.drawImage(images[8], textX2, GameConfig.halfHeight - 42, 20);
            } else if (frame == 17) {
                g.drawImage(images[10], textX + 2, GameConfig.halfHeight - 10 - 6, 20);
                g.drawImage(images[3], textX + 52 + 2, GameConfig.halfHeight - 16 - 6 - 4, 20);
            } else if (frame == 18) {
                g.drawImage(images[10], textX + 2, GameConfig.halfHeight - 16 - 6, 20);
                g.drawImage(images[3], textX + 52 + 2, GameConfig.halfHeight - 16 - 6, 20);
                g.drawImage(images[8], textX2, GameConfig.halfHeight - 42 - 6, 20);
            } else if (frame == 19) {
                g.drawImage(images[10], textX + 2, GameConfig.halfHeight - 16 - 6 - 4, 20);
                g.drawImage(images[3], textX + 52 + 2, GameConfig.halfHeight - 16 - 6, 20);
            } else if (frame == 20) {
                g.drawImage(images[10], textX + 2, GameConfig.halfHeight - 16 - 6, 20);
                g.drawImage(images[3], textX + 52 + 2, GameConfig.halfHeight - 16 - 6, 20);
                g.drawImage(images[11], textX2 + 2, GameConfig.halfHeight - 12, 20);
            } else if (frame >= 21) {
                g.drawImage(images[10], textX + 2, GameConfig.halfHeight - 16 - 6, 20);
                g.drawImage(images[3], textX + 52 + 2, GameConfig.halfHeight - 16 - 6, 20);
                g.drawImage(images[11], textX2 + 2, GameConfig.halfHeight - 10 - 12, 20);
            }
            // Restores the full-screen clip for later drawing.
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            break;
        }
    }
    public final void tick() {
        switch (state) {
            case -100:
                // With the prompt enabled, the logo switches to the prompt once frame passes 4;
                // otherwise it goes to the animation once frame passes 20.
                if (!GameConfig.skipSoundPrompt && frame > 4) {
                    frame = 0;
                    this.state = -50;
                    break;
                }
                if (frame > 20) {
                    frame = 0;
                    state = -30;
                }
                break;

            case -50:
                // The prompt waits for a key; only these scroll positions move meanwhile.
                scrollY += 4;
                scrollEnd += 4;
                if (scrollY >= baseY + 208) {
                    scrollY = baseY;
                }
                if (scrollEnd >= baseY) {
                    scrollEnd = baseY - 208;
                }
                break;

            case -30:
                // Music is stopped before scene 3 only when it was turned on.
                if (frame >= 40) {
                    if (GameConfig.musicOn) {
                        GameConfig.musicPlayer.stop();
                    }
                    view.changeScene(3);
                }
                break;
        }
        frame++;
        // Wraps the counter well before an int could overflow.
        if (frame > 100000) {
            frame = 0;
            if (state == -30 && frame == 6) {
                frame = 6;
            }
        }
    }
    public final void onKeyPressed(int key) {
        // Keys are acted on only during the prompt, after KeyState.normalizeKey maps them.
        if (state == -50) {
            switch (KeyState.normalizeKey(key)) {
                // -7 declines sound and -6 accepts it; both start the animation at frame 0, but
                // only -6 starts playback, and only when reset loaded the sound.
                case -7:
                    GameConfig.musicOn = false;
                    frame = 0;
                    scrollY = 0;
                    state = -30;
                    break;
                case -6:
                    scrollY = 0;
                    state = -30;
                    frame = 0;

                    GameConfig.musicOn = true;
                    if (!GameConfig.skipSoundPrompt) {
                        GameConfig.musicPlayer.play();
                    }
                    break;
            }
        }
    }
    public final void onKeyReleased(int key) {}
    /**
     * Nulls each slot and the array so the images can be collected, then asks the runtime for a
     * collection.
     */
    private void releaseImages() {
        for (int i = 0; i < images.length; i++) {
            if (images[i] != null) {
                images[i] = null;
            }
        }
        images = null;
        System.gc();
    }
    /**
     * Called on leaving the screen; images stays null until reset runs at step 0 again.
     */
    public final void onLeave() {
        releaseImages();
    }
}
