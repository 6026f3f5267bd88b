/*
 * Lets the player switch sound on and off and set volume in steps of ten, drawing a ten-cell bar
 * beside the values. The on/off flag and volume are static, so they persist across visits and are
 * read by MainCanvas before any music plays. Key handling changes volume and the bar fill together
 * and pushes the new level to SoundManager; toggling sound also stops or restarts playback. The
 * right soft key returns to whichever screen opened the options and then drops every loaded image.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 选项界面
 */
public final class OptionScreen implements Screen {

	MainCanvas canvas;
	Image background;
	Image buttonSheet;
	Image leftButton;
	Image rightButton;
	Image arrowLeft;
	Image arrowRight;
	/**
	 * Read by MainCanvas.playSound and showNotify, so switching it off here silences all later
	 * playback.
	 */
	static boolean soundOn = true;
	String labels[] = { "声音： ", "音量： " };
	Image[] audioIcons;
	/**
	 * Kept as a multiple of ten from 10 to 100 by the key handling below.
	 */
	static byte volume = 50;
	int barX;
	int barWidth;
	int barHeight = 10;
	int fillWidth;
	int cellWidth;
	Font font;

	public OptionScreen(MainCanvas canvas) {
		this.canvas = canvas;
		load();
	}

	public final void load() {
		background = UiUtil.loadImage("/menu/240x320/bg_title_2.png");
		barWidth = 230;
		// Shift binds looser than subtraction, so this centers the bar: a 240-pixel screen gives
		// (240 - 230) >> 1 = 5.
		barX = MainCanvas.screenWidth - barWidth >> 1;
		// 230 / 10 gives cells of 23 pixels, so a full bar fills 230.
		cellWidth = barWidth / 10;
		// Volume 50 fills 5 cells: 5 * 23 = 115 pixels.
		fillWidth = (volume / 10) * cellWidth;
		buttonSheet = UiUtil.loadImage("/menu/buttom.png");
		leftButton = UiUtil.cropImage(buttonSheet, 0, 0, 14, 11, 0);
		rightButton = UiUtil.cropImage(buttonSheet, 14, 0, 14, 11, 0);
		arrowLeft = UiUtil.cropImage(buttonSheet, 44, 2, 9, 7, 5);
		arrowRight = UiUtil.cropImage(buttonSheet, 44, 2, 9, 7, 6);
		audioIcons = new Image[2];
		audioIcons[0] = UiUtil.loadImage("/menu/audio_on.png");
		audioIcons[1] = UiUtil.loadImage("/menu/audio_off.png");
		font = MainCanvas.screenGraphics.getFont();
	}



	public final void update() {
	}

	public final void handleKey(int key) {
		if (key == 0)
			return;
		// The switch matches only a mask that equals a single key flag.
		switch (key) {
		case MainCanvas.LEFT_KEY:
			if (soundOn) {
				// Volume never drops below 10: stepping down from 10 reaches 0 and is reset to 10.
				volume -= 10;
				if (volume <= 0)
					volume = 10;
				SoundManager.setVolume(volume);
				fillWidth = (volume / 10) * cellWidth;
			}
			break;

		case MainCanvas.RIGHT_KEY:
			if (soundOn) {
				// Clamped at 100, so the fill never exceeds the ten cells.
				volume += 10;
				if (volume >= 100)
					volume = 100;
				SoundManager.setVolume(volume);
				fillWidth = (volume / 10) * cellWidth;
			}
			break;

		case MainCanvas.RIGHT_SOFT_KEY:
			// The new screen is built before release drops this one's images.
			canvas.setScreen((byte) MainCanvas.previousScreenId);
			release();
			break;
		case MainCanvas.LEFT_SOFT_KEY:
		case MainCanvas.FIRE_KEY:
			soundOn = !soundOn;
			
			// When sound is switched back on, the last track resumes with its loop setting. With
			// no last track, coming from the pause menu picks the stage music and any other
			// screen picks the title tune.
			if(!soundOn)
				SoundManager.stop();
			else{
				if (SoundManager.currentPath != null)
					MainCanvas.playSound(SoundManager.currentPath, SoundManager.currentLoop);
				else {
					if(MainCanvas.previousScreenId==MainCanvas.GOTO_ENDING)
						MainCanvas.playSound(GameState.getMusicPath(GameState.stage), -1);
					else
						MainCanvas.playSound("/sound/title.mid", -1);
						
				}	
			}
			break;

		default:
			break;

		}
	}

	public final void paint(Graphics g) {
		g.drawImage(background, 0, 0, 0);
		g.drawImage(leftButton, 0, MainCanvas.screenHeight, Graphics.BOTTOM
				| Graphics.LEFT);
		g.drawImage(rightButton, MainCanvas.screenWidth, MainCanvas.screenHeight,
				Graphics.BOTTOM | Graphics.RIGHT);
		UiUtil.drawText(labels[1], MainCanvas.centerX, MainCanvas.centerY, 0, 0xFFFFFF,
				Graphics.TOP | Graphics.RIGHT, g);
		g.drawImage(soundOn ? audioIcons[0] : audioIcons[1], MainCanvas.centerX, MainCanvas.centerY
				- MainCanvas.lineHeight, Graphics.TOP | Graphics.LEFT);
		UiUtil.drawText(labels[0], MainCanvas.centerX, MainCanvas.centerY
				- MainCanvas.lineHeight, 0, 0xFFFFFF, Graphics.TOP
				| Graphics.RIGHT, g);
		UiUtil.drawText(volume + "%",
				MainCanvas.centerX+1, MainCanvas.centerY, 0, 0xFFFFFF,
				Graphics.TOP | Graphics.LEFT, g);
		if (soundOn)
			g.setColor(0xff0000);
		else
			g.setColor(0);
		// The fill is red while sound is on and black while it is off.
		g.fillRect(barX, MainCanvas.centerY + MainCanvas.lineHeight, fillWidth, barHeight);
		g.setColor(0xffffff);
		g.drawRect(barX, MainCanvas.centerY + MainCanvas.lineHeight, barWidth,
				barHeight);
		// Nine dividers split the outlined bar into ten equal cells matching the volume steps.
		for (int i = 1; i < 10; i++) {
			int lineX = barX + i * cellWidth;
			g
					.drawLine(lineX, MainCanvas.centerY
							+ MainCanvas.lineHeight, lineX, MainCanvas.centerY
							+ MainCanvas.lineHeight + barHeight);
		}

		// Black lines one pixel below and right of the outline draw a shadow edge.
		g.setColor(0);
		g.drawLine(barX + 1, MainCanvas.centerY + MainCanvas.lineHeight
				+ barHeight + 1, barX + barWidth, MainCanvas.centerY + MainCanvas.lineHeight
				+ barHeight + 1);
		g.drawLine(barX + barWidth + 1, MainCanvas.centerY
				+ MainCanvas.lineHeight + 1,
				barX + barWidth + 1, MainCanvas.centerY + MainCanvas.lineHeight
						+ barHeight + 1);
		if (soundOn) {
			g.drawImage(arrowLeft, MainCanvas.centerX - 7,
					MainCanvas.centerY + MainCanvas.halfLineHeight,
					Graphics.VCENTER | Graphics.HCENTER);
			// The right arrow sits past the width of the volume text, so it moves as the text
			// widens from 10% to 100%.
			g.drawImage(arrowRight, MainCanvas.centerX
					+ font.stringWidth(volume + "%") + 6,
					MainCanvas.centerY + MainCanvas.halfLineHeight,
					Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	public final void release() {
		background = null;
		buttonSheet = null;
		leftButton = null;
		rightButton = null;
		arrowLeft = null;
		arrowRight = null;
		labels = null;
		audioIcons = null;
		font = null;
		System.out.println("releaseOption");
	}
}
