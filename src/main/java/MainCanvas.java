/*
 * Runs the game loop on its own thread: each frame it delivers the key mask to the current screen,
 * updates it, clears the screen and lets it paint, then sleeps to hold about 50 ms per frame. Key
 * events from the platform are folded into a static bit mask. setScreen swaps the single current
 * screen by id and remembers the previous id so screens can go back. Static layout values computed
 * by updateLayout are shared by every screen, and sound playback is routed through playSound so
 * the sound option can gate it.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements Runnable
{

    GameMIDlet midlet;
    static int screenWidth;
    static int screenHeight;
    static int centerX;
    static int centerY;
    static int thirdWidth;
    static int thirdHeight;
    static int quarterWidth;
    static int quarterHeight;
    static int eighthWidth;
    static int eighthHeight;
    static int unitW;
    static int quarterOffset;
    static int quarterPlusUnit;
    static int centerOffset;
    static int centerPlusUnit;
    static int centerPlusQuarter;
    static int centerPlusQuarterUnit;
    Thread gameThread;
    boolean running;
    static Graphics screenGraphics;
    Font smallFont;
    static int charWidth;
    static int lineHeight;
    static int halfLineHeight;
    /**
     * Bit set of currently held mapped keys, using the flag values declared below; cleared
     * whenever the screen changes.
     */
    static int keyMask;
    int lastKey;
    static Screen currentScreen;
    /**
     * Holds the id that setScreen was leaving; screens with a back action pass it straight to
     * setScreen.
     */
    static int previousScreenId = -1;
    int screenId;
    boolean paused;
    public static final byte GOTO_INTRO = 0;
    public static final byte GOTO_MENU = 1;
    public static final byte GOTO_RECORD = 2;
    public static final byte GOTO_GAME = 3;
    public static final byte GOTO_HELP = 4;
    public static final byte GOTO_OPTION = 5;
    public static final byte GOTO_ABOUT = 6;
    static final byte GOTO_LOADING = 7;
    public static final byte GOTO_ENDING = 8;
    public static final byte GOTO_GAMEOVER = 9;
    /**
     * Single-bit flags combined in keyMask. Screens switch on the whole mask, so two keys held
     * together match no case.
     */
    public static final int LEFT_KEY = 256;
    public static final int RIGHT_KEY = 4096;
    public static final int DOWN_KEY = 16;
    public static final int UP_KEY = 1;
    public static final int LEFT_SOFT_KEY = 1048576;
    public static final int RIGHT_SOFT_KEY = 16777216;
    public static final int FIRE_KEY = 65536;
    public static final int NUM0_KEY = 268435456;

    public MainCanvas(GameMIDlet midlet)
    {
        super(false);
        setFullScreenMode(true);
        this.midlet = midlet;
        // Layout must exist before the first screen is built, because screens read the static
        // sizes and fonts in their constructors.
        updateLayout();
        setScreen(GOTO_INTRO);
        startThread();
    }

    public final void updateLayout()
    {
        if(screenGraphics == null)
            screenGraphics = super.getGraphics();
        screenWidth = super.getWidth();
        screenHeight = super.getHeight();
        // Height is fixed at 320 whatever the device reports, so every vertical value below
        // follows from it: centerY 160, thirdHeight 106, quarterHeight 80, eighthHeight 40.
        screenHeight = 320;
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        thirdWidth = screenWidth / 3;
        thirdHeight = screenHeight / 3;
        quarterWidth = screenWidth >> 2;
        quarterHeight = screenHeight >> 2;
        eighthWidth = screenWidth >> 3;
        eighthHeight = screenHeight >> 3;
        unitW = eighthWidth;
        quarterOffset = quarterWidth;
        quarterPlusUnit = quarterWidth + unitW;
        centerOffset = centerX;
        centerPlusUnit = centerX + unitW;
        centerPlusQuarter = centerX + quarterWidth;
        centerPlusQuarterUnit = centerX + quarterWidth + unitW;
        if(smallFont == null)
            smallFont = UiUtil.getSmallFont();
        // charWidth is the width of one CJK ideograph in the small font, used to place items
        // relative to text width.
        charWidth = smallFont.stringWidth("\u4E00");
        lineHeight = smallFont.getHeight();
        halfLineHeight = lineHeight >> 1;
        if(screenGraphics != null)
            screenGraphics.setFont(smallFont);
    }

    public final void startThread()
    {
        running = true;
        gameThread = new Thread(this);
        gameThread.start();
    }

    public final void run()
    {
        Thread current = Thread.currentThread();
        // The loop ends when running is cleared or gameThread is replaced or nulled, as exit does.
        while(running && gameThread == current) 
        {
            long frameStart = System.currentTimeMillis();
            Thread.yield();
            System.gc();
            try
            {
                handleInput();
                updateScreen();
                render(screenGraphics);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            // Frames are paced to 50 ms: a frame taking 30 ms sleeps 20 ms more, while one taking
            // 50 ms or longer still sleeps 2 ms so other threads get time.
            long elapsed = System.currentTimeMillis() - frameStart;
            if(elapsed < 50L)
                sleep(50L - elapsed);
            else
                sleep(2L);
        }
    }

    public final void keyPressed(int keyCode)
    {
        lastKey = keyCode;
        // Raw codes -6 and -7 are mapped to the soft key bits before any game action lookup.
        if(keyCode == -6)
        {
            keyMask |= LEFT_SOFT_KEY;
            return;
        }
        if(keyCode == -7)
        {
            keyMask |= RIGHT_SOFT_KEY;
            return;
        }
        // 游戏动作或对应的数字键 (5, 2, 8, 4, 6)
        int code = getGameAction(keyCode);
        // The else-if chain sets exactly one bit per press; digit keys 5, 2, 8, 4 and 6 act as
        // alternatives to the game actions.
        if(code == FIRE || keyCode == KEY_NUM5)
            keyMask |= FIRE_KEY;
        else if(code == UP || keyCode == KEY_NUM2)
            keyMask |= UP_KEY;
        else if(code == DOWN || keyCode == KEY_NUM8)
            keyMask |= DOWN_KEY;
        else if(code == LEFT || keyCode == KEY_NUM4)
            keyMask |= LEFT_KEY;
        else if(code == RIGHT || keyCode == KEY_NUM6)
            keyMask |= RIGHT_KEY;
        else if(keyCode == KEY_NUM0)
            keyMask |= NUM0_KEY;
    }

    public final void keyReleased(int keyCode)
    {
        if(keyCode == -6)
        {
            keyMask &= ~LEFT_SOFT_KEY;
            return;
        }
        if(keyCode == -7)
        {
            keyMask &= ~RIGHT_SOFT_KEY;
            return;
        }
        int code = getGameAction(keyCode);
        if(code == FIRE || keyCode == KEY_NUM5)
            keyMask &= ~FIRE_KEY;
        else if(code == UP || keyCode == KEY_NUM2)
            keyMask &= ~UP_KEY;
        else if(code == DOWN || keyCode == KEY_NUM8)
            keyMask &= ~DOWN_KEY;
        else if(code == LEFT || keyCode == KEY_NUM4)
            keyMask &= ~LEFT_KEY;
        else if(code == RIGHT || keyCode == KEY_NUM6)
            keyMask &= ~RIGHT_KEY;
        else if(keyCode == KEY_NUM0)
            keyMask &= ~NUM0_KEY;
        else
            lastKey = 0;
    }

    public final void setScreen(byte targetId)
    {
        // The id being left becomes previousScreenId before the switch, so a back action returns
        // there.
        previousScreenId = screenId;
        screenId = targetId;
        System.gc();
        currentScreen = null;
        // Clearing the mask stops a key still held during the switch from reaching the new screen.
        keyMask = 0;
        System.gc();
        switch(screenId)
        {
        case GOTO_INTRO: 
            currentScreen = new IntroScreen(this);
            break;

        case GOTO_MENU: 
            currentScreen = new TitleMenu(this);
            break;

        case GOTO_RECORD: 
            currentScreen = new RecordScreen(this);
            break;

        case GOTO_GAME: 
            currentScreen = new GameState(this);
            break;

        case GOTO_HELP: 
            currentScreen = new HelpScreen(this);
            break;

        case GOTO_OPTION: 
            currentScreen = new OptionScreen(this);
            break;

        case GOTO_ABOUT: 
            currentScreen = new AboutScreen(this);
            break;

        // No screen object is created for this id; currentScreen stays null.
        case GOTO_LOADING: 
            break;

        case GOTO_ENDING: 
            currentScreen = new EndingScreen(this);
            break;

        case GOTO_GAMEOVER: 
            currentScreen = new OverScreen(this);
            break;

        default: 
            break;
        }
        System.gc();
    }

    public final void stopThread()
    {
        running = false;
    }

    public final void handleInput()
    {
        // Skips delivery only when no key has been pressed since the last unmapped release and no
        // flag is set.
        if(lastKey == 0 && keyMask == 0)
            return;
        currentScreen.handleKey(keyMask);
        // Only the game screen keeps the mask between frames, so held keys act continuously
        // there. On every other screen each press is handled once.
        if(screenId != GOTO_GAME)
            keyMask = 0;
    }

    public final void updateScreen()
    {
        currentScreen.update();
    }

    public final void render(Graphics graphics)
    {
        // Clip and background are reset every frame so each screen paints onto a fresh black
        // canvas.
        graphics.setColor(0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        currentScreen.paint(graphics);
        super.flushGraphics();
    }

    public static final void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void exit()
    {
        try
        {
            // Nulling gameThread makes run exit at its next check, since the loop compares it to
            // the running thread.
            gameThread = null;
            System.gc();
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void showNotify()
    {
        // The paused flag keeps repeated show and hide notifications from resuming or stopping
        // sound twice; music resumes only if sound is enabled.
        if(!paused)
            return;
        if(OptionScreen.soundOn)
            SoundManager.resume();
        paused = false;
    }

    public final void hideNotify()
    {
        if(paused)
            return;
		// Sound is stopped only once a screen exists.
		if(currentScreen!=null)
			SoundManager.stop();
        paused = true;
    }

    public static final void playSound(String path, int looptime)
    {
        // Every request is dropped while sound is switched off in the options.
        if(OptionScreen.soundOn)
            SoundManager.play(path, looptime);
    }

}
