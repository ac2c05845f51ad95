package bomber;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
  enemyHits: number of hits to destroy
*/

/**
 *
 * This object holds all the enemies in the level.
 *
 */
public class Enemies {

    /******** CONSTANTS ***********/
    /* Types of enemies. Order is very important. */
    public static final byte NONE = 0;
    /**
     * Each type value indexes enemySpeeds, enemyHits and enemyPoints, so inserting or reordering a
     * type shifts all three tables. For example, TROLL (3) gets speed 3, 3 hits and 30 points.
     */
    public static final byte GHOST = 1;
    public static final byte BLOB = 2;
    public static final byte TROLL = 3;
    public static final byte BUG = 4;
    public static final byte MAGE = 5;
    public static final byte PLAYER = 6;
    public static final byte YETI = 7;
    public static final byte BLUE_BUG = 8;

    /* Facing directions of enemies. */
    public static final byte NO_FACE = -1;
    public static final byte FACE_DOWN = 0;
    public static final byte FACE_LEFT = 1;
    public static final byte FACE_UP = 2;
    public static final byte FACE_RIGHT = 3;

    /* Enemy states. */
    public static final byte MOVING = 0;
    public static final byte IMMOBILE = 1;
    public static final byte THINKING = 2;
    public static final byte DYING = 3;

    /* Enemy modes for the state machines. */
    public static final byte CASTING = 4;
    public static final byte FROZEN = 5;
    public static final byte NORMAL = 6;

    /* Animation frame sequence. */
    public static final int[] STEPS5 = {0,1,2,1,0,3,4,3};
    /* Each enemy has a set speed, can handle a number of hits, and
     * has a set number of points they award on death. */
    public static final byte[] enemySpeeds = {0,4,2,3,1,2,0,3,2};
    public static final byte[] enemyHits = {0,1,1,3,3,1,0,3,1};
    public static final int[] enemyPoints = {0,7,5,30,8,20,0,20,10};

    /* This object is a collection of enemies of fixed size. */
    int numEnemies = 0; //Maximum possible enemies
    int activeEnemies = 0; //Number of active enemies

    /* To optimize iteration through the array when searching for free spots,
     * a firstEmpty index is kept. */
    int firstEmpty = 0;

    /* A single enemy. */
    public class Enemy {

        /**
         * This is the byte size of one record written by encodeAllData: eight bytes, four ints and
         * a boolean, so 8 + 16 + 1 = 25. It must change if a field is added there.
         */
        static final public int DATA_LENGTH = 25;

        byte type = NONE; //Type of enemy in the list

        int x = 0; //The x and y positions in pixels
        int y = 0;

        byte face = 0; //Direction of traveling: 0-down, 1-left, 2-up, 3-right
        byte state = 0; //State: 0-walking, 1-immobile, 2-thinking, 3-dying

        byte speed = 0; //Speed of travel in pixels/frame
        byte step = 0; //Stage of animation
        byte mode = 0; //For various tasks

        byte hits = 0; //Number of hits possible before death
        int span = 0; //Number of pixels/frames left to travel for movement
        byte invinc = 0; //Number of frames invincible
        int power = 0; //Charge of the attack

        boolean immaterial = false; //Whether interactive with anything

        /**
         * Writes one enemy record. On failure it returns false, and earlier fields may already be
         * in the stream.
         */
        public boolean encodeAllData(OutputStream stream){
            try{
                DataOutputStream dos = new DataOutputStream(stream);
                // The field order here must match the argument order read in decodeAllData.
                dos.writeByte(type);
                dos.writeInt(x);
                dos.writeInt(y);
                dos.writeByte(face);
                dos.writeByte(state);
                dos.writeByte(speed);
                dos.writeByte(step);
                dos.writeByte(mode);

                dos.writeByte(hits);
                dos.writeInt(span);
                dos.writeByte(invinc);
                dos.writeInt(power);
                dos.writeBoolean(immaterial);
            }catch(IOException pException){
                return false;
            }
            return true;
        }

        /* Constructor. */
        public Enemy(){
            type = NONE;
        }
    }

    /* The background array will hold enemy objects. */
    private Enemy[] enemies = null;

    /* The playfield the enemies move in. */
    public Playfield playfield = null;

    /* Reference to the player. */
    public Player player = null;

    /* Enemy images. */
    Image ghostIm = null, ghostDIm = null, blobIm = null, blobDIm = null;
    Image trollDIm = null, bugIm = null, bugbIm = null, yetiDIm = null;
    Image trollIm = null, mageIm = null, yetiIm = null;

    /********************** METHODS ****************/

    /* Decodes one enemy from a stream and adds it. Returns -1 if it fails. */
    public int decodeAllData(InputStream stream) {
        try {
            DataInputStream dis = new DataInputStream(stream);
            // Java evaluates arguments left to right, so the reads follow the write order of
            // encodeAllData. This also returns -1 when every slot is full.
            return addEnemy(dis.readByte(),
                            dis.readInt(), dis.readInt(),
                            dis.readByte(), dis.readByte(),
                            dis.readByte(), dis.readByte(),
                            dis.readByte(), dis.readByte(),
                            dis.readInt(), dis.readByte(),
                            dis.readInt(), dis.readBoolean());
        } catch (IOException pException) {
            return -1;
        }
    }

    /* Encodes this object into a stream. Returns false if it fails. */
    public boolean encodeAllEnemies(OutputStream stream) {
        try {
            DataOutputStream dos = new DataOutputStream(stream);

            /* Enemy list contains count of enemies followed by enemy profiles. */
            int count = 0;
            for (int i = 0; i < numEnemies; i++)
                if (enemies[i].type != NONE)
                    count++;
            // The count and the write loop use the same non-NONE test, so the count equals the
            // number of records that follow.
            dos.writeInt(count);
            for (int i = 0; i < numEnemies; i++)
                if (enemies[i].type != NONE)
                    if(!enemies[i].encodeAllData(stream))
                        return false;
        } catch (IOException pException) {
            return false;
        }
        return true;
    }

    /* Decodes data from a stream. Returns false if it fails. */
    public boolean decodeAllEnemies(InputStream stream) {
        try {
            //Reset the enemies list to empty before loading all data.
            reset();

            DataInputStream dis = new DataInputStream(stream);

            /* Enemy list contains count of enemies followed by enemy profiles. */
            int enemyCount = dis.readInt();
            for (int i = 0; i < enemyCount; i++)
                if(decodeAllData(stream) == -1)
                    return false;
        } catch(IOException pException) {
            return false;
        }
        return true;
    }

    /* The play screen calls the constructor with max enemies. */
    public Enemies(int pNumEnemies) {
        numEnemies = pNumEnemies;

        enemies = new Enemy[pNumEnemies];
        for (int i = 0; i < pNumEnemies; i++)
            enemies[i] = new Enemy();
        // All slots start as NONE, so the first addEnemy takes slot 0.
        reset();

        blobIm = Bomber.getImage("set1/blob0");
        ghostIm = Bomber.getImage("set1/ghost0");
        bugIm = Bomber.getImage("set1/bug0");
        bugbIm = Bomber.getImage("set1/bugb0");
        mageIm = Bomber.getImage("set1/mage00");
        trollIm = Bomber.getImage("set1/troll00");
        yetiIm = Bomber.getImage("set1/yeti00");
        yetiDIm = Bomber.getImage("set1/yetiD0");

    }

    /** Resets the enemies to nothing. */
    public void reset() {
        for (int i = 0; i < numEnemies; i++)
            enemies[i].type = NONE;
        activeEnemies = 0;
        firstEmpty = 0;
    }

    /* Returns left facing direction */
    private byte faceLeft(byte pFace) {
        if (pFace == FACE_DOWN)
            return FACE_RIGHT;
        return (byte) (pFace - 1);
    }

    /* Returns right facing direction */
    private byte faceRight(byte pFace) {
        if (pFace == FACE_RIGHT)
            return FACE_DOWN;
        return (byte)(pFace + 1);
    }

    /**
     * Adds an enemy and returns the enemy index if successful.
     * @param pType Type of enemy.
     * @param pTilex X position in tiles.
     * @param pTiley Y position in tiles.
     * @param pFace Direction to face.
     * @param pState Initial state.
     * @param pSpeed Unused; the speed of the enemy type is used.
     * @return Returns the index or -1.
     */
    public int addEnemy(byte pType, int pTilex, int pTiley, byte pFace, byte pState, int pSpeed) {
        // Tile coordinates become pixels at 16 per tile, so tile (3,2) becomes (48,32). pType must
        // be 0 to 8, or the table lookups throw.
        return addEnemy(pType, pTilex * 16, pTiley * 16,
                        pFace, pState, enemySpeeds[pType], (byte) 0, NORMAL, enemyHits[pType],
                        0, (byte) 0, 0, false);
    }

    /* Adds an enemy and returns the enemy index if successful. */
    public int addEnemy(byte pType, int pX, int pY, byte pFace, byte pState,
                        byte pSpeed, byte pStep, byte pMode,
                        byte pHits, int pSpan, byte pInvinc, int pPower, boolean pImmaterial) {
        // Slots below firstEmpty are all occupied, so the search starts there.
        int i;

        //Get the first empty enemy spot.
        for(i = firstEmpty; i < numEnemies && enemies[i].type != NONE; i++);
        // No free slot from firstEmpty to the end means the collection is full.
        if (i == numEnemies)
            return -1;

        //Copy data into it.
        enemies[i].type = pType;
        enemies[i].x = pX;
        enemies[i].y = pY;
        enemies[i].face = pFace;
        enemies[i].state = pState;

        enemies[i].speed = pSpeed;
        enemies[i].step = pStep;
        enemies[i].mode = pMode;

        enemies[i].hits = pHits;
        enemies[i].span = pSpan;
        enemies[i].invinc = pInvinc;
        enemies[i].power = pPower;
        enemies[i].immaterial = pImmaterial;

        // The filled slot becomes the hint, and the next search steps past it. removeEnemy and
        // reset move the hint back.
        firstEmpty = i;
        return i;
    }

    /* Removes an enemy. */
    private void removeEnemy(int pIndex) {
        enemies[pIndex].type = NONE;
        // The hint is lowered so the freed slot is found by the next search.
        if (firstEmpty > pIndex)
            firstEmpty = pIndex;
    }

    /* Parses a string and adds a new enemy. */
    public void decode(String pString) {
        /*Parse through each item separated by comma.
          Example string: 0,0,1. format: x,y,type*/
        int comma, nextComma;
        int enemyX=0, enemyY=0;
        byte type=NONE;
        try {
            comma = pString.indexOf(',');
            nextComma = pString.indexOf(',', comma + 1);

            // For example, "3,5,2" gives tile x 3, tile y 5 and type 2. A missing comma makes
            // indexOf return -1, and substring or parseInt then throws.
            enemyX = Integer.parseInt(pString.substring(0, comma));
            enemyY = Integer.parseInt(pString.substring(comma + 1, nextComma));
            type = (byte) Integer.parseInt(pString.substring(nextComma + 1));

        } catch (Exception pException) {
            pException.printStackTrace();
            Bomber.quitApp();
        }
        // A PLAYER entry sets the player's start position in pixels instead of adding an enemy.
        if (type == PLAYER) {
            player.startX = enemyX * 16;
            player.startY = enemyY * 16;
        } else
            addEnemy(type, enemyX, enemyY, FACE_DOWN, THINKING, 0);
    }

    /**
     * Updates the enemy positions, activities, and draws them.
     * @param left Left offset.
     * @param up Up offset.
     * @param width Visible width.
     * @param height Visible height.
     * @param g Graphics context to drawn on.
     * @return Number of enemies left.
     */
    public int update(int left, int up, int width, int height, Graphics g) {
        // This counts slots occupied at the start of the frame, so an enemy removed during this
        // frame is still counted.
        int activeEnemies = 0;

        int OFFSET = 8;
        for(int i=0; i < numEnemies; i++) {
            if (enemies[i].type == NONE)
                continue;
            activeEnemies++;

            //Default image if no specific override exists.
            Image image = ghostIm;
            Enemy enemy = enemies[i];

            //Calculate the position.
            int posX = playfield.getGridX(enemy.x + OFFSET);
            // Adding OFFSET samples the middle of the sprite. offx and offy are that point's pixel
            // offset within its 16-pixel cell.
            int posY = playfield.getGridY(enemy.y + OFFSET);
            int offx = (enemy.x + OFFSET) % 16;
            int offy = (enemy.y + OFFSET) % 16;


            //Decrease invincibility.
            if (enemy.invinc > 0)
                enemy.invinc--;

            //Only interact if not already in the process of dying.
            if (enemy.state != DYING) {
                //Kill the player on contact unless the player is dying or dead.
                if (posX == player.fx && posY == player.fy)
                    if (player.mode != Player.MODE_DYING &&
                        player.mode != Player.MODE_DEAD)
                        player.kill();

                //Get hit if there is fire.
                if (playfield.passThrough(posX, posY,false) == Playfield.FIRE) {
                    if (enemy.invinc == 0) {
                        //The yeti freezes first and dies on the next hit.
                        if (enemy.type == YETI) {
                            if (enemy.mode == FROZEN) {
                                enemy.state = DYING;
                                enemy.mode = NORMAL;
                                player.givePoints(enemyPoints[enemy.type]);
                                // A frozen yeti dies on the next fire contact once its
                                // invincibility has run out.
                                enemy.span = 1;
                            } else {
                                enemy.mode = FROZEN;
                                // The yeti stays frozen for 70 frames, counted down in the yeti
                                // block below. Movement needs NORMAL mode, so a frozen yeti does
                                // not move.
                                enemy.step = 7*10;
                            }
                        } else {
                            enemy.hits--;
                        }
                        // Fifteen frames of immunity stop one fire cell from landing several hits.
                        // Odd values also hide the sprite while drawing, which makes it blink.
                        enemy.invinc = 15;
                        if (enemy.hits == 0) {
                            enemy.state = DYING;
                            player.givePoints(enemyPoints[enemy.type]);
                            enemy.span = 0;
                        }
                    }
                }
            }

            /* Ghosts wander at random. */
            if (enemy.type == GHOST) {
                enemy.step++;
                if (enemy.step == 8)
                    enemy.step=0;

                if (enemy.state == THINKING) {
                    // canMove is false for NO_FACE, so a ghost boxed in on all sides keeps
                    // choosing again each frame.
                    if (canMove(posX, posY, enemy.face, i)) {
                        enemy.state = MOVING;
                        enemy.span = 16;
                    } else
                        enemy.face = getRandomStrollDirection(posX, posY, enemy.face, true);
                }
                image = ghostIm;
            }

            if (enemy.type == TROLL) {
                if (enemy.state == THINKING) {
                    // Fewer hits left means a faster troll: 3 hits gives 3 and 1 hit gives 5
                    // pixels per frame.
                    enemy.speed = (byte) (6 - enemy.hits);
                    byte dir = getRandomStrollDirection(posX, posY, enemy.face, true);

                    if (dir != NO_FACE) {
                        enemy.face = dir;
                        enemy.state = MOVING;
                         enemy.span = 16;
                    }

                    dir = canISeeThePlayer(posX, posY);

                    if (dir != NO_FACE) {
                        enemy.speed = 5;
                        enemy.face = dir;
                        // The troll charges the whole distance to the player, so 3 tiles away
                        // gives a span of 48 pixels.
                        enemy.span = (dir == FACE_DOWN || dir == FACE_UP)
                                ? Math.abs(player.fy - posY) : Math.abs(player.fx - posX);
                        enemy.span *= 16;
                    }
                }
                if (enemy.state != MOVING) {
                    enemy.step=0;
                } else {
                    enemy.step++;
                    if (enemy.step == 8)
                        enemy.step=0;
                }
                image = trollIm;
            }

            /* Bugs stroll about at random. If all directions are blocked,
             * they stop and wait. Bugs never look for the player. */
            if (enemy.type == BUG || enemy.type == BLUE_BUG) {
                if (enemy.state == THINKING) {
                    byte dir = getRandomStrollDirection(posX, posY, enemy.face, true);
                    if (dir != NO_FACE) {
                        enemy.face = dir;
                        enemy.state = MOVING;
                        enemy.span = 16;
                    }
                }
                image = (enemy.type == BUG) ? bugIm : bugbIm;
            }

            /* The Yeti follows the direction stored in the playfield trace,
             * or strolls at random where there is none. */
            if (enemy.type == YETI) {
                if (enemy.mode == FROZEN) {
                    System.out.println(enemy.step);
                    enemy.step--;
                    if (enemy.step == 0) {
                        enemy.step = 0;
                        enemy.mode = NORMAL;
                    }
                    // During the last 14 frames the image alternates every frame before the yeti
                    // thaws.
                    image = (enemy.step < 15 && enemy.step % 2 == 0) ? yetiIm : yetiDIm;
                } else {
                    if (enemy.state == THINKING) {
                        // trace is indexed row first, as [y][x]. A traced direction is taken only
                        // if it is open; otherwise the yeti keeps thinking.
                        byte dir = playfield.trace[posY][posX];
                        if (dir == NO_FACE)
                            dir = getRandomStrollDirection(posX, posY, enemy.face, true);
                        else if (!canMove(posX, posY, dir, i))
                            dir = NO_FACE;
                        if (dir != NO_FACE) {
                            enemy.face = dir;
                            enemy.state = MOVING;
                            enemy.span = 16;
                        }
                    }
                    if (enemy.state != MOVING) {
                        enemy.step = 0;
                    } else {
                        enemy.step++;
                        if (enemy.step == 16)
                            enemy.step=0;
                    }
                    image = yetiIm;
                }
            }

            /* The mage stops, charges an attack and shoots at the player
               if there is a straight path. */
            if (enemy.type == MAGE) {
                if (enemy.power < 30)
                    enemy.power++;
                if (enemy.state != DYING &&
                    enemy.face == canISeeThePlayer(posX, posY) && enemy.mode != CASTING) {
                    enemy.mode = CASTING;
                    // A cast lasts 15 frames. Fire is spawned at step 10, five frames in, and the
                    // mode returns to NORMAL at step 0. The mage does not move while casting.
                    enemy.step = 15;
                }
                if (enemy.mode == CASTING) {
                    enemy.step--;
                    if (enemy.step == 10) {
                        byte dx = (byte) ((enemy.face == FACE_LEFT) ? -1 : (enemy.face == FACE_RIGHT) ? 1 : 0);
                        byte dy = (byte) ((enemy.face == FACE_UP) ? -1 : (enemy.face == FACE_DOWN) ? 1 : 0);
                        // The fire starts at the mage's cell, aligned to 16 pixels, and heads in
                        // the facing direction.
                        playfield.addFire((byte) 1, posX * 16, posY * 16,
                                          dx * 16, dy * 16, (byte) 4);
                        enemy.power = 0;
                    }
                    if (enemy.step == 0)
                        enemy.mode = NORMAL;
                    image = mageIm;
                } else {
                    image = mageIm;
                    if (enemy.state == THINKING) {
                        byte dir = getRandomStrollDirection(posX, posY, enemy.face, true);
                        if (dir != NO_FACE) {
                            enemy.face = dir;
                            enemy.state = MOVING;
                            enemy.span = 16;
                        }
                    }
                    if (enemy.state != MOVING) {
                        enemy.step = 0;
                    } else {
                        enemy.step++;
                        if (enemy.step == 8)
                            enemy.step=0;
                    }
                }
            }

            /* Blobs head toward the player at a random speed. */
            if (enemy.type == BLOB) {
                enemy.step++;
                if (enemy.step == 8)
                    enemy.step = 0;
                // Speed is picked again every frame, so blob movement is uneven.
                enemy.speed = (byte) (1 + (RandomNumbers.next() % 3));

                if (enemy.state == THINKING) {
                    int diffx = player.fx - posX;
                    int diffy = player.fy - posY;

                    byte xdir = (byte) ((diffx > 0) ? FACE_RIGHT : (diffx != 0) ? FACE_LEFT : -1);
                    byte ydir = (byte) ((diffy > 0) ? FACE_DOWN : (diffy != 0) ? FACE_UP : -1);

                    // The blob tries the axis with the larger distance first. For example, diffx 1
                    // and diffy -3 tries FACE_UP before FACE_RIGHT. A zero difference gives -1,
                    // which canMove rejects.
                    if (Math.abs(diffx) < Math.abs(diffy)) {
                        byte tdir = xdir;
                        xdir = ydir;
                        ydir = tdir;
                    }

                    if (canMove(posX, posY, xdir, i)) {
                        enemy.state = MOVING;
                        enemy.face = xdir;
                        enemy.span = 16;
                    } else if (canMove(posX, posY, ydir, i)) {
                        enemy.state = MOVING;
                        enemy.face = ydir;
                        enemy.span = 16;
                    }
                }
                image = blobIm;
            }

            /* Clean up dying enemies. */
            if (enemy.state == DYING)
                removeEnemy(i);
            else {
                //If moving.
                if (enemy.state == MOVING && enemy.mode == NORMAL) {
                    // The step never exceeds the span left, so the move ends exactly on its
                    // target.
                    int distance = Math.min(enemy.speed, enemy.span);
                    switch (enemy.face) {
                        case FACE_DOWN:
                            // When the way is blocked, the enemy turns round with a span that ends
                            // on a multiple of 16. For example, y = 16k+4 gives offy 12 and span
                            // 4, back up to 16k.
                            if (!playfield.isPassable(playfield.getGridX(enemy.x + OFFSET), playfield.getGridY(enemy.y + 16), i)) {
                                enemy.face = FACE_UP;
                                enemy.span = (offy <= OFFSET) ? offy + OFFSET : offy - OFFSET;
                            } else {
                                enemy.y += distance;
                                enemy.span -= distance;
                                if (enemy.span <= 0)
                                    enemy.state = THINKING;
                            }
                            break;
                        case FACE_LEFT:
                            if (!playfield.isPassable(playfield.getGridX(enemy.x - 1), playfield.getGridY(enemy.y + OFFSET), i)) {
                                enemy.face = FACE_RIGHT;
                                // The same rule applies mirrored. For example, x = 16k+12 gives
                                // offx 4 and span 4, ending at 16k+16.
                                enemy.span = (offx >= OFFSET) ? OFFSET * 3 - offx : OFFSET - offx;
                            } else {
                                enemy.x -= distance;
                                enemy.span -= distance;
                                if (enemy.span <= 0)
                                    enemy.state = THINKING;
                            }
                            break;
                        case FACE_UP:
                            if (!playfield.isPassable(playfield.getGridX(enemy.x + OFFSET), playfield.getGridY(enemy.y - 1), i)) {
                                enemy.face = FACE_DOWN;
                                enemy.span = (offy >= OFFSET) ? OFFSET * 3 - offy : OFFSET - offy;
                            } else {
                                enemy.y -= distance;
                                enemy.span -= distance;
                                if (enemy.span <= 0)
                                    enemy.state = THINKING;
                            }
                            break;
                        case FACE_RIGHT:
                            if (!playfield.isPassable(playfield.getGridX(enemy.x + 16), playfield.getGridY(enemy.y + OFFSET), i)) {
                                enemy.face = FACE_LEFT;
                                enemy.span = (offx <= OFFSET) ? offx + OFFSET : offx - OFFSET;
                            } else {
                                enemy.x += distance;
                                enemy.span -= distance;
                                if (enemy.span <= 0)
                                    enemy.state = THINKING;
                            }
                            break;
                    }
                }

                //Special case for slime trail effect.
                if (enemy.type == BLOB)
                    playfield.occupy(posX, posY);

                //Draw the enemies.
                int drawx = enemy.x + left, drawy = enemy.y + up;

                // Only sprites within 8 pixels of the visible area are drawn. Odd invincibility
                // frames are skipped so a hit enemy blinks.
                if (drawx > -8 && drawx < width + 8 &&
                    drawy > -8 && drawy < height + 8 &&
                    (enemy.invinc % 2 == 0 || enemy.state == DYING))
                    g.drawImage(image, drawx, drawy, Graphics.VCENTER | Graphics.HCENTER);
            }
        }
        return activeEnemies;
    }

    /* Picks a direction to stroll in, preferring straight ahead, then a
     * random side, then turning back. Returns NO_FACE if all are blocked. */
    byte getRandomStrollDirection(int posX, int posY, byte currentDirection, boolean canTurn) {
        // The sign of turn decides at random which side is tried first.
        byte turn = (byte) ((RandomNumbers.next() % 2 != 0) ? -1 : 1);
        boolean[] dirs = new boolean[4];
        dirs[0] = canMove(posX, posY, currentDirection, -1);
        dirs[1] = canMove(posX, posY, turn(currentDirection, turn), -1);
        dirs[2] = canMove(posX, posY, turn(currentDirection, -turn), -1);
        dirs[3] = canMove(posX, posY, turn(currentDirection, 2), -1);
        // Directions are preferred in this order: ahead, first side, other side, back.
        if (!dirs[0]) {
            if (!dirs[1]) {
                if (!dirs[2]) {
                    if (!dirs[3])
                        return NO_FACE;
                    return turn(currentDirection, 2);
                }
                return turn(currentDirection, -turn);
            }
            return turn(currentDirection, turn);
        }
        //If the front is open then sometimes turn anyway
        if (!canTurn)
            return currentDirection;
        // With the way ahead open, each open side is still taken when next() % 4 is 0.
        if (dirs[1] && RandomNumbers.next() % 4 == 0)
            return turn(currentDirection, turn);
        if (dirs[2] && RandomNumbers.next() % 4 == 0)
            return turn(currentDirection, -turn);
        return currentDirection;
    }

    /* Rotates a direction by the given number of quarter turns. */
    byte turn(byte currentDirection, int direction) {
        // Directions wrap into 0..3. For example, FACE_RIGHT + 1 gives FACE_DOWN and FACE_DOWN - 1
        // gives FACE_RIGHT. Only one wrap is applied, so with a direction of 0..3 the turn must
        // stay within -4..4.
        byte newDir = (byte) (currentDirection + direction);
        if (newDir > FACE_RIGHT)
            newDir -= 4;
        if (newDir < FACE_DOWN)
            newDir += 4;
        return newDir;
    }

    /* Always returns NO_FACE. */
    byte getRandomSafeDirection(int pX, int pY, int pDistance) {
        return NO_FACE;
    }

    /* Checks if a bomb is that way. */
    boolean bombAhead(int pX, int pY, byte pDirection) {
        byte dx = (byte) ((pDirection == FACE_LEFT) ? -1 : (pDirection == FACE_RIGHT) ? 1 : 0);
        byte dy = (byte) ((pDirection == FACE_UP) ? -1 : (pDirection == FACE_DOWN) ? 1 : 0);
        // Seven cells are checked, starting with the given cell itself.
        for (int k = 0; k < 7; k++) {
            if (playfield.isBomb(pX, pY))
                return true;
            pX += dx;
            pY += dy;
        }
        return false;
    }

    /* Returns the direction in which the player is in a straight clear line, or NO_FACE. */
    byte canISeeThePlayer(int pX, int pY) {
        //The player can't be seen when dead
        if (player.mode == Player.MODE_DEAD)
            return NO_FACE;
        if (player.fx == pX) {
            // A player in the same cell counts as not seen.
            if (player.fy == pY)
                return NO_FACE;
            int beginY = player.fy, endY = pY;
            byte direction = FACE_UP;
            if (player.fy > pY) {
                beginY = pY;
                endY = player.fy;
                direction = FACE_DOWN;
            }
            // Both ends are included, so the looker's cell and the player's cell must both be
            // passable.
            for (int k = beginY; k <= endY; k++)
                if (!playfield.isPassable(pX, k, -1))
                    return NO_FACE;
            return direction;
        }
        if (player.fy == pY) {
            int beginX = player.fx, endX = pX;
            byte direction = FACE_LEFT;
            if (player.fx > pX) {
                beginX = pX;
                endX = player.fx;
                direction = FACE_RIGHT;
            }
            for (int k = beginX; k <= endX; k++)
                if (!playfield.isPassable(k, pY, -1))
                    return NO_FACE;
            return direction;
        }
        return NO_FACE;
    }

    /* Checks if a enemy can move that way */
    boolean canMove(int pX, int pY, int pDirection, int body) {
        // NO_FACE yields false, so callers may pass a direction that was not found.
        if (pDirection == -1)
            return false;
        byte dx = (byte) ((pDirection == FACE_LEFT) ? -1 : (pDirection == FACE_RIGHT) ? 1 : 0);
        byte dy = (byte) ((pDirection == FACE_UP) ? -1 : (pDirection == FACE_DOWN) ? 1 : 0);
        // The neighbouring cell in pDirection must be passable and not occupied.
        return playfield.isPassable(pX + dx, pY + dy, body) && !playfield.isOccupied(pX + dx, pY + dy);
    }
}
