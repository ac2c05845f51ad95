/*
 * Keeps one player's position, stats and input flags, and advances them by one tick per call to
 * update: it applies the pickup on the current tile, moves with sliding toward tile centres, drops
 * bombs and marks trails on the playfield. Outside code sets the input booleans; update clears the
 * ...Once flags after use but leaves the held flags set. The playfield must be assigned before
 * reset or resetPos, because both read grid coordinates from it. encode and decode write and read
 * the same fields in the same order.
 */
package bomber;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Image;

public class Player
{
    public static final byte FACE_DOWN = 0;
    public static final byte FACE_LEFT = 1;
    public static final byte FACE_UP = 2;
    public static final byte FACE_RIGHT = 3;
    /**
     * Eight entries indexed by step, which update cycles from 0 to 7 while the player moves.
     */
    public static final int STEPS[] = {
        0, 1, 2, 1, 0, 3, 4, 3
    };
    public static final int NONE = 0;
    public static final byte MODE_NORMAL = 0;
    public static final byte MODE_DYING = 1;
    public static final byte MODE_DEAD = 2;
    GameScreen gameScreen = null;
    int x = 0;
    int y = 0;
    int fx = 0;
    int fy = 0;
    int face = 0;
    int step = 0;
    int startX = 0;
    int startY = 0;
    int lastFX = 0;
    int lastFY = 0;
    int lives = 0;
    int bombs = 0;
    int flames = 0;
    int speed = 0;
    int points = 0;
    int bonus = 0;
    int invinc = 0;
    byte mode = 0;
    byte extra = 0;
    byte exCnt = 0;
    boolean moveUp = false;
    boolean moveDown = false;
    boolean moveLeft = false;
    boolean moveRight = false;
    boolean fire = false;
    boolean fireExtra = false;
    boolean powerUp = false;
    boolean moveUpOnce = false;
    boolean moveDownOnce = false;
    boolean moveLeftOnce = false;
    boolean moveRightOnce = false;
    boolean fireOnce = false;
    boolean fireExtraOnce = false;
    public Playfield playfield = null;
    Image images = null;

    /**
     * Writes 17 ints and then 3 bytes; decode must read them in exactly this order. Input flags
     * and powerUp are not saved. Returns false if the stream throws.
     */
    public boolean encode(OutputStream stream)
    {
        try
        {
            DataOutputStream dataOut = new DataOutputStream(stream);
            dataOut.writeInt(x);
            dataOut.writeInt(y);
            dataOut.writeInt(fx);
            dataOut.writeInt(fy);
            dataOut.writeInt(face);
            dataOut.writeInt(step);
            dataOut.writeInt(startX);
            dataOut.writeInt(startY);
            dataOut.writeInt(lastFX);
            dataOut.writeInt(lastFY);
            dataOut.writeInt(lives);
            dataOut.writeInt(bombs);
            dataOut.writeInt(flames);
            dataOut.writeInt(speed);
            dataOut.writeInt(points);
            dataOut.writeInt(bonus);
            dataOut.writeInt(invinc);
            dataOut.writeByte(mode);
            dataOut.writeByte(extra);
            dataOut.writeByte(exCnt);
            return true;
        }
        catch(IOException e)
        {
            return false;
        }
    }

    /**
     * Mirror of encode; a stream that ends early raises IOException, gives false, and leaves the
     * fields read so far overwritten.
     */
    public boolean decode(InputStream stream)
    {
        try
        {
            DataInputStream dataIn = new DataInputStream(stream);
            x = dataIn.readInt();
            y = dataIn.readInt();
            fx = dataIn.readInt();
            fy = dataIn.readInt();
            face = dataIn.readInt();
            step = dataIn.readInt();
            startX = dataIn.readInt();
            startY = dataIn.readInt();
            lastFX = dataIn.readInt();
            lastFY = dataIn.readInt();
            lives = dataIn.readInt();
            bombs = dataIn.readInt();
            flames = dataIn.readInt();
            speed = dataIn.readInt();
            points = dataIn.readInt();
            bonus = dataIn.readInt();
            invinc = dataIn.readInt();
            mode = dataIn.readByte();
            extra = dataIn.readByte();
            exCnt = dataIn.readByte();
            return true;
        }
        catch(IOException e)
        {
            return false;
        }
    }

    public Player(GameScreen gameScreen)
    {
        this.gameScreen = gameScreen;
        images = Bomber.getImage("player00");
    }

    public Image getImage()
    {
        return images;
    }

    public void givePoints(int i)
    {
        // Sets bonus to 20 whatever its earlier value, while the points add up.
        bonus = 20;
        points += i;
    }

    /**
     * New-game defaults: three lives and an extra bomb type of 106 with 5 charges, then a return
     * to the start tile.
     */
    public void reset()
    {
        startX = 0;
        startY = 0;
        lives = 3;
        points = 0;
        bombs = 3;
        flames = 2;
        speed = 6;
        extra = 106;
        exCnt = 5;
        resetPos();
    }

    public void resetPos()
    {
        x = startX;
        y = startY;
        // Setting lastFX and lastFY equal to fx and fy means the first update after a reset leaves
        // no trace mark.
        fx = lastFX = playfield.getGridX(x);
        fy = lastFY = playfield.getGridY(y);
        face = FACE_DOWN;
        step = 0;
        speed = 6;
        mode = MODE_NORMAL;
        powerUp = false;
        fireExtra = false;
        fire = false;
        moveRight = false;
        moveLeft = false;
        moveDown = false;
        moveUp = false;
        fireExtraOnce = false;
        fireOnce = false;
        moveRightOnce = false;
        moveLeftOnce = false;
        moveDownOnce = false;
        moveUpOnce = false;
    }

    public void kill()
    {
        // While invincibility ticks remain, a kill is ignored.
        if(invinc > 0)
        {
            return;
        } else
        {
            mode = MODE_DYING;
            // step is reused as the dying-animation counter that update runs up to 28.
            step = 0;
            return;
        }
    }

    public void update()
    {
        // Once dead, every call reports the game-over score again and does nothing else.
        if(mode == MODE_DEAD)
        {
            gameScreen.showGameOver(points);
            return;
        }
        if(mode == MODE_DYING)
        {
            step++;
            // The life is lost on the 28th update after kill, because step starts at 0 and rises
            // by one each tick.
            if(step == 28)
            {
                lives--;
                if(lives > 0)
                {
                    extra = 0;
                    exCnt = 0;
                    // Clears the trace on the tile where the player died, then respawns with 40
                    // ticks of invincibility.
                    playfield.trace[fy][fx] = -1;
                    resetPos();
                    invinc = 40;
                } else
                {
                    mode = MODE_DEAD;
                    GameScreen.instance.mode = GameScreen.MODE_GAMEOVER;
                }
            }
            return;
        }
        if(invinc > 0)
            invinc--;
        // offset from a tile's corner to its centre
        int half = 8;
        fx = playfield.getGridX(x + half);
        fy = playfield.getGridY(y + half);
        // Tiles are 16 pixels wide, so off is the centre's offset inside its tile, and 8 means
        // centred. Example: x=20 gives 28 % 16 = 12, which is 4 pixels right of centre.
        int offX = (x + half) % 16;
        int offY = (y + half) % 16;
        int moved = 0;
        // Each pickup type has its own branch, and only the first match applies. Flame and bomb
        // counts stop at 7.
        byte passThrough = playfield.passThrough(fx, fy, true);
        if(passThrough == Playfield.FLAME_UP && flames < 7)
        {
            flames++;
        } else
        if(passThrough == Playfield.BOMB_UP && bombs < 7)
            bombs++;
        else
        if(passThrough == Playfield.DOOR)
            GameScreen.instance.levelClear();
        else
        if(passThrough == Playfield.FIRE)
            kill();
        else
        if(passThrough == Playfield.POINTS)
            givePoints(50);
        else
        if(passThrough >= 4 && passThrough <= 7)
            if(extra == passThrough + 100)
            {
                exCnt += 5;
            } else
            {
                exCnt = 5;
                extra = (byte)(passThrough + 100);
            }
        if(powerUp)
        {
            bombs++;
            flames++;
            powerUp = false;
        }
        // Directions are tried in the order down, up, right, left, and the moved guard lets only
        // one of them act per tick.
        if(moveDown || moveDownOnce)
        {
            face = FACE_DOWN;
            moveDownOnce = false;
            moveUpOnce = false;
            moveLeftOnce = false;
            moveRightOnce = false;
            // If the player is already aligned but short of the centre, it moves toward the centre
            // even when the next tile is blocked. The min call stops it exactly on the centre
            // rather than past it.
            if(offX == half && offY < half)
            {
                y += Math.min(speed, half - offY);
                moved = 1;
            } else
            if(playfield.isPassable(fx, fy + 1, -2))
            {
                // When the player is off-axis, it slides sideways toward the centre line so it can
                // round corners. Example: offX=10 and speed 6 give x -= min(6, 2) = 2.
                if(offX == half)
                    y += speed;
                else
                if(offX > half)
                    x -= Math.min(speed, offX - half);
                else
                    x += Math.min(speed, half - offX);
                moved = 1;
            }
        }
        if((moveUp || moveUpOnce) && moved == 0)
        {
            face = FACE_UP;
            moveDownOnce = false;
            moveUpOnce = false;
            moveLeftOnce = false;
            moveRightOnce = false;
            if(offX == half && offY > half)
            {
                y -= Math.min(speed, offY - half);
                moved = 1;
            } else
            if(playfield.isPassable(fx, fy - 1, -2))
            {
                if(offX == half)
                    y -= speed;
                else
                if(offX > half)
                    x -= Math.min(speed, offX - half);
                else
                    x += Math.min(speed, half - offX);
                moved = 1;
            }
        }
        if((moveRight || moveRightOnce) && moved == 0)
        {
            face = FACE_RIGHT;
            moveDownOnce = false;
            moveUpOnce = false;
            moveLeftOnce = false;
            moveRightOnce = false;
            if(offY == half && offX < half)
            {
                x += Math.min(speed, half - offX);
                moved = 1;
            } else
            if(playfield.isPassable(fx + 1, fy, -2))
            {
                if(offY == half)
                    x += speed;
                else
                if(offY > half)
                    y -= Math.min(speed, offY - half);
                else
                    y += Math.min(speed, half - offY);
                moved = 1;
            }
        }
        if((moveLeft || moveLeftOnce) && moved == 0)
        {
            face = FACE_LEFT;
            moveDownOnce = false;
            moveUpOnce = false;
            moveLeftOnce = false;
            moveRightOnce = false;
            if(offY == half && offX > half)
            {
                x -= Math.min(speed, offX - half);
                moved = 1;
            } else
            if(playfield.isPassable(fx - 1, fy, -2))
            {
                if(offY == half)
                    x -= speed;
                else
                if(offY > half)
                    y -= Math.min(speed, offY - half);
                else
                    y += Math.min(speed, half - offY);
                moved = 1;
            }
        }
        if(moved != 0)
        {
            step++;
            // This keeps step within 0 to 7 so it can index STEPS.
            if(step == 8)
                step = 0;
        }
        if(fire || fireOnce)
        {
            // A held fire flag retries the drop every tick, while fireOnce tries it only once.
            playfield.setBomb(Playfield.STANDARD_BOMB, fx, fy, 32);
            fireOnce = false;
        }
        if(fireExtra || fireExtraOnce)
        {
            if(extra == 105 || extra == 104 || extra == 106 || extra == 107)
            {
                // A charge is used only when setBomb reports success. When the count reaches zero,
                // the extra type is cleared.
                if(playfield.setBomb(extra, fx, fy, 32))
                    exCnt--;
                if(exCnt == 0)
                    extra = 0;
            }
            fireExtraOnce = false;
        }
        // Grid cells are computed again after the move so that tile changes can be detected.
        fx = playfield.getGridX(x + half);
        fy = playfield.getGridY(y + half);
        // leave a trace on the tile just left, pointing in the direction moved
        if(fx != lastFX)
            playfield.trace[lastFY][lastFX] = (lastFX < fx ? FACE_RIGHT : FACE_LEFT);
        // If both axes change in the same tick, the vertical mark overwrites the horizontal one.
        if(fy != lastFY)
            playfield.trace[lastFY][lastFX] = (lastFY < fy ? FACE_DOWN : FACE_UP);
        lastFX = fx;
        lastFY = fy;
    }
}
