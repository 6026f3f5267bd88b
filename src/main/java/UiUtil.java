/*
 * Shared helpers for fonts, images, outlined text and the save record. The save is a single
 * RecordStore record holding two ints, the high score and then the mission. saveRecord writes it,
 * and readRecord reads it back and also loads the high score into GameState.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * 字体、图片、文字和存档的公用方法
 */
public final class UiUtil {
	/** 游戏存档：最高得分和到达的任务 */
	static final String GAME_RECORD = "WarPlane_GameRecord";

	public static Font getSmallFont() {
		return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	/**
	 * Prints the path and returns null when the image cannot be loaded.
	 */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			System.out.println("图片读取失败：" + path);
			e.printStackTrace();
			return null;
		}
	}

	public static Image cropImage(Image image, int x, int y, int w, int h, int transform) {
		return Image.createImage(image, x, y, w, h, transform);
	}

	/**
	 * 按 '\n' 分行，再按宽度折行（中文可在任意两字之间断开）
	 */
	public static String[] wrapText(String text, Font font, int width) {
		Vector lines = new Vector();
		// start marks where the current line begins; each line is cut just before the character
		// that would make it wider than width.
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				lines.addElement(text.substring(start, i));
				start = i + 1;
			} else if (i > start && font.substringWidth(text, start, i - start + 1) > width) {
				lines.addElement(text.substring(start, i));
				start = i;
			}
		}
		lines.addElement(text.substring(start));
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * 先用 edgeColor 描一像素的边，再用 color 画字
	 */
	public static void drawText(String text, int x, int y, int edgeColor, int color, int anchor,
			Graphics g) {
		// The four copies offset by one pixel in edgeColor form the outline, then the copy in
		// color covers the middle.
		g.setColor(edgeColor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * 读取存档到 GameState.highScore，返回存档的任务，没有存档时为 0
	 */
	public static int readRecord() {
		// Returns 0 when the store does not exist or reading fails; a missing store leaves
		// highScore unchanged.
		int stage = 0;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(GAME_RECORD, false);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			GameState.highScore = in.readInt();
			stage = in.readInt();
		} catch (RecordStoreNotFoundException e) {
			// 还没有存档
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The store is closed in every case, including after an error.
			closeRecordStore(store);
		}
		return stage;
	}

	/**
	 * 保存 GameState.highScore 和 GameState.stage
	 */
	public static void saveRecord() {
		RecordStore store = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(GameState.highScore);
			out.writeInt(GameState.stage);
			byte[] data = bytes.toByteArray();
			store = RecordStore.openRecordStore(GAME_RECORD, true);
			// The first save adds record 1 and later saves overwrite it, so the store holds a
			// single record.
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeRecordStore(store);
		}
	}

	public static void closeRecordStore(RecordStore store) {
		try {
			if (store != null)
				store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
