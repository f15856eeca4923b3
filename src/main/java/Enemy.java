/*
 * Enemy behaviour for a tile-based side-view game: the constructor turns a tile position and kind
 * code into a pixel-centred enemy with stats and sprite tables, and each tick update() runs a
 * per-kind state machine that moves it, hurts the player and removes itself from world.enemies.
 * The pair state and frame is shared by every method: animSeq[state][frame] picks the action id
 * that indexes the drawn frame, the hit box and the attack box. paint() culls against the camera,
 * then draws forward or mirrored by facing. loadSprite needs world already set, and releaseRefs
 * clears the references all other methods use.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Enemy {
	protected GameView world;
	protected Player player;

	protected Image spriteImage;

	/**
	 * Used only by the kind-5 cycle: stamped on entering state 3, which waits until 5000 ms have
	 * passed since it.
	 */
	long stateStart;

	protected int leftReach;
	protected int verticalReach;
	protected int kind;
	protected int health;
	protected int damage;

	protected int moveStep;
	protected int jumpStep;

	/**
	 * 0 draws unflipped and walks right (pixelX grows); 1 draws mirrored and walks left.
	 */
	protected int facing;
	/**
	 * state selects a row of animSeq and frame a column; frame must be below animSeq[state].length
	 * whenever a box is read or paint runs, which is why every animation step wraps, clamps or
	 * calls setState.
	 */
	protected int state;
	protected int frame;
	protected int idleCounter;
	/**
	 * Distance from the map edges at which moveLeft and moveRight clamp the position and turn the
	 * enemy around.
	 */
	protected int edgeMargin;

	/**
	 * World-pixel centre of the enemy; tileY and tileX are recomputed from it only at the end of
	 * update, so helpers called during a tick see the previous tick's tiles.
	 */
	protected int pixelY;
	protected int pixelX;
	protected int tileY;
	protected int tileX;
	/**
	 * Sprite anchor: paintForward subtracts offsetX, while paintMirrored adds it, so the flipped
	 * sprite mirrors around the same point.
	 */
	protected int offsetX;
	protected int offsetY;

	protected int stepCount;
	/**
	 * spawnTileY is the spawn row and targetTileX the spawn column.
	 */
	protected int spawnTileY;
	protected int targetTileX;
	/**
	 * Used by isNearRow as the horizontal half-width, in tiles, of the zone where the enemy reacts
	 * to the player.
	 */
	protected int rowRange;
	protected int columnRange;
	/**
	 * tileRangeX and tileDepth give the area checked by isAtTarget before a melee hit or a shot.
	 */
	protected int tileRangeX;
	protected int tileDepth;
	/**
	 * animSeq[state][frame] yields an action id; frameParts[id] lists parts as {partRects index,
	 * dx, dy}, and each partRects entry is {srcX, srcY, width, height} inside spriteImage.
	 */
	protected int[][] animSeq;
	protected int[][][] frameParts;
	protected int[][] partRects;
	protected int[][] hitBoxes;
	protected int[][] clipBoxes;
	/**
	 * Kinds 1 and 3 keep it for their death spawn (1 or 2 adds a Monster); kind 13 only adds it to
	 * health.
	 */
	protected int variant;

	public Enemy(GameView gameView, Player player, int tileY, int tileX, int kind,
			int facing, int variant) {

		world = gameView;
		this.player = player;
		// Tile centre, e.g. tileY 3 with tileSize 16 gives 3*16+8 = 56.
		pixelY = tileY * world.tileSize + world.tileSize / 2;
		pixelX = tileX * world.tileSize + world.tileSize / 2;
		// tileY holds the row index (from pixelY), tileX the column index (from pixelX)
		this.tileY = tileY;
		this.tileX = tileX;
		spawnTileY = this.tileY;
		targetTileX = this.tileX;
		// Every kind starts facing 1 except kind 4 (randomInt(2)) and kind 111 (the argument);
		// elsewhere the facing argument only changes kind 1's health, which is 2 plus it.
		this.facing = 1;
		this.kind = kind;

		switch (this.kind) {
		case 1:
			leftReach = 25;
			verticalReach = 40;
			rowRange = 4;
			columnRange = 5;
			tileRangeX = 1;
			tileDepth = 2;
			health = 2 + facing;
			damage = 1;
			moveStep = 6;
			jumpStep = 6;

			this.variant = variant;
			loadSprite("ball");
			break;
		case 2:
			leftReach = 40;
			verticalReach = 45;
			rowRange = 4;
			columnRange = 5;
			tileRangeX = 4;
			tileDepth = 2;
			health = 2;
			damage = 1;
			moveStep = 6;
			jumpStep = 6;

			loadSprite("xia");
			break;
		case 3:
			leftReach = 30;
			verticalReach = 40;
			rowRange = 4;
			columnRange = 5;
			tileRangeX = 2;
			tileDepth = 2;
			health = 6;
			damage = 1;
			moveStep = 6;
			jumpStep = 6;

			this.variant = variant;
			loadSprite("jiqi");
			break;
		case 4:

			this.facing = world.randomInt(2);
			leftReach = 60;
			verticalReach = 25;
			rowRange = 4;
			columnRange = 5;
			tileRangeX = 2;
			tileDepth = 2;
			health = 20;
			damage = 1;
			// Copied once at construction; later changes to player.jumpSpeed do not reach this
			// enemy.
			moveStep = player.jumpSpeed;
			jumpStep = 6;

			loadSprite("dan");
			break;
		case 5:
			leftReach = 30;
			verticalReach = 35;
			rowRange = 4;
			columnRange = 5;
			tileRangeX = 2;
			tileDepth = 2;
			health = 20;
			damage = 1;
			moveStep = 6;
			jumpStep = 8;

			loadSprite("fish");
			break;
		case 11:
			leftReach = 40;
			verticalReach = 40;
			rowRange = 5;
			columnRange = 3;
			tileRangeX = 5;
			tileDepth = 3;
			health = 2;
			damage = 1;
			moveStep = 6;
			jumpStep = 6;

			loadSprite("zyu");
			break;
		case 12:
			leftReach = 40;
			verticalReach = 30;
			rowRange = 4;
			columnRange = 5;
			tileRangeX = 2;
			tileDepth = 2;
			health = 8;
			damage = 1;
			moveStep = 6;
			jumpStep = 6;

			loadSprite("dog");
			break;
		case 13:
			leftReach = 50;
			verticalReach = 50;
			rowRange = 7;
			columnRange = 5;
			tileRangeX = 3;
			tileDepth = 2;
			health = 4 + variant;
			damage = 1;
			moveStep = 6;
			jumpStep = 6;

			loadSprite("sou");
			break;
		case 111:
			// projectile fired by kind 11
			this.facing = facing;
			state = 5;
			moveStep = 8;
			jumpStep = 8;
			damage = 1;
			loadSprite("zyu");
			break;
		}
	}

	/**
	 * x and y are the camera's world position; the enemy is drawn only while its centre lies
	 * within the screen widened by leftReach on both sides and verticalReach above and below. E.g.
	 * x 200 and leftReach 25 require pixelX above 175.
	 */
	protected void paint(Graphics g, int x, int y) {

		if (pixelX > x - leftReach
				&& pixelX < x + GameView.screenWidth + leftReach
				&& pixelY > y - verticalReach
				&& pixelY < y + GameView.screenHeight + verticalReach) {
			if (facing == 0) {

				paintForward(g, pixelX - x, pixelY - y);
			} else {
				paintMirrored(g, pixelX - x, pixelY - y);
			}
		}
	}

	/**
	 * Each part is drawn by clipping to its destination rectangle and drawing the whole sheet
	 * shifted by the module's source corner, so only that module shows. E.g. left 80, dx 5, rect
	 * {30, 0, 12, 20}: clip at 85, sheet drawn at 55.
	 */
	protected void paintForward(Graphics g, int x, int y) {
		int actionId = animSeq[state][frame];

		int[][] parts = frameParts[actionId];
		int left = x - offsetX;
		int top = y - offsetY;

		for (int i = 0; i < parts.length; i++) {

			int[] rect = partRects[parts[i][0]];

			int drawLeft = left + parts[i][1];
			int drawTop = top + parts[i][2];

			g.setClip(drawLeft, drawTop, rect[2], rect[3]);

			g.drawImage(spriteImage, drawLeft - rect[0], drawTop - rect[1], 0);

		}
	}

	/**
	 * Part offsets are applied leftwards from the anchor, and the source column is taken from the
	 * flipped sheet: with sheet width 100 and rect {10, 0, 20, h}, the module starts at 100-30 =
	 * 70, so for x1 50 the clip starts at 30 and the sheet is drawn at 30-70 = -40.
	 */
	protected void paintMirrored(Graphics g, int x, int y) {

		DirectGraphics dg = DirectUtils.getDirectGraphics(g);

		int actionId = animSeq[state][frame];
		int[][] parts = frameParts[actionId];

		int x0 = x + offsetX;
		int y0 = y - offsetY;

		for (int i = 0; i < parts.length; i++) {
			int[] rect = partRects[parts[i][0]];

			int x1 = x0 - parts[i][1];
			int y1 = y0 + parts[i][2];

			g.setClip(x1 - rect[2], y1, rect[2], rect[3]);

			// 8192: horizontal flip
			dg.drawImage(spriteImage, x1 - rect[2]
					- (spriteImage.getWidth() - (rect[0] + rect[2])), y1
					- rect[1], 0, 8192);
		}
	}

	/**
	 * Kinds 1, 2 and 3 share one behaviour; the tile indices are refreshed after every branch,
	 * even when the enemy has just removed itself.
	 */
	protected void update() {
		switch (kind) {
		case 5:
			updateFalling();
			break;
		case 4:
			updateFlying();
			break;
		case 13:
			updateWandering();
			break;
		case 11:
			updateShooting();
			break;
		case 12:
			updateSleeping();
			break;
		case 1:
			updateDying();
			break;
		case 2:
			updateDying();
			break;
		case 3:
			updateDying();
			break;
		case 111:

			// Projectile: travels moveStep pixels per tick, hurts the player on every tick its
			// attack box overlaps, and disappears when the state-5 animation ends, so its range is
			// moveStep times that length (8 px × 10 frames = 80 px).
			switch (state) {
			case 5:

				if (facing == 0) {
					pixelX += moveStep;
				} else {
					pixelX -= moveStep;
				}

				if (player.collidesWithRect(facing,
						clipBoxes[animSeq[state][frame]], pixelX, pixelY)) {
					player.takeDamage(damage, 0);
				}

				frame++;

				if (frame >= animSeq[state].length) {
					world.enemies.removeElement(this);
				}
				break;
			}
			break;
		}

		// Integer division, e.g. pixelX 135 with tileSize 16 gives column 8.
		tileY = pixelY / world.tileSize;
		tileX = pixelX / world.tileSize;
	}

	/**
	 * Kind 5 cycle: rise by jumpStep per frame in state 0, recoil in state 1 after hitting the
	 * player, sink in state 2, then rest five seconds in state 3.
	 */
	private void updateFalling() {
		switch (state) {
		case 0:

			pixelY -= jumpStep;

			frame++;

			if (frame >= animSeq[state].length) {
				setState(2);
			}

			// When state 0 has just run out, setState(2) ran first, so this reads frame 0 of state
			// 2 rather than an index past the end.
			if (player.collidesWithRect(facing,
					clipBoxes[animSeq[state][frame]], pixelX, pixelY)) {
				player.takeDamage(damage, 0);
				setState(1);
			}
			break;
		case 1:

			frame++;

			if (frame >= animSeq[state].length) {
				setState(2);
			}
			break;
		case 2:

			pixelY += jumpStep;

			frame++;

			if (frame >= animSeq[state].length) {
				setState(3);

				// Snapping back to the spawn row cancels drift, since a rise cut short by a hit or
				// animations of different lengths would not sink by the same distance.
				pixelY = spawnTileY * world.tileSize + world.tileSize / 2;
				stateStart = System.currentTimeMillis();

			}
			break;
		case 3:

			if (System.currentTimeMillis() - stateStart > 5000L) {
				setState(0);
			}
			break;
		}
	}

	/**
	 * Kind 4: waits until the player touches its state-0 hit box, then re-enters from the screen
	 * edge behind its direction of travel and flies across once.
	 */
	private void updateFlying() {
		switch (state) {
		case 0:

			if (player.collidesWithRect(facing,
					hitBoxes[animSeq[state][0]], pixelX, pixelY)) {
				if (facing == 0) {
					// Facing 0 travels right, so it starts just past the left edge of the view,
					// leftReach outside.
					pixelX = world.cameraX - leftReach;
				} else {
					pixelX = world.cameraX + GameView.screenWidth
							+ leftReach;
				}
				pixelY -= world.tileSize;

				setState(1);
				System.out.println("AIDan !");
			}
			break;
		case 1:

			frame++;

			// Looping via setState keeps the flight state while restarting its animation at frame
			// 0.
			if (frame >= animSeq[state].length) {
				setState(1);
			}

			if (facing == 0) {

				pixelX += moveStep;
				// Removed once it leaves the far side of the view or gets more than a screen width
				// from its spawn column centre; the break skips the player check below.
				if (pixelX > world.cameraX + GameView.screenWidth
						+ leftReach
						|| pixelX > targetTileX * world.tileSize
								+ world.tileSize / 2
								+ GameView.screenWidth) {
					world.enemies.removeElement(this);
					break;
				}
			} else {

				pixelX -= moveStep;

				if (pixelX < world.cameraX - leftReach
						|| pixelX < targetTileX * world.tileSize
								+ world.tileSize / 2
								- GameView.screenWidth) {
					world.enemies.removeElement(this);
					break;
				}
			}

			if (player.collidesWithRect(facing,
					clipBoxes[animSeq[state][frame]], pixelX, pixelY)) {
				player.takeDamage(damage, 0);
				setState(2);
			}
			break;
		case 2:

			frame++;

			if (frame >= animSeq[state].length) {
				// Clamping keeps frame valid for any paint that still runs this tick.
				frame = animSeq[state].length - 1;
				world.enemies.removeElement(this);
			}
			break;
		}
	}

	public boolean isNearRow() {
		boolean result = false;

		// Player's horizontal tile in world space, e.g. posX 40, cameraX 200, tileSize 16 gives
		// 15. The check is true within tileX ± rowRange, inclusive.
		int currentCol = (player.posX + world.cameraX) / world.tileSize;

		if (currentCol >= tileX - rowRange && currentCol <= tileX + rowRange) {
			return true;
		}

		return result;
	}

	public boolean isAtTarget() {
		boolean result = false;

		int currentRow = (player.posY + world.cameraY) / world.tileSize;
		int currentCol = (player.posX + world.cameraX) / world.tileSize;

		// Horizontally within ±tileRangeX, inclusive. Vertically the player must be on the enemy's
		// row or up to tileDepth - 1 rows above it, e.g. tileY 10 and depth 2 allow rows 9 and 10.
		if (currentCol >= tileX - tileRangeX
				&& currentCol <= tileX + tileRangeX && currentRow <= tileY
				&& currentRow > tileY - tileDepth) {
			return true;
		}

		return result;
	}

	/**
	 * Every state change restarts its animation; moveLeft and moveRight do the same inline when
	 * they reverse.
	 */
	public void setState(int newState) {

		frame = 0;

		state = newState;
	}

	public boolean isGroundAhead() {
		boolean result = false;

		int nextCellData;

		if (facing == 0) {
			nextCellData = world.mapView.getTile(tileY, tileX + 1);
		} else {
			nextCellData = world.mapView.getTile(tileY, tileX - 1);
		}

		// True only when the next tile in the facing direction, on the same row, equals one of
		// player.groundTiles. Walkers step only when this holds.
		for (int i = 0; i < player.groundTiles.length; i++) {
			if (nextCellData == player.groundTiles[i]) {
				return true;
			}
		}

		return result;
	}

	/**
	 * At the right map edge (columns*tileSize - edgeMargin, e.g. 50*16 = 800 with margin 0) the
	 * enemy is clamped, reverses, and drops to idle state 0 without stepping.
	 */
	public void moveRight(int step) {

		if (pixelX >= world.mapView.columns * world.tileSize
				- edgeMargin) {

			pixelX = world.mapView.columns * world.tileSize
					- edgeMargin;
			facing = facing == 0 ? 1 : 0;
			state = 0;
			frame = 0;
		} else {

			pixelX += step;
		}
	}

	public void moveLeft(int step) {

		if (pixelX <= edgeMargin) {
			pixelX = edgeMargin;
			facing = facing == 0 ? 1 : 0;
			state = 0;
			frame = 0;
		} else {
			pixelX -= step;
		}
	}

	/**
	 * Attack box of the current frame, the one passed to player.collidesWithRect when this enemy
	 * strikes.
	 */
	public int[] getClipBox() {
		return clipBoxes[animSeq[state][frame]];
	}

	public int[] getHitBox() {
		return hitBoxes[animSeq[state][frame]];
	}

	/**
	 * One-shot story triggers: on stage 1 or 4, when the player stands on the enemy's row and can
	 * move, the matching slotUsed flag is set so the story is selected only once.
	 */
	private void checkPlayerTrigger() {
		switch (world.stage) {
		case 1:
			boolean canStory = world.slotUsed[0];
			int curRow = (player.posY + world.cameraY) / world.tileSize;

			if (!canStory && curRow == tileY && player.canMove()) {
				world.slotUsed[0] = true;
				world.scriptStep = 0;
				world.selectStory(0);
			}
			break;
		case 4:

			boolean triggered = world.slotUsed[3];

			int playerRow = (player.posY + world.cameraY) / world.tileSize;

			if (!triggered && playerRow == tileY && player.canMove()) {
				world.slotUsed[3] = true;
				world.scriptStep = 25;
				world.selectStory(25);
			}
			break;
		}
	}

	/**
	 * Kind 13: idle (0) and walk (1) states choose random actions; 2 and 3 play once and return to
	 * idle; 4 ends with a stage script; 5 is a lunge whose attack box hurts the player.
	 */
	private void updateWandering() {
		int playerX;
		switch (state) {
		case 0:
			frame++;

			if (frame >= animSeq[state].length) {
				frame = 0;
			}

			if (isNearRow()) {
				checkPlayerTrigger();
				playerX = player.posX + world.cameraX;

				// Turning to face the player uses up the tick; random actions happen only once
				// already facing the player.
				if (playerX <= pixelX && facing != 1) {
					facing = 1;
				} else if (playerX > pixelX && facing != 0) {
					facing = 0;
				} else {

					switch (world.randomInt(9)) {
					case 3:

						if (isGroundAhead()) {
							setState(1);

							if (facing == 0) {
								moveRight(moveStep);
							} else {
								moveLeft(moveStep);
							}
						}
						break;
					case 1:
						if (isAtTarget()) {
							setState(2);
							player.takeDamage(damage, 0);
						}
						break;
					// Only this behaviour has the lunge on value 5; the other update methods treat
					// 5 as no action in idle.
					case 5:
						setState(5);
						break;
					case 0:
					case 2:
					case 4:
					case 6:
					case 7:
					case 8:
					}
				}
			}
			break;
		case 1:

			frame++;

			if (frame >= animSeq[state].length) {
				frame = 0;
			}

			// While walking, value 2 stops, 1 strikes if the player is in range, and the rest step
			// forward, reversing instead where isGroundAhead finds no ground tile.
			if (facing == 0) {
				switch (world.randomInt(9)) {

				case 2:
					setState(0);
					break;
				case 1:
					if (isAtTarget()) {
						setState(2);
						player.takeDamage(damage, 0);
					}
					break;
				case 5:
					setState(5);
					break;
				case 0:

				case 3:

				case 4:
				case 6:
				case 7:
				case 8:
				default:
					if (isGroundAhead()) {
						moveRight(moveStep);
					} else {
						facing = 1;
					}
					break;
				}
			} else {
				switch (world.randomInt(9)) {

				case 2:
					setState(0);
					break;
				case 1:
					if (isAtTarget()) {
						setState(2);
						player.takeDamage(damage, 0);
					}
					break;
				case 5:
					setState(5);
					break;
				case 0:

				case 3:

				case 4:
				case 6:
				case 7:
				case 8:
				default:
					if (isGroundAhead()) {
						moveLeft(moveStep);
					} else {
						facing = 0;
					}
					break;
				}
			}
			break;
		case 2:
			frame++;

			if (frame >= animSeq[state].length) {
				setState(0);
			}
			break;
		case 3:
			frame++;

			if (frame >= animSeq[state].length) {
				setState(0);
			}
			break;
		case 4:
			frame++;

			// Holding the last frame repeats this block every tick, so on stage 1 the story waits
			// until player.canMove() is true; on stages other than 1 and 5 the enemy stays in the
			// list on its last frame.
			if (frame >= animSeq[state].length) {
				frame = animSeq[state].length - 1;

				switch (world.stage) {
				case 1:

					if (player.canMove()) {
						world.scriptStep = 5;
						world.selectStory(5);
						world.enemies.removeElement(this);
					}
					break;
				case 5:

					player.finished = true;

					world.enemies.removeElement(this);
					// Three Monsters appear two tiles above, left and right of this enemy's last
					// tile.
					world.monsters.addElement(new Monster(world, player, tileY - 2,
							tileX, 11, -1, 0));
					world.monsters.addElement(new Monster(world, player, tileY, tileX - 2,
							10, -1, 0));
					world.monsters.addElement(new Monster(world, player, tileY, tileX + 2,
							12, -1, 0));
					world.scriptStep = 30;
					world.selectStory(30);
					break;
				}
			}
			break;
		case 5:
			// Frames 0 and 1 of the lunge do no damage.
			if (frame > 1) {

				if (player.collidesWithRect(facing,
						clipBoxes[animSeq[state][frame]], pixelX, pixelY)) {
					player.takeDamage(damage, 0);
				}
			}

			frame++;

			if (frame >= animSeq[state].length) {
				setState(0);
			}
			break;
		}
	}

	/**
	 * Kind 11 matches the shared walker, except that a strike from idle fires a kind-111
	 * projectile instead of hurting the player directly.
	 */
	private void updateShooting() {
		int playerX;
		switch (state) {
		case 0:

			frame++;

			if (frame >= animSeq[state].length) {
				frame = 0;
			}

			if (isNearRow()) {
				playerX = player.posX + world.cameraX;

				if (playerX <= pixelX && facing != 1) {
					facing = 1;
				} else if (playerX > pixelX && facing != 0) {
					facing = 0;
				} else {

					switch (world.randomInt(9)) {
					case 3:

						if (isGroundAhead()) {
							setState(1);

							if (facing == 0) {
								moveRight(moveStep);
							} else {
								moveLeft(moveStep);
							}
						}
						break;
					case 1:
						if (isAtTarget()) {
							setState(2);

							if (facing == 0) {
								// The projectile starts one row up and one column ahead, passing
								// this enemy's facing so it flies the same way.
								world.enemies.addElement(new Enemy(world, player, tileY - 1, tileX + 1, 111, facing, 0));
							} else {
								world.enemies.addElement(new Enemy(world, player, tileY - 1, tileX - 1, 111, facing, 0));
							}
						}
						break;
					case 0:
					case 2:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					}
				}
			}
			break;
		case 1:

			frame++;

			if (frame >= animSeq[state].length) {
				frame = 0;
			}

			if (facing == 0) {
				switch (world.randomInt(9)) {

				case 2:
					setState(0);
					break;
				case 1:
					if (isAtTarget()) {
						setState(2);
						player.takeDamage(damage, 0);
					}
					break;
				case 0:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				default:
					if (isGroundAhead()) {
						moveRight(moveStep);
					} else {
						facing = 1;
					}
					break;
				}
			} else {
				switch (world.randomInt(9)) {
				case 2:
					setState(0);
					break;
				case 1:
					if (isAtTarget()) {
						setState(2);
						player.takeDamage(damage, 0);
					}
					break;
				case 0:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				default:
					if (isGroundAhead()) {
						moveLeft(moveStep);
					} else {
						facing = 0;
					}
					break;
				}
			}
			break;
		case 2:
			frame++;

			if (frame >= animSeq[state].length) {
				setState(0);
			}
			break;
		case 3:
			frame++;

			if (frame >= animSeq[state].length) {
				setState(0);
			}
			break;
		// On death: 50 points, removal, slotUsed[2] and story 19, and a Monster spawned on the
		// same tile with this enemy's facing.
		case 4:
			frame++;

			if (frame >= animSeq[state].length) {
				frame = animSeq[state].length - 1;
				player.addScore(50);

				world.enemies.removeElement(this);

				world.slotUsed[2] = true;
				world.scriptStep = 19;
				world.selectStory(19);

				world.monsters.addElement(new Monster(world, player, tileY, tileX, 12, 1, facing));
			}
			break;
		}
	}

	/**
	 * Kind 12 matches the shared walker plus the story trigger; finishing its state-4 animation
	 * sets player.finished.
	 */
	private void updateSleeping() {
		int playerX;
		switch (state) {
		case 0:
			frame++;

			if (frame >= animSeq[state].length) {
				frame = 0;
			}

			if (isNearRow()) {
				checkPlayerTrigger();
				playerX = player.posX + world.cameraX;

				if (playerX <= pixelX && facing != 1) {
					facing = 1;
				} else if (playerX > pixelX && facing != 0) {
					facing = 0;
				} else {

					switch (world.randomInt(9)) {
					case 3:

						if (isGroundAhead()) {
							setState(1);

							if (facing == 0) {
								moveRight(moveStep);
							} else {
								moveLeft(moveStep);
							}
						}
						break;
					case 1:
						if (isAtTarget()) {
							setState(2);
							player.takeDamage(damage, 0);
						}
						break;

					case 0:
					case 2:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					}
				}
			}
			break;
		case 1:

			frame++;

			if (frame >= animSeq[state].length) {
				frame = 0;
			}

			if (facing == 0) {
				switch (world.randomInt(9)) {

				case 2:
					setState(0);
					break;
				case 1:
					if (isAtTarget()) {
						setState(2);
						player.takeDamage(damage, 0);
					}
					break;
				case 0:

				case 3:

				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				default:
					if (isGroundAhead()) {
						moveRight(moveStep);
					} else {
						facing = 1;
					}
					break;
				}
			} else {
				switch (world.randomInt(9)) {

				case 2:
					setState(0);
					break;
				case 1:
					if (isAtTarget()) {
						setState(2);
						player.takeDamage(damage, 0);
					}
					break;
				case 0:

				case 3:

				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				default:
					if (isGroundAhead()) {
						moveLeft(moveStep);
					} else {
						facing = 0;
					}
					break;
				}
			}
			break;
		case 2:
			frame++;

			if (frame >= animSeq[state].length) {
				setState(0);
			}
			break;
		case 3:
			frame++;

			if (frame >= animSeq[state].length) {
				setState(0);
			}
			break;
		case 4:
			frame++;

			if (frame >= animSeq[state].length) {
				frame = animSeq[state].length - 1;

				player.finished = true;

				world.enemies.removeElement(this);
			}
			break;
		}
	}

	/**
	 * Kinds 1, 2 and 3: idle and walk states as in the other walkers, with no lunge and no story
	 * trigger.
	 */
	private void updateDying() {
		int playerX;
		switch (state) {
		case 0:
			frame++;

			if (frame >= animSeq[state].length) {
				frame = 0;
			}

			if (isNearRow()) {
				playerX = player.posX + world.cameraX;

				if (playerX <= pixelX && facing != 1) {
					facing = 1;
				} else if (playerX > pixelX && facing != 0) {
					facing = 0;
				} else {

					switch (world.randomInt(9)) {
					case 3:

						if (isGroundAhead()) {
							setState(1);

							if (facing == 0) {
								moveRight(moveStep);
							} else {
								moveLeft(moveStep);
							}
						}
						break;
					case 1:
						if (isAtTarget()) {
							setState(2);
							player.takeDamage(damage, 0);
						}
						break;
					case 0:
					case 2:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					}
				}
			}
			break;
		case 1:

			frame++;

			if (frame >= animSeq[state].length) {
				frame = 0;
			}

			if (facing == 0) {
				switch (world.randomInt(9)) {

				case 2:
					setState(0);
					break;
				case 1:
					if (isAtTarget()) {
						setState(2);
						player.takeDamage(damage, 0);
					}
					break;
				case 0:

				case 3:

				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				default:
					if (isGroundAhead()) {
						moveRight(moveStep);
					} else {
						facing = 1;
					}
					break;
				}
			} else {
				switch (world.randomInt(9)) {

				case 2:
					setState(0);
					break;
				case 1:
					if (isAtTarget()) {
						setState(2);
						player.takeDamage(damage, 0);
					}
					break;
				case 0:

				case 3:

				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				default:
					if (isGroundAhead()) {
						moveLeft(moveStep);
					} else {
						facing = 0;
					}
					break;
				}
			}
			break;
		case 2:
			frame++;

			if (frame >= animSeq[state].length) {
				setState(0);
			}
			break;
		case 3:
			frame++;

			if (frame >= animSeq[state].length) {
				setState(0);
			}
			break;
		case 4:
			frame++;

			if (frame >= animSeq[state].length) {
				frame = animSeq[state].length - 1;
				player.addScore(50);

				world.enemies.removeElement(this);

				// Variant 1 or 2 leaves a Monster three rows above; other variants drop nothing.
				if (variant == 1) {
					world.monsters.addElement(new Monster(world, player, tileY - 3, tileX, 3, 0, 0));
				} else if (variant == 2) {
					world.monsters.addElement(new Monster(world, player, tileY - 3,tileX, 4, 0, 0));
				}
			}
			break;
		}
	}

	/**
	 * States 3, 4 and 5 ignore damage, so one hit cannot be counted twice during a hurt or death
	 * animation. E.g. health 2, amount 1 gives state 3, and a second hit once back in idle gives 0
	 * and state 4. Kinds 4, 5 and 111 have no case and take no damage here.
	 */
	protected void takeDamage(int amount, int direction) {
		switch (kind) {
		case 1:
			if (state != 3 && state != 4 && state != 5) {
				health -= amount;

				if (health <= 0) {

					setState(4);
				} else {

					setState(3);
				}
			}
			break;
		case 2:
			if (state != 3 && state != 4 && state != 5) {
				health -= amount;

				if (health <= 0) {
					setState(4);
				} else {
					setState(3);
				}
			}
			break;
		case 3:
			if (state != 3 && state != 4 && state != 5) {
				health -= amount;

				if (health <= 0) {
					setState(4);
				} else {
					setState(3);
				}
			}
			break;
		case 11:
			if (state != 3 && state != 4 && state != 5) {
				health -= amount;

				if (health <= 0) {

					setState(4);
				} else {

					setState(3);
				}
			}
			break;
		case 12:
			if (state != 3 && state != 4 && state != 5) {
				health -= amount;

				if (health <= 0) {

					setState(4);
				} else {

					setState(3);
				}
			}
			break;
		case 13:
			if (state != 3 && state != 4 && state != 5) {
				health -= amount;

				if (health <= 0) {
					setState(4);
				} else {
					setState(3);
				}
			}
			break;
		}
	}

	/**
	 * After this, update, paint-side box lookups and loadSprite dereference world or player and
	 * cannot run.
	 */
	protected void releaseRefs() {
		world = null;
		player = null;
	}

	/**
	 * All five tables come from the same name, so action ids in animSeq index matching entries in
	 * frameParts, hitBoxes and clipBoxes.
	 */
	public void loadSprite(String fileName) {
		animSeq = world.getActions(fileName);
		frameParts = world.getFrames(fileName);
		partRects = world.getModules(fileName);
		hitBoxes = world.getCollisions(fileName);
		clipBoxes = world.getAttacks(fileName);
		spriteImage = world.getImage(fileName);
	}
}
