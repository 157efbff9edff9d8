/*
 * Boots the game: the constructor creates the canvas and starts its run loop on a separate thread,
 * and startApp then shows that canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {

    // Canvas
    private GameCanvas canvas;
    // Canvas 线程
    private Thread thread;
    // 屏幕显示器
    private Display display;
    // 新建游戏
    public Main() {
        display = Display.getDisplay(this);
        canvas = new GameCanvas(this,display);
        thread = new Thread(canvas);
        // The loop begins before startApp shows the canvas.
        thread.start();
    }
    protected void startApp() {
        display.setCurrent(canvas);
    }
    protected void pauseApp() {
    }
    protected void destroyApp(boolean unconditional) {
        this.notifyDestroyed();
    }
}
