package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Hero extends Unit {
  public boolean autoAttack = false;
  public boolean defending = false;
  public boolean alive2 = false;
  public int speed = 0;

  public int bonus = 0;

  public int regen = 0;

  public int spGain = 0;
  public int state = 0;
  public int frame = 0;
  public int level = 0;
  public int[][] actionQueue = new int[10][3];
  public int queueHead = 0;
  public boolean[] queueUsed = new boolean[10];
  public int turnParity = 0;
  
  public Hero(String imageName, int layer) {
    super(imageName, layer);
  }
  
  public final boolean levelUp() {
    boolean leveledUp = Data.heroes[layer].tryLevelUp();
    if (leveledUp) {
      setAnimation(0);
    }
    BattleScene.battleMessage = Data.titleStrings[layer] + "升到" + Data.heroes[layer].level + "级";
    return leveledUp;
  }
  
  public final void takeDamage(int damage) {
    if (damage != 0) {
      Data.heroes[layer].maxEnergy += 10;
      if (Data.heroes[layer].maxEnergy >= 400) {
        Data.heroes[layer].maxEnergy = 400;
      }
    }
    Data.heroes[layer].displayAttack -= damage;
    if (Data.heroes[layer].displayAttack <= 0) {
      Data.heroes[layer].displayAttack = 0;
      state = 13;
      collidable = false;
    } else if (Data.heroes[layer].displayAttack < 30 * Data.heroes[layer].attack / 100) {
      state = defending ? 8 : 11;
    } else {
      state = defending ? 8 : 0;
    }
  }
  
  public final void heal() {
    Data.heroes[layer].displayAttack += regen;
    if (Data.heroes[layer].displayAttack > Data.heroes[layer].attack) {
      Data.heroes[layer].displayAttack = Data.heroes[layer].attack;
    }
    if (Data.heroes[layer].displayAttack >= 30 * Data.heroes[layer].attack / 100) {
      state = 0;
      collidable = true;
    } else {
      state = 11;
      collidable = true;
    }
    setAnimation(state);
  }
  
  public final void gainMana() {
    Data.heroes[layer].displayDefense += spGain;
    if (Data.heroes[layer].displayDefense > Data.heroes[layer].defense) {
      Data.heroes[layer].displayDefense = Data.heroes[layer].defense;
    }
  }
  
  public final void addXp(int xp) {
    bonus = xp;
    Data.heroes[layer].exp += bonus;
  }
  
  public final void queueAction(int action) {
    if (isSilenced()) {
      action = -100000;
    }
    actionQueue[queueHead][0] = action;
    actionQueue[queueHead][1] = turnParity;
    actionQueue[queueHead][2] = 0;
    queueUsed[queueHead] = true;
    queueHead = ++queueHead % 10;
    turnParity = ++turnParity % 2;
    if (action > 0) {
      takeDamage(action);
    }
  }
  
  public final boolean isSilenced() {
    if (skills != null) {
      for (int i = 0; i < skills.length; i++) {
        if (skills[i].isActive()) {
          return true;
        }
      }
    }
    return false;
  }
  
  public final void render(Graphics g) {
    FightEffects.drawUnitEffects(this, g);
  }
}
