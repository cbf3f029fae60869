/*
 * Stand-in for the school's sign-in, which is not rebuilt: it asks the replacement server for its
 * student and keeps it where Utils.getUserInfo reads it.
 */
package signin;

import android.content.Context;

import cn.alvarel.alvarel2s.prefs.PrefsManager;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.response.UserInfoModel;
import cn.alvarel.alvarel2s.utils.HttpHelper;
import cn.alvarel.alvarel2s.utils.Utils;

public class SignIn {

    public static void signIn(final Context context, final Runnable done) {
        HttpHelper.get(context, "user/login").build().execute(new NormalCallBack<BaseModel<UserInfoModel>>() {
            @Override
            public void onSuccess(BaseModel<UserInfoModel> result) {
                PrefsManager.INSTANCE.putObject(context, Utils.USER_INFO_KEY, result.getData());
                done.run();
            }
        });
    }
}
