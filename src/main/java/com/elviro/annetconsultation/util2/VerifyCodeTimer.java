/*
 * Drives a countdown on a verification-code button. While it ticks, the button is disabled, grey
 * and shows the whole seconds left; when it finishes, the button is clickable and blue again with
 * a retry label. Both times passed to the constructor are in milliseconds, and the countdown
 * starts with start().
 */
package com.elviro.annetconsultation.util2;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.elviro.annetconsultation.R;

public class  VerifyCodeTimer extends CountDownTimer{

	private TextView button;
	public   VerifyCodeTimer(TextView button,long millisInFuture,long countDownInterval){      
	        super(millisInFuture,countDownInterval);
	      this.button=button;
	    }
	
	@Override
	  public void onTick(long millisUntilFinished){ 
	    	button.setClickable(false);
	    	// Integer division truncates, so 59,400 ms left shows "59".
	    	button.setText(millisUntilFinished/1000+"");
			button.setBackgroundResource(R.drawable.shape_identify_gray);
	    } 
	
	    @Override
	    public void onFinish() {
	    	button.setText("重新获取");
			button.setClickable(true);
			button.setBackgroundResource(R.drawable.shape_identify_blue);
	}
}
