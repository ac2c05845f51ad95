/*
 * Serves as the title canvas and command hub: it builds the game screen and the high-score,
 * settings, name-entry and instructions forms once, then switches the display among them through
 * Bomber.instance in response to commands. Commands from the canvas and from every form arrive at
 * commandAction, which dispatches on the command object and, for Back and Ok, on the screen it
 * came from. After a game ends, a qualifying score leads to the name form, whose Ok stores the
 * game screen's last score with the typed name and then lists the table.
 */
package bomber;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public class MenuScreen extends Canvas implements CommandListener {
  public static final byte MODE_MENU =1;
  
  private byte mode = 0;

  private Command quitComm, backComm, okComm, continueGameComm, newGameComm, instructionsComm, highScoresComm, settingsComm;
	private Form highScoresForm = null;
  private Form instructionsForm = null;
	private Form settingsForm = null;
  public Form nameForm = null;
  private TextField nameField = null;
  public ChoiceGroup balls = null;
  public ChoiceGroup difficulty = null;
  /**
   * Read by showHighScores, the name form's Ok handler and GameScreen.showGameOver, so it must be
   * set before any of them runs.
   */
  public HighScores hs = null;
 
  private String[] ballStrings = {"2", "3"};
  private String[] difficultyStrings = {"Beginner", "Intermediate", "Game Addict", "Guru", "God"};
  
  public GameScreen gameScreen = null;
 
  private Image splashScreen;
 
  public MenuScreen() {
    // Registered before jbInit so this listener handles the canvas commands that showMenu adds
    // later.
    setCommandListener(this);
    try {
      jbInit();

    } catch(Exception ex) {
      ex.printStackTrace();
    }
	}

  private void jbInit() throws Exception {
    try {
      // The GameScreen constructor already starts its frame timer and a first game at level 1.
      gameScreen = new GameScreen(this);
      splashScreen = Bomber.getImage("splash");
      
      // Among the SCREEN commands a lower priority number ranks higher, giving Continue, Play
      // Game, Settings, Instructions and High Scores in that order; Quit is recognised by its STOP
      // type in commandAction.
      quitComm = new Command("Quit", Command.STOP, 1);
      backComm = new Command("Back", Command.BACK, 1);
      okComm = new Command("Ok", Command.OK, 1);
      continueGameComm = new Command("Continue", Command.SCREEN, 2);
      newGameComm = new Command("Play Game", Command.SCREEN, 3);
      instructionsComm = new Command("Instructions", Command.SCREEN, 5);
      highScoresComm = new Command("High Scores", Command.SCREEN, 6);

      // Create the high scores form.
      highScoresForm = new Form("High Scores");
      highScoresForm.addCommand(backComm);
      highScoresForm.setCommandListener(this);
      
			settingsComm = new Command("Settings", Command.SCREEN, 4);

			settingsForm = new Form("Settings");
      balls = new ChoiceGroup("Balls", Choice.EXCLUSIVE, ballStrings, null);
      difficulty = new ChoiceGroup("Difficulty", Choice.EXCLUSIVE, difficultyStrings, null);
      settingsForm.append(balls);
      settingsForm.append(difficulty);
      settingsForm.addCommand(backComm);
      settingsForm.setCommandListener(this);

      nameForm = new Form("New high score!");
      // Limits names to 10 characters, the same length unpack keeps when reading them back.
      nameField = new TextField("Your name:", "", 10, 0);
      nameForm.append(nameField);
      nameForm.addCommand(okComm);
      nameForm.setCommandListener(this);

      // Create instructions form.
      instructionsForm = new Form("Instructions");
      instructionsForm.append("The objective of the game is to find your way through the mazes and caves to the exit door of each level. In most levels, you also need to clear the monsters from the area.\n");
      instructionsForm.append("Your character is equipped with bombs. You can place a bomb on any floor tile. After you place a bomb, it will explode after a short period of time. The explosion will spread flames in the four main directions. You can destroy monsters by hitting them with flames. Some monsters will take several hits to destroy.\n");
      instructionsForm.append("There is a limit to how many bombs you can place at a time. If you have the maximum number of bombs placed you cannot place more until some of them have exploded. You have an unlimited supply of standard bombs. \n");
      instructionsForm.append("Most of the walls and other stationary objects can be broken or otherwise manipulated. Hit different objects with explosions to see how they react. You will need to manipulate objects to make it to the door in some levels.\n");
      instructionsForm.addCommand(backComm);
      instructionsForm.setCommandListener(this);

    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }
    
	public void commandAction(Command c, Displayable d) {

    try {

      // Quit is matched by type, so any STOP command quits the application.
      if (c.getCommandType() == Command.STOP) {
        Bomber.quitApp();
        
      }  else if(c == continueGameComm) {
        continueGame();
        
      }  else if(c == newGameComm) {
        newGame();
        
      }  else if(c == instructionsComm) {
        showInstructions();
        
      }  else if(c == settingsComm) {
        showSettings();

      }  else if(c == highScoresComm) {
        showHighScores();
            
      }
      else if(c == backComm) {
				// Back returns to the menu only from these three forms.
				if(d == highScoresForm || d == instructionsForm || d == settingsForm) {
					showMenu();
				}
			} else if(c == okComm) {
        // The name form is shown only after showGameOver has stored a qualifying score, so
        // lastScore already holds it here.
        if(d == nameForm) {
          hs.setHighScore(gameScreen.lastScore, nameField.getString());
          showHighScores();
        }
      }
    } catch(Exception ex) {
			ex.printStackTrace();
		}
	}

  /**
   * Can be called repeatedly, since adding a command already on the canvas has no effect and
   * removing one that is absent does nothing.
   */
  public void showMenu() {
    try {
      removeCommand(okComm);
      removeCommand(backComm);
      
			addCommand(quitComm);

      addCommand(continueGameComm);
      addCommand(newGameComm);
      addCommand(settingsComm);
			addCommand(instructionsComm);
      addCommand(highScoresComm);

      mode = MODE_MENU;
      Bomber.instance.setDisplayable(this);
    } catch(Exception ex) {
			ex.printStackTrace();
		}
  }

  public void showInstructions() {
    Bomber.instance.setDisplayable(instructionsForm);
  }

  public void showSettings() {
    Bomber.instance.setDisplayable(settingsForm);
  }

	/**
	 * Deletes index 0 once per existing item to empty the form, then appends ten lines such as "1.
	 * 50 name".
	 */
	public void showHighScores() {
    try {
      for(int i = highScoresForm.size(); i > 0; i--) {
        highScoresForm.delete(0);
      }
      for (int i = 0; i < HighScores.NUM_SCORES; i++) {
        highScoresForm.append(""
            + (i+1) + ". " + hs.getScore(i) + " " + hs.getName(i) + '\n');
      }

      Bomber.instance.setDisplayable(highScoresForm);

    } catch(Exception ex) {
			ex.printStackTrace();
		}
  }
    
  /**
   * Both branches restart from level 1, so a game in progress is discarded.
   */
  public void newGame() {
    if(gameScreen.mode == GameScreen.MODE_GAMEOVER) {
      gameScreen.newGame();
    } else {
      gameScreen.newGame();
    }
    Bomber.instance.setDisplayable(gameScreen);
  }
    
  /**
   * Shows the game screen in whatever mode it was left; its timer keeps running while the menu is
   * shown.
   */
  public void continueGame() {
    Bomber.instance.setDisplayable(gameScreen);
  }

  public void update(Graphics g) {
    paint(g);
  }

  protected void paint(Graphics g) {

    renderMenuMode(g);

  }

	/**
	 * Fills the canvas black and draws the title at the center; the baseline anchor puts the text
	 * just above the vertical midpoint.
	 */
	private void renderMenuMode(Graphics g) {

    try {
      int w = getWidth();
      int h = getHeight();

      g.setColor(0,0,0);
      g.fillRect(0, 0, w, h);
      g.setColor(255,255,255);
      g.drawString("B-Man", w/2, h/2, Graphics.HCENTER | Graphics.BASELINE);

    } catch(Exception ex) {
			ex.printStackTrace();
		}
	}

  public void cleanUp() {

  }
}
