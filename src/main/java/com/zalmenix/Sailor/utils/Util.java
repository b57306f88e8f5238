/*
 * Static helpers for screens: swapping a fragment into a container with back-stack support,
 * starting or resending Firebase phone-number verification, and dismissing the soft keyboard. The
 * three keyboard helpers differ only in which view supplies the window token.
 */
package com.zalmenix.Sailor.utils;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

public class Util {

    /**
     * Replaces whatever is in the container layout with fragment and records the change on the
     * back stack under tag, so Back restores the previous fragment. Returns false if any step
     * throws.
     */
    public static boolean loadFragmentInBackstack(AppCompatActivity activity,int layout, Fragment fragment, String tag){

        boolean result = true;
        try {
            FragmentManager manager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction().replace(layout, fragment, tag)
                    .addToBackStack(tag);
            transaction.commit();
            // Runs the committed transaction at once, so the fragment is attached when this method
            // returns.
            activity.getSupportFragmentManager().executePendingTransactions();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Asks Firebase to send an SMS code to phoneNumber with a 60-second auto-retrieval timeout.
     * Results arrive through callbacks, which are tied to the activity's lifecycle.
     */
    public static void startPhoneNumberVerification(FragmentActivity activity, String phoneNumber, PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60L, TimeUnit.SECONDS, activity, callbacks);
    }

    /**
     * Same request, but passing the token from an earlier onCodeSent forces a new SMS for the same
     * number.
     */
    public static void resendPhoneSMSForToken(FragmentActivity activity, String phoneNumber, PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks, PhoneAuthProvider.ForceResendingToken token){
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60L, TimeUnit.SECONDS, activity, callbacks, token);
    }

    public static void hideKeyboard(FragmentActivity activity,EditText editText){
        InputMethodManager
                imm = (InputMethodManager) activity.getApplicationContext()
                .getSystemService(activity.getApplicationContext().INPUT_METHOD_SERVICE);
        // Flags 0 means no special hide conditions; editText only provides the window token.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void hideKeyboardSearchView(FragmentActivity activity, SearchView searchView){
        InputMethodManager
                imm = (InputMethodManager) activity.getApplicationContext()
                .getSystemService(activity.getApplicationContext().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    public static void hide(FragmentActivity activity,RelativeLayout layout){
        InputMethodManager
                imm = (InputMethodManager)activity.getApplicationContext()
                .getSystemService(activity.getApplicationContext().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
    }
}
