package au.com.dalrobex;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Start screen with two buttons: scalable icons are sized by setting drawable levels, and both
 * click handlers open MainActivity.
 */
public class StartUpActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startup);
		
		// A ScaleDrawable draws nothing at level 0; its level, out of 10000, sets the drawn size,
		// so 500 here gives a smaller icon than 3000 below.
		Drawable [] d = ((Button) findViewById(R.id.parksearch)).getCompoundDrawables();
		for(Drawable d1 : d){
			if(d1 != null){
				// Only ScaleDrawables are changed; null slots and other drawable types are left as
				// they are.
				if(d1 instanceof ScaleDrawable){
					((ScaleDrawable) d1).setLevel(500);
				}
			}
		}
		((Button) findViewById(R.id.parksearch)).setCompoundDrawables(d[0], d[1], d[2], d[3]);
		
		// The same level pass as above, with the larger level 3000 for this button.
		Drawable [] d2 = ((Button) findViewById(R.id.payforparking)).getCompoundDrawables();
		for(Drawable d1 : d2){
			if(d1 != null){
				if(d1 instanceof ScaleDrawable){
					((ScaleDrawable) d1).setLevel(3000);
				}
			}
		}
		((Button) findViewById(R.id.payforparking)).setCompoundDrawables(d2[0], d2[1], d2[2], d2[3]);		
	}
	
	/**
	 * Both handlers open the same MainActivity screen; neither passes extras.
	 */
	public void parkingLocatorClick(View v){
		Intent i = new Intent(this, MainActivity.class);
		this.startActivity(i);
		
	}
	
	public void findClick(View v){
		Intent i = new Intent(this, MainActivity.class);
		this.startActivity(i);
	}
}
