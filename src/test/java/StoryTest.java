/*
 * Drives scripted moments: boss dialogs, winning and losing a stage, the helmet descent, the
 * ending and hiding the canvas. It uses place to jump the player to a tile and readStories to step
 * through each dialog, recording which script steps it showed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StoryTest extends GameTest {
    /** Presses 5 through the dialog and returns the story steps it showed. */
    private List<Integer> readStories() throws Exception {
        Host.await(() -> host.view.subMode == 4, 20000);
        List<Integer> steps = new ArrayList<Integer>();
        // Each step is recorded once, since several 150 ms rounds may pass on the same step before
        // a press takes effect.
        while (host.view.subMode == 4) {
            if (!steps.contains(host.view.scriptStep)) {
                steps.add(host.view.scriptStep);
            }
            host.press(53);
            Thread.sleep(150);
        }
        return steps;
    }

    /** Taps 5 until the condition holds; a tap ends as soon as it holds, so no dialog takes it. */
    private void attackUntil(Host.Condition condition) throws Exception {
        // Each round fails the test once 30 s have passed, rather than waiting forever.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            assertTrue(System.currentTimeMillis() < end);
            host.press(53, condition);
            Thread.sleep(100);
        }
    }

    @Test
    public void meetingTheStageOneBossPlaysItsStories() throws Exception {
        continueAt(1);
        // Column 100 of stage 1 is where the boss dialog starts; after steps 0 to 4, play resumes
        // with no step and slot 0 marked used.
        host.place(10, 100);
        assertEquals(java.util.Arrays.asList(0, 1, 2, 3, 4), readStories());
        assertEquals(0, host.view.subMode);
        assertEquals(-1, host.view.scriptStep);
        assertTrue(host.view.slotUsed[0]);
    }

    @Test
    public void killingTheBossWinsTheStage() throws Exception {
        continueAt(1);
        host.place(10, 104);
        readStories();
        // At 1 health and doing no damage, so its blows cannot kill the player before it dies.
        Enemy boss = host.enemy(13);
        boss.health = 1;
        boss.damage = 0;
        attackUntil(() -> host.view.subMode == 4);
        assertEquals(5, host.view.scriptStep);
        readStories();
        // Winning moves to stage 2, stores 2 as the save and starts the player on row 11.
        Host.await(() -> host.view.stage == 2 && host.view.mode == 3, 10000);
        host.playing();
        assertEquals(2, host.savedStage());
        assertEquals(11, tile()[0]);
    }

    @Test
    public void theSeaKillsWithoutTheHelmet() throws Exception {
        continueAt(2);
        // At (11, 76) on stage 2, walking right without the helmet should end in state 19 and game
        // over (subMode 2) on the same stage.
        host.place(11, 76);
        host.hold(54, 1500);
        Host.await(() -> host.view.subMode == 2, 10000);
        assertEquals(19, host.view.player.state);
        assertEquals(2, host.view.stage);
    }

    @Test
    public void theHelmetTakesThePlayerDownToStageThree() throws Exception {
        continueAt(2);
        host.hold(54, 600);
        Host.await(() -> host.view.player.boostCounts[2] == 1, 3000);
        // The # key chooses boost slot 2, the helmet, before walking right until state 26.
        host.press(35);
        assertEquals(2, host.view.player.boostIndex);
        host.view.keyPressed(54);
        // The key is released in finally, so a timeout does not leave it held for the next test.
        try {
            Host.await(() -> host.view.player.state == 26, 20000);
        } finally {
            host.view.keyReleased(54);
        }
        Host.await(() -> host.view.stage == 3 && host.view.mode == 3, 10000);
        assertEquals(3, host.savedStage());
        assertEquals(27, host.view.player.state);
    }

    @Test
    public void deathShowsGameOverAndTheLeftSoftKeyRetries() throws Exception {
        continueAt(5);
        // Key 4 walks left from (10, 5) on stage 5 until the player dies; the wait is long because
        // health drains slowly.
        host.place(10, 5);
        host.press(52);
        Host.await(() -> host.view.subMode == 2, 60000);
        assertEquals(0, host.view.player.hp);
        // The left soft key restarts stage 5 with 5 health at column 14, not where the player
        // died.
        host.press(-6);
        host.playing();
        assertEquals(5, host.view.stage);
        assertEquals(5, host.view.player.hp);
        assertEquals(14, tile()[1]);
    }

    private void reachTheEnd() throws Exception {
        continueAt(5);
        host.place(10, 2);
        // The boss alone, at 1 health and doing no damage: its guards would go on hurting the player
        // after the stories, and its own blows could kill the player first.
        host.pause(true);
        Enemy boss = host.enemy(13);
        host.view.enemies.removeAllElements();
        host.view.enemies.addElement(boss);
        boss.health = 1;
        boss.damage = 0;
        host.pause(false);
        attackUntil(() -> host.view.subMode == 4);
        assertEquals(30, host.view.scriptStep);
        assertEquals(java.util.Arrays.asList(30, 31, 32, 33, 34, 35), readStories());
        // After steps 30 to 35 the end overlay (subMode 3) appears.
        Host.await(() -> host.view.subMode == 3, 10000);
    }

    @Test
    public void theEndOverlayStartsAgainAtStageOne() throws Exception {
        reachTheEnd();
        host.press(-6);
        host.playing();
        assertEquals(1, host.view.stage);
        // Starting again resets the player type to 0 along with the stage.
        assertEquals(0, host.view.player.playerType);
    }

    @Test
    public void theEndOverlayGoesToTheMenu() throws Exception {
        reachTheEnd();
        host.press(-7);
        host.menu();
        assertEquals(0, host.view.subMode);
    }

    @Test
    public void hidingTheCanvasPausesPlay() throws Exception {
        continueAt(1);
        // Called directly, as the platform would; it should pause play and clear any held keys.
        host.view.hideNotify();
        assertEquals(1, host.view.subMode);
        assertEquals(0, host.view.keyState);
    }
}
