package unnamed;

/** Debuff: its stat changes are applied by FightEffects.refreshEnemyStats/refreshHeroStats. */
public final class DebuffEffect extends Item {
    public DebuffEffect(int type, int value, int turns, int subType, int skillId) {
        super(type, value, turns, subType, skillId);
    }

    public final boolean grantsImmunity() {
        return false;
    }

    /**
     * Debuffs deal no damage at the end of the round; only their stat changes count.
     */
    public final int getTurnDamage() {
        return 0;
    }
}
