package kul.cs.liir.muse.amuse.plugin;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;

/**
 * This class is used to detect wether the plugin is 
 * in the startup process or not (active or not).
 */
public class Startup implements IStartup {
	/**
	 * Written on the UI thread and read by others; volatile, so a waiting thread sees the change.
	 */
	private static volatile boolean started = false;

	@Override
	public void earlyStartup() {
		// The flag is set only once the display runs queued work, which means the workbench UI
		// loop is running.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				started = true;

			}
		});

	}

	public static boolean isStarted() {
		return started;
	}
	
	 /**
	  * Polls every 10 ms and blocks forever if started never becomes true; calling it on the UI
	  * thread would block the very work that sets it.
	  */
	 public static void waitForStartup(){
        while(!isStarted()){
            //Wait for startup
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the method returns even though startup may
                // not be finished.
                break;
            }
        }
    }

}
