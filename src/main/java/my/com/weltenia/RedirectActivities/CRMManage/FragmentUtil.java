package my.com.weltenia.RedirectActivities.CRMManage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

/**
 * Debug and lookup helpers for a support FragmentManager.
 */
public class FragmentUtil {

    static final String TAG = "FragmentUtil";

    // logs every fragment the manager holds, with its tag, and the back stack count
    public void printActivityFragmentList(FragmentManager fm) {
        for(Fragment fragment : fm.getFragments()){
            if(fragment != null){
                Log.d(TAG, "Fragment: " + fragment.getClass().getSimpleName() + ", tag: " + fragment.getTag());
            }
        }
        Log.d(TAG, "Back stack count: " + fm.getBackStackEntryCount());
    }

    // null when no fragment has that tag
    public Fragment getFragmentByTagName(FragmentManager fm, String tag) {
        return fm.findFragmentByTag(tag);
    }
}
