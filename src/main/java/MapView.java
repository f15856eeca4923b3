import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map of one stage: a tile layer that getTile reads and draw paints, and a front layer that
 * drawForeground paints over the player. The view's top-left corner is kept in map pixels, in
 * step with GameView's cameraX and cameraY.
 */
public class MapView {
	GameView game;
	int viewWidth;
	int viewHeight;
	int tileSize;
	int rows;
	int columns;
	int[][] tiles;
	int[][] front;
	Image tileSheet;
	int viewX;
	int viewY;

	public MapView(GameView game, int viewWidth, int viewHeight, int tileSize) {
		this.game = game;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.tileSize = tileSize;
	}

	/**
	 * Reads "/map" + stage as big-endian shorts: rows, columns, the start row and column, then
	 * the tile layer and the front layer, each rows x columns ids row by row. Then hands the start
	 * to loadWorld, which places the player, enemies and objects.
	 */
	public void load(int stage) {
		try {
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/map" + stage));
			rows = in.readShort();
			columns = in.readShort();
			int startRow = in.readShort();
			int startColumn = in.readShort();
			tiles = readLayer(in);
			front = readLayer(in);
			in.close();
			tileSheet = GameView.loadImage("/tile" + stage + ".png");
			game.loadWorld(stage, startRow, startColumn);
		} catch(IOException ioexception) {
			ioexception.printStackTrace();
		}
	}

	private int[][] readLayer(DataInputStream in) throws IOException {
		int[][] layer = new int[rows][columns];
		for(int row = 0; row < rows; row++)
			for(int col = 0; col < columns; col++)
				layer[row][col] = in.readShort();
		return layer;
	}

	/**
	 * 0 outside the map, so probes past the edges find nothing there.
	 */
	public int getTile(int row, int col) {
		if(row < 0 || row >= rows || col < 0 || col >= columns)
			return 0;
		return tiles[row][col];
	}

	public void setView(int x, int y) {
		viewX = x;
		viewY = y;
	}

	public void scrollRight(int i) {
		viewX += i;
	}

	public void scrollLeft(int i) {
		viewX -= i;
	}

	public void scrollUp(int i) {
		viewY -= i;
	}

	public void scrollDown(int i) {
		viewY += i;
	}

	/**
	 * Clears the view, then draws the tiles in view with the view's corner at screen (x, y).
	 */
	public void draw(Graphics g, int x, int y) {
		g.setClip(x, y, viewWidth, viewHeight);
		g.setColor(0x80c0e0);
		g.fillRect(x, y, viewWidth, viewHeight);
		drawLayer(g, tiles, x, y, viewX, viewY);
	}

	public void drawForeground(Graphics g, int cameraX, int cameraY) {
		drawLayer(g, front, 0, 0, cameraX, cameraY);
	}

	/**
	 * Tile id t is cell t of the sheet, counted row by row; ids of 0 and below are not drawn.
	 * Each tile is drawn like a sprite module: clipped to its place, with the sheet shifted under
	 * the clip.
	 */
	private void drawLayer(Graphics g, int[][] layer, int x, int y, int left, int top) {
		int cells = tileSheet.getWidth() / tileSize;
		for(int row = top / tileSize; row <= (top + viewHeight) / tileSize && row < rows; row++)
			for(int col = left / tileSize; col <= (left + viewWidth) / tileSize && col < columns; col++) {
				int t = layer[row][col];
				if(t <= 0)
					continue;
				int drawX = x + col * tileSize - left;
				int drawY = y + row * tileSize - top;
				g.setClip(drawX, drawY, tileSize, tileSize);
				g.drawImage(tileSheet, drawX - t % cells * tileSize, drawY - t / cells * tileSize, 0);
			}
	}
}
