/*
 * Runs a pause menu whose five options sit in a circular window of five rows, with the middle row
 * as the highlighted choice. Up and down keys change selectedIndex and start a scroll; update
 * steps an arrow sprite and slides the rows three pixels per tick, then shiftWindow rotates
 * windowStart and refreshItems rebuilds the rows. Keys are ignored while update keeps selectable
 * false. Confirming opens the matching screen, and quitting plays a grid wipe out over the pause
 * background and back in over the title background.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class EndingScreen implements Screen {
	MainCanvas canvas;

	/** 当前选中的选项 */
	static byte selectedIndex;
	/** 当前选项窗口中的第一个选项 */
	static int windowStart = -1;
	/** 当前选项的偏移量 */
	int itemOffsetY;
	/** 选项文字 */
	String[] itemLabels;
	/**
	 * 通过滚动窗口显示的选项
	 * 
	 * @see #windowStart
	 */
	String[] visibleItems;
	/** 可显示的选项索引 */
	byte[] itemIndexes;
	/** 是否可以选择当前选项 */
	boolean selectable;
	/** 暂停界面的背景图 */
	Image pauseBackground;
	/** 标题界面的背景图 */
	Image titleBackground;
	/** 背景图片的起始点 */
	int bgX,bgY;

	Image buttonSheet, leftButton, rightButton;
	/** 进出切换中的某一动画帧 */
	static int animFrame;
	/** 界面切换动画的绘图流程 */
	int transitionStep;
	/** 滚动箭头图片 */
	Image leftScrollFrames,scrollImage;
	/** 左滚动精灵 */
	Sprite leftScroll;
	/** 右滚动精灵 */
	Sprite rightScroll;
	/** 正在滚动选项 */
	boolean scrolling;
	/** 向左滚动选项 */
	boolean scrollLeft;

	public EndingScreen(MainCanvas canvas) {
		this.canvas = canvas;
		loadResources();
	}

	/**
	 * 载入资源
	 */
	public final void loadResources() {
		// 设置可用选项
		itemIndexes = new byte[] { 0, 1, 2, 3, 4 };
		itemLabels = new String[] { "返回游戏", "游戏帮助", "游戏设置", "关于我们", "退出游戏" };
		visibleItems = new String[5];
		// 暂停背景
		pauseBackground = UiUtil.loadImage("/menu/240x320/bg_pause.png");
		// 载入标题背景
		titleBackground = UiUtil.loadImage("/menu/240x320/bg_title_2.png");
		bgX = (MainCanvas.screenWidth - pauseBackground.getWidth()) >> 1;
		bgY = (MainCanvas.screenHeight - pauseBackground.getHeight()) >> 1;

		buttonSheet = UiUtil.loadImage("/menu/buttom.png");
		leftButton = UiUtil.cropImage(buttonSheet, 0, 0, 14, 11, 0);
		rightButton = UiUtil.cropImage(buttonSheet, 14, 0, 14, 11, 0);
		scrollImage = UiUtil.loadImage("/menu/scroll_black.png");
		leftScrollFrames = UiUtil.cropImage(scrollImage, 0, 0, scrollImage.getWidth(), scrollImage
				.getHeight(), 1);

		// The arrow strip is cut into eight frames of equal width; frame 7 is the last one, which
		// update uses to end a scroll.
		leftScroll = new Sprite(leftScrollFrames, leftScrollFrames.getWidth() >> 3,
				leftScrollFrames.getHeight());
		leftScroll.defineReferencePixel(7, 7);
		leftScroll.setRefPixelPosition(MainCanvas.centerX - 3 * MainCanvas.charWidth,
				MainCanvas.centerY + MainCanvas.halfLineHeight);

		rightScroll = new Sprite(scrollImage, scrollImage.getWidth() >> 3, scrollImage
				.getHeight());
		rightScroll.defineReferencePixel(7, 7);
		rightScroll.setRefPixelPosition(MainCanvas.centerX + 3 * MainCanvas.charWidth,
				MainCanvas.centerY + MainCanvas.halfLineHeight);

		// 初始化选项窗口
		if (windowStart == -1)
			windowStart = itemIndexes.length - 2;

		// On first load windowStart becomes length - 2 = 3, so the rows read options 3, 4, 0, 1, 2
		// and the middle row is option 0, matching selectedIndex 0; both fields are static, so
		// they stay in step across new instances.
		refreshItems();
	}

	/**
	 * 刷新显示的暂停选项点
	 */
	public final void refreshItems() {
		for (int i = windowStart, j = 0; j < visibleItems.length; ++j) {
			if (i >= itemIndexes.length) {
				i = 0;
			}
			visibleItems[j] = itemLabels[i];
			++i;
		}
	}

	public final void update() {
		if (scrolling) {
			selectable = false;
			if (scrollLeft) {
				// Scrolling ends on the tick where the sprite is already on frame 7; that tick
				// still advances the frame and the offset once more before the window is shifted.
				if (leftScroll.getFrame() == 7)
					scrolling = false;
				leftScroll.nextFrame();
				itemOffsetY -= 3;
			} else {
				if (rightScroll.getFrame() == 7)
					scrolling = false;
				rightScroll.nextFrame();
				itemOffsetY += 3;
			}
			if (!scrolling) {
				// 选项窗口平移
				shiftWindow(scrollLeft);
				itemOffsetY = 0;
				return;
			}
		} else {
			selectable = true;
			itemOffsetY = 0;
		}
	}

	/**
	 * 相应选项的平移事件
	 * 
	 * @param leftShift
	 *            是否向左平移
	 */
	public final void shiftWindow(boolean leftShift) {
		if (leftShift) {
			// Raising windowStart moves every option up one row, e.g. from 3 to 4 the middle row
			// changes from option 0 to option 1, which matches the increment of selectedIndex on
			// the up key.
			if (++windowStart >= itemIndexes.length)
				windowStart = 0;
		} else {
			if (--windowStart < 0)
				windowStart = itemIndexes.length - 1;
		}
		refreshItems();
	}

	public final void handleKey(int keys) {
		if (keys == 0)
			return;
		if (!selectable)
			return;
		switch (keys) {
		case MainCanvas.UP_KEY:
			// 向左平移选项
			if (++selectedIndex > itemIndexes.length - 1)
				selectedIndex = 0;
			scrolling = true;
			scrollLeft = true;
			rightScroll.setFrame(0);
			// The top row is blanked so the option sliding upward out of the window is not drawn
			// during the animation; the down key blanks the bottom row the same way.
			visibleItems[0] = "";
			break;
		case MainCanvas.DOWN_KEY:
			// 向右平移选项
			if (--selectedIndex < 0)
				selectedIndex = (byte) (itemIndexes.length - 1);
			scrolling = true;
			scrollLeft = false;
			leftScroll.setFrame(0);
			visibleItems[4] = "";
			break;
		case MainCanvas.FIRE_KEY:
		case MainCanvas.LEFT_SOFT_KEY:
			activate();
			break;
		case MainCanvas.RIGHT_SOFT_KEY:
			// 返回游戏
			canvas.setScreen(MainCanvas.GOTO_GAME);
			releaseResources();
			break;
		}
	}

	/**
	 * 确定选中选项发生的各事件
	 */
	public final void activate() {
		switch (selectedIndex) {
		// 返回游戏
		case 0:
			canvas.setScreen(MainCanvas.GOTO_GAME);
			break;
		// 游戏帮助
		case 1:
			canvas.setScreen(MainCanvas.GOTO_HELP);
			break;
		// 游戏设置
		case 2:
			canvas.setScreen(MainCanvas.GOTO_OPTION);
			break;
		// 关于我们
		case 3:
			canvas.setScreen(MainCanvas.GOTO_ABOUT);
			break;
		// 退出游戏
		case 4:
			// 离开动画
			transitionOut(MainCanvas.screenGraphics);
			GameState.resetGame();
			canvas.setScreen(MainCanvas.GOTO_MENU);
			transitionIn(MainCanvas.screenGraphics);
			break;
		}
		// Resources are dropped after every choice, including quit, which runs both wipes to
		// completion before reaching this line.
		releaseResources();
	}

	public final void paint(Graphics g) {
		if (pauseBackground != null)
			g.drawImage(pauseBackground, bgX, bgY, Graphics.TOP | Graphics.LEFT);
		g.drawImage(leftButton, 0, MainCanvas.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(rightButton, MainCanvas.screenWidth, MainCanvas.screenHeight,
				Graphics.RIGHT | Graphics.BOTTOM);
		leftScroll.paint(g);
		rightScroll.paint(g);
		int offsetY = 0, selectTxtColor = 0, itemTxtColor = 0;

		// 设置文字颜色
		itemTxtColor = 0xe9e9e9;
		// The middle row takes the highlight colour only while selectable, so during a scroll it
		// looks like the other rows.
		selectTxtColor = selectable ? 0xfac864 : itemTxtColor;
		for (int i = 0; i < visibleItems.length; ++i) {
			if (i == 2) {
				offsetY = 0;
			} else if (i < 2) {
				// Rows sit 24 pixels apart around the centre: offsets -48, -24, 0, 24, 48 for rows
				// 0 to 4.
				offsetY = -24 * (2 - i);
			} else if (i > 2) {
				offsetY = 24 * (i - 2);
			}
			UiUtil.drawText(visibleItems[i], MainCanvas.centerX + 2, MainCanvas.centerY + offsetY
					+ itemOffsetY, 0, i == 2 ? selectTxtColor : itemTxtColor, Graphics.HCENTER
					| Graphics.TOP, g);
		}
	}

	/**
	 * 释放资源
	 */
	public final void releaseResources() {
		pauseBackground = null;
		buttonSheet = null;
		leftButton = null;
		rightButton = null;
		leftScroll = null;
		rightScroll = null;
		itemLabels = null;
		visibleItems = null;
		itemIndexes = null;
	}

	public final void transitionOut(Graphics g) {
		while (transitionStep < 3) {

			if (pauseBackground != null)
				g.drawImage(pauseBackground, bgX, bgY, Graphics.TOP | Graphics.LEFT);
			// Each pass redraws the pause background, grows the black cells by one step and
			// flushes; once paintWipe reports completion the screen is filled black and the loop
			// ends.
			if (paintWipe(g, MainCanvas.screenWidth, MainCanvas.screenHeight, 9, 6, 0, 20, true)) {
				transitionStep = 3;
				g.setColor(0);
				g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
			}
			++animFrame;
			canvas.flushGraphics();
		}
		// Resetting the shared frame counter and step lets the following transitionIn start from
		// frame 0.
		animFrame = 0;
		transitionStep = 0;
	}

	public final void transitionIn(Graphics g) {
		while (transitionStep < 3) {
			if (titleBackground != null)
				g.drawImage(titleBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			if (paintWipe(g, MainCanvas.screenWidth, MainCanvas.screenHeight, 9, 6, 0, 20, false))
				transitionStep = 3;
			++animFrame;
			canvas.flushGraphics();
		}
		animFrame = 0;
		transitionStep = 0;
	}

	/**
	 * 按网格绘制一帧擦除动画，动画结束时返回 true
	 */
	final boolean paintWipe(final Graphics g, int w, int h, int rows, int cols, int color,
			int steps, boolean closing) {
		g.setColor(color);
		final int rectW = w / cols;
		final int rectH = h / rows;
		int xStep = rectW / (steps * 2);
		int yStep = rectH / (steps * 2);
		if (xStep < 1)
			xStep = 1;
		if (yStep < 1)
			yStep = 1;
		int offsetX, offsetY, wipeW, wipeH;
		if (closing) {
			// Example for a 240x320 screen with 6 columns, 9 rows and 20 steps: cells are 40x35,
			// both steps come out as 1 (35 / 40 is raised from 0), and closing ends at frame 20,
			// when offsetX reaches 0 and offsetY -3.
			offsetX = rectW / 2 - animFrame * xStep;
			offsetY = rectH / 2 - animFrame * yStep;
			wipeW = 2 * animFrame * xStep;
			wipeH = 2 * animFrame * yStep;
			if (offsetX <= 0 && offsetY <= 0)
				return true;
		} else {
			offsetX = animFrame * xStep;
			offsetY = animFrame * yStep;
			// Opening shrinks each cell's rectangle toward its centre; with the same sizes it ends
			// at frame 20, when the width reaches 0 and the height -5.
			wipeW = rectW - 2 * animFrame * xStep;
			wipeH = rectH - 2 * animFrame * yStep;
			if (wipeW <= 0 && wipeH <= 0) {
				return true;
			}
		}

		for (int i = 0; i < rows; ++i)
			for (int j = 0; j < cols; ++j)
				g.fillRect(offsetX + j * rectW, offsetY + i * rectH, wipeW, wipeH);
		return false;
	}
}
