/*
 * Each test starts a new game on level 1 with the level's own monsters removed. It then adds any
 * monsters it needs, drives the game with keys and frames, and checks the Playfield state, the
 * player and the game's mode.
 */
package bomber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * Plays level 1 of src/main/resources/levels.txt: the player starts on tile (1,1), with walls
 * left of and above it, the flames pick-up on (3,1), a breakable wall on (4,1) and on (1,3), and
 * the door on (25,25).
 */
public class PlayTest {

  @Before
  public void newGame() throws Exception {
    // Phone.start does nothing after its first call, so all the tests share one running game and
    // newGame resets it.
    Phone.start();
    Phone.newGame();
    Phone.game.enemies.reset();
  }

  @Test
  public void newGameReachesPlay() throws Exception {
    Phone.game.player.points = 50;
    Phone.newGame();
    // A new game starts the score again from 0.
    assertEquals(0, Phone.game.player.points);
    assertSame(Phone.game, Phone.current());
    assertEquals(GameScreen.MODE_PLAY, Phone.game.mode);
    assertEquals(1, Phone.game.level);
    Phone.game.enemies.addEnemy(Enemies.GHOST, 3, 1, Enemies.FACE_DOWN, Enemies.IMMOBILE, 0);
    Phone.frames(1);
    int[] pixels = new int[2];
    Phone.game.buffer.getRGB(pixels, 0, 1, 24, 24, 1, 1);
    Phone.game.buffer.getRGB(pixels, 1, 1, 56, 24, 1, 1);
    // Each read is from the centre of a tile, (1,1) for the player and (3,1) for the ghost. This
    // holds because the view is clamped to the map's top-left corner.
    assertEquals(0x00FF00, pixels[0] & 0xFFFFFF);
    assertEquals(0xFFA0FF, pixels[1] & 0xFFFFFF);
  }

  @Test
  public void wallsStopThePlayer() {
    Player player = Phone.game.player;
    Phone.hold(Canvas.KEY_NUM4, 5);
    Phone.hold(Canvas.KEY_NUM2, 5);
    assertEquals(16, player.x);
    assertEquals(16, player.y);
    // The player stops at y 32 because the breakable wall on (1,3) blocks the way. Leaving (1,1)
    // downwards records FACE_DOWN in trace.
    Phone.hold(Canvas.KEY_NUM8, 20);
    assertEquals(16, player.x);
    assertEquals(32, player.y);
    assertEquals(Enemies.FACE_DOWN, Phone.game.playfield.trace[1][1]);
  }

  @Test
  public void pickUpIsTaken() {
    Player player = Phone.game.player;
    Phone.hold(Canvas.KEY_NUM6, 20);
    assertEquals(48, player.x);
    // The breakable wall on (4,1) stops the player on the pick-up's tile. Taking the pick-up
    // raises flames to 3 and clears the tile, so passThrough then returns 0.
    assertEquals(3, player.flames);
    assertEquals(0, Phone.game.playfield.passThrough(3, 1, true));
  }

  @Test
  public void bombBreaksWallAndKillsMonster() {
    Playfield playfield = Phone.game.playfield;
    Phone.game.enemies.addEnemy(Enemies.GHOST, 3, 1, Enemies.FACE_DOWN, Enemies.IMMOBILE, 0);
    Phone.hold(Canvas.KEY_NUM5, 1);
    Phone.hold(Canvas.KEY_NUM8, 3);
    assertTrue(playfield.isBomb(1, 1));
    assertEquals(Playfield.BRICK, playfield.map[3][1]);
    // The bomb's flames break the wall on (1,3) and kill the ghost on (3,1). They don't reach
    // (4,1). With the ghost gone, update opens the door.
    Phone.frames(40);
    assertEquals(Playfield.FLOOR, playfield.map[3][1]);
    assertEquals(Playfield.BRICK, playfield.map[1][4]);
    assertEquals(7, Phone.game.player.points);
    assertTrue(playfield.doorOpen);
  }

  @Test
  public void fireCostsALife() {
    Player player = Phone.game.player;
    Phone.hold(Canvas.KEY_NUM5, 1);
    // The player stays on the bomb, so its flames cost a life. The player comes back at the start
    // tile.
    Phone.frames(33);
    assertEquals(Player.MODE_DYING, player.mode);
    Phone.frames(28);
    assertEquals(2, player.lives);
    assertEquals(Player.MODE_NORMAL, player.mode);
    assertEquals(16, player.x);
  }

  @Test
  public void openDoorEndsTheLevelAndLoadsTheNext() {
    Player player = Phone.game.player;
    Playfield playfield = Phone.game.playfield;
    Phone.game.enemies.addEnemy(Enemies.BUG, 25, 23, Enemies.FACE_DOWN, Enemies.IMMOBILE, 0);
    player.x = player.y = 25 * 16;
    // On level 1 the living bug keeps the door shut, so standing on it ends nothing, and
    // passThrough returns 0 for a closed door.
    Phone.frames(3);
    assertEquals(GameScreen.MODE_PLAY, Phone.game.mode);
    assertEquals(0, playfield.passThrough(25, 25, true));
    Phone.game.enemies.reset();
    // Once the bug is gone, update opens the door and the player's next step through it ends the
    // level.
    Phone.frames(2);
    assertEquals(GameScreen.MODE_LEVELEND, Phone.game.mode);
    Phone.frames(20);
    assertEquals(GameScreen.MODE_LEVELSTART, Phone.game.mode);
    assertEquals(2, Phone.game.level);
    assertEquals(Playfield.WALL, playfield.map[12][1]);
    assertEquals(16, player.x);
  }

  @Test
  public void bombsNeedFloorAreLimitedAndBlockTheWay() {
    Playfield playfield = Phone.game.playfield;
    assertFalse(playfield.setBomb(Playfield.STANDARD_BOMB, 4, 1, 32));
    assertTrue(playfield.setBomb(Playfield.STANDARD_BOMB, 2, 1, 32));
    assertFalse(playfield.setBomb(Playfield.STANDARD_BOMB, 2, 1, 32));
    assertTrue(playfield.setBomb(Playfield.STANDARD_BOMB, 1, 2, 32));
    assertTrue(playfield.setBomb(Playfield.STANDARD_BOMB, 3, 1, 32));
    // Three standard bombs are ticking, which reaches player.bombs. Type 106 isn't counted against
    // that limit.
    assertFalse(playfield.setBomb(Playfield.STANDARD_BOMB, 2, 3, 32));
    assertTrue(playfield.setBomb((byte)106, 2, 3, 32));
    assertFalse(playfield.isPassable(2, 1, -2));
    assertFalse(playfield.isPassable(2, 1, 0));
    // A bomb blocks both the player (-2) and an enemy (index 0), but not a line of sight (-1).
    assertTrue(playfield.isPassable(2, 1, -1));
  }

  @Test
  public void magesShotBurnsThePlayerAndSparesTheMage() {
    Phone.game.enemies.addEnemy(Enemies.MAGE, 1, 2, Enemies.FACE_UP, Enemies.IMMOBILE, 0);
    // The mage's shot skips its own tile (1,2) and burns the player on (1,1). The mage lives, so
    // the door stays shut.
    Phone.frames(8);
    assertEquals(Player.MODE_DYING, Phone.game.player.mode);
    assertFalse(Phone.game.playfield.doorOpen);
  }

  @Test
  public void levelsStartOverAfterTheLast() {
    Phone.game.level = 3;
    Phone.game.nextLevel();
    assertEquals(4, Phone.game.level);
    // Level 4 wraps to the first block of levels.txt, so the flames pick-up is back on (3,1).
    assertEquals(Playfield.FLAME_UP, Phone.game.playfield.items[1][3]);
  }
}
