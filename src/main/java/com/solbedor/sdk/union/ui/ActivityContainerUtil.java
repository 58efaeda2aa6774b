/*
 * Returns true for Enter, gamepad A, Back, TV input or D-pad center key codes, and false for every
 * other code.
 */
package com.solbedor.sdk.union.ui;

import android.view.KeyEvent;

public class ActivityContainerUtil {

	public static boolean closeOperate(int keyCode){
		if(keyCode == KeyEvent.KEYCODE_ENTER ||
                keyCode == KeyEvent.KEYCODE_BUTTON_A ||
                keyCode == KeyEvent.KEYCODE_BACK ||
                keyCode == KeyEvent.KEYCODE_TV_INPUT ||
                keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
            return true;
		}else {
		    return false;
        }
	}
}
