package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Data of one .x animation file, shared by every Sprite made from that file
 * (Sprite.cache). The PNG images are shared by name among all files.
 */
public class AnimationData {
    /** Images loaded so far, their names, and how many image slots use each */
    public static Image[] sharedImages = null;
    public static String[] sharedNames = null;
    public static int[] sharedCounts = null;

    public Image[] images;
    public String[] imageNames;
    /** Per frame: source x, y, width, height, image index */
    public short[][] frames;
    /** Per part: frame index, dx, dy, transform */
    public short[][] parts;
    /** Per sequence: its part indices */
    public short[][] sequences;
    /** Per animation: the sequence shown in each of its frames */
    public short[][] animations;
    /** Sprites using this data */
    public int refCount = 0;
    /** File path, the key in Sprite.cache */
    public String name;

    /** Gives back this file's images to the shared table and drops its data. */
    public final void release() {
        for (int i = 0; imageNames != null && i < imageNames.length; i++) {
            for (int j = 0; imageNames[i] != null && j < sharedNames.length; j++) {
                if (!sharedNames[j].equals(imageNames[i])) continue;
                if (--sharedCounts[j] == 0) {
                    Image[] newImages = new Image[sharedNames.length - 1];
                    String[] newNames = new String[sharedNames.length - 1];
                    int[] newCounts = new int[sharedNames.length - 1];
                    for (int k = 0, n = 0; k < sharedNames.length; k++) {
                        if (k == j) continue;
                        newImages[n] = sharedImages[k];
                        newNames[n] = sharedNames[k];
                        newCounts[n++] = sharedCounts[k];
                    }
                    sharedImages = newImages;
                    sharedNames = newNames;
                    sharedCounts = newCounts;
                }
                break;
            }
            images[i] = null;
        }
        images = null;
        imageNames = null;
        frames = null;
        parts = null;
        sequences = null;
        animations = null;
    }
}
