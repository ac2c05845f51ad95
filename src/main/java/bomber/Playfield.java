package bomber;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The map of a level in 16-pixel tiles, with its bombs, fire, pick-ups and slime. update runs one
 * frame of play and draws the part of the map around the player.
 *
 * Levels come from /levels.txt, one block of lines each, blocks parted by a blank line. A block's
 * first line is 1 when the monsters must be cleared before the door opens, else 0. Then come the
 * map rows: '#' solid wall, '+' breakable wall, '.' floor; D door, B one more bomb, F longer
 * flames, P fifty points, lying on the floor, or d, b, f, p hidden under a breakable wall. The
 * lines after the map are "x,y,type", each handed to Enemies.decode.
 */
public class Playfield {

  /* Tiles of the map. */
  static final byte FLOOR = 0;
  static final byte WALL = 1;
  static final byte BRICK = 2;

  /* Codes that passThrough returns. */
  static final byte BOMB_UP = 1;
  static final byte FLAME_UP = 2;
  static final byte POINTS = 8;
  static final byte FIRE = 10;
  static final byte DOOR = 11;

  static final byte STANDARD_BOMB = 101;

  /* What the letters "DBFP" of the level data stand for. */
  private static final byte[] ITEM_CODES = {DOOR, BOMB_UP, FLAME_UP, POINTS};

  /* Frames that an explosion's flames and the mage's shot burn a tile, and that slime lasts. */
  static final int FIRE_TIME = 5;
  static final int SHOT_FIRE_TIME = 2;
  static final int SLIME_TIME = 30;

  static final int MAX_SHOTS = 10;

  /* Steps of the four directions, in the order of Enemies' facings: down, left, up, right. */
  private static final int[] DX = {0, -1, 0, 1};
  private static final int[] DY = {1, 0, -1, 0};

  public Player player = null;
  public Enemies enemies = null;

  /* The direction the player last left each tile in, or -1; read by the yeti. */
  byte[][] trace = null;

  int width = 0;
  int height = 0;
  private int drawWidth = 0;
  private int drawHeight = 0;

  byte[][] map = null;
  /* Pick-ups and the door, by their passThrough codes. */
  byte[][] items = null;
  /* Frames until the bomb on a tile explodes, 0 for none. */
  int[][] bombs = null;
  private byte[][] bombTypes = null;
  int[][] fire = null;
  private int[][] slime = null;

  private int[] shotX = new int[MAX_SHOTS];
  private int[] shotY = new int[MAX_SHOTS];
  private int[] shotDX = new int[MAX_SHOTS];
  private int[] shotDY = new int[MAX_SHOTS];
  private int[] shotSteps = new int[MAX_SHOTS];

  private boolean mustClear = false;
  boolean doorOpen = false;

  public Playfield(int width, int height) {
    this.width = width;
    this.height = height;
    trace = new byte[height][width];
    map = new byte[height][width];
    items = new byte[height][width];
    bombs = new int[height][width];
    bombTypes = new byte[height][width];
    fire = new int[height][width];
    slime = new int[height][width];
  }

  public void setDrawDimensions(int w, int h) {
    drawWidth = w;
    drawHeight = h;
  }

  public void reset() {
    for(int y = 0; y < height; y++) {
      for(int x = 0; x < width; x++) {
        map[y][x] = FLOOR;
        items[y][x] = 0;
        bombs[y][x] = 0;
        fire[y][x] = 0;
        slime[y][x] = 0;
        trace[y][x] = -1;
      }
    }
    for(int i = 0; i < MAX_SHOTS; i++) {
      shotSteps[i] = 0;
    }
    doorOpen = false;
    enemies.reset();
  }

  /**
   * Past the last level in the data the levels start over from the first.
   */
  public void loadLevel(int level) {
    Vector levels = new Vector();
    Vector lines = null;
    String data = readText("/levels.txt");
    int start = 0;
    while(start < data.length()) {
      int end = data.indexOf('\n', start);
      if(end < 0) end = data.length();
      String line = data.substring(start, end).trim();
      start = end + 1;
      if(line.length() == 0) {
        lines = null;
      } else {
        if(lines == null) {
          lines = new Vector();
          levels.addElement(lines);
        }
        lines.addElement(line);
      }
    }
    lines = (Vector)levels.elementAt((level - 1) % levels.size());
    mustClear = lines.elementAt(0).equals("1");
    for(int y = 0; y < height; y++) {
      String row = (String)lines.elementAt(y + 1);
      for(int x = 0; x < width; x++) {
        char c = row.charAt(x);
        int item = "DBFPdbfp".indexOf(c);
        items[y][x] = (item < 0) ? 0 : ITEM_CODES[item % 4];
        map[y][x] = (c == '#') ? WALL : (c == '+' || item >= 4) ? BRICK : FLOOR;
      }
    }
    for(int i = height + 1; i < lines.size(); i++) {
      enemies.decode((String)lines.elementAt(i));
    }
  }

  /* Reads a resource of the jar as ASCII text; empty when it can't be read. */
  private String readText(String name) {
    StringBuffer sb = new StringBuffer();
    try {
      InputStream in = getClass().getResourceAsStream(name);
      int ch;
      while((ch = in.read()) != -1) {
        sb.append((char)ch);
      }
      in.close();
    } catch(IOException ex) {
      ex.printStackTrace();
    }
    return sb.toString();
  }

  public int getGridX(int px) {
    return px / 16;
  }

  public int getGridY(int py) {
    return py / 16;
  }

  private boolean isTile(int x, int y, byte tile) {
    return x >= 0 && y >= 0 && x < width && y < height && map[y][x] == tile;
  }

  private boolean isFloor(int x, int y) {
    return isTile(x, y, FLOOR);
  }

  /**
   * @param pickUp True for the player, who takes a pick-up off the map.
   * @return FIRE, the open DOOR, a pick-up's code, or 0.
   */
  public byte passThrough(int x, int y, boolean pickUp) {
    if(!isFloor(x, y)) return 0;
    if(fire[y][x] > 0) return FIRE;
    byte item = items[y][x];
    if(item == DOOR) return doorOpen ? DOOR : 0;
    if(pickUp) items[y][x] = 0;
    return item;
  }

  /**
   * @param body -2 for the player, -1 for a line of sight, else the asking enemy's index.
   */
  public boolean isPassable(int x, int y, int body) {
    return isFloor(x, y) && (body == -1 || bombs[y][x] == 0);
  }

  /**
   * @return False when no bomb can be placed there.
   */
  public boolean setBomb(byte type, int x, int y, int time) {
    if(!isFloor(x, y) || bombs[y][x] > 0) return false;
    if(type == STANDARD_BOMB) {
      int ticking = 0;
      for(int j = 0; j < height; j++)
        for(int i = 0; i < width; i++)
          if(bombs[j][i] > 0 && bombTypes[j][i] == STANDARD_BOMB) ticking++;
      if(ticking >= player.bombs) return false;
    }
    bombs[y][x] = time;
    bombTypes[y][x] = type;
    return true;
  }

  public boolean isBomb(int x, int y) {
    return isFloor(x, y) && bombs[y][x] > 0;
  }

  /**
   * A shot from pixel (x,y) that moves (dx,dy) pixels a frame for range steps, burning the tile it
   * is on. Its first step is taken at once, so it never burns the tile of the one who cast it.
   */
  public void addFire(byte type, int x, int y, int dx, int dy, byte range) {
    for(int i = 0; i < MAX_SHOTS; i++) {
      if(shotSteps[i] == 0) {
        shotX[i] = x;
        shotY[i] = y;
        shotDX[i] = dx;
        shotDY[i] = dy;
        shotSteps[i] = range;
        moveShot(i);
        return;
      }
    }
  }

  private void moveShot(int i) {
    shotX[i] += shotDX[i];
    shotY[i] += shotDY[i];
    shotSteps[i]--;
    int x = getGridX(shotX[i] + 8);
    int y = getGridY(shotY[i] + 8);
    if(isFloor(x, y)) {
      fire[y][x] = Math.max(fire[y][x], SHOT_FIRE_TIME);
    } else {
      shotSteps[i] = 0;
    }
  }

  public void occupy(int x, int y) {
    if(isFloor(x, y)) slime[y][x] = SLIME_TIME;
  }

  public boolean isOccupied(int x, int y) {
    return isFloor(x, y) && slime[y][x] > 0;
  }

  /* Flames reach player.flames tiles each way; a breakable wall breaks and stops them. */
  private void explode(int x, int y) {
    burn(x, y);
    for(int d = 0; d < 4; d++) {
      for(int k = 1; k <= player.flames; k++) {
        int fx = x + DX[d] * k;
        int fy = y + DY[d] * k;
        if(isFloor(fx, fy)) {
          burn(fx, fy);
        } else {
          if(isTile(fx, fy, BRICK)) map[fy][fx] = FLOOR;
          break;
        }
      }
    }
  }

  /* Sets a tile on fire; a bomb there goes off on the next count. */
  private void burn(int x, int y) {
    fire[y][x] = FIRE_TIME;
    if(bombs[y][x] > 1) bombs[y][x] = 1;
  }

  /**
   * One frame of play: counts fire, slime and bombs down, moves the shots, and draws the view
   * around the player, the player and the enemies.
   */
  public void update(Graphics g) {
    for(int y = 0; y < height; y++) {
      for(int x = 0; x < width; x++) {
        if(fire[y][x] > 0) fire[y][x]--;
        if(slime[y][x] > 0) slime[y][x]--;
      }
    }
    for(int y = 0; y < height; y++)
      for(int x = 0; x < width; x++)
        if(bombs[y][x] > 0 && --bombs[y][x] == 0) explode(x, y);
    for(int i = 0; i < MAX_SHOTS; i++)
      if(shotSteps[i] > 0) moveShot(i);

    // The view follows the player and stops at the map's edges.
    int viewX = Math.max(0, Math.min(player.x + 8 - drawWidth / 2, width * 16 - drawWidth));
    int viewY = Math.max(0, Math.min(player.y + 8 - drawHeight / 2, height * 16 - drawHeight));
    for(int y = viewY / 16; y <= (viewY + drawHeight - 1) / 16; y++)
      for(int x = viewX / 16; x <= (viewX + drawWidth - 1) / 16; x++)
        drawTile(g, x, y, x * 16 - viewX, y * 16 - viewY);

    // Sprites are drawn centred, so the offsets put them on their tiles. The player blinks while
    // invincible.
    if(player.invinc % 2 == 0)
      g.drawImage(player.getImage(), player.x + 8 - viewX, player.y + 8 - viewY,
                  Graphics.VCENTER | Graphics.HCENTER);
    int monsters = enemies.update(8 - viewX, 8 - viewY, drawWidth, drawHeight, g);
    doorOpen = !mustClear || monsters == 0;
  }

  private void drawTile(Graphics g, int x, int y, int px, int py) {
    g.setColor(map[y][x] == WALL ? 0x808080 : map[y][x] == BRICK ? 0xA05020
               : slime[y][x] > 0 ? 0x306030 : 0x202020);
    g.fillRect(px, py, 16, 16);
    if(map[y][x] != FLOOR) return;
    byte item = items[y][x];
    if(item != 0) {
      // Door: white when open, blue while closed; bomb yellow, flames red, points cyan.
      g.setColor(item == DOOR ? (doorOpen ? 0xFFFFFF : 0x4040C0)
                 : item == BOMB_UP ? 0xFFFF00 : item == FLAME_UP ? 0xFF0000 : 0x00FFFF);
      g.fillRect(px + 3, py + 3, 10, 10);
    }
    if(bombs[y][x] > 0) {
      g.setColor(0x000000);
      g.fillArc(px + 2, py + 2, 12, 12, 0, 360);
    }
    if(fire[y][x] > 0) {
      g.setColor(0xFF8000);
      g.fillRect(px + 1, py + 1, 14, 14);
    }
  }
}
