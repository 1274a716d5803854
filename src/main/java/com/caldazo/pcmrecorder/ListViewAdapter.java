/*
 * Shows a list of recordings, where each entry is a map read through the K_ keys. The row whose
 * position equals mSelectPosition becomes an expanded panel with play and delete buttons and a
 * seek bar, and every other row is a plain text row. Playback state lives in static fields that
 * all instances share. A play press runs onButtonClick, then buttonPressPlay, then playMedia on a
 * new thread. The prepared listener then starts the player and schedules mProgressThread on
 * mHandler, which moves the seek bar every 100 ms until the player is cleared by completion or
 * stopPlayMedia.
 */
package com.caldazo.pcmrecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Map;

public class ListViewAdapter extends BaseAdapter {
	private Context context;
	private Activity mActivity;
	private List<Map<String, Object>> data;
	private LayoutInflater layoutInflater;

	/**
	 * -1 means no row is expanded, because getView compares every position with this value and no
	 * position is negative.
	 */
	private int mSelectPosition = -1;
	private boolean mIsEnableDelete = false;
	
	/**
	 * The intent sent after a delete confirmation carries no extras, only this action.
	 */
	public final static String MY_INTENT_ACTION_ITEM_REMOVE = "com.caldazo.pcmrecorder.ITEM_REMOVE";
	
	public static final String K_FILE_NAME = "fileName" ;
	public static final String K_FILE_PATH = "filePath" ;
	public static final String K_FILE_LENGTH = "fileLength" ;
	public static final String K_FILE_SIZE = "fileSize" ;
	public static final String K_FILE_DATE = "fileDate" ;
	
	/**
	 * These values are read only by playStream, to size and configure its AudioTrack.
	 */
	int frequency = 8000;
	int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	
	/**
	 * These fields are static, so they survive getView inflating new row views and are shared by
	 * every adapter instance.
	 */
	private static String mCurrentFilePath = null;
	private static MediaPlayer mMediaPlayer = null;
	private static boolean mPause = false;
	private static int mPlayProgress = 0;
	private static SeekBar mProgressBar = null;
	private static boolean isPlaying = false;
	private static boolean isComplete = true;
	/**
	 * Holds a 0..1 fraction of the seek bar chosen while nothing plays, and -1 means none is set.
	 * For example, progress 250 of max 1000 gives 0.25, and onPrepared with an 8000 ms duration
	 * then seeks to 2000.
	 */
	private static float mPreSetProgress = -1;
	/**
	 * Holds the parent of the last pressed play button. progressBarUpdate and the player listeners
	 * find the seek bar and play button inside it.
	 */
	private View currentTouchView = null;
	
	public ListViewAdapter(Context context, Activity activity, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
		mActivity = activity;
		layoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is never reused, and a new layout is inflated on every call. The expanded layout
	 * fills title, date and length but not dataSize.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemStruct itemStruct = new ItemStruct();
		View resultView = null;
		if (position != mSelectPosition) {
			convertView = layoutInflater.inflate(R.layout.list_view_my_item,
					null);
			itemStruct.title = (TextView) convertView
					.findViewById(R.id.title_record);
			itemStruct.date = (TextView) convertView.findViewById(R.id.textView_data);
			itemStruct.recordLength = (TextView) convertView.findViewById(R.id.textView_record_length) ;
			itemStruct.dataSize = (TextView) convertView.findViewById(R.id.text_data_size) ;
			convertView.setTag(itemStruct);
			itemStruct.title.setText((String) data.get(position).get(K_FILE_NAME));
			itemStruct.date.setText((String) data.get(position).get(K_FILE_DATE));
			itemStruct.recordLength.setText((String) data.get(position).get(K_FILE_LENGTH));
			itemStruct.dataSize.setText((String) data.get(position).get(K_FILE_SIZE)) ;
			resultView = convertView;
		} else {
			convertView = layoutInflater.inflate(R.layout.listview_layout_select,
					null);
			
			itemStruct.title = (TextView) convertView.findViewById(R.id.title_record_playpanel);
			itemStruct.title.setText((String) data.get(position).get(K_FILE_NAME));
			itemStruct.date = (TextView) convertView.findViewById(R.id.textView_data_playpanel) ;
			itemStruct.date.setText((String) data.get(position).get(K_FILE_DATE));
			itemStruct.recordLength =(TextView) convertView.findViewById(R.id.textView_record_length_playpanel) ;
			itemStruct.recordLength.setText((String) data.get(position).get(K_FILE_LENGTH));
			
			ImageButton buttonPlay = (ImageButton) convertView.findViewById(R.id.playButton) ;
			buttonPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentTouchView = (View)v.getParent();
					// The path is read from data when the click happens, using the position
					// captured by the listener.
					mCurrentFilePath = (String) data.get(position).get(K_FILE_PATH);
					onButtonClick(v);
				}
			});
			
			convertView.setTag(itemStruct);
			
			ImageButton buttonDelete = (ImageButton) convertView.findViewById(R.id.delete_button);
			buttonDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(context).setTitle(R.string.Tips)
					.setIcon(android.R.drawable.ic_delete)
					.setMessage(R.string.Tips_deleteMessage)
					.setPositiveButton(R.string.TipsButtonYes, 
							new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The file is deleted only if it exists, but the broadcast is sent
								// in both cases.
								mCurrentFilePath = (String) data.get(position).get(K_FILE_PATH) ;
								File file = new File(mCurrentFilePath) ;
								if (file.exists()) {
									file.delete() ;
								}
								Intent intent = new Intent(MY_INTENT_ACTION_ITEM_REMOVE) ;
								context.sendBroadcast(intent);
							}
					})
					.setNegativeButton(R.string.TipsButtonNo, null).show();
				}
			});
			
			// Play
			final ImageButton imageButtonPlay = (ImageButton) convertView.findViewById(R.id.playButton);
			final SeekBar seekBar = (SeekBar) convertView.findViewById(R.id.progressSoundPlay);
			// While playing, progress values are milliseconds, because onPrepared sets the bar's
			// max to the duration. While idle, they are stored as a fraction in mPreSetProgress.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar sb) {
					mPause = false; 
					// On release, playback resumes at the dragged position. If nothing is playing,
					// the bar snaps to the stored fraction times its current max.
					if (isPlaying && mMediaPlayer != null) {
						sb.setProgress(mPlayProgress);
						mMediaPlayer.seekTo(mPlayProgress);
						mMediaPlayer.start();
						imageButtonPlay.setSelected(true);
					} else {
						seekBar.setProgress((int)(mPreSetProgress * sb.getMax()));
					}
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar sb) {
					// Pausing here and setting mPause means a later play-button press takes the
					// resume branch of onButtonClick.
					if (isPlaying && mMediaPlayer != null) {
						mMediaPlayer.pause();
						imageButtonPlay.setSelected(false);
					}
					mPause = true;
				}
				
				@Override
				public void onProgressChanged(SeekBar sb, int progress,
						boolean fromUser) {
					if (isPlaying) {
						mPlayProgress = progress;
					} else {
						mPreSetProgress = (float)progress / (float)sb.getMax();
					} 
				}
			});
			
			resultView = convertView;
		}
		return resultView;
	}

	/**
	 * Holds the row's text views and is stored as the row view's tag.
	 */
	public final class ItemStruct {
		// Default Item field
		public TextView title;
		public TextView recordLength;
		public TextView date;
		public TextView dataSize;
	}
	
	/**
	 * isComplete true means no playback session is running, so a press starts one. While a session
	 * runs, presses toggle between pause and resume. For example, the first press sets isComplete
	 * false and isPlaying true, the second pauses, and the third resumes.
	 */
	public void onButtonClick(View v) {
		ImageButton playImage = (ImageButton) v ;
		if (true == isComplete) {
			isComplete = false;
			if (!isPlaying) {
				playImage.setSelected(true);
				buttonPressPlay();
			} else if (true == isPlaying){
				isPlaying = false;
				stopPlayMedia();
				playImage.setSelected(false);
			}
		} else {
			if (true == isPlaying && mMediaPlayer != null) {
				if (!mPause) {
					mPause = true;
					playImage.setSelected(false);
					mMediaPlayer.pause();
				} else {
					mPause = false;
					playImage.setSelected(true);
					// Seeking to the current position before start resumes from the exact paused
					// point.
					mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition());
					mMediaPlayer.start();
				}
			}
		}
	}
	
	public void setSelectPosition(int value) {
		mSelectPosition = value;
	}
	
	public void setEnableDelete(boolean value) {
		mIsEnableDelete = value;
	}
	
	/**
	 * isPlaying is set before the thread starts, so a repeated call cannot start a second playback
	 * thread.
	 */
	private void buttonPressPlay() {
		if (!isPlaying) {
			isPlaying = true;
			Thread playThread = new Thread(new Runnable() {
				@Override
				public void run() {
					playMedia(mCurrentFilePath);
				}
			});
			playThread.start();
		}
	}
	
	/**
	 * Plays the file as raw mono PCM. DataInputStream.readShort reads big-endian 16-bit samples in
	 * chunks of buffer.length shorts, and each chunk is written to a streaming AudioTrack.
	 * Progress counts chunks: a 16000-byte file is 8000 samples, which with a 640-short buffer
	 * gives sumProgress 12.
	 */
	private void playStream() {
		int channelConfiguration =  AudioFormat.CHANNEL_OUT_MONO;
		// APP自己管理缓冲区
		int minBufferSize = AudioTrack.getMinBufferSize(frequency,channelConfiguration, audioEncoding);
		short[] buffer = new short[minBufferSize];
		do {
			try {
				File file = new File(mCurrentFilePath);
				 DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file))); 
				 AudioManager audioMgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
				 audioMgr.setSpeakerphoneOn(true);
				 mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
				 AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,frequency, channelConfiguration,audioEncoding,minBufferSize, AudioTrack.MODE_STREAM);
				 audioTrack.play();
				int progress = 0;
				int sumProgress = (int)(file.length() / 2)/buffer.length;
				// The loop ends when the file has no more data or when isPlaying is cleared from
				// elsewhere.
				while (dis.available() > 0 && isPlaying) {
					int i = 0;
					progress++; 
					while (dis.available() > 0 && i < buffer.length) {
						buffer[i] = dis.readShort();
						i++;
					}
					progressBarUpdate(progress,sumProgress);
					audioTrack.write(buffer, 0, buffer.length);
				}
				audioTrack.stop();
				dis.close();
				isPlaying = false;
			} catch (Exception e) {
				Log.e("AudioTrack", "Steam Playback Failed");
			}
		} while (isPlaying) ;
		isComplete = true;
	}
	
	/**
	 * Sets the progress before the max, and changes the max only when it differs from the chunk
	 * total.
	 */
	private void progressBarUpdate(int value, int sum) {
		SeekBar progressPlayer =(SeekBar) this.currentTouchView.findViewById(R.id.progressSoundPlay);
		progressPlayer.setProgress(value);
		if (sum != progressPlayer.getMax()) {
			progressPlayer.setMax(sum);
		}
	}
	
	/**
	 * The player is created once and then reused, and reset returns it to idle so a new data
	 * source can be set.
	 */
	public void playMedia(String filePath) {
		if (mMediaPlayer == null) {
			mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mMediaPlayer = new MediaPlayer();
			// Releasing the player and setting it to null makes the next playMedia build a new
			// one. The flags are cleared so the next press starts fresh, and the row's bar and
			// button are reset.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					isComplete = true;
					mMediaPlayer.stop();
					mMediaPlayer.release();
					mMediaPlayer = null;
					isPlaying = false;
					
					mProgressBar =(SeekBar)currentTouchView.findViewById(R.id.progressSoundPlay) ;
					mProgressBar.setProgress(0);
					ImageButton imageButton = (ImageButton) currentTouchView.findViewById(R.id.playButton) ;
					imageButton.setSelected(false);
				}
			});
		}
		
		mMediaPlayer.reset();
		try {
			mMediaPlayer.setDataSource(mCurrentFilePath);
		} catch (Throwable t) {
			Log.e("MeidaPlayer", "MediaPlayer set data Source Failed");
			// Nothing will play, so the next press starts a new playback.
			isPlaying = false;
			isComplete = true;
			return;
		}
		
		try {
			// The listener is set before prepareAsync is called, so a fast preparation is not
			// missed. It runs on completion of preparation and applies any seek bar position
			// chosen while idle, given as a 0..1 fraction of the duration.
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					mMediaPlayer.setLooping(false);
					mProgressBar =(SeekBar)currentTouchView.findViewById(R.id.progressSoundPlay) ;
					mProgressBar.setMax(mMediaPlayer.getDuration());
					if (mPreSetProgress > 0) {
						mProgressBar.setProgress((int)(mProgressBar.getMax() * mPreSetProgress));
						mMediaPlayer.seekTo((int)(mProgressBar.getMax() * mPreSetProgress));
						// Clearing the fraction here means a preset position is applied to only
						// one playback.
						resetPreSetProgress();
					}
					mMediaPlayer.start();
					// Starts the 100 ms polling of the player position onto the seek bar.
					mHandler.post(mProgressThread);
				}
			});
			mMediaPlayer.prepareAsync();
		} catch (Throwable t) {
			Log.e("MeidaPlayer", "MediaPlayer set data Source Failed");
		}
	}
	
	public void resetPreSetProgress() {
		mPreSetProgress = -1;
	}
	
	/**
	 * Does nothing when no player exists. Otherwise it releases the player and resets every flag,
	 * so the next press starts a new session.
	 */
	public void stopPlayMedia() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			isPlaying = false;
			isComplete = true;
			mPause = false;
		}
	}
	
	Handler mHandler = new Handler();
	/**
	 * Used only as a Runnable posted to mHandler, and never started as a thread. It reposts itself
	 * every 100 ms while mMediaPlayer is non-null, and stops once the player is cleared.
	 */
	Thread mProgressThread = new Thread(new Runnable() {
		@Override
		public void run() {
			if (mMediaPlayer != null) {
				if (mProgressBar != null) {
					mProgressBar.setProgress(mMediaPlayer.getCurrentPosition());
				}
				mHandler.postDelayed(mProgressThread, 100);
			}
		}
	});
	
	/**
	 * Empties the list object itself, which is the same reference passed to the constructor or
	 * setAdapterData.
	 */
	public void clearAdapter() {
		data.clear();
	}
	
	/**
	 * Replaces the list reference, so later getCount and getView calls read the new list.
	 */
	public void setAdapterData(List<Map<String,Object>> data) {
		this.data = data;
	}
	
}
