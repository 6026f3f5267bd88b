import javax.microedition.lcdui.Graphics;

//画面入门
public interface Screen
{

    //画面信息更新
    void update();

    //按键处理
    void handleKey(int key);
    
    //画面绘制
    void paint(Graphics g);
    
}
