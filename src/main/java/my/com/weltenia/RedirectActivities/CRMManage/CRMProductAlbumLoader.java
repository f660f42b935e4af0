/*
 * Opens the product album list inside this activity's fragment container, using the CRM token from
 * the launching intent's extras. On a first start it adds CRMProductAlbumList under the tag
 * fragment_1st_album. An intent with no extras gets a short error toast, and the activity closes.
 */
package my.com.weltenia.RedirectActivities.CRMManage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import my.com.weltenia.R;

public class CRMProductAlbumLoader extends AppCompatActivity {
	public static final String INTENT_CRM_TOKEN = "intent_crm_token";
	String token;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_load_frag);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			token = bundle.getString(INTENT_CRM_TOKEN);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft= fm.beginTransaction();
			
			CRMProductAlbumList fragment = new CRMProductAlbumList();
			Bundle args = new Bundle();
			args.putString(INTENT_CRM_TOKEN,token);
			// The fragment's arguments are the intent's own extras bundle, so it sees every extra
			// the caller sent.
			fragment.setArguments(bundle);
			// A recreated activity gets its album list back from the fragment manager, so only a
			// first start adds one.
			if (savedInstanceState == null) ft.add(R.id.layout_fragment, fragment, "fragment_1st_album");
			ft.commit();
			
			FragmentUtil fragmentUtil = new FragmentUtil();
			fragmentUtil.printActivityFragmentList(fm);
		}else{
			Toast.makeText(CRMProductAlbumLoader.this,"Loading Error",Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
