/*
 * Maps raw key codes to input state for the game. press and release set or clear one bit in the
 * shared pressedMask for each of the keypad keys 2, 8, 4, 6 and 5. normalizeKey folds each group
 * of aliases into one code for menus.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyState
{
	public static int pressedMask;

	public static void press(int keyCode)
	{
		// Keys with no bit yield 0, so press and release leave the mask unchanged for them.
		pressedMask |= keyToBit(keyCode);
	}

	public static void release(int keyCode)
	{
		pressedMask &= ~keyToBit(keyCode);
	}

	/**
	 * Keypad 2, 8, 4, 6 and 5, along with their 5000x and negative aliases, map to bits 1, 2, 4, 8
	 * and 16.
	 */
	private static int keyToBit(int keyCode)
	{
		switch (keyCode)
		{
			case Canvas.KEY_NUM2:
			case 50002:
			case -1:
				return 1;

			case Canvas.KEY_NUM4:
			case 50004:
			case -3:
				return 4;

			case Canvas.KEY_NUM8:
			case 50008:
			case -2:
				return 2;

			case Canvas.KEY_NUM6:
			case 50006:
			case -4:
				return 8;

			case Canvas.KEY_NUM5:
			case 50005:
			case -5:
				return 16;

			default:
				return 0;
		}
	}

	/**
	 * The 2, 4, 6, 8 and 5 groups and star fold to their negative codes, other digits and pound
	 * keep their Canvas constants, and any unlisted code becomes 0.
	 */
	public static int normalizeKey(int keyCode)
	{
		switch (keyCode)
		{
			case Canvas.KEY_NUM2:
			case 50002:
			case -1:
				return -1;

			case Canvas.KEY_NUM4:
			case 50004:
			case -3:
				return -3;

			case Canvas.KEY_NUM8:
			case 50008:
			case -2:
				return -2;

			case Canvas.KEY_NUM6:
			case 50006:
			case -4:
				return -4;

			case Canvas.KEY_NUM5:
			case 50005:
			case -5:
				return -5;

			case Canvas.KEY_NUM0:
			case 50000:
				return Canvas.KEY_NUM0;

			case Canvas.KEY_NUM1:
			case 50001:
				return Canvas.KEY_NUM1;

			case Canvas.KEY_NUM3:
			case 50003:
				return Canvas.KEY_NUM3;

			case Canvas.KEY_NUM7:
			case 50007:
				return Canvas.KEY_NUM7;

			case Canvas.KEY_NUM9:
			case 50009:
				return Canvas.KEY_NUM9;

			case Canvas.KEY_POUND:
				return Canvas.KEY_POUND;

			case Canvas.KEY_STAR:
			case -6:
				return -6;

			case -7:
				return -7;

			default:
				return 0;
		}
	}
}
