/*
 * Item subclass for a speed change whose two hooks are fixed: it grants no immunity and deals no
 * round-end damage.
 */
package unnamed;

/** Speed change; no skill row makes one. */
public final class SpeedEffect extends Item {
    public SpeedEffect(int type, int value, int turns, int subType, int skillId) {
        super(type, value, turns, subType, skillId);
    }

    public final boolean grantsImmunity() {
        return false;
    }

    public final int getTurnDamage() {
        return 0;
    }
}
