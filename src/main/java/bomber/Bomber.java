package bomber;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet.
 */
public class Bomber extends MIDlet{

    /************** STATIC VARIABLES AND METHODS ********************/

    /* The currently running program instance. */
    static Bomber instance = null;

    /* Image file extension. */
    static String imageFileSuffix = ".png";

    /**
     * Ends the program.
     */
    public static void quitApp() {
        // notifyDestroyed does not call destroyApp, so it is called here first. The instance is
        // cleared afterward, so a second call fails on null.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    /**
     * Loads an image from the /Images directory in the jar
     * @param name The file name of the image minus the extension.
     * @return The image or null if it can't be loaded.
     */
    public static Image getImage(String name){
        Image newImage = null;
        try {
            // For example, "set1/blob0" loads /Images/set1/blob0.png. An IOException leaves
            // newImage null, and that null is returned.
            newImage = Image.createImage("/Images/"+name+imageFileSuffix);
        } catch (IOException e) {
            System.out.println("Cannot find image: "+name+imageFileSuffix);
        }
        return newImage;
    }

    /***************** METHODS AND VARIABLES **********************/

    /* The menu screen of the game. */
    public MenuScreen menuScreen = null;

    /********************** METHODS ************************/
    /* Starts the main menu of the game. */
    public void startApp() {
        // Record stores can be opened once the MIDlet has started, so the high score table is
        // loaded here, once. A missing or unreadable record gives a table of zeros and "-".
        if(menuScreen.hs == null) menuScreen.hs = HighScores.loadHighScores();
        // This runs on every start, including a resume after pauseApp, so the menu is shown again
        // each time.
        setDisplayable(menuScreen);
        menuScreen.showMenu();
    }

    /* Required function. Does nothing. */
    public void pauseApp() {
    }

    /* Required function. Does nothing. */
    public void destroyApp(boolean arg0) {

    }

    /* Constructor */
    public Bomber() {
        menuScreen = new MenuScreen();
        // The static helpers such as quitApp rely on this being set.
        instance = this;
    }

    /* Sets the current displayable. */
    public void setDisplayable(Displayable displayable) {
        Display.getDisplay(this).setCurrent(displayable);
    }
}
