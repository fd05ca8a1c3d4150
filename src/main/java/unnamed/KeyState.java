package unnamed;

public final class KeyState
{
	public static int pressedMask;

	public static void press(int keyCode)
	{
		pressedMask |= keyToBit(keyCode);
	}

	public static void release(int keyCode)
	{
		pressedMask &= ~keyToBit(keyCode);
	}

	private static int keyToBit(int keyCode)
	{
		switch (keyCode)
		{
			case 50:
			case 50002:
			case -1:
				return 1;

			case 52:
			case 50004:
			case -3:
				return 4;

			case 56:
			case 50008:
			case -2:
				return 2;

			case 54:
			case 50006:
			case -4:
				return 8;

			case 53:
			case 50005:
			case -5:
				return 16;

			default:
				return 0;
		}
	}

	public static int normalizeKey(int keyCode)
	{
		switch (keyCode)
		{
			case 50:
			case 50002:
			case -1:
				return -1;

			case 52:
			case 50004:
			case -3:
				return -3;

			case 56:
			case 50008:
			case -2:
				return -2;

			case 54:
			case 50006:
			case -4:
				return -4;

			case 53:
			case 50005:
			case -5:
				return -5;

			case 48:
			case 50000:
				return 48;

			case 49:
			case 50001:
				return 49;

			case 51:
			case 50003:
				return 51;

			case 55:
			case 50007:
				return 55;

			case 57:
			case 50009:
				return 57;

			case 35:
				return 35;

			case 42:
			case -6:
				return -6;

			case -7:
				return -7;

			default:
				return 0;
		}
	}
}
