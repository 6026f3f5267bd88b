/*
 * Shows the stored best score with a minimum of 5000 and returns to the main menu on the right
 * soft key. The record is read before init so GameState.highScore is current when the text is
 * built once for every paint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RecordScreen implements Screen{
	MainCanvas canvas;
	Image background;
	Image buttonSheet;
	Image rightButton;
	int bestScore;
	String scoreText;

	public RecordScreen(MainCanvas canvas){
		this.canvas = canvas;
		UiUtil.readRecord();
		init();
	}

	public final void init(){
		background = UiUtil.loadImage("/menu/240x320/bg_title_2.png");
		buttonSheet = UiUtil.loadImage("/menu/buttom.png");
		rightButton = UiUtil.cropImage(buttonSheet, 14, 0, 14, 11, 0);
		bestScore = GameState.highScore;
		// Scores below 5000 are shown as 5000: a stored 1200 displays 5000.
		if(GameState.highScore < 5000){
			bestScore = 5000;
		}
		scoreText = "目前最高得分:" + bestScore;
	}

	public final void update(){
	}

	public final void handleKey(int key){
		if(key == 0)
		{
			return;
		}
		switch(key){
		case MainCanvas.RIGHT_SOFT_KEY:
			// Always returns to the main menu rather than to the previous screen.
			canvas.setScreen(MainCanvas.GOTO_MENU);
			release();
			break;
		}
	}

	public final void paint(Graphics graphics){
		graphics.drawImage(background, 0, 0, 0);
		graphics.drawImage(rightButton, MainCanvas.screenWidth, MainCanvas.screenHeight, 
				Graphics.BOTTOM | Graphics.RIGHT);
		UiUtil.drawText(scoreText, MainCanvas.centerX, MainCanvas.centerY, 0, 

				0xFFFFFF, Graphics.BASELINE | Graphics.HCENTER, graphics);
	}



	public final void release(){
		background = null;
		buttonSheet = null;
		rightButton = null;
		System.out.println("releaseRecord");
	}
}
