/**
 * 替身（stand-in）：真正的付费通道发送计费短信，那是计费服务，这里不重建。
 * send 总是回答未发送（非零）；只有测试里的子类能让它回答已发送。
 */
public class PayChannel {
	/** 业务名称，由 OverScreen 设置 */
	static String serviceName;
	/** 第四次发送失败后显示的信息 */
	static String failureMessage = "短信发送失败,请检查网络后重试。感谢您支持本游戏。";

	/**
	 * @return 0 表示已发送
	 */
	public byte send(byte code) {
		return 1;
	}
}
