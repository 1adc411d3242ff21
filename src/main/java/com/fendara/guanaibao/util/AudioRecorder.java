/*
 * Records microphone audio as AMR-NB to a file on external storage, holding at most one
 * MediaRecorder at a time. startRecording creates and starts it, stopRecording stops and releases
 * it, and getAmplitude polls the level while a recorder exists.
 */
package com.fendara.guanaibao.util;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
	private MediaRecorder recorder = null;

	private double amplitude = 0;

	/**
	 * stop() must come before release(); clearing recorder lets startRecording create a new one.
	 * A failed stop (nothing recorded yet) is still thrown, after the recorder is released.
	 */
	public void stopRecording() {
		if (recorder != null) {
			try {
				recorder.stop();
			} finally {
				recorder.release();
				recorder = null;
			}
		}
	}

	public void startRecording(String fileName, String fileNamePath) {
		// 判断内置SDCARD是否存在
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				File file = new File(fileNamePath);
				if (!file.exists()) {
					file.mkdirs();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A call made while already recording is ignored.
			if (recorder == null) {
				recorder = new MediaRecorder(); // 创建MediaRecorder对象
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置音频采集方式为麦克风
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// 设置音频保存的格式为amr
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				// The two parts are joined directly, so fileNamePath needs a trailing separator:
				// "/x/rec/" plus "a.amr" gives "/x/rec/a.amr".
				String audioPath = fileNamePath + fileName;
				recorder.setOutputFile(audioPath);
				try {
					recorder.prepare();
					recorder.start();
					amplitude = 0;
				} catch (IllegalStateException e) {
					System.out.print(e.getMessage());
					// Releasing and clearing the recorder on failure lets a later call try again.
					recorder.release();
					recorder = null;
				} catch (IOException e) {
					System.out.print(e.getMessage());
					recorder.release();
					recorder = null;
				}
			}
		}
	}

	public double getAmplitude() {
		if (recorder != null) {
			// getMaxAmplitude gives the peak since the previous call, up to 32767, so the result
			// lies between 0 and about 12.1. A peak of 5400 gives 2.0.
			return recorder.getMaxAmplitude() / 2700.0;
		}
		return 0;
	}

}
