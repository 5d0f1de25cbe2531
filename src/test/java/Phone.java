/*
 * Starts HardkorMIDlet in MicroEmulator's headless host and gives tests a handle on its canvas.
 * Keys and notifications go through onPhone, which runs them on the host's event thread and blocks
 * until they finish. The canvas's private fields are read and written by reflection. Its music
 * players are swapped for proxies that log each start and stop into sounds. dice replaces the
 * canvas's random source, so a test chooses every draw. Since the game runs on its own thread,
 * await polls a condition until a deadline, and screenText paints the canvas into a Graphics that
 * keeps only its texts.
 */
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/** HardkorMIDlet as MicroEmulator's headless host runs it, with the game's state at hand. */
class Phone {
    /**
     * Values of the canvas's "screen" field, compared through i("screen").
     */
    static final int MENU = 0, GAME = 1, AUTHOR = 2, HELP = 3, SCORE = 4, SPLASH = 5, GAME_OVER = 6, NICK = 7,
            CITY = 8, CONTROLS = 9;
    /**
     * Key codes handed to keyPressed and keyReleased; digit keys are passed as their character
     * codes instead, such as 50 for the 2 key.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    /** What the host was asked to show, platformRequest's URLs among them. */
    static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    static {
        // The listener is static, so every Phone and every test adds to the same list; nothing
        // here clears it, and tests search it with contains.
        Message.addListener((level, title, text, error) -> messages.add(text));
    }

    /**
     * A field initializer, so it is taken before Headless.main starts the MIDlet, and tests can
     * bound times measured from the start.
     */
    final long startedAt = System.currentTimeMillis();
    HardkorMIDlet midlet;
    HardkorCanvas canvas;
    /** "start N" and "stop N" for each call on player N. */
    final List<String> sounds = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The real players, kept apart from the proxies that now fill canvas.musicPlayers, so close
     * reaches the players themselves.
     */
    private Player[] players;

    /**
     * Extra arguments follow the fixed ones, as in new Phone("--propertiesjad", path); once
     * Headless.main returns, the bridge's current MIDlet is the game and its canvas can be
     * wrapped.
     */
    Phone(String... args) {
        List<String> all = new ArrayList<>(Arrays.asList("--appclassloader", "system", "HardkorMIDlet"));
        all.addAll(Arrays.asList(args));
        Headless.main(all.toArray(new String[0]));
        midlet = (HardkorMIDlet) MIDletBridge.getCurrentMIDlet();
        listen();
    }

    /** The players are wrapped, so each start and stop is heard. */
    private void listen() {
        canvas = midlet.gameCanvas;
        // The clone is taken before the array's slots are overwritten, so the proxies can forward
        // to the real players.
        players = canvas.musicPlayers.clone();
        for (int i = 0; i < players.length; i++) {
            Player real = players[i];
            // Gives entries such as "start 2" for the player at index 2.
            String n = " " + i;
            canvas.musicPlayers[i] = (Player) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {Player.class}, (proxy, method, a) -> {
                        // Only start and stop are logged, but every call, these two included, is
                        // forwarded to the real player.
                        if (method.getName().equals("start") || method.getName().equals("stop"))
                            sounds.add(method.getName() + n);
                        try {
                            return method.invoke(real, a);
                        } catch (InvocationTargetException e) {
                            // Unwrapping lets the game see the player's own exception rather than
                            // the reflection wrapper.
                            throw e.getCause();
                        }
                    });
        }
    }

    /** The next start of the game: a new MIDlet in the same phone, with the same RMS. */
    void restart() {
        // Ends the old MIDlet's loop and releases its players before a new MIDlet shares the same
        // RMS.
        close();
        sounds.clear();
        // listen reads gameCanvas at once, so the constructor alone must create the canvas.
        midlet = new HardkorMIDlet();
        listen();
    }

    void close() {
        set("running", false);
        for (Player player : players)
            player.close();
    }

    /** The game's draws, canvas.random.nextInt(), come from the dice. */
    void dice(IntSupplier dice) {
        // Only nextInt() is overridden, so with dice(() -> 5) every nextInt() call gives 5, while
        // other Random methods still draw randomly.
        canvas.random = new Random() {
            public int nextInt() {
                return dice.getAsInt();
            }
        };
    }

    /** Runs on the host's event thread, where the phone delivers keys and notifications. */
    void onPhone(Runnable action) {
        // The latch lets the test thread wait until the queued action has run.
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                action.run();
            } finally {
                // Counting down in finally means an exception in the action still frees the caller
                // at once; that exception stays on the event thread and does not reach the test.
                done.countDown();
            }
        });
        try {
            // Five seconds without the action running counts as a hung event thread.
            if (!done.await(5, TimeUnit.SECONDS))
                fail("the phone's event thread is stuck");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    void key(int... codes) {
        // All codes are pressed and released in a single event-thread run, so every key has landed
        // before key returns and the test looks at the screen.
        onPhone(() -> {
            for (int code : codes) {
                canvas.keyPressed(code);
                canvas.keyReleased(code);
            }
        });
    }

    void leaveSplash() {
        key(FIRE);
    }

    /** "Nowa gra", then fire on the controls screen and a first fire that skips the delay. */
    void newRound() {
        leaveSplash();
        key(FIRE, FIRE, FIRE);
    }

    /** A left brick falls on a climbing hero and the round ends. */
    void playToHit() {
        // With every draw at 5, bricks fall on the left once the floor allows them, and the hero
        // starts in the centre lane.
        dice(() -> 5);
        newRound();
        await("the round ends", () -> i("screen") == GAME_OVER);
    }

    Object get(String field) {
        try {
            // Reflection failures become AssertionError, so callers need not declare checked
            // exceptions.
            return field(field).get(canvas);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    int i(String field) {
        // Going through Number lets int, long or short fields all be read as an int.
        return ((Number) get(field)).intValue();
    }

    boolean is(String field) {
        // A field that is not boolean throws ClassCastException here.
        return (Boolean) get(field);
    }

    void set(String field, Object value) {
        try {
            field(field).set(canvas, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        // getDeclaredField looks only at HardkorCanvas itself, so inherited fields are not found.
        Field f = HardkorCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    Object call(String method, int arg) throws Exception {
        // Finds only methods with a single int parameter, such as setDifficulty(int).
        Method m = HardkorCanvas.class.getDeclaredMethod(method, int.class);
        m.setAccessible(true);
        return m.invoke(canvas, arg);
    }

    void await(String what, BooleanSupplier condition) {
        await(what, condition, 5000);
    }

    void await(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is tested before the clock, so a condition already true returns without
        // sleeping; after the deadline, fail throws and ends the loop.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("waited in vain for " + what);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Record 1 of the RMS store "settings". */
    DataInputStream settings() throws Exception {
        // Opened with create false, so the store must already exist; record 1 holds a boolean, an
        // int and a long, in the order writeSettings uses.
        RecordStore store = RecordStore.openRecordStore("settings", false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    void writeSettings(boolean musicOn, int bestFloor, long phoneId) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBoolean(musicOn);
        out.writeInt(bestFloor);
        out.writeLong(phoneId);
        // setRecord replaces record 1, so that record must already exist; the game reads the new
        // values only after restart.
        RecordStore store = RecordStore.openRecordStore("settings", true);
        store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
    }

    /** The texts that paint draws now, "|" between them, and a red one in brackets. */
    String screenText() {
        Screen screen = new Screen();
        canvas.paint(screen);
        return screen.text.toString();
    }

    /** A Graphics that keeps the texts and draws nothing else. */
    private static class Screen extends Graphics {
        /**
         * Starting with a bar encloses every text in bars, so tests can match a whole text as
         * "|Menu|".
         */
        final StringBuilder text = new StringBuilder("|");
        private int color, translateY;

        public void drawString(String s, int x, int y, int anchor) {
            // A text drawn in pure red is bracketed, so a highlighted item shows as "[Nowa gra]|".
            text.append(color == 0xff0000 ? "[" + s + "]" : s).append('|');
        }

        public void drawChars(char[] chars, int offset, int length, int x, int y, int anchor) {
            // Trimmed so padded character runs compare like plain strings.
            drawString(new String(chars, offset, length).trim(), x, y, anchor);
        }

        public void setColor(int rgb) {
            color = rgb;
        }

        public void setColor(int r, int g, int b) {
            // Packs the parts the way setColor(int) takes them, so setColor(255, 0, 0) also gives
            // 0xff0000 and brackets the text.
            color = r << 16 | g << 8 | b;
        }

        public void translate(int x, int y) {
            // Only the vertical offset is kept, summed over calls, so getTranslateY reports what
            // the canvas translated.
            translateY += y;
        }

        public int getTranslateY() {
            return translateY;
        }

        /**
         * These calls are accepted and do nothing, so paint can run without drawing anything.
         */
        public void setFont(Font font) {
        }

        public void setClip(int x, int y, int width, int height) {
        }

        public void fillRect(int x, int y, int width, int height) {
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
        }

        public void drawImage(Image image, int x, int y, int anchor) {
        }
    }
}
