package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Walking on the map, walls, the camera, followers, and the exits between scenes 0 and 1. */
public class WalkingTest extends GameSession {
    private int x(Object hero) throws Exception {
        return game.getInt(hero, "mapX");
    }

    private int y(Object hero) throws Exception {
        return game.getInt(hero, "mapY");
    }

    /** The camera's world position: the world point drawn at screen (0,0). */
    private int camX() throws Exception {
        // For example, scrollCol 2 and originX 0 give a camera x of 48.
        return game.getInt("SoundPlayer", "scrollCol") * 24 - game.getInt("SoundPlayer", "originX");
    }

    private int camY() throws Exception {
        return game.getInt("SoundPlayer", "scrollRow") * 24 - game.getInt("SoundPlayer", "originY");
    }

    private void waitForMapOfScene(final int scene) throws Exception {
        assertTrue("scene " + scene + " loaded", game.waitFor(20000, new GameHost.Check() {
            public boolean holds() throws Exception {
                return game.getInt("GameConfig", "sceneNumber") == scene && game.onMap();
            }
        }));
    }

    @Test
    public void leaderWalksWallsStopCameraFollowsPartyTrailsExitsChangeScene() throws Exception {
        game.newGame();
        final Object leader = game.hero(0);
        // The start is cell (7,6): x 7*24+12 = 180 at the cell centre, y 6*24+24 = 168 at the cell
        // bottom.
        assertEquals(7 * 24 + 12, x(leader));
        assertEquals(6 * 24 + 24, y(leader));

        // the leader walks 8 px per frame held
        game.hold(GameHost.UP, 6);
        game.frames(1);
        assertEquals(7 * 24 + 12, x(leader));
        // Six frames at 8 px is 48 px up from 168. The tolerance of 8 allows one frame more or
        // less.
        assertEquals(48, 168 - y(leader), 8);

        // the elder (3,3) gives his gift and hero 1 joins: walk to column 3, then into him
        game.walkUntil(GameHost.LEFT, new GameHost.Check() {
            public boolean holds() throws Exception {
                return x(leader) <= 3 * 24 + 12;
            }
        });
        game.walkUntil(GameHost.UP, new GameHost.Check() {
            public boolean holds() throws Exception {
                return game.getInt("GameScreen", "state") == 1;
            }
        });
        assertEquals("the camera stays at the map's top edge", 0, camY());
        assertTrue(game.finishScript(60000));
        assertEquals("hero 1 joined", 2, ((Object[]) game.get("GameScreen", "heroes")).length);
        Object follower = game.hero(1);

        // a wall stops it: held into the border column 0, the leader stays in column 1 (it slides along it)
        int yBefore = y(leader);
        game.hold(GameHost.LEFT, 14);
        // 1*24+4 = 28: the leader stops 4 px inside column 1 and never enters column 0.
        assertEquals("stopped in front of the wall", 1 * 24 + 4, x(leader));
        // Only LEFT is held, so any change in y comes from sliding along the wall.
        assertTrue("slid along the wall", y(leader) != yBefore);
        assertEquals("the camera stays at the map's left edge", 0, camX());

        // walking right past the screen centre scrolls the camera, keeping the leader near the centre;
        // the follower ends one cell behind
        game.walkUntil(GameHost.RIGHT, new GameHost.Check() {
            public boolean holds() throws Exception {
                return x(leader) >= 7 * 24 + 12;
            }
        });
        assertTrue("camera scrolled right", camX() > 0);
        // 120 px from the camera's left edge, within one frame's 8 px.
        assertEquals("leader kept at the screen centre", 120, x(leader) - camX(), 8);
        assertEquals("follower one cell behind", x(leader) - 24, x(follower));
        assertEquals(y(leader), y(follower));

        // down through the gap in row 9: the camera follows, then stops at the map's bottom edge
        game.walkUntil(GameHost.DOWN, new GameHost.Check() {
            public boolean holds() throws Exception {
                return y(leader) >= 17 * 24 + 24;
            }
        });
        // 20 rows of 24 px is 480, and 480 - 320 = 160. With scrollRow 6 (144 px), originY must be
        // -16.
        assertEquals("camera clamped at the bottom", 20 * 24 - 320, camY());
        assertEquals(6, game.getInt("SoundPlayer", "scrollRow"));
        assertEquals("follower one cell behind", y(leader) - 24, y(follower));
        assertEquals(x(leader), x(follower));

        // the exit in row 19 loads scene 1 at its entry 0
        game.walkUntil(GameHost.DOWN, new GameHost.Check() {
            public boolean holds() throws Exception {
                return game.getInt("GameConfig", "sceneNumber") == 1;
            }
        });
        waitForMapOfScene(1);
        assertEquals(7 * 24 + 12, x(game.hero(0)));
        assertEquals(2 * 24 + 24, y(game.hero(0)));
        assertEquals(2, game.getInt("SoundPlayer", "scrollCol"));
        assertEquals(0, game.getInt("SoundPlayer", "scrollRow"));

        // its exit (row 0) leads back to scene 0's entry 1: (7,17), camera (2,6)
        game.walkUntil(GameHost.UP, new GameHost.Check() {
            public boolean holds() throws Exception {
                // The walk also stops if the state leaves 0, so it does not keep pressing during a
                // transition.
                return game.getInt("GameScreen", "state") != 0 || game.getInt("GameConfig", "sceneNumber") != 1;
            }
        });
        waitForMapOfScene(0);
        assertEquals(7 * 24 + 12, x(game.hero(0)));
        assertEquals(17 * 24 + 24, y(game.hero(0)));
        assertEquals(2, game.getInt("SoundPlayer", "scrollCol"));
        assertEquals(6, game.getInt("SoundPlayer", "scrollRow"));
    }

    /** Held into the wall of row 9, the leader slides along it, never into it, until the gap (columns 7-8) lets it through. */
    @Test
    public void wallSlideLeadsThroughTheGapOnly() throws Exception {
        game.newGame();
        final Object leader = game.hero(0);
        game.walkUntil(GameHost.LEFT, new GameHost.Check() {
            public boolean holds() throws Exception {
                return x(leader) <= 4 * 24 + 12;
            }
        });
        // A one-element array lets the anonymous check count, since the locals it captures must be
        // final.
        final int[] inWall = {0};
        game.walkUntil(GameHost.DOWN, new GameHost.Check() {
            public boolean holds() throws Exception {
                int x = x(leader), y = y(leader);
                // && binds tighter than ||. A hit is inside row 9 outside gap columns 7-8, or
                // anywhere in border column 0 or 15.
                if (y > 9 * 24 && y < 10 * 24 && x / 24 != 7 && x / 24 != 8 || x < 24 || x >= 15 * 24) {
                    inWall[0]++;
                }
                // Done once the leader is past row 10's bottom, 10*24+24 = 264, which is only
                // reachable through the gap.
                return y >= 10 * 24 + 24;
            }
        });
        assertEquals("never stood in a wall", 0, inWall[0]);
        assertTrue("came through the gap", x(leader) / 24 == 7 || x(leader) / 24 == 8);
    }
}
