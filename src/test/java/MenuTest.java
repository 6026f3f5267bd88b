/*
 * Checks the intro and the title menu screens on one emulated phone, with tests run in name order.
 * It covers the intro leading to the menu with title music, the carousel moving one row per press
 * and wrapping, the record screen reading the saved best, help text wrapping, the sound and volume
 * options, the typed about page, music pausing while another displayable is shown, and quitting
 * destroying the MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * 菜单和菜单里的各个画面，按名字顺序在同一部手机上进行
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends PhoneTest {

	@Test
	public void test1StartShowsIntroLogoThenCarousel() throws Exception {
		assertTrue(screen() instanceof IntroScreen);
		waitFor(() -> screen() instanceof TitleMenu);
		// logoTimer counts down while the logo shows; the carousel labels are checked only after
		// it reaches 0.
		assertTrue(TitleMenu.logoTimer > 0);
		assertEquals("/sound/title.mid", SoundManager.currentPath);
		assertEquals(Player.STARTED, SoundManager.player.getState());
		waitFor(() -> TitleMenu.logoTimer <= 0);
		// visibleLabels[2] is the middle row, which holds the selected item.
		assertEquals("开始游戏 ", ((TitleMenu) screen()).visibleLabels[2]);
	}

	@Test
	public void test2CarouselSlidesOneRowPerPress() throws Exception {
		TitleMenu menu = (TitleMenu) screen();
		press(up);
		waitFor(() -> menu.canScroll);
		// Up from item 0 selects 1, and two downs from 1 wrap past 0 to 6, so the list is
		// circular.
		assertEquals(1, TitleMenu.selected);
		assertEquals("继续游戏", menu.visibleLabels[2]);
		press(down);
		waitFor(() -> menu.canScroll);
		press(down);
		waitFor(() -> menu.canScroll);
		assertEquals(6, TitleMenu.selected);
		assertEquals("退出游戏", menu.visibleLabels[2]);
		// The row after the last item shows the first item again.
		assertEquals("开始游戏 ", menu.visibleLabels[3]);
	}

	@Test
	public void test3RecordShowsSavedBestOfAtLeast5000() throws Exception {
		choose(2);
		// The record screen reads the store: after 7300 is saved and the in-memory highScore is
		// zeroed, it still shows 7300.
		assertEquals("目前最高得分:5000", ((RecordScreen) screen()).scoreText);
		press(-7);
		GameState.highScore = 7300;
		UiUtil.saveRecord();
		GameState.highScore = 0;
		choose(2);
		assertEquals("目前最高得分:7300", ((RecordScreen) screen()).scoreText);
		press(-7);
		assertTrue(screen() instanceof TitleMenu);
	}

	@Test
	public void test4HelpWrapsTextToTheScreen() throws Exception {
		choose(3);
		HelpScreen help = (HelpScreen) screen();
		StringBuffer all = new StringBuffer();
		for (int i = 0; i < help.lines.length; i++) {
			// Every wrapped line must fit the screen width, and joined together they must equal
			// the help text without its newlines, so wrapping drops no characters.
			assertTrue(help.font.stringWidth(help.lines[i]) <= MainCanvas.screenWidth);
			all.append(help.lines[i]);
		}
		assertEquals(help.helpText.replace("\n", ""), all.toString());
		assertEquals("- 方向键和2,4,6,8数字键：", help.lines[5]);
		press(-7);
		assertTrue(screen() instanceof TitleMenu);
	}

	@Test
	public void test5OptionsSwitchSoundAndStepVolume() throws Exception {
		choose(4);
		OptionScreen option = (OptionScreen) screen();
		// Fire turns sound off and stops the player; -6 turns it back on and restarts the player.
		press(fire);
		assertFalse(OptionScreen.soundOn);
		assertNotEquals(Player.STARTED, SoundManager.player.getState());
		press(-6);
		assertTrue(OptionScreen.soundOn);
		assertEquals(Player.STARTED, SoundManager.player.getState());
		// Six left presses end at a volume of 10 with one cell filled, and ten right presses end
		// at 100 with the bar full.
		for (int i = 0; i < 6; i++)
			press(left);
		assertEquals(10, OptionScreen.volume);
		assertEquals(option.cellWidth, option.fillWidth);
		for (int i = 0; i < 10; i++)
			press(right);
		assertEquals(100, OptionScreen.volume);
		assertEquals(option.barWidth, option.fillWidth);
		press(-7);
		assertTrue(screen() instanceof TitleMenu);
	}

	@Test
	public void test6AboutTypesTextAndEnterShowsAll() throws Exception {
		choose(5);
		AboutScreen about = (AboutScreen) screen();
		waitFor(() -> about.currentPage != null);
		assertArrayEquals(new String[] { "晨光游戏", "客服电话：000-00000000" }, about.currentPage);
		assertEquals(0, about.revealLine);
		press(fire);
		assertEquals(1, about.revealLine);
		assertEquals(about.currentPage[1].length(), about.revealChar);
		press(-7);
		assertTrue(screen() instanceof TitleMenu);
	}

	@Test
	public void test7MusicStopsWhenHiddenAndResumes() throws Exception {
		javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(midlet);
		// Showing another Form hides the canvas, and the test waits for the music to stop; showing
		// the canvas again must restart it.
		display.setCurrent(new javax.microedition.lcdui.Form("来电"));
		waitFor(() -> SoundManager.player.getState() != Player.STARTED);
		display.setCurrent(midlet.canvas);
		waitFor(() -> SoundManager.player.getState() == Player.STARTED);
	}

	@Test
	public void test8QuitDestroysTheMidlet() throws Exception {
		choose(6);
		// Quitting ends the game thread, the emulator drops the MIDlet, and the music is no longer
		// playing.
		waitFor(() -> midlet.canvas.gameThread == null);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertNotEquals(Player.STARTED, SoundManager.player.getState());
	}
}
