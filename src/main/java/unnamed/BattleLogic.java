package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleLogic{
  public static int targetX=0, targetY=0;
  public static int skillIndex = -1;
  public static Sprite turnState = null;
  public static int comboCount=0;

  public BattleLogic(BattleScene scene){}

  public static void runAction(int nextActionId){
    switch(BattleScene.fly[BattleScene.team].animIndex){
      case 0: return;
      case 1:
        switch(skillIndex){
          case -1: BattleScene.fly[BattleScene.team].setAnimation(2); return;
          case 5: BattleScene.fly[BattleScene.team].setAnimation(14); return;
          default: return;
        }
      case 2:
        if(BattleScene.fly[BattleScene.team].nextFrame())
          BattleScene.fly[BattleScene.team].setAnimation(3);
        // the enemy is hit on the hero's strike pose and released on its recovery pose
        switch(BattleScene.fly[BattleScene.team].layer){
          case 0:
            if(BattleScene.fly[BattleScene.team].frameIndex==5){
              BattleScene.die[BattleScene.wave].setAnimation(2);
              int healthDecrement=  BattleScene.calcEnemyAttack(1, BattleScene.wave);
              BattleScene.die[BattleScene.wave].addDamageNumber(healthDecrement);
              BattleScene.die[BattleScene.wave].stats[0]-=Math.abs(healthDecrement);
            }
            if(BattleScene.fly[BattleScene.team].frameIndex==8) BattleScene.die[BattleScene.wave].setAnimation(0);
            return;
          case 1:
            if(BattleScene.fly[BattleScene.team].frameIndex==3){
              BattleScene.die[BattleScene.wave].setAnimation(2);
              int healthDecrement=  BattleScene.calcEnemyAttack(1, BattleScene.wave);
              BattleScene.die[BattleScene.wave].addDamageNumber(healthDecrement);
              BattleScene.die[BattleScene.wave].stats[0]-=Math.abs(healthDecrement);
            }
            if(BattleScene.fly[BattleScene.team].frameIndex==5) BattleScene.die[BattleScene.wave].setAnimation(0);
            return;
          case 2:
            if(BattleScene.fly[BattleScene.team].frameIndex==4){
              BattleScene.die[BattleScene.wave].setAnimation(2);
              int healthDecrement=  BattleScene.calcEnemyAttack(1, BattleScene.wave);
              BattleScene.die[BattleScene.wave].addDamageNumber(healthDecrement);
              BattleScene.die[BattleScene.wave].stats[0]-=Math.abs(healthDecrement);
            }
            if(BattleScene.fly[BattleScene.team].frameIndex==6) BattleScene.die[BattleScene.wave].setAnimation(0);
            return;
          default: return;
        }
      case 3:
        BattleScene.prependAction(23, BattleScene.posC);
        BattleScene.finishAction(nextActionId);
        return;
      case 4:
        switch(skillIndex){
          case 0: case 8: case 9: case 10: case 11: case 18: case 19: case 20:
            if(BattleScene.fly[BattleScene.team].nextFrame()){
              targetX = BattleScene.die[ BattleScene.wave ].posX;
              targetY = BattleScene.die[ BattleScene.wave ].posY;
              if(BattleScene.flag==0) BattleScene.fly[BattleScene.team].setAnimation(5);
              else BattleScene.fly[BattleScene.team].setAnimation(6);
              turnState.setAnimation(1);
            }
            return;
          case 1: case 2: case 3: case 4: case 6: case 7:
            if(BattleScene.fly[BattleScene.team].nextFrame()){
              targetX = BattleScene.die[ BattleScene.wave ].posX;
              targetY = BattleScene.die[ BattleScene.wave ].posY;
              BattleScene.fly[BattleScene.team].setAnimation(5);
            }
            return;
          case 5:
            if(BattleScene.fly[BattleScene.team].nextFrame()){
              BattleScene.fly[BattleScene.team].setAnimation(1);
              BattleScene.prependAction(20, BattleScene.posC);
              BattleScene.finishAction(nextActionId);
              BattleScene.star=0;
            }
            return;
          case 12: case 13: case 14: case 15: case 16: case 17:
            if(BattleScene.fly[BattleScene.team].nextFrame()){
              targetX = BattleScene.die[ BattleScene.wave ].posX;
              targetY = BattleScene.die[ BattleScene.wave ].posY;
              BattleScene.fly[BattleScene.team].setAnimation(6);
            }
            return;
          default: return;
        }
      case 5:
      case 6:
        switch(skillIndex){
          case 0:
            if(BattleScene.flag==0? BattleScene.fly[BattleScene.team].frameIndex==7:BattleScene.fly[BattleScene.team].frameIndex==25){
              if(turnState.nextFrame() && Disciple.skillTable[skillIndex][0]!=-1){
                BattleScene.fly[BattleScene.team].setAnimation(0);
                if(Draw.randomInt(100) < Disciple.EFFECT_TABLE[ Disciple.skillTable[skillIndex][0] ][1]){
                  turnState.setAnimation(2);
                  BattleScene.die[BattleScene.wave].targeted=true;
                  BattleScene.prependAction(33, BattleScene.posC);
                  BattleScene.roundCounter = Disciple.skillTable[skillIndex][0];
                }
                else BattleScene.prependAction(23, BattleScene.posC);
                BattleScene.finishAction(nextActionId);
              }
              if(turnState.frameIndex==1 || turnState.frameIndex==3){
                BattleScene.die[BattleScene.wave].setAnimation(2);
                int healthDecrement=  BattleScene.calcHeroSkillDamage( Disciple.skillStatTable[skillIndex][BattleScene.skillLevel], BattleScene.wave );
                BattleScene.die[BattleScene.wave].addDamageNumber(healthDecrement);
                BattleScene.die[BattleScene.wave].stats[0]-=Math.abs(healthDecrement);
              }
              else if(turnState.frameIndex==4)
                BattleScene.die[BattleScene.wave].setAnimation(0);
              return;
            }
            BattleScene.fly[BattleScene.team].nextFrame(); return;
          case 1:
          case 14:
            if(BattleScene.flag==0? BattleScene.fly[BattleScene.team].frameIndex==7:BattleScene.fly[BattleScene.team].frameIndex==25){
              if(turnState.nextFrame()){
                BattleScene.fly[BattleScene.team].setAnimation(0);
                boolean inflicted=false;
                for(int i=0; i<BattleScene.die.length; ++i){
                  if(!BattleScene.die[i].hidden && Draw.randomInt(100) < Disciple.EFFECT_TABLE[ Disciple.skillTable[skillIndex][0] ][1]){
                    BattleScene.die[i].targeted=true;
                    inflicted=true;
                  }
                }
                if(inflicted){
                  turnState.setAnimation(1);
                  BattleScene.prependAction(33, BattleScene.posC);
                  BattleScene.roundCounter=Disciple.skillTable[skillIndex][0];
                }
                else {
                  BattleScene.prependAction(23, BattleScene.posC);
                }
                BattleScene.finishAction(nextActionId);
              }
              if(turnState.frameIndex==3 || turnState.frameIndex==4 || turnState.frameIndex==5){
                for(int i=0; i<BattleScene.die.length; ++i)
                  if( BattleScene.die[i].collidable ){
                    BattleScene.die[i].setAnimation(2);
                    int healthDecrement = BattleScene.calcHeroSkillDamage( Disciple.skillStatTable[skillIndex][BattleScene.skillLevel], i);
                    BattleScene.die[i].addDamageNumber(healthDecrement);
                    BattleScene.die[i].stats[0]-=Math.abs(healthDecrement);
                  }
              }
              else if(turnState.frameIndex==7)
                for(int i=0; i<BattleScene.die.length; ++i) if( BattleScene.die[i].collidable ) BattleScene.die[i].setAnimation(0);
              return;
            }
            BattleScene.fly[BattleScene.team].nextFrame(); return;
          case 2:
            if(BattleScene.flag==0? BattleScene.fly[BattleScene.team].frameIndex==7:BattleScene.fly[BattleScene.team].frameIndex==25){
              if(turnState.nextFrame()){
                BattleScene.fly[BattleScene.team].setAnimation(0);
                BattleScene.prependAction(23, BattleScene.posC);
                BattleScene.finishAction(nextActionId);
              }
              if(turnState.frameIndex==1){
                for(int i=0; i<BattleScene.die.length; ++i)
                  if(BattleScene.die[i].collidable){
                    BattleScene.die[i].setAnimation(2);
                    int healthDecrement = BattleScene.calcHeroSkillDamage( Disciple.skillStatTable[skillIndex][BattleScene.skillLevel], i);
                    BattleScene.die[i].addDamageNumber(healthDecrement);
                    BattleScene.die[i].stats[0]-=Math.abs(healthDecrement);
                  }
              }
              else if(turnState.frameIndex==2)
                for(int i=0; i<BattleScene.die.length; ++i)
                  if(BattleScene.die[i].collidable) BattleScene.die[i].setAnimation(0);
              return;
            }
            BattleScene.fly[BattleScene.team].nextFrame(); return;
          case 3:
          case 15:
            if(BattleScene.fly[BattleScene.team].nextFrame()){ // single target attack
              BattleScene.fly[BattleScene.team].setAnimation(0);
              if(Draw.randomInt(100) < Disciple.EFFECT_TABLE[ Disciple.skillTable[skillIndex][0] ][1]){
                BattleScene.die[BattleScene.wave].targeted = true;
                BattleScene.prependAction(33, BattleScene.posC);
                BattleScene.roundCounter = Disciple.skillTable[skillIndex][0];
              }
              else BattleScene.prependAction(23, BattleScene.posC);
              BattleScene.finishAction(nextActionId);
            }
            return;
          case 4: case 6: case 17:
            if( BattleScene.fly[BattleScene.team].nextFrame() ){ // single target buff
              BattleScene.fly[BattleScene.team].setAnimation(0);
              BattleScene.fly[BattleScene.targetHero].targeted = true;
              BattleScene.prependAction(41, BattleScene.posC);
              BattleScene.prependAction(23, BattleScene.posC);
              BattleScene.roundCounter = Disciple.skillTable[skillIndex][0];
              BattleScene.finishAction(nextActionId);
            }
            return;
          case 7:
            if(BattleScene.flag==0? BattleScene.fly[BattleScene.team].frameIndex==7:BattleScene.fly[BattleScene.team].frameIndex==25){
              if(turnState.nextFrame()){
                BattleScene.fly[BattleScene.team].setAnimation(0);
                BattleScene.prependAction(23, BattleScene.posC);
                BattleScene.finishAction(nextActionId);
              }
              switch(turnState.frameIndex){
                case 11: case 13: case 15: case 17: case 19:
                  for(int i=0; i<BattleScene.die.length; ++i)
                    if(BattleScene.die[i].collidable){
                      BattleScene.die[i].setAnimation(2);
                      int healthDecrement = BattleScene.calcHeroSkillDamage( Disciple.skillStatTable[skillIndex][BattleScene.skillLevel], i);
                      BattleScene.die[i].addDamageNumber(healthDecrement);
                      BattleScene.die[i].stats[0]-=Math.abs(healthDecrement);
                    }
                  break;
                case 21: // last hit also releases the enemies
                  for(int i=0; i<BattleScene.die.length; ++i)
                    if(BattleScene.die[i].collidable){
                      BattleScene.die[i].setAnimation(0);
                      int healthDecrement = BattleScene.calcHeroSkillDamage( Disciple.skillStatTable[skillIndex][BattleScene.skillLevel], i);
                      BattleScene.die[i].addDamageNumber(healthDecrement);
                      BattleScene.die[i].stats[0]-=Math.abs(healthDecrement);
                    }
                  break;
                default:
                  break;
              }
              return;
            }
            BattleScene.fly[BattleScene.team].nextFrame(); return;
          case 8:
            BattleScene.fly[BattleScene.team].nextFrame();
            if(turnState.animIndex==1){
              if(turnState.nextFrame()) turnState.setAnimation(0);
              return;
            }
            if(turnState.nextFrame()){ // single target heal
              BattleScene.star = 0;
              BattleScene.fly[BattleScene.targetHero].healAmount = GameScreen.heroes[ BattleScene.fly[BattleScene.team].layer ].magicAttack * Disciple.skillStatTable[skillIndex][BattleScene.skillLevel] / 100;
              BattleScene.fly[BattleScene.targetHero].heal();
              BattleScene.fly[BattleScene.team].setAnimation(0);
              BattleScene.prependAction(23, BattleScene.posC);
              BattleScene.finishAction(nextActionId);
            }
            return;
          case 9:
            BattleScene.fly[BattleScene.team].nextFrame();
            if(turnState.nextFrame()){
              BattleScene.fly[BattleScene.team].setAnimation(0);
              turnState.setAnimation(0);
              BattleScene.fly[ BattleScene.targetHero ].targeted = true;
              BattleScene.prependAction(41, BattleScene.posC);
              BattleScene.prependAction(23, BattleScene.posC);
              BattleScene.roundCounter = Disciple.skillTable[skillIndex][0];
              BattleScene.finishAction(nextActionId);
            }
            return;
          case 10:
            BattleScene.fly[BattleScene.team].nextFrame();
            if(turnState.animIndex==1){
              if(turnState.nextFrame()){ // revive target
                turnState.setAnimation(0);
                BattleScene.star=0;
                BattleScene.fly[ BattleScene.targetHero ].collidable = true;
                BattleScene.fly[ BattleScene.targetHero ].healAmount = GameScreen.heroes[ BattleScene.fly[BattleScene.targetHero].layer ].maxHp * Disciple.skillStatTable[skillIndex][BattleScene.skillLevel] / 100;
                BattleScene.fly[BattleScene.targetHero].heal();
              }
              return;
            }
            if(turnState.nextFrame()){
              BattleScene.fly[BattleScene.team].setAnimation(0);
              BattleScene.prependAction(23, BattleScene.posC);
              BattleScene.finishAction(nextActionId);
            }
            return;
          case 11:
            BattleScene.fly[BattleScene.team].nextFrame();
            if(turnState.animIndex==1){
              if(turnState.nextFrame()) turnState.setAnimation(0);
              return;
            }
            if(turnState.nextFrame()){ // party heal
              BattleScene.star = 0;
              for(int i=0; i<BattleScene.fly.length; ++i ){
                if(BattleScene.fly[i].collidable){
                  BattleScene.fly[i].healAmount = GameScreen.heroes[ BattleScene.fly[BattleScene.team].layer ].magicAttack * Disciple.skillStatTable[skillIndex][BattleScene.skillLevel] / 100;
                  BattleScene.fly[i].heal();
                }
              }
              BattleScene.fly[BattleScene.team].setAnimation(0);
              BattleScene.prependAction(23, BattleScene.posC);
              BattleScene.finishAction(nextActionId);
            }
            return;
          case 12:
            if(BattleScene.flag==0? BattleScene.fly[BattleScene.team].frameIndex==7:BattleScene.fly[BattleScene.team].frameIndex==25){
              // the effect loops five times before the action ends
              if(turnState.nextFrame()){
                comboCount++;
                if(comboCount==5){
                  BattleScene.fly[BattleScene.team].setAnimation(0);
                  BattleScene.prependAction(23, BattleScene.posC);
                  BattleScene.finishAction(nextActionId);
                  comboCount=0;
                }
              }
              if(turnState.frameIndex==1){
                for(int i=0; i<BattleScene.die.length; ++i)
                  if(BattleScene.die[i].collidable){
                    BattleScene.die[i].setAnimation(2);
                    int healthDecrement = BattleScene.calcHeroSkillDamage( Disciple.skillStatTable[skillIndex][BattleScene.skillLevel], i);
                    BattleScene.die[i].addDamageNumber(healthDecrement);
                    BattleScene.die[i].stats[0]-=Math.abs(healthDecrement);
                  }
              }
              else if(turnState.frameIndex==2)
                for(int i=0; i<BattleScene.die.length; ++i)
                  if(BattleScene.die[i].collidable) BattleScene.die[i].setAnimation(0);
              return;
            }
            BattleScene.fly[BattleScene.team].nextFrame(); return;
          case 13:
            if(BattleScene.fly[BattleScene.team].nextFrame()){
              turnState.setAnimation(3);
              BattleScene.fly[BattleScene.team].setAnimation(0);
              BattleScene.fly[ BattleScene.targetHero ].targeted = true;
              BattleScene.prependAction(41, BattleScene.posC);
              BattleScene.prependAction(23, BattleScene.posC);
              BattleScene.roundCounter = Disciple.skillTable[skillIndex][0];
              BattleScene.finishAction(nextActionId);
            }
            return;
          case 16:
            if(BattleScene.fly[BattleScene.team].frameIndex==11){
              if(turnState.nextFrame()){
                BattleScene.fly[BattleScene.team].setAnimation(0);
                BattleScene.prependAction(23, BattleScene.posC);
                BattleScene.finishAction(nextActionId);
              }
              if(turnState.frameIndex==4){ // takes 20 percent of the enemy's health
                BattleScene.die[BattleScene.wave].setAnimation(2);
                int healthDecrement= BattleScene.die[BattleScene.wave].stats[0]*20/100;
                BattleScene.die[BattleScene.wave].addDamageNumber(healthDecrement);
                BattleScene.die[BattleScene.wave].stats[0]-=Math.abs(healthDecrement);
              }
              else if(turnState.frameIndex==6) BattleScene.die[BattleScene.wave].setAnimation(0);
              return;
            }
            BattleScene.fly[BattleScene.team].nextFrame();
            return;
          case 18:
            BattleScene.fly[BattleScene.team].nextFrame();
            if(turnState.animIndex==1){
              if(turnState.nextFrame()) turnState.setAnimation(0);
              return;
            }
            if(turnState.nextFrame()){ // restore health and mana of the party
              BattleScene.star = 0;
              for(int i=0; i<BattleScene.fly.length; ++i ){
                if(BattleScene.fly[i].collidable){
                  BattleScene.fly[i].healAmount = GameScreen.heroes[ BattleScene.fly[i].layer ].maxHp;
                  BattleScene.fly[i].manaGain = GameScreen.heroes[ BattleScene.fly[i].layer ].maxMana;
                  BattleScene.fly[i].heal();
                  BattleScene.fly[i].gainMana();
                }
              }
              BattleScene.fly[BattleScene.team].setAnimation(0);
              BattleScene.prependAction(23, BattleScene.posC);
              BattleScene.finishAction(nextActionId);
            }
            return;
          case 19:
          case 20:
            BattleScene.fly[BattleScene.team].nextFrame();
            if(turnState.nextFrame()){
              BattleScene.fly[BattleScene.team].setAnimation(0);
              turnState.setAnimation(0);
              for(int i=0;i<BattleScene.fly.length; ++i) BattleScene.fly[i].targeted = true;
              BattleScene.prependAction(41, BattleScene.posC);
              BattleScene.prependAction(23, BattleScene.posC);
              BattleScene.roundCounter = Disciple.skillTable[skillIndex][0];
              BattleScene.finishAction(nextActionId);
            }
            return;
          default: return;
        }
      case 14:
        if( BattleScene.fly[BattleScene.team].nextFrame() ){
          BattleScene.prependAction(23, BattleScene.posC);
          BattleScene.finishAction(nextActionId);
        }
        switch(BattleScene.fly[BattleScene.team].frameIndex){
          case 3:
            BattleScene.die[BattleScene.wave].setAnimation(2);
          case 4: case 5: case 6: case 7: {
            int healthDecrement = BattleScene.calcHeroSkillDamage( Disciple.skillTable[skillIndex][3], BattleScene.wave );
            BattleScene.die[BattleScene.wave].addDamageNumber(healthDecrement);
            BattleScene.die[BattleScene.wave].stats[0]-=Math.abs(healthDecrement);
            return;
          }
          case 9:
            BattleScene.die[BattleScene.wave].setAnimation(0);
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
    switch( BattleScene.fly[BattleScene.team].animIndex ){
      case 5:
      case 6:
        switch(skillIndex){
          case 0:
            if(BattleScene.flag==0? BattleScene.fly[BattleScene.team].frameIndex==7:BattleScene.fly[BattleScene.team].frameIndex==25)
              turnState.drawFrame(g, targetX, targetY);
            break;
          case 1: case 2: case 12: case 14:
            if(BattleScene.flag==0? BattleScene.fly[BattleScene.team].frameIndex==7:BattleScene.fly[BattleScene.team].frameIndex==25)
              for(int i=0; i<BattleScene.die.length; ++i)
                if(BattleScene.die[i].collidable)
                  turnState.drawFrame(g, BattleScene.die[i].posX, BattleScene.die[i].posY);
            break;
          case 7:
            if(BattleScene.flag==0? BattleScene.fly[BattleScene.team].frameIndex==7:BattleScene.fly[BattleScene.team].frameIndex==25)
              turnState.drawFrame(g, BattleScene.fly[BattleScene.team].posX -30, BattleScene.fly[BattleScene.team].posY);
            break;
          case 8: case 10:
            if(turnState.animIndex==1) turnState.drawFrame(g, BattleScene.fly[BattleScene.team].posX, BattleScene.fly[BattleScene.team].posY);
            else turnState.drawFrame(g, BattleScene.fly[BattleScene.targetHero].posX, BattleScene.fly[BattleScene.targetHero].posY);
            break;
          case 9:
            turnState.drawFrame(g, BattleScene.fly[BattleScene.team].posX, BattleScene.fly[BattleScene.team].posY);
            break;
          case 11: case 18: case 19:
            if(turnState.animIndex==1) turnState.drawFrame(g, BattleScene.fly[BattleScene.team].posX, BattleScene.fly[BattleScene.team].posY);
            else for(int i=0; i<BattleScene.fly.length; ++i)
              if(BattleScene.fly[i].collidable) turnState.drawFrame(g, BattleScene.fly[i].posX, BattleScene.fly[i].posY);
            break;
          case 16:
            if(BattleScene.fly[BattleScene.team].frameIndex==11)
              turnState.drawFrame(g, BattleScene.die[BattleScene.wave].posX, BattleScene.die[BattleScene.wave].posY);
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
    switch(BattleScene.die[BattleScene.wave].animIndex){
      case 0: // move to the hero
        switch( BattleScene.die[BattleScene.wave].enemyId ){
          case 0:
            BattleScene.die[BattleScene.wave].posX=BattleScene.fly[BattleScene.team].posX-65;
            BattleScene.die[BattleScene.wave].posY=BattleScene.fly[BattleScene.team].posY - 1;
            BattleScene.die[BattleScene.wave].setAnimation(1);
            BattleScene.prependAction(25, BattleScene.posC);
            BattleScene.finishAction(nextActionId);
            return;
          case 1: case 4:
            BattleScene.die[BattleScene.wave].posX=BattleScene.fly[BattleScene.team].posX-20;
            BattleScene.die[BattleScene.wave].posY=BattleScene.fly[BattleScene.team].posY + 1;
            BattleScene.die[BattleScene.wave].setAnimation(1);
            BattleScene.prependAction(25, BattleScene.posC);
            BattleScene.finishAction(nextActionId);
            return;
          case 2: case 3: case 5: case 8: case 9: case 10: case 11:
            BattleScene.die[BattleScene.wave].posX=BattleScene.fly[BattleScene.team].posX-30;
            BattleScene.die[BattleScene.wave].posY=BattleScene.fly[BattleScene.team].posY + 1;
            BattleScene.die[BattleScene.wave].setAnimation(1);
            BattleScene.prependAction(25, BattleScene.posC);
            BattleScene.finishAction(nextActionId);
            return;
          case 6: case 14:
            if(skillIndex!=-1){
              BattleScene.die[BattleScene.wave].posX=GameConfig.halfWidth;
              BattleScene.die[BattleScene.wave].posY=GameConfig.halfHeight;
              BattleScene.die[BattleScene.wave].setAnimation(4);
              return;
            }
            BattleScene.die[BattleScene.wave].posX=BattleScene.fly[BattleScene.team].posX-40;
            BattleScene.die[BattleScene.wave].posY=BattleScene.fly[BattleScene.team].posY + 1;
            BattleScene.die[BattleScene.wave].setAnimation(1);
            BattleScene.prependAction(25, BattleScene.posC);
            BattleScene.finishAction(nextActionId);
            return;
          case 7:
            BattleScene.die[BattleScene.wave].setAnimation(4);
            turnState.setAnimation(1);
            return;
          case 12:
            BattleScene.die[BattleScene.wave].posX=GameConfig.screenWidth-100;
            BattleScene.die[BattleScene.wave].posY=0;
            for(int i=0; i<BattleScene.fly.length; ++i)
              BattleScene.die[BattleScene.wave].posY+=BattleScene.fly[i].posY;
            BattleScene.die[BattleScene.wave].posY/=BattleScene.fly.length;
            BattleScene.die[BattleScene.wave].setAnimation(1);
            return;
          case 13: case 15: case 16:
            if(skillIndex!=-1){
              BattleScene.die[BattleScene.wave].setAnimation(4);
              return;
            }
            BattleScene.die[BattleScene.wave].posX=BattleScene.fly[BattleScene.team].posX-40;
            BattleScene.die[BattleScene.wave].posY=BattleScene.fly[BattleScene.team].posY + 1;
            BattleScene.die[BattleScene.wave].setAnimation(1);
            BattleScene.prependAction(25, BattleScene.posC);
            BattleScene.finishAction(nextActionId);
            return;
          default: return;
        }
      case 1: // attack hero target
        switch( BattleScene.die[BattleScene.wave].enemyId ){
          case 0: case 4:
            if(BattleScene.die[BattleScene.wave].frameIndex==5)
              BattleScene.applyEnemyDamage( 1, BattleScene.team );
            if( !BattleScene.die[BattleScene.wave].nextFrame() ) return;
            break;
          case 1: case 2: case 3: case 8: case 9: case 10: case 11:
            if(BattleScene.die[BattleScene.wave].frameIndex==2)
              BattleScene.applyEnemyDamage( 1, BattleScene.team );
            if( !BattleScene.die[BattleScene.wave].nextFrame() ) return;
            break;
          case 5:
            if(BattleScene.die[BattleScene.wave].frameIndex==3 || BattleScene.die[BattleScene.wave].frameIndex==6)
              BattleScene.applyEnemyDamage(1, BattleScene.team);
            if( !BattleScene.die[BattleScene.wave].nextFrame() ) return;
            break;
          case 6:
            if( BattleScene.die[BattleScene.wave].frameIndex == 3 )
              BattleScene.applyEnemyDamage(1, BattleScene.team);
            if( !BattleScene.die[BattleScene.wave].nextFrame() ) return;
            break;
          case 12:
            if( BattleScene.die[BattleScene.wave].nextFrame() ) startSkill(nextActionId);
            // screen shake while the attack lands
            switch(BattleScene.die[BattleScene.wave].frameIndex){
              case 9:
                for(int i=0; i<BattleScene.fly.length; ++i) BattleScene.applyHeroDamage(1, i);
                BattleScene.cameraY=10;
                break;
              case 10: BattleScene.cameraY=-7; break;
              case 11: BattleScene.cameraY=4; break;
              case 12: BattleScene.cameraY=0; break;
              default: break;
            }
            return;
          case 13:
            if( BattleScene.die[BattleScene.wave].frameIndex == 2 || BattleScene.die[BattleScene.wave].frameIndex == 7 )
              BattleScene.applyEnemyDamage(1, BattleScene.team);
            if( !BattleScene.die[BattleScene.wave].nextFrame() ) return;
            break;
          case 14: case 16:
            if(BattleScene.die[BattleScene.wave].frameIndex==4)
              BattleScene.applyEnemyDamage( 1, BattleScene.team );
            if( !BattleScene.die[BattleScene.wave].nextFrame() ) return;
            break;
          case 15:
            switch(BattleScene.die[BattleScene.wave].frameIndex){
              case 3: BattleScene.applyEnemyDamage(1, BattleScene.team); break;
              case 8: for(int i=0; i<BattleScene.fly.length; ++i) BattleScene.applyEnemyDamage(1, i); break;
              default: break;
            }
            if( !BattleScene.die[BattleScene.wave].nextFrame() ) return;
            break;
          default: return;
        }
        startSkill(nextActionId);
        return;
      case 4: // skill attack
        switch(BattleScene.die[BattleScene.wave].enemyId){
          case 6:
            BattleScene.die[BattleScene.wave].setAnimation(5);
            BattleScene.cameraX=-3;
            BattleScene.cameraY=10;
            BattleScene.die[BattleScene.wave].posX=GameConfig.screenWidth-85;
            BattleScene.die[BattleScene.wave].posY=0;
            for(int i=0; i<BattleScene.fly.length; ++i)
              BattleScene.die[BattleScene.wave].posY+=BattleScene.fly[i].posY;
            BattleScene.die[BattleScene.wave].posY/=BattleScene.fly.length;
            for(int i=0; i<BattleScene.fly.length; ++i) BattleScene.applyHeroDamage(1, i);
            break;
          case 7:
            BattleScene.die[BattleScene.wave].nextFrame();
            if(turnState.nextFrame()) finishTurn(nextActionId);
            if(turnState.frameIndex==1 || turnState.frameIndex==3)
              BattleScene.applyHeroDamage(1, BattleScene.team);
            break;
          case 13:
            if(BattleScene.die[BattleScene.wave].frameIndex%2==0){
              BattleScene.cameraX=-3; BattleScene.cameraY=5;
            }
            else{
              BattleScene.cameraX=3; BattleScene.cameraY=-5;
            }
            if( BattleScene.die[BattleScene.wave].nextFrame() ){
              finishTurn(nextActionId);
              BattleScene.cameraX=0; BattleScene.cameraY=0;
            }
            turnState.nextFrame();
            if(turnState.frameIndex==1 || turnState.frameIndex==5)
              for(int i=0; i<BattleScene.fly.length; ++i) BattleScene.applyHeroDamage( 1, i );
            break;
          case 15:
            if( BattleScene.die[BattleScene.wave].frameIndex == 23 ){
              if(turnState.nextFrame()) finishTurn(nextActionId);
              if(turnState.frameIndex==1)
                for(int i=0; i< BattleScene.fly.length; ++i) BattleScene.applyHeroDamage( 1, i );
              break;
            }
            BattleScene.die[BattleScene.wave].nextFrame();
            return;
          case 16:
            if( BattleScene.die[BattleScene.wave].frameIndex == 7 ){
              if(turnState.nextFrame()) finishTurn(nextActionId);
              if(turnState.frameIndex==1 || turnState.frameIndex==3)
                for(int i=0; i<BattleScene.fly.length; ++i) BattleScene.applyHeroDamage(1, i);
              break;
            }
            BattleScene.die[BattleScene.wave].nextFrame();
            turnState.setAnimation(1);
            break;
          default:
            break;
        }
        return;
      case 5: // recoil with fading screen shake
        if( BattleScene.die[BattleScene.wave].nextFrame() ) finishTurn(nextActionId);
        switch( BattleScene.die[BattleScene.wave].frameIndex){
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
    switch( BattleScene.die[BattleScene.wave].animIndex ){
      case 4:
        switch(BattleScene.die[BattleScene.wave].enemyId){
          case 7:
            turnState.drawFrame(g, BattleScene.fly[BattleScene.team].posX, BattleScene.fly[BattleScene.team].posY);
            return;
          case 13:
            for(int i=0; i< BattleScene.fly.length; ++i) turnState.drawFrame(g, BattleScene.fly[i].posX, BattleScene.fly[i].posY);
            return;
          case 15:
            if( BattleScene.die[BattleScene.wave].frameIndex == 23)
              for(int i=0; i< BattleScene.fly.length; ++i) turnState.drawFrame(g, BattleScene.fly[i].posX, BattleScene.fly[i].posY);
            return;
          case 16:
            if(BattleScene.die[BattleScene.wave].frameIndex==7)
              for(int i=0; i<BattleScene.fly.length; ++i) turnState.drawFrame(g, BattleScene.fly[i].posX, BattleScene.fly[i].posY);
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
    BattleScene.star=-1;
    BattleScene.die[BattleScene.wave].setAnimation(0);
    BattleScene.prependAction(26, BattleScene.posC);
    BattleScene.finishAction(nextActionId);
    BattleScene.roundCounter=-1;
    if(skillIndex>=0){
      if(Disciple.skillTable[skillIndex][0]!=-1){
        // a zero in the second column means the status hits the whole party
        if(Disciple.skillTable[skillIndex][1]==0) {
          for(int i=0; i<BattleScene.fly.length; ++i){
            if(!BattleScene.fly[i].isImmune() && Draw.randomInt(100) < Disciple.EFFECT_TABLE[ Disciple.skillTable[skillIndex][0] ][1]){
              inflicted=true;
              BattleScene.fly[i].targeted = true;
            }
          }
          if(inflicted){
            BattleScene.roundCounter=Disciple.skillTable[skillIndex][0];
            BattleScene.prependAction( 41, BattleScene.posC );
          }
        }
        else{
          if(BattleScene.fly[BattleScene.team].isImmune()) return;
          if(Draw.randomInt(100) < Disciple.EFFECT_TABLE[ Disciple.skillTable[skillIndex][0] ][1]){
            BattleScene.fly[BattleScene.team].targeted=true;
            BattleScene.roundCounter=Disciple.skillTable[skillIndex][0];
            BattleScene.prependAction( 41, BattleScene.posC );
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
    BattleScene.star=-1;
    BattleScene.die[BattleScene.wave].setAnimation(0);
    BattleScene.prependAction(26, BattleScene.posC);
    BattleScene.finishAction(nextActionId);
    if( BattleScene.fly[BattleScene.team].isImmune() ) return;
    // the enemy's status chance and skill are kept in its stats
    if( Draw.randomInt(100) < BattleScene.die[BattleScene.wave].stats[8] && !BattleScene.fly[ BattleScene.team ].dodged){
      BattleScene.fly[ BattleScene.team ].targeted=true;
      BattleScene.prependAction(41, BattleScene.posC);
      BattleScene.roundCounter = Disciple.skillTable[ BattleScene.die[BattleScene.wave].stats[7] ][0];
      skillIndex = BattleScene.die[BattleScene.wave].stats[7];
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
