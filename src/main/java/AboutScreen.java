/*
 * Shows a fixed contact text over a background, typed out one character at a time, with a back
 * button. loadResources wraps the text and works out the paging, update copies the current page's
 * lines into currentPage and centres them vertically, and paint draws the revealed part and then
 * advances the reveal. Keys either finish the reveal at once or return to the previous screen and
 * drop the resources.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutScreen implements Screen {
	MainCanvas canvas;
	/**
	 * 背景图片
	 */
	Image bgImage;
	Image buttonSheet;
	Image rightButton;

	String contactText = "晨光游戏\n客服电话：000-00000000";
	Font font;
	/**
	 * 换行后的文字数据
	 */
	String[] wrappedLines;
	int lineHeight = 0, linesPerPage = 0, pageIndex = 0, pageCount = 0;
	/**
	 * 当前正在绘制的行
	 */
	int revealLine = 0;
	/**
	 * 当前行，显示到第几个字符
	 */
	int revealChar = 0,textY,lastLineIndex;
	/**
	 * 当前页面的文字数据
	 */
	String[] currentPage;
 
	public AboutScreen(MainCanvas canvas) {
		this.canvas = canvas;
		loadResources();
	}

	public final void loadResources() {
		bgImage = UiUtil.loadImage("/menu/240x320/bg_title_2.png");
		buttonSheet = UiUtil.loadImage("/menu/buttom.png");
		rightButton = UiUtil.cropImage(buttonSheet, 14, 0, 14, 11, 0);
		font = MainCanvas.screenGraphics.getFont();
		wrappedLines = UiUtil.wrapText(contactText, font, MainCanvas.screenWidth);
		lineHeight = MainCanvas.lineHeight + 1;
		pageIndex = 0;
		// Each row leaves one spare pixel, and the page count is rounded up, e.g. 2 wrapped lines
		// with 20 rows per page give one page.
		linesPerPage = MainCanvas.screenHeight / (lineHeight + 1);
		pageCount = wrappedLines.length / linesPerPage
				+ (wrappedLines.length % linesPerPage == 0 ? 0 : 1);
	}

	public final void update() {
		if (pageIndex < pageCount) {
			int startIndex, rows;
			startIndex = pageIndex * linesPerPage;
			rows = startIndex + linesPerPage < wrappedLines.length ? linesPerPage
					: wrappedLines.length - startIndex;
			currentPage = new String[rows];
			System.arraycopy(wrappedLines, startIndex, currentPage, 0, rows);
			// Centres the page block vertically; the shift halves the leftover height.
			textY = (MainCanvas.screenHeight - lineHeight * currentPage.length) >> 1;
			lastLineIndex = currentPage.length - 1;
		}
	}

	public final void handleKey(int keys) {
		if (keys == 0)
			return;
		switch (keys) {
		case MainCanvas.LEFT_SOFT_KEY:
		case MainCanvas.FIRE_KEY:
			// 立即显示全部文字
			if (revealLine < lastLineIndex) {
				revealLine = lastLineIndex;
				revealChar = currentPage[lastLineIndex].length();
			}
			break;
		case MainCanvas.RIGHT_SOFT_KEY:
			canvas.setScreen((byte) MainCanvas.previousScreenId);
			release();
			break;
		default:
			break;
		}
	}

	public final void paint(Graphics g) {
		g.drawImage(bgImage, 0, 0, 0);
		g.drawImage(rightButton, MainCanvas.screenWidth, MainCanvas.screenHeight, Graphics.RIGHT
				| Graphics.BOTTOM);
		int startY = textY;
		g.setColor(0xffffff);
		for (int i = 0; i <= revealLine; ++i) {
			if (i == revealLine) {
				// The line being revealed shows its first revealChar characters plus a trailing
				// underscore as a cursor until it is complete.
				UiUtil.drawText(currentPage[i].substring(0, revealChar)
						+ (revealChar == currentPage[i].length() ? "" : "_"), 5,
						startY, 0, 0xffffff, Graphics.LEFT | Graphics.TOP, g);
			} else {
				UiUtil.drawText(currentPage[i], 5, startY, 0, 0xffffff, Graphics.LEFT
						| Graphics.TOP, g);
			}
			startY += lineHeight;
		}
		// The 100 ms sleep sets the typing speed; each painted frame then adds one character,
		// moves to the next line at character 0 once the current one is done, and stops at the end
		// of the last line.
		MainCanvas.sleep(100);
		//更新下次需要显示的数据
		if (revealLine < lastLineIndex) {
			++revealChar;
			if (revealChar >= currentPage[revealLine].length()) {
				++revealLine;
				revealChar = 0;
			}
		} else {
			if (revealChar < currentPage[revealLine].length()) {
				++revealChar;
			}
		}

		++pageIndex;
	}

	public final void release() {
		bgImage = null;
		buttonSheet = null;
		rightButton = null;
		wrappedLines = null;
		currentPage = null;
		System.out.println("releaseAbout");
	}
}
