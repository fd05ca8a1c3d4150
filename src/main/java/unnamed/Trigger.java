/*
 * A map object whose entries map mission states to script ids, and which starts the script of the
 * first matching state. Its position lives in objectMapX and objectMapY. update converts that
 * position to screen coordinates with a 32-pixel margin. draw switches the animation of kind-10
 * objects according to the mission value named by the first entry.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Trigger
  extends Sprite
{
  public byte startAnimation = 0;
  /**
   * Must be set before findActiveTrigger or draw, because both index it.
   */
  public int[] triggerData = null;
  
  public Trigger(String file, int id)
  {
    super(file, id);
  }
  
  // Entries are (mission index, expected value, script id) triples.
  public final int findActiveTrigger()
  {
    // Triples are scanned in order and the first match wins: {3, 1, 42} sets script 42 when
    // missionData[3] is 1.
    for (int i = 0; i < triggerData.length; i += 3) {
      if (GameScreen.missionData[triggerData[i]] == triggerData[(i + 1)])
      {
        ScriptEngine.currentScriptId = triggerData[(i + 2)];
        // The return value is the layer, not the script id.
        return layer;
      }
    }
    return -1;
  }
  
  public final void setPosition(int x, int y)
  {
    objectMapX = x;
    objectMapY = y;
  }
  
  // Updates the screen position and reports whether it lies inside the visible area.
  public final boolean update()
  {
    if (present)
    {
      posX = (objectMapX + SoundPlayer.originX - SoundPlayer.scrollCol * 24);
      posY = (objectMapY + SoundPlayer.originY - SoundPlayer.scrollRow * 24);
      // The wide margin keeps large objects active while they are partly off screen.
      if ((posX > -32) && (posX < GameConfig.screenWidth + 32) && (posY > -32) && (posY < GameConfig.screenHeight + 32))
      {
        onScreen = true;
        return true;
      }
    }
    onScreen = false;
    return false;
  }
  
  public final void move(int direction, int distance)
  {
    switch (direction)
    {
    case 0: 
      objectMapY -= distance;
      break;
    case 1: 
      objectMapY += distance;
      break;
    case 2: 
      objectMapX -= distance;
      break;
    case 3: 
      objectMapX += distance;
    }
  }
  
  public final void draw(Graphics g)
  {
    // Kind 10 shows animation 0 while the watched mission value is 0 and animation 2 otherwise,
    // and it calls setAnimation only when the animation changes.
    if (objectKind == 10) {
      if (GameScreen.missionData[triggerData[0]] == 0)
      {
        if (animIndex != 0) {
          setAnimation(0);
        }
      }
      else if (animIndex != 2) {
        setAnimation(2);
      }
    }
    super.draw(g);
  }
}
