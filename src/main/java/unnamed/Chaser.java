/*
 * Drives an enemy sprite anchored to a grid cell. Each tick, update() either counts down a hidden
 * respawn, chases the first hero, or wanders near its cell. It then turns the cell and the scroll
 * state in SoundPlayer into a screen position, and reports whether the sprite is in view.
 * setPosition must assign the cell before the first update.
 */
package unnamed;

public final class Chaser extends Sprite
{
	/**
	 * Wander pattern: 0 picks any of four directions and can start a chase, 1 picks direction 0 or
	 * 1 (x axis), 2 picks 2 or 3 (y axis), and 3 stays idle.
	 */
	public int mode;
	
	/**
	 * Pixel displacement from the centre of the home cell; wandering keeps each axis near ±32,
	 * chasing does not.
	 */
	public int offsetX;
	public int offsetY;
	
	public int direction;
	
	/**
	 * While not collidable, this counts the 400-tick respawn delay; otherwise it counts the 4
	 * steps between direction picks.
	 */
	public int stepCount;
	
	public int homeX;
	public int homeY;
	
	public boolean chasing;
	
	/**
	 * Ticks since the hero was last within 9 pixels during a chase; from 5 on, the whole gap is
	 * added to the offset each tick.
	 */
	public int stuckCount;
	
	public int cellCol;
	public int cellRow;

	public Chaser(String file, int id, int moveMode)
	{
		super(file, id);
		offsetX = 0;
		offsetY = 0;
		
		mode = moveMode;
		
		direction = -1;
		
		stepCount = 0;
		
		homeX = 0;
		homeY = 0;
		
		chasing = false;
		
		stuckCount = 0;
		
		cellCol = 0;
		cellRow = 0;
	}
	
	public final void release()
	{
		super.release();
	}
	
	public final boolean update()
	{
		if (!collidable)
		{
			// reappear at the home cell after a delay
			if ((++stepCount) >= 400)
			{
				// Gives the cell centre on screen: originX 0, cellCol 5 and scrollCol 3 give 0 +
				// 2*24 + 12 = 60.
				homeX = SoundPlayer.originX + (cellCol - SoundPlayer.scrollCol) * 24 + 12;
				homeY = SoundPlayer.originY + (cellRow - SoundPlayer.scrollRow) * 24 + 12;
				posX = homeX;
				posY = homeY;
				
				offsetX = 0;
				offsetY = 0;
				
				direction = -1;
				
				stepCount = 0;
				
				onScreen = true;
				
				chasing = false;
				
				collidable = true;
			}
			
			onScreen = false;
			return false;
		}
		
		if (chasing)
		{
			stuckCount += 1;
			
			// The shift applies after the subtraction, so hero 100 and posX 80 add (20>>1)+2 = 12;
			// posX catches up only when the cell is in view below.
			offsetX += (GameScreen.heroes[0x00].posX - posX >> 1) + 0x02;
			offsetY += (GameScreen.heroes[0x00].posY - posY >> 1) + 0x02;
			
			if ((posX >= GameScreen.heroes[0x00].posX - 0x09) && (posX <= GameScreen.heroes[0x00].posX + 0x09) &&
				(posY >= GameScreen.heroes[0x00].posY - 0x09) && (posY <= GameScreen.heroes[0x00].posY + 0x09))
			{
				stuckCount = 0x00;
			}
			
			if (stuckCount >= 0x05)
			{
				offsetX += GameScreen.heroes[0x00].posX - posX;
				offsetY += GameScreen.heroes[0x00].posY - posY;
			}
		}
		else
		{
			switch (mode)
			{
				case 0x00:
				{
					// Only mode 0 starts a chase, when the hero is within 50 pixels of home on
					// both axes; chasing ends only on respawn or setPosition.
					if ((GameScreen.heroes[0x00].posX >= homeX - 0x32) && (GameScreen.heroes[0x00].posX <= homeX + 0x32) &&
						(GameScreen.heroes[0x00].posY >= homeY - 0x32) && (GameScreen.heroes[0x00].posY <= homeY + 0x32))
					{
						chasing = true;
					}
				}
				
				break;
				
				default:
				{
					
				}
				
				break;
			}
			
			// pick a new wander direction every fourth step
			if ((++stepCount) == 0x04)
			{
				stepCount = 0x00;
				
				switch (mode)
				{
					case 0x00:
					{
						direction = Draw.randomInt(0x04);
					}
					
					break;
					
					case 0x01:
					{
						direction = Draw.randomInt(0x02);
					}
					
					break;
					
					case 0x02:
					{
						direction = 0x02 + Draw.randomInt(0x02);
					}
					
					break;
					
					case 0x03:
					{
						direction = -1;
					}
					
					break;
				}
			}
			
			switch (direction)
			{
				case -1:
				{
					if (animIndex != 0x01)
					{
						setAnimation(0x01);
					}
				}
				
				break;
				
				case 0x00:
				{
					if (animIndex != 0x02)
					{
						setAnimation(0x02);
					}
					
					// Moves 4 pixels left unless that would pass -32; from -32, -36 < -32, so the
					// step is skipped.
					offsetX -= offsetX - 0x04 < -0x20 ? 0x00 : 0x04;
				}
				
				break;
				
				case 0x01:
				{
					offsetX += offsetX + 0x04 > 0x20 ? 0x00 : 0x04;
					
					if (animIndex != 0x03)
					{
						setAnimation(0x03);
					}
				}
				
				break;
				
				case 0x02:
				{
					if (animIndex != 0x00)
					{
						setAnimation(0x00);
					}
					
					offsetY -= offsetY - 0x04 < -0x20 ? 0x00 : 0x04;
				}
				
				break;
				
				case 0x03:
				{
					if (animIndex != 0x01)
					{
						setAnimation(0x01);
					}
					
					offsetY += offsetY + 0x04 > 0x20 ? 0x00 : 0x04;
				}
				
				break;
			}
		}
		
		// Counts as in view when the cell lies at most one cell outside the scrolled window;
		// otherwise the sprite snaps to its cell centre and reports false.
		if ((cellCol >= SoundPlayer.scrollCol - 0x01) && (cellRow >= SoundPlayer.scrollRow - 0x01) && (cellCol <= SoundPlayer.scrollCol + SoundPlayer.viewCols + 0x01) && (cellRow <= SoundPlayer.scrollRow + SoundPlayer.viewRows + 0x01))
		{
			homeX = SoundPlayer.originX + (cellCol - SoundPlayer.scrollCol) * 24 + 12;
			homeY = SoundPlayer.originY + (cellRow - SoundPlayer.scrollRow) * 24 + 12;
			
			posX = homeX + offsetX;
			posY = homeY + offsetY;
			
			onScreen = true;
			
			return true;
		}
		
		snapToCell();
		
		onScreen = false;
		
		return false;
	}
	
	private void snapToCell()
	{
		homeX = SoundPlayer.originX + (cellCol - SoundPlayer.scrollCol) * 24 + 12;
		homeY = SoundPlayer.originY + (cellRow - SoundPlayer.scrollRow) * 24 + 12;
		
		posX = homeX;
		posY = homeY;
	}
	
	/**
	 * Puts the chaser on a grid cell and resets it to visible, collidable, idle and not chasing.
	 */
	public final void setPosition(int cellX, int cellY)
	{
		cellCol = cellX;
		cellRow = cellY;
		
		snapToCell();
		
		offsetX = 0;
		offsetY = 0;
		
		direction = -1;
		
		stepCount = 0;
		
		onScreen = true;
		chasing = false;
		collidable = true;
		present = true;
	}
}
