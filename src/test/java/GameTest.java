import org.junit.After;

/**
 * Test helper: each test starts its own game through Host; the game still running at the end is
 * stopped.
 */
public abstract class GameTest {
    protected Host host;

    @After
    public void tearDown() throws Exception {
        if (host != null && !host.destroyed()) {
            host.stop();
        }
    }

    /** New game from the menu, opening text skipped with 5. */
    protected void newGame() throws Exception {
        host = new Host().menu();
        host.press(-5);
        Host.await(() -> host.view.mode == -1, 3000);
        host.press(53);
        host.playing();
    }

    /** Continue from the menu, at the stage stored in "Noodle". */
    protected void continueAt(int stage) throws Exception {
        host = new Host(stage).menu();
        host.press(-5);
        host.playing();
    }

    /** The player's map row and column, from its probe point. */
    protected int[] tile() {
        Player p = host.view.player;
        return new int[] {(p.posY + host.view.cameraY) / 16, (p.posX + host.view.cameraX) / 16};
    }
}
