/*
 * Runs the per-call battle animation logic for the active hero and the active enemy, and draws
 * their skill effects. updateHeroAction and updateEnemyAction branch on the actor's animIndex and
 * then on skillIndex or enemyId. Along the way they advance frames with nextFrame, deal damage or
 * healing on chosen frames, shake the camera through cameraX/cameraY, set status flags, and end
 * the action by queuing an action code with prependAction and calling finishAction(slot).
 * drawHeroSkill and drawEnemySkill test the same animation and frame conditions, so skillSprite is
 * drawn only while it is driving the logic. All state is static: targetX/targetY, skillIndex,
 * skillSprite and comboCount live here, and everything else is read from or written to
 * BattleScene's statics. skillSprite must be assigned before any skill branch touches it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleLogic{
  /**
   * Copied from the active enemy's position when the hero's wind-up (animation 4) finishes. Only
   * skill 0 in drawHeroSkill reads them, so the effect is drawn where the enemy stood at that
   * moment.
   */
  public static int targetX=0, targetY=0;
  /**
   * -1 means a plain attack. Any other value is a row in Disciple.skillTable and
   * Disciple.skillStatTable and picks the branch in the hero and enemy code. finishEnemyAttack can
   * replace it with the enemy's stats[7].
   */
  public static int skillIndex = -1;
  /**
   * Null until it is assigned outside this class. Every skill branch calls nextFrame, setAnimation
   * or drawFrame on it, so it must be loaded before a skill animation starts.
   */
  public static Sprite skillSprite = null;
  /**
   * Counts how many times skill 12's effect animation completes. It is reset to 0 only when it
   * reaches 5, which ends that skill.
   */
  public static int comboCount=0;

  /**
   * Keeps no reference to the scene and sets nothing, because all working state is static.
   */
  public BattleLogic(BattleScene scene){}

  /**
   * Called repeatedly while a hero acts; each call moves the active hero's animation along by one
   * step. slot is passed to BattleScene.finishAction when the action ends. In several branches the
   * frame checks after finishAction still run in the same call, so a damage or release frame can
   * land on the call that ends the action.
   */
  public static void updateHeroAction(int slot){
    switch(BattleScene.heroes[BattleScene.activeHero].animIndex){
      // Animation 0 needs no work here.
      case 0: return;
      // Picks the next animation from the chosen skill: a plain attack (-1) goes to animation 2
      // and skill 5 to animation 14. Any other skill leaves the hero in animation 1 on this call.
      case 1:
        switch(skillIndex){
          case -1: BattleScene.heroes[BattleScene.activeHero].setAnimation(2); return;
          case 5: BattleScene.heroes[BattleScene.activeHero].setAnimation(14); return;
          default: return;
        }
      // Plain attack. When nextFrame reports the end, the hero moves to animation 3. The hit and
      // release frames are then checked against the hero's layer, which selects that hero's strike
      // timing.
      case 2:
        if(BattleScene.heroes[BattleScene.activeHero].nextFrame())
          BattleScene.heroes[BattleScene.activeHero].setAnimation(3);
        // the enemy is hit on the hero's strike pose and released on its recovery pose
        switch(BattleScene.heroes[BattleScene.activeHero].layer){
          // Layer 0 hits on frame 5 and releases on frame 8. Layer 1 uses frames 3 and 5, and
          // layer 2 uses frames 4 and 6.
          case 0:
            if(BattleScene.heroes[BattleScene.activeHero].frameIndex==5){
              BattleScene.enemies[BattleScene.activeEnemy].setAnimation(2);
              // The returned value is shown as-is by addDamageNumber, but its absolute value is
              // subtracted. A negative result therefore still lowers stats[0], the enemy's health.
              // Nothing here stops health from going below zero.
              int healthDecrement=  BattleScene.calcHeroAttackDamage(1, BattleScene.activeEnemy);
              BattleScene.enemies[BattleScene.activeEnemy].addDamageNumber(healthDecrement);
              BattleScene.enemies[BattleScene.activeEnemy].stats[0]-=Math.abs(healthDecrement);
            }
            if(BattleScene.heroes[BattleScene.activeHero].frameIndex==8) BattleScene.enemies[BattleScene.activeEnemy].setAnimation(0);
            return;
          case 1:
            if(BattleScene.heroes[BattleScene.activeHero].frameIndex==3){
              BattleScene.enemies[BattleScene.activeEnemy].setAnimation(2);
              int healthDecrement=  BattleScene.calcHeroAttackDamage(1, BattleScene.activeEnemy);
              BattleScene.enemies[BattleScene.activeEnemy].addDamageNumber(healthDecrement);
              BattleScene.enemies[BattleScene.activeEnemy].stats[0]-=Math.abs(healthDecrement);
            }
            if(BattleScene.heroes[BattleScene.activeHero].frameIndex==5) BattleScene.enemies[BattleScene.activeEnemy].setAnimation(0);
            return;
          case 2:
            if(BattleScene.heroes[BattleScene.activeHero].frameIndex==4){
              BattleScene.enemies[BattleScene.activeEnemy].setAnimation(2);
              int healthDecrement=  BattleScene.calcHeroAttackDamage(1, BattleScene.activeEnemy);
              BattleScene.enemies[BattleScene.activeEnemy].addDamageNumber(healthDecrement);
              BattleScene.enemies[BattleScene.activeEnemy].stats[0]-=Math.abs(healthDecrement);
            }
            if(BattleScene.heroes[BattleScene.activeHero].frameIndex==6) BattleScene.enemies[BattleScene.activeEnemy].setAnimation(0);
            return;
          default: return;
        }
      // Reached on the first call after animation 2 ends: queues action 23 and closes the slot at
      // once.
      case 3:
        BattleScene.prependAction(23, BattleScene.actionQueue);
        BattleScene.finishAction(slot);
        return;
      // Wind-up before a skill. Nothing changes until nextFrame reports the end of animation 4.
      // Then the branch for the skill picks the casting animation (5 or 6) and, for most skills,
      // records the enemy position for targeting.
      case 4:
        switch(skillIndex){
          // For these skills the casting animation follows commandIndex: 0 gives animation 5,
          // anything else gives 6. skillSprite is set to animation 1, which is the first phase
          // that skills 8, 11 and 18 check for later.
          case 0: case 8: case 9: case 10: case 11: case 18: case 19: case 20:
            if(BattleScene.heroes[BattleScene.activeHero].nextFrame()){
              targetX = BattleScene.enemies[ BattleScene.activeEnemy ].posX;
              targetY = BattleScene.enemies[ BattleScene.activeEnemy ].posY;
              // commandIndex also sets the trigger frame in animations 5 and 6: frame 7 when it is
              // 0 and frame 25 otherwise.
              if(BattleScene.commandIndex==0) BattleScene.heroes[BattleScene.activeHero].setAnimation(5);
              else BattleScene.heroes[BattleScene.activeHero].setAnimation(6);
              skillSprite.setAnimation(1);
            }
            return;
          case 1: case 2: case 3: case 4: case 6: case 7:
            if(BattleScene.heroes[BattleScene.activeHero].nextFrame()){
              targetX = BattleScene.enemies[ BattleScene.activeEnemy ].posX;
              targetY = BattleScene.enemies[ BattleScene.activeEnemy ].posY;
              BattleScene.heroes[BattleScene.activeHero].setAnimation(5);
            }
            return;
          // Skill 5 puts the hero back in animation 1. It then queues action 20, closes the slot
          // and restarts stateTimer at 0, without going through a casting animation.
          case 5:
            if(BattleScene.heroes[BattleScene.activeHero].nextFrame()){
              BattleScene.heroes[BattleScene.activeHero].setAnimation(1);
              BattleScene.prependAction(20, BattleScene.actionQueue);
              BattleScene.finishAction(slot);
              BattleScene.stateTimer=0;
            }
            return;
          // These skills always use animation 6. The trigger frame checked later still follows
          // commandIndex.
          case 12: case 13: case 14: case 15: case 16: case 17:
            if(BattleScene.heroes[BattleScene.activeHero].nextFrame()){
              targetX = BattleScene.enemies[ BattleScene.activeEnemy ].posX;
              targetY = BattleScene.enemies[ BattleScene.activeEnemy ].posY;
              BattleScene.heroes[BattleScene.activeHero].setAnimation(6);
            }
            return;
          default: return;
        }
      // Casting animations. Most skills wait until the hero reaches the trigger frame. After that
      // the hero is no longer advanced, so the frame stays put and the condition stays true on
      // every later call. skillSprite's frames then set the timing until setAnimation(0) on the
      // hero ends the skill.
      case 5:
      case 6:
        switch(skillIndex){
          case 0:
            // Before the trigger frame, control drops to the nextFrame call below, which moves the
            // hero one step closer.
            if(BattleScene.commandIndex==0? BattleScene.heroes[BattleScene.activeHero].frameIndex==7:BattleScene.heroes[BattleScene.activeHero].frameIndex==25){
              // The action ends only when the effect animation has finished and this skill's
              // status column is not -1.
              if(skillSprite.nextFrame() && Disciple.skillTable[skillIndex][0]!=-1){
                BattleScene.heroes[BattleScene.activeHero].setAnimation(0);
                // Column 1 of the EFFECT_TABLE row is compared against a Draw.randomInt(100) roll.
                // For example, a value of 30 succeeds whenever the roll is below 30. On success
                // the enemy is marked, action 33 is queued and the status row is recorded; on
                // failure only action 23 is queued.
                if(Draw.randomInt(100) < Disciple.EFFECT_TABLE[ Disciple.skillTable[skillIndex][0] ][1]){
                  skillSprite.setAnimation(2);
                  BattleScene.enemies[BattleScene.activeEnemy].targeted=true;
                  BattleScene.prependAction(33, BattleScene.actionQueue);
                  BattleScene.statusRow = Disciple.skillTable[skillIndex][0];
                }
                else BattleScene.prependAction(23, BattleScene.actionQueue);
                BattleScene.finishAction(slot);
              }
              // Two hits on effect frames 1 and 3, with the power taken from skillStatTable at the
              // current skillLevel. The enemy is released on frame 4.
              if(skillSprite.frameIndex==1 || skillSprite.frameIndex==3){
                BattleScene.enemies[BattleScene.activeEnemy].setAnimation(2);
                int healthDecrement=  BattleScene.calcHeroSkillDamage( Disciple.skillStatTable[skillIndex][BattleScene.skillLevel], BattleScene.activeEnemy );
                BattleScene.enemies[BattleScene.activeEnemy].addDamageNumber(healthDecrement);
                BattleScene.enemies[BattleScene.activeEnemy].stats[0]-=Math.abs(healthDecrement);
              }
              else if(skillSprite.frameIndex==4)
                BattleScene.enemies[BattleScene.activeEnemy].setAnimation(0);
              return;
            }
            BattleScene.heroes[BattleScene.activeHero].nextFrame(); return;
          // Area skill with a status effect. The status is rolled once for each enemy that is not
          // hidden. Any single success switches the effect to animation 1 and queues action 33
          // once. Damage goes to collidable enemies instead, so the two filters can select
          // different enemies.
          case 1:
          case 14:
            if(BattleScene.commandIndex==0? BattleScene.heroes[BattleScene.activeHero].frameIndex==7:BattleScene.heroes[BattleScene.activeHero].frameIndex==25){
              if(skillSprite.nextFrame()){
                BattleScene.heroes[BattleScene.activeHero].setAnimation(0);
                boolean inflicted=false;
                for(int i=0; i<BattleScene.enemies.length; ++i){
                  if(!BattleScene.enemies[i].hidden && Draw.randomInt(100) < Disciple.EFFECT_TABLE[ Disciple.skillTable[skillIndex][0] ][1]){
                    BattleScene.enemies[i].targeted=true;
                    inflicted=true;
                  }
                }
                if(inflicted){
                  skillSprite.setAnimation(1);
                  BattleScene.prependAction(33, BattleScene.actionQueue);
                  BattleScene.statusRow=Disciple.skillTable[skillIndex][0];
                }
                else {
                  BattleScene.prependAction(23, BattleScene.actionQueue);
                }
                BattleScene.finishAction(slot);
              }
              // Three hits to every collidable enemy on effect frames 3, 4 and 5, then release on
              // frame 7.
              if(skillSprite.frameIndex==3 || skillSprite.frameIndex==4 || skillSprite.frameIndex==5){
                for(int i=0; i<BattleScene.enemies.length; ++i)
                  if( BattleScene.enemies[i].collidable ){
                    BattleScene.enemies[i].setAnimation(2);
                    int healthDecrement = BattleScene.calcHeroSkillDamage( Disciple.skillStatTable[skillIndex][BattleScene.skillLevel], i);
                    BattleScene.enemies[i].addDamageNumber(healthDecrement);
                    BattleScene.enemies[i].stats[0]-=Math.abs(healthDecrement);
                  }
              }
              else if(skillSprite.frameIndex==7)
                for(int i=0; i<BattleScene.enemies.length; ++i) if( BattleScene.enemies[i].collidable ) BattleScene.enemies[i].setAnimation(0);
              return;
            }
            BattleScene.heroes[BattleScene.activeHero].nextFrame(); return;
          // Area damage with no status roll: one hit on effect frame 1 and release on frame 2. The
          // action always ends with action 23.
          case 2:
            if(BattleScene.commandIndex==0? BattleScene.heroes[BattleScene.activeHero].frameIndex==7:BattleScene.heroes[BattleScene.activeHero].frameIndex==25){
              if(skillSprite.nextFrame()){
                BattleScene.heroes[BattleScene.activeHero].setAnimation(0);
                BattleScene.prependAction(23, BattleScene.actionQueue);
                BattleScene.finishAction(slot);
              }
              if(skillSprite.frameIndex==1){
                for(int i=0; i<BattleScene.enemies.length; ++i)
                  if(BattleScene.enemies[i].collidable){
                    BattleScene.enemies[i].setAnimation(2);
                    int healthDecrement = BattleScene.calcHeroSkillDamage( Disciple.skillStatTable[skillIndex][BattleScene.skillLevel], i);
                    BattleScene.enemies[i].addDamageNumber(healthDecrement);
                    BattleScene.enemies[i].stats[0]-=Math.abs(healthDecrement);
                  }
              }
              else if(skillSprite.frameIndex==2)
                for(int i=0; i<BattleScene.enemies.length; ++i)
                  if(BattleScene.enemies[i].collidable) BattleScene.enemies[i].setAnimation(0);
              return;
            }
            BattleScene.heroes[BattleScene.activeHero].nextFrame(); return;
          // No effect sprite and no damage. When the hero's animation ends, only the status roll
          // is made against the active enemy, using the same rule as skill 0.
          case 3:
          case 15:
            if(BattleScene.heroes[BattleScene.activeHero].nextFrame()){ // single target attack
              BattleScene.heroes[BattleScene.activeHero].setAnimation(0);
              if(Draw.randomInt(100) < Disciple.EFFECT_TABLE[ Disciple.skillTable[skillIndex][0] ][1]){
                BattleScene.enemies[BattleScene.activeEnemy].targeted = true;
                BattleScene.prependAction(33, BattleScene.actionQueue);
                BattleScene.statusRow = Disciple.skillTable[skillIndex][0];
              }
              else BattleScene.prependAction(23, BattleScene.actionQueue);
              BattleScene.finishAction(slot);
            }
            return;
          // Buffs. When the hero's animation ends, targetHero is always marked and actions 41 and
          // 23 are queued, with no chance roll.
          case 4: case 6: case 17:
            if( BattleScene.heroes[BattleScene.activeHero].nextFrame() ){ // single target buff
              BattleScene.heroes[BattleScene.activeHero].setAnimation(0);
              BattleScene.heroes[BattleScene.targetHero].targeted = true;
              BattleScene.prependAction(41, BattleScene.actionQueue);
              BattleScene.prependAction(23, BattleScene.actionQueue);
              BattleScene.statusRow = Disciple.skillTable[skillIndex][0];
              BattleScene.finishAction(slot);
            }
            return;
          // Five hits on effect frames 11, 13, 15, 17 and 19 keep the enemies in their hit pose. A
          // sixth hit on frame 21 also sets them back to pose 0.
          case 7:
            if(BattleScene.commandIndex==0? BattleScene.heroes[BattleScene.activeHero].frameIndex==7:BattleScene.heroes[BattleScene.activeHero].frameIndex==25){
              if(skillSprite.nextFrame()){
                BattleScene.heroes[BattleScene.activeHero].setAnimation(0);
                BattleScene.prependAction(23, BattleScene.actionQueue);
                BattleScene.finishAction(slot);
              }
              switch(skillSprite.frameIndex){
                case 11: case 13: case 15: case 17: case 19:
                  for(int i=0; i<BattleScene.enemies.length; ++i)
                    if(BattleScene.enemies[i].collidable){
                      BattleScene.enemies[i].setAnimation(2);
                      int healthDecrement = BattleScene.calcHeroSkillDamage( Disciple.skillStatTable[skillIndex][BattleScene.skillLevel], i);
                      BattleScene.enemies[i].addDamageNumber(healthDecrement);
                      BattleScene.enemies[i].stats[0]-=Math.abs(healthDecrement);
                    }
                  break;
                case 21: // last hit also releases the enemies
                  for(int i=0; i<BattleScene.enemies.length; ++i)
                    if(BattleScene.enemies[i].collidable){
                      BattleScene.enemies[i].setAnimation(0);
                      int healthDecrement = BattleScene.calcHeroSkillDamage( Disciple.skillStatTable[skillIndex][BattleScene.skillLevel], i);
                      BattleScene.enemies[i].addDamageNumber(healthDecrement);
                      BattleScene.enemies[i].stats[0]-=Math.abs(healthDecrement);
                    }
                  break;
                default:
                  break;
              }
              return;
            }
            BattleScene.heroes[BattleScene.activeHero].nextFrame(); return;
          // From here on, the hero's animation is advanced on every call and the effect sprite
          // alone decides the timing. In this skill the sprite first plays animation 1, set during
          // the wind-up and drawn on the caster, then animation 0, drawn on targetHero.
          case 8:
            BattleScene.heroes[BattleScene.activeHero].nextFrame();
            if(skillSprite.animIndex==1){
              if(skillSprite.nextFrame()) skillSprite.setAnimation(0);
              return;
            }
            // The heal uses the caster's magicAttack scaled by the skill's percentage, with
            // integer division. For example, a magicAttack of 80 at a stat of 150 gives 80*150/100
            // = 120. stateTimer is reset to 0 together with the heal.
            if(skillSprite.nextFrame()){ // single target heal
              BattleScene.stateTimer = 0;
              BattleScene.heroes[BattleScene.targetHero].healAmount = GameScreen.heroes[ BattleScene.heroes[BattleScene.activeHero].layer ].magicAttack * Disciple.skillStatTable[skillIndex][BattleScene.skillLevel] / 100;
              BattleScene.heroes[BattleScene.targetHero].heal();
              BattleScene.heroes[BattleScene.activeHero].setAnimation(0);
              BattleScene.prependAction(23, BattleScene.actionQueue);
              BattleScene.finishAction(slot);
            }
            return;
          // The effect is drawn on the caster. When it ends, targetHero is marked and actions 41
          // and 23 are queued, without a chance roll.
          case 9:
            BattleScene.heroes[BattleScene.activeHero].nextFrame();
            if(skillSprite.nextFrame()){
              BattleScene.heroes[BattleScene.activeHero].setAnimation(0);
              skillSprite.setAnimation(0);
              BattleScene.heroes[ BattleScene.targetHero ].targeted = true;
              BattleScene.prependAction(41, BattleScene.actionQueue);
              BattleScene.prependAction(23, BattleScene.actionQueue);
              BattleScene.statusRow = Disciple.skillTable[skillIndex][0];
              BattleScene.finishAction(slot);
            }
            return;
          // Revive. The first effect phase (animation 1) ends by making targetHero collidable
          // again. It heals by a percentage of the target's own maxHp: for example, maxHp 200 at a
          // stat of 50 gives 100. The second phase ends the action with no further healing.
          case 10:
            BattleScene.heroes[BattleScene.activeHero].nextFrame();
            if(skillSprite.animIndex==1){
              if(skillSprite.nextFrame()){ // revive target
                skillSprite.setAnimation(0);
                BattleScene.stateTimer=0;
                BattleScene.heroes[ BattleScene.targetHero ].collidable = true;
                BattleScene.heroes[ BattleScene.targetHero ].healAmount = GameScreen.heroes[ BattleScene.heroes[BattleScene.targetHero].layer ].maxHp * Disciple.skillStatTable[skillIndex][BattleScene.skillLevel] / 100;
                BattleScene.heroes[BattleScene.targetHero].heal();
              }
              return;
            }
            if(skillSprite.nextFrame()){
              BattleScene.heroes[BattleScene.activeHero].setAnimation(0);
              BattleScene.prependAction(23, BattleScene.actionQueue);
              BattleScene.finishAction(slot);
            }
            return;
          // Party heal. Every collidable hero gets the same amount, worked out from the caster's
          // magicAttack as in skill 8. For example, magicAttack 60 at a stat of 50 gives each one
          // 30.
          case 11:
            BattleScene.heroes[BattleScene.activeHero].nextFrame();
            if(skillSprite.animIndex==1){
              if(skillSprite.nextFrame()) skillSprite.setAnimation(0);
              return;
            }
            if(skillSprite.nextFrame()){ // party heal
              BattleScene.stateTimer = 0;
              for(int i=0; i<BattleScene.heroes.length; ++i ){
                if(BattleScene.heroes[i].collidable){
                  BattleScene.heroes[i].healAmount = GameScreen.heroes[ BattleScene.heroes[BattleScene.activeHero].layer ].magicAttack * Disciple.skillStatTable[skillIndex][BattleScene.skillLevel] / 100;
                  BattleScene.heroes[i].heal();
                }
              }
              BattleScene.heroes[BattleScene.activeHero].setAnimation(0);
              BattleScene.prependAction(23, BattleScene.actionQueue);
              BattleScene.finishAction(slot);
            }
            return;
          // Each time the effect animation completes, comboCount goes up by one. On the fifth
          // completion the action ends and the counter is cleared for the next cast. Every pass
          // through effect frame 1 hits all collidable enemies, and frame 2 releases them.
          case 12:
            if(BattleScene.commandIndex==0? BattleScene.heroes[BattleScene.activeHero].frameIndex==7:BattleScene.heroes[BattleScene.activeHero].frameIndex==25){
              // the effect loops five times before the action ends
              if(skillSprite.nextFrame()){
                comboCount++;
                if(comboCount==5){
                  BattleScene.heroes[BattleScene.activeHero].setAnimation(0);
                  BattleScene.prependAction(23, BattleScene.actionQueue);
                  BattleScene.finishAction(slot);
                  comboCount=0;
                }
              }
              if(skillSprite.frameIndex==1){
                for(int i=0; i<BattleScene.enemies.length; ++i)
                  if(BattleScene.enemies[i].collidable){
                    BattleScene.enemies[i].setAnimation(2);
                    int healthDecrement = BattleScene.calcHeroSkillDamage( Disciple.skillStatTable[skillIndex][BattleScene.skillLevel], i);
                    BattleScene.enemies[i].addDamageNumber(healthDecrement);
                    BattleScene.enemies[i].stats[0]-=Math.abs(healthDecrement);
                  }
              }
              else if(skillSprite.frameIndex==2)
                for(int i=0; i<BattleScene.enemies.length; ++i)
                  if(BattleScene.enemies[i].collidable) BattleScene.enemies[i].setAnimation(0);
              return;
            }
            BattleScene.heroes[BattleScene.activeHero].nextFrame(); return;
          // When the hero's animation ends, the effect switches to animation 3, targetHero is
          // marked and actions 41 and 23 are queued.
          case 13:
            if(BattleScene.heroes[BattleScene.activeHero].nextFrame()){
              skillSprite.setAnimation(3);
              BattleScene.heroes[BattleScene.activeHero].setAnimation(0);
              BattleScene.heroes[ BattleScene.targetHero ].targeted = true;
              BattleScene.prependAction(41, BattleScene.actionQueue);
              BattleScene.prependAction(23, BattleScene.actionQueue);
              BattleScene.statusRow = Disciple.skillTable[skillIndex][0];
              BattleScene.finishAction(slot);
            }
            return;
          // The trigger is hero frame 11, whatever commandIndex is.
          case 16:
            if(BattleScene.heroes[BattleScene.activeHero].frameIndex==11){
              if(skillSprite.nextFrame()){
                BattleScene.heroes[BattleScene.activeHero].setAnimation(0);
                BattleScene.prependAction(23, BattleScene.actionQueue);
                BattleScene.finishAction(slot);
              }
              if(skillSprite.frameIndex==4){ // takes 20 percent of the enemy's health
                BattleScene.enemies[BattleScene.activeEnemy].setAnimation(2);
                // Worked from the enemy's current health with integer division. For example, 250
                // gives 50 and 4 gives 0. Because 20/100 of a positive value is always less than
                // that value, this hit never takes positive health down to zero.
                int healthDecrement= BattleScene.enemies[BattleScene.activeEnemy].stats[0]*20/100;
                BattleScene.enemies[BattleScene.activeEnemy].addDamageNumber(healthDecrement);
                BattleScene.enemies[BattleScene.activeEnemy].stats[0]-=Math.abs(healthDecrement);
              }
              else if(skillSprite.frameIndex==6) BattleScene.enemies[BattleScene.activeEnemy].setAnimation(0);
              return;
            }
            BattleScene.heroes[BattleScene.activeHero].nextFrame();
            return;
          // Full restore. Every collidable hero gets healAmount equal to its own maxHp and
          // manaGain equal to its own maxMana, and then heal and gainMana apply them.
          case 18:
            BattleScene.heroes[BattleScene.activeHero].nextFrame();
            if(skillSprite.animIndex==1){
              if(skillSprite.nextFrame()) skillSprite.setAnimation(0);
              return;
            }
            if(skillSprite.nextFrame()){ // restore health and mana of the party
              BattleScene.stateTimer = 0;
              for(int i=0; i<BattleScene.heroes.length; ++i ){
                if(BattleScene.heroes[i].collidable){
                  BattleScene.heroes[i].healAmount = GameScreen.heroes[ BattleScene.heroes[i].layer ].maxHp;
                  BattleScene.heroes[i].manaGain = GameScreen.heroes[ BattleScene.heroes[i].layer ].maxMana;
                  BattleScene.heroes[i].heal();
                  BattleScene.heroes[i].gainMana();
                }
              }
              BattleScene.heroes[BattleScene.activeHero].setAnimation(0);
              BattleScene.prependAction(23, BattleScene.actionQueue);
              BattleScene.finishAction(slot);
            }
            return;
          // Every entry in heroes is marked, with no collidable check. Actions 41 and 23 are then
          // queued with the skill's status row.
          case 19:
          case 20:
            BattleScene.heroes[BattleScene.activeHero].nextFrame();
            if(skillSprite.nextFrame()){
              BattleScene.heroes[BattleScene.activeHero].setAnimation(0);
              skillSprite.setAnimation(0);
              for(int i=0;i<BattleScene.heroes.length; ++i) BattleScene.heroes[i].targeted = true;
              BattleScene.prependAction(41, BattleScene.actionQueue);
              BattleScene.prependAction(23, BattleScene.actionQueue);
              BattleScene.statusRow = Disciple.skillTable[skillIndex][0];
              BattleScene.finishAction(slot);
            }
            return;
          default: return;
        }
      // Reached through animation 1 with skill 5. It hits the active enemy on hero frames 3
      // through 7, five hits in all, and releases it on frame 9. Power comes from column 3 of
      // skillTable rather than from skillStatTable.
      case 14:
        if( BattleScene.heroes[BattleScene.activeHero].nextFrame() ){
          BattleScene.prependAction(23, BattleScene.actionQueue);
          BattleScene.finishAction(slot);
        }
        switch(BattleScene.heroes[BattleScene.activeHero].frameIndex){
          case 3:
            BattleScene.enemies[BattleScene.activeEnemy].setAnimation(2);
          // Frame 3 falls through to here after setting the hit pose, so it deals damage like
          // frames 4 to 7.
          case 4: case 5: case 6: case 7: {
            int healthDecrement = BattleScene.calcHeroSkillDamage( Disciple.skillTable[skillIndex][3], BattleScene.activeEnemy );
            BattleScene.enemies[BattleScene.activeEnemy].addDamageNumber(healthDecrement);
            BattleScene.enemies[BattleScene.activeEnemy].stats[0]-=Math.abs(healthDecrement);
            return;
          }
          case 9:
            BattleScene.enemies[BattleScene.activeEnemy].setAnimation(0);
            return;
          default:
            return;
        }
      default:
        return;
    }
  }

  /**
   * The clip is set to the whole screen first, so an effect drawn near an actor is not cut off by
   * an earlier clip. Drawing happens only in the hero's casting animations. The frame and phase
   * tests match updateHeroAction, so the sprite appears only while it controls the skill.
   */
  public static void drawHeroSkill(Graphics g){
    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    switch( BattleScene.heroes[BattleScene.activeHero].animIndex ){
      case 5:
      case 6:
        switch(skillIndex){
          case 0:
            // Drawn at the enemy position saved when the wind-up ended, not at the enemy's current
            // position.
            if(BattleScene.commandIndex==0? BattleScene.heroes[BattleScene.activeHero].frameIndex==7:BattleScene.heroes[BattleScene.activeHero].frameIndex==25)
              skillSprite.drawFrame(g, targetX, targetY);
            break;
          case 1: case 2: case 12: case 14:
            if(BattleScene.commandIndex==0? BattleScene.heroes[BattleScene.activeHero].frameIndex==7:BattleScene.heroes[BattleScene.activeHero].frameIndex==25)
              for(int i=0; i<BattleScene.enemies.length; ++i)
                if(BattleScene.enemies[i].collidable)
                  skillSprite.drawFrame(g, BattleScene.enemies[i].posX, BattleScene.enemies[i].posY);
            break;
          case 7:
            if(BattleScene.commandIndex==0? BattleScene.heroes[BattleScene.activeHero].frameIndex==7:BattleScene.heroes[BattleScene.activeHero].frameIndex==25)
              skillSprite.drawFrame(g, BattleScene.heroes[BattleScene.activeHero].posX -30, BattleScene.heroes[BattleScene.activeHero].posY);
            break;
          case 8: case 10:
            // Animation 1 is the phase on the caster; any other animation is drawn on targetHero.
            if(skillSprite.animIndex==1) skillSprite.drawFrame(g, BattleScene.heroes[BattleScene.activeHero].posX, BattleScene.heroes[BattleScene.activeHero].posY);
            else skillSprite.drawFrame(g, BattleScene.heroes[BattleScene.targetHero].posX, BattleScene.heroes[BattleScene.targetHero].posY);
            break;
          case 9:
            skillSprite.drawFrame(g, BattleScene.heroes[BattleScene.activeHero].posX, BattleScene.heroes[BattleScene.activeHero].posY);
            break;
          case 11: case 18: case 19:
            // The casting phase is drawn on the caster. The second phase is drawn once on each
            // collidable hero.
            if(skillSprite.animIndex==1) skillSprite.drawFrame(g, BattleScene.heroes[BattleScene.activeHero].posX, BattleScene.heroes[BattleScene.activeHero].posY);
            else for(int i=0; i<BattleScene.heroes.length; ++i)
              if(BattleScene.heroes[i].collidable) skillSprite.drawFrame(g, BattleScene.heroes[i].posX, BattleScene.heroes[i].posY);
            break;
          case 16:
            if(BattleScene.heroes[BattleScene.activeHero].frameIndex==11)
              skillSprite.drawFrame(g, BattleScene.enemies[BattleScene.activeEnemy].posX, BattleScene.enemies[BattleScene.activeEnemy].posY);
            break;
          default:
            break;
        }
        break;
      default:
        break;
    }
  }

  /**
   * Called repeatedly while an enemy acts. Branches on the enemy's animation and then on its
   * enemyId, which sets the positions, hit frames and camera shake. Attacks end through
   * finishEnemyAttack and skills through finishEnemySkill.
   */
  public static void updateEnemyAction(int slot){
    switch(BattleScene.enemies[BattleScene.activeEnemy].animIndex){
      // Places the enemy beside the active hero and starts its attack animation 1. It then queues
      // action 25 and closes the slot. The offset depends on enemyId: for example, with the hero
      // at posX 200, enemy 0 is placed at 135 and one row higher.
      case 0: // move to the hero
        switch( BattleScene.enemies[BattleScene.activeEnemy].enemyId ){
          case 0:
            BattleScene.enemies[BattleScene.activeEnemy].posX=BattleScene.heroes[BattleScene.activeHero].posX-65;
            BattleScene.enemies[BattleScene.activeEnemy].posY=BattleScene.heroes[BattleScene.activeHero].posY - 1;
            BattleScene.enemies[BattleScene.activeEnemy].setAnimation(1);
            BattleScene.prependAction(25, BattleScene.actionQueue);
            BattleScene.finishAction(slot);
            return;
          case 1: case 4:
            BattleScene.enemies[BattleScene.activeEnemy].posX=BattleScene.heroes[BattleScene.activeHero].posX-20;
            BattleScene.enemies[BattleScene.activeEnemy].posY=BattleScene.heroes[BattleScene.activeHero].posY + 1;
            BattleScene.enemies[BattleScene.activeEnemy].setAnimation(1);
            BattleScene.prependAction(25, BattleScene.actionQueue);
            BattleScene.finishAction(slot);
            return;
          case 2: case 3: case 5: case 8: case 9: case 10: case 11:
            BattleScene.enemies[BattleScene.activeEnemy].posX=BattleScene.heroes[BattleScene.activeHero].posX-30;
            BattleScene.enemies[BattleScene.activeEnemy].posY=BattleScene.heroes[BattleScene.activeHero].posY + 1;
            BattleScene.enemies[BattleScene.activeEnemy].setAnimation(1);
            BattleScene.prependAction(25, BattleScene.actionQueue);
            BattleScene.finishAction(slot);
            return;
          // When a skill is selected, these ids move to the screen centre from GameConfig and go
          // to skill animation 4, without closing the slot. Otherwise they attack from 40 pixels
          // to the hero's left.
          case 6: case 14:
            if(skillIndex!=-1){
              BattleScene.enemies[BattleScene.activeEnemy].posX=GameConfig.halfWidth;
              BattleScene.enemies[BattleScene.activeEnemy].posY=GameConfig.halfHeight;
              BattleScene.enemies[BattleScene.activeEnemy].setAnimation(4);
              return;
            }
            BattleScene.enemies[BattleScene.activeEnemy].posX=BattleScene.heroes[BattleScene.activeHero].posX-40;
            BattleScene.enemies[BattleScene.activeEnemy].posY=BattleScene.heroes[BattleScene.activeHero].posY + 1;
            BattleScene.enemies[BattleScene.activeEnemy].setAnimation(1);
            BattleScene.prependAction(25, BattleScene.actionQueue);
            BattleScene.finishAction(slot);
            return;
          // This id always starts its skill in place, and its effect sprite begins at animation 1.
          case 7:
            BattleScene.enemies[BattleScene.activeEnemy].setAnimation(4);
            skillSprite.setAnimation(1);
            return;
          case 12:
            // The y value is the average of all heroes' posY. For example, heroes at 100, 140 and
            // 180 give 140. The slot is left open here, and the attack animation closes it later.
            BattleScene.enemies[BattleScene.activeEnemy].posX=GameConfig.screenWidth-100;
            BattleScene.enemies[BattleScene.activeEnemy].posY=0;
            for(int i=0; i<BattleScene.heroes.length; ++i)
              BattleScene.enemies[BattleScene.activeEnemy].posY+=BattleScene.heroes[i].posY;
            BattleScene.enemies[BattleScene.activeEnemy].posY/=BattleScene.heroes.length;
            BattleScene.enemies[BattleScene.activeEnemy].setAnimation(1);
            return;
          // With a skill selected, these ids start animation 4 where they stand, without being
          // moved.
          case 13: case 15: case 16:
            if(skillIndex!=-1){
              BattleScene.enemies[BattleScene.activeEnemy].setAnimation(4);
              return;
            }
            BattleScene.enemies[BattleScene.activeEnemy].posX=BattleScene.heroes[BattleScene.activeHero].posX-40;
            BattleScene.enemies[BattleScene.activeEnemy].posY=BattleScene.heroes[BattleScene.activeHero].posY + 1;
            BattleScene.enemies[BattleScene.activeEnemy].setAnimation(1);
            BattleScene.prependAction(25, BattleScene.actionQueue);
            BattleScene.finishAction(slot);
            return;
          default: return;
        }
      // The hit frame is checked before nextFrame, so it is compared with the frame reached on the
      // previous call. When nextFrame reports the end, the switch breaks to finishEnemyAttack. Ids
      // with no branch here return and do nothing.
      case 1: // attack hero target
        switch( BattleScene.enemies[BattleScene.activeEnemy].enemyId ){
          case 0: case 4:
            if(BattleScene.enemies[BattleScene.activeEnemy].frameIndex==5)
              BattleScene.applyEnemyAttackDamage( 1, BattleScene.activeHero );
            if( !BattleScene.enemies[BattleScene.activeEnemy].nextFrame() ) return;
            break;
          case 1: case 2: case 3: case 8: case 9: case 10: case 11:
            if(BattleScene.enemies[BattleScene.activeEnemy].frameIndex==2)
              BattleScene.applyEnemyAttackDamage( 1, BattleScene.activeHero );
            if( !BattleScene.enemies[BattleScene.activeEnemy].nextFrame() ) return;
            break;
          // Two hits, on frames 3 and 6.
          case 5:
            if(BattleScene.enemies[BattleScene.activeEnemy].frameIndex==3 || BattleScene.enemies[BattleScene.activeEnemy].frameIndex==6)
              BattleScene.applyEnemyAttackDamage(1, BattleScene.activeHero);
            if( !BattleScene.enemies[BattleScene.activeEnemy].nextFrame() ) return;
            break;
          case 6:
            if( BattleScene.enemies[BattleScene.activeEnemy].frameIndex == 3 )
              BattleScene.applyEnemyAttackDamage(1, BattleScene.activeHero);
            if( !BattleScene.enemies[BattleScene.activeEnemy].nextFrame() ) return;
            break;
          // This id closes itself and returns before the shared finishEnemyAttack call below, so
          // that call never runs twice. On frame 9 every hero takes magic damage. Over frames 9 to
          // 12 cameraY moves 10, -7, 4 and then back to 0.
          case 12:
            if( BattleScene.enemies[BattleScene.activeEnemy].nextFrame() ) finishEnemyAttack(slot);
            // screen shake while the attack lands
            switch(BattleScene.enemies[BattleScene.activeEnemy].frameIndex){
              case 9:
                for(int i=0; i<BattleScene.heroes.length; ++i) BattleScene.applyEnemyMagicDamage(1, i);
                BattleScene.cameraY=10;
                break;
              case 10: BattleScene.cameraY=-7; break;
              case 11: BattleScene.cameraY=4; break;
              case 12: BattleScene.cameraY=0; break;
              default: break;
            }
            return;
          case 13:
            if( BattleScene.enemies[BattleScene.activeEnemy].frameIndex == 2 || BattleScene.enemies[BattleScene.activeEnemy].frameIndex == 7 )
              BattleScene.applyEnemyAttackDamage(1, BattleScene.activeHero);
            if( !BattleScene.enemies[BattleScene.activeEnemy].nextFrame() ) return;
            break;
          case 14: case 16:
            if(BattleScene.enemies[BattleScene.activeEnemy].frameIndex==4)
              BattleScene.applyEnemyAttackDamage( 1, BattleScene.activeHero );
            if( !BattleScene.enemies[BattleScene.activeEnemy].nextFrame() ) return;
            break;
          // Frame 3 hits only the active hero, while frame 8 hits every hero.
          case 15:
            switch(BattleScene.enemies[BattleScene.activeEnemy].frameIndex){
              case 3: BattleScene.applyEnemyAttackDamage(1, BattleScene.activeHero); break;
              case 8: for(int i=0; i<BattleScene.heroes.length; ++i) BattleScene.applyEnemyAttackDamage(1, i); break;
              default: break;
            }
            if( !BattleScene.enemies[BattleScene.activeEnemy].nextFrame() ) return;
            break;
          default: return;
        }
        finishEnemyAttack(slot);
        return;
      // Skill animation. Each id here runs its own timing, and when its animation ends it closes
      // through finishEnemySkill.
      case 4: // skill attack
        switch(BattleScene.enemies[BattleScene.activeEnemy].enemyId){
          // Runs in a single call: it switches straight to recoil animation 5 and offsets the
          // camera. It then moves to 85 pixels from the right edge at the heroes' average height
          // and deals one magic hit to every hero.
          case 6:
            BattleScene.enemies[BattleScene.activeEnemy].setAnimation(5);
            BattleScene.cameraX=-3;
            BattleScene.cameraY=10;
            BattleScene.enemies[BattleScene.activeEnemy].posX=GameConfig.screenWidth-85;
            BattleScene.enemies[BattleScene.activeEnemy].posY=0;
            for(int i=0; i<BattleScene.heroes.length; ++i)
              BattleScene.enemies[BattleScene.activeEnemy].posY+=BattleScene.heroes[i].posY;
            BattleScene.enemies[BattleScene.activeEnemy].posY/=BattleScene.heroes.length;
            for(int i=0; i<BattleScene.heroes.length; ++i) BattleScene.applyEnemyMagicDamage(1, i);
            break;
          // The enemy animation advances but does not control timing. The effect sprite ends the
          // skill and hits the active hero on its frames 1 and 3.
          case 7:
            BattleScene.enemies[BattleScene.activeEnemy].nextFrame();
            if(skillSprite.nextFrame()) finishEnemySkill(slot);
            if(skillSprite.frameIndex==1 || skillSprite.frameIndex==3)
              BattleScene.applyEnemyMagicDamage(1, BattleScene.activeHero);
            break;
          // The camera shakes with the enemy's frame: even frames give (-3, 5) and odd frames (3,
          // -5). The camera goes back to 0 when the enemy's animation ends. The effect sprite
          // advances on its own and hits every hero on its frames 1 and 5.
          case 13:
            if(BattleScene.enemies[BattleScene.activeEnemy].frameIndex%2==0){
              BattleScene.cameraX=-3; BattleScene.cameraY=5;
            }
            else{
              BattleScene.cameraX=3; BattleScene.cameraY=-5;
            }
            if( BattleScene.enemies[BattleScene.activeEnemy].nextFrame() ){
              finishEnemySkill(slot);
              BattleScene.cameraX=0; BattleScene.cameraY=0;
            }
            skillSprite.nextFrame();
            if(skillSprite.frameIndex==1 || skillSprite.frameIndex==5)
              for(int i=0; i<BattleScene.heroes.length; ++i) BattleScene.applyEnemyMagicDamage( 1, i );
            break;
          // The enemy animation runs until frame 23. From then on the effect sprite takes over,
          // ending the skill and hitting every hero once on its frame 1.
          case 15:
            if( BattleScene.enemies[BattleScene.activeEnemy].frameIndex == 23 ){
              if(skillSprite.nextFrame()) finishEnemySkill(slot);
              if(skillSprite.frameIndex==1)
                for(int i=0; i< BattleScene.heroes.length; ++i) BattleScene.applyEnemyMagicDamage( 1, i );
              break;
            }
            BattleScene.enemies[BattleScene.activeEnemy].nextFrame();
            return;
          // Until enemy frame 7, the sprite is reset to animation 1 on every call, so it starts
          // fresh when the trigger frame is reached. After that it hits every hero on its frames 1
          // and 3.
          case 16:
            if( BattleScene.enemies[BattleScene.activeEnemy].frameIndex == 7 ){
              if(skillSprite.nextFrame()) finishEnemySkill(slot);
              if(skillSprite.frameIndex==1 || skillSprite.frameIndex==3)
                for(int i=0; i<BattleScene.heroes.length; ++i) BattleScene.applyEnemyMagicDamage(1, i);
              break;
            }
            BattleScene.enemies[BattleScene.activeEnemy].nextFrame();
            skillSprite.setAnimation(1);
            break;
          default:
            break;
        }
        return;
      // Recoil after enemy 6's skill. The camera offsets shrink frame by frame, with y going -8,
      // 6, -4, 2, -2 and 1, and reach zero on frame 7. When the animation ends, finishEnemySkill
      // closes the action; because it resets the animation to 0, the switch below then reads the
      // new animation's frame.
      case 5: // recoil with fading screen shake
        if( BattleScene.enemies[BattleScene.activeEnemy].nextFrame() ) finishEnemySkill(slot);
        switch( BattleScene.enemies[BattleScene.activeEnemy].frameIndex){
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

  /**
   * Draws enemy skill effects only while the enemy is in skill animation 4. Id 7 is drawn on the
   * active hero. Ids 13, 15 and 16 are drawn on every hero, with no collidable check, and 15 and
   * 16 only once their trigger frame is reached.
   */
  public static void drawEnemySkill(Graphics g){
    switch( BattleScene.enemies[BattleScene.activeEnemy].animIndex ){
      case 4:
        switch(BattleScene.enemies[BattleScene.activeEnemy].enemyId){
          case 7:
            skillSprite.drawFrame(g, BattleScene.heroes[BattleScene.activeHero].posX, BattleScene.heroes[BattleScene.activeHero].posY);
            return;
          case 13:
            for(int i=0; i< BattleScene.heroes.length; ++i) skillSprite.drawFrame(g, BattleScene.heroes[i].posX, BattleScene.heroes[i].posY);
            return;
          case 15:
            if( BattleScene.enemies[BattleScene.activeEnemy].frameIndex == 23)
              for(int i=0; i< BattleScene.heroes.length; ++i) skillSprite.drawFrame(g, BattleScene.heroes[i].posX, BattleScene.heroes[i].posY);
            return;
          case 16:
            if(BattleScene.enemies[BattleScene.activeEnemy].frameIndex==7)
              for(int i=0; i<BattleScene.heroes.length; ++i) skillSprite.drawFrame(g, BattleScene.heroes[i].posX, BattleScene.heroes[i].posY);
            return;
          default:
            return;
        }
      default:
        break;
    }
  }

  /**
   * Shared ending for enemy skills: stateTimer is set to -1, the enemy returns to pose 0, action
   * 26 is queued, the slot is closed and statusRow is cleared to -1. A status roll follows only
   * when skillIndex is 0 or more and that row's column 0 is not -1. If nothing is inflicted,
   * statusRow stays -1 and action 41 is never queued.
   */
  private static void finishEnemySkill(int slot){
    boolean inflicted=false;
    BattleScene.stateTimer=-1;
    BattleScene.enemies[BattleScene.activeEnemy].setAnimation(0);
    BattleScene.prependAction(26, BattleScene.actionQueue);
    BattleScene.finishAction(slot);
    BattleScene.statusRow=-1;
    if(skillIndex>=0){
      if(Disciple.skillTable[skillIndex][0]!=-1){
        // a zero in the second column means the status hits the whole party
        if(Disciple.skillTable[skillIndex][1]==0) {
          for(int i=0; i<BattleScene.heroes.length; ++i){
            if(!BattleScene.heroes[i].isImmune() && Draw.randomInt(100) < Disciple.EFFECT_TABLE[ Disciple.skillTable[skillIndex][0] ][1]){
              inflicted=true;
              BattleScene.heroes[i].targeted = true;
            }
          }
          if(inflicted){
            BattleScene.statusRow=Disciple.skillTable[skillIndex][0];
            BattleScene.prependAction( 41, BattleScene.actionQueue );
          }
        }
        else{
          // This early return also skips the statusRow check below, which at that point still
          // holds -1.
          if(BattleScene.heroes[BattleScene.activeHero].isImmune()) return;
          if(Draw.randomInt(100) < Disciple.EFFECT_TABLE[ Disciple.skillTable[skillIndex][0] ][1]){
            BattleScene.heroes[BattleScene.activeHero].targeted=true;
            BattleScene.statusRow=Disciple.skillTable[skillIndex][0];
            BattleScene.prependAction( 41, BattleScene.actionQueue );
          }
        }
      }
      // Only status row 12 changes the effect sprite, which it sets to animation 2.
      switch(BattleScene.statusRow){
        case 12: skillSprite.setAnimation(2);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Shared ending for enemy attacks, using the same opening steps as finishEnemySkill but without
   * clearing statusRow. An immune or dodging hero gets no status. Otherwise the chance is the
   * enemy's stats[8]: a value of 25 succeeds whenever the Draw.randomInt(100) roll is below 25.
   */
  private static void finishEnemyAttack(int slot){
    BattleScene.stateTimer=-1;
    BattleScene.enemies[BattleScene.activeEnemy].setAnimation(0);
    BattleScene.prependAction(26, BattleScene.actionQueue);
    BattleScene.finishAction(slot);
    if( BattleScene.heroes[BattleScene.activeHero].isImmune() ) return;
    // the enemy's status chance and skill are kept in its stats
    if( Draw.randomInt(100) < BattleScene.enemies[BattleScene.activeEnemy].stats[8] && !BattleScene.heroes[ BattleScene.activeHero ].dodged){
      BattleScene.heroes[ BattleScene.activeHero ].targeted=true;
      BattleScene.prependAction(41, BattleScene.actionQueue);
      // The status row comes from column 0 of the skill named by stats[7]. skillIndex keeps this
      // new value after the call, and case 0 of updateEnemyAction reads it for several enemy ids.
      BattleScene.statusRow = Disciple.skillTable[ BattleScene.enemies[BattleScene.activeEnemy].stats[7] ][0];
      skillIndex = BattleScene.enemies[BattleScene.activeEnemy].stats[7];
      // The skill effect is loaded before skillSprite's animation is chosen below.
      BattleScene.loadSkillEffect(skillIndex);
      // Maps the status row to an effect animation: rows 0 and 12 use 2, row 1 uses 1 and row 2
      // uses 0. Any other row leaves the sprite unchanged.
      switch(BattleScene.statusRow){
        case 0: skillSprite.setAnimation(2);
          break;
        case 1: skillSprite.setAnimation(1);
          break;
        case 2: skillSprite.setAnimation(0);
          break;
        case 12: skillSprite.setAnimation(2);
          break;
        default:
          return;
      }
    }
  }
}
