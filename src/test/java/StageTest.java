/*
 * Plays stages through real key presses and waits, using GameTest's newGame and continueAt, and
 * checks the player's tile, state and camera. Timing matters here: each check waits for the game
 * loop rather than calling game methods.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageTest extends GameTest {
    @Test
    public void newGameStandsOnTheFloorAtTheStart() throws Exception {
        newGame();
        assertEquals(1, host.view.stage);
        // Gives the player time to settle, so state 0 and tile (10, 3) are read while it stands.
        Thread.sleep(500);
        assertEquals(0, host.view.player.state);
        assertEquals(10, tile()[0]);
        assertEquals(3, tile()[1]);
        assertFalse(host.view.player.isClearOfGround());
    }

    @Test
    public void walkingRightMovesTheView() throws Exception {
        newGame();
        int cameraX = host.view.cameraX;
        // Key 6 held for 1.5 s should scroll the camera more than 50 pixels and leave the player
        // on row 10.
        host.hold(54, 1500);
        assertTrue(host.view.cameraX > cameraX + 50);
        assertEquals(10, tile()[0]);
    }

    @Test
    public void jumpLeavesTheFloorAndLands() throws Exception {
        newGame();
        int floorY = host.view.player.posY + host.view.cameraY;
        // Key 2 should pass through state 6, rise over 20 pixels, reach state 8, and end at
        // exactly the floor height it started from.
        host.press(50);
        Host.await(() -> host.view.player.state == 6, 2000);
        Host.await(() -> host.view.player.posY + host.view.cameraY < floorY - 20, 2000);
        Host.await(() -> host.view.player.state == 8, 3000);
        host.playing();
        assertEquals(floorY, host.view.player.posY + host.view.cameraY);
    }

    @Test
    public void continueLoadsTheSavedStageWithItsPlayerType() throws Exception {
        continueAt(3);
        assertEquals(3, host.view.stage);
        assertEquals(27, host.view.player.state);
        assertEquals(1, host.view.player.playerType);
        assertEquals(10, tile()[0]);
        assertEquals(12, tile()[1]);
    }

    @Test
    public void pauseResumesAndGoesBackToTheMenu() throws Exception {
        newGame();
        host.press(-7);
        assertEquals(1, host.view.subMode);
        host.press(-7);
        assertEquals(0, host.view.subMode);
        // From the pause, -7 followed by -6 leaves play for the menu, which drops the player.
        host.press(-7);
        host.press(-6);
        host.menu();
        assertEquals(0, host.view.subMode);
        assertTrue(host.view.player == null);
    }

    @Test
    public void divingHelmetIsTakenOnce() throws Exception {
        continueAt(2);
        int monsters = host.view.monsters.size();
        // Walking right reaches the helmet. The extra 500 ms checks that it is counted once and
        // that its kind-5 monster is removed.
        host.hold(54, 600);
        Host.await(() -> host.view.player.boostCounts[2] > 0, 2000);
        Thread.sleep(500);
        assertEquals(1, host.view.player.boostCounts[2]);
        assertEquals(monsters - 1, host.view.monsters.size());
        for (Object monster : host.view.monsters) {
            assertTrue(((Monster) monster).kind != 5);
        }
    }
}
