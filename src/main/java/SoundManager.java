/*
 * Keeps one static MIDI Player. play closes any earlier player before creating a new one from a
 * bundled resource, stop and resume pause and restart it, and setVolume applies OptionScreen's
 * level. Each method prints and swallows its exceptions, so a missing resource or an audio error
 * does not stop the game.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 背景音乐：同一时间只有一个 MIDI 播放器
 */
public final class SoundManager {
	/** 还没有播放过音乐时为 null */
	static Player player;
	/** 最后请求的曲子，停止后仍保留，以便再次播放 */
	static String currentPath;
	static int currentLoop;

	public static void play(String path, int loops) {
		currentPath = path;
		currentLoop = loops;
		try {
			if (player != null)
				player.close();
			player = Manager.createPlayer(SoundManager.class.getResourceAsStream(path), "audio/midi");
			player.realize();
			// -1 为无限循环
			player.setLoopCount(loops);
			// The volume is set before start, so the piece begins at the chosen level.
			setVolume(OptionScreen.volume);
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stop() {
		try {
			if (player != null)
				player.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void resume() {
		try {
			if (player != null)
				player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setVolume(int level) {
		try {
			if (player != null)
				((VolumeControl) player.getControl("VolumeControl")).setLevel(level);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
