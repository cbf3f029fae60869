/*
 * Opens the comments screen of a growth record by its comment_index_id and checks the loaded list,
 * or the empty state for a record without comments.
 */
package cn.alvarel.alvarel2s.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.ServerTestBase;
import cn.alvarel.alvarel2s.widget.MultiStateView;

import static org.junit.Assert.assertEquals;

public class GrowthProfilePinglunActivityTest extends ServerTestBase {

    /**
     * The intent comes from the generated builder, which adds the id as the comment_index_id
     * extra.
     */
    private GrowthProfilePinglunActivity_ start(String commentIndexId) {
        Intent intent = GrowthProfilePinglunActivity_.intent(RuntimeEnvironment.getApplication())
                .extra("comment_index_id", commentIndexId).get();
        return Robolectric.buildActivity(GrowthProfilePinglunActivity_.class, intent).setup().get();
    }

    @Test
    public void showsTheRecordsComments() throws Exception {
        final GrowthProfilePinglunActivity_ activity = start("102");
        final RecyclerView list = activity.findViewById(R.id.rlvPinglun);
        // The wait covers both the data count and the laid-out children, so getChildAt(0) and
        // getChildAt(1) exist.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("王老师", ((TextView) list.getChildAt(0).findViewById(R.id.pinglunName)).getText().toString());
        assertEquals("笔记写得很认真。", ((TextView) list.getChildAt(0).findViewById(R.id.pinglunContent)).getText().toString());
        assertEquals("我也想读这本书。", ((TextView) list.getChildAt(1).findViewById(R.id.pinglunContent)).getText().toString());
    }

    @Test
    public void recordWithoutCommentsShowsTheEmptyState() throws Exception {
        final GrowthProfilePinglunActivity_ activity = start("101");
        final MultiStateView state = activity.findViewById(R.id.multiStateView);
        // Record 101 has no comments; the state view switches to EMPTY and shows 暂无评论.
        waitFor(() -> state.getViewState() == MultiStateView.ViewState.EMPTY);
        assertEquals("暂无评论", ((TextView) activity.findViewById(R.id.state_empty_msg)).getText().toString());
    }
}
