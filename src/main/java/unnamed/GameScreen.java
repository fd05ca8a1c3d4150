package unnamed;

import controller.GameMIDlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen {
	public static short[][] expressionData = null;
	public static String[][] expressionNames = null;
	public static byte[] missionData = null;
	public static String[] missionList = null;
	public static int[][] bugbearData = null;
	public static int[][] bugbearPaths = null;
	public static String[] titleStrings = { "\u747e\u745c", "\u66fc\u67d4", "\u51cc\u5bd2" };
	public static Sprite[] sprites = null;
	public static Sprite[] spriteBuffer = null;
	public static Sprite[] exitArrows = null;
	public static Disciple[] heroes = null;
	public static Trigger[] monsters = null;
	public static Chaser[] enemies = null;
	public static boolean enemyCollision = true;
	public static int state = 0;
	public static int subState = 0;
	public static boolean transitioning = false;
	public static int transitionPhase = 0;
	public static int titleTimer = 0;
	public static Image titleImage = null;
	public static Image shadowImage = null;
	public static int rainPhase = 0;
	public static Image[] rainImages = null;
	public static int[][] rainDrops = null;
	public static Trigger weatherEffect = null;
	public static int rainCount = 0;
	public static short[] rainOffsets = null;
	public static int weatherType = 0;
	public static boolean showMissionHint = false;
	public static Sprite missionStateAnim;
	public static Sprite newMissionAnim;
	private DataInputStream saveStream = null;
	private byte[] saveData = null;
	public static GameScreen instance = null;
	public static boolean showBanner = false;
	public static Sprite overlay = null;
	public static Image[] overlayImages = null;
	public static int frameCounter = 0;
	private static boolean toggleFlip = false;
	private static byte[] neighborOffsets = { -12, -8, 12, -8, -12, 4, 12, 4, 0, -8, 0, 4 };

	public GameScreen(final GameView gameView) {
		this.view = gameView;
		GameScreen.instance = this;
		GameScreen.missionStateAnim = new Sprite("/animationFile/missionstate", 0);
		GameScreen.newMissionAnim = new Sprite("/animationFile/newmission", 0);
	}

	public final boolean reset() {
		if (GameConfig.currentStage == 0) {
			switch (this.step) {
			case 0: {
				GameScreen.state = 0;
				GameScreen.weatherType = 0;
				break;
			}
			case 1: {
				ScriptEngine.loadSceneFile();
				break;
			}
			}
		} else {
			try {
				switch (this.step) {
				case 0: {
					GameScreen.state = 0;
					GameScreen.weatherType = 0;
					this.saveData = SaveStore.readRecord(GameConfig.currentStage);
					this.saveStream = new DataInputStream(new ByteArrayInputStream(this.saveData));
					break;
				}
				case 3: {
					GameConfig.difficulty = this.saveStream.readInt();
					GameConfig.mode = -1;
					ScriptEngine.loadSceneFile();
					ScriptEngine.spawnX = this.saveStream.readInt();
					ScriptEngine.spawnY = this.saveStream.readInt();
					GameScreen.weatherType = this.saveStream.readByte();
					ScriptEngine.musicId = this.saveStream.readByte();
					startWeather(GameScreen.weatherType);
					break;
				}
				case 5: {
					GameScreen.heroes = new Disciple[this.saveStream.readByte()];
					for (int i = 0; i < GameScreen.heroes.length; ++i) {
						GameScreen.heroes[i] = MenuScreen.heroes[this.saveStream.readByte()];
					}
					for (int i = 0; i < MenuScreen.heroes.length; ++i) {
						MenuScreen.heroes[i].load(this.saveStream);
						MenuScreen.heroes[i].historyFull = false;
					}
					for (int i = 0; i < GameScreen.monsters.length; ++i) {
						GameScreen.monsters[i].posX = this.saveStream.readInt();
						GameScreen.monsters[i].posY = this.saveStream.readInt();
						GameScreen.monsters[i].objectMapX = this.saveStream.readInt();
						GameScreen.monsters[i].objectMapY = this.saveStream.readInt();
						GameScreen.monsters[i].setAnimation(this.saveStream.readInt());
					}
					break;
				}
				case 6: {
					InventoryMenu.itemCount = this.saveStream.readShort();
					InventoryMenu.reserveCount = this.saveStream.readShort();
					InventoryMenu.itemList = null;
					InventoryMenu.itemList = new byte[InventoryMenu.itemCount][2];
					for (int i = 0; i < InventoryMenu.itemList.length; ++i) {
						for (int j = 0; j < 2; ++j) {
							InventoryMenu.itemList[i][j] = this.saveStream.readByte();
						}
					}
					InventoryMenu.gold = this.saveStream.readInt();
					break;
				}
				case 7: {
					final short readShort = this.saveStream.readShort();
					GameScreen.missionData = null;
					GameScreen.missionData = new byte[readShort];
					for (int i = 0; i < readShort; ++i) {
						GameScreen.missionData[i] = this.saveStream.readByte();
					}
					break;
				}
				case 9: {
					InventoryMenu.learnedCount = this.saveStream.readByte();
					InventoryMenu.learnedList = null;
					InventoryMenu.learnedList = new byte[InventoryMenu.learnedCount];
					for (int i = 0; i < InventoryMenu.learnedCount; ++i) {
						InventoryMenu.learnedList[i] = this.saveStream.readByte();
					}
					break;
				}
				case 10: {
					GameConfig.currentStage = 0;
					break;
				}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					if (this.saveStream != null) {
						this.saveData = null;
						this.saveStream.close();
					}
				} catch (IOException ex2) {
					ex2.printStackTrace();
				}
			}
		}
		switch (this.step) {
		case 11: {
			SoundPlayer.resetView();
			break;
		}
		case 12: {
			updateEnemyStates();
			break;
		}
		case 13: {
			for (int i = 0; i < MenuScreen.heroes.length; ++i) {
				MenuScreen.heroes[i].present = false;
			}
			for (int i = 0; i < GameScreen.heroes.length; ++i) {
				GameScreen.heroes[i].historyFull = false;
				GameScreen.heroes[i].historyIndex = 0;
				GameScreen.heroes[i].setPosition(GameScreen.heroes[0].mapX, GameScreen.heroes[0].mapY);
				GameScreen.heroes[i].setAnimation(GameScreen.heroes[0].animIndex);
				GameScreen.heroes[i].setFrame(GameScreen.heroes[0].frameIndex);
				GameScreen.heroes[i].collidable = true;
				GameScreen.heroes[i].present = true;
				GameScreen.heroes[i].update();
			}
			break;
		}
		case 14: {
			int n = 0;
			int n2 = 0;
			GameScreen.exitArrows = new Sprite[ScriptEngine.actionTable.length];
			for (int i = 0; i < SoundPlayer.tileMap.length; ++i) {
				for (int j = 0; j < SoundPlayer.tileMap[i].length; ++j) {
					final int n3;
					if ((n3 = (SoundPlayer.tileMap[i][j] & 0xFF)) >= 221 && n3 <= 230) {
						if (GameScreen.enemies == null || n >= GameScreen.enemies.length) {
							continue;
						}
						GameScreen.enemies[n] = new Chaser("/animationFile/guai", 0, n3 - 221);
						GameScreen.enemies[n].setPosition(j, i);
						GameScreen.enemies[n].layer = 300 + n;
						SoundPlayer.tileMap[i][j] &= 0xFF00;
						++n;
					} else {
						if (n3 < 231 || n3 > 238 || n2 >= GameScreen.exitArrows.length) {
							continue;
						}
						GameScreen.exitArrows[n2] = new Trigger("/animationFile/exitArrow", 0);
						GameScreen.exitArrows[n2].hasShadow = false;
						GameScreen.exitArrows[n2].setAnimation(n3 - 231);
						GameScreen.exitArrows[n2].present = true;
						GameScreen.exitArrows[n2].setPosition(j * 24 + 12, i * 24 + 24);
						SoundPlayer.tileMap[i][j] &= 0xFF00;
						++n2;
					}
				}
			}
			break;
		}
		case 15: {
			int length;
			if (MenuScreen.heroes == null) {
				length = 0;
			} else {
				length = MenuScreen.heroes.length;
			}
			final int n6 = length;
			int length2;
			if (GameScreen.enemies == null) {
				length2 = 0;
			} else {
				length2 = GameScreen.enemies.length;
			}
			final int n7 = length2;
			int length3;
			if (GameScreen.monsters == null) {
				length3 = 0;
			} else {
				length3 = GameScreen.monsters.length;
			}
			final int n8 = length3;
			GameScreen.sprites = new Sprite[n6 + n7 + n8];
			GameScreen.spriteBuffer = new Sprite[n6 + n7 + n8];
			int k = 0;
			if (n6 != 0) {
				for (int l = 0; l < MenuScreen.heroes.length; ++l) {
					GameScreen.sprites[l] = MenuScreen.heroes[l];
				}
				k += n6;
			}
			if (n8 != 0) {
				System.arraycopy(GameScreen.monsters, 0, GameScreen.sprites, k, GameScreen.monsters.length);
				k += n8;
			}
			if (n7 != 0) {
				System.arraycopy(GameScreen.enemies, 0, GameScreen.sprites, k, GameScreen.enemies.length);
			}
			System.arraycopy(GameScreen.sprites, 0, GameScreen.spriteBuffer, 0, GameScreen.spriteBuffer.length);
			for (int n9 = 0; n9 < GameScreen.sprites.length; ++n9) {
				GameScreen.sprites[n9].update();
			}
			break;
		}
		case 16: {
			updateSprites();
			GameScreen.titleTimer = 0;
			GameScreen.titleImage = Draw.loadImage("/scene/sceneNameBack.png");
			GameScreen.shadowImage = Draw.loadImage("/scene/yingzi.png");
			GameConfig.settings.resourceName = new StringBuffer().append(ScriptEngine.musicId).append(".mid").toString();
			ScriptEngine.musicType = 0;
			if (GameConfig.loaded) {
				GameConfig.settings.stop();
				GameConfig.settings.loadSound(-1);
				GameConfig.settings.play();
			}
			return true;
		}
		}
		++this.step;
		return false;
	}

	public static void updateEnemyStates() {
		for (int i = 0; i < GameScreen.monsters.length; ++i) {
			final int length = GameScreen.monsters[i].triggerData.length;
			GameScreen.monsters[i].present = true;
			GameScreen.monsters[i].missionMarker = 0;
			for (int j = 0; j < length; j += 3) {
				final byte b;
				if ((b = GameScreen.missionData[GameScreen.monsters[i].triggerData[j]]) == 5) {
					GameScreen.monsters[i].present = false;
					break;
				}
				if (b < 0 || b > 3 || b <= GameScreen.monsters[i].missionMarker) {
					continue;
				}
				GameScreen.monsters[i].missionMarker = b;
			}
		}
	}

	public final void onKeyPressed(final int n) {
		final int normalizeKey = KeyState.normalizeKey(n);
		if (GameScreen.transitioning) {
			return;
		}
		switch (GameScreen.state) {
		case 0: {
			switch (normalizeKey) {
			case -7: {
				InventoryMenu.frameTick = 0;
				InventoryMenu.subState = 0;
				InventoryMenu.resetAll();
				GameScreen.state = 3;
				GameScreen.showBanner = true;
				break;
			}
			default: {}
			}
			break;
		}
		case 1: {
			ScriptEngine.onEvent(normalizeKey);
			break;
		}
		case 3: {
			InventoryMenu.onKey(normalizeKey);
			break;
		}
		case 4: {
			BattleScene.handleKey(normalizeKey);
			break;
		}
		case 7: {
			ItemMenu.handleKey(normalizeKey);
			break;
		}
		}
	}

	public final void onKeyReleased(final int n) {
		if (GameScreen.transitioning) {
			return;
		}
		switch (GameScreen.state) {
		case 0: {
			return;
		}
		case 1: {
			ScriptEngine.onButton(n);
			break;
		}
		}
	}

	public final void paint(final Graphics graphics) {
		try {
			switch (GameScreen.subState) {
			case 4: {
				BattleScene.drawBattle(graphics);
				break;
			}
			case 0: {
				if (ScriptEngine.refreshFlag && ++ScriptEngine.fadeParams[3] % 2 != 0) {
					graphics.translate(ScriptEngine.fadeParams[0], ScriptEngine.fadeParams[1]);
				}
				SoundPlayer.drawMap(graphics);
				if (GameScreen.state != 1 && GameScreen.exitArrows != null) {
					int n = 0;
					while (n < GameScreen.exitArrows.length) {
						if (GameScreen.exitArrows[n] != null) {
							GameScreen.exitArrows[n].nextFrame();
							GameScreen.exitArrows[n].update();
							GameScreen.exitArrows[n].draw(graphics);
						}
						++n;
					}
				}
				for (int i = 0; i < GameScreen.sprites.length; ++i) {
					if (GameScreen.sprites[i].present && GameScreen.sprites[i].onScreen && GameScreen.sprites[i].objectKind != 3 && (GameScreen.sprites[i].layer < 300 || GameScreen.state != 1)) {
						if (GameScreen.sprites[i].missionMarker != 0) {
							GameScreen.missionStateAnim.setAnimation(GameScreen.sprites[i].missionMarker - 1);
							GameScreen.missionStateAnim.setFrame(GameScreen.frameCounter);
							GameScreen.missionStateAnim.drawFrame(graphics, GameScreen.sprites[i].posX, GameScreen.sprites[i].posY - 48);
						}
						graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
						if (GameScreen.sprites[i].hasShadow) {
							graphics.drawImage(GameScreen.shadowImage, GameScreen.sprites[i].posX + 1, GameScreen.sprites[i].posY, 33);
						}
						GameScreen.sprites[i].draw(graphics);
						SoundPlayer.drawTileOverlay(graphics, GameScreen.sprites[i].posX, GameScreen.sprites[i].posY);
					}
				}
				for (int j = 0; j < GameScreen.sprites.length; ++j) {
					if (GameScreen.sprites[j].present && GameScreen.sprites[j].onScreen && GameScreen.sprites[j].objectKind == 3) {
						if (GameScreen.sprites[j].hasShadow) {
							graphics.drawImage(GameScreen.shadowImage, GameScreen.sprites[j].posX + 1, GameScreen.sprites[j].posY, 33);
						}
						GameScreen.sprites[j].draw(graphics);
					}
				}
				if (GameScreen.titleImage != null) {
					graphics.setClip(0, 40, GameConfig.screenWidth, 39);
					graphics.drawImage(GameScreen.titleImage, GameConfig.halfWidth, 40, 17);
					graphics.setColor(16638384);
					graphics.drawString(ScriptEngine.sceneName, GameConfig.halfWidth, 50, 17);
					if (++GameScreen.titleTimer > 30) {
						GameScreen.titleImage = null;
					}
				}
				if (GameScreen.showMissionHint) {
					GameScreen.newMissionAnim.drawFrame(graphics, 120, 20);
				}
				if (ScriptEngine.refreshFlag) {
					graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
					if (ScriptEngine.fadeParams[2] <= ScriptEngine.fadeParams[3]) {
						ScriptEngine.refreshFlag = false;
					}
				}
				break;
			}
			}
			if (GameScreen.subState == 0) {
				paintWeather(graphics, GameScreen.weatherType);
			}
			if (GameScreen.showBanner) {
				InventoryMenu.paint(graphics);
			}
			switch (GameScreen.state) {
			case 1: {
				ScriptEngine.render(graphics);
				break;
			}
			case 7: {
				graphics.translate(GameConfig.screenWidth - 187 >> 1, GameConfig.screenHeight - 215 >> 1);
				ItemMenu.paint(graphics);
				graphics.translate(-(GameConfig.screenWidth - 187 >> 1), -(GameConfig.screenHeight - 215 >> 1));
				break;
			}
			}
			graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			if (!GameScreen.transitioning) {
				return;
			}
			switch (GameScreen.transitionPhase) {
			case 0:
			case 7:
			case 10: {
				graphics.setColor(0);
				graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				if (GameScreen.transitionPhase == 7) {
					GameScreen.transitionPhase = 8;
				} else if (GameScreen.transitionPhase == 0) {
					GameScreen.transitionPhase = 4;
				} else if (GameScreen.transitionPhase == 10) {
					GameScreen.transitionPhase = 11;
				}
				break;
			}
			case 1: {
				graphics.setColor(0);
				graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				GameScreen.transitionPhase = 0;
				GameScreen.transitioning = false;
				break;
			}
			case 4: {
				graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				graphics.setColor(0);
				graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				if (GameScreen.state == 4) {
					GameScreen.transitionPhase = 3;
					break;
				}
				if (GameScreen.state == 1) {
					GameScreen.transitionPhase = 5;
					break;
				}
				if (GameScreen.state == 0) {
					GameScreen.transitionPhase = 2;
				}
				break;
			}
			case 8: {
				graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				graphics.setColor(0);
				graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				GameScreen.transitionPhase = 6;
				break;
			}
			case 11: {
				graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				graphics.setColor(0);
				graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				break;
			}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static final void clearWeather(final int n) {
		switch (n) {
		case 1: {
			GameScreen.rainCount = 0;
			GameScreen.rainOffsets = null;
			if (GameScreen.weatherEffect != null) {
				GameScreen.weatherEffect.release();
				GameScreen.weatherEffect = null;
			}
			for (int i = 0; i < GameScreen.rainImages.length; ++i) {
				GameScreen.rainImages[i] = null;
			}
			GameScreen.rainImages = null;
			GameScreen.rainDrops = null;
			break;
		}
		case 2: {
			GameScreen.weatherEffect.release();
			GameScreen.weatherEffect = null;
			break;
		}
		}
		System.gc();
	}

	public static final void startWeather(final int weatherType) {
		switch (weatherType) {
		case 1: {
			GameScreen.rainCount = GameConfig.screenWidth / 20 * 32;
			GameScreen.rainOffsets = new short[20];
			int i = 0;
			while (i < 20) {
				final int randomInt = Draw.randomInt(GameScreen.rainCount);
				GameScreen.rainOffsets[i] = (short)(randomInt % 12 * 20);
				GameScreen.rainOffsets[i + 1] = (short)(randomInt / 12 * 10);
				i += 2;
			}
			GameScreen.weatherEffect = new Trigger("/animationFile/rainy", 0);
			final int[][] array = new int[2][GameConfig.screenWidth << 4];
			for (int j = 0; j < GameConfig.screenWidth << 4; ++j) {
				final int[] array2 = array[0];
				final int n = j;
				array2[n] |= 1711276032;
				final int[] array3 = array[1];
				final int n2 = j;
				array3[n2] |= 855638016;
			}
			(GameScreen.rainImages = new Image[2])[1] = Image.createRGBImage(array[0], GameConfig.screenWidth, 16, true);
			GameScreen.rainImages[0] = Image.createRGBImage(array[1], GameConfig.screenWidth, 16, true);
			final int[] array4 = new int[GameConfig.screenWidth / 20 * (GameConfig.screenHeight / 10)];
			GameScreen.rainDrops = new int[2][array4.length * 1 / 6 * 2];
			int n3 = array4.length - 1;
			for (int k = 0; k < array4.length; ++k) {
				array4[k] = k + 1;
			}
			for (int l = 0; l < array4.length >> 1; ++l) {
				final int randomInt2 = Draw.randomInt(array4.length);
				final int n4 = array4[randomInt2];
				array4[randomInt2] = array4[n3];
				array4[n3] = n4;
				--n3;
			}
			// Each drop keeps its current position in the low 16 bits and its start position in the high 16 bits
			int n5 = 0;
			int n6 = 0;
			while (n5 < GameScreen.rainDrops[0].length) {
				GameScreen.rainDrops[0][n5] = (array4[n6] % 12 + 1) * 20;
				GameScreen.rainDrops[0][n5 + 1] = (array4[n6] / 12 + 1) * 10;
				if (GameScreen.rainDrops[0][n5 + 1] - (GameConfig.screenWidth - GameScreen.rainDrops[0][n5] << 1) < 0) {
					final int[] array5 = GameScreen.rainDrops[0];
					final int n7 = n5;
					array5[n7] |= GameScreen.rainDrops[0][n5] + (GameScreen.rainDrops[0][n5 + 1] >> 1) << 16;
				} else {
					final int[] array6 = GameScreen.rainDrops[0];
					final int n8 = n5 + 1;
					array6[n8] |= GameScreen.rainDrops[0][n5 + 1] - (GameConfig.screenWidth - GameScreen.rainDrops[0][n5] << 1) << 16;
					final int[] array7 = GameScreen.rainDrops[0];
					final int n9 = n5;
					array7[n9] |= GameConfig.screenWidth << 16;
				}
				final int[] array8 = GameScreen.rainDrops[1];
				final int n10 = n5;
				final int randomInt3 = Draw.randomInt(3);
				array8[n10] = 5 * randomInt3 + 3;
				final int[] array9 = GameScreen.rainDrops[1];
				final int n11 = n5 + 1;
				final int randomInt4 = Draw.randomInt(15);
				array9[n11] = 5 + randomInt4;
				n5 += 2;
				++n6;
			}
			GameScreen.rainPhase = 1;
			break;
		}
		case 2: {
			GameScreen.rainDrops = new int[1][3];
			GameScreen.rainDrops[0][0] = SoundPlayer.scrollCol * 24 + GameConfig.screenWidth + 30;
			GameScreen.rainDrops[0][1] = SoundPlayer.scrollRow * 24 + Draw.randomInt(GameConfig.screenHeight);
			GameScreen.rainDrops[0][2] = Draw.randomInt(4) + 2;
			GameScreen.weatherEffect = new Trigger("/animationFile/yun", 0);
			GameScreen.weatherEffect.setAnimation(0);
			break;
		}
		}
		GameScreen.weatherType = weatherType;
		System.gc();
	}

	private static void paintWeather(final Graphics graphics, final int n) {
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		switch (n) {
		case 0: {
			return;
		}
		case 1: {
			if (GameScreen.rainPhase == 1 && Draw.randomInt(100) < 5) {
				GameScreen.rainPhase = -2;
			}
			final int n2 = GameConfig.screenHeight >> 4;
			switch (GameScreen.rainPhase) {
			case -2: {
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				++GameScreen.rainPhase;
				break;
			}
			case -1: {
				++GameScreen.rainPhase;
				break;
			}
			case 0: {
				++GameScreen.rainPhase;
				break;
			}
			case 1: {
				for (int i = 0; i < n2; ++i) {
					graphics.drawImage(GameScreen.rainImages[GameScreen.rainPhase], 0, i << 4, 20);
				}
				break;
			}
			}
			graphics.setColor(14345455);
			final int length = GameScreen.rainDrops[0].length;
			int j = 0;
			while (j < length) {
				final int[] array = GameScreen.rainDrops[0];
				final int n4 = j;
				array[n4] -= GameScreen.rainDrops[1][j + 1];
				final int[] array2 = GameScreen.rainDrops[0];
				final int n5 = j + 1;
				array2[n5] += GameScreen.rainDrops[1][j + 1] << 1;
				Draw.drawCursorLine(graphics, GameScreen.rainDrops[1][j] & 0xFFFF, GameScreen.rainDrops[0][j] & 0xFFFF, (GameScreen.rainDrops[0][j + 1] & 0xFFFF) - 13);
				if ((GameScreen.rainDrops[0][j] & 0xFFF) < 6 || (GameScreen.rainDrops[0][j + 1] & 0xFFF) > GameConfig.screenHeight || Draw.randomInt(100) < 10) {
					final int[] array3 = GameScreen.rainDrops[0];
					final int n6 = j;
					array3[n6] &= 0xFFFF0000;
					final int[] array4 = GameScreen.rainDrops[0];
					final int n7 = j;
					final int n8 = GameScreen.rainDrops[0][j] >> 16;
					array4[n7] |= (n8 & 0xFFFF);
					final int[] array5 = GameScreen.rainDrops[0];
					final int n9 = j + 1;
					array5[n9] &= 0xFFFF0000;
					final int[] array6 = GameScreen.rainDrops[0];
					final int n10 = j + 1;
					final int n11 = GameScreen.rainDrops[0][j + 1] >> 16;
					array6[n10] |= (n11 & 0xFFFF);
					final int[] array7 = GameScreen.rainDrops[1];
					final int n12 = j;
					final int randomInt = Draw.randomInt(3);
					array7[n12] = 5 * randomInt + 3;
					final int[] array8 = GameScreen.rainDrops[1];
					final int n13 = j + 1;
					final int randomInt2 = Draw.randomInt(15);
					array8[n13] = 5 + randomInt2;
				}
				j += 2;
			}
			for (int k = 0; k < 20; k += 2) {
				GameScreen.weatherEffect.drawFrame(graphics, GameScreen.rainOffsets[k], GameScreen.rainOffsets[k + 1]);
			}
			GameScreen.weatherEffect.nextFrame();
			if (GameScreen.weatherEffect.atFrameStart()) {
				for (int l = 0; l < 20; l += 2) {
					final int randomInt3 = Draw.randomInt(GameScreen.rainCount);
					GameScreen.rainOffsets[l] = (short)(randomInt3 % 12 * 20);
					GameScreen.rainOffsets[l + 1] = (short)(randomInt3 / 12 * 10);
				}
				GameScreen.weatherEffect.setAnimation(Draw.randomInt(3));
				break;
			}
			break;
		}
		case 2: {
			for (int n14 = 0; n14 < GameScreen.rainDrops.length; ++n14) {
				final int n15 = GameScreen.rainDrops[n14][0] + SoundPlayer.originX - SoundPlayer.scrollCol * 24;
				final int n16 = GameScreen.rainDrops[n14][1] + SoundPlayer.originY - SoundPlayer.scrollRow * 24;
				GameScreen.weatherEffect.drawFrame(graphics, n15, n16);
				final int[] array9 = GameScreen.rainDrops[n14];
				final int n17 = 0;
				array9[n17] -= GameScreen.rainDrops[n14][2];
				if (n15 < -70 || n16 > GameConfig.screenHeight + 30 || n16 < -30) {
					GameScreen.rainDrops[0][0] = SoundPlayer.scrollCol * 24 + GameConfig.screenWidth + 30;
					GameScreen.rainDrops[0][1] = SoundPlayer.scrollRow * 24 + Draw.randomInt(GameConfig.screenHeight);
					GameScreen.rainDrops[n14][2] = Draw.randomInt(4) + 2;
				}
			}
			break;
		}
		}
	}

	private static void releaseOverlay() {
		for (int i = 0; GameScreen.overlayImages != null && i < GameScreen.overlayImages.length; ++i) {
			GameScreen.overlayImages[i] = null;
		}
		GameScreen.overlayImages = null;
		if (GameScreen.overlay != null) {
			GameScreen.overlay.release();
			GameScreen.overlay = null;
		}
	}

	public final void tick() {
		try {
			if (!GameScreen.transitioning) {
				if (++GameScreen.frameCounter > 1000000) {
					GameScreen.frameCounter = 0;
				}
				if (GameScreen.showBanner) {
					InventoryMenu.tick();
				}
				switch (GameScreen.state) {
				case 0: {
					moveHero(KeyState.pressedMask, true);
					updateSprites();
					if (GameScreen.showMissionHint && GameScreen.newMissionAnim.nextFrame() && GameScreen.newMissionAnim.animIndex == 0) {
						GameScreen.newMissionAnim.setAnimation(1);
						break;
					}
					break;
				}
				case 1: {
					ScriptEngine.update2();
					break;
				}
				case 4: {
					BattleScene.updateBattle();
					break;
				}
				}
			} else {
				switch (GameScreen.transitionPhase) {
				case 2: {
					BattleScene.randomBattle = true;
					BattleScene.escapeAllowed = true;
					unloadScene();
					BattleScene.loadBattle();
					GameScreen.subState = 4;
					GameScreen.state = 4;
					GameScreen.transitionPhase = 1;
					break;
				}
				case 3: {
					BattleScene.resetBattle();
					System.gc();
					reloadScene();
					GameConfig.settings.resourceName = new StringBuffer().append(ScriptEngine.musicId).append(".mid").toString();
					if (GameConfig.loaded) {
						GameConfig.settings.stop();
						GameConfig.settings.loadSound(-1);
						GameConfig.settings.play();
					}
					SoundPlayer.loadMapAssets();
					GameScreen.subState = 0;
					GameScreen.state = 0;
					GameScreen.transitionPhase = 1;
					break;
				}
				case 5: {
					if (GameScreen.subState == 0) {
						unloadScene();
						BattleScene.loadBattle();
						GameScreen.subState = 4;
						GameScreen.transitionPhase = 1;
						break;
					}
					if (GameScreen.subState == 4) {
						reloadScene();
						GameScreen.subState = 0;
						GameScreen.transitionPhase = 1;
						break;
					}
					break;
				}
				case 6: {
					BattleScene.resetBattle();
					System.gc();
					reloadScene();
					GameConfig.settings.resourceName = new StringBuffer().append(ScriptEngine.musicId).append(".mid").toString();
					if (GameConfig.loaded) {
						GameConfig.settings.stop();
						GameConfig.settings.loadSound(-1);
						GameConfig.settings.play();
					}
					SoundPlayer.loadMapAssets();
					GameScreen.subState = 0;
					GameScreen.state = 1;
					GameScreen.transitionPhase = 1;
					break;
				}
				case 11: {
					GameConfig.settings.resourceName = "5.mid";
					if (GameConfig.loaded) {
						GameConfig.settings.stop();
						GameConfig.settings.loadSound(-1);
						GameConfig.settings.play();
					}
					GameScreen.transitionPhase = 1;
				}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void moveHero(final int n, final boolean b) {
		int n2 = -1;
		int n3 = 0;
		if ((n & 0x1) != 0x0) {
			n2 = 0;
			if ((n3 = SoundPlayer.checkTile(GameScreen.heroes[0].mapX, GameScreen.heroes[0].mapY - SoundPlayer.moveStep)) == 1 || (n3 == 0 && (n3 = checkTriggers(GameScreen.heroes[0].posX, GameScreen.heroes[0].posY - SoundPlayer.moveStep, 4, 1)) == -1)) {
				if (b) {
					moveHero(GameScreen.toggleFlip ? 8 : 4, false);
					return;
				}
				GameScreen.toggleFlip = !GameScreen.toggleFlip;
				return;
			} else if (n3 == 0) {
				if (GameScreen.heroes[0].mapY > 0) {
					GameScreen.heroes[0].recordMove(0, -SoundPlayer.moveStep, 0);
				} else {
					GameScreen.heroes[0].recordMove(0, 0, 0);
				}
				if (GameScreen.heroes[0].posY < GameConfig.halfHeight) {
					SoundPlayer.scrollBy(0);
				}
			}
		} else {
			if ((n & 0x2) != 0x0) {
				n2 = 1;
				if ((n3 = SoundPlayer.checkTile(GameScreen.heroes[0].mapX, GameScreen.heroes[0].mapY + SoundPlayer.moveStep)) == 1 || (n3 == 0 && (n3 = checkTriggers(GameScreen.heroes[0].posX, GameScreen.heroes[0].posY + SoundPlayer.moveStep, 5, 0)) == -1)) {
					if (b) {
						moveHero(GameScreen.toggleFlip ? 8 : 4, false);
						return;
					}
					GameScreen.toggleFlip = !GameScreen.toggleFlip;
					return;
				} else if (n3 == 0) {
					if (GameScreen.heroes[0].mapY < SoundPlayer.maxScrollY) {
						GameScreen.heroes[0].recordMove(0, SoundPlayer.moveStep, 1);
					} else {
						GameScreen.heroes[0].recordMove(0, 0, 1);
					}
					if (GameScreen.heroes[0].posY > GameConfig.halfHeight) {
						SoundPlayer.scrollBy(1);
					}
				}
			} else {
				if ((n & 0x4) != 0x0) {
					n2 = 2;
					if ((n3 = SoundPlayer.checkTile(GameScreen.heroes[0].mapX - SoundPlayer.moveStep, GameScreen.heroes[0].mapY)) == 1 || (n3 == 0 && (n3 = checkTriggers(GameScreen.heroes[0].posX - SoundPlayer.moveStep, GameScreen.heroes[0].posY, 6, 3)) == -1)) {
						if (b) {
							moveHero(GameScreen.toggleFlip ? 1 : 2, false);
							return;
						}
						GameScreen.toggleFlip = !GameScreen.toggleFlip;
						return;
					} else if (n3 == 0) {
						if (GameScreen.heroes[0].mapX > 0) {
							GameScreen.heroes[0].recordMove(-SoundPlayer.moveStep, 0, 2);
						} else {
							GameScreen.heroes[0].recordMove(0, 0, 2);
						}
						if (GameScreen.heroes[0].posX < GameConfig.halfWidth) {
							SoundPlayer.scrollBy(2);
						}
					}
				} else if ((n & 0x8) != 0x0) {
					n2 = 3;
					if ((n3 = SoundPlayer.checkTile(GameScreen.heroes[0].mapX + SoundPlayer.moveStep, GameScreen.heroes[0].mapY)) == 1 || (n3 == 0 && (n3 = checkTriggers(GameScreen.heroes[0].posX + SoundPlayer.moveStep, GameScreen.heroes[0].posY, 7, 2)) == -1)) {
						if (b) {
							moveHero(GameScreen.toggleFlip ? 1 : 2, false);
							return;
						}
						GameScreen.toggleFlip = !GameScreen.toggleFlip;
						return;
					} else if (n3 == 0) {
						if (GameScreen.heroes[0].mapX < SoundPlayer.maxScrollX) {
							GameScreen.heroes[0].recordMove(SoundPlayer.moveStep, 0, 3);
						} else {
							GameScreen.heroes[0].recordMove(0, 0, 3);
						}
						if (GameScreen.heroes[0].posX > GameConfig.halfWidth) {
							SoundPlayer.scrollBy(3);
						}
					}
				}
			}
		}
		if (n2 >= 0 && n3 == 0) {
			for (int i = 1; i < GameScreen.heroes.length; ++i) {
				if (GameScreen.heroes[i - 1].historyFull) {
					if (GameScreen.heroes[i].animIndex != GameScreen.heroes[i - 1].moveHistory[GameScreen.heroes[i - 1].historyIndex * 3 + 2]) {
						GameScreen.heroes[i].setAnimation(GameScreen.heroes[i - 1].moveHistory[GameScreen.heroes[i - 1].historyIndex * 3 + 2]);
					}
					GameScreen.heroes[i].recordMove(GameScreen.heroes[i - 1].moveHistory[GameScreen.heroes[i - 1].historyIndex * 3], GameScreen.heroes[i - 1].moveHistory[GameScreen.heroes[i - 1].historyIndex * 3 + 1], GameScreen.heroes[i - 1].moveHistory[GameScreen.heroes[i - 1].historyIndex * 3 + 2]);
				}
			}
			if (GameScreen.heroes[0].animIndex != n2 + 8) {
				GameScreen.heroes[0].setAnimation(n2 + 8);
			}
		} else if (n2 == -1) {
			for (int j = 0; j < GameScreen.heroes.length; ++j) {
				if (GameScreen.heroes[j].animIndex >= 8 || GameScreen.heroes[j].animIndex < 4) {
					GameScreen.heroes[j].setAnimation(GameScreen.heroes[j].animIndex % 4 + 4);
				}
			}
		}
		if (n3 >= 11 && n3 <= 20) {
			final int length;
			if ((length = ScriptEngine.actionTable[n3 - 11].length) > 2) {
				for (int k = 2; k < length; k += 3) {
					if (GameScreen.missionData[ScriptEngine.actionTable[n3 - 11][k] & 0xFF] == ScriptEngine.actionTable[n3 - 11][k + 1]) {
						ScriptEngine.currentSceneId = ScriptEngine.actionTable[n3 - 11][k + 2];
						ScriptEngine.handleInput(n3);
						GameScreen.state = 1;
						return;
					}
				}
			}
			GameConfig.difficulty = ScriptEngine.actionTable[n3 - 11][0];
			GameConfig.mode = ScriptEngine.actionTable[n3 - 11][1];
			if (GameConfig.difficulty == 0) {
				GameScreen.transitioning = true;
				GameScreen.transitionPhase = 10;
				return;
			}
			GameMIDlet.gameView.changeScene(4);
		} else if (n3 >= 50) {
			ScriptEngine.handleInput(n3);
			GameScreen.state = 1;
		}
	}

	public static final void updateSprites() {
		int i = 0;
		int j = 0;
		if (GameScreen.heroes[0].animation == null) {
			return;
		}
		for (int k = 0; k < GameScreen.sprites.length; ++k) {
			GameScreen.sprites[k].update();
			GameScreen.sprites[k].nextFrame();
			if (GameScreen.sprites[k].objectKind == 10 && GameScreen.sprites[k].animIndex == 1 && GameScreen.sprites[k].atFrameStart()) {
				GameScreen.sprites[k].setAnimation(2);
			}
		}
		Sprite sprite = null;
		// Insertion sort by screen row, higher layer first on ties
		for (int l = 1; l < GameScreen.sprites.length; ++l) {
			i = l;
			j = l - 1;
			while (GameScreen.sprites[i].posY < GameScreen.sprites[j].posY || (GameScreen.sprites[i].posY == GameScreen.sprites[j].posY && GameScreen.sprites[i].layer > GameScreen.sprites[j].layer)) {
				sprite = GameScreen.sprites[i];
				GameScreen.sprites[i] = GameScreen.sprites[j];
				GameScreen.sprites[j] = sprite;
				if (--j < 0 || --i < 0) {
					break;
				}
			}
		}
		if (GameScreen.enemies != null && GameScreen.state == 0) {
			for (int n = 0; n < GameScreen.enemies.length; ++n) {
				if (GameScreen.enemies[n].collidable) {
					GameScreen.enemies[n].nextFrame();
					GameScreen.enemies[n].move(0, 0);
					if (GameScreen.enemyCollision && GameScreen.enemies[n].hitTest(GameScreen.heroes[0].posX, GameScreen.heroes[0].posY)) {
						GameScreen.enemies[n].collidable = false;
						GameScreen.enemies[n].update();
						GameScreen.transitioning = true;
						GameScreen.transitionPhase = 0;
						return;
					}
				}
			}
		}
	}

	private static int checkTriggers(final int n, final int n2, final int n3, final int n4) {
		int n5 = 0;
		for (int n6 = 0; n6 < GameScreen.monsters.length; ++n6) {
			for (int i = 0; i < 12; i += 2) {
				if (GameScreen.monsters[n6].velocityY == 1 && GameScreen.monsters[n6].touchable && GameScreen.monsters[n6].collidable && GameScreen.monsters[n6].present && GameScreen.monsters[n6].hitTest(n + GameScreen.neighborOffsets[i], n2 + GameScreen.neighborOffsets[i + 1])) {
					if (GameScreen.monsters[n6].objectKind == 10) {
						n5 = GameScreen.monsters[n6].findActiveTrigger();
						if (GameScreen.missionData[GameScreen.monsters[n6].triggerData[0]] == 0) {
							GameScreen.missionData[GameScreen.monsters[n6].triggerData[0]] = 10;
						}
						if (n5 != -1) {
							GameScreen.heroes[0].setAnimation(n3);
							for (int j = 1; j < GameScreen.heroes.length; ++j) {
								GameScreen.heroes[j].setAnimation(GameScreen.heroes[j].animIndex % 4 + 4);
							}
							GameScreen.monsters[n6].setAnimation(1);
						}
						return n5;
					}
					if (GameScreen.monsters[n6].objectKind == 4) {
						return -1;
					}
					GameScreen.heroes[0].setAnimation(n3);
					n5 = GameScreen.monsters[n6].findActiveTrigger();
					for (int k = 1; k < GameScreen.heroes.length; ++k) {
						GameScreen.heroes[k].setAnimation(GameScreen.heroes[k].animIndex % 4 + 4);
					}
					if (GameScreen.monsters[n6].objectKind == 4 && n5 == -1) {
						return n5;
					}
					GameScreen.monsters[n6].setAnimation(n4);
					return n5;
				}
			}
		}
		return 0;
	}

	public final void onLeave() {
		for (int i = 0; GameScreen.monsters != null && i < GameScreen.monsters.length; ++i) {
			GameScreen.monsters[i].release();
			GameScreen.monsters[i] = null;
		}
		GameScreen.monsters = null;
		for (int j = 0; GameScreen.enemies != null && j < GameScreen.enemies.length; ++j) {
			GameScreen.enemies[j].release();
			GameScreen.enemies[j] = null;
		}
		GameScreen.enemies = null;
		for (int k = 0; GameScreen.sprites != null && k < GameScreen.sprites.length; ++k) {
			GameScreen.sprites[k] = null;
		}
		GameScreen.sprites = null;
		for (int l = 0; GameScreen.spriteBuffer != null && l < GameScreen.spriteBuffer.length && GameScreen.spriteBuffer[l] != null; ++l) {
			GameScreen.spriteBuffer[l] = null;
		}
		GameScreen.spriteBuffer = null;
		SoundPlayer.clearMap();
		if (GameScreen.subState == 4) {
			BattleScene.resetBattle();
		}
		ScriptEngine.reset();
		InventoryMenu.releaseIcons();
		ItemMenu.reset();
		clearWeather(GameScreen.weatherType);
		GameScreen.weatherType = 0;
		releaseOverlay();
		GameConfig.settings.stop();
		GameScreen.enemyCollision = true;
		GameScreen.state = 0;
		GameScreen.subState = 0;
		GameScreen.transitioning = false;
		GameScreen.transitionPhase = 0;
		GameScreen.weatherType = 0;
		GameScreen.titleTimer = 0;
		GameScreen.titleImage = null;
		GameScreen.showBanner = false;
	}

	private static void loadExpressions() {
		final DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/scene/XExpre.sys"));
		try {
			final short readShort = in.readShort();
			GameScreen.expressionData = null;
			GameScreen.expressionNames = null;
			GameScreen.expressionData = new short[readShort][7];
			GameScreen.expressionNames = new String[readShort][2];
			for (int i = 0; i < GameScreen.expressionData.length; ++i) {
				GameScreen.expressionNames[i][0] = in.readUTF();
				GameScreen.expressionNames[i][1] = new StringBuffer().append(in.readUTF()).append("。").append(in.readUTF()).toString();
				GameScreen.expressionData[i][0] = in.readShort();
				GameScreen.expressionData[i][1] = in.readShort();
				GameScreen.expressionData[i][2] = in.readShort();
				GameScreen.expressionData[i][3] = in.readShort();
				GameScreen.expressionData[i][4] = in.readShort();
				GameScreen.expressionData[i][5] = in.readShort();
				GameScreen.expressionData[i][6] = in.readShort();
			}
			System.out.println("-------------------------Expression load over!------------------------->>>OK");
		} catch (Exception ex) {
			System.out.println("Expression init Error:at GameScreen static block");
		} finally {
			try {
				in.close();
			} catch (Exception ex2) {
				System.out.println("Expression init Error:at GameScreen static block");
			}
		}
	}

	public static void loadMission() {
		final DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/scene/XMission.sys"));
		try {
			if (in.readUTF().equals("MissionB")) {
				final short readShort = in.readShort();
				GameScreen.missionData = null;
				GameScreen.missionData = new byte[readShort];
				for (int i = 0; i < readShort; ++i) {
					GameScreen.missionData[i] = in.readByte();
				}
				InventoryMenu.learnedList = null;
				InventoryMenu.learnedList = new byte[0];
				System.out.println("-------------------------Mission load over!-------------------->>>OK");
			} else {
				GameMIDlet.gameView.changeScene(3);
			}
		} catch (Exception ex) {
			System.out.println("Mission init Error:at GameScreen static block");
		} finally {
			try {
				in.close();
			} catch (Exception ex2) {
				System.out.println("Mission init Error:at GameScreen static block");
			}
		}
	}

	private static void loadMissionList() {
		if (GameScreen.missionList == null) {
			final DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/scene/XMissionList.sys"));
			try {
				GameScreen.missionList = new String[in.readShort() * 6];
				for (int i = 0; i < GameScreen.missionList.length; ++i) {
					GameScreen.missionList[i] = in.readUTF();
				}
				System.out.println("-------------------------MissionList load over!-------------------->>>OK");
			} catch (Exception ex) {
				System.out.println("MissionList init Error:at GameScreen static block");
			} finally {
				try {
					in.close();
				} catch (Exception ex2) {
					System.out.println("MissionList init Error:at GameScreen static block");
				}
			}
			return;
		}
	}

	private static void loadBugbears() {
		if (GameScreen.bugbearData == null) {
			final DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/scene/XBugbear.sys"));
			try {
				final short readShort = in.readShort();
				GameScreen.bugbearData = new int[readShort][12];
				GameScreen.bugbearPaths = new int[readShort][];
				for (int i = 0; i < readShort; ++i) {
					for (int j = 0; j < 12; ++j) {
						if (j == 0) {
							GameScreen.bugbearData[i][j] = in.readInt();
						} else {
							GameScreen.bugbearData[i][j] = in.readShort();
						}
					}
					GameScreen.bugbearPaths[i] = new int[in.readShort() * 2];
					for (int k = 0; k < GameScreen.bugbearPaths[i].length; ++k) {
						GameScreen.bugbearPaths[i][k] = in.readShort();
					}
				}
				System.out.println("-------------------------Bugbear load over!-------------------->>>OK");
			} catch (Exception ex) {
				System.out.println("Bugbear init Error:at GameScreen static block");
				System.out.println(ex);
			} finally {
				try {
					in.close();
				} catch (Exception ex2) {
					System.out.println("Bugbear init Error:at GameScreen static block");
					System.out.println(ex2);
				}
			}
			return;
		}
	}

	private static void reloadScene() {
		for (int i = 0; GameScreen.monsters != null && i < GameScreen.monsters.length; ++i) {
			GameScreen.monsters[i].loadSelf();
		}
		for (int j = 0; GameScreen.enemies != null && j < GameScreen.enemies.length; ++j) {
			GameScreen.enemies[j].loadSelf();
		}
		for (int k = 0; GameScreen.heroes != null && k < GameScreen.heroes.length; ++k) {
			GameScreen.heroes[k].loadSelf();
		}
		GameScreen.newMissionAnim = new Sprite("/animationFile/newmission", 0);
		GameScreen.missionStateAnim = new Sprite("/animationFile/missionstate", 0);
		ScriptEngine.bubbleAnim = new Sprite("/animationFile/paopao2", 0);
		if (GameScreen.exitArrows != null) {
			for (int l = 0; l < GameScreen.exitArrows.length; ++l) {
				if (GameScreen.exitArrows[l] != null) {
					GameScreen.exitArrows[l].loadSelf();
				}
			}
		}
		try {
			SoundPlayer.mapImage = Image.createImage(new StringBuffer().append("/scene/map").append(SoundPlayer.mapIndex).toString());
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	private static void unloadScene() {
		for (int i = 0; GameScreen.monsters != null && i < GameScreen.monsters.length; ++i) {
			GameScreen.monsters[i].release();
		}
		for (int j = 0; GameScreen.enemies != null && j < GameScreen.enemies.length; ++j) {
			GameScreen.enemies[j].release();
		}
		for (int k = 0; GameScreen.heroes != null && k < GameScreen.heroes.length; ++k) {
			GameScreen.heroes[k].release();
		}
		SoundPlayer.mapSheet = null;
		SoundPlayer.mapImage = null;
		GameScreen.newMissionAnim.release();
		GameScreen.newMissionAnim = null;
		GameScreen.missionStateAnim.release();
		GameScreen.missionStateAnim = null;
		ScriptEngine.bubbleAnim.release();
		ScriptEngine.bubbleAnim = null;
		if (GameScreen.exitArrows != null) {
			for (int l = 0; l < GameScreen.exitArrows.length; ++l) {
				if (GameScreen.exitArrows[l] != null) {
					GameScreen.exitArrows[l].release();
				}
			}
		}
		System.gc();
	}

	static {
		loadExpressions();
		loadMissionList();
		loadBugbears();
	}
}
