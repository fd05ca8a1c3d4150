/*
 * Manages timed status effects in battle. It builds effect objects from skill table rows, attaches
 * them to heroes and enemies, folds their stat changes into the units' stats, counts them down
 * each round, and draws their icons and skill animations. Each unit keeps its effects in an array
 * that grows or shrinks by copying, and null stands for no effects. Each effect records its stat
 * changes in its own six-slot stats array, so every refresh first takes all recorded changes back
 * out and then recomputes them. Per-round damage is gathered by resumable scans that keep their
 * cursor in BattleScene fields and queue actions after each hit; the apply methods later read the
 * total from the unit's dotDamage.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds no instance state of its own. The non-static add and remove methods are reached through
 * BattleScene.battleEffects, and the icon array is shared by every instance.
 */
public final class FightEffects {

    /**
     * Effect type codes 0 to 4 are also the row index into effectIcons and into the found grid
     * used when drawing icons, so a new type needs both arrays to grow.
     */
    public static final int DAMAGE_OVER_TIME = 0;

    public static final int FREEZE = 1;

    public static final int SPEED = 2;

    public static final int BUFF = 3;
    /**
     * Subtype codes for BUFF effects. refreshHeroStats also handles BUFF subtypes 2, 3 and 5 by
     * their literal values, and addHeroEffect treats subtype 6 as a cleanse.
     */
    public static final int BUFF_INCREASE_ATK = 0;
    public static final int BUFF_INCREASE_DODGE = 1;
    /**
     * Shares the value 4 with DEBUFF, but the two codes belong to different spaces: this one is a
     * subtype and DEBUFF is a type.
     */
    public static final int BUFF_INCREASE_CRIT = 4;

    public static final int DEBUFF = 4;

    /**
     * Holds one icon strip per effect type, filled by the constructor; the subtype picks a
     * 15-pixel-wide column of the strip when it is drawn. The array is static, so the images
     * loaded by the most recently constructed instance are the ones drawn.
     */
    public static Image effectIcons[] = new Image[5];

    //Constructor
    public FightEffects() {
        // Loads buffer0.png to buffer4.png from the fight animation folder, one for each effect
        // type code.
        for (int i = 0; i < 5; i++) {
            effectIcons[i] = Draw.loadImage("/animationFile/fight/buffer" + i + ".png");
        }
    }
    
    /**
     * Builds the effect object for the given type and scales its strength from the active hero's
     * magic attack. The skill's row in EFFECT_TABLE is skillTable[skillId][0]; column 6 is a
     * percentage, and column 2 is passed on unchanged. For example, magic attack 80 with column 6
     * equal to 25 gives 80 * 25 / 100 = 20. BattleScene.activeHero picks the battle hero, and its
     * layer selects the GameScreen hero. Returns null for a type outside 0 to 4.
     */
    private static Item createPlayerEffect(int type, int subType, int skillId) {
        switch (type) {
            case DAMAGE_OVER_TIME:
                return new Indicator(type,GameScreen.heroes[BattleScene.heroes[BattleScene.activeHero].layer].magicAttack * Disciple.EFFECT_TABLE[Disciple.skillTable[skillId][0]][6] / 100  ,
                                                              Disciple.EFFECT_TABLE[Disciple.skillTable[skillId][0]][2],
                                                              subType,
                                                              skillId);
            case FREEZE:
                return new DefenseEffect(type,GameScreen.heroes[BattleScene.heroes[BattleScene.activeHero].layer].magicAttack * Disciple.EFFECT_TABLE[Disciple.skillTable[skillId][0]][6] / 100 ,
                                                                      Disciple.EFFECT_TABLE[Disciple.skillTable[skillId][0]][2],
                                                                      subType,
                                                                      skillId);
            case SPEED:
                return new SpeedEffect(type,GameScreen.heroes[BattleScene.heroes[BattleScene.activeHero].layer].magicAttack * Disciple.EFFECT_TABLE[Disciple.skillTable[skillId][0]][6] / 100 ,
                                                                    Disciple.EFFECT_TABLE[Disciple.skillTable[skillId][0]][2],
                                                                    subType,
                                                                    skillId);
            case BUFF:
                return new ScreenManager(type,GameScreen.heroes[BattleScene.heroes[BattleScene.activeHero].layer].magicAttack * Disciple.EFFECT_TABLE[Disciple.skillTable[skillId][0]][6] / 100 ,
                                                                      Disciple.EFFECT_TABLE[Disciple.skillTable[skillId][0]][2],
                                                                      subType,
                                                                      skillId);
            case DEBUFF:
                return new DebuffEffect(type,GameScreen.heroes[BattleScene.heroes[BattleScene.activeHero].layer].magicAttack * Disciple.EFFECT_TABLE[Disciple.skillTable[skillId][0]][6] / 100 ,
                                                                      Disciple.EFFECT_TABLE[Disciple.skillTable[skillId][0]][2],
                                                                      subType,
                                                                      skillId);
        }
        return null;
    }
    /**
     * Builds effects the same way as createPlayerEffect, except that the strength is scaled from
     * the active enemy's stats[5]. Only the BUFF case still scales from the active hero's magic
     * attack. Integer division truncates, so 33 * 50 / 100 gives 16.
     */
    private static Item createEffect(int type, int subType, int skillId) {
        switch (type) {
            case DAMAGE_OVER_TIME:
                return new Indicator(type, BattleScene.enemies[BattleScene.activeEnemy].stats[5] * Disciple.EFFECT_TABLE[Disciple.skillTable[skillId][0]][6] / 100  ,
                                                              Disciple.EFFECT_TABLE[Disciple.skillTable[skillId][0]][2],
                                                              subType,
                                                              skillId);
            case FREEZE:
                return new DefenseEffect(type, BattleScene.enemies[BattleScene.activeEnemy].stats[5] * Disciple.EFFECT_TABLE[Disciple.skillTable[skillId][0]][6] / 100 ,
                                                                      Disciple.EFFECT_TABLE[Disciple.skillTable[skillId][0]][2],
                                                                      subType,
                                                                      skillId);
            case SPEED:
                return new SpeedEffect(type, BattleScene.enemies[BattleScene.activeEnemy].stats[5] * Disciple.EFFECT_TABLE[Disciple.skillTable[skillId][0]][6] / 100 ,
                                                                    Disciple.EFFECT_TABLE[Disciple.skillTable[skillId][0]][2],
                                                                    subType,
                                                                    skillId);
            case BUFF:
                return new ScreenManager(type, GameScreen.heroes[BattleScene.heroes[BattleScene.activeHero].layer].magicAttack * Disciple.EFFECT_TABLE[Disciple.skillTable[skillId][0]][6] / 100 ,
                                                                      Disciple.EFFECT_TABLE[Disciple.skillTable[skillId][0]][2],
                                                                      subType,
                                                                      skillId);
            case DEBUFF:
                return new DebuffEffect(type,BattleScene.enemies[BattleScene.activeEnemy].stats[5] * Disciple.EFFECT_TABLE[Disciple.skillTable[skillId][0]][6] / 100 ,
                                                                      Disciple.EFFECT_TABLE[Disciple.skillTable[skillId][0]][2],
                                                                      subType,
                                                                      skillId);
        }
        return null;
    }
    /**
     * Appends a new effect to a hero and rebuilds the hero's effect-driven stat changes. For BUFF
     * subtype 6 it then strips every damage-over-time, freeze and debuff effect. The array is
     * replaced by a copy one slot longer, so any other holder of the old array keeps seeing the
     * old contents.
     */
    private void addHeroEffect(Hero unit, int type, int subType, int skillId) {
        Item effect = createPlayerEffect(type, subType, skillId);
        Item newEffects[] = null;
        if (unit.effects == null) {
            unit.effects = new Item[1];
            unit.effects[0] = effect;
        } else {
            // Grows by exactly one slot. Existing effects keep their order, which matters because
            // refreshHeroStats applies them in array order.
            newEffects = new Item[unit.effects.length + 1];
            for (int i = 0; i < unit.effects.length; i++) {
                newEffects[i] = unit.effects[i];
            }
            newEffects[newEffects.length - 1] = effect;
            unit.effects = newEffects;
        }
        // Runs before the cleanse below so the new buff's own changes are in place first; each
        // removal then runs the refresh again.
        refreshHeroStats(unit);
        // The loop never empties the array, because the subtype 6 buff just added is a BUFF and
        // stays, so unit.effects is never null while this scan runs.
        if (type == BUFF && subType == 6) {
            for (int i = 0; i < unit.effects.length; i++) {
                if (unit.effects[i].type == DAMAGE_OVER_TIME || unit.effects[i].type == FREEZE
                    || unit.effects[i].type == DEBUFF) {
                    removeHeroEffect(unit, i);
                    // removeHeroEffect shifts later effects down one slot, so the index steps back
                    // to check the effect that moved into slot i.
                    i--;
                }
            }
        }
    }
    /**
     * Appends an effect to an enemy the same way as addHeroEffect, but builds it with
     * createPlayerEffect, so its strength comes from the active hero's magic attack. Enemies get
     * no cleanse step.
     */
    private void addEnemyEffect(TrailEffect enemy, int type, int subType, int skillId) {
        Item effect = createPlayerEffect(type, subType, skillId);
        Item newEffects[] = null;
        if (enemy.effects == null) {
            enemy.effects = new Item[1];
            enemy.effects[0] = effect;
        } else {
            newEffects = new Item[enemy.effects.length + 1];
            for (int i = 0; i < enemy.effects.length; i++) {
                newEffects[i] = enemy.effects[i];
            }
            newEffects[newEffects.length - 1] = effect;
            enemy.effects = newEffects;
        }
        // Recomputes the enemy's debuff changes so the new entry takes effect at once.
        refreshEnemyStats(enemy);
    }
    /**
     * Rebuilds all effect-driven stat changes on the GameScreen hero linked by unit.layer. The
     * first pass takes every recorded change back out and zeroes it, which returns the hero to its
     * stats without effects. The second pass recomputes each change in array order and adds it
     * back. Each change is read from the stats as they stand after earlier effects, so stacks
     * compound: two level 0 attack buffs on attack 100 give 100 + 100 = 200, then 200 + 200 = 400.
     * Any effect this method does not handle ends with all six slots at zero.
     */
    private static void refreshHeroStats(Hero unit) {
        if (unit.effects != null) {
            //Removes its previous iterations stats
            for (int i = 0; i < unit.effects.length; i++) {
                // Effect stat slots map to hero stats as follows: 0 physical attack, 1 physical
                // defense, 2 dodge, 3 crit, 4 magic attack, 5 magic defense. The add-back lines
                // below and removeHeroEffect use the same mapping.
                GameScreen.heroes[unit.layer].physicalAttack  -= unit.effects[i].stats[0];
                GameScreen.heroes[unit.layer].physicalDefense -= unit.effects[i].stats[1];
                GameScreen.heroes[unit.layer].dodgeRate -= unit.effects[i].stats[2];
                GameScreen.heroes[unit.layer].critRate -= unit.effects[i].stats[3];
                GameScreen.heroes[unit.layer].magicAttack  -= unit.effects[i].stats[4];
                GameScreen.heroes[unit.layer].magicDefense -= unit.effects[i].stats[5];
                // Zeroing is required; without it, a later refresh or removal would subtract the
                // same change twice.
                for (int j = 0; j < 6; j++) {
                    unit.effects[i].stats[j] = 0;
                }
            }
            //Refreshes its the units stats
            for (int i = 0; i < unit.effects.length; i++) {
                switch (unit.effects[i].type) {
                    case BUFF:
                        {
                        switch (unit.effects[i].subType) {
                            case BUFF_INCREASE_ATK:
                                {
                                // The skill level is read from the hero that carries the effect,
                                // using the effect's skillId. A level outside 0 to 2 leaves the
                                // slots at zero, so the += lines below add nothing.
                                switch (GameScreen.heroes[unit.layer].getSkillLevel(unit.effects[i].skillId)) {
                                    // Level 0 doubles attack and magic attack and halves both
                                    // defenses; for example, attack 200 and defense 100 become 400
                                    // and 50.
                                    case 0:
                                        {
                                        //Increase ATK
                                        unit.effects[i].stats[0] = (GameScreen.heroes[unit.layer].physicalAttack  * 100) / 100;
                                        //Decrease Defense
                                        unit.effects[i].stats[1] = (-(GameScreen.heroes[unit.layer].physicalDefense) * 50) / 100;
                                        //Increase Magic
                                        unit.effects[i].stats[4] =  (GameScreen.heroes[unit.layer].magicAttack * 100) / 100;
                                        //Decrease Magic Defense
                                        unit.effects[i].stats[5] = (-(GameScreen.heroes[unit.layer].magicDefense) * 50) / 100;
                                        break;
                                        }
                                    // Level 1: attack 200 gains 250 and reaches 450, and defense
                                    // 100 loses 40 and drops to 60.
                                    case 1:
                                        {
                                        //Increase ATK
                                        unit.effects[i].stats[0] = (GameScreen.heroes[unit.layer].physicalAttack  * 125) / 100;
                                        //Decrease Defense
                                        unit.effects[i].stats[1] = (-(GameScreen.heroes[unit.layer].physicalDefense) * 40) / 100;
                                        //Increase Magic
                                        unit.effects[i].stats[4] =  (GameScreen.heroes[unit.layer].magicAttack * 125) / 100;
                                        //Decrease Magic Defense
                                        unit.effects[i].stats[5] = (-(GameScreen.heroes[unit.layer].magicDefense) * 40) / 100;
                                        break;
                                        }
                                    // Level 2: attack 200 gains 320 and reaches 520, and both
                                    // defenses lose 40 percent as at level 1.
                                    case 2:
                                        {
                                        //Increase ATK
                                        unit.effects[i].stats[0] = (GameScreen.heroes[unit.layer].physicalAttack  * 160) / 100;
                                        //Decrease Defense
                                        unit.effects[i].stats[1] = (-(GameScreen.heroes[unit.layer].physicalDefense) * 40) / 100;
                                        //Increase Magic
                                        unit.effects[i].stats[4] =  (GameScreen.heroes[unit.layer].magicAttack * 160) / 100;
                                        //Decrease Magic Defense
                                        unit.effects[i].stats[5] = (-(GameScreen.heroes[unit.layer].magicDefense) * 40) / 100;
                                        break;
                                        }
                                }
                                // The dodge and crit slots stay at zero for this subtype, so only
                                // these four stats change.
                                GameScreen.heroes[unit.layer].physicalAttack   += unit.effects[i].stats[0];
                                GameScreen.heroes[unit.layer].physicalDefense   += unit.effects[i].stats[1];
                                GameScreen.heroes[unit.layer].magicAttack   += unit.effects[i].stats[4];
                                GameScreen.heroes[unit.layer].magicDefense += unit.effects[i].stats[5];
                                break;
                                }
                            case BUFF_INCREASE_DODGE:
                                {
                                // Dodge gains a flat amount by level rather than a share of the
                                // current rate, so stacked dodge buffs add up linearly.
                                switch (GameScreen.heroes[unit.layer].getSkillLevel(unit.effects[i].skillId)) {
                                    case 0:
                                        //Increases Dodge
                                        unit.effects[i].stats[2] = 2000;
                                        break;
                                    case 1:
                                        //Increases Dodge
                                        unit.effects[i].stats[2] = 2500;
                                        break;
                                    case 2:
                                        //Increases Dodge
                                        unit.effects[i].stats[2] = 3000;
                                        break;
                                }
                                GameScreen.heroes[unit.layer].dodgeRate += unit.effects[i].stats[2];
                                break;
                                }
                            // Crit gains a flat 10000 with no skill level lookup.
                            case BUFF_INCREASE_CRIT:
                                //Increases Crit
                                unit.effects[i].stats[3] = 10000;

                                GameScreen.heroes[unit.layer].critRate += unit.effects[i].stats[3];
                                break;
                            // Subtype 2 adds twice the current attack and magic attack, which
                            // triples them: attack 150 becomes 450.
                            case 2:
                                {
                                //Increases Attack stat
                                unit.effects[i].stats[0] = (GameScreen.heroes[unit.layer].physicalAttack  * 2);
                                //Increases Magic stat
                                unit.effects[i].stats[4] = (GameScreen.heroes[unit.layer].magicAttack   * 2);

                                GameScreen.heroes[unit.layer].physicalAttack += unit.effects[i].stats[0];
                                GameScreen.heroes[unit.layer].magicAttack  += unit.effects[i].stats[4];
                                break;
                                }
                            // Subtype 3 raises both defenses by 30, 40 or 50 percent by skill
                            // level; defense 90 at level 1 gains 36 and reaches 126.
                            case 3:
                                {
                                switch (GameScreen.heroes[unit.layer].getSkillLevel(unit.effects[i].skillId)) {
                                    case 0:
                                        //Increases Defense
                                        unit.effects[i].stats[1] = (GameScreen.heroes[unit.layer].physicalDefense * 30) / 100;
                                        //Increases Magic Defense
                                        unit.effects[i].stats[5] = (GameScreen.heroes[unit.layer].magicDefense * 30) / 100;
                                        break;
                                    case 1:
                                        //Increases Defense
                                        unit.effects[i].stats[1] = (GameScreen.heroes[unit.layer].physicalDefense * 40) / 100;
                                        //Increases Magic Defense
                                        unit.effects[i].stats[5] = (GameScreen.heroes[unit.layer].magicDefense * 40) / 100;
                                        break;
                                    case 2:
                                        //Increases Defense
                                        unit.effects[i].stats[1] = (GameScreen.heroes[unit.layer].physicalDefense * 50) / 100;
                                        //Increases Magic Defense
                                        unit.effects[i].stats[5] = (GameScreen.heroes[unit.layer].magicDefense * 50) / 100;
                                        break;
                                }

                                GameScreen.heroes[unit.layer].physicalDefense += unit.effects[i].stats[1];
                                GameScreen.heroes[unit.layer].magicDefense += unit.effects[i].stats[5];
                                break;
                                }
                            // Subtype 5 adds the current values, which doubles attack and magic
                            // attack.
                            case 5:
                                {
                                //Increases Attack stat
                                unit.effects[i].stats[0] = GameScreen.heroes[unit.layer].physicalAttack;
                                //Increases Magic stat
                                unit.effects[i].stats[4] = GameScreen.heroes[unit.layer].magicAttack;

                                GameScreen.heroes[unit.layer].physicalAttack += unit.effects[i].stats[0];
                                GameScreen.heroes[unit.layer].magicAttack  += unit.effects[i].stats[4];
                                break;
                                }
                        }
                        break;
                        }
                    // A debuff halves both defenses as they stand after earlier effects. The
                    // negation happens before the division, so an odd value truncates toward zero:
                    // defense 101 gives -5050 / 100 = -50 and leaves 51.
                    case DEBUFF:
                        //Decreases its Defense and Magic Defense by half
                        unit.effects[i].stats[1] = (-(GameScreen.heroes[unit.layer].physicalDefense) * 50) / 100;
                        unit.effects[i].stats[5] = (-(GameScreen.heroes[unit.layer].magicDefense) * 50) / 100;

                        GameScreen.heroes[unit.layer].physicalDefense += unit.effects[i].stats[1];
                        GameScreen.heroes[unit.layer].magicDefense += unit.effects[i].stats[5];
                        break;
                    }
            }
        }
    }
    /**
     * Enemy version of refreshHeroStats. Effect slot j maps to enemy.stats[j + 1], so slots 0 to 5
     * cover enemy stats 1 to 6, and stats[0], which applyEnemyRoundDamage lowers, is never touched
     * here. Only DEBUFF effects are recomputed; every other effect ends with its slots at zero.
     */
    private static void refreshEnemyStats(TrailEffect enemy) {
        if (enemy.effects != null) {
            //Removes its previous iterations stats
            for (int i = 0; i < enemy.effects.length; i++) {
                for (int j = 0; j < 6; j++) {
                    // Must run for every effect before any recompute, so the debuff below halves
                    // stats that no longer hold earlier debuff changes.
                    enemy.stats[j + 1] -= enemy.effects[i].stats[j];
                }
                for (int j = 0; j < 6; j++) {
                    enemy.effects[i].stats[j] = 0;
                }
            }
            //Refreshes its the units stats
            for (int i = 0; i < enemy.effects.length; i++) {
                switch (enemy.effects[i].type) {
                    // Halves enemy.stats[2] and stats[6] and writes the changes to effect slots 1
                    // and 5, so the first pass above maps them back to the same stats. Two debuffs
                    // compound: 80 becomes 40, then 20.
                    case DEBUFF:
                        //Decreases its Defense and Magic Defense by half

                        enemy.effects[i].stats[1] = (-(enemy.stats[2]) * 50) / 100;
                        enemy.effects[i].stats[5] = (-(enemy.stats[6]) * 50) / 100;
                        enemy.stats[2] += enemy.effects[i].stats[1];
                        enemy.stats[6] += enemy.effects[i].stats[5];
                        break;
                    }
            }
        }
    }
    /**
     * Takes the effect at index off a hero. Its recorded changes are subtracted first; the array
     * is then rebuilt without it, or set to null if it was the only one, and the remaining effects
     * are recomputed. Requires a non-null array and an index inside it. A caller looping over the
     * array must step its index back after each call, as tickEffects and addHeroEffect do.
     */
    public final void removeHeroEffect(Hero unit, int index) {
        Item remaining[] = null;
        // Subtracting here is needed because refreshHeroStats only removes the changes of effects
        // still in the array.
        GameScreen.heroes[unit.layer].physicalAttack -= unit.effects[index].stats[0];
        GameScreen.heroes[unit.layer].physicalDefense -= unit.effects[index].stats[1];
        GameScreen.heroes[unit.layer].dodgeRate -= unit.effects[index].stats[2];
        GameScreen.heroes[unit.layer].critRate -= unit.effects[index].stats[3];
        GameScreen.heroes[unit.layer].magicAttack  -= unit.effects[index].stats[4];
        GameScreen.heroes[unit.layer].magicDefense -= unit.effects[index].stats[5];
        int remainingCount = 0;
        // A single effect leaves null rather than an empty array, which is the same marker the
        // add, check and draw methods test for.
        if (unit.effects.length == 1) {
            remaining = null;
        } else {
            remaining = new Item[unit.effects.length - 1];
            for (int i = 0; i < unit.effects.length; i++) {
                if (i != index) {
                    remaining[remainingCount] = unit.effects[i];
                    remainingCount++;
                }
            }
        }
        unit.effects = remaining;
        // Recomputes the other effects, because their percentage changes were taken from stats
        // that still included the removed effect.
        refreshHeroStats(unit);
    }
    /**
     * Enemy counterpart of removeHeroEffect. The removed effect's recorded values are taken out of
     * the enemy's stats before the array is rebuilt and refreshEnemyStats recomputes the rest.
     */
    private void removeEnemyEffect(TrailEffect enemy, int index) {
        Item remaining[] = null;
        enemy.stats[1] -= enemy.effects[index].stats[0];
        enemy.stats[2] -= enemy.effects[index].stats[1];
        enemy.stats[4] -= enemy.effects[index].stats[2];
        enemy.stats[3] -= enemy.effects[index].stats[3];
        enemy.stats[5]  -= enemy.effects[index].stats[4];
        enemy.stats[6] -= enemy.effects[index].stats[5];
        int remainingCount = 0;
        if (enemy.effects.length == 1) {
            remaining = null;
        } else {
            remaining = new Item[enemy.effects.length - 1];
            for (int i = 0; i < enemy.effects.length; i++) {
                if (i != index) {
                    remaining[remainingCount] = enemy.effects[i];
                    remainingCount++;
                }
            }
        }
        enemy.effects = remaining;
        refreshEnemyStats(enemy);
    }
    /**
     * Returns true when any effect on the hero has type FREEZE, whatever its subtype or remaining
     * turns; returns false for a null array.
     */
    public static boolean isFrozen(Hero unit) {
        if (unit.effects == null) {
            return false;
        }
        for (int i = 0; i < unit.effects.length; i++) {
            if (unit.effects[i].type == FREEZE) {
                return true;
            }
        }
        return false;
    }
    /**
     * Same test as isFrozen, for an enemy's effect array.
     */
    public static boolean isEnemyFrozen(TrailEffect enemy) {
        if (enemy.effects == null) {
            return false;
        }
        for (int i = 0; i < enemy.effects.length; i++) {
            if (enemy.effects[i].type == FREEZE) {
                return true;
            }
        }
        return false;
    }
    /**
     * Ends a round for every collidable unit. Each effect loses one turn and has its applied flag
     * cleared, so the round damage scans can pick it up again, and effects that reach zero are
     * removed. Units whose collidable flag is off keep their effects unchanged. Enemies are
     * processed before heroes.
     */
    public final void tickEffects(TrailEffect[] enemies, Hero[] heroes) {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].collidable) {
                // The null check sits in the loop condition because removing the last effect sets
                // the array to null.
                for (int j = 0; enemies[i].effects != null && j < enemies[i].effects.length; j++) {
                    enemies[i].effects[j].turns--;
                    enemies[i].effects[j].applied = false;
                    // An effect with one turn left is removed on this tick, and the removal also
                    // refreshes the unit's stats.
                    if (enemies[i].effects[j].turns == 0) {
                        removeEnemyEffect(enemies[i], j);
                        // Steps back because the removal shifted later effects down into slot j.
                        j--;
                    }
                }
            }

        }
        for (int i = 0; i < heroes.length; i++) {

            if (heroes[i].collidable) {
                for (int j = 0; heroes[i].effects != null && j < heroes[i].effects.length; j++) {
                    heroes[i].effects[j].turns--;
                    heroes[i].effects[j].applied = false;
                    if (heroes[i].effects[j].turns == 0) {
                        removeHeroEffect(heroes[i], j);
                        j--;
                    }
                }
            }
        }
    }
    /**
     * Finds the next per-round damage hit on the enemies and queues it, resuming from
     * BattleScene.activeEnemy and BattleScene.effectIndex, which act as a cursor kept between
     * calls. On an effect with non-zero turn damage that is not yet applied, it totals every
     * effect on that enemy with the same type and subtype into dotDamage, queues the damage
     * actions and returns without moving the cursor. Once every enemy has been scanned, it
     * finishes the slot and resets activeEnemy to 0.
     */
    public static void collectEnemyRoundDamage(TrailEffect[] enemies, int slot) {
        while (BattleScene.activeEnemy < enemies.length) {
            if (enemies[BattleScene.activeEnemy].collidable && enemies[BattleScene.activeEnemy].effects != null) {
                // effectIndex is reset to 0 only when moving to the next enemy, so a resumed call
                // continues inside the same enemy's array.
                while (BattleScene.effectIndex < enemies[BattleScene.activeEnemy].effects.length) {
                    // On the next call this index is already marked applied and the scan moves
                    // past it, so each group produces one hit per round.
                    if (enemies[BattleScene.activeEnemy].effects[BattleScene.effectIndex].getTurnDamage() != 0
                            && enemies[BattleScene.activeEnemy].effects[BattleScene.effectIndex].applied == false) {
                        int effectType = enemies[BattleScene.activeEnemy].effects[BattleScene.effectIndex].type;
                        int effectSubType = enemies[BattleScene.activeEnemy].effects[BattleScene.effectIndex].subType;
                        // Gives one grouped total: two effects of the same type and subtype
                        // dealing 12 and 8 per turn make a single hit of 20. Both are marked
                        // applied, so neither is counted again this round.
                        enemies[BattleScene.activeEnemy].dotDamage = 0;
                        // statusRow takes the EFFECT_TABLE row of the effect found and selects the
                        // animation below; rows other than 2 and 0 leave the sprite's animation as
                        // it was.
                        BattleScene.statusRow = Disciple.skillTable[enemies[BattleScene.activeEnemy].effects[BattleScene.effectIndex].skillId][0];
                        for (int i = 0; i < enemies[BattleScene.activeEnemy].effects.length; i++) {
                            if (enemies[BattleScene.activeEnemy].effects[i].type == effectType
                                    && enemies[BattleScene.activeEnemy].effects[i].subType == effectSubType) {
                                enemies[BattleScene.activeEnemy].effects[i].applied = true;
                                enemies[BattleScene.activeEnemy].dotDamage += enemies[BattleScene.activeEnemy].effects[i].getTurnDamage();
                            }
                        }
                        switch (BattleScene.statusRow) {
                            case 2:
                                BattleLogic.skillSprite.setAnimation(1);
                                break;
                            case 0:
                                BattleLogic.skillSprite.setAnimation(2);
                                break;
                        }
                        // Action 28 goes to the front of the queue, this slot is finished, and
                        // action 34 is added at the back; the return leaves the cursor on the
                        // group just handled.
                        BattleScene.prependAction(28, BattleScene.actionQueue);
                        BattleScene.finishAction(slot);

                        BattleScene.appendAction(34, BattleScene.actionQueue);
                        return;
                    } else {
                        BattleScene.effectIndex++;
                    }
                }
            }
            // Reached when an enemy is not collidable, has no effects, or has all its effects
            // skipped; the cursor moves to the next enemy's first effect.
            BattleScene.effectIndex = 0;
            BattleScene.activeEnemy++;
        }
        // effectIndex is already 0 here, set by the last pass of the loop, unless the enemy array
        // was empty.
        BattleScene.finishAction(slot);
        BattleScene.activeEnemy = 0;
    }
    /**
     * Hero counterpart of collectEnemyRoundDamage. It uses BattleScene.activeHero as the unit
     * cursor, lets statusRow 12 also select animation 2, and queues actions 29 and 35 in place of
     * 28 and 34.
     */
    public static void collectHeroRoundDamage(Hero[] heroes, int slot) {
        while (BattleScene.activeHero < heroes.length) {
            if (heroes[BattleScene.activeHero].collidable && heroes[BattleScene.activeHero].effects != null) {
                while (BattleScene.effectIndex < heroes[BattleScene.activeHero].effects.length) {
                    if (heroes[BattleScene.activeHero].effects[BattleScene.effectIndex].getTurnDamage() != 0
                            && heroes[BattleScene.activeHero].effects[BattleScene.effectIndex].applied == false) {
                        int effectType = heroes[BattleScene.activeHero].effects[BattleScene.effectIndex].type;
                        int effectSubType = heroes[BattleScene.activeHero].effects[BattleScene.effectIndex].subType;
                        heroes[BattleScene.activeHero].dotDamage = 0;
                        BattleScene.statusRow = Disciple.skillTable[heroes[BattleScene.activeHero].effects[BattleScene.effectIndex].skillId][0];
                        for (int i = 0; i < heroes[BattleScene.activeHero].effects.length; i++) {
                            if (heroes[BattleScene.activeHero].effects[i].type == effectType
                                    && heroes[BattleScene.activeHero].effects[i].subType == effectSubType) {
                                heroes[BattleScene.activeHero].effects[i].applied = true;
                                heroes[BattleScene.activeHero].dotDamage += heroes[BattleScene.activeHero].effects[i].getTurnDamage();
                            }
                        }
                        switch (BattleScene.statusRow) {
                            case 2:
                                BattleLogic.skillSprite.setAnimation(1);
                                break;
                            case 0:
                            case 12:
                                BattleLogic.skillSprite.setAnimation(2);
                                break;
                        }
                        BattleScene.prependAction(29, BattleScene.actionQueue);
                        BattleScene.finishAction(slot);

                        BattleScene.appendAction(35, BattleScene.actionQueue);
                        return;
                    } else {
                        BattleScene.effectIndex++;
                    }
                }
            }
            BattleScene.effectIndex = 0;
            BattleScene.activeHero++;
        }
        BattleScene.finishAction(slot);
        BattleScene.activeHero = 0;
    }
    /**
     * Draws one 15 by 15 icon above the hero for each distinct type and subtype pair among its
     * effects, so stacked copies show only once. Icons run left to right from posX - 22 at posY -
     * 80, ordered by type and then by subtype rather than by when they were added.
     */
    public static void drawHeroEffects(Hero unit, Graphics g) {

        if (unit.effects == null) {
            return;
        }
        // Sized for types 0 to 4 and subtypes 0 to 6; a type or subtype beyond these throws
        // ArrayIndexOutOfBoundsException.
        boolean[][] effectsFound = new boolean[5][7];
        for (int i = 0; i < unit.effects.length; i++) {
            effectsFound[unit.effects[i].type][unit.effects[i].subType] = true;
        }
        int count = 0;
        for (int i = 0; i < effectsFound.length; i++) {
            for (int j = 0; j < effectsFound[i].length; j++) {
                if (effectsFound[i][j]) {
                    // The clip limits drawing to one 15-pixel cell, and the strip is shifted left
                    // by subtype * 15 so that subtype's column falls inside the cell. For example,
                    // type 3, subtype 4 drawn as the second icon has its cell at posX - 7 and
                    // buffer3 drawn from posX - 67, which shows strip pixels 60 to 74. MIDP treats
                    // anchor 0 as top-left.
                    g.setClip(unit.posX - 22 + (count * 15), unit.posY - 80, 15, 15);
                    g.drawImage(effectIcons[i], (unit.posX - 22 - (j * 15)) + (count * 15), unit.posY - 80, 0);
                    count++;
                }
            }
        }
    }
    /**
     * Enemy version of drawHeroEffects; the icon row sits stats[9] + 22 pixels above posY instead
     * of a fixed 80.
     */
    public static void drawEnemyEffects(TrailEffect enemy, Graphics g) {
        if (enemy.effects == null) {
            return;
        }
        boolean[][] effectsFound = new boolean[5][7];
        for (int i = 0; i < enemy.effects.length; i++) {
            effectsFound[enemy.effects[i].type][enemy.effects[i].subType] = true;
        }
        int count = 0;
        for (int i = 0; i < effectsFound.length; i++) {
            for (int j = 0; j < effectsFound[i].length; j++) {
                if (effectsFound[i][j]) {
                    g.setClip(enemy.posX - 22 + (count * 15), enemy.posY - enemy.stats[9] - 22, 15, 15);
                    g.drawImage(effectIcons[i], (enemy.posX - 22 - (j * 15)) + (count * 15), enemy.posY - enemy.stats[9] - 22, 0);
                    count++;
                }
            }
        }

    }
    /**
     * Advances the skill animation on enemies and applies the skill's effect on frame 1. When
     * nextFrame returns true, action 23 is put at the front of the queue and the slot is finished.
     * The effect type and subtype come from EFFECT_TABLE columns 0 and 4 of the row for
     * BattleLogic.skillIndex. statusRow 0, 2 and 8 hit only the active enemy; rows 1 and 6 hit
     * every collidable enemy marked targeted; other rows add nothing.
     */
    public static void updateStatusOnEnemies(int slot) {
        if (BattleLogic.skillSprite.nextFrame()) {
            BattleScene.prependAction(23, BattleScene.actionQueue);
            BattleScene.finishAction(slot);
        }
        // The check runs after the frame has advanced, and the effect is added on every call that
        // finds the sprite at frame 1.
        if (BattleLogic.skillSprite.frameIndex == 1) {
            switch (BattleScene.statusRow) {
                case 0:
                case 2:
                case 8:
                    BattleScene.battleEffects.addEnemyEffect(BattleScene.enemies[BattleScene.activeEnemy], Disciple.EFFECT_TABLE[Disciple.skillTable[BattleLogic.skillIndex][0]][0], Disciple.EFFECT_TABLE[Disciple.skillTable[BattleLogic.skillIndex][0]][4], BattleLogic.skillIndex);
                    return;
                case 1:
                case 6:
                    for (int i = 0; i < BattleScene.enemies.length; i++) {
                        if (BattleScene.enemies[i].collidable && BattleScene.enemies[i].targeted) {
                            BattleScene.battleEffects.addEnemyEffect(BattleScene.enemies[i], Disciple.EFFECT_TABLE[Disciple.skillTable[BattleLogic.skillIndex][0]][0], Disciple.EFFECT_TABLE[Disciple.skillTable[BattleLogic.skillIndex][0]][4], BattleLogic.skillIndex);
                        }
                    }
                    return;
            }


        }
    }
    /**
     * Draws the current skill frame on each enemy that updateStatusOnEnemies affects for the same
     * statusRow, so the two switches must keep the same row groups.
     */
    public static void drawStatusOnEnemies(Graphics g) {
        switch (BattleScene.statusRow) {
            case 0:
            case 2:
            case 8:
                BattleLogic.skillSprite.drawFrame(g, BattleScene.enemies[BattleScene.activeEnemy].posX, BattleScene.enemies[BattleScene.activeEnemy].posY);
                return;
            case 1:
            case 6:
                for (int i = 0; i < BattleScene.enemies.length; i++) {
                    if (BattleScene.enemies[i].collidable && BattleScene.enemies[i].targeted) {
                        BattleLogic.skillSprite.drawFrame(g, BattleScene.enemies[i].posX, BattleScene.enemies[i].posY);
                    }
                }
                return;
        }
    }
    /**
     * Hero counterpart of updateStatusOnEnemies, with three groups. Rows 0, 2, 8 and 9 hit the
     * active hero; rows 1, 10, 11 and 12 hit every collidable targeted hero; rows 3, 4, 5 and 7
     * hit the hero at BattleScene.targetHero. Unlike the enemy version, finishing the animation
     * queues no extra action.
     */
    public static void updateStatusOnHeroes(int slot) {
        if (BattleLogic.skillSprite.nextFrame()) {
            BattleScene.finishAction(slot);
        }
        if (BattleLogic.skillSprite.frameIndex == 1) {
            switch (BattleScene.statusRow) {
                case 0:
                case 2:
                case 8:
                case 9:
                    BattleScene.battleEffects.addHeroEffect(BattleScene.heroes[BattleScene.activeHero], Disciple.EFFECT_TABLE[Disciple.skillTable[BattleLogic.skillIndex][0]][0], Disciple.EFFECT_TABLE[Disciple.skillTable[BattleLogic.skillIndex][0]][4], BattleLogic.skillIndex);
                    return;
                case 1:
                case 10:
                case 11:
                case 12:
                    for (int i = 0; i < BattleScene.heroes.length; i++) {
                        if (BattleScene.heroes[i].collidable && BattleScene.heroes[i].targeted) {
                            BattleScene.battleEffects.addHeroEffect(BattleScene.heroes[i], Disciple.EFFECT_TABLE[Disciple.skillTable[BattleLogic.skillIndex][0]][0], Disciple.EFFECT_TABLE[Disciple.skillTable[BattleLogic.skillIndex][0]][4], BattleLogic.skillIndex);
                        }
                    }
                    return;
                case 3:
                case 4:
                case 5:
                case 7:
                    BattleScene.battleEffects.addHeroEffect(BattleScene.heroes[BattleScene.targetHero], Disciple.EFFECT_TABLE[Disciple.skillTable[BattleLogic.skillIndex][0]][0], Disciple.EFFECT_TABLE[Disciple.skillTable[BattleLogic.skillIndex][0]][4], BattleLogic.skillIndex);
                    return;
            }
        }
    }
    /**
     * Draws the skill frame on the same heroes that updateStatusOnHeroes picks for each statusRow
     * group.
     */
    public static void drawStatusOnHeroes(Graphics g) {
        switch (BattleScene.statusRow) {
            case 0:
            case 2:
            case 8:
            case 9:
                BattleLogic.skillSprite.drawFrame(g, BattleScene.heroes[BattleScene.activeHero].posX, BattleScene.heroes[BattleScene.activeHero].posY);
                return;
            case 1:
            case 10:
            case 11:
            case 12:
                for (int i = 0; i < BattleScene.heroes.length; i++) {
                    if (BattleScene.heroes[i].collidable && BattleScene.heroes[i].targeted) {
                        BattleLogic.skillSprite.drawFrame(g, BattleScene.heroes[i].posX, BattleScene.heroes[i].posY);
                    }
                }
                return;
            case 3:
            case 4:
            case 5:
            case 7:
                BattleLogic.skillSprite.drawFrame(g, BattleScene.heroes[BattleScene.targetHero].posX, BattleScene.heroes[BattleScene.targetHero].posY);
                return;
        }
    }
    /**
     * Applies the dotDamage total left by collectEnemyRoundDamage to the active enemy's stats[0].
     * An enemy at zero or below stops being collidable, so the tick, scan and targeted loops skip
     * it. It also switches to animation 3 and gets action 31 at the front of the queue. The slot
     * is finished in either case.
     */
    public static void applyEnemyRoundDamage(int slot) {
        BattleScene.enemies[BattleScene.activeEnemy].addDamageNumber(BattleScene.enemies[BattleScene.activeEnemy].dotDamage);
        BattleScene.enemies[BattleScene.activeEnemy].stats[0] -= BattleScene.enemies[BattleScene.activeEnemy].dotDamage;
        if (BattleScene.enemies[BattleScene.activeEnemy].stats[0] <= 0) {
            BattleScene.enemies[BattleScene.activeEnemy].collidable = false;
            BattleScene.enemies[BattleScene.activeEnemy].setAnimation(3);
            BattleScene.prependAction(31, BattleScene.actionQueue);
        }

        BattleScene.finishAction(slot);
    }
    /**
     * Passes the hero's dotDamage total from collectHeroRoundDamage to showAndTakeDamage on each
     * call. When nextFrame on the skill sprite returns true, the slot is finished and the hero
     * returns to its idle animation.
     */
    public static void applyHeroRoundDamage(int slot) {
        BattleScene.heroes[BattleScene.activeHero].showAndTakeDamage(BattleScene.heroes[BattleScene.activeHero].dotDamage);
        if (BattleLogic.skillSprite.nextFrame()) {

            BattleScene.finishAction(slot);
            BattleScene.heroes[BattleScene.activeHero].setAnimation(BattleScene.heroes[BattleScene.activeHero].idleAnimation);
        }
    }
}
