/**
 * Static tables read by other code: nine mission title strings and three ascending integer arrays,
 * each starting at zero.
 */
public final class GameConfig {
	public static final String missionNames[] = { "任务 完成", "任务一 试探", "任务二 跟踪", "任务三 侦察", "任务四 潜入", "任务五 躲藏", "任务六 拦截", "任务七 追踪","任务八 歼灭" };

	public static final int scoreTiers[] = { 0, 5000, 10000, 15000, 20000 };
	public static final int speedSteps[] = { 0, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000 };
	public static final int delaySteps[] = { 0, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000 };
	
}
