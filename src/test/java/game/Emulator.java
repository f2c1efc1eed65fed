package game;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * Starts the game in MicroEmulator the way the emulator does (headless, 240x320, memory RMS),
 * presses keys as a player would and reads the game's state by reflection through the MIDlet's
 * own class loader. Everything the game prints, and every logged exception, is kept in output.
 */
public final class Emulator {
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;

    private static final StringBuffer output = new StringBuffer();
    private static PrintStream realOut;

    private ClassLoader loader;
    private Object midlet;

    public static Emulator start() throws Exception {
        return start(new String[] {"--resizableDevice", "240", "320", "game.Main"});
    }

    /** Starts the game with its record stores in files under user.home, as the window does. */
    public static Emulator startWithFileStore() throws Exception {
        return start(new String[] {"--rms", "file", "--resizableDevice", "240", "320", "game.Main"});
    }

    private static Emulator start(String[] args) throws Exception {
        captureOutput();
        Headless.main(args);
        Emulator emulator = new Emulator();
        emulator.midlet = MIDletBridge.getCurrentMIDlet();
        if (!emulator.midlet.getClass().getName().equals("game.Main")) {
            throw new IllegalStateException("the game did not start: " + emulator.midlet.getClass());
        }
        emulator.loader = emulator.midlet.getClass().getClassLoader();
        return emulator;
    }

    private static synchronized void captureOutput() {
        output.setLength(0);
        if (realOut != null) {
            return;
        }
        realOut = System.out;
        final PrintStream realErr = System.err;
        System.setOut(new PrintStream(new Tee(realOut), true));
        System.setErr(new PrintStream(new Tee(realErr), true));
        Logger.removeAllAppenders();
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent event) {
                if (event.getLevel() >= LoggingEvent.INFO || event.getThrowable() != null) {
                    System.out.println(event.getMessage());
                    if (event.getThrowable() != null) {
                        event.getThrowable().printStackTrace();
                    }
                }
            }
        });
    }

    /** Everything printed since this run started. */
    public String output() {
        synchronized (output) {
            return output.toString();
        }
    }

    /** Holds a key until the game's own thread has sampled it, then releases it. */
    public void press(int code) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        waitForFrames();
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        waitForFrames();
    }

    /** Waits until the game's loop has begun two passes since now (it stamps frameStart each pass). */
    private void waitForFrames() throws Exception {
        long now = System.currentTimeMillis();
        Thread.sleep(70);
        for (int passes = 0, i = 0; passes < 2 && i < 200; i++) {
            long stamp = ((Long) canvas("frameStart")).longValue();
            if (stamp > now) {
                passes++;
                now = stamp;
            }
            Thread.sleep(20);
        }
    }

    /**
     * Presses a soft key the way the emulator's window does, through the device's own buttons, so
     * that a screen's commands answer it (name: "SOFT1" left, "SOFT2" right).
     */
    public void pressSoftButton(String name) throws Exception {
        java.util.Vector buttons = org.microemu.device.DeviceFactory.getDevice().getButtons();
        org.microemu.device.j2se.J2SEInputMethod input =
                (org.microemu.device.j2se.J2SEInputMethod) org.microemu.device.DeviceFactory.getDevice().getInputMethod();
        for (int i = 0; i < buttons.size(); i++) {
            org.microemu.device.j2se.J2SEButton button = (org.microemu.device.j2se.J2SEButton) buttons.elementAt(i);
            if (button.getFunctionalName() != null && button.getFunctionalName().toString().equals(name)) {
                input.buttonPressed(button, '\0');
                Thread.sleep(150);
                input.buttonReleased(button, '\0');
                Thread.sleep(100);
                return;
            }
        }
        throw new IllegalArgumentException(name);
    }

    public Object get(String className, String field) throws Exception {
        Field f = Class.forName(className, true, loader).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /** A field of the game's canvas, static or not. */
    public Object canvas(String field) throws Exception {
        Field f = Class.forName("unnamed.GameCanvas", true, loader).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(get("game.Main", "canvas"));
    }

    public int number(String field) throws Exception {
        return ((Number) canvas(field)).intValue();
    }

    public boolean flag(String field) throws Exception {
        return ((Boolean) canvas(field)).booleanValue();
    }

    public int phase() throws Exception {
        return number("phase");
    }

    /** The output, less the host's own report that it has no MIDI device. */
    public String errors() {
        String out = output();
        StringBuffer errors = new StringBuffer();
        int start = 0;
        while (start < out.length()) {
            int end = out.indexOf('\n', start);
            end = end < 0 ? out.length() : end + 1;
            String line = out.substring(start, end);
            if ((line.indexOf("Exception") >= 0 || line.indexOf("Error") >= 0) && line.indexOf("Midi") < 0
                    && line.indexOf("No line matching") < 0) {
                errors.append(line);
            }
            start = end;
        }
        return errors.toString();
    }

    /** From launch: sound off, through the loading screen and the cover to the main menu. */
    public void toMenu() throws Exception {
        waitForPhase(2);
        press(RIGHT_SOFT);
        waitForPhase(100);
        press('5');
        waitForPhase(4);
    }

    /** From launch to the given level's play, from a save that has every level open and seen. */
    public void playLevel(int level) throws Exception {
        toMenu();
        press(FIRE);
        waitForPhase(34);
        set("bgLayer", Integer.valueOf(25));
        java.util.Arrays.fill((boolean[]) canvas("enabledFlags"), false);
        set("level", Integer.valueOf(level));
        press(FIRE);
        waitForPhase(10);
    }

    /** Waits for the ready countdown to end. */
    public void waitForCountdown() throws Exception {
        for (int i = 0; i < 100 && number("countdownFrame") < 65; i++) {
            Thread.sleep(100);
        }
    }

    public int hero(String field) throws Exception {
        Object hero = canvas("hero");
        return hero.getClass().getField(field).getInt(hero);
    }

    /** Moves the hero to the given place in the level. */
    public void placeHero(int x, int y) throws Exception {
        Object hero = canvas("hero");
        hero.getClass().getField("x").setInt(hero, x);
        hero.getClass().getField("y").setInt(hero, y);
        hero.getClass().getField("baseY").setInt(hero, y);
    }

    /** Waits up to the given seconds for the scene to become the given phase. */
    public boolean waitForPhase(int phase, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10 && phase() != phase; i++) {
            Thread.sleep(100);
        }
        return waitForPhase(phase);
    }

    /** Moves the main menu to item. */
    public void menuTo(int item) throws Exception {
        for (int i = 0; i < 20 && number("menuIndex") != item; i++) {
            press(number("menuIndex") > item ? LEFT : RIGHT);
            Thread.sleep(300);
        }
    }

    /** Presses key until the scene is the given phase, at most limit times. */
    public boolean pressUntilPhase(int key, int phase, int limit) throws Exception {
        for (int i = 0; i < limit && phase() != phase; i++) {
            press(key);
            Thread.sleep(200);
        }
        return waitForPhase(phase);
    }

    /** The class name of what the display shows now. */
    public String current() {
        Object current = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
        return current == null ? null : current.getClass().getName();
    }

    /** Sets one of the canvas's static fields. */
    public void set(String field, Object value) throws Exception {
        Field f = Class.forName("unnamed.GameCanvas", true, loader).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Waits up to ten seconds for the scene to become the given phase. */
    public boolean waitForPhase(int phase) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (phase() == phase && !flag("loadingScreen")) {
                Thread.sleep(200);
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** The game's class of that name, as the MIDlet's class loader holds it. */
    public Class gameClass(String name) throws Exception {
        return Class.forName(name, true, loader);
    }

    /** Calls one of the canvas's methods on the game's canvas. */
    public Object call(String method, Class[] types, Object[] args) throws Exception {
        java.lang.reflect.Method m = Class.forName("unnamed.GameCanvas", true, loader).getDeclaredMethod(method, types);
        m.setAccessible(true);
        return m.invoke(get("game.Main", "canvas"), args);
    }

    public Object call(String method) throws Exception {
        return call(method, new Class[0], new Object[0]);
    }

    /** Waits up to ten seconds for the MIDlet to end. */
    public boolean waitForQuit() throws Exception {
        for (int i = 0; i < 100; i++) {
            if (MIDletBridge.getCurrentMIDlet() != midlet) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** Ends the game's thread so that it does not run on beside the next test's game. */
    public void stop() throws Exception {
        Field f = Class.forName("unnamed.GameCanvas", true, loader).getDeclaredField("exiting");
        f.setAccessible(true);
        Object canvas = get("game.Main", "canvas");
        if (canvas != null) {
            f.setBoolean(canvas, true);
            waitForQuit();
            // The emulator brings up its launcher once the game has ended.
            Thread.sleep(500);
        }
    }

    private static final class Tee extends java.io.OutputStream {
        private final PrintStream target;

        Tee(PrintStream target) {
            this.target = target;
        }

        public void write(int b) {
            target.write(b);
            synchronized (output) {
                output.append((char) b);
            }
        }

        public void write(byte[] b, int off, int len) {
            target.write(b, off, len);
            synchronized (output) {
                output.append(new String(b, off, len));
            }
        }
    }
}
