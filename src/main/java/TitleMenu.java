/*
 * Main menu drawn as a vertical carousel: seven labels wrap around, five are visible, and the
 * middle slot is the current choice. A logo is shown for the first frames of the first visit only,
 * and keys are ignored until it ends. Up and down keys start a short slide animation driven by
 * update, which at its end rotates the window start and refills the visible labels. Confirming
 * dispatches on the selected index to another screen, fading out before a game starts, then
 * releases this screen's resources. The selection, window start and logo timer are static, so they
 * persist across visits.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TitleMenu implements Screen {
	MainCanvas canvas;
	Image background;
	Image logo;
	/**
	 * Decremented on every paint; paint shows the logo while the decremented value is above zero,
	 * so 39 frames on the first visit and none afterwards.
	 */
	static int logoTimer = 40;
	String labels[] = { "开始游戏 ", "继续游戏", "历史记录", "游戏帮助", "游戏设置", "关于我们",
			"退出游戏" };
	String visibleLabels[] = new String[5];
	String itemKeys[];
	Image leftButton;
	Image scrollFlipped;
	Image buttonSheet;
	Image scrollImage;
	Image rightButton;
	Sprite leftArrow;
	Sprite rightArrow;
	/**
	 * Index into labels and the select cases; kept in step with firstIndex so the middle slot
	 * shows this label.
	 */
	static byte selected;
	boolean canScroll; // 是否可以滑动
	boolean forward; // 滑动方向，true 时词条上移
	boolean scrolling; // 是否正在滑动
	byte visibleCount; // 屏幕一次最多显示的词条数
	int centerIndex; // 居中词条的序号
	/**
	 * Start of the visible window within labels; -1 means not yet set.
	 */
	static int firstIndex = -1;
	Image[] itemSlots;
	int scrollOffset;
	static int fadeStep;
	int fadeState;

	public TitleMenu(MainCanvas canvas) {
		canScroll = true;
		visibleCount = 5;
		// Middle of five slots is index 2.
		centerIndex = visibleCount >> 1;
		this.canvas = canvas;
		init();
	}

	public final void init() {
		itemKeys = new String[] { "start", "load", "record", "help", "option",
				"about", "exit" };
		background = UiUtil.loadImage("/menu/240x320/bg_title_2.png");
		logo = UiUtil.loadImage("/menu/240x320/logo-240x320.png");
		scrollImage = UiUtil.loadImage("/menu/scroll_black.png");
		scrollFlipped = UiUtil.cropImage(scrollImage, 0, 0, scrollImage.getWidth(), scrollImage.getHeight(), Sprite.TRANS_MIRROR_ROT180);
		leftArrow = new Sprite(scrollFlipped, scrollFlipped.getWidth() >> 3, scrollFlipped.getHeight());
		leftArrow.defineReferencePixel(7, 7);
		leftArrow.setRefPixelPosition(MainCanvas.centerX - MainCanvas.charWidth
				* 3, MainCanvas.centerY + MainCanvas.halfLineHeight);
		rightArrow = new Sprite(scrollImage, scrollImage.getWidth() >> 3, scrollImage.getHeight());
		rightArrow.defineReferencePixel(7, 7);
		rightArrow.setRefPixelPosition(MainCanvas.centerX + MainCanvas.charWidth
				* 3, MainCanvas.centerY + MainCanvas.halfLineHeight);
		buttonSheet = UiUtil.loadImage("/menu/buttom.png");
		leftButton = UiUtil.cropImage(buttonSheet, 0, 0, 14, 11, 0);
		rightButton = UiUtil.cropImage(buttonSheet, 14, 0, 14, 11, 0);
		itemSlots = new Image[visibleCount];
		if (firstIndex == -1)
			firstIndex = itemKeys.length - (visibleCount / 2) + selected;
		refreshLabels();
		// Title music restarts only in these cases: returning from the pause or activation
		// screen, no player existing yet, or after leaving or ending a game. The flags are
		// cleared so the music does not restart on the next visit.
		if (MainCanvas.previousScreenId == MainCanvas.GOTO_ENDING
				|| MainCanvas.previousScreenId == MainCanvas.GOTO_GAMEOVER
				|| SoundManager.player == null
				|| GameState.leftGame
				|| GameState.gameEnded) {
			MainCanvas.playSound("/sound/title.mid", -1);
			GameState.leftGame = false;
			GameState.gameEnded = false;
		}
	}

	public final void refreshLabels() {
		int index = firstIndex;
		// Indices wrap to zero past the last label, so the window always shows five labels in
		// order.
		for (int i = 0; i < itemSlots.length; i++) {
			if (index >= itemKeys.length)
				index = 0;
			visibleLabels[i] = labels[index];
			index++;
		}

	}

	public final void update() {
		// While sliding, canScroll stays false so handleKey ignores further input until the slide
		// finishes.
		if (scrolling) {
			canScroll = false;
			if (forward) { // 上移
				// The stop flag is raised when the arrow sprite already shows frame 7, and that
				// frame still advances and shifts the text once more.
				if (leftArrow.getFrame() == 7)
					scrolling = false;
				leftArrow.nextFrame();
				// Text shifts 3 pixels per frame during the slide; the offset resets to zero once
				// the labels rotate.
				scrollOffset -= 3;
			} else { // 下移
				if (rightArrow.getFrame() == 7)
					scrolling = false;
				rightArrow.nextFrame();
				scrollOffset += 3;
			}
			// Rotating the window only after the slide ends makes the new labels replace the
			// shifted ones in a single frame.
			if (!scrolling) {
				scroll(forward);
				scrollOffset = 0;
			}
		} else {
			canScroll = true;
			scrollOffset = 0;
		}
		// Once the logo period ends its image is dropped, since paint no longer uses it.
		if (logo != null && logoTimer <= 0)
			logo = null;
	}

	
	public final void handleKey(int key) {
		if (key == 0)
			return;
		else {
			if(!canScroll)return;
			// Input is ignored while the logo is still showing.
			if(logoTimer>0)return;
			switch (key) {
			case MainCanvas.UP_KEY: // 上键
				// Up moves the choice forward and wraps from the last item to the first.
				selected++;
				if (selected > itemKeys.length - 1)
					selected = 0;
				scrolling = true;
				forward = true;
				rightArrow.setFrame(0);
				// The slot that leaves the list is blanked for the slide; refreshLabels fills it
				// again afterwards.
				visibleLabels[0] = "";

				break;
			case MainCanvas.DOWN_KEY: // 下键
				selected--;
				if (selected < 0)
					selected = (byte) (itemKeys.length - 1);
				scrolling = true;
				forward = false;
				leftArrow.setFrame(0);
				visibleLabels[visibleCount - 1] = "";

				break;
			case MainCanvas.FIRE_KEY:
			case MainCanvas.LEFT_SOFT_KEY: // 确认键
				select();
				break;
			case MainCanvas.RIGHT_SOFT_KEY:
				// The right soft key quits at once, without going through select.
				canvas.exit();
				break;
			default:
				break;

			}
		}
	}

	/**
	 * Shifts the window start one place in either direction with wraparound, then rebuilds the
	 * visible labels.
	 */
	public final void scroll(boolean forward) {
		if (forward) {
			firstIndex++;
			if (firstIndex >= itemKeys.length)
				firstIndex = 0;
		} else {
			firstIndex--;
			if (firstIndex < 0)
				firstIndex = itemKeys.length - 1;
		}
		refreshLabels();
	}

	public final void select() {
		System.out.println(">>>" + selected);
		// Cases follow the order of labels: 0 start, 1 continue, 2 record, 3 help, 4 options, 5
		// about, 6 exit.
		switch (selected) {
		case 6:
			canvas.exit();
			break;

		case 2:
			canvas.setScreen(MainCanvas.GOTO_RECORD);
			break;

		case 3:
			canvas.setScreen(MainCanvas.GOTO_HELP);
			break;

		case 4:
			canvas.setScreen(MainCanvas.GOTO_OPTION);
			break;

		case 5:
			canvas.setScreen(MainCanvas.GOTO_ABOUT);
			break;

		case 0:
			fadeOut(MainCanvas.screenGraphics);
			// newGame tells GameState whether to start fresh or continue, so it must be set before
			// setScreen builds the game screen.
			GameState.newGame = true;
			canvas.setScreen(MainCanvas.GOTO_GAME);
			break;

		case 1:
			fadeOut(MainCanvas.screenGraphics);
			GameState.newGame = false;
			canvas.setScreen(MainCanvas.GOTO_GAME);
			break;

		default:
			break;
		}
		// Runs for every choice, after setScreen has already built the next screen.
		release();
	}

	public final void paint(Graphics graphics) {

		// Returning here skips the menu entirely while the logo shows.
		if (--logoTimer > 0) {
			graphics.drawImage(logo, 0, 0, 0);
			return;
		}
		graphics.drawImage(background, 0, 0, 0);
		graphics.drawImage(leftButton, 0, MainCanvas.screenHeight, Graphics.BOTTOM
				| Graphics.LEFT);
		graphics.drawImage(rightButton, MainCanvas.screenWidth, MainCanvas.screenHeight,
				Graphics.BOTTOM | Graphics.RIGHT);

		leftArrow
				.paint(graphics);
		rightArrow
				.paint(graphics);
		// 菜单
		int offsetY = 0;
		int normalColor = 0xE9E9E9;
		int selectedColor = normalColor;
		// The middle label is highlighted only when no slide is running.
		if (canScroll) {
			selectedColor = 0xFAC864;
		}
		for (int i = 0; i < itemSlots.length; i++) {

			// All three branches give (i - centerIndex) * 24, so rows sit 24 pixels apart: slot 0
			// is 48 above center and slot 4 is 48 below.
			if (i == centerIndex) {
				offsetY = 0;
			} else if (i < centerIndex) {
				offsetY = -((centerIndex - i) * 24);
			} else {
				offsetY = (i - centerIndex) * 24;
			}

			UiUtil.drawText(
					visibleLabels[i],
					MainCanvas.centerX + 2,
					MainCanvas.centerY + offsetY + scrollOffset,
					0,
					i == centerIndex ? selectedColor : normalColor,
					Graphics.TOP | Graphics.HCENTER,
					graphics);
		}

	}



	public final void release() {
		background = null;
		logo = null;
		scrollFlipped = null;
		scrollImage = null;
		buttonSheet = null;
		leftButton = null;
		rightButton = null;
		leftArrow = null;
		rightArrow = null;
		itemSlots = null;
		labels = null;
		visibleLabels = null;
		itemKeys = null;
		System.gc();
	}

	/**
	 * Blocks the game thread and draws straight to the screen, redrawing the background and one
	 * fade frame per pass without sleeping until drawFade reports the end, then paints the screen
	 * black. The static step and state counters are reset so the next fade starts from zero.
	 */
	public final void fadeOut(Graphics graphics) {
		while (fadeState < 3) {
			graphics.drawImage(background, 0, 0, 0);
			if (drawFade(graphics, MainCanvas.screenWidth,
					MainCanvas.screenHeight, 9, 6, 0, 20, true)) {
				fadeState = 3;
				graphics.setColor(0);
				graphics.fillRect(0, 0, MainCanvas.screenWidth,
						MainCanvas.screenHeight);
			}
			fadeStep++;
			canvas.flushGraphics();
		}
		fadeStep = 0;
		fadeState = 0;
		System.out.println("Title_fadeOutScreen");
	}

	// 按 rows x cols 分块绘制一帧过渡效果，全部完成时返回 true
	final boolean drawFade(Graphics graphics, int width, int height,
			int rows, int cols, int color, int steps,
			boolean closing) {
		graphics.setColor(color);
		// The screen is split into cols by rows cells. On 240 by 320 with 6 columns and 9 rows a
		// cell is 40 by 35, and with 20 steps stepX is 1 while stepY rounds to 0 and is raised to
		// 1.
		int cellW = width / cols;
		int cellH = height / rows;
		int stepX = cellW / (2 * steps);
		int stepY = cellH / (2 * steps);
		if (stepX < 1)
			stepX = 1;
		if (stepY < 1)
			stepY = 1;
		int left;
		int top;
		int w;
		int h;
		if (closing) {
			// Closing grows a rectangle from each cell's center; with the sizes above left is 20 -
			// fadeStep and top is 17 - fadeStep, so the fade ends at step 20.
			left = cellW / 2 - fadeStep * stepX;
			top = cellH / 2 - fadeStep * stepY;
			w = 2 * fadeStep * stepX;
			h = 2 * fadeStep * stepY;
			// Both edges must reach the cell corner before the fade counts as done, so the larger
			// half of the cell sets the length.
			if (left <= 0 && top <= 0)
				return true;
		} else {
			// Opening shrinks a rectangle that starts at cell size toward the center, ending once
			// both width and height reach zero or below.
			left = fadeStep * stepX;
			top = fadeStep * stepY;
			w = cellW - 2 * fadeStep * stepX;
			h = cellH - 2 * fadeStep * stepY;
			if (w <= 0 && h <= 0)
				return true;
		}
		for (int row = 0; row < rows; row++) {
			int y = top + row * cellH;
			for (int col = 0; col < cols; col++) {
				int x = left + col * cellW;
				graphics.fillRect(x, y, w, h);
			}

		}

		// Returning false makes fadeOut advance fadeStep and draw another frame.
		return false;
	}

}
