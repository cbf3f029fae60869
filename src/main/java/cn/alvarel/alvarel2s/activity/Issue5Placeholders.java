/*
 * A build bridge, not a screen: the detail and result screens start LianxiNewAnswerSheetActivity_
 * and LianxiNewSelfAnswerActivity_, whose real sources (the answer sheet and self-marking, issue 5)
 * are still on the pom's exclusion list and cannot compile yet. These two stand-ins carry only the
 * intent builders the callers use, so the starts compile and go to the same class names. Delete
 * this file when LianxiNewAnswerSheetActivity(_) and LianxiNewSelfAnswerActivity(_) come off the
 * exclusion list.
 */
package cn.alvarel.alvarel2s.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import cn.alvarel.alvarel2s.BaseToolbarActivity;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;

final class LianxiNewAnswerSheetActivity_ extends BaseToolbarActivity {

    static PendingIntentBuilder intent(Context context) {
        return new PendingIntentBuilder(context, LianxiNewAnswerSheetActivity_.class);
    }
}

final class LianxiNewSelfAnswerActivity_ extends BaseToolbarActivity {

    static PendingIntentBuilder createIntentBuilder(Context context) {
        return new PendingIntentBuilder(context, LianxiNewSelfAnswerActivity_.class);
    }
}

class PendingIntentBuilder extends ActivityIntentBuilder<PendingIntentBuilder> {

    PendingIntentBuilder(Context context, Class<?> activity) {
        super(context, activity);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
        ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
        return new PostActivityStarter(context);
    }
}
