/*
 * Loads a WAV resource into an audio Clip when constructed, then plays it from the first frame,
 * either once or looping until stopped. Both start and stop use the clip opened by the
 * constructor. Unsupported-format and line errors reach the caller as IOException carrying the
 * path.
 */
import java.io.BufferedInputStream;
import java.io.IOException;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * 波型（WAV）の音のクラス
 * 
 */
public class KSoundWave {
    // 音のクリップ
    private Clip clip = null;

    // 繰り返すかどうか
    private boolean loop = false;

    /**
     * コンストラクタ
     * 
     * @param owner
     *            音を読み込むクラスのオブジェクト
     * @param path
     *            WAVファイルのパス
     * @param loop
     *            繰り返すならtrue
     * @throws IOException
     *             音を読めない、または開けない場合
     */
    public KSoundWave(Object owner, String path, boolean loop)
            throws IOException {
        // Kept so that start can choose between a single play and a continuous loop.
        this.loop = loop;

        try {
            // 音を読み込んでクリップを開く
            this.clip = AudioSystem.getClip();
            // The path is resolved against the owner's class. Buffering gives the audio parser the
            // mark and reset support it uses to detect the file format.
            this.clip.open(AudioSystem.getAudioInputStream(new BufferedInputStream(
                    owner.getClass().getResourceAsStream(path))));
        } catch (UnsupportedAudioFileException | LineUnavailableException e) {
            // Both checked audio errors become one IOException, so callers handle a single type.
            throw new IOException(path, e);
        }
    }

    /**
     * 開始
     */
    public void start() {
        // 最初から再生する
        this.clip.setFramePosition(0);

        // Because of the rewind above, a second start replays from the beginning rather than
        // resuming.
        if (this.loop) {
            this.clip.loop(Clip.LOOP_CONTINUOUSLY);
        } else {
            this.clip.start();
        }
    }

    /**
     * 停止
     */
    public void stop() {
        // Pauses without rewinding, and the next start rewinds anyway.
        this.clip.stop();
    }
}
