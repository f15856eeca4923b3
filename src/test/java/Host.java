import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts GameMidlet the way the host does (MicroEmulator headless, memory record
 * store) and drives its GameView through keyPressed and keyReleased.
 */
class Host {
    interface Condition {
        boolean holds() throws Exception;
    }

    final MIDlet midlet;
    final GameView view;

    Host() throws Exception {
        this(-1);
    }

    /**
     * A savedStage of 0 or more is written into "Noodle" while the splash screens still show, as an
     * earlier run's save would be there.
     */
    Host(int savedStage) throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMidlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        if (savedStage >= 0) {
            RecordStore store = RecordStore.openRecordStore("Noodle", true);
            store.addRecord(new byte[] {(byte) savedStage}, 0, 1);
            store.closeRecordStore();
        }
        await(() -> Display.getDisplay(midlet).getCurrent() instanceof GameView, 5000);
        view = (GameView) Display.getDisplay(midlet).getCurrent();
    }

    static void await(Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Waits for the menu to take input. */
    Host menu() throws Exception {
        await(() -> view.mode == 1 && view.menuShift == 0, 20000);
        return this;
    }

    /**
     * Presses a key until the game has taken it (its bit cleared), or for 300 ms where the game
     * keeps the bit, then releases it.
     */
    void press(int code) throws Exception {
        press(code, () -> false);
    }

    /** The same, but released at once when the condition comes to hold. */
    void press(int code, Condition stop) throws Exception {
        int before = view.keyState;
        view.keyPressed(code);
        int bit = view.keyState & ~before;
        long end = System.currentTimeMillis() + 300;
        while ((view.keyState & bit) != 0 && !stop.holds() && System.currentTimeMillis() < end) {
            Thread.sleep(2);
        }
        view.keyReleased(code);
    }

    /** Presses F2 until play is paused (subMode 1), or with false until it runs again (subMode 0). */
    void pause(boolean paused) throws Exception {
        int subMode = paused ? 1 : 0;
        await(() -> {
            press(-7, () -> view.subMode == subMode);
            return view.subMode == subMode;
        }, 5000);
    }

    /** Holds a key for the given time. */
    void hold(int code, long millis) throws Exception {
        view.keyPressed(code);
        Thread.sleep(millis);
        view.keyReleased(code);
    }

    /** Waits for play (mode 3, subMode 0) with the player standing. */
    Host playing() throws Exception {
        await(() -> view.mode == 3 && view.subMode == 0 && view.player != null && view.player.canMove(), 20000);
        return this;
    }

    /**
     * Puts the player on tile (row, col) the way loadWorld puts it at a stage's start, while the
     * game is paused.
     */
    void place(int row, int col) throws Exception {
        pause(true);
        Method setupWorld = GameView.class.getDeclaredMethod("setupWorld", int.class, int.class, int.class);
        setupWorld.setAccessible(true);
        setupWorld.invoke(view, row, view.stage, col);
        pause(false);
    }

    /** The first enemy of that kind in the stage. */
    Enemy enemy(int kind) {
        for (Object enemy : view.enemies) {
            if (((Enemy) enemy).kind == kind) {
                return (Enemy) enemy;
            }
        }
        return null;
    }

    int savedStage() throws Exception {
        RecordStore store = RecordStore.openRecordStore("Noodle", false);
        try {
            return store.getRecord(1)[0];
        } finally {
            store.closeRecordStore();
        }
    }

    boolean destroyed() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** Ends the game loop as Exit does, and waits until the MIDlet is gone. */
    void stop() throws Exception {
        view.m_running = false;
        await(this::destroyed, 5000);
    }
}
