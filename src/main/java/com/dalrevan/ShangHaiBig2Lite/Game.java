/*
 * Runs a four-seat card game inside an OpenGL renderer. onDrawFrame reads the keys, renderFrame
 * draws the screen chosen by screenState, phase, subState and state, and update then advances the
 * matching state machine by one tick. startApp runs from the constructor: it restores the
 * four-byte config, loads the tables and dialog text from misc.dat and the message files, and
 * allocates the sprite and seat objects; the logo sequence then reaches initStage 3, where
 * initResources sets initialized. A round is dealt by deal and its turns pass through updateTable:
 * chooseMove, searchCombos and HandAnalyzer pick a computer seat's play, checkPlay checks the
 * player's, and compareHands decides whether a play beats the one on the table. updateHandScores
 * settles the money, stepState writes a save record that continueGame reads back, and TileSet's
 * static arrays hold the last four plays.
 */
package com.dalrevan.ShangHaiBig2Lite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Array;
import java.util.Random;
import java.util.Timer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import engine.ByteReader;
import engine.Canvas;
import engine.Clock;
import engine.ResourceLoader;
import engine.SoundPlayer;
import engine.Sprite;

/**
 * GLSurfaceView calls onSurfaceCreated, then onSurfaceChanged, then onDrawFrame on its render
 * thread. Much of the game state lives in static fields that the helper classes and the static
 * methods here read directly. The hands, the object list and the menu counters are instance
 * fields.
 */
public final class Game implements GLSurfaceView.Renderer
{
   public static ShangHaiBig2Lite gameActivity;
   /**
    * Logical screen size. startApp copies Canvas.width and Canvas.height here, and
    * onSurfaceCreated and onSurfaceChanged then fix both at 480 by 320; the pixel constants in the
    * layout code are written for that size.
    */
   static int screenWidth;
   static int screenHeight;
   static int winnerSeat;
   /**
    * Built once by startApp with 100 entries rather than 52, so the empty-slot marker 99 can be
    * looked up as well as cards 0..51. Card c has cardSuit c / 13 and cardRank c % 13, so 99 gives
    * suit 7 and rank 8.
    */
   static int[] cardSuit;
   static int[] cardRank;
   /**
    * Set by title action 6, the opponent-pick start, and cleared by the other new-game paths.
    * While it is set, drawScreen hides the score panel and the round frames, updateHandScores uses
    * hardModeRounds as the hands per stage and ends with the free-mode panel, and stepState skips
    * the save record.
    */
   static boolean hardMode;
   /**
    * Reused as the vertical scroll position of the ending text. drawEnding draws the text at
    * lastSelection + Canvas.height and lowers it by 2 per frame, or by 8 while key 10 is held;
    * updateEnding lowers it by 1 more and ends phase 0 once it passes -screenHeight * 5. stepState
    * sets it to -1.
    */
   static int lastSelection;
   static GameConfig gameConfig = new GameConfig();
   /**
    * Shared frame countdown. start(n) arms it, renderFrame calls update once per drawn frame, and
    * isDone reports that the count has run out. The pick, stage table, prologue, title and result
    * screens arm it in turn.
    */
   static FrameTimer delayTimer = new FrameTimer();
   /**
    * Typewriter text box drawn by drawDialogScene and fed keys in onDrawFrame. Its flags word
    * holds both settings and progress bits: 0x1000000 hides the box, 0x4000000 marks a full page,
    * 0x8000000 asks to continue, and 0x10000000 marks the end of the text.
    */
   static AssetLoader dialogBox = new AssetLoader();
   /**
    * Three separate pause flags. paused makes onDrawFrame and renderFrame return at once and is
    * raised by startGame. gamePaused is raised by startLevel when the menu opens without autoPlay,
    * and while it is set onDrawFrame skips the screenState 20 input. isPaused is raised in
    * startApp and lowered in startGame.
    */
   public static boolean isPaused = false;
   public static boolean paused = false;
   public static boolean gamePaused = false;
   /**
    * Restored from soundFlags[3] and written back by saveConfig. While it is false, opponent 0
    * cannot be confirmed on the pick screen and is drawn with other arguments, and the ending
    * shows an extra line. updateEnding phase 2 sets it and saves the config.
    */
   public static boolean isFullVersion = false;
   public static boolean soundOn = true;
   static int rowCount = 10;
   static int spriteDataCount = 20;
   /**
    * Sound and music player. startApp calls attach, load and setMusicEnabled. play takes a short
    * effect id, and playMusic takes a track id, a loop flag and one more flag. setPlayState calls
    * pauseAll and resumeAll.
    */
   static SoundPlayer soundPlayer = new SoundPlayer();
   /**
    * Key and touch state for the logical keys 7 to 23. onDrawFrame feeds it with setKey before
    * anything reads it, input handling and update read it through isPressed, isHeld and
    * isRepeated, and endFrame runs after renderFrame. setKeys and setTouchAreas rebind the keys
    * and touch rectangles for each screen.
    */
   static ByteReader keyInput = new ByteReader();
   /**
    * Drawing surface. renderFrame hands it the frame's GL10 object, and drawSelection ends the
    * batch by turning off the client arrays and blending.
    */
   static Canvas canvas = new Canvas();
   static Clock clock = new Clock();
   static SpriteLoader imageBank = new SpriteLoader();
   static GameUtils gameUtils = new GameUtils();
   /**
    * Twenty SpriteData slots created in startApp. drawEnding and drawResults both set slot 0 to
    * scriptGroup 1 and scriptIndex 0 and run it before drawing it.
    */
   static SpriteData[] drawCommands = new SpriteData[20];
   /**
    * Second text box; updatePrologue sets only its text style and palette entry 6.
    */
   static AssetLoader secondDialogBox = new AssetLoader();
   /**
    * Resource holder built over canvas in the static block. It is cleared together with the image
    * cache when the game pauses, when initResources runs and when the web page opens.
    */
   static ResourceLoader glContext;
   /**
    * Next free entry in cardSprites for a played card. Entries 0..51 show the hands (seat * 13 +
    * slot), and animateDeal hands out 52 upward. resetSlots hides 52 up to this index and sets it
    * back to 52.
    */
   static int nextSpriteIndex;
   /**
    * 104 card sprites: the first 52 show the hands and the other 52 the cards flown to the table.
    * flags 8 hides a sprite, 1 shows it face up, 2 shows a computer seat's card, and bit 4 marks a
    * card the player has raised.
    */
   static TileSet[] cardSprites;
   static TileSet[] extraTiles;
   /**
    * Index 0..2 are the three opponents, matching assignedIds and seatMoney[1..3], and index 3 is
    * the player, matching seatMoney[0]. The drawing loops read all four.
    */
   static PlayerSlot[] playerSlots;
   static DeckInfo triple;
   static DeckInfo[] deckInfos;
   /**
    * Shared HandAnalyzer. analyze splits a hand into per-type lists of card positions, and
    * chooseMove, searchCombos, checkPlay, compareHands, animateDeal and the scoring code read
    * those lists by analyzer row.
    */
   static HandAnalyzer solver;
   static GameUtils[] panels;
   static HudOverlay hudOverlay;
   /**
    * Three rows of three shuffled line pickers. stepState state 3 sizes the deck of picker
    * [row][col] to the line count of dialogTexts[row][col + 10], and playCardsFromHand draws from
    * linePickers[cardPriority[id]][0].
    */
   static ShuffledRange[][] linePickers;
   /**
    * randomOpponent yields an opponent index below its upper bound of 3, and randomSeat a seat
    * below 4. updateTitleMenu case 0 sets up both with decks of matching size. randomOpponent
    * picks the opponent for idle animations in stepState and advanceTurn and for the speech line
    * in playCardsFromHand.
    */
   static ShuffledRange randomOpponent;
   static ShuffledRange randomSeat;
   /**
    * Hands per stage in the mode set by hardMode. startApp loads it from gameRules[2], the same
    * value drawScreen shows as the stage's hand total, and the save record stores it as its last
    * int.
    */
   static int hardModeRounds;
   /**
    * One player score per stage, indexed by stageIndex. updateHandScores writes seatMoney[0] into
    * it when a stage ends or is lost, the save record carries all eight, drawScreen sums them for
    * the score panel and drawResults lists them.
    */
   static int[] stageScores;
   /**
    * Character id of each opponent seat, or -1 while the pick screen has not filled that slot.
    * playerSlots[i].characterSprite is set to assignedIds[i] + 1.
    */
   static int[] assignedIds;
   /**
    * Order in which new opponents are drawn. It has 14 entries, an entry is overwritten with 99
    * once used, and opponentsDrawn is the next index to take.
    */
   static int[] shuffledIds;
   /**
    * Number of opponents taken so far. The title reset sets it to 0 and updatePrologue adds the
    * first three. updateHandScores goes to the final results once opponentsDrawn + 2 exceeds 15.
    */
   static int opponentsDrawn;
   /**
    * Running money per seat: index 0 is the player and index i + 1 the opponent shown by
    * playerSlots[i]. updateHandScores adds each round's score, stepState resets it to
    * startingMoney for a later stage, and the save record carries it.
    */
   static int[] seatMoney;
   static int[][] seatStats;
   /**
    * Per-character totals across stages. Row id holds [accumulated money, played flag] for
    * opponent id, and row 14 holds the player's. They are saved and restored as two runs of 15
    * ints.
    */
   static int[][] tableData;
   /**
    * Fallback card counts for the three oldest play slots, used by animateDeal when the latest
    * play's recorded size is 0 or less.
    */
   static final int[] groupLimits;
   /**
    * Search index to analyzer row. searchCombos, chooseCards and compareHands take a search index
    * t and read groups[comboOrder[t]], whose groups hold comboSizes[t] cards. comboWidths is
    * indexed by the row itself and gives the cards a play of that row takes; for example search
    * index 1 reads row 5, and both comboSizes[1] and comboWidths[5] are 4.
    */
   static final int[] comboOrder;
   static final int[] comboSizes;
   static final int[] comboWidths;
   /**
    * The nested state machine. screenState picks the screen: 0 start, 5 while the title menu runs
    * through levelStarted, 11 menus and stage pages, 12 the table, 13 the ending. phase picks the
    * page, and subState and state the steps of that page. renderFrame draws before it calls
    * update, so a change made in update is drawn on the next frame.
    */
   static int screenState;
   static int phase;
   static int subState;
   static int state;
   static int[] digits;
   /**
    * Config bytes: [0] music on, [1] language, [2] music volume, [3] full version. The initial {1,
    * -1, 3, 0} stays when no cfg file exists. startApp reads this layout and saveConfig writes it.
    */
   static byte[] soundFlags;
   /**
    * Save record buffer of 292 bytes. stepState fills and saves the first 259 (0x103), and
    * continueGame restores the same count.
    */
   static byte[] byteBuffer;
   /**
    * startLevel compares its level with lastLevel: lastLevel closes the title menu through
    * actionCode 9999, and defaultLevel (1) opens it.
    */
   public static int defaultLevel;
   public static int lastLevel;
   /**
    * handsPlayed counts hands finished in the current stage. stageIndex is the stage; it also
    * picks the column of the chance tables and the entry of startingMoney and stageScores.
    */
   static int handsPlayed;
   static int stageIndex;
   /**
    * menuIndex is the highlighted entry of the open menu and menuCount its number of entries.
    * stepState also uses menuIndex as the next subState or state of its wait step.
    */
   static int menuCount;
   static int menuIndex;
   /**
    * Key-repeat interval passed to isRepeated for menu navigation; startLevel sets it to 2.
    */
   static int repeatDelay;
   /**
    * Size counters of the title dialog box drawn in renderFrame. actionCode 50 lowers both by 2
    * toward 0, and the menu box raises them toward 13 and 12. startLevel resets both to 10.
    */
   static int dialogCols;
   static int dialogRows;
   /**
    * Opened in a browser when the title's web page is confirmed, and printed under the connecting
    * text while actionCode is 61.
    */
   static String homepageUrl;
   /**
    * Seat shown on each result page. updateHandScores sorts the seats by round score into it, and
    * drawHandScores reads rankOrder[resultPage].
    */
   static int[] rankOrder;
   /**
    * Offset rows for drawObject's layerIndex 1 to 3; layerIndex 0 uses no row.
    */
   static final int[][] layoutTable;
   /**
    * Static, so Game instances share it. renderFrame compares the current time with it to space
    * the banner toggles, and updateAds sets it when the banner is turned on.
    */
   public static long lastBannerTime;
   /**
    * Its shape depends on the caller: chooseMove uses 9 by 120 for the analyzer, stepState 4 by 2
    * seat marks, continueGame 3 by 2, and updateHandScores 4 by 3 score multipliers. chooseMove
    * and the next-hand step set it back to null.
    */
   int[][] scratchTable;
   /**
    * Per-row group counts of the cards left after a candidate play in chooseMove. chooseMove
    * allocates it and drops it again before it returns.
    */
   int[] candidateCounts;
   /**
    * Per seat [round score, total after the round]. updateHandScores state 11 fills it and
    * drawHandScores shows it.
    */
   int[][] handResults;
   /**
    * One-entry array created by continueGame; renderFrame reads entry 0 to place the turn arrows.
    */
   int[] turnInfo;
   /**
    * Rank tally handed to the analyzer while the round is scored, and dropped right after.
    */
   int[] handRankCounts;
   /**
    * Set when the title's continue entry resumes a saved game. continueGame then reads the save
    * record, stepState skips writing one, and drawScreen uses the other pair of button images.
    */
   boolean gameOver;
   /**
    * Seat whose turn it is: 0 the player, 1 to 3 the opponents. deal gives it to the holder of
    * card 2, nextTurn advances it with & 3, and chooseMove and animateDeal read it as the seat
    * that acts.
    */
   byte currentSeat;
   /**
    * Counts the type 8 plays that chooseMove makes; a type 8 play takes one card, as
    * comboWidths[8] is 1.
    */
   byte bombsPlayed;
   /**
    * Number of SearchState entries filled by searchCombos for the current candidate. It stops at
    * 20, the size of the states array chooseMove passes in.
    */
   int comboCount;
   /**
    * Seat that made the latest play. nextTurn clears the table when the turn comes back to it, and
    * chooseMove leads rather than follows while it equals currentSeat. When it is 0 the player
    * leads, so updateTable ignores the pass key.
    */
   int lastPlayer;
   /**
    * Hidden text view; setPlayState keeps it invisible when play resumes.
    */
   private TextView statusLabel;
   private Paint paint;
   /**
    * Taken from the activity's adHolder in startApp. The banner, interstitial and rectangle calls
    * in this class go through it.
    */
   private AdManager adManager;
   /**
    * Created by showLoading, which handler message 8 calls, and dismissed by message 11.
    */
   public ProgressDialog loadingDialog;
   /**
    * Frame countdown read by waitTick, which lowers it by one per call and returns true until it
    * reaches 0. startWait and several screens set it.
    */
   int waitFrames;
   /**
    * While actionCode is 50, a key press leaves that state only when this value is positive.
    * renderFrame passes it to drawTextEx once the box is fully open.
    */
   int messageFirstLine;
   /**
    * 1 after startApp, 2 while running, 0 paused, 3 stopped. onDrawFrame handles input and draws
    * only at 2, onSurfaceCreated moves 1 to 2, and resumeGame moves 0 to 2.
    */
   public int playState = 1;
   /**
    * Created with the Handler default constructor, so it runs on the looper of the thread that
    * built this Game.
    */
   public Handler messageHandler = new Handler() {
      @Override
      public final void handleMessage(Message message) {
         // The dialogs and banner calls below therefore run on that thread instead of the GL
         // thread. This file posts messages 1, 6 and 7 with sendEmptyMessage.
         switch(message.what) {
            case 1:
               Game gg = Game.this;
               // Message 1 asks before leaving. Both buttons and the cancel action are handled by
               // listeners that are given this Game.
               new AlertDialog.Builder(Game.gameActivity).setTitle("\u96e2\u958b\u904a\u6232").setMessage("\u662f\u5426\u78ba\u5b9a\u96e2\u958b\u904a\u6232 ?").setPositiveButton("\u662f", new ExitClickListener(gg)).setNegativeButton("\u5426", new PositiveClickListener(gg)).setOnCancelListener(new CancelClickListener(gg)).show();
               message.what = 10;
               break;
            case 6:
               // updateAds sends messages 6 and 7 to show or hide the banner from the handler's
               // thread.
               Game.this.adManager.scheduleShowBanner();
               break;
            case 7:
               Game.this.adManager.scheduleHideBanner();
               break;
            case 8:
               // Message 8 opens the loading dialog and starts the IdleThread through showLoading.
               Game.this.showLoading();
               break;
            case 11:
               // Message 11 closes the dialog that showLoading opened, so loadingDialog must
               // already be set.
               Game.this.loadingDialog.dismiss();
            default:
         }

         super.handleMessage(message);
      }
   };
   /**
    * Two-step exit. checkGameMenu sets 10; the next update shows the interstitial and moves to 20;
    * the update after that pauses play and posts message 1 for the exit dialog. 0 means nothing is
    * pending.
    */
   int pendingStep = 0;
   /**
    * Target frame length for the pacing in onDrawFrame: 33,333,333 ns, which is 30 frames per
    * second.
    */
   private long frameIntervalNanos = 33333333L;
   long lastFrameTime = 0L;
   /**
    * Makes onSurfaceCreated schedule the RenderTimerTask once per Game, even when the surface is
    * created again.
    */
   boolean timerStarted = false;
   /**
    * gameVolume is the music-stream volume applied while running: loaded from soundFlags[2], moved
    * by the slider and saved. systemVolume, 3, is applied when play pauses or stops.
    */
   byte gameVolume = 3;
   byte systemVolume = 3;
   /**
    * Sound menu steps: 0 binds keys and touch areas, 10 takes input, 80 restores the captured
    * values, 90 and 95 grow the confirm bar, and 100 reports that the menu has finished.
    */
   int settingsState = 0;
   /**
    * Values captured by initSoundMenu so that settings state 80 can put them back.
    */
   boolean musicBefore = false;
   int languageBefore = 0;
   int volumeBefore = 0;
   /**
    * dragOffset is the knob position of the volume slider in pixels. volumeStep is the pixels per
    * volume unit, set by initSoundMenu from the stream's maximum.
    */
   int dragOffset = 0;
   int volumeStep = 0;
   /**
    * Scales of the two sound-menu buttons; initSoundMenu resets both to 1.
    */
   float[] scaleFactors = {1.0F, 1.0F};
   /**
    * Width of the confirm bar in pixels, grown by 16 per tick up to 109 in settings states 90 and
    * 95.
    */
   int barWidth = 0;
   /**
    * Rules page steps: 0 resets, 10 scrolls and waits for key 10, 40 waits for key 10, 45 and 80
    * zoom the page, and 100 marks it closed.
    */
   int rulesState = 0;
   /**
    * The volume drag in updateSoundMenu runs while dragX is above 0 and releaseX is 0.
    */
   int dragX = 0;
   int releaseX = 0;
   /**
    * Scale of the rules background: 1.0 at rest, then 1.2 on the closing key, growing by 0.3 per
    * tick.
    */
   float zoom = 1.0F;
   /**
    * lineCount is the wrapped line count of the rules text and scrollLine the first line shown.
    * Keys 8 and 9 move scrollLine between 0 and lineCount.
    */
   int lineCount = 0;
   int scrollLine = 0;
   /**
    * drawSelection draws the on-screen pad while this is set; the touch layout methods clear it.
    */
   boolean padActive = false;
   /**
    * Animated object list: spriteCount entries in 64 slots. addAction appends, updateSprites ages
    * and sorts, and drawObjects draws.
    */
   int spriteCount = 0;
   ObjectEntry[] sprites = new ObjectEntry[64];
   /**
    * Each seat's cards in 13 slots. A played card becomes 99, and sorting moves such slots to the
    * end because 99 is above every card value 0..51.
    */
   int[][] handCards;
   /**
    * Cards held per seat. After sorting, the held cards are handCards[seat][0 .. cardCounts[seat]
    * - 1].
    */
   int[] cardCounts;
   /**
    * When above 0, renderFrame slides image 28 in from the left by this many pixels, capped at the
    * image width.
    */
   int slideOffset;
   /**
    * Switched between 0 and 1 when a stage ends.
    */
   byte dealerSeat;
   byte dirByte;
   boolean[] passed;
   /**
    * Reused counters. The title reset sets positions in it; chooseMove keeps the seat and a flag
    * of a 512 result in [0] and [1]; the result pages use [0] as the slide speed and [1] as the x
    * offset.
    */
   int[] animFrames;
   /**
    * Reused values: the title reset sets positions, and entry 2 picks the player's face frame on
    * the table (ghostState[2] - 1).
    */
   int[] ghostState;
   /**
    * Per seat [base penalty, multiplier]: the base is -stageStakes.y times the cards left, and the
    * multiplier is 2 when the hand holds a rank-1 card. deal clears both for the four seats.
    */
   int[][] handPenalties;
   /**
    * Page saved by showPauseMenu: phase, subState, state and GameUtils.updateCount in entries 0 to
    * 3. Resuming from the pause menu reads them back, and the rules and sound pages read entry 0.
    */
   int[] savedState;
   /**
    * chooseMove sets [0][0] to -1 when it returns a 512 result.
    */
   int[][] seatCombos;
   /**
    * Output of GameUtils.computeDirection in animateDeal: a direction pair that is multiplied by
    * the card speed.
    */
   int[] moveDirection;
   Random random;
   /**
    * Reused text buffer for drawDialog; it is cleared before each string is built.
    */
   StringBuffer messageBuffer;
   /**
    * Instance holding the dialogBox reference and a step counter. The tables loaded from misc.dat
    * are static fields of CardTables.
    */
   CardTables cardTables;
   /**
    * Set by initResources at the end of the logo. renderFrame draws the logo until it is set and
    * the game screens after.
    */
   boolean initialized;
   /**
    * Music switch: restored from soundFlags[0], toggled in the sound menu and saved by saveConfig.
    */
   boolean musicOn;
   /**
    * While set, update runs updateTitleMenu before its screen switch, and renderFrame and
    * onDrawFrame handle the title menu. startLevel sets it and actionCode 10000 clears it.
    */
   boolean levelStarted;
   /**
    * Stage money values from GameUtils.fillStageStakes: x is each seat's starting money and y the
    * stake per card left at the end of a round.
    */
   Point2 stageStakes;
   /**
    * Speech boxes drawn over the table after the objects; playCardsFromHand passes speechBox to
    * drawLabel.
    */
   DialogBox speechBox;
   DialogBox otherSpeechBox;
   /**
    * Five panels created in startApp with state 1 and alpha 63.
    */
   CardType[] playerPanels;
   /**
    * On-screen pad lookup, eight entries. buttonIds holds a direction mask compared with
    * ByteReader.keyState & 15, buttonSprites and buttonTransforms give the arrow image and its
    * transform, and directionDx and directionDy nudge the knob by 2 px. For example mask 5 matches
    * entry 0: sprite 53, transform 0, knob offset (-2, -2).
    */
   final int[] buttonIds;
   final int[] buttonTransforms;
   final int[] buttonSprites;
   final int[] directionDx;
   final int[] directionDy;
   /**
    * Pad layout: 2 hides the side buttons and swaps the sprites of the other two, and 0 picks the
    * other left-button sprite. showMenu and startLevel set 2.
    */
   int padMode;
   /**
    * Plays put on the table since it was last cleared. animateDeal reads it mod 4 to spread the
    * piles and jitters the pile once it is above 0.
    */
   int tablePlayCount;
   /**
    * Logo steps in renderFrame: 0 starts the logo and banner load, 1 starts the music and
    * rectangle load, 2 waits for the logo to finish, and 3 lets initResources run.
    */
   int initStage;
   LogoState logoState;
   /**
    * True while the title menu is the auto-play title with its menu entries; false for the
    * dialog-style menu and after the pause or sound pages clear it. It also picks music track 9
    * over 10.
    */
   boolean autoPlay;
   /**
    * Title menu step run by updateTitleMenu and read by renderFrame and onDrawFrame: 0 reset, 20
    * menu input, 50 message box, 60 and 61 web page, 80 to 82 new game, 85 start after init, 95
    * and 96 sound menu, 99 restart, 9999 and 10000 close.
    */
   int actionCode;
   /**
    * Choice at actionCode 65: 0 for key 7 (go to 80), 1 otherwise (back to 20).
    */
   int menuChoice;
   /**
    * Last title entry picked with a key; picking it again confirms it. startLevel sets it to 0 for
    * the auto-play title.
    */
   int pickedIndex;
   int[] dealOrder;
   /**
    * Frame of the button press animation, counted from 0 to 3. Drawing uses alpha 255 - 80 *
    * animFrame and scale 1 + 0.2 * animFrame, so frame 3 is drawn at alpha 15 and scale 1.6.
    */
   int animFrame;
   /**
    * Set when the highlighted title entry is pressed again. onDrawFrame then runs the press
    * animation and acts on the fourth frame.
    */
   boolean selectionConfirmed;
   /**
    * Button on the web page: 1 start, 0 web, -1 none. The 61 animation acts on it.
    */
   int pageChoice;
   /**
    * Pause menu steps: 0 set up, 10 choose, 20 animate and act.
    */
   int pauseMenuState;
   /**
    * Set when a dialog or pause box has finished opening; the menu items are drawn only while it
    * is set.
    */
   boolean dialogReady;
   /**
    * Opening size of a panel in tiles. The lost-stage dialog grows it by 2 to 10, the pause box to
    * 12 rows, and the no-save panels to (Canvas.height - 48) / 24.
    */
   int openProgress;
   /**
    * Highlighted pause entry. showPauseMenu sets -1 and pause state 0 sets 0.
    */
   int selectedIndex;
   /**
    * Prologue steps: 0 set up the box, 5 wait, 6 text, 20 press animation, 21 wait, 30 start the
    * match.
    */
   int introState;
   /**
    * Image id of the prologue background; updateTitleMenu sets it to 12.
    */
   int backgroundId;
   /**
    * Two scrolling banners at the bottom of the prologue: bannerIds holds the sprite ids and
    * bannerX their x positions.
    */
   int[] bannerX;
   int[] bannerIds;
   /**
    * Steps of the opponent pick page (see updateOpponentPick).
    */
   int gameState;
   /**
    * Character under the cursor on the pick page, 0 to 13.
    */
   int selectedCardIndex;
   /**
    * Opponents picked so far, 0 to 3; assignedIds[0 .. selectedCount - 1] hold them in order.
    */
   int selectedCount;
   /**
    * Which button the pick confirmation pressed: 1 cancel, 2 accept.
    */
   int menuMode;
   /**
    * Character number and x of the pick markers found by drawObjects this frame, three slots;
    * drawOpponentPick draws them.
    */
   byte[] rowSpriteIds;
   short[] rowSpriteX;
   /**
    * Resting positions of the four seats on the stage table: index 0..2 the opponents, index 3 the
    * player.
    */
   final int[] slotX;
   final int[] slotY;
   /**
    * Which stage-table button plays the press animation: 1 the lower one (save), 0 the upper one.
    */
   int blinkPhase;
   /**
    * Button pressed on the result page: 0 next page, 1 skip the remaining pages, -1 none.
    */
   int buttonFocus;
   /**
    * Result page shown, 0 to 3, or -1 for none. drawHandScores shows seat rankOrder[resultPage]
    * with placeFrames[resultPage] as its portrait frame.
    */
   byte resultPage;
   /**
    * Portrait frame per place on the result pages.
    */
   final byte[] placeFrames;
   /**
    * Ending waves: frame counters plus fixed x offsets and y positions.
    */
   byte[] waveFrames;
   final short[] waveOffsets;
   final short[] waveY;
   /**
    * Falling labels on the won ending: frame counters and positions.
    */
   byte[] labelFrames;
   short[] labelPosX;
   short[] labelPosY;
   /**
    * Horizontal scroll of the ending backdrop. It grows by 2 per frame and wraps to 0 at
    * Canvas.width.
    */
   short endingScroll;
   /**
    * Frame of the lost ending's backdrop tiles, cycling 0 to 2.
    */
   byte bgFrame;
   /**
    * 1 when the player finished the match above all three opponents; it selects the ending art and
    * the setup passed to Match.
    */
   byte playerWon;
   /**
    * Variant of the end dialog: 0 lost-stage notice, 1 yes/no question.
    */
   int extraFlags;
   /**
    * Answer in the yes/no dialog: 0 yes button, 1 no button.
    */
   int dialogChoice;
   /**
    * Used on screenState 20 in onDrawFrame: 20 means the restart step runs on the next frame.
    */
   int bonusTimer;
   boolean bonusVisible;
   /**
    * Scale of the badge drawn on the player's turn; showPauseMenu and pause state 0 put it back to
    * 0.7.
    */
   float badgeScale;
   boolean dirty2;
   /**
    * advanceTurn counts calls here and plays an idle animation after 50; drawSelection moves it
    * from 1 to 2.
    */
   int frameSkipCount;
   boolean dimmed;
   /**
    * Cleared when the sound menu finishes.
    */
   int flagCount;
   /**
    * Frame of the table's full-screen banner, 0 when none is running. drawTitleBanner counts it to
    * 59 and then resets it.
    */
   byte bannerFrame;
   /**
    * Picks the banner art: 2 and 7 have their own image pairs.
    */
   byte bannerType;
   /**
    * resultTicks paces the results list: rows scroll by one every 19 ticks until tick 57, and
    * resultStartRow freezes the first row once the last row is on screen.
    */
   byte resultStartRow;
   /**
    * Position of the seat money plates on the table: infoX for the player's plate, infoY for the
    * opponents' row.
    */
   int infoY;
   int infoX;
   int textScroll;
   byte resultTicks;
   /**
    * 1 while banners are on, after updateAds found a connected network; renderFrame runs its
    * banner logic only then.
    */
   int adsActive;
   /**
    * Height of the banner; the canvas is pushed down by this many pixels while the banner is
    * shown.
    */
   int bannerHeight;
   /**
    * bannerHidden keeps the banner off while lowFps is set. lowFps is set after more than 30
    * frames under 8 fps and stays set until updateAds clears it.
    */
   boolean bannerHidden;
   boolean lowFps;
   int lowFpsFrames;
   /**
    * Host activity. startApp replaces the constructor's argument with ShangHaiBig2Lite.instance.
    */
   ShangHaiBig2Lite activity;
   /**
    * Set to 1 when the player's turn starts; renderFrame draws the analyzer's play icon on phase 7
    * while it is nonzero.
    */
   int hintMode;
   boolean highlight;

   static {
      // The static block runs once per class load, so a second Game keeps the arrays and counters
      // left by the first, such as cardSuit, seatMoney and stageScores. startApp and the title
      // reset rebuild the parts they touch.
      glContext = new ResourceLoader(canvas);
      nextSpriteIndex = 0;
      cardSprites = new TileSet[104];
      extraTiles = new TileSet[13];
      playerSlots = new PlayerSlot[4];
      triple = new DeckInfo();
      deckInfos = new DeckInfo[5];
      solver = new HandAnalyzer();
      Object sharedState = FrameTimer.sharedState;
      panels = new GameUtils[3];
      hudOverlay = new HudOverlay();
      linePickers = new ShuffledRange[3][3];
      randomOpponent = new ShuffledRange();
      randomSeat = new ShuffledRange();
      hardModeRounds = 4;
      // Eight stage scores, summed by drawScreen and listed by drawResults.
      stageScores = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
      assignedIds = new int[3];
      shuffledIds = new int[14];
      opponentsDrawn = 0;
      seatMoney = new int[4];
      seatStats = new int[4][3];
      tableData = new int[15][2];
      groupLimits = new int[]{3, 5, 5};
      comboOrder = new int[]{0, 5, 1, 4, 3, 6, 2, 7, 8};
      comboSizes = new int[]{2, 4, 3, 5, 5, 5, 5, 5, 1};
      comboWidths = new int[]{2, 3, 5, 5, 5, 4, 5, 5, 1};
      screenState = 0;
      phase = 0;
      subState = 0;
      state = 0;
      digits = new int[10];
      soundFlags = new byte[]{1, -1, 3, 0};
      // The save record needs 259 bytes, so 292 leaves 33 bytes spare.
      byteBuffer = new byte[292];
      defaultLevel = 1;
      lastLevel = 8;
      handsPlayed = 0;
      stageIndex = 0;
      menuCount = 5;
      menuIndex = 0;
      repeatDelay = 2;
      dialogCols = 9;
      dialogRows = 9;
      homepageUrl = "http://games.example";
      rankOrder = new int[]{0, 1, 2, 3};
      layoutTable = new int[][]{{0, 0, 0}, {-80, -80, -80}, {200, -100, -100}};
      lastBannerTime = 0L;
   }

   /**
    * Builds the per-instance arrays, records the host and runs startApp, so constructing a Game
    * does the whole load of config, tables and texts on the calling thread.
    */
   public Game(ShangHaiBig2Lite host) {
      handCards = new int[4][13];
      cardCounts = new int[4];
      slideOffset = 0;
      dealerSeat = 0;
      dirByte = 0;
      passed = new boolean[4];
      animFrames = new int[5];
      ghostState = new int[5];
      handPenalties = new int[20][2];
      savedState = new int[10];
      seatCombos = new int[4][3];
      moveDirection = new int[2];
      random = new Random();
      messageBuffer = new StringBuffer(32);
      cardTables = new CardTables();
      initialized = false;
      musicOn = true;
      levelStarted = false;
      stageStakes = new Point2();
      speechBox = new DialogBox();
      otherSpeechBox = new DialogBox();
      playerPanels = new CardType[5];
      // See the field comment: these arrays drive drawSelection's pad.
      buttonIds = new int[]{5, 9, 10, 6, 1, 2, 4, 8};
      buttonTransforms = new int[]{0, 2097152, 4194304, 8388608, 0, 4194304, 8388608, 2097152};
      buttonSprites = new int[]{53, 53, 53, 53, 52, 52, 52, 52};
      directionDx = new int[]{-1, 1, 1, -1, 0, 0, -1, 1};
      directionDy = new int[]{-1, -1, 1, 1, -1, 1, 0, 0};
      padMode = 0;
      tablePlayCount = 0;
      initStage = 0;
      logoState = null;
      autoPlay = true;
      actionCode = 0;
      menuChoice = 0;
      pickedIndex = -1;
      dealOrder = new int[4];
      animFrame = 0;
      selectionConfirmed = false;
      pageChoice = 0;
      pauseMenuState = 0;
      dialogReady = false;
      openProgress = 0;
      selectedIndex = 0;
      introState = 0;
      backgroundId = 12;
      bannerX = new int[]{0, 0};
      bannerIds = new int[]{1, 2};
      gameState = 0;
      selectedCardIndex = 1;
      selectedCount = 0;
      menuMode = 0;
      rowSpriteIds = new byte[]{0, 0, 0};
      rowSpriteX = new short[]{0, 0, 0};
      slotX = new int[]{60, 240, 400, 60};
      slotY = new int[]{160, 160, 160, 260};
      blinkPhase = 0;
      buttonFocus = 0;
      resultPage = 0;
      placeFrames = new byte[]{2, 1, 3, 4};
      waveFrames = new byte[]{0, 2, 4};
      waveOffsets = new short[]{0, 60, 140};
      waveY = new short[]{70, 40, 95};
      labelFrames = new byte[]{0, 2, 4, 0};
      labelPosX = new short[]{27, 81, 136, 190};
      labelPosY = new short[]{0, 60, 20, 80};
      endingScroll = 0;
      bgFrame = 0;
      playerWon = 0;
      extraFlags = 0;
      dialogChoice = 0;
      bonusTimer = 0;
      bonusVisible = false;
      badgeScale = 0.7F;
      dirty2 = false;
      frameSkipCount = 0;
      dimmed = false;
      flagCount = 0;
      bannerFrame = 0;
      bannerType = 0;
      resultStartRow = 0;
      infoY = 34;
      infoX = 350;
      textScroll = 0;
      resultTicks = 0;
      adsActive = 0;
      bannerHeight = 50;
      bannerHidden = false;
      lowFps = false;
      lowFpsFrames = 0;
      activity = host;
      // gameActivity is static, so every new Game replaces the activity seen by the handler and
      // other static code. Both fields are set before startApp() runs.
      gameActivity = host;
      startApp();
   }

   /**
    * Copies position, timing and script fields from src into dst. The data references themselves
    * stay in place.
    */
   static void copyState(ObjectEntry dst, ObjectEntry src) {
      dst.x = src.x;
      dst.y = src.y;
      dst.layer = src.layer;
      dst.flags = src.flags;
      dst.lifetime = src.lifetime;
      dst.showDelay = src.showDelay;
      dst.maxY = src.maxY;
      dst.speedX = src.speedX;
      dst.speedY = src.speedY;
      dst.index = src.index;
      // The fields go into the SpriteData dst already holds, so dst.data must be set;
      // updateSprites swaps two entries this way through a scratch entry.
      SpriteData target = dst.data;
      SpriteData source = src.data;
      target.scriptIndex = source.scriptIndex;
      target.effect = source.effect;
      target.imageId = source.imageId;
      target.frame = source.frame;
      target.frameDelay = source.frameDelay;
      target.srcX = source.srcX;
      target.shiftX = source.shiftX;
      target.shiftY = source.shiftY;
      target.scriptStart = source.scriptStart;
      target.scriptPos = source.scriptPos;
      target.offsetX = source.offsetX;
      target.offsetY = source.offsetY;
      target.lastScriptGroup = source.lastScriptGroup;
      target.lastScriptIndex = source.lastScriptIndex;
      target.delayLeft = source.delayLeft;
      target.modeFlags = source.modeFlags;
      target.scriptGroup = source.scriptGroup;
      target.srcY = source.srcY;
   }

   /**
    * Releases sprite slots 0 to 127 and the loaded images, then asks the VM to collect. It is
    * called before switching between the title, the pick page and the stage screens.
    */
   static void releaseResources() {
      for(int index = 0; index < 128; index++) {
         SpriteLoader.releaseSprite(index);
      }

      SpriteLoader.releaseImages();
      System.gc();
   }

   /**
    * Keys 20 and 15 both count as next, and keys 19 and 9 as previous; each test passes when the
    * key repeats at repeatDelay.
    */
   static boolean isNextKeyRepeated() {
      return keyInput.isRepeated(20, repeatDelay) || keyInput.isRepeated(15, repeatDelay);
   }

   // Finds the first card (99 marks an empty slot) matching the given rank and/or suit,
   // a negative value meaning "any"; the slot is emptied and the card returned.
   // Returns -1 only when the search ended at slot 52.
   static int takeCard(int[] cards, int rank, int suit) {
      int index = 0;
      if (suit < 0 && rank < 0) {
         for (; index < TileSet.cardTotal && cards[index] == 99; index++) {}
      } else {
         // With a rank alone, suit takes the rank's value and cards match on card % 13; with a
         // suit alone they match on card / 13; with both, the target becomes suit * 13 + rank with
         // divisor 52. For example rank 5 with suit 2 looks for card 31, and rank 5 alone takes
         // the first card whose value % 13 is 5.
         int divisor = 13;
         if (suit < 0) {
            suit = rank;
         } else if (rank >= 0) {
            suit = suit * 13 + rank;
            divisor = 52;
         }
         for (; index < TileSet.cardTotal; index++) {
            if (rank >= 0) {
               int card = cards[index];
               if (card != 99 && card % divisor == suit) {
                  break;
               }
            } else {
               int card = cards[index];
               if (card != 99 && card / divisor == suit) {
                  break;
               }
            }
         }
      }
      int result;
      if (index == 52) {
         result = -1;
      } else {
         result = cards[index];
         cards[index] = 99;
      }
      return result;
   }

   static boolean isPreviousKeyRepeated() {
      return keyInput.isRepeated(19, repeatDelay) || keyInput.isRepeated(9, repeatDelay);
   }

	private void startApp() {
		// Work runs in this order: input and screen setup inside the try, config and sound, the
		// tables and texts from misc.dat and the message files, and then the shared drawing
		// objects.
		System.out.println("start app:");
		Game.gamePaused = false;
		Game.paused = false;
		// Key bindings are loaded before the rest; both pause flags are cleared first, so a new
		// start begins unpaused.
		keyInput.load();
		if (Game.isPaused == false) {

			Game.isPaused = true;
		}
		// Replaces the host passed to the constructor with the activity's static instance.
		this.activity = ShangHaiBig2Lite.instance;
		try {
			this.initStage = 0;

			this.initialized = false;
			// playState 1 is what onSurfaceCreated waits for before switching to 2 and starting
			// the render timer.
			setPlayState(1);
			int[] lefts = new int[10];
			int[] tops = new int[10];
			int[] widths = new int[10];
			int[] heights = new int[10];
			// setupButtonLayout fills the four 10-entry arrays before the renderer takes them. The
			// input table below reads the renderer's layout, so it must come after setupButtonLayout.
			setupButtonLayout(lefts, tops, widths,
					heights);
			Canvas.setTouchAreas(lefts, tops, widths,
					heights);
			keyInput.bind(gameActivity);

			ByteReader.setOrientation(Canvas.orientation);
			ByteReader.setTouchAreas(Canvas.touchX, Canvas.touchY,
					Canvas.touchWidth, Canvas.touchHeight);
			// initKeyInput binds the eight default keys again; setupButtonLayout has already done
			// so once.
			initKeyInput();
			screenWidth = Canvas.width;
			screenHeight = Canvas.height;

			// Clears the 64 object slots left by an earlier start.
			clearSprites();

			// attach hands the activity to the sound player before load runs below.
			soundPlayer.attach(gameActivity);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// If no "cfg" file exists, soundFlags keeps its current contents. The index layout read
		// here (0 sound, 1 language, 2 volume, 3 full version) must match the one saveConfig writes.
		int len = soundFlags.length;
		if (ByteReader.exists("cfg")) {
			ByteReader.restore(soundFlags.length, soundFlags);
		}
		if (soundFlags[0] == 1)
			musicOn = true;
		else
			musicOn = false;
		byte savedLanguage = soundFlags[1];
		GameConfig.language = 1;
		// A negative saved volume leaves the music stream as it is; the default entry is 3.
		byte volume = soundFlags[2];
		gameVolume = volume;
		if (volume >= 0) {
			AudioManager audioManager = ShangHaiBig2Lite.audioManager;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}
		if (soundFlags[3] == 1)
			Game.isFullVersion = true;
		else
			Game.isFullVersion = false;

		// Sounds are loaded before music is switched to the saved state.
		soundPlayer.load();
		soundPlayer.setMusicEnabled(musicOn);
		Clock.start();
		Clock.stop();
		// When language is negative, a ready SIM whose country code is tw selects language 1.
		if (GameConfig.language < 0) {
			TelephonyManager telephonyManager = (TelephonyManager) gameActivity.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
				String countryIso = telephonyManager.getSimCountryIso();
				System.out.println("Locale code:" + countryIso);
				if (countryIso.equals("tw"))
					GameConfig.language = 1;
			}
		}
		// SpriteLoader reads files through keyInput and draws through canvas from here on.
		SpriteLoader.resources = keyInput;
		SpriteLoader.painter = canvas;
		SpriteLoader.config = gameConfig;
		// Clears the 2048 image cache and slot entries, the 128 sprite slots, 6 image pages and 8
		// pack pages, so a restarted Game loads its graphics again.
		for (int i = 0; i < 2048; i++) {
			SpriteLoader.imageCache[i] = null;
			SpriteLoader.imageSlots[i] = null;
		}
		for (int i = 0; i < 128; i++) {
			SpriteLoader.releaseSprite(i);
		}
		for (int i = 0; i < 6; i++) {
			SpriteLoader.imagePages[i] = null;
		}
		for (int i = 0; i < 8; i++) {
			SpriteLoader.packPages[i] = null;
		}
		SpriteLoader.tintTable = null;
		SpriteLoader.tintTable = new int[3][256];
		// grayscale weights per color channel
		for (int i = 0; i < 256; i++) {
			// For i = 200 the three rows hold 22, 118 and 60, which add up to 200.
			SpriteLoader.tintTable[0][i] = (11 * i / 100);
			SpriteLoader.tintTable[1][i] = (59 * i / 100);
			SpriteLoader.tintTable[2][i] = (30 * i / 100);
		}
		// Collects and pauses 50 ms before the command and table files are read.
		try {
			System.gc();
			Thread.sleep(50L);
		} catch (Exception e) {
		}

		// FrameTimer draws with the same canvas and sprite bank.
		FrameTimer.renderer = canvas;
		FrameTimer.spriteLoader = imageBank;
		delayTimer.delay = 10;
		GameUtils.commandData = null;
		// Command data for GameUtils.runCommands, which animates the scripted sprites.
		GameUtils.commandData = ByteReader.readFile("ACT.bin");

		// AssetLoader's static parts share the same canvas, sprites, keys and config.
		AssetLoader.renderer = canvas;
		AssetLoader.spriteSheets = imageBank;
		AssetLoader.keyInput = keyInput;
		AssetLoader.gameUtils = gameUtils;
		AssetLoader.config = gameConfig;

		// 0x1000000 (16777216) stops drawDialogScene from drawing the box and onDrawFrame from
		// feeding it keys, until updatePrologue sets its own flags.
		dialogBox.delay = 3;
		dialogBox.charDelay = 3;
		dialogBox.flags = 16777216;
		dialogBox.messageText = null;
		cardTables.dialogBox = dialogBox;
		// The header holds nine shorts at offsets 0, 2 ... 16, each the offset of a section. A
		// section's data starts 2 bytes past its offset, as the j = 2 starts below show.
		byte[] misc = ByteReader.readFile("/misc.dat");
		// the file starts with a table of section offsets, one short each
		short sectionStart = ByteReader.readShort(0, misc);
		// Five rule values. Entry 0 becomes CardTables.currentPlayer, and entry 2 is the hands per
		// stage, read here into hardModeRounds and later by drawScreen and updateHandScores.
		CardTables.gameRules = new int[5];
		int j = 2;
		for (int k = 0; k < 5; k++) {
			CardTables.gameRules[k] = ByteReader.readShort(sectionStart + j, misc);
			j += 2;
		}
		CardTables.currentPlayer = CardTables.gameRules[0];
		hardModeRounds = CardTables.gameRules[2];
		sectionStart = ByteReader.readShort(2, misc);
		// Twelve shorts, one per stage. stepState gives every seat startingMoney[stageIndex] at
		// the first hand of a later stage.
		CardTables.startingMoney = new int[12];
		j = 2;
		for (int k = 0; k < 12; k++) {
			CardTables.startingMoney[k] = ByteReader.readShort(sectionStart + j, misc);
			j += 2;
		}
		sectionStart = ByteReader.readShort(4, misc);
		// Two more tables of twelve shorts each, read the same way.
		CardTables.unitScores = new int[12];
		j = 2;
		for (int k = 0; k < 12; k++) {
			CardTables.unitScores[k] = ByteReader.readShort(sectionStart + j, misc);
			j += 2;
		}
		sectionStart = ByteReader.readShort(6, misc);
		CardTables.seatOrder = new int[12];
		j = 2;
		for (int k = 0; k < 12; k++) {
			CardTables.seatOrder[k] = ByteReader.readShort(sectionStart + j, misc);
			j += 2;
		}
		sectionStart = ByteReader.readShort(8, misc);
		// The row count is one unsigned byte at sectionStart + 2. A stored byte of -1 gives 255 rows.
		int rowCount = (misc[(sectionStart + 2)] + 256 & 0xFF);
		// Row per opponent id, column per stage: chooseMove passes when its roll of 0..99 reaches
		// playChance[assignedIds[seat - 1]][stageIndex]. orderChance below has the same shape and
		// sets the scan direction when leading.
		CardTables.playChance = new int[rowCount][12];
		j = 3;
		// Rows start at sectionStart + 3. Each row has a 2-byte field that is skipped, followed by 12
		// shorts, so one row takes 26 bytes.
		for (int k = 0; k < rowCount; k++) {
			j += 2;
			for (int column = 0; column < 12; column++) {
				CardTables.playChance[k][column] = ByteReader.readShort(sectionStart + j, misc);
				j += 2;
			}
		}
		sectionStart = ByteReader.readShort(10, misc);
		rowCount = (misc[(sectionStart + 2)] + 256 & 0xFF);
		CardTables.orderChance = new int[rowCount][12];
		j = 3;
		for (int k = 0; k < rowCount; k++) {
			j += 2;
			for (int column = 0; column < 12; column++) {
				CardTables.orderChance[k][column] = ByteReader.readShort(sectionStart + j, misc);
				j += 2;
			}
		}
		sectionStart = ByteReader.readShort(12, misc);
		rowCount = (misc[(sectionStart + 2)] + 256 & 0xFF);
		// Rows of a short marker and three byte pairs, 8 bytes each. Reading stops at the first
		// row whose marker is not 30, and the later rows keep their zeroes.
		CardTables.handCards = (new byte[rowCount][3]);
		CardTables.discardCards = (new byte[rowCount][3]);
		j = 3;
		for (int k = 0; k < rowCount; k++) {
			int marker = ByteReader.readShort(sectionStart + j, misc);
			j += 2;
			if (marker != 30) {
				break;
			}
			for (int pair = 0; pair < 3; pair++) {
				CardTables.handCards[k][pair] = misc[(sectionStart + j)];
				CardTables.discardCards[k][pair] = misc[(sectionStart + j + 1)];
				j += 2;
			}
		}
		sectionStart = ByteReader.readShort(14, misc);
		// Fifteen signed bytes, one per entry.
		CardTables.textBanks = new int[15];
		j = 2;
		for (int k = 0; k < 15; k++) {
			CardTables.textBanks[k] = misc[(sectionStart + j)];
			j++;
		}
		sectionStart = ByteReader.readShort(16, misc);
		j = 2;
		// The three tables are stored 16 bytes apart, at sectionStart + 2, + 18 and + 34. Only 14
		// entries of each are read, and the target arrays must already hold at least 14.
		for (int k = 0; k < 14; k++) {
			CardTables.greedyChance[k] = misc[(sectionStart + j)];
			CardTables.keepTwosChance[k] = misc[(sectionStart + j + 16)];
			CardTables.lowestPickChance[k] = misc[(sectionStart + j + 32)];
			j++;
		}
		// Message 1 is the help text, 3 the title text that the ending scrolls, and 5 the button
		// text that the rules page wraps; loadMessage(5) runs twice and the second result is kept.
		CardTables.helpText = AssetLoader.loadMessage(1);
		CardTables.titleText = AssetLoader.loadMessage(3);
		AssetLoader.loadMessage(5);
		CardTables.buttonText = AssetLoader.loadMessage(5);
		// The second dimension has 17 slots, but the loop fills pages 0 to 15, so page 16 stays
		// null. stepState reads pages 10 to 12 for its pickers.
		CardTables.dialogTexts = new String[3][17][];
		String page = new String();
		String[] lines = new String[20];
		// each message holds pages ended by %Q, a page's lines are split by %N
		for (int k = 0; k < 3; k++) {
			String message = AssetLoader.loadMessage(k + 10);
			int pageStart = 0;
			for (j = 0; j < 16; j++) {
				// Each of the 16 pages must end with %Q: if one is missing, indexOf returns -1 and
				// substring throws.
				int pageEnd = message.indexOf("%Q", pageStart);
				page = message.substring(pageStart, pageEnd);
				pageStart = pageEnd + 2;
				int start = 0;
				int lineCount = 1;
				while (true) {
					int lineEnd = page.indexOf("%N", start);
					if (lineEnd < 0) {
						break;
					}
					// lines has room for 20, so a page holds at most 20 lines.
					lines[(lineCount - 1)] = page.substring(start, lineEnd);
					lineCount++;
					start = lineEnd + 2;
				}
				// For a page "ab%Ncd", "ab" is stored by the loop and the tail "cd" here, giving
				// lineCount 2.
				lines[(lineCount - 1)] = page.substring(start, page.length());
				CardTables.dialogTexts[k][j] = new String[lineCount];
				for (int line = 0; line < lineCount; line++) {
					CardTables.dialogTexts[k][j][line] = lines[line];
				}
			}
		}
		// Allocates the shared drawing objects. Card and extra tiles start with flags 8 (hidden),
		// and each seat gets its own SpriteData.
		for (int z = 0; z < 20; z++) {
			drawCommands[z] = new SpriteData();
		}
		for (int z = 0; z < 4; z++) {
			playerSlots[z] = new PlayerSlot();
			playerSlots[z].sprite = new SpriteData();
		}
		// PlayerSlot draws with the same canvas and sprite bank.
		PlayerSlot.canvas = canvas;
		PlayerSlot.imageBank = imageBank;
		for (int z = 0; z < 104; z++) {
			cardSprites[z] = new TileSet();
			cardSprites[z].flags = 8;
		}
		speechBox.canvas = canvas;
		speechBox.imageBank = imageBank;
		otherSpeechBox.canvas = canvas;
		otherSpeechBox.imageBank = imageBank;
		for (int z = 0; z < 5; z++) {
			deckInfos[z] = new DeckInfo();
		}
		for (int z = 0; z < 3; z++) {
			panels[z] = new GameUtils();
		}
		for (int z = 0; z < linePickers.length; z++) {
			for (int y = 0; y < linePickers[z].length; y++) {
				linePickers[z][y] = new ShuffledRange();
			}
		}
		for (int z = 0; z < 13; z++) {
			extraTiles[z] = new TileSet();
			extraTiles[z].flags = 8;
		}
		for (int z = 0; z < 5; z++) {
			playerPanels[z] = new CardType();
			playerPanels[z].state = 1;
			playerPanels[z].alpha = 63;
		}
		// These tables are built only on the first start and kept on later starts. For example, z
		// = 27 gives 2 in cardSuit and 1 in cardRank.
		if (cardSuit == null) {
			cardSuit = new int[100];
			cardRank = new int[100];
			for (int z = 0; z < 100; z++) {
				cardSuit[z] = (z / 13);
				cardRank[z] = (z % 13);
			}
		}
		screenState = 0;
		System.out.println("from start!");

		// The banner, interstitial and rectangle calls below go through this reference.
		adManager = ShangHaiBig2Lite.instance.adHolder;

		// A hidden label and a text paint kept for the view code.
		statusLabel = new TextView(gameActivity);
		statusLabel.setTextColor(-7829249);
		statusLabel.setTextSize(24);
		statusLabel.setVisibility(View.INVISIBLE);

		paint = new Paint();
		paint.setTextSize(14);
		paint.setAntiAlias(true);
		paint.setDither(true);

	}

	static void dropFirstSlot() {
		// The table keeps the last four plays, and a list is shifted only when it is full. With
		// recentPlayCount 4, slots 1 to 3 move down to 0 to 2, slot 3 gets size 0 and the count
		// drops to 3, so the caller can write the new play at recentPlayCount. Shorter lists are
		// left as they are.
		if (TileSet.recentPlayCount < 4)
			return;
		for (int slot = 0; slot < 3; slot++) {
			TileSet.recentPlaySizes[slot] = TileSet.recentPlaySizes[(slot + 1)];
			TileSet.recentPlayTypes[slot] = TileSet.recentPlayTypes[(slot + 1)];
			for (int card = 0; card < TileSet.recentPlaySizes[slot]; card++) {
				TileSet.recentPlays[slot][card] = TileSet.recentPlays[(slot + 1)][card];
			}
		}
		TileSet.recentPlaySizes[3] = 0;
		TileSet.recentPlayCount -= 1;
	}

	static void resetSlots() {
		// Empties the four play slots, hides the flown sprites 52 up to nextSpriteIndex and moves
		// them back in draw order, then resets the allocator to 52. It is called when a round is
		// dealt, when the lead comes back around and when the ending starts.
		for (int id = 0; id < 4; id++) {
			TileSet.recentPlaySizes[id] = 0;
		}
		TileSet.recentPlayCount = 0;
		for (int id = 52; id < nextSpriteIndex; id++) {
			cardSprites[id].flags = 8;
			cardSprites[id].drawOrder = 999;
		}
		nextSpriteIndex = 52;
	}

	/**
	 * Writes the same four-byte layout that startApp restores. language is narrowed to a byte, so values
	 * outside -128..127 wrap around.
	 */
	private void saveConfig() {
		int len = soundFlags.length;
		ByteReader.exists("cfg");
		if (musicOn) {
			soundFlags[0] = 1;
		} else {
			soundFlags[0] = 0;
		}
		soundFlags[1] = ((byte) GameConfig.language);
		soundFlags[2] = gameVolume;
		if (isFullVersion) {
			soundFlags[3] = 1;
		} else {
			soundFlags[3] = 0;
		}
		ByteReader.save(soundFlags.length, soundFlags);
	}
    
    final void drawEnding() {
        // Phase 0 scrolls the credits over a moving backdrop, and phase 1 shows the closing text;
        // updateEnding moves between them.
        canvas.fillRect(0, 0, Canvas.width, Canvas.height, 0);
        switch (phase) {
        case 0: {
            final int maxWidth = Canvas.width - 20;
            // fitTextWidth measures the title text for a column 20 px narrower than the screen;
            // the text is drawn centred in that column, starting at y lastSelection +
            // Canvas.height.
            final int fitTextWidth = Canvas.fitTextWidth(maxWidth, CardTables.titleText);
            Game.canvas.drawTextEx(CardTables.titleText, Canvas.lineHeight, 430, 0, fitTextWidth, (Canvas.width - maxWidth) / 2, Game.lastSelection + Canvas.height, 0xF0F0F0);
            if (Game.keyInput.isHeld(10)) {
                Game.lastSelection -= 8;
            }
            else {
                Game.lastSelection -= 2;
            }
            // Image 184 is a 176 px high strip, drawn in two parts so it wraps around.
            final Sprite strip = SpriteLoader.loadImage(184);
            final short scroll = this.endingScroll;
            // endingScroll scrolls this strip left. While endingScroll is above 0, the part cut off on the left
            // is drawn again at the right edge.
            Game.canvas.drawRegion(strip, 0, 0, Canvas.width - scroll, 176, scroll, 0);
            if (this.endingScroll > 0) {
                final Sprite wrapStrip = SpriteLoader.loadImage(184);
                Game.canvas.drawRegion(wrapStrip, Canvas.width - scroll, 0, scroll, 176, 0, 0);
            }
            // Three wave sprites at waveOffsets 0, 60 and 140 move with endingScroll. Each
            // advances its waveFrames from 0 to 7 per frame, and the drawn frame is waveFrames >>
            // 1, so each frame from 0 to 3 shows for two frames.
            final Sprite wave = SpriteLoader.loadImage(54);
            for (int i = 0; i < this.waveFrames.length; ++i) {
                // The clip height starts from the sprite's getWidth and is cut so that nothing is
                // drawn below y 176.
                int height = wave.getWidth();
                final short y = this.waveY[i];
                if (y + height > 176) {
                    height = 176 - y;
                }
                Game.canvas.drawFrame(wave, this.waveFrames[i] >> 1, 64, height, this.endingScroll + this.waveOffsets[i], y);
                // wrap the part that runs past the right edge around to the left
                final int left = this.endingScroll + this.waveOffsets[i];
                final int wrapX;
                if (left + 32 > Canvas.width) {
                    wrapX = left - Canvas.width;
                }
                else {
                    wrapX = -1000;
                }
                if (wrapX != -1000) {
                    Game.canvas.drawFrame(wave, this.waveFrames[i] >> 1, 64, height, wrapX, this.waveY[i]);
                }
                if (++this.waveFrames[i] >= 8) {
                    this.waveFrames[i] = 0;
                }
            }
            // Won ending: four labels fall 2 px per frame and restart at y -70 once they would
            // pass 176; their frame counters run from 0 to 5 and are drawn as frames 0 to 2.
            if (this.playerWon == 1) {
                final Sprite label = SpriteLoader.loadImage(157);
                for (int j = 0; j < this.labelFrames.length; ++j) {
                    int height = label.getWidth();
                    final short y = this.labelPosY[j];
                    if (y + height > 176) {
                        height = 176 - y;
                    }
                    Game.canvas.drawFrame(label, this.labelFrames[j] >> 1, 70, height, this.labelPosX[j], y);
                    if ((this.labelPosY[j] += 2) + height > 176) {
                        this.labelPosY[j] = -70;
                    }
                    if (++this.labelFrames[j] >= 6) {
                        this.labelFrames[j] = 0;
                    }
                }
            }
            final Sprite tile = SpriteLoader.loadImage(28);
            // endingScroll steps by 2, so bit 3 flips every four frames and nudges this image by one
            // pixel. endingScroll 0 to 6 gives 0, and 8 to 14 gives 1.
            Game.canvas.drawRegion(tile, 0, 0, tile.getHeight(), tile.getWidth() - (this.endingScroll >> 3 & 0x1), 20, 176 - tile.getWidth() + (this.endingScroll >> 3 & 0x1));
            if ((this.endingScroll += 2) >= Canvas.width) {
                this.endingScroll = 0;
            }
            // Lost ending: a grid of 3 rows, with 32 px frames of image 158 placed every 64 px,
            // cycling bgFrame through 0, 1 and 2.
            if (this.playerWon == 0) {
                final Sprite bgTile = SpriteLoader.loadImage(158);
                for (int k = 0; k < 3; ++k) {
                    for (int l = 0; l < Canvas.width / 64 + 1; ++l) {
                        Game.canvas.drawFrame(bgTile, this.bgFrame, 32, 32, l * 64, k * 64 - 18);
                    }
                }
                if (++this.bgFrame > 2) {
                    this.bgFrame = 0;
                }
            }
            break;
        }
        case 1: {
            // The closing text is centred: the - is applied before >> 1, so half of each
            // difference is used.
            canvas.drawText("\u7d42 \u4e86", Canvas.width - Canvas.stringWidth("\u7d42 \u4e86") >> 1, Canvas.height - Canvas.lineHeight >> 1, 0xF0F0F0, 0x1400C8);
            if (!Game.isFullVersion) {
                final int x = Canvas.width - Canvas.stringWidth("!! \u65b0\u589e\u8881\u5927\u5e25 !!") >> 1;
                // colorIndex is updateCount & 3, so the line changes colour per update and uses
                // the first four of the six colours.
                final int colorIndex = GameUtils.updateCount & 0x3;
                canvas.drawText("!! \u65b0\u589e\u8881\u5927\u5e25 !!", x, Canvas.lineHeight,
                        (new int[] { 16435453, 16777215, 9960094, 13553654, 8355711, 8388479 })[colorIndex], 0);
            }
            final SpriteData spriteData = Game.drawCommands[0];
            spriteData.scriptGroup = 1;
            spriteData.scriptIndex = 0;
            GameUtils.runCommands(spriteData);
            // drawCommands[0] is reset to scriptGroup 1 and scriptIndex 0 and run every frame, then drawn 60
            // pixels in from the bottom-right corner.
            drawObject(Game.drawCommands[0], Canvas.width - 60, Canvas.height - 60, 0);
            break;
        }
        }
    }
    
    final void checkPendingState() {
        // Called first in update. Steps 10 and 20 fall on consecutive updates, so the interstitial
        // is requested one frame before play pauses.
        if (this.pendingStep != 0) {
            if (this.pendingStep == 10) {
                adManager.showInterstitial();
                this.pendingStep = 20;
            }
            else if (this.pendingStep == 20) {
                setPlayState(0);
                messageHandler.sendEmptyMessage(1);
                this.pendingStep = 0;
            }
        }
    }
    
    final void clearSprites() {
        // All 64 slots are cleared, not just those below spriteCount, and each entry's data is
        // dropped before its slot.
        for (int i = 63; i >= 0; --i) {
            if (this.sprites[i] != null) {
                this.sprites[i].data = null;
            }
            this.sprites[i] = null;
        }
        this.spriteCount = 0;
    }
    
    final void updateSprites() {
        // Ages, moves and refreshes the object list, removes the entries whose lifetime has run
        // out and sorts the rest by layer. The pick page calls it.
        if (this.spriteCount <= 0) {
            return;
        }
        // lifetime drops by one first. Kinds 1, 2, 4, 5 and 9 add it back, so they stay until
        // something sets lifetime to 0 or below; kind 13 loses one more, and other kinds count
        // down. An entry already at 0 or below skips the switch and is removed below.
        for (int i = this.spriteCount - 1; i >= 0; --i) {
            final ObjectEntry objectEntry = this.sprites[i];
            --objectEntry.lifetime;
            final short flags = objectEntry.flags;
            final int kind = flags & 0xF;
            if (objectEntry.lifetime > 0) {
                switch (kind) {
                    case 1: {
                        ++objectEntry.lifetime;
                        continue;
                    }
                    case 2: {
                        ++objectEntry.lifetime;
                        // Kind 2 moves by its speed per frame. While showDelay counts down the
                        // entry stays hidden by 0x100, which is cleared when it reaches 0;
                        // afterwards y stops at maxY when maxY is positive.
                        objectEntry.x += objectEntry.speedX;
                        objectEntry.y += objectEntry.speedY;
                        if (objectEntry.showDelay > 0) {
                            --objectEntry.showDelay;
                            if (objectEntry.showDelay == 0) {
                                objectEntry.flags = (short)(flags & ~0x100);
                            }
                        }
                        else if (objectEntry.maxY > 0 && objectEntry.y > objectEntry.maxY) {
                            objectEntry.speedY = 0;
                            objectEntry.y = objectEntry.maxY;
                        }
                        continue;
                    }
                    case 4: {
                        ++objectEntry.lifetime;
                        // A negative index makes the entry follow the current card. Each entry
                        // scanned before the first one with scriptIndex 13 and speedX 0 sets 0x100,
                        // and that match clears it. If nothing matches, the flag stays set.
                        if (objectEntry.index < 0) {
                            for (int j = 0; j < this.spriteCount; ++j) {
                                if (this.sprites[j].data.scriptIndex == 13 && this.sprites[j].speedX == 0) {
                                    objectEntry.flags = (short)(objectEntry.flags & ~0x100);
                                    final int cardIndex = this.selectedCardIndex;
                                    final SpriteData data = objectEntry.data;
                                    // imageId is the card index plus 1001, so card 0 gives 1001
                                    // and card 13 gives 1014. frame drops from 7 to 2 when the
                                    // card already sits in one of the three slots.
                                    data.imageId = (short)(cardIndex + 1 + 1000);
                                    data.frame = 7;
                                    if (!isFullVersion) {
                                        if (cardIndex == 0) {
                                            objectEntry.flags |= 0x800;
                                        }
                                        else if (cardIndex == 1 || cardIndex == 2 || cardIndex == 3) {
                                            objectEntry.flags &= ~0x800;
                                        }
                                        else {
                                            objectEntry.flags |= 0x800;
                                        }
                                    }
                                    for (int k = 0; k < 3; ++k) {
                                        if (Game.assignedIds[k] >= 0 && this.selectedCardIndex == Game.assignedIds[k]) {
                                            objectEntry.data.frame = 2;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                objectEntry.flags |= 0x100;
                            }
                            continue;
                        }
                        // A non-negative index is a pick slot. An empty slot (-1) hides the entry
                        // with 0x100; otherwise it shows assignedIds[index] as sprite id + 1001,
                        // so id 4 becomes 1005.
                        if (Game.assignedIds[objectEntry.index] < 0) {
                            objectEntry.flags = (short)(flags | 0x100);
                            continue;
                        }
                        objectEntry.flags = (short)(flags & ~0x100);
                        objectEntry.data.imageId = (short)(Game.assignedIds[objectEntry.index] + 1 + 1000);
                        continue;
                    }
                    case 5: {
                        ++objectEntry.lifetime;
                        // Kind 5 entries end once the shared state reaches 8.
                        if (Game.state == 8) {
                            objectEntry.lifetime = -1;
                        }
                        continue;
                    }
                    case 9: {
                        ++objectEntry.lifetime;
                        continue;
                    }
                    case 13: {
                        System.out.println("13-------fire.count");
                        --objectEntry.lifetime;
                        continue;
                    }
                }
            }
        }
        // drop expired entries by moving the last entry into their slot
        for (int l = 0; l < this.spriteCount; ++l) {
            if (this.sprites[l].lifetime <= 0) {
                this.sprites[l].data = null;
                this.sprites[l] = null;
                --this.spriteCount;
                // The last entry moves into slot l and l steps back, so the moved entry is checked
                // too; this changes the order, which the sort below restores.
                this.sprites[l] = this.sprites[this.spriteCount];
                --l;
            }
        }
        // shell sort by layer
        final ObjectEntry swap = new ObjectEntry();
        swap.data = new SpriteData();
        // Gaps halve from spriteCount / 2, so 6 entries use gaps 3 and 1. Entries swap by copying
        // their contents through swap, so the ObjectEntry objects stay in their slots, and the
        // result is ascending by layer.
        for (int gap = this.spriteCount / 2; gap > 0; gap >>= 1) {
            for (int start = 0; start < gap; ++start) {
                for (int i = start + gap; i < this.spriteCount; i += gap) {
                    for (int j = i - gap; j >= start; j -= gap) {
                        if (this.sprites[j].layer <= this.sprites[j + gap].layer) {
                            break;
                        }
                        copyState(swap, this.sprites[j]);
                        copyState(this.sprites[j], this.sprites[j + gap]);
                        copyState(this.sprites[j + gap], swap);
                    }
                }
            }
        }
        swap.data = null;
    }
    
    final void updateOpponentPick() {
        // Opponent pick page (screen 11, phase 6): the player picks three of characters 0..13 and
        // confirms. gameState 0 sets up, 1 and 5 wait for the timer, 2 reads keys, 3 refreshes, 4
        // asks for confirmation, 7 animates the press, 8 toggles the current character and 6
        // leaves for the stage panel.
        switch (this.gameState) {
            case 0: {
                this.clearSprites();
                // Three pick markers of kind 6. spawnObject stores them with flags 4, so
                // updateSprites treats them as kind 4 and shows assignedIds[0..2]; x 63, 248 and
                // 428 place them under the three slots.
                this.spawnObject(19, 6, 63, 150, (byte)10);
                this.sprites[this.spriteCount - 1].index = 0;
                this.spawnObject(19, 6, 248, 140, (byte)10);
                this.sprites[this.spriteCount - 1].index = 1;
                this.spawnObject(19, 6, 428, 150, (byte)10);
                this.sprites[this.spriteCount - 1].index = 2;
                this.gameState = 1;
                Game.delayTimer.start(1);
                this.selectedCardIndex = 0;
                this.gameState = 1;
                this.updateSprites();
                break;
            }
            case 1:
            case 5: {
                if (Game.delayTimer.isDone()) {
                    ++this.gameState;
                    break;
                }
                break;
            }
            case 2: {
                this.updateSprites();
                // Keys 11 and 13 step through characters 0 to 13 and wrap: 0 with key 11 becomes
                // 13, and 13 with key 13 becomes 0. Keys 10, 9 and 8 jump to the character in slot
                // 0, 1 or 2, which state 8 then removes.
                if (Game.keyInput.isPressed(11)) {
                    Game.soundPlayer.play(16);
                    if (this.selectedCardIndex > 0) {
                        --this.selectedCardIndex;
                    }
                    else {
                        this.selectedCardIndex = 13;
                    }
                    this.gameState = 3;
                }
                else if (Game.keyInput.isPressed(13)) {
                    Game.soundPlayer.play(16);
                    ++this.selectedCardIndex;
                    if (this.selectedCardIndex > 13) {
                        this.selectedCardIndex = 0;
                    }
                    this.gameState = 3;
                }
                else if (Game.keyInput.isPressed(10)) {
                    Game.soundPlayer.play(15);
                    if (Game.assignedIds[0] != -1) {
                        this.selectedCardIndex = Game.assignedIds[0];
                        this.gameState = 8;
                    }
                }
                else if (Game.keyInput.isPressed(9)) {
                    Game.soundPlayer.play(15);
                    if (Game.assignedIds[1] != -1) {
                        this.gameState = 8;
                        this.selectedCardIndex = Game.assignedIds[1];
                    }
                }
                else if (Game.keyInput.isPressed(8)) {
                    Game.soundPlayer.play(15);
                    if (Game.assignedIds[2] != -1) {
                        this.gameState = 8;
                        this.selectedCardIndex = Game.assignedIds[2];
                    }
                }
                // Key 12 toggles the current character; without the full version, character 0 is
                // refused.
                if (Game.keyInput.isPressed(12)) {
                    Game.soundPlayer.play(16);
                    if (!Game.isFullVersion) {
                        if (this.selectedCardIndex != 0) {
                            this.gameState = 8;
                        }
                    }
                    else {
                        this.gameState = 8;
                    }
                    break;
                }
                break;
            }
            case 3: {
                this.updateSprites();
                this.gameState = 2;
                break;
            }
            case 4: {
                this.updateSprites();
                // animFrame is held at 0 here so the state 7 animation starts from the beginning.
                this.animFrame = 0;
                // Three characters are chosen at this point: key 13 clears the slots and returns
                // to choosing, and key 11 accepts through the press animation.
                if (Game.keyInput.isPressed(13)) {
                    adManager.showInterstitial();
                    Game.soundPlayer.play(16);
                    this.menuMode = 1;
                    for (int i = 0; i < 3; ++i) {
                        Game.assignedIds[i] = -1;
                    }
                    this.selectedCount = 0;
                    this.gameState = 2;
                    this.waitFrames = 5;
                }
                if (Game.keyInput.isPressed(11)) {
                    Game.soundPlayer.play(16);
                    this.menuMode = 2;
                    this.gameState = 7;
                    break;
                }
                break;
            }
            case 8: {
                // a chosen card is removed again, otherwise it is added
                int status = -1;
                // For example, slots [3, 7, -1] with count 2 and card 3 chosen become [7, -1, -1]
                // with count 1. Setting status to -2 stops the add below.
                if (this.selectedCount > 0) {
                    for (int j = 0; j < this.selectedCount; ++j) {
                        if (Game.assignedIds[j] == this.selectedCardIndex) {
                            for (int k = j; k < this.selectedCount - 1; ++k) {
                                Game.assignedIds[k] = Game.assignedIds[k + 1];
                            }
                            Game.assignedIds[this.selectedCount - 1] = -1;
                            --this.selectedCount;
                            status = -2;
                            this.gameState = 2;
                            break;
                        }
                    }
                }
                if (this.selectedCount < 3 && status == -1) {
                    Game.assignedIds[this.selectedCount] = this.selectedCardIndex;
                    ++this.selectedCount;
                    if (this.selectedCount == 3) {
                        this.gameState = 4;
                    }
                    else {
                        this.gameState = 2;
                    }
                }
                this.updateSprites();
                break;
            }
            case 6: {
                // Leaves the pick with state 2 and phase 1, subState 2, the stage panel that
                // continueGame follows; the loop gives every seat stageStakes.x.
                Game.state = 2;
                this.dirty2 = false;
                releaseResources();
                // on to the stage panel, as a new game after its prologue
                this.clearSprites();
                GameUtils.fillStageStakes(Game.imageBank, this.stageStakes);
                for (int i = 0; i < 4; i++) {
                    seatMoney[i] = stageStakes.x;
                }
                layoutBackButtons();
                Game.phase = 1;
                Game.subState = 2;
                break;
            }
            case 7: {
                // animFrame takes the values 1, 2 and 3, which drawOpponentPick turns into alpha 175,
                // 95 and 15 and scale 1.2, 1.4 and 1.6. The fourth tick resets it and moves on to
                // state 6.
                ++this.animFrame;
                if (this.animFrame > 3) {
                    this.gameState = 6;
                    this.animFrame = 0;
                    break;
                }
                break;
            }
        }
    }
    
    final void drawOpponentPick() {
        // drawObjects runs first because it refills rowSpriteIds and rowSpriteX for this frame,
        // and the row loop below reads them.
        this.drawObjects();
        final Sprite panelTop = SpriteLoader.loadImage(191);
        final Sprite panelBottom = SpriteLoader.loadImage(192);
        Game.canvas.drawImage(panelTop, 0, Canvas.height - panelTop.getWidth() - panelBottom.getWidth() + 60);
        Game.canvas.drawImage(panelBottom, 0, Canvas.height - panelBottom.getWidth() + 60);
        final Sprite image136 = SpriteLoader.loadImage(136);
        Game.canvas.drawImage(image136, Game.screenWidth - 100 >> 1, 200);
        final Sprite frame = SpriteLoader.loadImage(34);
        Game.canvas.drawImage(frame, Canvas.width - frame.getHeight() >> 1, 140);
        final Sprite image17 = SpriteLoader.loadImage(17);
        Game.canvas.drawImage(image17, Canvas.width - image17.getHeight() >> 1, 145);
        // The pointer icon (type 3) shows while choosing. The marker over the next free slot sits
        // at x 80, 230 or 380 for selectedCount 0, 1 or 2.
        if (this.gameState < 4) {
            drawSeatIcon(85, 240, 3, Game.canvas, Game.imageBank);
        }
        for (int i = 0; i < 3; ++i) {
            final byte spriteId = this.rowSpriteIds[i];
            final int x = this.rowSpriteX[i] - 20;
            SpriteLoader.drawSprite(spriteId, 15, x, 110, 0);
        }
        final int[] markerX = { 80, 230, 380 };
        if (this.selectedCount != 3) {
            drawSeatIcon(markerX[this.selectedCount], 30, 2, Game.canvas, Game.imageBank);
        }
        // The current character's sprite is drawn centred at y 305. When character 0 is locked,
        // its last two arguments are 30 and 30 instead of 0.
        if (!Game.isFullVersion && this.selectedCardIndex == 0) {
            SpriteLoader.drawSpriteFrame(this.selectedCardIndex + 1, 14, Canvas.width >> 1, 305, 0, 30, 30);
        }
        else {
            SpriteLoader.drawSpriteFrame(this.selectedCardIndex + 1, 14, Canvas.width >> 1, 305, 0, 0, 0);
        }
        // menuMode 2 (accept) animates image 153 and menuMode 1 animates image 151, using the
        // frames state 7 counts.
        if (this.gameState == 4 || this.gameState == 7) {
            if (this.menuMode == 2) {
                final Sprite okButton = SpriteLoader.loadImage(153);
                Game.canvas.setAlpha(255 - this.animFrame * 80);
                final float scale = this.animFrame * 0.2f + 1.0f;
                Game.canvas.drawImageScaled(okButton, 35, 240, scale, scale);
                Game.canvas.setAlpha(255);
                final Sprite cancelButton = SpriteLoader.loadImage(151);
                Game.canvas.drawImage(cancelButton, Game.screenWidth - 155, 240);
            }
            else {
                final Sprite okButton = SpriteLoader.loadImage(153);
                Game.canvas.drawImage(okButton, 35, 240);
                final Sprite cancelButton = SpriteLoader.loadImage(151);
                Game.canvas.setAlpha(255 - this.animFrame * 80);
                final float scale = this.animFrame * 0.2f + 1.0f;
                Game.canvas.drawImageScaled(cancelButton, Game.screenWidth - 155, 240, scale, scale);
                Game.canvas.setAlpha(255);
            }
        }
    }
    
    final void updateMenuState() {
        // Runs the end dialog on phase 12. extraFlags 0 is the lost-stage notice set by
        // updateHandScores, which returns to the title on key 10 after 30 frames. extraFlags 1 is
        // a yes/no question read in subState 3, and both answers finish the activity after the
        // press animation.
        switch (Game.subState) {
            case 0: {
                Game.subState = 1;
                break;
            }
            case 1: {
                // openProgress climbs by 2 per tick and is capped at 10. drawDialog draws only above 6,
                // so starting from 0 the dialog appears on the fourth tick. An extraFlags value
                // other than 0 or 1 leaves this state at 10.
                this.openProgress += 2;
                if (this.openProgress < 10) {
                    break;
                }
                this.openProgress = 10;
                if (this.extraFlags == 0) {
                    this.waitFrames = 30;
                    Game.subState = 2;
                    break;
                }
                if (this.extraFlags == 1) {
                    Game.subState = 3;
                    break;
                }
                break;
            }
            case 2: {
                if (!this.waitTick() && Game.keyInput.isPressed(10)) {
                    this.startLevel(Game.defaultLevel, true);
                    Game.screenState = 5;
                }
                break;
            }
            case 3: {
                if (Game.keyInput.isPressed(10)) {
                    this.dialogChoice = 0;
                    Game.subState = 4;
                }
                else if (Game.keyInput.isPressed(8)) {
                    this.dialogChoice = 1;
                    Game.subState = 4;
                }
                break;
            }
            case 4: {
                ++this.animFrame;
                if (this.animFrame > 3) {
                    this.animFrame = 0;
                    if (this.dialogChoice == 0) {
                        Game.soundPlayer.stopMusic();
                        setPlayState(3);
                        this.activity.finish();
                    }
                    else {
                        Game.soundPlayer.stopMusic();
                        setPlayState(3);
                        this.activity.finish();
                    }
                    break;
                }
                break;
            }
        }
    }
    
    final void drawDialog() {
        if (this.openProgress > 6) {
            if (this.extraFlags == 0) {
                // A 15 by 10 tile box of 360 by 240 px, so its tiles are 24 px; at 480 by 320 it
                // starts at (60, 40). The two lines are centred on width + 4 and placed around the
                // middle by lineHeight.
                AssetLoader.drawTileImage((Canvas.width - 360) / 2, (Canvas.height - 240) / 2, 15, 10, 0, 18);
                this.messageBuffer.delete(0, this.messageBuffer.length());
                this.messageBuffer.append("\u73a9\u5bb6\u6158\u6557");
                final Canvas canvas = Game.canvas;
                final String text = this.messageBuffer.toString();
                final int centreWidth = Canvas.width + 4;
                canvas.drawText(text, centreWidth - Canvas.stringWidth(this.messageBuffer.toString()) >> 1, Canvas.height - Canvas.lineHeight * 2 >> 1, Canvas.rgb(250, 250, 250), Canvas.rgb(20, 0, 200));
                this.messageBuffer.delete(0, this.messageBuffer.length());
                this.messageBuffer.append("\u9ede\u64ca\u756b\u9762\u5f8c\u56de\u6a19\u984c\u756b\u9762");
                final String text2 = this.messageBuffer.toString();
                final int x = centreWidth - Canvas.stringWidth(this.messageBuffer.toString()) >> 1;
                final int lineHeight = Canvas.lineHeight;
                canvas.drawText(text2, x, (Canvas.height - lineHeight * 2 >> 1) + lineHeight, Canvas.rgb(250, 250, 250), Canvas.rgb(20, 0, 200));
            }
            if (this.extraFlags == 1) {
                this.messageBuffer.delete(0, this.messageBuffer.length());
                this.messageBuffer.append("\u662f\u5426\u8cfc\u8cb7\u5b8c\u6574\u7248");
                // The question box is 18 tiles (432 px) wide. The buttons sit 180 px left and 70
                // px right of the centre, and the one matching dialogChoice gets the press
                // animation.
                AssetLoader.drawTileImage((Canvas.width - 432) / 2, (Canvas.height - 240) / 2, 18, 10, 0, 18);
                final Canvas canvas = Game.canvas;
                final String text = this.messageBuffer.toString();
                final int centreWidth = Canvas.width + 4;
                canvas.drawText(text, centreWidth - Canvas.stringWidth(this.messageBuffer.toString()) >> 1, Canvas.height - Canvas.lineHeight * 3 >> 1, Canvas.rgb(250, 250, 250), Canvas.rgb(20, 0, 200));
                if (this.dialogChoice == 0) {
                    final Sprite okButton = SpriteLoader.loadImage(153);
                    Game.canvas.setAlpha(255 - this.animFrame * 80);
                    final int x = (Canvas.width >> 1) - 180;
                    final int y = (Canvas.height >> 1) + 30;
                    final float scale = this.animFrame * 0.2f + 1.0f;
                    canvas.drawImageScaled(okButton, x, y, scale, scale);
                    Game.canvas.setAlpha(255);
                    final Sprite cancelButton = SpriteLoader.loadImage(151);
                    Game.canvas.drawImage(cancelButton, (Canvas.width >> 1) + 70, (Canvas.height >> 1) + 30);
                }
                else {
                    final Sprite okButton = SpriteLoader.loadImage(153);
                    Game.canvas.drawImage(okButton, (Canvas.width >> 1) - 180, (Canvas.height >> 1) + 30);
                    final Sprite cancelButton = SpriteLoader.loadImage(151);
                    Game.canvas.setAlpha(255 - this.animFrame * 80);
                    final int x = (Canvas.width >> 1) + 70;
                    final int y = (Canvas.height >> 1) + 30;
                    final float scale = this.animFrame * 0.2f + 1.0f;
                    canvas.drawImageScaled(cancelButton, x, y, scale, scale);
                    Game.canvas.setAlpha(255);
                }
            }
        }
    }

    final boolean updateRules() {
        // Steps the rules page. update calls it on phase 15 and returns to the pause menu once it
        // returns true.
        switch (rulesState) {
            case 0: {
                rulesState = 10;
                releaseX = 0;
                dragX = 0;
                scrollLine = 0;
            }
            break;
            case 10: {
                if (keyInput.isPressed(10)) {
                    soundPlayer.play(16);
                    rulesState = 80;
                    zoom = 1.2f;
                    break;
                }
                // 上下鍵捲動文字
                if (keyInput.isRepeated(8, 3) && scrollLine > 0) {
                    scrollLine = scrollLine - 1;
                }
                if (keyInput.isRepeated(9, 3) && scrollLine < lineCount) {
                    scrollLine = scrollLine + 1;
                }
            }
            break;
            case 40: {
                if (keyInput.isPressed(10)) {
                    rulesState = 45;
                    zoom = 1.2f;
                    soundPlayer.play(16);
                }
            }
            break;
            case 45:
            case 80: {
                // zoom grows by 0.3 per tick from 1.2, and the state becomes 100 once it reaches
                // 1.5; update then sees the page as closed.
                zoom += 0.3f;
                if (zoom >= 1.5f) {
                    rulesState = 100;
                }
            }
            break;
            case 100: {
                return true;
            }
        }
        return false;
    }

    final void drawRules() {
        if (rulesState == 100) {
            return;
        }
        // The background is offset by its size from the bottom-right corner and scaled by zoom, so
        // it grows while the page closes.
        Sprite background = SpriteLoader.loadImage(230);
        int left = engine.Canvas.width - background.getWidth();
        int top = engine.Canvas.height - background.getHeight();
        canvas.drawImageScaled(background, left, top, zoom, zoom);
        int width = engine.Canvas.width;
        // width - (width - 100) is 100, so textTop is 50 for any width and the text starts at y
        // 70.
        int textTop = (width - (width - 100)) / 2;
        Sprite arrows = SpriteLoader.loadImage(53);
        // Two frames of image 53 at the left edge, near the top and near the bottom.
        canvas.drawFrame(arrows, 0, 30, 32, 10, 40);
        canvas.drawFrame(arrows, 1, 30, 30, 10, screenHeight - 32 - 11);
        canvas.drawScrollText(CardTables.buttonText, engine.Canvas.originX + 10, 300, scrollLine, 20, textTop + 20, 50, engine.Canvas.rgb(248, 174, 0));
    }

    public final boolean isInitialized() {
        return initialized;
    }

    final void initResources() {
        // Acts only at initStage 3. It drops image ids 0..127 and the GL context, and sets initialized
        // so that actionCode 85 starts the level.
        if (initStage == 3) {
            System.out.println("first init");
            for (int i = 0; i < 128; i++) {
                imageBank.releaseImage(i);
            }
            imageBank.releaseImages();
            glContext.clear();
            stageStakes = new Point2();
            logoState = null;
            initialized = true;
        }
    }

    final void updateTitleMenu() {
        // 根據 actionCode 處理不同的遊戲子流程
        switch (actionCode) {
            // case 0: 重設牌局狀態
            case 0:
                // actionCode 0 resets the match state for the title menu and ends at actionCode
                // 20, where onDrawFrame reads the menu keys.
                releaseResources();

                // 重設兩組輪替資料
                randomOpponent.upper = 3;
                randomOpponent.lower = 0;
                randomOpponent.deck = new int[3];

                randomSeat.upper = 4;
                randomSeat.lower = 0;
                randomSeat.deck = new int[4];

                // 重設表格資料
                for (int i = 0; i < 13; i++) {
                    tableData[i][0] = 0;
                    tableData[i][1] = 0;
                }

                // 重設動畫參數
                for (int i = 0; i < 4; i++) {
                    animFrames[i] = 0;
                    ghostState[i] = 0;
                }
                animFrames[2] = 24;

                menuIndex = 0;
                menuCount = 9;
                subState = 1;
                opponentsDrawn = 0;

                // animFrames[0] starts 140 px past the right edge and ghostState[0] 106 px above
                // the bottom; animFrames[2] 24 and ghostState[1] -98 are the other starting
                // values.
                animFrames[0] = (engine.Canvas.width + 140);
                ghostState[0] = (engine.Canvas.height - 86) - (20);
                ghostState[1] = -98;

                dealOrder[0] = 8;
                dealOrder[1] = 0;
                dealOrder[2] = 1;

                // lastSelection, handsPlayed and stageIndex return to 0, so the next match starts
                // from stage 0.
                lastSelection = 0;
                handsPlayed = 0;
                stageIndex = 0;

                // 初始化各種資源
                speechBox.clear();
                otherSpeechBox.clear();
                System.gc();
                clearSprites();

                actionCode = 20;
                break;

            // case 60: 等待按鍵，進入下一步
            case 60:
                // Page 60, the web page: key 8 presses the start button (pageChoice 1) and key 10
                // the web button (pageChoice 0); both go through the press animation at 61.
                if (keyInput.isPressed(8)) {
                    soundPlayer.play(16);
                    pageChoice = 1;
                    actionCode = 61;
                } else if (keyInput.isPressed(10)) {
                    // the page's button: 61 shows the connecting text, then comes back here
                    soundPlayer.play(16);
                    pageChoice = 0;
                    actionCode = 61;
                }

                break;

            // case 61: 等待數幀後釋放圖片或開始關卡
            case 61:
                animFrame += 1;
                if (animFrame > 3) {
                    animFrame = 0;

                    // When pageChoice is 0, the browser opens homepageUrl, images are released and
                    // the flow returns to waiting at 60 with pageChoice -1. Otherwise the level starts.
                    if (pageChoice == 0) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(homepageUrl)));
                        for (int i = 0; i < 128; i++) {
                            imageBank.releaseImage(i);
                        }
                        imageBank.releaseImages();
                        glContext.clear();

                        actionCode = 60;
                        pageChoice = -1;
                    } else {
                        startLevel(defaultLevel, true);
                        screenState = 5;
                    }
                }
                break;

            case 9999:
                actionCode = 10000;
                break;
            // case 80: 更新選單，然後進入等待
            case 80:
                // Action 80 comes from the new-game entry: it sets the menu touch layout, waits 2
                // ticks and then runs 82.
                showMenu();
                delayTimer.start(2);
                actionCode = 81;
                break;

            case 81:
                if (delayTimer.isDone()) actionCode = 82;

                break;

            // case 82: 開始關卡並播放音樂
            case 82:
                // With lastLevel, startLevel only sets actionCode 9999 and returns, so the next
                // two updates pass through 9999 and 10000 and clear levelStarted, closing the
                // title menu. The fields set below open the prologue on screen 11, phase 0.
                startLevel(lastLevel, false);
                menuIndex = 0;

                screenState = 11;
                phase = 0;
                subState = 0;
                backgroundId = 12;

                for (int i = 0; i < 2; i++) {
                    bannerX[i] = (engine.Canvas.width >> 1);
                }

                bannerIds[0] = 1;
                bannerIds[1] = 2;

                introState = 0;

                canvas.wrapText(engine.Canvas.width - 20, CardTables.helpText);

                playerSlots[0].flags = 64;
                waitFrames = 18;

                layoutBackButtons();

                soundPlayer.playMusic(9, true, false);

                animFrame = 0;
                break;

            // case 85: 初始化完成後開始關卡
            case 85:
                // Action 85 waits for initialized before closing the menu the same way.
                if (initialized) {
                    startLevel(lastLevel, false);
                }
                break;

            case 10000:
                gamePaused = false;
                levelStarted = false;
                break;

            // case 95: 回合未結束時初始化音量設定
            case 95:
                // Action 95 waits until the next key no longer repeats, then sets up the sound
                // menu and moves to 96.
                if (!isNextKeyRepeated()) {
                    initSoundMenu();
                    actionCode = 96;
                }
                break;

            // case 96: 處理音效設定選單
            case 96:
                // When the sound menu finishes, autoPlay returns to the title through startLevel;
                // otherwise the menu input at 20 resumes with its touch layout.
                if (updateSoundMenu()) { // 如果音效設定完成
                    if (autoPlay) {
                        startLevel(defaultLevel, true); // 重啟關卡
                        screenState = 5;
                    } else {
                        actionCode = 20;
                        showMenu();
                        padActive = true;
                    }
                    flagCount = 0;
                }
                break;

            // case 99: 開始關卡遊戲流程
            case 99:
                startLevel(defaultLevel, true);
                screenState = 5;
                break;
        }
    }

    final void updatePauseMenu() {
        int[] buttonOptions;

        // Runs on screen 12, phase 8, set up by showPauseMenu. State 0 resets the four-entry menu,
        // 10 reads keys 8, 10, 11 and 12 as entries 0 to 3, and 20 plays the press animation and
        // acts.
        if (pauseMenuState == 0) {
            menuIndex = 0;
            menuCount = 4;
            pauseMenuState = 10;
            openProgress = 0;
            dialogReady = false;
            selectedIndex = 0;
            animFrame = 0;
            badgeScale = 0.7f;
        }
        // ==============================================================================
        else if (pauseMenuState == 10) {
            buttonOptions = new int[]{8, 10, 11, 12};
            for (int i = 0; i < 4; i++) {
                if (keyInput.isPressed(buttonOptions[i])) {
                    soundPlayer.play(16);
                    // A key selects its entry, and a second press of the selected entry confirms
                    // it. State 0 sets selectedIndex to 0, so the first press of key 8 confirms
                    // entry 0 at once.
                    if (selectedIndex == i) {
                        pauseMenuState = 20;
                        return;
                    }
                    selectedIndex = i;
                    return;
                }
            }
        }
        // ==============================================================================
        else if (pauseMenuState == 20) {
            animFrame++;
            if (animFrame > 3) {
                animFrame = 0;

                switch (selectedIndex) {
                    // Entry 3 returns to the title; entry 2 opens the rules, entry 1 the sound
                    // page, and entry 0 resumes play.
                    case 3: {
                        if (adManager.adsActive) {
                            new AdRefreshThread(adManager).start();
                        }

                        updateAds(0);
                        startLevel(defaultLevel, true);
                        screenState = 5;
                        break;
                    }

                    // The rules page uses keys 10, 8 and 9, with a 40 by 60 touch area at the
                    // bottom right and two 30 by 60 areas at the left edge.
                    case 2: {
                        if (adManager.adsActive) {
                            new AdRetryThread(adManager).start();
                        }

                        padActive = false;
                        int[] keys = new int[9];
                        keys[0] = 10;
                        keys[1] = 8;
                        keys[2] = 9;
                        keyInput.setKeys(keys);
                        int[] left = new int[10];
                        int[] top = new int[10];
                        int[] width = new int[10];
                        int[] height = new int[10];
                        padActive = false;
                        left[0] = -engine.Canvas.marginX;
                        top[0] = engine.Canvas.marginY;
                        height[0] = 0;
                        width[0] = 0;
                        int originX = engine.Canvas.originX;
                        left[1] = engine.Canvas.width + originX - 40;
                        int originY = engine.Canvas.originY;
                        int bottomY = top[1] = engine.Canvas.height + originY - 60;
                        width[1] = 40;
                        height[1] = 60;
                        int leftX = left[2] = originX + 25;
                        top[2] = originY + 60;
                        width[2] = 30;
                        height[2] = 60;
                        left[3] = leftX;
                        top[3] = bottomY;
                        width[3] = 30;
                        height[3] = 60;
                        canvas.setTouchAreas(left, top, width, height);
                        keyInput.setTouchAreas(engine.Canvas.touchX, engine.Canvas.touchY, engine.Canvas.touchWidth, engine.Canvas.touchHeight);
                        // Resetting rulesState to 0 makes updateRules start its sequence
                        // again.
                        rulesState = 0;
                        zoom = 1.0f;
                        releaseX = 0;
                        dragX = 0;
                        lineCount = canvas.wrapText(engine.Canvas.width - 20, CardTables.buttonText);
                        scrollLine = 0;
                        autoPlay = false;
                        screenState = 11;
                        phase = 15;
                        break;
                    }

                    // The sound page runs as phase 18 of screen 12, which update sends to
                    // updateSoundMenu.
                    case 1: {
                        if (adManager.adsActive) {
                            new AdRetryThread(adManager).start();
                        }

                        autoPlay = false;
                        initSoundMenu();
                        phase = 18;
                        break;
                    }

                    case 0: {
                        if (adManager.adsActive) {
                            new AdRetryThread(adManager).start();
                        }

                        // 還原先前保存的進度
                        menuIndex = -1;
                        // savedState must hold at least four entries: phase, subState, state and
                        // updateCount.
                        phase = savedState[0];
                        // The table resumes on the next update with the page and tick count saved
                        // at opening, and gets its own button layout.
                        subState = savedState[1];
                        state = savedState[2];
                        GameUtils.updateCount = savedState[3];

                        layoutOkButton();
                        updateAds(1);
                        break;
                    }
                }

                // A short wait before the resumed page takes input.
                waitFrames = 3;
            }
        }
    }

    public final void checkGameMenu() {
        if (adManager != null) {
            // Ignored while a full-screen ad shows; 10 shows the interstitial, then the exit dialog.
            if (!AdManager.isFullScreenShowing()) {
                pendingStep = 10;
            }
        } else {
            pendingStep = 20;
        }
    }

    /******
     * 暫停
     */
    public final void pauseGame() {
        // Acts only while running (playState 2). It pauses play and sound, pauses the GL view, and
        // releases image ids 0 to 127, the images and the resource holder.
        if (this.playState == 2) {
            this.setPlayState(0);
            if (this.activity != null) {
                if (this.activity.glSurfaceView != null)
                    this.activity.glSurfaceView.onPause();
            }

            for (int i = 0; i < 128; i++) {
                imageBank.releaseImage(i);
            }
            imageBank.releaseImages();
            glContext.clear();
        }
    }

    /*****
     * 繼續
     */
    public final void resumeGame() {
        // Acts only when paused (playState 0). setPlayState(2) resumes sound and input, and the
        // view is resumed and asked for a frame.
        if (this.playState == 0) {
            this.setPlayState(2);
            if (this.activity != null) {
                if (this.activity.glSurfaceView != null) {
                    this.activity.glSurfaceView.onResume();
                    this.activity.glSurfaceView.requestRender();
                }
            }
        }
    }

    final void playCardsFromHand(int[][] cardIndices, int[] cardCounts, int playerIndex) {
        // 遍歷卡牌優先順序列表
        int[] rankPriority = new int[]{7, 6, 5, 4, 3, 2, 1, 0, 8};
        this.currentSeat = (byte) playerIndex;

        // 依優先順序遍歷牌型
        for (int i = 0; i < 9; ++i) {
            int rank = rankPriority[i];

            int type = comboOrder[rank];
            int groupSize = comboWidths[type];
            // 用來判斷該種牌是否可以出
            int potentialPlay = cardCounts[type] * groupSize;

            if (cardCounts[type] <= 0 || potentialPlay <= 0) {
                continue;
            }

            // 如果玩家還有這種點數的牌
            int firstCard = handCards[playerIndex][cardIndices[type][0]];

            // Seat 0 is only laid out again; nothing is played for it here.
            if (playerIndex == 0) { // 玩家自己的手牌
                layoutHand(playerIndex, -13, true);
                return;
            } else { // 如果是 AI 玩家
                for (int c = 0; c < groupSize; ++c) {
                    // 0 / groupSize is always 0, so this reads cardIndices[type][c] for the first
                    // groupSize entries of the group.
                    int card = handCards[playerIndex][cardIndices[type][0 / groupSize + c]];
                    // The group's first groupSize card positions are copied into the next play
                    // slot and emptied in the hand.
                    TileSet.recentPlays[TileSet.recentPlayCount][c] = card;  // 儲存目前出牌元素
                    handCards[playerIndex][cardIndices[type][0 / groupSize + c]] = 99;  // 設為無效牌
                }

                lastPlayer = playerIndex;   // 紀錄最後出牌的玩家
                TileSet.recentPlayTypes[TileSet.recentPlayCount] = type;     // 儲存出牌集合
                TileSet.recentPlaySizes[TileSet.recentPlayCount] = groupSize;

                // An opponent is drawn at random and a line is picked from the pickers of its
                // priority row for the speech label.
                int id = assignedIds[randomOpponent.next()];
                int drawIndex = linePickers[CardTables.cardPriority[id]][0].next();

                // The last priority slot (i == 8) never calls drawLabel. For i from 0 to 7 the
                // second argument runs from 8 down to 1.
                if (i != 8) {
                    playerSlots[playerIndex - 1].drawLabel(playerIndex - 1, 8 - i, 5, speechBox, assignedIds[playerIndex - 1], drawIndex, 20);
                }

                ++TileSet.recentPlayCount;
                int[] hand = handCards[playerIndex];
                // Sorting moves the emptied slots (99) to the end before the hand is laid out
                // again.
                GameUtils.quickSortPaired(0, hand.length - 1, hand, new int[hand.length]);

                layoutHand(playerIndex, -13, false);
                animateDeal();

                // The card count drops only after animateDeal, and the hand is laid out again with
                // the new count.
                this.cardCounts[playerIndex] -= groupSize;
                layoutHand(playerIndex, -13, false);
                return;
            }
        }
    }

    final boolean updateSoundMenu() {
        switch (settingsState) {
            // State 0 binds keys 7 to 15 and four touch areas: the two music boxes in a row 128 px
            // below originY and the two buttons 249 px below it.
            case 0: {
                settingsState = 10;
                padActive = false;
                keyInput.setKeys(new int[]{7, 8, 9, 10, 11, 12, 13, 14, 15});
                int[] left = new int[10];
                int[] top = new int[10];
                int[] width = new int[10];
                int[] height = new int[10];
                padActive = false;
                left[0] = -engine.Canvas.marginX;
                top[0] = engine.Canvas.marginY;
                height[0] = 0;
                width[0] = 0;
                int originX = engine.Canvas.originX;
                left[3] = originX + 220;
                int originY = engine.Canvas.originY;
                int musicRowY = top[3] = originY + 50 + 78;
                width[3] = 40;
                height[3] = 32;
                left[4] = originX + 200 + 155;
                top[4] = musicRowY;
                width[4] = 40;
                height[4] = 32;
                left[5] = originX + 64 + 40;
                int buttonRowY = top[5] = originY + 216 + 33;
                width[5] = 40;
                height[5] = 30;
                left[6] = originX + 322 + 40;
                top[6] = buttonRowY;
                width[6] = 40;
                height[6] = 30;
                canvas.setTouchAreas(left, top, width, height);
                keyInput.setTouchAreas(engine.Canvas.touchX, engine.Canvas.touchY, engine.Canvas.touchWidth, engine.Canvas.touchHeight);
                break;
            }

            // Restore reverts music to musicBefore and the volume to volumeBefore, then slides out
            // through state 95 like a confirm.
            case 80: {
                settingsState = 95;
                musicOn = musicBefore;
                if (!musicOn) {
                    soundPlayer.stopMusic();
                    soundPlayer.setMusicEnabled(false);
                } else {
                    soundPlayer.setMusicEnabled(true);
                    if (autoPlay) {
                        soundPlayer.playMusic(9, true, false);
                    } else {
                        soundPlayer.playMusic(10, true, false);
                    }
                }
                GameConfig.language = languageBefore;
                gameVolume = (byte) volumeBefore;
                ShangHaiBig2Lite.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, gameVolume, 0);
                break;
            }
            case 10: {
                // Key 11 saves the config and slides out through state 90, and key 12 restores
                // through 80. Keys 9 and 10 turn music on and off at once, restarting track 9
                // while autoPlay and track 10 otherwise.
                if (keyInput.isPressed(11)) {
                    saveConfig();
                    settingsState = 90;
                    soundPlayer.play(16);
                    barWidth = 0;
                    break;
                }
                if (keyInput.isPressed(12)) {
                    System.out.println("restore all");
                    settingsState = 80;
                    soundPlayer.play(16);
                    barWidth = 0;
                    break;
                }
                if (keyInput.isPressed(9) || keyInput.isPressed(10)) {
                    if (keyInput.isPressed(9)) {
                        musicOn = true;
                    }
                    if (keyInput.isPressed(10)) {
                        musicOn = false;
                    }
                    soundPlayer.play(16);
                    if (!musicOn) {
                        soundPlayer.stopMusic();
                        soundPlayer.setMusicEnabled(false);
                    } else {
                        soundPlayer.setMusicEnabled(true);
                        if (autoPlay) {
                            soundPlayer.playMusic(9, true, false);
                        } else {
                            soundPlayer.playMusic(10, true, false);
                        }
                    }
                }
                // 拖曳音量條
                if (dragX > 0 && releaseX == 0) {
                    // The pointer is read inside a band from y 155 to 204, and x is clamped to
                    // 111..342. After subtracting 72 and then 39, dragOffset runs from 0 to 231.
                    // For example x 200 with volumeStep 20 gives 89 and volume 4.
                    int pointerX = engine.ByteReader.pointerX;
                    int pointerY = engine.ByteReader.pointerY;
                    if ((pointerX >= 0 && pointerY >= 155 && pointerX < 480 && pointerY < 205)) {
                        if (pointerX < 111) {
                            pointerX = 111;
                        }
                        if (pointerX > 342) {
                            pointerX = 342;
                        }
                        pointerX -= 72;
                        gameVolume = (byte) ((dragOffset = pointerX - 39) / volumeStep);
                        // Flag 0 changes the volume without showing system UI.
                        ShangHaiBig2Lite.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, gameVolume, 0);
                    }
                }
                break;
            }
            case 90: {
                // At 16 per tick the bar reaches 109 on the seventh tick (96 after six), and state
                // 100 then reports the menu finished.
                if ((barWidth += 16) >= 109) {
                    barWidth = 109;
                    settingsState = 100;
                }
                break;
            }
            case 95: {
                if ((barWidth += 16) >= 109) {
                    barWidth = 109;
                    settingsState = 100;
                }
                break;
            }
            case 100: {
                flagCount = 0;
                return true;
            }
        }
        return false;
    }

  /**
   * One split of what is left of a hand after a candidate play. ranks and suitCounts receive the
   * path's search indices and group indices, groups and groupSizes its cards, and cards with
   * cardCount the cards no combination took. searchCombos fills up to 20 of these and chooseMove
   * reads cardCount.
   */
  final class SearchState
  {
    int cardCount;
    int[] ranks = new int[3];
    int[] suitCounts = new int[3];
    int[][] groups = (int[][])Array.newInstance(int.class, 3, 5);
    int[] groupSizes = new int[3];
    int[] cards = new int[13];
  }

  // Chooses and plays a combination for the given seat and returns a result code (4096 means pass).
  final int chooseMove(int player)
  {
    // While animFrames[1] is set after a 512 result, the seat does nothing and 0 is returned; a
    // pass clears it again.
    if (this.animFrames[1] > 0) {
      return 0;
    }
    int result;
    // The seat that last took the lead may never pass here. Any other seat passes when the roll
    // reaches its playChance for this stageIndex.
    if ((randomBelow(100) >= CardTables.playChance[assignedIds[(player - 1)]][stageIndex]) && (player != this.lastPlayer))
    {
      result = 4096;
    }
    else
    {
      // Work arrays for searchCombos: a path of up to three combinations and 20 result slots.
      int[] depth = new int[1];
      int[] pathTypes = new int[3];
      int[] pathIndices = new int[3];
      int[][] pathCards = (int[][])Array.newInstance(int.class, 3, 5);
      int[] pathSizes = new int[3];
      int[] remainders = new int[30];
      int[] order = new int[30];
      int[] scratch = new int[13];
      SearchState[] states = new SearchState[20];
      for (int k = 19; k >= 0; k--) {
        states[k] = new SearchState();
      }
      // The hand is sorted first, because the analyzer and the candidate loop work with card
      // positions.
      GameUtils.sortAscending(this.handCards[player], this.cardCounts[player] - 1);
      Class intType = int.class;
      // scratchTable and candidateCounts are allocated here and set back to null before this
      // branch ends.
      this.scratchTable = (int[][])Array.newInstance(intType, 9, 120);
      this.candidateCounts = new int[9];
      int[][] combos = (int[][])Array.newInstance(intType, 9, 120);
      int[] comboCounts = new int[9];
      // A nonzero 0x600 result from analyze skips all searching. An entry of type 512 with no
      // cards is then recorded.
      // On the round's first play bit 1 keeps only combinations holding the 3 of clubs (card 2).
      int firstPlay = this.cardCounts[0] + this.cardCounts[1] + this.cardCounts[2] + this.cardCounts[3] == TileSet.cardTotal ? 1 : 0;
      if ((solver.analyzeWithFlags(this.handCards[player], 5, this.cardCounts[player], combos, comboCounts, combos[0].length, scratch, firstPlay, 0) & 0x600) == 0)
      {
        // lastPlay is the slot of the latest play on the table; when following, its type and cards
        // are what must be beaten.
        int lastPlay = TileSet.recentPlayCount - 1;
        int roll = randomBelow(100);
        // When leading, the type comes from the cardPriority scan; when following, it must match
        // the table's latest play. chooseMove is called with player equal to currentSeat, so both
        // names refer to the same seat.
        if (this.lastPlayer == this.currentSeat)
        {
          // Leading: look for the first available combination type, in ascending or descending order
          int ascending = roll < CardTables.orderChance[assignedIds[(this.currentSeat - 1)]][stageIndex] ? 1 : 0;
          // CardTables.cardPriority holds nine (type, size) pairs. With the flag set the scan starts at the
          // last pair, otherwise at the first, and stops at the first type the hand can form.
          int step = 8;
          while (true)
          {
            if (step < 0)
            {
              result = 0;
              break;
            }
            // The pairs are two ints (type, size), so idx is even: step 8 reads idx 16 when
            // ascending and idx 0 otherwise. result ends as a type, or as 0 when none of the nine
            // types is in the hand.
            int idx = ascending != 0 ? step << 1 : (8 - step) << 1;
            result = CardTables.cardPriority[idx];
            if (comboCounts[result] > 0) {
              break;
            }
            step--;
          }
        }
        else
        {
          result = TileSet.recentPlayTypes[lastPlay];
        }
        int[] chosen = new int[5];
        int[] rest = new int[13];
        int greedy;
        // Greedy mode rebuilds the singles from every card, which would drop the 3-of-clubs filter.
        if (firstPlay == 0 && randomBelow(100) < CardTables.greedyChance[assignedIds[(this.currentSeat - 1)]]) {
          greedy = 1;
        } else {
          greedy = 0;
        }
        int slot = 0;
        // Finds the cardPriority slot of the chosen type. The slot's size decides how many cards
        // are taken, and the slot number decides the code returned.
        while (slot < 9)
        {
          int[] orderTable = CardTables.cardPriority;
          int pos = slot << 1;
          int type = orderTable[pos];
          if (result != type)
          {
            slot++;
            continue;
          }
          pos++;
          int size = orderTable[pos];
          int available;
          if ((greedy != 0) && (type == 8))
          {
            // Greedy singles: every held card position becomes its own candidate, instead of the
            // analyzer's single list.
            int fill = 0;
            while (true)
            {
              available = this.cardCounts[player];
              if (fill >= available) {
                break;
              }
              combos[8][fill] = fill;
              fill++;
            }
            comboCounts[8] = available;
          }
          else
          {
            available = comboCounts[type];
          }
          int[] candidates = new int[available];
          int[] scores = new int[100];
          int found = 0;
          // Each candidate group c is tested: when leading it qualifies at once, otherwise its
          // cards must beat the latest play under compareHands.
          for (int c = 0; c < available; c++)
          {
            int beats;
            if (this.lastPlayer == this.currentSeat)
            {
              beats = 1;
            }
            else
            {
              for (int k = 0; k < size; k++) {
                chosen[k] = this.handCards[player][combos[type][(c * size + k)]];
              }
              // Type 2 is compared on 4 cards, then size goes back to 5 for taking the cards.
              if (type == 2) {
                size = 4;
              }
              beats = compareHands(chosen, TileSet.recentPlays[lastPlay], size);
              if (type == 2) {
                size = 5;
              }
            }
            if (beats == 1)
            {
              candidates[found] = c;
              // The candidate's cards are marked 99 in a copy of the hand, and the rest is sorted
              // and analyzed; searchCombos then tries to split it, starting from the highest
              // search index with groups and going down to 0. If nothing was recorded by index 0,
              // the loop restarts once at 7 with retry set, which lets depth-3 splits count.
              if (greedy == 0)
              {
                for (int k = 0; k < 13; k++) {
                  rest[k] = this.handCards[player][k];
                }
                int left = this.cardCounts[player];
                int start = c * size;
                for (int k = start; k < start + size; k++)
                {
                  // 99 marks a card taken out of the hand
                  rest[combos[type][k]] = 99;
                  left--;
                }
                GameUtils.quickSortPaired(0, 12, rest, new int[13]);
                solver.analyze(rest, 5, left, this.scratchTable, this.candidateCounts, this.scratchTable[0].length, scratch);
                this.comboCount = 0;
                depth[0] = 0;
                int retry = 0;
                for (int t = 7; t >= 0; t--) {
                  if (this.candidateCounts[comboOrder[t]] > 0)
                  {
                    depth[0] = 1;
                    searchCombos(rest, t, depth, left, this.scratchTable, 0, states, pathTypes, pathIndices, pathCards, pathSizes, retry);
                    if ((t == 0) && (this.comboCount == 0) && (retry == 0))
                    {
                      t = 8;
                      retry = 1;
                    }
                    if (depth[0] > 1) {
                      break;
                    }
                  }
                }
                int stateIndex = this.comboCount;
                if (stateIndex == 0)
                {
                  scores[found] = remainders[0];
                  found++;
                  continue;
                }
                while (--stateIndex >= 0)
                {
                  remainders[stateIndex] = states[stateIndex].cardCount;
                  order[stateIndex] = stateIndex;
                }
                // After the ascending sort remainders[0] is the smallest leftover count, which
                // becomes the candidate's score; fewer leftover cards means a lower score.
                GameUtils.quickSortPaired(0, this.comboCount - 1, remainders, order);
                int best = order[0];
                for (int k = 0; (k < this.comboCount) && (remainders[k] == remainders[best]); k++) {}
                scores[found] = remainders[0];
                found++;
                continue;
              }
              // Greedy candidates all score 0.
              scores[found] = 0;
              found++;
            }
          }
          // For singles, when the roll is above keepTwosChance, candidates whose card has rank
          // index 2 get score 60. That sends them to the end of the ascending sort, and found
          // shrinks by their number, which drops the last entries.
          if ((found > 0) && ((type == 8) && (comboCounts[8] > 1) && (randomBelow(100) > CardTables.keepTwosChance[assignedIds[(this.currentSeat - 1)]])))
          {
            int removed = 0;
            for (int k = 0; k < found; k++) {
              if (cardRank[this.handCards[player][combos[type][candidates[k]]]] == 2)
              {
                candidates[k] = 0;
                scores[k] = 60;
                removed++;
              }
            }
            GameUtils.quickSortPaired(0, found - 1, scores, candidates);
            found -= removed;
          }
          // With the candidates sorted by score, lowestPickChance decides between the
          // lowest-scored candidate and the highest. The chosen group's cards move into the next
          // play slot and become 99 in the hand.
          if (found > 0)
          {
            int last = found - 1;
            GameUtils.quickSortPaired(0, last, scores, candidates);
            int pick = randomBelow(100) < CardTables.lowestPickChance[assignedIds[(this.currentSeat - 1)]] ? candidates[0] : candidates[last];
            // The seat that held the lead before gets state 7 for 20 frames.
            if ((this.lastPlayer > 0) && (this.lastPlayer != player)) {
              playerSlots[(this.lastPlayer - 1)].setState(7, 20);
            }
            this.lastPlayer = player;
            dropFirstSlot();
            for (int k = 0; k < size; k++)
            {
              int[] played = TileSet.recentPlays[TileSet.recentPlayCount];
              int[] hand = this.handCards[player];
              int[] combo = combos[type];
              int at = pick * size + k;
              played[k] = hand[combo[at]];
              hand[combo[at]] = 99;
            }
            TileSet.recentPlaySizes[TileSet.recentPlayCount] = size;
            if (type == 8) {
              this.bombsPlayed++;
            }
            TileSet.recentPlayTypes[TileSet.recentPlayCount] = type;
            TileSet.recentPlayCount++;
            int[] sortedHand = this.handCards[player];
            GameUtils.quickSortPaired(0, sortedHand.length - 1, sortedHand, new int[sortedHand.length]);
            layoutHand(player, -13, false);
            animateDeal();
            this.cardCounts[player] -= size;
            layoutHand(player, -13, false);
            // The code is 2 to the power of the slot: slot 0 gives 1, slot 3 gives 8 and slot 8
            // gives 256.
            if (slot == 0)
            {
              result = 1;
            }
            else
            {
              result = 2;
              for (int k = 0; k < slot - 1; k++) {
                result *= 2;
              }
            }
          }
          if (found == 0)
          {
            // Nothing beats the last play: try a five-card combination instead
            int fallback;
            // A type 2 table is answered with type 7 when the hand has one, a type 7 table is
            // passed, and other types try type 2, then 7. The group taken is the one whose fifth
            // card has the median rank: with 3 groups, the one in position 1 after sorting.
            if (type == 2)
            {
              if (comboCounts[7] <= 0) {
                fallback = 0;
              } else {
                fallback = 7;
              }
            }
            else if (type == 7)
            {
              result = 4096;
              fallback = 0;
            }
            else if (comboCounts[2] > 0)
            {
              fallback = 2;
            }
            else if (comboCounts[7] <= 0)
            {
              fallback = 0;
            }
            else
            {
              fallback = 7;
            }
            if (fallback > 0)
            {
              if ((this.lastPlayer > 0) && (this.lastPlayer != player)) {
                playerSlots[(this.lastPlayer - 1)].setState(7, 20);
              }
              this.lastPlayer = player;
              dropFirstSlot();
              int count = comboCounts[fallback];
              int[] ranks = new int[count];
              int[] rankOrder = new int[count];
              int k = 0;
              int total;
              while (true)
              {
                total = comboCounts[fallback];
                if (k >= total) {
                  break;
                }
                ranks[k] = cardRank[this.handCards[player][combos[fallback][(k * 5 + 4)]]];
                rankOrder[k] = k;
                k++;
              }
              GameUtils.quickSortPaired(0, total - 1, ranks, rankOrder);
              int first = rankOrder[(comboCounts[fallback] / 2)] * 5;
              for (int j = 0; j < 5; j++)
              {
                int[] played = TileSet.recentPlays[TileSet.recentPlayCount];
                int[] hand = this.handCards[player];
                int[] combo = combos[fallback];
                int at = first + j;
                played[j] = hand[combo[at]];
                hand[combo[at]] = 99;
              }
              TileSet.recentPlaySizes[TileSet.recentPlayCount] = 5;
              TileSet.recentPlayTypes[TileSet.recentPlayCount] = fallback;
              TileSet.recentPlayCount++;
              int[] sortedHand = this.handCards[player];
              GameUtils.quickSortPaired(0, sortedHand.length - 1, sortedHand, new int[sortedHand.length]);
              layoutHand(player, -13, false);
              animateDeal();
              this.cardCounts[player] -= 5;
              layoutHand(player, -13, false);
              // A fallback play returns 128 for type 2 and 256 for type 7.
              if (fallback == 2)
              {
                result = 128;
                break;
              }
              if (fallback == 7) {
                result = 256;
              }
              break;
            }
            result = 4096;
          }
          break;
        }
        if ((result & 0x1600) != 0)
        {
          this.scratchTable = null;
          this.candidateCounts = null;
        }
        else
        {
          this.scratchTable = null;
          this.candidateCounts = null;
        }
      }
      else
      {
        dropFirstSlot();
        TileSet.recentPlayTypes[TileSet.recentPlayCount] = 512;
        TileSet.recentPlayCount++;
        this.scratchTable = null;
        this.candidateCounts = null;
        result = 512;
      }
    }
    // A pass clears the 512 marker, and a 512 result records the seat in animFrames[0] and sets
    // the flag in animFrames[1].
    if (result == 4096)
    {
      this.animFrames[0] = 0;
      this.animFrames[1] = 0;
    }
    if ((result & 0x200) != 0)
    {
      this.seatCombos[0][0] = -1;
      this.animFrames[0] = player;
      this.animFrames[1] = 1;
    }
    return result;
  }

  final void drawSoundMenu()
  {
    if (this.settingsState == 0) {
      return;
    }
    // The 379 by 257 panel is centred: at 480 by 320, left is 50 and top is 31. The music mark
    // goes in box 2 when music is on and box 3 otherwise.
    int left = screenWidth - 379 >> 1;
    int top = screenHeight - 257 >> 1;
    Sprite background = SpriteLoader.loadImage(258);
    canvas.drawImage(background, left, top);
    Sprite title = SpriteLoader.loadImage(343);
    canvas.drawImage(title, (Canvas.viewWidth - title.getWidth()) / 2, top + 20);
    int[] boxX = { 117, 273, left + 84, left + 219 };
    int[] boxY = new int[4];
    boxY[0] = 44;
    boxY[1] = 44;
    boxY[3] = boxY[2] = top + 59;
    Sprite label = SpriteLoader.loadImage(379);
    int rowY = top + 27;
    int labelY = rowY + 52;
    canvas.drawImage(label, left + 23, labelY);
    Sprite box = SpriteLoader.loadImage(383);
    for (int k = 2; k < 4; k++) {
      canvas.drawImage(box, left + boxX[k], 27 + boxY[k]);
    }
    // The mark sits in the third box when musicOn is set, otherwise in the fourth.
    if (this.musicOn)
    {
      Sprite mark = SpriteLoader.loadImage(333);
      canvas.drawImage(mark, boxX[2] + left + 5, boxY[2] + 27 + 5);
    }
    else
    {
      Sprite mark = SpriteLoader.loadImage(333);
      canvas.drawImage(mark, boxX[3] + left + 5, boxY[3] + 27 + 5);
    }
    Sprite secondLabel = SpriteLoader.loadImage(380);
    canvas.drawImage(secondLabel, left + 180, labelY);
    Sprite thirdLabel = SpriteLoader.loadImage(381);
    rowY += 54;
    canvas.drawImage(thirdLabel, left + 314, rowY);
    Sprite slider = SpriteLoader.loadImage(342);
    int bottom = top + 270;
    canvas.drawImage(slider, left + 27, bottom - 130);
    Sprite knob = SpriteLoader.loadImage(336);
    // The knob sits at left + 52 + dragOffset, so the slider's 0..231 range moves it 231 px.
    canvas.drawImage(knob, this.dragOffset + left + 52, bottom - 134);
    Sprite bar = SpriteLoader.loadImage(270);
    int mode = this.settingsState;
    // The bar is cropped to barWidth pixels wide and drawn only in modes 90 and 95.
    if (mode == 90) {
      // The confirm bar grows from the left button in state 90 and from the right button in state
      // 95.
      canvas.drawRegion(bar, 0, 0, this.barWidth, bar.getHeight(), left + 20, bottom - 80 + 15);
    } else if (mode == 95) {
      canvas.drawRegion(bar, 0, 0, this.barWidth, bar.getHeight(), screenWidth - (screenWidth - 402) - 85, bottom - 80 + 15);
    }
    Sprite leftButton = SpriteLoader.loadImage(267);
    int buttonY = bottom - 80;
    float leftScale = this.scaleFactors[0];
    canvas.drawImageScaled(leftButton, left + 25, buttonY, leftScale, leftScale);
    Sprite rightButton = SpriteLoader.loadImage(269);
    float rightScale = this.scaleFactors[1];
    canvas.drawImageScaled(rightButton, screenWidth - (screenWidth - 402) - 80, buttonY, rightScale, rightScale);
  }

  // Recursively splits the rest of a hand into up to three combinations, collecting results in states.
  final void searchCombos(int[] hand, int type, int[] depth, int count, int[][] combos, int index, SearchState[] states, int[] pathTypes, int[] pathIndices, int[][] pathCards, int[] pathSizes, int retry)
  {
    // Each level works on its own copy of the hand, so the caller's array stays as it was. The
    // chosen group is stored at path depth[0] - 1, and its cards become 99 in the copy.
    int[][] subCombos = (int[][])Array.newInstance(int.class, 9, 60);
    int[] subCounts = new int[9];
    int[] rest = new int[13];
    int[] scratch = new int[13];
    System.arraycopy(hand, 0, rest, 0, 13);
    pathTypes[(depth[0] - 1)] = type;
    pathIndices[(depth[0] - 1)] = index;
    // type is a search index. comboOrder turns it into the row of combos, and comboSizes
    // gives the card count.
    pathSizes[(depth[0] - 1)] = comboSizes[type];
    int size = comboSizes[type];
    int start = index * size;
    for (int k = 0; k < size; k++)
    {
      int at = start + k;
      pathCards[(depth[0] - 1)][k] = rest[combos[comboOrder[type]][at]];
      rest[combos[comboOrder[type]][at]] = 99;
    }
    int left = count - comboSizes[type];
    // Sorting moves the 99 entries to the end, so rest[0 .. left - 1] holds the remaining cards.
    GameUtils.quickSortPaired(0, 12, rest, new int[13]);
    // The analyzer's return value drives the recursion: 1 records the path as a finished split,
    // more than 1 at depth 3 records it only on the retry pass, and other values lead one level
    // deeper.
    int groups = solver.analyze(rest, 5, left, subCombos, subCounts, 60, scratch);
    if (groups == 1)
    {
      if (this.comboCount < 20)
      {
        for (int k = 0; k < left; k++) {
          states[this.comboCount].cards[k] = rest[k];
        }
        SearchState state = states[this.comboCount];
        state.cardCount = left;
        System.arraycopy(pathTypes, 0, state.ranks, 0, depth[0]);
        System.arraycopy(pathIndices, 0, states[this.comboCount].suitCounts, 0, depth[0]);
        System.arraycopy(pathSizes, 0, states[this.comboCount].groupSizes, 0, depth[0]);
        for (int k = 0; k < depth[0]; k++)
        {
          SearchState target = states[this.comboCount];
          System.arraycopy(pathCards[k], 0, target.groups[k], 0, target.groupSizes[k]);
        }
        this.comboCount++;
      }
      return;
    }
    if ((groups > 1) && (depth[0] == 3))
    {
      if ((retry == 1) && (this.comboCount < 20))
      {
        for (int k = 0; k < left; k++) {
          states[this.comboCount].cards[k] = rest[k];
        }
        SearchState state = states[this.comboCount];
        state.cardCount = left;
        System.arraycopy(pathTypes, 0, state.ranks, 0, depth[0]);
        System.arraycopy(pathIndices, 0, states[this.comboCount].suitCounts, 0, depth[0]);
        System.arraycopy(pathSizes, 0, states[this.comboCount].groupSizes, 0, depth[0]);
        for (int k = 0; k < depth[0]; k++)
        {
          SearchState target = states[this.comboCount];
          System.arraycopy(pathCards[k], 0, target.groups[k], 0, target.groupSizes[k]);
        }
        this.comboCount++;
      }
      return;
    }
    // Moves down to the highest search index that still has a group in the rest; the loop stops at
    // index 0.
    for (; (type > 0) && (subCounts[comboOrder[type]] <= 0); type--) {}
    int[] values = new int[30];
    int[] valueOrder = new int[30];
    int[] tied = new int[30];
    // For each search index from there down, one group is chosen: the one with the highest value
    // after sorting. Index 4 values a group by its last card's rank, index 1 by the larger of its
    // first and third ranks (0 when either is 0), and the others by the first card's rank. Indices
    // 5 and 1 then break ties among the best groups by a further card.
    for (; type >= 0; type--)
    {
      int choices = subCounts[comboOrder[type]];
      if (choices > 0)
      {
        int pick;
        if (choices == 1)
        {
          pick = 0;
        }
        else
        {
          int k = 0;
          int low = 0;
          for (; k < choices; k++)
          {
            if (type == 4)
            {
              int[] combo = subCombos[comboOrder[type]];
              int groupSize = comboSizes[type];
              values[k] = cardRank[rest[combo[(groupSize - 1 + groupSize * k)]]];
            }
            else if (type == 1)
            {
              int[] combo = subCombos[comboOrder[type]];
              int at = comboSizes[type] * k;
              low = cardRank[rest[combo[at]]];
              int high = cardRank[rest[combo[(at + 2)]]];
              if ((low != 0) && (high != 0))
              {
                if (low > high) {
                  values[k] = low;
                } else {
                  values[k] = high;
                }
              }
              else
              {
                values[k] = 0;
              }
            }
            else
            {
              values[k] = cardRank[rest[subCombos[comboOrder[type]][(comboSizes[type] * k)]]];
            }
            valueOrder[k] = k;
          }
          k--;
          GameUtils.quickSortPaired(0, k, values, valueOrder);
          int top = choices - 1;
          pick = valueOrder[top];
          pickFive: {
            if (type == 5)
            {
              int best = values[top];
              int ties = 0;
              for (int m = top; m >= 0; m--) {
                if (values[m] == best) {
                  ties++;
                }
              }
              System.arraycopy(valueOrder, choices - ties, tied, 0, ties);
              int t;
              int lastTie = t = ties - 1;
              int sum = 0;
              for (; t >= 0; t--) {
                sum += cardRank[(values[t] = cardRank[rest[subCombos[comboOrder[type]][(comboSizes[type] * tied[t] + 3)]]])];
              }
              GameUtils.quickSortPaired(0, lastTie, values, tied);
              if (sum > 0)
              {
                for (int m = 0; m < ties; m++) {
                  if (values[m] > 0)
                  {
                    pick = tied[m];
                    break pickFive;
                  }
                }
                pick = tied[0];
              }
              else
              {
                pick = tied[0];
              }
            }
          }
          pickPair: {
            if (type == 1)
            {
              int best = values[top];
              int ties = 0;
              for (; top >= 0; top--) {
                if (values[top] == best) {
                  ties++;
                }
              }
              int filled = 0;
              for (int m = choices - ties; m < choices; m++)
              {
                tied[filled] = valueOrder[m];
                filled++;
              }
              int t;
              int lastTie = t = ties - 1;
              for (; t >= 0; t--)
              {
                int[] combo = subCombos[comboOrder[type]];
                int at = comboSizes[type] * tied[t];
                low = rest[combo[at]] % 13;
                int other = rest[combo[(at + 2)]] % 13;
                if (low == best) {
                  values[t] = other;
                } else {
                  values[t] = low;
                }
              }
              GameUtils.quickSortPaired(0, lastTie, values, tied);
              if (low > 0)
              {
                for (int m = 0; m < ties; m++) {
                  if (values[m] > 0)
                  {
                    pick = tied[m];
                    break pickPair;
                  }
                }
                pick = tied[0];
              }
              else
              {
                pick = tied[0];
              }
            }
          }
        }
        // Recursion stops at depth 3, and depth[0] is restored after each call, so the sibling
        // choices at this level start from the same depth.
        int level = depth[0];
        if (level < 3)
        {
          level++;
          depth[0] = level;
          searchCombos(rest, type, depth, left, subCombos, pick, states, pathTypes, pathIndices, pathCards, pathSizes, retry);
          depth[0]--;
        }
      }
    }
  }

  protected final void dragTo(int x, int y)
  {
    keyInput.release();
    keyInput.update();
    keyInput.pressAt(x, y);
    keyInput.update();
  }

  public final int randomBelow(int bound)
  {
    return (this.random.nextInt() & 0x7FFFFFFF) % bound;
  }

	// advances the menu / dialog state machine by one frame
	final void stepState() {
		// Runs the stage table (screen 11, phase 10). State 0 arranges the seats, 1 waits on the
		// save and continue buttons, 2 and 3 animate and open the table, 4 shows the no-save
		// panel, and 5 returns to the title.
		int i;
		int[] candidateIds = new int[4];
		switch (state) {
		case 0:
			switch (subState) {
			case 1:
				// Every seat starts marked to stay (1). At the first hand of a later stage, the
				// seats are ranked by money, and the two lowest are marked 0 and dimmed with 0x10
				// when they are opponents.
				scratchTable = new int[4][2];

				int[] seatOrder = new int[4];

				// reset
				for (i = 0; i < 4; i++) {
					scratchTable[i][0] = 1;
				}

				// rank seats by count; the two lowest are dimmed
				if (handsPlayed == 0 && stageIndex > 0) {
					for (i = 0; i < 4; i++) {
						seatOrder[i] = i;
					}

					for (i = 0; i < 4; i++) {
						scratchTable[i][1] = seatMoney[i];
					}

					// Selection-style sort by count, highest first, swapping the seat indices in
					// seatOrder alongside; equal counts are never swapped. It reorders seatMoney
					// itself, so the copy taken just above is put back afterwards.
					for (int j = 0; j < 3; ++j) {
						for (int k = j + 1; k < 4; ++k) {
							if (seatMoney[j] < seatMoney[k]) {
								// swap
								int money = seatMoney[j];
								seatMoney[j] = seatMoney[k];
								seatMoney[k] = money;

								int seat = seatOrder[j];
								seatOrder[j] = seatOrder[k];
								seatOrder[k] = seat;
							}
						}
					}

					for (i = 0; i < 4; i++) {
						seatMoney[i] = scratchTable[i][1];
					}

					for (i = 0; i < 4; i++) {
						scratchTable[i][0] = 1;
					}

					// 點黑 3, 4
					i = seatOrder[2];
					// seatOrder holds seat numbers, so seat i >= 1 is playerSlots[i - 1]; the i >=
					// 1 checks keep the player (seat 0) out of the replacement.
					if (i >= 1) {
						scratchTable[i - 1][0] = 0;
						playerSlots[i - 1].flags |= 0x10;
					}
					int seat = seatOrder[3];
					if (seat >= 1) {
						scratchTable[seat - 1][0] = 0;
						playerSlots[seat - 1].flags |= 0x10;
					}
				}

				// subState 5 then waits on updateCount: from 20 it reaches 30 ten frames later,
				// when subState becomes menuIndex 2.
				GameUtils.updateCount = 0x14;
				subState = 5;
				menuIndex = 2;

				lastSelection = -1;
				break;
			case 2:
				// Each marked seat slides 16 px per frame off its edge: seat 0 to the left, seat 1
				// upward, seat 2 to the right with Canvas.height + 30 as its bound. Bits 1, 2 and
				// 4 record the seats that are done.
				int inPlace = 0;
				for (i = 0; i < 3; i++) {
					if (scratchTable[i][0] > 0) {
						switch (i) {
						case 0:
							inPlace |= 1;
							break;
						case 1:

							inPlace |= 2;
							break;
						case 2:
							inPlace |= 4;
							break;
						}
					} else {
						// slide the seat off screen
						switch (i) {
						case 0:
							if (playerSlots[i].x > -30) {
								playerSlots[i].x -= 16;
							} else {
								inPlace |= 1;
							}
							break;
						case 1:
							if (playerSlots[i].y > -30) {
								playerSlots[i].y -= 16;
							} else {
								inPlace |= 2;
							}
							break;
						case 2:
							if (playerSlots[i].x < (Canvas.height + 30)) {
								playerSlots[i].x += 16;
							} else {
								inPlace |= 4;
							}
							break;
						}
					}
				}
				// Once all three bits are set, a new stage gives every seat
				// startingMoney[stageIndex]. The slots then get their money and lose the dim flag,
				// and each marked seat gets a new opponent placed just off screen for subState 3
				// to slide in.
				if (inPlace == 7) {
					if (handsPlayed == 0 && stageIndex > 0) {
						final int startMoney = CardTables.startingMoney[stageIndex];
						for (i = 0; i < 4; i++) {
							seatMoney[i] = startMoney;
						}
					}
					// Count index 0 goes to playerSlots[3] and index i + 1 to playerSlots[i]. The same
					// mapping is used for dimming and for the idle animation.
					playerSlots[3].money = seatMoney[0];

					for (i = 0; i < 3; i++) {
						playerSlots[i].money = seatMoney[i + 1];
						playerSlots[i].flags &= ~0x10;
						if (scratchTable[i][0] <= 0) {
							// Saved slots are used in order first. After that an id is picked from
							// four consecutive values starting at randomBelow(11), skipping ids
							// other seats already hold. If all four are held, the seat keeps its
							// old id.
							if (opponentsDrawn < shuffledIds.length) {
								assignedIds[i] = shuffledIds[opponentsDrawn];
							} else {
								// random
								final int firstId = randomBelow(11);
								for (int j = firstId; j < firstId + 4; ++j) {
									candidateIds[j - firstId] = j;
								}
								for (int j = 0; j < 4; j++) {
									for (int k = 0; k < 3; ++k) {
										if (candidateIds[j] == assignedIds[k]) {
											candidateIds[j] = -1;
										}
									}
								}
								for (int j = 0; j < 4; j++) {
									if (candidateIds[j] == -1) {
										continue;
									}
									assignedIds[i] = candidateIds[j];
									break;
								}
							}

							playerSlots[i].characterSprite = assignedIds[i] + 1;

							playerSlots[i].expression = 9;
							playerSlots[i].setState(0, -1);
							if (opponentsDrawn < shuffledIds.length) {
								shuffledIds[opponentsDrawn] = 0x63;
							}
							opponentsDrawn++;

							if (i == 0) {
								playerSlots[i].x = -30;
							} else if (i == 2) {
								playerSlots[i].x = Canvas.height + 30;
							}

							if (i == 1) {
								playerSlots[i].y = -30;
							}
						}
					}

					subState = 5;
					menuIndex = 3;
					GameUtils.updateCount = 0x14;
					break;
				}
				break;
			case 3:
				// Each marked seat moves 16 px per frame toward slotX or slotY and snaps there
				// once the next step would reach it; the three bits again record the seats that
				// are done.
				inPlace = 0;
				int pos;
				for (i = 0; i < 3; i++) {
					if (scratchTable[i][0] > 0) {
						switch (i) {
						case 0:
							inPlace |= 1;
							break;
						case 1:

							inPlace |= 2;
							break;
						case 2:
							inPlace |= 4;
							break;
						}
					} else {
						// slide the seat back into place
						switch (i) {
						case 0:
							playerSlots[i].x += 16;
							pos = playerSlots[i].x + 16;
							if (pos >= slotX[i]) {
								playerSlots[i].x = slotX[i];
								inPlace |= 1;
							}
							break;
						case 1:
							playerSlots[i].y += 16;
							pos = playerSlots[i].y + 16;
							if (pos >= slotY[i]) {
								playerSlots[i].y = slotY[i];
								inPlace |= 2;
							}
							break;
						case 2:
							playerSlots[i].x -= 16;
							pos = playerSlots[i].x - 16;
							if (pos <= slotX[i]) {
								playerSlots[i].x = slotX[i];
								inPlace |= 4;
							}
							break;
						}
					}
				}
				if (inPlace == 7) {
					subState = 4;

				}
				break;
			case 4:
				// updateCount 85 lies outside 30..60, so subState stays 5 until the count reaches
				// 90, five frames later, and state becomes menuIndex 1.
				GameUtils.updateCount = 0x55;
				subState = 5;
				menuIndex = 1;
				break;
			case 5:
				// wait for the transition counter
				if (GameUtils.updateCount >= 0x1E && GameUtils.updateCount <= 0x3C) {
					subState = menuIndex;
				}

				// From 90, state takes menuIndex. Reaching 30..60 first hands control back to the
				// subState held in menuIndex.
				if (GameUtils.updateCount >= 0x5A) {
					state = menuIndex;
				}
				break;
			case 8:
				// subState 8 returns to the title.
				startLevel(defaultLevel, true);
				screenState = 5;
				break;
			// Used after a saved game loads: after a one-tick wait, updateCount 89 reaches 90 on
			// the next frame and state becomes 1.
			case 10:
				subState++;
				delayTimer.start(1);
				break;
			case 11:
				if (delayTimer.isDone()) {
					GameUtils.updateCount = 0x59;
					subState = 5;
					menuIndex = 1;
				}
				break;
			}
			break;
		case 1:
			animFrame = 0;
			// Every 64 updates an opponent with money left plays idle animation 3 for 30 frames.
			if ((GameUtils.updateCount & 63) == 0) {
				final int seat = randomOpponent.next();
				if (seatMoney[seat + 1] > 0) {
					playerSlots[seat].setState(3, 0x1e);
				}
			}

			// Key 8 saves and continues (or goes to the title in the modes that do not save), and
			// key 10 continues without saving.
			if (keyInput.isPressed(8)) {
				adManager.showInterstitial();
				blinkPhase = 1;
				soundPlayer.play(16);

				// save game
				if (!(gameOver || hardMode)) {
					final Point2 pt = stageStakes;
					int offset = 1;

					// Record layout: marker byte 40, then 41 ints take the offset to 165, the two
					// bytes to 167, the 14 shuffledIds to 223 and the eight stageScores to 255,
					// and the last int fills bytes 255 to 258, so the 259 bytes saved cover it.
					// The opponentsDrawn byte keeps its low 8 bits.
					byteBuffer[0] = 0x28;

					for (i = 0; i < 3; i++) {
						GameUtils.writeIntBigEndian(assignedIds[i], byteBuffer, offset);
						offset += 4;
					}

					for (i = 0; i < 4; i++) {
						GameUtils.writeIntBigEndian(seatMoney[i], byteBuffer, offset);
						offset += 4;
					}

					for (i = 0; i < 15; i++) {
						GameUtils.writeIntBigEndian(tableData[i][0], byteBuffer, offset);
						offset += 4;
					}

					// table status
					for (i = 0; i < 15; i++) {
						GameUtils.writeIntBigEndian(tableData[i][1], byteBuffer, offset);
						offset += 4;
					}

					GameUtils.writeIntBigEndian(pt.x, byteBuffer, offset);
					offset += 4;
					GameUtils.writeIntBigEndian(pt.y, byteBuffer, offset);
					offset += 4;
					GameUtils.writeIntBigEndian(stageIndex, byteBuffer, offset);
					offset += 4;
					GameUtils.writeIntBigEndian(handsPlayed, byteBuffer, offset);
					offset += 4;

					if (hardMode) {
						byteBuffer[offset] = 1;
					} else {
						byteBuffer[offset] = 0;
					}
					offset++;

					// Only the low 8 bits of opponentsDrawn are kept.
					byteBuffer[offset] = (byte) opponentsDrawn;
					offset++;

					// This needs at least 14 entries in shuffledIds.
					for (i = 0; i < 14; i++) {
						GameUtils.writeIntBigEndian(shuffledIds[i], byteBuffer, offset);
						offset += 4;
					}

					for (i = 0; i < stageScores.length; i++) {
						GameUtils.writeIntBigEndian(stageScores[i], byteBuffer, offset);
						offset += 4;
					}

					GameUtils.writeIntBigEndian(hardModeRounds, byteBuffer, offset);

					ByteReader.open("save");
					ByteReader.save(0x103, byteBuffer);

					// State 2 animates the pressed button, then state 3 waits 6 ticks and opens
					// the table.
					state = 2;
				} else {
					state = 5;
				}

			} else if (keyInput.isPressed(10)) {
				adManager.showInterstitial();
				soundPlayer.play(16);
				blinkPhase = 0;
				state = 2;
			}

			break;
		case 2:
			animFrame++;
			if (animFrame > 3) {
				animFrame = 0;
				delayTimer.start(6);
				state = 3;
			}
			break;
		case 3:

			if (delayTimer.isDone()) {
				// The table starts on screen 12 at phase 0, where updateTable deals, and the line
				// pickers are refilled for the new stage.
				menuIndex = -1;
				screenState = 12;
				phase = 0;

				subState = 0;
				state = 0;

				for (int row = 0; row < 3; row++) {
					for (int col = 0; col < 3; ++col) {
						final ShuffledRange range = linePickers[row][col];
						// The deck has one entry per text.
						range.upper = CardTables.dialogTexts[row][col + 10].length;
						range.lower = 0;
						range.deck = new int[range.upper - range.lower];
					}
				}
			}
			break;
		case 4:
			switch (subState) {
			// The no-save panel: a one-tick wait, the panel opening by 2 per tick up to
			// (Canvas.height - 48) / 24 (11 at height 320), then 60 frames before returning to the
			// title.
			case 0:
				delayTimer.start(1);
				subState = 1;

				break;
			case 1:
				if (delayTimer.isDone()) {
					subState = 2;

					openProgress = 3;
				}
				break;
			case 2:
				speechBox.flags = 8;

				openProgress += 2;
				if (openProgress >= ((Canvas.height - 48) / 24)) {
					openProgress = ((Canvas.height - 48) / 24);
					subState = 3;
					waitFrames = 60;
				}
				break;
			case 3:
				if (!waitTick()) {
					startLevel(defaultLevel, true);
					screenState = 5;
					break;
				}
				break;
			}
			break;
		case 5:
			// State 5 returns to the title after the press animation.
			animFrame++;
			if (animFrame > 3) {
				animFrame = 0;
				startLevel(defaultLevel, true);
				screenState = 5;
			}
			break;
		}

	}
	
	
	//主遊戲繪製
	final void drawScreen()
    {
	// Draws the stage table page (screen 11, phase 10) that stepState runs, or the no-save panel
	// while state is 4.
	if(state == 4)
        {
	    if(subState >= 2)
            {
            // The panel is never narrower than 3 units of 24 px, centred on a 120 px height. The
            // no-save text appears only when openProgress exceeds 8.
            if(openProgress <= 3)
                openProgress = 3;
            int panelX = (Canvas.width - openProgress * 24) / 2;
            int panelY = (Canvas.height - 120) / 2;
            drawPanel(panelX, panelY, openProgress, 5, 18);
            if(openProgress > 8)
                canvas.drawText("沒有存檔資料...", (Canvas.width - Canvas.stringWidth("沒有存檔資料...")) / 2, (Canvas.height - Canvas.lineHeight) / 2, Canvas.rgb(255, 255, 255), Canvas.rgb(0, 0, 0));
        }
        return;
        }
    if(phase == 8)
    {
        hudOverlay.draw(canvas, imageBank);
        return;
    }
    // Footer and player marker along the bottom.
    Sprite footer = imageBank.loadImage(28);
	canvas.drawImage(footer, Canvas.width - footer.getWidth() >> 1, Canvas.height - footer.getHeight());
    imageBank.drawSprite(15, 15, Canvas.width / 2 - 9, screenHeight - 25, 0);
    imageBank.loadImage(25);
    // Two buttons 140 px from the right edge: the lower one is image 225 for a resumed or
    // free-mode game and 221 otherwise, and the upper one is 219 for a resumed game and 223
    // otherwise. blinkPhase picks which of them animates.
    int btnX = Canvas.width - 140;
    if(gameOver)
    {
        Sprite lowerButton = imageBank.loadImage(225);
        if(blinkPhase == 1)
        {
            canvas.setAlpha(255 - animFrame * 80);
            canvas.drawImageScaled(lowerButton, btnX, Canvas.height - 50, 1.0F + animFrame * 0.2F, 1.0F + animFrame * 0.2F);
            canvas.setAlpha(255);
        } else
        {
            canvas.drawImage(lowerButton, btnX, Canvas.height - 50);
        }
    } else
    if(!hardMode)
    {
        Sprite lowerButton = imageBank.loadImage(221);
		if(blinkPhase == 1)
        {
            canvas.setAlpha(255 - animFrame * 80);
            canvas.drawImageScaled(lowerButton, btnX, Canvas.height - 50, 1.0F + animFrame * 0.2F, 1.0F + animFrame * 0.2F);
            canvas.setAlpha(255);
        } else
        {
            canvas.drawImage(lowerButton, btnX, Canvas.height - 50);
        }
    } else
    {
        Sprite lowerButton = imageBank.loadImage(225);
		if(blinkPhase == 1)
        {
            canvas.setAlpha(255 - animFrame * 80);
            canvas.drawImageScaled(lowerButton, btnX, Canvas.height - 50, 1.0F + animFrame * 0.2F, 1.0F + animFrame * 0.2F);
            canvas.setAlpha(255);
        } else
        {
            canvas.drawImage(lowerButton, btnX, Canvas.height - 50);
        }
    }
	
    messageBuffer.delete(0, messageBuffer.length());
    if(gameOver)
    {
        Sprite upperButton = imageBank.loadImage(219);
		if(blinkPhase == 0)
        {
            canvas.setAlpha(255 - animFrame * 80);
            canvas.drawImageScaled(upperButton, btnX, (Canvas.height - 50) - 80, 1.0F + animFrame * 0.2F, 1.0F + animFrame * 0.2F);
            canvas.setAlpha(255);
        } else
        {
            canvas.drawImage(upperButton, btnX, (Canvas.height - 50) - 80);
        }
    } else
    {
        Sprite upperButton = imageBank.loadImage(223);
		if(blinkPhase == 0)
        {
            canvas.setAlpha(255 - animFrame * 80);
            canvas.drawImageScaled(upperButton, btnX, (Canvas.height - 50) - 80, 1.0F + animFrame * 0.2F, 1.0F + animFrame * 0.2F);
            canvas.setAlpha(255);
        } else
        {
            canvas.drawImage(upperButton, btnX, (Canvas.height - 50) - 80);
        }
    }
	
    // playerSlots must hold at least 4 seats.
    for(int i = 0; i < 4; i++)
        if(playerSlots[i].update())
        {
            imageBank.drawSprite(playerSlots[i].characterSprite, 0, playerSlots[i].x, playerSlots[i].y - 3, 0);
            imageBank.drawSprite(playerSlots[i].characterSprite, 15, playerSlots[i].x - 15, playerSlots[i].y - 25, 0);
        }
	
	Sprite scorePanel;
	Sprite scoreIcon;
    // The score panel shows the sum of stageScores. The digit count moves the number left by 7 px
    // per digit, so a sum of 1234 (four digits) is drawn at x 52.
    if(!hardMode)
    {
		scorePanel = imageBank.loadImage(44);
        canvas.drawImage(scorePanel, 22, 290);
		scoreIcon = imageBank.loadImage(36);
		canvas.drawImage(scoreIcon, 24, 291);
        int sum = 0;
        for(int j = 0; j < stageScores.length; j++)
            sum += stageScores[j];
        //計算位數以對齊數字
        int digits = 1;
        int remaining = sum;
        do
        {
            remaining /= 10;
            if(remaining == 0)
            {
				GameUtils.drawDigits(80 - digits * 7, 295, sum, 3, 0, canvas, imageBank);
                break;
			}
            digits++;
        } while(true);
    }
	
	Sprite roundFrame = imageBank.loadImage(45);
	
    if(!hardMode)
    {
        canvas.drawFrame(roundFrame, 0, 28, 34, 4, 2);
        canvas.drawFrame(roundFrame, 1, 28, 34, 88, 2);
        Sprite roundDigits = imageBank.loadImage(43);
		canvas.drawFrame(roundDigits, stageIndex, 30, 28, 46, 2);
    }
	
    Sprite countIcon = imageBank.loadImage(65);
    canvas.drawImage(countIcon, Canvas.width - 45, 0);
    int x = Canvas.width - 45 - 5;
    
	//遊戲裡面顯示的次數：先計算兩個數字的位數寬度
	int countRemaining = handsPlayed + 1;
	int countWidth = 1;
	int totalWidth;
    // Counts the digits of stageIndex + 1 and turns them into pixels at 16 per digit, so "count /
    // total" ends at x. For example, stageIndex 11 gives 12, which is 2 digits and 32 px wide.
    do
    {
        countRemaining /= 10;
        if(countRemaining == 0)
        {
            countWidth *= 16;
            totalWidth = 1;
            // Same digit count for CardTables.gameRules[2]. Frame 10 of sprite 16 is drawn between the two
            // numbers as the separator.
            int totalRemaining = CardTables.gameRules[2];
            do
            {
                totalRemaining /= 10;
                if(totalRemaining == 0)
                {
                    totalWidth *= 16;
                    // For example, handsPlayed 2 (shown as 3) with a total of 4 gives widths 16
                    // and 16 at x 430: the count is drawn at 388, the separator at 405 and the
                    // total at 414.
                    GameUtils.drawDigits((x - countWidth - totalWidth) - 10, 4, handsPlayed + 1, 1, 0, canvas, imageBank);
                    Sprite digitSheet = imageBank.loadImage(16);
                    canvas.drawFrame(digitSheet, 10, 16, 20, ((x - totalWidth) - 9), 4);
                    GameUtils.drawDigits(x - totalWidth, 4, CardTables.gameRules[2], 1, 0, canvas, imageBank);
					break;
				}
                totalWidth++;
            } while(true);
            break;
        }
        countWidth++;
    } while(true);
    }

    /**
     * Per-frame logic, run from renderFrame after drawing: the update routine of each screen
     * state and phase. The title's taps are read in onDrawFrame; its actionCode steps run here
     * while the menu is up (levelStarted).
     */
    final void update() {
        // updateCount rises by one per update; stepState's thresholds, the idle animations and the
        // colour cycles read it.
        GameUtils.updateCount++;
        checkPendingState();
        if (levelStarted) {
            updateTitleMenu();
        }
        switch (screenState) {
            case 0:
                // end of the logo: initResources acts at initStage 3 and sets initialized
                initResources();
                if (initialized) {
                    startLevel(defaultLevel, true);
                    screenState = 5;
                }
                break;
            case 11:
                switch (phase) {
                    case 0:
                        updatePrologue();
                        break;
                    case 1:
                        // stage panel: key 10 presses the start button, then the match opens
                        if (subState == 0 && (animFrame > 0 || keyInput.isPressed(10)) && ++animFrame > 3) {
                            animFrame = 0;
                            continueGame();
                        }
                        break;
                    case 6:
                        updateOpponentPick();
                        break;
                    case 10:
                        stepState();
                        break;
                    case 11:
                        updateHandScores();
                        break;
                    case 12:
                        updateMenuState();
                        break;
                    case 14:
                        // drawResults shows from subState 3; key 10 goes on to the ending
                        if (subState < 3) {
                            subState++;
                        } else if (keyInput.isPressed(10)) {
                            startEnding();
                        }
                        break;
                    case 15:
                        // the rules close back to the pause menu they came from
                        if (updateRules()) {
                            screenState = 12;
                            phase = savedState[0];
                            showPauseMenu();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 12:
                // On the table, key 17 opens the pause menu, whose page and its sound page take
                // over updateTable.
                if (phase == 8) {
                    updatePauseMenu();
                } else if (phase == 18) {
                    if (updateSoundMenu()) {
                        phase = savedState[0];
                        showPauseMenu();
                    }
                } else if (keyInput.isPressed(17)) {
                    showPauseMenu();
                } else {
                    updateTable();
                }
                break;
            case 13:
                updateEnding();
                break;
            default:
                break;
        }
    }

    public final void renderFrame(GL10 gl) {
        if (paused) {
            return;  // stop keep update
        }

        // Binds this frame's GL10 to the canvas and resets its batch, then clears the colour
        // buffer and turns on the vertex and texture arrays and blending, which drawSelection
        // turns off at the end.
        engine.Canvas frameCanvas = canvas;
        frameCanvas.gl = gl;
        engine.Canvas.inFrame = true;
        frameCanvas.batchCount = 0;

        gl.glLoadIdentity();

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnable(GL10.GL_BLEND);

        if (!paused) {
            if (initialized) {
                dialog:
                {
                    // While the title menu runs, the overlay for the current actionCode is drawn
                    // first: the sound menu at 96, the message box at 50, the web page at 60 to 69
                    // and the menu or its box at 0 to 20.
                    if (levelStarted) {
                        int type = this.actionCode;
                        if (type == 9999) {
                            if (autoPlay) {
                                break dialog;
                            }
                        } else {
                            if (type == 96) {
                                drawSoundMenu();
                                break dialog;
                            }
                            if (type == 50) {
                                // shrink the dialog box step by step
                                if ((dialogCols -= 2) <= 0) {
                                    dialogCols = 0;
                                }
                                if ((dialogRows -= 2) <= 0) {
                                    dialogRows = 0;
                                }
                                int boxX = (engine.Canvas.width - (16 - dialogCols) * 18) >> 1;
                                int boxY = (engine.Canvas.height - (16 - dialogRows) * 18) >> 1;
                                int glyphX = boxX + 8;
                                int glyphY = boxY + 8;
                                canvas.drawGlyph('A', glyphX, glyphY, 0, 0, 0);
                                canvas.drawGlyph('測', glyphX, glyphY, 0, 0, 0);
                                AssetLoader.drawTileImage(boxX, boxY, 16 - dialogCols, 16 - dialogRows, 0, 15);
                                int textY = boxY + 18;
                                int textX = boxX + 18;
                                if (dialogCols == 0 && dialogRows == 0) {
                                    canvas.drawTextEx(null, engine.Canvas.lineHeight + 1, 252, messageFirstLine, 0, textX, textY,
                                            engine.Canvas.rgb(248, 174, 0));
                                }
                            } else {
                                if (type >= 60 && type < 70) {
                                    engine.Sprite bg = SpriteLoader.loadImage(227);
                                    canvas.drawImage(bg, 0, 0);

                                    if (this.pageChoice == 1) {
                                        engine.Sprite pressedButton = SpriteLoader.loadImage(231);
                                        canvas.setAlpha(255 - animFrame * 80);
                                        float scale = animFrame * 0.2F + 1.0F;
                                        canvas.drawImageScaled(pressedButton, 387, screenHeight - pressedButton.getHeight() + 20, scale, scale);
                                        canvas.setAlpha(255);
                                    } else {
                                        engine.Sprite button = SpriteLoader.loadImage(230);
                                        canvas.drawImage(button, 387, screenHeight - button.getHeight() + 20);
                                    }

                                    if (this.pageChoice == 0 && this.actionCode == 61) {
                                        int boxRows = (engine.Canvas.lineHeight * 2 + 96) / 24;
                                        int boxY = (engine.Canvas.height - boxRows * 24) / 2;
                                        AssetLoader.drawTileImage((engine.Canvas.width - 288) / 2, boxY, 12, boxRows, 0, 18);
                                        int textY = boxY + 24;
                                        canvas.drawText("正在連線至", (engine.Canvas.width - engine.Canvas.stringWidth("正在連線至")) / 2,
                                                textY, engine.Canvas.rgb(250, 250, 250), engine.Canvas.rgb(0, 0, 0));
                                        String name = homepageUrl;
                                        canvas.drawText(name, (engine.Canvas.width - engine.Canvas.stringWidth(name)) / 2,
                                                textY + engine.Canvas.lineHeight, engine.Canvas.rgb(250, 250, 250), engine.Canvas.rgb(0, 0, 0));
                                    }
                                    break dialog;
                                }
                                if (type != 70 && (type < 80 || type >= 90) && type >= 0 && type <= 20) {
                                    if (autoPlay) {
                                        drawMenu();
                                    } else {
                                        // grow the dialog box step by step
                                        int cols = dialogCols + 2;
                                        if (cols >= 13) {
                                            dialogCols = 13;
                                        } else if (cols < 13) {
                                            dialogCols = cols;
                                        }
                                        int rows = dialogRows + 2;
                                        if (rows >= 12) {
                                            dialogRows = 12;
                                        } else if (rows < 12) {
                                            dialogRows = rows;
                                        }
                                        int currentCols = dialogCols;
                                        if (currentCols >= 13 && dialogRows >= 12) {
                                            dialogReady = true;
                                        }
                                        int screenW = engine.Canvas.width;
                                        int screenH = engine.Canvas.height;
                                        int currentRows = dialogRows;
                                        AssetLoader.drawTileImage((screenW - currentCols * 18) >> 1, (screenH - currentRows * 18) >> 1,
                                                currentCols, currentRows, 0, 15);
                                        if (dialogReady && menuCount > 0) {
                                            throw null;
                                        }
                                    }
                                }
                            }
                        }
                        if (this.actionCode == 99) {
                            drawMenu();
                        }
                        dialogReady = false;
                    }
                }

                // Then the screen itself: screen 11 draws the scrolling backdrop (except for the
                // prologue) and the page for its phase, screen 12 the table and screen 13 the
                // ending.
                switch (screenState) {
                    case 11: {
                        if (phase != 0) {
                            // scrolling tiled background
                            engine.Canvas target = canvas;
                            engine.Sprite tile = SpriteLoader.loadImage(51);
                            int columns = engine.Canvas.width / tile.getWidth();
                            if (engine.Canvas.width > tile.getWidth() * columns) {
                                columns++;
                            }
                            int rows = engine.Canvas.height / tile.getHeight();
                            if (engine.Canvas.height > tile.getHeight() * rows) {
                                rows++;
                            }
                            // The mask with getWidth() - 1 wraps the scroll within one tile of a
                            // power-of-two width: with 64 px tiles, scrollX runs 2, 4 ... 62, 0.
                            // The grid starts 64 px up and left and draws one extra row and
                            // column, so no gap shows.
                            GameUtils.scrollX = (GameUtils.scrollX + 2) & (tile.getWidth() - 1);
                            int rowY = (GameUtils.scrollY + 2) & (tile.getHeight() - 1);
                            GameUtils.scrollY = rowY;
                            while (rows >= 0) {
                                int drawY = (0xffff & rowY) - 64;
                                int offset = 0;
                                int remaining = columns;
                                while (remaining >= 0) {
                                    target.drawImage(tile, (0xffff & (GameUtils.scrollX + offset)) - 64, drawY);
                                    remaining--;
                                    offset += 64;
                                }
                                rows--;
                                rowY += 64;
                            }
                        }

                        switch (phase) {
                            case 0:
                                drawDialogScene();
                                break;

                            // Stage panel: subState 2 starts a one-tick wait and 3 ends it at 0,
                            // where update accepts key 10; the start button animates with
                            // animFrame.
                            case 1: {
                                int sub = subState;
                                if (sub != 2) {
                                    if (sub == 3 && delayTimer.isDone()) {
                                        subState = 0;
                                    }
                                } else {
                                    delayTimer.start(1);
                                    subState = 3;
                                }
                                GameUtils.drawPanel(canvas, imageBank);
                                engine.Sprite title = SpriteLoader.loadImage(153);
                                canvas.setAlpha(255 - animFrame * 80);
                                float scale = animFrame * 0.2F + 1.0F;
                                canvas.drawImageScaled(title, engine.Canvas.width - 140, engine.Canvas.height - 50, scale, scale);
                                break;
                            }

                            case 6:
                                drawOpponentPick();
                                break;

                            case 10:
                                drawScreen();
                                break;

                            case 11:
                                drawHandScores();
                                break;

                            case 12:
                                drawDialog();
                                break;

                            case 14:
                                if (subState == 0 || subState < 3) {
                                    break;
                                }
                                drawResults();
                                break;

                            case 15:
                                drawRules();
                                break;

                            default:
                                break;
                        }
                        break;
                    }

                    case 12: {
                        // The table is drawn from phase 0 with subState 2 on; while a banner is
                        // running it replaces the whole table.
                        if (phase != 0 || subState >= 2) {
                            if (bannerFrame > 0) {
                                drawTitleBanner();
                                break;
                            }
                            int[] playerX = {2, 200, 350};
                            engine.Sprite tableImage = SpriteLoader.loadImage(11);
                            canvas.drawImage(tableImage, 0, -100);
                            for (int i = 0; i < 4; i++) {
                                if (playerSlots[i].update()) {
                                    GameUtils.runCommands(playerSlots[i].sprite);
                                    PlayerSlot slot = playerSlots[i];
                                    int rank = slot.turnOrder;
                                    drawObject(slot.sprite, slot.x + SeatLayout.offsetX[rank - 1][i],
                                            slot.y + SeatLayout.offsetY[rank - 1][i] + 30, 0);
                                }
                            }
                            engine.Sprite panelTop = SpriteLoader.loadImage(191);
                            engine.Sprite panelBottom = SpriteLoader.loadImage(192);
                            canvas.drawImage(panelTop, 0, engine.Canvas.height - panelTop.getHeight() - panelBottom.getHeight() + 70);
                            canvas.drawImage(panelBottom, 0, engine.Canvas.height - panelBottom.getHeight() + 70);
                            engine.Sprite plate = SpriteLoader.loadImage(73);
                            canvas.drawImage(plate, infoX, 205);
                            engine.Sprite plateFrame = SpriteLoader.loadImage(83);
                            canvas.drawImage(plateFrame, infoX, 200);
                            SpriteLoader.drawSprite(15, 15, infoX + 5, 170, 0);
                            // The player's plate shows seatMoney[0], and the three opponent plates
                            // in the row below show seatMoney[1..3] with their faces and
                            // turn-order badges.
                            GameUtils.drawFormattedNumber(infoX + 15, 202, 2, seatMoney[0], 1, canvas, imageBank);
                            engine.Sprite avatars = SpriteLoader.loadImage(19);
                            canvas.drawFrame(avatars, ghostState[2] - 1, avatars.getWidth() >> 2, avatars.getHeight(), infoX - 18, 170);

                            // the loop counter is reused below as a coordinate
                            int pos;
                            for (pos = 0; pos < 3; pos++) {
                                engine.Sprite seatPlate = SpriteLoader.loadImage(73);
                                canvas.drawImage(seatPlate, playerX[pos], this.infoY + 2);
                                engine.Sprite seatFrame = SpriteLoader.loadImage(83);
                                canvas.drawImage(seatFrame, playerX[pos], this.infoY - 3);
                                GameUtils.drawFormattedNumber(playerX[pos] + 13, this.infoY, 2, seatMoney[pos + 1], 1, canvas, imageBank);
                                engine.Sprite faces = SpriteLoader.loadImage(19);
                                canvas.drawFrame(faces, playerSlots[pos].characterSprite - 1, faces.getWidth() >> 2, faces.getHeight(),
                                        playerX[pos] - 1, this.infoY - 30);
                                engine.Sprite ranks = SpriteLoader.loadImage(90);
                                // Image 90 holds one 24 px row per turn order, so order 2 reads
                                // the row at y 24.
                                canvas.drawRegion(ranks, 0, (playerSlots[pos].turnOrder - 1) * 24, 68, 24, playerX[pos] + 18, this.infoY - 30);
                            }

                            if (phase == 1) {
                                int sub = subState;
                                if (sub != 0) {
                                    if (sub == 1) {
                                        engine.Sprite image = SpriteLoader.loadImage(57);
                                        pos = (engine.Canvas.height >> 1) - 15;
                                        int centerX = (engine.Canvas.width - (image.getWidth() >> 1)) >> 1;
                                        int spread;
                                        // In subState 1 the two halves of image 57 part by 32 px
                                        // per step of openProgress above 10: 12 gives 64.
                                        if (openProgress >= 10) {
                                            spread = (openProgress - 10) << 5;
                                        } else {
                                            spread = 0;
                                        }
                                        canvas.drawFrame(image, 0, image.getWidth() >> 1, image.getHeight(), centerX - spread, pos);
                                        canvas.drawFrame(image, 1, image.getWidth() >> 1, image.getHeight(), centerX + spread,
                                                image.getHeight() + pos);
                                    }
                                } else {
                                    int panelY = (engine.Canvas.height >> 1) - 40;
                                    int screenW = engine.Canvas.width;
                                    int panelX = (screenW - 240) >> 1;
                                    drawPanel((screenW - 216) >> 1, panelY, 9, 3, 77);
                                    pos = panelY + 4;
                                    // Rounds up to 9 use a single 30 x 28 frame indexed by
                                    // stageIndex.
                                    if (stageIndex <= 9) {
                                        engine.Sprite image = SpriteLoader.loadImage(45);
                                        canvas.drawRegion(image, 0, 0, 28, 34, panelX + 32 + 40, pos + 12);
                                        image = SpriteLoader.loadImage(65);
                                        int textY = pos + 16;
                                        canvas.drawImage(image, panelX + 96 + 40, textY);
                                        image = SpriteLoader.loadImage(43);
                                        canvas.drawFrame(image, stageIndex, 30, 28, panelX + 64 + 40, textY);
                                    } else {
                                        engine.Sprite image = SpriteLoader.loadImage(45);
                                        int iconX = panelX + 56;
                                        int textY = pos + 16;
                                        canvas.drawRegion(image, 0, 0, 28, 34, iconX, textY);
                                        image = SpriteLoader.loadImage(65);
                                        canvas.drawImage(image, panelX + 96 + 40 + 16, textY);
                                        image = SpriteLoader.loadImage(43);
                                        int digitX = panelX + 64 + 40;
                                        if (stageIndex < 19) {
                                            canvas.drawFrame(image, 9, 30, 28, digitX - 12, textY);
                                            canvas.drawFrame(image, stageIndex - 10, 30, 28, digitX + 16, textY);
                                        } else {
                                            canvas.drawFrame(image, 1, 30, 28, digitX - 16, textY);
                                            canvas.drawFrame(image, 9, 30, 28, digitX + 16, textY);
                                        }
                                    }
                                }
                            }

                            // Cards, objects, the banner start, the slide image, the overlay and
                            // the speech boxes are drawn in that order, so later ones cover
                            // earlier ones.
                            TileSet.drawTiles(canvas, imageBank, cardSprites);
                            drawObjects();
                            // subState 22 starts the game-over display once. After that,
                            // bannerFrame > 0 sends every later frame straight to drawTitleBanner.
                            if (subState == 22 && bannerFrame == 0) {
                                bannerFrame = 1;
                                drawTitleBanner();
                            }
                            if (slideOffset > 0) {
                                engine.Sprite tile = SpriteLoader.loadImage(28);
                                int slide = slideOffset;
                                int shown = slide > tile.getWidth() ? tile.getWidth() : slide;
                                canvas.drawImage(tile, shown - tile.getWidth(), engine.Canvas.height - tile.getHeight());
                            }
                            hudOverlay.draw(canvas, imageBank);
                            speechBox.draw();
                            otherSpeechBox.draw();
                            if (phase == 7 && state > 0 && hintMode != 0) {
                                solver.drawTileIcon(canvas, imageBank, animFrame, highlight);
                            }
                            if (phase == 7) {
                                engine.Sprite badge = SpriteLoader.loadImage(316);
                                canvas.drawImageScaled(badge, screenWidth - badge.getWidth(), 3, this.badgeScale, this.badgeScale);
                                canvas.setAlpha(150);
                                engine.Sprite pointer = SpriteLoader.loadImage(338);
                                // blinking pointer
                                canvas.drawFrame(pointer, 1, 30, 38, (screenWidth >> 1) - 20, ((GameUtils.frameCount & 4) >> 2) + 170, 4194304);
                                canvas.setAlpha(255);
                                if (state == 500) {
                                    AssetLoader.drawTileImage((engine.Canvas.width - 192) / 2, (engine.Canvas.height - 120) / 2, 8, 5, 0, 18);
                                    canvas.drawText("不符合出牌規則",
                                            (engine.Canvas.width - engine.Canvas.stringWidth("不符合出牌規則")) / 2,
                                            (engine.Canvas.height - engine.Canvas.lineHeight) / 2,
                                            engine.Canvas.rgb(250, 250, 250), engine.Canvas.rgb(0, 0, 255));
                                }
                            }
                            // The turn arrows show while state is 2 and solver.step is above 5.
                            // Their x positions come from turnInfo[0] compared with
                            // triple.primary, and they blink with bit 2 of frameCount.
                            if (state != 2 || solver.step <= 5) {
                                break;
                            }
                            int turn = turnInfo[0];
                            int last = triple.primary;
                            int rightX;
                            if (turn == last) {
                                pos = engine.Canvas.width;
                                rightX = pos - 7 - 3;
                            } else {
                                rightX = 0;
                            }
                            if (turn > 4 && turn < last) {
                                rightX = engine.Canvas.width - 7 - 3;
                                pos = 3;
                            }
                            if (turn == 4) {
                                rightX = engine.Canvas.width + 7;
                                pos = 3;
                            }
                            engine.Sprite arrows = SpriteLoader.loadImage(10);
                            canvas.drawFrame(arrows, 0, 7, 12, pos + ((GameUtils.frameCount & 4) >> 2), solver.y + 2);
                            canvas.drawFrame(arrows, 1, 7, 12, rightX + (~(GameUtils.frameCount & 4) >> 2), solver.y + 2);
                        }
                        break;
                    }

                    case 13:
                        drawEnding();
                        break;

                    default:
                        break;
                }
            } else {
                switch (this.initStage) {
                    case 0: {
                        Log.d("StudioLogo", "from studio logo:");
                        logoState = new LogoState();
                        LogoState.timer = 0;
                        LogoState.state = 0;
                        LogoState.flags = 0;
                        LogoState.alpha = 255;
                        AdManager ads = adManager;
                        // The static flag is set before the thread starts, so later frames and
                        // other Game instances start no second banner load while one runs.
                        if (ads.bannerEnabled && ads.initStarted && !AdManager.isBannerLoading) {
                            AdManager.isBannerLoading = true;
                            new BannerLoadThread(ads).start();
                        }
                        this.initStage = 1;
                        break;
                    }
                    case 1: {
                        soundPlayer.playMusic(0, false, false);
                        AdManager ads = adManager;
                        if (ads.bannerEnabled && !AdManager.isRectangleLoading) {
                            AdManager.isRectangleLoading = true;
                            new LoadThread(ads).start();
                        }
                        this.initStage = 2;
                        break;
                    }
                    case 2:
                        if ((LogoState.flags & 1) != 0) { // logo animation completed
                            adManager.loadInterstitial();
                            this.initStage++;
                        }
                        break;
                    default:
                        break;
                }

                if (logoState != null) {
                    engine.Canvas target = canvas;
                    int startFlags = LogoState.flags;

                    target.clear(0, 0, engine.Canvas.width, engine.Canvas.height, 16777215);

                    switch (LogoState.state) {
                        case 0:
                            LogoState.state = 10;
                            LogoState.alpha = 255;
                            break;
                        case 10: // black overlay fades out
                            if ((LogoState.alpha -= 30) <= 0) {
                                LogoState.alpha = 0;
                                LogoState.state = 20;
                                LogoState.timer = 30;
                            }
                            break;
                        case 20: // hold
                            if (--LogoState.timer <= 0) {
                                LogoState.state = 30;
                            }
                            break;
                        case 30: // black overlay fades back in
                            if ((LogoState.alpha += 30) >= 255) {
                                LogoState.alpha = 255;
                                LogoState.state = 35;
                                LogoState.timer = 30; // Delay before transition
                                LogoState.flags |= 1;
                            }
                            break;
                        case 35: // hold before finishing
                            if (--LogoState.timer <= 0) {
                                LogoState.state = 100;
                            }
                            break;
                        default:
                            break;
                    }

                    engine.Sprite logo = SpriteLoader.loadImage(1);
                    if (logo != null) {
                        target.drawImage(logo, (engine.Canvas.width - logo.getWidth()) / 2,
                                (engine.Canvas.height - logo.getHeight()) / 2);
                    }

                    target.setAlpha(LogoState.alpha);
                    target.fillRect(0, 0, engine.Canvas.width, engine.Canvas.height, LogoState.alpha << 24);
                    target.setAlpha(255);

                    int currentFlags = LogoState.flags;
                    if ((currentFlags & 2) == 0) {
                        if (LogoState.sequence[LogoState.sequenceIndex] == 0) {
                            int next = LogoState.sequenceIndex = LogoState.sequenceIndex + 1;
                            LogoState.sequenceTimer = 30;
                            if (next == 8) {
                                LogoState.flags = currentFlags | 2;
                                LogoState.sequenceIndex = 0;
                            }
                        } else {
                            if (LogoState.sequenceTimer > 0) {
                                LogoState.sequenceTimer--;
                            }
                            if (LogoState.sequenceTimer == 0) {
                                LogoState.sequenceIndex = 0;
                            }
                        }
                    }
                }
            }

            if (screenState == 12) {
                int currentPhase = phase;
                if (currentPhase == 8) {
                    canvas.setAlpha(200);
                    canvas.fillRect(0, 0, engine.Canvas.width, engine.Canvas.height, -939524096);
                    canvas.setAlpha(255);

                    int type = pauseMenuState;
                    if (type == 10 || type == 20) {
                        int[] menuRows = new int[]{0, 2, 1, 4};

                        int progress = openProgress + 2;
                        if (progress >= 12) {
                            openProgress = 12;
                            dialogReady = true;
                        } else if (progress < 12) {
                            openProgress = progress;
                        }

                        int columns = engine.Canvas.width / 24 + 4;
                        int screenH = engine.Canvas.height;
                        int rows = openProgress;
                        int menuTop = (screenH - rows * 24) >> 1;
                        int itemY = menuTop + 16;
                        AssetLoader.drawTileImage(-24, menuTop, columns, rows, 0, 18);

                        if (dialogReady) {
                            int i = 0;
                            while (i < menuCount) {
                                engine.Sprite menuItem = SpriteLoader.loadImage(i + 168);
                                int row = menuRows[i];
                                if (selectedIndex == i) {
                                    canvas.setAlpha(255 - animFrame * 80);
                                    float scale = animFrame * 0.2F + 1.2F;
                                    canvas.drawImageScaled(menuItem, 20, i * 2 + itemY + 2, scale, scale);
                                    canvas.setAlpha(255);
                                } else {
                                    canvas.drawImage(menuItem, 20, i * 2 + itemY + 2);
                                }
                                i++;
                                itemY += 60;
                            }
                        }
                    }
                } else if (currentPhase == 18) {
                    drawSoundMenu();
                }
            }
            delayTimer.update();
        }

        GameUtils.frameCount++;
        update();

        if (adsActive != 0) {
            bannerHeight = adManager.bannerHeight;
            // toggle the banner at most every few seconds
            if ((System.currentTimeMillis() - lastBannerTime) / 1000L % 60L > 10L) {
                AdManager ads = adManager;
                if (!(ads.bannerEnabled && ads.isFullScreenShowing)) {
                    if (ads.bannerLoadState < 3 && !this.bannerHidden) {
                        ads.scheduleShowBanner();
                        canvas.setTopOffset(bannerHeight);
                    } else {
                        ads.scheduleHideBanner();
                        canvas.setTopOffset(0);
                    }
                    lastBannerTime = System.currentTimeMillis();
                }
            }
            AdManager ads = adManager;
            if (ads.bannerEnabled && ads.initStarted && ads.bannerLoadState != 0 && ads.bannerShown) {
                // hide the banner for good once the frame rate stays low
                if (clock.getFps() < 8) {
                    lowFpsFrames++;
                }
                if (lowFpsFrames > 30) {
                    lowFps = true;
                    lowFpsFrames = 0;
                }
                this.bannerHidden = false;
                if (lowFps) {
                    this.bannerHidden = true;
                }
                if (ads.bannerLoadState < 3 && !this.bannerHidden) {
                    canvas.setTopOffset(bannerHeight);
                } else {
                    ads.scheduleHideBanner();
                    canvas.setTopOffset(0);
                }
            } else {
                canvas.setTopOffset(0);
            }
        }
    }

    public final void setPlayState(int newState)
	{
		int oldState = playState;
		playState = newState;
		if (playState == 3)
		{
			System.out.println("stop");
			return;
		}
		if ((oldState != 2) & (playState == 2))
		{
			System.out.println("running all");
			if (oldState == 0)
				soundPlayer.resumeAll();
			statusLabel.setVisibility(View.INVISIBLE);
			keyInput.startInput();
			if (gameVolume >= 0)
				ShangHaiBig2Lite.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, gameVolume, 0);
			return;
		}
		if (playState == 0)
		{
			System.out.println("pause all");
			soundPlayer.pauseAll();
			ShangHaiBig2Lite.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, systemVolume, 0);
		}
	}

	/**
	 * Picks up to count cards from tiles (52 slots, 99 marks an empty slot) for the given move
	 * kind and returns how many were picked. Results go to result[start], result[start
	 * + 4] and so on, so result needs room for start + 4 * (count - 1) + 1 entries. A count of
	 * 0 returns before any work.
	 */
	final int chooseCards(int count, int start, int kind, int[] tiles, int[] result)
	{
		final int[] keys = new int[TileSet.cardTotal];
		final int[] order = new int[TileSet.cardTotal];
		final int[][] groups = new int[9][300];
		final int[] groupCounts = new int[9];
		final int[] rankCounts = new int[13];
		final int[] runStarts = new int[30];	//start index
		final int[] runLengths = new int[30];
		if (count == 0) return 0;
		int groupSize = comboSizes[kind];
		if (count > groupSize) count = groupSize;
		final boolean takeLastCard = randomBelow(100) < 100;
		int i;
		int j, k;

		for (i = 0; i < TileSet.cardTotal; i++)
		{
			keys[i] = cardRank[tiles[i]];
			order[i] = i;
			rankCounts[cardRank[tiles[i]]]++;
		}
		GameUtils.quickSortPaired(0, 0x33, keys, order);
		for (i = 0; i < 8 && keys[i] <= 0; i++) ;
		// keep only the cards still held (99 marks an empty slot)
		for (i = 0, j = 0; j < TileSet.cardTotal; j++)
		{
			if (tiles[j] != 99)
			{
				keys[i] = tiles[j];
				order[i] = j;
				i++;
			}
		}
		GameUtils.quickSortPaired(0, i - 1, keys, order);
		if (kind < 8)
			solver.analyze(keys, 0x35, i, groups, groupCounts, groups[0].length, rankCounts);
		i = 0;
		// picked cards are written every fourth slot, starting at start
		int resIdx = start;
		switch (kind)
		{
			case 3:	// runs of consecutive ranks
			{
                int runCount = 0;
				for (j = 0; j < 10; j++)
				{
					if (rankCounts[j] > 0)
					{
						int nextRank = j + 1;
						int runLength = 1;
						for (k = nextRank; k < nextRank + 4; k++)
						{
							if ((rankCounts[cardRank[k]] == 0) || (k == j + 4))
							{
								runStarts[runCount] = j;
								runLengths[runCount++] = runLength;
								break;
							}
							runLength++;
						}
					}
				}
				for (j = 0; j < runCount; j++)
				{
					keys[j] = runLengths[j];
					order[j] = j;
				}
				k = runCount - 1;
				GameUtils.quickSortPaired(0, k, keys, order);
				// After the ascending sort order[k] holds the longest run, so j stops at the first run
				// that ties it. The pick is random among the tied longest runs: lengths {1, 3, 3}
				// give j = 1, then index 1 or 2.
				for (j = 0; j < runCount && runLengths[order[j]] != runLengths[order[k]]; j++) ;
				int startRank = runStarts[order[randomBelow(runCount - j) + j]];
				for (k = 0; k < count && (k != count - 1 || takeLastCard); k++)
				{
					int card = takeCard(tiles, cardRank[startRank], -1);
					if (card >= 0)
					{
						result[resIdx] = card;
						i++;
						resIdx += 4;
						startRank++;
					}
				}
				return i;
			}
			case 4:
			case 5:
			case 6:
			case 7:
			{
				int groupCount = groupCounts[comboOrder[kind]];
				if (groupCount == 0)
					break;
				int groupIdx = randomBelow(groupCount);
				j = 0;
				for (; i < count && (i != count - 1 || takeLastCard); i++)
				{
					// Groups are stored flat, k entries apart, so group groupIdx begins at
					// groupIdx * k. Kind 6 uses a stride of 4 whatever its group size.
					k = comboSizes[kind];
					if (kind == 6)
						k = 4;
					int slot = order[groups[comboOrder[kind]][groupIdx * k + i]];
					result[resIdx] = tiles[slot];
					tiles[slot] = 99;
					resIdx += 4;
					j++;
				}
				return j;
			}
			case 9:
				if (rankCounts[0] == 0)
					break;
				for (j = 0; j < count && (j != count - 1 || takeLastCard); j++)
				{
					k = takeCard(tiles, cardRank[i], -1);
					if (k >= 0)
					{
						result[resIdx] = k;
						i++;
						resIdx += 4;
					}
				}
				return i;
			case 10:
				if (rankCounts[0] == 0)
					break;
				keys[0] = keys[1] = keys[2] = keys[3] = 0;
				for (j = 0; j < TileSet.cardTotal; j++)
				{
					if (tiles[j] != 99)
						keys[cardSuit[tiles[j]]]++;
					if (j < 4) order[j] = j;
				}
				// After the ascending sort order[3] is the index with the highest tally among the
				// first four, and it is passed on to takeCard.
				GameUtils.quickSortPaired(0, 3, keys, order);
				for (j = 0; j < count && (j != count - 1 || takeLastCard); j++)
				{
					k = takeCard(tiles, cardRank[i], order[3]);
					if (k >= 0)
					{
						result[resIdx] = k;
						i++;
						resIdx += 4;
					}
				}
				return i;
			default:
				break;
		}
		return 0;
	}

	final void startWait(int ticks)
	{
		waitFrames = ticks;
	}

	final void advanceTurn()
	{
		if (++frameSkipCount > 50)
		{
			int i = 0;
			frameSkipCount = 0;
			int playerIdx = randomOpponent.next();
			if (playerSlots[playerIdx].expression != 0)
			{
				while (i < 3 && (i == playerIdx || playerSlots[i].expression != 0))
					i++;
				playerIdx = i < 3 ? i : -1;
				if (playerIdx < 0)
					return;
			}
			if ((GameUtils.updateCount & 1) == 0)
				playerSlots[playerIdx].setState(1, 6);
			else
				playerSlots[playerIdx].setState(2, 6);
		}
	}

	final void showMenu()
	{
		padMode = 2;
		final int[] x = new int[10];
		final int[] y = new int[10];
		final int[] w = new int[10];
		final int[] h = new int[10];
		setupButtonLayout(x, y, w, h);
		canvas.setTouchAreas(x, y, w, h);
		keyInput.setTouchAreas(Canvas.touchX, Canvas.touchY, Canvas.touchWidth, Canvas.touchHeight);
	}

	final void sortHand(int[][] hand, int seat)
	{
		final int[] keys = new int[13];
		int i;
		for (i = 0; i < hand[seat].length; i++)
		{
			if (hand[seat][i] != 99)
				keys[i] = cardRank[hand[seat][i]];
			else
				keys[i] = hand[seat][i];
		}
		GameUtils.quickSortPaired(0, hand[seat].length - 1, keys, hand[seat]);
		// within each run of equal ranks, order by the second key
		for (i = 0; i < cardCounts[seat] - 1; i++)
		{
			int j = 1;
			keys[i] = cardSuit[hand[seat][i]];
			// A run of equal ranks is at most four cards, so j stops at 5. Each run is then
			// re-sorted by its cardSuit key.
			while (j < 5)
			{
				if ((i + j == cardCounts[seat])
						|| cardRank[hand[seat][i]] != cardRank[hand[seat][i + j]])
				{
					if (j > 1)
						GameUtils.quickSortPaired(i, i + j - 1, keys, hand[seat]);
					i = i + j - 1;
					j = 5;
				}
				else
				{
					keys[i + j] = cardSuit[hand[seat][i + j]];
					j++;
				}
			}
		}
		layoutHand(seat, 0, false);
	}

	final void layoutOkButton()
	{
		padActive = false;
		keyInput.setKeys(new int[]{10, 8, 9, 17, 0, 0, 0, 0, 0});
		final int[] x = new int[10];
		final int[] y = new int[10];
		final int[] w = new int[10];
		final int[] h = new int[10];
		padActive = false;

		x[0] = -Canvas.marginX;
		y[0] = Canvas.marginY;
		h[0] = 0;
		w[0] = 0;

		final int leftX = Canvas.originX;
		final int halfWidth = (cardCounts[0] * 33 + 36) / 2;
		x[1] = 10 + leftX + halfWidth;
		y[1] = Canvas.height + Canvas.originY - 45;
		w[1] = halfWidth;
		h[1] = 45;

		x[2] = 169 + leftX;
		y[2] = 108 + Canvas.originY;
		w[2] = 169;
		h[2] = 108;

		x[3] = screenWidth + leftX - 103 - 10 + 55;
		y[3] = screenHeight + Canvas.originY - 120;
		w[3] = 70;
		h[3] = 20;

		x[4] = screenWidth + leftX - 37;
		y[4] = 25 + Canvas.originY;
		w[4] = 37;
		h[4] = 25;
		canvas.setTouchAreas(x, y, w, h);
		keyInput.setTouchAreas(Canvas.touchX, Canvas.touchY, Canvas.touchWidth, Canvas.touchHeight);
	}

	final void layoutHand(int seat, int startOffset, boolean animationActive)
	{
		final int[] stepX = new int[] {33, 4, 4, 4};			//dx
		final int[] startX = new int[] {10, 20, 195, 366};	//x
		final int[] startY = new int[] {Canvas.height - 75, 122, 105, 121};	//y
		int padding = 0;
		if (seat > 0)
			padding = (66 - cardCounts[seat] * 4) / 2;
		// The sprites for a seat are cardSprites[seat * 13] up to seat * 13 + count -
		// 1.
		for (int t = seat * 13; t < cardCounts[seat] + seat * 13; t++)
		{
			final TileSet sprite = cardSprites[t];
			sprite.seat = seat;
			final int slot = cardRank[t];
			final int card = handCards[seat][slot];
			sprite.face = cardRank[card];
			sprite.suit = cardSuit[card];
			if (!animationActive)
			{
				sprite.posX = stepX[seat] * slot + startX[seat] + padding;
				sprite.posY = startY[seat] + startOffset;
			}
			sprite.drawOrder = slot;
		}
	}

	final void animateDeal()
	{
		final int[] baseX = {200, 166, 148, 112};
		final int[] pileOffsetX = {6, 24, 12, -12};
		final int[] pileY = {105, 123, 138, 123};
		final int[] seatX = {200, 29, 200, 304};
		final int[] seatY = {230, 115, 103, 115};
		final int[] jitterValues = {-3, -2, -1, 0, 1, 2, 3};
		int dx;
		int dy;
		if (tablePlayCount > 0)
		{
			dx = jitterValues[randomBelow(7)] + pileOffsetX[tablePlayCount % 4];
			dy = jitterValues[randomBelow(7)];
		}
		else
		{
			dy = 0;
			dx = 0;
		}

		TileSet.seedA = 0;

		dx += 10;
		dy += 20;

		// put the cards of the last played hand into display order
		if (TileSet.recentPlayCount > 0)
		{
			final int[][] handTiles = TileSet.recentPlays;
			final int lastHand = TileSet.recentPlayCount - 1;
			final int lastLength = TileSet.recentPlaySizes[TileSet.recentPlayCount - 1];
			final int[] tiles = new int[5];
			final int[] keys = new int[5];
			final int[][] groups = new int[9][20];
			final int[] groupCounts = new int[9];
			final int[] rankCounts = new int[13];
			if (GameUtils.suits == null)
			{
				GameUtils.suits = new int[100];
				GameUtils.ranks = new int[100];
				for (int i = 0; i < 100; i++)
				{
					// Built once: suits[i] = i / 13 and ranks[i] = i % 13, for example 27
					// gives 2 and 1.
					GameUtils.suits[i] = (i / 13);
					GameUtils.ranks[i] = (i % 13);
				}
			}
			final int handSize = lastLength <= 0 ? groupLimits[lastHand] : lastLength;
			int last = handSize - 1;
			for (int index = last; index >= 0; index--)
			{
				tiles[index] = handTiles[lastHand][index];
			}
			solver.analyze(tiles, handSize, handSize, groups, groupCounts, groups[0].length, rankCounts);
			int count = groupCounts[8];
			if (count > 0)
			{
				while (--count >= 0)
					keys[count] = GameUtils.ranks[tiles[groups[8][count]]];
				GameUtils.quickSortPaired(0, groupCounts[8] - 1, keys, groups[8]);
			}
			if (groupCounts[8] == handSize
					&& groupCounts[comboOrder[4]] + groupCounts[comboOrder[7]] + groupCounts[comboOrder[3]] == 0)
			{
				for (; last >= 0; last--)
					handTiles[lastHand][last] = tiles[groups[8][last]];
			}
			else
			{
				for (int kind = 7; kind >= 0; kind--)
				{
					final int groupIdx = comboOrder[kind];
					if (groupCounts[groupIdx] > 0)
					{
						switch (kind)
						{
							case 0:
								for (int index = comboSizes[kind] - 1; index >= 0; index--)
									handTiles[lastHand][index] = tiles[groups[comboOrder[kind]][index]];
								for (int index = handSize - comboSizes[kind] - 1; index >= 0; index--)
									handTiles[lastHand][comboSizes[kind] + index] = tiles[groups[8][index]];
								break;
							case 1:
							{
								final int[] group = groups[groupIdx];
								final int firstRank = GameUtils.ranks[tiles[group[0]]];
								if (firstRank == 0 || firstRank > GameUtils.ranks[tiles[group[2]]])
								{
									// swap the first two entries with the next two
									for (int index = 0; index < 2; index++)
									{
										group[index] += group[index + 2];
										group[index + 2] = group[index] - group[index + 2];
										group[index] -= group[index + 2];
									}
								}
								for (int index = comboSizes[kind] - 1; index >= 0; index--)
									handTiles[lastHand][index] = tiles[groups[comboOrder[kind]][index]];
								for (int index = handSize - comboSizes[kind] - 1; index >= 0; index--)
									handTiles[lastHand][comboSizes[kind] + index] = tiles[groups[8][index]];
								break;
							}
							case 2:
								for (int index = comboSizes[kind] - 1; index >= 0; index--)
									handTiles[lastHand][index] = tiles[groups[comboOrder[kind]][index]];
								for (int index = handSize - comboSizes[kind] - 1; index >= 0; index--)
									handTiles[lastHand][comboSizes[kind] + index] = tiles[groups[8][index]];
								break;
							case 3:
								for (int index = comboSizes[kind] - 1; index >= 0; index--)
									handTiles[lastHand][index] = tiles[groups[comboOrder[kind]][index]];
								break;
							case 4:
							{
								final int shift;
								if (GameUtils.ranks[tiles[groups[8][0]]] == 0)
									shift = 1;
								else
									shift = 0;
								for (int index = comboSizes[kind] - shift - 1; index >= 0; index--)
									handTiles[lastHand][index] = tiles[groups[8][index + shift]];
								if (shift > 0)
									handTiles[lastHand][comboSizes[kind] - shift] = tiles[groups[8][0]];
								break;
							}
							case 5:
								for (int index = comboSizes[kind] - 1; index >= 0; index--)
									handTiles[lastHand][index] = tiles[groups[comboOrder[kind]][index]];
								break;
							case 6:
								for (int index = comboSizes[kind] - 1; index >= 0; index--)
									handTiles[lastHand][index] = tiles[groups[comboOrder[kind]][index]];
								for (int index = handSize - comboSizes[kind] - 1; index >= 0; index--)
									handTiles[lastHand][comboSizes[kind] + index] = tiles[groups[8][index]];
								break;
							case 7:
								for (int index = comboSizes[kind] - 1; index >= 0; index--)
									handTiles[lastHand][index] = tiles[groups[comboOrder[kind]][index]];
								GameUtils.sortAscending(handTiles[lastHand], comboSizes[kind] - 1);
								break;
							default:
								break;
						}
						break;
					}
				}
			}
		}

		// launch the cards of the last hand towards the table
		int spriteIdx = nextSpriteIndex;
		int lastHand = TileSet.recentPlayCount - 1;
		int handLength = TileSet.recentPlaySizes[lastHand];
		int baseIdx = 0;
		if (handLength == 1)
			baseIdx = 0;
		else if (handLength == 2)
			baseIdx = 1;
		else if (handLength == 3)
			baseIdx = 2;
		else if (handLength == 5)
			baseIdx = 3;
		for (int k = 0; k < TileSet.recentPlaySizes[lastHand]; k++)
		{
			final TileSet sprite = cardSprites[spriteIdx];
			sprite.timer = 16;
			// played cards show face up (resetSlots left flag 8 on reused sprites)
			sprite.flags = 1;
			sprite.drawOrder = spriteIdx;
			final int card = TileSet.recentPlays[lastHand][k];
			sprite.face = cardRank[card];
			sprite.suit = cardSuit[card];

			final byte seat = currentSeat;
			GameUtils.computeDirection(sprite.posX = seatX[seat], sprite.posY = seatY[seat],
					sprite.targetX = k * 43 + baseX[baseIdx] + dx,
					sprite.targetY = pileY[tablePlayCount % 4] + dy, moveDirection);
			final int speed = Math.abs(sprite.posX - sprite.targetX) / 44 * 2 + 20;
			sprite.deltaX = moveDirection[0] * speed;
			sprite.deltaY = moveDirection[1] * speed;
			sprite.accumX = sprite.posX * 100;
			sprite.accumY = sprite.posY * 100;
			spriteIdx++;
		}
		nextSpriteIndex = spriteIdx;
		tablePlayCount++;
	}

	final void layoutBackButtons()
	{
		padActive = false;
		keyInput.setKeys(new int[]{10, 8, 0, 0, 0, 0, 0, 0, 0});
		final int[] x = new int[10];
		final int[] y = new int[10];
		final int[] w = new int[10];
		final int[] h = new int[10];
		padActive = false;

		x[0] = -Canvas.marginX;
		y[0] = Canvas.marginY;
		h[0] = 0;
		w[0] = 0;

		x[1] = Canvas.originX + (Canvas.width >> 1);
		y[1] = Canvas.originY + (Canvas.height >> 1);
		w[1] = Canvas.width >> 1;
		h[1] = Canvas.height >> 1;

		canvas.setTouchAreas(x, y, w, h);
		keyInput.setTouchAreas(Canvas.touchX, Canvas.touchY, Canvas.touchWidth, Canvas.touchHeight);

	}

	/**
	 * Starts a round: shuffles the 52 cards, deals 13 to each seat, sorted, and gives the lead to
	 * the holder of the 3 of clubs (card 2). Phase 1 then shows the round box for 30 frames.
	 */
	final void deal() {
		int[] deck = new int[TileSet.cardTotal];
		GameUtils.shuffle(deck, TileSet.cardTotal);
		for (int seat = 0; seat < 4; seat++) {
			for (int k = 0; k < 13; k++) {
				handCards[seat][k] = deck[seat * 13 + k];
				if (handCards[seat][k] == 2) {
					currentSeat = (byte) seat;
				}
			}
			cardCounts[seat] = 13;
			// The round score (updateHandScores state 11) keeps these for a seat with no cards left.
			handPenalties[seat][0] = 0;
			handPenalties[seat][1] = 0;
		}
		lastPlayer = currentSeat;
		// the seats' badges number them in turn order from the leader
		TileSet.leadSeat = currentSeat;
		PlayerSlot.assignSeats(playerSlots, assignedIds);
		resetSlots();
		tablePlayCount = 0;
		sortHand(handCards, 0);
		for (int seat = 1; seat < 4; seat++) {
			GameUtils.sortAscending(handCards[seat], 12);
			layoutHand(seat, -13, false);
		}
		for (int seat = 0; seat < 4; seat++) {
			showHand(seat);
		}
		// drawTileIcon draws the play button only while the analyzer holds tiles.
		solver.tiles = handCards[0];
		layoutOkButton();
		soundPlayer.playMusic(10, true, false);
		phase = 1;
		subState = 0;
		state = 0;
		startWait(30);
	}

	/**
	 * Shows the cards a seat holds (the player's face up and lowered, a computer seat's as small
	 * backs) and hides the sprites of the cards it has played.
	 */
	final void showHand(int seat) {
		int shown = seat == 0 ? 1 : 2;
		for (int k = 0; k < 13; k++) {
			cardSprites[seat * 13 + k].flags = k < cardCounts[seat] ? shown : 8;
		}
	}

	/**
	 * The table, screen 12: flies the played cards, deals (phase 0), shows the round box (phase 1),
	 * runs a computer seat's turn (phase 2) and the player's turn (phase 7).
	 */
	final void updateTable() {
		for (int i = TileSet.cardTotal; i < nextSpriteIndex; i++) {
			TileSet card = cardSprites[i];
			if (card.timer > 0) {
				card.timer--;
				card.updateX();
				card.updateY();
			}
		}
		switch (phase) {
			case 0:
				deal();
				break;
			case 1:
				if (!waitTick()) {
					startTurn();
				}
				break;
			case 2:
				if (!waitTick()) {
					int seat = currentSeat;
					int result = chooseMove(seat);
					if (result == 4096) {
						nextTurn();
					} else {
						// 512: a 13-card special hand wins the round at once.
						if ((result & 0x200) != 0) {
							cardCounts[seat] = 0;
						}
						afterPlay(seat);
					}
				}
				break;
			case 7:
				if (state == 500) {
					// The refusal stays up 30 frames; the raised cards stay raised.
					if (!waitTick()) {
						state = 1;
					}
				} else if (keyInput.isPressed(10)) {
					// layoutHand puts card k at x 10 + 33k; the last card is shown whole.
					int slot = (ByteReader.pointerX - 10) / 33;
					if (slot >= cardCounts[0]) {
						slot = cardCounts[0] - 1;
					}
					cardSprites[slot].flags ^= 4;
				} else if (keyInput.isPressed(9)) {
					int[] cards = new int[5];
					int count = 0;
					for (int k = 0; k < cardCounts[0]; k++) {
						if ((cardSprites[k].flags & 4) != 0) {
							if (count < 5) {
								cards[count] = handCards[0][k];
							}
							count++;
						}
					}
					int type = checkPlay(cards, count);
					if (type < 0) {
						state = 500;
						startWait(30);
					} else {
						playSelection(cards, count, type);
					}
				} else if (keyInput.isPressed(8) && lastPlayer != 0) {
					// A pass; the seat that leads may not pass.
					nextTurn();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Gives the turn to currentSeat: phase 7 with the play button for the player, or phase 2 after
	 * a short wait for a computer seat.
	 */
	final void startTurn() {
		if (currentSeat == 0) {
			phase = 7;
			state = 1;
			hintMode = 1;
		} else {
			phase = 2;
			state = 0;
			startWait(20);
		}
	}

	/**
	 * Passes the turn on. When it comes back to the seat that played last, the other three have
	 * passed in a row: the table is cleared and that seat leads.
	 */
	final void nextTurn() {
		currentSeat = (byte) ((currentSeat + 1) & 3);
		if (currentSeat == lastPlayer) {
			resetSlots();
			tablePlayCount = 0;
		}
		startTurn();
	}

	/**
	 * Returns the combination type of the player's play, or -1 when the rules refuse it: not a
	 * combination HandAnalyzer knows, no 3 of clubs on the round's first play, or not beating the
	 * table. A leader may play any combination; a bomb (type 2 or 7) also beats a shorter play.
	 */
	final int checkPlay(int[] cards, int count) {
		if (count == 0 || count > 5) {
			return -1;
		}
		int[][] sets = new int[9][20];
		int[] sizes = new int[9];
		int firstPlay = cardCounts[0] + cardCounts[1] + cardCounts[2] + cardCounts[3] == TileSet.cardTotal ? 1 : 0;
		solver.analyzeWithFlags(cards, count, count, sets, sizes, 20, new int[13], firstPlay, 0);
		int type = -1;
		for (int t = 0; t < 9; t++) {
			if (comboWidths[t] == count && sizes[t] > 0) {
				type = t;
			}
		}
		if (type < 0 || lastPlayer == 0) {
			return type;
		}
		int last = TileSet.recentPlayCount - 1;
		if (TileSet.recentPlaySizes[last] != count) {
			return type == 2 || type == 7 ? type : -1;
		}
		return compareHands(cards, TileSet.recentPlays[last], count) == 1 ? type : -1;
	}

	/**
	 * Plays the player's raised cards (cards[0..count-1]) as the given type, with the card moves
	 * chooseMove uses for a computer seat.
	 */
	final void playSelection(int[] cards, int count, int type) {
		if (lastPlayer > 0) {
			playerSlots[lastPlayer - 1].setState(7, 20);
		}
		lastPlayer = 0;
		dropFirstSlot();
		System.arraycopy(cards, 0, TileSet.recentPlays[TileSet.recentPlayCount], 0, count);
		for (int k = 0; k < cardCounts[0]; k++) {
			if ((cardSprites[k].flags & 4) != 0) {
				handCards[0][k] = 99;
			}
		}
		TileSet.recentPlaySizes[TileSet.recentPlayCount] = count;
		TileSet.recentPlayTypes[TileSet.recentPlayCount] = type;
		TileSet.recentPlayCount++;
		animateDeal();
		cardCounts[0] -= count;
		sortHand(handCards, 0);
		layoutOkButton();
		afterPlay(0);
	}

	/**
	 * After a seat has played: shows its hand, then ends the round if the hand is empty or passes
	 * the turn on.
	 */
	final void afterPlay(int seat) {
		showHand(seat);
		if (cardCounts[seat] == 0) {
			endHand();
		} else {
			nextTurn();
		}
	}

	final void layoutResultButtons()
	{
		keyInput.setKeys(new int[]{12, 10, 7, 15, 14, 8, 16, 9, 0, 0});
		final int[] x = new int[10];
		final int[] y = new int[10];
		final int[] w = new int[10];
		final int[] h = new int[10];
		padActive = false;

		x[0] = -Canvas.marginX;
		y[0] = Canvas.marginY;
		h[0] = 0;
		w[0] = 0;

		for (int i = 1; i < 6; i++)
		{
			x[i] = screenWidth + Canvas.originX - 125 - 30 + 90;
			// Five buttons stacked 60 px apart, centred at y 30, 90, 150, 210 and 270 past originY.
			y[i] = (i - 1) * 60 + 30 + Canvas.originY;
			w[i] = 120;
			h[i] = 20;
		}
		canvas.setTouchAreas(x, y, w, h);
		keyInput.setTouchAreas(Canvas.touchX, Canvas.touchY, Canvas.touchWidth, Canvas.touchHeight);
	}

	final void spawnObject(int charId, int kind, int x, int y, byte layer) {
		ObjectEntry ent = new ObjectEntry();
		SpriteData data = new SpriteData();
		ent.data = data;
		switch (kind & 0xf) {
		case 1:
			data.scriptGroup = 1;
			data.scriptIndex = charId;
			GameUtils.runCommands(data);
			ent.x = x;
			ent.y = y;
			ent.layer = layer;
			ent.speedX = 0;
			ent.speedY = 0;
			ent.showDelay = 0;
			ent.maxY = 0;
			ent.lifetime = 99;
			ent.flags = 65;
			addAction(ent);
			break;
		case 2:
			data.scriptGroup = 1;
			data.scriptIndex = charId;
			GameUtils.runCommands(data);
			ent.x = x;
			ent.y = y;
			ent.layer = layer;
			ent.speedX = 0;
			ent.speedY = 0;
			ent.showDelay = 0;
			ent.maxY = 0;
			ent.lifetime = 99;
			ent.flags = 17;
			addAction(ent);
			break;
		case 3:
			data.scriptGroup = 1;
			data.scriptIndex = charId;
			GameUtils.runCommands(data);
			ent.x = x;
			ent.y = y;
			ent.layer = layer;
			ent.speedX = 0;
			ent.speedY = 0;
			ent.showDelay = 0;
			ent.maxY = 0;
			ent.lifetime = 99;
			ent.flags = 33;
			addAction(ent);
			break;
		case 4:
			data.scriptGroup = 1;
			data.scriptIndex = charId;
			GameUtils.runCommands(data);
			ent.x = x;
			ent.y = y;
			ent.layer = layer;
			ent.speedX = 0;
			ent.speedY = 0;
			ent.showDelay = 0;
			ent.maxY = 0;
			ent.lifetime = 99;
			ent.flags = 2;
			addAction(ent);
			break;
		case 5:
			data.scriptGroup = 1;
			data.scriptIndex = charId;
			GameUtils.runCommands(data);
			ent.x = x;
			ent.y = y;
			ent.layer = layer;
			ent.speedX = 0;
			ent.speedY = 0;
			ent.showDelay = 0;
			ent.maxY = 0;
			ent.lifetime = 99;
			ent.flags = 3;
			addAction(ent);
			break;
		case 6:
			data.scriptGroup = 1;
			data.scriptIndex = charId;
			GameUtils.runCommands(data);
			ent.x = x;
			ent.y = y;
			ent.layer = layer;
			ent.speedX = 0;
			ent.speedY = 0;
			ent.showDelay = 0;
			ent.maxY = 0;
			ent.lifetime = 99;
			ent.flags = 4;
			addAction(ent);
			break;
		case 7:
			data.scriptGroup = 1;
			data.scriptIndex = charId;
			GameUtils.runCommands(data);
			ent.x = x;
			ent.y = y;
			ent.layer = layer;
			ent.speedX = 0;
			ent.speedY = 0;
			ent.showDelay = 0;
			ent.maxY = 0;
			ent.lifetime = 99;
			ent.flags = 5;
			addAction(ent);
			break;
		case 8:
			data.scriptGroup = 1;
			data.scriptIndex = charId;
			GameUtils.runCommands(data);
			ent.x = x;
			ent.y = y;
			ent.layer = layer;
			ent.speedX = 0;
			ent.speedY = 0;
			ent.showDelay = 0;
			ent.maxY = 0;
			ent.lifetime = 99;
			ent.flags = 6;
			addAction(ent);
			break;
		case 9:
			data.scriptGroup = 1;
			data.scriptIndex = charId;
			GameUtils.runCommands(data);
			ent.x = x;
			ent.y = y;
			ent.layer = layer;
			ent.speedX = 0;
			ent.speedY = 0;
			ent.showDelay = 0;
			ent.maxY = 0;
			ent.lifetime = 99;
			ent.flags = 5;
			addAction(ent);
			break;
		case 10:
			data.scriptGroup = 1;
			data.scriptIndex = charId;
			GameUtils.runCommands(data);
			ent.x = x;
			ent.y = y;
			ent.layer = layer;
			ent.speedX = 0;
			ent.speedY = 0;
			ent.showDelay = 0;
			ent.maxY = 0;
			ent.lifetime = 99;
			ent.flags = 8;
			addAction(ent);
			break;
		case 11:
			data.scriptGroup = 1;
			data.scriptIndex = charId;
			GameUtils.runCommands(data);
			ent.x = x;
			ent.y = y;
			ent.layer = layer;
			ent.speedX = 0;
			ent.speedY = 0;
			ent.showDelay = 0;
			ent.maxY = 0;
			ent.lifetime = 99;
			ent.flags = 9;
			addAction(ent);
			break;
		case 12:
			data.scriptGroup = 1;
			data.scriptIndex = charId;
			GameUtils.runCommands(data);
			ent.x = x;
			ent.y = y;
			ent.layer = layer;
			ent.speedX = 0;
			ent.speedY = 0;
			ent.showDelay = 0;
			ent.maxY = 0;
			ent.lifetime = 99;
			ent.flags = 10;
			addAction(ent);
			break;
		case 13:
			data.scriptGroup = 1;
			data.scriptIndex = charId;
			GameUtils.runCommands(data);
			ent.x = x;
			ent.y = y;
			ent.layer = layer;
			ent.speedX = 0;
			ent.speedY = 0;
			ent.showDelay = 0;
			ent.maxY = 0;
			ent.lifetime = 10;
			addAction(ent);
			break;
		default:
			break;
		}
	}

	final void drawObjects() {
		rowSpriteIds[0] = 0;
		rowSpriteIds[1] = 0;
		rowSpriteIds[2] = 0;
		ObjectEntry[] entries = sprites;
		int row = 2;
		for (int i = spriteCount - 1; i >= 0; --i) {
			ObjectEntry ent = entries[i];
			if (ent == null || (ent.flags & 0x0100) != 0)
				continue;
			int x = ent.x;
			int y = ent.y;
			GameUtils.runCommands(ent.data);
			int offsetY;
			int id;
			// tiles 1001..1014 get a vertical offset and are recorded per row
			if (screenState == 11 && phase == 6
					&& (id = ent.data.imageId) >= 1001 && id <= 1014) {
				offsetY = 20;
				int firstOffset;
				if (id == 1001) {
					firstOffset = 4;
					if (y > Canvas.height >> 1)
						firstOffset = 20;
				} else {
					firstOffset = 0;
				}
				if (id <= 1001)
					offsetY = firstOffset;
				// Fills the three row slots from index 2 down to 0. Any tile after the third keeps
				// overwriting slot 0. rowSpriteIds is cleared each frame but rowSpriteX is not, so read
				// rowSpriteX only where rowSpriteIds is non-zero.
				rowSpriteIds[row] = (byte) (id - 1000);
				rowSpriteX[row] = (short) x;
				if (row > 0)
					--row;
			} else {
				offsetY = 0;
			}
			if ((ent.flags & 0x0800) != 0) {
				drawObject(ent.data, x, y + offsetY, 2);
			} else {
				drawObject(ent.data, x, y + offsetY, 0);
			}
		}
	}

	final void startLevel(int level, boolean resume) {
		padMode = 2;
		dialogReady = true;
		this.autoPlay = resume;
		menuIndex = 0;
		dialogRows = 10;
		dialogCols = 10;
		soundPlayer.playMusic(9, true, false);
		selectionConfirmed = false;
		animFrame = 0;
		// Replaying the last level returns before levelStarted is set. actionCode 9999 keeps the
		// start from firing.
		if (level == lastLevel) {
			actionCode = 9999;
			textScroll = 0;
			return;
		}
		levelStarted = true;
		if (this.autoPlay) {
			updateAds(0);
			pickedIndex = 0;
			padActive = false;
			layoutResultButtons();
			actionCode = 0;
			menuIndex = 0;
			menuCount = 7;
			repeatDelay = 2;
		} else {
			gamePaused = true;
			dialogReady = false;
			actionCode = 20;
			repeatDelay = 2;
		}
	}

	final void drawTitleBanner() {
		final int bannerY[] = { 8, 16, 20, 28, 32, 36, 42, 52, 64, 84, 88, 90,
				96, 100, 108, 110, 108, 126 };
		final int bannerX[] = { 164, 0, 212, 226, 0, 248, 14, 0, 58, 0, 184,
				254, 64, 160, 0, 240, 60, 0 };
		final int bannerW[] = { 100, 60, 100, 100, 40, 100, 160, 100, 160, 80,
				40, 100, 60, 100, 40, 100, 120, 160 };
		final int lineShift[] = { 0, -100, 100 };
		Sprite strip = SpriteLoader.loadImage(72);
		int stripH = 72;
		int otherH;
		int srcY;
		if (bannerFrame < 4) {
			otherH = 16;
			srcY = 0;
		} else {
			otherH = 142;
			srcY = 88;
		}
		if (bannerFrame >= 4 && bannerFrame < 8) {
			srcY = 16;
		} else {
			stripH = otherH;
		}
		if (bannerFrame >= 2) {
			int top = (Canvas.height - stripH) >> 1;
			int count = (Canvas.width / strip.getWidth()) + 1;
			int x = 0;
			for (int i = 0; i < count; i++) {
				canvas.drawRegion(strip, 0, srcY, strip.getWidth(), stripH, x, top);
				x += strip.getWidth();
			}
		}
		if (bannerFrame >= 12) {
			int top = (Canvas.height - stripH) >> 1;
			int shiftIdx = bannerFrame % 3;
			for (int i = 17; i >= 0; --i) {
				int lineX = bannerX[i] + lineShift[shiftIdx];
				int lineY = top + bannerY[i];
				canvas.drawLine(lineX, lineY, lineX + (bannerW[i] << 1), lineY,
						Canvas.rgb(255, 255, 255));
			}
		}
		Sprite title;
		Sprite subtitle;
		if (bannerType == 2) {
			title = SpriteLoader.loadImage(69);
			subtitle = SpriteLoader.loadImage(31);
		} else if (bannerType == 7) {
			title = SpriteLoader.loadImage(71);
			subtitle = SpriteLoader.loadImage(32);
		} else {
			title = SpriteLoader.loadImage(70);
			subtitle = SpriteLoader.loadImage(33);
		}
		if (bannerFrame >= 12 && bannerFrame < 20) {
			canvas.drawImage(title, Canvas.width - ((bannerFrame - 12) << 6) + 92, (Canvas.height - title.getHeight()) >> 1);
		}
		if (bannerFrame >= 20 && bannerFrame < 40) {
			canvas.drawImage(title, Canvas.width - 512 + 92, (Canvas.height - title.getHeight()) >> 1);
			canvas.drawImage(subtitle, Canvas.width - 512 + 272, (Canvas.height - subtitle.getHeight()) >> 1);
		}
		if (bannerFrame >= 40 && bannerFrame < 60) {
			canvas.drawImage(title, Canvas.width - ((bannerFrame - 30) << 6) + 92, (Canvas.height - title.getHeight()) >> 1);
		}
		if (++bannerFrame >= 60) {
			bannerFrame = 0;
			subState = 11;
		}
	}

	final void showPauseMenu() {
		int[] saved = savedState;
		saved[0] = phase;
		saved[1] = subState;
		saved[2] = state;
		saved[3] = GameUtils.updateCount;
		pauseMenuState = 0;
		phase = 8;
		menuIndex = 0;
		padActive = false;
		final int[] keys = new int[9];
		keys[0] = 8;
		keys[1] = 10;
		keys[2] = 11;
		keys[3] = 12;
		ByteReader.setKeys(keys);
		final int x[] = new int[10];
		final int y[] = new int[10];
		final int w[] = new int[10];
		final int h[] = new int[10];
		padActive = false;
		x[0] = -Canvas.marginX;
		y[0] = Canvas.marginY;
		h[0] = 0;
		w[0] = 0;

		int delta = (screenHeight - 288) >> 1;
		int left = Canvas.originX + 20 + 70;
		int top = Canvas.originY + delta + 64;
		x[1] = left;
		y[1] = top + 2 - 20;
		w[1] = 70;
		h[1] = 20;
		x[2] = left;
		y[2] = top + 60 + 2 - 20;
		w[2] = 70;
		h[2] = 20;
		x[3] = left;
		y[3] = top + 120 + 2 - 20;
		w[3] = 70;
		h[3] = 20;
		x[4] = left;
		y[4] = top + 180 + 2 - 20;
		w[4] = 70;
		h[4] = 20;

		Canvas.setTouchAreas(x, y, w, h);
		ByteReader.setTouchAreas(Canvas.touchX, Canvas.touchY, Canvas.touchWidth, Canvas.touchHeight);
		selectedIndex = -1;
		autoPlay = false;
		bonusVisible = false;
		badgeScale = 0.7f;
		animFrame = 0;

		AdManager ads = adManager;
		if (ads.adsActive) {
			(new AdInitThread(ads)).start();
		}
	}

	final void updatePrologue() {
		switch (introState) {
		case 0: {
			playerSlots[0].timer = randomBelow(13) + 1;
			String message = AssetLoader.loadMessage(1);
			AssetLoader box = dialogBox;
			int boxWidth = Canvas.width - 14;
			int boxHeight = Canvas.height - 100;
			box.messageText = message;
			box.flags = 515;
			box.textStyle = 1;
			box.lineHeight = Canvas.lineHeight + 1;
			// Rounds up to whole 27 px tiles. For example, boxWidth 786 gives 30 tiles and pixelWidth 810.
			box.tileColumns = boxWidth / 27;
			if (boxWidth % 27 != 0)
				box.tileColumns++;
			box.tileRows = boxHeight / 27;
			if (boxHeight % 27 != 0)
				box.tileRows++;
			box.pixelWidth = (short) (box.tileColumns * 27);
			box.pixelHeight = (short) (box.tileRows * 27);
			box.openColumns = box.tileColumns;
			box.frameLimit = 0L;
			box.frameCount = 0L;
			box.delay = 0;
			box.charDelay = 5;
			if (box.textColor == 0 && box.shadowColor == 0) {
				box.textColor = AssetLoader.textColors[0];
				box.shadowColor = AssetLoader.shadowColors[0];
			}
			if (box.paddingX == 0 && box.paddingY == 0) {
				box.paddingX = 25;
				box.paddingY = 15;
			}
			box.cursor = 0;
			box.revealed = 0;
			AssetLoader second = secondDialogBox;
			second.textStyle = 6;
			int[] palette = AssetLoader.textColors;
			if (6 <= palette.length) {
				second.textColor = palette[6];
				second.shadowColor = AssetLoader.shadowColors[6];
			}

			delayTimer.start(1);
			introState = 5;
			animFrame = 0;
			break;
		}
		case 5:
			if (delayTimer.isDone())
				introState = 6;
			break;

		case 6:
			if ((dialogBox.flags & 0x14000000) == 0) {
				playerSlots[0].setState(5, -1);
			} else {
				playerSlots[0].setState(0, -1);
			}
			if ((dialogBox.flags & 0x10000000) != 0
					|| keyInput.isPressed(10)) {
				soundPlayer.play(16);
				introState = 20;
			}
			break;

		case 20:
			if (++animFrame > 3) {
				animFrame = 0;
				introState = 21;
				delayTimer.start(2);
				state++;
			}
			break;
		case 21:
			if (delayTimer.isDone()) {
				introState = 30;
			}
			break;
		case 30:
			animFrame = 0;
			phase = 1;
			subState = 2;
			state = 2;
			menuIndex = 0;
			GameUtils.fillStageStakes(imageBank, stageStakes);
			// a new game seats everyone with stage 1's money, as stepState does for later stages
			for (int i = 0; i < 4; ++i) {
				seatMoney[i] = stageStakes.x;
			}
			hardMode = false;
			GameUtils.shuffle(shuffledIds, 14);
			// move an empty slot to the end
			for (int i = 0; i < 14; ++i) {
				if (shuffledIds[i] == 0) {
					shuffledIds[i] = shuffledIds[13];
					shuffledIds[13] = 0;
				}
			}
			for (int i = 0; i < 3; ++i) {
				assignedIds[i] = shuffledIds[i];
				shuffledIds[i] = 99;
			}
			opponentsDrawn += 3;
			break;
		default:
			break;
		}
	}

	final void initSoundMenu() {
		float[] scale = scaleFactors;
		scale[1] = 1.0f;
		scale[0] = 1.0f;

		settingsState = 0;

		musicBefore = musicOn;
		languageBefore = GameConfig.language;

		volumeBefore = ShangHaiBig2Lite.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = ShangHaiBig2Lite.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int unit = volumeStep = 301 / maxVolume;
		if (volumeBefore >= maxVolume) {
			dragOffset = 300;
		} else {
			dragOffset = volumeBefore * unit;
		}
		barWidth = 0;
	}

    final void drawDialogScene() {
        canvas.fillRect(0, 0, screenWidth, screenHeight, Canvas.rgb(0, 0, 0));
        Sprite background = SpriteLoader.loadImage(backgroundId);
        canvas.drawImage(background, 0, screenHeight - background.getHeight());
        // Until introState reaches 6, only the background is shown.
        if (introState < 6) {
            return;
        }
        AssetLoader box = dialogBox;
        int flags = box.flags;
        if ((0x1000000 & flags) == 0) {
            String text = box.messageText;
            int textColor = box.textColor;
            int shadowColor = box.shadowColor;
            int cursor = box.cursor;
            int boxX = box.originX;
            int boxY = box.originY;
            if ((flags & 2) != 0) {
                boxX += Canvas.width - box.pixelWidth >> 1;
            }
            if ((flags & 4) != 0) {
                boxY = Canvas.height - (boxY + box.pixelHeight) >> 1;
            }
            short paddingX = box.paddingX;
            int penX = boxX + paddingX;
            short paddingY = box.paddingY;
            int penY = boxY + paddingY;
            int right = box.pixelWidth + boxX - (paddingX << 1);
            int bottom = box.pixelHeight + boxY - paddingY;
            // Portraits on both sides of the box
            if ((flags & 0x4000) != 0) {
                SpriteData[] portraits = box.portraits;
                if (portraits[0] != null && portraits[1] != null) {
                    for (int side = 0; side < 2; side++) {
                        SpriteData actor = box.portraits[side];
                        GameUtils.runCommands(actor);
                        SpriteData portrait = box.portraits[side];
                        int portraitX = box.portraitX[side];
                        int portraitY = Canvas.height;
                        if (portrait != null) {
                            SpriteLoader.tintRed = 0;
                            SpriteLoader.tintGreen = 0;
                            SpriteLoader.tintBlue = 0;
                            int image = portrait.imageId;
                            if (image > 1000) {
                                image -= 1000;
                                byte frame = portrait.frame;
                                int drawX = portrait.offsetX + portraitX;
                                int drawY = portraitY + portrait.offsetY;
                                int effect = portrait.effect;
                                SpriteLoader.drawSpriteFrame(image, frame, drawX, drawY, effect, 0, 0);
                            } else {
                                byte frame = portrait.frame;
                                short frameWidth = portrait.offsetX;
                                short frameHeight = portrait.offsetY;
                                int drawX = portraitX + portrait.offsetX;
                                int drawY = portraitY + portrait.offsetY;
                                int effect = portrait.effect;
                                SpriteLoader.drawImageMode(image, frame, frameWidth, frameHeight, drawX, drawY, effect, 0);
                            }
                        }
                    }
                }
            }
            int boxFlags = box.flags;
            if ((boxFlags & 0x20000) != 0) {
                box.openColumns = box.tileColumns;
            }
            // The frame grows two columns per frame until it reaches its full width
            if ((boxFlags & 0x40) != 0) {
                int grown = box.openColumns += 2;
                int maxColumns = box.tileColumns;
                if (grown >= maxColumns) {
                    box.openColumns = maxColumns;
                }
                boxX = Canvas.width - box.openColumns * 27 >> 1;
            }
            if ((boxFlags & 0xa0) != 0) {
                int grown = box.openColumns += 2;
                int maxColumns = box.tileColumns;
                if (grown >= maxColumns) {
                    box.openColumns = maxColumns;
                }
            }
            int frameFlags;
            if ((boxFlags & 0x200) != 0) {
                frameFlags = 8;
            } else {
                frameFlags = 0;
            }
            if ((boxFlags & 0x1000) != 0) {
                frameFlags |= 0x10;
            }
            if ((boxFlags & 0x2000) != 0) {
                frameFlags |= 2;
            }
            if ((boxFlags & 0x4000) != 0) {
                AssetLoader.drawTile(boxX, boxY, box.openColumns, box.tileRows, 0);
            }
            int drawFlags = box.flags;
            if ((drawFlags & 0x8000000) == 0 && (drawFlags & 0x100) == 0) {
                AssetLoader.drawTile(boxX, boxY, box.openColumns, box.tileRows, frameFlags);
            } else {
                AssetLoader.drawTile(boxX, boxY, box.openColumns, box.tileRows, frameFlags);
            }
            int columns = box.openColumns;
            if (columns >= box.tileColumns) {
                int frameWidth = columns * 27;
                // Name plates under the portraits
                if ((box.flags & 0x4000) != 0) {
                    int[] nameAnimations = {6, 41, 42, 43, 44, 45};
                    SpriteData[] portraits = box.portraits;
                    if (portraits[0] != null && portraits[1] != null) {
                        for (int side = 0; side < 2; side++) {
                            int animationIndex = nameAnimations[box.portraits[side].scriptIndex / 10];
                            int[] size = new int[2];
                            Animation animation = SpriteLoader.loadSprite(2, 0, 0);
                            if (animation != null) {
                                short cachedWidth = animation.frameWidths[animationIndex];
                                // Measure the bounds of all parts once and cache them
                                if (cachedWidth == 0 && animation.frameHeights[animationIndex] == 0) {
                                    short[] rects = animation.rects;
                                    short[] parts = animation.frameParts[animationIndex];
                                    short[] partsX = animation.partOffsetX[animationIndex];
                                    short[] partsY = animation.partOffsetY[animationIndex];
                                    short minX = 0;
                                    int maxBottom = 0;
                                    short minY = 0;
                                    int maxRight = 0;
                                    int partWidth = 0;
                                    int partHeight = 0;
                                    for (int part = 0; part < parts.length; part++) {
                                        // Part frames are read unsigned. 0 is an empty part. From
                                        // 128 up, the part is a separate sprite with id frame -
                                        // 128 + 384, so 130 loads sprite 386. Below 128,
                                        // rects holds 4 shorts per frame with width at +2 and
                                        // height at +3, so frame 5 reads entries 22 and 23.
                                        int frame = ByteReader.toUnsigned(parts[part]);
                                        if (frame > 0) {
                                            if (frame >= 128) {
                                                Sprite sprite = SpriteLoader.getImage(ByteReader.toUnsigned(parts[part]) - 128 + 384, 0);
                                                if (sprite != null) {
                                                    partWidth = sprite.getWidth();
                                                    partHeight = sprite.getHeight();
                                                }
                                            } else {
                                                int index = frame << 2;
                                                if (index > 0) {
                                                    partWidth = ByteReader.toUnsigned(rects[index + 2]);
                                                    index += 3;
                                                    partHeight = ByteReader.toUnsigned(rects[index]);
                                                }
                                            }
                                            short partX = partsX[part];
                                            short partY = partsY[part];
                                            if (part == 0) {
                                                maxBottom = partY + partHeight;
                                                maxRight = partX + partWidth;
                                                minX = partX;
                                                minY = partY;
                                            } else {
                                                if (minX > partX) {
                                                    minX = partX;
                                                }
                                                if (minY > partY) {
                                                    minY = partY;
                                                }
                                                int partRight = partX + partWidth;
                                                if (maxRight < partRight) {
                                                    maxRight = partRight;
                                                }
                                                int partBottom = partY + partHeight;
                                                if (maxBottom < partBottom) {
                                                    maxBottom = partBottom;
                                                }
                                            }
                                        }
                                    }
                                    short[] widths = animation.frameWidths;
                                    int absMinX = Math.abs(minX);
                                    widths[animationIndex] = (short) (size[0] = Math.abs(maxRight) + absMinX);
                                    short[] heights = animation.frameHeights;
                                    int absMinY = Math.abs(minY);
                                    heights[animationIndex] = (short) (size[1] = Math.abs(maxBottom) + absMinY);
                                } else {
                                    size[0] = cachedWidth;
                                    size[1] = animation.frameHeights[animationIndex];
                                }
                            }
                            int nameWidth = size[0];
                            int nameAnimation = nameAnimations[box.portraits[side].scriptIndex / 10];
                            int nameX = box.portraitX[side] - nameWidth / 2;
                            int nameY = Canvas.height - 24;
                            SpriteLoader.drawSprite(2, nameAnimation, nameX, nameY, 0);
                        }
                    }
                }
                char[] chars = text.toCharArray();
                int length = text.length();
                // Types the text one character at a time; '%' starts a markup code
                while (true) {
                    if (cursor > box.revealed) {
                        if ((box.flags & 0x20000) != 0) {
                            box.delay = 0;
                        }
                        if (--box.delay > 0) {
                            break;
                        }
                        box.delay = box.charDelay;
                        box.revealed = cursor;
                    }
                    int pageFlags = box.flags;
                    if ((pageFlags & 0x4000000) != 0) {
                        int cleared = pageFlags & ~0x20000;
                        box.flags = cleared;
                        if ((cleared & 0x8000000) != 0) {
                            cursor = box.revealed;
                            box.cursor = cursor;
                            penX = box.paddingX + boxX;
                            penY = box.paddingY + boxY;
                            box.frameCount = box.frameLimit;
                            box.flags = cleared & 0xf3ffffff;
                        }
                    }
                    int stateFlags = box.flags;
                    if ((stateFlags & 0x2000000) != 0) {
                        if ((stateFlags & 0x800) == 0) {
                            box.revealed = box.cursor;
                        }
                        box.flags = 0xfdffffff & stateFlags | 0x10020000;
                        break;
                    }
                    if ((0x10000000 & stateFlags) != 0) {
                        int updated = stateFlags | 0x20000;
                        box.flags = updated;
                        if ((updated & 0x8000000) != 0 && (0x200000 & updated) == 0 && (updated & 0x800) == 0) {
                            box.reset();
                            break;
                        }
                    }
                    char ch;
                    if (cursor < length) {
                        ch = chars[cursor];
                    } else {
                        ch = '\0';
                    }
                    if (ch == '\0') {
                        box.flags |= 0x2000000;
                        continue;
                    }
                    if (ch != '\t' && ch != '\b' && ch != '\ufeff') {
                        if (ch != '%') {
                            AssetLoader.renderer.drawGlyph(ch, penX, penY, textColor, shadowColor, box.textStyle);
                            cursor++;
                            int charWidth = (int) Canvas.textPaint.measureText("" + ch);
                            int lineFlags = box.flags;
                            if (penX > ((lineFlags & 0x10) != 0 ? frameWidth - 20 : right)) {
                                penX = box.paddingX + boxX;
                                int lineHeight = box.lineHeight;
                                penY += lineHeight;
                                if (penY >= bottom - lineHeight) {
                                    box.revealed = cursor;
                                    box.flags = lineFlags | 0x4000000;
                                    break;
                                }
                                continue;
                            }
                            penX += charWidth;
                            continue;
                        }
                        box.delay = 0;
                        int codeIndex = cursor + 1;
                        if (codeIndex >= length) {
                            break;
                        }
                        char code = chars[codeIndex];
                        // New line
                        if (code == 'N' || code == 'Q') {
                            penX = box.paddingX + boxX;
                            int lineHeight = box.lineHeight;
                            penY += lineHeight;
                            cursor += 2;
                            if (penY >= bottom - lineHeight) {
                                box.revealed = cursor;
                                box.flags |= 0x4000000;
                                break;
                            }
                            continue;
                        }
                        // Active speaker
                        if (code == 'A') {
                            int speaker = chars[cursor + 2] - 48;
                            if (speaker < 2) {
                                int[] dimmed = box.portraitDimmed;
                                dimmed[speaker + 1 & 1] = 1;
                                dimmed[speaker] = 0;
                            }
                            cursor += 3;
                            continue;
                        }
                        // Expression of the left portrait
                        if (code == 'L') {
                            SpriteData left = box.portraits[0];
                            int tens = (chars[cursor + 2] - 48) * 10;
                            left.scriptIndex = chars[cursor + 3] - 48 + tens;
                            cursor += 4;
                            box.cursor = cursor;
                            continue;
                        }
                        // Expression of the right portrait
                        if (code == 'R') {
                            SpriteData rightPortrait = box.portraits[1];
                            int tens = (chars[cursor + 2] - 48) * 10;
                            rightPortrait.scriptIndex = chars[cursor + 3] - 48 + tens;
                            cursor += 4;
                            box.cursor = cursor;
                            continue;
                        }
                        // Slide a portrait in
                        if (code == 'G') {
                            int side = chars[cursor + 2] - 48;
                            int[] shown = box.portraitShown;
                            if (shown[side] != 1) {
                                int arrived;
                                if (side == 1) {
                                    int[] positions = box.portraitX;
                                    int moved = positions[side] -= 20;
                                    int target = Canvas.width - 52;
                                    if (moved >= target) {
                                        arrived = 0;
                                    } else {
                                        positions[side] = target;
                                        shown[side] = 1;
                                        arrived = 1;
                                    }
                                } else {
                                    int[] positions = box.portraitX;
                                    if ((positions[side] += 20) <= 52) {
                                        arrived = 0;
                                    } else {
                                        positions[side] = 52;
                                        shown[side] = 1;
                                        arrived = 1;
                                    }
                                }
                                if (arrived == 1) {
                                    chars[codeIndex] = 'g';
                                    cursor += 3;
                                    box.cursor = cursor;
                                    continue;
                                }
                                break;
                            }
                            cursor += 3;
                            continue;
                        }
                        // Slide a portrait out
                        if (code == 'O') {
                            int side = chars[cursor + 2] - 48;
                            int[] shown = box.portraitShown;
                            if (shown[side] != 0) {
                                int arrived;
                                if (side == 1) {
                                    int[] positions = box.portraitX;
                                    int moved = positions[side] += 20;
                                    int target = Canvas.width + 120;
                                    if (moved <= target) {
                                        arrived = 0;
                                    } else {
                                        positions[side] = target;
                                        shown[side] = 0;
                                        arrived = 1;
                                    }
                                } else {
                                    int[] positions = box.portraitX;
                                    if ((positions[side] -= 20) >= -120) {
                                        arrived = 0;
                                    } else {
                                        positions[side] = -120;
                                        shown[side] = 0;
                                        arrived = 1;
                                    }
                                }
                                if (arrived == 1) {
                                    chars[codeIndex] = 'o';
                                    cursor += 3;
                                    box.cursor = cursor;
                                    continue;
                                }
                                break;
                            }
                            cursor += 3;
                            continue;
                        }
                        // Title, terminated by '.'
                        if (code == 'T') {
                            chars[codeIndex] = 't';
                            cursor += 2;
                            if (chars[cursor] == '\ufeff') {
                                cursor++;
                            }
                            char colorDigit = chars[cursor];
                            int[] colors = AssetLoader.textColors;
                            int colorIndex = colorDigit - 48;
                            int titleColor = colors[colorIndex];
                            int titleShadow = AssetLoader.shadowColors[colorIndex];
                            cursor++;
                            AssetLoader.titleBuffer.delete(0, 32);
                            while (true) {
                                char titleChar = chars[cursor];
                                if (titleChar == '.') {
                                    String title = AssetLoader.titleBuffer.toString();
                                    int titleWidth = Canvas.stringWidth(title) + 24;
                                    int titleColumns = titleWidth / 27;
                                    int titleRemainder = titleWidth % 27;
                                    break;
                                }
                                AssetLoader.titleBuffer.append(titleChar);
                                cursor++;
                            }
                        } else {
                            if (code != 't') {
                                // Indent
                                if (code == 'I') {
                                    chars[codeIndex] = 'i';
                                    cursor += 2;
                                    penX = boxX + box.paddingX;
                                    box.flags |= 8;
                                    cursor++;
                                    continue;
                                }
                                if (code == 'i') {
                                    cursor += 3;
                                    continue;
                                }
                                if (code == 'S') {
                                    cursor += 2;
                                    continue;
                                }
                                // Text color
                                if (code == 'C') {
                                    int digitIndex = cursor + 2;
                                    if (digitIndex >= length) {
                                        break;
                                    }
                                    char colorDigit = chars[digitIndex];
                                    int[] colors = AssetLoader.textColors;
                                    int colorIndex = colorDigit - 48;
                                    textColor = colors[colorIndex];
                                    shadowColor = AssetLoader.shadowColors[colorIndex];
                                    box.textColor = textColor;
                                    box.shadowColor = shadowColor;
                                    cursor += 3;
                                    continue;
                                }
                                // Page break
                                if (code == 'P') {
                                    int pauseFlags = box.flags;
                                    if ((pauseFlags & 0x4000000) == 0) {
                                        cursor += 2;
                                        box.revealed = cursor;
                                        box.flags = pauseFlags | 0x4000000;
                                    }
                                    break;
                                }
                                continue;
                            }
                            for (; chars[cursor] != '.'; cursor++) {}
                        }
                    }
                    cursor++;
                }
            }
        }
        int upperBanner = bannerIds[1];
        if (upperBanner > 0) {
            int upperX = bannerX[1];
            SpriteLoader.drawSpriteFrame(upperBanner, 0, upperX, 320, 0, 0, 0);
        }
        int lowerBanner = bannerIds[0];
        if (lowerBanner > 0) {
            int lowerX = bannerX[0];
            SpriteLoader.drawSpriteFrame(lowerBanner, 0, lowerX, 320, 0, 0, 0);
        }
        int[] ids = bannerIds;
        int currentId = ids[0];
        if (currentId < 15) {
            // Odd banners scroll left, even ones scroll right
            if ((currentId & 1) != 0) {
                int[] positions = bannerX;
                if ((positions[0] -= 32) < -40) {
                    int nextId = ids[1];
                    ids[0] = nextId;
                    if (nextId < 15) {
                        ids[1] = nextId + 1;
                    }
                    positions[0] = Canvas.width >> 1;
                }
            } else {
                int[] positions = bannerX;
                int moved = positions[0] += 32;
                int viewWidth = Canvas.width;
                if (moved > viewWidth + 40) {
                    int nextId = ids[1];
                    ids[0] = nextId;
                    if (nextId < 15) {
                        ids[1] = nextId + 1;
                    }
                    positions[0] = viewWidth >> 1;
                }
            }
        }
        Sprite button = SpriteLoader.loadImage(216);
        canvas.setAlpha(255 - animFrame * 80);
        int buttonX = screenWidth - button.getWidth() - 5;
        int buttonY = screenHeight - button.getHeight() - 5;
        float buttonScaleX;
        float buttonScaleY = buttonScaleX = animFrame * 0.2F + 1.0F;
        canvas.drawImageScaled(button, buttonX, buttonY, buttonScaleX, buttonScaleY);
        canvas.setAlpha(255);
    }

    final void continueGame() {
        menuIndex = 0;
        screenState = 11;
        phase = 10;
        subState = 0;
        state = 0;
        animFrame = 0;
        scratchTable = (int[][]) Array.newInstance(int.class, 3, 2);
        turnInfo = new int[1];
        soundPlayer.playMusic(9, true, false);
        padActive = false;
        int[] keys = new int[9];
        keys[0] = 10;
        keys[1] = 8;
        keys[2] = 9;
        ByteReader.setKeys(keys);
        int[] areaX = new int[10];
        int[] areaY = new int[10];
        int[] areaWidth = new int[10];
        int[] areaHeight = new int[10];
        padActive = false;
        areaX[0] = -Canvas.marginX;
        areaY[0] = Canvas.marginY;
        areaHeight[0] = 0;
        areaWidth[0] = 0;
        int buttonX = areaX[1] = Canvas.originX + Canvas.width - 70;
        int screenBottom = Canvas.originY + Canvas.height;
        areaY[1] = screenBottom - 73 - 30;
        areaWidth[1] = 70;
        areaHeight[1] = 30;
        areaX[2] = buttonX;
        areaY[2] = screenBottom - 25;
        areaWidth[2] = 70;
        areaHeight[2] = 30;
        Canvas.setTouchAreas(areaX, areaY, areaWidth, areaHeight);
        // The touch arrays are read from Canvas after setTouchAreas, and ByteReader gets those
        // values.
        ByteReader.setTouchAreas(Canvas.touchX, Canvas.touchY, Canvas.touchWidth, Canvas.touchHeight);
        for (int index = 0; index < 3; index++) {
            GameUtils.resetState(playerSlots[index].sprite);
        }
        if (gameOver) {
            Point2 stats = this.stageStakes;
            // Save layout, 4-byte ints unless noted. After the marker come 3 levels, 4 scores, 15
            // first and 15 second history values, games played, games won, total rounds and
            // current round, then two single bytes, then 14 records. That brings the offset to
            // 163. stageScores and the counter add 4 bytes per entry plus 4, so the record fits in
            // 259 bytes only while stageScores has at most 23 entries. Fields must be read in the
            // order they were written.
            ByteReader.open("save");
            ByteReader.restore(259, byteBuffer);
            int loaded;
            // The first byte marks a valid save record
            if (byteBuffer[0] == 40) {
                int offset = 1;
                for (int k = 0; k < 3; k++) {
                    assignedIds[k] = GameUtils.readIntBigEndian(offset, byteBuffer);
                    offset += 4;
                }
                for (int k = 0; k < 4; k++) {
                    seatMoney[k] = GameUtils.readIntBigEndian(offset, byteBuffer);
                    offset += 4;
                }
                for (int k = 0; k < 15; k++) {
                    tableData[k][0] = GameUtils.readIntBigEndian(offset, byteBuffer);
                    offset += 4;
                }
                for (int k = 0; k < 15; k++) {
                    tableData[k][1] = GameUtils.readIntBigEndian(offset, byteBuffer);
                    offset += 4;
                }
                stats.x = GameUtils.readIntBigEndian(offset, byteBuffer);
                offset += 4;
                stats.y = GameUtils.readIntBigEndian(offset, byteBuffer);
                offset += 4;
                stageIndex = GameUtils.readIntBigEndian(offset, byteBuffer);
                offset += 4;
                handsPlayed = GameUtils.readIntBigEndian(offset, byteBuffer);
                offset += 4;
                hardMode = byteBuffer[offset] != 0;
                offset++;
                opponentsDrawn = byteBuffer[offset];
                offset++;
                for (int k = 0; k < 14; k++) {
                    shuffledIds[k] = GameUtils.readIntBigEndian(offset, byteBuffer);
                    offset += 4;
                }
                int k = 0;
                while (true) {
                    int[] table = stageScores;
                    if (k >= table.length) {
                        break;
                    }
                    table[k] = GameUtils.readIntBigEndian(offset, byteBuffer);
                    offset += 4;
                    k++;
                }
                hardModeRounds = GameUtils.readIntBigEndian(offset, byteBuffer);
                loaded = 1;
            } else {
                loaded = 0;
            }
            if (loaded == 0) {
                subState = 0;
                state = 4;
                return;
            }
        }
        PlayerSlot host = playerSlots[3];
        host.x = slotX[3];
        host.y = slotY[3];
        host.setState(0, -1);
        host.flags = 46;
        host.money = seatMoney[0];
        int index = 0;
        int resume = -1;
        while (index < 3) {
            PlayerSlot player = playerSlots[index];
            player.characterSprite = assignedIds[index] + 1;
            player.x = slotX[index];
            player.y = slotY[index];
            player.setState(0, -1);
            player.flags = 38;
            index++;
            // index was already incremented, so player 0 takes seatMoney[1]. seatMoney[0]
            // belongs to the host seat, playerSlots[3].
            player.money = seatMoney[index];
            if (handsPlayed == 0 && stageIndex > 0) {
                resume = 0;
            }
        }
        if (gameOver) {
            subState = 10;
            return;
        }
        if (resume == 0) {
            subState = 1;
        } else {
            GameUtils.stepCount = 91;
            subState = 5;
            menuIndex = 1;
            waitFrames = 10;
        }
    }

   final void drawMenu() {
      canvas.fillRect(0, 0, engine.Canvas.width, engine.Canvas.height, 0);
      engine.Sprite background = imageBank.loadImage(180);
      canvas.drawImage(background, 0, 0);

      // The inner loop reuses i, so the outer loop body runs only once.
      for (int i = 0; i < 4; i++) {
         for (i = 0; i < 5; i++) {
            if (menuIndex == i) {
               engine.Sprite button = imageBank.loadImage(139 + i + 20);
               canvas.drawImage(imageBank.loadImage(145), screenWidth - button.getWidth() - 30 - 78, i * 60 + 6);
               canvas.drawImageScaled(button, screenWidth - button.getWidth() - 30, i * 60 + 15, 1.2F + animFrame * 0.2F, 1.2F + animFrame * 0.2F);
            } else {
               engine.Sprite button = imageBank.loadImage(139 + i);
               canvas.drawImage(button, screenWidth - button.getWidth() - 30, i * 60 + 15);
            }
         }
      }
   }

   final void updateHandScores() {
      switch (state) {
         case 0:
            switch (subState) {
               case 0:
                  animFrames[1] -= animFrames[0];
                  animFrames[0] += 8;
                  if (animFrames[1] < 10 || keyInput.isPressed(10)) {
                     animFrames[1] = 10;
                     subState++;
                  }
                  break;
               case 1:
                  if (keyInput.isPressed(10)) {
                     buttonFocus = 0;
                     soundPlayer.play(16);
                     subState = 6;
                  }

                  if (keyInput.isPressed(11)) {
                     buttonFocus = 1;
                     soundPlayer.play(16);
                     subState = 6;
                  }
                  break;
               case 3:
                  // Pages 0..3 are shown in rank order. After the last page, resultPage is held
                  // at 3 until the page is fully off screen.
                  if (++resultPage < 4) {
                     animFrames[0] = 36;
                     animFrames[1] = engine.Canvas.height;
                     subState = 0;
                     state = 0;
                  } else {
                     resultPage = 3;
                     if (animFrames[1] <= -engine.Canvas.height) {
                        waitFrames = 3;
                        subState = 0;
                        state = 4;
                     }
                  }
                  break;
               case 4:
                  animFrames[1] -= animFrames[0];
                  animFrames[0] += 8;
                  if (animFrames[1] < -engine.Canvas.height - 24 || keyInput.isPressed(10)) {
                     animFrames[1] = -engine.Canvas.height - 24;
                     subState = 3;
                  }
                  break;
               case 6:
                  // The press animation runs four frames (animFrame 0..3). Then buttonFocus 0 slides
                  // the page out, and any other buttonFocus jumps straight to state 4, skipping the
                  // remaining pages.
                  if (++animFrame > 3) {
                     animFrame = 0;
                     if (buttonFocus == 0) {
                        subState = 4;
                     } else {
                        subState = 0;
                        state = 4;
                     }

                     buttonFocus = -1;
                  }
                  break;
               default:
                  break;
            }
            break;
         case 4:
            switch (subState) {
               case 0:
                  handsPlayed++;
                  subState++;
                  break;
               case 1:
                  if (!waitTick()) {
                     resultPage = -1;
                     scratchTable = null;
                     handResults = null;
                     ghostState[0] = 0;
                     ghostState[1] = 0;

                     for (int i = 0; i < 4; i++) {
                        animFrames[i] = 0;
                     }

                     ghostState[2] = 1;
                     System.gc();
                     // In hard mode the threshold comes from hardModeRounds, otherwise from a fixed
                     // table entry.
                     int threshold = hardMode ? hardModeRounds : CardTables.gameRules[2];
                     if (handsPlayed >= threshold) {
                        int maxBlocks = seatMoney[0];
                        int count = 0;
                        if (maxBlocks < seatMoney[1]) {
                           count++;
                        }

                        if (maxBlocks < seatMoney[2]) {
                           count++;
                        }

                        if (maxBlocks < seatMoney[3]) {
                           count++;
                        }

                        if (count >= 2) {
                           screenState = 11;
                           phase = 12;
                           resultTicks = 0;
                           resultStartRow = 0;
                           stageScores[stageIndex] = maxBlocks;
                           subState = 0;
                           openProgress = 1;
                           cardTables.step = 0;
                           extraFlags = 0;
                           dialogChoice = 0;
                           animFrame = 0;
                           layoutBackButtons();
                           waitFrames = 30;
                           delayTimer.delay = 10;
                           return;
                        }
                     }

                     if (handsPlayed >= threshold) {
                        if (hardMode) {
                           subState = 2;
                           openProgress = 3;
                           return;
                        }

                        stageScores[stageIndex] = seatMoney[0];
                        tableData[14][0] += seatMoney[0];
                        tableData[14][1] = 1;

                        for (int i = 0; i < 3; i++) {
                           tableData[assignedIds[i]][0] = tableData[assignedIds[i]][0] + seatMoney[i + 1];
                           tableData[assignedIds[i]][1] = 1;
                        }

                        if (opponentsDrawn + 2 > 15) {
                           playerWon = 0;
                           // playerWon is set only when seat 0 is strictly above all three
                           // opponents; a tie leaves it 0.
                           if (seatMoney[0] > seatMoney[1] && seatMoney[0] > seatMoney[2] && seatMoney[0] > seatMoney[3]) {
                              playerWon = 1;
                           }

                           resultTicks = 0;
                           resultStartRow = 0;
                           screenState = 11;
                           phase = 14;
                           subState = 0;
                           GameUtils.updateCount = 0;
                           return;
                        }
                     }

                     screenState = 11;
                     menuIndex = 1;
                     if (handsPlayed >= threshold) {
                        stageIndex++;
                        handsPlayed = 0;
                        if (dealerSeat == 0) {
                           dealerSeat = 1;
                        } else if (dealerSeat == 1) {
                           dealerSeat = 0;
                        }

                        GameUtils.fillStageStakes(imageBank, stageStakes);
                        phase = 1;
                        subState = 0;
                        state = 2;
                     } else {
                        gameOver = false;
                        initLevel();
                     }
                  }
                  break;
               case 2:
                  openProgress += 2;
                  int maxLevel = (engine.Canvas.height - 48) / 24;
                  if (openProgress >= maxLevel) {
                     openProgress = maxLevel;
                     subState = 3;
                     waitFrames = 60;
                  }
                  break;
               case 3:
                  if (!waitTick()) {
                     startLevel(defaultLevel, true);
                     screenState = 5;
                  }
                  break;
               default:
                  break;
            }
            break;
         case 99:
            startLevel(defaultLevel, true);
            screenState = 5;
            break;
         case 10: {
            delayTimer.start(5);
            state = 11;
            buttonFocus = -1;
            animFrame = 0;
            padActive = false;
            int[] keys = new int[9];
            keys[0] = 10;
            keys[1] = 11;
            keyInput.setKeys(keys);
            int[] lefts = new int[10];
            int[] tops = new int[10];
            int[] widths = new int[10];
            int[] heights = new int[10];
            padActive = false;
            lefts[0] = -engine.Canvas.marginX;
            tops[0] = engine.Canvas.marginY;
            heights[0] = 0;
            widths[0] = 0;
            int buttonX = lefts[1] = engine.Canvas.originX + screenWidth - 47;
            int originY = engine.Canvas.originY;
            tops[1] = screenHeight + originY - 28;
            widths[1] = 60;
            heights[1] = 30;
            lefts[2] = buttonX;
            tops[2] = originY + 13 + 30;
            widths[2] = 60;
            heights[2] = 30;
            canvas.setTouchAreas(lefts, tops, widths, heights);
            // keyInput.setTouchAreas reads the rectangles that canvas.setTouchAreas has just filled
            // in, so this call must come after it.
            keyInput.setTouchAreas(engine.Canvas.touchX, engine.Canvas.touchY, engine.Canvas.touchWidth, engine.Canvas.touchHeight);
            break;
         }
         case 11:
            if (delayTimer.isDone()) {
               scratchTable = new int[4][3];
               handResults = new int[4][3];
               resultPage = 0;

               for (int i = 0; i < 4; i++) {
                  if (cardCounts[i] > 0) {
                     handPenalties[i][0] = -stageStakes.y * cardCounts[i];
                  }
               }

               for (int i = 0; i < 4; i++) {
                  if (cardCounts[i] > 0) {
                     for (int j = 0; j < cardCounts[i]; j++) {
                        if (cardRank[handCards[i][j]] == 1) {
                           handPenalties[i][1] = 2;
                           break;
                        }
                     }
                  }
               }

               for (int i = 0; i < 4; i++) {
                  if (cardCounts[i] == 13) {
                     scratchTable[i][0] = 2;
                  }
               }

               int[][] groups = new int[9][200];
               int[] groupCounts = new int[9];
               handRankCounts = new int[13];

               for (int i = 0; i < 4; i++) {
                  solver.flags = solver.analyzeWithFlags(handCards[i], 5, cardCounts[i], groups, groupCounts, groups[0].length, handRankCounts, 0, 0);
                  if (groupCounts[2] > 0 || groupCounts[7] > 0) {
                     scratchTable[i][1] = 2;
                  }
               }

               handRankCounts = null;
               int emptySeat = -1;
               int fullHands = 0;

               for (int i = 0; i < 4; i++) {
                  if (cardCounts[i] == 0) {
                     emptySeat = i;
                  } else if (cardCounts[i] == 13) {
                     fullHands++;
                  }
               }

               if (fullHands == 3) {
                  for (int i = 0; i < 4; i++) {
                     if (i != emptySeat) {
                        scratchTable[i][2] = 2;
                     }
                  }
               }

               int winner = 0;

               for (int i = 0; i < 4; i++) {
                  int total = handPenalties[i][1] + scratchTable[i][0] + scratchTable[i][1] + scratchTable[i][2];
                  if (total > 0) {
                     handResults[i][0] = handPenalties[i][0] * total;
                  } else {
                     handResults[i][0] = handPenalties[i][0];
                  }

                  // seatMoney holds the running total for each seat, and column 1 keeps a copy
                  // of it for the result page.
                  handResults[i][1] = seatMoney[i] = seatMoney[i] + handResults[i][0];
                  if (handResults[i][0] == 0) {
                     winner = i;
                  }
               }

               int winnerBefore = seatMoney[winner];

               for (int i = 0; i < 4; i++) {
                  if (winner != i) {
                     seatMoney[winner] = seatMoney[winner] + Math.abs(handResults[i][0]);
                  }
               }

               handResults[winner][0] = seatMoney[winner] - winnerBefore;
               handResults[winner][1] = seatMoney[winner];
               int[] scores = new int[4];

               for (int i = 0; i < 4; i++) {
                  // After the sort, rankOrder[k] is the seat shown on result page k, and drawHandScores
                  // reads it through resultPage.
                  rankOrder[i] = i;
                  scores[i] = handResults[i][0];
               }

               // Sort seats by round score, highest first.
               for (int a = 0; a < 3; a++) {
                  for (int b = a; b < 4; b++) {
                     if (scores[a] < scores[b]) {
                        int swap = scores[a];
                        scores[a] = scores[b];
                        scores[b] = swap;
                        swap = rankOrder[a];
                        rankOrder[a] = rankOrder[b];
                        rankOrder[b] = swap;
                     }
                  }
               }

               animFrames[1] = 0;
               ghostState[1] = 0;
               animFrames[0] = 36;
               animFrames[1] = engine.Canvas.height;
               state = 0;
               subState = 0;
            }
            break;
         default:
            break;
      }
   }

   final boolean waitTick() {
      if (waitFrames > 0) {
         waitFrames--;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Next hand of the same stage: back to the table at phase 0, as stepState state 3 does for the
    * first hand of a stage.
    */
   final void initLevel() {
      menuIndex = -1;
      screenState = 12;
      phase = 0;
      subState = 0;
      state = 0;
   }

   final void drawHandScores() {
      if (state == 4 && subState >= 2) {
         if (openProgress < 3) {
            openProgress = 3;
         }

         drawPanel((engine.Canvas.width - openProgress * 24) / 2, (engine.Canvas.height - 120) / 2, openProgress, 5, 18);
         if (openProgress > 8) {
            String cleared = "\u81ea\u7531\u6a21\u5f0f\u7d50\u675f";
            int x = (engine.Canvas.width - engine.Canvas.stringWidth(cleared)) / 2;
            int y = (engine.Canvas.height - engine.Canvas.lineHeight) / 2;
            canvas.drawText(cleared, x, y, engine.Canvas.rgb(250, 250, 250), engine.Canvas.rgb(0, 0, 255));
         }
      } else {
         if (state == 8 || state == 10 || state == 11) {
            if (state == 10) {
               canvas.fillRect(0, 0, engine.Canvas.width, engine.Canvas.height, 0);
            }

            return;
         }

         if (resultPage == -1) {
            return;
         }

         int seat = rankOrder[resultPage];
         int left = (engine.Canvas.width - (136 + 136 + 136) >> 1) + animFrames[1];
         engine.Sprite bg = imageBank.loadImage(191);
         canvas.drawImage(bg, 0, engine.Canvas.height - bg.getHeight());
         AssetLoader.drawTileImage(left, 54, 17, 10, 0, 18);
         engine.Sprite frame = imageBank.loadImage(34);
         canvas.drawRegion(frame, 0, 0, 60, frame.getHeight(), left, 6);
         canvas.drawRegion(frame, 60, 0, 60, frame.getHeight(), left + 60, 6);
         canvas.drawRegion(frame, 126, 0, 60, frame.getHeight(), left + 120, 6);
         canvas.drawRegion(frame, 0, 0, 60, frame.getHeight(), left - 20, 274);
         canvas.drawRegion(frame, 60, 0, 60, frame.getHeight(), left + 60 - 20, 274);
         canvas.drawRegion(frame, 60, 0, 60, frame.getHeight(), left + 120 - 20, 274);
         canvas.drawRegion(frame, 60, 0, 60, frame.getHeight(), left + 160 - 20, 274);
         canvas.drawRegion(frame, 126, 0, 60, frame.getHeight(), left + 220 - 20, 274);
         engine.Sprite labels = imageBank.loadImage(14);
         int leftColumn = left + 20;
         canvas.drawRegion(labels, 264, 0, 48, 24, leftColumn, 84);
         int baseScore = handPenalties[seat][0];
         if (baseScore < 0) {
            GameUtils.drawFormattedNumber(leftColumn + 60 - 8, 88, 2, baseScore, 1, canvas, imageBank);
         } else {
            GameUtils.drawFormattedNumber(leftColumn + 60 - 20, 88, 3, baseScore, 2, canvas, imageBank);
         }

         int rightColumn = left + 200;
         canvas.drawRegion(labels, 312, 0, 48, 24, rightColumn, 175);
         int rightValueX = rightColumn + 108;
         GameUtils.drawFormattedNumber(rightValueX, 179, Math.abs(handPenalties[seat][1]), 0, 5, canvas, imageBank);
         canvas.drawRegion(labels, 360, 0, 72, 24, leftColumn, 135);
         int leftValueX = leftColumn + 108;
         GameUtils.drawFormattedNumber(leftValueX, 139, Math.abs(scratchTable[seat][0]), 0, 5, canvas, imageBank);
         canvas.drawRegion(labels, 432, 0, 48, 24, leftColumn, 175);
         GameUtils.drawFormattedNumber(leftValueX, 179, Math.abs(scratchTable[seat][1]), 0, 5, canvas, imageBank);
         canvas.drawRegion(labels, 48, 0, 72, 24, rightColumn, 226);
         GameUtils.drawFormattedNumber(rightValueX, 230, Math.abs(scratchTable[seat][2]), 0, 5, canvas, imageBank);
         canvas.drawRegion(labels, 480, 0, 72, 24, leftColumn, 226);
         int roundScore = handResults[seat][0];
         if (roundScore < 0) {
            GameUtils.drawFormattedNumber(leftColumn + 60 + 30, 230, 2, roundScore, 1, canvas, imageBank);
         } else {
            GameUtils.drawFormattedNumber(leftColumn + 60 + 30, 230, 3, roundScore, 2, canvas, imageBank);
         }

         canvas.drawImage(imageBank.loadImage(15), leftColumn, 289);
         int totalScore = handResults[seat][1];
         if (totalScore < 0) {
            GameUtils.drawFormattedNumber(leftColumn + 114, 293, 2, totalScore, 1, canvas, imageBank);
         } else {
            GameUtils.drawFormattedNumber(leftColumn + 114, 293, 3, totalScore, 0, canvas, imageBank);
         }

         int portrait;
         if (seat > 0) {
            portrait = assignedIds[seat - 1] + 1;
         } else {
            portrait = 15;
         }

         imageBank.drawSpriteFrame(portrait, placeFrames[resultPage], left + 224 + 40, 154, 0, 0, 0);
         if (seat == 0) {
            imageBank.drawSprite(15, 15, left + 56, 22, 0);
         } else {
            imageBank.drawSprite(portrait, 15, left + 56, 22, 0);
         }

         if (buttonFocus == 1) {
            engine.Sprite next = imageBank.loadImage(156);
            if (resultPage < 3) {
               canvas.setAlpha(255 - animFrame * 80);
               float scale = animFrame * 0.2F + 1.0F;
               canvas.drawImageScaled(next, screenWidth - next.getWidth(), 5, scale, scale);
               canvas.setAlpha(255);
            }

            engine.Sprite back = imageBank.loadImage(155);
            if (resultPage < 3) {
               canvas.drawImage(back, screenWidth - back.getWidth(), screenHeight - back.getHeight() - 5);
            } else {
               engine.Sprite last = imageBank.loadImage(156);
               canvas.drawImage(last, screenWidth - last.getWidth(), screenHeight - last.getHeight() - 5);
            }
         } else {
            engine.Sprite next = imageBank.loadImage(156);
            if (resultPage < 3) {
               canvas.drawImage(next, screenWidth - next.getWidth(), 5);
            }

            engine.Sprite back = imageBank.loadImage(155);
            if (resultPage < 3) {
               canvas.setAlpha(255 - animFrame * 80);
               float scale = animFrame * 0.2F + 1.0F;
               canvas.drawImageScaled(back, screenWidth - back.getWidth(), screenHeight - back.getHeight() - 5, scale, scale);
               canvas.setAlpha(255);
            } else {
               engine.Sprite last = imageBank.loadImage(156);
               canvas.setAlpha(255 - animFrame * 80);
               float scale = animFrame * 0.2F + 1.0F;
               canvas.drawImageScaled(last, screenWidth - last.getWidth(), screenHeight - last.getHeight() - 5, scale, scale);
               canvas.setAlpha(255);
            }
         }
      }
   }

   final void showLoading() {
      this.loadingDialog = new ProgressDialog(this.activity);
      this.loadingDialog = ProgressDialog.show(this.activity, "", "Loading...", true);
      new IdleThread().start();
   }

    // Returns 1 when the first hand ranks higher, 2 when the second does, 0 when undecided.
    static int compareHands(int[] handA, int[] handB, int handLength) {
        // Group buffers are indexed by the values in comboOrder, 30 card slots per group type;
        // the counts say how many groups of each type analyze found.
        int[][] groupsA = new int[9][30];
        int[] countsA = new int[9];
        int[][] groupsB = new int[9][30];
        int[] countsB = new int[9];
        int[] scratch = new int[13];

        solver.analyze(handA, handLength, handLength, groupsA, countsA, 20, scratch);
        solver.analyze(handB, handLength, handLength, groupsB, countsB, 20, scratch);

        int[] fiveCardCombo = new int[2];
        for (int i = 3; i < 8; i++) {
            if (handLength == 5 && countsA[comboOrder[i]] > 0) {
                fiveCardCombo[0] = 1;
            }
            if (handLength == 5 && countsB[comboOrder[i]] > 0) {
                fiveCardCombo[1] = 1;
            }
        }

        int priority = 0;

        if (handLength == 3 && handLength == 3) {
            for (int i = 2; i >= 0; i--) {
                int slot = comboOrder[i];
                int countA = countsA[slot];
                int countB = countsB[slot];
                if (countA + countB > 0) {
                    if (countA > countB) {
                        return 1;
                    } else if (countA < countB) {
                        return 2;
                    } else {
                        break;
                    }
                }
            }
            priority = 2;
        } else if ((handLength == 3 || handLength == 2) &&
                (handLength == 5 || handLength == 4 || handLength == 2)) {
            if (fiveCardCombo[1] > 0) {
                return 2;
            } else if (fiveCardCombo[1] == 0) {
                for (int i = 2; i >= 0; i--) {
                    int slot = comboOrder[i];
                    int countA = countsA[slot];
                    int countB = countsB[slot];
                    if (countA + countB > 0) {
                        if (countA > countB) {
                            return 1;
                        } else if (countA < countB) {
                            return 2;
                        } else {
                            break;
                        }
                    }
                }
            }
            priority = 2;
        } else if (handLength == 5 && handLength <= 5) {
            int comboTotal = fiveCardCombo[0] + fiveCardCombo[1];
            if (comboTotal > 0) {
                if (fiveCardCombo[0] > fiveCardCombo[1]) {
                    return 1;
                } else if (fiveCardCombo[0] < fiveCardCombo[1]) {
                    return 2;
                }
            } else if (comboTotal == 0) {
                for (int i = 2; i >= 0; i--) {
                    int slot = comboOrder[i];
                    int countA = countsA[slot];
                    int countB = countsB[slot];
                    if (countA + countB > 0) {
                        if (countA > countB) {
                            return 1;
                        } else if (countA < countB) {
                            return 2;
                        }
                    }
                }
            }
            priority = 7;
        }

        for (int tiebreakType = priority; tiebreakType >= 0; tiebreakType--) {
            int slot = comboOrder[tiebreakType];
            int countA = countsA[slot];
            int countB = countsB[slot];
            if (countA + countB <= 0) {
                continue;
            }
            if (countA > countB) {
                return 1;
            } else if (countA < countB) {
                return 2;
            }

            // equal group counts: decide by the deciding card of each group
            switch (tiebreakType) {
                case 3:
                case 7: {
                    int[] groupA = groupsA[slot];
                    int repIdxA = groupA[0];
                    int repCardA = handA[repIdxA];
                    int[] groupB = groupsB[slot];
                    int repIdxB = groupB[0];
                    int repCardB = handB[repIdxB];
                    int repRankA = cardRank[repCardA];
                    if (repRankA != 1 && cardRank[repCardB] != 1) {
                        int extraIdxA = groupA[4];
                        int extraCardA = handA[extraIdxA];
                        int extraIdxB = groupB[4];
                        int extraCardB = handB[extraIdxB];
                        int extraRankA = cardRank[extraCardA];
                        int extraRankB = cardRank[extraCardB];
                        if (extraRankA == extraRankB) {
                            // Same index: the higher cardSuit wins, and the first hand takes an
                            // exact tie.
                            if (cardSuit[extraCardA] < cardSuit[extraCardB]) return 2;
                            return 1;
                        } else if (extraRankA != 0 && extraRankB != 0) {
                            if (extraRankA < extraRankB) return 2;
                            return 1;
                        } else if (extraRankA == extraRankB) {
                            if (cardSuit[extraCardA] < cardSuit[extraCardB]) return 2;
                            return 1;
                        } else if (extraRankA != 0 && extraRankB == 0) {
                            return 2;
                        } else if (extraRankA == 0 && extraRankB != 0) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                    int repRankB = cardRank[repCardB];
                    if (repRankA == repRankB) {
                        if (cardSuit[repCardA] < cardSuit[repCardB]) return 2;
                        return 1;
                    } else if (repRankA != 1 && repRankB == 1) {
                        return 2;
                    } else if (repRankA == 1 && repRankB != 1) {
                        return 1;
                    } else {
                        return 0;
                    }
                }

                case 0:
                case 2:
                case 5:
                case 6: {
                    int repIdxA;
                    int repIdxB;
                    if (tiebreakType != 5 && tiebreakType != 6) {
                        int groupSize = comboSizes[tiebreakType];
                        repIdxA = groupsA[slot][groupSize - 1];
                        repIdxB = groupsB[slot][groupSize - 1];
                    } else {
                        repIdxA = groupsA[slot][0];
                        repIdxB = groupsB[slot][0];
                    }
                    int repCardA = handA[repIdxA];
                    int repCardB = handB[repIdxB];
                    int repRankA = cardRank[repCardA];
                    int repRankB = cardRank[repCardB];
                    if (repRankA == repRankB) {
                        if (cardSuit[repCardA] < cardSuit[repCardB]) return 2;
                        return 1;
                    } else if (repRankA >= 2 && repRankB >= 2) {
                        if (repRankA < repRankB) return 2;
                        return 1;
                    } else {
                        if (repRankA == 0 && repRankB == 1) return 2;
                        if (repRankA == 1 && repRankB == 0) return 1;
                        if (repRankA >= 2 && repRankB < 2) return 2;
                        if (repRankA < 2 && repRankB >= 2) return 1;
                        return 0;
                    }
                }

                default:
                    return 0;
            }
        }

        // no group decided the hands: compare their first cards
        int firstCardA = handA[0];
        int firstCardB = handB[0];
        int firstRankA = cardRank[firstCardA];
        int firstRankB = cardRank[firstCardB];
        // Same order as the group tiebreak: index 1 first, then 0, then higher indices of 2 or
        // more; equal indices go to the higher cardSuit, with the first hand winning ties.
        if (firstRankA == firstRankB) {
            if (cardSuit[firstCardA] >= cardSuit[firstCardB]) return 1;
            return 2;
        } else if (firstRankA >= 2 && firstRankB >= 2) {
            if (firstRankA >= firstRankB) return 1;
            return 2;
        } else if (firstRankA == 1 || firstRankB != 1) {
            if (firstRankA == 1 && firstRankB != 1) {
                return 1;
            } else if (firstRankA < 2 || firstRankB >= 2) {
                if (firstRankA < 2 && firstRankB >= 2) return 1;
                return 0;
            } else {
                return 2;
            }
        } else {
            return 2;
        }
    }

    static void setupButtonLayout(int[] lefts, int[] tops, int[] widths, int[] heights) {
        initKeyInput();
        lefts[0] = 67;
        int height = Canvas.height;
        tops[0] = height - 67;
        heights[0] = 130;
        widths[0] = 130;
        int width = Canvas.width;
        lefts[1] = width - 51 + 9;
        tops[1] = height - 100;
        widths[1] = 37;
        heights[1] = 47;
        lefts[2] = width - 146 + 31;
        int rowTop = tops[2] = height - 37;
        widths[2] = 37;
        heights[2] = 43;
        lefts[3] = width - 260 + 65;
        tops[3] = rowTop;
        widths[3] = 37;
        heights[3] = 43;
        lefts[8] = lefts[6] = lefts[3];
        tops[8] = tops[6] = tops[3];
        widths[8] = widths[6] = widths[3];
        heights[6] = 43;
        heights[8] = 43;
        lefts[4] = width - 39;
        tops[4] = 25;
        heights[4] = 60;
        widths[4] = 60;
        lefts[5] = lefts[4];
        tops[5] = tops[4];
        widths[5] = widths[4];
        heights[5] = heights[4];
        lefts[7] = width / 2;
        tops[7] = height / 2;
        heights[7] = width;
        widths[7] = width;
    }

    static void initKeyInput() {
        keyInput.setKeys(new int[]{12, 14, 7, 17, 10, 8, 16, 10});
    }

    static void drawObject(SpriteData sprite, int x, int y, int layerIndex) {
        if (sprite == null) return;
        int dx = 0, dy = 0, dz = 0;

        if (layerIndex > 0) {
            int[] offset = layoutTable[layerIndex - 1];
            dx = offset[0];
            dy = offset[1];
            dz = offset[2];
        }

        // An imageId above 1000 selects a sprite id instead of an image, e.g. 1005 draws sprite 5.
        if (sprite.imageId > 1000) {
            imageBank.drawSprite(sprite.imageId - 1000, sprite.frame, x + sprite.shiftX, y + sprite.shiftY, sprite.effect);
        } else {
            if ((sprite.modeFlags & 8) != 0) {
                imageBank.drawImageEx(sprite.imageId, sprite.srcX, sprite.srcY, sprite.offsetX, sprite.offsetY,
                        x + sprite.shiftX, y + sprite.shiftY, sprite.effect);
            } else if ((sprite.modeFlags & 2) != 0) {
                // For bit 2 the source row is frame times offsetY.
                imageBank.drawImageEx(sprite.imageId, 0, sprite.frame * sprite.offsetY, sprite.offsetX, sprite.offsetY,
                        x + sprite.shiftX, y + sprite.shiftY, sprite.effect);
            } else {
                imageBank.drawImageMode(sprite.imageId, sprite.frame, sprite.offsetX, sprite.offsetY,
                        x + sprite.shiftX, y + sprite.shiftY,
                        0, sprite.effect);
            }
        }
    }

    static void drawSeatIcon(int x, int y, int playerType, Canvas canvas, SpriteLoader imageBank) {
        int[] spriteIds = new int[]{10, 47, 46, 10, 46};
        int spriteId = spriteIds[playerType];
        Sprite seatImage = imageBank.loadImage(spriteId);
        int tick = GameUtils.updateCount;
        int bob = (tick & 6) >> 1;
        int[] bounce = new int[]{0, 1, 2, 1};
        bob = bounce[bob % bounce.length];
        switch (playerType) {
            case 0:
                canvas.drawFrame(seatImage, 1, 11, 9, x + bob + 3, y - 2);
                break;
            case 1:
                canvas.drawFrame(seatImage, tick & 7, 20, 21, x + bob, y - 6);
                break;
            case 2:
                canvas.drawRegion(seatImage, 0, 20, 26, 20, x, y + bob);
                break;
            case 3:
                canvas.drawFrame(seatImage, 0, 20, 26, x + bob, y);
                canvas.drawFrame(seatImage, 1, 20, 26, screenWidth - 100 + bob, y);
                break;
            case 4:
                canvas.drawRegion(seatImage, 0, 0, 9, 11, x, y + bob);
                break;
        }
    }

    // Draws a framed panel of 24x24 tiles: corners, edges, then the filled interior.
    static void drawPanel(int x, int y, int cols, int rows, int spriteId) {
        Sprite panel = imageBank.loadImage(spriteId);
        if (panel == null) {
            return;
        }

        // cols and rows should be at least 2; with 1 the far corners land on the near ones. With
        // cols 4, right is x + 72 and two top edge tiles are drawn.
        int right = x + (cols - 1) * 24;
        int bottom = y + (rows - 1) * 24;

        int i, tileX;

        canvas.drawFrame(panel, 0, 24, 24, x, y, 0);
        canvas.drawFrame(panel, 2, 24, 24, right, y, 0);
        canvas.drawFrame(panel, 6, 24, 24, x, bottom, 0);
        canvas.drawFrame(panel, 8, 24, 24, right, bottom, 0);

        tileX = x + 24;
        for (i = 1; i < cols - 1; i++) {
            canvas.drawFrame(panel, 1, 24, 24, tileX, y, 0);
            canvas.drawFrame(panel, 7, 24, 24, tileX, bottom, 0);
            tileX += 24;
        }

        int tileY = y + 24;
        for (i = 1; i < rows - 1; i++) {
            canvas.drawFrame(panel, 3, 24, 24, x, tileY, 0);
            canvas.drawFrame(panel, 5, 24, 24, right, tileY, 0);
            tileY += 24;
        }

        int startX = x + 24;
        int startY = y + 24;
        tileY = startY;
        for (i = 1; i < rows - 1; i++) {
            tileX = startX;
            for (int j = 1; j < cols - 1; j++) {
                canvas.drawRegion(panel, 86, 0, 24, 24, tileX, tileY, 0);
                tileX += 24;
            }
            tileY += 24;
        }
    }

    public final void startGame() {
        screenState = 0;
        setPlayState(3);
        paused = true;
        saveConfig();

        soundPlayer.reset();
        isPaused = false;
        gamePaused = false;
        // Stream 3 is the music stream; its volume is taken from systemVolume, 3 by default, with no
        // flags, so no volume UI is shown.
        ShangHaiBig2Lite.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.systemVolume, 0);
    }

    final void drawSelection() {
        if (this.frameSkipCount == 1) {
            this.frameSkipCount = 2;
        }

        // The on-screen pad is drawn only while padActive with the timer in state 10.
        if (this.padActive && delayTimer.state == 10) {
            int centerX = Canvas.touchX[0];
            int centerY = Canvas.touchY[0];
            int savedTranslateX = Canvas.translateX;
            int savedViewWidth = Canvas.viewWidth;
            Canvas.translateX = 0;
            Canvas.viewWidth = Canvas.width;
            Sprite image = this.imageBank.loadImage(50);
            canvas.drawImage(image, centerX - image.getWidth() / 2, centerY - image.getHeight() / 2);
            int knobOffsetY = 0;
            int knobOffsetX = 0;
            if ((ByteReader.keyState & 15) != 0) {
                for (int i = 0; i < this.buttonIds.length; i++) {
                    if ((ByteReader.keyState & 15) == this.buttonIds[i]) {
                        image = this.imageBank.loadImage(this.buttonSprites[i]);
                        canvas.drawFrame(image, 0, image.getWidth(), image.getHeight(), centerX - image.getWidth() / 2, centerY - image.getHeight() / 2, this.buttonTransforms[i]);
                        knobOffsetX = this.directionDx[i] * 2;
                        knobOffsetY = this.directionDy[i] * 2;
                        break;
                    }
                }
            }

            image = this.imageBank.loadImage(51);
            canvas.drawImage(image, centerX + knobOffsetX - image.getWidth() / 2, centerY + knobOffsetY - image.getHeight() / 2);
            int bottomX = Canvas.touchX[1];
            int bottomY = Canvas.touchY[1];
            int rightX = Canvas.touchX[2];
            int rightY = Canvas.touchY[2];
            int leftX = Canvas.touchX[3];
            int leftY = Canvas.touchY[3];
            int topX = Canvas.touchX[4];
            int topY = Canvas.touchY[4];
            // padMode of 2 hides the right and left buttons and swaps the sprites of the
            // bottom and top ones.
            if (this.padMode == 2) {
                image = this.imageBank.loadImage(55);
            } else {
                image = this.imageBank.loadImage(56);
            }
            canvas.drawImage(image, bottomX - image.getWidth() / 2, bottomY - image.getHeight() / 2);
            if ((ByteReader.keyState & 16) != 0) {
                image = this.imageBank.loadImage(54);
                canvas.drawImage(image, bottomX - image.getWidth() / 2, bottomY - image.getHeight() / 2);
            }

            if (this.padMode != 2) {
                image = this.imageBank.loadImage(57);
                canvas.drawImage(image, rightX - image.getWidth() / 2, rightY - image.getHeight() / 2);
                if ((ByteReader.keyState & 32) != 0) {
                    image = this.imageBank.loadImage(54);
                    canvas.drawImage(image, rightX - image.getWidth() / 2, rightY - image.getHeight() / 2);
                }
            }

            if (this.padMode != 2) {
                if (this.padMode == 0) {
                    image = this.imageBank.loadImage(59);
                } else {
                    image = this.imageBank.loadImage(58);
                }
                canvas.drawImage(image, leftX - image.getWidth() / 2, leftY - image.getHeight() / 2);
                if ((ByteReader.keyState & 64) != 0) {
                    image = this.imageBank.loadImage(54);
                    canvas.drawImage(image, leftX - image.getWidth() / 2, leftY - image.getHeight() / 2);
                }
            }

            if (this.padMode == 2) {
                image = this.imageBank.loadImage(61);
            } else {
                image = this.imageBank.loadImage(60);
            }

            canvas.drawImage(image, topX - image.getWidth() / 2, topY - image.getHeight() / 2);
            Canvas.translateX = savedTranslateX;
            Canvas.viewWidth = savedViewWidth;
        }

        // end the sprite batch: turn off the client arrays and blending
        Canvas renderer = canvas;
        GL10 gl = renderer.gl;
        if (gl != null) {
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            renderer.gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            renderer.gl.glDisable(GL10.GL_BLEND);
            Canvas.blending = false;
        }
    }

    final void updateEnding() {
        switch (phase) {
            case 0:
                if (lastSelection < -screenHeight * 5) {
                    phase = 1;
                    waitFrames = 5;
                    return;
                }
                lastSelection--;
                break;

            case 1:
                if (keyInput.isPressed(10)) {
                    phase = 2;
                    return;
                }
                break;

            case 2:
                if (!isFullVersion) {
                    isFullVersion = true;
                    soundFlags[3] = 1;
                    this.saveConfig();
                }
                startLevel(defaultLevel, true);
                screenState = 5;
                return;

            default:
                return;
        }
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        if (!paused) {
            clock.tick();
            if (!Canvas.contextLost && playState == 2) {
                ByteReader keys = keyInput;
                long now = Clock.now;
                int[] codes = ByteReader.keyCodes;
                // map the raw key codes onto the game's logical keys
                keys.setKey(now, 7, keys.translate(codes[0]));
                keys.setKey(now, 8, keys.translate(codes[1]));
                keys.setKey(now, 9, keys.translate(codes[2]));
                keys.setKey(now, 10, keys.translate(codes[3]));
                keys.setKey(now, 11, keys.translate(codes[4]));
                keys.setKey(now, 12, keys.translate(codes[5]));
                keys.setKey(now, 13, keys.translate(codes[6]));
                keys.setKey(now, 14, keys.translate(codes[7]));
                keys.setKey(now, 15, keys.translate(codes[8]));
                keys.setKey(now, 16, keys.translate(codes[9]));
                keys.setKey(now, 18, keys.translate(codes[10]));
                keys.setKey(now, 17, keys.translate(codes[11]));
                keys.setKey(now, 19, keys.translate(codes[12]));
                keys.setKey(now, 20, keys.translate(codes[13]));
                keys.setKey(now, 21, keys.translate(codes[14]));
                keys.setKey(now, 22, keys.translate(codes[15]));
                keys.setKey(now, 23, keys.translate(codes[16]));
                AssetLoader ctl = dialogBox;
                int flags = ctl.flags;
                if ((0x1000000 & flags) == 0) {
                    int anyKey;
                    int confirmKey;
                    if ((flags & 0x400) == 0) {
                        anyKey = !AssetLoader.keyInput.isHeld(19) && !AssetLoader.keyInput.isHeld(9) ? 0 : 1;
                        if (AssetLoader.keyInput.isHeld(20) || AssetLoader.keyInput.isHeld(15)) {
                            anyKey = 1;
                        }
                        if (AssetLoader.keyInput.isHeld(21) || AssetLoader.keyInput.isHeld(11)) {
                            anyKey = 1;
                        }
                        if (AssetLoader.keyInput.isHeld(22) || AssetLoader.keyInput.isHeld(13)) {
                            anyKey = 1;
                        }
                        if (AssetLoader.keyInput.isPressed(12) || AssetLoader.keyInput.isPressed(23) || AssetLoader.keyInput.isPressed(23) || keyInput.isPressed(16)) {
                            anyKey = 1;
                            confirmKey = 1;
                        } else {
                            confirmKey = 0;
                        }
                    } else {
                        anyKey = 0;
                        confirmKey = 0;
                    }
                    long limit = ctl.frameLimit;
                    if (limit > 0L) {
                        long count = ctl.frameCount;
                        if (count >= limit) {
                            confirmKey = 1;
                            anyKey = 1;
                        } else {
                            ctl.frameCount = count + 1L;
                        }
                    }
                    if (anyKey == 1) {
                        ctl.flags |= 0x20000;
                    }
                    flags = ctl.flags;
                    if ((0x4000000 & flags) != 0 && confirmKey == 1) {
                        ctl.flags = flags | 0x8000000;
                    }
                    flags = ctl.flags;
                    if ((0x10000000 & flags) != 0 && confirmKey == 1) {
                        ctl.flags = flags | 0x8000000;
                    }
                    if (AssetLoader.keyInput.isPressed(10) || AssetLoader.keyInput.isPressed(10)) {
                        ctl.reset();
                    }
                }
                handleInput: {
                    if (levelStarted) {
                        int menuState = this.actionCode;
                        if (menuState == 50) {
                            if (dialogCols == 0 && dialogRows == 0) {
                                ByteReader menuKeys = keyInput;
                                int key = 29;
                                boolean keyDown = false;
                                while (key >= 0) {
                                    if (menuKeys.isRepeated(key, 5)) {
                                        keyDown = true;
                                        break;
                                    }
                                    key--;
                                }
                                if (keyDown) {
                                    int pending = this.messageFirstLine;
                                    // State 50 is left only when messageFirstLine is positive.
                                    // Otherwise dialogReady is set and the state stays.
                                    if (pending > 0) {
                                        dialogRows = 10;
                                        dialogCols = 10;
                                        dialogReady = false;
                                        if (autoPlay) {
                                            layoutResultButtons();
                                        }
                                        this.actionCode = 20;
                                    } else {
                                        dialogReady = true;
                                        this.messageFirstLine = pending;
                                    }
                                }
                            }
                        } else if (menuState == 65) {
                            if (keyInput.isPressed(7) || keyInput.isPressed(8) || keyInput.isPressed(16)) {
                                menuChoice = 1;
                                if (keyInput.isPressed(7)) {
                                    menuChoice = 0;
                                }
                                if (menuChoice == 1) {
                                    this.actionCode = 20;
                                    layoutResultButtons();
                                } else {
                                    this.actionCode = 80;
                                }
                                textScroll = 0;
                            }
                        } else if (menuState == 20) {
                            int chosen;
                            if (autoPlay) {
                                int[] optionKeys = {12, 10, 7, 15, 14, 8, 16};
                                int index = 0;
                                while (index < 7) {
                                    if (!keyInput.isPressed(optionKeys[index])) {
                                        index++;
                                        continue;
                                    }
                                    menuIndex = index;
                                    if (pickedIndex != index) {
                                        soundPlayer.play(14);
                                        pickedIndex = index;
                                    } else {
                                        soundPlayer.play(15);
                                        selectionConfirmed = true;
                                    }
                                    break;
                                }
                                // a repeated pick is accepted after a few frames
                                if (selectionConfirmed && ++animFrame > 3) {
                                    animFrame = 0;
                                    selectionConfirmed = false;
                                    chosen = 1;
                                } else {
                                    chosen = 0;
                                }
                                if ((keyInput.isRepeated(21, repeatDelay) || keyInput.isRepeated(11, repeatDelay)) && --menuIndex < 0) {
                                    menuIndex = menuCount - 1;
                                }
                                if ((keyInput.isRepeated(22, repeatDelay) || keyInput.isRepeated(13, repeatDelay)) && ++menuIndex > menuCount - 1) {
                                    menuIndex = 0;
                                }
                            } else {
                                if (!keyInput.isRepeated(19, repeatDelay) && !keyInput.isRepeated(9, repeatDelay)) {
                                    if (keyInput.isRepeated(20, repeatDelay) || keyInput.isRepeated(15, repeatDelay)) {
                                        int next = ++menuIndex;
                                        int itemCount = menuCount;
                                        // Adding menuCount before the modulo wraps both ways.
                                        // With 7 items, index 7 becomes 0 and index -1 becomes 6.
                                        // menuCount must be nonzero.
                                        menuIndex = (next + itemCount) % itemCount;
                                        dialogReady = true;
                                        soundPlayer.play(23);
                                    }
                                } else {
                                    int previous = --menuIndex;
                                    int itemCount = menuCount;
                                    menuIndex = (previous + itemCount) % itemCount;
                                    dialogReady = true;
                                    soundPlayer.play(23);
                                }
                                chosen = 0;
                            }
                            if (!autoPlay) {
                                if (keyInput.isPressed(10) || keyInput.isPressed(10)) {
                                    startLevel(lastLevel, false);
                                    dialogReady = true;
                                    break handleInput;
                                }
                                int okPressed;
                                if (!keyInput.isPressed(12) && !keyInput.isPressed(23) && !keyInput.isPressed(23) && !keyInput.isPressed(23)) {
                                    okPressed = 0;
                                } else {
                                    okPressed = 1;
                                }
                                if (okPressed == 1) {
                                    soundPlayer.play(23);
                                }
                                if (okPressed == 1) {
                                    chosen = 1;
                                }
                            }
                            if (chosen == 1) {
                                dialogReady = true;
                                if (autoPlay) {
                                    int action = (new int[]{0, 6, 1, 2, 3, 4, 5})[menuIndex];
                                    if (action == 0) {
                                        int k = 0;
                                        while (true) {
                                            int[] scores = Game.stageScores;
                                            if (k >= scores.length) {
                                                break;
                                            }
                                            scores[k] = 0;
                                            k++;
                                        }
                                        phase = 2;
                                        subState = 0;
                                        Game.state = 0;
                                        hardMode = false;
                                        gameOver = false;
                                        updateAds(1);
                                        textScroll = 1;
                                        this.actionCode = 80;
                                    } else if (action == 1) {
                                        updateAds(1);
                                        startLevel(lastLevel, true);
                                        hardMode = false;
                                        gameOver = true;
                                        continueGame();
                                    } else if (action == 2) {
                                        this.actionCode = 95;
                                        textScroll = 1;
                                        waitFrames = 2;
                                    } else if (action == 3) {
                                        this.actionCode = 60;
                                        animFrame = 0;
                                        pageChoice = -1;
                                        padActive = false;
                                        int[] softKeys = new int[8];
                                        softKeys[0] = 10;
                                        softKeys[1] = 8;
                                        softKeys[3] = 10;
                                        softKeys[7] = 16;
                                        ByteReader.setKeys(softKeys);
                                        int[] areaX = new int[10];
                                        int[] areaY = new int[10];
                                        int[] areaW = new int[10];
                                        int[] areaH = new int[10];
                                        padActive = false;
                                        int backX = areaX[0] = -Canvas.marginX;
                                        int backY = areaY[0] = Canvas.marginY;
                                        areaH[0] = 0;
                                        areaW[0] = 0;
                                        areaX[8] = backX;
                                        areaY[8] = backY;
                                        areaH[8] = 0;
                                        areaW[8] = 0;
                                        int originX = Canvas.originX;
                                        areaX[1] = originX + 82;
                                        int buttonY = areaY[1] = Canvas.originY + screenHeight - 102 + 20 + 60;
                                        areaW[1] = 70;
                                        areaH[1] = 60;
                                        areaX[2] = originX + 407 + 60;
                                        areaY[2] = buttonY;
                                        areaW[2] = 70;
                                        areaH[2] = 60;
                                        Canvas.setTouchAreas(areaX, areaY, areaW, areaH);
                                        ByteReader.setTouchAreas(Canvas.touchX, Canvas.touchY, Canvas.touchWidth, Canvas.touchHeight);
                                    } else if (action == 6) {
                                        updateAds(1);
                                        phase = 4;
                                        subState = 5;
                                        Game.state = 0;
                                        hardMode = true;
                                        gameOver = false;
                                        startLevel(lastLevel, true);
                                        menuIndex = 0;
                                        Game.screenState = 11;
                                        phase = 6;
                                        subState = 0;
                                        for (int k = 0; k < 3; k++) {
                                            assignedIds[k] = -1;
                                        }
                                        selectedCount = 0;
                                        gameState = 0;
                                        waitFrames = 10;
                                        padActive = false;
                                        int[] softKeys = new int[9];
                                        softKeys[0] = 10;
                                        softKeys[1] = 8;
                                        softKeys[2] = 9;
                                        softKeys[3] = 11;
                                        softKeys[4] = 12;
                                        softKeys[5] = 13;
                                        ByteReader.setKeys(softKeys);
                                        int[] areaX = new int[10];
                                        int[] areaY = new int[10];
                                        int[] areaW = new int[10];
                                        int[] areaH = new int[10];
                                        padActive = false;
                                        areaX[0] = -Canvas.marginX;
                                        areaY[0] = Canvas.marginY;
                                        areaH[0] = 0;
                                        areaW[0] = 0;
                                        int originX = Canvas.originX;
                                        int column1 = areaX[1] = originX + 100;
                                        int originY = Canvas.originY;
                                        int row1 = originY + 87;
                                        areaY[1] = row1;
                                        areaW[1] = 70;
                                        areaH[1] = 70;
                                        int column3 = areaX[2] = originX + 350 + 37;
                                        areaY[2] = row1;
                                        areaW[2] = 70;
                                        areaH[2] = 70;
                                        int column2 = areaX[3] = originX + 210 + 37;
                                        areaY[3] = row1;
                                        areaW[3] = 70;
                                        areaH[3] = 70;
                                        areaX[4] = column1;
                                        int row2 = originY + 187 + 70;
                                        areaY[4] = row2;
                                        areaW[4] = 70;
                                        areaH[4] = 70;
                                        areaX[5] = column2;
                                        areaY[5] = row2;
                                        areaW[5] = 70;
                                        areaH[5] = 70;
                                        areaX[6] = column3;
                                        areaY[6] = row2;
                                        areaW[6] = 70;
                                        areaH[6] = 70;
                                        Canvas.setTouchAreas(areaX, areaY, areaW, areaH);
                                        ByteReader.setTouchAreas(Canvas.touchX, Canvas.touchY, Canvas.touchWidth, Canvas.touchHeight);
                                    }
                                }
                            }
                        }
                    } else if (!gamePaused) {
                        if (Game.screenState == 20) {
                            // bonusTimer 20 lasts one frame: the next frame clears it and reopens
                            // gameScreen.
                            if (this.bonusTimer == 20) {
                                this.bonusTimer = 0;
                                startLevel(defaultLevel, false);
                            } else if (!keyInput.isPressed(23) && !keyInput.isPressed(17)) {
                                keyInput.isPressed(12);
                            } else if (padActive) {
                                this.bonusTimer = 20;
                                textScroll = 1;
                            }
                        }
                    }
                }
                renderFrame(gl);
                keyInput.endFrame();
            }
            // keep a steady frame rate: sleep most of the remaining time, then spin
            long nanoTime = System.nanoTime();
            long elapsed = nanoTime - this.lastFrameTime;
            long remaining = frameIntervalNanos - elapsed;
            // With frameIntervalNanos at 33,333,333 ns and 10 ms already spent, remaining is about 23.3
            // ms. The thread sleeps 8 ms (the division truncates) and spins the last 15 ms or so,
            // so a late wake from sleep cannot push past the frame.
            if (remaining > 15000000L) {
                try {
                    Thread.sleep((remaining - 15000000L) / 1000000L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            while (System.nanoTime() - nanoTime < remaining) {}
            this.lastFrameTime = System.nanoTime();
        }
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        activity.viewWidth = width;
        activity.viewHeight = height;
        Canvas.surfaceWidth = width;
        Canvas.surfaceHeight = height;
        Canvas.setViewport(gl, activity.viewWidth, activity.viewHeight, 480, 320);
        Canvas.originX = 0;
        Canvas.originY = 0;
        Canvas.width = 480;
        Canvas.height = 320;
        Canvas.scaleX = (float) 480 / Canvas.surfaceWidth;
        Canvas.scaleY = (float) 320 / Canvas.surfaceHeight;
        screenWidth = 480;
        screenHeight = 320;
        try {
            if (adManager != null) {
                canvas.setTopOffset(0);
                AdManager ads = adManager;
                if (ads.bannerEnabled && ads.initStarted && ads.bannerLoadState != 0 && ads.bannerShown) {
                    if (ads.bannerLoadState >= 3) {
                        ads.scheduleHideBanner();
                        canvas.setTopOffset(0);
                    } else {
                        canvas.setTopOffset(this.bannerHeight);
                    }
                } else {
                    canvas.setTopOffset(0);
                }
            }
        } catch (Exception e) {}
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        canvas.init(gl, glContext, activity.viewWidth, activity.viewHeight);
        Canvas.originX = 0;
        Canvas.originY = 0;
        Canvas.width = 480;
        Canvas.height = 320;
        Canvas.scaleX = (float) 480 / Canvas.surfaceWidth;
        Canvas.scaleY = (float) 320 / Canvas.surfaceHeight;
        screenWidth = 480;
        screenHeight = 320;
        if (playState == 1) {
            setPlayState(2);
            if (!timerStarted) {
                timerStarted = true;
                new Timer().schedule(new RenderTimerTask(this), 0L, 34L);
            }
        }
    }

    final void addAction(ObjectEntry action) {
        int count = spriteCount;
        if (count >= 64) {
            return;
        }
        sprites[count] = action;
        count++;
        spriteCount = count;
    }

    final void updateAds(int request) {
        AdManager ads = adManager;
        bannerHeight = ads.bannerHeight;
        bannerHidden = false;
        lowFps = false;
        lowFpsFrames = 0;
        if (request != 0) {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) ads.activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable()) {
                adsActive = 1;
                lastBannerTime = System.currentTimeMillis();
                canvas.setTopOffset(bannerHeight);
                // the handler (main looper) shows the banner: message 6
                messageHandler.sendEmptyMessage(6);
                return;
            }
        }
        canvas.setTopOffset(0);
        messageHandler.sendEmptyMessage(7);
        adsActive = 0;
    }

    /**
     * animFrames must hold at least two entries. animFrames[1] starts at the right edge of the
     * 480-wide view.
     */
    final void endHand() {
        screenState = 11;
        phase = 11;
        subState = 0;
        state = 10;
        animFrames[1] = Canvas.width;
        soundPlayer.playMusic(4, true, false);
        animFrame = 0;
    }

    final void drawResults() {
        int centerX = Canvas.width >> 1;
        Sprite title = SpriteLoader.loadImage(133);
        canvas.drawImage(title, Canvas.width - title.getWidth() >> 1, 140 - title.getHeight());
        Sprite leftLabel = SpriteLoader.loadImage(177);
        canvas.drawImage(leftLabel, centerX - leftLabel.getWidth() - 40, 30);
        Sprite rightLabel = SpriteLoader.loadImage(178);
        canvas.drawImage(rightLabel, centerX + 60, 30);
        Sprite sparkle = SpriteLoader.loadImage(35);
        canvas.drawFrame(sparkle, (GameUtils.frameCount & 7) >> 1, 22, 22, centerX - 140, 30);
        int tick = GameUtils.frameCount;
        int rows = 4;
        canvas.drawFrame(sparkle, (tick + 4 & 7) >> 1, 22, 22, centerX - 70, 30);
        canvas.drawFrame(sparkle, (GameUtils.frameCount + 2 & 7) >> 1, 22, 22, centerX + 110, 22);
        canvas.drawFrame(sparkle, (GameUtils.frameCount + 6 & 7) >> 1, 22, 22, centerX + 50, 50);
        drawPanel(96, 120, 12, 9, 77);
        byte ticks = this.resultTicks;
        int firstRow;
        if (ticks < 58) {
            firstRow = ticks / 19;
        } else {
            firstRow = resultStartRow;
        }
        if (ticks <= 57) {
            rows = 5;
        }
        for (int row = 0; row < rows; row++) {
            int index = row + firstRow;
            if (index < 7) {
                Sprite rowFrame = SpriteLoader.loadImage(45);
                int rowOffset = row * 36;
                int rowY = rowOffset + 132;
                canvas.drawFrame(rowFrame, 0, 28, 34, 134, rowY);
                canvas.drawFrame(rowFrame, 1, 28, 34, 198, rowY);
                Sprite rowIcon = SpriteLoader.loadImage(43);
                canvas.drawFrame(rowIcon, index, 30, 28, 166, rowOffset + 136);
                GameUtils.drawFormattedNumber(244, rowOffset + 144, 2, Game.stageScores[index], 1, canvas, imageBank);
            } else if (this.resultTicks < 60) {
                resultStartRow = (byte) firstRow;
                this.resultTicks = 60;
            }
        }
        int titleX = Canvas.width >> 1;
        SpriteLoader.drawSprite(15, 2, titleX, 120, 0);
        byte currentTicks = this.resultTicks;
        if (currentTicks > 57) {
            int index = 0;
            int total = 0;
            while (true) {
                int[] scores = Game.stageScores;
                // The last entry of stageScores is left out of the total.
                if (index >= scores.length - 1) {
                    break;
                }
                total += scores[index];
                index++;
            }
            Sprite totalLabel = SpriteLoader.loadImage(195);
            canvas.drawImage(totalLabel, 134, 284);
            GameUtils.drawDigits(244, 300, total, 3, 0, canvas, imageBank);
            Sprite arrows = SpriteLoader.loadImage(46);
            canvas.drawRegion(arrows, 0, 0, 26, 20, 324, 140);
            canvas.drawRegion(arrows, 0, 20, 26, 20, 324, 264);
            SpriteData sprite = drawCommands[0];
            sprite.scriptGroup = 1;
            sprite.scriptIndex = 0;
            GameUtils.runCommands(sprite);
            drawObject(drawCommands[0], Canvas.width - 48, Canvas.height - 50, 0);
            byte latestTicks = this.resultTicks;
            if (latestTicks < 60) {
                this.resultTicks = (byte) (latestTicks + 1);
            }
            return;
        }
        this.resultTicks = (byte) (currentTicks + 1);
    }

    /**
     * Clears animFrames before the match is reset. playerWon 1 creates the setup with 2, and any
     * other value with 4.
     */
    final void startEnding() {
        screenState = 13;
        state = 0;
        subState = 0;
        phase = 0;
        int i = 0;
        while (true) {
            int[] values = animFrames;
            if (i >= values.length) {
                break;
            }
            values[i] = 0;
            i++;
        }
        if (playerWon == 1) {
            Match.setup = AssetLoader.create(2);
        } else {
            Match.setup = AssetLoader.create(4);
        }
        soundPlayer.playMusic(12, true, false);
        endingScroll = 0;
        resetSlots();
    }
}
