/*
 * Exercises the title screen and the sound class end to end. Panels are started and painted into
 * offscreen images on the event thread, mouse events are dispatched synchronously, and the
 * resulting pixels are compared with colors read directly from the image files. Checks that depend
 * on timing poll through waitUntil. Sound tests find each new Clip by comparing the mixers' open
 * source lines before and after construction.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

import org.junit.Test;

/**
 * タイトル画面のテスト（作業ディレクトリは target/classes）
 * 
 */
public class MGTitleTest {
    /**
     * 開始するとタイマーの最初の刻みの後にタイトルが現れる
     */
    @Test
    public void titleAppearsAfterFirstTick() throws Exception {
        MGPanel panel = startedPanel();
        // The back-yard color at (790,5) should appear only once the title has drawn over that
        // pixel.
        int backYard = color("MogBackYard.jpg", 790, 5);

        // Nothing has been drawn there right after start, so the pixel must differ at first and
        // then match within the polling limit.
        assertNotEquals(backYard, paint(panel).getRGB(790, 5));
        waitUntil(() -> paint(panel).getRGB(790, 5) == backYard);
    }

    /**
     * 顔がマウスを追い、押すとたたく顔、離すと普通の顔になる
     */
    @Test
    public void faceFollowsMouseAndHits() throws Exception {
        MGPanel panel = startedPanel();
        int talk = color("MogTalk.gif", 5, 5);
        // Talk image pixel (5,5) appearing at panel (5,105) means the image is drawn with its
        // top-left at (0,100).
        waitUntil(() -> paint(panel).getRGB(5, 105) == talk);

        // 顔の左上は(マウス - 50)、中心は(275, 472)
        mouse(panel, MouseEvent.MOUSE_MOVED, 300, 500);
        // A mouse at (300,500) puts the face's top-left at (250,450), so panel pixel (275,472) is
        // face pixel (25,22).
        assertEquals(color("PH00.gif", 25, 22), paint(panel).getRGB(275, 472));
        mouse(panel, MouseEvent.MOUSE_PRESSED, 300, 500);
        // Pressing swaps in the hitting face at the same position, and releasing restores the
        // normal face.
        assertEquals(color("PH01.gif", 25, 22), paint(panel).getRGB(275, 472));
        mouse(panel, MouseEvent.MOUSE_RELEASED, 300, 500);
        assertEquals(color("PH00.gif", 25, 22), paint(panel).getRGB(275, 472));
    }

    /**
     * ロゴ上で離すとタイトルを出て再び始め、それ以外はそのまま
     */
    @Test
    public void releaseOnLogoLeavesAndRestartsTitle() throws Exception {
        MGPanel panel = startedPanel();
        int talk = color("MogTalk.gif", 5, 5);
        waitUntil(() -> paint(panel).getRGB(5, 105) == talk);
        // The first listener is kept so the test can tell whether the title has been replaced.
        MouseListener first = panel.getMouseListeners()[0];

        // 押さずに離す、またはロゴの外で離す
        mouse(panel, MouseEvent.MOUSE_RELEASED, 400, 200);
        // Both the press and the release at (400,500) fall off the logo, and the lone release at
        // (400,200) had no press before it.
        mouse(panel, MouseEvent.MOUSE_PRESSED, 400, 500);
        mouse(panel, MouseEvent.MOUSE_RELEASED, 400, 500);
        assertSame(first, panel.getMouseListeners()[0]);

        // Pressing off the logo and releasing on it still counts, so only the release position
        // decides.
        mouse(panel, MouseEvent.MOUSE_PRESSED, 400, 500);
        mouse(panel, MouseEvent.MOUSE_RELEASED, 400, 200);
        // Exactly one listener of each kind after the restart shows that the old title's listeners
        // were removed.
        assertEquals(1, panel.getMouseListeners().length);
        assertEquals(1, panel.getMouseMotionListeners().length);
        assertNotSame(first, panel.getMouseListeners()[0]);

        // 古いタイマーは止まり、2秒後に開放されたトーク画像が読み直されて描かれる
        Thread.sleep(500);
        // Half a second after leaving, the talk image is not yet back at (5,105).
        assertNotEquals(talk, paint(panel).getRGB(5, 105));
        waitUntil(() -> paint(panel).getRGB(5, 105) == talk);
    }

    /**
     * GIFアニメーションの全コマを取得する
     */
    @Test
    public void getImagesReturnsEveryFrame() throws Exception {
        ArrayList<BufferedImage> frames = new MGTitle(new MGPanel())
                .getImages("image/MogLeft.gif");

        assertEquals(2, frames.size());
        // A two-frame GIF must give two images whose pixel (0,0) differs.
        assertNotEquals(frames.get(0).getRGB(0, 0), frames.get(1).getRGB(0, 0));
    }

    /**
     * 音を一度または繰り返し鳴らし、止める
     */
    @Test
    public void soundPlaysOnceOrOverAndStops() throws Exception {
        Set<Line> known = openLines();
        KSoundWave once = new KSoundWave(this, "sound/Credit.wav", false);
        // newClip has to follow each constructor immediately, because it expects exactly one new
        // line.
        Clip onceClip = newClip(known);
        KSoundWave loop = new KSoundWave(this, "sound/MGDance.wav", true);
        Clip loopClip = newClip(known);

        once.start();
        loop.start();
        // 1秒の音が終わった後
        Thread.sleep(1500);
        // The one-shot clip ends at its last frame and stops, while the looping clip is still
        // running after 1.5 seconds.
        assertEquals(onceClip.getFrameLength(), onceClip.getFramePosition());
        assertFalse(onceClip.isRunning());
        assertTrue(loopClip.isRunning());

        loop.stop();
        assertFalse(loopClip.isRunning());
    }

    /**
     * 読めない音はIOExceptionになる
     */
    @Test
    public void unreadableSoundIsIOException() {
        // Both a missing file and a non-audio file are expected to raise IOException.
        for (String path : new String[] { "sound/None.wav", "image/PH00.gif" }) {
            try {
                new KSoundWave(this, path, false);
                fail(path);
            } catch (IOException expected) {
            }
        }
    }

    private static MGPanel startedPanel() throws Exception {
        MGPanel panel = new MGPanel();
        // There is no frame to lay the panel out, so its size is set by hand. invokeAndWait
        // returns only after start has run on the event thread.
        panel.setSize(800, 600);
        EventQueue.invokeAndWait(panel::start);
        return panel;
    }

    private static BufferedImage paint(MGPanel panel) {
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        try {
            // Checked exceptions become AssertionError, so this can be called inside waitUntil's
            // lambdas.
            EventQueue.invokeAndWait(() -> panel.paint(image.getGraphics()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return image;
    }

    private static void mouse(MGPanel panel, int id, int x, int y) throws Exception {
        // dispatchEvent delivers the event synchronously, with button 1, a click count of 1 and no
        // modifiers.
        EventQueue.invokeAndWait(() -> panel.dispatchEvent(new MouseEvent(panel, id,
                0, 0, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    private static int color(String image, int x, int y) throws IOException {
        // Reads from the image folder relative to the working directory.
        return ImageIO.read(new File("image", image)).getRGB(x, y);
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 100 times at 70 ms intervals, about 7 seconds in all. The final check
        // makes a timeout fail.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(70);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Set<Line> openLines() {
        Set<Line> lines = new HashSet<Line>();
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            // getSourceLines returns only the lines currently open on each mixer.
            lines.addAll(Arrays.asList(AudioSystem.getMixer(info).getSourceLines()));
        }
        return lines;
    }

    private static Clip newClip(Set<Line> known) {
        Set<Line> lines = openLines();
        lines.removeAll(known);
        // Exactly one new line must have opened. It is added to known so the next call sees only
        // newer lines, and it is assumed to be a Clip.
        assertEquals(1, lines.size());
        known.addAll(lines);
        return (Clip) lines.iterator().next();
    }
}
