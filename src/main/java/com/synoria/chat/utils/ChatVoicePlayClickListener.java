package com.synoria.chat.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.db.CallcenterChatOperDb;
import com.synoria.db.ChatOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.trip.R;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

import java.util.List;

/**
 * Click listener for one voice message row. There is one instance per row, and the three
 * constructors select single, multi or call-center chat. While its message plays, the instance
 * also listens to the sensor to switch between speaker and earpiece. The statics track the one
 * listener that is playing.
 */
public class ChatVoicePlayClickListener implements View.OnClickListener, SensorEventListener {
	private ChatMsgBean chatMsgBean;
	private MultiChatMsgBean multiChatMsgBean;
	private CallCenterChatMsgBean callCenterChatMsgBean;

    private MediaPlayer mediaPlayer;
    private boolean isVoiceReaded;
    private ImageView img_voice;
    private ImageView img_unread;
    private String playingPath;
    private ListView view;
    private int position;
    /**
     * Only the single-chat constructor sets this. For multi and call-center listeners it stays 0,
     * so an auto-advance that finds nothing resets position to 0.
     */
    private int firstposition;
    private List<ChatMsgBean> chatlist;
    private List<MultiChatMsgBean> multichatlist;
    private List<CallCenterChatMsgBean> callcenterchatlist;
    private String chatType;
    private int isComing;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    public PowerManager localPowerManager;
    public PowerManager.WakeLock localWakeLock;
    private View chatView;
    /**
     * Message id of the voice last started. It is set at the top of each play method even when the
     * file is missing, and cleared by stopPlayVoice. The click handlers compare it with their own
     * message to decide whether a tap means stop.
     */
    public static String playMsgId;
    /**
     * Shared across all rows, so a tap on any row can stop the one that is playing. It is not
     * cleared on stop.
     */
    public static ChatVoicePlayClickListener currentPlayListener = null;
	Context context;
	
	private AnimationDrawable voiceAnimation = null;

	/**
	 * position indexes both the list and the ListView rows, and list.get throws if it is out of
	 * range. isComing 0 marks a received message. isVoiceReaded records the read flag at
	 * construction and is never refreshed afterwards.
	 */
	public ChatVoicePlayClickListener(List<ChatMsgBean> list,ListView view, int position, Context context) {
        chatlist = list;
        this.view = view;
        this.position = position;
        chatMsgBean = list.get(position);
        firstposition = position;
        isComing = chatMsgBean.getIsComing();
        chatType = "single";
        this.context = context;
        if (chatMsgBean.getVoiceReaded() == 1) {
            isVoiceReaded = true;
        } else {
            isVoiceReaded = false;
        }
	}
    public ChatVoicePlayClickListener(String type, List<MultiChatMsgBean> list,ListView view, int position, Context context) {
        multichatlist = list;
        multiChatMsgBean = list.get(position);
        isComing = multiChatMsgBean.getIsComing();
        chatType = "multi";
        this.view = view;
        this.context = context;
        this.position = position;
        if (multiChatMsgBean.getVoiceReaded() == 1) {
            isVoiceReaded = true;
        } else {
            isVoiceReaded = false;
        }
    }
    public ChatVoicePlayClickListener(int type,List<CallCenterChatMsgBean> list,ListView view, int position, Context context) {
        callcenterchatlist = list;
        callCenterChatMsgBean = list.get(position);
        isComing = callCenterChatMsgBean.getIsComing();
        chatType = "callcenter";
        this.view = view;
        this.context = context;
        this.position = position;
        if (callCenterChatMsgBean.getVoiceReaded() == 1) {
            isVoiceReaded = true;
        } else {
            isVoiceReaded = false;
        }
    }
    public static void stopCurrentPlayVoice() {
        if (currentPlayListener != null) {
            currentPlayListener.stopPlayVoice();
        }
    }
    /**
     * Requires showAnimation to have run, because voiceAnimation is only set there. This resets
     * the icon to its static frame for the message direction, then frees the player, wake lock and
     * sensor.
     */
    public void stopPlayVoice(){
        voiceAnimation.stop();
        if (isComing == 0) {
            img_voice.setImageResource(R.drawable.voice_from03);
        } else {
            img_voice.setImageResource(R.drawable.voice_to03);
        }
        // The player is released and nulled so the next play method builds a fresh one, because a
        // released MediaPlayer cannot be reused.
        if(mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
            }
        }
        // mSensorManager doubles as the flag that the sensor and wake lock were set up. Nulling it
        // makes a second stop skip this block.
        if (mSensorManager != null){
            try {
                localWakeLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mSensorManager.unregisterListener(this, mSensor);
            mSensorManager = null;
        }
        playMsgId = null;
    }

    /**
     * Plays a multi-chat voice file. When the file is missing, only playMsgId changes. Any failure
     * from setDataSource or prepare is swallowed by the catch below.
     */
    public void multiPlayVoice(String filePath){
        playMsgId = multiChatMsgBean.getMessageId();
        if(Tools.isFile(filePath)) {
            if(mediaPlayer == null)
                mediaPlayer = new MediaPlayer();
            
            try {
                localPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // A new wake lock is made on every play. It is only acquired in onSensorChanged,
                // when the sensor reports near.
                localWakeLock = this.localPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
                mSensorManager = ((SensorManager)context.getSystemService(Context.SENSOR_SERVICE));
                mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);

                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (localWakeLock != null) {
                            try {
                                localWakeLock.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // After stopping, playback chains to the next unread voice. This happens
                        // only for a received message that was unread when this listener was
                        // built, so a chain started on an unread message keeps advancing.
                        stopPlayVoice();
                        if (multiChatMsgBean.getIsComing() == 0 && !isVoiceReaded) {
                            nextMultichat();
                        }
                    }

                });
                // Set before start() so that a tap on another row during playback finds and stops
                // this listener.
                currentPlayListener = this;
                mediaPlayer.start();
                playingPath = filePath;
                showAnimation();
                // 如果是接收的消息
                if(isComing == 0 && multiChatMsgBean.getVoiceReaded() == 0){
                    if(img_unread != null && img_unread.getVisibility() == View.VISIBLE) {
                        img_unread.setVisibility(View.INVISIBLE);
                        multiChatMsgBean.setVoiceReaded(1);
                    	MultiChatOperDb.getInstance().updateMUltiChatMsg2(multiChatMsgBean);
                    }
                }
            } catch (Exception e) {
            	System.out.println();
            }
        }
    }
    public void callCenterPlayVoice(String filePath){
        playMsgId = callCenterChatMsgBean.getMessageId();
        if(Tools.isFile(filePath)) {
            if(mediaPlayer == null)
                mediaPlayer = new MediaPlayer();
            
            // a released player throws here; replace it with a fresh one
            try {
            	mediaPlayer.isPlaying();
            } 
            catch (IllegalStateException e) {
            	mediaPlayer = new MediaPlayer();
            }
            
            try {
                localPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                localWakeLock = this.localPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
                mSensorManager = ((SensorManager)context.getSystemService(Context.SENSOR_SERVICE));
                mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);

                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (localWakeLock != null) {
                            try {
                                localWakeLock.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        stopPlayVoice();
                        if (callCenterChatMsgBean.getIsComing() == 0 && !isVoiceReaded) {
                            nextCallcenter();
                        }
                    }

                });
                currentPlayListener = this;
                mediaPlayer.start();
                playingPath = filePath;
                showAnimation();
                // 如果是接收的消息
                if(isComing == 0 && callCenterChatMsgBean.getVoiceReaded() == 0){
                    if(img_unread != null && img_unread.getVisibility() == View.VISIBLE) {
                        img_unread.setVisibility(View.INVISIBLE);
                        callCenterChatMsgBean.setVoiceReaded(1);
                    	CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(callCenterChatMsgBean);
                    }
                }
            } catch (Exception e) {
            	System.out.println();
            }
        }
    }
    public void chatPlayVoice(String filePath){
        playMsgId = chatMsgBean.getMessageId();
        if(Tools.isFile(filePath)) {
            if(mediaPlayer == null)
                mediaPlayer = new MediaPlayer();
            
            try {
                localPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                localWakeLock = this.localPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
                mSensorManager = ((SensorManager)context.getSystemService(Context.SENSOR_SERVICE));
                mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (localWakeLock != null) {
                            try {
                                localWakeLock.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        stopPlayVoice();
                        if (chatMsgBean.getIsComing() == 0 && !isVoiceReaded) {
                            nextChat();
                        }
                    }

                });
                currentPlayListener = this;
                mediaPlayer.start();
                playingPath = filePath;
                showAnimation();
                // 如果是接收的消息
                if(isComing == 0 && chatMsgBean.getVoiceReaded() == 0){
                    if(img_unread != null && img_unread.getVisibility() == View.VISIBLE) {
                        img_unread.setVisibility(View.INVISIBLE);
                        chatMsgBean.setVoiceReaded(1);
                        // The single-chat list is also updated in place, at the current position.
                        chatlist.set(position, chatMsgBean);
                    	ChatOperDb.getInstance().updateChatMsg2(chatMsgBean);
                    }
                }
            } catch (Exception e) {
            	System.out.println();
            }
        }
    }

    // plays the next unread voice message after the current position
    private void nextChat(){
        ChatMsgBean chat ;
        // The scan starts at the current index, not after it. The message just played is passed
        // over only because its read flag was set to 1 when it started.
        for(int i = position; i < chatlist.size(); i++){
            chat = chatlist.get(i);
            if(chat.getType().equals("msg_type_voice") && chat.getVoiceReaded() == 0){
                chatMsgBean = chat;
                // Child views cover visible rows only, so the list index is shifted by the first
                // visible position. For example, item 12 with row 10 at the top is child 2.
                // getChildAt returns null for rows outside the view.
                chatView = view.getChildAt(i - view.getFirstVisiblePosition());
                img_voice	 = (ImageView) chatView.findViewById(R.id.img_voice);
                img_unread = (ImageView) chatView.findViewById(R.id.img_unread);
                chatPlayVoice(chat.getMediaNativePath());
                position = i;
                break;
            }else{
                // When no unread voice is left, position returns to firstposition so the next tap
                // plays this row's own message again.
                if(i == chatlist.size()-1){
                    position = firstposition;
                }
            }
        }
    }

    private void nextMultichat(){
        MultiChatMsgBean chat ;
        for(int i=position; i<multichatlist.size(); i++){
            chat = multichatlist.get(i);
            if(chat.getType().equals("msg_type_voice") && chat.getVoiceReaded() == 0){
                multiChatMsgBean = chat;
                chatView = view.getChildAt(i - view.getFirstVisiblePosition());
                img_voice	 = (ImageView) chatView.findViewById(R.id.img_voice);
                img_unread = (ImageView) chatView.findViewById(R.id.img_unread);
                multiPlayVoice(chat.getMediaNativePath());
                position = i;
                break;
            }else{
                if(i == multichatlist.size()-1){
                    position = firstposition;
                }
            }
        }
    }

    private void nextCallcenter(){
        CallCenterChatMsgBean chat ;
        for(int i=position; i<callcenterchatlist.size(); i++){
            chat = callcenterchatlist.get(i);
            if(chat.getType().equals("msg_type_voice") && chat.getVoiceReaded() == 0){
                callCenterChatMsgBean = chat;
                chatView = view.getChildAt(i - view.getFirstVisiblePosition());
                img_voice	 = (ImageView) chatView.findViewById(R.id.img_voice);
                img_unread = (ImageView) chatView.findViewById(R.id.img_unread);
                callCenterPlayVoice(chat.getMediaNativePath());
                position = i;
                break;
            }else{
                if(i == callcenterchatlist.size()-1){
                    position = firstposition;
                }
            }
        }
    }

    /**
     * The direction-specific drawables must be AnimationDrawable for this cast to hold. The
     * instance is kept so stopPlayVoice can stop it.
     */
    public void showAnimation(){
		if (isComing == 0) {
			img_voice.setImageResource(R.drawable.voice_from_icon);
		} else {
			img_voice.setImageResource(R.drawable.voice_to_icon);
		}
        voiceAnimation = (AnimationDrawable) img_voice.getDrawable();
        voiceAnimation.start();
    }
	@Override
	public void onClick(View v) {
        if(chatType.equals("single")){
            chatClick();
        }else if(chatType.equals("multi")){
            multiClick();
        }else{
            callcenterClick();
        }
		
	}
    /**
     * A tap on the message that is playing stops it. A tap on any other message stops the current
     * one first, then plays this one. A stopped player does not count as playing, so the next tap
     * plays again.
     */
    private void chatClick() {
        if(currentPlayListener != null && currentPlayListener.mediaPlayer != null && currentPlayListener.mediaPlayer.isPlaying()){
            if(playMsgId!=null && playMsgId.equals(chatMsgBean.getMessageId())) {
                currentPlayListener.stopPlayVoice();
                return;
            }
            currentPlayListener.stopPlayVoice();
        } 
        
        // The row view is looked up on every tap because ListView recycles row views. If the row
        // is not on screen, nothing plays.
        chatView = view.getChildAt(position - view.getFirstVisiblePosition());
        if(chatView!=null)
        {
            img_voice	 = (ImageView) chatView.findViewById(R.id.img_voice);
            img_unread = (ImageView) chatView.findViewById(R.id.img_unread);
            chatPlayVoice(chatMsgBean.getMediaNativePath());
        }
    }

    private void multiClick() {
        if(currentPlayListener != null && currentPlayListener.mediaPlayer != null && currentPlayListener.mediaPlayer.isPlaying()){
            if(playMsgId!=null && playMsgId.equals(multiChatMsgBean.getMessageId())) {
                currentPlayListener.stopPlayVoice();
                return;
            }
            currentPlayListener.stopPlayVoice();
        }
        
        chatView = view.getChildAt(position - view.getFirstVisiblePosition());
        if(chatView!=null)
        {
            img_voice	 = (ImageView) chatView.findViewById(R.id.img_voice);
            img_unread = (ImageView) chatView.findViewById(R.id.img_unread);
            multiPlayVoice(multiChatMsgBean.getMediaNativePath());
        }
    }

    private void callcenterClick() {
        if(currentPlayListener != null && currentPlayListener.mediaPlayer != null && currentPlayListener.mediaPlayer.isPlaying()){
            if(playMsgId!=null && playMsgId.equals(callCenterChatMsgBean.getMessageId())) {
                currentPlayListener.stopPlayVoice();
                return;
            }
            currentPlayListener.stopPlayVoice();
        }
        
        chatView = view.getChildAt(position - view.getFirstVisiblePosition());
        if(chatView!=null)
        {
            img_voice	 = (ImageView) chatView.findViewById(R.id.img_voice);
            img_unread = (ImageView) chatView.findViewById(R.id.img_unread);
            callCenterPlayVoice(callCenterChatMsgBean.getMediaNativePath());
        }
    }
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	// proximity sensor: earpiece when near, speaker when far
	@Override
	public void onSensorChanged(SensorEvent event) {
		// The type checked here must match the one registered in the play methods. A reading of 0
		// counts as near; any other value counts as far. Routing only changes while the player is
		// running.
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            float val = event.values[0];
            if (val == 0.0){
                if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                    setSpeakerEnabled(false);
                    // The isHeld guard keeps the lock acquired at most once, however many near
                    // readings arrive.
                    if (!this.localWakeLock.isHeld()){
                        this.localWakeLock.acquire();
                    }
                }
            }else{
                if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                    setSpeakerEnabled(true);
                    if (this.localWakeLock.isHeld()){
                        // Turning off reference counting makes one release drop the lock, whatever
                        // the acquire count.
                        this.localWakeLock.setReferenceCounted(false);
                        this.localWakeLock.release();
                    }
                }
            }
		}
		
	}
    /**
     * Requires a non-null, prepared mediaPlayer. Playback is paused around the route change and
     * resumed afterwards. Speaker on with MODE_NORMAL plays aloud; speaker off with
     * MODE_IN_COMMUNICATION plays through the earpiece.
     */
    public void setSpeakerEnabled(boolean enabled) {  
    	
    	mediaPlayer.pause();

    	AudioManager audiomanage = (AudioManager) SynoriaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
         if (enabled) {
             if(!audiomanage.isSpeakerphoneOn())
                audiomanage.setSpeakerphoneOn(true);
             audiomanage.setMode(AudioManager.MODE_NORMAL);

         } else {
        	 audiomanage.setSpeakerphoneOn(false);
        	 audiomanage.setMode(AudioManager.MODE_IN_COMMUNICATION);
         }
         
        mediaPlayer.start();
     }  

}
