/*
 * Draws a progress bar and percentage text straight to the shared screen graphics, repainting in a
 * loop on its own thread until GameState.loadStep becomes -1. setStepCount must be called first
 * with a nonzero count so each step maps to a bar width.
 */
import javax.microedition.lcdui.Graphics;

public final class LoadingScreen implements Runnable {

	MainCanvas canvas;
	Graphics graphics;
	int stepWidth;
	StringBuffer text;

	public LoadingScreen(MainCanvas canvas) {
		stepWidth = 0;
		this.canvas = canvas;
		graphics = MainCanvas.screenGraphics;
		text = new StringBuffer();
	}

	public final void setStepCount(int steps) {
		stepWidth = MainCanvas.screenWidth / steps;
	}

	public final void run() {
		try {
			while (GameState.loadStep != -1) 
				draw();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public final void draw() {
		graphics.setColor(0);
		graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		graphics.setColor(0xff0000);
		// Step 10 always fills the full width, so integer rounding of stepWidth cannot leave a gap
		// at the end.
		graphics.fillRect(0, (MainCanvas.screenHeight >> 1) - MainCanvas.lineHeight
				+ 1, GameState.loadStep == 10 ? MainCanvas.screenWidth
				: (stepWidth * GameState.loadStep), 29);
		graphics.setColor(0xffffff);
		graphics
				.drawRect(-1,
						(MainCanvas.screenHeight >> 1)
								- MainCanvas.lineHeight,
						MainCanvas.screenWidth + 2, 30);
		text.delete(0,text.length());
		text.append("读取中...");
		// The step number followed by a literal zero gives the percentage, so step 3 reads 30%.
		text.append(GameState.loadStep);
		text.append("0%");
		graphics.drawString(text.toString(), MainCanvas.screenWidth >> 1,
				(MainCanvas.screenHeight >> 1)
						+ (30 - MainCanvas.lineHeight >> 1),
				Graphics.BASELINE | Graphics.HCENTER);
		canvas.flushGraphics();
	}
}
