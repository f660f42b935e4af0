package my.com.weltenia;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide settings. MainActivity fills the settings at start; the CRM status reply fills the
 * payment fields.
 */
public class UniversalVariable {

    public static String company_id;
    public static String android_device_id;
    // "1" full menu with cart, "0" reduced menu; never null because callers use equals()
    public static String crm_order_menu_switch = "1";
    // "0" hides sign-up
    public static String crm_sign_up_switch = "1";
    public static String mobile_logo_path;
    public static String online_banking_desc;
    public static String crm_paypayl_url;
    public static String crm_user_id;

    public static int crm_mode;

    public static List<String> host_list = new ArrayList<>();
    public static List<String> payment_method = new ArrayList<>();
}
