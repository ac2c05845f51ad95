/*
 * Drives the menu the way a player would, through Phone. Before each test the high-score table is
 * reset and reloaded, so each test starts with an empty table. gameOver ends a game on a chosen
 * score. The tests then check each path after game over: a score good enough for the table asks
 * for a name, and a score too low goes straight back to the menu. A last test walks the menu's
 * screens and resumes the game.
 */
package bomber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {

  @Before
  public void emptyTable() throws Exception {
    Phone.start();
    // The menu is given the table read back after the reset, so its copy matches the store.
    HighScores.resetHighScores();
    Phone.menu.hs = HighScores.loadHighScores();
  }

  /* Plays a new game with the given score until its last life is lost, then presses a key. */
  private void gameOver(int points) throws Exception {
    Phone.newGame();
    // Clearing the level's monsters leaves the player's death as the only thing that happens in
    // those frames.
    Phone.game.enemies.reset();
    Player player = Phone.game.player;
    player.points = points;
    player.lives = 1;
    player.kill();
    // Twenty-nine frames are enough to play out the death of the last life.
    Phone.frames(29);
    assertEquals(GameScreen.MODE_GAMEOVER, Phone.game.mode);
    Phone.game.keyPressed(Canvas.KEY_NUM5);
  }

  @Test
  public void gameOverRecordsTheScoreUnderTheNameTyped() throws Exception {
    gameOver(120);
    assertSame(Phone.menu.nameForm, Phone.current());
    ((TextField)Phone.menu.nameForm.get(0)).setString("Ann");
    Phone.pick(Phone.menu.nameForm, "Ok");
    Form table = (Form)Phone.current();
    // The table's first line is the rank, then the score, then the name.
    assertEquals("1. 120 Ann\n", ((StringItem)table.get(0)).getText());
    HighScores loaded = HighScores.loadHighScores();
    assertEquals(120, loaded.getScore(0));
    assertEquals("Ann", loaded.getName(0));
  }

  @Test
  public void scoreTooLowGoesBackToTheMenu() throws Exception {
    // A score of 0 gets no place in the table, so no name is asked for.
    gameOver(0);
    assertSame(Phone.menu, Phone.current());
  }

  @Test
  public void menuReachesHighScoresSettingsAndContinue() throws Exception {
    Phone.newGame();
    // The player's y is taken after moving, so the last assertion shows that Continue resumes this
    // game rather than starting a new one.
    Phone.hold(Canvas.KEY_NUM8, 3);
    int y = Phone.game.player.y;
    Phone.game.showMenu();
    Phone.pick(Phone.menu, "High Scores");
    Form table = (Form)Phone.current();
    // The table screen has one item per score slot.
    assertEquals(HighScores.NUM_SCORES, table.size());
    Phone.pick(table, "Back");
    assertSame(Phone.menu, Phone.current());
    Phone.pick(Phone.menu, "Settings");
    Form settings = (Form)Phone.current();
    assertEquals("Balls", ((ChoiceGroup)settings.get(0)).getLabel());
    assertEquals("Difficulty", ((ChoiceGroup)settings.get(1)).getLabel());
    Phone.pick(settings, "Back");
    Phone.pick(Phone.menu, "Continue");
    assertSame(Phone.game, Phone.current());
    assertEquals(GameScreen.MODE_PLAY, Phone.game.mode);
    assertEquals(y, Phone.game.player.y);
  }
}
