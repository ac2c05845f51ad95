/*
 * Runs the game on a canvas as a small state machine keyed by mode. A timer started at
 * construction requests a repaint every 100 ms, and each paint both advances the game and draws it
 * into an off-screen buffer no larger than 162 by 162, which is then centered on the screen. The
 * shared field cnt counts those painted frames down, so the level-start and level-clear screens
 * last a set number of frames. Key presses are routed by mode, and only in play mode do they set
 * the player's movement and fire flags. Game over hands the final score to the menu screen, which
 * decides between the name form and the menu.
 */
package bomber;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public class GameScreen extends Canvas {

  public static final int MODE_PLAY =0;
	public static final int MODE_PAUSE =1;
	public static final int MODE_LEVELSTART =2;
	public static final int MODE_LEVELEND =3;
	public static final int MODE_DEAD =4;
	public static final int MODE_GAMEOVER =5;
  public static final int MODE_MENU = 6;

  private MenuScreen menuScreen = null;

  Player player = null;
	Playfield playfield = null;
  Enemies enemies = null;
  
  Image buffer = null;
  Graphics bufG = null;
  
  /**
   * Current state, one of the MODE_ constants; paint and keyPressed both switch on it.
   */
  public int mode = MODE_PLAY;
  /**
   * Frames left before the current timed state may end; nextLevel sets it to 10 and levelClear to
   * 20, and each paint lowers it by one, never below zero.
   */
  public int cnt = 0;
	/**
	 * Buffer size, capped at 162 in each direction; on a 240 by 320 screen this gives 162 by 162.
	 */
	private int drawWidth = 0;
	private int drawHeight = 0;
  
  public int level = 0;

  private int menuItemFocus = 0; //ID number of a menu item currently in focus
  private int menuItems = 0; //number of menu items
  
  private int menuImageY = 32;
  
  /**
   * Score of the game that just ended, kept so the menu screen can store it with the name typed
   * into its name form.
   */
  int lastScore = 0;

  Timer frameUpdateTimer=null;

  static GameScreen instance=null;

  private Form instructionsForm = null;
  private Form highScoresForm = null;
  private TextField nameField = null;
  
  private Command newGameComm, quitComm, highScoresComm, instructionsComm, backComm, okComm;

  public GameScreen(MenuScreen menuScreen) {
    this.menuScreen = menuScreen;
    try {
      drawWidth = Math.min(getWidth(), 162);
      drawHeight = Math.min(getHeight(), 162);

      // Must be assigned before jbInit, which passes instance to the Player constructor.
      instance = this;
      jbInit();

      newGame();

    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  private void jbInit() throws Exception {

		// Player, playfield and enemies hold references to one another, so all three must exist
		// and be wired before the first frame updates them.
		player = new Player(instance);
		playfield = new Playfield(28, 28);
    enemies = new Enemies(25);

		player.playfield = playfield;
		playfield.player = player;
    playfield.setDrawDimensions(drawWidth, drawHeight);

    playfield.enemies = enemies;
    enemies.playfield = playfield;
    enemies.player = player;

    // The timer thread only calls repaint, so game logic still runs in paint; one request per 100
    // ms gives about ten frames a second if the platform serves each request.
    frameUpdateTimer = new Timer();
    frameUpdateTimer.schedule(
      new FrameUpdateTask(this),
      0,    // Delay in milliseconds before task is to be executed.
      100   // Time in milliseconds between successive task executions.
    );
  }

  /**
   * Level is set to 0 because nextLevel increments it before loading, so a new game always starts
   * at level 1.
   */
  public void newGame() {
    player.reset();
    level = 0;
    nextLevel();
  }

	/**
	 * Each call advances level by one, rebuilds the playfield for it, puts the player back at the
	 * start and shows the level-start screen, which a key press can leave only after cnt has run
	 * down from 10 to 0.
	 */
	public void nextLevel() {
		level ++;

    playfield.reset();
		playfield.loadLevel(level);

		player.resetPos();

		mode = MODE_LEVELSTART;

    removeCommand(newGameComm);
    removeCommand(instructionsComm);
    removeCommand(highScoresComm);

		cnt = 10;
	}

	/**
	 * Holds the level-clear screen for 20 painted frames; paint then calls nextLevel on the frame
	 * where cnt reaches zero.
	 */
	public void levelClear() {
		mode = MODE_LEVELEND;
		cnt = 20;
	}

	public void showMenu() {
    menuScreen.showMenu();
	}

  /**
   * The score is stored first because the name form's Ok command reads lastScore back through the
   * menu screen. Only a score above the tenth table entry leads to the name form.
   */
  public void showGameOver(int lastScore) {
    this.lastScore = lastScore;

    if(menuScreen.hs.isHighScore(lastScore)) {
      Bomber.instance.setDisplayable(menuScreen.nameForm);
    } else {
		  showMenu();
    }
	}
  
	/**
	 * Keys in the level-end and dead states are ignored; in pause any key resumes play, and in
	 * game over any key ends the game with the player's points.
	 */
	public void keyPressed(int keyCode) {
		
		switch(mode) {
			case MODE_PLAY:
				keyPressedPlayMode(keyCode);
				break;
			case MODE_PAUSE:
				mode = MODE_PLAY;
				break;
			case MODE_LEVELEND:
				break;
			case MODE_LEVELSTART:
				if(cnt == 0) {
					mode = MODE_PLAY;
				}
				break;
			case MODE_DEAD:
				break;
			case MODE_GAMEOVER:
				showGameOver(player.points);
				break;
			default:
				break;
		}
		
	}

	/**
	 * Each press sets a held flag, clears the opposite direction so only one of a pair is held,
	 * and sets a matching Once flag that this class never clears. For example, the key mapped to
	 * LEFT gives moveLeft true, moveRight false and moveLeftOnce true.
	 */
	private void keyPressedPlayMode(int keyCode) {
	  	int key = getGameAction(keyCode);
		System.out.println(keyCode);
		// Game actions take precedence; raw number keys are only checked when no game action matched.
		switch(key) {
			case UP:
				player.moveUp = true;
				player.moveDown = false;
        player.moveUpOnce = true;
				return;
			case DOWN:
				player.moveDown = true;
				player.moveUp = false;
		        player.moveDownOnce = true;
				return;
			case RIGHT:
				player.moveRight = true;
				player.moveLeft = false;
		        player.moveRightOnce = true;
				return;
			case LEFT:
				player.moveLeft = true;
				player.moveRight = false;
		        player.moveLeftOnce = true;
				return;
			case FIRE:
				player.fire = true;
				player.fireOnce = true;
				return;
		}
	
		// Number keys the device did not report as a game action fall through to here and make the
		// same flag changes.
		switch(keyCode) {
			case KEY_NUM2:
				player.moveUp = true;
				player.moveDown = false;
				player.moveUpOnce = true;
				break;
			case KEY_NUM5:
				player.fire = true;
				player.fireOnce = true;
				break;
			case KEY_NUM8:
				player.moveDown = true;
				player.moveUp = false;
				player.moveDownOnce = true;
				break;
			case KEY_NUM4:
				player.moveLeft = true;
				player.moveRight = false;
				player.moveLeftOnce = true;
				break;
			case KEY_NUM6:
				player.moveRight = true;
				player.moveLeft = false;
				player.moveRightOnce = true;
				break;
        default:
          break;
		}
    
	}

	/**
	 * Clears only held flags and leaves the Once flags as they are. Both switches run, so a key
	 * reported both as a game action and as a number key clears the same flag twice without harm.
	 */
	private void keyReleasedPlayMode(int keyCode) {
		int key = getGameAction(keyCode);
		switch(key) {
			case UP:
				player.moveUp = false;
				break;
			case DOWN:
				player.moveDown = false;
				break;
			case LEFT:
				player.moveLeft = false;
				break;
			case RIGHT:
				player.moveRight = false;
				break;
			case FIRE:
				player.fire = false;
				break;
		}
		switch(keyCode) {
			case KEY_NUM2:
				player.moveUp = false;
				break;
			case KEY_NUM5:
				player.fire = false;
				break;
			case KEY_NUM8:
				player.moveDown = false;
				break;
			case KEY_NUM4:
				player.moveLeft = false;
				break;
			case KEY_NUM6:
				player.moveRight = false;
				break;
		}
	}

	/**
	 * Releases count only in play mode; a key released in any other mode leaves its held flag set
	 * until it is pressed and released again during play.
	 */
	public void keyReleased(int keyCode) {
		
		switch(mode) {
			case MODE_PLAY:
				keyReleasedPlayMode(keyCode);
				break;
			case MODE_PAUSE:
				break;
			case MODE_LEVELEND:
				break;
			case MODE_LEVELSTART:
				break;
			case MODE_DEAD:
				break;
			case MODE_GAMEOVER:
				break;
		}
		
	}
	
	protected void paint(Graphics g) {
    int w = getWidth();
    int h = getHeight();

		// The buffer is created on the first paint, and the whole canvas is filled once with the
		// current color so the area outside the centered buffer starts blank.
		if(buffer == null) {
			buffer = Image.createImage(drawWidth, drawHeight);
			bufG = buffer.getGraphics();
			g.fillRect(0, 0, getWidth(), getHeight());
		}
    
    // Menu and dead modes draw nothing new, and pause shows the last buffer contents under an
    // overlay without advancing the game.
    switch(mode) {
      case MODE_MENU:
        break;
      case MODE_PLAY:
        renderPlayMode(bufG);
        g.drawImage(buffer, w/2, h/2, Graphics.VCENTER | Graphics.HCENTER);
        break;
      case MODE_LEVELSTART:
        renderLevelStartMode(bufG);
        g.drawImage(buffer, w/2, h/2, Graphics.VCENTER | Graphics.HCENTER);
        break;
      case MODE_LEVELEND:
        renderLevelEndMode(bufG);
        g.drawImage(buffer, w/2, h/2, Graphics.VCENTER | Graphics.HCENTER);
        break;
      case MODE_PAUSE:
        g.drawImage(buffer, w/2, h/2, Graphics.VCENTER | Graphics.HCENTER);
        g.setColor(0,0,0);
        g.fillRect(w/2-40, h/2-10, 80, 20);
        g.setColor(100, 200, 250);
        g.drawString("Paused", w/2, h/2, Graphics.HCENTER | Graphics.BASELINE);
        break;
      case MODE_GAMEOVER:
        renderGameOverMode(bufG);
        g.drawImage(buffer, w/2, h/2, Graphics.VCENTER | Graphics.HCENTER);
        break;
    }
    
    // Counting here ties cnt to frames actually painted, not to timer ticks.
    if(cnt > 0) cnt --;
    
    // Only the level-end screen moves on by itself: 20 frames after levelClear the next level
    // loads.
    if(mode == MODE_LEVELEND && cnt == 0) {
      nextLevel();
    } 
	}

	/**
	 * The game advances only in play mode and only as fast as frames are painted.
	 */
	private void renderPlayMode(Graphics g) {
		player.update();
		playfield.update(g);
	}

	public void renderLevelStartMode(Graphics g) {
		g.setColor(0,0,0);
		g.fillRect(0, 0, drawWidth, drawHeight);

    g.setColor(200, 180, 160);
		g.drawString("Level " + level, drawWidth/2, drawHeight/2, Graphics.HCENTER | Graphics.BASELINE);
		g.drawString("Press any key", drawWidth/2, drawHeight/2+16, Graphics.HCENTER | Graphics.BASELINE);
	}
  
	public void renderGameOverMode(Graphics g) {
		g.setColor(0,0,0);
    // The clip is reset to the buffer size so the fill covers the whole buffer, whatever clip
    // earlier drawing on this shared graphics left behind.
    g.setClip(0, 0, drawWidth, drawHeight);
		g.fillRect(0, 0, drawWidth, drawHeight);

    g.setColor(200, 180, 160);
		g.drawString("G A M E   O V E R", drawWidth/2, drawHeight/2-10, Graphics.HCENTER | Graphics.BASELINE);
		g.setColor(100, 180, 200);
		g.drawString("Score: " + player.points, drawWidth/2, drawHeight/2+10, Graphics.HCENTER | Graphics.BASELINE);
	}
  
	public void renderLevelEndMode(Graphics g) {
		g.setColor(0,0,0);
		g.fillRect(0, 0, drawWidth, drawHeight);

    g.setColor(100, 200, 250);
		g.drawString("Level Clear!", drawWidth/2, drawHeight/2, Graphics.HCENTER | Graphics.BASELINE);
		g.drawString("Score: " + Integer.toString(player.points), drawWidth/2, drawHeight/2+16, Graphics.HCENTER | Graphics.BASELINE);
	}

  public void update(Graphics g) {
    paint(g);
  }

  /**
   * Called from the timer thread; repaint only queues a paint request, which the platform runs
   * later.
   */
  public void updateAll() {
    this.repaint();
  }
  
  /**
   * Holds the screen only so it can request its repaint on each timer tick.
   */
  static class FrameUpdateTask extends TimerTask {

    private final GameScreen gameScreen;

    public void run() {
      gameScreen.updateAll();
    }

    public FrameUpdateTask(GameScreen gameScreen) {
      this.gameScreen = gameScreen;
    }
  }
}
