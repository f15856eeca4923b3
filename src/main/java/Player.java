/*
 * Models the player character of a tile-scrolling game: it holds a screen position, animation
 * state, health, score, weapons and boosts, and moves through a numbered state machine. update is
 * the per-tick entry point; it dispatches on playerType to updateType0 (states 0 to 26) or
 * updateType1 (states 27 to 37). Those handlers read key bits from game.keyState, change state
 * through setState, and move the player with moveRight, moveLeft, moveUp and moveDown. Every tile
 * probe adds game.cameraX/cameraY to the screen position, divides by game.tileSize and reads
 * game.mapView.getTile(row, col). The sprite tables from loadSprite must be present before any
 * draw or probe, because bodyBoxes and attackBoxes are indexed by the sprite id of the current
 * state and frame.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds all player state in package-visible fields that other classes in the package can read or
 * write; only the tile ids are private, and setType alone assigns them.
 */
public class Player {
    /**
     * Screen coordinates of the player's anchor. World coordinates are posX + game.cameraX and
     * posY + game.cameraY, and dividing those by game.tileSize gives the map column and row.
     */
    int posX;
    int posY;
    /**
     * Home position that the camera logic steers toward. With facing 1 the horizontal home is
     * mirrored to GameView.screenWidth - homeX.
     */
    int homeX = 64;
    int homeY = 160;
    int groundY = 155;
    /**
     * Offset from posX/posY to the sprite's drawing origin. drawPlain subtracts drawOffsetX,
     * drawMirrored adds it, and every box test subtracts it before applying box offsets.
     */
    int drawOffsetX = 0;
    int drawOffsetY = 0;
    /**
     * Row of stateFrames that is playing; frame indexes that row. setState is the normal way to
     * change state, because it also resets frame and lastStateTime.
     */
    int state = 0;
    int frame;
    /**
     * 0 draws and probes unmirrored toward the right; 1 mirrors drawing, boxes and look-ahead
     * probes toward the left.
     */
    int facing = 0;
    /**
     * Direction of the current jump: 0 straight up, 1 leftward, 2 rightward. checkEnemyHit also
     * sets it before forcing state 5.
     */
    int pendingMove;
    /**
     * Horizontal clamp used on both screen edges by stepRight and stepLeft; topMargin clamps only
     * upward steps.
     */
    int leftMargin = 20;
    int topMargin = 40;
    /**
     * Per-tick pixel speeds: walking 6, running 10, the first jump-arc step 15 and the sideways
     * jump move 11. knockbackStep is how far states 7 and 34 fall each tick.
     */
    int walkStep = 6;
    int runStep = 10;
    int climbStep = 6;
    int knockbackStep = 13;
    int bounceStep = 10;
    int dashSpeed = 11;
    int jumpSpeed = 15;
    /**
     * Extra dash and jump speed: 13 and 20 while boost slot 1 is selected, 0 otherwise.
     */
    int boostX;
    int boostY;
    /**
     * Size of the small probe box centred on posX/posY that most tile tests use. With tiles wider
     * than 4 and taller than 8 pixels it spans at most two columns and two rows.
     */
    int hitWidth = 4;
    int hitHeight = 8;
    /**
     * The owning game view. It supplies camera, map, keys, enemies and stage, and receives the
     * camera move and scroll calls.
     */
    GameView game;
    /**
     * Single image that every sprite part is cut from by clipping.
     */
    Image spriteSheet;
    /**
     * Time of the last setState call, read by the idle timer in updateType0.
     */
    long lastStateTime;
    /**
     * addHealth and loseHealth keep hp in 0..9; takeDamage floors it at 0 itself.
     */
    int hp;
    /**
     * score is capped at 9000; level follows score / 200 and never goes down.
     */
    int score;
    int level;
    /**
     * Index into ammo. Only ammo[3] is spent in this class, by state 15.
     */
    int weapon;
    int[] ammo;
    int boostIndex;
    /**
     * Availability per boost slot. nextBoost only selects slots with a positive count, and
     * updateType1 checks only slot 1.
     */
    int[] boostCounts;
    int playerType;
    /**
     * Never set to true in this class. While it is true, the idle state of either type switches to
     * state 11.
     */
    boolean finished;
    /**
     * When set, moveHorizontally always allows movement and isClearOfGround never reports missing
     * ground.
     */
    boolean ghost;
    /**
     * stateFrames[state][frame] gives a sprite id, and frameParts[id] lists parts as {module, dx,
     * dy}. partRects[module] is {sourceX, sourceY, width, height} in spriteSheet. bodyBoxes[id]
     * and attackBoxes[id] are {left, top, right, bottom} relative to the drawing origin.
     */
    int[][] stateFrames;
    int[][][] frameParts;
    int[][] partRects;
    int[][] bodyBoxes;
    int[][] attackBoxes;
    /**
     * Tile ids for the level type, compared with game.mapView.getTile results. solidTiles block
     * sideways and upward movement; groundTiles hold the player up.
     */
    private int[] solidTiles;
    int[] groundTiles;
    private int climbTile;
    private int goalTile;
    private int pickupTileRight;
    private int pickupTileLeft;
    private int bonusTileA;
    private int bonusTileB;
    private int leftWallTile;
    private int rightWallTile;
    private int ceilingTile;
    private int hurtTile;
    private int hurtTileA;
    private int hurtTileB;
    /**
     * Cap on how far moveTowardHome scrolls per tick when the player is ahead of home; it is set
     * back to 16 once home is reached.
     */
    int maxStep = 16;
    int slideStep = 6;
    int climbDir;
    /**
     * A nonzero value lets one kind-1 enemy hurt the player in checkEnemyHit, after which it
     * becomes 0.
     */
    int kickCharges = 10;
    /**
     * Cell last used by a pickup or bonus interaction. setState clears both fields to 0 on
     * entering state 0 or 1, and states 9 and 37 move the player to this cell when they end.
     */
    int lastTileCol;
    int lastTileRow;


    /**
     * Loads the sprite tables before setType, so every later draw and probe has data; setType then
     * resets stats and chooses the tile set.
     */
    public Player(GameView gameView, int playerType) {
        this.game = gameView;
        loadSprite("role");
        setType(playerType);
    }


    /**
     * Fetches all six sprite tables for one key from the game. They must match each other, because
     * sprite ids from stateFrames index frameParts, bodyBoxes and attackBoxes.
     */
    public void loadSprite(String key) {
        this.stateFrames = this.game.getActions(key);
        this.frameParts = this.game.getFrames(key);
        this.partRects = this.game.getModules(key);
        this.bodyBoxes = this.game.getCollisions(key);
        this.attackBoxes = this.game.getAttacks(key);
        this.spriteSheet = this.game.getImage(key);
    }


    /**
     * Puts the player at home, resets stats and inventory, enters state 0, then picks the tile ids
     * for level types 1 to 5. Any other type leaves playerType and every tile field unchanged.
     */
    public void setType(int type) {
        posX = homeX;
        posY = homeY;
        hp = 5;
        score = 0;
        level = 0;
        weapon = 0;
        // Starting inventory has ammo only for weapon 0 and a count only in boost slot 0, so
        // nextWeapon and nextBoost stay at 0 until these counts are raised.
        ammo = new int[]{1, 0, 0, 0};
        boostIndex = 0;
        boostX = 0;
        boostY = 0;
        boostCounts = new int[]{1, 0, 0};
        finished = false;
        setState(0);
        switch (type) {
            case 1:
                playerType = 0;
                solidTiles = new int[]{-1};
                groundTiles = new int[]{75};
                climbTile = -1;
                goalTile = 22;
                pickupTileRight = -1;
                pickupTileLeft = -1;
                bonusTileA = 89;
                bonusTileB = 95;
                leftWallTile = -1;
                rightWallTile = -1;
                ceilingTile = -1;
                hurtTile = -1;
                hurtTileA = -1;
                hurtTileB = -1;
                break;
            case 2:
                playerType = 0;
                solidTiles = new int[]{-1};
                groundTiles = new int[]{5};
                climbTile = -1;
                goalTile = 22;
                pickupTileRight = -1;
                pickupTileLeft = -1;
                bonusTileA = 18;
                bonusTileB = 21;
                leftWallTile = -1;
                rightWallTile = -1;
                ceilingTile = -1;
                hurtTile = 7;
                hurtTileA = -1;
                hurtTileB = -1;
                break;
            case 3:
                playerType = 1;
                // State 27 is written directly, so the frame 0 and lastStateTime set by
                // setState(0) above stay in effect.
                state = 27;
                solidTiles = new int[]{-1};
                groundTiles = new int[]{75};
                climbTile = -1;
                goalTile = 22;
                pickupTileRight = -1;
                pickupTileLeft = -1;
                bonusTileA = 43;
                bonusTileB = 11;
                leftWallTile = -1;
                rightWallTile = -1;
                ceilingTile = -1;
                hurtTile = -1;
                hurtTileA = -1;
                hurtTileB = -1;
                break;
            case 4:
                playerType = 0;
                solidTiles = new int[]{-1};
                groundTiles = new int[]{112};
                climbTile = -1;
                goalTile = 22;
                pickupTileRight = -1;
                pickupTileLeft = -1;
                bonusTileA = 68;
                bonusTileB = 69;
                leftWallTile = -1;
                rightWallTile = -1;
                ceilingTile = -1;
                hurtTile = -1;
                hurtTileA = -1;
                hurtTileB = -1;
                break;
            case 5:
                playerType = 0;
                solidTiles = new int[]{-1};
                groundTiles = new int[]{132};
                climbTile = -1;
                goalTile = 22;
                pickupTileRight = -1;
                pickupTileLeft = -1;
                bonusTileA = 130;
                bonusTileB = 131;
                leftWallTile = -1;
                rightWallTile = -1;
                ceilingTile = -1;
                hurtTile = 76;
                hurtTileA = -1;
                hurtTileB = -1;
                break;
        }
    }


    /**
     * Draws the player's own state and frame at its own position, choosing the plain or mirrored
     * path by facing.
     */
    public void draw(Graphics g, int unused1, int unused2) {
        if (facing == 0) {
            drawPlain(g, posX, posY, state, frame);
        } else {
            drawMirrored(g, posX, posY, state, frame);
        }
    }


    /**
     * Draws any state and frame at a caller-given position and facing, without changing the
     * player's fields.
     */
    public void drawFrame(Graphics g, int x, int y, int facingParam, int stateParam, int frameParam) {
        if (facingParam == 0) {
            drawPlain(g, x, y, stateParam, frameParam);
        } else {
            drawMirrored(g, x, y, stateParam, frameParam);
        }
    }


    /**
     * Draws each part by clipping to the part's screen rectangle and drawing the whole sheet
     * shifted so that the module's source corner lands there. Example: module {16, 0, 8, 12} at
     * part offset (3, 2) from base (50, 80) clips to 53,82 with size 8x12 and draws the sheet at
     * 37,82. The clip is left at the last part's rectangle.
     */
    public void drawPlain(Graphics g, int x, int y, int stateParam, int frameParam) {
        int spriteId = stateFrames[stateParam][frameParam];
        int[][] parts = frameParts[spriteId];
        int baseX = x - drawOffsetX;
        int baseY = y - drawOffsetY;
        int i = 0;
        while (i < parts.length) {
            int moduleId = parts[i][0];
            int[] module = partRects[moduleId];
            int drawX = baseX + parts[i][1];
            int drawY = baseY + parts[i][2];
            g.setClip(drawX, drawY, module[2], module[3]);
            g.drawImage(spriteSheet, drawX - module[0], drawY - module[1], 0);
            ++i;
        }
    }


    // Draws the frame flipped horizontally through the Nokia DirectGraphics API.
    public void drawMirrored(Graphics g, int x, int y, int stateParam, int frameParam) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        int spriteId = stateFrames[stateParam][frameParam];
        int[][] parts = frameParts[spriteId];
        // Mirroring moves the anchor right by drawOffsetX, and each part's dx is then subtracted
        // instead of added.
        int baseX = x + drawOffsetX;
        int baseY = y - drawOffsetY;
        int i = 0;
        while (i < parts.length) {
            int moduleId = parts[i][0];
            int[] module = partRects[moduleId];
            int drawX = baseX - parts[i][1];
            int drawY = baseY + parts[i][2];
            // The clip spans the module width to the left of drawX, because mirrored parts extend
            // leftward from their offset.
            g.setClip(drawX - module[2], drawY, module[2], module[3]);
            // In the flipped sheet a module's left edge sits at sheetWidth - (sourceX + width),
            // and this offset puts that column at drawX - width. Example: in a 100-wide sheet,
            // module x 20 with width 10 is drawn at drawX - 10 - 70 = drawX - 80, so it occupies
            // drawX - 10 to drawX.
            dg.drawImage(spriteSheet, drawX - module[2] - (spriteSheet.getWidth() - (module[0] + module[2])), drawY - module[1], 0, 8192);
            ++i;
        }
    }


    /**
     * Adds the delta and caps hp at 9; a negative delta is not floored here.
     */
    public void addHealth(int healthDelta) {
        hp += healthDelta;
        if (hp >= 9) {
            hp = 9;
        }
    }


    /**
     * Subtracts the delta and floors hp at 0.
     */
    public void loseHealth(int healthDelta) {
        hp -= healthDelta;
        if (hp <= 0) {
            hp = 0;
        }
    }


    /**
     * Level is computed from the uncapped sum and adds one hp only when it rises, however many
     * levels were crossed. For example, 150 + 300 = 450 lifts level from 0 to 2 but adds 1 hp. The
     * 9000 cap is applied after that.
     */
    public void addScore(int scoreDelta) {
        score += scoreDelta;
        int newLevel = score / 200;
        if (newLevel > level) {
            level = newLevel;
            addHealth(1);
        }
        if (score >= 9000) {
            score = 9000;
        }
    }


    /**
     * Floors score at 0; level is not lowered.
     */
    public void subtractScore(int scoreDelta) {
        score -= scoreDelta;
        if (score <= 0) {
            score = 0;
        }
    }


    /**
     * Loops the current animation, wrapping to frame 0 after the last entry of stateFrames[state].
     * States that must play only once step frame themselves and compare it with the length
     * instead.
     */
    public void advanceFrame() {
        ++frame;
        if (frame >= stateFrames[state].length) {
            frame = 0;
        }
    }


    // Moves the player on screen up to the home column, then scrolls the view by the rest.
    public void moveRight(int step) {
        // Example: with homeX 64, posX 60 and step 10, newX is 70. The 6 pixels past home go to
        // game.moveRight and step shrinks to 4, so stepRight lands exactly on 64. Once posX is at
        // or past home, the whole step goes to the game.
        if (posX < homeX) {
            int newX = posX + step;
            if (newX >= homeX) {
                int remain = newX - homeX;
                step = homeX - posX;
                game.moveRight(remain);
            }
            stepRight(step);
        } else {
            game.moveRight(step);
        }
    }


    /**
     * Uses the same split on the vertical axis around homeY. Example: posY 150 with step 13 gives
     * newY 163, so 10 pixels are taken on screen and 3 go to game.moveDown.
     */
    public void moveDown(int step) {
        if (posY < homeY) {
            int newY = posY + step;
            if (newY >= homeY) {
                int remain = newY - homeY;
                step = homeY - posY;
                game.moveDown(remain);
            }
            stepDown(step);
        } else {
            game.moveDown(step);
        }
    }


    /**
     * Mirror of moveRight around the column H = GameView.screenWidth - homeX. With posX H + 3 and
     * step 10, newX is H - 7: the player steps 3 pixels to H and game.moveLeft receives 7.
     */
    public void moveLeft(int step) {
        if (posX > GameView.screenWidth - homeX) {
            int newX = posX - step;
            if (newX <= GameView.screenWidth - homeX) {
                step = posX - (GameView.screenWidth - homeX);
                game.moveLeft(GameView.screenWidth - homeX - newX);
            }
            stepLeft(step);
        } else {
            game.moveLeft(step);
        }
    }


    /**
     * Mirror of moveDown. Example: posY 165 with step 12 gives newY 153, so the player rises 5
     * pixels to homeY and game.moveUp receives the other 7.
     */
    public void moveUp(int step) {
        if (posY > homeY) {
            int newY = posY - step;
            if (newY <= homeY) {
                step = posY - homeY;
                game.moveUp(homeY - newY);
            }
            stepUp(step);
        } else {
            game.moveUp(step);
        }
    }


    /**
     * Clamps to screenWidth - leftMargin only when posX is already there or beyond. Otherwise the
     * whole step is added, so one step can end past the limit, and the next call pulls posX back.
     */
    public void stepRight(int step) {
        if (posX >= GameView.screenWidth - leftMargin) {
            posX = GameView.screenWidth - leftMargin;
        } else {
            posX += step;
        }
    }


    /**
     * Same check-then-move rule on the left edge, using leftMargin.
     */
    public void stepLeft(int step) {
        if (posX <= leftMargin) {
            posX = leftMargin;
        } else {
            posX -= step;
        }
    }


    /**
     * Clamps at topMargin with the same check-then-move order.
     */
    public void stepUp(int step) {
        if (posY <= topMargin) {
            posY = topMargin;
        } else {
            posY -= step;
        }
    }


    /**
     * Clamps at GameView.screenHeight; there is no bottom margin.
     */
    public void stepDown(int step) {
        if (posY >= GameView.screenHeight) {
            posY = GameView.screenHeight;
        } else {
            posY += step;
        }
    }


    /**
     * True for states 0, 1, 2, 4, 5 and 18 only; no type-1 state qualifies.
     */
    public boolean isIdleState() {
        boolean result = false;
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 18:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }


    /**
     * Ignores hits while in 18, 19, 30 or 36, the four states this method can enter, so each hit
     * is followed by protection lasting that state's animation. Otherwise hp drops, floored at 0.
     * At 0 hp the state becomes 19 (type 0) or 36 (type 1); above 0 it becomes 18 or 30.
     */
    public void takeDamage(int damage, int unused) {
        if (state == 18 || state == 19 || state == 36 || state == 30) {
            return;
        }
        hp -= damage;
        if (hp <= 0) {
            hp = 0;
            if (playerType == 0) {
                setState(19);
            } else {
                setState(36);
            }
        } else {
            if (playerType == 0) {
                setState(18);
            } else {
                setState(30);
            }
        }
    }


    /**
     * Calls moveTowardHome and nothing else; the idle states of both player types call it every
     * tick.
     */
    public void returnHome() {
        moveTowardHome();
    }


    // Scrolls the view so the player drifts back to the home position for its facing.
    public void moveTowardHome() {
        // Ahead of home, each scroll is the smaller of the distance and maxStep. Behind home, and
        // vertically in both directions, the step is the distance mod 4, or 4 when that is 0. Only
        // game.scroll calls are made here; posX and posY are not written.
        int xDiff = 0;
        int yDiff = 0;
        if (facing == 0) {
            if (posX > homeX) {
                xDiff = posX - homeX;
                if (xDiff >= maxStep) {
                    game.scrollRight(maxStep);
                } else {
                    game.scrollRight(xDiff);
                }
            } else if (posX < homeX) {
                xDiff = homeX - posX;
                // Example: a gap of 10 scrolls 2 first, leaving 8, which later ticks close 4 at a
                // time.
                xDiff = xDiff % 4 == 0 ? 4 : xDiff % 4;
                game.scrollLeft(xDiff);
            } else {
                maxStep = 16;
            }
        } else if (posX < GameView.screenWidth - homeX) {
            xDiff = GameView.screenWidth - homeX - posX;
            if (xDiff >= maxStep) {
                game.scrollLeft(maxStep);
            } else {
                game.scrollLeft(xDiff);
            }
        } else if (posX > GameView.screenWidth - homeX) {
            xDiff = posX - (GameView.screenWidth - homeX);
            xDiff = xDiff % 4 == 0 ? 4 : xDiff % 4;
            game.scrollRight(xDiff);
        } else {
            maxStep = 16;
        }
        // The vertical correction runs for both facings and ignores maxStep.
        if (posY < homeY) {
            yDiff = homeY - posY;
            yDiff = yDiff % 4 == 0 ? 4 : yDiff % 4;
            game.scrollUp(yDiff);
        } else if (posY > homeY) {
            yDiff = posY - homeY;
            yDiff = yDiff % 4 == 0 ? 4 : yDiff % 4;
            game.scrollDown(yDiff);
        }
    }


    /**
     * True for states 0 to 5 and 27, 28, 31 and 32. Every other state returns false, including the
     * jump states 6 and 33 and the fall states 7 and 34.
     */
    public boolean canMove() {
        boolean result = false;
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 27:
            case 28:
            case 31:
            case 32:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }


    /**
     * Horizontal speed for the current state, used to widen look-ahead probes. It is 6 for 0, 1, 4
     * and any unlisted state, 10 for 2, 6 for 3, and dashSpeed + boostX (11, or 24 with boost) for
     * 6 and 33.
     */
    public int getDashSpeed() {
        int speed = walkStep;
        switch (state) {
            case 0:
            case 1:
                speed = walkStep;
                break;
            case 2:
                speed = runStep;
                break;
            case 3:
                speed = climbStep;
                break;
            case 4:
                speed = walkStep;
                break;
            case 6:
                speed = dashSpeed + boostX;
                break;
            case 33:
                speed = dashSpeed + boostX;
                break;
        }
        return speed;
    }


    /**
     * Same table, but states 6 and 33 use jumpSpeed + boostY (15, or 35 with boost). Probes use it
     * as the vertical reach of the next jump step.
     */
    public int getJumpSpeed() {
        int speed = walkStep;
        switch (state) {
            case 0:
            case 1:
                speed = walkStep;
                break;
            case 2:
                speed = runStep;
                break;
            case 3:
                speed = climbStep;
                break;
            case 4:
                speed = walkStep;
                break;
            case 6:
                speed = jumpSpeed + boostY;
                break;
            case 33:
                speed = jumpSpeed + boostY;
                break;
        }
        return speed;
    }


    /**
     * Overlap test between the player's current body box and another {left, top, right, bottom}
     * box placed at (x, y) with its own facing. A mirrored box takes -right as its left edge. Two
     * boxes overlap when the distance between centres is at most half their summed size on each
     * axis. Touching edges count: widths 10 and 6 with centres 8 apart give 8 <= 8, a hit.
     */
    public boolean collidesWithRect(int facingParam, int[] rect, int x, int y) {
        int playerLeft;
        int playerTop;
        int playerW;
        int playerH;
        if (facing == 0) {
            int[] collision = bodyBoxes[stateFrames[state][frame]];
            // The player box is built in world pixels, so x and y must be world pixels too.
            playerLeft = posX - drawOffsetX + game.cameraX + collision[0];
            playerTop = posY - drawOffsetY + game.cameraY + collision[1];
            playerW = collision[2] - collision[0];
            playerH = collision[3] - collision[1];
        } else {
            int[] collision = bodyBoxes[stateFrames[state][frame]];
            playerLeft = posX - drawOffsetX + game.cameraX - collision[2];
            playerTop = posY - drawOffsetY + game.cameraY + collision[1];
            playerW = collision[2] - collision[0];
            playerH = collision[3] - collision[1];
        }
        int otherLeft;
        int otherTop;
        int otherW;
        int otherH;
        if (facingParam == 0) {
            int[] other = rect;
            otherLeft = x + other[0];
            otherTop = y + other[1];
            otherW = other[2] - other[0];
            otherH = other[3] - other[1];
        } else {
            int[] other = rect;
            otherLeft = x - other[2];
            otherTop = y + other[1];
            otherW = other[2] - other[0];
            otherH = other[3] - other[1];
        }
        // Integer halving can shift an odd-sized box's centre by a pixel; a box at left 100 with
        // width 11 gets centre 105.
        int dx = Math.abs(playerLeft + playerW / 2 - (otherLeft + otherW / 2));
        int dy = Math.abs(playerTop + playerH / 2 - (otherTop + otherH / 2));
        return dx <= (playerW + otherW) / 2 && dy <= (playerH + otherH) / 2;
    }


    /**
     * Same centre-distance test against a world rectangle given as its top-left corner and size.
     */
    public boolean collidesWithBox(int unused, int otherX, int otherY, int otherW, int otherH) {
        int playerLeft;
        int playerTop;
        int playerW;
        int playerH;
        if (facing == 0) {
            int[] collision = bodyBoxes[stateFrames[state][frame]];
            playerLeft = posX - drawOffsetX + game.cameraX + collision[0];
            playerTop = posY - drawOffsetY + game.cameraY + collision[1];
            playerW = collision[2] - collision[0];
            playerH = collision[3] - collision[1];
        } else {
            int[] collision = bodyBoxes[stateFrames[state][frame]];
            playerLeft = posX - drawOffsetX + game.cameraX - collision[2];
            playerTop = posY - drawOffsetY + game.cameraY + collision[1];
            playerW = collision[2] - collision[0];
            playerH = collision[3] - collision[1];
        }
        int otherLeft = otherX;
        int otherTop = otherY;
        int otherWf = otherW;
        int otherHf = otherH;
        int dx = Math.abs(playerLeft + playerW / 2 - (otherLeft + otherWf / 2));
        int dy = Math.abs(playerTop + playerH / 2 - (otherTop + otherHf / 2));
        return dx <= (playerW + otherWf) / 2 && dy <= (playerH + otherHf) / 2;
    }


    /**
     * Shifts the small probe one dash step in the facing direction and reports whether any covered
     * cell is ceilingTile. Example with 16-pixel tiles and camera 0: posX 30 gives worldX 28, and
     * step 6 gives columns 34/16 = 2 through 38/16 = 2.
     */
    public boolean hitsCeiling() {
        boolean result = false;
        if (facing == 0) {
            int worldX = posX - hitWidth / 2 + game.cameraX;
            int worldY = posY - hitHeight / 2 + game.cameraY;
            int startCol = (worldX + getDashSpeed()) / game.tileSize;
            int startRow = worldY / game.tileSize;
            int endCol = (worldX + hitWidth + getDashSpeed()) / game.tileSize;
            int endRow = (worldY + hitHeight) / game.tileSize;
            for (int col = startCol; col <= endCol; ++col) {
                for (int row = startRow; row <= endRow; ++row) {
                    if (game.mapView.getTile(row, col) == ceilingTile) {
                        return true;
                    }
                }
            }
        } else {
            int worldX = posX - hitWidth / 2 + game.cameraX;
            int worldY = posY - hitHeight / 2 + game.cameraY;
            int startCol = (worldX - getDashSpeed()) / game.tileSize;
            int startRow = worldY / game.tileSize;
            int endCol = (worldX - getDashSpeed() + hitWidth) / game.tileSize;
            int endRow = (worldY + hitHeight) / game.tileSize;
            for (int col = endCol; col >= startCol; --col) {
                for (int row = startRow; row <= endRow; ++row) {
                    if (game.mapView.getTile(row, col) == ceilingTile) {
                        return true;
                    }
                }
            }
        }
        return result;
    }


    /**
     * Returns true when the caller may move one dash step in the facing direction. The first pass
     * sweeps the body box's leading edge across the step for solidTiles and, on a hit, snaps posX
     * against the tile. The second pass uses the small probe: a wall tile centres the player on it
     * and starts state 12, and a fall starts when every covered cell is 0 or a bonus tile. Ghost
     * skips both passes.
     */
    public boolean moveHorizontally() {
        if (ghost) {
            return true;
        }
        boolean result = true;
        if (facing == 0) {
            int[] collision = bodyBoxes[stateFrames[state][frame]];
            int worldX = posX - drawOffsetX + game.cameraX;
            int worldY = posY - drawOffsetY + game.cameraY;
            int startCol = (worldX + collision[2]) / game.tileSize;
            int startRow = (worldY + collision[1]) / game.tileSize;
            int endCol = (worldX + collision[2] + getDashSpeed()) / game.tileSize;
            int endRow = (worldY + collision[3]) / game.tileSize;
            for (int col = startCol; col <= endCol; ++col) {
                for (int row = startRow; row <= endRow; ++row) {
                    int tile = game.mapView.getTile(row, col);
                    for (int i = 0; i < solidTiles.length; ++i) {
                        if (tile == solidTiles[i]) {
                            // Puts the body's right edge, worldX + collision[2], exactly on the
                            // blocking column's first pixel, col * tileSize.
                            posX = col * game.tileSize + drawOffsetX - collision[2] - game.cameraX;
                            return false;
                        }
                    }
                }
            }
            worldX = posX - hitWidth / 2 + game.cameraX;
            worldY = posY - hitHeight / 2 + game.cameraY;
            startCol = (worldX + getDashSpeed()) / game.tileSize;
            startRow = worldY / game.tileSize;
            endCol = (worldX + hitWidth + getDashSpeed()) / game.tileSize;
            endRow = (worldY + hitHeight) / game.tileSize;
            // Cleared by any covered cell whose id is not 0, bonusTileA or bonusTileB.
            boolean allBonus = true;
            for (int col = startCol; col <= endCol; ++col) {
                for (int row = startRow; row <= endRow; ++row) {
                    int tile = game.mapView.getTile(row, col);
                    if (tile == leftWallTile) {
                        posX = col * game.tileSize + game.tileSize / 2 - game.cameraX;
                        posY = row * game.tileSize + game.tileSize / 2 - game.cameraY;
                        setState(12);
                        return false;
                    }
                    for (int i = 0; i < solidTiles.length; ++i) {
                        if (tile == solidTiles[i]) {
                            // Snaps the probe so its right edge meets the tile's left edge.
                            posX = col * game.tileSize - hitWidth / 2 - game.cameraX;
                            return false;
                        }
                    }
                    if (tile == 0 || tile == bonusTileA || tile == bonusTileB) continue;
                    allBonus = false;
                }
            }
            // Nothing but empty or bonus tiles ahead: start falling.
            if (allBonus) {
                // The fall state is 7 for type 0 and 34 for type 1. result stays true, so the
                // caller still applies this tick's move.
                switch (playerType) {
                    case 0:
                        setState(7);
                        break;
                    case 1:
                        setState(34);
                        break;
                }
            }
        } else {
            int[] collision = bodyBoxes[stateFrames[state][frame]];
            int worldX = posX - drawOffsetX + game.cameraX;
            int worldY = posY - drawOffsetY + game.cameraY;
            int startCol = (worldX - collision[2] - getDashSpeed()) / game.tileSize;
            int startRow = (worldY + collision[1]) / game.tileSize;
            int endCol = (worldX - collision[2]) / game.tileSize;
            int endRow = (worldY + collision[3]) / game.tileSize;
            // Scans outward from the column nearest the player, so the first solid tile met is the
            // closest one.
            for (int col = endCol; col >= startCol; --col) {
                for (int row = startRow; row <= endRow; ++row) {
                    int tile = game.mapView.getTile(row, col);
                    for (int i = 0; i < solidTiles.length; ++i) {
                        if (tile == solidTiles[i]) {
                            // Places the mirrored body's left edge, worldX - collision[2], on (col
                            // + 1) * tileSize, the right edge of the blocking tile.
                            posX = col * game.tileSize + drawOffsetX + collision[2] - game.cameraX + game.tileSize;
                            return false;
                        }
                    }
                }
            }
            worldX = posX - hitWidth / 2 + game.cameraX;
            worldY = posY - hitHeight / 2 + game.cameraY;
            startCol = (worldX - getDashSpeed()) / game.tileSize;
            startRow = worldY / game.tileSize;
            endCol = (worldX - getDashSpeed() + hitWidth) / game.tileSize;
            endRow = (worldY + hitHeight) / game.tileSize;
            boolean allBonus = true;
            for (int col = endCol; col >= startCol; --col) {
                for (int row = startRow; row <= endRow; ++row) {
                    int tile = game.mapView.getTile(row, col);
                    if (tile == rightWallTile) {
                        posX = col * game.tileSize + game.tileSize / 2 - game.cameraX;
                        posY = row * game.tileSize + game.tileSize / 2 - game.cameraY;
                        setState(12);
                        return false;
                    }
                    for (int i = 0; i < solidTiles.length; ++i) {
                        if (tile == solidTiles[i]) {
                            // Snaps the probe so its left edge meets the tile's right edge.
                            posX = col * game.tileSize + hitWidth / 2 - game.cameraX + game.tileSize;
                            return false;
                        }
                    }
                    if (tile == 0 || tile == bonusTileA || tile == bonusTileB) continue;
                    allBonus = false;
                }
            }
            if (allBonus) {
                switch (playerType) {
                    case 0:
                        setState(7);
                        break;
                    case 1:
                        setState(34);
                        break;
                }
            }
        }
        return result;
    }


    /**
     * True when no tile under the probe is in groundTiles. The idle states start a fall on true,
     * so these tiles are the ones that hold the player up. With ghost set it returns false, so the
     * player never falls from here.
     */
    public boolean isClearOfGround() {
        if (ghost) {
            return false;
        }
        boolean result = true;
        // Same probe box as isAtTile, landOnGround, checkGoal and isClearOf. With 16-pixel tiles,
        // world y 150 to 158 covers only row 9.
        int worldX = posX - hitWidth / 2 + game.cameraX;
        int worldY = posY - hitHeight / 2 + game.cameraY;
        int startCol = worldX / game.tileSize;
        int startRow = worldY / game.tileSize;
        int endCol = (worldX + hitWidth) / game.tileSize;
        int endRow = (worldY + hitHeight) / game.tileSize;
        for (int col = startCol; col <= endCol; ++col) {
            for (int row = startRow; row <= endRow; ++row) {
                int tile = game.mapView.getTile(row, col);
                for (int i = 0; i < groundTiles.length; ++i) {
                    if (tile != groundTiles[i]) continue;
                    return false;
                }
            }
        }
        return result;
    }


    /**
     * True when the small probe box covers the given map cell; the map itself is not read.
     */
    public boolean isAtTile(int targetRow, int targetCol) {
        int worldX = posX - hitWidth / 2 + game.cameraX;
        int worldY = posY - hitHeight / 2 + game.cameraY;
        int startCol = worldX / game.tileSize;
        int startRow = worldY / game.tileSize;
        int endCol = (worldX + hitWidth) / game.tileSize;
        int endRow = (worldY + hitHeight) / game.tileSize;
        for (int col = startCol; col <= endCol; ++col) {
            for (int row = startRow; row <= endRow; ++row) {
                if (row != targetRow || col != targetCol) continue;
                return true;
            }
        }
        return false;
    }


    /**
     * On the first groundTiles match, snaps posY to that row's centre and returns true; callers
     * then enter a landing state. Columns are scanned in the facing direction and rows from top to
     * bottom.
     */
    public boolean landOnGround() {
        boolean result = false;
        int worldX = posX - hitWidth / 2 + game.cameraX;
        int worldY = posY - hitHeight / 2 + game.cameraY;
        int startCol = worldX / game.tileSize;
        int startRow = worldY / game.tileSize;
        int endCol = (worldX + hitWidth) / game.tileSize;
        int endRow = (worldY + hitHeight) / game.tileSize;
        if (facing == 0) {
            for (int col = startCol; col <= endCol; ++col) {
                for (int row = startRow; row <= endRow; ++row) {
                    int tile = game.mapView.getTile(row, col);
                    for (int i = 0; i < groundTiles.length; ++i) {
                        if (tile != groundTiles[i]) continue;
                        // Snapping to the row centre makes posY + cameraY = row * tileSize +
                        // tileSize / 2; row 10 of 16-pixel tiles gives world y 168.
                        posY = row * game.tileSize + game.tileSize / 2 - game.cameraY;
                        return true;
                    }
                }
            }
        } else {
            for (int col = endCol; col >= startCol; --col) {
                for (int row = startRow; row <= endRow; ++row) {
                    int tile = game.mapView.getTile(row, col);
                    for (int i = 0; i < groundTiles.length; ++i) {
                        if (tile != groundTiles[i]) continue;
                        posY = row * game.tileSize + game.tileSize / 2 - game.cameraY;
                        return true;
                    }
                }
            }
        }
        return result;
    }


    /**
     * Constant true; no field affects it.
     */
    public boolean isVisible() {
        return true;
    }


    /**
     * Constant false.
     */
    public boolean isHidden() {
        return false;
    }


    /**
     * Direction 0 tests the cell one row above the anchor's cell; any other value tests the cell
     * one row below. On a climbTile match the player is centred in that cell and enters state 26.
     * climbDir records the requested direction even when nothing is found.
     */
    public boolean climbLadder(int direction) {
        if (direction == 0) {
            climbDir = 0;
            int col = (posX + game.cameraX) / game.tileSize;
            int row = (posY + game.cameraY) / game.tileSize - 1;
            if (game.mapView.getTile(row, col) == climbTile) {
                posY = row * game.tileSize + game.tileSize / 2 - game.cameraY;
                posX = col * game.tileSize + game.tileSize / 2 - game.cameraX;
                setState(26);
                return true;
            }
        } else {
            climbDir = 1;
            int col = (posX + game.cameraX) / game.tileSize;
            int row = (posY + game.cameraY) / game.tileSize + 1;
            if (game.mapView.getTile(row, col) == climbTile) {
                posY = row * game.tileSize + game.tileSize / 2 - game.cameraY;
                posX = col * game.tileSize + game.tileSize / 2 - game.cameraX;
                setState(26);
                return true;
            }
        }
        return false;
    }


    /**
     * Returns 0 when nothing is found, 1 on a groundTiles tile and 2 on goalTile, and snaps posY
     * to the matched row's centre in both of those cases. It returns -1 after entering state 26
     * when goalTile is met on stage 2 with boostIndex 2. goalTile is checked before ground tiles
     * within the same cell.
     */
    public int checkGoal() {
        int result = 0;
        int worldX = posX - hitWidth / 2 + game.cameraX;
        int worldY = posY - hitHeight / 2 + game.cameraY;
        int startCol = worldX / game.tileSize;
        int startRow = worldY / game.tileSize;
        int endCol = (worldX + hitWidth) / game.tileSize;
        // The probe reaches knockbackStep (13) pixels lower, the distance states 7 and 34 fall
        // each tick, so a tile the next fall step would pass is found before the move.
        int endRow = (worldY + hitHeight + knockbackStep) / game.tileSize;
        if (facing == 0) {
            for (int col = startCol; col <= endCol; ++col) {
                for (int row = startRow; row <= endRow; ++row) {
                    int tile = game.mapView.getTile(row, col);
                    if (tile == goalTile) {
                        // On stage 2 with boost slot 2 selected, the goal tile starts state 26
                        // instead of being reported, and posY is left as it was.
                        if (game.stage == 2 && boostIndex == 2) {
                            setState(26);
                            return -1;
                        }
                        posY = row * game.tileSize + game.tileSize / 2 - game.cameraY;
                        return 2;
                    }
                    for (int i = 0; i < groundTiles.length; ++i) {
                        if (tile != groundTiles[i]) continue;
                        posY = row * game.tileSize + game.tileSize / 2 - game.cameraY;
                        return 1;
                    }
                }
            }
        } else {
            for (int col = endCol; col >= startCol; --col) {
                for (int row = startRow; row <= endRow; ++row) {
                    int tile = game.mapView.getTile(row, col);
                    if (tile == goalTile) {
                        if (game.stage == 2 && boostIndex == 2) {
                            setState(26);
                            return -1;
                        }
                        posY = row * game.tileSize + game.tileSize / 2 - game.cameraY;
                        return 2;
                    }
                    for (int i = 0; i < groundTiles.length; ++i) {
                        if (tile != groundTiles[i]) continue;
                        posY = row * game.tileSize + game.tileSize / 2 - game.cameraY;
                        return 1;
                    }
                }
            }
        }
        return result;
    }


    /**
     * Tests the anchor against each enemy in order; the enemy's vertical centre is taken
     * verticalReach / 2 above pixelY. Only the first enemy that leads to an action is handled. An
     * enemy whose kind is not 1 takes 1 damage, and the player enters state 5 with pendingMove
     * matching its facing (1 when facing 1, else 2). A kind-1 enemy hurts the player only while
     * kickCharges is nonzero; otherwise it is passed over.
     */
    public boolean checkEnemyHit() {
        Vector enemies = game.enemies;
        int i = 0;
        while (i < enemies.size()) {
            Enemy enemy = (Enemy) enemies.elementAt(i);
            // The player's position is converted to world pixels here, so enemy.pixelX and pixelY
            // are compared as world pixels.
            int dx = Math.abs(posX + game.cameraX - enemy.pixelX);
            int dy = Math.abs(posY + game.cameraY - (enemy.pixelY - enemy.verticalReach / 2));
            if (dx <= (hitWidth + enemy.leftReach) / 2 && dy <= (hitHeight + enemy.verticalReach) / 2) {
                if (enemy.kind != 1) {
                    setState(5);
                    enemy.takeDamage(1, 0);
                    if (facing == 1) {
                        pendingMove = 1;
                    } else {
                        pendingMove = 2;
                    }
                    return true;
                }
                if (kickCharges > 0) {
                    kickCharges = 0;
                    takeDamage(enemy.damage, 0);
                    enemy.takeDamage(0, 1);
                    return true;
                }
            }
            ++i;
        }
        return false;
    }


    /**
     * Builds the attack box of any state and frame at (x, y). Every enemy whose hit box overlaps
     * it takes 1 damage, using the same centre-distance test as collidesWithRect.
     */
    public boolean hitEnemiesWithAttack(int facingParam, int stateParam, int frameParam, int x, int y) {
        boolean result = false;
        int attackLeft;
        int attackTop;
        int attackW;
        int attackH;
        if (facingParam == 0) {
            int[] attack = attackBoxes[stateFrames[stateParam][frameParam]];
            attackLeft = x + attack[0];
            attackTop = y + attack[1];
            attackW = attack[2] - attack[0];
            attackH = attack[3] - attack[1];
        } else {
            int[] attack = attackBoxes[stateFrames[stateParam][frameParam]];
            attackLeft = x - attack[2];
            attackTop = y + attack[1];
            attackW = attack[2] - attack[0];
            attackH = attack[3] - attack[1];
        }
        Vector enemies = game.enemies;
        int i = 0;
        while (i < enemies.size()) {
            Enemy enemy = (Enemy) enemies.elementAt(i);
            int enemyLeft;
            int enemyTop;
            int enemyW;
            int enemyH;
            // Enemy boxes use the opposite convention from the player's: facing 1 adds hitBox[0]
            // directly, and any other facing mirrors with -hitBox[2].
            if (enemy.facing == 1) {
                int[] hitBox = enemy.getHitBox();
                enemyLeft = enemy.pixelX + hitBox[0];
                enemyTop = enemy.pixelY + hitBox[1];
                enemyW = hitBox[2] - hitBox[0];
                enemyH = hitBox[3] - hitBox[1];
            } else {
                int[] hitBox = enemy.getHitBox();
                enemyLeft = enemy.pixelX - hitBox[2];
                enemyTop = enemy.pixelY + hitBox[1];
                enemyW = hitBox[2] - hitBox[0];
                enemyH = hitBox[3] - hitBox[1];
            }
            int dx = Math.abs(attackLeft + attackW / 2 - (enemyLeft + enemyW / 2));
            int dy = Math.abs(attackTop + attackH / 2 - (enemyTop + enemyH / 2));
            if (dx <= (attackW + enemyW) / 2 && dy <= (attackH + enemyH) / 2) {
                enemy.takeDamage(1, 0);
            }
            ++i;
        }
        return result;
    }


    /**
     * Same overlap test, using the player's own attack box for the current frame. States 12 to 14
     * and 29 call it on each non-final frame, so an enemy that stays inside the box is hit once
     * per frame. Damage by weapon: 1 for 0, 4 for 1, 2 for 2, and 1 for any other value.
     */
    public boolean attackEnemies() {
        boolean result = false;
        int attackLeft;
        int attackTop;
        int attackW;
        int attackH;
        if (facing == 0) {
            int[] attack = attackBoxes[stateFrames[state][frame]];
            attackLeft = posX - drawOffsetX + game.cameraX + attack[0];
            attackTop = posY - drawOffsetY + game.cameraY + attack[1];
            attackW = attack[2] - attack[0];
            attackH = attack[3] - attack[1];
        } else {
            int[] attack = attackBoxes[stateFrames[state][frame]];
            attackLeft = posX - drawOffsetX + game.cameraX - attack[2];
            attackTop = posY - drawOffsetY + game.cameraY + attack[1];
            attackW = attack[2] - attack[0];
            attackH = attack[3] - attack[1];
        }
        Vector enemies = game.enemies;
        int i = 0;
        while (i < enemies.size()) {
            Enemy enemy = (Enemy) enemies.elementAt(i);
            int enemyLeft;
            int enemyTop;
            int enemyW;
            int enemyH;
            if (enemy.facing == 1) {
                int[] hitBox = enemy.getHitBox();
                enemyLeft = enemy.pixelX + hitBox[0];
                enemyTop = enemy.pixelY + hitBox[1];
                enemyW = hitBox[2] - hitBox[0];
                enemyH = hitBox[3] - hitBox[1];
            } else {
                int[] hitBox = enemy.getHitBox();
                enemyLeft = enemy.pixelX - hitBox[2];
                enemyTop = enemy.pixelY + hitBox[1];
                enemyW = hitBox[2] - hitBox[0];
                enemyH = hitBox[3] - hitBox[1];
            }
            int dx = Math.abs(attackLeft + attackW / 2 - (enemyLeft + enemyW / 2));
            int dy = Math.abs(attackTop + attackH / 2 - (enemyTop + enemyH / 2));
            if (dx <= (attackW + enemyW) / 2 && dy <= (attackH + enemyH) / 2) {
                switch (weapon) {
                    case 0:
                        enemy.takeDamage(1, 0);
                        break;
                    case 1:
                        enemy.takeDamage(4, 0);
                        break;
                    case 2:
                        enemy.takeDamage(2, 0);
                        break;
                    default:
                        enemy.takeDamage(1, 0);
                        break;
                }
            }
            ++i;
        }
        return result;
    }


    /**
     * True when no cell under the small probe box has the given id.
     */
    public boolean isClearOf(int tile) {
        int worldX = posX - hitWidth / 2 + game.cameraX;
        int worldY = posY - hitHeight / 2 + game.cameraY;
        int startCol = worldX / game.tileSize;
        int startRow = worldY / game.tileSize;
        int endCol = (worldX + hitWidth) / game.tileSize;
        int endRow = (worldY + hitHeight) / game.tileSize;
        for (int col = startCol; col <= endCol; ++col) {
            for (int row = startRow; row <= endRow; ++row) {
                if (game.mapView.getTile(row, col) != tile) continue;
                return false;
            }
        }
        return true;
    }


    /**
     * Like isClearOf, but covers the current frame's attack box mirrored by facing. State 20 uses
     * it with hurtTile to decide when the push ends.
     */
    public boolean isFootClear(int tile) {
        if (facing == 0) {
            int[] attack = attackBoxes[stateFrames[state][frame]];
            int worldX = posX - drawOffsetX + game.cameraX;
            int worldY = posY - drawOffsetY + game.cameraY;
            int startCol = (worldX + attack[0]) / game.tileSize;
            int startRow = (worldY + attack[1]) / game.tileSize;
            int endCol = (worldX + attack[2]) / game.tileSize;
            int endRow = (worldY + attack[3]) / game.tileSize;
            for (int col = startCol; col <= endCol; ++col) {
                for (int row = startRow; row <= endRow; ++row) {
                    if (game.mapView.getTile(row, col) != tile) continue;
                    return false;
                }
            }
        } else {
            int[] attack = attackBoxes[stateFrames[state][frame]];
            int worldX = posX - drawOffsetX + game.cameraX;
            int worldY = posY - drawOffsetY + game.cameraY;
            int startCol = (worldX - attack[2]) / game.tileSize;
            int startRow = (worldY + attack[1]) / game.tileSize;
            int endCol = (worldX - attack[0]) / game.tileSize;
            int endRow = (worldY + attack[3]) / game.tileSize;
            for (int col = startCol; col <= endCol; ++col) {
                for (int row = startRow; row <= endRow; ++row) {
                    if (game.mapView.getTile(row, col) != tile) continue;
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Returns true when a tile changed the player's state this tick, and the jump code then skips
     * its movement. The attack box is tested in this order: a pickup tile other than the last one
     * used (state 16), the hurt tiles (state 20), and a bonus tile while weapon is 0 (state 9 or
     * 37). After that, on mid-jump frames, a groundTiles tile along the jump path lands the
     * player.
     */
    public boolean checkTileInteraction() {
        int worldX;
        int worldY;
        int startCol;
        int startRow;
        int endCol;
        int endRow;
        if (facing == 0) {
            int[] attack = attackBoxes[stateFrames[state][frame]];
            worldX = posX - drawOffsetX + game.cameraX;
            worldY = posY - drawOffsetY + game.cameraY;
            startCol = (worldX + attack[0]) / game.tileSize;
            startRow = (worldY + attack[1]) / game.tileSize;
            endCol = (worldX + attack[2]) / game.tileSize;
            endRow = (worldY + attack[3]) / game.tileSize;
            for (int col = startCol; col <= endCol; ++col) {
                for (int row = startRow; row <= endRow; ++row) {
                    int tile = game.mapView.getTile(row, col);
                    // A pickup tile is taken only when both its column and its row differ from
                    // lastTileCol and lastTileRow. setState resets those to 0 on states 0 and 1.
                    if (tile == pickupTileRight && lastTileCol != col && lastTileRow != row) {
                        setState(16);
                        lastTileCol = col;
                        lastTileRow = row;
                        int[] moveAttack = attackBoxes[stateFrames[state][frame]];
                        // Reads the attack box of the new state's frame 0 and places the player so
                        // that box's centre sits on the tile centre.
                        posX = col * game.tileSize + game.tileSize / 2 + drawOffsetX - game.cameraX - (moveAttack[2] + moveAttack[0]) / 2;
                        posY = row * game.tileSize + game.tileSize / 2 + drawOffsetY - game.cameraY - (moveAttack[3] + moveAttack[1]) / 2;
                        return true;
                    }
                    if (tile == hurtTile) {
                        setState(20);
                        int[] moveAttack = attackBoxes[stateFrames[state][frame]];
                        posX = col * game.tileSize + game.tileSize / 2 + drawOffsetX - game.cameraX - (moveAttack[2] + moveAttack[0]) / 2;
                        posY = row * game.tileSize + game.tileSize / 2 + drawOffsetY - game.cameraY - (moveAttack[3] + moveAttack[1]) / 2;
                        return true;
                    }
                    if (tile == hurtTileA) {
                        setState(20);
                        int[] moveAttack = attackBoxes[stateFrames[state][frame]];
                        posX = col * game.tileSize + game.tileSize / 2 + drawOffsetX - game.cameraX - (moveAttack[2] + moveAttack[0]) / 2;
                        posY = row * game.tileSize + game.tileSize / 2 + drawOffsetY - game.cameraY - (moveAttack[3] + moveAttack[1]) / 2;
                        return true;
                    }
                    // Bonus tiles act only while weapon 0 is selected.
                    if (tile != bonusTileA || weapon != 0) continue;
                    switch (playerType) {
                        case 0:
                            setState(9);
                            break;
                        case 1:
                            setState(37);
                            break;
                    }
                    // Saves the cell one column to the right; when state 9 or 37 ends, the player
                    // is moved to that cell's centre. The leftward branch saves the cell one
                    // column to the left.
                    lastTileCol = col + 1;
                    lastTileRow = row;
                    int[] moveAttack = attackBoxes[stateFrames[state][frame]];
                    posX = col * game.tileSize + game.tileSize / 2 + drawOffsetX - game.cameraX - (moveAttack[2] + moveAttack[0]) / 2;
                    posY = row * game.tileSize + game.tileSize / 2 + drawOffsetY - game.cameraY - (moveAttack[3] + moveAttack[1]) / 2;
                    return true;
                }
            }
        } else {
            int[] attack = attackBoxes[stateFrames[state][frame]];
            worldX = posX - drawOffsetX + game.cameraX;
            worldY = posY - drawOffsetY + game.cameraY;
            startCol = (worldX - attack[2]) / game.tileSize;
            startRow = (worldY + attack[1]) / game.tileSize;
            endCol = (worldX - attack[0]) / game.tileSize;
            endRow = (worldY + attack[3]) / game.tileSize;
            for (int col = startCol; col <= endCol; ++col) {
                for (int row = startRow; row <= endRow; ++row) {
                    int tile = game.mapView.getTile(row, col);
                    // The leftward branch checks pickupTileLeft, hurtTileB and bonusTileB instead,
                    // and adds half the box width because the box is mirrored.
                    if (tile == pickupTileLeft && lastTileCol != col && lastTileRow != row) {
                        setState(16);
                        lastTileCol = col;
                        lastTileRow = row;
                        int[] moveAttack = attackBoxes[stateFrames[state][frame]];
                        posX = col * game.tileSize + game.tileSize / 2 + drawOffsetX - game.cameraX + (moveAttack[2] + moveAttack[0]) / 2;
                        posY = row * game.tileSize + game.tileSize / 2 + drawOffsetY - game.cameraY - (moveAttack[3] + moveAttack[1]) / 2;
                        return true;
                    }
                    if (tile == hurtTile) {
                        setState(20);
                        int[] moveAttack = attackBoxes[stateFrames[state][frame]];
                        posX = col * game.tileSize + game.tileSize / 2 + drawOffsetX - game.cameraX + (moveAttack[2] + moveAttack[0]) / 2;
                        posY = row * game.tileSize + game.tileSize / 2 + drawOffsetY - game.cameraY - (moveAttack[3] + moveAttack[1]) / 2;
                        return true;
                    }
                    if (tile == hurtTileB) {
                        setState(20);
                        int[] moveAttack = attackBoxes[stateFrames[state][frame]];
                        posX = col * game.tileSize + game.tileSize / 2 + drawOffsetX - game.cameraX + (moveAttack[2] + moveAttack[0]) / 2;
                        posY = row * game.tileSize + game.tileSize / 2 + drawOffsetY - game.cameraY - (moveAttack[3] + moveAttack[1]) / 2;
                        return true;
                    }
                    if (tile != bonusTileB || weapon != 0) continue;
                    switch (playerType) {
                        case 0:
                            setState(9);
                            break;
                        case 1:
                            setState(37);
                            break;
                    }
                    lastTileCol = col - 1;
                    lastTileRow = row;
                    int[] moveAttack = attackBoxes[stateFrames[state][frame]];
                    posX = col * game.tileSize + game.tileSize / 2 + drawOffsetX - game.cameraX + (moveAttack[2] + moveAttack[0]) / 2;
                    posY = row * game.tileSize + game.tileSize / 2 + drawOffsetY - game.cameraY - (moveAttack[3] + moveAttack[1]) / 2;
                    return true;
                }
            }
        }
        // During a jump, look ahead along the jump direction for a tile to land on.
        if (frame >= 1 && frame <= stateFrames[state].length - 1) {
            // Runs from frame 1 through the last frame. On frames below 3 the probe reaches
            // getJumpSpeed pixels above the box; from frame 3 on it reaches that far below.
            // pendingMove 1 and 2 also widen it by getDashSpeed to the left or right, and any
            // other value keeps the attack-box bounds from above.
            switch (pendingMove) {
                case 0:
                    worldX = posX - hitWidth / 2 + game.cameraX;
                    worldY = posY - hitHeight / 2 + game.cameraY;
                    startCol = worldX / game.tileSize;
                    endCol = (worldX + hitWidth) / game.tileSize;
                    if (frame < 3) {
                        startRow = (worldY - getJumpSpeed()) / game.tileSize;
                        endRow = (worldY + hitHeight) / game.tileSize;
                    } else {
                        startRow = worldY / game.tileSize;
                        endRow = (worldY + hitHeight + getJumpSpeed()) / game.tileSize;
                    }
                    break;
                case 1:
                    worldX = posX - hitWidth / 2 + game.cameraX;
                    worldY = posY - hitHeight / 2 + game.cameraY;
                    startCol = (worldX - getDashSpeed()) / game.tileSize;
                    endCol = (worldX + hitWidth) / game.tileSize;
                    if (frame < 3) {
                        startRow = (worldY - getJumpSpeed()) / game.tileSize;
                        endRow = (worldY + hitHeight) / game.tileSize;
                    } else {
                        startRow = worldY / game.tileSize;
                        endRow = (worldY + hitHeight + getJumpSpeed()) / game.tileSize;
                    }
                    break;
                case 2:
                    worldX = posX - hitWidth / 2 + game.cameraX;
                    worldY = posY - hitHeight / 2 + game.cameraY;
                    startCol = worldX / game.tileSize;
                    endCol = (worldX + hitWidth + getDashSpeed()) / game.tileSize;
                    if (frame < 3) {
                        startRow = (worldY - getJumpSpeed()) / game.tileSize;
                        endRow = (worldY + hitHeight) / game.tileSize;
                    } else {
                        startRow = worldY / game.tileSize;
                        endRow = (worldY + hitHeight + getJumpSpeed()) / game.tileSize;
                    }
                    break;
                default:
                    break;
            }
            // Columns run left to right whatever the facing, so among several ground cells on the
            // path the leftmost, then the topmost, wins.
            for (int col = startCol; col <= endCol; ++col) {
                for (int row = startRow; row <= endRow; ++row) {
                    int tile = game.mapView.getTile(row, col);
                    for (int i = 0; i < groundTiles.length; ++i) {
                        if (tile != groundTiles[i]) continue;
                        // A ground cell anywhere on the path centres the player on it and starts
                        // state 8 or 35 by type.
                        posX = col * game.tileSize + game.tileSize / 2 - game.cameraX;
                        posY = row * game.tileSize + game.tileSize / 2 - game.cameraY;
                        switch (playerType) {
                            case 0:
                                setState(8);
                                break;
                            case 1:
                                setState(35);
                                break;
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Used by straight-up jumps. It sweeps rows from the body box's top up by getJumpSpeed,
     * looking for solidTiles. On a hit it moves the box top to the tile's bottom edge, starts the
     * fall state and returns false, so the jump skips its movement this tick. It returns true when
     * the path is open.
     */
    public boolean checkFall() {
        boolean result = true;
        if (facing == 0) {
            int[] collision = bodyBoxes[stateFrames[state][frame]];
            int worldX = posX - drawOffsetX + game.cameraX;
            int worldY = posY - drawOffsetY + game.cameraY;
            int startCol = (worldX + collision[0]) / game.tileSize;
            // Rows are scanned bottom-up from the row of the box top, so the nearest blocking tile
            // is found first.
            int startRow = (worldY + collision[1] - getJumpSpeed()) / game.tileSize;
            int endCol = (worldX + collision[2]) / game.tileSize;
            int endRow = (worldY + collision[1]) / game.tileSize;
            for (int col = startCol; col <= endCol; ++col) {
                for (int row = endRow; row >= startRow; --row) {
                    int tile = game.mapView.getTile(row, col);
                    for (int i = 0; i < solidTiles.length; ++i) {
                        if (tile != solidTiles[i]) continue;
                        // Puts the body box top, worldY + collision[1], on (row + 1) * tileSize,
                        // the bottom edge of the blocking tile.
                        int newY = row * game.tileSize + drawOffsetY - collision[1] - game.cameraY + game.tileSize;
                        // The snap is applied only when it does not move the player down the
                        // screen.
                        if (newY <= posY) {
                            posY = newY;
                        }
                        switch (playerType) {
                            case 0:
                                setState(7);
                                break;
                            case 1:
                                setState(34);
                                break;
                        }
                        return false;
                    }
                }
            }
        } else {
            int[] collision = bodyBoxes[stateFrames[state][frame]];
            int worldX = posX - drawOffsetX + game.cameraX;
            int worldY = posY - drawOffsetY + game.cameraY;
            int startCol = (worldX - collision[2]) / game.tileSize;
            int startRow = (worldY + collision[1] - getJumpSpeed()) / game.tileSize;
            int endCol = (worldX - collision[0]) / game.tileSize;
            int endRow = (worldY + collision[1]) / game.tileSize;
            for (int col = startCol; col <= endCol; ++col) {
                for (int row = endRow; row >= startRow; --row) {
                    int tile = game.mapView.getTile(row, col);
                    for (int i = 0; i < solidTiles.length; ++i) {
                        if (tile != solidTiles[i]) continue;
                        int newY = row * game.tileSize + drawOffsetY - collision[1] - game.cameraY + game.tileSize;
                        if (newY <= posY) {
                            posY = newY;
                        }
                        switch (playerType) {
                            case 0:
                                setState(7);
                                break;
                            case 1:
                                setState(34);
                                break;
                        }
                        return false;
                    }
                }
            }
        }
        return result;
    }


    /**
     * Rightward-jump variant. It runs the same upward test as checkFall, then sweeps the body's
     * right edge across the dash step and snaps posX against a solid tile. Either hit starts the
     * fall state and returns false.
     */
    public boolean checkCeilingRight() {
        boolean result = true;
        int[] collision = bodyBoxes[stateFrames[state][frame]];
        int worldX = posX - drawOffsetX + game.cameraX;
        int worldY = posY - drawOffsetY + game.cameraY;
        int startCol = (worldX + collision[0]) / game.tileSize;
        int startRow = (worldY + collision[1] - getJumpSpeed()) / game.tileSize;
        int endCol = (worldX + collision[2]) / game.tileSize;
        int endRow = (worldY + collision[1]) / game.tileSize;
        for (int col = startCol; col <= endCol; ++col) {
            for (int row = endRow; row >= startRow; --row) {
                int tile = game.mapView.getTile(row, col);
                for (int i = 0; i < solidTiles.length; ++i) {
                    if (tile != solidTiles[i]) continue;
                    int newY = row * game.tileSize + drawOffsetY - collision[1] - game.cameraY + game.tileSize;
                    if (newY <= posY) {
                        posY = newY;
                    }
                    switch (playerType) {
                        case 0:
                            setState(7);
                            break;
                        case 1:
                            setState(34);
                            break;
                    }
                    return false;
                }
            }
        }
        // Reached only when the upward path is open; this is the same rightward sweep and snap as
        // the first pass of moveHorizontally.
        startCol = (worldX + collision[2]) / game.tileSize;
        startRow = (worldY + collision[1]) / game.tileSize;
        endCol = (worldX + collision[2] + getDashSpeed()) / game.tileSize;
        endRow = (worldY + collision[3]) / game.tileSize;
        for (int col = startCol; col <= endCol; ++col) {
            for (int row = startRow; row <= endRow; ++row) {
                int tile = game.mapView.getTile(row, col);
                for (int i = 0; i < solidTiles.length; ++i) {
                    if (tile != solidTiles[i]) continue;
                    posX = col * game.tileSize + drawOffsetX - collision[2] - game.cameraX;
                    switch (playerType) {
                        case 0:
                            setState(7);
                            break;
                        case 1:
                            setState(34);
                            break;
                    }
                    return false;
                }
            }
        }
        return result;
    }


    /**
     * Leftward mirror of checkCeilingRight; the sideways sweep runs outward from the body's left
     * edge and snaps that edge to the tile's right side.
     */
    public boolean checkCeilingLeft() {
        boolean result = true;
        int[] collision = bodyBoxes[stateFrames[state][frame]];
        int worldX = posX - drawOffsetX + game.cameraX;
        int worldY = posY - drawOffsetY + game.cameraY;
        int startCol = (worldX - collision[2]) / game.tileSize;
        int startRow = (worldY + collision[1] - getJumpSpeed()) / game.tileSize;
        int endCol = (worldX - collision[0]) / game.tileSize;
        int endRow = (worldY + collision[1]) / game.tileSize;
        for (int col = startCol; col <= endCol; ++col) {
            for (int row = endRow; row >= startRow; --row) {
                int tile = game.mapView.getTile(row, col);
                for (int i = 0; i < solidTiles.length; ++i) {
                    if (tile != solidTiles[i]) continue;
                    int newY = row * game.tileSize + drawOffsetY - collision[1] - game.cameraY + game.tileSize;
                    if (newY <= posY) {
                        posY = newY;
                    }
                    switch (playerType) {
                        case 0:
                            setState(7);
                            break;
                        case 1:
                            setState(34);
                            break;
                    }
                    return false;
                }
            }
        }
        // Sweeps leftward across the dash step, nearest column first, from the mirrored body's
        // left edge.
        startCol = (worldX - collision[2] - getDashSpeed()) / game.tileSize;
        startRow = (worldY + collision[1]) / game.tileSize;
        endCol = (worldX - collision[2]) / game.tileSize;
        endRow = (worldY + collision[3]) / game.tileSize;
        for (int col = endCol; col >= startCol; --col) {
            for (int row = startRow; row <= endRow; ++row) {
                int tile = game.mapView.getTile(row, col);
                for (int i = 0; i < solidTiles.length; ++i) {
                    if (tile != solidTiles[i]) continue;
                    posX = col * game.tileSize + drawOffsetX + collision[2] - game.cameraX + game.tileSize;
                    switch (playerType) {
                        case 0:
                            setState(7);
                            break;
                        case 1:
                            setState(34);
                            break;
                    }
                    return false;
                }
            }
        }
        return result;
    }


    /**
     * Every state change restarts the animation at frame 0 and stamps lastStateTime for the idle
     * timer. Entering 0 or 1 also clears lastTileCol and lastTileRow, which makes the last pickup
     * tile usable again; no type-1 state clears them.
     */
    public void setState(int newState) {
        state = newState;
        frame = 0;
        lastStateTime = System.currentTimeMillis();
        switch (state) {
            case 0:
            case 1:
                lastTileCol = 0;
                lastTileRow = 0;
                break;
        }
    }


    /**
     * Dispatches one tick by playerType. The value -1, set when stage 5 ends, matches neither
     * case, so update then does nothing.
     */
    public void update() {
        switch (playerType) {
            case 0:
                updateType0();
                break;
            case 1:
                updateType1();
                break;
        }
    }


    // Switches to the next weapon that still has ammo, wrapping around.
    public void nextWeapon() {
        // Example: ammo {1, 0, 0, 0} with weapon 0 moves to 1, finds 1, 2 and 3 empty, and wraps
        // back to 0. If every count is zero, no candidate is chosen and weapon keeps the index
        // after the increment.
        ++weapon;
        if (weapon >= ammo.length) {
            weapon = 0;
        }
        int candidate = weapon;
        for (int i = 0; i < ammo.length; ++i) {
            if (ammo[candidate] > 0) {
                weapon = candidate;
                break;
            }
            ++candidate;
            if (candidate >= ammo.length) {
                candidate = 0;
            }
        }
    }


    /**
     * Runs the same cyclic search over boostCounts, then sets boostX 13 and boostY 20 when slot 1
     * is chosen and 0 for any other slot. With the starting counts {1, 0, 0} it always lands back
     * on slot 0.
     */
    public void nextBoost() {
        ++boostIndex;
        if (boostIndex >= boostCounts.length) {
            boostIndex = 0;
        }
        int candidate = boostIndex;
        for (int i = 0; i < boostCounts.length; ++i) {
            if (boostCounts[candidate] > 0) {
                boostIndex = candidate;
                break;
            }
            ++candidate;
            if (candidate >= boostCounts.length) {
                candidate = 0;
            }
        }
        // Only slot 1 changes speeds; slot 2 matters only to checkGoal on stage 2.
        if (boostIndex == 1) {
            boostX = 13;
            boostY = 20;
        } else {
            boostX = 0;
            boostY = 0;
        }
    }


    /**
     * Runs one tick for playerType 0. Keys are bits in game.keyState, and a handled one-shot key
     * is cleared with the complement of its mask (0xFFFBFDFF is ~0x40200), so a held key acts once.
     */
    public void updateType0() {
        // The * and # keys are read before the state switch, so weapon and boost can change in any
        // state.
        if ((game.keyState & game.KEY_STAR) != 0) {
            game.keyState &= ~game.KEY_STAR;
            nextWeapon();
        }
        if ((game.keyState & game.KEY_POUND) != 0) {
            game.keyState &= ~game.KEY_POUND;
            nextBoost();
        }
        switch (state) {
            case 0:
            case 10:
                // A set finished flag moves the idle state to 11 before any input is read.
                if (finished) {
                    setState(11);
                    return;
                }
                // Idle runs the camera correction and loops its animation, then checks for missing
                // ground, which takes priority over every key.
                returnHome();
                advanceFrame();
                if (isClearOfGround()) {
                    setState(7);
                } else if ((game.keyState & 0x40200) != 0) {
                    game.keyState &= 0xFFFBFDFF;
                    // Each weapon has its own attack state, 12 to 15. For a weapon outside 0..3
                    // the key bits are still cleared, but no state starts.
                    switch (weapon) {
                        case 0:
                            setState(12);
                            return;
                        case 1:
                            setState(13);
                            return;
                        case 2:
                            setState(14);
                            return;
                        case 3:
                            setState(15);
                            return;
                    }
                } else if ((game.keyState & 0x408) != 0) {
                    // A press toward the current facing starts walking and moves at once if
                    // moveHorizontally allows it. A press the other way only turns the player this
                    // tick.
                    if (facing == 0) {
                        setState(1);
                        if (moveHorizontally()) {
                            moveRight(walkStep);
                        }
                    } else {
                        facing = 0;
                        setState(0);
                    }
                } else if ((game.keyState & 0x104) != 0) {
                    if (facing == 1) {
                        setState(1);
                        if (moveHorizontally()) {
                            moveLeft(walkStep);
                        }
                    } else {
                        facing = 1;
                        setState(0);
                    }
                } else if ((game.keyState & 0x41) != 0) {
                    // 0x41 starts a straight jump, KEY_NUM1 a leftward one and KEY_NUM3 a
                    // rightward one, all through state 5, which leads to state 6; these keys are
                    // not cleared here.
                    pendingMove = 0;
                    setState(5);
                } else if ((game.keyState & game.KEY_NUM1) != 0) {
                    pendingMove = 1;
                    facing = 1;
                    setState(5);
                } else if ((game.keyState & game.KEY_NUM3) != 0) {
                    pendingMove = 2;
                    facing = 0;
                    setState(5);
                } else if ((game.keyState & 0x1002) != 0) {
                    setState(4);
                } else if (state == 0 && System.currentTimeMillis() - lastStateTime > 3000L) {
                    setState(10);
                } else if (state == 10 && frame == 0) {
                    setState(0);
                }
                break;
            case 1:
                if (facing == 0) {
                    if ((game.keyState & 0x408) != 0) {
                        advanceFrame();
                        if (moveHorizontally()) {
                            moveRight(walkStep);
                        }
                        // A full walk cycle, detected when advanceFrame wraps to 0, switches to
                        // running at runStep.
                        if (frame == 0) {
                            setState(2);
                        }
                    } else {
                        setState(0);
                    }
                } else {
                    if ((game.keyState & 0x104) != 0) {
                        advanceFrame();
                        if (moveHorizontally()) {
                            moveLeft(walkStep);
                        }
                        if (frame == 0) {
                            setState(2);
                        }
                        return;
                    }
                    setState(0);
                }
                break;
            case 2:
                if (facing == 0) {
                    if ((game.keyState & 0x408) != 0) {
                        advanceFrame();
                        if (moveHorizontally()) {
                            moveRight(runStep);
                        }
                    } else {
                        // Releasing the key while running enters state 3, which plays once and
                        // returns to 0.
                        setState(3);
                    }
                } else {
                    if ((game.keyState & 0x104) != 0) {
                        advanceFrame();
                        if (moveHorizontally()) {
                            moveLeft(runStep);
                        }
                        return;
                    }
                    setState(3);
                }
                break;
            case 3:
                if (facing == 0) {
                    ++frame;
                    if (frame >= stateFrames[state].length) {
                        setState(0);
                    }
                } else {
                    ++frame;
                    if (frame >= stateFrames[state].length) {
                        setState(0);
                        return;
                    }
                }
                break;
            case 4:
                advanceFrame();
                // State 4 lasts until a direction key or a 0x41 key arrives. That key's bits are
                // cleared (0xFFFFFBF7 is ~0x408, 0xFFFFFEFB is ~0x104, 0xFFFFFFBE is ~0x41), so
                // the press only ends the state and does not also act in state 0.
                if ((game.keyState & 0x408) != 0) {
                    game.keyState &= 0xFFFFFBF7;
                    facing = 0;
                    setState(0);
                } else if ((game.keyState & 0x104) != 0) {
                    game.keyState &= 0xFFFFFEFB;
                    facing = 1;
                    setState(0);
                } else {
                    if ((game.keyState & 0x41) != 0) {
                        game.keyState &= 0xFFFFFFBE;
                        setState(0);
                        return;
                    }
                }
                break;
            case 5:
                // State 5 plays once and then hands over to state 6.
                ++frame;
                if (frame >= stateFrames[state].length) {
                    setState(6);
                }
                break;
            case 6:
                // During state 6 a direction key redirects the jump and turns the player that way;
                // its bits are cleared, so one press redirects once.
                if ((game.keyState & 0x408) != 0) {
                    game.keyState &= 0xFFFFFBF7;
                    pendingMove = 2;
                    facing = 0;
                } else {
                    if ((game.keyState & 0x104) != 0) {
                        game.keyState &= 0xFFFFFEFB;
                        pendingMove = 1;
                        facing = 1;
                    }
                }
                switch (pendingMove) {
                    case 0:
                        // The tile check runs first. A true result means the state has already
                        // changed, and a false checkFall means a ceiling was hit; in either case
                        // this tick's arc step is skipped.
                        if (!checkTileInteraction() && checkFall()) {
                            if (frame < 3) {
                                // With boostY 0 and six frames, the player rises 15, 12 and 9 on
                                // frames 0 to 2, then descends 9, 12 and 15 on frames 3 to 5, 36
                                // pixels each way. boostY 20 adds 20 to every step, and a longer
                                // animation extends the descent.
                                moveUp(jumpSpeed + boostY - frame * 3);
                            } else {
                                moveDown(jumpSpeed + boostY - (5 - frame) * 3);
                            }
                            ++frame;
                            if (frame >= stateFrames[state].length) {
                                // Landing on a groundTiles tile ends in state 8; otherwise fall
                                // state 7 carries on the descent.
                                if (landOnGround()) {
                                    setState(8);
                                } else {
                                    setState(7);
                                }
                            } else if (landOnGround()) {
                                setState(8);
                            }
                        }
                        break;
                    case 1:
                        if (!checkTileInteraction() && checkCeilingLeft()) {
                            if (frame < 3) {
                                moveUp(jumpSpeed + boostY - frame * 3);
                            } else {
                                moveDown(jumpSpeed + boostY - (5 - frame) * 3);
                            }
                            // Each frame of a sideways jump also moves dashSpeed + boostX pixels,
                            // 11 or 24, through the camera-aware moveLeft.
                            moveLeft(dashSpeed + boostX);
                            ++frame;
                            if (frame >= stateFrames[state].length) {
                                if (landOnGround()) {
                                    setState(8);
                                } else {
                                    setState(7);
                                }
                            } else if (landOnGround()) {
                                setState(8);
                            }
                        }
                        break;
                    case 2:
                        if (!checkTileInteraction() && checkCeilingRight()) {
                            if (frame < 3) {
                                moveUp(jumpSpeed + boostY - frame * 3);
                            } else {
                                moveDown(jumpSpeed + boostY - (5 - frame) * 3);
                            }
                            moveRight(dashSpeed + boostX);
                            ++frame;
                            if (frame >= stateFrames[state].length) {
                                if (landOnGround()) {
                                    setState(8);
                                } else {
                                    setState(7);
                                }
                            } else if (landOnGround()) {
                                setState(8);
                            }
                        }
                        break;
                }
                break;
            case 7:
                advanceFrame();
                // While falling, a direction key only turns the player; this state never moves it
                // sideways.
                if ((game.keyState & 0x408) != 0) {
                    game.keyState &= 0xFFFFFBF7;
                    facing = 0;
                } else {
                    if ((game.keyState & 0x104) != 0) {
                        game.keyState &= 0xFFFFFEFB;
                        facing = 1;
                    }
                }
                // Falls 13 pixels per tick until checkGoal reports ground (state 8) or the goal
                // tile (state 19, the same state takeDamage enters at 0 hp). A result of -1 means
                // checkGoal has already entered state 26.
                if (!checkTileInteraction()) {
                    switch (checkGoal()) {
                        case 0:
                            moveDown(knockbackStep);
                            break;
                        case 1:
                            setState(8);
                            break;
                        case 2:
                            setState(19);
                            break;
                    }
                }
                break;
            case 8:
                // Plays once, then returns to state 0.
                ++frame;
                if (frame >= stateFrames[state].length) {
                    setState(0);
                }
                break;
            case 9:
                ++frame;
                if (frame >= stateFrames[state].length) {
                    // Moves the player to the cell saved by checkTileInteraction, one column
                    // beside the bonus tile, before returning to state 0.
                    posX = lastTileCol * game.tileSize + game.tileSize / 2 - game.cameraX;
                    posY = lastTileRow * game.tileSize + game.tileSize / 2 - game.cameraY;
                    setState(0);
                }
                break;
            case 11:
                ++frame;
                // At the end, frame restarts at 0. On stage 5 playerType becomes -1, which stops
                // update, and game.subMode becomes 3; other stages call game.advanceLevel.
                if (frame >= stateFrames[state].length) {
                    frame = 0;
                    if (game.stage == 5) {
                        playerType = -1;
                        game.subMode = 3;
                    } else {
                        game.advanceLevel();
                    }
                }
                break;
            case 12:
                ++frame;
                if (frame >= stateFrames[state].length) {
                    setState(0);
                } else {
                    // Every frame before the last can hit enemies; the tick on which the animation
                    // ends only switches back to 0.
                    attackEnemies();
                }
                break;
            case 13:
                ++frame;
                if (frame >= stateFrames[state].length) {
                    setState(0);
                } else {
                    attackEnemies();
                }
                break;
            case 14:
                ++frame;
                if (frame >= stateFrames[state].length) {
                    setState(0);
                } else {
                    attackEnemies();
                }
                break;
            case 15:
                ++frame;
                // On frame 2 a Monster is added to game.monsters and one unit of ammo[3] is spent;
                // when the count reaches 0, nextWeapon picks another weapon.
                if (frame == 2) {
                    // Cell of the anchor in world tiles; the spawn is then one column ahead in the
                    // facing direction and one row up.
                    int row = (posY + game.cameraY) / game.tileSize;
                    int column = (posX + game.cameraX) / game.tileSize;
                    if (facing == 0) {
                        ++column;
                    } else {
                        --column;
                    }
                    --row;
                    game.monsters.addElement(new Monster(game, this, row, column, 1, facing, 0));
                    --ammo[3];
                    if (ammo[3] <= 0) {
                        ammo[3] = 0;
                        nextWeapon();
                    }
                }
                if (frame >= stateFrames[state].length) {
                    setState(0);
                    return;
                }
                break;
            case 18:
                ++frame;
                if (frame >= stateFrames[state].length) {
                    setState(0);
                }
                break;
            case 19:
                ++frame;
                if (frame >= stateFrames[state].length) {
                    // Holds the last frame, and every tick after the end repeats the hand-off: on
                    // stage 1 with game.slotUsed[0] set, story 6 is selected; otherwise
                    // game.subMode becomes 2.
                    frame = stateFrames[state].length - 1;
                    if (game.stage == 1) {
                        if (game.slotUsed[0]) {
                            game.scriptStep = 6;
                            game.selectStory(6);
                        } else {
                            game.subMode = 2;
                        }
                    } else {
                        game.subMode = 2;
                    }
                }
                break;
            case 20:
                advanceFrame();
                // Leaves for fall state 7 once the attack box no longer touches hurtTile. Until
                // then the player is pushed one tileSize per tick in its facing direction.
                if (isFootClear(hurtTile)) {
                    setState(7);
                    System.out.println("down");
                } else if (facing == 0) {
                    // The push goes through moveRight and moveLeft, so once the player is at home
                    // it is passed on to the game's own move calls.
                    moveRight(game.tileSize);
                } else {
                    moveLeft(game.tileSize);
                }
                break;
            case 26:
                ++frame;
                // Sinks 6 pixels per tick. At the end it holds the last frame and calls
                // game.advanceLevel.
                moveDown(6);
                if (frame >= stateFrames[state].length) {
                    frame = stateFrames[state].length - 1;
                    game.advanceLevel();
                    return;
                }
                break;
        }
    }


    /**
     * Per-tick handler for playerType 1, following updateType0 with its own states. 27 takes the
     * role of 0, 28 of 1, 29 of the attack states, 30 of 18, 31 of 4, 32 of 5, 33 of 6, 34 of 7,
     * 35 of 8, 36 of 19 and 37 of 9. It has no running, weapon switching or idle timer, and #
     * toggles the boost directly.
     */
    public void updateType1() {
        if ((game.keyState & game.KEY_POUND) != 0) {
            game.keyState &= ~game.KEY_POUND;
            // Switches to slot 1 only from slot 0 and only while boostCounts[1] is positive; any
            // other press returns to slot 0 with no bonus.
            if (boostIndex == 0 && boostCounts[1] > 0) {
                boostIndex = 1;
                boostX = 13;
                boostY = 20;
            } else {
                boostIndex = 0;
                boostX = 0;
                boostY = 0;
            }
        }
        switch (state) {
            case 11:
                ++frame;
                if (frame >= stateFrames[state].length) {
                    // Unlike state 11 of type 0, the end restarts state 11 through setState, which
                    // also resets lastStateTime.
                    setState(11);
                    if (game.stage == 5) {
                        playerType = -1;
                        game.subMode = 3;
                    } else {
                        game.advanceLevel();
                    }
                }
                break;
            case 27:
                if (finished) {
                    setState(11);
                    break;
                }
                returnHome();
                advanceFrame();
                // As in state 0, missing ground is checked before any input and starts fall state
                // 34.
                if (isClearOfGround()) {
                    setState(34);
                } else if ((game.keyState & 0x40200) != 0) {
                    game.keyState &= 0xFFFBFDFF;
                    // Type 1 has a single attack state, 29, whatever weapon is selected;
                    // attackEnemies still scales damage by weapon.
                    setState(29);
                } else if ((game.keyState & 0x408) != 0) {
                    if (facing == 0) {
                        setState(28);
                        if (moveHorizontally()) {
                            moveRight(walkStep);
                        }
                    } else {
                        facing = 0;
                        setState(27);
                    }
                } else if ((game.keyState & 0x104) != 0) {
                    if (facing == 1) {
                        setState(28);
                        if (moveHorizontally()) {
                            moveLeft(walkStep);
                        }
                    } else {
                        facing = 1;
                        setState(27);
                    }
                } else if ((game.keyState & 0x41) != 0) {
                    pendingMove = 0;
                    setState(32);
                } else if ((game.keyState & game.KEY_NUM1) != 0) {
                    pendingMove = 1;
                    facing = 1;
                    setState(32);
                } else if ((game.keyState & game.KEY_NUM3) != 0) {
                    pendingMove = 2;
                    facing = 0;
                    setState(32);
                } else if ((game.keyState & 0x1002) != 0) {
                    setState(31);
                }
                break;
            case 28:
                // Walking never becomes running for type 1; releasing the key returns straight to
                // 27.
                if (facing == 0) {
                    if ((game.keyState & 0x408) != 0) {
                        advanceFrame();
                        if (moveHorizontally()) {
                            moveRight(walkStep);
                        }
                    } else {
                        setState(27);
                    }
                } else {
                    if ((game.keyState & 0x104) != 0) {
                        advanceFrame();
                        if (moveHorizontally()) {
                            moveLeft(walkStep);
                        }
                        return;
                    }
                    setState(27);
                }
                break;
            case 29:
                ++frame;
                if (frame >= stateFrames[state].length) {
                    setState(27);
                } else {
                    attackEnemies();
                }
                break;
            case 30:
                ++frame;
                if (frame >= stateFrames[state].length) {
                    setState(27);
                }
                break;
            case 31:
                advanceFrame();
                if ((game.keyState & 0x408) != 0) {
                    game.keyState &= 0xFFFFFBF7;
                    facing = 0;
                    setState(27);
                } else if ((game.keyState & 0x104) != 0) {
                    game.keyState &= 0xFFFFFEFB;
                    facing = 1;
                    setState(27);
                } else {
                    if ((game.keyState & 0x41) != 0) {
                        game.keyState &= 0xFFFFFFBE;
                        setState(27);
                        return;
                    }
                }
                break;
            case 32:
                // Plays once, then hands over to jump state 33.
                ++frame;
                if (frame >= stateFrames[state].length) {
                    setState(33);
                }
                break;
            case 33:
                if ((game.keyState & 0x408) != 0) {
                    game.keyState &= 0xFFFFFBF7;
                    pendingMove = 2;
                    facing = 0;
                } else {
                    if ((game.keyState & 0x104) != 0) {
                        game.keyState &= 0xFFFFFEFB;
                        pendingMove = 1;
                        facing = 1;
                    }
                }
                // Same arc, redirection and landing tests as state 6, ending in 35 on ground and
                // in 34 otherwise.
                switch (pendingMove) {
                    case 0:
                        if (!checkTileInteraction() && checkFall()) {
                            if (frame < 3) {
                                moveUp(jumpSpeed + boostY - frame * 3);
                            } else {
                                moveDown(jumpSpeed + boostY - (5 - frame) * 3);
                            }
                            ++frame;
                            if (frame >= stateFrames[state].length) {
                                if (landOnGround()) {
                                    setState(35);
                                } else {
                                    setState(34);
                                }
                            } else if (landOnGround()) {
                                setState(35);
                            }
                        }
                        break;
                    case 1:
                        if (!checkTileInteraction() && checkCeilingLeft()) {
                            if (frame < 3) {
                                moveUp(jumpSpeed + boostY - frame * 3);
                            } else {
                                moveDown(jumpSpeed + boostY - (5 - frame) * 3);
                            }
                            moveLeft(dashSpeed + boostX);
                            ++frame;
                            if (frame >= stateFrames[state].length) {
                                if (landOnGround()) {
                                    setState(35);
                                } else {
                                    setState(34);
                                }
                            } else if (landOnGround()) {
                                setState(35);
                            }
                        }
                        break;
                    case 2:
                        if (!checkTileInteraction() && checkCeilingRight()) {
                            if (frame < 3) {
                                moveUp(jumpSpeed + boostY - frame * 3);
                            } else {
                                moveDown(jumpSpeed + boostY - (5 - frame) * 3);
                            }
                            moveRight(dashSpeed + boostX);
                            ++frame;
                            if (frame >= stateFrames[state].length) {
                                if (landOnGround()) {
                                    setState(35);
                                } else {
                                    setState(34);
                                }
                            } else if (landOnGround()) {
                                setState(35);
                            }
                        }
                        break;
                }
                break;
            case 34:
                advanceFrame();
                if ((game.keyState & 0x408) != 0) {
                    game.keyState &= 0xFFFFFBF7;
                    facing = 0;
                } else {
                    if ((game.keyState & 0x104) != 0) {
                        game.keyState &= 0xFFFFFEFB;
                        facing = 1;
                    }
                }
                // Falls knockbackStep pixels per tick. Ground ends the fall in 35, and the goal
                // tile in 36, the state takeDamage also enters at 0 hp.
                if (!checkTileInteraction()) {
                    switch (checkGoal()) {
                        case 0:
                            moveDown(knockbackStep);
                            break;
                        case 1:
                            setState(35);
                            break;
                        case 2:
                            setState(36);
                            break;
                    }
                }
                break;
            case 35:
                ++frame;
                if (frame >= stateFrames[state].length) {
                    setState(27);
                }
                break;
            case 36:
                ++frame;
                // Holds the last frame and sets game.subMode to 2 on every tick after the end.
                if (frame >= stateFrames[state].length) {
                    frame = stateFrames[state].length - 1;
                    game.subMode = 2;
                }
                break;
            case 37:
                ++frame;
                if (frame >= stateFrames[state].length) {
                    // Moves the player to the cell saved by checkTileInteraction. The frame clamp
                    // just before has no lasting effect, because setState(27) resets frame to 0.
                    frame = stateFrames[state].length - 1;
                    posX = lastTileCol * game.tileSize + game.tileSize / 2 - game.cameraX;
                    posY = lastTileRow * game.tileSize + game.tileSize / 2 - game.cameraY;
                    setState(27);
                }
                break;
        }
    }
}
