package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Disciple
  extends Sprite
{
  public int posX2;
  public int posY2;
  public int attack;
  public int maxRange;
  public int defense;
  public int level;
  public int nextLevelExp;
  public int critChance;
  public int dodgeChance;
  public int maxHpRaw;
  public int maxFuryRaw;
  public int agility;
  public int intelligence;
  public int displayAttack;
  public int displayDefense;
  public int maxEnergy;
  public int exp;
  public short[] equipSlots;
  public boolean historyFull;
  public int historyIndex;
  public int[] moveHistory;
  public static int[][] SKILL_STATS_TABLE = {
    { 0, 100, 3, -1, 0, 0, 60 }, { 1, 20, 3, 3, 0, 0, 0 },
    { 0, 100, 5, 1, 1, 0, 600 }, { 3, 100, 3, -1, 0, 0, 50 }, { 3, 100, 5, -1, 1, 0, 50 },
    { 3, 100, 3, -1, 2, 0, 0 }, { 1, 100, 3, -1, 0, 0, 0 }, { 3, 100, 3, -1, 3, 0, 0 },
    { 4, 100, 3, -1, 0, 0, 50 }, { 3, 100, 5, -1, 4, 0, 0 }, { 3, 100, 3, -1, 5, 0, 0 },
    { 3, 100, 3, -1, 6, 0, 0 }, { 0, 100, 100, -1, 0, 0, 60 } };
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
  public int[][] skillLevelReqs = { { 22, 55 }, { 41, 61 }, { 51, 81 }, { 35, 71 }, { 33, 66 },
    { 44, 88 }, { 36, 70 }, { 30, 80 }, { 40, 80 }, { 30, 65 }, { 44, 85 }, { 33, 55 } };
  public int[] skillLevels;
  public static int[][] skillStatTable = { { 100, 125, 150, 20, 40, 80 },
    { 43, 53, 66, 40, 80, 160 }, { 300, 375, 500, 30, 60, 120 }, { 600, 750, 1000, 100, 200, 400 },
    { 0, 0, 0, 30, 60, 120 }, { 60, 75, 100, 15, 30, 60 }, { 0, 0, 0, 40, 80, 160 },
    { 40, 50, 60, 50, 100, 200 }, { 350, 400, 500, 40, 80, 160 }, { 30, 40, 50, 30, 60, 120 },
    { 20, 40, 60, 60, 120, 240 }, { 230, 270, 350, 100, 200, 400 },
    { 300, 300, 300, 100, 100, 100 }, { 40, 40, 40, 200, 200, 200 },
    { 50, 50, 50, 400, 400, 400 }, { 0, 0, 0, 100, 100, 100 }, { 0, 0, 0, 200, 200, 200 },
    { 0, 0, 0, 400, 400, 400 }, { 300, 300, 300, 100, 100, 100 },
    { 40, 40, 40, 200, 200, 200 }, { 50, 50, 50, 400, 400, 400 } };
  public static int[][] itemTable = { { 0, 1, 20, 100, 0 }, { 1, 0, 40, 43, 0 },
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
  public int[] skillIds;
  public int[] itemIds;
  
  public Disciple(String name, int id, int layerIndex)
  {
    super(name, id);
    posX2 = 0;
    posY2 = 0;
    attack = 0;
    maxRange = 400;
    defense = 0;
    level = 0;
    nextLevelExp = 0;
    critChance = 0;
    dodgeChance = 0;
    maxHpRaw = 0;
    maxFuryRaw = 0;
    displayAttack = 0;
    displayDefense = 0;
    maxEnergy = 400;
    exp = 0;
    equipSlots = new short[] { -1, -1, -1, -1, -1, -1 };
    historyFull = false;
    historyIndex = 0;
    moveHistory = new int[12];
    skillLevels = new int[] { 0, 0, 0, 0 };
    layer = layerIndex;
    collidable = true;
    velocityY = 0;
  }
  
  public final void initStats()
  {
    level = 1;
    exp = 0;
    nextLevelExp = expForLevel(level);
    skillIds = new int[4];
    for (int i = 0; i < 4; i++) {
      skillIds[i] = (i + layer * 4);
    }
    itemIds = new int[3];
    for (int i = 0; i < 3; i++) {
      itemIds[i] = (i + 12 + layer * 3);
    }
    switch (layer)
    {
    case 0: 
      attack = 170;
      defense = 150;
      maxRange = 400;
      critChance = 30;
      dodgeChance = 20;
      maxHpRaw = 1500;
      maxFuryRaw = 2500;
      agility = 45;
      intelligence = 40;
      break;
    case 1: 
      attack = 200;
      defense = 90;
      maxRange = 400;
      critChance = 45;
      dodgeChance = 40;
      maxHpRaw = 2000;
      maxFuryRaw = 1500;
      agility = 40;
      intelligence = 15;
      break;
    case 2: 
      attack = 150;
      defense = 150;
      maxRange = 400;
      critChance = 50;
      dodgeChance = 60;
      maxHpRaw = 500;
      maxFuryRaw = 500;
      agility = 60;
      intelligence = 60;
    }
    maxEnergy = 0;
    displayAttack = attack;
    displayDefense = defense;
    for (int i = 0; i < 4; i++) {
      skillLevels[i] = 0;
    }
  }
  
  public final void applyChange(int type, int amount)
  {
    switch (type)
    {
    case -9: 
      defense += amount;
      break;
    case -8: 
      attack += amount;
      break;
    case -7: 
      level += amount;
      if (level > 99) {
        level = 99;
      }
      nextLevelExp = expForLevel(level);
      break;
    case -1: 
      InventoryMenu.gold += amount;
      return;
    case -2: 
      exp += amount;
      while (tryLevelUp()) {}
      return;
    case -3: 
      agility += amount;
      break;
    case -5: 
      intelligence += amount;
      break;
    case -4: 
      maxFuryRaw += amount;
    }
  }
  
  public final boolean tryLevelUp()
  {
    if (exp < nextLevelExp || level >= 99) {
      return false;
    }
    switch (layer)
    {
    case 0: 
      attack += 15;
      defense += 20;
      critChance += 1;
      dodgeChance += 2;
      maxHpRaw += 10;
      maxFuryRaw += 10;
      agility += 3;
      intelligence += 3;
      break;
    case 1: 
      attack += 20;
      defense += 8;
      critChance += 2;
      dodgeChance += 3;
      maxHpRaw += 15;
      maxFuryRaw += 10;
      agility += 2;
      intelligence += 1;
      break;
    case 2: 
      attack += 10;
      defense += 30;
      critChance += 1;
      dodgeChance += 3;
      maxHpRaw += 5;
      maxFuryRaw += 10;
      agility += 2;
      intelligence += 3;
    }
    level += 1;
    displayAttack = attack;
    displayDefense = defense;
    if (level > 99) {
      level = 99;
    }
    exp -= nextLevelExp;
    nextLevelExp = expForLevel(level);
    displayAttack = attack;
    displayDefense = defense;
    return true;
  }
  
  // Experience needed to advance past the given level.
  private static int expForLevel(int currentLevel)
  {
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
    posX2 = x;
    posY2 = y;
  }
  
  // Updates the screen position and reports whether it lies inside the visible area.
  public final boolean canRemove()
  {
    if (dead)
    {
      posX = (posX2 + SoundPlayer.originX - SoundPlayer.scrollCol * 24);
      posY = (posY2 + SoundPlayer.originY - SoundPlayer.scrollRow * 24);
      if ((posX > -2) && (posX < GameConfig.screenWidth + 2) && (posY > -2) && (posY < GameConfig.screenHeight + 2))
      {
        solid = true;
        return true;
      }
    }
    solid = false;
    return false;
  }
  
  public final void onTouch(int direction, int distance)
  {
    switch (direction)
    {
    case 0: 
      posY2 -= distance;
      break;
    case 1: 
      posY2 += distance;
      break;
    case 2: 
      posX2 -= distance;
      break;
    case 3: 
      posX2 += distance;
    }
  }
  
  // Moves and stores the step in a ring buffer of four (dx, dy, state) entries.
  public final void recordMove(int dx, int dy, int state)
  {
    if (dead)
    {
      posX2 += dx;
      posY2 += dy;
      moveHistory[(historyIndex * 3)] = dx;
      moveHistory[(historyIndex * 3 + 1)] = dy;
      moveHistory[(historyIndex * 3 + 2)] = state;
      historyIndex += 1;
      if (historyIndex >= 4)
      {
        historyIndex = 0;
        historyFull = true;
      }
    }
  }
  
  public final int getAttackValue()
  {
    return maxFuryRaw / 100;
  }
  
  public final int getDefenseValue()
  {
    return maxHpRaw / 100;
  }
  
  public final int getSkillLevel(int skillId)
  {
    if (skillId < 12) {
      return skillLevels[(skillId % 4)];
    }
    return 0;
  }
  
  private void updateSkillLevels()
  {
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 2; j++) {
        if (level >= skillLevelReqs[(layer * 4 + i)][j]) {
          skillLevels[i] = (j + 1);
        }
      }
    }
  }
  
  public final boolean isSilenced()
  {
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 2; j++) {
        if ((level >= skillLevelReqs[(layer * 4 + i)][j]) && (skillLevels[i] < j + 1))
        {
          skillLevels[i] = (j + 1);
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
    skillIds = new int[4];
    for (int i = 0; i < 4; i++) {
      skillIds[i] = (i + layer * 4);
    }
    itemIds = new int[3];
    for (int i = 0; i < 3; i++) {
      itemIds[i] = (i + 12 + layer * 3);
    }
    posX2 = in.readInt();
    posY2 = in.readInt();
    setAnimation(in.readInt());
    setFrame(in.readInt());
    displayAttack = in.readInt();
    displayDefense = in.readInt();
    level = in.readInt();
    exp = in.readInt();
    nextLevelExp = expForLevel(level);
    attack = in.readInt();
    defense = in.readInt();
    critChance = in.readInt();
    dodgeChance = in.readInt();
    maxHpRaw = in.readInt();
    maxFuryRaw = in.readInt();
    agility = in.readInt();
    intelligence = in.readInt();
    maxEnergy = in.readInt();
    for (int j = 0; j < 6; j++) {
      equipSlots[j] = in.readShort();
    }
    collidable = true;
    dead = true;
    historyFull = false;
    historyIndex = 0;
    canRemove();
    updateSkillLevels();
  }
  
  public final void save(DataOutputStream out)
    throws Exception
  {
    out.writeInt(posX2);
    out.writeInt(posY2);
    out.writeInt(ANIM_INDEX);
    out.writeInt(FRAME_INDEX);
    out.writeInt(displayAttack);
    out.writeInt(displayDefense);
    out.writeInt(level);
    out.writeInt(exp);
    out.writeInt(attack);
    out.writeInt(defense);
    out.writeInt(critChance);
    out.writeInt(dodgeChance);
    out.writeInt(maxHpRaw);
    out.writeInt(maxFuryRaw);
    out.writeInt(agility);
    out.writeInt(intelligence);
    out.writeInt(maxEnergy);
    for (int i = 0; i < 6; i++) {
      out.writeShort(equipSlots[i]);
    }
  }
}
