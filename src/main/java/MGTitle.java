/*
 * Runs a title screen on the parent panel: the constructor loads images and sounds, init registers
 * mouse handlers and queues a task on the event thread that starts a Timer, and end tears this
 * down and hands control back to the panel. The Timer calls run every 70 ms after a 2000 ms delay;
 * the first tick sets ctrlTime to 1 and starts the title sound. Only from then does paint draw the
 * scene, advancing three frame animations and a pulsing logo text on each call. The mouse handlers
 * share px, py and jotaiPH with paint, which draws a face at the cursor, and a release over the
 * logo area calls end.
 */
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * タイトルのクラス
 * 
 */
public class MGTitle {
    // 顔状態の列挙
    // 普通
    private final int JOTAI_PH_FUTU = 0;

    // たたく
    private final int JOTAI_PH_TATAKU = 1;

    // 親のオブジェクト
    private MGPanel panel = null;

    // マウスのイベントハンドラ
    private MGMouseAdapter mgma = null;

    // タイマー
    private Timer timerThis = null;

    // 制御時間
    public int ctrlTime = 0;

    // 背景画像
    private Image imgBackYard = null;

    // モグロゴ画像
    private Image imgMogLogo = null;

    // モグトーク画像
    private Image imgMogTalk = null;

    // 右のモグ
    private ArrayList<BufferedImage> imgMogRightTbl = null;

    // 左のモグ
    private ArrayList<BufferedImage> imgMogLeftTbl = null;

    // 真中のモグ
    private ArrayList<BufferedImage> imgMogCenterTbl = null;

    // モグホール
    private Image imgMogHole = null;

    // モグウタ
    private Image imgMogUta = null;

    // モグミニホール
    private Image imgMogHoleMini = null;

    // モグ位置
    private int posRight = 0;

    /**
     * Frame index into imgMogLeftTbl, advanced and wrapped by paint in the same way as posRight.
     */
    private int posLeft = 0;

    private int posCenter = 0;

    // 顔X座標
    private int px = 0;

    // 顔Y座標
    private int py = 0;

    // 顔状態
    private int jotaiPH = JOTAI_PH_FUTU;

    // 顔画像
    private BufferedImage[] imagePHs = null;

    // タイトル音の波型
    private KSoundWave waveTitle = null;

    // 終了音の波型
    private KSoundWave waveCredit = null;

    // ロゴ表示
    // ロゴフォント1
    private Font fontLogo1 = new Font("HGP創英角ﾎﾟｯﾌﾟ体", Font.BOLD | Font.ITALIC, 144);

    // ロゴフォント2
    private Font fontLogo2 = new Font("HGP創英角ﾎﾟｯﾌﾟ体", Font.BOLD | Font.ITALIC, 160);

    // ロゴ表示時間
    private int timeLogo = 0;

    /**
     * コンストラクタ
     * 
     * @param panel
     *            親画面のオブジェクト
     * @throws IOException
     *             例外
     */
    public MGTitle(MGPanel panel) throws IOException {
        // Each frame list is read in full here, so the animations in paint only index into memory.
        this.panel = panel;

        // モグ画像テーブルの作成
        this.imgMogCenterTbl = getImages("image/MogCenter.gif");
        this.imgMogLeftTbl = getImages("image/MogLeft.gif");
        this.imgMogRightTbl = getImages("image/MogRight.gif");

        /** イメージの作成 */
        // 背景画像の初期化
        this.imgBackYard = panel.getToolkit().getImage(
                "image/MogBackYard.jpg");

        // モグロゴ画像の初期化
        this.imgMogLogo = panel.getToolkit().getImage("image/MogLogo.gif");

        // モグホール画像の初期化
        this.imgMogHole = panel.getToolkit().getImage("image/MogHole.gif");

        // モグミニホール画像の初期化
        this.imgMogHoleMini = panel.getToolkit()
                .getImage("image/MogHoleMini.gif");

        // 顔画像の初期化
        this.imagePHs = new BufferedImage[2];

        // These come from the classpath like the GIF frames, while the Toolkit images above are
        // read from file paths relative to the working directory.
        InputStream inPH0 = getClass().getResourceAsStream("image/PH00.gif");
        this.imagePHs[JOTAI_PH_FUTU] = ImageIO.read(inPH0);
        // ImageIO.read does not close the stream it is given, so each stream is closed right after
        // its read.
        inPH0.close();

        InputStream inPH1 = getClass().getResourceAsStream("image/PH01.gif");
        this.imagePHs[JOTAI_PH_TATAKU] = ImageIO.read(inPH1);
        inPH1.close();

        // タイトル音の波型の初期化
        this.waveTitle = new KSoundWave(panel, "sound/MGDance.wav", true);

        // 終了音の波型の初期化
        this.waveCredit = new KSoundWave(this, "sound/Credit.wav", false);
    }

    /**
     * 初期化
     */
    public void init() {
        // 制御時間の初期化
        this.ctrlTime = 0;

        // 画像の初期化
        this.imgMogTalk = panel.getToolkit().getImage("image/MogTalk.gif");
        // These two are loaded here rather than in the constructor because end flushes and nulls
        // them, so each init reloads them.
        this.imgMogUta = panel.getToolkit().getImage("image/MogUta.gif");

        // イベントハンドラの初期化
        this.mgma = new MGMouseAdapter();

        // マウスのリスナーの設置
        panel.addMouseListener(mgma);
        // One adapter serves both listener kinds, so press, release, move and drag all update the
        // same px and py that paint uses.
        panel.addMouseMotionListener(mgma);

        // タイトル開始を後で実行する
        EventQueue.invokeLater(new TitleStartLater());
    }

    /**
     * 終了
     */
    public void end() {
        // 画像の開放
        this.imgMogTalk.flush();
        // Flushing frees the decoded pixel data; init reloads both images before the title is
        // shown again.
        this.imgMogUta.flush();
        this.imgMogTalk = null;
        this.imgMogUta = null;

        // タイマーの停止（再開時はTitleStartLaterが新しいタイマーを作る）
        this.timerThis.cancel();

        // 波型の停止
        this.waveTitle.stop();

        // 終了音の開始
        this.waveCredit.start();

        // マウスリスナーの解除
        panel.removeMouseListener(mgma);
        // Removing both listeners stops press and move events from reaching this title after end
        // hands control back to the panel.
        panel.removeMouseMotionListener(mgma);

        // 親画面を開始する
        this.panel.start();
    }

    /**
     * 実行
     */
    public void run() {
        // 制御時間が0の場合
        if (this.ctrlTime == 0) {
            // Setting ctrlTime to 1 makes later 70 ms ticks skip this block, so the title sound
            // starts once per init, and paint starts drawing on this same tick.
            this.ctrlTime = 1;

            // タイトル音の開始
            this.waveTitle.start();
        }
    }

    /**
     * 描画
     * 
     * @param g
     *            グラフィックス
     */
    public void paint(Graphics g) {
        // 制御時間が1の場合
        if (this.ctrlTime == 1) {
            /** 背景表示部分 */
            // 背景画像の表示
            g.drawImage(this.imgBackYard, 0, 0, null);

            // ロゴ画像の表示
            g.drawImage(this.imgMogLogo, 165, 10, null);

            this.timeLogo++;

            // timeLogo gives a 14-paint cycle: values 1 to 10 use the smaller font, 11 to 14 the
            // larger one, and 14 resets to 0.
            if (this.timeLogo <= 10) {
                g.setFont(this.fontLogo1);

                // マウスが指定範囲内にあるかチェックし、あるなら色変える
                if ((this.px > 180) && (this.px < 580) && (this.py > 80)
                        && (this.py < 250)) {
                    // Math.random() * 0x1000000 gives a random 24-bit RGB value, so the text
                    // flickers through any colour on each paint while the face is over the logo.
                    g.setColor(new Color((int) (Math.random() * 0x1000000)));
                } else {
                    g.setColor(Color.orange);
                }

                // ロゴを描く
                g.drawString("モグラ", 170, 220);
            } else {
                g.setFont(this.fontLogo2);

                if ((this.px > 180) && (this.px < 580) && (this.py > 80)
                        && (this.py < 250)) {
                    // Each channel is 128 to 255, so the larger text flickers only through light
                    // colours while hovered.
                    g.setColor(new Color((int) (Math.random() * 128 + 128),
                            (int) (Math.random() * 128 + 128),
                            (int) (Math.random() * 128 + 128)));
                } else {
                    g.setColor(Color.yellow);
                }

                g.drawString("モグラ", 150, 230);

                // With timeLogo at 14 the larger text has been drawn for 11, 12, 13 and 14, so the
                // next paint starts the smaller-font run again at 1.
                if (this.timeLogo > 13) {
                    this.timeLogo = 0;
                }
            }

            // トークを表示
            g.drawImage(this.imgMogTalk, 0, 100, null);

            // 右側のモグラをパラパラアニメで表示
            this.posRight++;
            // The index is advanced before drawing and wraps at the list size; a 4-frame list
            // shows frames 1, 2, 3, 0, 1 and so on, one per paint.
            if (this.posRight >= this.imgMogRightTbl.size()) {
                this.posRight = 0;
            }

            // The right and left frames are scaled to 200 by 200, while the centre frames below
            // keep their native size.
            g.drawImage(this.imgMogRightTbl.get(this.posRight), 560, 263, 200,
                    200, null);

            // 左側のモグをパラパラアニメで表示
            this.posLeft++;
            if (this.posLeft >= this.imgMogLeftTbl.size()) {
                this.posLeft = 0;
            }

            g.drawImage(this.imgMogLeftTbl.get(this.posLeft), 5, 240, 200, 200,
                    null);

            // 真中のモグをパラパラアニメで表示
            this.posCenter++;
            if (this.posCenter >= this.imgMogCenterTbl.size()) {
                this.posCenter = 0;
            }

            g.drawImage(this.imgMogCenterTbl.get(this.posCenter), 180, 205,
                    null);

            // モグホールを表示
            g.drawImage(this.imgMogHole, 160, 410, 410, 133, null);

            // モグウタを表示
            g.drawImage(this.imgMogUta, 1, 500, null);

            // モグミニホールを表示
            g.drawImage(this.imgMogHoleMini, 570, 353, null);
            // The same mini-hole image is drawn twice, once under each side figure.
            g.drawImage(this.imgMogHoleMini, 10, 375, null);

            // 顔画像を指定座標に描画
            g.drawImage(this.imagePHs[this.jotaiPH], this.px, this.py, 50, 44,
                    panel);
        }
    }

    /**
     * タイトル開始クラス
     * 
     */
    private class TitleStartLater implements Runnable {
        /**
         * 実行
         */
        public void run() {
            // タイマーの初期化
            timerThis = new Timer();

            // タイマーの70ミリ秒毎に実行される処理の設定
            timerThis.scheduleAtFixedRate(new TimerActionListener(), 2000, 70);

            // 顔Y座標の初期化
            py = 0;
        }
    }

    /**
     * タイマー処理クラス
     * 
     */
    private class TimerActionListener extends TimerTask {
        /**
         * 実行
         */
        public void run() {
            // Runs on the Timer's own thread, not the event thread, so run and paint may touch
            // ctrlTime from different threads.
            MGTitle.this.run();
        }
    }

    /**
     * GIFアニメーション画像群を取得する関数
     * 
     * @param gifPath
     *            GIFファイルのパス
     * @return 画像群リスト
     * @throws IOException
     *             例外
     */
    public ArrayList<BufferedImage> getImages(String gifPath)
            throws IOException {
        // The first registered GIF reader is used; if none is registered the method throws
        // RuntimeException instead of returning an empty list.
        Iterator<ImageReader> it = ImageIO.getImageReadersByFormatName("gif");
        ArrayList<BufferedImage> animeImages = new ArrayList<BufferedImage>();

        if (it.hasNext()) {
            ImageReader reader = it.next();

            InputStream in = this.getClass().getResourceAsStream(gifPath);
            ImageInputStream iin = ImageIO.createImageInputStream(in);
            try {
                reader.setInput(iin);

                // Passing true lets the reader scan the whole stream to count frames, so num is
                // the exact frame count before any frame is read.
                int num = reader.getNumImages(true);
                for (int i = 0; i < num; i++) {
                    // Frames are added in stream order, which is the order paint cycles through
                    // them.
                    BufferedImage image = reader.read(i);
                    animeImages.add(image);
                }
            } finally {
                // リソースの開放（読み込みに失敗した場合も）
                reader.dispose();
                // The finally block disposes the reader and closes both streams on success and on
                // a read failure.
                iin.close();
                in.close();
            }
        } else {
            throw new RuntimeException();
        }

        return animeImages;
    }

    /**
     * マウス操作アダプタクラス
     * 
     */
    private class MGMouseAdapter extends MouseAdapter {
        /**
         * マウスを押された時の処理
         */
        public void mousePressed(MouseEvent e) {
            // 顔状態が普通の場合
            if (jotaiPH == JOTAI_PH_FUTU) {
                // 顔状態をたたくに
                jotaiPH = JOTAI_PH_TATAKU;

                // X座標Y座標の設定
                px = e.getX() - 50;
                // The -50 offset places the face's top-left corner up and left of the cursor; a
                // press at (300,200) draws the 50 by 44 face from (250,150) to (300,194).
                py = e.getY() - 50;
            }
        }

        /**
         * マウスを離した時の処理
         */
        public void mouseReleased(MouseEvent e) {
            // 顔状態がたたくの場合
            if (jotaiPH == JOTAI_PH_TATAKU) {
                // 顔状態を普通に
                jotaiPH = JOTAI_PH_FUTU;

                // X座標Y座標の設定
                px = e.getX() - 50;
                // Press and release alternate jotaiPH, so only a release that follows a press can
                // reach the end check.
                py = e.getY() - 50;

                // マウスが指定範囲内にあるかチェックし、あるなら終了
                if (px > 180 && px < 580 && py > 80 && py < 250) {
                    end();
                }
            }
        }

        /**
         * マウスを移動された時の処理
         */
        public void mouseMoved(MouseEvent e) {
            // X座標Y座標の設定
            px = e.getX() - 50;
            // Moves and drags only update the position and leave jotaiPH unchanged, so a drag
            // keeps the pressed face image until release.
            py = e.getY() - 50;
        }

        /**
         * マウスをドラッグされた時の処理
         */
        public void mouseDragged(MouseEvent e) {
            // X座標Y座標の設定
            px = e.getX() - 50;
            py = e.getY() - 50;
        }
    }
}
