/*
 * Startup activity that copies settings from resources into static fields, then hosts the CRM
 * dashboard fragment. MainActivity's own fields are read by ContactDialog and StatusBarCustom. All
 * fields are filled before setContentView and before the fragment is added, so they are set by the
 * time the dashboard is created.
 */
package my.com.weltenia;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;

import my.com.weltenia.RedirectActivities.CRMManage.CRMDashboard;

/**
 * Launcher: loads the settings into the shared fields, then shows the CRM dashboard.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * These are static and stay null until this onCreate has run. Readers such as ContactDialog
     * and StatusBarCustom check for null.
     */
    public static String theme_color, com_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com_name = getResources().getString(R.string.setting_company_name);
        theme_color = getResources().getString(R.string.setting_theme_color);

        UniversalVariable.company_id = getResources().getString(R.string.setting_company_id);
        // Copied into a new ArrayList so the list can grow or shrink; the list from Arrays.asList
        // has a fixed size.
        UniversalVariable.host_list = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.setting_host_list)));
        UniversalVariable.crm_order_menu_switch = getResources().getString(R.string.setting_crm_order_menu_switch);
        UniversalVariable.crm_sign_up_switch = getResources().getString(R.string.setting_crm_sign_up_switch);

        // URLEncoder.encode throws on null, so an absent id becomes ""
        String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        UniversalVariable.android_device_id = device_id != null ? device_id : "";
        // Set last among the settings, after every resource read has succeeded.
        UniversalVariable.crm_mode = 1;

        setContentView(R.layout.activity_main);

        // Runs only on first creation. After a recreation the fragment manager restores the
        // dashboard itself, and adding it again would stack a second copy.
        if(savedInstanceState == null){
            CRMDashboard cd = new CRMDashboard();
            Bundle bundle = new Bundle();
            bundle.putBoolean(CRMDashboard.BUNDLE_LOAD_CRM_MODE, true);
            cd.setArguments(bundle);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_main_tab, cd, "frag_crm_main_tab").commit();
            // the dashboard loads on this hint
            cd.setUserVisibleHint(true);
        }
    }
}
