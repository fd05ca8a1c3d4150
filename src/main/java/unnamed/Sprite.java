/*
 * Draws and steps through frame-based animations whose data is read from a binary .x resource.
 * Each animation is a list of sequence indices, and each sequence is a list of part indices. A
 * part is a frame index with an x/y offset and a transform, and a frame is a source rectangle plus
 * an index into the image table. Loaded AnimationData is shared through the static cache by file
 * path and reference-counted: loadSprite adds a reference and release removes one, dropping the
 * data and its cache entry when none remain. Images are further shared across all files by name in
 * AnimationData's static tables.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animated sprite that loads frame/part data from a .x binary file.
 * Each frame is a sequence of parts, each drawn with its own transform.
 * Resources are shared via a static hashtable cache.
 */
public class Sprite {
    public int layer        = 0;
    /**
     * Row of animation.animations in use. setAnimation wraps it to the number of animations.
     */
    public int animIndex   = 0;
    /**
     * Position within that row. Each entry names the sequence of parts to draw for this frame.
     */
    public int frameIndex  = 0;
    public boolean cameraFollows  = false;
    /**
     * The shared data that drawFrame reads. It is set by loadSprite and cleared by release when
     * the last reference goes.
     */
    public AnimationData animation = null;
    /**
     * Holds the data this sprite created on a cache miss. A cache hit leaves it untouched.
     */
    public AnimationData loadedData = null;
    public int missionMarker      = 0;
    /**
     * Anchor used by draw and hitTest. Part offsets are added to it when drawing.
     */
    public int posX         = 0;
    public int posY         = 0;
    public int objectMapX      = 0;
    public int objectMapY       = 0;
    public boolean onScreen    = true;
    public boolean collidable = true;
    public boolean present     = false;
    public boolean hasShadow  = true;
    public boolean touchable = true;
    public int objectKind    = 0;
    public int velocityY    = 0;
    /**
     * Serves as the key into cache and as the resource name, to which loadSprite appends .x.
     */
    public String filePath      = "";
    public int id           = 0;

    /** All loaded animation data cached by file path to enable sharing */
    public static Hashtable cache = new Hashtable();

    /**
     * @param file File path (without extension) of the .x animation data
     * @param id   Sprite identifier
     */
    public Sprite(String file, int id) {
        // filePath must be set before loadSelf, which uses it both as the cache key and as the
        // resource name.
        filePath  = file;
        this.id = id;
        loadSelf();
    }

    public final void loadSelf() {
        // Each call adds one reference. Calling it twice on one sprite therefore needs two release
        // calls before the data is freed.
        loadSprite(filePath, this);
    }

    /**
     * Checks whether the point (px, py) falls within the sprite's box.
     * Hit area: 22px wide (x ± 11), 16px tall (y ± 8).
     */
    public final boolean hitTest(int px, int py) {
        // Bounds are inclusive: with posX 100, px from 89 to 111 hits and 112 misses.
        return px >= posX - 11 && px <= posX + 11 && py >= posY - 8 && py <= posY + 8;
    }

    /** Returns false by default. */
    public boolean update() {
        return false;
    }

    /** Does nothing by default. */
    public void move(int direction, int distance) {
    }

    /**
     * Sets the sprite position.
     */
    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    /**
     * Default render — draws the current frame at the sprite's position.
     */
    public void draw(Graphics g) {
        drawFrame(g, posX, posY);
    }

    /**
     * Draws the current animation frame at the given (x, y) position.
     * Each part's fourth value is the transform handed to the region draw;
     * for transforms 4-7 the frame's width and height are swapped.
     */
    public final void drawFrame(Graphics g, int x, int y) {
        // The clip starts at the full screen, and each part then narrows it to its own box. The
        // last part's clip is still set on g when the method returns.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // The lookup chain goes from animations[animIndex][frameIndex] to a sequence, whose
        // entries are part indices. A part row holds frame index, x offset, y offset and
        // transform. A frame row holds source x, source y, width, height and image index.
        for (int i = 0; i < animation.sequences[animation.animations[animIndex][frameIndex]].length; i++) {
            // Each transform branch chooses which corner of the part's box sits at x, y plus the
            // part offset. Parts whose transform is outside 0 to 7 draw nothing. For transform 3
            // the box is shifted left by the width and up by the height: with x 100, y 50, offset
            // (5, -3) and a 20x10 frame, it lands at (85, 37).
            if (animation.parts[animation.sequences[animation.animations[
                    animIndex][frameIndex]][i]][3] == 3) {
                // Clip origin and draw target are the same point, so only the drawn region is
                // visible.
                g.setClip(
                    x + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][1]
                            - animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][2],
                    y + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][2]
                            - animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][3],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][2],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][3]);
                Draw.drawRegionAt(g,
                    animation.images[animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][4]],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][0],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][1],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][2],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][3],
                    x + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][1]
                            - animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][2],
                    y + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][2]
                            - animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][3],
                    animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][3]);
            } else if (animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][3] == 1) {
                // Transform 1 shifts only upward, by the frame height, and keeps the left edge at
                // x plus the offset.
                g.setClip(
                    x + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][1],
                    y + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][2]
                            - animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][3],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][2],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][3]);
                Draw.drawRegionAt(g,
                    animation.images[animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][4]],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][0],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][1],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][2],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][3],
                    x + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][1],
                    y + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][2]
                            - animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][3],
                    animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][3]);
            } else if (animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][3] == 2) {
                // Transform 2 shifts only left, by the frame width, and keeps the top at y plus
                // the offset.
                g.setClip(
                    x + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][1]
                            - animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][2],
                    y + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][2],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][2],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][3]);
                Draw.drawRegionAt(g,
                    animation.images[animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][4]],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][0],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][1],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][2],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][3],
                    x + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][1]
                            - animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][2],
                    y + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][2],
                    animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][3]);
            } else if (animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][3] == 5) {
                // Transform 5 uses a box that is frame height wide and frame width tall, shifted
                // left by the height.
                g.setClip(
                    x + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][1]
                            - animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][3],
                    y + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][2],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][3],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][2]);
                Draw.drawRegionAt(g,
                    animation.images[animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][4]],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][0],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][1],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][2],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][3],
                    x + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][1]
                            - animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][3],
                    y + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][2],
                    animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][3]);
            } else if (animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][3] == 6) {
                // Transform 6 keeps the left edge and shifts up by the frame width, which is the
                // swapped box's height.
                g.setClip(
                    x + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][1],
                    y + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][2]
                            - animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][2],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][3],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][2]);
                Draw.drawRegionAt(g,
                    animation.images[animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][4]],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][0],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][1],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][2],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][3],
                    x + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][1],
                    y + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][2]
                            - animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][2],
                    animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][3]);
            } else if (animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][3] == 7) {
                // Transform 7 uses the swapped sizes and shifts both ways: left by the height and
                // up by the width.
                g.setClip(
                    x + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][1]
                            - animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][3],
                    y + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][2]
                            - animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][2],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][3],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][2]);
                Draw.drawRegionAt(g,
                    animation.images[animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][4]],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][0],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][1],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][2],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][3],
                    x + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][1]
                            - animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][3],
                    y + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][2]
                            - animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][2],
                    animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][3]);
            } else if (animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][3] == 4) {
                // Transform 4 keeps x, y plus the offset as the top-left corner, with a box of
                // height by width.
                g.setClip(
                    x + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][1],
                    y + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][2],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][3],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][2]);
                Draw.drawRegionAt(g,
                    animation.images[animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][4]],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][0],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][1],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][2],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][3],
                    x + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][1],
                    y + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][2],
                    animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][3]);
            } else if (animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][3] == 0) {
                // No flip (simple draw)
                g.setClip(
                    x + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][1],
                    y + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][2],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][2],
                    animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][3]);
                // Draws the whole image offset by the source x and y, so the clip set above
                // exposes only the frame's rectangle. With source (16, 0) and target (40, 40), the
                // image origin goes to (24, 40).
                g.drawImage(
                    animation.images[animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][4]],
                    x + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][1]
                            - animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][0],
                    y + animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][2]
                            - animation.frames[animation.parts[animation.sequences[animation.animations[animIndex][frameIndex]][i]][0]][1],
                    Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /** Starts the animation with the given index at its first frame. */
    public final void setAnimation(int index) {
        // The modulo wraps a large index: with 5 animations, index 7 selects animation 2.
        animIndex = index % animation.animations.length;
        // The frame restarts at 0 even when the same animation is chosen again.
        frameIndex   = 0;
    }

    /** Seeks directly to a frame within the current animation. */
    public final void setFrame(int index) {
        // Wraps by the current animation's length: in a 4-frame animation, index 6 gives frame 2.
        frameIndex = index % animation.animations[animIndex].length;
    }

    /** Advances to the next frame. Returns true when the animation loops back to start. */
    public final boolean nextFrame() {
        // With 4 frames, frame 3 advances to 0 and the method returns true. This marks the end of
        // one play-through.
        frameIndex = ++frameIndex % animation.animations[animIndex].length;
        return frameIndex == 0;
    }

    /** True if the current frame is the first frame of the animation. */
    public final boolean atFrameStart() {
        return frameIndex == 0;
    }

    /** Releases the animation data if no other sprites reference it. */
    public void release() {
        // A sprite whose data has already been released is skipped, so a second release call does
        // nothing.
        if (animation != null) {
            --animation.refCount;
            // At zero the data is freed and removed from the cache, so the next loadSprite for
            // this path reads the file again.
            if (animation.refCount == 0) {
                animation.release();
                cache.remove(animation.name);
                animation = null;
                System.gc();
            }
        }
    }

    /**
     * Loads sprite animation data from a cached or file-based source,
     * and assigns it to the given sprite instance.
     */
    public static final void loadSprite(String file, Sprite sprite) {
        DataInputStream reader;
        // On a cache hit, the existing data is shared and counted once more, without reading
        // anything.
        if (cache.containsKey(file)) {
            sprite.animation = (AnimationData) cache.get(file);
            sprite.animation.refCount++;
            return;
        }
        sprite.loadedData = new AnimationData();
        sprite.loadedData.name = file;
        // The entry is cached before reading. If the reads fail, the partly filled data stays in
        // the cache and is still handed out.
        cache.put(file, sprite.loadedData);
        // The resource name is the path plus .x. The header and body follow each other in one
        // stream, so they must be read in this order.
        reader = new DataInputStream(
                new Object().getClass().getResourceAsStream(
                        String.valueOf(String.valueOf(file)).concat(".x")));
        // Read errors are caught and logged inside both readers, and a failed close is caught
        // here, so a bad or absent file does not make loadSprite throw.
        readHeader(file, sprite.loadedData, reader);
        readBody(file, sprite.loadedData, reader);
        try {
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        sprite.animation = sprite.loadedData;
        sprite.animation.refCount++;
    }

    /**
     * Reads the header section of a .x file:
     * shared image table + frame coordinate data.
     */
    private static final void readHeader(String file, AnimationData data, DataInputStream reader) {
        try {
            // The image count is a signed byte, followed by one UTF name per image.
            data.images = new Image[reader.readByte()];
            data.imageNames = new String[data.images.length];
            for (int i = 0; i < data.images.length; i++) {
                data.imageNames[i] = reader.readUTF();
                // Images are shared across all animation files by name. sharedCounts records how
                // many loads use each shared image.
                if (AnimationData.sharedImages != null) {
                    boolean found = false;
                    for (int j = 0; j < AnimationData.sharedNames.length; j++) {
                        if (!AnimationData.sharedNames[j].equals(data.imageNames[i])) continue;
                        data.images[i] = AnimationData.sharedImages[j];
                        // A name that is already loaded reuses that Image and adds one to its use
                        // count.
                        AnimationData.sharedCounts[j]++;
                        found = true;
                        break;
                    }
                    // An unseen name grows each of the three parallel tables by one, copying the
                    // old entries. It then loads /animationFile/<name>.png into the new last slot
                    // with a count of 1.
                    if (!found) {
                        Image[] newImages = new Image[AnimationData.sharedImages.length + 1];
                        String[] newNames  = new String[AnimationData.sharedImages.length + 1];
                        int[]    newCounts = new int[AnimationData.sharedImages.length + 1];
                        for (int j = 0; j < AnimationData.sharedNames.length; j++) {
                            newImages[j] = AnimationData.sharedImages[j];
                            newNames[j]  = AnimationData.sharedNames[j];
                            newCounts[j] = AnimationData.sharedCounts[j];
                        }
                        newCounts[AnimationData.sharedImages.length] = 1;
                        newNames[AnimationData.sharedImages.length]  = data.imageNames[i];
                        newImages[AnimationData.sharedImages.length] =
                                Draw.loadImage(String.valueOf(String.valueOf(
                                        new StringBuffer("/animationFile/").append(data.imageNames[i]).append(".png"))));
                        data.images[i] = newImages[AnimationData.sharedImages.length];
                        // All three tables are replaced together, so they stay the same length and
                        // aligned by index.
                        AnimationData.sharedImages = newImages;
                        AnimationData.sharedNames  = newNames;
                        AnimationData.sharedCounts = newCounts;
                    }
                } else {
                    // The very first image loaded creates the tables with a single entry.
                    AnimationData.sharedImages     = new Image[1];
                    AnimationData.sharedNames      = new String[1];
                    AnimationData.sharedCounts     = new int[1];
                    AnimationData.sharedImages[0] =
                            Draw.loadImage(String.valueOf(String.valueOf(
                                    new StringBuffer("/animationFile/").append(data.imageNames[i]).append(".png"))));
                    AnimationData.sharedNames[0] = data.imageNames[i];
                    data.images[i]       = AnimationData.sharedImages[0];
                    AnimationData.sharedCounts[0] = 1;
                }
            }
            data.frames = (short[][]) null;
            // The frame count is a short, and each frame row holds five shorts.
            data.frames = new short[reader.readShort()][5];
            for (int i = 0; i < data.frames.length; i++) {
                // In the file each frame stores its image index as a byte before its four shorts.
                // It is kept in slot 4, so slots 0 to 3 hold source x, source y, width and height.
                data.frames[i][4] = (short) reader.readByte();
                data.frames[i][0] = reader.readShort();
                data.frames[i][1] = reader.readShort();
                data.frames[i][2] = reader.readShort();
                data.frames[i][3] = reader.readShort();
            }
        } catch (Exception e) {
            // Logs the file path followed by a fixed message. Whatever was read before the error
            // is kept.
            System.out.println(String.valueOf(String.valueOf(file)).concat("\u52A0\u8F7D\u5934\u6587\u4EF6\u9519\u8BEF"));
        }
    }

    /**
     * Reads the body section of a .x file:
     * parts, sequences, and animation definitions.
     */
    private static final void readBody(String file, AnimationData data, DataInputStream reader) {
        try {
            data.parts = (short[][]) null;
            // Each part is four shorts: frame index, x offset, y offset and transform. This is the
            // order in which drawFrame reads them.
            data.parts = new short[reader.readShort()][4];
            for (int i = 0; i < data.parts.length; i++) {
                data.parts[i][0] = reader.readShort();
                data.parts[i][1] = reader.readShort();
                data.parts[i][2] = reader.readShort();
                data.parts[i][3] = reader.readShort();
            }
            // Sequences vary in length: a count comes first, then for each sequence a length and
            // that many part indices.
            data.sequences = new short[reader.readShort()][];
            for (int i = 0; i < data.sequences.length; i++) {
                data.sequences[i] = new short[reader.readShort()];
                for (int j = 0; j < data.sequences[i].length; j++)
                    data.sequences[i][j] = reader.readShort();
            }
            // Animations use the same layout, with one sequence index per frame.
            data.animations = new short[reader.readShort()][];
            for (int i = 0; i < data.animations.length; i++) {
                data.animations[i] = new short[reader.readShort()];
                for (int j = 0; j < data.animations[i].length; j++)
                    data.animations[i][j] = reader.readShort();
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            // Logs the path and a fixed message after the stack trace. Fields not yet read keep
            // their earlier values.
            System.out.println(String.valueOf(String.valueOf(file)).concat("\u52A0\u8F7D\u6587\u4EF6\u6570\u636E\u9519\u8BEF"));
        }
    }
}
