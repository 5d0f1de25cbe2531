/*
 * Covers the game from its start up to the menu and its screens: both splashes, menu navigation,
 * the record and help screens, the sound switch, and hiding and showing the canvas. Menu moves
 * wrap, so UP from Nowa gra lands on Wyjście and further UP presses reach O grze and Pomoc.
 * Settings persistence is checked by writing or reading RMS record 1 and then restarting the
 * MIDlet in the same phone. URLs the game asks the platform to open are found in Phone.messages.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartAndMenuTest extends PhoneTest {
    @Test
    public void startShowsBothSplashesAndAKeyOpensTheMenuWithItsMusic() {
        // The splash shows only once the game's canvas is current.
        p.await("the game's canvas", () -> Display.getDisplay(p.midlet).getCurrent() == p.canvas);
        assertEquals(Phone.SPLASH, screen());
        assertEquals(0, p.i("splashIndex"));
        p.await("splash 2", () -> p.i("splashIndex") == 1);
        // The second splash comes at least one second after the phone began to start.
        assertTrue(System.currentTimeMillis() - p.startedAt >= 1000);
        p.await("the jingle", () -> p.sounds.contains("start 6"));
        p.await("naciśnij fire", () -> p.screenText().contains("|[naciśnij fire]|"));
        // The prompt blinks, so at some point a paint leaves it out.
        p.await("its blink", () -> !p.screenText().contains("naciśnij fire"));

        // Key 57 is the 9 key, so a key other than fire also leaves the splash.
        p.key(57);
        assertEquals(Phone.MENU, screen());
        assertTrue(p.sounds.contains("start 0"));
        assertTrue(p.screenText().contains("|[Nowa gra]|Dźwięk wł|Rekord|Pomoc|O grze|Wyjście|"));
    }

    @Test
    public void menuWrapsAndFireOrTheLeftSoftKeyChooses() {
        p.leaveSplash();
        p.key(Phone.UP);
        assertTrue(p.screenText().contains("|[Wyjście]|"));
        p.key(Phone.DOWN);
        assertEquals(0, p.i("menuIndex"));
        // Two downs from Nowa gra reach Rekord.
        p.key(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(Phone.SCORE, screen());
        // SOFT2 goes back to the menu, still on Rekord; DOWN moves to Pomoc, and the left soft key
        // chooses it.
        p.key(Phone.SOFT2, Phone.DOWN, Phone.SOFT1);
        assertEquals(Phone.HELP, screen());
    }

    @Test
    public void recordIsReadBackAtTheNextStartWithItsLevelTitle() throws Exception {
        p.writeSettings(false, 23, 4242L);
        p.restart();
        assertFalse(p.is("musicOn"));
        assertEquals(4242L, p.canvas.phoneId);
        p.leaveSplash();
        p.key(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        // 23 floors show the title "prze hardkor".
        assertTrue(p.screenText().contains("|Twój rekord: 23||poziom:|prze hardkor|"));
        // from floor 50 on, the last title
        p.set("bestFloor", 77);
        assertTrue(p.screenText().contains("|godzilla hardkor|"));
    }

    @Test
    public void onlineOnTheRecordScreenAsksThePhoneToOpenTheRanking() {
        p.leaveSplash();
        p.key(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.SOFT1);
        // The ranking URL ends with the phone ID.
        p.await("the ranking's URL", () -> Phone.messages.toString().contains(HardkorMIDlet.rankingUrl + p.canvas.phoneId));
    }

    @Test
    public void helpOpensTheWapPageAndGoesBack() {
        p.leaveSplash();
        // Three ups from Nowa gra wrap through Wyjście and O grze to Pomoc.
        p.key(Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        assertTrue(p.screenText().contains("|Wejdź jak najwyżej po|"));
        p.key(Phone.SOFT1);
        p.await("the wap URL", () -> Phone.messages.toString().contains(HardkorMIDlet.wapUrl + p.canvas.phoneId));
        p.key(Phone.FIRE);
        assertEquals(Phone.MENU, screen());
        // Fire reopens Pomoc, and SOFT2 leaves it as fire does.
        p.key(Phone.FIRE, Phone.SOFT2);
        assertEquals(Phone.MENU, screen());
    }

    @Test
    public void aboutShowsTheAuthorAndGoesBack() {
        p.leaveSplash();
        p.key(Phone.UP, Phone.UP, Phone.FIRE);
        assertTrue(p.screenText().contains("|autor:|"));
        p.key(Phone.FIRE);
        assertEquals(Phone.MENU, screen());
        p.key(Phone.FIRE, Phone.SOFT2);
        assertEquals(Phone.MENU, screen());
    }

    @Test
    public void soundSwitchStopsTheMusicAndIsKeptForTheNextStart() throws Exception {
        p.leaveSplash();
        p.key(Phone.DOWN, Phone.FIRE);
        // Switching sound off stops the menu music and stores false as the first value of record
        // 1.
        assertTrue(p.sounds.contains("stop 0"));
        assertTrue(p.screenText().contains("|[Dźwięk wył]|"));
        assertFalse(p.settings().readBoolean());

        p.restart();
        p.leaveSplash();
        // After the restart, music is still off, so showNotify starts no player.
        p.onPhone(p.canvas::showNotify);
        assertFalse(p.sounds.toString().contains("start"));
        p.key(Phone.DOWN, Phone.FIRE);
        assertTrue(p.sounds.contains("start 0"));
        assertTrue(p.screenText().contains("|[Dźwięk wł]|"));
    }

    @Test
    public void firstStartStoresThePhoneIdAndTheNextReadsItBack() throws Exception {
        long id = p.canvas.phoneId;
        // The phone ID is taken from the clock at first start, so it lies between startedAt and
        // now.
        assertTrue(id >= p.startedAt && id <= System.currentTimeMillis());
        DataInputStream settings = p.settings();
        settings.readBoolean();
        settings.readInt();
        assertEquals(id, settings.readLong());
        p.restart();
        assertEquals(id, p.canvas.phoneId);
    }

    @Test
    public void hidingSendsTheRoundToTheMenuAndShowingResumesTheMusic() {
        // Showing the canvas during the splash starts no menu music.
        p.onPhone(p.canvas::showNotify);
        assertFalse("no music before the splash is left", p.sounds.contains("start 0"));
        p.newRound();
        p.sounds.clear();
        p.onPhone(p.canvas::hideNotify);
        assertEquals(Phone.MENU, screen());
        assertTrue(p.sounds.contains("stop 0"));
        p.onPhone(p.canvas::showNotify);
        assertTrue(p.sounds.contains("start 0"));

        // On the city form, hiding and showing keeps the form and does not start the menu music.
        p.set("screen", Phone.CITY);
        p.sounds.clear();
        p.onPhone(p.canvas::hideNotify);
        p.onPhone(p.canvas::showNotify);
        assertEquals(Phone.CITY, screen());
        assertFalse(p.sounds.contains("start 0"));
    }

    @Test
    public void exitDestroysTheMidlet() {
        p.leaveSplash();
        // UP from Nowa gra wraps to Wyjście, and choosing it destroys the MIDlet, so the bridge no
        // longer holds it.
        p.key(Phone.UP, Phone.FIRE);
        assertNotSame(p.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
