/*
 * Plays short sound clips and drives the phone's lights and vibration through the Nokia UI API.
 * The constructor loads each byte array from the "/snd" resource and wraps it in a Sound at the
 * same index, so the fixed ids below pick clips by position. Playback goes through playSound,
 * which does nothing unless QuestCraftCanvas.soundOn is set and prints, rather than rethrows, any
 * failure.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;

public class SoundManager implements SoundListener  { 
     private Sound toneSound = null;
     private Sound currentSound = null;     
     private Sound[] soundClips = null;
     
     /**
      * Positions in soundClips, following the order of arrays in "/snd"; an id past the loaded
      * count throws inside playSound and is only printed.
      */
     private final int tapId = 0;
     private final int fanfareId = 1;
     private final int chimeId = 2; 
     private final int jingleId = 3;
     private final int alertId = 4;
    
     private byte[][] soundData = null;
    
     public SoundManager()  {          
          toneSound = new Sound(988, 4000);          
          // loadSoundData must run before createSounds, which sizes soundClips from
          // soundData.length.
          loadSoundData();
          createSounds();
     }            
      
     
     public void loadSoundData()  {
         soundData = GameGraphics.readByteArrays("/snd");         
     } 
     
     
     /**
      * createSounds registers this listener on each clip, but playback events are ignored.
      */
     public void soundStateChanged(Sound sound, int event) {}          
      
    
     private void playSound(int soundId, int repeat)  {          
         if (QuestCraftCanvas.soundOn)  {
               try  {             
                    currentSound = soundClips[soundId];
                    currentSound.play(repeat);              
               }  catch (Exception ex)  {              
                    ex.printStackTrace();
               }   
         }      
     }   
     
     
     private void createSounds()  {                                
         int length = soundData.length;         
         soundClips = new Sound[length];         
         
         for (int i = 0; i < length; i++)  {
             soundClips[i] = new Sound(soundData[i], 1);
             soundClips[i].setSoundListener(this);
             soundClips[i].setGain(250); 
             soundClips[i].init(soundData[i], 1);
         }                               
     }            
     
     
     public void stopSound()  {     
          if (currentSound != null && QuestCraftCanvas.soundOn)  {
               playSound(tapId, 1);  
               currentSound.stop();
          }     
     }                  
     
     
     public void playTap()  {	                           
          playSound(tapId, 1);
     }
     
     
     public void playAlert() {    
          playSound(alertId, 1);
     } 
     
     
     public void playJingle()  {     
          playSound(jingleId, 1);
     }
     
     
     public void playChime()  {     
          playSound(chimeId, 1);
     }
     
          
     public void playFanfare()  {
          playSound(fanfareId, 1);
     }
     
     
     public void setLights(int light, int level)  {         
          try  {  
               DeviceControl.setLights(light, level);               
          }  catch (Exception e)  {
          }
     }        
     
     
     public static void vibrate()  {          
          try  {  
               // Frequency 100 is the top of the API's 0 to 100 range and the duration is 200 ms;
               // any exception is swallowed.
               DeviceControl.startVibra(100, 200);
          }  catch (Exception e)  {
          }
     }            
    
}
