package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Roaming monsters, the battle and its end; the damage and level-up rules. */
public class BattleTest extends GameSession {
    /**
     * Static fields of the battle are read through this class name.
     */
    private static final String BS = "BattleScene";
    /** Command menu entries (BattleScene.commandIndex) */
    private static final int SKILL = 0, ATTACK = 1, DEFEND = 2, ITEM = 3, FURY = 4;

    // ---- helpers ----

    private Object enemy(int i) throws Exception {
        return ((Object[]) game.get(BS, "enemies"))[i];
    }

    private int hp(Object enemy) throws Exception {
        // stats[0] is HP; stats[2] is the defence taken off the attack in the damage rule below.
        return ((int[]) game.get(enemy, "stats"))[0];
    }

    /** The last damage number queued over an enemy. */
    private int lastDamage(Object enemy) throws Exception {
        int head = game.getInt(enemy, "damageNumberHead");
        // damageNumbers is a ring of 10 and head is the next free slot: after the first hit head
        // is 1, and (1 + 9) % 10 = 0 is the slot just filled.
        return ((int[][]) game.get(enemy, "damageNumbers"))[(head + 9) % 10][0];
    }

    /** HP and status count of each enemy still standing. */
    private String enemySigns() throws Exception {
        StringBuilder b = new StringBuilder();
        for (Object e : (Object[]) game.get(BS, "enemies")) {
            // Hidden enemies count as fallen and are left out.
            if (!(Boolean) game.get(e, "hidden")) {
                Object[] effects = (Object[]) game.get(e, "effects");
                // HP below 0 shows as 0, so a further hit on a fallen enemy does not change the
                // signs.
                b.append(Math.max(0, hp(e))).append('/').append(effects == null ? 0 : effects.length).append(' ');
            }
        }
        return b.toString();
    }

    private int count(int itemId) throws Exception {
        byte[][] list = (byte[][]) game.get("InventoryMenu", "itemList");
        for (int i = 0; i < game.getInt("InventoryMenu", "itemCount"); i++) {
            // Each row is {item id, count}; only the first itemCount rows are in use, and an item
            // not found counts 0.
            if (list[i][0] == itemId) {
                return list[i][1];
            }
        }
        return 0;
    }

    private String text() throws Exception {
        char[] t = (char[]) game.get("ScriptEngine", "textChars");
        return t == null ? "" : new String(t);
    }

    /** True while the battle runs the given action and waits for the party (not the enemies' phase). */
    private boolean active(int action) throws Exception {
        Object queue = game.get(BS, "actionQueue");
        // During the enemies' phase the party takes no keys, so nothing counts as active.
        if (queue == null || (Boolean) game.get(BS, "enemyPhase")) {
            return false;
        }
        int[] actions = (int[]) game.get(queue, "actions");
        boolean[] done = (boolean[]) game.get(queue, "actionDone");
        for (int i = 0; i < actions.length; i++) {
            if (!done[i] && actions[i] == action) {
                return true;
            }
        }
        return false;
    }

    /**
     * Action numbers used here: 1 command menu, 2 enemy target, 6 skill or item list, 7 hero
     * target, 14 victory panel, 16 defeat panel.
     */
    private void await(final int action) throws Exception {
        assertTrue("battle action " + action, game.waitFor(40000, () -> active(action)));
    }

    /** Waits for the command menu (or the victory panel); returns the acting hero, or -1 once won. */
    private int nextTurn() throws Exception {
        assertTrue("next turn", game.waitFor(60000, () -> active(1) || active(14)));
        return active(1) ? game.getInt(BS, "activeHero") : -1;
    }

    /** 攻: with several enemies standing, OK on the target the cursor starts on; a lone enemy is hit at once. */
    private void attack() throws Exception {
        int standing = 0;
        for (Object e : (Object[]) game.get(BS, "enemies")) {
            standing += (Boolean) game.get(e, "hidden") ? 0 : 1;
        }
        command(ATTACK);
        if (standing > 1) {
            // With one enemy the blow lands without a target step, so waiting for action 2 would
            // time out.
            await(2);
            game.press(GameHost.OK);
        }
    }

    /** Turns the command menu to an entry and takes it. */
    private void command(int entry) throws Exception {
        await(1);
        // RIGHT moves one entry; waiting after each press keeps the index read in step with the
        // menu.
        while (game.getInt(BS, "commandIndex") != entry) {
            game.press(GameHost.RIGHT);
            await(1);
        }
        game.press(GameHost.OK);
    }

    /** Walks a step at a time until a monster is touched; waits for the battle's command menu. */
    private void walkIntoMonster(int key, int maxSteps) throws Exception {
        // Stops as soon as the transition starts, so no key is held into the battle.
        for (int i = 0; i < maxSteps && !(Boolean) game.get("GameScreen", "transitioning"); i++) {
            game.hold(key, 1);
        }
        await(1);
        // State 4 is the battle.
        assertEquals(4, game.getInt("GameScreen", "state"));
    }

    /** From the start cell, down through the gap to the monster at (3,14). */
    private void randomBattleFromStart() throws Exception {
        game.hold(GameHost.DOWN, 22);
        walkIntoMonster(GameHost.LEFT, 12);
    }

    /** True while the script shows a choice box. */
    private boolean choosing() throws Exception {
        for (Object e : (Object[]) game.get("ScriptEngine", "effectSlots")) {
            // Opcode 39 is the choice box; an unfinished one is still on screen.
            if (e != null && game.getInt(e, "type") == 39 && !(Boolean) game.get(e, "finished")) {
                return true;
            }
        }
        return false;
    }

    /** Steps up into the NPC above, pages the dialogue and takes the choice given, until the battle takes keys. */
    private void talkIntoBattle(int option) throws Exception {
        game.press(GameHost.UP);
        long end = System.currentTimeMillis() + 30000;
        // OK pages each line; at a choice, DOWN first moves to the wanted option.
        while (game.getInt("GameScreen", "state") != 4) {
            assertTrue("the script starts a battle", System.currentTimeMillis() < end);
            if (choosing()) {
                for (int i = 0; i < option; i++) {
                    game.press(GameHost.DOWN);
                }
            }
            game.press(GameHost.OK);
        }
        await(1);
    }

    /** Runs the victory panels to their end, pressing OK at each level-up; returns the level-up messages. */
    private String victory() throws Exception {
        assertTrue("victory", game.waitFor(60000, () -> active(14)));
        StringBuilder messages = new StringBuilder();
        long end = System.currentTimeMillis() + 60000;
        // The panels are over once the battle drops its heroes array.
        while (game.get(BS, "heroes") != null) {
            assertTrue("the victory panels end", System.currentTimeMillis() < end);
            // resultStep 4 is a level-up message waiting for OK.
            if (active(14) && game.getInt(BS, "resultStep") == 4) {
                messages.append(game.get(BS, "message")).append(' ');
                game.press(GameHost.OK);
            } else {
                game.frames(1);
            }
        }
        return messages.toString().trim();
    }

    /** Defends at each command menu until the check holds (the enemies win). */
    private void defendUntil(GameHost.Check done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.holds()) {
            assertTrue("the enemies win", System.currentTimeMillis() < end);
            if (active(1)) {
                // Only the command menu takes a command; in other phases frames just pass.
                command(DEFEND);
            } else {
                game.frames(1);
            }
        }
    }

    /** Opens the battle shop (right soft key in the command menu) and buys one of an item. */
    private void buyInBattle(int itemId) throws Exception {
        await(1);
        game.press(GameHost.RIGHT_SOFT);
        await(6);
        scrollTo(itemId);
        game.press(GameHost.OK);
        // The shop's reply must show before OK closes it; RIGHT_SOFT then leaves the shop.
        assertEquals("\u8d2d\u4e70\u6210\u529f", game.get(BS, "message"));
        game.press(GameHost.OK);
        await(6);
        game.press(GameHost.RIGHT_SOFT);
        await(1);
    }

    /** 物: picks an item from the battle list and uses it (OK on the list). */
    private void useItem(int itemId) throws Exception {
        command(ITEM);
        await(6);
        scrollTo(itemId);
        game.press(GameHost.OK);
    }

    /** Moves down an item list (battle shop or bag) to an item. */
    private void scrollTo(int itemId) throws Exception {
        // At most 13 presses; if the item is not reached by then the assert below fails.
        for (int i = 0; i < 13 && game.getInt(BS, "selectedItemId") != itemId; i++) {
            game.press(GameHost.DOWN);
        }
        assertEquals(itemId, game.getInt(BS, "selectedItemId"));
    }

    /** Waits for the script to show a line starting with the text. */
    private void awaitLine(final String start) throws Exception {
        // State 1 is a script dialogue.
        boolean shown = game.waitFor(20000, () -> game.getInt("GameScreen", "state") == 1 && text().startsWith(start));
        assertTrue("shown: " + text(), shown);
    }

    // ---- monsters ----

    @Test
    public void roamingMonsterWandersChasesAndStartsABattle() throws Exception {
        game.newGame();
        Object[] monsters = (Object[]) game.get("GameScreen", "enemies");
        assertEquals(2, monsters.length);
        Object monster = monsters[0];
        assertEquals(3, game.getInt(monster, "cellCol"));
        assertEquals(14, game.getInt(monster, "cellRow"));
        Set<String> places = new HashSet<String>();
        for (int i = 0; i < 50; i++) {
            places.add(game.getInt(monster, "offsetX") + "," + game.getInt(monster, "offsetY"));
            game.frames(1);
        }
        assertTrue("it wanders", places.size() > 1);
        assertFalse("but does not chase a hero far away", (Boolean) game.get(monster, "chasing"));

        randomBattleFromStart();
        assertTrue("it chased the hero", (Boolean) game.get(monster, "chasing"));
        assertFalse("and is gone from the map for now", (Boolean) game.get(monster, "collidable"));
        assertTrue((Boolean) game.get(BS, "randomBattle"));
        assertEquals("a random battle has five enemies", 5, ((Object[]) game.get(BS, "enemies")).length);
        for (int i = 0; i < 5; i++) {
            // Each enemy of a random battle starts with 15 HP.
            assertEquals("小妖", 15, hp(enemy(i)));
        }
        assertEquals(1, ((Object[]) game.get(BS, "heroes")).length);
    }

    // ---- commands ----

    @Test
    public void battleCommands() throws Exception {
        game.newGame();
        game.takeEldersGift();
        game.hold(GameHost.RIGHT, 12);
        game.hold(GameHost.DOWN, 28);
        walkIntoMonster(GameHost.LEFT, 12);
        Object h0 = game.hero(0), h1 = game.hero(1);
        assertEquals("both heroes fight", 2, ((Object[]) game.get(BS, "heroes")).length);

        // hero 0 attacks the target he moves to
        assertEquals(0, nextTurn());
        command(ATTACK);
        await(2);
        int first = game.getInt(BS, "activeEnemy");
        game.press(GameHost.DOWN);
        int target = game.getInt(BS, "activeEnemy");
        assertTrue("the target moves", target != first);
        game.press(GameHost.OK);
        Object hit = enemy(target);
        assertTrue("the target is hit", game.waitFor(10000, () -> hp(hit) < 15));
        // At least 15: the blow is enough to fell a 15 HP enemy.
        assertTrue("its damage number is queued", lastDamage(hit) >= 15);

        // hero 1 casts 狂怒 (skill 4) on himself: it costs MP and its status lands
        assertEquals(1, nextTurn());
        int mp = game.getInt(h1, "mana");
        int atk = game.getInt(h1, "physicalAttack");
        command(SKILL);
        await(6);
        // Hero 1's list starts with skill 4, so OK takes it without moving.
        assertEquals(4, ((int[]) game.get(BS, "listEntries"))[0]);
        game.press(GameHost.OK);
        assertEquals("MP cost", mp - 30, game.getInt(h1, "mana"));
        Object unit1 = ((Object[]) game.get(BS, "heroes"))[1];
        assertTrue("the status lands", game.waitFor(10000, () -> game.get(unit1, "effects") != null));
        assertEquals("狂怒 doubles the attack", 2 * atk, game.getInt(h1, "physicalAttack"));

        // the enemies' turn hurts the party
        int before = game.getInt(h0, "hp") + game.getInt(h1, "hp");
        assertEquals(0, nextTurn());
        assertTrue("enemies hit", game.getInt(h0, "hp") + game.getInt(h1, "hp") < before);

        // hero 0 casts 仙极火道 (skill 0, 20 MP) on an enemy: its burn lands
        assertEquals(0, nextTurn());
        int mp0 = game.getInt(h0, "mana");
        command(SKILL);
        await(6);
        // at skill level 1 (hero level 22, set here to skip the fights) it costs 40 MP: 39 is too few
        int[] skillLevels = (int[]) game.get(h0, "skillLevels");
        skillLevels[0] = 1;
        game.set(h0, "mana", 39);
        game.press(GameHost.OK);
        assertTrue("still choosing the skill", active(6));
        assertEquals(39, game.getInt(h0, "mana"));
        // Level and MP put back so the real cast, at 20 MP, goes through.
        skillLevels[0] = 0;
        game.set(h0, "mana", mp0);
        game.press(GameHost.OK);
        await(2);
        Object burnt = enemy(game.getInt(BS, "activeEnemy"));
        game.press(GameHost.OK);
        assertEquals("MP cost", mp0 - 20, game.getInt(h0, "mana"));
        assertTrue("the burn lands", game.waitFor(15000, () -> game.get(burnt, "effects") != null));

        // then, turn by turn: 回春丹 on a hero down to 70% of his max HP (heals 30%), a fury skill once a hero's
        // fury (10 a blow given or taken) reaches 100, else defend
        boolean healed = false, raged = false;
        for (int turn = nextTurn(); !(healed && raged); turn = nextTurn()) {
            assertTrue("the battle lasts until the item and the fury skill are used", turn >= 0);
            Object h = game.hero(turn);
            int patient = -1;
            for (int i = 0; i < 2; i++) {
                // Integer maths: maxHp 120 gives a threshold of 84.
                if (game.getInt(game.hero(i), "hp") <= game.getInt(game.hero(i), "maxHp") * 70 / 100) {
                    patient = i;
                }
            }
            if (!healed && patient >= 0) {
                Object p = game.hero(patient);
                // maxHp 120 heals 36.
                int expected = game.getInt(p, "hp") + game.getInt(p, "maxHp") * 30 / 100;
                useItem(80);
                await(7);
                while (game.getInt(BS, "targetHero") != patient) {
                    game.press(GameHost.DOWN);
                }
                game.press(GameHost.OK);
                // A count of 2 after one use means the party held three.
                assertEquals("one 回春丹 used", 2, count(80));
                int[] most = {0};
                // Keeps the highest HP up to the next turn, since enemy blows may lower it before
                // it is read.
                game.waitFor(10000, () -> {
                    most[0] = Math.max(most[0], game.getInt(p, "hp"));
                    return active(1) || active(14);
                });
                assertEquals("healed once, by 30%", expected, most[0]);
                healed = true;
            } else if (game.getInt(h, "fury") >= 100) {
                int fury = game.getInt(h, "fury");
                String enemies = enemySigns();
                command(FURY);
                await(6);
                game.press(GameHost.OK);
                // Some fury skills ask for a target and others strike at once; the target step is
                // answered only if it shows within a second.
                if (game.waitFor(1000, () -> active(2))) {
                    game.press(GameHost.OK);
                }
                assertEquals("fury cost", fury - 100, game.getInt(h, "fury"));
                assertTrue("the fury skill hits or marks the enemies",
                        game.waitFor(20000, () -> !enemies.equals(enemySigns())));
                raged = true;
            } else {
                command(DEFEND);
                assertTrue((Boolean) game.get(((Object[]) game.get(BS, "heroes"))[turn], "defending"));
            }
        }
    }

    // ---- end of battle ----

    @Test
    public void victoryGivesRewardsThenTheEscapeItemEndsABattle() throws Exception {
        game.newGame();
        randomBattleFromStart();
        Object h0 = game.hero(0);
        short[] drops = (short[]) game.get(BS, "dropItems");
        int drops80 = 0, drops81 = 0;
        for (short d : drops) {
            // Enemies here drop only items 80 and 81, as the next assert checks.
            drops80 += d == 80 ? 1 : 0;
            drops81 += d == 81 ? 1 : 0;
        }
        assertEquals(drops.length, drops80 + drops81);
        // Taken before the fight, to compare with the stats after the level-up.
        int[] stats = {game.getInt(h0, "maxHp"), game.getInt(h0, "maxMana"), game.getInt(h0, "physicalAttack"),
                game.getInt(h0, "physicalDefense"), game.getInt(h0, "magicAttack"), game.getInt(h0, "magicDefense")};

        // 冰玄剑道 (skill 1) hits all five: each dies
        command(SKILL);
        await(6);
        // DOWN moves from skill 0 to skill 1.
        game.press(GameHost.DOWN);
        game.press(GameHost.OK);
        String messages = victory();
        assertEquals("\u747e\u745c\u5347\u52302\u7ea7", messages);
        assertTrue("back on the map", game.waitFor(10000, () -> game.onMap()));
        assertEquals("gold of the five", 50, game.getInt("InventoryMenu", "gold"));
        assertEquals(drops80, count(80));
        assertEquals(drops81, count(81));
        // 5 x 12 exp: past the 50 that level 1 needs, the rest carries over
        assertEquals(2, game.getInt(h0, "level"));
        assertEquals(10, game.getInt(h0, "exp"));
        assertEquals(70, game.getInt(h0, "nextLevelExp"));
        // Level 2 gains of hero 0, in the order of names.
        int[] gains = {15, 20, 1, 2, 3, 3};
        String[] names = {"maxHp", "maxMana", "physicalAttack", "physicalDefense", "magicAttack", "magicDefense"};
        for (int i = 0; i < 6; i++) {
            assertEquals(names[i], stats[i] + gains[i], game.getInt(h0, names[i]));
        }

        // the won gold buys 遁地符 in the battle shop of the next random battle; it ends the battle
        walkIntoMonster(GameHost.RIGHT, 30);
        buyInBattle(85);
        // The purchase spends exactly the 50 gold won.
        assertEquals(0, game.getInt("InventoryMenu", "gold"));
        assertEquals(1, count(85));
        useItem(85);
        await(7);
        game.press(GameHost.OK);
        assertTrue("escaped to the map", game.waitFor(10000, () -> game.onMap()));
        assertEquals(0, count(85));
        // An escape gives no gold and no exp.
        assertEquals("no rewards", 0, game.getInt("InventoryMenu", "gold"));
        assertEquals(10, game.getInt(h0, "exp"));
    }

    @Test
    public void defeatInARandomBattleReturnsToTheTitle() throws Exception {
        game.newGame();
        game.hold(GameHost.DOWN, 42);
        assertTrue("scene 1", game.waitFor(20000, () -> "\u9547\u5916\u8352\u91ce".equals(game.get("ScriptEngine", "sceneName")) && game.onMap()));
        game.hold(GameHost.RIGHT, 6);
        game.hold(GameHost.DOWN, 24);
        walkIntoMonster(GameHost.DOWN, 12);

        // 魔将's defence is far above the hero's attack: a hit does the least damage, 1 (2 if critical)
        command(ATTACK);
        await(2);
        Object target = enemy(game.getInt(BS, "activeEnemy"));
        game.press(GameHost.OK);
        // head 1 means exactly one damage number has been queued.
        assertTrue(game.waitFor(10000, () -> game.getInt(target, "damageNumberHead") == 1));
        int damage = lastDamage(target);
        assertTrue("damage " + damage, damage == 1 || damage == 2);

        // Action 16 is the defeat panel.
        defendUntil(() -> active(16));
        assertEquals("the party has fallen", 0, game.getInt(game.hero(0), "hp"));
        game.press(GameHost.OK);
        game.mainMenu();
    }

    @Test
    public void scriptedBattlesHandTheirResultToTheScript() throws Exception {
        game.newGame();
        game.takeEldersGift();
        game.hold(GameHost.DOWN, 1);
        game.hold(GameHost.RIGHT, 24);

        // 切磋: the escape item is refused here; the puppet falls to one blow
        talkIntoBattle(0);
        assertFalse((Boolean) game.get(BS, "randomBattle"));
        buyInBattle(85);
        assertEquals(150, game.getInt("InventoryMenu", "gold"));
        useItem(85);
        // The escape item is refused in a scripted battle; the count check after the battle shows
        // it was kept.
        assertEquals("\u65e0\u6cd5\u4f7f\u7528", game.get(BS, "message"));
        game.press(GameHost.OK);
        await(6);
        game.press(GameHost.RIGHT_SOFT);
        attack();
        // 20 + 30 exp: exactly the 50 that level 1 needs
        assertEquals("\u747e\u745c\u5347\u52302\u7ea7", victory());
        awaitLine("\u597d\u8eab\u624b");
        // defeated is 0 after a win and 1 after a loss.
        assertEquals(0, game.getInt(BS, "defeated"));
        assertTrue(game.finishScript(30000));
        assertEquals(1, count(85));
        assertEquals("the drop", 4, count(80));
        // 150 plus the battle's 10 gold.
        assertEquals(160, game.getInt("InventoryMenu", "gold"));
        assertEquals(2, game.getInt(game.hero(0), "level"));
        assertEquals(0, game.getInt(game.hero(0), "exp"));

        // 挑战魔将: the party falls and the script goes on in its lost branch, on the map
        talkIntoBattle(1);
        defendUntil(() -> game.getInt("GameScreen", "state") != 4);
        awaitLine("\u9b54\u5c06\u7684\u529b\u91cf");
        assertEquals(1, game.getInt(BS, "defeated"));
        assertTrue(game.finishScript(30000));
        assertEquals("GameScreen", game.screenName());
    }

    // ---- rules ----

    @Test
    public void normalAttackIsAttackLessDefenceWithCriticalHits() throws Exception {
        game.newGame();
        randomBattleFromStart();
        int attack = game.getInt(game.hero(0), "physicalAttack");
        // A roll may land up to 10% of the attack away from its centre: base, or 2 * base on a
        // critical.
        int spread = attack / 10;
        command(ATTACK);
        await(2);
        Object target = enemy(game.getInt(BS, "activeEnemy"));
        int base = attack - ((int[]) game.get(target, "stats"))[2];
        game.press(GameHost.OK);
        assertTrue(game.waitFor(10000, () -> game.getInt(target, "damageNumberHead") == 1));
        int hit = lastDamage(target);
        assertTrue("hit " + hit, Math.abs(hit - base) < spread || Math.abs(hit - 2 * base) < 2 * spread);

        // many rolls of the same rule: all in range, and about the hero's crit % (25) of them doubled
        int enemyIndex = game.getInt(BS, "activeEnemy");
        int crits = 0, rolls = 400;
        int critPercent = (Integer) game.call(game.hero(0), "getCritPercent");
        for (int i = 0; i < rolls; i++) {
            // Rolls the damage rule directly, without playing the battle.
            int d = (Integer) game.call(BS, "calcHeroAttackDamage", 1, enemyIndex);
            if (Math.abs(d - 2 * base) < 2 * spread) {
                crits++;
            } else {
                assertTrue("roll " + d, Math.abs(d - base) < spread);
            }
        }
        // The tolerance is 10% of the rolls: at 25% crit, 400 rolls expect 100 crits and accept
        // 61..139.
        assertTrue("crits " + crits, Math.abs(crits - rolls * critPercent / 100) < rolls / 10);
    }

    @Test
    public void experiencePastTheThresholdRaisesLevelsAndStats() throws Exception {
        game.newGame();
        Object h0 = game.hero(0);
        int maxHp = game.getInt(h0, "maxHp"), attack = game.getInt(h0, "physicalAttack");
        // the script's give-exp path: 50 + 70 + 90 - 1 = two levels, 89 short of 90 for the third
        game.call(h0, "applyChange", -2, 209);
        assertEquals(3, game.getInt(h0, "level"));
        assertEquals(89, game.getInt(h0, "exp"));
        assertEquals(90, game.getInt(h0, "nextLevelExp"));
        // Two levels of gains: 15 HP and 1 attack each.
        assertEquals(maxHp + 30, game.getInt(h0, "maxHp"));
        assertEquals(attack + 2, game.getInt(h0, "physicalAttack"));
        assertEquals("HP refilled to the new max", maxHp + 30, game.getInt(h0, "hp"));
        // One more point makes 90: the exp is used up and goes back to 0.
        game.call(h0, "applyChange", -2, 1);
        assertEquals(4, game.getInt(h0, "level"));
        assertEquals(0, game.getInt(h0, "exp"));
    }
}
