/*
 * Mirrors the fragment navigation of three home containers (club, regatta and class, keyed 0, 1
 * and 2) in its own stacks, so back navigation can jump past several screens at once.
 * addFragmentToStack pushes a fragment and shows it with a replace transaction. onBackPressed
 * either sends the app home, finishes the activity or calls popFragments, which trims the stack by
 * matching the class names of the top two fragments and shows whatever ends up on top. Each screen
 * change also sets orientation: unrestricted for fragments whose name starts with "Webview",
 * portrait otherwise. The stacks are static and shared by every caller of the single instance.
 */
package com.zalmenix.Sailor.manager;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalmenix.Sailor.R;

import java.util.HashMap;
import java.util.Stack;

public class BackStackManager {

    private static BackStackManager backStackManager;
    /**
     * Only keys 0, 1 and 2 exist; any other iClubType makes get return null.
     */
    private static HashMap<Integer, Stack<Fragment>> mStacks;


    private BackStackManager()
    {
    }


    public static BackStackManager getInstance()
    {
        if (null == backStackManager) {
            backStackManager = new BackStackManager();
            mStacks = new HashMap<Integer, Stack<Fragment>>();
            mStacks.put(0, new Stack<Fragment>());
            mStacks.put(1, new Stack<Fragment>());
            mStacks.put(2, new Stack<Fragment>());
        }
        return backStackManager;

    }

    /**
     * The fragment is pushed before the commit, so it stays in the stack even when the commit
     * throws and the exception is only printed.
     */
    public void addFragmentToStack(AppCompatActivity activity, int iClubType, Fragment newFragment, String strFragmentTag, Boolean blnisAnimation) {

        mStacks.get(iClubType).push(newFragment);

        // Type 0 and any value other than 1 or 2 use the club container.
        int fContainerId = R.id.frame_layout_home_activity_club;
        if(iClubType == 1)
            fContainerId = R.id.frame_layout_home_activity_regatta;
        else if(iClubType == 2)
            fContainerId = R.id.frame_layout_home_activity_class;

            FragmentTransaction transaction = activity.getSupportFragmentManager()
                    .beginTransaction();
            if (blnisAnimation) {
                transaction.setCustomAnimations(R.anim.animenterfromright, R.anim.animexittoleft, R.anim.animenterfromleft,
                        R.anim.animexittoright);
            }

            // The top is the fragment just pushed; Fragment.toString() starts with the class's
            // simple name, so this tests whether that name begins with "Webview".
            String fragmentName = mStacks.get(iClubType).elementAt(mStacks.get(iClubType).size() - 1).toString();
            if (fragmentName.substring(0, 7).equals("Webview")) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            } else {

                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // Replace whatever is in the fragment_container view with this

            transaction.replace(fContainerId,newFragment,strFragmentTag)
                    .addToBackStack(strFragmentTag);

            // Commit the transaction
            try
            {
                transaction.commit();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
    }

    /**
     * Requires at least two entries for iClubType, since both the top and the one beneath it are
     * read; onBackPressed only calls it when the stack holds more than one.
     */
    public void popFragments(AppCompatActivity activity, int iClubType) {

        Fragment fragment = mStacks.get(iClubType).elementAt(mStacks.get(iClubType).size() - 1);
        // Prefixes of 8 and 13 characters are matched against the class names of the top and
        // previous fragments, e.g. "Feedback" or "SignOnBoatOtp".
        String topPrefix = fragment.toString().substring(0, 8);
        Fragment previous = mStacks.get(iClubType).elementAt(mStacks.get(iClubType).size() - 2);
        String previousPrefix = previous.toString().substring(0, 13);
        // Feedback after a boat sign-on step unwinds to the first SignOnOffControllerFragment: for
        // [Initial, Controller, SelectBoat, Otp, Feedback] the controller is found at index 1,
        // current becomes 2 and three entries are popped, leaving the controller on top.
        if ((topPrefix.equals("Feedback")) && (previousPrefix.equals("SignOnBoatOtp") || previousPrefix.equals("SelectBoatFra"))) {
            int size = mStacks.get(iClubType).size();

            fragment =  mStacks.get(iClubType).elementAt(mStacks.get(iClubType).size() - (size - 1));
            int current = 2;
            // If no entry matches, the loop ends with current equal to size, nothing is popped and
            // fragment is the current top.
            for (int i = 0; i < size; i++) {
                fragment =  mStacks.get(iClubType).elementAt(i);
                current = i + 1;
                if (fragment.toString().contains("SignOnOffControllerFragment")) {
                    break;
                }
            }
            for (int i = 0; i < size - (current); i++) {
                mStacks.get(iClubType).pop();
            }
        } else if ((topPrefix.equals("Feedback")) && (previousPrefix.equals("VerifyPasscod") || previousPrefix.equals("MemberRegistr"))) {
            int size = mStacks.get(iClubType).size();
            fragment =  mStacks.get(iClubType).elementAt(0);
            // current starts at 0, so when no entry matches, every entry is popped while the last
            // entry read is still shown.
            int current = 0;
            for (int i = 0; i < size; i++) {
                fragment =  mStacks.get(iClubType).elementAt(i);

                if (fragment.toString().contains("MemberRegistrationFragment")) {
                    current = i;
                    fragment =  mStacks.get(iClubType).elementAt(i - 1);
                    break;
                }
            }
            for (int i = 0; i < size - (current); i++) {
                mStacks.get(iClubType).pop();
            }
        }else if ((topPrefix.contains("Feedback")) && (previousPrefix.contains("KeelBoatVerif") || previousPrefix.contains("KeelBoatLogin"))) {
            int size = mStacks.get(iClubType).size();
            fragment =  mStacks.get(iClubType).elementAt(0);
            int current = 0;
            for (int i = 0; i < size; i++) {
                fragment =  mStacks.get(iClubType).elementAt(i);

                if (fragment.toString().contains("KeelBoatLogin") || fragment.toString().contains("SelectKeelBoatListFragment") ) {
                    current = i;
                    fragment =  mStacks.get(iClubType).elementAt(i - 1);
                    break;
                }
            }
            for (int i = 0; i < size - (current); i++) {
                mStacks.get(iClubType).pop();
            }
        } else if ((topPrefix.equals("Feedback")) && (previousPrefix.equals("DutyRosterLis") || previousPrefix.equals("ClubDutyRoste") || previousPrefix.equals("MembershipLis"))) {
            int size = mStacks.get(iClubType).size();

            fragment =  mStacks.get(iClubType).elementAt(mStacks.get(iClubType).size() - (size - 1));
            int current = 2;
            for (int i = 0; i < size; i++) {
                fragment =  mStacks.get(iClubType).elementAt(i);
                current = i + 1;
                if (fragment.toString().contains("InitialFragment")) {
                    break;
                }
            }
            for (int i = 0; i < size - (current); i++) {
                mStacks.get(iClubType).pop();
            }
        }else if (((fragment.toString().contains("SignOnOffControllerFragment") && previous.toString().contains("SignOnBoatFeedbackFragment")) ||
                (previous.toString().contains("SelectSessionFragment"))))
         {
            // Reached when a controller sits directly above its feedback screen, or when any
            // fragment sits above SelectSessionFragment; the search target is the first
            // InitialFragment.
            int size = mStacks.get(iClubType).size();

            fragment =  mStacks.get(iClubType).elementAt(0);
            int current = 1;
            for (int i = 0; i < size; i++) {
                 fragment =  mStacks.get(iClubType).elementAt(i);
                current = i + 1;
                if (fragment.toString().contains("InitialFragment")) {
                    break;
                }
            }
            // The entries above InitialFragment are popped (a keel-boat club's home stays under it).
            for (int i = 0; i < size - (current); i++) {
                mStacks.get(iClubType).pop();
            }
        }else if (((fragment.toString().contains("SignOnBoatOtpFragment") && previous.toString().contains("SignOnBoatFragment"))))
        {
            // Reached when the OTP screen sits directly above SignOnBoatFragment; the search
            // target is the first SignOnOffControllerFragment.
            int size = mStacks.get(iClubType).size();

            fragment =  mStacks.get(iClubType).elementAt(0);
            int current = 1;
            for (int i = 0; i < size; i++) {
                fragment =  mStacks.get(iClubType).elementAt(i);
                current = i + 1;
                if (fragment.toString().contains("SignOnOffControllerFragment")) {
                    break;
                }
            }
            // The entries above the controller are popped, leaving it on top.
            for (int i = 0; i < size - (current); i++) {
                mStacks.get(iClubType).pop();
            }
        }
        else {
            // Default case: the entry beneath the top is shown and only the top is popped.
            fragment =    mStacks.get(iClubType).elementAt(mStacks.get(iClubType).size() - 2);
            mStacks.get(iClubType).pop();
        }

        // Same container choice as addFragmentToStack.
        int fContainerId = R.id.frame_layout_home_activity_club;
        if(iClubType == 1)
            fContainerId = R.id.frame_layout_home_activity_regatta;
        else if(iClubType == 2)
            fContainerId = R.id.frame_layout_home_activity_class;

            // commitAllowingStateLoss lets this run after the activity has saved its state, where
            // commit would throw.
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

            // Replace whatever is in the fragment_container view with this
            transaction.replace(fContainerId, fragment);

            transaction.addToBackStack(null);
            // Commit the transaction
            transaction.commitAllowingStateLoss();

    }


    /**
     * Re-displays the top of the stack with show() rather than replace, so it only makes an
     * already added fragment visible; an empty stack does nothing.
     */
    public void showFragent(AppCompatActivity activity, int iClubType)
    {
        if(mStacks.get(iClubType).size()>0) {
            Fragment newFragment = mStacks.get(iClubType).elementAt(mStacks.get(iClubType).size() - 1);
            String fragmentName = newFragment.toString();
            if (fragmentName.substring(0, 7).equals("Webview")) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            } else {

                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // Create new transaction
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.show(newFragment);

            transaction.addToBackStack(null);
            transaction.commit();

        }
    }

    /**
     * Requires a non-empty stack for iClubType. On a home screen (InitialFragment or
     * KeelBoatFragment) it opens the device home screen and leaves the stack as it is; a single
     * remaining entry finishes the activity.
     */
    public void onBackPressed(AppCompatActivity activity, int iClubType) {
        Fragment fragment = mStacks.get(iClubType).elementAt(mStacks.get(iClubType).size() - 1);

        String fragmentName = fragment.toString();
        if (fragmentName.contains("InitialFragment") || fragmentName.contains("KeelBoatFragment")) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(startMain);
        } else {

            if (mStacks.get(iClubType).size() == 1) {
                activity.finish();

            } else {
                // Orientation follows the entry just beneath the top, which is the one the default
                // case of popFragments shows.
                fragmentName = mStacks.get(iClubType).elementAt(mStacks.get(iClubType).size() - 2).toString();
                if (fragmentName.substring(0, 7).equals("Webview")) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                } else {

                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                BackStackManager.getInstance().popFragments(activity, iClubType);
            }
        }
    }
}
