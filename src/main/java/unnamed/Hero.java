package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Hero extends Unit {
  public boolean autoAttack = false;
  public boolean defending = false;
  public boolean dodgeChance = false;
  public int speed = 0;

  public int bonus = 0;

  public int regen = 0;

  public int defenseBonus = 0;
  public int state = 0;
  public int frame = 0;
  public int spGain = 0;
  public int[][] actionQueue = new int[10][3];
  public int queueHead = 0;
  public boolean[] queueUsed = new boolean[10];
  public int turnParity = 0;
  
  public Hero(String imageName, int layer) {
    super(imageName, layer);
  }
  
  public final boolean levelUp() {
    boolean leveledUp = GameScreen.heroes[layer].tryLevelUp();
    if (leveledUp) {
      setAnimation(0);
    }
    BattleScene.message = GameScreen.titleStrings[layer] + "升到" + GameScreen.heroes[layer].level + "级";
    return leveledUp;
  }
  
  public final void takeDamage(int damage) {
    if (damage != 0) {
      GameScreen.heroes[layer].fury += 10;
      if (GameScreen.heroes[layer].fury >= 400) {
        GameScreen.heroes[layer].fury = 400;
      }
    }
    GameScreen.heroes[layer].hp -= damage;
    if (GameScreen.heroes[layer].hp <= 0) {
      GameScreen.heroes[layer].hp = 0;
      state = 13;
      collidable = false;
    } else if (GameScreen.heroes[layer].hp < 30 * GameScreen.heroes[layer].maxHp / 100) {
      state = defending ? 8 : 11;
    } else {
      state = defending ? 8 : 0;
    }
  }
  
  public final void heal() {
    GameScreen.heroes[layer].hp += regen;
    if (GameScreen.heroes[layer].hp > GameScreen.heroes[layer].maxHp) {
      GameScreen.heroes[layer].hp = GameScreen.heroes[layer].maxHp;
    }
    if (GameScreen.heroes[layer].hp >= 30 * GameScreen.heroes[layer].maxHp / 100) {
      state = 0;
      collidable = true;
    } else {
      state = 11;
      collidable = true;
    }
    setAnimation(state);
  }
  
  public final void gainMana() {
    GameScreen.heroes[layer].mana += defenseBonus;
    if (GameScreen.heroes[layer].mana > GameScreen.heroes[layer].maxMana) {
      GameScreen.heroes[layer].mana = GameScreen.heroes[layer].maxMana;
    }
  }
  
  public final void addXp(int xp) {
    bonus = xp;
    GameScreen.heroes[layer].exp += bonus;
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
    if (effects != null) {
      for (int i = 0; i < effects.length; i++) {
        if (effects[i].isLocked()) {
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
