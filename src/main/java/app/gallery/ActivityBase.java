/*
 * Base activity that gives subclasses the application object already cast to TJApplication.
 */
package app.gallery;

import android.app.Activity;

import com.raltanex.ajf.TJApplication;

public class ActivityBase extends Activity {

	public TJApplication getApp() {
		return (TJApplication) getApplication();
	}

}
