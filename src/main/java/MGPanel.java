/*
 * Builds an 800 by 600 Swing panel that draws a title screen, plus a window that shows it. The
 * constructor creates the title and starts a repaint timer. start initializes the title, and each
 * paint clears the background and then hands drawing to the title. main makes the frame visible
 * before calling start.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * 画面のクラス
 * 
 */
public class MGPanel extends JPanel {
    // タイトル
    private MGTitle title = null;

    // 再描画のタイマー
    private Timer timerRepaint = null;

    /**
     * コンストラクタ
     * 
     * @throws IOException
     *             例外
     */
    public MGPanel() throws IOException {
        // 画面の大きさの設定
        setPreferredSize(new Dimension(800, 600));

        // タイトルの作成
        this.title = new MGTitle(this);

        // 70ミリ秒毎に再描画する
        this.timerRepaint = new Timer(70, e -> repaint());
        // The timer fires on the event thread every 70 ms from construction onward, so repaints
        // begin before start is called.
        this.timerRepaint.start();
    }

    /**
     * 開始
     */
    public void start() {
        // タイトルの初期化
        this.title.init();
    }

    /**
     * 描画
     * 
     * @param g
     *            グラフィックス
     */
    protected void paintComponent(Graphics g) {
        // Fills the background first so that each frame replaces the previous one instead of
        // drawing over it.
        super.paintComponent(g);

        // タイトルの描画
        this.title.paint(g);
    }

    /**
     * メイン
     * 
     * @param args
     *            引数
     * @throws IOException
     *             例外
     */
    public static void main(String[] args) throws IOException {
        // 画面の作成
        MGPanel panel = new MGPanel();

        // ウィンドウの作成
        JFrame frame = new JFrame("モグラ");
        // Exiting on close ends the program even though the repaint timer is still running.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(panel);
        // pack sizes the frame to fit the panel's preferred 800 by 600.
        frame.pack();
        frame.setVisible(true);

        // 画面の開始
        panel.start();
    }
}
