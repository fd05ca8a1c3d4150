package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleLogic{
  public static int targetX=0, targetY=0;
  public static int skillIndex = -1;
  public static Sprite turnState = null;
  public static int comboCount=0;

  public BattleLogic(BattleScene scene){}

  public static void runAction(int nextActionId){
    switch(BattleScene.heroes[BattleScene.activeHero].stage){
      case 0: return;
      case 1:
        switch(skillIndex){
          case -1: BattleScene.heroes[BattleScene.activeHero].setStage(2); return;
          case 5: BattleScene.heroes[BattleScene.activeHero].setStage(14); return;
          default: return;
        }
      case 2:
        if(BattleScene.heroes[BattleScene.activeHero].tickAction())
          BattleScene.heroes[BattleScene.activeHero].setStage(3);
        // the enemy is hit on the hero's strike pose and released on its recovery pose
        switch(BattleScene.heroes[BattleScene.activeHero].heroType){
          case 0:
            if(BattleScene.heroes[BattleScene.activeHero].pose==5){
              BattleScene.enemies[BattleScene.activeEnemy].setStage(2);
              int healthDecrement=  BattleScene.calcEnemyAttack(1, BattleScene.activeEnemy);
              BattleScene.enemies[BattleScene.activeEnemy].addEntry(healthDecrement);
              BattleScene.enemies[BattleScene.activeEnemy].timers[0]-=Math.abs(healthDecrement);
            }
            if(BattleScene.heroes[BattleScene.activeHero].pose==8) BattleScene.enemies[BattleScene.activeEnemy].setStage(0);
            return;
          case 1:
            if(BattleScene.heroes[BattleScene.activeHero].pose==3){
              BattleScene.enemies[BattleScene.activeEnemy].setStage(2);
              int healthDecrement=  BattleScene.calcEnemyAttack(1, BattleScene.activeEnemy);
              BattleScene.enemies[BattleScene.activeEnemy].addEntry(healthDecrement);
              BattleScene.enemies[BattleScene.activeEnemy].timers[0]-=Math.abs(healthDecrement);
            }
            if(BattleScene.heroes[BattleScene.activeHero].pose==5) BattleScene.enemies[BattleScene.activeEnemy].setStage(0);
            return;
          case 2:
            if(BattleScene.heroes[BattleScene.activeHero].pose==4){
              BattleScene.enemies[BattleScene.activeEnemy].setStage(2);
              int healthDecrement=  BattleScene.calcEnemyAttack(1, BattleScene.activeEnemy);
              BattleScene.enemies[BattleScene.activeEnemy].addEntry(healthDecrement);
              BattleScene.enemies[BattleScene.activeEnemy].timers[0]-=Math.abs(healthDecrement);
            }
            if(BattleScene.heroes[BattleScene.activeHero].pose==6) BattleScene.enemies[BattleScene.activeEnemy].setStage(0);
            return;
          default: return;
        }
      case 3:
        BattleScene.prependAction(23, BattleScene.actionQueue);
        BattleScene.finishAction(nextActionId);
        return;
      case 4:
        switch(skillIndex){
          case 0: case 8: case 9: case 10: case 11: case 18: case 19: case 20:
            if(BattleScene.heroes[BattleScene.activeHero].tickAction()){
              targetX = BattleScene.enemies[ BattleScene.activeEnemy ].posX;
              targetY = BattleScene.enemies[ BattleScene.activeEnemy ].posY;
              if(BattleScene.menuMode==0) BattleScene.heroes[BattleScene.activeHero].setStage(5);
              else BattleScene.heroes[BattleScene.activeHero].setStage(6);
              turnState.setAnimation(1);
            }
            return;
          case 1: case 2: case 3: case 4: case 6: case 7:
            if(BattleScene.heroes[BattleScene.activeHero].tickAction()){
              targetX = BattleScene.enemies[ BattleScene.activeEnemy ].posX;
              targetY = BattleScene.enemies[ BattleScene.activeEnemy ].posY;
              BattleScene.heroes[BattleScene.activeHero].setStage(5);
            }
            return;
          case 5:
            if(BattleScene.heroes[BattleScene.activeHero].tickAction()){
              BattleScene.heroes[BattleScene.activeHero].setStage(1);
              BattleScene.prependAction(20, BattleScene.actionQueue);
              BattleScene.finishAction(nextActionId);
              BattleScene.stateTimer=0;
            }
            return;
          case 12: case 13: case 14: case 15: case 16: case 17:
            if(BattleScene.heroes[BattleScene.activeHero].tickAction()){
              targetX = BattleScene.enemies[ BattleScene.activeEnemy ].posX;
              targetY = BattleScene.enemies[ BattleScene.activeEnemy ].posY;
              BattleScene.heroes[BattleScene.activeHero].setStage(6);
            }
            return;
          default: return;
        }
      case 5:
      case 6:
        switch(skillIndex){
          case 0:
            if(BattleScene.menuMode==0? BattleScene.heroes[BattleScene.activeHero].pose==7:BattleScene.heroes[BattleScene.activeHero].pose==25){
              if(turnState.nextFrame() && SkillData.itemTable[skillIndex][0]!=-1){
                BattleScene.heroes[BattleScene.activeHero].setStage(0);
                if(Draw.randomInt(100) < SkillData.SKILL_STATS_TABLE[ SkillData.itemTable[skillIndex][0] ][1]){
                  turnState.setAnimation(2);
                  BattleScene.enemies[BattleScene.activeEnemy].targeted=true;
                  BattleScene.prependAction(33, BattleScene.actionQueue);
                  BattleScene.roundCounter = SkillData.itemTable[skillIndex][0];
                }
                else BattleScene.prependAction(23, BattleScene.actionQueue);
                BattleScene.finishAction(nextActionId);
              }
              if(turnState.frameIndex==1 || turnState.frameIndex==3){
                BattleScene.enemies[BattleScene.activeEnemy].setStage(2);
                int healthDecrement=  BattleScene.calcHeroSkillDamage( SkillData.skillStatTable[skillIndex][BattleScene.skillIndex], BattleScene.activeEnemy );
                BattleScene.enemies[BattleScene.activeEnemy].addEntry(healthDecrement);
                BattleScene.enemies[BattleScene.activeEnemy].timers[0]-=Math.abs(healthDecrement);
              }
              else if(turnState.frameIndex==4)
                BattleScene.enemies[BattleScene.activeEnemy].setStage(0);
              return;
            }
            BattleScene.heroes[BattleScene.activeHero].tickAction(); return;
          case 1:
          case 14:
            if(BattleScene.menuMode==0? BattleScene.heroes[BattleScene.activeHero].pose==7:BattleScene.heroes[BattleScene.activeHero].pose==25){
              if(turnState.nextFrame()){
                BattleScene.heroes[BattleScene.activeHero].setStage(0);
                boolean inflicted=false;
                for(int i=0; i<BattleScene.enemies.length; ++i){
                  if(!BattleScene.enemies[i].hidden && Draw.randomInt(100) < SkillData.SKILL_STATS_TABLE[ SkillData.itemTable[skillIndex][0] ][1]){
                    BattleScene.enemies[i].targeted=true;
                    inflicted=true;
                  }
                }
                if(inflicted){
                  turnState.setAnimation(1);
                  BattleScene.prependAction(33, BattleScene.actionQueue);
                  BattleScene.roundCounter=SkillData.itemTable[skillIndex][0];
                }
                else {
                  BattleScene.prependAction(23, BattleScene.actionQueue);
                }
                BattleScene.finishAction(nextActionId);
              }
              if(turnState.frameIndex==3 || turnState.frameIndex==4 || turnState.frameIndex==5){
                for(int i=0; i<BattleScene.enemies.length; ++i)
                  if( BattleScene.enemies[i].alive ){
                    BattleScene.enemies[i].setStage(2);
                    int healthDecrement = BattleScene.calcHeroSkillDamage( SkillData.skillStatTable[skillIndex][BattleScene.skillIndex], i);
                    BattleScene.enemies[i].addEntry(healthDecrement);
                    BattleScene.enemies[i].timers[0]-=Math.abs(healthDecrement);
                  }
              }
              else if(turnState.frameIndex==7)
                for(int i=0; i<BattleScene.enemies.length; ++i) if( BattleScene.enemies[i].alive ) BattleScene.enemies[i].setStage(0);
              return;
            }
            BattleScene.heroes[BattleScene.activeHero].tickAction(); return;
          case 2:
            if(BattleScene.menuMode==0? BattleScene.heroes[BattleScene.activeHero].pose==7:BattleScene.heroes[BattleScene.activeHero].pose==25){
              if(turnState.nextFrame()){
                BattleScene.heroes[BattleScene.activeHero].setStage(0);
                BattleScene.prependAction(23, BattleScene.actionQueue);
                BattleScene.finishAction(nextActionId);
              }
              if(turnState.frameIndex==1){
                for(int i=0; i<BattleScene.enemies.length; ++i)
                  if(BattleScene.enemies[i].alive){
                    BattleScene.enemies[i].setStage(2);
                    int healthDecrement = BattleScene.calcHeroSkillDamage( SkillData.skillStatTable[skillIndex][BattleScene.skillIndex], i);
                    BattleScene.enemies[i].addEntry(healthDecrement);
                    BattleScene.enemies[i].timers[0]-=Math.abs(healthDecrement);
                  }
              }
              else if(turnState.frameIndex==2)
                for(int i=0; i<BattleScene.enemies.length; ++i)
                  if(BattleScene.enemies[i].alive) BattleScene.enemies[i].setStage(0);
              return;
            }
            BattleScene.heroes[BattleScene.activeHero].tickAction(); return;
          case 3:
          case 15:
            if(BattleScene.heroes[BattleScene.activeHero].tickAction()){ // single target attack
              BattleScene.heroes[BattleScene.activeHero].setStage(0);
              if(Draw.randomInt(100) < SkillData.SKILL_STATS_TABLE[ SkillData.itemTable[skillIndex][0] ][1]){
                BattleScene.enemies[BattleScene.activeEnemy].targeted = true;
                BattleScene.prependAction(33, BattleScene.actionQueue);
                BattleScene.roundCounter = SkillData.itemTable[skillIndex][0];
              }
              else BattleScene.prependAction(23, BattleScene.actionQueue);
              BattleScene.finishAction(nextActionId);
            }
            return;
          case 4: case 6: case 17:
            if( BattleScene.heroes[BattleScene.activeHero].tickAction() ){ // single target buff
              BattleScene.heroes[BattleScene.activeHero].setStage(0);
              BattleScene.heroes[BattleScene.targetIndex].targeted = true;
              BattleScene.prependAction(41, BattleScene.actionQueue);
              BattleScene.prependAction(23, BattleScene.actionQueue);
              BattleScene.roundCounter = SkillData.itemTable[skillIndex][0];
              BattleScene.finishAction(nextActionId);
            }
            return;
          case 7:
            if(BattleScene.menuMode==0? BattleScene.heroes[BattleScene.activeHero].pose==7:BattleScene.heroes[BattleScene.activeHero].pose==25){
              if(turnState.nextFrame()){
                BattleScene.heroes[BattleScene.activeHero].setStage(0);
                BattleScene.prependAction(23, BattleScene.actionQueue);
                BattleScene.finishAction(nextActionId);
              }
              switch(turnState.frameIndex){
                case 11: case 13: case 15: case 17: case 19:
                  for(int i=0; i<BattleScene.enemies.length; ++i)
                    if(BattleScene.enemies[i].alive){
                      BattleScene.enemies[i].setStage(2);
                      int healthDecrement = BattleScene.calcHeroSkillDamage( SkillData.skillStatTable[skillIndex][BattleScene.skillIndex], i);
                      BattleScene.enemies[i].addEntry(healthDecrement);
                      BattleScene.enemies[i].timers[0]-=Math.abs(healthDecrement);
                    }
                  break;
                case 21: // last hit also releases the enemies
                  for(int i=0; i<BattleScene.enemies.length; ++i)
                    if(BattleScene.enemies[i].alive){
                      BattleScene.enemies[i].setStage(0);
                      int healthDecrement = BattleScene.calcHeroSkillDamage( SkillData.skillStatTable[skillIndex][BattleScene.skillIndex], i);
                      BattleScene.enemies[i].addEntry(healthDecrement);
                      BattleScene.enemies[i].timers[0]-=Math.abs(healthDecrement);
                    }
                  break;
                default:
                  break;
              }
              return;
            }
            BattleScene.heroes[BattleScene.activeHero].tickAction(); return;
          case 8:
            BattleScene.heroes[BattleScene.activeHero].tickAction();
            if(turnState.animIndex==1){
              if(turnState.nextFrame()) turnState.setAnimation(0);
              return;
            }
            if(turnState.nextFrame()){ // single target heal
              BattleScene.stateTimer = 0;
              BattleScene.heroes[BattleScene.targetIndex].regen = HeroData.userHeroes[ BattleScene.heroes[BattleScene.activeHero].heroType ].baseAttack * SkillData.skillStatTable[skillIndex][BattleScene.skillIndex] / 100;
              BattleScene.heroes[BattleScene.targetIndex].heal();
              BattleScene.heroes[BattleScene.activeHero].setStage(0);
              BattleScene.prependAction(23, BattleScene.actionQueue);
              BattleScene.finishAction(nextActionId);
            }
            return;
          case 9:
            BattleScene.heroes[BattleScene.activeHero].tickAction();
            if(turnState.nextFrame()){
              BattleScene.heroes[BattleScene.activeHero].setStage(0);
              turnState.setAnimation(0);
              BattleScene.heroes[ BattleScene.targetIndex ].targeted = true;
              BattleScene.prependAction(41, BattleScene.actionQueue);
              BattleScene.prependAction(23, BattleScene.actionQueue);
              BattleScene.roundCounter = SkillData.itemTable[skillIndex][0];
              BattleScene.finishAction(nextActionId);
            }
            return;
          case 10:
            BattleScene.heroes[BattleScene.activeHero].tickAction();
            if(turnState.animIndex==1){
              if(turnState.nextFrame()){ // revive target
                turnState.setAnimation(0);
                BattleScene.stateTimer=0;
                BattleScene.heroes[ BattleScene.targetIndex ].alive = true;
                BattleScene.heroes[ BattleScene.targetIndex ].regen = HeroData.userHeroes[ BattleScene.heroes[BattleScene.targetIndex].heroType ].baseRegen * SkillData.skillStatTable[skillIndex][BattleScene.skillIndex] / 100;
                BattleScene.heroes[BattleScene.targetIndex].heal();
              }
              return;
            }
            if(turnState.nextFrame()){
              BattleScene.heroes[BattleScene.activeHero].setStage(0);
              BattleScene.prependAction(23, BattleScene.actionQueue);
              BattleScene.finishAction(nextActionId);
            }
            return;
          case 11:
            BattleScene.heroes[BattleScene.activeHero].tickAction();
            if(turnState.animIndex==1){
              if(turnState.nextFrame()) turnState.setAnimation(0);
              return;
            }
            if(turnState.nextFrame()){ // party heal
              BattleScene.stateTimer = 0;
              for(int i=0; i<BattleScene.heroes.length; ++i ){
                if(BattleScene.heroes[i].alive){
                  BattleScene.heroes[i].regen = HeroData.userHeroes[ BattleScene.heroes[BattleScene.activeHero].heroType ].baseAttack * SkillData.skillStatTable[skillIndex][BattleScene.skillIndex] / 100;
                  BattleScene.heroes[i].heal();
                }
              }
              BattleScene.heroes[BattleScene.activeHero].setStage(0);
              BattleScene.prependAction(23, BattleScene.actionQueue);
              BattleScene.finishAction(nextActionId);
            }
            return;
          case 12:
            if(BattleScene.menuMode==0? BattleScene.heroes[BattleScene.activeHero].pose==7:BattleScene.heroes[BattleScene.activeHero].pose==25){
              // the effect loops five times before the action ends
              if(turnState.nextFrame()){
                comboCount++;
                if(comboCount==5){
                  BattleScene.heroes[BattleScene.activeHero].setStage(0);
                  BattleScene.prependAction(23, BattleScene.actionQueue);
                  BattleScene.finishAction(nextActionId);
                  comboCount=0;
                }
              }
              if(turnState.frameIndex==1){
                for(int i=0; i<BattleScene.enemies.length; ++i)
                  if(BattleScene.enemies[i].alive){
                    BattleScene.enemies[i].setStage(2);
                    int healthDecrement = BattleScene.calcHeroSkillDamage( SkillData.skillStatTable[skillIndex][BattleScene.skillIndex], i);
                    BattleScene.enemies[i].addEntry(healthDecrement);
                    BattleScene.enemies[i].timers[0]-=Math.abs(healthDecrement);
                  }
              }
              else if(turnState.frameIndex==2)
                for(int i=0; i<BattleScene.enemies.length; ++i)
                  if(BattleScene.enemies[i].alive) BattleScene.enemies[i].setStage(0);
              return;
            }
            BattleScene.heroes[BattleScene.activeHero].tickAction(); return;
          case 13:
            if(BattleScene.heroes[BattleScene.activeHero].tickAction()){
              turnState.setAnimation(3);
              BattleScene.heroes[BattleScene.activeHero].setStage(0);
              BattleScene.heroes[ BattleScene.targetIndex ].targeted = true;
              BattleScene.prependAction(41, BattleScene.actionQueue);
              BattleScene.prependAction(23, BattleScene.actionQueue);
              BattleScene.roundCounter = SkillData.itemTable[skillIndex][0];
              BattleScene.finishAction(nextActionId);
            }
            return;
          case 16:
            if(BattleScene.heroes[BattleScene.activeHero].pose==11){
              if(turnState.nextFrame()){
                BattleScene.heroes[BattleScene.activeHero].setStage(0);
                BattleScene.prependAction(23, BattleScene.actionQueue);
                BattleScene.finishAction(nextActionId);
              }
              if(turnState.frameIndex==4){ // takes 20 percent of the enemy's health
                BattleScene.enemies[BattleScene.activeEnemy].setStage(2);
                int healthDecrement= BattleScene.enemies[BattleScene.activeEnemy].timers[0]*20/100;
                BattleScene.enemies[BattleScene.activeEnemy].addEntry(healthDecrement);
                BattleScene.enemies[BattleScene.activeEnemy].timers[0]-=Math.abs(healthDecrement);
              }
              else if(turnState.frameIndex==6) BattleScene.enemies[BattleScene.activeEnemy].setStage(0);
              return;
            }
            BattleScene.heroes[BattleScene.activeHero].tickAction();
            return;
          case 18:
            BattleScene.heroes[BattleScene.activeHero].tickAction();
            if(turnState.animIndex==1){
              if(turnState.nextFrame()) turnState.setAnimation(0);
              return;
            }
            if(turnState.nextFrame()){ // restore health and mana of the party
              BattleScene.stateTimer = 0;
              for(int i=0; i<BattleScene.heroes.length; ++i ){
                if(BattleScene.heroes[i].alive){
                  BattleScene.heroes[i].regen = HeroData.userHeroes[ BattleScene.heroes[i].heroType ].baseRegen;
                  BattleScene.heroes[i].spGain = HeroData.userHeroes[ BattleScene.heroes[i].heroType ].baseSpGain;
                  BattleScene.heroes[i].heal();
                  BattleScene.heroes[i].gainMana();
                }
              }
              BattleScene.heroes[BattleScene.activeHero].setStage(0);
              BattleScene.prependAction(23, BattleScene.actionQueue);
              BattleScene.finishAction(nextActionId);
            }
            return;
          case 19:
          case 20:
            BattleScene.heroes[BattleScene.activeHero].tickAction();
            if(turnState.nextFrame()){
              BattleScene.heroes[BattleScene.activeHero].setStage(0);
              turnState.setAnimation(0);
              for(int i=0;i<BattleScene.heroes.length; ++i) BattleScene.heroes[i].targeted = true;
              BattleScene.prependAction(41, BattleScene.actionQueue);
              BattleScene.prependAction(23, BattleScene.actionQueue);
              BattleScene.roundCounter = SkillData.itemTable[skillIndex][0];
              BattleScene.finishAction(nextActionId);
            }
            return;
          default: return;
        }
      case 14:
        if( BattleScene.heroes[BattleScene.activeHero].tickAction() ){
          BattleScene.prependAction(23, BattleScene.actionQueue);
          BattleScene.finishAction(nextActionId);
        }
        switch(BattleScene.heroes[BattleScene.activeHero].pose){
          case 3:
            BattleScene.enemies[BattleScene.activeEnemy].setStage(2);
          case 4: case 5: case 6: case 7: {
            int healthDecrement = BattleScene.calcHeroSkillDamage( SkillData.itemTable[skillIndex][3], BattleScene.activeEnemy );
            BattleScene.enemies[BattleScene.activeEnemy].addEntry(healthDecrement);
            BattleScene.enemies[BattleScene.activeEnemy].timers[0]-=Math.abs(healthDecrement);
            return;
          }
          case 9:
            BattleScene.enemies[BattleScene.activeEnemy].setStage(0);
            return;
          default:
            return;
        }
      default:
        return;
    }
  }

  public static void paint(Graphics g){
    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    switch( BattleScene.heroes[BattleScene.activeHero].stage ){
      case 5:
      case 6:
        switch(skillIndex){
          case 0:
            if(BattleScene.menuMode==0? BattleScene.heroes[BattleScene.activeHero].pose==7:BattleScene.heroes[BattleScene.activeHero].pose==25)
              turnState.drawFrame(g, targetX, targetY);
            break;
          case 1: case 2: case 12: case 14:
            if(BattleScene.menuMode==0? BattleScene.heroes[BattleScene.activeHero].pose==7:BattleScene.heroes[BattleScene.activeHero].pose==25)
              for(int i=0; i<BattleScene.enemies.length; ++i)
                if(BattleScene.enemies[i].alive)
                  turnState.drawFrame(g, BattleScene.enemies[i].posX, BattleScene.enemies[i].posY);
            break;
          case 7:
            if(BattleScene.menuMode==0? BattleScene.heroes[BattleScene.activeHero].pose==7:BattleScene.heroes[BattleScene.activeHero].pose==25)
              turnState.drawFrame(g, BattleScene.heroes[BattleScene.activeHero].posX -30, BattleScene.heroes[BattleScene.activeHero].posY);
            break;
          case 8: case 10:
            if(turnState.animIndex==1) turnState.drawFrame(g, BattleScene.heroes[BattleScene.activeHero].posX, BattleScene.heroes[BattleScene.activeHero].posY);
            else turnState.drawFrame(g, BattleScene.heroes[BattleScene.targetIndex].posX, BattleScene.heroes[BattleScene.targetIndex].posY);
            break;
          case 9:
            turnState.drawFrame(g, BattleScene.heroes[BattleScene.activeHero].posX, BattleScene.heroes[BattleScene.activeHero].posY);
            break;
          case 11: case 18: case 19:
            if(turnState.animIndex==1) turnState.drawFrame(g, BattleScene.heroes[BattleScene.activeHero].posX, BattleScene.heroes[BattleScene.activeHero].posY);
            else for(int i=0; i<BattleScene.heroes.length; ++i)
              if(BattleScene.heroes[i].alive) turnState.drawFrame(g, BattleScene.heroes[i].posX, BattleScene.heroes[i].posY);
            break;
          case 16:
            if(BattleScene.heroes[BattleScene.activeHero].pose==11)
              turnState.drawFrame(g, BattleScene.enemies[BattleScene.activeEnemy].posX, BattleScene.enemies[BattleScene.activeEnemy].posY);
            break;
          default:
            break;
        }
        break;
      default:
        break;
    }
  }

  public static void stepUnit(int nextActionId){
    switch(BattleScene.enemies[BattleScene.activeEnemy].stage){
      case 0: // move to the hero
        switch( BattleScene.enemies[BattleScene.activeEnemy].layer2 ){
          case 0:
            BattleScene.enemies[BattleScene.activeEnemy].posX=BattleScene.heroes[BattleScene.activeHero].posX-65;
            BattleScene.enemies[BattleScene.activeEnemy].posY=BattleScene.heroes[BattleScene.activeHero].posY - 1;
            BattleScene.enemies[BattleScene.activeEnemy].setStage(1);
            BattleScene.prependAction(25, BattleScene.actionQueue);
            BattleScene.finishAction(nextActionId);
            return;
          case 1: case 4:
            BattleScene.enemies[BattleScene.activeEnemy].posX=BattleScene.heroes[BattleScene.activeHero].posX-20;
            BattleScene.enemies[BattleScene.activeEnemy].posY=BattleScene.heroes[BattleScene.activeHero].posY + 1;
            BattleScene.enemies[BattleScene.activeEnemy].setStage(1);
            BattleScene.prependAction(25, BattleScene.actionQueue);
            BattleScene.finishAction(nextActionId);
            return;
          case 2: case 3: case 5: case 8: case 9: case 10: case 11:
            BattleScene.enemies[BattleScene.activeEnemy].posX=BattleScene.heroes[BattleScene.activeHero].posX-30;
            BattleScene.enemies[BattleScene.activeEnemy].posY=BattleScene.heroes[BattleScene.activeHero].posY + 1;
            BattleScene.enemies[BattleScene.activeEnemy].setStage(1);
            BattleScene.prependAction(25, BattleScene.actionQueue);
            BattleScene.finishAction(nextActionId);
            return;
          case 6: case 14:
            if(skillIndex!=-1){
              BattleScene.enemies[BattleScene.activeEnemy].posX=GameConfig.halfWidth;
              BattleScene.enemies[BattleScene.activeEnemy].posY=GameConfig.halfHeight;
              BattleScene.enemies[BattleScene.activeEnemy].setStage(4);
              return;
            }
            BattleScene.enemies[BattleScene.activeEnemy].posX=BattleScene.heroes[BattleScene.activeHero].posX-40;
            BattleScene.enemies[BattleScene.activeEnemy].posY=BattleScene.heroes[BattleScene.activeHero].posY + 1;
            BattleScene.enemies[BattleScene.activeEnemy].setStage(1);
            BattleScene.prependAction(25, BattleScene.actionQueue);
            BattleScene.finishAction(nextActionId);
            return;
          case 7:
            BattleScene.enemies[BattleScene.activeEnemy].setStage(4);
            turnState.setAnimation(1);
            return;
          case 12:
            BattleScene.enemies[BattleScene.activeEnemy].posX=GameConfig.screenWidth-100;
            BattleScene.enemies[BattleScene.activeEnemy].posY=0;
            for(int i=0; i<BattleScene.heroes.length; ++i)
              BattleScene.enemies[BattleScene.activeEnemy].posY+=BattleScene.heroes[i].posY;
            BattleScene.enemies[BattleScene.activeEnemy].posY/=BattleScene.heroes.length;
            BattleScene.enemies[BattleScene.activeEnemy].setStage(1);
            return;
          case 13: case 15: case 16:
            if(skillIndex!=-1){
              BattleScene.enemies[BattleScene.activeEnemy].setStage(4);
              return;
            }
            BattleScene.enemies[BattleScene.activeEnemy].posX=BattleScene.heroes[BattleScene.activeHero].posX-40;
            BattleScene.enemies[BattleScene.activeEnemy].posY=BattleScene.heroes[BattleScene.activeHero].posY + 1;
            BattleScene.enemies[BattleScene.activeEnemy].setStage(1);
            BattleScene.prependAction(25, BattleScene.actionQueue);
            BattleScene.finishAction(nextActionId);
            return;
          default: return;
        }
      case 1: // attack hero target
        switch( BattleScene.enemies[BattleScene.activeEnemy].layer2 ){
          case 0: case 4:
            if(BattleScene.enemies[BattleScene.activeEnemy].pose==5)
              BattleScene.applyEnemyDamage( 1, BattleScene.activeHero );
            if( !BattleScene.enemies[BattleScene.activeEnemy].tickAction() ) return;
            break;
          case 1: case 2: case 3: case 8: case 9: case 10: case 11:
            if(BattleScene.enemies[BattleScene.activeEnemy].pose==2)
              BattleScene.applyEnemyDamage( 1, BattleScene.activeHero );
            if( !BattleScene.enemies[BattleScene.activeEnemy].tickAction() ) return;
            break;
          case 5:
            if(BattleScene.enemies[BattleScene.activeEnemy].pose==3 || BattleScene.enemies[BattleScene.activeEnemy].pose==6)
              BattleScene.applyEnemyDamage(1, BattleScene.activeHero);
            if( !BattleScene.enemies[BattleScene.activeEnemy].tickAction() ) return;
            break;
          case 6:
            if( BattleScene.enemies[BattleScene.activeEnemy].pose == 3 )
              BattleScene.applyEnemyDamage(1, BattleScene.activeHero);
            if( !BattleScene.enemies[BattleScene.activeEnemy].tickAction() ) return;
            break;
          case 12:
            if( BattleScene.enemies[BattleScene.activeEnemy].tickAction() ) startSkill(nextActionId);
            // screen shake while the attack lands
            switch(BattleScene.enemies[BattleScene.activeEnemy].pose){
              case 9:
                for(int i=0; i<BattleScene.heroes.length; ++i) BattleScene.applyHeroDamage(1, i);
                BattleScene.cameraY=10;
                break;
              case 10: BattleScene.cameraY=-7; break;
              case 11: BattleScene.cameraY=4; break;
              case 12: BattleScene.cameraY=0; break;
              default: break;
            }
            return;
          case 13:
            if( BattleScene.enemies[BattleScene.activeEnemy].pose == 2 || BattleScene.enemies[BattleScene.activeEnemy].pose == 7 )
              BattleScene.applyEnemyDamage(1, BattleScene.activeHero);
            if( !BattleScene.enemies[BattleScene.activeEnemy].tickAction() ) return;
            break;
          case 14: case 16:
            if(BattleScene.enemies[BattleScene.activeEnemy].pose==4)
              BattleScene.applyEnemyDamage( 1, BattleScene.activeHero );
            if( !BattleScene.enemies[BattleScene.activeEnemy].tickAction() ) return;
            break;
          case 15:
            switch(BattleScene.enemies[BattleScene.activeEnemy].pose){
              case 3: BattleScene.applyEnemyDamage(1, BattleScene.activeHero); break;
              case 8: for(int i=0; i<BattleScene.heroes.length; ++i) BattleScene.applyEnemyDamage(1, i); break;
              default: break;
            }
            if( !BattleScene.enemies[BattleScene.activeEnemy].tickAction() ) return;
            break;
          default: return;
        }
        startSkill(nextActionId);
        return;
      case 4: // skill attack
        switch(BattleScene.enemies[BattleScene.activeEnemy].layer2){
          case 6:
            BattleScene.enemies[BattleScene.activeEnemy].setStage(5);
            BattleScene.cameraX=-3;
            BattleScene.cameraY=10;
            BattleScene.enemies[BattleScene.activeEnemy].posX=GameConfig.screenWidth-85;
            BattleScene.enemies[BattleScene.activeEnemy].posY=0;
            for(int i=0; i<BattleScene.heroes.length; ++i)
              BattleScene.enemies[BattleScene.activeEnemy].posY+=BattleScene.heroes[i].posY;
            BattleScene.enemies[BattleScene.activeEnemy].posY/=BattleScene.heroes.length;
            for(int i=0; i<BattleScene.heroes.length; ++i) BattleScene.applyHeroDamage(1, i);
            break;
          case 7:
            BattleScene.enemies[BattleScene.activeEnemy].tickAction();
            if(turnState.nextFrame()) finishTurn(nextActionId);
            if(turnState.frameIndex==1 || turnState.frameIndex==3)
              BattleScene.applyHeroDamage(1, BattleScene.activeHero);
            break;
          case 13:
            if(BattleScene.enemies[BattleScene.activeEnemy].pose%2==0){
              BattleScene.cameraX=-3; BattleScene.cameraY=5;
            }
            else{
              BattleScene.cameraX=3; BattleScene.cameraY=-5;
            }
            if( BattleScene.enemies[BattleScene.activeEnemy].tickAction() ){
              finishTurn(nextActionId);
              BattleScene.cameraX=0; BattleScene.cameraY=0;
            }
            turnState.nextFrame();
            if(turnState.frameIndex==1 || turnState.frameIndex==5)
              for(int i=0; i<BattleScene.heroes.length; ++i) BattleScene.applyHeroDamage( 1, i );
            break;
          case 15:
            if( BattleScene.enemies[BattleScene.activeEnemy].pose == 23 ){
              if(turnState.nextFrame()) finishTurn(nextActionId);
              if(turnState.frameIndex==1)
                for(int i=0; i< BattleScene.heroes.length; ++i) BattleScene.applyHeroDamage( 1, i );
              break;
            }
            BattleScene.enemies[BattleScene.activeEnemy].tickAction();
            return;
          case 16:
            if( BattleScene.enemies[BattleScene.activeEnemy].pose == 7 ){
              if(turnState.nextFrame()) finishTurn(nextActionId);
              if(turnState.frameIndex==1 || turnState.frameIndex==3)
                for(int i=0; i<BattleScene.heroes.length; ++i) BattleScene.applyHeroDamage(1, i);
              break;
            }
            BattleScene.enemies[BattleScene.activeEnemy].tickAction();
            turnState.setAnimation(1);
            break;
          default:
            break;
        }
        return;
      case 5: // recoil with fading screen shake
        if( BattleScene.enemies[BattleScene.activeEnemy].tickAction() ) finishTurn(nextActionId);
        switch( BattleScene.enemies[BattleScene.activeEnemy].pose){
          case 1: BattleScene.cameraX=3; BattleScene.cameraY=-8; break;
          case 2: BattleScene.cameraX=-2; BattleScene.cameraY=6; break;
          case 3: BattleScene.cameraX=2; BattleScene.cameraY=-4; break;
          case 4: BattleScene.cameraX=-1; BattleScene.cameraY=2; break;
          case 5: BattleScene.cameraX=1; BattleScene.cameraY=-2; break;
          case 6: BattleScene.cameraX=-1; BattleScene.cameraY=1; break;
          case 7: BattleScene.cameraX=0; BattleScene.cameraY=0; break;
          default: break;
        }
        break;
      default:
        break;
    }
  }

  public static void paintUnits(Graphics g){
    switch( BattleScene.enemies[BattleScene.activeEnemy].stage ){
      case 4:
        switch(BattleScene.enemies[BattleScene.activeEnemy].layer2){
          case 7:
            turnState.drawFrame(g, BattleScene.heroes[BattleScene.activeHero].posX, BattleScene.heroes[BattleScene.activeHero].posY);
            return;
          case 13:
            for(int i=0; i< BattleScene.heroes.length; ++i) turnState.drawFrame(g, BattleScene.heroes[i].posX, BattleScene.heroes[i].posY);
            return;
          case 15:
            if( BattleScene.enemies[BattleScene.activeEnemy].pose == 23)
              for(int i=0; i< BattleScene.heroes.length; ++i) turnState.drawFrame(g, BattleScene.heroes[i].posX, BattleScene.heroes[i].posY);
            return;
          case 16:
            if(BattleScene.enemies[BattleScene.activeEnemy].pose==7)
              for(int i=0; i<BattleScene.heroes.length; ++i) turnState.drawFrame(g, BattleScene.heroes[i].posX, BattleScene.heroes[i].posY);
            return;
          default:
            return;
        }
      default:
        break;
    }
  }

  private static void finishTurn(int nextActionId){
    boolean inflicted=false;
    BattleScene.stateTimer=-1;
    BattleScene.enemies[BattleScene.activeEnemy].setStage(0);
    BattleScene.prependAction(26, BattleScene.actionQueue);
    BattleScene.finishAction(nextActionId);
    BattleScene.roundCounter=-1;
    if(skillIndex>=0){
      if(SkillData.itemTable[skillIndex][0]!=-1){
        // a zero in the second column means the status hits the whole party
        if(SkillData.itemTable[skillIndex][1]==0) {
          for(int i=0; i<BattleScene.heroes.length; ++i){
            if(!BattleScene.heroes[i].isSilenced() && Draw.randomInt(100) < SkillData.SKILL_STATS_TABLE[ SkillData.itemTable[skillIndex][0] ][1]){
              inflicted=true;
              BattleScene.heroes[i].targeted = true;
            }
          }
          if(inflicted){
            BattleScene.roundCounter=SkillData.itemTable[skillIndex][0];
            BattleScene.prependAction( 41, BattleScene.actionQueue );
          }
        }
        else{
          if(BattleScene.heroes[BattleScene.activeHero].isSilenced()) return;
          if(Draw.randomInt(100) < SkillData.SKILL_STATS_TABLE[ SkillData.itemTable[skillIndex][0] ][1]){
            BattleScene.heroes[BattleScene.activeHero].targeted=true;
            BattleScene.roundCounter=SkillData.itemTable[skillIndex][0];
            BattleScene.prependAction( 41, BattleScene.actionQueue );
          }
        }
      }
      switch(BattleScene.roundCounter){
        case 12: turnState.setAnimation(2);
          break;
        default:
          break;
      }
    }
  }

  private static void startSkill(int nextActionId){
    BattleScene.stateTimer=-1;
    BattleScene.enemies[BattleScene.activeEnemy].setStage(0);
    BattleScene.prependAction(26, BattleScene.actionQueue);
    BattleScene.finishAction(nextActionId);
    if( BattleScene.heroes[BattleScene.activeHero].isSilenced() ) return;
    // the enemy's status chance and skill are kept in its timers
    if( Draw.randomInt(100) < BattleScene.enemies[BattleScene.activeEnemy].timers[8] && !BattleScene.heroes[ BattleScene.activeHero ].alive2){
      BattleScene.heroes[ BattleScene.activeHero ].targeted=true;
      BattleScene.prependAction(41, BattleScene.actionQueue);
      BattleScene.roundCounter = SkillData.itemTable[ BattleScene.enemies[BattleScene.activeEnemy].timers[7] ][0];
      skillIndex = BattleScene.enemies[BattleScene.activeEnemy].timers[7];
      BattleScene.loadSkillEffect(skillIndex);
      switch(BattleScene.roundCounter){
        case 0: turnState.setAnimation(2);
          break;
        case 1: turnState.setAnimation(1);
          break;
        case 2: turnState.setAnimation(0);
          break;
        case 12: turnState.setAnimation(2);
          break;
        default:
          return;
      }
    }
  }
}
