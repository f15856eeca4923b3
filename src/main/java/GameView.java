/*
 * Runs the whole game on one full-screen canvas. The constructor starts a thread whose run loop
 * advances a state machine chosen by mode, and within gameplay by subMode, then repaints and waits
 * until 100 ms have passed since the tick began. paint dispatches on the same mode to draw that
 * state. Key events set bits in keyState, and update methods clear the bits they act on. Stage
 * worlds are built by loadWorld, moved by the camera helpers and freed by unloadWorld, the reached
 * stage is kept as one byte in a record store, and sprite images and tables are cached per key for
 * one stage.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Two threads share these fields: the thread started in the constructor writes them in run, and
 * the system calls paint and the key handlers. run calls serviceRepaints after each update, which
 * waits for the pending paint to return, so one frame is drawn before the next update begins.
 */
public class GameView extends FullCanvas implements Runnable {
	// 按键位标志
	public final int KEY_UP;
	public final int KEY_DOWN;
	public final int KEY_LEFT;
	public final int KEY_RIGHT;
	public final int KEY_NUM0;
	public final int KEY_NUM1;
	public final int KEY_NUM2;
	public final int KEY_NUM3;
	public final int KEY_NUM4;
	public final int KEY_NUM5;
	public final int KEY_NUM6;
	public final int KEY_NUM7;
	public final int KEY_NUM8;
	public final int KEY_NUM9;
	public final int KEY_STAR;
	public final int KEY_POUND;
	public final int KEY_SOFT_LEFT;
	public final int KEY_SOFT_RIGHT;
	public final int KEY_FIRE;
	/**
	 * Bitmask of held keys built from the KEY_ constants. keyPressed sets a bit and keyReleased
	 * clears it; update methods also clear a bit as soon as they act on it, so a held key triggers
	 * one menu step or dialog advance rather than one per tick.
	 */
	public int keyState;
	public int spareCounter;
	/**
	 * True when the record store holds a saved stage; set by playIntro for a non-empty store and
	 * by saveProgress. The menu reads it to decide whether moving between items 0 and 2 passes
	 * through item 1.
	 */
	public boolean m_hasSave;
	/**
	 * run loops while this is true; once stopGame clears it, run saves progress and asks the
	 * midlet to end.
	 */
	public boolean m_running;
	/**
	 * Menu screen: 0 to 5 are the selectable items and also the row of the label strip images[4]
	 * to show; 10, 11 and 12 are the help, about and settings screens drawn by paintMenu and
	 * driven by updateMenu.
	 */
	public int sceneId;
	/**
	 * Target ticks per second: run waits until 1000 / frameRate ms have passed since the tick
	 * began, 100 ms for 10. Zero would make that division throw.
	 */
	public int frameRate;
	/**
	 * Scroll distance in pixels for the help and about screens, raised by 2 per tick in updateMenu
	 * and reset to 0 when leaving them.
	 */
	public int scrollY;
	/**
	 * Index of the splash image playIntro is revealing, 0 to 2; paintLogo picks its drawing from
	 * it, and reaching 3 ends the splash loop.
	 */
	public int logoStep;
	/**
	 * Pixel size of one map tile, used to turn tile rows and columns into pixel positions.
	 */
	public int tileSize;
	/**
	 * Fixed layout size in pixels; the code does not ask the canvas for its real size.
	 */
	public static int screenWidth = 176;
	public static int screenHeight = 208;
	public int centerX;
	public int centerY;
	/**
	 * The camera position is the map pixel at the screen's top-left. setupWorld sets these bounds
	 * one tile in from the map edges, and the move and scroll methods keep cameraX and cameraY
	 * inside them.
	 */
	public int cameraMaxX;
	public int cameraMaxY;
	public int cameraMinX;
	public int cameraMinY;
	public int cameraX;
	public int cameraY;
	/**
	 * Width of each white bar paintLogo draws over the splash image; playIntro counts it from 16
	 * down to 0 to reveal the image.
	 */
	public int fadeWidth;
	public Random random;
	public String[] menuItems;
	/**
	 * Drawn one entry every 20 pixels by paintHelp and paintAbout.
	 */
	public String[] helpText;
	public String[] aboutText;
	/**
	 * Top-level state read by both run and paint: -2 intro slide-in, -1 opening text scroll, 0
	 * splash playback, 1 menu, 2, 4 and 5 load a stage and switch to 3, and 3 gameplay.
	 */
	public int mode;
	/**
	 * Gameplay sub-state inside mode 3: 0 running, 1 paused, 2 and 3 end-of-stage overlays, 4
	 * story dialog. paintSubMode and updateWorld both switch on it.
	 */
	public int subMode;
	/**
	 * Current stage, 1 to 5. advanceLevel wraps past 5 back to 1, and saveProgress stores it as a
	 * single byte.
	 */
	public int stage;
	/**
	 * Created or retyped by setupWorld and cleared by unloadWorld; the gameplay paint and update
	 * paths read it.
	 */
	public Player player;
	/**
	 * Created by run for each stage load and set to null by unloadWorld.
	 */
	public MapView mapView;
	/**
	 * Used here to end the application after the run loop stops.
	 */
	public GameMidlet midlet;
	/**
	 * Filled by loadWorld with Enemy objects, while monsters holds Monster objects; unloadWorld
	 * releases each element and drops both lists.
	 */
	public Vector enemies;
	public Vector monsters;
	/**
	 * Image slots. Most slot n holds /vn.png, loaded on first use by the paint methods; slot 0
	 * holds each splash image in turn during playIntro, and slots 0 to 5 hold the menu images
	 * afterwards. unloadWorld clears every slot.
	 */
	public Image[] images;
	/**
	 * Grey cycled by updateFade on each menu and gameplay tick; paintSettings draws the bar
	 * outlines in it.
	 */
	public int skyColor;
	/**
	 * Grey raised by updateFade toward 0xf0f0f0 and reset to 0xa0a0a0 by setScene.
	 */
	public int groundColor;
	/**
	 * Pixel offset of the two menu selector arrows from their rest position; 23 starts a slide-in
	 * and 0 means settled and accepting input.
	 */
	public int menuShift;
	/**
	 * Amount subtracted from menuShift on the next slide tick; it grows by 3 per tick and is reset
	 * to 3 once the slide ends.
	 */
	public int menuSlideSpeed;
	public boolean sound;
	/**
	 * Five flags reset to false by setupWorld at the start of each stage.
	 */
	public boolean[] slotUsed;
	/**
	 * Slot of the portrait paintStoryDialog draws; selectStory sets it to a value from 54 to 60
	 * before each dialog.
	 */
	int imageIndex;
	/**
	 * True while updateScroll is moving the dialog text up by one line; key presses are not read
	 * until the move ends.
	 */
	boolean scrolling;
	/**
	 * Pixels the dialog text moves per tick while scrolling; updateScroll raises it by 1 per tick
	 * up to 10.
	 */
	int scrollSpeed;
	/**
	 * Dialog texts indexed by story number, as passed to selectStory and startTextScene.
	 */
	String[] storyLines;
	/**
	 * Cycles through 20 to 23 in paintAnimatedTitle, choosing the image for even or odd frames and
	 * the base sparkle count.
	 */
	int animFrame;
	/**
	 * Header image drawn above the opening text; initTextScene loads it and updateTextScroll drops
	 * it when the text ends.
	 */
	private static Image titleImage;
	/**
	 * The text state from here on is static and shared by the opening scroll and the story dialog,
	 * so only one of them can run at a time. textTop is the y where lines start to fade at the
	 * top.
	 */
	private static int textTop;
	/**
	 * Index in textLines of the first line drawn.
	 */
	private static int textLine;
	/**
	 * How many lines the paint methods draw from textLine onward.
	 */
	private static int linesPerScreen;
	/**
	 * Wrapped lines of whichever text is active, built by wrapText.
	 */
	private static String[] textLines;
	/**
	 * Small plain system font set on every paint and also used for wrapping, so measured and drawn
	 * widths agree.
	 */
	private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Line pitch for all wrapped text: the font's baseline offset plus 8 pixels.
	 */
	private static final int m_fontHeight = font.getBaselinePosition() + 8;
	/**
	 * Set when the current text has been read to its end or skipped; the update methods poll it to
	 * move on.
	 */
	private static boolean textDone;
	/**
	 * y of the first drawn line; the update methods lower it to scroll and snap it back when
	 * textLine advances.
	 */
	private static int textY;
	/**
	 * How far the HUD is pushed above its place, 0 to 35 pixels; at 35 the icons sit at y -30,
	 * outside their clips.
	 */
	int hudSlide;
	/**
	 * Intro phase: 0 shows the background, 1 drops images[1] from introY down to 0, 2 slides
	 * images[2] in from the right and shakes it.
	 */
	int introState;
	/**
	 * Horizontal shake of images[2] in pixels, counted toward 0 by updateIntro.
	 */
	int introOffset;
	/**
	 * Starts at -60 so images[1] begins above the screen.
	 */
	int introY;
	/**
	 * Remaining slide distance of images[2] from its rest position.
	 */
	int introX;
	/**
	 * Story beat updateScript waits on; -1 matches no case, so no dialog advances.
	 */
	int scriptStep;
	/**
	 * Per-stage sprite cache: the key maps to the image, and the key plus "frame", "action",
	 * "module", "collide" or "attack" maps to the tables read by loadResource.
	 */
	Hashtable cache;
	/**
	 * Tables from the last lookup, returned by the get methods. Each lookup overwrites at least
	 * the field it returns, so a caller must hold its own reference before looking up another key.
	 */
	int[][] actions;
	int[][][] frames;
	int[][] modules;
	int[][] collisions;
	int[][] attacks;
	Image loadedImage;

	/**
	 * Sets up constants, text and initial values, loads the first splash image, then starts the
	 * game thread; mode starts at 0, so the thread's first tick runs playIntro.
	 */
	public GameView(GameMidlet midlet) {
		// One bit per key, so keyState can hold several keys at once. Handlers test combined
		// masks: 5 is KEY_UP|KEY_LEFT, 0xa (also written 10) is KEY_DOWN|KEY_RIGHT and 0x40200 is
		// KEY_FIRE|KEY_NUM5.
		KEY_UP = 1;
		KEY_DOWN = 2;
		KEY_LEFT = 4;
		KEY_RIGHT = 8;
		KEY_NUM0 = 16;
		KEY_NUM1 = 32;
		KEY_NUM2 = 64;
		KEY_NUM3 = 128;
		KEY_NUM4 = 256;
		KEY_NUM5 = 512;
		KEY_NUM6 = 1024;
		KEY_NUM7 = 2048;
		KEY_NUM8 = 4096;
		KEY_NUM9 = 8192;
		KEY_STAR = 16384;
		KEY_POUND = 32768;
		KEY_SOFT_LEFT = 65536;
		KEY_SOFT_RIGHT = 131072;
		KEY_FIRE = 262144;
		// Must be true before the thread starts, or run would skip its loop and go straight to
		// saving and exiting.
		m_running = true;
		frameRate = 10;
		tileSize = 16;
		centerX = screenWidth >> 1;
		centerY = screenHeight >> 1;
		random = new Random();
		menuItems = new String[] {
				"\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u5e2e\u52a9", "\u5173\u4e8e",
				"\u8bbe\u7f6e", "\u9000\u51fa"
		};
		helpText = new String[] {
				"\u6e38\u620f\u4ecb\u7ecd", "\u672c\u6e38\u620f\u662f\u4e00\u6b3e\u8f7b\u677e\u660e\u5feb",
				"\u7684\u52a8\u4f5c\u6e38\u620f!\u73a9\u5bb6\u64cd\u4f5c",
				"\u5c0f\u732a\u516b\u6212\u8fdb\u884c\u5192\u9669.",
				"\u6e38\u620f\u4e2d\u8981\u548c\u4e0d\u540c\u89d2\u8272",
				"\u5bf9\u8bdd\u6765\u4e86\u89e3\u6545\u4e8b\u60c5\u8282,",
				"\u6361\u5230\u6b66\u5668\u548c\u9053\u5177\u6765\u63d0\u5347\u6280",
				"\u80fd,\u6c34\u679c\u52a0\u5206\u5956\u52b1,\u88c5\u5907",
				"\u9489\u8019\u5728\u8df3\u8dc3\u65f6\u6293\u4f4f\u8fb9\u7f18!", "\u64cd\u4f5c\u8bf4\u660e",
				"4/6\u952e\uff1a\u884c\u8d70/\u8dd1\u52a8", "2\u952e\uff1a\u5411\u4e0a\u8df3",
				"1/3\u952e\uff1a\u659c\u4e0a\u65b9\u8df3", "8\u952e\uff1a\u8db4\u4e0b", "5\u952e\uff1a\u653b\u51fb",
				"*\u952e\uff1a\u5207\u6362\u6b66\u5668", "#\u952e\uff1a\u5207\u6362\u9053\u5177", ""
		};
		aboutText = new String[] {
				"\u5173\u4e8e", "", "\u6e38\u620f\u540d\u79f0",
				"\u5927\u8bdd\u897f\u6e38\u4e4b\u9ad8\u8001\u5e84", "\u6e38\u620f\u7248\u672c", "V1.0.0",
				"\u670d\u52a1\u63d0\u4f9b\u5546", "Example Studio", "\u5ba2\u670d\u7535\u8bdd",
				"000-00000000", "E-MAIL", "service@studio.example"
		};
		stage = 1;
		images = new Image[80];
		skyColor = 0x707070;
		groundColor = 0xa0a0a0;
		// Starts at 23 so the arrows slide in the first time the menu is shown.
		menuShift = 23;
		menuSlideSpeed = 3;
		slotUsed = new boolean[5];
		imageIndex = 54;
		storyLines = new String[] {
				"\u5e74\u517d,\u4f60\u4e0d\u662f\u88ab\u6211\u6253\u8d25\u4e86\u4e48?",
				"\u54c8\u54c8\u54c8,\u662f\u6211\u7528\u73b0\u4ee3\u79d1\u6280\u7684\u529b\u91cf\u53c8\u4f7f\u5b83\u590d\u6d3b\u5566,\u73b0\u4ee3\u79d1\u6280\u4e0e\u795e\u529b\u7684\u7ed3\u5408,\u6709\u4e86\u5b83,\u6211\u5c31\u53ef\u4ee5\u5f81\u670d\u4e16\u754c\u5566,\u54c7\u54c8\u54c8\u54c8\u54c8.",
				"\u75f4\u5fc3\u5984\u60f3,\u65e2\u7136\u4e0a\u4e00\u6b21\u6211\u53ef\u4ee5\u51fb\u8d25\u5b83,\u90a3\u4e48\u8fd9\u6b21\u7684\u7ed3\u679c\u4e5f\u662f\u4e00\u6837!",
				"\u597d\u5f3a\u7684\u6597\u5fd7,\u518d\u544a\u8bc9\u4f60\u4e00\u4ef6\u4e8b:\u4f60\u5e08\u5085\u5df2\u7ecf\u88ab\u6211\u6293\u8d70\u5566,\u54c8\u54c8\u54c8.\u542c\u8bf4\u5403\u4e86\u5510\u50e7\u8089\u53ef\u4ee5\u957f\u751f\u4e0d\u8001!\u54c8\u54c8\u54c8!",
				"\u53ef\u6076!\u770b\u62db!",
				"\u80a5\u732a,\u770b\u6765\u8fd8\u771f\u6709\u4e24\u4e0b\u5b50!\u6211\u8fd8\u7684\u56de\u53bb\u7ec3\u7ec3!",
				"\u80a5\u732a,\u8fd9\u4e48\u5feb\u5c31\u4e0d\u884c\u5566,\u4e0d\u966a\u4f60\u73a9\u5566.\u56de\u53bb\u5403\u5510\u50e7\u8089\u5566.",
				"\u597d\u5389\u5bb3,\u770b\u6765\u6211\u8fd8\u5f97\u8bf7\u7334\u54e5\u5e2e\u5fd9.",
				"\u7334\u54e5\u4e0d\u597d\u4e86,\u5e08\u5085\u88ab\u4e00\u4e2a\u5149\u5934\u7684\u75af\u5b50\u6293\u8d70\u5566!",
				"\u4ec0\u4e48\u5e08\u5085\u88ab\u6293\u8d70\u5566?\u90a3\u8fd8\u4e0d\u5feb\u53bb\u6551\u5e08\u5085!",
				"\u90a3\u5bb6\u4f19\u628a\u5e74\u517d\u590d\u6d3b\u4e86,\u597d\u751f\u5389\u5bb3.",
				"\u533a\u533a\u5e74\u517d,\u4f55\u60e7\u4e4b\u6709?\u53ef\u60dc\u6211\u7684\u91d1\u7b8d\u68d2\u8fd8\u7ed9\u4e1c\u6d77\u9f99\u738b\u5f53\u5b9a\u6d77\u795e\u9488\u5566!",
				"\u90a3\u8fd8\u7b49\u4ec0\u4e48?\u6211\u4eec\u5feb\u53bb\u9f99\u5bab\u627e\u9f99\u738b\u501f\u91d1\u7b8d\u68d2\u5427!",
				"\u5728\u524d\u9762\u6709\u6f5c\u6c34\u5934\u76d4,\u88c5\u5907\u4e86\u5b83\u5c31\u53ef\u4ee5\u6f5c\u5165\u4e1c\u6d77\u4e86!",
				"\u597d\u4f60\u4e2a\u9f99\u738b\u554a,\u6212\u5907\u7adf\u5982\u6b64\u68ee\u4e25.",
				"\u5929\u84ec\u5143\u5e05\u6709\u6240\u4e0d\u77e5\u554a,\u6700\u8fd1\u4e1c\u6d77\u6765\u4e86\u4e00\u6761\u7ae0\u9c7c,\u597d\u751f\u5389\u5bb3,\u8fde\u6211\u7684\u5b9a\u6d77\u795e\u9488\u90fd\u88ab\u5b83\u593a\u53bb\u5566,\u6211\u8fd9\u4e5f\u662f\u4e8b\u51fa\u65e0\u5948\u554a.",
				"\u7334\u54e5\u7684\u68d2\u5b50\u88ab\u593a\u8d70\u5566?\u9f99\u738b\u4e0d\u5fc5\u60ca\u614c,\u6211\u8fd9\u5c31\u53bb\u4f1a\u4f1a\u4ed6.",
				"\u542c\u8bf4\u5357\u6d77\u89c2\u97f3\u6709\u964d\u9b54\u9664\u5996\u7684\u5229\u5668,\u4f60\u4eec\u627e\u5979\u53bb,\u5979\u5b9a\u80fd\u52a9\u4f60\u4eec\u4e00\u81c2\u4e4b\u529b.",
				"\u597d\u7684,\u8fd9\u5c31\u53bb\u4e5f!",
				"\u597d!\u91d1\u7b8d\u68d2\u5230\u624b\u5566,\u6211\u4eec\u5feb\u8fd4\u56de\u8ddf\u9f99\u738b\u5546\u8ba8\u4e0b\u4e00\u6b65\u7684\u5bf9\u7b56.",
				"\u597d\u7684.",
				"\u5f1f\u5b50\u53c2\u89c1\u89c2\u97f3\u5927\u5e08,\u5927\u4e8b\u4e0d\u597d\u5566,\u5e08\u5085\u88ab\u4e00\u4e2a\u5149\u5934\u7684\u75af\u5b50\u4e0d\u77e5\u6293\u5230\u4e86\u4f55\u5904.\u95fb\u542c\u89c2\u97f3\u5927\u5e08\u6cd5\u529b\u9ad8\u5f3a,\u80fd\u7aa5\u89c6\u5343\u91cc,\u8fd8\u671b\u80fd\u8ddf\u5f1f\u5b50\u6307\u660e\u65b9\u5411.",
				"\u4e8b\u60c5\u7684\u7ecf\u8fc7\u6211\u5df2\u7ecf\u77e5\u9053,\u6293\u8d70\u4f60\u5e08\u5085\u7684\u662f\u4f4d\u75af\u72c2\u535a\u58eb,\u4ed6\u7684\u57fa\u5730\u5c31\u5728\u5357\u6d77\u4ed9\u5883\u7684\u897f\u5317\u65b9\u5411.",
				"\u591a\u8c22\u83e9\u8428\u6307\u70b9.",
				"\u75af\u72c2\u535a\u58eb\u60f3\u501f\u52a9\u5e74\u517d\u7684\u529b\u91cf\u7edf\u6cbb\u4e16\u754c,\u91ce\u5fc3\u4e0d\u5c0f,\u4f60\u4eec\u4e00\u5b9a\u8981\u963b\u6b62\u4ed6.",
				"\u7b28\u732a\u6b62\u6b65,\u6211\u5949\u75af\u72c2\u535a\u58eb\u4e4b\u4ee4\u524d\u6765\u62ff\u4f60,\u53d7\u6b7b\u5427.",
				"\u4e00\u6761\u8d70\u72d7\u4e5f\u5982\u6b64\u56a3\u5f20.\u4fd7\u8bdd\u8bf4\u597d\u72d7\u4e0d\u6321\u9053,\u5feb\u95ea\u5230\u4e00\u8fb9\u53bb,\u514d\u53d7\u76ae\u8089\u4e4b\u82e6.",
				"\u8fd8\u597d\u610f\u601d\u8bf4\u6211\u5462,\u4f60\u4e5f\u4e0d\u627e\u9762\u955c\u5b50\u7167\u7167\u81ea\u5df1,\u957f\u7684\u8ddf\u8f66\u7978\u73b0\u573a\u662f\u7684\u8fd8\u51fa\u6765\u663e\u5462.",
				"\u4eca\u5929\u6211\u7b97\u77e5\u9053\u4ec0\u4e48\u53eb\u72d7\u6da8\u4eba\u52bf\u5566,\u752d\u5e9f\u8bdd,\u6218\u5427.",
				"", "\u5e08\u5085,\u8fd9\u4e2a\u6076\u9b54\u7ec8\u4e8e\u88ab\u6211\u9001\u8fdb\u4e86\u5730\u72f1.",
				"\u963f\u5f25\u6258\u4f5b,\u516b\u6212\u679c\u7136\u82f1\u52c7.",
				"\u5446\u5b50,\u6709\u4fe9\u4e0b\u5b50\u554a.",
				"\u6b64\u6b21\u591a\u4e8f\u4f60\u4eec\u4e09\u4eba\u540c\u5fc3\u534f\u529b,\u4eca\u540e\u4e0d\u7ba1\u4ec0\u4e48\u8270\u96be\u9669\u963b,\u53ea\u8981\u5927\u5bb6\u9f50\u5fc3\u534f\u529b,\u5c31\u4e00\u5b9a\u80fd\u6218\u80dc.",
				"\u79d1\u6280\u4ee5\u4eba\u4e3a\u672c,\u53ea\u6709\u7528\u79d1\u6280\u9020\u798f\u4eba\u7c7b,\u624d\u80fd\u53d1\u6325\u79d1\u6280\u5f3a\u5927\u7684\u529b\u91cf.\u8c61\u4ed6\u8fd9\u79cd\u4f01\u56fe\u7528\u79d1\u6280\u79f0\u9738\u4e16\u754c\u7684\u75af\u5b50,\u53ea\u80fd\u81ea\u53d6\u706d\u4ea1!",
				"\u4e3a\u7231\u800c\u4ea7\u751f\u7684\u529b\u91cf\u662f\u6e90\u6e90\u4e0d\u65ad\u7684,\u53ea\u8981\u4f60\u5fc3\u4e2d\u5145\u6ee1\u4e86\u7231,\u4e3a\u4e86\u4f60\u6240\u8981\u73cd\u60dc\u7684,\u6240\u8981\u4fdd\u62a4\u7684\u4e1c\u897f\u53bb\u6218\u6597,\u5c31\u6ca1\u6709\u4e0d\u53ef\u6218\u80dc\u7684\u56f0\u96be.",
				"", "", "", ""
		};
		// Start of the 20 to 23 cycle used by paintAnimatedTitle.
		animFrame = 20;
		hudSlide = 35;
		introY = -60;
		this.midlet = midlet;
		// Loaded before the thread starts so the first paint in mode 0 already has an image;
		// playIntro loads the same file again for step 0.
		images[0] = loadImage("/mw.png");
		(new Thread(this)).start();
	}

	/**
	 * The stage-loading modes 2 and 4 and any unknown mode draw the stage title card, and mode 5
	 * draws the same card through paintLoading. The tick that sets mode 2 ends with a repaint, so
	 * the card stays on screen while the next tick loads the stage.
	 */
	protected void paint(Graphics g) {
		g.setFont(font);
		switch (mode) {
		case -2:
			paintIntro(g);
			break;
		case 0:
			paintLogo(g);
			break;
		case 1:
			paintMenu(g);
			break;
		case 2:
			paintTitle(g);
			break;
		case 3:
			paintSubMode(g);
			break;
		case -1:
			paintTextScroll(g);
			break;
		case 4:
			paintTitle(g);
			break;
		case 5:
			paintLoading(g);
			break;
		default:
			paintTitle(g);
			break;
		}
	}
    
	/**
	 * Every listed sub-state draws the world and HUD first and its overlay on top, so the stage
	 * stays visible behind pause, end and dialog screens; an unknown subMode draws nothing.
	 */
	public void paintSubMode(Graphics g) {
		switch (subMode) {
			case 2:
				paintWorld(g); // 游戏
				paintHud(g);
				paintGameOver(g, 0, 0);
				break;
	
			case 3:
				paintWorld(g); // 游戏
				paintHud(g);
				paintGameWon(g);
				break;
	
			case 4:
				paintWorld(g); // 游戏
				paintHud(g);
				paintStoryDialog(g);
				break;
	
			case 1:
				paintWorld(g); // 游戏
				paintHud(g);
				paintPaused(g, 0, 0);
				break;
	
			case 0:
				paintWorld(g); // 游戏
				paintHud(g);
				break;
	
		}
	}

	// 剧情对话框：头像与滚动文字
	public void paintStoryDialog(Graphics g) {
		// Slots 50 to 53 and the portrait load on first use. Slot 51 is tiled along the box top
		// and slot 50 along the screen bottom, placed using slot 51's height.
		if(images[50] == null)
			images[50] = loadImage("/v50.png");
		if(images[51] == null)
			images[51] = loadImage("/v51.png");
		if(images[52] == null)
			images[52] = loadImage("/v52.png");
		if(images[53] == null)
			images[53] = loadImage("/v53.png");
		if(images[imageIndex] == null)
			images[imageIndex] = loadImage("/v" + imageIndex + ".png");
		int i = images[51].getWidth();
		int j = images[51].getHeight();
		// k is the box top, three pitches above the bottom: for a pitch of 20 the box covers y 148
		// to 207.
		int k = screenHeight - 3 * m_fontHeight;
		int l = 3 * m_fontHeight;
		g.setClip(0, 0, screenWidth, screenHeight);
		// i1 + 1 copies of the border are drawn so a partial copy covers the right edge: a
		// 40-pixel tile gives 176 / 40 = 4, and five copies span 200 pixels.
		int i1 = screenWidth / i;
		g.setColor(0x242a45);
		// Clips to the box so the fill, portrait and text stay inside it; this clip is still in
		// force for the border images drawn after the loop.
		g.setClip(0, k, screenWidth, l);
		g.fillRect(0, k, screenWidth, l);
		// Portrait at x 2, vertically centred in the box for a 28-pixel-high image; anchor 0 is
		// treated as TOP|LEFT.
		g.drawImage(images[imageIndex], 2, screenHeight - (3 * m_fontHeight + 28) / 2, 0);
		int j2 = textY;
		// Draws up to linesPerScreen lines from textLine, stopping at the end of textLines or once
		// a line would start within half a pitch of the screen bottom.
		for(int i2 = textLine;
				i2 < textLine + linesPerScreen
				&& i2 < textLines.length
				&& j2 < screenHeight - (m_fontHeight >> 1);
				i2++
		)
		{
			int k2 = m_fontHeight;
			// 靠近上下边缘的行按距离淡出
			if(j2 < textTop + (m_fontHeight >> 1))
				k2 = j2 - (textTop - (m_fontHeight >> 1));
			else
			if(j2 + m_fontHeight > screenHeight - (m_fontHeight >> 1))
				k2 = (screenHeight - (m_fontHeight >> 1)) - j2;
			// k2 is the part of a pitch between the line and the nearer fade edge; below a full
			// pitch each channel of 0xdfe0ca is scaled by k2 / pitch. With pitch 20 and k2 10 the
			// colour is 0x6f7065, half brightness.
			int l1;
			if(k2 < m_fontHeight) {
				l1 = 0xdf0000 * k2 / m_fontHeight & 0xff0000 | 0xe000 * k2 / m_fontHeight & 0xff00 | 202 * k2 / m_fontHeight;
			} else {
				l1 = 0xdfe0ca;
			}

			g.setColor(l1);
			// x 32 leaves room for the portrait; 0x14 is TOP|LEFT.
			g.drawString(textLines[i2], 32, j2, 0x14);
			j2 += m_fontHeight;
		}
		// Border tiles are drawn after the text so they cover any line reaching the box edges.
		for(int j1 = 0; j1 <= i1; j1++) {
			g.drawImage(images[51], j1 * i, k, 0);
			g.drawImage(images[50], j1 * i, screenHeight - j, 0);
		}
		// Corner image placed 16 pixels from the right and 8 from the bottom.
		g.drawImage(images[53], screenWidth - 16, screenHeight - 8, 0);
	}
    
	/**
	 * Sets the portrait slot for each story and starts that story's text with the same index;
	 * slots 54 to 60 are filled on the dialog's first paint.
	 */
	public void selectStory(int story) {
		switch(story) {
		case 0: 
			imageIndex = 54;
			startTextScene(story);
			break;
		case 1: 
			imageIndex = 55;
			startTextScene(1);
			break;
		case 2: 
			imageIndex = 54;
			startTextScene(2);
			break;
		case 3: 
			imageIndex = 55;
			startTextScene(3);
			break;
		case 4: 
			imageIndex = 54;
			startTextScene(4);
			break;
		case 5: 
			imageIndex = 55;
			startTextScene(5);
			break;
		case 6: 
			imageIndex = 55;
			startTextScene(6);
			break;
		case 7: 
			imageIndex = 54;
			startTextScene(7);
			break;
		case 8: 
			imageIndex = 54;
			startTextScene(8);
			break;
		case 9: 
			imageIndex = 56;
			startTextScene(9);
			break;
		case 10: 
			imageIndex = 54;
			startTextScene(10);
			break;
		case 11: 
			imageIndex = 56;
			startTextScene(11);
			break;
		case 12: 
			imageIndex = 54;
			startTextScene(12);
			break;
		case 13: 
			imageIndex = 56;
			startTextScene(13);
			break;
		case 14: 
			imageIndex = 54;
			startTextScene(14);
			break;
		case 15: 
			imageIndex = 59;
			startTextScene(15);
			break;
		case 16: 
			imageIndex = 54;
			startTextScene(16);
			break;
		case 17: 
			imageIndex = 59;
			startTextScene(17);
			break;
		case 18: 
			imageIndex = 54;
			startTextScene(18);
			break;
		case 19: 
			imageIndex = 56;
			startTextScene(19);
			break;
		case 20: 
			imageIndex = 54;
			startTextScene(20);
			break;
	
	
		case 21: 
			imageIndex = 54;
			startTextScene(21);
			break;
		case 22: 
			imageIndex = 58;
			startTextScene(22);
			break;
		case 23: 
			imageIndex = 54;
			startTextScene(23);
			break;
		case 24: 
			imageIndex = 58;
			startTextScene(24);
			break;
		case 25: 
			imageIndex = 60;
			startTextScene(25);
			break;
		case 26: 
			imageIndex = 54;
			startTextScene(26);
			break;
		case 27: 
			imageIndex = 60;
			startTextScene(27);
			break;
		case 28: 
			imageIndex = 54;
			startTextScene(28);
			break;
		default:
		// Story 29 and any number outside 0 to 35 start nothing, so subMode and the previous text
		// stay as they were.
		case 29: 
			break;
	
		case 30:
			imageIndex = 54;
			startTextScene(30);
			break;
	
		case 31:
			imageIndex = 57;
			startTextScene(31);
			break;
	
		case 32:
			imageIndex = 56;
			startTextScene(32);
			break;
	
		case 33:
			imageIndex = 58;
			startTextScene(33);
			break;
	
		case 34:
			imageIndex = 57;
			startTextScene(34);
			break;
	
		case 35:
			imageIndex = 54;
			startTextScene(35);
			break;

		}
	}
    //根据关卡，播放剧情
	public void startTextScene(int story) {
		// subMode 4 routes painting to paintStoryDialog and updates to updateScript.
		subMode = 4;
		// Cleared so updateScript waits for this scene instead of acting on the previous scene's
		// finish.
		textDone = false;
		scrolling = false;
		scrollSpeed = 1;
		// Starts from the first wrapped line with scrolling idle; textY works out to half a pitch
		// below the box top, the same position updateScroll snaps back to after each line.
		textLine = 0; 
		textTop = screenHeight - 3 * m_fontHeight;
		// Four lines from textLine are drawn, though paintStoryDialog's loop also stops near the
		// screen bottom.
		linesPerScreen = 4;
		textY = screenHeight - 2 * m_fontHeight - (m_fontHeight >> 1);
  
		// The wrap width leaves 32 px for the portrait; keep it in step with the text x used in
		// paintStoryDialog. storyLines[story] must be non-empty.
		textLines = wrapText(storyLines[story], screenWidth - 32, font);
	}
    
	/**
	 * Overlay for subMode 3, each slot loaded on first use: slot 38 centred (anchor 3,
	 * HCENTER|VCENTER), slot 34 at the bottom-left (36, BOTTOM|LEFT) and slot 33 at the
	 * bottom-right (40, BOTTOM|RIGHT).
	 */
	public void paintGameWon(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		if(images[38] == null)
			images[38] = loadImage("/v38.png");
		g.drawImage(images[38], centerX, centerY, 3);
		if(images[34] == null)
			images[34] = loadImage("/v34.png");
		g.drawImage(images[34], 0, screenHeight, 36);
		if(images[33] == null)
			images[33] = loadImage("/v33.png");
		g.drawImage(images[33], screenWidth, screenHeight, 40);
	}
    
	/**
	 * Alternates slots 21 and 22 on each call and scatters images[24] at random spots. It does not
	 * load slots 21 to 24, so a caller must fill them first.
	 */
	public void paintAnimatedTitle(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		if(animFrame % 2 == 0) {
			g.drawImage(images[21], 100, 5, 0);
		} else {
			g.drawImage(images[22], 100, 5, 0);
		}
		++animFrame;
		if(animFrame > 23)
			animFrame = 20;
		// After the step animFrame is 20 to 23, so 20 to 31 sparkles are drawn, each at x 10 to
		// 129 and y 30 to 149.
		int i = animFrame + randomInt(9);
		for(int j = 0; j < i; j++) {
			g.drawImage(images[24], 10 + randomInt(120), 30 + randomInt(120), 0);
		}

		// images[23] jitters vertically between y 25 and 28.
		g.drawImage(images[23], 5, 25 + randomInt(4), 0);
	}
    
	/**
	 * Layer order is map, monsters, enemies, player; stages 1 and 5 then draw the map foreground
	 * over them. The map is drawn at 0, 0 because mapView keeps its own offset through setView and
	 * the scroll calls, while sprites take the camera offset.
	 */
	public void paintWorld(Graphics g) { // 游戏
		int i = cameraX;
		int j = cameraY;
		mapView.draw(g, 0, 0);
		for(int k = 0; k < monsters.size(); k++)
			((Monster) monsters.elementAt(k)).draw(g, i, j);
		
		for(int l = 0; l < enemies.size(); l++)
			((Enemy) enemies.elementAt(l)).paint(g, i, j);
		
		player.draw(g, i, j);
		if(stage == 1 || stage == 5)
			mapView.drawForeground(g, i, j);
	}
	
	/**
	 * Treats three Unicode ranges as CJK: U+2E80 up to the start of Hangul syllables, the
	 * compatibility ideographs U+F900 to U+FAFF, and the fullwidth and halfwidth forms U+FF00 to
	 * U+FFDF. Ideographic punctuation falls in the first range, so it may also break on its own.
	 */
	private static boolean isCjk(int c) {
		return c >= '\u2E80' && c < '\uAC00'
			|| c >= '\uF900' && c < '\uFB00'
			|| c >= '\uFF00' && c < '\uFFE0';
	}
	
	// 返回下一个可断行的位置
	private static int nextBreak(String text, int start) {
		// A CJK character may break on its own, so the break falls right after it. Otherwise the
		// piece runs through the next space, or stops before the first CJK character it meets. For
		// example, "ab cd" from 0 gives 3 and "ab中" from 0 gives 2. start must be below text.length().
		if(isCjk(text.charAt(start)))
			return start + 1;
		int j;
		// indexOf can return 0 only when start is 0 and the text begins with a space, so this loop
		// moves start past that one space and stops; spaces elsewhere leave start alone.
		for(; (j = text.indexOf(' ', start)) == 0; start++);
		int k = 0;
		if(j == -1)
			k = text.length();
		else
			k = j + 1;
		// The scan begins after start, so the character at start is always part of the piece even
		// when the piece ends at the next CJK character.
		for(int l = start + 1; l < k; l++)
			if(isCjk(text.charAt(l)))
				return l;
	
		// With no space ahead and no CJK character before it, the rest of the text is one piece.
		return k;
	}
	
	/**
	 * 文本	text
	 * 行宽  width
	 * 字体  绘制对象
	 * @param text txt
	 * @param width line length
	 * @param font
	 * @return	String[] 按设定的宽度，拆分的长字段
	 */
	public static String[] wrapText(String text, int width, Font font) {
		// Each outer pass builds one line. Pieces from nextBreak are added while the trimmed text
		// still fits in width pixels. If the first piece alone is too wide, it is cut character by
		// character until it is narrower than width; otherwise the line ends at the previous break.
		// A newline always ends a line. text must not be empty, because nextBreak reads
		// text.charAt(0) first.
		Vector vector = new Vector();
		int j = 0;//每段的开始
		int k = text.length();//文本长度
		String s1 = null;
		int l;
	
		// For "ab cd ef" with room for "ab cd" but not "ab cd ef", pieces end at 3, 6 and 8; the
		// third is too wide and not the first, so the line is "ab cd" and the next pass yields
		// "ef".
		do {
			l = j;
			// Position of the next newline at or after this line's start, or -1; a piece never
			// runs past it.
			int i1 = text.indexOf('\n', j);
			do {
				int j1 = l;
				String s2 = s1;
				l = nextBreak(text, l);
				if(i1 > -1 && i1 < l)
					l = i1;
				// Trimming drops spaces at the line ends before measuring, so the space a piece
				// includes does not count toward the width.
				s1 = text.substring(j, l).trim();
				if(font.stringWidth(s1) > width) {
	//过宽
					if(j1 == j) {
						// Tries ever shorter prefixes of the over-wide first piece. If even one
						// character is too wide, nothing matches and the whole piece stays as the
						// line, so each pass still moves forward.
						for(int k1 = s1.length() - 1; k1 > 0; k1--) {
							String s3 = s1.substring(0, k1);
							if(font.stringWidth(s3) < width) {
								l = j1 + k1;
								s1 = s3;
								break;
							}
						}
	
					} else {
						// The latest piece did not fit but the text up to the previous break did,
						// so the line ends there and keeps that text.
						l = j1;
						s1 = s2;
					}
					break;
				}
				// The line ended at a newline; stepping past it makes the next line start after
				// the newline instead of on it.
				if(l == i1) {
					l++;
					break;
				}
			} while(l < k);
	
			vector.addElement(s1);
			// The next line starts where this one ended; the outer loop stops once that reaches
			// the text end.
			j = l;
		} while(l < k);
		String as1[] = new String[vector.size()];
		vector.copyInto(as1);
	
		return as1;
	}
	
	//开始剧情
	private void paintTextScroll(Graphics g) {
		// Needs initTextScene to have set titleImage and the text state. Draws the header at the
		// top, then up to linesPerScreen centred lines (1 | 0x10 is HCENTER|TOP) that fade over a
		// full pitch near textTop and near the bottom margin.
		g.setFont(font);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(titleImage, 0, 0, 0);
		int i = textY;
		for(int k = textLine;
			k < textLine + linesPerScreen
			&& k < textLines.length
			&& i < screenHeight - m_fontHeight;
			k++
		)
		{
			int j1 = m_fontHeight;
			if(i < textTop + m_fontHeight)
				j1 = i - textTop;
			else
			if(i + m_fontHeight > screenHeight - m_fontHeight)
				j1 = (screenHeight - m_fontHeight) - i;
			int k2;
			if(j1 < m_fontHeight) {
				k2 = 0xdf0000 * j1 / m_fontHeight & 0xff0000 | 0xe000 * j1 / m_fontHeight & 0xff00 | 202 * j1 / m_fontHeight;
			} else {
				k2 = 0xdfe0ca;
			}
			g.setColor(k2);
			g.drawString(textLines[k], screenWidth >> 1, i, 1 | 0x10);
			i += m_fontHeight;
		}
	}
    
	/**
	 * Returns false for each listed player state and true for every other state. Its caller here,
	 * paintHud, slides the HUD into view when this is true and off the top when it is false.
	 */
	public boolean shouldFall() {
		boolean flag = true;
		switch(player.state) {
		case 4:
			flag = false;
			break;
	
		case 5:
			flag = false;
			break;
	
		case 8:
			flag = false;
			break;
	
		case 11:
			flag = false;
			break;
	
		case 12:
			flag = false;
			break;
	
		case 13:
			flag = false;
			break;
	
		case 14:
			flag = false;
			break;
	
		case 15:
			flag = false;
			break;
	
		case 16:
			flag = false;
			break;
	
		case 17:
			flag = false;
			break;
	
		case 18:
			flag = false;
			break;
	
		case 19:
			flag = false;
			break;
	
		case 20:
			flag = false;
			break;
	
		case 21:
			flag = false;
			break;
	
		case 22:
			flag = false;
			break;
	
		case 23:
			flag = false;
			break;
	
		case 24:
			flag = false;
			break;
	
		case 25:
			flag = false;
			break;
	
		case 26:
			flag = false;
			break;
	
		case 31:
			flag = false;
			break;
	
		case 33:
			flag = false;
			break;
	
		case 6:
		case 7:
		case 9:
		case 10:
		case 27:
		case 28:
		case 29:
		case 30:
		default:
			flag = true;
			break;
		}
		return flag;
	}
    
	public void paintHud(Graphics g) { //顶部框，浮动
		// The step is hudSlide mod 5, or 5 when that is 0, so an off-grid value lands on a
		// multiple of 5 first: 33 moving in steps by 3 to 30. From 35 the HUD takes 7 ticks to
		// reach 0.
		int i = hudSlide % 5;
		if(i == 0)
			i = 5;
		if(shouldFall()) {
			hudSlide -= i;
			if(hudSlide <= 0)
				hudSlide = 0;
		} else {
			hudSlide += i;
			if(hudSlide >= 35)
				hudSlide = 35;
		}
		// images[11] is a strip of 30-pixel icons; shifting it left by 30 * weapon puts icon
		// number weapon in the 30 by 30 clip at 5, 5.
		g.setClip(5, 5, 30, 30);
		if(images[11] == null)
			images[11] = loadImage("/v11.png");
		g.drawImage(images[11], 5 - 30 * player.weapon, 5 - hudSlide, 0);
		
		// Same strip technique for the centred icon, using boostIndex and images[13].
		g.setClip((screenWidth - 30) / 2, 5, 30, 30);
		if(images[13] == null)
			images[13] = loadImage("/v13.png");
		g.drawImage(images[13], (screenWidth - 30) / 2 - 30 * player.boostIndex, 5 - hudSlide, 0);

		// images[12] is a strip of 12 by 15 cells. Cell 0 is drawn at x 35, then the clip at 48
		// shows cell hp + 1 because the strip starts at 36 - 12 * hp; the score and the stage
		// number use the same offset, so digit d sits in cell d + 1.
		g.setClip(35, 15 - hudSlide, 12, 15);
		if(images[12] == null)
			images[12] = loadImage("/v12.png");
		g.drawImage(images[12], 35, 15 - hudSlide, 0);
		g.setClip(48, 15 - hudSlide, 12, 15);
		g.drawImage(images[12], 36 - 12 * player.hp, 15 - hudSlide, 0);
		// Splits the score into thousands, hundreds, tens and ones: 1234 gives 1, 2, 3 and 4. A
		// score of 10000 or more gives k of 10 or more.
		int j = player.score;
		int k = j / 1000;
		int l = (j - k * 1000) / 100;
		int i1 = (j - k * 1000 - l * 100) / 10;
		int j1 = (j - k * 1000 - l * 100 - i1 * 10) % 10;
		// 分数只绘制有效位
		if(k > 0) {
			g.setClip(124, 10 - hudSlide, 12, 15);
			g.drawImage(images[12], 112 - 12 * k, 10 - hudSlide, 0);
			g.setClip(136, 10 - hudSlide, 12, 15);
			g.drawImage(images[12], 124 - 12 * l, 10 - hudSlide, 0);
			g.setClip(148, 10 - hudSlide, 12, 15);
			g.drawImage(images[12], 136 - 12 * i1, 10 - hudSlide, 0);
			g.setClip(160, 10 - hudSlide, 12, 15);
			g.drawImage(images[12], 148 - 12 * j1, 10 - hudSlide, 0);
		} else
		if(l > 0) {
			g.setClip(136, 10 - hudSlide, 12, 15);
			g.drawImage(images[12], 124 - 12 * l, 10 - hudSlide, 0);
			g.setClip(148, 10 - hudSlide, 12, 15);
			g.drawImage(images[12], 136 - 12 * i1, 10 - hudSlide, 0);
			g.setClip(160, 10 - hudSlide, 12, 15);
			g.drawImage(images[12], 148 - 12 * j1, 10 - hudSlide, 0);
		} else
		if(i1 > 0) {
			g.setClip(148, 10 - hudSlide, 12, 15);
			g.drawImage(images[12], 136 - 12 * i1, 10 - hudSlide, 0);
			g.setClip(160, 10 - hudSlide, 12, 15);
			g.drawImage(images[12], 148 - 12 * j1, 10 - hudSlide, 0);
		} else {
			g.setClip(160, 10 - hudSlide, 12, 15);
			g.drawImage(images[12], 148 - 12 * j1, 10 - hudSlide, 0);
		}
	}

	public void clearScreen(Graphics g, int color) {
		g.setColor(color);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Stage title card shown while a stage loads: slots 31 and 35 centred, and the stage number in
	 * a 12 by 15 clip at the centre, taken from digit cell stage + 1.
	 */
	public void paintTitle(Graphics g) {
		g.setColor(0);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setClip(0, 0, screenWidth, screenHeight);
		if(images[31] == null)
			images[31] = loadImage("/v31.png");
		g.drawImage(images[31], centerX, centerY, 3);
		if(images[35] == null)
			images[35] = loadImage("/v35.png");
		g.drawImage(images[35], centerX, centerY + 30, 3);
		if(images[12] == null)
			images[12] = loadImage("/v12.png");
		g.setClip(centerX - 6, centerY - 7, 12, 15);
		g.drawImage(images[12], (centerX - 6) - 12 - 12 * stage, centerY - 7, 0);
	}
    
	/**
	 * Draws the same card as paintTitle; paint uses it in mode 5, whose tick saves progress and
	 * loads the next stage.
	 */
	public void paintLoading(Graphics g) {
		g.setColor(0);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setClip(0, 0, screenWidth, screenHeight);
		if(images[31] == null)
			images[31] = loadImage("/v31.png");
		g.drawImage(images[31], centerX, centerY, 3);
		if(images[35] == null)
			images[35] = loadImage("/v35.png");
		g.drawImage(images[35], centerX, centerY + 30, 3);
		if(images[12] == null)
			images[12] = loadImage("/v12.png");
		g.setClip(centerX - 6, centerY - 7, 12, 15);
		g.drawImage(images[12], (centerX - 6) - 12 - 12 * stage, centerY - 7, 0);
	}
    
	/**
	 * Eleven bars 16 pixels apart span the 176-pixel width. In step 0 each bar covers the left
	 * fadeWidth pixels of its column and in step 1 the right ones, so as fadeWidth falls each
	 * column is revealed from one side. Step 2 draws on black, anchored at the bottom centre (33,
	 * BOTTOM|HCENTER).
	 */
	public void paintLogo(Graphics g) {
		switch(logoStep) {
		case 0:
			clearScreen(g, 0xffffff);
			g.drawImage(images[0], centerX, centerY, 3);
			g.setColor(0xffffff);
			for(int i = 0; i < 11; i++)
				g.fillRect(0 + i * 16, 0, fadeWidth, screenHeight);
	
			break;
	
		case 1:
			clearScreen(g, 0xffffff);
			g.drawImage(images[0], centerX, centerY, 3);
			g.setColor(0xffffff);
			for(int j = 0; j < 11; j++)
				g.fillRect(0 + j * 16 + (16 - fadeWidth), 0, fadeWidth, screenHeight);
	
			break;
	
		case 2:
			clearScreen(g, 0);
			g.drawImage(images[0], screenWidth / 2, screenHeight, 33);
			break;
		}
	}

    /**
     * images[0-5] come from loadMenuImages and are not loaded here.
     */
    private void paintMenu(Graphics g) {//主菜单
		// Items 0 to 5 share one screen; sceneId only changes which label row and arrow position
		// are shown.
		switch(sceneId) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			clearScreen(g, 0);
			g.drawImage(images[0], 0, screenHeight, 36);
			g.drawImage(images[2], screenWidth / 2 + 88, screenHeight / 2 + 4, 10);
			g.drawImage(images[1], 0, 0, 0);
			// The selector sits 25 pixels above the screen bottom.
			int i = 25;
			g.drawImage(images[3], screenWidth / 2, screenHeight - i, 3);
			// A 44 by 14 window shows row sceneId of the label strip images[4]: for sceneId 2 the
			// strip is drawn 28 pixels higher. Anchor 20 is TOP|LEFT.
			g.setClip(screenWidth / 2 - 22, (screenHeight - i) - 5, 44, 14);
			g.drawImage(images[4], screenWidth / 2 - 22, (screenHeight - i - 5) - sceneId * 14, 20);
			// Both arrows come from images[5]; the right one is drawn 35 pixels left of its clip
			// so the strip's second 35-pixel cell shows. With menuShift 0 the clips start at x 28
			// and 113, with 23 at 51 and 90, nearer the centre.
			g.setClip(screenWidth / 2 - 60 + menuShift, (screenHeight - i) - 18, 35, 35);
			g.drawImage(images[5], screenWidth / 2 - 60 + menuShift, (screenHeight - i) - 18, 20);
			g.setClip(screenWidth / 2 + 60 - 35 - menuShift, (screenHeight - i) - 18, 35, 35);
			g.drawImage(images[5], screenWidth / 2 + 60 - 70 - menuShift, (screenHeight - i) - 18, 20);
			break;
	
		case 10: //帮助
			paintHelp(g, 0, 5);
			break;
	
		case 11:
			paintAbout(g, 0, 5);
			break;
	
		case 12:
			paintSettings(g, 0, 5);
			break;
	
		case 6:
		case 7:
		case 8:
		case 9:
		default:
			break;
		}
	}
    
	/**
	 * Draws the phase and positions updateIntro sets. Phase 0 draws the background without
	 * clearing, phase 1 adds images[1] at introY, and phase 2 adds images[2] with its right edge
	 * (anchor 10, VCENTER|RIGHT) at screenWidth - introX + introOffset.
	 */
	private void paintIntro(Graphics g) {
		switch(introState) {
		case 0:
			g.drawImage(images[0], screenWidth / 2, screenHeight, 33);
			break;
	
		case 1:
			clearScreen(g, 0);
			g.drawImage(images[0], screenWidth / 2, screenHeight, 33);
			g.drawImage(images[1], 0, introY, 0);
			break;
	
		case 2:
			clearScreen(g, 0);
			g.drawImage(images[0], screenWidth / 2, screenHeight, 33);
			g.drawImage(images[2], (screenWidth - introX) + introOffset, screenHeight / 2 + 4, 10);
			g.drawImage(images[1], 0, introY, 0);
			break;
	
		}
	}
    
	/**
	 * Pause overlay for subMode 1, each slot loaded on first use: slot 32 centred, 39 at the
	 * bottom-left and 37 at the bottom-right.
	 */
	public void paintPaused(Graphics g, int i, int j) {
		g.setClip(0, 0, screenWidth, screenHeight);
		if(images[32] == null)
			images[32] = loadImage("/v32.png");
		g.drawImage(images[32], centerX, centerY, 3);
		if(images[39] == null)
			images[39] = loadImage("/v39.png");
		g.drawImage(images[39], 0, screenHeight, 36);
		if(images[37] == null)
			images[37] = loadImage("/v37.png");
		g.drawImage(images[37], screenWidth, screenHeight, 40);
	}
    
	/**
	 * Overlay for subMode 2: slot 36 centred with slots 34 and 33 in the bottom corners, laid out
	 * like paintGameWon.
	 */
	public void paintGameOver(Graphics g, int i, int j) {
		g.setClip(0, 0, screenWidth, screenHeight);
		if(images[36] == null)
			images[36] = loadImage("/v36.png");
		g.drawImage(images[36], centerX, centerY, 3);
		if(images[34] == null)
			images[34] = loadImage("/v34.png");
		g.drawImage(images[34], 0, screenHeight, 36);
		if(images[33] == null)
			images[33] = loadImage("/v33.png");
		g.drawImage(images[33], screenWidth, screenHeight, 40);
	}
	
	/**
	 * Highlights a 20-pixel bar from centerY - 40 holding the sound state; updateMenu scene 12
	 * changes sound with left and right.
	 */
	public void paintSettings(Graphics g, int i, int j) { //设置界面

		g.setColor(0);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0xe0e0e0);
		g.drawString("\u8bbe\u7f6e", centerX, 20, 1 | 0x10);
		g.setColor(0x452dfb);
		g.fillRect(0, centerY - 40, screenWidth, 20);
		g.setColor(skyColor);
		g.drawLine(0, centerY - 40, screenWidth, centerY - 40);
		g.drawLine(0, centerY - 20, screenWidth, centerY - 20);
		g.setColor(0xe0e0e0);
		if(sound)
			g.drawString("\u97f3\u6548    \u5f00", centerX, centerY - 35, 1 | 0x10);
		else
			g.drawString("\u97f3\u6548    \u5173", centerX, centerY - 35, 1 | 0x10);
	}
	
	/**
	 * Lines start at the screen bottom and rise by scrollY, 20 pixels apart: at scrollY 100 the
	 * first line is at y 108 and the second at 128.
	 */
	public void paintAbout(Graphics g, int i, int j) {
	
		g.setColor(0);
		g.setClip(0, 0, screenWidth, screenHeight);
	
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0xffff00);
		int k = screenHeight - scrollY;
	
		for(int l = 0; l < aboutText.length; l++)
			g.drawString(aboutText[l], centerX, k + l * 20, 1 | 0x10);
	}
	
	/**
	 * Same layout as paintAbout for helpText; updateMenu returns to the menu once scrollY passes
	 * 600.
	 */
	public void paintHelp(Graphics g, int i, int j) {
	
		g.setColor(0);
		g.setClip(0, 0, screenWidth, screenHeight);
	
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0xffff00);
		int k = screenHeight - scrollY;
	
		for(int l = 0; l < helpText.length; l++)
			g.drawString(helpText[l], centerX, k + l * 20, 1 | 0x10);
	}
	
	/**
	 * On IOException it logs the path and returns null; callers that test their slot for null then
	 * try again on the next paint.
	 */
	public static Image loadImage(String path) {
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch(IOException ioexception) {
			logDebug("load " + path + " error!");
		}
		return image;
	}
	
	/**
	 * Only running gameplay pauses. Clearing keyState drops keys held when the canvas was hidden,
	 * so none stays set after resuming.
	 */
	public void pauseGame() {
		if(mode == 3 && subMode == 0) {
			keyState = 0;
			subMode = 1;
		}
	}
	
	public void showNotify() {
	}
	
	/**
	 * MIDP calls hideNotify when the canvas leaves the display, so an interruption pauses play.
	 */
	public void hideNotify() {
		pauseGame();
	}
	
 	/**
 	 * Sets the bit of the pressed key. The negative codes are the arrow, fire and soft keys.
 	 */
 	public void keyPressed(int keyCode) {
		switch(keyCode) {
		case -7:
			keyState |= KEY_SOFT_RIGHT;
			break;
	
		case -6:
			keyState |= KEY_SOFT_LEFT;
			break;

		case -5:
			keyState |= KEY_FIRE;
			break;
	
		case -4:
			keyState |= KEY_RIGHT;
			break;
	
		case -3:
			keyState |= KEY_LEFT;
			break;
	
		case -2:
			keyState |= KEY_DOWN;
			break;
	
		case -1:
			keyState |= KEY_UP;
			break;

		// Number, star and pound keys use the standard Canvas key codes.
		case Canvas.KEY_POUND:
			keyState |= KEY_POUND;
			break;
			
		case Canvas.KEY_STAR:
			keyState |= KEY_STAR;
			break;

		case Canvas.KEY_NUM0:
			keyState |= KEY_NUM0;
			break;
	
		case Canvas.KEY_NUM1:
			keyState |= KEY_NUM1;
			break;
	
		case Canvas.KEY_NUM2:
			keyState |= KEY_NUM2;
			break;
	
		case Canvas.KEY_NUM3:
			keyState |= KEY_NUM3;
			break;
	
		case Canvas.KEY_NUM4:
			keyState |= KEY_NUM4;
			break;
	
		case Canvas.KEY_NUM5:
			keyState |= KEY_NUM5;
			break;
	
		case Canvas.KEY_NUM6:
			keyState |= KEY_NUM6;
			break;
	
		case Canvas.KEY_NUM7:
			keyState |= KEY_NUM7;
			break;
	
		case Canvas.KEY_NUM8:
			keyState |= KEY_NUM8;
			break;
	
		case Canvas.KEY_NUM9:
			keyState |= KEY_NUM9;
			break;
		}
	}

	/**
	 * Clears the bit keyPressed set; releasing a key whose bit a handler already cleared changes
	 * nothing.
	 */
	public void keyReleased(int keyCode) {
		switch(keyCode) {
		case -7:
			keyState &= ~KEY_SOFT_RIGHT;
			break;
	
		case -6:
			keyState &= ~KEY_SOFT_LEFT;
			break;
			
		case -5:
			keyState &= ~KEY_FIRE;
			break;
	
		case -4:
			keyState &= ~KEY_RIGHT;
			break;
	
		case -3:
			keyState &= ~KEY_LEFT;
			break;
	
		case -2:
			keyState &= ~KEY_DOWN;
			break;
	
		case -1:
			keyState &= ~KEY_UP;
			break;

		case Canvas.KEY_POUND:
			keyState &= ~KEY_POUND;
			break;
			
		case Canvas.KEY_STAR:
			keyState &= ~KEY_STAR;
			break;
			
		case Canvas.KEY_NUM0:
			keyState &= ~KEY_NUM0;
			break;
	
		case Canvas.KEY_NUM1:
			keyState &= ~KEY_NUM1;
			break;
	
		case Canvas.KEY_NUM2:
			keyState &= ~KEY_NUM2;
			break;
	
		case Canvas.KEY_NUM3:
			keyState &= ~KEY_NUM3;
			break;
	
		case Canvas.KEY_NUM4:
			keyState &= ~KEY_NUM4;
			break;
	
		case Canvas.KEY_NUM5:
			keyState &= ~KEY_NUM5;
			break;
	
		case Canvas.KEY_NUM6:
			keyState &= ~KEY_NUM6;
			break;
	
		case Canvas.KEY_NUM7:
			keyState &= ~KEY_NUM7;
			break;
	
		case Canvas.KEY_NUM8:
			keyState &= ~KEY_NUM8;
			break;
	
		case Canvas.KEY_NUM9:
			keyState &= ~KEY_NUM9;
			break;
		}
	}
	
	private void stopGame() {
		// run tests the flag at the top of its next iteration, so the current tick finishes first.
		m_running = false;
	}
    
	/**
	 * The unsigned shift clears the sign bit, so the result is in 0..bound-1. bound must be positive, or %
	 * throws.
	 */
	public int randomInt(int bound) {
		return (random.nextInt() >>> 1) % bound;
	}
    
	public void updateFade() {
		// skyColor steps each grey channel by 0x10 from 0x70 to 0xf0 and then resets, nine shades
		// per cycle. groundColor goes 0xa0a0a0, 0xc0c0c0, 0xe0e0e0 and is then clamped to
		// 0xf0f0f0, because 0xe0e0e0 + 0x202020 is larger.
		if(skyColor > 0xe0e0e0)
			skyColor = 0x707070;
		else
			skyColor += 0x101010;
		groundColor += 0x202020;
		if(groundColor >= 0xf0f0f0)
			groundColor = 0xf0f0f0;
	}
	
	/**
	 * Prepares the opening text for mode -1. The header must load, since its height sets textTop.
	 */
	private static void initTextScene() {
		textDone = false;
		titleImage = loadImage("/v1.png");
		textLine = 0;
		textTop = titleImage.getHeight() + 8;
		// Lines that fit between textTop and the screen bottom: with a 60-pixel header and a pitch
		// of 20, textTop is 68 and 7 lines fit.
		linesPerScreen = (screenHeight - textTop) / m_fontHeight;
		// Starts one pitch above the bottom so the text rises from there.
		textY = screenHeight - m_fontHeight;
	
		// Wrapped at the full width because paintTextScroll centres each line.
		textLines = wrapText("\u81ea\u4ece\u51fb\u8d25\u4e86\u5e74\u517d\u4ee5\u540e,"
				+ "\u516b\u6212\u5728\u9ad8\u8001\u5e84\u8fc7\u7740\u5b89\u9038\u548c\u8c10"
				+ "\u7684\u751f\u6d3b,\u7136\u800c\u597d\u666f\u4e0d\u957f, \u88ab"
				+ "\u6253\u8d25\u7684\u5e74\u517d,\u5377\u571f\u91cd\u6765,\u88ab"
				+ "\u4e00\u4e2a\u75af\u72c2\u535a\u58eb\u6539\u9020\u6210\u4e86\u673a\u5668"
				+ "\u5e74\u517d,\u626c\u8a00\u590d\u4ec7,\u800c\u8fd9\u4e2a\u75af"
				+ "\u72c2\u535a\u58eb\u5219\u60f3\u5229\u7528\u5e74\u517d\u8fbe\u5230\u7edf"
				+ "\u6cbb\u4e16\u754c\u7684\u91ce\u5fc3,\u5e76\u7ed1\u67b6\u4e86\u5c0f"
				+ "\u732a\u7684\u5e08\u5085\u5510\u4e09\u85cf,\u8fd9\u4e00\u5929\u2026"
	
		, screenWidth, font);
	}
	
	/**
	 * Input is ignored while the selector arrows slide in. menuShift drops by menuSlideSpeed, which
	 * grows by 3 per tick: 23 -> 20 -> 14 -> 5 -> 0, four ticks in all. Every move resets
	 * menuShift to 23 to replay the slide.
	 */
	public void updateMenu() {
		// The fade advances on every menu tick, including during the arrow slide.
		updateFade();
		if(menuShift <= 0) {
			menuShift = 0;
			menuSlideSpeed = 3;
			switch(sceneId) {
			case 0:
				// 5 is up or left: item 0 wraps to item 5.
				if((keyState & 5) != 0) {
					keyState &= ~5;
					setScene(5);
					menuShift = 23;
					break;
				}
				// Down or right goes to item 2 directly when there is no save.
				if((keyState & 0xa) != 0) {
					keyState &= ~0xa;
					if(m_hasSave)//有存档
						setScene(1);
					else
						setScene(2);
					menuShift = 23;
					break;
				}
				// New game: prepares the opening text, switches to mode -1 and resets stage to 1;
				// the record store is written later by saveProgress.
				if((keyState & 0x40200) != 0) { //被选择了
					keyState &= ~0x40200;
					initTextScene();
					mode = -1;
					stage = 1;
					menuShift = 23;
				}
				break;
	
			case 1:
				if((keyState & 5) != 0) {
					keyState &= ~5;
					setScene(0);
					menuShift = 23;
					break;
				}
				if((keyState & 0xa) != 0) {
					keyState &= ~0xa;
					setScene(2);
					menuShift = 23;
					break;
				}
				// Continue: mode 2 loads stage, which playIntro read from the record store.
				if((keyState & 0x40200) != 0) {
					keyState &= ~0x40200;
					mode = 2;
					menuShift = 23;
				}
				break;
	
			case 2:
				if((keyState & 5) != 0) {
					keyState &= ~5;
					if(m_hasSave)
						setScene(1);
					else
						setScene(0);
					menuShift = 23;
					break;
				}
				if((keyState & 0xa) != 0) {
					keyState &= ~0xa;
					setScene(3);
					menuShift = 23;
					break;
				}
				// Help opens without resetting menuShift, which is already 0 on this path.
				if((keyState & 0x40200) != 0) {
					keyState &= ~0x40200;
					setScene(10);
				}
				break;
	
			case 3:
				if((keyState & 5) != 0) {
					keyState &= ~5;
					setScene(2);
					menuShift = 23;
					break;
				}
				if((keyState & 0xa) != 0) {
					keyState &= ~0xa;
					setScene(5);
					menuShift = 23;
					break;
				}
				if((keyState & 0x40200) != 0) {
					keyState &= ~0x40200;
					setScene(11);
				}
				break;
	
			case 4:
			case 6:
			case 7:
			case 8:
			case 9:
			default:
				break;
	
			case 5:
				if((keyState & 5) != 0) {
					keyState &= ~5;
					setScene(3);
					menuShift = 23;
					break;
				}
				if((keyState & 0xa) != 0) {
					keyState &= ~0xa;
					setScene(0);
					menuShift = 23;
					break;
				}
				// Exit: the run loop ends after this tick, then saves and closes.
				if((keyState & 0x40200) != 0) {
					keyState &= ~0x40200;
					stopGame();
				}
				break;
	
			// Help scrolls 2 pixels per tick and returns to item 2 on select or once scrollY
			// passes 600, about 30 seconds at 10 ticks per second.
			case 10:
				scrollY += 2;
				if((keyState & 0x40200) != 0) {
					keyState &= ~0x40200;
					setScene(2);
					scrollY = 0;
					menuShift = 23;
					break;
				}
				if(scrollY > 600) {
					setScene(2);
					scrollY = 0;
					menuShift = 23;
				}
				break;
	
			// About returns to item 3 on select or once scrollY passes 350, about 17 seconds.
			case 11:
				scrollY += 2;
				if((keyState & 0x40200) != 0) {
					keyState &= ~0x40200;
					setScene(3);
					scrollY = 0;
					menuShift = 23;
					break;
				}
				if(scrollY > 350) {
					setScene(3);
					scrollY = 0;
					menuShift = 23;
				}
				break;
	
			// Settings: select leaves to item 4, right or 6 (0x408) turns sound off, left or 4
			// (0x104) turns it on; all three are checked in the same tick.
			case 12:
				if((keyState & 0x40200) != 0) {
					keyState &= ~0x40200;
					setScene(4);
					menuShift = 23;
				}
				if((keyState & 0x408) != 0) {
					keyState &= ~0x408;
					sound = false;
				}
				if((keyState & 0x104) != 0) {
					keyState &= ~0x104;
					sound = true;
				}
				break;
			}
		} else {
			menuShift -= menuSlideSpeed;
			menuSlideSpeed += 3;
			if(menuShift < 0)
				menuShift = 0;
		}
	}
	
	/**
	 * Resetting groundColor restarts its rise in updateFade on every screen change.
	 */
	public void setScene(int scene) {
		sceneId = scene;
		groundColor = 0xa0a0a0;
	}
	
	/**
	 * The same slots are refilled after unloadWorld empties them when leaving gameplay.
	 */
	public void loadMenuImages() {
		images[0] = loadImage("/v0.png");
		images[1] = loadImage("/v1.png");
		images[2] = loadImage("/v2.png");
		images[3] = loadImage("/v3.png");
		images[4] = loadImage("/v4.png");
		images[5] = loadImage("/v5.png");
	}
    
	/**
	 * Runs on the game thread and blocks it for the whole splash: each of three images is revealed
	 * over 16 frames 62 ms apart, about one second, and the first two are held one more second. It
	 * then loads the menu images, reads the save and sets mode -2, so run calls it once.
	 */
	public void playIntro() {
		while(logoStep <= 2) {
			fadeWidth = 16;
			switch(logoStep) {
			case 0:
				images[0] = loadImage("/mw.png");
				break;
	
			case 1:
				images[0] = loadImage("/company.png");
				break;
	
			case 2:
				images[0] = loadImage("/v0.png");
				break;
			}
			while(fadeWidth > 0)  {
				fadeWidth--;
				repaint();
				serviceRepaints();
				sleep(62L);
			}
			if(logoStep < 2)
				sleep(1000L);
			logoStep++;
			// Each splash image is dropped after use, and loadMenuImages then fills slots 0-5
			// for the intro and menu.
			images[0] = null;
		}
		loadMenuImages();
		repaint();
		serviceRepaints();
		try {
			// Opens the store, creating it if needed. A new store gets one record holding 1,
			// record 1, which saveProgress later overwrites; an existing store sets stage from
			// record 1, moves the menu to item 1 and marks a save.
			RecordStore recordstore = RecordStore.openRecordStore("Noodle", true);
			if(recordstore.getNumRecords() <= 0) {
				byte abyte0[] = {
					1
				};
				recordstore.addRecord(abyte0, 0, abyte0.length);
				m_hasSave = false;
			} else {
				setScene(1);
				stage = recordstore.getRecord(1)[0];
				// A stored value of 0 or below falls back to stage 1.
				if(stage <= 0)
					stage = 1;
				m_hasSave = true;
			}
			recordstore.closeRecordStore();
			recordstore = null;
			System.gc();
		} catch(Exception exception) {
			exception.printStackTrace();
		}
		mode = -2;
		logDebug("logo ok!");
		System.gc();
	}
	
	public void updateWorld() {
		updateFade();
		switch(subMode) {
		case 0:
			// The player updates before enemies and monsters on each tick.
			player.update();
			for(int i = 0; i < enemies.size(); i++)
				((Enemy) enemies.elementAt(i)).update();
	
			for(int j = 0; j < monsters.size(); j++)
				((Monster) monsters.elementAt(j)).update();
	
			// Soft-right pauses; the next tick runs the paused branch.
			if((keyState & KEY_SOFT_RIGHT) != 0) {
				keyState &= ~KEY_SOFT_RIGHT;
				subMode = 1;
			}
			break;
	
		case 1:
			if((keyState & KEY_SOFT_RIGHT) != 0) {
				keyState &= ~KEY_SOFT_RIGHT;
				subMode = 0;
				return;
			}
			// Soft-left quits to the menu. mode is set to -1 before the world is freed so paint
			// stops taking the gameplay branch, which reads player and mapView; the menu images
			// are reloaded because unloadWorld emptied every slot.
			if((keyState & KEY_SOFT_LEFT) != 0) {
				keyState &= ~KEY_SOFT_LEFT;
				subMode = 0;
				mode = -1;
				unloadWorld();
				loadMenuImages();
				mode = 1;
			}
			break;
	
		case 2:
			if((keyState & KEY_SOFT_RIGHT) != 0) {
				keyState &= ~KEY_SOFT_RIGHT;
				subMode = 0;
				mode = -1;
				unloadWorld();
				loadMenuImages();
				mode = 1;
				return;
			}
			// Soft-left reloads the same stage through mode 4, which does not save.
			if((keyState & KEY_SOFT_LEFT) != 0) {
				keyState &= ~KEY_SOFT_LEFT;
				subMode = 0;
				mode = 4;
			}
			break;
	
		case 3:
			if((keyState & KEY_SOFT_RIGHT) != 0) {
				keyState &= ~KEY_SOFT_RIGHT;
				subMode = 0;
				mode = -1;
				unloadWorld();
				loadMenuImages();
				mode = 1;
				return;
			}
			// Soft-left here restarts from stage 1.
			if((keyState & KEY_SOFT_LEFT) != 0) {
				keyState &= ~KEY_SOFT_LEFT;
				subMode = 0;
				stage = 1;
				mode = 4;
			}
			break;
	
		case 4:
			updateScript();
			break;
		}
	}
	
	/**
	 * While scrolling, the text moves up by scrollSpeed, which grows by 1 per tick and is held at
	 * 10 by the undo below. Once textY passes half a pitch above textTop it snaps to half a pitch
	 * below and textLine advances; with pitch 20 and speed from 1 this takes 6 ticks, and
	 * scrollSpeed is not reset between lines.
	 */
	public void updateScroll() {
		if(scrolling) {
			textY -= scrollSpeed;
			if(textY < textTop - (m_fontHeight >> 1)) {
				textY = textTop + (m_fontHeight >> 1);
				textLine++;
				scrolling = false;
			}
			scrollSpeed++;
			if(scrollSpeed > 10)
				scrollSpeed--;
			return;
		}
		// Select, down or right, and soft-right each advance. A press on the second-to-last line
		// or later ends the text: with 3 lines the first press scrolls and the second ends, and
		// with 1 or 2 lines the first press ends it.
		if((keyState & 0x40200) != 0) {
			keyState &= ~0x40200;
			if(textLine + 1 >= textLines.length - 1)
				textDone = true;
			else
				scrolling = true;
			return;
		}
		if((keyState & 10) != 0) {
			keyState &= ~10;
			if(textLine + 1 >= textLines.length - 1)
				textDone = true;
			else
				scrolling = true;
			return;
		}
		if((keyState & KEY_SOFT_RIGHT) != 0) {
			keyState &= ~KEY_SOFT_RIGHT;
			if(textLine + 1 >= textLines.length - 1)
				textDone = true;
			else
				scrolling = true;
		}
	}

	/**
	 * Each step waits for textDone; a continuing step sets scriptStep to the next number and calls
	 * selectStory with it, so step n plays story n. Steps 0, 5, 6, 8, 14, 17, 19, 21, 25 and 30
	 * are not reached from another step, so whatever starts one must also call selectStory with
	 * the same number. Values with no case, such as -1 and 29, do nothing.
	 */
	public void updateScript() {
		switch(scriptStep) {
		case 0:
			if(textDone) {
				scriptStep = 1;
				selectStory(1);
				break;
			}
			updateScroll();
			break;
	
		case 1:
			if(textDone) {
				scriptStep = 2;
				selectStory(2);
				break;
			}
			updateScroll();
			break;
	
		case 2:
			if(textDone) {
				scriptStep = 3;
				selectStory(3);
				break;
			}
			updateScroll();
			break;
	
		case 3:
			if(textDone) {
				scriptStep = 4;
				selectStory(4);
				break;
			}
			updateScroll();
			break;
	
		// Ending steps clear textDone and the scroll state themselves because no new scene
		// follows; continuing steps rely on startTextScene to do this.
		case 4:
			if(textDone) {
				scriptStep = -1;
				subMode = 0;
				textDone = false;
				scrolling = false;
				scrollSpeed = 1;
				break;
			}
			updateScroll();
			break;
	
		case 5:
			if(textDone) {
				scriptStep = -1;
				subMode = 0;
				textDone = false;
				scrolling = false;
				scrollSpeed = 1;
				// Set once story 5 has been read.
				player.finished = true;
				break;
			}
			updateScroll();
			break;
	
		case 6:
			if(textDone) {
				scriptStep = 7;
				selectStory(7);
				break;
			}
			updateScroll();
			break;
	
		case 7:
			if(textDone) {
				scriptStep = -1;
				subMode = 0;
				textDone = false;
				scrolling = false;
				scrollSpeed = 1;
				// After story 7 the stage ends through advanceLevel.
				advanceLevel();
				break;
			}
			updateScroll();
			break;
	
		case 8:
			if(textDone) {
				scriptStep = 9;
				selectStory(9);
				break;
			}
			updateScroll();
			break;
	
		case 9:
			if(textDone) {
				scriptStep = 10;
				selectStory(10);
				break;
			}
			updateScroll();
			break;
	
		case 10:
			if(textDone) {
				scriptStep = 11;
				selectStory(11);
				break;
			}
			updateScroll();
			break;
	
		case 11:
			if(textDone) {
				scriptStep = 12;
				selectStory(12);
				break;
			}
			updateScroll();
			break;
	
		case 12:
			if(textDone) {
				scriptStep = 13;
				selectStory(13);
				break;
			}
			updateScroll();
			break;
	
		case 13:
			if(textDone) {
				scriptStep = -1;
				subMode = 0;
				textDone = false;
				scrolling = false;
				scrollSpeed = 1;
				break;
			}
			updateScroll();
			break;
	
		case 14:
			if(textDone) {
				scriptStep = 15;
				selectStory(15);
				break;
			}
			updateScroll();
			break;
	
		case 15:
			if(textDone) {
				scriptStep = 16;
				selectStory(16);
				break;
			}
			updateScroll();
			break;
	
		case 16:
			if(textDone) {
				scriptStep = -1;
				subMode = 0;
				textDone = false;
				scrolling = false;
				scrollSpeed = 1;
				break;
			}
			updateScroll();
			break;
	
		case 17:
			if(textDone) {
				scriptStep = 18;
				selectStory(18);
				break;
			}
			updateScroll();
			break;
	
		case 18:
			if(textDone) {
				scriptStep = -1;
				subMode = 0;
				textDone = false;
				scrolling = false;
				scrollSpeed = 1;
				player.finished = true;
				break;
			}
			updateScroll();
			break;
	
		case 19:
			if(textDone) {
				scriptStep = 20;
				selectStory(20);
				break;
			}
			updateScroll();
			break;
	
		case 20:
			if(textDone) {
				scriptStep = -1;
				subMode = 0;
				textDone = false;
				scrolling = false;
				scrollSpeed = 1;
				break;
			}
			updateScroll();
			break;
	
		case 21:
			if(textDone) {
				scriptStep = 22;
				selectStory(22);
				break;
			}
			updateScroll();
			break;
	
		case 22:
			if(textDone) {
				scriptStep = 23;
				selectStory(23);
				break;
			}
			updateScroll();
			break;
	
		case 23:
			if(textDone) {
				scriptStep = 24;
				selectStory(24);
				break;
			}
			updateScroll();
			break;
	
		case 24:
			if(textDone) {
				scriptStep = -1;
				subMode = 0;
				textDone = false;
				scrolling = false;
				scrollSpeed = 1;
				break;
			}
			updateScroll();
			break;
	
		case 25:
			if(textDone) {
				scriptStep = 26;
				selectStory(26);
				break;
			}
			updateScroll();
			break;
	
		case 26:
			if(textDone) {
				scriptStep = 27;
				selectStory(27);
				break;
			}
			updateScroll();
			break;
	
		case 27:
			if(textDone) {
				scriptStep = 28;
				selectStory(28);
				break;
			}
			updateScroll();
			break;
	
		case 28:
			if(textDone) {
				scriptStep = -1;
				subMode = 0;
				textDone = false;
				scrolling = false;
				scrollSpeed = 1;
				break;
			}
			updateScroll();
			break;
	
		case 30:
			if(textDone) {
				scriptStep = 31;
				selectStory(31);
				break;
			}
			updateScroll();
			break;
	
		case 31:
			if(textDone) {
				scriptStep = 32;
				selectStory(32);
				break;
			}
			updateScroll();
			break;
	
		case 32:
			if(textDone) {
				scriptStep = 33;
				selectStory(33);
				break;
			}
			updateScroll();
			break;
	
		case 33:
			if(textDone) {
				scriptStep = 34;
				selectStory(34);
				break;
			}
			updateScroll();
			break;
	
		case 34:
			if(textDone) {
				scriptStep = 35;
				selectStory(35);
				break;
			}
			updateScroll();
			break;
	
		case 35:
			if(textDone) {
				scriptStep = -1;
				subMode = 0;
				textDone = false;
				scrolling = false;
				scrollSpeed = 1;
				break;
			}
			updateScroll();
			break;

		}
	}
	
	/**
	 * Stage 6 wraps to 1 and returns to the menu, using mode -1 during the unload as updateWorld
	 * does; otherwise mode 5 makes run save the new stage and load it on the next tick.
	 */
	public void advanceLevel() {
		stage++;
		if(stage > 5) {
			logDebug("4444444444");
			stage = 1;
			mode = -1;
			unloadWorld();
			loadMenuImages();
			mode = 1;
		} else { //章节跳转
			mode = 5;
		}
		logDebug("3333333333333");
	}
	
	// 游戏开始前的剧情文字
	private void updateTextScroll() {
		// Done: frees the header and text and sets mode 2, so the next tick loads the stage.
		if(textDone) {
			titleImage = null;
			textLines = null;
			textLine = 0;
			System.gc();
			mode = 2;
		} else {
			// Rises 1 pixel per tick. Once the first drawn line passes above textTop, textY drops
			// by one pitch and textLine advances, so each line at the top takes one pitch of
			// ticks, 20 for pitch 20, to leave.
			textY--;
			if(textY < textTop) {
				textY = textTop + m_fontHeight;
				textLine++;
			}
			// Ends after the last line scrolls away; select skips the rest.
			if(textLine >= textLines.length)
				textDone = true;
			if((keyState & 0x40200) != 0) {
				keyState &= ~0x40200;
				textDone = true;
			}
		}
	}
	
	/**
	 * Phase 0 lasts one tick. In phase 1 introY goes -47, -34, -21, -8 and is then clamped from 5
	 * to 0, after which phase 2 places images[2] one screen width to the right.
	 */
	private void updateIntro() {
		switch(introState) {
		case 0:
			introState = 1;
			break;
	
		case 1:
			introY += 13;
			if(introY >= 0)
				introY = 0;
			if(introY == 0) {
				introState = 2;
				introX = screenWidth;
				introOffset = 0;
			}
			return;
	
		case 2:
			// introX falls by 15 per tick, 12 ticks from 176 to below 0, then the shake starts at
			// 6.
			if(introX != 0) {
				introX -= 15;
				if(introX <= 0) {
					introOffset = 6;
					introX = 0;
				}
				return;
			}
			// 到位后左右抖动
			introOffset = -introOffset;
			if(introOffset > 0) {
				introOffset--;
				return;
			}
			if(introOffset < 0) {
				introOffset++;
				return;
			}
			mode = 1;
			break;
	
		}
	}

    /**
     * One tick per iteration: update for the current mode, repaint and wait for the paint, then
     * yield until 1000 / frameRate ms have passed since the tick began; a tick that already took
     * longer does not wait. When stopGame ends the loop, progress is saved and the midlet is
     * destroyed.
     */
    public void run() {
		while(m_running)  {
			long l = System.currentTimeMillis();
			switch(mode) {
			case -2:
				updateIntro();
				break;
			case -1: //文字动画
				updateTextScroll();
				break;
			case 0:
				playIntro();
				break;
	
			case 1:
				updateMenu();
				break;
	
			case 2:
				// Modes 2, 4 and 5 rebuild the stage in one tick. unloadWorld sets mapView to
				// null, so a new MapView is made each time before it loads stage; mode 5 saves the
				// stage first.
				unloadWorld();//卸载游戏
				if(mapView == null)
					mapView = new MapView(this, screenWidth, screenHeight, tileSize);
				mapView.load(stage);//章节
				mode = 3;//游戏
				break;
	
			case 3:
				updateWorld();
				break;
	
			case 4:
				unloadWorld();
				if(mapView == null)
					mapView = new MapView(this, screenWidth, screenHeight, tileSize);
				mapView.load(stage);
				mode = 3;
				break;
	
			case 5:
				saveProgress();//保存章节
				unloadWorld();//卸载游戏
				if(mapView == null)
					mapView = new MapView(this, screenWidth, screenHeight, tileSize);
				mapView.load(stage);
				mode = 3;
				break;
	
			}
			repaint();
			serviceRepaints();
			for(; System.currentTimeMillis() - l < 1000 / frameRate; Thread.yield());
		}
		saveProgress();
		midlet.notifyDestroyed();
	}
	
	/**
	 * Writes stage as one byte to record 1, which playIntro adds on first run; stages 1 to 5 fit
	 * in a byte. If record 1 is absent, setRecord throws InvalidRecordIDException, a
	 * RecordStoreException caught by the last clause, and m_hasSave keeps its value.
	 */
	public void saveProgress() {
		try {
			RecordStore recordstore = RecordStore.openRecordStore("Noodle", true);
			byte abyte0[] = {
				(byte)stage
			};
			recordstore.setRecord(1, abyte0, 0, abyte0.length);
			m_hasSave = true;
			recordstore.closeRecordStore();
			recordstore = null;
			System.gc();
		} catch(RecordStoreFullException recordstorefullexception) {
			recordstorefullexception.printStackTrace();
		} catch(RecordStoreNotFoundException recordstorenotfoundexception) {
			recordstorenotfoundexception.printStackTrace();
		} catch(RecordStoreException recordstoreexception) {
			recordstoreexception.printStackTrace();
		}
	}
	
	/**
	 * Frees everything a stage holds, then clears every images slot, including 0-5 used by the
	 * menu, so callers going back to the menu must call loadMenuImages. Paint code for the HUD
	 * and overlays reloads its own slots when they are null.
	 */
	public void unloadWorld() {
		// Releases each monster and enemy before dropping the lists; null entries are skipped.
		if(monsters != null) {
			for(int i = 0; i < monsters.size(); i++) {
				Monster monster = (Monster) monsters.elementAt(i);
				if(monster != null)
					monster.release();
			}
	
			monsters.removeAllElements();
			monsters = null;
		}
		if(enemies != null) {
			for(int j = 0; j < enemies.size(); j++) {
				Enemy enemy = (Enemy) enemies.elementAt(j);
				if(enemy != null)
					enemy.releaseRefs();
			}
	
			enemies.removeAllElements();
			enemies = null;
		}
		// Drops the sprite cache and the last looked-up tables; setupWorld makes a fresh cache for
		// the next stage.
		if(cache != null) {
			cache.clear();
			cache = null;
			actions = null;
			frames = null;
			modules = null;
			attacks = null;
			collisions = null;
		}
		// player and mapView are cleared too, so the next load creates both again.
		player = null;
		mapView = null;
		System.gc();
		for(int k = 0; k < images.length; k++)
			if(images[k] != null)
				images[k] = null;

	}

	public void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch(InterruptedException interruptedexception) {
			interruptedexception.printStackTrace();
		}
	}
    
	/**
	 * Moves the camera first, and whatever would pass cameraMaxX moves the player instead. For
	 * example, cameraX 100, cameraMaxX 110 and step 15: the camera moves 10 and the player steps 5.
	 * At the bound the whole step goes to the player. moveLeft, moveUp and moveDown mirror this.
	 */
	public void moveRight(int step) {
		if(cameraX < cameraMaxX) {
			int newCameraX = cameraX + step;
			if(newCameraX >= cameraMaxX) {
				step = cameraMaxX - cameraX;
				player.stepRight(newCameraX - cameraMaxX);
			}
			cameraX += step;
			mapView.scrollRight(step);
		} else {
			player.stepRight(step);
		}
	}
    
	public void moveLeft(int step) {
		// Mirror of moveRight toward cameraMinX: cameraX 20, minimum 16 and step 10 move the
		// camera 4 and the player 6 to the left.
		if(cameraX > cameraMinX) {
			int newCameraX = cameraX - step;
			if(newCameraX <= cameraMinX) {
				step = cameraX - cameraMinX;
				player.stepLeft(cameraMinX - newCameraX);
			}
			cameraX -= step;
			mapView.scrollLeft(step);
		} else {
			player.stepLeft(step);
		}
	}
    
	/**
	 * Same split upward against cameraMinY, the remainder going to player.stepUp.
	 */
	public void moveUp(int step) {
		if(cameraY > cameraMinY) {
			int newCameraY = cameraY - step;
			if(newCameraY <= cameraMinY) {
				step = cameraY - cameraMinY;
				player.stepUp(cameraMinY - newCameraY);
			}
			cameraY -= step;
			mapView.scrollUp(step);
		} else {
			player.stepUp(step);
		}
	}
    
	/**
	 * Same split downward against cameraMaxY, the remainder going to player.stepDown.
	 */
	public void moveDown(int step) {
		if(cameraY < cameraMaxY) {
			int newCameraY = cameraY + step;
			if(newCameraY >= cameraMaxY) {
				step = cameraMaxY - cameraY;
				player.stepDown(newCameraY - cameraMaxY);
			}
			cameraY += step;
			mapView.scrollDown(step);
		} else {
			player.stepDown(step);
		}
	}
    
	/**
	 * Pans the camera while the player keeps its map position, so its screen position moves the
	 * opposite way by the same amount. The step is clamped: cameraX 100, maximum 104 and step 10
	 * pan by 4 and step the player left 4; at the bound nothing moves.
	 */
	public void scrollRight(int step) {
		if(cameraX < cameraMaxX) {
			if(cameraX + step > cameraMaxX)
				step = cameraMaxX - cameraX;
			cameraX += step;
			mapView.scrollRight(step);
			player.stepLeft(step);
		}
	}
    
	/**
	 * Mirror of scrollRight toward cameraMinX, stepping the player right by the clamped amount.
	 */
	public void scrollLeft(int step) {
		if(cameraX > cameraMinX) {
			if(cameraX - step < cameraMinX)
				step = cameraX - cameraMinX;
			cameraX -= step;
			mapView.scrollLeft(step);
			player.stepRight(step);
		}
	}
    
	/**
	 * Vertical form of scrollRight against cameraMaxY, stepping the player up.
	 */
	public void scrollDown(int step) {
		if(cameraY < cameraMaxY) {
			if(cameraY + step > cameraMaxY)
				step = cameraMaxY - cameraY;
			cameraY += step;
			mapView.scrollDown(step);
			player.stepUp(step);
		}
	}
    
	/**
	 * Vertical form of scrollLeft against cameraMinY, stepping the player down.
	 */
	public void scrollUp(int step) {
		if(cameraY > cameraMinY) {
			if(cameraY - step < cameraMinY)
				step = cameraY - cameraMinY;
			cameraY -= step;
			mapView.scrollUp(step);
			player.stepDown(step);
		}
	}

	// 创建玩家并把镜头限制在地图范围内
	private void setupWorld(int row, int playerType, int column) {
		// Each stage gets a fresh cache with an initial capacity of 30 and five cleared slot
		// flags; an existing player is kept and given the new type.
		cache = new Hashtable(30);
		slotUsed = new boolean[5];
		if(player == null)
			player = new Player(this, playerType);
		else
			player.setType(playerType);
		// The camera is chosen so that the centre of tile (row, column) lands at the player's
		// screen position: cameraX = column * 16 + 8 - posX. The camera is then clamped to one tile
		// in from the map edge and posX/posY are recomputed. For example, column 5 and posX 88 give
		// 0, which is clamped to 16, so posX becomes 72.
		cameraX = column * tileSize + tileSize / 2 - player.posX;
		cameraY = row * tileSize + tileSize / 2 - player.posY;
		// Largest camera value that keeps the right screen edge one tile short of the map's last
		// column: 80 columns give 79 * 16 - 176 = 1088.
		cameraMaxX = (mapView.columns - 1) * tileSize - screenWidth;
		cameraMinX = 1 * tileSize;
		cameraMaxY = (mapView.rows - 1) * tileSize - screenHeight;
		cameraMinY = 1 * tileSize;
		if(cameraX < cameraMinX) {
			cameraX = cameraMinX;
			player.posX = column * tileSize + tileSize / 2 - cameraX;
		}
		if(cameraX > cameraMaxX) {
			cameraX = cameraMaxX;
			player.posX  = column * tileSize + tileSize / 2 - cameraX;
		}
		if(cameraY < cameraMinY) {
			cameraY = cameraMinY;
			player.posY  = row * tileSize + tileSize / 2 - cameraY;
		}
		if(cameraY > cameraMaxY) {
			cameraY = cameraMaxY;
			player.posY  = row * tileSize + tileSize / 2 - cameraY;
		}
		// Passes the final camera to mapView so its own offset matches the one the sprites use.
		mapView.setView(cameraX, cameraY);
	}
	
	/**
	 * Argument order differs from setupWorld: stageLayout is also the player type, row and column
	 * the start tile. stageLayout must be 1..5; any other value leaves enemies and monsters unset
	 * for paintWorld and updateWorld.
	 */
	public void loadWorld(int stageLayout, int row, int column) {
		// setupWorld runs first because every Enemy and Monster below is built with the player it
		// creates or keeps.
		setupWorld(row, stageLayout, column);
		switch(stageLayout) {
		case 1:
			// Each call adds one enemy or monster; the numbers are passed unchanged to their
			// constructors.
			enemies = new Vector();
			enemies.addElement(new Enemy(this, player, 8, 19, 1, 0, 0));
			enemies.addElement(new Enemy(this, player, 8, 34, 1, 0, 0));
			enemies.addElement(new Enemy(this, player, 24, 25, 1, 0, 0));
			enemies.addElement(new Enemy(this, player, 9, 51, 1, 0, 0));
			enemies.addElement(new Enemy(this, player, 20, 102, 1, 0, 0));
			enemies.addElement(new Enemy(this, player, 10, 75, 1, 0, 0));
			enemies.addElement(new Enemy(this, player, 10, 102, 1, 0, 0));
			enemies.addElement(new Enemy(this, player, 23, 88, 1, 0, 0));
			enemies.addElement(new Enemy(this, player, 23, 75, 1, 0, 0));
			enemies.addElement(new Enemy(this, player, 8, 36, 4, 0, 0));
			enemies.addElement(new Enemy(this, player, 21, 46, 4, 0, 0));
			enemies.addElement(new Enemy(this, player, 18, 64, 4, 0, 0));
			enemies.addElement(new Enemy(this, player, 28, 6, 5, 0, 0));
			enemies.addElement(new Enemy(this, player, 27, 36, 5, 0, 0));
			enemies.addElement(new Enemy(this, player, 27, 96, 5, 0, 0));
			enemies.addElement(new Enemy(this, player, 10, 106, 13, 0, 0));

			monsters = new Vector();
			monsters.addElement(new Monster(this, player, 20, 34, 9, 0, 0));
			monsters.addElement(new Monster(this, player, 19, 43, 9, 0, 0));
			monsters.addElement(new Monster(this, player, 16, 61, 9, 0, 0));
			monsters.addElement(new Monster(this, player, 13, 60, 9, 0, 0));
			monsters.addElement(new Monster(this, player, 12, 66, 9, 0, 0));
			monsters.addElement(new Monster(this, player, 12, 8, 9, 0, 0));
			monsters.addElement(new Monster(this, player, 20, 71, 9, 0, 0));
			monsters.addElement(new Monster(this, player, 21, 96, 9, 0, 0));
			monsters.addElement(new Monster(this, player, 21, 5, 6, 0, 0));
			monsters.addElement(new Monster(this, player, 7, 7, 7, 0, 0));
			monsters.addElement(new Monster(this, player, 20, 17, 0, 0, 0));
			monsters.addElement(new Monster(this, player, 5, 26, 8, 0, 0));
			monsters.addElement(new Monster(this, player, 20, 25, 6, 0, 0));
			monsters.addElement(new Monster(this, player, 18, 36, 0, 0, 0));
			monsters.addElement(new Monster(this, player, 21, 43, 7, 0, 0));
			monsters.addElement(new Monster(this, player, 6, 44, 6, 0, 0));
			monsters.addElement(new Monster(this, player, 11, 61, 8, 0, 0));
			monsters.addElement(new Monster(this, player, 17, 61, 0, 0, 0));
			monsters.addElement(new Monster(this, player, 19, 70, 8, 0, 0));
			monsters.addElement(new Monster(this, player, 6, 63, 7, 0, 0));
			monsters.addElement(new Monster(this, player, 19, 96, 0, 0, 0));
			monsters.addElement(new Monster(this, player, 6, 94, 6, 0, 0));
			monsters.addElement(new Monster(this, player, 7, 77, 0, 0, 0));
			monsters.addElement(new Monster(this, player, 7, 67, 8, 0, 0));
			break;
		case 2:
			enemies = new Vector();
			enemies.addElement(new Enemy(this, player, 22, 12, 1, 0, 0));
			enemies.addElement(new Enemy(this, player, 24, 21, 1, 0, 0));
			enemies.addElement(new Enemy(this, player, 24, 34, 1, 0, 0));
			enemies.addElement(new Enemy(this, player, 12, 27, 1, 8, 0));
			enemies.addElement(new Enemy(this, player, 12, 46, 1, 5, 0));
			enemies.addElement(new Enemy(this, player, 20, 58, 1, 0, 0));
			enemies.addElement(new Enemy(this, player, 24, 68, 1, 0, 1));
			enemies.addElement(new Enemy(this, player, 27, 16, 5, 0, 0));
			enemies.addElement(new Enemy(this, player, 26, 38, 5, 0, 0));
			enemies.addElement(new Enemy(this, player, 26, 62, 5, 0, 0));

			monsters = new Vector();
			monsters.addElement(new Monster(this, player, 9, 13, 12, 0, 0));
			monsters.addElement(new Monster(this, player, 11, 4, 5, 0, 0));
			monsters.addElement(new Monster(this, player, 9, 68, 2, 0, 0));
			monsters.addElement(new Monster(this, player, 8, 8, 9, 0, 0));
			monsters.addElement(new Monster(this, player, 10, 22, 9, 0, 0));
			monsters.addElement(new Monster(this, player, 11, 37, 9, 0, 0));
			monsters.addElement(new Monster(this, player, 18, 63, 9, 0, 0));
			monsters.addElement(new Monster(this, player, 16, 70, 9, 0, 0));
			monsters.addElement(new Monster(this, player, 14, 67, 9, 0, 0));
			monsters.addElement(new Monster(this, player, 12, 71, 9, 0, 0));
			monsters.addElement(new Monster(this, player, 10, 66, 9, 0, 0));
			monsters.addElement(new Monster(this, player, 9, 60, 9, 0, 0));
			monsters.addElement(new Monster(this, player, 13, 56, 9, 0, 0));
			monsters.addElement(new Monster(this, player, 11, 63, 9, 0, 0));
			monsters.addElement(new Monster(this, player, 18, 23, 9, 0, 0));
			monsters.addElement(new Monster(this, player, 17, 38, 9, 0, 0));
			monsters.addElement(new Monster(this, player, 22, 49, 9, 0, 0));
			monsters.addElement(new Monster(this, player, 21, 67, 9, 0, 0));
			monsters.addElement(new Monster(this, player, 19, 70, 9, 0, 0));
			monsters.addElement(new Monster(this, player, 21, 4, 7, 0, 0));
			monsters.addElement(new Monster(this, player, 15, 22, 7, 0, 0));
			monsters.addElement(new Monster(this, player, 19, 7, 6, 0, 0));
			monsters.addElement(new Monster(this, player, 20, 17, 7, 0, 0));
			monsters.addElement(new Monster(this, player, 21, 25, 8, 0, 0));
			monsters.addElement(new Monster(this, player, 20, 29, 6, 0, 0));
			monsters.addElement(new Monster(this, player, 14, 22, 8, 0, 0));
			monsters.addElement(new Monster(this, player, 21, 37, 8, 0, 0));
			monsters.addElement(new Monster(this, player, 21, 42, 0, 0, 0));
			monsters.addElement(new Monster(this, player, 18, 48, 7, 0, 0));
			monsters.addElement(new Monster(this, player, 20, 72, 8, 0, 0));
			monsters.addElement(new Monster(this, player, 17, 67, 6, 0, 0));
			monsters.addElement(new Monster(this, player, 12, 63, 7, 0, 0));
			monsters.addElement(new Monster(this, player, 9, 70, 8, 0, 0));
			monsters.addElement(new Monster(this, player, 9, 45, 7, 0, 0));
			monsters.addElement(new Monster(this, player, 8, 54, 7, 0, 0));
			monsters.addElement(new Monster(this, player, 8, 37, 0, 0, 0));
			monsters.addElement(new Monster(this, player, 9, 24, 6, 0, 0));
			break;
		case 3:
			enemies = new Vector();
			enemies.addElement(new Enemy(this, player, 10, 2, 11, 0, 0));
			enemies.addElement(new Enemy(this, player, 21, 14, 2, 0, 0));
			enemies.addElement(new Enemy(this, player, 21, 32, 2, 0, 0));
			enemies.addElement(new Enemy(this, player, 18, 60, 2, 0, 0));
			enemies.addElement(new Enemy(this, player, 12, 53, 2, 0, 0));
			enemies.addElement(new Enemy(this, player, 8, 63, 2, 0, 0));
			enemies.addElement(new Enemy(this, player, 8, 21, 2, 0, 0));
			enemies.addElement(new Enemy(this, player, 24, 11, 5, 0, 0));
			enemies.addElement(new Enemy(this, player, 24, 22, 5, 0, 0));
			enemies.addElement(new Enemy(this, player, 24, 37, 5, 0, 0));

			monsters = new Vector();
			monsters.addElement(new Monster(this, player, 23, 47, 13, 0, 0));
			monsters.addElement(new Monster(this, player, 18, 19, 2, 0, 0));
			monsters.addElement(new Monster(this, player, 19, 7, 21, 0, 0));
			monsters.addElement(new Monster(this, player, 7, 22, 21, 0, 0));
			monsters.addElement(new Monster(this, player, 8, 39, 21, 0, 0));
			monsters.addElement(new Monster(this, player, 8, 11, 21, 0, 0));
			monsters.addElement(new Monster(this, player, 19, 35, 9, 0, 0));
			monsters.addElement(new Monster(this, player, 18, 73, 9, 10, 0));
			monsters.addElement(new Monster(this, player, 19, 4, 8, 0, 0));
			monsters.addElement(new Monster(this, player, 17, 11, 7, 0, 0));
			monsters.addElement(new Monster(this, player, 20, 22, 6, 0, 0));
			monsters.addElement(new Monster(this, player, 18, 34, 7, 0, 0));
			monsters.addElement(new Monster(this, player, 20, 40, 8, 0, 0));
			monsters.addElement(new Monster(this, player, 18, 53, 7, 0, 0));
			monsters.addElement(new Monster(this, player, 21, 72, 8, 0, 0));
			monsters.addElement(new Monster(this, player, 12, 71, 7, 0, 0));
			monsters.addElement(new Monster(this, player, 6, 74, 7, 0, 0));
			monsters.addElement(new Monster(this, player, 4, 65, 6, 0, 0));
			monsters.addElement(new Monster(this, player, 7, 55, 7, 0, 0));
			monsters.addElement(new Monster(this, player, 8, 46, 7, 0, 0));
			monsters.addElement(new Monster(this, player, 7, 39, 8, 0, 0));
			monsters.addElement(new Monster(this, player, 6, 21, 7, 0, 0));
			monsters.addElement(new Monster(this, player, 7, 14, 6, 0, 0));
			break;
		case 4:
			enemies = new Vector();
			enemies.addElement(new Enemy(this, player, 9, 8, 12, 0, 0));
			enemies.addElement(new Enemy(this, player, 19, 17, 1, 0, 0));
			enemies.addElement(new Enemy(this, player, 11, 31, 1, 0, 2));
			enemies.addElement(new Enemy(this, player, 15, 45, 1, 0, 1));
			enemies.addElement(new Enemy(this, player, 4, 14, 1, 0, 0));
			enemies.addElement(new Enemy(this, player, 15, 44, 4, 0, 0));
			enemies.addElement(new Enemy(this, player, 11, 30, 4, 0, 0));
			enemies.addElement(new Enemy(this, player, 21, 9, 5, 0, 0));
			enemies.addElement(new Enemy(this, player, 21, 34, 5, 0, 0));

			monsters = new Vector();
			monsters.addElement(new Monster(this, player, 19, 27, 11, 0, 0));
			monsters.addElement(new Monster(this, player, 17, 5, 2, 0, 0));
			monsters.addElement(new Monster(this, player, 6, 19, 9, 0, 0));
			monsters.addElement(new Monster(this, player, 8, 23, 9, 10, 0));
			monsters.addElement(new Monster(this, player, 9, 26, 9, 0, 0));
			monsters.addElement(new Monster(this, player, 12, 48, 9, 0, 0));
			monsters.addElement(new Monster(this, player, 16, 6, 6, 0, 0));
			monsters.addElement(new Monster(this, player, 16, 13, 8, 0, 0));
			monsters.addElement(new Monster(this, player, 17, 22, 7, 0, 0));
			monsters.addElement(new Monster(this, player, 14, 26, 8, 0, 0));
			monsters.addElement(new Monster(this, player, 17, 40, 6, 0, 0));
			monsters.addElement(new Monster(this, player, 11, 40, 8, 0, 0));
			monsters.addElement(new Monster(this, player, 10, 49, 7, 0, 0));
			monsters.addElement(new Monster(this, player, 6, 52, 8, 0, 0));
			monsters.addElement(new Monster(this, player, 8, 34, 6, 0, 0));
			monsters.addElement(new Monster(this, player, 7, 25, 8, 0, 0));
			monsters.addElement(new Monster(this, player, 3, 20, 7, 0, 0));
			monsters.addElement(new Monster(this, player, 6, 7, 8, 0, 0));
			monsters.addElement(new Monster(this, player, 16, 16, 7, 0, 0));
			break;
		case 5:
			enemies = new Vector();
			enemies.addElement(new Enemy(this, player, 10, 3, 13, 0, 25));
			enemies.addElement(new Enemy(this, player, 5, 54, 3, 0, 1));
			enemies.addElement(new Enemy(this, player, 22, 22, 3, 0, 2));
			enemies.addElement(new Enemy(this, player, 22, 35, 3, 0, 0));
			enemies.addElement(new Enemy(this, player, 24, 53, 3, 0, 0));
			enemies.addElement(new Enemy(this, player, 9, 63, 3, 0, 0));
			enemies.addElement(new Enemy(this, player, 9, 40, 3, 0, 0));
			enemies.addElement(new Enemy(this, player, 9, 51, 3, 0, 0));
			enemies.addElement(new Enemy(this, player, 4, 31, 3, 0, 0));
			enemies.addElement(new Enemy(this, player, 10, 13, 3, 0, 0));
			enemies.addElement(new Enemy(this, player, 10, 2, 3, 0, 0));
			enemies.addElement(new Enemy(this, player, 24, 64, 3, 0, 0));
			enemies.addElement(new Enemy(this, player, 24, 73, 3, 0, 0));
			enemies.addElement(new Enemy(this, player, 25, 11, 4, 0, 0));
			enemies.addElement(new Enemy(this, player, 24, 62, 4, 0, 0));
			enemies.addElement(new Enemy(this, player, 4, 31, 4, 0, 0));
			enemies.addElement(new Enemy(this, player, 9, 47, 4, 0, 0));
			
			monsters = new Vector();
			monsters.addElement(new Monster(this, player, 20, 22, 2, 0, 0));
			monsters.addElement(new Monster(this, player, 9, 70, 9, 10, 0));
			monsters.addElement(new Monster(this, player, 14, 73, 9, 10, 0));
			monsters.addElement(new Monster(this, player, 19, 69, 9, 10, 0));
			monsters.addElement(new Monster(this, player, 23, 6, 6, 0, 0));
			monsters.addElement(new Monster(this, player, 22, 10, 8, 0, 0));
			monsters.addElement(new Monster(this, player, 20, 14, 6, 0, 0));
			monsters.addElement(new Monster(this, player, 18, 19, 7, 0, 0));
			monsters.addElement(new Monster(this, player, 19, 25, 6, 0, 0));
			monsters.addElement(new Monster(this, player, 19, 30, 8, 0, 0));
			monsters.addElement(new Monster(this, player, 18, 37, 6, 0, 0));
			monsters.addElement(new Monster(this, player, 18, 42, 7, 0, 0));
			monsters.addElement(new Monster(this, player, 18, 46, 6, 0, 0));
			monsters.addElement(new Monster(this, player, 20, 60, 8, 0, 0));
			monsters.addElement(new Monster(this, player, 21, 67, 6, 0, 0));
			monsters.addElement(new Monster(this, player, 20, 72, 7, 0, 0));
			monsters.addElement(new Monster(this, player, 12, 71, 6, 0, 0));
			monsters.addElement(new Monster(this, player, 6, 69, 7, 0, 0));
			monsters.addElement(new Monster(this, player, 4, 46, 8, 0, 0));
			monsters.addElement(new Monster(this, player, 6, 38, 6, 0, 0));
			monsters.addElement(new Monster(this, player, 3, 24, 7, 0, 0));
			monsters.addElement(new Monster(this, player, 3, 12, 8, 0, 0));
			monsters.addElement(new Monster(this, player, 7, 20, 6, 0, 0));
			monsters.addElement(new Monster(this, player, 3, 3, 7, 0, 0));
			monsters.addElement(new Monster(this, player, 7, 6, 8, 0, 0));
			monsters.addElement(new Monster(this, player, 5, 13, 7, 0, 0));
			break;
		}
		System.gc();
	}
	
	/**
	 * Prints to standard output.
	 */
	public static void logDebug(String message) {
		System.out.println(message);
	}

	/**
	 * Each getter treats the image key as proof that the whole set is cached. On a miss,
	 * loadResource fills the field returned here.
	 */
	public int[][][] getFrames(String key) {
		if(cache.get(key) != null) {
			frames = (int[][][])cache.get(key + "frame");
		} else {
			loadResource(key);
		}
		return frames;
	}
	/**
	 * Same lookup as getFrames for the action table.
	 */
	public int[][] getActions(String key) {
		if(cache.get(key) != null) {
			actions = (int[][])cache.get(key + "action");
		} else {
			loadResource(key);
		}
		return actions;
	}
	public int[][] getModules(String key) {
		if(cache.get(key) != null) {
			modules = (int[][])cache.get(key + "module");
		} else {
			loadResource(key);
		}
		return modules;
	}
	public int[][] getCollisions(String key) {
		if(cache.get(key) != null) {
			collisions = (int[][])cache.get(key + "collide");
		} else {
			loadResource(key);
		}
		return collisions;
	}
	public int[][] getAttacks(String key) {
		if(cache.get(key) != null) {
			attacks = (int[][])cache.get(key + "attack");
		} else {
			loadResource(key);
		}
		return attacks;
	}
	/**
	 * The image itself is stored under the bare key, the entry every getter tests.
	 */
	public Image getImage(String key) {
		if(cache.get(key) != null) {
			loadedImage = (Image)cache.get(key);
		} else {
			loadResource(key);
		}
		return loadedImage;
	}
	
	// 读取并缓存精灵图片与帧、动作、模块、碰撞、攻击数据
	public void loadResource(String key) {
		// A hit fills all six fields from the cache, so after one call a caller can read every
		// table for the key.
		if(cache.get(key) != null) {
			actions = (int[][])cache.get(key + "action");
			frames = (int[][][])cache.get(key + "frame");
			modules = (int[][])cache.get(key + "module");
			collisions = (int[][])cache.get(key + "collide");
			attacks = (int[][])cache.get(key + "attack");
			loadedImage = (Image)cache.get(key);
			return;
		}
		// The image path gets a leading slash and ".png" added, but the table stream below is
		// opened with key exactly as passed.
		loadedImage = loadImage("/" + key + ".png");
		// The image goes into the cache before any table is read.
		cache.put(key, loadedImage);
		// Tables are read as big-endian 16-bit values with DataInputStream.readShort. Frames come
		// first: a count, then for each frame a part count and three values per part, so the
		// values 1, 2 and six more describe one frame of two parts.
		InputStream inputstream = getClass().getResourceAsStream(key);
		DataInputStream datainputstream = new DataInputStream(inputstream);
		try {
			int i = datainputstream.readShort();
			frames = new int[i][][];
			for(int j = 0; j < i; j++) {
				int l = datainputstream.readShort();
				frames[j] = new int[l][];
				for(int j1 = 0; j1 < l; j1++) {
					frames[j][j1] = new int[3];
					for(int l1 = 0; l1 < 3; l1++)
						frames[j][j1][l1] = datainputstream.readShort();

				}

			}
			cache.put(key + "frame", frames);
			// The action, module, collision and attack sections share one layout: a count, then
			// for each entry a length followed by that many values.
			int k = datainputstream.readShort();
			actions = new int[k][];
			for(int k1 = 0; k1 < k; k1++) {
				int i2 = datainputstream.readShort();
				actions[k1] = new int[i2];
				for(int i3 = 0; i3 < i2; i3++)
					actions[k1][i3] = datainputstream.readShort();

			}
			cache.put(key + "action", actions);
			int i1 = datainputstream.readShort();
			modules = new int[i1][];
			for(int j2 = 0; j2 < i1; j2++) {
				int j3 = datainputstream.readShort();
				modules[j2] = new int[j3];
				for(int k3 = 0; k3 < j3; k3++)
					modules[j2][k3] = datainputstream.readShort();

			}
			cache.put(key + "module", modules);
			int i4 = datainputstream.readShort();
			collisions = new int[i4][];
			for(int l3 = 0; l3 < i4; l3++) {
				int k4 = datainputstream.readShort();
				collisions[l3] = new int[k4];
				for(int j5 = 0; j5 < k4; j5++)
					collisions[l3][j5] = datainputstream.readShort();

			}
			cache.put(key + "collide", collisions);
			int j4 = datainputstream.readShort();
			attacks = new int[j4][];
			for(int i5 = 0; i5 < j4; i5++) {
				int l5 = datainputstream.readShort();
				attacks[i5] = new int[l5];
				for(int k5 = 0; k5 < l5; k5++)
					attacks[i5][k5] = datainputstream.readShort();

			}
			cache.put(key + "attack", attacks);
		} catch(Exception exception) {
			exception.printStackTrace();
		} finally {
			try {
				// The stream is closed on success and on failure; a close error is ignored.
				datainputstream.close();
			} catch(Exception exception) { }
		}
	}
	
}
