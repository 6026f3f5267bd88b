/*
 * Shows a centered, outlined name for 40 frames, about two seconds, then switches to the menu; key
 * presses are ignored.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 开场画面：显示公司名约两秒，然后进入菜单
 */
public final class IntroScreen implements Screen {
	MainCanvas canvas;
	int frames;

	public IntroScreen(MainCanvas canvas) {
		this.canvas = canvas;
	}

	public final void update() {
		// 每帧约 50 毫秒，40 帧约两秒
		if (++frames >= 40)
			canvas.setScreen(MainCanvas.GOTO_MENU);
	}

	public final void handleKey(int key) {
	}

	public final void paint(Graphics g) {
		UiUtil.drawText("晨光游戏", MainCanvas.centerX, MainCanvas.centerY, 0, 0xFFFFFF,
				Graphics.BASELINE | Graphics.HCENTER, g);
	}
}
