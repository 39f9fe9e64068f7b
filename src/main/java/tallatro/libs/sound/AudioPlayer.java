/*
 * Plays one sound file from the app's assets on a new background thread with a fresh MediaPlayer.
 * The selection sound plays at once; any other file first has the music stream volume checked on
 * the calling thread, and a short toast is shown when that volume is low.
 */
package tallatro.libs.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.Toast;

import tallatro.libs.R;

public class AudioPlayer {
	
	private Context mContext;
	
	/**
	 * A music stream volume below this value triggers the low volume toast; the volume scale
	 * itself is set by the device.
	 */
	public final static int MIN_SOUND_LEVEL = 4;
	
	private final static String SELECTION_AUDIO = "audio/select.ogg";
	
	public AudioPlayer(Context context ) {
		mContext = context;
	}	
	
	public void playSelectionSound() {	
		playSound(SELECTION_AUDIO);
	}
	
	private void checkVolumeLevel() {
	    AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	    
	    int volume_level = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	    
	    if (volume_level < MIN_SOUND_LEVEL) {
	    	Toast.makeText(mContext, R.string.sound_level_message, Toast.LENGTH_SHORT)
			.show();
		}
	}
	
	 public void playSound (final String audioFile) {
		 
		 if (audioFile.equals(SELECTION_AUDIO) == false) {
			 checkVolumeLevel();	 
		 }
		 
		 
		 // Each call gets its own thread and player, so several sounds can overlap; the player is
		 // released by the completion listener after playback, or in the catch block if any step
		 // fails.
		 Thread t = new Thread() {
			 public void run() {
				 MediaPlayer mp = null;
				 try {
					 mp = new MediaPlayer();											
					 AssetFileDescriptor descriptor = mContext.getAssets().openFd(audioFile);				 				 
					 mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());				 				
					 // The player does not need the descriptor after setDataSource returns, so it
					 // is closed before prepare.
					 descriptor.close(); 
					 mp.prepare();
					 mp.start();					 
					 mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {						
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();						
						}
					});					 
				 } catch (Exception ex) {
					 ex.printStackTrace();	 				 
					 if (mp != null) {
						 mp.release();
					 }
				 }
			 }
		 };
		 t.start();
	 }	
	
}
