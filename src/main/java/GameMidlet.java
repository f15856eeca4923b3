import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start the host calls: shows the one GameView, whose thread runs the game and calls
 * notifyDestroyed after Exit.
 */
public class GameMidlet extends MIDlet {
	private GameView view;

	protected void startApp() {
		if(view == null)
			view = new GameView(this);
		Display.getDisplay(this).setCurrent(view);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
