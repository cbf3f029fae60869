/*
 * Hosts any support fragment, named by class, under a toolbar title. intent packs the title, class
 * name and arguments, and onCreate rebuilds the page from them.
 */
package cn.alvarel.alvarel2s.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;

/**
 * Shows one page (fragment) that no screen of its own hosts, under a title.
 */
public class FragmentHostActivity extends BaseToolbarActivity {

    public static Intent intent(Context context, String title, Class<? extends Fragment> page, Bundle arguments) {
        // Only the class name travels, so the page must have a public no-argument constructor for
        // Fragment.instantiate.
        return new Intent(context, FragmentHostActivity.class).putExtra("title", title)
                .putExtra("page", page.getName()).putExtra("arguments", arguments);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        setToolbarTitle(getIntent().getStringExtra("title"));
        // After recreation the fragment manager restores the page itself, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            Fragment page = Fragment.instantiate(this, getIntent().getStringExtra("page"),
                    getIntent().getBundleExtra("arguments"));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_host, page).commit();
        }
    }
}
