/*
 * Abstract base activity that puts a toolbar above the subclass's content. onCreate sets the
 * toolbar layout, installs the toolbar as the support action bar with the up button shown, fills
 * the content stub from createContentView or getContentLayoutId, then passes the resulting view to
 * onContentViewReady. setupBackButton tints the back icon and routes navigation clicks to
 * onBackPressed; it does nothing before onCreate has found the toolbar.
 */
package app.activity;

import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.videodownloader.freevideodownloadhelper.R;

public abstract class ToolbarActivity extends ClickGuardActivity {

    private Toolbar toolbar;

    protected abstract void onContentViewReady(Bundle savedInstanceState, View contentView);

    protected View createContentView(){
        return null;
    }

    public void setupBackButton() {
        if(toolbar==null){
            return;
        }
        try {
            Drawable backIcon = ContextCompat.getDrawable(this, R.drawable.ai_ic_back);
            if (backIcon != null) {
                backIcon.setColorFilter(ContextCompat.getColor(this, R.color.textColor), PorterDuff.Mode.SRC_ATOP);
                if(getSupportActionBar()!=null){
                    getSupportActionBar().setHomeAsUpIndicator(backIcon);
                }
            }
        } catch (Exception e) {
            TypedValue outValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.homeAsUpIndicator, outValue, true);
            int[] attrs = { android.R.attr.homeAsUpIndicator };
            TypedArray typedArray = obtainStyledAttributes(outValue.resourceId, attrs);
            int indicatorResId = typedArray.getResourceId(0, -1);
            getSupportActionBar().setHomeAsUpIndicator(indicatorResId);
            typedArray.recycle();
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected abstract int getContentLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_new);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // A view from createContentView takes priority and is added inside the LinearLayout root
        // of view_empty_content. Otherwise a positive layout id is inflated into the stub. With no
        // layout id, the window's decor view is passed on and the stub stays uninflated.
        View contentView = createContentView();
        if(contentView==null){
            int layoutId = getContentLayoutId();
            if(layoutId>0){
                // A ViewStub can be inflated only once, so each branch finds and inflates it at
                // most once.
                ViewStub viewStub = (ViewStub) findViewById(R.id.content_stub);
                viewStub.setLayoutResource(getContentLayoutId());
                contentView = viewStub.inflate();
            }else{
                contentView = getWindow().getDecorView();
            }
        }else{
            ViewStub viewStub = (ViewStub) findViewById(R.id.content_stub);
            viewStub.setLayoutResource(R.layout.view_empty_content);
            LinearLayout container = (LinearLayout) viewStub.inflate();
            container.addView(contentView);
        }
        onContentViewReady(savedInstanceState, contentView);
    }
}
