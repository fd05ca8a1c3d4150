/*
 * Item variant that never grants immunity; subType 0 deals value every turn, subType 1 only when
 * turns is 1.
 */
package unnamed;

public final class Indicator extends Item
{
	public Indicator(int type, int value, int turns, int subType, int skillId)
	{
		super(type, value, turns, subType, skillId);
	}

	public final boolean grantsImmunity()
	{
		return false;
	}

	public final int getTurnDamage()
	{
		switch (subType)
		{
			case 0:
				return value;

			case 1:
				return turns == 1 ? value : 0;
		}

		return 0;
	}
}
