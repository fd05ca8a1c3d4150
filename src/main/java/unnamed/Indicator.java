package unnamed;

public final class Indicator extends Item
{
	public Indicator(int posX, int posY, int width, int height, int state)
	{
		super(posX, posY, width, height, state);
	}

	public final boolean isLocked()
	{
		return false;
	}

	public final int getValue()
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
