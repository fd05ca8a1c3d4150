package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FightEffects {

    public static final int FREEZE = 0;

    public static final int SHIELD = 1;

    public static final int AGILITY = 2;

    public static final int BUFF = 3;
    public static final int BUFF_INCREASE_ATK = 0;
    public static final int BUFF_INCREASE_HP = 1;
    public static final int BUFF_INCREASE_MANA = 4;

    public static final int DEBUFF = 4;

    public static Image bufferImages[] = new Image[5];

    //Constructor
    public FightEffects() {
        for (int i = 0; i < 5; i++) {
            bufferImages[i] = Draw.loadImage("/animationFile/fight/buffer" + i + ".png");
        }
    }
    
    private static Item createPlayerEffect(int type, int subType, int subType2) {
        Item temp = null;
        switch (type) {
            case FREEZE:
                temp = new Indicator(type,GameScreen.heroes[BattleScene.heroUnits[BattleScene.activeHero].layer].magicAttack * Disciple.EFFECT_TABLE[Disciple.skillTable[subType2][0]][6] / 100  ,
                                                              Disciple.EFFECT_TABLE[Disciple.skillTable[subType2][0]][2],
                                                              subType,
                                                              subType2);
                return temp;
            case SHIELD:
                temp = new DefenseEffect(type,GameScreen.heroes[BattleScene.heroUnits[BattleScene.activeHero].layer].magicAttack * Disciple.EFFECT_TABLE[Disciple.skillTable[subType2][0]][6] / 100 ,
                                                                      Disciple.EFFECT_TABLE[Disciple.skillTable[subType2][0]][2],
                                                                      subType,
                                                                      subType2);
                return temp;
            case AGILITY:
                temp = new SpeedEffect(type,GameScreen.heroes[BattleScene.heroUnits[BattleScene.activeHero].layer].magicAttack * Disciple.EFFECT_TABLE[Disciple.skillTable[subType2][0]][6] / 100 ,
                                                                    Disciple.EFFECT_TABLE[Disciple.skillTable[subType2][0]][2],
                                                                    subType,
                                                                    subType2);
                return temp;
            case BUFF:
                temp = new ScreenManager(type,GameScreen.heroes[BattleScene.heroUnits[BattleScene.activeHero].layer].magicAttack * Disciple.EFFECT_TABLE[Disciple.skillTable[subType2][0]][6] / 100 ,
                                                                      Disciple.EFFECT_TABLE[Disciple.skillTable[subType2][0]][2],
                                                                      subType,
                                                                      subType2);
                return temp;
            case DEBUFF:
                temp = new DebuffEffect(type,GameScreen.heroes[BattleScene.heroUnits[BattleScene.activeHero].layer].magicAttack * Disciple.EFFECT_TABLE[Disciple.skillTable[subType2][0]][6] / 100 ,
                                                                      Disciple.EFFECT_TABLE[Disciple.skillTable[subType2][0]][2],
                                                                      subType,
                                                                      subType2);
                return temp;
        }
        return temp;
    }
    private static Item createEffect(int type, int subType, int subType2) {
        Item temp = null;
        switch (type) {
            case FREEZE:
                temp = new Indicator(type, BattleScene.enemyUnits[BattleScene.activeEnemy].stats[5] * Disciple.EFFECT_TABLE[Disciple.skillTable[subType2][0]][6] / 100  ,
                                                              Disciple.EFFECT_TABLE[Disciple.skillTable[subType2][0]][2],
                                                              subType,
                                                              subType2);
                return temp;
            case SHIELD:
                temp = new DefenseEffect(type, BattleScene.enemyUnits[BattleScene.activeEnemy].stats[5] * Disciple.EFFECT_TABLE[Disciple.skillTable[subType2][0]][6] / 100 ,
                                                                      Disciple.EFFECT_TABLE[Disciple.skillTable[subType2][0]][2],
                                                                      subType,
                                                                      subType2);
                return temp;
            case AGILITY:
                temp = new SpeedEffect(type, BattleScene.enemyUnits[BattleScene.activeEnemy].stats[5] * Disciple.EFFECT_TABLE[Disciple.skillTable[subType2][0]][6] / 100 ,
                                                                    Disciple.EFFECT_TABLE[Disciple.skillTable[subType2][0]][2],
                                                                    subType,
                                                                    subType2);
                return temp;
            case BUFF:
                temp = new ScreenManager(type, GameScreen.heroes[BattleScene.heroUnits[BattleScene.activeHero].layer].magicAttack * Disciple.EFFECT_TABLE[Disciple.skillTable[subType2][0]][6] / 100 ,
                                                                      Disciple.EFFECT_TABLE[Disciple.skillTable[subType2][0]][2],
                                                                      subType,
                                                                      subType2);
                return temp;
            case DEBUFF:
                temp = new DebuffEffect(type,BattleScene.enemyUnits[BattleScene.activeEnemy].stats[5] * Disciple.EFFECT_TABLE[Disciple.skillTable[subType2][0]][6] / 100 ,
                                                                      Disciple.EFFECT_TABLE[Disciple.skillTable[subType2][0]][2],
                                                                      subType,
                                                                      subType2);
                return temp;
        }
        return temp;
    }
    private void addUnitEffect(Hero unit, int type, int subType, int subType2) {
        Item temp = createPlayerEffect(type, subType, subType2);
        Item temp2[] = null;
        if (unit.effects == null) {
            unit.effects = new Item[1];
            unit.effects[0] = temp;
        } else {
            temp2 = new Item[unit.effects.length + 1];
            for (int i = 0; i < unit.effects.length; i++) {
                temp2[i] = unit.effects[i];
            }
            temp2[temp2.length - 1] = temp;
            unit.effects = null;
            unit.effects = temp2;
        }
        refreshStats(unit);
        if (type == BUFF && subType == 6) {
            for (int i = 0; i < unit.effects.length; i++) {
                if (unit.effects[i].type == FREEZE || unit.effects[i].type == SHIELD
                    || unit.effects[i].type == DEBUFF) {
                    removeUnitEffect(unit, i);
                    i--;
                }
            }
        }
    }
    private void addEnemyEffect(TrailEffect enemy, int type, int subType, int subType2) {
        Item temp = createPlayerEffect(type, subType, subType2);
        Item temp2[] = null;
        if (enemy.effects == null) {
            enemy.effects = new Item[1];
            enemy.effects[0] = temp;
        } else {
            temp2 = new Item[enemy.effects.length + 1];
            for (int i = 0; i < enemy.effects.length; i++) {
                temp2[i] = enemy.effects[i];
            }
            temp2[temp2.length - 1] = temp;
            enemy.effects = null;
            enemy.effects = temp2;
        }
        refreshEnemyStats(enemy);
    }
    private static void refreshStats(Hero unit) {
        if (unit.effects != null) {
            //Removes its previous iterations stats
            for (int i = 0; i < unit.effects.length; i++) {
                GameScreen.heroes[unit.layer].physicalAttack  -= unit.effects[i].stats[0];
                GameScreen.heroes[unit.layer].physicalDefense -= unit.effects[i].stats[1];
                GameScreen.heroes[unit.layer].dodgeRate -= unit.effects[i].stats[2];
                GameScreen.heroes[unit.layer].critRate -= unit.effects[i].stats[3];
                GameScreen.heroes[unit.layer].magicAttack  -= unit.effects[i].stats[4];
                GameScreen.heroes[unit.layer].magicDefense -= unit.effects[i].stats[5];
                for (int j = 0; j < 6; j++) {
                    unit.effects[i].stats[j] = 0;
                }
            }
            //Refreshes its the units stats
            for (int i = 0; i < unit.effects.length; i++) {
                switch (unit.effects[i].type) {
                    case BUFF:
                        {
                        switch (unit.effects[i].subType) {
                            case BUFF_INCREASE_ATK:
                                {
                                switch (GameScreen.heroes[unit.layer].getSkillLevel(unit.effects[i].skillId)) {
                                    case 0:
                                        {
                                        //Increase ATK
                                        unit.effects[i].stats[0] = (GameScreen.heroes[unit.layer].physicalAttack  * 100) / 100;
                                        //Decrease Defense
                                        unit.effects[i].stats[1] = (-(GameScreen.heroes[unit.layer].physicalDefense) * 50) / 100;
                                        //Increase Magic
                                        unit.effects[i].stats[4] =  (GameScreen.heroes[unit.layer].magicAttack * 100) / 100;
                                        //Decrease Speed
                                        unit.effects[i].stats[5] = (-(GameScreen.heroes[unit.layer].magicDefense) * 50) / 100;
                                        break;
                                        }
                                    case 1:
                                        {
                                        //Increase ATK
                                        unit.effects[i].stats[0] = (GameScreen.heroes[unit.layer].physicalAttack  * 125) / 100;
                                        //Decrease Defense
                                        unit.effects[i].stats[1] = (-(GameScreen.heroes[unit.layer].physicalDefense) * 40) / 100;
                                        //Increase Magic
                                        unit.effects[i].stats[4] =  (GameScreen.heroes[unit.layer].magicAttack * 125) / 100;
                                        //Decrease Speed
                                        unit.effects[i].stats[5] = (-(GameScreen.heroes[unit.layer].magicDefense) * 40) / 100;
                                        break;
                                        }
                                    case 2:
                                        {
                                        //Increase ATK
                                        unit.effects[i].stats[0] = (GameScreen.heroes[unit.layer].physicalAttack  * 160) / 100;
                                        //Decrease Defense
                                        unit.effects[i].stats[1] = (-(GameScreen.heroes[unit.layer].physicalDefense) * 40) / 100;
                                        //Increase Magic
                                        unit.effects[i].stats[4] =  (GameScreen.heroes[unit.layer].magicAttack * 160) / 100;
                                        //Decrease Speed
                                        unit.effects[i].stats[5] = (-(GameScreen.heroes[unit.layer].magicDefense) * 40) / 100;
                                        break;
                                        }
                                }
                                GameScreen.heroes[unit.layer].physicalAttack   += unit.effects[i].stats[0];
                                GameScreen.heroes[unit.layer].physicalDefense   += unit.effects[i].stats[1];
                                GameScreen.heroes[unit.layer].magicAttack   += unit.effects[i].stats[4];
                                GameScreen.heroes[unit.layer].magicDefense += unit.effects[i].stats[5];
                                break;
                                }
                            case BUFF_INCREASE_HP:
                                {
                                switch (GameScreen.heroes[unit.layer].getSkillLevel(unit.effects[i].skillId)) {
                                    case 0:
                                        //Increases Maxhp
                                        unit.effects[i].stats[2] = 2000;
                                        break;
                                    case 1:
                                        //Increases Maxhp
                                        unit.effects[i].stats[2] = 2500;
                                        break;
                                    case 2:
                                        //Increases Maxhp
                                        unit.effects[i].stats[2] = 3000;
                                        break;
                                }
                                GameScreen.heroes[unit.layer].dodgeRate += unit.effects[i].stats[2];
                                break;
                                }
                            case BUFF_INCREASE_MANA:
                                //Increases Mana
                                unit.effects[i].stats[3] = 10000;

                                GameScreen.heroes[unit.layer].critRate += unit.effects[i].stats[3];
                                break;
                            case 2:
                                {
                                //Increases Attack stat
                                unit.effects[i].stats[0] = (GameScreen.heroes[unit.layer].physicalAttack  * 2);
                                //Increases Magic stat
                                unit.effects[i].stats[4] = (GameScreen.heroes[unit.layer].magicAttack   * 2);

                                GameScreen.heroes[unit.layer].physicalAttack += unit.effects[i].stats[0];
                                GameScreen.heroes[unit.layer].magicAttack  += unit.effects[i].stats[4];
                                break;
                                }
                            case 3:
                                {
                                switch (GameScreen.heroes[unit.layer].getSkillLevel(unit.effects[i].skillId)) {
                                    case 0:
                                        //Increases Defense
                                        unit.effects[i].stats[1] = (GameScreen.heroes[unit.layer].physicalDefense * 30) / 100;
                                        //Increases Speed
                                        unit.effects[i].stats[5] = (GameScreen.heroes[unit.layer].magicDefense * 30) / 100;
                                        break;
                                    case 1:
                                        //Increases Defense
                                        unit.effects[i].stats[1] = (GameScreen.heroes[unit.layer].physicalDefense * 40) / 100;
                                        //Increases Speed
                                        unit.effects[i].stats[5] = (GameScreen.heroes[unit.layer].magicDefense * 40) / 100;
                                        break;
                                    case 2:
                                        //Increases Defense
                                        unit.effects[i].stats[1] = (GameScreen.heroes[unit.layer].physicalDefense * 50) / 100;
                                        //Increases Speed
                                        unit.effects[i].stats[5] = (GameScreen.heroes[unit.layer].magicDefense * 50) / 100;
                                        break;
                                }

                                GameScreen.heroes[unit.layer].physicalDefense += unit.effects[i].stats[1];
                                GameScreen.heroes[unit.layer].magicDefense += unit.effects[i].stats[5];
                                break;
                                }
                            case 5:
                                {
                                //Increases Attack stat
                                unit.effects[i].stats[0] = GameScreen.heroes[unit.layer].physicalAttack;
                                //Increases Magic stat
                                unit.effects[i].stats[4] = GameScreen.heroes[unit.layer].magicAttack;

                                GameScreen.heroes[unit.layer].physicalAttack += unit.effects[i].stats[0];
                                GameScreen.heroes[unit.layer].magicAttack  += unit.effects[i].stats[4];
                                break;
                                }
                        }
                        break;
                        }
                    case DEBUFF:
                        //Decreases its Defense and Speed by half
                        unit.effects[i].stats[1] = (-(GameScreen.heroes[unit.layer].physicalDefense) * 50) / 100;
                        unit.effects[i].stats[5] = (-(GameScreen.heroes[unit.layer].magicDefense) * 50) / 100;

                        GameScreen.heroes[unit.layer].physicalDefense += unit.effects[i].stats[1];
                        GameScreen.heroes[unit.layer].magicDefense += unit.effects[i].stats[5];
                        break;
                    }
            }
        }
    }
    private static void refreshEnemyStats(TrailEffect enemy) {
        if (enemy.effects != null) {
            //Removes its previous iterations stats
            for (int i = 0; i < enemy.effects.length; i++) {
                for (int j = 0; j < 6; j++) {
                    enemy.stats[j + 1] -= enemy.effects[i].stats[j];
                }
                for (int j = 0; j < 6; j++) {
                    enemy.effects[i].stats[j] = 0;
                }
            }
            //Refreshes its the units stats
            for (int i = 0; i < enemy.effects.length; i++) {
                switch (enemy.effects[i].type) {
                    case DEBUFF:
                        //Decreases its Defense and Speed by half

                        enemy.effects[i].stats[1] = (-(enemy.stats[2]) * 50) / 100;
                        enemy.effects[i].stats[5] = (-(enemy.stats[6]) * 50) / 100;
                        enemy.stats[2] += enemy.effects[i].stats[1];
                        enemy.stats[6] += enemy.effects[i].stats[5];
                        break;
                    }
            }
        }
    }
    public final void removeUnitEffect(Hero unit, int index) {
        Item temp[] = null;
        GameScreen.heroes[unit.layer].physicalAttack -= unit.effects[index].stats[0];
        GameScreen.heroes[unit.layer].physicalDefense -= unit.effects[index].stats[1];
        GameScreen.heroes[unit.layer].dodgeRate -= unit.effects[index].stats[2];
        GameScreen.heroes[unit.layer].critRate -= unit.effects[index].stats[3];
        GameScreen.heroes[unit.layer].magicAttack  -= unit.effects[index].stats[4];
        GameScreen.heroes[unit.layer].magicDefense -= unit.effects[index].stats[5];
        int tempCounter = 0;
        if (unit.effects.length == 1) {
            temp = null;
        } else {
            temp = new Item[unit.effects.length - 1];
            for (int i = 0; i < unit.effects.length; i++) {
                if (i != index) {
                    temp[tempCounter] = unit.effects[i];
                    tempCounter++;
                }
            }
        }
        unit.effects = temp;
        refreshStats(unit);
    }
    private void removeEnemyEffect(TrailEffect enemy, int index) {
        Item temp[] = null;
        enemy.stats[1] -= enemy.effects[index].stats[0];
        enemy.stats[2] -= enemy.effects[index].stats[1];
        enemy.stats[4] -= enemy.effects[index].stats[2];
        enemy.stats[3] -= enemy.effects[index].stats[3];
        enemy.stats[5]  -= enemy.effects[index].stats[4];
        enemy.stats[6] -= enemy.effects[index].stats[5];
        int tempCounter = 0;
        if (enemy.effects.length == 1) {
            temp = null;
        } else {
            temp = new Item[enemy.effects.length - 1];
            for (int i = 0; i < enemy.effects.length; i++) {
                if (i != index) {
                    temp[tempCounter] = enemy.effects[i];
                    tempCounter++;
                }
            }
        }
        enemy.effects = temp;
        refreshEnemyStats(enemy);
    }
    public static boolean hasTypeOneEffect(Hero unit) {
        if (unit.effects == null) {
            return false;
        }
        for (int i = 0; i < unit.effects.length; i++) {
            if (unit.effects[i].type == 1) {
                return true;
            }
        }
        return false;
    }
    public static boolean hasEnemyTypeOneEffect(TrailEffect enemy) {
        if (enemy.effects == null) {
            return false;
        }
        for (int i = 0; i < enemy.effects.length; i++) {
            if (enemy.effects[i].type == 1) {
                return true;
            }
        }
        return false;
    }
    public final void applyTurnEffects(TrailEffect[] enemies, Hero[] heroes) {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].collidable) {
                for (int j = 0; enemies[i].effects != null && j < enemies[i].effects.length; j++) {
                    enemies[i].effects[j].turns--;
                    enemies[i].effects[j].applied = false;
                    if (enemies[i].effects[j].turns == 0) {
                        removeEnemyEffect(enemies[i], j);
                        j--;
                    }
                }
            }

        }
        for (int i = 0; i < heroes.length; i++) {

            if (heroes[i].collidable) {
                for (int j = 0; heroes[i].effects != null && j < heroes[i].effects.length; j++) {
                    heroes[i].effects[j].turns--;
                    heroes[i].effects[j].applied = false;
                    if (heroes[i].effects[j].turns == 0) {
                        removeUnitEffect(heroes[i], j);
                        j--;
                    }
                }
            }
        }
    }
    public static void updateEnemies(TrailEffect[] enemies, int actionCounter) {
        while (BattleScene.activeEnemy < enemies.length) {
            if (enemies[BattleScene.activeEnemy].collidable && enemies[BattleScene.activeEnemy].effects != null) {
                while (BattleScene.effectIndex < enemies[BattleScene.activeEnemy].effects.length) {
                    if (enemies[BattleScene.activeEnemy].effects[BattleScene.effectIndex].getTurnDamage() != 0
                            && enemies[BattleScene.activeEnemy].effects[BattleScene.effectIndex].applied == false) {
                        int tempType = enemies[BattleScene.activeEnemy].effects[BattleScene.effectIndex].type;
                        int tempSubType = enemies[BattleScene.activeEnemy].effects[BattleScene.effectIndex].subType;
                        enemies[BattleScene.activeEnemy].dotDamage = 0;
                        BattleScene.statusRow = Disciple.skillTable[enemies[BattleScene.activeEnemy].effects[BattleScene.effectIndex].skillId][0];
                        for (int i = 0; i < enemies[BattleScene.activeEnemy].effects.length; i++) {
                            if (enemies[BattleScene.activeEnemy].effects[i].type == tempType
                                    && enemies[BattleScene.activeEnemy].effects[i].subType == tempSubType) {
                                enemies[BattleScene.activeEnemy].effects[i].applied = true;
                                enemies[BattleScene.activeEnemy].dotDamage += enemies[BattleScene.activeEnemy].effects[i].getTurnDamage();
                            }
                        }
                        switch (BattleScene.statusRow) {
                            case 2:
                                BattleLogic.turnState.setAnimation(1);
                                break;
                            case 0:
                                BattleLogic.turnState.setAnimation(2);
                                break;
                        }
                        BattleScene.prependAction(28, BattleScene.actionTree);
                        BattleScene.finishAction(actionCounter);

                        BattleScene.appendAction(34, BattleScene.actionTree);
                        return;
                    } else {
                        BattleScene.effectIndex++;
                    }
                }
            }
            BattleScene.effectIndex = 0;
            BattleScene.activeEnemy++;
        }
        BattleScene.finishAction(actionCounter);
        BattleScene.activeEnemy = 0;
    }
    public static void updateHeroes(Hero[] heroes, int actionCounter) {
        while (BattleScene.activeHero < heroes.length) {
            if (heroes[BattleScene.activeHero].collidable && heroes[BattleScene.activeHero].effects != null) {
                while (BattleScene.effectIndex < heroes[BattleScene.activeHero].effects.length) {
                    if (heroes[BattleScene.activeHero].effects[BattleScene.effectIndex].getTurnDamage() != 0
                            && heroes[BattleScene.activeHero].effects[BattleScene.effectIndex].applied == false) {
                        int tempType = heroes[BattleScene.activeHero].effects[BattleScene.effectIndex].type;
                        int tempSubType = heroes[BattleScene.activeHero].effects[BattleScene.effectIndex].subType;
                        heroes[BattleScene.activeHero].dotDamage = 0;
                        BattleScene.statusRow = Disciple.skillTable[heroes[BattleScene.activeHero].effects[BattleScene.effectIndex].skillId][0];
                        for (int i = 0; i < heroes[BattleScene.activeHero].effects.length; i++) {
                            if (heroes[BattleScene.activeHero].effects[i].type == tempType
                                    && heroes[BattleScene.activeHero].effects[i].subType == tempSubType) {
                                heroes[BattleScene.activeHero].effects[i].applied = true;
                                heroes[BattleScene.activeHero].dotDamage += heroes[BattleScene.activeHero].effects[i].getTurnDamage();
                            }
                        }
                        switch (BattleScene.statusRow) {
                            case 2:
                                BattleLogic.turnState.setAnimation(1);
                                break;
                            case 0:
                            case 12:
                                BattleLogic.turnState.setAnimation(2);
                                break;
                        }
                        BattleScene.prependAction(29, BattleScene.actionTree);
                        BattleScene.finishAction(actionCounter);

                        BattleScene.appendAction(35, BattleScene.actionTree);
                        return;
                    } else {
                        BattleScene.effectIndex++;
                    }
                }
            }
            BattleScene.effectIndex = 0;
            BattleScene.activeHero++;
        }
        BattleScene.finishAction(actionCounter);
        BattleScene.activeHero = 0;
    }
    public static void drawUnitEffects(Hero unit, Graphics g) {

        if (unit.effects == null) {
            return;
        }
        boolean[][] effectsFound = new boolean[5][7];
        for (int i = 0; i < unit.effects.length; i++) {
            effectsFound[unit.effects[i].type][unit.effects[i].subType] = true;
        }
        int count = 0;
        for (int i = 0; i < effectsFound.length; i++) {
            for (int j = 0; j < effectsFound[i].length; j++) {
                if (effectsFound[i][j]) {
                    g.setClip(unit.posX - 22 + (count * 15), unit.posY - 80, 15, 15);
                    g.drawImage(bufferImages[i], (unit.posX - 22 - (j * 15)) + (count * 15), unit.posY - 80, 0);
                    count++;
                }
            }
        }
    }
    public static void drawEnemyEffects(TrailEffect enemy, Graphics g) {
        if (enemy.effects == null) {
            return;
        }
        boolean[][] effectsFound = new boolean[5][7];
        for (int i = 0; i < enemy.effects.length; i++) {
            effectsFound[enemy.effects[i].type][enemy.effects[i].subType] = true;
        }
        int count = 0;
        for (int i = 0; i < effectsFound.length; i++) {
            for (int j = 0; j < effectsFound[i].length; j++) {
                if (effectsFound[i][j]) {
                    g.setClip(enemy.posX - 22 + (count * 15), enemy.posY - enemy.stats[9] - 22, 15, 15);
                    g.drawImage(bufferImages[i], (enemy.posX - 22 - (j * 15)) + (count * 15), enemy.posY - enemy.stats[9] - 22, 0);
                    count++;
                }
            }
        }

    }
    public static void updateEffects(int actionCounter) {
        if (BattleLogic.turnState.nextFrame()) {
            BattleScene.prependAction(23, BattleScene.actionTree);
            BattleScene.finishAction(actionCounter);
        }
        if (BattleLogic.turnState.frameIndex == 1) {
            switch (BattleScene.statusRow) {
                case 0:
                case 2:
                case 8:
                    BattleScene.fightEffects.addEnemyEffect(BattleScene.enemyUnits[BattleScene.activeEnemy], Disciple.EFFECT_TABLE[Disciple.skillTable[BattleLogic.skillIndex][0]][0], Disciple.EFFECT_TABLE[Disciple.skillTable[BattleLogic.skillIndex][0]][4], BattleLogic.skillIndex);
                    return;
                case 1:
                case 6:
                    for (int i = 0; i < BattleScene.enemyUnits.length; i++) {
                        if (BattleScene.enemyUnits[i].collidable && BattleScene.enemyUnits[i].targeted) {
                            BattleScene.fightEffects.addEnemyEffect(BattleScene.enemyUnits[i], Disciple.EFFECT_TABLE[Disciple.skillTable[BattleLogic.skillIndex][0]][0], Disciple.EFFECT_TABLE[Disciple.skillTable[BattleLogic.skillIndex][0]][4], BattleLogic.skillIndex);
                        }
                    }
                    return;
            }


        }
    }
    public static void drawEffects(Graphics g) {
        switch (BattleScene.statusRow) {
            case 0:
            case 2:
            case 8:
                BattleLogic.turnState.drawFrame(g, BattleScene.enemyUnits[BattleScene.activeEnemy].posX, BattleScene.enemyUnits[BattleScene.activeEnemy].posY);
                return;
            case 1:
            case 6:
                for (int i = 0; i < BattleScene.enemyUnits.length; i++) {
                    if (BattleScene.enemyUnits[i].collidable && BattleScene.enemyUnits[i].targeted) {
                        BattleLogic.turnState.drawFrame(g, BattleScene.enemyUnits[i].posX, BattleScene.enemyUnits[i].posY);
                    }
                }
                return;
        }
    }
    public static void updateCurrentAction(int actionCounter) {
        if (BattleLogic.turnState.nextFrame()) {
            BattleScene.finishAction(actionCounter);
        }
        if (BattleLogic.turnState.frameIndex == 1) {
            switch (BattleScene.statusRow) {
                case 0:
                case 2:
                case 8:
                case 9:
                    BattleScene.fightEffects.addUnitEffect(BattleScene.heroUnits[BattleScene.activeHero], Disciple.EFFECT_TABLE[Disciple.skillTable[BattleLogic.skillIndex][0]][0], Disciple.EFFECT_TABLE[Disciple.skillTable[BattleLogic.skillIndex][0]][4], BattleLogic.skillIndex);
                    return;
                case 1:
                case 10:
                case 11:
                case 12:
                    for (int i = 0; i < BattleScene.heroUnits.length; i++) {
                        if (BattleScene.heroUnits[i].collidable && BattleScene.heroUnits[i].targeted) {
                            BattleScene.fightEffects.addUnitEffect(BattleScene.heroUnits[i], Disciple.EFFECT_TABLE[Disciple.skillTable[BattleLogic.skillIndex][0]][0], Disciple.EFFECT_TABLE[Disciple.skillTable[BattleLogic.skillIndex][0]][4], BattleLogic.skillIndex);
                        }
                    }
                    return;
                case 3:
                case 4:
                case 5:
                case 7:
                    BattleScene.fightEffects.addUnitEffect(BattleScene.heroUnits[BattleScene.targetHero], Disciple.EFFECT_TABLE[Disciple.skillTable[BattleLogic.skillIndex][0]][0], Disciple.EFFECT_TABLE[Disciple.skillTable[BattleLogic.skillIndex][0]][4], BattleLogic.skillIndex);
                    return;
            }
        }
    }
    public static void drawCurrentAction(Graphics g) {
        switch (BattleScene.statusRow) {
            case 0:
            case 2:
            case 8:
            case 9:
                BattleLogic.turnState.drawFrame(g, BattleScene.heroUnits[BattleScene.activeHero].posX, BattleScene.heroUnits[BattleScene.activeHero].posY);
                return;
            case 1:
            case 10:
            case 11:
            case 12:
                for (int i = 0; i < BattleScene.heroUnits.length; i++) {
                    if (BattleScene.heroUnits[i].collidable && BattleScene.heroUnits[i].targeted) {
                        BattleLogic.turnState.drawFrame(g, BattleScene.heroUnits[i].posX, BattleScene.heroUnits[i].posY);
                    }
                }
                return;
            case 3:
            case 4:
            case 5:
            case 7:
                BattleLogic.turnState.drawFrame(g, BattleScene.heroUnits[BattleScene.targetHero].posX, BattleScene.heroUnits[BattleScene.targetHero].posY);
                return;
        }
    }
    public static void updateStage(int actionCounter) {
        BattleScene.enemyUnits[BattleScene.activeEnemy].addDamageNumber(BattleScene.enemyUnits[BattleScene.activeEnemy].dotDamage);
        BattleScene.enemyUnits[BattleScene.activeEnemy].stats[0] -= BattleScene.enemyUnits[BattleScene.activeEnemy].dotDamage;
        if (BattleScene.enemyUnits[BattleScene.activeEnemy].stats[0] <= 0) {
            BattleScene.enemyUnits[BattleScene.activeEnemy].collidable = false;
            BattleScene.enemyUnits[BattleScene.activeEnemy].setAnimation(3);
            BattleScene.prependAction(31, BattleScene.actionTree);
        }

        BattleScene.finishAction(actionCounter);
    }
    public static void updateStageEnd(int actionCounter) {
        BattleScene.heroUnits[BattleScene.activeHero].showAndTakeDamage(BattleScene.heroUnits[BattleScene.activeHero].dotDamage);
        if (BattleLogic.turnState.nextFrame()) {

            BattleScene.finishAction(actionCounter);
            BattleScene.heroUnits[BattleScene.activeHero].setAnimation(BattleScene.heroUnits[BattleScene.activeHero].idleAnimation);
        }
    }
}
