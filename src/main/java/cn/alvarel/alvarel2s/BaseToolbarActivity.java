package cn.alvarel.alvarel2s;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A screen with a Toolbar as its action bar: title, back button and right menu, a loading view,
 * and the screen's own layout below the bar.
 */
public class BaseToolbarActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    protected TextView titleText;
    protected View backButton;
    protected TextView rightMenu;
    /** Popups drop down from here, just below the toolbar. */
    protected View popupAnchor;
    /** The screen's own content. */
    protected View rootView;
    /**
     * Holds the screen's own layout; every setContentView call replaces what it holds.
     */
    private FrameLayout contentFrame;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate is called directly: the generated subclasses bind their views in the
        // setContentView overrides, which must only run for their own layout.
        getDelegate().setContentView(R.layout.activity_base_toolbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        backButton = findViewById(R.id.backButton);
        rightMenu = (TextView) findViewById(R.id.rightMenu);
        popupAnchor = findViewById(R.id.popupAnchor);
        contentFrame = (FrameLayout) findViewById(R.id.base_content);
        rootView = contentFrame;
        loadingView = findViewById(R.id.base_loading);
        // The title is shown in titleText, so the action bar's own title is turned off.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless the screen overrides submitOpinion.
                submitOpinion();
            }
        });
    }

    /**
     * Content goes into the frame below the toolbar instead of replacing the window, so the
     * toolbar stays. Earlier content is removed first.
     */
    @Override
    public void setContentView(int layoutResID) {
        contentFrame.removeAllViews();
        getLayoutInflater().inflate(layoutResID, contentFrame, true);
    }

    @Override
    public void setContentView(View view) {
        contentFrame.removeAllViews();
        contentFrame.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, params);
    }

    public void setToolbarTitle(String title) {
        titleText.setText(title);
    }

    public void showLoading() {
        // Needs base_loading in the base layout, so this is only valid after onCreate.
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * What the right menu sends; a screen that submits from the toolbar overrides it.
     */
    public void submitOpinion() {
    }
}
