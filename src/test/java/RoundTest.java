/*
 * Plays rounds through key presses and checks the canvas's fields, sounds and painted texts. Each
 * test fixes the dice so obstacles, windows, birds and super items appear only when the test asks
 * for them. A dice supplier can itself read the canvas, so a draw can depend on the hero's lane or
 * a window's state. Timed behaviour, such as climbing, pausing and a window's frames, is checked
 * by waiting on field values rather than by sleeping for fixed times.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.Test;

public class RoundTest extends PhoneTest {
    @Before
    public void quiet() {
        p.dice(() -> 0); // a quiet world: no window, drop or bird
    }

    @Test
    public void newGameShowsTheControlsAndFireStartsFromTheGround() {
        p.leaveSplash();
        p.key(Phone.FIRE);
        assertEquals(Phone.CONTROLS, screen());
        p.key(Phone.FIRE);
        assertEquals(Phone.GAME, screen());
        assertEquals(1, p.i("heroLane"));
        assertEquals(0, p.i("floorCount"));
        // Starting a round stops player 0, the menu music.
        assertTrue(p.sounds.contains("stop 0"));
        assertFalse(p.is("jumpReady"));
        p.key(Phone.FIRE);
        assertTrue("the first fire skips the delay", p.is("jumpReady"));
    }

    @Test
    public void heroClimbsAfterOneSecondCountsFloorsAndDucks() {
        p.leaveSplash();
        long started = System.currentTimeMillis();
        p.key(Phone.FIRE, Phone.FIRE);
        p.await("the climb", () -> p.i("heroY") > 0);
        // The climb may begin no sooner than one second after the key that started the round.
        assertTrue(System.currentTimeMillis() - started >= 1000);
        p.await("floor 4", () -> p.i("floorCount") >= 4);
        // Accepts floors 4 to 99 in the painted "piętro:" text.
        assertTrue(p.screenText().matches("(?s).*\\|piętro: ([4-9]|\\d\\d)\\|.*"));
        // Below floor 10 the gap between drops stays at its first tier, 4000.
        assertEquals(4000, p.i("obstacleInterval"));

        // Pressed without a release, so the duck lasts; a 1000-unit drop in heroY is 10 px, since
        // heroY counts hundredths of a pixel.
        p.onPhone(() -> p.canvas.keyPressed(Phone.DOWN));
        int top = p.i("heroY");
        p.await("the slide down", () -> p.i("heroY") < top - 1000);
        p.onPhone(() -> p.canvas.keyReleased(Phone.DOWN));
        int bottom = p.i("heroY");
        p.await("the climb on", () -> p.i("heroY") > bottom + 1000);
    }

    @Test
    public void gapsBetweenDropsAndBirdsShrinkWithTheFloor() throws Exception {
        // Each row is a floor, then the drop gap and the bird gap expected there; floor 9 still
        // gets 4000 and 3000, while floor 10 cuts the drop gap to 3000.
        int[][] tiers = {{9, 4000, 3000}, {10, 3000, 3000}, {20, 3000, 2000}, {30, 1500, 1000}, {40, 1000, 500}};
        for (int[] tier : tiers) {
            p.call("setDifficulty", tier[0]);
            assertEquals(tier[1], p.i("obstacleInterval"));
            assertEquals(tier[2], p.i("birdInterval"));
        }
    }

    @Test
    public void lanesChangeAndAFallingBrickEndsTheRound() {
        p.newRound();
        // Two lefts from the centre stop at lane 0 and three rights stop at lane 2, so the lane
        // never leaves 0 to 2.
        p.key(Phone.LEFT, Phone.LEFT);
        assertEquals(0, p.i("heroLane"));
        p.key(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals(2, p.i("heroLane"));
        // Back to lane 0, under the bricks that the next draws make fall.
        p.key(Phone.LEFT);
        p.dice(() -> 5); // from floor 3, bricks on the left
        p.await("a brick", () -> p.is("leftObstacleFalling") && p.i("leftObstacleKind") == 2);
        p.await("the hit's sound", () -> p.sounds.contains("start 2"));
        p.await("the round's end", () -> screen() == Phone.GAME_OVER);
    }

    /** The left window alone opens when the hero, climbed beside a window row, steps aside. */
    private void leftWindowWithTheHeroGone(int laneKey) {
        p.newRound();
        // Draws give 1 only while the hero is out of the centre and the left window is closed, so
        // no window opens before the step aside and no further one follows once it is open.
        p.dice(() -> p.i("heroLane") != 1 && !p.is("leftWindowOpen") ? 1 : 0);
        p.await("a floor from 3 with its window row beside the hero",
                () -> p.i("floorCount") >= 3 && p.i("windowY") >= 85 && p.i("windowY") <= 100);
        p.key(laneKey);
        p.await("the left window", () -> p.is("leftWindowOpen"));
        assertFalse(p.is("rightWindowOpen"));
    }

    @Test
    public void windowPunchesOnItsLitFrame() {
        // Stepping left puts the hero under the left window, so its lit frame hits.
        leftWindowWithTheHeroGone(Phone.LEFT);
        p.await("the punch's sound", () -> p.sounds.contains("start 4"));
        assertTrue(p.is("collided"));
        // Frame 2 is the lit frame, the one that collides.
        assertEquals(2, p.i("hitFrame"));
        p.await("the round's end", () -> screen() == Phone.GAME_OVER);
    }

    @Test
    public void windowMissesTheHeroInTheFarLane() {
        leftWindowWithTheHeroGone(Phone.RIGHT);
        // Stepping right puts the hero two lanes from the window, so it runs through its lit frame
        // and closes without a collision.
        p.await("the lit frame", () -> p.i("hitFrame") == 2);
        p.await("the window's close", () -> !p.is("leftWindowOpen"));
        assertFalse(p.is("collided"));
    }

    @Test
    public void birdFliesFromFloorSix() {
        p.newRound();
        p.await("floor 6", () -> p.i("floorCount") >= 6);
        p.key(Phone.RIGHT); // aside, where left bricks miss
        p.canvas.birdRawX = 17600; // where the last bird left
        p.dice(() -> 45); // a bird, bricks on the left, no window
        p.await("a bird's cry", () -> p.sounds.contains("start 5"));
        p.await("its flight", () -> p.is("birdActive") && p.i("birdX") > -20, 1000);
    }

    @Test
    public void superItemInItsOwnLaneStartsTheBonus() {
        p.newRound();
        p.await("floor 3", () -> p.i("floorCount") >= 3);
        p.key(Phone.RIGHT);
        // Player 6 also plays the splash jingle, so clearing first makes "start 6" mean the bonus.
        p.sounds.clear();
        p.dice(() -> 6); // super items on the right
        p.await("the bonus's jingle", () -> p.sounds.contains("start 6"), 6000);
        assertTrue(p.is("bonusMode"));
        // The badge is painted in red, so its count shows in brackets.
        p.await("the badge's count", () -> p.screenText().matches("(?s).*\\|\\[(10|9)\\]\\|.*"));

        p.key(Phone.LEFT);
        p.dice(() -> 5); // bricks on the left
        int y = p.i("heroY");
        p.await("the climb", () -> p.i("heroY") > y);
        // In bonus mode heroY moves in steps of 220 hundredths of a pixel.
        assertEquals("a bonus step is 2.2 px", 0, (p.i("heroY") - y) % 220);
        p.await("a brick", () -> p.is("leftObstacleFalling"), 6000);
        p.await("its fall past the hero", () -> !p.is("leftObstacleFalling"));
        // The brick falls past the hero in its lane without a collision, because the bonus is
        // still on.
        assertFalse(p.is("collided"));
        assertTrue(p.is("bonusMode"));
    }

    @Test
    public void superItemPassesTheCentreLane() {
        p.newRound();
        p.dice(() -> 6);
        // Kind 0 on the right is a super item, which misses a hero left in the centre lane.
        p.await("a super item", () -> p.is("rightObstacleFalling") && p.i("rightObstacleKind") == 0);
        p.await("its fall past the hero", () -> !p.is("rightObstacleFalling"));
        assertFalse(p.is("bonusMode"));
        assertFalse(p.is("collided"));
    }

    @Test
    public void roundEndShowsTheDialogAndSavesTheNewBest() throws Exception {
        p.playToHit();
        int floors = p.i("floorCount");
        // The title is chosen from levelNames by floors / 5, so 12 floors pick entry 2.
        String title = ((String[]) p.get("levelNames"))[floors / 5];
        assertTrue(p.screenText().contains("|" + title + "|liczba pięter: " + floors
                + "|[NOWY REKORD !!!]|[Restart]|Wyślij wynik|Menu|"));
        DataInputStream settings = p.settings();
        settings.readBoolean();
        assertEquals(floors, settings.readInt());
        // UP from Restart wraps to Menu, and fire there opens the main menu.
        p.key(Phone.UP, Phone.FIRE);
        assertTrue(p.screenText().contains("|[Nowa gra]|"));
    }

    @Test
    public void roundBelowTheRecordShowsItAndRestartPlaysAgain() throws Exception {
        // A record of 99 is above any floor this round reaches, and restart makes the game read
        // it.
        p.writeSettings(true, 99, 1L);
        p.restart();
        p.playToHit();
        assertTrue(p.screenText().contains("|rekord: 99|"));
        DataInputStream settings = p.settings();
        settings.readBoolean();
        assertEquals(99, settings.readInt());
        // Restart is highlighted, so fire starts a new round from floor 0.
        p.key(Phone.FIRE);
        assertEquals(Phone.GAME, screen());
        assertEquals(0, p.i("floorCount"));
    }

    @Test
    public void pauseOpensTheMenuAndKontynuujResumesWithTheWindowHeld() {
        leftWindowWithTheHeroGone(Phone.RIGHT);
        // SOFT2 pauses into the menu, where Kontynuuj is highlighted.
        p.key(Phone.SOFT2);
        assertTrue(p.screenText().contains("|[Kontynuuj]|"));
        int floor = p.i("floorCount");
        p.await("a pause longer than a window's time", () -> p.canvas.pauseDuration > 2000);
        p.key(Phone.FIRE);
        assertEquals(Phone.GAME, screen());
        assertEquals(floor, p.i("floorCount"));
        // The window is still open after the long pause and goes on to its lit frame, so its
        // timing leaves the pause out.
        p.await("the window's lit frame", () -> p.is("leftWindowOpen") && p.i("hitFrame") == 2);
    }

    @Test
    public void hidingDuringARoundPausesTheWindowToo() {
        leftWindowWithTheHeroGone(Phone.RIGHT);
        // Hiding and showing again leaves the round paused; fire on Kontynuuj resumes it.
        p.onPhone(p.canvas::hideNotify);
        p.onPhone(p.canvas::showNotify);
        p.await("the pause clock", () -> p.canvas.pauseDuration > 0);
        p.key(Phone.FIRE); // Kontynuuj
        assertEquals(Phone.GAME, screen());
        p.await("the window's close", () -> !p.is("leftWindowOpen"));
    }
}
