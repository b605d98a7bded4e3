/*
 * Registers a learner for the chat: it checks a pair of display names, takes terms acceptance,
 * links a Google or email/password account through Firebase Authentication, stores the names (and
 * the email) in the "LearnChineseDatabase" preferences, then opens the chat or training screen. A
 * Google sign-in (registerGoogle) must finish before registerGoogleDone can succeed, while the
 * email path creates the account and moves on in one step. Terms acceptance lives in termsState
 * and is shared by both paths. A device-level block is enforced on each start: a preferences flag
 * and a Firebase "Blacklist" lookup keyed by the device ANDROID_ID both close the screen.
 */
package com.elviren.learnchinese;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;

public class GRegisterActivity extends AppCompatActivity {
    public static final String REGISTER_ACTIVITY_TAG = "REGISTER_ACTIVITY_TAG";
    /**
     * Intent extra key; the caller must put an int under this constant, because onCreate reads it
     * with getExtras() and needs the extras to be present.
     */
    public static final String EXTRA_CHAT_MODE = "EXTRA_CHAT_INT";
    public static final String DATABASE_REGISTER_MAIL = "user_mail";
    public static final String DATABASE_DEFAULT_MAIL = "default@gmail.com";
    /**
     * EXTRA_CHAT_ARAB (1) is the only value goToChat tests; any other value, including 2 or a
     * missing int read as 0, opens ITrainingActivity.
     */
    public static final int EXTRA_CHAT_ARAB = 1, EXTRA_CHAT_CHINESE = 2;
    private EditText edit_chinese, edit_arab, edit_mail, edit_password;
    private TextView termsText,termsTextMail, googleText;
    private LinearLayout googleLayout, termsCheckLayout,termsCheckLayoutMail, googleCheckLayout;
    private ImageView termsCheckImage,termsCheckImageMail, googleCheckImage;
    /**
     * Becomes true only from the terms dialog's accept button and is never reset, so one
     * acceptance covers both the Google and the mail register paths.
     */
    private boolean termsState = false;
    private FirebaseAuth registerAuth;
    private GoogleSignInClient registerGoogleSignInClient;
    private Dialog terms_dialog;
    private int extraChat;
    /**
     * Replaced by the device ANDROID_ID in onCreate; onStart compares it against the "idd" values
     * in the Firebase blacklist.
     */
    private String userID = "default";
    /**
     * Filled from the Firebase "Blacklist" node on each onStart; it is cleared before each refill
     * so stale ids do not pile up.
     */
    private ArrayList<String> blackList;
    private ZipBaseClass base;
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED; it receives the result of the Google sign-in intent launched
     * by signIn.
     */
    final ActivityResultLauncher<Intent> signInLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Any result code other than RESULT_OK, such as the user backing out of the
                // account picker, is ignored with no message.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    try {
                        // getResult throws ApiException when Google sign-in failed; only a
                        // successful account goes on to the Firebase credential exchange.
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        GRegisterActivity.this.firebaseAuthWithGoogle(account);
                    } catch (ApiException e) {
                        base.shortMessage(e.getMessage());
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
    );
    /**
     * Builds the screen: it chooses between the Google and mail layouts, prepares the terms dialog
     * from assets, and creates the Google sign-in client that signIn later uses.
     */
    @Override
    protected void onCreate ( Bundle savedInstanceState ) {

        super.onCreate ( savedInstanceState );
        //Hide Navigation Bar of Screen :
        getWindow ().getDecorView ().setSystemUiVisibility ( View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION );

        setContentView ( R.layout.g_register_activity );

        //Toolbar Initialization:
        setSupportActionBar ( findViewById ( R.id.register_toolbar ) );
        final ActionBar actionBar = Objects.requireNonNull ( getSupportActionBar () );
        actionBar.setTitle ( getString ( R.string.register_register ) );
        Objects.requireNonNull ( getSupportActionBar () ).setDisplayHomeAsUpEnabled ( true );
        // base must exist before isUserBlocked runs, because that method calls base.isConnected().
        base = new ZipBaseClass(getApplicationContext());
        userID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        blackList = new ArrayList<>();
        // Checks the stored block flag and the connection once, before any views are wired.
        isUserBlocked();

        //Get Extra Chat Value :
        extraChat = getIntent().getExtras().getInt(EXTRA_CHAT_MODE);

        //Layouts EditText Initialization :
        edit_arab = findViewById ( R.id.register_arab );
        edit_chinese = findViewById ( R.id.register_chinese );
        edit_mail = findViewById(R.id.register_mail);
        edit_password = findViewById(R.id.register_password);
        TextView register_text = findViewById(R.id.register_descriptions);

        //Layout Google Initialization :
        googleText = findViewById ( R.id.register_text );
        googleCheckLayout = findViewById ( R.id.register_check_google );
        googleCheckImage = findViewById ( R.id.register_img );
        googleLayout = findViewById ( R.id.register_layout_google );
        LinearLayout mailLayout = findViewById(R.id.register_layout_mail);
        // On devices whose brand is "huawei" (any case), the Google row is hidden and the
        // email/password row is shown instead; the terms accept handler later uses this same
        // visibility to decide which terms row to update.
        if(Build.BRAND.toLowerCase().equals("huawei")){
            googleLayout.setVisibility(View.GONE);
            mailLayout.setVisibility(View.VISIBLE);
            register_text.setText(getString(R.string.register_mail_description));
        }

        //Layout Terms Initialization :
        termsText = findViewById ( R.id.register_text_terms );
        termsCheckLayout = findViewById ( R.id.register_check_terms );
        termsCheckImage = findViewById ( R.id.register_img_terms );

        //Layout Mail Terms Initialization :
        termsTextMail = findViewById ( R.id.register_text_terms_mail );
        termsCheckLayoutMail = findViewById ( R.id.register_check_terms_mail );
        termsCheckImageMail = findViewById ( R.id.register_img_terms_mail );

        //Terms Dialog Initialization :
        terms_dialog = new Dialog ( GRegisterActivity.this );
        // Cancel and dismiss both reapply the immersive flags, because the screen's navigation bar
        // can reappear while the dialog is open.
        terms_dialog.setContentView ( R.layout.private_dialog_terms );
        terms_dialog.setCanceledOnTouchOutside ( false );
        terms_dialog.setOnCancelListener ( dialogInterface -> getWindow ().getDecorView ().setSystemUiVisibility ( View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION ) );
        terms_dialog.setOnDismissListener ( dialogInterface -> getWindow ().getDecorView ().setSystemUiVisibility ( View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION ) );

        TextView _terms_text = terms_dialog.findViewById ( R.id.dialog_terms_text );
        Button _terms_accept = terms_dialog.findViewById ( R.id.dialog_terms_accept );

        //Official Terms File (always the Arabic one) :
        String file_name = "arabic_terms.txt";

        // The terms text is always read from the one asset file, whatever chat mode was chosen.
        try {
            InputStream is = getAssets ().open ( file_name );
            // The buffer is sized from available() and filled by one read call; the byte count
            // returned is only logged.
            byte[] buffer = new byte[is.available ()];
            int read = is.read ( buffer );
            is.close ();
            // Decodes the bytes with the platform default charset, which is UTF-8 on Android.
            String text = new String ( buffer );
            _terms_text.setText ( text );
            Log.d(REGISTER_ACTIVITY_TAG, String.valueOf(read));
        } catch (IOException e) {
            e.printStackTrace ();
        }

        //Terms Accept Button :
        _terms_accept.setOnClickListener ( view -> {
            // Closes the dialog first, then marks the terms row that is currently on screen as
            // accepted and disables it so it cannot be tapped again.
            terms_dialog.cancel ();
            if(googleLayout.getVisibility() == View.VISIBLE){
                //Change Layout When User Accept Terms for Google Account:
                termsText.setText ( R.string.register_accept_terms );
                termsCheckImage.setBackgroundResource ( R.drawable.vector_check_box_checked );
                termsCheckLayout.setBackgroundResource ( R.drawable.design_button_gray );
                termsText.setEnabled ( false );
                termsCheckImage.setEnabled ( false );
                termsCheckLayout.setEnabled ( false );
            }else{
                //Change Layout When User Accept Terms for Mail Account:
                termsTextMail.setText ( R.string.register_accept_terms );
                termsCheckImageMail.setBackgroundResource ( R.drawable.vector_check_box_checked );
                termsCheckLayoutMail.setBackgroundResource ( R.drawable.design_button_gray );
                termsTextMail.setEnabled ( false );
                termsCheckImageMail.setEnabled ( false );
                termsCheckLayoutMail.setEnabled ( false );
            }

            //Change State of Terms Accept :
            termsState = true;

        } );

        //Authentication Initialization :
        registerAuth = FirebaseAuth.getInstance ();
        // Runs last so registerGoogleSignInClient is ready before the user can tap the Google row
        // and reach signIn.
        createRequest ();
    }

    /**
     * Asks for confirmation instead of going back; confirming ends the whole process, not only
     * this screen.
     */
    @Override
    public void onBackPressed () {
        Dialog dialog = new Dialog(GRegisterActivity.this);
        dialog.setContentView(R.layout.private_dialog_base);
        dialog.setCanceledOnTouchOutside(false);
        TextView dialog_text = dialog.findViewById(R.id.dialog_base_message);
        Button ok = dialog.findViewById(R.id.dialog_base_ok);
        Button no = dialog.findViewById(R.id.dialog_base_no);
        dialog_text.setText(R.string.register_exit);
        dialog.show();
        ok.setOnClickListener(view -> {
            dialog.cancel();
            finish();
            // System.exit(0) terminates the app process right after finish(), so no earlier
            // activity in the back stack is shown.
            System.exit(0);
        });
        no.setOnClickListener(view -> dialog.cancel());
        // Reapplies immersive mode however the dialog closes, whether by the "no" button (cancel)
        // or after either button (dismiss).
        dialog.setOnCancelListener(dialogInterface -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        dialog.setOnDismissListener(dialogInterface -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
    }

    /**
     * If Firebase already holds a signed-in user, the Google row is shown as done so
     * registerGoogleDone can proceed without a new sign-in. It then starts the one-time blacklist
     * read.
     */
    @Override
    protected void onStart () {
        super.onStart ();
        if ( registerAuth.getCurrentUser () != null ) {
            googleText.setText ( R.string.register_check_done );
            googleCheckImage.setBackgroundResource ( R.drawable.vector_check_box_checked );
            googleCheckLayout.setBackgroundResource ( R.drawable.design_button_gray );
            googleText.setEnabled ( false );
            googleCheckImage.setEnabled ( false );
            googleCheckLayout.setEnabled ( false );
        }
        //Check is User Blocked from Chat :
        DatabaseReference userJoin = FirebaseDatabase.getInstance().getReference().child("Blacklist");
        //Get Blacklist Data to Check if User is Blocked:
        userJoin.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // When the "Blacklist" node is missing, the list is left as it was and nothing is
                // blocked.
                if(snapshot.exists()){
                    //Clear Blacklist to Enter New Data :
                    blackList.clear();

                    //Enter All Blocked User In Chat :
                    for(DataSnapshot user : snapshot.getChildren()) {
                        // Each blacklist child must have an "idd" value; a child without one makes
                        // requireNonNull throw inside this callback.
                        String dbId = Objects.requireNonNull(user.child("idd").getValue()).toString();
                        //Add to Chat Black List:
                        blackList.add(dbId);
                    }

                    //Check Blocked User :
                    if(blackList.contains(userID)){
                        // Saves the block in preferences so later starts close the screen at once,
                        // even before the Firebase read returns; isUserBlocked then finishes this
                        // activity.
                        SharedPreferences.Editor editor = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).edit();
                        editor.putBoolean("Chat BLOCKED", true);
                        editor.apply();
                        isUserBlocked();
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.d(REGISTER_ACTIVITY_TAG,error.getMessage());
            }
        });
        // The single-value listener is asynchronous, so this call runs before the snapshot arrives
        // and acts only on the flag saved by an earlier run.
        isUserBlocked();
    }

    /**
     * Immersive mode is reapplied on each resume, because the system can clear these flags while
     * the activity is in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getWindow ().getDecorView ().setSystemUiVisibility ( View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION );
    }

    /**
     * requestIdToken is needed because firebaseAuthWithGoogle turns the account's ID token into a
     * Firebase credential; requestEmail adds the account email to the sign-in.
     */
    private void createRequest () {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder ( GoogleSignInOptions.DEFAULT_SIGN_IN )
                .requestIdToken ( getString ( R.string.default_web_client_id ) )
                .requestEmail ()
                .build ();
        registerGoogleSignInClient = GoogleSignIn.getClient ( GRegisterActivity.this, gso );
    }

    private void firebaseAuthWithGoogle ( GoogleSignInAccount account ) {
        // Only the Google ID token is passed; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential ( account.getIdToken (), null );
        // The listener is tied to this activity, so the Tasks API removes it when the activity
        // stops. On success the Google row is marked done; registerGoogleDone later checks
        // getCurrentUser to confirm the sign-in.
        registerAuth.signInWithCredential ( credential ).addOnCompleteListener ( this, task -> {
            if ( task.isSuccessful () ) {
                //After User Sign in Google Account Successfully,
                // Change Layout to Check Registered Account Mode:
                googleText.setText ( R.string.register_check_done );
                googleCheckImage.setBackgroundResource ( R.drawable.vector_check_box_checked );
                googleCheckLayout.setBackgroundResource ( R.drawable.design_button_gray );
                googleText.setEnabled ( false );
                googleCheckImage.setEnabled ( false );
                googleCheckLayout.setEnabled ( false );
            } else {
                base.longMessage(getString(R.string.register_failed));
            }
        });
    }

    /**
     * Opens the Google account picker; the result comes back through signInLauncher.
     */
    private void signIn () {
        Intent signInIntent = registerGoogleSignInClient.getSignInIntent ();
        signInLauncher.launch ( signInIntent );
    }

    //Register User Using Mail Account:
    private void registerUserWithMail(String mail, String password, String chinese, String arab, String user_mail){
        // Names are saved and the chat opened only after Firebase creates the account; on a
        // failure such as an already used email or a rejected password, only a message is shown
        // and the fields stay as they are.
        registerAuth.createUserWithEmailAndPassword(mail, password)
                .addOnCompleteListener(task -> {
                    if(task.isSuccessful()){
                        saveUserDataWithMail(chinese, arab, user_mail);
                        base.longMessage(getString(R.string.register_done));
                        goToChat();
                    }else{
                        base.longMessage(getString(R.string.register_mail_password));
                    }
                });
    }
    //Check if USER Blocked from Chat:
    private void isUserBlocked(){
        // Finishes the activity when the stored block flag is set or when base reports no
        // connection; both checks run, so finish() can be called twice.
        SharedPreferences blocked = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE);
        boolean chatBlocked = blocked.getBoolean("Chat BLOCKED", false);
        if(chatBlocked){
            finish();
        }
        //Check is User Using Internet Also:
        if(!base.isConnected()){
            // The registration screen cannot be used offline, so the activity also closes when
            // there is no connection.
            finish();
        }
    }
    //Save User Data After Register Successfully Using Google Account:
    private void saveUserData(String chinese, String arab) {
        // Both names are stored with ":" appended, so "Li Wei" is saved as "Li Wei:"; goToChat
        // compares the stored values against defaults that end in the same way.
        SharedPreferences.Editor user = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).edit();
        user.putString("Chinese_Username", chinese + ":");
        user.putString("Arab_Username", arab + ":");
        user.apply();
    }
    //Save User Data After Register Successfully Using Mail Account:
    private void saveUserDataWithMail(String chinese, String arab, String user_mail) {
        // Same as saveUserData, and it also stores the email under DATABASE_REGISTER_MAIL.
        SharedPreferences.Editor user = getSharedPreferences("LearnChineseDatabase", MODE_PRIVATE).edit();
        user.putString("Chinese_Username", chinese + ":");
        user.putString("Arab_Username", arab + ":");
        user.putString(DATABASE_REGISTER_MAIL, user_mail);
        user.apply();
    }
    //Check if User Register Data is Valid:
    private boolean isRegister ( String chinese, String arab, EditText chinese_edit, EditText arab_edit, boolean terms_state ) {
        // Only the trimmed copies are validated; the callers save the untrimmed text.
        String _chinese = chinese.trim ();
        String _arab = arab.trim ();
        // Stage one needs a non-empty Arabic-name field that contains a space and is at least 8
        // characters long after trimming, plus a non-empty Chinese-name field and accepted terms.
        // For example, "ab cd" has length 5 and falls to the length branch below.
        if ( !_arab.isEmpty () && _arab.contains(" ") && _arab.length () >= 8 && !_chinese.isEmpty () && terms_state ) {
            // Rejects the Arabic-name field if it contains any lowercase Latin letter, so "abc
            // defg" passes stage one but fails here; uppercase Latin letters are not tested.
            if ( !_arab.contains ( "q" ) && !_arab.contains ( "w" ) && !_arab.contains ( "e" ) && !_arab.contains ( "r" ) && !_arab.contains ( "t" )
                    && !_arab.contains ( "c" ) && !_arab.contains ( "v" ) && !_arab.contains ( "y" ) && !_arab.contains ( "x" ) && !_arab.contains ( "b" )
                    && !_arab.contains ( "u" ) && !_arab.contains ( "z" ) && !_arab.contains ( "n" ) && !_arab.contains ( "i" ) && !_arab.contains ( "l" )
                    && !_arab.contains ( "m" ) && !_arab.contains ( "p" ) && !_arab.contains ( "j" ) && !_arab.contains ( "a" ) && !_arab.contains ( "h" )
                    && !_arab.contains ( "s" ) && !_arab.contains ( "g" ) && !_arab.contains ( "d" ) && !_arab.contains ( "f" ) && !_arab.contains ( "o" )
                    && !_arab.contains ( "k" ) ) {
                // Rejects the Chinese-name field if it contains any of the listed Arabic letters
                // or letter pairs.
                if ( !_chinese.contains ( "ذ" ) && !_chinese.contains ( "ض" ) && !_chinese.contains ( "ص" ) && !_chinese.contains ( "ث" )
                        && !_chinese.contains ( "ق" ) && !_chinese.contains ( "إ" ) && !_chinese.contains ( "ر" ) && !_chinese.contains ( "ف" )
                        && !_chinese.contains ( "ؤ" ) && !_chinese.contains ( "لا" ) && !_chinese.contains ( "غ" ) && !_chinese.contains ( "ء" )
                        && !_chinese.contains ( "ى" ) && !_chinese.contains ( "ع" ) && !_chinese.contains ( "ئ" ) && !_chinese.contains ( "آ" )
                        && !_chinese.contains ( "ة" ) && !_chinese.contains ( "خ" ) && !_chinese.contains ( "ط" ) && !_chinese.contains ( "ه" )
                        && !_chinese.contains ( "ك" ) && !_chinese.contains ( "و" ) && !_chinese.contains ( "ح" ) && !_chinese.contains ( "م" )
                        && !_chinese.contains ( "ز" ) && !_chinese.contains ( "ج" ) && !_chinese.contains ( "ن" ) && !_chinese.contains ( "ظ" )
                        && !_chinese.contains ( "د" ) && !_chinese.contains ( "ت" ) && !_chinese.contains ( "إ" ) && !_chinese.contains ( "ش" )
                        && !_chinese.contains ( "ا" ) && !_chinese.contains ( "أ" ) && !_chinese.contains ( "س" ) && !_chinese.contains ( "ل" )
                        && !_chinese.contains ( "ي" ) && !_chinese.contains ( "ب" ) ) {
                    // Rejects the Arabic-name field if it contains any substring from this list;
                    // matching is plain contains(), so a listed sequence also matches inside a
                    // longer word.
                    if ( !_arab.contains ( "كس" ) && !_arab.contains ( "كسها" ) && !_arab.contains ( "كسك" ) && !_arab.contains ( "كسي" ) && !_arab.contains ( "زب" )
                            && !_arab.contains ( "زبي" ) && !_arab.contains ( "زبو" ) && !_arab.contains ( "طيظ" ) && !_arab.contains ( "طيظي" ) && !_arab.contains ( "طيظك" )
                            && !_arab.contains ( "إيري" ) && !_arab.contains ( "ايري" ) && !_arab.contains ( "أيرك" ) && !_arab.contains ( "إيرك" ) && !_arab.contains ( "ايرك" )
                            && !_arab.contains ( "أيرو" ) && !_arab.contains ( "ايرو" ) && !_arab.contains ( "إيرو" ) && !_arab.contains ( "طيظو" ) && !_arab.contains ( "يلعن" )
                            && !_arab.contains ( "بكس" ) && !_arab.contains ( "تلحس" ) && !_arab.contains ( "تمصو" ) && !_arab.contains ( "مصو" ) && !_arab.contains ( "نيك" )
                            && !_arab.contains ( "نياكة" ) && !_arab.contains ( "نيكك" ) && !_arab.contains ( "نيكو" ) && !_arab.contains ( "طيظها" )
                            && !_arab.contains ( "نيكها" ) && !_arab.contains ( "بخشي" ) && !_arab.contains ( "يخشك" ) && !_arab.contains ( "بخشه" )
                            && !_arab.contains ( "عير" ) && !_arab.contains ( "عيري" ) && !_arab.contains ( "زبر" ) && !_arab.contains ( "زبري" )
                            && !_arab.contains ( "لحاس" ) && !_arab.contains ( "لحسو" ) && !_arab.contains ( "أبوك" ) && !_arab.contains ( "أمك" )
                            && !_arab.contains ( "أختك" ) && !_arab.contains ( "شرفك" ) && !_arab.contains ( "إلعن" ) && !_arab.contains ( "العن" )
                            && !_arab.contains ( "زبرو" ) && !_arab.contains ( "مصمص" ) && !_arab.contains ( "شرفها" ) && !_arab.contains ( "كلب" )
                            && !_arab.contains ( "كلبي" ) && !_arab.contains ( "حمار" ) && !_arab.contains ( "حمارة" ) && !_arab.contains ( "ثور" )
                            && !_arab.contains ( "بقرة" ) && !_arab.contains ( "جبان" ) && !_arab.contains ( "بغل" ) && !_arab.contains ( "غبي" )
                            && !_arab.contains ( "غبية" ) && !_arab.contains ( "نايك" ) && !_arab.contains ( "مريحهم" ) && !_arab.contains ( "أغبياء" )
                            && !_arab.contains ( "حمير" ) && !_arab.contains ( "بقر" ) && !_arab.contains ( "جحاش" ) && !_arab.contains ( "خواتكم" )
                            && !_arab.contains ( "أمهاتكم" ) && !_arab.contains ( "نسونكم" ) && !_arab.contains ( "شرموطة" ) && !_arab.contains ( "شرموط" )
                            && !_arab.contains ( "منيوكة" ) && !_arab.contains ( "عاهرة" ) && !_arab.contains ( "عرص" )
                            && !_arab.contains ( "عرصة" ) && !_arab.contains ( "شلكة" )
                            && !_arab.contains ( "قحبة" ) && !_arab.contains ( "كلسونك" ) && !_arab.contains ( "ستيانة" )
                            && !_arab.contains ( "كلسون" ) && !_arab.contains ( "بدي بنت" ) && !_arab.contains ( "بدي شب" ) && !_arab.contains ( "بدي بنوتة" )
                            && !_arab.contains ( "ريحها" ) && !_arab.contains ( "نيكها" ) && !_arab.contains ( "بكسها" ) && !_arab.contains ( "عرضك" )
                            && !_arab.contains ( "عضو" ) && !_arab.contains ( "مرتك" ) && !_arab.contains ( "خرى" ) && !_arab.contains ( "خراي" )
                            && !_arab.contains ( "خرية" ) && !_arab.contains ( "خرا" ) && !_arab.contains ( "يلعنك" ) && !_arab.contains ( "خضو" )
                            && !_arab.contains ( "احلبو" ) && !_arab.contains ( "خضوا" ) && !_arab.contains ( "احلبوا" ) && !_arab.contains ( "ممحونة" )
                            && !_arab.contains ( "ممحون" ) && !_arab.contains ( "نياك" ) && !_arab.contains ( "أحطو" ) && !_arab.contains ( "أدخله" )
                            && !_arab.contains ( "ادخله" ) && !_arab.contains ( "احطو" ) && !_arab.contains ( "لوط" ) && !_arab.contains ( "لوطي" )
                            && !_arab.contains ( "سالب" ) ) {
                        // Also rejects these Arabic substrings, including the same text goToChat
                        // uses as its default Arabic name.
                        if ( !_arab.contains ( "مبرمج" ) && !_arab.contains ( "تطبيق" ) && !_arab.contains ( "برمجة" ) && !_arab.contains ( "التطبيق" )
                                && !_arab.contains ( "برنامج" ) && !_arab.contains ( "مبرمجة" ) && !_arab.contains ( "مطور" ) && !_arab.contains ( "مطورة" )
                                && !_arab.contains ( "مصمم" ) && !_arab.contains ( "مصممة" ) && !_arab.contains ( "مستخدم غير معروف:" ) ) {
                            // Case-sensitive checks on the Chinese-name field, including the
                            // default English name "Unknown User:" that goToChat treats as unset.
                            if ( !_chinese.contains ( "programmer" ) && !_chinese.contains ( "developer" ) && !_chinese.contains ( "designer" )
                                    && !_chinese.contains ( "App" ) && !_chinese.contains ( "Application" ) && !_chinese.contains ( "Unknown User:" ) ) {
                                return true;
                            } else {
                                base.longMessage(getString(R.string.register_error_chinese_illegal));
                                chinese_edit.setText ( "" );
                                chinese_edit.requestFocus ();
                                return false;
                            }
                        } else {
                            arab_edit.setText ( "" );
                            arab_edit.requestFocus ();
                            base.longMessage(getString(R.string.register_error_arab_illegal));
                            return false;
                        }
                    } else {
                        arab_edit.setText ( "" );
                        arab_edit.requestFocus ();
                        base.longMessage(getString(R.string.register_error_bad_words));
                        return false;
                    }
                } else {
                    chinese_edit.setText ( "" );
                    chinese_edit.requestFocus ();
                    base.longMessage(getString(R.string.register_error_arab_word));
                    return false;
                }
            } else {
                arab_edit.setText ( "" );
                arab_edit.requestFocus ();
                base.longMessage(getString(R.string.register_error_chinese_word));
                return false;
            }
        } else if ( _arab.isEmpty () ) {
            // The else-if chain reports the first failed stage-one condition in order: empty
            // Arabic name, missing space, too short, empty Chinese name, then terms. Each branch
            // clears and focuses the bad field, except the terms branch, which keeps both fields.
            arab_edit.setText ( "" );
            arab_edit.requestFocus ();
            base.longMessage(getString(R.string.register_error_arab_enter));
            return false;
        } else if (!_arab.contains(" ")){
            arab_edit.setText ( "" );
            arab_edit.requestFocus ();
            base.longMessage(getString(R.string.register_error_arab_two));
            return false;
        } else if ( _arab.length () < 8 ) {
            arab_edit.setText ( "" );
            arab_edit.requestFocus ();
            base.longMessage(getString(R.string.register_error_arab_less));
            return false;
        } else if ( _chinese.isEmpty () ) {
            chinese_edit.setText ( "" );
            chinese_edit.requestFocus ();
            base.longMessage(getString(R.string.register_error_chinese_enter));
            return false;
        } else if ( !terms_state ) {
            base.longMessage(getString(R.string.register_error_terms));
            return false;
        } else {
            arab_edit.setText ( "" );
            chinese_edit.setText ( "" );
            arab_edit.requestFocus ();
            base.longMessage(getString(R.string.register_error_unknown));
            return false;
        }
    }
    //Check if User Register With Mail Account is Valid:
    private boolean isMailRegister(String mail, String password, EditText edit_mail, EditText edit_password){
        if(!mail.isEmpty() && mail.contains("@") && mail.endsWith(".com")){
            // The password needs at least 8 characters after the caller's trim, so "1234567"
            // clears only the password field and shows the password message.
            if(!password.isEmpty() && password.length() >= 8){
                return true;
            }else if(mail.isEmpty() || !mail.contains("@") || !mail.endsWith(".com")){
                edit_mail.setText("");
                edit_password.setText("");
                edit_mail.requestFocus();
                base.longMessage(getString(R.string.base_error));
                return false;
            }else{
                edit_password.setText("");
                edit_password.requestFocus();
                base.longMessage(getString(R.string.register_error_password));
                return false;
            }
        }else {
            edit_mail.setText("");
            edit_mail.requestFocus();
            base.longMessage(getString(R.string.register_error_mail));
            return false;
        }
    }
    //Go to USER to Chat After Register Successfully:
    private void goToChat(){
        // Missing keys fall back to the English and Arabic defaults; only when both stored names
        // equal those defaults is an error shown and the screen kept.
        String chinese_user = getSharedPreferences ( "LearnChineseDatabase", MODE_PRIVATE ).getString("Chinese_Username", "Unknown User:");
        String arab_user = getSharedPreferences ( "LearnChineseDatabase", MODE_PRIVATE ).getString("Arab_Username", "مستخدم غير معروف:");
        // Saved names always end with ":", so the defaults can only match if the user typed the
        // default text without its colon.
        if(chinese_user.equals("Unknown User:") && arab_user.equals("مستخدم غير معروف:")){
            base.longMessage(getString(R.string.register_error));
        }else{
            //Know From EXTRA_CHAT_MODE, User choose chat arabic or chinese page.
            //Check Chat Mode to go chat by choose:
            Intent select = extraChat == EXTRA_CHAT_ARAB ? new Intent(GRegisterActivity.this, HChatActivity.class) :
                    new Intent(GRegisterActivity.this, ITrainingActivity.class);
            // finish() removes the registration screen, so back from chat or training does not
            // return here.
            startActivity(select);
            finish();
        }
    }

    /**
     * Called from the layout's click handler for the Google row; it starts the Google account
     * picker.
     */
    public void registerGoogle ( View view ) {
        signIn ();
    }

    /**
     * Second step of the Google path: the names are validated first, then the user must already be
     * signed in to Firebase through registerGoogle.
     */
    public void registerGoogleDone ( View view ) {
        //Read USER ARAB Name and USER Chinese Name:
        String usernameCHINESE = edit_chinese.getText().toString();
        String usernameARAB = edit_arab.getText().toString();

        //Store All User Register Data (Arab and Chinese Name) to SharedPreferences :
        if ( isRegister ( usernameCHINESE, usernameARAB, edit_chinese, edit_arab, termsState ) ) {
            // When isRegister fails, it has already shown its own message, and the else branch
            // adds the general register_error message as well.
            FirebaseUser user = registerAuth.getCurrentUser ();
            if ( user != null ) {
                saveUserData(usernameCHINESE, usernameARAB);
                base.longMessage(getString(R.string.register_done));
                goToChat();
            } else {
                base.longMessage(getString(R.string.register_google_error));
            }
        } else {
            base.longMessage(getString(R.string.register_error));
        }
    }

    /**
     * Email path: because of the && in the condition, the email and password are checked only
     * after both names pass, so at most one set of field errors is shown.
     */
    public void registerMailDone(View view) {
        //Read USER ARAB Name and USER Chinese Name:
        String usernameCHINESE = edit_chinese.getText().toString();
        String usernameARAB = edit_arab.getText().toString();

        //Read USER Mail and Password:
        String user_mail = edit_mail.getText().toString().trim();
        // The email and password are trimmed before validation and account creation, while the
        // names are kept untrimmed for saving.
        String user_password = edit_password.getText().toString().trim();

        //Store All User Register Data (Arab and Chinese Name) to SharedPreferences :
        if(isRegister(usernameCHINESE, usernameARAB, edit_chinese, edit_arab, termsState) && isMailRegister(user_mail, user_password, edit_mail, edit_password)){
            //Save USER Data and start go to chat:
            registerUserWithMail(user_mail, user_password, usernameCHINESE, usernameARAB, user_mail);
        }
    }

    /**
     * Layout click handler that routes to the same exit confirmation as the system back button.
     */
    public void registerBack ( View view ) {
        onBackPressed();
    }

    /**
     * Shows the prepared terms dialog; accepting it is the only way termsState becomes true.
     */
    public void registerTerms ( View view ) {
        terms_dialog.show ();
    }
}
