/*
 * Shows fixed control instructions over a background and goes back to whichever screen opened it
 * when the right soft key is pressed. The text is wrapped once at construction, painted line by
 * line each frame, and every loaded resource is dropped in release.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen implements Screen {
	MainCanvas canvas;
	Image background;
	Image buttonSheet;
	Image rightButton;
	String helpText = "操作说明：\n- 左软键和确认键：\n  交互/选定\n- 右软键：\n  弹出/关闭游戏菜单\n- 方向键和2,4,6,8数字键：\n  移动战机\n- 数字0键: \n  施放炸弹";
	String lines[];
	Font font;

	public HelpScreen(MainCanvas canvas) {
		this.canvas = canvas;
		init();
	}

	public final void init() {
		background = UiUtil.loadImage("/menu/240x320/bg_title_2.png");
		buttonSheet = UiUtil.loadImage("/menu/buttom.png");
		rightButton = UiUtil.cropImage(buttonSheet, 14, 0, 14, 11, 0);
		font = MainCanvas.screenGraphics.getFont();
		// Wrapped once to the full screen width with the canvas font, so paint only walks the
		// stored lines.
		lines = UiUtil.wrapText(helpText, font, MainCanvas.screenWidth);
	}

	public final void update() {
	}

	public final void handleKey(int key) {
		if (key == 0)
			return;
		switch (key) {
		// The switch compares the whole key mask, so the soft key only counts when it is the sole
		// key held.
		case MainCanvas.RIGHT_SOFT_KEY:
			canvas.setScreen((byte) MainCanvas.previousScreenId);
			release();
			break;
		default:
			break;
		}
	}

	public final void paint(Graphics graphics) {
		graphics.drawImage(background, 0, 0, 0);
		graphics.drawImage(rightButton, MainCanvas.screenWidth, MainCanvas.screenHeight,
				Graphics.BOTTOM | Graphics.RIGHT);
		int y = 0;
		for (int i = 0; i < lines.length; i++) {
			UiUtil.drawText(lines[i], 0, y, 0, 0xFFFFFF, Graphics.TOP
					| Graphics.LEFT, graphics);
			// Rows step down by the font line height from the top edge.
			y += MainCanvas.lineHeight;
		}

	}

	public final void release() {
		background = null;
		buttonSheet = null;
		rightButton = null;
		lines = null;
		font = null;
		System.out.println("releaseHelp");
	}
}
