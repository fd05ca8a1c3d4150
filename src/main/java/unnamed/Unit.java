/*
 * Sprite holding status effect items and flags, with an empty status-icon hook that Hero
 * overrides.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Unit extends Sprite {
  public Item[] effects;
  public boolean hidden = false;
  public boolean targeted;
  
  public Unit(String file, int id) {
    super(file, id);
  }
  
  public void drawStatusIcons(Graphics g) {
  }
}
