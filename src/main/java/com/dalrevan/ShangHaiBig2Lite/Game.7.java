package com.dalrevan.ShangHaiBig2Lite;
import android.app.ProgressDialog;
import android.opengl.GLSurfaceView;
import android.widget.TextView;
import graphics.Canvas;
import graphics.Sprite;

public final class Game
  implements GLSurfaceView.Renderer
{
	static Canvas canvas = new Canvas();
	static ImageBank imageBank = new ImageBank();
	byte byteFlag;
	/**
	 * 33333333 ns is about 1/30 s, i.e. 30 frames per second.
	 */
	private long frameIntervalNanos = 33333333L;
	long lastFrameTime = 0L;
	public ProgressDialog loadingDialog;
	int frameCount = 0;
	public int frameRate = 1;
	boolean paused2 = false;
	byte animSpeed = 3;
	int animTick = 0;
	float scale[] = {1.0F, 1.0F};
	float zoom = 1.0F;
	int dragStart = 0;
	int animFrame;
	int animFrame2 = 0;
	private GameMenu gameView;
	StringBuffer messageBuffer;
	static int screenHeight;
	int candidateCounts[];
	static boolean hardMode;
	static PlayerSeat[] blocks;
	int level;
	boolean gameOver;
	boolean dimmed;
	Point2 gameState2;
	int blinkPhase;
	static int state;
	static int subState;
	static int phase;
	private TextView statusLabel;
	byte byteBuffer[];
	static int cardValues[];
	short bonus;
	static int counterA;
	static int counterB;
	static int selectedIndex2;
	static HudOverlay hudOverlay;
	static DeckInfo[] deckInfos;
	LogoState audio;
	
	
	//主遊戲繪製
	final void drawScreen()
    {
	// State 4 draws only the save panel and skips the whole HUD. Below subState 2 it draws
	// nothing.
	if(state == 4)
        {
	    if(subState >= 2)
            {
            // The panel is never narrower than 3 units of 24 px, centred on a 120 px height. The
            // no-save text appears only when level exceeds 8.
            if(level <= 3)
                level = 3;
            int panelX = (Canvas.gameWidth - level * 24) / 2;
            int panelY = (Canvas.screenHeight - 120) / 2;
            drawPanel(panelX, panelY, level, 5, 18);
            if(level > 8)
                canvas.drawString("沒有存檔資料...", (Canvas.gameWidth - Canvas.stringWidth("沒有存檔資料...")) / 2, (Canvas.screenHeight - Canvas.fontHeight) / 2, Canvas.rgb(255, 255, 255), Canvas.rgb(0, 0, 0));
        }
        return;
        }
    // Phase 8 hands the entire frame to the overlay.
    if(phase == 8)
    {
        hudOverlay.draw(canvas, imageBank);
        return;
    }
    Sprite sprite = imageBank.loadImage(28);
	// The shift binds after the subtraction, so this centres horizontally and aligns to the bottom
	// edge.
	canvas.drawImage(sprite, Canvas.gameWidth - sprite.getWidth() >> 1, Canvas.screenHeight - sprite.getHeight());
    imageBank.drawSprite(15, 15, Canvas.gameWidth / 2 - 9, screenHeight - 25, 0);
    Sprite sprite1 = imageBank.loadImage(25);
    int btnX = Canvas.gameWidth - 140;
    if(gameOver)
    {
        Sprite sprite2 = imageBank.loadImage(225);
        if(blinkPhase == 1)
        {
            // Alpha falls by 80 and scale grows by 0.2 per animFrame. The alpha stays positive
            // only while animFrame ≤ 3, where it is 15 at a scale of 1.6.
            canvas.setAlpha(255 - animFrame * 80);
            canvas.drawImageScaled(sprite2, btnX, Canvas.screenHeight - 50, (float)1.0F + (float)animFrame * 0.2F, (float)1.0F + (float)animFrame * 0.2F);
            canvas.setAlpha(255);
        } else
        {
            canvas.drawImage(sprite2, btnX, Canvas.screenHeight - 50);
        }
    } else
    if(!hardMode)
    {
        Sprite sprite3 = imageBank.loadImage(221);
		if(blinkPhase == 1)
        {
            canvas.setAlpha(255 - animFrame * 80);
            canvas.drawImageScaled(sprite3, btnX, Canvas.screenHeight - 50, (float)1.0F + (float)animFrame * 0.2F, (float)1.0F + (float)animFrame * 0.2F);
            canvas.setAlpha(255);
        } else
        {
            canvas.drawImage(sprite3, btnX, Canvas.screenHeight - 50);
        }
    } else
    {
        Sprite sprite4 = imageBank.loadImage(225);
		if(blinkPhase == 1)
        {
            canvas.setAlpha(255 - animFrame * 80);
            canvas.drawImageScaled(sprite4, btnX, Canvas.screenHeight - 50, (float)1.0F + (float)animFrame * 0.2F, (float)1.0F + (float)animFrame * 0.2F);
            canvas.setAlpha(255);
        } else
        {
            canvas.drawImage(sprite4, btnX, Canvas.screenHeight - 50);
        }
    }
	
    messageBuffer.delete(0, messageBuffer.length());
    if(gameOver)
    {
        Sprite sprite5 = imageBank.loadImage(219);
		// blinkPhase 0 animates this upper button, 80 px above the lower one. blinkPhase 1
		// animates the lower one, so only one pulses at a time.
		if(blinkPhase == 0)
        {
            canvas.setAlpha(255 - animFrame * 80);
            canvas.drawImageScaled(sprite5, btnX, (Canvas.screenHeight - 50) - 80, (float)1.0F + (float)animFrame * 0.2F, (float)1.0F + (float)animFrame * 0.2F);
            canvas.setAlpha(255);
        } else
        {
            canvas.drawImage(sprite5, btnX, (Canvas.screenHeight - 50) - 80);
        }
    } else
    {
        Sprite sprite6 = imageBank.loadImage(223);
		if(blinkPhase == 0)
        {
            canvas.setAlpha(255 - animFrame * 80);
            canvas.drawImageScaled(sprite6, btnX, (Canvas.screenHeight - 50) - 80, (float)1.0F + (float)animFrame * 0.2F, (float)1.0F + (float)animFrame * 0.2F);
            canvas.setAlpha(255);
        } else
        {
            canvas.drawImage(sprite6, btnX, (Canvas.screenHeight - 50) - 80);
        }
    }
	
    // blocks must hold at least 4 seats.
    for(int i = 0; i < 4; i++)
        if(blocks[i].isActive())
        {
            imageBank.drawSprite(blocks[i].spriteId, 0, blocks[i].x, blocks[i].y - 3, 0);
            imageBank.drawSprite(blocks[i].spriteId, 15, blocks[i].x - 15, blocks[i].y - 25, 0);
        }
	
	Sprite sprite44;
	Sprite sprite36;
    if(!hardMode)
    {
		sprite44 = imageBank.loadImage(44);
        canvas.drawImage(sprite44, 22, 290);
		sprite36 = imageBank.loadImage(36);
		canvas.drawImage(sprite36, 24, 291);
        int sum = 0;
        for(int j = 0; j < cardValues.length; j++)
            sum += cardValues[j];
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
	
	Sprite sprite45 = imageBank.loadImage(45);
	
    if(!hardMode)
    {
        canvas.drawFrame(sprite45, 0, 28, 34, 4, 2);
        canvas.drawFrame(sprite45, 1, 28, 34, 88, 2);
        Sprite sprite42 = imageBank.loadImage(43);
		canvas.drawFrame(sprite42, selectedIndex2, 30, 28, 46, 2);
    }
	
    Sprite sprite65 = imageBank.loadImage(65);
    canvas.drawImage(sprite65, Canvas.gameWidth - 45, 0);
    int x = Canvas.gameWidth - 45 - 5;
    
	//遊戲裡面顯示的次數：先計算兩個數字的位數寬度
	int countRemaining = counterB + 1;
	int countWidth = 1;
	int totalWidth;
    // Counts the digits of counterB + 1 and turns them into pixels at 16 per digit, so "count /
    // total" ends at x. For example, counterB 11 gives 12, which is 2 digits and 32 px wide.
    do
    {
        countRemaining /= 10;
        if(countRemaining == 0)
        {
            countWidth *= 16;
            totalWidth = 1;
            // Same digit count for rankOrder[2]. Frame 10 of sprite 16 is drawn between the two
            // numbers as the separator.
            int totalRemaining = GameData.rankOrder[2];
            do
            {
                totalRemaining /= 10;
                if(totalRemaining == 0)
                {
                    totalWidth *= 16;
                    GameUtils.drawDigits((x - countWidth - totalWidth) - 10, 4, counterB + 1, 1, 0, canvas, imageBank);
                    Sprite sprite11 = imageBank.loadImage(16);
                    canvas.drawFrame(sprite11, 10, 16, 20, ((x - totalWidth) - 9), 4);
                    GameUtils.drawDigits(x - totalWidth, 4, GameData.rankOrder[2], 1, 0, canvas, imageBank);
					break;
				}
                totalWidth++;
            } while(true);
            break;
        }
        countWidth++;
    } while(true);
    }
}
