package bomber;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts bomber.Bomber once in MicroEmulator with no display, and plays it: frames are stepped by
 * the test alone, keys go to the game's own key handlers, and commands are picked from a screen's
 * own command list, as the soft keys do.
 */
class Phone {

  static GameScreen game;
  static MenuScreen menu;
  private static Graphics screen;

  static synchronized void start() throws Exception {
    if(Bomber.instance != null) return;
    EmulatorContext ctx = new EmulatorContext() {
      // Frames are the test's alone: the host's own repaints would run paint on its event thread
      // at the same time.
      DisplayComponent dc = new NoUiDisplayComponent() {
        public void repaintRequest(int x, int y, int width, int height) {}
      };
      InputMethod im = new J2SEInputMethod();
      DeviceDisplay dd = new J2SEDeviceDisplay(this);
      FontManager fm = new J2SEFontManager();
      public DisplayComponent getDisplayComponent() { return dc; }
      public InputMethod getDeviceInputMethod() { return im; }
      public DeviceDisplay getDeviceDisplay() { return dd; }
      public FontManager getDeviceFontManager() { return fm; }
      public InputStream getResourceAsStream(String name) {
        return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
      }
    };
    Common common = new Common(ctx);
    common.setDevice(DeviceImpl.create(ctx, Phone.class.getClassLoader(),
        "org/microemu/device/default/device.xml", J2SEDevice.class));
    common.initParams(new ArrayList(Arrays.asList("--rms", "memory",
        "--appclassloader", "system", "bomber.Bomber")),
        new DeviceEntry("Default device", "org/microemu/device/default/device.xml", "", true, false),
        J2SEDevice.class);
    common.initMIDlet(true);
    menu = Bomber.instance.menuScreen;
    game = menu.gameScreen;
    game.frameUpdateTimer.cancel();
    screen = Image.createImage(176, 208).getGraphics();
  }

  /* Paints n frames of the game, as the frame timer does. */
  static void frames(int n) {
    for(int i = 0; i < n; i++) game.paint(screen);
  }

  /* Holds a key for n frames, then lets it go. */
  static void hold(int keyCode, int n) {
    game.keyPressed(keyCode);
    frames(n);
    game.keyReleased(keyCode);
  }

  /**
   * Starts a new game through the menu and leaves the level start screen. A new game keeps the
   * invincibility left from the last life lost, so it is cleared here.
   */
  static void newGame() throws Exception {
    game.showMenu();
    pick(menu, "Play Game");
    frames(10);
    game.keyPressed(GameScreen.KEY_NUM0);
    game.player.invinc = 0;
  }

  /* What the phone shows, once the event thread has handled every setCurrent before the call. */
  static Displayable current() throws Exception {
    Display display = Display.getDisplay(Bomber.instance);
    CountDownLatch handled = new CountDownLatch(1);
    display.callSerially(handled::countDown);
    handled.await(10, TimeUnit.SECONDS);
    return display.getCurrent();
  }

  /* Picks a command by its label from a screen's menu, as a soft key does. */
  static void pick(Displayable d, String label) throws Exception {
    Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
    getCommands.setAccessible(true);
    Vector commands = (Vector)getCommands.invoke(d);
    for(int i = 0; i < commands.size(); i++) {
      Command c = (Command)commands.elementAt(i);
      if(c.getLabel().equals(label)) {
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        ((CommandListener)listener.invoke(d)).commandAction(c, d);
        return;
      }
    }
    throw new AssertionError("no command " + label + " on " + d);
  }
}
