/*
 * Checks single rules of Player, Enemy, MapView and GameView.wrapText by calling their methods
 * directly on one game that startPaused brings up at stage 1. All tests share that game and its
 * one Player, and the game is stopped once after the last test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that play rests on, checked on a game started from GameMidlet and paused, so that only
 * the test moves its player and enemies.
 */
public class RulesTest {
    private static Host host;
    private static Player player;

    @BeforeClass
    public static void startPaused() throws Exception {
        // A stored stage 1 makes the menu open on Continue (sceneId 1), so -5 starts stage 1 at
        // once.
        host = new Host(1).menu();
        host.press(-5);
        host.playing();
        host.pause(true);
        player = host.view.player;
    }

    @AfterClass
    public static void stop() throws Exception {
        host.stop();
    }

    @Before
    public void freshPlayer() {
        // Every test starts under type 1. The damage test switches to type 3 and relies on this
        // call to switch back.
        player.setType(1);
    }

    @Test
    public void wrapTextBreaksLines() {
        Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
        // spaces break Latin words, and the space costs no width
        assertArrayEquals(new String[] {"ab", "cd"},
                GameView.wrapText("ab cd", font.stringWidth("ab cd") - 1, font));
        // CJK characters break alone
        assertArrayEquals(new String[] {"\u4e2d\u6587", "\u5b57"},
                GameView.wrapText("\u4e2d\u6587\u5b57", font.stringWidth("\u4e2d\u6587\u5b57") - 1, font));
        // a newline ends a line however wide the line may be
        assertArrayEquals(new String[] {"ab", "cd"}, GameView.wrapText("ab\ncd", 1000, font));
        // a piece too wide alone is cut
        assertArrayEquals(new String[] {"aaa", "aaa", "a"},
                GameView.wrapText("aaaaaaa", font.stringWidth("aaa") + 1, font));
    }

    @Test
    public void scoreGivesOneHealthPerLevelAndStopsAt9000() {
        // Worked case: 190 points leave 5 health, and 420 more give level 3 and 6 health. Adding
        // 9000 would make 9610, but the score stays at 9000 while health still rises to 7.
        player.addScore(190);
        assertEquals(5, player.hp);
        player.addScore(420);
        assertEquals(3, player.level);
        assertEquals(6, player.hp);
        player.addScore(9000);
        assertEquals(9000, player.score);
        assertEquals(7, player.hp);
    }

    @Test
    public void healthStaysWithinZeroAndNine() {
        player.addHealth(10);
        assertEquals(9, player.hp);
        player.loseHealth(20);
        assertEquals(0, player.hp);
    }

    @Test
    public void damageHurtsOrKillsByControlScheme() {
        // Under type 1 a blow of 1 gives state 18, and health stands at 4 after a second blow. A
        // blow of 9 from state 0 empties health and gives state 19, which a further blow does not
        // change.
        player.takeDamage(1, 0);
        assertEquals(18, player.state);
        player.takeDamage(1, 0);
        assertEquals(4, player.hp);
        player.setState(0);
        player.takeDamage(9, 0);
        assertEquals(0, player.hp);
        assertEquals(19, player.state);
        player.takeDamage(1, 0);
        assertEquals(19, player.state);

        // Type 3 has its own states: 30 when hurt, and 36 for a heavy blow from state 27. Health
        // was 0 before setType(3) and is 4 after two blows of 1, so setType restores it.
        player.setType(3);
        player.takeDamage(1, 0);
        assertEquals(30, player.state);
        player.takeDamage(1, 0);
        assertEquals(4, player.hp);
        player.setState(27);
        player.takeDamage(4, 0);
        assertEquals(36, player.state);
    }

    @Test
    public void weaponAndBoostSwitchesSkipEmptySlots() {
        // Slot 0 stays chosen while other slots are empty. With only slot 2 filled, slot 1 is
        // skipped and the next switch wraps back to 0.
        player.nextWeapon();
        assertEquals(0, player.weapon);
        player.ammo[2] = 1;
        player.nextWeapon();
        assertEquals(2, player.weapon);
        player.nextWeapon();
        assertEquals(0, player.weapon);

        player.boostCounts[1] = 1;
        player.nextBoost();
        assertEquals(1, player.boostIndex);
        assertEquals(13, player.boostX);
        assertEquals(20, player.boostY);
        player.nextBoost();
        assertEquals(0, player.boostIndex);
        assertEquals(0, player.boostY);
    }

    @Test
    public void theMapIsEmptyOutsideItsEdges() {
        // Both cells read lie inside the stage-1 map; row -1, row 30, column -1 and column 112 all
        // give 0.
        MapView map = host.view.mapView;
        assertEquals(22, map.getTile(29, 0));
        assertEquals(75, map.getTile(10, 3));
        assertEquals(0, map.getTile(-1, 3));
        assertEquals(0, map.getTile(30, 3));
        assertEquals(0, map.getTile(29, -1));
        assertEquals(0, map.getTile(29, 112));
    }

    @Test
    public void enemiesIgnoreHitsWhileHurtOrDying() {
        // Kind 1 takes a blow into state 3 at 1 health and ignores a second blow there. From state
        // 0 the next blow gives state 4 and 0 health, while kind 5 keeps its health under a blow
        // of 5.
        Enemy ball = host.enemy(1);
        Enemy fish = host.enemy(5);
        ball.takeDamage(1, 0);
        assertEquals(3, ball.state);
        assertEquals(1, ball.health);
        ball.takeDamage(1, 0);
        assertEquals(1, ball.health);
        ball.setState(0);
        ball.takeDamage(1, 0);
        assertEquals(4, ball.state);
        ball.takeDamage(1, 0);
        assertEquals(0, ball.health);

        int health = fish.health;
        fish.takeDamage(5, 0);
        assertEquals(health, fish.health);
        assertTrue(fish.state != 4);
    }
}
