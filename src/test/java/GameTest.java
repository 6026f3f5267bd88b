import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * 游戏本身：新游戏、玩一个任务、暂停菜单、继续游戏、被击中，按名字顺序在同一部手机上进行
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest extends PhoneTest {

	static GameState game() throws Exception {
		// A mission is ready for input once the game screen shows its title phase.
		waitFor(() -> screen() instanceof GameState && GameState.phase == GameState.PHASE_TITLE);
		return (GameState) screen();
	}

	/** 让当前任务的敌机都已出动并消灭，任务随即结束 */
	static void clearMission() {
		// Clearing every slot and marking all 20 enemies as sent satisfies update's end-of-mission
		// check on the next frame.
		for (int i = 0; i < GameState.ENEMY_COUNT; i++)
			GameState.enemyAlive[i] = false;
		GameState.enemiesSent = GameState.ENEMY_COUNT;
	}

	/** 在暂停菜单里滚到第 item 项并选定 */
	static void pauseChoose(int item) throws Exception {
		waitFor(() -> screen() instanceof EndingScreen);
		EndingScreen pause = (EndingScreen) screen();
		// After each up press, this waits until the pause menu accepts input again before checking
		// the selection.
		while (EndingScreen.selectedIndex != item) {
			press(up);
			waitFor(() -> pause.selectable);
		}
		press(fire);
	}

	static void quitFromPauseMenu() throws Exception {
		press(-7);
		// Item 4 of the pause menu leads back to the title menu.
		pauseChoose(4);
		waitFor(() -> screen() instanceof TitleMenu);
	}

	@Test
	public void test1ContinueWithNothingSavedStartsMissionOne() throws Exception {
		choose(1);
		game();
		assertEquals(1, GameState.stage);
		quitFromPauseMenu();
	}

	@Test
	public void test2NewGameLoadsAndShowsMissionOne() throws Exception {
		choose(0);
		// loadStep reaching 10 shows that the loading steps ran; once the title appears it must be
		// -1.
		waitFor(() -> GameState.loadStep == 10);
		game();
		assertEquals(-1, GameState.loadStep);
		assertEquals(1, GameState.stage);
		assertEquals(0, GameState.score);
		assertEquals(3, GameState.bombs);
		assertEquals("/sound/stage1.mid", SoundManager.currentPath);
		assertEquals(Player.STARTED, SoundManager.player.getState());
	}

	@Test
	public void test3PlayMovesShootsBombsAndEndsMission() throws Exception {
		press(fire);
		assertEquals(GameState.PHASE_PLAY, GameState.phase);
		hold(left, 300);
		assertTrue(GameState.planeX < MainCanvas.centerX - 10);
		// 把战机开到第一架敌机下面，自动开火击落它
		waitFor(() -> GameState.enemiesSent > 0);
		// Holds a direction toward enemy 0 until the plane is within 5 pixels of it, so a
		// following auto-fired shot hits.
		int toward = GameState.planeX < GameState.enemyX[0] ? right : left;
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(toward);
		waitFor(() -> Math.abs(GameState.planeX - GameState.enemyX[0]) < 5);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(toward);
		waitFor(() -> GameState.score == 100);
		waitFor(() -> GameState.enemyAlive[1]);
		// Key code 48 is the 0 key, which drops a bomb; it destroys enemy 1 and adds 100.
		press(48);
		assertEquals(2, GameState.bombs);
		assertEquals(200, GameState.score);
		assertFalse(GameState.enemyAlive[1]);
		// The second press only checks that the bomb count falls again.
		press(48);
		assertEquals(1, GameState.bombs);
		clearMission();
		waitFor(() -> GameState.stage == 2);
		game();
		assertEquals("/sound/stage2.mid", SoundManager.currentPath);
	}

	@Test
	public void test4PauseMenuResumesWhereItStood() throws Exception {
		press(fire);
		int score = GameState.score, x = GameState.planeX;
		press(-7);
		waitFor(() -> screen() instanceof EndingScreen);
		EndingScreen pause = (EndingScreen) screen();
		pauseChoose(0);
		// 选定后资源已释放（在切换画面之后），同一画面须能重新载入
		waitFor(() -> pause.visibleItems == null);
		pause.loadResources();
		assertEquals("返回游戏", pause.visibleItems[2]);
		press(-7);
		// Items 1 to 3 each open another screen, and -7 comes back to the pause menu.
		for (int item = 1; item <= 3; item++) {
			pauseChoose(item);
			waitFor(() -> !(screen() instanceof EndingScreen));
			press(-7);
			waitFor(() -> screen() instanceof EndingScreen);
		}
		press(-7);
		waitFor(() -> screen() instanceof GameState);
		// The score and plane position are unchanged because the match lives in static fields.
		assertEquals(score, GameState.score);
		assertEquals(x, GameState.planeX);
		quitFromPauseMenu();
		assertEquals("/sound/title.mid", SoundManager.currentPath);
	}

	@Test
	public void test5ContinueStartsTheSavedMission() throws Exception {
		choose(1);
		game();
		// test3 reached mission 2, which startMission saved; continue restores it and starts the
		// score at 0.
		assertEquals(2, GameState.stage);
		assertEquals(0, GameState.score);
	}

	@Test
	public void test6HitEndsGameAndKeepsBest() throws Exception {
		press(fire);
		GameState.score = 6200;
		// Placing enemy 0 on the plane triggers the collision check on the next frame, which ends
		// the game and saves 6200 as the best.
		GameState.enemyX[0] = GameState.planeX;
		GameState.enemyY[0] = GameState.planeY;
		GameState.enemyAlive[0] = true;
		waitFor(() -> screen() instanceof TitleMenu);
		assertFalse(GameState.inProgress);
		assertEquals("/sound/title.mid", SoundManager.currentPath);
		choose(2);
		assertEquals("目前最高得分:6200", ((RecordScreen) screen()).scoreText);
	}
}
