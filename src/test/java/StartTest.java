/*
 * Covers the way from the splash screens through the menu, with and without a save in "Noodle",
 * into help, about, a continued game and exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTest {
    @Test
    public void splashScreensLeadToTheMenu() throws Exception {
        host = new Host();
        // Waiting for logoStep 1 first proves the splash steps are passed through, not skipped.
        Host.await(() -> host.view.logoStep == 1, 5000);
        host.menu();
        assertEquals(3, host.view.logoStep);
        assertEquals(0, host.view.sceneId);
        assertFalse(host.view.m_hasSave);
        for (int i = 0; i < 6; i++) {
            assertTrue(host.view.images[i] != null);
        }
    }

    @Test
    public void menuSkipsContinueWithoutASave() throws Exception {
        host = new Host().menu();
        // Without a save, -2 moves 0 to 2, then 3, then 5, and -1 walks back over 3 and 2 to 0.
        // Scene 1 is never reached, and each press waits for menu() because the menu only takes
        // input at rest.
        host.press(-2);
        assertEquals(2, host.view.sceneId);
        host.menu().press(-2);
        assertEquals(3, host.view.sceneId);
        host.menu().press(-2);
        assertEquals(5, host.view.sceneId);
        host.menu().press(-1);
        assertEquals(3, host.view.sceneId);
        host.menu().press(-1);
        host.menu().press(-1);
        assertEquals(0, host.view.sceneId);
    }

    @Test
    public void menuOffersContinueWithASave() throws Exception {
        host = new Host(3).menu();
        assertTrue(host.view.m_hasSave);
        assertEquals(1, host.view.sceneId);
        assertEquals(3, host.view.stage);
        // With a save the menu starts on 1. -1 moves to 0 and -4 back to 1.
        host.press(-1);
        assertEquals(0, host.view.sceneId);
        host.menu().press(-4);
        assertEquals(1, host.view.sceneId);
    }

    @Test
    public void aStoredZeroContinuesAtStageOne() throws Exception {
        // A stored 0 still counts as a save, but both the menu and the loaded map use stage 1.
        host = new Host(0).menu();
        assertTrue(host.view.m_hasSave);
        assertEquals(1, host.view.stage);
        host.press(-5);
        host.playing();
        assertEquals(1, host.view.stage);
        assertEquals(75, host.view.mapView.getTile(10, 3));
    }

    @Test
    public void helpAndAboutScrollAndReturn() throws Exception {
        host = new Host().menu();
        host.press(-2);
        host.menu().press(-5);
        assertEquals(10, host.view.sceneId);
        Host.await(() -> host.view.scrollY > 20, 3000);
        // Leaving help with 5 mid-scroll resets scrollY, so the next opening starts from the top.
        host.press(53);
        assertEquals(2, host.view.sceneId);
        assertEquals(0, host.view.scrollY);
        host.menu().press(-2);
        host.menu().press(-5);
        assertEquals(11, host.view.sceneId);
        // About is left alone and returns to scene 3 on its own, with scrollY reset.
        Host.await(() -> host.view.sceneId == 3, 25000);
        assertEquals(0, host.view.scrollY);
    }

    @Test
    public void exitSavesTheStageAndDestroysTheMidlet() throws Exception {
        host = new Host().menu();
        // From 0, -1 wraps to exit (5). Choosing it stops the loop and writes stage 1 even though
        // no save existed.
        host.press(-1);
        assertEquals(5, host.view.sceneId);
        host.menu().press(-5);
        Host.await(host::destroyed, 5000);
        assertFalse(host.view.m_running);
        assertEquals(1, host.savedStage());
    }
}
