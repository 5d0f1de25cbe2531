/*
 * Runs a MIDP game canvas where a figure climbs a building, dodging window hits, falling objects
 * and birds, along with the splash, menu, help, score, controls and name-entry screens around it.
 * The constructor loads images, audio players and the stored settings, then starts a thread whose
 * run loop advances timers, calls updateGame on the game screen and repaints every tick. The
 * integer field screen selects what paint draws and how keyPressed reacts, and keyPressed also
 * changes it, so the run thread and the key callbacks read and write the same fields. Game heights
 * are kept in hundredths of a pixel (heroY, the raw obstacle and bird fields) and divided by 100
 * before drawing or testing. The sound flag, best floor and an id made from the clock on first run
 * persist in one record of the "settings" record store.
 */
import com.telrivia.fullscreen.FullCn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Acts both as the drawing surface and as the Runnable of gameThread, so run, paint and the key
 * callbacks all work on these fields; paint is driven from run through repaint and
 * serviceRepaints.
 */
public final class HardkorCanvas extends FullCn implements Runnable {
    //referencja do rodzica
    public HardkorMIDlet midlet;
    //watek
    public Thread gameThread = null;
    //czy watek zyje
    private boolean running = true;
    //id telefonu
    public long phoneId = 0;
    //generator random
    public Random random;

    // przesuniecie okna w pionie
    private int windowOffsetY = 0;

    // przesuniecie efektu przywalenia w obiekt w pionie
    private int hitOffsetY = 0;

    /**
     * Extra hundredths of a pixel added to each tick's climb step and to each tick's descent step
     * while ducking; at 0 a normal climb is 169 per tick, or 1.69 px.
     */
    private int speedBonus = 0;

    //tablica stringow do wyswietlenia menu
    private String[] mainMenuItems = {"Nowa gra", "Dźwięk wł", "Rekord", "Pomoc", "O grze", "Wyjście"};

    //przyciski
    public int selectKeyCode = 6;
    /**
     * Both soft-key codes are compared with Math.abs(key), so a key code of -6 or 6 counts as
     * select, and -7 or 7 as the other soft key.
     */
    public int softKeyCode = 7;

    //szerokosc lewego i prawego marginesu panelu [%]
    private int marginPercent = 10;
    //procent wyciecia srodkowego panelu menu
    private int panelSize = 60;

    // obrazki

    public Image groundImage;
    /**
     * Ground, tile and window images fix the building's geometry; their sizes are copied into the
     * dimension fields below once loadImages has created them.
     */
    public Image tileImage;
    public Image heroLeftImage;
    public Image heroRightImage;
    public Image windowImage;
    public Image leftObstacleImage;
    public Image rightObstacleImage;
    public Image logoImage;
    public Image bamEffectImage;
    public Image brickImage; //cegla
    public Image superImage;
    public Image flowerpotImage; //doniczka
    public Image bottleImage;
    /**
     * Frame arrays: granny, bird and both hit arrays hold two frames, figureImages six; the hit
     * arrays are indexed by hitFrame - 1, so window frames 1 and 2 pick images 0 and 1.
     */
    public Image[] grannyImages;
    public Image[] figureImages;
    public Image[] birdImages;
    public Image[] hitLeftImages;
    public Image[] hitRightImages;
    public Image[] splashImages;

    // Wysokość podłogi - wyznaczana z obrazka
    private int groundHeight = 0;
    /**
     * Used only to centre the ground image on x 88, the middle of the 176-pixel-wide layout that
     * paint assumes.
     */
    private int groundWidth = 0;
    // wysokość i szerokość kafelka parteru
    private int tileHeight = 0;
    /**
     * tileHeight is the height of one floor: updateGame divides by it to get floorCount, and paint
     * steps by it when drawing tile and window rows.
     */
    private int tileWidth = 0;
    // szerokosc jednego elementu animacji efektu dla elementu
    private int hitImageWidth = 0;
    // wysokość i szerokość obramowanania okna
    private int windowHeight = 0;
    private int windowWidth = 0;

    /**
     * Size of the climbing figure, taken from its first frame; it sets the vertical collision band
     * around screen y 110 and is added into the floor count.
     */
    private int figureHeight = 0;
    private int figureWidth = 0;
    // wysokość i szerokość elementu do uniku
    private int obstacleWidth = 0;
    /**
     * First read from the bam2 image; each left spawn reassigns both, a right spawn reassigns only
     * the height, and paint places the left object obstacleWidth to the left of the centre line.
     */
    private int obstacleHeight = 0;
    //wysokosc loga
    private int logoHeight = 0;

    /**
     * Must be true for the hero to climb; resetRound sets it and so does the UP key on any screen.
     */
    private boolean climbing = true;
    /**
     * True while DOWN or FIRE is held on the game screen and cleared by keyReleased; while set the
     * hero stops climbing and slides down.
     */
    private boolean ducking = false;
    /**
     * Checked with climbing before each climb step and cleared by resetRound; either flag set to
     * true stops the climb.
     */
    private boolean leftHitFlag = false;
    private boolean rightHitFlag = false;
    /**
     * Set by the first window, bird or object hit of a round; it freezes climbing and ducking,
     * starts the fall counted by collisionOffset and, once the fall ends, finishes the round.
     */
    private boolean collided = false;
    //przesuniecie bohatera spadajacego po kolizji
    private int collisionOffset = 0;
    /**
     * One flag per side; both are cleared together when the shared window timeline passes 1800 ms
     * plus its offset.
     */
    private boolean leftWindowOpen = false;
    private boolean rightWindowOpen = false;
    /**
     * True from spawn until the object's top reaches the bottom screen edge, so each side has at
     * most one object falling at a time.
     */
    private boolean leftObstacleFalling = false;
    private boolean rightObstacleFalling = false;
    /**
     * True from a bird's spawn until it passes x 176; it blocks another bird spawn meanwhile.
     */
    private boolean birdActive = false;
    /**
     * Shared by both sides: a second window opening later restarts the timeline for the first one
     * as well.
     */
    private long windowOpenTime = 0;
    //czas ostatniej zmiany obrazka animacji
    private long animStepTime = 0;
    //czas tworzenia spadajacego elementu
    private long obstacleSpawnTime = 0;
    // czas tworzania ptaka
    private long birdSpawnTime = 0;
    /**
     * Current frames: grannyFrame 0 or 1, hitFrame 0 to 2 from the window timeline, figureFrame 0
     * to 5 stepped every 100 ms.
     */
    private int grannyFrame = 0;
    private int hitFrame = 0;
    private int figureFrame = 0;
    /**
     * Floors climbed this round, recomputed every tick from heroPixelY; it is the score, picks the
     * difficulty and is compared with bestFloor when the round ends.
     */
    private int floorCount = 0;
    //pozycja elementu pojawiajacego sie za oknem
    private int windowY = 0;
    //ostatnie pietro na ktorym pojawily sie przeszkody
    private int lastWindowFloor = 0;
    /**
     * Minimum gaps in ms between spawn attempts for falling objects and for birds; setDifficulty
     * rewrites both every tick from floorCount.
     */
    private int obstacleInterval = 1000;
    private int birdInterval = 1000;
    // lewy obiekt
    private int leftObstacleY = 0;
    // prawy obiekt
    private int rightObstacleY = 0;
    //pozycja ptaka
    private int birdY = 0;
    /**
     * birdX is birdRawX / 100 in whole pixels, used by the bird collision test; birdFrame toggles
     * between 0 and 1 every 300 ms.
     */
    private int birdX = 0;
    private int birdFrame = 0;

    //pozycja bohatera
    private int heroLane = 1;
    /**
     * heroLane stays between laneLeft 0 and laneRight 2 because LEFT and RIGHT stop at the ends,
     * and only laneCenter lets the hero climb.
     */
    private int laneLeft = 0;
    private int laneCenter = 1;
    private int laneRight = 2;
    /**
     * Granny is placed at 117,160 by the constructor and drawn in world-translated coordinates, so
     * she scrolls down with the ground as the hero rises.
     */
    private int grannyX;
    private int grannyY;
    /**
     * Shared timer: updateGame uses it for the 300 ms granny and bird frame step and for
     * readyDelay, which sets jumpReady once 1000 ms pass without a refresh.
     */
    private long lastActionTime = 0;

    //czy włączona muzyka
    private boolean musicOn = true;
    //font
    public Font textFont;
    /**
     * Line height of textFont, measured once in the constructor and used by every text layout in
     * paint.
     */
    private int fontHeight = 0;
    //czy skacze
    private boolean jumpReady = false;
    //czy wypadl na zewnatrz
    private boolean roundFinished = false;
    //pauza przed pierwszym skokiem
    private int readyDelay = 1000;

    //tablica z wyrazen na poziomy
    private String[] levelNames = {
        "żenada hardkor",
            "słaby hardkor",
            "ujdzie hardkor",
            "git hardkor",
            "prze hardkor",
            "szacun hardkor",
            "wypas hardkor",
            "mega hardkor",
            "kosmos hardkor",
            "godzilla hardkor"
    };

    //wartosci ekranow
    private int screen = 0;
    //ekran menu
    private int menuScreen = 0;
    //ekran rozgrywki
    private int gameScreen = 1;
    //ekran autora
    private int authorScreen = 2;
    // ekran pomocy
    private int helpScreen = 3;
    //ekran wyniku
    private int scoreScreen = 4;
    //ekran powitalny
    private int splashScreen = 5;
    //ekran smierci
    private int gameOverScreen = 6;
    //ekran nicku
    private int nickScreen = 7;
    //ekran miasta
    private int cityScreen = 8;
    //ekran sterowania
    private int controlsScreen = 9;

    //indeks menu
    private int menuIndex = 0;
    //tablica pomocy
    private String[] helpLines = {"Wejdź jak najwyżej po", "piorunochronie.", "Zostań hardkorem!", "",
            "sterowanie:", "4 - unik w lewo", "6 - unik w prawo", "5,8 - opuszczanie"};
    //tablica informacji o autorze
    private String[] authorLines = {"autor:", "Jan Kowalski", "", "www.game.example", "Example Studio 2009",
            "studio.example "};

    //tablica stringow do wyswietlenia info o najlepszym osiagnieciu i mecie
    private String[] scoreLines = {"Twój rekord:", "", "poziom:", "", ""};

    //tablica stringow do wyswietlenia menu death
    private String[] gameOverItems = {"Restart", "Wyślij wynik", "Menu"};
    //tablica przypisania znakow do klawiszy numerycznych
    private char[][] keypadChars = {{'1'}, {'a', 'b', 'c', '2'}, {'d', 'e', 'f', '3'}, {'g', 'h', 'i', '4'},
            {'j', 'k', 'l', '5'}, {'m', 'n', 'o', '6'}, {'p', 'q', 'r', 's', '7'}, {'t', 'u', 'v', '8'},
            {'w', 'x', 'y', 'z', '9'}};

    //polozenie kursora pisania nicku
    private int nameCursor = -1;
    // string z nickiem uzytkownika
    private char[] nameBuffer = {'_', ' ', ' ', ' ', ' ', ' ', ' ', ' '};
    /**
     * Backing arrays for the nick and the city; keyPressed points nameBuffer at one of them, and
     * the soft key turns that array into nick or city.
     */
    private char[] nickChars = {'_', ' ', ' ', ' ', ' ', ' ', ' ', ' '};
    private char[] cityChars = {'_', ' ', ' ', ' ', ' ', ' ', ' ', ' '};

    /**
     * Multi-tap state: charIndex is the next letter within the key's list, lastKey the key code of
     * the pending letter, lastKeyTime when it was typed.
     */
    public int charIndex = 0;
    public int lastKey = 0;
    public int maxNameLength = 8;
    public long lastKeyTime = 0;
    /**
     * After keyTimeout ms without a key, run commits a pending letter by moving nameCursor to the
     * next slot.
     */
    public int keyTimeout = 2000;
    /**
     * charPending means a letter at nameCursor waits to be committed; newCharPending means the
     * slot at nameCursor is still empty, so the next digit writes there without advancing.
     */
    public boolean charPending = false;
    public boolean newCharPending = true;
    /**
     * Trimmed texts cut from nickChars and cityChars by the soft key; both go into the score
     * message built in run.
     */
    public String nick = "";
    public String city = "";

    //dopelnienie odstepow pomiedzy linijkami
    private int lineGap = 2;

    /**
     * Opened and closed inside saveSettings and loadSettings; being static, every instance shares
     * this handle.
     */
    public static RecordStore recordStore = null;

    //tu przechowujemy rekord
    private int bestFloor = 0;

    /**
     * Number of splash images; run advances splashIndex once per second up to splashCount - 1 and
     * then stops.
     */
    private int splashCount = 2;
    private int splashIndex = 0;

    //czy gra wystartowala juz
    private boolean gameStarted = false;
    //flaga nowego rekordu
    private boolean newRecord = false;
    //czas wyswietlania efektu przywalenia
    private int hitDisplayMillis = 500;
    //czas przywalenia w obiekt
    private long hitTime = 0;
    //flaga widocznosci efektu przywalenia
    private boolean hitVisible = false;
    //wspolrzedna Y efektu przywalenia
    private int hitY = 0;

    //flaga pierwszego uruchomienia
    private boolean firstRun = true;

    //wysokosc bohatera
    public int heroY = 0;
    //pozycja lewego obiektu
    public int leftObstacleRawY = 0;
    // pozycja prawego obiektu
    public int rightObstacleRawY = 0;
    // pozycja ptaka
    public int birdRawX = 0;
    /**
     * Set by the soft key on the city screen once a city was typed; run sends the score on its
     * next tick and clears it.
     */
    public boolean sendScore = false;

    //czy jestesmy w trybie bonusowym
    public boolean bonusMode = false;
    // rodzaj elementu po lewo
//element 0 - super
//1 - doniczka
//2 - cegla
//3 - butelka
    public int leftObstacleKind = 0;
    //rodzaj elementu po prawo
    public int rightObstacleKind = 0;
    //czas poczatkowy odliczania do konca bonusu
    public long countdownStart = 0;
    // szybkosc odliczania
    public int countdownInterval = 1000;
    //licznik odliczania do konca bonusu
    public int countdown = countdownInterval / 1000;

    //czas trwania pauzy
    public long pauseDuration = 0;
    //czas wejscia w pauze
    public long pauseStartTime = 0;

    //liczba melodii
    public int musicCount = 7;
    //aktualnie uzywany player
    public Player currentPlayer;
    //tablica playerow muzyki
    public Player[] musicPlayers = null;
    //czy widoczny tekst
    public boolean blinkOn = false;


    /**
     * Order matters: settings load before the phone id check, and the thread starts last, after
     * images, players, font and random exist, because run calls repaint and paint reads them.
     */
    public HardkorCanvas(HardkorMIDlet midlet) {
        setFullScreenMode(true);

        this.midlet = midlet;

        //wczytanie obrazków
        loadImages();

        //wczytanie muzy
        loadMusic();

        // wczytek z pamieci
        loadSettings();

        System.out.println("wczytalem phonie id: " + phoneId);

        // A zero id means no record was read (loadSettings keeps the default) or a stored zero;
        // the current time becomes the id and is saved at once, so later runs read the same value.
        if (phoneId == 0) {
            phoneId = System.currentTimeMillis();
            saveSettings();
            System.out.println("zapisalem phonie id: " + phoneId);
        }

        //ustawienie pozycji babci
        grannyX = 117;
        // grannyYOffset of -4 is added when drawing, so she appears at world y 156.
        grannyY = 160;

        //font
        textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = textFont.getHeight();
        // Seeded from the clock; randomInRange draws from this generator for windows, objects,
        // birds and granny frames.
        random = new Random();
        random.setSeed(System.currentTimeMillis());

        //utworzenie watku rysujacego
        gameThread = new Thread(this);

        //czas ostatniej akcji
        lastActionTime = System.currentTimeMillis();

        //ustawiamy informacje o muzie
        if (musicOn)
            mainMenuItems[1] = "Dźwięk wł";
        else
            mainMenuItems[1] = "Dźwięk wył";

        // The app starts on the splash; keyPressed leaves it on any key, and screen is set to
        // splashScreen only here.
        screen = splashScreen;

        // The only start of the thread; run keeps looping while running is true.
        gameThread.start();
    }

    /**
     * Player slots: 0 is the looping menu music, 1 to 3 the impact sounds whose index equals the
     * object kind (flowerpot, brick, bottle), 4 the window hit, 5 the bird, 6 the splash and bonus
     * sound. All creation shares one try, so a failure leaves that slot and every later one null,
     * and playMusic and stopMusic then only log.
     */
    private void loadMusic() {
        try {
            musicPlayers = new Player[musicCount];

            musicPlayers[0] = createPlayer("/music.mid", "audio/midi");
            musicPlayers[1] = createPlayer("/doniczka.wav", "audio/x-wav");
            musicPlayers[2] = createPlayer("/cegla.wav", "audio/x-wav");
            musicPlayers[3] = createPlayer("/butelka.wav", "audio/x-wav");
            musicPlayers[4] = createPlayer("/babka.wav", "audio/x-wav");
            musicPlayers[5] = createPlayer("/ptak.wav", "audio/x-wav");
            musicPlayers[6] = createPlayer("/hardkor.wav", "audio/x-wav");

        } catch (Exception e) {
            System.out.println("blad podczas ladowania muzy: " + e);
        }
    }


    /**
     * Creates every sprite from the jar root and only then copies sizes into the dimension fields.
     * One try covers everything, so a failing image skips the rest of the block and leaves later
     * images null and later sizes at 0.
     */
    private void loadImages() {
        try {
            // Ładowanie spritów
            // Parter
            groundImage = Image.createImage("/dol.png");
            // Ścianka
            tileImage = Image.createImage("/tile.png");
            // Bohater
            heroLeftImage = Image.createImage("/hero_left.png");
            heroRightImage = Image.createImage("/hero_right.png");

            // Okno
            windowImage = Image.createImage("/window.png");
            // Spadajace obiekty
            leftObstacleImage = Image.createImage("/bam2.png");
            // Both object images start as the bam2 image and are replaced at each spawn by the
            // brick, bottle, flowerpot or super image.
            rightObstacleImage = Image.createImage("/bam2.png");
            flowerpotImage = Image.createImage("/doniczka.png");

            logoImage = Image.createImage("/logo.png");
            bamEffectImage = Image.createImage("/bam2.png");

            brickImage = Image.createImage("/brick.png");
            superImage = Image.createImage("/super.png");

            bottleImage = Image.createImage("/butelka.png");

            // Pobieranie wysokości parteru i szerokości
            groundHeight = groundImage.getHeight();
            groundWidth = groundImage.getWidth();
            // Pobieranie wysokości i szerokości kafelka parteru
            tileHeight = tileImage.getHeight();
            tileWidth = tileImage.getWidth();
            // Pobieranie szerokości i wysokości elementu do uniku
            obstacleWidth = leftObstacleImage.getWidth();
            obstacleHeight = leftObstacleImage.getHeight();
            // Pobieranie wysokości i szerokości obramowania okna
            windowWidth = windowImage.getWidth();
            windowHeight = windowImage.getHeight();

            logoHeight = logoImage.getHeight();

            // These array sizes fix the frame counts that the animation counters in updateGame
            // cycle through.
            grannyImages = new Image[2];
            hitLeftImages = new Image[2];
            hitRightImages = new Image[2];
            birdImages = new Image[2];

            figureImages = new Image[6];
            splashImages = new Image[splashCount];

            splashImages[0] = Image.createImage("/splash1.png");
            splashImages[1] = Image.createImage("/splash2.jpg");

            // Loads numbered frames, for example /babka1.png and /babka2.png, /hit1L.png and
            // /hit2L.png.
            for (int i = 0; i < 2; i++) {
                grannyImages[i] = Image.createImage("/babka" + (i + 1) + ".png");
                hitLeftImages[i] = Image.createImage("/hit" + (i + 1) + "L.png");
                hitRightImages[i] = Image.createImage("/hit" + (i + 1) + "R.png");
                birdImages[i] = Image.createImage("/bird" + (i + 1) + ".png");
            }

            for (int i = 0; i < 6; i++) {
                figureImages[i] = Image.createImage("/a" + (i + 1) + ".png");
            }
            // hitImageWidth places the left hit frame so its right edge ends 2 px past the centre
            // line.
            hitImageWidth = hitLeftImages[0].getWidth();
            //wysokosc i szerokosc figury
            figureHeight = figureImages[0].getHeight();
            figureWidth = figureImages[0].getWidth();


        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Blad ladowania obrazkow");
        }
    }

    /**
     * realize and prefetch run at load time, so a later start has fewer resources to acquire. Each
     * call also stores the player in currentPlayer, so after loadMusic it refers to slot 6.
     */
    private Player createPlayer(String path, String type) throws IOException, MediaException {
        System.out.println("laduje plik: " + path);
        currentPlayer = Manager.createPlayer(getClass().getResourceAsStream(path), type);
        currentPlayer.realize();
        currentPlayer.prefetch();
        return currentPlayer;
    }

    /**
     * Rewinds to 0 before starting, so a repeated sound restarts instead of resuming; with loop
     * set, setLoopCount(-1) repeats it without end. Does nothing while musicOn is false, and any
     * failure, such as a null slot, is only logged.
     */
    private void playMusic(int musicNum, boolean loop) {
       if (musicOn) {

           try {
                musicPlayers[musicNum].setMediaTime(0);
                if (loop)
                    musicPlayers[musicNum].setLoopCount(-1);
                musicPlayers[musicNum].start();
            } catch (Exception e) {
                System.out.println(musicNum + " blad w play music: " + e);
            }
        }
    }

    /**
     * Not gated by musicOn, so turning sound off can still stop the running menu music; failures
     * are only logged.
     */
    private void stopMusic(int musicNum) {
        try {
            musicPlayers[musicNum].stop();
        } catch (Exception e) {
            System.out.println(musicNum + " blad w stop music: " + e);
        }
    }

    /**
     * Clears per-round state and refreshes lastActionTime, so with jumpReady false the hero waits
     * readyDelay (1000 ms) or a FIRE press before moving. bestFloor, screen and gameStarted are
     * left to the caller.
     */
    private void resetRound() {
        collided = false;
        heroLane = laneCenter;
        heroY=0;
        leftObstacleRawY = 0;
        rightObstacleRawY = 0;

        leftWindowOpen = false;
        rightWindowOpen = false;
        leftObstacleFalling = false;
        rightObstacleFalling = false;

        // heroPixelY is zeroed with heroY because paint and the collision tests read it before
        // updateGame recomputes it.
        heroPixelY = 0;
        climbing = true;
        ducking = false;
        leftHitFlag = false;
        rightHitFlag = false;
        collided = false;

        birdActive = false;
        collisionOffset = 0;
        windowOpenTime = 0;
        jumpReady = false;
        hitVisible = false;

        newRecord = false;
        // With roundFinished false, updateGame no longer switches straight to the game over
        // screen.
        roundFinished = false;
        sendScore = false;

        floorCount = 0;
        lastActionTime = System.currentTimeMillis();
    }


    /**
     * grannyYOffset lifts the granny sprite 4 px; heroPixelY is heroY in whole pixels, 0 here
     * since heroY starts at 0.
     */
    private int grannyYOffset = -4;
    private int heroPixelY = heroY / 100;

    /**
     * One tick per pass: splash timing, blink and bonus countdown timers, game update, name-entry
     * timeout and score sending, pause tracking, then a synchronous repaint and a sleep. Any
     * exception in a tick is swallowed and the loop goes on with the next.
     */
    public final void run() {
        long sleepTime = 20L;
        // soundPlayed lets the splash sound play only once, on the first splash change.
        boolean soundPlayed = false;
        long blinkTime = 0;
        long splashTime = System.currentTimeMillis();

        while (running) {
            try {
                long tickStartTime = System.currentTimeMillis();

                // Each second on the splash moves to the next image until the last; with two
                // images the switch happens once, about 1 s after start.
                if (screen == splashScreen)
                    if (System.currentTimeMillis() - splashTime > 1000) {
                        splashTime = System.currentTimeMillis();
                        if (splashIndex < splashCount - 1) {
                            splashIndex++;
                            if (!soundPlayed) {
                                playMusic(6, false);
                                soundPlayed = true;
                            }
                        }
                    }

                // blinkOn flips every 500 ms; paint uses it for the splash prompt and for the last
                // seconds of the bonus counter.
                if (System.currentTimeMillis() - blinkTime > 500){
                    if (blinkOn)
                        blinkOn = false;
                    else
                        blinkOn = true;
                    blinkTime = System.currentTimeMillis();
                }

                // Bonus countdown: once per countdownInterval ms on the game screen it drops by
                // one. Starting from 10 it reaches 0 after about 10 s, and bonusMode ends on the
                // next check about a second later. Off the game screen nothing changes.
                if (System.currentTimeMillis() - countdownStart > countdownInterval) {
                    if (screen == gameScreen) {
                        if (countdown > 0) {
                            countdown--;
                            countdownStart = System.currentTimeMillis();
                        } else
                            bonusMode = false;

                    }
                }


                // Game logic runs only on the game screen, so any other screen freezes the round.
                if (screen == gameScreen)
                    updateGame();

                // Multi-tap auto-commit: after keyTimeout ms with a letter pending, the cursor
                // moves to the next slot and marks it with '_'. In the last slot (cursor 7 of 8)
                // the letter stays pending.
                if ((screen == nickScreen) || (screen == cityScreen)) {
                    if (System.currentTimeMillis() - lastKeyTime > keyTimeout) {
                        if (charPending)
                            if ((nameCursor >= 0) && (nameCursor < maxNameLength - 1)) {
                                nameCursor++;
                                charIndex = 0;
                                nameBuffer[nameCursor] = '_';

                                charPending = false;
                                newCharPending = true;
                            }
                    }
                    // The text phoneId,nick,city,floorCount is encrypted with XteaCipher and
                    // handed to midlet.post; any exception is dropped. Setting screen to
                    // gameScreen while roundFinished is still true makes the next updateGame move
                    // on to the game over screen with the first item selected.
                    if (sendScore){

                        try {
                            byte[] c = new XteaCipher("CHANGE_ME_SCORE_ENCRYPTION_KEY".getBytes()).encrypt((phoneId + "," + nick+","+city+","+floorCount).getBytes());
                            midlet.post(c);
                        } catch (Exception e) {
                        }
                        sendScore = false;
                        screen = gameScreen;
                    }
                }

                // While paused in the menu, pauseDuration tracks the pause length since
                // pauseStartTime, which is stamped when the soft key leaves the game.
                if ((screen == menuScreen) && gameStarted)
                    pauseDuration = System.currentTimeMillis() - pauseStartTime;

                // serviceRepaints waits for the requested paint to finish, so each frame is drawn
                // before the tick's work time is measured.
                repaint();
                serviceRepaints();

                // timeout never exceeds sleepTime, so each tick always sleeps 20 ms on top of the
                // frame's own work.
                long timeout = sleepTime - (System.currentTimeMillis() - tickStartTime);

                if (timeout < sleepTime)
                    timeout = sleepTime;

                Thread.sleep(timeout);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Puts the '_' cursor mark at index 0 and spaces everywhere else, for any buffer length; used
     * when name entry opens and when city entry goes back to the nick.
     */
    private static void resetName(char[] buffer) {
        //zerowanie
        for (int i = 0; i < buffer.length; i++) {

            if (i == 0)
                buffer[i] = '_';
            else
                buffer[i] = ' ';
        }
    }

    /**
     * Advances one tick of the round. Movement, floor counting, spawning, collisions and the fall
     * after a hit run only once jumpReady is set; the hero frame, hit effect timeout, readyDelay
     * check, game over switch and pause reset run every tick.
     */
    private void updateGame() {
        //ruch planszy
        if (jumpReady) {
            //ruch planszy do gory
            if (climbing && !leftHitFlag && !rightHitFlag && !ducking && (collided != true) && heroLane == laneCenter) {
                // Climb step in hundredths of a pixel: 220 per tick in bonus mode, 169 otherwise,
                // only in the centre lane while not ducking, collided or blocked by a hit flag.
                if (bonusMode)
                    heroY += 220 + speedBonus;
                else
                    heroY += ((int) (1.69f * 100.0f)) + speedBonus;
            }

            // Ducking slides down 343 hundredths per tick, about twice the normal climb, and stops
            // once heroPixelY is 4 or less.
            if (ducking && (heroPixelY > 4) && (collided != true)) {
                heroY -= ((int) (3.43f * 100.0f)) + speedBonus;
            }

            // heroPixelY feeds everything below. floorCount counts whole tiles covered by
            // heroPixelY + groundHeight + figureHeight: heroPixelY 100, groundHeight 30,
            // figureHeight 25 and tileHeight 20 give 155 / 20 = 7. windowY is the screen y of the
            // middle of tile row floorCount - 1: 100 + 220 - 30 - 140 + 10 = 160, growing as the
            // hero climbs until the floor changes.
            heroPixelY = heroY / 100;


            //obliczenie aktualnego pietra
            floorCount = (heroPixelY + groundHeight + figureHeight) / tileHeight;
            //pozycja elementu
            windowY = heroPixelY + 220 - groundHeight - floorCount * tileHeight + tileHeight / 2;

            // Difficulty follows the current floor every tick, so ducking down past a boundary
            // lowers it again.
            setDifficulty(floorCount);

            // A window opens at most once per floor (lastWindowFloor), and only once that
            // floor's middle has scrolled below 110 - figureHeight. Floors 0 to 2 never get
            // windows. Each free side opens with a one-in-three chance.
            if ((110 < windowY + figureHeight) && (lastWindowFloor != floorCount))
                if (floorCount > 2) {
                    if (!leftWindowOpen)
                        if (randomInRange(0, 2) == 1) {
                            leftWindowOpen = true;
                            lastWindowFloor = floorCount;
                            windowOpenTime = System.currentTimeMillis();
                        }
                    if (!rightWindowOpen)
                        if (randomInRange(0, 2) == 1) {
                            rightWindowOpen = true;
                            lastWindowFloor = floorCount;
                            windowOpenTime = System.currentTimeMillis();
                        }
                }


            //animacja kolizji
            //animacja przywalenia w obiekt
            if (leftWindowOpen || rightWindowOpen) {
                // Time since the windows opened, minus the time spent paused in the menu
                // (pauseDuration), so the window timeline does not advance during a pause. The
                // frames run 0 until 400 ms, then 1, then 2 (800 to 1300 ms, the only frame that
                // can hit), then 1, then 0, and both windows close after 1800 ms. Every step
                // shifts by 100 ms when both sides are open.
                long windowTime = System.currentTimeMillis() - pauseDuration - windowOpenTime;
                int offset = 0;

                if (leftWindowOpen && rightWindowOpen)
                    offset = 100;
                if (windowTime <= 400 + offset)
                    hitFrame = 0;

                if ((windowTime > 400 + offset) && (windowTime <= 800 + offset))
                    hitFrame = 1;

                if ((windowTime > 800 + offset) && (windowTime <= 1300 + offset))
                    hitFrame = 2;

                if ((windowTime > 1300 + offset) && (windowTime <= 1600 + offset))
                    hitFrame = 1;

                if ((windowTime > 1600 + offset) && (windowTime <= 1800 + offset))
                    hitFrame = 0;

                if (windowTime > 1800 + offset) {
                    leftWindowOpen = false;
                    rightWindowOpen = false;
                }
            }


            //tworzenie spadajacego obiektu - po lewo lub po prawo
            if (System.currentTimeMillis() - obstacleSpawnTime > obstacleInterval)
                if (floorCount > 2) {
                    // A spawn attempt comes every obstacleInterval ms above floor 2. r1 picks the
                    // side, 1 left or 2 right, a one-in-four chance each, while 0 or 3, or a busy
                    // side, spawn nothing. r2 picks the kind: 3 to 5 brick, 2 bottle, 1 flowerpot,
                    // 0 super, which bonus mode turns into a flowerpot. The timer restarts whether
                    // or not anything spawned.
                    int r1, r2;
                    r1 = randomInRange(0, 3);
                    r2 = randomInRange(0, 5);

                    if ((r1 == 1) && (!leftObstacleFalling)) {

                        leftObstacleFalling = true;

                        //element 0 - super
                        //1 - doniczka
                        //2 - cegla
                        //3 - butelka

                        if (r2 >= 3) {
                            leftObstacleImage = brickImage;
                            leftObstacleKind = 2;
                        } else {
                            if (r2 == 2) {
                                leftObstacleImage = bottleImage;
                                leftObstacleKind = 3;
                            } else if (r2 == 1) {
                                leftObstacleImage = flowerpotImage;
                                leftObstacleKind = 1;
                            } else if (r2 == 0)
                                if (!bonusMode) {
                                    leftObstacleImage = superImage;
                                    leftObstacleKind = 0;
                                } else {
                                    leftObstacleImage = flowerpotImage;
                                    leftObstacleKind = 1;
                                }
                        }

                        obstacleHeight = leftObstacleImage.getHeight();
                        obstacleWidth = leftObstacleImage.getWidth();

                        // Starts just above the top edge: paint translates by heroY / 100, so raw
                        // y -heroY - height * 100 lands at screen y -obstacleHeight.
                        leftObstacleRawY = -heroY - obstacleHeight * 100;

                    } else if ((r1 == 2) && (!rightObstacleFalling)) {

                        rightObstacleFalling = true;

                        if (r2 >= 3) {
                            rightObstacleImage = brickImage;
                            rightObstacleKind = 2;
                        } else {
                            if (r2 == 2) {
                                rightObstacleImage = bottleImage;
                                rightObstacleKind = 3;
                            } else if (r2 == 1) {
                                rightObstacleImage = flowerpotImage;
                                rightObstacleKind = 1;
                            } else if (r2 == 0) {
                                if (!bonusMode) {
                                    rightObstacleImage = superImage;
                                    rightObstacleKind = 0;
                                } else {
                                    rightObstacleImage = flowerpotImage;
                                    rightObstacleKind = 1;
                                }
                            }
                        }

                        obstacleHeight = rightObstacleImage.getHeight();
                        // Same start position for the right side, using that image's height.
                        rightObstacleRawY = -heroY - obstacleHeight * 100;
                    }
                    obstacleSpawnTime = System.currentTimeMillis();
                }

            //tworzenie ptaka
            if (System.currentTimeMillis() - birdSpawnTime > birdInterval) {

                // Birds appear only above floor 5, with a one-in-four chance per birdInterval, and
                // play sound 5 on spawn; the timer restarts after every attempt.
                if (floorCount > 5) {
                    int r1 = randomInRange(0, 3);

                    if ((r1 == 1) && (!birdActive)) {
                        birdActive = true;
                        // Starts one bird width off the left edge, in hundredths of a pixel.
                        birdRawX = -birdImages[0].getWidth() * 100;
                        // birdY is kept in world coordinates: -heroPixelY plus a random 0 to 110 -
                        // figureHeight puts it at that screen height now, and it then drifts down
                        // the screen while the hero keeps climbing.
                        birdY = -heroPixelY + randomInRange(0, 110 - figureHeight);
                        playMusic(5, false);
                    }
                    birdSpawnTime = System.currentTimeMillis();
                }
            }

            // Falling objects move 275 hundredths of a pixel per tick in world coordinates; a side
            // stops once its top reaches screen y 220, the bottom edge.
            if (leftObstacleFalling)
                if (leftObstacleRawY / 100 < -heroPixelY + 220)
                    leftObstacleRawY = leftObstacleRawY + ((int) (2.75f * 100));
                else
                    leftObstacleFalling = false;

            if (rightObstacleFalling)
                if (rightObstacleRawY / 100 < -heroPixelY + 220)
                    rightObstacleRawY = rightObstacleRawY + ((int) (2.75f * 100));
                else
                    rightObstacleFalling = false;

            // Whole-pixel world positions used by the collision tests below.
            leftObstacleY = leftObstacleRawY / 100;
            rightObstacleY = rightObstacleRawY / 100;

            // The bird flies right 293 hundredths per tick and is retired once its x reaches 176,
            // the right edge.
            if (birdActive)
                if (birdRawX / 100 < 176)
                    birdRawX = birdRawX + (int) (2.93 * 100);
                else
                    birdActive = false;

            birdX = birdRawX / 100;


            // The two sides cancel the heroPixelY terms, so this holds when windowY lies between
            // 110 - figureHeight and 110. That means the open window row overlaps the hero, who is
            // always drawn centred on screen y 110. Only the lit frame 2 hits, never in bonus
            // mode, and the left window misses only when the hero is in the right lane.
            if ((-heroPixelY + 110 + figureHeight / 2 >= (windowY - heroPixelY + figureHeight / 2)) && (-heroPixelY + 110 - figureHeight / 2 <= (windowY - heroPixelY + figureHeight / 2)))
                if (hitFrame == 2)
                    if ((leftWindowOpen) && (heroLane != laneRight) && !collided && (lastWindowFloor == floorCount) && !bonusMode) {
                        // hitVisible shows the bam effect at hitY; updateGame hides it
                        // hitDisplayMillis (500 ms) after hitTime.
                        collided = true;
                        hitVisible = true;
                        hitY = (windowY - heroPixelY + figureHeight / 2) - bamEffectImage.getHeight();
                        hitTime = System.currentTimeMillis();
                        playMusic(4, false);
                    }
            if ((-heroPixelY + 110 + figureHeight / 2 >= (windowY - heroPixelY + figureHeight / 2)) && (-heroPixelY + 110 - figureHeight / 2 <= (windowY - heroPixelY + figureHeight / 2)))
                if (hitFrame == 2)
                    if ((rightWindowOpen) && (heroLane != laneLeft) && !collided && (lastWindowFloor == floorCount) && !bonusMode) {
                        collided = true;
                        hitVisible = true;
                        hitY = (windowY - heroPixelY + figureHeight / 2) - bamEffectImage.getHeight();
                        hitTime = System.currentTimeMillis();
                        playMusic(4, false);
                    }


            // Bird hit: the hero band, screen y 110 plus or minus figureHeight / 2 moved into
            // world coordinates, must reach from the bird's top to its middle, and the bird's x
            // span must overlap the figure centred on x 88. The lane does not matter, no sound
            // plays, and bonus mode protects the hero.
            if ((-heroPixelY + 110 - figureHeight / 2 <= (birdY + birdImages[0].getHeight() / 2)))
                if ((-heroPixelY + 110 + figureHeight / 2 >= birdY))
                    if (birdX + birdImages[0].getWidth() >= (88 - figureWidth / 2))
                        if (birdX <= (88 + figureWidth / 2))
                            if (!collided && !bonusMode) {
                                collided = true;
                                hitVisible = true;
                                hitY = birdY;
                                hitTime = System.currentTimeMillis();
                            }


            // Right object hit: it must overlap the hero from the figure's top down to a quarter
            // of its height below centre, with the hero in the centre or right lane. Kinds 1 to 3
            // end the climb and play the sound with the same index. Kind 0, the super item, starts
            // a 10-second bonus only from the right lane; in the centre lane it passes through.
            if (rightObstacleFalling && !collided && !bonusMode)
                if (rightObstacleY + rightObstacleImage.getHeight() >= -heroPixelY + 110 - figureHeight / 2)
                    if (rightObstacleY <= -heroPixelY + 110 + figureHeight / 4) {
                        if (heroLane != laneLeft) {
                            if (rightObstacleKind > 0) {
                                if (!bonusMode) {
                                    collided = true;
                                    hitVisible = true;
                                    hitY = rightObstacleY;
                                    hitTime = System.currentTimeMillis();
                                    playMusic(rightObstacleKind, false);
                                }
                            } else if (heroLane == laneRight) {
                                bonusMode = true;
                                playMusic(6, false);
                                countdown = 10;
                                countdownStart = System.currentTimeMillis();
                            }
                        }
                    }

            // Left mirror of the test above: the left or centre lane is reached, and the super
            // item counts only in the left lane.
            if (leftObstacleFalling && !collided && !bonusMode)
                if (leftObstacleY + leftObstacleImage.getHeight() >= -heroPixelY + 110 - figureHeight / 2)
                    if (leftObstacleY <= -heroPixelY + 110 + figureHeight / 4) {
                        if (heroLane != laneRight) {
                            if (leftObstacleKind > 0) {
                                if (!bonusMode) {
                                    collided = true;
                                    hitVisible = true;
                                    hitY = leftObstacleY;
                                    hitTime = System.currentTimeMillis();
                                    playMusic(leftObstacleKind, false);
                                }
                            } else if (heroLane == laneLeft) {
                                bonusMode = true;
                                countdownStart = System.currentTimeMillis();
                                countdown = 10;
                                playMusic(6, false);
                            }
                        }
                    }


            // After a hit the figure drops 4 px per tick until collisionOffset reaches 110 +
            // figureHeight - 4, below the bottom edge; figureHeight 30 takes 34 ticks to reach
            // 136. Only then is the record checked and the round marked finished, which stops this
            // block from running again.
            if (collided && !roundFinished) {
                if (collisionOffset < 110 + figureHeight - 4)
                    collisionOffset = collisionOffset + 4;
                else {
                    // The record only rises; saveSettings writes it with the sound flag and the
                    // phone id.
                    if (floorCount > bestFloor) {
                        newRecord = true;
                        bestFloor = floorCount;
                        saveSettings();
                    }

                    roundFinished = true;
                }
            }


            //animacja babci i ptaków
            if (System.currentTimeMillis() - lastActionTime > 300){
                // Every 300 ms once moving, the granny gets a random frame and the bird frame
                // toggles. Refreshing lastActionTime here also holds off readyDelay, which sets
                // jumpReady only after 1000 ms without a refresh.
                if (jumpReady){
                    //animacja babci
                    grannyFrame = randomInRange(0, 1);

                    //animacja ptaków
                    if (birdFrame < 1)
                        birdFrame++;
                    else
                        birdFrame = 0;
                    lastActionTime = System.currentTimeMillis();
                }
            }
        }

        //animacja bohatera
        if (System.currentTimeMillis() - animStepTime > 100){
            // The figure cycles its six frames, one per 100 ms, only once jumpReady is set, so a
            // full cycle takes 600 ms.
            if (jumpReady) {
                if (figureFrame < 5)
                    figureFrame++;
                else
                    figureFrame = 0;
                animStepTime = System.currentTimeMillis();
            }
        }

        //animacja przywalenia w obiekt
        if (System.currentTimeMillis() - hitTime > hitDisplayMillis)
            hitVisible = false;


        //info o tym, czy rusza nam sie plansza
        //i czy skaczemy
        if (System.currentTimeMillis() - lastActionTime > readyDelay)
           jumpReady = true;

        // A finished round moves from the game screen to game over with the first item, Restart,
        // selected; other screens are left alone.
        if (roundFinished)
            if (screen == gameScreen) {
                menuIndex = 0;
                screen = gameOverScreen;
            }

        // pauseDuration only corrects the window timeline, so it is cleared whenever no window is
        // open and no bonus runs; otherwise a later window would start shifted by an old pause.
        if (!leftWindowOpen && !rightWindowOpen && !bonusMode)
            pauseDuration = 0;

    }


    /**
     * Table by floor: below 10, objects every 4000 ms and birds every 3000 ms; 10 to 19 give 3000
     * and 3000; 20 to 29 give 3000 and 2000; 30 to 39 give 1500 and 1000; 40 and up give 1000 and
     * 500. The parameter shadows the field of the same name.
     */
    private void setDifficulty(int floorCount) {

        if (floorCount < 10) {
            obstacleInterval = 4000;
            birdInterval = 3000;
            return;
        } else if ((floorCount >= 10) && (floorCount < 20)) {
            obstacleInterval = 3000;
            birdInterval = 3000;
            return;
        } else if ((floorCount >= 20) && (floorCount < 30)) {
            obstacleInterval = 3000;
            birdInterval = 2000;
            return;
        } else if ((floorCount >= 30) && (floorCount < 40)) {
            obstacleInterval = 1500;
            birdInterval = 1000;
            return;
        } else {
            obstacleInterval = 1000;
            birdInterval = 500;
            return;
        }
    }


    /**
     * Draws a fixed 176 by 220 layout centred on 88,110. The splash returns early, the menu-family
     * screens draw the logo and a framed panel, and the game-family screens draw the scrolling
     * world with an overlay for game over, name entry or controls.
     */
    public final void paint(Graphics g) {
        g.setFont(textFont);



        // Splash: the first image on white, the second on black with a blinking prompt strip along
        // the bottom edge.
        if (screen == splashScreen){
            g.setClip(0, 0, 176, 220);
            if (splashIndex < 1)
                g.setColor(0xffffff);
            else
                g.setColor(0x000000);
            g.fillRect(0, 0, 176, 220);

            g.drawImage(splashImages[splashIndex], 88, 110, Graphics.HCENTER | Graphics.VCENTER);

            if (splashIndex > 0){
                g.setColor(0x000000);
                g.fillRect(0, 220 - fontHeight - 4, 176, fontHeight + 8);
                if (blinkOn) {
                    g.setColor(0xff0000);
                    g.drawString("naciśnij fire", 88, 220 - fontHeight - 2, Graphics.HCENTER | Graphics.TOP);
                }
            }

            return;
        }



        // Menu, author, help, score and any other screen value take this branch; game, controls,
        // game over and the name screens draw the game world instead.
        if ((screen != gameScreen)
                && (screen != controlsScreen)
                && (screen != gameOverScreen)
                && (screen != nickScreen)
                && (screen != cityScreen)
                ){
            g.setClip(0, 0, 176, 220);

            g.setColor(0x000000);

            g.fillRect(0, 0, 176, 220);


            g.drawImage(logoImage, 88, 11, Graphics.HCENTER | Graphics.TOP);


            //tlo menu
            g.setColor(0xffffff); //white

            // White border 2 px around the black panel drawn next. With marginPercent 10 the panel
            // spans x 17, 140 px wide; vertically it starts at 20 percent and covers 60 percent of
            // 220 + logoHeight, so a 40 px logo gives y 52 and 156 px of height.
            g.fillRect( (marginPercent * 176) / 100 - 2,
                    (((100 - panelSize) / 2 * (220 + logoHeight)) / 100) - 2,
                    ((100 - 2 * marginPercent) * 176) / 100 + 4,
                    (panelSize * (220 + logoHeight)) / 100 + 4
                    );

            g.setColor(0x000000); //black
            g.fillRect((marginPercent * 176) / 100,
                    ((100 - panelSize) / 2 * (220 + logoHeight)) / 100,
                    ((100 - 2 * marginPercent) * 176) / 100,
                    (panelSize * (220 + logoHeight)) / 100);

            //sposób wyswietlania
            g.setColor(0xffffff); //white

            //dopasowanie napisu w srodku
            if (screen == menuScreen) {
                //polozenie startowe rysowania
                if (gameStarted)
                    mainMenuItems[0] = "Kontynuuj";
                else
                    mainMenuItems[0] = "Nowa gra";

                // Centres the item block around (220 + logoHeight) / 2, half the logo height below
                // the screen middle; six items with fontHeight 14 and lineGap 2 take 96 px, so a
                // 40 px logo starts drawing at (260 - 96) / 2 = 82.
                int mainMenuStartHeight = (220 + logoHeight - mainMenuItems.length * (fontHeight + lineGap)) / 2;


                // The item at menuIndex is drawn red, every other one white.
                for (int i = 0; i < mainMenuItems.length; i++) {
                    if (menuIndex == i)
                        g.setColor(0xff0000); //czerwony
                    else
                        g.setColor(0xffffff);

                    g.drawString(mainMenuItems[i], 88, i * (fontHeight + lineGap) + mainMenuStartHeight, Graphics.HCENTER | Graphics.TOP);
                }
            } else if (screen == authorScreen) {
                int authorStartHeight = (220 + logoHeight - authorLines.length * (fontHeight + lineGap)) / 2;

                g.setColor(0xffffff);
                for (int i = 0; i < authorLines.length; i++) {
                    g.drawString(authorLines[i], 88, i * (fontHeight + lineGap) + authorStartHeight, Graphics.HCENTER | Graphics.TOP);
                }
            } else if (screen == helpScreen) {
                int helpStartHeight = (220 + logoHeight - helpLines.length * (fontHeight + lineGap)) / 2;

                g.setColor(0xffffff);
                for (int i = 0; i < helpLines.length; i++) {
                    g.drawString(helpLines[i], 88, i * (fontHeight + lineGap) + helpStartHeight, Graphics.HCENTER | Graphics.TOP);
                }
                // Left soft-key label; select on this screen opens HardkorMIDlet.wapUrl through
                // midlet.openUrl.
                g.drawString("Więcej", 2, 220 - fontHeight - 2, Graphics.LEFT | Graphics.TOP);

            } else if (screen == scoreScreen) {
                int scoreStartHeight = (220 + logoHeight - scoreLines.length * (fontHeight + lineGap)) / 2;

                g.setColor(0xffffff);

                // The level name is the record divided by 5, capped at the last entry: 23 floors
                // give index 4, and 50 or more give index 9.
                scoreLines[0] = "Twój rekord: " + bestFloor;

                if (bestFloor / 5 < levelNames.length)
                    scoreLines[3] = levelNames[bestFloor / 5];
                else
                    scoreLines[3] = levelNames[levelNames.length - 1];

                for (int i = 0; i < scoreLines.length; i++) {
                    g.drawString(scoreLines[i], 88, i * (fontHeight + lineGap) + scoreStartHeight, Graphics.HCENTER | Graphics.TOP);
                }

                // Left soft-key label; select on this screen opens HardkorMIDlet.rankingUrl
                // through midlet.openUrl.
                g.drawString("Online", 2, 220 - fontHeight - 2, Graphics.LEFT | Graphics.TOP);
            }
        }
        else {
            g.setClip(0, 0, 176, 220);

            // Translating by heroY / 100 puts the scene in world coordinates: a point at world y
            // shows at screen y plus heroPixelY, so the building slides down as the hero rises.
            g.translate(0, heroY / 100);

            //plansza
            //Tło
            g.setColor(0, 0, 0);


            g.fillRect(0, 0, 176, 220);

            // The ground sits at the bottom of the world, centred on x 88.
            g.drawImage(groundImage, 88 - groundWidth / 2, 220 - groundHeight, Graphics.LEFT | Graphics.TOP);

            //tile'y
            for (int i = (heroPixelY - groundHeight) / tileHeight; i < ((220 + heroPixelY - groundHeight) / tileHeight) + 1; i++) {
                // Only visible rows are drawn, from (heroPixelY - groundHeight) / tileHeight to
                // one past (220 + heroPixelY - groundHeight) / tileHeight; row i sits at world y
                // 220 - groundHeight - tileHeight - i * tileHeight, stacking upward from the
                // ground.
                g.drawImage(tileImage, 88 - tileWidth / 2, 220 - groundHeight - tileHeight - (i * tileHeight), Graphics.LEFT | Graphics.TOP);
            }

            //rysowanie babci
            g.drawImage(grannyImages[grannyFrame], grannyX, grannyY + grannyYOffset, Graphics.LEFT | Graphics.TOP);

            //odwrot
            g.translate(0, -g.getTranslateY());

            // Back in screen coordinates for the divider at x 88, the hero, the floor counter and
            // the bonus counter, which stay fixed on screen.
            g.setColor(152, 166, 148);

            //dzielimy ekran na pol
            g.drawLine(88, 0, 88, 220);


            //bohater
            if (!collided)
                if (heroLane == laneLeft)
                    g.drawImage(heroLeftImage, 88 - heroLeftImage.getWidth() + 4, 110 - heroLeftImage.getHeight() / 2 + 2, Graphics.LEFT | Graphics.TOP);
                else if (heroLane == laneRight)
                    g.drawImage(heroRightImage, 88 - 4, 110 - heroRightImage.getHeight() / 2 + 2, Graphics.LEFT | Graphics.TOP);
                else
                    if (!ducking)
                        g.drawImage(figureImages[figureFrame], 88 - figureWidth / 2, 110 - figureHeight / 2, Graphics.LEFT | Graphics.TOP);
                    else
                        g.drawImage(figureImages[0], 88 - figureWidth / 2, 110 - figureHeight / 2, Graphics.LEFT | Graphics.TOP);


            // A collided hero is drawn with the last figure frame, moved down by collisionOffset
            // as updateGame lets it fall off the bottom; the normal hero sprites above are skipped
            // then.
            if (collided)
                g.drawImage(figureImages[5], 88 - figureImages[5].getWidth() / 2, 110 - figureHeight / 2 + collisionOffset, Graphics.LEFT | Graphics.TOP);


            //wypis pieter
            if (!roundFinished) {
                // Floor counter box at the bottom left, a white frame around black sized from the
                // text width; hidden once the round has finished so the game over dialog stands
                // alone.
                g.setColor(0xffffff);
                g.fillRect(0, 220 - fontHeight - 6, textFont.stringWidth("piętro: " + floorCount) + 11, fontHeight + 8);
                g.setColor(0x000000);
                g.fillRect(1, 220 - fontHeight - 5, textFont.stringWidth("piętro: " + floorCount) + 9, fontHeight + 5);
                g.setColor(0xffffff);
                g.drawString("piętro: " + floorCount, 5, 220 - fontHeight - 2, Graphics.LEFT | Graphics.TOP);
            }

            //wypisywanie licznika
            if (bonusMode) {
                // Bonus counter at the top right: drawn steadily while more than 3 remain, then
                // only during blinkOn phases for 3, 2, 1 and 0.
                if (countdown > 3) {
                    g.drawImage(superImage,
                            176 - superImage.getWidth() - 2,
                            2,
                            Graphics.LEFT | Graphics.TOP);


                    g.setColor(0xff0000);
                    g.drawString("" + countdown,
                            176 - superImage.getWidth() - 2 - textFont.stringWidth("" + countdown) - 2,
                            2,
                            Graphics.LEFT | Graphics.TOP);
                }
                else if (blinkOn) {

                    g.drawImage(superImage,
                            176 - superImage.getWidth() - 2,
                            2,
                            Graphics.LEFT | Graphics.TOP);
                    g.setColor(0xff0000);
                    g.drawString("" + countdown,
                            176 - superImage.getWidth() - 2 - textFont.stringWidth("" + countdown) - 2,
                            2,
                            Graphics.LEFT | Graphics.TOP);
                }
            }

            // Back to world coordinates for windows, falling objects, the bird and the hit effect,
            // whose positions updateGame keeps in that space.
            g.translate(0, heroY / 100);

            //okna na pietrach
            for (int i = (heroPixelY - groundHeight) / tileHeight; i < ((220 + heroPixelY - groundHeight) / tileHeight) + 1; i++) {
                // Windows sit on tile row lastWindowFloor - 1, the same row windowY is
                // measured on.
                if (((lastWindowFloor == i + 1)) && (rightWindowOpen)) {
                    // The right window sits at x 114; the left one mirrors it at 88 - windowWidth
                    // - 26.
                    g.drawImage(windowImage, 114, 220 - groundHeight - tileHeight - (i * tileHeight) + windowHeight + 2 + windowOffsetY, Graphics.LEFT | Graphics.TOP);

                    // Frames 1 and 2 of the window timeline add the hit sprite near the centre
                    // line; frame 0 shows only the window.
                    if (hitFrame > 0)
                        g.drawImage(hitRightImages[hitFrame - 1], 86, 220 - groundHeight - tileHeight - (i * tileHeight) + tileHeight / 2 - 2 + hitOffsetY, Graphics.LEFT | Graphics.TOP);
                }
                if (((lastWindowFloor == i + 1)) && (leftWindowOpen)) {
                    g.drawImage(windowImage, 88 - windowWidth - 26, 220 - groundHeight - tileHeight - (i * tileHeight) + windowHeight + 2 + windowOffsetY, Graphics.LEFT | Graphics.TOP);

                    if (hitFrame > 0)
                        g.drawImage(hitLeftImages[hitFrame - 1], 88 - hitImageWidth + 2, 220 - groundHeight - tileHeight - (i * tileHeight) + tileHeight / 2 - 2 + hitOffsetY, Graphics.LEFT | Graphics.TOP);
                }
            }

            //rysowanie elementow
            if (!collided) {
                // Falling objects vanish once the hero has collided, and a super item falling
                // during bonus mode is not drawn.
                if (leftObstacleFalling){
                    if (!bonusMode || (leftObstacleKind != 0))
                        g.drawImage(leftObstacleImage, 88 - obstacleWidth, leftObstacleRawY / 100, Graphics.LEFT | Graphics.TOP);
                }

                if (rightObstacleFalling) {
                    if (!bonusMode || (rightObstacleKind != 0))
                        g.drawImage(rightObstacleImage, 88, rightObstacleRawY / 100, Graphics.LEFT | Graphics.TOP);
                }
            }

            // birdRawX / 100 equals birdX; birdY is already in world coordinates.
            if (birdActive)
                g.drawImage(birdImages[birdFrame], birdRawX / 100, birdY, Graphics.LEFT | Graphics.TOP);


            //animacja przywalenia w obiekt
            if (hitVisible)
                g.drawImage(bamEffectImage, 88 - bamEffectImage.getWidth() / 2, hitY, Graphics.LEFT | Graphics.TOP);

            // Game over dialog over the frozen world: 140 by 154 px at 17,33, from marginPercent
            // 10 and a height of panelSize + 10 = 70 percent.
            if (screen == gameOverScreen) {
                g.translate(0, -g.getTranslateY());
                //obramowanie okna dialogowego

                int dialogWidth = (100 - 2 * marginPercent) * 176 / 100;
                int dialogHeight = (panelSize + 10) * 220 / 100;

                g.setColor(0xffffff); //white
                g.fillRect((marginPercent * 176) / 100 - 2,
                        ((100 - (panelSize + 10)) / 2 * 220) / 100 - 2,
                        dialogWidth + 4,
                        dialogHeight + 4
                        );

                //obramowanie okna dialogowego
                g.setColor(0x000000);//black
                g.fillRect((marginPercent * 176) / 100,
                        ((100 - (panelSize + 10)) / 2 * 220) / 100,
                        dialogWidth,
                        dialogHeight);


                //menu
                //polozenie startowe rysowania
                g.setColor(0xffffff); //white
                // With three items this gives (220 + lineHeight) / 2, so the items start half a
                // line below centre while the level name, record and floor count sit 3, 2 and 1
                // lines above 110; fontHeight 14 and lineGap 2 put the first item at y 118.
                int itemsHeight = (220 - (gameOverItems.length - 4) * (fontHeight + lineGap)) / 2;


                if (floorCount / 5 < levelNames.length)
                    g.drawString(levelNames[floorCount / 5], 88, 110 - 3 * (fontHeight + lineGap), Graphics.HCENTER | Graphics.TOP);
                else
                    g.drawString(levelNames[levelNames.length - 1], 88, 110 - 3 * (fontHeight + lineGap), Graphics.HCENTER | Graphics.TOP);

                g.drawString("liczba pięter: " + floorCount, 88, -1 * (fontHeight + lineGap) + 110, Graphics.HCENTER | Graphics.TOP);

                // A new record replaces the record line, in red.
                if (newRecord) {
                    g.setColor(0xff0000);
                    g.drawString("NOWY REKORD !!!", 88, -2 * (fontHeight + lineGap) + 110, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(0xffffff);
                } else
                    g.drawString("rekord: " + bestFloor, 88, 110 + -2 * (fontHeight + lineGap), Graphics.HCENTER | Graphics.TOP);

                for (int i = 0; i < gameOverItems.length; i++) {
                    if (menuIndex == i)
                        g.setColor(0xff0000); //czerwony
                    else
                        g.setColor(0xffffff);

                    g.drawString(gameOverItems[i], 88, i * (fontHeight + lineGap) + itemsHeight, Graphics.HCENTER | Graphics.TOP);
                }
            } else if ((screen == nickScreen) || (screen == cityScreen)) {
                g.translate(0, -g.getTranslateY());
                //obramowanie okna dialogowego
                //w pikselach
                int dialogWidth = (100 - 2 * marginPercent) * 176 / 100;
                int dialogHeight = panelSize * 220 / 100;

                g.setColor(0xffffff); //white
                g.fillRect((marginPercent * 176) / 100 - 2,
                        ((100 - panelSize) / 2 * 220) / 100 - 2,
                        dialogWidth + 4,
                        dialogHeight + 4
                        );

                //obramowanie okna dialogowego
                g.setColor(0x000000);//black
                g.fillRect((marginPercent * 176) / 100,
                        ((100 - panelSize) / 2 * 220) / 100,
                        dialogWidth,
                        dialogHeight);

                // Black strip behind the soft-key labels along the bottom edge.
                g.fillRect(0, 220 - fontHeight - 4, 176, fontHeight + 8);

                g.fillRect(17, 44, 140, 132);

                g.setColor(0xffffff);


                // At cursor 0 select leaves the screen, so the left label reads back; anywhere
                // else it deletes.
                if (nameCursor == 0)
                    g.drawString("cofnij", 2, 220 - fontHeight - 2, Graphics.LEFT | Graphics.TOP);
                else
                    g.drawString("kasuj", 2, 220 - fontHeight - 2, Graphics.LEFT | Graphics.TOP);




                g.drawString("dalej",
                        176 - textFont.stringWidth("menu") - 2,
                        220 - fontHeight - 2,
                        Graphics.LEFT | Graphics.TOP);



                if (screen == nickScreen) {
                    g.drawString("Podaj nick:",
                            88,
                            110 - 1 * (fontHeight + lineGap),
                            Graphics.HCENTER | Graphics.TOP);

                    g.setColor(0xff0000);

                    // Draws nameBuffer.length characters, 8, of this screen's own array, including
                    // the '_' cursor mark and trailing spaces.
                    g.drawChars(nickChars,
                            0,
                            nameBuffer.length,
                            88,
                            110 - 0 * (fontHeight + lineGap),
                            Graphics.HCENTER | Graphics.TOP);

                } else if (screen == cityScreen) {
                    g.drawString("Podaj miasto:",
                            88,
                            110 - 1 * (fontHeight + lineGap),
                            Graphics.HCENTER | Graphics.TOP);

                    g.setColor(0xff0000);

                    g.drawChars(cityChars,
                            0,
                            nameBuffer.length,
                            88,
                            110 - 0 * (fontHeight + lineGap),
                            Graphics.HCENTER | Graphics.TOP);

                }


            } else if (screen == controlsScreen) {
                // Controls screen, reached from New game: the help lines centred on 110 in a 70
                // percent dialog; FIRE or select starts the round.
                g.translate(0, -g.getTranslateY());

                //obramowanie okna dialogowego
                //w pikselach
                int dialogWidth = (100 - 2 * marginPercent) * 176 / 100;
                int dialogHeight = (panelSize + 10) * 220 / 100;

                g.setColor(0xffffff); //white
                g.fillRect(
                        (marginPercent * 176) / 100 - 2,
                        ((100 - (panelSize + 10)) / 2 * 220) / 100 - 2,
                        dialogWidth + 4,
                        dialogHeight + 4
                        );

                //obramowanie okna dialogowego
                g.setColor(0x000000);//black
                g.fillRect((marginPercent * 176) / 100,
                        ((100 - (panelSize + 10)) / 2 * 220) / 100,
                        dialogWidth,
                        dialogHeight);

                //rysujemy tekst sterowanie
                int helpStartHeight = (220 - helpLines.length * (fontHeight + lineGap)) / 2;

                g.setColor(0xffffff);
                for (int i = 0; i < helpLines.length; i++) {
                    g.drawString(helpLines[i], 88, i * (fontHeight + lineGap) + helpStartHeight, Graphics.HCENTER | Graphics.TOP);
                }
            }
        }

        // Leaves the graphics untranslated for the next call, whichever branch ran.
        g.translate(0, -g.getTranslateY());
    }


    /**
     * keyValue is the digit minus 1, an index into keypadChars. Repeating a key cycles letters in
     * the same slot: four presses of 2 give a, b, c, 2, and a fifth wraps to a. A different key
     * while a letter is pending first moves to the next slot; in the last slot it overwrites.
     * nameBuffer must already point to the active array, and nameCursor must be between 0 and 7.
     */
    private void enterCharacter(int keyValue, int keyCode) {

        // A different key while the slot holds a letter (newCharPending false) commits it: the
        // letter list restarts and the cursor moves on, unless it is already in the last slot. The
        // same key keeps the cursor and cycles letters.
        if ((lastKey != keyCode) && (!newCharPending)) {
            charIndex = 0;
            if (nameCursor < maxNameLength - 1) {
                nameCursor++;
                charPending = false;
            }
        }

        // Writes the current letter into the active array; charIndex then points at the next,
        // wrapping to 0 after the last, so key 7 gives p, q, r, s, 7, then p again.
        nameBuffer[nameCursor] = keypadChars[keyValue][charIndex];
        charIndex++;
        if (charIndex > keypadChars[keyValue].length - 1)
            charIndex = 0;

        // These stamps drive the run loop's keyTimeout commit: charPending true with lastKeyTime
        // older than 2000 ms moves the cursor on.
        lastKeyTime = System.currentTimeMillis();
        lastKey = keyCode;
        charPending = true;
        newCharPending = false;
    }

    /**
     * Key handling for every screen. Several independent if blocks can all see one key; select,
     * for instance, is matched by the select block and again by the FIRE block, so each branch
     * checks the screen it needs.
     */
    public final void keyPressed(int key) {
        // Any key leaves the splash; since screen is set to splashScreen only in the constructor,
        // its images are dropped and the menu music starts looping.
        if (screen == splashScreen)
        {
            splashImages[1] = null;
            splashImages[0] = null;
            screen = menuScreen;
            firstRun = false;
            try
            {
                if (musicOn) {
                    stopMusic(6);
                    playMusic(0, true);
                }
            } catch (Exception e)
            {
            }
            return;
        }


        // nameBuffer aliases the array of the current screen, so every write lands in nickChars or
        // cityChars.
        if ((screen == nickScreen) || (screen == cityScreen)) {
            if (screen == nickScreen)
                nameBuffer = nickChars;
            else if (screen == cityScreen)
                nameBuffer = cityChars;

            // Key codes 49 to 57 are the characters '1' to '9'; each passes its digit minus 1 as
            // the keypadChars row.
            if (key == 49) //1
                enterCharacter(0, key);
            if (key == 50) //2
                enterCharacter(1, key);
            if (key == 51) //3
                enterCharacter(2, key);
            if (key == 52) //4
                enterCharacter(3, key);
            if (key == 53) //5
                enterCharacter(4, key);
            if (key == 54) //6
                enterCharacter(5, key);
            if (key == 55) //7
                enterCharacter(6, key);
            if (key == 56) //8
                enterCharacter(7, key);
            if (key == 57) //9
                enterCharacter(8, key);
            // Select deletes. With a letter pending, cursor++ then cursor-- keep the cursor in
            // place, so that letter becomes '_'; with the slot empty the cursor steps back and
            // blanks the previous letter. "ab" with b pending: the first press clears slot 1, the
            // second clears slot 0. At slot 0 with nothing pending it leaves: nick goes to game
            // over, city back to an emptied nick.
            if ((Math.abs(key) == selectKeyCode)) {

                if (nameCursor >= 0) {
                    if (!newCharPending)
                        nameCursor++;
                    if (nameCursor > 0)
                        nameCursor--;
                    else
                        if (screen == nickScreen)
                            screen = gameOverScreen;
                        else if (screen == cityScreen){
                            screen = nickScreen;
                            resetName(nickChars);
                        }


                    // The cursor slot gets the '_' mark and the slot after it, if any, a space.
                    nameBuffer[nameCursor] = '_';
                    if (nameCursor < maxNameLength - 1)
                        nameBuffer[nameCursor + 1] = ' ';

                    charPending = false;
                    newCharPending = true;
                    charIndex = 0;
                }
                // Returning here keeps select from also reaching the FIRE handling below while
                // typing.
                return;
            }
        }


        //akcje zwiazane z przyciskiem
        if ((Math.abs(key) == selectKeyCode)) {

            // A finished round on the game screen restarts at once on select; the score and help
            // screens open their links instead.
            if ((screen == gameScreen) && roundFinished) {
                resetRound();
                screen = gameScreen;
                lastActionTime = System.currentTimeMillis();
                gameStarted = true;
                return;
            } else if ((screen == scoreScreen) || (screen == helpScreen)) {
                System.out.println("open url");
                if (screen == scoreScreen)
                    midlet.openUrl(HardkorMIDlet.rankingUrl);
                else if (screen == helpScreen)
                    midlet.openUrl(HardkorMIDlet.wapUrl);
                return;
            }
        }

        //akcje zwiazane z drugim przyciskiem
        if ((Math.abs(key) == softKeyCode)) {

            // Leaving a round for the menu stamps pauseStartTime, from which run measures
            // pauseDuration; a finished round also clears gameStarted so the menu offers a new
            // game.
            if (screen == gameScreen) {
                if (roundFinished)
                    gameStarted = false;

                screen = menuScreen;
                pauseStartTime = System.currentTimeMillis();
            }

            if (screen == nickScreen) {
                // The typed text becomes the nick: the '_' mark turns into a space and trim drops
                // it with the padding, so "ab_" plus five spaces yields "ab". An empty nick keeps
                // the screen; otherwise city entry starts at slot 0.
                nick = new String(nameBuffer);
                nick = nick.replace('_', ' ');
                nick = nick.trim();

                if (nick.length() > 0) {
                    System.out.println(nick + " : " + nick.length());
                    screen = cityScreen;
                    newCharPending = true;
                    charPending = false;
                    nameCursor = 0;
                    charIndex = 0;
                }
            } else if (screen == cityScreen) {
                // The city is cut the same way; a non-empty one raises sendScore, and run then
                // sends it and heads back toward the game over screen.
                city = new String(nameBuffer);
                city = city.replace('_', ' ');
                city = city.trim();

                if (city.length() > 0) {
                    System.out.println(city + " : " + city.length());
                    sendScore = true;
                }
            } else if (screen == authorScreen)
                screen = menuScreen;
            else if (screen == helpScreen)
                screen = menuScreen;
            else if (screen == scoreScreen)
                screen = menuScreen;
        }

        //akcje zwiazane z przyciskiem do gory
        if (getGameAction(key) == Canvas.UP) {
            // UP also re-enables climbing; on the menu and game over screens it moves the
            // selection up, wrapping from the first item to the last.
            climbing = true;
            if ((screen == menuScreen) || (screen == gameOverScreen)) {
                if (menuIndex > 0)
                    menuIndex--;
                else if (screen == gameOverScreen)
                    menuIndex = gameOverItems.length - 1;
                else
                    menuIndex = mainMenuItems.length - 1;
            }
        }

        //opuszczanie
        if (getGameAction(key) == Canvas.DOWN || getGameAction(key) == Canvas.FIRE)
            if (screen == gameScreen) {
                // DOWN and FIRE are held to duck; keyReleased ends it.
                ducking = true;
            }

        //uciekamy w lewo
        if (getGameAction(key) == Canvas.LEFT)
            if (screen == gameScreen) {
                // LEFT and RIGHT move one lane at a time and stop at the edges.
                if (heroLane > laneLeft)
                    heroLane = heroLane - 1;
            }

        //uciekamy w prawo
        if (getGameAction(key) == Canvas.RIGHT)
            if (screen == gameScreen) {
                if (heroLane < laneRight)
                    heroLane = heroLane + 1;
            }


        //akcje zwiazane ze wcisnieciem fire
        if (getGameAction(key) == Canvas.FIRE || Math.abs(key) == selectKeyCode) {
            // Controls screen: starts play, stops the menu music, and resets the round only when
            // none is in progress.
            if (screen == controlsScreen){
                screen = gameScreen;
                stopMusic(0); //menu music
                if (!gameStarted)
                    resetRound();
                lastActionTime = System.currentTimeMillis();
                gameStarted = true;
            } else if (screen == gameScreen) {
                if (!jumpReady) {
                    jumpReady = true;
                }
                if (roundFinished)
                    resetRound();
            } else if (screen == menuScreen) {
                switch (menuIndex) {
                    case 0:
                        // New game goes through the controls screen; Continue returns straight to
                        // the paused round, keeping pauseDuration for the window timeline.
                        if (!gameStarted) {
                            roundFinished = false;
                            screen = controlsScreen;
                        }
                        else {
                            screen = gameScreen;
                            lastActionTime = System.currentTimeMillis();
                            gameStarted = true;
                        }
                        break;
                    case 1:
                        // Toggles sound, updates the label and saves the flag in the settings
                        // record.
                        if (musicOn) {
                            musicOn = false;
                            stopMusic(0);
                            mainMenuItems[1] = "Dźwięk wył";
                            saveSettings();
                        } else {
                            musicOn = true;
                            playMusic(0, true);
                            mainMenuItems[1] = "Dźwięk wł";
                            saveSettings();
                        }
                        break;
                    case 2:
                        screen = scoreScreen;
                        break;
                    case 3:
                        screen = helpScreen;
                        break;
                    case 4:
                        screen = authorScreen;
                        break;
                    case 5:
                        // Exit calls destroyApp and then notifyDestroyed on the MIDlet.
                        midlet.destroyApp(true);
                        midlet.notifyDestroyed();
                        break;
                }
            } else if (screen == gameOverScreen) {
                switch (menuIndex) {
                    // Game over items: Restart, Send score (empties both name arrays and opens
                    // nick entry at slot 0), and Menu.
                    case 0:
                        screen = gameScreen;
                        resetRound();
                        lastActionTime = System.currentTimeMillis();
                        gameStarted = true;
                        break;
                    case 1:
                        screen = nickScreen;
                        resetName(nickChars);
                        resetName(cityChars);
                        nameCursor = 0;
                        charIndex = 0;
                        charPending = false;
                        newCharPending = true;
                        break;
                    case 2:
                        if (roundFinished)
                            gameStarted = false;
                        menuIndex = 0;
                        screen = menuScreen;
                        break;
                }
            } else if (screen == authorScreen)
                screen = menuScreen;
            else if (screen == helpScreen)
                screen = menuScreen;
            else if (screen == scoreScreen)
                screen = menuScreen;
        }

        //akcje zwiazane z przyciskiem do dolu
        if (getGameAction(key) == Canvas.DOWN) {
            // DOWN moves the selection down and wraps from the last item to the first, on both
            // menus.
            if (screen == menuScreen) {
                if (menuIndex < mainMenuItems.length - 1)
                    menuIndex++;
                else
                    menuIndex = 0;
            }

            if (screen == gameOverScreen) {
                if (menuIndex < gameOverItems.length - 1)
                    menuIndex++;
                else
                    menuIndex = 0;
            }
        }
    }


    /**
     * Only ducking depends on release; the other branches are empty.
     */
    public final void keyReleased(int key) {
        if (getGameAction(key) == Canvas.UP) {

        }
        if (getGameAction(key) == Canvas.DOWN || getGameAction(key) == Canvas.FIRE)
            ducking = false;
        if (getGameAction(key) == Canvas.LEFT) {

        }
        if (getGameAction(key) == Canvas.RIGHT) {

        }
    }


    /**
     * losuje liczbe z przedzialu od A do B
     */
    private int randomInRange(int A, int B) {
        // Both ends are inclusive: the remainder of |nextInt| by B - A + 1 gives 0 to B - A, so
        // (0, 2) yields 0, 1 or 2 and (0, 5) yields 0 to 5.
        return A + Math.abs(random.nextInt()) % (1 + B - A);
    }


    /**
     * Record layout, 13 bytes: boolean sound flag, int best floor, long phone id, in the order
     * loadSettings reads them. The store is created if missing; an empty store gets a new record,
     * id 1 in a new store, and otherwise record 1 is overwritten.
     */
    private void saveSettings() {
        ByteArrayOutputStream settings = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(settings);

        try {
            recordStore = RecordStore.openRecordStore("settings", true);

            dos.writeBoolean(musicOn);
            dos.writeInt(bestFloor);
            dos.writeLong(phoneId);

            System.out.println(" zapisano music: " + musicOn);

            dos.close();
            byte[] data = settings.toByteArray();
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(1, data, 0, data.length);
            }

            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens without creating; when the store is missing the defaults stay, so phoneId remains 0
     * and the constructor then creates and saves an id. Fields are read in the order saveSettings
     * writes them.
     */
    private void loadSettings() {
        try {
            recordStore = RecordStore.openRecordStore("settings", false);
        } catch (RecordStoreException ex) {
            return;
        }
        try {
            byte[] data = recordStore.getRecord(1);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

            musicOn = dis.readBoolean();

            bestFloor = dis.readInt();
            phoneId = dis.readLong();

            dis.close();
            recordStore.closeRecordStore();

            System.out.println(" wczytano music " + musicOn);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Hiding the app sends it to the menu, except during city entry, and stops the menu music.
     * Leaving a round this way starts the pause clock, as the soft key does, and leaving the
     * splash this way lets showNotify resume the menu music.
     */
    public final void hideNotify() {
        // A round in progress starts the pause clock, just as the soft key does.
        if (screen == gameScreen)
            pauseStartTime = System.currentTimeMillis();
        if (screen != cityScreen)
          screen = menuScreen;
        // Clearing firstRun lets showNotify restart the menu music.
        firstRun = false;
        if (musicOn)
           stopMusic(0);
    }


    /**
     * Restarts the looping menu music on return, except before the splash was first left or during
     * city entry.
     */
    public final void showNotify() {
        if (musicOn)
           if ((!firstRun) && (screen != cityScreen))
                playMusic(0, true);
    }

}
