/*
 * Start screen for users with no saved club, class or regatta: each of three images opens
 * SearchView with a "welcomeclub" extra of 1 for club, 2 for class or 3 for regatta.
 */
package com.zalmenix.Sailor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalmenix.Sailor.R;

public class WelcomeActivity extends Activity {

    ImageView ivWelcomeActivityClub;
    ImageView ivWelcomeActivityClass;
    ImageView ivWelcomeActivityRegatta;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitywelcome);

        // The image fields are null until this lookup, so it must run before the listeners are
        // attached.
        loadviews();

        // One bundle is shared by all three listeners, and each click overwrites the same key
        // before it is copied into a new intent, so each intent carries only the value of the
        // image just tapped.
        final Bundle bundle = new Bundle();

        ivWelcomeActivityClub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putInt("welcomeclub",1);
                Intent intent = new Intent(getApplicationContext(), SearchView.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        ivWelcomeActivityClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putInt("welcomeclub",2);
                Intent intent = new Intent(getApplicationContext(), SearchView.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        ivWelcomeActivityRegatta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putInt("welcomeclub",3);
                Intent intent = new Intent(getApplicationContext(), SearchView.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void loadviews() {
        ivWelcomeActivityClub = findViewById(R.id.image_view_welcome_activity_club);
        ivWelcomeActivityClass = findViewById(R.id.image_view_welcome_activity_class);
        ivWelcomeActivityRegatta = findViewById(R.id.image_view_welcome_activity_regatta);
    }
}
