/*
 * Global configuration, filled by a static initializer. It loads the save slots first, then reads
 * a binary resource. From it, it takes the screen size, which overwrites the 240×320 defaults and
 * their halves, and, when soundEnabled is set, the stage name, description and count tables. Any
 * exception prints a stack trace and leaves the fields as far as they had been set.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class GameConfig {
  public static int screenWidth = 240;

  public static int screenHeight = 320;
  /**
   * Half sizes are derived from the defaults here and recomputed after the resource sets the real
   * size.
   */
  public static int halfWidth = screenWidth >> 1;
  public static int halfHeight = screenHeight >> 1;
  public static String[] stageNames = null;
  public static String[] stageDescriptions = null;
  public static int[] stageCounts = null;
  public static boolean musicOn = false;
  public static SoundPlayer2 musicPlayer = new SoundPlayer2();
  public static int recordToLoad = 0;
  public static int sceneNumber = 2;
  public static int entryPoint = 1;
  public static String[][] saveSlotLabels = new String[3][3];
  public static boolean soundEnabled = true;
  public static boolean skipSoundPrompt = true;
  
  static {
    SaveStore.loadSaveSlots();
    InputStream is = new Object().getClass().getResourceAsStream("/scnb.png");
    DataInputStream dis = new DataInputStream(is);
    try {
      // the screen size string follows the first 20 bytes
      dis.skip(20L);
      String s = dis.readUTF();
      // Width comes from the first three characters and height from everything after the fourth. A
      // seven-character string gives width from characters 0–2 and height from 4–6.
      screenWidth = Integer.parseInt(s.substring(0, 3));
      screenHeight = Integer.parseInt(s.substring(4, s.length()));
      halfWidth = screenWidth >> 1;
      halfHeight = screenHeight >> 1;

      if (soundEnabled) {
        dis.readBoolean();
        dis.readInt();

        s = dis.readUTF();
        String s2 = dis.readUTF();
        String s3 = dis.readUTF();
        String saved = s;
        // The stage count is the single leading digit of the first string, so at most nine stages
        // can be listed.
        stageNames = new String[Integer.parseInt(saved.substring(0, 1))];
        stageDescriptions = new String[Integer.parseInt(saved.substring(0, 1))];
        stageCounts = new int[Integer.parseInt(saved.substring(0, 1))];
        s = saved.substring(1, saved.length());
        // The second string is split at its first ';'. Each stage's description joins its
        // bracketed piece from both halves.
        saved = s2.substring(0, s2.indexOf(';'));
        String saved2 = s2.substring(s2.indexOf(';') + 1);
        int f1 = 0;
        int e1 = 0;
        int f2 = 0;
        int e2 = 0;
        int f3 = 0;
        int e3 = 0;
        int f4 = 0;
        int e4 = 0;
        // Each table keeps its own cursor. The i-th "[...]" item of every string belongs to stage
        // i.
        for (int i = 0; i < stageNames.length; i++) {
          f1 = s.indexOf("[", e1) + 1;
          e1 = s.indexOf(']', f1);
          stageNames[i] = s.substring(f1, e1);
          f2 = saved.indexOf("[", e2) + 1;
          e2 = saved.indexOf(']', f2);
          f4 = saved2.indexOf("[", e4) + 1;
          e4 = saved2.indexOf(']', f4);
          stageDescriptions[i] = saved.substring(f2, e2) + saved2.substring(f4, e4);
          f3 = s3.indexOf('[', e3) + 1;
          e3 = s3.indexOf(']', f3);
          stageCounts[i] = Integer.parseInt(s3.substring(f3, e3));
        }
      }

    } catch(Exception ex) {
      ex.printStackTrace();
    } finally {
      try { dis.close(); } catch(Exception c) {c.printStackTrace();}
    }
  }
}
