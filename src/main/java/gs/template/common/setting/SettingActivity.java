/*
 * Screen registered under an ARouter path. It hosts a single SettingFragment in content_fl, sets
 * the window title, and passes activity results on to that fragment.
 */
package gs.template.common.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;

import gs.template.common.R;

/**
 * 系统设置
 */
@Route(path = "/app/settingpath")
public class SettingActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bi_me_activity);

        // After recreation the FragmentManager restores the fragment itself, and adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            SettingFragment fragment = SettingFragment.newInstance();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction trans = manager.beginTransaction();
            trans.replace(R.id.content_fl, fragment, SettingFragment.class.getSimpleName());
            trans.commit();
        }

        setTitle(getResources().getString(R.string.main_setting_title));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_fl);
        // Results are forwarded only when the fragment now in content_fl is a SettingFragment;
        // otherwise they stop here.
        if (fragment instanceof SettingFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
