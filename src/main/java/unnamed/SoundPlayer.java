package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The tile map of the current scene and the camera over it (it plays no sound).
 * Cells are 24x24 px; a cell is (picture << 8) | code. A world point (x, y) is drawn at
 * (x + originX - scrollCol * 24, y + originY - scrollRow * 24).
 */
public final class SoundPlayer {
  /** Cells [row][col]; low byte: 0 free, 1 wall, 11..20 exit, 221..238 markers; high byte: picture */
  public static short[][] tileMap = null;
  /** Number in the tile sheets' names: /scene/map<mapIndex> and /scene/map<mapIndex>f */
  public static int mapIndex = 0;
  /** Ground pictures, 24x24, left to right then top to bottom */
  public static Image mapImage = null;
  /** Front pictures on the same grid, drawn over the sprites (may be missing) */
  public static Image frontSheet = null;
  /** Map size in pixels */
  public static int mapWidth = 0;
  public static int mapHeight = 0;
  /** Cells the screen spans, rounded up */
  public static int viewCols = 0;
  public static int viewRows = 0;
  /** Camera: first visible cell, and the screen position of its top-left corner (-23..0) */
  public static int scrollCol = 0;
  public static int scrollRow = 0;
  public static int originX = 0;
  public static int originY = 0;
  /** Pixels the hero walks per frame; followers replay the move three frames later, one cell behind */
  public static final int MOVE_STEP = 8;
  /** Pixels the camera moves per scrollBy (scripts change it, then set it back to MOVE_STEP) */
  public static int scrollStep = MOVE_STEP;

  /** Loads the map of scene GameConfig.sceneNumber and puts the camera at ScriptEngine.startScrollCol/startScrollRow. */
  public static void loadMap() {
    int rows = 0;
    int cols = 0;
    tileMap = null;
    mapImage = null;
    try {
      // A missing or short file throws here; the catch logs it and the map is built from what was
      // read.
      DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/scene/map" + GameConfig.sceneNumber + ".bin"));
      mapIndex = in.readUnsignedByte();
      rows = in.readUnsignedByte();
      cols = in.readUnsignedByte();
      tileMap = new short[rows][cols];
      for (int r = 0; r < rows; r++) {
        for (int c = 0; c < cols; c++) {
          tileMap[r][c] = in.readShort();
        }
      }
      in.close();
    } catch (Exception e) {
      System.out.println("loading map error! scene " + GameConfig.sceneNumber);
      e.printStackTrace();
    }
    // If the read failed before the array was made, an empty 0x0 map stands in, so checkTile
    // returns 0 and nothing is drawn.
    if (tileMap == null) {
      rows = 0;
      cols = 0;
      tileMap = new short[0][0];
    }
    mapImage = Draw.loadImage("/scene/map" + mapIndex);
    loadFrontSheet();
    mapWidth = cols * 24;
    mapHeight = rows * 24;
    // Rounded up so a partly shown cell counts: a 240 px screen gives 10 columns, 250 px gives 11.
    viewCols = (GameConfig.screenWidth + 23) / 24;
    viewRows = (GameConfig.screenHeight + 23) / 24;
    scrollCol = ScriptEngine.startScrollCol;
    scrollRow = ScriptEngine.startScrollRow;
    originX = 0;
    originY = 0;
    // A step left changed by a script is set back with each new map.
    scrollStep = MOVE_STEP;
  }

  /** (Re)loads the front sheet, which is dropped during a battle. */
  public static void loadFrontSheet() {
    // While this is null, drawTileOverlay draws nothing.
    frontSheet = Draw.loadImage("/scene/map" + mapIndex + "f");
  }

  public static void clearMap() {
    tileMap = null;
    mapImage = null;
    frontSheet = null;
  }

  /** Code of the cell under a world point; 0 (free) outside the map. */
  public static int checkTile(int x, int y) {
    if (tileMap == null || x < 0 || y < 0 || x >= mapWidth || y >= mapHeight) {
      return 0;
    }
    // Row comes from y and column from x; only the low byte is the code.
    return tileMap[y / 24][x / 24] & 0xFF;
  }

  /** Moves the camera scrollStep px (0 up, 1 down, 2 left, 3 right), kept inside the map. */
  public static void scrollBy(int dir) {
    // Camera in world pixels. originX is -23..0, so column 3 with originX -8 gives camX 80.
    int camX = scrollCol * 24 - originX;
    int camY = scrollRow * 24 - originY;
    switch (dir) {
    case 0:
      camY -= scrollStep;
      break;
    case 1:
      camY += scrollStep;
      break;
    case 2:
      camX -= scrollStep;
      break;
    case 3:
      camX += scrollStep;
      break;
    }
    // min comes before max, so on a map smaller than the screen the camera stays at 0 rather than
    // going negative.
    camX = Math.max(0, Math.min(camX, mapWidth - GameConfig.screenWidth));
    camY = Math.max(0, Math.min(camY, mapHeight - GameConfig.screenHeight));
    scrollCol = camX / 24;
    scrollRow = camY / 24;
    // Split back into cell and offset: camX 80 gives scrollCol 3 and originX -8.
    originX = -(camX % 24);
    originY = -(camY % 24);
  }

  public static int getScrollCol() {
    return scrollCol;
  }

  public static int getScrollRow() {
    return scrollRow;
  }

  /** Draws the ground of the visible cells; outside the map stays as it is. */
  public static void drawMap(Graphics g) {
    // Both ends are inclusive, so viewCols + 1 columns and viewRows + 1 rows are drawn, covering
    // the partly shown cell when the origin is below 0.
    drawCells(g, mapImage, scrollCol, scrollRow, scrollCol + viewCols, scrollRow + viewRows);
  }

  /** Redraws the front pictures over a sprite whose feet are at screen (x, y): 24 wide, 48 high. */
  public static void drawTileOverlay(Graphics g, int x, int y) {
    if (frontSheet == null) {
      return;
    }
    // Screen point back to the world point of the sprite's feet.
    int wx = x - originX + scrollCol * 24;
    int wy = y - originY + scrollRow * 24;
    // The sprite box: 12 px left and 11 px right of the feet, 48 px up to the row just above them,
    // cut to the map.
    int x0 = Math.max(0, wx - 12);
    int x1 = Math.min(mapWidth - 1, wx + 11);
    int y0 = Math.max(0, wy - 48);
    int y1 = Math.min(mapHeight - 1, wy - 1);
    if (x0 > x1 || y0 > y1) {
      return;
    }
    // Whole-screen clip, so the cells are drawn whatever clip was set before.
    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    drawCells(g, frontSheet, x0 / 24, y0 / 24, x1 / 24, y1 / 24);
  }

  // Draws each cell's picture from img for the cells c0..c1, r0..r1 that lie in the map.
  private static void drawCells(Graphics g, Image img, int c0, int r0, int c1, int r1) {
    if (tileMap == null || img == null) {
      return;
    }
    // Pictures are numbered left to right, then top to bottom: on a 96 px wide sheet (4 a row),
    // picture 6 sits at (48, 24).
    int perRow = img.getWidth() / 24;
    int count = perRow * (img.getHeight() / 24);
    // Bounds are cut to the map here, so callers may pass cells past its edges.
    for (int r = Math.max(0, r0); r <= r1 && r < tileMap.length; r++) {
      for (int c = Math.max(0, c0); c <= c1 && c < tileMap[r].length; c++) {
        int t = tileMap[r][c] >> 8 & 0xFF;
        // Picture numbers past the end of the sheet are skipped.
        if (t < count) {
          Draw.drawRegionAt(g, img, t % perRow * 24, t / perRow * 24, 24, 24, originX + (c - scrollCol) * 24, originY + (r - scrollRow) * 24, 0);
        }
      }
    }
  }
}
