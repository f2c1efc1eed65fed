package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The MIDlet. It builds the one GameCanvas on the first start, publishes it and the Display, and
 * shows it; quit ends the MIDlet once the canvas's run loop has stopped.
 */
public class Main extends MIDlet {
    public static GameCanvas canvas;
    public static Display display;

    protected void startApp() {
        if (canvas == null) {
            display = Display.getDisplay(this);
            canvas = new GameCanvas(this);
        }
        display.setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
