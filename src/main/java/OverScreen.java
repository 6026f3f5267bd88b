/*
 * Runs an SMS activation prompt: the left soft key sends a message through PayChannel, the right
 * one declines, and the wrapped prompt text is rebuilt after each outcome. A byte state drives the
 * keys, and after the final message either soft key resets to the menu or returns to the game
 * depending on confirmed. The count of successful sends is kept in a static field and written to a
 * record store, which the static helpers open, use and close again on every call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class OverScreen implements Screen {
	MainCanvas canvas;
	Image buttonSheet;
	Image okButton, cancelButton;
	// 当前提示的状态
	byte state;
	// 是否初始化过
	static byte initialized;
	// 为真时确认后返回标题界面
	boolean confirmed;
	// 存储短信发送记录
	static RecordStore smsRecordStore;
	String paidMessage = "短信发送成功!现在您已经成功激活,请继续畅玩游戏,感谢你支持正版游戏。";
	String cancelMessage = "你已取消发送请求,很抱歉不能为您提供服务,感谢您支持本游戏。";

	// 已发送短信次数
	static int sentCount;
	// 需要发送短信次数
	static int remainingSms = -1;
	// 每条短信的费用
	byte pricePerSms = 2;
	// 短信发送失败次数
	byte failCount;

	static boolean paid = false;
	/**
	 * 换行后的文字数据
	 */
	String[] wrappedText;

	PayChannel channel;
	/**
	 * 上一次发送的结果
	 */
	byte lastResult = -1;

	public OverScreen(MainCanvas canvas) {
		this.canvas = canvas;
		loadResources();
	}

	/**
	 * 读取选项数据，并预处理数据
	 */
	public final void loadResources() {
		buttonSheet = UiUtil.loadImage("/menu/buttom.png");
		// 对勾
		okButton = UiUtil.cropImage(buttonSheet, 0, 0, 14, 11, 0);
		// 叉叉
		cancelButton = UiUtil.cropImage(buttonSheet, 14, 0, 14, 11, 0);
		buttonSheet = null;
		// 初始化为0
		state = 0;
		initialized = 1;
		channel = new PayChannel();
		buildPrompt();
	}

	/**
	 * 准备显示的提示文本
	 */
	public final void buildPrompt() {
		if (initialized == 1) {
			if (remainingSms == -1) {
				// -1 marks an unset count, which defaults to 2 messages; the static initialized
				// flag is set just before this call, so the prompt is always built on load.
				remainingSms = 2;
			}
			setWrappedText("亲爱的玩家,感谢您支持正版游戏。本游戏一次激活,终身免费,激活此项服务需要支付4元。您已发送 "
					+ sentCount + " 条短信," + "仍需要发送 "
					+ remainingSms + " 条短信(" + pricePerSms
					+ "元/条,不含通讯费),游戏激活后将不再收取任何费用,客服000-00000000");
		}
	}

	/**
	 * 设置需要显示的文本
	 * 
	 * @param text
	 */
	public final void setWrappedText(String text) {
		wrappedText = UiUtil.wrapText(text, MainCanvas.screenGraphics
				.getFont(), MainCanvas.screenWidth - 10);
	}

	public final void update() {
	}

	public final void handleKey(int key) {
		if (key == 0)
			return;
		switch (key) {
		case MainCanvas.RIGHT_SOFT_KEY:
			// States: 0 is the first prompt, 2 follows a success with more to send, 3 follows a
			// failure, 4 shows a final message. In state 4, confirmed chooses between resetting
			// the game to the menu and going back to the game screen.
			switch (state) {
			case 0:
			case 2:
			case 3:
				setWrappedText(cancelMessage);
				state = 4;
				confirmed = true;
				break;
			case 4:
				if (confirmed)
					returnToMenu();
				else {
					continueGame();
				}
				break;
			default:
				break;
			}
			break;
		case MainCanvas.LEFT_SOFT_KEY:
			switch (state) {
			case 0:
			case 2:
			case 3:
				sendSms();
				break;
			case 4:
				if (confirmed) {
					returnToMenu();
				} else {
					continueGame();
				}
				break;
			}
			break;
		}
	}

	/**
	 * 发送短信请求
	 */
	public final void sendSms() {
		lastResult = channel.send((byte) 14);
		// A result of 0 counts as a successful send; the failure count is cleared and the new
		// total is written to record 1.
		if (lastResult == 0) {
			failCount = 0;
			++sentCount;
			updateRecord(1, sentCount);
			// Two successful sends complete payment: after the first, state 2 asks for one more;
			// after the second, paid is set and confirmed is cleared so the next soft key goes
			// back to the game.
			if (sentCount < 2) {
				setWrappedText("发送成功。你已共发送了 " + sentCount + " 条,还需要发送 "
						+ (2 - sentCount) + " 条短信(" + pricePerSms
						+ "元/条,不含通讯费),稍后会有信息提示,是否发送？");
				state = 2;
			} else {
				if (sentCount >= 2) {
					setWrappedText(paidMessage);
					System.out.println("付费成功");
					paid = true;
					state = 4;
					confirmed = false;
				}
			}
		} else {
			++failCount;
			// Up to three consecutive failures leave room to retry; the fourth shows the channel's
			// failure text and ends in state 4 with confirmed set, which leads to the menu.
			if (failCount > 3) {
				PayChannel.serviceName = "飞鹰计划";
				setWrappedText(PayChannel.failureMessage);
				state = 4;
				confirmed = true;
				return;
			}
			setWrappedText("发送失败!!!" + failCount + "次"+",还需要发送 " + (2 - sentCount)
					+ " 条短信(" + pricePerSms + "元/条,不含通讯费),稍后会有信息提示,是否发送？");
			state = 3;
		}

	}

	public final void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		g.drawImage(okButton, 0, MainCanvas.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(cancelButton, MainCanvas.screenWidth, MainCanvas.screenHeight, Graphics.RIGHT
				| Graphics.BOTTOM);

		int lineHeight = MainCanvas.lineHeight + 1;
		int startY = (MainCanvas.screenHeight - wrappedText.length * lineHeight) >> 1;
		int offsetY = 0;
		g.setColor(0xffffff);
		for (int i = 0; i < wrappedText.length; ++i) {
			g.drawString(wrappedText[i], 10, startY + offsetY, Graphics.LEFT | Graphics.TOP);
			offsetY += lineHeight;
		}
	}

	public final void releaseResources() {
		okButton = null;
		cancelButton = null;
		channel = null;
	}

	public final void returnToMenu() {
		GameState.resetGame();
		canvas.setScreen(MainCanvas.GOTO_MENU);
		releaseResources();
	}

	public final void continueGame() {
		canvas.setScreen(MainCanvas.GOTO_GAME);
		releaseResources();
	}

	public final static void openRecords(String recordStoreName, int defaultCount) {
		try {
			// The store is reopened only if none is cached or the cached one has another name; a
			// newly created, empty store is seeded with defaultCount one-byte zero records. Errors
			// are only printed.
			if (smsRecordStore == null
					|| !smsRecordStore.getName().equals(recordStoreName)) {
				// 打开记录存储
				smsRecordStore = RecordStore.openRecordStore(recordStoreName, true);
				if (smsRecordStore.getNumRecords() == 0) {
					// 初始化记录数据
					byte[] dataArray = new byte[] { 0 };
					// 添加默认记录
					for (int i = 0; i < defaultCount; ++i) {
						smsRecordStore.addRecord(dataArray, 0, dataArray.length);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public final static void updateRecord(int index, int value) {
		try {
			openRecords("WarPlane_SmsPayRecord", 10);
			// Only the low eight bits of value are stored, e.g. 300 is written as 44; record IDs
			// start at 1, so index 1 is the first record.
			byte[] dataBuffer = new byte[] { (byte) value };
			System.out.println("修改记录次数： " + value);
			smsRecordStore.setRecord(index, dataBuffer, 0, dataBuffer.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The store is closed and the static reference cleared after every call, so each read
			// or write opens it again.
			UiUtil.closeRecordStore(smsRecordStore);
			smsRecordStore = null;
		}
	}

	public final static int readRecord(int index) {
		int value = -1;
		try {
			openRecords("WarPlane_SmsPayRecord", 10);
			if (smsRecordStore != null && smsRecordStore.getNumRecords() > 0) {
				// The first byte is sign-extended to int; -1 is returned when the store is empty
				// or could not be opened.
				value = smsRecordStore.getRecord(index)[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			UiUtil.closeRecordStore(smsRecordStore);
			smsRecordStore = null;
		}
		return value;
	}
}
