/*
 * Runs the map-exploration screen. It builds a scene step by step from resources or a save record,
 * moves the lead hero with a trailing party, sorts and draws sprites, weather and overlays, and
 * hands control to scripts, menus and battles. Nearly all state lives in static fields shared with
 * ScriptEngine, SoundPlayer, InventoryMenu, BattleScene and ItemMenu. Here state picks who
 * receives keys and updates, and subState picks whether the map or a battle is drawn. Scene exits
 * and battle entry go through a transition-phase machine: paint blacks the screen and advances the
 * phase, and tick does the loading. The static initializer reads the item, mission-list and enemy
 * tables when the class is first initialized.
 */
package unnamed;

import controller.GameMIDlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen {
	/**
	 * One row of seven shorts per entry read from XExpre.sys. itemTexts is paired with it by index
	 * and holds a name, then two strings joined with a full stop.
	 */
	public static short[][] itemData = null;
	public static String[][] itemTexts = null;
	/**
	 * One progress byte per mission slot, indexed from trigger and exit data. A value of 5 hides
	 * an object in updateObjectStates, and values 1 to 3 become its on-map marker.
	 */
	public static byte[] missionData = null;
	public static String[] missionList = null;
	/**
	 * Per enemy type: one int followed by eleven shorts widened to int. bugbearSkills holds that
	 * type's skill shorts, read as a count of pairs.
	 */
	public static int[][] bugbearData = null;
	public static int[][] bugbearSkills = null;
	public static String[] heroNames = { "\u747e\u745c", "\u66fc\u67d4", "\u51cc\u5bd2" };
	/**
	 * Holds every hero, then the scene objects, then the chasers. updateSprites re-sorts it by
	 * posY, so the order is also the draw order. spriteBuffer keeps the original build order.
	 */
	public static Sprite[] sprites = null;
	public static Sprite[] spriteBuffer = null;
	/**
	 * Filled in reset step 14 from tile codes 231 to 238. Slots stay null when the map has fewer
	 * markers than ScriptEngine.exitTable has exits.
	 */
	public static Sprite[] exitArrows = null;
	public static Disciple[] heroes = null;
	public static Trigger[] sceneObjects = null;
	public static Chaser[] enemies = null;
	public static boolean enemyCollision = true;
	/**
	 * Selects the input and update handler: 0 free walking, 1 script running, 3 inventory menu, 4
	 * battle, 7 item menu.
	 */
	public static int state = 0;
	/**
	 * Selects what paint draws underneath: 0 the map and its sprites, 4 the battle scene.
	 */
	public static int subState = 0;
	public static boolean transitioning = false;
	/**
	 * Step in the transition machine, read by paint and tick only while transitioning is true.
	 */
	public static int transitionPhase = 0;
	public static int sceneNameTimer = 0;
	public static Image sceneNameImage = null;
	public static Image shadowImage = null;
	public static int rainPhase = 0;
	public static Image[] rainImages = null;
	/**
	 * Two parallel arrays for rain, with positions in row 0 and per-drop random values in row 1.
	 * For clouds it is a single row of world x, world y and leftward speed.
	 */
	public static int[][] rainDrops = null;
	public static Trigger weatherSprite = null;
	public static int splashCellCount = 0;
	/**
	 * Ten x,y pairs where the splash animation is drawn, rerolled each time that animation wraps.
	 */
	public static short[] splashPositions = null;
	public static int weatherType = 0;
	public static boolean showMissionHint = false;
	public static Sprite missionStateAnim;
	public static Sprite newMissionAnim;
	private DataInputStream saveStream = null;
	private byte[] saveData = null;
	public static GameScreen instance = null;
	public static boolean menuOpen = false;
	public static Sprite overlay = null;
	public static Image[] overlayImages = null;
	public static int frameCounter = 0;
	/**
	 * Alternates which side moveHero tries when it slides around an obstacle, so repeated blocks
	 * try both sides in turn.
	 */
	private static boolean toggleFlip = false;
	/**
	 * Six x,y probe offsets checked around a target point: the corners of a box 24 wide and 12
	 * tall, plus the top and bottom centres.
	 */
	private static byte[] neighborOffsets = { -12, -8, 12, -8, -12, 4, 12, 4, 0, -8, 0, 4 };

	/**
	 * Registers itself as the shared instance and loads the two mission animations. unloadScene
	 * releases these and reloadScene recreates them.
	 */
	public GameScreen(final GameView gameView) {
		this.view = gameView;
		GameScreen.instance = this;
		GameScreen.missionStateAnim = new Sprite("/animationFile/missionstate", 0);
		GameScreen.newMissionAnim = new Sprite("/animationFile/newmission", 0);
	}

	/**
	 * Builds the scene one step per call. It returns false after bumping step and true once step
	 * 16 finishes, so the caller must keep calling it until it returns true. Steps with no case
	 * only advance. A new game uses steps 0 and 1; a saved game uses steps 0 to 10, then both
	 * paths share steps 11 to 16.
	 */
	public final boolean reset() {
		if (GameConfig.recordToLoad == 0) {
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
					// Reads the whole record into memory. The steps below read its fields in a
					// fixed order that must match the writer exactly: scene, scroll, weather,
					// music, party, heroes, objects, inventory, missions, then mission ids.
					this.saveData = SaveStore.readRecord(GameConfig.recordToLoad);
					this.saveStream = new DataInputStream(new ByteArrayInputStream(this.saveData));
					break;
				}
				// Entry point -1 is set before loadSceneFile, and the saved scroll origin, weather
				// and music id are then read over the scene defaults.
				case 3: {
					GameConfig.sceneNumber = this.saveStream.readInt();
					GameConfig.entryPoint = -1;
					ScriptEngine.loadSceneFile();
					ScriptEngine.startScrollCol = this.saveStream.readInt();
					ScriptEngine.startScrollRow = this.saveStream.readInt();
					GameScreen.weatherType = this.saveStream.readByte();
					ScriptEngine.musicId = this.saveStream.readByte();
					startWeather(GameScreen.weatherType);
					break;
				}
				case 5: {
					// The party is stored as a count followed by indices into
					// MenuScreen.allHeroes. After that, every hero's own data is read, whether or
					// not it is in the party.
					GameScreen.heroes = new Disciple[this.saveStream.readByte()];
					for (int i = 0; i < GameScreen.heroes.length; ++i) {
						GameScreen.heroes[i] = MenuScreen.allHeroes[this.saveStream.readByte()];
					}
					for (int i = 0; i < MenuScreen.allHeroes.length; ++i) {
						MenuScreen.allHeroes[i].load(this.saveStream);
						MenuScreen.allHeroes[i].historyFull = false;
					}
					// Requires that sceneObjects was already built by loadSceneFile at step 3. The
					// record holds five ints per object in array order, so a scene with a
					// different object count misreads everything after this point.
					for (int i = 0; i < GameScreen.sceneObjects.length; ++i) {
						GameScreen.sceneObjects[i].posX = this.saveStream.readInt();
						GameScreen.sceneObjects[i].posY = this.saveStream.readInt();
						GameScreen.sceneObjects[i].objectMapX = this.saveStream.readInt();
						GameScreen.sceneObjects[i].objectMapY = this.saveStream.readInt();
						GameScreen.sceneObjects[i].setAnimation(this.saveStream.readInt());
					}
					break;
				}
				case 6: {
					// Holds itemCount pairs of bytes, followed by the gold total.
					InventoryMenu.itemCount = this.saveStream.readShort();
					InventoryMenu.medicineCount = this.saveStream.readShort();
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
					// Replaces the mission progress table with the saved copy, which
					// updateObjectStates reads at step 12.
					final short readShort = this.saveStream.readShort();
					GameScreen.missionData = null;
					GameScreen.missionData = new byte[readShort];
					for (int i = 0; i < readShort; ++i) {
						GameScreen.missionData[i] = this.saveStream.readByte();
					}
					break;
				}
				case 9: {
					InventoryMenu.missionCount = this.saveStream.readByte();
					InventoryMenu.missionIds = null;
					InventoryMenu.missionIds = new byte[InventoryMenu.missionCount];
					for (int i = 0; i < InventoryMenu.missionCount; ++i) {
						InventoryMenu.missionIds[i] = this.saveStream.readByte();
					}
					break;
				}
				case 10: {
					// Clearing the record number makes the next reset build a fresh scene instead
					// of reloading.
					GameConfig.recordToLoad = 0;
					break;
				}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// This runs after every step. Closing a stream over a ByteArrayInputStream has no
				// effect, so later steps keep reading from the same position.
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
			SoundPlayer.loadMap();
			break;
		}
		case 12: {
			updateObjectStates();
			break;
		}
		case 13: {
			for (int i = 0; i < MenuScreen.allHeroes.length; ++i) {
				MenuScreen.allHeroes[i].present = false;
			}
			// Stacks every party member on hero 0's tile with the same animation and frame, and
			// empties their move histories. Followers then wait until the member ahead has filled
			// its history before they start moving.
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
			int chaserCount = 0;
			int arrowCount = 0;
			GameScreen.exitArrows = new Sprite[ScriptEngine.exitTable.length];
			// Scans the low byte of each tile. Codes 221 to 230 spawn a chaser of type 0 to 9, and
			// codes 231 to 238 spawn exit arrows. The marker byte is then cleared with the 0xFF00
			// mask so it is not treated as terrain. Chasers are placed only into an enemies array
			// that already exists, and never past its length.
			for (int i = 0; i < SoundPlayer.tileMap.length; ++i) {
				for (int j = 0; j < SoundPlayer.tileMap[i].length; ++j) {
					final int code;
					if ((code = (SoundPlayer.tileMap[i][j] & 0xFF)) >= 221 && code <= 230) {
						if (GameScreen.enemies == null || chaserCount >= GameScreen.enemies.length) {
							continue;
						}
						GameScreen.enemies[chaserCount] = new Chaser("/animationFile/guai", 0, code - 221);
						GameScreen.enemies[chaserCount].setPosition(j, i);
						// Chaser layers start at 300. paint hides sprites with a layer of 300 or
						// more while a script is running.
						GameScreen.enemies[chaserCount].layer = 300 + chaserCount;
						SoundPlayer.tileMap[i][j] &= 0xFF00;
						++chaserCount;
					} else {
						if (code < 231 || code > 238 || arrowCount >= GameScreen.exitArrows.length) {
							continue;
						}
						GameScreen.exitArrows[arrowCount] = new Trigger("/animationFile/exitArrow", 0);
						GameScreen.exitArrows[arrowCount].hasShadow = false;
						GameScreen.exitArrows[arrowCount].setAnimation(code - 231);
						GameScreen.exitArrows[arrowCount].present = true;
						// Tiles are 24 pixels, so the arrow sits at the tile's horizontal centre
						// and bottom edge. For example, the tile at column 3, row 2 gives (84,
						// 72).
						GameScreen.exitArrows[arrowCount].setPosition(j * 24 + 12, i * 24 + 24);
						SoundPlayer.tileMap[i][j] &= 0xFF00;
						++arrowCount;
					}
				}
			}
			break;
		}
		case 15: {
			int heroCount;
			if (MenuScreen.allHeroes == null) {
				heroCount = 0;
			} else {
				heroCount = MenuScreen.allHeroes.length;
			}
			int chaserCount;
			if (GameScreen.enemies == null) {
				chaserCount = 0;
			} else {
				chaserCount = GameScreen.enemies.length;
			}
			int objectCount;
			if (GameScreen.sceneObjects == null) {
				objectCount = 0;
			} else {
				objectCount = GameScreen.sceneObjects.length;
			}
			// The counts fall back to 0 when an array is null, so the combined array only covers
			// lists that exist.
			GameScreen.sprites = new Sprite[heroCount + chaserCount + objectCount];
			GameScreen.spriteBuffer = new Sprite[heroCount + chaserCount + objectCount];
			int k = 0;
			if (heroCount != 0) {
				for (int l = 0; l < MenuScreen.allHeroes.length; ++l) {
					GameScreen.sprites[l] = MenuScreen.allHeroes[l];
				}
				k += heroCount;
			}
			if (objectCount != 0) {
				System.arraycopy(GameScreen.sceneObjects, 0, GameScreen.sprites, k, GameScreen.sceneObjects.length);
				k += objectCount;
			}
			if (chaserCount != 0) {
				System.arraycopy(GameScreen.enemies, 0, GameScreen.sprites, k, GameScreen.enemies.length);
			}
			System.arraycopy(GameScreen.sprites, 0, GameScreen.spriteBuffer, 0, GameScreen.spriteBuffer.length);
			for (int i = 0; i < GameScreen.sprites.length; ++i) {
				GameScreen.sprites[i].update();
			}
			break;
		}
		case 16: {
			// Sorts the sprites once before the first frame, then loads the banner and shadow
			// images. It also restarts music from the file named by the music id plus ".mid".
			updateSprites();
			GameScreen.sceneNameTimer = 0;
			GameScreen.sceneNameImage = Draw.loadImage("/scene/sceneNameBack.png");
			GameScreen.shadowImage = Draw.loadImage("/scene/yingzi.png");
			GameConfig.musicPlayer.resourceName = new StringBuffer().append(ScriptEngine.musicId).append(".mid").toString();
			ScriptEngine.musicType = 0;
			if (GameConfig.musicOn) {
				GameConfig.musicPlayer.stop();
				GameConfig.musicPlayer.loadSound(-1);
				GameConfig.musicPlayer.play();
			}
			return true;
		}
		}
		++this.step;
		return false;
	}

	/**
	 * Each object's triggerData holds triples whose first value indexes missionData. A slot value
	 * of 5 hides the object at once. Otherwise the marker becomes the highest slot value from 1 to
	 * 3. For example, slots holding 2 and then 1 leave a marker of 2. A value of 0 never raises
	 * the marker, because it must exceed the current value.
	 */
	public static void updateObjectStates() {
		for (int i = 0; i < GameScreen.sceneObjects.length; ++i) {
			final int length = GameScreen.sceneObjects[i].triggerData.length;
			GameScreen.sceneObjects[i].present = true;
			GameScreen.sceneObjects[i].missionMarker = 0;
			for (int j = 0; j < length; j += 3) {
				final byte value;
				if ((value = GameScreen.missionData[GameScreen.sceneObjects[i].triggerData[j]]) == 5) {
					GameScreen.sceneObjects[i].present = false;
					break;
				}
				if (value < 0 || value > 3 || value <= GameScreen.sceneObjects[i].missionMarker) {
					continue;
				}
				GameScreen.sceneObjects[i].missionMarker = value;
			}
		}
	}

	/**
	 * Ignores input during transitions. Otherwise it routes the normalized key to whichever
	 * handler the current state names.
	 */
	public final void onKeyPressed(final int keyCode) {
		final int key = KeyState.normalizeKey(keyCode);
		if (GameScreen.transitioning) {
			return;
		}
		switch (GameScreen.state) {
		case 0: {
			switch (key) {
			// In free walking only this key acts: it resets the inventory menu and opens it,
			// setting state 3 and menuOpen.
			case -7: {
				InventoryMenu.frameTick = 0;
				InventoryMenu.subState = 0;
				InventoryMenu.resetAll();
				GameScreen.state = 3;
				GameScreen.menuOpen = true;
				break;
			}
			default: {}
			}
			break;
		}
		case 1: {
			ScriptEngine.onKeyPressed(key);
			break;
		}
		case 3: {
			InventoryMenu.onKey(key);
			break;
		}
		case 4: {
			BattleScene.handleKey(key);
			break;
		}
		case 7: {
			ItemMenu.handleKey(key);
			break;
		}
		}
	}

	/**
	 * Only the script engine reacts to key releases, and only when no transition is running.
	 */
	public final void onKeyReleased(final int keyCode) {
		if (GameScreen.transitioning) {
			return;
		}
		switch (GameScreen.state) {
		case 0: {
			return;
		}
		case 1: {
			ScriptEngine.onKeyReleased(keyCode);
			break;
		}
		}
	}

	/**
	 * Draws the map or battle layer, then weather, menus and script output, and finally the
	 * transition fill. Any exception is printed and the frame is dropped.
	 */
	public final void paint(final Graphics graphics) {
		try {
			switch (GameScreen.subState) {
			case 4: {
				BattleScene.drawBattle(graphics);
				break;
			}
			case 0: {
				// shakeParams[3] counts shake frames, and the offset from shakeParams[0] and
				// shakeParams[1] is applied only on odd counts, so the view jumps every other
				// frame. The shake ends once the count reaches shakeParams[2].
				if (ScriptEngine.shaking && ++ScriptEngine.shakeParams[3] % 2 != 0) {
					graphics.translate(ScriptEngine.shakeParams[0], ScriptEngine.shakeParams[1]);
				}
				SoundPlayer.drawMap(graphics);
				if (GameScreen.state != 1 && GameScreen.exitArrows != null) {
					int a = 0;
					while (a < GameScreen.exitArrows.length) {
						if (GameScreen.exitArrows[a] != null) {
							GameScreen.exitArrows[a].nextFrame();
							GameScreen.exitArrows[a].update();
							GameScreen.exitArrows[a].draw(graphics);
						}
						++a;
					}
				}
				// The sprites array is sorted by posY, so this pass paints sprites higher on
				// screen first and lets lower ones overlap them. Kind 3 objects are skipped here
				// and drawn in a later pass. Chasers (layer 300 or more) are hidden while a script
				// runs.
				for (int i = 0; i < GameScreen.sprites.length; ++i) {
					if (GameScreen.sprites[i].present && GameScreen.sprites[i].onScreen && GameScreen.sprites[i].objectKind != 3 && (GameScreen.sprites[i].layer < 300 || GameScreen.state != 1)) {
						if (GameScreen.sprites[i].missionMarker != 0) {
							// A marker of 1 to 3 selects animation 0 to 2, drawn 48 pixels above
							// the sprite's anchor.
							GameScreen.missionStateAnim.setAnimation(GameScreen.sprites[i].missionMarker - 1);
							GameScreen.missionStateAnim.setFrame(GameScreen.frameCounter);
							GameScreen.missionStateAnim.drawFrame(graphics, GameScreen.sprites[i].posX, GameScreen.sprites[i].posY - 48);
						}
						// Restores the full-screen clip before each sprite.
						graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
						if (GameScreen.sprites[i].hasShadow) {
							// Anchor 33 is HCENTER|BOTTOM, so the shadow is centred under the
							// sprite's foot point.
							graphics.drawImage(GameScreen.shadowImage, GameScreen.sprites[i].posX + 1, GameScreen.sprites[i].posY, 33);
						}
						GameScreen.sprites[i].draw(graphics);
						SoundPlayer.drawTileOverlay(graphics, GameScreen.sprites[i].posX, GameScreen.sprites[i].posY);
					}
				}
				// Kind 3 objects are drawn after all other sprites, so they always appear on top.
				for (int j = 0; j < GameScreen.sprites.length; ++j) {
					if (GameScreen.sprites[j].present && GameScreen.sprites[j].onScreen && GameScreen.sprites[j].objectKind == 3) {
						if (GameScreen.sprites[j].hasShadow) {
							graphics.drawImage(GameScreen.shadowImage, GameScreen.sprites[j].posX + 1, GameScreen.sprites[j].posY, 33);
						}
						GameScreen.sprites[j].draw(graphics);
					}
				}
				// The scene-name banner is clipped to a 39-pixel band from y 40 down. paint
				// increments the timer each frame and drops the image once the timer passes 30, so
				// the banner shows for 31 frames.
				if (GameScreen.sceneNameImage != null) {
					graphics.setClip(0, 40, GameConfig.screenWidth, 39);
					graphics.drawImage(GameScreen.sceneNameImage, GameConfig.halfWidth, 40, 17);
					graphics.setColor(16638384);
					graphics.drawString(ScriptEngine.sceneName, GameConfig.halfWidth, 50, 17);
					if (++GameScreen.sceneNameTimer > 30) {
						GameScreen.sceneNameImage = null;
					}
				}
				if (GameScreen.showMissionHint) {
					GameScreen.newMissionAnim.drawFrame(graphics, 120, 20);
				}
				if (ScriptEngine.shaking) {
					// Undoes whatever translation is in effect by subtracting the current
					// translate values, rather than reversing the shake offset itself.
					graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
					if (ScriptEngine.shakeParams[2] <= ScriptEngine.shakeParams[3]) {
						ScriptEngine.shaking = false;
					}
				}
				break;
			}
			}
			// Weather is drawn only over the map, never over a battle.
			if (GameScreen.subState == 0) {
				paintWeather(graphics, GameScreen.weatherType);
			}
			if (GameScreen.menuOpen) {
				InventoryMenu.paint(graphics);
			}
			switch (GameScreen.state) {
			case 1: {
				ScriptEngine.render(graphics);
				break;
			}
			case 7: {
				// Centres the item menu's 187 by 215 box. Subtraction binds tighter than the
				// shift, so a 240-pixel-wide screen gives an x offset of (240-187)>>1 = 26.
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
			// paint fills the screen black and advances the phase, and tick performs the work at
			// phases 2, 3, 5, 6 and 11. An enemy collision sets phase 0, and paint moves it to 4.
			// From 4, state 0 leads to 2 (enter battle), state 4 to 3 (leave battle) and state 1
			// to 5 (a scripted switch). Phase 7 leads to 8 and then 6, and phase 10 leads to 11.
			// Phase 1 draws one last black frame and ends the transition.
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
			// Phase 11 only blacks the screen. tick switches the music and moves the phase to 1.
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

	/**
	 * Frees what startWeather created for the given type, then asks for garbage collection. Type 0
	 * has nothing to free.
	 */
	public static final void clearWeather(final int weatherType) {
		switch (weatherType) {
		case 1: {
			GameScreen.splashCellCount = 0;
			GameScreen.splashPositions = null;
			if (GameScreen.weatherSprite != null) {
				GameScreen.weatherSprite.release();
				GameScreen.weatherSprite = null;
			}
			for (int i = 0; i < GameScreen.rainImages.length; ++i) {
				GameScreen.rainImages[i] = null;
			}
			GameScreen.rainImages = null;
			GameScreen.rainDrops = null;
			break;
		}
		case 2: {
			GameScreen.weatherSprite.release();
			GameScreen.weatherSprite = null;
			break;
		}
		}
		System.gc();
	}

	/**
	 * Builds the state for weather type 1 (rain) or type 2 (cloud) and records the type. Any other
	 * value only records the type.
	 */
	public static final void startWeather(final int weatherType) {
		switch (weatherType) {
		case 1: {
			// Splash cells are laid out as 12 columns of 20 pixels by 10-pixel rows. For example,
			// a 240-wide screen gives 12*32 = 384 cells, and cell 50 maps to (40, 40).
			GameScreen.splashCellCount = GameConfig.screenWidth / 20 * 32;
			GameScreen.splashPositions = new short[20];
			int i = 0;
			while (i < 20) {
				final int cell = Draw.randomInt(GameScreen.splashCellCount);
				GameScreen.splashPositions[i] = (short)(cell % 12 * 20);
				GameScreen.splashPositions[i + 1] = (short)(cell / 12 * 10);
				i += 2;
			}
			GameScreen.weatherSprite = new Trigger("/animationFile/rainy", 0);
			// Each strip is screenWidth by 16 pixels. The constants set only the top (alpha) byte
			// of zeroed pixels, so both strips are translucent black at two strengths.
			final int[][] shadePixels = new int[2][GameConfig.screenWidth << 4];
			for (int j = 0; j < GameConfig.screenWidth << 4; ++j) {
				shadePixels[0][j] |= 1711276032;
				shadePixels[1][j] |= 855638016;
			}
			(GameScreen.rainImages = new Image[2])[1] = Image.createRGBImage(shadePixels[0], GameConfig.screenWidth, 16, true);
			GameScreen.rainImages[0] = Image.createRGBImage(shadePixels[1], GameConfig.screenWidth, 16, true);
			// Drop start cells form a grid of 20 by 10 pixels, numbered from 1. Half of the grid
			// gets a swap-to-the-tail shuffle, and then cells are taken from the front for the
			// first sixth of the grid. For example, 240 by 320 gives 384 cells and 64 drops.
			final int[] cells = new int[GameConfig.screenWidth / 20 * (GameConfig.screenHeight / 10)];
			GameScreen.rainDrops = new int[2][cells.length / 6 * 2];
			int last = cells.length - 1;
			for (int k = 0; k < cells.length; ++k) {
				cells[k] = k + 1;
			}
			for (int l = 0; l < cells.length >> 1; ++l) {
				final int pick = Draw.randomInt(cells.length);
				final int swap = cells[pick];
				cells[pick] = cells[last];
				cells[last] = swap;
				--last;
			}
			// Each drop keeps its current position in the low 16 bits and its start position in the high 16 bits
			int d = 0;
			int c = 0;
			while (d < GameScreen.rainDrops[0].length) {
				GameScreen.rainDrops[0][d] = (cells[c] % 12 + 1) * 20;
				GameScreen.rainDrops[0][d + 1] = (cells[c] / 12 + 1) * 10;
				// Drops move 1 left for every 2 down, so the start point is traced back up and to
				// the right until it meets the top edge or the right edge. For example, with width
				// 240, cell 50 gives (60, 50). Since 50 - 2*180 < 0, the start is (60+25, 0), and
				// x becomes 85<<16 | 60.
				if (GameScreen.rainDrops[0][d + 1] - (GameConfig.screenWidth - GameScreen.rainDrops[0][d] << 1) < 0) {
					GameScreen.rainDrops[0][d] |= GameScreen.rainDrops[0][d] + (GameScreen.rainDrops[0][d + 1] >> 1) << 16;
				} else {
					GameScreen.rainDrops[0][d + 1] |= GameScreen.rainDrops[0][d + 1] - (GameConfig.screenWidth - GameScreen.rainDrops[0][d] << 1) << 16;
					GameScreen.rainDrops[0][d] |= GameConfig.screenWidth << 16;
				}
				// Row 1 holds two random values per drop. The second is the per-frame step used in
				// paintWeather.
				GameScreen.rainDrops[1][d] = 5 * Draw.randomInt(3) + 3;
				GameScreen.rainDrops[1][d + 1] = 5 + Draw.randomInt(15);
				d += 2;
				++c;
			}
			GameScreen.rainPhase = 1;
			break;
		}
		case 2: {
			GameScreen.rainDrops = new int[1][3];
			// The cloud starts 30 pixels past the right edge of the current view, in world pixels
			// (24 per scroll cell), at a random height within the view.
			GameScreen.rainDrops[0][0] = SoundPlayer.scrollCol * 24 + GameConfig.screenWidth + 30;
			GameScreen.rainDrops[0][1] = SoundPlayer.scrollRow * 24 + Draw.randomInt(GameConfig.screenHeight);
			GameScreen.rainDrops[0][2] = Draw.randomInt(4) + 2;
			GameScreen.weatherSprite = new Trigger("/animationFile/yun", 0);
			GameScreen.weatherSprite.setAnimation(0);
			break;
		}
		}
		GameScreen.weatherType = weatherType;
		System.gc();
	}

	/**
	 * Draws and advances the active weather every map frame. For rain this means the
	 * flash-and-darken cycle, the falling drops and the splashes. For type 2 it means the drifting
	 * cloud.
	 */
	private static void paintWeather(final Graphics graphics, final int weatherType) {
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		switch (weatherType) {
		case 0: {
			return;
		}
		case 1: {
			// While the screen is darkened, a randomInt(100) result below 5 starts a flash: one
			// white frame at phase -2, then two frames with no strips, then back to the darkened
			// phase 1.
			if (GameScreen.rainPhase == 1 && Draw.randomInt(100) < 5) {
				GameScreen.rainPhase = -2;
			}
			final int stripCount = GameConfig.screenHeight >> 4;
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
				for (int i = 0; i < stripCount; ++i) {
					// rainPhase is 1 whenever this runs, so only rainImages[1] is drawn, tiled
					// down the screen in 16-pixel strips.
					graphics.drawImage(GameScreen.rainImages[GameScreen.rainPhase], 0, i << 4, 20);
				}
				break;
			}
			}
			graphics.setColor(14345455);
			final int length = GameScreen.rainDrops[0].length;
			int j = 0;
			while (j < length) {
				// The low halves move by the drop's step, one left and two down, while the high
				// halves keep the start point.
				GameScreen.rainDrops[0][j] -= GameScreen.rainDrops[1][j + 1];
				GameScreen.rainDrops[0][j + 1] += GameScreen.rainDrops[1][j + 1] << 1;
				Draw.drawSlantLine(graphics, GameScreen.rainDrops[1][j] & 0xFFFF, GameScreen.rainDrops[0][j] & 0xFFFF, (GameScreen.rainDrops[0][j + 1] & 0xFFFF) - 13);
				// A drop restarts when it nears the left edge, falls below the screen, or on a
				// randomInt(100) result below 10. It then copies the start point from the high
				// halves into the low halves and rerolls its two random values.
				if ((GameScreen.rainDrops[0][j] & 0xFFF) < 6 || (GameScreen.rainDrops[0][j + 1] & 0xFFF) > GameConfig.screenHeight || Draw.randomInt(100) < 10) {
					GameScreen.rainDrops[0][j] &= 0xFFFF0000;
					GameScreen.rainDrops[0][j] |= (GameScreen.rainDrops[0][j] >> 16 & 0xFFFF);
					GameScreen.rainDrops[0][j + 1] &= 0xFFFF0000;
					GameScreen.rainDrops[0][j + 1] |= (GameScreen.rainDrops[0][j + 1] >> 16 & 0xFFFF);
					GameScreen.rainDrops[1][j] = 5 * Draw.randomInt(3) + 3;
					GameScreen.rainDrops[1][j + 1] = 5 + Draw.randomInt(15);
				}
				j += 2;
			}
			for (int k = 0; k < 20; k += 2) {
				GameScreen.weatherSprite.drawFrame(graphics, GameScreen.splashPositions[k], GameScreen.splashPositions[k + 1]);
			}
			GameScreen.weatherSprite.nextFrame();
			// When the splash animation wraps, all ten splash positions are rerolled and one of
			// three splash animations is picked.
			if (GameScreen.weatherSprite.atFrameStart()) {
				for (int l = 0; l < 20; l += 2) {
					final int cell = Draw.randomInt(GameScreen.splashCellCount);
					GameScreen.splashPositions[l] = (short)(cell % 12 * 20);
					GameScreen.splashPositions[l + 1] = (short)(cell / 12 * 10);
				}
				GameScreen.weatherSprite.setAnimation(Draw.randomInt(3));
				break;
			}
			break;
		}
		case 2: {
			for (int c = 0; c < GameScreen.rainDrops.length; ++c) {
				// Converts the cloud's world position to the screen using the map origin and the
				// scroll offset in 24-pixel cells.
				final int screenX = GameScreen.rainDrops[c][0] + SoundPlayer.originX - SoundPlayer.scrollCol * 24;
				final int screenY = GameScreen.rainDrops[c][1] + SoundPlayer.originY - SoundPlayer.scrollRow * 24;
				GameScreen.weatherSprite.drawFrame(graphics, screenX, screenY);
				GameScreen.rainDrops[c][0] -= GameScreen.rainDrops[c][2];
				// When the cloud drifts 70 pixels past the left edge or 30 pixels outside the view
				// vertically, it respawns off the right edge with a new speed.
				if (screenX < -70 || screenY > GameConfig.screenHeight + 30 || screenY < -30) {
					GameScreen.rainDrops[0][0] = SoundPlayer.scrollCol * 24 + GameConfig.screenWidth + 30;
					GameScreen.rainDrops[0][1] = SoundPlayer.scrollRow * 24 + Draw.randomInt(GameConfig.screenHeight);
					GameScreen.rainDrops[c][2] = Draw.randomInt(4) + 2;
				}
			}
			break;
		}
		}
	}

	/**
	 * Drops the overlay images and the overlay sprite. Either may already be null.
	 */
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

	/**
	 * Advances one game frame. Outside transitions it updates the menu and the current state.
	 * During a transition it does the loading for the phase that paint last set.
	 */
	public final void tick() {
		try {
			if (!GameScreen.transitioning) {
				// The frame counter wraps to 0 after 1,000,000. paint uses it as the frame index
				// for mission markers.
				if (++GameScreen.frameCounter > 1000000) {
					GameScreen.frameCounter = 0;
				}
				if (GameScreen.menuOpen) {
					InventoryMenu.tick();
				}
				switch (GameScreen.state) {
				case 0: {
					moveHero(KeyState.pressedMask, true);
					updateSprites();
					// Once nextFrame reports true while the new-mission animation is on animation
					// 0, it switches to animation 1.
					if (GameScreen.showMissionHint && GameScreen.newMissionAnim.nextFrame() && GameScreen.newMissionAnim.animIndex == 0) {
						GameScreen.newMissionAnim.setAnimation(1);
						break;
					}
					break;
				}
				case 1: {
					ScriptEngine.update();
					break;
				}
				case 4: {
					BattleScene.updateBattle();
					break;
				}
				}
			} else {
				switch (GameScreen.transitionPhase) {
				// Starts a random battle: it frees map graphics first, loads the battle, switches
				// both states to 4, and sets phase 1 so paint ends the transition.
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
				// Returns from battle to free walking by reloading map graphics, restarting the
				// scene music and reloading the front sheet.
				case 3: {
					BattleScene.resetBattle();
					System.gc();
					reloadScene();
					GameConfig.musicPlayer.resourceName = new StringBuffer().append(ScriptEngine.musicId).append(".mid").toString();
					if (GameConfig.musicOn) {
						GameConfig.musicPlayer.stop();
						GameConfig.musicPlayer.loadSound(-1);
						GameConfig.musicPlayer.play();
					}
					SoundPlayer.loadFrontSheet();
					GameScreen.subState = 0;
					GameScreen.state = 0;
					GameScreen.transitionPhase = 1;
					break;
				}
				// A scripted switch that keeps state at 1 and only swaps what is drawn, from map
				// to battle or from battle back to map.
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
				// Like phase 3, but it returns to state 1 so the script that started the battle
				// can continue.
				case 6: {
					BattleScene.resetBattle();
					System.gc();
					reloadScene();
					GameConfig.musicPlayer.resourceName = new StringBuffer().append(ScriptEngine.musicId).append(".mid").toString();
					if (GameConfig.musicOn) {
						GameConfig.musicPlayer.stop();
						GameConfig.musicPlayer.loadSound(-1);
						GameConfig.musicPlayer.play();
					}
					SoundPlayer.loadFrontSheet();
					GameScreen.subState = 0;
					GameScreen.state = 1;
					GameScreen.transitionPhase = 1;
					break;
				}
				// Reached when an exit leads to scene 0. Only the music changes, and the
				// transition then closes.
				case 11: {
					GameConfig.musicPlayer.resourceName = "5.mid";
					if (GameConfig.musicOn) {
						GameConfig.musicPlayer.stop();
						GameConfig.musicPlayer.loadSound(-1);
						GameConfig.musicPlayer.play();
					}
					GameScreen.transitionPhase = 1;
				}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The key bits are 1 up, 2 down, 4 left and 8 right, checked in that priority order. checkTile
	 * returns 1 when blocked, 0 when free, or a code, and checkTriggers may return -1 (blocked) or
	 * an object's trigger result. When the way is blocked and allowSlide is set, the method
	 * retries once in a perpendicular direction with allowSlide false, so the recursion stops at
	 * one level.
	 */
	public static void moveHero(final int keyMask, final boolean allowSlide) {
		int dir = -1;
		int code = 0;
		if ((keyMask & 0x1) != 0x0) {
			dir = 0;
			// The trigger check runs only on free tiles. A nonzero code from either check stops
			// the hero moving and is handled at the end of the method.
			if ((code = SoundPlayer.checkTile(GameScreen.heroes[0].mapX, GameScreen.heroes[0].mapY - SoundPlayer.MOVE_STEP)) == 1 || (code == 0 && (code = checkTriggers(GameScreen.heroes[0].posX, GameScreen.heroes[0].posY - SoundPlayer.MOVE_STEP, 4, 1)) == -1)) {
				if (allowSlide) {
					moveHero(GameScreen.toggleFlip ? 8 : 4, false);
					return;
				}
				GameScreen.toggleFlip = !GameScreen.toggleFlip;
				return;
			} else if (code == 0) {
				// At the map edge the move is recorded with zero offset but with the direction
				// kept, so followers still turn to face it.
				if (GameScreen.heroes[0].mapY > 0) {
					GameScreen.heroes[0].recordMove(0, -SoundPlayer.MOVE_STEP, 0);
				} else {
					GameScreen.heroes[0].recordMove(0, 0, 0);
				}
				// The map scrolls only once the hero is past the screen centre in the direction of
				// travel.
				if (GameScreen.heroes[0].posY < GameConfig.halfHeight) {
					SoundPlayer.scrollBy(0);
				}
			}
		} else {
			if ((keyMask & 0x2) != 0x0) {
				dir = 1;
				if ((code = SoundPlayer.checkTile(GameScreen.heroes[0].mapX, GameScreen.heroes[0].mapY + SoundPlayer.MOVE_STEP)) == 1 || (code == 0 && (code = checkTriggers(GameScreen.heroes[0].posX, GameScreen.heroes[0].posY + SoundPlayer.MOVE_STEP, 5, 0)) == -1)) {
					if (allowSlide) {
						moveHero(GameScreen.toggleFlip ? 8 : 4, false);
						return;
					}
					GameScreen.toggleFlip = !GameScreen.toggleFlip;
					return;
				} else if (code == 0) {
					if (GameScreen.heroes[0].mapY < SoundPlayer.mapHeight) {
						GameScreen.heroes[0].recordMove(0, SoundPlayer.MOVE_STEP, 1);
					} else {
						GameScreen.heroes[0].recordMove(0, 0, 1);
					}
					if (GameScreen.heroes[0].posY > GameConfig.halfHeight) {
						SoundPlayer.scrollBy(1);
					}
				}
			} else {
				if ((keyMask & 0x4) != 0x0) {
					dir = 2;
					if ((code = SoundPlayer.checkTile(GameScreen.heroes[0].mapX - SoundPlayer.MOVE_STEP, GameScreen.heroes[0].mapY)) == 1 || (code == 0 && (code = checkTriggers(GameScreen.heroes[0].posX - SoundPlayer.MOVE_STEP, GameScreen.heroes[0].posY, 6, 3)) == -1)) {
						if (allowSlide) {
							moveHero(GameScreen.toggleFlip ? 1 : 2, false);
							return;
						}
						GameScreen.toggleFlip = !GameScreen.toggleFlip;
						return;
					} else if (code == 0) {
						if (GameScreen.heroes[0].mapX > 0) {
							GameScreen.heroes[0].recordMove(-SoundPlayer.MOVE_STEP, 0, 2);
						} else {
							GameScreen.heroes[0].recordMove(0, 0, 2);
						}
						if (GameScreen.heroes[0].posX < GameConfig.halfWidth) {
							SoundPlayer.scrollBy(2);
						}
					}
				} else if ((keyMask & 0x8) != 0x0) {
					dir = 3;
					if ((code = SoundPlayer.checkTile(GameScreen.heroes[0].mapX + SoundPlayer.MOVE_STEP, GameScreen.heroes[0].mapY)) == 1 || (code == 0 && (code = checkTriggers(GameScreen.heroes[0].posX + SoundPlayer.MOVE_STEP, GameScreen.heroes[0].posY, 7, 2)) == -1)) {
						if (allowSlide) {
							moveHero(GameScreen.toggleFlip ? 1 : 2, false);
							return;
						}
						GameScreen.toggleFlip = !GameScreen.toggleFlip;
						return;
					} else if (code == 0) {
						if (GameScreen.heroes[0].mapX < SoundPlayer.mapWidth) {
							GameScreen.heroes[0].recordMove(SoundPlayer.MOVE_STEP, 0, 3);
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
		// Each follower replays the entry at the current historyIndex of the hero ahead of it, as
		// a triple of dx, dy and direction. This happens only once that hero's history is full,
		// which makes the party trail in a chain. Walking animations are 8 to 11, one per
		// direction.
		if (dir >= 0 && code == 0) {
			for (int i = 1; i < GameScreen.heroes.length; ++i) {
				if (GameScreen.heroes[i - 1].historyFull) {
					if (GameScreen.heroes[i].animIndex != GameScreen.heroes[i - 1].moveHistory[GameScreen.heroes[i - 1].historyIndex * 3 + 2]) {
						GameScreen.heroes[i].setAnimation(GameScreen.heroes[i - 1].moveHistory[GameScreen.heroes[i - 1].historyIndex * 3 + 2]);
					}
					GameScreen.heroes[i].recordMove(GameScreen.heroes[i - 1].moveHistory[GameScreen.heroes[i - 1].historyIndex * 3], GameScreen.heroes[i - 1].moveHistory[GameScreen.heroes[i - 1].historyIndex * 3 + 1], GameScreen.heroes[i - 1].moveHistory[GameScreen.heroes[i - 1].historyIndex * 3 + 2]);
				}
			}
			if (GameScreen.heroes[0].animIndex != dir + 8) {
				GameScreen.heroes[0].setAnimation(dir + 8);
			}
		} else if (dir == -1) {
			for (int j = 0; j < GameScreen.heroes.length; ++j) {
				if (GameScreen.heroes[j].animIndex >= 8 || GameScreen.heroes[j].animIndex < 4) {
					GameScreen.heroes[j].setAnimation(GameScreen.heroes[j].animIndex % 4 + 4);
				}
			}
		}
		// Codes 11 to 20 select row code-11 of exitTable, whose [0] is the scene and [1] the entry
		// point. From index 2 it holds triples of mission slot, required value and script id. The
		// first matching triple runs its script instead of taking the exit.
		if (code >= 11 && code <= 20) {
			final int length;
			if ((length = ScriptEngine.exitTable[code - 11].length) > 2) {
				for (int k = 2; k < length; k += 3) {
					if (GameScreen.missionData[ScriptEngine.exitTable[code - 11][k] & 0xFF] == ScriptEngine.exitTable[code - 11][k + 1]) {
						ScriptEngine.currentScriptId = ScriptEngine.exitTable[code - 11][k + 2];
						ScriptEngine.startTriggeredScript(code);
						GameScreen.state = 1;
						return;
					}
				}
			}
			GameConfig.sceneNumber = ScriptEngine.exitTable[code - 11][0];
			GameConfig.entryPoint = ScriptEngine.exitTable[code - 11][1];
			// Scene 0 is not loaded. It starts transition phase 10 instead of changing the scene.
			if (GameConfig.sceneNumber == 0) {
				GameScreen.transitioning = true;
				GameScreen.transitionPhase = 10;
				return;
			}
			GameMIDlet.gameView.changeScene(4);
		} else if (code >= 50) {
			ScriptEngine.startTriggeredScript(code);
			GameScreen.state = 1;
		}
	}

	/**
	 * Updates and advances every sprite, re-sorts the draw order, then moves chasers and checks
	 * whether one has caught the lead hero. It does nothing while hero 0 has no animation loaded,
	 * which happens after unloadScene releases it.
	 */
	public static final void updateSprites() {
		int i = 0;
		int j = 0;
		if (GameScreen.heroes[0].animation == null) {
			return;
		}
		for (int k = 0; k < GameScreen.sprites.length; ++k) {
			GameScreen.sprites[k].update();
			GameScreen.sprites[k].nextFrame();
			// A kind 10 object playing animation 1 moves to animation 2 when that animation wraps.
			if (GameScreen.sprites[k].objectKind == 10 && GameScreen.sprites[k].animIndex == 1 && GameScreen.sprites[k].atFrameStart()) {
				GameScreen.sprites[k].setAnimation(2);
			}
		}
		Sprite sprite = null;
		// Insertion sort by screen row, higher layer first on ties
		for (int l = 1; l < GameScreen.sprites.length; ++l) {
			i = l;
			j = l - 1;
			// Insertion sort by posY, with the higher layer first on ties. j is always i-1, so it
			// is j that drops below 0 and stops the walk at the front.
			while (GameScreen.sprites[i].posY < GameScreen.sprites[j].posY || (GameScreen.sprites[i].posY == GameScreen.sprites[j].posY && GameScreen.sprites[i].layer > GameScreen.sprites[j].layer)) {
				sprite = GameScreen.sprites[i];
				GameScreen.sprites[i] = GameScreen.sprites[j];
				GameScreen.sprites[j] = sprite;
				if (--j < 0 || --i < 0) {
					break;
				}
			}
		}
		// Chasers move and collide only during free walking. The first chaser to touch the lead
		// hero is disabled and starts transition phase 0, which leads into a random battle.
		if (GameScreen.enemies != null && GameScreen.state == 0) {
			for (int e = 0; e < GameScreen.enemies.length; ++e) {
				if (GameScreen.enemies[e].collidable) {
					GameScreen.enemies[e].nextFrame();
					GameScreen.enemies[e].move(0, 0);
					if (GameScreen.enemyCollision && GameScreen.enemies[e].hitTest(GameScreen.heroes[0].posX, GameScreen.heroes[0].posY)) {
						GameScreen.enemies[e].collidable = false;
						GameScreen.enemies[e].update();
						GameScreen.transitioning = true;
						GameScreen.transitionPhase = 0;
						return;
					}
				}
			}
		}
	}

	/**
	 * Probes six points around (x, y) against every active object whose velocityY is 1. It returns
	 * 0 when nothing is touched. Otherwise it returns the first hit object's trigger result, or -1
	 * for a kind 4 object, which blocks the way. heroAnim is the hero's standing pose for the move
	 * direction and objectAnim the opposite direction, so the two turn to face each other.
	 */
	private static int checkTriggers(final int x, final int y, final int heroAnim, final int objectAnim) {
		int result = 0;
		for (int m = 0; m < GameScreen.sceneObjects.length; ++m) {
			for (int i = 0; i < 12; i += 2) {
				if (GameScreen.sceneObjects[m].velocityY == 1 && GameScreen.sceneObjects[m].touchable && GameScreen.sceneObjects[m].collidable && GameScreen.sceneObjects[m].present && GameScreen.sceneObjects[m].hitTest(x + GameScreen.neighborOffsets[i], y + GameScreen.neighborOffsets[i + 1])) {
					if (GameScreen.sceneObjects[m].objectKind == 10) {
						result = GameScreen.sceneObjects[m].findActiveTrigger();
						// Touching a kind 10 object whose mission slot is still 0 sets that slot
						// to 10.
						if (GameScreen.missionData[GameScreen.sceneObjects[m].triggerData[0]] == 0) {
							GameScreen.missionData[GameScreen.sceneObjects[m].triggerData[0]] = 10;
						}
						// The faces and pose change only when the kind 10 object has an active
						// trigger. Either way, its result is returned.
						if (result != -1) {
							GameScreen.heroes[0].setAnimation(heroAnim);
							for (int j = 1; j < GameScreen.heroes.length; ++j) {
								GameScreen.heroes[j].setAnimation(GameScreen.heroes[j].animIndex % 4 + 4);
							}
							GameScreen.sceneObjects[m].setAnimation(1);
						}
						return result;
					}
					if (GameScreen.sceneObjects[m].objectKind == 4) {
						return -1;
					}
					GameScreen.heroes[0].setAnimation(heroAnim);
					result = GameScreen.sceneObjects[m].findActiveTrigger();
					for (int k = 1; k < GameScreen.heroes.length; ++k) {
						GameScreen.heroes[k].setAnimation(GameScreen.heroes[k].animIndex % 4 + 4);
					}
					if (GameScreen.sceneObjects[m].objectKind == 4 && result == -1) {
						return result;
					}
					GameScreen.sceneObjects[m].setAnimation(objectAnim);
					return result;
				}
			}
		}
		return 0;
	}

	/**
	 * Tears the scene down when the screen is left: it releases and nulls the objects, chasers and
	 * sprite lists, clears the map, battle, script, menu, weather and overlay state, stops the
	 * music, and resets every flag to its initial value.
	 */
	public final void onLeave() {
		for (int i = 0; GameScreen.sceneObjects != null && i < GameScreen.sceneObjects.length; ++i) {
			GameScreen.sceneObjects[i].release();
			GameScreen.sceneObjects[i] = null;
		}
		GameScreen.sceneObjects = null;
		for (int j = 0; GameScreen.enemies != null && j < GameScreen.enemies.length; ++j) {
			GameScreen.enemies[j].release();
			GameScreen.enemies[j] = null;
		}
		GameScreen.enemies = null;
		for (int k = 0; GameScreen.sprites != null && k < GameScreen.sprites.length; ++k) {
			GameScreen.sprites[k] = null;
		}
		GameScreen.sprites = null;
		// This loop stops at the first null entry.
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
		// The weather type is reset only after clearWeather has used it to choose what to free.
		GameScreen.weatherType = 0;
		releaseOverlay();
		GameConfig.musicPlayer.stop();
		GameScreen.enemyCollision = true;
		GameScreen.state = 0;
		GameScreen.subState = 0;
		GameScreen.transitioning = false;
		GameScreen.transitionPhase = 0;
		GameScreen.weatherType = 0;
		GameScreen.sceneNameTimer = 0;
		GameScreen.sceneNameImage = null;
		GameScreen.menuOpen = false;
	}

	/**
	 * XExpre.sys holds a short count, then per entry a name string, two strings joined with a full
	 * stop, and seven shorts. A read failure prints a message and leaves any arrays already filled
	 * in place.
	 */
	private static void loadItems() {
		final DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/scene/XExpre.sys"));
		try {
			final short readShort = in.readShort();
			GameScreen.itemData = null;
			GameScreen.itemTexts = null;
			GameScreen.itemData = new short[readShort][7];
			GameScreen.itemTexts = new String[readShort][2];
			for (int i = 0; i < GameScreen.itemData.length; ++i) {
				GameScreen.itemTexts[i][0] = in.readUTF();
				GameScreen.itemTexts[i][1] = new StringBuffer().append(in.readUTF()).append("。").append(in.readUTF()).toString();
				GameScreen.itemData[i][0] = in.readShort();
				GameScreen.itemData[i][1] = in.readShort();
				GameScreen.itemData[i][2] = in.readShort();
				GameScreen.itemData[i][3] = in.readShort();
				GameScreen.itemData[i][4] = in.readShort();
				GameScreen.itemData[i][5] = in.readShort();
				GameScreen.itemData[i][6] = in.readShort();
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

	/**
	 * XMission.sys must begin with the string MissionB. A short count of progress bytes follows,
	 * and the mission id list is emptied. Any other header calls changeScene(3) instead.
	 */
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
				InventoryMenu.missionIds = null;
				InventoryMenu.missionIds = new byte[0];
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

	/**
	 * Reads the list only while it is still null. The file holds a short count, and six strings
	 * are read per counted entry.
	 */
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

	/**
	 * Loads only while still null. Per type it reads an int, eleven shorts, then a short pair
	 * count followed by twice that many shorts.
	 */
	private static void loadBugbears() {
		if (GameScreen.bugbearData == null) {
			final DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/scene/XBugbear.sys"));
			try {
				final short readShort = in.readShort();
				GameScreen.bugbearData = new int[readShort][12];
				GameScreen.bugbearSkills = new int[readShort][];
				for (int i = 0; i < readShort; ++i) {
					for (int j = 0; j < 12; ++j) {
						if (j == 0) {
							GameScreen.bugbearData[i][j] = in.readInt();
						} else {
							GameScreen.bugbearData[i][j] = in.readShort();
						}
					}
					GameScreen.bugbearSkills[i] = new int[in.readShort() * 2];
					for (int k = 0; k < GameScreen.bugbearSkills[i].length; ++k) {
						GameScreen.bugbearSkills[i][k] = in.readShort();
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

	/**
	 * Reverses unloadScene after a battle by reloading every object, chaser, hero and exit arrow
	 * and recreating the three shared animations. It also reloads the map image named from
	 * SoundPlayer.mapIndex.
	 */
	private static void reloadScene() {
		for (int i = 0; GameScreen.sceneObjects != null && i < GameScreen.sceneObjects.length; ++i) {
			GameScreen.sceneObjects[i].loadSelf();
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

	/**
	 * Frees map-side graphics before a battle loads. The objects stay in their arrays so
	 * reloadScene can restore them. Every use of newMissionAnim, missionStateAnim and
	 * ScriptEngine.bubbleAnim must wait until reloadScene has run.
	 */
	private static void unloadScene() {
		for (int i = 0; GameScreen.sceneObjects != null && i < GameScreen.sceneObjects.length; ++i) {
			GameScreen.sceneObjects[i].release();
		}
		for (int j = 0; GameScreen.enemies != null && j < GameScreen.enemies.length; ++j) {
			GameScreen.enemies[j].release();
		}
		for (int k = 0; GameScreen.heroes != null && k < GameScreen.heroes.length; ++k) {
			GameScreen.heroes[k].release();
		}
		SoundPlayer.frontSheet = null;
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
		// These three tables load when the class is initialized. loadMission is public and is not
		// called here.
		loadItems();
		loadMissionList();
		loadBugbears();
	}
}
