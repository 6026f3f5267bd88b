/*
 * Tests the trial limit and SMS activation on one emulated phone, relying on methods running in
 * name order and state carrying over between them. The first test clears mission 2 and checks four
 * failed sends and a cancel. The second swaps in a PayChannel that reports success, sends two
 * messages, and checks that mission 3 opens and that the saved count survives a reset of the
 * in-memory flags. The third finishes mission 8 and checks the save.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * 试玩结束后的短信激活，以及激活后打完全部任务，按名字顺序在同一部手机上进行
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActivationTest extends PhoneTest {

	/**
	 * Joins the wrapped prompt lines, so text checks do not depend on where the lines broke.
	 */
	static String prompt() {
		StringBuffer text = new StringBuffer();
		String[] lines = ((OverScreen) screen()).wrappedText;
		for (int i = 0; i < lines.length; i++)
			text.append(lines[i]);
		return text.toString();
	}

	@Test
	public void test1TrialEndsAfterMissionTwoAndRefusedSmsGoesBack() throws Exception {
		choose(0);
		GameTest.game();
		press(fire);
		// Setting stage to 2 and clearing the field makes the mission end and move to mission 3,
		// which needs activation.
		GameState.stage = 2;
		GameTest.clearMission();
		waitFor(() -> screen() instanceof OverScreen);
		assertTrue(prompt().contains("您已发送 0 条"));
		for (int i = 1; i <= 3; i++) {
			// Each press of -6 with the default channel adds one to the failure count shown in the
			// prompt.
			press(-6);
			assertTrue(prompt().startsWith("发送失败!!!" + i + "次"));
		}
		press(-6);
		assertEquals(PayChannel.failureMessage, prompt());
		press(-6);
		assertTrue(screen() instanceof TitleMenu);
		assertFalse(GameState.inProgress);
		choose(1);
		waitFor(() -> screen() instanceof OverScreen);
		press(-7);
		assertEquals(((OverScreen) screen()).cancelMessage, prompt());
		press(-7);
		assertTrue(screen() instanceof TitleMenu);
	}

	@Test
	public void test2TwoSentMessagesActivateForGood() throws Exception {
		choose(1);
		waitFor(() -> screen() instanceof OverScreen);
		((OverScreen) screen()).channel = new PayChannel() {
			public byte send(byte code) {
				return 0;
			}
		};
		press(-6);
		assertTrue(prompt().startsWith("发送成功。你已共发送了 1 条"));
		press(-6);
		assertEquals(((OverScreen) screen()).paidMessage, prompt());
		press(-6);
		GameTest.game();
		assertEquals(3, GameState.stage);
		// The sent count is read back from the store, not from memory.
		assertEquals(2, OverScreen.readRecord(1));
		// 重新启动后只剩存下的条数
		OverScreen.paid = false;
		OverScreen.sentCount = 0;
		GameTest.quitFromPauseMenu();
		choose(1);
		GameTest.game();
		assertEquals(3, GameState.stage);
		assertEquals(2, OverScreen.sentCount);
	}

	@Test
	public void test3FinishingMissionEightKeepsBestAndReturnsToMenu() throws Exception {
		press(fire);
		GameState.score = 9100;
		GameState.stage = 8;
		GameTest.clearMission();
		waitFor(() -> GameState.phase == GameState.PHASE_DONE);
		press(fire);
		waitFor(() -> screen() instanceof TitleMenu);
		assertEquals(8, UiUtil.readRecord());
		assertEquals(9100, GameState.highScore);
	}
}
