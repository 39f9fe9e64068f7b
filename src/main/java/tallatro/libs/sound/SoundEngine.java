/*
 * Preloads a list of asset sounds into a SoundPool, each under its position in the list, and plays
 * them by that index at the device's current music volume. The constructor loads everything;
 * playSound and playRandomSound then look up the pool id through mSoundPoolMap and add each stream
 * id they start to mKillSoundQueue. Streams from playSound are stopped by a Handler three seconds
 * later. release frees the pool.
 */
package tallatro.libs.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.SparseIntArray;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;

public class SoundEngine {
	private SoundPool mSoundPool;
	private SparseIntArray mSoundPoolMap;
	private AudioManager  mAudioManager;
	private Context mContext;
	
	/**
	 * Holds the indices whose load was attempted; an index is added even when its asset fails to
	 * open.
	 */
	private ArrayList<Integer> mAvailibleSounds = new ArrayList<Integer>();
	
	private LinkedList<String> mSoundsToPlay;
	
	private ArrayList<Integer> mKillSoundQueue = new ArrayList<Integer>();
	
	private Handler mHandler = new Handler();
	
	public SoundEngine(Context context, String assetsfolder, LinkedList<String> soundsToLoad)
	{			
		mContext = context;
	    // The pool allows as many simultaneous streams as there are sounds to load.
	    mSoundPool = new SoundPool(soundsToLoad.size(), AudioManager.STREAM_MUSIC, 0);
	    mSoundPoolMap = new SparseIntArray();	  
	    mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);	
	    mSoundsToPlay = soundsToLoad;	      	    
	    
	   for (int i = 0; i < mSoundsToPlay.size(); i++) {
		   String soundPath = assetsfolder + File.separator + mSoundsToPlay.get(i);		  
		   addSound(i, soundPath);		   
	   }	   	    	   
	}

	
	private void addSound(int Index, int SoundID) {		
		mAvailibleSounds.add(Index);		
		mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));		
	}
	
	/**
	 * The pool id returned by load is stored under Index, so a failed open leaves Index listed as
	 * available but with no map entry, for which SparseIntArray.get returns 0.
	 */
	private void addSound(int Index, String soundPath) {		
		mAvailibleSounds.add(Index);		
		try {
			AssetFileDescriptor afd = mContext.getAssets().openFd(soundPath);			
			mSoundPoolMap.put(Index, mSoundPool.load(afd, 1));
			afd.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
	}	
	
	
	public void playSound(int index) {
		if (mAvailibleSounds.contains(index)) {			
			int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);	
			// Both channel volumes are the stream volume exactly as read, with priority 1, no loop
			// and normal rate.
			final int soundId = mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f);
			mKillSoundQueue.add(soundId);
			
			// After 3 seconds this stream is stopped and leaves the queue.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (mKillSoundQueue.isEmpty() == false) {						
						mKillSoundQueue.remove(Integer.valueOf(soundId));
						mSoundPool.stop(soundId);		
					}									
				}
			}, 3000);					
		}
	}
	
	
	/**
	 * Picks an index from 0 to list size minus 1; an empty list makes nextInt throw
	 * IllegalArgumentException. Streams started here are queued but get no delayed stop.
	 */
	public void playRandomSound()	{
		Random random = new Random();
		int randomIndex = random.nextInt(mSoundsToPlay.size());
		
		if (mAvailibleSounds.contains(randomIndex)) {			
			int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			
			int soundId = mSoundPool.play(mSoundPoolMap.get(randomIndex), streamVolume, streamVolume, 1, 0, 1f);
			mKillSoundQueue.add(soundId);
		}
	}	
	
	
	/**
	 * Plays n random sounds.
	 */
	public void playSequenceNSounds(int n)	{
		// A value of zero or less plays nothing; each pick is independent, so repeats can occur,
		// and all sounds start at once rather than one after another.
		if (n > 0 ) {
			for (int i = 0; i < n; i++) {
				playRandomSound();	
			}
		}		
	}
	
	public void release() {
		 if (mSoundPool != null) {
			 mSoundPool.release();
		 }		
	}
}
