/*
 * Runs the title menu and the sub-screens reached from it: settings, paged help and about text,
 * exit confirmation, a three-slot load list and a promotional screen. The integer screenState
 * picks what paint draws and how onKeyPressed reads keys, and key presses are the only thing that
 * changes it. reset is called repeatedly as a staged loader until it returns true. Choosing a new
 * game or confirming a load rebuilds the shared static hero array and asks the view to change
 * scene. Loading passes a record id to GameConfig that matches the record layout used by
 * SaveStore.
 */
package unnamed;

import controller.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends BaseScreen {

   /**
    * Current sub-screen: 8 is the main menu, 3 settings, 4 help, 5 about, 6 exit confirmation, 7
    * save-slot list and 999 the promotional screen; paint and onKeyPressed both switch on it.
    */
   private int screenState = 0;
   /**
    * Wrapped lines of the help or about text, rebuilt each time one of those screens is opened;
    * paint shows them eight per page.
    */
   private Vector pageLines = new Vector();
   /**
    * Sub-state of the slot list: 0 while choosing a slot, 2 while the load confirmation overlay is
    * up; no other value is assigned here.
    */
   private int confirmMode = 0;
   /**
    * Index into menuLabels, 0 to 6, which also chooses the action on confirm; navigation never
    * leaves it on 3.
    */
   private int menuIndex = 0;
   private String confirmText = "";
   /**
    * Set only when the exit confirmation is accepted, so that the promotional screen's back key
    * stops the view instead of returning to the menu.
    */
   private boolean exitRequested = false;
   /**
    * The three party members, shared statically; any previous set is released before a new game or
    * load replaces it.
    */
   public static Disciple[] allHeroes = null;
   public static Image backgroundImage;
   public static Image logoImage;
   /**
    * Selected save slot, kept in 0 to 2 by wrap-around navigation.
    */
   public int saveSlot = 0;
   /**
    * One-based page shown in help or about, clamped between 1 and pageCount by the paging keys.
    */
   public int pageNumber = 0;
   public int pageCount = 0;
   /**
    * Set to 120 when loading starts and on each menu move; tick only counts it up and wraps it.
    */
   private int idleTimer = 0;
   /**
    * Each entry is wrapped separately into pageLines, so every entry starts on a new line.
    */
   public static String[] gameHelpText = new String[]{
      "\u5267\u60c5\u4ecb\u7ecd\uff1a",
      "\u5929\u6027\u4e50\u89c2\u5927\u5927\u54a7\u54a7\u7684\u5c0f\u4ed9\u747e\u745c\u672c\u5728\u98ce\u5149\u79c0\u7f8e\u7684\u9e7f\u5434\u5c71\u4e4b\u4e0a\u4fee\u884c\uff0c\u5c82\u6599\u4e00\u5929\u5e08\u5085\u5ffd\u7136\u54c4\u9a97\u4ed6\u4e0b\u5c71\u3002\u9519\u843d\u5728\u796d\u575b\u4e4b\u4e0a\u7684\u747e\u745c\u88ab\u5f53\u505a\u5929\u5175\u4e22\u8fdb\u4e86\u86c7\u6d1e\uff0c\u6df7\u4e71\u95f4\u964d\u670d\u4e86\u767d\u86c7\u3002\u4e4b\u540e\u747e\u745c\u4fbf\u5f00\u59cb\u4e86\u4fee\u4ed9\u4e4b\u65c5\uff0c\u4e00\u8def\u4e0a\u4e0d\u4ec5\u7ed3\u8bc6\u4e86\u706b\u7206\u813e\u6c14\u7684\u72d0\u5996\u66fc\u67d4\uff0c\u66f4\u8ba4\u8bc6\u4e86\u6e29\u67d4\u8ff7\u7cca\u7684\u533b\u4ed9\u51cc\u5bd2\uff0c\u5728\u4e24\u4f4d\u59b9\u59b9\u7684\u966a\u4f34\u4e0b\u747e\u745c\u6012\u65a9\u5c38\u738b\u5143\u7075\uff0c\u4e0e\u897f\u695a\u9738\u738b\u9879\u7fbd\u7ed3\u62dc\uff0c\u6253\u9192\u88ab\u86c7\u5996\u8499\u9a97\u7684\u6c49\u9ad8\u7956\u5218\u90a6\uff0c\u66f4\u6316\u51fa\u4e86\u4e00\u7cfb\u5217\u4e8b\u60c5\u7684\u5e55\u540e\u5143\u51f6\u2026\u2026",
      "\u6e38\u620f\u89c4\u5219\uff1a",
      "\u672c\u6e38\u620f\u4e3a\u56de\u5408\u6218\u6597\uff0c\u5728\u6e38\u620f\u4e2d\u5b66\u4e60\u4e0d\u540c\u7684\u6280\u80fd\uff0c\u6253\u8d25\u602a\u7269\u5f97\u5230\u88c5\u5907\uff0c\u6700\u7ec8\u6253\u8d25\u9b54\u738b\uff0c\u5a36\u56de\u7f8e\u5973\u5b8c\u6210\u6e38\u620f\u3002",
      "\u6e38\u620f\u64cd\u4f5c\uff1a",
      "\u65b9\u5411\u952e\u4e0a\uff08\u6216\u6570\u5b57\u952e\uff12\uff09\uff1a\u5411\u4e0a\u79fb\u52a8",
      "\u65b9\u5411\u952e\u4e0b\uff08\u6216\u6570\u5b57\u952e\uff18\uff09\uff1a\u5411\u4e0b\u79fb\u52a8",
      "\u65b9\u5411\u952e\u5de6\uff08\u6216\u6570\u5b57\u952e\uff14\uff09\uff1a\u5411\u5de6\u79fb\u52a8",
      "\u65b9\u5411\u952e\u53f3\uff08\u6216\u6570\u5b57\u952e\uff16\uff09\uff1a\u5411\u53f3\u79fb\u52a8",
      "\u4e2d\u952e\uff08\u6216\u6570\u5b57\u952e\uff15\uff09\uff1a\u786e\u5b9a",
      "\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a",
      "\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de\u6216\u5f39\u51fa\u83dc\u5355\u529f\u80fd",
      "\u5ba2\u670d\u7535\u8bdd\uff1a",
      "000-00000000",
      "\u5ba2\u670dEmail\uff1a",
      "help@support.example "
   };
   public static String[] aboutText = new String[]{
      "\u7248\u672c\uff1aV1.0",
      "\u4e2d\u56fd\u5927\u9646\u5730\u533a\u7531",
      "\u793a\u4f8b\u516c\u53f8",
      "\u72ec\u5bb6\u53d1\u884c",
      "Powered by EXAMPLE"
   };
   /**
    * Only the label at menuIndex is drawn, centred 40 pixels above the bottom edge.
    */
   public static String[] menuLabels = new String[]{"<\u521d\u767b\u4ed9\u65c5>", "<\u518d\u5bfb\u4ed9\u8e2a>", "<\u66f4\u591a\u6e38\u620f>", "<\u4ed9\u9014\u8bbe\u7f6e>", "<\u4ed9\u5883\u6307\u5357>", "<\u5173\u4e8e\u6211\u4eec>", "<\u544a\u522b\u4ed9\u754c>"};


   public MenuScreen(GameView view) {
      this.view = view;
   }

   /**
    * Advances one step per call and returns false until step 16. Step 0 loads the images and opens
    * the main menu, steps 1 to 15 only count, and step 16 starts the menu music and reports that
    * loading is done.
    */
   public final boolean reset() {
      switch(this.step) {
      // Falls through into default, so step 0 also increments step.
      case 0:
         this.idleTimer = 120;
         loadImages();
         this.screenState = 8;
      default:
         this.step++;
         return false;
      // Sets the music resource even when music is off, so that switching it on in settings plays
      // the same track.
      case 16:
         GameConfig.musicPlayer.resourceName = "1.mid";
         ScriptEngine.musicType = 0;
         if(GameConfig.musicOn) {
            GameConfig.musicPlayer.loadSound(-1);
            GameConfig.musicPlayer.play();
         }

         return true;
      }
   }

   private static void loadImages() {
      backgroundImage = Draw.loadImage("/mainmenu/bgUp.png");
      logoImage = Draw.loadImage("/logo/last.png");
   }

   /**
    * Anchor 17 is HCENTER|TOP, 20 LEFT|TOP, 36 LEFT|BOTTOM, 40 RIGHT|BOTTOM and 3 HCENTER|VCENTER.
    * Every panel drawing is done in coordinates translated to the panel's corner.
    */
   public final void paint(Graphics graphics) {
      graphics.setColor(0);
      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      graphics.drawImage(backgroundImage, GameConfig.halfWidth, 0, 17);
      graphics.setColor(-1);
      graphics.drawString(menuLabels[this.menuIndex], GameConfig.halfWidth, GameConfig.screenHeight - 40, 17);
      // Places the 188 by 220 panel around the screen centre; for example, a 240-wide screen gives
      // offsetX 120 - 94 = 26.
      int offsetX = GameConfig.halfWidth - 94;
      int offsetY = GameConfig.halfHeight - 107;
      graphics.translate(offsetX, offsetY);
      // The main menu draws only the background and the label, and no panel.
      if(this.screenState != 8) {
         graphics.setClip(0, 0, 188, 220);
         graphics.setColor(0);
         graphics.fillRect(2, 2, 187, 218);
         graphics.setColor(16759406);
         graphics.drawRect(3, 3, 182, 214);
         graphics.drawRect(4, 4, 180, 212);
         graphics.setColor(3745332);
         graphics.fillRect(7, 7, 176, 208);
         graphics.setFont(Draw.font);
         switch(this.screenState) {
         case 3:
            graphics.setColor(16777215);
            graphics.drawString("\u6e38\u620f\u8bbe\u7f6e", 88, 10, 17);
            if(GameConfig.musicOn) {
               graphics.drawString("\u58f0\u97f3:\u5f00", 88, 100, 17);
            } else {
               graphics.drawString("\u58f0\u97f3:\u5173", 88, 100, 17);
            }
            break;
         case 4:
            graphics.setColor(16777215);
            graphics.drawString("\u6e38\u620f\u5e2e\u52a9", 88, 10, 17);
            int helpLine = 0;

            while(true) {
               if(helpLine >= 8 || (this.pageNumber - 1 << 3) + helpLine >= this.pageLines.size()) {
                  graphics.drawString(this.pageNumber + "/" + this.pageCount, 88, 190, 17);
                  break;
               }

               graphics.drawString((String)this.pageLines.elementAt((this.pageNumber - 1 << 3) + helpLine), 15, 30 + helpLine * 20, 20);
               ++helpLine;
            }
            break;
         case 5:
            graphics.setColor(16777215);
            graphics.drawString("\u6e38\u620f\u5173\u4e8e", 88, 10, 17);
            int aboutLine = 0;

            while(true) {
               if(aboutLine >= 8 || (this.pageNumber - 1 << 3) + aboutLine >= this.pageLines.size()) {
                  graphics.drawString(this.pageNumber + "/" + this.pageCount, 88, 190, 17);
                  break;
               }

               graphics.drawString((String)this.pageLines.elementAt((this.pageNumber - 1 << 3) + aboutLine), 15, 30 + aboutLine * 20, 20);
               ++aboutLine;
            }
            break;
         case 6:
            graphics.setColor(16777215);
            graphics.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f", 95, 70, 17);
            graphics.drawString("\u662f", 10, 206, 36);
            graphics.drawString("\u5426", 174, 206, 40);
            break;
         case 7:
            // Slot boxes are 63 pixels apart; slot 1's frame starts at y = 16 + 63 - 3 = 76.
            // Labels are drawn only for slots whose first label is set.
            for(int slot = 0; slot < 3; ++slot) {
               if(GameConfig.saveSlotLabels[slot][0] != null) {
                  graphics.setColor(16246106);
                  graphics.drawString(GameConfig.saveSlotLabels[slot][0], 94, 16 + slot * 63, 17);
                  graphics.drawString(GameConfig.saveSlotLabels[slot][1], 94, 35 + slot * 63, 17);
                  graphics.drawString(GameConfig.saveSlotLabels[slot][2], 94, 54 + slot * 63, 17);
               }

               graphics.setColor(10047029);
               graphics.drawRect(16, 16 + slot * 63 - 3, 156, 60);
            }

            // Frames the selected slot with two more rectangles, one and two pixels outside its
            // normal frame.
            if(this.confirmMode == 0) {
               graphics.setColor(7222802);
               graphics.drawRect(14, 16 + this.saveSlot * 63 - 5, 160, 64);
               graphics.setColor(16246106);
               graphics.drawRect(15, 16 + this.saveSlot * 63 - 4, 158, 62);
               graphics.setColor(10047029);
               graphics.drawRect(16, 16 + this.saveSlot * 63 - 3, 156, 60);
            } else {
               graphics.translate(-offsetX, -offsetY);
               graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
               graphics.setColor(0);
               graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
               graphics.setColor(-1);
               graphics.drawString(this.confirmText, GameConfig.halfWidth, GameConfig.halfHeight, 17);
               graphics.drawString("\u662f", 0, GameConfig.screenHeight, 36);
               graphics.drawString("\u5426", GameConfig.screenWidth, GameConfig.screenHeight, 40);
               graphics.translate(offsetX, offsetY);
            }
            break;
         // Draws in screen coordinates over the panel, and then reapplies the offset so that the
         // final translate balances.
         case 999:
            graphics.translate(-offsetX, -offsetY);
            graphics.setColor(0);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.setColor(-1);
            graphics.drawImage(logoImage, GameConfig.halfWidth, GameConfig.halfHeight, 3);
            graphics.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", GameConfig.halfWidth, GameConfig.halfHeight - Draw.font.getHeight(), 33);
            graphics.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", GameConfig.halfWidth, GameConfig.halfHeight - (Draw.font.getHeight() >> 1), 17);
            graphics.drawString("wap.games.example", GameConfig.halfWidth, GameConfig.halfHeight + Draw.font.getHeight(), 17);
            graphics.drawString("\u8054\u7f51\u5e76\u9000\u51fa\u6e38\u620f", GameConfig.halfWidth, GameConfig.halfHeight + Draw.font.getHeight() * 2 + (Draw.font.getHeight() >> 1), 17);
            graphics.drawString("\u786e\u5b9a", 0, GameConfig.screenHeight, 36);
            String backLabel = this.exitRequested?"\u9000\u51fa":"\u8fd4\u56de";
            graphics.drawString(backLabel, GameConfig.screenWidth, GameConfig.screenHeight, 40);
            graphics.translate(offsetX, offsetY);
         }
      }

      // Exactly reverses the earlier translate(offsetX, offsetY), leaving the Graphics origin as
      // it was at entry.
      graphics.translate(-GameConfig.halfWidth + 94, -GameConfig.halfHeight + 107);
   }

   /**
    * Wraps the counter to 0 once it passes 100000, so it never overflows.
    */
   public final void tick() {
      ++this.idleTimer;
      if(this.idleTimer > 100000) {
         this.idleTimer = 0;
      }

   }

   public final void onKeyReleased(int key) {}

   /**
    * Reads keys according to screenState. Most states compare the code returned by
    * KeyState.normalizeKey, while the slot list and the promotional screen compare the raw key
    * code.
    */
   public final void onKeyPressed(int key) {
      switch(this.screenState) {
      case 3:
         switch(KeyState.normalizeKey(key)) {
         case -7:
            this.screenState = 8;
            return;
         case -6:
         case -5:
            // Starts or stops playback at once, reloading the sound each time it is switched on.
            GameConfig.musicOn = !GameConfig.musicOn;
            if(GameConfig.musicOn) {
               GameConfig.musicPlayer.loadSound(-1);
               GameConfig.musicPlayer.play();
            } else {
               GameConfig.musicPlayer.stop();
            }

            return;
         default:
            return;
         }
      case 4:
      case 5:
         switch(KeyState.normalizeKey(key)) {
         case -7:
            this.screenState = 8;
            break;
         // Moves forward one page, never going past pageCount.
         case -4:
            ++this.pageNumber;
            this.pageNumber = this.pageNumber > this.pageCount?this.pageCount:this.pageNumber;
            return;
         case -3:
            break;
         default:
            return;
         }

         // Reached by key -3 and also after key -7. The back path's decrement has no visible
         // effect, because opening help or about resets pageNumber to 1.
         --this.pageNumber;
         this.pageNumber = this.pageNumber < 1?1:this.pageNumber;
         return;
      case 6:
         switch(KeyState.normalizeKey(key)) {
         case -7:
            this.screenState = 8;
            return;
         case -6:
            this.exitRequested = true;
            this.screenState = 999;
            return;
         default:
            return;
         }
      case 7:
         // While confirmMode is 0, keys move and pick a slot; while it is 2, they answer the load
         // question.
         switch(this.confirmMode) {
         case 0:
            switch(key) {
            case -7:
               this.saveSlot = 0;
               this.screenState = 8;
               return;
            case -5:
               // A slot can be picked only if its first label differs from the placeholder that
               // SaveStore writes for empty slots.
               if(!GameConfig.saveSlotLabels[this.saveSlot][0].equals("\u65e0\u8bb0\u5f55")) {
                  this.confirmText = "\u662f\u5426\u8bfb\u53d6\u8bb0\u5f55";
                  this.confirmMode = 2;
               }

               return;
            case -2:
               ++this.saveSlot;
               // Moving down from slot 2 wraps to slot 0, and moving up from 0 wraps to 2.
               this.saveSlot = this.saveSlot > 2?0:this.saveSlot;
               return;
            case -1:
               --this.saveSlot;
               this.saveSlot = this.saveSlot < 0?2:this.saveSlot;
               return;
            default:
               return;
            }
         case 1:
         default:
            return;
         case 2:
            switch(key) {
            case -7:
               this.confirmMode = 0;
               return;
            case -6:
            case -5:
               // Releases each old hero's resources before the array is replaced.
               if(allHeroes != null) {
                  allHeroes[0].release();
                  allHeroes[0] = null;
                  allHeroes[1].release();
                  allHeroes[1] = null;
                  allHeroes[2].release();
                  allHeroes[2] = null;
                  allHeroes = null;
               }

               allHeroes = new Disciple[3];
               allHeroes[0] = new Disciple("/animationFile/hero01", 0, 0);
               allHeroes[1] = new Disciple("/animationFile/hero02", 0, 1);
               allHeroes[2] = new Disciple("/animationFile/hero03", 0, 2);
               // Slot 0 to 2 becomes record 2 to 4, the ids that SaveStore.writeRecord uses for
               // slot data; the heroes here skip initStats, so their stats are left for the
               // loader.
               GameConfig.recordToLoad = this.saveSlot + 2;
               GameMIDlet.gameView.changeScene(4);
               return;
            default:
               return;
            }
         }
      case 8:
         switch(KeyState.normalizeKey(key)) {
         case -6:
         case -5:
            switch(this.menuIndex) {
            // New game: builds the heroes with starting stats, raises the second and third to
            // higher levels, gives every hero starting equipment and bonuses, and then resets
            // mission, inventory and scene state before changing scene.
            case 0:
               if(allHeroes != null) {
                  allHeroes[0].release();
                  allHeroes[0] = null;
                  allHeroes[1].release();
                  allHeroes[1] = null;
                  allHeroes[2].release();
                  allHeroes[2] = null;
                  allHeroes = null;
               }

               allHeroes = new Disciple[3];
               allHeroes[0] = new Disciple("/animationFile/hero01", 0, 0);
               allHeroes[1] = new Disciple("/animationFile/hero02", 0, 1);
               allHeroes[2] = new Disciple("/animationFile/hero03", 0, 2);
               allHeroes[0].initStats();
               allHeroes[1].initStats();
               allHeroes[2].initStats();

               // Each pass sets exp to exactly the next threshold so that tryLevelUp gains one
               // level. This gives hero 1 sixteen level-ups and hero 2 twenty-nine.
               for(int levelUps = 0; levelUps < 16; ++levelUps) {
                  allHeroes[1].exp = allHeroes[1].nextLevelExp;
                  allHeroes[1].tryLevelUp();
               }

               for(int levelUps = 0; levelUps < 29; ++levelUps) {
                  allHeroes[2].exp = allHeroes[2].nextLevelExp;
                  allHeroes[2].tryLevelUp();
               }

               // Slot 0 differs per hero (0, 10, 20), while slots 1 to 5 get 30 to 70 for all
               // three. hp and mana are filled only after the max bonuses are added.
               for(int heroIndex = 0; heroIndex < 3; ++heroIndex) {
                  allHeroes[heroIndex].equipSlots[0] = (short)(heroIndex * 10);
                  allHeroes[heroIndex].equipSlots[1] = 30;
                  allHeroes[heroIndex].equipSlots[2] = 40;
                  allHeroes[heroIndex].equipSlots[3] = 50;
                  allHeroes[heroIndex].equipSlots[4] = 60;
                  allHeroes[heroIndex].equipSlots[5] = 70;
                  allHeroes[heroIndex].physicalAttack += 16;
                  allHeroes[heroIndex].physicalDefense += 12;
                  allHeroes[heroIndex].maxHp += 10;
                  allHeroes[heroIndex].maxMana += 10;
                  allHeroes[heroIndex].hp = allHeroes[heroIndex].maxHp;
                  allHeroes[heroIndex].mana = allHeroes[heroIndex].maxMana;
               }

               // The active party starts with only the first hero; the other two stay in
               // allHeroes.
               GameScreen.heroes = new Disciple[1];
               GameScreen.heroes[0] = allHeroes[0];
               GameScreen.loadMission();
               InventoryMenu.clearInventory();
               // Record id 0 marks a fresh start, unlike the 2 to 4 used when loading.
               GameConfig.recordToLoad = 0;
               GameConfig.sceneNumber = 0;
               GameConfig.entryPoint = 0;
               this.view.changeScene(4);
               return;
            case 1:
               this.confirmMode = 0;
               this.screenState = 7;
               return;
            // Opens the link and stops the view directly, without showing the promotional screen.
            case 2:
               this.view.openLink();
               this.view.stop();
               return;
            case 3:
               this.screenState = 3;
               return;
            case 4:
               this.screenState = 4;
               this.pageLines.removeAllElements();

               // Wraps each entry to 160 pixels, which fits inside the panel's 176-pixel inner
               // area.
               for(int textIndex = 0; textIndex < gameHelpText.length; ++textIndex) {
                  Draw.wrapText(this.pageLines, gameHelpText[textIndex], 160, 0);
               }

               this.pageNumber = 1;
               // Rounds up the page count: 17 lines give 17 >> 3 = 2, plus 1 for the remainder, so
               // 3 pages; 16 lines give exactly 2.
               this.pageCount = this.pageLines.size() % 8 == 0?this.pageLines.size() >> 3:(this.pageLines.size() >> 3) + 1;
               return;
            case 5:
               this.screenState = 5;
               this.pageLines.removeAllElements();

               for(int textIndex = 0; textIndex < aboutText.length; ++textIndex) {
                  Draw.wrapText(this.pageLines, aboutText[textIndex], 160, 0);
               }

               this.pageNumber = 1;
               this.pageCount = this.pageLines.size() % 8 == 0?this.pageLines.size() >> 3:(this.pageLines.size() >> 3) + 1;
               return;
            case 6:
               this.screenState = 6;
               return;
            default:
               return;
            }
         // Moves to the next label, wrapping from 6 to 0, and steps over index 3 so that 2 goes
         // straight to 4.
         case -4:
         case -2:
            this.idleTimer = 120;
            ++this.menuIndex;
            this.menuIndex = this.menuIndex > 6?0:this.menuIndex;
            if(this.menuIndex == 3) {
               this.menuIndex = 4;
            }

            return;
         // Moves back, wrapping from 0 to 6, and steps over index 3 so that 4 goes straight to 2.
         case -3:
         case -1:
            this.idleTimer = 120;
            --this.menuIndex;
            this.menuIndex = this.menuIndex < 0?6:this.menuIndex;
            if(this.menuIndex == 3) {
               this.menuIndex = 2;
            }

            return;
         default:
            return;
         }
      // Key -7 either ends the view (after the exit confirmation) or returns to the menu; key -6
      // opens the link and stops the view.
      case 999:
         switch(key) {
         case -7:
            if(this.exitRequested) {
               this.view.stop();
               return;
            }

            this.screenState = 8;
            return;
         // After stopping, it falls through to default, which only returns.
         case -6:
            this.view.openLink();
            this.view.stop();
         default:
            return;
         }
      default:
      }
   }

   /**
    * Drops the static images so they can be collected, and stops music so it does not keep playing
    * in the next scene.
    */
   public final void onLeave() {
      backgroundImage = null;
      logoImage = null;
      GameConfig.musicPlayer.stop();
   }
}
