package unnamed;

/** Buff: its stat changes are applied by FightEffects.refreshHeroStats; sub-type 6 makes the unit immune. */
public final class ScreenManager extends Item {
    public ScreenManager(int type, int value, int turns, int subType, int skillId) {
        super(type, value, turns, subType, skillId);
    }

    /**
     * Only sub-type 6 makes a buff grant immunity; every other sub-type leaves the unit open.
     */
    public final boolean grantsImmunity() {
        return subType == 6;
    }

    public final int getTurnDamage() {
        return 0;
    }
}
