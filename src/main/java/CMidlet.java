/*
 * Creates and starts one GameCanvas on the first startApp, then clears its paused flag on each
 * start and sets it on pause; instance holds the running MIDlet.
 */
import javax.microedition.midlet.MIDlet;

public class CMidlet extends MIDlet {
   public static GameCanvas game;
   public static CMidlet instance;
    
   public CMidlet() {
   instance = this;
      
   }

   public void startApp()
   {
       if (game == null)
       {
          game = new GameCanvas();
          game.start();
       }
       game.paused = false;
   }

   public void pauseApp()
   {
       game.paused = true;
       notifyPaused();         
        
   }

   public void destroyApp(boolean arg0)
   {        
       notifyDestroyed();       
   }

}
