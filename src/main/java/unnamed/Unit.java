package unnamed;

import javax.microedition.lcdui.Graphics;

public class Unit extends Sprite {
  public Item[] effects;
  public boolean hidden = false;
  public boolean targeted;
  
  public Unit(String layout, int image) {
    super(layout, image);
  }
  
  public void render(Graphics g) {
  }
}
