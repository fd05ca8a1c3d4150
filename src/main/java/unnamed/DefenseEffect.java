/*
 * Status effect that reports no immunity and no end-of-round damage from either of its two Item
 * hooks.
 */
package unnamed;

/** Freeze: the unit skips its turn (FightEffects.isFrozen). */
public final class DefenseEffect extends Item {
    public DefenseEffect(int type, int value, int turns, int subType, int skillId) {
        super(type, value, turns, subType, skillId);
    }

    public final boolean grantsImmunity() {
        // A frozen unit can still take damage and statuses.
        return false;
    }

    public final int getTurnDamage() {
        return 0;
    }
}
