import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * The game as a player has it: the MIDlet started by class name in MicroEmulator's headless
 * host, its keys pressed through the emulator's display, and its state read back by field name.
 */
class Phone {
    // Key codes of MicroEmulator's default device
    static final int LEFT = '4', RIGHT = '6', UP = '2', DOWN = '8', FIRE = '5', SOFT = -1;

    final MIDlet midlet;
    final Object game;

    private Phone(MIDlet midlet) throws Exception {
        this.midlet = midlet;
        // Read once here; every later call acts on this object.
        this.game = get(midlet, "gameCanvas");
    }

    /**
     * Starts the MIDlet named "Fifa" in the headless host and returns once the emulator reports a
     * MIDlet other than the one current before the call; it gives up after 10 s.
     */
    static Phone start(String... options) throws Exception {
        // Kept so that a second start in the same JVM waits for the new MIDlet instead of
        // returning the old one.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        String[] args = java.util.Arrays.copyOf(options, options.length + 1);
        // The class name goes last, after the given options.
        args[options.length] = "Fifa";
        Headless.main(args);
        long end = System.currentTimeMillis() + 10000;
        while (MIDletBridge.getCurrentMIDlet() == before || MIDletBridge.getCurrentMIDlet() == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not start");
            }
            Thread.sleep(10);
        }
        return new Phone(MIDletBridge.getCurrentMIDlet());
    }

    /** Starts the game and waits, through the splash, for the given menu. */
    static Phone atMenu(int menu) throws Exception {
        Phone phone = start();
        phone.waitForMenu(menu, 15000);
        return phone;
    }

    /** Waits until the game shows the given menu and has drawn it, so that it takes keys. */
    void waitForMenu(int menu, long millis) throws Exception {
        // menu() gives -1 while there is no menu system, so for any real menu number the && stops
        // before menuRefresh is read from null.
        waitFor("menu " + menu, () -> menu() == menu && getInt(game, "masterState") != 3
                && !(Boolean) get(menus(), "menuRefresh"), millis);
    }

    /** From the main menu: FRIENDLY, the team choice, PLAY; waits for the walk-in. */
    void startFriendly() throws Exception {
        press(FIRE);
        // A second FIRE is pressed only when the first one left the game on menu 1.
        if (menu() == 1) {
            press(FIRE);
        }
        press(FIRE);
        waitFor("the match", () -> getInt(game, "masterState") == 3 && getInt(game, "game") == 1, 5000);
    }

    /** A key ends the walk-in; then waits for the kick-off. */
    void kickOff() throws Exception {
        waitFor("the walk-in", () -> getInt(game, "masterState") == 3 && getInt(game, "game") == 1, 5000);
        // Pressed again and again, for up to 5 s, because a single press is not certain to end the
        // walk-in.
        pressUntil(FIRE, "the end of the walk-in", () -> getInt(game, "game") != 1);
        waitFor("the kick-off", () -> getInt(game, "game") == 7, 5000);
    }

    /** The pause key: the match stops at the pause menu. */
    void pause() throws Exception {
        // Repeated like the walk-in key until masterState is 2, then the menu must also be drawn.
        pressUntil(SOFT, "the pause menu", () -> getInt(game, "masterState") == 2);
        waitForMenu(23, 3000);
    }

    void pressUntil(int key, String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("pressed in vain for " + what);
            }
            press(key);
        }
    }

    /** RESUME on the pause menu. */
    void resume() throws Exception {
        press(FIRE);
        waitFor("the match again", () -> getInt(game, "masterState") == 3, 3000);
    }

    /** Lets the given number of match minutes pass at once. */
    void passMinutes(int minutes) throws Exception {
        set(game, "matchStartTime", getInt(game, "matchStartTime") - minutes * getInt(game, "matchTimerMinute"));
    }

    int[] ball() throws Exception {
        return (int[]) get(game, "ball");
    }

    int[][] teams() throws Exception {
        return (int[][]) get(game, "theTeams");
    }

    int[][][] players() throws Exception {
        return (int[][][]) get(game, "players");
    }

    int[] stats() throws Exception {
        return (int[]) get(game, "matchStats");
    }

    /** Calls one of the game's own methods by name. */
    Object call(String name, Object... args) throws Exception {
        // Only methods declared on the game's own class are searched, and only by name and
        // argument count, so with two such overloads either may be called.
        for (java.lang.reflect.Method m : game.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(game, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Ends the game's thread, as the MIDlet does on exit. */
    void stop() throws Exception {
        set(game, "gameThread", null);
        Thread.sleep(50);
    }

    void press(int key) throws Exception {
        // With the 40 ms pause after the release, each press takes about 160 ms.
        hold(key, 120);
    }

    void press(int... keys) throws Exception {
        for (int key : keys) {
            press(key);
        }
    }

    void hold(int key, int millis) throws Exception {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
        Thread.sleep(millis);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
        // This gap after the release keeps two presses in a row apart.
        Thread.sleep(40);
    }

    /** The 101x80 picture the game has drawn, as the host shows it. */
    int[] screen() throws Exception {
        EmulatorContext context = (EmulatorContext) get(DeviceFactory.getDevice().getDeviceDisplay(), "context");
        J2SEMutableImage image = (J2SEMutableImage) context.getDisplayComponent().getDisplayImage();
        // Only the top left 101x80 pixels, row by row: pixel (x, y) is at y * 101 + x in the 8080
        // values.
        return ((BufferedImage) image.getImage()).getRGB(0, 0, 101, 80, null, 0, 101);
    }

    Object menus() throws Exception {
        return get(game, "menuSystem");
    }

    int menu() throws Exception {
        Object menus = menus();
        return menus == null ? -1 : (Integer) get(menus, "currentMenu");
    }

    void waitFor(String what, Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The check is tried before the deadline, so a condition that already holds returns at
        // once, even with 0 millis.
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what);
            }
            Thread.sleep(10);
        }
    }

    interface Check {
        boolean holds() throws Exception;
    }

    static Object get(Object o, String name) throws Exception {
        return field(o, name).get(o);
    }

    static int getInt(Object o, String name) throws Exception {
        return field(o, name).getInt(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        field(o, name).set(o, value);
    }

    /**
     * Unlike field, this looks only at c itself, not at its superclasses.
     */
    static Object getStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Walks up from the object's class, so the nearest declaring class wins. A name that no class
     * declares runs past Object to null and ends in a NullPointerException.
     */
    private static Field field(Object o, String name) throws Exception {
        Class<?> c = o.getClass();
        while (!hasField(c, name)) {
            c = c.getSuperclass();
        }
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static boolean hasField(Class<?> c, String name) {
        for (Field f : c.getDeclaredFields()) {
            if (f.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
