package unnamed;

/**
 * A status effect on a battle unit (Unit.effects), made by FightEffects from a
 * row of Disciple.EFFECT_TABLE: 0 damage over time, 1 freeze, 2 speed,
 * 3 buff, 4 debuff.
 */
public abstract class Item {
    public int type;
    /** Damage or strength of the effect */
    public int value;
    /** Rounds left; FightEffects removes the effect at 0 */
    public int turns;
    /**
     * Read per subclass; for a buff (ScreenManager) sub-type 6 grants immunity.
     */
    public int subType;
    /** Skill that cast it */
    public int skillId;
    /** Stat changes kept while the effect lasts: attack, defense, dodge, crit, magic, magic defense */
    public int[] stats = new int[6];
    /** True once applied this round */
    public boolean applied = false;

    /**
     * The stat changes start all zero and applied starts false; the constructor sets neither.
     */
    public Item(int type, int value, int turns, int subType, int skillId) {
        this.type    = type;
        this.value   = value;
        this.turns   = turns;
        this.subType = subType;
        this.skillId = skillId;
    }

    /** True while the unit is immune to damage and statuses. */
    public abstract boolean grantsImmunity();

    /** Damage dealt at the end of the round. */
    public abstract int getTurnDamage();
}
