/*
 * Battle-side hero unit. It keeps per-turn flags and pending amounts, and writes HP, fury, mana
 * and experience into the GameScreen.heroes entry indexed by its inherited layer field. Damage
 * passes through showAndTakeDamage, which queues a floating number and applies only positive
 * damage. takeDamage and heal choose the idle animation from the resulting HP.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Hero extends Unit {
  public boolean acted = false;
  public boolean defending = false;
  public boolean dodged = false;
  public int speed = 0;

  public int expGain = 0;

  public int healAmount = 0;

  public int manaGain = 0;
  public int idleAnimation = 0;
  public int dotDamage = 0;
  public int hpGain = 0;
  /**
   * Ring of ten floating damage numbers, each holding the value, the side (0 or 1) and a third
   * field that starts at 0.
   */
  public int[][] damageNumbers = new int[10][3];
  public int damageNumberHead = 0;
  public boolean[] damageNumberShown = new boolean[10];
  public int damageNumberSide = 0;
  
  public Hero(String file, int id) {
    super(file, id);
  }
  
  public final boolean levelUp() {
    boolean leveledUp = GameScreen.heroes[layer].tryLevelUp();
    if (leveledUp) {
      setAnimation(0);
    }
    // The message is set whether or not the level-up succeeded.
    BattleScene.message = GameScreen.heroNames[layer] + "升到" + GameScreen.heroes[layer].level + "级";
    return leveledUp;
  }
  
  /**
   * Any nonzero damage adds 10 fury, capped at 400. At zero HP the hero gets idle animation 13 and
   * stops being collidable.
   */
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
      idleAnimation = 13;
      collidable = false;
    } else if (GameScreen.heroes[layer].hp < 30 * GameScreen.heroes[layer].maxHp / 100) {
      idleAnimation = defending ? 8 : 11;
    } else {
      idleAnimation = defending ? 8 : 0;
    }
  }
  
  /**
   * Clamps HP to maxHp and restores collidability in both branches, so healing from zero revives
   * the hero.
   */
  public final void heal() {
    GameScreen.heroes[layer].hp += healAmount;
    if (GameScreen.heroes[layer].hp > GameScreen.heroes[layer].maxHp) {
      GameScreen.heroes[layer].hp = GameScreen.heroes[layer].maxHp;
    }
    if (GameScreen.heroes[layer].hp >= 30 * GameScreen.heroes[layer].maxHp / 100) {
      idleAnimation = 0;
      collidable = true;
    } else {
      idleAnimation = 11;
      collidable = true;
    }
    setAnimation(idleAnimation);
  }
  
  public final void gainMana() {
    GameScreen.heroes[layer].mana += manaGain;
    if (GameScreen.heroes[layer].mana > GameScreen.heroes[layer].maxMana) {
      GameScreen.heroes[layer].mana = GameScreen.heroes[layer].maxMana;
    }
  }
  
  public final void addXp(int xp) {
    expGain = xp;
    GameScreen.heroes[layer].exp += expGain;
  }
  
  /**
   * The entry is recorded even when no damage is applied.
   */
  public final void showAndTakeDamage(int damage) {
    if (isImmune()) {
      // While immune, a -100000 sentinel is queued, and no damage is taken because it isn't
      // positive.
      damage = -100000;
    }
    damageNumbers[damageNumberHead][0] = damage;
    damageNumbers[damageNumberHead][1] = damageNumberSide;
    damageNumbers[damageNumberHead][2] = 0;
    damageNumberShown[damageNumberHead] = true;
    // The head wraps modulo 10, overwriting the oldest entry. The side alternates 0, 1, 0 so
    // successive numbers alternate sides.
    damageNumberHead = ++damageNumberHead % 10;
    damageNumberSide = ++damageNumberSide % 2;
    if (damage > 0) {
      takeDamage(damage);
    }
  }
  
  /**
   * True if any effect grants immunity; false when there are no effects.
   */
  public final boolean isImmune() {
    if (effects != null) {
      for (int i = 0; i < effects.length; i++) {
        if (effects[i].grantsImmunity()) {
          return true;
        }
      }
    }
    return false;
  }
  
  public final void drawStatusIcons(Graphics g) {
    FightEffects.drawHeroEffects(this, g);
  }
}
