/*
 * MIDlet entry point that builds one MainCanvas, shows it on every start or resume, and stops the
 * background music when it is destroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 手机载入的 MIDlet：建立 MainCanvas 并显示它。
 */
public final class GameMIDlet extends MIDlet {
	MainCanvas canvas;

	protected void startApp() {
		// startApp 在暂停后会再次调用，画布只建一次
		if (canvas == null)
			canvas = new MainCanvas(this);
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		SoundManager.stop();
	}
}
