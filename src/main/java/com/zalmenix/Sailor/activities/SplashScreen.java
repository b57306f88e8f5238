/*
 * Shows the splash layout for one second on a background thread. It then opens HomeActivity with
 * "splash" set to 1 if any saved club, class or regatta id is above 0, and WelcomeActivity
 * otherwise, and finishes itself so back does not return to it.
 */
package com.zalmenix.Sailor.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.utils.Preferences;

public class SplashScreen extends AppCompatActivity {

    Preferences pre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        pre = new Preferences(getBaseContext());

        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1000);

                    if(pre.getInt("club_id",0)>0 || pre.getInt("class_id",0)>0 || pre.getInt("regatta_id",0)>0){
                        Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
                        // HomeActivity reads this to keep its first tab selection silent.
                        intent.putExtra("splash",1);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getApplicationContext(),WelcomeActivity.class);
                        startActivity(intent);
                    }

                    finish();

                } catch (InterruptedException e) {
                    // If the sleep is interrupted, neither screen starts and this activity is not
                    // finished.
                    e.printStackTrace();
                }
            }
        };
        t.start();

    }
}
