package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleLogic{
  public static int targetX=0, targetY=0;
  public static int skillIndex = -1;
  public static Sprite turnState = null;
  public static int comboCount=0;

  public BattleLogic(BattleScene scene){}

  public static void runAction(int nextActionId){
    switch(BattleScene.heroUnits[BattleScene.activeHero].animIndex){
      case 0: return;
      case 1:
        switch(skillIndex){
          case -1: BattleScene.heroUnits[BattleScene.activeHero].setAnimation(2); return;
          case 5: BattleScene.heroUnits[BattleScene.activeHero].setAnimation(14); return;
          default: return;
        }
      case 2:
        if(BattleScene.heroUnits[BattleScene.activeHero].nextFrame())
          BattleScene.heroUnits[BattleScene.activeHero].setAnimation(3);
        // the enemy is hit on the hero's strike pose and released on its recovery pose
        switch(BattleScene.heroUnits[BattleScene.activeHero].layer){
          case 0:
            if(BattleScene.heroUnits[BattleScene.activeHero].frameIndex==5){
              BattleScene.enemyUnits[BattleScene.activeEnemy].setAnimation(2);
              int healthDecrement=  BattleScene.calcHeroAttackDamage(1, BattleScene.activeEnemy);
              BattleScene.enemyUnits[BattleScene.activeEnemy].addDamageNumber(healthDecrement);
              BattleScene.enemyUnits[BattleScene.activeEnemy].stats[0]-=Math.abs(healthDecrement);
            }
            if(BattleScene.heroUnits[BattleScene.activeHero].frameIndex==8) BattleScene.enemyUnits[BattleScene.activeEnemy].setAnimation(0);
            return;
          case 1:
            if(BattleScene.heroUnits[BattleScene.activeHero].frameIndex==3){
              BattleScene.enemyUnits[BattleScene.activeEnemy].setAnimation(2);
              int healthDecrement=  BattleScene.calcHeroAttackDamage(1, BattleScene.activeEnemy);
              BattleScene.enemyUnits[BattleScene.activeEnemy].addDamageNumber(healthDecrement);
              BattleScene.enemyUnits[BattleScene.activeEnemy].stats[0]-=Math.abs(healthDecrement);
            }
            if(BattleScene.heroUnits[BattleScene.activeHero].frameIndex==5) BattleScene.enemyUnits[BattleScene.activeEnemy].setAnimation(0);
            return;
          case 2:
            if(BattleScene.heroUnits[BattleScene.activeHero].frameIndex==4){
              BattleScene.enemyUnits[BattleScene.activeEnemy].setAnimation(2);
              int healthDecrement=  BattleScene.calcHeroAttackDamage(1, BattleScene.activeEnemy);
              BattleScene.enemyUnits[BattleScene.activeEnemy].addDamageNumber(healthDecrement);
              BattleScene.enemyUnits[BattleScene.activeEnemy].stats[0]-=Math.abs(healthDecrement);
            }
            if(BattleScene.heroUnits[BattleScene.activeHero].frameIndex==6) BattleScene.enemyUnits[BattleScene.activeEnemy].setAnimation(0);
            return;
          default: return;
        }
      case 3:
        BattleScene.prependAction(23, BattleScene.actionTree);
        BattleScene.finishAction(nextActionId);
        return;
      case 4:
        switch(skillIndex){
          case 0: case 8: case 9: case 10: case 11: case 18: case 19: case 20:
            if(BattleScene.heroUnits[BattleScene.activeHero].nextFrame()){
              targetX = BattleScene.enemyUnits[ BattleScene.activeEnemy ].posX;
              targetY = BattleScene.enemyUnits[ BattleScene.activeEnemy ].posY;
              if(BattleScene.commandIndex==0) BattleScene.heroUnits[BattleScene.activeHero].setAnimation(5);
              else BattleScene.heroUnits[BattleScene.activeHero].setAnimation(6);
              turnState.setAnimation(1);
            }
            return;
          case 1: case 2: case 3: case 4: case 6: case 7:
            if(BattleScene.heroUnits[BattleScene.activeHero].nextFrame()){
              targetX = BattleScene.enemyUnits[ BattleScene.activeEnemy ].posX;
              targetY = BattleScene.enemyUnits[ BattleScene.activeEnemy ].posY;
              BattleScene.heroUnits[BattleScene.activeHero].setAnimation(5);
            }
            return;
          case 5:
            if(BattleScene.heroUnits[BattleScene.activeHero].nextFrame()){
              BattleScene.heroUnits[BattleScene.activeHero].setAnimation(1);
              BattleScene.prependAction(20, BattleScene.actionTree);
              BattleScene.finishAction(nextActionId);
              BattleScene.actionTimer=0;
            }
            return;
          case 12: case 13: case 14: case 15: case 16: case 17:
            if(BattleScene.heroUnits[BattleScene.activeHero].nextFrame()){
              targetX = BattleScene.enemyUnits[ BattleScene.activeEnemy ].posX;
              targetY = BattleScene.enemyUnits[ BattleScene.activeEnemy ].posY;
              BattleScene.heroUnits[BattleScene.activeHero].setAnimation(6);
            }
            return;
          default: return;
        }
      case 5:
      case 6:
        switch(skillIndex){
          case 0:
            if(BattleScene.commandIndex==0? BattleScene.heroUnits[BattleScene.activeHero].frameIndex==7:BattleScene.heroUnits[BattleScene.activeHero].frameIndex==25){
              if(turnState.nextFrame() && Disciple.skillTable[skillIndex][0]!=-1){
                BattleScene.heroUnits[BattleScene.activeHero].setAnimation(0);
                if(Draw.randomInt(100) < Disciple.EFFECT_TABLE[ Disciple.skillTable[skillIndex][0] ][1]){
                  turnState.setAnimation(2);
                  BattleScene.enemyUnits[BattleScene.activeEnemy].targeted=true;
                  BattleScene.prependAction(33, BattleScene.actionTree);
                  BattleScene.statusRow = Disciple.skillTable[skillIndex][0];
                }
                else BattleScene.prependAction(23, BattleScene.actionTree);
                BattleScene.finishAction(nextActionId);
              }
              if(turnState.frameIndex==1 || turnState.frameIndex==3){
                BattleScene.enemyUnits[BattleScene.activeEnemy].setAnimation(2);
                int healthDecrement=  BattleScene.calcHeroSkillDamage( Disciple.skillStatTable[skillIndex][BattleScene.skillLevel], BattleScene.activeEnemy );
                BattleScene.enemyUnits[BattleScene.activeEnemy].addDamageNumber(healthDecrement);
                BattleScene.enemyUnits[BattleScene.activeEnemy].stats[0]-=Math.abs(healthDecrement);
              }
              else if(turnState.frameIndex==4)
                BattleScene.enemyUnits[BattleScene.activeEnemy].setAnimation(0);
              return;
            }
            BattleScene.heroUnits[BattleScene.activeHero].nextFrame(); return;
          case 1:
          case 14:
            if(BattleScene.commandIndex==0? BattleScene.heroUnits[BattleScene.activeHero].frameIndex==7:BattleScene.heroUnits[BattleScene.activeHero].frameIndex==25){
              if(turnState.nextFrame()){
                BattleScene.heroUnits[BattleScene.activeHero].setAnimation(0);
                boolean inflicted=false;
                for(int i=0; i<BattleScene.enemyUnits.length; ++i){
                  if(!BattleScene.enemyUnits[i].hidden && Draw.randomInt(100) < Disciple.EFFECT_TABLE[ Disciple.skillTable[skillIndex][0] ][1]){
                    BattleScene.enemyUnits[i].targeted=true;
                    inflicted=true;
                  }
                }
                if(inflicted){
                  turnState.setAnimation(1);
                  BattleScene.prependAction(33, BattleScene.actionTree);
                  BattleScene.statusRow=Disciple.skillTable[skillIndex][0];
                }
                else {
                  BattleScene.prependAction(23, BattleScene.actionTree);
                }
                BattleScene.finishAction(nextActionId);
              }
              if(turnState.frameIndex==3 || turnState.frameIndex==4 || turnState.frameIndex==5){
                for(int i=0; i<BattleScene.enemyUnits.length; ++i)
                  if( BattleScene.enemyUnits[i].collidable ){
                    BattleScene.enemyUnits[i].setAnimation(2);
                    int healthDecrement = BattleScene.calcHeroSkillDamage( Disciple.skillStatTable[skillIndex][BattleScene.skillLevel], i);
                    BattleScene.enemyUnits[i].addDamageNumber(healthDecrement);
                    BattleScene.enemyUnits[i].stats[0]-=Math.abs(healthDecrement);
                  }
              }
              else if(turnState.frameIndex==7)
                for(int i=0; i<BattleScene.enemyUnits.length; ++i) if( BattleScene.enemyUnits[i].collidable ) BattleScene.enemyUnits[i].setAnimation(0);
              return;
            }
            BattleScene.heroUnits[BattleScene.activeHero].nextFrame(); return;
          case 2:
            if(BattleScene.commandIndex==0? BattleScene.heroUnits[BattleScene.activeHero].frameIndex==7:BattleScene.heroUnits[BattleScene.activeHero].frameIndex==25){
              if(turnState.nextFrame()){
                BattleScene.heroUnits[BattleScene.activeHero].setAnimation(0);
                BattleScene.prependAction(23, BattleScene.actionTree);
                BattleScene.finishAction(nextActionId);
              }
              if(turnState.frameIndex==1){
                for(int i=0; i<BattleScene.enemyUnits.length; ++i)
                  if(BattleScene.enemyUnits[i].collidable){
                    BattleScene.enemyUnits[i].setAnimation(2);
                    int healthDecrement = BattleScene.calcHeroSkillDamage( Disciple.skillStatTable[skillIndex][BattleScene.skillLevel], i);
                    BattleScene.enemyUnits[i].addDamageNumber(healthDecrement);
                    BattleScene.enemyUnits[i].stats[0]-=Math.abs(healthDecrement);
                  }
              }
              else if(turnState.frameIndex==2)
                for(int i=0; i<BattleScene.enemyUnits.length; ++i)
                  if(BattleScene.enemyUnits[i].collidable) BattleScene.enemyUnits[i].setAnimation(0);
              return;
            }
            BattleScene.heroUnits[BattleScene.activeHero].nextFrame(); return;
          case 3:
          case 15:
            if(BattleScene.heroUnits[BattleScene.activeHero].nextFrame()){ // single target attack
              BattleScene.heroUnits[BattleScene.activeHero].setAnimation(0);
              if(Draw.randomInt(100) < Disciple.EFFECT_TABLE[ Disciple.skillTable[skillIndex][0] ][1]){
                BattleScene.enemyUnits[BattleScene.activeEnemy].targeted = true;
                BattleScene.prependAction(33, BattleScene.actionTree);
                BattleScene.statusRow = Disciple.skillTable[skillIndex][0];
              }
              else BattleScene.prependAction(23, BattleScene.actionTree);
              BattleScene.finishAction(nextActionId);
            }
            return;
          case 4: case 6: case 17:
            if( BattleScene.heroUnits[BattleScene.activeHero].nextFrame() ){ // single target buff
              BattleScene.heroUnits[BattleScene.activeHero].setAnimation(0);
              BattleScene.heroUnits[BattleScene.targetHero].targeted = true;
              BattleScene.prependAction(41, BattleScene.actionTree);
              BattleScene.prependAction(23, BattleScene.actionTree);
              BattleScene.statusRow = Disciple.skillTable[skillIndex][0];
              BattleScene.finishAction(nextActionId);
            }
            return;
          case 7:
            if(BattleScene.commandIndex==0? BattleScene.heroUnits[BattleScene.activeHero].frameIndex==7:BattleScene.heroUnits[BattleScene.activeHero].frameIndex==25){
              if(turnState.nextFrame()){
                BattleScene.heroUnits[BattleScene.activeHero].setAnimation(0);
                BattleScene.prependAction(23, BattleScene.actionTree);
                BattleScene.finishAction(nextActionId);
              }
              switch(turnState.frameIndex){
                case 11: case 13: case 15: case 17: case 19:
                  for(int i=0; i<BattleScene.enemyUnits.length; ++i)
                    if(BattleScene.enemyUnits[i].collidable){
                      BattleScene.enemyUnits[i].setAnimation(2);
                      int healthDecrement = BattleScene.calcHeroSkillDamage( Disciple.skillStatTable[skillIndex][BattleScene.skillLevel], i);
                      BattleScene.enemyUnits[i].addDamageNumber(healthDecrement);
                      BattleScene.enemyUnits[i].stats[0]-=Math.abs(healthDecrement);
                    }
                  break;
                case 21: // last hit also releases the enemies
                  for(int i=0; i<BattleScene.enemyUnits.length; ++i)
                    if(BattleScene.enemyUnits[i].collidable){
                      BattleScene.enemyUnits[i].setAnimation(0);
                      int healthDecrement = BattleScene.calcHeroSkillDamage( Disciple.skillStatTable[skillIndex][BattleScene.skillLevel], i);
                      BattleScene.enemyUnits[i].addDamageNumber(healthDecrement);
                      BattleScene.enemyUnits[i].stats[0]-=Math.abs(healthDecrement);
                    }
                  break;
                default:
                  break;
              }
              return;
            }
            BattleScene.heroUnits[BattleScene.activeHero].nextFrame(); return;
          case 8:
            BattleScene.heroUnits[BattleScene.activeHero].nextFrame();
            if(turnState.animIndex==1){
              if(turnState.nextFrame()) turnState.setAnimation(0);
              return;
            }
            if(turnState.nextFrame()){ // single target heal
              BattleScene.actionTimer = 0;
              BattleScene.heroUnits[BattleScene.targetHero].healAmount = GameScreen.heroes[ BattleScene.heroUnits[BattleScene.activeHero].layer ].magicAttack * Disciple.skillStatTable[skillIndex][BattleScene.skillLevel] / 100;
              BattleScene.heroUnits[BattleScene.targetHero].heal();
              BattleScene.heroUnits[BattleScene.activeHero].setAnimation(0);
              BattleScene.prependAction(23, BattleScene.actionTree);
              BattleScene.finishAction(nextActionId);
            }
            return;
          case 9:
            BattleScene.heroUnits[BattleScene.activeHero].nextFrame();
            if(turnState.nextFrame()){
              BattleScene.heroUnits[BattleScene.activeHero].setAnimation(0);
              turnState.setAnimation(0);
              BattleScene.heroUnits[ BattleScene.targetHero ].targeted = true;
              BattleScene.prependAction(41, BattleScene.actionTree);
              BattleScene.prependAction(23, BattleScene.actionTree);
              BattleScene.statusRow = Disciple.skillTable[skillIndex][0];
              BattleScene.finishAction(nextActionId);
            }
            return;
          case 10:
            BattleScene.heroUnits[BattleScene.activeHero].nextFrame();
            if(turnState.animIndex==1){
              if(turnState.nextFrame()){ // revive target
                turnState.setAnimation(0);
                BattleScene.actionTimer=0;
                BattleScene.heroUnits[ BattleScene.targetHero ].collidable = true;
                BattleScene.heroUnits[ BattleScene.targetHero ].healAmount = GameScreen.heroes[ BattleScene.heroUnits[BattleScene.targetHero].layer ].maxHp * Disciple.skillStatTable[skillIndex][BattleScene.skillLevel] / 100;
                BattleScene.heroUnits[BattleScene.targetHero].heal();
              }
              return;
            }
            if(turnState.nextFrame()){
              BattleScene.heroUnits[BattleScene.activeHero].setAnimation(0);
              BattleScene.prependAction(23, BattleScene.actionTree);
              BattleScene.finishAction(nextActionId);
            }
            return;
          case 11:
            BattleScene.heroUnits[BattleScene.activeHero].nextFrame();
            if(turnState.animIndex==1){
              if(turnState.nextFrame()) turnState.setAnimation(0);
              return;
            }
            if(turnState.nextFrame()){ // party heal
              BattleScene.actionTimer = 0;
              for(int i=0; i<BattleScene.heroUnits.length; ++i ){
                if(BattleScene.heroUnits[i].collidable){
                  BattleScene.heroUnits[i].healAmount = GameScreen.heroes[ BattleScene.heroUnits[BattleScene.activeHero].layer ].magicAttack * Disciple.skillStatTable[skillIndex][BattleScene.skillLevel] / 100;
                  BattleScene.heroUnits[i].heal();
                }
              }
              BattleScene.heroUnits[BattleScene.activeHero].setAnimation(0);
              BattleScene.prependAction(23, BattleScene.actionTree);
              BattleScene.finishAction(nextActionId);
            }
            return;
          case 12:
            if(BattleScene.commandIndex==0? BattleScene.heroUnits[BattleScene.activeHero].frameIndex==7:BattleScene.heroUnits[BattleScene.activeHero].frameIndex==25){
              // the effect loops five times before the action ends
              if(turnState.nextFrame()){
                comboCount++;
                if(comboCount==5){
                  BattleScene.heroUnits[BattleScene.activeHero].setAnimation(0);
                  BattleScene.prependAction(23, BattleScene.actionTree);
                  BattleScene.finishAction(nextActionId);
                  comboCount=0;
                }
              }
              if(turnState.frameIndex==1){
                for(int i=0; i<BattleScene.enemyUnits.length; ++i)
                  if(BattleScene.enemyUnits[i].collidable){
                    BattleScene.enemyUnits[i].setAnimation(2);
                    int healthDecrement = BattleScene.calcHeroSkillDamage( Disciple.skillStatTable[skillIndex][BattleScene.skillLevel], i);
                    BattleScene.enemyUnits[i].addDamageNumber(healthDecrement);
                    BattleScene.enemyUnits[i].stats[0]-=Math.abs(healthDecrement);
                  }
              }
              else if(turnState.frameIndex==2)
                for(int i=0; i<BattleScene.enemyUnits.length; ++i)
                  if(BattleScene.enemyUnits[i].collidable) BattleScene.enemyUnits[i].setAnimation(0);
              return;
            }
            BattleScene.heroUnits[BattleScene.activeHero].nextFrame(); return;
          case 13:
            if(BattleScene.heroUnits[BattleScene.activeHero].nextFrame()){
              turnState.setAnimation(3);
              BattleScene.heroUnits[BattleScene.activeHero].setAnimation(0);
              BattleScene.heroUnits[ BattleScene.targetHero ].targeted = true;
              BattleScene.prependAction(41, BattleScene.actionTree);
              BattleScene.prependAction(23, BattleScene.actionTree);
              BattleScene.statusRow = Disciple.skillTable[skillIndex][0];
              BattleScene.finishAction(nextActionId);
            }
            return;
          case 16:
            if(BattleScene.heroUnits[BattleScene.activeHero].frameIndex==11){
              if(turnState.nextFrame()){
                BattleScene.heroUnits[BattleScene.activeHero].setAnimation(0);
                BattleScene.prependAction(23, BattleScene.actionTree);
                BattleScene.finishAction(nextActionId);
              }
              if(turnState.frameIndex==4){ // takes 20 percent of the enemy's health
                BattleScene.enemyUnits[BattleScene.activeEnemy].setAnimation(2);
                int healthDecrement= BattleScene.enemyUnits[BattleScene.activeEnemy].stats[0]*20/100;
                BattleScene.enemyUnits[BattleScene.activeEnemy].addDamageNumber(healthDecrement);
                BattleScene.enemyUnits[BattleScene.activeEnemy].stats[0]-=Math.abs(healthDecrement);
              }
              else if(turnState.frameIndex==6) BattleScene.enemyUnits[BattleScene.activeEnemy].setAnimation(0);
              return;
            }
            BattleScene.heroUnits[BattleScene.activeHero].nextFrame();
            return;
          case 18:
            BattleScene.heroUnits[BattleScene.activeHero].nextFrame();
            if(turnState.animIndex==1){
              if(turnState.nextFrame()) turnState.setAnimation(0);
              return;
            }
            if(turnState.nextFrame()){ // restore health and mana of the party
              BattleScene.actionTimer = 0;
              for(int i=0; i<BattleScene.heroUnits.length; ++i ){
                if(BattleScene.heroUnits[i].collidable){
                  BattleScene.heroUnits[i].healAmount = GameScreen.heroes[ BattleScene.heroUnits[i].layer ].maxHp;
                  BattleScene.heroUnits[i].manaGain = GameScreen.heroes[ BattleScene.heroUnits[i].layer ].maxMana;
                  BattleScene.heroUnits[i].heal();
                  BattleScene.heroUnits[i].gainMana();
                }
              }
              BattleScene.heroUnits[BattleScene.activeHero].setAnimation(0);
              BattleScene.prependAction(23, BattleScene.actionTree);
              BattleScene.finishAction(nextActionId);
            }
            return;
          case 19:
          case 20:
            BattleScene.heroUnits[BattleScene.activeHero].nextFrame();
            if(turnState.nextFrame()){
              BattleScene.heroUnits[BattleScene.activeHero].setAnimation(0);
              turnState.setAnimation(0);
              for(int i=0;i<BattleScene.heroUnits.length; ++i) BattleScene.heroUnits[i].targeted = true;
              BattleScene.prependAction(41, BattleScene.actionTree);
              BattleScene.prependAction(23, BattleScene.actionTree);
              BattleScene.statusRow = Disciple.skillTable[skillIndex][0];
              BattleScene.finishAction(nextActionId);
            }
            return;
          default: return;
        }
      case 14:
        if( BattleScene.heroUnits[BattleScene.activeHero].nextFrame() ){
          BattleScene.prependAction(23, BattleScene.actionTree);
          BattleScene.finishAction(nextActionId);
        }
        switch(BattleScene.heroUnits[BattleScene.activeHero].frameIndex){
          case 3:
            BattleScene.enemyUnits[BattleScene.activeEnemy].setAnimation(2);
          case 4: case 5: case 6: case 7: {
            int healthDecrement = BattleScene.calcHeroSkillDamage( Disciple.skillTable[skillIndex][3], BattleScene.activeEnemy );
            BattleScene.enemyUnits[BattleScene.activeEnemy].addDamageNumber(healthDecrement);
            BattleScene.enemyUnits[BattleScene.activeEnemy].stats[0]-=Math.abs(healthDecrement);
            return;
          }
          case 9:
            BattleScene.enemyUnits[BattleScene.activeEnemy].setAnimation(0);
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
    switch( BattleScene.heroUnits[BattleScene.activeHero].animIndex ){
      case 5:
      case 6:
        switch(skillIndex){
          case 0:
            if(BattleScene.commandIndex==0? BattleScene.heroUnits[BattleScene.activeHero].frameIndex==7:BattleScene.heroUnits[BattleScene.activeHero].frameIndex==25)
              turnState.drawFrame(g, targetX, targetY);
            break;
          case 1: case 2: case 12: case 14:
            if(BattleScene.commandIndex==0? BattleScene.heroUnits[BattleScene.activeHero].frameIndex==7:BattleScene.heroUnits[BattleScene.activeHero].frameIndex==25)
              for(int i=0; i<BattleScene.enemyUnits.length; ++i)
                if(BattleScene.enemyUnits[i].collidable)
                  turnState.drawFrame(g, BattleScene.enemyUnits[i].posX, BattleScene.enemyUnits[i].posY);
            break;
          case 7:
            if(BattleScene.commandIndex==0? BattleScene.heroUnits[BattleScene.activeHero].frameIndex==7:BattleScene.heroUnits[BattleScene.activeHero].frameIndex==25)
              turnState.drawFrame(g, BattleScene.heroUnits[BattleScene.activeHero].posX -30, BattleScene.heroUnits[BattleScene.activeHero].posY);
            break;
          case 8: case 10:
            if(turnState.animIndex==1) turnState.drawFrame(g, BattleScene.heroUnits[BattleScene.activeHero].posX, BattleScene.heroUnits[BattleScene.activeHero].posY);
            else turnState.drawFrame(g, BattleScene.heroUnits[BattleScene.targetHero].posX, BattleScene.heroUnits[BattleScene.targetHero].posY);
            break;
          case 9:
            turnState.drawFrame(g, BattleScene.heroUnits[BattleScene.activeHero].posX, BattleScene.heroUnits[BattleScene.activeHero].posY);
            break;
          case 11: case 18: case 19:
            if(turnState.animIndex==1) turnState.drawFrame(g, BattleScene.heroUnits[BattleScene.activeHero].posX, BattleScene.heroUnits[BattleScene.activeHero].posY);
            else for(int i=0; i<BattleScene.heroUnits.length; ++i)
              if(BattleScene.heroUnits[i].collidable) turnState.drawFrame(g, BattleScene.heroUnits[i].posX, BattleScene.heroUnits[i].posY);
            break;
          case 16:
            if(BattleScene.heroUnits[BattleScene.activeHero].frameIndex==11)
              turnState.drawFrame(g, BattleScene.enemyUnits[BattleScene.activeEnemy].posX, BattleScene.enemyUnits[BattleScene.activeEnemy].posY);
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
    switch(BattleScene.enemyUnits[BattleScene.activeEnemy].animIndex){
      case 0: // move to the hero
        switch( BattleScene.enemyUnits[BattleScene.activeEnemy].enemyId ){
          case 0:
            BattleScene.enemyUnits[BattleScene.activeEnemy].posX=BattleScene.heroUnits[BattleScene.activeHero].posX-65;
            BattleScene.enemyUnits[BattleScene.activeEnemy].posY=BattleScene.heroUnits[BattleScene.activeHero].posY - 1;
            BattleScene.enemyUnits[BattleScene.activeEnemy].setAnimation(1);
            BattleScene.prependAction(25, BattleScene.actionTree);
            BattleScene.finishAction(nextActionId);
            return;
          case 1: case 4:
            BattleScene.enemyUnits[BattleScene.activeEnemy].posX=BattleScene.heroUnits[BattleScene.activeHero].posX-20;
            BattleScene.enemyUnits[BattleScene.activeEnemy].posY=BattleScene.heroUnits[BattleScene.activeHero].posY + 1;
            BattleScene.enemyUnits[BattleScene.activeEnemy].setAnimation(1);
            BattleScene.prependAction(25, BattleScene.actionTree);
            BattleScene.finishAction(nextActionId);
            return;
          case 2: case 3: case 5: case 8: case 9: case 10: case 11:
            BattleScene.enemyUnits[BattleScene.activeEnemy].posX=BattleScene.heroUnits[BattleScene.activeHero].posX-30;
            BattleScene.enemyUnits[BattleScene.activeEnemy].posY=BattleScene.heroUnits[BattleScene.activeHero].posY + 1;
            BattleScene.enemyUnits[BattleScene.activeEnemy].setAnimation(1);
            BattleScene.prependAction(25, BattleScene.actionTree);
            BattleScene.finishAction(nextActionId);
            return;
          case 6: case 14:
            if(skillIndex!=-1){
              BattleScene.enemyUnits[BattleScene.activeEnemy].posX=GameConfig.halfWidth;
              BattleScene.enemyUnits[BattleScene.activeEnemy].posY=GameConfig.halfHeight;
              BattleScene.enemyUnits[BattleScene.activeEnemy].setAnimation(4);
              return;
            }
            BattleScene.enemyUnits[BattleScene.activeEnemy].posX=BattleScene.heroUnits[BattleScene.activeHero].posX-40;
            BattleScene.enemyUnits[BattleScene.activeEnemy].posY=BattleScene.heroUnits[BattleScene.activeHero].posY + 1;
            BattleScene.enemyUnits[BattleScene.activeEnemy].setAnimation(1);
            BattleScene.prependAction(25, BattleScene.actionTree);
            BattleScene.finishAction(nextActionId);
            return;
          case 7:
            BattleScene.enemyUnits[BattleScene.activeEnemy].setAnimation(4);
            turnState.setAnimation(1);
            return;
          case 12:
            BattleScene.enemyUnits[BattleScene.activeEnemy].posX=GameConfig.screenWidth-100;
            BattleScene.enemyUnits[BattleScene.activeEnemy].posY=0;
            for(int i=0; i<BattleScene.heroUnits.length; ++i)
              BattleScene.enemyUnits[BattleScene.activeEnemy].posY+=BattleScene.heroUnits[i].posY;
            BattleScene.enemyUnits[BattleScene.activeEnemy].posY/=BattleScene.heroUnits.length;
            BattleScene.enemyUnits[BattleScene.activeEnemy].setAnimation(1);
            return;
          case 13: case 15: case 16:
            if(skillIndex!=-1){
              BattleScene.enemyUnits[BattleScene.activeEnemy].setAnimation(4);
              return;
            }
            BattleScene.enemyUnits[BattleScene.activeEnemy].posX=BattleScene.heroUnits[BattleScene.activeHero].posX-40;
            BattleScene.enemyUnits[BattleScene.activeEnemy].posY=BattleScene.heroUnits[BattleScene.activeHero].posY + 1;
            BattleScene.enemyUnits[BattleScene.activeEnemy].setAnimation(1);
            BattleScene.prependAction(25, BattleScene.actionTree);
            BattleScene.finishAction(nextActionId);
            return;
          default: return;
        }
      case 1: // attack hero target
        switch( BattleScene.enemyUnits[BattleScene.activeEnemy].enemyId ){
          case 0: case 4:
            if(BattleScene.enemyUnits[BattleScene.activeEnemy].frameIndex==5)
              BattleScene.applyEnemyAttackDamage( 1, BattleScene.activeHero );
            if( !BattleScene.enemyUnits[BattleScene.activeEnemy].nextFrame() ) return;
            break;
          case 1: case 2: case 3: case 8: case 9: case 10: case 11:
            if(BattleScene.enemyUnits[BattleScene.activeEnemy].frameIndex==2)
              BattleScene.applyEnemyAttackDamage( 1, BattleScene.activeHero );
            if( !BattleScene.enemyUnits[BattleScene.activeEnemy].nextFrame() ) return;
            break;
          case 5:
            if(BattleScene.enemyUnits[BattleScene.activeEnemy].frameIndex==3 || BattleScene.enemyUnits[BattleScene.activeEnemy].frameIndex==6)
              BattleScene.applyEnemyAttackDamage(1, BattleScene.activeHero);
            if( !BattleScene.enemyUnits[BattleScene.activeEnemy].nextFrame() ) return;
            break;
          case 6:
            if( BattleScene.enemyUnits[BattleScene.activeEnemy].frameIndex == 3 )
              BattleScene.applyEnemyAttackDamage(1, BattleScene.activeHero);
            if( !BattleScene.enemyUnits[BattleScene.activeEnemy].nextFrame() ) return;
            break;
          case 12:
            if( BattleScene.enemyUnits[BattleScene.activeEnemy].nextFrame() ) startSkill(nextActionId);
            // screen shake while the attack lands
            switch(BattleScene.enemyUnits[BattleScene.activeEnemy].frameIndex){
              case 9:
                for(int i=0; i<BattleScene.heroUnits.length; ++i) BattleScene.applyEnemyMagicDamage(1, i);
                BattleScene.cameraY=10;
                break;
              case 10: BattleScene.cameraY=-7; break;
              case 11: BattleScene.cameraY=4; break;
              case 12: BattleScene.cameraY=0; break;
              default: break;
            }
            return;
          case 13:
            if( BattleScene.enemyUnits[BattleScene.activeEnemy].frameIndex == 2 || BattleScene.enemyUnits[BattleScene.activeEnemy].frameIndex == 7 )
              BattleScene.applyEnemyAttackDamage(1, BattleScene.activeHero);
            if( !BattleScene.enemyUnits[BattleScene.activeEnemy].nextFrame() ) return;
            break;
          case 14: case 16:
            if(BattleScene.enemyUnits[BattleScene.activeEnemy].frameIndex==4)
              BattleScene.applyEnemyAttackDamage( 1, BattleScene.activeHero );
            if( !BattleScene.enemyUnits[BattleScene.activeEnemy].nextFrame() ) return;
            break;
          case 15:
            switch(BattleScene.enemyUnits[BattleScene.activeEnemy].frameIndex){
              case 3: BattleScene.applyEnemyAttackDamage(1, BattleScene.activeHero); break;
              case 8: for(int i=0; i<BattleScene.heroUnits.length; ++i) BattleScene.applyEnemyAttackDamage(1, i); break;
              default: break;
            }
            if( !BattleScene.enemyUnits[BattleScene.activeEnemy].nextFrame() ) return;
            break;
          default: return;
        }
        startSkill(nextActionId);
        return;
      case 4: // skill attack
        switch(BattleScene.enemyUnits[BattleScene.activeEnemy].enemyId){
          case 6:
            BattleScene.enemyUnits[BattleScene.activeEnemy].setAnimation(5);
            BattleScene.cameraX=-3;
            BattleScene.cameraY=10;
            BattleScene.enemyUnits[BattleScene.activeEnemy].posX=GameConfig.screenWidth-85;
            BattleScene.enemyUnits[BattleScene.activeEnemy].posY=0;
            for(int i=0; i<BattleScene.heroUnits.length; ++i)
              BattleScene.enemyUnits[BattleScene.activeEnemy].posY+=BattleScene.heroUnits[i].posY;
            BattleScene.enemyUnits[BattleScene.activeEnemy].posY/=BattleScene.heroUnits.length;
            for(int i=0; i<BattleScene.heroUnits.length; ++i) BattleScene.applyEnemyMagicDamage(1, i);
            break;
          case 7:
            BattleScene.enemyUnits[BattleScene.activeEnemy].nextFrame();
            if(turnState.nextFrame()) finishTurn(nextActionId);
            if(turnState.frameIndex==1 || turnState.frameIndex==3)
              BattleScene.applyEnemyMagicDamage(1, BattleScene.activeHero);
            break;
          case 13:
            if(BattleScene.enemyUnits[BattleScene.activeEnemy].frameIndex%2==0){
              BattleScene.cameraX=-3; BattleScene.cameraY=5;
            }
            else{
              BattleScene.cameraX=3; BattleScene.cameraY=-5;
            }
            if( BattleScene.enemyUnits[BattleScene.activeEnemy].nextFrame() ){
              finishTurn(nextActionId);
              BattleScene.cameraX=0; BattleScene.cameraY=0;
            }
            turnState.nextFrame();
            if(turnState.frameIndex==1 || turnState.frameIndex==5)
              for(int i=0; i<BattleScene.heroUnits.length; ++i) BattleScene.applyEnemyMagicDamage( 1, i );
            break;
          case 15:
            if( BattleScene.enemyUnits[BattleScene.activeEnemy].frameIndex == 23 ){
              if(turnState.nextFrame()) finishTurn(nextActionId);
              if(turnState.frameIndex==1)
                for(int i=0; i< BattleScene.heroUnits.length; ++i) BattleScene.applyEnemyMagicDamage( 1, i );
              break;
            }
            BattleScene.enemyUnits[BattleScene.activeEnemy].nextFrame();
            return;
          case 16:
            if( BattleScene.enemyUnits[BattleScene.activeEnemy].frameIndex == 7 ){
              if(turnState.nextFrame()) finishTurn(nextActionId);
              if(turnState.frameIndex==1 || turnState.frameIndex==3)
                for(int i=0; i<BattleScene.heroUnits.length; ++i) BattleScene.applyEnemyMagicDamage(1, i);
              break;
            }
            BattleScene.enemyUnits[BattleScene.activeEnemy].nextFrame();
            turnState.setAnimation(1);
            break;
          default:
            break;
        }
        return;
      case 5: // recoil with fading screen shake
        if( BattleScene.enemyUnits[BattleScene.activeEnemy].nextFrame() ) finishTurn(nextActionId);
        switch( BattleScene.enemyUnits[BattleScene.activeEnemy].frameIndex){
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
    switch( BattleScene.enemyUnits[BattleScene.activeEnemy].animIndex ){
      case 4:
        switch(BattleScene.enemyUnits[BattleScene.activeEnemy].enemyId){
          case 7:
            turnState.drawFrame(g, BattleScene.heroUnits[BattleScene.activeHero].posX, BattleScene.heroUnits[BattleScene.activeHero].posY);
            return;
          case 13:
            for(int i=0; i< BattleScene.heroUnits.length; ++i) turnState.drawFrame(g, BattleScene.heroUnits[i].posX, BattleScene.heroUnits[i].posY);
            return;
          case 15:
            if( BattleScene.enemyUnits[BattleScene.activeEnemy].frameIndex == 23)
              for(int i=0; i< BattleScene.heroUnits.length; ++i) turnState.drawFrame(g, BattleScene.heroUnits[i].posX, BattleScene.heroUnits[i].posY);
            return;
          case 16:
            if(BattleScene.enemyUnits[BattleScene.activeEnemy].frameIndex==7)
              for(int i=0; i<BattleScene.heroUnits.length; ++i) turnState.drawFrame(g, BattleScene.heroUnits[i].posX, BattleScene.heroUnits[i].posY);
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
    BattleScene.actionTimer=-1;
    BattleScene.enemyUnits[BattleScene.activeEnemy].setAnimation(0);
    BattleScene.prependAction(26, BattleScene.actionTree);
    BattleScene.finishAction(nextActionId);
    BattleScene.statusRow=-1;
    if(skillIndex>=0){
      if(Disciple.skillTable[skillIndex][0]!=-1){
        // a zero in the second column means the status hits the whole party
        if(Disciple.skillTable[skillIndex][1]==0) {
          for(int i=0; i<BattleScene.heroUnits.length; ++i){
            if(!BattleScene.heroUnits[i].isImmune() && Draw.randomInt(100) < Disciple.EFFECT_TABLE[ Disciple.skillTable[skillIndex][0] ][1]){
              inflicted=true;
              BattleScene.heroUnits[i].targeted = true;
            }
          }
          if(inflicted){
            BattleScene.statusRow=Disciple.skillTable[skillIndex][0];
            BattleScene.prependAction( 41, BattleScene.actionTree );
          }
        }
        else{
          if(BattleScene.heroUnits[BattleScene.activeHero].isImmune()) return;
          if(Draw.randomInt(100) < Disciple.EFFECT_TABLE[ Disciple.skillTable[skillIndex][0] ][1]){
            BattleScene.heroUnits[BattleScene.activeHero].targeted=true;
            BattleScene.statusRow=Disciple.skillTable[skillIndex][0];
            BattleScene.prependAction( 41, BattleScene.actionTree );
          }
        }
      }
      switch(BattleScene.statusRow){
        case 12: turnState.setAnimation(2);
          break;
        default:
          break;
      }
    }
  }

  private static void startSkill(int nextActionId){
    BattleScene.actionTimer=-1;
    BattleScene.enemyUnits[BattleScene.activeEnemy].setAnimation(0);
    BattleScene.prependAction(26, BattleScene.actionTree);
    BattleScene.finishAction(nextActionId);
    if( BattleScene.heroUnits[BattleScene.activeHero].isImmune() ) return;
    // the enemy's status chance and skill are kept in its stats
    if( Draw.randomInt(100) < BattleScene.enemyUnits[BattleScene.activeEnemy].stats[8] && !BattleScene.heroUnits[ BattleScene.activeHero ].dodged){
      BattleScene.heroUnits[ BattleScene.activeHero ].targeted=true;
      BattleScene.prependAction(41, BattleScene.actionTree);
      BattleScene.statusRow = Disciple.skillTable[ BattleScene.enemyUnits[BattleScene.activeEnemy].stats[7] ][0];
      skillIndex = BattleScene.enemyUnits[BattleScene.activeEnemy].stats[7];
      BattleScene.loadSkillEffect(skillIndex);
      switch(BattleScene.statusRow){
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
