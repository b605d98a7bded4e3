package com.elviren.learnchinese;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

//هذا الملكلس هو المسؤل عن الشبكات الإجتماعية في التطبيق//
//This class is responsible for social networking in the application//
public class FSocialMediaActivity extends AppCompatActivity {

/**
 * Tag under which this screen writes its log lines.
 */
private static final String SOCIAL_ACTIVITY_TAG = "SOCIAL_TAG"; //Tag//

/**
 * Node under the database root that holds the four link children named below.
 */
public static final String FIRE_INFORMATION = "Applications Links"; //Firebase//
public static final String FIRE_KID_FACEBOOK = "Social Facebook";
private static final String FIRE_KID_TWITTER = "Social Twitter";
private static final String FIRE_KID_INSTAGRAM = "Social Instagram";
private static final String FIRE_KID_YOUTUBE = "Social Youtube";

/**
 * Cannot be closed by touching outside, only by cancel() once the read finishes.
 */
private Dialog wait_dialog; //Shown until the data is loaded//
private Dialog base_dialog; //Asks before leaving the application//

/**
 * Links used until Firebase answers, and kept when the node does not exist or the read is
 * cancelled.
 */
private String facebook_link = "https://play.google.com/store/apps/dev?id=1234567890123456789";
private String instagram_link = "https://play.google.com/store/apps/dev?id=1234567890123456789";
private String twitter_link = "https://play.google.com/store/apps/dev?id=1234567890123456789";
private String youtube_link = "https://play.google.com/store/apps/dev?id=1234567890123456789";
private String base_link = "https://play.google.com/store/apps/dev?id=1234567890123456789";

private ZipBaseClass base;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //Set the screen to full screen hidden navigation bars//
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    //Link activity and layout form//
    setContentView(R.layout.f_social_media_activity);

    Toolbar toolbar = findViewById(R.id.social_toolbar);
    setSupportActionBar(toolbar);//Set action bar//

    //Set title action bar//
    final ActionBar action_bar = Objects.requireNonNull(getSupportActionBar());
    action_bar.setTitle(getString(R.string.settings_social_media));
    //Display the back arrow to return//
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    //Helper for messages and connectivity//
    base = new ZipBaseClass(getApplicationContext());

    //Setting up the loading dialog//
    wait_dialog = new Dialog(this);
    wait_dialog.setContentView(R.layout.private_dialog_wait);
    wait_dialog.setCanceledOnTouchOutside(false);
    // Closing a dialog can bring the system bars back, so both cancel and dismiss restore
    // immersive mode.
    wait_dialog.setOnCancelListener(dialogInterface -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
    wait_dialog.setOnDismissListener(dialogInterface -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

    //Setting up the basic dialog//
    base_dialog = new Dialog(this);
    base_dialog.setContentView(R.layout.private_dialog_base);
    base_dialog.setCanceledOnTouchOutside(false);
    base_dialog.setOnCancelListener(dialogInterface -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
    base_dialog.setOnDismissListener(dialogInterface -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

    //Initialize the control elements of the dialog//
    TextView txt_message = base_dialog.findViewById(R.id.dialog_base_message);
    Button btn_ok = base_dialog.findViewById(R.id.dialog_base_ok);
    Button btn_no = base_dialog.findViewById(R.id.dialog_base_no);

    txt_message.setText(getString(R.string.dialog_social));
    // base_link is read on click, so the dialog opens whichever link the last social button
    // stored.
    btn_ok.setOnClickListener(v -> {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(base_link));

        //Get rid of the base dialog//
        if (base_dialog.isShowing()) base_dialog.cancel();

        startActivity(intent);

    });

    btn_no.setOnClickListener(v -> {

        //Get rid of the base dialog//
        if (base_dialog.isShowing()) base_dialog.cancel();

    });

    loadData();

}

@Override
protected void onResume() {
    super.onResume();
    //Restore to full screen navigation//
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
}

//FYI
//private void loadData()
//Area: Socialize
//Load the social links from Firebase//
private void loadData(){

    // Without a connection no read is started and no wait dialog is shown.
    if (base.isConnected()) {

        //Show wait dialog//
        wait_dialog.show();

        // A single read: later changes in the database do not update these links while the screen
        // is open.
        FirebaseDatabase.getInstance().getReference().child(FIRE_INFORMATION).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // When the node exists, all four children must exist, or requireNonNull throws
                // before the wait dialog is cancelled.
                if (snapshot.exists()) {

                    facebook_link = Objects.requireNonNull(snapshot.child(FIRE_KID_FACEBOOK).getValue()).toString();
                    twitter_link = Objects.requireNonNull(snapshot.child(FIRE_KID_TWITTER).getValue()).toString();
                    instagram_link = Objects.requireNonNull(snapshot.child(FIRE_KID_INSTAGRAM).getValue()).toString();
                    youtube_link = Objects.requireNonNull(snapshot.child(FIRE_KID_YOUTUBE).getValue()).toString();

                } else {

                    //Show message because data upload fails//
                    Toast.makeText(FSocialMediaActivity.this, R.string.base_data, Toast.LENGTH_SHORT).show();

                }

                //Cancel wait dialog//
                if (wait_dialog.isShowing()) wait_dialog.cancel();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

                //Log cat//
                Log.d(SOCIAL_ACTIVITY_TAG, error.getMessage());

                //Cancel wait dialog//
                if (wait_dialog.isShowing()) wait_dialog.cancel();

            }

        });

    } else {

        //Show message long because not connected//
        base.longMessage(getString(R.string.base_net));

    }

}

//FYI
//public void socialFacebook(View view)
//Area: CLICK
//Click to go to facebook//
public void socialFacebook(View view){

    if (base.isConnected()) {

        if (facebook_link != null) {

            // Stores the chosen link for btn_ok before the confirmation dialog opens.
            base_link = facebook_link;
            base_dialog.show();

        } else {

            loadData();

        }

    } else {

        //Show message because not connected//
        base.shortMessage(getString(R.string.base_net));

    }

}

//FYI
//public void socialTwitter(View view)
//Area: CLICK
//Click to go to twitter//
public void socialTwitter(View view){

    if (base.isConnected()) {

        if (twitter_link != null) {

            base_link = twitter_link;
            base_dialog.show();

        } else {

            loadData();

        }


    } else {

        //Show message because not connected//
        base.shortMessage(getString(R.string.base_net));

    }

}

//FYI
//public void socialInstagram(View view)
//Area: CLICK
//Click to go to instagram//
public void socialInstagram(View view){

    if (base.isConnected()) {

        if (instagram_link != null) {

            base_link = instagram_link;
            base_dialog.show();

        } else {

            loadData();

        }

    } else {

        //Show message because not connected//
        base.shortMessage(getString(R.string.base_net));

    }

}

//FYI
//public void socialYoutube(View view)
//Area: CLICK
//Click to go to the youtube//
public void socialYoutube(View view){

    if (base.isConnected()) {

        if (youtube_link != null) {

            base_link = youtube_link;
            base_dialog.show();

        } else {

            loadData();

        }


    } else {

        //Show message because not connected//
        base.shortMessage(getString(R.string.base_net));

    }

}

//FYI
//public void socialBack(View view)
//Area: CLICK
public void socialBack(View view){

    onBackPressed();

}

} //FSocialMediaActivity Class//
