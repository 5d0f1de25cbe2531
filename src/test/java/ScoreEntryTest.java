/*
 * Covers the score form reached from the round's end: letter entry for nick and city, and the
 * encrypted POST of the result. One test runs an in-process HTTP server on a free port and writes
 * its URL into a JAD file, then restarts the phone with that file. The posted body must equal
 * XteaCipher's encryption of the phone ID, nick, city and floor count joined by commas. Another
 * test drives multi-tap entry, the two-second commit and deletion through both fields.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ScoreEntryTest extends PhoneTest {
    /**
     * Written on the server's thread and read by the test's await, hence volatile.
     */
    private volatile byte[] received;

    @Test
    public void sendScoreEncryptsNickCityAndFloorsAndPostsThem() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/addScore", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            received = body.toByteArray();
        });
        server.start();
        Path jad = Files.createTempFile("hardkor", ".jad");
        Files.write(jad, ("Score-URL: http://127.0.0.1:" + server.getAddress().getPort() + "/addScore\n").getBytes());
        // The default phone is closed first; the one built with the JAD is closed by stopPhone.
        p.close();
        p = new Phone("--propertiesjad", jad.toString());
        try {
            p.playToHit();
            // DOWN moves from Restart to Wyślij wynik, and fire opens the nick form.
            p.key(Phone.DOWN, Phone.FIRE);
            p.key(50, 50, 51, Phone.SOFT2); // b, then d in the next slot
            assertEquals(Phone.CITY, screen());
            p.key(52, Phone.SOFT2); // g
            p.await("the score", () -> received != null);
            // The plain text is the phone ID, nick, city and floors, joined by commas.
            String payload = p.canvas.phoneId + ",bd,g," + p.i("floorCount");
            byte[] key = "CHANGE_ME_SCORE_ENCRYPTION_KEY".getBytes();
            assertArrayEquals(new XteaCipher(key).encrypt(payload.getBytes()), received);
            p.await("the dialog", () -> screen() == Phone.GAME_OVER);
        } finally {
            server.stop(0);
            Files.delete(jad);
        }
    }

    @Test
    public void nickEntryCyclesLettersCommitsAfterTwoSecondsAndDeletes() {
        p.set("screen", Phone.GAME_OVER);
        // SOFT2 with an empty nick keeps the form on the nick.
        p.key(Phone.DOWN, Phone.FIRE, Phone.SOFT2);
        assertTrue("an empty nick stays", p.screenText().contains("|Podaj nick:|[_]|"));
        // Five presses of key 50 end back on a, and key 51 moves to the next slot at once, giving
        // "ad".
        p.key(50, 50, 50, 50, 50, 51);
        assertTrue(p.screenText().contains("|[ad]|"));
        // After two idle seconds the letter is kept and the cursor moves to slot 2.
        p.await("the letter kept", () -> p.i("nameCursor") == 2, 3000);
        p.key(51);
        assertTrue("the same key after the commit starts a letter", p.screenText().contains("|[add]|"));
        p.key(Phone.SOFT1);
        assertTrue(p.screenText().contains("|[ad_]|"));
        p.key(Phone.SOFT1, Phone.SOFT1);
        // With the nick emptied, the left soft label reads "cofnij".
        assertTrue(p.screenText().contains("|cofnij|"));

        p.key(50, Phone.SOFT2, Phone.SOFT2);
        assertTrue("an empty city stays", p.screenText().contains("|Podaj miasto:|[_]|"));
        p.key(Phone.SOFT1);
        // SOFT1 on an empty city goes back to the nick, which is now empty.
        assertTrue("back to a cleared nick", p.screenText().contains("|Podaj nick:|[_]|"));
        p.key(Phone.SOFT1);
        assertEquals(Phone.GAME_OVER, screen());
    }

    @Test
    public void toHexStringGivesTwoDigitsAByte() {
        // Each byte gives two lowercase hex digits, with a leading zero below 0x10.
        assertEquals("01ffab7f", p.midlet.toHexString(new byte[] {1, (byte) 0xff, (byte) 0xab, 0x7f}));
    }
}
