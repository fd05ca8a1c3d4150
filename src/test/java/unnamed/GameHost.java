package unnamed;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: starts controller.GameMIDlet in MicroEmulator without a window, on a 240x320 device with an
 * in-memory record store, presses the device's keys and reads the game's fields. MicroEmulator loads the game
 * through its own MIDlet class loader (the only way the game's resources are found), so the game's classes are
 * reached by name, never through the copies on the test class path.
 */
public final class GameHost {
    /**
     * Negative key codes, passed straight to the device's keyPressed and keyReleased.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /** One frame of the game loop, in ms */
    public static final int FRAME = 80;

    /** Addresses the game handed to platformRequest */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The MIDlet's own class loader; every game class and field is reached through it.
     */
    private ClassLoader loader;

    public GameHost() throws Exception {
        final DisplayComponent display = new NoUiDisplayComponent();
        final InputMethod input = new J2SEInputMethod();
        final FontManager fonts = new J2SEFontManager();
        EmulatorContext context = new EmulatorContext() {
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);

            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            public java.io.InputStream getResourceAsStream(String name) {
                // Resources come through the running MIDlet's class, so its loader finds them.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            public boolean platformRequest(String url) {
                requests.add(url);
                // The address is only recorded; nothing is opened.
                return false;
            }
        };
        Common emulator = new Common(context);
        // In-memory record store, so no save from an earlier run is seen, on a 240x320 screen.
        List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320",
                "--appclasspath", "target/classes", "controller.GameMIDlet"));
        emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        emulator.initMIDlet(true);
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    public Class<?> type(String name) throws Exception {
        // A name without a package means the game's package: "GameScreen" loads
        // unnamed.GameScreen.
        return loader.loadClass(name.indexOf('.') < 0 ? "unnamed." + name : name);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        // Walks up the superclasses, so inherited fields such as Item's are found too.
        for (; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A static field of a game class: get("GameScreen", "state"). */
    public Object get(String className, String name) throws Exception {
        return field(type(className), name).get(null);
    }

    /** A field of a game object. */
    public Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    public int getInt(String className, String name) throws Exception {
        // Any number type is read as an int, so byte and short fields work the same way.
        return ((Number) get(className, name)).intValue();
    }

    public int getInt(Object target, String name) throws Exception {
        return ((Number) get(target, name)).intValue();
    }

    public void set(String className, String name, Object value) throws Exception {
        field(type(className), name).set(null, value);
    }

    public void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    /**
     * Calls a game method by name; target is an object, or a class name for a static method. Through a method
     * handle: repeated reflective calls make the JDK generate an accessor that MicroEmulator's class loader refuses.
     */
    public Object call(Object target, String name, Object... args) throws Exception {
        Class<?> c = target instanceof String ? type((String) target) : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Matched by name and argument count only; the first such method found is called,
                // and overloads of the same count are not told apart.
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    MethodHandle handle = MethodHandles.lookup().unreflect(m);
                    try {
                        // A static method takes the arguments as given; an instance method is
                        // bound to target first.
                        return target instanceof String ? handle.invokeWithArguments(args)
                                : handle.bindTo(target).invokeWithArguments(args);
                    } catch (Exception | Error e) {
                        throw e;
                    } catch (Throwable t) {
                        throw new RuntimeException(t);
                    }
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The screen GameView shows now. */
    public Object screen() throws Exception {
        return get("GameView", "currentScene");
    }

    public String screenName() throws Exception {
        Object s = screen();
        return s == null ? null : s.getClass().getSimpleName();
    }

    public void frames(int n) throws InterruptedException {
        // Sleeps the frames in real time; the game runs on its own thread.
        Thread.sleep((long) n * FRAME);
    }

    /** Presses and releases a key on the device, leaving the game two frames to take it. */
    public void press(int key) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        // Held two frames so the game loop sees the key before it is released.
        frames(2);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        frames(1);
    }

    /** Holds a key down for n frames. */
    public void hold(int key, int n) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        frames(n);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        frames(1);
    }

    public interface Check {
        boolean holds() throws Exception;
    }

    /** Waits up to ms for a check to hold; true if it did. */
    public boolean waitFor(long ms, Check check) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            try {
                if (check.holds()) {
                    return true;
                }
            } catch (NullPointerException e) {
                // the game has not made that object yet
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Polls every 20 ms.
            Thread.sleep(20);
        }
    }

    /** Waits until the game shows the named screen. */
    public boolean waitForScreen(final String name, long ms) throws Exception {
        return waitFor(ms, new Check() {
            public boolean holds() throws Exception {
                return name.equals(screenName());
            }
        });
    }

    /** Waits for the main menu, ready for keys; returns the MenuScreen. */
    public Object mainMenu() throws Exception {
        if (!waitForScreen("MenuScreen", 20000)) {
            throw new AssertionError("no main menu");
        }
        final Object menu = screen();
        if (!waitFor(5000, new Check() {
            public boolean holds() throws Exception {
                // screenState 8: the menu is ready for keys.
                return getInt(menu, "screenState") == 8;
            }
        })) {
            throw new AssertionError("main menu not ready");
        }
        return menu;
    }

    /** True while the game screen is walking on the map: loaded, no script, menu, battle or transition. */
    public boolean onMap() throws Exception {
        return "GameScreen".equals(screenName()) && getInt("GameScreen", "state") == 0
                && !(Boolean) get("GameScreen", "transitioning");
    }

    /** Presses OK until the running script has ended (dialogues paged, first choice taken); false on time-out. */
    public boolean finishScript(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!onMap()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // OK is pressed only in state 1, a dialogue; in other states frames just pass.
            if ("GameScreen".equals(screenName()) && getInt("GameScreen", "state") == 1) {
                press(OK);
            } else {
                frames(1);
            }
        }
        return true;
    }

    /** 初登仙旅 from the main menu; returns once scene 0 is loaded and its entry script has run. */
    public void newGame() throws Exception {
        mainMenu();
        // OK takes the first menu entry.
        press(OK);
        if (!waitForScreen("GameScreen", 20000) || !finishScript(60000)) {
            throw new AssertionError("new game did not reach the map");
        }
    }

    /** Holds a direction for the frames the leader needs to walk the given number of cells (8 px a frame). */
    public void walk(int key, int cells) throws Exception {
        // A cell is 24 px at 8 px a frame, so 3 frames a cell; the extra frame lets the last step
        // end.
        hold(key, cells * 3);
        frames(1);
    }

    /** Holds a key until the check holds (a cell reached, a script started), then lets it go. */
    public void walkUntil(int key, Check check) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        // The key is released even on time-out, before the failure is thrown.
        boolean reached = waitFor(10000, check);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        frames(2);
        if (!reached) {
            throw new AssertionError("walking did not get there");
        }
    }

    /** Party member i on the map. */
    public Object hero(int i) throws Exception {
        return ((Object[]) get("GameScreen", "heroes"))[i];
    }

    /** From the start of a new game: walks up into the elder at (3,3) and says 愿意 (his gift; hero 1 joins). */
    public void takeEldersGift() throws Exception {
        final Object leader = hero(0);
        // Map pixels: 4 * 24 + 24 = 120 is the bottom edge of row 4, and 3 * 24 + 12 = 84 is the
        // middle of column 3.
        walkUntil(UP, () -> getInt(leader, "mapY") <= 4 * 24 + 24);
        walkUntil(LEFT, () -> getInt(leader, "mapX") <= 3 * 24 + 12);
        walkUntil(UP, () -> getInt("GameScreen", "state") == 1);
        if (!finishScript(30000)) {
            throw new AssertionError("the elder's script did not end");
        }
    }

    /** Ends the game loop and waits until the MIDlet has ended, so that the next host starts clean. */
    public void stop() throws Exception {
        Object view = get("controller.GameMIDlet", "gameView");
        // Null when the MIDlet has made no view; then there is no loop to stop.
        if (view != null) {
            call(view, "stop");
            ((Thread) get(view, "gameThread")).join(5000);
        }
        Thread.sleep(200);
    }
}
