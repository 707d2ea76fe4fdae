package com.dalrevan.ShangHaiBig2Lite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.util.Random;

import engine.Graphics;
import engine.GraphicsContext;
import engine.InputState;
import engine.SoundManager;
import engine.TextureManager;

public final class Game implements GLSurfaceView.Renderer
{
   public static ShangHaiBig2Lite gameActivity;
   static int roundIndex;
   static int roundCount;
   static int winnerSeat;
   static int[] seatScores;
   static int[] seatRanking;
   static boolean roundOver;
   static int lastPlayedSeat;
   static androidx.browser.customtabs.a_2 browserHelper = new androidx.browser.customtabs.a_2();
   static ScreenLayer screenLayer = new ScreenLayer();
   static TextLayer textLayer = new TextLayer();
   public static boolean isPaused = false;
   public static boolean isStopped = false;
   public static boolean isFullVersion = false;
   public static boolean isPlayerTurn = false;
   public static boolean soundOn = true;
   static int rowCount = 10;
   static int spriteDataCount = 20;
   static TextureManager textureManager = new TextureManager();
   static InputState keyInput = new InputState();
   static GraphicsContext graphicsContext = new GraphicsContext();
   static SoundManager soundManager = new SoundManager();
   static ImageBank imageBank = new ImageBank();
   static Panel mainPanel = new Panel();
   /**
    * The pool length matches spriteDataCount (20). Change both together.
    */
   static SpriteData[] spriteDataPool = new SpriteData[20];
   static TextLayer overlayLayer = new TextLayer();
   static Graphics graphics;
   static int spriteCount;
   static TileSet[] cardSprites;
   static TileSet[] tileSets;
   static PlayerInfo[] players;
   static ScoreBoard scoreBoard;
   static ScoreBoard[] scoreBoards;
   static TableView tableView;
   static Panel[] panels;
   static ResultView resultView;
   static ButtonItem[][] buttonGrid;
   static ButtonItem primaryButton;
   static ButtonItem secondaryButton;
   static int seatCount;
   static int[] statCounters;
   static int[] rankTotals;
   static int[] rankCounts;
   static int rankCountTotal;
   static int[] seatPoints;
   static int[][] seatStats;
   static int[][] combos;
   static final int[] groupLimits;
   static final int[] comboOrder;
   static final int[] comboSizes;
   static final int[] comboWidths;
   static int totalWins;
   static int totalLosses;
   static int totalGames;
   static int totalScore;
   static int[] scratch;
   static byte[] soundFlags;
   static byte[] saveBuffer;
   public static int speedLevel;
   public static int lastLevel;
   static int counterA;
   static int counterB;
   static int defaultPlayCount;
   static int selectedIndex;
   static int nextMode;
   static int difficulty;
   static int savedDifficulty;
   static String homepageUrl;
   static int[] seatMap;
   static final int[][] layoutTable;
   public static long lastCheckTime;
   int[][] handGroups;
   int[] handSizes;
   int[][] playHistory;
   int[] playCounts;
   int[] passMarks;
   boolean hintShown;
   byte turnSeat;
   byte leadSeat;
   int pointerX;
   int pointerY;
   private TextView statusLabel;
   private Paint paint;
   private AdManager gameView;
   public ProgressDialog loadingDialog;
   int holdTime;
   int holdIndex;
   public int frameRate = 1;
   /**
    * The no-argument Handler binds to the Looper of the thread that constructs Game. That thread
    * must have one, and the dialogs shown here run on it.
    */
   public Handler messageHandler = new Handler() {
      @Override
      public final void handleMessage(Message message) {
         switch(message.what) {
            case 1:
               Game gg = Game.this;
               // The dialog is built on the static gameActivity, so it uses whichever activity the
               // most recently constructed Game stored. Its buttons and cancel action each get a
               // listener holding this Game.
               new AlertDialog.Builder(Game.gameActivity).setTitle("\u96e2\u958b\u904a\u6232").setMessage("\u662f\u5426\u78ba\u5b9a\u96e2\u958b\u904a\u6232 ?").setPositiveButton("\u662f", new ExitClickListener(gg)).setNegativeButton("\u5426", new PositiveClickListener(gg)).setOnCancelListener(new CancelClickListener(gg)).show();
               // Changing what only affects the message object itself. super.handleMessage still
               // receives it after the switch.
               message.what = 10;
               break;
            case 6:
               Game.this.gameView.scheduleShowBanner();
               break;
            case 7:
               Game.this.gameView.scheduleHideBanner();
               break;
            case 8:
               Game.this.showLoading();
               break;
            // This dismisses a loadingDialog that this class only assigns through showLoading.
            // Send message 8 before message 11.
            case 11:
               Game.this.loadingDialog.dismiss();
            default:
         }

         super.handleMessage(message);
      }
   };
   int frameCount = 0;
   /**
    * This is one frame at 30 fps, since 1,000,000,000 / 30 = 33,333,333 ns.
    */
   private long frameIntervalNanos = 33333333L;
   long lastFrameTime = 0L;
   boolean isPaused2 = false;
   byte animSpeed = 3;
   byte animStep = 3;
   int animTick = 0;
   boolean soundEnabled = false;
   int hoverIndex = 0;
   int addSprite = 0;
   int currentY = 0;
   int currentX = 0;
   float[] scaleFactors = {1.0F, 1.0F};
   int offsetX = 0;
   int offsetY = 0;
   int touchX = 0;
   int touchY = 0;
   float zoom = 1.0F;
   int dragStart = 0;
   int animFrame2 = 0;
   boolean animating = false;
   int delayCounter = 0;
   ObjectEntry[] sprites = new ObjectEntry[64];
   int[][] handCards;
   int[] cardCounts;
   int selectedCard;
   byte dealerSeat;
   byte currentSeat;
   boolean[] passed;
   int[] selectedCards;
   int[] playedCards;
   int[][] cardPositions;
   int[] savedState;
   int[][] seatCombos;
   int[] lastTouch;
   Random random;
   StringBuffer textBuffer;
   TouchState touchState;
   boolean dragging;
   boolean firstDeal;
   boolean hintActive;
   HintState hintState;
   HandState handState;
   HandState opponentState;
   SpriteData[] effectSprites;
   final int[] directionMasks;
   final int[] directionFlags;
   final int[] directionFrames;
   final int[] directionDx;
   final int[] directionDy;
   int scrollX;
   int scrollY;
   int scrollSpeed;
   TurnRecord turnRecord;
   boolean firstFrame;
   int tickCount;
   int waitTicks;
   int pickedIndex;
   int[] seatTimers;
   int timerIndex;
   boolean timerRunning;
   int blinkTick;
   int blinkPhase;
   boolean blinkOn;
   int menuIndex;
   int menuScroll;
   int menuTarget;
   int menuRows;
   int[] pageIndex;
   int[] pageCounts;
   int tabIndex;
   int tabCount;
   int listTop;
   int listOffset;
   byte[] rankDigits;
   short[] rankValues;
   final int[] buttonX;
   final int[] buttonY;
   int buttonPressed;
   int buttonFocus;
   byte dialogType;
   final byte[] turnOrder;
   byte[] iconFrames;
   final short[] iconX;
   final short[] iconWidth;
   byte[] labelFrames;
   short[] labelX;
   short[] labelY;
   short bonus;
   byte bonusStep;
   byte bonusFrame;
   int bonusX;
   int bonusY;
   int bonusTimer;
   boolean bonusVisible;
   float dimAlpha;
   boolean dimmed;
   int dimTimer;
   boolean shaking;
   int shakeTimer;
   byte fadeMode;
   byte fadeStep;
   byte fadeTarget;
   int lineHeight;
   int textWidth;
   int textScroll;
   byte textState;
   int textTimer;
   int textDelay;
   boolean autoPlay;
   boolean quickPlay;
   int autoTimer;
   ShangHaiBig2Lite activity;

   static {
      graphics = new Graphics(graphicsContext);
      spriteCount = 0;
      // cardSprites holds 104 entries, twice the 52 card ids that takeCard matches modulo 52.
      cardSprites = new TileSet[104];
      tileSets = new TileSet[13];
      players = new PlayerInfo[4];
      scoreBoard = new ScoreBoard();
      scoreBoards = new ScoreBoard[5];
      tableView = new TableView();
      Object sharedState = ScreenLayer.sharedState;
      panels = new Panel[3];
      resultView = new ResultView();
      buttonGrid = new ButtonItem[3][3];
      primaryButton = new ButtonItem();
      secondaryButton = new ButtonItem();
      seatCount = 4;
      statCounters = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
      rankTotals = new int[3];
      rankCounts = new int[14];
      rankCountTotal = 0;
      seatPoints = new int[4];
      seatStats = new int[4][3];
      combos = new int[15][2];
      // 3 + 5 + 5 = 13, the length of each row of handCards.
      groupLimits = new int[]{3, 5, 5};
      // comboOrder holds each of 0..8 exactly once. It lines up with the nine-entry comboSizes and
      // comboWidths, so edit all three together.
      comboOrder = new int[]{0, 5, 1, 4, 3, 6, 2, 7, 8};
      comboSizes = new int[]{2, 4, 3, 5, 5, 5, 5, 5, 1};
      comboWidths = new int[]{2, 3, 5, 5, 5, 4, 5, 5, 1};
      totalWins = 0;
      totalLosses = 0;
      totalGames = 0;
      totalScore = 0;
      scratch = new int[10];
      soundFlags = new byte[]{1, -1, 3, 0};
      saveBuffer = new byte[292];
      speedLevel = 1;
      lastLevel = 8;
      counterA = 0;
      counterB = 0;
      defaultPlayCount = 5;
      selectedIndex = 0;
      nextMode = 2;
      difficulty = 9;
      savedDifficulty = 9;
      homepageUrl = "http://games.example";
      // This starts as the identity mapping of the four seats.
      seatMap = new int[]{0, 1, 2, 3};
      layoutTable = new int[][]{{0, 0, 0}, {-80, -80, -80}, {200, -100, -100}};
      lastCheckTime = 0L;
   }

   public Game(ShangHaiBig2Lite host) {
      // Per-seat arrays are sized for seatCount 4 and for 13 cards per hand.
      handCards = new int[4][13];
      cardCounts = new int[4];
      selectedCard = 0;
      dealerSeat = 0;
      currentSeat = 0;
      passed = new boolean[4];
      selectedCards = new int[5];
      playedCards = new int[5];
      cardPositions = new int[20][2];
      savedState = new int[10];
      seatCombos = new int[4][3];
      lastTouch = new int[2];
      random = new Random();
      textBuffer = new StringBuffer(32);
      touchState = new TouchState();
      dragging = false;
      firstDeal = true;
      hintActive = false;
      hintState = new HintState();
      handState = new HandState();
      opponentState = new HandState();
      effectSprites = new SpriteData[5];
      float[][] scratchTable = new float[3][20];
      // Entries 4..7 are single steps: mask 1 is dy -1, 2 is dy +1, 4 is dx -1 and 8 is dx +1.
      // Entries 0..3 are diagonals whose masks OR two of those, e.g. 5 = 1|4 with (dx, dy) = (-1,
      // -1). directionDx and directionDy must keep the same order.
      directionMasks = new int[]{5, 9, 10, 6, 1, 2, 4, 8};
      // These values are bits 21, 22 and 23. Entries 0 and 4 set none of them.
      directionFlags = new int[]{0, 2097152, 4194304, 8388608, 0, 4194304, 8388608, 2097152};
      directionFrames = new int[]{53, 53, 53, 53, 52, 52, 52, 52};
      directionDx = new int[]{-1, 1, 1, -1, 0, 0, -1, 1};
      directionDy = new int[]{-1, -1, 1, 1, -1, 1, 0, 0};
      scrollX = 0;
      scrollY = 0;
      scrollSpeed = 0;
      turnRecord = null;
      firstFrame = true;
      tickCount = 0;
      waitTicks = 0;
      pickedIndex = -1;
      seatTimers = new int[4];
      timerIndex = 0;
      timerRunning = false;
      blinkTick = 0;
      blinkPhase = 0;
      blinkOn = false;
      menuIndex = 0;
      menuScroll = 0;
      menuTarget = 0;
      menuRows = 12;
      pageIndex = new int[]{0, 0};
      pageCounts = new int[]{1, 2};
      tabIndex = 0;
      tabCount = 1;
      listTop = 0;
      listOffset = 0;
      rankDigits = new byte[]{0, 0, 0};
      rankValues = new short[]{0, 0, 0};
      // buttonX and buttonY are paired by index, giving four button origins.
      buttonX = new int[]{60, 240, 400, 60};
      buttonY = new int[]{160, 160, 160, 260};
      buttonPressed = 0;
      buttonFocus = 0;
      dialogType = 0;
      turnOrder = new byte[]{2, 1, 3, 4};
      iconFrames = new byte[]{0, 2, 4};
      iconX = new short[]{0, 60, 140};
      iconWidth = new short[]{70, 40, 95};
      labelFrames = new byte[]{0, 2, 4, 0};
      labelX = new short[]{27, 81, 136, 190};
      labelY = new short[]{0, 60, 20, 80};
      bonus = 0;
      bonusStep = 0;
      bonusFrame = 0;
      bonusX = 0;
      bonusY = 0;
      bonusTimer = 0;
      bonusVisible = false;
      dimAlpha = 0.7F;
      dimmed = false;
      dimTimer = 0;
      shaking = false;
      shakeTimer = 0;
      fadeMode = 0;
      fadeStep = 0;
      fadeTarget = 0;
      lineHeight = 34;
      textWidth = 350;
      textScroll = 0;
      textState = 0;
      textTimer = 0;
      textDelay = 50;
      autoPlay = false;
      quickPlay = false;
      autoTimer = 0;
      activity = host;
      // gameActivity is static, so every new Game replaces the activity seen by the handler and
      // other static code. Both fields are set before initGame() runs.
      gameActivity = host;
      initGame();
   }

   static void copyState(ObjectEntry dst, ObjectEntry src) {
      dst.posX = src.posX;
      dst.posY = src.posY;
      dst.posZ = src.posZ;
      dst.type = src.type;
      dst.frame = src.frame;
      dst.state = src.state;
      dst.timer = src.timer;
      dst.velX = src.velX;
      dst.velY = src.velY;
      dst.id = src.id;
      SpriteData target = dst.sprite;
      SpriteData source = src.sprite;
      target.x = source.x;
      target.y = source.y;
      target.colorR = source.colorR;
      target.colorG = source.colorG;
      target.colorA = source.colorA;
      target.colorB = source.colorB;
      target.width = source.width;
      target.height = source.height;
      target.srcX = source.srcX;
      target.srcY = source.srcY;
      target.offsetX = source.offsetX;
      target.offsetY = source.offsetY;
      target.srcWidth = source.srcWidth;
      target.srcHeight = source.srcHeight;
      target.rotation = source.rotation;
      target.flags = source.flags;
      target.scaleX = source.scaleX;
      target.scaleY = source.scaleY;
   }

   /**
    * Frees sprite slots 0..127, then the images. The gc call is only a request to the runtime.
    */
   static void releaseResources() {
      for(int index = 0; index < 128; index++) {
         ImageBank.releaseSprite(index);
      }

      ImageBank.releaseImages();
      System.gc();
   }

   static boolean hasSpecialCombo() {
      return keyInput.isFlagSet(20, nextMode) || keyInput.isFlagSet(15, nextMode);
   }

   // Finds the first card (99 marks an empty slot) matching the given rank and/or suit,
   // a negative value meaning "any"; the slot is emptied and the card returned.
   // Returns -1 only when the search ended at slot 52.
   static int takeCard(int[] cards, int rank, int suit) {
      int index = 0;
      if (suit < 0 && rank < 0) {
         // With neither given, this stops at the first non-empty slot.
         for (; index < TileSet.cardTotal && cards[index] == 99; index++) {}
      } else {
         // With only a suit given, a card matches on card / 13. With only a rank given, it matches
         // on card % 13. Card 27, for example, has rank 1 and suit 2.
         int divisor = 13;
         if (suit < 0) {
            suit = rank;
         } else if (rank >= 0) {
            // With both given, the exact card id is suit * 13 + rank, compared modulo 52. Rank 2
            // and suit 3 give 41, so values 41 and 93 both match.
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
      // A failed search leaves index at TileSet.cardTotal, so this yields -1 only when that total
      // is 52.
      if (index == 52) {
         result = -1;
      } else {
         result = cards[index];
         // The slot becomes 99 so the same card cannot be taken twice.
         cards[index] = 99;
      }
      return result;
   }

   static boolean hasOtherSpecialCombo() {
      return keyInput.isFlagSet(19, nextMode) || keyInput.isFlagSet(9, nextMode);
   }
}
