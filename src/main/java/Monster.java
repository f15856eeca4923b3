/*
 * Models every non-player object on the map, with behaviour picked by kind: pickups the player
 * collects by touching, an object that follows a fixed per-frame path and strikes enemies, score
 * items, a rideable moving platform, story triggers and plain animated or static sprites. The
 * constructor centres it on its spawn tile and sets size, image, facing and starting state for its
 * kind. Each tick, update advances it and acts on the shared Player and GameView: it adds ammo,
 * boosts or score, carries the player, selects stories or removes itself from canvas.monsters.
 * draw then paints it relative to the camera. Kinds 0 to 5 carry no image and borrow the player's
 * animation tables for both drawing and collision.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * update removes the object from canvas.monsters while it runs, so that collection can shrink in
 * the middle of a pass that calls update on its members.
 */
public class Monster {
    /**
     * Shared player. It supplies the sprite and body-box tables that kinds 0 to 5 use, and it is
     * the object that pickups, score items, triggers and the platform act on.
     */
    protected Player player;
    /**
     * Owning view. It provides tileSize, the camera, the monsters collection, story selection and
     * randomInt.
     */
    protected GameView canvas;
    /**
     * Spawn tile row. Besides placing the object, it stays the reference for kind 9's vertical
     * patrol bounds and for the story triggers' same-row test.
     */
    protected int row;
    /**
     * Spawn tile column. It is the centre of kind 9's horizontal patrol and the anchor of the
     * 4-tile trigger window for kinds 11 to 13.
     */
    protected int column;
    /**
     * Map-space pixel coordinates. For most kinds they mark the centre, but kinds 10 to 13 are
     * drawn with their bottom edge at pixelY.
     */
    protected int pixelX;
    protected int pixelY;
    /**
     * Meaning depends on kind: for 0 to 5 it is the player animation state drawn and collided
     * with, for 9 it is the platform phase 0, 1 or 2, and for 11 to 13 it is the trigger stage.
     */
    protected int state;
    /**
     * Animation frame index. Kinds 6 to 8 and 21 cycle it through 0 to 2, and kind 1 also uses it
     * to index moves.
     */
    protected int frame;
    /**
     * width and height serve three purposes: the off-screen margin in draw, the clip box, and the
     * half-size terms of the overlap tests.
     */
    protected int width;
    protected int height;
    /**
     * Direction 0 is the unmirrored case. Kind 9 moves toward higher X or Y with 0, and kinds 10
     * to 13 flip their image when it is not 0.
     */
    protected int direction;
    /**
     * Horizontal strip of frames, each width pixels wide, for kinds 6 to 8 and 21. Kinds 9 to 13
     * hold a single picture. It is null for kinds 0 to 5.
     */
    protected Image image;
    protected int kind;
    /**
     * Used only by kind 1: per-frame {dx, dy} steps, where dx changes sign for direction 1.
     */
    protected int[][] moves;
    /**
     * Time in milliseconds when kind 9 entered state 2. It starts the 400 ms wait before the
     * platform can be boarded again.
     */
    protected long stateTime;
    protected int variant; // kind 9: 0 moves horizontally, otherwise vertically

    /**
     * The meaning of direction and number depends on kind. Kind 1 uses direction as its facing,
     * kind 9 stores it in variant, kinds 10 to 13 use it as the starting state, and kind 12 takes
     * its facing from number. Kinds without a case keep all-zero size and a null image.
     */
    public Monster(GameView canvas, Player player, int row, int column, int kind, int direction, int number) {
        this.canvas = canvas;
        this.player = player;
        this.row = row;
        this.column = column;
        // Centres the object in its tile. pixelY comes from row and pixelX from column. With
        // tileSize 16, row 3 and column 5 give pixelY 56 and pixelX 88.
        this.pixelY = (row * this.canvas.tileSize) + (this.canvas.tileSize / 2);
        this.pixelX = (column * this.canvas.tileSize) + (this.canvas.tileSize / 2);
        this.kind = kind;

        // Unassigned fields keep their Java defaults, so kinds 6 to 9 and 21 start in state 0 with
        // frame 0.
        switch (this.kind) {
            case 0:
                this.image = null;
                this.width = 25;
                this.height = 20;
                // Pickups get their facing from canvas.randomInt(2). The state values 16, 17, 25,
                // 22, 23 and 24 below select which player animation state is drawn and collided
                // with.
                this.direction = this.canvas.randomInt(2);
                this.state = 16;
                break;
            case 1:
                this.image = null;
                this.width = 25;
                this.height = 20;
                this.direction = direction;
                // Seven steps, one per frame. Each dy is added unchanged. For direction 0 starting
                // at (88, 56), the object reaches (112, 44) after three frames and (132, 69) after
                // all seven: dx adds up to 44 and dy to 13.
                this.moves = new int[][]{{8, -3}, {8, -4}, {8, -5},
                        {8, 3}, {6, 4}, {4, 5},
                        {2, 13}};
                // State 17 also sets the object's lifetime, because update removes it once frame
                // reaches the length of player.stateFrames[17].
                this.state = 17;
                break;
            case 2:
                this.image = null;
                this.width = 20;
                this.height = 15;
                this.direction = this.canvas.randomInt(2);
                this.state = 25;
                break;
            case 3:
                this.image = null;
                this.width = 40;
                this.height = 40;
                this.direction = this.canvas.randomInt(2);
                this.state = 22;
                break;
            case 4:
                this.image = null;
                this.width = 25;
                this.height = 20;
                this.direction = this.canvas.randomInt(2);
                this.state = 23;
                break;
            case 5:
                this.image = null;
                this.width = 25;
                this.height = 20;
                this.direction = this.canvas.randomInt(2);
                this.state = 24;
                break;
            case 6:
                this.image = GameView.loadImage("/v6.png");
                this.width = 23;
                this.height = 21;
                this.direction = this.canvas.randomInt(2);
                break;
            case 7:
                this.image = GameView.loadImage("/v7.png");
                this.width = 17;
                this.height = 17;
                this.direction = this.canvas.randomInt(2);
                break;
            case 8:
                this.image = GameView.loadImage("/v8.png");
                this.width = 18;
                this.height = 18;
                this.direction = this.canvas.randomInt(2);
                break;
            case 9:
                this.image = GameView.loadImage("/v9.png");
                this.width = 32;
                this.height = 16;
                // The assignment order matters, because the direction argument is saved into
                // variant before direction is overwritten with a random facing.
                this.variant = direction; // variant index stored in variant field
                this.direction = this.canvas.randomInt(2);
                break;
            case 10:
                this.image = GameView.loadImage("/n10.png");
                this.width = 29;
                this.height = 58;
                // Faces the opposite way from the player: player facing 0 gives direction 1 and
                // any other facing gives 0.
                this.direction = this.player.facing == 0 ? 1 : 0;
                // The starting trigger stage comes from the caller, so passing 1 or more skips the
                // first story trigger.
                this.state = direction;
                break;
            case 11:
                this.image = GameView.loadImage("/n11.png");
                this.width = 65;
                this.height = 83;
                this.direction = this.player.facing == 0 ? 1 : 0;
                this.state = direction;
                break;
            case 12:
                this.image = GameView.loadImage("/n12.png");
                this.width = 38;
                this.height = 52;
                // Unlike kinds 10, 11 and 13, this one keeps the facing it was given instead of
                // turning against the player.
                this.direction = number;
                this.state = direction;
                break;
            case 13:
                this.image = GameView.loadImage("/n13.png");
                this.width = 36;
                this.height = 49;
                this.direction = this.player.facing == 0 ? 1 : 0;
                this.state = direction;
                break;
            case 21:
                this.image = GameView.loadImage("/sc.png");
                this.width = 29;
                this.height = 48;
                this.direction = this.canvas.randomInt(2);
                break;
            default:
                break;
        }
    }

    /**
     * Screen position is the map position minus cameraX and cameraY. Kinds 0 to 5 are drawn
     * through player.drawFrame with their own direction, state and frame; the other kinds blit from
     * image. Any clip set here is left on g when this returns.
     */
    public void draw(Graphics g, int cameraX, int cameraY) {
        // Every case first culls using a margin of one full width and height. With cameraX 100, a
        // screen 176 wide and width 25, it draws only when pixelX is from 76 to 300.
        switch (this.kind) {
            case 0:
                if (this.pixelX <= cameraX - this.width || this.pixelX >= cameraX + GameView.screenWidth + this.width || this.pixelY <= cameraY - this.height || this.pixelY >= cameraY + GameView.screenHeight + this.height) {
                    return;
                }
                // The monster's own direction, state and frame are passed, so the picture comes
                // from the player's animation sheet.
                this.player.drawFrame(g, this.pixelX - cameraX, this.pixelY - cameraY, this.direction, this.state, this.frame);
                break;
            case 1:
                if (this.pixelX <= cameraX - this.width || this.pixelX >= cameraX + GameView.screenWidth + this.width || this.pixelY <= cameraY - this.height || this.pixelY >= cameraY + GameView.screenHeight + this.height) {
                    return;
                }
                this.player.drawFrame(g, this.pixelX - cameraX, this.pixelY - cameraY, this.direction, this.state, this.frame);
                break;
            case 2:
                if (this.pixelX <= cameraX - this.width || this.pixelX >= cameraX + GameView.screenWidth + this.width || this.pixelY <= cameraY - this.height || this.pixelY >= cameraY + GameView.screenHeight + this.height) {
                    return;
                }
                this.player.drawFrame(g, this.pixelX - cameraX, this.pixelY - cameraY, this.direction, this.state, this.frame);
                break;
            case 3:
                if (this.pixelX <= cameraX - this.width || this.pixelX >= cameraX + GameView.screenWidth + this.width || this.pixelY <= cameraY - this.height || this.pixelY >= cameraY + GameView.screenHeight + this.height) {
                    return;
                }
                this.player.drawFrame(g, this.pixelX - cameraX, this.pixelY - cameraY, this.direction, this.state, this.frame);
                break;
            case 4:
                if (this.pixelX <= cameraX - this.width || this.pixelX >= cameraX + GameView.screenWidth + this.width || this.pixelY <= cameraY - this.height || this.pixelY >= cameraY + GameView.screenHeight + this.height) {
                    return;
                }
                this.player.drawFrame(g, this.pixelX - cameraX, this.pixelY - cameraY, this.direction, this.state, this.frame);
                break;
            case 5:
                if (this.pixelX <= cameraX - this.width || this.pixelX >= cameraX + GameView.screenWidth + this.width || this.pixelY <= cameraY - this.height || this.pixelY >= cameraY + GameView.screenHeight + this.height) {
                    return;
                }
                this.player.drawFrame(g, this.pixelX - cameraX, this.pixelY - cameraY, this.direction, this.state, this.frame);
                break;
            case 6:
                if (this.pixelX <= cameraX - this.width || this.pixelX >= cameraX + GameView.screenWidth + this.width || this.pixelY <= cameraY - this.height || this.pixelY >= cameraY + GameView.screenHeight + this.height) {
                    return;
                }
                {
                    // rx and ry are the screen top-left of a width by height box centred on the
                    // object.
                    int rx = this.pixelX - cameraX - this.width / 2;
                    int ry = this.pixelY - cameraY - this.height / 2;
                    g.setClip(rx, ry, this.width, this.height);
                    // Shifting the strip left by frame times width puts the current frame inside
                    // the clip. With kind 6 at frame 2, strip columns 46 to 68 show.
                    g.drawImage(this.image, rx - this.frame * this.width, ry, 0);
                    break;
                }
            case 7:
                if (this.pixelX <= cameraX - this.width || this.pixelX >= cameraX + GameView.screenWidth + this.width || this.pixelY <= cameraY - this.height || this.pixelY >= cameraY + GameView.screenHeight + this.height) {
                    return;
                }
                {
                    int rx = this.pixelX - cameraX - this.width / 2;
                    int ry = this.pixelY - cameraY - this.height / 2;
                    g.setClip(rx, ry, this.width, this.height);
                    g.drawImage(this.image, rx - this.frame * this.width, ry, 0);
                    break;
                }
            case 8:
                if (this.pixelX <= cameraX - this.width || this.pixelX >= cameraX + GameView.screenWidth + this.width || this.pixelY <= cameraY - this.height || this.pixelY >= cameraY + GameView.screenHeight + this.height) {
                    return;
                }
                {
                    int rx = this.pixelX - cameraX - this.width / 2;
                    int ry = this.pixelY - cameraY - this.height / 2;
                    g.setClip(rx, ry, this.width, this.height);
                    g.drawImage(this.image, rx - this.frame * this.width, ry, 0);
                    break;
                }
            case 9:
                if (this.pixelX <= cameraX - this.width || this.pixelX >= cameraX + GameView.screenWidth + this.width || this.pixelY <= cameraY - this.height || this.pixelY >= cameraY + GameView.screenHeight + this.height) {
                    return;
                }
                {
                    int rx = this.pixelX - cameraX - this.width / 2;
                    int ry = this.pixelY - cameraY - this.height / 2;
                    g.setClip(rx, ry, this.width, this.height);
                    // There is no frame offset here, so the clip shows only the leftmost 32 by 16
                    // of the image.
                    g.drawImage(this.image, rx, ry, 0);
                }
                break;
            case 10:
                if (this.pixelX <= cameraX - this.width || this.pixelX >= cameraX + GameView.screenWidth + this.width || this.pixelY <= cameraY - this.height || this.pixelY >= cameraY + GameView.screenHeight + this.height) {
                    return;
                }
                {
                    int x = this.pixelX - cameraX - this.width / 2;
                    // Bottom-centre anchor: pixelY is the object's feet, so the image extends
                    // height pixels above it.
                    int y = this.pixelY - cameraY - this.height;
                    if (this.direction == 0) {
                        g.setClip(x, y, this.width, this.height);
                        g.drawImage(this.image, x, y, 0);
                    } else {
                        // Mirroring uses the Nokia DirectGraphics extension. The clip is set on g
                        // first, and the flipped draw goes through the DirectGraphics obtained for
                        // that same g.
                        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                        g.setClip(x, y, this.width, this.height);
                        dg.drawImage(this.image, x, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                    }
                }
                break;
            case 11:
                if (this.pixelX <= cameraX - this.width || this.pixelX >= cameraX + GameView.screenWidth + this.width || this.pixelY <= cameraY - this.height || this.pixelY >= cameraY + GameView.screenHeight + this.height) {
                    return;
                }
                {
                    int x = this.pixelX - cameraX - this.width / 2;
                    int y = this.pixelY - cameraY - this.height;
                    if (this.direction == 0) {
                        g.setClip(x, y, this.width, this.height);
                        g.drawImage(this.image, x, y, 0);
                    } else {
                        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                        g.setClip(x, y, this.width, this.height);
                        dg.drawImage(this.image, x, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                    }
                }
                break;
            case 12:
                if (this.pixelX <= cameraX - this.width || this.pixelX >= cameraX + GameView.screenWidth + this.width || this.pixelY <= cameraY - this.height || this.pixelY >= cameraY + GameView.screenHeight + this.height) {
                    return;
                }
                {
                    int x = this.pixelX - cameraX - this.width / 2;
                    int y = this.pixelY - cameraY - this.height;
                    if (this.direction == 0) {
                        g.setClip(x, y, this.width, this.height);
                        g.drawImage(this.image, x, y, 0);
                    } else {
                        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                        g.setClip(x, y, this.width, this.height);
                        dg.drawImage(this.image, x, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                    }
                }
                break;
            case 13:
                if (this.pixelX <= cameraX - this.width || this.pixelX >= cameraX + GameView.screenWidth + this.width || this.pixelY <= cameraY - this.height || this.pixelY >= cameraY + GameView.screenHeight + this.height) {
                    return;
                }
                {
                    int x = this.pixelX - cameraX - this.width / 2;
                    int y = this.pixelY - cameraY - this.height;
                    if (this.direction == 0) {
                        g.setClip(x, y, this.width, this.height);
                        g.drawImage(this.image, x, y, 0);
                    } else {
                        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                        g.setClip(x, y, this.width, this.height);
                        dg.drawImage(this.image, x, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                    }
                }
                break;
            case 21:
                if (this.pixelX <= cameraX - this.width || this.pixelX >= cameraX + GameView.screenWidth + this.width || this.pixelY <= cameraY - this.height || this.pixelY >= cameraY + GameView.screenHeight + this.height) {
                    return;
                }
                {
                    int rx = this.pixelX - cameraX - this.width / 2;
                    // The top sits 9 px below the bottom-centre anchor used for kinds 10 to 13, so
                    // the image reaches 9 px past pixelY.
                    int ry = (this.pixelY - cameraY - this.height) + 9;
                    g.setClip(rx, ry, this.width, this.height);
                    g.drawImage(this.image, rx - this.frame * this.width, ry, 0);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Advances one tick for this kind. Kinds 10 and any kind without a case do nothing here, and
     * the object stays until something else removes it.
     */
    public void update() {
        switch (this.kind) {
            case 0:
                // The body box is taken from the monster's own state and frame, not the player's
                // current ones, and is tested with the monster's facing and map position.
                if (this.player.collidesWithRect(this.direction, this.player.bodyBoxes[this.player.stateFrames[this.state][this.frame]], this.pixelX, this.pixelY)) {
                    // Removes itself from canvas.monsters on the same tick the player's body box
                    // touches it, and grants the item there.
                    this.canvas.monsters.removeElement(this);
                    // Each pickup type raises a different counter: kind 0 raises ammo[3], kind 3
                    // raises ammo[1], kind 4 raises ammo[2], and kinds 2 and 5 raise
                    // boostCounts[1] and boostCounts[2].
                    this.player.ammo[3]++;
                    System.out.println("has banger !");
                }
                break;
            case 1:
                // Once frame passes the last moves entry the position stops changing, though the
                // object may stay until its animation ends.
                if (this.frame < this.moves.length) {
                    if (this.direction == 0) {
                        this.pixelX += this.moves[this.frame][0];
                        this.pixelY += this.moves[this.frame][1];
                    } else {
                        this.pixelX -= this.moves[this.frame][0];
                        this.pixelY += this.moves[this.frame][1];
                    }
                }
                // The strike starts only from frame 4, after the three rising steps and the first
                // descending one. It is repeated on each later frame with the current position.
                if (this.frame > 3) {
                    this.player.hitEnemiesWithAttack(this.direction, this.state, this.frame, this.pixelX, this.pixelY);
                }
                this.frame++;
                // frame is raised before this test, so the object lives exactly as many ticks as
                // player.stateFrames[17] has entries.
                if (this.frame >= this.player.stateFrames[this.state].length) {
                    this.canvas.monsters.removeElement(this);
                    System.out.println("banger boom !");
                }
                break;
            case 2:
                if (this.player.collidesWithRect(this.direction, this.player.bodyBoxes[this.player.stateFrames[this.state][this.frame]], this.pixelX, this.pixelY)) {
                    // Removal comes after the counter change here, while kind 0 removes first.
                    // Either way the effect applies once, because the object is gone on the next
                    // pass.
                    this.player.boostCounts[1]++;
                    this.canvas.monsters.removeElement(this);
                    System.out.println("tan huang xie !");
                }
                break;
            case 3:
                if (this.player.collidesWithRect(this.direction, this.player.bodyBoxes[this.player.stateFrames[this.state][this.frame]], this.pixelX, this.pixelY)) {
                    this.player.ammo[1]++;
                    this.canvas.monsters.removeElement(this);
                    System.out.println("hu tou !");
                }
                break;
            case 4:
                if (this.player.collidesWithRect(this.direction, this.player.bodyBoxes[this.player.stateFrames[this.state][this.frame]], this.pixelX, this.pixelY)) {
                    this.player.ammo[2]++;
                    this.canvas.monsters.removeElement(this);
                    System.out.println("quan tao !");
                }
                break;
            case 5:
                if (this.player.collidesWithRect(this.direction, this.player.bodyBoxes[this.player.stateFrames[this.state][this.frame]], this.pixelX, this.pixelY)) {
                    this.player.boostCounts[2]++;
                    this.canvas.monsters.removeElement(this);
                    System.out.println("qian shui jing !");
                }
                break;
            case 6:
            case 7:
            case 8: {
                // The frame cycles 0, 1, 2, 0, matching the three strip frames draw expects.
                this.frame++;
                if (this.frame > 2) {
                    this.frame = 0;
                }
                // The player's body box is taken from the player's current state and frame. Its
                // screen rectangle depends on facing: facing 0 offsets from the left edge, and any
                // other facing mirrors it around posX.
                if (this.player.facing == 0) {
                    int idx = this.player.stateFrames[this.player.state][this.player.frame];
                    int[] box = this.player.bodyBoxes[idx];
                    // box is {left, top, right, bottom} relative to the player's draw origin,
                    // found by taking drawOffsetX and drawOffsetY from posX and posY.
                    int bx = this.player.posX - this.player.drawOffsetX;
                    int by = this.player.posY - this.player.drawOffsetY;
                    int absLeft = bx + box[0];
                    int absTop = by + box[1];
                    int objW = box[2] - box[0];
                    int objH = box[3] - box[1];
                    int centerObjX = absLeft + objW / 2;
                    int centerObjY = absTop + objH / 2;

                    // The box centre is in screen space, so adding the camera turns it into map
                    // space to compare with pixelX and pixelY.
                    int pickDist = Math.abs(centerObjX + this.canvas.cameraX - this.pixelX);
                    int pickDistY = Math.abs(centerObjY + this.canvas.cameraY- this.pixelY);
                    // Centre-distance overlap test with integer halving. With a 20 px wide box and
                    // width 23, centres must be within 21 px horizontally.
                    if (pickDist <= (objW + this.width) / 2 && pickDistY <= (objH + this.height) / 2) {
                        switch (this.kind) {
                            case 6:
                                // Each score item pays by kind: kind 6 gives 30, kind 7 gives 40
                                // and kind 8 gives 50.
                                player.addScore(30);
                                break;
                            case 7:
                                player.addScore(40);
                                break;
                            case 8:
                                player.addScore(50);
                                break;
                            default:
                                break;
                        }
                        this.canvas.monsters.removeElement(this);
                    }

                } else {

                    int idx = this.player.stateFrames[this.player.state][this.player.frame];
                    int[] box = this.player.bodyBoxes[idx];
                    // Mirrored case: the draw origin is drawOffsetX to the right of posX, and the
                    // box's right edge is measured leftward from it.
                    int bx = this.player.posX + this.player.drawOffsetX;
                    int by = this.player.posY - this.player.drawOffsetY;
                    // Using box[2] as the leftmost edge keeps objW the same as in the unmirrored
                    // branch, so only the centre moves.
                    int absLeft = bx - box[2];
                    int absTop = by + box[1];
                    int objW = box[2] - box[0];
                    int objH = box[3] - box[1];
                    int centerObjX = absLeft + objW / 2;
                    int centerObjY = absTop + objH / 2;

                    int pickDist = Math.abs(centerObjX + this.canvas.cameraX - this.pixelX);
                    int pickDistY = Math.abs(centerObjY + this.canvas.cameraY- this.pixelY);
                    if (pickDist <= (objW + this.width) / 2 && pickDistY <= (objH + this.height) / 2) {
                        switch (this.kind) {
                            case 6:
                                player.addScore(30);
                                break;
                            case 7:
                                player.addScore(40);
                                break;
                            case 8:
                                player.addScore(50);
                                break;
                            default:
                                break;
                        }
                        this.canvas.monsters.removeElement(this);
                    }
                }
                break;
            }
            case 9:
                // variant 0 patrols along X, and any other value patrols along Y. The platform
                // logic lives in moveHorizontal and moveVertical.
                if (this.variant == 0) {
                    moveHorizontal();
                } else {
                    moveVertical();
                }
                break;
            case 11:
                // triggers a story once the player is on this tile row within 4 tiles on the facing side
                {
                    // player position in tile units
                    int pTileY = (player.posY + canvas.cameraY) / canvas.tileSize;
                    // player.posX and posY are camera-relative, so the camera is added back before
                    // dividing. Tile X is compared with column and tile Y with row.
                    int pTileX = (player.posX + canvas.cameraX) / canvas.tileSize;
                    // Stage 0 waits for the approach. Stage 1 waits for the story to finish,
                    // judged by canvas.subMode no longer being 4, and then removes the trigger.
                    switch (this.state) {
                        case 0:
                            if (this.direction == 0) {
                                // Direction 0 fires when the player is on the same tile line and 0
                                // to 4 tiles toward higher X. Direction 1 mirrors this toward
                                // lower X. Both also require player.canMove(). Setting state 1
                                // keeps the story from being selected again on later ticks.
                                if (player.canMove() && pTileY == this.row && pTileX <= this.column + 4 && pTileX >= this.column) {
                                    // scriptStep is set to the same number as the story selected,
                                    // here 21, then 8 for kind 12 and 14 or 17 for kind 13.
                                    canvas.scriptStep = 21;
                                    canvas.selectStory(21);
                                    this.state = 1; // mark triggered
                                }
                            } else {
                                if (player.canMove() && pTileY == this.row && pTileX >= this.column - 4 && pTileX <= this.column) {
                                    canvas.scriptStep = 21;
                                    canvas.selectStory(21);
                                    this.state = 1;
                                }
                            }
                            break;
                        case 1:
                            // once triggered, remove as soon as the sub mode is no longer 4
                            if (canvas.subMode != 4) {
                                canvas.monsters.removeElement(this);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 12:
                // triggers a story once the player is on this tile row within 4 tiles on the facing side
                {
                    // player position in tile units
                    int pTileY = (player.posY + canvas.cameraY) / canvas.tileSize;
                    int pTileX = (player.posX + canvas.cameraX) / canvas.tileSize;
                    switch (this.state) {
                        case 0:
                            if (this.direction == 0)
                            {
                                if (player.canMove() && pTileY == this.row && pTileX <= this.column + 4 && pTileX >= this.column) {
                                    // Same trigger window as kind 11, but the facing stays as set
                                    // at construction instead of following the player.
                                    canvas.scriptStep = 8;
                                    canvas.selectStory(8);
                                    this.state = 1; // mark triggered
                                }
                            }
                            else
                            {
                                if (player.canMove() && pTileY == this.row && pTileX >= this.column - 4 && pTileX <= this.column) {
                                    canvas.scriptStep = 8;
                                    canvas.selectStory(8);
                                    this.state = 1; // mark triggered
                                }
                            }
                            break;
                        case 1:
                            // once triggered, remove as soon as the sub mode is no longer 4
                            if (canvas.subMode != 4) {
                                canvas.monsters.removeElement(this);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 13:
                // triggers a story once the player is on this tile row within 4 tiles on the facing side
                this.direction = this.player.facing == 0 ? 1 : 0;
                {
                    // player position in tile units
                    int pTileY = (player.posY + canvas.cameraY) / canvas.tileSize;
                    int pTileX = (player.posX + canvas.cameraX) / canvas.tileSize;

                    switch (this.state) {
                        case 0:
                            if (this.direction == 0) {
                                if (player.canMove() && pTileY == this.row && pTileX <= this.column + 4 && pTileX >= this.column) {
                                    canvas.scriptStep = 14;
                                    canvas.selectStory(14);
                                    this.state = 1; // mark triggered
                                }
                            } else {
                                if (player.canMove() && pTileY == this.row && pTileX >= this.column - 4 && pTileX <= this.column) {
                                    canvas.scriptStep = 14;
                                    canvas.selectStory(14);
                                    this.state = 1;
                                }
                            }
                            break;
                        case 1:
                            // The second story, 17, can fire only while canvas.slotUsed[2] is
                            // true. Until then the trigger stays in stage 1 and selects nothing.
                            if (canvas.slotUsed[2]) {
                                if (this.direction == 0) {
                                    if (player.canMove() && pTileY == this.row && pTileX <= this.column + 4 && pTileX >= this.column) {
                                        canvas.scriptStep = 17;
                                        canvas.selectStory(17);
                                        this.state = 2;
                                    }
                                } else {
                                    if (player.canMove() && pTileY == this.row && pTileX >= this.column - 4 && pTileX <= this.column) {
                                        canvas.scriptStep = 17;
                                        canvas.selectStory(17);
                                        this.state = 2;
                                    }
                                }
                            }
                            break;
                        case 2:
                            // once triggered, remove as soon as the sub mode is no longer 4
                            if (canvas.subMode != 4) {
                                canvas.monsters.removeElement(this);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 21:
                // Animation only: frames cycle 0 to 2 with no interaction.
                this.frame++;
                if (this.frame > 2) {
                    this.frame = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Drops every reference. After this, update and draw would throw on the null canvas or player,
     * so the object must not be updated or drawn again.
     */
    protected void release() {
        this.player = null;
        this.canvas = null;
        this.image = null;
        this.moves = null;
    }

    /**
     * Three-phase platform along X. State 0 patrols and can be boarded, state 1 carries the
     * player, and state 2 patrols for at least 400 ms without boarding before returning to 0. It
     * must be called once per tick through update.
     */
    public void moveHorizontal() {
        switch (this.state) {
            case 0:
                switch (this.direction) {
                    case 0:
                        this.pixelX += 2;
                        // Patrol bound is the spawn tile's centre plus or minus 32 px, at 2 px per
                        // tick. With a 16 px tile and column 5 the centre is 88, so the platform
                        // turns at 120 here and at 56 in the branch below, a 64 px sweep.
                        if (this.pixelX >= (this.column * this.canvas.tileSize) + (this.canvas.tileSize / 2) + 32) {
                            this.direction = 1;
                            break;
                        }
                        break;
                    case 1:
                        this.pixelX -= 2;
                        if (this.pixelX <= (this.column * this.canvas.tileSize) + (this.canvas.tileSize / 2) - 32) {
                            this.direction = 0;
                            break;
                        }
                        break;
                }
                // Boarding is checked only while the player is in state 6, 7, 33 or 34, and only
                // after this tick's patrol step.
                if (this.player.state == 6 || this.player.state == 7 || this.player.state == 33 || this.player.state == 34) {
                    int pw = this.player.hitWidth;
                    // Doubling the hit height makes the vertical boarding zone taller than the
                    // riding zone tested in state 1. With hitHeight 20 and height 16, boarding
                    // allows a gap of up to 28 px in Y, while staying aboard allows 18.
                    int ph = this.player.hitHeight * 2;
                    int pickDist = Math.abs(this.player.posX + this.canvas.cameraX - this.pixelX);
                    int pickDistY = Math.abs(this.player.posY + this.canvas.cameraY - this.pixelY);

                    if (pickDist <= (pw + this.width) / 2 && pickDistY <= (ph + this.height) / 2) {
                        // Snaps the player onto the platform. player.posY is camera-relative, so
                        // the camera offset is taken off the platform's map Y. ghost stays true
                        // for the whole ride and is cleared on every exit from state 1. The player
                        // state is 8 or 35 depending on playerType.
                        this.player.posY = (this.pixelY - this.canvas.cameraY);
                        this.player.ghost = true;
                        if (player.playerType == 0) {
                            this.player.setState(8);
                        } else {
                            this.player.setState(35);
                        }
                        // From here the platform drives the player. state 1 moves it through
                        // moveRight and moveLeft by the same 2 px as the platform.
                        this.state = 1;
                        System.out.println("ok is aboard repair");
                        return;
                    }
                }
                break;
            case 1:
                switch (this.direction) {
                    case 0:
                        this.pixelX += 2;
                        // The player moves in the same tick and by the same step as the platform,
                        // so their horizontal gap stays as it was at boarding unless the player
                        // moves separately.
                        this.player.moveRight(2);
                        if (this.pixelX >= (this.column * this.canvas.tileSize) + (this.canvas.tileSize / 2) + 32) {
                            this.direction = 1;
                            break;
                        }
                        break;
                    case 1:
                        this.pixelX -= 2;
                        this.player.moveLeft(2);
                        if (this.pixelX <= (this.column * this.canvas.tileSize) + (this.canvas.tileSize / 2) - 32) {
                            this.direction = 0;
                            break;
                        }
                        break;
                }
                // The player reaching one of states 6, 7, 33 or 34 again ends the ride at once,
                // before the overlap is checked.
                if (this.player.state == 6 || this.player.state == 7 || this.player.state == 33 || this.player.state == 34) {
                    this.state = 2;
                    this.player.ghost = false;
                    this.stateTime = System.currentTimeMillis();
                    System.out.println("no is aboard");
                    return;
                }
                int pw2 = this.player.hitWidth;
                // Unlike boarding, the riding test uses the plain hit height. Leaving that box
                // drops the player off and starts the cooldown.
                int ph2 = this.player.hitHeight;
                int pickDist2 = Math.abs(this.player.posX + this.canvas.cameraX - this.pixelX);
                int pickDistY2 = Math.abs(this.player.posY + this.canvas.cameraY - this.pixelY);
                if (pickDist2 <= (pw2 + this.width) / 2 && pickDistY2 <= (ph2 + this.height) / 2) {
                    return;
                }
                this.player.ghost = false;
                this.state = 2;
                this.stateTime = System.currentTimeMillis();
                System.out.println("111 no is aboard");
                return;
            case 2:
                switch (this.direction) {
                    case 0:
                        this.pixelX += 2;
                        if (this.pixelX >= (this.column * this.canvas.tileSize) + (this.canvas.tileSize / 2) + 32) {
                            this.direction = 1;
                            break;
                        }
                        break;
                    case 1:
                        this.pixelX -= 2;
                        if (this.pixelX <= (this.column * this.canvas.tileSize) + (this.canvas.tileSize / 2) - 32) {
                            this.direction = 0;
                            break;
                        }
                        break;
                }
                // The cooldown uses wall-clock time, not ticks, so its length in ticks depends on
                // the frame rate. The platform keeps patrolling throughout.
                if (System.currentTimeMillis() - this.stateTime > 400) {
                    this.state = 0;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Vertical twin of moveHorizontal. It has the same three phases and 400 ms cooldown, but moves
     * along Y within the bounds below and carries the player with moveDown and moveUp.
     */
    public void moveVertical() {
        switch (this.state) {
            case 0:
                switch (this.direction) {
                    case 0:
                        this.pixelY += 2;
                        // Vertical patrol spans 4 tiles on each side of the spawn tile's centre,
                        // and direction 0 moves down. With a 16 px tile and row 2 the centre is
                        // 40, so it turns at 104 here and at -24 below, 128 px apart.
                        if (this.pixelY >= (this.row * this.canvas.tileSize) + (this.canvas.tileSize / 2) + (this.canvas.tileSize * 4)) {
                            this.direction = 1;
                            break;
                        }
                        break;
                    case 1:
                        this.pixelY -= 2;
                        if (this.pixelY <= (this.row * this.canvas.tileSize) + (this.canvas.tileSize / 2) - (this.canvas.tileSize * 4)) {
                            this.direction = 0;
                            break;
                        }
                        break;
                }
                // Boarding uses the same player states and doubled-height box as the horizontal
                // platform.
                if (this.player.state == 6 || this.player.state == 7 || this.player.state == 33 || this.player.state == 34) {
                    int pw = this.player.hitWidth;
                    int ph = this.player.hitHeight * 2;
                    int pickDist = Math.abs(this.player.posX + this.canvas.cameraX - this.pixelX);
                    int pickDistY = Math.abs(this.player.posY + this.canvas.cameraY - this.pixelY);
                    if (pickDist <= (pw + this.width) / 2 && pickDistY <= (ph + this.height) / 2) {
                        // The player is snapped to the platform's Y in screen space, the same as
                        // horizontally. The vertical carry then keeps them level with it.
                        this.player.posY = (this.pixelY - this.canvas.cameraY);
                        this.player.ghost = true;
                        if (player.playerType == 0) {
                            this.player.setState(8);
                        } else {
                            this.player.setState(35);
                        }
                        this.state = 1;
                        System.out.println("ok is aboard repair");
                        return;
                    }
                }
                break;
            case 1:
                switch (this.direction) {
                    case 0:
                        this.pixelY += 2;
                        // Direction 0 moves the platform and player down together, and direction 1
                        // moves them up.
                        this.player.moveDown(2);
                        if (this.pixelY >= (this.row * this.canvas.tileSize) + (this.canvas.tileSize / 2) + (this.canvas.tileSize * 4)) {
                            this.direction = 1;
                            break;
                        }
                        break;
                    case 1:
                        this.pixelY -= 2;
                        this.player.moveUp(2);
                        if (this.pixelY <= (this.row * this.canvas.tileSize) + (this.canvas.tileSize / 2) - (this.canvas.tileSize * 4)) {
                            this.direction = 0;
                            break;
                        }
                        break;
                }
                if (this.player.state == 6 || this.player.state == 7 || this.player.state == 33 || this.player.state == 34) {
                    this.state = 2;
                    this.player.ghost = false;
                    this.stateTime = System.currentTimeMillis();
                    System.out.println("no is aboard");
                    return;
                }
                int pw2 = this.player.hitWidth;
                int ph2 = this.player.hitHeight;
                int pickDist2 = Math.abs(this.player.posX + this.canvas.cameraX - this.pixelX);
                int pickDistY2 = Math.abs(this.player.posY + this.canvas.cameraY - this.pixelY);
                // The ride continues while the player stays within the plain hit box. Otherwise
                // ghost is cleared and the cooldown starts.
                if (pickDist2 <= (pw2 + this.width) / 2 && pickDistY2 <= (ph2 + this.height) / 2) {
                    return;
                }
                this.player.ghost = false;
                this.state = 2;
                this.stateTime = System.currentTimeMillis();
                System.out.println("111 no is aboard");
                return;
            case 2:
                switch (this.direction) {
                    case 0:
                        this.pixelY += 2;
                        if (this.pixelY >= (this.row * this.canvas.tileSize) + (this.canvas.tileSize / 2) + (this.canvas.tileSize * 4)) {
                            this.direction = 1;
                            break;
                        }
                        break;
                    case 1:
                        this.pixelY -= 2;
                        if (this.pixelY <= (this.row * this.canvas.tileSize) + (this.canvas.tileSize / 2) - (this.canvas.tileSize * 4)) {
                            this.direction = 0;
                            break;
                        }
                        break;
                }
                // After 400 ms the platform returns to state 0, where the player can board it
                // again.
                if (System.currentTimeMillis() - this.stateTime > 400) {
                    this.state = 0;
                    return;
                }
                return;
            default:
                return;
        }
    }
}
