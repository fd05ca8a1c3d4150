/*
 * Extends Unit with combat fields and damage-number bookkeeping. addDamageNumber fills the ring of
 * slots, and drawEffect hands all rendering to FightEffects.drawEnemyEffects.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TrailEffect extends Unit {
    public boolean acted = false;
    /** Ring buffer of 10 floating damage numbers: [value, drift side, ticks shown] */
    public int[][] damageNumbers = new int[10][3];
    public int damageNumberHead;
    /** Slot occupancy flags */
    public boolean[] damageNumberShown;
    public int damageNumberSide;
    public int homeX;
    public int homeY;
    public int[] stats;
    public int[] skills;
    public int dotDamage;
    public int hpGain;
    public int enemyId;

    public TrailEffect(String file, int id, int enemyId) {
        super(file, id);
        damageNumberHead = 0;
        homeY = 0;
        stats = new int[11];
        dotDamage = 0;
        hpGain = 0;
        damageNumberShown = new boolean[10];
        damageNumberSide = 0;
        homeX = 0;
        this.enemyId = enemyId;
    }

    /**
     * Writes at the head and then advances it, so the eleventh number overwrites the first: head 9
     * wraps to 0.
     */
    public final void addDamageNumber(int damage) {
        damageNumbers[damageNumberHead][0] = damage;
        damageNumbers[damageNumberHead][1] = damageNumberSide;
        damageNumbers[damageNumberHead][2] = 0;
        damageNumberShown[damageNumberHead] = true;
        damageNumberHead = ++damageNumberHead % 10;
        // The side alternates 0, 1, 0, so consecutive numbers go to opposite sides.
        damageNumberSide = ++damageNumberSide % 2;
    }

    public final void drawEffect(Graphics g) {
        FightEffects.drawEnemyEffects(this, g);
    }
}
