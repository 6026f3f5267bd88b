/*
 * Runs the shooter itself: the constructor does a loading pass, then per-frame update, handleKey
 * and paint calls move the plane, spawn enemies, fire shots and test hits. All match state lives
 * in static fields, so a new instance resumes the same match unless newGame is set or inProgress
 * is false, in which case the saved mission and high score are read back. A mission passes through
 * PHASE_START, PHASE_TITLE and PHASE_PLAY, and after mission 8 through PHASE_DONE. startMission
 * saves progress and blocks mission 3 or later until activated() counts two sent messages, while a
 * collision or confirming PHASE_DONE saves and returns to the menu.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏画面。进行中的游戏放在静态字段里，所以每次新建的 GameState（从菜单、暂停菜单或激活后）
 * 都接着原来的局面。
 */
public final class GameState implements Screen {
	MainCanvas canvas;

	/** 为真时开始新游戏（开始游戏），为假时继续（继续游戏） */
	static boolean newGame;
	/** 读取画面的进度，0 到 10，-1 结束读取画面 */
	static volatile int loadStep;
	/** 当前任务，1 到 8 */
	static int stage;
	static int highScore;
	/** 经 resetGame 离开游戏 */
	static boolean leftGame;
	/** 游戏结束（被击中或全部任务完成） */
	static boolean gameEnded;

	static final int PHASE_START = 0; // 任务即将开始
	static final int PHASE_TITLE = 1; // 显示任务名，等待确认键
	static final int PHASE_PLAY = 2;
	static final int PHASE_DONE = 3; // 显示任务完成
	/**
	 * Frame length in milliseconds, and also the time that update adds to spawnClock on each call.
	 */
	static final int FRAME_MS = 50;
	static final int ENEMY_COUNT = 20; // 每个任务的敌机数
	/**
	 * Size of the shot pool; when all slots are in flight, no new shot is launched.
	 */
	static final int SHOT_COUNT = 16;
	static final int SIZE = 20; // 战机和敌机的边长

	static boolean inProgress;
	static int phase;
	static int score;
	static int bombs;
	/** 下一个奖励炸弹的 GameConfig.scoreTiers 序号 */
	static int tier;
	static int planeX, planeY;
	static int enemiesSent;
	/**
	 * Milliseconds since the last enemy spawn, compared against GameConfig.delaySteps[stage].
	 */
	static int spawnClock;
	/**
	 * Counts PHASE_PLAY frames; a shot is launched on every fifth, which is about every 250 ms.
	 */
	static int fireClock;
	static int[] enemyX = new int[ENEMY_COUNT], enemyY = new int[ENEMY_COUNT];
	static boolean[] enemyAlive = new boolean[ENEMY_COUNT];
	static int[] shotX = new int[SHOT_COUNT], shotY = new int[SHOT_COUNT];
	static boolean[] shotAlive = new boolean[SHOT_COUNT];
	static Random random = new Random();
	/**
	 * Instance field, so each new GameState starts with the bomb key treated as released.
	 */
	boolean bombKeyDown;

	public GameState(MainCanvas canvas) {
		this.canvas = canvas;
		// loadStep is reset before the loader thread starts, so LoadingScreen does not see the -1
		// left by an earlier load.
		loadStep = 0;
		LoadingScreen loading = new LoadingScreen(canvas);
		loading.setStepCount(10);
		Thread loader = new Thread(loading);
		loader.start();
		// A fresh match is set up only when a new game was requested or no match is in progress;
		// otherwise the static fields keep the interrupted match as it was.
		if (newGame || !inProgress) {
			// readRecord 同时读入最高得分，之后的保存不会覆盖更高的记录
			int saved = UiUtil.readRecord();
			// A new game always starts at mission 1; continue uses the saved mission, and falls
			// back to 1 when readRecord returns 0 because no record exists.
			stage = newGame || saved < 1 ? 1 : saved;
			newGame = false;
			score = 0;
			bombs = 3;
			// tier starts at 1, so scoreTiers[0] never awards a bomb.
			tier = 1;
			planeX = MainCanvas.centerX;
			// The plane starts centered, two plane lengths above the bottom edge; on a 320-pixel
			// screen that gives y = 280.
			planeY = MainCanvas.screenHeight - SIZE * 2;
			phase = PHASE_START;
			inProgress = true;
		}
		// Eleven steps of 50 ms keep the constructor busy for about 550 ms while LoadingScreen
		// draws the progress. Setting -1 afterwards ends the loading screen, and join waits for
		// that thread to finish before the constructor returns.
		for (int step = 0; step <= 10; step++) {
			loadStep = step;
			MainCanvas.sleep(FRAME_MS);
		}
		loadStep = -1;
		try {
			loader.join();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getMusicPath(int stage) {
		// For example, stage 2 gives /sound/stage2.mid.
		return "/sound/stage" + stage + ".mid";
	}

	/**
	 * Marks the match as abandoned, so the next GameState starts fresh from the saved record.
	 */
	public static void resetGame() {
		inProgress = false;
		leftGame = true;
	}

	/**
	 * 试玩只有任务一和任务二；之后要发送两条短信激活
	 */
	static boolean activated() {
		// A negative result from readRecord(1) leaves sentCount as it is; once the count reaches
		// two, paid becomes true and stays true for the rest of the run.
		int sent = OverScreen.readRecord(1);
		if (sent >= 0)
			OverScreen.sentCount = sent;
		if (OverScreen.sentCount >= 2)
			OverScreen.paid = true;
		return OverScreen.paid;
	}

	final void startMission() {
		// Saving first stores the mission just reached, so continue returns here even when
		// activation blocks play.
		save();
		// Missions 1 and 2 need no activation; from mission 3 on, the game-over screen takes over
		// instead of the mission.
		if (stage >= 3 && !activated()) {
			canvas.setScreen(MainCanvas.GOTO_GAMEOVER);
			return;
		}
		for (int i = 0; i < ENEMY_COUNT; i++)
			enemyAlive[i] = false;
		for (int i = 0; i < SHOT_COUNT; i++)
			shotAlive[i] = false;
		enemiesSent = 0;
		// 第一架敌机立即出现
		spawnClock = GameConfig.delaySteps[stage];
		// A loop count of -1 repeats the stage music without end.
		MainCanvas.playSound(getMusicPath(stage), -1);
		phase = PHASE_TITLE;
	}

	static void save() {
		// highScore only ever rises, so a lower score never replaces the stored best.
		if (score > highScore)
			highScore = score;
		UiUtil.saveRecord();
	}

	final void endGame() {
		save();
		gameEnded = true;
		inProgress = false;
		canvas.setScreen(MainCanvas.GOTO_MENU);
	}

	final void addScore() {
		// Each kill is worth 100. At most one bomb is awarded per kill: when score reaches
		// scoreTiers[tier], bombs grows by one and tier moves on, until tier passes the end of the
		// table.
		score += 100;
		if (tier < GameConfig.scoreTiers.length && score >= GameConfig.scoreTiers[tier]) {
			bombs++;
			tier++;
		}
	}

	public final void update() {
		// PHASE_START uses one frame to set up the mission, and PHASE_TITLE and PHASE_DONE freeze
		// the field.
		if (phase == PHASE_START) {
			startMission();
			return;
		}
		if (phase != PHASE_PLAY)
			return;
		spawnClock += FRAME_MS;
		// At most one enemy spawns per frame and 20 per mission. enemiesSent is also the next free
		// slot, so enemy slots are not reused within a mission.
		if (enemiesSent < ENEMY_COUNT && spawnClock >= GameConfig.delaySteps[stage]) {
			spawnClock = 0;
			// x stays SIZE/2 from each edge: with a width of 240, nextInt(220) plus 10 gives 10 to
			// 229.
			enemyX[enemiesSent] = SIZE / 2 + random.nextInt(MainCanvas.screenWidth - SIZE);
			// Each enemy starts half above the top edge.
			enemyY[enemiesSent] = -SIZE / 2;
			enemyAlive[enemiesSent++] = true;
		}
		// 自动开火
		if (++fireClock % 5 == 0) {
			for (int i = 0; i < SHOT_COUNT; i++) {
				if (!shotAlive[i]) {
					shotAlive[i] = true;
					shotX[i] = planeX;
					shotY[i] = planeY - SIZE / 2;
					break;
				}
			}
		}
		// Shots climb 8 pixels per frame and are freed once they pass the top.
		for (int i = 0; i < SHOT_COUNT; i++) {
			if (shotAlive[i] && (shotY[i] -= 8) < 0)
				shotAlive[i] = false;
		}
		// left records whether any enemy that has been sent is still alive after this frame.
		boolean left = false;
		for (int i = 0; i < enemiesSent; i++) {
			if (!enemyAlive[i])
				continue;
			// Integer division by 1000 turns the speed into whole pixels per frame, so 3000 moves
			// 3 pixels and any value below 1000 moves none.
			enemyY[i] += GameConfig.speedSteps[stage] / 1000;
			// Enemies that pass SIZE below the bottom edge are removed without any penalty.
			if (enemyY[i] > MainCanvas.screenHeight + SIZE) {
				enemyAlive[i] = false;
				continue;
			}
			for (int j = 0; j < SHOT_COUNT; j++) {
				// A shot hits when it is within SIZE/2 of the enemy on both axes; one shot removes
				// one enemy and is then consumed.
				if (shotAlive[j] && Math.abs(shotX[j] - enemyX[i]) < SIZE / 2
						&& Math.abs(shotY[j] - enemyY[i]) < SIZE / 2) {
					shotAlive[j] = false;
					enemyAlive[i] = false;
					addScore();
					break;
				}
			}
			// The plane's collision box is wider, at SIZE on both axes, so an enemy 19 pixels away
			// on each axis still ends the game.
			if (enemyAlive[i] && Math.abs(planeX - enemyX[i]) < SIZE
					&& Math.abs(planeY - enemyY[i]) < SIZE) {
				endGame();
				return;
			}
			left |= enemyAlive[i];
		}
		// A mission ends only after all 20 enemies were sent and none remain. Mission 8 shows the
		// completion banner; any other mission advances and passes through PHASE_START again.
		if (enemiesSent == ENEMY_COUNT && !left) {
			if (stage == 8) {
				phase = PHASE_DONE;
			} else {
				stage++;
				phase = PHASE_START;
			}
		}
	}

	public final void handleKey(int key) {
		// key is a bit mask of the keys held down. The right soft key opens the pause menu from
		// any phase.
		if ((key & MainCanvas.RIGHT_SOFT_KEY) != 0) {
			canvas.setScreen(MainCanvas.GOTO_ENDING);
			return;
		}
		if (phase == PHASE_TITLE || phase == PHASE_DONE) {
			// Fire or the left soft key confirms: on a mission title it starts play, and on the
			// completion banner it ends the game.
			if ((key & (MainCanvas.FIRE_KEY | MainCanvas.LEFT_SOFT_KEY)) != 0) {
				if (phase == PHASE_DONE)
					endGame();
				else
					phase = PHASE_PLAY;
			}
			return;
		}
		// Held directions combine for diagonals; each one moves the plane 5 pixels per call,
		// clamped so its center stays SIZE/2 inside the screen.
		if (phase != PHASE_PLAY)
			return;
		// 按住的方向键每帧都移动
		if ((key & MainCanvas.LEFT_KEY) != 0)
			planeX = Math.max(SIZE / 2, planeX - 5);
		if ((key & MainCanvas.RIGHT_KEY) != 0)
			planeX = Math.min(MainCanvas.screenWidth - SIZE / 2, planeX + 5);
		if ((key & MainCanvas.UP_KEY) != 0)
			planeY = Math.max(SIZE / 2, planeY - 5);
		if ((key & MainCanvas.DOWN_KEY) != 0)
			planeY = Math.min(MainCanvas.screenHeight - SIZE / 2, planeY + 5);
		// 炸弹每按一次只放一颗
		if ((key & MainCanvas.NUM0_KEY) == 0) {
			bombKeyDown = false;
		} else if (!bombKeyDown) {
			bombKeyDown = true;
			if (bombs > 0) {
				bombs--;
				for (int i = 0; i < enemiesSent; i++) {
					if (enemyAlive[i]) {
						enemyAlive[i] = false;
						addScore();
					}
				}
			}
		}
	}

	public final void paint(Graphics g) {
		// Enemies are drawn as red triangles pointing down, and the plane as a blue triangle
		// pointing up.
		g.setColor(0xff4040);
		for (int i = 0; i < enemiesSent; i++) {
			if (enemyAlive[i])
				g.fillTriangle(enemyX[i] - SIZE / 2, enemyY[i] - SIZE / 2, enemyX[i] + SIZE / 2,
						enemyY[i] - SIZE / 2, enemyX[i], enemyY[i] + SIZE / 2);
		}
		g.setColor(0xffff00);
		for (int i = 0; i < SHOT_COUNT; i++) {
			if (shotAlive[i])
				g.fillRect(shotX[i] - 1, shotY[i] - 4, 2, 8);
		}
		g.setColor(0x40c0ff);
		g.fillTriangle(planeX, planeY - SIZE / 2, planeX - SIZE / 2, planeY + SIZE / 2,
				planeX + SIZE / 2, planeY + SIZE / 2);
		UiUtil.drawText("得分:" + score, 2, 2, 0, 0xFFFFFF, Graphics.TOP | Graphics.LEFT, g);
		UiUtil.drawText("炸弹:" + bombs, 2, 2 + MainCanvas.lineHeight, 0, 0xFFFFFF,
				Graphics.TOP | Graphics.LEFT, g);
		UiUtil.drawText(GameConfig.missionNames[stage], MainCanvas.screenWidth - 2, 2, 0, 0xFFFFFF,
				Graphics.TOP | Graphics.RIGHT, g);
		// The banner uses missionNames[0] for the completion screen and missionNames[stage] for a
		// mission title.
		if (phase == PHASE_TITLE || phase == PHASE_DONE)
			UiUtil.drawText(GameConfig.missionNames[phase == PHASE_DONE ? 0 : stage],
					MainCanvas.centerX, MainCanvas.centerY, 0, 0xFAC864,
					Graphics.BASELINE | Graphics.HCENTER, g);
	}
}
