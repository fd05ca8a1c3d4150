package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Trigger
  extends Sprite
{
  public byte trapKind = 0;
  public int[] triggerData = null;
  
  public Trigger(String name, int id)
  {
    super(name, id);
  }
  
  // Entries are (mission index, expected value, scene id) triples.
  public final int findActiveTrigger()
  {
    for (int i = 0; i < triggerData.length; i += 3) {
      if (GameScreen.missionData[triggerData[i]] == triggerData[(i + 1)])
      {
        ScriptEngine.currentSceneId = triggerData[(i + 2)];
        return layer;
      }
    }
    return -1;
  }
  
  public final void setPosition(int x, int y)
  {
    originY = x;
    zOrder = y;
  }
  
  // Updates the screen position and reports whether it lies inside the visible area.
  public final boolean canRemove()
  {
    if (dead)
    {
      posX = (originY + SoundPlayer.originX - SoundPlayer.scrollCol * 24);
      posY = (zOrder + SoundPlayer.originY - SoundPlayer.scrollRow * 24);
      if ((posX > -32) && (posX < GameConfig.screenWidth + 32) && (posY > -32) && (posY < GameConfig.screenHeight + 32))
      {
        solid = true;
        return true;
      }
    }
    solid = false;
    return false;
  }
  
  public final void onTouch(int direction, int distance)
  {
    switch (direction)
    {
    case 0: 
      zOrder -= distance;
      break;
    case 1: 
      zOrder += distance;
      break;
    case 2: 
      originY -= distance;
      break;
    case 3: 
      originY += distance;
    }
  }
  
  public final void draw(Graphics g)
  {
    if (velocityX == 10) {
      if (GameScreen.missionData[triggerData[0]] == 0)
      {
        if (ANIM_INDEX != 0) {
          setAnimation(0);
        }
      }
      else if (ANIM_INDEX != 2) {
        setAnimation(2);
      }
    }
    super.draw(g);
  }
}
