/*
 * Runs a single-player blackjack game on a SurfaceView. The inner thread owns all table state,
 * loads and scales the art, and in its loop draws a frame and then advances the moving card, while
 * the view passes touch, key, focus and surface events to it. Input, sizing and each frame lock
 * the SurfaceHolder, so state never changes halfway through a frame. A round moves through
 * gamestate values: betting, dealing player, dealer, player, dealer with the last card face down,
 * the player's choices, then the dealer drawing to 17 and checkWin settling. Ad banners are
 * switched by messages to a Handler built in the view's constructor, so the game thread never
 * touches the ad views itself.
 */
package com.zalsarix.blackjackfever;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.ads.AdView;
import com.mobclix.android.sdk.MobclixIABRectangleMAdView;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Random;

/**
 * View that draws the blackjack table and forwards touch and key input to the
 * game thread, which runs separately from the main UI thread.
 */
public class BlackjackfeverView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Game thread holding every piece of table state. Its input and sizing methods take the same
	 * SurfaceHolder lock that run holds for a whole frame, so a touch or resize cannot land
	 * between the drawing and the update of one frame.
	 */
	class BlackjackfeverThread extends Thread {
    	
    	/**
    	 * Source for shuffleCards; every InitializeVars call replaces it, so restart and New Game
    	 * get a fresh one.
    	 */
    	private Random generator;
    	
    	/**
    	 * Rebuilt for each flipping card inside doDraw; the fields only hold the most recent one.
    	 */
    	Camera camera;
    	Matrix matrix;
    	private Bitmap mSpriteFacebook;
    	private Bitmap mSpriteTwitter;
    	private Bitmap mSpriteCreditsFrameSmall;
    	private Bitmap mSpriteCreditsFrameWide;
    	private Bitmap mSpriteMenuback;
    	private Bitmap mSpriteWinback;
    	private Bitmap mSpriteButtonMenu;
    	private Bitmap mSpriteButtonYes;
    	private Bitmap mSpriteButtonNo;
    	private Bitmap mSpriteBackground;
    	private Bitmap mSpritePromo1;
    	private Bitmap mSpritePromo2;
    	private Bitmap mSpriteBackgroundMenu;
    	private Bitmap mSpriteHold;
    	private Bitmap mSpritePaytable;
    	private Bitmap mSpriteButtonDeal;
    	private Bitmap mSpriteButtonHit;
    	private Bitmap mSpriteButtonDouble;
    	private Bitmap mSpriteButtonStand;
    	private Bitmap mSpriteButtonCoin1;
    	private Bitmap mSpriteButtonCoin2;
    	private Bitmap mSpriteButtonCoin3;
    	private Bitmap mSpriteButtonCoin4;
    	/**
    	 * 53 card images: index (suit-1)*13+(rank-1) for 0..51, and index 52 is the card back,
    	 * because getCardID matches no face for 52.
    	 */
    	private Bitmap[] mSpriteCard;
    	/**
    	 * Sheet handed to the font helper; setSurfaceSize rescales it to a fixed 400 by 490
    	 * whatever the canvas size is.
    	 */
    	private Bitmap mFontImage;
    	
    	/**
    	 * Touch and draw areas are computed only in setSurfaceSize from 800 by 480 reference
    	 * coordinates, so they stay null until the first surface size arrives.
    	 */
    	Rect rectButtonMenu;
    	Rect rectButtonDeal;
    	Rect rectButtonHit;
    	Rect rectButtonStand;
    	Rect rectButtonDouble;
    	Rect rectButtonCoin1;
    	Rect rectButtonCoin2;
    	Rect rectButtonCoin3;
    	Rect rectButtonCoin4;
    	Rect rectCreditsFrameWide;
    	Rect rectCreditsFramePlayer;
    	Rect rectCreditsFrameDealer;
    	
    	private int mCanvasHeight;
    	private int mCanvasWidth; 
    	/**
    	 * Canvas size divided by the 800 by 480 layout that every hard-coded position in this
    	 * class is written for.
    	 */
    	float scaleX;
    	float scaleY;
    	Handler mHandler;
    	/**
    	 * Time of the previous update; the gap from it to now is how far cardTimer counts down.
    	 */
    	private long mLastTime;
    	/**
    	 * Loop condition of run; while it is false the loop ends after the current frame.
    	 */
    	private boolean mRun;
    	private SurfaceHolder mSurfaceHolder;
    	private SharedPreferences preferences;
    	/**
    	 * Font helper built by initializeFonts, so it exists only after the first setSurfaceSize;
    	 * doDraw uses it for every state above 0.
    	 */
    	bitmapFont emmett;
    	
    	/**
    	 * Ten entries per difficulty, best first, read from preferences keys such as scoreeasy0 to
    	 * scoreeasy9; scores are stored as longs and cast to int here.
    	 */
    	private int[] hiscorelisteasy_score;
    	private int[] hiscorelistmedium_score;
    	private int[] hiscorelisthard_score;
    	private String hiscorelisteasy_name[];
    	private String hiscorelistmedium_name[];
    	private String hiscorelisthard_name[];
    	
    	/**
    	 * Gates playSound; both menus toggle it and save it under the key Sound.
    	 */
    	private boolean mSound;
    	/**
    	 * Row 0 is the dealer and row 1 the player; each slot holds a card as (suit 1..4, rank
    	 * 1..13) copied from the deck by shuffleCards, so a round has at most ten cards per side.
    	 */
    	Point[][] cardBoard;
    	/**
    	 * Entries 0..51 hold every suit and rank once; entry 52 stays at (0,0) and is never moved,
    	 * because the shuffle only picks indices below 52.
    	 */
    	Point[] cardDeck;
    	boolean[] cardHold;
        
    	/**
    	 * 0 title, 10 main menu, 1 betting, 2 a card in motion, 3 waiting for the player, 5 pause
    	 * menu. doDraw, update and doTouchEvent all branch on it.
    	 */
    	private int gamestate;
    	int cardCounter;
    	/**
    	 * Stays 1 here; checkWin divides the payout by it to pick a win sound.
    	 */
    	int betLine;
    	/**
    	 * Bankroll: starts at 100, the bet is taken on Deal and on a double or insurance, and
    	 * checkWin adds payouts.
    	 */
    	long credits;
    	/**
    	 * One countdown in milliseconds shared by whichever card is sliding or flipping; each step
    	 * restarts it at 500, so only one card animates at a time.
    	 */
    	long cardTimer;
    	long logoStart;
    	/**
    	 * Recomputed from scratch by calculatePoints on every frame and after every card lands.
    	 */
    	int pointsDealer;
    	int pointsPlayer;
    	/**
    	 * Cards counted per side. Around the hole card's reveal the dealer count is lowered by one
    	 * and then raised again when the flip ends.
    	 */
    	int cardsDealer;
    	int cardsPlayer;
    	/**
    	 * Becomes 1 when the player stands, doubles or faces a revealed ten-valued hole card; from
    	 * then on the hole card counts and the dealer draws.
    	 */
    	int dealerPlaying;
    	/**
    	 * Extra stake paid when doubling down; it is added to creditsBet both for the bet display
    	 * and for the payout.
    	 */
    	int creditsBonus;
    	/**
    	 * Kept across rounds: startGame does not clear it, so the next Deal takes the same amount
    	 * again unless the player changes it.
    	 */
    	int creditsBet;
    	/**
    	 * Set once a round is settled. checkWin can run on many frames for one bust, and this flag
    	 * keeps it to one payout and one sound.
    	 */
    	boolean winPaid;
    	/**
    	 * 0 for a normal hand, 1 after a double down, which makes update send the dealer in right
    	 * after the single extra card.
    	 */
    	int gameMode;
    	/**
    	 * 0 not yet asked or answered, 1 bought, 2 declined or no longer offered.
    	 */
    	int insurance;
    	/**
    	 * State restored by Continue or Back from the pause menu.
    	 */
    	int oldgamestate;
    	/**
    	 * labelWin is the text on the centre banner, and null hides the banner.
    	 */
    	String labelText;
    	String labelWin;
    	long countdown;
    	
        int[][] cardStatus;
    	
    	/**
    	 * Replaced with new paints by every doDraw and every showMenu4 call.
    	 */
    	Paint mTextPaint1;
        Paint mTextPaint1Shadow;
        /**
         * Position of the last ACTION_DOWN in canvas pixels; hitMenu4 reads mousey from here, not
         * from its own argument.
         */
        private int mousex;
        private int mousey;
        Dialog hiscore;
        Dialog about;
        int counter;
        
        /**
         * Holds the eight samples; soundPoolMap turns the fixed keys 1..8 into the ids the pool
         * returned when loading.
         */
        private SoundPool soundPool;
        private HashMap<Integer, Integer> soundPoolMap;
        
        private int mLevel;
        private int difficulty;
        
        private OnClickListener mHiscoreListener = new OnClickListener() {
        	public void onClick(View v) {
        		hiscore.hide();
        	}
        };
    	
    	/**
    	 * The order matters: InitializeVars needs mHandler and allocates the hiscore arrays, so
    	 * the handler is stored first and the preference loop runs last.
    	 */
    	public BlackjackfeverThread(SurfaceHolder surfaceHolder, Context context, final Handler handler) {
    		
    		// get handles to some important objects
    		mSurfaceHolder = surfaceHolder;
    		mHandler = handler;
    		mContext = context;
    		// A stored size of 1 by 1 never matches a real surface, so the first setSurfaceSize
    		// call always scales the art.
    		mCanvasHeight = 1;
    		mCanvasWidth = 1;
    		mRun = false;
    		
    		// Loads unscaled art; nothing is drawable at the right size until setSurfaceSize runs.
    		InitializeGfx(context);        
            InitializeDialogs(context);
            InitializeVars();           
            InitializeSounds(context); 
            
            // Missing keys give a name of one space and a score of 0, so a fresh install shows ten
            // blank entries.
            preferences = context.getSharedPreferences("Highscore",Context.MODE_PRIVATE);
            
            for (int  x = 0; x < 10; x++) {
            	hiscorelisteasy_name[x] = preferences.getString("nameeasy" + x, " ");
            	hiscorelisteasy_score[x] = (int) preferences.getLong("scoreeasy" + x, 0);
            	hiscorelistmedium_name[x] = preferences.getString("namemedium" + x, " ");
            	hiscorelistmedium_score[x] = (int) preferences.getLong("scoremedium" + x, 0);
            	hiscorelisthard_name[x] = preferences.getString("namehard" + x, " ");
            	hiscorelisthard_score[x] = (int) preferences.getLong("scorehard" + x, 0);            	
            }
            
            // Sound defaults to on for a fresh install.
            mSound = preferences.getBoolean("Sound", true);
                        
    	}
    	
    	/**
    	 * Resets a whole game: a new random source, empty hiscore arrays, 100 credits, an ordered
    	 * deck that is then shuffled, and a cleared round in the title state. Restart and New Game
    	 * call it too, so they also send the show-ad message again.
    	 */
    	private void InitializeVars() {
    		int i;
    		int j;
    		generator = new Random();
			hiscorelisteasy_name = new String[10];
			hiscorelistmedium_name = new String[10];
			hiscorelisthard_name = new String[10];
			hiscorelisteasy_score = new int[10];
			hiscorelistmedium_score = new int[10];
			hiscorelisthard_score = new int[10];
	        
            cardHold = new boolean[5];
            betLine = 1;
            credits = 100L;
            cardDeck = new Point[53];
            for (i=0; i<cardDeck.length; i++) {
            	cardDeck[i] = new Point();
            }
            cardStatus = new int[2][10];
            for (j=0; j<2; j++) {
            	for (i=0; i<10; i++) {
            		cardStatus[j][i] = 3;
            	}
            }
            cardBoard = new Point[2][10];
            for (j=0; j<2; j++) {
            	for (i=0; i<10; i++) {
            		cardBoard[j][i] = new Point();
            	}
            }
            labelText = "Welcome!";
            
            // Fills entries 0..51 with suit i+1 and rank j+1. For example, entry 17 is i=1 and
            // j=4, so suit 2, rank 5.
            for (i=0;i<4;i++) {
            	for (j=0;j<13;j++) {
            		cardDeck[i*13+j].x=i+1;
            		cardDeck[i*13+j].y=j+1;
            	}
            }
            
            // Asks the handler to show the ad banner. It needs mHandler already set, so the
            // constructor assigns it before this call.
            Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("viz", View.VISIBLE);
            msg.setData(b);
            mHandler.sendMessage(msg);
            // The game starts on the title screen; startGame then clears the round and shuffles
            // once more.
            gamestate=0;
            shuffleCards();
            labelText = "Welcome!";
            startGame();
    	}

    	
    	/**
    	 * Rebuilds the font helper from mFontImage and the canvas size as they are at the call,
    	 * which is why setSurfaceSize calls it only after rescaling the sheet and storing the new
    	 * size.
    	 */
    	private void initializeFonts() {
    		emmett = new bitmapFont();
    		emmett.setBitmap(mFontImage);
    		emmett.setCanvasDimensions(mCanvasWidth, mCanvasHeight);
    		emmett.addFont(" ", "0021", 0, 370, 440, 25, 20, 12, 0);
    		emmett.addFont("!", "0021", 0, 26, 0, 25, 61, 12, 0);
    		emmett.addFont("#", "0023", 0, 81, 0, 37, 61, 24, 0);
    		emmett.addFont("$", "0024", 0, 118, 0, 34, 61, 20, 0);
    		emmett.addFont("%", "0025", 0, 152, 0, 49, 61, 36, 0);
    		emmett.addFont("&", "0026", 0, 201, 0, 49, 61, 35, -2);
    		emmett.addFont("(", "0028", 0, 271, 0, 25, 61, 11, 0);
    		emmett.addFont(")", "0029", 0, 296, 0, 28, 61, 13, -2);
    		emmett.addFont("*", "002A", 0, 324, 0, 28, 61, 15, 0);
    		emmett.addFont(",", "002C", 0, 352, 0, 23, 61, 10, 0);
    		emmett.addFont("-", "002D", 0, 0, 61, 28, 61, 15, 0);
    		emmett.addFont(".", "002E", 0, 375, 0, 23, 61, 10, 0);
    		emmett.addFont("/", "002F", 0, 28, 61, 29, 61, 15, -2);
    		emmett.addFont("0", "0030", 0, 57, 61, 36, 61, 23, 0);
    		emmett.addFont("1", "0031", 0, 93, 61, 32, 61, 19, 4);
    		emmett.addFont("2", "0032", 0, 125, 61, 36, 61, 22, 0);
    		emmett.addFont("3", "0033", 0, 161, 61, 36, 61, 22, 0);
    		emmett.addFont("4", "0034", 0, 197, 61, 37, 61, 23, -2);
    		emmett.addFont("5", "0035", 0, 234, 61, 36, 61, 23, 0);
    		emmett.addFont("6", "0036", 0, 270, 61, 36, 61, 23, 0);
    		emmett.addFont("7", "0037", 0, 306, 61, 35, 61, 22, 0);
    		emmett.addFont("8", "0038", 0, 341, 61, 36, 61, 23, 0);
    		emmett.addFont("9", "0039", 0, 28, 122, 36, 61, 23, 0);
    		emmett.addFont(":", "003A", 0, 0, 122, 24, 61, 10, 0);
    		emmett.addFont(";", "003B", 0, 0, 183, 23, 61, 10, 0);
    		emmett.addFont("?", "003F", 0, 28, 183, 31, 61, 18, 0);
    		emmett.addFont("A", "0041", 0, 64, 122, 42, 61, 28, 0);
    		emmett.addFont("B", "0042", 0, 106, 122, 39, 61, 26, 0);
    		emmett.addFont("C", "0043", 0, 145, 122, 38, 61, 25, 0);
    		emmett.addFont("D", "0044", 0, 183, 122, 39, 61, 26, 0);
    		emmett.addFont("E", "0045", 0, 28, 244, 35, 61, 21, 0);
    		emmett.addFont("F", "0046", 0, 28, 305, 35, 61, 21, 0);
    		emmett.addFont("G", "0047", 0, 222, 122, 39, 61, 26, 0);
    		emmett.addFont("H", "0048", 0, 261, 122, 41, 61, 27, 0);
    		emmett.addFont("I", "0049", 0, 0, 244, 25, 61, 12, 0);
    		emmett.addFont("J", "004A", 0, 28, 366, 32, 61, 17, -2);
    		emmett.addFont("K", "004B", 0, 302, 122, 38, 61, 24, 0);
    		emmett.addFont("L", "004C", 0, 28, 427, 34, 61, 20, 0);
    		emmett.addFont("M", "004D", 0, 340, 122, 46, 61, 32, 0);
    		emmett.addFont("N", "004E", 0, 64, 183, 41, 61, 27, 0);
    		emmett.addFont("O", "004F", 0, 64, 244, 41, 61, 28, 0);
    		emmett.addFont("P", "0050", 0, 64, 305, 38, 61, 24, 0);
    		emmett.addFont("Q", "0051", 0, 64, 366, 40, 61, 26, 0);
    		emmett.addFont("R", "0052", 0, 64, 427, 39, 61, 25, 0);
    		emmett.addFont("S", "0053", 0, 105, 183, 37, 61, 24, 0);
    		emmett.addFont("T", "0054", 0, 142, 183, 39, 61, 24, -2);
    		emmett.addFont("U", "0055", 0, 181, 183, 40, 61, 26, 0);
    		emmett.addFont("V", "0056", 0, 221, 183, 39, 61, 26, 0);
    		emmett.addFont("W", "0057", 0, 260, 183, 48, 61, 35, 0);
    		emmett.addFont("X", "0058", 0, 308, 183, 39, 61, 26, -2);
    		emmett.addFont("Y", "0059", 0, 347, 183, 38, 61, 24, -2);
    		emmett.addFont("Z", "005A", 0, 142, 244, 38, 61, 25, -2);
    		emmett.addFont("[", "005B", 0, 0, 305, 24, 61, 11, 0);
    		emmett.addFont("]", "005D", 0, 0, 427, 25, 61, 11, 0);
    		emmett.addFont("^", "005E", 0, 105, 244, 26, 61, 12, 0);
    		emmett.addFont("_", "005F", 0, 180, 244, 44, 61, 30, -2);
    		emmett.addFont("`", "0060", 0, 105, 305, 23, 61, 9, 0);
    		emmett.addFont("a", "0061", 0, 105, 366, 34, 61, 20, 0);
    		emmett.addFont("b", "0062", 0, 105, 427, 34, 61, 21, 0);
    		emmett.addFont("c", "0063", 0, 142, 305, 32, 61, 18, 0);
    		emmett.addFont("d", "0064", 0, 142, 366, 36, 61, 22, 0);
    		emmett.addFont("e", "0065", 0, 142, 427, 34, 61, 21, 0);
    		emmett.addFont("f", "0066", 0, 224, 244, 28, 61, 14, -2);
    		emmett.addFont("g", "0067", 0, 252, 244, 36, 61, 23, -2);
    		emmett.addFont("h", "0068", 0, 288, 244, 35, 61, 21, 0);
    		emmett.addFont("i", "0069", 0, 323, 244, 24, 61, 10, 0);
    		emmett.addFont("j", "006A", 0, 347, 244, 29, 61, 13, -4);
    		emmett.addFont("k", "006B", 0, 180, 305, 34, 61, 20, 0);
    		emmett.addFont("l", "006C", 0, 376, 244, 23, 61, 10, 0);
    		emmett.addFont("m", "006D", 0, 214, 305, 46, 61, 33, 0);
    		emmett.addFont("n", "006E", 0, 214, 366, 35, 61, 22, 0);
    		emmett.addFont("o", "006F", 0, 214, 427, 36, 61, 23, 0);
    		emmett.addFont("p", "0070", 0, 180, 366, 34, 61, 21, 0);
    		emmett.addFont("q", "0071", 0, 260, 305, 35, 61, 22, 0);
    		emmett.addFont("r", "0072", 0, 180, 427, 30, 61, 16, 0);
    		emmett.addFont("s", "0073", 0, 295, 305, 32, 61, 19, 0);
    		emmett.addFont("t", "0074", 0, 327, 305, 28, 61, 14, -2);
    		emmett.addFont("u", "0075", 0, 355, 305, 35, 61, 21, 0);
    		emmett.addFont("v", "0076", 0, 260, 366, 34, 61, 21, 0);
    		emmett.addFont("w", "0077", 0, 294, 366, 43, 61, 30, 0);
    		emmett.addFont("x", "0078", 0, 260, 427, 34, 61, 20, 0);
    		emmett.addFont("y", "0079", 0, 294, 427, 36, 61, 23, -2);
    		emmett.addFont("z", "007A", 0, 337, 366, 31, 61, 17, 0);
    		emmett.addFont("{", "007B", 0, 368, 366, 25, 61, 11, -2);
    		emmett.addFont("}", "007D", 0, 337, 427, 26, 61, 13, -2);
    		emmett.addFont("~", "007E", 0, 0, 0, 26, 61, 13, -2);
    	}

    	/**
    	 * Maps the flat index cardColor*13+cardType to one of 52 card drawables for 0..51 and to
    	 * the card back for anything else. InitializeGfx passes 0 as the colour, so the type alone
    	 * is the index: 17 gives the eighteenth face and 52 gives the back.
    	 */
    	int getCardID(int cardColor, int cardType) {
    		int sprite = R.drawable.backside;
    		if (cardColor * 13 + cardType == 0) sprite = R.drawable.c11;
    		else if (cardColor * 13 + cardType == 1) sprite = R.drawable.c12;
    		else if (cardColor * 13 + cardType == 2) sprite = R.drawable.c13;
    		else if (cardColor * 13 + cardType == 3) sprite = R.drawable.c14;
    		else if (cardColor * 13 + cardType == 4) sprite = R.drawable.c15;
    		else if (cardColor * 13 + cardType == 5) sprite = R.drawable.c16;
    		else if (cardColor * 13 + cardType == 6) sprite = R.drawable.c17;
    		else if (cardColor * 13 + cardType == 7) sprite = R.drawable.c18;
    		else if (cardColor * 13 + cardType == 8) sprite = R.drawable.c19;
    		else if (cardColor * 13 + cardType == 9) sprite = R.drawable.c110;
    		else if (cardColor * 13 + cardType == 10) sprite = R.drawable.c111;
    		else if (cardColor * 13 + cardType == 11) sprite = R.drawable.c112;
    		else if (cardColor * 13 + cardType == 12) sprite = R.drawable.c113;
    		else if (cardColor * 13 + cardType == 13) sprite = R.drawable.c21;
    		else if (cardColor * 13 + cardType == 14) sprite = R.drawable.c22;
    		else if (cardColor * 13 + cardType == 15) sprite = R.drawable.c23;
    		else if (cardColor * 13 + cardType == 16) sprite = R.drawable.c24;
    		else if (cardColor * 13 + cardType == 17) sprite = R.drawable.c25;
    		else if (cardColor * 13 + cardType == 18) sprite = R.drawable.c26;
    		else if (cardColor * 13 + cardType == 19) sprite = R.drawable.c27;
    		else if (cardColor * 13 + cardType == 20) sprite = R.drawable.c28;
    		else if (cardColor * 13 + cardType == 21) sprite = R.drawable.c29;
    		else if (cardColor * 13 + cardType == 22) sprite = R.drawable.c210;
    		else if (cardColor * 13 + cardType == 23) sprite = R.drawable.c211;
    		else if (cardColor * 13 + cardType == 24) sprite = R.drawable.c212;
    		else if (cardColor * 13 + cardType == 25) sprite = R.drawable.c213;
    		else if (cardColor * 13 + cardType == 26) sprite = R.drawable.c31;
    		else if (cardColor * 13 + cardType == 27) sprite = R.drawable.c32;
    		else if (cardColor * 13 + cardType == 28) sprite = R.drawable.c33;
    		else if (cardColor * 13 + cardType == 29) sprite = R.drawable.c34;
    		else if (cardColor * 13 + cardType == 30) sprite = R.drawable.c35;
    		else if (cardColor * 13 + cardType == 31) sprite = R.drawable.c36;
    		else if (cardColor * 13 + cardType == 32) sprite = R.drawable.c37;
    		else if (cardColor * 13 + cardType == 33) sprite = R.drawable.c38;
    		else if (cardColor * 13 + cardType == 34) sprite = R.drawable.c39;
    		else if (cardColor * 13 + cardType == 35) sprite = R.drawable.c310;
    		else if (cardColor * 13 + cardType == 36) sprite = R.drawable.c311;
    		else if (cardColor * 13 + cardType == 37) sprite = R.drawable.c312;
    		else if (cardColor * 13 + cardType == 38) sprite = R.drawable.c313;
    		else if (cardColor * 13 + cardType == 39) sprite = R.drawable.c41;
    		else if (cardColor * 13 + cardType == 40) sprite = R.drawable.c42;
    		else if (cardColor * 13 + cardType == 41) sprite = R.drawable.c43;
    		else if (cardColor * 13 + cardType == 42) sprite = R.drawable.c44;
    		else if (cardColor * 13 + cardType == 43) sprite = R.drawable.c45;
    		else if (cardColor * 13 + cardType == 44) sprite = R.drawable.c46;
    		else if (cardColor * 13 + cardType == 45) sprite = R.drawable.c47;
    		else if (cardColor * 13 + cardType == 46) sprite = R.drawable.c48;
    		else if (cardColor * 13 + cardType == 47) sprite = R.drawable.c49;
    		else if (cardColor * 13 + cardType == 48) sprite = R.drawable.c410;
    		else if (cardColor * 13 + cardType == 49) sprite = R.drawable.c411;
    		else if (cardColor * 13 + cardType == 50) sprite = R.drawable.c412;
    		else if (cardColor * 13 + cardType == 51) sprite = R.drawable.c413;
    		return sprite;
    	}
    	
    	/**
    	 * Decodes all art at its packaged size. setSurfaceSize calls this before scaling, so each
    	 * resize starts from the originals rather than from already scaled copies.
    	 */
    	private void InitializeGfx(Context context) {
    		Resources res = context.getResources();
    		mFontImage = BitmapFactory.decodeResource(res, R.drawable.font);
    		
    		mSpriteBackground = BitmapFactory.decodeResource(res, R.drawable.background);
    		mSpriteBackgroundMenu = BitmapFactory.decodeResource(res, R.drawable.background);
    		mSpriteMenuback = BitmapFactory.decodeResource(res, R.drawable.menuback);
    		// Entries follow getCardID's order, so slot 52 is decoded as the card back.
    		mSpriteCard = new Bitmap[53];
    		for (int i=0; i<53; i++) mSpriteCard[i] = BitmapFactory.decodeResource(res, getCardID(0, i));
    		mSpriteButtonDeal = BitmapFactory.decodeResource(res, R.drawable.buttondeal);
    		mSpriteButtonCoin1 = BitmapFactory.decodeResource(res, R.drawable.coin1);
    		mSpriteButtonCoin2 = BitmapFactory.decodeResource(res, R.drawable.coin2);
    		mSpriteButtonCoin3 = BitmapFactory.decodeResource(res, R.drawable.coin3);
    		mSpriteButtonCoin4 = BitmapFactory.decodeResource(res, R.drawable.coin4);
    		mSpriteButtonHit = BitmapFactory.decodeResource(res, R.drawable.buttonhit);
    		mSpriteButtonStand = BitmapFactory.decodeResource(res, R.drawable.buttonstand);
    		mSpriteButtonDouble = BitmapFactory.decodeResource(res, R.drawable.buttondouble);
    		mSpriteButtonYes = BitmapFactory.decodeResource(res, R.drawable.buttonyes);
    		mSpriteButtonNo = BitmapFactory.decodeResource(res, R.drawable.buttonno);
    		mSpriteButtonMenu = BitmapFactory.decodeResource(res, R.drawable.buttonmenu);
    		mSpriteHold = BitmapFactory.decodeResource(res, R.drawable.hold);
    		mSpriteWinback = BitmapFactory.decodeResource(res, R.drawable.winback);
    		mSpritePromo1 = BitmapFactory.decodeResource(res, R.drawable.promo1);
    		mSpritePromo2 = BitmapFactory.decodeResource(res, R.drawable.promo2);
    		mSpriteFacebook = BitmapFactory.decodeResource(res, R.drawable.facebook);
    		mSpriteTwitter = BitmapFactory.decodeResource(res, R.drawable.twitter);
    		mSpriteCreditsFrameSmall = BitmapFactory.decodeResource(res, R.drawable.creditframesmall);
    		mSpriteCreditsFrameWide = BitmapFactory.decodeResource(res, R.drawable.creditframewide);
    	}
    	
    	/**
    	 * Builds the name-entry dialog; its button passes the typed name to setHiscore and returns
    	 * the game to the title screen.
    	 */
    	private void InitializeDialogs(Context context) {
    		// Hiscore Dialog
            hiscore = new Dialog(context);
            hiscore.setContentView(R.layout.hiscore);
            hiscore.setTitle("New entry in hiscorelist!");
            Button button = (Button) hiscore.findViewById(R.id.go_button);
            button.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				EditText nameEditText = (EditText) hiscore.findViewById(R.id.Name);
    				// setHiscore takes the score as its first argument, so mLevel is the value
    				// stored next to the name.
    				setHiscore(mLevel, nameEditText.getText().toString());
    	        	gamestate = 0;
    				hiscore.hide();
    			}
            });
    	}
    	
    	/**
    	 * Creates a pool that plays up to four samples at once on the music stream. Key 2 is used
    	 * for taps, 8 for coins, 7 for card moves, 3 to 6 for win tiers in checkWin, and 1 for
    	 * losses and a cleared bet.
    	 */
    	private void InitializeSounds(Context context) {
    		// Create sound pool
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
            soundPoolMap = new HashMap<Integer, Integer>();
    		// Add game sfx to sound pool
    		soundPoolMap.put(1, soundPool.load(BlackjackfeverView.this.getContext(), R.raw.nocredits, 1));
    		soundPoolMap.put(2, soundPool.load(BlackjackfeverView.this.getContext(), R.raw.select, 1));
    		soundPoolMap.put(3, soundPool.load(BlackjackfeverView.this.getContext(), R.raw.win1, 1));
    		soundPoolMap.put(4, soundPool.load(BlackjackfeverView.this.getContext(), R.raw.win2, 1));
    		soundPoolMap.put(5, soundPool.load(BlackjackfeverView.this.getContext(), R.raw.win3, 1));
    		soundPoolMap.put(6, soundPool.load(BlackjackfeverView.this.getContext(), R.raw.win4, 1));
    		soundPoolMap.put(7, soundPool.load(BlackjackfeverView.this.getContext(), R.raw.flip, 1));
    		soundPoolMap.put(8, soundPool.load(BlackjackfeverView.this.getContext(), R.raw.coin, 1));
    	}

    	/**
    	 * Plays once at normal rate, at the current music-stream volume on both channels, and only
    	 * while sound is on. The key must be 1..8, since no other key has an entry in
    	 * soundPoolMap.
    	 */
    	public void playSound(int sound) {
    		if (mSound) {
	    		AudioManager mgr = (AudioManager)BlackjackfeverView.this.getContext().getSystemService(Context.AUDIO_SERVICE);
	    		int streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
	    		soundPool.play(soundPoolMap.get(sound), streamVolumeCurrent, streamVolumeCurrent, 1, 0, 1f);
    		}
    	}

    	private void playSwitch() {
    		playSound(2);
    	}
    	
        /**
         * Asks the handler to show the ad banner.
         */
    	 public void doStart() {
            // Sends the same message InitializeVars sends; the handler reads viz from the bundle
            // to decide which banner to show.
            synchronized (mSurfaceHolder) {
                Message msg = mHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putInt("viz", View.VISIBLE);
                msg.setData(b);
                mHandler.sendMessage(msg);
            }
        }

		/**
		 * Moves a round in progress to the pause menu and remembers its state. On the title, the
		 * main menu or an existing pause it does nothing, so a second call keeps the saved state.
		 */
		public void pause() {
            synchronized (mSurfaceHolder) {
            	if (gamestate>0 && gamestate!=10 && gamestate!=5) {
            		oldgamestate = gamestate;
            		gamestate = 5; // Game paused
            	}
            }
        }
        
		/**
         * Reinitializes the game and reloads the hiscores and sound setting.
         * 
         * @param savedState Bundle containing the game state
         */
        public synchronized void restoreState(Bundle savedState) {
            // Rebuilds art, dialog, game values and sounds in the constructor's order, releasing
            // the old sound pool before building the new one, then reloads the hiscores and the
            // sound switch.
            synchronized (mSurfaceHolder) {
            	InitializeGfx(BlackjackfeverView.this.mContext);
            	InitializeDialogs(BlackjackfeverView.this.mContext);
            	// Leaves the game on the title screen with 100 credits and requests the ad banner
            	// again.
            	InitializeVars();
            	soundPool.release();
            	InitializeSounds(BlackjackfeverView.this.mContext);
                preferences = BlackjackfeverView.this.mContext.getSharedPreferences("Highscore",Context.MODE_PRIVATE);
                
                for (int  x = 0; x < 10; x++) {
                	hiscorelisteasy_name[x] = preferences.getString("nameeasy" + x, " ");
                	hiscorelisteasy_score[x] = (int) preferences.getLong("scoreeasy" + x, 0);
                	hiscorelistmedium_name[x] = preferences.getString("namemedium" + x, " ");
                	hiscorelistmedium_score[x] = (int) preferences.getLong("scoremedium" + x, 0);
                	hiscorelisthard_name[x] = preferences.getString("namehard" + x, " ");
                	hiscorelisthard_score[x] = (int) preferences.getLong("scorehard" + x, 0);            	
                }

                mSound = preferences.getBoolean("Sound", true);
                gamestate = 0;
            }
        }
        
        /**
         * Each pass draws and then, outside the title screen, advances the timers, all under the
         * holder lock. The loop has no sleep, so animation speed comes from the measured time
         * between updates, not from the frame rate.
         */
        public void run() {
            while (mRun) {
                Canvas c = null;
                try {
                    // lockCanvas returns null when the surface is not available; the finally block
                    // posts only a canvas that was actually locked.
                    c = mSurfaceHolder.lockCanvas();
                    synchronized (mSurfaceHolder) {
                        doDraw(c);
                        // The title screen has no animation, so update, which moves mLastTime,
                        // runs only in other states.
                        if (gamestate > 0) update();
                    }
                } finally {
                    // do this in a finally so that if an exception is thrown
                    // during the above, we don't leave the Surface in an
                    // inconsistent state
                    if (c != null) {
                        mSurfaceHolder.unlockCanvasAndPost(c);
                    }
                }
            }
        }
        
        /**
         * Returns the provided Bundle unchanged.
         * 
         * @return Bundle with this view's state
         */
        public Bundle saveState(Bundle map) {
            synchronized (mSurfaceHolder) {
                return map;
            }
        }
        /**
         * Used to signal the thread whether it should be running or not.
         * Passing true allows the thread to run; passing false will shut it
         * down if it's already running. Calling start() after this was most
         * recently called with false will result in an immediate shutdown.
         * 
         * @param b true to run, false to shut down
         */
        public void setRunning(boolean b) {
            mRun = b;
        }
        
        
        /**
         * Returns a new filtered bitmap with each side multiplied by its factor and truncated, so
         * 150 pixels at 1.6 become 240.
         */
        public Bitmap scaleBitmap(Bitmap mSprite, float scalex, float scaley) {
        	return  Bitmap.createScaledBitmap(mSprite, (int) (mSprite.getWidth()*scalex), (int) (mSprite.getHeight()*scaley), true);
        }
        
        
        /**
         * Returns the sprite's bounds centred on (x, y). A 100 by 60 sprite at (55, 430) gives
         * left 5, top 400, right 105 and bottom 460.
         */
        Rect setRect(Bitmap sprite, int x, int y) {
        	Rect retRect = new Rect();
        	retRect.set(x-sprite.getWidth()/2, y-sprite.getHeight()/2, sprite.getWidth()/2+x, sprite.getHeight()/2+y);
        	return retRect;
        }
        
        /* Callback invoked when the surface dimensions change. */
        public void setSurfaceSize(int width, int height) {
            // synchronized to make sure these all change atomically
            synchronized (mSurfaceHolder) {
            	// The same size again keeps the sprites already scaled for it.
            	if (width == mCanvasWidth && height == mCanvasHeight) return;
            	// Each size scales the art as loaded, not the sprites of the size before.
            	InitializeGfx(BlackjackfeverView.this.mContext);
            	// The size is stored before initializeFonts and the rectangles below read it.
            	mCanvasWidth = width;
                mCanvasHeight = height;
                
                // A 1280 by 720 surface gives scaleX 1.6 and scaleY 1.5; every position below is a
                // reference coordinate times one of these.
                scaleX = ((float)(width))/800;
                scaleY = ((float)(height))/480;
                
                // The font sheet gets a fixed pixel size, independent of the canvas.
                mFontImage = Bitmap.createScaledBitmap(mFontImage, 400, 490, true);
                
                initializeFonts();
                
                mSpriteBackground = scaleBitmap(mSpriteBackground, scaleX, scaleY);
                mSpriteBackgroundMenu = scaleBitmap(mSpriteBackgroundMenu, scaleX, scaleY);
                // The menu panel is drawn at twice the scaled size, and hitMenu4 uses its whole
                // bounds as the tappable area.
                mSpriteMenuback = scaleBitmap(mSpriteMenuback, scaleX*2, scaleY*2);
                mSpriteButtonMenu = scaleBitmap(mSpriteButtonMenu, scaleX, scaleY);
                mSpriteHold = scaleBitmap(mSpriteHold, scaleX, scaleY);
                mSpriteWinback = scaleBitmap(mSpriteWinback, scaleX, scaleY);
                mSpritePromo1 = scaleBitmap(mSpritePromo1, scaleX, scaleY);
                mSpritePromo2 = scaleBitmap(mSpritePromo2, scaleX, scaleY);
                mSpriteFacebook = scaleBitmap(mSpriteFacebook, scaleX, scaleY);
                mSpriteTwitter = scaleBitmap(mSpriteTwitter, scaleX, scaleY);
                mSpriteCreditsFrameSmall = scaleBitmap(mSpriteCreditsFrameSmall, scaleX, scaleY);
                mSpriteCreditsFrameWide = scaleBitmap(mSpriteCreditsFrameWide, scaleX, scaleY);
                mSpriteButtonDeal = scaleBitmap(mSpriteButtonDeal, scaleX, scaleY);
                // Coins use scaleX on both axes, so they keep their proportions on any aspect
                // ratio.
                mSpriteButtonCoin1 = scaleBitmap(mSpriteButtonCoin1, scaleX, scaleX);
                mSpriteButtonCoin2 = scaleBitmap(mSpriteButtonCoin2, scaleX, scaleX);
                mSpriteButtonCoin3 = scaleBitmap(mSpriteButtonCoin3, scaleX, scaleX);
                mSpriteButtonCoin4 = scaleBitmap(mSpriteButtonCoin4, scaleX, scaleX);
                mSpriteButtonHit = scaleBitmap(mSpriteButtonHit, scaleX, scaleY);
                mSpriteButtonStand = scaleBitmap(mSpriteButtonStand, scaleX, scaleY);
                mSpriteButtonDouble = scaleBitmap(mSpriteButtonDouble, scaleX, scaleY);
                mSpriteButtonYes = scaleBitmap(mSpriteButtonYes, scaleX, scaleY);
                mSpriteButtonNo = scaleBitmap(mSpriteButtonNo, scaleX, scaleY);
                
                rectButtonDeal = new Rect();
                // Deal and Hit share one spot. Deal is drawn and tested only in state 1 and Hit
                // only in state 3, so a tap there means one or the other.
                rectButtonDeal = setRect(mSpriteButtonDeal, (int) (55*scaleX), (int) (430*scaleY));
                rectButtonHit = new Rect();
                rectButtonHit = setRect(mSpriteButtonHit, (int) (55*scaleX), (int) (430*scaleY));
                rectButtonStand = new Rect();
                rectButtonStand = setRect(mSpriteButtonStand, (int) (170*scaleX), (int) (430*scaleY));
                rectButtonDouble = new Rect();
                // Double is sized from the Deal sprite and sits 100 reference units above it.
                rectButtonDouble = setRect(mSpriteButtonDeal, (int) (55*scaleX), (int) (330*scaleY));
                
                rectButtonCoin1 = new Rect();
                rectButtonCoin1 = setRect(mSpriteButtonCoin1, (int) (750*scaleX), (int) (430*scaleY));
                rectButtonCoin2 = new Rect();
                rectButtonCoin2 = setRect(mSpriteButtonCoin2, (int) (650*scaleX), (int) (430*scaleY));
                rectButtonCoin3 = new Rect();
                // Coins 3 and 4 take the sizes of coins 1 and 2 and sit one row, 100 reference
                // units, above them.
                rectButtonCoin3 = setRect(mSpriteButtonCoin1, (int) (750*scaleX), (int) (330*scaleY));
                rectButtonCoin4 = new Rect();
                rectButtonCoin4 = setRect(mSpriteButtonCoin2, (int) (650*scaleX), (int) (330*scaleY));
                
                rectButtonMenu = new Rect();
                rectButtonMenu = setRect(mSpriteButtonMenu, (int) (78*scaleX), (int) (50*scaleY));
                
                rectCreditsFrameWide = new Rect();
                rectCreditsFrameWide = setRect(mSpriteCreditsFrameWide, (int) (400*scaleX), (int) (430*scaleY));
                
                // Scaling
   	      		for (int i=0; i<53; i++) {
   	      			// Cards are scaled before the point frames below, which need the scaled card
   	      			// height.
   	      			mSpriteCard[i] = scaleBitmap(mSpriteCard[i], scaleX, scaleY);
   	      		}
                
   	      		rectCreditsFramePlayer = new Rect();
   	      		// Each point frame is centred 25 reference units, scaled by scaleY, left of its
   	      		// row's first card, on that card's top edge. The player row is 150 units below the
   	      		// dealer row, matching doDraw's card layout.
   	      		rectCreditsFramePlayer = setRect(mSpriteCreditsFrameSmall, (int) (mCanvasWidth/2-100*scaleY-25*scaleY), (int) (160*scaleY-mSpriteCard[0].getHeight()/2+150*scaleY));
   	      		
   	      		rectCreditsFrameDealer = new Rect();
   	      		rectCreditsFrameDealer = setRect(mSpriteCreditsFrameSmall, (int) (mCanvasWidth/2-100*scaleY-25*scaleY), (int) (160*scaleY-mSpriteCard[0].getHeight()/2+0*scaleY));
            }
        }
        /**
         * Resumes from a pause.
         */
        public void unpause() {
            // Move the real time clock up to now
            synchronized (mSurfaceHolder) {
                // Puts the clock 100 ms ahead, so the next update sees a delta about 100 ms below
                // the real gap; right after this call that delta is negative, and cardTimer grows
                // by it instead of shrinking.
                mLastTime = System.currentTimeMillis() + 100;
            }
        }
        
        /**
         * Exchanges suit and rank between two deck slots in place, so the Point objects stay where
         * they are. A rank above 13 is logged as a warning but swapped anyway.
         */
        void swapCards(int card1, int card2) {
        	if (cardDeck[card1].y>13 || cardDeck[card2].y>13) {
        		Log.w("swapCards", "card1:" + cardDeck[card1].y + "- card2:" + cardDeck[card2].y);
        	}
        	int swap1 = cardDeck[card1].x;
        	int swap2 = cardDeck[card1].y;
        	cardDeck[card1].x = cardDeck[card2].x;
        	cardDeck[card2].x = swap1;
        	cardDeck[card1].y = cardDeck[card2].y;
        	cardDeck[card2].y = swap2;
        }

        /**
         * Clears one round: it reshuffles, empties every slot, zeroes both totals and card counts,
         * and resets the banner, double-down, insurance and payout flags. Credits and creditsBet
         * are left alone.
         */
        void startGame() {
        	shuffleCards();
        	
        	for (int j=0; j<2; j++) {
            	for (int i=0; i<10; i++) {
            		cardStatus[j][i] = 0;
            	}
            }
        	
        	pointsDealer=0;
        	pointsPlayer=0;
        	cardsDealer=0;
        	cardsPlayer=0;
        	labelWin = null;
        	dealerPlaying=0;
        	creditsBonus=0;
        	gameMode=0;
        	winPaid = false;
        	insurance = 0;
        	
        	
        }
        
        /**
         * Makes 200 swaps between random slots 0..51 of the current deck order, a slot sometimes
         * with itself. It then copies deck slots 0..9 to the dealer row and 10..19 to the player
         * row, so cardCounter ends at 20.
         */
        void shuffleCards() {
        	for (int i=0;i<200;i++)
        		swapCards(generator.nextInt(52), generator.nextInt(52));
        	cardCounter=0;
        	
        	for (int j=0; j<2; j++) {
	        	for (int i=0; i<10; i++) {
	        		cardBoard[j][i].x = cardDeck[j*10+i].x;
	        		cardBoard[j][i].y = cardDeck[j*10+i].y;
	        		cardCounter++;
	        	}
        	}
        }
        
        /**
         * Acts only on ACTION_DOWN and returns true, so the view keeps receiving the rest of each
         * gesture. On the title and main menu the four corner sprites are tested first, each by
         * its drawn size from its own corner. The other branches each handle one gamestate, and a
         * final check lets the menu button pause any playing state.
         */
        public boolean doTouchEvent(MotionEvent event) {
        	GregorianCalendar secondDate; 
        	GregorianCalendar now;
        	Intent intent;
        	Uri uri;
        	
        	if (event.getAction() == MotionEvent.ACTION_DOWN) {
        		synchronized (mSurfaceHolder) {
        			mousex = (int) event.getX();
        			mousey = (int) event.getY();
        			
        			// Left promo banner
        			if ((gamestate == 0 || gamestate == 10) && mousex<mSpritePromo1.getWidth() && mousey<mSpritePromo1.getHeight()) {
        				playSound(2);
        				
        				secondDate = new GregorianCalendar(2013, 4, 1); // 1 May 2013
        				now = new GregorianCalendar();
        				if (now.after(secondDate)) {
        					uri = Uri.parse("market://details?id=com.example.slotfever");
        				}else {
        					uri = Uri.parse("market://details?id=com.example.slotfever");
        				}
        				// ACTION_VIEW through the activity context leaves the choice of app to the
        				// system; the same pattern opens each corner button's address below.
        				intent = new Intent(Intent.ACTION_VIEW, uri);
        				mContext.startActivity(intent);
        				
        			}
        			// Right promo banner
        			else if ((gamestate == 0 || gamestate == 10) && mousex>mCanvasWidth-mSpritePromo2.getWidth() && mousey<mSpritePromo2.getHeight()) {
        				playSound(2);
        				
        				secondDate = new GregorianCalendar(2013, 4, 1); // 1 May 2013
        				now = new GregorianCalendar();
        				if (now.after(secondDate)) {
        					uri = Uri.parse("market://details?id=com.example.pokerfever");
        				}else {
        					uri = Uri.parse("market://details?id=com.example.pokerfever");
        				}
        				intent = new Intent(Intent.ACTION_VIEW, uri);
        				mContext.startActivity(intent);
        				
        			}
        			// Facebook button
                    else if ((gamestate == 0 || gamestate == 10) && mousex<mSpriteFacebook.getWidth() && mousey>mCanvasHeight-mSpriteFacebook.getHeight()) {
                    	playSound(2);
                    	 
        				uri = Uri.parse("http://www.facebook.com/examplegames");
        				
        				intent = new Intent(Intent.ACTION_VIEW, uri);
        				mContext.startActivity(intent);
                    }
                    // Twitter button
                    else if ((gamestate == 0 || gamestate == 10) && mousex>mCanvasWidth-mSpriteTwitter.getWidth() && mousey>mCanvasHeight-mSpriteTwitter.getHeight()) {
                    	playSound(2);
                    	 
        				uri = Uri.parse("https://twitter.com/ExampleGames");
        				
        				intent = new Intent(Intent.ACTION_VIEW, uri);
        				mContext.startActivity(intent);
                    }
        			else if (gamestate == 0) {
        				playSound(2);
        				gamestate = 10;
        			}else if (gamestate == 1) {
            			// Coins add 1, 5 or 10 to the bet, and the fourth coin clears it.
            			int creditsBetAdd = 0;
            			// Coin buttons
            			if (rectButtonCoin1.contains(mousex, mousey)) {
            				playSound(8);
            				creditsBetAdd = 1;
            			}else if (rectButtonCoin2.contains(mousex, mousey)) {
            				playSound(8);
            				creditsBetAdd = 5;
            			}else if (rectButtonCoin3.contains(mousex, mousey)) {
            				playSound(8);
            				creditsBetAdd = 10;
            			}else if (rectButtonCoin4.contains(mousex, mousey)) {
            				playSound(1);
            				creditsBet=0;
            			}
                		// An addition is refused when the bet would exceed credits: with 12
                		// credits and a bet of 5, a 10 coin is rejected because 12 - 15 < 0.
                		if (creditsBetAdd>0 && credits-(creditsBet+creditsBetAdd)>=0) {
                			creditsBet+=creditsBetAdd;
                		}
                		// Button Deal
                		if (rectButtonDeal.contains(mousex, mousey) && credits>=creditsBet) {
                			credits -=creditsBet;
                			startGame();
                			cardTimer = 500L;
                			cardStatus[1][0] = 1;
                			gamestate=2;
                		}
            		}else if (gamestate == 3) {
            			// Check insurance
            			if (getPoints(cardBoard[0][0].y) ==11 && credits >= creditsBet && cardStatus[0][1] == 4 && insurance == 0) {
            				if (rectButtonHit.contains(mousex, mousey)) {
            					insurance = 1;
            					labelWin=null;
            					// Insurance costs the full bet again.
            					credits -= creditsBet;
            					// A ten-valued hole card is revealed at once. cardsDealer drops
            					// from 2 to 1 because the end of the flip in update counts that
            					// card again.
            					if (getPoints(cardBoard[0][1].y) ==10) {
            						dealerPlaying=1;
                        			cardsDealer--;
                        			cardStatus[0][1] = 2; // dealer's card flip
                        			playSound(7);
                        			cardTimer = 500L;
                        			gamestate=2;
                        			labelWin=null;
            					}
            					playSound(2);
            				}else if (rectButtonStand.contains(mousex, mousey)) {
            					insurance = 2;
            					labelWin=null;
            					if (getPoints(cardBoard[0][1].y) ==10) {
            						dealerPlaying=1;
                        			cardsDealer--;
                        			cardStatus[0][1] = 2; // dealer's card flip
                        			cardTimer = 500L;
                        			playSound(7);
                        			gamestate=2;
                        			labelWin = null;
            					}
            					playSound(2);
            				}
                        }else if (rectButtonHit.contains(mousex, mousey)) {
                        	// Sends the next free player slot into motion; setting insurance to 2
                        	// ends the offer for the rest of the round.
                        	cardStatus[1][cardsPlayer] = 1;
                			cardTimer = 500L;
                			playSound(7);
                			gamestate=2;
                			playSound(2);
                			insurance = 2;
                        }else if (rectButtonStand.contains(mousex, mousey)) {
                			// Standing hands play to the dealer: the hole card flips, and update
                			// keeps the dealer drawing below 17.
                			playSound(2);
                			dealerPlaying=1;
                			cardsDealer--;
                			cardStatus[0][1] = 2; // dealer's card flip
                			cardTimer = 500L;
                			playSound(7);
                			gamestate=2;
                			insurance = 0;
                        }else if (rectButtonDouble.contains(mousex, mousey)) {
                			// Doubling puts a second bet into creditsBonus and draws exactly one
                			// card. With gameMode 1, update reveals the dealer right after that
                			// card unless the player has gone over 21.
                			if (credits>=creditsBet) {
                				gameMode=1; // Double down
                				cardStatus[1][cardsPlayer] = 1;
                				creditsBonus = creditsBet;
                				credits -=creditsBet;
                				cardTimer = 500L;
                				playSound(7);
                				gamestate=2;
                				playSound(2);
                				insurance = 0;
                			}else {
                				playSound(1);
                			}
                        }
            		}else if (gamestate == 5) {
            			// Pause menu rows: 1 continues the saved state, 2 toggles and saves sound,
            			// 3 restarts with 100 credits, 4 cashes out to the title.
            			if (hitMenu4(mousex, mousey) == 1) {
            				playSound(2);
            				gamestate = oldgamestate;
            			}else if (hitMenu4(mousex, mousey) == 2) {
            				playSound(2);
            				mSound = (!mSound);
            				SharedPreferences.Editor editor = preferences.edit();
            	            editor.putBoolean("Sound", mSound);
            	            editor.commit();
            			}else if (hitMenu4(mousex, mousey) == 3) {
            				playSound(2);
            				
            				// InitializeVars leaves gamestate at 0, so the state is set to betting
            				// afterwards.
            				InitializeVars();
            				startGame();
            				gamestate=1;
            				labelWin=null;
            			}else if (hitMenu4(mousex, mousey) == 4) {
            				playSound(2);
            				
	            			gamestate = 0;
	            		}
            		}else if (gamestate == 10) {
            			// Main menu rows: 1 new game, 2 sound, 3 open a web page, 4 finish the
            			// activity.
            			if (hitMenu4(mousex, mousey) == 1) {
            				playSound(2);
            				InitializeVars();
            				startGame();
            				gamestate=1;
            				labelWin=null;
            			}else if (hitMenu4(mousex, mousey) == 2) {
            				playSound(2);
            				mSound = (!mSound);
            				SharedPreferences.Editor editor = preferences.edit();
            	            editor.putBoolean("Sound", mSound);
            	            editor.commit();
            			}else if (hitMenu4(mousex, mousey) == 3) {
            				playSound(2);
            				uri = Uri.parse("http://www.games.example/apps/android.php?ref=016");
    		            	intent = new Intent(Intent.ACTION_VIEW, uri);
    		            	mContext.startActivity(intent);
            				
            			}else if (hitMenu4(mousex, mousey) == 4) {
            				playSound(2);
            				((Activity) mContext).finish();
	            		}
            		}
        			// Pause check
            		if (gamestate > 0 && gamestate != 5 && gamestate != 10 && rectButtonMenu.contains(mousex, mousey)) {
            			// Checked after the per-state branches and against the state they leave
            			// behind; oldgamestate keeps the playing state for Continue.
            			playSound(2);
            			oldgamestate = gamestate;
        				gamestate = 5; // Game paused
	                 } 
        		}
                }
                return true;
        		
            }
        
        /**
         * Handles a key-down event.
         * 
         * @param keyCode the key that was pressed
         * @param msg the original event object
         * @return whether the key was used: Menu, and Back but on the title, where Back and the
         *         other keys are left to the activity
         */
        boolean doKeyDown(int keyCode, KeyEvent msg) {
            // Menu on the title opens the main menu and elsewhere calls pause, which ignores the
            // menus themselves.
            synchronized (mSurfaceHolder) {
                  boolean handled = keyCode == KeyEvent.KEYCODE_MENU || (keyCode == KeyEvent.KEYCODE_BACK && gamestate != 0);
                  if (keyCode == KeyEvent.KEYCODE_MENU) {
        				if (gamestate==0) gamestate=10;
        				else pause();
                  }
                  if (keyCode == KeyEvent.KEYCODE_BACK) {
                	  // Back leaves the main menu for the title and the pause menu for the saved
                	  // state; in states 1 to 3 it is consumed without any effect.
                	  if (gamestate==10) gamestate=0;
                	  if (gamestate==5) gamestate=oldgamestate;
              	  }

                return handled;
            }
        }
        
        /**
         * Reports every key release as unused.
         */
        boolean doKeyUp(int keyCode, KeyEvent msg) {
            boolean handled = false;
            synchronized (mSurfaceHolder) {
            }
            return handled;
        }
        
        /**
         * True when the score strictly beats the tenth entry of the table picked by difficulty 1,
         * 2 or 3.
         */
        private boolean checkHiscore(int score) {
        	int[] hiscore_score = new int[10];
    		if (difficulty==1) {hiscore_score = hiscorelisteasy_score;}
    		else if (difficulty==2) {hiscore_score = hiscorelistmedium_score;}
    		else if (difficulty==3) {hiscore_score = hiscorelisthard_score;} 
    		if (score>hiscore_score[9]) {
    			return true;
    		}else {
    			return false;
    		}
        }
        
        /**
         * Inserts the score before the first entry it strictly beats, moves that entry and the
         * rest down one, drops the last, then writes all ten names and scores for that difficulty.
         * For scores 50, 40, 30, a new 45 lands at index 1 and 40 moves to index 2; a score equal
         * to an entry goes below it.
         */
        private void setHiscore(int score, String hiname) {
        	int[] hiscore_score = new int[10];
    		String[] hiscore_name = new String[10];
    		String diff = "easy";
    		if (difficulty==1) {hiscore_score = hiscorelisteasy_score; hiscore_name = hiscorelisteasy_name;diff = "easy";}
    		else if (difficulty==2) {hiscore_score = hiscorelistmedium_score; hiscore_name = hiscorelistmedium_name;diff = "medium";}
    		else if (difficulty==3) {hiscore_score = hiscorelisthard_score; hiscore_name = hiscorelisthard_name;diff = "hard";} 
    		
        	for (int i=0;i<10;i++) {
        		if (score>hiscore_score[i]) {
    				for (int j=9;j>i;j--) {
    					hiscore_score[j] = hiscore_score[j-1];
    					hiscore_name[j] = hiscore_name[j-1];
    				}
    				hiscore_score[i] = score;
    				hiscore_name[i] = hiname;
    				// Setting i to 10 ends the loop after the first insertion.
    				i=10;
    			}
        	}
        	
        	SharedPreferences.Editor editor = preferences.edit();
        	for (int x = 0; x < 10; x++) {
            	editor.putString("name" + diff + x, hiscore_name[x]);
            	editor.putLong("score" + diff + x, hiscore_score[x]); 
            }
            editor.commit();
        }
        
        /**
         * Shows one difficulty's table, picked by the current second modulo 10: 1-3 easy, 4-6
         * medium, and 0 or 7-9 hard, so the three tables rotate.
         */
        private void showHiscore(Canvas canvas) {
        	int offsetshadow = mCanvasHeight/100;
        	// Phase of a brightness pulse in 0..255 that advances one step every 10 ms.
        	long fader = (System.currentTimeMillis()/10)%256;
        	long now = (System.currentTimeMillis()/1000)%10;
        	
        	String dif;
        	int[] hiscore_score;
    		String[] hiscore_name;
    		
    		if (now>0 && now<4) {
    			hiscore_score = hiscorelisteasy_score;
    			hiscore_name = hiscorelisteasy_name;
    			dif = "Highscore (easy)";
    		}
    		else if (now>3 && now<7) {
    			hiscore_score = hiscorelistmedium_score;
    			hiscore_name = hiscorelistmedium_name;
    			dif = "Highscore (medium)";
    		}
    		else{
    			hiscore_score = hiscorelisthard_score;
    			hiscore_name = hiscorelisthard_name;
    			dif = "Highscore (hard)";
    		} 
            mTextPaint1.setAntiAlias(true);
            mTextPaint1.setTextSize(mCanvasWidth/24);
            mTextPaint1.setTextAlign(Paint.Align.LEFT);
            mTextPaint1.setColor(0xFFC7A57E);
            mTextPaint1Shadow.setAntiAlias(true);
            mTextPaint1Shadow.setTextSize(mCanvasWidth/24);
            mTextPaint1Shadow.setTextAlign(Paint.Align.LEFT);
            mTextPaint1Shadow.setColor(0x90606060);
            
            mTextPaint1.setTextAlign(Paint.Align.CENTER);
            mTextPaint1Shadow.setTextAlign(Paint.Align.CENTER);
            
            canvas.drawText(dif, (int) (mCanvasWidth/1.333) + offsetshadow, mCanvasHeight / 4 + offsetshadow,
                    mTextPaint1Shadow);
            canvas.drawText(dif, (int) (mCanvasWidth/1.333), mCanvasHeight / 4, mTextPaint1);
            // Start hiscore
            for (int i=0;i<10;i++) {
            	
            	
            	// Each row moves the phase on by 10, so neighbouring rows sit at different points
            	// of the pulse.
            	if (fader>255) fader = fader - 255;
            	// Folds the phase into an alpha of 128..255: phase 40 gives 215 and phase 200
            	// gives 200. The shadow is 100 lower, from 28 to 155.
            	if (fader<128) {mTextPaint1.setAlpha(255-(int)fader);} else {mTextPaint1.setAlpha((int)fader);}
            	fader = fader + 10; 
            	mTextPaint1Shadow.setAlpha(mTextPaint1.getAlpha()-100);
            	// Rows start a sixth of the width below the top and are spaced an eighteenth of
            	// the height apart.
            	int y = mCanvasWidth / 6 + (i+1) * (mCanvasHeight/18);
            	
            	mTextPaint1.setTextAlign(Paint.Align.LEFT);
                mTextPaint1Shadow.setTextAlign(Paint.Align.LEFT);
                
            	canvas.drawText(((i+1) + " - " + hiscore_name[i]), mCanvasWidth/2 + offsetshadow, y + offsetshadow,
                            mTextPaint1Shadow);
            	canvas.drawText(((i+1) + " - " + hiscore_name[i]), mCanvasWidth/2, y, mTextPaint1);
            	 
            	mTextPaint1.setTextAlign(Paint.Align.RIGHT);
                mTextPaint1Shadow.setTextAlign(Paint.Align.RIGHT);
                
            	canvas.drawText(" " + hiscore_score[i], mCanvasWidth - 10 + offsetshadow, y + offsetshadow,
                        mTextPaint1Shadow);
            	canvas.drawText(" " + hiscore_score[i], mCanvasWidth - 10, y, mTextPaint1);

            }
            mTextPaint1.setColor(0xFFC7A57E);
        }
        
        void drawReels(Canvas canvas) {
        }
        
        /**
         * Draws the centred panel and four lines at reference heights 120, 200, 280 and 360, each
         * inside the band that hitMenu4 maps to rows 1 to 4. It replaces mTextPaint1 with a white
         * paint.
         */
        private void showMenu4(Canvas canvas, String line1, String line2, String line3, String line4) {
        		canvas.drawBitmap(mSpriteMenuback, 	 mCanvasWidth/2 - mSpriteMenuback.getWidth()/2,			mCanvasHeight/2 - mSpriteMenuback.getHeight()/2, null);

                mTextPaint1 = new Paint();
                mTextPaint1.setColor(0xFFFFFFFF);
                mTextPaint1.setAntiAlias(true);
                mTextPaint1.setTextSize(mCanvasWidth/20);
                mTextPaint1.setTextAlign(Paint.Align.CENTER);
                
                // The panel width is the limit that makes drawText shrink a long line or split it
                // in two.
                drawText(canvas, line1, mCanvasWidth/2, (int) (120*scaleY), mTextPaint1, mSpriteMenuback.getWidth());
        		
        		drawText(canvas, line2, mCanvasWidth/2, (int) (200*scaleY), mTextPaint1, mSpriteMenuback.getWidth());
        		
        		drawText(canvas, line3, mCanvasWidth/2, (int) (280*scaleY), mTextPaint1, mSpriteMenuback.getWidth());
        		
        		drawText(canvas, line4, mCanvasWidth/2, (int) (360*scaleY), mTextPaint1, mSpriteMenuback.getWidth());
        }
        
        /**
         * Returns 0 outside the panel. Inside, the row follows from the stored tap height against
         * 160, 240 and 320 reference units: on an 800 by 480 canvas y = 200 gives row 2, and on a
         * canvas twice as tall row 1 ends at 320.
         */
        private int hitMenu4(int x, int y) {
        	
       		// Full area hit
        		if (x>(mCanvasWidth/2-mSpriteMenuback.getWidth()/2) && x<(mCanvasWidth/2+mSpriteMenuback.getWidth()/2) && y>(mCanvasHeight/2-mSpriteMenuback.getHeight()/2) && y<(mCanvasHeight/2+mSpriteMenuback.getHeight()/2)) {
        			
        			if (mousey<(160*scaleY)) return 1;
        			else if (mousey<(240*scaleY)) return 2;
        			else if (mousey<(320*scaleY)) return 3;
        			else return 4;
        		}
        		
        		return 0;
        }
        
        /**
         * Values a deck rank 1..13: ranks 1 to 8 count rank plus one (rank 1 is a two, rank 4
         * counts 5), 9 to 12 count 10, and 13 counts 11 as an ace. calculatePoints takes 10 off
         * aces as needed.
         */
        int getPoints(int card) {
        	int ret=0;
        	if (card<9) ret=card+1;
        	else if (card<13) ret=10;
        	else ret=11;
        	return ret;
        }
        
        /**
         * Adds up both hands from scratch. The dealer row counts slots with status above 1
         * (flipping, face up or face down), and the player row counts its first cardsPlayer slots.
         * Each side then turns aces from 11 into 1, one at a time, while it is over 21.
         */
        void calculatePoints() {
        	int numberAces=0;
        	pointsDealer=0;
        	for (int i=0; i<10; i++) {
        		if (cardStatus[0][i]>1) {
        			// The dealer's hole card only counts once it is turned over
        			if (dealerPlaying!=0 || cardsDealer!=2 || cardStatus[0][i]==3) {
        				// While the dealer holds two cards and has not started playing, only the
        				// face-up card counts, so an ace showing over a hidden card reads 11.
        				pointsDealer += getPoints(cardBoard[0][i].y);
                		if (getPoints(cardBoard[0][i].y) == 11) {
                			numberAces++;
                		}
        			}
        		}
        	}
        	// Ace, ace, nine starts at 31, and one reduction brings it to 21.
        	while (numberAces>0&&pointsDealer>21) {
        		numberAces--;
        		pointsDealer-=10;
        	}
        	pointsPlayer=0;
        	numberAces=0;
        	for (int i=0; i<cardsPlayer; i++) {
        		pointsPlayer += getPoints(cardBoard[1][i].y);
        		if (getPoints(cardBoard[1][i].y) == 11) {
        			numberAces++;
        		}
        	}
        	while (numberAces>0&&pointsPlayer>21) {
        		numberAces--;
        		pointsPlayer-=10;
        	}
        	
        }
        
        /**
         * Draws the menu screen or the table with cards, points, labels and buttons.
         */
        private void doDraw(Canvas canvas) {
            // Any exception in a frame is logged and the frame is dropped, so one failure does not
            // end the run loop.
            try
            {
            	int i;
            	int j;
            	
	            // Paints are rebuilt every frame with sizes from the current canvas, so they
	            // follow surface changes.
	            mTextPaint1 = new Paint();
	            mTextPaint1.setColor(0xFFC7A57E);
	            mTextPaint1.setAntiAlias(true);
	            mTextPaint1.setTextSize(mCanvasWidth/20);
	            mTextPaint1.setTextAlign(Paint.Align.CENTER);
	            mTextPaint1Shadow = new Paint();
                mTextPaint1Shadow.setColor(0x90909090);
                mTextPaint1Shadow.setAntiAlias(true);
                mTextPaint1Shadow.setTextSize(mCanvasWidth/20);
                mTextPaint1Shadow.setTextAlign(Paint.Align.CENTER);
                Paint mPaint = new Paint();
                mPaint.setColor(0xFFFFFFFF);
                mPaint.setAntiAlias(true);
                mPaint.setTextSize(mCanvasHeight/16);
                mPaint.setTextAlign(Paint.Align.CENTER);
	            
				// The title and main menu share the menu background and the four corner sprites
				// that doTouchEvent tests.
				if (gamestate==0 || gamestate==10) {
					
					canvas.drawBitmap(mSpriteBackgroundMenu, 0, 0, null);
					
					canvas.drawBitmap(mSpritePromo1, 0, 0, null);
					canvas.drawBitmap(mSpritePromo2, mCanvasWidth-mSpritePromo2.getWidth(), 0, null);
					canvas.drawBitmap(mSpriteFacebook, 0, mCanvasHeight-mSpriteFacebook.getHeight(), null);
					canvas.drawBitmap(mSpriteTwitter, mCanvasWidth-mSpriteTwitter.getWidth(), mCanvasHeight-mSpriteTwitter.getHeight(), null);
					
            	}else if (gamestate>0) {
            		canvas.drawBitmap(mSpriteBackground, 0, 0, null);
            		canvas.drawBitmap(mSpriteButtonMenu, rectButtonMenu.left, rectButtonMenu.top, null);
            		canvas.drawBitmap(mSpriteCreditsFrameWide, rectCreditsFrameWide.left, rectCreditsFrameWide.top, null);
            		// The wide frame shows the bankroll in its lower half and the total stake, bet
            		// plus any double-down bonus, in its upper half.
            		emmett.drawText(canvas, "Credits:$" + credits, rectCreditsFrameWide.centerX(), rectCreditsFrameWide.centerY()+rectCreditsFrameWide.height()/4, 0.25f, 1, mPaint);
            		emmett.drawText(canvas, "You bet:$"+ (creditsBet+creditsBonus), rectCreditsFrameWide.centerX(), rectCreditsFrameWide.centerY()-rectCreditsFrameWide.height()/4, 0.25f, 1, mPaint);
            		
            		// Cards step 1
            		for (j=0; j<2; j++) {
            			for (i=0; i<10; i++) {
            				// Slot status: 1 sliding from the deck, 2 flipping, 3 face up, 4 face
            				// down; slots at 0 are not drawn.
            				if (cardStatus[j][i]>0) {
            					if(cardStatus[j][i]==1) {
            						// Flipping the card to the desired position on the table
                					
                					float sourceX = 607*scaleX;
        			            	// Deck position at reference point (607, 173); target is the
        			            	// slot where the card will rest.
        			            	float sourceY = 173*scaleY;
                					float targetX = mCanvasWidth/2-100*scaleY + i*15*scaleY;
                					float targetY = 160*scaleY-mSpriteCard[i].getHeight()/2 + j*150*scaleY;
                					
                					// Linear slide from the deck to the slot: with cardTimer at
                					// 500 the card is on the deck, at 250 it is halfway, and near
                					// 0 it is in its slot.
                					canvas.drawBitmap(mSpriteCard[52], sourceX-(sourceX-targetX)*(500-cardTimer)/500, sourceY-(sourceY-targetY)*(500-cardTimer)/500, null);
            					}else if(cardStatus[j][i]==2) {
            						// Card flip
            						camera = new Camera();
            						camera.save();
            						
            						int rotateY;
            						// The angle grows from 0 to 180 degrees as cardTimer falls
            						// from 500 to 0, with 250 giving 90.
            						rotateY = (int) ((500-cardTimer)/250f * 90);
            						camera.rotateY(rotateY+180);
            						matrix = new Matrix();
                					camera.getMatrix(matrix);
            						camera.restore();
            						
            						// This helps placing the rotation point at the center of the cards width in screenspace
            						matrix.preTranslate(-mSpriteCard[0].getWidth() / 2f, -mSpriteCard[0].getHeight() / 2f);
                					
        							// Placing the rotation point in screenspace
                					matrix.postTranslate(
        						    mCanvasWidth/2-100*scaleY + i*15*scaleY + mSpriteCard[0].getWidth() / 2f,
        						    (160*scaleY-mSpriteCard[i].getHeight()/2 + j*150*scaleY) + mSpriteCard[0].getHeight() / 2f);
        							// Drawing the rotated Bitmap
                					if(rotateY>=0 && rotateY<=90) {
                						// The back shows up to 90 degrees and the face after, so
                						// the card appears to turn over.
                						canvas.drawBitmap(mSpriteCard[52], matrix, null);
                					}else {
                						// Face index is (suit-1)*13 + rank-1, the order
                						// mSpriteCard was loaded in; suit 2, rank 5 gives 17.
                						canvas.drawBitmap(mSpriteCard[(cardBoard[j][i].x-1)*13+cardBoard[j][i].y-1], matrix, null);
                					}
                					
            					}else if(cardStatus[j][i]==3) {
            						// In place
            						canvas.drawBitmap(mSpriteCard[(cardBoard[j][i].x-1)*13+cardBoard[j][i].y-1], mCanvasWidth/2-100*scaleY + i*15*scaleY, 160*scaleY-mSpriteCard[i].getHeight()/2 + j*150*scaleY, null);
            					}else if(cardStatus[j][i]==4) {
            						// Face down
            						canvas.drawBitmap(mSpriteCard[52], mCanvasWidth/2-100*scaleY + i*15*scaleY, 160*scaleY-mSpriteCard[i].getHeight()/2 + j*150*scaleY, null);
            					}
            				}
            			}
            		}
            		
            		// Totals are refreshed before the banner, the bust check and the point frames
            		// read them.
            		calculatePoints();
            		
            		// Secondary labels
            		if (labelWin!=null) {
            			canvas.drawBitmap(mSpriteWinback, mCanvasWidth/2-mSpriteWinback.getWidth()/2, 200*scaleY-mSpriteWinback.getHeight()/2, mTextPaint1Shadow);
            			emmett.drawText(canvas, labelWin, mCanvasWidth/2, 200*scaleY, 0.35f, 1, mPaint);
            		}
            		
            		// Points
            		if (pointsPlayer>21 || (pointsDealer>21 && gamestate != 1)) {
            			// The dealer test is skipped in state 1, so a finished round with a busted
            			// dealer is not settled again while betting. A player bust still matches
            			// there, and winPaid stops a second payout.
            			checkWin(); // Bust: settle the round
            		}
            		// A frame is drawn only for a side with points, so an empty hand shows
            		// nothing.
            		if (pointsPlayer>0) {
            			canvas.drawBitmap(mSpriteCreditsFrameSmall, rectCreditsFramePlayer.left, rectCreditsFramePlayer.top, null);
                		emmett.drawText(canvas, ""+pointsPlayer, rectCreditsFramePlayer.centerX(), rectCreditsFramePlayer.centerY(), 0.25f, 1, mPaint);
            		}
            		if (pointsDealer>0) {
            			canvas.drawBitmap(mSpriteCreditsFrameSmall, rectCreditsFrameDealer.left, rectCreditsFrameDealer.top, null);
                		emmett.drawText(canvas, ""+pointsDealer, rectCreditsFrameDealer.centerX(), rectCreditsFrameDealer.centerY(), 0.25f, 1, mPaint);
            		}
            		
            		// Buttons
            		if (gamestate==1) {
            			canvas.drawBitmap(mSpriteButtonDeal, rectButtonDeal.left, rectButtonDeal.top, null);
            			canvas.drawBitmap(mSpriteButtonCoin1, rectButtonCoin1.left, rectButtonCoin1.top, null);
            			canvas.drawBitmap(mSpriteButtonCoin2, rectButtonCoin2.left, rectButtonCoin2.top, null);
            			canvas.drawBitmap(mSpriteButtonCoin3, rectButtonCoin3.left, rectButtonCoin3.top, null);
            			canvas.drawBitmap(mSpriteButtonCoin4, rectButtonCoin4.left, rectButtonCoin4.top, null);
            		}else if (gamestate==3) {
            			// Check insurance
            			if (getPoints(cardBoard[0][0].y)==11 && credits >= creditsBet && cardStatus[0][1] == 4 && insurance==0) {
            				// The prompt reuses the centre banner on every frame, and the No and
            				// Yes images take the Stand and Hit areas that doTouchEvent tests.
            				labelWin = "Insurance?";
           					canvas.drawBitmap(mSpriteButtonNo, rectButtonStand.left, rectButtonStand.top, null);
                			canvas.drawBitmap(mSpriteButtonYes, rectButtonHit.left, rectButtonHit.top, null);
            			}else {
	            			canvas.drawBitmap(mSpriteButtonStand, rectButtonStand.left, rectButtonStand.top, null);
	            			canvas.drawBitmap(mSpriteButtonHit, rectButtonHit.left, rectButtonHit.top, null);
	            			canvas.drawBitmap(mSpriteButtonDouble, rectButtonDouble.left, rectButtonDouble.top, null);
            			}
            		}
            	}
		
            	
            	// Menus are drawn last, over the table when paused.
            	if (gamestate==5) {
            		String sound = "Sound: on";
            		if (!mSound) {
            			sound = "Sound: off";
            		}
            		showMenu4(canvas, "Continue game", sound, "Restart game", "Cash out!");
            	}
            	if (gamestate==10) {
            		String sound = "Sound: on";
            		if (!mSound) {
            			sound = "Sound: off";
            		}
            		showMenu4(canvas, "New Game", sound, "Other games!", "Quit game");
            	}

            }catch(Exception e) {
            	Log.w("doDraw", "Error:" + e);
            }
            
        }
        
        /**
         * Settles a round and, unless paused, ends in betting state 1. The outcomes are tested in
         * order: a player natural against no dealer natural, then a dealer natural, then an equal
         * total, a higher total or a dealer bust, and anything else loses.
         */
        void checkWin() {
        	if (gamestate != 5) {
	        	long addCredits=0;
	        	
	        	// A natural is 21 in exactly two cards. It pays three times the bet, so a bet of
	        	// 10 returns 30 and the banner shows a 20 win.
	        	if (pointsPlayer==21 && cardsPlayer==2 && (pointsDealer!=21 || pointsDealer==21 && cardsDealer>2)) {
	        		gamestate=1;
	        		addCredits=(creditsBet*3);
	        		labelWin="You win $" + (addCredits-creditsBet-creditsBonus)+"!";
				}else if (pointsDealer==21 && cardsDealer==2 && (pointsPlayer!=21 || pointsPlayer==21 && cardsPlayer>2) && insurance != 1) {
					gamestate=1;
	        		labelWin="You lose!";
				}else if (pointsPlayer<=21 && (pointsPlayer>=pointsDealer || pointsDealer>21) || insurance == 1) {
					// Combined with the outer test, this holds only for equal totals of 21 or
					// less, which gives the tie refund of bet plus bonus.
					if (pointsDealer<=21 && pointsPlayer<=pointsDealer && insurance != 1) {
						if (pointsDealer==pointsPlayer) {
							gamestate=1;
							labelWin="Tie!";
							addCredits=creditsBet+creditsBonus;
						}
					}else {
						gamestate=1;
						// The stake comes back doubled: a bet of 10 with a 10 double-down bonus
						// pays 40, and the banner shows the 20 profit.
						addCredits=(creditsBet+creditsBonus)*2;
		        		labelWin="You win $" + (addCredits-creditsBet-creditsBonus)+"!";
					}
				}else {
					gamestate=1;
					labelWin="You lose!";
				}
	       		
	        	// Pays only once per round; checkWin can be called again on later frames while the
	        	// bust condition stays true.
	        	if (addCredits>0 && !winPaid) {
	        		// Win sound tiers by payout per betLine: under 10, under 50, under 100, then
	        		// the top tier. A 40 payout with betLine 1 plays sample 4.
	        		if ((addCredits/betLine)<10) { 
	        			playSound(3);
	        		}else if ((addCredits/betLine)<50) { 
	        			playSound(4);
	        		}else if ((addCredits/betLine)<100) { 
	        			playSound(5);
	        		}else {
	        			playSound(6);
	        		}
	            	gamestate=1;
	    			credits+=addCredits;
	    			winPaid = true;
	    		}else {
	    			// With nothing to pay, sample 1 plays once per round.
	    			gamestate=1;
	    			if(!winPaid) {
	    				playSound(1);
	    				winPaid = true;
	    			}
	    		}
	       }
        	
        	
        }
        
        /**
         * Draws one line at scale .35 if the helper reports it narrower than width. Otherwise it
         * splits the text at line breaks, shrinks the first two parts in .01 steps until each
         * fits, and draws them a thirtieth of the height above and below y. Text that is too wide
         * must contain a line break, since the second part is read.
         */
        private void drawText(Canvas canvas, String text, int x, int y, Paint p, int width) {
    		int length = emmett.textLength(text, .35f);
    		if (length >= width) { // Two lines
    			String[] strs = text.split("\n");
    			float scale = .35f;
    			// Each step lowers the scale by .01, so a line reported at twice the width needs
    			// many passes.
    			while (emmett.textLength(strs[0], scale) > width || emmett.textLength(strs[1], scale) > width) {
    				scale -= .01f;
    			}
    			emmett.drawText(canvas, strs[0], x, y - mCanvasHeight/30, scale, 1, p);
    			emmett.drawText(canvas, strs[1], x, y + mCanvasHeight/30, scale, 1, p);
    			
    		}else {
    			emmett.drawText(canvas, text, x, y, .35f, 1, p);
    		}
    	}
        
        /**
         * Draws the translucent pause screen.
         * @param canvas
         */
		public void drawTransBackground(Canvas canvas) {
			// Covers the whole canvas with black at alpha 0x90, about 56 percent opacity, dimming
			// whatever was drawn before.
			Paint mPaint = new Paint();
			mPaint.setColor(0xFF000000);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setAlpha(0x90);
			canvas.drawPaint(mPaint);
		}
        
        /**
         * Advances the one moving card by the real time since the previous update.
         */
        private void update() {
        	long now = System.currentTimeMillis();
        	long delta = now - mLastTime;
        	// Paused frames use a delta of 0 but still move mLastTime, so a card resumed from the
        	// menu carries on where it stopped.
        	if (gamestate==5) delta=0;
        	int j;
        	int i;
        	
        	for (j=0; j<2; j++) {
            	for (i=0; i<10; i++) {
            		if (cardStatus[j][i]==1) {
         			   // Timer
	                	   cardTimer-=delta;
	                	   if (cardTimer < 0) {
	                		   cardTimer = 500L;
	                		   playSound(7);
	                		   // With two player cards and one dealer card, the arriving card is
	                		   // the dealer's second. It stays face down, the deal ends, and play
	                		   // passes to the player.
	                		   if(cardsPlayer==2&&cardsDealer==1) {
	                			   // Flip this card face-down
	                			   cardStatus[j][i]=4;
	                			   gamestate=3;
	                			   cardsDealer++;
	                		   }else {
	                			   cardStatus[j][i]=2;
	                		   }
	                		   
	            	       }
	                   }else if (cardStatus[j][i]==2) {
	                	   cardTimer-=delta;
	                	   if (cardTimer < 0) {
	                		   
	                		   // A landing card is counted for its side before the totals are
	                		   // recalculated.
	                		   if (j==0 || dealerPlaying==1) {
	                			   cardsDealer++;
	                		   }else {
	                			   cardsPlayer ++;
	                		   }
	                		   // The totals must be current here, since the branches below test
	                		   // pointsPlayer and pointsDealer.
	                		   calculatePoints();
	                		   
	                		   // Next step in game
	                		   if (cardsDealer<2) {
	            				   // The deal alternates while the dealer has fewer than two
	            				   // cards: player 0, dealer 0, player 1, dealer 1. A dealer card
	            				   // landing calls the next player slot, and a player card calls
	            				   // the next dealer slot.
	            				   if (j==0) {
	            					   cardStatus[1][cardsPlayer] = 1;
	            				   }else {
	            					   cardStatus[0][cardsDealer] = 1;
	            				   }
        	            		   cardTimer = 500L; 
        	            		   playSound(7);
		            			   gamestate=2;
		            		   }else if (dealerPlaying==0 && gameMode==0) {
		            			   // Wait for the player's decision
		            			   gamestate=3;
		            		   }else if (dealerPlaying==0 && gameMode==1 && pointsPlayer<=21) {
		            			   // Double down: finish the game round
		            			   dealerPlaying=1;
		            			   // Lowered here because the end of the hole card's flip counts
		            			   // it again.
		            			   cardsDealer--;
	                			   cardStatus[0][1] = 2; // dealer's card flip
	                			   cardTimer = 500L;
	                			   playSound(7);
		                		   gamestate=2;
		            		   }else if (dealerPlaying==1 && pointsDealer<17) {
		            			   // Pick one more card if we have to
		            			   cardStatus[0][cardsDealer] = 1;
	                			   // Each new dealer card restarts the shared timer. The dealer
	                			   // draws on any total under 17 and stands on 17 or more, with an
	                			   // ace still counting 11 when that keeps the total at 21 or
	                			   // less.
	                			   cardTimer = 500L;
	                			   playSound(7);
		            			   gamestate=2;
		            		   }else if (dealerPlaying==1 && pointsDealer>=17) {
		            			   // Finish this game!
		            			   checkWin();
		            		   }
	                		   // Set after the next card is scheduled, so the card that just
	                		   // landed stays face up in later frames.
	                		   cardStatus[j][i] = 3;// 1-in transit -> 2- card flip -> 3-in place
	            	       }
	                   }
            		}
            	}
        	
        	// Stored on every update, including paused ones, so the next delta covers only one
        	// frame.
        	mLastTime = now;
        }
    }
    /** Handle to the application context, used to e.g. fetch Drawables. */
    private Context mContext;

    /** Handle to the thread that will do the drawing */
    private BlackjackfeverThread thread;

    /** The Thread that runs the drawing loop now: the thread itself, or a new one on a return */
    private Thread mLoop;

    /**
     * Stored by the one-argument setTextView.
     */
    private TextView mStatusText;
    
    /**
     * Primary ad view, installed by setTextView(TextView, AdView). The Handler reads it, so it
     * must be set before the first queued message is handled.
     */
    private AdView mAd;
    
    /**
     * Backup banner, installed by the last setter below and shown when the primary ad has nothing
     * ready.
     */
    MobclixMMABannerXLAdView banner_adview;
    MobclixIABRectangleMAdView rectangle_adview;
    private int adProvider=0;
    
    private Random generator;
    /**
     * Constructs a BlackjackfeverView based on inflation from XML
     * 
     * @param context
     * @param attrs
     */
    public BlackjackfeverView(Context context, AttributeSet attrs) {
        // Creates the game thread here but does not start it. Its constructor already loads the
        // art and sounds and queues a show-ad message on this Handler, which runs later on the
        // looper of the thread that builds the view.
        super(context, attrs);
        
        // register our interest in hearing about changes to our surface
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        
        generator = new Random();
        // Draws 0, 1 or 2 once per view.
        adProvider = generator.nextInt(3);

        // create thread only; it's started in surfaceCreated()
        thread = new BlackjackfeverThread(holder, context, new Handler() {
            @Override
            public void handleMessage(Message m) {
            	 // Reads the requested visibility. When the primary ad has nothing ready it stays
            	 // hidden and the backup banner takes the request, fetching an ad when shown.
            	 // Otherwise the primary ad is shown or hidden and made clickable to match.
            	 int vis = m.getData().getInt("viz");
            	 boolean adMobImpression = mAd.isReady();	// Check if admob returned Ad 
            	 if (!adMobImpression) {
            		 // Not- display backup banner
	            	 mAd.setVisibility(View.GONE);
	          		 if (vis == View.VISIBLE) {
	          			banner_adview.setVisibility(View.VISIBLE);
	          			banner_adview.getAd();
	          		 }else {
	          			banner_adview.setVisibility(View.GONE);
	          		 }
            	 }else {
          			// Ad Impression on
           	 		if (vis == View.VISIBLE) {
           	 			mAd.setVisibility(View.VISIBLE);
           	 			mAd.setClickable(true);
           	 		}else {
           	 			mAd.setVisibility(View.GONE);
           	 			mAd.setClickable(false);
           	 		}
            	 }
            }
        });

        setFocusable(true); // make sure we get key events
    }
    
    /**
     * Fetches the animation thread corresponding to this BlackjackfeverView.
     * 
     * @return the animation thread
     */
    public BlackjackfeverThread getThread() {
        return thread;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Touch, key and focus events go straight to the game thread, whose handlers lock the
    	// holder themselves.
    	return thread.doTouchEvent(event);
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		return thread.doKeyDown(keyCode, msg);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		return thread.doKeyUp(keyCode, msg);
	}
	
    /**
     * Standard window-focus override. Notice focus lost so we can pause on
     * focus lost. e.g. user switches to take a call.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Losing focus moves a round into the pause menu; regaining focus runs nothing, so the
        // player resumes with Continue.
        if (!hasWindowFocus) {
            thread.pause();
        }
    }

    /**
     * Installs a pointer to the text view used for messages.
     */
    public void setTextView(TextView textView) {
        mStatusText = textView;
    }
    
    /* Callback invoked when the surface dimensions change. */
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        // Each surface change passes on the new size; the thread skips the rescale when the size
        // has not changed.
        thread.setSurfaceSize(width, height);
    }
   public void surfaceCreated(SurfaceHolder holder) {
        // A Thread can be started only once: on a return, the same game's loop runs on a new Thread.
        thread.setRunning(true);
        // setRunning(true) comes first because run exits at once while mRun is false; mLoop is the
        // Thread that surfaceDestroyed later joins.
        mLoop = thread.getState() == Thread.State.NEW ? thread : new Thread(thread);
        mLoop.start();
    }
	public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the loop and waits for its current frame to end, as the surface goes with it.
        thread.setRunning(false);
        // Moves an active round to the pause menu, so the game resumes from there when the surface
        // returns.
        thread.pause();
        try {
            // setRunning(false) above is what lets the loop end; join then waits for the frame in
            // progress.
            mLoop.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which is cleared when InterruptedException is thrown.
            Thread.currentThread().interrupt();
        }
    }
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Frees the sound samples when the view leaves its window.
		thread.soundPool.release();
	}
	public void setTextView(TextView textView, AdView ad) {
		// Installs the primary ad view that the Handler checks first.
		mAd = ad;
	}
	
	public void setMobclixView(TextView textView,
            MobclixMMABannerXLAdView adMobClix) {
		// Installs the backup banner that the Handler shows when the primary ad has none ready.
		banner_adview = adMobClix;
		
	}
	
}
