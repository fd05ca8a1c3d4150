/*
 * Holds one party member's map position, combat stats, level and experience, equipment slots and
 * skill tiers, and converts its map position into screen coordinates. The layer value passed to
 * the constructor picks one of three base-stat profiles in initStats and per-level gains in
 * tryLevelUp, and it picks which rows of the shared skill tables apply. Experience gained through
 * applyChange runs tryLevelUp repeatedly, each time with thresholds from expForLevel. load and
 * save read and write the same field sequence; load also rebuilds the skill ids and the skill
 * tiers from the restored level.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Disciple
  extends Sprite
{
  /**
   * Position in map pixels; update subtracts the scroll offset to get posX and posY.
   */
  public int mapX;
  public int mapY;
  public int maxHp;
  public int maxFury;
  public int maxMana;
  public int level;
  public int nextLevelExp;
  public int physicalAttack;
  public int physicalDefense;
  public int dodgeRate;
  public int critRate;
  public int magicAttack;
  public int magicDefense;
  public int hp;
  public int mana;
  public int fury;
  public int exp;
  /**
   * Six equipment entries, each -1 at construction and persisted as shorts.
   */
  public short[] equipSlots;
  /**
   * Becomes true once recordMove has wrapped the history buffer at least once, and is reset by
   * load.
   */
  public boolean historyFull;
  /**
   * Index of the next (dx, dy, facing) triple to write, from 0 to 3.
   */
  public int historyIndex;
  /**
   * Four triples of three ints each, hence twelve slots.
   */
  public int[] moveHistory;
  public static int[][] EFFECT_TABLE = {
    { 0, 100, 3, -1, 0, 0, 60 }, { 1, 20, 3, 3, 0, 0, 0 },
    { 0, 100, 5, 1, 1, 0, 600 }, { 3, 100, 3, -1, 0, 0, 50 }, { 3, 100, 5, -1, 1, 0, 50 },
    { 3, 100, 3, -1, 2, 0, 0 }, { 1, 100, 3, -1, 0, 0, 0 }, { 3, 100, 3, -1, 3, 0, 0 },
    { 4, 100, 3, -1, 0, 0, 50 }, { 3, 100, 5, -1, 4, 0, 0 }, { 3, 100, 3, -1, 5, 0, 0 },
    { 3, 100, 3, -1, 6, 0, 0 }, { 0, 100, 100, -1, 0, 0, 60 } };
  /**
   * Twenty-one rows of name and description: rows 0 to 11 are regular skills at layer*4+i, and
   * rows 12 to 20 are ultimates at 12+layer*3+i.
   */
  public static String[][] skillNames = {
    { "仙极火道", "仙术类,单攻,耗精20/40/80,伤害200%/250%/300%,灼烧三回合,顿悟级别1/21/55" },
    { "冰玄剑道", "仙术类,群攻,耗精40/80/160,伤害130%/160%/200%,20%几率冰冻三回合,顿悟级别1/41/61" },
    { "狂雷术", "仙术类,群攻,耗精30/60/120,伤害300%/375%/500%,无极之雷,顿悟级别1/51/81" },
    { "五轮悬剑", "仙术类,单攻,耗精100/200/400,伤害,600%/750%/1000%,五回合后生效,顿悟级别1/35/71" },
    { "狂怒", "武玄类,自身,耗精30/60/120,增加自身攻击100%/125%/160%但防御降低50%/40%/30%,持续3回合,顿悟级别1/33/66" },
    { "强袭", "武玄类,单攻,耗精15/30/60,连续5次狂暴攻击,300%/375%500%伤害,顿悟级别1/44/88" },
    {
      "\u9B3C\u5F71",
      "武玄类,自身,耗精40/80/160,增加躲避几率20%/25%/30%,持续3回合,顿悟级别1/36/70" },
    { "血轮回",
      "武玄类,群攻,耗精50/100/200,连续6次强烈气旋攻击,240%/300%/360%伤害,顿悟级别1/30/80" },
    { "无心",
      "魔音类,单疗,耗精40/80/160,以平静之音抚平伤痛,350%/400%/500%治疗量,顿悟级别1/40/80" },
    { "炽念",
      "魔音类,单增益,耗精30/60/120,以激昂之音激发斗志,增加30%/40%/50%防御,顿悟级别1/30/65" },
    { "往生",
      "魔音类 单复活,耗精60/120/240,以无邪之音挽救生命,复活并恢复20%/40%/60%生命,顿悟级别1/44/85" },
    { "无戮",
      "魔音类,群疗,耗精100/200/400,以平和之音群体治疗队友,230%/270%/350%治疗量,顿悟级别1/33/55" },
    { "五绝逆雷", "仙术类,单攻,需怒100,禁忌之雷术,伤害1500%" }, { "火魂", "仙术类,自身,需怒200,火魂附体,3倍攻击,持续3回合" },
    { "玄冰劫", "仙术类,单攻,需怒400,引玄冰强行冻结对手3回合并造成1000%伤害" },
    { "摧甲", "武玄类,单减益,需怒100,摧毁敌人护甲50%,持续3回合" }, { "破魂", "武玄类,单攻,需怒200,对敌造成当前生命20%伤害" },
    { "魅杀", "武玄类,自身,需怒400,攻击必爆,持续5回合" }, { "汉宫秋月", "魔音类,群疗,需怒100,所有队友命精全满" },
    { "广陵散", "魔音类,群增益,需怒200,所有队友攻翻倍3回合" }, { "夕阳箫鼓", "魔音类,群增益,需怒400,所有队友无敌金身3回合" } };
  /**
   * Twelve rows, indexed layer*4+i, giving the levels that raise that skill to tier 1 and tier 2;
   * for example, layer 1 skill 0 uses row 4, {33, 66}.
   */
  public int[][] skillLevelReqs = { { 22, 55 }, { 41, 61 }, { 51, 81 }, { 35, 71 }, { 33, 66 },
    { 44, 88 }, { 36, 70 }, { 30, 80 }, { 40, 80 }, { 30, 65 }, { 44, 85 }, { 33, 55 } };
  /**
   * Tier 0 to 2 of each of the four regular skills.
   */
  public int[] skillLevels;
  /**
   * Rows line up with skillNames (21 each); the last three columns repeat the per-tier costs
   * written in the matching description, for example 20/40/80 in row 0.
   */
  public static int[][] skillStatTable = { { 100, 125, 150, 20, 40, 80 },
    { 43, 53, 66, 40, 80, 160 }, { 300, 375, 500, 30, 60, 120 }, { 600, 750, 1000, 100, 200, 400 },
    { 0, 0, 0, 30, 60, 120 }, { 60, 75, 100, 15, 30, 60 }, { 0, 0, 0, 40, 80, 160 },
    { 40, 50, 60, 50, 100, 200 }, { 350, 400, 500, 40, 80, 160 }, { 30, 40, 50, 30, 60, 120 },
    { 20, 40, 60, 60, 120, 240 }, { 230, 270, 350, 100, 200, 400 },
    { 300, 300, 300, 100, 100, 100 }, { 40, 40, 40, 200, 200, 200 },
    { 50, 50, 50, 400, 400, 400 }, { 0, 0, 0, 100, 100, 100 }, { 0, 0, 0, 200, 200, 200 },
    { 0, 0, 0, 400, 400, 400 }, { 300, 300, 300, 100, 100, 100 },
    { 40, 40, 40, 200, 200, 200 }, { 50, 50, 50, 400, 400, 400 } };
  public static int[][] skillTable = { { 0, 1, 20, 100, 0 }, { 1, 0, 40, 43, 0 },
    { -1, 0, 30, 300, 0 }, { 2, 1, 100, 0, 0 }, { 3, 1, 30, 0, 2 }, { -1, 1, 15, 60, 0 },
    { 4, 0, 40, 0, 2 }, { -1, 0, 50, 40, 0 }, { -1, 1, 40, 200, 1 }, {
      7,
      1,
      30,
      30,
      1 }, { -1, 0, 60, 20, 3 }, { -1, 0, 100, 230, 1 }, { -1, 0, 100, 300, 0 },
    { 5, 1, 200, 40, 2 }, { 6, 0, 400, 333, 0 }, { 8, 1, 100, 0, 0 },
    { -1, 1, 200, 0, 0 }, { 9, 1, 400, 0, 2 }, { -1, 0, 100, 300, 1 },
    { 10, 0, 200, 40, 1 }, { 11, 0, 400, 50, 0 }, { 12, 1, 0, 80, 0 },
    { 12, 0, 0, 80, 0 } };
  /**
   * Filled by initStats or load; holds the skillNames rows of this member's regular skills, and
   * ultimateIds holds its ultimate rows.
   */
  public int[] skillIds;
  public int[] ultimateIds;
  
  public Disciple(String file, int id, int layerIndex)
  {
    super(file, id);
    mapX = 0;
    mapY = 0;
    maxHp = 0;
    maxFury = 400;
    maxMana = 0;
    level = 0;
    nextLevelExp = 0;
    physicalAttack = 0;
    physicalDefense = 0;
    dodgeRate = 0;
    critRate = 0;
    hp = 0;
    mana = 0;
    fury = 400;
    exp = 0;
    equipSlots = new short[] { -1, -1, -1, -1, -1, -1 };
    historyFull = false;
    historyIndex = 0;
    moveHistory = new int[12];
    // Fury starts at 400 here but initStats sets it to 0.
    skillLevels = new int[] { 0, 0, 0, 0 };
    layer = layerIndex;
    collidable = true;
    velocityY = 0;
  }
  
  public final void initStats()
  {
    level = 1;
    exp = 0;
    // At level 1 this is expForLevel(1) = 2*20+10 = 50.
    nextLevelExp = expForLevel(level);
    skillIds = new int[4];
    for (int i = 0; i < 4; i++) {
      // Layer 1 gives ids 4 to 7.
      skillIds[i] = (i + layer * 4);
    }
    ultimateIds = new int[3];
    for (int i = 0; i < 3; i++) {
      // Layer 1 gives ids 15 to 17.
      ultimateIds[i] = (i + 12 + layer * 3);
    }
    // A layer other than 0, 1 or 2 leaves all the stats below unchanged.
    switch (layer)
    {
    case 0: 
      maxHp = 170;
      maxMana = 150;
      maxFury = 400;
      physicalAttack = 30;
      physicalDefense = 20;
      dodgeRate = 1500;
      critRate = 2500;
      magicAttack = 45;
      magicDefense = 40;
      break;
    case 1: 
      maxHp = 200;
      maxMana = 90;
      maxFury = 400;
      physicalAttack = 45;
      physicalDefense = 40;
      dodgeRate = 2000;
      critRate = 1500;
      magicAttack = 40;
      magicDefense = 15;
      break;
    case 2: 
      maxHp = 150;
      maxMana = 150;
      maxFury = 400;
      physicalAttack = 50;
      physicalDefense = 60;
      dodgeRate = 500;
      critRate = 500;
      magicAttack = 60;
      magicDefense = 60;
    }
    fury = 0;
    hp = maxHp;
    mana = maxMana;
    for (int i = 0; i < 4; i++) {
      skillLevels[i] = 0;
    }
  }
  
  public final void applyChange(int type, int amount)
  {
    // Negative codes select the field to change; any code not listed, such as -6, changes nothing.
    switch (type)
    {
    case -9: 
      maxMana += amount;
      break;
    case -8: 
      maxHp += amount;
      break;
    case -7: 
      level += amount;
      // Levels are capped at 99, and the threshold is recomputed for the new level.
      if (level > 99) {
        level = 99;
      }
      nextLevelExp = expForLevel(level);
      break;
    case -1: 
      // Gold is shared inventory state, not a field of this member.
      InventoryMenu.gold += amount;
      return;
    case -2: 
      exp += amount;
      // One large gain can pass several thresholds, so the loop continues until tryLevelUp
      // refuses.
      while (tryLevelUp()) {}
      return;
    case -3: 
      magicAttack += amount;
      break;
    case -5: 
      magicDefense += amount;
      break;
    case -4: 
      critRate += amount;
    }
  }
  
  public final boolean tryLevelUp()
  {
    // A level-99 member keeps collecting exp but never advances.
    if (exp < nextLevelExp || level >= 99) {
      return false;
    }
    switch (layer)
    {
    case 0: 
      maxHp += 15;
      maxMana += 20;
      physicalAttack += 1;
      physicalDefense += 2;
      dodgeRate += 10;
      critRate += 10;
      magicAttack += 3;
      magicDefense += 3;
      break;
    case 1: 
      maxHp += 20;
      maxMana += 8;
      physicalAttack += 2;
      physicalDefense += 3;
      dodgeRate += 15;
      critRate += 10;
      magicAttack += 2;
      magicDefense += 1;
      break;
    case 2: 
      maxHp += 10;
      maxMana += 30;
      physicalAttack += 1;
      physicalDefense += 3;
      dodgeRate += 5;
      critRate += 10;
      magicAttack += 2;
      magicDefense += 3;
    }
    level += 1;
    hp = maxHp;
    mana = maxMana;
    if (level > 99) {
      level = 99;
    }
    // Surplus experience carries over: at level 1 with exp 70, the member reaches level 2 with exp
    // 20 and a threshold of expForLevel(2) = 70.
    exp -= nextLevelExp;
    // Skill tiers are not raised here; unlockSkillLevel or load does that from the new level.
    nextLevelExp = expForLevel(level);
    hp = maxHp;
    mana = maxMana;
    return true;
  }
  
  // Experience needed to advance past the given level.
  private static int expForLevel(int currentLevel)
  {
    // The bracket is chosen by the next level: level 15 gives i = 16 and 16*30+200 = 680, and
    // level 79 gives 80*1000+300000 = 380000. From level 80 the cost is fixed at 399000.
    int i = currentLevel + 1;
    if (i <= 10) {
      return i * 20 + 10;
    }
    if (i <= 20) {
      return i * 30 + 200;
    }
    if (i <= 30) {
      return i * 50 + 300;
    }
    if (i <= 40) {
      return i * 100 + 500;
    }
    if (i <= 50) {
      return i * 200 + 1000;
    }
    if (i <= 60) {
      return i * 1000;
    }
    if (i <= 70) {
      return i * 1000 + 100000;
    }
    if (i <= 80) {
      return i * 1000 + 300000;
    }
    return 399000;
  }
  
  public final void setPosition(int x, int y)
  {
    mapX = x;
    mapY = y;
  }
  
  // Updates the screen position and reports whether it lies inside the visible area.
  public final boolean update()
  {
    if (present)
    {
      // Each scroll step is 24 pixels, and the origin shifts the map onto the screen.
      posX = (mapX + SoundPlayer.originX - SoundPlayer.scrollCol * 24);
      posY = (mapY + SoundPlayer.originY - SoundPlayer.scrollRow * 24);
      // A 2-pixel margin on every side still counts as visible.
      if ((posX > -2) && (posX < GameConfig.screenWidth + 2) && (posY > -2) && (posY < GameConfig.screenHeight + 2))
      {
        onScreen = true;
        return true;
      }
    }
    onScreen = false;
    return false;
  }
  
  public final void move(int direction, int distance)
  {
    // 0 moves up (y decreases), 1 moves down, 2 moves left and 3 moves right; any other value does
    // nothing.
    switch (direction)
    {
    case 0: 
      mapY -= distance;
      break;
    case 1: 
      mapY += distance;
      break;
    case 2: 
      mapX -= distance;
      break;
    case 3: 
      mapX += distance;
    }
  }
  
  // Moves and stores the step in a ring buffer of four (dx, dy, facing) entries.
  public final void recordMove(int dx, int dy, int facing)
  {
    // A member that is not present neither moves nor records the step.
    if (present)
    {
      mapX += dx;
      mapY += dy;
      moveHistory[(historyIndex * 3)] = dx;
      moveHistory[(historyIndex * 3 + 1)] = dy;
      moveHistory[(historyIndex * 3 + 2)] = facing;
      historyIndex += 1;
      // After the fourth entry, writing wraps to slot 0 and overwrites the oldest triple.
      if (historyIndex >= 4)
      {
        historyIndex = 0;
        historyFull = true;
      }
    }
  }
  
  public final int getCritPercent()
  {
    // Rates are stored in hundredths of a percent, and division truncates, so 2599 gives 25.
    return critRate / 100;
  }
  
  public final int getDodgePercent()
  {
    return dodgeRate / 100;
  }
  
  public final int getSkillLevel(int skillId)
  {
    // Ids 0 to 11 map to slot id % 4, so id 5 reads slot 1; ultimates (12 and above) report 0.
    if (skillId < 12) {
      return skillLevels[(skillId % 4)];
    }
    return 0;
  }
  
  private void updateSkillLevels()
  {
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 2; j++) {
        // The inner loop runs in threshold order, so the highest tier reached wins; at level 40,
        // row {35, 71} gives tier 1.
        if (level >= skillLevelReqs[(layer * 4 + i)][j]) {
          skillLevels[i] = (j + 1);
        }
      }
    }
  }
  
  public final boolean unlockSkillLevel()
  {
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 2; j++) {
        // Raises at most one tier per call and returns at once, so a member owed several tiers
        // needs repeated calls.
        if ((level >= skillLevelReqs[(layer * 4 + i)][j]) && (skillLevels[i] < j + 1))
        {
          skillLevels[i] = (j + 1);
          // The displayed level is tier + 1, so reaching tier 1 shows level 2.
          BattleScene.message = new StringBuffer().append(skillNames[(layer * 4 + i)][0]).append("升到").append(skillLevels[i] + 1).append("级").toString();
          
          return true;
        }
      }
    }
    return false;
  }
  
  public final void load(DataInputStream in)
    throws Exception
  {
    // The ids are not stored in the save data, so they are rebuilt from the layer.
    skillIds = new int[4];
    for (int i = 0; i < 4; i++) {
      skillIds[i] = (i + layer * 4);
    }
    ultimateIds = new int[3];
    for (int i = 0; i < 3; i++) {
      ultimateIds[i] = (i + 12 + layer * 3);
    }
    // The read order must match save exactly, or every later field shifts.
    mapX = in.readInt();
    mapY = in.readInt();
    setAnimation(in.readInt());
    setFrame(in.readInt());
    hp = in.readInt();
    mana = in.readInt();
    level = in.readInt();
    exp = in.readInt();
    // The threshold is derived from the restored level, not read from the stream.
    nextLevelExp = expForLevel(level);
    maxHp = in.readInt();
    maxMana = in.readInt();
    physicalAttack = in.readInt();
    physicalDefense = in.readInt();
    dodgeRate = in.readInt();
    critRate = in.readInt();
    magicAttack = in.readInt();
    magicDefense = in.readInt();
    fury = in.readInt();
    for (int j = 0; j < 6; j++) {
      equipSlots[j] = in.readShort();
    }
    collidable = true;
    // Setting present before update lets it compute the screen position.
    present = true;
    historyFull = false;
    historyIndex = 0;
    update();
    // Skill tiers are rebuilt from the restored level, because save does not write them.
    updateSkillLevels();
  }
  
  public final void save(DataOutputStream out)
    throws Exception
  {
    // Writes seventeen ints, then six shorts; skill tiers and movement history are not saved.
    out.writeInt(mapX);
    out.writeInt(mapY);
    out.writeInt(animIndex);
    out.writeInt(frameIndex);
    out.writeInt(hp);
    out.writeInt(mana);
    out.writeInt(level);
    out.writeInt(exp);
    out.writeInt(maxHp);
    out.writeInt(maxMana);
    out.writeInt(physicalAttack);
    out.writeInt(physicalDefense);
    out.writeInt(dodgeRate);
    out.writeInt(critRate);
    out.writeInt(magicAttack);
    out.writeInt(magicDefense);
    out.writeInt(fury);
    for (int i = 0; i < 6; i++) {
      out.writeShort(equipSlots[i]);
    }
  }
}
