/*
 * Base for the emulator tests: once per class it boots GameMIDlet headless on a 240 by 320 screen
 * and reads the key codes for the four directions and fire. Tests then send real key events and
 * poll shared static state through waitFor, since the game runs on its own thread.
 */
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * 测试辅助：在无界面的 MicroEmulator 里启动 GameMIDlet（每个测试类一个 JVM），按键经模拟器送到画布。
 */
public abstract class PhoneTest {
	static GameMIDlet midlet;
	static int up, down, left, right, fire;

	@BeforeClass
	public static void startPhone() throws Exception {
		Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320",
				"GameMIDlet" });
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
		midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		up = midlet.canvas.getKeyCode(Canvas.UP);
		down = midlet.canvas.getKeyCode(Canvas.DOWN);
		left = midlet.canvas.getKeyCode(Canvas.LEFT);
		right = midlet.canvas.getKeyCode(Canvas.RIGHT);
		fire = midlet.canvas.getKeyCode(Canvas.FIRE);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls up to 1000 times at 20 ms intervals, about 20 seconds in all, then fails with
		// "timed out" unless the condition holds on one last check.
		for (int i = 0; i < 1000; i++) {
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}

	/** 按下按键，保持 ms 毫秒后松开 */
	static void hold(int keyCode, long ms) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		Thread.sleep(ms);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		// The 120 ms pause after release gives the game loop frames to react before the next step.
		Thread.sleep(120);
	}

	static void press(int keyCode) throws Exception {
		hold(keyCode, 120);
	}

	static Screen screen() {
		return MainCanvas.currentScreen;
	}

	/** 在菜单里滚到第 item 项并选定 */
	static void choose(int item) throws Exception {
		waitFor(() -> screen() instanceof TitleMenu && TitleMenu.logoTimer <= 0);
		TitleMenu menu = (TitleMenu) screen();
		// Presses up until the wanted item is selected, waiting for each slide to finish before
		// the next press.
		while (TitleMenu.selected != item) {
			press(up);
			waitFor(() -> menu.canScroll);
		}
		press(fire);
	}
}
